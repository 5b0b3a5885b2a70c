package com.dormelio.lm;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 *  An outbound message from the client.  Requests the seat limits for
 *  a specific target or partition.
 */

public class LMLimitReqMsg
    extends LMMessage
{

    /**
     *  Target limit.
     */

    public static final byte        VARIANT_TARGET      = 0;


    /**
     *  Partition limit.
     */

    public static final byte        VARIANT_PARTITION   = 1;


    private LMTarget                target;
    private String                  partition   = null;



    /*
    ** Constructors
    */


    /**
     *  Create a new LMLimitReqMsg.
     *
     *  @param  seq         sequence number for this request
     *  @param  t           the target whose limit is requested
     */

    public LMLimitReqMsg(
        int             seq,
        LMTarget        t )
    {
        super( LMMessage.LM_LIMIT_REQ, seq );

        target = t;

        // The request carries no limit, only the variant byte after the target.
        encodedLength += (t.getEncodedLength() + 1);
    }


    /**
     *  Create a new LMLimitReqMsg.
     *
     *  @param  seq         sequence number for this request
     *  @param  t           the target containing the partition
     *  @param  partition   the name of the partition whose limit is
     *                      requested
     */

    public LMLimitReqMsg(
        int             seq,
        LMTarget        t,
        String          partition )
    {
        super( LMMessage.LM_LIMIT_REQ, seq );

        target = t;
        // A null name becomes "", so this constructor always builds a partition request.
        this.partition = (partition != null) ? partition : "";

        encodedLength += (1
                               + t.getEncodedLength()
                               + LMIO.UTFLength(this.partition) );
    }


    protected LMLimitReqMsg(
        DataInputStream     istr )
        throws IOException
    {
        super( LMMessage.LM_LIMIT_REQ, istr );

        target = new LMTarget( istr );

        // An unknown variant byte aborts decoding with an IOException rather than being guessed
        // at.
        switch( istr.readByte() )
        {
        case VARIANT_TARGET :
            partition = null;
            break;

        case VARIANT_PARTITION :
            partition = istr.readUTF();
            break;

        default :
            throw new IOException( "Invalid message variant" );
        }
    }




    /*
    ** LMLimitReqMsg methods
    */


    /**
     *  Return the target for which this limit request is being sent.
     */

    public LMTarget getTarget()
    {
        return target;
    }


    /**
     *  Return the partition name if {@link #getPartitionLimit} returns
     *  <code>true</code>.  The partition name is <code>null</code>
     *  for target requests.
     */

    public String getPartition()
    {
        return partition;
    }


    /**
     *  Return <code>true</code> if this limit request is to be interpreted as
     *  a target limit request.
     */

    public boolean getTargetLimit()
    {
        // Returns a flag, not a limit value.
        return (partition == null);
    }


    /**
     *  Return <code>true</code> if this is a partition limit request.
     */

    public boolean getPartitionLimit()
    {
        return (partition != null);
    }



    /*
    ** Message methods
    */


    public void write(
        DataOutputStream    ostr )
        throws IOException
    {
        // Order is header, target, variant byte, then the partition only for the partition
        // variant. Nothing follows it.
        super.write( ostr );

        target.write( ostr );

        if ( partition == null )
        {
            ostr.writeByte( VARIANT_TARGET );
        }
        else
        {
            ostr.writeByte( VARIANT_PARTITION );
            ostr.writeUTF( partition );
        }
    }


    public void dispatch(
        LMMessageHandler    handler,
        Object              context )
    {
        handler.onLimitReq( this, context );
    }
}
