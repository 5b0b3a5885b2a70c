/*
 * Message of type LM_AUTH_FAIL carrying the target whose authentication failed and the LMException
 * that gives the reason. The public constructor adds both parts' encoded lengths to encodedLength.
 * The stream constructor reads the target and then the reason, in the same order that write emits
 * them after the base header. dispatch routes the message to onAuthFail.
 */
package com.dormelio.lm;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Authentication Failure Message.
 *
 */
public class LMAuthFailMsg extends LMMessage {
    // Instance Variables =======================================================

    private LMTarget       target;
    private LMException    reason;

    // Constructors =============================================================

    public LMAuthFailMsg(int id, LMTarget target, LMException reason) {
        super(LMMessage.LM_AUTH_FAIL, id);

        this.target = target;
        this.reason = reason;

        // target and reason must be non-null here, since their lengths are taken unconditionally.
        encodedLength += target.getEncodedLength() +
                         reason.getEncodedLength();
    }

    protected LMAuthFailMsg(DataInputStream istr) throws IOException {
        super(LMMessage.LM_AUTH_FAIL, istr);

        target = new LMTarget(istr);
        reason = LMException.read(istr);
    }

    // Public Methods ===========================================================

    public LMTarget getTarget() {
        return target;
    }

    public LMException getReason() {
        return reason;
    }

    public void dispatch(LMMessageHandler handler, Object context) {
        handler.onAuthFail(this, context);
    }

    public void write(DataOutputStream ostr) throws IOException {
        super.write(ostr);

        target.write(ostr);
        reason.write(ostr);
    }
}
