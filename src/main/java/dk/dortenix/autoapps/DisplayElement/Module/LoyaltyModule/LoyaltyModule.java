/*
 * Loyalty feature module: prepare fetches the user's cards and hands them to the stamps page
 * before reporting readiness. showFirstPage wires both page delegates and shows the stamps page.
 * The option button opens the scan page; a decoded QR code closes it and is sent to the data
 * manager as a stamp request. The card returned by that request replaces or adds a card on the
 * stamps page. Camera and request errors reach the module delegate as messages.
 */
package dk.dortenix.autoapps.DisplayElement.Module.LoyaltyModule;

import dk.dortenix.SID220312.R;
import dk.dortenix.autoapps.DataManager.BaseDataManager;
import dk.dortenix.autoapps.DataManager.LoyaltyData.LoyaltyDataManager;
import dk.dortenix.autoapps.DataManager.LoyaltyData.LoyaltyInfo;
import dk.dortenix.autoapps.DataManager.RequestData.RequestException;
import dk.dortenix.autoapps.DisplayElement.DisplayElement;
import dk.dortenix.autoapps.DisplayElement.Module.BaseModule.AnimationType;
import dk.dortenix.autoapps.DisplayElement.Module.BaseModule.BaseModule;
import dk.dortenix.autoapps.UtilityGroup.ApplicationException;

public class LoyaltyModule extends BaseModule{

    private final LoyaltyDataManager dataManager = new LoyaltyDataManager();

    private LoyaltyStampsPage stampsPage = new LoyaltyStampsPage();
    private ScanQRCodePage scanPage = new ScanQRCodePage();

    public LoyaltyModule() {

    }

    @Override
    public void prepare(final DisplayElement.PrepareHandler handler){
        // The list has to reach the stamps page before the module is shown, so readiness is
        // signaled only inside the response callback.
        dataManager.getCards(new BaseDataManager.InfoListRequestHandler<LoyaltyInfo>() {
            @Override
            public void handleResponse(LoyaltyInfo[] response) {
                stampsPage.setInfoList(response);
                handler.prepareCompleted(DisplayElement.DisplayType.Default);
            }

            @Override
            public void handleError(Exception error) {
                handler.prepareFailed(error);
            }
        });
    }

    @Override
    protected void showFirstPage(){
        // Condition text from a card's help button is shown by the module delegate as a plain
        // message.
        stampsPage.delegate = new LoyaltyStampsPage.Delegate() {
            @Override
            public void showCondition(String condition) {
                delegate.showMessage(condition);
            }
        };
        scanPage.delegate = new ScanQRCodePage.Delegate() {
            @Override
            public void findQRCode(final String code) {
                // The scan page is left before the stamp request starts; stampCard then blocks the
                // interface while it runs.
                returnToPreviousPage();
                stampCard(code);
            }

            @Override
            public void cameraError(Exception error) {
                if (delegate != null) {
                    delegate.showError(error);
                }

                returnToPreviousPage();
            }
        };

        showPage(stampsPage);
    }

    /**
     * Blocks input while the request runs; on success it unblocks and passes the updated card to
     * updateInfo, which matches it to an existing card by id.
     */
    private void stampCard(String value){
        delegate.blockUserInterface();
        dataManager.stampCard(value, new BaseDataManager.InfoRequestHandler<LoyaltyInfo>() {
            @Override
            public void handleResponse(LoyaltyInfo newInfo) {
                delegate.unblockUserInterface();
                stampsPage.updateInfo(newInfo);
            }

            @Override
            public void handleError(Exception error) {
                if (error instanceof RequestException){
                    RequestException requestException = (RequestException) error;
                    // A 400 response is replaced by the app's own QR code error message; every
                    // other error is passed on unchanged.
                    if (requestException.code == 400){
                        delegate.showError(new ApplicationException(R.string.loyalty_qr_code_error));
                        return;
                    }
                }
                delegate.showError(error);
            }
        });
    }
    @Override
    public void optionButtonAction(){
        // Show Scan page
        showPage(scanPage, AnimationType.AppearFromRight);
    }
}
