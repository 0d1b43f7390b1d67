package dk.dortenix.autoapps.DataManager.RequestData;

/**
 * A server answer whose code is outside 100..399; code and message are the server's.
 */
public class RequestException extends Exception{

    public final int code;

    public RequestException(int code, String message){
        super(message);
        this.code = code;
    }

    /** The server's message, as showError puts it before the user. */
    @Override
    public String toString(){
        return getMessage();
    }
}
