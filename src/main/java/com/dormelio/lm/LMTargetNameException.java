/*
 * An exception with the unknown-target code that stores the target name as its argument and puts
 * it into a localized message.
 */
package com.dormelio.lm;

public class LMTargetNameException extends LMException {

	public LMTargetNameException(String nm) {
		super(LMException.FAIL_UNKNOWN_TARGET, nm, 0L);
	}

	public String getTargetName() {
		return getArg();
	}

	public String getMessage() {
		return i18n.getString(StringsProperties.LMTARGETNAMEEXCEPTION_MSG,
				new Object[] { getArg() });
	}

}
