/*
 * Ends a ride by sending the trip's totals to the server's trip-detail endpoint and then opening
 * the trip report screen. Work runs as an AsyncTask: onPreExecute shows a progress dialog.
 * doInBackground reverse-geocodes the drop-off point, posts the form and parses the fare out of
 * the JSON reply. onPostExecute stops the ride timer held in Startride's static fields, saves the
 * totals to the "Trip Report" preferences and finishes the calling activity. Totals such as
 * distance and waiting time pass through static fields set by the constructor, so every instance
 * reads the values of the task built last.
 */
package com.ralrafen.swayed.Task;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.ralrafen.swayed.Activity.Startride;
import com.ralrafen.swayed.Activity.TripReport;
import com.ralrafen.swayed.R;
import com.ralrafen.swayed.Support.CommonFunction;
import com.ralrafen.swayed.Support.GPSTracker;
import com.ralrafen.swayed.Support.Sms_Global_Mobily;
import com.ralrafen.swayed.Support.getDb;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONObject;

public class detailstripelm extends AsyncTask<String, Void, String> {
    CommonFunction cf;
    getDb gdb;
    GPSTracker gps;

    SharedPreferences TR_ref;
    SharedPreferences.Editor toEdit;
    String END_STS;
    String waitHr="",waitMin="",waitSec="";
    /**
     * Static, so these are shared by every instance; the constructor's this-assignments overwrite
     * the class-wide values, and doInBackground reads them back by class name.
     */
    static String triptotdist="",tripwait="",TripDuration="",response="";
    private LatLng myLatLng = null;
    private LatLng carLatLng = null;
    String OID="",AMT="", END_PROMO = "", END_BENIFIT = "", END_PROMOAMT = "";
    String Cmpnyfare="", drivercmsn="";
    String FinalFare="";
    String str_message="", str_result="";
    Context con;
    String str_add_drop=null;
    static String setaddress = "", sublocality = "", CityName = "", CountryName = "", etlocation = "",
            StateName="", str="";
    String setaddressDrop = "", sublocalityDrop = "", CityNameDrop = "", CountryNameDrop = "";
    Sms_Global_Mobily sms;
    GPSTracker g;

    /**
     * The caller is stored only as a Context, and onPostExecute later casts it back to Activity so
     * it can finish it after opening the report.
     */
    public detailstripelm(Startride con, CommonFunction cf, getDb gdb, GPSTracker gps, String triptotdist, String tripwait,
                          String TripDuration, Sms_Global_Mobily sms) {
        this.con = con;
        this.cf = cf;
        this.gdb = gdb;
        this.gps = gps;
        this.triptotdist = triptotdist;
        this.tripwait = tripwait;
        this.TripDuration = TripDuration;
        this.sms = sms;
        g = new GPSTracker(this.con);
    }

