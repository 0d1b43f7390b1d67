/*
 * Reads, saves and clears the parking assistant info through the /parking endpoint, and looks up a
 * street address for a map position. The GET passes the cache key R.string.parking_info to
 * requestData. The POST and DELETE clear that key only when the server answers true, so a failed
 * write leaves the cached entry in place. loadAddress uses requestManager directly, not
 * requestData. It takes the formatted address of the first geocoding result.
 */
package dk.dortenix.autoapps.DataManager.ParkingData;

import com.google.android.gms.maps.model.LatLng;

import dk.dortenix.SID220312.R;
import dk.dortenix.autoapps.DataManager.BaseDataManager;
import dk.dortenix.autoapps.DataManager.RequestData.RequestInfo;
import dk.dortenix.autoapps.DataManager.RequestData.RequestManager;
import dk.dortenix.autoapps.UtilityGroup.ApplicationException;
import dk.dortenix.autoapps.UtilityGroup.JSONDictionary;
import dk.dortenix.autoapps.UtilityGroup.Utility;

import org.json.JSONArray;
import org.json.JSONObject;

public class ParkingDataManager extends BaseDataManager {
    public void getAssistantInfo(final InfoRequestHandler<ParkingInfo> requestHandler) {
        RequestInfo parkingRequest = new RequestInfo("/parking", RequestInfo.RequestType.Get, null);
        // The same cache key that setAssistantInfo and clearAssistantInfo clear is passed here
        // along with 10L.
        requestData(parkingRequest, R.string.parking_info, 10L, new ObjectRequestHandler() {
            @Override
            public void handleResponse(JSONDictionary response) {
                // A null response is passed on as a null result, not as an error, so callers must
                // handle a missing value.
                if (response == null) {
                    requestHandler.handleResponse(null);
                } else {
                    ParkingInfo assistantInfo;
                    try {
                        // Any exception from parsing goes to handleError, and the return keeps
                        // handleResponse from also being called.
                        assistantInfo = new ParkingInfo(response);
                    } catch (Exception e) {
                        requestHandler.handleError(e);
                        return;
                    }
                    requestHandler.handleResponse(assistantInfo);
                }
            }

            @Override
            public void handleError(Exception error) {
                requestHandler.handleError(error);
            }
        });
    }

    public void setAssistantInfo(ParkingInfo assistantInfo, final EmptyRequestHandler requestHandler) {
        RequestInfo parkingRequest = new RequestInfo("/parking", RequestInfo.RequestType.Post, assistantInfo.toJSON());
        requestData(parkingRequest, new BoolRequestHandler() {
            @Override
            public void handleResponse(boolean response) {
                if (response) {
                    // The cached entry is removed before the caller's handler runs, so it is
                    // already gone when the handler executes.
                    cacheManager.clearValueByKey(R.string.parking_info);
                    requestHandler.handleResponse();
                } else {
                    // A false answer is turned into an error and leaves the cache untouched.
                    requestHandler.handleError(new ApplicationException("Unknown server error"));
                }
            }

            @Override
            public void handleError(Exception error) {
                requestHandler.handleError(error);
            }
        });
    }

    /**
     * Same success and failure handling as setAssistantInfo, with a DELETE and no body.
     */
    public void clearAssistantInfo(final EmptyRequestHandler requestHandler) {
        RequestInfo assistantRequest = new RequestInfo("/parking", RequestInfo.RequestType.Delete, null);
        requestData(assistantRequest, new BoolRequestHandler() {
            @Override
            public void handleResponse(boolean response) {
                if (response) {
                    cacheManager.clearValueByKey(R.string.parking_info);
                    requestHandler.handleResponse();
                } else {
                    requestHandler.handleError(new ApplicationException("Unknown server error"));
                }
            }

            @Override
            public void handleError(Exception error) {
                requestHandler.handleError(error);
            }
        });
    }

    public void loadAddress(LatLng position, final InfoRequestHandler<String> responseHandler) {
        String apiKey = "YOUR_GOOGLE_MAPS_API_KEY";
        // Coordinates are joined with their default Double formatting, e.g. latitude 55.676 and
        // longitude 12.568 give "latlng=55.676,12.568".
        String requestUrl = Utility.context.getString(R.string.geocoding_server_address) + "/maps/api/geocode/json?latlng=" +
                position.latitude + "," + position.longitude + "&key=" + apiKey;
        RequestInfo requestInfo = new RequestInfo(requestUrl, RequestInfo.RequestType.Get, null);
        requestManager.sendAsynchronousRequest(requestInfo, new RequestManager.RequestHandler() {
            @Override
            public void handleError(Exception error) {
                responseHandler.handleError(error);
            }

            @Override
            public void handleResponse(JSONDictionary response) {
                String address = "";
                try {
                    JSONArray results = response.getJSONArray("results");
                    // An empty or missing "results" array throws here and is reported through
                    // handleError; only the first result is used.
                    JSONObject place = results.getJSONObject(0);

                    address = place.getString("formatted_address");
                } catch (Exception e) {
                    responseHandler.handleError(e);
                    return;
                }

                responseHandler.handleResponse(address);
            }
        });
    }
}
