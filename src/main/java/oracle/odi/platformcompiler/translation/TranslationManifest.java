/*
 * Holds the state of a technology switch: which logical schemas move from one technology to
 * another, and how KMs, action groups, source sets and datatypes are translated across that move.
 * Callers first register schemas, models, source-set connections and default action-group rules
 * through the add methods. refreshAllObjects then resolves models and destination technologies
 * from the repository, loads every project KM, and derives the KM, source-set and action-group
 * translations. The order matters because the later refresh steps read the schema destinations and
 * the KM list that refreshWithODIConnection fills. getXLateDT reads the datatype matrix that
 * buildDtMatrix builds from the origin and destination technology codes.
 */
package oracle.odi.platformcompiler.translation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oracle.odi.core.OdiInstance;
import oracle.odi.domain.model.OdiModel;
import oracle.odi.domain.project.OdiKM;
import oracle.odi.domain.project.OdiProject;
import oracle.odi.domain.project.finder.IOdiKMFinder;
import oracle.odi.domain.project.finder.IOdiProjectFinder;
import oracle.odi.domain.topology.OdiDataType;
import oracle.odi.domain.topology.OdiLogicalSchema;
import oracle.odi.domain.topology.OdiTechnology;
import oracle.odi.domain.topology.finder.IOdiDataTypeFinder;
import oracle.odi.domain.topology.finder.IOdiLogicalSchemaFinder;
import oracle.odi.domain.topology.finder.IOdiTechnologyFinder;
import oracle.odi.platformcompiler.OdiIgnorableKMOption;
import oracle.odi.platformcompiler.OdiKMTranslationMap;
import oracle.odi.platformcompiler.OdiTechnologySwitchException;
import oracle.odi.platformcompiler.translation.objects.KM;
import oracle.odi.platformcompiler.translation.objects.KMOption;
import oracle.odi.platformcompiler.translation.objects.LSchemaActionGroupKey;
import oracle.odi.platformcompiler.translation.objects.LSchemaConnection;
import oracle.odi.platformcompiler.translation.objects.LSchemaKMKey;
import oracle.odi.platformcompiler.translation.objects.SourceSet;
import oracle.odi.platformcompiler.translation.objects.TechnoActionGroupTechnoKey;
import oracle.odi.platformcompiler.translation.objects.TechnoConv;
import oracle.odi.platformcompiler.translation.objects.TechnoDTKey;

import org.springframework.util.Assert;

public class TranslationManifest 
{

  /**
   * Only set and read through its accessors; no other method here reads it.
   */
  private String mContextCode=null;
  
  /**
   * Logical schema name mapped to its origin technology and destination technology. The
   * destination stays null until the three-argument add or addLogicalSchemaConvertTo sets it.
   */
  private Map<String,TechnoConv> mLogicalSchemas = new LinkedHashMap<String,TechnoConv>();
  
  /**
   * A null value means the schema/KM pair is known but has no replacement yet. containsKM can tell
   * that case apart from an absent pair, while getKM returns null for both.
   */
  private Map<LSchemaKMKey,KM> mKMs = new LinkedHashMap<LSchemaKMKey,KM>();
  
  /**
   * A null value marks a known action group that has no translation yet, as with mKMs.
   */
  private Map<LSchemaActionGroupKey,String> mActionGroups = new LinkedHashMap<LSchemaActionGroupKey,String>();
  
  /**
   * Source set mapped to the destination KM chosen by refreshSrcSetKMAllocation.
   */
  private Map<SourceSet,KM> mSourceSets = new LinkedHashMap<SourceSet,KM>();
  
  /**
   * Source set mapped to its source logical schema, target logical schema and original KM.
   */
  private Map<SourceSet,LSchemaConnection> mSourceSetLSchema = new LinkedHashMap<SourceSet,LSchemaConnection>();
  
  /**
   * Datatype translations derived from the repository by buildDtMatrix.
   */
  private Map<TechnoDTKey,DestDatatype> mDtMatrix = new LinkedHashMap<TechnoDTKey,DestDatatype>();
  
