/*
 * Checks that LMException and each subclass listed survive a write and read through data streams
 * with class, reason, argument, limit and message intact. It also checks that exceptions travel
 * inside response, deny and authentication-failure messages. readBack compares getEncodedLength
 * with the bytes actually written, so every round trip also checks the length calculation.
 */
package com.dormelio.lm;

import static com.dormelio.lm.LMMessageTest.*;
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.Test;

/**
 * Failure reporting (job 6).
 *
 */
public class LMExceptionTest {
    // Helpers ==================================================================

    private static LMException readBack(LMException x) throws Exception {
        ByteArrayOutputStream bStr = new ByteArrayOutputStream();
        x.write(new DataOutputStream(bStr));
        // A mismatch between getEncodedLength() and the bytes actually written fails here, before
        // anything is read back.
        assertEquals(bStr.size(), x.getEncodedLength());
        return LMException.read(new DataInputStream(new ByteArrayInputStream(bStr.toByteArray())));
    }

    // Tests ====================================================================

    /**
     * Every subclass reads back as itself, with its reason, argument, limit
     * and message.
     */
    @Test
    public void everySubclassReadsBackAsItself() throws Exception {
        // Indexes 0, 8, 9, 10, 16, 17 and 18 are used again in the checks after the loop.
        LMException[] all = {
            new LMUnavailableException("lmhost", 2186),
            new LMTimeoutException(),
            new LMServerException("disk full"),
            new LMLicenseException("bad file"),
            new LMMessageSizeException(),
            new LMInterruptedException(),
            new LMModeException("partition add", (byte)2),
            new LMAuthException("bad token"),
            new LMLimitException(25),
            new LMLimitException("eng", 4),
            new LMLimitException("", 4),
            new LMExpiredException("site.lic", 1800000000000L),
            new LMTargetNameException("Product"),
            new LMPartitionNameException("a//b"),
            new LMDupPartitionException("eng"),
            new LMInvalidLimitException("eng", -1),
            new LMNotFoundException("eng/tools"),
            new LMPartitionInUseException("eng"),
            new LMOvercommitException("eng", 30),
        };

        for (LMException x : all) {
            LMException back = readBack(x);

            // read() must rebuild the exact subclass, not just LMException.
            assertSame(x.getClass(), back.getClass());
            assertEquals(x.getReason(), back.getReason());
            assertEquals(x.getArg(), back.getArg());
            assertEquals(x.getLimit(), back.getLimit());
            assertNotNull(back.getMessage());
            assertEquals(x.getMessage(), back.getMessage());
            // Every message must include its argument text.
            assertTrue(back.getMessage(), back.getMessage().contains(back.getArg()));
        }

        // Subclass-specific getters must survive the round trip as well.
        assertEquals("eng/tools", ((LMNotFoundException)readBack(all[16])).getItem());
        assertEquals("eng", ((LMPartitionInUseException)readBack(all[17])).getPartitionName());
        assertEquals(30, ((LMOvercommitException)readBack(all[18])).getReservation());
        assertTrue(all[0].getMessage().contains("2186"));
        assertTrue(all[9].getMessage().contains("eng") && all[9].getMessage().contains("4"));
        assertNotEquals(all[8].getMessage(), all[10].getMessage());
    }

    /**
     * Exceptions travel in responses, denials and authentication failures;
     * OK reads as null.
     */
    @Test
    public void exceptionsTravelInMessages() throws Exception {
        byte[] key = new byte[24];

        // A response with no exception, meaning OK, decodes with getException() null.
        assertNull(((LMResponseMsg)decode(encode(new LMResponseMsg(1)), null)).getException());

        LMResponseMsg resp = (LMResponseMsg)decode(
            encode(new LMResponseMsg(2, new LMPartitionInUseException("eng"))), null);
        assertTrue(resp.getException() instanceof LMPartitionInUseException);
        // A response's own getMessage() matches the message of the exception it carries.
        assertEquals(resp.getException().getMessage(), resp.getMessage());

        // decode() opens the secure envelope with the same key and returns the inner deny, as the
        // cast shows.
        LMDenyMsg deny = (LMDenyMsg)decode(
            encode(new LMSecureMsg(new LMDenyMsg(3, new LMLimitException("eng", 2)), key)), key);
        assertEquals("eng", ((LMLimitException)deny.getReason()).getPartition());

        // TARGET comes from the static import of LMMessageTest. The target must survive the round
        // trip alongside the reason.
        LMAuthFailMsg fail = (LMAuthFailMsg)decode(
            encode(new LMAuthFailMsg(4, TARGET, new LMAuthException("bad"))), null);
        assertTrue(fail.getReason() instanceof LMAuthException);
        assertEquals(TARGET, fail.getTarget());
    }
}
