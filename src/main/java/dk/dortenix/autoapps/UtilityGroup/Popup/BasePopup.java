/*
 * Builds a FrameLayout from R.layout.popup, keeps handles to its title, buttons and content row,
 * and starts hidden. Subclasses fill the row through addContent and clearContent and supply
 * getValue. show restyles the panel and reveals it. Both buttons end in choose, which calls the
 * listener once and hides the panel. Utility.context must be set before the constructor runs.
 */
package dk.dortenix.autoapps.UtilityGroup.Popup;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import dk.dortenix.SID220312.R;
import dk.dortenix.autoapps.UtilityGroup.Style.StyleViewManager;
import dk.dortenix.autoapps.UtilityGroup.Utility;

/**
 * A panel laid over the page it is added to, hidden until show. Confirm hands getValue to the
 * choose listener, clear hands it null; both then hide the popup.
 */
public abstract class BasePopup<T> extends FrameLayout {

    protected final TextView titleLabel;
    protected final Button confirmButton;
    private final Button clearButton;
    private final LinearLayout contentContainer;

    /**
     * May stay null, and choosing then only hides the popup.
     */
    private OnChooseListener<T> chooseListener;

    public BasePopup(){
        super(Utility.context);

        // The popup is passed as parent but not attached, so the layout's root gets FrameLayout
        // params; addView then attaches it once.
        View content = LayoutInflater.from(Utility.context).inflate(R.layout.popup, this, false);
        addView(content);

        titleLabel = (TextView)findViewById(R.id.popup_title_label);
        contentContainer = (LinearLayout)findViewById(R.id.popup_content_container);

        confirmButton = (Button)findViewById(R.id.popup_confirm_button);
        confirmButton.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View view){
                chooseAction();
            }
        });

        clearButton = (Button)findViewById(R.id.popup_clear_button);
        clearButton.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View view){
                choose(null);
            }
        });

        // Starts gone, so adding the popup to a page shows nothing until show is called.
        setVisibility(View.GONE);
    }

    public abstract T getValue();

    /////////////////////////////////////////////////////////////////////////
    // Content

    protected void hideClearButton(){
        clearButton.setVisibility(View.GONE);
    }

    protected void setVerticalContentType(){
        contentContainer.setOrientation(LinearLayout.VERTICAL);
    }

    /**
     * The inflated view takes its layout params from the content container, the parent passed to
     * inflate.
     */
    protected View addContent(int layout){
        View view = LayoutInflater.from(Utility.context).inflate(layout, contentContainer, false);
        contentContainer.addView(view);
        return view;
    }

    protected void addContent(View view, LinearLayout.LayoutParams params){
        contentContainer.addView(view, params);
    }

    protected void clearContent(){
        contentContainer.removeAllViews();
    }

    /////////////////////////////////////////////////////////////////////////
    // Showing

    public void show(){
        // Rows added after the page was styled get the current style here
        StyleViewManager.instance().styleView(this);
        setVisibility(View.VISIBLE);
    }

    public void hide(){
        setVisibility(View.GONE);
    }

    /////////////////////////////////////////////////////////////////////////
    // Choosing

    protected void chooseAction(){
        // A subclass can override this to act on confirm. choose is private, so the listener is
        // only reached from here or from the clear button.
        choose(getValue());
    }

    private void choose(T value){
        // hide runs after the listener, so a listener that calls show on this same popup has that
        // undone.
        if (chooseListener != null)
            chooseListener.onChoose(value);
        hide();
    }

    public void setOnChooseListener(OnChooseListener<T> chooseListener){
        this.chooseListener = chooseListener;
    }

    public interface OnChooseListener<T> {
        void onChoose(T content);
    }
}
