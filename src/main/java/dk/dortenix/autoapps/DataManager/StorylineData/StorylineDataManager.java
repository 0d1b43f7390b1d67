/*
 * Loads the storyline and turns the server's JSON array into StorylineInfo objects for the
 * caller's handler. requestData is called without a cache key or lifetime, unlike the loyalty and
 * reminder lists.
 */
package dk.dortenix.autoapps.DataManager.StorylineData;

import dk.dortenix.autoapps.DataManager.BaseDataManager;
import dk.dortenix.autoapps.DataManager.RequestData.RequestInfo;
import dk.dortenix.autoapps.UtilityGroup.JSONDictionary;

import org.json.JSONArray;

public class StorylineDataManager extends BaseDataManager {

    /**
     * Answers with the items in the server's order, oldest first.
     */
    public void getStoryline(final InfoListRequestHandler<StorylineInfo> handler) {
        RequestInfo request = new RequestInfo("/storyline", RequestInfo.RequestType.Get, null);
        requestData(request, new ListRequestHandler() {
            @Override
            public void handleResponse(JSONArray response) {
                // A null array is passed on as null rather than as an empty array.
                if (response == null) {
                    handler.handleResponse(null);
                    return;
                }
                // One item the app can't read, e.g. of an unknown type, fails the whole list.
                StorylineInfo[] infoList = new StorylineInfo[response.length()];
                try {
                    for (int index = 0; index < response.length(); index++) {
                        infoList[index] = new StorylineInfo(new JSONDictionary(response.getString(index)));
                    }
                } catch (Exception error) {
                    handler.handleError(error);
                    return;
                }
                handler.handleResponse(infoList);
            }

            @Override
            public void handleError(Exception error) {
                handler.handleError(error);
            }
        });
    }
}
