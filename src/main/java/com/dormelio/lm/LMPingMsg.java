package com.dormelio.lm;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * A simple message exchanged as a "heartbeat" signal to keep the connection
 * alive.
 */
public class LMPingMsg
	extends LMMessage
{
	/**
	 * Create an empty ping.
	 */
	public LMPingMsg()
	{
		// Pings built here always carry request ID 0. dispatch() does nothing, so pings never
		// reach an LMMessageHandler.
		super(LMMessage.LM_PING, 0);
	}

	/**
	 * Read the ping from the input stream.
	 * @param istr the input stream containing the encoded message
	 * @throws IOException if an I/O error occurs
	 */
	public LMPingMsg(DataInputStream istr)
		throws IOException
	{
		super(LMMessage.LM_PING, istr);
	}

	public void dispatch(LMMessageHandler handler, Object vConn)
	{
		// there is no handler method for this message
	}
}
