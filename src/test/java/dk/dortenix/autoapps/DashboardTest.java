/*
 * Drives the running app through AppTestBase against its stub server to check the dashboard: its
 * styled buttons and message, the reminder badge and reminder list, a config without reminders,
 * and what a resume does with the department style. The static helpers open the dashboard and read
 * private state by reflection, namely the top panel's back type and the navigation manager's shown
 * element. NavigationTest imports these helpers statically. The JSON edits to the server data are
 * undone in finally blocks, so later tests see the stock values.
 */
package dk.dortenix.autoapps;

import static dk.dortenix.autoapps.TopBar.TopBarPanel.BackType.Back;
import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Instrumentation;
import android.graphics.drawable.ColorDrawable;
import android.view.*;
import android.widget.TextView;

import dk.dortenix.SID220312.R;
import dk.dortenix.autoapps.DataManager.BaseDataManager;
import dk.dortenix.autoapps.DataManager.CacheManager;
import dk.dortenix.autoapps.DataManager.MessageData.MessageDataManager;

import java.io.File;
import java.lang.reflect.Field;
import java.util.*;

import org.json.JSONObject;
import org.junit.Test;

/** The dashboard, its reminders and the style refresh; the helpers serve NavigationTest too. */
public class DashboardTest extends AppTestBase {

    /**
     * Clears the recorded requests first, so a test's request checks see only what opening the
     * dashboard sends. It then waits up to 8000 ms for the dashboard's 'Contact' text and lets
     * pending work settle.
     */
    static void openDashboard(AppTestBase test) {
        server.requests.clear();
        test.launch();
        test.tap("Nordvogn Aarhus");
        assertTrue(test.waitForText("Contact", 8000));
        settle();
    }

    /**
     * getDeclaredField looks only at the object's own runtime class, so a field inherited from a
     * superclass throws NoSuchFieldException here.
     */
    static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /**
     * The back type is the private 'type' field of the top_panel view. Tests compare it with the
     * BackType constants Back, Burger and None.
     */
    static Object backType(Activity activity) throws Exception {
        return field(activity.findViewById(R.id.top_panel), "type");
    }

    /**
     * Makes two reflective hops, from the activity to its navigationElementManager and then to
     * lastDisplayElement. Tests compare the result by identity to tell whether the dashboard
     * object was rebuilt or kept.
     */
    static Object shownElement(Activity activity) throws Exception {
        return field(field(activity, "navigationElementManager"), "lastDisplayElement");
    }

    static String title(Activity activity) {
        // Looks the title up inside top_panel, so a title_label elsewhere in the window cannot
        // match.
        return ((TextView) activity.findViewById(R.id.top_panel).findViewById(R.id.title_label)).getText().toString();
    }

    private TextView shown(String text) {
        // Tests treat a null result as 'not on screen' and use it to prove an item is hidden or
        // gone.
        return (TextView) findViewWithText(activity.getWindow().getDecorView(), text);
    }

    private int buttonColor() {
        // The colour is read from the background of the 'News' label's parent, not from the label
        // itself. A background that is not a ColorDrawable throws ClassCastException.
        return ((ColorDrawable) ((View) shown("News").getParent()).getBackground()).getColor();
    }

    private void resume() {
        // Pauses and resumes the same activity, as if the app went to the background and came
        // back. The resume tests below use it to start the app's checks.
        new Instrumentation().callActivityOnPause(activity);
        new Instrumentation().callActivityOnResume(activity);
    }

    @Test
    public void dashboardShowsStyledButtonsAndMessageAndPushesModule() throws Exception {
        openDashboard(this);
        assertNotNull(shown("Winter tyres: book your change in the app."));
        // The text colour belongs to the label and the button colour to its parent. A closed
        // module's entry must not be shown at all.
        assertEquals(0xFF0D47A1, shown("News").getCurrentTextColor());
        assertEquals(0xCCFFFFFF, buttonColor());
        assertNull(shown("Offers (closed)"));
        // Tapping a module pushes it, so the title becomes its name and the back button switches
        // to Back.
        tap("Loyalty cards");
        assertEquals("Loyalty cards", title(activity));
        assertEquals(Back, backType(activity));
    }

    @Test
    public void reminderTapDeletesAndOpensItsSegueAndSwipeDismissesTheLast() throws Exception {
        openDashboard(this);
        TextView badge = (TextView) activity.findViewById(R.id.option_index_label);
        // The badge starts at two reminders. A tap (offset 0) on one deletes it on the server and
        // follows its link to the car list.
        assertEquals("2", badge.getText().toString());
        click(activity.findViewById(R.id.option_image_button));
        press("Your car is due for service soon.", 0);
        assertTrue(server.requests.contains("DELETE /reminders/11"));
        assertTrue(waitFor(() -> title(activity).equals("My cars"), 3000));
        assertEquals(Back, backType(activity));

        activity.onBackPressed();
        // After going back, the badge must drop to 1. A left swipe (offset -200) then deletes the
        // last reminder, and the Reminders page goes away.
        assertTrue(waitFor(() -> "1".contentEquals(badge.getText()), 3000));
        click(activity.findViewById(R.id.option_image_button));
        press("A new offer is waiting for you.", -200);
        assertTrue(server.requests.contains("DELETE /reminders/12"));
        assertTrue(waitFor(() -> shown("Reminders") == null, 3000));
    }

