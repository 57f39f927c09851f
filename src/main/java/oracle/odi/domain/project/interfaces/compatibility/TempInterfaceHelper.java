/*
 * Keeps the temporary target of an interface stored as a mapping. It manages a temporary model and
 * datastore holding the target's columns, plus two reusable mappings: a shape one (suffix _RMS)
 * built from the original mapping, and a temp-table one (suffix _RMT) that reads the temporary
 * datastore back. tempInterfaceCreated builds all of these in one pass. The links between these
 * objects are kept as hidden string properties holding global ids, so later calls can find them
 * again (initResuableMappingsForTempInterface, getTargetDataStoreOfMapping,
 * createReusableMappingShortcut). The instance caches the model and table it finds or creates, and
 * the after* methods keep both reusable mappings and the temporary table in step with target
 * edits.
 */
package oracle.odi.domain.project.interfaces.compatibility;

import com.torrorix.tools.core.SnpsStringTools;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.odi.adapter.OdiAdapter;
import oracle.odi.core.OdiInstance;
import oracle.odi.core.persistence.IOdiEntityManager;
import oracle.odi.core.persistence.OdiEntityManagerFactoryUtils;
import oracle.odi.core.persistence.jpa.toplink.JpaTopLinkOdiEntityManager;
import oracle.odi.core.persistence.toplink.ITopLinkOdiEntityManager;
import oracle.odi.domain.IOdiEntity;
import oracle.odi.domain.adapter.AdapterException;
import oracle.odi.domain.adapter.flexfields.IFlexFieldValue;
import oracle.odi.domain.adapter.project.IKnowledgeModule;
import oracle.odi.domain.adapter.relational.IDataStore;
import oracle.odi.domain.adapter.topology.ITechnology;
import oracle.odi.domain.finder.toplink.FinderFactory;
import oracle.odi.domain.mapping.IMapComponent;
import oracle.odi.domain.mapping.MapAttribute;
import oracle.odi.domain.mapping.MapComponentOwner;
import oracle.odi.domain.mapping.MapConnectorPoint;
import oracle.odi.domain.mapping.MapRootContainer;
import oracle.odi.domain.mapping.Mapping;
import oracle.odi.domain.mapping.MappingCompatibilityHelper;
import oracle.odi.domain.mapping.MappingUtils;
import oracle.odi.domain.mapping.ReusableMapping;
import oracle.odi.domain.mapping.component.DataStorageDelegate;
import oracle.odi.domain.mapping.component.DatastoreComponent;
import oracle.odi.domain.mapping.component.OutputSignature;
import oracle.odi.domain.mapping.component.ReusableMappingComponent;
import oracle.odi.domain.mapping.exception.MapPhysicalException;
import oracle.odi.domain.mapping.exception.MappingException;
import oracle.odi.domain.mapping.expression.MapExpression;
import oracle.odi.domain.mapping.physical.MapPhysicalNode;
import oracle.odi.domain.model.OdiColumn;
import oracle.odi.domain.model.OdiDataStore;
import oracle.odi.domain.model.OdiModel;
import oracle.odi.domain.model.OdiModelFolder;
import oracle.odi.domain.model.finder.IOdiDataStoreFinder;
import oracle.odi.domain.model.finder.IOdiModelFinder;
import oracle.odi.domain.model.finder.IOdiModelFolderFinder;
import oracle.odi.domain.project.IOptionValue;
import oracle.odi.domain.project.OdiCKM;
import oracle.odi.domain.project.OdiFolder;
import oracle.odi.domain.project.OdiIKM;
import oracle.odi.domain.project.OdiInterface;
import oracle.odi.domain.project.finder.IOdiInterfaceFinder;
import oracle.odi.domain.project.interfaces.DataSet;
import oracle.odi.domain.project.interfaces.SourceDataStore;
import oracle.odi.domain.project.interfaces.TargetColumn;
import oracle.odi.domain.resources.Messages;
import oracle.odi.domain.topology.OdiContext;
import oracle.odi.domain.topology.OdiDataType;
import oracle.odi.domain.topology.OdiFlexField;
import oracle.odi.domain.topology.OdiLogicalSchema;
import oracle.odi.domain.topology.OdiTechnology;
import oracle.odi.domain.topology.finder.IOdiFlexFieldFinder;
import oracle.odi.domain.util.Assert;

import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.internal.jpa.EntityManagerImpl;
import org.eclipse.persistence.queries.ObjectLevelReadQuery;
import org.eclipse.persistence.queries.ReadObjectQuery;
import org.eclipse.persistence.sessions.Session;

public class TempInterfaceHelper {
  /**
   * Hidden-property key on the interface's mapping holding the global id of the temporary target
   * datastore; hookReusableMapping copies it onto both reusable mappings, and the lookup methods
   * read it back.
   */
  private static final String TARGET_DATA_STORE_ID = "targetDataStoreId"; // NOI18N

  /**
   * Hidden-property key holding the global id of the temporary target model, so
   * buildTempTargetModel reuses the recorded model instead of building another hierarchy.
   */
  private static final String TARGET_DATA_MODEL_ID = "targetDataModelId"; // NOI18N

  /**
   * Interface this helper serves; instance methods read and write its mapping's hidden properties
   * through it, and handleException also accepts it being null.
   */
  private OdiInterface odiInterface = null;

  /**
   * Cached temporary model, set by buildTempTargetModel and moved to another logical schema by
   * changeLogicalSchema.
   */
  private OdiModel tempTargetModel = null;

  /**
   * Cached temporary datastore; once set, createTempModelAndTargetTable returns it without any
   * lookup, and bindTargetDataStoreToTempTable requires it.
   */
  private OdiDataStore tempTargetTable = null;

  /**
   * OWNER_MAPPING and TEMP_REUSABLE_MAPPING_TYPE are hidden-property keys written on each
   * temporary reusable mapping. The two type values below are also used as keys on the owner's
   * mapping, where they hold the matching reusable mapping's global id.
   */
  public static final String OWNER_MAPPING = "OWNER_MAPPING";
  public static final String TEMP_REUSABLE_MAPPING_TYPE = "TEMP_REUSABLE_MAPPING_TYPE";
  public static final String TEMP_REUSABLE_MAPPING_FOR_SHAPE = "TEMP_REUSABLE_MAPPING_FOR_SHAPE";
  public static final String TEMP_REUSABLE_MAPPING_FOR_TEMP_TABLE =
    "TEMP_REUSABLE_MAPPING_FOR_TEMP_TABLE";
  /**
   * Initial name of every new output signature; replaceTargetDatastoreWithOutputSignature later
   * gives it the removed target's name.
   */
  private static final String DEFAULT_OUTPUT_SIGNATURE_NAME = "DEFAULT_OUTPUT_SIG";
  /**
   * Appended to the mapping name, so a mapping LOAD yields LOAD_RMS and LOAD_RMT;
   * after12cMappingRenamed writes the same suffixes as literals, so both places must stay equal.
   */
  public static final String SUFFIX_REUSABLE_MAPPING_FOR_SHAPE = "_RMS";
  public static final String SUFFIX_REUSABLE_MAPPING_FOR_TEMP_TABLE = "_RMT";

  /**
   * Sends errors to the interface when one is set, otherwise to the interface class's static
   * logger; callers that catch exceptions rely on this and carry on rather than rethrow.
   */
  private void handleException(Exception e) {
    if (odiInterface == null) {
      OdiInterface.logException(e);
    } else {
      this.odiInterface.handleException(e);
    }
  }

  public TempInterfaceHelper(OdiInterface odiInterface) {
    this.odiInterface = odiInterface;
  }

  /**
   * Returns the temporary target table, creating the temporary model first when none is cached.
   * The table is taken from the cache first, then from the datastore whose id is stored under
   * targetDataStoreId, and otherwise a new datastore is built with one column per target column.
   * Only a newly built datastore is persisted here; a found one is reused as it is.
   */
  public OdiDataStore createTempModelAndTargetTable(String pTableName,
                                                    ITopLinkOdiEntityManager em) throws Exception {
    if (this.tempTargetModel == null) {
      buildTempTargetModel(null, em);
    }

    if (tempTargetTable == null) {
      String existingDataStoreId = odiInterface.getIncompatible11gPropFrom12cMapping(TARGET_DATA_STORE_ID);
      OdiDataStore tempTarget = null;
      if (existingDataStoreId != null) {
        IOdiDataStoreFinder modelFinder =
          (IOdiDataStoreFinder)FinderFactory.createFinder(OdiDataStore.class, em);
        tempTarget =
        (OdiDataStore)modelFinder.findByGlobalId(existingDataStoreId);
      }
      if (tempTarget == null) {
        tempTarget = createNewTempTargetDataStore(tempTargetModel, pTableName);
        ITechnology tempModelTechno = tempTarget.getModel().getTechnology();
        for (TargetColumn targetColumn : odiInterface.getTargetDataStore().getColumns()) {
          OdiColumn odiColumn = new OdiColumn(tempTarget, targetColumn.getName());
          // Fallback type code is the first data type the temporary model's technology lists; it
          // is only applied to target columns that have no data type.
          String defaultDataTypeCode =
            tempTarget.getModel().getTechnology().getDataTypes().iterator().next().getCode();
          if (targetColumn.getDataType() != null) {
            ITechnology targetColumnTechno = targetColumn.getDataType().getTechnology();
            // Technologies are compared by reference; a type from another technology is converted
            // into the temporary model's technology, otherwise it is reused directly.
            if (tempModelTechno != targetColumnTechno) {
              odiColumn.setDataType(targetColumn.getDataType().getConvertedDataType(tempModelTechno));
            } else {
              odiColumn.setDataType(targetColumn.getDataType());
            }
          } else {
            odiColumn.setDataTypeCode(defaultDataTypeCode);
          }
          odiColumn.setLength(targetColumn.getLength());
          odiColumn.setScale(targetColumn.getScale());
          // Position is copied only when the target column has one, leaving the new column's own
          // default otherwise.
          if (targetColumn.getPosition() != null) {
            odiColumn.setPosition(targetColumn.getPosition());
          }
        }

        em.persist(tempTarget);
      }
      // Cached so later calls and bindTargetDataStoreToTempTable use the same datastore.
      tempTargetTable = tempTarget;
    }

    return tempTargetTable;
  }

