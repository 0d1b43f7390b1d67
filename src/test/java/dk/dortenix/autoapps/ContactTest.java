/*
 * UI tests of a department's contact page, reached from the dashboard with launch and taps and
 * checked through visible texts, dialogs and started intents. Some tests edit the stub server's
 * contact data in place through reflection: contactData keeps the original the first time it is
 * called, and the @After method writes four keys back. started() drains Robolectric's queue of
 * started activities, so each call returns only what the app started since the previous call.
 * Permission requests appear in that queue as their own intents and are answered with
 * answerPermissions.
 */
package dk.dortenix.autoapps;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import dk.dortenix.SID220312.R;
import dk.dortenix.autoapps.DisplayElement.Dialog.BaseDialog;
import dk.dortenix.autoapps.DisplayElement.Module.MenuModule.ContactModule.ContactModule;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

public class ContactTest extends AppTestBase {
    /**
     * JSON text of the first department's contact before any edit; null means the test changed
     * nothing and there is nothing to restore.
     */
    private String savedContact;

    /** Opens the department's contact page from its dashboard. */
    private void openContact(String department) {
        launch();
        tap(department);
        assertTrue(waitForText("Contact", 5000));
        tap("Contact");
        assertTrue(waitForText("Directions", 5000));
    }

    /** The stub server's contact data of department 1 (Nordvogn Aarhus); put back after the test. */
    private JSONObject contactData() throws Exception {
        // The server's data is private, so it is read by reflection; the first department in its
        // list is the one changed here.
        Field field = StubServer.class.getDeclaredField("data");
        field.setAccessible(true);
        JSONObject contact = ((JSONObject) field.get(server)).getJSONArray("departments").getJSONObject(0).getJSONObject("contact");
        // Only the first call takes the copy, so repeated calls within a test never save already
        // edited data as the original.
        if (savedContact == null) {
            savedContact = contact.toString();
        }
        return contact;
    }

    @After
    public void restoreContactData() throws Exception {
        if (savedContact != null) {
            JSONObject contact = contactData();
            JSONObject saved = new JSONObject(savedContact);
            // Only these keys are restored, so edits to any other key would carry into later
            // tests.
            for (String key : new String[]{"menu", "phones", "emails", "addresses"}) {
                contact.put(key, saved.get(key));
            }
        }
    }

