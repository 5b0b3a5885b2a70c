/*
 * An exception with the server-error code whose text is a localized message built from the
 * server's message string.
 */
package com.dormelio.lm;

public class LMServerException extends LMException {

	public LMServerException(String message) {
		super(LMException.FAIL_SERVER_ERROR, message, 0L);
	}

	public String getMessage() {
		return i18n.getString(StringsProperties.LMSERVEREXCEPTION_MSG,
				new Object[] { getArg() });
	}

}
