/*
 * Turns a JSONDictionary into one car record and back into a JSON body for sending. The
 * constructor reads each field with a fallback. Identity and specification fields are final. The
 * reminder flags, odometer figures and last service date stay mutable so they can be edited.
 * toJSON sends the id, plate and reminder flags, and adds the mileage figures only when a reminder
 * is on. checkInfo and checkServiceInfo check those mutable fields and return a string resource id
 * on failure, or null when they pass.
 */
package dk.dortenix.autoapps.DataManager.GarageData;

import dk.dortenix.SID220312.R;
import dk.dortenix.autoapps.UtilityGroup.JSONDictionary;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class CarInfo {
    public final String plateNumber;

    /**
     * Unlike the other identity fields this is not final; it is 0 when the dictionary has no "id"
     * and in the plate-only constructor.
     */
    public int id;
    public final String icon;
    public final String image;
    public final String brand;
    public final String model;
    public final String variant;
    public final boolean selected;
    public final boolean isRegistered;
    public final Integer year;
    public final Integer serviceIntervalKM;
    public final Integer serviceIntervalMth;
    public final Integer rustControlInterval;
    public final Date registrationDate;
    public final String chassis;
    public final String oil;
    public final String octane;

    public final String vehicleType;
    public final String fuelType;

    public final boolean yearFromRegistrationDate;

    /**
     * These flags and the mileage fields below are the editable part of the record; toJSON and
     * both check methods read them.
     */
    public boolean remindService;
    public boolean remindRustService;

    public Integer currentKM;
    public Integer serviceKM;
    public Integer expectedKM;
    public Date lastService;

    public final Date nextServiceDate;
    public final Date nextRustServiceDate;

    /**
     * A non-null plateNumber argument takes precedence over the dictionary's "plate_number"; with
     * null the dictionary value is used, or "" when that key is absent too.
     */
    public CarInfo(String plateNumber, JSONDictionary carInfo) {
        remindService = false;
        remindRustService = false;
        currentKM = null;
        expectedKM = null;
        serviceKM = null;
        lastService = null;

        id = carInfo.get("id", 0);
        icon = carInfo.get("icon", null);
        image = carInfo.get("image", null);
        // "brand_name" is preferred, then "brand", then "".
        brand = carInfo.get("brand_name", carInfo.get("brand", ""));
        model = carInfo.get("model", "");
        variant = carInfo.get("variant", "");

        this.vehicleType = carInfo.get("vehicle_type", "");
        this.fuelType = carInfo.get("fuel_type", "");

        selected = carInfo.get("last_selected", false);
        // Only a status of exactly 1 counts as registered; a missing status falls back to 2, so
        // such a car is unregistered.
        isRegistered = carInfo.get("status", 2) == 1;
        year = carInfo.getInteger("year");
        serviceIntervalKM = carInfo.getInteger("service_interval_km");
        serviceIntervalMth = carInfo.getInteger("service_interval_mth");
        rustControlInterval = carInfo.getInteger("rust_control_interval");

        chassis = carInfo.get("chassis", "");
        oil = carInfo.get("oil", "");
        octane = carInfo.get("octane", "");

        yearFromRegistrationDate = carInfo.get("year_is_reg_date", false);

        // A missing "service_info" becomes an empty dictionary, so the nested lookups below need
        // no null check; a top-level "next_service_date" or "next_rust_date" takes precedence over
        // the nested one.
        JSONDictionary serviceInfo = carInfo.getDictionary("service_info", new JSONDictionary());
        nextServiceDate = carInfo.getDate("next_service_date", serviceInfo.getDate("next_service_date"));
        nextRustServiceDate = carInfo.getDate("next_rust_date", serviceInfo.getDate("next_rust_date"));

        currentKM = serviceInfo.getInteger("odometer");
        expectedKM = serviceInfo.getInteger("expected_driving_needs");
        serviceKM = serviceInfo.getInteger("km_since_last_service");
        lastService = serviceInfo.getDate("last_service_date");

        // Both reminders default to off when "options" or its keys are absent.
        JSONDictionary options = carInfo.getDictionary("options", new JSONDictionary());
        remindService = options.get("service_reminder", false);
        remindRustService = options.get("rust_reminder", false);

        registrationDate = carInfo.getDate("registration");

        if (plateNumber != null) {
            this.plateNumber = plateNumber;
        } else {
            this.plateNumber = carInfo.get("plate_number", "");
        }
    }

    public CarInfo(JSONDictionary carInfo) {
        this(null, carInfo);
    }

    /**
     * Builds a blank record for a plate with every other field null, false or 0. checkInfo passes
     * on it because both reminders are off. checkServiceInfo fails because the mileage fields are
     * null.
     */
    public CarInfo(String plateNumber) {
        remindService = false;
        remindRustService = false;
        currentKM = null;
        expectedKM = null;
        serviceKM = null;
        lastService = null;

        id = 0;
        icon = null;
        image = null;
        brand = null;
        model = null;
        variant = null;
        selected = false;
        isRegistered = false;
        year = null;
        serviceIntervalKM = null;
        serviceIntervalMth = null;
        rustControlInterval = null;
        registrationDate = null;
        chassis = null;

        oil = null;
        octane = null;

        this.vehicleType = null;
        this.fuelType = null;

        this.plateNumber = plateNumber;

        yearFromRegistrationDate = false;

        nextServiceDate = null;
        nextRustServiceDate = null;
    }

    private Date parseDateValue(String dateValueString) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Date date = null;
        try {
            date = formatter.parse(dateValueString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * With remindService and remindRustService both false, only carId, reg_number and the two
     * flags are written. With Android's org.json, putting a null Integer removes the key, so a
     * missing km value is left out rather than sent as null.
     */
    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        try {
            json.put("carId", id);
            json.put("reg_number", plateNumber);
            json.put("remind_service", remindService);
            json.put("remind_rust", remindRustService);
            if (remindService || remindRustService) {
                json.put("current_km", currentKM);
                json.put("expected_km_year", expectedKM);
                json.put("km_since_last_service", serviceKM);
                if (lastService != null) {
                    // Converts milliseconds to whole seconds since the epoch, e.g. 1700000000123
                    // becomes 1700000000.
                    json.put("last_service_date", lastService.getTime()/1000);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Returns the error string id when either reminder is on but current or expected km is
     * missing, e.g. remindService true, currentKM 12000, expectedKM null gives the error; with
     * both reminders off it always returns null.
     */
    public Integer checkInfo() {
        if ((remindService || remindRustService) && (currentKM == null || expectedKM == null)) {
            return R.string.garage_car_info_error;
        }
        return null;
    }

    /**
     * Unlike checkInfo this ignores the reminder flags and needs all four values: current km,
     * expected km, km since last service and last service date.
     */
    public Integer checkServiceInfo() {
        if (currentKM == null || expectedKM == null ||
                serviceKM == null || lastService == null) {
            return R.string.garage_car_service_info_error;
        }
        return null;
    }
}
