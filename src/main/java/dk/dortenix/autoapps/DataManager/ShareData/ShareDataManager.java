/*
 * Asks the server to shorten a link. The URL is posted as JSON under the key url, and the string
 * answer reaches the caller unchanged, with no cache key.
 */
package dk.dortenix.autoapps.DataManager.ShareData;

import dk.dortenix.autoapps.DataManager.BaseDataManager;
import dk.dortenix.autoapps.DataManager.RequestData.RequestInfo;
import dk.dortenix.autoapps.UtilityGroup.JSONDictionary;

import org.json.JSONException;

public class ShareDataManager extends BaseDataManager {

    public void shortLink(String link, final InfoRequestHandler<String> handler) {
        JSONDictionary content = new JSONDictionary();
        // A failed put is only printed, and the request still goes out with the content built so
        // far.
        try {
            content.put("url", link);
        } catch (JSONException exception) {
            exception.printStackTrace();
        }
        RequestInfo request = new RequestInfo("/share/link", RequestInfo.RequestType.Post, content);
        requestData(request, new StringRequestHandler() {
            @Override
            public void handleResponse(String value) {
                handler.handleResponse(value);
            }

            @Override
            public void handleError(Exception error) {
                handler.handleError(error);
            }
        });
    }
}
