/*
 * Drives the booking-offer push under Robolectric. A driver logs in and a booking is created on
 * the test server. OneSignal.deliverPush then hands the app the data that push() builds, and
 * next() picks up the screen the app starts. Each test answers the offer, either on the offer
 * screen or through the push's own action button, and checks the screen that follows and the
 * booking's driver, status or decline record on the server. Tests also cover an error-page
 * backend, a push without its distance, and how the posted notification looks.
 */
package com.ralrafen.swayed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.TextView;

import com.onesignal.OneSignal;
import com.ralrafen.swayed.Activity.MainActivity;
import com.ralrafen.swayed.Activity.arrived_picuplocation;
import com.ralrafen.swayed.Support.CommonFunction;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** A booking offered by a push (Another, or the push's accept/decline buttons). */
public class OfferPushTest extends AppTestBase {

    @Test
    public void pushedOfferAcceptedIsAssignedAndOpensPickup() throws Exception {
        // Every offer test logs in this same driver, whom the server then records as driver "1".
        login(966, "0501234567", "ahmed123");
        String id = booking();
        // A null action means the push itself was opened rather than one of its buttons, so the
        // offer screen is expected.
        OneSignal.deliverPush(app, push(id), null, true);
        Another offer = next(Another.class);
        assertEquals("Booking ID - " + id, text(offer, R.id.booktitle));
        // The pickup label and the address share one TextView, split by a newline, so the expected
        // text keeps the \n.
        assertEquals("Pickup Location \nKing Fahd Road", text(offer, R.id.TextView01));
        assertEquals("Date & Time 2024-05-01 10:30", text(offer, R.id.TextView03));
        // 3.5 is the distance that booking() gives createBooking and that push() sends as a
        // string; the screen adds the KM unit.
        assertEquals("Pickup Distance 3.5 KM", text(offer, R.id.TextViewDIST));

        click(offer, R.id.accept);
        arrived_picuplocation pickup = next(arrived_picuplocation.class);
        // Accepting assigns the booking to driver "1" and moves its status to "3".
        assertEquals("1", server.bookingDriver(id));
        assertEquals("3", server.bookingStatus(id));
        assertEquals("Booking ID : " + id, text(pickup, R.id.bookid));
        assertEquals("King Fahd Road", text(pickup, R.id.picklocation));
    }

    @Test
    public void pushedOfferDeclinedOrClosedGoesHomeOnline() throws Exception {
        List<MediaPlayer> buzz = new ArrayList<>();
        // Every MediaPlayer the app creates from here on is collected, so buzzing() can check
        // whether the latest one still plays after the offer is answered.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> buzz.add(player));
        login(966, "0501234567", "ahmed123");
        String id = booking();
        OneSignal.deliverPush(app, push(id), null, true);
        click(next(Another.class), R.id.decline);
        assertEquals("You are online", text(next(MainActivity.class), R.id.tv_status));
        // The decline is recorded on the server against driver "1", and the driver lands on the
        // home screen shown as online.
        assertTrue(server.declinedBy(id, "1"));
        assertFalse(buzzing(buzz));

        // A second, fresh booking, so that the close button meets an offer nobody has answered
        // yet.
        String other = booking();
        OneSignal.deliverPush(app, push(other), null, true);
        click(next(Another.class), R.id.btn_close);
        assertEquals("You are online", text(next(MainActivity.class), R.id.tv_status));
        // Closing only leaves the offer: the booking stays at status "0", unlike the declined one
        // above.
        assertEquals("0", server.bookingStatus(other));
        assertFalse(buzzing(buzz));
    }

    @Test
    public void pushedOfferAnsweredWithAnErrorPageDropsTheSpinner() throws Exception {
        login(966, "0501234567", "ahmed123");
        OneSignal.deliverPush(app, push(booking()), null, true);
        Another offer = next(Another.class);
        // From here on, every request gets ERROR_PAGE instead of a JSON reply.
        backend(ERROR_PAGE);
        // Both buttons are pressed on the same offer screen, decline first; each must close its
        // progress dialog and toast the connection message.
        for (int button : new int[] {R.id.decline, R.id.accept}) {
            click(offer, button);
            waitFor("the spinner to go", () -> !ShadowDialog.getLatestDialog().isShowing());
            assertEquals(offer.getString(R.string.pleaseenableinternetconnection), ShadowToast.getTextOfLatestToast());
            // Clearing the toast ensures the second button's assertion sees only its own toast.
            ShadowToast.reset();
        }
    }

    @Test
    public void pushWithoutTheDistanceOpensNoOffer() throws Exception {
        // Location permissions are granted so that a permission check is not what stops the offer.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        login(966, "0501234567", "ahmed123");
        JSONObject data = push("501");
        // Only the distance key is removed; the rest of the data matches the offer tests.
        data.remove("distance");
        OneSignal.deliverPush(app, data, null, false);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** Whether the push's last sound still plays a second on (it lasts half a second). */
    private static boolean buzzing(List<MediaPlayer> buzz) {
        // Runs the main looper one second ahead, past the half-second sound, and then reads the
        // last player created; an empty list here would throw on get(-1).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return shadowOf(buzz.get(buzz.size() - 1)).getState() == ShadowMediaPlayer.State.STARTED;
    }

    @Test
    public void pushButtonsDeclineOrAcceptWithoutTheOfferScreen() throws Exception {
        login(966, "0501234567", "ahmed123");
        String declined = booking();
        OneSignal.deliverPush(app, push(declined), "decline", true);
        // The decline button goes straight home without the offer screen, leaving STR_STATUSVALUE
        // at "1", the value the other tests check for an online driver.
        next(MainActivity.class);
        assertTrue(server.declinedBy(declined, "1"));
        assertEquals("1", CommonFunction.STR_STATUSVALUE);

        String accepted = booking();
        // The accept button skips the offer screen and opens the pickup screen directly.
        OneSignal.deliverPush(app, push(accepted), "accept", true);
        arrived_picuplocation pickup = next(arrived_picuplocation.class);
        assertEquals("1", server.bookingDriver(accepted));
        assertEquals("Booking ID : " + accepted, text(pickup, R.id.bookid));
    }

    @Test
    public void acceptReplyWithAnEmptyCoordinateIsCaught() throws Exception {
        login(966, "0501234567", "ahmed123");
        // a backend that accepts every booking but sends no pickup coordinate
        backend("{\"errorCode\":\"0\",\"Message\":\"Accepted\",\"results\":{\"pickuplat\":\"\"}}");
        // Booking "5" is never created here; the canned backend reply answers whatever id is sent.
        OneSignal.deliverPush(app, push("5"), "accept", true);
        // The test passes once the reply's message is toasted, which requires the empty pickuplat
        // to be handled on the way.
        waitFor("the accept reply", () -> "Accepted".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void pushIsPostedWithTheAppIconAndColour() throws Exception {
        // A push with no data and no action still posts a notification, and exactly one may be
        // posted.
        OneSignal.deliverPush(app, null, null, false);
        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, posted.size());
        // The colour is compared as a whole ARGB int, alpha included.
        assertEquals(0xFF0000FF, posted.get(0).color);
        assertNotNull(posted.get(0).getLargeIcon());
    }

    private String booking() {
        // Each call creates a new booking with the same customer, route, schedule and 3.5
        // distance; only the returned id, which push() carries, differs.
        return server.createBooking("Sara", "0551234567", "King Fahd Road", 24.7136, 46.6753, "Olaya Street", 24.6900, 46.6850,
                "2024-05-01", "10:30", "Economy", "Cash", "Gate 2", 3.5);
    }

    /** The additional data the booking push carries (the keys the app's handlers read). */
    private static JSONObject push(String id) throws Exception {
        // The distance goes as the string "3.5", which the offer screen shows as "Pickup Distance
        // 3.5 KM".
        return new JSONObject().put("bookingId", id).put("Pickup details", "King Fahd Road")
                .put("Pickup date and time", "2024-05-01 10:30").put("distance", "3.5");
    }

    private static String text(Activity screen, int id) {
        // The cast requires the id to name a TextView or a subclass of it.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
