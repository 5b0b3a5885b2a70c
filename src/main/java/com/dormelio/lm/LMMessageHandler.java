/*
 * Declares one callback per dispatchable message type. Each message's dispatch method picks its
 * own callback and passes itself plus the connection object it was given, as LMPartitionAddMsg
 * does with onPartitionAdd. This means a handler never switches on the type code. The connection
 * is typed Object and is handed on untouched. Ping has no callback here, because
 * LMPingMsg.dispatch does nothing.
 */
package com.dormelio.lm;

/**
 * Interface for handling messages.
 */
public interface LMMessageHandler
{
	public void onAuthReq(LMAuthReqMsg msg, Object vConn);

	public void onAuthResp(LMAuthRespMsg msg, Object vConn);

	public void onAuthFail(LMAuthFailMsg msg, Object vConn);

	public void onLogin(LMLoginMsg msg, Object vConn);

	public void onAcquire(LMAcquireMsg msg, Object vConn);

	public void onRelease(LMReleaseMsg msg, Object vConn);

	public void onGrant(LMGrantMsg msg, Object vConn);

	public void onDeny(LMDenyMsg msg, Object vConn);

	public void onPartitionAdd(LMPartitionAddMsg msg, Object vConn);

	public void onPartitionMod(LMPartitionModMsg msg, Object vConn);

	public void onPartitionDel(LMPartitionDelMsg msg, Object vConn);

	public void onListReq(LMListReqMsg msg, Object vConn);

	public void onList(LMListMsg msg, Object vConn);

	public void onStatReq(LMStatReqMsg msg, Object vConn);

	public void onStatus(LMStatusMsg msg, Object vConn);

	public void onLimitReq(LMLimitReqMsg msg, Object vConn);

	public void onLimit(LMLimitMsg msg, Object vConn);

	public void onSubscribe(LMSubscribeMsg msg, Object vConn);

	public void onUnusbscribe(LMUnsubscribeMsg msg, Object vConn);

	public void onResponse(LMResponseMsg msg, Object vConn);
}
