/*
 * Fetches the user's stamp cards and submits stamp codes. getCards uses the loyalty cards resource
 * id as cache key with the short lifetime and parses every element into a LoyaltyInfo. stampCard
 * posts the code and, after a successful parse, drops the cached entry under that same key.
 */
package dk.dortenix.autoapps.DataManager.LoyaltyData;

import dk.dortenix.SID220312.R;
import dk.dortenix.autoapps.DataManager.BaseDataManager;
import dk.dortenix.autoapps.DataManager.CacheManager;
import dk.dortenix.autoapps.DataManager.RequestData.RequestInfo;
import dk.dortenix.autoapps.UtilityGroup.JSONDictionary;

import org.json.JSONArray;
import org.json.JSONException;

public class LoyaltyDataManager extends BaseDataManager {

    public void getCards(final InfoListRequestHandler<LoyaltyInfo> handler) {
        RequestInfo request = new RequestInfo("/loyalty/cards", RequestInfo.RequestType.Get, null);
        requestData(request, R.string.loyalty_cards, CacheManager.DataShortLifeTime, new ListRequestHandler() {
            @Override
            public void handleResponse(JSONArray response) {
                // A null array is passed on as null. The garage list differs here: it turns null
                // into an empty array.
                if (response == null) {
                    handler.handleResponse(null);
                    return;
                }
                // One bad card fails the whole list.
                LoyaltyInfo[] cardList = new LoyaltyInfo[response.length()];
                try {
                    for (int index = 0; index < response.length(); index++) {
                        cardList[index] = new LoyaltyInfo(new JSONDictionary(response.getString(index)));
                    }
                } catch (Exception error) {
                    handler.handleError(error);
                    return;
                }
                handler.handleResponse(cardList);
            }

            @Override
            public void handleError(Exception error) {
                handler.handleError(error);
            }
        });
    }

    /**
     * Answers with the card the code belongs to; the cached card list is dropped, as it no longer
     * holds that card's stamps.
     */
    public void stampCard(String code, final InfoRequestHandler<LoyaltyInfo> handler) {
        JSONDictionary content = new JSONDictionary();
        // A failure to add the code is only printed; the request is built and sent either way.
        try {
            content.put("code", code);
        } catch (JSONException exception) {
            exception.printStackTrace();
        }
        RequestInfo request = new RequestInfo("/loyalty/stamp", RequestInfo.RequestType.Post, content);
        requestData(request, new ObjectRequestHandler() {
            @Override
            public void handleResponse(JSONDictionary response) {
                // The cache is cleared only after the card parsed, so a failed parse leaves the
                // cached list as it was.
                LoyaltyInfo card;
                try {
                    card = new LoyaltyInfo(response);
                } catch (Exception error) {
                    handler.handleError(error);
                    return;
                }
                cacheManager.clearValueByKey(R.string.loyalty_cards);
                handler.handleResponse(card);
            }

            @Override
            public void handleError(Exception error) {
                handler.handleError(error);
            }
        });
    }
}
