/*
 * Shows an incoming booking offer and lets the driver accept it, decline it or close it. onCreate
 * reads the booking id, pickup location, time and distance from the launching intent, clears
 * driverstatustaskservice.running and stops that service, then wires the buttons. Accept posts to
 * the accept endpoint through the shared Volley queue. On errorCode 0 it restarts the service,
 * copies the trip from the JSON "results" object into fields of cf and opens
 * arrived_picuplocation. A successful decline, the close button, and errorCode 2 from either
 * request (after its dialog) all mark the driver online again and return to MainActivity.
 */
package com.ralrafen.swayed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralrafen.swayed.Activity.MainActivity;
import com.ralrafen.swayed.Activity.arrived_picuplocation;
import com.ralrafen.swayed.Services.driverstatustaskservice;
import com.ralrafen.swayed.Support.CommonFunction;
import com.ralrafen.swayed.Support.VolleySingleton;
import com.ralrafen.swayed.Support.getDb;
import com.ralrafen.swayed.Task.CurrentTrip_Response;
import com.onesignal.OneSignal;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Another extends Activity
{
    /**
     * Accept and Decline start the POST requests, and btn_close leaves the offer without
     * contacting the server.
     */
    Button Accept, Decline,btn_close;
    /**
     * bookid, pickup, tx_time and distance are filled once in onCreate from the intent extras.
     */
    TextView bookid, pickup, dropup,distance,tx_time;
    /**
     * bookingid and dist come from the intent and are sent with every request. JSON_URL_ACCEPT and
     * JSON_URL_DECLINE are only assigned inside acceptaction and declineaction, just before each
     * GET request is built.
     */
    String pickuploc, droploc, dist, bookingid, JSON_URL_ACCEPT, JSON_URL_DECLINE,time;
    /**
     * Created in onCreate with this activity. The request methods read BASEURL and the endpoint
     * names from it, and the accept paths write the accepted trip into its fields.
     */
    CommonFunction cf;
    /**
     * Assigned in onCreate to a callback that only prints the response it is given.
     */
    CurrentTrip_Response cr;
    String TAG = "Another";
    /**
     * Supplies the driver id, which is read again each time request parameters or URLs are built,
     * and the fid sent by acceptaction.
     */
    getDb gdb;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            //only apply for Android versions lower than 8.0 Oreo
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // requestWindowFeature has to run before setContentView; once content is set, the
        // framework rejects window feature requests.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_another);



        // Touches outside the window do not close the activity. Because onBackPressed is also
        // empty, the driver can only leave through the three buttons.
        setFinishOnTouchOutside(false);
        cr = new CurrentTrip_Response() {
            @Override
            public void processFinish(String response) {
                System.out.println("Another processfinish "+response);

            }
        };

        // cf and gdb must exist before any button can be pressed, since every click handler and
        // request method dereferences them.
        cf = new CommonFunction(this);
        gdb=new getDb(this);

        // Any extra missing from the intent comes back as null and is concatenated as the text
        // "null", so the title would read "Booking ID - null".
        bookingid = getIntent().getStringExtra("id");
        pickuploc = getIntent().getStringExtra("pickloc");
        time = getIntent().getStringExtra("time");
        dist = getIntent().getStringExtra("dist");
        System.out.println("anotherbookid- " + bookingid);

        Accept = (Button) findViewById(R.id.accept);
        Decline = (Button) findViewById(R.id.decline);
        bookid = (TextView) findViewById(R.id.booktitle);
        pickup = (TextView) findViewById(R.id.TextView01);
        dropup = (TextView) findViewById(R.id.TextView02);
        tx_time = (TextView) findViewById(R.id.TextView03);
        distance = (TextView) findViewById(R.id.TextViewDIST);
        btn_close = (Button) findViewById(R.id.btn_close);

        bookid.setText("Booking ID - " + bookingid);
        pickup.setText("Pickup Location \n" + pickuploc);
        tx_time.setText("Date & Time "+time);
        // With dist "3.5" the label reads "Pickup Distance 3.5 KM"; dist is shown exactly as
        // received, with no rounding or unit conversion.
        distance.setText("Pickup Distance "+dist+" KM");


        // Closing applies the same two status calls as a successful decline, but sends nothing to
        // the server, so the booking is neither accepted nor declined remotely.
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                cf.saveDriverStatus("online", "1");
                cf.saveLocationStatus("0");

                Intent i_main = new Intent(Another.this, MainActivity.class);
                // NEW_TASK with REORDER_TO_FRONT brings an existing MainActivity forward instead
                // of creating a second one.
                i_main.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(i_main);
            }
        });
        // The static flag is cleared before stopService. Only the accept success paths set it back
        // to true, and they do so just before starting the service again.
        driverstatustaskservice.running = false;
        Intent driverstatusintent = new Intent(Another.this, driverstatustaskservice.class);
        stopService(driverstatusintent);

        System.out.println("Another working");
        // These cf fields and the static MainActivity.locthdrun are set as soon as the offer is
        // shown, and the Accept handler sets them again before posting.
        cf.process=1;
        cf.driver_status = 2;
        MainActivity.locthdrun=false;

        cf.anothersound = 0;

        Accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // cf.onoffbtnId is set to 3 only on this path, before the request is sent, so it
                // keeps that value even if the accept fails.
                cf.process=1;
                cf.onoffbtnId = 3;
                cf.driver_status = 2;
                MainActivity.locthdrun=false;

                // Clears the OneSignal notifications in the tray before the accept request goes
                // out. Decline clears them the same way.
                OneSignal.clearOneSignalNotifications();

               acceptrideMethod();

            }
        });

        Decline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                System.out.println("DECLINE pressed");
                OneSignal.clearOneSignalNotifications();
                declinerideMethod();
            }
        });


    }

    @Override
    public void onBackPressed() {
        // Back navigation is disabled on this screen
    }

    /**
     * Posts the decline for this booking and reacts to errorCode: 0 returns to MainActivity, 2
     * shows the already-taken dialog, and 1 leaves the offer on screen. showTProgress runs before
     * the request is queued, and every response, parse failure and network error path calls
     * dismissTProgress.
     */
    private void declinerideMethod()
    {
        // When cf.isInternetOn() is false, no progress is shown and nothing is queued; only the
        // toast in the else branch appears.
        if (cf.isInternetOn())
        {

            cf.showTProgress(Another.this);
            // The endpoint is appended directly to BASEURL, and the parameters travel in the POST
            // body built by getParams below.
            String JSON_URL_DECLINERIDE = cf.BASEURL + cf.php_driverdecline;
            StringRequest stringRequest = new StringRequest(Request.Method.POST, JSON_URL_DECLINERIDE,
                    new Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {

                            JSONObject j = null;
                            try
                            {
                                j = new JSONObject(response);
                                System.out.println(TAG + " declinerideMethod response - " + response);
                                // The progress indicator is dismissed only after the JSON parses.
                                // If parsing throws, the catch block dismisses it instead.
                                cf.dismissTProgress();

                                // errorCode is read as a string and converted with parseInt, so a
                                // body such as {"errorCode":"2",...} selects the already-taken
                                // branch.
                                String result = j.getString("errorCode");
                                System.out.print(TAG + " declinerideMethod result" + result);


                                if (Integer.parseInt(result) == 0)
                                {
                                    System.out.println("declinerideMethod DECLINE SUCCESS "+j.getString("Message").toString());

                                    Toast toast = Toast.makeText(Another.this, j.getString("Message").toString(), Toast.LENGTH_SHORT);
                                    toast.show();

                                    // Puts back the same "online"/"1" and "0" status values used
                                    // by the close button, reversing the "busy"/"2" and "3"
                                    // written on accept.
                                    cf.saveDriverStatus("online", "1");
                                    cf.saveLocationStatus("0");

                                    Intent i_main = new Intent(Another.this, MainActivity.class);
                                    // CLEAR_TOP closes any activities above an existing
                                    // MainActivity in its task, so this offer screen does not stay
                                    // on the back stack above it.
                                    i_main.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                                            | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(i_main);
                                }
                                else
                                {
                                    // For errorCode 1, and for any code other than 0 and 2,
                                    // nothing happens: the progress is already dismissed and the
                                    // offer stays on screen.
                                    if (Integer.parseInt(result) == 1)
                                    {
                                    }
                                    else if (Integer.parseInt(result) == 2)
                                    {
                                        // The dialog cannot be cancelled, so OK is the only way
                                        // out. It resets the driver status and returns to
                                        // MainActivity exactly like a successful decline.
                                        AlertDialog.Builder builder = new AlertDialog.Builder(Another.this);
                                        builder.setMessage(getResources().getString(R.string.bookinghasbeenaceepetanotherdriver))
                                                .setCancelable(false)
                                                .setNeutralButton(getResources().getString(R.string.ok),
                                                        new DialogInterface.OnClickListener() {
                                                            public void onClick(
                                                                    final DialogInterface dialog,
                                                                    final int id) {
                                                                try {
                                                                    dialog.dismiss();
                                                                    cf.saveDriverStatus("online", "1");
                                                                    cf.saveLocationStatus("0");


                                                                    Intent i_main = new Intent(Another.this,
                                                                            MainActivity.class);
                                                                    i_main.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                                                                            | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                                                    startActivity(i_main);

                                                                } catch (Exception e) {
                                                                    System.out
                                                                            .println("declinerideMethod CHK ACCEPT ALERT Excep "
                                                                                    + e.getMessage());

                                                                }
                                                            }
                                                        });
                                        AlertDialog alert = builder.create();
                                        alert.show();
                                    }


                                }

                            } catch (JSONException e) {
                                // A body that is not JSON, or that lacks errorCode or Message,
                                // ends here and shows the same no-internet toast as a network
                                // failure.
                                e.printStackTrace();
                                cf.dismissTProgress();
                                Toast toast = Toast.makeText(Another.this, getResources().getString(R.string.pleaseenableinternetconnection), Toast.LENGTH_SHORT);
                                toast.show();
                            }

                        }
                    }, new Response.ErrorListener() {


                @Override
                public void onErrorResponse(VolleyError error)
                {
                    // Every Volley error dismisses the progress and shows the same toast. The
                    // instanceof chain below only chooses what gets printed.
                    cf.dismissTProgress();
                    Toast toast = Toast.makeText(Another.this, getResources().getString(R.string.pleaseenableinternetconnection), Toast.LENGTH_SHORT);
                    toast.show();

                    // NoConnectionError is a subclass of NetworkError in Volley, so it must be
                    // tested first; placed lower, it would be logged as NetworkError.
                    if (error instanceof NoConnectionError)
                    {
                        // connection errors are not logged
                    } else if (error instanceof TimeoutError) {
                        System.out.println("TimeoutError");
                    } else if (error instanceof ServerError) {
                        System.out.println("ServerError");
                    } else if (error instanceof AuthFailureError) {
                        System.out.println("AuthFailureError");
                    } else if (error instanceof NetworkError) {
                        System.out.println("NetworkError");
                    }
                }
            })

            {
                // Volley calls getParams when it builds the POST body and form-encodes the map.
                // The driver id is therefore read from gdb at send time, not at click time.
                @Override
                protected Map<String, String> getParams() throws AuthFailureError
                {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("bookingId", bookingid);
                    params.put("driverId", gdb.getdriverid());
                    params.put("dist", dist);
                    System.out.println(TAG + " declinerideMethod input " + params);
                    return params;
                }
            };

            // Timeout 5000 ms, one retry, backoff multiplier 1: the retry waits 5000 + 5000 × 1 =
            // 10000 ms. With one retry, a failed attempt causes the POST to be sent a second time.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                    5000,
                    1,
                    1
            ));
            // The shared queue runs the request off the main thread and delivers both listeners
            // back on the main thread, which is why they can touch views and start activities.
            VolleySingleton.getInstance(Another.this).addToRequestQueue(stringRequest);
        } else {
            Toast toast = Toast.makeText(Another.this, getResources().getString(R.string.pleaseenableinternetconnection), Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    /**
     * Posts the accept for this booking with the same parameters and errorCode handling as
     * declinerideMethod. On errorCode 0 it starts driverstatustaskservice, stores the trip from
     * "results" in cf, and opens arrived_picuplocation.
     */
    private void acceptrideMethod()
    {
        if (cf.isInternetOn())
        {

            cf.showTProgress(Another.this);

            String JSON_URL_ACCEPTRIDE = cf.BASEURL + cf.php_bookingaccept;
            StringRequest stringRequest = new StringRequest(Request.Method.POST, JSON_URL_ACCEPTRIDE,
                    new Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {

                            JSONObject j = null;
                            try
                            {
                                j = new JSONObject(response);
                                System.out.println(TAG + " acceptrideMethod response - " + response);
                                cf.dismissTProgress();

                                String result = j.getString("errorCode");
                                System.out.print(TAG + " acceptrideMethod result" + result);


                                // Order matters here: the service starts and cf fields are filled
                                // before the next screen opens, so arrived_picuplocation finds
                                // them already set.
                                if (Integer.parseInt(result) == 0)
                                {
                                    Toast toast = Toast.makeText(Another.this, j.getString("Message").toString(), Toast.LENGTH_SHORT);
                                    toast.show();


                                    // running is set to true before startService, undoing the
                                    // false written in onCreate.
                                    driverstatustaskservice.running = true;
                                    Intent driverstatusintent = new Intent(Another.this, driverstatustaskservice.class);
                                    startService(driverstatusintent);

                                    // Each key is read with getString, so a missing key throws
                                    // JSONException into the catch below. By then the service has
                                    // already been started and any earlier cf fields written, and
                                    // no screen change happens.
                                    JSONObject jobj = j.getJSONObject("results");
                                    // Pickup coordinates arrive as strings inside "results" and
                                    // are converted to doubles, for example "12.97" becomes 12.97.
                                    cf.cuslat = Double.parseDouble(jobj.getString("pickuplat"));
                                    cf.cuslng = Double.parseDouble(jobj.getString("pickuplong"));
                                    cf.picloc = jobj.getString("pickloc");
                                    cf.picdate = jobj.getString("pickdate");
                                    cf.pictime = jobj.getString("picktime");

                                    cf.bookingRef = jobj.getString("bookingid");

                                    cf.cusfname = jobj.getString("cusname");
                                    cf.cusphn = jobj.getString("cusmob");
                                    cf.payType = jobj.getString("paytype");

                                    // notes is stored only by this POST path; acceptaction does
                                    // not read it.
                                    cf.notes = jobj.getString("notes");

                                    // "busy"/"2" and "3" mark the driver as on a trip, in contrast
                                    // to the "online"/"1" and "0" used when returning to
                                    // MainActivity.
                                    cf.saveDriverStatus("busy", "2");
                                    cf.saveLocationStatus("3");


                                    // CLEAR_TOP removes any activities above an existing
                                    // arrived_picuplocation, and NEW_TASK lets the launch work the
                                    // same way from any task state.
                                    Intent i_arrived = new Intent(Another.this, arrived_picuplocation.class);
                                    i_arrived.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                                            | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(i_arrived);
                                }
                                else
                                {
                                    // errorCode 1 and any unlisted code leave the offer screen
                                    // open with the progress already dismissed.
                                    if (Integer.parseInt(result) == 1)
                                    {
                                    }
                                    else if (Integer.parseInt(result) == 2)
                                    {
                                        // Same non-cancellable already-taken dialog as decline. OK
                                        // marks the driver online and returns to MainActivity, and
                                        // the trip is not stored.
                                        AlertDialog.Builder builder = new AlertDialog.Builder(Another.this);
                                        builder.setMessage(getResources().getString(R.string.bookinghasbeenaceepetanotherdriver))
                                                .setCancelable(false)
                                                .setNeutralButton(getResources().getString(R.string.ok),
                                                        new DialogInterface.OnClickListener() {
                                                            public void onClick(
                                                                    final DialogInterface dialog,
                                                                    final int id) {
                                                                try {


                                                                    dialog.dismiss();
                                                                    cf.saveDriverStatus("online", "1");
                                                                    cf.saveLocationStatus("0");


                                                                    Intent i_main = new Intent(Another.this,
                                                                            MainActivity.class);
                                                                    i_main.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                                                                            | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                                                    startActivity(i_main);

                                                                } catch (Exception e) {
                                                                    System.out
                                                                            .println("CHK ACCEPT ALERT Excep "
                                                                                    + e.getMessage());

                                                                }
                                                            }
                                                        });
                                        AlertDialog alert = builder.create();
                                        alert.show();
                                    }


                                }

                            } catch (JSONException e) {
                                // Parse failures show the no-internet toast. Any service start or
                                // cf writes made before the failure stay in place.
                                e.printStackTrace();
                                cf.dismissTProgress();
                                Toast toast = Toast.makeText(Another.this, getResources().getString(R.string.pleaseenableinternetconnection), Toast.LENGTH_SHORT);
                                toast.show();
                            }

                        }
                    }, new Response.ErrorListener() {


                @Override
                public void onErrorResponse(VolleyError error)
                {
                    // Same handling as the decline error listener: dismiss, toast, then print the
                    // error type, with NoConnectionError checked before NetworkError.
                    cf.dismissTProgress();
                    Toast toast = Toast.makeText(Another.this, getResources().getString(R.string.pleaseenableinternetconnection), Toast.LENGTH_SHORT);
                    toast.show();

                    if (error instanceof NoConnectionError)
                    {
                        // connection errors are not logged
                    } else if (error instanceof TimeoutError) {
                        System.out.println("TimeoutError");
                    } else if (error instanceof ServerError) {
                        System.out.println("ServerError");
                    } else if (error instanceof AuthFailureError) {
                        System.out.println("AuthFailureError");
                    } else if (error instanceof NetworkError) {
                        System.out.println("NetworkError");
                    }
                }
            })

            {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError
                {
                    // Same three body parameters as the decline request. The server tells the two
                    // apart only by the endpoint they are posted to.
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("bookingId", bookingid);
                    params.put("driverId", gdb.getdriverid());
                    params.put("dist", dist);
                    System.out.println(TAG + " acceptrideMethod input " + params);
                    return params;
                }
            };

            // Same policy as decline: timeout 5000 ms, then 10000 ms on the single retry, so a
            // failed accept can be sent twice.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                    5000,
                    1,
                    1
            ));
            // Both this request and the decline request go through the same singleton queue, so
            // pressing Accept and then Decline can leave two requests in flight at once.
            VolleySingleton.getInstance(Another.this).addToRequestQueue(stringRequest);
        } else {
            Toast toast = Toast.makeText(Another.this, getResources().getString(R.string.pleaseenableinternetconnection), Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    /**
     * GET variant of the accept request, with every parameter in the URL, including the fid from
     * gdb. It shows no progress indicator, but its error listener calls dismissTProgress. On
     * success it also stores drop coordinates and launches without CLEAR_TOP.
     */
    public void acceptaction() {


        if (cf.isInternetOn()) {

            // Parameters are joined onto the endpoint as plain text, so cf.php_bookingaccept must
            // already end in the query separator. With bookingId 12, driver 7 and dist 3.5, the
            // tail reads "bookingId=12&driverId=7&dist=3.5&fid=" followed by the fid.
            JSON_URL_ACCEPT = cf.BASEURL + cf.php_bookingaccept + "bookingId=" + bookingid + "&driverId=" + gdb.getdriverid() + "&dist=" + dist+"&fid="+gdb.getFid();
            System.out.println("ACCEPT URL " + JSON_URL_ACCEPT);

            StringRequest stringRequest = new StringRequest(Request.Method.GET, JSON_URL_ACCEPT,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String s) {

                            System.out.println("ACCEPT resp" + s.toString());
                            try {
                                JSONObject j = new JSONObject(s);

                                String result = j.getString("errorCode");
                                // errorCode 0 leads to the same service start, cf fill and status
                                // change as the POST success path.
                                if (Integer.parseInt(result) == 0) {
                                    System.out.println("ACCEPT SUCCESS");
                                    System.out.println("ACCEPT SUCCESS "+j.getString("Message").toString());
                                    Toast toast = Toast.makeText(Another.this, j.getString("Message").toString(), Toast.LENGTH_SHORT);
                                    toast.show();

                                    driverstatustaskservice.running = true;
                                    Intent driverstatusintent = new Intent(Another.this, driverstatustaskservice.class);
                                    startService(driverstatusintent);


                                    // Besides the pickup fields, this path also requires "droplat"
                                    // and "droplng"; if either is missing, the catch below logs
                                    // the JSONException and nothing else happens.
                                    JSONObject jobj = j.getJSONObject("results");
                                    cf.cuslat = Double.parseDouble(jobj.getString("pickuplat"));
                                    cf.cuslng = Double.parseDouble(jobj.getString("pickuplong"));
                                    cf.droplat = Double.parseDouble(jobj.getString("droplat"));
                                    cf.droplng = Double.parseDouble(jobj.getString("droplng"));
                                    cf.picloc = jobj.getString("pickloc");
                                    cf.picdate = jobj.getString("pickdate");
                                    cf.pictime = jobj.getString("picktime");

                                    cf.bookingRef = jobj.getString("bookingid");

                                    cf.cusfname = jobj.getString("cusname");
                                    cf.cusphn = jobj.getString("cusmob");
                                    cf.payType = jobj.getString("paytype");

                                    cf.saveDriverStatus("busy", "2");
                                    cf.saveLocationStatus("3");


                                    Intent i_arrived = new Intent(Another.this, arrived_picuplocation.class);
                                    // Without CLEAR_TOP, any activities above an existing
                                    // arrived_picuplocation stay in place; REORDER_TO_FRONT only
                                    // moves that instance forward.
                                    i_arrived.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                            | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                    startActivity(i_arrived);

                                }
                                else {
                                    // errorCode 1 and any other non-zero code except 2 are ignored
                                    // here.
                                    if (Integer.parseInt(result) == 1) {
                                    } else if (Integer.parseInt(result) == 2) {
                                        AlertDialog.Builder builder = new AlertDialog.Builder(Another.this);
                                        builder.setMessage(getResources().getString(R.string.bookinghasbeenaceepetanotherdriver))
                                                .setCancelable(false)
                                                .setNeutralButton(getResources().getString(R.string.ok),
                                                        new DialogInterface.OnClickListener() {
                                                            public void onClick(
                                                                    final DialogInterface dialog,
                                                                    final int id) {
                                                                try {


                                                                    dialog.dismiss();
                                                                    cf.saveDriverStatus("online", "1");
                                                                    cf.saveLocationStatus("0");


                                                                    Intent i_main = new Intent(Another.this,
                                                                            MainActivity.class);
                                                                    i_main.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                                                            | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                                                    startActivity(i_main);

                                                                } catch (Exception e) {
                                                                    System.out
                                                                            .println("CHK ACCEPT ALERT Excep "
                                                                                    + e.getMessage());

                                                                }
                                                            }
                                                        });
                                        AlertDialog alert = builder.create();
                                        alert.show();
                                    }

                                }

                            } catch (JSONException e) {
                                // This catch only logs. Unlike the POST methods, the driver sees
                                // no toast when the body cannot be parsed.
                                e.printStackTrace();
                                System.out.println("ACCEPT Excep " + e.getMessage());

                            }

                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {

                            // Only NoConnectionError produces a toast; timeouts, server errors and
                            // other failures end silently after the dismiss call.
                            cf.dismissTProgress();


                            if (volleyError instanceof NoConnectionError) {
                                Toast toast = Toast.makeText(Another.this, getResources().getString(R.string.pleaseenableinternetconnection), Toast.LENGTH_SHORT);
                                toast.show();
                            }

                        }
                    }
            ) {
                // Sets a JSON Content-Type header on the GET, replacing the request's default
                // headers with this single entry.
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("Content-Type", "application/json");
                    return headers;
                }
            };

            // Same 5000 ms timeout and single retry as the POST requests, so a failed attempt
            // repeats the identical URL once.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                    5000,
                    1,
                    1
            ));
            VolleySingleton.getInstance(Another.this).addToRequestQueue(stringRequest);

        } else {
            Toast toast = Toast.makeText(this, getResources().getString(R.string.pleaseenableinternetconnection), Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    /**
     * GET variant of the decline request, with bookingId, driverId and dist in the URL and no fid.
     * Unlike declinerideMethod, it logs codes other than 0 and 2 as a failure and shows no toast
     * when parsing fails.
     */
    public void declineaction() {

        if (cf.isInternetOn()) {

            // As in acceptaction, the query separator must already be part of
            // cf.php_driverdecline, because the code appends "bookingId=" directly to it.
            JSON_URL_DECLINE = cf.BASEURL + cf.php_driverdecline + "bookingId=" + bookingid + "&driverId=" + gdb.getdriverid() + "&dist=" + dist;
            System.out.println("DECLINE URL " + JSON_URL_DECLINE);

            StringRequest stringRequest = new StringRequest(Request.Method.GET, JSON_URL_DECLINE,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String s) {
                            // Dismissal happens before parsing here, so it runs even when the body
                            // turns out not to be JSON.
                            cf.dismissTProgress();

                            System.out.println("DECLINE resp" + s.toString());

                            try {
                                JSONObject j = new JSONObject(s);

                                String result = j.getString("errorCode");
                                // The three-way branch: 0 returns to MainActivity, 2 shows the
                                // already-taken dialog, and anything else only prints "DECLINE
                                // FAILURE".
                                if (Integer.parseInt(result) == 0) {
                                    System.out.println("DECLINE SUCCESS " + j.getString("Message").toString());
                                    Toast toast = Toast.makeText(Another.this, j.getString("Message").toString(), Toast.LENGTH_SHORT);
                                    toast.show();

                                    cf.saveDriverStatus("online", "1");
                                    cf.saveLocationStatus("0");

                                    Intent i_main = new Intent(Another.this, MainActivity.class);
                                    i_main.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                            | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                    startActivity(i_main);
                                } else if (Integer.parseInt(result) == 2) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(Another.this);
                                    builder.setMessage(getResources().getString(R.string.bookinghasbeenaceepetanotherdriver))
                                            .setCancelable(false)
                                            .setNeutralButton(getResources().getString(R.string.ok),
                                                    new DialogInterface.OnClickListener() {
                                                        // OK on the already-taken dialog does exactly what a
                                                        // successful decline does: it marks the driver
                                                        // online and brings MainActivity forward.
                                                        public void onClick(
                                                                final DialogInterface dialog,
                                                                final int id) {
                                                            try {


                                                                dialog.dismiss();
                                                                cf.saveDriverStatus("online", "1");
                                                                cf.saveLocationStatus("0");


                                                                Intent i_main = new Intent(Another.this,
                                                                        MainActivity.class);
                                                                i_main.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                                                        | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                                                startActivity(i_main);

                                                            } catch (Exception e) {
                                                                System.out
                                                                        .println("CHK ACCEPT ALERT Excep "
                                                                                + e.getMessage());

                                                            }
                                                        }
                                                    });
                                    AlertDialog alert = builder.create();
                                    alert.show();
                                } else {
                                    System.out.println("DECLINE FAILURE");
                                }

                            } catch (JSONException e) {
                                // A parse failure only logs the exception message; the offer stays
                                // on screen without feedback.
                                e.printStackTrace();
                                System.out.println("DECLINE Excep " + e.getMessage());

                            }

                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {

                            // As in acceptaction, only a missing connection is reported to the
                            // driver; every other Volley error is dropped after the dismiss.
                            cf.dismissTProgress();


                            if (volleyError instanceof NoConnectionError) {
                                Toast toast = Toast.makeText(Another.this, getResources().getString(R.string.pleaseenableinternetconnection), Toast.LENGTH_SHORT);
                                toast.show();
                            }

                        }
                    }
            ) {
                // The same single JSON Content-Type header as the accept GET.
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("Content-Type", "application/json");
                    return headers;
                }
            };

            // One retry after a 5000 ms timeout, repeating the same GET URL.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                    5000,
                    1,
                    1
            ));
            // Queued on the same singleton as every other request in this activity; the callbacks
            // run on the main thread.
            VolleySingleton.getInstance(Another.this).addToRequestQueue(stringRequest);

        } else {
            Toast toast = Toast.makeText(this, getResources().getString(R.string.pleaseenableinternetconnection), Toast.LENGTH_SHORT);
            toast.show();
        }
    }


}
