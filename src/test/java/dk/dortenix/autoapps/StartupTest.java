/*
 * Drives app start-up against the stub server: first-run registration and config caching,
 * filtering and choosing from the department list, automatic choice of a single department,
 * recreation of the navigation activity, and the error shown when the server is down or rejects
 * the API key. Tests that change server.data() restore the original value in finally, so later
 * tests see the full data set. A test that stops the server restarts it on port 8377.
 */
package dk.dortenix.autoapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;

import dk.dortenix.SID220312.R;
import dk.dortenix.autoapps.DataManager.CacheManager;
import dk.dortenix.autoapps.DataManager.DepartmentData.DepartmentDataManager;
import dk.dortenix.autoapps.DataManager.InitialData.InitialDataManager;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import server.StubServer;

public class StartupTest extends AppTestBase {

    @Test
    public void firstStartRegistersAndCachesConfigAndSecondStartDoesNotRegister() throws Exception {
        // Clearing the recorded requests makes the later contains check see only this run's POST
        // /register.
        server.requests.clear();
        startInit(null);
        tap(activity.getString(android.R.string.yes));
        ImageView splash = (ImageView) activity.findViewById(R.id.splash_view);
        // The splash drawable must appear before the test follows on to navigation.
        assertTrue(waitFor(() -> splash.getDrawable() != null, 5000));
        assertTrue(followStartedActivity(8000) instanceof AppNavigationActivity);
        assertTrue(server.requests.contains("POST /register"));
        CacheManager cache = new CacheManager();
        // The first start must leave an access token and the splash URL in the cache, and must
        // fill the static app name and both store links.
        assertNotNull(cache.getStringByKey(R.string.access_token, null));
        assertEquals("http://localhost:8377/images/splash.png", cache.getStringByKey(R.string.splash_link, null));
        assertEquals("Auto Stub", InitialDataManager.getAppName());
        assertTrue(InitialDataManager.getAndroidMarketLink().startsWith("https://play.google.com/"));
        assertTrue(InitialDataManager.getiOSMarketLink().startsWith("https://apps.apple.com/"));

        // Once in-memory state is reset, the cached token lets launch skip /register and reach the
        // department list directly.
        resetAppState();
        server.requests.clear();
        assertTrue(launch() instanceof AppNavigationActivity);
        assertTrue(waitForText("Nordvogn Aarhus", 3000));
        assertFalse(server.requests.contains("POST /register"));
    }

    @Test
    public void departmentListFiltersByBrandAndChoiceShowsDashboard() {
        launch();
        assertTrue(waitForText("Sydmotor København", 3000));
        assertTrue(visibleTexts().containsAll(Arrays.asList("Nordvogn Aarhus", "Nordvogn Odense")));
        // Applying the brand filter hides the other brand's department but keeps both Nordvogn
        // ones.
        tap("Brand");
        tap("OK");
        assertTrue(waitFor(() -> !visibleTexts().contains("Sydmotor København"), 3000));
        assertTrue(visibleTexts().containsAll(Arrays.asList("Nordvogn Aarhus", "Nordvogn Odense")));
        tap("Nordvogn Odense");
        assertTrue(waitForText("My cars", 3000));
        // The Odense dashboard shows My cars but no Loyalty cards entry, and the tapped department
        // becomes the current one.
        assertFalse(visibleTexts().contains("Loyalty cards"));
        assertEquals("Nordvogn Odense", new DepartmentDataManager().getCurrentDepartment().name);
    }

    @Test
    public void onlyDepartmentIsChosenWithoutAsking() throws Exception {
        JSONArray all = server.data().getJSONArray("departments");
        // With only the third department left, the app chooses it without showing the list, and
        // its dashboard shows Club card.
        server.data().put("departments", new JSONArray().put(all.get(2)));
        try {
            launch();
            assertTrue(waitFor(() -> new DepartmentDataManager().getCurrentDepartment() != null, 3000));
            assertEquals("Sydmotor København", new DepartmentDataManager().getCurrentDepartment().name);
            assertTrue(waitForText("Club card", 3000));
            assertFalse(visibleTexts().contains("Sydmotor København"));
        } finally {
            server.data().put("departments", all);
        }
    }

    @Test
    public void failedChoiceOfTheOnlyDepartmentShowsTheListWithoutAskingAgain() throws Exception {
        JSONArray all = server.data().getJSONArray("departments");
        JSONObject broken = new JSONObject(all.getJSONObject(2).toString());
        // With styles removed, choosing the only department fails and the app shows the list
        // instead; settle lets any retry reach the server, yet only one POST /user/department is
        // counted.
        broken.remove("styles");
        server.data().put("departments", new JSONArray().put(broken));
        try {
            launch();
            assertTrue(waitForText("Sydmotor København", 3000));
            settle();
            assertEquals(1, requestCount("POST /user/department"));
        } finally {
            server.data().put("departments", all);
        }
    }

    @Test
    public void navigationRecreatedFromSavedStateHandsOverToInitAndFinishes() {
        // Passing a non-null Bundle to setup mimics recreation from saved state; the activity must
        // finish and start InitActivity.
        Activity restored = Robolectric.buildActivity(AppNavigationActivity.class).setup(new Bundle()).get();
        assertTrue(restored.isFinishing());
        assertEquals(InitActivity.class.getName(), shadowOf(restored).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void unreachableServerShowsErrorAndStartupGoesOnOnceItAnswers() throws Exception {
        // With the server stopped, registration fails and shows connection_error; once the server
        // is restarted, start-up goes on to navigation without another tap.
        server.stop();
        try {
            startInit(null);
            tap(activity.getString(android.R.string.yes));
            assertTrue(waitForText(activity.getString(R.string.connection_error), 3000));
        } finally {
            server = StubServer.start(8377);
        }
        assertTrue(followStartedActivity(8000) instanceof AppNavigationActivity);
    }

    @Test
    public void wrongApiKeyShowsServerMessage() throws Exception {
        JSONObject data = server.data();
        String key = data.getString("api_key");
        // Changing the key the server expects makes the app's key wrong, so the server's own
        // message is shown.
        data.put("api_key", "another-key");
        try {
            startInit(null);
            tap(activity.getString(android.R.string.yes));
            assertTrue(waitForText("Unknown api key", 3000));
        } finally {
            data.put("api_key", key);
        }
    }
}
