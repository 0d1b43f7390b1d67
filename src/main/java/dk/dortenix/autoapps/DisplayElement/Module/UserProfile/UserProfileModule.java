/*
 * Runs the profile module: it loads the stored profile, then shows the update form for a valid
 * profile and the create form otherwise. prepare must finish before showFirstPage, because that
 * method shows the page chosen in the prepare callback. Both forms validate their input before
 * saving. A successful create swaps in the update form for the saved data, while a successful
 * update closes the module. The license can be opened from the create form's label or from the
 * option button.
 */
package dk.dortenix.autoapps.DisplayElement.Module.UserProfile;

import android.view.View;

import dk.dortenix.SID220312.R;
import dk.dortenix.autoapps.DataManager.BaseDataManager;
import dk.dortenix.autoapps.DataManager.ProfileData.ProfileDataManager;
import dk.dortenix.autoapps.DataManager.ProfileData.UserProfileInfo;
import dk.dortenix.autoapps.DataManager.SegueInfo;
import dk.dortenix.autoapps.DisplayElement.DisplayElement;
import dk.dortenix.autoapps.DisplayElement.Module.BaseModule.AnimationType;
import dk.dortenix.autoapps.DisplayElement.Module.BaseModule.BaseModule;
import dk.dortenix.autoapps.DisplayElement.Module.BaseModule.ModulePage;
import dk.dortenix.autoapps.UtilityGroup.AnalyticsManager;
import dk.dortenix.autoapps.UtilityGroup.ApplicationException;
import dk.dortenix.autoapps.UtilityGroup.Utility;

public class UserProfileModule extends BaseModule
{
    /**
     * Set only in the prepare callback and read by showFirstPage.
     */
    private ModulePage          page;
    private final ProfileDataManager  dataManager = new ProfileDataManager();

    @Override
    public void prepare(final DisplayElement.PrepareHandler handler)
    {
        dataManager.getUserProfile(new BaseDataManager.InfoRequestHandler<UserProfileInfo>()
        {
            @Override
            public void handleResponse(UserProfileInfo response)
            {
                if (response.isValid())
                {
                    page = getUpdateProfilePage(response);
                }
                else
                {
                    page = getCreateProfilePage();
                }

                // Completion is reported after the page is stored, so showFirstPage can show it.
                handler.prepareCompleted(DisplayElement.DisplayType.Default);
            }

            @Override
            public void handleError(Exception error)
            {
                handler.prepareFailed(error);
            }
        });
    }

    @Override
    protected void showFirstPage()
    {
        showPage(page);
    }

    private ModulePage getCreateProfilePage()
    {
        final CreateProfilePage page = new CreateProfilePage();
        page.setLicenseClickHandler(new Runnable()
        {
            @Override
            public void run()
            {
                showLicense();
            }
        });
        page.setCreateProfileHandler(new Runnable()
        {
            @Override
            public void run()
            {
                // Reads the form at tap time, so the user's latest input is the one checked.
                UserProfileInfo profileInfo = page.getProfileInfo();
                if (profileInfo.isValid())
                {
                    // true asks updateProfile to show the update form after saving instead of
                    // closing.
                    updateProfile(profileInfo, true);
                }
                else
                {
                    delegate.showError(new ApplicationException(R.string.user_profile_update_error));
                }
            }
        });

        return page;
    }

    private ModulePage getUpdateProfilePage(UserProfileInfo profileInfo)
    {
        final UpdateProfilePage page = new UpdateProfilePage();
        page.setProfileInfo(profileInfo);
        page.setUpdateHandler(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                UserProfileInfo updatedProfile = page.getProfileInfo();
                if (updatedProfile.isValid())
                {
                    updateProfile(updatedProfile, false);
                }
                else
                {
                    delegate.showError(new ApplicationException(R.string.user_profile_update_error));
                }
            }
        });

        return page;
    }

    private void showLicense()
    {
        // Logs the screen change before moving to the terms module.
        AnalyticsManager.sharedManager().logScreenSegue("Profile Terms");

        delegate.showModule(new SegueInfo(null, "Terms"));
    }

    private void updateProfile(final UserProfileInfo profileInfo, final boolean showUpdatePage)
    {
        // Blocks input while the save request is in flight; the success path unblocks it.
        delegate.blockUserInterface();

        dataManager.updateUserProfile(profileInfo, new BaseDataManager.EmptyRequestHandler()
        {
            @Override
            public void handleResponse()
            {
                delegate.unblockUserInterface();
                Utility.showToast(R.string.operation_complete);

                if (showUpdatePage)
                {
                    // The new form is filled with the data just saved, so the user lands on the
                    // edit view of the profile just created.
                    ModulePage updateProfilePage = getUpdateProfilePage(profileInfo);
                    showPage(updateProfilePage, AnimationType.AppearFromRight, false);
                }
                else
                {
                    closeDisplayElement();
                }
            }

            @Override
            public void handleError(Exception error)
            {
                delegate.showError(error);
            }
        });
    }

    /**
     * The option button, labelled with the license title by the update page, opens the same terms
     * screen as the create form's license label.
     */
    @Override
    public void optionButtonAction()
    {
        showLicense();
    }
}