    @Override
    protected String doInBackground(String... Stringval) {


        try {

            // The drop address is resolved first so it can be sent as "drvdropadd". A non-numeric
            // latitude or longitude throws here, so the task returns null and no request is sent.
            this.cf.Dropoff_Add = this.setLocationDrop(Double.valueOf(Stringval[5]), Double.valueOf(Stringval[6]), con);

            System.out.println("endride lat " + String.valueOf(Double.valueOf(Stringval[5])) + " long " + String.valueOf(Double.valueOf(Stringval[6])) + " drop at address " + cf.Dropoff_Add);


            String url = cf.api + cf.php_detailstrip;
            HttpPost httppost = new HttpPost(url);
            // Making HTTP Request
            HttpClient httpclient = new DefaultHttpClient();
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("vehicleReferenceNumber", gdb.getvehicleno()));
            nameValuePairs.add(new BasicNameValuePair("captainReferenceNumber", gdb.getcaptainnum()));
            nameValuePairs.add(new BasicNameValuePair("distanceInMeters", Stringval[0]));
            nameValuePairs.add(new BasicNameValuePair("durationInSeconds", Stringval[1]));
            // Rating, customer waiting time and both Arabic city names are sent as fixed literals,
            // not taken from the inputs.
            nameValuePairs.add(new BasicNameValuePair("customerRating", "60.0"));
            nameValuePairs.add(new BasicNameValuePair("customerWaitingTimeInSecond", "0"));
            nameValuePairs.add(new BasicNameValuePair("originCityNameInArabic", "حائل"));
            nameValuePairs.add(new BasicNameValuePair("destinationCityNameInArabic", "حائل"));
            nameValuePairs.add(new BasicNameValuePair("originLatitude", Stringval[3]));
            nameValuePairs.add(new BasicNameValuePair("originLongitude", Stringval[4]));
            nameValuePairs.add(new BasicNameValuePair("destinationLatitude", Stringval[5]));
            nameValuePairs.add(new BasicNameValuePair("destinationLongitude", Stringval[6]));
            nameValuePairs.add(new BasicNameValuePair("pickupTimestamp", Stringval[7]));
            nameValuePairs.add(new BasicNameValuePair("dropoffTimestamp", Stringval[8]));
            nameValuePairs.add(new BasicNameValuePair("referanceid", cf.bookingRef));
            nameValuePairs.add(new BasicNameValuePair("totdistance", detailstripelm.triptotdist));
            nameValuePairs.add(new BasicNameValuePair("bktype", cf.bookingType));
            nameValuePairs.add(new BasicNameValuePair("waitingtime", detailstripelm.tripwait));
            nameValuePairs.add(new BasicNameValuePair("userid", cf.userid));
            nameValuePairs.add(new BasicNameValuePair("driverid", gdb.getdriverid()));
            nameValuePairs.add(new BasicNameValuePair("totduration", detailstripelm.TripDuration));
            nameValuePairs.add(new BasicNameValuePair("drvdropadd", cf.Dropoff_Add));
            nameValuePairs.add(new BasicNameValuePair("paytype", cf.payType));
            nameValuePairs.add(new BasicNameValuePair("cardtype", cf.cardType));
            System.out.println("ending input" + cf.bookingRef + " " + detailstripelm.triptotdist + " " + cf.bookingType +
                    " " + detailstripelm.tripwait + " " + cf.userid + " " + gdb.getdriverid() +
                    " " + detailstripelm.TripDuration + " " + cf.Dropoff_Add + " " + cf.payType +
                    " " + cf.cardType);
            System.out.println("ending input" + gdb.getvehicleno() + " " + gdb.getcaptainnum() +
                    " " + Stringval[0] + " " + Stringval[1] + " " + Stringval[2]);
            System.out.println("ending input pick" + Stringval[3] + " " + Stringval[4] + " drop " + Stringval[5] +
                    " " + Stringval[6] + " pickts " + Stringval[7] + " dropts " + Stringval[8]);


            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
            // BasicResponseHandler returns the body as a string and throws for an HTTP status of
            // 300 or above, which lands in the catch and yields null.
            detailstripelm.response = httpclient.execute(httppost, new BasicResponseHandler());
            System.out.println("ending response" + response.toString());

            JSONObject jObject = new JSONObject(detailstripelm.response);


            str_result = jObject.getString("success");

            // A "success" that is not an integer throws here and the task returns null. A value of
            // 0 keeps the server's message for the toast in onPostExecute; any value other than 0
            // or 1 is returned without reading anything else.
            if (Integer.parseInt(str_result) == 0) {
                System.out.println("ending failure");

                str_message = jObject.getString("message");

            } else if (Integer.parseInt(str_result) == 1) {
                System.out.println("ending success");
                JSONArray products = jObject.getJSONArray("product");
                System.out.println("checkbstatus length=" + products.length());
                // Each product overwrites the fare fields, so only the last entry is kept. An
                // empty array leaves FinalFare as "" and cf.finafare unchanged.
                for (int i = 0; i < products.length(); i++) {
                    JSONObject product = products.getJSONObject(i);
                    FinalFare = product.getString("final");
                    Cmpnyfare = product.getString("company1");
                    drivercmsn = product.getString("driver");
                    System.out.println("ER finalfare======" + Cmpnyfare + " " + drivercmsn + " " + FinalFare);
                    cf.finafare = FinalFare;
                    System.out.println("ER finalfare" + FinalFare);

                }

            }


            // Keeps the progress dialog up for another four seconds on every path that parses the
            // reply without throwing.
            Thread.sleep(4000L);
        } catch (Exception e) {
            System.out.println("catch ending error" + e.getMessage());
            return null;
        }

