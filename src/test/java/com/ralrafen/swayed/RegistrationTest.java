/*
 * Walks a new captain through registration: split screen, country, terms, captain details, vehicle
 * details, and then the main form with its server-fed city and car lists and five photos from a
 * faked camera. Each details step waits for the server's reference number in a dialog, and that
 * number is carried forward. The OTP screen's extras must hold every value entered along the way,
 * and a final login reads the stored driver back. Other tests follow the Nigerian terms path and
 * feed each step incomplete input, checking the toast it answers with while the server is stopped
 * and after a new one starts.
 */
package com.ralrafen.swayed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.widget.Spinner;
import android.widget.TextView;

import com.hbb20.CountryCodePicker;
import com.ralrafen.swayed.Activity.CountryActivity;
import com.ralrafen.swayed.Activity.LoginActivity;
import com.ralrafen.swayed.Activity.OTPActivity;
import com.ralrafen.swayed.Activity.RegCaptainActivity;
import com.ralrafen.swayed.Activity.RegVehicleActivity;
import com.ralrafen.swayed.Activity.RegisterActivity;
import com.ralrafen.swayed.Activity.SplitActivity;
import com.ralrafen.swayed.Activity.TCKSAActivity;
import com.ralrafen.swayed.Activity.TCNGNActivity;
import com.ralrafen.swayed.Support.CommonFunction;
import com.ralrafen.swayed.Support.getDb;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;

import stubserver.StubServer;

