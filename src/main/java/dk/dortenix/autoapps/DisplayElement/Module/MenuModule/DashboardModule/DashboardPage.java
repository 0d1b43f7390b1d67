/*
 * Dashboard menu page without a top bar background, whose reminder option button follows
 * reminderAmount, and whose message banner fades in or out over 300 ms.
 */
package dk.dortenix.autoapps.DisplayElement.Module.MenuModule.DashboardModule;

import android.animation.Animator;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import dk.dortenix.SID220312.R;
import dk.dortenix.autoapps.DisplayElement.Module.MenuModule.MenuPage;
import dk.dortenix.autoapps.UtilityGroup.AnimatorEndListener;
import dk.dortenix.autoapps.UtilityGroup.Style.VisualStyle;
import dk.dortenix.autoapps.UtilityGroup.Utility;

public class DashboardPage extends MenuPage {

    /**
     * Set by Dashboard; any value above zero picks the active icon, adds a badge tinted with the
     * alert color and shows the count as index text, so 3 gives "3"; zero or less gives the plain
     * icon, no badge and a null index.
     */
    public int reminderAmount = 0;
    /**
     * Looked up when the page is built, because it is a field initializer.
     */
    private final View messageContainer = findViewById(R.id.message_container);

    @Override
    public String getName() {
        return "Dashboard";
    }

    @Override
    public boolean topBarBackgroundIsVisible() {
        return false;
    }

    @Override
    public Integer getOptionButtonImage()
    {
        return reminderAmount > 0 ? R.drawable.icn_top_reminder_active : R.drawable.icn_top_reminder;
    }

    @Override
    public Bitmap getOptionButtonAdditionalImage()
    {
        if (reminderAmount <= 0)
            return null;

        return Utility.createMaskImage(R.drawable.icn_top_reminder_badge, VisualStyle.instance.general.alertColor);
    }

    @Override
    public String getOptionButtonIndex() {
        return reminderAmount <= 0 ? null : String.valueOf(reminderAmount);
    }

    public void showMessage(String message)
    {
        TextView messageLabel = (TextView)findViewById(R.id.message_label);
        messageLabel.setText(message);

        messageContainer.setVisibility(View.VISIBLE);
        // Clearing the listener stops a pending fade-out from setting the container to GONE after
        // it has been shown again.
        messageContainer.animate().setListener(null).setDuration(300).alpha(1);
    }

    public void hideMessage(boolean animate)
    {
        if (animate) {
            // The container becomes GONE only after the fade-out ends; without animation it is
            // hidden at once and its alpha is left as it is.
            messageContainer.animate().setListener(new AnimatorEndListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    messageContainer.setVisibility(View.GONE);
                }
            }).setDuration(300).alpha(0);
        }
        else {
            messageContainer.setVisibility(View.GONE);
        }
    }
}
