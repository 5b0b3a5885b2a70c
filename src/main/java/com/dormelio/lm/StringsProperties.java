package com.dormelio.lm;

import com.dormelio.util.PropertiesEnum;

/**
 * Set of keys for strings and messages from this package that need to be internationalized.
 */
public enum StringsProperties implements PropertiesEnum
{
    /**
     * Each string is the key looked up in this package's message properties, so changing it means
     * changing the matching entry there too.
     */
    LMTIMEOUTEXCEPTION_MSG ("LMTimeoutException.msg"),
    LMUNAVAILABLEEXCEPTION_MSG ("LMUnavailableException.msg"),
    LMSERVEREXCEPTION_MSG ("LMServerException.msg"),
    LMLICENSEEXCEPTION_MSG ("LMLicenseException.msg"),
    LMMESSAGESIZEEXCEPTION_MSG ("LMMessageSizeException.msg"),
    LMINTERRUPTEDEXCEPTION_MSG ("LMInterruptedException.msg"),
    LMMODEEXCEPTION_MSG ("LMModeException.msg"),
    LMAUTHEXCEPTION_MSG ("LMAuthException.msg"),
    /**
     * LMLimitException has three separate keys rather than one .msg key.
     */
    LMLIMITEXCEPTION_LIC ("LMLimitException.lic"),
    LMLIMITEXCEPTION_DFT ("LMLimitException.dft"),
    LMLIMITEXCEPTION_PART ("LMLimitException.part"),
    LMEXPIREDEXCEPTION_MSG ("LMExpiredException.msg"),
    LMTARGETNAMEEXCEPTION_MSG ("LMTargetNameException.msg"),
    LMPARTITIONNAMEEXCEPTION_MSG ("LMPartitionNameException.msg"),
    LMDUPPARTITIONEXCEPTION_MSG ("LMDupPartitionException.msg"),
    LMINVALIDLIMITEXCEPTION_MSG ("LMInvalidLimitException.msg"),
    LMNOTFOUNDEXCEPTION_MSG ("LMNotFoundException.msg"),
    LMPARTITIONINUSEEXCEPTION_MSG ("LMPartitionInUseException.msg"),
    LMOVERCOMMITEXCEPTION_MSG ("LMOvercommitException.msg"),

    LMCLIENT_NOTCLIENTLICENSE ("LMClient.notClientLicense");

    /** The property name for the message */
    private String propertyName;


    /** Constructs the default message property. */
    private StringsProperties ()
    {
        //  Does nothing
    }


    /**
     * Constructs a property with the given property name.
     * 
     * @param propName  the message property name to use
     */
    private StringsProperties (final String propName)
    {
        this.propertyName = propName;
    }


    /**
     * Gets the properties file message name for this object.
     * 
     * @return  the properties file message name
     */
    @Override
    public String propName ()
    {
        // Falls back to the constant's own name when no property name was given, which only the
        // no-argument constructor allows; every constant listed here passes a key, so the explicit
        // key is returned.
        return (this.propertyName == null ? name () : this.propertyName);
    }

}
