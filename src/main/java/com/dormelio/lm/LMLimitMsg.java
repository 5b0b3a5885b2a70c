package com.dormelio.lm;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 *  An inbound message from the license server.  This message contains a
 *  limit which is to be applied to a particular target or partition.
 */

public class LMLimitMsg
    extends LMMessage
{
    /**
     *  Target limit variant.
     */

    public static final byte        VARIANT_TARGET      = 0;


    /**
     *  Partition limit variant.
     */

    public static final byte        VARIANT_PARTITION   = 1;


    private LMTarget                target;
    /**
     * null marks a target limit. Only the partition constructor and a partition variant read from
     * the stream set it.
     */
    private String                  partition   = null;
    private int                     limit;


    /*
    ** Constructors
    */


    /**
     *  Create a new LMLimitMsg for a target limit.
     *
     *  @param  seq         sequence number of original limit request
     *  @param  t           the target being limited
     *  @param  limit       maximum seats allowed
     */

    public LMLimitMsg(
        int             seq,
        LMTarget        t,
        int             limit )
    {
        super( LMMessage.LM_LIMIT, seq );

        target = t;
        this.limit = limit;

        // 5 is the variant byte plus the 4-byte limit, added to the target's own length.
        encodedLength += (5 + t.getEncodedLength());
    }


    /**
     *  Create a new LMLimitMsg for a partition limit.
     *
     *  @param  seq         sequence number of original limit request
     *  @param  t           the target containing the limited partition
     *  @param  partition   name of the limited partition
     *  @param  limit       maximum seats allowed
     */

    public LMLimitMsg(
        int             seq,
        LMTarget        t,
        String          partition,
        int             limit )
    {
        super( LMMessage.LM_LIMIT, seq );

        target = t;
        // A null name becomes "", so this constructor always builds a partition-limit message.
        this.partition = (partition != null) ? partition : "";
        this.limit = limit;

        // The partition form adds the partition's UTF length to the same 5 bytes.
        encodedLength += (5 + t.getEncodedLength()
                               + LMIO.UTFLength(this.partition) );
    }


    protected LMLimitMsg(
        DataInputStream istr )
        throws IOException
    {
        super( LMMessage.LM_LIMIT, istr );

        target = new LMTarget( istr );

        // Any byte other than VARIANT_PARTITION is taken as a target limit. LMLimitReqMsg instead
        // rejects unknown variants.
        if ( istr.readByte() == VARIANT_PARTITION )
        {
            partition = istr.readUTF();
        }

        // The limit comes last, after the optional partition, matching write().
        limit = istr.readInt();
    }




    /*
    ** LMLimitMsg methods
    */


    /**
     *  Return the target being limited.
     */

    public LMTarget getTarget()
    {
        return target;
    }


    /**
     *  Return the name of the partition if {@link #isPartitionLimit}
     *  returns true.
     *  Returns <code>null</code> if this message applies to a target limit.
     */

    public String getPartition()
    {
        return partition;
    }


    /**
     *  Return the limit for the target or partition for which this message
     *  applies.
     *
     *  @see    #isTargetLimit
     *  @see    #isPartitionLimit
     */

    public int getLimit()
    {
        return limit;
    }


    /**
     *  Return true if this message applies to a target limit.
     *
     *  @see    #getTarget
     */

    public boolean isTargetLimit()
    {
        return (partition == null);
    }


    /**
     *  Return true if this message applies to a partition limit.
     *
     *  @see    #getTarget
     *  @see    #getPartition
     *  @see    #getLimit
     */

    public boolean isPartitionLimit()
    {
        return (partition != null);
    }



    /*
    ** Message methods
    */


    /**
     *  Write this message to an output stream.
     */

    public void write(
        DataOutputStream    ostr )
        throws IOException
    {
        // Order is header, target, variant byte, optional partition, then limit. The reading
        // constructor depends on this order.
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

        ostr.writeInt( limit );
    }


    /**
     *  Call the client-side limit method on the handler.
     */

    public void dispatch(
        LMMessageHandler    handler,
        Object              context )
    {
        handler.onLimit( this, context );
    }
}
