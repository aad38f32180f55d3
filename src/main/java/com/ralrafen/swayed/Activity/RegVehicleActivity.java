/*
 * Second registration step. It takes the captain values from the previous step's extras and
 * collects a vehicle sequence number and five plate fields, all six of which must be non-empty.
 * Only the sequence number is posted to the server check. When errorCode is 0, a dialog shows the
 * vehicle reference, and OK forwards the captain values, the vehicle values and both references to
 * RegisterActivity. Like the captain step, the inputs sit in public static fields that the
 * request's getParams reads at send time.
 */
package com.ralrafen.swayed.Activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegVehicleActivity extends AppCompatActivity {
String TAG="RegVehicleActivity" ;
    /**
     * Instance copies of the captain-step extras. They stay "" if the intent has no extras, and
     * become null for any key the bundle lacks.
     */
    String cap="";
    String mob="";
    String mail="";
    String dob="";
    String capref="";
/**
 * Static, so the values outlive this screen and are overwritten by each click on the register
 * button.
 */
public static String str_result ="";
public static String str_vehi_seq_num="";
public static String str_pright="";
public static String str_pleft="";
public static String str_pmid="";
public static String str_pnum="";
public static String str_ptype="";
    Button btn_guide,btn_reg;
    EditText et_vehi_seq_num,et_pright,et_pleft,et_pmid,et_pnum,et_ptype;
    CommonFunction cf;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Portrait is locked only below Android O.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_regvehicle);

        cf=new CommonFunction(this);
        // The captain values must be loaded before the register flow can forward them; they are
        // read once, here, and never refreshed.
        getValues();
        et_vehi_seq_num=(EditText)findViewById(R.id.et_vehno);
        et_pright=(EditText)findViewById(R.id.et_pright);
        et_pleft=(EditText)findViewById(R.id.et_pleft);
        et_pmid=(EditText)findViewById(R.id.et_pmid);
        et_ptype=(EditText)findViewById(R.id.et_ptype);
        et_pnum=(EditText)findViewById(R.id.et_pnum);

        btn_guide=(Button)findViewById(R.id.btn_guide);
        btn_reg=(Button)findViewById(R.id.btn_reg);

