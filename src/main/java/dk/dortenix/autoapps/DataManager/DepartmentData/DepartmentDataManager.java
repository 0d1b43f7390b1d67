/*
 * Fetches and caches department data from the server: the list of departments to choose from,
 * brand filters, and the full configuration of the chosen department. Results come back through
 * the request handler callbacks inherited from BaseDataManager, and the methods here wrap those
 * callbacks to parse JSON into info objects before passing them on. The cache manager is the
 * shared state. It keeps the chosen configuration under current_department and two timestamps in
 * seconds, which decide when the style counts as changed and when the image cache is cleared.
 * Choosing a department is a POST followed by a reload of its configuration, and
 * getCurrentDepartment only has something to return after that reload is cached.
 */
package dk.dortenix.autoapps.DataManager.DepartmentData;

import android.support.annotation.Nullable;

import com.google.android.gms.maps.model.LatLng;

import dk.dortenix.SID220312.R;
import dk.dortenix.autoapps.DataManager.BaseDataManager;
import dk.dortenix.autoapps.DataManager.RequestData.RequestInfo;
import dk.dortenix.autoapps.DisplayElement.Module.DepartmentList.DepartmentFilter;
import dk.dortenix.autoapps.UtilityGroup.ApplicationException;
import dk.dortenix.autoapps.UtilityGroup.JSONDictionary;
import dk.dortenix.autoapps.UtilityGroup.Utility;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DepartmentDataManager extends BaseDataManager {

    /**
     * Callback for requestDepartmentList, which receives the fully parsed list.
     */
    public interface DepartmentListHandler extends BaseRequestHandler {


        void handleDepartmentList(List<DepartmentInfo> departmentList);
    }

// == Base Methods ==

    public DepartmentFullInfo getCurrentDepartment(){
        // Parses the "data" entry of the cached configuration; any exception while reading or
        // parsing yields null instead of propagating.
        try {
            JSONDictionary data = cacheManager.getValueByKey(R.string.current_department).getDictionary("data");
            return new DepartmentFullInfo(data);
        } catch (Exception ignore){}
        return null;
    }

    // Choose or Change Department
    public void chooseDepartment(DepartmentInfo department, final EmptyRequestHandler responseHandler){
        // Every failed outcome clears the cached department so getCurrentDepartment cannot return
        // a stale choice; only a true response goes on to reload the configuration.
        BoolRequestHandler postDepartmentResponseHandler = new BoolRequestHandler() {
            @Override
            public void handleResponse(boolean response) {
                if (response) updateCurrentDepartment(responseHandler);
                else {
                    cacheManager.clearValueByKey(R.string.current_department);
                    responseHandler.handleError(new ApplicationException("Unknown error by choosing department"));
                }
            }
            @Override
            public void handleError(Exception error) {
                cacheManager.clearValueByKey(R.string.current_department);
                responseHandler.handleError(error);
            }
        };
        JSONDictionary content = new JSONDictionary();
        // A JSONException here is only printed, so the POST would go out without department_id.
        try{content.put("department_id",department.id);} catch (JSONException exception){exception.printStackTrace();}
        RequestInfo request = new RequestInfo("/user/department", RequestInfo.RequestType.Post,content);
        requestData(request, postDepartmentResponseHandler);
    }
    // == Internal Methods ==
    private void updateCurrentDepartment(final EmptyRequestHandler responseHandler){
        loadCurrentDepartment(new ObjectRequestHandler() {
            @Override
            public void handleResponse(JSONDictionary response) {
                DepartmentFullInfo info = null;
               try{ info = new DepartmentFullInfo(response);}
                catch (Exception error){
                    cacheManager.clearValueByKey(R.string.current_department);
                    responseHandler.handleError(error);
                    return;
                }
                // Clears the image cache first if the server timestamp is newer than the one
                // recorded.
                checkImageCacheTimeOut(info);
                long time = Calendar.getInstance().getTime().getTime()/1000L;
                cacheManager.setStringByKey(R.string.style_timestamp,""+time);
                responseHandler.handleResponse();
            }
            @Override
            public void handleError(Exception error) {
                cacheManager.clearValueByKey(R.string.current_department);
                responseHandler.handleError(error);
            }
        });
    }
    /**
     * Puts the current time in seconds into the path, so each call uses a different URL. The
     * response is stored under current_department, where getCurrentDepartment reads it.
     */
    private void loadCurrentDepartment(BaseRequestHandler responseHandler){
        long time = Calendar.getInstance().getTime().getTime() / 1000L;
        RequestInfo requestInfo = new RequestInfo("/department/config/" + time, RequestInfo.RequestType.Get, null);
        requestData(requestInfo,R.string.current_department,-1L, responseHandler);
    }

    // Get Department
    public void requestDepartmentList(DepartmentListHandler departmentHandler) {
        requestDepartmentList(null, null, departmentHandler);
    }
    /**
     * Builds the query from whichever filters are given; brandId 7 with no coordinate gives
     * "/departments?version=2&brand_id=7".
     */
    public void requestDepartmentList(Integer brandId, LatLng coordinate, final DepartmentListHandler departmentHandler) {
        ListRequestHandler getDepartmentListHandler = new ListRequestHandler() {
            @Override
            public void handleResponse(JSONArray response) {
                ArrayList<DepartmentInfo> departmentList = new ArrayList<>(response.length());
                try {
                    for (int index = 0; index < response.length(); index++) {
                        JSONObject data = response.getJSONObject(index);
                        DepartmentInfo department = new DepartmentInfo(data);
                        departmentList.add(department);
                    }
                }catch (Exception error){
                    departmentHandler.handleError(error);
                    return;
                }
                departmentHandler.handleDepartmentList(departmentList);
            }
            @Override
            public void handleError(Exception error) {
                departmentHandler.handleError(error);
            }
        };
        String urlText = "/departments?version=2";
        if(coordinate!=null){
            urlText += "&lat="+coordinate.latitude+"&lng="+coordinate.longitude;
        }
        if(brandId!=null){
            urlText += "&brand_id="+brandId;
        }
        RequestInfo requestInfo = new RequestInfo(urlText, RequestInfo.RequestType.Get, null);
        // Only the unfiltered list goes through the cached request variant under department_list;
        // filtered results use the plain call.
        if(brandId==null&&coordinate==null){
            requestData(requestInfo, R.string.department_list, 10L,getDepartmentListHandler);
        } else {
            requestData(requestInfo,getDepartmentListHandler);
        }
    }

    /**
     * Reports through the handler whether the department style has changed since it was last
     * recorded, and answers true at most once per 30-minute window.
     */
    public void checkDepartmentStyle(final InfoRequestHandler<Boolean> handler){
        // parseLong throws synchronously, before any request, if the stored value is not numeric.
        final long timestamp = Long.parseLong(cacheManager.getStringByKey(R.string.style_timestamp,"0"));
        final long time = Calendar.getInstance().getTime().getTime()/1000L;
        loadCurrentDepartment(new ObjectRequestHandler() {
            @Override
            public void handleResponse(@Nullable JSONDictionary response) {
                DepartmentFullInfo info = null;
                try{ info = new DepartmentFullInfo(response);}
                catch (Exception error){
                    handler.handleError(error);
                    return;
                }
                // The configuration is fetched and the image cache checked even when the 30-minute
                // window has not passed.
                checkImageCacheTimeOut(info);

                // 30*60 is 1800 seconds. With a stored 1000 and now 3000, 2800 < 3000, so now is
                // stored and the result is whether the server timestamp exceeds 1000. At now 2500
                // the result is false and nothing is updated.
                if (timestamp+30*60<time) {
                    cacheManager.setStringByKey(R.string.style_timestamp,String.valueOf(time));
                    handler.handleResponse(info.timestamp>timestamp);
                }
                else handler.handleResponse(false);
            }
            @Override
            public void handleError(Exception error) {
                handler.handleError(error);
            }
        });

    }

    //Department Filters
    public void loadDepartmentFilters(final InfoRequestHandler<List<DepartmentFilter>> filterHandler){
        // Parses the "brands" array into filters; as with the department list, one bad entry
        // reports an error instead of a partial list.
        ObjectRequestHandler handler = new ObjectRequestHandler() {
            @Override
            public void handleResponse(JSONDictionary response) {
                ArrayList<DepartmentFilter> filterList = new ArrayList<>(0);
                try {
                    JSONArray unparsedFilters = response.getJSONArray("brands");
                    for (int index = 0; index < unparsedFilters.length(); index++) {
                        JSONObject dataInfo = unparsedFilters.getJSONObject(index);
                        DepartmentFilter filter = new DepartmentFilter(dataInfo);
                        filterList.add(filter);
                    }
                }catch (Exception error){
                    filterHandler.handleError(error);
                    return;
                }
                filterHandler.handleResponse(filterList);
            }
            @Override
            public void handleError(Exception error) {
                filterHandler.handleError(error);
            }
        };
        RequestInfo request = new RequestInfo("/department/options", RequestInfo.RequestType.Get, null);
        requestData(request, handler);
    }

    //Log Out
    public void logout(){
        // Only the chosen department is forgotten; the style and image cache timestamps stay
        // stored.
        cacheManager.clearValueByKey(R.string.current_department);
    }

    //Image Cache
    private void checkImageCacheTimeOut(DepartmentFullInfo info){
        // Compares against the last server timestamp for which images were cleared. It defaults to
        // 0, so the first parsed configuration with a positive timestamp clears the cache.
        Long cache_timestamp= Long.parseLong(cacheManager.getStringByKey(R.string.cache_timestamp,"0"));
        if(cache_timestamp!=null) {
            if(info.timestamp>cache_timestamp){
                Utility.cleanUpImageCache();
                cacheManager.setStringByKey(R.string.cache_timestamp,String.valueOf(info.timestamp));
            }
        }
    }

}
