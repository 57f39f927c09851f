/*
 * Lists the three deployment kinds and maps each to a one-letter code and back.
 */
package oracle.odi.core.service.deployment;

public enum DeploymentArchiveType
{
  /**
   * Initial deployment
   */
  INITIAL, 

  /**
   * Patch  deployment
   */
  PATCH,
  
  /**
   * Rollback  deployment
   */
  ROLLBACK;
  
  /**
   * The codes are F for INITIAL, P for PATCH and R for ROLLBACK.
   */
  public String getShortName()
  {
    if (equals(INITIAL))
    {
      return "F";
    }
    if (equals(PATCH))
    {
      return "P";
    }
    if (equals(ROLLBACK))
    {
      return "R";
    }
    return null;
  }
  
  /**
   * Accepts either the constant name or its code and matches case-sensitively, so "PATCH" and "P"
   * both give PATCH, while "patch" or null give null.
   */
  public static DeploymentArchiveType getTypeFromString(String pType)
  {
    if (pType == null)
    {
      return null;
    }
    if (INITIAL.name().equals(pType) || "F".equals(pType))
    {
      return INITIAL;
    }
    if (PATCH.name().equals(pType) || "P".equals(pType))
    {
      return PATCH;
    }
    if (ROLLBACK.name().equals(pType) || "R".equals(pType))
    {
      return ROLLBACK;
    }    
    return null;
  }
}
