package oracle.odi.domain.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import oracle.odi.adapter.OdiLocationAdapter;
import oracle.odi.core.audit.support.IAuditableFirstClassObject;
import oracle.odi.core.persistence.toplink.support.ValueHolderHelper;
import oracle.odi.domain.DomainRuntimeException;
import oracle.odi.domain.IOdiEntity;
import oracle.odi.domain.IReleaseTag;
import oracle.odi.domain.IRepositoryEntity;
import oracle.odi.domain.IWorkDevelopmentOdiEntity;
import oracle.odi.domain.adapter.AdapterException;
import oracle.odi.domain.adapter.relational.IModel;
import oracle.odi.domain.adapter.topology.IContext;
import oracle.odi.domain.adapter.topology.ILocation;
import oracle.odi.domain.flexfields.FlexFieldValueManager;
import oracle.odi.domain.flexfields.IFlexFieldUser;
import oracle.odi.domain.flexfields.IFlexFieldValue;
import oracle.odi.domain.flexfields.IOverridenFlexFieldValue;
import oracle.odi.domain.flexfields.WorkFlexFieldValueManager;
import oracle.odi.domain.impexp.IExportable;
import oracle.odi.domain.impexp.IImportRoot;
import oracle.odi.domain.mapping.exception.MappingException;
import oracle.odi.domain.procusage.OverridenOption;
import oracle.odi.domain.procusage.ProcedureUsageManager;
import oracle.odi.domain.project.IOptionValue;
import oracle.odi.domain.project.IProcedureUser;
import oracle.odi.domain.project.OdiCKM;
import oracle.odi.domain.project.OdiFolder;
import oracle.odi.domain.project.OdiJKM;
import oracle.odi.domain.project.OdiRKM;
import oracle.odi.domain.project.OdiSKM;
import oracle.odi.domain.project.StepModel;
import oracle.odi.domain.resources.Messages;
import oracle.odi.domain.support.AbstractOdiEntity;
import oracle.odi.domain.support.AbstractRepositoryEntity;
import oracle.odi.domain.texts.WorkText;
import oracle.odi.domain.texts.WorkTextOrig;
import oracle.odi.domain.topology.OdiContext;
import oracle.odi.domain.topology.OdiLogicalAgent;
import oracle.odi.domain.topology.OdiLogicalSchema;
import oracle.odi.domain.topology.OdiTechnology;
import oracle.odi.domain.topology.finder.IOdiFlexFieldFinder;
import oracle.odi.domain.util.Assert;
import oracle.odi.impexp.smartie.ISmartExportable;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
  DESCRIPTION: This class represents a model of data in the repository.
  It contains top-level information about the model, but it is not linked
  directly to the datastores it contains. The datastores are grouped in a
  special default submodel called GlobalSubModel, and must be navigated via
  this object.
  
  <p>
  A Model allows the user to model a Business or Data-oriented 
  view of a subject area.</p>
