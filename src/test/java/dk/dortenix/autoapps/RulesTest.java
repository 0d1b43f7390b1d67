/*
 * Checks the rules start-up depends on: how BaseDataManager.requestData reads the server's
 * code/data envelope for each handler kind, when cache entries expire, how SegueInfo parses and
 * compares, and JSONDictionary's typed fallbacks. Probe subclasses BaseDataManager so that a test
 * can call requestData with a chosen handler kind and read back whatever reached handleResponse or
 * handleError. ask sends one uncached request and waits for the done flag. Before each test,
 * setContext points Utility.context at the Robolectric application.
 */
package dk.dortenix.autoapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import dk.dortenix.SID220312.R;
import dk.dortenix.autoapps.DataManager.BaseDataManager;
import dk.dortenix.autoapps.DataManager.CacheManager;
import dk.dortenix.autoapps.DataManager.RequestData.RequestException;
import dk.dortenix.autoapps.DataManager.RequestData.RequestInfo;
import dk.dortenix.autoapps.DataManager.SegueInfo;
import dk.dortenix.autoapps.UtilityGroup.JSONDictionary;
import dk.dortenix.autoapps.UtilityGroup.Utility;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The rules start-up rests on: the server's envelope, the cache, segues and JSON fallbacks. */
public class RulesTest extends AppTestBase {
    /**
     * Error message expected whenever the response's data does not fit the handler's kind.
     */
    private static final String CORRUPTED = "Server response data corrupted";
    private final Probe probe = new Probe();

    /** Sends requests through requestData as the data managers do; keeps what the handler got. */
    private static class Probe extends BaseDataManager {
        /**
         * send clears done and got sets it; result holds either the parsed value or the Exception
         * from handleError, so callers tell the two apart by type.
         */
        boolean done;
        Object result;

        void got(Object value) {
            result = value;
            done = true;
        }

        void login(String token) {
            // Sets the access token on the inherited requestManager so that later requests run as
            // the registered client.
            requestManager.accessToken = token;
        }

        /**
         * kind picks the handler: 's' string, 'i' int, 'o' JSONDictionary, and any other char a
         * JSONArray; a null body makes a GET, otherwise a POST carrying the body. A non-null
         * cacheKey lets requestData answer from the cache, using the short lifetime.
         */
        void send(String path, JSONObject body, Integer cacheKey, char kind) {
            // Cleared before each request so that ask's wait does not see the previous answer.
            done = false;
            RequestInfo info = new RequestInfo(path, body == null ? RequestInfo.RequestType.Get : RequestInfo.RequestType.Post, body);
            BaseRequestHandler handler;
            if (kind == 's') {
                handler = new StringRequestHandler() {
                    public void handleResponse(String value) { got(value); }
                    public void handleError(Exception error) { got(error); }
                };
            } else if (kind == 'i') {
                handler = new IntRequestHandler() {
                    public void handleResponse(int value) { got(value); }
                    public void handleError(Exception error) { got(error); }
                };
            } else if (kind == 'o') {
                handler = new ObjectRequestHandler() {
                    public void handleResponse(JSONDictionary value) { got(value); }
                    public void handleError(Exception error) { got(error); }
                };
            } else {
                handler = new ListRequestHandler() {
                    public void handleResponse(JSONArray value) { got(value); }
                    public void handleError(Exception error) { got(error); }
                };
            }
            requestData(info, cacheKey, CacheManager.DataShortLifeTime, handler);
        }
    }

    @Before
    public void setContext() {
        Utility.context = RuntimeEnvironment.getApplication();
    }

    private Object ask(String path, JSONObject body, char kind) {
        // Sends with no cache key, then waits up to five seconds for either callback.
        probe.send(path, body, null, kind);
        assertTrue(waitFor(() -> probe.done, 5000));
        return probe.result;
    }

    private static String message(Object error) {
        return ((Exception) error).getMessage();
    }

    @Test
    public void requestDataChecksTheCodeAndReadsDataAsTheHandlerWants() throws Exception {
        // The string returned by /register becomes the access token for every request that
        // follows.
        probe.login((String) ask("/register", new JSONObject().put("api_key", "stub-api-key-8377"), 's'));

        // A non-200 code reaches handleError as a RequestException that carries code 400 and the
        // server's message.
        Object error = ask("/loyalty/stamp", new JSONObject().put("code", "NO-SUCH-CODE"), 's');
        assertEquals(400, ((RequestException) error).code);
        assertEquals("Unknown code", message(error));

        // /parking holds null data while nothing is parked
        assertNull(ask("/parking", null, 's'));
        assertNull(ask("/parking", null, 'o'));
        // An int handler cannot take null data, so it gets the corruption error where string and
        // object handlers get null.
        assertEquals(CORRUPTED, message(ask("/parking", null, 'i')));

        // An object under data can be read only by the object handler; list and int handlers
        // report corruption.
        assertEquals("Nordvogn", ((JSONDictionary) ask("/department/options", null, 'o')).getJSONArray("brands").getJSONObject(0).getString("name"));
        assertEquals(CORRUPTED, message(ask("/department/options", null, 'l')));
        assertEquals(CORRUPTED, message(ask("/department/options", null, 'i')));

        // A cached answer takes the same way; this one has no "data" at all
        new CacheManager().setValueByKey(R.string.department_list, new JSONObject().put("code", 200), CacheManager.DataInfiniteLifeTime);
        probe.send("/unused", null, R.string.department_list, 'l');
        // No wait is needed here because a cache hit reaches the handler before send returns; a
        // missing "data" key yields null for a list handler.
        assertTrue(probe.done);
        assertNull(probe.result);
    }

