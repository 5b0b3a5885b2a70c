/*
 * Sets the seat count and an optional expiry date. The expiry goes on the wire as epoch
 * milliseconds, with 0 standing for none.
 */
package com.dormelio.lm;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;

public class LMStateChangeTargetDef extends LMStateChange {

	private int count;

	private Date expiry = null;

	public LMStateChangeTargetDef(int nSeats, Date expires) {
		super(CHG_TARGET_DEF);
		count = nSeats;
		expiry = expires;
		// Twelve bytes are the 4-byte count and the 8-byte time.
		encodedLength += 12;
	}

	public LMStateChangeTargetDef(int nSeats, long expires) {
		// Zero, negative values and Long.MAX_VALUE all become no expiry, so for example 0 or -1
		// gives a null Date.
		this(nSeats, (expires > 0 && expires != Long.MAX_VALUE) ? new Date(
				expires) : null);
	}

	LMStateChangeTargetDef(DataInputStream istr) throws IOException {
		super(CHG_TARGET_DEF);
		count = istr.readInt();
		long tm = istr.readLong();
		// A time of 0 on the wire reads back as a null expiry, mirroring write.
		if (tm == 0) {
			expiry = null;
		} else {
			expiry = new Date(tm);
		}
	}

	public void write(DataOutputStream ostr) throws IOException {
		writeCommon(ostr);
		ostr.writeInt(count);
		if (expiry == null) {
			ostr.writeLong(0L);
		} else {
			ostr.writeLong(expiry.getTime());
		}
	}

	public int getSeatCount() {
		return count;
	}

	public Date getExpiry() {
		return expiry;
	}

	public void dispatch(LMChangeHandler handler) {
		handler.setTargetDefinition(count, expiry);
	}

	public String toString() {
		return "LMStateChangeTargetDef[" + count
				+ (expiry != null ? "," + expiry : "") + "]";
	}

}
