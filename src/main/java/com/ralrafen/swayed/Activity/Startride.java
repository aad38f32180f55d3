/*
 * Runs the driver's screen for one booking, from before the ride starts until it ends, and shows
 * the pickup, drop-off, customer and notes over a map. onCreate reads the "result" extra: "4"
 * leaves the start button showing, while any other value treats the ride as under way, fetches
 * earlier totals from the server and at once restarts the clock, GPS distance tracking and the
 * status loop. The start and end buttons each pass through a location-settings check and a confirm
 * dialog before a POST to the server. A started ride runs updateTimerThread on customHandler for
 * the duration text, a GPS listener that adds metres into disTV, and a BackgroudMethod thread that
 * posts the shown duration and distance every 30 seconds. Ending reads those same texts, posts
 * them, keeps the server's fare in commonFunction and a "Trip Report" preference file, then opens
 * TripReport and finishes; much of the ride state sits in public static fields that outlive the
 * instance.
 */
package com.ralrafen.swayed.Activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.os.SystemClock;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ahmadrosid.lib.drawroutemap.DrawMarker;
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
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.ralrafen.swayed.R;
import com.ralrafen.swayed.Services.MyService;
import com.ralrafen.swayed.Support.CommonFunction;
import com.ralrafen.swayed.Support.ENDLATLNG;
import com.ralrafen.swayed.Support.MyApplication;
import com.ralrafen.swayed.Support.Sms_Global_Mobily;
import com.ralrafen.swayed.Support.VolleySingleton;
import com.ralrafen.swayed.Support.getDb;
import com.ralrafen.swayed.Task.CurrentTrip_Response;
import com.ralrafen.swayed.Task.DetailsTripELMVolley;
import com.ralrafen.swayed.Task.DriverStatusTaskVolley;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;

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

/**
 * Serves as its own map-ready callback and as the CurrentTrip_Response that driverStatusTask calls
 * back through processFinish after onDestroy reports the driver status.
 */
public class Startride extends AppCompatActivity implements OnMapReadyCallback, CurrentTrip_Response {

    /**
     * Static view references point at the widgets of the most recently created instance; onCreate
     * reassigns each of them, and the timer runnable and the network callbacks write through them.
     */
    public static Button navigation, starrtride, endride;
    public static TextView Duration, waitng;
    public static TextView disTV, speedTV;
    public static TextView lduration, plus, lwait, plus1, bookingId;
    /**
     * status_result holds the "result" extra, and "4" is the only value that shows the start
     * button. str_result is shared by several request handlers below, so the last reply to arrive
     * overwrites it.
     */
    public static String status_result = "", emer_satus = "", result = "", str_message = "", str = "";
    static String setaddress = "", result1 = "", message = "", str_result = "", response = "",
            CityName = "", CountryName = "", sublocality = "";
    static String end_lati = "", end_longi = "";
    public static GoogleMap map;
    /**
     * customHandler runs updateTimerThread; EndRide removes the runnable from it and swaps in a
     * new Handler, so the next ride starts on an empty queue.
     */
    public static Handler customHandler = new Handler();
    public static Handler waiting_customHandler = new Handler();
    public static Handler handler = new Handler();
    public static Handler h2;
    public static Handler hl;
    /**
     * st and trkRd become true when a ride starts or resumes; trkRd goes false again in the end
     * dialog right after GPS updates are removed.
     */
    public static boolean st, trkRd, onway, sep;
    public static int i, show_hl;
    public static String lati = "", longi = "";
    /**
     * MyLat and MyLong are copied from commonFunction once in onCreate and are the coordinates
     * that onDestroy reports with the driver status.
     */
    public static Double MyLat, MyLong;
    public static TextView counttime;
    /**
     * startTime is the elapsedRealtime reading taken each time a ride starts or resumes;
     * updateTimerThread measures the shown duration from it.
     */
    private static long startTime;
    static long updatedTime;
    public static boolean isRideStarted;
    public static Double speed;
    public static float speedMeter = 0.0f;
    /**
     * timeInMilliseconds is the time since startTime; timeSwapBuff is added to it for the shown
     * duration and absorbs timeInMilliseconds when EndRide succeeds.
     */
    public static long timeInMilliseconds, timeSwapBuff;
    public static int secs, mins, hr, w_m, w_h;
    public static LocationManager gpsLocationManager;
    public static LocationManager networkLocationManager;
    /**
     * dis1 is the kilometre value written into disTV, which the end dialog and the status loop
     * read back as text.
     */
    public static double dis1 = 0.0;
    public static String start_lati = "", start_longi = "";
    public static long wait_timeInMilliseconds, wait_timeSwapBuff;
    /**
     * The c_ fields are text snapshots of the on-screen counters that the start request and the
     * 30-second status loop send; the loop clears waiting and speed to empty before each send.
     */
    public static String c_waitng = "", c_speed = "", c_Distance = "", c_Duration = "";
    public static String TripTotalDistance="";
    public static String keyidstart = "1";

    String JSON_URL_START = "", JSON_URL_RIDEUPDATE = "", JSON_URL_EMERGENCYSTART="";
    AlertDialog.Builder alertDialogBuilder;
    /**
     * disMeter sums metres between consecutive GPS readings for this instance only; a recreated
     * screen starts it again at zero.
     */
    Double disMeter = 0.0;
    /**
     * The elm_ fields receive the end values converted to whole metres and seconds in the end
     * dialog.
     */
    String elm_strdis = "", elm_strdur = "", elm_strwaiting = "", emer_dist = "", emer_speed = "", emer_fare = "", emer_duration = "", emer_waiting = "", drv_picadd = "";

    public static String TAG = "Startride";
    String furl;
    /**
     * furl is set from murl when a ride starts or resumes, and the GPS listener appends "|lat,lng"
     * points to it.
     */
    String murl = "http://maps.google.com/staticmap?path=rgba%3A0xff000099%2Cweight%3A6", murl2 = "&zoom=16&size=300x300&key=YOUR_API_KEY";
    TextView pickuplocation, droplocation, customername, customermobily;
    RelativeLayout relaystart;
    /**
     * These hold the colon-separated parts of the duration and waiting texts while the end dialog
     * converts them to seconds.
     */
    String dur_tim_hr1 = "", dur_tim_min1 = "", dur_tim_sec1 = "", wa_tim_min1 = "", wa_tim_sec1 = "", dur_tim_hr2 = "", dur_tim_min2 = "", dur_tim_sec2 = "", wa_tim_min2 = "", wa_tim_sec2 = "", tp_dur1 = "", tp_dur2 = "", tp_wat1 = "", tp_wat2 = "";
    /**
     * pick_ts and drop_ts are local-time stamps in the form yyyy-MM-dd'T'HH:mm:ss.SSS, taken when
     * the start and end dialogs are confirmed.
     */
    String pick_ts = "", drop_ts = "";

    String TripDuration = "",FinalFare = "",TripWaiting = "",Cmpnyfare = "",drivercmsn = "";
    CurrentTrip_Response currentTripResponse;
    /**
     * Sends the status report from Post, with this activity as the callback that receives the
     * reply.
     */
    DriverStatusTaskVolley driverStatusTask;
    DetailsTripELMVolley dtem;
    /**
     * Supplies the end coordinates read in the end dialog, in place of a GPS reading from this
     * screen.
     */
    ENDLATLNG endLatLngHelper;
    Sms_Global_Mobily sms;
    /**
     * Supplies the driver id and vehicle number used in request parameters and log lines.
     */
    getDb driverDb;
    LocationListener locatlistener;
    LocationListener loclis;
    /**
     * Last accepted start and end times from elapsedRealtime; a second start or end within 1000 ms
     * of the previous one is dropped, both after a settings check and after the settings dialog
     * returns.
     */
    private long mLastClickTimeSTART = 0;
    private long mLastClickTimeEND = 0;
    /**
     * Request codes passed to startResolutionForResult so onActivityResult can tell which settings
     * dialog returned: start, end, or the one raised mid-ride when GPS is switched off.
     */
    protected static final int REQUEST_CHECK_SETTINGS_START = 1;
    protected static final int REQUEST_CHECK_SETTINGS_END = 2;
    protected static final int REQUEST_CHECK_SETTINGS_MID = 3;
    SupportMapFragment mapFragment;
    String locationInfo;
    TextView bookid;
    TextView tv_notes;
    LinearLayout lay_notes;
    /**
     * running keeps the BackgroudMethod loop going; it is set true when a ride starts or resumes
     * and false in the end dialog and in onDestroy.
     */
    private boolean running;
    BackgroudMethod thread;
    CommonFunction commonFunction;
    CountDownTimer countDownTimer;
    /**
     * Last readings per source; all three are reset to null when a ride starts, and the GPS
     * listener seeds lastGpsLocation from its first reading.
     */
    Location lastGpsLocation = null;
    Location lastNetworkLocation = null;
    Location lastKnownLocation = null;

