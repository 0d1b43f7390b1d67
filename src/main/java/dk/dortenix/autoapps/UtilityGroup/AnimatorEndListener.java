package dk.dortenix.autoapps.UtilityGroup;

import android.animation.Animator;

/**
 * Animator listener where only onAnimationEnd is left to write.
 */
public abstract class AnimatorEndListener implements Animator.AnimatorListener {

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
