package com.dormelio.lm;

public class LMUnavailableException extends LMException {

	public LMUnavailableException(String host, int port) {
		super((byte) 17, host, port);
	}

	public String getHost() {
		return getArg();
	}

	public int getPort() {
		return (int) getLimit();
	}

	public String getMessage() {
		return i18n.getString(StringsProperties.LMUNAVAILABLEEXCEPTION_MSG,
				new Object[] { getArg(), getIntLimit() });
	}

}