  /**
   * Replaced by the constructor argument. It is checked before mDtMatrix, and its keys also carry
   * a length.
   */
  private Map<TechnoDTKey,DestDatatype> mDtMatrixOverride = new LinkedHashMap<TechnoDTKey,DestDatatype>();
  
  /**
   * Every KM loaded from the repository projects, kept free of duplicates by addKMtoList.
   */
  private List<KM> mListOfKms = new ArrayList<KM>();
  
  /**
   * Origin technology per schema name, consulted by the one-argument addLogicalSchema.
   */
  private Map<String,String> mOrigLSchemaTech = new LinkedHashMap<String,String>();
  
  /**
   * Model id mapped to its logical schema name. The value is null until refreshWithODIConnection
   * resolves it from the repository.
   */
  private Map<Long,String> mIModLogicalSchemaMap = new LinkedHashMap<Long,String>();
  
  /**
   * Only stored and returned here.
   */
  private Map<Long,Long> mFolderProjects = new LinkedHashMap<Long,Long>();
  
  /**
   * May be null; isIgnorableKMOption then treats every option as non-ignorable.
   */
  private List<OdiIgnorableKMOption> mIgnorableKMOptions;
  
  /**
   * Default KM translation rules keyed by origin technology, KM name and destination technology.
   * For source sets, the technology arguments are "from->to" pairs.
   */
  private OdiKMTranslationMap mDefaultKMXlation;
  
  /**
   * The key holds the origin technology, origin action group and destination technology; the value
   * is the destination action group.
   */
  private Map<TechnoActionGroupTechnoKey,String> mDefaultActionGroupXlation = new LinkedHashMap<TechnoActionGroupTechnoKey,String>();
  /**
   * Native sequence paths grouped by logical schema name.
   */
  private Map<String,List<String>> mLSchemaNativeSequences = new LinkedHashMap<String,List<String>>();
  
  /**
   * The KM map and the datatype override map must be non-null. The ignorable-option list may be
   * null.
   */
  public TranslationManifest(OdiKMTranslationMap pDefaultKMXlation, Map<TechnoDTKey,DestDatatype> pDTTranslationOverride, List<OdiIgnorableKMOption> pIgnorableKMOptions)
  {
    Assert.notNull(pDefaultKMXlation);
    Assert.notNull(pDTTranslationOverride);
    
    mDefaultKMXlation = pDefaultKMXlation;
    // The caller's map is stored as given rather than copied into the field's initial map.
    mDtMatrixOverride = pDTTranslationOverride;
    mIgnorableKMOptions = pIgnorableKMOptions;
  }
  
  /**
   * Falls back to "ORACLE" when no origin technology was registered for the schema. Any existing
   * entry is replaced, so a destination already set for it is lost.
   */
  public void addLogicalSchema(String lSchemaName)
  {
    String origTechCode = "ORACLE";
    if (getOrigLSchemaTech().containsKey(lSchemaName))
    {
      origTechCode = getOrigLSchemaTech().get(lSchemaName);
    }
    
    mLogicalSchemas.put(lSchemaName, new TechnoConv(origTechCode,null));
  }
  
  public void addLogicalSchema(String lSchemaName, String origTechCode)
  {
    mLogicalSchemas.put(lSchemaName, new TechnoConv(origTechCode,null));
  }
  
  public void addLogicalSchema(String lSchemaName, String origTechCode, String convertToTechCode)
  {
    mLogicalSchemas.put(lSchemaName, new TechnoConv(origTechCode,convertToTechCode));
  }
  
  /**
   * The schema must already be registered; otherwise get returns null and the call fails with a
   * NullPointerException.
   */
  public void addLogicalSchemaConvertTo(String lSchemaName, String convertToTechCode)
  {
    mLogicalSchemas.get(lSchemaName).setTechnoTo(convertToTechCode);
  }
  
  public Map<String,TechnoConv> getLSchemas()
  {
    return mLogicalSchemas;
  }
  
