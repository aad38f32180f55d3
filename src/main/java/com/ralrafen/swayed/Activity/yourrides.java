/*
 * Shows the signed-in driver's past rides in a RecyclerView, loaded from the server when the
 * activity opens. onCreate sets up the toolbar and list and, if the device is online, calls
 * ridehistoryMethod, which posts the driver id through the Volley singleton and fills historyList
 * for a RecycleAdapter, or shows the no-ride layout. Two other loaders use different reply
 * formats: a Volley GET on JSON_URL_VALUE, and an AsyncTask that posts with Apache HttpClient and
 * builds parallel arrays for ridesadabter. Leaving by the toolbar arrow or by Back sets logstatus
 * to '1' for the driver, sets two CommonFunction flags and reopens MainActivity.
 */
package com.ralrafen.swayed.Activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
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
import com.ralrafen.swayed.Support.CommonFunction;
import com.ralrafen.swayed.Support.MyApplication;
import com.ralrafen.swayed.Support.RecycleAdapter;
import com.ralrafen.swayed.Support.RecycleValue;
import com.ralrafen.swayed.Support.VolleySingleton;
import com.ralrafen.swayed.Support.getDb;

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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class yourrides extends AppCompatActivity {
   /**
    * Used as a prefix in ridehistoryMethod's console output.
    */
   String TAG = "yourrides";
   /**
    * Set in onPostExecute to the number of rides the AsyncTask built.
    */
   int pos = 0;
    /**
     * urrides anchors every Snackbar; lay_noride is the empty-state layout, shown in place of the
     * RecyclerView when there are no rides.
     */
    LinearLayout urrides,lay_noride;
    String driverid="";
    /**
     * str_message holds the server's message when "success" is 0. result holds the raw "success"
     * string that doInBackground returns.
     */
    String str_message = "",str_fname= "",result = "";
    String str_lname= "";
    String str_picklocation= "";
    String str_droplocation = "";
    String response = "";
    String str_pickdate = "";
    String str_picktime = "";
    String str_bookingid = "";
    String str_customerid = "";
    String str_refer = "";
    String str_drvrCmms = "";
    String str_totalDur = "";
    String str_totalDis = "";
    String str_totalWait = "";
    /**
     * Filled by splitting the matching '~'-joined strings, so index i refers to the same ride in
     * every array. Alignment holds only while no value contains '~' and no last value is empty,
     * because String.split drops trailing empty strings: "a~~" splits to ["a"]. Being static, they
     * are shared by every instance of the activity.
     */
    static String arr_fname[],arr_lname[],arr_pickloc[],
                    arr_pickdate[],arr_droploc[],arr_picktime[],arr_bookingid[],arr_totDur[],arr_totDis[],arr_totWait[];
    static String arr_refer[], arr_drvrCmms[],arr_customerid[];
    /**
     * adapter and ridelist are filled only by the AsyncTask path.
     */
    ridesadabter adapter;
    ArrayList<GetUpCompsrides> ridelist = new ArrayList<>();
    RecyclerView recyclerView;
    /**
     * Rows for RecycleAdapter, filled by ridehistoryMethod and showValuesUsingVOLLEY.
     */
    ArrayList<RecycleValue> historyList = new ArrayList<>();
    /**
     * Built in onCreate and read only by showValuesUsingVOLLEY; ridehistoryMethod builds its own
     * URL from cf.BASEURL.
     */
    String JSON_URL_VALUE ="";
    CommonFunction cf;
    DataBaseHelper db;
    getDb gdb;
    /**
     * The device's Settings.Secure.ANDROID_ID, sent as driverdeviceid by the AsyncTask.
     */
    String deviceid;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The portrait lock is requested only below API 26; from Android O upward the activity
        // keeps whatever its manifest entry gives.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) { setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); }
        setContentView(R.layout.ride_history);
        db = new DataBaseHelper(yourrides.this);
        cf = new CommonFunction(yourrides.this);
        gdb = new getDb(yourrides.this);
        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        // Does the same steps as onBackPressed, but sets the flags before the database update.
        // finish() removes this screen, so Back from MainActivity does not return here.
        myToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                cf.driver_status=1;
                cf.onoffbtnId=1;
                // The driver id binds to the ? placeholder. The update uses the static swayed_db
                // handle, which needs DataBaseHelper to have opened it, as the constructor call
                // above does.
                DataBaseHelper.swayed_db.execSQL("UPDATE Driver_Credentials set logstatus='1' where driverid=?", new Object[]{gdb.getdriverid()});
                Intent i = new Intent(yourrides.this,MainActivity.class);
                startActivity(i);
                finish();
            }
        });

        historyList =new ArrayList<>();

        // Read once here, so it is set before any loader runs.
        deviceid = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        urrides = (LinearLayout)findViewById(R.id.yourridelay);
        lay_noride = (LinearLayout)findViewById(R.id.lay_noride);
        recyclerView = (RecyclerView) findViewById(R.id.card_recycler_view);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(yourrides.this);
        // Tells RecyclerView that adapter changes will not resize the view itself, which saves a
        // layout pass.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(mLayoutManager);

        // When offline, only a Snackbar appears and no request is made. JSON_URL_VALUE stays
        // empty.
        if (cf.isInternetOn())
        {
            JSON_URL_VALUE = cf.api + cf.php_RHISTORY + gdb.getdriverid();
            System.out.println("RHISTORY URL "+JSON_URL_VALUE);
            ridehistoryMethod();
        }
        else
        {
            Snackbar.make(urrides,getResources().getString(R.string.nointernet),Snackbar.LENGTH_LONG).show();
        }
    }
    /**
     * Posts the driver id as a form field. A body whose errorCode is 0 fills the list from its
     * "results" array; an errorCode of 1 shows the empty state. Callbacks run on the main thread,
     * so views are touched directly.
     */
    private  void ridehistoryMethod()
        {
            if (cf.isInternetOn()) {
                // Every exit must dismiss this dialog: a parsed body, a JSONException and a Volley
                // error each do.
                cf.showTProgress(yourrides.this);
                String url = cf.BASEURL + cf.php_ridehistory;
                StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                try {
                                    JSONObject jsonObject = new JSONObject(response);
                                    System.out.println(TAG + " ridehistoryMethod response - " + response);

                                    // The progress dialog is dismissed once the body parses as a
                                    // JSON object. If the body is not JSON, the catch below
                                    // dismisses it.
                                    cf.dismissTProgress();
                                    // errorCode comes back as a string and is parsed to an int.
                                    // Values other than 0 or 1 leave both views as they were, with
                                    // the dialog already closed.
                                    String statusval = jsonObject.getString("errorCode");
                                    System.out.print(TAG + " ridehistoryMethod result" + statusval);

                                    if (Integer.parseInt(statusval) == 0) {
                                        recyclerView.setVisibility(View.VISIBLE);
                                        lay_noride.setVisibility(View.GONE);
                                        // getString throws JSONException for any missing key. The
                                        // catch then shows a toast and sets no adapter, even
                                        // though earlier elements were already added to
                                        // historyList.
                                        JSONArray productArray = jsonObject.getJSONArray("results");
                                        for (int i = 0; i < productArray.length(); i++) {
                                            JSONObject product = productArray.getJSONObject(i);

                                            String referance = product.getString("referanceid");
                                            String pickloc = product.getString("picklocation");
                                            String drploc = product.getString("droplocation");
                                            String pickDate = product.getString("pickdate");
                                            String pickTime = product.getString("picktime");
                                            String cmms = product.getString("drivercomm");
                                            String conversionCode = product.getString("ccode");
                                            RecycleValue ls = new RecycleValue(referance, pickloc, drploc, pickDate, pickTime, cmms, conversionCode);
                                            // historyList is appended to and not cleared. It starts
                                            // empty only because onCreate resets it before the
                                            // single call.
                                            historyList.add(ls);
                                        }

                                        // A new adapter replaces any old one. It receives the
                                        // whole historyList, so every row added so far is shown.
                                        RecycleAdapter adapter = new RecycleAdapter(yourrides.this, 0, historyList);
                                        recyclerView.setAdapter(adapter);

                                    }
                                    else if (Integer.parseInt(statusval) == 1) {
                                        recyclerView.setVisibility(View.GONE);
                                        lay_noride.setVisibility(View.VISIBLE);
                                        Snackbar.make(urrides, getResources().getString(R.string.norides), Snackbar.LENGTH_LONG).show();
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    cf.dismissTProgress();
                                    Toast.makeText(yourrides.this, getResources().getString(R.string.somethingwentwrong), Toast.LENGTH_SHORT).show();
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                cf.dismissTProgress();
                                // NoConnectionError gets the "enable internet" text and every
                                // other error the generic text. The chain below only logs the
                                // type. NoConnectionError must be tested before NetworkError
                                // because in Volley it is a subclass of NetworkError and would
                                // otherwise be logged as one.
                                Toast.makeText(yourrides.this, getResources().getString(error instanceof NoConnectionError ? R.string.pleaseenableinternetconnection : R.string.somethingwentwrong), Toast.LENGTH_SHORT).show();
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
                        }
                ) {
                    // For a POST, Volley URL-encodes this map into the request body as
                    // application/x-www-form-urlencoded.
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        //Creating parameters
                        Map<String, String> params = new HashMap<String, String>();

                        //Adding parameters
                        params.put("driverId", gdb.getdriverid());

                        System.out.println(TAG + " ridehistoryMethod input " + params);
                        //returning parameters
                        return params;
                    }
                };
                // Volley's default timeout, retry count and backoff multiplier. (A timeout of 0
                // would mean no limit for HttpURLConnection.)
                stringRequest.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                // Unlike showValuesUsingVOLLEY, this queues on VolleySingleton instead of
                // MyApplication's queue.
                VolleySingleton.getInstance(yourrides.this).addToRequestQueue(stringRequest);
            } else {
                // Reached only if connectivity was lost after the check in onCreate.
                Toast.makeText(yourrides.this, getResources().getString(R.string.pleaseenableinternetconnection), Toast.LENGTH_SHORT).show();
            }
        }

    /**
     * GETs JSON_URL_VALUE and reads a different format from ridehistoryMethod: "success" and
     * "product" instead of "errorCode" and "results". Here 0 means no rides, and any other number
     * means the list is present.
     */
    private void showValuesUsingVOLLEY()
    {

        cf.showTProgress(yourrides.this);
        StringRequest req = new StringRequest(Request.Method.GET, JSON_URL_VALUE,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response)
                    {
                        // Dismissed before parsing, so the dialog closes whatever the body holds.
                        cf.dismissTProgress();
                        System.out.println("RHISTORY resp" + response.toString());

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // Any nonzero value, not only 1, takes the list branch. A non-numeric
                            // value throws NumberFormatException, which the JSONException catch
                            // below does not handle.
                            int successval = Integer.parseInt(jsonObject.getString("success"));
                            if(successval==0)
                            {
                                recyclerView.setVisibility(View.GONE);
                                lay_noride.setVisibility(View.VISIBLE);
                                Snackbar.make(urrides,getResources().getString(R.string.norides),Snackbar.LENGTH_LONG).show();
                            }else
                                {
                                recyclerView.setVisibility(View.VISIBLE);
                                lay_noride.setVisibility(View.GONE);
                                JSONArray productArray = jsonObject.getJSONArray("product");
                                for (int i = 0; i < productArray.length(); i++) {
                                    JSONObject product = productArray.getJSONObject(i);

                                    String referance = product.getString("referanceid");
                                    String pickloc = product.getString("picklocation");
                                    String drploc = product.getString("droplocation");
                                    String pickDate =product.getString("pickdate");
                                    String pickTime =product.getString("picktime");
                                    String cmms =product.getString("drivercomm");
                                    String conversionCode =product.getString("ccode");

                                    RecycleValue ls = new RecycleValue(referance,pickloc,drploc,pickDate,pickTime,cmms,conversionCode);
                                    historyList.add(ls);
                                }
                                RecycleAdapter adapter = new RecycleAdapter(yourrides.this, 0, historyList);
                                recyclerView.setAdapter(adapter);
                            }
                           }catch (JSONException e) {
                            e.printStackTrace();
                            System.out.println("RHISTORY Excep "+e.getMessage());
                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                cf.dismissTProgress();
                // Only a missing connection produces a toast; every other error just closes the
                // dialog.
                if (error instanceof NoConnectionError)
                {
                    Toast.makeText(yourrides.this,getResources().getString(R.string.pleaseenableinternetconnection),Toast.LENGTH_SHORT).show();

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
        MyApplication.getInstance().addToRequestQueue(req,"req_rhistory");

    }

    @Override
    public void onBackPressed() {
        DataBaseHelper.swayed_db.execSQL("UPDATE Driver_Credentials set logstatus='1' where driverid=?", new Object[]{gdb.getdriverid()});
        cf.driver_status=1;
        cf.onoffbtnId=1;
        Intent i = new Intent(yourrides.this,MainActivity.class);
        startActivity(i);
        finish();
    }

    /**
     * doInBackground runs the blocking HTTP call on a worker thread; onPreExecute and
     * onPostExecute run on the UI thread, which is why the dialog and views are handled only
     * there.
     */
    private class ridehistory extends AsyncTask<String, Void, String>
    {

        @Override
        protected void onPreExecute()
        {
            cf.showTProgress(yourrides.this);
        }

        @Override
        protected String doInBackground(String... params)
        {
            try
            {
                // Turns on StrictMode's recommended detection for the calling worker thread and
                // the VM, with violations only logged.
                StrictMode.enableDefaults();
                HttpClient client = new DefaultHttpClient();
                String url = cf.api + cf.php_GET_RIDE_HISTORY_LIST_DATAS;

                HttpPost post = new HttpPost(url);

                List<NameValuePair> parms = new ArrayList<>();

                parms.add(new BasicNameValuePair("driverid", gdb.getdriverid()));

                parms.add(new BasicNameValuePair("driverdeviceid", deviceid));
                System.out.println("responseridedriverid" + gdb.getdriverid() );

                // Sends driverid and driverdeviceid as a UTF-8 form-encoded body.
                post.setEntity(new UrlEncodedFormEntity(parms, "UTF-8"));

                BasicResponseHandler handler = new BasicResponseHandler();
                // BasicResponseHandler returns the body as a string. It throws
                // HttpResponseException for status codes of 300 or more, which the catch-all below
                // only logs.
                response = client.execute(post, handler);
                System.out.println("DRIVERHISTORY" + response.toString());

                JSONObject jsonobject = new JSONObject(response);
                // result is the value passed to onPostExecute. If an exception happens before this
                // line, result keeps its previous value, "" on the first run. onPostExecute then
                // takes its non-"1" branch and shows str_message, which is also "".
                result = jsonobject.getString("success");
                System.out.println("resultride=" + result);

                // 0 reads the message, and any other number parses "product". onPostExecute builds
                // the list only for "1", though, so a reply of "2" fills the arrays but shows
                // str_message.
                if (Integer.parseInt(result) == 0)
                {
                    System.out.println("failureride");
                    str_message = jsonobject.getString("message");
                }
                else
                    {
                     System.out.println("successride");
                    JSONArray jsonarray = jsonobject.getJSONArray("product");
                    System.out.println("length=" + jsonarray.length());
                    for (int i=0;i<jsonarray.length();i++)
                    {
                        JSONObject object = jsonarray.getJSONObject(i);
                        // Each field is appended with a trailing '~', so after two rides str_fname
                        // reads "A~B~" and splits to ["A","B"].
                        str_fname = str_fname + object.getString("fname") + "~";
                        System.out.println("str_fname=" + str_fname);
                        str_picklocation = str_picklocation+ object.getString("picklocation") + "~";
                        // droplatitude and droplongtitude must be present, because getString
                        // throws on a missing key and jumps out of the loop to the catch.
                        String drploc = object.getString("droplocation");
                        String drplatd = object.getString("droplatitude");
                        String drplong = object.getString("droplongtitude");


                        // An empty drop location is replaced with fixed text, which also keeps
                        // that slot from being an empty trailing value when the string is split.
                        if(drploc.equals(""))
                        {
                            drploc = "CUSTOMER WILL GUIDE YOU";
                        }
                        str_droplocation = str_droplocation + drploc + "~";

                        str_pickdate = str_pickdate + object.getString("pickdate") + "~";
                        str_picktime = str_picktime + object.getString("picktime") + "~";

                        str_customerid = str_customerid + object.getString("randamno") + "~";
                        str_refer = str_refer + object.getString("referanceid") + "~";
                        str_drvrCmms = str_drvrCmms + object.getString("drivercomm") + "~";
                        str_totalDur = str_totalDur + object.getString("totduration") + "~";
                        str_totalDis = str_totalDis + object.getString("totdistance") + "~";
                        str_totalWait = str_totalWait + object.getString("waitingtime") + "~";

                        System.out.println("str_picklandmark=" + str_droplocation);

                        // The arrays are re-split after every element, so after the loop they
                        // reflect all rides. If an exception stops the loop part-way, they hold
                        // the rides parsed so far.
                        arr_fname = str_fname.split("~");
                        arr_pickloc = str_picklocation.split("~");
                        arr_droploc = str_droplocation.split("~");
                        arr_pickdate = str_pickdate.split("~");
                        arr_picktime  = str_picktime .split("~");
                        arr_customerid = str_customerid.split("~");
                        arr_refer = str_refer.split("~");
                        arr_drvrCmms = str_drvrCmms.split("~");
                        arr_totDis = str_totalDis.split("~");
                        arr_totDur = str_totalDur.split("~");
                        arr_totWait = str_totalWait.split("~");
                                   }
                }

            }
            catch (Exception e) {
                System.out.println("exception=" + e.getMessage());
            }
            return result;
        }



        @Override
        protected void onPostExecute(String result1) {
            cf.dismissTProgress();
            if (result1 != null) {
                if (result1.equals("1")) {
                    // The count comes from arr_refer alone. The loop below indexes the other
                    // arrays with the same i, so each must be at least as long as arr_refer.
                    pos = arr_refer.length;
                    System.out.println("p-"+pos);
                        for(int i=0;i<arr_refer.length;i++)
                        {

                        GetUpCompsrides ls = new GetUpCompsrides(arr_refer[i],  arr_drvrCmms[i],arr_pickdate[i], arr_picktime[i],arr_pickloc[i], arr_droploc[i]);
                        ridelist.add(ls);
                        System.out.println("Length=="+arr_refer[i]+"  "+arr_pickdate[i]+" "+arr_picktime[i]);
                        }

                    // ridelist is appended to and not cleared here, so the new adapter shows every
                    // ride added to it so far.
                    adapter = new ridesadabter(yourrides.this, 0, ridelist);
                    recyclerView.setAdapter(adapter);
                    }
                 else
                    {
                    // Shows the server's "message" text from a reply whose "success" was 0.
                    Snackbar.make(urrides,str_message,Snackbar.LENGTH_LONG).show();
                    }
            }
            else
            {
                Snackbar.make(urrides,getResources().getString(R.string.somethingwentwrong),Snackbar.LENGTH_LONG).show();
            }
        }
    }
}
