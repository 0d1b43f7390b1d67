/*
 * Fetches the contact menu and hands it to the caller's handler as a list of segues. The request
 * goes through requestData with the contact menu resource id as cache key and the short lifetime.
 * The anonymous list handler converts the JSON array before anything reaches the caller.
 */
package dk.dortenix.autoapps.DataManager.ContactData;

import dk.dortenix.SID220312.R;
import dk.dortenix.autoapps.DataManager.BaseDataManager;
import dk.dortenix.autoapps.DataManager.CacheManager;
import dk.dortenix.autoapps.DataManager.RequestData.RequestInfo;
import dk.dortenix.autoapps.DataManager.SegueInfo;

import java.util.List;

import org.json.JSONArray;

public class ContactDataManager extends BaseDataManager {

    public interface MenuRequestHandler extends BaseRequestHandler {
        void handleResponse(List<SegueInfo> response);
    }

    public void getContactMenu(final MenuRequestHandler handler) {
        RequestInfo request = new RequestInfo("/contact/menu", RequestInfo.RequestType.Get, null);
        requestData(request, R.string.contact_menu, CacheManager.DataShortLifeTime, new ListRequestHandler() {
            @Override
            public void handleResponse(JSONArray response) {
                // No data is passed on as a null menu.
                List<SegueInfo> segueList = null;
                try {
                    // A null array skips parsing entirely, so SegueInfo.parseJSONArray only ever
                    // sees a real array.
                    if (response != null) {
                        segueList = SegueInfo.parseJSONArray(response);
                    }
                } catch (Exception error) {
                    // The return keeps handleResponse from also running, so the caller gets
                    // exactly one callback: the error, or the list.
                    handler.handleError(error);
                    return;
                }
                handler.handleResponse(segueList);
            }

            @Override
            public void handleError(Exception error) {
                handler.handleError(error);
            }
        });
    }
}
