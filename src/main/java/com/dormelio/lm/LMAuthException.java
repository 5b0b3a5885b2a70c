/*
 * Authentication failure with code FAIL_AUTH_FAILED; the detail text becomes the argument that
 * getMessage formats through i18n.
 */
package com.dormelio.lm;

/**
 * License manager authentication failed exception.
 *
 */
public class LMAuthException extends LMException {
    public LMAuthException(String message) {
        super(LMException.FAIL_AUTH_FAILED, message, 0L);
    }

    public String getMessage() {
        return i18n.getString(StringsProperties.LMAUTHEXCEPTION_MSG, new Object[]{getArg()});
    }
}
