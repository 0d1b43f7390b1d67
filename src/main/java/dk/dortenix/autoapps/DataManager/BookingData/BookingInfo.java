/*
 * Holds a car service booking as it is filled in, checks it for missing required parts and turns
 * it into the JSON body the server expects. Call checkAccuracy first: toJSON uses date and
 * services directly, so an unchecked booking can fail with a NullPointerException, which the
 * JSONException catch does not handle.
 */
package dk.dortenix.autoapps.DataManager.BookingData;

import dk.dortenix.SID220312.R;
import dk.dortenix.autoapps.UtilityGroup.JSONDictionary;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;

public class BookingInfo {
    public Integer departmentId;
    public Integer carId;
    public ServiceInfo[] services;
    public Date date;
    public Integer currentKM;
    public String comment;
    public Integer replacementCar;

    public JSONDictionary toJSON() {
        JSONDictionary data = new JSONDictionary();
        try {
            data.put("department_id", departmentId);
            data.put("car_id", carId);
            data.put("current_km", currentKM);
            data.put("user_preference", replacementCar);
            // The date is sent as whole seconds since the epoch, and the integer division drops
            // the milliseconds; 1500 ms becomes 1.
            data.put("date", date.getTime() / 1000L);
            if (comment == null) {
                data.put("comment", "");
            } else {
                data.put("comment", comment);
            }
            JSONArray servicesIds = new JSONArray();
            // Only the type of each service is sent, in array order.
            for (ServiceInfo service : services) {
                servicesIds.put(service.type);
            }
            data.put("services", servicesIds);
        } catch (JSONException exception) {
            exception.printStackTrace();
        }
        return data;
    }

    /**
     * Returns the string resource id for the first missing field, checked in the order car,
     * services, date, kilometres, or null when all are present. For example, a booking with a car
     * and an empty services array gets the service error even if its date is also null.
     * Department, comment and replacement choice are not checked.
     */
    public Integer checkAccuracy() {
        if (this.carId == null) {
            return R.string.booking_car_error;
        } else {
            if (this.services != null && this.services.length != 0) {
                if (this.date == null) {
                    return R.string.booking_date_error;
                } else if (this.currentKM == null) {
                    return R.string.booking_km_error;
                }
            } else {
                return R.string.booking_service_error;
            }
        }
        return null;
    }

}
