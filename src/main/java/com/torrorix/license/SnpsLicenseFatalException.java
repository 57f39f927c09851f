package com.torrorix.license;

/**
 * Snps fatal exception.
 */
public class SnpsLicenseFatalException extends SnpsLicenseException
{
	/*
	 * Constructs an exception with no detail message.
	 */
	public SnpsLicenseFatalException()
	{
	}

	/**
	 * Raised when a violated key has action "S".
	 */
	public SnpsLicenseFatalException(String s)
	{
		super(s);
	}
}
