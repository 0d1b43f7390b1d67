/*
 * Builds a plain-text share intent that carries the app name and shortened store links for both
 * platforms. Preparation is a chain of asynchronous steps: the Android link is shortened first,
 * and its response starts shortening of the iOS link. Only that second response builds the intent
 * and hands it to the prepare handler. The two link fields carry state between those steps, so the
 * message is composed only after both are set. A failure at either step is reported to the handler
 * and ends the chain.
 */
package dk.dortenix.autoapps.DisplayElement.Module.ShareModule;

import android.content.Intent;

import dk.dortenix.SID220312.R;
import dk.dortenix.autoapps.DataManager.BaseDataManager;
import dk.dortenix.autoapps.DataManager.InitialData.InitialDataManager;
import dk.dortenix.autoapps.DataManager.ShareData.ShareDataManager;
import dk.dortenix.autoapps.DisplayElement.DisplayElement;
import dk.dortenix.autoapps.UtilityGroup.Utility;

public class ShareModule extends DisplayElement
{
    private ShareDataManager dataManager = new ShareDataManager();

    /**
     * Filled in by the shortening callbacks; both must be set before shareApp reads them.
     */
    private String shortAndroidMarketLink;
    private String shortiOSMarketLink;

    @Override
    public void prepare(final PrepareHandler handler)
    {
        shortAndroidMarketLink(handler);
    }

    private void shortAndroidMarketLink(final PrepareHandler handler)
    {
        String androidMarketLink = InitialDataManager.getAndroidMarketLink();
        dataManager.shortLink(androidMarketLink, new BaseDataManager.InfoRequestHandler<String>()
        {
            @Override
            public void handleResponse(String response)
            {
                shortAndroidMarketLink = response;
                shortiOSMarketLink(handler);
            }

            @Override
            public void handleError(Exception error)
            {
                handler.prepareFailed(error);
            }
        });
    }

    private void shortiOSMarketLink(final PrepareHandler handler)
    {
        String iOSMarketLink = InitialDataManager.getiOSMarketLink();
        dataManager.shortLink(iOSMarketLink, new BaseDataManager.InfoRequestHandler<String>()
        {
            @Override
            public void handleResponse(String response)
            {
                shortiOSMarketLink = response;
                Intent shareIntent = shareApp();
                handler.prepareCompleted(shareIntent);
            }

            @Override
            public void handleError(Exception error)
            {
                handler.prepareFailed(error);
            }
        });
    }

    private Intent shareApp()
    {
        String appName = InitialDataManager.getAppName();
        // Arguments are positional: app name, then the iOS link, then the Android link, so the
        // string resource must expect them in that order.
        String shareMessage = Utility.context.getString(R.string.share_app_message, appName, shortiOSMarketLink, shortAndroidMarketLink);

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, appName);
        sendIntent.setType("text/plain");
        return sendIntent;
    }

}
