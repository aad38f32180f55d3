/*
 * Drives the app's launch path under Robolectric. SplitActivity offers Login and Register when no
 * driver is stored, and sends a driver who has already logged in straight to MainActivity. Other
 * cases restart the application against a fresh StubServer to check that the push player id is
 * sent again, and crash a background thread to check that an error report reaches the server.
 */
package com.ralrafen.swayed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Button;

import com.ralrafen.swayed.Activity.LoginActivity;
import com.ralrafen.swayed.Activity.MainActivity;
import com.ralrafen.swayed.Activity.SplitActivity;
import com.ralrafen.swayed.Support.CommonFunction;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

import stubserver.StubServer;

public class LauncherTest extends AppTestBase {

    @Test
    public void newDriverSeesLoginAndRegister() throws Exception {
        // setup() takes the activity through create, start and resume, so its buttons exist and
        // can be clicked.
        SplitActivity split = Robolectric.buildActivity(SplitActivity.class).setup().get();
        assertEquals("Login", ((Button) split.findViewById(R.id.btn_login)).getText().toString());
        assertEquals("Register", ((Button) split.findViewById(R.id.btn_register)).getText().toString());
        click(split, R.id.btn_login);
        next(LoginActivity.class);
    }

    @Test
    public void storedDriverGoesHome() throws Exception {
        // A prior login leaves the driver stored on the device, which is what makes the split
        // screen go to home instead of showing the two buttons.
        login(966, "0501234567", "ahmed123");
        Robolectric.buildActivity(SplitActivity.class).setup();
        next(MainActivity.class);
    }

    /** A new process start with a stored driver starts push; the player id reaches the server. */
    @Test
    public void startWithStoredDriverSendsPlayerId() throws Exception {
        login(966, "0501234567", "ahmed123");
        // Waiting for the first server to have the id makes sure the login's own registration has
        // finished before that server is replaced.
        waitFor("the login's player id", () -> !server.playerId("1").isEmpty());
        server.stop(); // a server that has not heard of this phone yet
        // The new server has no player ids recorded, so any id it holds after onCreate can only
        // come from the restart.
        server = new StubServer(0);
        server.start();
        // The app's base URL must point at the new server before the restart, or its requests
        // would go to the stopped one.
        CommonFunction.setServer(server.url());

        // Calling onCreate again on the live application object stands in for a new process start.
        app.onCreate();
        waitFor("the player id", () -> !server.playerId("1").isEmpty());
        // The id the server received must equal the one kept in the app's preferences under
        // player_id.
        assertEquals(app.getSharedPreferences("onesignal_standin", 0).getString("player_id", null), server.playerId("1"));
    }

    @Test
    public void uncaughtExceptionIsReported() throws Exception {
        // The exception escapes the thread and goes to the default uncaught exception handler,
        // which must post the report.
        Thread crash = new Thread(() -> {
            throw new IllegalStateException("meter broke");
        });
        crash.start();
        crash.join();
        // join only waits for the thread to end, and the report is sent over the network, so the
        // test still waits for it to arrive.
        waitFor("the error report", () -> !server.errorReports().isEmpty());
        Map<String, String> report = server.errorReports().get(0);
        // The report text begins with the exception's toString, class name then message; it is
        // also the failure message, so a mismatch prints the full text.
        assertTrue(report.get("errorMessage"), report.get("errorMessage").startsWith("java.lang.IllegalStateException: meter broke"));
        assertEquals("DRIVER", report.get("application"));
    }
}
