/*
 * Callbacks a display element uses to reach its host: blocking input, opening or closing modules,
 * toggling the side menu, and showing messages or errors.
 */
package dk.dortenix.autoapps.DisplayElement;

import dk.dortenix.autoapps.DataManager.SegueInfo;

public interface NavigationDelegate{

    void blockUserInterface();

    void unblockUserInterface();

    void showModule(SegueInfo segue);

    void showRootModule(SegueInfo segue);

    void closeModule();

    void changeSideMenuVisibility();

    void showMessage(String message);

    /**
     * The overloads with a handler let the caller run code after the user responds to the message.
     */
    void showMessage(String message, OkMessageHandler handler);

    void showMessage(String message, YesNoMessageHandler handler);

    void showError(Exception error);

    interface OkMessageHandler{
        void action();
    }

    interface YesNoMessageHandler{
        void acceptRequest();
        void declineRequest();
    }
}
