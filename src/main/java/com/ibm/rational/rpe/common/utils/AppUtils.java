package com.ibm.rational.rpe.common.utils;

import com.ibm.rational.rpe.common.resources.Messages;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Locations of the product: its home (the folder holding the configuration
 * file), its temporary area and its work area.
 * <p>
 * Without any setting the product home is the folder of the configuration
 * shipped with the code, found on the class path.
 */
public final class AppUtils
{
	/** name of the configuration file in the product home */
	public static final String CONFIG_FILE_NAME = "rpe-config.xml"; //$NON-NLS-1$

	/** class path location of the shipped product home */
	private static final String SHIPPED_CONFIG = "/rpe-home/" + CONFIG_FILE_NAME; //$NON-NLS-1$

	/** files of the shipped product home, copied beside the configuration */
	private static final String[] SHIPPED_FILES = { "utils/html/script.js", "utils/html/script.css" }; //$NON-NLS-1$ //$NON-NLS-2$

	/**
	 * Cached after the first lookup. It is only touched inside the synchronized methods, so it is
	 * guarded by the class lock.
	 */
	private static String productHome = null;

	private AppUtils()
	{
	}

	/**
	 * points the product at another product home
	 * @param dir the folder holding the configuration file
	 */
	public static synchronized void setProductHome(String dir)
	{
		productHome = dir;
	}

	/**
	 * @return the product home: the folder set by {@link #setProductHome(String)}
	 *         or else the folder of the shipped configuration
	 * @throws RPEException if no product home is set and no configuration ships
	 */
	public static synchronized String getProductHome() throws RPEException
	{
		if (productHome == null)
		{
			// If the lookup throws, the field stays null and the next call tries again.
			productHome = findShippedHome();
		}
		return productHome;
	}

	/**
	 * @return the URI of the configuration file of the product home
	 * @throws RPEException if the product home holds no configuration file
	 */
	public static URI getConfigFileURI() throws RPEException
	{
		File config = new File(getProductHome(), CONFIG_FILE_NAME);
		// isFile rejects both a missing file and a folder of that name.
		if (!config.isFile())
		{
			throw new RPEException(Messages.getInstance().getMessage("engine.core.error.noconfig")); //$NON-NLS-1$
		}
		return config.getAbsoluteFile().toURI();
	}

	/**
	 * @return a writable folder for temporary files
	 */
	public static String getProductTemparea()
	{
		return makeArea("temp"); //$NON-NLS-1$
	}

	/**
	 * @return a writable folder for work files (outputs without a path)
	 */
	public static String getProductWorkarea()
	{
		return makeArea("work"); //$NON-NLS-1$
	}

	private static String makeArea(String name)
	{
		// The area is per user under the system temporary folder, e.g. <tmp>/rpe-<user>/temp, so
		// users of one machine do not share it. mkdirs succeeds quietly when the folder exists.
		// The path is returned whatever mkdirs gives.
		File area = new File(System.getProperty("java.io.tmpdir"), "rpe-" + System.getProperty("user.name") + File.separator + name); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		area.mkdirs();
		return area.getAbsolutePath();
	}

	/**
	 * finds the folder of the configuration shipped on the class path; a
	 * configuration inside an archive is first copied into the temporary area,
	 * with the other shipped files
	 */
	private static String findShippedHome() throws RPEException
	{
		URL url = AppUtils.class.getResource(SHIPPED_CONFIG);
		if (url == null)
		{
			throw new RPEException(Messages.getInstance().getMessage("engine.core.error.noconfig")); //$NON-NLS-1$
		}
		try
		{
			// A configuration on the file system is used in place, and its folder is the home.
			if ("file".equals(url.getProtocol())) //$NON-NLS-1$
			{
				return new File(url.toURI()).getParentFile().getAbsolutePath();
			}
			// Entries inside an archive are not files, so they are copied out. This runs again in
			// each process, replacing older copies.
			File home = new File(getProductTemparea(), "home"); //$NON-NLS-1$
			copy(url, new File(home, CONFIG_FILE_NAME));
			for (String name : SHIPPED_FILES)
			{
				// Names resolve relative to the configuration URL and land at the same place under
				// home, e.g. home/utils/html/script.js.
				copy(new URL(url, name), new File(home, name));
			}
			return home.getAbsolutePath();
		}
		catch (URISyntaxException e)
		{
			throw new RPEException(e);
		}
		catch (IOException e)
		{
			throw new RPEException(e);
		}
	}

	private static void copy(URL url, File file) throws IOException
	{
		// Files.copy does not create parent folders, so they must exist first.
		FileUtils.createFileParent(file.getPath());
		InputStream in = url.openStream();
		try
		{
			Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		finally
		{
			// The stream is closed even when the copy fails.
			in.close();
		}
	}
}
