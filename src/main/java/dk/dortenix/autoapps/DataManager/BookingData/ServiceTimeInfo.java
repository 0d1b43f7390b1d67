/*
 * Turns one server time slot into start and finish Dates: a shared day string is joined to the
 * "from" and to the "until" clock times. Both are parsed with the same pattern in the device's
 * default time zone. A missing key or text that does not match the pattern throws from the
 * constructor.
 */
package dk.dortenix.autoapps.DataManager.BookingData;

import dk.dortenix.autoapps.UtilityGroup.JSONDictionary;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;

public class ServiceTimeInfo {
    public final Date startDate;
    public final Date finishDate;

    public ServiceTimeInfo(JSONDictionary data) throws JSONException, ParseException {
        String dateText = data.getString("date");
        String fromTimeText = data.getString("from");
        String untilTimeText = data.getString("until");
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        this.startDate = formatter.parse(dateText + " " + fromTimeText);
        this.finishDate = formatter.parse(dateText + " " + untilTimeText);
    }
}
