package com.dormelio.lm;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Release request.
 */
public class LMReleaseMsg
	extends LMAuthenticatedMsg
{
	/**
	 * Seat being released.
	 */
	private LMSeat seat;

	/**
	 * Create a release message to release the given seat.
	 * @param seq the request ID
	 * @param seat the seat to be released
	 */
	public LMReleaseMsg(int seq, LMSeat seat)
	{
		super(LMMessage.LM_RELEASE, seq);
		this.seat = seat;
		// The seat must be non-null. Its ID and partition are appended after the header, so its
		// encoded length adds to this message's length.
		this.encodedLength += seat.getEncodedLength();
	}

	/**
	 * Read a release message from the input stream.
	 * @param istr the input stream
	 * @throws IOException if an I/O error occurs
	 */
	protected LMReleaseMsg(DataInputStream istr)
		throws IOException
	{
		super(LMMessage.LM_RELEASE, istr);
		// The seat is read after the header, mirroring write().
		this.seat = new LMSeat(istr);
	}

	public void write(DataOutputStream ostr)
		throws IOException
	{
		super.write(ostr);
		seat.write(ostr);
	}

	public void dispatch(LMMessageHandler handler, Object vConn)
	{
		handler.onRelease(this, vConn);
	}

	/**
	 * Get the seat being released.
	 * @return the seat being released
	 */
	public LMSeat getSeat()
	{
		return seat;
	}

	public String toString()
	{
		return "LMReleaseMsg(" + getRequestID() + "," + seat + ")";
	}
}
