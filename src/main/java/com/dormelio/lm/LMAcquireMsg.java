package com.dormelio.lm;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Seat Acquisition Request Message
 *
 */
public class LMAcquireMsg extends LMAuthenticatedMsg {
    // Instance Variables =======================================================

    private String partition = "";

    // Constructors =============================================================

    /**
     * Constructs a new acquisition request.
     *
     * @param  seq  the sequence number of the message
     */
    public LMAcquireMsg(int seq) {
        this(seq, "");
    }

    /**
     * Constructs a new acquisition request.
     *
     * @param  seq   the sequence number of the message
     * @param  part  the partition from which to acquire
     */
    public LMAcquireMsg(int seq, String part) {
        super(LMMessage.LM_ACQUIRE, seq);

        partition = (part == null) ? "" : part;

        encodedLength += LMIO.UTFLength(partition);
    }

    protected LMAcquireMsg(DataInputStream istr) throws IOException {
        super(LMMessage.LM_ACQUIRE, istr);

        partition = istr.readUTF();
    }

    // Public Instance Methods ==================================================

    public void write(DataOutputStream ostr) throws IOException {
        super.write(ostr);

        ostr.writeUTF(partition);
    }

    public void dispatch(LMMessageHandler handler, Object context) {
        handler.onAcquire(this, context);
    }

    public String getPartition() {
        return partition;
    }

    // Public Object Methods ====================================================

    public String toString() {
        return "LMAcquireMsg(" + getRequestID() + "," + partition + ")";
    }
}
