/*
 * A FrameLayout holding a stack of ModulePage views that animates between them. pageList mirrors
 * the navigation stack, and its last entry is the top page. Adding, replacing and removing each
 * animate through changePage first and then update the list. An outgoing page leaves the view tree
 * at once when no disappear animation is set, and otherwise only after its animation ends.
 */
package dk.dortenix.autoapps.DisplayElement.Module.BaseModule;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import dk.dortenix.SID220312.R;
import dk.dortenix.autoapps.UtilityGroup.AnimationEndListener;
import dk.dortenix.autoapps.UtilityGroup.Utility;

import java.util.ArrayList;

public class ModulePageContainer extends FrameLayout {

    /**
     * Bottom page first. Child views can still include pages that are animating out.
     */
    private final ArrayList<ModulePage> pageList = new ArrayList<ModulePage>();

    public ModulePageContainer(Context context) {
        super(context);
    }

    public ModulePageContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ModulePageContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public boolean hasSeveralPages() {
        return pageList.size() > 1;
    }

    public ModulePage getLastPage() {
        return pageList.size() == 0 ? null : pageList.get(pageList.size() - 1);
    }

    public void runAnimation(int animationId, View animationView) {
        runAnimation(animationId, animationView, null);
    }

    /**
     * The duration from the integer resource overrides the animation file's own, so every page
     * change runs at one speed; a null view is ignored.
     */
    public void runAnimation(int animationId, View animationView, Animation.AnimationListener listener) {
        if (animationView != null) {
            Context context = Utility.context;
            Animation move = AnimationUtils.loadAnimation(context, animationId);
            move.setDuration(context.getResources().getInteger(R.integer.module_change_animation_duration));
            move.setAnimationListener(listener);
            animationView.startAnimation(move);
        }
    }

    /**
     * changePage runs before the list changes, so getLastPage inside it still returns the outgoing
     * page.
     */
    public void addPage(ModulePage newPage, AnimationType animationType) {
        changePage(newPage, animationType);
        pageList.add(newPage);
    }

    /**
     * The stack keeps its size, or grows to one when it was empty.
     */
    public void replacePage(ModulePage newPage, AnimationType animationType) {
        changePage(newPage, animationType);
        if (pageList.size() > 0) {
            pageList.remove(pageList.size() - 1);
        }
        pageList.add(newPage);
    }

    /**
     * With stack [A, B], A animates in, B animates out, and the list becomes [A].
     */
    public void removePage(AnimationType animationType) {
        if (pageList.size() >= 2) {
            ModulePage newPage = pageList.get(pageList.size() - 2);
            changePage(newPage, animationType);
            pageList.remove(pageList.size() - 1);
        }
    }

    /**
     * The incoming page is added as a child before the outgoing one is handled.
     */
    private void changePage(View newPage, AnimationType animationType) {
        makeAppearAnimation(newPage, animationType);
        makeDisappearAnimation(getLastPage(), animationType);
    }

    private void makeDisappearAnimation(final View page, final AnimationType animationType) {
        if (page != null) {
            if (animationType.disappearAnimation == null) {
                removeView(page);
            } else {
                runAnimation(animationType.disappearAnimation, page, new AnimationEndListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Removal is posted, so the view is not removed from inside its own
                        // animation callback. A page that is on top again by then stays.
                        post(new Runnable() {
                            @Override
                            public void run() {
                                if (page != getLastPage()) {
                                    removeView(page);
                                }
                            }
                        });
                    }
                });
            }
        }
    }

    private void makeAppearAnimation(View page, AnimationType animationType) {
        if (page != null) {
            // A page brought back before its disappear animation ended is still a child, so it is
            // not added twice.
            if (page.getParent() == null) {
                addView(page);
            }
            if (animationType.appearAnimation != null) {
                runAnimation(animationType.appearAnimation, page);
            }
        }
    }
}
