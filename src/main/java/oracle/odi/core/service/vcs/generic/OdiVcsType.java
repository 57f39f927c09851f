/*
 * Lists the supported version control systems, each with a display name that toString returns and
 * getVcsType matches.
 */
package oracle.odi.core.service.vcs.generic;

/**
 * Supported Version Control Systems in ODI
 * 
 *
 */
public enum OdiVcsType {
	Subversion("subversion"), Git("Git"), Unknown("unknown");
	
	private String name;

	OdiVcsType(String aName) {
		name = aName;
	}
	
	public String getVcsName() {
		return name;
	}
	
	public static OdiVcsType getVcsType(String vcsTypeName) {
	  // Matching is exact and case-sensitive: "Git" gives Git, while "git" or null gives Unknown.
	  if ( Subversion.getVcsName().equals(vcsTypeName)) {
	    return Subversion;
	  } else if (Git.getVcsName().equals(vcsTypeName)) {
	    return Git;
	  }
	  return Unknown;
	}
	
	@Override
	public String toString() {
	  return name;
	}
}
