// Stand-in for the device-fingerprint SDK (renamed into app.net): the init listener; onDeviceId gets the fingerprint id.
package app.net;

public interface InitListener {
    default void onDeviceId(String deviceId) {
    }
}
