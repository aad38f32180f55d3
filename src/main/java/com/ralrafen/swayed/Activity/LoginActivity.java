/*
 * Runs the driver login screen: it reads a country code, a mobile number and a password, and sends
 * nothing until the device's location settings pass a Play services check. Control runs from the
 * login button to displayLocationSettingsRequest. If settings are satisfied, validation and
 * loginMethod run at once; if not, the system dialog's answer arrives in onActivityResult, which
 * repeats the same validation before loginMethod. loginMethod posts the credentials with Volley
 * and, on errorCode 0, inserts a Driver_Credentials row, saves status flags and opens
 * MainActivity. The str_* fields are the shared state between validation, request parameters and
 * response handlers. LOGINUSINGVOLLEY and the Login task log in against cf.api + cf.php_LOGIN,
 * whose response carries a "success" code and a "product" array.
 */
package com.ralrafen.swayed.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.hbb20.CountryCodePicker;
import com.ralrafen.swayed.DataBase.DataBaseHelper;
import com.ralrafen.swayed.R;
import com.ralrafen.swayed.Support.CommonFunction;
import com.ralrafen.swayed.Support.MyApplication;
import com.ralrafen.swayed.Support.VolleySingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity {

    /**
     * Prefix for the log lines written by loginMethod.
     */
    public static String TAG = LoginActivity.class.getSimpleName();
    public static int back_key = 0;

    /**
     * Shared mutable state. Validation writes str_code, str_login and str_password. The request's
     * getParams reads str_login and str_password later, when Volley builds the body, so both must
     * be set before the request is queued. Each response handler overwrites the driver fields.
     */
    String str_code = "", str_login = "", str_password = "", str_message = "", success1 = "", result = "", str_DName = "", str_driverid = "", str_vehicleNo = "", deviceId = "", str_carType = "", str_url = "", str_phone = "",
            str_result = "", response = "", str_city = "", str_fid = "";
    int show_handler = 0;
    LinearLayout loginlayout;
    CommonFunction cf;
    DataBaseHelper db;
    RadioButton test, prod;
    RadioGroup rd;

    EditText et_login, et_password;
    TextView tv_Reg, tv_fgt;
    Button btnlogin;

    /**
     * Captain and plate details filled from the server reply. Of these, only str_capnum and,
     * outside the Login task, str_pltnum go into the database; the left, middle, right and type
     * parts are only logged.
     */
    String str_capnum = "", str_pltleft = "", str_pltright = "", str_pltmiddle = "", str_pltnum = "", str_plttype = "";
    /**
     * Built by LOGINUSINGVOLLEY as the full GET address, query string included.
     */
    String JSON_URL_LOGIN = "";
    CountryCodePicker ccp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is forced only below Android 8.0; on 8.0 and later this code leaves orientation
        // alone.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Window features must be requested before setContentView, or the framework throws once
        // content is added; that is why this call comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // These helpers are created before the layout and the click handlers, which use both of
        // them.
        cf = new CommonFunction(this);
        db = new DataBaseHelper(this);
        // Keeps the soft keyboard hidden when the screen opens, even though the number field can
        // take focus.
        this.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.new_login);

        ccp = (CountryCodePicker) findViewById(R.id.ccp);
        et_login = (EditText) findViewById(R.id.et_username);
        et_password = (EditText) findViewById(R.id.et_password);
        loginlayout = (LinearLayout) findViewById(R.id.new_login);
        btnlogin = (Button) findViewById(R.id.btnlogin);

        tv_fgt = (TextView) findViewById(R.id.tvfgtpwd);

        if (cf.api.contains("test")) {
        }

        // Tapping login does not call the server directly. The location settings check runs first,
        // and only its success path, or an accepted resolution dialog, leads to loginMethod.
        btnlogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displayLocationSettingsRequest(LoginActivity.this);
            }
        });

        // Opens ForgotPassword with CLEAR_TOP and then finishes this screen, so the login screen
        // does not stay on the back stack beneath it.
        tv_fgt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in1 = new Intent(LoginActivity.this, ForgotPassword.class);
                in1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(in1);
                LoginActivity.this.finish();
            }
        });
    }

    /**
     * Request code passed to startResolutionForResult; onActivityResult matches on this value (1)
     * to know the answer is from the location dialog.
     */
    protected static final int REQUEST_CHECK_SETTINGS_LOGIN = 0x1;

    /**
     * Builds a throwaway GoogleApiClient, asks Play services whether the device settings meet a
     * high-accuracy location request, and routes the answer. A new client is built on every tap
     * and released in the callback.
     */
    private void displayLocationSettingsRequest(final Context context) {
        GoogleApiClient googleApiClient = new GoogleApiClient.Builder(context)
                .addApi(LocationServices.API).build();
        // connect() is asynchronous; the settings check below is queued against the client and
        // answered through the callback.
        googleApiClient.connect();

        LocationRequest locationRequest = LocationRequest.create();
        // These values only describe the requirement being checked, 10000 ms interval and 5000 ms
        // fastest. No location updates are requested here.
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(10000 / 2);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
        // Asks for the resolution dialog to be offered each time the settings fall short.
        builder.setAlwaysShow(true);

        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {
                // Disconnecting first releases the client in every branch of the switch below,
                // including the ones that only log.
                googleApiClient.disconnect();
                final com.google.android.gms.common.api.Status status = result.getStatus();

                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        System.out.println("All location settings are satisfied.");

                        // Same validation sequence as the RESULT_OK branch of onActivityResult; a
                        // change here has to be made there too.
                        str_code = ccp.getSelectedCountryCode();

                        str_login = et_login.getText().toString();
                        str_password = et_password.getText().toString();
                        // Strips exactly one leading zero: "0123" becomes "123", but "00123"
                        // becomes "0123".
                        if (str_login.startsWith("0")) {
                            str_login = str_login.substring(1);
                            System.out.println("newlog mobnum" + str_login);
                        }
                        // Emptiness is tested on trimmed copies, but the untrimmed strings are
                        // what get sent. Input "0" is stripped to "" and so gets the
                        // enter-mobile-number message.
                        if (str_login.trim().equals("")) {

                            Snackbar.make(loginlayout, getResources().getString(R.string.pleaseentermobnum), Snackbar.LENGTH_LONG).show();

                        } else if (str_password.trim().equals("")) {

                            Snackbar.make(loginlayout, getResources().getString(R.string.pleaseenterpassword), Snackbar.LENGTH_LONG).show();

                        } else {
                            // Prefixes the country code with no separator. For example, code "44"
                            // and input "0123" give "44123". str_login is re-read from the field
                            // on each attempt, so repeated taps never stack the prefix.
                            str_login = str_code + str_login;

                            System.out.println("MOB CODE" + str_login);

                            // With no connection, the user gets a Snackbar and no request is made.
                            if (cf.isInternetOn()) {
                                loginMethod();

                            } else {
                                Snackbar.make(loginlayout, getResources().getString(R.string.pleaseenableinternetconnection), Snackbar.LENGTH_LONG).show();
                            }

                        }
                        break;
                    // Settings can be fixed by the user. The system dialog is shown, and its
                    // outcome is delivered to onActivityResult under REQUEST_CHECK_SETTINGS_LOGIN.
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        System.out.println("Location settings are not satisfied. Show the user a dialog to upgrade location settings ");

                        try {
                            // Show the dialog by calling startResolutionForResult(),
                            // and check the result in onActivityResult().
                            status.startResolutionForResult(LoginActivity.this, REQUEST_CHECK_SETTINGS_LOGIN);

                        } catch (IntentSender.SendIntentException e) {
                            System.out.println("PendingIntent unable to execute request.");
                        }
                        break;
                    // Only logged: the user sees no message and no login happens.
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        System.out.println("Location settings are inadequate, and cannot be fixed here. Dialog not created.");
                        break;
                }
            }
        });
    }


    /**
     * Handles the answer to the location settings dialog; other request codes fall through
     * untouched.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CHECK_SETTINGS_LOGIN:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        System.out.println("User agreed to make required location settings changes.");
                        // Accepting the dialog runs the same validation and login sequence as the
                        // SUCCESS case above, reading the fields afresh.
                        str_code = ccp.getSelectedCountryCode();

                        str_login = et_login.getText().toString();
                        str_password = et_password.getText().toString();
                        if (str_login.startsWith("0")) {
                            str_login = str_login.substring(1);
                            System.out.println("newlog mobnum" + str_login);
                        }
                        if (str_login.trim().equals("")) {

                            Snackbar.make(loginlayout, getResources().getString(R.string.pleaseentermobnum), Snackbar.LENGTH_LONG).show();

                        } else if (str_password.trim().equals("")) {

                            Snackbar.make(loginlayout, getResources().getString(R.string.pleaseenterpassword), Snackbar.LENGTH_LONG).show();

                        } else {
                            str_login = str_code + str_login;

                            System.out.println("MOB CODE" + str_login);

                            if (cf.isInternetOn()) {
                                loginMethod();

                            } else {
                                Snackbar.make(loginlayout, getResources().getString(R.string.pleaseenableinternetconnection), Snackbar.LENGTH_LONG).show();
                            }

                        }
                        break;
                    // Declining sends the user to GPSActivity and closes the login screen, so
                    // login cannot go on without location enabled.
                    case Activity.RESULT_CANCELED:

                        startActivity(new Intent(LoginActivity.this, GPSActivity.class));
                        finish();
                        System.out.println("User chose not to make required location settings changes.");
                        break;
                }
                break;
        }
    }

    /**
     * Posts the credentials with Volley and handles the JSON reply on the main thread. On
     * errorCode 0 it stores the driver locally and moves to MainActivity; other codes show the
     * server's Message or open driverblock.
     */
    private void loginMethod() {
        // Connectivity is checked again at the moment of sending; without it, only a Toast is
        // shown.
        if (cf.isInternetOn()) {

            // The progress indicator is dismissed once the body parses as JSON, in the
            // JSONException handler, and in the error listener.
            cf.showTProgress(LoginActivity.this);
            String baselink = cf.BASEURL + cf.php_driverlogin;

            // POST to cf.BASEURL + cf.php_driverlogin. The form body comes from getParams below.
            StringRequest stringRequest = new StringRequest(Request.Method.POST, baselink, new Response.Listener<String>() {
                @Override
                public void onResponse(String strResponse) {

                    try {

                        // Parsing happens before the dismiss, so a non-JSON body reaches the
                        // JSONException handler with the indicator still showing, and that handler
                        // dismisses it.
                        JSONObject response = new JSONObject(strResponse);
                        System.out.println(TAG + " loginMethod response - " + strResponse);
                        cf.dismissTProgress();
                        // Recognised errorCode values: 0 is success, 1 to 3 show the server's
                        // Message, and 4 opens driverblock. Any other number leaves the screen as
                        // it is.
                        str_result = response.getString("errorCode");
                        System.out.print(TAG + " loginMethod result" + str_result);

                        if (Integer.parseInt(str_result) == 0) {
                            // Every getString below throws JSONException if its key is missing.
                            // That skips the database write and ends in the something-went-wrong
                            // Toast.
                            JSONObject np = response.getJSONObject("results");

                            str_DName = np.getString("drivername");
                            str_driverid = np.getString("driverid");
                            str_vehicleNo = np.getString("vehicleno");
                            str_carType = np.getString("cartype");
                            str_url = np.getString("url");
                            // The device id comes from the system ANDROID_ID, not from the reply.
                            deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                            str_phone = np.getString("phone");
                            str_capnum = np.getString("captainnum");
                            str_pltleft = np.getString("plateLeft");
                            str_pltmiddle = np.getString("plateMiddle");
                            str_pltright = np.getString("plateRight");
                            str_pltnum = np.getString("plateNumber");
                            str_plttype = np.getString("plateType");
                            str_city = np.getString("place");
                            str_fid = np.getString("fid");

                            System.out.println("loginMethod =" + str_DName + "driverid=" + str_driverid
                                    + "vehicleno" + str_vehicleNo + "deviceId=" + deviceId
                                    + "CARTYPE" + str_carType + "MOBNUM" + str_phone);
                            System.out.println("loginMethod str_url" + str_url);
                            System.out.println("loginMethod  det=" + str_capnum + " " + str_pltleft + " " + str_pltmiddle + " " + str_pltright + " " + str_pltnum + " " + str_plttype + str_city + " FID= " + str_fid);

                            try {

                                // drstatus and logstatus are fixed at '1'. userid gets the
                                // country-prefixed number, for example "44123"; franchise gets fid
                                // and plateno gets only plateNumber. All values are bound as
                                // arguments rather than pasted into the SQL text.
                                db.CreateTable(1);

                                // the password column stays empty: nothing reads it, so it is not kept on the device
                                db.swayed_db
                                        .execSQL("INSERT INTO Driver_Credentials (drivername,vehicleno,cartype,driverid,deviceid,userid,password,mobile,url,drstatus, captainno,city,franchise, logstatus, plateno)"
                                                + " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, '1', ?, ?, ?, '1', ?)",
                                                new Object[]{str_DName, str_vehicleNo, str_carType, str_driverid,
                                                        deviceId, str_login, null, str_phone, str_url,
                                                        str_capnum, str_city, str_fid, str_pltnum});
                                System.out.println("login value" + str_vehicleNo + " " + str_capnum);
                                Snackbar.make(loginlayout, getResources().getString(R.string.succesfullylogin), Snackbar.LENGTH_LONG).show();

                                ((MyApplication) getApplication()).initOneSignal();
                                // Order after the insert: push setup through MyApplication, driver
                                // status "online"/"1", location status "0", then MainActivity
                                // starts and this screen finishes.
                                cf.saveDriverStatus("online", "1");
                                cf.saveLocationStatus("0");
                                Intent intent = new Intent(LoginActivity.this,
                                        MainActivity.class);
                                startActivity(intent);
                                finish();

                            } catch (Exception e) {
                                // If the table creation, the insert or the navigation throws, the
                                // failure is only logged. No success message appears and the user
                                // stays on this screen.
                                System.out.println("loginresp=" + e.getMessage());
                            }
                        } else if (Integer.parseInt(str_result) == 1) {
                            // Codes 1, 2 and 3 are handled alike; the split only changes the log
                            // line.
                            System.out.println("LOGIN FAILURE 1 " + response.getString("Message").toString());
                            Snackbar.make(loginlayout, response.getString("Message").toString(), Snackbar.LENGTH_LONG).show();
                        } else if (Integer.parseInt(str_result) == 2) {
                            System.out.println("LOGIN FAILURE 2 " + response.getString("Message").toString());
                            Snackbar.make(loginlayout, response.getString("Message").toString(), Snackbar.LENGTH_LONG).show();
                        } else if (Integer.parseInt(str_result) == 3) {
                            System.out.println("LOGIN FAILURE 3 " + response.getString("Message").toString());
                            Snackbar.make(loginlayout, response.getString("Message").toString(), Snackbar.LENGTH_LONG).show();
                        } else if (Integer.parseInt(str_result) == 4) {
                            // Blocked-driver code. Unlike the success path, this screen is not
                            // finished after starting driverblock.
                            Intent in1 = new Intent(LoginActivity.this, driverblock.class);
                            in1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(in1);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        cf.dismissTProgress();
                        Toast.makeText(LoginActivity.this, getResources().getString(R.string.somethingwentwrong), Toast.LENGTH_SHORT).show();
                    }


                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Every Volley failure gets the same dismiss and Toast; the type checks below
                    // only pick a log line, and NoConnectionError logs nothing.
                    cf.dismissTProgress();
                    Toast.makeText(LoginActivity.this, getResources().getString(R.string.somethingwentwrong), Toast.LENGTH_SHORT).show();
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
                    // Runs when Volley builds the body, reading the fields as they are then. Only
                    // the mobile number is logged, never the password.
                    Map<String, String> params = new HashMap<>();
                    params.put("mobileNumber", str_login);
                    params.put("password", str_password);

                    System.out.println(TAG + " loginMethod input " + params.get("mobileNumber"));
                    return params;
                }
            };

            // Allows 5000 ms per attempt, with Volley's default retry count and backoff
            // multiplier. With those defaults a timed-out POST can be sent a second time, that
            // attempt with a 10000 ms timeout.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Queued on the VolleySingleton queue, unlike LOGINUSINGVOLLEY, which uses the
            // MyApplication queue.
            VolleySingleton.getInstance(LoginActivity.this).addToRequestQueue(stringRequest);
        } else {
            Toast.makeText(LoginActivity.this, getResources().getString(R.string.pleaseenableinternetconnection), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Logs in with a GET whose query string carries username and password, appended as they stand
     * to cf.api + cf.php_LOGIN. The reply uses "success"/"message"/"product" keys and different
     * plate key names from loginMethod.
     */
    private void LOGINUSINGVOLLEY() {
        JSON_URL_LOGIN = cf.api + cf.php_LOGIN
                + "username=" + str_login + "&password=" + str_password;
        // The logged URL leaves out the password part.
        System.out.println("LOGIN URL " + cf.api + cf.php_LOGIN + "username=" + str_login);
        cf.showTProgress(LoginActivity.this);
        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                JSON_URL_LOGIN,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        cf.dismissTProgress();
                        System.out.println("LOGIN resp" + response.toString());
                        try {
                            JSONObject jsonObject = new JSONObject(response);

                            // "success" values: 0 and 2 show the server message, 1 is success, and
                            // 3 opens driverblock. Other values do nothing visible.
                            String success = jsonObject.getString("success");

                            if (Integer.parseInt(success) == 0) {
                                System.out.println("LOGIN FAILURE 0 " + jsonObject.getString("message").toString());
                                Snackbar.make(loginlayout, jsonObject.getString("message").toString(), Snackbar.LENGTH_LONG).show();
                            } else if (Integer.parseInt(success) == 1) {
                                System.out.println("LOGIN SUCCESS");
                                JSONArray articles = jsonObject.getJSONArray("product");
                                JSONObject np;
                                // Each array element overwrites the same fields, so only the last
                                // driver's values are stored. An empty array leaves the fields as
                                // they were ("" on first use), and the insert still runs.
                                for (int i = 0; i < articles.length(); i++) {
                                    np = articles.getJSONObject(i);

                                    str_DName = np.getString("drivername");
                                    str_driverid = np.getString("driverid");
                                    str_vehicleNo = np.getString("vehicleno");
                                    str_carType = np.getString("cartype");
                                    str_url = np.getString("url");
                                    deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                                    str_phone = np.getString("phone");
                                    str_capnum = np.getString("captainnum");
                                    str_pltleft = np.getString("pltleft");
                                    str_pltmiddle = np.getString("pltmiddle");
                                    str_pltright = np.getString("pltright");
                                    str_pltnum = np.getString("pltnum");
                                    str_plttype = np.getString("Plttype");
                                    str_city = np.getString("city");
                                    str_fid = np.getString("fid");

                                    System.out.println("drivername=" + str_DName + "driverid=" + str_driverid
                                            + "vehicleno" + str_vehicleNo + "deviceId=" + deviceId
                                            + "CARTYPE" + str_carType + "MOBNUM" + str_phone);
                                    System.out.println("str_url" + str_url);
                                    System.out.println("driver det=" + str_capnum + " " + str_pltleft + " " + str_pltmiddle + " " + str_pltright + " " + str_pltnum + " " + str_plttype + str_city + " FID= " + str_fid);

                                }
                                try {

                                    db.CreateTable(1);

                                    // Same insert as loginMethod, but success here skips the
                                    // MyApplication push setup before saving the status flags.
                                    db.swayed_db
                                            .execSQL("INSERT INTO Driver_Credentials (drivername,vehicleno,cartype,driverid,deviceid,userid,password,mobile,url,drstatus, captainno,city,franchise, logstatus, plateno)"
                                                    + " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, '1', ?, ?, ?, '1', ?)",
                                                    new Object[]{str_DName, str_vehicleNo, str_carType, str_driverid,
                                                            deviceId, str_login, null, str_phone, str_url,
                                                            str_capnum, str_city, str_fid, str_pltnum});
                                    System.out.println("login value" + str_vehicleNo + " " + str_capnum);
                                    Snackbar.make(loginlayout, getResources().getString(R.string.succesfullylogin), Snackbar.LENGTH_LONG).show();

                                    cf.saveDriverStatus("online", "1");
                                    cf.saveLocationStatus("0");
                                    Intent intent = new Intent(LoginActivity.this,
                                            MainActivity.class);
                                    startActivity(intent);
                                    finish();

                                } catch (Exception e) {
                                    System.out.println("loginresp=" + e.getMessage());
                                }

                            } else if (Integer.parseInt(success) == 2) {
                                System.out.println("LOGIN FAILURE 2 " + jsonObject.getString("message").toString());
                                Snackbar.make(loginlayout, jsonObject.getString("message").toString(), Snackbar.LENGTH_LONG).show();
                            } else if (Integer.parseInt(success) == 3) {
                                System.out.println("LOGIN FAILURE 3 " + jsonObject.getString("message").toString());
                                Intent in1 = new Intent(LoginActivity.this, driverblock.class);
                                in1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(in1);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            System.out.println("LOGIN Excep " + e.getMessage());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        cf.dismissTProgress();
                        System.out.println("LOGIN VE " + error.getMessage());
                        // Only a missing connection gets a message. Other errors just dismiss the
                        // progress indicator and log.
                        if (error instanceof NoConnectionError) {
                            Toast.makeText(LoginActivity.this, getResources().getString(R.string.pleaseenableinternetconnection), Toast.LENGTH_SHORT).show();
                        }
                    }
                })
        {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json");
                return headers;
            }
        };
        // Adding request to request queue
        MyApplication.getInstance().addToRequestQueue(stringRequest, "req_login");

    }

    @Override
    public void onBackPressed() {
        // Closes this activity and the ones beneath it in the task that share its affinity, so
        // back leaves the app instead of returning to an earlier screen.
        finishAffinity();
    }

    /**
     * Background login over Apache HttpClient against the same endpoint as LOGINUSINGVOLLEY, sent
     * as a form POST. doInBackground returns the "success" code string, or null on any failure,
     * and onPostExecute acts on it on the main thread.
     */
    private class Login extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            try {

                String url = cf.api + cf.php_LOGIN;

                // A new client is built on each run; the call blocks this worker thread until the
                // reply or an exception.
                HttpClient client = new DefaultHttpClient();
                HttpPost post = new HttpPost(url);

                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

                nameValuePairs.add(new BasicNameValuePair("username",
                        str_login));
                nameValuePairs.add(new BasicNameValuePair("password",
                        str_password));
                System.out.println("login input" + str_login);

                post.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                ResponseHandler<String> rh = new BasicResponseHandler();
                // BasicResponseHandler throws on an HTTP status of 300 or higher. That lands in
                // the catch below, so such replies return null.
                response = client.execute(post, rh);

                System.out.println("reg response" + response.toString());

                JSONObject jsonObj;

                jsonObj = new JSONObject(response);

                // 0 and 2 keep the server message for onPostExecute; 1 fills the driver fields.
                // Any other code is returned without a message.
                str_result = jsonObj.getString("success");

                if (Integer.parseInt(str_result) == 0) {

                    System.out.println("reg failure");

                    str_message = jsonObj.getString("message");

                } else if (Integer.parseInt(str_result) == 1) {
                    System.out.println("reg success");

                    JSONArray articles;
                    articles = jsonObj.getJSONArray("product");

                    JSONObject jsonArticle;
                    // As in LOGINUSINGVOLLEY, the last array element wins. This loop does not read
                    // fid.
                    for (int i = 0; i < articles.length(); i++) {

                        jsonArticle = articles.getJSONObject(i);

                        str_DName = jsonArticle.getString("drivername");
                        str_driverid = jsonArticle.getString("driverid");
                        str_vehicleNo = jsonArticle.getString("vehicleno");
                        str_carType = jsonArticle.getString("cartype");
                        str_url = jsonArticle.getString("url");
                        System.out.println("str_url" + str_url);
                        deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                        str_phone = jsonArticle.getString("phone");
                        str_capnum = jsonArticle.getString("captainnum");
                        str_pltleft = jsonArticle.getString("pltleft");
                        str_pltmiddle = jsonArticle.getString("pltmiddle");
                        str_pltright = jsonArticle.getString("pltright");
                        str_pltnum = jsonArticle.getString("pltnum");
                        str_plttype = jsonArticle.getString("Plttype");
                        str_city = jsonArticle.getString("city");

                        System.out.println("drivername=" + str_DName + "driverid=" + str_driverid
                                + "vehicleno" + str_vehicleNo + "deviceId=" + deviceId
                                + "CARTYPE" + str_carType + "MOBNUM" + str_phone);
                        System.out.println("driver det=" + str_capnum + " " + str_pltleft + " " + str_pltmiddle + " " + str_pltright + " " + str_pltnum + " " + str_plttype + str_city);

                    }
                } else if (Integer.parseInt(str_result) == 2) {

                    str_message = jsonObj.getString("message");

                }

            } catch (Exception ex) {
                System.out.println("AsyncTask reg error" + ex.getMessage());
                // Network, HTTP, parse or number errors all come back as null, which onPostExecute
                // handles by only dismissing the progress indicator.
                return null;
            }
            return str_result;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before doInBackground, so the indicator shows for the whole
            // request.
            cf.showTProgress(LoginActivity.this);
        }

        @Override
        protected void onPostExecute(final String result) {
            cf.dismissTProgress();

            // A null result shows nothing beyond removing the indicator.
            if (result != null) {
                try {

                    // Success stores an 11-column row without franchise, logstatus or plateno, and
                    // saves no status flags before opening MainActivity.
                    if (result.equals("1")) {

                        try {

                            db.CreateTable(1);

                            db.swayed_db
                                    .execSQL("INSERT INTO Driver_Credentials (drivername,vehicleno,cartype,driverid,deviceid,userid,password,mobile,url,drstatus, captainno,city)"
                                            + " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, '1', ?, ?)",
                                            new Object[]{str_DName, str_vehicleNo, str_carType, str_driverid,
                                                    deviceId, str_login, null, str_phone, str_url,
                                                    str_capnum, str_city});
                            System.out.println("login value" + str_vehicleNo + " " + str_capnum);
                            Snackbar.make(loginlayout, getResources().getString(R.string.succesfullylogin), Snackbar.LENGTH_LONG).show();

                            Intent intent = new Intent(LoginActivity.this,
                                    MainActivity.class);
                            startActivity(intent);
                            finish();

                        } catch (Exception e) {
                            System.out.println("loginresp=" + e.getMessage());
                        }
                    } else if (result.equals("2")) {

                        // Shows the message that doInBackground kept for code 2.
                        Snackbar.make(loginlayout, str_message, Snackbar.LENGTH_LONG).show();

                    } else if (result.equals("0")) {

                        Snackbar.make(loginlayout, str_message, Snackbar.LENGTH_LONG).show();
                    } else {

                        // Any other code, for example "3", gets the internet-connection message.
                        Snackbar.make(loginlayout, getResources().getString(R.string.pleaseenableinternetconnection), Snackbar.LENGTH_LONG).show();

                    }
                } catch (Exception e) {
                    System.out.println("loginresp=" + e.getMessage());
                }
            }

        }
    }
}
