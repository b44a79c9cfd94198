package com.ibm.rational.rpe.common.utils;

/**
 * Questions about the operating system.
 */
public final class SystemUtils
{
	private SystemUtils()
	{
	}

	/**
	 * @return true when running on Windows
	 */
	public static boolean isOSWin()
	{
		// A missing property gives "", which is not Windows.
		return System.getProperty("os.name", "").startsWith("Windows"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
}
