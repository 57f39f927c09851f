package oracle.odi.domain.project;

/**
 * The ODI CKM Line
 */
public final class OdiCKMLine
        extends      ComponentKMLine
{
    /**
     * If this new line is an alternative key check.
     */
    private Boolean alternativeKeyCheck = false;

    /**
     * If this new line is primary key check.
     */
    private Boolean primaryKeyCheck = false;

    /**
     * If this new line is mandatory check.
     */
    private Boolean mandatoryCheck = false;

    /**
     * If this new line is condition check.
     */
    private Boolean conditionCheck = false;

    /**
     * If this new line is reference check.
     */
    private Boolean referenceCheck = false;

    /**
     * If this new line is delete errors.
     */
    private Boolean deleteErrors = false;

    /**
     * Default Constructor.
     */
    private OdiCKMLine()
    {
        super();
    }

    /**
     * Creates a new Odi CKM Line instance belonging to the specified procedure
     * and with the specifed name.
     * @param pProcedure the procedure to which this line belongs
     * @param pName the name of this line
     */
    OdiCKMLine(OdiCKM pProcedure, String pName)
    {
        // The parent CKM is passed to the superclass; this constructor does not add the line to
        // the CKM's line list itself.
        super(pProcedure, pName);

        // Tags the line as a CKM line, so code that branches on the class type treats it that way.
        setKMLineClassType(KMLineClassType.CKM);
    }

    /***************************************************************************
     * GETTERS..
     **************************************************************************/

    /** {@inheritDoc} */
    @Override
    void resetToDefaults()
    {
        // The superclass fields are reset first. The six check flags then go back to false, the
        // same as their initial values.
        super.resetToDefaults();

        // The check flags are wrapped Booleans but always hold a value: they start as false and
        // the setters take primitives. The getters' unboxing therefore never sees null.
        this.alternativeKeyCheck = false;
        this.primaryKeyCheck     = false;
        this.mandatoryCheck      = false;
        this.conditionCheck      = false;
        this.referenceCheck      = false;
        this.deleteErrors        = false;
    }

    /** {@inheritDoc} */
    @Override
    void copyFrom(OdiProcedureLine pLine)
    {
        // pLine must be an OdiCKMLine; any other OdiProcedureLine throws ClassCastException at the
        // first cast below.
        super.copyFrom(pLine);

        setAlternativeKeyCheck( ((OdiCKMLine) pLine).isAlternativeKeyCheck());

        setPrimaryKeyCheck( ((OdiCKMLine) pLine).isPrimaryKeyCheck());

        setMandatoryCheck( ((OdiCKMLine) pLine).isMandatoryCheck());

        setConditionCheck( ((OdiCKMLine) pLine).isConditionCheck());

        setReferenceCheck( ((OdiCKMLine) pLine).isReferenceCheck());

        setDeleteErrors( ((OdiCKMLine) pLine).isDeleteErrors());

        // The line type and execution channel are copied here in addition to whatever
        // super.copyFrom copies.
        setLineType( ((OdiCKMLine) pLine).getLineType());

        setLineExeChannel(pLine.getLineExeChannel());
    }

    /**
     * Set New Line Alternative Key Check.
     *
     * @param pAlternativeKeyCheck  New Line Alternative Key Check.
     */
    public void setAlternativeKeyCheck(boolean pAlternativeKeyCheck)
    {
        this.alternativeKeyCheck = pAlternativeKeyCheck;
    }

    /**
     * Are the Control Errors on Alternative Key here?
     * @return Returns the Alternative Key Check value
     */

    public boolean isAlternativeKeyCheck() {
      return this.alternativeKeyCheck;
    }

    /**
     * Set New Line Primary Key Check.
     * @param pPrimaryKeyCheck New Line Primary Key Check.
     */
    public void setPrimaryKeyCheck(boolean pPrimaryKeyCheck)
    {
        this.primaryKeyCheck = pPrimaryKeyCheck;
    }

    /**
     * Are the Control Errors on Primary Key here?
     * @return Returns the Primary Key Check value
     */
    public boolean isPrimaryKeyCheck() {
        return this.primaryKeyCheck;
    }

    /**
     * Set New Line Mandatory Check.
     * @param pMandatoryCheck New Line Mandatory Check.
     */
    public void setMandatoryCheck(boolean pMandatoryCheck)
    {
        this.mandatoryCheck = pMandatoryCheck;
    }

    /**
     * Are the Control Errors on non mandatory columns here?
     * @return Returns the Mandatory Check Value
     */
    public boolean isMandatoryCheck() {
        return this.mandatoryCheck;
    }

    /**
     * Set New Line Condition Check.
     * @param pConditionCheck   New Line Condition Check.
     */
    public void setConditionCheck(boolean pConditionCheck)
    {
        this.conditionCheck = pConditionCheck;
    }

    /**
     * Are the Control Errors for Constraints Conditions here?
     * @return Returns the Condition Check value
     */

    public boolean isConditionCheck() {
      return this.conditionCheck;
    }

    /**
     * Set New Line Reference Check.
     * @param pReferenceCheck = New Reference Check.
     */
    public void setReferenceCheck(boolean pReferenceCheck)
    {
        this.referenceCheck = pReferenceCheck;
    }

    /**
     * Are the Control Errors for Constraints Reference here?
     * @return Returns the Reference Check Value
     */

    public boolean isReferenceCheck() {
      return this.referenceCheck;
    }

    /**
     * Set New Line Delete Errors.
     * @param pDeleteErrors New Line Delete Errors.
     */
    public void setDeleteErrors(boolean pDeleteErrors)
    {
        this.deleteErrors = pDeleteErrors;
    }

    /**
     * Are the Errors having to be removed after check?
     * @return Returns the Delete Errors value.
     */

    public boolean isDeleteErrors() {
      return this.deleteErrors;
    }
}
