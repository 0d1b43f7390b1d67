/*
 * Shows a single web page as the module's only page. Activity results are routed to the page's
 * WebPageDelegate, so a file chooser started from the page gets its pick.
 */
package dk.dortenix.autoapps.DisplayElement.Module.WebModule;

import android.content.Intent;

import dk.dortenix.autoapps.DisplayElement.Module.BaseModule.BaseModule;

/**
 * Shows one link in a WebModulePage, titled with the given title.
 */
public class WebModule extends BaseModule {

    private final WebModulePage page;
    private final WebPageDelegate pageDelegate;

    public WebModule(String title, String link) {
        page = new WebModulePage(title, link);
        // Built with this module, so the chooser starts from it and its result returns through
        // onActivityResult.
        pageDelegate = new WebPageDelegate(this, page);
        page.setDelegate(pageDelegate);
    }

    @Override
    protected void showFirstPage() {
        showPage(page);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        pageDelegate.onActivityResult(requestCode, resultCode, data);
    }
}
