package oracle.odi.core.service.deployment;

public enum DeploymentArchiveSourceType
{
  /**
   * ODI source - Export from ODI repository
   */
  ODI, 

  /**
   * VCS source - Extract from VCS tree
   */
  VCS,
  
  /**
   * Rollback source - Export from ODI repository
   */
  ROLLBACK;
  
  /**
   * One-letter codes: ODI is "O", VCS is "V", ROLLBACK is "R". getTypeFromString must accept every
   * code returned here.
   */
  public String getShortName()
  {
    if (equals(ODI))
    {
      return "O";
    }
    if (equals(VCS))
    {
      return "V";
    }
    if (equals(ROLLBACK))
    {
      return "R";
    }
    return null;
  }
  
  /**
   * Accepts the enum name or the one-letter code and is case-sensitive, so "odi" gives null. Null
   * or unknown input also gives null rather than an exception.
   */
  public static DeploymentArchiveSourceType getTypeFromString(String pType)
  {
    if (pType == null)
    {
      return null;
    }
    if (ODI.name().equals(pType) || "O".equals(pType))
    {
      return ODI;
    }
    if (VCS.name().equals(pType) || "V".equals(pType))
    {
      return VCS; 
    }
    if (ROLLBACK.name().equals(pType) || "R".equals(pType))
    {
      return ROLLBACK;
    }    
    return null;
  }
}
