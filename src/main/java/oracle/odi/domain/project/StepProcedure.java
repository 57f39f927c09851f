package oracle.odi.domain.project;

import java.util.ArrayList;
import java.util.List;

import oracle.odi.core.persistence.toplink.support.ValueHolderHelper;
import oracle.odi.domain.procusage.OverridenOption;
import oracle.odi.domain.procusage.ProcedureUsageManager;
import oracle.odi.domain.resources.Messages;
import oracle.odi.domain.util.Assert;

/**
 * This class represents an action of a procedure by a Package
 */
public class StepProcedure
  extends Step
  implements IProcedureUser
{

  /**
   * Hidden ctor
   */
  private StepProcedure()
  {
    action="T";
  }


  /**
   * Creates a procedure step in the given package
   */
  public StepProcedure(OdiPackage pPackage, OdiUserProcedure pUserProcedure, String pName)
  {
    super(pPackage, pName);
    // A shortcut is kept as the shortcut while the step always stores the real procedure.
    if( pUserProcedure.isShortcut() )
    {
      setProcedureShortcut(pUserProcedure);
    }
    setProcedure(pUserProcedure.getRealObject());
    action="T";
  }


  /**
   * overriden options for proc (if any)
   */
  private List<OverridenOption> overridenOptionList = new ArrayList<OverridenOption>();


  /********
   * Gets the procedure of the step
   ********/
  public OdiUserProcedure getProcedure()
  {
    return (OdiUserProcedure)procedureUsageManager.getProcedure(procedure);
  }


  /********
   * Sets the procedure of the step
   ********/
  protected void setProcedure(OdiUserProcedure pProcedure)
  {
    Assert.notNull(pProcedure, "Procedure");
    // The procedure must belong to the same project as the package's folder, else the assertion
    // fails.
    Assert.isTrue(pProcedure.getFolder().getProject().equals(getParentPackage().getParentFolder().getProject()),
                  Messages.ERR_PROJECT_PACKAGE_AND_PROC_MUST_BE_OWNED_BY_THE_SAME_PROJECT);

    procedureUsageManager.setProcedure(procedure, pProcedure);
  }


  /********
   * returns the procedure shortcut of this step
   ********/
  public OdiUserProcedure getProcedureShortcut()
  {
    return (OdiUserProcedure)ValueHolderHelper.getValue(procedureShortcut);
  }


  /********
   * sets the shortcut of the procedure of this step
   ********/
  protected void setProcedureShortcut(OdiUserProcedure pProcedure)
  {
    procedureShortcut.setValue(pProcedure);
  }


  /**
   * Returns the option value for this proc usage
   */
  public List<IOptionValue> getProcedureOptions()
  {
    return procedureUsageManager.getOptions(this.procedure);
  }


  /**
   * The manager reads overridden options from this step's list, so option changes are kept per
   * step.
   */
  private ProcedureUsageManager procedureUsageManager = new ProcedureUsageManager(this)
  {
    @Override
    protected List<OverridenOption> getOverridenOptionList()
    {
      return overridenOptionList;
    }
  };


  @Override
  public Number getInstanceId()
  {
    // The step id serves as the instance id required by IProcedureUser.
    return getStepId();
  }
}
