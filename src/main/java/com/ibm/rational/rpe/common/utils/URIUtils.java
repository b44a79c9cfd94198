package com.ibm.rational.rpe.common.utils;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;

/**
 * Helpers for URIs given as plain strings (file paths or URLs).
 */
public final class URIUtils
{
	/** characters kept as they are: unreserved and reserved ones, and '%' of escapes already there */
	private static final String KEPT = "-._~:/?#@!$&'()*+,;=%"; //$NON-NLS-1$

	private URIUtils()
	{
	}

	/**
	 * percent-encodes (as UTF-8) the characters that may not stand in a URI,
	 * such as spaces, '|', brackets or non-ASCII letters; escapes already in
	 * the text are kept
	 * @param uri a path or a URL, may be null
	 * @return the encoded text
	 */
	public static String encodeURI(String uri)
	{
		if (uri == null)
		{
			return null;
		}
		StringBuilder result = new StringBuilder();
		// Encoding works on UTF-8 bytes, so "é" becomes "%C3%A9" and a space becomes "%20".
		for (byte b : uri.getBytes(StandardCharsets.UTF_8))
		{
			// Masking keeps bytes from 0x80 up from going negative. Those bytes never match a kept
			// character, so they are always escaped.
			char c = (char) (b & 0xff);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || KEPT.indexOf(c) >= 0)
			{
				result.append(c);
			}
			else
			{
				result.append('%').append(String.format("%02X", Integer.valueOf(b & 0xff))); //$NON-NLS-1$
			}
		}
		return result.toString();
	}

	/**
	 * @param path an existing file, a URL or a file path
	 * @return the URI of the file or of the URL
	 */
	public static URI makeURI(String path)
	{
		File file = new File(path);
		// An existing file is always treated as a file, even when the text looks like a URL.
		if (!file.exists())
		{
			try
			{
				// "C:\dir\a.doc" encodes to "C:%5Cdir%5Ca.doc" and parses with scheme "C", which
				// the length check rejects.
				URI uri = new URI(encodeURI(path));
				// a one-letter scheme is a Windows drive
				if (uri.getScheme() != null && uri.getScheme().length() > 1)
				{
					return uri;
				}
			}
			catch (URISyntaxException e)
			{
				// not a URI: a file path
			}
		}
		// Relative paths resolve against the current folder.
		return file.getAbsoluteFile().toURI();
	}
}
