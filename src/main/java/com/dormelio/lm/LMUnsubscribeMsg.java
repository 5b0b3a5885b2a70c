/*
 * A request that carries one LMTarget after the common header, to end a subscription for that
 * target.
 */
package com.dormelio.lm;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class LMUnsubscribeMsg extends LMMessage {

	private LMTarget target;

	private int subSeq;

	public LMUnsubscribeMsg(int seq, LMTarget target) {
		super(LMMessage.LM_UNSUBSCRIBE, seq);
		this.target = target;
	}

	protected LMUnsubscribeMsg(DataInputStream istr) throws IOException {
		super(LMMessage.LM_UNSUBSCRIBE, istr);
		target = new LMTarget(istr);
	}

	public LMTarget getTarget() {
		return target;
	}

	/**
	 * The header goes first through super.write, followed by the target in its own encoding.
	 */
	public void write(DataOutputStream ostr) throws IOException {
		super.write(ostr);
		target.write(ostr);
		ostr.writeInt(subSeq);
	}

	public void dispatch(LMMessageHandler handler, Object context) {
		// The handler method is called by its name as spelled here.
		handler.onUnusbscribe(this, context);
	}

	public String toString() {
		return "LMUnsubscribeMsg(" + getRequestID() + "," + target + ",)";
	}

}
