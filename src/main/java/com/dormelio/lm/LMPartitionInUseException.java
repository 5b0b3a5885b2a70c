package com.dormelio.lm;

/**
 * A message exception indicating that an attempt to delete the named partition
 * from a partition hierarchy failed because the partition is not empty.
 */
public class LMPartitionInUseException
	extends LMException
{
	public LMPartitionInUseException(String part)
	{
		// The partition name travels as the argument, and the limit is 0.
		super(LMException.FAIL_PARTITION_IN_USE, part, 0);
	}

	public String getPartitionName()
	{
		return getArg();
	}

	public String getMessage()
	{
		return i18n.getString(StringsProperties.LMPARTITIONINUSEEXCEPTION_MSG,
				new Object[] { getArg() });
	}
}
