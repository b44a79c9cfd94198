package com.ibm.rational.rpe.common.utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * File and path helpers.
 */
public final class FileUtils
{
	private static final String TEMP_EXTENSION = "tmp"; //$NON-NLS-1$

	/**
	 * The counter starts at the current time in milliseconds, so names differ between runs. It
	 * only changes under the class lock.
	 */
	private static long counter = System.currentTimeMillis();

	private FileUtils()
	{
	}

	/**
	 * @param path a file path, may be null
	 * @return true when the file or folder exists
	 */
	public static boolean fileExists(String path)
	{
		return path != null && new File(path).exists();
	}

	/**
	 * copies a file, replacing the target
	 * @param source the path of the file copied
	 * @param target the path of the copy
	 * @throws IOException when the copy fails
	 */
	public static void copyFile(String source, String target) throws IOException
	{
		Files.copy(new File(source).toPath(), new File(target).toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	/**
	 * creates the missing folders above a file
	 * @param path the file path
	 * @return true when the parent folder exists afterwards
	 */
	public static boolean createFileParent(String path)
	{
		File parent = new File(path).getAbsoluteFile().getParentFile();
		// A path with no parent counts as success. isDirectory comes first because mkdirs returns
		// false for a folder that already exists.
		return parent == null || parent.isDirectory() || parent.mkdirs();
	}

	/**
	 * deletes a file or a folder with all its content
	 * @param dir the file or folder, may be null
	 */
	public static void deleteDirectory(File dir)
	{
		if (dir == null)
		{
			return;
		}
		// listFiles returns null for a plain file, so files are deleted directly. Children go
		// first because a non-empty folder cannot be deleted.
		File[] children = dir.listFiles();
		if (children != null)
		{
			for (File child : children)
			{
				deleteDirectory(child);
			}
		}
		dir.delete();
	}

	/**
	 * downloads a URL into a new temporary file that keeps the extension of
	 * the URL's file name
	 * @param url the URL
	 * @return the path of the downloaded file
	 * @throws IOException when the download fails
	 */
	public static String downloadFile(URL url) throws IOException
	{
		String extension = getFileExtension(url.getPath());
		// A URL path without an extension gets "tmp": ".../report.docx" gives download42.docx,
		// while ".../report" gives download42.tmp.
		File target = new File(getTempFileName("download", extension.length() == 0 ? TEMP_EXTENSION : extension)); //$NON-NLS-1$
		InputStream in = url.openStream();
		try
		{
			// This replaces a file that appeared after the name was chosen.
			Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		finally
		{
			// The stream is closed even when the copy fails.
			in.close();
		}
		return target.getAbsolutePath();
	}

	/**
	 * @param path a file path
	 * @return the extension of the file name, without the dot; "" if none
	 */
	public static String getFileExtension(String path)
	{
		String name = getFileName(path);
		// Only the last dot counts: "a.tar.gz" gives "gz", and ".profile" gives "profile".
		int dot = name.lastIndexOf('.');
		return dot < 0 ? "" : name.substring(dot + 1); //$NON-NLS-1$
	}

	/**
	 * @param path a file path
	 * @return the name part of the path
	 */
	public static String getFileName(String path)
	{
		return new File(path).getName();
	}

	/**
	 * @param path a file path
	 * @return the name part of the path without its extension
	 */
	public static String getFileNameNoExtension(String path)
	{
		String name = getFileName(path);
		int dot = name.lastIndexOf('.');
		return dot < 0 ? name : name.substring(0, dot);
	}

	/**
	 * @param path a file path
	 * @return the absolute path of the folder of the file
	 */
	public static String getFilePath(String path)
	{
		// This is null for a path at the file system root.
		return new File(path).getAbsoluteFile().getParent();
	}

	/**
	 * @param prefix the start of the file name
	 * @return the path of a file that does not exist yet in the temporary folder
	 */
	public static String getTempFileName(String prefix)
	{
		return getTempFileName(prefix, TEMP_EXTENSION);
	}

	/**
	 * @param prefix the start of the file name
	 * @param extension the extension, without the dot
	 * @return the path of a file that does not exist yet in the temporary folder
	 */
	public static String getTempFileName(String prefix, String extension)
	{
		return getTempFileName(System.getProperty("java.io.tmpdir"), prefix, extension); //$NON-NLS-1$
	}

	/**
	 * @param dir the folder of the file; it need not exist yet
	 * @param prefix the start of the file name
	 * @param extension the extension, without the dot
	 * @return the path of a file that does not exist yet in the folder
	 */
	public static synchronized String getTempFileName(String dir, String prefix, String extension)
	{
		File file;
		do
		{
			// Prefix "download", counter 42 and extension "tmp" give "download42.tmp". Numbers are
			// tried until a name is free.
			file = new File(dir, prefix + (counter++) + "." + extension); //$NON-NLS-1$
		}
		while (file.exists());
		return file.getAbsolutePath();
	}
}
