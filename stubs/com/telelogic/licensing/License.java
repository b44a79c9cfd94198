// Stands in for the Telelogic licensing client (com.telelogic.licensing), which is not
// available here. There is no licence server either, so the stand-in always refuses.
package com.telelogic.licensing;

/**
 * A licence to check out from the licence server and to check in again.
 */
public class License
{
	License()
	{
	}

	/**
	 * Checks the licence out. There is no licence server here: always refused.
	 * @throws LicenseException always
	 */
	public void Out() throws LicenseException
	{
		throw new LicenseException("No licence server is available: the licence to generate unsigned templates is refused."); //$NON-NLS-1$
	}

	/**
	 * Checks the licence in. Nothing is ever checked out here, so there is nothing to give back.
	 * @throws LicenseException never here
	 */
	public void In() throws LicenseException
	{
	}
}
