/*
 * Serializes fields into an in-memory buffer through DataOutputStream. field writes the tag byte,
 * a type byte and then the value. The type is 0 for byte, 1 for short, 2 for int, 3 for string, 4
 * for bytes and 5 for map. toByteArray hands the result to a PacketReader.
 */
package app.net;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Map;

/**
 * Writes tagged fields: each is its tag byte, a type byte and the value. Null values are left out.
 */
public class PacketWriter {
    public final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    private final DataOutputStream out = new DataOutputStream(bytes);

    private interface Value {
        void write(DataOutputStream out) throws IOException;
    }

    /**
     * Tag and type are written with writeByte, which keeps only the low 8 bits, so tags must fit
     * in 0 to 255 to read back unchanged.
     */
    private void field(int tag, int type, Value value) {
        try {
            out.writeByte(tag);
            out.writeByte(type);
            value.write(out);
        } catch (IOException e) {
            // Writing into a ByteArrayOutputStream does no real I/O. The case that does throw is
            // writeUTF on a string whose encoded form exceeds 65535 bytes, and it is rethrown
            // unchecked.
            throw new IllegalStateException(e);
        }
    }

    public void writeShort(short value, int tag) {
        field(tag, 1, o -> o.writeShort(value));
    }

    public void writeByte(byte value, int tag) {
        field(tag, 0, o -> o.writeByte(value));
    }

    public void writeInt(int value, int tag) {
        field(tag, 2, o -> o.writeInt(value));
    }

    public void writeString(String value, int tag) {
        // A null value writes nothing, so the reader finds the tag missing and gives its default,
        // or throws if the field is required.
        if (value != null) {
            field(tag, 3, o -> o.writeUTF(value));
        }
    }

    public void writeBytes(byte[] value, int tag) {
        if (value != null) {
            field(tag, 4, o -> {
                // The length goes first, so the reader knows how many bytes follow.
                o.writeInt(value.length);
                o.write(value);
            });
        }
    }

    public void writeMap(Map<String, String> value, int tag) {
        if (value != null) {
            field(tag, 5, o -> {
                // The entry count comes first, then each key and value in turn; a null key or
                // value inside the map throws from writeUTF.
                o.writeInt(value.size());
                for (Map.Entry<String, String> entry : value.entrySet()) {
                    o.writeUTF(entry.getKey());
                    o.writeUTF(entry.getValue());
                }
            });
        }
    }

    /**
     * Returns a copy, so later writes do not change arrays handed out earlier.
     */
    public byte[] toByteArray() {
        return bytes.toByteArray();
    }
}
