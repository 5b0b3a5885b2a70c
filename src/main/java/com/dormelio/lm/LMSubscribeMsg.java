/*
 * Subscribe message carrying one LMTarget, built either from a sequence number and target or read
 * from a stream where the base class consumes its part before the target; write emits the same
 * order so both sides match.
 */
package com.dormelio.lm;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class LMSubscribeMsg extends LMMessage {

	private LMTarget target;

	public LMSubscribeMsg(int seq, LMTarget target) {
		super(LMMessage.LM_SUBSCRIBE, seq);
		this.target = target;
	}

	protected LMSubscribeMsg(DataInputStream istr) throws IOException {
		super(LMMessage.LM_SUBSCRIBE, istr);
		target = new LMTarget(istr);
	}

	public LMTarget getTarget() {
		return target;
	}

	public void write(DataOutputStream ostr) throws IOException {
		super.write(ostr);
		target.write(ostr);
	}

	/**
	 * Routes this message to the handler's onSubscribe, passing the caller's context through
	 * unchanged.
	 */
	public void dispatch(LMMessageHandler handler, Object context) {
		handler.onSubscribe(this, context);
	}

	public String toString() {
		return "LMsubscribMsg(" + getRequestID() + "," + target + ")";
	}

}
