package com.ibm.rational.rpe.common.utils;

import com.ibm.rational.rpe.common.log.RPELog;
import com.ibm.rational.rpe.common.resources.Messages;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Gives access to resources named by a file path or a URL. Local files are
 * used as they are; http and https resources are fetched with the user,
 * password (HTTP basic authentication) and cookies (Cookie header) of a
 * credential, and downloads are kept in a cache of local files until
 * {@link #cleanup()}.
 */
public class URLDataProvider
{
	/**
	 * cache maps URLs to downloaded paths. downloads lists every temporary file created, for
	 * cleanup.
	 */
	private Map<String, String> cache = new HashMap<String, String>();
	private List<String> downloads = new ArrayList<String>();

	/**
	 * @param url a file path, a file URL or an http(s) URL
	 * @param credential the credential for http(s), may be null
	 * @return the path of a local file holding the resource: the file itself
	 *         for a local resource, else a downloaded copy
	 * @throws IOException if the resource cannot be read
	 * @throws RPEException if the server refuses the request
	 */
	public String cacheResource(String url, Credential credential) throws IOException, RPEException
	{
		// Local resources are never copied or cached.
		File local = getLocalFile(url);
		if (local != null)
		{
			return local.getAbsolutePath();
		}
		String path = cache.get(url);
		// A cached download is reused only while its file exists. Otherwise it is fetched again
		// into a new file.
		if (path != null && new File(path).exists())
		{
			return path;
		}
		File file = File.createTempFile("cache", getExtension(url), new File(AppUtils.getProductTemparea())); //$NON-NLS-1$
		// The file is recorded before the download, so cleanup deletes it even when the download
		// fails.
		downloads.add(file.getAbsolutePath());
		InputStream in = openDataStream(url, credential);
		try
		{
			Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		finally
		{
			in.close();
		}
		RPELog.getInstance().logMessage("3660", new String[] { url, file.getAbsolutePath() }, null, Messages.getInstance()); //$NON-NLS-1$
		// An entry is added only after a complete copy, so a failed download is never served from
		// the cache.
		cache.put(url, file.getAbsolutePath());
		return file.getAbsolutePath();
	}

	/**
	 * @param url a file path, a file URL or a URL
	 * @param credential the credential for http(s), may be null
	 * @return a stream on the resource
	 * @throws IOException if the resource cannot be read
	 * @throws RPEException if the server refuses the request
	 */
	public InputStream openDataStream(String url, Credential credential) throws IOException, RPEException
	{
		File local = getLocalFile(url);
		if (local != null)
		{
			return new FileInputStream(local);
		}
		URLConnection connection = new URL(url).openConnection();
		// Non-HTTP connections are opened without credentials or a status check.
		if (!(connection instanceof HttpURLConnection))
		{
			return connection.getInputStream();
		}
		HttpURLConnection http = (HttpURLConnection) connection;
		if (credential != null)
		{
			// An empty user name sends no Authorization header. A null password is sent as empty,
			// so user "u" encodes "u:".
			if (credential.getUsername() != null && credential.getUsername().length() != 0)
			{
				String pair = credential.getUsername() + ":" + (credential.getPassword() == null ? "" : credential.getPassword()); //$NON-NLS-1$ //$NON-NLS-2$
				http.setRequestProperty("Authorization", "Basic " //$NON-NLS-1$ //$NON-NLS-2$
						+ Base64.getEncoder().encodeToString(pair.getBytes(StandardCharsets.UTF_8)));
			}
			if (credential.getCookies() != null && credential.getCookies().length() != 0)
			{
				http.setRequestProperty("Cookie", credential.getCookies()); //$NON-NLS-1$
			}
		}
		// getResponseCode sends the request, so all headers must be set before it.
		int code = http.getResponseCode();
		if (code >= 400)
		{
			String reason = http.getResponseMessage();
			// The connection is released here because no stream will be returned to close it.
			http.disconnect();
			throw new RPEException(Messages.getInstance().getMessage("common.url.error.http", //$NON-NLS-1$
					new String[] { url, String.valueOf(code), reason == null ? "" : reason })); //$NON-NLS-1$
		}
		return http.getInputStream();
	}

	/**
	 * deletes the downloaded files
	 */
	public void cleanup()
	{
		// Only downloaded copies are deleted, never the local files that were handed out.
		for (String path : downloads)
		{
			new File(path).delete();
		}
		downloads.clear();
		cache.clear();
	}

	/**
	 * @return the local file named by a path or a file URL, or null for a
	 *         remote resource
	 */
	private File getLocalFile(String url)
	{
		File file = new File(url);
		// An existing path wins over any reading of the text as a URL.
		if (file.exists())
		{
			return file;
		}
		// The "file:" prefix is matched without regard to case.
		if (url.regionMatches(true, 0, "file:", 0, 5)) //$NON-NLS-1$
		{
			try
			{
				// new File(URI) rejects opaque or host-bearing URIs such as "file:dir/a.xml". The
				// fallback strips the 5-character prefix, giving "dir/a.xml".
				return new File(new URI(url));
			}
			catch (URISyntaxException e)
			{
				return new File(url.substring(5));
			}
			catch (IllegalArgumentException e)
			{
				return new File(url.substring(5));
			}
		}
		try
		{
			// new URL throws MalformedURLException, an IOException, for text with no known
			// protocol. The missing file is then returned, so opening it reports the file as not
			// found.
			new URL(url);
			return null;
		}
		catch (IOException e)
		{
			// neither a file nor a URL: a missing file
			return file;
		}
	}

	/**
	 * @return the extension (with its dot) of the last path segment of a URL, or ".tmp"
	 */
	private String getExtension(String url)
	{
		String path = url;
		int end = path.indexOf('?');
		if (end >= 0)
		{
			path = path.substring(0, end);
		}
		String name = path.substring(path.lastIndexOf('/') + 1);
		int dot = name.lastIndexOf('.');
		// The extension must be 1 to 5 letters or digits after a dot that is not the first
		// character. "a.docx" gives ".docx", while "a.backup" and ".htaccess" give ".tmp".
		if (dot > 0 && name.length() - dot <= 6 && name.substring(dot + 1).matches("[A-Za-z0-9]+")) //$NON-NLS-1$
		{
			return name.substring(dot);
		}
		return ".tmp"; //$NON-NLS-1$
	}
}
