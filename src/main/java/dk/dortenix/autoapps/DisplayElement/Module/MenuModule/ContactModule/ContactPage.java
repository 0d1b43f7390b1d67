/*
 * Menu page for the contact screen that supplies the contact title string resource and the page
 * name "Contact Screen".
 */
package dk.dortenix.autoapps.DisplayElement.Module.MenuModule.ContactModule;

import dk.dortenix.SID220312.R;
import dk.dortenix.autoapps.DisplayElement.Module.MenuModule.MenuPage;

public class ContactPage extends MenuPage {

    @Override
    public Integer getTitleID() {
        return R.string.contact_title;
    }

    @Override
    public String getName() {
        return "Contact Screen";
    }
}
