/*
 * Robolectric tests of the app's web page: opening "Terms of trade" from a department should set
 * the title and load TERMS into the page's WebView. The tests then call the WebView's client
 * callbacks by hand and fake its history through ShadowWebView. They check that the back, forward,
 * refresh and home buttons are dimmed to alpha 0.5 or shown at 1, and that pressing them reaches
 * the WebView. Another test feeds the WebChromeClient's file chooser and location prompt and
 * checks what the activity starts and what the page is told. The last reaches the same terms from
 * About and from the licence label on Profile.
 */
package dk.dortenix.autoapps;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import dk.dortenix.SID220312.R;
import dk.dortenix.autoapps.DisplayElement.Module.WebModule.WebModulePage;

import java.lang.reflect.Method;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

public class WebTest extends AppTestBase {
    /**
     * Port 8377 and the /terms path match the stub server's default port and its terms route.
     */
    private static final String TERMS = "http://localhost:8377/terms";
    /**
     * The order here fixes the order of the four values from alphas(), which the expected arrays
     * below follow.
     */
    private static final int[] BUTTONS = {R.id.back_button, R.id.forward_button, R.id.refresh_button, R.id.home_button};

    private WebView web;

    private String title() {
        return ((TextView) activity.findViewById(R.id.title_label)).getText().toString();
    }

    private void openTermsOfTrade() {
        launch();
        tap("Nordvogn Aarhus");
        tap("Terms of trade");
        // web is set only here, so alphas() and press() need this called first.
        web = activity.findViewById(R.id.web_view);
    }

    /** Alpha of the web page's back, forward, refresh and home buttons. */
    private float[] alphas() {
        float[] alphas = new float[BUTTONS.length];
        for (int i = 0; i < BUTTONS.length; i++) {
            // The lookup starts from the WebView's parent because the top panel also has a
            // back_button (see the third test), and a search from the activity could find that
            // one.
            alphas[i] = ((View) web.getParent()).findViewById(BUTTONS[i]).getAlpha();
        }
        return alphas;
    }

    private void press(int button) {
        click(((View) web.getParent()).findViewById(button));
    }

    @Test
    public void webPageLoadsItsLinkAndItsButtonsActOnIt() {
        openTermsOfTrade();
        ShadowWebView shadow = shadowOf(web);
        assertEquals("Terms of trade", title());
        assertEquals(TERMS, shadow.getLastLoadedUrl());

        WebViewClient client = shadow.getWebViewClient();
        // With no history yet, the page start dims all four buttons to 0.5.
        client.onPageStarted(web, TERMS, null);
        assertArrayEquals(new float[]{0.5f, 0.5f, 0.5f, 0.5f}, alphas(), 0);
        // Two history entries with the page on the second give back at 1, forward at 0.5, and
        // refresh and home at 1.
        shadow.pushEntryToHistory(TERMS);
        shadow.pushEntryToHistory(TERMS + "#2");
        client.onPageFinished(web, TERMS + "#2");
        assertArrayEquals(new float[]{1, 0.5f, 1, 1}, alphas(), 0);

        press(R.id.back_button);
        // Once back on the first entry, back is dimmed and forward turns on.
        client.onPageFinished(web, TERMS);
        assertArrayEquals(new float[]{0.5f, 1, 1, 1}, alphas(), 0);
        press(R.id.forward_button);
        press(R.id.refresh_button);
        // Another URL is loaded first, so that TERMS being the last loaded URL afterwards shows
        // that home reloaded the link.
        web.loadUrl("http://localhost:8377/images/news.png");
        press(R.id.home_button);
        assertEquals(1, shadow.getGoBackInvocations());
        assertEquals(1, shadow.getGoForwardInvocations());
        assertEquals(1, shadow.getReloadInvocations());
        assertEquals(TERMS, shadow.getLastLoadedUrl());

        WebView bareHost = new WebModulePage("Bare", "localhost:8377/terms").findViewById(R.id.web_view);
        assertEquals(TERMS, shadowOf(bareHost).getLastLoadedUrl());
    }

    /** A page asks for a file (both forms: chosen, cancelled) and for the location. */
    @Test
    public void pageRequestsGetAChooserOrAQuestion() throws Exception {
        openTermsOfTrade();
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        // A one-slot array, because the lambda can't assign a local variable.
        Uri[][] files = new Uri[1][];
        chrome.onShowFileChooser(web, value -> files[0] = value, new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{"image/png"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType("image/png"); }
        });
        // The file intent from createIntent comes back wrapped in an ACTION_CHOOSER intent under
        // EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("image/png", chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getType());
        Uri picked = Uri.parse("content://media/external/images/1");
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new Uri[]{picked}, files[0]);

        Uri[] file = {picked};
        // The SDK's WebChromeClient doesn't declare openFileChooser, so it is called by
        // reflection; getMethod finds it only if the app's client declares it public.
        Method open = chrome.getClass().getMethod("openFileChooser", ValueCallback.class, String.class);
        open.setAccessible(true);
        // file[0] still holds picked, so the null checked after the cancel shows that the callback
        // was called with null rather than skipped.
        open.invoke(chrome, (ValueCallback<Uri>) value -> file[0] = value, "image/*");
        chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("image/*", chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getType());
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        assertNull(file[0]);

        boolean[] allowed = {false};
        chrome.onGeolocationPermissionsShowPrompt("http://localhost:8377", (origin, allow, retain) -> allowed[0] = allow);
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("http://localhost:8377 wants to use your location.", shadowOf(question).getMessage());
        assertEquals("Deny", question.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
        click(question.getButton(AlertDialog.BUTTON_POSITIVE));
        assertTrue(allowed[0]);
    }

    @Test
    public void aboutAndProfileLicenceOpenTheTerms() {
        launch();
        tap("Nordvogn Aarhus");
        // The top panel's back button is looked up inside top_panel, since the web page has a
        // back_button of its own.
        click(activity.findViewById(R.id.top_panel).findViewById(R.id.back_button));
        tap("About");
        assertEquals("Terms of use", title());
        assertEquals(TERMS, shadowOf((WebView) activity.findViewById(R.id.web_view)).getLastLoadedUrl());

        tap("Profile");
        View licence = activity.findViewById(R.id.license_label);
        long now = SystemClock.uptimeMillis();
        // A single ACTION_DOWN at (1, 1), with the same down and event time, is enough to open the
        // terms; settle() runs before the title is read.
        licence.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        settle();
        assertEquals("Terms of use", title());
        assertEquals(TERMS, shadowOf((WebView) activity.findViewById(R.id.web_view)).getLastLoadedUrl());
    }
}
