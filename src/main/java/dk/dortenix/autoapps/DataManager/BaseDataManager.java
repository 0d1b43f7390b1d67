/*
 * Fetches server data for subclasses, optionally through a cache, and hands the result to a typed
 * callback. requestData first tries the shared CacheManager, then makes sure the shared
 * RequestManager has an access token, sends the request asynchronously and stores successful
 * replies. Cache hits and network replies both go through handleRequestResponse, which turns an
 * error code into a RequestException and otherwise reads the "data" field in the form the
 * handler's interface expects. The two managers are static, so every subclass shares one request
 * client and one cache.
 */
package dk.dortenix.autoapps.DataManager;

import android.support.annotation.Nullable;
import android.util.Log;

import dk.dortenix.SID220312.R;
import dk.dortenix.autoapps.DataManager.RequestData.RequestException;
import dk.dortenix.autoapps.DataManager.RequestData.RequestInfo;
import dk.dortenix.autoapps.DataManager.RequestData.RequestManager;
import dk.dortenix.autoapps.UtilityGroup.ApplicationException;
import dk.dortenix.autoapps.UtilityGroup.JSONDictionary;

import org.json.JSONArray;
import org.json.JSONException;

public class BaseDataManager {
    /**
     * Shared by all subclasses; its access token is filled lazily from the cache on the first
     * request that finds it null.
     */
    protected static final RequestManager requestManager = new RequestManager();
    protected static final CacheManager cacheManager = new CacheManager();

    /**
     * Uncached form: it passes a null key, so the cache is neither read nor written.
     */
    protected void requestData(RequestInfo info, final BaseRequestHandler responseHandler) {
        requestData(info, null, 0L, responseHandler);
    }

    /**
     * cacheDataLife is in seconds, as CacheManager expects. With a null cacheKey, caching is
     * skipped; an endless life (-1) only stores the answer, which is then read by its key.
     */
    protected void requestData(final RequestInfo info, final Integer cacheKey, final long cacheDataLife, final BaseRequestHandler responseHandler) {
        Log.i("autoapp_log", "Send request to " + info.urlString + " with parameters " + info.parameters);

        // An entry written with an endless life is never read here, so such a request always goes
        // to the server; a cache hit skips both the network and the token check.
        if (cacheKey != null && cacheDataLife != CacheManager.DataInfiniteLifeTime) {
            JSONDictionary cacheData = cacheManager.getValueByKey(cacheKey);
            if (cacheData != null) {
                Log.i("autoapp_log", "Get result from cache");
                handleRequestResponse(cacheData, responseHandler);
                return;
            }
        }

        // The token is loaded from persistent storage only while the in-memory one is null; if
        // storage has none either, it stays null and the request is still sent.
        if (requestManager.accessToken == null) {
            requestManager.accessToken = cacheManager.getStringByKey(R.string.access_token, null);
            Log.i("autoapp_log", "No access token - " + requestManager.accessToken);
        }

        requestManager.sendAsynchronousRequest(info, new RequestManager.RequestHandler() {
            @Override
            public void handleResponse(JSONDictionary response) {
                Log.i("autoapp_log", "Get server response " + response);

                if (cacheKey != null && !isErrorCode(response.get("code", 400))) {
                    // Only a success response is stored, so an error reply is not replayed.
                    // Storing it also writes the expiration field into the same object that is
                    // then handed to the handler.
                    cacheManager.setValueByKey(cacheKey, response, cacheDataLife);
                }

                handleRequestResponse(response, responseHandler);
            }

            @Override
            public void handleError(final Exception error) {
                // Transport failures go straight to the handler, without the response-code check
                // or caching.
                responseHandler.handleError(error);
            }
        });
    }

