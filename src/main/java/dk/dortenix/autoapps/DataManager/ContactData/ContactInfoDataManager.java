/*
 * Loads contact entries (phones and emails) and department addresses, turning each JSON array
 * element into an immutable value object for the caller. Phones and emails share getInfo, which
 * differs only in path and cache key. Addresses need their own method because they parse into
 * NavigationInfo with map coordinates. Each request passes its resource id as cache key with the
 * short lifetime. A parse failure reports an error instead of a partial list.
 */
package dk.dortenix.autoapps.DataManager.ContactData;

import com.google.android.gms.maps.model.LatLng;

import dk.dortenix.SID220312.R;
import dk.dortenix.autoapps.DataManager.BaseDataManager;
import dk.dortenix.autoapps.DataManager.CacheManager;
import dk.dortenix.autoapps.DataManager.RequestData.RequestInfo;
import dk.dortenix.autoapps.UtilityGroup.JSONDictionary;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Phones, emails and addresses of the chosen department. No data gives an empty list.
 */
public class ContactInfoDataManager extends BaseDataManager {

    /**
     * One phone or email line. Only title and value are read with getString; active falls back to
     * true when the data lacks it.
     */
    public static class Info {
        public final String title;
        public final String value;
        public final boolean active;

        Info(JSONDictionary data) throws JSONException {
            this.title = data.getString("title");
            this.value = data.getString("value");
            this.active = data.get("active", true);
        }
    }

    public static class NavigationInfo {
        public final String address;
        public final String city;
        public final LatLng location;

        /**
         * lat and lng are read as doubles into a map position. city falls back to an empty string,
         * but address has no fallback.
         */
        NavigationInfo(JSONDictionary data) throws JSONException {
            this.address = data.getString("address");
            this.city = data.get("city", "");
            this.location = new LatLng(data.getDouble("lat"), data.getDouble("lng"));
        }
    }

    /**
     * Phone entries, cached under the phones resource id.
     */
    public void getCallInfo(InfoRequestHandler<ArrayList<Info>> handler) {
        getInfo("/contact/phones", R.string.contact_phones, handler);
    }

    /**
     * Email entries, cached under the emails resource id.
     */
    public void getEmailInfo(InfoRequestHandler<ArrayList<Info>> handler) {
        getInfo("/contact/emails", R.string.contact_emails, handler);
    }

    /**
     * Each array element is read as a string and parsed into its own JSONDictionary before an Info
     * is built from it. The null check sits in the loop condition, so a null array ends the loop
     * at once. A response of two objects gives a list of two Infos in server order.
     */
    private void getInfo(String path, int cacheKey, final InfoRequestHandler<ArrayList<Info>> handler) {
        RequestInfo request = new RequestInfo(path, RequestInfo.RequestType.Get, null);
        requestData(request, cacheKey, CacheManager.DataShortLifeTime, new ListRequestHandler() {
            @Override
            public void handleResponse(JSONArray response) {
                ArrayList<Info> infoList = new ArrayList<>();
                try {
                    for (int index = 0; response != null && index < response.length(); index++) {
                        infoList.add(new Info(new JSONDictionary(response.getString(index))));
                    }
                } catch (JSONException error) {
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

    /**
     * Same flow as getInfo, but builds NavigationInfo and uses the addresses resource id as cache
     * key.
     */
    public void getNavigationInfo(final InfoRequestHandler<ArrayList<NavigationInfo>> handler) {
        RequestInfo request = new RequestInfo("/contact/addresses", RequestInfo.RequestType.Get, null);
        requestData(request, R.string.contact_addresses, CacheManager.DataShortLifeTime, new ListRequestHandler() {
            @Override
            public void handleResponse(JSONArray response) {
                ArrayList<NavigationInfo> infoList = new ArrayList<>();
                try {
                    for (int index = 0; response != null && index < response.length(); index++) {
                        infoList.add(new NavigationInfo(new JSONDictionary(response.getString(index))));
                    }
                } catch (JSONException error) {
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
