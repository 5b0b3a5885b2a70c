package com.dormelio.lm;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 *  An inbound message from the license server.  This message contains
 *  a set of {@link LMTarget LMTargets} representing the active set of
 *  target authorized tokens.
 *
 *  <p>
 *
 *  The set of targets in a response message is kept below a maximum
 *  size limit.   An LMList response message can
 *  therefore be interpreted not as a complete list but as a single
 *  segment of the list.  All list response messages therefore contain
 *  a flag indicating completion.  Partial lists must be concatenated in
 *  order to recover the entire list.
 */

public class LMListMsg
    extends LMMessage
{
    private LinkedList              targets     = new LinkedList();
    /**
     * Defaults to true. A message holds the whole list unless add(LMConnection, LMTarget) splits
     * it.
     */
    private boolean                 complete    = true;


    /*
    ** Constructors
    */


    /**
     *  Create a new LMListMsg.
     *
     *  @param  seq         sequence number for this request
     */

    public LMListMsg(
        int                 seq )
    {
        super( LMMessage.LM_LIST, seq );
        // 5 is the completion flag (1 byte) plus the target count (4 bytes).
        encodedLength += 5;
    }


    LMListMsg(
        DataInputStream     istr )
        throws IOException
    {
        super( LMMessage.LM_LIST, istr );

        complete = istr.readBoolean();
        // Targets are read exactly count times. A count of zero or less gives an empty list.
        int             count = istr.readInt();
        for( int i=0; i<count; i++ )
        {
            LMTarget        t = new LMTarget( istr );
            targets.add( t );
        }
    }




    /*
    ** Message methods
    */


    public void write(
        DataOutputStream        ostr )
        throws IOException
    {
        super.write( ostr );

        ostr.writeBoolean( complete );
        ostr.writeInt( targets.size() );

        for( Iterator i=targets.iterator(); i.hasNext(); )
        {
            LMTarget        t = (LMTarget)i.next();
            t.write( ostr );
        }
    }


    public void dispatch(
        LMMessageHandler    handler,
        Object              context )
    {
        handler.onList( this, context );
    }



    /*
    ** LMListMsg methods
    */


    /**
     *  Add a target to this message, throwing LMMessageSizeException
     *  if the message is too big.
     */

    public void add(
        LMTarget        t )
        throws LMMessageSizeException
    {
        int             size = t.getEncodedLength();

        // Caps the whole encoded message, header included, at MAX_MESSAGE_SIZE bytes. The check
        // runs before any change, so a rejected target leaves the message untouched.
        if (  encodedLength+size > LMConnection.MAX_MESSAGE_SIZE )
        {
            throw new LMMessageSizeException();
        }

        encodedLength += size;

        targets.add( t );
    }


    /**
     *  Add a target to a conversation, sending multiple messages if needed.
     *
     *  @return     The message to which the item was actually added
     */

    public LMListMsg add(
        LMConnection    c,
        LMTarget        t )
    {
        // When a target overflows, this message is marked partial and sent, and a new message with
        // the same request ID takes the target. The new message defaults to complete, so the last
        // segment marks the end of the list. Callers must keep adding to the returned message and
        // send the final one themselves.
        try
        {
            add( t );
            return this;
        }
        catch ( LMMessageSizeException msx )
        {
            setComplete( false );
            c.send( this );

            LMListMsg           msg = new LMListMsg( getRequestID() );
            // Bypasses the size check, so a single target larger than the cap still starts its own
            // segment.
            msg.targets.add( t );
            // The length is kept by hand because targets.add skips add(LMTarget).
            msg.encodedLength += t.getEncodedLength();

            return msg;
        }
    }


    /**
     *  Return an Iterator over the targets
     */

    public Iterator iterator()
    {
        return targets.iterator();
    }


    /**
     *  Return an unmodifiable list of the targets
     */

    public List getTargets()
    {
        return Collections.unmodifiableList( targets );
    }


    /**
     *  Set the completion status of this list.  This is used by
     *  the server to indicate the end of a set of target structures.
     *
     *  @see    #isComplete
     */

    public void setComplete(
        boolean         complete )
    {
        this.complete = complete;
    }


    /**
     *  Return true if this list contains a complete set of target structures.
     *  This is used by the client to determine whether a message is sufficient
     *  for it to acknowledge an LMListReqMsg.
     *
     *  @see    #setComplete
     */

    public boolean isComplete()
    {
        return complete;
    }


    public String toString()
    {
        StringBuffer buf = new StringBuffer();
        String separator = "\n  ";

        buf.append( "LMListMsg(" );
        buf.append( getRequestID() );

        if ( complete )
        {
            buf.append( ",complete [" );
        }
        else
        {
            buf.append( ",partial [");
        }

        for ( Iterator i=targets.iterator(); i.hasNext(); )
        {
            LMTarget        t = (LMTarget)i.next();

            buf.append( separator );
            buf.append( t );
        }

        buf.append( "\n])" );

        return buf.toString();
    }

}
