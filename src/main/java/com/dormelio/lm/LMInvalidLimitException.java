package com.dormelio.lm;

/**
 *  Exception thrown when an invalid limit is specified.
 *
 *  @see    LMException#FAIL_INVALID_LIMITS
 */

public class LMInvalidLimitException
    extends LMException
{

    public LMInvalidLimitException(
        String          part,
        int             limit )
    {
        // The int is widened to long for storage. getIntLimit narrows it back, so the value in the
        // message is exact.
        super( LMException.FAIL_INVALID_LIMITS, part, limit );
    }



    /*
    ** LMInvalidLimitException methods
    */


    /**
     *  {@inheritDoc}
     */

    public String getMessage()
    {
        return (i18n.getString(StringsProperties.LMINVALIDLIMITEXCEPTION_MSG,
        new Object[] {getArg(), getIntLimit()}));
    }
}