    private void handleRequestResponse(JSONDictionary jsonResponse, BaseRequestHandler responseHandler) {
        // A reply without "code" defaults to 400, so it counts as an error.
        int responseCode = jsonResponse.get("code", 400);

        if (isErrorCode(responseCode)) { // Response for code error
            String errorMessage = jsonResponse.get("message", "Unknown error");
            Exception error = new RequestException(responseCode, errorMessage);
            responseHandler.handleError(error);
            return;
        }

        // The first interface in this order that the handler implements decides how "data" is
        // read, and a handler implementing several gets only that callback. Handlers of any other
        // type, InfoRequestHandler and InfoListRequestHandler included, receive an
        // ApplicationException.
        try {
            if (responseHandler instanceof StringRequestHandler) {
                StringRequestHandler stringHandler = (StringRequestHandler)responseHandler;
                String responseValue = null;
                // A missing or JSON-null "data" yields a null string instead of an exception.
                if (!jsonResponse.isNull("data")) {
                    responseValue = jsonResponse.getString("data");
                }
                stringHandler.handleResponse(responseValue);

            } else if (responseHandler instanceof IntRequestHandler) {
                IntRequestHandler intHandler = (IntRequestHandler)responseHandler;
                // The int, double and boolean branches have no null fallback; unreadable data ends
                // in the JSONException branch.
                int responseValue = jsonResponse.getInt("data");
                intHandler.handleResponse(responseValue);

            } else if (responseHandler instanceof DoubleRequestHandler) {
                DoubleRequestHandler doubleHandler = (DoubleRequestHandler)responseHandler;
                double responseValue = jsonResponse.getDouble("data");
                doubleHandler.handleResponse(responseValue);

            } else if (responseHandler instanceof BoolRequestHandler) {
                BoolRequestHandler boolHandler = (BoolRequestHandler)responseHandler;
                boolean responseValue = jsonResponse.getBoolean("data");
                boolHandler.handleResponse(responseValue);

            } else if (responseHandler instanceof ObjectRequestHandler) {
                ObjectRequestHandler objectHandler = (ObjectRequestHandler)responseHandler;
                // Checking both has and isNull lets an absent or null "data" reach the handler as
                // null rather than as a JSONException.
                if (jsonResponse.has("data") && !jsonResponse.isNull("data")) {
                    JSONDictionary responseValue = jsonResponse.getDictionary("data");
                    objectHandler.handleResponse(responseValue);

                } else {
                    objectHandler.handleResponse(null);
                }

            } else if (responseHandler instanceof ListRequestHandler) {
                ListRequestHandler listHandler = (ListRequestHandler)responseHandler;
                if (jsonResponse.has("data") && !jsonResponse.isNull("data")) {
                    JSONArray responseValue = jsonResponse.getJSONArray("data");
                    listHandler.handleResponse(responseValue);

                } else {
                    listHandler.handleResponse(null);
                }

            } else if (responseHandler instanceof EmptyRequestHandler) {
                EmptyRequestHandler handler = (EmptyRequestHandler)responseHandler;
                // No data is read; a success code is all this handler needs.
                handler.handleResponse();

            } else {
                responseHandler.handleError(new ApplicationException("Unknown response handler"));
            }

        } catch (JSONException e) {
            // The handler never sees the raw JSONException, only this ApplicationException.
            Exception corruptDataError = new ApplicationException("Server response data corrupted");
            responseHandler.handleError(corruptDataError);
        }
    }

    /**
     * Codes from 100 to 399 count as success: 200 and 302 pass, while 99, 404 and the 400 default
     * for a missing code fail.
     */
    private static boolean isErrorCode(int responseCode) {
        return responseCode < 100 || responseCode >= 400;
    }

    //========================================
    // Protocols
    //========================================

    protected interface BaseRequestHandler {
        /**
         * Errors reach every handler here: server error codes as RequestException, transport
         * failures as passed on by the request manager, and unreadable data or an unsupported
         * handler type as ApplicationException.
         */
        void handleError(Exception error);
    }

    protected interface ObjectRequestHandler extends BaseRequestHandler {
        void handleResponse(@Nullable JSONDictionary response);
    }

    protected interface ListRequestHandler extends BaseRequestHandler {
        void handleResponse(@Nullable JSONArray response);
    }

    protected interface StringRequestHandler extends BaseRequestHandler {
        void handleResponse(String value);
    }

    protected interface BoolRequestHandler extends BaseRequestHandler {
        void handleResponse(boolean value);
    }

    protected interface IntRequestHandler extends BaseRequestHandler {
        void handleResponse(int value);
    }

    protected interface DoubleRequestHandler extends BaseRequestHandler {
        void handleResponse(double value);
    }

    //========================================
    // Protocols
    //========================================

    public interface EmptyRequestHandler extends BaseRequestHandler {
        void handleResponse();
    }

    public interface InfoRequestHandler<ResponseObject> extends BaseRequestHandler {
        void handleResponse(@Nullable ResponseObject response);
    }

    public interface InfoListRequestHandler<ResponseObject> extends BaseRequestHandler {
        void handleResponse(@Nullable ResponseObject[] response);
    }
}
