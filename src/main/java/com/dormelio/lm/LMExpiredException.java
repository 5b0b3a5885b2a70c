package com.dormelio.lm;

import java.util.Date;

/**
 *  Exception thrown when a license management operation fails due to an
 *  expired license.
 *
 *  @see    LMException#FAIL_LICENSE_EXPIRED
 */

public class LMExpiredException
    extends LMException
{

    private Date            expiry;



    /*
    ** Constructors
    */


    public LMExpiredException(
        String          lic,
        long            at )
    {
        // The expiry time is also stored as the limit, so write() sends it and read() can rebuild
        // this class from the code.
        super( LMException.FAIL_LICENSE_EXPIRED, lic, at );

        // Date(long) treats at as milliseconds since the epoch.
        expiry      = new Date( at );
    }




    /*
    ** LMExpiredException methods
    */


    /**
     *  Return the effective expiry time.
     */

    public Date getExpiryTime()
    {
        return expiry;
    }


    /**
     *  {@inheritDoc}
     */

    public String getMessage()
    {
        // Date.toString formats in the default time zone.
        return (i18n.getString(StringsProperties.LMEXPIREDEXCEPTION_MSG,
        new Object[] {getArg(), expiry.toString()}));
    }
}
