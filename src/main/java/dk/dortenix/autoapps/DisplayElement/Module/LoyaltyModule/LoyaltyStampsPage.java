/*
 * Horizontal pager of loyalty cards with a row of slide buttons. infoList, stampElementList and
 * slideButtonList stay the same length and share indexes. updateStampElementViews and
 * updateSlideButtons reuse existing views by position, drop any surplus and inflate what is
 * missing. One selection index is shared by swipes, slide-button clicks and data updates;
 * changeSelection clamps it, scrolls by whole device widths and retints the buttons. setInfoList
 * replaces the data and skips Inactive cards, while updateInfo merges a single card returned after
 * stamping.
 */
package dk.dortenix.autoapps.DisplayElement.Module.LoyaltyModule;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import dk.dortenix.SID220312.R;
import dk.dortenix.autoapps.DataManager.LoyaltyData.LoyaltyInfo;
import dk.dortenix.autoapps.DisplayElement.Module.BaseModule.ModulePage;
import dk.dortenix.autoapps.UtilityGroup.OnSwipeListener;
import dk.dortenix.autoapps.UtilityGroup.Style.StyleViewManager;
import dk.dortenix.autoapps.UtilityGroup.Style.VisualStyle;
import dk.dortenix.autoapps.UtilityGroup.Utility;

import java.util.ArrayList;

public class LoyaltyStampsPage extends ModulePage{

    public interface Delegate{
        public void showCondition(String condition);
    }

    public Delegate delegate;

    /**
     * Shown cards in display order; entry i drives stampElementList[i] and slideButtonList[i].
     */
    private final ArrayList<LoyaltyInfo> infoList = new ArrayList<LoyaltyInfo>();

    private final HorizontalScrollView stampScrollView;
    private final ViewGroup stampElementContainer, slideButtonContainer;
    private LoyaltyCardView[] stampElementList;
    private View[] slideButtonList;

    /**
     * Kept across setInfoList calls, so a reload stays on the current position when that position
     * still exists.
     */
    private int selectIndex = 0;

    public LoyaltyStampsPage() {
        super(R.layout.loyalty_stamps_page);

        stampScrollView = (HorizontalScrollView) findViewById(R.id.stamp_scroll_view);
        // Swipe right moves to the previous card and swipe left to the next; changeSelection
        // clamps at both ends.
        stampScrollView.setOnTouchListener(new OnSwipeListener() {
            @Override
            public void onSwipeRight() {
                changeSelection(selectIndex - 1);
            }

            @Override
            public void onSwipeLeft() {
                changeSelection(selectIndex + 1);
            }
        });

        stampElementContainer = (ViewGroup) findViewById(R.id.stamp_elements_container);
        slideButtonContainer = (ViewGroup) findViewById(R.id.slide_buttons_container);
    }

    @Override
    public String getName() {
        return "Loyalty Cards List";
    }

    @Override
    public Integer getTitleID() {
        return R.string.loyalty_stamps_title;
    }

    @Override
    public Integer getOptionButtonImage() {
        return R.drawable.icn_top_stamp;
    }

    public void updateInfo(LoyaltyInfo info){

        // Find the appropriate index
        int index = 0;
        // Only non-terminated cards can match. A stamped card whose earlier copy is terminated
        // therefore gets a new entry instead of replacing it.
        for (; index < infoList.size(); index++){
            LoyaltyInfo checkInfo = infoList.get(index);
            if (!checkInfo.isTerminated()) {
                if (checkInfo.id == info.id) {
                    break;
                }
            }
        }

        // On a match, only that card view is refreshed. With no match the card is appended, and
        // index, equal to the old size, now points at it, so the selection moves to the new card.
        if (index < infoList.size()){
            infoList.set(index, info);
            updateStampElement(index);
        }
        else {
            infoList.add(info);
            updateStampElementViews();
            updateSlideButtons();
        }

        changeSelection(index);
    }

    public void setInfoList(LoyaltyInfo[] infoList){
        this.infoList.clear();
        if (infoList != null){
            for (LoyaltyInfo info : infoList){
                // Inactive cards are never shown.
                if (info.status != LoyaltyInfo.Status.Inactive){
                    this.infoList.add(info);
                }
            }
        }
        updateStampElementViews();
        updateSlideButtons();
        changeSelection(selectIndex);
    }

