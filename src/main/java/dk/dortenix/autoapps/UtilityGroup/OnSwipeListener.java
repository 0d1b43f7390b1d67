/*
 * Feeds each touch on the view into a GestureDetector that is built from Utility.context when the
 * listener is created, so that context must already be set. The inner listener claims every
 * gesture at its first event, then reports a tap or a mainly horizontal fling to the three
 * overridable hooks.
 */
package dk.dortenix.autoapps.UtilityGroup;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener that turns a horizontal fling into onSwipeLeft / onSwipeRight and a tap into
 * onTap. Each does nothing unless overridden.
 */
public class OnSwipeListener implements View.OnTouchListener {

    /**
     * Both limits must be met: distance in pixels, velocity in pixels per second.
     */
    private static final int SwipeDistance = 100;
    private static final int SwipeVelocity = 100;

    private final GestureDetector gestureDetector = new GestureDetector(Utility.context, new GestureListener());

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    public void onSwipeLeft() {
    }

    public void onSwipeRight() {
    }

    public void onTap() {
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent event) {
            // The gesture is only followed when its first event is taken
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            onTap();
            return true;
        }

        @Override
        public boolean onFling(MotionEvent start, MotionEvent end, float velocityX, float velocityY) {
            // Without a start event no distance can be measured, so the fling is left unclaimed.
            if (start == null) {
                return false;
            }

            float distanceX = end.getX() - start.getX();
            float distanceY = end.getY() - start.getY();
            // Example: 150 px across and 40 px down at 300 px/s passes; 150 across and 160 down
            // fails, because the vertical movement is larger.
            if (Math.abs(distanceX) <= Math.abs(distanceY) || Math.abs(distanceX) < SwipeDistance || Math.abs(velocityX) < SwipeVelocity) {
                return false;
            }

            if (distanceX > 0) {
                onSwipeRight();
            } else {
                onSwipeLeft();
            }
            return true;
        }
    }
}
