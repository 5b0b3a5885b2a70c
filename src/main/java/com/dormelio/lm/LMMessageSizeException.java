package com.dormelio.lm;

/**
 * A message exception that indicates that the encoded size of a message exceeds
 * the maximum size that the server is configured to accept.
 */
public class LMMessageSizeException
	extends LMException
{
	public LMMessageSizeException()
	{
		// No argument and a zero limit; the text comes entirely from the string table.
		super(LMException.FAIL_MESSAGE_SIZE, null, 0);
	}

	public String getMessage()
	{
		return i18n.getString(StringsProperties.LMMESSAGESIZEEXCEPTION_MSG);
	}
}
