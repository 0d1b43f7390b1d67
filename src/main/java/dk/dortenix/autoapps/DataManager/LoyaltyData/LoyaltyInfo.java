/*
 * Builds one stamp card from its JSON: id, texts, status, dates and stamps. The status text is
 * matched against the Status names ignoring case, and isTerminated derives from that status alone.
 * Missing texts and icons become null, and a missing stamped flag becomes false.
 */
package dk.dortenix.autoapps.DataManager.LoyaltyData;

import dk.dortenix.autoapps.UtilityGroup.ApplicationException;
import dk.dortenix.autoapps.UtilityGroup.JSONDictionary;

import java.util.Date;

import org.json.JSONArray;

/**
 * One stamp card. An unknown status fails the construction, as StorylineInfo does for its type.
 */
public class LoyaltyInfo {

    /**
     * Constants are matched to the server's status text ignoring case, so "used" and "USED" both
     * map to Used. Renaming a constant changes which text it accepts.
     */
    public enum Status {
        Active,
        Finished,
        Used,
        Expired,
        Inactive
    }

    public static class Stamp {
        public final String icon;
        public final boolean isStamped;

        Stamp(JSONDictionary info) {
            icon = info.get("icon", null);
            isStamped = info.get("stamped", false);
        }
    }

    public final int id;
    public final String title;
    public final String description;
    public final String conditions;
    public final Status status;
    public final Date expirationDate;
    public final Date useDate;
    public final Stamp[] stampList;

    public LoyaltyInfo(JSONDictionary info) throws Exception {
        id = info.getInt("id");
        title = info.get("title", null);
        description = info.get("description", null);
        conditions = info.get("conditions", null);

        // A missing status falls back to a text that matches no constant, so it takes the same
        // throw as an unknown status.
        String statusString = info.get("status", "None status");
        Status matchStatus = null;
        // The names differ even ignoring case, so at most one constant matches and the loop needs
        // no break.
        for (Status value : Status.values()) {
            if (value.name().equalsIgnoreCase(statusString)) {
                matchStatus = value;
            }
        }
        if (matchStatus == null) {
            throw new ApplicationException("Unknown loyalty status: " + statusString);
        }
        status = matchStatus;

        expirationDate = info.getDate("expiry_date");
        useDate = info.getDate("use_date");

        // No "stamps" gives a null list, which the stamp grid shows empty.
        JSONArray stamps = info.optJSONArray("stamps");
        if (stamps == null) {
            stampList = null;
        } else {
            stampList = new Stamp[stamps.length()];
            for (int index = 0; index < stamps.length(); index++) {
                // Each stamp element is read as a string and parsed again into its own
                // JSONDictionary.
                stampList[index] = new Stamp(new JSONDictionary(stamps.getString(index)));
            }
        }
    }

    /**
     * A used or expired card can take no more stamps.
     */
    public boolean isTerminated() {
        return status == Status.Used || status == Status.Expired;
    }
}
