package com.dormelio.lm;

import com.dormelio.util.DebugFlag;

/**
 * LM Debugging Support.
 *
 */
public class LMDebug {
    // Debug Flags ==============================================================

    /**
     * Debug flag for protocol messages (lm.protocol).
     */
    public static DebugFlag PROTOCOL = DebugFlag.get("lm.protocol");

    // Private Constructor ======================================================

    private LMDebug() {
    }
}
