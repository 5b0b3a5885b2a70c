/*
 * Message of type LM_DENY refusing a seat request, with an LMException as the reason. After the
 * base header its body is just the encoded reason. dispatch routes the message to onDeny.
 */
package com.dormelio.lm;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Seat Acquisition Denial Message
 *
 */
public class LMDenyMsg extends LMMessage {
    // Instance Variables =======================================================

    private long sequence;
    private LMException reason;

    // Constructors =============================================================

    public LMDenyMsg(int seq, LMException reason) {
        super(LMMessage.LM_DENY, seq);

        this.reason = reason;
        // Uses SECURE_IF_AVAIL rather than the SECURE_REQUIRED mode that authenticated messages
        // set.
        this.secMode = SECURE_IF_AVAIL;

        encodedLength += reason.getEncodedLength();
    }

    protected LMDenyMsg(DataInputStream istr) throws IOException {
        super(LMMessage.LM_DENY, istr);

        reason = LMException.read(istr);
    }

    // Public Instance Methods ==================================================

    public void write(DataOutputStream ostr) throws IOException {
        super.write(ostr);

        // The reason is written after the base header, matching LMException.read in the stream
        // constructor.
        reason.write(ostr);
    }

    public void dispatch(LMMessageHandler handler, Object context) {
        handler.onDeny(this, context);
    }

    public LMException getReason() {
        return reason;
    }

    // Public Object Methods ====================================================

    public String toString() {
        return "LMDenyMsg(" + getRequestID() + "," + reason + ")";
    }
}
