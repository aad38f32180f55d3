/*
 * Shows the summary of a finished trip and then returns the driver to the main screen. Distance
 * and duration come from the "Trip Report" preferences, which SharedPrefTrip loads into fields
 * before any view is filled. Fare, VAT, booking reference, offer and promo code come from static
 * fields on CommonFunction. The offer and promo rows are hidden when their value is "-". Touching
 * outside is ignored and the back key does nothing, so the OK button is the way out. It resets the
 * static trip state, clears the stored report, marks the driver online, restarts MyService and
 * opens MainActivity.
 */
package com.ralrafen.swayed.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrafen.swayed.DataBase.DataBaseHelper;
import com.ralrafen.swayed.R;
import com.ralrafen.swayed.Services.MyService;
import com.ralrafen.swayed.Support.CommonFunction;

public class TripReport extends Activity {


    TextView TVBookingId, TVcusName,TVposFare, TVpickloc, TVpickdate, TVpicktime, TVdroploc, TVtotalDis,
            TVtotalDur, TVwaiting, TVfare,offer,Promo_Code;
    CommonFunction cf;
    LinearLayout codela,offla;

    /**
     * These hold the values read by SharedPrefTrip, and a key that is not stored reads as an empty
     * string.
     */
    String TotalTripDistance = "", TotalTripDuration = "'", FinalFare = "", WaitingTime = "", OID = "", AMT = "",
            pic_add = "", drp_add = "";

    Button OKBtn;

    DataBaseHelper db;

    SharedPreferences sh_Pref;

    /**
     * Handle to the "Trip Report" store, opened in SharedPrefTrip and emptied by the OK button so
     * that the next trip starts blank.
     */
    SharedPreferences TR_ref;

    TextView txtfare, txtdis, txttime, txtbid,
            bottom_fare,bottom_vat_front,bottom_vat_back,bottom_trip_fare,bottom_totaltripfare;

