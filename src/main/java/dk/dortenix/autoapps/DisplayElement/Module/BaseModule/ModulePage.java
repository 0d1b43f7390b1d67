/*
 * A page view built by inflating a layout into itself, with overridable hooks that BaseModule
 * reads to log the page and to set the top bar's title, background and option button. The defaults
 * give no name or title, a visible top bar background and no option button.
 */
package dk.dortenix.autoapps.DisplayElement.Module.BaseModule;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import dk.dortenix.autoapps.UtilityGroup.Utility;

public class ModulePage extends FrameLayout {

    protected final View content;

    public ModulePage(int layout) {
        super(Utility.context);

        LayoutInflater inflater = LayoutInflater.from(Utility.context);

        // The view is inflated without attaching and then added by hand, so the inflated view
        // itself is kept as content.
        content = inflater.inflate(layout, this, false);
        addView(content);
    }

    public String getName() {
        return null;
    }

    public boolean topBarBackgroundIsVisible() {
        return true;
    }

    public String getTitle() {
        return null;
    }

    public Integer getTitleID() {
        return null;
    }

    public Integer getOptionButtonTitle() {
        return null;
    }

    public Integer getOptionButtonImage() {
        return null;
    }

    public Bitmap getOptionButtonAdditionalImage() {
        return null;
    }

    public String getOptionButtonIndex() {
        return null;
    }
}