    /**
     * Builds the screen, reads the launch extras and picks between the waiting-to-start and
     * resumed states; the map, the settings checks and the network replies all arrive later
     * through callbacks.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is forced only below Android 8.0 (API 26).
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // This VM policy detects every violation type and only logs it; the end dialog sets the
        // same policy again.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectAll().penaltyLog().build());
        setContentView(R.layout.starttrip);
        try {
            // The background service is told to stop and its flag is cleared while this screen
            // tracks the ride; any exception from stopping it is swallowed.
            MyService.running_serv = false;
            stopService(new Intent(getApplicationContext(), MyService.class));
        } catch (Exception ex) {
            ex.getMessage();
        }
        driverDb = new getDb(Startride.this);
        commonFunction = new CommonFunction(Startride.this);
        sms=new Sms_Global_Mobily(Startride.this);
        currentTripResponse = this;
        driverStatusTask = new DriverStatusTaskVolley(this);
        endLatLngHelper = new ENDLATLNG(this);
        dtem = new DetailsTripELMVolley(this);
        alertDialogBuilder = new AlertDialog.Builder(this);
        // Extras are read only on a fresh creation; after a recreation status_result and
        // emer_satus keep the static values from before.
        if (savedInstanceState == null) {
            status_result = getIntent().getExtras().getString("result");
            emer_satus = getIntent().getExtras().getString("cf_emergency");
            System.out.println("getstatus_result=" + status_result+emer_satus);
        }
        commonFunction.anothersound = 0;
        pickuplocation = (TextView) findViewById(R.id.picklocation);
        droplocation = (TextView) findViewById(R.id.droplocation);
        customername = (TextView) findViewById(R.id.customername);
        customermobily = (TextView) findViewById(R.id.mobilenum);
        speedTV = (TextView) findViewById(R.id.speedTVId);
        bookid = (TextView) findViewById(R.id.bookingid);
        disTV = (TextView) findViewById(R.id.kilometerTVId);
        starrtride = (Button) findViewById(R.id.starttrip);
        navigation = (Button) findViewById(R.id.navigation);
        endride = (Button) findViewById(R.id.endtrip);
        Duration = (TextView) findViewById(R.id.durationTVId);
        waitng = (TextView) findViewById(R.id.waitingTVId);
        bookingId = (TextView) findViewById(R.id.bookingidTVId);
        lduration = (TextView) findViewById(R.id.addTimeTVId);
        lwait = (TextView) findViewById(R.id.addWtimeTVId);
        plus = (TextView) findViewById(R.id.pluseTVId);
        plus1 = (TextView) findViewById(R.id.pluse1TVId);
        relaystart = (RelativeLayout) findViewById(R.id.relaystart);
        pickuplocation.setText(commonFunction.picloc);
        droplocation.setText(commonFunction.droploc);
        customername.setText(commonFunction.cusfname);
        // Html.fromHtml renders the number with an underline from the <u> tags.
        customermobily.setText(Html.fromHtml("<u>+" + commonFunction.cusphn + "<u>"));
        bookid.setText(getResources().getString(R.string.bookid) + " : " + commonFunction.bookingRef);
        tv_notes = (TextView) findViewById(R.id.tv_notes);
        lay_notes = (LinearLayout) findViewById(R.id.lay_notes);
        // The notes block stays hidden unless commonFunction.notes is non-empty.
        if (!commonFunction.notes.equals("")){
            lay_notes.setVisibility(View.VISIBLE);
            tv_notes.setText(commonFunction.notes);
        }

        // The map loads asynchronously; onMapReady draws the markers once it is ready.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.startmap);
        mapFragment.getMapAsync(this);
        // For any value other than "4" the ride counts as already under way: the end button shows,
        // the earlier totals are requested and currenttripservice restarts tracking at once. Each
        // call has its own try, so a failure in the first does not stop the second.
        if (status_result.equals("4")) {
            starrtride.setVisibility(View.VISIBLE);
            endride.setVisibility(View.GONE);
        } else {
            endride.setVisibility(View.VISIBLE);
            starrtride.setVisibility(View.GONE);
            try {
                emergencyrideMethod();
            } catch (Exception ex) {
                ex.getMessage();
            }
            try {
                currenttripservice();
            }
            catch (Exception e)
            {
                e.getMessage();
            }
        }
        // latlanreceive refreshes commonFunction's current coordinates, which are then kept in
        // MyLat and MyLong for the status report in onDestroy.
        commonFunction.latlanreceive();
        MyLat = commonFunction.curlat;
        MyLong = commonFunction.curlng;
        customermobily.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // ACTION_CALL dials at once and needs the CALL_PHONE permission to be granted;
                // without it the dialer opens with the number. The dialled number has no "+",
                // though the shown one does.
                Intent phoneIntent = new Intent(ActivityCompat.checkSelfPermission(Startride.this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED ? Intent.ACTION_CALL : Intent.ACTION_DIAL);
                phoneIntent.setData(Uri.parse("tel:" + commonFunction.cusphn));
                startActivity(phoneIntent);
            }
        });
        navigation.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {

                // Navigation opens only when both drop coordinates are non-zero; with both zero an
                // alert with the dropoflocationisiwillguidedriver text shows, and with exactly one
                // zero nothing happens.
                if (commonFunction.droplat != 0.0 && commonFunction.droplng != 0.0) {
                    String url;
                    try {
                        // The drop point goes to the navigation app's URI scheme with
                        // navigate=yes; if no app handles it, ActivityNotFoundException leads to
                        // that app's store listing instead.
                        url = "waze://?ll=" + String.valueOf(commonFunction.droplat) + "," + String.valueOf(commonFunction.droplng) + "&navigate=yes";
                        Intent mapcall = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(mapcall);
                    } catch (ActivityNotFoundException ex) {
                        Intent mapcall = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=com.waze"));
                        startActivity(mapcall);
                    }
                } else if (commonFunction.droplat == 0.0 && commonFunction.droplng == 0.0) {
                    commonFunction.Alert_Navigation(Startride.this, getResources().getString(R.string.alert), getResources().getString(R.string.dropoflocationisiwillguidedriver));
                }
            }
        });
        starrtride.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A start tap first checks location settings; the confirm dialog appears only once
                // they are satisfied.
                displayLocationSettingsRequest(Startride.this);
            }
        });
        endride.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Ending also goes through a settings check first, with its own request code and
                // its own debounce time.
                displayLocationSettingsRequestEnd(Startride.this);
            }
        });
    }

    /**
     * Fetches the totals saved for a resumed ride. It POSTs bookingId and, on errorCode 0, reads
     * the "results" object and shows only the earlier duration and waiting beside the live
     * counters, with the plus signs made visible. Codes 1 and 2 show the server's Message in a
     * snackbar; unparsable JSON or any transport error dismisses the progress and shows the
     * no-connection toast.
     */
    private void emergencyrideMethod() {
        commonFunction.showTProgress(this);
        String POST_URL = commonFunction.BASEURL + commonFunction.php_emergencyride;
        StringRequest postRequest = new StringRequest(
                Request.Method.POST, POST_URL, response -> {
            try {

                JSONObject resobj = new JSONObject(response);
                System.out.println(TAG + " emergencyrideMethod response - " + response);
                // Progress is dismissed only after the reply parses; a parse failure dismisses it
                // in the catch instead.
                commonFunction.dismissTProgress();

                str_result = resobj.getString("errorCode");
                System.out.print(TAG + " emergencyrideMethod result" + str_result);
                // errorCode arrives as text and is compared as an integer; a value outside 0, 1
                // and 2 has already dismissed the progress and shows nothing.
                if (Integer.parseInt(str_result) == 0) {
                    JSONObject results = resobj.getJSONObject("results");
                    emer_dist = results.getString("cur_distance");
                    System.out.println("EMERGENCYSTART dt=" + emer_dist);
                    emer_speed = results.getString("cur_speed");
                    System.out.println("EMERGENCYSTART sp=" + emer_speed);
                    emer_fare = results.getString("cur_fare");
                    System.out.println("EMERGENCYSTART f=" + emer_fare);
                    emer_duration = results.getString("cur_duration");
                    System.out.println("EMERGENCYSTART du=" + emer_duration);
                    emer_waiting = results.getString("cur_waitingtime");
                    System.out.println("EMERGENCYSTART w=" + emer_waiting);
                    drv_picadd = results.getString("driverpickadd");
                    System.out.println("EMERGENCYSTART w=" + drv_picadd);

                    System.out.println("EMERGENCYSTART " + emer_dist + "speed=" + emer_speed + "fare" + emer_fare + "duration="
                            + emer_duration + "wait" + emer_waiting);

                    lduration.setText(emer_duration);
                    lwait.setText(emer_waiting);
                    plus.setVisibility(View.VISIBLE);
                    plus1.setVisibility(View.VISIBLE);

                } else if (Integer.parseInt(str_result) == 1) {
                    final Snackbar snackbar = Snackbar.make(relaystart, resobj.getString("Message").toString(), Snackbar.LENGTH_LONG);
                    snackbar.show();
                } else if (Integer.parseInt(str_result) == 2) {
                    final Snackbar snackbar = Snackbar.make(relaystart, resobj.getString("Message").toString(), Snackbar.LENGTH_LONG);
                    snackbar.show();
                }

            } catch (JSONException e) {
                e.printStackTrace();
                commonFunction.dismissTProgress();
                Toast.makeText(Startride.this, getResources().getString(R.string.pleaseenableinternetconnection), Toast.LENGTH_SHORT).show();
            }
        }, error -> {
            commonFunction.dismissTProgress();
            Toast.makeText(Startride.this, getResources().getString(R.string.pleaseenableinternetconnection), Toast.LENGTH_SHORT).show();
            if (error instanceof NoConnectionError) {
            } else if (error instanceof TimeoutError) {
                System.out.println("TimeoutError");
            } else if (error instanceof ServerError) {
                System.out.println("ServerError");
            } else if (error instanceof AuthFailureError) {
                System.out.println("AuthFailureError");
            } else if (error instanceof NetworkError) {
                System.out.println("NetworkError");
            }

        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> mParams = new HashMap<>();
                mParams.put("bookingId", commonFunction.bookingRef);

                System.out.println(TAG + " emergencyrideMethod input " + mParams);
                return mParams;
            }
        };
        // Timeout of 0 ms, one retry and backoff multiplier 1.0; the start, status and check POSTs
        // use the same policy.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0f));
        VolleySingleton.getInstance(Startride.this).addToRequestQueue(postRequest);
    }

