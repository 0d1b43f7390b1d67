/*
 * Pairs of optional animation resource ids, one played when a view appears and one when it
 * disappears; None leaves both null, so callers skip animating.
 */
package dk.dortenix.autoapps.DisplayElement.Module.BaseModule;

import dk.dortenix.SID220312.R;

public class AnimationType {
    public static final AnimationType None = new AnimationType(null, null);
    public static final AnimationType AppearFromRight = new AnimationType(R.anim.add_right, R.anim.remove_left);
    public static final AnimationType AppearFromLeft = new AnimationType(R.anim.add_left, R.anim.remove_right);

    public final Integer appearAnimation;
    public final Integer disappearAnimation;

    /**
     * The constructor is private, so the three constants are the only instances.
     */
    private AnimationType(Integer addAnim, Integer removeAnim) {
        appearAnimation = addAnim;
        disappearAnimation = removeAnim;

    }
}
