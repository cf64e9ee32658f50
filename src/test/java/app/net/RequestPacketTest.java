/*
 * Builds packets that differ only in requestId, showing that equals compares field values rather
 * than identity.
 */
package app.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

/** A risk-SDK request packet equals another by its fields. */
public class RequestPacketTest {
    /**
     * Every field except requestId is fixed, so any inequality comes from requestId.
     */
    private static RequestPacket packet(int requestId) {
        RequestPacket packet = new RequestPacket();
        packet.version = 3;
        packet.requestId = requestId;
        packet.servantName = "servant";
        packet.funcName = "func";
        packet.buffer = new byte[]{1, 2};
        return packet;
    }

    @Test
    public void packetsWithTheSameFieldsAreEqual() {
        assertEquals(packet(7), packet(7));
        assertNotEquals(packet(7), packet(8));
        // Comparing with a String must give false, not an exception.
        assertNotEquals(packet(7), "func");
    }
}
