package com.dormelio.lm;

/**
 * This exception indicates that a requested operation cannot be performed in
 * the server's current mode of operation.
 */
public class LMModeException
	extends LMException
{
	public LMModeException(String operation, byte mode)
	{
		super(LMException.FAIL_INVALID_MODE, operation, mode);
		// the server mode is encoded as the "limit"
	}

	public byte getMode()
	{
		// The mode is carried in the limit field, so narrowing it back to a byte recovers the
		// value given to the constructor.
		return (byte)getLimit();
	}

	public String getMessage()
	{
		return i18n.getString(StringsProperties.LMMODEEXCEPTION_MSG,
				new Object[] { getArg(), getIntLimit() });
	}
}
