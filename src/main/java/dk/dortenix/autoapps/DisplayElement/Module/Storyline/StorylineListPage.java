/*
 * Shows storyline entries as a list in the reverse of the order they are given, with a placeholder
 * when there are none. Link taps pass from each row through the adapter to this page's delegate. A
 * tap on a row hands its entry to the same delegate's showInfo.
 */
package dk.dortenix.autoapps.DisplayElement.Module.Storyline;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import dk.dortenix.SID220312.R;
import dk.dortenix.autoapps.DataManager.StorylineData.StorylineInfo;
import dk.dortenix.autoapps.DisplayElement.Module.BaseModule.ModulePage;

public class StorylineListPage extends ModulePage
{
    /**
     * Adds entry selection to the link callback so that one object can handle both.
     */
    public interface Delegate extends StorylineInfoView.Delegate
    {
        void showInfo(@NonNull StorylineInfo info);
    }

    private final StorylineListAdapter  adapter = new StorylineListAdapter();
    private final View                  placeholder = findViewById(R.id.placeholder);

    public Delegate                     delegate;

    public StorylineListPage()
    {
        super(R.layout.storyline_list_layout);

        adapter.delegate = new StorylineInfoView.Delegate()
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

        ListView infoListView = (ListView) findViewById(R.id.list_view);
        infoListView.setAdapter(adapter);
        infoListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                StorylineInfo info = adapter.getContentItem(position);
                showInfo(info);
            }
        });

        // Starts with no entries, so the placeholder is visible until data arrives.
        changeInfoList(null);
    }

    @Override
    public String getName()
    {
        return "Storyline";
    }

    @Override
    public Integer getTitleID()
    {
        return R.string.storyline_list_title;
    }

    public void changeInfoList(StorylineInfo[] infoList)
    {
        // Reverses the caller's array in place before handing it to the adapter.
        reverseInfoList(infoList);
        adapter.changeContent(infoList);
        // Both null and an empty array count as no entries.
        placeholder.setVisibility(infoList == null || infoList.length == 0 ? View.VISIBLE : View.GONE);
    }

    private void reverseInfoList(StorylineInfo[] infoList)
    {
        if (infoList != null)
        {
            // Swaps the ends toward the middle: length 5 gives two swaps, turning [A,B,C,D,E] into
            // [E,D,C,B,A] with C untouched.
            for (int i = 0; i < (infoList.length / 2); ++i)
            {
                int j = infoList.length - i - 1;
                StorylineInfo tmp = infoList[i];
                infoList[i] = infoList[j];
                infoList[j] = tmp;
            }
        }
    }

    private void showInfo(StorylineInfo info)
    {
        // A missing entry or a missing delegate makes the tap do nothing.
        if (info != null && delegate != null)
        {
            delegate.showInfo(info);
        }
    }
}
