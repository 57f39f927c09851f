package oracle.odi.domain.project;

import oracle.odi.domain.adapter.project.IProcedureLine;

/**
 * Line of an RKM; it has no line type and reports the generic procedure-line interface as its
 * domain type.
 */
public final class OdiRKMLine extends OdiProcedureLine {

  /**
   * Hidden empty constructor.
   */
  private OdiRKMLine() {
    super();
  }

  /**
   * Creates a new line.
   * Only for internal use with the parent.
   * @param pProcedure The parent procedure.
   * @param pName The name of the line.
   */
  OdiRKMLine(OdiProcedure pProcedure, String pName) {
    super(pProcedure, pName);
  }

  @Override
  public LineType getLineType() {
    return null;
  }

  @Override
  public String getDomainInterfaceType() {
    return IProcedureLine.class.getName();
  }
    
  /**
   * Example: line "Load" in procedure "RKM_A" gives "RKM_A.Load"; the parent procedure must be
   * set.
   */
  public String getQualifiedName() {
    return getProcedure().getName() + "." + getName();
  }
    
  
}
