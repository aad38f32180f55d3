package com.ralrafen.swayed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;
import com.ralrafen.swayed.Activity.GPSActivity;
import com.ralrafen.swayed.Activity.MainActivity;
import com.ralrafen.swayed.Activity.SplitActivity;
import com.ralrafen.swayed.Activity.Startride;
import com.ralrafen.swayed.Activity.TripReport;
import com.ralrafen.swayed.Activity.arrived_picuplocation;
import com.ralrafen.swayed.Activity.customercancel;
import com.ralrafen.swayed.Services.MyService;
import com.ralrafen.swayed.Services.driverstatustaskservice;
import com.ralrafen.swayed.Support.AcceptActivity;
import com.ralrafen.swayed.Support.CommonFunction;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

/** Pickup, ride, fare, report, cancel and resume, from a booking accepted as a push's "accept" button does. */
public class TripTest extends AppTestBase {
    static final double PICK_LAT = 24.7136, PICK_LNG = 46.6753, DROP_LAT = 24.7560, DROP_LNG = 46.6290;
    String booking;

    @After
    public void stopLoops() {
        // the ride's 30 s loop and the status service's loops sleep; wake them so they see their flags cleared
        driverstatustaskservice.runn = false;
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getClass().getName().contains("Startride$") || t.getClass().getName().contains("driverstatustaskservice$")) {
                t.interrupt();
            }
        }
    }

    /** Ahmed logged in and online; a customer books; the booking is accepted as the push's accept button does. */
    private arrived_picuplocation acceptedBooking() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        login(966, "0501234567", "ahmed123");
        booking = server.createBooking("Sara Ali", "966512345678", "King Fahd Rd, Olaya", PICK_LAT, PICK_LNG,
                "Riyadh Park Mall", DROP_LAT, DROP_LNG, "2025-05-01", "10:30", "Economy", "Cash", "Gate 3, blue abaya", 6.5);
        new AcceptActivity(app, booking, "1.2");
        return next(arrived_picuplocation.class);
    }

    /** Arrived -> location check -> Yes; returns the ride screen it opens (not yet shown: its clock never lets the looper idle). */
    private Startride arrive(arrived_picuplocation pickup) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4)); // the drive to the pickup
        click(pickup, R.id.arrivedatpickuplocate);
        yes(pickup.getString(R.string.notifycustom));
        Intent intent = started(Startride.class);
        assertEquals("4", intent.getStringExtra("result"));
        return Robolectric.buildActivity(Startride.class, intent).create().start().postCreate(null).resume().get();
    }

    private void startRide(final Startride ride) throws Exception {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(30)); // the customer gets in
        click(ride, R.id.starttrip);
        yes(ride.getString(R.string.wantstart));
        await("the ride to start", () -> ride.findViewById(R.id.endtrip).getVisibility() == View.VISIBLE, 15);
    }

    /** End -> location check -> Yes; returns the trip report it opens. */
    private TripReport endRide(Startride ride) throws Exception {
        click(ride, R.id.endtrip);
        yes(ride.getString(R.string.endride));
        return Robolectric.buildActivity(TripReport.class, started(TripReport.class)).setup().get();
    }

    @Test
    public void pickupShowsTheBookingAndArrivalOpensTheRide() throws Exception {
        arrived_picuplocation pickup = acceptedBooking();
        assertEquals("3", server.bookingStatus(booking));
        assertEquals("Booking ID : " + booking, text(pickup, R.id.bookid));
        assertEquals("King Fahd Rd, Olaya", text(pickup, R.id.picklocation));
        assertEquals("Riyadh Park Mall", text(pickup, R.id.droplocation));
        assertEquals("Sara Ali", text(pickup, R.id.customername));
        assertEquals("+966512345678", text(pickup, R.id.mobilenum));
        assertEquals("Gate 3, blue abaya", text(pickup, R.id.tv_notes));
        assertEquals(View.VISIBLE, pickup.findViewById(R.id.lay_notes).getVisibility());
        List<Marker> markers = arrived_picuplocation.map.getMarkers();
        assertEquals(2, markers.size());
        assertEquals(PICK_LAT, markers.get(0).getPosition().latitude, 1e-9);
        assertEquals(PICK_LNG, markers.get(0).getPosition().longitude, 1e-9);
        assertEquals(DROP_LAT, markers.get(1).getPosition().latitude, 1e-9);

        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        click(pickup, R.id.mobilenum);
        Intent call = shadowOf(pickup).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:966512345678", call.getDataString());
        click(pickup, R.id.navigation);
        assertEquals("waze://?ll=24.7136,46.6753&navigate=yes", shadowOf(pickup).getNextStartedActivity().getDataString());

        Startride ride = arrive(pickup);
        assertEquals("4", server.bookingStatus(booking));
        assertTrue(pickup.isFinishing());
        assertEquals(View.VISIBLE, ride.findViewById(R.id.starttrip).getVisibility());
        assertEquals(View.GONE, ride.findViewById(R.id.endtrip).getVisibility());
        assertEquals("Sara Ali", text(ride, R.id.customername));
        // without the call permission the dialer opens with the number
        shadowOf(app).denyPermissions(Manifest.permission.CALL_PHONE);
        click(ride, R.id.mobilenum);
        assertEquals(Intent.ACTION_DIAL, shadowOf(ride).getNextStartedActivity().getAction());
    }

    @Test
    public void rideAddsUpGpsDistanceAndTimeAndEndsWithTheTariffFare() throws Exception {
        final Startride ride = arrive(acceptedBooking());
        startRide(ride);
        assertEquals("5", server.bookingStatus(booking));
        // five fixes 500 m apart northwards, at 45 km/h; the first only sets the starting point
        double metres = 0;
        float[] step = new float[1];
        for (int k = 0; k < 5; k++) {
            fix(PICK_LAT + k * 0.0045, PICK_LNG);
            if (k > 0) {
                Location.distanceBetween(PICK_LAT + (k - 1) * 0.0045, PICK_LNG, PICK_LAT + k * 0.0045, PICK_LNG, step);
                metres += step[0];
            }
        }
        final double km = metres / 1000;
        await("the distance", () -> Math.abs(Double.parseDouble(text(ride, R.id.kilometerTVId)) - km) < 0.005, 10);
        assertEquals("45.0", text(ride, R.id.speedTVId));
        ShadowSystemClock.advanceBy(Duration.ofMinutes(15));
        // (await's animation frames move the clock on a little: compare to the minute)
        await("the clock", () -> text(ride, R.id.durationTVId).startsWith("0:15:"), 10);
        // the ride's loop posts its progress every 30 s (real time)
        await("a status update", () -> server.bookingProgress(booking).get("currentDuration").startsWith("0:15:"), 40);
        String shownKm = text(ride, R.id.kilometerTVId);
        assertEquals(shownKm, server.bookingProgress(booking).get("currentDistance"));

        TripReport report = endRide(ride);
        String duration = text(report, R.id.txttime);
        assertTrue(duration.startsWith("0:15:"));
        assertEquals(server.fare("Economy", Double.parseDouble(shownKm), minutes(duration)), server.bookingFare(booking));
        assertEquals(server.bookingFare(booking) + " SAR", text(report, R.id.txtfare));
        click(report, R.id.TRokBtnId); // leaves no trip state behind for the next test
    }

    @Test
    public void tripReportShowsTheTripAndOkTakesTheDriverHomeOnline() throws Exception {
        final Startride ride = arrive(acceptedBooking());
        startRide(ride);
        ShadowSystemClock.advanceBy(Duration.ofMinutes(3));
        await("the clock", () -> text(ride, R.id.durationTVId).startsWith("0:03:"), 10);
        TripReport report = endRide(ride);
        // no distance in 3 minutes is below Economy's minimum fare
        assertEquals("15.00", server.bookingFare(booking));
        assertEquals(booking, text(report, R.id.txtbid));
        assertEquals("0.0 Km", text(report, R.id.txtdis));
        assertTrue(text(report, R.id.txttime).startsWith("0:03:"));
        assertEquals("15.00 SAR", text(report, R.id.txtfare));
        assertEquals("15.00 SAR", text(report, R.id.tx_totaltripfare));
        // Riyadh's fares include 15 % VAT
        assertEquals("13.04 SAR", text(report, R.id.tx_bottom_fare));
        assertEquals("VAT 15% :", text(report, R.id.bottom_vat));
        assertEquals("1.96 SAR", text(report, R.id.tx_bottom_vat));

        click(report, R.id.TRokBtnId);
        next(MainActivity.class);
        assertTrue(report.isFinishing());
        assertEquals("1", CommonFunction.STR_STATUSVALUE);
        assertNull(CommonFunction.bookingRef);
        assertEquals(0, Startride.timeSwapBuff);
        assertTrue(MyService.running_serv);
        waitFor("the driver online on the server", () -> server.driverStatus("1").equals("1"));
    }

    @Test
    public void cancelledTripShowsWhoCancelledAndOkGoesBackOnline() throws Exception {
        acceptedBooking();
        server.cancelBooking(booking, false);
        customercancel cancel = cancelFromStatusService();
        assertEquals("Sorry", text(cancel, R.id.textView1));
        assertEquals(app.getString(R.string.cancelbycus), text(cancel, R.id.textView3));
        assertEquals(app.getString(R.string.cancelbycus), text(Robolectric.buildActivity(customercancel.class, cancel.getIntent()).setup(new Bundle()).get(), R.id.textView3));
        click(cancel, R.id.okbtn);
        next(MainActivity.class);
        assertEquals("1", CommonFunction.STR_STATUSVALUE);
        assertTrue(MyService.running_serv);
        waitFor("the driver online on the server", () -> server.driverStatus("1").equals("1"));

        booking = server.createBooking("Omar Saad", "966598765432", "Tahlia St", PICK_LAT, PICK_LNG,
                "", 0, 0, "2025-05-01", "11:00", "Economy", "Cash", "", 3);
        new AcceptActivity(app, booking, "0.8");
        next(arrived_picuplocation.class);
        server.cancelBooking(booking, true);
        assertEquals(app.getString(R.string.cancelbyportal), text(cancelFromStatusService(), R.id.textView3));
    }

    @Test
    public void reopenedAppTakesTheDriverBackToTheScreenOfTheRunningTrip() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        login(966, "0501234567", "ahmed123");
        booking = server.createBooking("Sara Ali", "966512345678", "King Fahd Rd, Olaya", PICK_LAT, PICK_LNG,
                "Riyadh Park Mall", DROP_LAT, DROP_LNG, "2025-05-01", "10:30", "Economy", "Cash", "", 6.5);
        // the trip moves on as the app's earlier run left it on the server (the first customer of a server is 501)
        call("api/accept", "driverid", "1", "userid", "501", "referanceid", booking);
        // a start whose current-trip request fails (server out of reach) leaves the next start free to resume
        CommonFunction.setServer("http://127.0.0.1:1/");
        Robolectric.buildActivity(SplitActivity.class).setup();
        next(MainActivity.class);
        waitFor("the failed current-trip request to end", () -> CommonFunction.CTT);
        CommonFunction.setServer(server.url());
        // accepted: the app tells the server it is on the way and opens the pickup screen
        arrived_picuplocation pickup = Robolectric.buildActivity(arrived_picuplocation.class, reopen(arrived_picuplocation.class)).setup().get();
        assertEquals("3", server.bookingStatus(booking));
        assertEquals("Sara Ali", text(pickup, R.id.customername));
        // on the way: the pickup screen
        reopen(arrived_picuplocation.class);
        // arrived: the ride screen with its start button
        call("driver/arrived", "bookingId", booking, "driverId", "1");
        Intent arrived = reopen(Startride.class);
        assertEquals("4", arrived.getStringExtra("result"));
        assertEquals(View.VISIBLE, Robolectric.buildActivity(Startride.class, arrived).setup().get().findViewById(R.id.starttrip).getVisibility());
        // started, 12.5 min and 3.4 km in, 1:10 waited: the running ride
        call("driver/startride", "bookingId", booking, "currentDistance", "0", "currentDuration", "00:00:00");
        call("driver/ridestatusupdate", "bookingId", booking, "currentDistance", "3.4", "currentDuration", "0:12:30", "currentWaitingtime", "01:10");
        Intent started = reopen(Startride.class);
        assertEquals("5", started.getStringExtra("result"));
        ActivityController<Startride> controller = Robolectric.buildActivity(Startride.class, started).create().start().postCreate(null).resume();
        final Startride ride = controller.get();
        await("the earlier time", () -> text(ride, R.id.addTimeTVId).equals("0:12:30"), 10);
        assertEquals("01:10", text(ride, R.id.addWtimeTVId));
        assertEquals(View.VISIBLE, ride.findViewById(R.id.pluseTVId).getVisibility());
        assertEquals(View.VISIBLE, ride.findViewById(R.id.endtrip).getVisibility());
        assertEquals(View.GONE, ride.findViewById(R.id.starttrip).getVisibility());
        ShadowSystemClock.advanceBy(Duration.ofMinutes(2));
        await("the clock", () -> text(ride, R.id.durationTVId).startsWith("0:02:"), 10);
        // tracking goes on: the distance driven now adds to the earlier 3.4 km
        fix(PICK_LAT, PICK_LNG);
        fix(PICK_LAT + 0.0045, PICK_LNG);
        await("the distance", () -> text(ride, R.id.kilometerTVId).equals("3.9"), 10);
        controller.pause().stop().destroy();
        assertTrue(!shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).getLocationUpdateListeners()
                .contains(ReflectionHelpers.getField(ride, "loclis")));
    }

    @Test
    public void arrivalAndStartAskForGpsWhenItIsOff() throws Exception {
        arrived_picuplocation pickup = acceptedBooking();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4));
        setGps(false);
        click(pickup, R.id.arrivedatpickuplocate);
        // the driver turns GPS on in the settings the check opens: then the arrival is asked for
        Intent settings = gpsSettings(pickup);
        setGps(true);
        shadowOf(pickup).receiveResult(settings, Activity.RESULT_OK, null);
        yes(pickup.getString(R.string.notifycustom));
        Startride ride = Robolectric.buildActivity(Startride.class, started(Startride.class)).setup().get();
        assertEquals("4", server.bookingStatus(booking));
        // before the start the driver leaves GPS off: the GPS screen replaces the ride screen
        setGps(false);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(30));
        click(ride, R.id.starttrip);
        shadowOf(ride).receiveResult(gpsSettings(ride), Activity.RESULT_CANCELED, null);
        started(GPSActivity.class);
        assertTrue(ride.isFinishing());
        assertEquals("4", server.bookingStatus(booking));
    }

    @Test
    public void arrivalRefusedByTheServerShowsItsMessageAndStays() throws Exception {
        final arrived_picuplocation pickup = acceptedBooking();
        server.cancelBooking(booking, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4));
        click(pickup, R.id.arrivedatpickuplocate);
        yes(pickup.getString(R.string.notifycustom));
        await("the server's answer", () -> pickup.findViewById(android.support.design.R.id.snackbar_text) != null, 15);
        assertEquals("This booking is not yours", text(pickup, android.support.design.R.id.snackbar_text));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(!pickup.isFinishing());
    }

    @Test
    public void arrivalAnsweredWithoutJsonClosesTheProgressAndSaysSo() throws Exception {
        final arrived_picuplocation pickup = acceptedBooking();
        backend(ERROR_PAGE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4));
        click(pickup, R.id.arrivedatpickuplocate);
        yes(pickup.getString(R.string.notifycustom));
        await("the failure message", () -> ReflectionHelpers.getStaticField(CommonFunction.class, "tProgress") == null
                && pickup.getString(R.string.pleaseenableinternetconnection).equals(ShadowToast.getTextOfLatestToast()), 15);
    }

    // ---------------------------------------------------------------- helpers

    /** Answers Yes to the confirmation dialog with this message once it shows. */
    private void yes(final String message) throws Exception {
        await("the dialog \"" + message + "\"", () -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && d.isShowing() && message.equals(String.valueOf(shadowOf(d).getMessage()));
        }, 15);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /**
     * waitFor for the ride screen: its clock re-posts itself with no delay, so the looper never idles;
     * this runs the due tasks one at a time (the clock moves on only by the animation frames it runs).
     */
    private void await(String what, Callable<Boolean> condition, int seconds) throws Exception {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (System.currentTimeMillis() < end) {
            for (int k = 0; k < 2000 && !main.isIdle(); k++) {
                main.runOneTask();
                if (condition.call()) {
                    return;
                }
            }
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out waiting for " + what);
    }

    /** The intent the app started this screen with (next() without building it). */
    private Intent started(final Class<? extends Activity> screen) throws Exception {
        final Intent[] found = new Intent[1];
        await(screen.getSimpleName() + " to start", () -> {
            Intent i;
            while ((i = shadowOf(app).getNextStartedActivity()) != null) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        }, 15);
        return found[0];
    }

    /** The location settings screen the GPS check opened for a result (with GPS off). */
    private Intent gpsSettings(Activity screen) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, request.intent.getAction());
        return request.intent;
    }

    /** The status service AcceptActivity started, run as Android would with a GPS fix; its next post (every 10 s) hears of the cancel. */
    private customercancel cancelFromStatusService() throws Exception {
        Intent service = null;
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            service = i;
        }
        assertEquals(driverstatustaskservice.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(driverstatustaskservice.class, service).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        fix(PICK_LAT, PICK_LNG);
        return next(customercancel.class);
    }

    /** Opens the app again (launcher, stored driver, home) and returns the intent of the trip screen it resumes. */
    private Intent reopen(Class<? extends Activity> screen) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        while (shadowOf(app).getNextStartedActivity() != null) {
            // screens started before
        }
        Robolectric.buildActivity(SplitActivity.class).setup();
        next(MainActivity.class);
        return started(screen);
    }

    /** A request to the stand-in server as the app's earlier run made it. */
    private void call(String path, String... params) throws Exception {
        StringBuilder query = new StringBuilder();
        for (int k = 0; k < params.length; k += 2) {
            query.append(k == 0 ? "?" : "&").append(params[k]).append('=').append(URLEncoder.encode(params[k + 1], "UTF-8"));
        }
        try (Scanner reply = new Scanner(new URL(server.url() + path + query).openStream(), "UTF-8")) {
            String json = reply.useDelimiter("\\A").next();
            assertTrue(json, json.contains("\"errorCode\":\"0\"") || json.contains("\"success\":\"1\""));
        }
    }

    private void fix(double lat, double lng) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setSpeed(12.5f);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
    }

    private static double minutes(String hms) {
        String[] f = hms.split(":");
        return Integer.parseInt(f[0]) * 60 + Integer.parseInt(f[1]) + Integer.parseInt(f[2]) / 60.0;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
