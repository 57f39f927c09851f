package oracle.odi.domain.project;

/**
 * XKM-specific line that adds journalizing flags, the derived select statement flag and a
 * temporary index location to ComponentKMLine.
 */
public final class OdiXKMLine extends ComponentKMLine
{

  public enum TemporaryIndexLocation 
  {
    NONE, ON_SOURCE
  };
  
  /**
   * NONE unless set, so getTemporaryIndexLoc falls back to this local value only when the
   * superclass also reports NONE.
   */
  private TemporaryIndexLocation temporaryIndexLocation = TemporaryIndexLocation.NONE;
  

  /**
   * Default constructor required by persistence service providers.
   */
  private OdiXKMLine()
  {
  }

  /**
   * Creates an XKMLine attached to a given xkm with submitted name
   * @param pProcedure The xkm that will contain this line
   * @param pName The name of the new line
   */
  OdiXKMLine(AbstractComponentKM pProcedure, String pName)
  {
    super(pProcedure, pName);

    // Marks the line as XKM so code working on the base line type can tell it apart.
    setKMLineClassType(KMLineClassType.XKM);
  }

  /**
   * The superclass is reset first, then the XKM-only fields go back to their field defaults.
   */
  void resetToDefaults()
  {
    super.resetToDefaults();
    generatedIfJrnTableInInterface = false;
    generatedIfJrnTableInStagingArea = false;
    derivedSelectStatement = false;
    temporaryIndexLocation = TemporaryIndexLocation.NONE;
  }

  void copyFrom(OdiProcedureLine pLine)
  {
    super.copyFrom(pLine);
    // A line of another type copies only the common part; the XKM fields keep their current
    // values.
    if (pLine instanceof OdiXKMLine)
    {
      setGeneratedIfJrnTableInInterface(((OdiXKMLine) pLine).isGeneratedIfJrnTableInInterface());
      setGeneratedIfJrnTableInStagingArea(((OdiXKMLine) pLine).isGeneratedIfJrnTableInStagingArea());
      setDerivedSelectStatement(((OdiXKMLine) pLine).isDerivedSelectStatement());
      setTemporaryIndexLocation(((OdiXKMLine)pLine).getTemporaryIndexLocation());
      setLineType(((OdiXKMLine)pLine).getLineType());
      setLineExeChannel(pLine.getLineExeChannel());
    }
  }

  public void setGeneratedIfJrnTableInInterface(boolean pGeneratedIfJrnTableInInterface)
  {
    this.generatedIfJrnTableInInterface = pGeneratedIfJrnTableInInterface;
  }

  public boolean isGeneratedIfJrnTableInInterface()
  {
    return this.generatedIfJrnTableInInterface;
  }

  public void setGeneratedIfJrnTableInStagingArea(boolean pGeneratedIfJrnTableInStagingArea)
  {
    this.generatedIfJrnTableInStagingArea = pGeneratedIfJrnTableInStagingArea;
  }

  public boolean isGeneratedIfJrnTableInStagingArea()
  {
    return this.generatedIfJrnTableInStagingArea;
  }

  /**
   * Package-private so the single-holder rule is kept through
   * OdiXKM.setDerivedSelectStatementLine.
   */
  void setDerivedSelectStatement(boolean pDerivedSelectStatement)
  {
    this.derivedSelectStatement = pDerivedSelectStatement;
  }

  public boolean isDerivedSelectStatement()
  {
    return this.derivedSelectStatement;
  }
  
  public void setTemporaryIndexLocation(TemporaryIndexLocation pTemporaryIndexLocation)
  {
    // Both the superclass string form and the local enum are updated so the two getters stay in
    // step. A null argument throws here, before either is changed.
    super.setTemporaryIndexLocationByString(pTemporaryIndexLocation.toString());
    this.temporaryIndexLocation = pTemporaryIndexLocation;
  }
  
  public TemporaryIndexLocation getTemporaryIndexLocation()
  {
    return this.temporaryIndexLocation;
  }
  
  /**
   * Gets the location for the temporary index when such was requested 
   * using {@linkplain OdiXKMLine#setTemporaryIndexLocation(TemporaryIndexLocation)}. 
   * 
   * @return A temporary index location
   */
  public ComponentKMLine.TemporaryIndexLocation getTemporaryIndexLoc()
  {
    ComponentKMLine.TemporaryIndexLocation result = super.getTemporaryIndexLoc();
    if(result == ComponentKMLine.TemporaryIndexLocation.NONE)
    {
      // The local enum is converted by name, so each constant here must also exist in
      // ComponentKMLine.TemporaryIndexLocation.
      result = ComponentKMLine.TemporaryIndexLocation.valueOf(this.temporaryIndexLocation.toString());
    }
    return result;
  }
  
  /**
   * Sets the temporary index location to a specified value
   * @param value   A value to the set for temporary location.
   * Supported values are:
   * <p>
   * NONE - described temporary index is NOT required. Default location is used.
   * <p>
   * ON_SOURCE - describes the unique index to be created on the source 
   * data in order to generate an optimized execution plan (e.g. USE_NL).
   */
  public void setTemporaryIndexLocationByString(String value)
  {
    // The superclass always gets the raw string, even one that is not a constant of the local
    // enum.
    super.setTemporaryIndexLocationByString(value);
    try
    {
      // A name outside NONE or ON_SOURCE leaves the local value as it was, because the exception
      // is swallowed.
      this.temporaryIndexLocation = TemporaryIndexLocation.valueOf(value);
    }
    catch(Exception ignore)
    {
      
    }
  }
}
