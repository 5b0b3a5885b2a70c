/*
 * Checks that an ExpiryDate written to a data stream reads back with the same text and time, that
 * the null marker reads back as null, and that a date built from a time of day keeps only that
 * day's local midnight.
 */
package com.dormelio.lm;

import static com.dormelio.lm.LMMessageTest.*;
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.GregorianCalendar;

import org.junit.Test;

/**
 * Expiry dates (job 10).
 *
 */
public class ExpiryDateTest {
    // Tests ====================================================================

    /**
     * A date reads back; a null date reads back as null.
     */
    @Test
    public void writeReadAndWriteNull() throws Exception {
        // The date and then the null marker are written back to back into one buffer, so the two
        // reads below consume them in order.
        ByteArrayOutputStream bStr = new ByteArrayOutputStream();
        DataOutputStream ostr = new DataOutputStream(bStr);
        // The month is zero-based, as in Calendar: month 0 is January, so (2027, 0, 5) prints as
        // "2027-01-05".
        new ExpiryDate((short)2027, (byte)0, (byte)5).write(ostr);
        ExpiryDate.writeNull(ostr);

        DataInputStream istr = new DataInputStream(new ByteArrayInputStream(bStr.toByteArray()));
        ExpiryDate back = ExpiryDate.read(istr);

        assertEquals("2027-01-05", back.toString());
        // getTime() must equal local midnight of that day, as GregorianCalendar computes it in the
        // default time zone.
        assertEquals(new GregorianCalendar(2027, 0, 5).getTimeInMillis(), back.getTime());
        // The second read consumes the marker written by writeNull() and yields null.
        assertNull(ExpiryDate.read(istr));
    }

    /**
     * A date taken from a time of day is that day's local midnight.
     */
    @Test
    public void timeIsLocalMidnight() {
        // 13:45:07 on 31 December (month 11) must reduce to 2030-12-31 at local midnight.
        ExpiryDate date = new ExpiryDate(new GregorianCalendar(2030, 11, 31, 13, 45, 7).getTime());

        assertEquals("2030-12-31", date.toString());
        assertEquals(new GregorianCalendar(2030, 11, 31).getTimeInMillis(), date.getTime());
    }
}