  /**
   * Binds the mapping's target component, chosen for the temporary model's technology, to the
   * temporary table. When a temp-table reusable mapping exists, it also binds that mapping's first
   * component of the target component's type. The method does nothing until both model and table
   * are cached, so createTempModelAndTargetTable must run on this instance first.
   */
  public void bindTargetDataStoreToTempTable() throws Exception {
    if ((tempTargetModel == null) || (tempTargetTable == null)) {
      return;
    }

    (odiInterface.get12cTargetDatastoreObject(tempTargetModel.getTechnology())).bindTo(tempTargetTable, false);
    if (odiInterface.getReusableMappingForTempTable() != null) {
      ReusableMapping rmt = odiInterface.getReusableMappingForTempTable();
      DataStorageDelegate srcComp =
        (DataStorageDelegate)rmt.getAllComponentsOfType((odiInterface.get12cTargetDatastoreObject()).getComponentTypeName()).get(0);
      srcComp.bindTo(tempTargetTable, false);
    }
  }

  /**
   * Finds or creates a model named modelName in lschema, placed in a model folder chain that
   * mirrors parentFolder's project path, using the transactional entity manager of the given
   * instance.
   */
  public static OdiModel createTempTargetModelHierarchy(OdiFolder parentFolder,
                                                        OdiLogicalSchema lschema, String modelName,
                                                        OdiInstance odiInstance) {
    IOdiEntityManager entityManager =
      OdiEntityManagerFactoryUtils.getTransactionalEntityManager(odiInstance.getOdiEntityManagerFactory());
    return createTempTargetModelHierarchy(parentFolder, lschema, modelName, entityManager);
  }

  /**
   * Builds the project path of parentFolder and reuses a model of lschema whose folder path and
   * name match. Otherwise it creates the missing model folders level by level and adds a new model
   * to the deepest one.
   */
  private static OdiModel createTempTargetModelHierarchy(OdiFolder parentFolder,
                                                         OdiLogicalSchema lschema, String modelName,
                                                         IOdiEntityManager entityManager) {
    // Create full path
    OdiFolder mappingFolder = parentFolder;
    String projectFolderPath = mappingFolder.getName();
    // The path grows upward: for folder B inside A in project P it reads B, then A/B, becomes /A/B
    // after the loop and P/A/B once the project name is prefixed.
    while (mappingFolder.getParentFolder() != null) {
      projectFolderPath = "/" + projectFolderPath;
      projectFolderPath = mappingFolder.getParentFolder().getName() + projectFolderPath;

      mappingFolder = mappingFolder.getParentFolder();
    }
    projectFolderPath = "/" + projectFolderPath;
    projectFolderPath = mappingFolder.getProject().getName() + projectFolderPath;

    IOdiModelFinder modelFinder = (IOdiModelFinder)entityManager.getFinder(OdiModel.class);
    Collection<OdiModel> lsModels = modelFinder.findByLogicalSchemaName(lschema.getName());
    // generateModelFolderPathString yields the same slash-joined form without a leading slash, so
    // an exact string match means the same folder chain; the model name must also match.
    for (OdiModel fdm : lsModels) {
      if (generateModelFolderPathString(fdm).equals(projectFolderPath.toString()) &&
          (fdm.getName().equals(modelName))) {
        return fdm;
      }
    }

    // Check or create Model Folder Hierarchy
    String[] modelFolderHierachy = projectFolderPath.split("/");

    // Only the highest newly created folder is kept for persisting, and folders created below it
    // are attached through their parent. It stays null when the whole chain already exists.
    IOdiEntity toPersist = null;
    OdiModelFolder rootModelFolder =
      findModelFolderInCacheByName(modelFolderHierachy[0], null, entityManager);
    OdiModelFolder objUpperLayer = rootModelFolder;
    if (objUpperLayer == null) {
      objUpperLayer = new OdiModelFolder(modelFolderHierachy[0]);
      toPersist = objUpperLayer;
      JAVA_LOGGER.info("Create root folder: -----------" + modelFolderHierachy[0]);
    }

    for (int i = 1; i < modelFolderHierachy.length; i++) {
      OdiModelFolder objCurrentLayer = null;
      String strCurrentLayer = modelFolderHierachy[i];

      objCurrentLayer =
          findModelFolderInCacheByName(strCurrentLayer, objUpperLayer.getName(), entityManager);
      if (objCurrentLayer == null) {
        for (OdiModelFolder modelFolder : objUpperLayer.getModelFolders()) {
          if (modelFolder.getName().equals(strCurrentLayer)) {
            objCurrentLayer = modelFolder;
          }
        }
      }

      if (objCurrentLayer == null) {
        objCurrentLayer = new OdiModelFolder(objUpperLayer, strCurrentLayer);
        JAVA_LOGGER.info("Create folder: ------under " + objUpperLayer.getName() + "-----" +
                         objCurrentLayer.getName() + "(" + strCurrentLayer + ")");
        if (toPersist == null) {
          toPersist = objCurrentLayer;
        }
      }
      objUpperLayer = objCurrentLayer;
    }

    // The code comes from getValidModelCode, so it is unique among existing models. The model
    // takes parentFolder's release tag and is persisted before the new folder chain.
    OdiModel ret = new OdiModel(lschema, modelName, getValidModelCode(modelName, entityManager));
    objUpperLayer.addModel(ret);
    ret.setReleaseTag(parentFolder.getReleaseTag());
    entityManager.persist(ret);
    if (toPersist != null) {
      entityManager.persist(toPersist);
      JAVA_LOGGER.info("persist model or  model folder " + toPersist.getName());
    }
    return ret;
  }

  /**
   * Joins folder names from the top folder down to the model's folder with slashes, giving P/A/B
   * for a model in B under A under P. A model outside any folder yields an empty string, which
   * never equals a project path.
   */
  private static String generateModelFolderPathString(OdiModel model) {
    OdiModelFolder modelFolder = model.getParentModelFolder();
    if (modelFolder != null) {
      String modelPath = modelFolder.getName();
      while (modelFolder.getParentModelFolder() != null) {
        modelPath = "/" + modelPath;
        modelPath = modelFolder.getParentModelFolder().getName() + modelPath;
        modelFolder = modelFolder.getParentModelFolder();
      }
      return modelPath;
    } else {
      return "";
    }
  }

  /**
   * The schema defaults to the staging area's logical schema. The model comes from the cache, then
   * from the id stored under targetDataModelId; failing both, a hierarchy is created named after
   * the mapping in the mapping's folder, and its id is stored. With no stored id and no schema,
   * null is returned.
   */
  private OdiModel buildTempTargetModel(OdiLogicalSchema lschema,
                                        ITopLinkOdiEntityManager em) throws Exception {
    if (lschema == null) {
      OdiInterface.StagingArea sa = odiInterface.getStagingArea();
      if (sa != null) {
        lschema = sa.getLogicalSchema();
      }
    }

    if (tempTargetModel == null) {
      String tempModelId = odiInterface.getIncompatible11gPropFrom12cMapping(TARGET_DATA_MODEL_ID);
      if (tempModelId != null) {
        IOdiModelFinder modelFinder = (IOdiModelFinder)FinderFactory.createFinder(OdiModel.class, em);
        tempTargetModel = (OdiModel)modelFinder.findByGlobalId(tempModelId);
      }
    }

    if (this.tempTargetModel == null && lschema != null) {
      tempTargetModel =
          createTempTargetModelHierarchy((OdiFolder)odiInterface.get12cMappingObject().getFolder(),
                                         lschema, odiInterface.get12cMappingObject().getName(),
                                         odiInterface.getEntityManager());
      odiInterface.setIncompatible11gPropTo12cMapping(TARGET_DATA_MODEL_ID,
                                                      this.tempTargetModel.getGlobalId());
    }
    return tempTargetModel;
  }

