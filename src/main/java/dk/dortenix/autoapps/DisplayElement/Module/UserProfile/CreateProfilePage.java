/*
 * Form page for creating a profile. It exposes the name, email and phone inputs as a new profile
 * object and lets its owner attach actions to the create button and the license label. The fields
 * are looked up once in the constructor, after the superclass has set the layout.
 */
package dk.dortenix.autoapps.DisplayElement.Module.UserProfile;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import dk.dortenix.SID220312.R;
import dk.dortenix.autoapps.DataManager.ProfileData.UserProfileInfo;
import dk.dortenix.autoapps.DisplayElement.Module.BaseModule.ModulePage;

public class CreateProfilePage extends ModulePage
{
    private EditText    nameField;
    private EditText    emailField;
    private EditText    phoneField;

    public CreateProfilePage()
    {
        super(R.layout.user_profile_create);
        initFields();
    }

    private void initFields()
    {
        nameField = (EditText) findViewById(R.id.name_field);
        emailField = (EditText) findViewById(R.id.email_field);
        phoneField = (EditText) findViewById(R.id.phone_field);
    }

    @Override
    public String getName()
    {
        return "Profile Create";
    }

    @Override
    public Integer getTitleID()
    {
        return R.string.user_profile_title;
    }

    /**
     * Builds a fresh object on each call from the current field text; fields the form lacks keep
     * whatever the object starts with.
     */
    public UserProfileInfo getProfileInfo()
    {
        UserProfileInfo profileInfo = new UserProfileInfo();
        profileInfo.name = nameField.getText().toString();
        profileInfo.email = emailField.getText().toString();
        profileInfo.phone = phoneField.getText().toString();

        return profileInfo;
    }

    /**
     * Calling this again replaces the earlier button action.
     */
    public void setCreateProfileHandler(final Runnable runnable)
    {
        Button createButton = (Button) findViewById(R.id.create_button);
        createButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                runnable.run();
            }
        });
    }

    public void setLicenseClickHandler(final Runnable runnable)
    {
        TextView licenseView = (TextView) findViewById(R.id.license_label);

        // The custom movement method turns any press on the license label into a call of the
        // handler.
        LicenseMovementMethod movementMethod = new LicenseMovementMethod();
        movementMethod.listener = new Runnable()
        {
            @Override
            public void run()
            {
                runnable.run();
            }
        };
        licenseView.setMovementMethod(movementMethod);
    }
}
