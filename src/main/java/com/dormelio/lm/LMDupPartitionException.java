/*
 * Raised for a duplicate partition name, which is stored with code FAIL_DUP_PARTITION and
 * formatted into the localized text by getMessage.
 */
package com.dormelio.lm;

/**
 * License manager duplicate partition exception.
 *
 */
public class LMDupPartitionException extends LMException {
    public LMDupPartitionException(String name) {
        super(LMException.FAIL_DUP_PARTITION, name, 0L);
    }

    public String getMessage() {
        return i18n.getString(StringsProperties.LMDUPPARTITIONEXCEPTION_MSG, new Object[]{getArg()});
    }
}
