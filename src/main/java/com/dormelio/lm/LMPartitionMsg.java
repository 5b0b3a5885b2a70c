package com.dormelio.lm;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Base class for messages requesting partition hierarchy changes.
 */
public abstract class LMPartitionMsg
	extends LMAuthenticatedMsg
{
	private String name;
	private int min;
	private int max;

	/**
	 * Create a partition change request.
	 * @param type the message type
	 * @param seq the request ID
	 * @param name the partition name (with parent names separated by '/')
	 * @param res the minimum count reserved for the partition
	 * @param lim the maximum count permitted for the partition
	 */
	protected LMPartitionMsg(byte type, int seq, String name, int res, int lim)
	{
		super(type, seq);
		this.name = name;
		this.min = res;
		this.max = lim;
		// Adds the size LMIO.UTFLength reports for the name, plus 8 for the two ints. For example,
		// if it reports 7, the total is 5 + 7 + 8 = 20.
		encodedLength += LMIO.UTFLength(name) + 8;
	}

	/**
	 * Create a partition change request by reading it from the stream.
	 * @param type the message type
	 * @param istr the input stream containing the encoded message
	 * @throws IOException if an I/O error occurs
	 */
	LMPartitionMsg(byte type, DataInputStream istr)
		throws IOException
	{
		super(type, istr);
		// The order name, min, max must match write(), or every later field is misread.
		this.name = istr.readUTF();
		this.min = istr.readInt();
		this.max = istr.readInt();
	}

	public void write(DataOutputStream ostr)
		throws IOException
	{
		// The header goes first, so a reader can dispatch on the type byte before reading the
		// name.
		super.write(ostr);
		ostr.writeUTF(name);
		ostr.writeInt(min);
		ostr.writeInt(max);
	}

	/**
	 * Get the name of the partition.
	 * @return the partition name
	 */
	public String getName()
	{
		return name;
	}

	/**
	 * Get the minimum reservation count for the partition.
	 * @return the reservation
	 */
	public int getMinimum()
	{
		return min;
	}

	/**
	 * Get the maximum limit for the partition.
	 * @return the maximum limit count.
	 */
	public int getMaximum()
	{
		return max;
	}
}
