/*
 * Tests the booking offer path end to end. A booking created on the stub server is found by
 * MyService's poll, which opens AlertPopUp with the booking's details, a ringing sound and a 26 s
 * countdown. Accepting opens arrived_picuplocation, records the driver on the server and sends one
 * SMS to the customer and one to the driver. Declining, or letting the countdown run out, marks
 * the booking declined by driver 1. offer() starts MyService from the intent the home screen used,
 * and pollNow interrupts the poll thread's sleep. The @After hook clears the run flag before
 * interrupting, so the thread ends instead of polling into the next test.
 */
package com.ralrafen.swayed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.ralrafen.swayed.Activity.AlertPopUp;
import com.ralrafen.swayed.Activity.arrived_picuplocation;
import com.ralrafen.swayed.Services.MyService;
import com.ralrafen.swayed.Support.Sms_Global_Mobily;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Collections;
import java.util.Map;

/** A booking offered by MyService's poll, in AlertPopUp. */
public class OfferPollTest extends AppTestBase {

    @After
    public void stopPolls() {
        // The flag must be false before the interrupt, so the woken thread sees it must stop
        // rather than poll again.
        MyService.running_serv = false;
        pollNow();
    }

    @Test
    public void polledOfferAcceptedSendsSmsAndOpensPickup() throws Exception {
        login(966, "0501234567", "ahmed123");
        // Returns the id the server gave the new booking.
        String id = booking("Sara", "0551234567");
        AlertPopUp popup = offer();
        assertEquals("Booking ID:" + id, text(popup, R.id.tv_bid));
        assertEquals("Pickup:King Fahd Road", text(popup, R.id.TextView01));
        assertEquals("Drop-off:Olaya Street", text(popup, R.id.TextView02));
        assertEquals("Pickup date & time:2024-05-01  10:30", text(popup, R.id.TextView03));
        assertEquals("Distance:3.5 KM", text(popup, R.id.TextViewDIST));
        assertTrue(sound(popup).isPlaying());
        int left = Integer.parseInt(text(popup, R.id.time).replace(" sec", ""));  // 26 s less the ms since
        assertTrue(left == 25 || left == 26);
        // Advancing the main looper's clock by 5 s must lower the shown count by exactly 5, for
        // example from 26 to 21.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals((left - 5) + " sec", text(popup, R.id.time));

        click(popup, R.id.accept);
        arrived_picuplocation pickup = next(arrived_picuplocation.class);
        assertEquals("Booking ID : " + id, text(pickup, R.id.bookid));
        assertEquals("King Fahd Road", text(pickup, R.id.picklocation));
        // The server now lists driver 1 on the booking, and the popup's sound must have stopped.
        assertEquals("1", server.bookingDriver(id));
        assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(sound(popup)).getState());
        waitFor("the two SMS", () -> server.smsMessages().size() == 2);
        // The customer's number "0551234567" arrives as 551234567, with its one leading zero
        // dropped; the driver's number is the full international one.
        Map<String, String> customer = sms("551234567"), driver = sms("966501234567");
        assertEquals("Dear customer, your booking " + id + " has been accepted by captain Ahmed Al-Harbi"
                + " who can be reached on 966501234567 and drives the car with plate number 4821 ABD", customer.get("msg"));
        assertEquals("You have accepted booking " + id + ". Please pick up customer Sara who can be reached on 0551234567",
                driver.get("msg"));
    }

    @Test
    public void declinedOrUnansweredOfferIsNotOfferedAgain() throws Exception {
        login(966, "0501234567", "ahmed123");
        String first = booking("Sara", "0551234567");
        AlertPopUp popup = offer();
        click(popup, R.id.decline);
        // The decline counts only once the server has recorded it and the popup is finishing.
        waitFor("the decline", () -> server.declinedBy(first, "1") && popup.isFinishing());
        assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(sound(popup)).getState());

        // the popup's countdown still runs out after a decline, arming the next offer
        String second = booking("Omar", "0559876543");
        // Twenty-seven seconds is past the 26 s countdown. pollNow then makes the poll pick up the
        // second booking at once instead of after its sleep.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(27));
        pollNow();
        AlertPopUp next = next(AlertPopUp.class);
        assertEquals("Booking ID:" + second, text(next, R.id.tv_bid));

        // no answer in 26 s: declined automatically
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(25));
        assertFalse(next.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(next.isFinishing());
        assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(sound(next)).getState());
        waitFor("the automatic decline", () -> server.declinedBy(second, "1"));
        assertEquals("0", server.bookingStatus(second));
    }

    @Test
    public void acceptedOfferIsNotDeclinedWhenTheCountdownEnds() throws Exception {
        login(966, "0501234567", "ahmed123");
        String id = booking("Sara", "0551234567");
        click(offer(), R.id.accept);
        next(arrived_picuplocation.class);
        assertEquals("501", app.getSharedPreferences("Driver Credentials", 0).getString("userid", ""));
        // This runs past the countdown after an accept. The sleep and the second idle give a
        // decline request, if one were sent, time to reach the server, so the negative check means
        // something.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(27));
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(server.declinedBy(id, "1"));
    }

    @Test
    public void restoredOfferStillDeclinesItsBooking() throws Exception {
        login(966, "0501234567", "ahmed123");
        String id = booking("Sara", "0551234567");
        // The popup is rebuilt from the same intent with a saved state bundle, as when the system
        // recreates it, and must still decline the same booking.
        AlertPopUp restored = Robolectric.buildActivity(AlertPopUp.class, offer().getIntent()).setup(new Bundle()).get();
        click(restored, R.id.decline);
        waitFor("the decline", () -> server.declinedBy(id, "1"));
    }

    @Test
    public void offerTakenByAnotherDriverSaysSo() throws Exception {
        login(966, "0501234567", "ahmed123");
        String id = booking("Sara", "0551234567");
        AlertPopUp popup = offer();
        // Fahad (driver 2) takes it first
        HttpURLConnection fahad = (HttpURLConnection) new URL(server.url() + "driver/bookingaccept?bookingId=" + id + "&driverId=2").openConnection();
        assertEquals(200, fahad.getResponseCode());

        click(popup, R.id.accept);
        waitFor("the dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("This booking has already been accepted by another captain.", shadowOf(dialog).getMessage().toString());
        // Closing the dialog with its neutral button must finish the popup, and the booking stays
        // with driver 2.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(popup.isFinishing());
        assertEquals("2", server.bookingDriver(id));
    }

    @Test
    public void smsNeedsTextAndNumberAndDropsOneLeadingZero() throws Exception {
        Sms_Global_Mobily sms = new Sms_Global_Mobily(app);
        // A null text or a null number sends nothing. Only the third call reaches the server, as
        // the single /api/encode_sms request shows.
        sms.sendSms(null, "0551234567");
        sms.sendSms("Booking 1001 accepted", null);
        sms.sendSms("Booking 1001: pickup & drop set", "00966551234567");
        waitFor("the SMS", () -> server.smsMessages().size() == 1);
        assertEquals(1, Collections.frequency(server.requests(), "/api/encode_sms"));
        // "00966551234567" loses exactly one leading zero, giving "0966551234567"; the text,
        // ampersand included, arrives unchanged.
        assertEquals("0966551234567", server.smsMessages().get(0).get("numbers"));
        assertEquals("Booking 1001: pickup & drop set", server.smsMessages().get(0).get("msg"));
    }

    private String booking(String name, String phone) {
        // Fixed pickup and drop-off places and coordinates; the 3.5 here is the distance the popup
        // shows as 3.5 KM.
        return server.createBooking(name, phone, "King Fahd Road", 24.7136, 46.6753, "Olaya Street", 24.6900, 46.6850,
                "2024-05-01", "10:30", "Economy", "Cash", "Gate 2", 3.5);
    }

    /** Starts MyService from the intent the online home started it with; its poll opens AlertPopUp. */
    private AlertPopUp offer() throws Exception {
        // A one-element array lets the lambda hand back the intent it found.
        Intent[] started = new Intent[1];
        waitFor("MyService to start", () -> {
            Intent i;
            // getNextStartedService consumes each entry, so services started before MyService are
            // skipped and dropped from the queue.
            while ((i = shadowOf(app).getNextStartedService()) != null) {
                if (i.getComponent().getClassName().equals(MyService.class.getName())) {
                    started[0] = i;
                    return true;
                }
            }
            return false;
        });
        // onStartCommand runs with flags 0 and start id 1, which starts the poll that opens the
        // popup.
        Robolectric.buildService(MyService.class, started[0]).create().startCommand(0, 1);
        return next(AlertPopUp.class);
    }

    /** Cuts the poll thread's one-minute sleep short, so it polls now (or ends once stopped). */
    private static void pollNow() {
        // The test holds no reference to the poll thread, so it is found among all live threads by
        // its class.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t instanceof MyService.MyBackgroudMethod) {
                t.interrupt();
            }
        }
    }

    /**
     * Returns the first SMS sent to exactly this number, or fails listing every SMS the server
     * received.
     */
    private Map<String, String> sms(String number) {
        for (Map<String, String> m : server.smsMessages()) {
            if (m.get("numbers").equals(number)) {
                return m;
            }
        }
        throw new AssertionError("no SMS to " + number + " in " + server.smsMessages());
    }

    private static MediaPlayer sound(AlertPopUp popup) {
        // The popup keeps its player in a private field, read here by reflection.
        return ReflectionHelpers.getField(popup, "mediaPlayer");
    }

    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
