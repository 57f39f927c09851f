/*
 * Maps each adapter to its VCS type, a short name and the implementation class that the factory
 * loads by reflection.
 */
package oracle.odi.core.service.vcs.generic.adapter;

import oracle.odi.core.service.vcs.generic.OdiVcsType;

/**
 * VCS adapters
 * 
 */
public enum OdiVcsAdapterType {
  
  Subversion_SvnKit(OdiVcsType.Subversion, "svnkit",
                    "oracle.odi.core.service.vcs.svn.adapter.impl.OdiSvnKitAdapter"), 
  
  Git_Jgit(OdiVcsType.Git, "jgit", 
           "oracle.odi.core.service.vcs.git.adapter.impl.OdiJGitAdapter") ,
      
  /**
   * Its class name is null; the factory and the locator both reject Unknown before any class name
   * is used.
   */
  Unknown(OdiVcsType.Unknown, "unknown", null);
  
  private OdiVcsType vcsType;
  private String name;
  private String className;
  
  OdiVcsAdapterType(OdiVcsType aVcsType, String aName, String aClassName) {
    vcsType = aVcsType;
    name = aName;
    className = aClassName;
  }

  public OdiVcsType getVcsType() {
    return vcsType;
  }

  public String getAdapterName() {
    return name;
  }
  
  public String getAdapterClassName() {
    return className;
  }
  
  /**
   * Exact, case-sensitive match on the short name: "jgit" gives Git_Jgit, while "JGit" or null
   * gives Unknown.
   */
  public static OdiVcsAdapterType getAdapterType(String adapterTypeStr) {
    if (Subversion_SvnKit.getAdapterName().equals(adapterTypeStr)) {
      return Subversion_SvnKit;
    } else if ( Git_Jgit.getAdapterName().equals(adapterTypeStr)) {
      return Git_Jgit;
    }
    return OdiVcsAdapterType.Unknown;
  }
}
