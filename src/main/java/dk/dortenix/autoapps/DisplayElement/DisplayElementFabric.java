/*
 * Maps a segue's module name to a new display element. The dashboard and department-list shortcuts
 * only build their segues and then go through the same switch. Terms and generic web pages both
 * become WebModule, differing only in title and address. An unknown name yields null and leaves
 * the segue unattached.
 */
package dk.dortenix.autoapps.DisplayElement;

import dk.dortenix.SID220312.R;
import dk.dortenix.autoapps.DataManager.SegueInfo;
import dk.dortenix.autoapps.DisplayElement.Dialog.CallDialog;
import dk.dortenix.autoapps.DisplayElement.Dialog.EmailDialog;
import dk.dortenix.autoapps.DisplayElement.Dialog.NavigatorDialog;
import dk.dortenix.autoapps.DisplayElement.Module.DepartmentList.DepartmentListModule;
import dk.dortenix.autoapps.DisplayElement.Module.GarageModule.GarageModule;
import dk.dortenix.autoapps.DisplayElement.Module.LoyaltyModule.LoyaltyModule;
import dk.dortenix.autoapps.DisplayElement.Module.MenuModule.ContactModule.ContactModule;
import dk.dortenix.autoapps.DisplayElement.Module.MenuModule.DashboardModule.Dashboard;
import dk.dortenix.autoapps.DisplayElement.Module.ShareModule.ShareModule;
import dk.dortenix.autoapps.DisplayElement.Module.Storyline.StorylineModule;
import dk.dortenix.autoapps.DisplayElement.Module.UserProfile.UserProfileModule;
import dk.dortenix.autoapps.DisplayElement.Module.WebModule.WebModule;
import dk.dortenix.autoapps.UtilityGroup.Utility;

/**
 * Makes the display element for a segue's controller, with the segue as its source.
 */
public class DisplayElementFabric {

    /**
     * Goes through createDisplayElement like any other segue, so the dashboard gets a source too.
     */
    public DisplayElement createDashboard() {
        return createDisplayElement(SegueInfo.dashboardSegue());
    }

    /**
     * The string given to SegueInfo is the same text the switch matches for DepartmentListModule.
     */
    public DisplayElement createDepartmentList() {
        return createDisplayElement(new SegueInfo("Departments"));
    }

    /**
     * Null for a controller the app does not know.
     */
    public DisplayElement createDisplayElement(SegueInfo segue) {
        DisplayElement element;
        // A switch on a String matches with equals, so case counts: "dashboard" falls to default
        // and returns null. A null module makes the switch throw NullPointerException.
        switch (segue.module) {
            case "Dashboard":
                element = new Dashboard();
                break;
            case "Departments":
                element = new DepartmentListModule();
                break;
            case "Profile":
                element = new UserProfileModule();
                break;
            case "Share":
                element = new ShareModule();
                break;
            case "Terms":
                // Terms ignores the segue's own title and parameters. It takes its title from
                // resources, and its address is the server address from resources with /terms
                // appended.
                element = new WebModule(Utility.context.getString(R.string.user_profile_license_title),
                        Utility.context.getString(R.string.app_server_address) + "/terms");
                break;
            case "Contact":
                element = new ContactModule();
                break;
            case "Loyalty":
                element = new LoyaltyModule();
                break;
            case "Garage":
                element = new GarageModule();
                break;
            case "Storyline":
                element = new StorylineModule();
                break;
            case "Web":
                // Unlike Terms, a generic web page takes its title from the segue and its address
                // from the segue's url parameter.
                element = new WebModule(segue.title, segue.parameterList.get("url"));
                break;
            // Call, Email and Navigator give dialog elements; like every case they receive the
            // segue as source below.
            case "Call":
                element = new CallDialog();
                break;
            case "Email":
                element = new EmailDialog();
                break;
            case "Navigator":
                element = new NavigatorDialog();
                break;
            default:
                // Returning here skips setting source, which would otherwise fail on a null
                // element.
                return null;
        }

        // Set after construction, so constructors can't see the segue; only prepare and later
        // calls can.
        element.source = segue;
        return element;
    }
}
