/*
 * Runs a background thread that, every 30 seconds while running_sample is true, snapshots the
 * current coordinates held by CommonFunction and stamps them with a local date-time string.
 * onStartCommand sets the flag and starts one daemon thread per instance. onDestroy clears the
 * Startride handler's queue and interrupts the thread, which makes the loop break. The results
 * land only in this object's fields and the static lat and lng.
 */
package com.ralrafen.swayed.Services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.support.annotation.Nullable;

import com.ralrafen.swayed.Activity.Startride;
import com.ralrafen.swayed.Support.CommonFunction;
import com.ralrafen.swayed.Support.getDb;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Sample_service extends Service {


    CommonFunction cf;
    /**
     * Static, so it is shared by all instances; in this class only onStartCommand and onStop write
     * it.
     */
    public  static  boolean running_sample;

    getDb gdb;
    MyBackgroudMethod thread;


    String response = "";

    String str_result = "";
    String str_message = "";
    String latitude = "";
    String longitude = "";
    String loc_ts = "";
    /**
     * Static, so the latest snapshot is visible class-wide and outlives a service instance.
     */
    static Double lat;
    static Double lng;


    @Override
    public void onCreate() {
        System.out.println("service create");

        cf = new CommonFunction(this);
        gdb = new getDb(this);

    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        System.out.println("serv start");
        running_sample = true;
        // A start while this instance's thread still runs leaves that one alone.
        if (thread == null || !thread.isAlive()) {
            thread = new MyBackgroudMethod();
            thread.setDaemon(true);
            thread.start();
        }


        return Service.START_STICKY;
    }

    /**
     * Service defines no onStop callback, so this runs only when called directly; the loop then
     * ends after its current 30-second sleep.
     */
    public void onStop(Intent intent, int startId) {
        running_sample = false;
    }

    @Override
    public void onDestroy() {

        // A null token removes every pending callback and message on Startride's handler, not only
        // ones tied to this service.
        Startride.handler.removeCallbacksAndMessages(null);
        // The interrupt ends the loop at once.
        if (thread != null) {
            thread.interrupt();
        }

        System.out.println(" service stopped");
        super.onDestroy();
    }




    public class MyBackgroudMethod extends Thread{
        @Override
        public void run() {
        // Attaches a Looper to this thread; prepare may be called only once per thread, and each
        // MyBackgroudMethod calls it once at its start.
        Looper.prepare();
            while (running_sample)
            {
                System.out.println("My Service thread Executed!");
                try {

                    lat=null;
                    lng=null;
                    lat=cf.curlat;
                    System.out.println("servlatlat=="+lat);

                    lng=cf.curlng;
                    System.out.println("servlnglng=="+lng);
                    // When a reading is null, String.valueOf turns it into the text "null".
                    latitude=String.valueOf(lat);
                    longitude=String.valueOf(lng);


                    // Locale.ENGLISH keeps the digits ASCII on every device locale. Date and time
                    // come from the same instant.
                    Date now = new Date();
                    String date = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(now);
                    String time = new SimpleDateFormat("HH:mm:ss.SSS", Locale.ENGLISH).format(now);

                    // Gives local time in the form yyyy-MM-ddTHH:mm:ss.SSS with no zone offset, in
                    // the device's default time zone.
                    loc_ts = date + "T" + time;

                    System.out.println("My service tracking thread started");
                    Thread.sleep(30000);
                }
                catch (InterruptedException e) {
                    e.printStackTrace();
                    // break ends the loop on an interrupt even while running_sample is still true.
                    break;
                }

            }
        }
    }



}
