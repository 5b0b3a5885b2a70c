package com.dormelio.lm;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 *  Fulfillment of a seat allocation request
 */

public class LMGrantMsg
    extends LMAuthenticatedMsg
{

    private LMSeat              seat;



    /*
    ** Constructors
    */


    /**
     *  Create a new LMGrantMsg.
     *
     *  @param  seq         message sequence number
     *  @param  s           the granted seat structure
     */

    public LMGrantMsg(
        int         seq,
        LMSeat      s )
    {
        super( LMMessage.LM_GRANT, seq );

        seat            = s;
        // The seat bytes are added to the header length so that size checks see the whole message.
        // s must not be null.
        encodedLength   += seat.getEncodedLength();
    }


    protected LMGrantMsg(
        DataInputStream     istr )
        throws IOException
    {
        super( LMMessage.LM_GRANT, istr );

        // The seat is read after the header, in the same order that write() emits it.
        seat = new LMSeat( istr );
    }



    /*
    ** Message methods
    */


    public void write(
        DataOutputStream    ostr )
        throws IOException
    {
        super.write( ostr );

        seat.write( ostr );
    }


    public void dispatch(
        LMMessageHandler    handler,
        Object              context )
    {
        handler.onGrant( this, context );
    }



    /*
    ** LMGrantMsg methods
    */


    /**
     *  Return the seat structure for this seat grant.
     */

    public LMSeat getLicenseSeat()
    {
        return seat;
    }



    public String toString()
    {
        return ("LMGrantMsg(" + getRequestID() + "," + seat + ")");
    }

}
