package com.dormelio.lm;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A message returned in response to a request.
 */
public class LMResponseMsg
	extends LMMessage
{
	/**
	 * The exception thrown by the server, if the request failed.
	 */
	private LMException exception;
	/**
	 * The "exception" to be written out, in any case, which contains all the
	 * information that was or might have been returned by the subsystem.
	 */
	private LMException iox;

	/**
	 * Create a response to a successful request.
	 * @param seq the request ID
	 */
	public LMResponseMsg(int seq)
	{
		super(LMMessage.LM_RESPONSE, seq);
		this.exception = null;
		// Success still encodes LMException.NONE, so a reader always finds an exception record.
		// getException() stays null.
		this.iox = LMException.NONE;
		this.encodedLength += this.iox.getEncodedLength();
	}

	/**
	 * Create a response to an unsuccessful request.
	 * @param seq the request ID
	 * @param why the exception
	 */
	public LMResponseMsg(int seq, LMException why)
	{
		super(LMMessage.LM_RESPONSE, seq);
		this.exception = why;
		// A null exception is written as LMException.NONE, as for a success.
		this.iox = (why != null) ? why : LMException.NONE;
		this.encodedLength += this.iox.getEncodedLength();
	}

	/**
	 * Read a response message from the stream.
	 * @param istr the input stream containing the encoded message
	 * @throws IOException if an I/O error occurs
	 */
	protected LMResponseMsg(DataInputStream istr)
		throws IOException
	{
		super(LMMessage.LM_RESPONSE, istr);
		// A null from LMException.read is treated as success: exception stays null, and NONE
		// supplies the message text.
		this.exception = LMException.read(istr);
		if(this.exception == null)
		{
			this.iox = LMException.NONE;
		}
		else
		{
			this.iox = this.exception;
		}
	}

	/**
	 * Get the exception associated with an unsuccessful request, or
	 * <code>null</code> if the request was successful.
	 * @return the exception associated with a failed request
	 */
	public LMException getException()
	{
		return exception;
	}

	/**
	 * Get the message associated with this response.
	 * @return the message
	 */
	public String getMessage()
	{
		// Delegates to iox, so a successful response still returns the text of NONE.
		return this.iox.getMessage();
	}

	public void dispatch(LMMessageHandler handler, Object vConn)
	{
		handler.onResponse(this, vConn);
	}

	public void write(DataOutputStream ostr)
		throws IOException
	{
		super.write(ostr);

		// write the exception (or the NONE constant)
		this.iox.write(ostr);
	}

	public String toString()
	{
		return "LMResponseMsg(" + this.getMessage() + ")";
	}
}
