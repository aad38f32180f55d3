/*
 * Keeps process-wide static state for the driver screens: server addresses built by setServer,
 * endpoint names to append to them, the current trip and its fare, and helpers for connectivity,
 * GPS, a spinner dialog, preferences, the alert sound and alerts. The constructor stores the
 * application context and sets the server from a resource the first time. Static helpers that read
 * appContext need a CommonFunction to have been created first. Trip values live only in memory;
 * only the OTP and the driver and location status go to SharedPreferences.
 */
package com.ralrafen.swayed.Support;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.ralrafen.swayed.Loader.InvalidateListener;
import com.ralrafen.swayed.Loader.LoaderGenerator;
import com.ralrafen.swayed.Loader.LoaderView;
import com.ralrafen.swayed.R;

/**
 * Holds the server addresses and endpoint names, the state of the running trip shared between
 * screens, and the small helpers (connection and GPS checks, progress dialog, preferences,
 * alert sound, alerts) the screens use. Fields are static, so every instance sees the same values.
 */
public class CommonFunction {

    private static final String TAG = "CommonFunction";

    // Preference files and keys
    private static final String PREF_OTP = "swayed_otp";
    /**
     * The OTP file and the status file are separate, so DeletePreferences clears only the OTP file
     * and leaves the driver and location status.
     */
    private static final String PREF_STATUS = "swayed_driver_status";
    private static final String KEY_OTP = "OTP_CODE";
    private static final String KEY_DRIVER_STATUS = "driver_status";
    private static final String KEY_DRIVER_STATUSVALUE = "driver_statusvalue";
    private static final String KEY_LOC_STATUS = "location_status";

    // The application context, kept from the first CommonFunction made.
    private static Context appContext;

    // Server bases, set by setServer
    public static String BASEURL;
    /**
     * All of these stay null until setServer runs, which the constructor does when BASEURL is
     * still null.
     */
    public static String api;
    public static String php_SMS;
    public static String api_dpCus;
    public static String paymentUrl;

    // BASEURL endpoints
    public static String php_driverlogin = "driverlogin?";
    public static String php_fpwd = "fpwd?";
    public static String php_fgtpwd = "fgtpwd?";
    public static String php_updatepwd = "updatepwd?";
    public static String php_checkcin = "checkcin?";
    public static String php_checkvsn = "checkvsn?";
    public static String php_carcity = "carcity?";
    public static String php_checkreg = "checkreg?";
    public static String php_register = "register?";
    public static String php_updateplayerid = "updateplayerid?";
    public static String php_updatedriverstatus = "updatedriverstatus?";
    public static String php_currenttrip = "currenttrip?";
    public static String php_ontheway = "ontheway?";
    public static String php_bookingaccept = "bookingaccept?";
    public static String php_driverdecline = "driverdecline?";
    public static String php_arrived = "arrived?";
    public static String php_startride = "startride?";
    public static String php_ridestatusupdate = "ridestatusupdate?";
    public static String php_emergencyride = "emergencyride?";
    public static String php_new_endride = "new_endride?";
    public static String php_endride = "endride?";
    public static String php_checkelmstatus = "checkelmstatus?";
    public static String php_ridehistory = "ridehistory?";
    public static String php_driverlogout = "driverlogout?";
    public static String php_driverguide = "driverguide?";
    public static String php_cin = "cin?";
    public static String php_driverelm = "driverelm?";
    public static String php_ELMstatus = "elmstatus?";
    public static String errorlog = "errorlog?";

    // paymentUrl endpoint
    public static String php_savecard = "savecard?";

    // api endpoints
    public static String php_BOOKTEST = "booktest?";
    public static String php_CHKACCEPT = "chkaccept?";
    public static String php_ACCEPT = "accept?";
    public static String php_SMSDATA = "smsdata?";
    public static String php_DECLINE = "decline?";
    public static String php_ENCODE_SMS = "encode_sms?";
    public static String php_LOGIN = "login?";
    /**
     * php_LOGOUT, php_RHISTORY and php_FPWD already end with their first parameter name, so the
     * value goes straight after, as in php_LOGOUT plus an id; the others end in "?" and take the
     * whole query string.
     */
    public static String php_LOGOUT = "logout?driverid=";
    public static String php_RHISTORY = "rhistory?driverid=";
    public static String php_FPWD = "fpwd?mobile=";
    public static String php_UPDATEDRIVERSTATUS = "updatedriverstatus?";
    public static String php_DRIVER_STATUS_UPDATE = "driver_status_update?";
    public static String php_CURRENTTRIP_TASK = "currenttrip_task?";
    public static String php_DRIVER_ON_THE_WAY = "driver_on_the_way?";
    public static String php_DRIVER_ARRAIVED_AT_PICKUP_LOCATION = "driver_arraived_at_pickup_location?";
    public static String php_CHECK_DECLINE = "check_decline?";
    public static String php_CHECK_NOTIFICATION_STATUS = "check_notification_status?";
    public static String php_POST_DRIVER_DATA_IN_BOOKING = "post_driver_data_in_booking?";
    public static String php_GET_DETAILS_FOR_SMS = "get_details_for_sms?";
    public static String php_GET_RIDE_HISTORY_LIST_DATAS = "get_ride_history_list_datas?";
    public static String php_EMERGENCYSTART = "emergencystart?";
    public static String php_EMERGENCY_RIDE = "emergency_ride?";
    public static String php_RIDEUPDATE = "rideupdate?";
    public static String php_RIDE_STATUS_UPDATE = "ride_status_update?";
    public static String php_START_RIDE = "start_ride?";
    public static String php_END = "end?";
    public static String php_chkelmstatus = "chkelmstatus?";
    public static String php_drive_hascutomer = "drive_hascutomer?";
    public static String php_detailstrip = "detailstrip?";
    public static String php_elmstatus = "elmstatus?";
    public static String php_forgotpwd = "forgotpwd?";

