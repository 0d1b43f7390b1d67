package dk.dortenix.autoapps.DisplayElement.Module.DepartmentList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A brand the department list can be narrowed to.
 */
public class DepartmentFilter {
    public final int id;
    public final String name;

    public DepartmentFilter(JSONObject data) throws JSONException {
        this.id = data.getInt("id");
        this.name = data.getString("name");
    }
}
