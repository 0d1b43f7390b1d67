/*
 * Stores strings under string-resource ids in a process-wide map backed by a private
 * SharedPreferences file, and builds expiring JSON entries on top of that. setValueByKey stamps a
 * JSON object with an absolute expiry in milliseconds and saves it as text; getValueByKey parses
 * the text back and returns null once the stamp has passed. Both go through the string methods, so
 * JSON entries and plain strings share one key space.
 */
package dk.dortenix.autoapps.DataManager;

import android.content.Context;
import android.content.SharedPreferences;

import dk.dortenix.SID220312.R;
import dk.dortenix.autoapps.UtilityGroup.JSONDictionary;
import dk.dortenix.autoapps.UtilityGroup.Utility;

import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CacheManager {
    /**
     * Lifetimes are in seconds; 10 gives an expiry ten seconds after storing.
     */
    public static final long DataShortLifeTime = 10;
    public static final long DataInfiniteLifeTime = -1;

    /**
     * Static, so every CacheManager instance sees the same entries; keys are resource ids, while
     * the preference file uses the resource's string as its key.
     */
    private static HashMap<Integer, String> memoryCache = new HashMap<>();
    private static final String ExpirationTimeKey = "Cache. Expiration time";

    public boolean hasValue(int key) {
        return this.getStringByKey(key, null) != null;
    }

    public void setStringByKey(int key, String value) {
        if (value == null) {
            clearValueByKey(key);
        } else {
            // Memory is updated at once; apply() writes the file in the background.
            memoryCache.put(key, value);
            String keyString = Utility.context.getString(key);
            String preferenceFile = Utility.context.getString(R.string.preference_file_key);
            SharedPreferences sharedPref = Utility.context.getSharedPreferences(preferenceFile, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString(keyString, value);
            editor.apply();
        }
    }

    public String getStringByKey(int key, String defaultValue) {
        // A miss falls through to the file but does not fill the memory map, so later reads of
        // that key go to the file again.
        String value = memoryCache.get(key);
        if (value == null) {
            String keyString = Utility.context.getString(key);
            String preferenceFile = Utility.context.getString(R.string.preference_file_key);
            SharedPreferences sharedPref = Utility.context.getSharedPreferences(preferenceFile, Context.MODE_PRIVATE);
            value = sharedPref.getString(keyString, defaultValue);
        }
        return value;
    }

    public void clearValueByKey(int key) {
        memoryCache.remove(key);
        String keyString = Utility.context.getString(key);
        String preferenceFile = Utility.context.getString(R.string.preference_file_key);
        SharedPreferences sharedPref = Utility.context.getSharedPreferences(preferenceFile, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.remove(keyString);
        editor.apply();
    }

    public void setValueByKey(int key, JSONObject value, long lifeTime) {
        if (value == null) {
            clearValueByKey(key);
        } else {
            try {
                // -1 marks an entry that never expires; otherwise the expiry is now plus
                // lifeTime*1000, so 10 s stored at 1,000,000 ms expires at 1,010,000 ms. The
                // passed object itself gains the field.
                if (lifeTime == -1) {
                    value.put(ExpirationTimeKey, -1L);
                } else {
                    long currentTime = Calendar.getInstance().getTime().getTime();
                    value.put(ExpirationTimeKey, currentTime + lifeTime * 1000);
                }
            } catch (JSONException error) {
                error.printStackTrace();
            }
            String stringValue = value.toString();
            this.setStringByKey(key, stringValue);
        }
    }

    public JSONDictionary getValueByKey(int key) {
        String stringValue = this.getStringByKey(key, null);
        if (stringValue == null) {
            return null;
        } else {
            try {
                JSONDictionary value = new JSONDictionary(stringValue);
                long currentTime = Calendar.getInstance().getTime().getTime();
                // A missing or unreadable stamp leaves 0, which is always in the past, so such an
                // entry reads as expired.
                long expirationTime = 0;
                try {
                    expirationTime = value.getLong(ExpirationTimeKey);
                } catch (Exception e) {
                }

                if (expirationTime != -1 && currentTime > expirationTime) {
                    return null;
                } else {
                    return value;
                }

            } catch (Exception e) {
                // Text that is not valid JSON also reads as absent.
                return null;
            }
        }
    }
}
