/*
 * Holds one reminder built from a JSON dictionary: the id is read with getInt, whose JSONException
 * propagates, the text may be null, and the same dictionary builds its SegueInfo.
 */
package dk.dortenix.autoapps.DataManager.MessageData;

import dk.dortenix.autoapps.DataManager.SegueInfo;
import dk.dortenix.autoapps.UtilityGroup.JSONDictionary;

import org.json.JSONException;

public class ReminderInfo {
    public final int id;
    public final String text;
    public final SegueInfo segueInfo;

    public ReminderInfo(JSONDictionary reminderInfo) throws JSONException {
        id = reminderInfo.getInt("id");
        text = reminderInfo.get("text", null);
        segueInfo = new SegueInfo(reminderInfo);
    }
}
