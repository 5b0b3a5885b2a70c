/*
 * Base for the changes carried in status messages, with a one-byte type code that selects the
 * subclass when decoding. read uses that byte to build the matching subclass from the rest of the
 * stream, and each subclass writes the same byte first through writeCommon. Shared helpers encode
 * a socket address as a length byte, the raw address bytes and a 4-byte port, and addrLength gives
 * that size for the length bookkeeping.
 */
package com.dormelio.lm;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public abstract class LMStateChange {

	public static final byte CHG_INVALID = 0;

	public static final byte CHG_TARGET_DEF = 1;

	public static final byte CHG_CONSUMER = 2;

	public static final byte CHG_PARTITION = 3;

	public static final byte CHG_SEATS = 4;

	protected byte type = CHG_INVALID;

	/**
	 * The single byte is the type code; subclasses add their own field sizes.
	 */
	protected int encodedLength = 1;

	protected LMStateChange(byte type) {
		this.type = type;
	}

	public static LMStateChange read(DataInputStream istr) throws IOException {
		byte t = istr.readByte();
		switch (t) {
		case CHG_TARGET_DEF:
			return new LMStateChangeTargetDef(istr);
		case CHG_CONSUMER:
			return new LMStateChangeConsumer(istr);
		case CHG_PARTITION:
			return new LMStateChangePartition(istr);
		case CHG_SEATS:
			return new LMStateChangeSeats(istr);
		default:
			// Any unknown type byte, including CHG_INVALID, aborts decoding.
			throw new IOException("LMStateChange: Unknown state change type.");
		}
	}

	public byte getType() {
		return type;
	}

	public boolean isConfidential() {
		return false;
	}

	/**
	 * The default has no confidential data, so the same object is safe to send as is; subclasses
	 * with private fields override this.
	 */
	public LMStateChange redact() {
		return this;
	}

	public int getEncodedLength() {
		return encodedLength;
	}

	public abstract void write(DataOutputStream ostr) throws IOException;

	protected void writeCommon(DataOutputStream ostr) throws IOException {
		ostr.writeByte(type);
	}

	protected void writeAddr(DataOutputStream ostr, InetSocketAddress addr)
			throws IOException {
		byte[] addrBytes = addr.getAddress().getAddress();
		ostr.writeByte(addrBytes.length);
		ostr.write(addrBytes);
		ostr.writeInt(addr.getPort());
	}

	protected InetSocketAddress readAddr(DataInputStream istr)
			throws IOException {
		// Only 4-byte (IPv4) or 16-byte (IPv6) addresses are accepted, and the check runs before
		// the array is allocated from the length byte.
		int len = istr.readByte();
		if (len != 4 && len != 16) {
			throw new IOException("Invalid INET address length");
		}
		byte[] bytes = new byte[len];
		istr.readFully(bytes);
		int port = istr.readInt();
		InetAddress iaddr = InetAddress.getByAddress(bytes);
		return new InetSocketAddress(iaddr, port);
	}

	protected int addrLength(InetSocketAddress addr) {
		// One length byte and four port bytes come on top of the 4 or 16 address bytes, for 9 or
		// 21 in all.
		return addr.getAddress().getAddress().length + 5;
	}

	public abstract void dispatch(LMChangeHandler handler);

}
