/*
 * Runs a two-stage captain registration. The constructor builds a JSON body from email, date of
 * birth, identity number and mobile number. doInBackground posts that body with OkHttp to the URL
 * passed as the first execute argument, and onPostExecute reads resultCode and valid from the
 * reply. Only resultCode 100 with valid true stores referenceNumber in cf.CAP_REF and calls
 * capReg, which form-posts the same four values plus that reference with Volley. Error codes 0 and
 * 2 from that second call open a success dialog whose OK button starts RegVehicleActivity and
 * finishes the calling activity; every other outcome ends in a dialog, a toast or a log line.
 */
package com.ralrafen.swayed.Support;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralrafen.swayed.Activity.RegVehicleActivity;
import com.ralrafen.swayed.R;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The String parameter is the endpoint URL, Void means no progress updates, and the String result
 * is the raw response body or null.
 */
public class ElmCaptainReg extends AsyncTask<String, Void, String> {
    RequestBody body;
    Context con;
    String TAG = "ElmCaptainReg";
    /**
     * mail, mob, dob and cap keep the constructor arguments so that capReg's parameters and the
     * RegVehicleActivity extras can reuse them after the first request has finished.
     */
    String mail = "";
    String mob = "";
    String dob = "";
    String cap = "";
    /**
     * Each Volley response callback overwrites str_result and str_msg, so they hold only the
     * latest reply's errorCode and Message.
     */
    String str_result = "";
    String str_msg = "";
    /**
     * Because pd is static, it holds the dialog from the most recently started task, and
     * onPostExecute dismisses whatever pd refers to at that moment.
     */
    public static ProgressDialog pd;
    CommonFunction cf;
    Activity activity;

    /**
     * The argument order is mail, cap, mob, dob, which differs from the JSON key order. Callers
     * that pass the values in key order would swap the identity number and the mobile number.
     */
    public ElmCaptainReg(Context con, String mail, String cap, String mob, String dob, Activity activity) {
        this.con = con;
        cf=new CommonFunction(con);
        this.activity=activity;
        String input;
        String apiKey = "YOUR_ELM_API_KEY";
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
         input = "{\"apiKey\":\""+apiKey+"\", \"emailAddress\":\"" + mail + "\", \"dateOfBirth\":\"" + dob + "\", \"captainIdentityNumber\":\"" + cap+ "\", \"mobileNumber\":\"" + mob+ "\"}";
         // The body is built once here and reused by the single POST in doInBackground. An
         // AsyncTask instance can be executed only once, so the body never needs rebuilding.
         body = RequestBody.create(JSON,input);
        // the API key is masked in the log output
        System.out.println("elm driver reg value" + input.replace(apiKey, "***"));
        this.mail = mail;
        this.mob = mob;
        this.dob = dob;
        this.cap = cap;


    }

