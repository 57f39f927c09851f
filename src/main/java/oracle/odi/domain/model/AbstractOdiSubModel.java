package oracle.odi.domain.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import oracle.odi.core.audit.support.IAuditableFirstClassObject;
import oracle.odi.core.persistence.toplink.support.ValueHolderHelper;
import oracle.odi.domain.IRepositoryEntity;
import oracle.odi.domain.IWorkDevelopmentOdiEntity;
import oracle.odi.domain.adapter.relational.IModel;
import oracle.odi.domain.diagram.OdiDiagramInfo;
import oracle.odi.domain.impexp.IExportable;
import oracle.odi.domain.resources.Messages;
import oracle.odi.domain.support.AbstractOdiEntity;
import oracle.odi.domain.util.Assert;
import oracle.odi.impexp.smartie.ISmartExportable;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * This is the abstract base class of all submodels. It defines all properties shared between the different types of
 * submodels.
 * <p>
 * This entity represents a sub model in ODI Repository. Sub models encompass data stores of an ODI Model. Sub models
 * contain set of data stores.
 * <p>
 * A sub model is identified by the pair of its model id and its sub model id.
 */
public abstract class AbstractOdiSubModel extends AbstractOdiEntity
    implements IWorkDevelopmentOdiEntity, IExportable, ISmartExportable, IModel, IAuditableFirstClassObject
{

  public static final int         NAME_MAX_LENGTH        = 400;
  public static final int         CODE_MAX_LENGTH        = 35;

  private Number                  subModelId;
  private String                  code;
  private String                  name;
  private ValueHolderInterface    model                  = new ValueHolder();
  private ValueHolderInterface    parentSubModel         = new ValueHolder();
  /**
   * Defaults to "U" for new sub models; subclasses may replace it.
   */
  protected String                type                   = "U";
  private Collection<OdiDataStore> dataStores             = new ArrayList<OdiDataStore>();
  private Collection<OdiDiagramInfo> diagrams             = new ArrayList<OdiDiagramInfo>();

  /**
   * Code must be non-blank, at most 35 characters, contain no spaces and already be upper case;
   * "SUB_A1" passes, "sub a" fails on both counts.
   */
  protected void setCode(String pCode)
  {
    Assert.hasText(pCode, "Code");
    Assert.isTrue(pCode.length() <= CODE_MAX_LENGTH, Messages.ERR_GENERAL_PARAMETER_MUST_NOT_EXCEED_MAX_LENGTH,
                  new Object[]{"Code", CODE_MAX_LENGTH});
    Assert.isTrue(pCode.indexOf(" ") == -1, Messages.ERR_GENERAL_PARAMETER_MUST_NOT_CONTAIN_WHITESPACES,
                  new Object[]{"Code"});
    Assert.isTrue(pCode.toUpperCase().equals(pCode), Messages.ERR_GENERAL_PARAMETER_MUST_BE_UPPERCASE,
                  new Object[]{"Code"});
    this.code = pCode;
  }

  /**
   * The identity is the pair of model id and sub model id; it is null until a sub model id has
   * been assigned.
   */
  public Serializable getInternalId()
  {
    if (getSubModelId() == null)
    {
      return null;
    } else
    {
      return new Serializable[]{getModel().getInternalId(), getSubModelId()};
    }
  }

  @Override
  public IRepositoryEntity getSecurityContainer()
  {
    return getModel();
  }

  public OdiModel getModel()
  {
    return (OdiModel) ValueHolderHelper.getValue(this.model);
  }

  public String getName()
  {
    return this.name;
  }

  /**
   * Name must be non-blank and at most 400 characters.
   */
  protected void setName(String pName)
  {
    Assert.hasText(pName, "Name");
    Assert.isTrue(pName.length() <= NAME_MAX_LENGTH, Messages.ERR_GENERAL_PARAMETER_MUST_NOT_EXCEED_MAX_LENGTH,
                  new Object[]{"Name", NAME_MAX_LENGTH});
    this.name = pName;
  }

  public String getCode()
  {
    return this.code;
  }

  public Number getSubModelId()
  {
    return this.subModelId;
  }

  public Collection<OdiDataStore> getDataStores()
  {
    return Collections.unmodifiableCollection(this.dataStores);
  }

  /**
   * Adds an existing data store to this sub model. If the datastore is already part of another sub model, it is moved
   * within current model.
   * @param pDataStore
   */
  public void addDataStore(OdiDataStore pDataStore)
  {
    Assert.notNull(pDataStore, "pDataStore");

    if (pDataStore.getSubModel() != null)
    {
      if (pDataStore.getSubModel().equals(this))
        return;

      Assert.isTrue(pDataStore.getSubModel().getModel().equals(getModel()),
                    Messages.ERR_GENERAL_PARAMETER_CANT_BE_MOVED, new Object[]{"pDataStore", "OdiModel"} );
      pDataStore.getSubModel().dataStores.remove(pDataStore);
    }

    pDataStore.setSubModel(this);
    this.dataStores.add(pDataStore);
  }

  /**
   * Removes a data store from this sub model.
   * @param pDataStore The data store
   */
  public void removeDataStore(OdiDataStore pDataStore)
  {
    // Only unlinks the store from this list; the store's own sub model reference is left
    // unchanged.
    Assert.notNull(pDataStore, "pDataStore");
    Assert.isTrue(pDataStore.getSubModel() != null && pDataStore.getSubModel().equals(this),
            Messages.ERR_GENERAL_PARAMETER_DOESNT_BELONG,
            new Object[]{"pDataStore", "OdiSubModel"});
    this.dataStores.remove(pDataStore);
  }

  protected void setModel(OdiModel pModel)
  {
    this.model.setValue(pModel);
  }

  public OdiSubModel getParentSubModel()
  {
    return (OdiSubModel) ValueHolderHelper.getValue(this.parentSubModel);
  }

  /**
   * A non-null parent also sets this sub model's model to the parent's model; passing null keeps
   * the current model.
   */
  public void setParentSubModel(OdiSubModel pParentSubModel)
  {
    this.parentSubModel.setValue(pParentSubModel);
    if (pParentSubModel != null)
    {
      this.setModel(pParentSubModel.getModel());
    }
  }

}
