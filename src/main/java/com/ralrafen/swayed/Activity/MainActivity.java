/*
 * Drives the driver's home screen. onCreate loads the driver's name, id and vehicle from the local
 * database into public statics and reads the app version code. It then asks for location
 * permission, starts the async map load and the NavigationHelper whose callbacks feed the current
 * position, wires the buttons, applies the saved status and starts the current-trip request.
 * goOnline and goOffline keep the CommonFunction status statics, the saved status and the two
 * background services in step, then post the status and switch the buttons. Logout is a server
 * call whose success clears the stored credentials and stops both services before LoginActivity
 * opens.
 */
package com.ralrafen.swayed.Activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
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
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.ralrafen.swayed.DataBase.DataBaseHelper;
import com.ralrafen.swayed.Navigation.NavigationHelper;
import com.ralrafen.swayed.Navigation.NavigationListener;
import com.ralrafen.swayed.R;
import com.ralrafen.swayed.Services.MyService;
import com.ralrafen.swayed.Services.driverstatustaskservice;
import com.ralrafen.swayed.Support.CommonFunction;
import com.ralrafen.swayed.Support.VolleySingleton;
import com.ralrafen.swayed.Support.getDb;
import com.ralrafen.swayed.Task.CurrentTripTaskVolley;
import com.ralrafen.swayed.Task.CurrentTrip_Response;
import com.ralrafen.swayed.Task.DriverStatusTaskVolley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Home. Shows the driver, a map that follows the driver's position, the online/offline switch and
 * the menu (Profile, Your rides, Customer care, Logout). On create the saved driver
 * status decides online or offline, and a running trip is resumed through CurrentTripTaskVolley.
 */
public class MainActivity extends AppCompatActivity implements OnMapReadyCallback, NavigationListener, CurrentTrip_Response {
    String TAG = MainActivity.class.getSimpleName();

    /**
     * Cleared on logout; nothing else in this class reads or sets it.
     */
    public static boolean locthdrun = false;
    public static int count = 0;
    public static int apl = 0;
    /**
     * Public static copies of the stored driver record, refilled on each onCreate; DriverId is
     * what every status post and the current-trip check send.
     */
    public static String DriverName = "", DriverId = "", DriverVehicle = "";
    /**
     * Installed version code; stays null until onCreate reads it. The pickup and ride screens post
     * their status only when it is set.
     */
    public static String str_versioncode = null;

    /**
     * Request code passed with the location permission prompt in onCreate.
     */
    protected static final int REQUEST_LOCATION_PERMISSION = 0x2;

    CommonFunction cf;
    DataBaseHelper db;
    getDb gdb;
    /**
     * One status sender reused for every post from this screen, the logout post included.
     */
    DriverStatusTaskVolley dstv;
    NavigationHelper navigationHelper;
    /**
     * Null until onMapReady runs; actionLocationChanged checks it before moving the camera.
     */
    GoogleMap map;

