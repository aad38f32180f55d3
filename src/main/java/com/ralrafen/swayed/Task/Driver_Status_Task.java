/*
 * Posts a driver status form with the Apache HttpClient on an AsyncTask background thread, then
 * reacts on the UI thread to the "success" code in the JSON reply. doInBackground returns that
 * code as a string, or null on any exception. onPostExecute maps 222, 9, 7, 6 and 1 to a blocked
 * alert, the appupdate screen, a current-trip lookup, the cancel flow, or starting MyService. A
 * null result or any other code does nothing. The fields driverid, DR_STS and msg carry values
 * from the background step to the UI step.
 */
package com.ralrafen.swayed.Task;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.ralrafen.swayed.Activity.appupdate;
import com.ralrafen.swayed.Activity.customercancel;
import com.ralrafen.swayed.Services.MyService;
import com.ralrafen.swayed.Services.driverstatustaskservice;
import com.ralrafen.swayed.Support.CommonFunction;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class Driver_Status_Task extends AsyncTask<String, Void, String> {

    Context con;
    CommonFunction cf;
    String driverid = "";
    String response = "";
    String DR_STS = "";
    String msg = "";
    /**
     * Callback passed on to Current_Trip_Task; this class never invokes it directly.
     */
    public  CurrentTrip_Response res = null;

    public Driver_Status_Task(Context c,CurrentTrip_Response asyncResponse) {
        this.con = c;
        cf = new CommonFunction(con);
        this.res = asyncResponse ;
    }

    @Override
    protected String doInBackground(String... params) {
        try {
            HttpClient client = new DefaultHttpClient();
            HttpPost post = new HttpPost(cf.api+cf.php_DRIVER_STATUS_UPDATE);
            System.out.println("driver status task id"+params[0]);
            System.out.println("driver status task driveraddress"+params[1]);
            System.out.println("driver status task driverlat"+params[2]);
            System.out.println("driver status task driveriang"+params[3]);
            System.out.println("driver status task driver status"+params[4]);
            System.out.println("driver status task driver appli"+params[5]);
            System.out.println("driver status task driver versioncode"+params[6]);
            System.out.println("driver status task driver referid"+params[7]);
             driverid=params[0];
            List<NameValuePair> pairs = new ArrayList<NameValuePair>();
            pairs.add(new BasicNameValuePair("driverid", params[0]));
            pairs.add(new BasicNameValuePair("currentlocation", params[1]));
            pairs.add(new BasicNameValuePair("latitude", params[2]));
            pairs.add(new BasicNameValuePair("longitude", params[3]));
            pairs.add(new BasicNameValuePair("driverstatus", params[4]));
            pairs.add(new BasicNameValuePair("appli", params[5]));
            pairs.add(new BasicNameValuePair("versioncode", params[6]));
            pairs.add(new BasicNameValuePair("referid", params[7]));
            // Form values are URL-encoded as UTF-8 in the request body.
            post.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
            System.out.println("driver status task inside");
            // Execute HTTP Post Request
            response = client.execute(post, new BasicResponseHandler());
            System.out.println("driver status task responsesr="+response.toString());
            JSONObject object = new JSONObject(response);
            String result = object.getString("success");
            System.out.println("driver status task result="+result);
            // DR_STS is set only after the reply parses, so onPostExecute compares against the
            // status actually sent.
            DR_STS=params[4];
            // The message is kept only for code 6, the one branch that shows it.
            if(result.equals("6"))
            {
                msg=object.getString("message");
            }
            return result;
        } catch (Exception e) {
            System.out.println("driver status task error="+e.getMessage());
            return null;
        }
    }
    @Override
    protected void onPostExecute(String result)
    {
        // A null result, from any failure in doInBackground, leaves the UI untouched.
        if(result!=null) {
            if (result.equals("222")) {
                // The blocked alert is shown whether or not the status service runs, unlike codes
                // 9 and 6.
                cf.Alert_blocked(con);
            } else if (result.equals("9")) {
                if (driverstatustaskservice.running) {
                    Intent in = new Intent(con, appupdate.class);
                    in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    con.startActivity(in);
                }
            } else if (result.equals("7")) {
                if (driverid != null) {
                    try {
                        new Current_Trip_Task(con,res,driverid);
                    } catch (Exception e) {
                    }
                }
            } else if (result.equals("6")) {
                cf.bookingRef = null;
                // Setting running false means a repeated code 6 skips the reset and the cancel
                // screen and only fetches the trip again.
                if (driverstatustaskservice.running) {
                    cf.onoffbtnId = 0;
                    cf.driver_status = 0;
                    driverstatustaskservice.running = false;
                    con.stopService(new Intent(con, driverstatustaskservice.class));
                    Intent in = new Intent(con, customercancel.class);
                    in.putExtra("message", msg);
                    in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    con.startActivity(in);
                }
                // Runs whether or not the service was running, so the trip is fetched again after
                // every code 6.
                new Current_Trip_Task(con,res,driverid);
            } else if (result.equals("1")) {
                // Status "1" sets running_serv and starts MyService; any other status, for example
                // "2", is only logged.
                if (DR_STS.equals("1")) {
                    MyService.running_serv = true;
                    con.startService(new Intent(con, MyService.class));
                } else {
                    System.out.println("Driverstatustask offline/busy"+DR_STS);
                }
            }
        }
    }
}
