/*
 * Hosts the main screen. It builds the layout, loads the department list and picks a start screen,
 * then places display elements (fragments) into a container through NavigationElementManager,
 * which it serves as delegate. The start screen is the dashboard when the stored current
 * department is in the fetched list; a one-entry list is chosen automatically first; otherwise the
 * department list is shown. After that, a launch segue or launch error passed in the intent is
 * acted on. A sliding side menu, a blocking overlay with progress bar, and a message panel with OK
 * or yes/no callbacks share the window. The handlers for that panel are held in fields until the
 * user answers.
 */
package dk.dortenix.autoapps;

import android.animation.Animator;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import dk.dortenix.SID220312.R;
import dk.dortenix.autoapps.DataManager.BaseDataManager;
import dk.dortenix.autoapps.DataManager.DepartmentData.DepartmentDataManager;
import dk.dortenix.autoapps.DataManager.DepartmentData.DepartmentInfo;
import dk.dortenix.autoapps.DataManager.SegueInfo;
import dk.dortenix.autoapps.DisplayElement.DisplayElement;
import dk.dortenix.autoapps.DisplayElement.DisplayElementFabric;
import dk.dortenix.autoapps.DisplayElement.NavigationDelegate;
import dk.dortenix.autoapps.Menu.SideMenu;
import dk.dortenix.autoapps.TopBar.TopBarPanel;
import dk.dortenix.autoapps.UtilityGroup.AnimatorEndListener;
import dk.dortenix.autoapps.UtilityGroup.Utility;

import java.util.List;

/**
 * Serves both as the NavigationDelegate of each display element it creates and as the Delegate of
 * its navigation manager, so UI requests from either come back here.
 */
public class AppNavigationActivity extends Activity implements NavigationDelegate, NavigationElementManager.Delegate
{
	/**
	 * The same instance serves the style check, the department list and the department choice for
	 * the lifetime of the activity.
	 */
	private final DepartmentDataManager departmentDataManager = new DepartmentDataManager();
	private final DisplayElementFabric moduleFabric = new DisplayElementFabric();
	private final NavigationElementManager navigationElementManager = new NavigationElementManager();

	private TopBarPanel topBar;
	@Nullable private SideMenu sideMenu;
	private View moveModuleView;
	private View moduleBlockView;
	private TextView messageLabel;

	/**
	 * Segue parsed from the launch intent; checkLaunchInfo shows it once and then sets it to null.
	 */
	@Nullable private SegueInfo launchInfo;
	/**
	 * Text of the "Launch error" extra; shown only when there is no launch segue, then cleared.
	 */
	@Nullable private String launchError;

	/**
	 * Set by the matching showMessage overload and cleared after one call; a later showMessage
	 * replaces a handler that was never answered.
	 */
	private YesNoMessageHandler yesNoMessageHandler;
	private OkMessageHandler okMessageHandler;

	/** Event */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Set first so Utility calls made during creation use this activity; onResume sets it
		// again because InitActivity also assigns it.
		Utility.context = this;

		//Called for its side effect only
		departmentDataManager.getCurrentDepartment();

		// Passing null instead of the saved bundle keeps the framework from restoring fragments of
		// an earlier instance; the saved-state case restarts InitActivity below.
		super.onCreate(null);

		// When recreated from saved state, control goes back to InitActivity so the startup
		// sequence runs again; no content is set up here, and this activity finishes.
		if (savedInstanceState != null)
		{
			Intent intent = new Intent(this, InitActivity.class);
			startActivity(intent);
			finish();
		}
		else
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			// parseIntent runs before loading so launchInfo is ready when checkLaunchInfo reads
			// it, and initContent runs first because the load callbacks use the top bar and the
			// navigation manager.
			parseIntent();

			initContent();
			loadDepartmentList();

