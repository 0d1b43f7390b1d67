/*
 * Exercises the push-notification path under Robolectric: the opt-in question at start-up,
 * messages handed to NotificationMessageService and the notifications they post, device-token
 * registration against the stub server, and launch intents built from a notification's data. Tests
 * drive the app through helpers inherited from AppTestBase. They read results from shared
 * preferences, the shadow NotificationManager and the server's recorded requests. receive builds a
 * fresh service for each message and returns only the first notification the shadow manager lists,
 * or null when nothing was posted.
 */
package dk.dortenix.autoapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import dk.dortenix.SID220312.R;
import dk.dortenix.autoapps.DataManager.CacheManager;
import dk.dortenix.autoapps.DataManager.InitialData.InitialDataManager;
import dk.dortenix.autoapps.DataManager.DepartmentData.DepartmentDataManager;
import dk.dortenix.autoapps.Notification.NotificationMessageService;
import dk.dortenix.autoapps.Notification.NotificationService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PushTest extends AppTestBase {
    /**
     * Segue JSON for the Contact controller, used as the "segue" extra of a launch link; after
     * such a link, the title label is expected to read Contact.
     */
    private static final String CONTACT = "{\"controller\":\"Contact\",\"title\":\"Contact\"}";
    @Test
    public void pushChoiceIsStoredAndNotAskedAgain() {
        // Answering no must still finish start-up and register, but must store false under "Allow
        // push"; because getBoolean's default is true, the assert fails if the key was never
        // written.
        startInit(null);
        tap(activity.getString(android.R.string.no));
        followStartedActivity(8000);
        assertTrue(activity instanceof AppNavigationActivity);
        assertTrue(server.requests.contains("POST /register"));
        assertFalse(activity.getSharedPreferences("MyPrefsFile", 0).getBoolean("Allow push", true));

        // A second start must not ask again: notification_message stays GONE and init goes
        // straight on to navigation.
        startInit(null);
        assertEquals(View.GONE, activity.findViewById(R.id.notification_message).getVisibility());
        assertTrue(followStartedActivity(8000) instanceof AppNavigationActivity);
    }

    @Test
    public void pushMessagePostsNotificationOpeningInitActivity() {
        launch();
        // news_id travels from the message data into the content intent, which targets
        // InitActivity so that a tap restarts through start-up.
        Notification notification = receive(data("news_id", "7"), "Service week", "Book now");
        assertEquals("Service week", shadowOf(notification).getContentTitle());
        assertEquals("Book now", shadowOf(notification).getContentText());
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(InitActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("7", intent.getStringExtra("news_id"));
    }

    @Test
    public void dataOnlyMessageNewerMessageAndRefusal() {
        launch();
        Map<String, String> data = data("title", "Oil");
        data.put("body", "Due");
        data.put("news_id", "2");
        // The first message carries only notification fields and news_id 1, so the second can be
        // checked to replace it.
        receive(data("news_id", "1"), "First", null);
        // Data-only message with null title and body, so "Oil" and "Due" must come from the
        // "title" and "body" data keys.
        Notification notification = receive(data, null, null);
        assertEquals("Oil", shadowOf(notification).getContentTitle());
        assertEquals("Due", shadowOf(notification).getContentText());
        // The newer message replaces the older and carries its own data.
        assertEquals("2", shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("news_id"));

        // Cancelling first means a null from receive can only come from the refused message
        // posting nothing, not from a leftover notification.
        notifications().cancelAll();
        // Once push display is switched off, a message is dropped even when it has its own title
        // and body.
        NotificationMessageService.setPushDisplayOptions(false, activity);
        assertNull(receive(data, "Refused", "Refused"));
    }

    @Test
    public void deviceTokenSentOnceAndCached() {
        launch();
        // The token from the instance-ID library must end up in preferences under device_token,
        // and it must be posted exactly once.
        String token = FirebaseInstanceId.getInstance().getToken();
        assertTrue(waitFor(() -> token.equals(deviceToken()), 2000));
        assertEquals(1, requestCount("POST /register/devicetoken"));

        // A restart that finds the cached token sends no new POST, so the count stays at 1.
        startInit(null);
        followStartedActivity(8000);
        assertEquals(1, requestCount("POST /register/devicetoken"));
    }

    @Test
    public void rejectedDeviceTokenIsNotSentAgainAtOnce() {
        launch();
        // With no cached device token and an access token the server did not issue, registerDevice
        // posts once and its empty handler ignores the outcome; after settle exactly one more POST
        // is counted, so the rejected token is not resent at once.
        CacheManager cache = new CacheManager();
        cache.clearValueByKey(R.string.device_token);
        cache.setStringByKey(R.string.access_token, "stale-token");
        int sent = requestCount("POST /register/devicetoken");
        new InitialDataManager().registerDevice(new InitialDataManager.RegisterHandler() {
            public void registerComplete(String splashURL, String trackID) {}
            public void handleError(Exception error) {}
        });
        settle();
        assertEquals(sent + 1, requestCount("POST /register/devicetoken"));
    }

    @Test
    public void deviceTokenSentByDelegateWhenFirebaseHadNone() {
        startInit(null);
        // Clearing the started services and the firebase_instance_id preferences leaves no token
        // when yes is tapped, and makes the token event the next started service.
        shadowOf(activity.getApplication()).clearStartedServices();
        activity.getSharedPreferences("firebase_instance_id", 0).edit().clear().commit();
        tap(activity.getString(android.R.string.yes));
        // With no token there is nothing to post yet; registration has to wait for the token
        // event.
        assertEquals(0, requestCount("POST /register/devicetoken"));

        Intent tokenEvent = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals("com.google.firebase.INSTANCE_ID_EVENT", tokenEvent.getAction());
        // Delivering the token event to NotificationService runs the delegate path, which must
        // store the token and post it once.
        Robolectric.buildService(NotificationService.class, tokenEvent).create().startCommand(0, 1);
        String token = FirebaseInstanceId.getInstance().getToken();
        assertTrue(waitFor(() -> token.equals(deviceToken()), 3000));
        assertEquals(1, requestCount("POST /register/devicetoken"));
    }

    @Test
    public void launchLinkFromNotificationOpensDepartmentAndModule() throws Exception {
        launch();
        // department_id and segue in the message data become extras of the content intent;
        // relaunching with that intent must switch to department 2 and put ContactModule on top of
        // Dashboard.
        Map<String, String> data = data("department_id", "2");
        data.put("segue", CONTACT);
        Notification notification = receive(data, "Odense", "Contact us");
        launch(shadowOf(notification.contentIntent).getSavedIntent());
        assertTrue(waitFor(() -> "Contact".contentEquals(title()), 3000));
        assertEquals(Integer.valueOf(2), new DepartmentDataManager().getCurrentDepartment().id);
        assertEquals("[Dashboard, ContactModule]", elements());
    }

    @Test
    public void launchLinkWithBadSegueOrUnknownDepartment() throws Exception {
        launch();
        // A segue that is not valid JSON shows "Could not resolve path" but still applies
        // department 2 and leaves only Dashboard on the stack.
        launch(new Intent().putExtra("department_id", "2").putExtra("segue", "{not a segue"));
        assertTrue(waitForText("Could not resolve path", 3000));
        assertEquals(Integer.valueOf(2), new DepartmentDataManager().getCurrentDepartment().id);
        assertEquals("[Dashboard]", elements());

        // The count is taken before launching with unknown department 99, to show that no
        // department choice is posted: the current department stays 2 while the segue still opens
        // Contact.
        int chosen = requestCount("POST /user/department");
        launch(new Intent().putExtra("department_id", "99").putExtra("segue", CONTACT));
        assertTrue(waitFor(() -> "Contact".contentEquals(title()), 3000));
        assertEquals(Integer.valueOf(2), new DepartmentDataManager().getCurrentDepartment().id);
        assertEquals(chosen, requestCount("POST /user/department"));
    }

    private static Map<String, String> data(String key, String value) {
        // Returns a mutable map so callers can add more keys after the first pair.
        Map<String, String> data = new HashMap<>();
        data.put(key, value);
        return data;
    }

    /** Hands the message to the app's messaging service; the notification it posted, or null. */
    private Notification receive(Map<String, String> data, String title, String body) {
        // A new service instance is built for each call, and onMessageReceived is invoked directly
        // with a RemoteMessage made from the data and the notification title and body.
        Robolectric.buildService(NotificationMessageService.class).create().get()
                .onMessageReceived(new RemoteMessage(data, title, body));
        // Only the first listed notification is returned; null means the message posted nothing.
        List<Notification> posted = shadowOf(notifications()).getAllNotifications();
        return posted.isEmpty() ? null : posted.get(0);
    }

    private NotificationManager notifications() {
        return activity.getSystemService(NotificationManager.class);
    }

    private String deviceToken() {
        // Reads the app's preference file under the device_token key; null when no token has been
        // stored.
        return activity.getSharedPreferences(activity.getString(R.string.preference_file_key), 0)
                .getString(activity.getString(R.string.device_token), null);
    }

    private CharSequence title() {
        return ((TextView) activity.findViewById(R.id.title_label)).getText();
    }

    /** The class names of the navigation stack, bottom first. */
    private String elements() throws Exception {
        // Both private fields are read by reflection after setAccessible; the names are joined in
        // list order, as in "[Dashboard, ContactModule]".
        java.lang.reflect.Field manager = AppNavigationActivity.class.getDeclaredField("navigationElementManager");
        java.lang.reflect.Field list = NavigationElementManager.class.getDeclaredField("elementList");
        manager.setAccessible(true);
        list.setAccessible(true);
        StringBuilder names = new StringBuilder();
        for (Object element : (List<?>) list.get(manager.get(activity))) {
            names.append(names.length() > 0 ? ", " : "").append(element.getClass().getSimpleName());
        }
        return "[" + names + "]";
    }
}
