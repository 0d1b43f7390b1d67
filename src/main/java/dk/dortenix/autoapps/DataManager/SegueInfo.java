/*
 * Describes a navigation target: the module to open, with optional title, icon, active flag and
 * string parameters. Objects come either from the constructors, which always set active to true,
 * or from server JSON, where the module is read from "controller". parseJSONArray keeps only
 * active entries, and toJSON writes the same layout back. Equality looks only at the module and
 * parameters.
 */
package dk.dortenix.autoapps.DataManager;

import dk.dortenix.autoapps.UtilityGroup.JSONDictionary;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SegueInfo {
    public final String module;
    public final String title;
    public final String icon;
    public final boolean active;
    /**
     * Null when no parameters were given; equals treats null like an empty map.
     */
    public final HashMap<String, String> parameterList;

    public SegueInfo(String module) {
        this.icon = null;
        this.title = null;
        this.module = module;
        this.parameterList = null;
        this.active = true;
    }

    public SegueInfo(String title, String module) {
        this.icon = null;
        this.title = title;
        this.module = module;
        this.parameterList = null;
        this.active = true;
    }

    public SegueInfo(String module, HashMap<String, String> parameterList) {
        this.icon = null;
        this.title = null;
        this.module = module;
        this.parameterList = parameterList;
        this.active = true;
    }

    public SegueInfo(String title, String module, HashMap<String, String> parameterList) {
        this.icon = null;
        this.title = title;
        this.module = module;
        this.parameterList = parameterList;
        this.active = true;
    }

    public SegueInfo(JSONDictionary info) throws JSONException {
        this.icon = info.get("icon", null);
        this.title = info.get("title", null);
        // getString throws if "controller" is missing, which also aborts parseJSONArray; icon,
        // title and active fall back to defaults.
        this.module = info.getString("controller");

        this.active = info.get("active", true);

        // "parameters" is an array of objects whose keys are merged into one map:
        // [{"a":"1"},{"b":"2"}] gives {a=1, b=2}, and a key repeated in a later object keeps that
        // later value.
        if (info.isNull("parameters")) {
            this.parameterList = null;
        } else {
            JSONArray parameters = info.getJSONArray("parameters");
            // The capacity is the number of objects, not keys, and only sizes the map.
            HashMap<String, String> parameterList = new HashMap<>(parameters.length());
            for (int i = 0; i < parameters.length(); i++) {
                JSONObject parameter = parameters.getJSONObject(i);
                Iterator<String> keyList = parameter.keys();
                while (keyList.hasNext()) {
                    String key = keyList.next();
                    parameterList.put(key, parameter.getString(key));
                }
            }
            this.parameterList = parameterList;
        }
    }
    public static List<SegueInfo> parseJSONArray(JSONArray array) throws JSONException {
        ArrayList<SegueInfo> segueList = new ArrayList<>(array.length());
        for (int i = 0; i < array.length(); i++) {
            // Each element is read as a string and parsed again into a JSONDictionary.
            JSONDictionary segueInfo = new JSONDictionary(array.getString(i));
            SegueInfo segue = new SegueInfo(segueInfo);
            if (segue.active) {
                segueList.add(segue);
            }
        }
        return segueList;
    }

    public JSONDictionary toJSON() {
        JSONDictionary result = new JSONDictionary();
        try {
            result.put("icon", icon);
            result.put("title", title);
            result.put("controller", module);
            result.put("active", active);

            // All parameters go into a single object inside a one-element array, which the JSON
            // constructor merges back into the same map.
            JSONArray parameterList = new JSONArray();
            JSONDictionary parameterDictionary = new JSONDictionary();
            for (String key : this.parameterList.keySet()) {
                parameterDictionary.put(key, this.parameterList.get(key));
            }
            parameterList.put(parameterDictionary);

            result.put("parameters", parameterList);
        } catch (Exception error) {
            error.printStackTrace();
        }

        return result;
    }

    @Override
    public boolean equals(Object obj) {
        // Title, icon and active are ignored, so two segues to one module with equal parameters
        // match even if titled differently.
        if (obj != null && obj instanceof SegueInfo) {
            SegueInfo info = (SegueInfo)obj;
            if (this.module.equals(info.module)) {
                HashMap<String, String> parameters1 = this.parameterList == null ? new HashMap<String, String>() : this.parameterList;
                HashMap<String, String> parameters2 = info.parameterList == null ? new HashMap<String, String>() : info.parameterList;
                return parameters1.equals(parameters2);
            }
        }
        return false;
    }

    public static SegueInfo dashboardSegue() {
        return new SegueInfo("Dashboard");
    }
}
