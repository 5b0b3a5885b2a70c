/*
 * Checks LMStatusMsg and the state changes it carries. One status holds a change of each kind; it
 * is encoded, read back, and each change dispatched to a proxy LMChangeHandler that records the
 * method name with its arguments. The second test shows that confidential consumer attributes make
 * a status require authentication, and that redact() gives a change without them that travels in a
 * plain status read with a null key.
 */
package com.dormelio.lm;

import static com.dormelio.lm.LMMessageTest.*;
import static org.junit.Assert.*;

import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * State changes (job 8).
 *
 */
public class LMStatusMsgTest {
    // Constants ================================================================

    private static final InetSocketAddress ADDR = new InetSocketAddress("127.0.0.1", 4100);

    // Tests ====================================================================

    /**
     * Each kind of change reads back and dispatches to the change handler.
     */
    @Test
    public void changesReadBackAndDispatch() throws Exception {
        LMStatusMsg status = new LMStatusMsg(7);
        status.add(new LMStateChangeTargetDef(10, new Date(1800000000000L)));
        status.add(new LMStateChangePartition("eng", 2, 5, true));
        // With the flag false, the partition and consumer changes dispatch as deletions, as the
        // expected calls below show.
        status.add(new LMStateChangePartition("old", 0, 0, false));
        status.add(new LMStateChangeConsumer(ADDR, Map.of("user", "alice"), true));
        status.add(new LMStateChangeConsumer(ADDR, false));
        status.add(new LMStateChangeSeats(ADDR, "eng", -1));
        // The complete flag is written with the status; false is set to show it survives a round
        // trip.
        status.setComplete(false);
        // With no confidential change the status is not auth-required, so decode with a null key
        // can read it.
        assertFalse(status.isAuthRequired());
        assertEquals(encode(status).length, status.getEncodedLength());

        LMStatusMsg back = (LMStatusMsg)decode(encode(status), null);
        assertFalse(back.isComplete());

        List calls = new ArrayList();
        LMChangeHandler handler = (LMChangeHandler)Proxy.newProxyInstance(
            LMChangeHandler.class.getClassLoader(), new Class[] {LMChangeHandler.class},
            (proxy, method, args) -> {
                // List.of(args) prints the arguments as "[a, b]", the form the expected strings
                // use.
                calls.add(method.getName() + List.of(args));
                return null;
            });
        for (Object chg : back.getChanges()) {
            ((LMStateChange)chg).dispatch(handler);
        }

        // A deletion passes only its key, the partition name or the consumer address, and a seat
        // adjustment may be negative, here -1.
        assertEquals(List.of(
            "setTargetDefinition[10, " + new Date(1800000000000L) + "]",
            "addPartition[eng, 2, 5]",
            "delPartition[old]",
            "addConsumer[" + ADDR + ", {user=alice}]",
            "delConsumer[" + ADDR + "]",
            "adjustSeats[" + ADDR + ", eng, -1]"), calls);
    }

    /**
     * Confidential attributes make the status secure-only; redact() drops
     * them.
     */
    @Test
    public void confidentialAttributesAreSecureOnlyAndRedacted() throws Exception {
        LMStateChangeConsumer chg = new LMStateChangeConsumer(
            ADDR, Map.of("user", "alice"), Map.of("password", "secret"), true);
        LMStatusMsg status = new LMStatusMsg(8);
        status.add(chg);

        // One change with confidential attributes makes the whole status require authentication.
        assertTrue(status.isAuthRequired());

        LMStateChange redacted = chg.redact();
        assertFalse(redacted.isConfidential());
        // Redact keeps the public attributes and drops the private map, so the change is no longer
        // confidential.
        assertEquals(Map.of("user", "alice"), ((LMStateChangeConsumer)redacted).getAttributes());

        LMStatusMsg open = new LMStatusMsg(9);
        open.add(redacted);
        assertFalse(open.isAuthRequired());
        // After redaction the status reads back with no key and still carries the public
        // attributes.
        LMStatusMsg back = (LMStatusMsg)decode(encode(open), null);
        assertEquals(Map.of("user", "alice"),
            ((LMStateChangeConsumer)back.getChanges().get(0)).getAttributes());
    }
}
