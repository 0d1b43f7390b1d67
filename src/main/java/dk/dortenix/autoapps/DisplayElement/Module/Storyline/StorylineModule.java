/*
 * Fetches the storyline items in prepare, fills the list page with them and reports success or
 * failure to the handler. The list page's delegate opens an info page per item or a web page for a
 * link, and each info page is given the same delegate. Activity results reach only the web page
 * opened last, through its WebPageDelegate.
 */
package dk.dortenix.autoapps.DisplayElement.Module.Storyline;

import android.content.Intent;
import android.support.annotation.NonNull;

import dk.dortenix.autoapps.DataManager.BaseDataManager;
import dk.dortenix.autoapps.DataManager.StorylineData.StorylineDataManager;
import dk.dortenix.autoapps.DataManager.StorylineData.StorylineInfo;
import dk.dortenix.autoapps.DisplayElement.DisplayElement;
import dk.dortenix.autoapps.DisplayElement.Module.BaseModule.AnimationType;
import dk.dortenix.autoapps.DisplayElement.Module.BaseModule.BaseModule;
import dk.dortenix.autoapps.DisplayElement.Module.WebModule.WebModulePage;
import dk.dortenix.autoapps.DisplayElement.Module.WebModule.WebPageDelegate;

/**
 * News, stories and offers: the list, a page per item, and an item's link in a web page within the
 * module.
 */
public class StorylineModule extends BaseModule {

    private final StorylineDataManager dataManager = new StorylineDataManager();
    private final StorylineListPage listPage = new StorylineListPage();

    /**
     * Belongs to the web page opened last; each new link replaces it.
     */
    private WebPageDelegate webPageDelegate;

    @Override
    public void prepare(final DisplayElement.PrepareHandler handler) {
        dataManager.getStoryline(new BaseDataManager.InfoListRequestHandler<StorylineInfo>() {
            @Override
            public void handleResponse(StorylineInfo[] response) {
                // The items are handed to the page before completion is reported, so the list is
                // already filled when it is shown.
                listPage.changeInfoList(response);
                handler.prepareCompleted(DisplayElement.DisplayType.Default);
            }

            @Override
            public void handleError(Exception error) {
                handler.prepareFailed(error);
            }
        });
    }

    @Override
    protected void showFirstPage() {
        listPage.delegate = new StorylineListPage.Delegate() {
            @Override
            public void showInfo(@NonNull StorylineInfo info) {
                StorylineInfoPage infoPage = new StorylineInfoPage(info);
                // The info page reuses this delegate, so showInfo and showWebLink called from an
                // item page act as they do from the list.
                infoPage.setDelegate(this);
                showPage(infoPage, AnimationType.AppearFromRight);
            }

            @Override
            public void showWebLink(String title, String link) {
                WebModulePage webPage = new WebModulePage(title, link);
                // Kept in a field because a file chooser's result comes back through the module's
                // onActivityResult, not through the page.
                webPageDelegate = new WebPageDelegate(StorylineModule.this, webPage);
                webPage.setDelegate(webPageDelegate);
                showPage(webPage, AnimationType.AppearFromRight);
            }
        };

        showPage(listPage);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Null until a link has been opened; results arriving before then are ignored.
        if (webPageDelegate != null) {
            webPageDelegate.onActivityResult(requestCode, resultCode, data);
        }
    }
}
