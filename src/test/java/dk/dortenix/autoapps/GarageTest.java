/*
 * Exercises the garage screens from a department's dashboard against the stub server: the car list
 * and its order, searching a plate and saving the result, service reminder fields and their
 * checks, swipe-to-delete, and the help messages. seed writes cars through GarageDataManager
 * before the list is opened, so a test starts from known server data. open clears the recorded
 * requests after the department is chosen, so request checks see only the garage traffic. The
 * other helpers read fields and the message overlay by view id.
 */
package dk.dortenix.autoapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import dk.dortenix.SID220312.R;
import dk.dortenix.autoapps.DataManager.BaseDataManager;
import dk.dortenix.autoapps.DataManager.GarageData.CarInfo;
import dk.dortenix.autoapps.DataManager.GarageData.GarageDataManager;

import java.util.Calendar;

import org.json.JSONObject;
import org.junit.Test;

/** The garage from the dashboard: the car list, adding a car by plate, its details and reminders, deleting, help. */
public class GarageTest extends AppTestBase {

    private void open(String department) {
        tap(department);
        // Clears the requests only after the department tap, so the wait below matches the list's
        // own GET /garage. The wait allows up to 5000 ms for it and for the 'My cars' title.
        server.requests.clear();
        tap("My cars");
        assertTrue(waitFor(() -> server.requests.contains("GET /garage") && title().equals("My cars"), 5000));
        settle();
    }

    /** Stores a car on the server as the app's data manager does; with a reminder, its next service is due in 10 days. */
    private void seed(String plate, boolean remind) {
        CarInfo car = new CarInfo(plate);
        if (remind) {
            car.remindService = car.remindRustService = true;
            car.currentKM = car.expectedKM = car.serviceKM = 1000;
            // The last service is dated 24 months back plus 10 days. The list test expects a car
            // seeded this way to show '10 days'.
            Calendar last = Calendar.getInstance();
            last.add(Calendar.MONTH, -24);
            last.add(Calendar.DAY_OF_MONTH, 10);
            car.lastService = last.getTime();
        }
        // An array lets the anonymous handler set the flag. Errors are ignored and show up only as
        // the 5000 ms wait failing.
        boolean[] done = {false};
        new GarageDataManager().saveCar(car, new BaseDataManager.InfoRequestHandler<CarInfo>() {
            public void handleResponse(CarInfo response) {
                done[0] = true;
            }

            public void handleError(Exception error) {
            }
        });
        assertTrue(waitFor(() -> done[0], 5000));
    }

    private void type(int field, String text) {
        ((EditText) activity.findViewById(field)).setText(text);
    }

    private void search(String plate) {
        type(R.id.number_field, plate);
        tap("Search");
        // The wait's result is not asserted. If save_car never appears, the test fails at a later
        // check instead.
        waitFor(() -> activity.findViewById(R.id.save_car).isShown(), 5000);
    }

    private void save() {
        click(activity.findViewById(R.id.save_car));
        // Saving returns to the list. The helper waits for the 'My cars' title, then settles so
        // the refreshed rows are drawn.
        waitFor(() -> title().equals("My cars"), 5000);
        settle();
    }

    private String title() {
        return ((TextView) activity.findViewById(R.id.title_label)).getText().toString();
    }

    private String message() {
        View box = activity.findViewById(R.id.message_view);
        // Returns an empty string while the overlay is hidden, so asserting on a message also
        // proves the overlay is showing.
        return box.isShown() ? ((TextView) box.findViewById(R.id.message_label)).getText().toString() : "";
    }

    private boolean shown(int id) {
        // isShown is true only when the view and all its ancestors are visible and attached to the
        // window.
        return activity.findViewById(id).isShown();
    }