  /**
   * For a shortcut interface, rebuilds the temporary model from the real interface's stored model
   * id, using the schema chosen by determineShortcutTemInfLogicalSchema. It then creates a
   * shortcut of the real temporary table in that model and records the shortcut's id on this
   * mapping. The assertion fails for a non-shortcut, and each step is skipped when the real
   * interface has no stored id.
   */
  public void createTempTargetTableShortcut(ITopLinkOdiEntityManager em) throws Exception {
    Assert.isTrue(odiInterface.isShortcut(), Messages.ERR_SHORTCUT_MUST_BE_SHORTCUT,
                  new Object[] { });

    String baseTempModelId =
      odiInterface.getRealObject().getIncompatible11gPropFrom12cMapping(TARGET_DATA_MODEL_ID);
    OdiModel baseTempModel = null;
    OdiModel tempModel = null;
    if (baseTempModelId != null) {
      IOdiModelFinder modelFinder = (IOdiModelFinder)FinderFactory.createFinder(OdiModel.class, em);
      baseTempModel = (OdiModel)modelFinder.findByGlobalId(baseTempModelId);
      tempModel =
          buildTempTargetModel(determineShortcutTemInfLogicalSchema(odiInterface, baseTempModel, em),
                               em);
    }

    String baseTempTableId =
      odiInterface.getRealObject().getIncompatible11gPropFrom12cMapping(TARGET_DATA_STORE_ID);
    if (baseTempTableId != null) {
      IOdiDataStoreFinder finder =
        (IOdiDataStoreFinder)FinderFactory.createFinder(OdiDataStore.class, em);
      OdiDataStore baseTempTable = (OdiDataStore)finder.findByGlobalId(baseTempTableId);
      if (baseTempTable != null) {
        // The three-argument constructor ties the new datastore to baseTempTable and keeps its
        // name.
        OdiDataStore scTempTable =
          new OdiDataStore(tempModel, baseTempTable.getName(), baseTempTable);
        odiInterface.getEntityManager().persist(scTempTable);
        storeTargetDataStoreIdToMapingHiddenProperty(scTempTable);
      }
    }
  }

  /**
   * Falls back to the real temporary model's schema when the real interface has no underlying
   * source datastores, when the first one's model has no schema, or when the shortcut has no
   * release tag. Otherwise it searches datastore shortcuts carrying the same release tag value.
   * The first one whose shortcut origin tag equals a source datastore's global id decides the
   * result: its model's schema.
   */
  private OdiLogicalSchema determineShortcutTemInfLogicalSchema(OdiInterface shortcutTempInf,
                                                                OdiModel baseTempModel,
                                                                ITopLinkOdiEntityManager em) {
    List<OdiDataStore> allBaseDatastores = new ArrayList<OdiDataStore>();
    OdiDataStore uds = null;
    for (DataSet ds : shortcutTempInf.getRealObject().getDataSets()) {
      for (SourceDataStore sds : ds.getSourceDataStores()) {
        uds = sds.getUnderlyingOdiDataStore();
        if(uds != null){
          allBaseDatastores.add(uds);
        }
      }
    }

    if (allBaseDatastores.size() <= 0) {
      return baseTempModel.getLogicalSchema();
    }

    OdiLogicalSchema ls = allBaseDatastores.get(0).getModel().getLogicalSchema();
    if (ls == null || shortcutTempInf.getReleaseTag() == null) {
      return baseTempModel.getLogicalSchema();
    }

    IOdiDataStoreFinder dsFinder =
      (IOdiDataStoreFinder)FinderFactory.createFinder(OdiDataStore.class, em);
    Collection<OdiDataStore> dsShortcuts =
      dsFinder.findByReleaseTagValue(shortcutTempInf.getReleaseTag().getValue());
    for (OdiDataStore ds : allBaseDatastores) {
      // A source on a different schema from the first source forces the fallback; this is checked
      // for each datastore reached before a match returns.
      if (!ls.equals(ds.getModel().getLogicalSchema())) {
        return baseTempModel.getLogicalSchema();
      }

      Iterator<OdiDataStore> i = dsShortcuts.iterator();
      while (i.hasNext()) {
        OdiDataStore dsShortcut = i.next();
        if (ds.getGlobalId().equals(dsShortcut.getShortcutOrigTag())) {
          return dsShortcut.getModel().getLogicalSchema();
        }
      }
    }

    return baseTempModel.getLogicalSchema();
  }

  /**
   * Upper-cases the name, passes it through strToAlphanum and cuts it to CODE_MAX_LENGTH. While a
   * model with the candidate code exists, the loop counter is appended to the current candidate
   * and it is checked again, so a taken code SALES is first retried as SALES0.
   */
  private static String getValidModelCode(String code, IOdiEntityManager entityManager) {
    code = SnpsStringTools.strToAlphanum(code.toUpperCase());
    if (code.length() > OdiModel.CODE_MAX_LENGTH) {
      code = code.substring(0, OdiModel.CODE_MAX_LENGTH);
    }
    OdiModel model = findModelInCacheByCode(code, entityManager);
    int i = 0;
    while (model != null) {
      String sufix = String.valueOf(i);
      // The candidate is shortened only when the suffix would overflow: with maximum length L and
      // an L-character candidate, suffix 0 keeps the first L-1 characters and then appends 0.
      int end = code.length() + sufix.length() > OdiModel.CODE_MAX_LENGTH ? OdiModel.CODE_MAX_LENGTH - sufix.length() : code.length();
      code = code.substring(0, end).concat(sufix);
      model = findModelInCacheByCode(code, entityManager);
      i++;
    }

    return code;
  }

  /**
   * Looks up a model by exact code; a blank code fails the assertion. With the JPA TopLink entity
   * manager it runs an EclipseLink ReadObjectQuery on the unit of work, checking the cache before
   * the database. Any other manager uses the model finder.
   */
  private static OdiModel findModelInCacheByCode(String pCode, IOdiEntityManager em) {

    Assert.hasText(pCode, "modelCode");

    if (em instanceof JpaTopLinkOdiEntityManager) {
      ReadObjectQuery query = new ReadObjectQuery(OdiModel.class);
      query.setSelectionCriteria(new ExpressionBuilder().get("code").equal(pCode));
      query.setCacheUsage(ObjectLevelReadQuery.CheckCacheThenDatabase);

      EntityManagerImpl emImpl =
        (EntityManagerImpl)((JpaTopLinkOdiEntityManager)em).getJpaEntityManager();
      Session session = emImpl.getUnitOfWork();

      OdiModel model = (OdiModel)session.executeQuery(query);
      return model;
    }

    IOdiModelFinder finder = (IOdiModelFinder)em.getFinder(OdiModel.class);

    return finder.findByCode(pCode);
  }

  /**
   * Same lookup pattern for model folders: a blank name fails the assertion, and the query matches
   * the name together with either no parent or a parent of the given name. Only the immediate
   * parent's name is compared, not its full path.
   */
  private static OdiModelFolder findModelFolderInCacheByName(String name, String parentFolder,
                                                             IOdiEntityManager em) {

    Assert.hasText(name, "name");
    if (em instanceof JpaTopLinkOdiEntityManager) {
      ReadObjectQuery query = new ReadObjectQuery(OdiModelFolder.class);
      ExpressionBuilder b = new ExpressionBuilder();
      if (parentFolder == null) {
        query.setSelectionCriteria(b.get("parentModelFolder").equal(null).and(b.get("name").equal(name)));
      } else {
        query.setSelectionCriteria(b.get("parentModelFolder").get("name").equal(parentFolder).and(b.get("name").equal(name)));
      }
      query.setCacheUsage(ObjectLevelReadQuery.CheckCacheThenDatabase);

      EntityManagerImpl emImpl =
        (EntityManagerImpl)((JpaTopLinkOdiEntityManager)em).getJpaEntityManager();
      Session session = emImpl.getUnitOfWork();

      OdiModelFolder modelFolder = (OdiModelFolder)session.executeQuery(query);
      return modelFolder;
    }

    IOdiModelFolderFinder finder =
      (IOdiModelFolderFinder)em.getFinder(OdiModelFolder.class);

    return finder.findByName(name, parentFolder);
  }

  /**
   * Returns pTableName when the model has no datastore of that name. Otherwise it returns the
   * first free name with an underscore and counter: with T and T_1 taken it tries T_1, then T_2,
   * and returns T_2. A null model searches with an empty model code.
   */
  private String generateTempTargetTableName(IOdiDataStoreFinder finder, OdiModel model,
                                             String pTableName) {
    String modelCode = model == null ? "" : model.getCode();
    OdiDataStore ds = finder.findByName(pTableName, modelCode);
    if (ds == null) {
      return pTableName;
    } else {
      int i = 0;
      while (ds != null) {
        ds = finder.findByName(pTableName + "_" + (++i), modelCode);
      }
      return pTableName + "_" + i;
    }
  }

  /**
   * Overwrites the stored datastore id on every call, but stores targetDataStoreName only when
   * none exists, so the first name recorded is kept. Errors are logged as warnings and not thrown.
   */
  public void storeTargetDataStoreIdToMapingHiddenProperty(OdiDataStore store) {
    try {
      odiInterface.setIncompatible11gPropTo12cMapping(TARGET_DATA_STORE_ID, store.getGlobalId());

      if (odiInterface.getIncompatible11gPropFrom12cMapping("targetDataStoreName") == null) {
        odiInterface.setIncompatible11gPropTo12cMapping("targetDataStoreName", store.getName());
      }
    } catch (Exception e) {
      JAVA_LOGGER.log(Level.WARNING, "", e);
    }
  }

