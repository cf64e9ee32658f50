/*
 * Reads a byte array through DataInputStream, looking one header ahead. The tag and type of the
 * next field are read once and held until a read asks for that tag. Fields must therefore be
 * requested in the order they were written, because a request for an absent tag leaves the pending
 * header for a later call.
 */
package app.net;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads the fields PacketWriter writes, in tag order. A missing field gives the default, or an
 * error when it is required.
 */
public class PacketReader {
    private final DataInputStream in;
    /**
     * -1 means no header is pending.
     */
    private int nextTag = -1;
    private int nextType;

    public PacketReader(byte[] data) {
        this.in = new DataInputStream(new ByteArrayInputStream(data));
    }

    /**
     * If no header is held and bytes remain, this reads the tag and type, and a match consumes
     * them. For example, with fields 0 and 2 written and 1 left null: tag 0 matches; tag 1 reads
     * header 2, misses and keeps it; tag 2 then matches.
     */
    private boolean at(int tag, boolean required) throws IOException {
        // At the end of the data no header is read, so every later optional read gives its
        // default.
        if (nextTag < 0 && in.available() > 0) {
            nextTag = in.readUnsignedByte();
            nextType = in.readUnsignedByte();
        }
        if (nextTag == tag) {
            nextTag = -1;
            return true;
        }
        if (required) {
            // A required tag that is absent, or asked for out of order, fails the whole read.
            throw new IOException("missing tag " + tag);
        }
        return false;
    }

    public short readShort(short def, int tag, boolean required) throws IOException {
        return at(tag, required) ? in.readShort() : def;
    }

    public byte readByte(byte def, int tag, boolean required) throws IOException {
        return at(tag, required) ? in.readByte() : def;
    }

    public int readInt(int def, int tag, boolean required) throws IOException {
        return at(tag, required) ? in.readInt() : def;
    }

    public String readString(int tag, boolean required) throws IOException {
        // readUTF pairs with writeUTF: a two-byte length followed by modified UTF-8.
        return at(tag, required) ? in.readUTF() : null;
    }

    public byte[] readBytes(int tag, boolean required) throws IOException {
        if (!at(tag, required)) {
            return null;
        }
        // The int length prefix comes from writeBytes; a negative length throws, and a short
        // buffer makes readFully throw EOFException.
        byte[] value = new byte[in.readInt()];
        in.readFully(value);
        return value;
    }

    public Map<String, String> readMap(Map<String, String> def, int tag, boolean required) throws IOException {
        if (!at(tag, required)) {
            return def;
        }
        // Entries come in writer order, and a repeated key keeps its last value.
        int size = in.readInt();
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < size; i++) {
            map.put(in.readUTF(), in.readUTF());
        }
        return map;
    }
}
