/*
 * An exception with the timeout code, an empty argument and a localized message that takes no
 * parameters.
 */
package com.dormelio.lm;

public class LMTimeoutException extends LMException {

	public LMTimeoutException() {
		super(LMException.FAIL_TIMEOUT, "", 0L);
	}

	public String getMessage() {
		return i18n.getString(StringsProperties.LMTIMEOUTEXCEPTION_MSG);
	}

}
