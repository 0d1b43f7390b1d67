package dk.dortenix.autoapps.DataManager.BookingData;

/**
 * A service chosen for a booking; BookingInfo sends only its type.
 */
public class ServiceInfo {
    public int type;
}
