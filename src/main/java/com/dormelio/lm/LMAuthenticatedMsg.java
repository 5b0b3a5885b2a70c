package com.dormelio.lm;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Authenticated Message Superclass.
 *
 */
public abstract class LMAuthenticatedMsg extends LMMessage {
    // Constructor ==============================================================

    /**
     * Creates a new <code>LMAuthenticatedMsg</code> instance.
     *
     * @param   type  the message type
     * @param   seq   the sequence number of the message
     */
    protected LMAuthenticatedMsg(byte type, int seq) {
        super(type, seq);

        secMode = SECURE_REQUIRED;
    }

    /**
     * Creates a new <code>LMAuthenticatedMsg</code> instance.
     *
     * @param   type  the message type
     * @param   istr  the data stream to read the message from
     */
    protected LMAuthenticatedMsg(byte type, DataInputStream istr)
        throws IOException
    {
        super(type, istr);

        secMode = SECURE_REQUIRED;
    }
}