  /**
   * True only for a registered schema whose TechnoConv reports that it is not the same technology.
   * Unregistered schemas are never translated.
   */
  public boolean doTranslateLogicalSchema(String logicalSchema)
  {
    if (mLogicalSchemas.containsKey(logicalSchema))
    {
      return (!mLogicalSchemas.get(logicalSchema).isSameTech());
    }
    
    return false;
  }
  
  /**
   * Returns distinct origin technologies in schema insertion order. For example, schemas A=ORACLE,
   * B=ORACLE and C=DB2 give [ORACLE, DB2].
   */
  public List<String> getOrigTechCodes()
  {
    List<String> retVal = new ArrayList<String>();
    
    for (TechnoConv techConv : mLogicalSchemas.values())
    {
      if (!retVal.contains(techConv.getTechnoFrom()))
      {
        retVal.add(techConv.getTechnoFrom());
      }
    }
    return retVal;
  }
  
  /**
   * Also true when no schema is registered at all, since the unmapped list is then empty.
   */
  public boolean areLogicalSchemasSet()
  {
    return (getUnmappedLogicalSchemas().size() == 0)?true:false;
  }
  
  public List<String> getUnmappedLogicalSchemas()
  {
    ArrayList<String> retList = new ArrayList<String>();
    
    for (String lSchema : mLogicalSchemas.keySet())
    {
      if (!mLogicalSchemas.get(lSchema).isMapped())
      {
        retList.add(lSchema);
      }
    }
    
    return retList;
  }
  
  /**
   * Returns distinct destination technologies in first-seen order, which buildDtMatrix pairs with
   * each origin technology.
   */
  public List<String> getDestTechCodes()
  {
    ArrayList<String> retVal = new ArrayList<String>();
    
    for (TechnoConv techConv : mLogicalSchemas.values())
    {
      if (!retVal.contains(techConv.getTechnoTo()))
      {
        retVal.add(techConv.getTechnoTo());
      }
    }
    
    return retVal;
  }
  
  public void addKM(String lSchemaName, KM origKM)
  {
    mKMs.put(new LSchemaKMKey(lSchemaName, origKM), null);
  }
  
  public void addKM(String lSchemaName, KM origKM, KM convertToKM)
  {
    mKMs.put(new LSchemaKMKey(lSchemaName, origKM), convertToKM);
  }
  
  /**
   * Builds a probe KM carrying only the id. The lookup therefore succeeds only if LSchemaKMKey
   * equality matches on that id.
   */
  public KM getKM(String lSchemaName, Long iTrt)
  {
    return mKMs.get(new LSchemaKMKey(lSchemaName, new KM(null,iTrt,null,null)));
  }
  
  /**
   * Searches replacement KMs rather than originals, skips null values, and returns the first one
   * with the id in insertion order.
   */
  public KM getTargetKM(Long iTrt)
  {
    for (KM km : mKMs.values())
    {
      if (km != null && km.getITrt().equals(iTrt))
      {
        return km;
      }
    }
    
    return null;
  }

  public boolean containsKM(String lSchemaName,Long iTrt)
  {
    return mKMs.containsKey(new LSchemaKMKey(lSchemaName, new KM(null,iTrt,null,null)));
  }
  
  public Map<LSchemaKMKey,KM> getKMs()
  {
    return mKMs;
  }

  public void addIModLSchemaMap(Long iMod, String lSchemaName)
  {
    mIModLogicalSchemaMap.put(iMod, lSchemaName);
  }
  
  public void addIMod(Long iMod)
  {
    mIModLogicalSchemaMap.put(iMod, null);
  }
  
  public Map<Long,String> getIModLogicalSchemaMaps()
  {
    return mIModLogicalSchemaMap;
  }

  public void addActionGroup(String lSchemaName, String origActionGroupCode)
  {
    mActionGroups.put(new LSchemaActionGroupKey(lSchemaName, origActionGroupCode), null);
  }
  
  public void addActionGroup(String lSchemaName, String origActionGroupCode, String convertToActionGroup)
  {
    mActionGroups.put(new LSchemaActionGroupKey(lSchemaName, origActionGroupCode), convertToActionGroup);
  }
  
