/*
 * Passes a WebView's page start and finish events on to a WebDelegate, after the default
 * WebViewClient handling has run.
 */
package dk.dortenix.autoapps.DisplayElement.Module.WebModule;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Tells its delegate when a page starts and finishes loading. Without a delegate it only loads.
 */
public class WebModuleClient extends WebViewClient {

    public interface WebDelegate {
        void pageStartedLoading();
        void pageFinishedLoading();
    }

    /**
     * Public and replaceable, so each event goes to whichever delegate is set when it fires.
     */
    public WebDelegate delegate;

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if (delegate != null) {
            delegate.pageStartedLoading();
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (delegate != null) {
            delegate.pageFinishedLoading();
        }
    }
}