/**
 * Native graphics let Bitmap.compress and BitmapFactory really encode and decode the JPEG that
 * takePhoto writes and the OTP check measures.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RegistrationTest extends AppTestBase {

    /** RegisterActivity keeps its values in statics; a new process starts with them empty. */
    @Before
    public void newProcess() {
        // Without this reset, photos left by an earlier test would satisfy the register step's
        // photo checks.
        RegisterActivity.str_cap_img = RegisterActivity.str_car_img1 = RegisterActivity.str_car_img2 = "";
        RegisterActivity.str_car_img3 = RegisterActivity.str_car_img4 = "";
        // str_city and str_cartype are what the waitFor calls poll, so they must start empty for
        // those waits to prove anything.
        RegisterActivity.str_city = RegisterActivity.str_cartype = "";
    }

    @Test
    public void newCaptainRegistersAndLogsIn() throws Exception {
        // Only the split screen is built directly; next() picks up each later screen the app
        // starts.
        click(Robolectric.buildActivity(SplitActivity.class).setup().get(), R.id.btn_register);
        click(next(CountryActivity.class), R.id.lay_ksa);
        TCKSAActivity terms = next(TCKSAActivity.class);
        assertEquals(app.getString(R.string.terms_ksa), ((TextView) terms.findViewById(R.id.tv_terms)).getText().toString());
        click(terms, R.id.btn_accept);

        RegCaptainActivity captain = next(RegCaptainActivity.class);
        ((CountryCodePicker) captain.findViewById(R.id.ccp)).setCountryForPhoneCode(966);
        type(captain, R.id.et_capno, "1099887766");
        type(captain, R.id.et_mob, "0509998877");
        type(captain, R.id.et_mail, "sami@example.com");
        type(captain, R.id.et_dob, "1990-02-03");
        click(captain, R.id.btn_reg);
        // The captain step's reference is kept to compare with the CAPREF extra handed to the OTP
        // screen.
        String capRef = pressOk();

        RegVehicleActivity vehicle = next(RegVehicleActivity.class);
        type(vehicle, R.id.et_vehno, "845511203");
        type(vehicle, R.id.et_pright, "K");
        type(vehicle, R.id.et_pmid, "S");
        type(vehicle, R.id.et_pleft, "A");
        type(vehicle, R.id.et_pnum, "7310");
        type(vehicle, R.id.et_ptype, "1");
        click(vehicle, R.id.btn_reg);
        // The vehicle step's reference is later compared with VEHREF.
        String vehRef = pressOk();

        RegisterActivity register = next(RegisterActivity.class);
        final Spinner city = register.findViewById(R.id.sp_city), car = register.findViewById(R.id.sp_cartype);
        // The spinners get adapters only once the lists arrive from the server, so the counts are
        // read after this wait.
        waitFor("the city and car lists", () -> city.getAdapter() != null && car.getAdapter() != null);
        // These counts are set by the lists the test server sends.
        assertEquals(7, city.getCount());
        assertEquals(3, car.getCount());
        // Position 1 in each spinner must select Jeddah and Family; the wait below polls the
        // statics the selection fills instead of assuming they are set.
        city.setSelection(1);
        car.setSelection(1);
        waitFor("Jeddah and Family chosen", () -> RegisterActivity.str_city.equals("Jeddah") && RegisterActivity.str_cartype.equals("Family"));
        type(register, R.id.et_capname, "Sami Al-Otaibi");
        type(register, R.id.et_pwd, "sami99");
        type(register, R.id.et_rep_pwd, "sami99");
        // All five photos are taken because the register step refuses to go on while any one is
        // missing.
        for (int photo : new int[]{R.id.cap_photo, R.id.car_img1, R.id.car_img2, R.id.car_img3, R.id.car_img4}) {
            takePhoto(register, photo);
        }
        click(register, R.id.btn_reg);

        OTPActivity otp = next(OTPActivity.class);
        Bundle handed = otp.getIntent().getExtras();
        // MOB joins the country code to the number with its leading 0 dropped: 966 and 0509998877
        // give 966509998877.
        assertEquals("1099887766|966509998877|sami@example.com|1990-02-03|" + capRef + "|845511203|K|S|A|7310|1|" + vehRef,
                String.join("|", handed.getString("CAPNO"), handed.getString("MOB"), handed.getString("MAIL"), handed.getString("DOB"),
                        handed.getString("CAPREF"), handed.getString("VEHNO"), handed.getString("PRIGHT"), handed.getString("PMID"),
                        handed.getString("PLEFT"), handed.getString("PNUM"), handed.getString("PTYPE"), handed.getString("VEHREF")));
        // The captain photo travels as Base64 JPEG; decoding it back must give the 64-pixel width
        // that takePhoto drew.
        byte[] jpeg = Base64.decode(handed.getString("CAPIMG"), 0);
        assertEquals(64, BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth());
        // The OTP is read from the server for the same full number handed over in MOB.
        type(otp, R.id.et_otp, server.otp("966509998877"));
        click(otp, R.id.btn_enter);
        next(LoginActivity.class);

        // The driver is read back through getDb from what login returns, so the values come from
        // the server's stored record rather than from the forms.
        getDb driver = new getDb(login(966, "0509998877", "sami99"));
        assertEquals("Sami Al-Otaibi|845511203|1099887766|Jeddah|Family|7310", String.join("|", driver.getdrivername(),
                driver.getvehicleno(), driver.getcaptainnum(), driver.getcity(), driver.getStr_cartype(), driver.getStr_plateno()));
        // The message argument prints the actual photo path if the suffix check fails; the path
        // must end with this driver's own id.
        assertTrue(driver.getdriverPhoto(), driver.getdriverPhoto().endsWith("img/driver/" + driver.getdriverid()));
    }

    @Test
    public void nigerianCaptainsGetTheirTerms() throws Exception {
        CountryActivity country = Robolectric.buildActivity(CountryActivity.class).setup().get();
        // Only the terms screen differs for Nigeria; it leads to the same captain step.
        click(country, R.id.lay_ngn);
        TCNGNActivity terms = next(TCNGNActivity.class);
        assertEquals(app.getString(R.string.terms_ngn), ((TextView) terms.findViewById(R.id.tv_terms)).getText().toString());
        click(terms, R.id.btn_accept);
        next(RegCaptainActivity.class);
    }

    /** Every step refuses what is missing; RegisterActivity names each missing thing in turn. */
    @Test
    public void registrationStepsRefuseMissingValues() throws Exception {
        // Built directly, outside the flow, since only its validation is under test.
        RegCaptainActivity captain = Robolectric.buildActivity(RegCaptainActivity.class).setup().get();
        type(captain, R.id.et_capno, "1099887766");
        click(captain, R.id.btn_reg);
        assertEquals("Please fill all details", ShadowToast.getTextOfLatestToast());
        type(captain, R.id.et_mob, "0509998877");
        // A blank-only mail counts as missing, so the check still fails with every other field
        // set.
        type(captain, R.id.et_mail, "   ");
        type(captain, R.id.et_dob, "1990-02-03");
        // The reset makes the next assertion prove that a new toast appeared.
        ShadowToast.reset();
        click(captain, R.id.btn_reg);
        assertEquals("Please fill all details", ShadowToast.getTextOfLatestToast());
        RegVehicleActivity vehicle = Robolectric.buildActivity(RegVehicleActivity.class).setup().get();
        type(vehicle, R.id.et_vehno, "845511203");
        click(vehicle, R.id.btn_reg);
        assertEquals("Please fill all details", ShadowToast.getTextOfLatestToast());
        // No reference dialog appears, so neither step contacts the server until every value is
        // present.
        assertNull("no check without the values", ShadowAlertDialog.getLatestAlertDialog());

        server.stop(); // the city and car lists can't come
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // pressRegister returns the latest toast, so each assertion names the first thing the form
        // still finds missing, in order: details, driver photo, car photos, city.
        assertEquals("Please fill all details", pressRegister(register));
        type(register, R.id.et_capname, "Sami Al-Otaibi");
        type(register, R.id.et_pwd, "abc");
        type(register, R.id.et_rep_pwd, "abc");
        assertEquals("Upload Driver Image", pressRegister(register));
        takePhoto(register, R.id.cap_photo);
        assertEquals("Upload Car Images", pressRegister(register));
        takePhoto(register, R.id.car_img1);
        takePhoto(register, R.id.car_img2);
        takePhoto(register, R.id.car_img3);
        // Three of the four car photos still get the car-images toast, so all four are needed.
        assertEquals("Upload Car Images", pressRegister(register));
        takePhoto(register, R.id.car_img4);
        // City is the last check reached here because, with the server stopped, the lists never
        // arrived to pick one.
        assertEquals("Please select your city", pressRegister(register));
        click(register, R.id.cap_photo); // a cloud provider's photo has no file path: refused, no crash
        // Item 1 of the photo dialog is the gallery; item 0, used in takePhoto, is the camera.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowActivity.IntentForResult gallery = shadowOf(register).getNextStartedActivityForResult();
        // A content Uri from another provider comes back as the picked image.
        shadowOf(register).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.example.cloud/photo/1")));
        assertEquals(app.getString(R.string.validation_image), ShadowToast.getTextOfLatestToast());

        server = new StubServer(0); // back again: the lists come, the password is checked
        server.start();
        // The app is pointed at the new server's URL before the screen is built, since the new
        // server may listen at another address.
        CommonFunction.setServer(server.url());
        register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // With the lists back, a first city is picked without any selection by the test, so the
        // password checks are reached.
        waitFor("the first city chosen", () -> !RegisterActivity.str_city.isEmpty());
        type(register, R.id.et_capname, "Sami Al-Otaibi");
        type(register, R.id.et_pwd, "abc");
        type(register, R.id.et_rep_pwd, "abc");
        // Three characters is below the minimum of four; the letters are counted even though the
        // toast speaks of digits.
        assertEquals("Password should be atleast 4 digits", pressRegister(register));
        // Both passwords now have four or more characters (abcd and abcde), so only the mismatch
        // remains.
        type(register, R.id.et_rep_pwd, "abcde");
        type(register, R.id.et_pwd, "abcd");
        assertEquals("Password mismatch", pressRegister(register));
    }

    private String pressRegister(RegisterActivity register) throws Exception {
        click(register, R.id.btn_reg);
        // The toast is read without a reset, so a press that shows no toast would return the
        // previous one.
        return ShadowToast.getTextOfLatestToast();
    }

    /** Waits for the step's check to answer with a reference; OK goes on. Returns the reference. */
    private String pressOk() throws Exception {
        // The dialog comes only with the server's answer, so this waits for it to be showing.
        waitFor("the reference", () -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The message is the word ReferenceNumber followed by the reference; removing the word
        // leaves the reference, e.g. "ReferenceNumber42" gives "42".
        String ref = shadowOf(dialog).getMessage().toString().replace("ReferenceNumber", "");
        // The neutral button is the dialog's OK; pressing it moves on to the next step.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        return ref;
    }

    /** Photo -> "Take a photo" -> the camera writes a JPEG to the file it was given and answers OK. */
    private void takePhoto(RegisterActivity register, int view) throws Exception {
        click(register, view);
        // Item 0 is "Take a photo".
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowActivity.IntentForResult camera = shadowOf(register).getNextStartedActivityForResult();
        // The app must ask for the standard capture action and pass an output Uri in EXTRA_OUTPUT.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri file = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // 64 by 48 pixels, so that the OTP step can check that the 64-pixel width survived.
        Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        // The output Uri's path is opened as a file, and writing the JPEG there plays the camera's
        // part.
        try (FileOutputStream out = new FileOutputStream(file.getPath())) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // RESULT_OK comes with no data, so the app has to read the picture from the file it gave
        // the camera.
        shadowOf(register).receiveResult(camera.intent, Activity.RESULT_OK, null);
    }
}
