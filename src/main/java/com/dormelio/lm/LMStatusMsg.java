/*
 * Carries a list of state changes, plus a flag that says whether this message holds the full list
 * or one part of it. add keeps a running encoded size under LMConnection.MAX_MESSAGE_SIZE and
 * raises the security mode when a change is confidential. The connection-aware add sends a full
 * message marked partial and goes on in a new message with the same request ID.
 */
package com.dormelio.lm;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class LMStatusMsg extends LMMessage {

	private boolean complete = true;

	private ArrayList deltas = new ArrayList();

	private boolean secure = false;

	public LMStatusMsg(int seq) {
		super(LMMessage.LM_STATUS, seq);
		// The 5 bytes are the complete flag and the 4-byte change count.
		encodedLength += 5;
	}

	LMStatusMsg(DataInputStream istr) throws IOException {
		super(LMMessage.LM_STATUS, istr);
		complete = istr.readBoolean();
		int count = istr.readInt();
		for (int i = 0; i < count; i++) {
			LMStateChange chg = LMStateChange.read(istr);
			deltas.add(chg);
		}
	}

	public void setComplete(boolean complete) {
		this.complete = complete;
	}

	public boolean isComplete() {
		return complete;
	}

	public void add(LMStateChange chg) throws LMMessageSizeException {
		int size = chg.getEncodedLength();
		// The check runs before the change is added, so a change that does not fit leaves the
		// message untouched.
		if (encodedLength + size > LMConnection.MAX_MESSAGE_SIZE) {
			throw new LMMessageSizeException();
		}
		deltas.add(chg);
		if (chg.isConfidential()) {
			secMode = SECURE_REQUIRED;
		}
		encodedLength += size;
	}

	public LMStatusMsg add(LMConnection c, LMStateChange chg) {
		try {
			add(chg);
			return this;
		} catch (LMMessageSizeException msx) {
			setComplete(false);
			c.send(this);
			LMStatusMsg msg = new LMStatusMsg(getRequestID());
			msg.deltas.add(chg);
			msg.encodedLength += chg.getEncodedLength();
			if (chg.isConfidential()) {
				msg.secMode = SECURE_REQUIRED;
			}
			return msg;
		}
	}

	public List getChanges() {
		return Collections.unmodifiableList(deltas);
	}

	public void write(DataOutputStream ostr) throws IOException {
		super.write(ostr);
		ostr.writeBoolean(complete);
		ostr.writeInt(deltas.size());
		Iterator i = deltas.iterator();
		while (i.hasNext()) {
			LMStateChange chg = (LMStateChange) i.next();
			chg.write(ostr);
		}
	}

	public void dispatch(LMMessageHandler handler, Object context) {
		handler.onStatus(this, context);
	}

	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append("LMStatusMsg(");
		buf.append(getRequestID());
		buf.append(complete ? ",complete" : ",partial");
		Iterator i = deltas.iterator();
		while (i.hasNext()) {
			buf.append(",");
			buf.append(i.next());
		}
		buf.append(")");
		return buf.toString();
	}

}
