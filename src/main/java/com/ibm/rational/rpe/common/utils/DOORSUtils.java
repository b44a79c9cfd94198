package com.ibm.rational.rpe.common.utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.ibm.rational.rpe.common.resources.Messages;

/**
 * Helpers of the DOORS data sources: the DXL scripts shipped with the code,
 * the DXL argument files, the DOORS version and the DOORS client installed.
 */
public final class DOORSUtils
{
	/** class path folder of the shipped DXL scripts */
	private static final String DXL_RESOURCES = "/com/ibm/rational/rpe/doors/dxl/"; //$NON-NLS-1$

	/** the shipped DXL scripts, relative to {@link #DXL_RESOURCES} */
	private static final String[] DXL_SCRIPTS = { "source/DOORS/dxl/doors driver/getDOORSVersion.dxl", //$NON-NLS-1$
			"source/DOORS/dxl/doors driver/doorsToXml.dxl", //$NON-NLS-1$
			"source/DOORS/dxl/doors driver/doorsToXml93.dxl", //$NON-NLS-1$
			"source/DB Structure/dxl/dbstructure driver/writeDatasourceStructure.dxl" }; //$NON-NLS-1$

	/** file name of the DXL arguments for a DOORS client already running */
	private static final String DXL_ARGS_FILE = "rpe_DXLArguments"; //$NON-NLS-1$

	/** installation folder of the DOORS clients, below the program files folder */
	private static final String DOORS_INSTALL_DIR = "IBM" + File.separator + "Rational" + File.separator + "DOORS"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

	/** the DOORS client executable, below the folder of a DOORS version */
	private static final String DOORS_EXE = "bin" + File.separator + "doors.exe"; //$NON-NLS-1$ //$NON-NLS-2$

	private static final Pattern VERSION = Pattern.compile("\\d+(\\.\\d+)*"); //$NON-NLS-1$

	/**
	 * Cached after the first success. A failing call leaves it null, so the next call tries again.
	 */
	private static String dxlLocation = null;

	private DOORSUtils()
	{
	}

