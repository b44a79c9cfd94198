// Stands in for the Telelogic licensing client (com.telelogic.licensing), which is not
// available here. There is no licence server either, so the stand-in always refuses.
package com.telelogic.licensing;

/**
 * Creates the licence control and the licences to check out.
 */
public class LicenseControlFactory
{
	private LicenseControlFactory()
	{
	}

	/**
	 * @param licenseSource where to look for the licence server (null: the default)
	 * @param date the release date of the product
	 * @return the licence control
	 * @throws LicenseException never here: the refusal comes at check-out
	 */
	public static LicenseControl getLicenseControl(String licenseSource, int[] date) throws LicenseException
	{
		return new LicenseControl();
	}

	/**
	 * @param feature the feature code of the product
	 * @param key the key of the client asking for the licence
	 * @param count the number of licences wanted
	 * @param duration the duration asked for
	 * @param variableHandling the variable handling option
	 * @param version out: the version of the licence granted (left as is, none is granted)
	 * @return a licence, not yet checked out
	 */
	public static License newLicense(int[] feature, String key, int count, int duration, int variableHandling, int[] version)
	{
		return new License();
	}
}
