/*
 * Root dashboard module that shows the current department's background and segue buttons, a
 * reminder option button in the top bar, and a timed message banner. prepare only preloads the
 * background and every segue icon through BaseModule.prepareResources. showFirstPage then wires up
 * the reminder popup, shows the page and loads the background and buttons. Each onShow refreshes
 * the reminder count and the message. The option button fills the shared popup with reminders:
 * choosing one deletes it and opens its segue, and removing one deletes it and drops it from the
 * list.
 */
package dk.dortenix.autoapps.DisplayElement.Module.MenuModule.DashboardModule;

import android.graphics.Bitmap;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewCallback;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import dk.dortenix.autoapps.DataManager.BaseDataManager;
import dk.dortenix.autoapps.DataManager.DepartmentData.DepartmentDataManager;
import dk.dortenix.autoapps.DataManager.DepartmentData.DepartmentFullInfo;
import dk.dortenix.autoapps.DataManager.MessageData.MessageDataManager;
import dk.dortenix.autoapps.DataManager.MessageData.ReminderInfo;
import dk.dortenix.autoapps.DataManager.SegueInfo;
import dk.dortenix.autoapps.DisplayElement.DisplayElement;
import dk.dortenix.autoapps.DisplayElement.Module.BaseModule.BaseModule;
import dk.dortenix.autoapps.DisplayElement.Module.MenuModule.MenuPage;
import dk.dortenix.autoapps.UtilityGroup.ApplicationException;
import dk.dortenix.autoapps.UtilityGroup.Popup.BasePopup;
import dk.dortenix.autoapps.UtilityGroup.Popup.ReminderListPopup;
import dk.dortenix.autoapps.UtilityGroup.Style.VisualStyle;
import dk.dortenix.autoapps.UtilityGroup.Utility;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class Dashboard extends BaseModule {

    private final DashboardPage page = new DashboardPage();
    private final MessageDataManager dataManager = new MessageDataManager();
    /**
     * One popup instance, added to the page in showFirstPage and refilled each time the option
     * button returns reminders.
     */
    private final ReminderListPopup popup = new ReminderListPopup();

    @Override
    public void prepare(final DisplayElement.PrepareHandler handler)
    {
        DepartmentDataManager departmentDataManager = new DepartmentDataManager();
        DepartmentFullInfo department = departmentDataManager.getCurrentDepartment();

        // With no department there is nothing to preload, so preparation fails at once.
        if (department == null) {
            handler.prepareFailed(new ApplicationException("No department"));
            return;
        }

        // Background URL first, then one icon URL per segue; a department with 3 segues gives a
        // list of 4 URLs.
        ArrayList<String> loadTask = new ArrayList<>();
        loadTask.add(department.dashboardBackground);

        for (SegueInfo segue: department.dashboardSegueList)
            loadTask.add(segue.icon);

        BaseModule.prepareResources(loadTask, new BaseDataManager.EmptyRequestHandler()
        {
            @Override
            public void handleResponse() {
                handler.prepareCompleted(DisplayElement.DisplayType.Default);
            }

            @Override
            public void handleError(Exception error) {
                handler.prepareFailed(error);
            }
        });
    }

    @Override
    public boolean isRootElement()
    {
        return true;
    }

    @Override
    public void optionButtonAction()
    {
        // The interface stays blocked while the reminder list loads, and the response path
        // unblocks it.
        delegate.blockUserInterface();

        dataManager.getReminderList(new BaseDataManager.InfoListRequestHandler<ReminderInfo>()
        {
            @Override
            public void handleResponse(@Nullable ReminderInfo[] response)
            {
                delegate.unblockUserInterface();

                // A null or empty list shows no popup.
                if (response == null || response.length == 0)
                    return;

                popup.setReminderList(response);
                popup.show();
            }

            @Override
            public void handleError(Exception error) {
                // Errors go to the delegate's showError instead of the popup.
                delegate.showError(error);
            }
        });
    }

    @Override
    protected void showFirstPage()
    {
        // Both listeners are set before the popup is added to the page and the page is shown.
        popup.setOnRemoveListener(new ReminderListPopup.OnRemoveListener() {
            @Override
            public void removeReminder(ReminderInfo reminder) {
                dismissReminder(reminder);
            }
        });

        popup.setOnChooseListener(new BasePopup.OnChooseListener<ReminderInfo>() {
            @Override
            public void onChoose(ReminderInfo content) {
                // A null choice is ignored.
                if (content != null)
                    activeReminder(content);
            }
        });

        page.addView(popup);
        showPage(page);

        loadDepartmentInfo();
    }

    /**
     * Deletes the reminder first and opens its segue only after the delete succeeds, with the
     * interface blocked in between; nothing happens when no delegate is set.
     */
    private void activeReminder(final ReminderInfo reminder)
    {
        if (delegate != null) {
            delegate.blockUserInterface();
            dataManager.deleteReminder(reminder, new BaseDataManager.EmptyRequestHandler() {

                @Override
                public void handleResponse() {
                    delegate.unblockUserInterface();
                    delegate.showModule(reminder.segueInfo);
                }

                @Override
                public void handleError(Exception error) {
                    delegate.showError(error);
                }
            });
        }
    }

    /**
     * On a successful delete, removes the reminder from the popup's list and calls
     * unblockUserInterface; this method does not block the interface itself.
     */
    private void dismissReminder(final ReminderInfo reminder)
    {
        dataManager.deleteReminder(reminder, new BaseDataManager.EmptyRequestHandler() {

            @Override
            public void handleResponse() {
                delegate.unblockUserInterface();
                popup.removeReminder(reminder);
            }

            @Override
            public void handleError(Exception error) {
                delegate.showError(error);
            }
        });
    }

    @Override
    protected Integer scaleStandardWidth() {
        return 320;
    }

    @Override
    public void onShow()
    {
        super.onShow();
        // Order on each show: refresh the reminder count, hide the banner at once without
        // animation, then ask for the current message, which may show the banner again.
        checkReminders();
        page.hideMessage(false);
        checkMessage();
    }

    //------------------------------------------------------------------------------
    // Initialization
    //------------------------------------------------------------------------------

    private void loadDepartmentInfo()
    {
        DepartmentDataManager departmentDataManager = new DepartmentDataManager();
        // Reads the department again and assumes it is non-null, as checked in prepare.
        DepartmentFullInfo department = departmentDataManager.getCurrentDepartment();

        UrlImageViewHelper.loadUrlDrawable(Utility.context, department.dashboardBackground, new UrlImageViewCallback() {

            @Override
            public void onLoaded(ImageView imageView, Bitmap loadedBitmap, String url, boolean loadedFromCache) {
                // The loaded image is cropped by Utility.cropBitmapForBackground before it is
                // shown.
                Bitmap cropBitmap = Utility.cropBitmapForBackground(loadedBitmap);
                background.setImageBitmap(cropBitmap);
            }
        });

        // Buttons are built right away without waiting for the image callback.
        updateButtons(department.dashboardSegueList);
    }

    private void updateButtons(List<SegueInfo> segueList)
    {
        page.updateButtons(segueList, VisualStyle.instance.dashboard, new MenuPage.MenuButtonHandler() {
            @Override
            public void action(SegueInfo segueInfo) {
                if (delegate != null)
                    delegate.showModule(segueInfo);
            }
        });
    }

    private void checkReminders()
    {
        dataManager.getReminderAmount(new BaseDataManager.InfoRequestHandler<Integer>() {

            @Override
            public void handleResponse(Integer response) {
                // The count decides the page's option button image, badge and index text, so
                // updateTopBar is called after storing it.
                page.reminderAmount = response;
                updateTopBar();
            }

            @Override
            public void handleError(Exception error) {
                delegate.showError(error);
            }
        });
    }

    private void checkMessage() {
        // Asks for the message for the current time in milliseconds; a null or empty answer hides
        // the banner with a fade.
        dataManager.getMessage(Calendar.getInstance().getTimeInMillis(), new BaseDataManager.InfoRequestHandler<String>() {

            @Override
            public void handleResponse(String response) {
                if (response == null || response.length() == 0)
                    page.hideMessage(true);
                else
                    page.showMessage(response);
            }

            // Errors are ignored, so the banner stays as onShow left it, hidden.
            @Override
            public void handleError(Exception error) {
            }
        });
    }
}