    /**
     * GET variant of the resume fetch with the ids in the query string. On success "1" each
     * element of the "product" array is read in turn, so the last one's values are shown; success
     * "0" shows the message in a snackbar, and on error only a missing connection produces a
     * toast.
     */
    private void EmergencyRideUsingVolley() {
        JSON_URL_EMERGENCYSTART = commonFunction.api + commonFunction.php_EMERGENCYSTART + "userid=" + commonFunction.userid+ "&referanceid=" +
                commonFunction.bookingRef + "&driverid=" + driverDb.getdriverid();
        System.out.println("EMERGENCYSTART URL " + JSON_URL_EMERGENCYSTART);
        commonFunction.showTProgress(Startride.this);
        StringRequest strReq = new StringRequest(Request.Method.GET,
                JSON_URL_EMERGENCYSTART, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                commonFunction.dismissTProgress();
                System.out.println("EMERGENCYSTART resp" + response.toString());
                try {
                    JSONObject jObj = new JSONObject(response);
                    String success = jObj.getString("success");
                    if (Integer.parseInt(success) == 0) {
                        System.out.println("EMERGENCYSTART FAILURE 0 " + jObj.getString("message").toString());
                        final Snackbar snackbar = Snackbar.make(relaystart, jObj.getString("message").toString(), Snackbar.LENGTH_LONG);
                        snackbar.show();
                    } else if (Integer.parseInt(success) == 1) {
                        System.out.println("EMERGENCYSTART SUCCESS");
                        // Each array element overwrites the emer_ fields, so with several elements
                        // only the last is displayed.
                        JSONArray jarraySuccess = jObj.getJSONArray("product");
                        for (int i = 0; i < jarraySuccess.length(); i++) {
                            JSONObject object = jarraySuccess.getJSONObject(i);
                            emer_dist = object.getString("cur_distance");
                            System.out.println("EMERGENCYSTART dt=" + emer_dist);
                            emer_speed = object.getString("cur_speed");
                            System.out.println("EMERGENCYSTART sp=" + emer_speed);
                            emer_fare = object.getString("cur_fare");
                            System.out.println("EMERGENCYSTART f=" + emer_fare);
                            emer_duration = object.getString("cur_duration");
                            System.out.println("EMERGENCYSTART du=" + emer_duration);
                            emer_waiting = object.getString("cur_waitingtime");
                            System.out.println("EMERGENCYSTART w=" + emer_waiting);
                            drv_picadd = object.getString("drvpickadd");
                            System.out.println("EMERGENCYSTART w=" + drv_picadd);

                            System.out.println("EMERGENCYSTART " + emer_dist + "speed=" + emer_speed + "fare" + emer_fare + "duration="
                                    + emer_duration + "wait" + emer_waiting);
                        }

                        lduration.setText(emer_duration);
                        lwait.setText(emer_waiting);
                        plus.setVisibility(View.VISIBLE);
                        plus1.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    System.out.println("START Excep " + e.getMessage());
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                commonFunction.dismissTProgress();
                if (error instanceof NoConnectionError) {
                    Toast.makeText(Startride.this, getResources().getString(R.string.pleaseenableinternetconnection), Toast.LENGTH_SHORT).show();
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
        MyApplication.getInstance().addToRequestQueue(strReq, "req_emer");
    }

    /**
     * Checks that high-accuracy location is on before ending. The GoogleApiClient is built for
     * this one check and disconnected when the result arrives. SUCCESS opens the end dialog,
     * RESOLUTION_REQUIRED raises the system dialog whose answer comes back to onActivityResult as
     * REQUEST_CHECK_SETTINGS_END, and SETTINGS_CHANGE_UNAVAILABLE is only logged, leaving the ride
     * running.
     */
    private void displayLocationSettingsRequestEnd(Context context) {
        final GoogleApiClient googleApiClient = new GoogleApiClient.Builder(context)
                .addApi(LocationServices.API).build();
        googleApiClient.connect();

        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // The request asks for updates every 10 s and at most every 5 s; it only describes what
        // the settings must allow, and no updates are requested from it.
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(5000);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
        // setAlwaysShow(true) asks for the resolution dialog to be shown without a never option.
        builder.setAlwaysShow(true);

        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {
                googleApiClient.disconnect();
                final Status status = result.getStatus();
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:

                        System.out.println("All location settings are satisfied.");
                        // Two results within 1000 ms of each other open only one end dialog.
                        if (SystemClock.elapsedRealtime() - mLastClickTimeEND < 1000) {
                            return;
                        }
                        mLastClickTimeEND = SystemClock.elapsedRealtime();
                        Display_EndAlert();
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:

                        System.out.println("Location settings are not satisfied. Show the user a dialog to upgrade location settings ");
                        try {
                            status.startResolutionForResult((Startride.this), REQUEST_CHECK_SETTINGS_END);
                        } catch (IntentSender.SendIntentException e) {
                            System.out.println("PendingIntent unable to execute request.");
                        }
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:

                        System.out.println("Location settings are inadequate, and cannot be fixed here. Dialog not created.");
                        break;
                }
            }
        });
    }

    /**
     * Confirms the end. On yes with a connection it removes GPS updates, reads the shown counters,
     * converts them and calls EndRide; without a connection it shows a snackbar and the ride keeps
     * running. The dialog cannot be dismissed by back or by tapping outside.
     */
    private void Display_EndAlert() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Startride.this);
        alertDialogBuilder.setTitle(R.string.alert);
        alertDialogBuilder
                .setMessage(R.string.endride)
                .setCancelable(false)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        if (commonFunction.isInternetOn()) {
                            try {
                                StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectAll().penaltyLog().build());
                                // GPS updates are removed before the distance text is read, so the
                                // value sent no longer changes. gpsLocationManager and loclis are set only by
                                // distance().
                                gpsLocationManager.removeUpdates(loclis);
                                trkRd = false;

                                // The distance text is kilometres: "1.5" becomes 1500.0 metres
                                // and, after ".0" is removed, elm_strdis is "1500".
                                TripTotalDistance = disTV.getText().toString();
                                Double tdMeter = Double.valueOf(TripTotalDistance) * 1000;
                                elm_strdis = String.valueOf(tdMeter);
                                if (elm_strdis.contains(".0")) {
                                    elm_strdis = elm_strdis.replace(".0", "");
                                }
                                TripDuration = Duration.getText().toString();
                                TripWaiting = waitng.getText().toString();

                                // Duration is "h:mm:ss": "1:02:03" gives 3600 + 120 + 3 = 3723
                                // seconds in elm_strdur.
                                StringTokenizer tok1 = new StringTokenizer(TripDuration, ":");
                                dur_tim_hr1 = tok1.nextToken();
                                System.out.println("elm durhr==" + dur_tim_hr1);
                                dur_tim_min1 = tok1.nextToken();
                                System.out.println("elm durmin==" + dur_tim_min1);
                                dur_tim_sec1 = tok1.nextToken();
                                System.out.println("elm durtime==" + dur_tim_sec1);
                                Integer durhr = Integer.valueOf(dur_tim_hr1) * 60 * 60;
                                Integer durmin = Integer.valueOf(dur_tim_min1) * 60;
                                Integer durse = Integer.valueOf(dur_tim_sec1);

                                Integer tottime = durhr + durmin + durse;
                                elm_strdur = String.valueOf(tottime);

                                // The waiting text is read as minutes and seconds: "02:30" gives
                                // 120 + 30 = 150 seconds in elm_strwaiting, so it must hold at
                                // least two colon-separated parts.
                                StringTokenizer tok3 = new StringTokenizer(TripWaiting, ":");
                                wa_tim_min1 = tok3.nextToken();
                                System.out.println("elm watmin==" + wa_tim_min1);
                                wa_tim_sec1 = tok3.nextToken();
                                System.out.println("elm watsec==" + wa_tim_sec1);
                                Integer watmin = Integer.valueOf(wa_tim_min1) * 60;
                                Integer watsec = Integer.valueOf(wa_tim_sec1);
                                Integer totwat = watmin + watsec;
                                elm_strwaiting = String.valueOf(totwat);

                                // End coordinates come from endLatLngHelper rather than from the
                                // GPS listener.
                                end_lati = String.valueOf(endLatLngHelper.getChangedLat());
                                end_longi = String.valueOf(endLatLngHelper.getChangedLng());
                                String createdDate = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date());
                                String createdTime = new SimpleDateFormat("HH:mm:ss.SSS", Locale.ENGLISH).format(new Date());
                                drop_ts = createdDate + "T" + createdTime;

