package com.ibm.rational.rpe.common.utils;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Reversible encoding of the passwords stored in document specifications, so
 * that a saved file holds no clear password. It uses a fixed key built into the
 * product: it hides passwords from a casual reader, it is no protection against
 * someone who has the product.
 */
public final class CryptoUtils
{
	private static final String ALGORITHM = "AES/ECB/PKCS5Padding"; //$NON-NLS-1$
	private static final String KEY_SEED = "com.ibm.rational.rpe.docspec.password"; //$NON-NLS-1$

	private CryptoUtils()
	{
	}

	/**
	 * @param text a clear text, may be null or empty
	 * @return the encoded text (Base64), empty or null for an empty or null text
	 */
	public static String encrypt(String text)
	{
		if (text == null || text.length() == 0)
		{
			// Null and empty pass through unchanged, so an unset password stays unset across a
			// save and a load.
			return text;
		}
		try
		{
			Cipher cipher = Cipher.getInstance(ALGORITHM);
			cipher.init(Cipher.ENCRYPT_MODE, getKey());
			// UTF-8 is used on both sides, so non-ASCII passwords round-trip whatever the platform
			// charset. Base64 makes the bytes fit a text file.
			return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
		}
		catch (GeneralSecurityException e)
		{
			// Every Java runtime supports AES with this padding, so a failure here is raised
			// unchecked.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * @param text a text made by {@link #encrypt(String)}
	 * @return the clear text; a text that is not an encoded one (such as a
	 *         password written by hand) is returned unchanged
	 */
	public static String decrypt(String text)
	{
		if (text == null || text.length() == 0)
		{
			return text;
		}
		try
		{
			Cipher cipher = Cipher.getInstance(ALGORITHM);
			cipher.init(Cipher.DECRYPT_MODE, getKey());
			return new String(cipher.doFinal(Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
		}
		catch (IllegalArgumentException e)
		{
			// Text that is not Base64 is taken as a clear password.
			return text;
		}
		catch (GeneralSecurityException e)
		{
			// Base64 text that does not decrypt, for example because of a wrong length or padding,
			// is also taken as clear text.
			return text;
		}
	}

	private static SecretKeySpec getKey() throws GeneralSecurityException
	{
		byte[] digest = MessageDigest.getInstance("SHA-256").digest(KEY_SEED.getBytes(StandardCharsets.UTF_8)); //$NON-NLS-1$
		// The SHA-256 digest has 32 bytes, and its first 16 make an AES-128 key. The key is
		// rebuilt on each call and is the same every time.
		return new SecretKeySpec(Arrays.copyOf(digest, 16), "AES"); //$NON-NLS-1$
	}
}
