/*
 * Implements every handler callback by throwing UnsupportedOperationException. A subclass
 * overrides only the messages that are valid in its current state, and any other message that
 * reaches it through dispatch fails at once. Each thrown text names the message kind and says it
 * is not supported in this state. No method here reads its message or connection argument.
 */
package com.dormelio.lm;

/**
 * An adapter class for {@link LMMessageHandler} that throws
 * <code>UnsupportedOperationException</code> in all cases.  This is intended
 * to make it easy to support only a subset of possible operations.
 */
public class LMMessageHandlerAdapter
	implements LMMessageHandler
{
	/**
	 * Because every default body throws, an override must not call super.
	 */
	public void onAuthReq(LMAuthReqMsg msg, Object vConn)
	{
		// The exception is unchecked, so it leaves dispatch without needing a throws clause and
		// reaches whoever called dispatch.
		throw new UnsupportedOperationException("AuthReq messages are not supported in this state.");
	}

	public void onAuthResp(LMAuthRespMsg msg, Object vConn)
	{
		throw new UnsupportedOperationException("AuthResp messages are not supported in this state.");
	}

	public void onAuthFail(LMAuthFailMsg msg, Object vConn)
	{
		throw new UnsupportedOperationException("AuthFail messages are not supported in this state.");
	}

	public void onLogin(LMLoginMsg msg, Object vConn)
	{
		throw new UnsupportedOperationException("Login messages are not supported in this state.");
	}

	public void onAcquire(LMAcquireMsg msg, Object vConn)
	{
		throw new UnsupportedOperationException("Acquire messages are not supported in this state.");
	}

	public void onRelease(LMReleaseMsg msg, Object vConn)
	{
		throw new UnsupportedOperationException("Release messages are not supported in this state.");
	}

	public void onGrant(LMGrantMsg msg, Object vConn)
	{
		throw new UnsupportedOperationException("Grant messages are not supported in this state.");
	}

	public void onDeny(LMDenyMsg msg, Object vConn)
	{
		throw new UnsupportedOperationException("Deny messages are not supported in this state.");
	}

	/**
	 * The partition add, modify and delete callbacks throw like the rest unless overridden, so
	 * only a handler that overrides them will accept admin requests.
	 */
	public void onPartitionAdd(LMPartitionAddMsg msg, Object vConn)
	{
		throw new UnsupportedOperationException("Partition Add messages are not supported in this state.");
	}

	public void onPartitionMod(LMPartitionModMsg msg, Object vConn)
	{
		throw new UnsupportedOperationException("Partition Mod messages are not supported in this state.");
	}

	public void onPartitionDel(LMPartitionDelMsg msg, Object vConn)
	{
		throw new UnsupportedOperationException("Partition Del messages are not supported in this state.");
	}

	public void onListReq(LMListReqMsg msg, Object vConn)
	{
		throw new UnsupportedOperationException("ListReq messages are not supported in this state.");
	}

	public void onList(LMListMsg msg, Object vConn)
	{
		throw new UnsupportedOperationException("List messages are not supported in this state.");
	}

	public void onStatReq(LMStatReqMsg msg, Object vConn)
	{
		throw new UnsupportedOperationException("StatReq messages are not supported in this state.");
	}

	public void onStatus(LMStatusMsg msg, Object vConn)
	{
		throw new UnsupportedOperationException("Status messages are not supported in this state.");
	}

	public void onLimitReq(LMLimitReqMsg msg, Object vConn)
	{
		throw new UnsupportedOperationException("LimitReq messages are not supported in this state.");
	}

	public void onLimit(LMLimitMsg msg, Object vConn)
	{
		throw new UnsupportedOperationException("Limit messages are not supported in this state.");
	}

	public void onSubscribe(LMSubscribeMsg msg, Object vConn)
	{
		throw new UnsupportedOperationException("Subscribe messages are not supported in this state.");
	}

	/**
	 * A subclass must override this exact name. A method spelled any other way is a separate
	 * method, and this throwing body stays in effect.
	 */
	public void onUnusbscribe(LMUnsubscribeMsg msg, Object vConn)
	{
		throw new UnsupportedOperationException("Unusbscribe messages are not supported in this state.");
	}

	/**
	 * Responses are refused by default too, so a handler that sends requests must override this to
	 * see their outcome.
	 */
	public void onResponse(LMResponseMsg msg, Object vConn)
	{
		throw new UnsupportedOperationException("Response messages are not supported in this state.");
	}
}
