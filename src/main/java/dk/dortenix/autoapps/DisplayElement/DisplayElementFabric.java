package dk.dortenix.autoapps.DisplayElement;

import dk.dortenix.autoapps.DataManager.SegueInfo;
import dk.dortenix.autoapps.DisplayElement.Dialog.CallDialog;
import dk.dortenix.autoapps.DisplayElement.Dialog.EmailDialog;
import dk.dortenix.autoapps.DisplayElement.Dialog.NavigatorDialog;
import dk.dortenix.autoapps.DisplayElement.Module.DepartmentList.DepartmentListModule;
import dk.dortenix.autoapps.DisplayElement.Module.LoyaltyModule.LoyaltyModule;
import dk.dortenix.autoapps.DisplayElement.Module.MenuModule.ContactModule.ContactModule;
import dk.dortenix.autoapps.DisplayElement.Module.MenuModule.DashboardModule.Dashboard;
import dk.dortenix.autoapps.DisplayElement.Module.ShareModule.ShareModule;
import dk.dortenix.autoapps.DisplayElement.Module.UserProfile.UserProfileModule;

/**
 * Makes the display element for a segue's controller, with the segue as its source.
 */
public class DisplayElementFabric {

    public DisplayElement createDashboard() {
        return createDisplayElement(SegueInfo.dashboardSegue());
    }

    public DisplayElement createDepartmentList() {
        return createDisplayElement(new SegueInfo("Departments"));
    }

    /**
     * Null for a controller the app does not know.
     */
    public DisplayElement createDisplayElement(SegueInfo segue) {
        DisplayElement element;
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
            case "Contact":
                element = new ContactModule();
                break;
            case "Loyalty":
                element = new LoyaltyModule();
                break;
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
                return null;
        }

        element.source = segue;
        return element;
    }
}