  public String getActionGroup(String lSchemaName, String actionGroupCode)
  {
    LSchemaActionGroupKey lookupVal = new LSchemaActionGroupKey(lSchemaName, actionGroupCode); 
    return mActionGroups.get(lookupVal);
  }
  
  /**
   * Returns the argument itself when it appears as any destination action group, so a non-null
   * result is a membership test.
   */
  public String getTargetActionGroup(String actionGroupCode)
  {
    for (String actGroup : mActionGroups.values())
    {
      if (actGroup != null && actGroup.equals(actionGroupCode))
      {
        return actGroup;
      }
    }

    return null;
  }

  public boolean containsActionGroup(String lSchemaName, String actionGroupCode)
  {
    LSchemaActionGroupKey lookupVal = new LSchemaActionGroupKey(lSchemaName, actionGroupCode); 
    return mActionGroups.containsKey(lookupVal);
  }
  
  public Map<LSchemaActionGroupKey,String> getActionGroups()
  {
    return mActionGroups;
  }

  /**
   * Builds the union of origin action groups from the rule keys and destination groups from the
   * rule values, without duplicates. Key groups come first.
   */
  public List<String> getListOfAllActionGroups()
  {
    List<String> retVal = new ArrayList<String>();
    
    for (TechnoActionGroupTechnoKey key : mDefaultActionGroupXlation.keySet())
    {
      if (!retVal.contains(key.getActionGroup()))
      {
        retVal.add(key.getActionGroup());
      }
    }
    
    for (String actionGroup : mDefaultActionGroupXlation.values())
    {
      if (!retVal.contains(actionGroup))
      {
        retVal.add(actionGroup);
      }
    }
    
    return retVal;
  }
  
  public void addSourceSet(SourceSet srcSet, KM convertToKM)
  {
    mSourceSets.put(srcSet, convertToKM);
  }
  
  public void removeSourceSet(SourceSet srcSet)
  {
    mSourceSets.remove(srcSet);
  }
  
  public Map<SourceSet,KM> getSourceSets()
  {
    return mSourceSets;
  }
  
  /**
   * Relies on KM equality, so a KM reloaded on a later refresh is not added twice if it compares
   * equal.
   */
  public void addKMtoList(KM km)
  {
    if (!mListOfKms.contains(km))
    {
      mListOfKms.add(km);
    }
  }
  
  /**
   * Returns the first KM whose equals accepts the given id, or null when none does.
   */
  public KM getKMById(Long iTrt)
  {
    for (KM retVal : mListOfKms)
    {
      if (retVal.equals(iTrt))
      {
        return retVal;
      }
    }
    return null;
  }
  
  public List<KM> getListOfKms()
  {
    return mListOfKms;
  }

  public void addDefaultActionGroupXLation(String origTech, String origActionGroup, String destTech, String destActionGroup)
  {
    mDefaultActionGroupXlation.put(new TechnoActionGroupTechnoKey(origTech, origActionGroup, destTech), destActionGroup);
  }

  public Map<TechnoDTKey,DestDatatype> getDtMatrix()
  {
    return mDtMatrix;
  }

  /**
   * Returns the override for the exact length first, then the length-free matrix entry, and null
   * when neither exists. For example, ORACLE VARCHAR2 with length 4000 to DB2 first checks key
   * (ORACLE, VARCHAR2, DB2, 4000) in the overrides, then (ORACLE, VARCHAR2, DB2) in the matrix.
   */
  public DestDatatype getXLateDT(String origTech, String dt, String destTech, Long origLength)
  {
    //If source tech is same as destination tech, then don't do any translation 
    if (origTech.equals(destTech))
    {
      return new DestDatatype(dt,null);
    }
    
    DestDatatype retDt = getXLatedDatatypeOverride(new TechnoDTKey(origTech,dt, destTech, origLength));
    if (retDt != null)
    {
      return retDt;
    }
    
    return getXLatedDatatype(new TechnoDTKey(origTech,dt, destTech));
  }
  
