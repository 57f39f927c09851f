package com.torrorix.license;

/**
 * Base of license warnings and fatal errors.
 */
public class SnpsLicenseException extends Exception
{

	/*
	 * Constructs an exception with no detail message.
	 */
	public SnpsLicenseException()
	{
	}

	public SnpsLicenseException(String s)
	{
		super(s);
	}

}
