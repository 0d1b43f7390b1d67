/*
 * Runs the startup sequence: set up utilities and crash reporting, show a splash, register the
 * device, optionally switch department from a launch link, then open AppNavigationActivity.
 * Registration starts once a push-notification choice is stored; the allow and disallow buttons
 * store it and start registration. Registration returns a splash link and tracking id, after which
 * the launch intent is parsed and a named department is looked up and chosen. Navigation starts
 * when both departmentWasLoaded and splashWasShown are true, so whichever finishes last triggers
 * it. Failures in registration or the department steps show the error and retry registration after
 * 500 ms.
 */
package dk.dortenix.autoapps;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.koushikdutta.urlimageviewhelper.UrlImageViewCallback;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import dk.dortenix.SID220312.R;
import dk.dortenix.autoapps.DataManager.BaseDataManager;
import dk.dortenix.autoapps.DataManager.DepartmentData.DepartmentDataManager;
import dk.dortenix.autoapps.DataManager.DepartmentData.DepartmentInfo;
import dk.dortenix.autoapps.DataManager.InitialData.InitialDataManager;
import dk.dortenix.autoapps.Notification.NotificationMessageService;
import dk.dortenix.autoapps.UtilityGroup.AnalyticsManager;
import dk.dortenix.autoapps.UtilityGroup.Utility;

import io.fabric.sdk.android.Fabric;

import java.util.List;

public class InitActivity extends Activity
{
	private final InitialDataManager initialDataManager = new InitialDataManager();
	private final DepartmentDataManager departmentDataManager = new DepartmentDataManager();

	/**
	 * splashWasLoaded marks a finished registration; splashWasShown and departmentWasLoaded are
	 * the two conditions showNavigationActivity waits for.
	 */
	private boolean splashWasLoaded = false;
	private boolean splashWasShown = false;
	private boolean departmentWasLoaded = false;

	private TextView errorMessageView;
	private View notificationConfirmView;

	/**
	 * The reconnect handler is kept so onDestroy can cancel a pending retry; the splash handler
	 * also records that a timer was armed, since startSplashTimer arms only one.
	 */
	private Handler reconnectDelayHandler;
	private Handler splashDelayHandler;

	private LaunchOption launchOption;

	/** Event */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Setup errors are held so that super.onCreate still runs before showError is called.
		Exception err = null;
		try
		{
			Utility.context = this;
			Utility.initialize();
		}
		catch (Exception e)
		{
			err = e;
		}

		super.onCreate(savedInstanceState);

