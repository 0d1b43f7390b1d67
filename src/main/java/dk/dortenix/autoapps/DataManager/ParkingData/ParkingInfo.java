/*
 * Holds a parking spot's position, address and time. It is read from JSON, and toJSON writes it
 * back under the same keys: lat, lng, address and time.
 */
package dk.dortenix.autoapps.DataManager.ParkingData;

import com.google.android.gms.maps.model.LatLng;

import dk.dortenix.autoapps.UtilityGroup.JSONDictionary;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Where and when the car was parked. The time goes to and from the server in whole seconds.
 */
public class ParkingInfo {
    public final LatLng position;
    public final String address;
    public final Date time;

    public ParkingInfo(JSONDictionary info) throws JSONException {
        position = new LatLng(info.getDouble("lat"), info.getDouble("lng"));
        address = info.get("address", null);
        time = info.getDate("time");
    }

    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        try {
            json.put("lat", position.latitude);
            json.put("lng", position.longitude);
            json.put("address", address);
            // A null time leaves the key out instead of calling getTime on null. Milliseconds are
            // cut to whole seconds, so 90500 ms is sent as 90.
            if (time != null) {
                json.put("time", time.getTime() / 1000L);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
