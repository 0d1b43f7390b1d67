/*
 * Describes one server request: its address, verb, JSON body and whether a JSON reply is expected.
 * Relative paths get the app server address put in front. For example, new RequestInfo("/user",
 * Get, null) targets that address plus /user, expects JSON and reports "GET".
 */
package dk.dortenix.autoapps.DataManager.RequestData;

import dk.dortenix.SID220312.R;
import dk.dortenix.autoapps.UtilityGroup.Utility;

import org.json.JSONObject;

public class RequestInfo{

    public enum RequestType{
        Get,
        Post,
        Delete,
        Insert,
        Update
    }

    public final String urlString;
    private final RequestType method;
    public final JSONObject parameters;
    public final boolean isJSONResponse;

    public RequestInfo(String urlString, RequestType method, JSONObject data){
        this(urlString, method, data, true);
    }

    public RequestInfo(String urlString, RequestType method, JSONObject data, boolean isJSONResponse){
        // Store variables; relative paths are resolved against the app server address
        if(urlString.startsWith("http")){
            this.urlString = urlString;
        }
        else{
            this.urlString = Utility.context.getString(R.string.app_server_address) + urlString;
        }
        this.method = method;
        this.parameters =  data;
        this.isJSONResponse = isJSONResponse;
    }

    /**
     * Gives the upper-case verb text for the stored enum value, so Delete becomes DELETE.
     */
    public String getMethodValue(){
        String result = null;
        switch(method){
            case Get:
                result = "GET";
                break;
            case Post:
                result = "POST";
                break;
            case Delete:
                result = "DELETE";
                break;
            case Insert:
                result = "INSERT";
                break;
            case Update:
                result = "UPDATE";
                break;
        }

        return result;
    }
}
