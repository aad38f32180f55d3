/*
 * Application subclass that holds process-wide state for the driver app: a static application
 * context and instance, a lazily built Volley request queue, and a default handler that reports
 * crashes to a server. onCreate opens the local database and starts OneSignal push only when a
 * Driver_Credentials row has drstatus '1', then wraps the existing uncaught-exception handler. A
 * crash on any thread goes through handleUncaughtException to sendError, which posts the stack
 * trace and device details through VolleySingleton's queue, not this class's own queue. accept,
 * decline and another hand booking data to other classes and depend on onCreate having set
 * mInstance and context.
 */
package com.ralrafen.swayed.Support;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.support.multidex.MultiDex;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.ralrafen.swayed.Another;
import com.ralrafen.swayed.DataBase.DataBaseHelper;
import com.ralrafen.swayed.onesignal.MyNotificationOpenedHandler;
import com.ralrafen.swayed.onesignal.MyNotificationReceivedHandler;
import com.ralrafen.swayed.onesignal.senduserid;
import com.onesignal.OneSignal;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyApplication extends Application{

    /**
     * Default Volley tag that addToRequestQueue uses when a caller passes no tag; also the prefix
     * of sendError's log lines.
     */
    public static final String TAG = "MyApplication";

    /**
     * Application context captured in onCreate; getContext() returns null if called before that.
     */
    private static Context context;

    /**
     * Created on the first getRequestQueue call and null until then, which cancelPendingRequests
     * checks for.
     */
    private RequestQueue mRequestQueue;

    /**
     * Set in onCreate; getInstance() returns null before then.
     */
    private static MyApplication mInstance;

    DataBaseHelper db;
    CommonFunction cf;

    public static Context getContext(){
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // sendError later reads cf.errorlog, so cf has to be set before the crash handler is
        // installed at the end of onCreate.
        cf=new CommonFunction(this);

        db=new DataBaseHelper(this);

        // context and mInstance are set before initOneSignal() can run, because its idsAvailable
        // callback passes context to senduserid, and accept, decline and another rely on both.
        context=getApplicationContext();
        mInstance = this;

        // Push setup is gated on a logged-in driver: the query counts Driver_Credentials rows with
        // drstatus '1', and OneSignal starts only if at least one exists. A failure in
        // CreateTable, the query or OneSignal setup is logged and swallowed so that app start goes
        // on.
        try {
            db.CreateTable(1);
            Cursor c = db.swayed_db.rawQuery("select * from " + "Driver_Credentials" + " where drstatus ='1' ", null);
            System.out.println("Checking splash " + c.getCount());
            if (c.getCount() != 0) {
                initOneSignal();
            }
            c.close();
        } catch (Exception e) {
            System.out.println("Checking MyApplication details" + e.getMessage());
        }

        // Replaces the process-wide default handler, so an uncaught throwable on any thread is
        // routed to handleUncaughtException, then to the previous handler, which ends the process.
        final Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread paramThread, Throwable paramThrowable) {
                handleUncaughtException(paramThread, paramThrowable);
                // With no earlier default handler, the report is only queued and no other handler
                // is called.
                if (previousHandler != null) previousHandler.uncaughtException(paramThread, paramThrowable);
            }
        });

    }


    /**
     * Starts the OneSignal SDK with this app's open and receive handlers and with no in-app
     * display of notifications while the app is in focus, then asks for the device's push ids.
     * When they arrive, the user id is passed with the application context to senduserid;
     * registrationId may be null and is logged only when present.
     */
    public void initOneSignal() {

        OneSignal.startInit(this)
                .setNotificationOpenedHandler(new MyNotificationOpenedHandler()).setNotificationReceivedHandler(new MyNotificationReceivedHandler()).inFocusDisplaying(OneSignal.OSInFocusDisplayOption.None)
                .init();

        OneSignal.idsAvailable(new OneSignal.IdsAvailableHandler() {
            @Override
            public void idsAvailable(String userId, String registrationId) {
                Log.d("debug", "User:" + userId);
                new senduserid(userId,context);
                if (registrationId != null) {
                    Log.d("debug", "registrationId:" + registrationId);
                }
            }
        });


    }

    /**
     * Passes the booking id and comment to an AcceptActivity constructor with mInstance as the
     * context; mInstance is this object once onCreate has run.
     */
    public void accept(String bookid, String comment) {
        new AcceptActivity(mInstance,bookid,comment);
    }

    /**
     * Same as accept, but builds a DeclineActivity.
     */
    public void decline(String bookid, String comment) {
        new DeclineActivity(mInstance,bookid,comment);
    }

    /**
     * Opens the Another activity for a booking with the extras id, pickloc, time and dist.
     * FLAG_ACTIVITY_NEW_TASK is needed because the intent is started from the application context
     * rather than from an activity; FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing Another
     * instance forward instead of stacking a new one.
     */
    public void another(String bookid, String pickloc, String pickdate, String picktime,String distance) {
        Intent acc=new Intent(Intent.ACTION_MAIN);
        acc.setClass(getContext(),Another.class);
        acc.putExtra("id",bookid);
        acc.putExtra("pickloc",pickloc);
        acc.putExtra("time",picktime);
        acc.putExtra("dist",distance);
        acc.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        context.startActivity(acc);
    }

    /**
     * MultiDex.install has to run here, before onCreate, so that classes kept in secondary dex
     * files can be loaded on platforms without native multidex support.
     */
    @Override
    protected void attachBaseContext(Context context){
        super.attachBaseContext(context);
        MultiDex.install(context);
    }

    /**
     * Returns the instance stored in onCreate, or null before then.
     */
    public static synchronized MyApplication getInstance() {
        return mInstance;
    }

    /**
     * Builds the queue on first use with the application context and returns the same queue on
     * every later call.
     */
    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }

        return mRequestQueue;
    }

    /**
     * Tags each request so it can be cancelled as a group; a null or empty tag becomes TAG, so
     * cancelPendingRequests(TAG) reaches all untagged requests.
     */
    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // set the default tag if tag is empty
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }

    /**
     * Does nothing if no request was ever queued here, since the queue is only created on first
     * use.
     */
    public void cancelPendingRequests(Object tag) {
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(tag);
        }
    }

    /**
     * Turns the throwable into a full stack-trace string and reports it with the application label
     * DRIVER and device details: for example, manufacturer X and model Y give "X Y", and SDK_INT
     * 28 gives "28".
     */
    public void handleUncaughtException(Thread paramThread, Throwable error) {
        String str = Log.getStackTraceString(error);
        error.getMessage();
        sendError(str, "DRIVER", Build.MANUFACTURER + " " + Build.MODEL, Build.VERSION.RELEASE, String.valueOf(Build.VERSION.SDK_INT));
    }

    /**
     * Posts one crash report as form fields to CommonFunction.BASEURL + cf.errorlog. Because the
     * request goes through VolleySingleton, cancelPendingRequests on this class cannot cancel it.
     * A reply is expected as JSON with an errorCode field, which is only logged.
     */
    private void sendError(final String errorMessage, final String application, final String modelName, final String versionCode, final String SDKVersion) {
        String url = CommonFunction.BASEURL + cf.errorlog;

        Response.Listener<String> Response = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObj = new JSONObject(response);
                    System.out.println(TAG + " sendError response - " + response);
                    String result = jsonObj.getString("errorCode");
                    System.out.print(TAG + " sendError result" + result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // NoConnectionError is tested before NetworkError because Volley makes it a
                // subclass of NetworkError; in this order a missing connection is ignored instead
                // of being logged as NetworkError.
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

        StringRequest errorLogReq = new StringRequest(Request.Method.POST, url, Response, errorListener) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> postParam = new HashMap<>();
                postParam.put("errorMessage", errorMessage);
                postParam.put("application", application);
                postParam.put("modelName", modelName);
                postParam.put("versionCode", versionCode);
                postParam.put("sdkVersion", SDKVersion);
                System.out.println(TAG + " sendError inputs " + postParam);
                return postParam;
            }
        };

        // Initial timeout of 0 ms, with Volley's default retry count and backoff multiplier.
        errorLogReq.setRetryPolicy(new DefaultRetryPolicy(
                0,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        VolleySingleton.getInstance(this).addToRequestQueue(errorLogReq);

    }


}
