/*
 * Presents a data-flow interface (target datastore, staging area, datasets, knowledge modules and
 * flow-check overrides) as one entity whose state lives in one of two places: its own fields, or a
 * backing Mapping. The getComp/setComp accessors check shouldRedirect(). When it is false they
 * read and write the local fields and value holders. When it is true they translate each value
 * into Mapping components, physical nodes or hidden string properties, and most of them send
 * failures to handleException, returning null, false or 0. The inner TargetDataStore and
 * StagingArea forward to those accessors; the only state they hold is TargetDataStore's column
 * map. A wrapper built by retrieveOdiInterface rebuilds its datasets, columns and staging area on
 * the first check11gObjectsStatus call, and target columns are built from persisted rows on the
 * first initalizeTargetColumns call.
 */
package oracle.odi.domain.project;

import java.io.FileInputStream;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.Stack;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.persistence.LockModeType;

import oracle.odi.adapter.OdiAdapter;
import oracle.odi.adapter.OdiDataStoreAdapter;
import oracle.odi.core.OdiInstance;
import oracle.odi.core.audit.support.IAuditableFirstClassObject;
import oracle.odi.core.persistence.IInitializationCriteria;
import oracle.odi.core.persistence.IOdiEntityManager;
import oracle.odi.core.persistence.jpa.toplink.JpaTopLinkOdiEntityManager;
import oracle.odi.core.persistence.toplink.ITopLinkOdiEntityManager;
import oracle.odi.core.persistence.toplink.support.ValueHolderHelper;
import oracle.odi.domain.DomainRuntimeException;
import oracle.odi.domain.IOdiEntity;
import oracle.odi.domain.IReleaseTag;
import oracle.odi.domain.IRepositoryEntity;
import oracle.odi.domain.IWorkDevelopmentOdiEntity;
import oracle.odi.domain.adapter.AdapterException;
import oracle.odi.domain.adapter.project.IKnowledgeModule;
import oracle.odi.domain.adapter.relational.IKey;
import oracle.odi.domain.adapter.topology.IContext;
import oracle.odi.domain.flexfields.FlexFieldValueManager;
import oracle.odi.domain.flexfields.IFlexFieldUser;
import oracle.odi.domain.flexfields.IFlexFieldValue;
import oracle.odi.domain.flexfields.IOverridenFlexFieldValue;
import oracle.odi.domain.flexfields.WorkFlexFieldValueManager;
import oracle.odi.domain.impexp.IExportable;
import oracle.odi.domain.mapping.DatastoreConstraint;
import oracle.odi.domain.mapping.IMapComponent;
import oracle.odi.domain.mapping.MapAttribute;
import oracle.odi.domain.mapping.MapComponent;
import oracle.odi.domain.mapping.MapConnectorPoint;
import oracle.odi.domain.mapping.MapReference;
import oracle.odi.domain.mapping.Mapping;
import oracle.odi.domain.mapping.MappingCompatibilityHelper;
import oracle.odi.domain.mapping.MappingUtils;
import oracle.odi.domain.mapping.ReusableMapping;
import oracle.odi.domain.mapping.component.DataStorageDelegate;
import oracle.odi.domain.mapping.component.DatasetX;
import oracle.odi.domain.mapping.component.DatastoreComponent;
import oracle.odi.domain.mapping.exception.MappingException;
import oracle.odi.domain.mapping.expression.MapExpression;
import oracle.odi.domain.mapping.physical.ExecutionUnit;
import oracle.odi.domain.mapping.physical.MapPhysicalDesign;
import oracle.odi.domain.mapping.physical.MapPhysicalNode;
import oracle.odi.domain.model.OdiColumn;
import oracle.odi.domain.model.OdiCondition;
import oracle.odi.domain.model.OdiDataStore;
import oracle.odi.domain.model.OdiKey;
import oracle.odi.domain.model.OdiPartition;
import oracle.odi.domain.model.OdiReference;
import oracle.odi.domain.procusage.OverridenOption;
import oracle.odi.domain.procusage.ProcedureUsageManager;
import oracle.odi.domain.project.interfaces.DataSet;
import oracle.odi.domain.project.interfaces.IInterfaceSubComponent;
import oracle.odi.domain.project.interfaces.MappingManager;
import oracle.odi.domain.project.interfaces.ObjTrace;
import oracle.odi.domain.project.interfaces.SourceDataStore;
import oracle.odi.domain.project.interfaces.SourceSet;
import oracle.odi.domain.project.interfaces.TargetColumn;
import oracle.odi.domain.project.interfaces.TargetMapping;
import oracle.odi.domain.project.interfaces.TemporaryTargetUpdateKey;
import oracle.odi.domain.project.interfaces.compatibility.IncompatiblePropUtil;
import oracle.odi.domain.project.interfaces.compatibility.InterfaceToMappingHelper;
import oracle.odi.domain.project.interfaces.compatibility.TempInterfaceHelper;
import oracle.odi.domain.relational.IColumn;
import oracle.odi.domain.relational.IDataStore;
import oracle.odi.domain.resources.Messages;
import oracle.odi.domain.root.IMappingObject;
import oracle.odi.domain.root.RootIssue;
import oracle.odi.domain.shortcuts.IOdiShortcutable;
import oracle.odi.domain.support.AbstractOdiEntity;
import oracle.odi.domain.support.AbstractRepositoryEntity;
import oracle.odi.domain.texts.WorkText;
import oracle.odi.domain.texts.WorkTextOrig;
import oracle.odi.domain.topology.OdiContext;
import oracle.odi.domain.topology.OdiFlexField;
import oracle.odi.domain.topology.OdiLogicalSchema;
import oracle.odi.domain.topology.OdiPhysicalSchema;
import oracle.odi.domain.topology.OdiTechnology;
import oracle.odi.domain.topology.finder.IOdiContextFinder;
import oracle.odi.domain.topology.finder.IOdiFlexFieldFinder;
import oracle.odi.domain.topology.finder.IOdiLogicalSchemaFinder;
import oracle.odi.domain.util.Assert;
import oracle.odi.domain.xrefs.AliasedColumnCrossRef;
import oracle.odi.domain.xrefs.CrossRef;
import oracle.odi.domain.xrefs.expression.Expression;
import oracle.odi.impexp.smartie.ISmartExportable;
import oracle.odi.internal.util.MessageHandle;
import oracle.odi.logging.OdiLevels;

import org.apache.commons.httpclient.util.LangUtils;
import org.apache.commons.lang.StringUtils;
import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * Both storage modes share this single type, and the mode is chosen again on every call:
 * shouldRedirect() combines the static REDIRECT_MODE switch with the per-instance retrieveMode
 * flag. The same object can therefore act on its local fields during a rebuild and on the Mapping
 * afterwards.
 */
