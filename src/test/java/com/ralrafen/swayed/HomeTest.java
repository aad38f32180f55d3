/*
 * Logs the seeded driver in and carries out each service start and stop the app asks for, since
 * Robolectric only records those requests. The tests cover going online and offline, a location
 * fix reaching CommonFunction, the map and the server, and repeated starts not adding background
 * threads. They also cover the navigation receiver's export flag, a status post retried on a
 * stalled server, and home reopening offline. Logout is refused during a trip, and the blocked and
 * too-old notices appear. Controllers are kept per service class, so a second start reuses the
 * created service; @After clears the loop flags.
 */
package com.ralrafen.swayed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.ralrafen.swayed.Activity.AlertPopUp;
import com.ralrafen.swayed.Activity.LoginActivity;
import com.ralrafen.swayed.Activity.MainActivity;
import com.ralrafen.swayed.Activity.ProfileActivity;
import com.ralrafen.swayed.Activity.appupdate;
import com.ralrafen.swayed.Activity.driverblock;
import com.ralrafen.swayed.Navigation.NavigationHelper;
import com.ralrafen.swayed.Navigation.NavigationService;
import com.ralrafen.swayed.Services.MyService;
import com.ralrafen.swayed.Services.driverstatustaskservice;
import com.ralrafen.swayed.Support.CommonFunction;
import com.ralrafen.swayed.Support.getDb;
import com.ralrafen.swayed.Task.DriverStatusTaskVolley;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

/** Home with its services, logout, and the blocked / too-old notices the status post brings. */
public class HomeTest extends AppTestBase {
    /**
     * One controller per service class, present from the first start until the app stops that
     * service.
     */
    private final Map<Class<?>, ServiceController<?>> services = new HashMap<>();