    /** The intents the app has started since the last call, oldest first. */
    private List<Intent> started() {
        List<Intent> intents = new ArrayList<>();
        // Each getNextStartedActivity call removes one intent from the queue and returns null once
        // it is empty.
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            intents.add(next);
        }
        return intents;
    }

    private BaseDialog shownDialog() {
        // Returns the first BaseDialog among the activity's fragments; null means no dialog is
        // shown.
        for (Fragment fragment : activity.getFragmentManager().getFragments()) {
            if (fragment instanceof BaseDialog) {
                return (BaseDialog) fragment;
            }
        }
        return null;
    }

    private boolean calls(List<Intent> intents, String number) {
        // Matches a direct call intent whose data is a tel: URI of exactly this number.
        return intents.stream().anyMatch(i -> Intent.ACTION_CALL.equals(i.getAction()) && ("tel:" + number).equals(i.getDataString()));
    }

    private boolean asksPermission(List<Intent> intents) {
        // Robolectric records a permission request as a started activity with this action.
        return intents.stream().anyMatch(i -> "android.content.pm.action.REQUEST_PERMISSIONS".equals(i.getAction()));
    }

    @Test
    public void contactPageShowsOneButtonPerMenuSegueOverContactBackground() {
        openContact("Nordvogn Aarhus");
        List<String> texts = visibleTexts();
        // The three menu buttons appear in this order directly after "Call".
        assertEquals(List.of("Call", "E-mail", "Directions"), texts.subList(texts.indexOf("Call"), texts.indexOf("Call") + 3));
        assertEquals("Contact", ((android.widget.TextView) activity.findViewById(R.id.title_label)).getText().toString());
        // Both the menu and the contact background image are fetched from the server.
        assertTrue(server.requests.contains("GET /contact/menu") && server.requests.contains("GET /images/contact_blue.png"));
        Fragment module = activity.getFragmentManager().getFragments().stream().filter(f -> f instanceof ContactModule).findFirst().get();
        ImageView background = module.getView().findViewById(R.id.background);
        assertNotNull(((BitmapDrawable) background.getDrawable()).getBitmap());
    }

    @Test
    public void callDialogListsActivePhonesAndCallsTheChosenOnceAllowed() {
        openContact("Nordvogn Aarhus");
        tap("Call");
        assertTrue(waitForText("Workshop", 5000));
        assertFalse(visibleTexts().contains("Night service"));
        tap("Workshop");
        // Choosing a phone closes the dialog before permission is asked.
        assertNull(shownDialog());
        assertTrue(asksPermission(started()));
        answerPermissions(true);
        // The call intent is started only after permission is granted.
        assertTrue(calls(started(), "+4586000002"));
    }

    @Test
    public void singleActivePhoneAsksAtOnceCallsNothingWhenDeniedAndCallsAtOnceWhenAllowed() {
        openContact("Nordvogn Odense");
        tap("Call");
        // With a single active phone no list is shown and permission is asked right away.
        assertFalse(visibleTexts().contains("Reception"));
        assertTrue(asksPermission(started()));
        answerPermissions(false);
        List<Intent> afterDenial = started();
        assertFalse(calls(afterDenial, "+4566000001"));
        // A denial neither places the call nor asks again in the same step.
        assertFalse(asksPermission(afterDenial));

        // Once permission is held, a tap calls at once without asking.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        tap("Call");
        List<Intent> intents = started();
        assertTrue(calls(intents, "+4566000001"));
        assertFalse(asksPermission(intents));
    }

    @Test
    public void emptyContactMenuAndNoActivePhoneFail() throws Exception {
        contactData().put("menu", new JSONArray());
        // Every phone is marked inactive, so no number is left to call.
        for (int i = 0; i < contactData().getJSONArray("phones").length(); i++) {
            contactData().getJSONArray("phones").getJSONObject(i).put("active", false);
        }
        launch();
        tap("Nordvogn Aarhus");
        assertTrue(waitForText("Contact", 5000));
        tap("Contact");
        assertTrue(waitForText("Contact menu is empty", 5000));
        tap("OK");
        click(activity.findViewById(R.id.back_button));
        // With no active phone the dashboard's call button reports missing data and opens no
        // dialog.
        tap("Call us");
        assertTrue(waitForText("No data", 5000));
        assertNull(shownDialog());
    }

    @Test
    public void emailDialogOpensComposerWithTheEntrysAddresses() {
        openContact("Nordvogn Aarhus");
        tap("E-mail");
        assertTrue(waitForText("Send an email", 5000));
        tap("Workshop");
        // The first intent started after the tap is the mail composer.
        Intent mail = started().get(0);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // All addresses of the chosen entry are passed, in their stored order.
        assertArrayEquals(new String[]{"vaerksted@nordvogn-aarhus.example", "service@nordvogn-aarhus.example"},
                mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    @Test
    public void withoutMailAppAToastSaysSo() {
        openContact("Nordvogn Aarhus");
        // checkActivities(true) makes starting an intent that no installed app resolves fail,
        // which is what triggers the toast.
        shadowOf(activity.getApplication()).checkActivities(true);
        tap("E-mail");
        assertTrue(waitForText("Send an email", 5000));
        tap("Sales");
        assertTrue(started().isEmpty());
        assertEquals("There is no email client installed.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void navigatorDialogOpensMapsAtTheChosenAddressLabelledWithCity() {
        openContact("Nordvogn Aarhus");
        installViewer("com.google.android.apps.maps", "geo");
        tap("Directions");
        assertTrue(waitForText("Find the way", 5000));
        assertTrue(visibleTexts().contains("Ringvej Syd 10"));
        tap("Skanderborgvej 190");
        Intent map = started().get(0);
        // The URI holds the chosen address's coordinates and a percent-encoded query of street,
        // postcode and city.
        assertEquals("geo:56.1205,10.1468?q=Skanderborgvej%20190%2C%208260%20Viby%20J", map.getDataString());
        assertEquals("com.google.android.apps.maps", map.getPackage());
    }

    @Test
    public void singleAddressShowsErrorWithoutMapsAppAndOpensMapsAtOnceWithIt() {
        openContact("Nordvogn Odense");
        tap("Directions");
        // Without a maps viewer an error message is shown and no intent is started.
        assertTrue(waitForText("No navigation application is available on this device", 5000));
        assertTrue(started().isEmpty());
        tap("OK");

        installViewer("com.google.android.apps.maps", "geo");
        tap("Directions");
        // With only one address no choice dialog is shown; maps opens directly.
        assertNull(shownDialog());
        assertEquals("geo:55.3985,10.3421?q=Middelfartvej%2050%2C%205200%20Odense%20V", started().get(0).getDataString());
    }

    @Test
    public void dialogShowsOverThePageAndClosesByCloseRowOrBackgroundTap() {
        openContact("Nordvogn Aarhus");
        tap("E-mail");
        assertTrue(waitForText("Send an email", 5000));
        // The dialog's view is attached to the activity's root view, so it covers the page.
        assertEquals(R.id.root_view, ((View) shownDialog().getView().getParent()).getId());
        tap(activity.getString(android.R.string.cancel));
        assertNull(shownDialog());

        tap("E-mail");
        assertTrue(waitForText("Send an email", 5000));
        // Tapping the dialog's background closes it without starting anything.
        click(shownDialog().getView().findViewById(R.id.background));
        assertNull(shownDialog());
        assertFalse(visibleTexts().contains("Send an email"));
        assertTrue(started().isEmpty());
    }
}