  /**
   * Scans the keys with equals instead of calling get, so a match depends only on
   * TechnoDTKey.equals.
   */
  private DestDatatype getXLatedDatatype(TechnoDTKey dtKey)
  {
    for (TechnoDTKey key : mDtMatrix.keySet())
    {
      if (key.equals(dtKey))
      {
        return mDtMatrix.get(key);
      }
    }
    
    return null;
  }

  private DestDatatype getXLatedDatatypeOverride(TechnoDTKey dtKey)
  {
    for (TechnoDTKey key : mDtMatrixOverride.keySet())
    {
      if (key.equals(dtKey))
      {
        return mDtMatrixOverride.get(key);
      }
    }
    
    return null;
  }

  /**
   * Replaces any earlier connection recorded for the same source set.
   */
  public void addLSchemaConvToSourceSetList(SourceSet srcSet, String sourceLSchema, String targetLSchema, KM origKM)
  {
    mSourceSetLSchema.put(srcSet, new LSchemaConnection(sourceLSchema,targetLSchema,origKM));
  }
  
  /**
   * Keeps the existing source schema and original KM and swaps in a new target. The source set
   * must have been registered through the four-argument overload.
   */
  public void addLSchemaConvToSourceSetList(SourceSet srcSet, String targetLSchema) throws OdiTechnologySwitchException
  {
    if (mSourceSetLSchema.containsKey(srcSet))
    {
      String existingSourceLSchema = mSourceSetLSchema.get(srcSet).getSourceLSchema();
      KM existingOrigKM = mSourceSetLSchema.get(srcSet).getOrigKM();
      mSourceSetLSchema.put(srcSet, new LSchemaConnection(existingSourceLSchema,targetLSchema,existingOrigKM));
    }
    else
    {
      throw new OdiTechnologySwitchException("SourceSet " + srcSet + " not found");
    }
  }
  
  /**
   * Mirror of the target setter: this keeps the existing target schema and KM and replaces the
   * source.
   */
  public void addLSchemaConvFromSourceSetList(SourceSet srcSet, String sourceLSchema) throws OdiTechnologySwitchException
  {
    if (mSourceSetLSchema.containsKey(srcSet))
    {
      // Despite its name, this local holds the existing target schema.
      String existingSourceLSchema = mSourceSetLSchema.get(srcSet).getTargetLSchema();
      KM existingOrigKM = mSourceSetLSchema.get(srcSet).getOrigKM();
      mSourceSetLSchema.put(srcSet, new LSchemaConnection(sourceLSchema,existingSourceLSchema,existingOrigKM));
    }
    else
    {
      throw new OdiTechnologySwitchException("SourceSet " + srcSet + " not found");
    }
  }
  
  public Map<SourceSet,LSchemaConnection> getSourceSetLSchema()
  {
    return mSourceSetLSchema;
  }
 
  public void addOrigLSchemaTech(String lSchemaName, String techCode)
  {
    mOrigLSchemaTech.put(lSchemaName, techCode);
  }
  
  public Map<String,String> getOrigLSchemaTech()
  {
    return mOrigLSchemaTech;
  }
  
  public void addFolderProject(Long iFolder, Long iProject)
  {
    mFolderProjects.put(iFolder,iProject);
  }
  
  public Map<Long,Long> getFolderProjects()
  {
    return mFolderProjects;
  }
  
  /**
   * For each origin technology, each of its datatypes and each destination technology, records the
   * converted datatype when the repository defines one. Destinations must be set first, since
   * getDestTechCodes reads them.
   */
  public void buildDtMatrix(OdiInstance odiInstance)
  {
    for (String origCode : getOrigTechCodes())
    {
      OdiTechnology sourceTech = ((IOdiTechnologyFinder)odiInstance.getTransactionalEntityManager().getFinder(OdiTechnology.class)).findByCode(origCode);
      for (OdiDataType dt : sourceTech.getDataTypes())
      {
        for (String destCode : getDestTechCodes())
        {
          TechnoDTKey techDTKey =  new TechnoDTKey(origCode,dt.getCode(), destCode);
          
          OdiTechnology destTech = ((IOdiTechnologyFinder)odiInstance.getTransactionalEntityManager().getFinder(OdiTechnology.class)).findByCode(destCode);
          OdiDataType destDt = dt.getConvertedDataType(destTech);
          
          if (destDt != null)
          {
            addDtTranslation(techDTKey, new DestDatatype(destDt.getCode(),null));
          }
        }
      }
    }
  }
  