    // Registration references
    public static String CAP_REF;
    public static String VEH_REF;

    // OTP read by LoadPreferences
    public static String OTP_Loadpref;

    // Driver and location status read by getDriverStatus / getLocStatus
    public static String STR_STATUSVALUE;
    public static String STR_BSTATUS;

    // Screen and service state
    public static boolean CTT = true;
    public static boolean isAlertshown;
    public static int driver_status;
    public static int onoffbtnId;
    public static int navButnId;
    public static int navId;
    public static int markerid;
    public static int process;
    public static int emrgstart;
    public static int anothersound;
    public static int decline;

    // Current position of the driver
    public static double curlat;
    /**
     * These stay 0.0 until latlanreceive finds a last known location.
     */
    public static double curlng;

    // The trip
    public static String bookingRef;
    /**
     * This class only holds the trip fields and never clears them, so a new trip sees the previous
     * trip's values until they are overwritten.
     */
    public static String bkngid;
    public static String bookingType;
    public static String userid;
    public static String cusfname;
    public static String cusphn;
    public static String cusDpUrl;
    public static String picloc;
    public static String droploc;
    public static String picdate;
    public static String pictime;
    public static String dist;
    public static String estfare;
    public static String carType;
    public static String cardType;
    public static String payType;
    public static String arrived_sound;
    public static String notes = "";
    public static double cuslat;
    public static double cuslng;
    public static double droplat;
    public static double droplng;
    public static double lastDis;
    public static String lastDur;
    public static String lastWat;
    public static String Pickup_Add;
    public static String Dropoff_Add;

    // The fare of the ended trip
    public static String finafare;
    public static String Ridefare;
    public static String Vatamount;
    public static String Vatpercentage;
    public static String currency_code;
    /**
     * The offer and the promo code read "-" rather than null until they are set.
     */
    public static String str_Offer_amounts = "-";
    public static String Promo_Code = "-";

    /**
     * At most one progress dialog and one alert player are kept; each start call first releases
     * the previous one.
     */
    private static Dialog tProgress;
    private static MediaPlayer mediaPlayer;

    public CommonFunction(Context context) {
        // Each constructor call stores the application context rather than the given one, so
        // appContext never refers to an activity.
        appContext = context.getApplicationContext();
        // The server is set from the resource only once, so creating new instances doesn't undo an
        // earlier setServer call.
        if (BASEURL == null) {
            setServer(context.getString(R.string.server_url));
        }
    }

    /**
     * Sets every server address from the root URL, e.g. "http://127.0.0.1:8080/".
     */
    public static void setServer(String url) {
        BASEURL = url + "driver/";
        api = url + "api/";
        php_SMS = url + "sms/send";
        api_dpCus = url + "img/customer/";
        paymentUrl = url + "payment/";
        System.out.println(TAG + " server " + url);
    }