    @Before
    public void allowLocation() {
        // Location permissions are granted for every test here, before any login.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @After
    public void endServiceThreads() {
        // The flags ask the service loops to end; the interrupts below wake any Services thread
        // that is asleep or waiting so it can see them.
        MyService.running_serv = false;
        driverstatustaskservice.running = false;
        driverstatustaskservice.runn = false;
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getClass().getName().startsWith("com.ralrafen.swayed.Services.")) {
                t.interrupt();
            }
        }
    }

    /**
     * Takes intents from next until one names cls; the intents passed over on the way are dropped,
     * not put back.
     */
    private Intent awaitIntent(final Class<?> cls, String what, final Callable<Intent> next) throws Exception {
        final Intent[] found = new Intent[1];
        waitFor(cls.getSimpleName() + " to " + what, () -> {
            Intent i;
            while ((i = next.call()) != null) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Runs the app's next start of the service as Android would: created once, then started. */
    @SuppressWarnings("unchecked")
    private <T extends Service> T started(Class<T> cls) throws Exception {
        Intent i = awaitIntent(cls, "start", () -> shadowOf(app).getNextStartedService());
        ServiceController<T> c = (ServiceController<T>) services.get(cls);
        // Only the first start creates the service, so onCreate runs once, as for a running
        // Android service; later starts reuse the stored controller.
        if (c == null) {
            c = Robolectric.buildService(cls, i).create();
            services.put(cls, c);
        }
        // The arguments are flags 0 and startId 1 for each start this helper performs.
        c.withIntent(i).startCommand(0, 1);
        return c.get();
    }

    /** Waits for the app to stop the service and destroys it, as Android would. */
    private void stopped(Class<?> cls) throws Exception {
        awaitIntent(cls, "stop", () -> shadowOf(app).getNextStoppedService());
        // Removing the controller means the next start creates a fresh instance.
        ServiceController<?> c = services.remove(cls);
        if (c != null) {
            c.destroy();
        }
    }

    /**
     * Poll threads are found by their class; callers remove the set they took earlier, so threads
     * left from previous tests do not count.
     */
    private static Set<Thread> pollThreads() {
        Set<Thread> threads = new HashSet<>();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t instanceof MyService.MyBackgroudMethod) {
                threads.add(t);
            }
        }
        return threads;
    }

    /** Logs Ahmed in and runs the services home starts: navigation, status, and (on the reply to status 1) the poll. */
    private MainActivity onlineHome() throws Exception {
        MainActivity home = login(966, "0501234567", "ahmed123");
        started(NavigationService.class);
        started(driverstatustaskservice.class);
        started(MyService.class);
        return home;
    }

    /** The logout result: the driver row gone, both services stopped, login open. */
    private void loggedOut() throws Exception {
        stopped(MyService.class);
        stopped(driverstatustaskservice.class);
        next(LoginActivity.class);
        assertNull(new getDb(app).getdriverid());
    }

    @Test
    public void homeGoesOnlineFollowsThePositionAndGoesOffline() throws Exception {
        Set<Thread> earlier = pollThreads();
        MainActivity home = onlineHome();
        assertEquals("Ahmed Al-Harbi", ((TextView) home.findViewById(R.id.tv_name)).getText().toString());
        assertNull("the guide is the registration's, not home's", home.findViewById(R.id.btn_guide));
        assertEquals("1", server.driverStatus("1"));
        // The poll's path appears in the server's request log once MyService's thread has posted.
        waitFor("the booking poll", () -> server.requests().contains("/api/booktest"));

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(24.7136);
        fix.setLongitude(46.6753);
        fix.setTime(System.currentTimeMillis());
        // The shadow hands the fix to every listener registered with this LocationManager.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // An exact double comparison works here because the values are copied from the fix, not
        // computed.
        waitFor("the position on home", () -> CommonFunction.curlat == 24.7136 && CommonFunction.curlng == 46.6753);
        final GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) home.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        waitFor("the map", () -> map[0] != null);
        // The camera must centre on the fix to within 1e-6 degrees.
        assertEquals(24.7136, map[0].getCameraPosition().target.latitude, 1e-6);
        assertEquals(46.6753, map[0].getCameraPosition().target.longitude, 1e-6);
        // the status loop's next post carries the position; its reply 0 to status 1 starts the poll again
        waitFor("the position at the server", () -> "24.7136".equals(server.driverPosition("1")[0]));
        // The status reply starts MyService again; running that start checks that it adds no
        // second poll thread.
        started(MyService.class);
        Set<Thread> polling = pollThreads();
        polling.removeAll(earlier);
        assertEquals("one poll thread however often the service starts", 1, polling.size());

        click(home, R.id.btn_offline);
        stopped(MyService.class);
        stopped(driverstatustaskservice.class);
        waitFor("status 0 at the server", () -> "0".equals(server.driverStatus("1")));
        assertEquals(home.getString(R.string.main_status_offline), ((TextView) home.findViewById(R.id.tv_status)).getText().toString());
    }

    /** The status service's loop threads alive now, except the given ones. */
    private static Set<Thread> statusLoops(Set<Thread> except) {
        Set<Thread> threads = new HashSet<>();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.isAlive() && t.getClass().getName().startsWith(driverstatustaskservice.class.getName() + "$") && !except.contains(t)) {
                threads.add(t);
            }
        }
        return threads;
    }

    @Test
    public void offlineEndsTheStatusLoopsAndOnlineAgainRunsOneOfEach() throws Exception {
        Set<Thread> earlier = statusLoops(new HashSet<>());
        MainActivity home = onlineHome();
        // a second start of the running status service, as a push's accept button gives it
        services.get(driverstatustaskservice.class).startCommand(0, 2);
        assertEquals("the two status loops, however often the service starts", 2, statusLoops(earlier).size());
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The number of location listeners while online, compared with the number after going
        // offline.
        int listening = shadowOf(lm).getLocationUpdateListeners().size();

        click(home, R.id.btn_offline);
        stopped(MyService.class);
        stopped(driverstatustaskservice.class);
        waitFor("the status loops to end", () -> statusLoops(earlier).isEmpty());
        // Exactly one listener fewer shows that the status service removed its own location
        // updates.
        assertEquals("the status service's location updates end with it", listening - 1, shadowOf(lm).getLocationUpdateListeners().size());

        click(home, R.id.btn_online);
        started(driverstatustaskservice.class);
        started(MyService.class);
        // Going online again gives two status loops, not four.
        assertEquals(2, statusLoops(earlier).size());
    }

    @Test
    public void homeHearsNavigationActionsFromThisAppOnly() throws Exception {
        onlineHome();
        int flags = -1;
        // If several receivers match the action, the last one registered decides the flags.
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            if (w.getIntentFilter().hasAction(NavigationHelper.ACTION_HELPER_SERVICE)) {
                flags = w.flags;
            }
        }
        assertEquals(Context.RECEIVER_NOT_EXPORTED, flags & Context.RECEIVER_NOT_EXPORTED);
    }

    @Test
    public void statusPostToAStalledServerTimesOutAndGoesAgain() throws Exception {
        AtomicInteger posts = new AtomicInteger();
        // a server that takes each request and never answers
        HttpServer stalled = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The handler counts each request but never sends headers or closes the exchange, so the
        // client waits until its own timeout.
        stalled.createContext("/", x -> posts.incrementAndGet());
        stalled.start();
        CommonFunction.setServer("http://127.0.0.1:" + stalled.getAddress().getPort() + "/");
        try {
            // A single status post made directly, without home; a second request at the server can
            // only be Volley's retry after the first one timed out.
            new DriverStatusTaskVolley(app).updateDriverStatus(null, "1", "", "24.7136", "46.6753", "1", "DRIVER", "1", "", "HomeTest");
            waitFor("the status post's retry after its timeout", () -> posts.get() == 2);
        } finally {
            stalled.stop(0);
        }
    }

    @Test
    public void homeReopensAsTheDriverLeftIt() throws Exception {
        MainActivity home = onlineHome();
        click(home, R.id.btn_offline);
        stopped(MyService.class);
        stopped(driverstatustaskservice.class);
        waitFor("status 0 at the server", () -> "0".equals(server.driverStatus("1")));
        // the menu screens reopen home (profile's back sets the static status fields to online)
        click(home, R.id.btn_profile);
        next(ProfileActivity.class).onBackPressed();
        MainActivity again = next(MainActivity.class);
        assertEquals(home.getString(R.string.main_status_offline), ((TextView) again.findViewById(R.id.tv_status)).getText().toString());
        // No started service may be the status service, so reopening home did not put the driver
        // back online.
        for (Intent i : shadowOf(app).getAllStartedServices()) {
            assertNotEquals(driverstatustaskservice.class.getName(), i.getComponent().getClassName());
        }
        assertEquals("0", server.driverStatus("1"));
    }

    @Test
    public void logoutLogsTheDriverOutButNotDuringATrip() throws Exception {
        // The booking exists before login, so the poll offers it as soon as the driver is online.
        String booking = server.createBooking("Sara", "966500000001", "Olaya Street", 24.69, 46.68, "Riyadh Park",
                24.75, 46.63, "2024-06-01", "10:00", "Economy", "Cash", "", 6.5);
        MainActivity home = onlineHome();
        AlertPopUp offer = next(AlertPopUp.class);
        click(offer, R.id.accept);
        // The server's record of the booking's driver must become "1", the logged-in driver's id.
        waitFor("the booking to be accepted", () -> "1".equals(server.bookingDriver(booking)));

        click(home, R.id.btn_logout);
        waitFor("the refusal", () -> ShadowToast.showedToast("Please finish your trip before logging out"));
        // The driver row is still there, so the refusal left the session intact.
        assertNotNull(new getDb(app).getdriverid());

        // Once the server cancels the trip, a second logout goes through.
        server.cancelBooking(booking, false);
        click(home, R.id.btn_logout);
        loggedOut();
        assertEquals("0", server.driverStatus("1"));
    }

    @Test
    public void blockedDriverSeesTheNoticeAndIsLoggedOut() throws Exception {
        MainActivity home = onlineHome();
        // The block is set while online, so the status post made on going online again reports it.
        server.blockDriver("1");
        click(home, R.id.btn_offline);
        stopped(MyService.class);
        stopped(driverstatustaskservice.class);
        click(home, R.id.btn_online);
        started(driverstatustaskservice.class);
        driverblock notice = next(driverblock.class);
        // The status service stops before the notice's OK is pressed, and the logout follows from
        // that button.
        stopped(driverstatustaskservice.class);
        click(notice, R.id.okbtn);
        loggedOut();
    }

    /** An error page in answer to the notice's logout: the spinner goes, the failure shows, the status service runs again. */
    @Test
    public void blockedNoticeAfterAnErrorPage() throws Exception {
        login(966, "0501234567", "ahmed123");
        // MyService being started shows that home's status reply has come in, so the error page
        // only meets the logout below.
        waitFor("home's status reply", () -> shadowOf(app).getAllStartedServices().toString().contains("MyService"));
        backend(ERROR_PAGE);
        // The notice is built directly; its OK sends the logout to the error-page backend.
        click(Robolectric.buildActivity(driverblock.class).setup().get(), R.id.okbtn);
        waitFor("the failure", () -> app.getString(R.string.somethingwentwrong).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse("spinner gone", ShadowDialog.getLatestDialog().isShowing());
        // The flag is set again, showing the status service runs after the failed logout.
        assertTrue(driverstatustaskservice.running);
    }

    @Test
    public void tooOldAppOpensTheStorePage() throws Exception {
        // A minimum version of 2 makes the status reply after login open the update screen.
        server.setMinimumVersion(2);
        login(966, "0501234567", "ahmed123");
        appupdate update = next(appupdate.class);
        click(update, R.id.btn_update);
        Intent store = shadowOf(update).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store link is built from the app's package name.
        assertEquals("market://details?id=com.ralrafen.swayed", store.getDataString());
    }
}