  /**
   * Every override must name a datatype that exists on its destination technology. The first one
   * missing raises the exception.
   */
  public void checkOverriddenDataTypes(OdiInstance pOdiInstance) throws OdiTechnologySwitchException
  {
    for (TechnoDTKey key : mDtMatrixOverride.keySet())
    {
      if (((IOdiDataTypeFinder)pOdiInstance.getTransactionalEntityManager().getFinder(OdiDataType.class)).findByTechnology(key.getDestTechno(), mDtMatrixOverride.get(key).getDatatypeCode()) == null)
      {
        throw new OdiTechnologySwitchException("Datatype " + mDtMatrixOverride.get(key).getDatatypeCode() + " doesn't exist on technology " + key.getDestTechno());
      }
    }
  }
  
  private void addDtTranslation(TechnoDTKey pTechDTKey, DestDatatype pDestDt)
  {
    mDtMatrix.put(pTechDTKey, pDestDt);
  }

  /**
   * Runs three steps: resolve models that still lack a schema, take each schema's destination
   * technology from the repository, then load all project KMs.
   */
  public void refreshWithODIConnection(OdiInstance odiInstance)
  {
    //Models without a logical schema yet are mapped to the logical
    //schema they use in the repository.
    
    for (Long iMod : mIModLogicalSchemaMap.keySet())
    {
      if (mIModLogicalSchemaMap.get(iMod) == null)
      {
        String lSchemaName = ((OdiModel)odiInstance.getTransactionalEntityManager().getFinder(OdiModel.class).findById(iMod)).getLogicalSchema().getName();
        
        // Replacing the value of an existing key is not a structural change to the map, so the
        // loop over its key set can continue.
        addIModLSchemaMap(iMod,lSchemaName);
        // Registers the schema with its recorded origin technology, or "ORACLE", replacing any
        // earlier entry for that name.
        addLogicalSchema(lSchemaName);
      }
    }
    
    
    for (String lSchema : getLSchemas().keySet())
    {
      OdiLogicalSchema odiLogicalSchema = ((IOdiLogicalSchemaFinder)odiInstance.getTransactionalEntityManager().getFinder(OdiLogicalSchema.class)).findByName(lSchema);
      // Schemas with no repository match keep whatever destination they already had.
      if (odiLogicalSchema != null)
      {
        addLogicalSchemaConvertTo(lSchema,odiLogicalSchema.getTechnology().getInternalName());
      }
    }
    
    for (OdiProject proj : (Collection<OdiProject>) ((IOdiProjectFinder)odiInstance.getTransactionalEntityManager().getFinder(OdiProject.class)).findAll())
    {
      for (OdiKM km : ((IOdiKMFinder<OdiKM>)odiInstance.getTransactionalEntityManager().getFinder(OdiKM.class)).findByProject(proj.getCode()))
      {
        addKMtoList(new KM(km));
      }
    }
  }
  
  /**
   * Finds the KM in mListOfKms that owns the option, then looks up that KM's replacement for the
   * schema. Throws when no replacement is recorded.
   */
  public Long getNewKMOptionID(String lSchemaName,Long origOptionId) throws OdiTechnologySwitchException
  {
    KM origKM = getKMbyOptionID(origOptionId);
    KM destKM = mKMs.get(new LSchemaKMKey(lSchemaName, origKM));
    
    if (destKM != null)
    {
      return getNewKMOptionID(origOptionId, origKM, destKM);
    }
    
    throw new OdiTechnologySwitchException("Translation KM not defined for " + lSchemaName + "/" + origKM.getName());
  }
  
