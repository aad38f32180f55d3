/*
 * Sends a text message in two HTTP steps on a background AsyncTask. The message is first posted to
 * an encoding endpoint, and its JSON reply supplies the encoded text; that text and the number
 * then go into the query string of a POST to CommonFunction.php_SMS. The gateway's reply is kept
 * in the static responsef and judged in onPostExecute as success or failure. ecodedMsg carries the
 * encoded text between the two steps and is shared by all tasks started from one instance.
 */
package com.ralrafen.swayed.Support;

import android.content.Context;
import android.os.AsyncTask;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class Sms_Global_Mobily {
    CommonFunction cf;
    Context con;
    /**
     * Static, so it is shared by all instances and tasks. It holds the last gateway response; each
     * send clears it first, so a send that fails before reaching the gateway returns "".
     */
    public static String responsef="";
    /**
     * Written by each task; if the encoder returns an empty product array, the value from an
     * earlier send on this instance is used again.
     */
    String ecodedMsg="";
    public Sms_Global_Mobily(Context con){
        this.con=con;
    }
    /**
     * Does nothing when either argument is null; otherwise starts a task with the params [msg,
     * num] and returns at once, before the message is sent.
     */
    public void sendSms(String msg, String num){
        new CommonFunction(con);
        System.out.println("sms=======sms_mobily_sendsms");
        if(msg !=null && num!=null)
            new smstask().execute(msg,num);

    }

    class smstask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... p0) {
            responsef = "";
            try {
                System.out.println("sms=======sms_mobily_sendsms doinback try");
                String encode_sms_url = CommonFunction.api + CommonFunction.php_ENCODE_SMS;
                HttpClient nhttpClient = new DefaultHttpClient();
                HttpPost post = new HttpPost(encode_sms_url);

                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

                nameValuePairs.add(new BasicNameValuePair("input", p0[0]));
                System.out.println("sms==p0===="+p0[0]);

                post.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                ResponseHandler<String> reshandler = new BasicResponseHandler();
                System.out.println("sms==before res");

                String res = nhttpClient.execute(post, reshandler);
                System.out.println("sms==responsesecond="+res);
                JSONObject job = new JSONObject(res);
                // Only a success value of "1" goes on to the gateway; any other value skips the
                // send and the task returns "".
                String result = job.getString("success");
                System.out.println("sms==result="+result);
                if (result.equals("1")) { //success
                    JSONArray ja = job.getJSONArray("product");
                    System.out.println("sms==data="+ja.length());

                    // Each element overwrites ecodedMsg, so with several entries the last one's
                    // result is used.
                    for (int i = 0; i < ja.length(); i++) {
                        JSONObject jo = ja.getJSONObject(i);
                        ecodedMsg = jo.getString("result");
                        System.out.println("sms==ecodedMsg="+ecodedMsg);

                    }
                    HttpClient httpClient = new DefaultHttpClient();

                    System.out.println("sms==num="+p0[1]);
                    // Only one leading zero is dropped, e.g. "0123" becomes "123" and "00123"
                    // becomes "0123".
                    if(p0[1].startsWith("0")){
                        System.out.println("sms==insidestart");
                        p0[1]=p0[1].substring(1);
                        System.out.println("sms==num="+p0[1]);
                    }
                    // Only the number is URL-encoded here; ecodedMsg is appended as the encoder
                    // returned it.
                    String numbers = URLEncoder.encode(p0[1], "UTF-8");
                    HttpPost httppos = new HttpPost(CommonFunction.php_SMS+"?mobile=ACME&password=YOUR_PASSWORD&numbers="+numbers+"&sender=ACME%20&msg="+ecodedMsg+"&dateSend=mm:dd:yyyy&timeSend=0&msgId=0&applicationType=24");


                    System.out.println(CommonFunction.php_SMS+"?mobile=ACME&password=***&numbers="+numbers+"&sender=ACME%20&msg="+ecodedMsg+"&dateSend=mm:dd:yyyy&timeSend=0&msgId=0&applicationType=24");
                    ResponseHandler<String> responseHandler = new BasicResponseHandler();

                    // Any exception in either request is swallowed, and the task returns
                    // responsef, still "" then.
                    responsef = httpClient.execute(httppos, responseHandler);
                    System.out.println("sms==newoutputt="+responsef);

                }

            }catch(Exception e){

            }
            return responsef;
        }

        @Override
        protected void onPostExecute(String result) {
            // Every reply is logged; then the listed codes are logged as failure and "1" as
            // success, and any other reply, such as "" after an error, gets no verdict.
            if(result!=null){
                System.out.println("sms==sms response=="+result);
                if (result.equals("-2") || result.equals("-1") || result.equals("2") || result.equals("3") ||result.equals("4") || result.equals("5") || result.equals("6") ||result.equals("13") || result.equals("14") || result.equals("15") ||result.equals("16") || result.equals("17")) {
                    System. out.println("sms==msg failed");

                }else if (result.equals("1")) {
                    System. out.println("sms==msg success");
                }

            }
        }

    }
}
