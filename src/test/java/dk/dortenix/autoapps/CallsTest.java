/*
 * Exercises the data managers, booking models and the time selector popup, mostly against the
 * app's server. Each asynchronous request gets a handler from info() or empty() that stores its
 * outcome in the shared answer field. await() then polls that field and resets it, so each test
 * must await one request before issuing the next, or a later callback would overwrite an unread
 * answer. Tests that swap Utility.context or the default time zone put them back in finally
 * blocks.
 */
package dk.dortenix.autoapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContextWrapper;
import android.content.res.Resources;
import android.widget.NumberPicker;

import com.google.android.gms.maps.model.LatLng;
import com.sun.net.httpserver.HttpServer;

import dk.dortenix.SID220312.R;
import dk.dortenix.autoapps.DataManager.BaseDataManager;
import dk.dortenix.autoapps.DataManager.BookingData.BookingInfo;
import dk.dortenix.autoapps.DataManager.BookingData.ServiceInfo;
import dk.dortenix.autoapps.DataManager.BookingData.ServiceTimeInfo;
import dk.dortenix.autoapps.DataManager.DepartmentData.DepartmentDataManager;
import dk.dortenix.autoapps.DataManager.DepartmentData.DepartmentInfo;
import dk.dortenix.autoapps.DataManager.ParkingData.ParkingDataManager;
import dk.dortenix.autoapps.DataManager.ParkingData.ParkingInfo;
import dk.dortenix.autoapps.UtilityGroup.JSONDictionary;
import dk.dortenix.autoapps.UtilityGroup.Popup.TimeSelectorPopup;
import dk.dortenix.autoapps.UtilityGroup.Utility;

