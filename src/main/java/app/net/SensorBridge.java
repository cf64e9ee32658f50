/*
 * Namespace for the Listener marker interface, which declares no methods.
 */
package app.net;

public class SensorBridge {
    public interface Listener {
    }
}
