/*
 * Unchecked exception for a failed export XML upgrade, carrying the from and to versions as given
 * to the constructor, along with the message and the cause.
 */
package com.torrorix.dwg.impexp.upgrade;

public class ExportXmlUpgradeException extends RuntimeException {

	private String mToVersion;

	private String mFromVersion;
	
	public ExportXmlUpgradeException(String pFromVersion, String pToVersion, String pMessage, Throwable pCause) {
		super(pMessage, pCause);
		mFromVersion = pFromVersion;
		mToVersion = pToVersion;
	}

	public String getToVersion() {
		return mToVersion;
	}

	public String getFromVersion() {
		return mFromVersion;
	}
	
	

}
