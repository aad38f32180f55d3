/*
 * Polls a booking endpoint about once a minute while the service runs. When a reply reports a
 * booking, it copies the details into static fields and into the CommonFunction object, then opens
 * the AlertPopUp screen. onStartCommand starts one daemon poll thread. Each pass builds the
 * request URL from the stored driver id and fid and hands it to NewCheckNotify, which queues an
 * asynchronous Volley GET that is parsed later in the Volley listener, not on the poll thread.
 * onStartCommand sets the static running_serv flag, the thread loops on it and onDestroy clears
 * it, while cf.isAlertshown, set true in onCreate, gates the popup.
 */
package com.ralrafen.swayed.Services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralrafen.swayed.Activity.AlertPopUp;
import com.ralrafen.swayed.Support.CommonFunction;
import com.ralrafen.swayed.Support.GPSTracker;
import com.ralrafen.swayed.Support.MyApplication;
import com.ralrafen.swayed.Support.MyserviceValue;
import com.ralrafen.swayed.Support.getDb;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyService extends Service {

    CommonFunction cf;
    JSONArray data = null;
    /**
     * Static, so every instance and the poll thread read the same value; the loop tests it once
     * per pass, at the top of each iteration.
     */
    public static boolean running_serv;

    private static final String TAG = "MyService";

    /**
     * Intent extra keys under which the popup text, the randamno value and the booking reference
     * are handed to AlertPopUp.
     */
    public static final String ALERT_DATA = "ALERT_DATA";
    public static final String NOTIFICATION_DATA_USERID = "NOTIFICATION_DATA";
    public static final String NOTIFICATION_DATA_REFID = "NOTIFICATION_DATA3";

    ArrayList<MyserviceValue> Alertpop = new ArrayList<>();

    String[] Drivers_str = null;
    String[] Random_str = null;
    String[] Bookingid_str = null;
    String[] Cus_id = null;

    /**
     * Rebuilt on a pass only when a driver id exists and cf.driver_status is 1. Otherwise it keeps
     * the URL from an earlier pass, or the empty string before the first build, and that value is
     * still requested.
     */
    String JSON_URL_ALERT_MYSERVICE = "";

    /**
     * Public static booking fields, overwritten from each reply's product entries; being static
     * they stay readable from other classes after this service instance is gone.
     */
    public static String cusname = "";
    public static String str_ranmon = "";
    public static String str_pickdate = "";
    public static String str_picktime = "";
    public static String booking_type = "";
    public static String str_picklocation = "";
    public static String str_droplocation = "";
    public static String picklatitude = "";
    public static String piclongitude = "";
    public static String droplatitude = "";
    public static String droplongitude = "";
    public static String cus_mobi = "";
    public static String str_cartype = "";
    public static String card_type = "";
    public static String pay_type = "";
    public static String dis = "";
    public static String str_estFare = "";


    Calendar calendar;
    getDb gdb;
    GPSTracker gps;
    MyBackgroudMethod thread;

    public static String str_refId = "";
    public static String response = "";
    public static String str_picLat = "";
    public static String str_picLng = "";

    public MyService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    @Override
    public void onCreate() {
        Log.d(TAG, "onCreate");
        long totalMemory = Runtime.getRuntime().totalMemory();
        Log.v("onCreate", "maxMemory:" + Long.toString(totalMemory));
        System.out.println("maxMemory:" + Long.toString(totalMemory));

        // onCreate runs before any onStartCommand on this instance, so cf and gdb exist before the
        // poll thread that reads them is started.
        gps = new GPSTracker(this);
        cf = new CommonFunction(this);
        gdb = new getDb(this);

        // Arms the popup gate: the response handler opens AlertPopUp only while this is true and
        // clears it after one launch, so later replies open nothing until the flag is true again.
        cf.isAlertshown = true;
        System.out.println("oncreatemyservicealertshown" + cf.isAlertshown);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        running_serv = true;
        // A start while the last poll thread still runs leaves that one polling alone.
        if (thread == null || !thread.isAlive()) {
            thread = new MyBackgroudMethod();
            // As a daemon, this thread alone does not keep the process's Java runtime from
            // exiting; it polls for as long as the process lives and running_serv stays true.
            thread.setDaemon(true);
            thread.start();
        }

        Log.d(TAG, "onStart");

        System.out.println("oncreatemyservicealertshown" + cf.isAlertshown);

        // START_STICKY asks the system to recreate the service after killing it, which calls
        // onStartCommand again and so starts a fresh poll thread.
        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {

        System.out.println("Destroy My service notification thread stopped"+cf.driver_status);
        Log.d(TAG, "Destroy My service" + cf.driver_status);
        System.out.println("alertshowndestroy" + cf.isAlertshown);
        // The poll loop ends now; onStartCommand sets the flag again for the next start.
        running_serv = false;
        if (thread != null) {
            thread.interrupt();
        }
    }

    public class MyBackgroudMethod extends Thread {

        @Override
        public void run() {

            System.out.println("runnig serv===" + running_serv);
            // If the flag is already false when the thread begins, it logs and ends without a
            // single poll.
            if (running_serv) {
                while (running_serv) {

                    System.out.println("My Service thread Executed!");

                    try {
                        System.out.println("MyBackgroudMethodMyservice" + cf.isAlertshown + " driver id " + gdb.getdriverid() + " driv status " + cf.driver_status);

                        Drivers_str = null;
                        Random_str = null;
                        Bookingid_str = null;
                        Cus_id = null;
                        if (gdb.getdriverid() != null) {
                            if (cf.driver_status == 1) {
                                // Example: driver id 12 and fid 7 give cf.api + cf.php_BOOKTEST
                                // followed by driverid=12&fid=7.
                                JSON_URL_ALERT_MYSERVICE = cf.api + cf.php_BOOKTEST + "driverid=" + gdb.getdriverid() + "&fid=" + gdb.getFid();
                                System.out.println("Myservicebooktest " + JSON_URL_ALERT_MYSERVICE);
                            }
                        }
                        // NewCheckNotify only queues the request and returns, so the sleep below
                        // starts at once and passes stay about 60 s apart however slow the server
                        // is.
                        NewCheckNotify(JSON_URL_ALERT_MYSERVICE);


                        System.out.println("My service notification thread started");
                        // Waits 60000 ms, one minute, between passes. An interrupt only cuts this
                        // sleep short; the loop goes on until running_serv is false, which
                        // onDestroy clears before it interrupts this sleep.
                        Thread.sleep(60000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                }
            } else {
                System.out.println("runningserelse myserv" + running_serv);
            }
            System.out.println("My Service thread stopped");
        }
    }

    /**
     * Queues one GET. The notice argument is not read; the request takes the field
     * JSON_URL_ALERT_MYSERVICE, which holds the same string when called from run. The listeners
     * run later on Volley's delivery thread, the main thread by default, which is where
     * startActivity is called.
     */
    private void NewCheckNotify(String notice) {

        StringRequest strRequest = new StringRequest(Request.Method.GET, JSON_URL_ALERT_MYSERVICE,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        System.out.println("Alertpopup resp" + response.toString());
                        try {

                            JSONObject object = new JSONObject(response);
                            // success arrives as a string and is parsed to an int. "0" skips to
                            // the final log; any other number, such as "1", takes the booking
                            // branch.
                            String resp = object.getString("success");
                            int i = Integer.parseInt(resp);
                            if (i != 0) {
                                JSONArray jsonArray = object.getJSONArray("product");
                                // Each entry overwrites the same static fields, so after the loop
                                // they hold the last entry only; an empty array leaves the values
                                // from an earlier reply in place.
                                for (int k = 0; k < jsonArray.length(); k++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(k);

                                    // getString throws JSONException when a key is absent. That
                                    // ends handling of the whole reply in the catch below, with no
                                    // popup, after the earlier fields of this entry were already
                                    // overwritten.
                                    str_refId = jsonObject.getString("referanceid");
                                    System.out.println("params = [" + str_refId + "]");
                                    cusname = jsonObject.getString("customername");
                                    System.out.println("params = [" + cusname + "]");
                                    cus_mobi = jsonObject.getString("phone");
                                    System.out.println("params = [" + cus_mobi + "]");
                                    str_pickdate = jsonObject.getString("pidate");
                                    System.out.println("params = [" + str_pickdate + "]");
                                    str_picktime = jsonObject.getString("pitime");
                                    System.out.println("params = [" + str_picktime + "]");
                                    booking_type = jsonObject.getString("booking_type");
                                    System.out.println("params = [" + booking_type + "]");
                                    picklatitude = jsonObject.getString("picklatitude");
                                    System.out.println("params = [" + picklatitude + "]");
                                    piclongitude = jsonObject.getString("picklongtitude");
                                    System.out.println("params = [" + piclongitude + "]");
                                    dis = jsonObject.getString("distance");
                                    System.out.println("params = [" + dis + "]");
                                    str_picklocation = jsonObject.getString("picklocation");
                                    System.out.println("params = [" + str_picklocation + "]");
                                    str_droplocation = jsonObject.getString("droplocation");
                                    System.out.println("params = [" + str_droplocation + "]");
                                    str_ranmon = jsonObject.getString("randamno");
                                    System.out.println("params = [" + str_ranmon + "]");
                                    droplatitude = jsonObject.getString("droplatitude");
                                    System.out.println("params = [" + droplatitude + "]");
                                    droplongitude = jsonObject.getString("droplongtitude");
                                    System.out.println("params = [" + droplongitude + "]");
                                    str_estFare = jsonObject.getString("far");
                                    System.out.println("params = [" + str_estFare + "]");
                                    str_cartype = jsonObject.getString("cartype");
                                    System.out.println("params = [" + str_cartype + "]");
                                    card_type = jsonObject.getString("cardtype");
                                    System.out.println("params = [" + card_type + "]");
                                    pay_type = jsonObject.getString("paytype");
                                    System.out.println("params = [" + pay_type + "]");

                                }

                                // Example: pickup A, drop B, date D and time T give "PICKUP
                                // LOCATION-->A", a blank line, "DROPOFF LOCATION-->B", a blank
                                // line, then "PICKUP DATE & TIME-->D  T" with two spaces between
                                // date and time.
                                String str_string = "PICKUP LOCATION-->" + str_picklocation + "\n\n"
                                        + "DROPOFF LOCATION-->" + str_droplocation + "\n\n"
                                        + "PICKUP DATE & TIME-->" + str_pickdate + "  " + str_picktime;
                                System.out.println("alertshown" + cf.isAlertshown);

                                // Works as a one-shot if: the body ends by setting cf.isAlertshown
                                // false, so it runs once when the flag is true and not at all when
                                // it is false.
                                while (cf.isAlertshown) {
                                    cf.userid = str_ranmon;
                                    System.out.println("alert cf.userid=" + cf.userid);
                                    cf.picloc = str_picklocation.toString();
                                    System.out.println("alert cf.picloc=" + cf.picloc);
                                    cf.droploc = str_droplocation.toString();
                                    System.out.println("alert cf.droploc=" + cf.droploc);
                                    cf.pictime = str_picktime;
                                    System.out.println("alert cf.pictime=" + cf.pictime);
                                    cf.picdate = str_pickdate;
                                    System.out.println("alert cf.picdate=" + cf.picdate);
                                    cf.cusfname = cusname;
                                    System.out.println("alert cf.cusfname=" + cf.cusfname);
                                    cf.cusphn = cus_mobi;
                                    System.out.println("alert cf.cusphn=" + cf.cusphn);
                                    // Double.parseDouble needs numeric text such as "12.97" in
                                    // each of the four coordinate strings.
                                    cf.cuslat = Double.parseDouble(picklatitude);
                                    System.out.println("alert cf.cuslat=" + cf.cuslat);
                                    cf.cuslng = Double.parseDouble(piclongitude);
                                    System.out.println("alert cf.cuslng=" + cf.cuslng);
                                    cf.droplat = Double.parseDouble(droplatitude);
                                    System.out.println("alert cf.droplat=" + cf.droplat);
                                    cf.droplng = Double.parseDouble(droplongitude);
                                    System.out.println("alert cf.droplng=" + cf.droplng);
                                    cf.bookingType = booking_type;
                                    System.out.println("alert cf.booking_type=" + cf.bookingType);
                                    cf.carType = str_cartype;
                                    System.out.println("alert cf.carType=" + cf.carType);
                                    cf.payType = pay_type;
                                    System.out.println("alert cf.payType=" + cf.payType);
                                    cf.cardType = card_type;
                                    System.out.println("alert cf.cardType=" + cf.cardType);
                                    cf.estfare = str_estFare;
                                    System.out.println("alert cf.estfare=" + cf.estfare);
                                    cf.dist = dis;
                                    System.out.println("alert cf.dis=" + cf.dist);
                                    cf.bookingRef = str_refId;
                                    System.out.println("alert cf.bookingref = ["+ cf.bookingRef + "]");

                                    Intent intent = new Intent(MyService.this, AlertPopUp.class);
                                    // An activity started from a Service context needs
                                    // FLAG_ACTIVITY_NEW_TASK, because a service has no task of its
                                    // own to launch into.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.putExtra(ALERT_DATA, str_string);
                                    intent.putExtra(NOTIFICATION_DATA_USERID, str_ranmon);
                                    intent.putExtra(NOTIFICATION_DATA_REFID, str_refId);
                                    startActivity(intent);
                                    cf.isAlertshown = false;
                                    System.out.println("myservice putextra " + str_ranmon + " " + str_refId);
                                }
                                // once the alert has been handled, the trailing log is skipped
                                return;

                            }
                            System.out.println("Alertpopup resp" + response.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                            System.out.println("RHISTORY Excep " + e.getMessage());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // Only a missing connection is logged. Other Volley errors pass silently,
                        // and the next pass polls again either way.
                        if (error instanceof NoConnectionError) {
                            System.out.println("Interneterrormyservice");

                        }
                    }
                }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json");
                return headers;
            }
        };

        // Queued on the app-wide Volley queue under the tag req_rhistory, so code holding that tag
        // can cancel pending requests.
        MyApplication.getInstance().addToRequestQueue(strRequest, "req_rhistory");


    }


}
