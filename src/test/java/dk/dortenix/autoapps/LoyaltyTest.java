/*
 * Tests the loyalty card module under Robolectric: cards laid side by side in a horizontal scroll
 * view, moved by slide buttons and swipes, their used and expired states, and stamping by showing
 * a QR code to the camera. scan opens the scanner from the option button, feeds a code through
 * AppTestBase's camera surfaces and waits for the stamp request. shownCard and stamps read the
 * outcome from the drawn views. HeldCamera replaces Camera.open only for the test that declares it
 * in @Config.
 */
package dk.dortenix.autoapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import dk.dortenix.SID220312.R;
import dk.dortenix.autoapps.UtilityGroup.Style.VisualStyle;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

/** Loyalty cards from the dashboard, and stamping one by holding its QR code up to the camera. */
public class LoyaltyTest extends AppTestBase {

    /** A camera another app holds (opening it fails), or none facing back (Camera.open gives null). */
    @Implements(Camera.class)
    public static class HeldCamera extends ShadowCamera {
        /**
         * Static, so the test can flip it between rounds. Its loop sets it true and then false, so
         * it ends false.
         */
        static boolean held;

        @Implementation
        protected static Camera open() {
            // When held, open throws as if another app had the camera. Otherwise it returns null,
            // as on a device with no back-facing camera.
            if (held) {
                throw new RuntimeException("Fail to connect to camera service");
            }
            return null;
        }
    }

    private void openCards() {
        launch();
        tap("Nordvogn Aarhus");
        tap("Loyalty cards");
        // Waits up to 5000 ms for the 'Car wash' card before any test reads the cards.
        assertTrue(waitForText("Car wash", 5000));
    }

    private void scan(String code) throws Exception {
        click(activity.findViewById(R.id.option_image_button));
        assertEquals("Scan QR code", text(activity.getWindow().getDecorView(), R.id.title_label));
        updateSurfaces();
        showQrCode(code);
        // The wait for the stamp request is not asserted. Tests check its outcome on the cards or
        // through the error text.
        waitFor(() -> server.requests.contains("POST /loyalty/stamp"), 5000);
        settle();
        updateSurfaces();
    }

    /** The card on screen, once the frames of the scroll to it are drawn. */
    private int shownCard() {
        View root = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        // Draws the whole window eight times with 100 ms pauses, so a smooth scroll can run its
        // frames.
        for (int frame = 0; frame < 8; frame++) {
            root.draw(canvas);
            waitFor(() -> false, 100);
        }
        View cards = activity.findViewById(R.id.stamp_scroll_view);
        // The card index is scrollX divided by the scroll view's width, using integer division.
        // For example, scrollX 720 with a width of 360 gives card 2, and a partial scroll rounds
        // down.
        return cards.getScrollX() / cards.getWidth();
    }

    private View card(int index) {
        return ((ViewGroup) activity.findViewById(R.id.stamp_elements_container)).getChildAt(index);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** "stamped of all" in the card's grid. */
    private String stamps(int index) {
        ViewGroup grid = (ViewGroup) card(index).findViewById(R.id.stamp_container);
        int stamped = 0;
        for (int i = 0; i < grid.getChildCount(); i++) {
            // A cell counts as stamped only if its background equals the style's primary colour.
            // The result reads like '2 of 6'.
            if (((ColorDrawable) grid.getChildAt(i).getBackground()).getColor() == VisualStyle.instance.general.primaryColor) {
                stamped++;
            }
        }
        return stamped + " of " + grid.getChildCount();
    }

    /** Marker, date and cover of the card. */
    private String state(int index) {
        // Joins the strip text, the date text and 'cover' (when the cover view is VISIBLE) with
        // '|'. An unused card gives '||'.
        return text(card(index), R.id.strip_label) + "|" + text(card(index), R.id.date_label) + "|"
                + (card(index).findViewById(R.id.cover_view).getVisibility() == View.VISIBLE ? "cover" : "");
    }

    @Test
    public void cardsSideBySideChangeBySlideButtonAndSwipeAndShowTheirConditions() {
        openCards();
        ViewGroup buttons = activity.findViewById(R.id.slide_buttons_container);
        // Four slide buttons, one per card. The text 'Spring service' must not be visible.
        assertEquals(4, buttons.getChildCount());
        assertTrue(!visibleTexts().contains("Spring service"));
        assertEquals(0, shownCard());
        assertEquals("2 of 6", stamps(0));

        // Button 2 scrolls to card 2. A left swipe moves to card 3, a second left swipe stays on 3
        // as the last card, and a right swipe goes back to 2.
        click(buttons.getChildAt(2));
        assertEquals(2, shownCard());
        swipe(-200);
        assertEquals(3, shownCard());
        swipe(-200);
        assertEquals(3, shownCard());
        swipe(200);
        assertEquals(2, shownCard());

        click(card(2).findViewById(R.id.condition_button));
        assertTrue(waitForText("Per car.", 2000));
    }

    @Test
    public void usedAndExpiredCardsShowMarkerDateAndCover() {
        openCards();
        assertEquals("||", state(0));
        // Used and expired cards show their marker and date, and both have the cover showing.
        assertEquals("Used|Used on 1. September|cover", state(2));
        assertEquals("Expired|Expired on 15.06.2024|cover", state(3));
    }

    @Test
    public void scannedCodeStampsItsCard() throws Exception {
        openCards();
        scan("WASH-2024-NORD");
        assertEquals("Loyalty cards", text(activity.getWindow().getDecorView(), R.id.title_label));
        // After stamping, the page returns to the card list, and the first card goes from 2 to 3
        // stamps of 6.
        assertTrue(waitFor(() -> stamps(0).equals("3 of 6"), 3000));
    }

    @Test
    public void lastStampFinishesTheCardWhichIsShownWithItsMarker() throws Exception {
        openCards();
        // This code's card is index 1 and lacks one stamp. It fills to 4 of 4, the scroll moves to
        // it, and its state must read Complete with a time left and no cover.
        scan("OIL-LAST-ONE");
        assertTrue(waitFor(() -> stamps(1).equals("4 of 4"), 3000));
        assertEquals(1, shownCard());
        assertTrue(state(1), state(1).matches("Complete\\|Time left to use it: .+\\|"));
    }

    @Test
    public void unknownCodeShowsTheQrCodeError() throws Exception {
        openCards();
        scan("NOT-A-CARD");
        assertTrue(waitForText("This QR code is not valid", 3000));
        // An invalid code leaves the first card's stamps unchanged.
        assertEquals("2 of 6", stamps(0));
    }

    @Test
    @Config(shadows = HeldCamera.class)
    public void cameraThatCannotOpenOrIsMissingShowsTheCameraErrorAndLeavesThePage() {
        openCards();
        // Runs two rounds: the camera held (open throws), then no back camera (open returns null).
        // Both must show the camera error, stay on 'Loyalty cards' and be closed with OK before
        // the next round.
        for (boolean held : new boolean[] {true, false}) {
            HeldCamera.held = held;
            click(activity.findViewById(R.id.option_image_button));
            updateSurfaces();
            assertTrue(waitForText("The camera could not be opened", 3000));
            assertEquals("Loyalty cards", text(activity.getWindow().getDecorView(), R.id.title_label));
            tap(activity.getString(android.R.string.ok));
            updateSurfaces();
        }
    }
}
