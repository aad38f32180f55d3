/*
 * Runs the driver's screen between accepting a booking and reaching the customer. It shows the
 * pickup, drop-off, customer and notes held in CommonFunction, and puts markers for them on a map.
 * It also offers a call button and a navigation button. Pressing the arrived button first checks
 * the device location settings. After a debounced confirmation dialog, it POSTs the booking and
 * driver ids to the arrived endpoint. If the server replies with error code 0, it sets the shared
 * trip flags and hands over to Startride. When the screen is destroyed, it reports the driver's
 * status and last coordinates through DriverStatusTaskVolley, whose answer comes back to
 * processFinish.
 */
package com.ralrafen.swayed.Activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.os.SystemClock;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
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
import com.ralrafen.swayed.Support.MyApplication;
import com.ralrafen.swayed.Support.Sms_Global_Mobily;
import com.ralrafen.swayed.Support.VolleySingleton;
import com.ralrafen.swayed.Support.getDb;
import com.ralrafen.swayed.Task.CurrentTrip_Response;
import com.ralrafen.swayed.Task.DriverStatusTaskVolley;
import com.onesignal.OneSignal;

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
import org.json.JSONException;
import org.json.JSONObject;

public class arrived_picuplocation extends AppCompatActivity implements OnMapReadyCallback, CurrentTrip_Response {
    String TAG = arrived_picuplocation.class.getSimpleName();
    Sms_Global_Mobily sms;
    /**
     * Holds this activity as the callback passed to updateDriverStatus, so the status result comes
     * back through processFinish.
     */
    CurrentTrip_Response currentTripResponse;
    //Declaring the textview and button
    TextView pickuplocation, droplocation, customername, customermobily, bookingid;
    Button navigation, arrivedatpickuplocate;
    CommonFunction commonFunction;
    //Class to get Driver info from db
    getDb gdp;
    /**
     * Sends the driver status update from Post when the screen is destroyed.
     */
    DriverStatusTaskVolley driverStatusTask;
    /**
     * Copied from CommonFunction once in onCreate and read again in onDestroy. They are not
     * refreshed in between, so the destroy-time report carries the position from when the screen
     * opened.
     */
    public static Double MyLat, MyLong;
    //Static values shown in the snackbar after the background request
    public static String str_message = "", result1 = "", str_identify_msg = "";
    public static String response = "";
    MediaPlayer mediaPlayer;
    RelativeLayout relayout;
    TextView tv_notes;
    LinearLayout lay_notes;

    String JSON_URL_ARRIVED = "";

    /**
     * Request code given to startResolutionForResult. onActivityResult matches it to learn whether
     * the user turned location on.
     */
    protected static final int REQUEST_CHECK_SETTINGS_ARRIVED = 1;
    /**
     * Time of the last accepted arrival attempt, in elapsed-realtime milliseconds. Both the
     * settings callback and onActivityResult share it, so the confirmation dialog opens at most
     * once per second.
     */
    private long mLastClickTime = 0;

    public static String DriverName = "";
    public static String DriverMob = "";
    public static String DriverVehicle = "";
    public static String DriverCarType = "";
    public static String CaptainNo = "";
    public static String Url = "";
    public static String pickloclng = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen is locked to portrait only on Android versions below 8.0. Newer versions keep
        // the orientation set in the manifest or by the system.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // StrictMode detects every VM-level violation, such as leaked closeables or file URI
        // exposure, and only logs them, so they never crash the app.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectAll().penaltyLog().build());
        setContentView(R.layout.arrived_pickup);