*/
public class OdiModel extends AbstractOdiEntity 
                      implements IProcedureUser, 
                                 IFlexFieldUser,
                                 IWorkDevelopmentOdiEntity,                 
                                 IExportable,
                                 IImportRoot,
                                 ISmartExportable,
                                 IModel,
                                 IAuditableFirstClassObject
{

    public static final int NAME_MAX_LENGTH = 400;
    public static final int CODE_MAX_LENGTH = 35;
  
    private static final String CONSISTENT_METHOD = "C";
    private static final String SIMPLE_METHOD = "S";
    
  // repository fields
  private Number modelId;
  private String name;                //
  private String code;                //
  private ValueHolderInterface description = new ValueHolder();
  private ValueHolderInterface technology = new ValueHolder();
  private ValueHolderInterface logicalSchema = new ValueHolder();
  
  private OdiCKM ckm;
  private OdiJKM jkm;
  private OdiRKM rkm;
  private OdiSKM skm;

  // WA fields
  private ValueHolderInterface reverseContext = new ValueHolder();
  /**
   * Holds CONSISTENT_METHOD or SIMPLE_METHOD. It defaults to simple until a consistent JKM is set.
   */
  private String journalizingMethod = "S";
  
  // Collections
  private List<OdiGlobalSubModel> globalSubModel = new ArrayList<OdiGlobalSubModel>();
  private Collection<OdiSubModel> subModels = new ArrayList<OdiSubModel>();
  
  private Collection<StepModel> stepModels = new ArrayList<StepModel>();
  
  private List<OverridenOption> overridenOptionList = new ArrayList<OverridenOption>();


    private ValueHolderInterface dataServiceContainer = new ValueHolder();        
    private String dataServiceNamespace = null;
    private String dataServicePackageName = null;
    private String dataServiceDataSourceName = null;
    private String dataServiceName = null;

    private String releaseTag = null;
    
    private ReleaseTag mReleaseTag = new ReleaseTag();

  private List<ModelExtract> extractProcesses = new ArrayList<ModelExtract>();
  private List<ModelReplicat> replicatProcesses = new ArrayList<ModelReplicat>();
  
  /**
   * The anonymous subclass exposes this model's persisted overridenOptionList, so option overrides
   * for the CKM, JKM and RKM are stored on the model itself.
   */
  private ProcedureUsageManager procedureUsageManager =
      new ProcedureUsageManager(this)
      {
          @Override
          protected List<OverridenOption> getOverridenOptionList() 
          {
              return overridenOptionList;
          }
      };  

  private ValueHolderInterface parentModelFolder = new ValueHolder();
  
  private Collection<IOverridenFlexFieldValue> overridenFlexFieldValues = 
      new ArrayList<IOverridenFlexFieldValue>();

    /**
     * The flex field manager reads overrides from this model, and the model's single technology
     * selects which flex fields apply.
     */
    private FlexFieldValueManager flexFieldValueManager = 
    new WorkFlexFieldValueManager(this)
    {
        @Override
        protected Collection<IOverridenFlexFieldValue> getOverridenFlexFieldValues()
        {
            return OdiModel.this.overridenFlexFieldValues;
        };
        
        @Override
        protected Collection<OdiTechnology> getUserTechnologies()
        {
            // Arrays.asList wraps the current technology at each call. If the technology is null,
            // the list holds one null element.
            return Arrays.asList(OdiModel.this.getTechnology());
        }
    };
    
    //Generic model and its sub-model
    private Collection<OdiModel> nonGenericModels = new ArrayList<OdiModel>();
    private ValueHolderInterface genericModel = new ValueHolder();

   
  private ValueHolderInterface defaultFolder = new ValueHolder();

  // private OdiModel() required for toplink
  private OdiModel()
  {
  }
  
  /* PUBLIC
   * OdiModel(pLogicalSchema, pName, pCode) - constructor method
   * @param pLogicalSchema       a logical schema defining the connector for the model
   * @param pName                name of the new model
   * @param pCode                code of the new model
   */  
  public OdiModel(OdiLogicalSchema pLogicalSchema, String pName, String pCode)
  {
    // Create the model with sub model
    this.setLogicalSchema(pLogicalSchema);
    this.setName(pName);
    this.setCode(pCode);
    // Every model built through this constructor owns exactly one global submodel, and the
    // datastores are reached through it.
    this.setGlobalSubModel(new OdiGlobalSubModel(this));
  }

  /**
   * @return The CKM
   */
  public OdiCKM getCKM()
  {
      return this.ckm;
  }
  /**
   * Set the model CKM
   * 
   * @param pCKM -
   *          The CKM
   */
  public void setCKM(OdiCKM pCKM)
  {
      // setProcedure takes the old and new KM, and its return value becomes the stored KM. The
      // CKM, JKM and RKM all go through the manager, while the SKM is assigned directly without
      // it.
      this.ckm = (OdiCKM) this.procedureUsageManager.setProcedure(this.ckm, pCKM);
  }

  /**
   * Return The CKM options
   * 
   * @exception If
   *              the CKM isn't defined
   */
  public List<IOptionValue> getCKMOptions()
  {
      Assert.notNull(this.ckm, Messages.ERR_MODEL_NO_KM_IS_DEFINED, "CKM");
      return this.procedureUsageManager.getOptions(this.ckm);
  }
  /**
   * Set The JKM
   * 
   * @param pJKM -
   *          The JKM
   */

  public void setJKM(OdiJKM pJKM)
  {
      this.jkm = (OdiJKM) this.procedureUsageManager.setProcedure(this.jkm, pJKM);
    // The journalizing mode follows the JKM. A null JKM, or a JKM that is not consistent, resets
    // the mode to simple. Because of this, isConsistantJournalize stays in step only when setJKM
    // is used.
    if (   (pJKM != null)
        && pJKM.isConsistentJournalize()
       )
    {
      this.journalizingMethod = CONSISTENT_METHOD;
    }
    else
    {
      this.journalizingMethod = SIMPLE_METHOD;
    }
  }

  /**
   * @return the JKM
   */
  public OdiJKM getJKM()
  {
      return this.jkm;
  }

  /**
   * Return the JKM options
   * 
   * @exception if
   *              the JKM isn't defined
   */
  public List<IOptionValue> getJKMOptions()
  {
      Assert.notNull(this.jkm, Messages.ERR_MODEL_NO_KM_IS_DEFINED, "JKM");
      return this.procedureUsageManager.getOptions(this.jkm);
  }

  /**
   * Set the RKM
   * 
   * @param pRKM -
   *          The RKM
   */
  public void setRKM(OdiRKM pRKM)
  {
      // Non-short-circuit "&": getReverseType() is always evaluated. The assertion requires a
      // non-null RKM and CUSTOMIZED mode, so setRKM(null) always fails and an RKM can never be
      // cleared through this method.
      Assert.isTrue((pRKM != null & getReverseType().equals(ReverseType.CUSTOMIZED)), 
                    Messages.ERR_MODEL_MUST_BE_IN_CUSTOMIZED_MODE);      
      this.rkm = (OdiRKM) this.procedureUsageManager.setProcedure(this.rkm, pRKM);
  }
  
  /**
   * @return The RKM
   */
  public OdiRKM getRKM()
  {
      return this.rkm;
  }

  /**
   * Return the RKM options
   * 
   * @exception if
   *              the RKM isn't defined
   */
  public List<IOptionValue> getRKMOptions()
  {
      Assert.notNull(this.rkm, Messages.ERR_MODEL_NO_KM_IS_DEFINED, "RKM");
      return this.procedureUsageManager.getOptions(this.rkm);
  }

  /**
   * Set the SKM
   * 
   * @param pSKM -
   *          The SKM
   */
  public void setSKM(OdiSKM pSKM)
  {
    // The SKM bypasses procedureUsageManager, so no option overrides are tracked for it.
    this.skm = pSKM;
  }
  
  /**
   * @return The SKM
   */
  public OdiSKM getSKM()
  {
      return this.skm;
  }

  /* PUBLIC
   * setReverseContext - set the context to be used for reverse-engineering
   * @param pContext  the context used for reverse-engineering
   */
  public void setReverseContext(OdiContext pContext)
  {
    this.reverseContext.setValue(pContext);
  }

  /* PUBLIC
   * getReverseContext - return the reverse-engineering context
   * @return OdiContext the context used for reverse-engineering
   */
  public OdiContext getReverseContext()
  {
    return (OdiContext) ValueHolderHelper.getValue(this.reverseContext);
  }

  /**
  PUBLIC
  getInternalId - Retrieves the pk used by Toplink.
  There is no public setInternalId() for this.
   */
  @Override
  public Serializable getInternalId()
  {
    return getModelId();
  }

  // WA methods  
  /**
   * @return The GlobalSubModel
   */
  public OdiGlobalSubModel getGlobalSubModel()
  {
      // An empty list yields null rather than an exception. getDataStores relies on this and
      // returns an empty Vector instead.
      if (this.globalSubModel.isEmpty())
      {
          return null;
      }
      else
      {
          return this.globalSubModel.get(0);
      }
  }

    /**
     * Retrieves the submodels collection of this object.
     * Modification of the collection does not influence this object.
     * @return the submodels collection of this object.
     */
    @Override
    public Collection<OdiSubModel> getSubModels()
    {
        return Collections.unmodifiableCollection(this.subModels);
    }

  /**
   * Add a new SubModel to the SubModel's list
   */
  public void addSubModel(OdiSubModel pSubModel)
  {    
      Assert.notNull(pSubModel, "pSubModel");
    // A submodel belongs to at most one model. Re-adding it to its own model is a no-op, and
    // moving it from another model is refused rather than silently re-parented.
    if (pSubModel.getModel() != null)
    {
        if (pSubModel.getModel().equals(this))
        {
            return;
        }
        else
        {
            throw new DomainRuntimeException(Messages.ERR_GENERAL_PARAMETER_CANT_BE_MOVED, "pSubModel", "OdiModel");
        }
    }
    pSubModel.setModel(this);
    this.subModels.add(pSubModel);
  }

  /**
   * Remove a SubModel from the SubModel's list
   */
  public void removeSubModel(OdiSubModel pSubModel)
  {
      Assert.notNull(pSubModel, "pSubModel");
      // removeSubModel checks ownership and clears the submodel's model reference.
      Assert.isTrue(   (pSubModel.getModel() != null)
                    && pSubModel.getModel().equals(this),
                    Messages.ERR_GENERAL_PARAMETER_DOESNT_BELONG, "pSubModel", "OdiModel");
    this.subModels.remove(pSubModel);
    pSubModel.setModel(null);
  }


  /**
   * @return The Model's description
   */
  public String getDescription()
  {
      return WorkText.getText(this.description);
  }
  /**
   * Set The Model's description
   * 
   * @param pDescription
   *          The description
   */
  public void setDescription(String pDescription)
  {
    WorkText.setText(this.description, WorkTextOrig.MODEL_DESCRIPTION,
            pDescription);
  }


  /**
   * @return The Model's name
   */
  @Override
  public String getName()
  {
      return this.name;
  }
  /**
   * Set the modelName
   * 
   * @param pName
   *          The Model's name
   */
  public void setName(String pName)
  {
      Assert.hasText(pName, "pName");
      // Names may be up to 400 characters. Assert.hasText rejects null and whitespace-only names
      // before the length check runs.
      Assert.isTrue(pName.length() <= NAME_MAX_LENGTH, Messages.ERR_GENERAL_PARAMETER_MUST_NOT_EXCEED_MAX_LENGTH,
                    "Name", NAME_MAX_LENGTH);
      
      this.name = pName;
  }


  /**
   * @return The Model's code
   */
  public String getCode()
  {
      return this.code;
  }

  /**
   * @return the Model's LogicalSchema
   */
  public OdiLogicalSchema getLogicalSchema()
  {
    return (OdiLogicalSchema) ValueHolderHelper.getValue(this.logicalSchema);
  }
  
  /**
   * @return The modelId
   */
  public Number getModelId()
  {
      return this.modelId;
  }
  
  

  /**
   * @return the Model's Technology
   */
  public OdiTechnology getTechnology()
  {
    return (OdiTechnology) ValueHolderHelper.getValue(this.technology);
  }
  
  /**
   * Definition of security dependencies.
   * ALL ODI entities which are security managed must implement this method
   * @return flag indicating whether this entity needs security
   * by security container
   */
  @Override
  public boolean isInstanceLevelSecurityNeeded()
  {
    return true;
  }

  /**
   * Returns the security container element of this object
   * @return IRepositoryEntity the security container element
   */
  @Override
  public IRepositoryEntity getSecurityContainer()
  {
      // Security is resolved through the parent model folder. getSecurityContainer is null when
      // the model has no folder.
      return getParentModelFolder();
  }

    /**
     * @return The Parent model folder
     */
    public OdiModelFolder getParentModelFolder()
    {
        return (OdiModelFolder) ValueHolderHelper.getValue(this.parentModelFolder);
    }

    /**
     * Set the parent model folder
     * @param pParentModelFolder
     *          The ModelFolder
     */
    protected void setParentModelFolder(OdiModelFolder pParentModelFolder)
    {
        this.parentModelFolder.setValue(pParentModelFolder);
    }


  /**
   * Set the globalSubModel
   * 
   * @param pOdiSubModel
   *          The globalSubModel to set
   */
  private void setGlobalSubModel(OdiGlobalSubModel pOdiSubModel)
  {
    this.globalSubModel.clear();
    this.globalSubModel.add(pOdiSubModel);
  }

  /**
   * Set The LogicalSchema to use as the technology connector and context for the model
   * 
   * @param pLogicalSchema -
   *          The logicalSchema
   */
  public void setLogicalSchema(OdiLogicalSchema pLogicalSchema)
  {
      Assert.notNull(pLogicalSchema, "pLogicalSchema");
    this.logicalSchema.setValue(pLogicalSchema);
    // The technology is always derived from the logical schema, so the two never disagree after
    // this setter runs. This call order also means setTechnology is not called on its own by the
    // constructor.
    this.setTechnology(getLogicalSchema().getTechnology());
  }

  /**
   * Set The Model's code
   * 
   * @param pCode -
   *          The code
   */
  protected void setCode(String pCode)
  {
      // Code rules: non-blank, at most 35 characters, no space characters, and already uppercase.
      // For example, "SALES_DW" passes, while "Sales" or "SALES DW" are rejected. Only ' ' is
      // checked, so tabs pass.
      Assert.hasText(pCode, "pCode");
      Assert.isTrue(pCode.length() <= CODE_MAX_LENGTH, Messages.ERR_GENERAL_PARAMETER_MUST_NOT_EXCEED_MAX_LENGTH,
                    "Code", CODE_MAX_LENGTH);
      Assert.isFalse(pCode.contains(" "), Messages.ERR_GENERAL_PARAMETER_MUST_NOT_CONTAIN_WHITESPACES, "Code");
      Assert.isTrue(   pCode.toUpperCase().equals(pCode),
                    Messages.ERR_GENERAL_PARAMETER_MUST_BE_UPPERCASE, "Code");
      this.code = pCode;
  }


  /**
   * Set The Model's technology
   * 
   * @param pOdiTechnology -
   *          The Technology
   */
  protected void setTechnology(OdiTechnology pOdiTechnology)
  {
    this.technology.setValue(pOdiTechnology);
  }


  /**
   * @return the deafultFolder
   */
  public OdiFolder getDefaultFolder()
  {
    return (OdiFolder) ValueHolderHelper.getValue(this.defaultFolder); // attribute value
  }


    /**
     * Impact the behavior of action on default folder of data stores of this model.
     * @param  pDefaultFolder
     */
    public void setDefaultFolder(OdiFolder pDefaultFolder)
    {
        this.defaultFolder.setValue(pDefaultFolder);
    }


  public boolean isConsistantJournalize()
  {
    return this.journalizingMethod.equals(CONSISTENT_METHOD);
  }

  /**
   * @return The flex field values defined for the model
   */
  @Override
  public Collection<IFlexFieldValue> getFlexFieldsValues()
 {
   return this.flexFieldValueManager.getFlexFieldValues();
 }

  
  /**
   * Initialize the flex fields defined for this object 
   * and associate them with the flex field values of this object 
   * from the repository.
   */ 
  @Override
  public void initFlexFields(IOdiFlexFieldFinder pOdiFlexFieldFinder)
  {
    this.flexFieldValueManager.initFlexFields(pOdiFlexFieldFinder);
  }

    /**
     * Checks is specified child class is supported to import under this entity.
     * @param pChildClass - entity class
     * @returns true if support.
     */
    @Override
    public boolean supportsImport(Class<IOdiEntity> pChildClass)
    {
        Assert.notNull(pChildClass, "pChildClass");
        // Only submodels and datastores can be imported directly under a model.
        return pChildClass.equals(OdiSubModel.class) ||
               pChildClass.equals(OdiDataStore.class);
    }

    /**
     * Returns the instance id of this model.
     * @return the model id
     */
    @Override
    public Number getInstanceId()
    {
        return getModelId();
    }


    
  /**
   * Define the reverse type.
   */
  public enum ReverseType 
  {  STANDARD, 
     CUSTOMIZED
  }


  /**
   * Define the reverse object type.
   */
  public enum ReverseObjectType 
  {   
    TABLE, 
    VIEW, 
    QUEUE, 
    SYSTEM_TABLE, 
    TABLE_ALIAS, 
    SYNONYM
  }
  
  private ReverseType reverseType = ReverseType.STANDARD;
  /**
   * Default reverse settings: STANDARD mode, tables only, "%" mask (matches all objects), alias
   * length 35, and an empty trim string. The default list from Arrays.asList is fixed-size, and
   * the setter replaces it with a copy.
   */
  private Collection<ReverseObjectType> reverseObjectTypes = 
      Arrays.asList(ReverseObjectType.TABLE);
  private int reverseAliasLength = 35;
  private String reverseObjectMask = "%";
  private String reverseAliasTrim = "";
  private boolean actualMetadataChangeDisplayRequired = false;
  private ValueHolderInterface reverseAgent = new ValueHolder();


  
  /**
   * Set the reverse type.
   * @param pReverseType
   */
  public void setReverseType(ReverseType pReverseType)
  {
      Assert.notNull(pReverseType, "pReverseType");
      this.reverseType = pReverseType;
  }
  
  
  /**
   * Return the reverse type.
   * @return
   */
  public ReverseType getReverseType()
  {
    return this.reverseType;
  }

  



  /**
   * Set the reverse objects types.
   * @param pReverseObjectTypes
   */
  public void setReverseObjectTypes(Collection<ReverseObjectType>  pReverseObjectTypes)
  {
      Assert.notNull(pReverseObjectTypes, "pReverseObjectTypes");
      // A defensive copy, so later changes to the caller's collection do not affect this model.
      this.reverseObjectTypes = new ArrayList<ReverseObjectType>(pReverseObjectTypes);
  }

  /**
   * Return the reverse objects types.
   * Modification of the collection does not influence this object.
   * @return the reverse object types.
   */
  public Collection<ReverseObjectType> getReverseObjectTypes()
  {
    return Collections.unmodifiableCollection(this.reverseObjectTypes);
  }


  /**
   * Set the reverse alias length
   * @param pReverseAliasLength
   */
  public void setReverseAliasLength(int pReverseAliasLength)
  {
      // Not range-checked; any int is accepted.
      this.reverseAliasLength = pReverseAliasLength;
  }

  /**
   * @return the reverse alias length
   */
  public int getReverseAliasLength()
  {
    return this.reverseAliasLength;
  }

  /**
   * Set the reverse object mask
   * @param pReverseObjectMask
   */  
  public void setReverseObjectMask(String pReverseObjectMask)
  {
      this.reverseObjectMask = pReverseObjectMask;
  }
  
  
  /**
   * @return the reverse object mask
   */
  public String getReverseObjectMask()
  {
    return reverseObjectMask;
  }

  /**
   * Set the reverse trim string
   * @param pReverseAliasTrim
   */  
  public void setReverseAliasTrim(String pReverseAliasTrim)
  {
    this.reverseAliasTrim = pReverseAliasTrim;
  }

  
  /**
   * @return the reverse trim string.
   */
  public String getReverseAliasTrim()
  {
    return this.reverseAliasTrim;
  }

  /**
   * Set the reverse agent.
   * @param pLogicalAgent
   */
  public void setReverseAgent(OdiLogicalAgent pLogicalAgent)
  {
     this.reverseAgent.setValue(pLogicalAgent);
  }
  
  /**
   * @return the reverse agent.
   */
  public OdiLogicalAgent getReverseAgent()
  {
     return (OdiLogicalAgent) ValueHolderHelper.getValue(this.reverseAgent);
  }

  
  /**
   * @return true if actual metadata change display is requested.
   */
  public boolean isActualMetadataChangeDisplayRequired()
  {
    return actualMetadataChangeDisplayRequired;
  }

  
  /**
   * set actual metadata change display mode on/off.
   * @param pActualMetadataChangeDisplayRequired
   */
  public void setActualMetadataChangeDisplayRequired(boolean pActualMetadataChangeDisplayRequired)
  {
    this.actualMetadataChangeDisplayRequired = pActualMetadataChangeDisplayRequired;
  }



  /**
   * Sets the data service container to the specified value.
   * @param pDataServiceContainer
   * @pre when not null, the pDataServiceContainer is associated with a data service technology.
   */
  public void setDataServiceContainer(OdiLogicalSchema pDataServiceContainer)
  {
     // Null clears the container. A non-null container must have a technology whose execution
     // channel is AXIS2 or JAXWS.
     if (pDataServiceContainer != null)
     {
       OdiTechnology tech = pDataServiceContainer.getTechnology();
       Assert.notNull(tech, Messages.ERR_MODEL_NO_TECHNOLOGY_DEFINED, pDataServiceContainer.getName());
       Assert.isTrue(   tech.getExecutionChannel().equals(OdiTechnology.ExecutionChannel.AXIS2)
                     || tech.getExecutionChannel().equals(OdiTechnology.ExecutionChannel.JAXWS), 
                        Messages.ERR_MODEL_P_DATA_SERVICE_CONTAINER_ISNT_A_DATA_SERVICE);
     }    
     this.dataServiceContainer.setValue(pDataServiceContainer);    
  }  
  
  
    public OdiLogicalSchema getDataServiceContainer()
    {
        return (OdiLogicalSchema)ValueHolderHelper.getValue(dataServiceContainer);
    }
    
    public void setDataServiceNamespace(String pDataServiceNamespace)
    {
        this.dataServiceNamespace = pDataServiceNamespace;
    }
    
    public String getDataServiceNamespace()
    {
        return this.dataServiceNamespace;
    }
    
    public void setDataServicePackageName(String pDataServicePackageName)
    {
        this.dataServicePackageName = pDataServicePackageName;
    }
    
    public String getDataServicePackageName()
    {
        return this.dataServicePackageName;
    }

    public void setDataServiceDataSourceName(String pDataServiceDataSourceName)
    {
        this.dataServiceDataSourceName = pDataServiceDataSourceName;
    }
    
    public String getDataServiceDataSourceName()
    {
        return this.dataServiceDataSourceName;
    }
 
    public void setDataServiceName(String pDataServiceName)
    {
        this.dataServiceName = pDataServiceName;
    }
    
    public String getDataServiceName()
    {
        return dataServiceName;
    }

  /**
   * Sets the models release tag.
   *
   * @param pReleaseTag  The associated IReleaseTag. 
   */
  public void setReleaseTag(IReleaseTag pReleaseTag)
  {
   // Only the tag's string value is copied. getReleaseTag returns a live view over this field, not
   // the passed object.
   this.releaseTag = (pReleaseTag != null) ? pReleaseTag.getValue() : null;   
  }

  /**
   * Returns the models associated IReleaseTag.
   *
   * @return IReleaseTag
   */
  public IReleaseTag getReleaseTag()
  {
  return mReleaseTag;
  }
   
  /**
   * Release Tag holder class.
   */
    class ReleaseTag implements IReleaseTag
    {
        
        /* (non-Javadoc)
         * @see oracle.odi.domain.IReleaseTag#setValue(java.lang.String)
         */
        @Override
        public void setValue(String pValue)
        {
            releaseTag = pValue;
        }
 
        /* (non-Javadoc)
         * @see oracle.odi.domain.IReleaseTag#getValue()
         */
        @Override
        public String getValue()
        {
            return releaseTag;
        }

        /* (non-Javadoc)
         * @see java.lang.Object#equals(java.lang.Object)
         */
        @Override
        public boolean equals(Object object)
        {
            if (this == object)
            {
                return true;
            }
            
            // Equality is by string value against any IReleaseTag, with two null values counting
            // as equal. hashCode is not overridden.
            if (!(object instanceof IReleaseTag))
            {
                return false;
            }
            
            final IReleaseTag other = (IReleaseTag)object;
            return (this.getValue() == null) ? (other.getValue() == null) 
                                             : this.getValue().equals(other.getValue());
        }
        
    }

    @Override
    public String getDomainInterfaceType()
    {
        return IModel.class.getName();
    }

    /**
     * @return the model code, prefixed with the parent model folder name if any.
     */
    @Override
    public String getQualifiedName()
    {
        // For example, folder "SALES" with code "DW" gives "SALES.DW". Without a folder, the
        // result is just "DW".
        return ((getParentModelFolder() == null) ? "" : getParentModelFolder().getName() + ".") + getCode();
    }

    @Override
    public ILocation getObjectLocation(IContext context)
    {
        try
        {
            // Checked mapping and adapter failures are rethrown unchecked with the same message.
            return new OdiLocationAdapter(getLogicalSchema(), context);
        }
        catch (MappingException ex)
        {
            throw new RuntimeException("Cannot get model location.", ex);
        }
        catch (AdapterException e)
        {
            throw new RuntimeException("Cannot get model location.", e);
        }
    }
    
  
      /** Checks if the JKM is an OGG JKM.
       * 
       */
      private void checkOggJKM()
      {
          Assert.notNull(getJKM(), Messages.ERR_MODEL_NO_KM_IS_DEFINED, "JKM");
          Assert.isTrue(getJKM().isOggJKM(), Messages.ERR_MODEL_JOURNALIZING_KM_IS_NOT_GOLDEN_GATE_JKM);
      }
      
      /** 
       * Gets the Extract process.
       * 
       * @return The Extract Process
       */
      public OdiLogicalSchema getExtractProcess()
      {
          for (ModelExtract extract : this.extractProcesses)
          {
              if (! extract.isInitialLoadProcess())
              {
                  return extract.getExtractProcess();
              }
          }
          return null;
      }
      
      /** 
       * Sets the Extract process.
       * 
       * @param pExtractProcess The new Extract process 
       */
      public void setExtractProcess(OdiLogicalSchema pExtractProcess)
      {
          checkOggJKM();
          OdiLogicalSchema process = getInitialLoadExtractProcess();
          if ((process != null) && (pExtractProcess != null))
          {
              // The extract and initial-load extract must be different logical schemas, compared
              // by global id. This check runs before the type check, so a same-schema error wins
              // over a wrong-type error.
              Assert.isFalse(process.getGlobalId().equals(pExtractProcess.getGlobalId()), Messages.ERR_MODEL_EXTRACT_AND_INITIAL_EXTRACT_PROCESSES_CANNOT_BE_THE_SAME);
          }
          if (pExtractProcess != null)
          {
              // check process type
              Assert.isTrue(OdiLogicalSchema.OggProcessType.EXTRACT.equals(pExtractProcess.getOggProcessType()));
          }
          
          // At most one non-initial-load ModelExtract is kept. The first match is updated in place
          // and a new row is added only when none exists, so repeated calls never create
          // duplicates. Passing null stores a row whose process is null, and that row makes
          // ModelExtract.getInternalId throw.
          boolean wasSet = false;
          for (ModelExtract extract : this.extractProcesses)
          {
              if (! extract.isInitialLoadProcess())
              {
                  extract.setExtractProcess(pExtractProcess);
                  wasSet = true;
                  break;
              }
          }
          if (! wasSet)
          {
              this.extractProcesses.add(new ModelExtract(this, pExtractProcess, false));
          }
      }
      
      /** 
       * Gets the Replicat process.
       * 
       * @return The Replicat Process
       */
      public OdiLogicalSchema getReplicatProcess()
      {
          for (ModelReplicat extractReplicat : this.replicatProcesses)
          {
              if (! extractReplicat.isInitialLoadProcess())
              {
                  return extractReplicat.getReplicatProcess();
              }
          }
          return null;
      }
      
      /** 
       * Sets the Replicat process.
       * 
       * @param pReplicatProcess The new Replicat process 
       */
      public void setReplicatProcess(OdiLogicalSchema pReplicatProcess)
      {
          checkOggJKM();
          OdiLogicalSchema process = getInitialLoadReplicatProcess();
          if ((process != null) && (pReplicatProcess != null))
          {
              Assert.isFalse(process.getGlobalId().equals(pReplicatProcess.getGlobalId()), Messages.ERR_MODEL_REPLICAT_AND_INITIAL_REPLICAT_PROCESSES_CANNOT_BE_THE_SAME);
          }
          if (pReplicatProcess != null)
          {
              // check process type
              Assert.isTrue(OdiLogicalSchema.OggProcessType.REPLICAT.equals(pReplicatProcess.getOggProcessType()));
          }
          
          // A Replicat row records the Extract it pairs with, so the regular Extract must already
          // be set. Otherwise the assertion fails here, after the Replicat checks have already
          // passed.
          OdiLogicalSchema extractProcess = getExtractProcess();
          Assert.notNull(extractProcess, "Extract process");
          boolean wasSet = false;
          for (ModelReplicat extractReplicat : this.replicatProcesses)
          {
              if (! extractReplicat.isInitialLoadProcess())
              {
                  // The stored Extract is refreshed on every call, so a Replicat row always points
                  // at the current regular Extract, even if that Extract changed since the row was
                  // created.
                  extractReplicat.setExtractProcess(extractProcess);
                  extractReplicat.setReplicatProcess(pReplicatProcess);
                  wasSet = true;
                  break;
              }
          }
          if (! wasSet)
          {
              this.replicatProcesses.add(new ModelReplicat(this, extractProcess, pReplicatProcess, false));
          }
      }
      
      /** 
       * Gets the initial load process.
       * 
       * @return The initial load Process
       */
      public OdiLogicalSchema getInitialLoadExtractProcess()
      {
          for (ModelExtract extract : this.extractProcesses)
          {
              if (extract.isInitialLoadProcess())
              {
                  return extract.getExtractProcess();
              }
          }
          return null;
      
      }
      
      /** 
       * Sets the initial load process.
       * 
       * @param pInitialLoadExtractProcess The new initial load process 
       * @odi.operation
       *  Alters the inital load extract model.
       */
      public void setInitialLoadExtractProcess(OdiLogicalSchema pInitialLoadExtractProcess)
      {
          checkOggJKM();
          // Checks the process is not the same than the oggExtract
          OdiLogicalSchema process = getExtractProcess();
          if ((process != null) && (pInitialLoadExtractProcess != null))
          {
              Assert.isFalse(process.getGlobalId().equals(pInitialLoadExtractProcess.getGlobalId()), Messages.ERR_MODEL_EXTRACT_AND_INITIAL_EXTRACT_PROCESSES_CANNOT_BE_THE_SAME);
          }

          if (pInitialLoadExtractProcess != null)
          {
              // check process type
              Assert.isTrue(OdiLogicalSchema.OggProcessType.EXTRACT.equals(pInitialLoadExtractProcess.getOggProcessType()));
          }
          
          boolean wasSet = false;
          for (ModelExtract extract : this.extractProcesses)
          {
              if (extract.isInitialLoadProcess())
              {
                  extract.setExtractProcess(pInitialLoadExtractProcess);
                  wasSet = true;
                  break;
              }
          }
          if (! wasSet)
          {
              this.extractProcesses.add(new ModelExtract(this, pInitialLoadExtractProcess, true));
          }
 
      
      }
      
      /** 
       * Gets the  initial load Replicat process.
       * 
       * @return The  initial load Replicat Process
       */
      public OdiLogicalSchema getInitialLoadReplicatProcess()
      {
          for (ModelReplicat extractReplicat : this.replicatProcesses)
          {
              if (extractReplicat.isInitialLoadProcess())
              {
                  return extractReplicat.getReplicatProcess();
              }
          }
          return null;
      }
      
      /** 
       * Sets the  initial load Replicat process.
       * 
       * @param pInitialLoadReplicatProcess The new  initial load Replicat process 
       * @odi.operation
       *   Alters the inital load Replicat model.
       */
      public void setInitialLoadReplicatProcess(OdiLogicalSchema pInitialLoadReplicatProcess)
      {
          checkOggJKM();
          // Checks the process is not the same than the oggReplicat
          OdiLogicalSchema process = getReplicatProcess();
          if ((process != null) && (pInitialLoadReplicatProcess != null))
          {
              Assert.isFalse(process.getGlobalId().equals(pInitialLoadReplicatProcess.getGlobalId()), Messages.ERR_MODEL_REPLICAT_AND_INITIAL_REPLICAT_PROCESSES_CANNOT_BE_THE_SAME);
          }
          if (pInitialLoadReplicatProcess != null)
          {
              // check process type
              Assert.isTrue(OdiLogicalSchema.OggProcessType.REPLICAT.equals(pInitialLoadReplicatProcess.getOggProcessType()));
          }
          
          // The initial-load Replicat is paired with the initial-load Extract, never with the
          // regular one. The initial-load Extract must therefore be set first.
          OdiLogicalSchema initialLoadExtractProcess = getInitialLoadExtractProcess();
          Assert.notNull(initialLoadExtractProcess, "Initial load extract process");
          boolean wasSet = false;
          for (ModelReplicat extractReplicat : this.replicatProcesses)
          {
              if (extractReplicat.isInitialLoadProcess())
              {
                  extractReplicat.setExtractProcess(initialLoadExtractProcess);
                  extractReplicat.setReplicatProcess(pInitialLoadReplicatProcess);
                  wasSet = true;
                  break;
              }
          }
          if (! wasSet)
          {
              this.replicatProcesses.add(new ModelReplicat(this, initialLoadExtractProcess, pInitialLoadReplicatProcess, true));
          }
      }
      
      /**
       * Model extract model.
       */
      static class ModelExtract extends AbstractRepositoryEntity
      {
          private ValueHolderInterface model = new ValueHolder();
          private ValueHolderInterface extractProcess = new ValueHolder();
          private boolean initialLoadProcess;

          public ModelExtract()
          {}
      
          public ModelExtract(OdiModel pModel, OdiLogicalSchema pExtractProcess, boolean pInitialLoadProcess)
          {
              this.model.setValue(pModel);
              this.extractProcess.setValue(pExtractProcess);
              this.initialLoadProcess = pInitialLoadProcess;
          }
      
          public OdiLogicalSchema getExtractProcess()
          {
              return (OdiLogicalSchema)ValueHolderHelper.getValue(extractProcess);
          }
      
          public void setExtractProcess(OdiLogicalSchema pExtractProcess)
          {
              this.extractProcess.setValue(pExtractProcess);
          }
      
          public boolean isInitialLoadProcess()
          {
              return this.initialLoadProcess;
          }
      
          @Override
          public Serializable getInternalId()
          {
              // The key is (model id, extract global id). It needs a persisted model id and a
              // non-null extract process, or this dereference throws.
              return new ModelExtractId(((OdiModel)ValueHolderHelper.getValue(model)).getModelId(),
                                        ((OdiLogicalSchema)ValueHolderHelper.getValue(extractProcess)).getGlobalId());
          }
          

          /* (non-Javadoc)
           * @see oracle.odi.domain.IRepositoryEntity#getSecurityContainer()
           */
          @Override
          public IRepositoryEntity getSecurityContainer()
          {
             return null;
          }

          /**
           * internal id class for modelExtract.
           */
          class ModelExtractId implements Serializable
          {
              private Number model;
              private String extractProcess;
              
              private ModelExtractId(Number pModelId, String pExtractProcessGuid)
              {
                  model = pModelId;
                  extractProcess = pExtractProcessGuid;
              }
              
              @Override
              public int hashCode()
              {
                  // Both parts are assumed non-null. This is the usual 31-multiplier combination,
                  // and it must match the fields compared in equals.
                  int result = model.hashCode();
                  result = 31 * result + extractProcess.hashCode();
                  return result;
              }
              
              @Override
              public boolean equals(Object o)
              {
                  if (this == o)
                  {
                      return true;
                  }
                  if ((o == null) || (getClass() != o.getClass()))
                  {
                      return false;
                  }

                  final ModelExtractId that = (ModelExtractId)o;

                  return    extractProcess.equals(that.extractProcess)
                         && model.equals(that.model);
              }
          }

      }
      
      /**
       * Model Replicat model.
       */
      static class ModelReplicat extends AbstractRepositoryEntity
      {
          private ValueHolderInterface model = new ValueHolder();
          private ValueHolderInterface extractProcess = new ValueHolder();
          private ValueHolderInterface replicatProcess = new ValueHolder();
          private boolean initialLoadProcess;
          
          public ModelReplicat()
          {}
      
          public ModelReplicat(OdiModel pModel, 
                               OdiLogicalSchema pExtractProcess, 
                               OdiLogicalSchema pReplicatProcess,
                               boolean pInitialLoadProcess)
          {
              this.model.setValue(pModel);
              this.extractProcess.setValue(pExtractProcess);
              this.replicatProcess.setValue(pReplicatProcess);
              this.initialLoadProcess = pInitialLoadProcess;
          }
      
          public void setExtractProcess(OdiLogicalSchema pExtractProcess)
          {
              this.extractProcess.setValue(pExtractProcess);
          }
      
          public OdiLogicalSchema getReplicatProcess()
          {
              return (OdiLogicalSchema)ValueHolderHelper.getValue(replicatProcess);
          }
      
          public void setReplicatProcess(OdiLogicalSchema pReplicatProcess)
          {
              this.replicatProcess.setValue(pReplicatProcess);
          }
      
          public boolean isInitialLoadProcess()
          {
              return this.initialLoadProcess;
          }
      
          @Override
          public Serializable getInternalId()
          {
              // The key includes the replicat global id, so the replicat process must be non-null
              // here even though ModelReplicatId itself tolerates a null replicat value.
              return new ModelReplicatId(((OdiModel)ValueHolderHelper.getValue(this.model)).getModelId(),
                                         ((OdiLogicalSchema)ValueHolderHelper.getValue(this.extractProcess)).getGlobalId(),
                                         ((OdiLogicalSchema)ValueHolderHelper.getValue(this.replicatProcess)).getGlobalId());
              
          }
          

          /* (non-Javadoc)
           * @see oracle.odi.domain.IRepositoryEntity#getSecurityContainer()
           */
          @Override
          public IRepositoryEntity getSecurityContainer()
          {
             return null;
          }
          
          /**
           * Internal id class for ModelReplicat.
           */
          class ModelReplicatId implements Serializable
          {
              private Number model;
              private String extractProcess;
              private String replicatProcess;
              
              private ModelReplicatId(Number pModelId, String pExtractProcessGuid, String pReplicatProcessGuid)
              {
                  model = pModelId;
                  extractProcess = pExtractProcessGuid;
                  replicatProcess = pReplicatProcessGuid;
              }
              
              @Override
              public int hashCode()
              {
                  int result = model.hashCode();
                  result = 31 * result + extractProcess.hashCode();
                  // A null replicat contributes 0, so hashCode stays consistent with equals, which
                  // treats two null replicat values as equal.
                  result = 31 * result + ((replicatProcess != null) ? replicatProcess.hashCode() : 0);
                  return result;
              }
              
              @Override
              public boolean equals(Object o)
              {
                  if (this == o)
                  {
                      return true;
                  }
                  if ((o == null) || (getClass() != o.getClass()))
                  {
                      return false;
                  }

                  final ModelReplicatId that = (ModelReplicatId)o;

                  return    extractProcess.equals(that.extractProcess)
                         && model.equals(that.model)
                         && ((replicatProcess != null) ? replicatProcess.equals(that.replicatProcess) : that.replicatProcess == null);
              }
          }          
      }
    
    /**
       * Retrieves the data store collection of this object.
       * @return the dattastores collection of this object.
         */ 
    @Override
    public Collection<OdiDataStore> getDataStores()
    {
        if (getGlobalSubModel() == null)
        {
            return new Vector<OdiDataStore>();
        }
        return getGlobalSubModel().getDataStores();
    } 

    /**
     * @return The Generic Model
     */
    public OdiModel getGenericModel()
    {
        return (OdiModel) ValueHolderHelper.getValue(this.genericModel);
    }

    private void setGenericModel(OdiModel pGenericModel)
    {
        this.genericModel.setValue(pGenericModel);
    }

    
    /**
     * Retrieves the non generic models collection of this object.
     * Modification of the collection does not influence this object.
     * @return the non generic models collection of this object.
     */
    public Collection<OdiModel> getNonGenericModels()
    {
        return Collections.unmodifiableCollection(this.nonGenericModels);
    }

    /**
     *  Retrieves the non generic models collection for the specified technology
     *  of this object.
     *  Modification of the collection does not influence this object.
     * @param pTechnology - the technology
     * @return the non generic models collection associated to the specific technology.
     */
    public Collection<OdiModel> getNonGenericModels(OdiTechnology pTechnology)
    {
        Assert.notNull(pTechnology,"pTechnology");
        
        Collection<OdiModel> nonGenericModelsByTech = new ArrayList<OdiModel>();
        Iterator<OdiModel> modelIter = this.nonGenericModels.iterator();
        while(modelIter.hasNext())
        {
            OdiModel model = modelIter.next();
            // Assumes every non-generic model has a technology, or this dereference throws.
            // Matching uses OdiTechnology.equals.
            if (model.getTechnology().equals(pTechnology))
            {
                nonGenericModelsByTech.add(model);
            }
        }
        return Collections.unmodifiableCollection(nonGenericModelsByTech);
    }

    /**
     * Adds pNonGenericModel to the collection.
     * @param pNonGenericModel
     */
    public void addNonGenericModel(OdiModel pNonGenericModel)
    {
        Assert.notNull(pNonGenericModel, "pNonGenericModel");
        // Links run only from a generic-technology model to a non-generic one.
        Assert.isTrue(getTechnology().isGeneric(), Messages.ERR_NOT_GENERIC_MODEL, getName());
        Assert.isFalse(pNonGenericModel.getTechnology().isGeneric(), 
                       Messages.ERR_NOT_NONGENERIC_MODEL, pNonGenericModel.getName());
        
        // A model has at most one generic model. Re-adding to the same parent is a no-op, while a
        // different parent is first detached through its removeNonGenericModel, so both sides stay
        // consistent.
        if (pNonGenericModel.getGenericModel() != null)
        {
            if (pNonGenericModel.getGenericModel().equals(this))
            {
                return;
            }
            else
            {
                pNonGenericModel.getGenericModel().removeNonGenericModel(pNonGenericModel);
            }
        }
        // Both sides of the link are updated here. The collection and the back-reference must
        // change together.
        this.nonGenericModels.add(pNonGenericModel);
        pNonGenericModel.setGenericModel(this);
        
    }
    
    /**
     * Remove pNonGenericModel from the collection.
     * @param pNonGenericModel
     */
    public void removeNonGenericModel(OdiModel pNonGenericModel)
    {
        Assert.notNull(pNonGenericModel, "pNonGenericModel");
        Assert.isTrue((   (pNonGenericModel.getGenericModel() != null)
                       && pNonGenericModel.getGenericModel().equals(this)),
                       Messages.ERR_GENERAL_PARAMETER_DOESNT_BELONG, "pNonGenericModel", "OdiModel");
        this.nonGenericModels.remove(pNonGenericModel);
        // Clears the back-reference so the removed model no longer points at this generic model.
        pNonGenericModel.setGenericModel(null);
    }
}