    /**
     * Runs off the UI thread, and params[0] must be the endpoint URL. Any IOException, including
     * no connection, yields null, which onPostExecute reports as the server not responding. A
     * non-2xx status does not throw, so its body is still returned and parsed as JSON.
     */
    @Override
    protected String doInBackground(String... params) {
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(params[0])
                .post(body)
                .build();
        try {
            com.squareup.okhttp.Response response = client.newCall(request).execute();
            return response.body().string();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Shows an indeterminate dialog on the UI thread before the request starts. onPostExecute
     * dismisses it before branching, so it closes on every outcome, including a null result.
     */
    @Override
    protected void onPreExecute() {
        pd = ProgressDialog.show(con, "Loading ", "please wait",
                true);


    }

    /**
     * Branches on resultCode and valid. "100" with "true" continues to capReg, "100" with "false"
     * shows the profession-or-expiry dialog, and any other combination shows the server's
     * resultMessage. A null result means doInBackground failed and produces the not-responding
     * dialog.
     */
    @Override
    protected void onPostExecute(String result) {
        System.out.println("elm driver reg Result" + result);
        pd.dismiss();
        String resultCode = "";
        String valid = "";
        JSONObject obj_json;
        try {
            if (result != null) {
                obj_json = new JSONObject(result);

                resultCode = obj_json.getString("resultCode");
                String resultMessage = "";
                // optString returns an empty string when valid is absent. A reply with resultCode
                // 100 but no valid key therefore matches neither 100 branch and falls to the else
                // branch, which then needs resultMessage.
                valid = obj_json.optString("valid");
                System.out.println("result code" + resultCode);
                // equalsIgnoreCase also accepts "TRUE" or "True", so the server's casing does not
                // change the branch taken.
                if (Integer.parseInt(resultCode) == 100 && valid.equalsIgnoreCase("true")) {
                    // The reference must be stored before capReg runs, because capReg's getParams
                    // and both success intents read cf.CAP_REF.
                    cf.CAP_REF = obj_json.getString("referenceNumber");
                    capReg();


                }
                else if (Integer.parseInt(resultCode) == 100 && valid.equalsIgnoreCase("false")) {


                    android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(con);
                    builder.setTitle("Failure").setMessage("Your profession is not a Driver as per IQAMA or Expired").
                            setNeutralButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();


                                }
                            });
                    final Dialog dialog = builder.create();
                    // A non-cancelable dialog closes only through its OK button, not by back press
                    // or an outside tap.
                    dialog.setCancelable(false);
                    dialog.show();
                }
                else
                {
                    // getString throws if resultMessage is missing. The catch below then only
                    // logs, so the user sees no dialog in that case.
                    resultMessage = obj_json.getString("resultMessage");
                    android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(con);
                    builder.setTitle("Failure").setMessage(resultMessage).
                            setNeutralButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();


                                }
                            });
                    final Dialog dialog = builder.create();
                    dialog.setCancelable(false);
                    dialog.show();
                }
            } else {

                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(con);
                builder.setTitle("Failure").setMessage("ELM Server not responding ").
                        setNeutralButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();


                            }
                        });
                final Dialog dialog = builder.create();
                dialog.setCancelable(false);
                dialog.show();

            }

        } catch (JSONException e) {
            // Any missing required key ends here with logging only; the progress dialog was
            // already dismissed before parsing began.
            e.printStackTrace();
            System.out.println("JSON EXCEP" + e.getMessage());
        }



    }


    /**
     * Second stage, called only from onPostExecute after a valid ELM reply. It posts form fields
     * with Volley to cf.BASEURL + cf.php_cin, and Volley runs both listeners on the main thread.
     */
    private void capReg() {
        // This call is paired with cf.dismissTProgress on every listener path: after a successful
        // parse, in the JSONException catch, and in the error listener.
        cf.showTProgress(con);
        String url = cf.BASEURL + cf.php_cin;

        Response.Listener<String> resplistener = new Response.Listener<String>() {

            @Override
            public void onResponse(String result) {
                try {
                    JSONObject obj_json = new JSONObject(result);

                    System.out.println(TAG + " capReg response - " + result);
                    cf.dismissTProgress();
                    str_result = obj_json.getString("errorCode");
                    System.out.print(TAG + " capReg result" + str_result);

                    // errorCode 0 and 2 behave the same: both show the reference number and move
                    // on to vehicle registration. Code 1 shows the server's Message as a toast,
                    // and any other code leaves the screen unchanged.
                    if (Integer.parseInt(str_result) == 0) {

                        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(con);
                        builder.setTitle("Success").setMessage("ReferenceNumber" + cf.CAP_REF).
                                setNeutralButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();


                                        // The extras carry the captain's details and reference to
                                        // RegVehicleActivity under the keys CAPNO, MOB, MAIL, DOB
                                        // and CAPREF. Finishing the activity afterwards means back
                                        // navigation does not return to the registration screen.
                                        Intent intent = new Intent(con, RegVehicleActivity.class);
                                        intent.putExtra("CAPNO", cap);
                                        intent.putExtra("MOB", mob);
                                        intent.putExtra("MAIL", mail);
                                        intent.putExtra("DOB", dob);
                                        intent.putExtra("CAPREF", cf.CAP_REF);
                                        con.startActivity(intent);
                                        activity.finish();

                                    }
                                });
                        final Dialog dialog = builder.create();
                        dialog.setCancelable(false);
                        dialog.show();
                    } else if (Integer.parseInt(str_result) == 1) {
                        str_msg = obj_json.getString("Message");
                        Toast.makeText(con, str_msg, Toast.LENGTH_SHORT).show();
                    } else if (Integer.parseInt(str_result) == 2) {
                        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(con);
                        builder.setTitle("Success").setMessage("ReferenceNumber" + cf.CAP_REF).
                                setNeutralButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        Intent intent = new Intent(con, RegVehicleActivity.class);
                                        intent.putExtra("CAPNO", cap);
                                        intent.putExtra("MOB", mob);
                                        intent.putExtra("MAIL", mail);
                                        intent.putExtra("DOB", dob);
                                        intent.putExtra("CAPREF", cf.CAP_REF);
                                        con.startActivity(intent);
                                        activity.finish();

                                    }
                                });
                        Dialog dialog = builder.create();
                        dialog.setCancelable(false);
                        dialog.show();
                    }
                } catch (JSONException e) {
                    // A reply that is not JSON, or that lacks errorCode, lands here and gets the
                    // generic error toast.
                    e.printStackTrace();
                    cf.dismissTProgress();
                    Toast.makeText(con, con.getResources().getString(R.string.somethingwentwrong), Toast.LENGTH_SHORT).show();
                }

            }

        };


        // Every failure shows the generic toast. NoConnectionError is tested first because Volley
        // makes it a subclass of NetworkError; otherwise it would be logged as NetworkError.
        Response.ErrorListener errlistener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                cf.dismissTProgress();
                Toast.makeText(con, con.getResources().getString(R.string.somethingwentwrong), Toast.LENGTH_SHORT).show();
                if (!(error instanceof NoConnectionError)) {
                    if (error instanceof TimeoutError) {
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
        };

        StringRequest strreq = new StringRequest(com.android.volley.Request.Method.POST,
                url, resplistener, errlistener) {

            // Volley form-encodes this map as the POST body. The field names here (email,
            // captainRef) differ from those ELMtoBLYNC sends (emailId, referanceNumber).
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> params = new HashMap<String, String>();
                params.put("captainIdentifynumber", cap);
                params.put("dob", dob);
                params.put("email", mail);
                params.put("phoneNumber", mob);
                params.put("captainRef", cf.CAP_REF);


                System.out.println(TAG + " capReg input " + params);
                return params;
            }

        };
        // With Volley's defaults of one retry and a backoff multiplier of 1, the first attempt
        // waits 5000 ms. The retry then waits 5000 + 5000 × 1 = 10000 ms before the error listener
        // runs.
        int socketTimeout = 5000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        strreq.setRetryPolicy(policy);
        // Queued through VolleySingleton.getInstance(con). The call returns at once, and the
        // listeners run when the reply or the final error arrives.
        VolleySingleton.getInstance(con).addToRequestQueue(strreq);
    }

    /**
     * Posts the same captain details to cf.BASEURL + cf.php_driverelm. Only errorCode 0 opens the
     * success dialog and navigation, 1 shows the Message toast, and other codes do nothing beyond
     * dismissing the progress indicator.
     */
    private void ELMtoBLYNC() {

        cf.showTProgress(con);
        String url = cf.BASEURL + cf.php_driverelm;

        Response.Listener<String> resplistener = new Response.Listener<String>() {

            @Override
            public void onResponse(String result) {
                try {
                    JSONObject obj_json = new JSONObject(result);

                    System.out.println(TAG + " ELMtoBLYNC response - " + result);
                    cf.dismissTProgress();
                    str_result = obj_json.getString("errorCode");
                    System.out.print(TAG + " ELMtoBLYNC result" + str_result);

                    if (Integer.parseInt(str_result) == 0) {

                        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(con);
                        builder.setTitle("Success").setMessage("ReferenceNumber" + cf.CAP_REF).
                                setNeutralButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();


                                        Intent intent = new Intent(con, RegVehicleActivity.class);
                                        intent.putExtra("CAPNO", cap);
                                        intent.putExtra("MOB", mob);
                                        intent.putExtra("MAIL", mail);
                                        intent.putExtra("DOB", dob);
                                        intent.putExtra("CAPREF", cf.CAP_REF);
                                        con.startActivity(intent);
                                        activity.finish();

                                    }
                                });
                        final Dialog dialog = builder.create();
                        dialog.setCancelable(false);
                        dialog.show();
                    } else if (Integer.parseInt(str_result) == 1) {
                        str_msg = obj_json.getString("Message");
                        Toast.makeText(con, str_msg, Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    // Unlike capReg, a parse failure here only logs and shows no toast.
                    e.printStackTrace();
                }


            }

        };


        Response.ErrorListener errlistener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                cf.dismissTProgress();
                Toast.makeText(con, con.getResources().getString(R.string.somethingwentwrong), Toast.LENGTH_SHORT).show();
                if (!(error instanceof NoConnectionError)) {
                    if (error instanceof TimeoutError) {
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
        };

        StringRequest strreq = new StringRequest(com.android.volley.Request.Method.POST,
                url, resplistener, errlistener) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> params = new HashMap<String, String>();
                params.put("captainIdentifynumber", cap);
                params.put("dob", dob);
                params.put("emailId", mail);
                params.put("phoneNumber", mob);
                params.put("referanceNumber", cf.CAP_REF);


                System.out.println(TAG + " ELMtoBLYNC input " + params);
                return params;
            }

        };
        // Uses the same 5000 ms initial timeout and default retry count and backoff as capReg.
        int socketTimeout = 5000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        strreq.setRetryPolicy(policy);
        VolleySingleton.getInstance(con).addToRequestQueue(strreq);


    }
}