import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class CallsTest extends AppTestBase {
    /**
     * One manager for all calls in a test, so its cache carries over from one call to the next
     * within that test.
     */
    private final ParkingDataManager parking = new ParkingDataManager();
    /**
     * Null means no callback has arrived yet; handlers never store null, so await can tell a reply
     * from silence.
     */
    private Object answer;

    /** The value, "null", "done" or the error. */
    private Object await() {
        waitFor(() -> answer != null, 5000);
        Object result = answer;
        // Clearing after each read makes the next await wait for a fresh callback instead of
        // returning the previous one.
        answer = null;
        return result;
    }

    private <T> BaseDataManager.InfoRequestHandler<T> info() {
        return new BaseDataManager.InfoRequestHandler<T>() {
            // A null response is stored as the string "null", because storing null itself would
            // look like no reply and await would time out.
            public void handleResponse(T response) { answer = response == null ? "null" : response; }
            public void handleError(Exception error) { answer = error; }
        };
    }

    private BaseDataManager.EmptyRequestHandler empty() {
        return new BaseDataManager.EmptyRequestHandler() {
            public void handleResponse() { answer = "done"; }
            public void handleError(Exception error) { answer = error; }
        };
    }

    @Test
    public void parkingIsStoredReadFromCacheAndCleared() throws Exception {
        launch();
        // Server request counts carry over from earlier work, so the test checks the increase from
        // this baseline.
        int reads = requestCount("GET /parking");
        parking.getAssistantInfo(info());
        // Nothing is stored yet, so the read gives a null info.
        assertEquals("null", await());
        String sent = "{\"lat\":56.15,\"lng\":10.2,\"address\":\"Ringvej Syd 10\",\"time\":1700000000}";
        parking.setAssistantInfo(new ParkingInfo(new JSONDictionary(sent)), empty());
        assertEquals("done", await());
        parking.getAssistantInfo(info());
        assertEquals(sent, ((ParkingInfo) await()).toJSON().toString());
        parking.getAssistantInfo(info());
        assertEquals(sent, ((ParkingInfo) await()).toJSON().toString());
        // Three reads have been made but only two reached the server, so one of the reads after
        // storing was answered from the cache.
        assertEquals(reads + 2, requestCount("GET /parking"));
        parking.clearAssistantInfo(empty());
        assertEquals("done", await());
        parking.getAssistantInfo(info());
        assertEquals("null", await());
        // After clearing, the read goes to the server again and finds nothing.
        assertEquals(reads + 3, requestCount("GET /parking"));
    }

    @Test
    public void addressOfNearestKnownPlace() {
        // Only a context for resources is set here; the activity is not launched.
        Utility.context = RuntimeEnvironment.getApplication();
        parking.loadAddress(new LatLng(55.41, 10.35), info());
        assertEquals("Middelfartvej 50, 5200 Odense V, Denmark", await());
    }

    /** A server answering data false and no geocoding results. */
    @Test
    public void falseAnswerAndEmptyAddressAreErrors() throws Exception {
        // Port 0 lets the system pick a free port, which getString reads back below.
        HttpServer falseServer = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        falseServer.createContext("/", exchange -> {
            byte[] body = "{\"code\": 200, \"data\": false, \"results\": []}".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        falseServer.start();
        Resources real = RuntimeEnvironment.getApplication().getResources();
        Resources resources = new Resources(real.getAssets(), real.getDisplayMetrics(), real.getConfiguration()) {
            @Override
            public String getString(int id) {
                // Only the app server and geocoding server addresses are redirected to the local
                // server; every other string resolves normally.
                boolean host = id == R.string.app_server_address || id == R.string.geocoding_server_address;
                return host ? "http://localhost:" + falseServer.getAddress().getPort() : super.getString(id);
            }
        };
        // Managers read resources through Utility.context, so wrapping it is what makes them see
        // the redirected addresses.
        Utility.context = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public Resources getResources() {
                return resources;
            }
        };
        try {
            parking.setAssistantInfo(new ParkingInfo(new JSONDictionary("{lat: 1, lng: 2}")), empty());
            // A reply whose data is false is turned into this error for both storing and clearing.
            assertEquals("Unknown server error", await().toString());
            parking.clearAssistantInfo(empty());
            assertEquals("Unknown server error", await().toString());
            parking.loadAddress(new LatLng(1, 2), info());
            // An empty geocoding result list is reported as an error, not as a null address.
            assertTrue(await() instanceof Exception);
        } finally {
            falseServer.stop(0);
        }
    }

    @Test
    public void departmentsNearestFirst() {
        launch();
        new DepartmentDataManager().requestDepartmentList(null, new LatLng(55.68, 12.57), new DepartmentDataManager.DepartmentListHandler() {
            public void handleDepartmentList(List<DepartmentInfo> list) { answer = list.stream().map(department -> department.id).collect(Collectors.toList()); }
            public void handleError(Exception error) { answer = error; }
        });
        // The ids come back ordered by distance from the given position, nearest first.
        assertEquals(List.of(3, 2, 1), await());
    }

    @Test
    public void bookingBodyAndFirstMissingItem() throws Exception {
        BookingInfo booking = new BookingInfo();
        // checkAccuracy returns the message id of the first missing item, checked in the order
        // car, services, date, km, and null once all are present.
        assertEquals((Integer) R.string.booking_car_error, booking.checkAccuracy());
        booking.carId = 7;
        // An empty services array counts as missing, just like no array.
        booking.services = new ServiceInfo[0];
        assertEquals((Integer) R.string.booking_service_error, booking.checkAccuracy());
        // The second service keeps its default type, which appears as 0 in the body.
        booking.services = new ServiceInfo[] {new ServiceInfo(), new ServiceInfo()};
        booking.services[0].type = 3;
        assertEquals((Integer) R.string.booking_date_error, booking.checkAccuracy());
        // The 999 ms are dropped: the body below carries whole seconds, 1700000000.
        booking.date = new Date(1700000000999L);
        assertEquals((Integer) R.string.booking_km_error, booking.checkAccuracy());
        booking.currentKM = 45000;
        assertNull(booking.checkAccuracy());
        // The comment defaults to an empty string when none is set.
        assertEquals(new JSONDictionary("{car_id: 7, current_km: 45000, date: 1700000000, comment: '', services: [3, 0]}").toString(),
                booking.toJSON().toString());
    }

    @Test
    public void serviceTimeIsReadIntoTwoDates() throws Exception {
        // The date is combined with each time to give a start and a finish Date in the default
        // zone.
        ServiceTimeInfo time = new ServiceTimeInfo(new JSONDictionary("{date: '2024-03-05', from: '08:30', until: '16:00'}"));
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        assertEquals(format.parse("2024-03-05 08:30"), time.startDate);
        assertEquals(format.parse("2024-03-05 16:00"), time.finishDate);
        try {
            // Values that do not match the expected formats must raise ParseException; reaching
            // fail() means they did not.
            new ServiceTimeInfo(new JSONDictionary("{date: '5 March', from: '8', until: '9'}"));
            fail();
        } catch (ParseException expected) {
        }
    }

    /**
     * Child 0 is the day picker, 1 the hour picker and 2 the minute picker, matching the three
     * parts of the format used below.
     */
    private static NumberPicker picker(TimeSelectorPopup popup, int index) {
        return (NumberPicker) ((android.view.ViewGroup) popup.findViewById(R.id.popup_content_container)).getChildAt(index);
    }

    /** Turns the picker as a user would, which tells the popup of the change. */
    private static void turn(NumberPicker picker, int value) throws Exception {
        // The private method is called with notify set to true so the popup's change listener
        // runs; a plain setValue would not notify it.
        Method set = NumberPicker.class.getDeclaredMethod("setValueInternal", int.class, boolean.class);
        set.setAccessible(true);
        set.invoke(picker, value, true);
    }

    /** Run in a zone whose date is not UTC's now and whose offset has half an hour, so today and this hour are local. */
    @Test
    public void timeSelectorOffersOnlyFutureTimes() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // With UTC before noon the zone is 12:30 behind, otherwise 12:30 ahead, so the local date
        // always differs from UTC's (UTC 10:00 becomes 21:30 on the previous day).
        TimeZone.setDefault(TimeZone.getTimeZone(new Date().getTime() / 3600000 % 24 < 12 ? "GMT-12:30" : "GMT+12:30"));
        Utility.context = RuntimeEnvironment.getApplication();
        try {
            // Called again after the zone change and in the finally block, so the app's date
            // handling follows the current default zone.
            Utility.initialize();
            TimeSelectorPopup popup;
            long before;
            // Retries until the popup is built within a single five-minute slot (300000 ms), so
            // the expected values cannot cross a slot boundary mid-check.
            do {
                before = System.currentTimeMillis() / 300000;
                popup = new TimeSelectorPopup();
            } while (before != System.currentTimeMillis() / 300000);
            // The slot start is the earliest time offered, and it is the popup's initial value.
            Date now = new Date(before * 300000);
            SimpleDateFormat format = new SimpleDateFormat("EE dd MMM|HH|mm", Locale.ENGLISH);
            String[] today = format.format(now).split("\\|");
            for (int i = 0; i < 3; i++) {
                assertEquals(today[i], picker(popup, i).getDisplayedValues()[0]);
            }
            // Today plus the next 50 days are offered.
            assertEquals(51, picker(popup, 0).getDisplayedValues().length);
            assertEquals(now, popup.getValue());

            // Choosing tomorrow lifts the limit to the future, so all 24 hours are offered and the
            // minutes start at 00.
            turn(picker(popup, 0), 1);
            assertEquals(24, picker(popup, 1).getDisplayedValues().length);
            assertEquals("00", picker(popup, 2).getDisplayedValues()[0]);
            turn(picker(popup, 1), 2);
            // Minutes step by five, so index 3 is 15 and index 2 on the hour picker is 02, giving
            // tomorrow at 02:15.
            turn(picker(popup, 2), 3);
            Calendar tomorrow = Calendar.getInstance();
            tomorrow.setTime(now);
            tomorrow.add(Calendar.DAY_OF_MONTH, 1);
            tomorrow.set(Calendar.HOUR_OF_DAY, 2);
            tomorrow.set(Calendar.MINUTE, 15);
            assertEquals(tomorrow.getTime(), popup.getValue());
        } finally {
            // Restores the zone before reinitializing, so later tests get the original date
            // handling.
            TimeZone.setDefault(zone);
            Utility.initialize();
        }
    }
}
