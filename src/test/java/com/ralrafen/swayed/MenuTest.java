/*
 * Covers the home screen's menu after a login. It checks the profile screen's fields and its two
 * ways back to home, the rides list for a driver with finished rides and for one with none, and
 * the dial intents from customer care. It also checks what happens when the server is down,
 * answers with an error page, or never answers. text reads a TextView's string by id, and
 * clickToolbarArrow clicks the toolbar's navigation button.
 */
package com.ralrafen.swayed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.ralrafen.swayed.Activity.CustomerCareActivity;
import com.ralrafen.swayed.Activity.MainActivity;
import com.ralrafen.swayed.Activity.ProfileActivity;
import com.ralrafen.swayed.Activity.yourrides;
import com.ralrafen.swayed.Support.getDb;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The home menu: profile, your rides, customer care. */
public class MenuTest extends AppTestBase {

    /**
     * Throws if the id is missing under parent or is not a TextView.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Toolbar exposes no getter for its navigation button, so its children are scanned for the one
     * whose content description equals the navigation description. If none matches, nothing is
     * clicked.
     */
    private static void clickToolbarArrow(Activity screen) {
        Toolbar toolbar = (Toolbar) screen.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i).getContentDescription() != null
                    && toolbar.getChildAt(i).getContentDescription().equals(toolbar.getNavigationContentDescription())) {
                toolbar.getChildAt(i).performClick();
            }
        }
    }

    @Test
    public void profileShowsTheStoredDriverAndReturnsHome() throws Exception {
        // login returns the resumed home activity, so the menu button can be clicked on it
        // directly.
        click(login(966, "0501234567", "ahmed123"), R.id.btn_profile);
        ProfileActivity profile = next(ProfileActivity.class);
        View root = profile.getWindow().getDecorView();
        // These are the seeded driver's profile values as served by the stub server.
        assertEquals("Ahmed Al-Harbi", text(root, R.id.tv_name));
        assertEquals("1", text(root, R.id.tv_techid));
        assertEquals("4821", text(root, R.id.tv_vehicle));
        assertEquals("966501234567", text(root, R.id.tv_mob));
        assertEquals("Riyadh", text(root, R.id.tv_city));
        assertEquals("Economy", text(root, R.id.tv_cartype));

        // Both the back key and the toolbar arrow must return to MainActivity.
        profile.onBackPressed();
        click(next(MainActivity.class), R.id.btn_profile);
        clickToolbarArrow(next(ProfileActivity.class));
        next(MainActivity.class);
    }

    @Test
    public void yourRidesListsTheFinishedRides() throws Exception {
        click(login(966, "0501234567", "ahmed123"), R.id.btn_rides);
        final yourrides rides = next(yourrides.class);
        final RecyclerView list = (RecyclerView) rides.findViewById(R.id.card_recycler_view);
        // The adapter is set only once the rides have arrived, so its presence marks the reply.
        waitFor("the rides", () -> list.getAdapter() != null);
        // The list is measured and laid out by hand at 1080 by 1920 so the RecyclerView creates
        // and binds its rows. Three children means all three finished rides were bound.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        assertEquals(3, list.getChildCount());
        View first = list.getChildAt(0);
        assertEquals("25.92 SAR", text(first, R.id.price));
        assertEquals("2024-05-12&09:15", text(first, R.id.datetime));
        assertEquals("King Fahd Road, Riyadh", text(first, R.id.pickup));
        assertEquals("Riyadh Park Mall", text(first, R.id.dropoff));
        assertEquals("901", text(first, R.id.bookingid));
        // The third row's booking id checks the order of the rows as well as their count.
        assertEquals("903", text(list.getChildAt(2), R.id.bookingid));
    }

    @Test
    public void driverWithoutRidesSeesTheNoRidesView() throws Exception {
        // This driver has no finished rides, so the empty view must replace the list.
        click(login(966, "0551112233", "fahad123"), R.id.btn_rides);
        final yourrides rides = next(yourrides.class);
        waitFor("the no-rides view", () -> rides.findViewById(R.id.lay_noride).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, rides.findViewById(R.id.card_recycler_view).getVisibility());
    }

    @Test
    public void unreachableServerLeavesTheDriverIn() throws Exception {
        MainActivity home = login(966, "0501234567", "ahmed123");
        // the reply to home's status post starts the booking poll: no reply is left in flight
        waitFor("the reply to status 1", () -> shadowOf(app).peekNextStartedService() != null
                && shadowOf(app).getAllStartedServices().toString().contains("MyService"));
        // Clearing earlier toasts keeps a stale toast from satisfying the waits below.
        ShadowToast.reset();
        // With the server stopped, the rides request shows the internet-connection toast, while
        // logout shows a generic error.
        server.stop();
        click(home, R.id.btn_rides);
        yourrides rides = next(yourrides.class);
        waitFor("the rides error", () -> app.getString(R.string.pleaseenableinternetconnection).equals(ShadowToast.getTextOfLatestToast()));
        rides.onBackPressed();
        click(next(MainActivity.class), R.id.btn_logout);
        waitFor("the logout error", () -> app.getString(R.string.somethingwentwrong).equals(ShadowToast.getTextOfLatestToast()));
        // A logout that failed keeps the driver id stored, so the driver is still logged in.
        assertEquals("1", new getDb(app).getdriverid());
    }

    /** An error page instead of the rides, or a server that takes the request and never answers: the spinner goes. */
    @Test
    public void ridesErrorPageOrSilenceEndsTheSpinner() throws Exception {
        login(966, "0501234567", "ahmed123");
        waitFor("the reply to status 1", () -> shadowOf(app).getAllStartedServices().toString().contains("MyService"));
        backend(ERROR_PAGE);
        // Each new yourrides sends a rides request and shows a spinner. The latest dialog is that
        // spinner, and each wait ends when it is dismissed.
        Robolectric.buildActivity(yourrides.class).setup();
        waitFor("the spinner to go after the error page", () -> !ShadowDialog.getLatestDialog().isShowing());
        // The error page must end in the something-went-wrong toast; in the silent case only the
        // spinner's dismissal is checked.
        assertEquals(app.getString(R.string.somethingwentwrong), ShadowToast.getTextOfLatestToast());
        backend(null);
        Robolectric.buildActivity(yourrides.class).setup();
        waitFor("the spinner to go in silence", () -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void customerCareDialsEachNumber() throws Exception {
        click(login(966, "0501234567", "ahmed123"), R.id.btn_care);
        CustomerCareActivity care = next(CustomerCareActivity.class);
        // The two arrays are parallel: the view at index i must dial the number resource at index
        // i.
        int[] views = {R.id.tvone, R.id.tvtwo, R.id.tvthree, R.id.tvfour};
        int[] numbers = {R.string.cc_phone1, R.string.cc_phone2, R.string.cc_phone3, R.string.cc_phone4};
        for (int i = 0; i < views.length; i++) {
            click(care, views[i]);
            // getNextStartedActivity consumes the intent, so each pass sees only the intent its
            // own click started.
            Intent dial = shadowOf(care).getNextStartedActivity();
            assertEquals(Intent.ACTION_DIAL, dial.getAction());
            assertEquals("tel", dial.getData().getScheme());
            // In a tel: URI the scheme-specific part is the number itself.
            assertEquals(care.getString(numbers[i]), dial.getData().getSchemeSpecificPart());
        }
    }
}
