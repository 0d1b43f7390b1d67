/*
 * A top bar view holding a back or menu button, an option button, and an animated title. The
 * option button shows either as a tinted image with an index label or as text. Child views are
 * looked up by id in initContent, which must run after the layout is inflated and before any other
 * method touches those fields. Taps go to the public delegate: the back button first pops a
 * stacked page if the delegate reports one, otherwise it opens the side menu or closes the current
 * element depending on the BackType. Icons are tinted with the top bar icon color from VisualStyle
 * through Utility.createMaskImage.
 */
package dk.dortenix.autoapps.TopBar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import dk.dortenix.SID220312.R;
import dk.dortenix.autoapps.UtilityGroup.AnimationEndListener;
import dk.dortenix.autoapps.UtilityGroup.Style.StyleViewManager;
import dk.dortenix.autoapps.UtilityGroup.Style.VisualStyle;
import dk.dortenix.autoapps.UtilityGroup.Utility;

public class TopBarPanel extends FrameLayout {
    /**
     * May stay null; each use checks it, and the bar then ignores taps and shows the plain menu
     * icon for Burger.
     */
    public TopBarDelegate delegate;

    public TopBarPanel(Context context) {
        super(context);
    }

    public TopBarPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TopBarPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void initContent() {
        // The image and text option buttons share this listener, so whichever one is visible
        // triggers the same delegate call.
        View.OnClickListener optionButtonListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (delegate != null) {
                    delegate.optionButtonAction();
                }
            }
        };

        optionImageButton = (ImageButton) findViewById(R.id.option_image_button);
        optionImageButton.setOnClickListener(optionButtonListener);

        optionIndexLabel = (TextView) findViewById(R.id.option_index_label);

        optionTextButton = (Button) findViewById(R.id.option_text_button);
        optionTextButton.setOnClickListener(optionButtonListener);

        backButton = (ImageButton) findViewById(R.id.back_button);
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                backButtonAction();
            }
        });

        outlineView = findViewById(R.id.outline_container);

        // Until initContent runs the duration is 0, so title and background animations started
        // earlier would run instantly.
        animationDuration = Utility.context.getResources().getInteger(R.integer.top_bar_animation_duration);

        // Applies the current BackType right away, so with the default None the back button starts
        // hidden.
        updateBackButton();
    }

    // Styled elements
    private ImageButton backButton;
    private ImageButton optionImageButton;
    private TextView optionIndexLabel;
    private Button optionTextButton;
    private View outlineView;

    private int animationDuration;

    public void updateStyle() {
        StyleViewManager.instance().styleView(this);

        GradientDrawable gr = new GradientDrawable();
        // Fades from the outline color to fully transparent (0); GradientDrawable defaults to a
        // top-to-bottom orientation, so the shadow fades downward.
        gr.setColors(new int[] {VisualStyle.instance.general.outlineColor, 0});
        gr.setGradientType(GradientDrawable.LINEAR_GRADIENT);

        findViewById(R.id.outline_shadow).setBackground(gr);
    }

    // Back button management
    public enum BackType {
        Burger,
        Back,
        None,
    };
    /**
     * Starts as None, so the back button stays hidden until changeBackButton picks another type.
     */
    private BackType type = BackType.None;

    public void changeBackButton(BackType newType) {
        this.type = newType;
        updateBackButton();
    }

    public int getBackButtonPlaceWidth() {
        // The button width plus its left offset counted twice, giving equal space on both sides;
        // for example, width 48 at left 8 gives 64.
        return backButton.getWidth() + backButton.getLeft() * 2;
    }

    private void backButtonAction() {
        if (delegate == null) {
            return;
        }

        // Stacked pages take priority over the BackType, so a Burger bar pops a page instead of
        // opening the menu while any pages are stacked.
        if (delegate.hasStackPages()) {
            delegate.returnToPreviousPage();
        }
        else {
            switch (type) {
                case Burger: {
                    delegate.showSideMenu();
                    break;
                }
                case Back: {
                    delegate.closeDisplayElement();
                    break;
                }
                default:
                    break;
            }
        }
        // Refreshes the icon, since popping the last stacked page turns a Burger bar's arrow back
        // into the menu icon.
        updateBackButton();
    }

    /**
     * Returns true only when a stacked page was popped. With no delegate or no stack it leaves the
     * back press to the caller and never opens the menu or closes an element.
     */
    public boolean tryHandleBackAction() {
        if (delegate == null) {
            return false;
        }
        else if (delegate.hasStackPages()) {
            delegate.returnToPreviousPage();
            updateBackButton();
            return true;
        }
        return false;
    }

    public void updateBackButton() {
        Bitmap image = null;
        switch (type) {
            case Burger: {
                // While pages are stacked a Burger bar shows the back arrow, matching
                // backButtonAction, which pops a page first in that case.
                if (delegate != null && delegate.hasStackPages()) {
                    image = Utility.createMaskImage(R.drawable.ic_keyboard_arrow_left_black_24dp, VisualStyle.instance.general.topBarIconColor);
                }
                else {
                    image = Utility.createMaskImage(R.drawable.icn_top_menu, VisualStyle.instance.general.topBarIconColor);
                }
                showBackButton(image);
                break;
            }

            case Back: {
                image = Utility.createMaskImage(R.drawable.ic_keyboard_arrow_left_black_24dp, VisualStyle.instance.general.topBarIconColor);
                showBackButton(image);
                break;
            }

            case None: {
                hideBackButton();
                break;
            }

            default:
                break;
        }
    }

    private void showBackButton(Bitmap image) {
        backButton.setImageBitmap(image);
        backButton.setVisibility(View.VISIBLE);
    }

    // Option button management
    public void showOptionButtonWithImage(int imageId, Bitmap image, String index) {
        // imageId is the mask tinted with the icon color, and image, if not null, is drawn beneath
        // it as its background.
        Bitmap optionImage = Utility.createMaskImage(imageId, VisualStyle.instance.general.topBarIconColor, image);
        optionImageButton.setImageBitmap(optionImage);
        optionImageButton.setVisibility(View.VISIBLE);

        optionIndexLabel.setText(index);

        optionTextButton.setVisibility(View.GONE);
    }

    public void showOptionButtonWithText(int textId) {
        optionTextButton.setText(textId);
        optionTextButton.setVisibility(View.VISIBLE);
        optionTextButton.setTextColor(VisualStyle.instance.general.topBarIconColor);

        optionImageButton.setVisibility(View.GONE);

        // Clears any index left from an earlier image option, since the label stays visible on its
        // own.
        optionIndexLabel.setText(null);
    }

    private void hideBackButton() {
        backButton.setVisibility(View.GONE);
    }

    public void hideOptionButton() {
        optionImageButton.setVisibility(View.GONE);
        optionIndexLabel.setText(null);

        optionTextButton.setVisibility(View.GONE);
    }

    public void changeTitle(String newTitle) {
        final TextView animateTitleLabel = (TextView) findViewById(R.id.animate_title_label);
        TextView titleLabel = (TextView) findViewById(R.id.title_label);

        // The outgoing title is copied to a second label stacked over the real one, so the old
        // text can animate out while the new text animates in on titleLabel.
        animateTitleLabel.setText(titleLabel.getText());
        animateTitleLabel.setAlpha(1);

        Animation animationRemove = AnimationUtils.loadAnimation(Utility.context, R.anim.top_panel_title_remove);
        animationRemove.setDuration(animationDuration);
        animationRemove.setAnimationListener(new AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // Hides the overlay once the remove animation ends, so the old text does not stay
                // drawn over the new title.
                animateTitleLabel.setAlpha(0);
            }
        });
        animateTitleLabel.startAnimation(animationRemove);

        titleLabel.setText(newTitle);

        Animation animationInsert = AnimationUtils.loadAnimation(Utility.context, R.anim.top_panel_title_insert);
        animationInsert.setDuration(animationDuration);
        titleLabel.startAnimation(animationInsert);
    }

    // Top background manager
    public void showTopPanelBackground() {
        View titleBackground = findViewById(R.id.title_background);
        // Both views fade together over the same duration; hideTopPanelBackground runs the same
        // pair of fades back to 0.
        titleBackground.animate().alpha(1).setDuration(animationDuration);
        outlineView.animate().alpha(1).setDuration(animationDuration);
    }

    public void hideTopPanelBackground() {
        View titleBackground = findViewById(R.id.title_background);
        titleBackground.animate().alpha(0).setDuration(animationDuration);
        outlineView.animate().alpha(0).setDuration(animationDuration);
    }

}