		if (err != null)
			showError(err);
		else
			try
			{
				init();
			}
			catch (Exception e)
			{
				showError(e);
			}
	}

	/** Service */
	private void init()
	{
		Fabric.with(this, new Crashlytics());
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		setContentView(R.layout.activity_init);
		errorMessageView = (TextView) findViewById(R.id.error_message);
		notificationConfirmView = findViewById(R.id.notification_message);

		// With null the stored link is used; splashWasLoaded is still false here, so this call
		// always arms the 5 s timer and starts loading the image.
		updateSplash(null);

		// Registration starts here only when a push choice was stored earlier; otherwise the
		// confirm panel waits for a button.
		if (checkNotificationConfirm())
			registerDevice();
	}

	/** Event */
	@Override
	protected void onResume()
	{
		Utility.context = this;

		super.onResume();
	}

	/** Event */
	@Override
	protected void onDestroy()
	{
		// A pending reconnect is dropped with the screen.
		if (reconnectDelayHandler != null)
			reconnectDelayHandler.removeCallbacksAndMessages(null);

		super.onDestroy();
	}

	/** Actions */
	private boolean checkNotificationConfirm()
	{
		boolean result;
		if (NotificationMessageService.isPushDisplayOptionsDefined(this))
		{
			result = true;
			hideNotificationConfirm();
		}
		else
		{
			result = false;
			showNotificationConfirm();
		}
		return result;
	}

	/** Actions */
	private void showNotificationConfirm()
	{
		notificationConfirmView.setVisibility(View.VISIBLE);
	}

	/** Actions */
	private void hideNotificationConfirm()
	{
		notificationConfirmView.setVisibility(View.GONE);
	}

	/** Resource event */
	public void allowPushNotification(View v)
	{
		// Both buttons register the device; only the stored flag differs.
		registerDevice();
		NotificationMessageService.setPushDisplayOptions(true, this);
	}

	/** Resource event */
	public void disallowPushNotification(View v)
	{
		registerDevice();
		NotificationMessageService.setPushDisplayOptions(false, this);
	}

	/** Actions */
	private void registerDevice()
	{
		hideNotificationConfirm();
		// Each attempt, including each retry, sends a new request; any exception thrown while
		// applying the result goes to the retry path.
		initialDataManager.registerDevice(new InitialDataManager.RegisterHandler()
		{
			@Override
			public void registerComplete(String splashLink, String appTrackId)
			{
				try
				{
					splashWasLoaded = true;
					updateSplash(splashLink);

					AnalyticsManager.sharedManager().setTrackId(appTrackId);

					parseLaunchLink();
				}
				catch (Exception e)
				{
					//show error
					relaunchConnectByError(e);
				}
			}

			@Override
			public void handleError(Exception error)
			{
				relaunchConnectByError(error);
			}
		});
	}

	/** Actions */
	private void parseLaunchLink()
	{
		// Without a launch option no department is switched; otherwise its department id is looked
		// up.
		launchOption = LaunchOption.parseIntent(getIntent());
		if (launchOption == null)
			loadDepartments(null);
		else
			loadDepartments(launchOption.departmentId);
	}

	/** Actions */
	private void loadDepartments(final Integer departmentId)
	{
		if (departmentId == null)
			changeDepartment(null);
		else
			departmentDataManager.requestDepartmentList(new DepartmentDataManager.DepartmentListHandler()
			{
				@Override
				public void handleDepartmentList(List<DepartmentInfo> departmentList)
				{
					try
					{
						DepartmentInfo department = null;

						// Linear scan: with duplicate ids the last match wins, and no match leaves
						// null, which skips the switch and goes on.
						for (DepartmentInfo dpt : departmentList)
							if (departmentId.equals(dpt.id))
								department = dpt;

						changeDepartment(department);
					}
					catch (Exception e)
					{
						//show error
						relaunchConnectByError(e);
					}
				}

				@Override
				public void handleError(Exception error)
				{
					relaunchConnectByError(error);
				}
			});
	}

	/** Actions */
	private void changeDepartment(DepartmentInfo department)
	{
		if (department != null)
		{
			// Logs out before choosing the linked department; the flag is set only after the
			// choice succeeds.
			departmentDataManager.logout();
			departmentDataManager.chooseDepartment(department, new BaseDataManager.EmptyRequestHandler()
			{
				@Override
				public void handleResponse()
				{
					departmentWasLoaded = true;
					showNavigationActivity();
				}

				@Override
				public void handleError(Exception error)
				{
					relaunchConnectByError(error);
				}
			});
		}
		else
		{
			departmentWasLoaded = true;
			showNavigationActivity();
		}
	}

	/** Actions */
	private void showNavigationActivity()
	{
		// Called from both the department and the splash paths. Example: department chosen at 2 s,
		// splash timer fires at 5 s, so navigation starts at 5 s. A launch option without a
		// resolved segue passes "Could not resolve path" as the launch error.
		if (departmentWasLoaded && splashWasShown)
		{
			Intent intent = new Intent(this, AppNavigationActivity.class);
			if (launchOption != null)
				if (launchOption.startSegue != null)
					intent.putExtra("Launch segue", launchOption.startSegue.toJSON().toString());
				else
					intent.putExtra("Launch error", "Could not resolve path");

			startActivity(intent);
		}
	}

	/** Actions */
	private void relaunchConnectByError(Exception err)
	{
		showError(err);
		reconnectDelayHandler = new Handler();
		reconnectDelayHandler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				registerDevice();
			}
		}, 500);
	}

	/** Actions */
	private void showError(@NonNull Exception err)
	{
		String message = err.toString();

		// An error before init's setContentView sets the layout here, so it can be shown.
		if (errorMessageView == null)
		{
			setContentView(R.layout.activity_init);
			errorMessageView = (TextView) findViewById(R.id.error_message);
		}

		// Logged under "autoapp_log" and faded in over 300 ms; each new error replaces the text.
		Log.e("autoapp_log", message);
		errorMessageView.setText(message);
		errorMessageView.animate().alpha(1.0f).setDuration(300);
	}


	/** Actions */
	private void updateSplash(@Nullable String splashLink)
	{
		if (splashLink == null)
			splashLink = initialDataManager.getSplashLink();

		// A link equal to the text "null" in any case is treated as no link.
		if ("null".equalsIgnoreCase(splashLink))
			splashLink = null;


		// After registration with no link there is nothing to wait for, so navigation may start at
		// once. Otherwise a 5 s timer is armed and the image loads, and a loaded image asks for 1
		// s. startSplashTimer keeps only its first timer, so once init has armed one, later calls
		// have no effect.
		if (splashLink == null && splashWasLoaded)
		{
			splashWasShown = true;
			showNavigationActivity();
		}
		else
		{
			startSplashTimer(5000);
			ImageView splashView = (ImageView) findViewById(R.id.splash_view);
			//image downloading
			UrlImageViewHelper.loadUrlDrawable(this, splashLink, new UrlImageViewCallback()
					{
						@Override
						public void onLoaded(ImageView imageView, Bitmap loadedBitmap, String url, boolean loadedFromCache)
						{
							// The downloaded bitmap is cropped by Utility for background use
							// before display.
							Bitmap output = Utility.cropBitmapForBackground(loadedBitmap);
							splashView.setImageBitmap(output);

							startSplashTimer(1000);
						}
		});
		}
	}

	/** Actions */
	private void startSplashTimer(long timeout)
	{
		// When the timer fires, navigation is attempted only if the splash was not already marked
		// shown.
		if (splashDelayHandler == null)
		{
			splashDelayHandler = new Handler();
			splashDelayHandler.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					if (!splashWasShown)
					{
						splashWasShown = true;
						showNavigationActivity();
					}
				}
			}, timeout);
		}
	}
}
