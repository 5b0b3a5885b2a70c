/*
 * Adds or removes a named partition with minimum and maximum seat limits. Fields are read and
 * written in the same order: name, min, max, add flag. dispatch calls the handler's add or delete
 * method to match the flag, and a delete passes only the name.
 */
package com.dormelio.lm;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class LMStateChangePartition extends LMStateChange {

	private String name;

	private int min, max;

	private boolean add;

	public LMStateChangePartition(String name, int min, int max, boolean add) {
		super(CHG_PARTITION);
		this.name = name;
		this.min = min;
		this.max = max;
		this.add = add;
		// The 9 bytes are the two ints and the boolean.
		encodedLength += LMIO.UTFLength(name) + 9;
	}

	LMStateChangePartition(DataInputStream istr) throws IOException {
		super(CHG_PARTITION);
		name = istr.readUTF();
		min = istr.readInt();
		max = istr.readInt();
		add = istr.readBoolean();
	}

	public String getPartitionName() {
		return name;
	}

	public int getMinimumSeats() {
		return min;
	}

	public int getMaximumSeats() {
		return max;
	}

	public boolean isAdded() {
		return add;
	}

	public boolean isDeleted() {
		return !add;
	}

	public void write(DataOutputStream ostr) throws IOException {
		writeCommon(ostr);
		ostr.writeUTF(name);
		ostr.writeInt(min);
		ostr.writeInt(max);
		ostr.writeBoolean(add);
	}

	public void dispatch(LMChangeHandler handler) {
		if (add) {
			handler.addPartition(name, min, max);
		} else {
			handler.delPartition(name);
		}
	}

	public String toString() {
		if (add) {
			return "LMStateChangePartition[add \"" + name + "\" " + min + "/"
					+ max + "]";
		} else {
			return "LMStateChangePartition[remove " + name + "]";
		}
	}

}
