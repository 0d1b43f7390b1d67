/*
 * Reads, fetches and saves the signed-in user's profile, keeping a cached copy under the
 * current_profile key. getUserProfile sends a GET to /user, builds a UserProfileInfo from the
 * reply, and caches that raw reply only if it parsed. updateUserProfile posts the profile's JSON
 * and caches it only after the server reports success. getCacheUserProfile reads that same cache
 * entry back, so it reflects whichever of the two calls last succeeded.
 */
package dk.dortenix.autoapps.DataManager.ProfileData;

import dk.dortenix.SID220312.R;
import dk.dortenix.autoapps.DataManager.BaseDataManager;
import dk.dortenix.autoapps.DataManager.RequestData.RequestInfo;
import dk.dortenix.autoapps.UtilityGroup.JSONDictionary;

public class ProfileDataManager extends BaseDataManager {


//----Cache Accessor Methods--------------------------------------------------------------------------------------------------

    public UserProfileInfo getCacheUserProfile(){
        // Stays null when the cache lookup or the UserProfileInfo constructor throws. Callers must
        // treat null as no usable cached profile, which includes the case where nothing has been
        // cached yet.
        UserProfileInfo result = null;

        try{
            JSONDictionary profileInfo = cacheManager.getValueByKey(R.string.current_profile);
            result = new UserProfileInfo(profileInfo);
        }
        catch (Exception error){}

        return result;
    }

//----Web Service Methods--------------------------------------------------------------------------------------------------

    public void getUserProfile(final InfoRequestHandler<UserProfileInfo> handler){
        // Create request info
        RequestInfo request = new RequestInfo("/user", RequestInfo.RequestType.Get, null);

        // Send request
        requestData(request, new ObjectRequestHandler(){

            @Override
            public void handleResponse(JSONDictionary response){

                // Create profile info object
                UserProfileInfo profileInfo;
                // Parsing comes before caching, so a reply that cannot form a profile goes to the
                // caller's error handler and never overwrites the cached profile.
                try{
                    profileInfo = new UserProfileInfo(response);
                }
                catch (Exception error){
                    handler.handleError(error);
                    return;
                }

                // Insert info to local database
                cacheManager.setValueByKey(R.string.current_profile, response, -1L);

                // Handle response
                handler.handleResponse(profileInfo);
            }

            @Override
            public void handleError(Exception error){
                handler.handleError(error);
            }

        });
    }

    public void updateUserProfile(final UserProfileInfo profileInfo, final EmptyRequestHandler handler){
        // Create request info
        RequestInfo request = new RequestInfo("/user", RequestInfo.RequestType.Post, profileInfo.getJSON());

        // Send request
        requestData(request, new EmptyRequestHandler(){

            @Override
            public void handleResponse(){
                // Update cache
                cacheManager.setValueByKey(R.string.current_profile, profileInfo.getJSON(), -1L);

                // Handle response
                handler.handleResponse();
            }

            @Override
            public void handleError(Exception error){
                handler.handleError(error);
            }

        });
    }

}