    @Test
    public void listShowsTheServersCarsByPlateWithTheirDates() {
        launch();
        seed("XY 999", false);
        seed("AB12345", true);
        open("Nordvogn Aarhus");
        String texts = String.join("|", visibleTexts());
        // Row texts are joined with '|' so neighbouring labels can be matched in order: the plate,
        // then brand and model split by a newline, then the seeded reminder's '10 days'.
        assertTrue(texts, texts.contains("AB12345|Nordvogn, Kestrel\n1.5 TSI Style|10 days|"));
        // AB12345 was seeded second but comes first, so the list is ordered by plate, not by when
        // a car was saved.
        assertTrue(texts.indexOf("AB12345") < texts.indexOf("XY 999"));
        assertFalse(shown(R.id.create_car_button));
    }

    @Test
    public void emptyListShowsTheCreateButton() {
        launch();
        open("Nordvogn Aarhus");
        assertTrue(shown(R.id.empty_list_info));
        tap("Add a car");
        assertEquals("Add a car", title());
        assertTrue(shown(R.id.search_car));
    }

    @Test
    public void addingAFoundCarSavesItAndListsItInPlateOrder() {
        launch();
        seed("CD67890", false);
        open("Nordvogn Aarhus");
        click(activity.findViewById(R.id.option_image_button));
        // The plate is searched in lower case. The request path keeps it as typed, as the GET
        // /garage/search/ab12345 check below shows.
        search("ab12345");
        assertTrue(visibleTexts().contains("Kestrel"));
        save();
        assertTrue(server.requests.contains("GET /garage/search/ab12345") && server.requests.contains("POST /garage"));
        String texts = String.join("|", visibleTexts());
        assertTrue(texts, texts.indexOf("AB12345") >= 0 && texts.indexOf("AB12345") < texts.indexOf("CD67890"));
    }

    @Test
    public void searchNeedsAPlateAndAnUnknownOneGivesANewCar() {
        launch();
        open("Nordvogn Aarhus");
        click(activity.findViewById(R.id.option_image_button));
        // Searching with an empty plate shows a message and must send no search request.
        tap("Search");
        assertEquals("Enter the number plate first", message());
        assertFalse(server.requests.stream().anyMatch(request -> request.startsWith("GET /garage/search")));
        tap("OK");
        search("XY 999");
        // An unknown plate gives a message and hides the car info, but the car can still be saved
        // and then appears in the list.
        assertEquals("No car was found for this number plate. You can still save it.", message());
        assertFalse(shown(R.id.car_info_container));
        tap("OK");
        save();
        assertTrue(visibleTexts().contains("XY 999"));
    }

    @Test
    public void savingACarSendsItsRemindersAndServiceValues() {
        launch();
        seed("AB12345", false);
        open("Nordvogn Aarhus");
        // A tap with offset 0 opens the car's details. The service fields stay hidden until
        // 'Service reminders' is tapped.
        press("AB12345", 0);
        assertEquals("Car details", title());
        assertFalse(shown(R.id.service_info_container));
        tap("Service reminders");
        type(R.id.odometer_field, "42000");
        type(R.id.expected_km_field, "15000");
        type(R.id.service_km_field, "8000");
        // Opens the date picker and confirms its default date, after which the field must hold a
        // date.
        click(activity.findViewById(R.id.last_service_field));
        tap(activity.getString(R.string.popup_confirm));
        assertFalse(((TextView) activity.findViewById(R.id.last_service_field)).getText().toString().isEmpty());
        save();
        // With these values and the picked date, the list shows the car's due time as '1 years'.
        assertTrue(visibleTexts().contains("1 years"));
        press("AB12345", 0);
        assertEquals("42000", ((TextView) activity.findViewById(R.id.odometer_field)).getText().toString());
        // Reopening the car shows the saved odometer reading and a checked service box.
        assertTrue(((android.widget.CheckBox) activity.findViewById(R.id.service_checkbox)).isChecked());
    }

