package com.dormelio.lm;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * License Manager echo message, used for verifying persistent connections.
 *
 */
public class LMEchoMsg extends LMMessage {
    // Constructors =============================================================

    public LMEchoMsg() {
        super(LMMessage.LM_ECHO, 0);
    }

    public LMEchoMsg(DataInputStream istr) throws IOException {
        super(LMMessage.LM_ECHO, istr);
    }

    // Public Instance Methods ==================================================

    public void dispatch(LMMessageHandler handler, Object context) {
    }
}
