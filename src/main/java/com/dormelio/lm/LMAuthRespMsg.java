/*
 * Message of type LM_AUTH_RESP carrying a target, a Diffie-Hellman response and a second
 * BigInteger named unique. On the wire the order is target, unique, then response, which differs
 * from the constructor's argument order. write and the stream constructor must therefore keep that
 * sequence in step. encodedLength adds the sizes of all three parts, and dispatch routes the
 * message to onAuthResp.
 */
package com.dormelio.lm;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.math.BigInteger;

/**
 * Authentication Response Message.
 *
 */
public class LMAuthRespMsg extends LMMessage {
    // Instance Variables =======================================================

    private LMTarget target;
    private BigInteger dhResponse;
    private BigInteger unique;
    
    // Constructors =============================================================

    public LMAuthRespMsg(
        int id, LMTarget target, BigInteger response, BigInteger unique)
    {
        super(LMMessage.LM_AUTH_RESP, id);

        this.target = target;
        this.unique = unique;
        dhResponse = response;

        encodedLength += target.getEncodedLength() +
                         LMIO.bigIntLength(response) +
                         LMIO.bigIntLength(unique);
    }

    /**
     * Package-private, so only classes in com.dormelio.lm can decode this message from a stream.
     */
    LMAuthRespMsg(DataInputStream istr) throws IOException {
        super(LMMessage.LM_AUTH_RESP, istr);

        target = new LMTarget(istr);
        // unique is read before dhResponse to match the order write uses.
        unique = LMIO.readBigInt(istr);
        dhResponse = LMIO.readBigInt(istr);
    }

    public void write(DataOutputStream ostr) throws IOException {
        super.write(ostr);

        target.write(ostr);
        LMIO.writeBigInt(ostr, unique);
        LMIO.writeBigInt(ostr, dhResponse);
    }

    public void dispatch(LMMessageHandler handler, Object context) {
        handler.onAuthResp(this, context);
    }

    public LMTarget getTarget() {
        return target;
    }

    public BigInteger getResponse() {
        return dhResponse;
    }

    public BigInteger getUnique() {
        return unique;
    }

    // Public Object Methods ====================================================

    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append("LMAuthRespMsg(");
        buf.append(getRequestID());
        buf.append(",");
        buf.append(target);
        buf.append(",");
        // Both big integers are printed in radix 36, separated by commas after the target.
        buf.append(dhResponse.toString(Character.MAX_RADIX));
        buf.append(",");
        buf.append(unique.toString(Character.MAX_RADIX));
        buf.append(")");

        return buf.toString();
    }
}
