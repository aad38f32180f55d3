package com.ralrafen.swayed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.hbb20.CountryCodePicker;
import com.ralrafen.swayed.Activity.LoginActivity;
import com.ralrafen.swayed.Activity.MainActivity;
import com.ralrafen.swayed.Services.MyService;
import com.ralrafen.swayed.Services.driverstatustaskservice;
import com.ralrafen.swayed.Support.CommonFunction;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/**
 * Every test starts the stand-in server on a free port of 127.0.0.1 and points the app at it.
 * The app's Volley and thread replies reach the main looper, so waits idle it until a condition holds.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected StubServer server;
    protected Application app;
    private final List<HttpServer> backends = new ArrayList<>();
    /** What a failing web server sends with status 200: a page that is not JSON. */
    protected static final String ERROR_PAGE = "<html><body>Internal error</body></html>";

    @Before
    public void startServer() throws Exception {
        server = new StubServer(0);
        server.start();
        CommonFunction.setServer(server.url());
        // a new app process starts with the current-trip guard free (an unanswered request of an earlier test holds it)
        CommonFunction.CTT = true;
        app = RuntimeEnvironment.getApplication();
        // the alert sound (raw/buzz) as the media player sees it
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.buzz),
                new ShadowMediaPlayer.MediaInfo(500, 0));
        setGps(true);
    }

    @After
    public void stopAll() {
        MyService.running_serv = false;
        driverstatustaskservice.running = false;
        server.stop();
        for (HttpServer backend : backends) {
            backend.stop(0);
        }
    }

    /** Points the app at a server on 127.0.0.1 that answers every request with this body (status 200), or never when it is null. */
    protected HttpServer backend(final String body) throws Exception {
        HttpServer backend = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        backend.createContext("/", x -> {
            if (body != null) {
                byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
                x.sendResponseHeaders(200, bytes.length);
                x.getResponseBody().write(bytes);
                x.close();
            }
        });
        backend.start();
        backends.add(backend);
        CommonFunction.setServer("http://127.0.0.1:" + backend.getAddress().getPort() + "/");
        return backend;
    }

    protected void setGps(boolean on) {
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLocationEnabled(on);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
    }

    /** Runs the main looper until the condition holds (replies from the server come on it). */
    protected void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out waiting for " + what);
    }

    /** Waits for the app to start the given screen and builds it from the intent, as Android would. */
    protected <T extends Activity> T next(final Class<T> screen) throws Exception {
        final Intent[] started = new Intent[1];
        waitFor(screen.getSimpleName() + " to start", new Callable<Boolean>() {
            public Boolean call() {
                Intent i;
                while ((i = shadowOf(app).getNextStartedActivity()) != null) {
                    if (i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) {
                        started[0] = i;
                        return true;
                    }
                }
                return false;
            }
        });
        return Robolectric.buildActivity(screen, started[0]).setup().get();
    }

    protected static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    protected static void click(Activity screen, int id) {
        View v = screen.findViewById(id);
        assertNotNull(v);
        v.performClick();
    }

    /** The text of the snackbar the screen shows now (null if none); lets it time out afterwards. */
    protected static String snackbar(Activity screen) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        TextView text = screen.getWindow().getDecorView().findViewById(R.id.snackbar_text);
        String shown = text == null ? null : text.getText().toString();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        return shown;
    }

    /** Logs a seeded driver in through the login screen; returns the home screen it opens. */
    protected MainActivity login(int countryCode, String mobile, String password) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((CountryCodePicker) login.findViewById(R.id.ccp)).setCountryForPhoneCode(countryCode);
        type(login, R.id.et_username, mobile);
        type(login, R.id.et_password, password);
        click(login, R.id.btnlogin);
        MainActivity home = next(MainActivity.class);
        assertEquals("1", CommonFunction.STR_STATUSVALUE);
        return home;
    }
}
