/*
 * Covers the profile pages and app sharing, both opened from the side menu of the first dealer's
 * dashboard. The profile tests type into fields, save with OK and count POST /user requests,
 * showing that the first save creates the profile, a later save updates it, and invalid input
 * sends nothing. The share tests read the started ACTION_SEND intent and follow its two short
 * links to the stub server's 302 redirects. They also clear cached store links so that link
 * creation fails.
 */
package dk.dortenix.autoapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import dk.dortenix.SID220312.R;
import dk.dortenix.autoapps.DataManager.CacheManager;
import dk.dortenix.autoapps.DataManager.InitialData.InitialDataManager;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * Profile create and update pages with their input checks and terms link, and the share message
 * with its short links.
 */
public class ProfileShareTest extends AppTestBase {

    /** Starts the app at the first dealer's dashboard, opens the side menu and taps the entry, if any. */
    private void openFromMenu(String entry) {
        launch();
        tap("Nordvogn Aarhus");
        waitForText("My cars", 5000);
        // On the dashboard the back button opens the side menu. With a null entry, the menu is
        // left open.
        click(activity.findViewById(R.id.back_button));
        if (entry != null) {
            tap(entry);
        }
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void type(int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    private boolean checked(int id) {
        return ((CheckBox) activity.findViewById(id)).isChecked();
    }

    private boolean showsError() {
        return visibleTexts().contains(activity.getString(R.string.user_profile_update_error));
    }

    @Test
    public void profileIsCreatedUpdatedAndShownAgain() {
        openFromMenu("Profile");
        // Before the first save, the push_news checkbox is not in the layout. After saving, the
        // page shows it checked.
        assertNull(activity.findViewById(R.id.push_news_checkbox));
        type(R.id.name_field, "Anna Berg");
        type(R.id.email_field, "anna@example.com");
        tap("OK");
        // The first OK shows a 'Saved' toast and keeps the typed values. Push reminders and push
        // news then start checked and email news unchecked.
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        assertEquals("Anna Berg", text(R.id.name_field));
        assertEquals("anna@example.com", text(R.id.email_field));
        assertTrue(checked(R.id.push_reminder_checkbox) && checked(R.id.push_news_checkbox) && !checked(R.id.email_news_checkbox));

        type(R.id.phone_field, "12345678");
        click(activity.findViewById(R.id.email_news_checkbox));
        tap("OK");
        // The second OK updates the profile and goes back to the dashboard, where update_button no
        // longer exists.
        assertTrue(waitForText("My cars", 3000));
        assertNull(activity.findViewById(R.id.update_button));

        click(activity.findViewById(R.id.back_button));
        tap("Profile");
        assertTrue(waitForText("12345678", 3000));
        assertEquals("Anna Berg", text(R.id.name_field));
        assertTrue(checked(R.id.email_news_checkbox));
        // Exactly two POST /user requests, one to create and one to update. Reopening the page
        // reads the stored values back.
        assertEquals(2, requestCount("POST /user"));
    }

    /** Both pages check the input before sending: a blank name, an email without "@". */
    @Test
    public void invalidProfileShowsErrorAndSendsNothing() {
        openFromMenu("Profile");
        // A name of only spaces is refused like an empty one. After a valid name creates the
        // profile (one POST), an email without '@' on the update page is refused too.
        type(R.id.name_field, "  ");
        type(R.id.email_field, "anna@example.com");
        tap("OK");
        assertTrue(showsError());
        tap("OK");
        type(R.id.name_field, "Anna");
        tap("OK");
        type(R.id.email_field, "anna.example.com");
        tap("OK");
        assertTrue(showsError());
        assertEquals(1, requestCount("POST /user"));
    }

    /** The create page's licence text reacts to a touch, the update page's option button to a click. */
    @Test
    public void licenceAndOptionButtonOpenTheTerms() {
        openFromMenu("Profile");
        // A press with offset 0 touches the create page's licence text. option_text_button on the
        // update page opens the same terms.
        press("Terms of use", 0);
        assertEquals("Terms of use", text(R.id.title_label));
        activity.onBackPressed();
        settle();
        type(R.id.name_field, "Anna");
        type(R.id.email_field, "anna@example.com");
        tap("OK");
        click(activity.findViewById(R.id.option_text_button));
        assertEquals("Terms of use", text(R.id.title_label));
    }

    private static String redirect(String link) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(link).openConnection();
        // Redirect following is off, so the 302 status and its Location header can be read.
        connection.setInstanceFollowRedirects(false);
        assertEquals(302, connection.getResponseCode());
        return connection.getHeaderField("Location");
    }

    @Test
    public void shareSendsTheShortStoreLinks() throws Exception {
        openFromMenu("Share the app");
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        String message = share.getStringExtra(Intent.EXTRA_TEXT);
        // The share text holds two short links, the iOS one first and the Android one second,
        // matching the argument order of share_app_message.
        Matcher links = Pattern.compile("http://localhost:8377/s/\\w+").matcher(message);
        assertTrue(links.find());
        String iOS = links.group();
        assertTrue(links.find());
        assertEquals(activity.getString(R.string.share_app_message, "Auto Stub", iOS, links.group()), message);
        // Each short link redirects to the matching store link. One POST /share/link is sent per
        // link.
        assertEquals(InitialDataManager.getiOSMarketLink(), redirect(iOS));
        assertEquals(InitialDataManager.getAndroidMarketLink(), redirect(links.group()));
        assertEquals(2, requestCount("POST /share/link"));
    }

    /** A missing link is refused: the iOS one (second call), then the Android one (first). */
    @Test
    public void shareFailureShowsErrorAndStartsNothing() {
        openFromMenu(null);
        // With only the iOS link cleared, both link requests go out and the overlay shows the
        // error. With the Android link cleared too, the first request fails and no second one
        // follows, so the count goes from 2 to 3.
        new CacheManager().clearValueByKey(R.string.ios_market_link_cache);
        tap("Share the app");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.message_view).getVisibility());
        assertEquals(2, requestCount("POST /share/link"));
        tap("OK");
        new CacheManager().clearValueByKey(R.string.android_market_link_cache);
        tap("Share the app");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.message_view).getVisibility());
        assertEquals(3, requestCount("POST /share/link"));
        // Neither failure may start a share activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
