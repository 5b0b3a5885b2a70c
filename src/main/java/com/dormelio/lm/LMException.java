package com.dormelio.lm;

import com.dormelio.util.I18n;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 *  Exception thrown when a license management operation fails for an
 *  application-defined reason.
 *  This class can be subclassed to add additional exception data.
 */

public class LMException
    extends Exception
{

    /**
     *  Success; not really an exception case.
     */

    public static final byte OK                 = (byte) 0x00;


    /**
     *  Server unavailable
     */

    public static final byte FAIL_SERVER_UNAVAILABLE
        = (byte) 0x11;


    /**
     *  Server response timeout
     */

    public static final byte FAIL_TIMEOUT      = (byte) 0x12;


    /**
     *  Other information warning or error from the server
     *  ({@link #getArg} returns the specific error text)
     */

    public static final byte FAIL_SERVER_ERROR  = (byte) 0x13;


    /**
     *  Invalid license file
     *  ({@link #getArg} returns the specific error text)
     */

    public static final byte FAIL_INVALID_LICENSE
        = (byte) 0x14;


    /**
     *  Protocol limit request too large
     */

    public static final byte FAIL_MESSAGE_SIZE
        = (byte) 0x15;


    /**
     *  Operation interrupted
     */

    public static final byte FAIL_INTERRUPTED
        = (byte) 0x16;


    /**
     *  Invalid login mode.
     */

    public static final byte FAIL_INVALID_MODE  = (byte) 0x21;


    /**
     *  Authentication failed
     */

    public static final byte FAIL_AUTH_FAILED
        = (byte) 0x22;


    /**
     *  Global license seat limit exceeded
     *  ({@link #getLimit} returns the limit)
     */

    public static final byte FAIL_LICENSE_LIMIT
        = (byte) 0x31;


    /**
     *  Target partition seat limit exceeded
     *  ({@link #getArg} returns the name of the partition which was limited.
     *  {@link #getLimit} returns the limit)
     */

    public static final byte FAIL_PARTITION_LIMIT
        = (byte) 0x32;


    /**
     *  Expired license
     *  ({@link #getArg} returns the name of the expired license file.
     *  {@link #getLimit} returns the expiry time as a <code>long</code>)
     */

    public static final byte FAIL_LICENSE_EXPIRED
        = (byte) 0x33;


    /**
     *  Unknown target
     *  ({@link #getArg} returns the product name.)
     */

    public static final byte FAIL_UNKNOWN_TARGET
        = (byte) 0x41;


    /**
     *  Unknown partition
     *  ({@link #getArg} returns the partition name.)
     */

    public static final byte FAIL_UNKNOWN_PARTITION
        = (byte) 0x42;


    /**
     *  Partition already exists
     *  ({@link #getArg} returns the partition name.)
     */

    public static final byte FAIL_DUP_PARTITION
        = (byte) 0x43;


    /**
     *  Invalid limit
     *  ({@link #getArg} returns the partition name.
     *  {@link #getLimit} returns the invalid limit.)
     */

    public static final byte FAIL_INVALID_LIMITS
        = (byte) 0x44;


    /**
     *  Target or partition not found
     */

    public static final byte FAIL_NOT_FOUND     = (byte) 0x45;


    /**
     *  Attempt to delete a partition which contains a limit or seats
     */

    public static final byte FAIL_PARTITION_IN_USE
        = (byte) 0x51;


    /**
     *  Invalid limit request; overcommit not sufficiently authorized
     */

    public static final byte FAIL_OVERCOMMIT    = (byte) 0x52;


    /**
     * Shared instance carrying reason OK, an empty arg and a zero limit. Only the private
     * no-argument constructor can build it, so no subclass can create an OK exception.
     */
    public static final LMException
                                NONE                = new LMException();


    protected static I18n    i18n
                                = I18n.create(LMException.class);


    /**
     * Defaults match NONE. The protected constructor maps a null arg to "", so arg is never null
     * and write() can always pass it to writeUTF.
     */
    private byte            reason  = OK;
    private String          arg     = "";
    private long            limit   = 0;



    /*
    ** Constructors
    */


    private LMException()
    {
    }


    protected LMException(
        byte            reason,
        String          arg,
        long            limit )
    {
        this.reason     = reason;
        this.arg        = (arg != null) ? arg : "";
        this.limit      = limit;
    }




    /*
    ** LMException methods
    */


    /**
     *  Return the reason code for this exception.  All exceptions returned
     *  by the LM interface will have a valid reason code.
     */

    public byte getReason()
    {
        return reason;
    }


    /**
     *  Return the argument text associated with this exception.
     */

    public String getArg()
    {
        return arg;
    }


    /**
     *  Return the limit value associated with this exception.  This method
     *  is primarily useful for {@link #FAIL_LICENSE_LIMIT}.
     */

    public long getLimit()
    {
        return limit;
    }


    /**
     * Narrows the stored long for use in message formatting. Values above Integer.MAX_VALUE wrap:
     * a limit of 4294967297 formats as 1.
     */
    protected Integer getIntLimit()
    {
        return new Integer( (int)limit );
    }


    /**
     * Wire layout is reason byte, arg in modified UTF-8, then an 8-byte limit. read() consumes the
     * fields in the same order, so the two must change together.
     */
    public void write(
        DataOutputStream    ostr )
        throws IOException
    {
        ostr.writeByte( reason );
        ostr.writeUTF( arg );
        ostr.writeLong( limit );
    }


    /**
     * Must equal the bytes written by write(). The sum does not depend on field order, but it must
     * stay in step with the fields actually written.
     */
    public int getEncodedLength()
    {
        return (   8                        // limit
               +   1                        // reason
               +   LMIO.UTFLength( arg )    // arg
               );
    }


    /**
     * Rebuilds the subclass that matches the reason code. OK decodes to null, so callers must test
     * for null before throwing. Timeout, message-size and interrupted discard the arg and the
     * limit. Codes with no case here come back as a plain LMException that keeps r, a and l.
     */
    public static LMException read(
        DataInputStream     istr )
        throws IOException
    {
        byte        r = istr.readByte();
        String      a = istr.readUTF();
        long        l = istr.readLong();

        switch ( r )
        {
        case OK:
            return null;

        case FAIL_SERVER_UNAVAILABLE:
            // The long limit is narrowed to int for this constructor.
            return new LMUnavailableException( a, (int)l );

        case FAIL_TIMEOUT:
            return new LMTimeoutException();

        case FAIL_SERVER_ERROR:
            return new LMServerException( a );

        case FAIL_INVALID_LICENSE:
            return new LMLicenseException( a );

        case FAIL_MESSAGE_SIZE:
            return new LMMessageSizeException();

        case FAIL_INTERRUPTED:
            return new LMInterruptedException();

        case FAIL_INVALID_MODE:
            // For this code the limit field carries the mode, narrowed to a byte.
            return new LMModeException( a, (byte)l );

        case FAIL_AUTH_FAILED:
            return new LMAuthException( a );

        case FAIL_LICENSE_LIMIT:
            return new LMLimitException( (int)l );

        case FAIL_PARTITION_LIMIT:
            return new LMLimitException( a, (int)l );

        case FAIL_LICENSE_EXPIRED:
            return new LMExpiredException( a, l );

        case FAIL_UNKNOWN_TARGET:
            return new LMTargetNameException( a );

        case FAIL_UNKNOWN_PARTITION:
            return new LMPartitionNameException( a );

        case FAIL_DUP_PARTITION:
            return new LMDupPartitionException( a );

        case FAIL_INVALID_LIMITS:
            return new LMInvalidLimitException( a, (int)l );

        case FAIL_NOT_FOUND:
            return new LMNotFoundException( a );

        case FAIL_PARTITION_IN_USE:
            return new LMPartitionInUseException( a );

        case FAIL_OVERCOMMIT:
            return new LMOvercommitException( a, (int)l );

        default:
            return new LMException( r, a, l );
        }
    }
}
