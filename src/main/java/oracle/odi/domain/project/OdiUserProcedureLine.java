/*
 * Models one line of a user procedure, adding a breakpoint held in a lazy holder and a clean-up
 * flag mapped onto the line type. The procedure reads and writes the breakpoint through the
 * package-private accessors, and the qualified name joins procedure and line names.
 */
package oracle.odi.domain.project;

import oracle.odi.domain.adapter.project.IProcedureLine;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

public final class OdiUserProcedureLine extends OdiProcedureLine
{
    // **************************
    // Properties
    // **************************

    private ValueHolderInterface breakpoint = new ValueHolder();

    private OdiUserProcedureLine()
    {
    }

    /**
     * Only the owning procedure's package can build a line, and it must name the procedure it
     * belongs to.
     */
    OdiUserProcedureLine( OdiUserProcedure pProcedure, String pName )
    {
        super(pProcedure, pName);
    }

    // *************************
    // specific getters/setters
    // *************************

    OdiDesigntimeBreakpoint getBreakpoint()
    {
        return (OdiDesigntimeBreakpoint)breakpoint.getValue();
    }

    void setBreakpoint( OdiDesigntimeBreakpoint pBreakpoint )
    {
        breakpoint.setValue(pBreakpoint);
    }

    public boolean hasBreakpoint()
    {
        return (getBreakpoint() != null);
    }

    /**
     * Only MAP_CLEANUP counts as clean-up; any other line type answers false.
     */
    public boolean isCleanUp()
    {
        return (this.getLineType() == IProcedureLine.LineType.MAP_CLEANUP);
    }

    /**
     * False always sets EX_UNIT_MAIN, so clearing the flag on a line of any other type also
     * changes it to EX_UNIT_MAIN.
     */
    public void setCleanUp( boolean pCleanUp )
    {
        if (pCleanUp)
        {
            this.setLineType(IProcedureLine.LineType.MAP_CLEANUP);
        }
        else
        {
            this.setLineType( IProcedureLine.LineType.EX_UNIT_MAIN );
        }
    }

    @Override
    public String getDomainInterfaceType()
    {
        return IProcedureLine.class.getName();
    }
    
    /**
     * For a procedure named LOAD and a line named STEP1 the result is "LOAD.STEP1".
     */
    @Override
    public String getQualifiedName()
    {
        return getProcedure().getName() + "." + getName();
    }    
}
