package com.torrorix.license;

/**
 * Snps warning exception.
 */
public class SnpsLicenseWarningException extends SnpsLicenseException
{

	/**
	 * Constructs an exception with no detail message.
	 */
	public SnpsLicenseWarningException()
	{
	}

	/**
	 * Raised when a violated key has action "W".
	 */
	public SnpsLicenseWarningException(String s)
	{
		super(s);
	}
}
