package com.dormelio.lm;

public class LMNotFoundException
	extends LMException
{
	public LMNotFoundException(String part)
	{
		// Code 69; the missing item's name travels as the argument.
		super((byte)69, part, 0);
	}

	public String getItem()
	{
		return getArg();
	}

	public String getMessage()
	{
		return i18n.getString(StringsProperties.LMNOTFOUNDEXCEPTION_MSG,
				(Object[])new Object[] { getItem() });
	}
}