        //Stop the service
        try {
            // The service's running flag is cleared before stopService, so any loop that checks
            // the flag can stop. Failures here are printed and ignored, so the screen still opens.
            MyService.running_serv = false;
            stopService(new Intent(getApplicationContext(), MyService.class));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // CommonFunction carries the current trip's fields (locations, customer data, booking
        // reference, status codes) that fill this screen and go into the requests.
        commonFunction = new CommonFunction(this);
        //pass the activity reference to getDB Class in this way
        gdp = new getDb(this);
        sms = new Sms_Global_Mobily(this);
        // Lets the status request below report back to processFinish on this activity.
        currentTripResponse = this;
        driverStatusTask = new DriverStatusTaskVolley(this);
        //RelativeLayout for snackbar
        relayout = (RelativeLayout) findViewById(R.id.arrivedpickloc);
        //assigning values to the textviews
        pickuplocation = (TextView) findViewById(R.id.picklocation);
        droplocation = (TextView) findViewById(R.id.droplocation);
        customername = (TextView) findViewById(R.id.customername);
        customermobily = (TextView) findViewById(R.id.mobilenum);
        arrivedatpickuplocate = (Button) findViewById(R.id.arrivedatpickuplocate);
        bookingid = (TextView) findViewById(R.id.bookid);
        navigation = (Button) findViewById(R.id.navigation);
        tv_notes = (TextView) findViewById(R.id.tv_notes);
        lay_notes = (LinearLayout) findViewById(R.id.lay_notes);

        //Show the booking notes when there are any
        if (!commonFunction.notes.equals("")) {
            lay_notes.setVisibility(View.VISIBLE);
            tv_notes.setText(commonFunction.notes); }

        //Clear OneSignal notifications
        OneSignal.clearOneSignalNotifications();

        // Silences the new-booking alert that is still sounding, as the driver is now on the way.
        commonFunction.notifystop(this); //stop notification
        System.out.println("Media Start");

        // Fill the trip details into the textviews
        pickuplocation.setText(commonFunction.picloc);
        droplocation.setText(commonFunction.droploc);
        customername.setText(commonFunction.cusfname);
        // Shows the phone number with a leading plus and underlined, so it reads as a tappable
        // link.
        customermobily.setText(Html.fromHtml("<u>+" + commonFunction.cusphn + "<u>"));
        bookingid.setText(getResources().getString(R.string.bookid) + " : " + commonFunction.bookingRef);
        // Status 2 marks the driver as heading to pickup. onDestroy sends this value to the
        // server, and processFinish sets it again.
        commonFunction.driver_status = 2;

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapView);
        // The map loads asynchronously. Markers are drawn later in onMapReady, after the trip
        // fields above are set.
        mapFragment.getMapAsync(this);

        //Update location Current lat
        commonFunction.latlanreceive();
        // Keeps the current position in static fields for the status report in onDestroy.
        MyLat = commonFunction.curlat;
        MyLong = commonFunction.curlng;

