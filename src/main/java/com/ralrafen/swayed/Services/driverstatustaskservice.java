/*
 * Runs a started background service that, while it lives, tracks the device location and reports
 * the driver's status to the server. It subscribes to fused location updates every 2 seconds and
 * keeps the latest fix in Serv_lat and Serv_lng. One daemon thread posts the driver id, those
 * coordinates, the status value and the app version code every 10 seconds once a fix exists. A
 * second daemon thread calls dstv.locMethod every 30 seconds. The static running and runn flags
 * gate the two loops and can be written from other classes. onDestroy interrupts both threads,
 * stops the location updates and sends one final post.
 */
package com.ralrafen.swayed.Services;

import android.Manifest;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.ralrafen.swayed.Support.CommonFunction;
import com.ralrafen.swayed.Support.Locationclass;
import com.ralrafen.swayed.Support.getDb;
import com.ralrafen.swayed.Task.CurrentTrip_Response;
import com.ralrafen.swayed.Task.DriverStatusTaskVolley;

public class driverstatustaskservice extends Service implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener
{
    /**
     * The tag is taken from Locationclass, so this service's Log.d lines appear under that class's
     * simple name.
     */
    private static final String TAG = Locationclass.class.getSimpleName();
    getDb gdb;
    DriverStatusTaskVolley dstv;
    CurrentTrip_Response cr;

    CommonFunction cf;
    /**
     * The coordinates stay null until onLocationChanged receives a first fix, and the 10-second
     * loop posts nothing until then. str_versioncode is filled by that loop so onDestroy's final
     * post can reuse it.
     */
    String Serv_lat=null,Serv_lng=null,str_versioncode="";
    MyBackgroudMet thrd;
    MyBackgroudMethod thread;
    /**
     * running gates MyBackgroudMethod and runn gates MyBackgroudMet. They are static so other
     * classes can set them, as AcceptActivity does before starting this service.
     */
    public static boolean running=false;
    public static boolean runn=false;

    /**
     * One request object is reused; onStart configures it before the client connects, because
     * onConnected passes it to requestLocationUpdates.
     */
    LocationRequest mLocationRequest = new LocationRequest();

    /**
     * Both intervals are 2000 ms, so fixes are requested every 2 seconds and accepted no faster
     * than that.
     */
    private long UPDATE_INTERVAL = 2000;  /* 2 secs */
    private long FASTEST_INTERVAL = 2000; /* 2 secs */

    GoogleApiClient mLocationClient;

    @Override
    public void onCreate() {

        // These helpers are built once per service instance, before onStart, and are shared by
        // both threads, Post and onDestroy.
        cf = new CommonFunction(driverstatustaskservice.this);
        gdb=new getDb(driverstatustaskservice.this);
        dstv=new DriverStatusTaskVolley(driverstatustaskservice.this);
        System.out.println("DSTS service create"+cf.driver_status+" "+cf.onoffbtnId+" "+gdb.getLogStatus());
    }

    /**
     * The first call builds the client and starts the two threads; a later call while they still
     * run leaves them alone. onDestroy ends the threads.
     */
    @Override
    public void onStart(Intent intent, int startId) {

        System.out.println("DSTS serv start");
        // Returning here keeps the existing client and threads, so a repeated startService call
        // does not create a second client or duplicate loops.
        if (thread != null && thread.isAlive()) {
            return;
        }


        // This service is registered for callbacks, and location updates are requested only later
        // in onConnected.
        mLocationClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API).build();

        mLocationRequest.setInterval(UPDATE_INTERVAL);
        mLocationRequest.setFastestInterval(FASTEST_INTERVAL);
        mLocationRequest.setPriority(
                LocationRequest.PRIORITY_HIGH_ACCURACY);

        mLocationClient.connect();

        // The flag must be true before start(), or the loop condition fails at once and the thread
        // ends immediately.
        running=true;

        thread = new MyBackgroudMethod();
        // Daemon threads do not keep the process alive on their own.
        thread.setDaemon(true);
        thread.start();

      //version code task