@SuppressWarnings("unused")
public class OdiInterface extends AbstractOdiEntity 
    implements IOdiShortcutable<OdiInterface>, IOdiScenarioSource, IProcedureUser, IWorkDevelopmentOdiEntity,
    IExportable, IInterfaceSubComponent, IFlexFieldUser, ISmartExportable, IAuditableFirstClassObject {
  
  /**
   * Shared by handleException, logException, the static initializer and the rebuild code. The FINE
   * and FINER messages trace the redirect flags, the physical-design steps and missing dataset
   * components.
   */
  public static final Logger JAVA_LOGGER = Logger.getLogger(OdiInterface.class.getName());
  
    private static final String PARAMETER_NAME_FOR_NAME = "name"; //$NON-NLS-1$

    private static final String PARAMETER_NAME_ODI_FOLDER = "OdiFolder"; //$NON-NLS-1$

    /**
     * Base name of the text bundle. It is loaded once for the default locale into
     * resodi_interface, and loaded again for an explicit locale on each
     * getSubComponentDescription(Locale) call.
     */
    private static final String ODI_INTERFACE_PROPERTIES = "oracle/odi/interfaces/resource/odi_interface";

    /**
     * Pattern used by computeSQLWithHeaders, with arguments table name, alias and heading in that
     * order. Example: table ORDERS, alias O and heading Amount format as [ORDERS (O)].[Amount].
     */
    private static final String TECH_DESC_FORMAT = "[{0} ({1})].[{2}]";
    
    /**
     * Type codes stored in OverridenConstraint.constType. getFlowConstraints indexes the stored
     * overrides first by these codes and then by constraint name, so an override is matched by
     * type and name, never by object identity.
     */
    private static final String CONST_TYPE_REFERENCE = "R";

    private static final String CONST_TYPE_CONDITION = "C";

    private static final String CONST_TYPE_AK = "AK";

    private static final String CONST_TYPE_PK = "PK";
    
    /**
     * Shortcut access message.
     */
    static final MessageHandle shortcutAccessMessage = 
        Messages.ERR_SHORTCUT_NOT_LEGAL;

    // ----------------------------------------------------------------------
    // Constants//
    // ----------------------------------------------------------------------

    /**
     * Interface names must be less than this length.
     */
    public static final int NAME_MAX_LENGTH = 400;

    /**
     * Default Mapping Execution Location.
     */
    public static final ExecutionLocation DEFAULT_MAPPING_EXECUTION_LOCATION = 
        ExecutionLocation.SOURCE;

    /**
     * Resource bundle of the interface texts.
     */
    private static ResourceBundle resodi_interface =
        ResourceBundle.getBundle(ODI_INTERFACE_PROPERTIES);

    /**
     * Local identifier. getCompInterfaceId returns it when not redirecting or when no Mapping is
     * attached; otherwise it returns the Mapping's internal id.
     */
    private Number interfaceId;

    /**
     * Local name, read by getCompName under the same rule as interfaceId.
     * internalPersistenceEquals compares it directly.
     */
    private String name;

    // ----------------------------------------------------------------------
    // Inner classes
    // ----------------------------------------------------------------------
    private static class OverridenConstraint implements IPersistenceComparable<OverridenConstraint>
    {
      /**
       * Leaves constType, constName and odiInterface null and forcedValue false. Only globalId
       * gets a value, from its field initializer.
       */
      private OverridenConstraint()
      {}
      /**
       * Records one per-interface override of the flow-check flag. The constraint is identified by
       * type code and name instead of by reference. A primary key maps to PK and an alternate key
       * to AK. An index or any other key type raises DomainRuntimeException, and so does any
       * entity that is not a key, condition or reference. Only these constraint kinds can
       * therefore be overridden.
       */
      private OverridenConstraint(OdiInterface pOdiInterface, IOdiEntity pOdiEntity, boolean pForcedValue)
      {
        odiInterface = pOdiInterface;
        forcedValue = pForcedValue;
        if(pOdiEntity instanceof OdiKey)
        {
          OdiKey key = (OdiKey) pOdiEntity;
          constName = key.getName();
          switch (key.getKeyType()) 
          {
            case PRIMARY_KEY:
              constType = CONST_TYPE_PK;
              break;
            case ALTERNATE_KEY:
              constType = CONST_TYPE_AK;
              break;
            case INDEX:
              throw new DomainRuntimeException(Messages.ERR_PROJECT_CANNOT_HANDLE_TYPE, "keys", //$NON-NLS-1$
                "Index"); //$NON-NLS-1$
            default:
              throw new DomainRuntimeException(Messages.ERR_PROJECT_CANNOT_HANDLE_TYPE, "keys", //$NON-NLS-1$
                key.getKeyType());
          }
          
        }
        else if(pOdiEntity instanceof OdiCondition)
        {
          OdiCondition condition = (OdiCondition) pOdiEntity;
          constName = condition.getName();
          constType = CONST_TYPE_CONDITION;
        }
        else if(pOdiEntity instanceof OdiReference)
        {
          OdiReference reference = (OdiReference) pOdiEntity;
          constName = reference.getName();
          constType = CONST_TYPE_REFERENCE;
        }
        else
          throw new DomainRuntimeException(Messages.ERR_PROJECT_CANNOT_HANDLE_TYPE, "object", pOdiEntity.getClass().getName()); //$NON-NLS-1$
      }
      /**
       * Field initializers run before either constructor body, so every instance gets a fresh
       * random UUID whichever constructor builds it.
       */
      private String globalId = UUID.randomUUID().toString();
      private String constType;
      private String constName;
      private boolean forcedValue;
      private OdiInterface odiInterface;
      /**
       * Compares only the forced flag, name and type code; globalId and the owning interface are
       * ignored. Two overrides of the same constraint with the same value therefore compare equal.
       * This instance must have constName and constType set.
       */
      public boolean internalPersistenceEquals(OverridenConstraint pOverridenConstraint)
      {
        return forcedValue == pOverridenConstraint.forcedValue && 
          constName.equals(pOverridenConstraint.constName) &&
          constType.equals(pOverridenConstraint.constType);
      }
      public String getGlobalId() { return globalId; }
    }
    
    /**
     * Pairs a datastore constraint with its optional override. The override is null while the
     * constraint follows its own flow-check flag. setFlowCheckEnabled creates an override and adds
     * it to the enclosing interface's constraints list, and resetToDefault removes it from that
     * list, so the list tracks the overrides in effect.
     */
    public class CheckableFlowConstraint 
    {
      /**
       * Accepts conditions, references, and keys of primary or alternate type only. Anything else,
       * including an index key, raises DomainRuntimeException. A null override means the
       * constraint is in its default state.
       */
      private CheckableFlowConstraint(IOdiEntity pUnderlyingConstraint, OverridenConstraint pOverridenConstraint)
      {
        Assert.notNull(pUnderlyingConstraint);
        if(!(pUnderlyingConstraint instanceof OdiKey || pUnderlyingConstraint instanceof OdiCondition ||
             pUnderlyingConstraint instanceof OdiReference)) // NO_I18N
          throw new DomainRuntimeException(Messages.ERR_PROJECT_CANNOT_HANDLE_TYPE, "element", pUnderlyingConstraint.getClass().getName()); //$NON-NLS-1$
        if(pUnderlyingConstraint instanceof OdiKey) // NO_I18N
        {
          OdiKey key = (OdiKey) pUnderlyingConstraint;
          if(!(key.getKeyType().equals(OdiKey.KeyType.PRIMARY_KEY) || 
               key.getKeyType().equals(OdiKey.KeyType.ALTERNATE_KEY))) // NO_I18N
          throw new DomainRuntimeException(Messages.ERR_PROJECT_CANNOT_HANDLE_TYPE, "key", key.getKeyType().name()); //$NON-NLS-1$
        }
        mUnderlyingConstraint = pUnderlyingConstraint;
        mOverridenConstraint = pOverridenConstraint;
      }
      private CheckableFlowConstraint(IOdiEntity pUnderlyingConstraint)
      {
        this(pUnderlyingConstraint, null);
      }
      /**
       * Used by ConstraintAdapter, whose overrides supply all behaviour and leave both fields
       * null.
       */
      private CheckableFlowConstraint() { }
      private IOdiEntity mUnderlyingConstraint;
      private OverridenConstraint mOverridenConstraint;
      
      /**
       * <p>Verifies if the rows that do not pass a flow control.</p>
       *
       * @return True if the rows should be checked.
       */
      public boolean isFlowCheckEnabled()
      {
        // With no override the constraint's own flag is read through the typed getter that matches
        // its kind. With an override, the stored forcedValue is returned instead.
        if(isDefault())
        {
          if(isKeyConstraint())
            return getKeyConstraint().isFlowCheckEnabled();
          if(isConditionConstraint())
            return getConditionConstraint().isFlowCheckEnabled();
          if(isReferenceConstraint())
            return getReferenceConstraint().isFlowCheckEnabled();
          // Reachable only if the wrapped entity is none of the three kinds, which the constructor
          // already rules out.
          throw new DomainRuntimeException(Messages.ERR_PROJECT_CANNOT_HANDLE_TYPE, "object", mUnderlyingConstraint.getClass().getName()); //$NON-NLS-1$
        }
        else
          return mOverridenConstraint.forcedValue;
      }
      
      public boolean isDefault()
      {
        return mOverridenConstraint == null;
      }
      
      /**
       * Removes the override from the enclosing interface's constraints list as well as from this
       * wrapper, so later getFlowConstraints calls also see the default. Does nothing when no
       * override is in effect.
       */
      public void resetToDefault()
      {
        if(mOverridenConstraint != null)
        {
          constraints.remove(mOverridenConstraint);
          mOverridenConstraint = null;
        }
      }
      
      /**
       * The first call creates the override and registers it in constraints; later calls only
       * update forcedValue. Forcing the same value the constraint already has still creates an
       * override, and isDefault then returns false.
       */
      public void setFlowCheckEnabled(boolean pForceCheckFlow)
      {
        if(mOverridenConstraint == null)
        {
          mOverridenConstraint = new OverridenConstraint(OdiInterface.this, mUnderlyingConstraint, pForceCheckFlow);
          constraints.add(mOverridenConstraint);
        }
        mOverridenConstraint.forcedValue = pForceCheckFlow;
      }
      
      public boolean isKeyConstraint()
      {
        return mUnderlyingConstraint instanceof OdiKey;
      }

      public boolean isConditionConstraint()
      {
        return mUnderlyingConstraint instanceof OdiCondition;
      }

      public boolean isReferenceConstraint()
      {
        return mUnderlyingConstraint instanceof OdiReference;
      }

      /**
       * Each typed getter asserts the kind first, so calling the wrong one fails through Assert
       * with a specific message and not with a ClassCastException.
       */
      public OdiKey getKeyConstraint()
      {
        Assert.isTrue(isKeyConstraint(), Messages.ERR_PROJECT_CONSTRAINT_ISNT_A_KEY);
        return (OdiKey) mUnderlyingConstraint;
      }

      public OdiCondition getConditionConstraint()
      {
        Assert.isTrue(isConditionConstraint(), Messages.ERR_PROJECT_CONSTRAINT_ISNT_A_CONDITION);
        return (OdiCondition) mUnderlyingConstraint;
      }

      public OdiReference getReferenceConstraint()
      {
        Assert.isTrue(isReferenceConstraint(), Messages.ERR_PROJECT_CONSTRAINT_ISNT_A_REFERENCE);
        return (OdiReference) mUnderlyingConstraint;
      }
    }
    
    /**
     * Enum class describing where an element is executed (on the source,
     * target or middle tier server).
     */
    public enum ExecutionLocation {
        SOURCE, WORK, TARGET;
    }

    /**
     * Enum class describing the target table type. It can be mapped to a
     * temporary table, work table, or a user managed table.
     * 
     */
    public enum DatabaseSchema {
      /**
       * EXISTING marks a target bound to a real datastore. USER_SCHEMA, TEMPORARY_SCHEMA and a
       * null value all make TargetDataStore.isTemporaryDataStore return true.
       */
      USER_SCHEMA,
      TEMPORARY_SCHEMA,
      EXISTING;
    }

    /**
     * Related entities are held through the EclipseLink ValueHolderInterface. In non-redirect mode
     * the getComp methods read them with ValueHolderHelper and the setComp methods write them
     * directly.
     */
    private ValueHolderInterface folder = new ValueHolder();
    private ValueHolderInterface description = new ValueHolder();
    private ValueHolderInterface optimizationContext = new ValueHolder();
    /**
     * Kept in step with optimizationContext by setCompOptimizationContext, so the context code is
     * available next to the reference.
     */
    private String optCtxCode;
    /**
     * Datasets in their stored list order. getDataSets returns a sorted copy, while the rebuild
     * code sorts this list itself.
     */
    private List<DataSet> dataSets = new ArrayList<DataSet>();
    private StagingArea stagingArea;
    /**
     * Object traces. Every accessor below rejects shortcuts before touching the list.
     */
    private List<ObjTrace> objTraces = new ArrayList<ObjTrace>();
    /**
     * Flow-check overrides. Entries are added by setFlowCheckEnabled, removed by resetToDefault,
     * and pruned by getFlowConstraints when their constraint has left the bound datastore.
     */
    private List<OverridenConstraint> constraints = new ArrayList<OverridenConstraint>();
    /**
     * When the target is bound to a shortcut datastore, underlyingTable holds the real datastore
     * and underlyingScTable holds the shortcut. For a plain datastore, underlyingScTable is null
     * (see setCompUnderlyingDataStore).
     */
    private ValueHolderInterface underlyingTable = new ValueHolder();
    private ValueHolderInterface underlyingScTable = new ValueHolder();
    private ValueHolderInterface shortcutReference = new ValueHolder();
    private ValueHolderInterface shortcutBase = new ValueHolder();
    private ValueHolderInterface shortcutOrig = new ValueHolder();
    private String tableName;
    private ValueHolderInterface forcedTargetContext = new ValueHolder();
    private String targCtxCode;
    private String keyName;
    private ValueHolderInterface ckm = new ValueHolder();
    private ValueHolderInterface partition = new ValueHolder();
    private Number partitionId;
    private Integer maxIntegrationErrors = null;
    private boolean maxIntegrationErrorsAsPercentage = false;
    private List<OverridenOption> overridenOptionList = new ArrayList<OverridenOption>();
    /**
     * Manages knowledge module usages whose overridden options live in overridenOptionList. The
     * anonymous subclass points the manager at this instance's list. In non-redirect mode
     * getCompIKM, getCompCKM, getCompActualLKM and the option getters read through it.
     */
    private ProcedureUsageManager procedureUsageManager = new ProcedureUsageManager(this)
    {
      @Override
      protected List<OverridenOption> getOverridenOptionList()
      {
        return OdiInterface.this.overridenOptionList;
      }
    };
    /**
     * Persisted form of the target columns. TargetDataStore works on its own name-keyed map, which
     * initializeColumnsFromPersisted fills from this list and populatePersistedColumns writes back
     * to it.
     */
    private List<TargetColumn> targetColumns = new ArrayList<TargetColumn>();
    /**
     * Highest position handed out to a target column. addColumn appends at mLastPosition + 1 when
     * no position is given. addColumn, removeColumn, clearColumns, resetLastPosition and both
     * initialization paths keep it current.
     */
    private int mLastPosition;

    /**
     * Orders target columns by position; columns without position compare as position 0.
     */
    public static class ColumnSorterPosition implements Comparator<TargetColumn>
    {
      @Override
      public int compare(TargetColumn o1, TargetColumn o2)
      {
        // A null position is treated as 0.
        if(o1.getPosition() == null)
        {
          if(o2.getPosition() == null)
            return 0;
          return Integer.valueOf(0).compareTo(o2.getPosition());
        }
        // Example: positions 2 and null compare as 2 against 0 and give a positive result, so the
        // column without a position sorts first.
        if(o2.getPosition() == null)
          return o1.getPosition().compareTo(Integer.valueOf(0));
        return o1.getPosition().compareTo(o2.getPosition());
      }
    }

    /**
     * Orders target columns by identifier; columns without identifier compare as identifier 0.
     */
    public static class ColumnSorterId implements Comparator<TargetColumn>
    {
      @Override
      public int compare(TargetColumn o1, TargetColumn o2)
      {
        if(o1.getTargetColumnId() == null)
        {
          if(o2.getTargetColumnId() == null)
            return 0;
          // A null identifier compares as 0 with the operands reversed.
          return Long.valueOf(o2.getTargetColumnId().longValue()).compareTo(Long.valueOf(0L));
        }
        // When both identifiers are present, columns are in ascending order of their long values.
        return Long.valueOf(o1.getTargetColumnId().longValue()).compareTo(
            Long.valueOf(o2.getTargetColumnId().longValue()));
      }
    }

    private Collection<IOverridenFlexFieldValue> overridenFlexFieldValues = new ArrayList<IOverridenFlexFieldValue>();
    /**
     * Serves flex field values from overridenFlexFieldValues in non-redirect mode. Redirected
     * calls bypass it and read or initialize the Mapping's flex fields (see getFlexFieldsValues
     * and initFlexFields).
     */
    private FlexFieldValueManager flexFieldValueManager = new WorkFlexFieldValueManager(this)
    {
      @Override
      protected Collection<IOverridenFlexFieldValue> getOverridenFlexFieldValues()
      {
        return OdiInterface.this.overridenFlexFieldValues;
      }
    };
    /**
     * Read by isCompOnTarget only outside redirect mode. setCompOnTarget writes it in both modes,
     * but redirected reads come from the Mapping's hidden property.
     */
    private boolean isOnTarget;

    /**
     * <p>The target datastore of an interface.</p>
     */
    public class TargetDataStore implements IProcedureUser, IInterfaceSubComponent,
        IDataStore<TargetColumn, TemporaryTargetUpdateKey>
    {
      /**
       * Working column set keyed by column name, in insertion order. A column added under an
       * existing name replaces the earlier one. getColumns returns a copy sorted by position.
       */
      private Map<String, TargetColumn> mColNames2Columns = new LinkedHashMap<String, TargetColumn>();

      protected TargetDataStore()
      {
        this(false);
      }

      /**
       * Outside retrieve mode this creates the Mapping's target component, and a non-temporary
       * target created outside upgrade is marked USER_SCHEMA straight away. In retrieve mode
       * nothing happens here, because internalRetrieveTargetDataStore has already picked the
       * existing target component.
       */
      protected TargetDataStore(boolean isTempInterface)
      {
        if(!OdiInterface.this.retrieveMode)
        {
          OdiInterface.this.construct12cDatastorageDelegate(isTempInterface, "DATASTORE");
          if(!isTempInterface && !OdiInterface.this.isInUpgradeCreation)
          {
            setDatabaseSchema(DatabaseSchema.USER_SCHEMA);
          }
        }
      }

      /**
       * Builds the target from an existing datastore. The component type follows the datastore's
       * technology: FILE for file technologies, DATASTORE otherwise. Each datastore column becomes
       * a TargetColumn at WORK, and setUnderlyingOdiDataStore then binds the datastore and loads
       * those columns.
       */
      protected TargetDataStore(OdiDataStore pOdiDatastore)
      {
        OdiInterface.this.construct12cDatastorageDelegate(false,
            OdiInterface.this.getComponentTypeName(pOdiDatastore.getModel().getTechnology()));
        List<TargetColumn> myTargetColumns = new ArrayList<TargetColumn>();
        for(OdiColumn column : pOdiDatastore.getColumns())
        {
          myTargetColumns.add(new TargetColumn(OdiInterface.this, column, ExecutionLocation.WORK));
        }
        setUnderlyingOdiDataStore(pOdiDatastore, myTargetColumns);
      }

      public OdiDataStore getUnderlyingOdiDataStore()
      {
        return OdiInterface.this.getUnderlyingTable();
      }

      public OdiDataStore getUnderlyingShortcutOdiDataStore()
      {
        return OdiInterface.this.getUnderlyingShortcutTable();
      }

      /**
       * When REDIRECT_MODE is off the binding is cleared first; when it is on, the bound datastore
       * is left as it is. In both cases the update key is cleared and the schema becomes
       * USER_SCHEMA, which makes isTemporaryDataStore true.
       */
      public void changeToTemporary()
      {
        if(!OdiInterface.REDIRECT_MODE)
        {
          OdiInterface.this.setCompUnderlyingDataStore(null);
        }
        setUpdateKey(null);
        setDatabaseSchema(DatabaseSchema.USER_SCHEMA);
      }

      /**
       * Binds the target to the given datastore and takes its name as the target name. pScTarget
       * must not be null.
       */
      public void setUnderlyingScTable(OdiDataStore pScTarget)
      {
        OdiInterface.this.setCompUnderlyingDataStore(pScTarget);
        OdiInterface.this.setCompTargetDataStoreName(pScTarget.getName());
      }

      public void setUnderlyingOdiDataStore(OdiDataStore pTargetDataStore, List<TargetColumn> pTargetColumns)
      {
        setUnderlyingOdiDataStore(pTargetDataStore, pTargetColumns, pTargetDataStore.getName());
      }

      /**
       * The steps run in this order: bind the datastore, set the name, clear the key. If the
       * staging area is on the target, it follows the new datastore's logical schema. The schema
       * becomes EXISTING, the column map is replaced with pTargetColumns keyed by name, and
       * mLastPosition is reset to 0.
       */
      public void setUnderlyingOdiDataStore(OdiDataStore pTargetDataStore, List<TargetColumn> pTargetColumns,
          String compName)
      {
        Assert.notNull(pTargetDataStore, "Target"); //$NON-NLS-1$
        OdiInterface.this.setCompUnderlyingDataStore(pTargetDataStore);
        OdiInterface.this.setCompTargetDataStoreName(compName);
        OdiInterface.this.setCompKey(null);
        if(OdiInterface.this.stagingArea.isOnTarget())
        {
          OdiInterface.this.stagingArea.setLogicalSchema(pTargetDataStore.getModel().getLogicalSchema());
        }
        setDatabaseSchema(DatabaseSchema.EXISTING);
        mColNames2Columns.clear();
        OdiInterface.this.mLastPosition = 0;
        for(TargetColumn column : pTargetColumns)
        {
          mColNames2Columns.put(column.getName(), column);
        }
      }

      public boolean isInstanceLevelSecurityNeeded()
      {
        return true;
      }

      /**
       * Moves the entry to the new key without changing the column object. If pOldName is not
       * present, the new name ends up mapped to null.
       */
      public void renameColumn(String pOldName, String pNewName)
      {
        mColNames2Columns.put(pNewName, mColNames2Columns.remove(pOldName));
      }

      /**
       * Every schema other than EXISTING, null included, counts as temporary.
       */
      public boolean isTemporaryDataStore()
      {
        return !DatabaseSchema.EXISTING.equals(getDatabaseSchema());
      }

      public OdiContext getForcedTargetContext()
      {
        return OdiInterface.this.getCompForcedTargetContext();
      }

      public void setForcedTargetContext(OdiContext pForcedTargetContext)
      {
        OdiInterface.this.setCompForcedTargetContext(pForcedTargetContext);
      }

      public void setTargCtxCode(String pTargCtxCode)
      {
        OdiInterface.this.setCompTargCtxCode(pTargCtxCode);
      }

      /**
       * Allowed only while no real datastore is bound (see checkTemporaryDataStore). For a
       * temporary target in redirect mode, the name is also passed to
       * tempIntfHelper.setTempTargetStoreName.
       */
      public void setName(String pTableName)
      {
        checkTemporaryDataStore();
        OdiInterface.this.setCompTargetDataStoreName(pTableName);
        if(isTemporaryDataStore() && OdiInterface.this.shouldRedirect())
        {
          OdiInterface.this.tempIntfHelper.setTempTargetStoreName(pTableName);
        }
      }

      /**
       * Asserts that no underlying datastore is bound. Column edits and renaming are therefore
       * limited to temporary targets.
       */
      private void checkTemporaryDataStore()
      {
        Assert.isNull(getUnderlyingOdiDataStore(), Messages.ERR_PROJECT_CANNOT_CHANGE_THE_TARGET_TABLE);
      }

      public OdiIKM getIKM()
      {
        return OdiInterface.this.getCompIKM();
      }

      public void setIKM(OdiIKM pOdiIKM)
      {
        // The project check is skipped only while redirecting during upgrade creation. Otherwise
        // the IKM must be null, global, or in the same project as the interface's folder, or
        // Assert fails with ERR_PROJECT_WRONG_KM_USAGE.
        if(!OdiInterface.this.shouldRedirect() || !OdiInterface.this.isInUpgradeCreation())
        {
          Assert.isTrue(pOdiIKM == null || pOdiIKM.isGlobal()
              || pOdiIKM.getProject().equals(OdiInterface.this.getFolder().getProject()),
              Messages.ERR_PROJECT_WRONG_KM_USAGE);
        }
        OdiInterface.this.setCompIKM(pOdiIKM);
      }

      public void setIKMToMissingReference(MapReference missingRef)
      {
        internalSetKMToMissingReference(missingRef, IKnowledgeModule.KMType.IKM);
      }

      public void setCKMToMissingReference(MapReference missingRef)
      {
        internalSetKMToMissingReference(missingRef, IKnowledgeModule.KMType.CKM);
      }

      /**
       * Takes effect only in redirect mode; otherwise it returns without doing anything. The
       * target physical node is created on demand. A missing node is turned into an exception that
       * handleException records, so callers never see it thrown.
       */
      private void internalSetKMToMissingReference(MapReference missingRef, IKnowledgeModule.KMType kmType)
      {
        if(!OdiInterface.this.shouldRedirect())
        {
          return;
        }
        try
        {
          MapPhysicalNode node = OdiInterface.this.getTargetMapPhysicalNode(true);
          if(node == null)
          {
            throw new Exception("No target MapPhysicalNode found!");
          }
          node.setKMToMissingReference(missingRef, kmType);
        }
        catch (Exception e)
        {
          OdiInterface.this.handleException(e);
        }
      }

      /**
       * Creates a default DATASTORE target component if none exists yet, then points it at the
       * missing reference. Any failure is recorded by handleException.
       */
      public void setDataStoreToMissingReference(MapReference missingRef)
      {
        try
        {
          if(OdiInterface.this.targetComp == null)
          {
            OdiInterface.this.targetComp = (DataStorageDelegate)OdiInterface.this.get12cMappingObject()
                .createComponent("DATASTORE", DEFAULT_TARGETDATASTORE_NAME);
          }
          OdiInterface.this.targetComp.getConcreteComponent().internalSetBoundObjectReference(missingRef);
        }
        catch (Exception e)
        {
          OdiInterface.this.handleException(e);
        }
      }

      public List<IOptionValue> getIKMOptions()
      {
        return OdiInterface.this.getCompIKMOptions();
      }

      public OdiCKM getCKM()
      {
        return OdiInterface.this.getCompCKM();
      }

      public void setCKM(OdiCKM pOdiCKM)
      {
        // A null CKM skips the project check entirely; a non-null CKM gets the same
        // global-or-same-project rule as the IKM.
        if((!OdiInterface.this.shouldRedirect() || !OdiInterface.this.isInUpgradeCreation()) && pOdiCKM != null)
        {
          Assert.isTrue(pOdiCKM.isGlobal()
              || pOdiCKM.getProject().equals(OdiInterface.this.getFolder().getProject()),
              Messages.ERR_PROJECT_WRONG_KM_USAGE);
        }
        OdiInterface.this.setCompCKM(pOdiCKM);
      }

      public List<IOptionValue> getCKMOptions()
      {
        return OdiInterface.this.getCompCKMOptions();
      }

      public String getKeyName()
      {
        return OdiInterface.this.getCompKeyName();
      }

      public void setKeyName(String pKeyName)
      {
        OdiInterface.this.setCompKeyName(pKeyName);
      }

      /**
       * Clears every column's update-key flag first, then flags the key's columns. An OdiKey is
       * stored by name outside redirect mode and as the key object when redirecting. A
       * TemporaryTargetUpdateKey stores no name, only the column flags. Key columns with no
       * matching target column are skipped. Any other key type raises DomainRuntimeException after
       * the flags have already been cleared.
       */
      public void setUpdateKey(oracle.odi.domain.relational.IKey<? extends IColumn> pKey)
      {
        for(TargetColumn targetColumn : getColumns())
        {
          targetColumn.setUpdateKeyIndicator(false);
        }
        if(pKey == null)
        {
          OdiInterface.this.setCompKeyName(null);
        }
        else if(pKey instanceof OdiKey)
        {
          if(!OdiInterface.this.shouldRedirect())
          {
            OdiInterface.this.setCompKeyName(pKey.getName());
          }
          else
          {
            OdiInterface.this.setCompKey((OdiKey) pKey);
          }
          for(OdiColumn odiColumn : ((OdiKey) pKey).getColumns())
          {
            TargetColumn column = getColumn(odiColumn.getName());
            if(column != null)
            {
              column.setUpdateKeyIndicator(true);
            }
          }
        }
        else if(pKey instanceof TemporaryTargetUpdateKey)
        {
          TemporaryTargetUpdateKey key = (TemporaryTargetUpdateKey) pKey;
          OdiInterface.this.setCompKeyName(null);
          for(IColumn column : key.getColumns())
          {
            TargetColumn targetColumn = getColumn(column.getName());
            if(targetColumn != null)
            {
              targetColumn.setUpdateKeyIndicator(true);
            }
          }
        }
        else
        {
          throw new DomainRuntimeException(Messages.ERR_PROJECT_UNKNOWN_KEY_TYPE, pKey.getClass().getName());
        }
      }

      @Override
      public TargetColumn getColumn(String pColumnName)
      {
        // A name mapped to null, which renameColumn can leave behind, also gives null.
        if(mColNames2Columns.containsKey(pColumnName))
        {
          return mColNames2Columns.get(pColumnName);
        }
        return null;
      }

      /**
       * Same as {@link #getColumn(String)}: null when no column has this name.
       */
      public TargetColumn getColumnOrNull(String pColumnName)
      {
        return getColumn(pColumnName);
      }

      @Override
      public List<TargetColumn> getColumns()
      {
        // A new list is built on each call, so sorting or editing it does not change the column
        // set.
        List<TargetColumn> columns = new ArrayList<TargetColumn>(mColNames2Columns.values());
        Collections.sort(columns, new ColumnSorterPosition());
        return columns;
      }

      /**
       * The column must have a non-null name; the call asserts that the target is temporary.
       * Example: with columns at 1, 2 and 3 (mLastPosition 3), inserting at 2 moves the old 2 and
       * 3 to 3 and 4, and mLastPosition becomes 4.
       */
      public void addColumn(TargetColumn pTargetColumn, boolean pSetPosition, Number pPosition)
      {
        checkTemporaryDataStore();
        mColNames2Columns.put(pTargetColumn.getName(), pTargetColumn);
        // In redirect mode, a column whose attribute has no owning component yet is also added to
        // the bound temporary table. Its datastore column is copied there, and a new output
        // attribute on the target component is bound to the copy. When no temporary table is
        // bound, this block changes nothing.
        if(OdiInterface.isRedirectMode() && pTargetColumn.get12cObject() != null
            && pTargetColumn.get12cObject().getOwningComponent() == null)
        {
          try
          {
            if(getOdiInterface().getBoundTempTargetTable() != null)
            {
              // Copy the column into the bound temporary target table and bind a new attribute to it
              OdiColumn newCol = getOdiInterface().getTempInterfaceHelper().copyOdiColumn(
                  getOdiInterface().getBoundTempTargetTable(),
                  (OdiColumn) pTargetColumn.get12cObject().getBoundObject());
              MapAttribute newAttr = getOdiInterface().get12cTargetDatastoreObject().getOutputPoint()
                  .createAttribute(pTargetColumn.getName() == null ? newCol.getName() : pTargetColumn.getName());
              newAttr.bindTo(newCol);
            }
          }
          catch (Exception e)
          {
            OdiInterface.this.handleException(e);
          }
        }
        // Positions are assigned only when pSetPosition is set and the column has no underlying
        // datastore column. A null pPosition appends after the current last position; otherwise
        // the given position is used.
        if(pSetPosition && pTargetColumn.getUnderlyingOdiColumn() == null)
        {
          if(pPosition == null)
          {
            pTargetColumn.setPosition(OdiInterface.this.mLastPosition + 1);
          }
          else
          {
            pTargetColumn.setPosition(pPosition.intValue());
          }
        }
        // The shift runs only when the new column lands before the current last position. The loop
        // compares against the new column's own position.
        if(pTargetColumn.getPosition() != null
            && pTargetColumn.getPosition().intValue() < OdiInterface.this.mLastPosition)
        {
          // Shift the following columns to make room for the inserted one
          for(TargetColumn column : mColNames2Columns.values())
          {
            // The loop also visits the newly added column, which is already in the map. It is
            // never shifted: its position is not greater than its own, and the equality branch
            // excludes it by identity.
            if(column.getPosition().intValue() > pTargetColumn.getPosition().intValue())
            {
              column.setPosition(column.getPosition().intValue() + 1);
            }
            else if(column.getPosition().intValue() == pTargetColumn.getPosition().intValue() && pTargetColumn != column)
            {
              column.setPosition(column.getPosition().intValue() + 1);
            }
          }
        }
        // Grows by one for every added column, whether it was appended or inserted.
        OdiInterface.this.mLastPosition++;
      }

      /**
       * Adds the column without the temporary-target assertion, position handling or mLastPosition
       * update. A null column is ignored.
       */
      public void internalAddColumn(TargetColumn pTargetColumn)
      {
        if(pTargetColumn == null)
        {
          return;
        }
        mColNames2Columns.put(pTargetColumn.getName(), pTargetColumn);
      }

      /**
       * The column must have a position. In redirect mode the column is only told that it was
       * removed. Otherwise every later column moves down by one: removing position 2 from 1, 2, 3
       * leaves 1, 2.
       */
      public void removeColumn(TargetColumn pTargetColumn)
      {
        checkTemporaryDataStore();
        int pos = pTargetColumn.getPosition();
        mColNames2Columns.remove(pTargetColumn.getName());
        if(OdiInterface.this.shouldRedirect())
        {
          pTargetColumn.tempTargetColumnRemoved();
        }
        else
        {
          for(TargetColumn column : mColNames2Columns.values())
          {
            if(column.getPosition().intValue() > pos)
            {
              column.setPosition(column.getPosition().intValue() - 1);
            }
          }
        }
        OdiInterface.this.mLastPosition--;
      }

      /**
       * Runs once, through initalizeTargetColumns. Columns whose name differs from their bound
       * datastore column are renamed first, so the map built next uses current names. For
       * temporary targets, positions are then renumbered 1..n. The sort is by identifier when the
       * first persisted column has no position, and by position otherwise. Example: positions 2, 5
       * and 9 become 1, 2 and 3, with mLastPosition 3.
       */
      private synchronized void initializeColumnsFromPersisted()
      {
        for(TargetColumn targetColumn : OdiInterface.this.targetColumns)
        {
          if(targetColumn.getUnderlyingOdiColumn() != null
              && !targetColumn.getName().equals(targetColumn.getUnderlyingOdiColumn().getName()))
          {
            targetColumn.updateColNameFromUnderlying();
          }
        }
        MappingManager.initializeMapFromPersistedCollection(OdiInterface.this.targetColumns, mColNames2Columns,
            MappingManager.getKeyRetrieverColumnName());
        OdiInterface.this.mLastPosition = 0;
        if(isTemporaryDataStore())
        {
          List<TargetColumn> cols = new ArrayList<TargetColumn>(OdiInterface.this.targetColumns);
          if(!OdiInterface.this.targetColumns.isEmpty()
              && OdiInterface.this.targetColumns.iterator().next().getPosition() == null)
          {
            Collections.sort(cols, new ColumnSorterId());
          }
          else
          {
            Collections.sort(cols, new ColumnSorterPosition());
          }
          // Renumber the columns sequentially
          for(TargetColumn targetColumn : cols)
          {
            OdiInterface.this.mLastPosition++;
            if(targetColumn.getPosition() == null
                || !targetColumn.getPosition().equals(OdiInterface.this.mLastPosition))
            {
              targetColumn.setPosition(OdiInterface.this.mLastPosition);
            }
          }
        }
      }

      /**
       * Writes the working map back into targetColumns in position order, replacing the list's
       * contents. In redirect mode it then deactivates target attributes that no longer have a
       * column of the same name.
       */
      public synchronized void populatePersistedColumns()
      {
        List<TargetColumn> cols = new ArrayList<TargetColumn>();
        MappingManager.populatePersistedCollectionFromMap(mColNames2Columns, cols,
            MappingManager.getKeyRetrieverColumnName());
        Collections.sort(cols, new ColumnSorterPosition());
        OdiInterface.this.targetColumns.clear();
        OdiInterface.this.targetColumns.addAll(cols);
        OdiInterface.this.populateCompPersistedColumns();
      }

      @Override
      public Collection<TemporaryTargetUpdateKey> getKeys()
      {
        return null;
      }

      @Override
      public String getName()
      {
        return OdiInterface.this.getCompTargetDataStoreName();
      }

      /**
       * First looks among the bound datastore's keys for one with the stored key name. If none is
       * found, it builds a TemporaryTargetUpdateKey from the flagged columns in position order. It
       * returns null when no column is flagged.
       */
      public oracle.odi.domain.relational.IKey getUnderlyingUpdateKey()
      {
        if(OdiInterface.this.getCompKeyName() != null)
        {
          OdiDataStore odiDataStore = getUnderlyingOdiDataStore();
          if(odiDataStore != null)
          {
            for(OdiKey key : odiDataStore.getKeys())
            {
              if(OdiInterface.this.getCompKeyName().equals(key.getName()))
              {
                return key;
              }
            }
          }
        }
        List<TargetColumn> keyCols = new ArrayList<TargetColumn>();
        for(TargetColumn column : getColumns())
        {
          if(column.isUpdateKeyIndicator())
          {
            keyCols.add(column);
          }
        }
        if(keyCols.isEmpty())
        {
          return null;
        }
        return new TemporaryTargetUpdateKey(keyCols);
      }

      public OdiLogicalSchema getLogicalSchema()
      {
        // Precedence: a shortcut datastore's model, then the real datastore's model, then the
        // staging area's schema when the target is unbound.
        if(getUnderlyingShortcutOdiDataStore() != null)
        {
          return getUnderlyingShortcutOdiDataStore().getModel().getLogicalSchema();
        }
        if(getUnderlyingOdiDataStore() != null)
        {
          return getUnderlyingOdiDataStore().getModel().getLogicalSchema();
        }
        return OdiInterface.this.getStagingArea().getLogicalSchema();
      }

      /**
       * The same lookup without the staging-area fallback. getCompLogicalSchema can call it
       * without going back through getStagingArea().getLogicalSchema(), which would lead back into
       * itself.
       */
      private OdiLogicalSchema internalGetLogicalSchema()
      {
        if(getUnderlyingShortcutOdiDataStore() != null)
        {
          return getUnderlyingShortcutOdiDataStore().getModel().getLogicalSchema();
        }
        if(getUnderlyingOdiDataStore() != null)
        {
          return getUnderlyingOdiDataStore().getModel().getLogicalSchema();
        }
        return null;
      }

      public OdiInterface getOdiInterface()
      {
        return OdiInterface.this;
      }

      @Override
      public Number getInstanceId()
      {
        return OdiInterface.this.getInstanceId();
      }

      public void clearColumns()
      {
        // Only allowed for temporary targets; also resets mLastPosition so the next appended
        // column gets position 1.
        checkTemporaryDataStore();
        mColNames2Columns.clear();
        OdiInterface.this.mLastPosition = 0;
      }

      @Override
      public Serializable getInternalId()
      {
        return null;
      }

      public OdiPartition getPartition()
      {
        return OdiInterface.this.getCompPartition();
      }

      public void setPartition(OdiPartition pPartition)
      {
        OdiInterface.this.setCompPartition(pPartition);
      }

      public void setPartitionId(Number pPartitionId)
      {
        OdiInterface.this.setCompPartitionId(pPartitionId);
      }

      public CheckableFlowConstraint[] getFlowConstraints()
      {
        // Redirect mode reads the constraints from the Mapping's target component. Otherwise the
        // stored overrides are indexed by type code and name, and each primary or alternate key,
        // condition and outbound reference of the bound datastore is wrapped, taking its matching
        // override out of the index. With no bound datastore, the result is an empty array.
        if(OdiInterface.this.shouldRedirect())
        {
          return OdiInterface.this.getCompFlowConstraints();
        }
        Collection<CheckableFlowConstraint> rez = new ArrayList<CheckableFlowConstraint>();
        Map<String, Map<String, OverridenConstraint>> existingConstraints =
            new LinkedHashMap<String, Map<String, OverridenConstraint>>();
        if(OdiInterface.this.getTargetDataStore().getUnderlyingOdiDataStore() != null)
        {
          for(OverridenConstraint overridenConstraint : OdiInterface.this.constraints)
          {
            Map<String, OverridenConstraint> typeMap = existingConstraints.get(overridenConstraint.constType);
            if(typeMap == null)
            {
              typeMap = new LinkedHashMap<String, OverridenConstraint>();
              existingConstraints.put(overridenConstraint.constType, typeMap);
            }
            typeMap.put(overridenConstraint.constName, overridenConstraint);
          }
          for(OdiKey key : OdiInterface.this.getTargetDataStore().getUnderlyingOdiDataStore().getKeys())
          {
            switch (key.getKeyType())
            {
              case PRIMARY_KEY:
                rez.add(createPopConstraint(existingConstraints, key, CONST_TYPE_PK, key.getName()));
                break;
              case ALTERNATE_KEY:
                rez.add(createPopConstraint(existingConstraints, key, CONST_TYPE_AK, key.getName()));
                break;
              default:
                break;
            }
          }
          for(OdiCondition condition : OdiInterface.this.getTargetDataStore().getUnderlyingOdiDataStore()
              .getConditions())
          {
            rez.add(createPopConstraint(existingConstraints, condition, CONST_TYPE_CONDITION, condition.getName()));
          }
          for(OdiReference reference : OdiInterface.this.getTargetDataStore().getUnderlyingOdiDataStore()
              .getOutboundReferences())
          {
            rez.add(createPopConstraint(existingConstraints, reference, CONST_TYPE_REFERENCE, reference.getName()));
          }
        }
        // Overridden constraints left over no longer match any constraint of the datastore
        for(String type : existingConstraints.keySet())
        {
          for(OverridenConstraint overridenConstraint : existingConstraints.get(type).values())
          {
            OdiInterface.this.constraints.remove(overridenConstraint);
          }
        }
        return rez.toArray(new CheckableFlowConstraint[rez.size()]);
      }

      /**
       * Taking the matching override out of the index marks it as used, so the pruning loop in
       * getFlowConstraints keeps it. A constraint with no stored override is wrapped in its
       * default state.
       */
      private CheckableFlowConstraint createPopConstraint(
          Map<String, Map<String, OverridenConstraint>> pExistingConstraints,
          IOdiEntity pUnderlyingConstraint, String pConstType, String pName)
      {
        Map<String, OverridenConstraint> type = pExistingConstraints.get(pConstType);
        if(type != null)
        {
          OverridenConstraint overriden = type.remove(pName);
          if(overriden != null)
          {
            return new CheckableFlowConstraint(pUnderlyingConstraint, overriden);
          }
        }
        return new CheckableFlowConstraint(pUnderlyingConstraint);
      }

      public Integer getMaxIntegrationErrors()
      {
        return OdiInterface.this.getCompMaxIntegrationErrors();
      }

      public boolean isMaxIntegrationErrorsAsPercentage()
      {
        return OdiInterface.this.isCompMaxIntegrationErrorsAsPercentage();
      }

      public void setMaxIntegrationErrors(Integer pMaxIntegrationErrors)
      {
        OdiInterface.this.setCompMaxIntegrationErrors(pMaxIntegrationErrors);
      }

      public void setMaxIntegrationErrorsAsPercentage(boolean pMaxIntegrationErrorsAsPercentage)
      {
        OdiInterface.this.setCompMaxIntegrationErrorsAsPercentage(pMaxIntegrationErrorsAsPercentage);
      }

      public DatabaseSchema getDatabaseSchema()
      {
        return OdiInterface.this.getCompDatabaseSchema();
      }

      public void setDatabaseSchema(DatabaseSchema pDatabaseSchema)
      {
        OdiInterface.this.setCompDatabaseSchema(pDatabaseSchema);
      }

      @Override
      public String getSubComponentDescription()
      {
        return getSubComponentDescription(Locale.getDefault());
      }

      /**
       * Loads the bundle for the requested locale on every call. The static resodi_interface holds
       * only the default-locale bundle.
       */
      @Override
      public String getSubComponentDescription(Locale pLocale)
      {
        return ResourceBundle.getBundle(ODI_INTERFACE_PROPERTIES, pLocale)
            .getString("TargetDataStore.SubComponentName"); //$NON-NLS-1$
      }

      /**
       * Returns the live persisted list, not a copy, and does not trigger initialization.
       */
      public List<TargetColumn> getInternalTargetColumns()
      {
        return OdiInterface.this.targetColumns;
      }

      /**
       * Recomputes mLastPosition as the highest column position, or 0 when there are no columns.
       * Every column must have a position.
       */
      public void resetLastPosition()
      {
        OdiInterface.this.mLastPosition = 0;
        for(TargetColumn column : getColumns())
        {
          if(OdiInterface.this.mLastPosition < column.getPosition().intValue())
          {
            OdiInterface.this.mLastPosition = column.getPosition();
          }
        }
      }
    }

    /**
     * Staging-area schema and its name. setCompLogicalSchema keeps the two together in
     * non-redirect mode.
     */
    private ValueHolderInterface logicalSchema = new ValueHolder();
    private String lschemaName;
    /**
     * Read directly in non-redirect mode. When redirecting, the value is a hidden Mapping property
     * holding the enum name.
     */
    private DatabaseSchema databaseSchema;
    /**
     * Knowledge module usage holders, read and written through procedureUsageManager in
     * non-redirect mode.
     */
    private ValueHolderInterface ikm = new ValueHolder();
    private ValueHolderInterface lkm = new ValueHolder();
    private boolean distinctRows;
    private boolean commitOnWork;
    /**
     * Assigned by the constructors that create new interfaces, and by
     * internalRetrieveTargetDataStore for rebuilt ones.
     */
    private TargetDataStore targetDataStore;

    /**
     * <p>The staging area of an interface.</p>
     */
    public class StagingArea implements IProcedureUser, IInterfaceSubComponent
    {
      /**
       * Holds no state of its own; every setting is read from and written to the enclosing
       * interface.
       */
      protected StagingArea()
      {}

      /**
       * Stores the schema on the enclosing interface; used by the constructors that create new
       * interfaces.
       */
      protected StagingArea(DatabaseSchema pDatabaseSchema)
      {
        OdiInterface.this.setCompDatabaseSchema(pDatabaseSchema);
      }

      public boolean isCommitOnWork()
      {
        return OdiInterface.this.isCompCommitOnWork();
      }

      public void setCommitOnWork(boolean pCommitOnWork)
      {
        OdiInterface.this.setCompCommitOnWork(pCommitOnWork);
      }

      /**
       * Reads the same stored value as TargetDataStore.getDatabaseSchema.
       */
      @Deprecated
      public DatabaseSchema getDatabaseSchema()
      {
        return OdiInterface.this.getCompDatabaseSchema();
      }

      @Deprecated
      public void setDatabaseSchema(DatabaseSchema pDatabaseSchema)
      {
        OdiInterface.this.setCompDatabaseSchema(pDatabaseSchema);
      }

      public boolean isDistinctRows()
      {
        return OdiInterface.this.isCompDistinctRows();
      }

      public void setDistinctRows(boolean pDistinctRows)
      {
        OdiInterface.this.setCompDistinctRows(pDistinctRows);
      }

      /**
       * A temporary target always counts as on target; otherwise the stored flag decides.
       */
      public boolean isOnTarget()
      {
        if(OdiInterface.this.getTargetDataStore().isTemporaryDataStore())
        {
          return true;
        }
        return OdiInterface.this.isCompOnTarget();
      }

      /**
       * Switching on also copies the target's logical schema to the staging area. Switching off
       * keeps the current schema.
       */
      public void setOnTarget(boolean pIsOnTarget)
      {
        OdiInterface.this.setCompOnTarget(pIsOnTarget);
        if(pIsOnTarget)
        {
          TargetDataStore target = OdiInterface.this.getTargetDataStore();
          setLogicalSchema(target.getLogicalSchema());
        }
      }

      public OdiLogicalSchema getLogicalSchema()
      {
        return OdiInterface.this.getCompLogicalSchema();
      }

      public void setLogicalSchema(OdiLogicalSchema pLogicalSchema)
      {
        OdiInterface.this.setCompLogicalSchema(pLogicalSchema);
      }

      public void setLschemaName(String pLschemaName)
      {
        OdiInterface.this.setCompLschemaName(pLschemaName);
      }

      /**
       * <p>Gets the LKM, or null when no loading is needed (multi-connection IKM,
       * or staging area on the same data server as the target).</p>
       */
      public OdiLKM getLKM()
      {
        OdiPhysicalSchema targetSchema = null;
        OdiPhysicalSchema stagingSchema = null;
        OdiLogicalSchema targetLSchema = OdiInterface.this.getTargetDataStore().getLogicalSchema();
        // The target's physical schema is resolved with the forced target context when one is set,
        // and with the optimization context otherwise. The staging side always uses the
        // optimization context.
        OdiContext targetContext = OdiInterface.this.getTargetDataStore().getForcedTargetContext() == null
            ? OdiInterface.this.getOptimizationContext()
            : OdiInterface.this.getTargetDataStore().getForcedTargetContext();
        if(targetLSchema != null && targetContext != null)
        {
          targetSchema = targetLSchema.getPhysicalSchema(targetContext);
        }
        OdiLogicalSchema stagingLSchema = OdiInterface.this.getStagingArea().getLogicalSchema();
        OdiContext stagingContext = OdiInterface.this.getOptimizationContext();
        if(stagingLSchema != null && stagingContext != null)
        {
          stagingSchema = stagingLSchema.getPhysicalSchema(stagingContext);
        }
        // && binds tighter than ||. There is no loading step when the IKM supports multiple
        // connections, or when staging is on the target and both physical schemas resolve to the
        // same data server.
        if(OdiInterface.this.getTargetDataStore().getIKM() != null
            && OdiInterface.this.getTargetDataStore().getIKM().isMultiConnectionSupported()
            || isOnTarget() && targetSchema != null && stagingSchema != null
            && targetSchema.getDataServer().equals(stagingSchema.getDataServer()))
        {
          return null;
        }
        // Otherwise the configured LKM is returned, which may itself be null.
        return getActualLKM();
      }

      public OdiLKM getActualLKM()
      {
        return OdiInterface.this.getCompActualLKM();
      }

      public void setLKM(OdiLKM pLKM)
      {
        // Same project rule as setIKM: a null, global or same-project LKM is accepted, and the
        // check is skipped only while redirecting during upgrade creation.
        if(!OdiInterface.this.shouldRedirect() || !OdiInterface.this.isInUpgradeCreation())
        {
          Assert.isTrue(pLKM == null || pLKM.isGlobal()
              || pLKM.getProject().equals(OdiInterface.this.getFolder().getProject()),
              Messages.ERR_PROJECT_WRONG_KM_USAGE);
        }
        OdiInterface.this.setCompLKM(pLKM);
      }

      public void setLKMToMissingReference(MapReference missingRef)
      {
        // Works like the target-side variant, but acts on the AP node downstream of the staging
        // execution unit.
        if(!OdiInterface.this.shouldRedirect())
        {
          return;
        }
        try
        {
          MapPhysicalNode node = OdiInterface.this.getStagingExecutionUnitAPNode();
          if(node == null)
          {
            throw new Exception("StagingExecutionUnit AP is null");
          }
          node.setKMToMissingReference(missingRef, IKnowledgeModule.KMType.LKM);
        }
        catch (Exception e)
        {
          OdiInterface.this.handleException(e);
        }
      }

      public List<IOptionValue> getLKMOptions()
      {
        return OdiInterface.this.getCompLKMOptions();
      }

      @Override
      public Number getInstanceId()
      {
        return OdiInterface.this.getInstanceId();
      }

      public String getInstanceGlobalId()
      {
        return OdiInterface.this.getGlobalId();
      }

      @Override
      public Serializable getInternalId()
      {
        return null;
      }

      @Override
      public String getSubComponentDescription()
      {
        return getSubComponentDescription(Locale.getDefault());
      }

      @Override
      public String getSubComponentDescription(Locale pLocale)
      {
        return ResourceBundle.getBundle(ODI_INTERFACE_PROPERTIES, pLocale)
            .getString("StagingArea.SubComponentName"); //$NON-NLS-1$
      }
    }

    /**
     * Makes initalizeTargetColumns run only once per instance.
     */
    private boolean mInitialized = false;

    /**
     * Internal constructor used when retrieving an OdiInterface from a
     * Mapping.
     */
    private OdiInterface() 
    {
      // Without redirection the instance counts as fully initialized and gets empty
      // sub-components. With redirection (the retrieveOdiInterface path), _11gObjectsInitialized
      // stays false, so the first check11gObjectsStatus call rebuilds everything from the Mapping.
      if (!shouldRedirect())
      {
        _11gObjectsInitialized = true;
        stagingArea = new StagingArea();
        targetDataStore = new TargetDataStore();
      }
    }

    /**
     * Lazily builds the target columns and mappings from the persisted state.
     */
    private void initalizeTargetColumns()
    {
      if(mInitialized)
        return;
      // Set before any work, so getTargetDataStore and getDataSets, which call this method, return
      // at once instead of re-entering it.
      mInitialized = true;
      getTargetDataStore().initializeColumnsFromPersisted();
      for(TargetColumn targetColumn : getTargetDataStore().getColumns())
      {
        targetColumn.initializeMappingsFromPersisted();
      }
      for(DataSet dataSet : dataSets)
      {
        dataSet.initializeMappingsFromPersisted();
        for(SourceSet sourceSet : dataSet.getSourceSets())
        {
          sourceSet.initializeMappingsFromPersisted();
        }
      }
      // Then the columns are synchronized with the bound datastore, if there is one.
      if(getTargetDataStore().getUnderlyingOdiDataStore() != null)
      {
        // Columns and keys come from the real datastore, so a shortcut target still yields its
        // base datastore's columns.
        List<OdiColumn> columns = getTargetDataStore().getUnderlyingOdiDataStore().getRealObject().getColumns();
        mLastPosition = 0;
        Set<String> keyColumns = null;
        // The key's column names are collected only when a key name is stored. Keys are matched by
        // name, and the first match wins.
        if(getTargetDataStore().getKeyName() != null)
        {
          keyColumns = new HashSet<String>();
          for(OdiKey key : getTargetDataStore().getUnderlyingOdiDataStore().getRealObject().getKeys())
          {
            if(getTargetDataStore().getKeyName().equals(key.getName()))
            {
              for(OdiColumn column : key.getColumns())
              {
                keyColumns.add(column.getName());
              }
              break;
            }
          }
        }
        for(OdiColumn column : columns)
        {
          TargetColumn targCol = getTargetDataStore().getColumn(column.getName());
          if(targCol != null)
          {
            // Each existing target column takes the position of the datastore column with the same
            // name.
            if(targCol.getPosition() == null || !targCol.getPosition().equals(column.getPosition()))
            {
              targCol.setPosition(column.getPosition());
            }
          }
          else
          {
            // A datastore column with no target column yet gets a new TARGET column, marked
            // unpersisted and put straight into the map, bypassing addColumn's position handling.
            targCol = new TargetColumn(this, column, ExecutionLocation.TARGET);
            targCol.setPersisted(false);
            getTargetDataStore().mColNames2Columns.put(targCol.getName(), targCol);
          }
          // Example: datastore columns at positions 1, 2 and 5 leave mLastPosition at 5.
          mLastPosition = Math.max(mLastPosition, column.getPosition());
          // When a key name is set, each column's update-key flag is changed only where it
          // disagrees with membership in that key.
          if(keyColumns != null && targCol.isUpdateKeyIndicator() != keyColumns.contains(targCol.getName()))
          {
            targCol.setUpdateKeyIndicator(keyColumns.contains(targCol.getName()));
          }
        }
      }
      // Columns without execution location get an empty mapping in each dataset
      for(TargetColumn targetColumn : getTargetDataStore().getColumns())
      {
        if(targetColumn.getExecutionLocation() == null)
        {
          for(DataSet dataSet : dataSets)
          {
            if(dataSet.getMapping(targetColumn.getName()) == null)
            {
              // The placeholder has no expression and uses the default execution location, and it
              // is marked unpersisted. One is created for each dataset that lacks a mapping for
              // this column.
              new TargetMapping(dataSet, targetColumn, (String) null, DEFAULT_MAPPING_EXECUTION_LOCATION,
                  false).setPersisted(false);
            }
          }
        }
      }
    }

    public OdiInterface(
      OdiFolder pFolder,
      String pName,
      OdiInterface pReferenceInterface,
      OdiContext pOptimizationContext) 
    {
      this(pFolder, pName, pReferenceInterface, pOptimizationContext, null);
    }

    /**
     * Shortcut constructor. The Mapping is built and added to the folder, and setFolder runs,
     * before the reference is set. This order matters because setShortcutReferenceObject validates
     * against the folder's contents and, when redirecting, writes to the Mapping. The entity
     * manager is taken from the reference.
     */
    public OdiInterface(
        OdiFolder pFolder, 
        String pName,
        OdiInterface pReferenceInterface, 
        OdiContext pOptimizationContext, 
        String pGuid) {
      
      if(pGuid != null) {
        this.initGlobalId(pGuid);
      }

      Assert.notNull(pFolder, PARAMETER_NAME_ODI_FOLDER);
      entityManager = pReferenceInterface.getEntityManager();
      
      construct12cMapping(pName, pFolder, pOptimizationContext, false, pGuid);
      pFolder.addInterface(this);
      
      // Outside redirect mode the shortcut gets its own staging area, copying the staging schema
      // of the reference's real object. When redirecting, stagingArea stays null.
      if (!shouldRedirect() || pReferenceInterface == null)
      {      
        stagingArea = new StagingArea(DatabaseSchema.USER_SCHEMA);
        this.getStagingArea().setLogicalSchema(pReferenceInterface.getRealObject().getStagingArea().getLogicalSchema());
      }
      else
      {
        stagingArea = null;        
      }
      
      setFolder(pFolder);
      setShortcutReferenceObject(pReferenceInterface);
      
      setName(pName);
      setOptimizationContext(pOptimizationContext);
      
      if (shouldRedirect())
      {
        // Need to synch hidden properties from base mapping to shortcut.
        IncompatiblePropUtil.copyHiddenProps(pReferenceInterface.get12cMappingObject(), this.get12cMappingObject());
      }
    }
    
    /**
     * Same as the five-argument form, then marks the instance as created during upgrade. That flag
     * relaxes the knowledge module project checks and changes how persist and
     * retrieveSourceSetsFromExecutionUnits handle temporary targets. It is set after the delegated
     * constructor, so that constructor ran with the flag false.
     */
    public OdiInterface(
    	    OdiFolder pFolder, 
            String pName,
            OdiInterface pReferenceInterface, 
            OdiContext pOptimizationContext,
            boolean isInUpgrade,
            String pGuid) {
    	
    	this(pFolder, pName, pReferenceInterface, pOptimizationContext, pGuid);
    	
        this.isInUpgradeCreation = isInUpgrade;
    }

    public OdiInterface(
        OdiFolder pFolder, 
        String pName, 
        OdiContext pOptimizationContext) {
        this(pFolder, pName, pOptimizationContext,(IOdiEntityManager)null);
    }
    
    /**
     * Creates a new, non-shortcut interface. The steps run in order: Mapping, staging area with
     * USER_SCHEMA, new target, default dataset named from the bundle, optimization context, and
     * finally target column initialization.
     */
    public OdiInterface(
        OdiFolder pFolder, String pName,
        OdiContext pOptimizationContext,
        IOdiEntityManager pEntityManager) {

        Assert.notNull(pFolder, PARAMETER_NAME_ODI_FOLDER);
        entityManager = (ITopLinkOdiEntityManager) pEntityManager;
        
        construct12cMapping(pName, pFolder, pOptimizationContext, false, null);
        pFolder.addInterface(this);
        
        stagingArea = new StagingArea(DatabaseSchema.USER_SCHEMA);
        targetDataStore = new TargetDataStore(false);
        setFolder(pFolder);
        setName(pName);
        // The dataset is built with this interface and is not stored here; its constructor is the
        // only link between the two.
        new DataSet(this, resodi_interface
            .getString("OdiInterface.DataSet.Default")); //$NON-NLS-1$
        setOptimizationContext(pOptimizationContext);
        initalizeTargetColumns();
    }

    /**
     * Upgrade constructor. isInUpgradeCreation is set before the Mapping is built. Any schema
     * other than EXISTING, null included, creates a temporary-target interface together with its
     * reusable mappings.
     */
    public OdiInterface(OdiFolder pFolder, String pName, OdiContext pOptimizationContext, DatabaseSchema dSchema, String pGuid)
    {
        if (pGuid != null)
        {
            this.initGlobalId(pGuid);
        }
        
        Assert.notNull(pFolder, PARAMETER_NAME_ODI_FOLDER);
        boolean isTempInterface = !DatabaseSchema.EXISTING.equals(dSchema);
        isInUpgradeCreation = true;
        construct12cMapping(pName, pFolder, pOptimizationContext, isTempInterface, pGuid);
        pFolder.addInterface(this);
        
        stagingArea = new StagingArea(dSchema);
        targetDataStore = new TargetDataStore(isTempInterface);
        setFolder(pFolder);
        setName(pName);
        new DataSet(this, resodi_interface.getString("OdiInterface.DataSet.Default")); 
        setOptimizationContext(pOptimizationContext);
        initalizeTargetColumns();
    }

      @Override
    public Serializable getInternalId()
    {
      return getInterfaceId();
    }

    /**
     * <p>Gets the interface identifier.</p>
     * 
     * @return The interface identifier.
     */
    public Number getInterfaceId() 
    {
      return getCompInterfaceId();
    }

    /**
     * <p>Gets the interface name.</p>
     * 
     * @return The interface name.
     */
    public String getName() 
    {
      return getCompName();
    }

    /**
     * <p>Sets the interface name. The interface name must be at
     * most of NAME_MAX_LENGTH characters long.</p>
     * 
     * @param pName The interface name.
     */
    public void setName(String pName) {
        // pName must be non-null and at most NAME_MAX_LENGTH characters long. When redirecting,
        // the Mapping is renamed and the temporary-interface helper is told about the new name.
        Assert.notNull(pName, PARAMETER_NAME_FOR_NAME);
        Assert.isTrue(pName.length() <= NAME_MAX_LENGTH, 
            Messages.ERR_GENERAL_PARAMETER_MUST_NOT_EXCEED_MAX_LENGTH, 
            new Object[] { PARAMETER_NAME_FOR_NAME, Integer.valueOf(
                NAME_MAX_LENGTH)});
        setCompName(pName);
    }

    @Override
    public IRepositoryEntity getSecurityContainer()
    {
      return getFolder();
    }
    
    /**
     * <p>Gets the folder owning this interface.</p>
     * 
     * @return The folder containing the interface.
     */
    public OdiFolder getFolder() {
        // Falls back to the local value holder when getCompFolder returns null. In redirect mode
        // that includes a lookup that failed and was recorded.
        OdiFolder result = getCompFolder();
        if ( result == null )
        {
            result = (OdiFolder)this.folder.getValue();
        }
        return result;
    }

    /**
     * <p>Internal use only: sets the parent folder.</p>
     * 
     * @param pFolder
     */
    protected void setFolder(OdiFolder pFolder) {
        // Writes the local holder in both modes, so getFolder's fallback always has the last
        // folder set.
        this.folder.setValue(pFolder);
        setCompFolder(pFolder);
    }

    /**
     * <p>Gets the interface description.</p>
     * 
     * @return The interface description.
     */
    public String getDescription() 
    {
      return getCompDescription();
    }

    /**
     * <p>Sets the interface description.</p>
     * 
     * @param pDescription The interface description.
     */
    public void setDescription(String pDescription) 
    {
      setCompDescription(pDescription);
    }

    /**
     * <p>Gets the target datastore of this interface.</p>
     * 
     * @return The interface target datastore.
     */
    public TargetDataStore getTargetDataStore() 
    {
		// Runs the lazy rebuild from the Mapping first, then rejects shortcuts through Assert,
		// then builds the target columns on first use.
		check11gObjectsStatus();
        // The interface should NOT be a shortcut to use this method. Throw an
        // exception if it is a shortcut.
        if ( isShortcut() )
        {
            Assert.isFalse(isShortcut(), shortcutAccessMessage);    
        }
        initalizeTargetColumns();
        return targetDataStore;
    }
    
    /**
     * Skips the shortcut check and column initialization; only the lazy rebuild runs.
     */
    public TargetDataStore getInternalTargetDataStore()
    {
		check11gObjectsStatus();
    	return targetDataStore;
    }

    /**
     * <p>Gets the optimization context of this interface.</p>
     * 
     * @return The optimization context of this interface.
     */
    public OdiContext getOptimizationContext() 
    {
      return getCompOptimizationContext();
    }

    /**
     * <p>Sets the optimization context of this interface.</p>
     * 
     * @param pOptimizationContext The optimization context of this interface.
     */
    public void setOptimizationContext(OdiContext pOptimizationContext) 
    {
      // Outside redirect mode pOptimizationContext must not be null, because its code is copied.
      // When redirecting, a null context is ignored by setCompOptimizationContext.
      setCompOptimizationContext(pOptimizationContext);
      if (!shouldRedirect())
      {
          this.setOptCtxCode(pOptimizationContext.getCode());
      }
    }
    
    public void setOptCtxCode(String pOptCtxCode)
    {
      setCompOptCtxCode(pOptCtxCode);
    }

    /**
     * <p>Gets the datasets list of this interface.</p>
     * @return The datasets of this interface.
     */
    public List<DataSet> getDataSets() 
    {
		check11gObjectsStatus();
        Assert.isFalse(isShortcut(), OdiInterface.shortcutAccessMessage);
        initalizeTargetColumns();
        ArrayList<DataSet> result = new ArrayList<DataSet>();
        if (dataSets != null)
        {
            result.addAll(dataSets);
        }
        // The result is an unmodifiable, order-sorted copy. Collections.sort is stable, so
        // datasets with the same order keep their stored sequence.
        Collections.sort(result, new Comparator<DataSet>() 
        {
            @Override
            public int compare(DataSet o1, DataSet o2) 
            {
                int o1Order = o1.getOrder();
                int o2Order = o2.getOrder();
                if (o1Order == o2Order)
                    return 0;
                else if (o1Order < o2Order)
                    return -1;
                else
                    return 1;
             }
        });
        return Collections.unmodifiableList(result);
    }

    /**
     * <p>Gets the staging area of this interface.</p>
     * 
     * @return The interface staging area.
     */
    public StagingArea getStagingArea() 
    {
      check11gObjectsStatus();
      Assert.isFalse(isShortcut(), OdiInterface.shortcutAccessMessage);
      return this.stagingArea;
    }

    /**
     * <p>Adds a dataset (DataSet) to this interface.</p>
     * 
     * @param pDataSet The datastore to add to this dataset list.
     */
    public void addDataSet(DataSet pDataSet) {
        check11gObjectsStatus();
        if(this.isShortcut())
            Assert.isFalse(isShortcut(), OdiInterface.shortcutAccessMessage);
        // Initialization runs first, so persisted mappings are loaded before the dataset list
        // changes.
        initalizeTargetColumns();
        dataSets.add(pDataSet);
    }

    /**
     * <p>Adds a dataset (DataSet) to this interface.</p>
     * 
     * @param pDataSet The datastore to add to this dataset list.
     * @param pPosition the position.
     */
    public void addDataSet(DataSet pDataSet, int pPosition) {
    	check11gObjectsStatus();
        Assert.isFalse(isShortcut(), OdiInterface.shortcutAccessMessage);
        initalizeTargetColumns();
        // pPosition must lie within 0..size, as List.add requires.
        dataSets.add(pPosition, pDataSet);
    }

    /**
     * <p>Removes a dataset (DataSet) from this interface.</p>
     * 
     * @param pDataSet The dataset to remove.
     */
    public void removeDataSet(DataSet pDataSet) {
      check11gObjectsStatus();
        Assert.isFalse(isShortcut(), OdiInterface.shortcutAccessMessage);
        initalizeTargetColumns();
        // When redirecting, the dataset is also removed from the Mapping; a failure there is
        // swallowed by removeCompDataSet.
        dataSets.remove(pDataSet);
        removeCompDataSet(pDataSet);
    }

    /**
     * <p>Moves a dataset (DataSet) inside of the interface dataset
     * list.</p>
     * 
     * @param pDataSet The dataset to move.
     * @param pPosition The destination position for the dataset.
     */
    public void moveDataSet(DataSet pDataSet, int pPosition) {
    	check11gObjectsStatus();
        Assert.isFalse(isShortcut(), OdiInterface.shortcutAccessMessage);
        initalizeTargetColumns();
        // pPosition refers to the list after removal. Example: moving the first of three datasets
        // to position 2 makes it last.
        dataSets.remove(pDataSet);
        dataSets.add(pPosition, pDataSet);
    }

    /**
     * <p>Gets the journalized datastore for a particular dataset
     * of this interface.</p>
     *
     * @param pDataSet The dataset to consider.
     * 
     * @return The journalized datastore.
     * 
     */
    public SourceDataStore getJournalizedDataStore(DataSet pDataSet) 
    {
        check11gObjectsStatus();
        Assert.isFalse(isShortcut(), OdiInterface.shortcutAccessMessage);
        // Returns the first journalized source datastore of the matching dataset. It returns null
        // when the dataset has none or does not belong to this interface.
        for (DataSet dataSet : this.getDataSets()) 
        {
            if (dataSet.equals(pDataSet)) 
            {
                for (SourceDataStore sourceDataStore : dataSet.getSourceDataStores()) 
                {
                    if (sourceDataStore.isJournalized())
                    {
                        return sourceDataStore;
                    }
                }
            }
        }
        return null;
    }


    /**
     * <p>internal use only: Gets the instance identifier.</p>
     * 
     * @return The instance identifier.
     */
    public Number getInstanceId() {
        return getInterfaceId();
    }

    /**
     * <p>Adds one object trace in this interface.</p>
     * 
     * @param pTrace The object trace to add.
     */
    public void addObjTrace(ObjTrace pTrace) {
        Assert.isFalse(isShortcut(), OdiInterface.shortcutAccessMessage);
        objTraces.add(pTrace);
    }

    /**
     * <p>Removes one source trace from this interface.</p>
     * 
     * @param pTrace The object trace to remove.
     */
    public void removeObjTrace(ObjTrace pTrace) {
        Assert.isFalse(isShortcut(), OdiInterface.shortcutAccessMessage);
        objTraces.remove(pTrace);
    }

    /**
     * <p>tests if there are some object traces for this interface.</p>
     * 
     * @return True if object traces are available.
     * 
     */
    public boolean hasObjTrace() {
        Assert.isFalse(isShortcut(), OdiInterface.shortcutAccessMessage);
        return !objTraces.isEmpty();
    }

    /**
     * <p>Clears the trace information of this interface.</p>
     */
    public void clearObjTraces() {
        Assert.isFalse(isShortcut(), OdiInterface.shortcutAccessMessage);
        objTraces.clear();
    }

    /**
     * <p>Gets the list of object traces.</p>
     * 
     * @return The (read-only) list of object traces.
     */
    public List<ObjTrace> getObjTraces() {
        Assert.isFalse(isShortcut(), OdiInterface.shortcutAccessMessage);
        return Collections.unmodifiableList(objTraces);
    }

    // ************************************
    // Internal methods
    // ************************************

    public static String computeSQLWithHeaders(Expression pExpression, DataSet pDataSet) 
    {
      // Rewrites an expression for display: each aliased column reference in its text is replaced
      // with [table (alias)].[heading]. The heading is the column's heading when non-empty, and
      // its name otherwise. Returns null for a null expression or null cross-references. Any
      // exception is logged at FINE and also gives null.
      try
      {
        if (pExpression == null || pExpression.getCrossRefs() == null)
          return null;
  
        String descAsString = pExpression.getAsString();
        
        //Prepare sorted list of aliased xrefs
        List<AliasedColumnCrossRef> xrefList = new ArrayList<AliasedColumnCrossRef>();
        Map<AliasedColumnCrossRef, String> xrefMap = new LinkedHashMap<AliasedColumnCrossRef, String>();
        for(CrossRef xref: pExpression.getCrossRefs())
        {
          if(xref instanceof AliasedColumnCrossRef)
          {
            AliasedColumnCrossRef aliasedXref = (AliasedColumnCrossRef)xref;
            String head = aliasedXref.getReferencedObject().getName();
            if(aliasedXref.getReferencedObject() instanceof OdiColumn)
            {
              OdiColumn odiCol = (OdiColumn) aliasedXref.getReferencedObject();
              if(StringUtils.isNotEmpty(odiCol.getHeading()))
                head = odiCol.getHeading();
            }
            xrefList.add(aliasedXref);
            xrefMap.put(aliasedXref, head);
          }
        }
        //Sort in an order, that longer expressions always come first
        Collections.sort(xrefList, new Comparator<AliasedColumnCrossRef>()
        {
          @Override
          public int compare(AliasedColumnCrossRef xref1,
              AliasedColumnCrossRef xref2) 
          {
            // Descending length, so longer reference strings are replaced first. Example: with
            // O.AMOUNT and AMOUNT, O.AMOUNT goes first; otherwise the word-bounded match on AMOUNT
            // would also hit inside O.AMOUNT, because the dot is a word boundary.
            return -1 * (xref1.getExpressionElement().length() - 
                xref2.getExpressionElement().length());
          }
        });
        
        //iterate over columns and replace
        for(AliasedColumnCrossRef aliasedXref: xrefList)
        {
          // Pattern.quote makes dots and other regex symbols literal, and the \b anchors require
          // word boundaries at both ends. quoteReplacement keeps $ and backslashes in the table or
          // heading names literal.
          String exprElementStr = "\\b" + Pattern.quote(aliasedXref.getExpressionElement()) + "\\b";
          String techDescription = MessageFormat.format(TECH_DESC_FORMAT, 
              aliasedXref.getReferencedObject().getTable().getName(),
              aliasedXref.getAlias(),
              xrefMap.get(aliasedXref));            
          descAsString = descAsString.replaceAll(
              exprElementStr, 
              Matcher.quoteReplacement(techDescription));
        }
        
        return descAsString;
      }
      catch(Exception e)
      {
        JAVA_LOGGER.log(OdiLevels.FINE,
            "Unexpected error durring tech description processing", e); //NO_I18N //$NON-NLS-1$
        return null;
      }
    }

    // ----------------------------------------------------------------------
    // Name in workflow
    // ----------------------------------------------------------------------
    /**
     * <p>Returns the name of this class in the development workflow</p>
     * @return the name of this class in the development workflow
     */
    public String getSubComponentDescription() 
    {
        return getSubComponentDescription(Locale.getDefault());
    }

    /**
     * <p>Returns the name of this class in the development workflow in the
     * desired locale</p>
     * @return the name of this class in the development workflow in the desired
     * locale
     */
    public String getSubComponentDescription(Locale pLocale) {
        return ResourceBundle.getBundle(ODI_INTERFACE_PROPERTIES,
            pLocale).getString(
            "OdiInterface.SubComponentName"); //$NON-NLS-1$
    }

    /**
     * <p>Returns the description of an execution location in the
     * default locale</p>
     * @param pExecutionLocation the execution location
     * @return the description of the execution location in the default locale.
     */
    public static String getExecutionLocationDescription(
        ExecutionLocation pExecutionLocation) {
        // null maps to the NONE text. All keys are resolved against the default-locale bundle.
        if(pExecutionLocation == null) {
            return resodi_interface
                .getString("OdiInterface.ExecutionLocation.NONE"); //$NON-NLS-1$
        }
        switch (pExecutionLocation) {
            case SOURCE:
                return resodi_interface
                    .getString("OdiInterface.ExecutionLocation.SOURCE");    //$NON-NLS-1$
            case WORK:
                return resodi_interface
                    .getString("OdiInterface.ExecutionLocation.WORK"); //$NON-NLS-1$
            case TARGET:
                return resodi_interface
                    .getString("OdiInterface.ExecutionLocation.TARGET"); //$NON-NLS-1$
            default:
                return resodi_interface.getString(
                    "OdiInterface.ExecutionLocation.UNKNOWN"); //$NON-NLS-1$
        }
    }

    /**
     * <p>Provide access to the Underlying table shortcut object.
     * Not intended for public access</p>
     * @return the underlying table shortcut object
     */
    public OdiDataStore getUnderlyingShortcutTable() 
    {
      check11gObjectsStatus();
      Assert.isFalse(isShortcut(), OdiInterface.shortcutAccessMessage);
      return getCompUnderlyingShortcutTable();
    }

    /**
     * <p>Provide access to the Underlying table object.
     * Not intended for public access</p>
     * @return the underlying table object
     */
    public OdiDataStore getUnderlyingTable() 
    {
      check11gObjectsStatus();
      Assert.isFalse(isShortcut(), OdiInterface.shortcutAccessMessage);
      return getCompUnderlyingTable();
    }

    @Override
    public Collection<IFlexFieldValue> getFlexFieldsValues()
    {
      // Redirect mode wraps each Mapping flex field value in a FlexFieldAdapter and returns a
      // fresh list, which is empty when the Mapping returns null.
      if (!shouldRedirect())
      {
        return this.flexFieldValueManager.getFlexFieldValues();
      }
      else
      {
        return adapt12cFlexFieldsValuesTo11g(get12cMappingObject().getRealObject().getFlexFieldsValues());
      }
    }

    @Override
    public void initFlexFields(IOdiFlexFieldFinder pOdiFlexFieldFinder)
    {
      if (!shouldRedirect())
      {
        flexFieldValueManager.initFlexFields(pOdiFlexFieldFinder);
      }
      else
      {
        get12cMappingObject().initFlexFields(pOdiFlexFieldFinder);
      }
    }
    
    /**
     * Order-sensitive: elements are compared pairwise by index, and the first mismatch ends the
     * comparison.
     */
    public static <T extends IPersistenceComparable<T>> boolean internalListPersistenceEquals(List<T> t1, List<T> t2) 
    {
      if(t1.size() != t2.size())
        return false;
      for(int i = 0; i < t1.size(); i++)
      {
        if(!t1.get(i).internalPersistenceEquals(t2.get(i)))
          return false;
      }
      return true;
    }

    /**
     * Order-insensitive: each element of t1 needs some match in t2, found by linear search, so
     * cost grows with the square of the size. One element of t2 may match several elements of t1;
     * only the sizes must agree.
     */
    public static <T extends IPersistenceComparable<T>> boolean internalCollectionPersistenceEquals(Collection<T> t1, Collection<T> t2) 
    {
      if(t1.size() != t2.size())
        return false;
      for(T t: t1)
      {
        boolean found = false;
        for(T tsearch: t2)
        {
          if(t.internalPersistenceEquals(tsearch))
          {
            found = true;
            break;
          }
        }
        if(!found)
          return false;
      }
      return true;
    }

    /**
     * Both holders must be non-null, and their values must be AbstractRepositoryEntity instances.
     * Two null values are equal. Otherwise the values must be the same instance, or have the same
     * class and equal internal ids.
     */
    public static boolean nullSafeEquals(ValueHolderInterface o1, ValueHolderInterface o2) 
    {
      AbstractRepositoryEntity e1 = (AbstractRepositoryEntity)o1.getValue();
      AbstractRepositoryEntity e2 = (AbstractRepositoryEntity)o2.getValue();
      if(e1 == null)
        return e2 ==null;
      if(e2 == null)
        return false;
      if(e1 == e2)
        return true;
      return e1.getClass().equals(e2.getClass()) && e1.getInternalId().equals(e2.getInternalId());
    }

    public static interface IPersistenceComparable<T extends IPersistenceComparable<?>>
    {
      boolean internalPersistenceEquals(T pOther);
    }
    
    /**
     * Compares the stored fields directly instead of the redirected accessors; only the
     * description goes through its getter. Returns at the first difference. On this instance,
     * interfaceId, the ckm and ikm values, databaseSchema, name and tableName must be non-null.
     */
    public boolean internalPersistenceEquals(OdiInterface pOdiInterface)
    {
      if(!interfaceId.equals(pOdiInterface.getInterfaceId()))
        return false;
      if(commitOnWork != pOdiInterface.commitOnWork)
        return false;
      if(!ckm.getValue().equals(pOdiInterface.ckm.getValue()))
        return false;
      if(!internalListPersistenceEquals(constraints, pOdiInterface.constraints))
        return false;
      if(!databaseSchema.equals(pOdiInterface.databaseSchema))
        return false;
      if(!internalListPersistenceEquals(dataSets, pOdiInterface.dataSets))
        return false;
      if(!StringUtils.equals(this.getDescription(), pOdiInterface.getDescription()))
        return false;
      if(distinctRows != pOdiInterface.distinctRows)
        return false;
      if(!nullSafeEquals(forcedTargetContext, pOdiInterface.forcedTargetContext))
        return false;
      if(!ikm.getValue().equals(pOdiInterface.ikm.getValue()))
        return false;
      if(isOnTarget != pOdiInterface.isOnTarget)
        return false;
      if(!StringUtils.equals(keyName, pOdiInterface.keyName))
        return false;
      if(!nullSafeEquals(lkm, pOdiInterface.lkm))
        return false;
      if(!nullSafeEquals(logicalSchema, pOdiInterface.logicalSchema))
        return false;
      if(!LangUtils.equals(maxIntegrationErrors, pOdiInterface.maxIntegrationErrors))
        return false;
      if(maxIntegrationErrorsAsPercentage != pOdiInterface.maxIntegrationErrorsAsPercentage)
        return false;
      if(!name.equals(pOdiInterface.name))
        return false;
      if(!nullSafeEquals(optimizationContext, pOdiInterface.optimizationContext))
        return false;
      if(!tableName.equals(pOdiInterface.tableName))
        return false;
      if(!internalCollectionPersistenceEquals(targetColumns, pOdiInterface.targetColumns))
        return false;
      if(!nullSafeEquals(underlyingTable, pOdiInterface.underlyingTable))
        return false;
      return true;
    }
    
    /**
     * <p>Internal use only: Set the underlying table shortcut object
     * of this interface.</p>
     *
     * @param pUnderlyingScTable The underlying table shortcut object.
     */
    void setUnderlyingShortcutTable(OdiDataStore pUnderlyingScTable) 
    {
      // Goes through setCompUnderlyingDataStore, which in non-redirect mode splits a shortcut
      // datastore into the real and shortcut holders.
      check11gObjectsStatus();
      Assert.isFalse(isShortcut(), OdiInterface.shortcutAccessMessage);
      setCompUnderlyingDataStore(pUnderlyingScTable);
    }

    /**
     * <p>Internal use only: sets the underlying table object of this
     * interface.</p>
     *
     * @param pUnderlyingTable The underlying table object.
     */
    public void setUnderlyingTable(OdiDataStore pUnderlyingTable) 
    {
      check11gObjectsStatus();
      Assert.isFalse(isShortcut(), OdiInterface.shortcutAccessMessage);
      setCompUnderlyingDataStore(pUnderlyingTable);
    }

    
    // ----------------------------------------------------------------------
    // Methods related to the shortcut capabilities
    // ----------------------------------------------------------------------

    /**
     * <p>Returns the base object of this shortcut or null if this interface 
     * is not a shortcut.</p>
     * 
     * @return An Odi interface or null if this interface is not a shortcut.
     */
    public OdiInterface getShortcutBaseObject() 
    {
      return getCompShortcutBaseObject();
    }

    /**
     * <p>Sets the base object to the specified interface and sets the
     * reference object to null. Note: setting the base object to null will
     * also set the reference to null.</p>
     *
     * @param pBaseObject the OdiInterface to set as the base shortcut
     *
     * @return true if the shortcut was set and false if the new value is
     * identical to the old value
     */
    public boolean setShortcutBaseObject(OdiInterface pBaseObject) 
    {
      // null clears both the reference and the base, and reports a change even if they were
      // already null. Otherwise the comparison is against the local base outside redirect mode,
      // and against the Mapping's base when redirecting. An equal base returns false without
      // writing.
      if(pBaseObject == null)
      {
        setCompShortcutReferenceObject(null);
        setCompShortcutBaseObject(null);
        return true;
      }
      if(!shouldRedirect())
      {
        if (pBaseObject.equals(getShortcutBaseObject()))
        {
          return false;
        }
      }
      else
      {
        if (pBaseObject.get12cMappingObject().equals(
            get12cMappingObject().getShortcutBaseObject()))
        {
          return false;
        }
      }
      setCompShortcutBaseObject(pBaseObject);
      return true;
    }

    /**
     * <p>Gets the reference object of this shortcut, or null if this
     * interface is not a shortcut</p>
     *
     * @return An interface or null if this interface is not a shortcut
     */
    public OdiInterface getShortcutReferenceObject() 
    {
      return getCompShortcutReferenceObject();
    }

    /**
     * <p> Check if the specified OdiInterface is a valid reference object
     * for this OdiInterface. Shortcuts of the same OdiFolder cannot
     * reference one another because we want to prohibit Shortcuts to shortcut
     *  other Shortcuts (no chaining of Shortcuts should be allowed).
     * 
     * If pReferenceObject is not a valid reference to this interface, 
     * an exception will be thrown
     * 
     * @param pReferenceObject the Odi interface to validate,
     */
    private void checkShortcutIsValid(
        OdiInterface pReferenceObject)
    {
      // Validation stops quietly when either folder or either project is missing. Otherwise it
      // rejects a reference in the same folder, one from another project, and one already
      // referenced by another shortcut in this folder. In redirect mode it also checks the
      // folder's Mappings by global id, skipping this interface's own Mapping.
      OdiFolder folder = getFolder();
      if(folder == null)
      {
        return;
      }
      Number folderId = folder.getFolderId();
      OdiFolder refFolder = pReferenceObject.getFolder();
      if(refFolder == null)
      {
        return;
      }
      Number refFolderId = refFolder.getFolderId();

      OdiProject project = folder.getProject();
      if(project == null)
      {
        return;
      }
      Number projectId = project.getProjectId();
      OdiProject refProject = refFolder.getProject();
      if(refProject == null)
      {
        return;
      }
      Number refProjectId = refProject.getProjectId();
      
      if (pReferenceObject != null)
      {
        if(folderId != null)
        {
          if (refFolderId != null && refFolderId.longValue() == folderId.longValue())
          {
            throw new DomainRuntimeException(Messages.ERR_SHORTCUT_SAME_FOLER_AS_BASE, getName(),
                folder.getName());
          }
        }
  
        // The shortcut and the reference must be from the same project
        if(projectId != null)
        {
          if (refProjectId != null)
          {
            if (refProjectId.longValue() != projectId.longValue())
            {
              throw new DomainRuntimeException(Messages.ERR_SHORTCUT_NOT_SAME_PROJECT_AS_BASE,
                  getName(), project.getName());
            }
          }
        }
  
        // The shortcut cannot use the same reference as another shortcut in
        // the same folder
        Collection<OdiInterface> interfaces = folder.getInterfaces();
        // Folder entries are compared by reference interface id; two ids match only when both are
        // non-null and their long values are equal.
        for (OdiInterface inf : interfaces)
        {
          if (inf.isShortcut())
          {
            Number refId = inf.getShortcutReferenceObject().getInterfaceId();
            Number rId = pReferenceObject.getInterfaceId();
            if (refId != null && rId != null && refId.longValue() == rId.longValue())
              throw new DomainRuntimeException(Messages.ERR_SHORTCUT_WITH_SAME_REFERENCE,
                  getName());
          }
        }
      }
      // Runs whether or not the checks above ran, and uses Mapping global ids, so it also catches
      // shortcuts whose Mapping has no matching interface id.
      if(shouldRedirect())
      {
         Mapping refMapping = pReferenceObject.get12cMappingObject();
         if (refMapping != null)
         {
           Collection<Mapping> mappings = folder.getMappings();
           for(Mapping m:mappings)
           {
             if(m.isShortcut())
             {
               if (get12cMappingObject() == null || (!m.getGlobalId().equals(get12cMappingObject().getGlobalId())))          
               {
                 if(m.getShortcutReferenceObject().getGlobalId().equals(refMapping.getGlobalId()))
                 {
                   throw new DomainRuntimeException(Messages.ERR_SHORTCUT_WITH_SAME_REFERENCE,
                       getName());
      
                 }
               }
             }
           }
         }
      }
    }

    /**
     * <p>Sets the reference object to the specified interface and sets the
     * base object to the interface's base object.</p>
     *
     * @param pReferenceObject the OdiInterface to set as the reference object
     *
     * @return true if the shortcut was set and false if the new value is
     * identical to the old value
     */
    public boolean setShortcutReferenceObject(OdiInterface pReferenceObject) 
    {
        // Passing the current reference returns false before any validation. When the reference is
        // itself a shortcut, its base becomes this shortcut's base, so the base skips over
        // intermediate shortcuts. Outside redirect mode the original shortcut is recorded as well.
        if (pReferenceObject == null)
        {
          setCompShortcutReferenceObject(null);
          setCompShortcutBaseObject(null);
          return true;
        }

        if (pReferenceObject.equals(getShortcutReferenceObject()))
        {
            return false;
        }
        
        checkShortcutIsValid(pReferenceObject);
        setCompShortcutReferenceObject(pReferenceObject);
        setShortcutBaseObject(pReferenceObject.isShortcut() ? 
            pReferenceObject.getShortcutBaseObject() : pReferenceObject);

        if(!shouldRedirect())
        {
          // The original shortcut (to locate shortcut in a common path).
          // We tell this right away.
          setShortcutOrigObject(
              pReferenceObject.getShortcutOrigObject() != null ? 
                  pReferenceObject.getShortcutOrigObject() : pReferenceObject);
        }
        return true;
    }

    /**
     * <p>Returns the original shortcut for this interface.</p>
     *
     * @return the original shortcut
     */
    public OdiInterface getShortcutOrigObject() 
    {
      return getCompShortcutOrigObject();
    }

    /**
     * <p>Sets the original shortcut for the reference of this
     * interface.</p>
     *
     * @param pReference the OdiInterface to set as the reference
     */
    private void setShortcutOrigObject(OdiInterface pReference) 
    {
      setCompShortcutOrigObject(pReference);
    }

    /**
     * Returns the original shortcut's global id outside redirect mode, and the Mapping's own tag
     * when redirecting; null when neither exists.
     */
    public String getShortcutOrigTag()
    {
      if (!shouldRedirect())
      {
        OdiInterface orig = getShortcutOrigObject();
        if (orig != null)
        {
          return orig.getGlobalId();
        }
      }
      else
      {
        Mapping thisMapping = get12cMappingObject();
        if (thisMapping != null)
        {
          return thisMapping.getShortcutOrigTag();
        }
      }
      return null;
    }
    
    /**
     * When redirecting with a Mapping attached, the Mapping's reference decides. Otherwise the
     * local reference holder decides.
     */
    public boolean isShortcut() {
      if(shouldRedirect() && get12cMappingObject() != null)
      {
        return (get12cMappingObject().getShortcutReferenceObject() != null);
      }
      else
        return (getShortcutReferenceObject() != null);
    }

    public IReleaseTag getReleaseTag() 
    {
        return getFolder().getReleaseTag();
    }

    @Override
    public OdiInterface getRealObject() 
    {
        if (isShortcut())
        {
            return getShortcutBaseObject();
        }
        else
        {
            return this;
        }
    }
    
    @Override
    public void checkValidReference(OdiInterface pReferenceObject) 
    {
      checkShortcutIsValid(pReferenceObject);
    }
    
    /**
     * When REDIRECT_MODE is on, the call goes to the Mapping, and pReferenceObject must be
     * non-null. Otherwise it returns false when there is nothing to change, when this is not a
     * shortcut, or when the new reference resolves to a different base. Only which object in the
     * chain is referenced can change; the base stays the same.
     */
    @Override
    public boolean changeShortcutReferenceObject(OdiInterface pReferenceObject) 
    {
      if(isRedirectMode())
      {
        return get12cMappingObject().changeShortcutReferenceObject(
          pReferenceObject.get12cMappingObject());
      }
      if(pReferenceObject == null)
          return false;
      OdiInterface referenceObject = getShortcutReferenceObject();
      OdiInterface baseObject = getShortcutBaseObject();
      if(referenceObject == null || baseObject == null)
      {
        return false;
      }
      // The new reference object must be different from the original
      // reference object
      if(pReferenceObject.equals(referenceObject))
      {
        return false;
      }
      OdiInterface refBaseObject = null;
      // if the new reference object is not a shortcut then use this
      // new reference object as the reference object (refBaseObject)
      // otherwise update use the base of the shortcut as the new 
      // reference object (refBaseObject)
      if(pReferenceObject.isShortcut())
      {
        refBaseObject = pReferenceObject.getShortcutBaseObject();
        if(refBaseObject == null)
        {
          return false;
        }
      }
      else
      {
        refBaseObject = pReferenceObject;
      }
      // The new base object must be the same as the current base object
      if(!refBaseObject.equals(baseObject))
      {
        return false;
      }
      // then is the new reference object a valid reference object
      checkShortcutIsValid(pReferenceObject);
      // Change the base and reference objects to the proper equivalent type
      shortcutReference.setValue(pReferenceObject);
      setShortcutBaseObject(refBaseObject);
      return true;
    }
    
    //
    //    *******Starting of 12c Mapping Redirection Related********
    //
    
    private static boolean REDIRECT_MODE = true;
    
    /**
     * Debug switches; in this class they are only stored, read through their getters, and logged
     * at class load.
     */
    private static boolean DEBUG_FOR_12C = false;
    
    private static boolean DEBUG_FOR_11G = false;
    
    /**
     * Global switch shared by all instances. The static initializer may override it from a
     * properties file.
     */
    public static boolean isRedirectMode()  {
      return REDIRECT_MODE;
    }
    
    /**
     * Affects every existing instance on its next call, because shouldRedirect reads the flag each
     * time.
     */
    public static void setRedirectMode(boolean value) {
      REDIRECT_MODE = value;
    }
    
    public static boolean isDebugFor12c() {
      return DEBUG_FOR_12C;
    }

    public static void setDebugFor12c(boolean debug12c) {
      DEBUG_FOR_12C = debug12c;
    }

    public static boolean isDebugFor11g() {
      return DEBUG_FOR_11G;
    }
    
    public static void setDebugFor11g(boolean debug11g) {
      DEBUG_FOR_11G = debug11g;
    }

    /**
     * True only while a wrapper is being built or rebuilt from a Mapping (retrieveOdiInterface and
     * init11gObjects). During that time shouldRedirect is false, so setters write local fields
     * instead of pushing values back into the Mapping.
     */
    private boolean retrieveMode = false;
    private Mapping mapping = null;
    /**
     * Cache of hidden properties. IncompatiblePropUtil receives it together with the Mapping on
     * every read and write.
     */
    private Map<String, String> propMap = new LinkedHashMap<String, String>();
    /**
     * Cached execution units. targetExecutionUnit is filled by init12cTargetExecutionUnit or
     * internalRetrieveTargetExecutionUnit, and cleared when the Mapping is replaced.
     */
    private ExecutionUnit stagingAreaExecutionUnit = null;
    private ExecutionUnit targetExecutionUnit = null;
    /**
     * The Mapping's target component. It is created lazily by get12cTargetDatastoreObject, or
     * picked from the Mapping by set12cMappingObject and internalRetrieveTargetDataStore.
     */
    private DataStorageDelegate targetComp = null;
    private static final String DEFAULT_TARGETDATASTORE_NAME = "DEFAULT_TARGET";
    /**
     * Name given to the execution unit that holds the target, so later lookups can find it by name
     * alone.
     */
    public static final String TARGET_EXECUTION_UNIT_NAME = "TGT_EX_UNIT";
    private InterfaceToMappingHelper itmHelper = null;
    private TempInterfaceHelper tempIntfHelper = null;
    /**
     * Cached staging logical schema used in redirect mode. getCompLogicalSchema refills it, and
     * setCompLogicalSchema replaces it.
     */
    private OdiLogicalSchema stagingLogicalSchema = null;
    private ITopLinkOdiEntityManager entityManager = null;
    private OdiInstance odiInstance = null;
    /**
     * Reusable mappings for the shape and the temporary table. A shortcut's setters copy them to
     * its real object.
     */
    private ReusableMapping reusableMapForShape = null;
    private ReusableMapping reusableMapForTempTable = null;
    
    /** If upgrade creates interface and tempTarget needs to be created at that time. tempTarget creation is normally done at persist **/ 
    private boolean isInUpgradeCreation = false;

    public boolean isInUpgradeCreation() {
        return isInUpgradeCreation;
    }

    /**
     * The helpers exist only after construct12cMapping (while redirecting) or retrieveOdiInterface
     * has run; otherwise both getters throw RuntimeException.
     */
    public InterfaceToMappingHelper getInterfaceToMappingHelper() {
        check11gObjectsStatus();
        if (this.itmHelper == null) {
            throw new RuntimeException("InterfaceToMappingHelper has not been initiated!");
        }
        
        return itmHelper;
    }
    
    public TempInterfaceHelper getTempInterfaceHelper() {
        check11gObjectsStatus();
        if (this.tempIntfHelper == null) {
            throw new RuntimeException("TempInterfaceHelper has not been initiated!");
        }
        
        return tempIntfHelper;    
    }
    
    /**
     * Also hands the manager to the Mapping, and hands the Mapping adapter's manager to both
     * reusable mappings. A failed adapter lookup is recorded, and adapter stays null.
     */
    public void setEntityManager(ITopLinkOdiEntityManager pEntityManager) {
        this.entityManager = pEntityManager;
        if (entityManager != null && this.mapping != null) {
            mapping.setEntityManager(entityManager);
            OdiAdapter adapter = null;
            try {
                adapter = (OdiAdapter) mapping.getAdapter();
            }
            catch (AdapterException ex) {
                handleException(ex);
            }
            if(getReusableMappingForShape()!= null) {
                getReusableMappingForShape().setEntityManager(adapter.getEntityManager());    
            }
            if(getReusableMappingForTempTable()!= null) {
                getReusableMappingForTempTable().setEntityManager(adapter.getEntityManager());    
            }
        }
    }

    public ITopLinkOdiEntityManager getEntityManager() {
        return this.entityManager;
    }
    
    public void setOdiInstance(OdiInstance pOdiInstance) {
        this.odiInstance = pOdiInstance;
    }

    public OdiInstance getOdiInstance() {
        return this.odiInstance;
    }

    public Mapping get12cMappingObject() {
        return this.mapping;
    }
    
    /**
     * Replaces the backing Mapping. Hidden properties are reloaded into propMap, and the first
     * target DATASTORE component becomes targetComp with integration type NONE. A cached target
     * execution unit is looked up again in the new Mapping. A null Mapping only clears the
     * reference.
     */
    public void set12cMappingObject(Mapping map) throws Exception {
      check11gObjectsStatus();
      this.mapping = map;
      if(mapping == null)
        return;
      
      IncompatiblePropUtil.setToHiddenProperty(map, propMap);
      this.targetComp = null;
      // Instead of creating targetComp here, we delay its creation until 
      // get12cTargetDatastoreObject() is called.
      // An existing target component of the mapping is picked up here.
      for(IMapComponent comp : map.getComponents()) {
        if(comp.isOfType("DATASTORE") 
                && comp.isTarget()) {
          this.targetComp = (DatastoreComponent)comp;
          targetComp.setIntegrationType("NONE");
          break;
        }
      }
      if(this.targetExecutionUnit != null) {
        this.targetExecutionUnit = null;
        init12cTargetExecutionUnit();
      }
    }
    
    public ReusableMapping getReusableMappingForShape() {
      check11gObjectsStatus();
    	return reusableMapForShape;  
    }
    
    public void setReusableMappingForShape(ReusableMapping rm) {
      check11gObjectsStatus();
        reusableMapForShape = rm;
        // On a shortcut the value is also stored on the real object, so both share the same
        // reusable mapping.
        if(isShortcut())
          this.getRealObject().setReusableMappingForShape(rm);
    }

    public ReusableMapping getReusableMappingForTempTable() {
      check11gObjectsStatus();
    	return reusableMapForTempTable;
    }
    
    public void setReusableMappingForTempTable(ReusableMapping rm) {
    	check11gObjectsStatus();
        reusableMapForTempTable = rm;
        if(isShortcut())
          this.getRealObject().setReusableMappingForTempTable(rm);
    }
    
    public boolean shouldRedirect() {
      return isRedirectMode() && ! this.retrieveMode;
    }
    
    /**
     * exceptionIssueList is only appended to, by handleException. validationIssueList is replaced
     * on each validateMappings run and also receives physical-design errors during upgrade.
     */
    private List<RootIssue> exceptionIssueList = new ArrayList<RootIssue>();
    private List<RootIssue> validationIssueList = new ArrayList<RootIssue>();

    /**
     * Central error sink for the redirected accessors: it records a RootIssue and logs a warning,
     * so the caller can carry on with its fallback value. null is ignored.
     */
    public void handleException(Exception e) {
      if(e == null)
        return;
      RootIssue issue = new RootIssue(e, this);
      this.exceptionIssueList.add(issue);
      
      JAVA_LOGGER.log(Level.WARNING, issue.getMessage(), issue.getException());
    }
    
    /**
     * Validation issues first, then exception issues, in a new list.
     */
    public List<RootIssue> getCachedIssues(){
      List<RootIssue> issueList = new ArrayList<RootIssue>();
      issueList.addAll(this.validationIssueList);
      issueList.addAll(this.exceptionIssueList);
      return issueList;
    }
    
    public List<Exception> getCachedExceptions(){
      List<Exception> exceptionList = new ArrayList<Exception>();
      for(RootIssue issue : this.getCachedIssues()){
        if(issue.getException() != null) {
          exceptionList.add(issue.getException());
        }
      }
      
      return exceptionList;
    }

    /**
     * Given a Mapping, retrieve its corresponding OdiInterface.
     * Returns null if mapping is null or if anything goes wrong.
     */
    public static OdiInterface retrieveOdiInterface(Mapping mapping, ITopLinkOdiEntityManager entityManager) {
      // Builds a lightweight wrapper. Only the Mapping, entity manager and helpers are set here,
      // with retrieveMode on, and the finally block always turns it off again. The rest is rebuilt
      // on first access through check11gObjectsStatus. On failure, null is returned and the error
      // is kept only on the discarded wrapper and in the log.
      if(mapping == null)
        return null;
  
      OdiInterface intf = new OdiInterface();
      intf.retrieveMode = true;
      try {
        MappingCompatibilityHelper.setCompatibleMappingEditable(mapping, true);
        
        intf.mapping = mapping;
        intf.entityManager = entityManager;
        intf.itmHelper = new InterfaceToMappingHelper(intf);
        intf.tempIntfHelper = new TempInterfaceHelper(intf);
      } 
      catch (Exception e) {
        intf.handleException(e);
        return null;
      }
      finally {
        intf.retrieveMode = false;        
      }
      return intf;
    }

  /**
   * Marks the instance initialized before any work, so accessors called during the rebuild do not
   * re-enter this method. retrieveMode makes those accessors use local fields. A shortcut Mapping
   * only gets its reference rebuilt from the real Mapping. Otherwise the steps run in a fixed
   * order: staging area, target unit, target datastore, datasets, columns, then the second passes.
   * Any failure is recorded and logged, and leaves the rebuild partial.
   */
  private void init11gObjects() 
  {
    JAVA_LOGGER.finer("Loading complete 11g Objects for Interface "+this.getCompName()+".");
    retrieveMode = true;
    this._11gObjectsInitialized = true;
    try {
      this.tempIntfHelper.initResuableMappingsForTempInterface();
      if (this.mapping.isShortcut())
      {
        Mapping realMapping = this.mapping.getRealObject();
        OdiInterface realIntf = OdiInterface.retrieveOdiInterface(realMapping, this.entityManager);
        this.setShortcutReferenceObject(realIntf);
      }
      else 
      {
        this.internalRetrieveStagingArea();
        this.internalRetrieveTargetExecutionUnit();
        this.internalRetrieveTargetDataStore();
        this.internalRetrieveDataSetsFirstStep();
        this.internalRetrieveTargetColumns();
        this.internalRetrieveDataSetsSecondStep();
        this.internalRetrieveSourceSetsSecondStep();
        this.internalRetrieveObjTraces();
      }
    } catch (Exception e) {
      this.handleException(e);
      JAVA_LOGGER.severe("Internal error in init11gObjects().");
    } finally {
      retrieveMode = false;
    }
  }
  
  /**
   * Marks the instance initialized in both modes, because a newly built interface has nothing to
   * load. When redirecting, it creates the Mapping in the folder with the default context and
   * applies a given guid. It also sets the metadata version and editability, creates the helpers,
   * and restores a staging location from the hidden property. For temporary targets it also
   * creates the reusable mappings. Errors are recorded and not rethrown.
   */
  private void construct12cMapping(String name, OdiFolder parentFolder, IContext defaultContext, boolean isTempInterface, String guid) 
  {
    this._11gObjectsInitialized = true;
    if (!this.shouldRedirect())
    {
      return;
    }
    try {
      this.mapping = new Mapping(name, parentFolder, defaultContext);
      if(guid != null) {
        MappingCompatibilityHelper.setMappingGuid(mapping, guid);
      }
      
      if(entityManager != null) {
        this.mapping.setEntityManager(this.entityManager);      
      }
      
      // Mark the mapping as built from an 11g interface.
      this.mapping.setMetadataVersion("11");
      MappingCompatibilityHelper.setCompatibleMappingEditable(mapping, true);
      this.itmHelper = new InterfaceToMappingHelper(this);
      this.tempIntfHelper = new TempInterfaceHelper(this);
      String stagingLogicalSchemaName = this.getIncompatible11gPropFrom12cMapping("stagingLogicalSchemaName");
      if(stagingLogicalSchemaName != null && stagingLogicalSchemaName.length() > 0) {
        mapping.setDefaultStagingLocationName(stagingLogicalSchemaName);
      }
      if(isTempInterface) {
        this.tempIntfHelper.createReusableMappingsForNewTempInterface();        
      }
    } catch (Exception e) {
      this.handleException(e);
    }
  }
  
  /**
   * Each hidden property call passes the Mapping and propMap to IncompatiblePropUtil. Many
   * getComp/setComp pairs below store their values this way, under fixed property names.
   */
  public String setIncompatible11gPropTo12cMapping(String propName, String propValue)
  throws Exception {
  
    return IncompatiblePropUtil.setIncompatible11gPropTo12cObject(this.get12cMappingObject(), propMap, propName, propValue);
  }

  public String getIncompatible11gPropFrom12cMapping(String propName) 
  throws Exception
  {
    return IncompatiblePropUtil.getIncompatible11gPropFrom12cObject(this.get12cMappingObject(), propMap, propName);
  }
  
  /**
   * Filled once by the static initializer with the entity-manager operation names handled below.
   */
  private static Set<String> customizedMethodNames = new HashSet<String>();
    
  public boolean hasCustomizedPersistenceMethodFor(String methodName) 
  {
      // Custom handling applies only while redirecting, and only for the registered names.
      return (shouldRedirect() && customizedMethodNames.contains(methodName))? true: false;
  }
  
   /**
    * persistenceManager must be a JpaTopLinkOdiEntityManager. Only merge returns a value: a new
    * interface built around the merged Mapping. Every other operation, and any unregistered name,
    * returns null.
    */
   public <T> T invokeCustomizedPersistenceMethodFor(Object persistenceManager, String methodName, Object param) 
   {
     if (!this.hasCustomizedPersistenceMethodFor(methodName)) {
         return null;
     }
     JpaTopLinkOdiEntityManager em = (JpaTopLinkOdiEntityManager)persistenceManager;
     
     if ("persist".equals(methodName)) {
         customizedPersist(em);
     }
     else if ("merge".equals(methodName)) {
         return (T)customizedMerge(em);
     }
     else if ("refresh".equals(methodName)) {
         customizedRefresh(em);
     }
     else if ("remove".equals(methodName)) {
         customizedRemove(em);
     }
     else if ("initialize".equals(methodName)) {
         customizedInitialize(em, (IInitializationCriteria)param);
     }
     else if ("detach".equals(methodName)) {
       customizedDetach(em);
     }
     else if ("unregisterObject".equals(methodName)) {
       customizedUnregisterObject(em);
     }
     else if ("lock".equals(methodName)) {
    	 customizedLock(em, (LockModeType)param);
     }
     return null;
   }
   
   
   private void customizedLock(JpaTopLinkOdiEntityManager em, LockModeType lockType) {
     em.lock(this.get12cMappingObject(), lockType);
   }
   
  /**
   * A shortcut persists only its own parts: a temporary-table shortcut when the real target is not
   * EXISTING, its reusable mappings, then the Mapping. Any other interface is validated first,
   * except during upgrade. Then come the project and folders, the Mapping, and the
   * temporary-target objects. Failures are recorded, not rethrown.
   */
  private void customizedPersist(JpaTopLinkOdiEntityManager em) 
  {
    try 
    {
      if(this.isShortcut())
      {
        if (!DatabaseSchema.EXISTING.equals(this.getRealObject().getCompDatabaseSchema())) 
        {
          tempIntfHelper.createTempTargetTableShortcut(em);
        }
        // During upgrade the shortcut reusable mappings are always created. Otherwise they are
        // created only when none exist yet, and existing ones are persisted.
        if (this.isInUpgradeCreation) 
        {
          tempIntfHelper.createReusableMappingShortcut(mapping);
        }
        else
        {
          ReusableMapping rms = this.getReusableMappingForShape();
          if(rms == null)
          {
            tempIntfHelper.createReusableMappingShortcut(mapping);
          }
          else
          {
            em.persist(rms);
                    
            ReusableMapping rmt = this.getReusableMappingForTempTable();
            if(rmt != null) {
              em.persist(rmt);
            }
          }
        }
        
        em.persist(mapping);
        
        return;
      }
      
      if(isInUpgradeCreation == false)
      {
        this.check11gObjectsStatus();
          
        this.validateMappings();
      }
      // Persist folder if this is not a shortcut
      persistProjectAndFolder(em);
      em.persist(get12cMappingObject());
      
      // Temporary targets either persist the reusable mappings already present (always during
      // upgrade), or flush and let the helper create the temporary objects. The Mapping is
      // persisted again afterwards.
      if(this.getTargetDataStore().isTemporaryDataStore()) 
      {
        if (isInUpgradeCreation || this.getReusableMappingForShape()!= null)
        {
          if(this.getReusableMappingForShape()!= null)
          {
            em.persist(this.getReusableMappingForShape());
          }
            
          if(this.getReusableMappingForTempTable()!= null) 
          {
            em.persist(this.getReusableMappingForTempTable());
          }
        }
        else
        {
          em.flush();
          tempIntfHelper.tempInterfaceCreated(em);
        }
        em.persist(get12cMappingObject());
      }
      // The sub-select IKMs, temporary index and journalized sources are handled after the
      // temporary objects exist, then the Mapping is persisted once more and flushed.
      tempIntfHelper.setIKMForSubSelectReusableMappingComponentNode();
      this.getInterfaceToMappingHelper().handleTempIndex();
      this.getInterfaceToMappingHelper().handleJournalizedSources();
      em.persist(get12cMappingObject());
      em.flush();
    } 
    catch (Exception e) 
    {
      this.handleException(e);
    }
  }
  
  
/**
 * The project is persisted only when it is new. The folder chain follows, from the outermost
 * parent down to this folder, so each parent is persisted before its child. Example: folders A/B/C
 * are walked C, B, A and persisted A, B, C.
 */
private void persistProjectAndFolder(JpaTopLinkOdiEntityManager em) {
    OdiProject project = this.getFolder().getProject();
    if(project.isNew()) {
        em.persist(project);
    }
    // Persist the folder chain, outermost folder first
    Stack<OdiFolder> folders = new Stack<OdiFolder>();
    OdiFolder folder = this.getFolder();
    do {
        folders.push(folder);
        folder = folder.getParentFolder();
    }
    while(folder != null);
    while(!folders.empty()) {
        em.persist(folders.pop());
    }
}
  
  /**
   * Validates the shape reusable mapping, then syncs and validates the temporary-table one, then
   * the Mapping itself. Only error and fatal issues replace validationIssueList; validation issues
   * are never thrown.
   */
  private void validateMappings() throws AdapterException, MappingException {
    List<RootIssue> mappingIssues = new ArrayList<RootIssue>();
    if (this.getReusableMappingForShape() != null) {
      this.getReusableMappingForShape().validate(mappingIssues, false);
    }
    if (this.getReusableMappingForTempTable() != null) {
      this.getReusableMappingForTempTable().syncMapping(false);
      this.getReusableMappingForTempTable().validate(mappingIssues, false);
    }
    if (this.get12cMappingObject() != null) {
      this.get12cMappingObject().validate(mappingIssues, false);
    }
    this.validationIssueList.clear();
    for(RootIssue issue : mappingIssues) {
      if(!issue.isError() && !issue.isFatal()){
        continue;
      }
      
      validationIssueList.add(issue);
    }
  }
  
  /**
   * Reads the editable flag before merging and sets it on the managed copy, which becomes this
   * instance's Mapping. The return value is a new interface built around that copy, not this
   * instance.
   */
  private IOdiEntity customizedMerge(JpaTopLinkOdiEntityManager em) 
  {
    this.check11gObjectsStatus();
    
    boolean is11gSdkEditting = MappingCompatibilityHelper.isCompatibleMappingEditable(this.get12cMappingObject());
    this.mapping = (Mapping)em.merge(this.get12cMappingObject());
    MappingCompatibilityHelper.setCompatibleMappingEditable(this.mapping, is11gSdkEditting);
    return OdiInterface.retrieveOdiInterface(this.mapping, em);
  }
  
  private void customizedRefresh(JpaTopLinkOdiEntityManager em) {
    em.refresh(this.get12cMappingObject());
  }
  
  private void customizedRemove(JpaTopLinkOdiEntityManager em) {
    this.check11gObjectsStatus();

    // A non-shortcut with a temporary target removes the bound temporary table and both reusable
    // mappings before the Mapping.
    if(!this.isShortcut() && getTargetDataStore().isTemporaryDataStore() && this.shouldRedirect()) {
      em.remove(getBoundTempTargetTable());
      em.remove(getReusableMappingForShape());
      em.remove(getReusableMappingForTempTable());
    }
    
    em.remove(this.get12cMappingObject());
  }
  
  private void customizedInitialize(
    JpaTopLinkOdiEntityManager em,
    IInitializationCriteria pInitializationCriteria) {
    
    em.initialize(this.get12cMappingObject(), pInitializationCriteria);
  }
  
  private void customizedDetach(JpaTopLinkOdiEntityManager em) {
    em.detach(this.get12cMappingObject());
  }
  
  private void customizedUnregisterObject(JpaTopLinkOdiEntityManager em) {
    em.unregisterObject(this.get12cMappingObject());
  }
  
  @Override
  public String getGlobalId() {
    // When redirecting, the Mapping's global id is the interface's global id; a failed lookup
    // gives null.
    if(!this.shouldRedirect())
    {
      return super.getGlobalId();
    }
    try 
    {
      return this.get12cMappingObject().getGlobalId();
    }
    catch (Exception e) {
      this.handleException(e);
    }
    return null;
  }
  
  /**
   * The audit getters follow one pattern: inherited values outside redirect mode, the Mapping's
   * values otherwise, and null (0 for the version) when the lookup fails.
   */
  @Override
  public String getFirstUser() {
    if(!this.shouldRedirect())
    {
      return super.getFirstUser();
    }
    try 
    {
      return this.get12cMappingObject().getFirstUser();
    }
    catch (Exception e) {
      this.handleException(e);
    }
    return null;
  }
   
  @Override
  public String getLastUser() {
    if(!this.shouldRedirect())
    {
      return super.getLastUser();
    }
    try 
    {
      return this.get12cMappingObject().getLastUser();
    }
    catch (Exception e) {
      this.handleException(e);
    }
    return null;
  }
   
  @Override
  public Date getFirstDate() {
    if(!this.shouldRedirect())
    {
      return super.getFirstDate();
    }
    try 
    {
      return this.get12cMappingObject().getFirstDate();
    }
    catch (Exception e) {
      this.handleException(e);
    }
    return null;
  }
   
  @Override
  public Date getLastDate() {
    if(!this.shouldRedirect())
    {
      return super.getLastDate();
    }
    try 
    {
      return this.get12cMappingObject().getLastDate();
    }
    catch (Exception e) {
      this.handleException(e);
    }
    return null;
  }
   
  @Override
  public int getInternalVersion() {
    if(!this.shouldRedirect())
    {
      return super.getInternalVersion();
    }
    try 
    {
      return this.get12cMappingObject().getInternalVersion();
    }
    catch (Exception e) {
      this.handleException(e);
    }
    return 0;
  }
  
  /**
   * When redirecting, a temporary target gives null. Otherwise the target component's bound object
   * is returned, resolved to its real datastore when it is a shortcut. This interface's own
   * temporary table is never reported as the underlying table.
   */
  private OdiDataStore getCompUnderlyingTable() 
  {
    if (!this.shouldRedirect()) 
    {
      return (OdiDataStore)ValueHolderHelper.getValue(underlyingTable);
    }
    
    try 
    {
      if(this.getTargetDataStore().isTemporaryDataStore()) 
      {
        return null;
      }
      DataStorageDelegate targetComp = this.get12cTargetDatastoreObject();
      if (targetComp == null)
        return null;
      OdiDataStore boundObj = (OdiDataStore)targetComp.getBoundObject(); 
      OdiDataStore realObj = boundObj;
      if (boundObj != null && boundObj.isShortcut()) {
        realObj = boundObj.getRealObject();
      }

      return tempIntfHelper.isTempTargetTableForCurrentOdiInterface(boundObj) ? null : realObj;
    }
    catch (Exception e) 
    {
      this.handleException(e);
    }
    
    return null;
  }
  
  /**
   * The counterpart of getCompUnderlyingTable: the bound datastore is returned only when it is
   * this interface's temporary table.
   */
  public OdiDataStore getBoundTempTargetTable() 
  {
    this.check11gObjectsStatus();
    if(!this.shouldRedirect()) 
    {
      return null;
    }
    try {
      OdiDataStore boundObj = (OdiDataStore)this.get12cTargetDatastoreObject().getBoundObject();
      return tempIntfHelper.isTempTargetTableForCurrentOdiInterface(boundObj) ? boundObj : null;
    }
    catch (Exception e) 
    {
      handleException(e);
    }
    
    return null;
  }
  
  /**
   * When redirecting, the component receives a name made valid by MappingUtils.generateValidName,
   * while the hidden property keeps the raw name, and getCompTargetDataStoreName reads the hidden
   * property. A name that needed adjusting therefore reads back unchanged.
   */
  private void setCompTargetDataStoreName(String pTableName)
  {
    if (!this.shouldRedirect())
    {
      this.tableName = pTableName;
      return;
    }
    try 
    {
      if(this.get12cTargetDatastoreObject() != null) {
        this.get12cTargetDatastoreObject().setName(MappingUtils.generateValidName(pTableName, false, true, Integer.MAX_VALUE));
      }
      
      this.setIncompatible11gPropTo12cMapping("targetDataStoreName", pTableName);
    }
    catch (Exception e) {
      this.handleException(e);
    }
  }
  
  private String getCompTargetDataStoreName() 
  {
    if (!this.shouldRedirect())
    {
      return this.tableName;
    }
    
    try 
    {
      return getIncompatible11gPropFrom12cMapping("targetDataStoreName");      
    }
    catch(Exception e) 
    {
      this.handleException(e);
      return null;
    }
  }
  
  /**
   * When redirecting, the component's update key is preferred. Otherwise the hidden property is
   * used, where an empty string means no key.
   */
  private String getCompKeyName() 
  {
    if (!this.shouldRedirect())
    {
      return this.keyName;
    }
    try 
    {
      IKey key = this.get12cTargetDatastoreObject().getUpdateKey();
      if(key != null){
        return key.getName();
      }
      else
      {
        String keyName = getIncompatible11gPropFrom12cMapping("targetUpdateKeyName");      
        if (keyName != null && !keyName.equals("")) {
          return keyName;
        }
        return null;
      }
      
    }
    catch(Exception e) 
    {
      this.handleException(e);
      return null;
    }
  }

  /**
   * Does nothing outside redirect mode, where setCompKeyName keeps the key by name. A null key is
   * stored as an empty hidden property.
   */
  private void setCompKey(OdiKey updateKey) 
  {
    if (!this.shouldRedirect())
    {
      return;
    }

    try 
    {
      this.get12cTargetDatastoreObject().setUpdateKey(updateKey);
      if(updateKey == null) 
        this.setIncompatible11gPropTo12cMapping("targetUpdateKeyName", "");
      else
        this.setIncompatible11gPropTo12cMapping("targetUpdateKeyName", updateKey.getName()); 
    }
    catch (Exception e) {
      this.handleException(e);
    }

  }

  private void setCompKeyName(String pKeyName)
  {
    if (!this.shouldRedirect())
    {
      keyName = pKeyName;
      return;
    }

    try 
    {
      this.get12cTargetDatastoreObject().setUpdateKeyByName(pKeyName);
      this.setIncompatible11gPropTo12cMapping("targetUpdateKeyName", pKeyName);
    }
    catch (Exception e) {
      this.handleException(e);
    }
  }
  
  /**
   * When redirecting, the bound datastore is returned only if it is a shortcut; a plain binding
   * gives null.
   */
  private OdiDataStore getCompUnderlyingShortcutTable() 
  {
    if (!this.shouldRedirect())
    {
      return (OdiDataStore)ValueHolderHelper.getValue(underlyingScTable);
    }
    
    try 
    {
      OdiDataStore ds = (OdiDataStore)this.get12cTargetDatastoreObject().getBoundObject();
      if(ds == null || !ds.isShortcut()) {
        return null;
      }
      
      return ds;
    }
    catch (Exception e) 
    {
      this.handleException(e);
    }
    return null;
  }

  /**
   * Outside redirect mode a shortcut is split into the real and shortcut holders, and null clears
   * both. When redirecting, binding to the current real table is skipped. Otherwise a target
   * component that matches the datastore's technology is requested, which may replace the
   * component, then it is bound and synced. A null value ends in handleException in this mode.
   */
  private void setCompUnderlyingDataStore(OdiDataStore underlyingDataStore) 
  {
    if (!this.shouldRedirect())
    {
      if(underlyingDataStore != null && underlyingDataStore.isShortcut()) {
        this.underlyingTable.setValue(underlyingDataStore.getRealObject());
        this.underlyingScTable.setValue(underlyingDataStore);  
      }
      else {
        this.underlyingTable.setValue(underlyingDataStore);
        this.underlyingScTable.setValue(null);          
      }
      return;
    }
    
    try 
    {
      if(underlyingDataStore != null && underlyingDataStore.equals(this.getCompUnderlyingTable()))
      {
        return;
      }
      this.get12cTargetDatastoreObject(underlyingDataStore.getModel().getTechnology()).bindTo(underlyingDataStore, false);
      this.get12cTargetDatastoreObject().getConcreteComponent().syncComponent(false, false);
    }
    catch (Exception e) 
    {
      this.handleException(e);
    }
  }

  /**
   * <p>Gets the target DataStorage of this interface.</p>
   * 
   * @return The interface DataStorage.
   */
  public DataStorageDelegate get12cTargetDatastoreObject()
  {
     return this.get12cTargetDatastoreObject(null);
  }
  
  /*
   * Note tech can be null, which should not lead to change targetComp's tech.
   */
  public DataStorageDelegate get12cTargetDatastoreObject(OdiTechnology tech) 
  {
    // A null tech returns the current component, or creates a DATASTORE one when none exists. A
    // tech whose type (FILE or DATASTORE) differs from the current component replaces it: the old
    // component is detached, a new one is created, upstream links are moved over, and the old one
    // is removed from the Mapping. Errors are rethrown as RuntimeException, unlike most accessors
    // here.
    check11gObjectsStatus();
    DataStorageDelegate oldTarget = null;
    try 
    {
      String compType = getComponentTypeName(tech);
      if(compType == null) 
      {
        if(this.targetComp != null) {
          return this.targetComp;
        }
        else {
          compType = "DATASTORE";
        }
      }
      else if(this.targetComp != null && !compType.equals(this.targetComp.getComponentTypeName()))
      {
        if(this.targetComp.getOwningComponent() != null)
          this.targetComp.getOwningComponent().removeComponent(this.targetComp);
        oldTarget = this.targetComp;
        this.targetComp = null;
      }
      if(this.targetComp == null)
      {
        construct12cDatastorageDelegate(
            !DatabaseSchema.EXISTING.equals(this.getCompDatabaseSchema()),
            compType);
      }
      
      if (oldTarget != null && this.targetComp != null) 
      {
        fixConnections(oldTarget, this.targetComp);
        this.get12cMappingObject().removeComponent(oldTarget);
      }
    } 
    catch (Exception e) {
      throw new RuntimeException(e);
    }
    // Creation is attempted only when the Mapping has an adapter, so a missing component counts as
    // an error only in that case.
    if (this.targetComp == null && this.get12cMappingObject().hasAdapter()) {
      throw new RuntimeException("Internal error.");
    }
    return this.targetComp;
  }
  
  private String getComponentTypeName(OdiTechnology tech)
  {
    if(tech == null)
      return null;
    if(tech.isFileTechnology())
    {
      return "FILE";
    }
    else
    {
      return "DATASTORE";
    }
  }
  
  /**
   * Every component that feeds the old target is connected to the new one before the old target
   * drops all of its connections.
   */
  private void fixConnections(DataStorageDelegate oldTarget, 
      DataStorageDelegate newTarget) 
  throws MappingException {
    for(MapConnectorPoint cp : oldTarget.getInputConnectorPoints())
    {
      for(MapComponent comp : cp.getUpstreamConnectedComponents())
        comp.connectTo(newTarget);
    }
    oldTarget.removeAllConnections(true);
  }
  
  /**
   * Creates the target component only when the Mapping has an adapter. Integration type NONE is
   * set straight away, and for temporary targets the helper reacts to the new component.
   */
  private void construct12cDatastorageDelegate(boolean isTempInterface, String compType) 
  {
    if (!shouldRedirect())
    {
      return;
    }
    try 
    {
      if(this.get12cMappingObject().hasAdapter()) {
        this.targetComp = 
          (DataStorageDelegate)this.get12cMappingObject().createComponent(
            compType 
            , DEFAULT_TARGETDATASTORE_NAME);
        this.targetComp.setIntegrationType("NONE");
        if(isTempInterface) {
          tempIntfHelper.afterTargetDatastoreCreated();  
        }
      }
    }
    catch (Exception e) 
    {
      this.handleException(e);
    }
  }
  
  /**
   * Returns the cached unit when it is set. Otherwise the first physical design is used, creating
   * one if none exists. The unit is found by TARGET_EXECUTION_UNIT_NAME, or else as the unit
   * containing the target component's node, which is renamed so later lookups find it by name. Not
   * finding it is recorded and gives null.
   */
  private ExecutionUnit init12cTargetExecutionUnit() 
  {
    if (!this.shouldRedirect())
    {
      return null;
    }

    try 
    {
      if(this.targetExecutionUnit != null) {
        return this.targetExecutionUnit;
      }
      MapPhysicalDesign spec = 
        this.get12cMappingObject().internalGetFirstPhysicalDesign();
      if(spec == null)
        spec = this.get12cMappingObject().getPhysicalDesign(0, true);
      if(spec == null)
        return null;
      this.targetExecutionUnit = 
        spec.getExecutionUnit(TARGET_EXECUTION_UNIT_NAME);
      if(this.targetExecutionUnit == null) {
        // Find the execution unit holding the target component and name it
        euLoop:
        for(ExecutionUnit eu : spec.getExecutionUnits()) {
          for(MapPhysicalNode node : eu.getPhysicalNodes()) {
            if(node.getLogicalComponent().equals(this.get12cTargetDatastoreObject().getConcreteComponent())
                ){
              eu.setName(TARGET_EXECUTION_UNIT_NAME);
              this.targetExecutionUnit = eu;
              break euLoop;
            }
          }
        }
      }
      
      if(this.targetExecutionUnit == null)
        throw new Exception("Internal Error! Target Execution Unit not found!");
      
      return targetExecutionUnit;
    }
    catch (Exception e) 
    {
      this.handleException(e);
    }
    
    return null;
  }

  private OdiContext getCompForcedTargetContext()
  {
    if (!this.shouldRedirect())
    {
      return (OdiContext)ValueHolderHelper.getValue(forcedTargetContext);
    }

    try 
    {
      return (OdiContext)this.get12cTargetDatastoreObject().getComponentContext();
    }
    catch (Exception e) 
    {
      this.handleException(e);
    }
    return null;
  }

  /**
   * Outside redirect mode targCtxCode follows the context, and null clears both. When redirecting,
   * the context is set on the target component.
   */
  private void setCompForcedTargetContext( 
      OdiContext pForcedTargetContext)
  {
    if (!this.shouldRedirect())
    {
      this.forcedTargetContext.setValue(pForcedTargetContext);
      if(pForcedTargetContext != null){
        this.targCtxCode = pForcedTargetContext.getCode();
      }
      else {
        this.targCtxCode = null;
      }
      return;
    }
    try 
    {
      this.get12cTargetDatastoreObject().setComponentContext(pForcedTargetContext);
    }
    catch (Exception e) 
    {
      this.handleException(e);
    }

  }
  
  private void setCompTargCtxCode(String pTargCtxCode)
  {
    if (!this.shouldRedirect())
    {
      this.targCtxCode = pTargCtxCode;
      return;
    }
    try 
    {
      this.get12cTargetDatastoreObject().setComponentContextByCode(pTargCtxCode);
    }
    catch (Exception e) 
    {
      this.handleException(e);
    }
  }

  /**
   * When redirecting, the IKM is read from the target physical node without creating the target
   * execution unit, so it is null until that unit exists.
   */
  private OdiIKM getCompIKM()
  {
    if (!this.shouldRedirect())
    {
      return (OdiIKM)procedureUsageManager.getProcedure(ikm);
    }

    try 
    {
      MapPhysicalNode node = this.getTargetMapPhysicalNode(false);
      if (node == null)
      {
        return null;
      }
      return (OdiIKM)node.getIKM();
    }
    catch (Exception e) 
    {
      this.handleException(e);
    }
    return null;
  }

  /**
   * Redirect mode sets the IKM on the target physical node and first adjusts the loading step in
   * front of it. Any failure, including a missing target node, is recorded and not thrown.
   */
  private void setCompIKM(OdiIKM pOdiIKM)                                 
  {
    if (!this.shouldRedirect())
    {
      procedureUsageManager.setProcedure(ikm, pOdiIKM);
      return;
    }
    
    try 
    {
      MapPhysicalNode node = this.getTargetMapPhysicalNode(true);
      if (node == null)
      {
        throw new Exception("No target MapPhysicalNode found!");
      }
      
      //Set IKM for the MapPhysicalNode.
      String targetLogicalSchemaName = getTargetDataStore().getLogicalSchema().getName();
      // Requires the target to have a logical schema. Staging and target count as the same
      // location when that schema is the default staging location. Failing that, they also count
      // as the same when both schemas resolve, in the optimization context, to physical schemas on
      // the same data server.
      boolean stagingTargetInSameLocation = targetLogicalSchemaName.equals(this.get12cMappingObject().getDefaultStagingLocationName()); // NO_I18N
      
      if(!stagingTargetInSameLocation)
      {
        OdiContext optCtx = this.getOptimizationContext();
        OdiLogicalSchema targetLSchema = this.getTargetDataStore().getLogicalSchema();
        if(optCtx != null && stagingLogicalSchema != null && targetLSchema != null)
        {
          OdiPhysicalSchema stagingPSchema = this.stagingLogicalSchema.getPhysicalSchema(optCtx);
          OdiPhysicalSchema targetPSchema = targetLSchema.getPhysicalSchema(optCtx);
          if(stagingPSchema != null && targetPSchema != null)
          {
            if(stagingPSchema.getDataServer()!=null)
            stagingTargetInSameLocation = stagingPSchema.getDataServer().equals(targetPSchema.getDataServer());
            else
              stagingTargetInSameLocation = false;
          }
        }
      }
      
      List<MapPhysicalNode> upstreamAPNodes = node.getUpstreamAPNodes();
      String sourceSetName = null;
      OdiLKM sourceSetLKM = null;
      Map<String, Object> optionValueMap = null;
      // With no LKM, a non-null IKM and staging on the target, the business name, LKM and
      // non-default LKM option values are remembered. They come from the first AP node in the
      // staging execution unit found upstream of each upstream AP node. A later upstream AP node
      // overwrites what an earlier one found.
      for(MapPhysicalNode apNode: upstreamAPNodes){
        OdiLKM lkm = this.getCompActualLKM();
        if(lkm == null && pOdiIKM != null && stagingTargetInSameLocation){
          List<MapPhysicalNode> children = apNode.getAllUpstreamNodes();
          for(MapPhysicalNode child: children){
            if(child.isAPNode() && child.getExecutionUnit().equals(node.getPhysicalDesign().getPresetStagingExecutionUnit())){
              sourceSetName = child.getBusinessName();
              sourceSetLKM = (OdiLKM)child.getLKM();
              optionValueMap = new LinkedHashMap<String, Object>();
              for(oracle.odi.domain.adapter.project.IOptionValue option:child.getLKMOptionValues()){
                if(!option.isDefaultValue()){
                  optionValueMap.put(option.getName(), option.getOptionValue());
                }
              }
              break;
            }
          }
        }
      }
      
      // In the same situation the staging location is cleared on the Mapping and on its first
      // physical design. The target node and its upstream AP nodes are then fetched again, so the
      // steps below work on the changed design.
      if(stagingTargetInSameLocation)
      {
        boolean upstreamLKMFound = false;
        for(MapPhysicalNode apNode: upstreamAPNodes){
          OdiLKM lkm = this.getCompActualLKM();
          if(lkm == null && pOdiIKM != null){
            upstreamLKMFound = true;
            break;
          }
        }
        if(upstreamLKMFound){
          this.get12cMappingObject().setDefaultStagingLocationName(null);
          this.get12cMappingObject().internalGetFirstPhysicalDesign().setStagingLocationName(null);
          node = this.getTargetMapPhysicalNode(true);           
          upstreamAPNodes = node.getUpstreamAPNodes();
        }
      }
      
      // A multi-connection IKM or LKM replaces the loading step
      for(MapPhysicalNode apNode: upstreamAPNodes){
        // A multi-connection IKM, or a multi-connection LKM on an upstream AP node, clears the LKM
        // of the first matching node only.
        OdiLKM lkm = (OdiLKM)apNode.getLKM();
        if(pOdiIKM != null && pOdiIKM.isMultiConnectIKM() ||
            lkm != null && lkm.isMultiConnectLKM())
        {
          apNode.setLKM(null);
          break;
        }
      }
      
      // The loop always breaks after its first pass, so only the first upstream AP node gets back
      // the remembered name, LKM and option values.
      for(MapPhysicalNode apNode: upstreamAPNodes){
        OdiLKM lkm = this.getCompActualLKM();
        if(lkm == null && pOdiIKM != null){
          if(stagingTargetInSameLocation){
            if(sourceSetName != null){
              apNode.setBusinessName(sourceSetName);
            }
            if(sourceSetLKM != null){
              apNode.setLKM(sourceSetLKM);
            }
            
            if(optionValueMap != null && optionValueMap.size()>0){
              for(oracle.odi.domain.adapter.project.IOptionValue option: apNode.getLKMOptionValues()){
                Object value = optionValueMap.get(option.getName());
                if(value != null){
                  option.setValue(value);
                }
              }
            }
          }
        }
        break;
      }
      node.setIKM(pOdiIKM);
      
      // For temporary targets the helper copies the IKM to every usage of the temporary-target
      // interface.
      if(this.getTargetDataStore().isTemporaryDataStore()) {
        this.getTempInterfaceHelper().setIKMforAllTempTargetInterfaceUsage(this);
      }
    }
    catch (Exception e) 
    {
      this.handleException(e);
    }
  }
  
  /**
   * Presents a Mapping option value as the interface-level IOptionValue type. getDefaultValue and
   * getValue simply return the default and current option values.
   */
  private class OptionValueAdapter implements IOptionValue
  {
    private oracle.odi.domain.adapter.project.IOptionValue value = null;
    public OptionValueAdapter(oracle.odi.domain.adapter.project.IOptionValue value){
      this.value = value;
    }

    @Override
    public String getProcedureOptionType()
    {
      return value.getProcedureOptionType();
    }

    @Override
    public String getName()
    {
      return value.getName();
    }

    @Override
    public String getHelp()
    {
      return value.getHelp();
    }

    @Override
    public Object getDefaultOptionValue()
    {
      return value.getDefaultOptionValue();
    }

    @Override
    public Object getDefaultValue()
    {
      return getDefaultOptionValue();
    }

    @Override
    public ProcedureOption.OptionType getOptionType()
    {
      // Only SHORT_TEXT, LONG_TEXT and CHECKBOX are mapped; any other type string gives null.
      String optionType = value.getProcedureOptionType();
      if("SHORT_TEXT".equals(optionType)){
        return ProcedureOption.OptionType.SHORT_TEXT;
      }
      else if("LONG_TEXT".equals(optionType)){
        return ProcedureOption.OptionType.LONG_TEXT;
      }
      else if("CHECKBOX".equals(optionType)){
        return ProcedureOption.OptionType.CHECKBOX;
      }
      return null;
    }

    @Override
    public void resetToDefaultValue()
    {
      value.resetToDefaultValue();
    }

    @Override
    public boolean isDefaultValue()
    {
      return value.isDefaultValue();
    }

    @Override
    public void setValue(Object pValue)
    {
      value.setValue(pValue);
    }

    @Override
    public Object getOptionValue()
    {
      return value.getOptionValue();
    }

    @Override
    public String getOptionValueString()
    {
      // A null value is shown as an empty string.
      Object optValue = this.getOptionValue();
      if(optValue == null)
        return "";
      return optValue.toString();
    }
    @Override
    public Object getValue()
    {
      return this.getOptionValue();
    }
  }
  
  /**
   * When redirecting, the list is empty while no target node exists yet; null is returned only
   * after a recorded error.
   */
  private List<IOptionValue> getCompIKMOptions() 
  {
    if(!this.shouldRedirect())
    {
      return procedureUsageManager.getOptions(ikm);
    }
    try 
    {
      List<IOptionValue> valueList = new ArrayList<IOptionValue>();
      MapPhysicalNode node = this.getTargetMapPhysicalNode(false);
      if (node == null)
      {
        return valueList;
      }
      for(oracle.odi.domain.adapter.project.IOptionValue value : node.getIKMOptionValues()){
        valueList.add(new OptionValueAdapter(value));
      }
      return valueList;
    }
    catch (Exception e) 
    {
      this.handleException(e);
    }
    return null;
  }

  private OdiCKM getCompCKM()
  {
    if (!this.shouldRedirect())
    {
      return (OdiCKM)procedureUsageManager.getProcedure(ckm);
    }

    try 
    {
      MapPhysicalNode node = this.getTargetMapPhysicalNode(false);
      // A node that still uses its default CKM reports null, so only an explicitly set CKM is
      // returned.
      if (node == null || node.isDefaultCKM()){
        return null;
      }
      return (OdiCKM)node.getCheckKM();
    }
    catch (Exception e) {
      this.handleException(e);
    }
    return null;
  }

  private void setCompCKM(OdiCKM pOdiCKM) 
  {
    if (!this.shouldRedirect())
    {
      procedureUsageManager.setProcedure(ckm, pOdiCKM);
      return;
    }
    
    try 
    {
      MapPhysicalNode node = this.getTargetMapPhysicalNode(true);
      if (node == null)
      {
        throw new Exception("No target MapPhysicalNode found!");
      }
      node.setCheckKM(pOdiCKM);
    }
    catch (Exception e) 
    {
      this.handleException(e);
    }
  }
  
  private List<IOptionValue> getCompCKMOptions() 
  {
    if(!this.shouldRedirect())
    {
      return procedureUsageManager.getOptions(ckm);
    }
    try 
    {
      List<IOptionValue> valueList = new ArrayList<IOptionValue>();
      // Options are listed only when getCompCKM finds a CKM, which also means the target node
      // exists for the lookup below.
      if(this.getCompCKM() == null)
        return valueList;
      MapPhysicalNode node = this.getTargetMapPhysicalNode(false);
      for(oracle.odi.domain.adapter.project.IOptionValue value : node.getCheckKMOptionValues()){
        valueList.add(new OptionValueAdapter(value));
      }
      return valueList;
    }
    catch (Exception e) 
    {
      this.handleException(e);
    }
    return null;
  }

  private OdiPartition getCompPartition() 
  {
    if (!this.shouldRedirect())
    {
      return (OdiPartition)ValueHolderHelper.getValue(partition);
    }

    try 
    {
        return (OdiPartition)this.get12cTargetDatastoreObject().getIPartition();
    }
    catch (Exception e) 
    {
      this.handleException(e);
    }
    return null;
  }
  
  private void setCompPartition(OdiPartition pPartition)
  {
    // Outside redirect mode partitionId follows the partition, and null clears both.
    if (!this.shouldRedirect())
    {
      this.partition.setValue(pPartition);
      if(pPartition != null){
        this.partitionId = pPartition.getPartitionId();
      }
      else {
        partitionId = null;
      }
      return;
    }
    try 
    {
      this.get12cTargetDatastoreObject().setIPartition(pPartition);
    }
    catch (Exception e) 
    {
      this.handleException(e);
    }
  }

  private void setCompPartitionId(Number pPartitionId)
  {
    if (!this.shouldRedirect())
    {
      this.partitionId = pPartitionId;
      return;
    }

    try 
    {
      this.get12cTargetDatastoreObject().setIPartitionId(pPartitionId);
    }
    catch (Exception e) 
    {
      this.handleException(e);
    }
  }

  /**
   * Used only while redirecting; otherwise TargetDataStore.getFlowConstraints builds the array
   * itself. Each Mapping constraint is wrapped in a ConstraintAdapter, and no constraints give an
   * empty array.
   */
  private CheckableFlowConstraint[] getCompFlowConstraints() 
  {
        
    if (!this.shouldRedirect())
    {
      return null;
    }
    
    try 
    {
      DatastoreConstraint[] datastoreConsts = this.get12cTargetDatastoreObject().getFlowConstraints();
      if(datastoreConsts == null || datastoreConsts.length == 0)
        return new CheckableFlowConstraint[0];
      CheckableFlowConstraint[] array = new CheckableFlowConstraint[datastoreConsts.length];
      for(int i = 0; i < datastoreConsts.length; i++) {
        array[i] = new ConstraintAdapter(datastoreConsts[i]);
      }
      return array;
    }
    catch (Exception e) 
    {
      this.handleException(e);
    }
    return null;
  }
  /**
   * Overrides every public CheckableFlowConstraint method to read and write the Mapping
   * constraint, so the inherited fields stay null.
   */
  private class ConstraintAdapter extends CheckableFlowConstraint {
      private ConstraintAdapter(DatastoreConstraint datastoreConst) {
        this.datastoreConst = datastoreConst;
      }
      private DatastoreConstraint datastoreConst;

      public boolean isFlowCheckEnabled(){
        return datastoreConst.isCheckEnabled();
      }

      public boolean isDefault(){
        return datastoreConst.isDefault();
      }
      public void resetToDefault(){
        datastoreConst.resetToDefault();
      }

      public void setFlowCheckEnabled(boolean pForceCheckFlow){
        datastoreConst.setCheckEnabled(pForceCheckFlow);
      }

      public boolean isKeyConstraint(){
        return datastoreConst.isKeyConstraint();
      }

      public boolean isConditionConstraint(){
        return datastoreConst.isConditionConstraint();
      }

      public boolean isReferenceConstraint(){
        return datastoreConst.isReferenceConstraint();
      }
      /**
       * The Mapping may return an adapter instead of the key. The wrapped key is then read by
       * reflection from the adapter's private field mKey, giving null if that fails. The condition
       * and reference getters below work the same way, with mCondition and mReference.
       */
      public OdiKey getKeyConstraint(){
        Object key = datastoreConst.getKeyConstraint();
        if(key instanceof OdiKey){
          return (OdiKey)key;
        }
        else if(key instanceof OdiDataStoreAdapter.OdiKeyAdapter){
          return (OdiKey)this.getProtectedField(key, "mKey");
        }
        return null;
      }
      public OdiCondition getConditionConstraint(){
        Object condition = datastoreConst.getConditionConstraint();
        if(condition instanceof OdiCondition){
          return (OdiCondition)condition;
        }
        else if(condition instanceof OdiDataStoreAdapter.OdiDataStoreConditionAdapter){
          return (OdiCondition)this.getProtectedField(condition, "mCondition");
        }
        return null;
      }
      public OdiReference getReferenceConstraint(){
        Object ref = datastoreConst.getReferenceConstraint();
        if(ref instanceof OdiReference){
          return (OdiReference)ref;
        }
        else if(ref instanceof OdiDataStoreAdapter.OdiDataStoreRelationshipAdapter){
          return (OdiReference)this.getProtectedField(ref, "mReference");
        }
        return null;
      }
      @Override
      public String toString() {
        return datastoreConst.getConstName()+","+datastoreConst.getConstType()+","+isFlowCheckEnabled();
      }
      /**
       * Looks at the object's own class only, not its superclasses, and every reflection failure
       * gives null.
       */
      private Object getProtectedField(Object obj, String name){
        if(obj == null)
          return null;
        try {
          Field field = obj.getClass().getDeclaredField(name);
          field.setAccessible(true);
          return field.get(obj);
        }
        catch (Exception e) {
        }
        return null;
      }
  }

  /**
   * When redirecting, the limit is read from a DatastoreComponent target. Any other component
   * type, or an error, gives 0.
   */
  private Integer getCompMaxIntegrationErrors() 
  {
    if (!this.shouldRedirect())
    {
      return this.maxIntegrationErrors;
    }
    try 
    {
      if(this.get12cTargetDatastoreObject() instanceof DatastoreComponent) {
        return ((DatastoreComponent)this.get12cTargetDatastoreObject()).getMaxIntegrationErrors();
      }
    }
    catch (Exception e) 
    {
      this.handleException(e);
    }
    return 0;
  }

  private boolean isCompMaxIntegrationErrorsAsPercentage()
  {
    if (!this.shouldRedirect())
    {
      return this.maxIntegrationErrorsAsPercentage;
    }
    try 
    {
      if(!(this.get12cTargetDatastoreObject() instanceof DatastoreComponent)) {
        return false;
      }
      return ((DatastoreComponent)this.get12cTargetDatastoreObject()).isMaxIntegrationErrorsAsPercentage();
    }
    catch (Exception e) 
    {
      this.handleException(e);
    }
    return false;
  }

  /**
   * Both setters drop the value silently when the target component is not a DatastoreComponent.
   */
  private void setCompMaxIntegrationErrors(Integer pMaxIntegrationErrors)
  {
    if (!this.shouldRedirect())
    {
      this.maxIntegrationErrors = pMaxIntegrationErrors;
      return;
    }
    try 
    {
      if(this.get12cTargetDatastoreObject() instanceof DatastoreComponent) {
        ((DatastoreComponent)this.get12cTargetDatastoreObject()).setMaxIntegrationErrors(pMaxIntegrationErrors);
      }
    }
    catch (Exception e) 
    {
      this.handleException(e);
    }
    
  }

  private void setCompMaxIntegrationErrorsAsPercentage(boolean pMaxIntegrationErrorsAsPercentage)
  {
    if (!this.shouldRedirect())
    {
      this.maxIntegrationErrorsAsPercentage = pMaxIntegrationErrorsAsPercentage;
      return;
    }
    try 
    {
      if(this.get12cTargetDatastoreObject() instanceof DatastoreComponent) {
        ((DatastoreComponent)this.get12cTargetDatastoreObject()).setMaxIntegrationErrorsAsPercentage(pMaxIntegrationErrorsAsPercentage);
      }
    }
    catch (Exception e) 
    {
      this.handleException(e);
    }
    
  }
  
  /**
   * The hidden property holds the enum name. An empty, missing or unrecognized value reads as
   * null, which isTemporaryDataStore treats as temporary.
   */
  private DatabaseSchema getCompDatabaseSchema() 
  {
    if (!this.shouldRedirect())
    {
      return this.databaseSchema;
    }
    try 
    {
      String schema = this.getIncompatible11gPropFrom12cMapping("databaseSchema");
      if(schema == null || schema.length() == 0)
        return null;
      if(schema.equals("EXISTING")) {
        return DatabaseSchema.EXISTING;
      }
      else if(schema.equals("TEMPORARY_SCHEMA")){
        return DatabaseSchema.TEMPORARY_SCHEMA;
      }
      else if(schema.equals("USER_SCHEMA")){
        return DatabaseSchema.USER_SCHEMA;
      }
      else 
        return null;
    }
    catch (Exception e) 
    {
      this.handleException(e);
    }
    return null;
  }

  /**
   * null is stored as an empty string, which getCompDatabaseSchema reads back as null. Example:
   * USER_SCHEMA is stored as the text USER_SCHEMA and read back as the same constant.
   */
  private void setCompDatabaseSchema(DatabaseSchema pDatabaseSchema)
  {
    if (!this.shouldRedirect())
    {
      this.databaseSchema = pDatabaseSchema;
      return;
    }
    
    try 
    {
      if(pDatabaseSchema == null) 
      { 
        this.setIncompatible11gPropTo12cMapping("databaseSchema", "");  
      }
      else if(pDatabaseSchema.equals(DatabaseSchema.EXISTING)) 
      {
        this.setIncompatible11gPropTo12cMapping("databaseSchema", "EXISTING") ;             
      }
      else if(pDatabaseSchema.equals(DatabaseSchema.TEMPORARY_SCHEMA)) 
      {
        this.setIncompatible11gPropTo12cMapping("databaseSchema", "TEMPORARY_SCHEMA");        
      }
      else if(pDatabaseSchema.equals(DatabaseSchema.USER_SCHEMA)) 
      {
        this.setIncompatible11gPropTo12cMapping("databaseSchema", "USER_SCHEMA");
      }
      else 
      { 
        this.setIncompatible11gPropTo12cMapping("databaseSchema", "");         
      }
    }
    catch (Exception e) {
      this.handleException(e);
    }
  }
  
  /**
   * Output attributes whose name matches no target column exactly are deactivated, not removed.
   * Attributes that do match are left as they are, so a deactivated one is not switched back on
   * here.
   */
  private void populateCompPersistedColumns() 
  {
    if(!this.shouldRedirect())
    {
      return;
    }
    try 
    {
      List<MapAttribute> attrs = 
        this.get12cTargetDatastoreObject().getOutputAttributes();
      attrLoop:
      for(MapAttribute attr : attrs) {
        for(TargetColumn targetCol : this.targetColumns) {
          if(attr.getName().equals(targetCol.getName()))
            continue attrLoop;
        }
        // No matching target column: deactivate the attribute
        attr.setActive(false);
      }
    }
    catch (Exception e) 
    {
      this.handleException(e);
    }
  }
  
  /**
   * Falls back to the local id when no Mapping is attached, even while redirecting.
   */
  private Number getCompInterfaceId()
  {
    if (!this.shouldRedirect() || this.get12cMappingObject() == null)
    {
      return this.interfaceId;
    }
    try 
    {
      return this.get12cMappingObject().getInternalId();
    }
    catch (Exception e) 
    {
      this.handleException(e);
    }
    return null;
  }

  private String getCompName()
  {
    if (!this.shouldRedirect() || this.get12cMappingObject() == null)
    {
      return name;
    }
    try 
    {
      return this.get12cMappingObject().getName();
    }
    catch (Exception e) 
    {
      this.handleException(e);
    }
    return null;
  }

  /**
   * When redirecting, renaming the Mapping also notifies the temporary-interface helper.
   */
  private void setCompName(String pName)
  {
    if (!this.shouldRedirect())
    {
      this.name = pName;
      return;
    }
    
    try 
    {
      this.get12cMappingObject().setName(pName);
      this.tempIntfHelper.after12cMappingRenamed(pName);
    }
    catch (Exception e) 
    {
      this.handleException(e);
    }
  }

  private OdiFolder getCompFolder()
  {
    if (!this.shouldRedirect())
    {
      return (OdiFolder)ValueHolderHelper.getValue(folder);
    }
    try 
    {
      return (OdiFolder)this.get12cMappingObject().getFolder();
    }
    catch (Exception e) 
    {
      this.handleException(e);
    }
    return null;
  }

  private void setCompFolder(OdiFolder pFolder)
  {
    if (!this.shouldRedirect())
    {
      this.folder.setValue(pFolder);
      return;
    }
    
    try 
    {
      this.get12cMappingObject().setFolder(pFolder);
    }
    catch (Exception e) 
    {
      this.handleException(e);
    }
  }
  
  
  private String getCompDescription()
  {
    // Non-redirect descriptions are kept as WorkText in the value holder, tagged as the interface
    // long description.
    if (!this.shouldRedirect())
    {
      String desc = WorkText.getText(this.description);
      return desc;
    }
    try 
    {
      return this.get12cMappingObject().getDescription();
    }
    catch (Exception e) 
    {
      this.handleException(e);
    }
    return null;
  }

  private void setCompDescription(String pDescription)
  {
    if (!this.shouldRedirect())
    {
      WorkText.setText(
          this.description,
          WorkTextOrig.INTERFACE_LONG_DESCRIPTION,
          pDescription);
      return;
    }
    
    try 
    {
      this.get12cMappingObject().setDescription(pDescription);
    }
    catch (Exception e) 
    {
      this.handleException(e);
    }
  }
  
  /**
   * When redirecting, the context is looked up by the code in the hidden property through the
   * entity manager's finder. The Mapping's default context is the fallback when no context has
   * that code.
   */
  private OdiContext getCompOptimizationContext() 
  {
    if (!this.shouldRedirect())
    {
      return (OdiContext)ValueHolderHelper.getValue(optimizationContext);
    }
    try {
      String ctxCode = getIncompatible11gPropFrom12cMapping("optimizationContextCode");
      OdiContext ctx = ((IOdiContextFinder)this.entityManager.getFinder(OdiContext.class)).findByCode(ctxCode);
      return ctx != null ? ctx : (OdiContext)this.get12cMappingObject().getDefaultContext();
    }
    catch (Exception e) {
      this.handleException(e);
    }
    return null;
  }

  /**
   * When redirecting, a null context changes nothing. A non-null one sets both the Mapping's
   * default context and the hidden code.
   */
  private void setCompOptimizationContext(OdiContext pOptimizationContext) 
  {
    if (!this.shouldRedirect())
    {
      this.optimizationContext.setValue(pOptimizationContext);
      if(pOptimizationContext != null){
        this.optCtxCode = pOptimizationContext.getCode();
      }
      else {
        this.optCtxCode = null;
      }
      return;
    }
    try 
    {
      if (pOptimizationContext != null)
      {
        this.get12cMappingObject().setDefaultContext(pOptimizationContext);
        this.setIncompatible11gPropTo12cMapping("optimizationContextCode", pOptimizationContext.getCode());
      }
    }
    catch (Exception e) 
    {
      this.handleException(e);
    }
  }  
  
  private void setCompOptCtxCode(String pOptCtxCode)
  {
    if (!this.shouldRedirect())
    {
      this.optCtxCode = pOptCtxCode;
      return;
    }
    try 
    {
      this.get12cMappingObject().setDefaultContextByCode(pOptCtxCode);
    }
    catch (Exception e) 
    {
      this.handleException(e);
    }
  }

  /**
   * When redirecting, every call builds a new wrapper around the referenced Mapping, so two calls
   * return different OdiInterface objects. The base and original getters below behave the same
   * way.
   */
  private OdiInterface getCompShortcutReferenceObject() 
  {
    if (!this.shouldRedirect())
    {
      return (OdiInterface)ValueHolderHelper.getValue(shortcutReference);
    }
    
    try 
    {
      Mapping thisMapping = this.get12cMappingObject();
      if(thisMapping == null) 
      {
        return null;
      }
      Mapping referenceMapping = thisMapping.getShortcutReferenceObject();
      if(referenceMapping == null)
      {
        return null;
      }
      return OdiInterface.retrieveOdiInterface(referenceMapping, entityManager);
    }
    catch (Exception e) {
      this.handleException(e);
    }
    
    return null;
  }

  private void setCompShortcutReferenceObject(OdiInterface pReferenceObject) 
  {
    if (!this.shouldRedirect())
    {
      this.shortcutReference.setValue(pReferenceObject);
      return;
    }
    
    try 
    {
      Mapping thisMapping = this.get12cMappingObject();
      thisMapping.setShortcutReferenceObject(pReferenceObject.get12cMappingObject());
    }
    catch (Exception e) 
    {
      this.handleException(e);
    }
  }
  
  /**
   * pBaseObject must be non-null. When its Mapping is itself a shortcut, the stored base is that
   * shortcut's base instead.
   */
  private void setCompShortcutBaseObject(OdiInterface pBaseObject) 
  {
    if (!this.shouldRedirect())
    {
      this.shortcutBase.setValue(pBaseObject);
      return;
    }
    
    try 
    {
      Mapping thisMapping = this.get12cMappingObject();
      Mapping baseMapping = pBaseObject.get12cMappingObject();
      if(baseMapping!= null && baseMapping.isShortcut())
        baseMapping = baseMapping.getShortcutBaseObject();
      thisMapping.setShortcutBaseObject(
        baseMapping);
    }
    catch (Exception e) {
      this.handleException(e);
    }
  }
  
  private OdiInterface getCompShortcutBaseObject() 
  {
    if (!this.shouldRedirect())
    {
      return (OdiInterface)ValueHolderHelper.getValue(shortcutBase);
    }

    try 
    {
      Mapping thisMapping = this.get12cMappingObject();
      Mapping baseMapping = thisMapping.getShortcutBaseObject();
      if(baseMapping == null)
      {
        return null;
      }
      return OdiInterface.retrieveOdiInterface(baseMapping, entityManager);
    }
    catch (Exception e) {
      this.handleException(e);
    }
    
    return null;
  }
  
  private OdiInterface getCompShortcutOrigObject() {
    if (!this.shouldRedirect())
    {
      return (OdiInterface)ValueHolderHelper.getValue(shortcutOrig);
    }
    try 
    {
      Mapping thisMapping = this.get12cMappingObject();
      Mapping origMapping = thisMapping.getShortcutOrigObject();
      if(origMapping == null) {
        return null;
      }
      return OdiInterface.retrieveOdiInterface(origMapping, entityManager);
    }
    catch(Exception e) {
      this.handleException(e);
    }
    return null;
  }
  
  /**
   * Only called outside redirect mode (see setShortcutReferenceObject). When redirecting, the
   * original is read from the Mapping, and a call here is recorded as an error without changing
   * anything.
   */
  private void setCompShortcutOrigObject(OdiInterface pReference) 
  {
    if (!this.shouldRedirect()){
      this.shortcutOrig.setValue(pReference);
      return;
    }
    try 
    {
      throw new Exception("setCompShortcutOrigObject should not be invoked.");  // NO_I18N
    }
    catch (Exception e) 
    {
      this.handleException(e);
    }
  }
  
  
  /**
   * Only the exact string true counts; a missing property reads as false.
   */
  private boolean isCompOnTarget() {
    if (!this.shouldRedirect())
    {
      return this.isOnTarget;
    }
    try {
      String val = getIncompatible11gPropFrom12cMapping("isOnTarget");
      if(  !("true".equals(val)))
        return false;
      else
        return true;
    }
    catch (Exception e) 
    {
      this.handleException(e);
    }
    return false;
  }

  private void setCompOnTarget(boolean pIsOnTarget) 
  {
    if (!this.shouldRedirect())
    {
      this.isOnTarget = pIsOnTarget;
      return;
    }
    try 
    {
      this.isOnTarget = pIsOnTarget;
      if(pIsOnTarget) {
        this.setIncompatible11gPropTo12cMapping("isOnTarget", "true"); // NO_I18N
      }
      else {
        this.setIncompatible11gPropTo12cMapping("isOnTarget", "false"); // NO_I18N
      }
    }
    catch (Exception e) 
    {
      this.handleException(e);
    }
  }

  /**
   * Looks the schema up by the stored name and caches it. When no name is stored, the cached value
   * is returned unchanged.
   */
  private OdiLogicalSchema getStagingLogicalSchemaFromHiddenProp() 
  throws Exception 
  {
    String stagingLogicalSchemaName = getIncompatible11gPropFrom12cMapping("stagingLogicalSchemaName");
    if(stagingLogicalSchemaName != null) {
      this.stagingLogicalSchema = ((IOdiLogicalSchemaFinder)this.entityManager.getFinder(OdiLogicalSchema.class)).findByName(stagingLogicalSchemaName);
    }
    
    return this.stagingLogicalSchema;
  }
  
  /**
   * Results are cached in stagingLogicalSchema. The bound-temporary-table branch refreshes the
   * cache on every call, while the other branches fill it only when it is empty.
   */
  private OdiLogicalSchema getCompLogicalSchema() 
  {
    if (!this.shouldRedirect())
    {
      return (OdiLogicalSchema)ValueHolderHelper.getValue(logicalSchema);
    }
    try 
    {
      //Due to the fact that temp target interface might not find the Logical Schema of the original's staging area, 
      //we need to act according to what scenario this interface is built in.
      //1.There is a real target, loading to temp staging area at target, the Logical Schema used is same as real target's and value held in hidden property stagingLogicalSchemaName is useless
      //2.There is a temp target, loading to temp staging area at work, the Logical Schema used is decided by isolation context. Hidden property stagingLogicalSchemaName is useful. 
      //3.There is a temp target, loading to temp staging area at target, the Logical Schema used is actually same as the Logical Schema temp target is bind to. Hidden property stagingLogicalSchemaName is useless. 
      if(getTargetDataStore().isTemporaryDataStore()) {
        //Scenario 3
        if(getBoundTempTargetTable() != null) {
          this.stagingLogicalSchema = getBoundTempTargetTable().getModel().getLogicalSchema();
          return this.stagingLogicalSchema;
        }
        //Scenario 2
        if(this.stagingLogicalSchema == null) {
          this.stagingLogicalSchema = getStagingLogicalSchemaFromHiddenProp();
        }
        if(this.stagingLogicalSchema != null) {
          return this.stagingLogicalSchema;
        }
      }
      //Scenario 1.and some special scenario in temp target interface
      if(this.isCompOnTarget()) {
        return getTargetDataStore().internalGetLogicalSchema();
      }
      //Some special scenario in real target interface in which user load to temp target physical schema at source
      else {
        if(this.stagingLogicalSchema == null) {
          this.stagingLogicalSchema = getStagingLogicalSchemaFromHiddenProp();
        }
        return this.stagingLogicalSchema;
      }
    }
    catch (Exception e) 
    {
      this.handleException(e);
    }
    return null;
  }

  /**
   * When redirecting, the schema name becomes the default staging location only when staging is
   * not on the target. Otherwise the hidden name and the location are both cleared. The cache is
   * updated in every case, and a temporary target is told both the old and the new schema.
   */
  private void setCompLogicalSchema(OdiLogicalSchema pLogicalSchema)
  {
    if (!this.shouldRedirect())
    {
      this.logicalSchema.setValue(pLogicalSchema);
      if(pLogicalSchema != null){
        this.lschemaName = pLogicalSchema.getName();
      }
      else {
        lschemaName = null;
      }
      return;
    }
    
    try 
    {
      OdiLogicalSchema oldLschema = this.stagingLogicalSchema;
      this.stagingLogicalSchema = pLogicalSchema;
      if(pLogicalSchema != null && !isCompOnTarget()) {
        this.setIncompatible11gPropTo12cMapping("stagingLogicalSchemaName", pLogicalSchema.getName().trim());
        this.get12cMappingObject().setDefaultStagingLocationName(pLogicalSchema.getName());
      }
      else {
        this.setIncompatible11gPropTo12cMapping("stagingLogicalSchemaName", null);
        this.get12cMappingObject().setDefaultStagingLocationName(null);
      }
      if(this.getTargetDataStore().isTemporaryDataStore()) {
        this.getTempInterfaceHelper().changeLogicalSchema(oldLschema, stagingLogicalSchema);
      }
    }
    catch (Exception e) 
    {
      this.handleException(e);
    }
  }

  
  private void setCompLschemaName(String pLschemaName)
  {
    if (!this.shouldRedirect())
    {
      this.lschemaName = pLschemaName;
      return;
    }
    
    try 
    {
      this.setIncompatible11gPropTo12cMapping("stagingLogicalSchemaName", pLschemaName == null? null: pLschemaName.trim());
      this.get12cMappingObject().setDefaultStagingLocationName(pLschemaName);
    }
    catch (Exception e) 
    {
      this.handleException(e);
    }
  }

  /**
   * Reads the LKM of the AP node just downstream of the staging execution unit. A node using the
   * target component's default KM reports null.
   */
  private OdiLKM getCompActualLKM()
  {
    if (!this.shouldRedirect())
    {
      return (OdiLKM)procedureUsageManager.getProcedure(lkm);
    }

    try 
    {
      MapPhysicalNode node = this.getStagingExecutionUnitAPNode();
      if (node == null || node.isDefaultTargetComponentKM()){
        return null;
      }
      return (OdiLKM)node.getLKM();
    }
    catch (Exception e) {
      this.handleException(e);
    }
    return null;
  }
  
  /**
   * Walks from each endpoint of the preset staging execution unit to its downstream nodes, and
   * returns the first AP node that lies in another execution unit. Returns null when there is no
   * physical design, no staging unit, or no such node. It uses the Mapping directly, so a Mapping
   * must be attached.
   */
  public MapPhysicalNode getStagingExecutionUnitAPNode() throws Exception
  {
    MapPhysicalDesign ds = this.get12cMappingObject().internalGetFirstPhysicalDesign();
    if (ds == null)
    {
      return null;
    }
    ExecutionUnit stageEU = ds.getPresetStagingExecutionUnit();
    if (stageEU == null)
    {
      return null;
    }

    List<MapPhysicalNode> endPointNodes = stageEU.getEndpointNodes();
    for (MapPhysicalNode endPointNode : endPointNodes)
    {
      List<MapPhysicalNode> downstreamNodes = 
        endPointNode.getDownstreamConnectedNodes();
      for (MapPhysicalNode dsNode : downstreamNodes)
      {
        ExecutionUnit exUnit = dsNode.getExecutionUnit();
        if (exUnit != null && !stageEU.equals(exUnit) && dsNode.isAPNode())
        {
          return dsNode;
        }
      }
    }

    return null;
  }
  
  private List<IOptionValue> getCompLKMOptions() 
  {
    if(!this.shouldRedirect())
    {
      return procedureUsageManager.getOptions(lkm);
    }
    try
    {
      List<IOptionValue> valueList = new ArrayList<IOptionValue>();
      MapPhysicalNode node = getStagingExecutionUnitAPNode();
      if (node == null || node.isDefaultTargetComponentKM()){
        return valueList;
      }
      for(oracle.odi.domain.adapter.project.IOptionValue value : node.getLKMOptionValues()){
        valueList.add(new OptionValueAdapter(value));
      }
      return valueList;
    }
    catch (Exception e) 
    {
      this.handleException(e);
    }
    return null;
  }
  
  
  /**
   * When redirecting, a missing staging AP node is recorded as an error and the LKM is not set.
   */
  private void setCompLKM(OdiLKM pLKM)
  {
    if (!this.shouldRedirect())
    {
      procedureUsageManager.setProcedure(lkm, pLKM);
      return;
    }
    try 
    {
      MapPhysicalNode node = this.getStagingExecutionUnitAPNode();
      if(node == null) {
        throw new Exception("StagingExecutionUnit AP is null");
      }
      node.setLKM(pLKM);
    }
    catch (Exception e) 
    {
      this.handleException(e);
    }
  }
  
  /**
   * Stored as True or False with a capital letter, unlike the lowercase isOnTarget and
   * commitOnWork properties; a missing value reads as False.
   */
  private boolean isCompDistinctRows() 
  {
    if (!this.shouldRedirect())
    {
      return this.distinctRows;
    }
    try 
    {
      String value = this.getIncompatible11gPropFrom12cMapping("distinctRows");            
      if(value == null) 
        value = "False";    // NO_I18N
      return (value.equals("True")) ;   // NO_I18N
    }
    catch (Exception e) 
    {
      this.handleException(e);
    }
    return false;
  }

  private void setCompDistinctRows(boolean pDistinctRows) 
  {
    if (!this.shouldRedirect())
    {
      this.distinctRows = pDistinctRows;
      return;
    }
    // An unchanged value skips both the write and the helper call, so itmHelper.distinctSeted runs
    // only on real changes.
    try 
    {
      String originalValue = this.getIncompatible11gPropFrom12cMapping("distinctRows"); // NO_I18N
      if(originalValue == null) 
        originalValue = "False";    // NO_I18N
      if(originalValue.equals(pDistinctRows ? "True" : "False"))    // NO_I18N
        return;
      this.setIncompatible11gPropTo12cMapping("distinctRows", pDistinctRows? "True": "False");
      this.itmHelper.distinctSeted(pDistinctRows);
    }
    catch (Exception e) 
    {
      this.handleException(e);
    }
  }
  
  /**
   * Only the exact lowercase string true counts; a missing property reads as false.
   */
  private boolean isCompCommitOnWork() 
  {
    if (!this.shouldRedirect())
    {
      return this.commitOnWork;
    }
    try 
    {
      String val = getIncompatible11gPropFrom12cMapping("commitOnWork");
      if(  !("true".equals(val)))
        return false;
      else
        return true;
    }
    catch (Exception e) 
    {
      this.handleException(e);
    }
    return false;
  }

  private void setCompCommitOnWork(boolean pCommitOnWork)
  {
    if (!this.shouldRedirect())
    {
      this.commitOnWork = pCommitOnWork;
      return;
    }
    
    try 
    {
      if(pCommitOnWork) {
        this.setIncompatible11gPropTo12cMapping("commitOnWork", "true");
      }
      else {
        this.setIncompatible11gPropTo12cMapping("commitOnWork", "false");
      }
    }
    catch (Exception e) 
    {
      this.handleException(e);
    }
  }
  
  
  private void removeCompDataSet(DataSet pDataSet)
  {
    if (!this.shouldRedirect())
    {
      return;
    }
    try {
        pDataSet.getInterface().getInterfaceToMappingHelper().removeDataSet(pDataSet);
    }
    catch (Exception e){
        // Ignored: the dataset may have no counterpart in the 12c mapping;
        // the dataset is kept.
    }
  }

  
  private ExecutionUnit getTargetExecutionUnit(boolean initIfNeeded)
  {
    if (!this.shouldRedirect())
    {
      return null;
    }

    try 
    {
      if(targetExecutionUnit == null && initIfNeeded) {
        init12cTargetExecutionUnit();
      }
      return targetExecutionUnit;
    }
    catch (Exception e) 
    {
      this.handleException(e);
    }
    return null;
  }

  /**
   * With initIfNeeded false only an already cached unit is used, so readers do not build the
   * physical design as a side effect.
   */
  private MapPhysicalNode getTargetMapPhysicalNode(boolean initIfNeeded) throws Exception 
  {
    getTargetExecutionUnit(initIfNeeded);
    if(this.targetExecutionUnit == null) {
      return null;
    }
    return this.targetExecutionUnit.getTargetNode();
  }
  
  
  /**
   * The target's execution unit is returned only when staging is on the target; otherwise the
   * result is null.
   */
  private ExecutionUnit getStagingAreaExecutionUnit(boolean initIfNeeded)
  {
    if (!this.shouldRedirect())
    {
      return null;
    }
    
    try 
    {
      if(!this.isCompOnTarget())
      {
        return null;
      }
      this.stagingAreaExecutionUnit = this.getTargetExecutionUnit(initIfNeeded);
      return stagingAreaExecutionUnit;
    }
    catch (Exception e) 
    {
      this.handleException(e);
    }
    return null;
  }
  
  /**
   * Presents a Mapping flex field value as the interface-level type.
   */
  private class FlexFieldAdapter implements IFlexFieldValue
  {

    private FlexFieldAdapter(oracle.odi.domain.adapter.flexfields.IFlexFieldValue flexFieldValue12c){
      this.flexFieldValue12c = flexFieldValue12c;
    }
    private oracle.odi.domain.adapter.flexfields.IFlexFieldValue flexFieldValue12c = null;

    @Override
    public String getName()
    {
      return flexFieldValue12c.getName();
    }

    @Override
    public String getCode()
    {
      return flexFieldValue12c.getCode();
    }

    @Override
    public OdiFlexField.FlexFieldType getFlexFieldType()
    {
      // Only NUMERIC and SHORT_TEXT can be mapped. Any other non-null type raises
      // RuntimeException.
      if(flexFieldValue12c.getFlexFieldType() == null)
        return null;
      String type = flexFieldValue12c.getFlexFieldType().toString();
      if("NUMERIC".equals(type)) // NO_I18N
      {
        return OdiFlexField.FlexFieldType.NUMERIC;
      }
      else if("SHORT_TEXT".equals(type)) // NO_I18N
      {
        return OdiFlexField.FlexFieldType.SHORT_TEXT;
      }
      throw new RuntimeException("Internal error: wrong FlexFieldType");
    }

    @Override
    public Object getValue()
    {
      return flexFieldValue12c.getValue();
    }

    @Override
    public void setValue(Object pValue)
    {
      flexFieldValue12c.setValue(pValue);
    }

    @Override
    public Object getDefaultValue()
    {
      return flexFieldValue12c.getDefaultValue();
    }

    @Override
    public void resetToDefaultValue()
    {
      flexFieldValue12c.resetToDefaultValue();
    }

    @Override
    public boolean isDefaultValue()
    {
      return flexFieldValue12c.isDefaultValue();
    }
    
  }
  
  private Collection<IFlexFieldValue> adapt12cFlexFieldsValuesTo11g(Collection<oracle.odi.domain.adapter.flexfields.IFlexFieldValue> flexFieldsValues)
  {
    Collection<IFlexFieldValue> flexFieldsValues11g = new ArrayList<IFlexFieldValue>();
    if(flexFieldsValues == null)
      return flexFieldsValues11g;
    for(oracle.odi.domain.adapter.flexfields.IFlexFieldValue flexFieldValue: flexFieldsValues) {
      flexFieldsValues11g.add(new FlexFieldAdapter(flexFieldValue));
    }
    return flexFieldsValues11g;
  }


  /**
   * Builds a TargetColumn for each output attribute of the target component that has an expression
   * and is not marked deleted. An expression hinted to run on the target gives a target-side
   * column. Otherwise the matching per-dataset expressions are looked up first. Columns already in
   * targetColumns (by equals) are not added again.
   */
  private void internalRetrieveTargetColumns() throws Exception 
  {
    try
    {
      for(MapAttribute mapAttr: this.targetComp.getOutputAttributes()) {
        MapExpression mapExpr = mapAttr.getExpression();
        if(IMappingObject.SyncState.MODEL_OBJECT_DELETED == mapAttr.getSyncState()) {
          continue;
        }
        if(mapExpr != null) {
          Map<DataSet, MapExpression> exprMap = new LinkedHashMap<DataSet, MapExpression>();
          TargetColumn tc = null;
          if(MapExpression.ExecuteOnLocation.TARGET.equals(mapExpr.getExecuteOnHint())) {
            tc = TargetColumn.retrieveTargetColumn(this, mapAttr, mapExpr);
          }
          else {
            try {
              exprMap = 
                this.itmHelper.getCorrespondingMapExpressionForTargetMapping(this.dataSets, mapExpr);
              tc = TargetColumn.retrieveTargetColumn(this, mapAttr, exprMap);
            }
            catch (Exception e) {
              // When no dataset expression can be found, the target column is
              // built from the attribute expression and flagged as having no
              // target mapping.
              if(mapAttr.isActive() && mapAttr.getExpression()==null) {
                throw e;
              }
              tc = TargetColumn.retrieveTargetColumn(this, mapAttr, mapExpr);
              tc.setIsTargetMappingNull(true);
            }
          }
          if(tc != null && !this.targetColumns.contains(tc)) {
            this.targetColumns.add(tc);
          }
        }
      }
    }
    catch (Exception e) 
    {
      handleException(e);
    }
  }
  
  private void internalRetrieveObjTraces() throws Exception {
  }
    
  
  /**
   * Looks for sets in the shape reusable mapping when there is one, and in the Mapping otherwise.
   * With more than one SET component, one dataset is made per input of the first SET, from the
   * first DATASETX found upstream. Otherwise every DATASETX component becomes a dataset, and the
   * shape reusable mapping's DATASETX components are added too. Finally the datasets are sorted by
   * order.
   */
  private void internalRetrieveDataSetsFirstStep() throws Exception 
  {
    try 
    {
      ReusableMapping rms = this.getReusableMappingForShape();
      List<IMapComponent> sets = null;
      if (rms != null)
      {
        sets = rms.getAllComponentsOfType("SET");
      }
      else
      {
        sets = this.get12cMappingObject().getAllComponentsOfType("SET");
      }
      if(sets.size() > 1)
      {
        for(MapConnectorPoint cp : sets.get(0).getInputConnectorPoints()) {
          List<DatasetX> datasetList = new ArrayList<DatasetX>();
          findUpStreamDatasets(cp, datasetList);
          // In most cases, the datasets in datasetList should belong to
          // the same dataset in interface because before creating mapping 
          // interface we need to merge whole source table/filter/join/lookup
          // first to a single datasetx component. Therefore we choose the first.
          // The only difference here is that some of the lookup tables do not belong to 
          // any datasets, in fact we regard them as belonging to the first dataset.
          DataSet dataSet = DataSet.retrieveDataSetFirstStep(
              this, datasetList.get(0));
          if(dataSet != null && ! this.dataSets.contains(dataSet)){
            this.dataSets.add(dataSet);
          }
        }
      }
      else
      {
        Mapping map12c = this.get12cMappingObject();
        List<IMapComponent> ds12cList = null;
        if (rms != null)
        {
          ds12cList = rms.getAllComponentsOfType("DATASETX");
        }
        else
        {
          ds12cList = map12c.getAllComponentsOfType("DATASETX");
        }
        // When no DATASETX component exists anywhere, the Mapping's components are logged and the
        // method returns, leaving dataSets unsorted and possibly empty.
        if(ds12cList == null || ds12cList.size() == 0) {
          // The mapping may be opened in 11g mode, thus the reusable mapping 
          // components are not in mapping as sub components but kept in separate
          // field, and there won't be any DataSetX components. We have to try
          // to find DataSetX components in reusable mapping.
          ReusableMapping rusMap = this.getReusableMappingForShape();
          if(rusMap != null) {
            ds12cList = rusMap.getAllComponentsOfType("DATASETX");
          }
          
          if(ds12cList == null || ds12cList.size() == 0) {
            JAVA_LOGGER.finer("Cannot find any datasetx components in the 12c mapping object for interface: "+this.getName());
            String msg = "Components:\n";
            List<IMapComponent> comps = map12c.getAllComponents();
            for(IMapComponent comp : comps) {
              msg += comp.getComponentType().getName()+" "+comp.getFullName()+"\n";
            }
            JAVA_LOGGER.warning(msg);
            
            return;
          }
        }
        
        for(IMapComponent ds12c : ds12cList) {
          DataSet dataSet = DataSet.retrieveDataSetFirstStep(this, (DatasetX)ds12c.getDelegate());
          if(dataSet != null && ! this.dataSets.contains(dataSet)){
            this.dataSets.add(dataSet);
          }
        }
        
        if(this.getReusableMappingForShape() != null) {
          for(IMapComponent ds12c : this.getReusableMappingForShape().getAllComponentsOfType("DATASETX")) {
            DataSet dataSet = DataSet.retrieveDataSetFirstStep(this, (DatasetX)ds12c.getDelegate());
            if(dataSet != null && ! this.dataSets.contains(dataSet)){
              this.dataSets.add(dataSet);
            }
          }
        }
      }
      // Sort the datasets according to their order
      Collections.sort(this.dataSets, new Comparator<DataSet>(){
        public int compare(DataSet ds1, DataSet ds2) {
          // Note that datasets may have a same order
          return ds1.getOrder() - ds2.getOrder();
        }
      });
    }
    catch (Exception e) 
    {
      this.handleException(e);
    }
  }
  
  /**
   * This stops at the first DATASETX on each upstream path. It throws when no dataset has been
   * found.
   */
  private void findUpStreamDatasets(MapConnectorPoint cp, List<DatasetX> pDatasets) 
  throws Exception {
    // At the first DATASETX directly upstream, the whole call returns, so further components at
    // the same level are not searched. Otherwise the search recurses through every input of the
    // component.
    for(IMapComponent comp : cp.getUpstreamConnectedComponents()) {
      if(comp.getDelegate().isOfType("DATASETX")) {
        pDatasets.add((DatasetX)comp.getDelegate());
        return;
      }
      for(MapConnectorPoint upCp : comp.getInputConnectorPoints()) {
        findUpStreamDatasets(upCp, pDatasets);
      }
    }

    // Every recursive call also checks the shared list, so a branch without a DATASETX throws if
    // nothing has been found before it.
    if(pDatasets.isEmpty())
      throw new Exception("Invalid Mapping");
  }
  
  private void internalRetrieveDataSetsSecondStep() throws Exception 
  {
    try 
    {
      // Second pass over the datasets, run after the target columns exist. The first failure stops
      // the pass and is recorded.
      for(DataSet dataSet : this.dataSets) {
        DataSet.retrieveDataSetSecondStep(dataSet);
      }
    }
    catch (Exception e) 
    {
      handleException(e);
    }
  }
  
  private void internalRetrieveSourceSetsSecondStep() throws Exception 
  {
    try 
    {
      // Second pass over every source set of every dataset; the first failure stops the pass and
      // is recorded.
      for(DataSet dataSet : this.dataSets) 
      {
        for(SourceSet sourceSet : dataSet.getSourceSets()) 
        {
          SourceSet.retrieveSourceSetSecondStep(sourceSet);
        }        
      }
    }
    catch (Exception e) 
    {
      handleException(e);
    }
  }
  
  /**
   * Creates the TargetDataStore while retrieveMode is on, so its constructor does not create a new
   * component. A Mapping without a target component is recorded as an error and leaves
   * targetDataStore unset.
   */
  private void internalRetrieveTargetDataStore() throws Exception 
  {
    try
    {
      for(IMapComponent mapComp : this.get12cMappingObject().getComponents()) {
        // The first target DataStorageDelegate component is taken as the target.
        if(mapComp instanceof DataStorageDelegate && mapComp.isTarget()) {
          this.targetComp = (DataStorageDelegate)mapComp.getDelegate();
          targetDataStore = new TargetDataStore();
          return;
        }
      }
      throw new Exception("Missing target datatstore!");
    }
    catch(Exception e) 
    {
      this.handleException(e);
    }
    
  }
  
  private void internalRetrieveTargetExecutionUnit() throws Exception 
  {
    try 
    {
      // Looks the unit up by name in the first physical design without creating a design; the
      // result is null when no unit has that name.
      this.targetExecutionUnit = 
        this.get12cMappingObject().getPhysicalDesign(0, false).getExecutionUnit(TARGET_EXECUTION_UNIT_NAME);
    }
    catch(Exception e) {
      this.handleException(e);
    };
  }
  
  private void internalRetrieveStagingArea() throws Exception 
  {
    try 
    {
      // The staging area holds no state; its settings are read from the Mapping through the
      // enclosing interface.
      this.stagingArea = new StagingArea();
      this.stagingAreaExecutionUnit = this.targetExecutionUnit;
      
      return;
    }
    catch(Exception e) {
      this.handleException(e);
    };
  }
  
  /**
   * Brings the interface in line with the Mapping's physical design; a shortcut first forwards the
   * call to its real object. During upgrade, a temporary target first gets its model and table
   * created and bound. forceResync validates the mappings and resyncs the design. Then the target
   * unit, source sets and target columns are refreshed. All failures are recorded.
   */
  public void retrieveSourceSetsFromExecutionUnits(boolean forceResync) {
    if(this.isShortcut())
      this.getRealObject().retrieveSourceSetsFromExecutionUnits(forceResync);
      
    this.check11gObjectsStatus();
    try 
    {
        if(this.isInUpgradeCreation && this.getTargetDataStore().isTemporaryDataStore()) {            
           tempIntfHelper.createTempModelAndTargetTable(this.getTargetDataStore().getName(), this.getEntityManager());
           this.tempIntfHelper.bindTargetDataStoreToTempTable();
        }
        if(forceResync) {
          this.validateMappings();
        }
        // Temporary targets have no default staging location.
        if(this.getTargetDataStore().isTemporaryDataStore()) 
        {
          this.get12cMappingObject().setDefaultStagingLocationName(null);
        }
        // During upgrade a missing physical design is created, and only its error and fatal issues
        // are kept. Otherwise the existing design is fetched, and resynced when forceResync is
        // set.
        if(this.isInUpgradeCreation) {
          if(this.get12cMappingObject().internalGetFirstPhysicalDesign() == null)
          {
            List<RootIssue> physicalIssues = new ArrayList<RootIssue>();
            this.get12cMappingObject().createPhysicalDesign(this.get12cMappingObject().getName()+"_DS", this.get12cMappingObject().getDefaultContext(), true, physicalIssues);
            // Keep the error and fatal issues of the physical design creation.
            for(RootIssue issue : physicalIssues) {
              if(!issue.isError() && !issue.isFatal()){
                continue;
              }
              
              this.validationIssueList.add(issue);
            }
          }            
        }
        else
        {
          JAVA_LOGGER.fine("OdiInterface.retrieveSourceSetsFromExecutionUnits before init physical design.");
          this.get12cMappingObject().getPhysicalDesign(0, forceResync);          
          JAVA_LOGGER.fine("OdiInterface.retrieveSourceSetsFromExecutionUnits after init physical design.");
        }
        this.init12cTargetExecutionUnit();;
        for(DataSet dataSet : this.getDataSets()) 
        { 
          dataSet.internalRetrieveSourceSets();
        }        
        this.internalRetrieveTargetColumns();
        this.internalRetrieveSourceSetsSecondStep();
        this.getTempInterfaceHelper().setIKMForSubSelectReusableMappingComponentNode();
        this.getInterfaceToMappingHelper().handleTempIndex(); 
    }
    catch (Exception e) 
    {
      this.handleException(e);
    }
    finally {
        JAVA_LOGGER.fine("OdiInterface.retrieveSourceSetsFromExecutionUnits finished.");
    }
  }
  
  /**
   * False only for wrappers built by retrieveOdiInterface while redirecting, until
   * check11gObjectsStatus runs init11gObjects once.
   */
  private boolean _11gObjectsInitialized = false;
  
  
  public boolean is11gObjectsInitialized() {
    return this._11gObjectsInitialized;
  }
  
  /**
   * Called at the start of most public accessors, so a wrapper built from a Mapping rebuilds its
   * datasets, columns and staging area on first use.
   */
  private void check11gObjectsStatus() {
    if(this._11gObjectsInitialized == true)
      return;
    this.init11gObjects();
  }

  /**
   * Logs at WARNING without recording an issue, unlike handleException; null is ignored.
   */
  public static void logException(Exception e)
  {
    if (e == null)
    {
      return;
    }
    JAVA_LOGGER.log(Level.WARNING, e.getMessage(), e);
  }

  static {
    // Registers the entity-manager operations that invokeCustomizedPersistenceMethodFor handles.
    customizedMethodNames.add("merge");
    customizedMethodNames.add("persist");
    customizedMethodNames.add("refresh");
    customizedMethodNames.add("remove");
    customizedMethodNames.add("initialize");
    customizedMethodNames.add("detach");
    customizedMethodNames.add("unregisterObject");
    customizedMethodNames.add("lock");
    
    // Optional overrides from OdiInterface.properties in the user's home directory. Each flag
    // changes only for the exact strings true or false, ignoring case. A missing or unreadable
    // file is ignored and leaves the defaults: redirect on, debug off.
    try {
      Properties prop = new Properties();
      prop.load(new FileInputStream(System.getProperty("user.home")+System.getProperty("file.separator")+"OdiInterface.properties"));
      if("true".equalsIgnoreCase(prop.getProperty("sdkbc.redirectMode")))
        setRedirectMode(true);
      if("false".equalsIgnoreCase(prop.getProperty("sdkbc.redirectMode")))
        setRedirectMode(false);
      
      if("true".equalsIgnoreCase(prop.getProperty("sdkbc.debugFor11g")))
        setDebugFor11g(true);
      if("false".equalsIgnoreCase(prop.getProperty("sdkbc.debugFor11g")))
        setDebugFor11g(false);
      
      if("true".equalsIgnoreCase(prop.getProperty("sdkbc.debugFor12c")))
        setDebugFor12c(true);
      if("false".equalsIgnoreCase(prop.getProperty("sdkbc.debugFor12c")))
        setDebugFor12c(false);
    }catch (Exception e) {
    }
    finally {
      // The resulting flag values are logged in every case, after the file has been read or the
      // read has failed.
      JAVA_LOGGER.fine("OdiInterface.REDIRECT_MODE="+isRedirectMode());
      JAVA_LOGGER.fine("OdiInterface.DEBUG_FOR_11G="+isDebugFor11g());
      JAVA_LOGGER.fine("OdiInterface.DEBUG_FOR_12C="+isDebugFor12c());
    }
  }
  
  //
  //    *******End of 12c DataStorage Related********
  //
}
