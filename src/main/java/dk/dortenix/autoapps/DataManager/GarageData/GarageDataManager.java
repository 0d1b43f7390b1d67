/*
 * Wraps the garage endpoints: listing cars, searching by plate, saving and deleting. Each request
 * goes through requestData without a cache key. Single-car answers go through CarRequestHandler,
 * which turns the JSON object into a CarInfo, while the list parses every array element in turn.
 * Results reach callers only through the handlers they pass.
 */
package dk.dortenix.autoapps.DataManager.GarageData;

import android.net.Uri;

import dk.dortenix.autoapps.DataManager.BaseDataManager;
import dk.dortenix.autoapps.DataManager.RequestData.RequestInfo;
import dk.dortenix.autoapps.UtilityGroup.JSONDictionary;

import org.json.JSONArray;

/**
 * The user's cars on the server, and the vehicle register search by plate.
 */
public class GarageDataManager extends BaseDataManager {

    public void getCarList(final InfoListRequestHandler<CarInfo> handler) {
        RequestInfo request = new RequestInfo("/garage", RequestInfo.RequestType.Get, null);
        requestData(request, new ListRequestHandler() {
            @Override
            public void handleResponse(JSONArray response) {
                // A null array gives a zero-length array, so the loop never runs and the handler
                // gets an empty array rather than null.
                CarInfo[] carList = new CarInfo[response == null ? 0 : response.length()];
                try {
                    for (int index = 0; index < carList.length; index++) {
                        carList[index] = new CarInfo(new JSONDictionary(response.getString(index)));
                    }
                } catch (Exception error) {
                    handler.handleError(error);
                    return;
                }
                handler.handleResponse(carList);
            }

            @Override
            public void handleError(Exception error) {
                handler.handleError(error);
            }
        });
    }

    /**
     * Answers null when the register has no car with that plate.
     */
    public void searchCar(String plateNumber, final InfoRequestHandler<CarInfo> handler) {
        // Uri.encode percent-encodes the plate so a space or slash can't change the path. For
        // example, "AB 12" becomes "AB%2012".
        RequestInfo request = new RequestInfo("/garage/search/" + Uri.encode(plateNumber), RequestInfo.RequestType.Get, null);
        requestData(request, new CarRequestHandler(handler));
    }

    /**
     * Adds the car when its id is 0, else updates it; answers with the car the server stored.
     */
    public void saveCar(CarInfo car, final InfoRequestHandler<CarInfo> handler) {
        RequestInfo request = new RequestInfo("/garage", RequestInfo.RequestType.Post, car.toJSON());
        requestData(request, new CarRequestHandler(handler));
    }

    public void deleteCar(CarInfo car, final EmptyRequestHandler handler) {
        // The car's id goes straight into the path; the request sends no body.
        RequestInfo request = new RequestInfo("/garage/" + car.id, RequestInfo.RequestType.Delete, null);
        requestData(request, handler);
    }

    /**
     * Shared by searchCar and saveCar. A null object is passed on as null, and anything else is
     * converted to a CarInfo.
     */
    private static class CarRequestHandler implements ObjectRequestHandler {
        private final InfoRequestHandler<CarInfo> handler;

        CarRequestHandler(InfoRequestHandler<CarInfo> handler) {
            this.handler = handler;
        }

        @Override
        public void handleResponse(JSONDictionary response) {
            handler.handleResponse(response == null ? null : new CarInfo(response));
        }

        @Override
        public void handleError(Exception error) {
            handler.handleError(error);
        }
    }
}
