/*
 * Shared base for choice dialogs that list titled actions and run the one the user taps. A
 * subclass fills title and contentList, then calls completePrepare, which decides from the entry
 * count whether the dialog is shown at all. onCreateView then inflates the card, adds one row per
 * entry and plays the appear animation. Every way out, whether a row, the close row or the
 * background, goes through close, which fades the dialog and removes the fragment once the
 * background fade ends.
 */
package dk.dortenix.autoapps.DisplayElement.Dialog;

import android.animation.Animator;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import dk.dortenix.SID220312.R;
import dk.dortenix.autoapps.DisplayElement.DisplayElement;
import dk.dortenix.autoapps.UtilityGroup.AnalyticsManager;
import dk.dortenix.autoapps.UtilityGroup.AnimatorEndListener;
import dk.dortenix.autoapps.UtilityGroup.ApplicationException;
import dk.dortenix.autoapps.UtilityGroup.Style.StyleViewManager;
import dk.dortenix.autoapps.UtilityGroup.Utility;

import java.util.ArrayList;

public abstract class BaseDialog extends DisplayElement{

    /**
     * String resource id used as the title, so it is passed to setText as an id, not as text.
     */
    protected int title;
    /**
     * Entries in display order. It must be filled before completePrepare and onCreateView, since
     * both read it.
     */
    protected ArrayList<ContentInfo> contentList = new ArrayList<>();

    private View rootView;

//----Initializing Methods--------------------------------------------------------------------------------------

    protected String getName(){
        return null;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dialog, container, false);

        initContent(inflater);

        // Perform animations
        startAppearAnimation();

        return rootView;
    }

//----Instance Methods--------------------------------------------------------------------------------------

    protected void completePrepare(DisplayElement.PrepareHandler handler){
        // Log screen appearance
        AnalyticsManager.sharedManager().logScreenSegue(getName());

        // Prepare
        switch(contentList.size()){
            case 0:
                handler.prepareFailed(new ApplicationException("No data"));
                break;
            case 1:
                handler.prepareCompleted(DisplayType.None);

                // Run the only option directly without showing the dialog
                ContentInfo info = contentList.get(0);
                info.handler.run();
                break;
            default:
                handler.prepareCompleted(DisplayType.Global);
                break;
        }
    }

//----Utility Methods--------------------------------------------------------------------------------------

    private void initContent(LayoutInflater inflater){
        // Set title
        TextView titleLabel = (TextView) rootView.findViewById(R.id.title_label);
        titleLabel.setText(title);

        // Set content
        ViewGroup contentContainer = (ViewGroup) rootView.findViewById(R.id.content_container);
        for(final ContentInfo info : contentList){
            // Create content view element
            View rowContainer = inflater.inflate(R.layout.dialog_element, contentContainer, false);
            contentContainer.addView(rowContainer);

            // Set title
            TextView infoTitle = (TextView) rowContainer.findViewById(R.id.title);
            infoTitle.setText(info.title);

            // Set onClick
            rowContainer.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view){
                    // The action runs before the close animation begins, so it does not wait for
                    // the dialog to disappear.
                    info.handler.run();
                    BaseDialog.this.close();
                }
            });
        }

        // Set row colors
        new StyleViewManager().styleView(rootView);

        // Listen for close button
        rootView.findViewById(R.id.close_row).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                BaseDialog.this.close();
            }
        });

        // Set click on background to close dialog
        rootView.findViewById(R.id.background).setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view){
                BaseDialog.this.close();
            }
        });
    }

    private void startAppearAnimation(){
        // Both animations use this one resource duration, so the fade and the card slide finish
        // together.
        int duration = Utility.context.getResources().getInteger(R.integer.dialog_animation_duration);

        // Initialize background fading animation
        View background = rootView.findViewById(R.id.background);
        background.setAlpha(0f);
        background.animate()
                .alpha(1f)
                .setDuration(duration);

        // Initialize card appearance animation
        View dialogView = rootView.findViewById(R.id.dialog_container);
        Animation animation = AnimationUtils.loadAnimation(Utility.context, R.anim.add_bottom);
        animation.setDuration(duration);

        // Perform card appearance animation
        dialogView.startAnimation(animation);
    }

    /**
     * Start disappear animation
     * @param listener is notified about the background fading animation
     */
    private void startDisappearAnimation(Animator.AnimatorListener listener){
        int duration = Utility.context.getResources().getInteger(R.integer.dialog_animation_duration);

        // Initialize background fading animation
        View background = rootView.findViewById(R.id.background);
        background.animate()
                .alpha(0f)
                .setDuration(duration)
                .setListener(listener);

        // Initialize card disappearance animation
        View dialogView = rootView.findViewById(R.id.dialog_container);
        Animation animation = AnimationUtils.loadAnimation(Utility.context, R.anim.remove_bottom);
        animation.setDuration(duration);

        // Perform card disappearance animation
        dialogView.startAnimation(animation);
    }

    /**
     * Background taps are turned off, and a close already under way is not started again, so a
     * second tap cannot start another close during the fade.
     */
    private void close(){
        View background = rootView.findViewById(R.id.background);
        if(!background.isClickable()){
            return;
        }
        // Disable further interaction with dialog
        background.setClickable(false);

        // Start animation
        startDisappearAnimation(new AnimatorEndListener(){
            @Override
            public void onAnimationEnd(Animator animation){
                // The fragment is removed only after the fade ends, so the disappear animation is
                // seen before the view leaves the screen.
                BaseDialog.this.remove();
            }
        });
    }

    private void remove(){
        // Remove from stack
        getFragmentManager().beginTransaction()
                .remove(BaseDialog.this)
                .commit();
    }

    /**
     * One selectable row: the text shown and the action run when it is chosen, either by a tap or
     * directly when it is the only entry.
     */
    protected class ContentInfo{
        public String title;
        public Runnable handler;
    }

}
