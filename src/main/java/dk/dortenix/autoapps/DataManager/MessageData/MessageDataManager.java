/*
 * Fetches reminders, the reminder count, and the message for a given time, and deletes reminders.
 * The list and the count each use their own resource id as cache key with the short lifetime.
 * Deleting clears both keys. getMessage uses no cache key and passes the server's string through
 * unchanged.
 */
package dk.dortenix.autoapps.DataManager.MessageData;

import dk.dortenix.SID220312.R;
import dk.dortenix.autoapps.DataManager.BaseDataManager;
import dk.dortenix.autoapps.DataManager.CacheManager;
import dk.dortenix.autoapps.DataManager.InitialData.InitialDataManager;
import dk.dortenix.autoapps.DataManager.RequestData.RequestInfo;
import dk.dortenix.autoapps.UtilityGroup.JSONDictionary;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Reminders and the dashboard message. While the config turns reminders off there are none, and
 * no reminder request is sent.
 */
public class MessageDataManager extends BaseDataManager {

    public void getReminderList(final InfoListRequestHandler<ReminderInfo> handler) {
        // The check runs before any request, so a disabled config answers synchronously with an
        // empty array, never null.
        if (!InitialDataManager.needShowReminders()) {
            handler.handleResponse(new ReminderInfo[0]);
            return;
        }
        RequestInfo request = new RequestInfo("/reminders", RequestInfo.RequestType.Get, null);
        requestData(request, R.string.reminder_list, CacheManager.DataShortLifeTime, new ListRequestHandler() {
            @Override
            public void handleResponse(JSONArray response) {
                // Unlike the disabled case, a null server array is passed on as null.
                if (response == null) {
                    handler.handleResponse(null);
                    return;
                }
                ReminderInfo[] reminderList = new ReminderInfo[response.length()];
                try {
                    for (int index = 0; index < response.length(); index++) {
                        reminderList[index] = new ReminderInfo(new JSONDictionary(response.getString(index)));
                    }
                } catch (JSONException error) {
                    handler.handleError(error);
                    return;
                }
                handler.handleResponse(reminderList);
            }

            @Override
            public void handleError(Exception error) {
                handler.handleError(error);
            }
        });
    }

    /**
     * Disabled reminders answer 0 synchronously. Otherwise the int from IntRequestHandler is boxed
     * into an Integer for the handler.
     */
    public void getReminderAmount(final InfoRequestHandler<Integer> handler) {
        if (!InitialDataManager.needShowReminders()) {
            handler.handleResponse(0);
            return;
        }
        RequestInfo request = new RequestInfo("/reminders/count", RequestInfo.RequestType.Get, null);
        requestData(request, R.string.reminder_amount, CacheManager.DataShortLifeTime, new IntRequestHandler() {
            @Override
            public void handleResponse(int value) {
                handler.handleResponse(value);
            }

            @Override
            public void handleError(Exception error) {
                handler.handleError(error);
            }
        });
    }

    /**
     * Both cached reminder answers are dropped once the server has deleted the reminder.
     */
    public void deleteReminder(ReminderInfo reminder, final EmptyRequestHandler handler) {
        RequestInfo request = new RequestInfo("/reminders/" + reminder.id, RequestInfo.RequestType.Delete, null);
        requestData(request, new EmptyRequestHandler() {
            @Override
            public void handleResponse() {
                cacheManager.clearValueByKey(R.string.reminder_list);
                cacheManager.clearValueByKey(R.string.reminder_amount);
                handler.handleResponse();
            }

            @Override
            public void handleError(Exception error) {
                handler.handleError(error);
            }
        });
    }

    /**
     * time is in milliseconds since the epoch; the server takes whole seconds.
     */
    public void getMessage(long time, final InfoRequestHandler<String> handler) {
        // Integer division truncates toward zero: 12345678 ms goes into the path as 12345.
        RequestInfo request = new RequestInfo("/message/" + time / 1000L, RequestInfo.RequestType.Get, null);
        requestData(request, new StringRequestHandler() {
            @Override
            public void handleResponse(String value) {
                handler.handleResponse(value);
            }

            @Override
            public void handleError(Exception error) {
                handler.handleError(error);
            }
        });
    }
}
