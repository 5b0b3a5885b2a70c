/*
 * A request message that carries one LMTarget after the common header, and counts the target's
 * encoded size into its length. Reading and writing keep the same order: the header first, then
 * the target.
 */
package com.dormelio.lm;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class LMStatReqMsg extends LMMessage {

	private LMTarget target;

	public LMStatReqMsg(int seq, LMTarget target) {
		super(LMMessage.LM_STAT_REQ, seq);
		this.target = target;
		// This keeps the running size in step with what write emits, so the size checks on the
		// message are accurate.
		encodedLength += target.getEncodedLength();
	}

	protected LMStatReqMsg(DataInputStream istr) throws IOException {
		super(LMMessage.LM_STAT_REQ, istr);
		target = new LMTarget(istr);
	}

	public void write(DataOutputStream ostr) throws IOException {
		super.write(ostr);
		target.write(ostr);
	}

	public void dispatch(LMMessageHandler handler, Object context) {
		handler.onStatReq(this, context);
	}

	public LMTarget getTarget() {
		return target;
	}

	public String toString() {
		return "LMStatReq(" + getRequestID() + "," + target + ")";
	}

}