        return str_result;

    }

    @Override
    protected void onPreExecute() {
        // Runs on the UI thread before doInBackground; the dialog is dismissed first thing in
        // onPostExecute, whatever the result.
        cf.showTProgress(con);
    }

    @Override
    protected void onPostExecute(String result) {
        cf.dismissTProgress();

        System.out.println("endresult" + result);
        // A null result means an exception in the background work and gives the generic error
        // toast. "1" ends the ride. Any other string shows the server message, which is still ""
        // if the reply never set it.
        if (result != null)
            if (result.equals("1")) {

                System.out.println("endresultif" + result);
                try {
                    // Stops the Startride stopwatch: the displayed time parts are zeroed and the
                    // elapsed milliseconds are added to timeSwapBuff before the tick runnable is
                    // removed.
                    Startride.st = false;
                    Startride.speedMeter = 0;
                    Startride.hr = 0;
                    Startride.mins = 0;
                    Startride.secs = 0;
                    Startride.timeSwapBuff += Startride.timeInMilliseconds;
                    Startride.customHandler.removeCallbacks(Startride.updateTimerThread);
                    // A fresh Handler replaces the old one after its pending updateTimerThread
                    // callbacks have been cleared.
                    Startride.customHandler = new Handler();
                    System.out.println("ERide test =" + cf.userid + cf.bkngid + gdb.getdriverid());
                    System.out.println("ERide test 1=" + cf.userid + cf.bkngid + gdb.getdriverid());
                    System.out.println("ERide customer phn==" + cf.cusphn);
                    String msg = con.getResources().getString(R.string.tv_dearcustomerurbooking) + " " + cf.bookingRef + " " + con.getResources().getString(R.string.tv_msgendcuswopromo) + " " + FinalFare + " SAR";

                    // Preferences are written before TripReport starts, so they are in place when
                    // that screen opens.
                    SharedPreftrip();

                    Intent i = new Intent(con, TripReport.class);
                    // Finishing the activity passed to the constructor ends the ride screen, so
                    // Back does not return to it.
                    con.startActivity(i);
                    ((Activity) con).finish();

                } catch (Exception e) {
                    System.out.println("error on postexecute addingaddress" + e.getMessage());
                }
            } else if (result.equals("null")) {

            } else {
                Toast.makeText(con, str_message, Toast.LENGTH_SHORT).show();
            }
        else {
            Toast.makeText(con, con.getResources().getString(R.string.somethingwentwrong),
                    Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Saves the trip totals under fixed keys in the private "Trip Report" preferences file for
     * TripReport to read.
     */
    private void SharedPreftrip() {

        TR_ref = con.getSharedPreferences("Trip Report", Context.MODE_PRIVATE);
        toEdit = TR_ref.edit();
        toEdit.putString("TotalTaveledDistance", this.triptotdist);
        toEdit.putString("TotalTravelledTime", this.TripDuration);
        // The "FinalFare" key is filled from the reply's "driver" field; the "final" value is kept
        // separately in cf.finafare.
        toEdit.putString("FinalFare", this.drivercmsn);
        System.out.println("driver comms" + this.drivercmsn);
        toEdit.putString("waiting", this.tripwait);
        toEdit.putString("oid", OID);
        toEdit.putString("amt", this.AMT);
        this.toEdit.putString("pickadd", cf.Pickup_Add);
        this.toEdit.putString("drpadd", cf.Dropoff_Add);
        Log.d("TotalTaveledDistance", Startride.TripTotalDistance);
        Log.d("TotalTravelledTime", TripDuration);
        // commit writes synchronously on the UI thread, so the values are stored before the next
        // activity starts.
        toEdit.commit();
    }

    // Reverse-geocodes the drop-off coordinates into an address string
    public String setLocationDrop(final Double latitude, final Double longitude, Context context) {
        try {
            System.out.println("tyrgp end=" + latitude);
            if (cf.isInternetOn()) {
                Geocoder gcd = new Geocoder(context, Locale.getDefault());
                // Only the first match is used; an empty list throws at get(0), which the catch
                // absorbs.
                List<Address> addresses = gcd.getFromLocation(latitude, longitude, 1);

                setaddressDrop = addresses.get(0).getAddressLine(0);
                sublocalityDrop = addresses.get(0).getSubLocality();
                CityNameDrop = addresses.get(0).getLocality();
                CountryNameDrop = addresses.get(0).getCountryName();
                System.out.println(" sublocality " + sublocalityDrop);
                System.out.println(" setaddress " + setaddressDrop);
                System.out.println(" CityName " + CityNameDrop);
                System.out.println(" CountryName " + CountryNameDrop);
                // Missing parts become the text "null" when concatenated. For example, sublocality
                // null, line "A", city "B" and country "C" give "null,A,B,C", which the replace
                // below turns into "A,B,C".
                str_add_drop = sublocalityDrop + "," + setaddressDrop + ","
                        + CityNameDrop + "," + CountryNameDrop;

                System.out.println("str==========" + str_add_drop);
                // Apostrophes are removed only when a "null," segment was found; otherwise the
                // joined string is returned unchanged.
                if (str_add_drop.contains("null,")) {
                    str_add_drop = str_add_drop.replace("null,", "");
                    str_add_drop = str_add_drop.replace("'", "");
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("End Address by driver " + e.getMessage());
        }
        return str_add_drop;
    }//END GET DROP ADDRESS
}
