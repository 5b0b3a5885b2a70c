package com.dormelio.lm;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * A message indicating a request to replace the definition of an existing
 * partition in the partition hierarchy.
 */
public class LMPartitionModMsg
	extends LMPartitionMsg
{
	/**
	 * Create a new partition modify request.
	 * @param seq the request ID
	 * @param name the partition name (with parent names separated by '/')
	 * @param res the minimum count reserved for the partition
	 * @param lim the maximum count permitted for the partition
	 */
	public LMPartitionModMsg(int seq, String name, int res, int lim)
	{
		// Carries the full new reservation and limit, not a change to them. The layout is
		// identical to an add; only the type byte differs.
		super(LMMessage.LM_PARTITION_MOD, seq, name, res, lim);
	}

	/**
	 * Create a partition modify request by reading it from the stream.
	 * @param istr the input stream containing the encoded message
	 * @throws IOException if an I/O error occurs
	 */
	LMPartitionModMsg(DataInputStream istr)
		throws IOException
	{
		super(LMMessage.LM_PARTITION_MOD, istr);
	}

	public void dispatch(LMMessageHandler handler, Object vConn)
	{
		handler.onPartitionMod(this, vConn);
	}
}
