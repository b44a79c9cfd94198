package com.ibm.rational.rpe.common.utils;

/**
 * User name, password and cookies used to access a remote resource.
 */
public class Credential
{
	private String username = null;
	private String password = null;
	/**
	 * Cookies stay null unless the three-argument constructor or setCookies sets them.
	 */
	private String cookies = null;

	public Credential()
	{
	}

	/**
	 * @param username the user name
	 * @param password the password
	 */
	public Credential(String username, String password)
	{
		this.username = username;
		// Values are stored as given and may be null.
		this.password = password;
	}

	/**
	 * @param username the user name
	 * @param password the password
	 * @param cookies the cookies, sent as the Cookie header
	 */
	public Credential(String username, String password, String cookies)
	{
		this.username = username;
		this.password = password;
		this.cookies = cookies;
	}

	public String getUsername()
	{
		return username;
	}

	public void setUsername(String username)
	{
		this.username = username;
	}

	public String getPassword()
	{
		return password;
	}

	public void setPassword(String password)
	{
		this.password = password;
	}

	public String getCookies()
	{
		return cookies;
	}

	public void setCookies(String cookies)
	{
		this.cookies = cookies;
	}
}
