package com.dormelio.lm;

/**
 *  Exception thrown when a license file is invalid.
 */

public class LMLicenseException
    extends LMException
{

    public LMLicenseException(
        String          message )
    {
        // The detail text travels as the arg, so it survives write() and read(). The limit is
        // unused.
        super( LMException.FAIL_INVALID_LICENSE, message, 0 );
    }



    /*
    ** LMLicenseException methods
    */


    /**
     *  {@inheritDoc}
     */

    public String getMessage()
    {
        return (i18n.getString(StringsProperties.LMLICENSEEXCEPTION_MSG,
        new Object[] {getArg()}));
    }
}
