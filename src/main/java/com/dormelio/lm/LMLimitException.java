package com.dormelio.lm;

/**
 *  Exception thrown when a license management operation fails due to hitting
 *  a seat limit.  This may be either a license-wide limit or a partition
 *  limit.
 *
 *  @see    LMException#FAIL_LICENSE_LIMIT
 *  @see    LMException#FAIL_PARTITION_LIMIT
 */

public class LMLimitException
    extends LMException
{

    public LMLimitException(
        int             limit )
    {
        // The null partition is stored as "", so getPartition returns "" for license-wide limits.
        super( LMException.FAIL_LICENSE_LIMIT, null, limit );
    }


    public LMLimitException(
        String          partition,
        int             limit )
    {
        super( LMException.FAIL_PARTITION_LIMIT, partition, limit );
    }



    /*
    ** LMLimitException methods
    */


    /**
     *  Return true if this is a partition-specific limit exception.
     */

    public boolean isPartitionLimit()
    {
        // Decided by the reason code, not by whether the arg is empty.
        return ( getReason() == LMException.FAIL_PARTITION_LIMIT );
    }


    /**
     *  Return the name of the target partition if {@link #isPartitionLimit}
     *  returns true.
     */

    public String getPartition()
    {
        return getArg();
    }


    /**
     *  {@inheritDoc}
     */

    public String getMessage()
    {
        if ( isPartitionLimit() )
        {
            // A partition limit with a null or empty name falls back to the default text.
            if ( getArg().equals("") )
            {
                return (i18n.getString(
                    StringsProperties.LMLIMITEXCEPTION_DFT,
                    new Object[] { getIntLimit() }));
            }
            else
            {
                return (i18n.getString(
                    StringsProperties.LMLIMITEXCEPTION_PART,
                    new Object[] { getArg(), getIntLimit() }));
            }
        }
        else
        {
            // License-wide limit.
            return (i18n.getString(
                StringsProperties.LMLIMITEXCEPTION_LIC,
                new Object[] { getIntLimit() }));
        }
    }
}
