/*
 * Request packet with ten fields that are written through PacketWriter and read back through
 * PacketReader, tagged 1 to 10 in declaration order. writeTo and readFrom must use the same tag
 * for each field, or a round trip assigns data to the wrong fields. A read failure prints the
 * buffer in hex and rethrows. Equality compares every field, with buffer compared by content.
 */
package app.net;

import java.io.PrintStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public final class RequestPacket extends PacketBase {
    public short version = 0;
    public byte packetType = 0;
    public int requestId = 0;
    public int timeout = 0;
    public String servantName = null;
    public String funcName = null;
    public byte[] buffer = null;
    public int messageType = 0;
    public Map<String, String> context = null;
    public Map<String, String> status = null;


    @Override
    public void writeTo(PacketWriter writer) {
        // Tags here must mirror readFrom exactly; changing one side alone breaks decoding of
        // packets made by the other.
        writer.writeShort(this.version, 1);
        writer.writeByte(this.packetType, 2);
        writer.writeInt(this.requestId, 3);
        writer.writeInt(this.timeout, 4);
        writer.writeString(this.servantName, 5);
        writer.writeString(this.funcName, 6);
        writer.writeBytes(this.buffer, 7);
        writer.writeInt(this.messageType, 8);
        writer.writeMap(this.context, 9);
        writer.writeMap(this.status, 10);
    }

    @Override
    public void readFrom(PacketReader reader) {
        try {
            // Each primitive read passes the field's current value to the reader along with its
            // tag.
            this.version = reader.readShort(this.version, 1, true);
            this.packetType = reader.readByte(this.packetType, 2, true);
            this.requestId = reader.readInt(this.requestId, 3, true);
            this.timeout = reader.readInt(this.timeout, 4, true);
            this.servantName = reader.readString(5, true);
            this.funcName = reader.readString(6, true);
            if (defaultBuffer == null) {
                defaultBuffer = new byte[]{0};
            }

            this.buffer = reader.readBytes(7, true);
            this.messageType = reader.readInt(this.messageType, 8, true);
            // defaultContext is created once and shared by every RequestPacket as the map argument
            // for both readMap calls; putting entries into it affects all later reads.
            if (defaultContext == null) {
                defaultContext = new HashMap<>();
                defaultContext.put("", "");
            }

            this.context = reader.readMap(defaultContext, 9, true);
            if (defaultContext == null) {
                defaultContext = new HashMap<>();
                defaultContext.put("", "");
            }

            this.status = reader.readMap(defaultContext, 10, true);
        } catch (Exception e) {
            e.printStackTrace();
            PrintStream out = System.out;
            StringBuilder message = new StringBuilder("RequestPacket decode error ");
            byte[] bytes = this.buffer;
            String hex;
            if (bytes != null && bytes.length != 0) {
                // Two characters per byte, high nibble first; masking after the shift removes sign
                // extension, so byte -1 maps to DIGITS[15] in both places.
                char[] chars = new char[bytes.length * 2];
                for (int i = 0; i < bytes.length; i++) {
                    byte b = bytes[i];
                    chars[i * 2 + 1] = HexTable.DIGITS[b & 0xf];
                    chars[i * 2] = HexTable.DIGITS[(b >> 4) & 0xf];
                }
                hex = new String(chars);
            } else {
                // A null or empty buffer makes the log line end with the text "null", because
                // StringBuilder appends a null String that way.
                hex = null;
            }
            out.println(message.append(hex).toString());
            // Rethrows as unchecked so the caller still sees the failure after it has been logged.
            throw new RuntimeException(e);
        }
    }

    @Override
    public Object clone() {
        Object copy = null;

        try {
            copy = super.clone();
        } catch (CloneNotSupportedException e) {
            // With assertionsDisabled fixed at true, a CloneNotSupportedException makes clone
            // return null instead of throwing AssertionError.
            if (!assertionsDisabled) {
                throw new AssertionError();
            }
        }

        return copy;
    }

    public static byte[] defaultBuffer = null;
    public static Map<String, String> defaultContext = null;

    public boolean equals(Object o) {
        if (!(o instanceof RequestPacket)) {
            return false;
        }
        RequestPacket other = (RequestPacket) o;
        // version and packetType widen to int for intsEqual; strings and maps use Objects.equals,
        // so two nulls are equal; buffer uses Arrays.equals, so equal contents count as equal.
        return HexUtils.intsEqual(this.version, other.version) && HexUtils.intsEqual(this.packetType, other.packetType) && HexUtils.intsEqual(this.requestId, other.requestId) && HexUtils.intsEqual(this.timeout, other.timeout) && Objects.equals(this.servantName, other.servantName) && Objects.equals(this.funcName, other.funcName) && Arrays.equals(this.buffer, other.buffer) && HexUtils.intsEqual(this.messageType, other.messageType) && Objects.equals(this.context, other.context) && Objects.equals(this.status, other.status);
    }

    private static final boolean assertionsDisabled = true;
}
