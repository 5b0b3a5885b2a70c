/*
 * Checks LMSecureMsg, the envelope that carries a message under a session key. Each inner message
 * is wrapped, encoded, read back with the same key and compared byte for byte with the inner
 * message's own encoding. It also checks that the login's attribute strings do not appear in the
 * wire bytes and that a key with one bit changed fails to open the envelope. The encode and decode
 * helpers come from LMMessageTest.
 */
package com.dormelio.lm;

import static com.dormelio.lm.LMMessageTest.*;
import static org.junit.Assert.*;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.Test;

/**
 * Secure envelope (job 2).
 *
 */
public class LMSecureMsgTest {
    // Constants ================================================================

    private static final byte[] KEY = "a session key of thirty-two byte".getBytes(StandardCharsets.US_ASCII);

    // Tests ====================================================================

    /**
     * Each message that needs the envelope reads back through it, and its
     * plain text does not show on the wire.
     */
    @Test
    public void envelopeCarriesTheInnerMessage() throws Exception {
        LMSeat seat = new LMSeat(BigInteger.valueOf(77), "p");
        LMStatusMsg status = new LMStatusMsg(9);
        status.add(new LMStateChangePartition("p", 1, 2, true));
        LMMessage[] inner = {
            new LMLoginMsg(1, BigInteger.ONE, LMLoginMsg.MODE_CONSUMER,
                Map.of("user", "alice"), Map.of("password", "secret")),
            new LMAcquireMsg(2, "p"),
            new LMGrantMsg(3, seat),
            new LMDenyMsg(4, new LMLimitException("p", 1)),
            new LMReleaseMsg(5, seat),
            new LMPartitionAddMsg(6, "a/b", 1, 2),
            new LMPartitionModMsg(7, "a/b", 1, 3),
            new LMPartitionDelMsg(8, "a/b"),
            status,
        };

        for (LMMessage msg : inner) {
            LMSecureMsg envelope = new LMSecureMsg(msg, KEY);
            byte[] data = encode(envelope);
            // Whatever the inner type, the first byte on the wire is LM_SECURE, which is how read
            // knows to open the envelope with the key.
            assertEquals(LMMessage.LM_SECURE, data[0]);
            // getEncodedLength of the envelope must equal the bytes written, including what the
            // envelope adds around the inner message.
            assertEquals(msg.toString(), data.length, envelope.getEncodedLength());

            LMMessage back = decode(data, KEY);
            assertSame(msg.getClass(), back.getClass());
            // Equal encodings show that every field of the inner message came through the
            // envelope.
            assertArrayEquals(encode(msg), encode(back));
        }

        LMLoginMsg login = (LMLoginMsg)decode(encode(new LMSecureMsg(inner[0], KEY)), KEY);
        // The private attributes, not only the public ones, must come back out of the envelope.
        assertEquals("secret", login.getPrivateAttributes().get("password"));
        // ISO-8859-1 maps each byte to exactly one char, so any plain-text run in the bytes would
        // show up as a substring.
        String wire = new String(encode(new LMSecureMsg(inner[0], KEY)), StandardCharsets.ISO_8859_1);
        assertFalse(wire.contains("secret"));
        assertFalse(wire.contains("alice"));
    }

    /**
     * Another key does not open the envelope.
     */
    @Test
    public void anotherKeyFails() throws Exception {
        byte[] data = encode(new LMSecureMsg(new LMAcquireMsg(2, "partition"), KEY));
        byte[] other = KEY.clone();
        // XOR with 0x40 flips one bit of the first key byte, giving a key that differs from KEY in
        // one bit.
        other[0] ^= 0x40;

        // Read must throw IOException with the wrong key rather than return a message.
        assertThrows(IOException.class, () -> decode(data, other));
    }
}
