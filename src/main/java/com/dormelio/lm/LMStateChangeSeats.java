/*
 * Tells the handler a consumer's seat count in a named partition. The two-argument constructor
 * uses an empty partition name. Encoding is the common type byte, the address, the partition
 * string and the count, in that order.
 */
package com.dormelio.lm;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;

public class LMStateChangeSeats extends LMStateChange {

	private InetSocketAddress consumer;

	private String partition;

	private int count;

	public LMStateChangeSeats(InetSocketAddress addr, int nSeats) {
		this(addr, "", nSeats);
	}

	public LMStateChangeSeats(InetSocketAddress addr, String part, int nSeats) {
		super(CHG_SEATS);
		consumer = addr;
		partition = part;
		count = nSeats;
		// The address size comes from addrLength, and the 4 is the seat-count int.
		encodedLength += addrLength(addr) + LMIO.UTFLength(part) + 4;
	}

	LMStateChangeSeats(DataInputStream istr) throws IOException {
		super(CHG_SEATS);
		consumer = readAddr(istr);
		partition = istr.readUTF();
		count = istr.readInt();
	}

	public InetSocketAddress getConsumer() {
		return consumer;
	}

	public String getPartition() {
		return partition;
	}

	public int getSeatCount() {
		return count;
	}

	public void write(DataOutputStream ostr) throws IOException {
		writeCommon(ostr);
		writeAddr(ostr, consumer);
		ostr.writeUTF(partition);
		ostr.writeInt(count);
	}

	public void dispatch(LMChangeHandler handler) {
		handler.adjustSeats(consumer, partition, count);
	}

	public String toString() {
		return "LMStateChangeSeats[" + consumer + ",\"" + partition + "\","
				+ count + "]";
	}

}
