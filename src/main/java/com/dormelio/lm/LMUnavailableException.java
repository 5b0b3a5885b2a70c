/*
 * An exception with the server-unavailable code; the host is stored as the argument and the port
 * in the long limit field.
 */
package com.dormelio.lm;

public class LMUnavailableException extends LMException {

	public LMUnavailableException(String host, int port) {
		super(LMException.FAIL_SERVER_UNAVAILABLE, host, port);
	}

	public String getHost() {
		return getArg();
	}

	public int getPort() {
		// Narrowing is lossless because the value was set from an int port in the constructor.
		return (int) getLimit();
	}

	public String getMessage() {
		return i18n.getString(StringsProperties.LMUNAVAILABLEEXCEPTION_MSG,
				new Object[] { getArg(), getIntLimit() });
	}

}
