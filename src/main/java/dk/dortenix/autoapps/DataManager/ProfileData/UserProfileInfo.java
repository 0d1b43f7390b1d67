/*
 * Holds the user's profile and notification choices. It is read from server JSON, with the field
 * defaults as fallbacks, and written back under the same keys by getJSON. isValid checks only the
 * name and email.
 */
package dk.dortenix.autoapps.DataManager.ProfileData;

import dk.dortenix.autoapps.UtilityGroup.JSONDictionary;

import org.json.JSONException;

public class UserProfileInfo {
    public String name;
    public String email;
    public String phone;
    // A new profile gets push messages, but no news by email until the user asks for them
    public boolean pushReminders = true;
    public boolean pushNews = true;
    public boolean emailNews = false;

    public UserProfileInfo() {
    }

    public UserProfileInfo(JSONDictionary info) {
        name = info.get("name", null);
        email = info.get("email", null);
        phone = info.get("phone", null);
        // The current field values serve as fallbacks, so a missing key keeps the defaults set at
        // the field declarations.
        pushReminders = info.get("push_reminders", pushReminders);
        pushNews = info.get("push_news", pushNews);
        emailNews = info.get("email_news", emailNews);
    }

    public boolean isValid() {
        // A name of only spaces fails. The email needs nothing more than an @, so "a@b" passes and
        // a null phone never matters.
        return name != null && name.trim().length() > 0 && email != null && email.contains("@");
    }

    public JSONDictionary getJSON() {
        JSONDictionary data = new JSONDictionary();
        try {
            data.put("name", name);
            data.put("email", email);
            data.put("phone", phone);
            data.put("push_reminders", pushReminders);
            data.put("push_news", pushNews);
            data.put("email_news", emailNews);
        } catch (JSONException exception) {
            exception.printStackTrace();
        }
        return data;
    }
}
