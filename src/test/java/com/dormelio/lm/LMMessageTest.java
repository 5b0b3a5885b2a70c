/*
 * Checks the message codec and dispatch. Each message is written by write() into a byte array,
 * read back by LMMessage.read, and encoded again, and both encodings must match byte for byte.
 * Dispatch is watched through a dynamic proxy that logs the name of every handler method called.
 * Further tests check that getEncodedLength equals the bytes written and that
 * LMMessageHandlerAdapter throws for methods a subclass leaves out. They also check that unknown
 * types, bad limit variants and messages meant for the secure envelope fail with IOException when
 * read with no key.
 */
package com.dormelio.lm;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * Message codec and dispatch (job 1).
 *
 */
public class LMMessageTest {
    // Helpers ==================================================================

    static final LMTarget TARGET = new LMTarget("Product", "Customer", 42);

    /**
     * Writes through a DataOutputStream over an in-memory buffer, so the result is exactly what
     * write() sends; tests use it both as wire data and as the true encoded length.
     */
    static byte[] encode(LMMessage msg) throws IOException {
        ByteArrayOutputStream bStr = new ByteArrayOutputStream();
        msg.write(new DataOutputStream(bStr));
        return bStr.toByteArray();
    }

    /**
     * The key goes straight to LMMessage.read; every call in this file passes null, which is
     * enough for plain messages but not for those that need the secure envelope.
     */
    static LMMessage decode(byte[] data, byte[] key) throws IOException {
        return LMMessage.read(new DataInputStream(new ByteArrayInputStream(data)), key);
    }

    /**
     * Returns a handler that records the name of each method called.
     */
    static LMMessageHandler recorder(List calls) {
        // The proxy stands for every LMMessageHandler method, so whichever one dispatch picks adds
        // its name to calls; the invocation returns null and has no other effect.
        return (LMMessageHandler)Proxy.newProxyInstance(
            LMMessageHandler.class.getClassLoader(), new Class[] {LMMessageHandler.class},
            (proxy, method, args) -> {
                calls.add(method.getName());
                return null;
            });
    }

    // Tests ====================================================================

    /**
     * Every top-level type reads back as the same message and dispatches to
     * its own handler method.
     */
    @Test
    public void topLevelMessagesRoundTripAndDispatch() throws Exception {
        LMListMsg list = new LMListMsg(3);
        list.add(TARGET);
        LMStatusMsg status = new LMStatusMsg(5);
        status.add(new LMStateChangeSeats(
            new java.net.InetSocketAddress("127.0.0.1", 4000), "p", 2));

        // Each row pairs a message with the handler method its dispatch must call; null means
        // dispatch must call nothing, as for the ping and echo messages.
        Object[][] cases = {
            {new LMListReqMsg(1), "onListReq"},
            {list, "onList"},
            {new LMStatReqMsg(4, TARGET), "onStatReq"},
            {status, "onStatus"},
            {new LMLimitReqMsg(6, TARGET), "onLimitReq"},
            {new LMLimitReqMsg(7, TARGET, "part"), "onLimitReq"},
            {new LMLimitMsg(8, TARGET, 10), "onLimit"},
            {new LMLimitMsg(9, TARGET, "part", 3), "onLimit"},
            {new LMSubscribeMsg(10, TARGET), "onSubscribe"},
            {new LMUnsubscribeMsg(11, TARGET), "onUnusbscribe"},
            {new LMResponseMsg(12), "onResponse"},
            {new LMResponseMsg(13, new LMServerException("down")), "onResponse"},
            {new LMAuthReqMsg(14, TARGET, BigInteger.valueOf(123456789)), "onAuthReq"},
            {new LMAuthRespMsg(15, TARGET, BigInteger.valueOf(987), BigInteger.TEN), "onAuthResp"},
            {new LMAuthFailMsg(16, TARGET, new LMAuthException("bad")), "onAuthFail"},
            {new LMPingMsg(), null},
            {new LMEchoMsg(), null},
        };

        for (Object[] c : cases) {
            LMMessage msg = (LMMessage)c[0];
            byte[] data = encode(msg);
            LMMessage back = decode(data, null);

            // The class must match as well as the type code, so a code that reads back as a
            // different class fails here.
            assertSame(msg.getClass(), back.getClass());
            assertEquals(msg.getMessageType(), back.getMessageType());
            assertEquals(msg.getRequestID(), back.getRequestID());
            // Re-encoding the read message catches fields that read() skips or restores
            // differently, which the checks on type and request id alone would miss.
            assertArrayEquals(msg.getClass().getName(), data, encode(back));

            List calls = new ArrayList();
            back.dispatch(recorder(calls), null);
            // The expected list holds one name, so dispatching twice or to an extra method also
            // fails.
            assertEquals(c[1] == null ? Collections.emptyList() : List.of(c[1]), calls);
        }

        // Checks that the partition variant of a limit keeps its partition name and count after a
        // round trip.
        LMLimitMsg part = (LMLimitMsg)decode(encode(new LMLimitMsg(9, TARGET, "part", 3)), null);
        assertTrue(part.isPartitionLimit());
        assertEquals("part", part.getPartition());
        assertEquals(3, part.getLimit());
        // A limit request built without a partition reads back with getTargetLimit true.
        assertTrue(((LMLimitReqMsg)decode(encode(new LMLimitReqMsg(6, TARGET)), null))
            .getTargetLimit());
    }