			updateTopBarStyle();
		}
	}

	protected void parseIntent()
	{
		Intent intent = getIntent();
		if (intent != null)
		{
			// The start segue comes from LaunchOption; the error text is the plain extra that
			// InitActivity adds when a launch link has no segue.
			LaunchOption launchOption = LaunchOption.parseIntent(intent);
			if (launchOption != null)
				launchInfo = launchOption.startSegue;

			launchError = intent.getStringExtra("Launch error");
		}
	}

	@Override
	protected void onResume()
	{
		Utility.context = this;

		super.onResume();

		// Only when a department is already chosen, the UI is blocked while the style check runs.
		// If the style changed, the menu closes, the bar is restyled and the stack is reset to a
		// new dashboard.
		if (departmentDataManager.getCurrentDepartment() != null)
		{
			blockUserInterface();
			departmentDataManager.checkDepartmentStyle(new BaseDataManager.InfoRequestHandler<Boolean>()
			{
				@Override
				public void handleResponse(Boolean needUpdateStyle)
				{
					unblockUserInterface();

					if (needUpdateStyle)
					{
						hideSideMenu();
						updateTopBarStyle();
						DisplayElement dashboard = moduleFabric.createDashboard();
						navigationElementManager.setRootDisplayElement(dashboard);
					}
				}

				@Override
				public void handleError(Exception error)
				{
					showError(error);
				}
			});
		}

		// Runs on every resume, also when no department is set.
		updateTopBarStyle();
		hideKeyboard();
	}

	private void hideKeyboard()
	{
		View view = getCurrentFocus();
		if (view != null)
		{
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	private void updateTopBarStyle()
	{
		if (topBar != null)
			topBar.updateStyle();

		// setStatusBarColor exists only from Lollipop (API 21), hence the version check.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			getWindow().setStatusBarColor(Color.BLACK);
	}

	/** Event */
	@Override
	public void onBackPressed()
	{
		// Order of handling: an open side menu closes first; otherwise the top bar may consume the
		// press; otherwise one element is popped. When nothing can be popped, the home screen is
		// started, so this activity is left in place rather than finished by default back
		// handling.
		if (isSideMenuVisible())
			hideSideMenu();
		else if (topBar == null || !topBar.tryHandleBackAction())
			if (!navigationElementManager.popDisplayElement())
			{
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_MAIN)
						.addCategory(Intent.CATEGORY_HOME)
						.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
	}

	/** Event */
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// Results reach only the top element, and only on Android M or later, where runtime
		// permissions exist.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
			if (navigationElementManager.lastDisplayElement != null)
				navigationElementManager.lastDisplayElement.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	/** Actions */
	private int getSideMenuWidth()
	{
		// Screen width less the top bar's back-button area, e.g. 1080 − 144 = 936 px. It needs
		// topBar, so it can only be used after initContent.
		return Utility.deviceWidth - topBar.getBackButtonPlaceWidth();
	}

	/** Actions */
	private void initContent()
	{
		setContentView(R.layout.activity_navigation);

		moveModuleView = findViewById(R.id.movable_element);
		moduleBlockView = findViewById(R.id.module_block);
		topBar = (TopBarPanel) findViewById(R.id.top_panel);
		topBar.initContent();

		View sideMenuContainer = findViewById(R.id.side_menu_container);
		// Set before layout so the container is as wide as the offset showSideMenu slides the
		// module view by.
		sideMenuContainer.getLayoutParams().width = getSideMenuWidth();
		sideMenu = (SideMenu) getFragmentManager().findFragmentById(R.id.side_menu);
		sideMenu.delegate = this;
		// The manager gets this activity and the top bar, so its callbacks reach the methods here.
		navigationElementManager.delegate = this;
		navigationElementManager.topBar = topBar;

		messageLabel = (TextView) findViewById(R.id.message_label);
	}

	/** Actions */
	private void loadDepartmentList()
	{
		// On failure checkDepartment still runs with null, so the department list is placed as
		// start screen before the error is shown.
		departmentDataManager.requestDepartmentList(new DepartmentDataManager.DepartmentListHandler()
		{
			@Override
			public void handleDepartmentList(List<DepartmentInfo> departmentList)
			{
				checkDepartment(departmentList);
			}

			@Override
			public void handleError(Exception error)
			{
				checkDepartment(null);

				showError(error);
			}
		});
	}

	/** Actions */
	private void checkDepartment(List<DepartmentInfo> departmentList)
	{
		// The stored department counts only if the fetched list contains it (by equals); a missing
		// list or a department no longer offered clears it.
		DepartmentInfo department = departmentDataManager.getCurrentDepartment();
		if (departmentList == null || !departmentList.contains(department))
			department = null;

		if (department != null)
		{
			DisplayElement startModule = moduleFabric.createDashboard();
			navigationElementManager.setRootDisplayElement(startModule);
		}
		else
		{
			// Example: a list of exactly one department is chosen automatically, and on success
			// checkDepartment runs again with the same list. The return keeps checkLaunchInfo from
			// running here, since the repeated check reaches it.
			if (departmentList != null && departmentList.size() == 1)
			{
				departmentDataManager.chooseDepartment(departmentList.get(0), new BaseDataManager.EmptyRequestHandler()
				{
					@Override
					public void handleResponse()
					{
						checkDepartment(departmentList);
					}

					@Override
					public void handleError(Exception error)
					{
						// Without a list the check shows the department list, so a failed choice
						// is not sent again at once.
						showError(error);
						checkDepartment(null);
					}
				});

				return;
			}

			DisplayElement startModule = moduleFabric.createDepartmentList();
			navigationElementManager.setInitialDisplayElement(startModule);
		}

		// Reached once per finished check, after a start element is placed, so a launch module
		// goes on top of it.
		checkLaunchInfo();
	}

	/** Actions */
	private void checkLaunchInfo()
	{
		if (launchInfo != null)
		{
			// showModule is posted 100 ms later rather than run inside this check; clearing
			// launchInfo in the runnable means the segue is shown once. A launch error is ignored
			// while a segue is present.
			Handler handler = new Handler();
			handler.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					showModule(launchInfo);
					launchInfo = null;
				}
			}, 100);
		}
		else if (launchError != null)
		{
			showMessage(launchError);
			launchError = null;
		}
	}

	/** Actions */
	@Override
	public void showError(Exception e)
	{
		// toString gives the exception class name followed by its message.
		String message = e.toString();
		showMessage(message);
	}

	/** Actions */
	@Override
	public void showMessage(String message)
	{
		findViewById(R.id.base_message_panel).setVisibility(View.VISIBLE);
		findViewById(R.id.yesno_message_panel).setVisibility(View.GONE);
		showMessageView(message);
	}

	/** Actions */
	@Override
	public void showMessage(String message, OkMessageHandler handler)
	{
		// Stored so hideMessage can call it once when the message is dismissed.
		this.okMessageHandler = handler;
		findViewById(R.id.base_message_panel).setVisibility(View.VISIBLE);
		findViewById(R.id.yesno_message_panel).setVisibility(View.GONE);
		showMessageView(message);
	}

	/** Actions */
	@Override
	public void showMessage(String message, YesNoMessageHandler handler)
	{
		this.yesNoMessageHandler = handler;
		findViewById(R.id.base_message_panel).setVisibility(View.GONE);
		findViewById(R.id.yesno_message_panel).setVisibility(View.VISIBLE);
		showMessageView(message);
	}

	/** Actions */
	private void showMessageView(String message)
	{
		// The overlay and message fade in while the spinner fades out, so a message shown during
		// blockUserInterface replaces the spinner but input stays blocked until dismissal.
		messageLabel.setText(message);

		showSystemView(R.id.block_view);
		showSystemView(R.id.message_view);
		hideSystemView(R.id.progress_bar);
	}

	/** Resource event */
	@SuppressWarnings("UnusedParameters")
	public void acceptMessage(View v)
	{
		// hideMessage runs first, so a pending OK handler from an earlier message also fires
		// before the yes callback.
		hideMessage(v);
		if (yesNoMessageHandler != null)
		{
			yesNoMessageHandler.acceptRequest();
			yesNoMessageHandler = null;
		}
	}

	/** Resource event */
	@SuppressWarnings("UnusedParameters")
	public void declineMessage(View v)
	{
		hideMessage(v);
		if (yesNoMessageHandler != null)
		{
			yesNoMessageHandler.declineRequest();
			yesNoMessageHandler = null;
		}
	}

	/** Resource event */
	@SuppressWarnings("UnusedParameters")
	public void hideMessage(View v)
	{
		// Called directly or through acceptMessage and declineMessage; the OK handler is cleared
		// after one call so a later dismissal does not run it again.
		hideSystemView(R.id.block_view);
		hideSystemView(R.id.message_view);
		if (okMessageHandler != null)
		{
			okMessageHandler.action();
			okMessageHandler = null;
		}
	}

	/** Resource */
	private boolean isSideMenuVisible()
	{
		// Any offset counts as open, including partway through either slide animation.
		return this.moveModuleView.getX() > 0;
	}

	/** Actions */
	@Override
	public void changeSideMenuVisibility()
	{
		if (isSideMenuVisible())
			hideSideMenu();
		else
			showSideMenu();

	}

	/** Actions */
	@Override
	public void showSideMenu()
	{
		// Content is refreshed before the slide; moduleBlockView is visible while the menu is open
		// and hidden again by hideSideMenu.
		sideMenu.updateContent();

		int offset = getSideMenuWidth();
		int duration = getResources().getInteger(R.integer.side_menu_show_animation_duration);
		moveModuleView.animate().translationX(offset).setDuration(duration);
		this.moduleBlockView.setVisibility(View.VISIBLE);
	}

	/** Actions */
	@Override
	public void hideSideMenu()
	{
		int duration = getResources().getInteger(R.integer.side_menu_show_animation_duration);
		moveModuleView.animate().translationX(0.0F).setDuration(duration);
		this.moduleBlockView.setVisibility(View.INVISIBLE);
	}

	/** Actions */
	@Override
	public void blockUserInterface()
	{
		// Both views are hidden again by unblockUserInterface, which also hides an overlay put up
		// by a message.
		showSystemView(R.id.block_view);
		showSystemView(R.id.progress_bar);
	}

	/** Actions */
	@Override
	public void unblockUserInterface()
	{
		hideSystemView(R.id.block_view);
		hideSystemView(R.id.progress_bar);
	}

	/** Actions */
	private void showSystemView(final int viewId)
	{
		final View systemView = findViewById(viewId);
		if (systemView != null)
		{
			// setListener(null) drops an end listener left by a hide animation, so it cannot make
			// the view invisible after this fade-in starts.
			systemView.setVisibility(View.VISIBLE);
			systemView.animate()
					.setListener(null)
					.alpha(1.0F)
					.setDuration(200);
		}
	}

	/** Actions */
	private void hideSystemView(final int viewId)
	{
		final View systemView = findViewById(viewId);
		if (systemView != null)
		{
			// The view stays VISIBLE at falling alpha and becomes INVISIBLE only when the 200 ms
			// fade ends.
			systemView.animate()
					.alpha(0.0F)
					.setDuration(200)
					.setListener(new AnimatorEndListener()
					{
						@Override
						public void onAnimationEnd(Animator animation)
						{
							systemView.setVisibility(View.INVISIBLE);
						}
					});
		}
	}

	/** Actions */
	@Override
	public void showRootModule(SegueInfo info)
	{
		// If the requested segue equals the current element's source, only the side menu closes.
		// Otherwise a new element from the factory replaces the whole stack; a null element is
		// ignored.
		Object source = navigationElementManager.getCurrentElementSource();
		if (source != null && source.equals(info))
		{
			hideSideMenu();
			return;
		}

		updateTopBarStyle();
		DisplayElement displayElement = moduleFabric.createDisplayElement(info);
		if (displayElement != null)
		{
			displayElement.delegate = this;
			navigationElementManager.setRootDisplayElement(displayElement);
		}
	}

	/** Actions */
	@Override
	public void showModule(SegueInfo info)
	{
		// Same duplicate check as showRootModule, but the new element is pushed on top, so back
		// returns to the previous one.
		Object source = navigationElementManager.getCurrentElementSource();
		if (source != null && source.equals(info))
		{
			hideSideMenu();
			return;
		}

		updateTopBarStyle();
		DisplayElement displayElement = moduleFabric.createDisplayElement(info);
		if (displayElement != null)
		{
			displayElement.delegate = this;
			navigationElementManager.pushDisplayElement(displayElement);
		}
	}

	/** Actions */
	@Override
	public void closeModule()
	{
		navigationElementManager.popDisplayElement();
	}

	/** Actions */
	@Override
	public void hideElementInContainer(DisplayElement element)
	{
		getFragmentManager().beginTransaction().remove(element).commit();
	}

	/** Actions */
	@Override
	public void showElementInContainer(final DisplayElement element)
	{
		try
		{
			// If the commit throws, the same element is tried again every 300 ms with no limit;
			// delegate is set only after a commit that does not throw.
			getFragmentManager().beginTransaction().add(R.id.module_container, element).commit();
			element.delegate = this;
		}
		catch (Exception e)
		{
			//Retry after a delay
			Handler handler = new Handler();
			handler.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					showElementInContainer(element);
				}
			}, 300);
		}
	}

	/** Actions */
	@Override
	public void showElementGlobal(DisplayElement element)
	{
		// Global elements go into root_view rather than module_container, are not handed to the
		// navigation manager and get no delegate here.
		getFragmentManager().beginTransaction().add(R.id.root_view, element).commit();
	}
}
