/*
 * Reads a department's id, name and address from a JSON object into final fields. hashCode is
 * derived from id alone, so it agrees with equals.
 */
package dk.dortenix.autoapps.DataManager.DepartmentData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One department of the list. Two infos are equal when their ids are.
 */
public class DepartmentInfo {
    public final Integer id;
    public final String name;
    public final String address;

    public DepartmentInfo(JSONObject data) throws JSONException {
        this.id = data.getInt("id");
        this.name = data.getString("name");
        this.address = data.getString("address");
    }

    @Override
    public boolean equals(Object obj) {
        // id is a boxed Integer, so equals compares values, not references; two departments with
        // id 7 are equal.
        return obj instanceof DepartmentInfo && id.equals(((DepartmentInfo)obj).id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }
}
