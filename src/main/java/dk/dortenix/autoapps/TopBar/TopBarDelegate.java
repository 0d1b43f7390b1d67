package dk.dortenix.autoapps.TopBar;

/**
 * Receives the top bar's button actions. TopBarPanel asks hasStackPages to choose between going
 * back a page and its own back type.
 */
public interface TopBarDelegate {
    void optionButtonAction();

    boolean hasStackPages();

    void returnToPreviousPage();

    void showSideMenu();

    void closeDisplayElement();
}
