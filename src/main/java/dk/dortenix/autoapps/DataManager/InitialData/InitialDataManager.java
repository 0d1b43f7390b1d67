/*
 * Registers the device with the backend and loads the app's startup configuration. registerDevice
 * reuses a cached access token, or first posts a fresh UUID to /register to obtain one. It then
 * always runs getTrackId and checkNotificationRegistration in that order. getTrackId fetches
 * /config, stores the splash link, track id, app name, store links and reminder flag in the shared
 * cache, and only then calls registerComplete. The push-token registration runs alongside it and
 * never reports to the handler. The static accessors read the same cache, so they return null
 * until a config response has been stored.
 */
package dk.dortenix.autoapps.DataManager.InitialData;

import android.util.DisplayMetrics;

import com.google.firebase.iid.FirebaseInstanceId;

import dk.dortenix.SID220312.R;
import dk.dortenix.autoapps.DataManager.BaseDataManager;
import dk.dortenix.autoapps.DataManager.RequestData.RequestInfo;
import dk.dortenix.autoapps.Notification.NotificationService;
import dk.dortenix.autoapps.UtilityGroup.JSONDictionary;
import dk.dortenix.autoapps.UtilityGroup.Utility;

import java.util.Calendar;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class InitialDataManager extends BaseDataManager {
    /**
     * Static and shared by all instances; stays true until a config response sets it, and a
     * response without "reminders" also sets true.
     */
    private static boolean activeReminders = true;

    /**
     * registerComplete fires only after every required config value has been read; failures of the
     * register or config request go to handleError.
     */
    public interface RegisterHandler extends BaseRequestHandler {
        void registerComplete(String splashURL, String trackID);
    }

    /**
     * Null until a config response has cached a splash link.
     */
    public String getSplashLink() {
        return cacheManager.getStringByKey(R.string.splash_link, null);
    }

    public static String getAppName() {
        return cacheManager.getStringByKey(R.string.app_name_cache, null);
    }
    private static void setAppName(String appName) {
        cacheManager.setStringByKey(R.string.app_name_cache, appName);
    }

    public static String getAndroidMarketLink() {
        return cacheManager.getStringByKey(R.string.android_market_link_cache, null);
    }
    private static void setAndroidMarketLink(String marketLink) {
        cacheManager.setStringByKey(R.string.android_market_link_cache, marketLink);
    }

    public static String getiOSMarketLink() {
        return cacheManager.getStringByKey(R.string.ios_market_link_cache, null);
    }
    private static void setiOSMarketLink(String marketLink) {
        cacheManager.setStringByKey(R.string.ios_market_link_cache, marketLink);
    }

    public static boolean needShowReminders() {
        return activeReminders;
    }

    /**
     * The cached token is set on the request manager before the config request is built, the same
     * order used after a fresh registration.
     */
    public void registerDevice(final RegisterHandler registerHandler) {
        String accessToken = cacheManager.getStringByKey(R.string.access_token, null);
        if (accessToken != null) {
            requestManager.accessToken = accessToken;
            getTrackId(registerHandler);
            checkNotificationRegistration();
        } else {
            // The UUID is not stored here, so each call made while no access token is cached
            // registers with a new identifier.
            String uuid = UUID.randomUUID().toString();
            sendRegisterRequest(registerHandler, uuid);
        }
    }

    private void sendRegisterRequest(final RegisterHandler registerHandler, final String uuid) {
        JSONObject params = new JSONObject();
        String api_key = Utility.context.getString(R.string.app_api_key);
        try {
            params.put("api_key", api_key);
            params.put("uuid", uuid);
            params.put("os_type", 2);
            // DENSITY_DEFAULT (160) times the device scale, truncated by the cast: a scale of 2.0
            // gives 320, 2.625 gives 420.
            params.put("density", (int)(DisplayMetrics.DENSITY_DEFAULT * Utility.deviceScale));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestInfo registerRequest = new RequestInfo("/register", RequestInfo.RequestType.Post, params);
        requestData(registerRequest, new StringRequestHandler() {
            @Override
            public void handleResponse(String response) {
                // The whole response body is the access token; caching it makes later
                // registerDevice calls skip /register.
                cacheManager.setStringByKey(R.string.access_token, response);
                requestManager.accessToken = response;
                getTrackId(registerHandler);
                checkNotificationRegistration();
            }

            @Override
            public void handleError(Exception error) {
                registerHandler.handleError(error);
            }
        });
    }

    /**
     * Does nothing once a device token is cached, so the push token is sent at most until the
     * server accepts it once.
     */
    private void checkNotificationRegistration() {
        final String deviceToken = cacheManager.getStringByKey(R.string.device_token, null);
        if (deviceToken == null) {
            String fcmToken = FirebaseInstanceId.getInstance().getToken();
            // When Firebase has no token yet, a delegate is installed so NotificationService calls
            // back on a token update and this check runs again; the static delegate replaces any
            // earlier one.
            if(fcmToken == null) {
                NotificationService.delegate = new NotificationService.Delegate() {
                    @Override
                    public void tokenDidUpdate() {
                        checkNotificationRegistration();
                    }
                };
            } else {
                sendRegisterNotificationRequest(fcmToken);
            }
        }
    }

    /**
     * The token is cached only after the server accepts it; after an error it stays uncached, so
     * the next registration sends it again.
     */
    private void sendRegisterNotificationRequest(final String deviceToken) {
        JSONObject body = new JSONObject();
        try {
            body.put("device_token", deviceToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestInfo notificationRequest = new RequestInfo("/register/devicetoken", RequestInfo.RequestType.Post, body);
        requestData(notificationRequest, new EmptyRequestHandler() {
            @Override
            public void handleResponse() {
                cacheManager.setStringByKey(R.string.device_token, deviceToken);
            }

            @Override
            public void handleError(Exception error) {
            }
        });
    }

    private void getTrackId(final RegisterHandler registerHandler) {
        // Current time in whole seconds becomes the last path segment, e.g. 1700000000123 ms gives
        // "/config/1700000000".
        Long time = Calendar.getInstance().getTime().getTime() / 1000;
        String requestURL = "/config/" + time;
        RequestInfo getTrackRequest = new RequestInfo(requestURL, RequestInfo.RequestType.Get, null);
        requestData(getTrackRequest, new ObjectRequestHandler() {
            @Override
            public void handleResponse(JSONDictionary response) {
                String splashURL;
                String trackID;
                try {
                    // "splash", "track_id" and "name" are read with getString inside the try, so a
                    // JSONException from any of them reaches handleError instead of
                    // registerComplete. Values cached before the failing key stay cached.
                    splashURL = response.getString("splash");
                    cacheManager.setStringByKey(R.string.splash_link, splashURL);
                    trackID = response.getString("track_id");
                    cacheManager.setStringByKey(R.string.track_id, trackID);
                    String appName = response.getString("name");
                    setAppName(appName);
                    // The store links are optional; a missing one is cached as null.
                    String androidMarketLink = response.get("url_googleplay", null);
                    setAndroidMarketLink(androidMarketLink);
                    String iosMarketLink = response.get("url_appstore", null);
                    setiOSMarketLink(iosMarketLink);
                    activeReminders = response.get("reminders", true);
                } catch (JSONException e) {
                    registerHandler.handleError(e);
                    return;
                }
                registerHandler.registerComplete(splashURL, trackID);
            }

            @Override
            public void handleError(Exception error) {
                registerHandler.handleError(error);
            }
        });
    }
}
