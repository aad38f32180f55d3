/*
 * Shows a blocking warning that the driver cannot dismiss, then logs the driver out when OK is
 * pressed. onCreate records the GPS position and app version code, and stops the status task
 * service. The OK handler checks the local credentials table for a logged-in row. If one exists,
 * logoutMethod posts the logout. On success it reports a LOGOUT status, wipes the credentials,
 * turns the services off and opens the login screen. On any failure goBackOnline turns everything
 * back on. State is shared through static fields on CommonFunction, MyService,
 * driverstatustaskservice and MainActivity, so other screens see the changes made here.
 */
package com.ralrafen.swayed.Activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.app.AppCompatActivity;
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
import com.ralrafen.swayed.DataBase.DataBaseHelper;
import com.ralrafen.swayed.R;
import com.ralrafen.swayed.Services.MyService;
import com.ralrafen.swayed.Services.driverstatustaskservice;
import com.ralrafen.swayed.Support.CommonFunction;
import com.ralrafen.swayed.Support.MyApplication;
import com.ralrafen.swayed.Support.VolleySingleton;
import com.ralrafen.swayed.Support.getDb;
import com.ralrafen.swayed.Task.CurrentTrip_Response;
import com.ralrafen.swayed.Task.DriverStatusTaskVolley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class driverblock extends AppCompatActivity {
    /**
     * Used as the prefix of logoutMethod's log lines.
     */
    String TAG = driverblock.class.getSimpleName();
    public Double MyLat, MyLong;
    /**
     * Passed as the first argument of updateDriverStatus in both logout success paths.
     */
    CurrentTrip_Response cr;
    DriverStatusTaskVolley dstv;

    DataBaseHelper db;
    getDb gdb;
    CommonFunction cf;
    /**
     * JSON_URL_LOGOUT is built in the OK handler and read by LOGOUTUSINGVOLLEY. DriverLat and
     * DriverLng stay null unless GPS was on in onCreate, and they travel with the LOGOUT status
     * update.
     */
    String JSON_URL_LOGOUT = "", DriverLat = null, DriverLng = null;
    /**
     * Holds the package versionCode as text, and stays empty if the package lookup fails; it is
     * sent with the LOGOUT status update.
     */
    String str_versioncode = "";

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is forced only below API 26; on Android O and later the activity keeps whatever
        // orientation it otherwise gets.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Detects every VM-level StrictMode violation but only logs it, so a violation never stops
        // the activity.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                .detectAll()
                .penaltyLog()
                .build());
        // Must come before setContentView, because Android rejects window features requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.notify_alert);
        cf = new CommonFunction(driverblock.this);
        db = new DataBaseHelper(driverblock.this);
        gdb = new getDb(driverblock.this);
        dstv = new DriverStatusTaskVolley(driverblock.this);

        // Coordinates are taken from CommonFunction's static fields only when GPS is on, so with
        // GPS off the logout update carries null latitude and longitude.
        if (CommonFunction.isGpsOn()) {
            DriverLat = String.valueOf(CommonFunction.curlat);
            DriverLng = String.valueOf(CommonFunction.curlng);
            System.out.println("Drivercurrentlatlong" + DriverLat + DriverLng);
        }
        try {
            // Looks up this app's own package; a NameNotFoundException is printed and leaves
            // str_versioncode as "".
            PackageInfo pInfo = this.getPackageManager().getPackageInfo(getPackageName(), 0);
            int verCode = pInfo.versionCode;
            System.out.println("Version code " + String.valueOf(verCode));
            str_versioncode = String.valueOf(verCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Both the static running flag and the service itself are turned off while the notice is
        // up; only goBackOnline sets the flag true and restarts the service.
        driverstatustaskservice.running = false;
        this.stopService(new Intent(driverblock.this, driverstatustaskservice.class));

        // Together with the empty onBackPressed, this leaves the OK button as the only way to
        // close the notice.
        setFinishOnTouchOutside(false);
        final TextView text_title = (TextView) findViewById(R.id.textView1);
        TextView textView_main = (TextView) findViewById(R.id.textView3);
        text_title.setText(R.string.warn);
        text_title.setTextColor(Color.RED);
        textView_main.setText(R.string.blocked);
        Button ok_btn = (Button) findViewById(R.id.okbtn);
        ok_btn.setText(R.string.ok);

        ok_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // A fresh helper replaces db here, and CreateTable(1) runs before the query;
                    // logoutMethod's success path later writes through this same instance.
                    db = new DataBaseHelper(driverblock.this);
                    db.CreateTable(1);
                    // Any row with drstatus '1' means a driver is still logged in, so the server
                    // logout runs; with zero rows the notice just closes. Any exception in this
                    // block is only printed, and the notice stays open.
                    Cursor c = db.swayed_db
                            .rawQuery("select * from "
                                    + db.Driver_Credentials
                                    + " where drstatus ='1' ", null);
                    System.out.println("UDS Count server " + c.getCount());
                    if (c.getCount() > 0) {
                        // The URL is built from the api base plus the driver id and kept for
                        // LOGOUTUSINGVOLLEY; logoutMethod posts to BASEURL + php_driverlogout
                        // instead.
                        JSON_URL_LOGOUT = cf.api + cf.php_LOGOUT + gdb.getdriverid();
                        System.out.println("UDS logout block " + JSON_URL_LOGOUT);
                        logoutMethod();
                    } else {
                        finish();
                    }
                    // Closing here is fine even on the logout path, because the request is queued
                    // asynchronously and its callbacks never use the cursor.
                    c.close();
                } catch (Exception e) {
                    System.out.println("UDS local db excep " + e.getMessage());
                }
            }
        });
    }

    private void logoutMethod() {
        // Without a connection only a toast is shown; no flag, table or service changes, and the
        // notice stays open.
        if (CommonFunction.isInternetOn()) {
            // Each outcome dismisses this progress indicator: the response listener, the JSON
            // error branch and the error listener.
            CommonFunction.showTProgress(driverblock.this);
            String url = cf.BASEURL + cf.php_driverlogout;
            Response.Listener<String> responseListener = new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        System.out.println(TAG + " logoutMethod response - " + response);
                        CommonFunction.dismissTProgress();
                        String result = jsonObject.getString("errorCode").toString();
                        System.out.print(TAG + " logoutMethod result" + result);
                        // errorCode 0 is success; 1 or 2 is failure, which shows the server's
                        // Message and restores the online state. Any other number, for example 5,
                        // only dismisses the progress and leaves the notice open.
                        if (Integer.parseInt(result) == 0) {
                            try {
                                System.out.println("LOGOUT SUCCESS");

                                // The success steps run in a fixed order. First the server gets
                                // the LOGOUT status with version and coordinates, and the location
                                // thread flag is cleared. Then the credentials are marked logged
                                // out and all rows deleted. Then the status is set to 3 with
                                // button 0 and offline is saved. Last, the service flags are
                                // cleared before both services stop, and the login screen opens.
                                dstv.updateDriverStatus(cr, gdb.getdriverid(), "", DriverLat, DriverLng, "0", "DRIVER", str_versioncode, cf.bookingRef, "LOGOUT");
                                MainActivity.locthdrun = false;
                                db.swayed_db.execSQL("update "
                                        + db.Driver_Credentials + " set drstatus ='0', logstatus='0' where drstatus='1'");
                                db.swayed_db.execSQL("delete from "+ db.Driver_Credentials);
                                System.out.println("LOGOUT value" + gdb.getLogStatus());
                                CommonFunction.driver_status = 3;
                                CommonFunction.onoffbtnId = 0;
                                cf.saveDriverStatus("offline", "0");
                                cf.saveLocationStatus("0");
                                MyService.running_serv = false;
                                driverstatustaskservice.running = false;
                                stopService(new Intent(driverblock.this, MyService.class));
                                stopService(new Intent(driverblock.this, driverstatustaskservice.class));
                                startActivity(new Intent(driverblock.this, LoginActivity.class ));
                                finish();
                            } catch (Exception e) {
                                // An exception anywhere in the success steps is only printed;
                                // steps already done stay done, and the notice remains open.
                                System.out.println("logout resp=" + e.getMessage());
                            }
                        } else if (Integer.parseInt(result) == 1 || Integer.parseInt(result) == 2) {
                            //FAILURE
                            Toast.makeText(driverblock.this, jsonObject.getString("Message").toString(), Toast.LENGTH_SHORT).show();
                            goBackOnline();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // a reply that is not JSON (or has no errorCode) fails as an error does
                        CommonFunction.dismissTProgress();
                        Toast.makeText(driverblock.this, getResources().getString(R.string.somethingwentwrong), Toast.LENGTH_SHORT).show();
                        goBackOnline();
                    }
                }
            };

            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    CommonFunction.dismissTProgress();
                    Toast.makeText(driverblock.this, getResources().getString(R.string.somethingwentwrong), Toast.LENGTH_SHORT).show();
                    // Every error, whatever its type, restores the online state.
                    goBackOnline();
                    // These branches only log the error type; a NoConnectionError logs nothing
                    // extra.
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
            };


            // Sent as a form POST whose only field is driverId, read from the local database when
            // Volley builds the body.
            StringRequest request = new StringRequest(Request.Method.POST, url, responseListener, errorListener) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("driverId", gdb.getdriverid());
                    System.out.println(TAG + " logoutMethod input " + params);
                    return params;
                }
            };
            // Volley's default timeout (0 ms would mean no socket timeout under HttpURLConnection).
            request.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS/*timeout*/,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES/*maxNumRetries*/,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            VolleySingleton.getInstance(driverblock.this).addToRequestQueue(request);
        } else {
            Toast.makeText(driverblock.this, getResources().getString(R.string.pleaseenableinternetconnection), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A logout that failed puts the driver back online: status 1, button 1, and both services
     * restarted with their running flags set first.
     */
    private void goBackOnline() {
        CommonFunction.driver_status = 1;
        CommonFunction.onoffbtnId = 1;
        MyService.running_serv = true;
        driverstatustaskservice.running = true;
        startService(new Intent(driverblock.this, MyService.class));
        startService(new Intent(driverblock.this, driverstatustaskservice.class));
    }

    /**
     * An alternative logout: a GET on JSON_URL_LOGOUT whose "success" field means failure at 0 and
     * success at 1. On success it first refreshes the coordinates through latlanreceive. It opens
     * login with FLAG_ACTIVITY_CLEAR_TOP and does not call saveDriverStatus or saveLocationStatus.
     */
    private void LOGOUTUSINGVOLLEY() {
        CommonFunction.showTProgress(driverblock.this);
        StringRequest logoutRequest = new StringRequest(com.android.volley.Request.Method.GET, JSON_URL_LOGOUT,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        CommonFunction.dismissTProgress();
                        System.out.println("LOGOUT resp" + response.toString());
                        try {
                            JSONObject object = new JSONObject(response);
                            String result = object.getString("success").toString();
                            if (Integer.parseInt(result) == 0) {
                                System.out.println("LOGOUT FAILURE" + object.getString("message").toString());
                                Toast.makeText(driverblock.this, object.getString("message").toString(), Toast.LENGTH_SHORT).show();
                                goBackOnline();
                            } else if (Integer.parseInt(result) == 1) {
                                try {
                                    System.out.println("LOGOUT SUCCESS");
                                    cf.latlanreceive();
                                    //Assigning Driver current latlong
                                    DriverLat = String.valueOf(cf.curlat);
                                    DriverLng = String.valueOf(cf.curlng);

                                    dstv.updateDriverStatus(cr, gdb.getdriverid(), "", DriverLat, DriverLng, "0", "DRIVER", str_versioncode, cf.bookingRef, "LOGOUT");
                                    MainActivity.locthdrun = false;
                                    db.swayed_db.execSQL("update "
                                            + db.Driver_Credentials + " set drstatus ='0', logstatus='0' where drstatus='1'");
                                    db.swayed_db.execSQL("delete from "
                                            + db.Driver_Credentials);
                                    System.out.println("LOGOUT value" + gdb.getLogStatus());
                                    CommonFunction.driver_status = 3;
                                    CommonFunction.onoffbtnId = 0;
                                    MyService.running_serv = false;
                                    driverstatustaskservice.running = false;
                                    stopService(new Intent(driverblock.this, MyService.class));
                                    stopService(new Intent(driverblock.this, driverstatustaskservice.class));
                                    Intent logaactivity = new Intent(driverblock.this, LoginActivity.class);
                                    logaactivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(logaactivity);
                                    finish();
                                } catch (Exception e) {
                                    System.out.println("logout resp=" + e.getMessage());

                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            System.out.println("LOGOUT Excep " + e.getMessage());
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                CommonFunction.dismissTProgress();
                // Only a missing connection gets a toast, but every error type restores the online
                // state.
                if (error instanceof NoConnectionError) {
                    Toast.makeText(driverblock.this, getResources().getString(R.string.pleaseenableinternetconnection), Toast.LENGTH_SHORT).show();
                }
                goBackOnline();
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json");
                return headers;
            }
        };
        // Queued on MyApplication's queue under the tag "req_logout", so requests with that tag
        // can be cancelled together.
        MyApplication.getInstance().addToRequestQueue(logoutRequest, "req_logout");
    }

    /**
     * Left empty so the back key cannot close the block notice.
     */
    @Override
    public void onBackPressed() {
    }
}
