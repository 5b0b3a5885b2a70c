/*
 * Message of type LM_AUTH_REQ carrying a target and a Diffie-Hellman challenge as a BigInteger.
 * Its wire body is the target followed by the challenge encoded through LMIO; write emits them and
 * the stream constructor reads them back in the same order. encodedLength grows by the size of
 * both parts, so it matches what write produces. dispatch routes the message to onAuthReq.
 */
package com.dormelio.lm;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.math.BigInteger;

/**
 * Authentication Request Message.
 *
 */
public class LMAuthReqMsg extends LMMessage {
    // Instance Variables =======================================================

    private LMTarget target;
    private BigInteger dhChallenge;

    // Constructors =============================================================

    public LMAuthReqMsg(int id, LMTarget target, BigInteger challenge) {
        super(LMMessage.LM_AUTH_REQ, id);

        this.target = target;
        dhChallenge = challenge;

        // Keeps the precomputed size in step with write; any field added to write must also be
        // counted here.
        encodedLength += target.getEncodedLength() + LMIO.bigIntLength(challenge);
    }

    protected LMAuthReqMsg(DataInputStream istr) throws IOException {
        super(LMMessage.LM_AUTH_REQ, istr);

        target = new LMTarget(istr);
        dhChallenge = LMIO.readBigInt(istr);
    }

    // Public Instance Methods ==================================================

    public void write(DataOutputStream ostr) throws IOException {
        super.write(ostr);

        target.write(ostr);
        LMIO.writeBigInt(ostr, dhChallenge);
    }

    public void dispatch(LMMessageHandler handler, Object context) {
        handler.onAuthReq(this, context);
    }

    public LMTarget getTarget() {
        return target;
    }

    public BigInteger getChallenge() {
        return dhChallenge;
    }

    // Public Object Methods ====================================================

    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append("LMAuthReqMsg(");
        buf.append(getRequestID());
        buf.append(",");
        buf.append(target);
        buf.append(",");
        // Radix Character.MAX_RADIX (36) renders the large challenge as a much shorter string than
        // decimal would.
        buf.append(dhChallenge.toString(Character.MAX_RADIX));

        return buf.toString();
    }
}
