package dk.dortenix.autoapps.DisplayElement;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;

import dk.dortenix.autoapps.DataManager.SegueInfo;
import dk.dortenix.autoapps.DisplayElement.Module.BaseModule.AnimationType;
import dk.dortenix.autoapps.TopBar.TopBarPanel;
import dk.dortenix.autoapps.UtilityGroup.Style.StyleViewManager;
import dk.dortenix.autoapps.UtilityGroup.Utility;

/**
 * A screen element the navigation manager prepares and then shows: a module in the container or,
 * for DisplayType.Global, over the whole activity. Elements without a top bar or animations (share,
 * dialogs) keep the empty defaults.
 */
public abstract class DisplayElement extends Fragment {

    public NavigationDelegate delegate;
    /**
     * The segue this element was made for.
     */
    public SegueInfo source;

    protected final StyleViewManager styleViewManager = new StyleViewManager();

    /**
     * Loads what the element needs and reports through exactly one of the handler's callbacks.
     */
    public abstract void prepare(PrepareHandler handler);

    /**
     * A root element clears the navigation stack when it is set as root.
     */
    public boolean isRootElement() {
        return false;
    }

    public void connectTopBar(TopBarPanel topBar) {
    }

    public void runInsertAnimation(AnimationType animation) {
    }

    public void runRemoveAnimation(AnimationType animation, Animation.AnimationListener listener) {
        // Nothing to animate, but the caller still gets the end signal.
        if (listener != null) {
            listener.onAnimationEnd(null);
        }
    }

    public void onShow() {
    }

    public void hideKeyboard() {
        View view = getView();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) Utility.context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public interface PrepareHandler {
        void prepareCompleted(DisplayType displayType);

        /**
         * Asks the user first; the handler gets the answer.
         */
        void prepareCompleted(String message, NavigationDelegate.YesNoMessageHandler handler);

        /**
         * The element is an outside activity, started with this intent.
         */
        void prepareCompleted(Intent intent);

        void prepareFailed(Exception error);
    }

    /**
     * Default is shown in the module container, Global over the whole activity, None not at all.
     */
    public enum DisplayType {Default, Global, None}
}
