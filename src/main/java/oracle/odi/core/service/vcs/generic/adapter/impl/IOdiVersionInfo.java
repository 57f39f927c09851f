/*
 * Reads and writes a VCS revision as text, together with the path it refers to.
 */
package oracle.odi.core.service.vcs.generic.adapter.impl;

/**
 * Version information in VCS
 * 
 *
 */
public interface IOdiVersionInfo {
 
	String getRevisionAsString();
	
	void setRevisionFromString(String revisionStr);
	
	String getPath();
	
	void setPath(String pPath);
}
