/*
 * Shows a web page inside a module screen, with an action panel of back, forward, refresh and home
 * buttons. The constructor normalizes the start link, wires a WebView to a shared WebModuleClient
 * and a WebChromeClient, loads the link, and then styles and hooks up the buttons. File-chooser
 * requests from the page are passed to the Delegate, which the caller must supply through
 * setDelegate before a page asks for a file. Callers can dim the buttons with blockInterface and
 * restore them from the WebView's history with updateInterface.
 */
package dk.dortenix.autoapps.DisplayElement.Module.WebModule;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageButton;

import dk.dortenix.SID220312.R;
import dk.dortenix.autoapps.DisplayElement.Module.BaseModule.ModulePage;
import dk.dortenix.autoapps.UtilityGroup.Style.VisualStyle;
import dk.dortenix.autoapps.UtilityGroup.Utility;

public class WebModulePage  extends ModulePage {
    /**
     * Each uploadImage variant matches one file-chooser path of the chrome client below: the
     * Uri-array form serves onShowFileChooser and the single-Uri form serves the openFileChooser
     * overloads.
     */
    public interface Delegate extends WebModuleClient.WebDelegate {
        public void uploadImage(ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams);
        public void uploadImage(ValueCallback<Uri> uploadMsg);
    }

    /**
     * Read by the chrome client's file-chooser callbacks; it is null until setDelegate runs.
     */
    private Delegate delegate;

    /**
     * Loaded once at construction and again each time the home button is pressed.
     */
    private final String startLink;
    private final String title;
    private final WebModuleClient webClient;

    private WebView webView;

    public WebModulePage(String title, String link) {
        super(R.layout.web_page);
        if(link.startsWith("http")) {
            this.startLink = link;
        } else {
            this.startLink = "http://" + link;
        }
        this.title = title;

        // Must exist before loadWebContent, because that method installs this instance as the
        // WebView's client.
        webClient = new WebModuleClient();

        // Content is wired and loading starts before the buttons are set up; both steps look up
        // views in the layout passed to the superclass.
        loadWebContent();
        setupInterface();
    }

    public String getName() {
        return "Pages";
    }

    public String getTitle() {
        return title;
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
        // The web client keeps its own reference, so both must be set here to keep them in step.
        this.webClient.delegate = delegate;
    }

    public void hideActionPanel() {
        findViewById(R.id.action_panel).setVisibility(View.GONE);
    }

    public void showActionPanel() {
        findViewById(R.id.action_panel).setVisibility(View.VISIBLE);
    }

    private void setupInterface() {
        // The panel takes the primary color and each button icon is masked with the secondary
        // color, so the icons contrast with the panel.
        findViewById(R.id.action_panel).setBackgroundColor(VisualStyle.instance.general.primaryColor);

        ImageButton backButton = (ImageButton) findViewById(R.id.back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                backAction();
            }
        });
        Bitmap backImage = Utility.createMaskImage(R.drawable.icn_web_back,
                VisualStyle.instance.general.secondaryColor);
        backButton.setImageBitmap(backImage);

        ImageButton forwardButton = (ImageButton) findViewById(R.id.forward_button);
        forwardButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                forwardAction();
            }
        });
        Bitmap forwardImage = Utility.createMaskImage(R.drawable.icn_web_forward,
                VisualStyle.instance.general.secondaryColor);
        forwardButton.setImageBitmap(forwardImage);

        ImageButton refreshButton = (ImageButton) findViewById(R.id.refresh_button);
        refreshButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                refreshAction();
            }
        });
        Bitmap refreshImage = Utility.createMaskImage(R.drawable.icn_web_refresh,
                VisualStyle.instance.general.secondaryColor);
        refreshButton.setImageBitmap(refreshImage);

        ImageButton homeButton = (ImageButton) findViewById(R.id.home_button);
        homeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                homeAction();
            }
        });
        Bitmap homeImage = Utility.createMaskImage(R.drawable.icn_web_home,
                VisualStyle.instance.general.secondaryColor);
        homeButton.setImageBitmap(homeImage);
    }

    private void loadWebContent() {
        webView = (WebView) findViewById(R.id.web_view);
        webView.setWebChromeClient(new WebChromeClient() {
            // Asks the user in a dialog before granting a page's location request, since
            // geolocation is enabled in the settings below.
            public void onGeolocationPermissionsShowPrompt(final String origin,
                                                           final GeolocationPermissions.Callback callback) {
                new AlertDialog.Builder(webView.getContext())
                        .setMessage(origin + " wants to use your location.")
                        .setPositiveButton("Allow", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // The third argument false means the choice is not retained, so
                                // the same origin is asked again next time.
                                callback.invoke(origin, true, false);
                            }
                        })
                        .setNegativeButton("Deny", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                callback.invoke(origin, false, false);
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            public void onCancel(DialogInterface dialog) {
                                // Dismissing the dialog without choosing counts as a denial, so
                                // the callback is always answered.
                                callback.invoke(origin, false, false);
                            }
                        })
                        .show();
            }

            // All three openFileChooser overloads end here; accept type and capture hints are
            // dropped.
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                delegate.uploadImage(uploadMsg);
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
                openFileChooser(uploadMsg);
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                openFileChooser(uploadMsg);
            }

            public boolean onShowFileChooser(WebView webView,
                                             ValueCallback<Uri[]> filePathCallback,
                                             WebChromeClient.FileChooserParams fileChooserParams){
                delegate.uploadImage(filePathCallback, fileChooserParams);
                // Returning true tells the WebView that the callback will be answered, here by the
                // delegate.
                return true;
            }
        });
        webView.setWebViewClient(webClient);
        // JavaScript, content and file access are on, while pop-ups, multiple windows and zoom are
        // off, so all navigation stays in this single view.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowContentAccess(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setGeolocationEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
        webView.getSettings().setSupportMultipleWindows(false);
        webView.getSettings().setSupportZoom(false);
        webView.loadUrl(startLink);
    }

    private void backAction() {
        webView.goBack();
    }

    private void forwardAction() {
        webView.goForward();
    }

    private void refreshAction() {
        webView.reload();
    }

    private void homeAction() {
        // Loads the start link as a new navigation instead of walking back through the history.
        webView.loadUrl(startLink);
    }

    public void blockInterface() {
        // Dims all four buttons to half opacity; clicks are not disabled.
        findViewById(R.id.back_button).setAlpha(0.5f);
        findViewById(R.id.forward_button).setAlpha(0.5f);
        findViewById(R.id.refresh_button).setAlpha(0.5f);
        findViewById(R.id.home_button).setAlpha(0.5f);
    }

    public void updateInterface() {
        // Back and forward are full opacity only when the WebView has history in that direction;
        // refresh and home are always restored to full.
        float alpha = webView.canGoBack() ? 1.0f : 0.5f;
        findViewById(R.id.back_button).setAlpha(alpha);

        alpha = webView.canGoForward() ? 1.0f : 0.5f;
        findViewById(R.id.forward_button).setAlpha(alpha);

        findViewById(R.id.refresh_button).setAlpha(1.0f);
        findViewById(R.id.home_button).setAlpha(1.0f);
    }
}
