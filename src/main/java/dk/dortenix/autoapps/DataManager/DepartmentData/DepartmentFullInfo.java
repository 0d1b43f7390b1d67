/*
 * Parses the complete configuration of one department: the base fields from DepartmentInfo,
 * branding images, reminder switches, a change timestamp, and the dashboard and side menu entries.
 * Building it also pushes the "styles" entry into the shared VisualStyle instance, so each parse
 * updates the app-wide style, including the one in getCurrentDepartment and the one in the style
 * check. Missing required keys throw JSONException from the constructor.
 */
package dk.dortenix.autoapps.DataManager.DepartmentData;

import dk.dortenix.autoapps.DataManager.SegueInfo;
import dk.dortenix.autoapps.UtilityGroup.JSONDictionary;
import dk.dortenix.autoapps.UtilityGroup.Style.VisualStyle;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DepartmentFullInfo extends DepartmentInfo {
    // == General Info ==
    public final List<SegueInfo> dashboardSegueList;
    public final List<SegueInfoGroup> sideMenuSegueList;
    public final String logo;
    public final String dashboardBackground;
    public final String contactBackground;
    public final boolean availableRemindService;
    public final boolean availableRemindRustService;

    /**
     * DepartmentDataManager compares this against stored values in seconds. It stays 0 when
     * missing or unreadable, so it does not count as newer than the default stored 0.
     */
    public final long timestamp;

    // == Internal Classes ==
    public class SegueInfoGroup {
        public final List<SegueInfo>infoList;
        public final String title;
        public SegueInfoGroup(String title, List<SegueInfo>infoList){
            this.title = title;
            this.infoList = infoList;
        }
    }

    // == Init & Build ==
    DepartmentFullInfo(JSONDictionary data) throws JSONException {
        super(data);
        this.logo = data.getString("logo");
        this.dashboardBackground = data.getString("dashboard_image");
        this.contactBackground = data.getString("contact_image");
        // The timestamp is optional: any failure reading it is printed and leaves 0, unlike the
        // keys above, which throw.
        long time = 0;
        try{
            time = data.getLong("timestamp");
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }
        this.timestamp = time;
        this.availableRemindService = data.get("reminder_service_on",false);
        this.availableRemindRustService = data.get("reminder_rust_control_on",false);
        JSONObject menus = data.getJSONObject("menus");
        JSONArray dashboardSegues = menus.getJSONArray("dashboard_menu");
        this.dashboardSegueList = SegueInfo.parseJSONArray(dashboardSegues);
        // Each side menu group needs "menu_group_title" and "menu_group_items"; groups keep the
        // server's order.
        JSONArray sideMenuGroups = menus.getJSONArray("side_menu");
        ArrayList<SegueInfoGroup> sideMenuSegueList = new ArrayList<>(sideMenuGroups.length());
        for (int index=0; index < sideMenuGroups.length(); index++){
            JSONObject groupInfo = sideMenuGroups.getJSONObject(index);
            String title = groupInfo.getString("menu_group_title");
            JSONArray segues = groupInfo.getJSONArray("menu_group_items");
            SegueInfoGroup infoGroup = new SegueInfoGroup(title,SegueInfo.parseJSONArray(segues));
            sideMenuSegueList.add(infoGroup);
        }
        this.sideMenuSegueList = sideMenuSegueList;
        // == To Visual Style Manager
        JSONDictionary styles = data.getDictionary("styles");
        // Runs last, so the style is only applied once every menu has parsed without error.
        VisualStyle.instance.update(styles);
    }
}
