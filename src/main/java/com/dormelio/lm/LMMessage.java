package com.dormelio.lm;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Base class for all License Manager protocol messages.
 */
public abstract class LMMessage
{
	/**
	 * Security mode: No authentication requested.
	 */
	public static final byte SECURE_NEVER = 0;
	/**
	 * Security mode: Authentication requested if available.
	 */
	public static final byte SECURE_IF_AVAIL = 1;
	/**
	 * Security mode: Authentication required.
	 */
	public static final byte SECURE_REQUIRED = 2;
	/**
	 * Message Code: Authentication request from server.
	 */
	public static final byte LM_AUTH_REQ = 1;
	/**
	 * Message Code: Authentication response from client.
	 */
	public static final byte LM_AUTH_RESP = 2;
	/**
	 * Message Code: Authentication failure indication from server.
	 */
	public static final byte LM_AUTH_FAIL = 3;
	/**
	 * Message Code: Login request from client.
	 */
	public static final byte LM_LOGIN = 4;

	/**
	 * Message Code: Partition list request from client.
	 */
	public static final byte LM_LIST_REQ = 0x11;
	/**
	 * Message Code: Partition list from server.
	 */
	public static final byte LM_LIST = 0x12;
	/**
	 * Message Code: Partition status request from client.
	 */
	public static final byte LM_STAT_REQ = 0x13;
	/**
	 * Message Code: Partition status from server.
	 */
	public static final byte LM_STATUS = 0x14;
	/**
	 * Message Code: Partition limit request from client.
	 */
	public static final byte LM_LIMIT_REQ = 0x15;
	/**
	 * Message Code: Partition limit from server.
	 */
	public static final byte LM_LIMIT = 0x16;

	/**
	 * Message Code: Status event subscription request from client.
	 */
	public static final byte LM_SUBSCRIBE = 0x21;
	/**
	 * Message Code: Status event unsubscription request from client.
	 */
	public static final byte LM_UNSUBSCRIBE = 0x22;

	/**
	 * Message Code: Seat acquisition request from client.
	 */
	public static final byte LM_ACQUIRE = 0x31;
	/**
	 * Message Code: Seat grant indication from server.
	 */
	public static final byte LM_GRANT = 0x32;
	/**
	 * Message Code: Seat denial indication from server.
	 */
	public static final byte LM_DENY = 0x33;
	/**
	 * Message Code: Seat release indication from client.
	 */
	public static final byte LM_RELEASE = 0x34;

	/**
	 * Message Code: New partition request from admin client.
	 */
	public static final byte LM_PARTITION_ADD = 0x41;
	/**
	 * Message Code: Modify partition request from admin client.
	 */
	public static final byte LM_PARTITION_MOD = 0x42;
	/**
	 * Message Code: Delete partition request from admin client.
	 */
	public static final byte LM_PARTITION_DEL = 0x43;

	/**
	 * Message Code: Response from server.
	 */
	public static final byte LM_RESPONSE = 0x51;

	/**
	 * Message Code: Secure message from server or client.
	 */
	public static final byte LM_SECURE = 0x7f;
	/**
	 * Message Code: Ping signal (heartbeat).
	 */
	public static final byte LM_PING = (byte)0xff;
	/**
	 * Message Code: Echo indication.
	 */
	public static final byte LM_ECHO = (byte)0xfe;

	/**
	 * The message code.
	 */
	protected byte msgType;
	/**
	 * The request ID for requests and responses.
	 */
	protected int requestID;
	/**
	 * The length of this messages encoded form.
	 */
	protected int encodedLength = 1 + 4;
	/**
	 * The security mode of the message.
	 */
	protected byte secMode = SECURE_NEVER;

	/**
	 * Create a message of the given type.
	 * @param type the message type
	 * @param id the request ID
	 */
	protected LMMessage(byte type, int id)
	{
		this.msgType = type;
		this.requestID = id;
	}

	/**
	 * Read common message fields from an input stream.
	 * @param type the message type
	 * @param istr the input stream to read
	 * @throws IOException if an i/o error occurs
	 */
	protected LMMessage(byte type, DataInputStream istr)
		throws IOException
	{
		this.msgType = type;
		// The type byte has already been consumed by read(), so only the request ID is read here.
		this.requestID = istr.readInt();
	}

	/**
	 * Get the message type.
	 * @return the message type
	 */
	public byte getMessageType()
	{
		return msgType;
	}

	/**
	 * Get the request ID.
	 * @return the request ID
	 */
	public int getRequestID()
	{
		return requestID;
	}

	/**
	 * Get the encoded length of the message.
	 * @return the length of the encoded message (in bytes)
	 */
	public int getEncodedLength()
	{
		return encodedLength;
	}

