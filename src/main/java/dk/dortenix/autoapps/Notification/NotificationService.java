package dk.dortenix.autoapps.Notification;

import com.google.firebase.iid.FirebaseInstanceIdService;

/**
 * Tells the delegate when Firebase gives the device a new token, so it can be registered.
 */
public class NotificationService extends FirebaseInstanceIdService {

    public interface Delegate {
        void tokenDidUpdate();
    }

    public static Delegate delegate;

    @Override
    public void onTokenRefresh() {
        if (delegate != null) {
            delegate.tokenDidUpdate();
        }
    }
}
