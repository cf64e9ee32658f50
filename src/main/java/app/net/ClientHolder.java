/*
 * Holds a Session for a SensorBridge listener and declares no methods itself.
 */
package app.net;

public class ClientHolder implements SensorBridge.Listener {
    public final Session client;

    public ClientHolder(Session client) {
        this.client = client;
    }
}
