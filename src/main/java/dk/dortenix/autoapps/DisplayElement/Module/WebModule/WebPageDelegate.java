package dk.dortenix.autoapps.DisplayElement.Module.WebModule;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

/**
 * Answers one WebModulePage for the module that shows it: load events dim and restore its panel,
 * and a file request opens a chooser from the module, whose onActivityResult hands the result here.
 */
public class WebPageDelegate implements WebModulePage.Delegate {
    private static final int FILE_CHOOSER_REQUEST = 1;

    private final Fragment module;
    private final WebModulePage page;

    private ValueCallback<Uri[]> filePathCallback;
    private ValueCallback<Uri> uploadMessage;

    public WebPageDelegate(Fragment module, WebModulePage page) {
        this.module = module;
        this.page = page;
    }

    public void pageStartedLoading() {
        page.blockInterface();
    }

    public void pageFinishedLoading() {
        page.updateInterface();
    }

    public void uploadImage(ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        this.filePathCallback = filePathCallback;
        showChooser(fileChooserParams.createIntent());
    }

    public void uploadImage(ValueCallback<Uri> uploadMsg) {
        this.uploadMessage = uploadMsg;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        showChooser(intent);
    }

    private void showChooser(Intent intent) {
        module.startActivityForResult(Intent.createChooser(intent, null), FILE_CHOOSER_REQUEST);
    }

    /**
     * The chosen file goes back to the page; a cancelled chooser gives null.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != FILE_CHOOSER_REQUEST) {
            return;
        }
        Uri result = (resultCode == Activity.RESULT_OK && data != null) ? data.getData() : null;
        if (filePathCallback != null) {
            filePathCallback.onReceiveValue(result == null ? null : new Uri[]{result});
            filePathCallback = null;
        }
        if (uploadMessage != null) {
            uploadMessage.onReceiveValue(result);
            uploadMessage = null;
        }
    }
}