  /**
   * Resolves the temporary target datastore recorded on a mapping or reusable mapping through the
   * mapping adapter's entity manager. It returns null for a shape reusable mapping and when no id
   * is stored.
   */
  public static IDataStore getTargetDataStoreOfMapping(MapRootContainer mapping) throws Exception {

    OdiDataStore store = null;
    Map<String, String> props = new HashMap<String, String>();
    String typ =
      IncompatiblePropUtil.getIncompatible11gPropFrom12cObject(mapping, props,
                                                               TempInterfaceHelper.TEMP_REUSABLE_MAPPING_TYPE);
    if (!TEMP_REUSABLE_MAPPING_FOR_SHAPE.equals(typ)) {
      String storeId =
        IncompatiblePropUtil.getIncompatible11gPropFrom12cObject(mapping, props, TARGET_DATA_STORE_ID);
      if (storeId != null) {
        OdiAdapter odiAdapter = (OdiAdapter)mapping.getAdapter();
        store =
        (OdiDataStore)odiAdapter.getEntityManager().getFinder(OdiDataStore.class).findByGlobalId(storeId);
      }
    }
    return store;
  }

  /**
   * True only when an id is stored and equals the datastore's global id; a null datastore or any
   * error while reading gives false.
   */
  public boolean isTempTargetTableForCurrentOdiInterface(OdiDataStore odiDataStore) {
    try {
      String storeId = odiInterface.getIncompatible11gPropFrom12cMapping(TARGET_DATA_STORE_ID);

      if (storeId == null || odiDataStore == null || !storeId.equals(odiDataStore.getGlobalId())) {
        return false;
      }
    } catch (Exception e) {
      JAVA_LOGGER.log(Level.WARNING, "", e);
      return false;
    }
    return true;
  }

  /**
   * Turns this interface into a temporary interface. It captures the target's IKM, options, CKM
   * and attribute flags, creates and binds the temporary table, and converts the current mapping
   * into the shape reusable mapping. It then builds a new mapping that loads the temporary table
   * from that reusable mapping and builds the temp-table reusable mapping. Finally it links and
   * persists both reusable mappings. An exception goes to handleException and leaves the earlier
   * steps in place.
   */
  public void tempInterfaceCreated(ITopLinkOdiEntityManager em) {
    try {
      // Retrieve information of the target of 11g Mapping
      OdiIKM ikm = odiInterface.getTargetDataStore().getIKM();
      List<IOptionValue> ikmOptions = null;
      if (ikm != null) {
        ikmOptions = odiInterface.getTargetDataStore().getIKMOptions();
      }

      OdiCKM ckm = odiInterface.getTargetDataStore().getCKM();

      String targetCompName = (odiInterface.get12cTargetDatastoreObject()).getName();

      HashSet<String> keyIndicatorSet = new HashSet<String>();
      HashSet<String> activeAttrSet = new HashSet<String>();
      // Names and key and active flags are read before conversion, because conversion removes the
      // target component. The LinkedHashMap keeps attribute order and maps each attribute object
      // to its name.
      LinkedHashMap<MapAttribute, String> attrMap = new LinkedHashMap<MapAttribute, String>();
      for (MapAttribute mapAttr : (odiInterface.get12cTargetDatastoreObject()).getAttributes()) {
        attrMap.put(mapAttr, mapAttr.getName());
        if (mapAttr.isKeyIndicator()) {
          keyIndicatorSet.add(mapAttr.getName());
        }
        if (mapAttr.isActive()) {
          activeAttrSet.add(mapAttr.getName());
        }
      }

      String name = odiInterface.getName();
      // An already bound temporary table is reused; otherwise one is created named after the
      // target datastore, and the target component for the temporary model's technology is bound
      // to it.
      OdiDataStore targetTable = odiInterface.getBoundTempTargetTable();
      if (targetTable == null) {
        targetTable = createTempModelAndTargetTable(odiInterface.getTargetDataStore().getName(), em);
        (odiInterface.get12cTargetDatastoreObject(this.tempTargetModel.getTechnology())).bindTo(targetTable,
                                                                                                 false);
      }

      OdiContext ctx = odiInterface.getOptimizationContext();
      OdiFolder folder = odiInterface.getFolder();

      // The current mapping is converted in place, so the interface's mapping reference is cleared
      // before the converted object is registered as the shape reusable mapping.
      ReusableMapping rm1 = convertMappingToReusableMapping(odiInterface.get12cMappingObject());
      Mapping originMapping = odiInterface.get12cMappingObject();
      odiInterface.set12cMappingObject(null);
      odiInterface.setReusableMappingForShape(rm1);

      Mapping map =
          createMappingForLoadingTempTable(name, folder, ctx, originMapping, rm1, targetTable,
                                          targetCompName, attrMap, keyIndicatorSet, activeAttrSet, em);
      // Physical design 0 is requested before the mapping is persisted; setKMForMapping then reads
      // that same design.
      map.getPhysicalDesign(0);
      odiInterface.getEntityManager().persist(map);

      setKMForMapping(map, ikm, ikmOptions, ckm);
      odiInterface.set12cMappingObject(map);
      // add new target columns to attrMap
      for (MapAttribute mapAttr : (odiInterface.get12cTargetDatastoreObject()).getAttributes()) {
        if (attrMap.get(mapAttr) == null) {
          attrMap.put(mapAttr, mapAttr.getName());
          if (mapAttr.isKeyIndicator()) {
            keyIndicatorSet.add(mapAttr.getName());
          }
          if (mapAttr.isActive()) {
            activeAttrSet.add(mapAttr.getName());
          }
        }
      }

      ReusableMapping rm2 =
        createReusableMappingForExtractingTempTable(name, folder, targetTable, targetCompName,
                                                    attrMap, em);
      odiInterface.setReusableMappingForTempTable(rm2);
      bindTargetDataStoreToTempTable();

      rm1.setDescription(generateTempReusableMappingDescription());
      rm2.setDescription(generateTempReusableMappingDescription());

      // Each reusable mapping is linked to this interface only after both exist and the temporary
      // table id is stored, since hookReusableMapping copies that id.
      hookReusableMapping(rm1, TEMP_REUSABLE_MAPPING_FOR_SHAPE);

      hookReusableMapping(rm2, TEMP_REUSABLE_MAPPING_FOR_TEMP_TABLE);

      em.persist(rm1);
      em.persist(rm2);

    } catch (Exception e) {
      handleException(e);
    }
  }

  /**
   * Writes the owner id, the type and the temporary datastore id onto the reusable mapping, and
   * stores the reusable mapping's global id on the interface's mapping under the type key.
   * initResuableMappingsForTempInterface and createReusableMappingShortcut follow these links
   * back.
   */
  private void hookReusableMapping(ReusableMapping rm, String resuableMappingType) throws Exception {
    Map<String, String> propMap = IncompatiblePropUtil.newPropMap();
    propMap.put(OWNER_MAPPING, odiInterface.getGlobalId());
    propMap.put(TEMP_REUSABLE_MAPPING_TYPE, resuableMappingType);
    propMap.put(TARGET_DATA_STORE_ID, odiInterface.getIncompatible11gPropFrom12cMapping(TARGET_DATA_STORE_ID));
    IncompatiblePropUtil.setToHiddenProperty(rm, propMap);

    odiInterface.setIncompatible11gPropTo12cMapping(resuableMappingType, rm.getGlobalId());
  }

  /**
   * Builds the reusable mapping that reads the temporary table: a datastore component (unbound
   * when no table is given) feeds an output signature with one attribute per source attribute.
   * Each output expression names its source, so attribute ID of component TGT becomes TGT.ID.
   */
  private ReusableMapping createReusableMappingForExtractingTempTable(String name,
                                                                      OdiFolder folder,
                                                                      OdiDataStore tempTargetTable,
                                                                      String targetCompName,
                                                                      LinkedHashMap<MapAttribute, String> attrMap,
                                                                      IOdiEntityManager em) throws Exception {
    ReusableMapping rm =
      new ReusableMapping(name + SUFFIX_REUSABLE_MAPPING_FOR_TEMP_TABLE, folder);
    rm.setEntityManager(em);
    rm.setMetadataVersion("11");
    MappingCompatibilityHelper.setCompatibleMappingEditable(rm, true);
    DataStorageDelegate srcComp = null; //for Temp Target of 11g Interface

    if (tempTargetTable == null) {
      // The target datastore is unbound
      srcComp = createUnboundTargetDatastoreComp(rm, targetCompName, attrMap);
    } else {
      //tempTargetTable != null means temp target is bound, then create bound datastore component.
      srcComp = createBoundTargetDatastoreComp(rm, tempTargetTable);
    }

    OutputSignature outputComp = new OutputSignature(rm, DEFAULT_OUTPUT_SIGNATURE_NAME);
    srcComp.connectTo(outputComp);

    MapConnectorPoint osIn = outputComp.getInputConnectorPoint(0);
    for (MapAttribute attrInSrc : srcComp.getOutputAttributes()) {
      MapAttribute attrInOutputSig = osIn.createAttribute(attrInSrc);
      attrInOutputSig.setExpressionText(srcComp.getName() + "." + attrInSrc.getName());
    }
    return rm;
  }

