/*
 * Base of structs that write themselves field by field to a PacketWriter and read back from a
 * PacketReader; both directions must use the same tags.
 */
package app.net;

/**
 * A tagged-field struct of the risk SDK's request protocol.
 */
public abstract class PacketBase implements Cloneable {
    public abstract void writeTo(PacketWriter writer);

    public abstract void readFrom(PacketReader reader);

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Object.clone is shallow, so arrays and maps inside a struct are shared with its copy.
        return super.clone();
    }
}
