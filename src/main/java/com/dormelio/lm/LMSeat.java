/*
 * Tracks one seat: its ID, its partition name and a validity flag, with property-change events for
 * each change. An ID equal to REVOKED_ID marks the seat revoked, and that is final: release sets
 * it, and revalidate then does nothing. invalidate clears the flag, and revalidate restores it
 * with a new ID. write and getEncodedLength cover the same two fields, ID then partition.
 */
package com.dormelio.lm;

import com.dormelio.util.CPropertyChangeSupport;

import java.beans.PropertyChangeListener;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.math.BigInteger;

/**
 * This class represents a seat.
 */
public class LMSeat
{
	public static final BigInteger REVOKED_ID = BigInteger.valueOf(0);
	public static final String PROP_SEAT_ID = "SeatID";
	public static final String PROP_VALID = "valid";
	public static final String PROP_REVOKED = "revoked";

	private BigInteger id;
	private String partition = "";
	private boolean valid = true;
	private CPropertyChangeSupport cSupport = new CPropertyChangeSupport(this);

	public LMSeat(BigInteger id)
	{
		this.id = id;
	}

	public LMSeat(BigInteger id, String partition)
	{
		this.id = id;
		this.partition = partition;
	}

	public LMSeat(DataInputStream istr)
		throws IOException
	{
		this.id = LMIO.readBigInt(istr);
		this.partition = istr.readUTF();
	}

	public BigInteger getSeatID()
	{
		return this.id;
	}

	public String getPartition()
	{
		return this.partition;
	}

	/**
	 * Equality is identity, so two seats decoded with the same ID and partition are different keys
	 * in hash collections; hashCode matches this.
	 */
	public boolean equals(Object other)
	{
		return (this == other);
	}

	public int hashCode()
	{
		return System.identityHashCode(this);
	}

	public String toString()
	{
		return ("LMSeat(\"" + this.partition + "\","
				+ ((this.id == REVOKED_ID) ? "*** REVOKED ***"
						: (this.id + (this.valid ? "" : "[invalid]"))) + ")");
	}

	public boolean isValid()
	{
		return this.valid && !this.id.equals(REVOKED_ID);
	}

	public boolean isRevoked()
	{
		return this.id.equals(REVOKED_ID);
	}

	public void release()
	{
		// A second release returns here and fires no events.
		if(this.id.equals(REVOKED_ID))
			return;

		this.id = REVOKED_ID;

		// This event fires while the flag is still true, but isValid() already returns false
		// because the ID check fails.
		this.cSupport.firePropertyChange(PROP_REVOKED, false, true);
		this.invalidate();
	}

	public void invalidate()
	{
		boolean was = this.valid;

		this.valid = false;
		this.cSupport.firePropertyChange(PROP_VALID, was, this.valid);
	}

	public void revalidate(BigInteger newID)
	{
		// Only an invalid, unrevoked seat may be revalidated. A revoked seat is ignored silently,
		// and a valid one throws.
		if(this.isRevoked())
			return;
		else if(this.isValid())
			throw new IllegalStateException("Revalidate of valid LMSeat");

		BigInteger oldID = this.id;
		boolean oldValid = this.valid;

		// The ID event fires before the flag is set, so a listener on SeatID still sees isValid()
		// false. A newID equal to REVOKED_ID leaves the seat revoked.
		this.id = newID;
		this.cSupport.firePropertyChange(PROP_SEAT_ID, oldID, newID);
		this.valid = true;
		this.cSupport.firePropertyChange(PROP_VALID, oldValid, this.valid);
	}

	public void write(DataOutputStream ostr)
		throws IOException
	{
		LMIO.writeBigInt(ostr, this.id);

		ostr.writeUTF(this.partition);
	}

	public int getEncodedLength()
	{
		// Must stay in step with write, with the same two fields in the same order, because
		// LMReleaseMsg adds this to its own encoded length.
		return (LMIO.bigIntLength(this.id) + LMIO.UTFLength(this.partition));
	}

	public void addPropertyChangeListener(PropertyChangeListener lst)
	{
		this.cSupport.addPropertyChangeListener(lst);
	}

	public void addPropertyChangeListener(String prop, PropertyChangeListener lst)
	{
		this.cSupport.addPropertyChangeListener(prop, lst);
	}

	public void removePropertyChangeListener(PropertyChangeListener lst)
	{
		this.cSupport.removePropertyChangeListener(lst);
	}

	public void removePropertyChangeListener(String prop, PropertyChangeListener lst)
	{
		this.cSupport.removePropertyChangeListener(prop, lst);
	}
}
