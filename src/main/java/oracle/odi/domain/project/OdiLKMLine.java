/*
 * Defines a knowledge-module line of LKM kind that adds two settings to its parent line: a flag
 * for journalized source tables and a temporary index location. It also maps a post-integration
 * flag onto the inherited line type. The constructor tags the line as LKM, and resetToDefaults and
 * copyFrom keep the two added fields in step with the parent's reset and copy.
 */
package oracle.odi.domain.project;

import oracle.odi.domain.adapter.project.IProcedureLine;

public final class OdiLKMLine extends ComponentKMLine {

    private OdiLKMLine()
    {
    }

    OdiLKMLine(
        final AbstractComponentKM pProcedure,
        final String pName)
    {
        super(pProcedure, pName);
        setKMLineClassType(KMLineClassType.LKM);
    }

    @Override
    void resetToDefaults()
    {
        super.resetToDefaults();
        generatedIfJrnTableInSourceSet = false;
        temporaryIndexLoc = TemporaryIndexLocation.NONE;
    }

    @Override
    void copyFrom(final OdiProcedureLine pLine)
    {
        super.copyFrom(pLine);

        // Only an LKM source carries the extra fields; any other line kind copies just the
        // parent's state.
        if(pLine instanceof OdiLKMLine)
        {
            setGeneratedIfJrnTableInSourceSet(((OdiLKMLine)pLine).isGeneratedIfJrnTableInSourceSet());
            setTemporaryIndexLocation(((OdiLKMLine)pLine).getTemporaryIndexLocation());
            setLineType(((OdiLKMLine)pLine).getLineType());
            setLineExeChannel(pLine.getLineExeChannel());
        }
    }

    /**
     * Sets this line as post-integration.
     *
     * @param pPostIntegration <code>boolean</code> The post-integration value.
     */
    public void setPostIntegration(final boolean pPostIntegration)
    {
        // true maps to MAP_END and false to EX_UNIT_MAIN; isPostIntegration checks only for
        // MAP_END, so any other line type reads back as false.
        setLineType( pPostIntegration ? IProcedureLine.LineType.MAP_END : IProcedureLine.LineType.EX_UNIT_MAIN );
    }

    /**
     * Indicates if this line is post-integration.
     *
     * @return <code>boolean</code> The post-integration value.
     */
    public boolean isPostIntegration()
    {
        return( getLineType() == IProcedureLine.LineType.MAP_END );
    }

   public void setGeneratedIfJrnTableInSourceSet(final boolean pGeneratedIfJrnTableInSourceSet)
    {
        generatedIfJrnTableInSourceSet = pGeneratedIfJrnTableInSourceSet;
    }

    public boolean isGeneratedIfJrnTableInSourceSet()
    {
        return generatedIfJrnTableInSourceSet;
    }

    public void setTemporaryIndexLocation(final TemporaryIndexLocation pTemporaryIndexLocation)
    {
        temporaryIndexLoc = pTemporaryIndexLocation;
    }

    public TemporaryIndexLocation getTemporaryIndexLocation()
    {
        return temporaryIndexLoc;
    }

    @Override
    public TemporaryIndexLocation getTemporaryIndexLoc()
    {
        // Looks the constant up again by its name, giving the same enum value; a null location
        // throws NullPointerException here.
        return TemporaryIndexLocation.valueOf(temporaryIndexLoc.toString());
    }

    @Override
    public void setTemporaryIndexLocationByString(String value)
    {
        // valueOf throws IllegalArgumentException for a name matching no constant and
        // NullPointerException for null.
        this.temporaryIndexLoc = TemporaryIndexLocation.valueOf(value);
    }

}
