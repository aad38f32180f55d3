/*
 * Exercises LoginActivity end to end against the stub server. Covered are a seeded driver's login
 * with a progress dialog drawn while the request runs, the detour through location settings when
 * GPS is off, and refusals for a missing mobile number, a blank password, a wrong password and a
 * blocked driver. loginScreen gives each case a resumed form with country code and credentials
 * filled in. Outcomes are checked through the next started activity, snackbars, the local driver
 * table, and the driver status fetched back from the server.
 */
package com.ralrafen.swayed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import com.hbb20.CountryCodePicker;
import com.ralrafen.swayed.Activity.GPSActivity;
import com.ralrafen.swayed.Activity.LoginActivity;
import com.ralrafen.swayed.Activity.MainActivity;
import com.ralrafen.swayed.Activity.driverblock;
import com.ralrafen.swayed.DataBase.DataBaseHelper;
import com.ralrafen.swayed.Support.CommonFunction;
import com.ralrafen.swayed.Support.getDb;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

public class LoginTest extends AppTestBase {

    /**
     * Returns a resumed activity, so a test can click login at once and reuse the same screen by
     * retyping fields.
     */
    private LoginActivity loginScreen(String mobile, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((CountryCodePicker) login.findViewById(R.id.ccp)).setCountryForPhoneCode(966);
        type(login, R.id.et_username, mobile);
        type(login, R.id.et_password, password);
        return login;
    }

    /** Login, with the progress loader (FishSpinner) up while the request runs and gone after. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void seededDriverLogsIn() throws Exception {
        LoginActivity login = loginScreen("0501234567", "ahmed123");
        click(login, R.id.btnlogin);
        Dialog progress = null;
        // The dialog is not up straight after the click, so main-looper tasks run one at a time,
        // up to ten, stopping at the first dialog. Running them singly rather than idling catches
        // the dialog before the reply dismisses it.
        for (int i = 0; i < 10 && progress == null; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask(); // the location settings answer starts the request
            progress = ShadowDialog.getLatestDialog();
        }
        assertNotNull("progress shown", progress);
        assertTrue(progress.isShowing());
        // The spinner is the first child of the dialog's content view. The dialog's window is not
        // laid out here, so it is measured and laid out by hand at 80 by 80. NATIVE graphics mode
        // makes draw produce real pixels.
        View spinner = ((ViewGroup) progress.findViewById(android.R.id.content)).getChildAt(0);
        spinner.measure(View.MeasureSpec.makeMeasureSpec(80, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(80, View.MeasureSpec.EXACTLY));
        spinner.layout(0, 0, 80, 80);
        Bitmap drawn = Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888);
        spinner.draw(new Canvas(drawn));
        // Opaque white near the top centre at (40, 8) and fully transparent (0) at the centre (40,
        // 40) show the loader is drawn around its edge, not as a filled shape.
        assertEquals("the fish's head at the top", 0xFFFFFFFF, drawn.getPixel(40, 8));
        assertEquals("its middle empty", 0, drawn.getPixel(40, 40));

        MainActivity home = next(MainActivity.class);
        assertTrue(login.isFinishing());
        assertFalse("progress gone", progress.isShowing());
        assertEquals("1", new getDb(home).getdriverid());
        // The credentials table has a password column, but a login must leave it null.
        Cursor row = DataBaseHelper.swayed_db.rawQuery("select password from Driver_Credentials", null);
        row.moveToFirst();
        assertNull("no password kept on the device", row.getString(0));
        row.close();
        // Clearing the static first means the check can only pass if getDriverStatus fetched the
        // value again; "1" is what it must hold for a driver who is online.
        CommonFunction.STR_STATUSVALUE = null;
        CommonFunction.getDriverStatus();
        assertEquals("online", "1", CommonFunction.STR_STATUSVALUE);
    }

    @Test
    public void gpsOffAsksForLocationSettingsFirst() throws Exception {
        setGps(false);
        LoginActivity declined = loginScreen("0501234567", "ahmed123");
        click(declined, R.id.btnlogin);
        // Idling runs the location check's answer. With GPS off, that starts the location settings
        // screen for a result instead of sending the login request.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult asked = shadowOf(declined).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, asked.intent.getAction());
        // A cancelled result while GPS is still off must lead to GPSActivity.
        shadowOf(declined).receiveResult(asked.intent, Activity.RESULT_CANCELED, null);
        next(GPSActivity.class);

        LoginActivity agreed = loginScreen("0501234567", "ahmed123");
        click(agreed, R.id.btnlogin);
        shadowOf(Looper.getMainLooper()).idle();
        asked = shadowOf(agreed).getNextStartedActivityForResult();
        // GPS is switched on before the OK result arrives, so the login goes ahead to
        // MainActivity.
        setGps(true);
        shadowOf(agreed).receiveResult(asked.intent, Activity.RESULT_OK, null);
        next(MainActivity.class);
    }

    @Test
    public void refusedLogins() throws Exception {
        LoginActivity login = loginScreen("", "ahmed123");
        click(login, R.id.btnlogin);
        // An empty mobile number is refused locally with a snackbar, before any request is sent.
        assertEquals(app.getString(R.string.pleaseentermobnum), snackbar(login));

        type(login, R.id.et_username, "0501234567");
        // A password of a single space counts as no password.
        type(login, R.id.et_password, " ");
        click(login, R.id.btnlogin);
        assertEquals(app.getString(R.string.pleaseenterpassword), snackbar(login));

        type(login, R.id.et_password, "wrong1");
        click(login, R.id.btnlogin);
        // The reply has arrived once the latest dialog exists and is no longer showing. The
        // refusal must leave no driver id stored.
        waitFor("the reply", () -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Wrong mobile number or password", snackbar(login));
        assertNull(new getDb(app).getdriverid());

        // A driver the server reports as blocked goes to driverblock, and nothing is stored for
        // them either.
        LoginActivity blocked = loginScreen("0561234567", "saleh123");
        click(blocked, R.id.btnlogin);
        next(driverblock.class);
        assertNull(new getDb(app).getdriverid());
    }
}
