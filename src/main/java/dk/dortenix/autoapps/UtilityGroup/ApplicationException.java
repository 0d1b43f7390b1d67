package dk.dortenix.autoapps.UtilityGroup;

/**
 * Error of the app itself. toString gives only the message, as it is shown to the user.
 */
public class ApplicationException extends Exception {

    public ApplicationException(String message) {
        super(message);
    }

    public ApplicationException(int stringId) {
        super(Utility.context.getString(stringId));
    }

    @Override
    public String toString() {
        return getMessage();
    }
}
