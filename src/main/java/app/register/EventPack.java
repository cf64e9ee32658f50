/*
 * Pairs an encoded upload body with the number of events in it.
 */
package app.register;

/**
 * One upload: the gzip body of a batch of events.
 */
public class EventPack {
    public final byte[] data;
    public final int count;

    public EventPack(byte[] data, int count) {
        this.data = data;
        this.count = count;
    }
}
