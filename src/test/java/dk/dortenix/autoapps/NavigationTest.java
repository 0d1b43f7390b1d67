/*
 * Checks navigation in the running app: the side menu's entries and what they open, back presses
 * through module pages to the home screen, server and connection errors in the message overlay,
 * and that the OK and Yes/No panels call their handler once. The last test drives
 * NavigationElementManager on its own, with a recording TopBarPanel and a Proxy delegate, to pin
 * down the back-button types and hide calls for pushes and pops. DashboardTest's static helpers
 * open the dashboard and read private state.
 */
package dk.dortenix.autoapps;

import static dk.dortenix.autoapps.DashboardTest.*;
import static dk.dortenix.autoapps.TopBar.TopBarPanel.BackType.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import dk.dortenix.SID220312.R;
import dk.dortenix.autoapps.DataManager.CacheManager;
import dk.dortenix.autoapps.DisplayElement.Module.BaseModule.BaseModule;
import dk.dortenix.autoapps.DisplayElement.NavigationDelegate;
import dk.dortenix.autoapps.TopBar.TopBarPanel;
import dk.dortenix.autoapps.UtilityGroup.Utility;

import java.lang.reflect.Proxy;
import java.net.*;
import java.util.*;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import server.StubServer;

/** Side menu, back navigation, the message overlay, and NavigationElementManager's rules. */
public class NavigationTest extends AppTestBase {

    private float menuOffset() {
        // Positive while the side menu is open and 0 once it is closed, as the tests assert.
        return activity.findViewById(R.id.movable_element).getTranslationX();
    }

    private List<String> menu() {
        return visibleTexts(activity.findViewById(R.id.side_menu_content));
    }

    private String overlayText() {
        return ((TextView) activity.findViewById(R.id.message_view).findViewById(R.id.message_label)).getText().toString();
    }

    @Test
    public void sideMenuListsEntriesOpensRootModulesAndFollowsTheDepartment() throws Exception {
        openDashboard(this);
        click(activity.findViewById(R.id.back_button));
        // The full menu includes its heading lines and ends with the version line.
        assertEquals(Arrays.asList("Dealer", "Home", "Change dealer", "News", "Loyalty cards", "Get in touch", "Call us", "Write to us",
                "Find us", "Terms", "Profile", "Share the app", "About", "Version 1.0 Build 1"), menu());
        assertTrue(menuOffset() > 0);
        Object dashboard = shownElement(activity);
        tap("Home");
        assertEquals(0f, menuOffset(), 0f);
        // Home closes the menu and keeps the same dashboard object instead of rebuilding it.
        assertSame(dashboard, shownElement(activity));

        click(activity.findViewById(R.id.back_button));
        tap("Change dealer");
        assertEquals("Departments", title(activity));
        assertEquals(Burger, backType(activity));
        tap("Nordvogn Odense");
        // The new department's dashboard has an empty title and no message container. Its menu
        // then puts 'Call us' right after 'Change dealer'.
        assertTrue(waitFor(() -> title(activity).isEmpty(), 8000));
        settle();
        assertEquals(View.GONE, activity.findViewById(R.id.message_container).getVisibility());
        click(activity.findViewById(R.id.back_button));
        assertEquals(Arrays.asList("Dealer", "Home", "Change dealer", "Call us"), menu().subList(0, 4));
    }