  /**
   * Options are matched by name between the two KMs. An ignorable option missing from the
   * destination yields null instead of an error.
   */
  public Long getNewKMOptionID(Long pOrigOptionId,KM pOrigKM, KM pDestKM) throws OdiTechnologySwitchException
  {
    KMOption origOption = pOrigKM.getKMOptionByID(pOrigOptionId);
    KMOption destKMOption = pDestKM.getKMOptionByName(origOption.getOptionName());
    
    if (destKMOption != null)
    {
      return destKMOption.getIOption();
    }
    else if (isIgnorableKMOption(pOrigKM.getName(),origOption.getOptionName()))
    {
      return null;
    }
    else
    {
      throw new OdiTechnologySwitchException("Option " + origOption.getOptionName() + " does not exists in " + pDestKM.getName());
    }
  }
  
  /**
   * Returns the first KM in list order that owns the option, or null when none does.
   */
  public KM getKMbyOptionID(Long pOptionId)
  {
    KM retVal=null;
    
    for (KM km : mListOfKms)
    {
      KMOption opt = km.getKMOptionByID(pOptionId);
      
      if (opt!=null)
      {
        retVal = km; 
        break;
      }
    }
    
    return retVal;
  }

  /**
   * This order is required: the later steps read the schema destinations and the KM list loaded by
   * the first step.
   */
  public void refreshAllObjects(OdiInstance pOdiInstance) throws OdiTechnologySwitchException
  {
    refreshWithODIConnection(pOdiInstance);

    refreshKMTranslationMatrix();
    
    refreshSrcSetKMAllocation();
    
    refreshActionGroupTranslationMatrix();
  }
  
  /**
   * For each switched schema with a known destination, maps every single-connection KM to the KM
   * of the same project that the default rule names. KMs with no rule or no matching KM are
   * skipped.
   */
  public void refreshKMTranslationMatrix() throws OdiTechnologySwitchException
  {
    for (String lSchema : getLSchemas().keySet())
    {
      if (doTranslateLogicalSchema(lSchema))
      {
        String origTech = getLSchemas().get(lSchema).getTechnoFrom();
        String destTech = getLSchemas().get(lSchema).getTechnoTo();

        if (destTech != null)
        {
          for (KM origKM : mListOfKms)
          {
            if (!origKM.isMultiConnection())
            {
              String kmXlation = mDefaultKMXlation.getTranslation(origTech, origKM.getName(), destTech);
              
              if (kmXlation!=null)
              {
                // Throws when the original KM has no project, because getKMByProjectIDAndName
                // rejects a null project.
                KM destKM = getKMByProjectIDAndName(origKM.getIProject(), kmXlation); 
                
                if (destKM != null)
                {
                  addKM(lSchema, origKM, destKM);
                }
              }
            }
          }
        }
      }
    }
  }
  
  /**
   * Adds a translation for each known action group that has a default rule for the schema's origin
   * and destination technologies. Groups without a rule stay unrecorded.
   */
  public void refreshActionGroupTranslationMatrix()
  {
    for (String lSchema : getLSchemas().keySet())
    {
      if (doTranslateLogicalSchema(lSchema))
      {
        String origTech = getLSchemas().get(lSchema).getTechnoFrom();
        String destTech = getLSchemas().get(lSchema).getTechnoTo();

        for (String origActionGroup : getListOfAllActionGroups())
        {
          TechnoActionGroupTechnoKey key = new TechnoActionGroupTechnoKey(origTech, origActionGroup, destTech);
          
          String actionGroupXlation = mDefaultActionGroupXlation.get(key);
              
          if (actionGroupXlation!=null)
          {
            addActionGroup(lSchema, origActionGroup, actionGroupXlation);
          }
        }
      }
    }
  }
  