  /**
   * Creates an unbound datastore component with integration type NONE. For each target column that
   * has a mapping attribute, it adds a copy of that attribute renamed to the name captured in
   * attrMap. Each target column is then pointed at its new attribute, so later calls see the
   * copies.
   */
  private DataStorageDelegate createUnboundTargetDatastoreComp(MapComponentOwner parent,
                                                               String name,
                                                               LinkedHashMap<MapAttribute, String> attrMap) throws MappingException, AdapterException {
    DatastoreComponent unboundComp = new DatastoreComponent(parent, name);
    unboundComp.setIntegrationType("NONE");
    // Copy all target attributes of 11g Interface to target datastore component of Reusable Mapping.
    for (TargetColumn targetColumn : odiInterface.getTargetDataStore().getColumns()) {
      MapAttribute attr = targetColumn.get12cObject();
      if (attr != null) {
        MapAttribute newAttr = unboundComp.getOutputPoint().createAttribute(attr);
        newAttr.setName(attrMap.get(attr));
        //re-bind TargetColumn to the new MapAttribute on unbound datastore component
        targetColumn.set12cObject(newAttr);
      }
    }
    return unboundComp;
  }

  /**
   * Creates a component of the mapping target's type, bound to the temporary table, with
   * integration type NONE. Target columns are paired with its attributes by index, and a count
   * mismatch throws a RuntimeException. tempInterfaceCreated calls this for the loading mapping
   * and then for the temp-table reusable mapping, so the columns end up on the latter's
   * attributes.
   */
  private DataStorageDelegate createBoundTargetDatastoreComp(MapComponentOwner parent,
                                                             OdiDataStore tempTargetTable) throws MappingException, AdapterException {
    DataStorageDelegate tgtCompInMap =
      (odiInterface.get12cTargetDatastoreObject(tempTargetTable.getModel().getTechnology()));
    DataStorageDelegate targetComp =
      (DataStorageDelegate)parent.createComponent(tgtCompInMap.getComponentTypeName(),
                                                  tempTargetTable);
    targetComp.setIntegrationType("NONE");
    List<MapAttribute> mapAttrs = targetComp.getAttributes();
    List<TargetColumn> targetColumns = odiInterface.getTargetDataStore().getColumns();
    if (mapAttrs.size() != targetColumns.size()) {
      throw new RuntimeException("Internal error");
    }
    for (int i = 0; i < mapAttrs.size(); i++) {
      targetColumns.get(i).set12cObject(mapAttrs.get(i));
    }
    return targetComp;
  }

  /**
   * Does nothing when ikm is null. Otherwise it sets the IKM, and the CKM when present, on each
   * IKM node of physical design 0. It then copies target option values by name: options marked
   * default are reset, the others take the stored value.
   */
  @SuppressWarnings({ "unchecked", "rawtypes" })
  private void setKMForMapping(Mapping map, OdiIKM ikm, List<IOptionValue> ikmOptions,
                               OdiCKM ckm) throws Exception {
    if (ikm == null)
      return;
    List<MapPhysicalNode> nodes =
      map.getPhysicalDesign(0, false).getPhysicalNodes();
    for (MapPhysicalNode node : nodes) {
      if (node.isIKMNode()) {
        node.setIKM(ikm);
        if (ckm != null)
          node.setCheckKM(ckm);

        // With no options to copy, the whole method returns here, right after the first IKM node.
        if (ikmOptions == null || ikmOptions.size() == 0)
          return;
        for (oracle.odi.domain.adapter.project.IOptionValue targetOption : node.getOptionValues("TARGET")) {
          for (IOptionValue optionValue : ikmOptions) {
            if (optionValue.getName().equals(targetOption.getName())) {
              if (optionValue.isDefaultValue()) {
                targetOption.resetToDefaultValue();
              } else {
                targetOption.setValue(optionValue.getOptionValue());
              }
              // Only the first stored option with a matching name is applied.
              break;
            }
          }
        }
      }
    }
  }

  /**
   * Builds the mapping that loads the temporary table: component SRC_RM wraps the shape reusable
   * mapping and feeds the target component. Each target expression becomes SRC_RM.<name>, such as
   * SRC_RM.AMOUNT. Key indicators are only ever set, never cleared, while the active flag is set
   * to whether the name was active before. Flex field values of the original mapping are copied
   * onto fields with the same code.
   */
  private Mapping createMappingForLoadingTempTable(String name, OdiFolder folder, OdiContext ctx,
                                                   Mapping originMapping, ReusableMapping rm1,
                                                   OdiDataStore tempTargetTable,
                                                   String targetCompName,
                                                   LinkedHashMap<MapAttribute, String> attrMap,
                                                   HashSet<String> keyIndicatorSet,
                                                   HashSet<String> activeAttrSet,
                                                   IOdiEntityManager em) throws AdapterException,
                                                                                MappingException {
    Mapping map = new Mapping(name, folder, ctx);
    map.setEntityManager(em);
    map.setMetadataVersion("11");
    MappingCompatibilityHelper.setCompatibleMappingEditable(map, true);

    ReusableMappingComponent rmc = new ReusableMappingComponent(map, rm1, "SRC_RM");
    DataStorageDelegate target = null; //for Target Datastore of 11g Interface
    if (tempTargetTable == null) {
      target = createUnboundTargetDatastoreComp(map, targetCompName, attrMap);
    } else {
      //tempTargetTable != null means temp target is bound, then create bound datastore component.
      target = createBoundTargetDatastoreComp(map, tempTargetTable);
    }
    rmc.connectTo(target);

    for (MapAttribute attr : target.getOutputAttributes()) {
      attr.setExpressionText("SRC_RM." + attr.getName());
      if (keyIndicatorSet.contains(attr.getName())) {
        attr.setKeyIndicator(true);
      }
      if (activeAttrSet.contains(attr.getName())) {
        attr.setActive(true);
      } else {
        attr.setActive(false);
      }
    }
    if (originMapping != null) {
      IOdiFlexFieldFinder finder = (IOdiFlexFieldFinder)em.getFinder(OdiFlexField.class);
      originMapping.initFlexFields(finder);
      Collection<IFlexFieldValue> originFlexFields = originMapping.getFlexFieldsValues();
      //Copy FlexField values of origin mapping to the new mapping.
      if (originFlexFields.size() > 0) {
        map.initFlexFields(finder);
        Collection<IFlexFieldValue> newFlexFields = map.getFlexFieldsValues();
        for (IFlexFieldValue ff : newFlexFields) {
          for (IFlexFieldValue off : originFlexFields) {
            if (ff.getCode().equals(off.getCode())) {
              ff.setValue(off.getValue());
            }
          }
        }
      }
    }
    return map;
  }

  /**
   * Steps run in this order: flush, drop the physical designs, flush, make the mapping editable,
   * switch its container type, add _RMS to the name, replace the target with an output signature,
   * flush. On failure the error is handled and null is returned.
   */
  private ReusableMapping convertMappingToReusableMapping(Mapping map) {
    ReusableMapping rm = null;
    try {

      flush();
      map.clearPhysicalDesigns();
      flush();

      MappingCompatibilityHelper.setCompatibleMappingEditable(map, true);
      rm = callSwitchContainerType(map, MapRootContainer.MapContainerType.REUSABLE_MAPPING);
      rm.setName(rm.getName() + SUFFIX_REUSABLE_MAPPING_FOR_SHAPE);
      replaceTargetDatastoreWithOutputSignature(rm);
      flush();
    } catch (Exception e) {
      handleException(e);
    }
    return rm;
  }

  /**
   * Calls MapRootContainer's declared switchContainerType through reflection after making it
   * accessible, and casts the result; any reflection or invocation failure is rethrown wrapped in
   * a RuntimeException.
   */
  @SuppressWarnings({ "unchecked", "rawtypes" })
  private ReusableMapping callSwitchContainerType(MapRootContainer map, MapRootContainer.MapContainerType type) {
    Class rootContainerClass = MapRootContainer.class;
    try {
      Method m =
        rootContainerClass.getDeclaredMethod("switchContainerType", MapRootContainer.MapContainerType.class);
      m.setAccessible(true);
      Object resultObj = m.invoke(map, type);
      return (ReusableMapping)resultObj;
    } catch (Exception ex) {
      throw new RuntimeException(ex);
    }
  }