    private void updateStampElementViews(){

        // Views are reused by position. A shorter list removes the trailing card views from the
        // container, and a longer one leaves null slots for updateStampElement to fill.
        LoyaltyCardView[] oldStampElementList = stampElementList;
        stampElementList = new LoyaltyCardView[infoList.size()];

        // Keep old views that still fit, remove the rest
        if (oldStampElementList != null) {
            for (int index = 0; index < oldStampElementList.length; index++) {
                if (stampElementList.length > index) {
                    stampElementList[index] = oldStampElementList[index];
                } else {
                    stampElementContainer.removeView(oldStampElementList[index]);
                }
            }
        }

        for (int index = 0; index < stampElementList.length; index++){
            updateStampElement(index);
        }
    }

    /**
     * Creates the card view on first use, then always pushes the current info into it.
     */
    private void updateStampElement(int index){

        if (stampElementList[index] == null){
            View elementView = LayoutInflater.from(Utility.context).inflate(R.layout.loyalty_stamp_element, this, false);

            // Each card is exactly one device width wide; changeSelection relies on this to
            // compute scroll offsets.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(Utility.deviceWidth, ViewGroup.LayoutParams.MATCH_PARENT);
            elementView.setLayoutParams(layoutParams);

            final LoyaltyCardView cardView = (LoyaltyCardView) elementView.findViewById(R.id.card_view);
            // Setting the listener also makes the card view resolve its children, which
            // updateWithInfo below needs. Conditions are read at click time, so they match the
            // latest info.
            cardView.setConditionButtonListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (delegate != null){
                        delegate.showCondition(cardView.getConditions());
                    }
                }
            });

            stampElementList[index] = cardView;
            // Inserted at its index, so container order matches infoList.
            stampElementContainer.addView(elementView, index);

            //Style View
            StyleViewManager.instance().styleView(elementView);
        }

        LoyaltyCardView cardView = stampElementList[index];
        LoyaltyInfo info = infoList.get(index);
        cardView.updateWithInfo(info);
    }

    private void updateSlideButtons(){
        final LayoutInflater inflater = LayoutInflater.from(Utility.context);

        View[] oldSlideButtonList = slideButtonList;
        slideButtonList = new View[infoList.size()];

        if (oldSlideButtonList != null){
            for (int index = 0; index < oldSlideButtonList.length; index++){
                if (slideButtonList.length > index){
                    slideButtonList[index] = oldSlideButtonList[index];
                }
                else {
                    slideButtonContainer.removeView(oldSlideButtonList[index]);
                }
            }
        }

        for (int index = 0; index < slideButtonList.length; index++){
            if (slideButtonList[index] == null){

                View elementView = inflater.inflate(R.layout.loyalty_element_button, slideButtonContainer, false);

                // Select specific index
                final int selection = index;
                elementView.findViewById(R.id.button).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        changeSelection(selection);
                    }
                });

                slideButtonList[index] = elementView;
                slideButtonContainer.addView(elementView, index);
            }
        }
    }

    private void changeSelection(int index){
        // Clamps into the button range; with no cards, min gives -1 and max lifts it to 0.
        selectIndex = Math.max(0, Math.min(index, slideButtonList.length - 1));
        // Card 2 on a 1080-pixel-wide screen scrolls to x = 2160. The scroll is posted so it runs
        // after this call, when newly added cards can have been laid out.
        post(new Runnable() {
            @Override
            public void run() {
                stampScrollView.smoothScrollTo(selectIndex * Utility.deviceWidth, 0);
            }
        });
        updateSlideButtonSelection();
    }

    /**
     * Tints the button at selectIndex with the primary action color and every other button with
     * the secondary one, rebuilding each bitmap on every change.
     */
    private void updateSlideButtonSelection() {
        for (int index = 0; index < slideButtonList.length; index++) {
            ImageView buttonImageView = (ImageView) slideButtonList[index].findViewById(R.id.image);
            Bitmap coloredImage = Utility.createMaskImage(R.drawable.icn_slide_button,
                    index == selectIndex ? VisualStyle.instance.general.primaryActionColor :
                            VisualStyle.instance.general.secondaryActionColor);
            buttonImageView.setImageBitmap(coloredImage);
        }
    }
}
