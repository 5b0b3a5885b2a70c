package com.dormelio.lm;

/**
 * A message exception that indicates that an attempt to modify a partition
 * failed because the request is invalid/malformed.
 */
public class LMPartitionNameException
	extends LMException
{
	public LMPartitionNameException(String part)
	{
		// The rejected partition name travels as the argument, and the limit is 0.
		super(LMException.FAIL_UNKNOWN_PARTITION, part, 0);
	}

	public String getPartitionName()
	{
		return getArg();
	}

	public String getMessage()
	{
		return i18n.getString(StringsProperties.LMPARTITIONNAMEEXCEPTION_MSG,
				new Object[] { getArg() });
	}
}