  /**
   * Swaps the target datastore for an output signature with the same attribute names and
   * expression texts, using a single space where an attribute had no expression. The first
   * upstream leaf component is reconnected to the signature, the target is removed, and the
   * signature takes the target's name. Throws when no target datastore component exists; with
   * several, the last one found is used.
   */
  private void replaceTargetDatastoreWithOutputSignature(ReusableMapping rm) throws Exception {

    DataStorageDelegate targetComp = null;
    for (IMapComponent comp : rm.getComponents()) {
      if (comp instanceof DataStorageDelegate) {
        if (comp.isTarget()) {
          targetComp = (DataStorageDelegate)comp;
        }
      }
    }
    if (targetComp == null) {
      throw new Exception("Target datastore component not found");
    }

    String name = targetComp.getName();

    OutputSignature outputComp = new OutputSignature(rm, DEFAULT_OUTPUT_SIGNATURE_NAME);
    MapConnectorPoint osIn = outputComp.getInputConnectorPoint(0);
    for (MapAttribute attrInTarget : targetComp.getOutputAttributes()) {
      MapAttribute attrInOutputSig = osIn.createAttribute(attrInTarget.getName());
      MapExpression expr = attrInTarget.getExpression();
      if (expr != null) {
        attrInOutputSig.setExpressionText(expr.getText());

      } else {
        attrInOutputSig.setExpressionText(" ");
      }
    }

    IMapComponent upstreamComp =
      targetComp.getUpstreamConnectedLeafComponents().get(0);
    targetComp.removeAllConnections();
    upstreamComp.connectTo(outputComp);
    rm.removeComponent(targetComp);
    outputComp.setName(name);
  }

  /**
   * Fixed text placed on both temporary reusable mappings.
   */
  private String generateTempReusableMappingDescription() {
    StringBuilder sb = new StringBuilder();
    sb.append("This Reusable Mapping is part of Temporary Interface.\n");
    sb.append("It is maintained by ODI 12c SDK, please DO NOT MODIFY!\n\n");
    return sb.toString();
  }

  public void tempInterfaceUpdated() {

  }

  /**
   * Reads OWNER_MAPPING from the reusable mapping's hidden properties; errors are logged and give
   * null.
   */
  public static String getOwnerMappingGlobalIdOfReusableMapping(ReusableMapping rm) {
    Map<String, String> propMap = new LinkedHashMap<String, String>();
    try {
      return IncompatiblePropUtil.getIncompatible11gPropFrom12cObject(rm, propMap, OWNER_MAPPING);
    } catch (Exception e) {
      OdiInterface.logException(e);
      return null;
    }
  }

  /**
   * True when any REUSABLEMAPPING component of the consumer stores the source interface's global
   * id in its underlyingMapping hidden property. An error is logged, ends the scan and gives
   * false.
   */
  public static boolean isTempInterfaceUsedAsSourceInMapping(String sourceInterfaceGlobalId,
                                                              Mapping consumerMapping) {
    try {
      for (IMapComponent mapComp : consumerMapping.getAllComponentsOfType("REUSABLEMAPPING")) {
          LinkedHashMap<String, String> propMap = new LinkedHashMap<String, String>();
          String underlyingMappingGlobalId =
            IncompatiblePropUtil.getIncompatible11gPropFrom12cObject(mapComp.getConcreteComponent(),
                                                                     propMap,
                                                                     "underlyingMapping");

          if (sourceInterfaceGlobalId.equals(underlyingMappingGlobalId))  
            return true;
      }
    } catch (Exception e) {
      OdiInterface.logException(e);
    }
    return false;
  }

  /**
   * Makes every node of physical design 0 editable. For each subselect node, it finds the source
   * whose reusable mapping component is the node's signature owner and is itself subselect. It
   * then copies that source's underlying interface IKM onto the node as XKM, with SOURCE option
   * values copied by name. The labeled continue moves on after the first matching source.
   */
  public void setIKMForSubSelectReusableMappingComponentNode() throws Exception {
    List<MapPhysicalNode> nodes =
      odiInterface.get12cMappingObject().getPhysicalDesign(0, false).getPhysicalNodes();
    nodeLoop:
    for (MapPhysicalNode node : nodes) {
      MappingCompatibilityHelper.setReferencedMappingEditable(node, true);
      if (ReusableMappingComponent.isSubSelectNode(node)) {
        for (DataSet ds : odiInterface.getDataSets()) {
          for (SourceDataStore source : ds.getSourceDataStores()) {
            if (node.getSignatureOwnerHolder() != null &&
                node.getSignatureOwnerHolder().getDelegate().equals(source.get12cReusableMappingComponent()) &&
                source.get12cReusableMappingComponent().isSubSelect()) {
              OdiIKM ikm = source.getUnderlyingOdiInterface().getTargetDataStore().getIKM();
              node.setXKM(ikm);
              JAVA_LOGGER.info("setIKMForSubSelectReusableMappingComponentNode->" + node.getName() +
                               "->" + (ikm == null ? null : ikm.getName()));
              // A null IKM is still set on the node, but no options are copied for it.
              if (ikm == null) {
                continue nodeLoop;
              }
              List<IOptionValue> ikmOptions =
                source.getUnderlyingOdiInterface().getTargetDataStore().getIKMOptions();
              if (ikmOptions != null && ikmOptions.size() > 0) {
                for (IOptionValue optionValue : ikmOptions) {
                  String optionName = optionValue.getName();
                  oracle.odi.domain.adapter.project.IOptionValue osNodeOptionValue =
                    node.getOptionValue(IKnowledgeModule.ProcessingType.SOURCE, optionName);
                  if (osNodeOptionValue != null) {
                    if (optionValue.isDefaultValue()) {
                      osNodeOptionValue.resetToDefaultValue();
                    } else {
                      osNodeOptionValue.setValue(optionValue.getOptionValue());
                    }
                  }
                }
              }
              continue nodeLoop;
            }
          }
        }
      }
    }
  }

  private static final Logger JAVA_LOGGER = Logger.getLogger(TempInterfaceHelper.class.getName());

  /**
   * Reattaches the shape and temp-table reusable mappings whose ids are stored on the mapping.
   * Each is attached only when its OWNER_MAPPING equals the current mapping's global id, and it is
   * made editable first.
   */
  public void initResuableMappingsForTempInterface() throws Exception {
    String rmShapeId = odiInterface.getIncompatible11gPropFrom12cMapping(TEMP_REUSABLE_MAPPING_FOR_SHAPE);
    if (rmShapeId != null) {
      ReusableMapping rmShape =
        (ReusableMapping)odiInterface.getEntityManager().getFinder(ReusableMapping.class).findByGlobalId(rmShapeId);
      if (rmShape != null) {
        Map<String, String> propMap = new LinkedHashMap<String, String>();
        String ownerMappingId =
          IncompatiblePropUtil.getIncompatible11gPropFrom12cObject(rmShape, propMap,
                                                                   OWNER_MAPPING);
        if ((odiInterface.get12cMappingObject().getGlobalId()).equals(ownerMappingId)) {
          MappingCompatibilityHelper.setCompatibleMappingEditable(rmShape, true);
          odiInterface.setReusableMappingForShape(rmShape);
        }
      }
    }

    String rmTempTableId =
      odiInterface.getIncompatible11gPropFrom12cMapping(TEMP_REUSABLE_MAPPING_FOR_TEMP_TABLE);
    if (rmTempTableId != null) {
      ReusableMapping rmTempTable =
        (ReusableMapping)odiInterface.getEntityManager().getFinder(ReusableMapping.class).findByGlobalId(rmTempTableId);
      if (rmTempTable != null) {
        Map<String, String> propMap = new LinkedHashMap<String, String>();
        String ownerMappingId =
          IncompatiblePropUtil.getIncompatible11gPropFrom12cObject(rmTempTable, propMap,
                                                                   OWNER_MAPPING);
        if ((odiInterface.get12cMappingObject().getGlobalId()).equals(ownerMappingId)) {
          MappingCompatibilityHelper.setCompatibleMappingEditable(rmTempTable, true);
          odiInterface.setReusableMappingForTempTable(rmTempTable);
        }
      }
    }
  }

  /**
   * Does nothing for an interface without an id. Otherwise it refreshes the subselect IKMs of
   * every interface that uses intf as a source; a failure on one is handled and the others still
   * run.
   */
  public void setIKMforAllTempTargetInterfaceUsage(OdiInterface intf) throws Exception {
    if (intf.getInterfaceId() == null) {
      return;
    }
    IOdiInterfaceFinder finder =
      (IOdiInterfaceFinder)FinderFactory.createFinder(OdiInterface.class,
                                                      odiInterface.getEntityManager());
    Collection<OdiInterface> intfs = finder.findBySourceInterface(intf.getInterfaceId());

    for (OdiInterface tempIntfs : intfs) {
      try {
        tempIntfs.getTempInterfaceHelper().setIKMForSubSelectReusableMappingComponentNode();
      } catch (Exception e) {
        handleException(e);
      }
    }
  }

