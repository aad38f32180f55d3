/*
 * Presents an incoming ride booking to the driver as a popup, with a buzzing sound, the pickup,
 * drop-off, time and distance, and a 26-second countdown, then carries out the driver's answer
 * against the booking server. Accepting stops MyService and asks the server whether the booking is
 * still open. It then posts the acceptance, saves the booking to shared preferences, fetches the
 * customer and driver details, opens the pickup screen and texts both parties. Declining, or
 * letting the countdown run out, sends a decline request and closes the popup. These steps share
 * the user id and booking reference from the launching intent, the btn flag and the cf helper's
 * flags; the Volley paths get their callbacks on the main thread, while the thread-based paths
 * hand results back through the shared show_handler field and a Handler.
 */
package com.ralrafen.swayed.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralrafen.swayed.DataBase.DataBaseHelper;
import com.ralrafen.swayed.R;
import com.ralrafen.swayed.Services.MyService;
import com.ralrafen.swayed.Support.CommonFunction;
import com.ralrafen.swayed.Support.GPSTracker;
import com.ralrafen.swayed.Support.MyApplication;
import com.ralrafen.swayed.Support.Sms_Global_Mobily;
import com.ralrafen.swayed.Support.getDb;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlertPopUp extends Activity {
    /**
     * Gives access to the server base address and endpoint names, the distance shown and sent with
     * requests, and the decline, isAlertshown, process, onoffbtnId and driver_status flags that
     * this popup sets.
     */
    CommonFunction cf;
    GPSTracker gp;
    /**
     * Sends the two acceptance texts from the SMS-data response handler, one to the customer's
     * phone and one to the driver's.
     */
    Sms_Global_Mobily sms;
    /**
     * Created and started in onCreate; the accept, decline and timeout paths stop it, and
     * MediaPlayer.stop throws IllegalStateException when the player is in a state that cannot be
     * stopped.
     */
    MediaPlayer mediaPlayer;
    LinearLayout alert;
    /**
     * Server message from a failed thread-based request, written on the worker thread and shown as
     * a toast by the matching handler.
     */
    String str_message = "";
    /**
     * Customer id read from the NOTIFICATION_DATA extra; sent as userid by the availability check,
     * the acceptance and the SMS-data request.
     */
    String uid_data = "";
    /**
     * Booking reference read from the NOTIFICATION_DATA3 extra; the Volley requests send it as
     * referanceid and Sharedbooking stores it as bookingid.
     */
    String refid_data4 = "";
    /**
     * Extra keys under which the launching intent carries the alert text, the customer id and the
     * booking reference; onCreate reads all three.
     */
    public static final String ALERT_DATA = "ALERT_DATA";
    public static final String NOTIFICATION_DATA_USERID = "NOTIFICATION_DATA";
    public static final String NOTIFICATION_DATA_REFID = "NOTIFICATION_DATA3";
    /**
     * Filled by getDb from the first credentials row whose status is '0'; stays empty when no row
     * matches or the query fails.
     */
    String driver_id = "";
    String ref_id = "";
    String booking_id = "";
    /**
     * Booking status written by the worker thread in checkcurrentstatus and read by its handler,
     * where "0" lets the acceptance go ahead.
     */
    String current_bstatus = "";
    String message = "";
    /**
     * Set to 1 by the accept button and to 0 by the decline button; the availability checks post
     * the acceptance only while it is 1, so a decline pressed while a check is in flight stops the
     * acceptance.
     */
    int btn = 0;
    /**
     * db is opened by getDb to read driver_id, while gdb supplies the driver id, name, phone,
     * vehicle number and fid sent with the requests.
     */
    DataBaseHelper db;
    getDb gdb;
    /**
     * Opened and written only by Sharedbooking.
     */
    SharedPreferences driver_pref;
    SharedPreferences.Editor toedit;
    /**
     * Stays null when the service flag was false at creation, which is why the accept paths test
     * it before cancelling.
     */
    CountDownTimer timer;
    /**
     * Customer and driver details from the SMS-data responses; each product entry overwrites them,
     * so after a loop they hold the last entry, and the texts are composed from those values.
     */
    String smscusname = "", smsphnum = "", smsrefid = "", smsdrivname = "", smsmobnum = "", smsplateno = "";
    /**
     * Each URL is rebuilt from the current ids and names on every call of its request method, just
     * before the request is queued.
     */
    String JSON_URL_CHKACCEPT = "", JSON_URL_ACCEPT = "", JSON_URL_SMS = "", JSON_URL_DECLINE = "";

    /**
     * Must finish its setup before any request can run, since both click handlers and the
     * countdown rely on the helpers and the booking ids prepared here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Portrait is requested only below API 26 (Android 8.0); from that level on, no
        // orientation is requested here.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // A window feature must be requested before any content is set, so this call has to stay
        // ahead of setContentView, which would otherwise make it throw.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setFinishOnTouchOutside(true);

        // The helpers are built before getDb and before the buttons are wired, because the
        // handlers and every request read from cf and gdb.
        cf = new CommonFunction(AlertPopUp.this);
        gp = new GPSTracker(AlertPopUp.this);
        sms = new Sms_Global_Mobily(AlertPopUp.this);
        gdb = new getDb(AlertPopUp.this);

        // Loads driver_id from the local database; the requests below take the driver id from gdb
        // instead.
        getDb();

        // Extras are read on every create, also when the activity is recreated, since the
        // launching intent is kept. The launching intent must carry extras, since getExtras() is
        // dereferenced directly.
        Bundle extras = getIntent().getExtras();
        // Bundle.getString yields null for a missing key rather than throwing, so an absent extra
        // leaves the matching field null.
        message = extras.getString(ALERT_DATA);
        uid_data = extras.getString(NOTIFICATION_DATA_USERID);
        refid_data4 = extras.getString(NOTIFICATION_DATA_REFID);
        System.out.println("getdata=" + message);
        System.out.println("getdata=" + uid_data + " " + refid_data4);

        System.out.println("Activity started");

        setContentView(R.layout.activity_alert);
        // Overrides the earlier true, so touches outside the popup no longer close it; together
        // with the ignored back key, the popup closes only through its own finish calls.
        setFinishOnTouchOutside(false);

        // MediaPlayer.create returns a prepared player, so start can follow at once; no looping is
        // set here, and the sound plays until it ends or an answer path stops it.
        mediaPlayer = MediaPlayer.create(this, R.raw.buzz);
        mediaPlayer.start();

        final TextView tvtime = (TextView) findViewById(R.id.time);
        // Shows the starting value until the first tick; when no countdown is started, it stays at
        // 26 sec.
        tvtime.setText("26 sec");
        TextView ref_id = (TextView) findViewById(R.id.tv_bid);
        // The booking details come from static fields of MyService, not from the intent extras, so
        // they show whatever the service holds when the popup is created.
        ref_id.setText(getResources().getString(R.string.bookidalert) + ":" + MyService.str_refId);

        TextView pickup = (TextView) findViewById(R.id.TextView01);
        pickup.setText(getResources().getString(R.string.pickupdet) + ":" + MyService.str_picklocation);

        TextView dropoff = (TextView) findViewById(R.id.TextView02);
        dropoff.setText(getResources().getString(R.string.dropofdet) + ":" + MyService.str_droplocation);

        TextView datetime = (TextView) findViewById(R.id.TextView03);
        datetime.setText(getResources().getString(R.string.pickdattime) + ":" + MyService.str_pickdate + "  " + MyService.str_picktime);

        TextView distance = (TextView) findViewById(R.id.TextViewDIST);
        alert = (LinearLayout) findViewById(R.id.alertlay);

        // cf.dist is printed as it is with a KM suffix; the same value goes out as dist with the
        // decline and accept requests.
        distance.setText(getResources().getString(R.string.distanceu) + ":" + cf.dist + " " + "KM");

        // Accepting starts a chain of requests, each queued from the previous one's response:
        // availability check, then acceptance, then customer and driver details.
        Button accept = (Button) findViewById(R.id.accept);
        accept.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                try {
                    // btn must be 1 before the availability check answers, since its success
                    // branch posts the acceptance only in that case.
                    btn = 1;
                    // The service flag is cleared before stopService; a countdown that has already
                    // started is not affected by the flag.
                    MyService.running_serv = false;
                    stopService(new Intent(AlertPopUp.this, MyService.class));
                    // The acceptance itself is posted only after this check answers 1; answers 0
                    // and 2 end the accept attempt here.
                    CHKACCPETUSINGVOLLEY();
                    // Runs after the request is queued, so an IllegalStateException from stop,
                    // caught below, cannot undo the steps above.
                    mediaPlayer.stop();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }

        });

        // Decline only asks the server to record the decline; the popup closes when the server
        // answers 0 or 1.
        Button decline = (Button) findViewById(R.id.decline);
        decline.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Clearing btn also keeps an availability check already in flight from going on to
                // post the acceptance.
                btn = 0;
                mediaPlayer.stop();
                // Recorded on cf so the countdown's finish can see that a manual decline happened.
                cf.decline = 1;
                // Checked here and again inside DECLINEUSINGVOLLEY; when offline, the sound is
                // already stopped and the popup stays open until the driver tries again or a
                // running countdown finishes.
                if (cf.isInternetOn()) {
                    System.out.println("Decline Reff==" + refid_data4);
                    DECLINEUSINGVOLLEY();
                } else
                    Toast.makeText(AlertPopUp.this, getResources().getString(R.string.pleaseenableinternetconnection),
                            Toast.LENGTH_SHORT).show();

            }

            // Posts a decline as a form-encoded POST on a worker thread and reports a server
            // failure through its handler; the reference and driver name come from the arguments,
            // not from refid_data4.
            public void DeclineCustomerData(final AlertPopUp alertPopUp, final String accept_phnum, final String accept_refid, final String accept_drivername) {
                if (cf.isInternetOn()) {
                    cf.showTProgress(AlertPopUp.this);
                    // The POST runs off the main thread because the Apache HttpClient call blocks
                    // until the server answers.
                    new Thread() {
                        public void run() {
                            // Gives the worker thread a looper of its own; the handler below is
                            // not tied to it, because it is created while the thread object is
                            // constructed.
                            Looper.prepare(); //For Preparing Message Pool for the child Thread
                            HttpClient client = new DefaultHttpClient();
                            JSONObject json;
                            try {
                                HttpPost post = new HttpPost(cf.api + cf.php_CHECK_DECLINE);
                                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                                String driverid = gdb.getdriverid();
                                nameValuePairs.add(new BasicNameValuePair("driverid", driverid));
                                System.out.println("dec drid" + gdb.getdriverid());

                                nameValuePairs.add(new BasicNameValuePair("referanceid", accept_refid));
                                System.out.println("dec refid===" + AlertPopUp.this.ref_id);
                                nameValuePairs.add(new BasicNameValuePair("drivername", accept_drivername));
                                System.out.println("dec drname" + accept_drivername);
                                nameValuePairs.add(new BasicNameValuePair("dist", String.valueOf(cf.dist)));
                                System.out.println("dec km" + cf.dist);
                                // UrlEncodedFormEntity percent-encodes the pairs in UTF-8, so
                                // names with spaces or other special characters need no manual
                                // escaping here.
                                post.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                                // Execute HTTP Post Request
                                String response1 = client.execute(post, new BasicResponseHandler());
                                System.out.println("response" + response1.toString());
                                Log.d("response", response1.toString());
                                json = new JSONObject(response1);
                                // success arrives as a string and is parsed; 0 carries a message
                                // to show, and any other value counts as success.
                                int updatedstatus = Integer.parseInt(json.getString("success"));

                                if (updatedstatus == 0) {
                                    System.out.println("failure");
                                    str_message = json.getString("message");
                                    // show_handler is set before the empty message is sent, since
                                    // the handler picks its branch from this shared field and not
                                    // from the message.
                                    show_handler = 2;
                                    handler.sendEmptyMessage(0);

                                } else {
                                    // On success only the presence of the product array is
                                    // checked; a missing array throws JSONException into the
                                    // catch.
                                    JSONArray product = json.getJSONArray("product");
                                }

                            } catch (Exception e1) {
                            }

                        }

                        // Created as a field initializer while the thread object is constructed on
                        // the calling thread, so it binds to that thread's looper and
                        // handleMessage runs there, not on the worker, which lets it call finish
                        // and show toasts.
                        private Handler handler = new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                // Both branches close the popup and show str_message; each resets
                                // show_handler to 0, so a later message with no new state does
                                // nothing.
                                if (show_handler == 1) {
                                    finish();
                                    Toast.makeText(AlertPopUp.this, str_message, Toast.LENGTH_SHORT).show();
                                    show_handler = 0;
                                } else if (show_handler == 2) {
                                    finish();
                                    show_handler = 0;
                                    Toast.makeText(AlertPopUp.this, str_message, Toast.LENGTH_SHORT).show();
                                }
                            }
                        };
                    }.start();
                } else {
                    Toast.makeText(AlertPopUp.this, getResources().getString(R.string.pleaseenableinternetconnection),
                            Toast.LENGTH_SHORT).show();

                }
            }

        });

        // The countdown exists only when the service flag is set at creation; otherwise timer
        // stays null and the popup waits with no automatic decline.
        if (MyService.running_serv) {
            // The driver has 26 seconds to answer before the booking is declined automatically
            timer = new CountDownTimer(26000, 1000) {

                // Integer division truncates, so 25400 ms left shows 25 sec; ticks arrive about
                // once per second.
                public void onTick(long millisUntilFinished) {
                    tvtime.setText("" + millisUntilFinished / 1000 + " " + "sec");
                }

                // When time runs out, the alert is marked as shown and an automatic decline is
                // queued. The popup then closes without waiting for the server's answer, and the
                // request stays in the application-wide queue. A successful accept cancels the
                // countdown, so an accepted booking is not declined.
                public void onFinish() {
                    try {
                        // The sound is stopped before the decline is queued, so it ends even when
                        // the request cannot be sent.
                        mediaPlayer.stop();
                        // Marked before either branch runs, so the flag is set whether or not the
                        // decline reaches the server.
                        cf.isAlertshown = true;
                        // cf.decline is 1 after a manual decline; both branches queue the
                        // automatic decline and close the popup, so a timeout sends it whatever
                        // the flag holds.
                        if (cf.decline == 0) {
                            AUTODECLINEUSINGVOLLEY();
                            finish();
                        } else {
                            AUTODECLINEUSINGVOLLEY();
                            finish();
                        }
                    } catch (Exception e) {
                        System.out.println("ALert Count Down Timer Excep " + e.getMessage());
                    }

                }

                // Uses the same form-encoded POST and handler pattern as DeclineCustomerData but
                // is declared inside the countdown; the reference and driver name come in as
                // arguments.
                private void DeclineData(final AlertPopUp alertPopUp, final String accept_phnum, final String accept_refid, final String accept_drivername) {

                    if (cf.isInternetOn()) {
                        cf.showTProgress(AlertPopUp.this);
                        new Thread() {
                            public void run() {
                                Looper.prepare(); //For Preparing Message Pool for the childThread
                                HttpClient client = new DefaultHttpClient();
                                JSONObject json;
                                try {
                                    // The endpoint is cf.api joined with php_CHECK_DECLINE, and
                                    // the driver id is read from gdb when the thread runs.
                                    HttpPost post = new HttpPost(cf.api + cf.php_CHECK_DECLINE);
                                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                                    String driverid = gdb.getdriverid();
                                    nameValuePairs.add(new BasicNameValuePair("driverid", driverid));
                                    System.out.println("dec1 drid" + gdb.getdriverid());

                                    nameValuePairs.add(new BasicNameValuePair("referanceid", accept_refid));
                                    System.out.println("dec1 refid===" + ref_id);
                                    nameValuePairs.add(new BasicNameValuePair("drivername", accept_drivername));
                                    System.out.println("dec1 drname" + accept_drivername);
                                    nameValuePairs.add(new BasicNameValuePair("dist", String.valueOf(cf.dist)));
                                    System.out.println("dec1 km" + cf.dist);

                                    post.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                                    // Execute HTTP Post Request
                                    String response1 = client.execute(post, new BasicResponseHandler());
                                    System.out.println("response" + response1.toString());
                                    Log.d("response", response1.toString());
                                    json = new JSONObject(response1);
                                    // As in the other thread paths, 0 sends str_message to the
                                    // handler through show_handler 2, and any other value only
                                    // checks for the product array.
                                    int updatedstatus = Integer.parseInt(json.getString("success"));
                                    if (updatedstatus == 0) {
                                        System.out.println("failure");
                                        str_message = json.getString("message");
                                        show_handler = 2;
                                        handler.sendEmptyMessage(0);

                                    } else {
                                        JSONArray product = json.getJSONArray("product");
                                    }

                                } catch (Exception e1) {
                                }

                            }

                            // Like the handler in DeclineCustomerData, it takes the looper of the
                            // thread that constructs the thread object; both branches close the
                            // popup and show str_message.
                            private Handler handler = new Handler() {
                                @Override
                                public void handleMessage(Message msg) {
                                    if (show_handler == 1) {
                                        finish();
                                        Toast.makeText(AlertPopUp.this, str_message, Toast.LENGTH_SHORT).show();
                                        show_handler = 0;
                                    } else if (show_handler == 2) {
                                        finish();
                                        show_handler = 0;
                                        Toast.makeText(AlertPopUp.this, str_message, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            };
                        }.start();
                    } else {
                        Toast.makeText(AlertPopUp.this, getResources().getString(R.string.pleaseenableinternetconnection),
                                Toast.LENGTH_SHORT).show();

                    }
                }

            }.start();
        }


    }

    /**
     * Sends the timeout decline as a GET with its parameters in the query string and shows no
     * progress, because the countdown closes the popup right after queueing it; the response
     * listener still runs and calls finish on 0 or 1.
     */
    private void AUTODECLINEUSINGVOLLEY() {
        if (cf.isInternetOn()) {
            // The driver name is read from gdb on every request rather than kept in a field.
            String drivername = gdb.getdrivername();
            // Spaces in the driver name are escaped for the query string
            if (drivername.contains(" ")) {
                // Only spaces are replaced, so a name such as "A B" becomes "A%20B"; any other
                // characters are appended unchanged.
                drivername = drivername.replace(" ", "%20");
            }
            // php_DECLINE is joined directly with "driverid=" and no separator is added here, so
            // the endpoint string must already end with the query separator.
            JSON_URL_DECLINE = cf.api + cf.php_DECLINE + "driverid=" + gdb.getdriverid() + "&referanceid=" + refid_data4
                    + "&drivername=" + drivername + "&dist=" + cf.dist + "&fid=" + gdb.getFid();
            System.out.println("AUTO DECLINE URL " + JSON_URL_DECLINE);
            StringRequest volleyJR = new StringRequest(Request.Method.GET, JSON_URL_DECLINE,
                    new Response.Listener<String>() {

                        @Override
                        public void onResponse(String jsonResponse) {
                            // Volley delivers this callback on the main thread, so toasts and
                            // finish can be called directly.
                            System.out.println("AUTO DECLINE resp" + jsonResponse.toString());
                            try {
                                JSONObject sync = new JSONObject(jsonResponse);
                                String result = sync.getString("success");

                                // 0 shows the server's message and closes, 1 closes quietly, and
                                // any other number leaves things as they are.
                                if (Integer.parseInt(result) == 0) {
                                    System.out.println("AUTO DECLINE FAILURE " + sync.getString("message").toString());
                                    Toast.makeText(AlertPopUp.this, sync.getString("message").toString(), Toast.LENGTH_SHORT).show();
                                    finish();
                                } else if (Integer.parseInt(result) == 1) {
                                    System.out.println("AUTO DECLINE SUCCESS");
                                    finish();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                System.out.println("AUTO DECLINE Excep " + e.getMessage());
                            }
                        }
                    }, new Response.ErrorListener() {
                //Response error
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Only a lost connection is reported; timeouts, server errors and other
                    // failures pass without a message.
                    if (error instanceof NoConnectionError) {
                        Toast.makeText(AlertPopUp.this,
                                getResources().getString(R.string.pleaseenableinternetconnection),
                                Toast.LENGTH_SHORT).show();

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
            // Adding request to request queue
            MyApplication.getInstance().addToRequestQueue(volleyJR, "req_autodec");

        }else
        {
            Toast.makeText(AlertPopUp.this, getResources().getString(R.string.pleaseenableinternetconnection),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Handles the decline button with the same GET as the automatic decline, but shows a progress
     * indicator that both listeners dismiss first, and closes the popup only when the server
     * answers 0 or 1.
     */
    private void DECLINEUSINGVOLLEY() {
        if (cf.isInternetOn()) {
            String drivername = gdb.getdrivername();
            if (drivername.contains(" ")) {
                drivername = drivername.replace(" ", "%20");
            }
            JSON_URL_DECLINE = cf.api + cf.php_DECLINE + "driverid=" + gdb.getdriverid() + "&referanceid=" + refid_data4
                    + "&drivername=" + drivername + "&dist=" + cf.dist + "&fid=" + gdb.getFid();
            System.out.println("DECLINE URL " + JSON_URL_DECLINE);
            cf.showTProgress(AlertPopUp.this);
            // StringRequest hands the raw body to the listener, where it is parsed as JSON; a
            // JSONException is only logged and leaves the popup open.
            StringRequest volleyJR = new StringRequest(Request.Method.GET, JSON_URL_DECLINE,
                    new Response.Listener<String>() {

                        @Override
                        public void onResponse(String jsonResponse) {
                            cf.dismissTProgress();
                            System.out.println("DECLINE resp" + jsonResponse.toString());
                            try {
                                JSONObject sync = new JSONObject(jsonResponse);
                                String result = sync.getString("success");

                                // Unlike the availability check, a 0 here still closes the popup
                                // after showing the server's message.
                                if (Integer.parseInt(result) == 0) {
                                    System.out.println("DECLINE FAILURE " + sync.getString("message").toString());
                                    Toast.makeText(AlertPopUp.this, sync.getString("message").toString(), Toast.LENGTH_SHORT).show();
                                    finish();
                                } else if (Integer.parseInt(result) == 1) {
                                    System.out.println("DECLINE SUCCESS");
                                    finish();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                System.out.println("DECLINE Excep " + e.getMessage());
                            }
                        }
                    }, new Response.ErrorListener() {
                //Response error
                @Override
                public void onErrorResponse(VolleyError error) {
                    cf.dismissTProgress();
                    // On a lost connection the popup stays open, so the driver can press decline
                    // again or let a running countdown finish.
                    if (error instanceof NoConnectionError) {
                        Toast.makeText(AlertPopUp.this,
                                getResources().getString(R.string.pleaseenableinternetconnection),
                                Toast.LENGTH_SHORT).show();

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
            // Adding request to request queue
            MyApplication.getInstance().addToRequestQueue(volleyJR, "req_dec");

        }else
        {
            Toast.makeText(AlertPopUp.this, getResources().getString(R.string.pleaseenableinternetconnection),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Asks the server whether the booking can still be taken, using the customer id and booking
     * reference, before any acceptance is posted.
     */
    private void CHKACCPETUSINGVOLLEY() {
        if (cf.isInternetOn()) {
            // Like php_DECLINE, php_CHKACCEPT is joined directly with its first parameter, so it
            // must carry its own query separator.
            JSON_URL_CHKACCEPT = cf.api + cf.php_CHKACCEPT + "userid=" + uid_data + "&referanceid=" + refid_data4;
            System.out.println("CHK ACCEPT URL " + JSON_URL_CHKACCEPT);
            cf.showTProgress(AlertPopUp.this);
            StringRequest volleyJR = new StringRequest(Request.Method.GET, JSON_URL_CHKACCEPT,
                    new Response.Listener<String>() {

                        @Override
                        public void onResponse(String jsonResponse) {
                            cf.dismissTProgress();
                            System.out.println("CHK ACCEPT resp" + jsonResponse.toString());
                            try {
                                JSONObject sync = new JSONObject(jsonResponse);
                                String result = sync.getString("success");

                                // 0 shows the server message and leaves the popup open, with any
                                // running countdown still heading toward an automatic decline.
                                if (Integer.parseInt(result) == 0) {
                                    System.out.println("CHK ACCEPT FAILURE 0 " + sync.getString("message").toString());
                                    Toast.makeText(AlertPopUp.this, sync.getString("message").toString(), Toast.LENGTH_SHORT).show();
                                } else if (Integer.parseInt(result) == 1) {
                                    System.out.println("CHK ACCEPT SUCCESS");
                                    // btn is read when the answer arrives, not when the check was
                                    // sent, so a decline pressed in between cancels the
                                    // acceptance.
                                    if (btn == 1)
                                        ACCEPTDataUsingVolley();
                                } else if (Integer.parseInt(result) == 2) {
                                    // Another driver has already taken the booking
                                    AlertDialog.Builder builder = new AlertDialog.Builder(AlertPopUp.this);
                                    // The dialog cannot be cancelled, so OK is the only way out;
                                    // it marks the alert shown, stops the sound and closes the
                                    // popup.
                                    builder.setMessage(getResources().getString(R.string.bookinghasbeenaceepetanotherdriver))
                                            .setCancelable(false)
                                            .setNeutralButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    try {
                                                        cf.isAlertshown = true;
                                                        mediaPlayer.stop();
                                                        finish();
                                                    } catch (Exception e) {
                                                        System.out.println("CHK ACCEPT ALERT Excep " + e.getMessage());
                                                    }
                                                }
                                            });
                                    AlertDialog alert = builder.create();
                                    alert.show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                System.out.println("CHK ACCEPT Excep " + e.getMessage());
                            }
                        }
                    }, new Response.ErrorListener() {

                //Response error
                @Override
                public void onErrorResponse(VolleyError error) {
                    cf.dismissTProgress();
                    if (error instanceof NoConnectionError) {
                        Toast.makeText(AlertPopUp.this,
                                getResources().getString(R.string.pleaseenableinternetconnection),
                                Toast.LENGTH_SHORT).show();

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
            // Adding request to request queue
            MyApplication.getInstance().addToRequestQueue(volleyJR, "req_chkapt");

        }else
        {
            Toast.makeText(AlertPopUp.this, getResources().getString(R.string.pleaseenableinternetconnection),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Posts the acceptance as a GET carrying the device id, driver details from gdb, the customer
     * id, the booking reference, the distance, bstatus=1 and fid.
     */
    private void ACCEPTDataUsingVolley() {
        if (cf.isInternetOn()) {
            // ANDROID_ID is read from Settings.Secure on each call and sent as driverdeviceid.
            String deviceId = Settings.Secure.getString(AlertPopUp.this.getContentResolver(), Settings.Secure.ANDROID_ID);
            String drivername = gdb.getdrivername();
            if (drivername.contains(" ")) {
                drivername = drivername.replace(" ", "%20");
            }
            // Only the driver name is space-escaped; the phone, vehicle number and ids are
            // appended unchanged.
            JSON_URL_ACCEPT = cf.api + cf.php_ACCEPT + "driverdeviceid=" + deviceId + "&driverid=" + gdb.getdriverid()
                    + "&drivername=" + drivername + "&drivermn=" + gdb.getdriverphone()
                    + "&drivervh=" + gdb.getvehicleno() + "&userid=" + uid_data
                    + "&referanceid=" + refid_data4 + "&dist=" + cf.dist + "&bstatus=1&fid=" + gdb.getFid();
            System.out.println("POST ACCEPT URL " + JSON_URL_ACCEPT);
            cf.showTProgress(AlertPopUp.this);
            StringRequest volleyJR = new StringRequest(Request.Method.GET, JSON_URL_ACCEPT,
                    new Response.Listener<String>() {

                        @Override
                        public void onResponse(String jsonResponse) {
                            cf.dismissTProgress();
                            System.out.println("POST ACCEPT resp" + jsonResponse.toString());
                            try {
                                JSONObject sync = new JSONObject(jsonResponse);
                                String result = sync.getString("success");

                                // On 0 the sound stops and the alert is marked shown, but the
                                // popup stays open with the server's message, and a running
                                // countdown will still queue the automatic decline.
                                if (Integer.parseInt(result) == 0) {
                                    System.out.println("POST ACCEPT FAILURE 0 " + sync.getString("message").toString());
                                    mediaPlayer.stop();
                                    cf.isAlertshown = true;
                                    Toast.makeText(AlertPopUp.this, sync.getString("message").toString(), Toast.LENGTH_SHORT).show();
                                } else if (Integer.parseInt(result) == 1) {
                                    System.out.println("POST ACCEPT SUCCESS");
                                    try {
                                        // Cancelling the countdown first keeps onFinish from
                                        // declining a booking that the server has just accepted.
                                        if (timer != null)
                                            timer.cancel();
                                        mediaPlayer.stop();
                                        Toast.makeText(AlertPopUp.this, getResources().getString(R.string.bookinghasbeenaccepted), Toast.LENGTH_SHORT).show();
                                        // The booking is written to preferences before the
                                        // SMS-data request is queued, so it is stored by the time
                                        // that response opens the pickup screen.
                                        Sharedbooking();
                                        // The pickup screen is opened from this request's
                                        // listeners, not from here, so the popup stays open until
                                        // that response or error arrives.
                                        SMSDATAUSINGVOLLEY();
                                        // The service flag is cleared and the service stopped
                                        // again here; the accept button already did both before
                                        // the check.
                                        MyService.running_serv = false;
                                        stopService(new Intent(AlertPopUp.this, MyService.class));
                                    } catch (Exception e) {
                                        // Any exception in the steps above marks the alert shown
                                        // and closes the popup, and the steps after the failing
                                        // one are skipped.
                                        cf.isAlertshown = true;
                                        System.out.println("exc=" + e.getMessage());
                                        mediaPlayer.stop();
                                        finish();
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                System.out.println("POST ACCEPT Excep " + e.getMessage());
                            }
                        }
                    }, new Response.ErrorListener() {
                //Response error
                @Override
                public void onErrorResponse(VolleyError error) {
                    cf.dismissTProgress();
                    if (error instanceof NoConnectionError) {
                        Toast.makeText(AlertPopUp.this,
                                getResources().getString(R.string.pleaseenableinternetconnection),
                                Toast.LENGTH_SHORT).show();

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
            // Adding request to request queue
            MyApplication.getInstance().addToRequestQueue(volleyJR, "req_apt");

        }else
        {
            Toast.makeText(AlertPopUp.this, getResources().getString(R.string.pleaseenableinternetconnection),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Fetches the customer and driver details for the accepted booking, then opens the pickup
     * screen and texts the customer and the driver.
     */
    private void SMSDATAUSINGVOLLEY() {
        if (cf.isInternetOn()) {
            JSON_URL_SMS = cf.api + cf.php_SMSDATA + "userid=" + uid_data + "&driverid=" + gdb.getdriverid()
                    + "&referanceid=" + refid_data4;
            System.out.println("SMS URL " + JSON_URL_SMS);
            // No progress indicator is shown here; the one from the acceptance was dismissed in
            // its response listener.
            StringRequest volleyJR = new StringRequest(Request.Method.GET, JSON_URL_SMS,
                    new Response.Listener<String>() {

                        @Override
                        public void onResponse(String jsonResponse) {
                            System.out.println("SMS resp" + jsonResponse.toString());
                            try {
                                JSONObject sync = new JSONObject(jsonResponse);
                                String result = sync.getString("success");

                                // A 0 here is shown as the booking being taken by another driver;
                                // OK clears the service flag, closes the popup and starts
                                // MyService again.
                                if (Integer.parseInt(result) == 0) {
                                    System.out.println("SMS FAILURE " + sync.getString("message").toString());
                                    AlertDialog.Builder builder = new AlertDialog.Builder(AlertPopUp.this);
                                    builder.setMessage(getResources().getString(R.string.bookinghasbeenaceepetanotherdriver))
                                            .setCancelable(false)
                                            .setNeutralButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    try {
                                                        MyService.running_serv = false;
                                                        finish();
                                                        // finish only schedules the close, so starting the
                                                        // service from this activity's context still works
                                                        // on the next line.
                                                        startService(new Intent(AlertPopUp.this, MyService.class));
                                                    } catch (Exception e) {
                                                        System.out.println("CHK ACCEPT ALERT Excep " + e.getMessage());
                                                    }
                                                }
                                            });
                                    AlertDialog alert = builder.create();
                                    alert.show();
                                } else if (Integer.parseInt(result) == 1) {
                                    System.out.println("SMS SUCCESS");
                                    // A missing product array or field throws JSONException, which
                                    // leads to the fallback below that still opens the pickup
                                    // screen.
                                    JSONArray product1 = sync.getJSONArray("product");
                                    for (int i = 0; i < product1.length(); i++) {

                                        JSONObject json = product1.getJSONObject(i);
                                        smscusname = json.getString("fname");
                                        System.out.println("SMS cusname=" + smscusname);
                                        smsphnum = json.getString("cusphone");
                                        System.out.println("SMS phnum=" + smsphnum);
                                        smsrefid = json.getString("referanceid");
                                        System.out.println("SMS refid=" + smsrefid);
                                        smsdrivname = json.getString("drivername");
                                        System.out.println("SMS driname=" + smsdrivname);
                                        smsmobnum = json.getString("driverphone");
                                        System.out.println("SMS mobnum=" + smsmobnum);
                                        smsplateno = json.getString("plateno");
                                        System.out.println("SMS plateno=" + smsplateno);
                                    }

                                    // Each path in this activity that opens the pickup screen sets
                                    // these same four values, including the static
                                    // MainActivity.locthdrun, so a change to one path has to be
                                    // made to all.
                                    cf.process = 1;
                                    cf.onoffbtnId = 3;
                                    cf.driver_status = 2;
                                    MainActivity.locthdrun = false;
                                    MyService.running_serv = false;
                                    stopService(new Intent(AlertPopUp.this, MyService.class));
                                    Intent startdrive = new Intent(AlertPopUp.this, arrived_picuplocation.class);
                                    // setFlags replaces the whole flag set, so after the next call
                                    // only FLAG_ACTIVITY_CLEAR_TOP is in effect; the fallback
                                    // paths below set only FLAG_ACTIVITY_NEW_TASK.
                                    startdrive.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startdrive.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(startdrive);
                                    // finish only schedules the close, so the SMS sending below
                                    // still runs with this activity's resources.
                                    finish();
                                    // Notify the customer and the driver by SMS
                                    try {
                                        // Joins string resources and the fields filled above with
                                        // single spaces: greeting, reference, begin text, driver
                                        // name, end text, driver phone, plate text and plate
                                        // number.
                                        String cus_msg = getResources().getString(R.string.tv_dearcustomerurbooking)
                                                + " " + smsrefid + " " + getResources().getString(R.string.tv_msgacceptbegincus) + " " + smsdrivname + " " + getResources().getString(R.string.tv_msgacceptendcus) + " " + smsmobnum
                                                + " " + getResources().getString(R.string.tv_msgacceptplateno) + " " + smsplateno;
                                        System.out.println("sms=======customer sms send");
                                        // The customer text goes to the customer phone from the
                                        // response; the driver text below goes to the driver
                                        // phone.
                                        sms.sendSms(cus_msg, smsphnum);
                                        System.out.println("sms==cus_msg & phn==" + cus_msg + "====" + smsmobnum);
                                        System.out.println("sms=======customer sms sent");
                                        // The begin and middle parts are joined with no separator,
                                        // while the end part starts with its own space; with
                                        // reference R, customer name N and phone P the text reads
                                        // begin, " R", middle, " N", " ", end, " P".
                                        String dri_msg_begin = getResources().getString(R.string.tv_msgacceptbegindri)
                                                + " " + smsrefid;
                                        String dri_msg_middle = getResources().getString(R.string.tv_msgacceptmiddledri)
                                                + " " + smscusname;
                                        String dri_msg_end = " " + getResources().getString(R.string.tv_msgacceptenddri)
                                                + " " + smsphnum;
                                        sms.sendSms(dri_msg_begin + dri_msg_middle + dri_msg_end, smsmobnum);
                                    } catch (Exception e) {
                                        // A failure in either send is only logged; by then the
                                        // pickup screen has already been started.
                                        System.out.println("SMS sms======= sms sent error" + e.getMessage());
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                System.out.println("SMS Excep " + e.getMessage());

                                // A malformed response still counts the acceptance as done: the
                                // same four values are set and the pickup screen opens, with
                                // FLAG_ACTIVITY_NEW_TASK only.
                                cf.process = 1;
                                cf.onoffbtnId = 3;
                                cf.driver_status = 2;
                                MainActivity.locthdrun = false;
                                Intent startdrive = new Intent(AlertPopUp.this, arrived_picuplocation.class);
                                startdrive.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(startdrive);
                                finish();
                            }
                        }
                    }, new Response.ErrorListener() {
                //Response error
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A lost connection leaves the popup open with the sound already stopped and
                    // any countdown cancelled; any other error opens the pickup screen as on
                    // success.
                    if (error instanceof NoConnectionError) {
                        Toast.makeText(AlertPopUp.this,
                                getResources().getString(R.string.pleaseenableinternetconnection),
                                Toast.LENGTH_SHORT).show();

                    } else {
                        cf.process = 1;
                        cf.onoffbtnId = 3;
                        cf.driver_status = 2;
                        MainActivity.locthdrun = false;
                        Intent startdrive = new Intent(AlertPopUp.this, arrived_picuplocation.class);
                        startdrive.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(startdrive);
                        finish();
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
            // Adding request to request queue
            MyApplication.getInstance().addToRequestQueue(volleyJR, "req_smsdata");

        }else
        {
            Toast.makeText(AlertPopUp.this, getResources().getString(R.string.pleaseenableinternetconnection),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shared between the thread-based requests and their handlers: 1 selects the success branch, 2
     * the failure toast, and 0 means nothing is pending; the worker sets it before sending an
     * empty message and the handler resets it.
     */
    int show_handler;

    /**
     * Asks the server by form POST for the booking's current status and, when it is still "0" and
     * the driver has pressed accept, goes on to postDriverData; it is the thread-based counterpart
     * of CHKACCPETUSINGVOLLEY.
     */
    protected void checkcurrentstatus(final AlertPopUp alertPopUp) {
        if (cf.isInternetOn()) {
            cf.showTProgress(AlertPopUp.this);
            new Thread() {
                public void run() {
                    Looper.prepare(); //For Preparing Message Pool for the child Thread
                    HttpClient client = new DefaultHttpClient();
                    JSONObject json;
                    try {
                        HttpPost post = new HttpPost(cf.api + cf.php_CHECK_NOTIFICATION_STATUS);
                        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                        nameValuePairs.add(new BasicNameValuePair("userid", uid_data));
                        System.out.println("acceptbk userid" + uid_data);
                        nameValuePairs.add(new BasicNameValuePair("referanceid", refid_data4));
                        System.out.println("acceptbk refie" + refid_data4);
                        post.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                        // Execute HTTP Post Request
                        String response1 = client.execute(post, new BasicResponseHandler());
                        System.out.println("response" + response1.toString());
                        Log.d("response", response1.toString());
                        json = new JSONObject(response1);
                        int updatedstatus = Integer.parseInt(json.getString("success"));

                        if (updatedstatus == 0) {
                            System.out.println("failure");
                            str_message = json.getString("message");
                            show_handler = 2;
                            handler.sendEmptyMessage(0);

                        } else {
                            JSONArray product = json.getJSONArray("product");
                            // One message is queued for each product entry; the handler reads the
                            // shared current_bstatus when it runs, so it sees whichever entry was
                            // written last by then.
                            for (int i = 0; i < product.length(); i++) {
                                JSONObject jobj = product.getJSONObject(i);
                                current_bstatus = jobj.getString("bstatus");
                                System.out.println("current_bstatus=" + current_bstatus);
                                show_handler = 1;
                                handler.sendEmptyMessage(0);
                            }
                        }

                    } catch (Exception e1) {
                    }

                }

                // Created while the thread object is constructed on the calling thread, so it runs
                // there and can show dialogs, with alertPopUp as the dialog context.
                private Handler handler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        if (show_handler == 1) {
                            // Any status other than "0" means the booking is already taken
                            if (!current_bstatus.equals("0")) {
                                // The dialog text and button label are fixed English strings,
                                // unlike the resource strings used by the Volley check.
                                AlertDialog.Builder builder = new AlertDialog.Builder(alertPopUp);
                                builder.setMessage("Booking has been accepted by another driver.")
                                        .setCancelable(false)
                                        .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                try {
                                                    cf.isAlertshown = true;
                                                    mediaPlayer.stop();
                                                    finish();
                                                } catch (Exception e) {

                                                }
                                            }
                                        });
                                AlertDialog alert = builder.create();
                                alert.show();
                            } else {
                                if (btn == 1) {
                                    postDriverData(alertPopUp);
                                }
                            }
                            // Resetting to 0 makes later queued messages do nothing unless the
                            // worker has set the flag again before they are handled.
                            show_handler = 0;
                        } else if (show_handler == 2) {
                            show_handler = 0;
                            Toast.makeText(AlertPopUp.this, str_message, Toast.LENGTH_SHORT).show();
                        }
                    }
                };
            }.start();
        } else {
            Toast.makeText(AlertPopUp.this, getResources().getString(R.string.pleaseenableinternetconnection),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Posts the acceptance by form POST with the same fields as ACCEPTDataUsingVolley except fid,
     * and on success runs the same closing steps and opens the pickup screen itself.
     */
    protected void postDriverData(final AlertPopUp alertPopUp) {

        if (cf.isInternetOn()) {
            cf.showTProgress(AlertPopUp.this);
            new Thread() {
                public void run() {
                    Looper.prepare(); //For Preparing Message Pool for the child Thread
                    // The device id is read on the worker thread; Settings.Secure needs only a
                    // content resolver, not the main thread.
                    String deviceId = Settings.Secure.getString(AlertPopUp.this.getContentResolver(), Settings.Secure.ANDROID_ID);
                    HttpClient client = new DefaultHttpClient();

                    JSONObject json;

                    try {
                        HttpPost post = new HttpPost(cf.api + cf.php_POST_DRIVER_DATA_IN_BOOKING);
                        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                        nameValuePairs.add(new BasicNameValuePair("driverdeviceid", deviceId));
                        nameValuePairs.add(new BasicNameValuePair("driverid", gdb.getdriverid()));
                        // The name is sent unescaped because UrlEncodedFormEntity encodes the form
                        // fields.
                        nameValuePairs.add(new BasicNameValuePair("drivername", gdb.getdrivername()));
                        System.out.println("DriverName==" + gdb.getdrivername());
                        nameValuePairs.add(new BasicNameValuePair("drivermn", gdb.getdriverphone()));
                        System.out.println("DriverMob==" + gdb.getdriverphone());
                        nameValuePairs.add(new BasicNameValuePair("drivervh", gdb.getvehicleno()));
                        System.out.println("DriverVehicle==" + gdb.getvehicleno());
                        nameValuePairs.add(new BasicNameValuePair("userid", uid_data));
                        System.out.println("userid id==" + uid_data);
                        nameValuePairs.add(new BasicNameValuePair("referanceid", refid_data4));
                        System.out.println("referense id==" + refid_data4);
                        nameValuePairs.add(new BasicNameValuePair("dist", String.valueOf(cf.dist)));
                        System.out.println("dri km" + cf.dist);
                        nameValuePairs.add(new BasicNameValuePair("bstatus", "1"));

                        post.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                        // Execute HTTP Post Request
                        String response1 = client.execute(post, new BasicResponseHandler());
                        System.out.println("responsesr=" + response1.toString());
                        json = new JSONObject(response1);
                        int updatedstatus = Integer.parseInt(json.getString("success"));
                        System.out.println("result=" + updatedstatus);
                        if (updatedstatus == 0) {
                            // The sound is stopped from the worker thread in both branches, before
                            // the handler runs.
                            mediaPlayer.stop();
                            System.out.println("failure");
                            str_message = json.getString("message");
                            show_handler = 2;
                            handler.sendEmptyMessage(0);
                            mediaPlayer.stop();
                        } else {
                            mediaPlayer.stop();
                            show_handler = 1;
                            handler.sendEmptyMessage(0);
                        }

                    } catch (Exception e1) {
                        // Network, status and parsing errors are only logged, and no message
                        // reaches the handler, so the popup stays as it was.
                        System.out.println("error=" + e1.getMessage());
                    }

                }

                private Handler handler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        // The success branch runs on the handler's thread: cancel the countdown,
                        // stop the sound, save the booking, start the SMS-detail fetch, stop the
                        // service, set the four values and open the pickup screen before closing.
                        if (show_handler == 1) {
                            show_handler = 0;
                            try {
                                if (timer != null)
                                    timer.cancel();
                                mediaPlayer.stop();
                                Toast.makeText(AlertPopUp.this, getResources().getString(R.string.bookinghasbeenaccepted), Toast.LENGTH_SHORT).show();
                                Sharedbooking();
                                // Started before finish; its worker thread keeps running after the
                                // popup closes, since threads are not tied to the activity.
                                gettingdetailstosms(alertPopUp);
                                MyService.running_serv = false;
                                stopService(new Intent(alertPopUp, MyService.class));
                                cf.process = 1;
                                cf.onoffbtnId = 3;
                                cf.driver_status = 2;
                                MainActivity.locthdrun = false;
                                Intent startdrive = new Intent(AlertPopUp.this, arrived_picuplocation.class);
                                startdrive.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(startdrive);
                                // Here the pickup screen opens right away, while the Volley path
                                // waits for the SMS-data response.
                                finish();

                            } catch (Exception e) {
                                cf.isAlertshown = true;
                                System.out.println("exc=" + e.getMessage());
                                mediaPlayer.stop();
                                finish();
                            }

                        } else if (show_handler == 2) {
                            // A failure marks the alert shown and keeps the popup open with the
                            // server's message.
                            cf.isAlertshown = true;
                            show_handler = 0;
                            Toast.makeText(AlertPopUp.this, str_message, Toast.LENGTH_SHORT).show();
                        }
                    }

                    // Form-POSTs the customer id, driver id and reference to
                    // php_GET_DETAILS_FOR_SMS, fills the sms fields from the product entries, and
                    // queues one message per entry.
                    private void gettingdetailstosms(final AlertPopUp alertPopUp) {
                        if (cf.isInternetOn()) {
                            cf.showTProgress(AlertPopUp.this);
                            new Thread() {
                                public void run() {
                                    Looper.prepare(); //For Preparing Message Pool for the child Thread
                                    HttpClient client = new DefaultHttpClient();
                                    JSONObject json;
                                    try {
                                        HttpPost post = new HttpPost(cf.api + cf.php_GET_DETAILS_FOR_SMS);
                                        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                                        nameValuePairs.add(new BasicNameValuePair("userid", uid_data));
                                        System.out.println("bookingsms=" + uid_data);
                                        nameValuePairs.add(new BasicNameValuePair("driverid", gdb.getdriverid()));
                                        System.out.println("bookingsms=" + gdb.getdriverid());
                                        nameValuePairs.add(new BasicNameValuePair("referanceid", refid_data4));
                                        System.out.println("bookingsms=" + refid_data4);
                                        post.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                                        // Execute HTTP Post Request
                                        String response1 = client.execute(post, new BasicResponseHandler());
                                        System.out.println("responsesms=" + response1.toString());
                                        json = new JSONObject(response1);
                                        int updatedstatus = Integer.parseInt(json.getString("success"));
                                        System.out.println("result=" + updatedstatus);
                                        if (updatedstatus == 0) {
                                            System.out.println("failure");
                                            str_message = json.getString("message");
                                            show_handler = 2;
                                            handler.sendEmptyMessage(0);

                                        } else {
                                            JSONArray product = json.getJSONArray("product");
                                            // Each entry overwrites the sms fields, so after the
                                            // loop they hold the values of the last entry.
                                            for (int i = 0; i < product.length(); i++) {
                                                JSONObject jobj = product.getJSONObject(i);
                                                smscusname = jobj.getString("fname");
                                                System.out.println("smscusname=" + smscusname);
                                                smsphnum = jobj.getString("cusphone");
                                                System.out.println("smsphnum=" + smsphnum);
                                                smsrefid = jobj.getString("referanceid");
                                                System.out.println("smsrefid=" + smsrefid);
                                                smsdrivname = jobj.getString("drivername");
                                                System.out.println("smsdriname=" + smsdrivname);
                                                smsmobnum = jobj.getString("driverphone");
                                                System.out.println("smsmobnum=" + smsmobnum);
                                                smsplateno = jobj.getString("plateno");
                                                System.out.println("smsplateno=" + smsplateno);
                                                show_handler = 1;
                                                handler.sendEmptyMessage(0);
                                            }
                                        }

                                    } catch (Exception e1) {
                                        System.out.println("error=" + e1.getMessage());
                                    }

                                }

                                // Built on the same thread as the enclosing handler, so its
                                // messages run there too; str_message and show_handler are the
                                // activity-wide fields shared with the other paths.
                                private Handler handler = new Handler() {
                                    @Override
                                    public void handleMessage(Message msg) {
                                        if (show_handler == 1) {
                                            show_handler = 0;
                                            try {
                                                // The texts are assembled from the sms fields in the
                                                // same order and with the same spacing as in the
                                                // Volley SMS path.
                                                String cus_msg = getResources().getString(R.string.tv_dearcustomerurbooking)
                                                        + " " + smsrefid + " " + getResources().getString(R.string.tv_msgacceptbegincus) + " " + smsdrivname + " " + getResources().getString(R.string.tv_msgacceptendcus) + " " + smsmobnum
                                                        + " " + getResources().getString(R.string.tv_msgacceptplateno) + " " + smsplateno;
                                                System.out.println("sms=======customer sms send");
                                                System.out.println("sms==cus_msg & phn==" + cus_msg + "====" + smsmobnum);
                                                System.out.println("sms=======customer sms sent");
                                                String dri_msg_begin = getResources().getString(R.string.tv_msgacceptbegindri)
                                                        + " " + smsrefid;
                                                String dri_msg_middle = getResources().getString(R.string.tv_msgacceptmiddledri)
                                                        + " " + smscusname;
                                                String dri_msg_end = " " + getResources().getString(R.string.tv_msgacceptenddri)
                                                        + " " + smsphnum;
                                            } catch (Exception e) {
                                                System.out.println("sms======= sms sent error" + e.getMessage());
                                                show_handler = 0;
                                            }

                                        } else if (show_handler == 2) {
                                            show_handler = 0;
                                            Toast.makeText(AlertPopUp.this, str_message, Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                };
                            }.start();
                        } else {
                            Toast.makeText(AlertPopUp.this, getResources().getString(R.string.pleaseenableinternetconnection),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                };
            }.start();
        } else {
            Toast.makeText(AlertPopUp.this, getResources().getString(R.string.pleaseenableinternetconnection),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reads the driver id from the local credentials table, comparing status with the text '0' and
     * using only the first matching row.
     */
    void getDb() {
        try {

            db = new DataBaseHelper(AlertPopUp.this);
            final Cursor cur = db.swayed_db.rawQuery("select * from " + db.Driver_Credentials + " where status =" + "'0'", null);
            // A new cursor sits before the first row, so moveToFirst is needed before reading; an
            // empty result leaves driver_id unchanged.
            if (cur.getCount() != 0) {
                cur.moveToFirst();
                driver_id = cur.getString(cur.getColumnIndex("driverid"));
            }
            cur.close();
        } catch (Exception e) {
        }
    }

    /**
     * Stores the customer id, booking reference and driver id in the "Driver Credentials"
     * preferences; commit writes synchronously, so the values are saved before the caller
     * continues.
     */
    public void Sharedbooking() {
        driver_pref = getSharedPreferences("Driver Credentials", MODE_PRIVATE);
        toedit = driver_pref.edit();
        toedit.putString("userid", uid_data);
        toedit.putString("bookingid", refid_data4);
        toedit.putString("driverid", gdb.getdriverid());
        toedit.commit();
    }

    /**
     * Not calling super keeps the default back action from finishing the popup; with outside
     * touches also disabled, the driver must answer, close a dialog or wait for the countdown.
     */
    @Override
    public void onBackPressed() {
        // Back is ignored while the booking alert is showing
    }

}