  /**
   * Source sets that touch no switched schema are dropped from mSourceSets. The others get the KM
   * that the default rule names for the technology pairs.
   */
  public void refreshSrcSetKMAllocation() throws OdiTechnologySwitchException
  {
    for (SourceSet srcSet : mSourceSetLSchema.keySet())
    {
      LSchemaConnection connection  = mSourceSetLSchema.get(srcSet);
      
      if (!doTranslateLogicalSchema(connection.getSourceLSchema()) && !doTranslateLogicalSchema(connection.getTargetLSchema()))
      {
        // Only mSourceSets changes here, not the map being iterated, so the loop is not disturbed.
        removeSourceSet(srcSet);
      }
      else
      {
        // Looks up the rule using "from->to" pairs of the origin technologies and then of the
        // destination technologies. For example, both schemas moving ORACLE to DB2 give the lookup
        // (ORACLE->ORACLE, KM name, DB2->DB2).
        KM destKM = getKMByProjectIDAndName(srcSet.getIProject(),
                                            mDefaultKMXlation.getTranslation(getLSchemas().get(connection.getSourceLSchema()).getTechnoFrom() + "->" + getLSchemas().get(connection.getTargetLSchema()).getTechnoFrom(),
                                                                             getKMById(connection.getOrigKM().getITrt()).getName(),
                                                                             getLSchemas().get(connection.getSourceLSchema()).getTechnoTo() + "->" + getLSchemas().get(connection.getTargetLSchema()).getTechnoTo()));
        if (destKM != null)
        {
          addSourceSet(srcSet, destKM);
        }
        else 
        {
          // A missing rule is an error only once every schema is mapped. Until then, the source
          // set is left without a destination KM.
          if (areLogicalSchemasSet())
            throw new OdiTechnologySwitchException("No translation rule defined for switching \"" + getKMById(connection.getOrigKM().getITrt()).getName() + "\" from technology pair " +
                                                   getLSchemas().get(connection.getSourceLSchema()).getTechnoFrom() + "->" + getLSchemas().get(connection.getTargetLSchema()).getTechnoFrom() + " to " +
                                                   getLSchemas().get(connection.getSourceLSchema()).getTechnoTo() + "->" + getLSchemas().get(connection.getTargetLSchema()).getTechnoTo());
        }
      }
    }
  }
  /**
   * Matches on both project id and KM name and returns null when nothing matches. A null project
   * id is rejected with an exception.
   */
  public KM getKMByProjectIDAndName(Long iProject, String trtName)  throws OdiTechnologySwitchException
  {
    if (iProject != null)
    {
      for (KM km : mListOfKms)
      {
        if (iProject.equals(km.getIProject()) && km.getName().equals(trtName))
        {
          return km;
        }
      }
    }
    else
    {
      throw new OdiTechnologySwitchException("Global KMs are currently not supported. Please use only project KMs in exported files.");
    }
    
    return null;
  }
  
  /**
   * True only when an entry exactly matches both the KM name and the option name.
   */
  private boolean isIgnorableKMOption(String pKMName, String pOptionName)
  {
    boolean retVal = false;
    
    if (mIgnorableKMOptions!=null)
    {
      for (OdiIgnorableKMOption ignorableOption : mIgnorableKMOptions)
      {
        if (ignorableOption.getKMName().equals(pKMName) && ignorableOption.getOptionName().equals(pOptionName))
        {
          retVal = true;
          break;
        }
      }
    }
    return retVal;
  }
  
  public void setContextCode(String pContextCode)
  {
    mContextCode = pContextCode;
  }
  
  public String getContextCode()
  {
    return mContextCode;
  }
  
  public void addNativeSequence(String pLSchemaName,String pSeqPath)
  {
    List<String> seqs = mLSchemaNativeSequences.get(pLSchemaName);
    
    if (seqs == null)
    {
      // Creates the list on first use for the schema and keeps it assigned in seqs, so the add
      // below still works.
      mLSchemaNativeSequences.put(pLSchemaName, seqs=new ArrayList<String>());
    }
    
    seqs.add(pSeqPath);
  }
  
  /**
   * Returns the stored list itself, so callers see later additions. A fresh empty list is returned
   * when the schema has none.
   */
  public List<String> getNativeSequences(String pLSchemaName)
  {
    if (mLSchemaNativeSequences.containsKey(pLSchemaName))
    {
      return mLSchemaNativeSequences.get(pLSchemaName);
    }
    return new ArrayList<String>();
  }
    
  /**
   * True once any sequence has been added for any schema.
   */
  public boolean hasNativeSequences()
  {
    return !mLSchemaNativeSequences.isEmpty();
  }
}
