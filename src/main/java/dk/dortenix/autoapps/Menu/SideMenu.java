/*
 * Builds and refreshes a side menu fragment from the current department's data. onCreateView
 * inflates the layout and fills a list of fixed entries; each onResume calls updateContent.
 * updateContent rebuilds the menu only when the department id has changed, in this order: logo,
 * each group title followed by its active entries, the fixed entries, then a version footer.
 * Clicking an entry plays a short colored overlay animation and passes that entry's SegueInfo to
 * the NavigationDelegate.
 */
package dk.dortenix.autoapps.Menu;

import android.app.Fragment;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.emilsjolander.components.StickyScrollViewItems.StickyScrollView;
import com.koushikdutta.urlimageviewhelper.UrlImageViewCallback;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import dk.dortenix.SID220312.R;
import dk.dortenix.autoapps.DataManager.DepartmentData.DepartmentDataManager;
import dk.dortenix.autoapps.DataManager.DepartmentData.DepartmentFullInfo;
import dk.dortenix.autoapps.DataManager.InitialData.InitialDataManager;
import dk.dortenix.autoapps.DataManager.SegueInfo;
import dk.dortenix.autoapps.DisplayElement.NavigationDelegate;
import dk.dortenix.autoapps.UtilityGroup.AnimationEndListener;
import dk.dortenix.autoapps.UtilityGroup.Style.StyleViewManager;
import dk.dortenix.autoapps.UtilityGroup.Style.VisualStyle;
import dk.dortenix.autoapps.UtilityGroup.Utility;

import java.util.ArrayList;

public class SideMenu extends Fragment {
    /**
     * Applied to the whole list after each rebuild so every newly inflated view gets styled.
     */
    private final StyleViewManager styleViewManager = new StyleViewManager();

    /**
     * Receives showRootModule on entry clicks; while null, clicks only animate.
     */
    public NavigationDelegate delegate = null;

    /**
     * Kept from onCreateView because the create methods inflate rows outside that call.
     */
    private LayoutInflater inflater;

    private StickyScrollView stickyScrollView;
    private ViewGroup contentListView;

    /**
     * Id of the department last drawn; it starts null, so the first department found always
     * triggers a rebuild.
     */
    private Integer currentInfoId = null;


