package oracle.odi.domain.project;

import oracle.odi.core.persistence.toplink.support.ValueHolderHelper;
import oracle.odi.domain.model.OdiModel;
import oracle.odi.domain.texts.WorkText;
import oracle.odi.domain.texts.WorkTextOrig;
import oracle.odi.domain.util.Assert;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * This class represents a Model/Journalize model step in a Package
 * 
 */
public class StepModel
  extends Step
{
  private static final String REVERSE_ACTION_VALUE = "RM";
  private static final String CONTROL_ACTION_VALUE = "CM";
  private static final String JOURNAL_ACTION_VALUE = "JM";


  /**
   * Model of the Step
   */
  private ValueHolderInterface model = new ValueHolder();

  /**
   * Do we want to create subscribers?
   */
  private boolean createSubscribers = false;

  /**
   * Are delete errors controlled?
   */
  private boolean controlDeleteErrors = false;

  /**
   * Is recursive control of submodels selected?
   */
  private boolean recurseSubModels = true;

  /**
   * Do we want to drop subscribers?
   */
  private boolean dropSubscribers = false;

  /**
   * Do we want to install Journalization?
   */
  private boolean installJournalization = false;

  /**
   * Do we want to uninstall the Journalization?
   */
  private boolean uninstallJournalization = false;

  /**
   * List of Subscribers
   */
  private ValueHolderInterface subscriberList = new ValueHolder();

  /**
   * Do we want to extend the journalizing window (only used in consistent journalizing)
   */
  private boolean extendWindow = false;

  /**
   * Do we want to purge current events (only used in consistent journalizing)
   */
  private boolean purgeJournal = false;

  /**
   * Do we want to lock subscribers (only used in consistent journalizing)
   */
  private boolean lockSubscribers = false;

  /**
   * Do we want to unlock subscribers (only used in consistent journalizing)
   */
  private boolean unlockSubscribers = false;

  /**
   * Stored Model Code : INTERNAL USE ONLY
   */
  @SuppressWarnings("unused")
  private String modelCode;


  /********
   * Hidden constructor
   ********/
  private StepModel()
  {
  }


  /********
   * create a new Package Step
   ********/
  public StepModel(OdiPackage pPackage, OdiModel pModel, String pName)
  {
    super(pPackage, pName);

    setModel(pModel);
    // New model steps start as a control action with delete errors not controlled and submodels
    // recursed.
    setAction(new ControlModel(false, true));
  }


  public OdiModel getModel()
  {
    return (OdiModel)ValueHolderHelper.getValue(model);
  }


  protected void setModel(OdiModel pModel)
  {
    Assert.notNull(pModel, "Model");
    model.setValue(pModel);
    // The model code is stored beside the reference for internal use.
    modelCode = pModel.getCode();
  }


  /**
   * Rebuilds the action object from the stored code and flags; any code other than control or
   * journal yields a reverse action.
   */
  public IModelAction getAction()
  {
    if( action.equals(CONTROL_ACTION_VALUE) )
    {
      return new ControlModel(this);
    }
    else if( action.equals(JOURNAL_ACTION_VALUE) )
    {
      // The journal variant follows the model's current journalizing mode, not the type passed to
      // setAction.
      if( getModel().isConsistantJournalize() )
        return new ConsistentJournalizeModel(this);
      else
        return new SimpleJournalizeModel(this);
    }
    else
    {
      return new ReverseModel();
    }
  }


  /**
   * ConsistentJournalizeModel must be tested before SimpleJournalizeModel because it is a subclass
   * and would otherwise lose its extra flags.
   */
  public void setAction(IModelAction pModelAction)
  {
    Assert.notNull(pModelAction, "pModelAction");

    if( pModelAction instanceof ControlModel )
    {
      ControlModel controlAction = (ControlModel)pModelAction;

      action = CONTROL_ACTION_VALUE;

      controlDeleteErrors = controlAction.isControlDeleteErrors();
      recurseSubModels = controlAction.isRecurseSubModels();
    }
    else if( pModelAction instanceof ConsistentJournalizeModel )
    {
      ConsistentJournalizeModel journalizeAction = (ConsistentJournalizeModel)pModelAction;

      action = JOURNAL_ACTION_VALUE;

      createSubscribers = journalizeAction.isCreateSubscribers();
      dropSubscribers = journalizeAction.isDropSubscribers();
      // Subscribers are stored as one formatted text and parsed back when the action is rebuilt.
      WorkText.setText(subscriberList, WorkTextOrig.CDC_SUBSCRIBERS, CdcSubscribersUtils
              .formatSubscribers(journalizeAction.getSubscribers()));

      installJournalization = journalizeAction.isInstallJournalization();
      uninstallJournalization = journalizeAction.isUninstallJournalization();

      extendWindow = journalizeAction.isExtendWindow();
      lockSubscribers = journalizeAction.isLockSubscribers();
      purgeJournal = journalizeAction.isPurgeJournal();
      unlockSubscribers = journalizeAction.isUnlockSubscribers();
    }
    else if( pModelAction instanceof SimpleJournalizeModel )
    {
      SimpleJournalizeModel journalizeAction = (SimpleJournalizeModel)pModelAction;

      action = JOURNAL_ACTION_VALUE;

      createSubscribers = journalizeAction.isCreateSubscribers();
      dropSubscribers = journalizeAction.isDropSubscribers();
      WorkText.setText(subscriberList, WorkTextOrig.CDC_SUBSCRIBERS, CdcSubscribersUtils
              .formatSubscribers(journalizeAction.getSubscribers()));

      installJournalization = journalizeAction.isInstallJournalization();
      uninstallJournalization = journalizeAction.isUninstallJournalization();
    }
    else
    {
      // Any other action type, including ReverseModel, is saved as reverse; flags from earlier
      // actions are left as they were.
      action = REVERSE_ACTION_VALUE;
    }
  }


  public interface IModelAction
  {

  }

  /**
   * Simple Journalize model
   */
  public static class SimpleJournalizeModel
      implements IModelAction
  {

    /**
     * Do we want to create subscribers?
     */
    private boolean createSubscribers = false;

    /**
     * Do we want to drop subscribers?
     */
    private boolean dropSubscribers = false;

    /**
     * Do we want to install Journalization?
     */
    private boolean installJournalization = false;

    /**
     * Do we want to uninstall the Journalization?
     */
    private boolean uninstallJournalization = false;

    /**
     * List of Subscribers
     */
    private String[] subscribers;


    protected SimpleJournalizeModel(StepModel pStepModel)
    {
      this(pStepModel.createSubscribers, pStepModel.dropSubscribers,
              pStepModel.installJournalization, pStepModel.uninstallJournalization,
              CdcSubscribersUtils.parseSubscribers(WorkText
                      .getText(pStepModel.subscriberList)));
    }


    public SimpleJournalizeModel(boolean pCreateSubscribers, boolean pDropSubscribers,
            boolean pInstallJournalization, boolean pUninstallJournalization,
            String[] pSubscribers)
    {
      createSubscribers = pCreateSubscribers;
      dropSubscribers = pDropSubscribers;
      installJournalization = pInstallJournalization;
      uninstallJournalization = pUninstallJournalization;
      subscribers = pSubscribers;
    }


    public boolean isCreateSubscribers()
    {
      return createSubscribers;
    }


    public boolean isDropSubscribers()
    {
      return dropSubscribers;
    }


    public boolean isInstallJournalization()
    {
      return installJournalization;
    }


    public boolean isUninstallJournalization()
    {
      return uninstallJournalization;
    }


    public String[] getSubscribers()
    {
      return subscribers;
    }

  }

  /**
   * Consistent Journalize model
   */
  public static class ConsistentJournalizeModel
      extends SimpleJournalizeModel
  {
    /**
     * Do we want to extend the journalizing window?
     */
    private boolean extendWindow;

    /**
     * Do we want to purge current events?
     */
    private boolean purgeJournal;

    /**
     * Do we want to lock subscribers?
     */
    private boolean lockSubscribers;

    /**
     * Do we want to unlock subscribers?
     */
    private boolean unlockSubscribers;


    protected ConsistentJournalizeModel(StepModel pStepModel)
    {
      this(pStepModel.createSubscribers, pStepModel.dropSubscribers,
              pStepModel.installJournalization, pStepModel.uninstallJournalization,
              CdcSubscribersUtils.parseSubscribers(WorkText
                      .getText(pStepModel.subscriberList)),
              pStepModel.extendWindow, pStepModel.purgeJournal, pStepModel.lockSubscribers,
              pStepModel.unlockSubscribers);
    }


    public ConsistentJournalizeModel(boolean pCreateSubscribers, boolean pDropSubscribers,
            boolean pInstallJournalization, boolean pUninstallJournalization,
            String[] pSubscribers, boolean pExtendWindow, boolean pPurgeJournal,
            boolean pLockSubscribers, boolean pUnlockSubscribers)
    {
      super(pCreateSubscribers, pDropSubscribers, pInstallJournalization,
              pUninstallJournalization, pSubscribers);

      extendWindow = pExtendWindow;
      purgeJournal = pPurgeJournal;
      lockSubscribers = pLockSubscribers;
      unlockSubscribers = pUnlockSubscribers;
    }


    public boolean isExtendWindow()
    {
      return extendWindow;
    }


    public boolean isLockSubscribers()
    {
      return lockSubscribers;
    }


    public boolean isPurgeJournal()
    {
      return purgeJournal;
    }


    public boolean isUnlockSubscribers()
    {
      return unlockSubscribers;
    }

  }

  /**
   * Control model
   */
  public static class ControlModel
      implements IModelAction
  {
    /**
     * Are delete errors controlled?
     */
    private boolean controlDeleteErrors = false;

    /**
     * Is recursive control of submodels selected?
     */
    private boolean recurseSubModels = false;


    protected ControlModel(StepModel pStepModel)
    {
      controlDeleteErrors = pStepModel.controlDeleteErrors;
      recurseSubModels = pStepModel.recurseSubModels;
    }


    /**
     * Single-argument form always recurses into submodels.
     */
    public ControlModel(boolean pControlDeleteErrors)
    {
      this.controlDeleteErrors = pControlDeleteErrors;
      this.recurseSubModels = true;
    }


    public ControlModel(boolean pControlDeleteErrors, boolean pRecurseSubModels)
    {
      this.controlDeleteErrors = pControlDeleteErrors;
      this.recurseSubModels = pRecurseSubModels;
    }


    public boolean isControlDeleteErrors()
    {
      return controlDeleteErrors;
    }


    public boolean isRecurseSubModels()
    {
      return recurseSubModels;
    }

  }

  /**
   * Reverse model
   */
  public static class ReverseModel
      implements IModelAction
  {

  }
}