	/**
	 * Get the message contained by a secure message.
	 * @param istr an input stream containing a secure message
	 * @return the message specified by the input stream
	 * @throws IOException if an I/O error occurs
	 */
	protected static LMMessage read(DataInputStream istr)
		throws IOException
	{
		// Decodes the payload of a secure envelope. Only login, status, acquire, grant, deny,
		// release and the partition changes may appear here. Any other type, including a nested
		// LM_SECURE, throws IOException.
		byte type = istr.readByte();
		switch(type)
		{
			case LMMessage.LM_LOGIN:
				return new LMLoginMsg(istr);
			case LMMessage.LM_STATUS:
				return new LMStatusMsg(istr);
			case LMMessage.LM_ACQUIRE:
				return new LMAcquireMsg(istr);
			case LMMessage.LM_GRANT:
				return new LMGrantMsg(istr);
			case LMMessage.LM_DENY:
				return new LMDenyMsg(istr);
			case LMMessage.LM_RELEASE:
				return new LMReleaseMsg(istr);
			case LMMessage.LM_PARTITION_ADD:
				return new LMPartitionAddMsg(istr);
			case LMMessage.LM_PARTITION_MOD:
				return new LMPartitionModMsg(istr);
			case LMMessage.LM_PARTITION_DEL:
				return new LMPartitionDelMsg(istr);
			default:
				throw new IOException("Unknown secure message content type: "
						+ type);
		}
	}

	/**
	 * Read a message from the given stream using the given key for security.
	 * @param istr the input stream
	 * @param key the security key
	 * @return the message
	 * @throws IOException if an I/O error occurs
	 */
	public static LMMessage read(DataInputStream istr, byte[] key)
		throws IOException
	{
		// Top-level decoder: the type byte comes first, then the matching constructor reads the
		// rest. Acquire, grant, deny, release, login and partition messages are not listed here,
		// so they are accepted only when wrapped in LM_SECURE.
		byte type = istr.readByte();
		switch(type)
		{
			case LMMessage.LM_AUTH_REQ:
				return new LMAuthReqMsg(istr);
			case LMMessage.LM_AUTH_RESP:
				return new LMAuthRespMsg(istr);
			case LMMessage.LM_AUTH_FAIL:
				return new LMAuthFailMsg(istr);
			case LMMessage.LM_LIST_REQ:
				return new LMListReqMsg(istr);
			case LMMessage.LM_LIST:
				return new LMListMsg(istr);
			case LMMessage.LM_STAT_REQ:
				return new LMStatReqMsg(istr);
			case LMMessage.LM_STATUS:
				return new LMStatusMsg(istr);
			case LMMessage.LM_LIMIT_REQ:
				return new LMLimitReqMsg(istr);
			case LMMessage.LM_LIMIT:
				return new LMLimitMsg(istr);
			case LMMessage.LM_SUBSCRIBE:
				return new LMSubscribeMsg(istr);
			case LMMessage.LM_UNSUBSCRIBE:
				return new LMUnsubscribeMsg(istr);
			case LMMessage.LM_RESPONSE:
				return new LMResponseMsg(istr);
			case LMMessage.LM_PING:
				return new LMPingMsg(istr);
			case LMMessage.LM_ECHO:
				return new LMEchoMsg(istr);
			case LMMessage.LM_SECURE:
				// The key is used only to open the envelope. The caller receives the inner
				// message, never an LMSecureMsg, so its type is never LM_SECURE.
				LMSecureMsg envelope = new LMSecureMsg(istr, key);
				return envelope.getContents();
			default:
				throw new IOException("Unknown message: " + type);
		}
	}

	/**
	 * Write this message out to a stream.
	 * @param ostr the output stream
	 * @throws IOException if an I/O error occurs
	 */
	public void write(DataOutputStream ostr)
		throws IOException
	{
		// The header is 1 type byte plus a 4-byte request ID, which is why encodedLength starts at
		// 5. Subclasses call super.write first so the field order matches their reading
		// constructors.
		ostr.writeByte(msgType);
		ostr.writeInt(requestID);
	}

	/**
	 * Dispatch this message to the appropriate method in the handler.
	 * @param handler the handler
	 * @param vConn the virtual connection
	 */
	public abstract void dispatch(LMMessageHandler handler, Object vConn);

	/**
	 * Return <code>true</code> if authentication is required for this
	 * message.
	 * @return <code>true</code> if this message requires authentication
	 */
	public boolean isAuthRequired()
	{
		return (secMode == SECURE_REQUIRED);
	}

	/**
	 * Return <code>true</code> if authentication has been requested for this
	 * message.
	 * @return <code>true</code> if this message requests authentication
	 */
	public boolean isAuthRequested()
	{
		// This relies on the mode order NEVER 0 < IF_AVAIL 1 < REQUIRED 2, so a required mode also
		// counts as requested.
		return (secMode >= SECURE_IF_AVAIL);
	}
}