    /**
     * Appended to the menu after the department's own groups on every rebuild.
     */
    private ArrayList<SegueInfo> staticElementInfoList = new ArrayList<SegueInfo>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.side_menu, container, false);
        this.inflater = inflater;

        stickyScrollView = (StickyScrollView) rootView.findViewById(R.id.sticky_scroll_view);
        contentListView = (ViewGroup) rootView.findViewById(R.id.side_menu_content);

        createStaticElements();

        return rootView;
    }

    /**
     * Builds up to three fixed entries, each a resource title with a fixed identifier string:
     * Profile when the boolean resource is set, Share when both store links are present, and Terms
     * always.
     */
    private void createStaticElements() {
        final Resources resources = Utility.context.getResources();

        if (resources.getBoolean(R.bool.side_menu_has_profile)) {
            SegueInfo profile = new SegueInfo(resources.getString(R.string.side_menu_profile), "Profile");
            staticElementInfoList.add(profile);
        }

        String androidLink = InitialDataManager.getAndroidMarketLink();
        String iOSLink = InitialDataManager.getiOSMarketLink();
        // Share is offered only if both store links are non-null and non-empty; if either is
        // missing the entry is left out.
        if(androidLink != null && androidLink.length() > 0 && iOSLink != null && iOSLink.length() > 0) {
            SegueInfo share = new SegueInfo(resources.getString(R.string.side_menu_share), "Share");
            staticElementInfoList.add(share);

        }
        SegueInfo about = new SegueInfo(resources.getString(R.string.side_menu_about), "Terms");
        staticElementInfoList.add(about);
    }

    public void onResume() {
        super.onResume();

        updateContent();
    }

    public void updateContent() {
        DepartmentDataManager departmentDataManager = new DepartmentDataManager();
        DepartmentFullInfo departmentInfo = departmentDataManager.getCurrentDepartment();

        // See if we need to update the DepartmentInfo
        if (departmentInfo != null
                && !departmentInfo.id.equals(currentInfoId)) {
            currentInfoId = departmentInfo.id;

            // Clears the old rows first, because every create method below appends to the end of
            // this container.
            contentListView.removeAllViews();

            createLogo(departmentInfo.logo);

            // Group titles and their entries are added in list order, so each title sits directly
            // above its own entries.
            for (DepartmentFullInfo.SegueInfoGroup groupInfo : departmentInfo.sideMenuSegueList) {
                createGroup(groupInfo.title);

                for (SegueInfo segueInfo : groupInfo.infoList) {
                    createElement(segueInfo);
                }
            }

            for (SegueInfo segueInfo : staticElementInfoList) {
                createStaticElement(segueInfo);
            }

            createFooter();

            // The sticky scroll view is told its children changed so it picks up the new rows, and
            // is scrolled back to the top for the new department.
            stickyScrollView.notifyStickyAttributeChanged();
            stickyScrollView.scrollTo(0, 0);
            styleViewManager.styleView(contentListView);
        }
    }

    private void createGroup(String groupTitle) {
        View groupItem = inflater.inflate(R.layout.side_menu_group, contentListView, false);
        contentListView.addView(groupItem);

        TextView titleLabel = (TextView) groupItem.findViewById(R.id.group_title);
        titleLabel.setText(groupTitle);
    }

    private void createElement(final SegueInfo info) {
        // Inactive entries are skipped completely, so they get no row and no click handler.
        if(info.active) {
            final View elementView = inflater.inflate(R.layout.side_menu_element, contentListView, false);
            elementView.setBackgroundColor(VisualStyle.instance.sideMenu.listBackgroundColor);
            contentListView.addView(elementView);

            TextView titleLabel = (TextView) elementView.findViewById(R.id.element_title);
            titleLabel.setText(info.title);
            titleLabel.setTextColor(VisualStyle.instance.general.primaryColor);

            final ImageView iconView = (ImageView) elementView.findViewById(R.id.icon_view);
            // The icon is loaded from a URL and, once loaded, masked with the side menu icon color
            // before it is shown in this row's icon view.
            UrlImageViewHelper.loadUrlDrawable(Utility.context, info.icon, new UrlImageViewCallback() {
                @Override
                public void onLoaded(ImageView imageView, Bitmap loadedBitmap, String url, boolean loadedFromCache) {
                    Bitmap maskedImage = Utility.createMaskImage(loadedBitmap, VisualStyle.instance.sideMenu.iconColor);
                    iconView.setImageBitmap(maskedImage);
                }
            });

            setupElementClickListener(elementView, info);
        }
    }

    private void createStaticElement(final SegueInfo info) {
        // Fixed entries use their own layout and get no icon or colors here; only the title is
        // set.
        final View elementView = inflater.inflate(R.layout.side_menu_static_element, contentListView, false);

        contentListView.addView(elementView);

        TextView titleLabel = (TextView) elementView.findViewById(R.id.element_title);
        titleLabel.setText(info.title);

        setupElementClickListener(elementView, info);
    }

    private void createLogo(String logo) {
        View logoItem = inflater.inflate(R.layout.side_menu_logo, contentListView, false);
        contentListView.addView(logoItem);

        ImageView logoView = (ImageView) logoItem.findViewById(R.id.logo_view);
        // The logo is fetched from its URL straight into the image view.
        UrlImageViewHelper.setUrlDrawable(logoView, logo);
    }

    private void createFooter() {
        View footerView = inflater.inflate(R.layout.side_menu_footer, contentListView, false);
        footerView.setBackgroundColor(VisualStyle.instance.sideMenu.backgroundColor);

        TextView titleLabel = (TextView) footerView.findViewById(R.id.version_label);
        // Shows the app's version name and build number, for example "Version 2.1 Build 40" when
        // those are the two values returned.
        titleLabel.setText("Version " + Utility.getVersionName() + " Build " + Utility.getBuildNumber());

        contentListView.addView(footerView);
    }

    private void setupElementClickListener(final View elementView, final SegueInfo info) {
        elementView.setClickable(true);
        elementView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only container rows can host the overlay view, so other views skip the animation
                // but still navigate.
                if(elementView instanceof ViewGroup){
                    final ViewGroup container = (ViewGroup)elementView;
                    runSelectAnimation(container);
                }

                // Navigation starts at once, without waiting for the animation to finish.
                if (delegate != null) {
                    delegate.showRootModule(info);
                }
            }
        });
    }

    private void runSelectAnimation(final ViewGroup container) {
        final View coloredView = new View(Utility.context);
        coloredView.setBackgroundColor(VisualStyle.instance.general.primaryActionColor);
        // The overlay fills its container with the primary action color; the FrameLayout
        // parameters assume the row is a frame-style container.
        coloredView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        container.addView(coloredView);

        Animation selectAnimation = AnimationUtils.loadAnimation(Utility.context, R.anim.list_selection);
        selectAnimation.setAnimationListener(new AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // Removal is posted so it runs after the animation callback returns instead of
                // changing the view tree from inside that callback.
                container.post(new Runnable() {
                    @Override
                    public void run() {
                        container.removeView(coloredView);
                    }
                });
            }
        });

        coloredView.startAnimation(selectAnimation);
    }
}
