/*
 * Prepares the contact menu in two chained asynchronous steps. It first loads the current
 * department's contact background image and keeps the bitmap, and only then requests the contact
 * menu and builds the page's buttons from it. The prepare handler hears of success or failure only
 * after the menu step has finished. showFirstPage later shows the page and applies the stored
 * bitmap, so it depends on prepare having run first. Taps on the buttons pass the chosen segue to
 * the delegate.
 */
package dk.dortenix.autoapps.DisplayElement.Module.MenuModule.ContactModule;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewCallback;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import dk.dortenix.autoapps.DataManager.ContactData.ContactDataManager;
import dk.dortenix.autoapps.DataManager.DepartmentData.DepartmentDataManager;
import dk.dortenix.autoapps.DataManager.DepartmentData.DepartmentFullInfo;
import dk.dortenix.autoapps.DataManager.SegueInfo;
import dk.dortenix.autoapps.DisplayElement.DisplayElement;
import dk.dortenix.autoapps.DisplayElement.Module.BaseModule.BaseModule;
import dk.dortenix.autoapps.DisplayElement.Module.MenuModule.MenuPage;
import dk.dortenix.autoapps.UtilityGroup.ApplicationException;
import dk.dortenix.autoapps.UtilityGroup.Style.VisualStyle;
import dk.dortenix.autoapps.UtilityGroup.Utility;

import java.util.List;

public class ContactModule extends BaseModule {

    private final ContactPage page = new ContactPage();
    private final ContactDataManager dataManager = new ContactDataManager();

    /**
     * Set in the image callback before the menu request starts, and null until then; showFirstPage
     * passes it to the background view as it is.
     */
    private Bitmap backgroundBitmap;

    @Override
    public void prepare(final DisplayElement.PrepareHandler handler)
    {
        // The menu request starts only inside this callback, so the menu is never loaded before
        // the background image has arrived.
        loadBackground(new UrlImageViewCallback() {

            @Override
            public void onLoaded(ImageView imageView, Bitmap loadedBitmap, String url, boolean loadedFromCache) {
                backgroundBitmap = loadedBitmap;
                loadMenu(handler);
            }
        });
    }

    @Override
    protected void showFirstPage()
    {
        showPage(page);
        this.background.setImageBitmap(backgroundBitmap);
    }

    @Override
    protected Integer scaleStandardWidth() {
        return 320;
    }

    //------------------------------------------------------------------------------
    // Initialization
    //------------------------------------------------------------------------------

    private void loadBackground(UrlImageViewCallback handler)
    {
        DepartmentDataManager dataManager = new DepartmentDataManager();
        DepartmentFullInfo department = dataManager.getCurrentDepartment();
        // Reads contactBackground from the current department without checking the department for
        // null.
        UrlImageViewHelper.loadUrlDrawable(Utility.context, department.contactBackground, handler);
    }

    private void loadMenu(final DisplayElement.PrepareHandler handler)
    {
        dataManager.getContactMenu(new ContactDataManager.MenuRequestHandler() {
            @Override
            public void handleResponse(List<SegueInfo> response) {

                // A null or empty list counts as a failure, so the module never shows an empty
                // menu.
                if (response == null || response.size() == 0) {
                    handler.prepareFailed(new ApplicationException("Contact menu is empty"));
                    return;
                }

                page.updateButtons(response, VisualStyle.instance.contact, new MenuPage.MenuButtonHandler() {
                    @Override
                    public void action(SegueInfo segueInfo) {
                        // Taps do nothing while no delegate is set.
                        if (delegate != null)
                            delegate.showModule(segueInfo);
                    }
                });

                // Success is reported only after the buttons have been built.
                handler.prepareCompleted(DisplayElement.DisplayType.Default);
            }

            @Override
            public void handleError(Exception error) {
                handler.prepareFailed(error);
            }
        });
    }
}
