package com.ibm.rational.rpe.common.utils;

import com.ibm.rational.rpe.common.resources.Messages;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Packs a folder into a zip file and unpacks a zip file into a folder.
 */
public final class ZipUtils
{
	private ZipUtils()
	{
	}

	/**
	 * writes every file of a folder and of its sub folders into a zip file,
	 * with paths relative to the folder
	 * @param srcDir the folder to pack
	 * @param zipFile the zip file to write
	 * @throws RPEException if the zip file cannot be written
	 */
	public static void archive(File srcDir, File zipFile) throws RPEException
	{
		try
		{
			ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile));
			try
			{
				// With the empty prefix, top-level files become "a.txt" and sub folder files
				// "sub/a.txt". Empty folders produce no entry.
				addEntries(out, srcDir, ""); //$NON-NLS-1$
			}
			finally
			{
				// Closing writes the end of the zip, so the file is readable only after it.
				out.close();
			}
		}
		catch (IOException e)
		{
			throw new RPEException(e);
		}
	}

	private static void addEntries(ZipOutputStream out, File dir, String prefix) throws IOException
	{
		File[] files = dir.listFiles();
		// listFiles gives null for a non-folder or an unreadable folder; that folder is skipped,
		// not reported.
		if (files == null)
		{
			return;
		}
		for (File file : files)
		{
			if (file.isDirectory())
			{
				addEntries(out, file, prefix + file.getName() + "/"); //$NON-NLS-1$
			}
			else
			{
				out.putNextEntry(new ZipEntry(prefix + file.getName()));
				Files.copy(file.toPath(), out);
				out.closeEntry();
			}
		}
	}

	/**
	 * extracts a zip file into a folder, which is created if needed
	 * @param zipFile the zip file
	 * @param destDir the folder
	 * @throws RPEException if the file is not a zip file, holds no entry, holds
	 *         an entry outside the folder or cannot be read
	 */
	public static void unpack(File zipFile, File destDir) throws RPEException
	{
		String message = Messages.getInstance().getMessage("common.zip.error.unpack", //$NON-NLS-1$
				new String[] { zipFile.getPath() });
		int entries = 0;
		try
		{
			ZipInputStream zin = new ZipInputStream(new FileInputStream(zipFile));
			try
			{
				ZipEntry entry = null;
				while ((entry = zin.getNextEntry()) != null)
				{
					File target = new File(destDir, entry.getName());
					String destPath = destDir.getCanonicalPath();
					String targetPath = target.getCanonicalPath();
					// Canonical paths resolve ".." and links, and an entry is accepted only at or
					// under destDir. Adding the separator keeps "/out2/x" from passing for "/out".
					if (!targetPath.equals(destPath) && !targetPath.startsWith(destPath + File.separator))
					{
						throw new RPEException(message);
					}
					if (entry.isDirectory())
					{
						target.mkdirs();
					}
					else
					{
						// Parent folders are created because an entry may come without its folder
						// entries.
						target.getParentFile().mkdirs();
						Files.copy(zin, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
					}
					entries++;
				}
			}
			finally
			{
				zin.close();
			}
		}
		catch (IOException e)
		{
			throw new RPEException(message, e);
		}
		// A file that is not a zip yields no entry rather than an exception, so zero entries
		// counts as failure.
		if (entries == 0)
		{
			throw new RPEException(message);
		}
	}
}
