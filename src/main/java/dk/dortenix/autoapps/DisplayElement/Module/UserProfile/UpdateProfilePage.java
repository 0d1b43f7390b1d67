/*
 * Form page for editing an existing profile, covering the contact fields and three notification
 * checkboxes. setProfileInfo copies a profile into the inputs and getProfileInfo reads them back
 * into a new object, so a round trip without edits yields the same six values. The option button
 * carries the license title, and the owner supplies the update button's action.
 */
package dk.dortenix.autoapps.DisplayElement.Module.UserProfile;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import dk.dortenix.SID220312.R;
import dk.dortenix.autoapps.DataManager.ProfileData.UserProfileInfo;
import dk.dortenix.autoapps.DisplayElement.Module.BaseModule.ModulePage;

public class UpdateProfilePage extends ModulePage
{
    private EditText    nameField;
    private EditText    emailField;
    private EditText    phoneField;
    private CheckBox    pushReminder;
    private CheckBox    pushNews;
    private CheckBox    emailNews;

    public UpdateProfilePage()
    {
        super(R.layout.user_profile_update);
        initFields();
    }

    @Override
    public String getName()
    {
        return "Profile Update";
    }

    /**
     * Runs once from the constructor, so every later read and write goes to these cached views.
     */
    private void initFields()
    {
        nameField = (EditText) findViewById(R.id.name_field);
        emailField = (EditText) findViewById(R.id.email_field);
        phoneField = (EditText) findViewById(R.id.phone_field);
        pushReminder = (CheckBox) findViewById(R.id.push_reminder_checkbox);
        pushNews = (CheckBox) findViewById(R.id.push_news_checkbox);
        emailNews = (CheckBox) findViewById(R.id.email_news_checkbox);
    }

    @Override
    public Integer getTitleID()
    {
        return R.string.user_profile_title;
    }

    /**
     * Labels the page's option button; the module's option action opens the license.
     */
    @Override
    public Integer getOptionButtonTitle()
    {
        return R.string.user_profile_license_title;
    }

    public void setProfileInfo(UserProfileInfo profileInfo)
    {
        nameField.setText(profileInfo.name);
        emailField.setText(profileInfo.email);
        phoneField.setText(profileInfo.phone);
        pushReminder.setChecked(profileInfo.pushReminders);
        pushNews.setChecked(profileInfo.pushNews);
        emailNews.setChecked(profileInfo.emailNews);
    }

    /**
     * Each call returns a new object and leaves the page's inputs unchanged.
     */
    public UserProfileInfo getProfileInfo()
    {
        UserProfileInfo profileInfo = new UserProfileInfo();
        profileInfo.name = nameField.getText().toString();
        profileInfo.email = emailField.getText().toString();
        profileInfo.phone = phoneField.getText().toString();
        profileInfo.pushReminders = pushReminder.isChecked();
        profileInfo.pushNews = pushNews.isChecked();
        profileInfo.emailNews = emailNews.isChecked();

        return profileInfo;
    }

    /**
     * Replaces any earlier listener on the update button.
     */
    public void setUpdateHandler(View.OnClickListener handler)
    {
        Button updateButton = (Button) findViewById(R.id.update_button);
        updateButton.setOnClickListener(handler);
    }
}
