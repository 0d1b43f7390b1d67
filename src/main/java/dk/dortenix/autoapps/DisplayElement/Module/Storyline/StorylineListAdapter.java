/*
 * Supplies list rows for storyline entries, reusing row views where it can and forwarding link
 * taps from every row to one adapter-level delegate.
 */
package dk.dortenix.autoapps.DisplayElement.Module.Storyline;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import dk.dortenix.SID220312.R;
import dk.dortenix.autoapps.DataManager.StorylineData.StorylineInfo;
import dk.dortenix.autoapps.UtilityGroup.BaseListAdapter;
import dk.dortenix.autoapps.UtilityGroup.Utility;

public class StorylineListAdapter extends BaseListAdapter<StorylineInfo>
{
    public StorylineInfoView.Delegate delegate;

    @Override
    protected View getView(@NonNull StorylineInfo source, View view, ViewGroup parent)
    {
        StorylineInfoView infoView;
        // Only a recycled StorylineInfoView can be reused; anything else is replaced by a freshly
        // inflated row.
        if (view != null && (view instanceof StorylineInfoView))
        {
            infoView = (StorylineInfoView) view;
        }
        else
        {
            Context context = Utility.context;
            infoView = (StorylineInfoView) LayoutInflater.from(context).inflate(R.layout.storyline_list_element, parent, false);
            // Each new row gets a forwarder that reads the adapter's delegate at tap time, so
            // recycled rows keep working after that delegate changes.
            infoView.delegate = new StorylineInfoView.Delegate()
            {
                @Override
                public void showWebLink(String title, String link)
                {
                    if (delegate != null)
                    {
                        delegate.showWebLink(title, link);
                    }
                }
            };
        }

        infoView.setInfo(source);
        // Rows always show the arrow, unlike the single entry page.
        infoView.showArrowImage();

        return infoView;
    }
}
