// Stands in for the Telelogic licensing client (com.telelogic.licensing), which is not
// available here. There is no licence server either, so the stand-in always refuses.
package com.telelogic.licensing;

/**
 * Error of the licensing client, with the licence error text.
 */
public class LicenseException extends Exception
{
	private static final long serialVersionUID = 1L;

	/**
	 * @param licenseError the licence error text
	 */
	public LicenseException(String licenseError)
	{
		super(licenseError);
	}

	/**
	 * @return the licence error text
	 */
	public String getLicenseError()
	{
		return getMessage();
	}
}
