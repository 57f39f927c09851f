package oracle.odi.domain.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import oracle.odi.core.audit.support.IAuditableFirstClassObject;
import oracle.odi.core.persistence.toplink.support.ValueHolderHelper;
import oracle.odi.domain.IOdiEntity;
import oracle.odi.domain.IRepositoryEntity;
import oracle.odi.domain.IWorkDevelopmentOdiEntity;
import oracle.odi.domain.impexp.IExportable;
import oracle.odi.domain.impexp.IImportRoot;
import oracle.odi.domain.resources.Messages;
import oracle.odi.domain.support.AbstractOdiEntity;
import oracle.odi.domain.texts.WorkText;
import oracle.odi.domain.texts.WorkTextOrig;
import oracle.odi.domain.util.Assert;
import oracle.odi.impexp.smartie.ISmartExportable;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * A folder grouping models and sub-folders.
 */
public class OdiModelFolder extends AbstractOdiEntity
  implements IWorkDevelopmentOdiEntity, IExportable, IImportRoot,
  ISmartExportable, IAuditableFirstClassObject
{
  // ---------------------------------------------------------------------------
  // Constants
  // ---------------------------------------------------------------------------
  /** The parameter name */
  private static final String PARAMETER_MODEL = "pModel";

  // ---------------------------------------------------------------------------
  // Limits
  // ---------------------------------------------------------------------------
  /** The maximum length of the IModelFolder.name property */
  public static final int NAME_MAX_LENGTH = 400;

  
  // ---------------------------------------------------------------------------
  // Properties
  // ---------------------------------------------------------------------------

  /** A unique identifier within this repository of the BO */
  private Number modelFolderId;

  /** The name of the BO */
  private String name;

  /** An arbitrary description for this BO */
  private ValueHolderInterface description = new ValueHolder();

  /** The parentModelFolder includes modelFolders */
  private ValueHolderInterface parentModelFolder = new ValueHolder();

  /** The modelFolders are owned by the parent */
  private Collection<OdiModelFolder> modelFolders = new ArrayList<OdiModelFolder>();

  /** The models are owned by the parent */
  private Collection<OdiModel> models = new ArrayList<OdiModel>();

  // ---------------------------------------------------------------------------
  // Construction
  // ---------------------------------------------------------------------------

  /**
   * Hidden default constructor.
   */
  @SuppressWarnings("unused")
  private OdiModelFolder()
  {
  }

  /**
   * Constructor setting only the parent folder.
   */
  protected OdiModelFolder(OdiModelFolder pParentModelFolder)
  {
    // Only the parent reference is set here; this folder is not added to the parent's modelFolders
    // collection and has no name.
    setParentModelFolder(pParentModelFolder);
  }
  
  public OdiModelFolder(
    String pName)
  {
    setName(pName);
  }
  
  public OdiModelFolder(
    OdiModelFolder pParentOdiModelFolder,
    String pName)      
  {
    // A root folder has no parent and uses the name-only constructor, so a null parent is rejected
    // here.
    Assert.notNull(pParentOdiModelFolder, "pParentOdiModelFolder");
    // Links both sides, so this folder is also listed in the parent's modelFolders.
    pParentOdiModelFolder.addModelFolder(this);
    setName(pName);
  }
  
  // ---------------------------------------------------------------------------
  // Properties
  // ---------------------------------------------------------------------------

  /**
   * @return The description of the BO.
   */
  public String getDescription()
  {
    return WorkText.getText(this.description);
  }

  /**
   * Sets the description of the BO.
   * 
   * @param pDescription
   *          the new description of the BO
   */
  public void setDescription(String pDescription)
  {
    WorkText.setText(this.description, WorkTextOrig.MODEL_FOLDER_DESCRIPTION,
      pDescription);
  }

  /**
   * Returns the name of the model folder
   * 
   * @return The name of the BO
   */
  public String getName()
  {
    return this.name;
  }

  /**
   * Sets the name of the model folder
   * 
   * @param pName
   *          The new name of the BO
   */
  public void setName(String pName)
  {
    // The name must contain text and be at most NAME_MAX_LENGTH characters: 400 is accepted, 401
    // is rejected.
    Assert.hasText(pName, "pName");
    Assert.isTrue(pName.length() <= OdiModelFolder.NAME_MAX_LENGTH,
      Messages.ERR_GENERAL_PARAMETER_MUST_NOT_EXCEED_MAX_LENGTH, new Object[]
      {
          "pName", OdiModelFolder.NAME_MAX_LENGTH
      });
    this.name = pName;
  }

  @Override
  public boolean isInstanceLevelSecurityNeeded()
  {
    // Always true, so access to each folder is checked per instance, with the parent folder as
    // container.
    return true;
  }

  /**
   * @return the parent model folder, used as security container
   */
  @Override
  public IRepositoryEntity getSecurityContainer()
  {
    // This is null for a top-level folder.
    IRepositoryEntity container = getParentModelFolder();
    return container;
  }

  /**
   * Return the parent modelFolder, or null if there is none.
   * 
   * @return the parentModelFolder
   */
  public OdiModelFolder getParentModelFolder()
  {
    // The parent is read through a value holder, so it may be loaded lazily on first access.
    return (OdiModelFolder) ValueHolderHelper.getValue(this.parentModelFolder);
  }

  /**
   * @param pParentModelFolder
   *          the parentModelFolder to set
   */
  protected void setParentModelFolder(OdiModelFolder pParentModelFolder)
  {
    // Only this side of the link is set; addModelFolder and removeModelFolder keep the parent's
    // collection in step.
    this.parentModelFolder.setValue(pParentModelFolder);
  }

  public Number getModelFolderId()
  {
    return this.modelFolderId;
  }

  /**
   * @return the modelFolders
   */
  public Collection<OdiModelFolder> getModelFolders()
  {
    // The view is read-only, so changes must go through addModelFolder and removeModelFolder,
    // which keep both sides consistent.
    return Collections.unmodifiableCollection(this.modelFolders);
  }

  /**
   * Adds a modelFolder to this folder.
   * 
   * @param pModelFolder
   *          the modelFolder to add.
   */
  public void addModelFolder(OdiModelFolder pModelFolder)
  {
    Assert.notNull(pModelFolder, "pModelFolder");

    // Walks from this folder up to the root and rejects the child if it is this folder or any
    // ancestor, since either would form a cycle. For example, if A contains B, then
    // B.addModelFolder(A) fails when the walk reaches A.
    for (OdiModelFolder recursive = this; recursive != null; recursive = recursive
      .getParentModelFolder())
    {
      Assert.isFalse(pModelFolder.equals(recursive),
        Messages.ERR_GENERAL_DEFINITION_IS_FORBIDDEN, new Object[]
        {
          "OdiModelFolder"
        });
    }

    // Re-adding an existing child returns early, so no duplicate is added. A child of another
    // folder is taken out of that folder's collection directly, which moves it here.
    if (pModelFolder.getParentModelFolder() != null)
    {
      // No change
      if (pModelFolder.getParentModelFolder().equals(this))
        return;

      // Remove from old
      pModelFolder.getParentModelFolder().modelFolders.remove(pModelFolder);
    }

    // Add to new collection
    pModelFolder.setParentModelFolder(this);
    this.modelFolders.add(pModelFolder);
  }

  /**
   * Removes a modelFolder from this modelFolder.
   * 
   * @param pModelFolder
   *          the modelFolder to remove.
   */
  public void removeModelFolder(OdiModelFolder pModelFolder)
  {
    Assert.notNull(pModelFolder, "pModelFolder");
    // Only a direct child can be removed; anything else raises a "doesn't belong" error.
    Assert.isTrue(pModelFolder.getParentModelFolder() != null
      && pModelFolder.getParentModelFolder().equals(this),
      Messages.ERR_GENERAL_PARAMETER_DOESNT_BELONG, new Object[]
      {
          "pModelFolder", "OdiModelFolder"
      });
    this.modelFolders.remove(pModelFolder);
    // After removal the folder has no parent and is top-level.
    pModelFolder.setParentModelFolder(null);
  }

  /**
   * Returns the models
   * 
   * @return a Collection containing the models of this folder.
   */
  public Collection<OdiModel> getModels()
  {
    return Collections.unmodifiableCollection(this.models);
  }

  /**
   * Adds a IModel to this model folder.
   * 
   * @param pModel
   *          is the model to add
   */
  public void addModel(OdiModel pModel)
  {
    Assert.notNull(pModel, PARAMETER_MODEL);
    // Same move rules as for folders: re-adding is a no-op, and a model is detached from its old
    // folder before joining this one.
    if (pModel.getParentModelFolder() != null)
    {
      // No change
      if (pModel.getParentModelFolder().equals(this))
        return;

      // Remove from old collection
      pModel.getParentModelFolder().models.remove(pModel);
    }

    // Add to new collection
    pModel.setParentModelFolder(this);
    this.models.add(pModel);
  }

  /**
   * Removes a model from this model folder.
   * @param pModel
   *          is the model to remove
   */
  public void removeModel(OdiModel pModel)
  {
    Assert.notNull(pModel, PARAMETER_MODEL);
    Assert.isTrue(
      pModel.getParentModelFolder() != null
        && pModel.getParentModelFolder().equals(this),
      Messages.ERR_GENERAL_PARAMETER_DOESNT_BELONG,
      new Object[]
      {
          "pModel", "OdiModelFolder"
      });
    this.models.remove(pModel);
    pModel.setParentModelFolder(null); // stops pointing

  }

  @Override
  public Serializable getInternalId()
  {
    return getModelFolderId();
  }

  public boolean supportsImport(Class<IOdiEntity> pChildClass)
  {
    Assert.notNull(pChildClass, "pChildClass");
    // Uses exact class equality, so only OdiModel and OdiModelFolder themselves are accepted as
    // import children, not their subclasses.
    return pChildClass.equals(OdiModel.class)
      || pChildClass.equals(OdiModelFolder.class);
  }
}
