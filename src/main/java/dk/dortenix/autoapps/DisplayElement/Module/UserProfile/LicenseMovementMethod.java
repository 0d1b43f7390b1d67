/*
 * Turns a text view's touch handling into a single callback: each press runs the listener, and
 * every touch event is reported as consumed without the usual link handling.
 */
package dk.dortenix.autoapps.DisplayElement.Module.UserProfile;

import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.widget.TextView;

public class LicenseMovementMethod extends LinkMovementMethod
{
    public Runnable listener;

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event)
    {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN)
        {
            listener.run();
        }

        return true;
    }
}