    @Test
    public void backPopsModulePageThenModuleThenLeavesForHome() throws Exception {
        openDashboard(this);
        tap("Loyalty cards");
        click(activity.findViewById(R.id.option_image_button));
        // The option button opens a module page with another title. The first back returns to the
        // module (Back), the second to the dashboard (Burger), and the third leaves the app, which
        // Robolectric records as a started home-category intent.
        assertNotEquals("Loyalty cards", title(activity));
        activity.onBackPressed();
        settle();
        assertEquals("Loyalty cards", title(activity));
        assertEquals(Back, backType(activity));
        activity.onBackPressed();
        settle();
        assertEquals(Burger, backType(activity));
        activity.onBackPressed();
        assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void serverAndConnectionErrorsShowInMessageOverlay() throws Exception {
        openDashboard(this);
        click(activity.findViewById(R.id.option_image_button));
        // Deletes reminder 11 with the app's own token over a separate connection, while the app's
        // list still shows it. Tapping it then gets the 'Unknown reminder' error.
        HttpURLConnection elsewhere = (HttpURLConnection) new URL(activity.getString(R.string.app_server_address) + "/reminders/11").openConnection();
        elsewhere.setRequestMethod("DELETE");
        elsewhere.setRequestProperty("Authorization", "Bearer " + new CacheManager().getStringByKey(R.string.access_token, null));
        assertEquals(200, elsewhere.getResponseCode());
        press("Your car is due for service soon.", 0);
        assertTrue(waitFor(() -> overlayText().equals("Unknown reminder"), 3000));
        tap(activity.getString(android.R.string.ok));
        // With the server stopped, the next request fails with the connection error. finally
        // restarts it on the same port so later tests have a server.
        server.stop();
        try {
            tap("Loyalty cards");
            assertTrue(waitFor(() -> overlayText().equals(activity.getString(R.string.connection_error)), 3000));
        } finally {
            server = StubServer.start(8377);
        }
    }

    @Test
    public void okAndYesNoPanelsCallTheirHandlerOnce() {
        AppNavigationActivity navigation = (AppNavigationActivity) launch();
        // Counts accept, decline and OK calls. Tapping Yes accepts once. The later direct
        // acceptMessage, declineMessage and hideMessage calls must not call a handler again, which
        // gives [1, 0, 1].
        int[] calls = new int[3];
        navigation.showMessage("Sure?", new NavigationDelegate.YesNoMessageHandler() {
            public void acceptRequest() { calls[0]++; }
            public void declineRequest() { calls[1]++; }
        });
        tap(activity.getString(android.R.string.yes));
        navigation.acceptMessage(null);
        navigation.declineMessage(null);
        navigation.showMessage("Done", () -> calls[2]++);
        tap(activity.getString(android.R.string.ok));
        navigation.hideMessage(null);
        assertEquals("[1, 0, 1]", Arrays.toString(calls));
    }

    /**
     * A minimal module whose root flag is fixed when it is built. showFirstPage does nothing, so
     * the manager runs without module pages.
     */
    static class Element extends BaseModule {
        final boolean root;

        Element(boolean root) {
            this.root = root;
        }

        @Override
        public boolean isRootElement() {
            return root;
        }

        @Override
        protected void showFirstPage() {
        }
    }

    @Test
    public void backTypeFollowsInitialRootPushAndPopAndStackIsTrimmedFromIndexOne() {
        // Must be set before the TopBarPanel below is built with it as its context.
        Utility.context = RuntimeEnvironment.getApplication();
        List<Object> types = new ArrayList<>(), calls = new ArrayList<>();
        NavigationElementManager manager = new NavigationElementManager();
        // Records each back type passed to changeBackButton instead of updating the view.
        manager.topBar = new TopBarPanel(Utility.context) {
            @Override
            public void changeBackButton(BackType type) {
                types.add(type);
            }
        };
        // The proxy records every delegate call. For a method whose name starts with hideElement
        // it records the first argument, the element being hidden; for any other it records the
        // method name.
        manager.delegate = (NavigationElementManager.Delegate) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {NavigationElementManager.Delegate.class}, (proxy, method, args) -> calls.add(method.getName().startsWith("hideElement") ? args[0] : method.getName()));
        // One initial non-root element, one root, then pushes of elements 2 and 3 and of three
        // fresh elements.
        Element[] elements = {new Element(false), new Element(true), new Element(false), new Element(false)};
        manager.setInitialDisplayElement(elements[0]);
        manager.setRootDisplayElement(elements[1]);
        for (int i = 2; i < 7; i++) {
            manager.pushDisplayElement(i < 4 ? elements[i] : new Element(false));
        }
        // Among the named elements, the initial one and element 2 must have been hidden, while the
        // root and element 3 must not.
        assertTrue(calls.contains(elements[0]) && calls.contains(elements[2]) && !calls.contains(elements[1]) && !calls.contains(elements[3]));
        // Pops until popDisplayElement returns false.
        while (manager.popDisplayElement()) {
        }
        manager.setRootDisplayElement(new Element(false));
        manager.popDisplayElement();
        // Thirteen changeBackButton calls in order, ending in Burger after a non-root element is
        // set as root and popped once. The last delegate call must be showSideMenu.
        assertEquals(Arrays.asList(None, Burger, Back, Back, Back, Back, Back, Back, Back, Back, Burger, Burger, Burger), types);
        assertEquals("showSideMenu", calls.get(calls.size() - 1));
    }
}
