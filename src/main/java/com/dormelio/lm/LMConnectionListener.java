/*
 * Callbacks an LMConnection makes for incoming messages and on disconnect.
 */
package com.dormelio.lm;

/**
 * LM connection listener interface.
 *
 */
public interface LMConnectionListener {
    public void onMessage(LMConnection con, LMMessage msg);
    public void onDisconnect(LMConnection con);
}
