package dk.dortenix.autoapps.UtilityGroup;

import android.view.animation.Animation;

/**
 * View animation listener where only onAnimationEnd is left to write.
 */
public abstract class AnimationEndListener implements Animation.AnimationListener {

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