    TextView tv_name, tv_vehicle, tv_status;
    Button btn_online, btn_offline, btn_profile, btn_rides, btn_care, btn_logout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_main);

        cf = new CommonFunction(MainActivity.this);
        db = new DataBaseHelper(MainActivity.this);
        gdb = new getDb(MainActivity.this);
        dstv = new DriverStatusTaskVolley(MainActivity.this);

        // Read before the views are filled below; the DriverId read here also decides whether the
        // current-trip check runs at the end of onCreate.
        DriverName = gdb.getdrivername();
        DriverId = gdb.getdriverid();
        DriverVehicle = gdb.getvehicleno();

        // Must run before the saved-status branch below, because goOnline posts str_versioncode.
        // If the package lookup fails, the static keeps its earlier value, which is null on a
        // fresh process.
        try {
            PackageInfo pInfo = this.getPackageManager().getPackageInfo(getPackageName(), 0);
            str_versioncode = String.valueOf(pInfo.versionCode);
            System.out.println(TAG + " Version code " + str_versioncode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_vehicle = (TextView) findViewById(R.id.tv_vehicle);
        tv_status = (TextView) findViewById(R.id.tv_status);
        btn_online = (Button) findViewById(R.id.btn_online);
        btn_offline = (Button) findViewById(R.id.btn_offline);
        btn_profile = (Button) findViewById(R.id.btn_profile);
        btn_rides = (Button) findViewById(R.id.btn_rides);
        btn_care = (Button) findViewById(R.id.btn_care);
        btn_logout = (Button) findViewById(R.id.btn_logout);

        tv_name.setText(DriverName);
        tv_vehicle.setText(DriverVehicle);

        // The status service and the ride screen only get fixes once this is granted.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // The prompt is asynchronous; onCreate carries on without waiting for the answer.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_LOCATION_PERMISSION);
        }

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // The map arrives later through onMapReady; until then location updates only store the
        // position.
        mapFragment.getMapAsync(this);

        // The helper reports fixes and GPS changes to the action* methods below. It is resumed and
        // paused with this activity and stopped in onDestroy.
        navigationHelper = new NavigationHelper(this);
        navigationHelper.setPNavigationListener(this);

        btn_online.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goOnline();
            }
        });

        btn_offline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goOffline();
            }
        });

        btn_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu screens start a new MainActivity when they close.
                startActivity(new Intent(MainActivity.this, ProfileActivity.class));
                finish();
            }
        });

        btn_rides.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, yourrides.class));
                finish();
            }
        });

        btn_care.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, CustomerCareActivity.class));
                finish();
            }
        });

        btn_logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logoutMethod();
            }
        });

        // Online/offline as last saved ("0" offline; online/1 is saved by login and the trip end).
        cf.getDriverStatus();
        System.out.println(TAG + " saved driver status " + cf.STR_STATUSVALUE);
        // The constant is compared against the value, so null or any value other than "0" falls to
        // goOnline. A driver with no saved status therefore starts online, and a status post goes
        // out right away.
        if ("0".equals(cf.STR_STATUSVALUE)) {
            CommonFunction.driver_status = 0;
            CommonFunction.onoffbtnId = 0;
            showOffline();
        } else {
            goOnline();
        }

        // Resumes a running trip (opens the matching trip screen).
        if (DriverId != null) {
            // This activity is passed twice: as the context and as the CurrentTrip_Response that
            // receives the reply.
            new CurrentTripTaskVolley(this, this, DriverId);
        }
    }

    /**
     * Online: status 1 saved, the status service running (its loop posts every 10 s and a 0 reply
     * to status "1" starts MyService), and one status post now.
     */
    private void goOnline() {
        // Both statics go to 1 before the service starts and before the post, so anything reading
        // them in between already sees online.
        CommonFunction.driver_status = 1;
        CommonFunction.onoffbtnId = 1;
        cf.saveDriverStatus("online", "1");
        // Started only when not already running: each start adds another posting loop.
        if (!driverstatustaskservice.running) {
            // The flag is set here rather than by the service, so a second tap before the service
            // is up does not pass the check again.
            driverstatustaskservice.running = true;
            startService(new Intent(MainActivity.this, driverstatustaskservice.class));
        }
        postStatus("1");
        showOnline();
    }

    /**
     * Offline: status 0 saved, the booking poll and the status service stopped, status "0" posted.
     */
    private void goOffline() {
        CommonFunction.driver_status = 0;
        CommonFunction.onoffbtnId = 0;
        cf.saveDriverStatus("offline", "0");
        // Both running flags are cleared as well as the services stopped, so the next goOnline
        // passes its check and starts the status service again.
        MyService.running_serv = false;
        driverstatustaskservice.running = false;
        stopService(new Intent(MainActivity.this, MyService.class));
        stopService(new Intent(MainActivity.this, driverstatustaskservice.class));
        postStatus("0");
        showOffline();
    }

    private void postStatus(String sts) {
        // Without a connection nothing is posted or queued; the status is only saved locally.
        // Coordinates are the last fix stored by actionLocationChanged, as text. The last argument
        // is the label "MainActivity", where logout passes "LOGOUT".
        if (cf.IsInternetOn()) {
            String lat = String.valueOf(CommonFunction.curlat);
            String lng = String.valueOf(CommonFunction.curlng);
            System.out.println(TAG + " postStatus " + DriverId + " " + lat + " " + lng + " " + sts + " " + str_versioncode);
            dstv.updateDriverStatus(MainActivity.this, DriverId, "", lat, lng, sts, "DRIVER", str_versioncode, cf.bookingRef, "MainActivity");
        }
    }

    /**
     * Exactly one of the two buttons is visible at a time, matching the current status.
     */
    private void showOnline() {
        tv_status.setText(R.string.main_status_online);
        btn_online.setVisibility(View.GONE);
        btn_offline.setVisibility(View.VISIBLE);
    }

    private void showOffline() {
        tv_status.setText(R.string.main_status_offline);
        btn_online.setVisibility(View.VISIBLE);
        btn_offline.setVisibility(View.GONE);
    }

    /**
     * Posts driverId to the logout URL and acts on errorCode in the JSON reply. A 0 ends the
     * session, 1 or 2 toasts the server Message, and any other code only hides the progress
     * dialog.
     */
    private void logoutMethod() {
        if (CommonFunction.isInternetOn()) {
            CommonFunction.showTProgress(MainActivity.this);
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
                        if (Integer.parseInt(result) == 0) {
                            try {
                                System.out.println("LOGOUT SUCCESS");

                                // The offline status goes out before the credentials rows are
                                // touched, while gdb.getdriverid can still read the stored id.
                                dstv.updateDriverStatus(MainActivity.this, gdb.getdriverid(), "", String.valueOf(CommonFunction.curlat), String.valueOf(CommonFunction.curlng), "0", "DRIVER", str_versioncode, cf.bookingRef, "LOGOUT");
                                MainActivity.locthdrun = false;
                                // Both statements run. The update marks the logged-in row as
                                // logged out, then the delete removes every row of
                                // Driver_Credentials.
                                db.swayed_db.execSQL("update "
                                        + db.Driver_Credentials + " set drstatus ='0', logstatus='0' where drstatus='1'");
                                db.swayed_db.execSQL("delete from " + db.Driver_Credentials);
                                // 3 is set only here, setting a logged-out driver apart from
                                // offline 0 and online 1.
                                CommonFunction.driver_status = 3;
                                CommonFunction.onoffbtnId = 0;
                                cf.saveDriverStatus("offline", "0");
                                cf.saveLocationStatus("0");
                                MyService.running_serv = false;
                                driverstatustaskservice.running = false;
                                // Flags are cleared before the stops, as in goOffline, so logging
                                // in again can start the status service.
                                stopService(new Intent(MainActivity.this, MyService.class));
                                stopService(new Intent(MainActivity.this, driverstatustaskservice.class));
                                startActivity(new Intent(MainActivity.this, LoginActivity.class));
                                finish();
                            } catch (Exception e) {
                                System.out.println("logout resp=" + e.getMessage());
                            }
                        } else if (Integer.parseInt(result) == 1 || Integer.parseInt(result) == 2) {
                            Toast.makeText(MainActivity.this, jsonObject.getString("Message").toString(), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            };

            // Every error type gets the same toast; the type checks only choose the log line, and
            // NoConnectionError logs nothing.
            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    CommonFunction.dismissTProgress();
                    Toast.makeText(MainActivity.this, getResources().getString(R.string.somethingwentwrong), Toast.LENGTH_SHORT).show();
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

            StringRequest request = new StringRequest(Request.Method.POST, url, responseListener, errorListener) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    // Built when Volley sends the request, so the id is read from the database at
                    // that moment.
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("driverId", gdb.getdriverid());
                    System.out.println(TAG + " logoutMethod input " + params);
                    return params;
                }
            };
            // Initial timeout 0 ms, with Volley's default retry count and backoff multiplier.
            request.setRetryPolicy(new DefaultRetryPolicy(0/*timeout*/,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES/*maxNumRetries*/,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // The shared queue delivers onResponse and onErrorResponse on the main thread, so the
            // toasts and activity starts there run on the UI thread.
            VolleySingleton.getInstance(MainActivity.this).addToRequestQueue(request);
        } else {
            Toast.makeText(MainActivity.this, getResources().getString(R.string.pleaseenableinternetconnection), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
    }

    @Override
    public void actionLocationChanged(Location location) {
        // The position is stored before the map check, so postStatus gets the newest fix even
        // while the map is still loading.
        CommonFunction.curlat = location.getLatitude();
        CommonFunction.curlng = location.getLongitude();
        System.out.println(TAG + " location " + location.getLatitude() + " " + location.getLongitude());
        if (map != null) {
            LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
            // A bounds whose two corners are the same point centres the camera on that point. For
            // a fix at 24.7, 46.7 the camera jumps there inside a 100 by 100 pixel area with no
            // padding, then the animation zooms to level 15. Giving the width and height lets this
            // run before the map view is laid out.
            map.moveCamera(CameraUpdateFactory.newLatLngBounds(new LatLngBounds(latLng, latLng), 100, 100, 0));
            map.animateCamera(CameraUpdateFactory.zoomTo(15f));
        }
    }

    @Override
    public void actionProviderStatusChanged(int changedStatus) {
        // Only logged; provider and GPS status changes do not touch the UI or the online state.
        System.out.println(TAG + " provider status " + changedStatus);
    }

    @Override
    public void actionGPSStatusChanged(int changedStatus) {
        System.out.println(TAG + " gps status " + changedStatus);
    }

    @Override
    public void actionSensorChanged(float angle) {
    }

    @Override
    public void processFinish(String response) {
        // CurrentTrip_Response callback; this screen only logs the response text.
        System.out.println(TAG + " processFinish " + response);
    }

    @Override
    protected void onResume() {
        super.onResume();
        navigationHelper.callActivityResumed();
    }

    @Override
    protected void onPause() {
        // The helper is paused before super.onPause, the reverse of onResume, where it resumes
        // after super.
        navigationHelper.callActivityPaused();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The helper's components are stopped before the activity is torn down.
        navigationHelper.stopNavComponents();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back from home closes every activity of this task rather than returning to an earlier
        // screen.
        finishAffinity();
    }
}