    @Test
    public void reminderCountErrorIsNotKeptForTheDashboard() {
        launch();
        // A one-slot array lets the anonymous handler write its result from the callback, while
        // waitFor polls it.
        String[] answer = new String[1];
        new MessageDataManager().getReminderAmount(new BaseDataManager.InfoRequestHandler<Integer>() {
            public void handleResponse(Integer amount) { answer[0] = "" + amount; }
            public void handleError(Exception error) { answer[0] = error.toString(); }
        });
        assertTrue(waitFor(() -> "No department chosen".equals(answer[0]), 3000));
        // Once a department is chosen, the badge must show the real count of 2, so the earlier
        // error was not kept as the dashboard's value.
        tap("Nordvogn Aarhus");
        assertTrue(waitFor(() -> "2".contentEquals(((TextView) activity.findViewById(R.id.option_index_label)).getText()), 3000));
    }

    @Test
    public void resumeBeforeADepartmentIsChosenLeavesTheListUsable() {
        launch();
        assertTrue(waitForText("Sydmotor København", 3000));
        // Resumes while the department list is still shown. The block_view overlay must not stay
        // VISIBLE over the list.
        resume();
        settle();
        assertNotEquals(View.VISIBLE, activity.findViewById(R.id.block_view).getVisibility());
    }

    @Test
    public void configWithoutRemindersOrStoreLinkAsksForNoReminderAndHidesShare() throws Exception {
        JSONObject config = server.data().getJSONObject("config");
        // Edits the stub server's live config: the store link is removed, with its old value kept
        // for the restore, and reminders are turned off.
        Object storeLink = config.remove("url_appstore");
        config.put("reminders", false);
        try {
            openDashboard(this);
            click(activity.findViewById(R.id.option_image_button));
            click(activity.findViewById(R.id.back_button));
        } finally {
            // JSONObject.put with a null value removes the key, so this also restores the case
            // where url_appstore was absent.
            config.put("reminders", true).put("url_appstore", storeLink);
        }
        // The option button was clicked, yet no request starting with 'GET /reminders' may have
        // gone out.
        assertFalse(server.requests.stream().anyMatch(request -> request.startsWith("GET /reminders")));
        assertNull(shown("Reminders"));
        List<String> menu = visibleTexts(activity.findViewById(R.id.side_menu_content));
        // The last menu line is skipped; it is the version line in NavigationTest's list. The
        // three lines before it must be Terms, Profile and About, with no 'Share the app' between
        // them, because there is no store link.
        assertEquals(Arrays.asList("Terms", "Profile", "About"), menu.subList(menu.size() - 4, menu.size() - 1));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void resumeAfterWindowWithNewerDepartmentShowsFreshDashboardInNewColours() throws Exception {
        openDashboard(this);
        // Opens the side menu first, so the final check can show that the rebuilt dashboard sets
        // the menu offset back to 0.
        click(activity.findViewById(R.id.back_button));
        Object dashboard = shownElement(activity);
        // An empty cached image file, which the refresh to the newer style must delete.
        File image = new File(activity.getFilesDir(), "icon.urlimage");
        assertTrue(image.createNewFile());
        JSONObject style = server.data().getJSONArray("departments").getJSONObject(0).getJSONObject("styles").getJSONObject("dashboard");
        // The stamp is in epoch seconds, 1801 s in the past. That puts it outside the window the
        // test name speaks of; the next test stays inside it with 1700 s.
        long stamp = System.currentTimeMillis() / 1000 - 1801;
        new CacheManager().setStringByKey(R.string.style_timestamp, "" + stamp);
        try {
            style.put("button_color", "#CCFFE0B2");
            ((Map<Integer, Long>) field(server, "departmentTimestamp")).put(1, stamp + 1801);
            resume();
            // Waits until the News label is back and its button shows the new colour.
            assertTrue(waitFor(() -> shown("News") != null && buttonColor() == 0xCCFFE0B2, 5000));
        } finally {
            style.put("button_color", "#CCFFFFFF");
        }
        // A different element object means the dashboard was rebuilt. The stored stamp must also
        // have moved past the old one.
        assertNotSame(dashboard, shownElement(activity));
        assertEquals(0f, activity.findViewById(R.id.movable_element).getTranslationX(), 0f);
        assertFalse(image.exists());
        assertTrue(Long.parseLong(new CacheManager().getStringByKey(R.string.style_timestamp, "0")) > stamp);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void resumeInsideWindowAsksServerButKeepsDashboardAndStamp() throws Exception {
        openDashboard(this);
        Object dashboard = shownElement(activity);
        // The stored stamp is 1700 s old and the server timestamp is now. The app still asks for
        // the department config but must keep both the dashboard object and the stamp string
        // unchanged.
        long now = System.currentTimeMillis() / 1000;
        String stamp = "" + (now - 1700);
        new CacheManager().setStringByKey(R.string.style_timestamp, stamp);
        ((Map<Integer, Long>) field(server, "departmentTimestamp")).put(1, now);
        server.requests.clear();
        resume();
        assertTrue(waitFor(() -> server.requests.stream().anyMatch(request -> request.startsWith("GET /department/config/")), 3000));
        settle();
        assertSame(dashboard, shownElement(activity));
        assertEquals(stamp, new CacheManager().getStringByKey(R.string.style_timestamp, null));
    }
}