    @Test
    public void cacheEntriesExpireAfterTheirLifetime() throws Exception {
        CacheManager cache = new CacheManager();
        int key = R.string.department_list;
        // The expiry stamp is taken between the two clock reads, so it must lie between before +
        // 10000 and now + 10000; with before at 1000 ms it is at least 11000.
        long before = Calendar.getInstance().getTimeInMillis();
        cache.setValueByKey(key, new JSONObject().put("v", 1), CacheManager.DataShortLifeTime);
        // The stored string is the value plus a "Cache. Expiration time" field in epoch
        // milliseconds.
        long expiry = new JSONObject(cache.getStringByKey(key, null)).getLong("Cache. Expiration time");
        assertTrue(expiry >= before + 10000 && expiry <= Calendar.getInstance().getTimeInMillis() + 10000);
        assertEquals(1, cache.getValueByKey(key).getInt("v"));

        // An expiration 1 ms before the test began makes the entry stale, so it reads as null.
        cache.setStringByKey(key, new JSONObject().put("v", 1).put("Cache. Expiration time", before - 1).toString());
        assertNull(cache.getValueByKey(key));

        cache.setValueByKey(key, new JSONObject().put("v", 2), CacheManager.DataInfiniteLifeTime);
        assertEquals(2, cache.getValueByKey(key).getInt("v"));

        // An entry without the expiration field, or one that is not JSON at all, also reads as
        // null.
        cache.setStringByKey(key, "{\"v\": 3}");
        assertNull(cache.getValueByKey(key));
        cache.setStringByKey(key, "not json");
        assertNull(cache.getValueByKey(key));
    }

    @Test
    public void seguesDropInactiveFlattenParametersAndCompareByModuleAndParameters() throws Exception {
        // The inactive Loyalty segue is dropped, leaving two; Web's parameter objects are merged
        // into one map, with the later "url": "b" overriding "a".
        List<SegueInfo> segues = SegueInfo.parseJSONArray(new JSONArray("[{\"controller\": \"Web\", \"title\": \"Terms\", "
                + "\"parameters\": [{\"url\": \"a\"}, {\"url\": \"b\", \"tab\": \"1\"}]}, "
                + "{\"controller\": \"Loyalty\", \"active\": false}, {\"controller\": \"Garage\"}]"));
        assertEquals(2, segues.size());
        Map<String, String> flat = new HashMap<>();
        flat.put("url", "b");
        flat.put("tab", "1");
        assertEquals(flat, segues.get(0).parameterList);
        // A segue without parameters keeps a null parameterList, yet it still equals a segue built
        // with an empty map.
        assertNull(segues.get(1).parameterList);

        // Equality ignores the title "Terms" but compares controller and parameters, and a toJSON
        // round trip keeps both.
        assertEquals(new SegueInfo("Web", new HashMap<>(flat)), segues.get(0));
        assertEquals(segues.get(0), new SegueInfo(segues.get(0).toJSON()));
        assertEquals(new SegueInfo("Garage", new HashMap<>()), segues.get(1));
        // The same controller without parameters is not equal, and neither are equal titles with
        // different controllers.
        assertNotEquals(new SegueInfo("Web"), segues.get(0));
        assertNotEquals(new SegueInfo("Terms", "Web", new HashMap<>(flat)), new SegueInfo("Terms", "Storyline", new HashMap<>(flat)));
    }

    @Test
    public void jsonDictionaryGivesFallbacksForAbsentNullOrOtherKinds() throws Exception {
        JSONDictionary dictionary = new JSONDictionary("{\"n\": 5, \"s\": \"x\", \"b\": true, \"nil\": null, \"o\": {\"k\": 1}, \"t\": 1700000000}");
        // get takes its return type from the fallback, and returns the fallback when the key is
        // absent, null or of another kind.
        assertEquals(5, dictionary.get("n", 0));
        assertEquals(7, dictionary.get("s", 7));
        assertEquals(7, dictionary.get("absent", 7));
        assertEquals("x", dictionary.get("s", "f"));
        // A number is not turned into a string: "n" with a string fallback gives "f".
        assertEquals("f", dictionary.get("n", "f"));
        assertEquals("f", dictionary.get("nil", "f"));
        assertTrue(dictionary.get("b", false));
        assertFalse(dictionary.get("s", false));
        // getInteger takes no fallback and gives null for a value that is not a number.
        assertNull(dictionary.getInteger("s"));
        assertEquals(1, dictionary.getDictionary("o", null).getInt("k"));
        JSONDictionary fallback = new JSONDictionary();
        // When the key holds something other than an object, the same fallback instance comes
        // back, as assertSame checks.
        assertSame(fallback, dictionary.getDictionary("s", fallback));
        // getDate reads the number as seconds: 1700000000 times 1000 is 1700000000000 ms.
        assertEquals(1700000000000L, dictionary.getDate("t").getTime());
        assertNull(dictionary.getDate("s"));
    }
}
