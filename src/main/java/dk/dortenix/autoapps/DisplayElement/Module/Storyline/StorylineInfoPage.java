/*
 * Shows one storyline entry as a standalone module page, reusing the list row layout with its
 * arrow hidden and taking the page title from the entry's type.
 */
package dk.dortenix.autoapps.DisplayElement.Module.Storyline;

import dk.dortenix.SID220312.R;
import dk.dortenix.autoapps.DataManager.StorylineData.StorylineInfo;
import dk.dortenix.autoapps.DisplayElement.Module.BaseModule.ModulePage;

public class StorylineInfoPage extends ModulePage
{
    private final StorylineInfo.Type    infoType;
    private final StorylineInfoView     infoView;

    public StorylineInfoPage(StorylineInfo info)
    {
        super(R.layout.storyline_list_element);

        infoType = info.type;

        // The layout's root view must be a StorylineInfoView, otherwise this cast throws.
        infoView = (StorylineInfoView) content;
        infoView.setInfo(info);
        infoView.hideArrowImage();
    }

    @Override
    public Integer getTitleID()
    {
        // Types other than News and Offer leave the title null.
        Integer titleID = null;
        switch (infoType)
        {
            case News: titleID = R.string.storyline_news_title; break;

            case Offer: titleID = R.string.storyline_offer_title; break;
        }
        return titleID;
    }

    public void setDelegate(StorylineInfoView.Delegate delegate)
    {
        infoView.delegate = delegate;
    }
}
