package com.dormelio.lm;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * A message indicating a request to add a new partition to the partition
 * hierarchy.
 */
public class LMPartitionAddMsg
	extends LMPartitionMsg
{
	/**
	 * Create a new partition add request.
	 * @param seq the request ID
	 * @param name the new partition name (with parent names separated by '/')
	 * @param res the minimum count reserved for the partition
	 * @param lim the maximum count permitted for the partition
	 */
	public LMPartitionAddMsg(int seq, String name, int res, int lim)
	{
		super(LMMessage.LM_PARTITION_ADD, seq, name, res, lim);
	}

	/**
	 * Create a partition add request by reading it from the stream.
	 * @param istr the input stream containing the encoded message
	 * @throws IOException if an I/O error occurs
	 */
	LMPartitionAddMsg(DataInputStream istr)
		throws IOException
	{
		// The partition name, reservation and limit follow the request ID, in the order
		// LMPartitionMsg reads them.
		super(LMMessage.LM_PARTITION_ADD, istr);
	}

	public void dispatch(LMMessageHandler handler, Object vConn)
	{
		handler.onPartitionAdd(this, vConn);
	}

	public String toString()
	{
		// Formats as name, then minimum/maximum; for example, name a/b with 2 and 10 gives
		// LMPartitionAddMsg(a/b,2/10).
		return "LMPartitionAddMsg(" + getName() + "," + getMinimum() + "/"
				+ getMaximum() + ")";
	}
}
