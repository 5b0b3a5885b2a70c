package com.dormelio.lm;

/**
 * A message exception indicating that the requested minimum reservation for a
 * partition would cause the partition hierarchy to be over committed.
 */
public class LMOvercommitException
	extends LMException
{
	public LMOvercommitException(String part, int min)
	{
		super(LMException.FAIL_OVERCOMMIT, part, min);
	}

	public String getPartition()
	{
		return getArg();
	}

	public int getReservation()
	{
		// The requested reservation is carried in the limit field; the cast narrows it back to the
		// int given to the constructor.
		return (int)getLimit();
	}

	public String getMessage()
	{
		return i18n.getString(StringsProperties.LMOVERCOMMITEXCEPTION_MSG,
				new Object[] { getArg(), getIntLimit() });
	}
}