	/**
	 * @return the folder holding the shipped DXL scripts (below it
	 *         <code>source/DOORS/dxl/doors driver</code> and
	 *         <code>source/DB Structure/dxl/dbstructure driver</code>); scripts
	 *         shipped inside an archive are first copied into the temporary area
	 * @throws RPEException if the scripts are not shipped or cannot be copied
	 */
	public static synchronized String getDXLLocation() throws RPEException
	{
		if (dxlLocation != null)
		{
			return dxlLocation;
		}
		// Only the first script is checked to tell whether the scripts ship, and whether they lie
		// on the file system or in an archive.
		URL first = DOORSUtils.class.getResource(DXL_RESOURCES + DXL_SCRIPTS[0]);
		if (first == null)
		{
			throw new RPEException(Messages.getInstance().getMessage("dxl.error.not_shipped", //$NON-NLS-1$
					new String[] { DXL_RESOURCES + DXL_SCRIPTS[0] }));
		}
		try
		{
			if ("file".equals(first.getProtocol())) //$NON-NLS-1$
			{
				File script = new File(first.toURI());
				// Cutting the script's relative path off its absolute path leaves the common
				// folder with its trailing separator. Only lengths are used, so '/' in the name
				// and the platform separator in the path still match.
				dxlLocation = script.getAbsolutePath().substring(0,
						script.getAbsolutePath().length() - DXL_SCRIPTS[0].length());
				return dxlLocation;
			}
			// Scripts in an archive are copied, keeping their relative folders, and replace older
			// copies.
			File dir = new File(AppUtils.getProductTemparea(), "dxl"); //$NON-NLS-1$
			for (String script : DXL_SCRIPTS)
			{
				File target = new File(dir, script);
				target.getParentFile().mkdirs();
				InputStream in = DOORSUtils.class.getResourceAsStream(DXL_RESOURCES + script);
				try
				{
					Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
				}
				finally
				{
					in.close();
				}
			}
			// A trailing separator is added so both branches return a folder that callers can
			// append a relative script path to.
			dxlLocation = dir.getAbsolutePath() + File.separator;
			return dxlLocation;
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

	/**
	 * @return a new DXL argument file path in the temporary area, passed to a new
	 *         DOORS client through an environment variable
	 */
	public static String getTempDOORSDxlArgsPath()
	{
		// The name is new on each call, unlike getDOORSDxlArgsPath, which always gives the same
		// path.
		return FileUtils.getTempFileName(AppUtils.getProductTemparea(), DXL_ARGS_FILE, "xml"); //$NON-NLS-1$
	}

	/**
	 * @return the fixed DXL argument file path a DOORS client already running
	 *         reads (<code>RPE/rpe_DXLArguments.xml</code> in the temporary folder)
	 * @throws RPEException if its folder cannot be made
	 */
	public static String getDOORSDxlArgsPath() throws RPEException
	{
		File dir = new File(System.getProperty("java.io.tmpdir"), "RPE"); //$NON-NLS-1$ //$NON-NLS-2$
		// The folder may already exist. Only a failure to create a missing folder is an error.
		if (!dir.isDirectory() && !dir.mkdirs())
		{
			throw new RPEException(Messages.getInstance().getMessage("common.folder.error.create", //$NON-NLS-1$
					new String[] { dir.getAbsolutePath() }));
		}
		return new File(dir, DXL_ARGS_FILE + ".xml").getAbsolutePath(); //$NON-NLS-1$
	}

	/**
	 * escapes a value to be put between double quotes on a Windows command line:
	 * quotes and the backslashes before them are escaped with backslashes
	 * @param argument the value
	 * @return the escaped value
	 */
	public static String escapeCommandLineArgument(String argument)
	{
		StringBuilder result = new StringBuilder();
		// Backslashes are held back until the next character shows whether they come before a
		// quote.
		int backslashes = 0;
		for (char c : argument.toCharArray())
		{
			if (c == '\\')
			{
				backslashes++;
				continue;
			}
			// Before a quote, each backslash is doubled and one more escapes the quote, so a\"b
			// becomes a\\\"b. Elsewhere backslashes are copied as is, so a\b stays a\b.
			result.append("\\".repeat(c == '"' ? 2 * backslashes + 1 : backslashes)).append(c); //$NON-NLS-1$
			backslashes = 0;
		}
		// Trailing backslashes are doubled because the caller puts the closing quote after them,
		// so dir\ becomes dir\\.
		return result.append("\\".repeat(2 * backslashes)).toString(); //$NON-NLS-1$
	}

	/**
	 * @param version a DOORS version as DOORS writes it (e.g. "9.6.1.11")
	 * @return the version as four two-digit numbers, comparable as a string (e.g.
	 *         "09.06.01.11"); "" when the text holds no version number
	 */
	public static String prepareDOORSVersion(String version)
	{
		if (version == null)
		{
			return ""; //$NON-NLS-1$
		}
		Matcher m = VERSION.matcher(version);
		if (!m.find())
		{
			return ""; //$NON-NLS-1$
		}
		String[] parts = m.group().split("\\."); //$NON-NLS-1$
		StringBuilder result = new StringBuilder();
		for (int i = 0; i < 4; i++)
		{
			String part = i < parts.length ? parts[i] : "0"; //$NON-NLS-1$
			if (i > 0)
			{
				result.append('.');
			}
			// A single digit gets a leading zero so that string order matches number order, as in
			// "09" before "10". Parts of three or more digits are kept as they are.
			result.append(part.length() < 2 ? "0" + part : part); //$NON-NLS-1$
		}
		return result.toString();
	}

	/**
	 * @return the most recent DOORS client version installed in the program files
	 *         folders (a folder <code>IBM/Rational/DOORS/&lt;version&gt;</code>
	 *         holding <code>bin/doors.exe</code>), or null if none is found
	 */
	public static String getMostRecentDOORSVersion()
	{
		String best = null;
		for (File root : getInstallRoots())
		{
			File[] versions = root.listFiles();
			// listFiles gives null when the root is missing or unreadable.
			if (versions == null)
			{
				continue;
			}
			for (File dir : versions)
			{
				// Only folders holding the executable count. A folder whose name holds no version
				// maps to "" and loses to any numbered one. On equal versions the folder found
				// first is kept.
				if (new File(dir, DOORS_EXE).isFile() && (best == null
						|| prepareDOORSVersion(dir.getName()).compareTo(prepareDOORSVersion(best)) > 0))
				{
					best = dir.getName();
				}
			}
		}
		return best;
	}

	/**
	 * @param version a DOORS version as found by
	 *            {@link #getMostRecentDOORSVersion()}
	 * @return the path of the DOORS client executable of that version, or "" if
	 *         it is not installed
	 */
	public static String getDOORSPath(String version)
	{
		if (version == null)
		{
			return ""; //$NON-NLS-1$
		}
		for (File root : getInstallRoots())
		{
			// The first root holding that version wins.
			File exe = new File(new File(root, version), DOORS_EXE);
			if (exe.isFile())
			{
				return exe.getAbsolutePath();
			}
		}
		return ""; //$NON-NLS-1$
	}

	/** @return the DOORS installation folders of the program files folders */
	private static List<File> getInstallRoots()
	{
		List<File> roots = new ArrayList<File>();
		// ProgramFiles is searched before ProgramFiles(x86). Unset variables are skipped.
		for (String var : new String[] { "ProgramFiles", "ProgramFiles(x86)" }) //$NON-NLS-1$ //$NON-NLS-2$
		{
			String dir = System.getenv(var);
			if (dir != null)
			{
				roots.add(new File(dir, DOORS_INSTALL_DIR));
			}
		}
		return roots;
	}
}
