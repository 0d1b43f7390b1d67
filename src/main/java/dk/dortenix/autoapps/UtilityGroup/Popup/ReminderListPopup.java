/*
 * Shows a vertical list of reminders in a popup and reports the one the user taps as the popup's
 * value. setReminderList rebuilds every row from an array and records each row view against its
 * reminder in an insertion-ordered map. A left swipe only notifies the OnRemoveListener; the row
 * stays until removeReminder is called for that reminder. removeReminder animates the row away,
 * drops it from the map, and then either hides the popup or rebuilds the list from the remaining
 * reminders in their original order.
 */
package dk.dortenix.autoapps.UtilityGroup.Popup;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import dk.dortenix.SID220312.R;
import dk.dortenix.autoapps.DataManager.MessageData.ReminderInfo;
import dk.dortenix.autoapps.UtilityGroup.AnimationEndListener;
import dk.dortenix.autoapps.UtilityGroup.OnSwipeListener;
import dk.dortenix.autoapps.UtilityGroup.Utility;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class ReminderListPopup extends BasePopup<ReminderInfo> {

    /**
     * Stays null until a row is tapped, so getValue returns null if the user confirms without
     * choosing.
     */
    private ReminderInfo chooseReminder = null;
    /**
     * A LinkedHashMap keeps rows in the order they were added, so rebuilding from values() after a
     * removal preserves the list order.
     */
    private HashMap<View, ReminderInfo> reminderViewList = new LinkedHashMap<View, ReminderInfo>();
    private OnRemoveListener removeListener;

    public ReminderListPopup(){
        confirmButton.setVisibility(View.VISIBLE);
        titleLabel.setText(R.string.reminder_list_title);
        hideClearButton();

        setVerticalContentType();
    }

    /////////////////////////////////////////////////////////////////////////
    // Getter

    @Override
    public ReminderInfo getValue(){
        return chooseReminder;
    }

    /////////////////////////////////////////////////////////////////////////
    // Filling

    @Override
    protected void clearContent(){
        super.clearContent();
        this.reminderViewList.clear();
    }

    /**
     * Clears existing rows first, so each call replaces the whole list rather than appending to
     * it.
     */
    public void setReminderList(ReminderInfo[] list){
        clearContent();

        for (final ReminderInfo reminder : list){
            final View reminderView = addContent(R.layout.reminder_element);

            final ImageView iconView = (ImageView)reminderView.findViewById(R.id.icon_view);
            UrlImageViewHelper.setUrlDrawable(iconView, reminder.segueInfo.icon);

            TextView titleLabel = (TextView)reminderView.findViewById(R.id.title_label);
            titleLabel.setText(reminder.segueInfo.title);

            TextView descriptionLabel = (TextView)reminderView.findViewById(R.id.description_label);
            descriptionLabel.setText(reminder.text);

            reminderView.setOnTouchListener(new OnSwipeListener(){

                @Override
                public void onTap(){
                    // Records the choice before chooseAction runs, so getValue already returns
                    // this reminder by then.
                    chooseReminder = reminder;
                    chooseAction();
                }

                // Does not remove the row itself; removeReminder has to be called for the row to
                // go away.
                public void onSwipeLeft(){
                    if (removeListener != null)
                        removeListener.removeReminder(reminder);
                }
            });

            reminderViewList.put(reminderView, reminder);
        }
    }

    /////////////////////////////////////////////////////////////////////////
    // Remove

    public void removeReminder(final ReminderInfo reminder){
        // Matches rows by reference identity and animates only the first match; an unknown
        // reminder leaves the list unchanged.
        for (final View reminderView : reminderViewList.keySet()){
            if (reminderViewList.get(reminderView) != reminder) continue;

            Animation animation = AnimationUtils.loadAnimation(Utility.context, R.anim.remove_left);
            int duration = Utility.context.getResources().getInteger(R.integer.list_item_animation_duration);
            animation.setDuration(duration);

            animation.setAnimationListener(new AnimationEndListener(){

                @Override
                public void onAnimationEnd(Animation animation){
                    // The row is hidden only after the slide-out finishes, so it stays visible
                    // while the animation plays.
                    reminderView.setVisibility(View.GONE);
                    updateWithoutReminder(reminder);
                }
            });

            reminderView.startAnimation(animation);
            break;
        }
    }

    /**
     * Removing through values() also deletes that entry from the map, because values() is a live
     * view of it.
     */
    private void updateWithoutReminder(ReminderInfo reminder){
        final Collection<ReminderInfo> list = this.reminderViewList.values();
        list.remove(reminder);

        // The last removal closes the popup. Otherwise the rebuild is queued with post instead of
        // running inside the animation-end callback.
        if (list.size() == 0)
            this.hide();
        else
            post(new Runnable(){
                @Override
                public void run(){
                    // The array is copied before setReminderList runs, because clearContent inside
                    // it empties the map that list is a view of.
                    ReminderInfo[] array = new ReminderInfo[list.size()];
                    list.toArray(array);
                    setReminderList(array);
                }
            });
    }

    /////////////////////////////////////////////////////////////////////////
    // Listeners

    public void setOnRemoveListener(OnRemoveListener removeListener){
        this.removeListener = removeListener;
    }

    public interface OnRemoveListener {
        void removeReminder(ReminderInfo reminder);
    }
}