           runn=true;
           thrd = new MyBackgroudMet();
           thrd.setDaemon(true);
           thrd.start();
    }
    /**
     * Clearing the flags ends each loop only after its current sleep finishes, unlike the
     * interrupt in onDestroy.
     */
    public void onStop(Intent intent, int startId) {
        running = false;
        runn=false;
    }


    /**
     * The 30-second loop only logs the version code; its work is the dstv.locMethod call tagged
     * with this service's label.
     */
    private class MyBackgroudMet extends Thread
    {
        @Override
        public void run() {
            while(runn)
            {
                System.out.println("DSTS Executed!");
                try {

                    PackageInfo pInfo = null;
                    pInfo = driverstatustaskservice.this.getPackageManager().getPackageInfo(getPackageName(), 0);
                    int versionCode = pInfo.versionCode;
                    System.out.println("DSTS Version code "+String.valueOf(versionCode));
                   dstv.locMethod("DSTS service");
                    sleep(30000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    System.out.println("Error while test stsofride catch"+e.getMessage());
                    // onDestroy interrupts the thread but does not clear runn, so this break is
                    // what ends the loop after an interrupt.
                    break;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    System.out.println("PM Excep "+e.getMessage());
                }
            }
        }
    }

    /**
     * The 10-second loop reads the version code, then posts status only when both coordinates are
     * present.
     */
    public class MyBackgroudMethod extends Thread {
        @Override
        public void run() {
            while(running) {
                System.out.println("DSTS Executed!");
                try {
                    PackageInfo pInfo = null;
                    pInfo = driverstatustaskservice.this.getPackageManager().getPackageInfo(getPackageName(), 0);
                    int versionCode = pInfo.versionCode;
                    System.out.println("DSTS Version code "+String.valueOf(versionCode));
                    str_versioncode=String.valueOf(versionCode);
                    System.out.println("DSTS inputs"+gdb.getdriverid()+" "+Serv_lat+" "+Serv_lng+" "+cf.driver_status+" "+str_versioncode);
                    // str_versioncode was just assigned from String.valueOf, so in practice only
                    // the two coordinates decide whether a post is sent.
                    if (Serv_lat != null) {
                        if (Serv_lng != null) {
                            if (str_versioncode != null) {
                                // getDriverStatus is called immediately before cf.STR_STATUSVALUE
                                // is read, here and in onDestroy.
                                cf.getDriverStatus();
                                Post(gdb.getdriverid(), Serv_lat, Serv_lng, cf.STR_STATUSVALUE, str_versioncode);
                                System.out.println("driver status task service postmethodinputs" + gdb.getdriverid() + " " + Serv_lat + " " + Serv_lng + " " + cf.driver_status + " " + str_versioncode);
                                System.out.println("driver status task service onoffstatus" + cf.driver_status + " " + cf.onoffbtnId);
                            }
                        }
                    }
                    // The 10-second sleep follows every pass whether or not a post went out, so
                    // with no fix yet the check simply repeats 10 seconds later.
                    sleep(10000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    System.out.println("Error while test stsofride catch"+e.getMessage());
                    break;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    System.out.println("PM Excep "+e.getMessage());
                }
            }
        }
    }

    /**
     * Ends both loops (an interrupt ends each at once) and the location updates, and sends one last
     * status post on teardown.
     * The coordinates may still be null if no fix ever arrived. Any exception is logged so the rest
     * of onDestroy still runs.
     */
    @Override
    public void onDestroy() {
        System.out.println("DSTS Destroy"+cf.driver_status+" "+cf.onoffbtnId+" "+gdb.getLogStatus());
        if (thread != null) {
            thread.interrupt();
            // thread and thrd are assigned together in onStart, so checking one is enough for
            // both.
            thrd.interrupt();
        }
        if (mLocationClient != null) {
            // Updates are removed while the client is still connected, before it is disconnected.
            LocationServices.FusedLocationApi.removeLocationUpdates(mLocationClient, this);
            mLocationClient.disconnect();
        }

        try
        {
            cf.getDriverStatus();
            Post(gdb.getdriverid(),Serv_lat,Serv_lng,cf.STR_STATUSVALUE,str_versioncode);
        }catch (Exception e)
        {
            e.printStackTrace();
            System.out.println("DSTS destroy excep "+e.getMessage());
        }
        System.out.println("DSTS service stopped");
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {

        // Without fine or coarse permission no updates are requested, the coordinates stay null,
        // and the 10-second loop never posts.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Log.d(TAG, "== Error On onConnected() Permission not granted");
            //Permission not granted by user so cancel the further execution.

            return;
        }
        try{
            // The service itself is the listener, so each fix arrives in onLocationChanged.
            LocationServices.FusedLocationApi.requestLocationUpdates(mLocationClient, mLocationRequest, this);
        }catch(Exception e)
        {
            e.printStackTrace();
        }
        Log.d(TAG, "Connected to Google API");

    }

    @Override
    public void onLocationChanged(Location location) {
        // A null fix is ignored, so the last known coordinates are kept.
        if(location!=null)
        {
            Log.d(TAG, "== location != null");
            Serv_lat=String.valueOf(location.getLatitude());
            Serv_lng=String.valueOf(location.getLongitude());
        }
    }

    /**
     * Sends only when cf.IsInternetOn() is true; otherwise the call is silently skipped.
     * Exceptions are caught and logged, so a failed post does not end the calling loop or
     * onDestroy.
     */
    public void Post(String driverid,String Serv_lat,String Serv_lng,String driver_status,String str_versioncode) {
        try {
            if(cf.IsInternetOn()==true) {
                System.out.println("driverstatustaskservice onoffstatus" + cf.driver_status + " " + cf.onoffbtnId+" status "+driver_status+" "+gdb.getLogStatus());
                // The role is passed as the literal "DRIVER", along with cf.bookingRef and this
                // service's label.
                dstv.updateDriverStatus(cr, driverid, "", Serv_lat, Serv_lng, driver_status, "DRIVER", str_versioncode, cf.bookingRef,"DSTS service");
            }
        }catch(Exception e)
        {
            System.out.println("Post Method driverstatustaskservice excep "+e.getMessage());
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }
    /**
     * Nothing is retried when the connection is suspended or fails, so no fixes arrive and the
     * status loop keeps skipping its post.
     */
    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }
}
