package com.dormelio.lm;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * A message indicating a request to delete a partition from the partition
 * hierarchy.
 */
public class LMPartitionDelMsg
	extends LMPartitionMsg
{
	/**
	 * Create a new partition delete request.
	 * @param seq the request ID
	 * @param name the partition name (with parent names separated by '/')
	 */
	public LMPartitionDelMsg(int seq, String name)
	{
		// Reservation and limit mean nothing for a delete but are still encoded as zeros, so the
		// wire layout matches add and modify.
		super(LMMessage.LM_PARTITION_DEL, seq, name, 0, 0);
	}

	/**
	 * Create a partition delete request by reading it from the stream.
	 * @param istr the input stream containing the encoded message
	 * @throws IOException if an I/O error occurs
	 */
	LMPartitionDelMsg(DataInputStream istr)
		throws IOException
	{
		super(LMMessage.LM_PARTITION_DEL, istr);
	}

	public void dispatch(LMMessageHandler handler, Object vConn)
	{
		handler.onPartitionDel(this, vConn);
	}

	public String toString()
	{
		return "LMPartitionDelMsg(" + getName() + ")";
	}
}
