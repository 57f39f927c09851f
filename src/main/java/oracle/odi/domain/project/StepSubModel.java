package oracle.odi.domain.project;

import oracle.odi.core.persistence.toplink.support.ValueHolderHelper;
import oracle.odi.domain.model.OdiSubModel;
import oracle.odi.domain.util.Assert;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * This class represents an action on a sub model by a Package
 */
public class StepSubModel
  extends Step
{

  /**
   * Sub Model of the Step
   */
  private ValueHolderInterface subModel = new ValueHolder();

  /**
   * Stored Model Code : INTERNAL USE ONLY
   */
  @SuppressWarnings("unused")
  private String modelCode;

  /**
   * Stored SubModel Code : INTERNAL USE ONLY
   */
  @SuppressWarnings("unused")
  private String subModelCode;

  /**
   * Are delete errors controlled?
   */
  private boolean controlDeleteErrors = false;

  /**
   * Is recursive control of submodels selected?
   */
  private boolean recurseSubModels = false;


  private StepSubModel()
  {
    // The action code marks this step as a submodel control step.
    action="CS";
  }


  public StepSubModel(OdiPackage pPackage, OdiSubModel pSubModel, String pName)
  {
    super(pPackage, pName);

    setSubModel(pSubModel);
    action="CS";
  }


  public OdiSubModel getSubModel()
  {
    return (OdiSubModel)ValueHolderHelper.getValue(subModel);
  }


  protected void setSubModel(OdiSubModel pSubModel)
  {
    Assert.notNull(pSubModel, "SubModel");
    subModel.setValue(pSubModel);
    // The model and submodel codes are stored beside the reference for internal use; the submodel
    // must have a model.
    modelCode = pSubModel.getModel().getCode();
    subModelCode = pSubModel.getCode();
  }


  public boolean isControlDeleteErrors()
  {
    return controlDeleteErrors;
  }


  public void setControlDeleteErrors(boolean pControlDeleteErrors)
  {
    controlDeleteErrors = pControlDeleteErrors;
  }


  public boolean isRecurseSubModels()
  {
    return recurseSubModels;
  }


  public void setRecurseSubModels(boolean pRecurseSubModels)
  {
    recurseSubModels = pRecurseSubModels;
  }
}