  /**
   * Turns value into a valid component name. It applies that name to the first output signature of
   * the shape reusable mapping and to the first component of the target's type in the temp-table
   * reusable mapping. Only MappingException is caught.
   */
  public void setTempTargetStoreName(String value) {
    try {
      String compName = MappingUtils.generateValidName(value, false, true, Integer.MAX_VALUE);
      ReusableMapping rms = odiInterface.getReusableMappingForShape();
      if (rms != null) {
        List<IMapComponent> osList =
          rms.getAllComponentsOfType("OUTPUTSIGNATURE");
        (osList.get(0)).setName(compName);
      }

      ReusableMapping rmt = odiInterface.getReusableMappingForTempTable();
      if (rmt != null) {
        List<IMapComponent> dsList =
          rmt.getAllComponentsOfType((odiInterface.get12cTargetDatastoreObject()).getComponentTypeName());
        (dsList.get(0)).setName(compName);
      }

    } catch (MappingException e) {
      handleException(e);
    }
  }

  /**
   * Returns early when the schemas are equal or the old one is null. Otherwise it moves the
   * temporary model to the new schema and persists it; a null new schema ends the method there.
   * Target column types are converted only when the technology changes.
   */
  public void changeLogicalSchema(OdiLogicalSchema oldLSchema,
                                  OdiLogicalSchema newLSchema) throws Exception {
    if (newLSchema != null && newLSchema.equals(oldLSchema)) {
      return;
    }
    if (oldLSchema == null) {
      return;
    }
    // Move the temporary target model to the new logical schema

    if (newLSchema != null && tempTargetModel != null) {
      tempTargetModel.setLogicalSchema(newLSchema);
      odiInterface.getEntityManager().persist(tempTargetModel);
    }
    if (newLSchema == null) {
      return;
    }

    // Convert the column data types when the technology changes
    OdiTechnology oldTech = oldLSchema.getTechnology();
    OdiTechnology newTech = newLSchema.getTechnology();
    if (!newTech.equals(oldTech)) {

      // Each column's type is looked up by code in the old technology and converted to the new
      // one, so every target column must have a data type here.
      for (TargetColumn col : odiInterface.getTargetDataStore().getColumns()) {
        String oldTypeCode = col.getDataType().getCode();
        OdiDataType newType =
          oldTech.getDataType(oldTypeCode).getConvertedDataType(newTech);

        col.setDataType(newType);
      }
    }
  }

  /**
   * Creates, but does not persist, a datastore in model under a free name from
   * generateTempTargetTableName. The alias and resource name keep the requested name even when the
   * table name gained a suffix. The datastore's id is stored on the mapping right away.
   */
  public OdiDataStore createNewTempTargetDataStore(OdiModel model, String name) {
    IOdiDataStoreFinder finder =
      (IOdiDataStoreFinder)FinderFactory.createFinder(OdiDataStore.class,
                                                      odiInterface.getEntityManager());
    OdiDataStore newTarget =
      new OdiDataStore(model, generateTempTargetTableName(finder, model, name)); //create new datastore in given model
    newTarget.setDefaultAlias(name);
    newTarget.setResourceName(name);
    storeTargetDataStoreIdToMapingHiddenProperty(newTarget);
    return newTarget;
  }

  /**
   * Binds the target component to newTarget; mapping, physical and adapter errors are logged as
   * warnings and not thrown.
   */
  public void bindNewTempTargetDataStore(OdiDataStore newTarget, boolean enableAutoJoin) {
    try {
      odiInterface.get12cTargetDatastoreObject().bindTo(newTarget, enableAutoJoin);
    } catch (MapPhysicalException e) {
      JAVA_LOGGER.warning(e.getMessage());
    } catch (MappingException e) {
      JAVA_LOGGER.warning(e.getMessage());
    } catch (AdapterException e) {
      JAVA_LOGGER.warning(e.getMessage());
    }
  }

  /**
   * Copies column properties one by one onto a new column of newDataStore; the source column link
   * is copied only when present, and nothing is persisted here.
   */
  public OdiColumn copyOdiColumn(OdiDataStore newDataStore, OdiColumn oldColumn) {
    OdiColumn newColumn = new OdiColumn(newDataStore, oldColumn.getName());
    newColumn.setDataServiceAllowInsert(oldColumn.isDataServiceAllowInsert());
    newColumn.setDataServiceAllowSelect(oldColumn.isDataServiceAllowSelect());
    newColumn.setDataServiceAllowUpdate(oldColumn.isDataServiceAllowUpdate());
    newColumn.setDataType(oldColumn.getDataType());
    newColumn.setDefaultValue(oldColumn.getDefaultValue());
    newColumn.setDescription(oldColumn.getDescription());
    newColumn.setFileDescriptor(oldColumn.getFileDescriptor());
    newColumn.setFlowCheckEnabled(oldColumn.isFlowCheckEnabled());
    newColumn.setHeading(oldColumn.getHeading());
    newColumn.setLength(oldColumn.getLength());
    newColumn.setMandatory(oldColumn.isMandatory());
    newColumn.setPosition(oldColumn.getPosition());
    newColumn.setScale(oldColumn.getScale());
    newColumn.setScdType(oldColumn.getScdType());
    if (oldColumn.getSourceColumn() != null) {
      newColumn.setSourceColumn(oldColumn.getSourceColumn());
    }
    newColumn.setStaticCheckEnabled(oldColumn.isStaticCheckEnabled());
    newColumn.setWritable(oldColumn.isWritable());

    return newColumn;
  }

  /**
   * Pushes pending changes of the interface's entity manager; convertMappingToReusableMapping
   * calls it around its structural changes.
   */
  private void flush() {
    odiInterface.getEntityManager().flush();
  }

  /**
   * For a shortcut mapping, creates shortcuts of the real mapping's shape and temp-table reusable
   * mappings in the shortcut's folder. Each copies its base's hidden properties with owner and
   * target datastore id replaced, has its id recorded on this interface, and is persisted. A
   * non-shortcut mapping, or a real mapping without a shape id, ends the method before the
   * temp-table step.
   */
  public void createReusableMappingShortcut(Mapping mappingSc) throws Exception {
    if (!mappingSc.isShortcut()) {
      return;
    }
    Mapping realMapping = mappingSc.getRealObject();
    Map<String, String> propMap = IncompatiblePropUtil.getHiddenPropMap(realMapping);
    String rmShapeId = propMap.get(TEMP_REUSABLE_MAPPING_FOR_SHAPE);
    if (rmShapeId == null) {
      return;
    }
    ReusableMapping rmShape =
      (ReusableMapping)odiInterface.getEntityManager().getFinder(ReusableMapping.class).findByGlobalId(rmShapeId);

    if (rmShape != null) {
      ReusableMapping rmShapeShortcut = new ReusableMapping(rmShape.getName(), mappingSc.getFolder(), rmShape);
      MappingCompatibilityHelper.setCompatibleMappingEditable(rmShapeShortcut, true);
      rmShapeShortcut.setMetadataVersion("11");
      Map<String, String> propMapRMS = IncompatiblePropUtil.getHiddenPropMap(rmShape);
      propMapRMS.put(OWNER_MAPPING, mappingSc.getGlobalId());
      propMapRMS.put(TARGET_DATA_STORE_ID, odiInterface.getIncompatible11gPropFrom12cMapping(TARGET_DATA_STORE_ID));

      IncompatiblePropUtil.setToHiddenProperty(rmShapeShortcut, propMapRMS);

      odiInterface.setIncompatible11gPropTo12cMapping(TEMP_REUSABLE_MAPPING_FOR_SHAPE,
                                                      rmShapeShortcut.getGlobalId());
      odiInterface.getEntityManager().persist(rmShapeShortcut);
    }
    String rmTempTableId = propMap.get(TEMP_REUSABLE_MAPPING_FOR_TEMP_TABLE);
    ReusableMapping rmTempTable =
      (ReusableMapping)odiInterface.getEntityManager().getFinder(ReusableMapping.class).findByGlobalId(rmTempTableId);

    if (rmTempTable != null) {
      ReusableMapping rmTempTableShortcut =
        new ReusableMapping(rmTempTable.getName(), mappingSc.getFolder(), rmTempTable);
      MappingCompatibilityHelper.setCompatibleMappingEditable(rmTempTableShortcut, true);
      rmTempTableShortcut.setMetadataVersion("11");
      Map<String, String> propMapRMT = IncompatiblePropUtil.getHiddenPropMap(rmTempTable);
      propMapRMT.put(OWNER_MAPPING, mappingSc.getGlobalId());
      propMapRMT.put(TARGET_DATA_STORE_ID, odiInterface.getIncompatible11gPropFrom12cMapping(TARGET_DATA_STORE_ID));
      IncompatiblePropUtil.setToHiddenProperty(rmTempTableShortcut, propMapRMT);
      odiInterface.setIncompatible11gPropTo12cMapping(TEMP_REUSABLE_MAPPING_FOR_TEMP_TABLE,
                                                      rmTempTableShortcut.getGlobalId());
      odiInterface.getEntityManager().persist(rmTempTableShortcut);
    }
  }