    LinearLayout ll_POS;
    private String str_amtPOS;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The portrait lock is requested only below Android O, and on O and later no orientation
        // is set here.
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.trlay);
        // A touch outside the window does not close this screen.
        setFinishOnTouchOutside(false);

        db = new DataBaseHelper(this);
        cf = new CommonFunction(TripReport.this);

        // A failure here is only printed, and the distance and duration fields keep their initial
        // values while the screen still shows.
        try {

            SharedPrefTrip();

        } catch (Exception e) {
            System.out.println("Exception=" + e.getMessage());
        }


        txtfare = (TextView) findViewById(R.id.txtfare);
        txtdis = (TextView) findViewById(R.id.txtdis);
        txttime = (TextView) findViewById(R.id.txttime);
        txtbid = (TextView) findViewById(R.id.txtbid);
        bottom_fare = (TextView) findViewById(R.id.tx_bottom_fare);

        bottom_vat_front = (TextView) findViewById(R.id.bottom_vat);
        bottom_vat_back = (TextView) findViewById(R.id.tx_bottom_vat);
        bottom_trip_fare = (TextView) findViewById(R.id.tx_totaltripfare);
        bottom_totaltripfare = (TextView) findViewById(R.id.totaltripfare);


        offer = (TextView) findViewById(R.id.stroffer);
        Promo_Code = (TextView) findViewById(R.id.Promo_Code);
        offla = (LinearLayout) findViewById(R.id.offla);
        codela = (LinearLayout) findViewById(R.id.Promo_Codela);

        txtbid.setText(CommonFunction.bookingRef);
        // For example, a stored distance of "12.5" is shown as "12.5 Km".
        txtdis.setText(TotalTripDistance + " Km");
        txttime.setText(TotalTripDuration);

        // The fare is taken from CommonFunction.finafare, not from the FinalFare value read from
        // preferences. For example, "45" with the code "USD" shows "45 USD".
        txtfare.setText(CommonFunction.finafare + " " + CommonFunction.currency_code);

        bottom_fare.setText(CommonFunction.Ridefare  + " " + CommonFunction.currency_code);

        // For example, a Vatpercentage of 5 produces the label text followed by " 5% :".
        bottom_vat_front.setText(getResources().getString(R.string.tr_bottom_vat)  + " " + CommonFunction.Vatpercentage  + "%" + " :");

        bottom_vat_back.setText(CommonFunction.Vatamount + " " + CommonFunction.currency_code);

        bottom_totaltripfare.setText(getResources().getString(R.string.tr_title) + " :" );


        bottom_trip_fare.setText(CommonFunction.finafare  + " " + CommonFunction.currency_code);

        System.out.println("amounts" + CommonFunction.str_Offer_amounts);

        // "-" marks that there is no offer. The static field must not be null, because equals is
        // called on it.
        if (CommonFunction.str_Offer_amounts.equals("-")) {
            offla.setVisibility(View.GONE);
            System.out.println("visiblegone");
        } else {
            offla.setVisibility(View.VISIBLE);
            System.out.println("visible");
            offer.setText(CommonFunction.str_Offer_amounts);
        }

        // The same "-" marker hides the promo code row, and this field must also be non-null.
        if (CommonFunction.Promo_Code.equals("-")) {
            codela.setVisibility(View.GONE);
            System.out.println("visiblegone");
        } else {
            codela.setVisibility(View.VISIBLE);
            Promo_Code.setVisibility(View.VISIBLE);
            System.out.println("visible");
            Promo_Code.setText(CommonFunction.Promo_Code);
        }

        OKBtn = (Button) findViewById(R.id.TRokBtnId);
        OKBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Resets the static trip state shared by MainActivity, CommonFunction and
                // Startride, so that the next booking does not see this trip's values.
                MainActivity.count = 0;

                CommonFunction.onoffbtnId = 0;

                CommonFunction.driver_status = 0;

                CommonFunction.cuslat = 0;
                CommonFunction.cuslng = 0;
                CommonFunction.droplat = 0;
                CommonFunction.droplng = 0;
                // finafare is reset to the string "0" rather than to null, so text built from it
                // still reads a number.
                CommonFunction.finafare = String.valueOf(0);

                CommonFunction.emrgstart = 0;

                CommonFunction.lastDis = 0.0;

                CommonFunction.lastDur = null;

                CommonFunction.lastWat = null;

                CommonFunction.picloc = null;

                CommonFunction.droploc = null;

                CommonFunction.estfare = null;

                CommonFunction.cusphn = null;

                CommonFunction.cardType = null;

                CommonFunction.payType = null;

                CommonFunction.bookingType = null;

                CommonFunction.navButnId = 0;

                Startride.show_hl = 0;


                CommonFunction.cusfname = "";

                // cusphn was set to null above and ends up as an empty string here.
                CommonFunction.cusphn = "";

                CommonFunction.cusDpUrl = "";

                CommonFunction.Pickup_Add = "";

                CommonFunction.Dropoff_Add = "";

                Startride.trkRd = false;


                MainActivity.DriverName = "";

                // commit writes synchronously, so the store is already empty before MainActivity
                // is started.
                TR_ref.edit().clear().commit();

                CommonFunction.bookingRef = null;


                CommonFunction.arrived_sound = "0";

                Startride.dis1 = 0;
                Startride.speed = null;
                Startride.timeInMilliseconds = 0;
                Startride.timeSwapBuff = 0;

                // running_serv is set to true before startService is called.
                MyService.running_serv = true;
                startService(new Intent(TripReport.this, MyService.class));
                Startride.show_hl = 0;
                Startride.i = 0;
                Startride.w_m = 0;
                Startride.w_h = 0;

                CommonFunction.isAlertshown = true;

                cf.saveDriverStatus("online", "1");
                cf.saveLocationStatus("0");
                Intent intent = new Intent(TripReport.this, MainActivity.class);
                startActivity(intent);
                // startActivity only queues the launch, so MainActivity is created after process
                // has been set to 1.
                CommonFunction.process = 1;
                finish();
            }
        });


    }


    /**
     * The empty body swallows the back key.
     */
    @Override
    public void onBackPressed() {

    }


    /**
     * Builds a dialog that shows the stored order id and amount, with one button that only
     * dismisses it.
     */
    private void alert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("ORDERID: " + OID + "\nAMOUNT: " + AMT);
        builder.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        builder.show();
    }


    /**
     * Opens the private "Trip Report" store and copies each value into its field, defaulting to an
     * empty string. The key names must match the ones the trip was written with, including the
     * "TotalTaveledDistance" spelling.
     */
    private void SharedPrefTrip() {
        TR_ref = getSharedPreferences("Trip Report", MODE_PRIVATE);

        TotalTripDistance = TR_ref.getString("TotalTaveledDistance", "");
        TotalTripDuration = TR_ref.getString("TotalTravelledTime", "");
        FinalFare = TR_ref.getString("FinalFare", "");
        WaitingTime = TR_ref.getString("waiting", "");
        OID = TR_ref.getString("oid", "");
        AMT = TR_ref.getString("amt", "");
        pic_add = TR_ref.getString("pickadd", "");
        drp_add = TR_ref.getString("drpadd", "");

    }


}
