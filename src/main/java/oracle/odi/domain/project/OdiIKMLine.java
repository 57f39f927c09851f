package oracle.odi.domain.project;

/**
 * Represents a line stored within an integration knowledge module.
 */
public final class OdiIKMLine extends ComponentKMLine {
  
  /* (non-Javadoc)
   * @see oracle.odi.domain.project.ComponentKMLine#setTemporaryIndexLocationByString(java.lang.String)
   */
  @Override
  public void setTemporaryIndexLocationByString(String value)
  {
    // The parent always receives the raw value; the IKM field changes only when the value names an
    // IKM location.
    super.setTemporaryIndexLocationByString(value);
    try {
      // valueOf throws for null and for names outside this enum; those are swallowed and the
      // previous IKM location stays.
      this.temporaryIndexLocation = TemporaryIndexLocation.valueOf(value);
    }
    catch (Exception e) {
      // Ignore values that are not IKM specific
    }
  }
  
  /**
   * Specifies where the temporary index should be created.
   */
  public enum TemporaryIndexLocation{
    NONE,
    ON_SOURCE
  }

  private OdiIKMLine() {}

  OdiIKMLine(OdiIKM pProcedure,
             String pName) {
    super(pProcedure,
          pName);
    setKMLineClassType(KMLineClassType.IKM);
  }
  
  OdiIKMLine(AbstractComponentKM pProcedure,
             String pName) {
    super(pProcedure,
          pName);
    setKMLineClassType(KMLineClassType.IKM);
  }
  

  /**
   * See parent
   */
  @Override
  void resetToDefaults() {
    super.resetToDefaults();

    generatedIfJrnTableInInterface = false;
    generatedIfJrnTableInStagingArea = false;
    // Reset clears the derived select flag without touching other lines, so the module may end up
    // with no designated line.
    derivedSelectStatement = false;
    temporaryIndexLocation = TemporaryIndexLocation.NONE;
  }

  /**
   * See parent
   */
  @Override
  void copyFrom(OdiProcedureLine pLine) {
    super.copyFrom(pLine);

    // Only IKM lines carry these extra fields; copying from another line type keeps this line's
    // current IKM values.
    if (pLine instanceof OdiIKMLine) {
      setGeneratedIfJrnTableInInterface(((OdiIKMLine) pLine).isGeneratedIfJrnTableInInterface());
      setGeneratedIfJrnTableInStagingArea(((OdiIKMLine) pLine).isGeneratedIfJrnTableInStagingArea());
      setDerivedSelectStatement(((OdiIKMLine) pLine).isDerivedSelectStatement());
      setTemporaryIndexLocation(((OdiIKMLine) pLine).getTemporaryIndexLocation());
      setLineType(((OdiIKMLine) pLine).getLineType());
      setLineExeChannel(pLine.getLineExeChannel());

    }
  }

  /**
   * Specifies if the step should be generated only if there is a journalized table in the flow in
   * the interface.
   * 
   * @param pGeneratedIfJrnTableInInterface indicates if this line should be generated only when
   * there is a journal in the interface
   */
  public void setGeneratedIfJrnTableInInterface(boolean pGeneratedIfJrnTableInInterface) {
    generatedIfJrnTableInInterface = pGeneratedIfJrnTableInInterface;
  }

  /**
   * Returns True if the step should be generated only if there is a journalized table in the flow
   * in the interface, False otherwise.
   * 
   * @return true if the step should be generated only when there is a journalized table in the
   * interface, false otherwise.
   */
  public boolean isGeneratedIfJrnTableInInterface() {
    return generatedIfJrnTableInInterface;
  }

  /**
   * Specifies if this step should be generated only when there is a journalized table in the flow
   * in the staging area
   * 
   * @param pGeneratedIfJrnTableInStagingArea indicates if this line should be generated only when
   * there is a journal in the staging
   */
  public void setGeneratedIfJrnTableInStagingArea(boolean pGeneratedIfJrnTableInStagingArea) {
    generatedIfJrnTableInStagingArea = pGeneratedIfJrnTableInStagingArea;
  }

  /**
   * Returns True if this step should be generated only when data on the staging area comes from a
   * journal.
   * 
   * @return true if the step should be generated only when data on the staging area comes from a
   * journal, false otherwise.
   */
  public boolean isGeneratedIfJrnTableInStagingArea() {
    return generatedIfJrnTableInStagingArea;
  }

  /**
   * Specifies whether this step corresponds to the derived select statement of the flow.
   * 
   * @param pDerivedSelectStatement true if this line is the derived select statement line
   */
  void setDerivedSelectStatement(boolean pDerivedSelectStatement) {
    derivedSelectStatement = pDerivedSelectStatement;
  }

  /**
   * Returns True if this step corresponds to the derived select statement of the flow.
   * 
   * @return true if this line corresponds to the derived select statement of the flow.
   */
  public boolean isDerivedSelectStatement() {
    return derivedSelectStatement;
  }

  /**
   * Sets the temporary index location.
   * 
   * @param pTemporaryIndexLocation temporary index location
   */
  public void setTemporaryIndexLocation(TemporaryIndexLocation pTemporaryIndexLocation) {
    // Passing null throws NullPointerException here, before either field changes.
    super.setTemporaryIndexLocationByString(pTemporaryIndexLocation.toString());
    temporaryIndexLocation = pTemporaryIndexLocation;
  }

  /**
   * Returns the temporary index location.
   * 
   * @return temporary index location.
   */
  public TemporaryIndexLocation getTemporaryIndexLocation() {
    return temporaryIndexLocation;
  }
  
  /* (non-Javadoc)
   * @see oracle.odi.domain.project.ComponentKMLine#getTemporaryIndexLoc()
   */
  @Override
  public ComponentKMLine.TemporaryIndexLocation getTemporaryIndexLoc() {
    ComponentKMLine.TemporaryIndexLocation result = super.getTemporaryIndexLoc();
    // The parent location wins unless it is NONE; then the IKM field is mapped by name, which
    // assumes the parent enum also has NONE and ON_SOURCE.
    if (result == ComponentKMLine.TemporaryIndexLocation.NONE) {
      result = ComponentKMLine.TemporaryIndexLocation.valueOf(temporaryIndexLocation.toString());
    }
    return result;
  }

  /**
   * IKM specific temporary index location.
   * @see #setTemporaryIndexLocation
   */
  private TemporaryIndexLocation temporaryIndexLocation = TemporaryIndexLocation.NONE;
}