    /**
     * A partition limit with a null name is a partition limit for "".
     */
    @Test
    public void limitWithNullPartitionIsPartitionLimitForEmptyName() throws Exception {
        LMLimitMsg msg = new LMLimitMsg(1, TARGET, null, 5);
        byte[] data = encode(msg);

        // The null partition is still written as a name, and getEncodedLength must count it just
        // as write() does.
        assertEquals(data.length, msg.getEncodedLength());

        LMLimitMsg back = (LMLimitMsg)decode(data, null);
        assertTrue(back.isPartitionLimit());
        assertEquals("", back.getPartition());
        assertEquals(5, back.getLimit());
    }

    /**
     * The encoded length of an authentication request and of a login counts
     * every field that write() sends.
     */
    @Test
    public void encodedLengthCountsEveryField() throws Exception {
        LMMessage[] msgs = {
            new LMAuthReqMsg(1, TARGET, BigInteger.valueOf(123456789)),
            new LMLoginMsg(2, BigInteger.valueOf(987654321), LMLoginMsg.MODE_CONSUMER,
                Map.of("user", "alice"), null),
        };
        for (LMMessage msg : msgs) {
            // The message's toString is the assertion text, so a failure names the message whose
            // length is off.
            assertEquals(msg.toString(), encode(msg).length, msg.getEncodedLength());
        }
    }

    /**
     * The adapter throws for what a subclass does not override.
     */
    @Test
    public void adapterThrowsForWhatIsNotOverridden() {
        List seen = new ArrayList();
        // Only onListReq is overridden; the second argument of dispatch is handed to it unchanged,
        // here the string "ctx".
        LMMessageHandler handler = new LMMessageHandlerAdapter() {
            public void onListReq(LMListReqMsg msg, Object vConn) {
                seen.add(vConn);
            }
        };

        new LMListReqMsg(1).dispatch(handler, "ctx");
        assertEquals(List.of("ctx"), seen);

        // Both dispatches reach methods the adapter does not override, so each must throw
        // UnsupportedOperationException.
        assertThrows(UnsupportedOperationException.class,
            () -> new LMStatReqMsg(2, TARGET).dispatch(handler, "ctx"));
        assertThrows(UnsupportedOperationException.class,
            () -> new LMAcquireMsg(3).dispatch(handler, "ctx"));
    }

    /**
     * Unknown types, unknown limit variants and authenticated messages
     * outside the secure envelope do not read.
     */
    @Test
    public void unreadableMessagesThrowIOException() throws Exception {
        // A leading byte that no message type uses must make read fail instead of returning a
        // message.
        assertThrows(IOException.class, () -> decode(new byte[] {0x60, 0, 0, 0, 1}, null));

        byte[] req = encode(new LMLimitReqMsg(1, TARGET));
        // The final byte of the encoded limit request is overwritten with 7, and read must reject
        // the result.
        req[req.length - 1] = 7;
        assertThrows(IOException.class, () -> decode(req, null));

        LMSeat seat = new LMSeat(BigInteger.valueOf(77), "p");
        LMMessage[] authenticated = {
            new LMLoginMsg(1, BigInteger.ONE, LMLoginMsg.MODE_CONSUMER, null, null),
            new LMAcquireMsg(2, "p"),
            new LMGrantMsg(3, seat),
            new LMDenyMsg(4, new LMLimitException(1)),
            new LMReleaseMsg(5, seat),
            new LMPartitionAddMsg(6, "a/b", 1, 2),
            new LMPartitionModMsg(7, "a/b", 1, 3),
            new LMPartitionDelMsg(8, "a/b"),
        };
        // Each of these, written bare and read with a null key, must fail, so these types can only
        // be read inside an LMSecureMsg.
        for (LMMessage msg : authenticated) {
            byte[] data = encode(msg);
            assertThrows(msg.toString(), IOException.class, () -> decode(data, null));
        }
    }
}