    public static boolean isInternetOn() {
        ConnectivityManager cm = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo is null when there is no active network, which counts as offline.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean IsInternetOn() {
        return isInternetOn();
    }

    public static boolean isGpsOn() {
        LocationManager lm = (LocationManager) appContext.getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider counts; network location being on doesn't make this true.
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Shows a non-cancelable progress dialog with the loader spinner. A dialog still showing is
     * replaced, so only one is up at a time.
     */
    public static void showTProgress(Context context) {
        // Dismissing first keeps a single dialog referenced, so an earlier one can't be left
        // showing with no way to close it.
        dismissTProgress();
        tProgress = new Dialog(context);
        tProgress.requestWindowFeature(Window.FEATURE_NO_TITLE);
        tProgress.setCancelable(false);
        tProgress.setCanceledOnTouchOutside(false);
        // The spinner is 80 dp square: at density 2.0 that is 160 px, at 3.0 it is 240 px.
        int size = (int) (80 * context.getResources().getDisplayMetrics().density);
        tProgress.setContentView(new LoaderHost(context), new ViewGroup.LayoutParams(size, size));
        if (tProgress.getWindow() != null) {
            // A transparent window background leaves only the spinner visible over the screen.
            tProgress.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        tProgress.show();
    }

    public static void dismissTProgress() {
        if (tProgress != null && tProgress.isShowing()) {
            tProgress.dismiss();
        }
        // The reference is dropped even when the dialog wasn't showing, so the next call starts
        // clean.
        tProgress = null;
    }

    public static void SavePreferences(String key, String value, Context context) {
        // Any key can be written into the OTP file, but LoadPreferences reads only "OTP_CODE", so
        // an OTP has to be saved under that key to be loaded.
        SharedPreferences.Editor editor = context.getSharedPreferences(PREF_OTP, Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        // apply updates the in-memory preferences at once and writes to disk in the background.
        editor.apply();
    }

    public static void LoadPreferences(Context context) {
        // OTP_Loadpref becomes null when no OTP is saved.
        OTP_Loadpref = context.getSharedPreferences(PREF_OTP, Context.MODE_PRIVATE).getString(KEY_OTP, null);
    }

    public static void DeletePreferences(Context context) {
        context.getSharedPreferences(PREF_OTP, Context.MODE_PRIVATE).edit().clear().apply();
        OTP_Loadpref = null;
    }

    /**
     * Keeps the driver status, e.g. ("online", "1"), ("busy", "2"), ("offline", "0").
     */
    public static void saveDriverStatus(String status, String value) {
        SharedPreferences.Editor editor = appContext.getSharedPreferences(PREF_STATUS, Context.MODE_PRIVATE).edit();
        editor.putString(KEY_DRIVER_STATUS, status);
        editor.putString(KEY_DRIVER_STATUSVALUE, value);
        editor.apply();
        // The static copy changes at once, so screens see the new value before the disk write
        // finishes; the status name is stored too, but getDriverStatus reads only the value.
        STR_STATUSVALUE = value;
    }

    public static void getDriverStatus() {
        // With nothing saved, the value defaults to "0".
        STR_STATUSVALUE = appContext.getSharedPreferences(PREF_STATUS, Context.MODE_PRIVATE).getString(KEY_DRIVER_STATUSVALUE, "0");
    }

    public static void saveLocationStatus(String value) {
        appContext.getSharedPreferences(PREF_STATUS, Context.MODE_PRIVATE).edit().putString(KEY_LOC_STATUS, value).apply();
        STR_BSTATUS = value;
    }

    public static void getLocStatus() {
        // Defaults to "0" when nothing is saved, like the driver status.
        STR_BSTATUS = appContext.getSharedPreferences(PREF_STATUS, Context.MODE_PRIVATE).getString(KEY_LOC_STATUS, "0");
    }

    /**
     * Sets curlat/curlng from the last known GPS position, or the network one when GPS has none.
     */
    public static void latlanreceive() {
        LocationManager lm = (LocationManager) appContext.getSystemService(Context.LOCATION_SERVICE);
        // GPS is preferred, and the network fix is used only when GPS has none; if neither has a
        // fix, curlat and curlng keep their previous values. Without location permission,
        // getLastKnownLocation throws SecurityException.
        Location location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (location == null) {
            location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        if (location != null) {
            curlat = location.getLatitude();
            curlng = location.getLongitude();
        }
        System.out.println(TAG + " latlanreceive " + curlat + "," + curlng);
    }

    /**
     * Plays the booking alert sound once; notifystop cuts it short.
     */
    public static void notifystart(Context context) {
        // Stopping first keeps repeated alerts from stacking players.
        notifystop(context);
        mediaPlayer = MediaPlayer.create(context, R.raw.buzz);
        // MediaPlayer.create returns null when the sound can't be prepared; then nothing plays and
        // notifystop has nothing to release.
        if (mediaPlayer != null) {
            mediaPlayer.start();
        }
    }

    public static void notifystop(Context context) {
        if (mediaPlayer != null) {
            // The player stays held after the sound ends until this runs, so stop and release are
            // what free it.
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    public static void Alert_Navigation(Context context, String title, String message) {
        // The builder's default leaves this dialog cancelable, so back or a tap outside can also
        // close it, unlike Alert_blocked.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Tells the driver that the account is blocked.
     */
    public static void Alert_blocked(Context context) {
        // Not cancelable, so only OK closes it.
        new AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.alert))
                .setMessage(context.getString(R.string.blocked))
                .setCancelable(false)
                .setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * The progress dialog's content: draws a loader spinner sized to the view.
     */
    private static class LoaderHost extends View implements InvalidateListener {

        private final LoaderView loaderView;
        /**
         * sized stays false until the first onSizeChanged, because the loader builds its shapes in
         * setSize; onDraw skips drawing until then.
         */
        private boolean sized;

        LoaderHost(Context context) {
            super(context);
            loaderView = LoaderGenerator.generateLoaderView("FishSpinner");
            loaderView.setInvalidateListener(this);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            // setSize runs again on every size change, rebuilding the loader's shapes and
            // animation for the new size.
            loaderView.setSize(w, h);
            sized = true;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (sized) {
                loaderView.draw(canvas);
            }
        }

        @Override
        protected void onDetachedFromWindow() {
            super.onDetachedFromWindow();
            // Clearing the listener keeps the loader's redraw requests from reaching a view that
            // is no longer shown.
            loaderView.setInvalidateListener(null);
        }

        @Override
        public void reDraw() {
            // postInvalidate works from any thread, so the loader may call reDraw off the UI
            // thread.
            postInvalidate();
        }
    }
}
