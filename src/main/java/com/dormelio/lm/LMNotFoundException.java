package com.dormelio.lm;

public class LMNotFoundException
	extends LMException
{
	public LMNotFoundException(String part)
	{
		// The missing item's name travels as the argument.
		super(LMException.FAIL_NOT_FOUND, part, 0);
	}

	public String getItem()
	{
		return getArg();
	}

	public String getMessage()
	{
		return i18n.getString(StringsProperties.LMNOTFOUNDEXCEPTION_MSG,
				new Object[] { getItem() });
	}
}
