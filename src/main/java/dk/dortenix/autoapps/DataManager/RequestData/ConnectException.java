/*
 * An exception whose text form is the app's localized connection-error string, read through
 * Utility.context.
 */
package dk.dortenix.autoapps.DataManager.RequestData;

import dk.dortenix.SID220312.R;
import dk.dortenix.autoapps.UtilityGroup.Utility;

public class ConnectException extends Exception{

    @Override
    public String toString(){
        return Utility.context.getString(R.string.connection_error);
    }
}