                                // Clearing running lets the status loop exit after its current
                                // sleep without sending again.
                                running = false;
                                // EndRide sends TripTotalDistance and TripDuration as the texts
                                // read above, not the converted values.
                                EndRide();
                            } catch (NumberFormatException e1) {
                                // When a text does not parse as a number, no end request is sent;
                                // GPS updates are already removed and trkRd cleared, while running
                                // stays true, so the status loop goes on.
                                e1.printStackTrace();
                            }
                        } else {
                            final Snackbar snackbar = Snackbar.make(relaystart, getResources().getString(R.string.pleaseenableinternetconnection), Snackbar.LENGTH_LONG);
                            snackbar.show();
                        }

                    }
                }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        alertDialogBuilder.show();
    }

    /**
     * POSTs bookingId with the shown distance and duration texts. On errorCode 0 it keeps the fare
     * fields in commonFunction, stops the clock, writes the trip report preferences and replaces
     * this screen with TripReport; on 1 the message is toasted, on 2 it is only logged. Transport
     * errors only dismiss the progress, so the driver can tap end again.
     */
    private void EndRide() {
        commonFunction.showTProgress(this);
        String POST_URL = commonFunction.BASEURL + commonFunction.php_new_endride;
        StringRequest postRequest = new StringRequest(
                Request.Method.POST, POST_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                commonFunction.dismissTProgress();

                try {
                    JSONObject resobj = new JSONObject(response);
                    System.out.println(TAG + " EndTrip response - " + response);
                    str_result = resobj.getString("errorCode");
                    System.out.print(TAG + " EndTrip result" + str_result);
                    if (Integer.parseInt(str_result) == 2) {
                        System.out.println(TAG + resobj.getString("Message").toString());
                    } else if (Integer.parseInt(str_result) == 0) {
                        FinalFare = resobj.getString("Fare");
                        // The reply's fare, currency code, ride fare and VAT values are copied
                        // into commonFunction.
                        commonFunction.currency_code = resobj.getString("currencyCode");
                        commonFunction.finafare = FinalFare;
                        commonFunction.Ridefare = resobj.getString("rideFare");
                        commonFunction.Vatamount = resobj.getString("vatAmount");
                        commonFunction.Vatpercentage = resobj.getString("vatPercentage");
                        try {
                            // Speed and clock fields are reset and timeSwapBuff keeps the elapsed
                            // time; the runnable is removed before the handler is replaced, so the
                            // duration text stops changing.
                            st = false;
                            speedMeter = 0.0f;
                            hr = 0;
                            mins = 0;
                            secs = 0;
                            timeSwapBuff += timeInMilliseconds;
                            customHandler.removeCallbacks(updateTimerThread);
                            customHandler = new Handler();
                            System.out.println("ERide test ="+commonFunction.userid + commonFunction.bkngid + driverDb.getdriverid());
                            System.out.println("ERide test 1="+commonFunction.userid + commonFunction.bkngid + driverDb.getdriverid());

                            System.out.println("ERide customer phn=="+commonFunction.cusphn);

                            SharedPreftrip();
                            System.out.println("END " + commonFunction.payType);

                            // finish() takes this screen off the stack once TripReport starts;
                            // CLEAR_TOP clears anything above an existing TripReport instance.
                            Intent intent = new Intent(Startride.this, TripReport.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            finish();

                        } catch (Exception e) {
                            System.out.println("error on postexecute end ride " + e.getMessage());
                        }
                    } else if (Integer.parseInt(str_result) == 1) {
                        System.out.println(TAG + resobj.getString("Message").toString());
                        Toast.makeText(Startride.this, resobj.getString("Message").toString(), Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                commonFunction.dismissTProgress();
                System.out.println(TAG + " EndTrip error " + error.getMessage());
                if (error instanceof NoConnectionError) {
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
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> mParams = new HashMap<>();
                mParams.put("bookingId", commonFunction.bookingRef);
                mParams.put("totalDistance", TripTotalDistance);
                mParams.put("totalDuration", TripDuration);
                System.out.println(TAG + " EndTrip inputs " + mParams);
                return mParams;
            }

        };
        // Ending uses a 5000 ms timeout with one retry, unlike the other POSTs here.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0f));
        VolleySingleton.getInstance(Startride.this).addToRequestQueue(postRequest);
    }

    /**
     * commit() writes synchronously, so the values are stored before the
     * next activity starts. waiting, oid and amt are reset to empty.
     */
    private void SharedPreftrip() {
        // Keys are written exactly as spelled here; a reader must use the same file name and keys
        // to find the values.
        SharedPreferences sharedPreferences = getSharedPreferences("Trip Report", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("TotalTaveledDistance", TripTotalDistance);
        editor.putString("TotalTravelledTime", TripDuration);
        editor.putString("FinalFare", FinalFare);
        editor.putString("waiting", "");
        editor.putString("oid", "");
        editor.putString("amt", "");
        Log.d("TotalTaveledDistance", TripTotalDistance);
        Log.d("TotalTravelledTime", TripDuration);
        editor.commit();
    }

    /**
     * POSTs bookingId to the check endpoint and only logs the outcome; nothing on screen changes,
     * and errors are logged by type.
     */
    private void chkelmstatusMethod() {
        String POST_URL = commonFunction.BASEURL + commonFunction.php_checkelmstatus;
        StringRequest postRequest = new StringRequest(
                Request.Method.POST, POST_URL, response -> {
            try {

                JSONObject resobj = new JSONObject(response);
                System.out.println(TAG + " chkelmstatusMethod response - " + response);
                str_result = resobj.getString("errorCode");
                System.out.print(TAG + " chkelmstatusMethod result" + str_result);
                if (Integer.parseInt(str_result) == 0) {
                    System.out.println(TAG + " chkelmstatusMethod success");
                } else if (Integer.parseInt(str_result) == 1 || Integer.parseInt(str_result) == 2) {
                    System.out.println(TAG + " chkelmstatusMethod failure");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, error -> {
            if (error instanceof NoConnectionError) {
            } else if (error instanceof TimeoutError) {
                System.out.println("TimeoutError");
            } else if (error instanceof ServerError) {
                System.out.println("ServerError");
            } else if (error instanceof AuthFailureError) {
                System.out.println("AuthFailureError");
            } else if (error instanceof NetworkError) {
                System.out.println("NetworkError");
            }

        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> mParams = new HashMap<>();
                mParams.put("bookingId", commonFunction.bookingRef);
                System.out.println(TAG + " chkelmstatusMethod inputs " + mParams);
                return mParams;
            }
        };
        postRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0f));
        VolleySingleton.getInstance(Startride.this).addToRequestQueue(postRequest);
    }

    /**
     * Confirms the start. On yes with a connection it registers GPS tracking, records the start
     * position and time, then calls startRide_mthd, which runs even when a step in the try block
     * throws. Without a connection a snackbar shows and nothing starts.
     */
    private void Display_StartAlert() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Startride.this);
        alertDialogBuilder.setTitle(R.string.alert);
        alertDialogBuilder
                .setMessage(R.string.wantstart)
                .setCancelable(false)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (commonFunction.isInternetOn()) {

                            try {
                                // GPS updates begin here, before the server's reply; on success
                                // the started-state steps reset lastGpsLocation to null, so the
                                // next reading seeds a new starting point.
                                distance();
                                lati = String.valueOf(commonFunction.curlat);
                                longi = String.valueOf(commonFunction.curlng);
                                keyidstart = "1";

                                // The origin sent to the server is commonFunction's current
                                // position, not a reading from the GPS listener.
                                start_lati = String.valueOf(commonFunction.curlat);
                                start_longi = String.valueOf(commonFunction.curlng);
                                String createdDate = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date());
                                String createdTime = new SimpleDateFormat("HH:mm:ss.SSS", Locale.ENGLISH).format(new Date());
                                pick_ts = createdDate + "T" + createdTime;

                                System.out.println("start values slatti" + start_lati + " slongi" + start_longi + " pickts" + pick_ts);

                                System.out.println("vehicleno" + driverDb.getvehicleno());
                                String str_vehicleno = driverDb.getvehicleno();
                                System.out.println("str_vehicleno" + str_vehicleno);

                                // The vehicle number and the Fid check only affect log output
                                // here.
                                if (!driverDb.getFid().equalsIgnoreCase("f1"))
                                    System.out.println("NO ELM");

                            } catch (Exception ex) {
                                System.out.println("Start button excep = " + ex.getMessage());
                            }
                            startRide_mthd();

                        } else {
                            final Snackbar snackbar = Snackbar.make(relaystart, getResources().getString(R.string.pleaseenableinternetconnection), Snackbar.LENGTH_LONG);
                            snackbar.show();
                        }
                    }
                }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        alertDialogBuilder.show();
    }

    /**
     * Same settings check as the end path, but success opens the start dialog and the resolution
     * answer returns as REQUEST_CHECK_SETTINGS_START.
     */
    private void displayLocationSettingsRequest(Context context) {
        final GoogleApiClient googleApiClient = new GoogleApiClient.Builder(context)
                .addApi(LocationServices.API).build();
        googleApiClient.connect();

        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(5000);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
        builder.setAlwaysShow(true);

        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {
                googleApiClient.disconnect();
                final Status status = result.getStatus();
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:

                        System.out.println("All location settings are satisfied.");
                        if (SystemClock.elapsedRealtime() - mLastClickTimeSTART < 1000) {
                            return;
                        }
                        mLastClickTimeSTART = SystemClock.elapsedRealtime();
                        Display_StartAlert();
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:

                        System.out.println("Location settings are not satisfied. Show the user a dialog to upgrade location settings ");
                        try {
                            status.startResolutionForResult((Startride.this), REQUEST_CHECK_SETTINGS_START);
                        } catch (IntentSender.SendIntentException e) {
                            System.out.println("PendingIntent unable to execute request.");
                        }
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:

                        System.out.println("Location settings are inadequate, and cannot be fixed here. Dialog not created.");
                        break;
                }
            }
        });
    }

    /**
     * Handles the three settings dialogs. Declining at start opens GPSActivity and closes this
     * screen; declining at end leaves the ride running; the mid-ride answer is only logged.
     * Accepting at start or end applies the same 1000 ms debounce before opening the confirm
     * dialog.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        System.out.println("STARTRIDE ACTIVITY ONRESULT " + requestCode);
        switch (requestCode) {
            case REQUEST_CHECK_SETTINGS_START:
                System.out.println("STARTRIDE ACTIVITY START AUTO TURN ON");
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        System.out.println("User agreed to make required location settings changes.");
                        if (SystemClock.elapsedRealtime() - mLastClickTimeSTART < 1000) {
                            return;
                        }
                        mLastClickTimeSTART = SystemClock.elapsedRealtime();
                        Display_StartAlert();
                        break;
                    case Activity.RESULT_CANCELED:
                        // A ride cannot start while location is declined: the screen is replaced
                        // rather than left waiting.
                        startActivity(new Intent(Startride.this, GPSActivity.class));
                        finish();
                        System.out.println("User chose not to make required location settings changes.");
                        break;
                }
                break;
            case REQUEST_CHECK_SETTINGS_END:
                System.out.println("STARTRIDE ACTIVITY END AUTO TURN ON");
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        System.out.println("User agreed to make required location settings changes.");
                        if (SystemClock.elapsedRealtime() - mLastClickTimeEND < 1000) {
                            return;
                        }
                        mLastClickTimeEND = SystemClock.elapsedRealtime();
                        Display_EndAlert();
                        break;
                    case Activity.RESULT_CANCELED:
                        System.out.println("User chose not to make required location settings changes.");
                        break;
                }
                break;

            case REQUEST_CHECK_SETTINGS_MID:
                System.out.println("STARTRIDE ACTIVITY END AUTO TURN ON");
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        System.out.println("User agreed to make required location settings changes.");
                        break;
                    case Activity.RESULT_CANCELED:
                        System.out.println("User chose not to make required location settings changes.");
                        break;
                }
                break;
        }
    }

    /**
     * Shows the pickup marker, plus the drop marker when both drop coordinates are non-zero, then
     * centres on the pickup. Zoom, scroll and rotate gestures stay on, while the compass, zoom
     * buttons, traffic layer and my-location layer are off.
     */
    @Override
    public void onMapReady(final GoogleMap googleMap) {
        // Map is ready
        map = googleMap;
        map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        map.setMyLocationEnabled(false);
        map.getUiSettings().setCompassEnabled(false);
        map.setTrafficEnabled(false);
        map.setBuildingsEnabled(true);
        map.getUiSettings().setZoomGesturesEnabled(true);
        map.getUiSettings().setZoomControlsEnabled(false);
        map.getUiSettings().setScrollGesturesEnabled(true);
        map.getUiSettings().setRotateGesturesEnabled(true);
        map.getUiSettings().setMyLocationButtonEnabled(false);
        if (commonFunction.droplat != 0.0 && commonFunction.droplng != 0.0) {
            System.out.println("startride" + commonFunction.droplat + commonFunction.droplng);
            System.out.println("latlnginendride" + commonFunction.cuslat + commonFunction.cuslng);
            LatLng latLng = new LatLng(commonFunction.cuslat, commonFunction.cuslng);
            LatLng latLng1 = new LatLng(commonFunction.droplat, commonFunction.droplng);
            DrawMarker.getInstance(this).draw(map, latLng, R.mipmap.pickup_marker, getResources().getString(R.string.pickuploc));
            DrawMarker.getInstance(this).draw(map, latLng1, R.mipmap.drop_marker, getResources().getString(R.string.dropofloc));
            // The bounds contain only the pickup point, so newLatLngBounds with the screen width,
            // a height of 100 px and 10 px padding centres the camera there before zoomTo animates
            // to level 14; the drop marker can lie outside the view.
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            builder.include(latLng);
            LatLngBounds bounds = builder.build();
            Point size = new Point();
            getWindowManager().getDefaultDisplay().getSize(size);
            map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, size.x, 100, 10));
            map.animateCamera(CameraUpdateFactory.zoomTo(14f));
        } else {
            System.out.println("latlnginendride" + commonFunction.cuslat + commonFunction.cuslng);
            LatLng latLng = new LatLng(commonFunction.cuslat, commonFunction.cuslng);
            DrawMarker.getInstance(this).draw(map, latLng, R.mipmap.pickup_marker, getResources().getString(R.string.pickuploc));
            // Same framing as above, with only the pickup marker drawn.
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            builder.include(latLng);
            LatLngBounds bounds = builder.build();
            Point size = new Point();
            getWindowManager().getDefaultDisplay().getSize(size);
            map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, size.x, 100, 10));
            map.animateCamera(CameraUpdateFactory.zoomTo(14f));
        }
    }

    /**
     * Snapshots the on-screen counters, sends the start request and starts the status loop without
     * waiting for the reply; the loop posts nothing while the duration still reads zero.
     */
    private void startRide_mthd() {

        c_waitng = waitng.getText().toString();
        c_Duration = Duration.getText().toString();
        c_speed = speedTV.getText().toString();
        c_Distance =disTV.getText().toString();

        System.out.println("startride lat "+String.valueOf(commonFunction.curlat)+" long "+String.valueOf(commonFunction.curlng));
        startrideMethod();
        running = true;
        // A start tapped again after a failed one keeps the update loop already running.
        if (thread == null || !thread.isAlive()) {
            thread = new BackgroudMethod();
            thread.setDaemon(true);
            thread.start();
        }
    }

    /**
     * POSTs the start with the origin, the counter snapshots and an empty fare. On errorCode 0 it
     * swaps the buttons, starts the clock on customHandler, resets counters and readings and
     * raises the ride flags; on 1 or 2 it only dismisses the progress, leaving the start button
     * for another try. Without a connection it shows a toast and sends nothing.
     */
    private void startrideMethod() {
        if (commonFunction.isInternetOn()) {
            commonFunction.showTProgress(this);
            String POST_URL = commonFunction.BASEURL + commonFunction.php_startride;
            StringRequest postRequest = new StringRequest(
                    Request.Method.POST, POST_URL, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject resobj = new JSONObject(response);
                        System.out.println(TAG + " startrideMethod response - " + response);
                        // Progress is dismissed only after the reply parses; the catch dismisses
                        // it for unparsable replies.
                        commonFunction.dismissTProgress();

                        str_result = resobj.getString("errorCode");
                        System.out.print(TAG + " startrideMethod result" + str_result);
                        if (Integer.parseInt(str_result) == 0) {
                            try {
                                starrtride.setVisibility(View.GONE);
                                endride.setVisibility(View.VISIBLE);
                                System.out.println("star ride page handler userid=" + commonFunction.userid + "bookingid" + commonFunction.bkngid
                                        + "driverid" + driverDb.getdriverid());
                                getLOC();
                                show_hl = 1;
                                furl = murl;
                                st = true;
                                bookingId.setText(commonFunction.bookingRef);
                                // startTime is taken when the server accepts the start, so the
                                // shown duration counts from then, not from the tap.
                                startTime = SystemClock.elapsedRealtime();
                                customHandler.postDelayed(updateTimerThread, 0);

                                if (countDownTimer != null) {
                                    countDownTimer.cancel();
                                }
                                i = 0;
                                w_m = 0;
                                lastGpsLocation = null;
                                lastNetworkLocation = null;
                                lastKnownLocation = null;
                                // onoffbtnId is set to 5 here and to 4 in processFinish;
                                // MainActivity.apl is reset to 0 at each start.
                                MainActivity.apl = 0;
                                commonFunction.onoffbtnId = 5;

                                trkRd = true;
                                System.out.println("start ride" + trkRd);
                                isRideStarted = true;

                            } catch (Exception ex) {
                                System.out.println("START EXcep" + ex.getMessage());
                            }
                        } else if (Integer.parseInt(str_result) == 1) {

                        } else if (Integer.parseInt(str_result) == 2) {

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        commonFunction.dismissTProgress();
                        Toast.makeText(Startride.this, getResources().getString(R.string.pleaseenableinternetconnection), Toast.LENGTH_SHORT).show();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    commonFunction.dismissTProgress();
                    Toast.makeText(Startride.this, getResources().getString(R.string.pleaseenableinternetconnection), Toast.LENGTH_SHORT).show();
                    if (error instanceof NoConnectionError) {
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
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> mParams = new HashMap<>();
                    // currentFare is always sent empty; the other values are the snapshots taken
                    // in startRide_mthd.
                    mParams.put("bookingId", commonFunction.bookingRef);
                    mParams.put("originLatitude", start_lati);
                    mParams.put("originLongitude", start_longi);
                    mParams.put("currentDistance", c_Distance);
                    mParams.put("currentFare", "");
                    mParams.put("currentSpeed", c_speed);
                    mParams.put("currentDuration", c_Duration);
                    mParams.put("currentWaitingtime", c_waitng);

                    System.out.println(TAG + " startrideMethod input " + mParams);
                    return mParams;
                }
            };
            postRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0f));
            VolleySingleton.getInstance(Startride.this).addToRequestQueue(postRequest);
        } else {
            Toast.makeText(this, getResources().getString(R.string.pleaseenableinternetconnection), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * GET form of the start request to JSON_URL_START. errorCode 0 applies the same started-state
     * steps as startrideMethod, any other code is only logged, and on error only a missing
     * connection shows a toast.
     */
    private void StartTripUsingVolley() {
        commonFunction.showTProgress(Startride.this);
        StringRequest strReq = new StringRequest(Request.Method.GET,
                JSON_URL_START, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                commonFunction.dismissTProgress();
                System.out.println("START resp" + response.toString());
                try {
                    JSONObject jObj = new JSONObject(response);
                    String success = jObj.getString("errorCode");
                    if (Integer.parseInt(success) == 0) {
                        System.out.println("START SUCCESS");
                        try {
                            starrtride.setVisibility(View.GONE);
                            endride.setVisibility(View.VISIBLE);
                            System.out.println("star ride page handler userid=" + commonFunction.userid + "bookingid" + commonFunction.bkngid
                                    + "driverid" + driverDb.getdriverid());
                            getLOC();
                            show_hl = 1;
                            furl = murl;
                            st = true;
                            bookingId.setText(commonFunction.bookingRef);
                            startTime = SystemClock.elapsedRealtime();
                            customHandler.postDelayed(updateTimerThread, 0);
                            if (countDownTimer!=null) {
                                countDownTimer.cancel();
                            }
                            i = 0;
                            w_m = 0;
                            lastGpsLocation = null;
                            lastNetworkLocation = null;
                            lastKnownLocation = null;
                            MainActivity.apl = 0;
                            commonFunction.onoffbtnId = 5;
                            trkRd = true;
                            System.out.println("start ride" + trkRd);
                            isRideStarted = true;
                        } catch (Exception ex) {
                            System.out.println("START EXcep" + ex.getMessage());
                        }
                    }
                    else
                        System.out.println("START FAILURE");
                } catch (JSONException e) {
                    e.printStackTrace();
                    System.out.println("START Excep " + e.getMessage());
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                commonFunction.dismissTProgress();
                if (error instanceof NoConnectionError) {
                    Toast.makeText(Startride.this, getResources().getString(R.string.pleaseenableinternetconnection), Toast.LENGTH_SHORT).show();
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
        MyApplication.getInstance().addToRequestQueue(strReq, "req_start");
    }

    /**
     * Resumes a ride already under way by starting the status loop, GPS tracking and the clock at
     * once, with no server call. The shown duration counts from now plus timeSwapBuff, so the
     * earlier duration appears only through the separate lduration text. Any exception is
     * swallowed, leaving in effect whatever steps ran before it.
     */
    private void currenttripservice() {
        try {
            running = true;
            thread = new BackgroudMethod();
            thread.setDaemon(true);
            thread.start();
            distance();
            System.out.println("star ride page handler userid=" + commonFunction.userid + "bookingid" + commonFunction.bkngid
                    + "driverid" + driverDb.getdriverid());
            getLOC();
            show_hl = 1;
            furl = murl;
            st = true;
            bookingId.setText(commonFunction.bookingRef);
            startTime = SystemClock.elapsedRealtime();
            customHandler.postDelayed(updateTimerThread, 0);
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            // counttime is static and may be null; it is hidden only when it has been set.
            if (counttime != null)
                counttime.setVisibility(View.GONE);
            i = 0;
            w_m = 0;
            lastGpsLocation = null;
            lastNetworkLocation = null;
            lastKnownLocation = null;
            MainActivity.apl = 0;
            commonFunction.onoffbtnId = 5;
            trkRd = true;
            isRideStarted = true;
        } catch (Exception ex) {

        }
    }

    /**
     * Counts down GPS readings between path points; starting at 0 means the first reading adds a
     * point.
     */
    int updateCounter = 0;
    private long waiting_startTime = 0L;
    long wait_updatedTime = 0L;

    /**
     * Registers a GPS listener on gpsLocationManager. loclis is replaced on each call, and the one before is removed.
     */
    public void distance() {
        // Both managers come from the same LOCATION_SERVICE; only gpsLocationManager is used to
        // register and remove the listener.
        try {
            gpsLocationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
            networkLocationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);

            // Without fine or coarse permission nothing is registered, and distance and speed stay
            // as they are.
            if (ActivityCompat.checkSelfPermission(Startride.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(Startride.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }

            // Removing the earlier listener first keeps repeated calls from registering two
            // listeners that both add to disMeter.
            if (loclis != null)
                gpsLocationManager.removeUpdates(loclis);
            loclis = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {

                    try {

                        // The first reading is copied as the previous point, so it adds 0 m.
                        if (lastGpsLocation == null) {
                            lastGpsLocation = new Location(location);
                        }

                        if (location != null && lastGpsLocation != null) {
                            // every sixth fix is appended to the static map path
                            if (updateCounter == 0) {
                                // With updateCounter at 0, readings 1, 7, 13 and so on append the
                                // previous point, while the five readings in between count down
                                // from 5.
                                furl = furl + "|" + lastGpsLocation.getLatitude() + "," + lastGpsLocation.getLongitude();
                                updateCounter = 5;
                            } else {
                                updateCounter--;
                            }

                            // distanceTo gives metres between the previous and current readings;
                            // two readings 12 m apart add 12.0 to disMeter.
                            disMeter = disMeter + lastGpsLocation.distanceTo(location);
                            System.out.println("----" + disMeter);

                            lastGpsLocation = new Location(location);
                            // getSpeed is metres per second; times 3.6 gives km/h rounded to two
                            // places, so 5.0 m/s shows 18.0.
                            speedMeter = location.getSpeed();

                            speed = (speedMeter * 3.6);
                            speed = Math.round(speed * 100) / 100.0d;
                            System.out.println("ssssssssss" + speed);
                            speedTV.setText(String.valueOf(speed + ""));
                            Double totdisKm = 0.0;
                            // This holds kilometres: 1234.5 m gives
                            // 1.2345, shown as 1.23.
                            Double distanceKm = disMeter / 1000;
                            // When emrgstart is 1, the earlier total in lastDis is added to this
                            // session's rounded kilometres, so 1.23 plus 2.5 gives 3.73, and the
                            // earlier duration and waiting are re-shown on every reading.
                            if (commonFunction.emrgstart == 1) {
                                totdisKm = totdisKm + Math.round(distanceKm * 100) / 100.0d;
                                dis1 = totdisKm + commonFunction.lastDis;
                                lduration.setText(commonFunction.lastDur);
                                lwait.setText(commonFunction.lastWat);
                                System.out.println("----10--" + dis1);
                            } else {
                                dis1 = Math.round(distanceKm * 100) / 100.0d;
                                System.out.println("------" + dis1);
                            }
                            // disTV must stay a plain number, because the end dialog parses it
                            // with Double.valueOf.
                            disTV.setText(String.valueOf(dis1 + ""));

                        }
                    } catch (Exception ex) {
                        // An exception during one reading is logged and the next reading is
                        // handled as usual.
                        System.out.println("egetmessage" + ex.getMessage());
                    }
                }

                @Override
                public void onProviderDisabled(String provider) {
                    // Switching GPS off mid-ride raises the settings dialog with
                    // REQUEST_CHECK_SETTINGS_MID.
                    displayLocationSettingsRequestMiddle(Startride.this);
                }

                @Override
                public void onProviderEnabled(String provider) {

                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {

                }
            };
            // Minimum time 0 and minimum distance 0 deliver every GPS reading; the listener runs
            // on the calling thread's looper, which here is the main thread, so it can set views
            // directly.
            gpsLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, loclis);
        } catch (Exception e) {
            System.out.println("gyggh" + e.getMessage());
        }
    }

    /**
     * Raised when GPS is switched off during a ride. Success is only logged, and the resolution
     * answer comes back as REQUEST_CHECK_SETTINGS_MID, where it is also only logged; no new
     * readings arrive while GPS stays off.
     */
    private void displayLocationSettingsRequestMiddle(Context context) {
        final GoogleApiClient googleApiClient = new GoogleApiClient.Builder(context)
                .addApi(LocationServices.API).build();
        googleApiClient.connect();

        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(5000);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
        builder.setAlwaysShow(true);

        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {
                googleApiClient.disconnect();
                final Status status = result.getStatus();
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:

                        System.out.println("All location settings are satisfied.");
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:

                        System.out.println("Location settings are not satisfied. Show the user a dialog to upgrade location settings ");
                        try {
                            status.startResolutionForResult((Startride.this), REQUEST_CHECK_SETTINGS_MID);
                        } catch (IntentSender.SendIntentException e) {
                            System.out.println("PendingIntent unable to execute request.");
                        }
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:

                        System.out.println("Location settings are inadequate, and cannot be fixed here. Dialog not created.");
                        break;
                }
            }
        });
    }

    /**
     * Back is consumed and does nothing, so the screen is left only by ending the ride or by
     * declining the start settings dialog.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Called by driverStatusTask after the report sent from onDestroy; any non-null reply sets
     * onoffbtnId to 4 and driver_status to 2, while null changes nothing.
     */
    @Override
    public void processFinish(String output) {
        if (output != null) {
            commonFunction.onoffbtnId = 4;
            commonFunction.driver_status = 2;
        }
    }

    /**
     * Blocking Apache HttpClient form of the status update. It posts the counters to the
     * RIDE_STATUS_UPDATE endpoint and then sleeps 4 s on its worker; with a zero duration the form
     * is posted empty. It returns result1, or null on any exception.
     */
    private class CurrTimeServ extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {

            try {

                String POST_URL = commonFunction.api + commonFunction.php_RIDE_STATUS_UPDATE;
                HttpPost httppost = new HttpPost(POST_URL);
                HttpClient httpclient = new DefaultHttpClient();
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                if (!(c_Duration.equalsIgnoreCase("00:00:00") || c_Duration.equalsIgnoreCase("0:00:00"))) {
                    nameValuePairs.add(new BasicNameValuePair("userid", commonFunction.userid));
                    nameValuePairs.add(new BasicNameValuePair("referanceid", commonFunction.bookingRef));
                    nameValuePairs.add(new BasicNameValuePair("cur_distance2", c_Distance));
                    nameValuePairs.add(new BasicNameValuePair("cur_speed2", c_speed));
                    nameValuePairs.add(new BasicNameValuePair("cur_fare2", ""));
                    nameValuePairs.add(new BasicNameValuePair("cur_duration2", c_Duration));
                    nameValuePairs.add(new BasicNameValuePair("cur_waitingtime2", c_waitng));

                }
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                System.out.println("currservice Ride status task userid=" + commonFunction.userid + "bookingid" + commonFunction.bookingRef);
                System.out.println("currservice Ride status task =" + c_speed + " dur" + c_Duration + " wait " + c_waitng + " " + c_Distance);
                // Execute HTTP Post Request

                String response = httpclient.execute(httppost, new BasicResponseHandler());
                System.out.println("Ride status task stsofRide=" + response);


                JSONObject jObj = new JSONObject(response);
                String success = jObj.getString("success");
                System.out.println("Ride status task stsofRide==" + success);
                if (Integer.parseInt(success) == 0) {
                    System.out.println("Ride status task failureride");
                    String message = jObj.getString("message");
                    System.out.println("Ride status task stsofRide message" + message);

                } else {
                    System.out.println("Ride status task stsofRide success");

                }
                Thread.sleep(4000);
            } catch (Exception e) {
                System.out.println("catch currTripservice error" + e.getMessage());
                return null;
            }
            return result1;
        }
    }

    /**
     * Status loop thread: each pass takes fresh snapshots of duration and distance, queues
     * ridestatusupdateMethod and sleeps 30 s. It is a daemon, so it does not keep the process
     * alive.
     */
    private class BackgroudMethod extends Thread {

        @Override
        public void run() {

            // Looper.prepare attaches a Looper to this thread; Looper.loop is never called, so
            // nothing posted to that looper runs.
            Looper.prepare();
            while (running) {
                System.out.println("My Service thread Executed!");
                try {
                    System.out.println("currservice");
                    // Waiting and speed are cleared and not read again, so each periodic request
                    // sends them empty.
                    c_waitng = "";
                    c_Distance = "";
                    c_speed = "";

                    c_Duration = Duration.getText().toString();
                    System.out.println("durationgettext" + c_Duration);

                    c_Distance = disTV.getText().toString();

                    ridestatusupdateMethod();
                    // running is checked after each sleep, so the thread exits within 30 s of
                    // running turning false, without another send.
                    Thread.sleep(30000);
                } catch (InterruptedException e) {
                    // An interrupt is only logged, and the loop goes on while running is true.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Posts the booking reference as refid and returns the "success" text, or null on any
     * exception, after a 4 s sleep; its own fields shadow the outer static ones of the same names.
     */
    private class Checkelmstatus extends AsyncTask<String, Void, String> {
        String response = "";
        String str_result = "";
        String str_message = "";

        @Override
        protected String doInBackground(String... params1) {
            try {
                String POST_URL = commonFunction.api + commonFunction.php_chkelmstatus;
                HttpPost httppost1 = new HttpPost(POST_URL);
                HttpClient httpclient = new DefaultHttpClient();

                List<NameValuePair> pairs = new ArrayList<NameValuePair>();
                pairs.add(new BasicNameValuePair("refid", commonFunction.bookingRef));
                System.out.println("chk elmstatus input" + commonFunction.bookingRef);
                httppost1.setEntity(new UrlEncodedFormEntity(pairs));
                response = httpclient.execute(httppost1, new BasicResponseHandler());
                System.out.println("chk elmstatus response" + response.toString());
                JSONObject jsonObject = new JSONObject(response);
                str_result = jsonObject.getString("success");
                if (Integer.parseInt(str_result) == 0) {
                    System.out.println("chk elmstatus failure");
                    str_message = jsonObject.getString("message");
                } else if (Integer.parseInt(str_result) == 1) {
                    System.out.println("chk elmstatus success");
                }

                Thread.sleep(4000);
            } catch (Exception e) {
                System.out.println("catch elmstatus error" + e.getMessage());
                return null;
            }

            return str_result;
        }
    }

    /**
     * Posts the driver's current position with hasCustomer "1", the booking reference and the
     * vehicle number, and returns "success" or null. It uses the outer static response, str_result
     * and str_message, so it shares them with the Volley handlers.
     */
    private class satrtlatlang extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {

            try {

                String POST_URL = commonFunction.api + commonFunction.php_drive_hascutomer;
                HttpPost httppost = new HttpPost(POST_URL);
                HttpClient httpclient = new DefaultHttpClient();

                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("currentLatitude", lati));
                nameValuePairs.add(new BasicNameValuePair("currentLongitude", longi));
                nameValuePairs.add(new BasicNameValuePair("hasCustomer", "1"));
                nameValuePairs.add(new BasicNameValuePair("driverid", driverDb.getdriverid()));
                nameValuePairs.add(new BasicNameValuePair("referenceid", commonFunction.bookingRef));
                nameValuePairs.add(new BasicNameValuePair("vehicleReferenceNumber", driverDb.getvehicleno()));
                System.out.println("starthascus input" + lati + " " + longi + "1" + MainActivity.DriverId + commonFunction.bookingRef + MainActivity.DriverVehicle);

                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                response = httpclient.execute(httppost, new BasicResponseHandler());
                System.out.println("starthascus response" + response.toString());

                JSONObject jobj1 = new JSONObject(response);
                str_result = jobj1.getString("success");
                if (Integer.parseInt(str_result) == 0) {
                    System.out.println("starthascus failure");
                    str_message = jobj1.getString("message");
                } else if (Integer.parseInt(str_result) == 1) {
                    System.out.println("starthascus success");
                    // The product array is only looked up; if it is missing, getJSONArray throws
                    // and the task returns null.
                    jobj1.getJSONArray("product");

                }

                Thread.sleep(4000);
            } catch (Exception e) {
                System.out.println("catch Addingaddress error" + e.getMessage());
                return null;
            }
            return str_result;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected void onPostExecute(String result) {

            if (result != null) {
                // "1" and the text "null" show nothing; any other code shows the server message,
                // and a null result shows the generic error.
                if (result.equals("1") || result.equals("null")) {

                } else {
                    final Snackbar snackbar = Snackbar.make(relaystart, str_message, Snackbar.LENGTH_LONG);
                    snackbar.show();

                }
            } else {
                final Snackbar snackbar = Snackbar.make(relaystart, getResources().getString(R.string.somethingwentwrong), Snackbar.LENGTH_LONG);
                snackbar.show();

            }
        }
    }

    /**
     * Blocking form of the resume fetch. On any success code other than "0" it reads the "product"
     * array with the last element winning, and onPostExecute shows the earlier duration and
     * waiting only for "1". Other non-null codes show message, which is set only for "0", so they
     * show whatever message last held.
     */
    class emergencyride extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {

            try {
                HttpClient httpclient = new DefaultHttpClient();
                String POST_URL = commonFunction.api + commonFunction.php_EMERGENCY_RIDE;
                HttpPost httppost = new HttpPost(POST_URL);
                List<NameValuePair> plist = new ArrayList<NameValuePair>();
                plist.add(new BasicNameValuePair("userid", commonFunction.userid));
                plist.add(new BasicNameValuePair("referanceid", commonFunction.bookingRef));
                plist.add(new BasicNameValuePair("driverid", driverDb.getdriverid()));
                System.out.println("getcuride=" + commonFunction.userid + commonFunction.bookingRef + driverDb.getdriverid());
                httppost.setEntity(new UrlEncodedFormEntity(plist, "UTF-8"));
                String response = httpclient.execute(httppost, new BasicResponseHandler());
                System.out.println("response" + response.toString());
                Log.d("response", response.toString());

                JSONObject jObj = new JSONObject(response);
                // result is static and shared with startPost.
                result = jObj.getString("success");
                if (Integer.parseInt(result) == 0) {
                    System.out.println("emergency ride failure");
                    message = jObj.getString("message");
                } else {
                    System.out.println("emergency ride success");
                    JSONArray jarraySuccess = jObj.getJSONArray("product");
                    for (int i = 0; i < jarraySuccess.length(); i++) {
                        JSONObject object = jarraySuccess.getJSONObject(i);
                        emer_dist = object.getString("cur_distance");
                        System.out.println("emergency dt=" + emer_dist);
                        emer_speed = object.getString("cur_speed");
                        System.out.println("emergency sp=" + emer_speed);
                        emer_fare = object.getString("cur_fare");
                        System.out.println("emergency f=" + emer_fare);
                        emer_duration = object.getString("cur_duration");
                        System.out.println("emergency du=" + emer_duration);
                        emer_waiting = object.getString("cur_waitingtime");
                        System.out.println("emergency w=" + emer_waiting);
                        drv_picadd = object.getString("drvpickadd");
                        System.out.println("emergency w=" + drv_picadd);

                        System.out.println("----dis=" + emer_dist + "speed=" + emer_speed + "fare" + emer_fare + "duration=" + emer_duration + "wait" + emer_waiting);
                    }
                }

            } catch (Exception e) {
                return null;
            }
            return result;
        }

        protected void onPreExecute() {
            commonFunction.showTProgress(Startride.this);
        }

        protected void onPostExecute(final String success) {
            commonFunction.dismissTProgress();
            if (success != null) {
                if (success.equals("1")) {
                    lduration.setText(emer_duration);
                    lwait.setText(emer_waiting);
                    plus.setVisibility(View.VISIBLE);
                    plus1.setVisibility(View.VISIBLE);
                } else {
                    Snackbar.make(relaystart, message, Snackbar.LENGTH_LONG).show();
                }
            } else {
                Snackbar.make(relaystart, getResources().getString(R.string.somethingwentwrong), Snackbar.LENGTH_LONG).show();
            }

        }
    }

    /**
     * Blocking form of the start request with the counter snapshots and the pickup address.
     * doInBackground returns the static result even when the request throws, so it can carry the
     * value of an earlier request; onPostExecute treats "1" as started and applies the same steps
     * as startrideMethod.
     */
    private class startPost extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {

            try {
                System.out.println("notifyyyyy");
                HttpClient httpclient = new DefaultHttpClient();
                String POST_URL = commonFunction.api + commonFunction.php_START_RIDE;
                HttpPost httppost = new HttpPost(POST_URL);
                List<NameValuePair> plist = new ArrayList<NameValuePair>();
                plist.add(new BasicNameValuePair("userid", commonFunction.userid));
                plist.add(new BasicNameValuePair("bookingid", commonFunction.bookingRef));
                plist.add(new BasicNameValuePair("driverid", driverDb.getdriverid()));
                plist.add(new BasicNameValuePair("cur_distance2", c_Distance));
                plist.add(new BasicNameValuePair("cur_speed2", c_speed));
                plist.add(new BasicNameValuePair("cur_fare2", ""));
                plist.add(new BasicNameValuePair("cur_duration2", c_Duration));
                plist.add(new BasicNameValuePair("cur_waitingtime2", c_waitng));
                plist.add(new BasicNameValuePair("drvpickadd", commonFunction.Pickup_Add));
                System.out.println("start ride-------" + commonFunction.Pickup_Add);
                System.out.println("start ride-------" + c_Duration + " speed " + c_speed + " dis " + c_Distance + " waiting " + c_waitng);
                httppost.setEntity(new UrlEncodedFormEntity(plist, "UTF-8"));
                System.out.println("start ride userid=" + commonFunction.userid + "bookingRef" + commonFunction.bookingRef + "driverid" + driverDb.getdriverid());
                String response = httpclient.execute(httppost, new BasicResponseHandler());
                System.out.println("Job response" + response.toString());

                JSONObject jObj = new JSONObject(response);
                result = jObj.getString("success");
                System.out.println("Job result=" + result);
                if (Integer.parseInt(result) == 0) {
                    // The message is read but not kept; a missing message throws, and the result
                    // already assigned is still returned.
                    jObj.getString("message");
                    System.out.println("startridefailure");
                } else if (Integer.parseInt(result) == 1) {
                    jObj.getString("message");
                    System.out.println("startridesuccess");
                }
            } catch (Exception e) {
                System.out.println("Job error" + e.getMessage());
            }
            return result;
        }

        protected void onPreExecute() {
            commonFunction.showTProgress(Startride.this);
        }

        protected void onPostExecute(final String success) {
            commonFunction.dismissTProgress();
            if (success.equals("1")) {
                try {
                    starrtride.setVisibility(View.GONE);
                    endride.setVisibility(View.VISIBLE);
                    System.out.println("star ride page handler userid=" + commonFunction.userid + "bookingid" + commonFunction.bkngid
                            + "driverid" + driverDb.getdriverid());
                    getLOC();
                    show_hl = 1;
                    furl = murl;
                    st = true;
                    bookingId.setText(commonFunction.bookingRef);
                    startTime = SystemClock.elapsedRealtime();
                    customHandler.postDelayed(updateTimerThread, 0);
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    i = 0;
                    w_m = 0;
                    lastGpsLocation = null;
                    lastNetworkLocation = null;
                    lastKnownLocation = null;
                    MainActivity.apl = 0;
                    commonFunction.onoffbtnId = 5;
                    trkRd = true;
                    System.out.println("start ride" + trkRd);
                    isRideStarted = true;

                } catch (Exception ex) {
                }
            }
        }
    }

    /**
     * Builds the duration text from elapsed time and reposts itself with no delay until EndRide
     * removes it from customHandler.
     */
    public static Runnable updateTimerThread = new Runnable() {
        public void run() {
            // elapsedRealtime keeps advancing while the device is in deep sleep, so that time is
            // counted in the shown duration.
            timeInMilliseconds = SystemClock.elapsedRealtime() - startTime;
            updatedTime = timeSwapBuff + timeInMilliseconds;
            // 3,723,456 ms gives 3723 s, then 62 min and 1 h, and the remainders leave 3 s and 2
            // min, shown as "1:02:03"; hours are not zero-padded, minutes and seconds are.
            secs = (int) (updatedTime / 1000);
            mins = secs / 60;
            hr = mins / 60;
            secs = secs % 60;
            mins = mins % 60;
            int milliseconds = (int) (updatedTime % 1000);
            Duration.setText("" + hr + ":"
                    + String.format(Locale.ENGLISH, "%02d", mins) + ":"
                    + String.format(Locale.ENGLISH, "%02d", secs));
            int tmins = mins / 15;
            customHandler.postDelayed(this, 0);
        }
    };

    /**
     * Stops the update loop and GPS updates first, then reports the driver status with the
     * coordinates read in onCreate.
     */
    @Override
    protected void onDestroy() {
        running = false;
        // GPS updates end with the screen; a resumed ride registers them again in distance().
        if (gpsLocationManager != null && loclis != null)
            gpsLocationManager.removeUpdates(loclis);
        // String.valueOf on a null Double yields the text "null", which is then sent as that
        // coordinate.
        String mylat = String.valueOf(MyLat);
        String mylong = String.valueOf(MyLong);
        System.out.println("Start Ride Destroy" + commonFunction.driver_status + " " + commonFunction.onoffbtnId + " " + mylat + " " + mylong);
        try {
            if (mylat != null && mylong != null) {
                // The status report is sent only when MainActivity's version code is set.
                if (MainActivity.str_versioncode != null) {
                    Post(driverDb.getdriverid(), mylat, mylong, commonFunction.driver_status, MainActivity.str_versioncode);
                    System.out.println("start activity postmethodinputs" + driverDb.getdriverid() + mylat + mylong + commonFunction.driver_status + MainActivity.str_versioncode);
                    System.out.println("start activity onoffstatus" + commonFunction.driver_status + " " + commonFunction.onoffbtnId);
                }
            }
        } catch (Exception e1) {
            e1.printStackTrace();
            System.out.println("Error while test stsofride catch" + e1.getMessage());
        }

        super.onDestroy();
    }

    /**
     * Sends the driver's status only when IsInternetOn reports a connection; the reply returns
     * through processFinish, and any exception is only logged.
     */
    private void Post(String driverid, String latitude, String logitude, int driverstatus, String versioncode) {
        try {
            if (commonFunction.IsInternetOn()) {
                System.out.println("startride onoffstatus" + commonFunction.driver_status + " " + commonFunction.onoffbtnId);
                driverStatusTask.updateDriverStatus(currentTripResponse, driverid, "", latitude, logitude, String.valueOf(driverstatus), "DRIVER", versioncode, commonFunction.bookingRef, "StartRideActivity");
            }
        } catch (Exception e1) {
            System.out.println("Post Method startride excep " + e1.getMessage());
        }

    }

    /**
     * Queues a POST of the snapshot counters with an empty fare; the reply is parsed only to log
     * errorCode. It is called from the BackgroudMethod thread, and Volley delivers the reply and
     * error listeners on the main thread, so the toast on each failed update can show.
     */
    private void ridestatusupdateMethod() {
        // Skipped when the duration text is "00:00:00" (not started) or "0:00:00" (the clock at zero).
        if (!(c_Duration.equalsIgnoreCase("00:00:00") || c_Duration.equalsIgnoreCase("0:00:00"))) {
            String POST_URL = commonFunction.BASEURL + commonFunction.php_ridestatusupdate;
            StringRequest postRequest = new StringRequest(
                    Request.Method.POST, POST_URL, response -> {
                try {

                    JSONObject resobj = new JSONObject(response);
                    System.out.println(TAG + " ridestatusupdateMethod response - " + response);
                    String strresult = resobj.getString("errorCode");
                    System.out.print(TAG + " ridestatusupdateMethod result" + strresult);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }, error -> {

                Toast.makeText(Startride.this, getResources().getString(R.string.pleaseenableinternetconnection), Toast.LENGTH_SHORT).show();
                if (error instanceof NoConnectionError) {
                } else if (error instanceof TimeoutError) {
                    System.out.println("TimeoutError");
                } else if (error instanceof ServerError) {
                    System.out.println("ServerError");
                } else if (error instanceof AuthFailureError) {
                    System.out.println("AuthFailureError");
                } else if (error instanceof NetworkError) {
                    System.out.println("NetworkError");
                }

            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> mParams = new HashMap<>();
                    mParams.put("bookingId", commonFunction.bookingRef);
                    mParams.put("currentDistance", c_Distance);
                    mParams.put("currentSpeed",c_speed);
                    mParams.put("currentFare","");
                    mParams.put("currentWaitingtime", c_waitng);
                    mParams.put("currentDuration", c_Duration);

                    System.out.println(TAG + " ridestatusupdateMethod inputs " + mParams);
                    return mParams;
                }
            };
            postRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0f));
            VolleySingleton.getInstance(this).addToRequestQueue(postRequest);
        }
    }



    private void CurrentTimeVolley() {
        if (!(c_Duration.equalsIgnoreCase("00:00:00") || c_Duration.equalsIgnoreCase("0:00:00"))) {
            // GET form of the status update with the counters concatenated into the query as they
            // are; it is skipped at zero duration like ridestatusupdateMethod, and on error only a
            // missing connection shows a toast.
            JSON_URL_RIDEUPDATE = commonFunction.api + commonFunction.php_RIDEUPDATE + "userid=" + commonFunction.userid + "&referanceid=" +
                    commonFunction.bookingRef + "&cur_distance2=" + c_Distance + "&cur_speed2=" + c_speed + "&cur_fare2=&cur_duration2=" + c_Duration + "&cur_waitingtime2=" + c_waitng;
            System.out.println("RIDEUPDATE URL " + JSON_URL_RIDEUPDATE);
            StringRequest strReq = new StringRequest(Request.Method.GET,
                    JSON_URL_RIDEUPDATE, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    System.out.println("RIDEUPDATE resp" + response.toString());
                    try {
                        JSONObject jObj = new JSONObject(response);
                        String success = jObj.getString("success");
                        if (Integer.parseInt(success) == 0) {
                            System.out.println("RIDEUPDATE FAILURE 0 " + jObj.getString("message").toString());
                        } else if (Integer.parseInt(success) == 1) {
                            System.out.println("RIDEUPDATE SUCCESS");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        System.out.println("RIDEUPDATE Excep " + e.getMessage());
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    if (error instanceof NoConnectionError) {
                        Toast.makeText(Startride.this, getResources().getString(R.string.pleaseenableinternetconnection), Toast.LENGTH_SHORT).show();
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
            MyApplication.getInstance().addToRequestQueue(strReq,
                    "req_rideupdate");
        }
    }

    /**
     * Builds locationInfo from the last GPS reading, or from the network one when there is no GPS
     * reading, and sets lastKnownLocation to the one used. Age uses integer division, so a reading
     * 150,000 ms old shows "2 Minutes Old". A null reading throws inside the try and falls through
     * to the next source; with neither, "No Network Info" is appended.
     */
    private void getLOC() {
        try {
            locationInfo = lastGpsLocation.getLatitude() + " " + lastGpsLocation.getLongitude()+"\n" +
                    (System.currentTimeMillis() - lastGpsLocation.getTime()) / 1000 / 60 + " Minutes Old"; //print the timestamp on the location
            lastKnownLocation = lastGpsLocation;
        } catch (Exception e) {
            locationInfo = "No/Old Satellite Info" + "\n" + "(Required For Speed And Distance)" + "\n";
            try {
                locationInfo += "Cell Triangulation: " + lastNetworkLocation.getLatitude() + " " + lastNetworkLocation.getLongitude()+"\n" +
                        (System.currentTimeMillis() - lastNetworkLocation.getTime()) / 1000 / 60 + " Minutes Old";
                lastKnownLocation = lastNetworkLocation;
            } catch (Exception f) {
                locationInfo += "No Network Info";
            }
        }
    }

}
