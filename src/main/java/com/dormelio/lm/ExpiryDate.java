/*
 * Holds a calendar date as a year, a zero-based month and a day, plus a millisecond clock for
 * local midnight of that date, and serializes it as a four-byte record. Both constructors set the
 * three fields and then call computeClock. read rebuilds an instance through the field
 * constructor. A zero year on the wire means no date: writeNull produces it and read returns null
 * for it.
 */
package com.dormelio.lm;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

/**
 * An expiry date class that is lightweight and persistence-friendly.
 *
 */
public class ExpiryDate {
    // Instance Variables =======================================================

    private short year;
    private byte month;
    private byte day;
    /**
     * Milliseconds since the epoch at 00:00:00.000 of the date in the default time zone, or
     * Long.MAX_VALUE when year is zero, so such a date sorts after any real time.
     */
    private long clock;

    // Constructors =============================================================

    public ExpiryDate(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);

        year = (short)c.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so January is stored as 0; toString adds one when
        // printing.
        month = (byte)c.get(Calendar.MONTH);
        day = (byte)c.get(Calendar.DAY_OF_MONTH);

        computeClock();
    }

    public ExpiryDate(short year, byte month, byte day) {
        this.year = year;
        this.month = month;
        this.day = day;

        computeClock();
    }

    private void computeClock() {
        // A zero year marks the null date, so the clock is pinned to Long.MAX_VALUE instead of
        // asking Calendar for year 0.
        if (year == 0) {
            clock = Long.MAX_VALUE;
        } else {
            Calendar c = Calendar.getInstance();
            c.set(year, month, day, 0, 0, 0);
            // The six-argument set leaves the current time's milliseconds in place, so they are
            // cleared to make the clock depend only on the date.
            c.set(Calendar.MILLISECOND, 0);
            clock = c.getTimeInMillis();
        }
    }

    // Public Instance Methods ==================================================

    public short getYear() {
        return year;
    }

    public byte getMonth() {
        return month;
    }

    public byte getDay() {
        return day;
    }

    public long getTime() {
        return clock;
    }

    // Public Object Method =====================================================

    public String toString() {
        // Example: month 0 and day 5 print after the year as -01-05.
        return year + "-" + pad((byte)(month + 1)) + "-" + pad(day);
    }

    private String pad(byte value) {
        if (value < 10) {
            return "0" + value;
        } else {
            return "" + value;
        }
    }

    // IO support ===============================================================

    /**
     * Writes an expiry date.  Use writeNull() to write a null date, which is
     * encoded with a zero year value.
     * 
     * @param  ostr  the output stream
     *
     * @throws IOException  on I/O error
     */
    public void write(DataOutputStream ostr) throws IOException {
        // Writes two bytes of year, then one byte each of month and day; read consumes them in
        // this same order.
        ostr.writeShort(year);
        ostr.writeByte(month);
        ostr.writeByte(day);
    }

    public static void writeNull(DataOutputStream ostr) throws IOException {
        ostr.writeShort(0);
        ostr.writeByte(0);
        ostr.writeByte(0);
    }

    public static ExpiryDate read(DataInputStream istr) throws IOException {
        short year = istr.readShort();
        byte month = istr.readByte();
        byte day = istr.readByte();

        // A zero year reads back as null whatever the month and day bytes hold.
        if (year == 0) {
            return null;
        } else {
            return new ExpiryDate(year, month, day);
        }
    }
}
