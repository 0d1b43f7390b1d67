/*
 * Checks the News storyline screen: item order and rendering, the placeholder for an empty list,
 * that an item with null text still shows, the error for an unknown item type, and navigation from
 * an item to its page and on to a web page. Each test launches, picks the Nordvogn Aarhus
 * department and opens News through openStoryline. openStoryline waits for either the list title
 * or an error message.
 */
package dk.dortenix.autoapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import dk.dortenix.SID220312.R;
import dk.dortenix.autoapps.DataManager.StorylineData.StorylineInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class StorylineTest extends AppTestBase {

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private String message() {
        // The label is looked up inside message_view, so only that view's message is read.
        return ((TextView) activity.findViewById(R.id.message_view).findViewById(R.id.message_label)).getText().toString();
    }

    private void openStoryline() {
        tap("News");
        // Either outcome ends the wait, so tests of failure cases do not time out.
        assertTrue(waitFor(() -> text(R.id.title_label).equals("News and offers") || message().length() > 0, 5000));
    }

    @Test
    public void listShowsItemsNewestFirst() {
        launch();
        tap("Nordvogn Aarhus");
        openStoryline();
        ListView list = activity.findViewById(R.id.list_view);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            // Adapter items are StorylineInfo objects, expected newest first.
            titles.add(((StorylineInfo) list.getItemAtPosition(i)).title);
        }
        assertEquals(Arrays.asList("Winter check 499 kr.", "Meet our mechanics", "New opening hours"), titles);
        assertTrue(visibleTexts().containsAll(Arrays.asList("10, January 2025", "Battery, lights, wipers and tyres checked in one visit.",
                "Book now", "15, June 2024", "A visit to the workshop behind the counter.")));
        // The expiry text is matched by pattern because the number of years left depends on the
        // current date.
        assertTrue(visibleTexts().stream().anyMatch(text -> text.matches("Expires in \\d+ years")));
        // The first row's image loads asynchronously; the second row is not an offer, so its offer
        // container is hidden.
        assertTrue(waitFor(() -> ((ImageView) list.getChildAt(0).findViewById(R.id.image_view)).getDrawable() != null, 5000));
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.offer_container).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.placeholder).getVisibility());
    }

    /** No items, an item without text, an item of a type the app can't read. */
    @Test
    public void placeholderTagLineAndUnknownType() throws Exception {
        JSONArray original = server.data().getJSONArray("storyline");
        try {
            server.data().put("storyline", new JSONArray());
            launch();
            tap("Nordvogn Aarhus");
            openStoryline();
            assertEquals(View.VISIBLE, activity.findViewById(R.id.placeholder).getVisibility());

            // A copy of the second item with null text; the list must still show its "Open longer
            // on Thursdays" line.
            JSONObject item = new JSONObject(original.getJSONObject(1).toString()).put("text", JSONObject.NULL);
            server.data().put("storyline", new JSONArray().put(item));
            // Going back and reopening loads the storyline again and picks up the changed server
            // data.
            activity.onBackPressed();
            openStoryline();
            assertTrue(visibleTexts().contains("Open longer on Thursdays"));

            // put changes item in place, so the same object now carries type video.
            server.data().put("storyline", new JSONArray().put(item.put("type", "video")));
            activity.onBackPressed();
            openStoryline();
            assertEquals("Unknown storyline type: video", message());
        } finally {
            server.data().put("storyline", original);
        }
    }

    @Test
    public void itemTapShowsItsPageAndItsLinkAWebPage() {
        launch();
        tap("Nordvogn Aarhus");
        openStoryline();
        tap("Meet our mechanics");
        assertEquals("News", text(R.id.title_label));
        activity.onBackPressed();
        settle();
        tap("Winter check 499 kr.");
        assertEquals("Offer", text(R.id.title_label));
        // An offer page hides the arrow; its Book now link opens a web view titled with the item's
        // title that loads the terms URL.
        assertEquals(View.GONE, activity.findViewById(R.id.arrow_image).getVisibility());
        tap("Book now");
        assertEquals("Winter check 499 kr.", text(R.id.title_label));
        WebView web = activity.findViewById(R.id.web_view);
        assertNotNull(web);
        assertEquals("http://localhost:8377/terms", shadowOf(web).getLastLoadedUrl());
    }
}
