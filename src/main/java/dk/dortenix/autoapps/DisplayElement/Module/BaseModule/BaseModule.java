/*
 * Base for a screen that shows a stack of pages inside a ModulePageContainer and keeps a connected
 * top bar in step with the page on top. onCreateView inflates the layout, finds the container and
 * background, plays any insert animation requested before the view existed, then has the subclass
 * add its first page through showFirstPage. showPage scales and styles a page, pushes or replaces
 * it in the container and refreshes the top bar, while returnToPreviousPage pops it again. The top
 * bar calls back into this class as its delegate.
 */
package dk.dortenix.autoapps.DisplayElement.Module.BaseModule;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewCallback;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import dk.dortenix.SID220312.R;
import dk.dortenix.autoapps.DataManager.BaseDataManager;
import dk.dortenix.autoapps.DisplayElement.DisplayElement;
import dk.dortenix.autoapps.TopBar.TopBarDelegate;
import dk.dortenix.autoapps.TopBar.TopBarPanel;
import dk.dortenix.autoapps.UtilityGroup.AnalyticsManager;
import dk.dortenix.autoapps.UtilityGroup.Utility;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseModule extends DisplayElement implements TopBarDelegate {

    protected ModulePageContainer pageContainer;
    protected ImageView background;
    private TopBarPanel topBar;
    private View rootView;
    /**
     * Holds an animation requested by runInsertAnimation before onCreateView ran; null means none
     * is pending.
     */
    private AnimationType insertAnimation = null;

    /**
     * Starts a load for each URL and calls the handler from the onLoaded callback that empties the
     * copied list. For example, with [a, b] each callback removes its own link, and the handler
     * fires after the second one. With an empty list no load starts, so the handler is never
     * called.
     */
    protected static void prepareResources(List<String> resources, final BaseDataManager.EmptyRequestHandler handler) {
        // A copy is counted down, so the caller's list is left unchanged.
        final List<String> loadTask = new ArrayList<String>(resources);
        for (final String link : resources) {
            UrlImageViewHelper.loadUrlDrawable(Utility.context, link, new UrlImageViewCallback() {
                @Override
                public void onLoaded(ImageView imageView, Bitmap loadedBitmap, String url, boolean loadedFromCache) {
                    loadTask.remove(link);

                    if (loadTask.size() == 0) {
                        handler.handleResponse();
                    }
                }
            });
        }
    }

    @Override
    public void onShow() {
        super.onShow();
        // Logs the page currently on top, so coming back to this module records the page the user
        // actually sees.
        if (pageContainer != null) {
            ModulePage lastPage = pageContainer.getLastPage();
            if (lastPage != null) {
                AnalyticsManager.sharedManager().logScreenSegue(lastPage.getName());
            }
        }
    }

    @Override
    public void prepare(final PrepareHandler handler) {
        // Nothing needs loading, so preparation completes at once with the default display type.
        handler.prepareCompleted(DisplayType.Default);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.module, container, false);
        // A clickable root consumes touches, so they do not pass through to views behind the
        // module.
        rootView.setClickable(true);

        pageContainer = (ModulePageContainer) rootView.findViewById(R.id.page_container);
        background = (ImageView) rootView.findViewById(R.id.background);

        // rootView is set by now, so runInsertAnimation takes its animating branch instead of
        // storing the animation again.
        if (insertAnimation != null) {
            runInsertAnimation(insertAnimation);
        }
        // The container must already be found here, because the subclass's first showPage call
        // adds pages to it.
        showFirstPage();
        updateTopBar();

        return rootView;
    }

    /**
     * Design width, before device scaling, that page content is laid out for; null, the default,
     * turns scaling off.
     */
    protected Integer scaleStandardWidth() {
        return null;
    }

    /**
     * Needs the container's height. Before the first layout that height is 0, so the work is
     * posted to run after the container has been measured.
     */
    private void scalePage(final ModulePage page) {
        if (pageContainer != null) {
            final int height = pageContainer.getHeight();
            if (height > 0) {
                scalePage(page, height);
            } else {
                // Container not laid out yet; scale once its height is known
                pageContainer.post(new Runnable() {
                    @Override
                    public void run() {
                        int height = pageContainer.getHeight();
                        scalePage(page, height);

                    }
                });
            }
        }
    }

    /**
     * Example: standard width 320 with deviceScale 2 gives 640, and a device width of 1080 gives
     * scale 1.6875. For a container height of 1200 the layout becomes 640 by 711, centered, so
     * after scaling it fills 1080 by about 1200.
     */
    private void scalePage(final ModulePage page, int moduleContainerHeight) {
        Integer standardWidth = scaleStandardWidth();
        if (standardWidth != null) {
            float standardWidthScaled = standardWidth * Utility.deviceScale;
            float scaleSize = Utility.deviceWidth / standardWidthScaled;

            // When scaling is on, each page layout needs a view with id container.
            View container = page.findViewById(R.id.container);
            container.setScaleX(scaleSize);
            container.setScaleY(scaleSize);

            FrameLayout.LayoutParams layoutParams =
                    new FrameLayout.LayoutParams((int) standardWidthScaled, (int) (moduleContainerHeight / scaleSize), Gravity.CENTER);
            container.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void connectTopBar(TopBarPanel topBar) {
        this.topBar = topBar;
        // Registers this module as the bar's delegate, so the bar's back, menu, close and option
        // actions reach these overrides.
        this.topBar.delegate = this;
        updateTopBar();
    }

    @Override
    public void runInsertAnimation(AnimationType animation) {
        // Before onCreateView there is no view to animate, so the animation is kept and played
        // once the view is created.
        if (rootView == null) {
            insertAnimation = animation;
        } else {
            if (animation.appearAnimation != null) {
                pageContainer.runAnimation(animation.appearAnimation, rootView);
            }
            updateTopBar();
        }
    }

    @Override
    public void runRemoveAnimation(AnimationType animation, final Animation.AnimationListener listener) {
        View view = getView();
        // When there is nothing to animate, the listener is still told the animation ended, with a
        // null animation, so callers waiting on it go on.
        if (animation.disappearAnimation != null && view != null) {
            pageContainer.runAnimation(animation.disappearAnimation, view, listener);
        } else if (listener != null) {
            listener.onAnimationEnd(null);
        }
    }

    public void showPage(ModulePage newPage) {
        showPage(newPage, AnimationType.None);
    }

    public void showPage(ModulePage newPage, AnimationType animationType) {
        showPage(newPage, animationType, true);
    }

    /**
     * When addPageToStack is true the page is pushed, so going back returns to the page below it.
     * When false, it replaces the top page.
     */
    public void showPage(ModulePage newPage, AnimationType animationType, boolean addPageToStack) {
        hideKeyboard();

        scalePage(newPage);
        styleViewManager.styleView(newPage);
        addPageToContainer(newPage, animationType, addPageToStack);
        updateTopBar();
    }

    /**
     * The segue is logged before the container changes.
     */
    private void addPageToContainer(ModulePage newPage, AnimationType animationType, boolean addPageToStack) {
        if (newPage != null) {
            AnalyticsManager.sharedManager().logScreenSegue(newPage.getName());
        }
        if (addPageToStack) {
            pageContainer.addPage(newPage, animationType);
        } else {
            pageContainer.replacePage(newPage, animationType);
        }
    }

    /**
     * Copies the top page's settings onto the bar. The title comes from a string, else a string
     * resource id, else it is empty. The option button shows an image, else text, else it is
     * hidden. Nothing happens until the container, a shown page and the bar all exist.
     */
    protected void updateTopBar() {
        if (pageContainer != null) {
            ModulePage modulePage = pageContainer.getLastPage();
            if (modulePage != null && topBar != null) {
                topBar.updateBackButton();

                if (modulePage.topBarBackgroundIsVisible()) {
                    topBar.showTopPanelBackground();
                } else {
                    topBar.hideTopPanelBackground();
                }

                if (modulePage.getTitle() != null) {
                    topBar.changeTitle(modulePage.getTitle());
                } else if (modulePage.getTitleID() != null) {
                    String title = Utility.context.getResources().getString(modulePage.getTitleID());
                    topBar.changeTitle(title);
                } else {
                    topBar.changeTitle("");
                }

                if (modulePage.getOptionButtonImage() != null) {
                    topBar.showOptionButtonWithImage(modulePage.getOptionButtonImage(), modulePage.getOptionButtonAdditionalImage(), modulePage.getOptionButtonIndex());
                } else if (modulePage.getOptionButtonTitle() != null) {
                    topBar.showOptionButtonWithText(modulePage.getOptionButtonTitle());
                } else {
                    topBar.hideOptionButton();
                }
            }
        }
    }

    @Override
    public void returnToPreviousPage() {
        hideKeyboard();
        // With fewer than two pages the container leaves the stack as it is, but the bar is still
        // refreshed.
        pageContainer.removePage(AnimationType.AppearFromLeft);
        updateTopBar();
    }

    @Override
    public void showSideMenu() {
        hideKeyboard();
        if (delegate != null) {
            delegate.changeSideMenuVisibility();
        }
    }

    @Override
    public void closeDisplayElement() {
        hideKeyboard();
        if (delegate != null) {
            delegate.closeModule();
        }
    }

    /**
     * Empty by default; pages that show an option button need a subclass to handle its tap.
     */
    @Override
    public void optionButtonAction() {
    }

    @Override
    public boolean hasStackPages() {
        // True only when a page lies below the top one, so there is somewhere to go back to.
        return pageContainer != null && pageContainer.hasSeveralPages();
    }

    protected abstract void showFirstPage();
}