        //Called when click the caller icon
        customermobily.setOnClickListener(new View.OnClickListener() {
            @Override
            @SuppressLint("MissingPermission")
            public void onClick(View v) {
                // ACTION_CALL dials straight away and needs CALL_PHONE granted at runtime; without
                // it the dialer opens with the number. The annotation only silences lint.
                Intent intentgetcall = new Intent(ActivityCompat.checkSelfPermission(arrived_picuplocation.this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED ? Intent.ACTION_CALL : Intent.ACTION_DIAL);
                // The tel: URI carries the customer number without the plus that the label shows.
                intentgetcall.setData(Uri.parse("tel:" + commonFunction.cusphn));
                startActivity(intentgetcall);
            }
        });

        //Called when click the navigation icon
        navigation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = "";
                // A coordinate of exactly 0.0 is treated as unknown, so the button does nothing
                // until both pickup coordinates are set.
                if (commonFunction.cuslat != 0.0 && commonFunction.cuslng != 0.0) {
                    try {
                        // Deep link with the pickup latitude and longitude and navigate=yes, so
                        // the navigation app starts routing at once. For example, 24.7,46.6 gives
                        // ll=24.7,46.6.
                        url = "waze://?ll=" + String.valueOf(commonFunction.cuslat) + "," + String.valueOf(commonFunction.cuslng) + "&navigate=yes";
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                    } catch (ActivityNotFoundException ex) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.waze"));
                        startActivity(intent);
                    }
                }
            }
        });

        //Called when click the arrived button
        arrivedatpickuplocate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Arrival is not confirmed directly. The location settings check runs first, and
                // the confirmation dialog only follows once GPS is satisfied.
                displayLocationSettingsRequest(arrived_picuplocation.this);
            }
        });
    }
    //Display Arrived Alert for customer
    private void Display_ArrivedAlert() {
        //Creating an alert dialog to confirm the arrival
        AlertDialog.Builder builder = new AlertDialog.Builder(arrived_picuplocation.this);
        // The dialog can't be dismissed by tapping outside or pressing Back. The driver must
        // answer yes or no.
        builder.setTitle(R.string.alert);
        builder.setMessage(R.string.notifycustom)
                .setCancelable(false)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        System.out.println("Media stop");
                        // Yes sends the arrival to the server. No just closes the dialog, leaving
                        // the driver on this screen.
                        arrivedMethod();
                    }
                }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            //if user selects no, then the dialog will be closed
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    //Arrived pick-up location
    private void arrivedMethod() {
        // Without a connection, no progress dialog is shown and the user only gets a toast.
        if (commonFunction.isInternetOn()) {
            commonFunction.showTProgress(arrived_picuplocation.this);
            // The endpoint path is built from the shared base URL and the arrived script name.
            String url = commonFunction.BASEURL + commonFunction.php_arrived;
            Response.Listener<String> res = new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        System.out.println(TAG + " arrivedMethod response - " + response);
                        // The progress dialog is dismissed before the result is checked, so it
                        // closes on every parsed reply, whichever branch follows.
                        commonFunction.dismissTProgress();
                        String result = jsonObject.getString("errorCode");
                        System.out.print(TAG + " arrivedMethod result" + result);
                        // Error code 0 means the server recorded the arrival. Codes 1 and 2 show
                        // the server's Message text, and any other code only closes the progress
                        // dialog.
                        if (Integer.parseInt(result) == 0) {
                            // process 1 and MainActivity.apl 3 mark the trip as arrived at pickup
                            // for the screens that read these shared flags next.
                            commonFunction.process = 1;
                            MainActivity.apl = 3;
                            Intent intent_arrivedpl = new Intent(arrived_picuplocation.this, Startride.class);
                            // Startride receives result "4" as its entry marker.
                            intent_arrivedpl.putExtra("result", "4");
                            startActivity(intent_arrivedpl);
                            // Finishing removes this screen from the back stack, so the driver
                            // can't return to the arrival step.
                            finish();
                        } else if (Integer.parseInt(result) == 1) {
                            String message = jsonObject.getString("Message").toString();
                            Snackbar snackbar = Snackbar.make(relayout, message, Snackbar.LENGTH_LONG);
                            snackbar.show();
                        } else if (Integer.parseInt(result) == 2) {
                            String message = jsonObject.getString("Message").toString();
                            Snackbar snackbar = Snackbar.make(relayout, message, Snackbar.LENGTH_LONG);
                            snackbar.show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        commonFunction.dismissTProgress();
                        Toast.makeText(arrived_picuplocation.this, getResources().getString(R.string.pleaseenableinternetconnection), Toast.LENGTH_SHORT).show();
                    }
                }
            };
            Response.ErrorListener error = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Every Volley error closes the dialog and shows the same internet toast. The
                    // type checks below only log which kind of failure happened.
                    commonFunction.dismissTProgress();
                    Toast.makeText(arrived_picuplocation.this, getResources().getString(R.string.pleaseenableinternetconnection), Toast.LENGTH_SHORT).show();
                    if (error instanceof NoConnectionError) {
                        //unable to connect
                    } else if (error instanceof TimeoutError) {
                        System.out.println("TimeoutError");
                        //unable to retrive the http url connection
                    } else if (error instanceof ServerError) {
                        //server side error
                        System.out.println("ServerError");
                    } else if (error instanceof AuthFailureError) {
                        System.out.println("AuthFailureError");
                        //server side failure
                    } else if (error instanceof NetworkError) {
                        System.out.println("NetworkError");
                        //network failure
                    }
                }
            };
            // Volley sends the map from getParams as a form-encoded POST body of bookingId and
            // driverId. The driver id is read from the local database at send time.
            StringRequest request = new StringRequest(Request.Method.POST, url, res, error) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    final HashMap<String, String> params = new HashMap<String, String>();
                    params.put("bookingId", commonFunction.bookingRef);
                    params.put("driverId", gdp.getdriverid());
                    System.out.println(TAG + " arrivedMethod input " + params);
                    return params;
                }
            };
            // Sets an initial timeout of 0 ms, with Volley's default retry count and backoff
            // multiplier.
            request.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // The request goes on the app-wide Volley queue, and the response listeners run on the
            // main thread.
            VolleySingleton.getInstance(arrived_picuplocation.this).addToRequestQueue(request);
        } else {
            Toast.makeText(arrived_picuplocation.this, getResources().getString(R.string.pleaseenableinternetconnection), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * GET variant of the arrival call to JSON_URL_ARRIVED. It handles success like arrivedMethod,
     * but reads the failure text from the lowercase "message" key. It only reacts to code 0 and
     * code 2.
     */
    private void ARRIVEDUSINGVOLLEY() {
        System.out.println("ARRIVED URL " + JSON_URL_ARRIVED);
        //Showing the progress dialog
        commonFunction.showTProgress(this);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, JSON_URL_ARRIVED,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        //Disimissing the progress dialog
                        commonFunction.dismissTProgress();
                        System.out.println("ARRIVED resp" + response.toString());
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String result = jsonObject.getString("errorCode");
                            if (Integer.parseInt(result) == 0) {
                                System.out.println("ARRIVED SUCCESS");
                                commonFunction.process = 1;
                                MainActivity.apl = 3;
                                Intent intent_arrivedpl = new Intent(arrived_picuplocation.this, Startride.class);
                                intent_arrivedpl.putExtra("result", "4");
                                startActivity(intent_arrivedpl);
                                finish();
                            } else if (Integer.parseInt(result) == 2) {
                                String str_message = jsonObject.getString("message").toString();
                                System.out.println("ARRIVED FAILURE 0 " + str_message);
                                Snackbar snackbar = Snackbar.make(relayout, str_message, Snackbar.LENGTH_LONG);
                                snackbar.show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            System.out.println("ARRIVED Excep " + e.getMessage());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        //Disimissing the progress dialog
                        commonFunction.dismissTProgress();
                        // Only a missing connection produces a toast here. Other errors just close
                        // the progress dialog.
                        if (error instanceof NoConnectionError) {
                            Toast.makeText(arrived_picuplocation.this, getResources().getString(R.string.pleaseenableinternetconnection), Toast.LENGTH_SHORT).show();
                        }
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                // Declares a JSON content type on the request headers.
                headers.put("Content-Type", "application/json");
                return headers;
            }
        };
        //Adding request to the queue
        MyApplication.getInstance().addToRequestQueue(stringRequest, "req_arrived");
    }
    /**
     * Older arrival call using Apache HttpClient off the main thread. doInBackground stores the
     * server's success flag and message in the static fields, and onPostExecute reads them back on
     * the main thread to choose the next step.
     */
    private class arrivedatpicuplocation_api extends AsyncTask<String, Void, String> {
        //we are doing this task in background thread that's why to implement async
        @Override
        protected String doInBackground(String... params) {
            try {
                System.out.println("notifyyyyy");
                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(commonFunction.api + commonFunction.php_DRIVER_ARRAIVED_AT_PICKUP_LOCATION);
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("userid", commonFunction.userid));
                nameValuePairs.add(new BasicNameValuePair("bookingid", commonFunction.bookingRef));
                nameValuePairs.add(new BasicNameValuePair("driverid", gdp.getdriverid()));

                // The user, booking and driver ids are sent as a UTF-8 form body.
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                System.out.println("arrived userid=" + commonFunction.userid + "bookingid" + commonFunction.bookingRef + "driverid" + gdp.getdriverid());
                String response = httpclient.execute(httppost, new BasicResponseHandler());
                System.out.println("Job response" + response.toString());

                JSONObject jsonObject = new JSONObject(response);
                // Here success 1 means arrived and 0 means failure with a message, the reverse of
                // the errorCode convention used in arrivedMethod.
                result1 = jsonObject.getString("success");
                System.out.println("Job result=" + result1);
                if (Integer.parseInt(result1) == 0) {
                    //displaying the alert failure message
                    str_message = jsonObject.getString("message");
                    System.out.println("cancelridefailure");
                } else if (Integer.parseInt(result1) == 1) {
                    // On success the server's identify_msg is kept in the static field.
                    str_identify_msg = jsonObject.getString("identify_msg");
                    System.out.println("cancelridesuccess");
                }
            } catch (Exception e) {
                System.out.println("Job error" + e.getMessage());
            }
            return result1;
        }


        @Override
        protected void onPreExecute() {
            // Showing progress dialog
            commonFunction.showTProgress(arrived_picuplocation.this);
        }

        @Override
        protected void onPostExecute(String result1) {
            //Dismiss progress dialog
            commonFunction.dismissTProgress();
            //checks the result
            if (result1.equals("1")) {
                String message = getResources().getString(R.string.tv_dearcustomerurbooking) + " " + commonFunction.bookingRef + " " + getResources().getString(R.string.tv_msgarrived);
                commonFunction.process = 1;
                MainActivity.apl = 3;
                Intent intent_arrivedpl = new Intent(arrived_picuplocation.this, Startride.class);
                intent_arrivedpl.putExtra("result", "4");
                startActivity(intent_arrivedpl);
                finish();
            } else if (result1.equals("0")) {
                //shows snackbar if the alert failure occurs
                Snackbar snackbar = Snackbar.make(relayout, str_message, Snackbar.LENGTH_LONG);
                snackbar.show();
            } else {
                //shows snackbar if the network error occurs
                Snackbar snackbar = Snackbar.make(relayout, getResources().getString(R.string.pleaseenableinternetconnection), Snackbar.LENGTH_LONG);
                snackbar.show();
            }
        }
    }

    //If GPS disable,this dialog will appear requesting to turn on GPS
    private void displayLocationSettingsRequest(Context context) {
        // A new API client is built and connected for each check, then disconnected in the result
        // callback.
        GoogleApiClient googleApiClient = new GoogleApiClient.Builder(context)
                .addApi(LocationServices.API).build();
        googleApiClient.connect();

        LocationRequest locationRequest = LocationRequest.create();
        // High accuracy, with a 10 s interval and 5 s fastest interval, describes the GPS level
        // the app needs. The check compares the device settings against this request.
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(5000);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);

        // Always showing the dialog drops the "never" option, so the driver can't permanently skip
        // the enable-location prompt.
        builder.setAlwaysShow(true);

        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {
                // The client is released as soon as the answer arrives, since it is only needed
                // for this one check.
                googleApiClient.disconnect();
                final Status status = result.getStatus();
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        System.out.println("All location settings are satisfied.");
                        //Next page call
                        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                            return;
                        }
                        mLastClickTime = SystemClock.elapsedRealtime();
                        Display_ArrivedAlert();

                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        System.out.println("Location settings are not satisfied. Show the user a dialog to upgrade location settings ");

                        // The system dialog to turn location on returns its answer to
                        // onActivityResult with REQUEST_CHECK_SETTINGS_ARRIVED.
                        try {
                            // Show the dialog by calling startResolutionForResult(), and check the result in onActivityResult().
                            status.startResolutionForResult(arrived_picuplocation.this, REQUEST_CHECK_SETTINGS_ARRIVED);
                        } catch (IntentSender.SendIntentException e) {
                            System.out.println("PendingIntent unable to execute request.");
                        }
                        break;
                    // Settings can't be changed from here, so nothing else happens and the driver
                    // stays on this screen.
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        System.out.println("Location settings are inadequate, and cannot be fixed here. Dialog not created.");
                        break;
                }
            }
        });

    }

    //Display GPS ON
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Check for the integer request code originally supplied to startResolutionForResult().
        switch (requestCode) {
            // Only answers to the location settings prompt are handled. Other request codes are
            // ignored.
            case REQUEST_CHECK_SETTINGS_ARRIVED:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        System.out.println("User agreed to make required location settings changes.");
                        //next page call
                        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                            return;
                        }
                        mLastClickTime = SystemClock.elapsedRealtime();
                        Display_ArrivedAlert();

                        break;
                    case Activity.RESULT_CANCELED:
                        // Refusing to turn location on sends the driver to GPSActivity and closes
                        // this screen.
                        startActivity(new Intent(this, GPSActivity.class));
                        finish();
                        System.out.println("User chose not to make required location settings changes.");
                        break;
                }
                break;
        }
    }

    @Override   //Passing the lat long value to google map
    public void onMapReady(GoogleMap googleMap) {
        // The map is kept in a static field, which onDestroy clears.
        map = googleMap;
        map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        // The blue my-location dot, its button, the compass and traffic are off. Zoom, scroll and
        // rotate gestures stay on.
        map.setMyLocationEnabled(false);
        map.getUiSettings().setCompassEnabled(false);
        map.setTrafficEnabled(false);
        map.setBuildingsEnabled(true);
        map.getUiSettings().setZoomGesturesEnabled(true);
        map.getUiSettings().setZoomControlsEnabled(false);
        map.getUiSettings().setScrollGesturesEnabled(true);
        map.getUiSettings().setRotateGesturesEnabled(true);
        map.getUiSettings().setMyLocationButtonEnabled(false);

        //This is used to mark the pickup location & drop location in map.
        if (commonFunction.droplat != 0.0 && commonFunction.droplng != 0.0) {
            System.out.println("arrived_location" + commonFunction.droplat + commonFunction.droplng);
            LatLng customer = new LatLng(commonFunction.cuslat, commonFunction.cuslng);
            LatLng drop = new LatLng(commonFunction.droplat, commonFunction.droplng);
            DrawMarker.getInstance(this).draw(map, customer, R.mipmap.pickup_marker, getResources().getString(R.string.pickuploc));
            DrawMarker.getInstance(this).draw(map, drop, R.mipmap.drop_marker, getResources().getString(R.string.dropofloc));
            // The bounds hold only the pickup point, so the camera centres on the customer. The
            // drop marker may lie off screen.
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            builder.include(customer);
            LatLngBounds bounds = builder.build();
            Point size = new Point();
            this.getWindowManager().getDefaultDisplay().getSize(size);
            // The view for the bounds fit is the screen width by 100 px with 10 px padding. The
            // animated zoom to level 14 then overrides the zoom that this fit chose.
            map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, size.x, 100, 10));
            map.animateCamera(CameraUpdateFactory.zoomTo(14.0f));
        } else {
            LatLng customer = new LatLng(commonFunction.cuslat, commonFunction.cuslng);
            DrawMarker.getInstance(this).draw(map, customer, R.mipmap.pickup_marker, getResources().getString(R.string.pickuploc));
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            builder.include(customer);
            LatLngBounds bounds = builder.build();
            Point size = new Point();
            this.getWindowManager().getDefaultDisplay().getSize(size);
            map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, size.x, 100, 10));
            map.animateCamera(CameraUpdateFactory.zoomTo(14.0f));
        }
    }

    /**
     * Shared reference to the current map. It is set in onMapReady and nulled in onDestroy.
     */
    public static GoogleMap map;

    /**
     * Back does nothing here. The screen closes when arrival succeeds or when the driver refuses
     * location.
     */
    @Override
    public void onBackPressed() {
        //Disable back Button
    }

    /**
     * Callback from the status update sent in Post. Any non-null reply sets button id 3 and driver
     * status 2. A null reply leaves both unchanged.
     */
    @Override
    public void processFinish(String output) {
        if (output != null) {
            commonFunction.onoffbtnId = 3;
            commonFunction.driver_status = 2;
        }
    }

    //Send the driver status when the screen is destroyed
    @Override
    protected void onDestroy() {
        try {
            // The static coordinates are turned into text for the request. A null Double becomes
            // the string "null".
            String LatValue = String.valueOf(MyLat);
            String LongValue = String.valueOf(MyLong);
            System.out.println("Arrvied PL Destroy" + commonFunction.driver_status + " " + commonFunction.onoffbtnId + " " + LatValue + " " + LongValue);
            if (LatValue != null && LongValue != null) {
                // The status is posted only once MainActivity has a version code, and that code is
                // sent along with it.
                if (MainActivity.str_versioncode != null) {
                    // Sends the driver id, coordinates, the current driver_status (2 on this
                    // screen) and the version code.
                    Post(gdp.getdriverid(), LatValue, LongValue, commonFunction.driver_status, MainActivity.str_versioncode);
                    System.out.println("arrived activity postmethodinputs" + gdp.getdriverid() + LatValue + LongValue + commonFunction.driver_status + MainActivity.str_versioncode);
                    System.out.println("arrived activity onoffstatus" + commonFunction.driver_status + " " + commonFunction.onoffbtnId); }
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("Error while test stsofride catch" + e.getMessage());
        }
        // The static map would otherwise keep this destroyed screen.
        map = null;
        super.onDestroy();
    }

    //Send update Driver status based on his state
    private void Post(String Driverid, String Latitude, String Longitude, int Status, String versionCode) {
        try {
            // Without a connection the status is not sent, and no retry happens.
            if (commonFunction.IsInternetOn()) {
                System.out.println("arrived onoffstatus" + commonFunction.driver_status + " " + commonFunction.onoffbtnId);
                // Passes an empty second field, the "DRIVER" role, the booking reference and the
                // "ArrivedActivity" label. The reply goes to currentTripResponse, which is this
                // activity's processFinish.
                driverStatusTask.updateDriverStatus(currentTripResponse, Driverid, "", Latitude, Longitude, String.valueOf(Status), "DRIVER", versionCode, commonFunction.bookingRef, "ArrivedActivity"); }
        } catch (Exception ex) {
            System.out.println("Post Method arrived excep " + ex.getMessage()); }
    }
}
