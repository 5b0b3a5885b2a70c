package com.dormelio.lm;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 *  An outbound message from the client.  Identifies the client to the
 *  server.
 */

public class LMLoginMsg
    extends LMMessage
{

    /**
     *  Login mode for a normal license consumer.
     */

    public static final byte        MODE_CONSUMER   = 1;


    /**
     *  Login mode for a manager tool.
     */

    public static final byte        MODE_MANAGER    = 2;


    private byte                    mode;
    private BigInteger              unique;
    private HashMap                 pubAttrs;
    private HashMap                 privAttrs;



    /*
    ** Constructors
    */


    /**
     *  Create a new LMLoginMsg.
     *
     *  @param  seq         sequence number for this request
     *  @param  unique      unique identifier for this client
     *  @param  mode        the login mode
     *  @param  pub         public attributes, e.g. username
     *  @param  priv        private attributes, e.g. password
     */

    public LMLoginMsg(
        int             seq,
        BigInteger      unique,
        byte            mode,
        Map             pub,
        Map             priv )
    {
        super( LMMessage.LM_LOGIN, seq );

        this.unique = unique;
        this.mode  = mode;

        // The maps are copied, so later changes by the caller do not reach the message. A null map
        // is treated as empty.
        if ( pub != null )
        {
            pubAttrs = new HashMap( pub );
        }
        else
        {
            pubAttrs = new HashMap();
        }

        if ( priv != null )
        {
            privAttrs = new HashMap( priv );
        }
        else
        {
            privAttrs = new HashMap();
        }

        // Both constructors set the same value, so a locally built message and one read from a
        // stream agree.
        secMode = SECURE_REQUIRED;

        // 1 is the mode byte, plus the encoded sizes of the unique id and both attribute maps.
        encodedLength       += 1
                               + LMIO.bigIntLength( unique )
                               + LMIO.getStringMapLength( pubAttrs )
                               + LMIO.getStringMapLength( privAttrs );
    }


    protected LMLoginMsg(
        DataInputStream     istr )
        throws IOException
    {
        super( LMMessage.LM_LOGIN, istr );

        // Read order is mode, unique, public map, private map, matching write().
        mode = istr.readByte();
        secMode = SECURE_REQUIRED;
        unique = LMIO.readBigInt( istr );
        pubAttrs = LMIO.readStringMap( istr );
        privAttrs = LMIO.readStringMap( istr );
    }




    /*
    ** LMLoginMsg methods
    */


    /**
     *  Get the login mode from this message.
     */

    public byte getMode()
    {
        return mode;
    }


    /**
     *  Get the unique identifier for this client.
     */

    public BigInteger getUnique()
    {
        return unique;
    }


    /**
     *  Get the unmodifiable map of public attributes.
     */

    public Map getPublicAttributes()
    {
        return Collections.unmodifiableMap( pubAttrs );
    }


    /**
     *  Get the unmodifiable map of private attributes.
     */

    public Map getPrivateAttributes()
    {
        return Collections.unmodifiableMap( privAttrs );
    }



    /*
    ** Message methods
    */


    /**
     *  Write this message to an output stream.
     */

    public void write(
        DataOutputStream        ostr )
        throws IOException
    {
        super.write( ostr );

        ostr.writeByte( mode );
        LMIO.writeBigInt( ostr, unique );
        LMIO.writeStringMap( ostr, pubAttrs );
        LMIO.writeStringMap( ostr, privAttrs );
    }


    /**
     *  Call the server-side login method on the handler.
     */

    public void dispatch(
        LMMessageHandler        handler,
        Object                  context )
    {
        handler.onLogin( this, context );
    }


    /**
     * Unknown modes print as "** INVALID **". unique must not be null and is shown in base 36.
     */
    public String toString()
    {
        StringBuffer    buf = new StringBuffer();

        String          modeStr;

        switch ( mode )
        {
        case MODE_CONSUMER :
            modeStr = "CONSUMER";
            break;

        case MODE_MANAGER :
            modeStr = "MANAGER";
            break;

        default :
            modeStr = "** INVALID **";
        }

        buf.append( "LMLoginMsg(" );

        buf.append( modeStr );
        buf.append( "," );
        buf.append( unique.toString(Character.MAX_RADIX) );

        String          separator = ",public[";

        for ( Iterator i=pubAttrs.entrySet().iterator(); i.hasNext(); )
        {
            Map.Entry       entry = (Map.Entry)i.next();

            buf.append( separator );
            // Keys and values must be Strings, or these casts throw ClassCastException.
            buf.append( (String)entry.getKey() );
            buf.append( "=" );
            buf.append( (String)entry.getValue() );

            separator = ",";
        }

        // The opening bracket is appended only inside the loop, so the closing bracket is written
        // only for a non-empty map.
        if ( ! pubAttrs.isEmpty() )
        {
            buf.append( "]" );
        }

        separator = ",private[";

        for ( Iterator i=privAttrs.entrySet().iterator(); i.hasNext(); )
        {
            Map.Entry       entry = (Map.Entry)i.next();

            buf.append( separator );
            buf.append( (String)entry.getKey() );
            buf.append( "=" );
            buf.append( (String)entry.getValue() );

            separator = ",";
        }

        if ( ! privAttrs.isEmpty() )
        {
            buf.append( "]" );
        }

        buf.append( ")" );

        return buf.toString();
    }
}