    @Test
    public void savingWithAReminderNeedsEveryServiceValue() {
        launch();
        seed("CD67890", false);
        open("Nordvogn Odense");
        press("CD67890", 0);
        // The checks run in order: first the odometer and expected kilometres, and once those are
        // filled, the remaining service details. Neither failed save may send POST /garage.
        assertTrue(shown(R.id.service_container));
        tap("Service reminders");
        click(activity.findViewById(R.id.save_car));
        assertEquals("Enter the odometer reading and the expected kilometres a year to get reminders.", message());
        tap("OK");
        type(R.id.odometer_field, "42000");
        type(R.id.expected_km_field, "15000");
        click(activity.findViewById(R.id.save_car));
        assertEquals("Fill in all the service details.", message());
        assertFalse(server.requests.contains("POST /garage"));
    }

    @Test
    public void reminderBoxHidesWhenTheDepartmentOffersNoReminder() throws Exception {
        // Switches off reminders for the second department in the stub data and switches them back
        // on in finally, so other tests keep them on.
        JSONObject department = server.data().getJSONArray("departments").getJSONObject(1);
        department.put("reminder_service_on", false);
        try {
            launch();
            open("Nordvogn Odense");
            click(activity.findViewById(R.id.option_image_button));
            search("AB12345");
            assertFalse(shown(R.id.service_container));
        } finally {
            department.put("reminder_service_on", true);
        }
    }

    @Test
    public void leftSwipeShowsTheDeleteButtonThatDeletesTheCar() {
        launch();
        seed("CD67890", false);
        seed("AB12345", false);
        open("Nordvogn Aarhus");
        // An offset of -200 swipes left. The sliding panel is the row's grandparent; its
        // translationX goes negative and uncovers the delete button held by the panel's parent.
        press("AB12345", -200);
        View row = findViewWithText(activity.getWindow().getDecorView(), "AB12345");
        View panel = (View) row.getParent().getParent();
        assertTrue(panel.getTranslationX() < 0);
        click(((View) panel.getParent()).findViewById(R.id.delete_button));
        assertTrue(waitFor(() -> !visibleTexts().contains("AB12345"), 5000));
        // AB12345 was saved second, and its delete goes to id 2.
        assertTrue(server.requests.contains("DELETE /garage/2"));
        View left = findViewWithText(activity.getWindow().getDecorView(), "CD67890");
        // The remaining row's panel must still sit at 0, so only the swiped row moved.
        assertEquals(0f, ((View) left.getParent().getParent()).getTranslationX(), 0f);
    }

    @Test
    public void failedDeleteKeepsTheCar() {
        launch();
        seed("AB12345", false);
        open("Nordvogn Aarhus");
        // AB12345 is the only seeded car, so id 1 is its server id. Deleting it behind the app's
        // back leaves the row on screen, and the app's own delete then gets the 'Unknown car'
        // error and keeps the row.
        CarInfo gone = new CarInfo("AB12345");
        gone.id = 1;
        new GarageDataManager().deleteCar(gone, new BaseDataManager.EmptyRequestHandler() {
            public void handleResponse() {
            }

            public void handleError(Exception error) {
            }
        });
        waitFor(() -> server.requests.contains("DELETE /garage/1"), 5000);
        press("AB12345", -200);
        click(activity.findViewById(R.id.delete_button));
        assertTrue(waitForText("Unknown car", 5000));
        assertTrue(visibleTexts().contains("AB12345"));
    }

    @Test
    public void helpButtonsShowTheirMessages() {
        launch();
        seed("AB12345", false);
        open("Nordvogn Aarhus");
        press("AB12345", 0);
        // Each help button shows its own string resource in the message overlay, which OK closes
        // before the next one opens.
        click(activity.findViewById(R.id.service_help_button));
        assertEquals(activity.getString(R.string.garage_service_help_message), message());
        tap("OK");
        click(activity.findViewById(R.id.date_help_button));
        assertEquals(activity.getString(R.string.garage_date_help_message), message());
    }
}
