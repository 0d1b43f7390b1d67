package dk.dortenix.autoapps.UtilityGroup;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Date;

/**
 * JSONObject with typed reads that give a fallback instead of throwing. A key that is absent, null
 * or holds a value of another kind gives the fallback.
 */
public class JSONDictionary extends JSONObject {

    public JSONDictionary() {
        super();
    }

    public JSONDictionary(String json) throws JSONException {
        super(json);
    }

    public int get(String key, int fallback) {
        Object value = opt(key);
        return (value instanceof Number) ? ((Number) value).intValue() : fallback;
    }

    public boolean get(String key, boolean fallback) {
        Object value = opt(key);
        return (value instanceof Boolean) ? (Boolean) value : fallback;
    }

    public String get(String key, String fallback) {
        Object value = opt(key);
        return (value instanceof String) ? (String) value : fallback;
    }

    // Null when the key is absent or does not hold a number
    public Integer getInteger(String key) {
        Object value = opt(key);
        return (value instanceof Number) ? ((Number) value).intValue() : null;
    }

    public JSONDictionary getDictionary(String key) throws JSONException {
        JSONObject value = getJSONObject(key);
        if (value instanceof JSONDictionary) {
            return (JSONDictionary) value;
        }
        return new JSONDictionary(value.toString());
    }

    public JSONDictionary getDictionary(String key, JSONDictionary fallback) {
        try {
            return getDictionary(key);
        } catch (JSONException e) {
            return fallback;
        }
    }

    // Dates are sent as whole seconds since the epoch
    public Date getDate(String key) {
        return getDate(key, null);
    }

    public Date getDate(String key, Date fallback) {
        Object value = opt(key);
        return (value instanceof Number) ? new Date(((Number) value).longValue() * 1000L) : fallback;
    }
}
