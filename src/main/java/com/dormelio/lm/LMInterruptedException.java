package com.dormelio.lm;

/**
 *  Exception thrown when a license management operation is interrupted.
 */

public class LMInterruptedException
    extends LMException
{

    public LMInterruptedException()
    {
        // Carries no arg or limit; the text comes only from the localized strings.
        super( LMException.FAIL_INTERRUPTED, null, 0 );
    }



    /*
    ** LMInterruptedException methods
    */


    /**
     *  {@inheritDoc}
     */

    public String getMessage()
    {
        return (i18n.getString(StringsProperties.LMINTERRUPTEDEXCEPTION_MSG));
    }
}
