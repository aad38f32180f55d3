/*
 * Shows a PDF guide in a WebView by loading the viewer prefix URL followed by PDFURL, with a
 * ProgressDialog open while pages load. The download button enqueues PDFURL with the system
 * DownloadManager, then shows a dialog that can't be cancelled and whose OK leads to
 * LoginActivity. Refresh restarts this activity, close goes to LoginActivity, and Back does
 * nothing. getUrl asks the server for the PDF address by language code and, on errorCode 0,
 * replaces PDFURL and repeats the loading steps of loadPDFUrl. PDFURL is shared state that both
 * loading and downloading read at the moment they run.
 */
package com.ralrafen.swayed.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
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
import com.ralrafen.swayed.R;
import com.ralrafen.swayed.Support.CommonFunction;
import com.ralrafen.swayed.Support.VolleySingleton;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DriverGudieActivity extends Activity {

    WebView webView;
    Button btn_refresh, btn_close, btn_download;
    ProgressDialog pDialog;
    CommonFunction cf;
    String TAG = "DriverGudieActivity";

    /**
     * str_lang holds a language display name used by getParams; str_result keeps the last
     * errorCode received by getUrl.
     */
    String str_lang = "", str_result = "";
    DownloadManager downloadManager;
    /**
     * Read by both the WebView load and the download button; getUrl may overwrite it.
     */
    String PDFURL = "http://files.example/guide/Legal/legal.pdf";

    /**
     * Viewer prefix; loadPDFUrl and getUrl append PDFURL directly after it.
     */
    String URL = "http://docs.google.com/gview?embedded=true&url=";

    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.driver_guide);
        // Locale.ENGLISH.getDisplayLanguage() names English in the device's default language, so
        // an English device gives "English" (sent as EN) while a French device gives "anglais"
        // (sent as AR).
        str_lang = Locale.ENGLISH.getDisplayLanguage();

        webView = (WebView) findViewById(R.id.webView);

        btn_refresh = (Button) findViewById(R.id.btn_refresh);
        btn_refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts a new instance, whose onCreate repeats the load, and finish removes the
                // current one, so the stack doesn't grow on each refresh.
                startActivity(new Intent(DriverGudieActivity.this, DriverGudieActivity.class));
                finish();
            }
        });

        btn_close = (Button) findViewById(R.id.btn_close);
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(DriverGudieActivity.this, LoginActivity.class));
                finish();
            }
        });

        btn_download = (Button) findViewById(R.id.btn_download);
        btn_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cf.isInternetOn()) {
                    // The download runs separately from the WebView; its notification is visible
                    // while in progress and after it completes.
                    downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                    Uri uri = Uri.parse(PDFURL);
                    DownloadManager.Request request = new DownloadManager.Request(uri);
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                    downloadManager.enqueue(request);

                    // setCancelable(false) below blocks Back and outside touches, so OK, which
                    // leads to LoginActivity, is the only way out.
                    android.app.AlertDialog.Builder adb = new android.app.AlertDialog.Builder(DriverGudieActivity.this);
                    adb.setMessage(getResources().getString(R.string.legal)).setNeutralButton(getResources().getString(R.string.btn_OK), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            startActivity(new Intent(DriverGudieActivity.this, LoginActivity.class));
                            finish();
                        }
                    });
                    Dialog dialog = adb.create();
                    dialog.setCancelable(false);
                    dialog.show();
                } else {
                    Toast.makeText(DriverGudieActivity.this, getResources().getString(R.string.pleaseenableinternetconnection), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // check internet connection
        if (cf.isInternetOn()) {
            loadPDFUrl();
        } else {
            Toast.makeText(DriverGudieActivity.this, getResources().getString(R.string.pleaseenableinternetconnection), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Left empty so Back is ignored; this screen is left only through its buttons.
     */
    @Override
    public void onBackPressed() {

    }

    private void loadPDFUrl() {
        // The download button is made visible once a load is started.
        btn_download.setVisibility(View.VISIBLE);
        webView.getSettings().setJavaScriptEnabled(true);
        // The dialog is created here but shown only from onPageStarted and hidden in
        // onPageFinished, so each page the viewer starts shows it again.
        pDialog = new ProgressDialog(this);
        pDialog.setTitle("PDF");
        pDialog.setMessage("Loading... Please Wait");
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(false);
        // The client with the show and hide callbacks is attached right after loadUrl, in the same
        // main-thread call.
        webView.loadUrl(URL + PDFURL);
        webView.setWebViewClient(new WebViewClient() {
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                pDialog.show();
            }

            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                pDialog.dismiss();
            }
        });
    }

    /**
     * Posts the chosen language code to the guide endpoint and, on errorCode 0, loads the returned
     * PDF address the same way loadPDFUrl does.
     */
    private void getUrl() {
        cf.showTProgress(DriverGudieActivity.this);

        String regurl = CommonFunction.BASEURL + CommonFunction.php_driverguide;
        StringRequest guideRequest = new StringRequest(Request.Method.POST, regurl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonResponse = new JSONObject(response);
                            System.out.println(TAG + " getUrl response - " + response);

                            cf.dismissTProgress();

                            // Kept in the field str_result as well as being tested below.
                            str_result = jsonResponse.getString("errorCode");
                            System.out.print(TAG + " getUrl result" + str_result);

                            // Only errorCode 0 changes PDFURL and reloads; any other code leaves
                            // the current page as it is, with the progress indicator already
                            // closed.
                            if (Integer.parseInt(str_result) == 0) {
                                // The "result" value replaces PDFURL, so a later tap on download
                                // fetches this new address.
                                PDFURL = jsonResponse.getString("result");

                                btn_download.setVisibility(View.VISIBLE);
                                webView.getSettings().setJavaScriptEnabled(true);
                                pDialog = new ProgressDialog(DriverGudieActivity.this);
                                pDialog.setTitle("PDF");
                                pDialog.setMessage("Loading... Please Wait");
                                pDialog.setIndeterminate(false);
                                pDialog.setCancelable(false);
                                webView.loadUrl(URL + PDFURL);
                                webView.setWebViewClient(new WebViewClient() {
                                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                                        super.onPageStarted(view, url, favicon);
                                        pDialog.show();
                                    }

                                    public void onPageFinished(WebView view, String url) {
                                        super.onPageFinished(view, url);
                                        pDialog.dismiss();
                                    }
                                });
                            }

                        } catch (JSONException e) {
                            // A reply that fails to parse is only logged; no message is shown.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Every network failure closes the progress indicator and shows the generic toast;
                // the type checks only log.
                cf.dismissTProgress();
                Toast.makeText(DriverGudieActivity.this, getResources().getString(R.string.somethingwentwrong), Toast.LENGTH_SHORT).show();
                if (volleyError instanceof NoConnectionError) {

                } else if (volleyError instanceof TimeoutError) {
                    System.out.println("TimeoutError");
                } else if (volleyError instanceof ServerError) {
                    System.out.println("ServerError");
                } else if (volleyError instanceof AuthFailureError) {
                    System.out.println("AuthFailureError");
                } else if (volleyError instanceof NetworkError) {
                    System.out.println("NetworkError");
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();

                // "English" in any letter case maps to EN; every other name maps to AR, as in the
                // French example above.
                if (str_lang.equalsIgnoreCase("English")) {
                    params.put("language", "EN");
                } else {
                    params.put("language", "AR");
                }
                System.out.println(TAG + " getUrl input " + params);
                return params;
            }
        };

        // Passed to the retry policy as its initial timeout; the retry count and backoff stay at
        // Volley's defaults.
        int MY_SOCKET_TIMEOUT_MS = 0;

        guideRequest.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Queued on the shared Volley queue, which delivers both listeners on the main thread.
        VolleySingleton.getInstance(DriverGudieActivity.this).addToRequestQueue(guideRequest);
    }

}