  /**
   * Creates empty shape and temp-table reusable mappings named after the current mapping in its
   * folder, registers them on the interface and links them through hookReusableMapping. Nothing is
   * persisted here, and the entity manager is attached only when the interface has one.
   */
  public void createReusableMappingsForNewTempInterface() throws Exception {
    Mapping map = odiInterface.get12cMappingObject();
    IOdiEntityManager em = odiInterface.getEntityManager();
    ReusableMapping rms;
    rms = new ReusableMapping(map.getName() + SUFFIX_REUSABLE_MAPPING_FOR_SHAPE, map.getFolder());
    if (em != null) {
      rms.setEntityManager(em);
    }
    rms.setMetadataVersion("11");
    MappingCompatibilityHelper.setCompatibleMappingEditable(rms, true);

    ReusableMapping rmt =
      new ReusableMapping(map.getName() + SUFFIX_REUSABLE_MAPPING_FOR_TEMP_TABLE, map.getFolder());
    if (em != null) {
      rmt.setEntityManager(em);
    }
    rmt.setMetadataVersion("11");
    MappingCompatibilityHelper.setCompatibleMappingEditable(rmt, true);

    odiInterface.setReusableMappingForShape(rms);
    odiInterface.setReusableMappingForTempTable(rmt);

    rms.setDescription(generateTempReusableMappingDescription());
    rmt.setDescription(generateTempReusableMappingDescription());
    hookReusableMapping(rms, TEMP_REUSABLE_MAPPING_FOR_SHAPE);
    hookReusableMapping(rmt, TEMP_REUSABLE_MAPPING_FOR_TEMP_TABLE);
  }

  /**
   * Keeps the reusable mapping names in step with the mapping, so renaming it to SALES gives
   * SALES_RMS and SALES_RMT.
   */
  public void after12cMappingRenamed(String pName) throws MappingException {
    if (odiInterface.getReusableMappingForShape() != null) {
      odiInterface.getReusableMappingForShape().setName(pName + "_RMS");
    }
    if (odiInterface.getReusableMappingForTempTable() != null) {
      odiInterface.getReusableMappingForTempTable().setName(pName + "_RMT");
    }
  }

  /**
   * Carries a target column rename into the temporary table, the shape reusable mapping and the
   * temp-table reusable mapping, each only when it exists. A column or attribute missing under the
   * old name is created under the new one.
   */
  public void afterTargetColumnRenamed(String oldName, String newName,
                                       MapAttribute targetAttr) throws MappingException,
                                                                       AdapterException {
    OdiDataStore targetTable = odiInterface.getBoundTempTargetTable();
    if (targetTable != null) {

      String defaultDataTypeCode = targetTable.getModel().getTechnology().getDataTypes().iterator().next().getCode();

      OdiColumn odiColumn = targetTable.getColumn(oldName);
      if (odiColumn != null) {
        // An existing column is renamed; otherwise a new column gets the first data type of the
        // table's technology.
        odiColumn.setName(newName);
      } else {
        odiColumn = new OdiColumn(targetTable, newName);
        odiColumn.setDataTypeCode(defaultDataTypeCode);
      }
      // Rebinding points the target attribute at the renamed or new column.
      targetAttr.bindTo(odiColumn);

    }
    if (odiInterface.getReusableMappingForShape() != null) {
      ReusableMapping rms = odiInterface.getReusableMappingForShape();
      OutputSignature outComp =
        (OutputSignature)rms.getAllComponentsOfType("OUTPUTSIGNATURE").get(0);
      // The shape signature's input attribute is renamed, or created with an empty expression when
      // missing. The mapping's first reusable mapping component is then set to the shape mapping
      // again, and the target attribute reads the new name through it, as in SRC_RM.NEW_NAME.
      MapAttribute attr = outComp.findInputAttribute(oldName);
      if (attr == null) {
        attr = outComp.getInputPoint().createAttribute(newName);
        attr.setExpressionText("");
      } else {
        attr.setName(newName);
      }
      Mapping map = odiInterface.get12cMappingObject();
      ReusableMappingComponent rmc =
        (ReusableMappingComponent)map.getAllComponentsOfType("REUSABLEMAPPING").get(0);
      rmc.setReusableMapping(rms);
      targetAttr.setExpressionText(rmc.getName() + "." + attr.getName());
    }
    if (odiInterface.getReusableMappingForTempTable() != null) {
      ReusableMapping rmt = odiInterface.getReusableMappingForTempTable();
      DataStorageDelegate srcComp =
        (DataStorageDelegate)rmt.getAllComponentsOfType((odiInterface.get12cTargetDatastoreObject()).getComponentTypeName()).get(0);
      // A bound source attribute is rebound to its bound object instead of being renamed. A
      // missing attribute on a bound component rebinds the whole component, and on an unbound one
      // it is created.
      MapAttribute srcAttr = srcComp.findOutputAttribute(oldName);
      if (srcAttr == null) {
        if (srcComp.getBoundObject() != null) {
          srcComp.bindTo(srcComp.getBoundObject(), false);
        } else {
          srcComp.getOutputPoint().createAttribute(newName);
        }
      } else if (srcAttr.getBoundObject() != null) {
        srcAttr.bindTo(srcAttr.getBoundObject());
      } else {
        srcAttr.setName(newName);
      }
      OutputSignature outComp =
        (OutputSignature)rmt.getAllComponentsOfType("OUTPUTSIGNATURE").get(0);
      MapAttribute outAttr = outComp.findInputAttribute(oldName);
      if (outAttr == null) {
        outAttr = outComp.getInputPoint().createAttribute(newName);
      } else {
        outAttr.setName(newName);
      }
      // The output attribute reads the source attribute under its new name, as in TGT.NEW_NAME.
      outAttr.setExpressionText(srcComp.getName() + "." + newName);
    }

  }

  /**
   * Adds the wiring a new target needs. In the loading mapping, a new output signature goes into
   * the shape reusable mapping, and an SRC_RM component is connected to the last datastore
   * component found. In the temp-table reusable mapping, a component with the target's type and
   * name feeds a new output signature with one attribute per source attribute.
   */
  public void afterTargetDatastoreCreated() throws MappingException, AdapterException {

    if (odiInterface.getReusableMappingForShape() != null) {
      ReusableMapping rms = odiInterface.getReusableMappingForShape();
      Mapping map = odiInterface.get12cMappingObject();
      new OutputSignature(rms, DEFAULT_OUTPUT_SIGNATURE_NAME);

      ReusableMappingComponent rmc = new ReusableMappingComponent(map, rms, "SRC_RM");

      DataStorageDelegate target = null;
      for (IMapComponent comp : map.getComponents()) {
        if (comp instanceof DataStorageDelegate) {
            target = (DataStorageDelegate)comp;
        }
      }
      rmc.connectTo(target);
    }
    if (odiInterface.getReusableMappingForTempTable() != null) {
      ReusableMapping rmt = odiInterface.getReusableMappingForTempTable();
      DataStorageDelegate targetComp = odiInterface.get12cTargetDatastoreObject();
      DataStorageDelegate srcComp =
        (DataStorageDelegate)rmt.createComponent(targetComp.getComponentTypeName(),
                                                 targetComp.getName());
      OutputSignature outputComp = new OutputSignature(rmt, DEFAULT_OUTPUT_SIGNATURE_NAME);
      srcComp.connectTo(outputComp);
      MapConnectorPoint osIn = outputComp.getInputConnectorPoint(0);
      for (MapAttribute attrInSrc : srcComp.getOutputAttributes()) {
        MapAttribute attrInOutputSig = osIn.createAttribute(attrInSrc.getName());
        attrInOutputSig.setExpressionText(srcComp.getName() + "." + attrInSrc.getName());
      }
    }
  }

  /**
   * Copies the mapping attribute's type, size and scale onto the same-named output attribute of
   * each dataset. The target column's type, length and scale go onto the shape signature's
   * matching input attribute. In the temp-table reusable mapping, a matching bound source
   * attribute is rebound to its bound object.
   */
  public void afterTargetColumnChanged(TargetColumn targetColumn) throws MappingException,
                                                                      AdapterException {
    MapAttribute mapAttr = targetColumn.get12cObject();
    for (DataSet ds : odiInterface.getDataSets()) {
      MapAttribute attr = (ds.get12cObject()).findOutputAttribute(mapAttr.getName());
      if (attr != null) {
        attr.setDataType(mapAttr.getDataType(), mapAttr.getSize(), mapAttr.getScale());
      }
    }

    if (odiInterface.getReusableMappingForShape() != null) {
      ReusableMapping rms = odiInterface.getReusableMappingForShape();
      OutputSignature outComp =
        (OutputSignature)rms.getAllComponentsOfType("OUTPUTSIGNATURE").get(0);
      MapAttribute attr = outComp.findInputAttribute(mapAttr.getName());
      if (attr != null) {
        attr.setDataType(targetColumn.getDataType(), targetColumn.getLength(),
                         targetColumn.getScale());
      }
    }

    if (odiInterface.getReusableMappingForTempTable() != null) {
      ReusableMapping rmt = odiInterface.getReusableMappingForTempTable();
      DataStorageDelegate srcComp =
        (DataStorageDelegate)rmt.getAllComponentsOfType((odiInterface.get12cTargetDatastoreObject()).getComponentTypeName()).get(0);
      MapAttribute srcAttr = srcComp.findOutputAttribute(mapAttr.getName());
      if (srcAttr != null) {
        if (srcAttr.getBoundObject() != null) {
          srcAttr.bindTo(srcAttr.getBoundObject());
        }
      }
    }

  }

}