// The guide is started on top of this screen, so back from it returns here.
btn_guide.setOnClickListener(new View.OnClickListener() {
    @Override
    public void onClick(View view) {
        Intent i=new Intent(RegVehicleActivity.this,DriverGudieActivity.class);
        startActivity(i);
    }
});
    btn_reg.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            str_vehi_seq_num=et_vehi_seq_num.getText().toString().trim();
            str_pright=et_pright.getText().toString().trim();
            str_pleft=et_pleft.getText().toString().trim();
            str_pmid=et_pmid.getText().toString().trim();
            str_pnum=et_pnum.getText().toString().trim();
            str_ptype=et_ptype.getText().toString().trim();

            // All six fields must be filled even though only the sequence number goes to the
            // server; the other five travel on in the extras to RegisterActivity.
            if (str_vehi_seq_num.equals("")|| str_pright.equals("") || str_pleft.equals("") || str_pmid.equals("") || str_pnum.equals("") || str_ptype.equals("") ) {
                Toast.makeText(RegVehicleActivity.this,"Please fill all details",Toast.LENGTH_SHORT).show();
            } else {
                validateVSN();
            }

        }
    });

    }

    /**
     * Reads the extras written by RegCaptainActivity under the keys CAPNO, MOB, MAIL, DOB and
     * CAPREF. With no bundle, the fields keep their "" defaults.
     */
    private void getValues() {
        Bundle b = getIntent().getExtras();
        if(b!=null) {
            cap = b.getString("CAPNO");
            mob =b.getString("MOB");
            mail=b.getString("MAIL");
            dob=b.getString("DOB");
            capref=b.getString("CAPREF");
            System.out.println(TAG+" getValues "+b);
        }
    }

    /**
     * Shows the progress indicator, builds the URL from cf.BASEURL plus cf.php_checkvsn, and
     * queues a form POST that the listeners below complete on the main thread.
     */
    private void validateVSN() {

        cf.showTProgress(RegVehicleActivity.this);
        String validateReg_url = cf.BASEURL + cf.php_checkvsn;

        Response.Listener<String> stringListener = new Response.Listener<String>() {
            public void onResponse(String response) {
                try {
                    JSONObject jsonObj = new JSONObject(response);
                    System.out.println(TAG+" validateVSN response - "+response);
                    // The progress is dismissed once the body parses as JSON; a body that is not
                    // JSON is dismissed in the catch below.
                    cf.dismissTProgress();
                    str_result = jsonObj.getString("errorCode");
                    System.out.print(TAG + "" +
                            " validateVSN result" + str_result);
                    // For any non-zero errorCode the progress is already dismissed and nothing
                    // else happens, so the user stays on the form with no message.
                    if (Integer.parseInt(str_result) == 0) {

                        // The vehicle reference is kept on cf and sent forward as the VEHREF extra
                        // together with the captain reference.
                        cf.VEH_REF=jsonObj.getString("vehicleRefnum");

                        AlertDialog.Builder builder = new AlertDialog.Builder(RegVehicleActivity.this);
                        builder.setTitle("Success")
                                .setMessage("ReferenceNumber"+cf.VEH_REF)
                                .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {

                                        dialog.dismiss();
                                        // RegisterActivity receives five captain extras and seven
                                        // vehicle extras; the names must match what it reads. This
                                        // screen is then finished.
                                        Intent i=new Intent(RegVehicleActivity.this,RegisterActivity.class);
                                        i.putExtra("CAPNO", cap);
                                        i.putExtra("MOB", mob);
                                        i.putExtra("MAIL", mail);
                                        i.putExtra("DOB", dob);
                                        i.putExtra("CAPREF", capref);
                                        i.putExtra("VEHNO", str_vehi_seq_num);
                                        i.putExtra("PRIGHT", str_pright);
                                        i.putExtra("PMID", str_pmid);
                                        i.putExtra("PLEFT", str_pleft);
                                        i.putExtra("PNUM", str_pnum);
                                        i.putExtra("PTYPE", str_ptype);
                                        i.putExtra("VEHREF", cf.VEH_REF);
                                        startActivity(i);
                                        finish();
                                    }
                                });
                        AlertDialog alert = builder.create();
                        // With cancel disabled, OK is the only exit, and OK always moves on to
                        // RegisterActivity.
                        alert.setCancelable(false);
                        alert.show();

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    cf.dismissTProgress();
                    Toast.makeText(RegVehicleActivity.this, getResources().getString(R.string.somethingwentwrong), Toast.LENGTH_SHORT).show();
                }
            }
        };


        // Any failure dismisses the progress and shows one generic toast; the subtype is only
        // logged, and a NoConnectionError logs nothing.
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                cf.dismissTProgress();
                Toast.makeText(RegVehicleActivity.this, getResources().getString(R.string.somethingwentwrong), Toast.LENGTH_SHORT).show();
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
        StringRequest stringRequest = new StringRequest(Request.Method.POST, validateReg_url, stringListener, errorListener) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // The body holds the single field vehicleSequencenumber, read from the static
                // field when Volley builds the request.
                Map<String, String> params = new HashMap<String, String>();

                params.put("vehicleSequencenumber", str_vehi_seq_num);
                System.out.println(TAG +" validateVSN input "+params);
                return params;
            }
        };

        // The first attempt times out after 5000 ms; retries use Volley's default count and
        // backoff multiplier.
        int MY_SOCKET_TIMEOUT_MS=5000;
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                MY_SOCKET_TIMEOUT_MS,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        VolleySingleton.getInstance(RegVehicleActivity.this).addToRequestQueue(stringRequest);
    }
    @Override
    public void onBackPressed() {
        // Back starts a new RegCaptainActivity rather than returning to an earlier one, so its
        // form starts empty while its static fields still hold the last values.
        Intent i = new Intent(RegVehicleActivity.this, RegCaptainActivity.class);
        startActivity(i);
        finish();
    }
}
