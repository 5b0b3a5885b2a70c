package com.dormelio.lm;

import java.io.DataInputStream;
import java.io.IOException;

/**
 *  An outbound message from the client.  Requests the known set of
 *  targets from the server.
 *
 *  @see    LMListMsg
 */

public class LMListReqMsg
    extends LMMessage
{

    /**
     *  Create a new LMListReqMsg.
     *
     *  @param  seq         sequence number for this request
     */

    public LMListReqMsg(
        int             seq )
    {
        // A list request carries no fields beyond the message header.
        super( LMMessage.LM_LIST_REQ, seq );
    }


    /**
     * The header is the whole body, so nothing further is read.
     */
    LMListReqMsg(
        DataInputStream     istr )
        throws IOException
    {
        super( LMMessage.LM_LIST_REQ, istr );
    }




    /*
    ** Message methods
    */


    public void dispatch(
        LMMessageHandler    handler,
        Object              context )
    {
        handler.onListReq( this, context );
    }


    public String toString()
    {
        return ("LMListReqMsg(" + getRequestID() + ")");
    }
}
