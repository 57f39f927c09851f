package oracle.odi.interfaces.interactive.support;

import com.torrorix.core.SecurityAccessException;
import com.torrorix.core.SnpsInexistantObjectException;
import com.torrorix.dwg.SQLMasterReposException;
import com.torrorix.dwg.SQLWorkReposException;
import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpKey;
import com.torrorix.dwg.dbobj.SnpPop;
import com.torrorix.dwg.dbobj.SnpPopCol;
import com.torrorix.dwg.dbobj.SnpSourceTab;
import com.torrorix.dwg.dbobj.SnpTable;
import com.torrorix.dwg.dbobj.SnpTxtCrossR;
import com.torrorix.framework.core.collection.ISnpsObjectFilter;
import com.torrorix.framework.core.collection.SnpsCollections;
import com.torrorix.language.SnpsLanguage;
import com.torrorix.language.SnpsLanguageCache;
import com.torrorix.language.SnpsLanguageCacherBasic;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.sql.DbInt;
import com.torrorix.sql.SnpsParam;
import com.torrorix.tools.core.SnpsStringTools;
import com.torrorix.versioning.DwgMissingRefsRetriever;
import com.torrorix.versioning.SnpsMissingRef;
import com.torrorix.versioning.SnpsMissingRefDeleter;
import com.torrorix.versioning.SnpsMissingRefsManager;

import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.Vector;
import java.util.logging.Logger;

import oracle.odi.core.OdiInstance;
import oracle.odi.core.persistence.IOdiEntityManager;
import oracle.odi.core.persistence.dwgobject.DwgObjectTemplate;
import oracle.odi.core.persistence.dwgobject.IWorkRepositoryDwgObjectCallback;
import oracle.odi.core.persistence.dwgobject.WorkRepositoryDwgObjectCallbackWithoutResult;
import oracle.odi.core.persistence.toplink.ITopLinkOdiEntityManager;
import oracle.odi.domain.model.OdiDataStore;
import oracle.odi.domain.project.ComponentKM;
import oracle.odi.domain.project.OdiCKM;
import oracle.odi.domain.project.OdiIKM;
import oracle.odi.domain.project.OdiInterface;
import oracle.odi.domain.project.OdiKM;
import oracle.odi.domain.project.OdiLKM;
import oracle.odi.domain.project.OdiSequence;
import oracle.odi.domain.project.finder.IOdiInterfaceFinder;
import oracle.odi.domain.project.finder.toplink.AbstractOdiProcedureFinderImpl;
import oracle.odi.domain.project.interfaces.DataSet;
import oracle.odi.domain.project.interfaces.Filter;
import oracle.odi.domain.project.interfaces.GenericClause;
import oracle.odi.domain.project.interfaces.IInterfaceSubComponent;
import oracle.odi.domain.project.interfaces.Join;
import oracle.odi.domain.project.interfaces.ObjTrace;
import oracle.odi.domain.project.interfaces.SourceDataStore;
import oracle.odi.domain.project.interfaces.SourceSet;
import oracle.odi.domain.project.interfaces.TargetColumn;
import oracle.odi.domain.project.interfaces.TargetMapping;
import oracle.odi.domain.texts.WorkTextCrossRef;
import oracle.odi.domain.topology.OdiContext;
import oracle.odi.domain.topology.OdiLogicalSchema;
import oracle.odi.domain.topology.OdiPhysicalSchema;
import oracle.odi.domain.topology.OdiTechnology;
import oracle.odi.domain.xrefs.AliasedColumnCrossRef;
import oracle.odi.domain.xrefs.CrossRef;
import oracle.odi.domain.xrefs.OdiSequenceCrossRef;
import oracle.odi.domain.xrefs.expression.Expression;
import oracle.odi.domain.xrefs.expression.contexts.CompoundExpressionContext;
import oracle.odi.domain.xrefs.expression.contexts.IExpressionContext;
import oracle.odi.interfaces.interactive.IAutoFixManager;
import oracle.odi.interfaces.interactive.IImpacts;
import oracle.odi.interfaces.interactive.IInteractiveInterfaceHelperWithActions;
import oracle.odi.interfaces.interactive.IInterfaceAction;
import oracle.odi.interfaces.interactive.IInterfaceActionListener;
import oracle.odi.interfaces.interactive.IInterfaceIssue;
import oracle.odi.interfaces.interactive.IInterfaceUndoListener;
import oracle.odi.interfaces.interactive.ISourceSetComputer;
import oracle.odi.interfaces.interactive.InterfaceObjectModification;
import oracle.odi.interfaces.interactive.exceptions.InterfaceExceptionMsgHandle;
import oracle.odi.interfaces.interactive.exceptions.InterfaceIllegalStateException;
import oracle.odi.interfaces.interactive.exceptions.OdiInterfaceFatalIssueException;
import oracle.odi.interfaces.interactive.exceptions.OdiInterfaceNotReadyForPersistException;
import oracle.odi.interfaces.interactive.exceptions.UnknownActionException;
import oracle.odi.interfaces.interactive.exceptions.VetoActionException;
import oracle.odi.interfaces.interactive.support.actionlistener.ActionListenerAbstract;
import oracle.odi.interfaces.interactive.support.actionlistener.ActionListenerComposer;
import oracle.odi.interfaces.interactive.support.actions.InterfaceActionOnGenericClauseSetExecutionLocation;
import oracle.odi.interfaces.interactive.support.actions.InterfaceActionOnTargetMappingSetLocation;
import oracle.odi.interfaces.interactive.support.actions.InterfaceActionSetKM;
import oracle.odi.interfaces.interactive.support.actions.InterfaceActionSetTargetDataStore;
import oracle.odi.interfaces.interactive.support.execarea.InterfaceElementInExecutionArea;
import oracle.odi.interfaces.interactive.support.execarea.InterfaceExecutionArea;
import oracle.odi.interfaces.interactive.support.issues.IIssuesManager;
import oracle.odi.interfaces.interactive.support.issues.autofixmanager.AutoFixManagerComposer;
import oracle.odi.interfaces.interactive.support.issues.autofixmanager.AutoFixManagerEnableText;
import oracle.odi.interfaces.interactive.support.issues.autofixmanager.AutoFixManagerNewObjects;
import oracle.odi.interfaces.interactive.support.issues.computers.IssuesComputerFactoryOdiInterface;
import oracle.odi.interfaces.interactive.support.issues.impl.InterfaceIssue;
import oracle.odi.interfaces.interactive.support.issues.impl.IssuesManagerWithComputer;
import oracle.odi.interfaces.interactive.support.km.optionretainer.KMOptionRetainerHomonymy;
import oracle.odi.interfaces.interactive.support.mapping.automap.AutoMappingComputerLazy;
import oracle.odi.interfaces.interactive.support.mapping.choosers.MappingChooserFirst;
import oracle.odi.interfaces.interactive.support.mapping.matchpolicy.MappingMatchPolicyColumnName;
import oracle.odi.interfaces.interactive.support.mapping.persistencepolicy.MappingPersistencePolicyDefault;
import oracle.odi.interfaces.interactive.support.references.managers.ReferenceManagerHeavyDataStores;
import oracle.odi.interfaces.interactive.support.references.managers.ReferenceManagerLightDataStores;
import oracle.odi.interfaces.interactive.support.references.managers.ReferenceManagerLookups;
import oracle.odi.interfaces.interactive.support.references.managers.ReferenceManagerSourceColumns;
import oracle.odi.interfaces.interactive.support.references.managers.ReferenceManagerToDataStoresFull;
import oracle.odi.interfaces.interactive.support.sourceset.computers.SourceSetComputerRetainer;
import oracle.odi.interfaces.interactive.support.sourceset.creators.InexistentMappingException;
import oracle.odi.interfaces.interactive.support.sourceset.creators.SourceSetCreatorNew;
import oracle.odi.interfaces.interactive.support.sourceset.nameprovider.SourceSetNameProviderGapFinder;
import oracle.odi.interfaces.interactive.support.targetkeychoosers.TargetKeyChooserPrimaryKey;
import oracle.odi.interfaces.interactive.support.textholder.ExecutableTextHolderFactory;
import oracle.odi.interfaces.interactive.support.undo.InterfaceUndoListenerBasic;
import oracle.odi.interfaces.interactive.support.xrefs.ContextManager;
import oracle.odi.interfaces.interactive.support.xrefs.XRefComputerBasic;
import oracle.odi.interfaces.interactive.support.xrefs.XRefUtils;
import oracle.odi.languages.support.LanguageProviderImpl;
import oracle.odi.logging.OdiLevels;
import oracle.odi.util.collections.HashHelperIdentityHashCode;
import oracle.odi.util.collections.MapWithObjectWrappers;
import oracle.odi.util.collections.PrivilegedObjectCollectionWrapper;
import oracle.odi.util.collections.SetWithObjectWrappers;

import org.springframework.util.Assert;

public class InteractiveInterfaceHelperWithActions implements IInteractiveInterfaceHelperWithActions
{
  private static final class KMFilter implements ISnpsObjectFilter
  {
    private Boolean       mMultiConnection;

    private OdiTechnology mSourceTechnology;

    private OdiTechnology mTargetTechnology;

    private KMFilter(final Boolean pMultiConnection, final OdiTechnology pSourceTechnology,
        final OdiTechnology pTargetTechnology)
    {
      mMultiConnection = pMultiConnection;
      mSourceTechnology = pSourceTechnology;
      mTargetTechnology = pTargetTechnology;
    }

    /**
     * A null object is accepted. A null flag or technology means that criterion is not checked.
     */
    public boolean accepts(final Object pObject)
    {

      if (pObject == null)
      {
        return true;
      }
      final OdiKM<?> km = (OdiKM<?>) pObject;
      if (km instanceof OdiIKM)
      {
        if (mMultiConnection != null
            && (((OdiIKM) km).isMultiConnectionSupported() != mMultiConnection.booleanValue()))
        {
          return false;
        }
      } else if (km instanceof OdiCKM)
      {
        if (mMultiConnection != null && mMultiConnection.booleanValue())
        {
          return false;
        }
      } else if (km instanceof OdiLKM)
      {
        if (mMultiConnection != null && !mMultiConnection.booleanValue())
        {
          return false;
        }
      }

      // The source technology is compared only for multi-connection KMs that declare a default
      // source technology.
      if (mSourceTechnology != null
          && km.isMultiConnectionSupported()
          && (km.getDefaultSourceTechnology() != null && !mSourceTechnology.equals(km
              .getDefaultSourceTechnology())))
      {
        return false;
      }
      if (mTargetTechnology != null && km.getDefaultTargetTechnology() != null
          && !mTargetTechnology.equals(km.getDefaultTargetTechnology()))
      {
        return false;
      }
      return true;
    }
  }

  /**
   * Filters a KM with the given multi-connection flag and technologies instead of the ones held by
   * the KM object itself.
   *
   * @param pOdiKM the KM to be filtered
   * @param pMultiConnection Are multiple connections supported (if null, any value is accepted)
   * @param pSourceTechnology Source technology
   * @param pTargetTechnology Target technology
   * @return <code>true</code> if this object is accepted, <code>false</code> when it should be
   *         rejected.
   */
  public static boolean checkAcceptsKMTechnologies(final OdiKM<?> pOdiKM,
      final Boolean pMultiConnection, final OdiTechnology pSourceTechnology,
      final OdiTechnology pTargetTechnology)
  {
    return new KMFilter(pMultiConnection, pSourceTechnology, pTargetTechnology).accepts(pOdiKM);
  }

  private static Map<String, SnpsLanguage> sLanguageCache      = new LinkedHashMap<String, SnpsLanguage>();
  static
  {
    SnpsLanguageCache.registerLanguageCacher(new SnpsLanguageCacherBasic()
    {
      // Emptying the shared language cache whenever the cache framework resets keeps
      // sLanguageCache from returning stale languages.
      public synchronized void resetLanguageCache()
      {
        sLanguageCache.clear();
      }
    });
  }

  /** The logger for this class */
  public static Logger               JAVA_LOGGER             = Logger
                                                                 .getLogger(InteractiveInterfaceHelperWithActions.class
                                                                     .getName());

  private OdiInterface               mInterface;

  /** If we are editing in memory and want to load without forgetting about deletion actions */
  private boolean                    mGarbageDestroyedObject = false;

  private IIssuesManager             mIssuesManager          = new IssuesManagerWithComputer(
                                                                 new IssuesComputerFactoryOdiInterface());

  private OdiInstance                mOdiInstance;

  private ContextManager             mContextManager;

  private XRefComputerBasic          mRefComputer;

  /**
   * Computed and generated source sets manager. There is one source set manager per interface
   * helper because the source sets are a feature of Interface, and thus one manager per interface
   * helper.
   */
  private ISourceSetComputer         mSourceSetComputer;

  private IInterfaceUndoListener     mInterfaceUndoListener  = new InterfaceUndoListenerBasic();

  /** References between interface subcomponent and data stores. FK towards data stores */
  private IReferenceManager          mReferenceManagerToDataStoreXRefs;

  /** Light reference manager for interface components and datastores attached to their executable texts */
  private IReferenceManager          mReferenceManagerToDataStoreAttached;

  /**
   * Full reference manager for interface components fully decoded in terms of datastores
   * referenced.
   */
  private IReferenceManager          mReferenceManagerToDataStoreFull;

  private IReferenceManager          mReferenceManagerToSourceColumn;

  private ReferenceManagerLookups    mReferenceManagerLookups;

  private List<IReferenceChangeListener>         mReferenceChangeListenerList    = new ArrayList<IReferenceChangeListener>();

  private IMappingPersistencePolicy  mMappingPersistencePolicy;

  /** Execution areas, to be refreshed each time we call getExecutionArea() */
  private Map<IInterfaceSubComponent, IElementInExecutionArea> mSubComponentToElementInExecutionArea = MapWithObjectWrappers
                                                                                                         .<IInterfaceSubComponent, IElementInExecutionArea> getBasicHashMap(new HashHelperIdentityHashCode<IInterfaceSubComponent>());


  /** Target mappings removed on case of suppressed target datastores column */
  private Map<DataSet, Map<TargetColumn, TargetMapping>> mGarbageTargetMapping = MapWithObjectWrappers
  .<DataSet,  Map<TargetColumn, TargetMapping>> getBasicHashMap(new HashHelperIdentityHashCode<DataSet>());
 

  private boolean                                    mExecutionAreasDirty            = true;

  private SnpsMissingRefsManager                     mMissingRefsManager             = new SnpsMissingRefsManager();

  /** Last modifications */
  private List<InterfaceObjectModification>          mCurrentModifications           = new ArrayList<InterfaceObjectModification>();

  private static ResourceBundle      resodi_interface        = ResourceBundle
                                                                 .getBundle("oracle/odi/interfaces/resource/odi_interface");

  /**
   * The internal action listener for e.g. clean-up codes.
   */
  private IInterfaceActionListener   mInternalActionListener = new IInterfaceActionListener()
                                                             {
                                                               private Vector<SnpTxtCrossR> txtXrefs         = null;

                                                               public void textChanged(final IExecutableTextHolder pExecutableTextHolder,
                                                                   final String pOldString,
                                                                   final String pSQL)
                                                               {
                                                                 // Missing references are only looked up for texts
                                                                 // that have already been stored. Every cross
                                                                 // reference row of the stored text is then marked as
                                                                 // corrected.
                                                                 if (pExecutableTextHolder
                                                                     .getSqlExpressionId() != null
                                                                     && getMissingRefsManager()
                                                                         .hasMissingRefs())
                                                                 {
                                                                   txtXrefs = null;
                                                                   final DwgObjectTemplate mDwgObjectTemplate = new DwgObjectTemplate(
                                                                       getOdiInstance());
                                                                   mDwgObjectTemplate
                                                                       .execute(new IWorkRepositoryDwgObjectCallback()
                                                                   {

                                                                     public Object doAction(
                                                                         final DwgSecurityManager pSecurityToken,
                                                                         final DwgConnectConnection pMasterRepository,
                                                                         final DwgConnectConnection pWorkRepository)
                                                                     {
                                                                       try
                                                                       {
                                                                         txtXrefs = SnpTxtCrossR
                                                                             .getObjectLst(
                                                                                 new SnpsParam[]
                                                                                 {
                                                                                   new SnpsParam(
                                                                                       new DbInt(
                                                                                           pExecutableTextHolder
                                                                                               .getSqlExpressionId()
                                                                                               .longValue()),
                                                                                       Types.NUMERIC,
                                                                                       "I_TXT") },
                                                                                 pWorkRepository,
                                                                                 pMasterRepository,
                                                                                 pSecurityToken,
                                                                                 "I_TXT=:I_TXT");

                                                                         return txtXrefs;
                                                                       } catch (SnpsInexistantObjectException ioe)
                                                                       {
                                                                         return null;
                                                                       } catch (Exception e)
                                                                       {
                                                                         return null;
                                                                       }
                                                                     }
                                                                   });

                                                                   // The rows are handed out through a listener field,
                                                                   // so this code is not re-entrant. A failed lookup
                                                                   // gives null, and nothing is corrected.
                                                                   if (txtXrefs != null
                                                                       && txtXrefs.size() > 0)
                                                                   {
                                                                     SnpTxtCrossR txtXref = null;
                                                                     for (int j = 0; j < txtXrefs
                                                                         .size(); j++)
                                                                     {
                                                                       txtXref = txtXrefs.get(j);
                                                                       final SnpsMissingRef[] missingReferences = getMissingRefsManager()
                                                                           .getMissingRefsFor(
                                                                               SnpTxtCrossR
                                                                                   .getSnpObjectIObject(),
                                                                               txtXref
                                                                                   .getGlobalId());
                                                                       if (missingReferences != null)
                                                                       {
                                                                         for (final SnpsMissingRef snpsMissingRef : missingReferences)
                                                                         {
                                                                           getMissingRefsManager()
                                                                               .correctMissingRef(
                                                                                   snpsMissingRef);
                                                                         }
                                                                       }
                                                                     }
                                                                   }
                                                                 }

                                                                 manageSQLExpression(
                                                                     pExecutableTextHolder
                                                                         .getInterfaceSubComponent(),
                                                                     pSQL);
                                                                 objectChanged(pExecutableTextHolder
                                                                     .getInterfaceSubComponent());
                                                               }

                                                               public void textEnabled(final IExecutableTextHolder pExecutableTextHolder)
                                                               {
                                                                 mCurrentModifications
                                                                     .add(new InterfaceObjectModification(
                                                                         pExecutableTextHolder
                                                                             .getInterfaceSubComponent(),
                                                                         InterfaceObjectModification.Modification.TEXT_ENABLED));
                                                               }

                                                               public void objectRemoved(final IInterfaceSubComponent pInterfaceSubComponent)
                                                               {
                                                                 if (pInterfaceSubComponent instanceof SourceDataStore)
                                                                 {
                                                                   // removed data store
                                                                   final SourceDataStore sourceDataStore = (SourceDataStore) pInterfaceSubComponent;
                                                                   mContextManager
                                                                       .dataStoreRemoved(sourceDataStore);

                                                                   // Missing references that point at the removed
                                                                   // source itself are corrected first. The references
                                                                   // to it in joins, filters and mappings are corrected
                                                                   // next.
                                                                   if (getMissingRefsManager()
                                                                       .hasMissingRefs())
                                                                   {
                                                                     final SnpsMissingRef[] missingRefs = getMissingRefsManager()
                                                                         .getMissingRefsFor(
                                                                             SnpSourceTab
                                                                                 .getSnpObjectIObject(),
                                                                             sourceDataStore
                                                                                 .getGlobalId());
                                                                     if (missingRefs != null)
                                                                     {
                                                                       for (final SnpsMissingRef snpsMissingRef : missingRefs)
                                                                       {
                                                                         getMissingRefsManager()
                                                                             .correctMissingRef(
                                                                                 snpsMissingRef);
                                                                       }
                                                                     }
                                                                   }
                                                                   if (getMissingRefsManager()
                                                                       .hasMissingRefs())
                                                                   {
                                                                     // join, filter and columns
                                                                     // missing
                                                                     // references
                                                                     for (final Iterator<Join> it = sourceDataStore
                                                                         .getDataSet().getJoins()
                                                                         .iterator(); it.hasNext();)
                                                                     {
                                                                       final Join join = it.next();

                                                                       fixMissingReferences(
                                                                           sourceDataStore,
                                                                           ExecutableTextHolderFactory
                                                                               .getExecutableTextHolderFor(join));

                                                                     }

                                                                     for (final Iterator<Filter> it = sourceDataStore
                                                                         .getDataSet().getFilters()
                                                                         .iterator(); it.hasNext();)
                                                                     {
                                                                       final Filter filter = it
                                                                           .next();

                                                                       fixMissingReferences(
                                                                           sourceDataStore,
                                                                           ExecutableTextHolderFactory
                                                                               .getExecutableTextHolderFor(filter));

                                                                     }

                                                                     for (final Iterator<TargetMapping> it = sourceDataStore
                                                                         .getDataSet().getMappings().iterator(); it
                                                                         .hasNext();)
                                                                     {
                                                                       final TargetMapping targetMapping = it
                                                                           .next();

                                                                       fixMissingReferences(
                                                                           sourceDataStore,
                                                                           ExecutableTextHolderFactory
                                                                               .getExecutableTextHolderFor(targetMapping));
                                                                     }
                                                                   }

                                                                   recomputeSQLTexts(sourceDataStore
                                                                       .getDataSet());
                                                                 }
                                                                 mCurrentModifications
                                                                     .add(new InterfaceObjectModification(
                                                                         pInterfaceSubComponent,
                                                                         InterfaceObjectModification.Modification.OBJECT_REMOVED));
                                                               }

                                                               private void fixMissingReferences(
                                                                   final SourceDataStore pRemovedSourceDataStore,
                                                                   final IExecutableTextHolder pTextHolder)
                                                               {
                                                                 final Expression sqlExpression = pTextHolder
                                                                     .getSqlExpressionForPersistence();
                                                                 final List<CrossRef<?>> xrefs = new ArrayList<CrossRef<?>>(
                                                                     Arrays
                                                                         .asList(sqlExpression
                                                                             .getCrossRefs()));
                                                                 // References to the removed alias are taken out of
                                                                 // the text. Each one must match exactly one missing
                                                                 // reference, or the whole action is vetoed.
                                                                 boolean one = false;
                                                                 for (final Iterator<CrossRef<?>> it = xrefs
                                                                     .iterator(); it.hasNext();)
                                                                 {
                                                                   final CrossRef<?> crossRef = it
                                                                       .next();
                                                                   if (crossRef instanceof AliasedColumnCrossRef)
                                                                   {
                                                                     final AliasedColumnCrossRef<?> aliasedColumnXRef = (AliasedColumnCrossRef<?>) crossRef;
                                                                     if (aliasedColumnXRef
                                                                         .getAlias()
                                                                         .equals(
                                                                             pRemovedSourceDataStore
                                                                                 .getAlias()))
                                                                     {

                                                                       one = true;
                                                                       txtXrefs = null;
                                                                       final DwgObjectTemplate mDwgObjectTemplate = new DwgObjectTemplate(
                                                                           getOdiInstance());
                                                                       mDwgObjectTemplate
                                                                           .execute(new IWorkRepositoryDwgObjectCallback()
                                                                       {

                                                                             public Object doAction(
                                                                                 final DwgSecurityManager pSecurityToken,
                                                                                 final DwgConnectConnection pMasterRepository,
                                                                                 final DwgConnectConnection pWorkRepository)
                                                                             {
                                                                               try
                                                                               {
                                                                                 txtXrefs = SnpTxtCrossR
                                                                                     .getObjectLst(
                                                                                         new SnpsParam[]
                                                                                         {
                                                                                               new SnpsParam(
                                                                                                   new DbInt(
                                                                                                       pTextHolder
                                                                                                           .getSqlExpressionId()
                                                                                                           .longValue()),
                                                                                                   Types.NUMERIC,
                                                                                                   "I_TXT"),
                                                                                               new SnpsParam(
                                                                                                   new DbInt(
                                                                                                       (long) aliasedColumnXRef
                                                                                                           .getPosition()),
                                                                                                   Types.NUMERIC,
                                                                                                   "STRING_POS"),
                                                                                               new SnpsParam(
                                                                                                   WorkTextCrossRef
                                                                                                       .getObjectType(aliasedColumnXRef),
                                                                                                   Types.VARCHAR,
                                                                                                   "OBJECT_TYPE") },
                                                                                         pWorkRepository,
                                                                                         pMasterRepository,
                                                                                         pSecurityToken,
                                                                                         "I_TXT=:I_TXT AND STRING_POS=:STRING_POS AND OBJECT_TYPE=:OBJECT_TYPE");

                                                                                 return txtXrefs;
                                                                               } catch (SnpsInexistantObjectException ioe)
                                                                               {
                                                                                 return null;
                                                                               } catch (Exception e)
                                                                               {
                                                                                 return null;
                                                                               }
                                                                             }
                                                                           });

                                                                       if (txtXrefs != null
                                                                           && txtXrefs.size() > 0)
                                                                       {
                                                                         final SnpsMissingRef[] mrs = getMissingRefsManager()
                                                                             .getMissingRefsFor(
                                                                                 SnpTxtCrossR
                                                                                     .getSnpObjectIObject(),
                                                                                 txtXrefs.get(0)
                                                                                     .getGlobalId());
                                                                         // Zero or several matches make the correction
                                                                         // ambiguous, so the action is vetoed and undone.
                                                                         if (mrs.length != 1)
                                                                         {
                                                                           throw new VetoActionException(
                                                                               new InterfaceExceptionMsgHandle(
                                                                                   "FIX_MISSING_REF"));
                                                                         }
                                                                         getMissingRefsManager()
                                                                             .correctMissingRef(
                                                                                 mrs[0]);
                                                                       }
                                                                       it.remove();
                                                                     }
                                                                   }
                                                                 }
                                                                 // The text is only rebuilt when a reference was
                                                                 // dropped. The string and the grouping stay the
                                                                 // same.
                                                                 if (one)
                                                                 {
                                                                   pTextHolder
                                                                       .setSqlExpression(new Expression(
                                                                           sqlExpression
                                                                               .getAsString(),
                                                                           xrefs
                                                                               .toArray(new CrossRef<?>[xrefs
                                                                                   .size()]),
                                                                           sqlExpression
                                                                               .getSqlGroupType()));
                                                                 }
                                                               }

                                                               public void objectChanged(final IInterfaceSubComponent pInterfaceSubComponent)
                                                               {
                                                                 mCurrentModifications
                                                                     .add(new InterfaceObjectModification(
                                                                         pInterfaceSubComponent,
                                                                         InterfaceObjectModification.Modification.PROPERTY_CHANGED));
                                                                 if (pInterfaceSubComponent instanceof SourceDataStore)
                                                                 {
                                                                   // changed data store
                                                                   final SourceDataStore sourceDataStore = (SourceDataStore) pInterfaceSubComponent;
                                                                   mContextManager
                                                                       .dataStoreAdded(sourceDataStore);

                                                                   recomputeSQLTexts(sourceDataStore
                                                                       .getDataSet());
                                                                 }
                                                               }

                                                               public void objectAdded(final IInterfaceSubComponent pInterfaceSubComponent)
                                                               {
                                                                 if (pInterfaceSubComponent instanceof SourceDataStore)
                                                                 {
                                                                   // added a data store
                                                                   final SourceDataStore sourceDataStore = (SourceDataStore) pInterfaceSubComponent;
                                                                   mContextManager
                                                                       .dataStoreAdded(sourceDataStore);
                                                                   recomputeSQLTexts(sourceDataStore
                                                                       .getDataSet());
                                                                 }
                                                                 if (ExecutableTextHolderFactory
                                                                     .hasTextHolderComponent(pInterfaceSubComponent))
                                                                 {
                                                                   manageSQLExpression(pInterfaceSubComponent);
                                                                 }
                                                                 mCurrentModifications
                                                                     .add(new InterfaceObjectModification(
                                                                         pInterfaceSubComponent,
                                                                         InterfaceObjectModification.Modification.OBJECT_ADDED));
                                                               }

                                                               public void stagingAreaMoved(final OdiPhysicalSchema pOldSchema,
                                                                   final OdiPhysicalSchema pNewSchema)
                                                               {
                                                                 objectChanged(mInterface
                                                                     .getStagingArea());
                                                                 for (final Iterator<DataSet> it = mInterface
                                                                     .getDataSets().iterator(); it
                                                                     .hasNext();)
                                                                 {
                                                                   final DataSet dataSet = it.next();
                                                                   recomputeSQLTexts(dataSet);
                                                                 }
                                                               }

                                                               public void targetDataStoreMoved(final OdiPhysicalSchema pOldSchema,
                                                                   final OdiPhysicalSchema pNewSchema)
                                                               {
                                                                 objectChanged(mInterface
                                                                     .getTargetDataStore());
                                                                 for (final Iterator<DataSet> it = mInterface
                                                                     .getDataSets().iterator(); it
                                                                     .hasNext();)
                                                                 {
                                                                   final DataSet dataSet = it.next();
                                                                   recomputeSQLTexts(dataSet);
                                                                 }
                                                               }

                                                               public void locationChanged(final SourceDataStore pSourceDataStore,
                                                                   final OdiPhysicalSchema pOldSchema,
                                                                   final OdiPhysicalSchema pNewSchema)
                                                               {
                                                                 // nothing to do
                                                               }

                                                               public void locationChanged(final IExecutableTextHolder pExecutableTextHolder,
                                                                   final OdiInterface.ExecutionLocation pOldExecutionLocation,
                                                                   final OdiInterface.ExecutionLocation pNewExecutionLocation)
                                                               {
                                                                 // manage xrefs
                                                                 manageSQLExpression(pExecutableTextHolder
                                                                     .getInterfaceSubComponent());
                                                                 objectChanged(pExecutableTextHolder
                                                                     .getInterfaceSubComponent());
                                                               }

                                                               public void objectRenamed(final IInterfaceSubComponent pInterfaceSubComponent,
                                                                   final String pOriginalName,
                                                                   final String pNewName)
                                                               {
                                                                 objectChanged(pInterfaceSubComponent);
                                                               }

                                                               public void lookupAssembled(final SourceDataStore pSourceDataStore,
                                                                   final Join pJoin)
                                                               {
                                                                 // remember interface relation with
                                                                 // data store
                                                                 mReferenceManagerLookups
                                                                     .lookupAssembled(
                                                                         pSourceDataStore, pJoin);
                                                               }

                                                               public void lookupDisassembled(final SourceDataStore pSourceDataStore,
                                                                   final Join pJoin)
                                                               {
                                                                 mReferenceManagerLookups
                                                                     .lookupDisassembled(
                                                                         pSourceDataStore, pJoin);
                                                               }

                                                               public void targetDataStoreReplaced()
                                                               {
                                                                 // Replacing the target marks as corrected every
                                                                 // missing reference from the interface to a table or
                                                                 // key, and every missing reference from a mapped
                                                                 // column.
                                                                 if (getMissingRefsManager()
                                                                     .hasMissingRefs())
                                                                 {
                                                                   final SnpsMissingRef[] mrs = getMissingRefsManager()
                                                                       .getAllMissingRefs();

                                                                   if (mrs != null)
                                                                   {
                                                                     for (final SnpsMissingRef snpsMissingRef : mrs)
                                                                     {
                                                                       if (snpsMissingRef
                                                                           .getFKIObjects()
                                                                           .equals(
                                                                               SnpPop
                                                                                   .getSnpObjectIObject())
                                                                           && snpsMissingRef
                                                                               .getPKIObjects()
                                                                               .equals(
                                                                                   SnpTable
                                                                                       .getSnpObjectIObject()))
                                                                       {
                                                                         // TODO: missing detection of feasible matching is not
                                                                         // in action for missing transformations or columns
                                                                         getMissingRefsManager()
                                                                             .correctMissingRef(
                                                                                 snpsMissingRef);
                                                                       } else if (snpsMissingRef
                                                                           .getFKIObjects()
                                                                           .equals(
                                                                               SnpPop
                                                                                   .getSnpObjectIObject())
                                                                           && snpsMissingRef
                                                                               .getPKIObjects()
                                                                               .equals(
                                                                                   SnpKey
                                                                                       .getSnpObjectIObject()))
                                                                       {
                                                                         getMissingRefsManager()
                                                                             .correctMissingRef(
                                                                                 snpsMissingRef);
                                                                       } else if (snpsMissingRef
                                                                           .getFKIObjects()
                                                                           .equals(
                                                                               SnpPopCol
                                                                                   .getSnpObjectIObject()))
                                                                       {
                                                                         getMissingRefsManager()
                                                                             .correctMissingRef(
                                                                                 snpsMissingRef);
                                                                       }
                                                                     }
                                                                   }
                                                                 }
                                                               }
                                                             };

  private ActionListenerComposer     mActionListenerComposer = new ActionListenerComposer(
                                                                 new IInterfaceActionListener[]
                                                                 {
                                                                   mInternalActionListener });

  private ISourceSetNameProvider     mSourceSetNameProvider;

  private ISourceSetCreator          mSourceSetCreator;

  /** The entity manager at hand */
  private IOdiEntityManager          mOdiEntityManager;

  private IAutoFixManager            mAutoFixManager;

  /**
   * Constructor that will establish and prepare all aspects for the interface editing. The
   * retrievals of interface components should be performed via the normal getters. When
   * modifications need to be actually made to the interface object, it should be done via the UI.
   *
   * @param pInterface the interface to edit.
   * @param pOdiInstance the ODI instance where this interface will be edited.
   * @param pOdiEntityManager the entity manager that will be used to synchornize the values
   */
  public InteractiveInterfaceHelperWithActions(final OdiInterface pInterface,
      final OdiInstance pOdiInstance, final IOdiEntityManager pOdiEntityManager)
  {
    this(pInterface, pOdiInstance, pOdiEntityManager, null);
  }

  /**
   * Constructor that will establish and prepare all aspects for the interface editing. The
   * retrievals of interface components should be performed via the normal getters. When
   * modifications need to be actually made to the interface object, it should be done via the UI.
   *
   * @param pInterface the interface to edit.
   * @param pOdiInstance the ODI instance where this interface will be edited.
   * @param pOdiEntityManager the entity manager that will be used to synchornize the values
   * @param pActionListenerForChangesAtOpenTime the listener for any changes at hand, like correcting
   *          an aliases, a Location, a KM to a new value due to an inconsistency revealed by the
   *          interactive helper: those changes need to be notified too.
   */
  public InteractiveInterfaceHelperWithActions(final OdiInterface pInterface,
      final OdiInstance pOdiInstance, final IOdiEntityManager pOdiEntityManager,
      final IInterfaceActionListener pActionListenerForChangesAtOpenTime)
  {
    this(pInterface, pOdiInstance, pOdiEntityManager, new SourceSetComputerRetainer(pInterface),
        new SourceSetCreatorNew(),
        new SourceSetNameProviderGapFinder(), new MappingPersistencePolicyDefault(),
        new AutoFixManagerComposer(new IAutoFixManager[]
        {
            new AutoFixManagerNewObjects(), new AutoFixManagerEnableText() }),
        pActionListenerForChangesAtOpenTime);
  }

  /**
   * Constructor with details of all components that override the default ones.
   *
   * @param pInterface the interface to edit.
   * @param pOdiInstance the ODI instance where this interface will be edited.
   * @param pOdiEntityManager the entity manager that will be used to synchornize the values
   * @param pSourceSetComputer the computer that will compute the source sets when relevant.
   * @param pSourceSetCreator the creator of source sets when retained source sets are not possible.
   * @param pSourceSetNameProvider the naming policy for new source sets.
   * @param pMappingPersistencePolicy the policy that tells if a mapping should be persisted.
   */
  public InteractiveInterfaceHelperWithActions(final OdiInterface pInterface,
      final OdiInstance pOdiInstance, final IOdiEntityManager pOdiEntityManager,
      final ISourceSetComputer pSourceSetComputer, final ISourceSetCreator pSourceSetCreator,
      final ISourceSetNameProvider pSourceSetNameProvider,
      final IMappingPersistencePolicy pMappingPersistencePolicy)
  {
    this(pInterface, pOdiInstance, pOdiEntityManager, pSourceSetComputer, pSourceSetCreator,
        pSourceSetNameProvider, pMappingPersistencePolicy,
        new AutoFixManagerComposer(new IAutoFixManager[]
        {
            new AutoFixManagerNewObjects(), new AutoFixManagerEnableText() }),
        null);
  }

  /**
   * Constructor with details of all components that override the default ones.
   *
   * @param pInterface the interface to edit.
   * @param pOdiInstance the ODI instance where this interface will be edited.
   * @param pOdiEntityManager the entity manager that will be used to synchornize the values
   * @param pSourceSetComputer the computer that will compute the source sets when relevant.
   * @param pSourceSetCreator the creator of source sets when retained source sets are not possible.
   * @param pSourceSetNameProvider the naming policy for new source sets.
   * @param pMappingPersistencePolicy the policy that tells if a mapping should be persisted.
   * @param pAutoFixManager the automatic fixer of miscelaneous issues.
   */
  public InteractiveInterfaceHelperWithActions(final OdiInterface pInterface,
      final OdiInstance pOdiInstance, final IOdiEntityManager pOdiEntityManager,
      final ISourceSetComputer pSourceSetComputer, final ISourceSetCreator pSourceSetCreator,
      final ISourceSetNameProvider pSourceSetNameProvider,
      final IMappingPersistencePolicy pMappingPersistencePolicy, final IAutoFixManager pAutoFixManager)
  {
    this(pInterface, pOdiInstance, pOdiEntityManager, pSourceSetComputer, pSourceSetCreator,
        pSourceSetNameProvider, pMappingPersistencePolicy, pAutoFixManager, null);
  }

  /**
   * Constructor with details of all components that override the default ones.
   *
   * @param pInterface the interface to edit.
   * @param pOdiInstance the ODI instance where this interface will be edited.
   * @param pOdiEntityManager the entity manager that will be used to synchornize the values
   * @param pSourceSetComputer the computer that will compute the source sets when relevant.
   * @param pSourceSetCreator the creator of source sets when retained source sets are not possible.
   * @param pSourceSetNameProvider the naming policy for new source sets.
   * @param pMappingPersistencePolicy the policy that tells if a mapping should be persisted.
   * @param pActionListenerForChangesAtOpenTime the listener for any changes at hand, like correcting
   *          an aliases, a Location, a KM to a new value due to an inconsistency revealed by the
   *          interactive helper: those changes need to be notified too.
   * @param pAutoFixManager the automatic fixer of miscelaneous issues.
   */
  public InteractiveInterfaceHelperWithActions(final OdiInterface pInterface,
      final OdiInstance pOdiInstance, final IOdiEntityManager pOdiEntityManager,
      final ISourceSetComputer pSourceSetComputer, final ISourceSetCreator pSourceSetCreator,
      final ISourceSetNameProvider pSourceSetNameProvider,
      final IMappingPersistencePolicy pMappingPersistencePolicy, final IAutoFixManager pAutoFixManager,
      final IInterfaceActionListener pActionListenerForChangesAtOpenTime)
  {
    this(pInterface, pOdiInstance, pOdiEntityManager, pSourceSetComputer, pSourceSetCreator,
        pSourceSetNameProvider, pMappingPersistencePolicy, pAutoFixManager,
        pActionListenerForChangesAtOpenTime, true);
  }

  /**
   * Constructor with details of all components that override the default ones.
   *
   * @param pInterface the interface to edit.
   * @param pOdiInstance the ODI instance where this interface will be edited.
   * @param pOdiEntityManager the entity manager that will be used to synchornize the values
   * @param pSourceSetComputer the computer that will compute the source sets when relevant.
   * @param pSourceSetCreator the creator of source sets when retained source sets are not possible.
   * @param pSourceSetNameProvider the naming policy for new source sets.
   * @param pMappingPersistencePolicy the policy that tells if a mapping should be persisted.
   * @param pActionListenerForChangesAtOpenTime the listener for any changes at hand, like correcting
   *          an aliases, a Location, a KM to a new value due to an inconsistency revealed by the
   *          interactive helper: those changes need to be notified too.
   * @param pAutoFixManager the automatic fixer of miscelaneous issues.
   * @param pGarbageDestroyedObject Should we keep information for garbage collecting actions (like
   *          deleted tsm a mappings)
   */
  public InteractiveInterfaceHelperWithActions(final OdiInterface pInterface,
      final OdiInstance pOdiInstance, final IOdiEntityManager pOdiEntityManager,
      final ISourceSetComputer pSourceSetComputer, final ISourceSetCreator pSourceSetCreator,
      final ISourceSetNameProvider pSourceSetNameProvider,
      final IMappingPersistencePolicy pMappingPersistencePolicy, final IAutoFixManager pAutoFixManager,
      final IInterfaceActionListener pActionListenerForChangesAtOpenTime,
      final boolean pGarbageDestroyedObject)
  {
    Assert.notNull(pInterface, "Interface must not be null");
    Assert.notNull(pOdiInstance, "OdiInstance must not be null");
    Assert.notNull(pOdiEntityManager, "Entity manager must not be null");
    Assert.notNull(pSourceSetComputer, "SourceSetComputer must not be null");
    Assert.notNull(pSourceSetCreator, "SourceSetCreator must not be null");
    Assert
        .notNull(pSourceSetNameProvider, "SourceSetNameProvider must not be null");
    Assert.state(!pInterface.isShortcut(),
        "Not legal for shortcut. Use getShortcutBaseObject() to access the real object.");

    mInterface = pInterface;
    mOdiInstance = pOdiInstance;
    mOdiEntityManager = pOdiEntityManager;
    mInterface.setEntityManager((ITopLinkOdiEntityManager) mOdiEntityManager);
    mInterface.setOdiInstance(pOdiInstance);

    mSourceSetComputer = pSourceSetComputer;
    // The source set computer listens to every action, so that it can mark source sets dirty when
    // the design changes.
    mActionListenerComposer.addListener(pSourceSetComputer);
    mSourceSetCreator = pSourceSetCreator;
    mSourceSetNameProvider = pSourceSetNameProvider;
    mSourceSetComputer.addSourceSetListener(pSourceSetNameProvider);
    mSourceSetComputer.addSourceSetListener(pSourceSetCreator);

    mMappingPersistencePolicy = pMappingPersistencePolicy;

    mContextManager = new ContextManager(pInterface.getFolder().getProject(), pOdiEntityManager);
    mRefComputer = new XRefComputerBasic(mContextManager, mInterface, mOdiInstance);
    mReferenceManagerToDataStoreXRefs = new ReferenceManagerHeavyDataStores();
    mReferenceManagerToDataStoreAttached = new ReferenceManagerLightDataStores();
    mReferenceManagerToDataStoreFull = new ReferenceManagerToDataStoresFull();
    mReferenceManagerToSourceColumn = new ReferenceManagerSourceColumns();
    mReferenceManagerLookups = new ReferenceManagerLookups(mInterface);
    // The full datastore reference manager is not in this list, so text changes are never
    // propagated to it here.
    mReferenceChangeListenerList.add(mReferenceManagerToDataStoreXRefs);
    mReferenceChangeListenerList.add(mReferenceManagerToDataStoreAttached);
    mReferenceChangeListenerList.add(mReferenceManagerLookups);
    mReferenceChangeListenerList.add(mReferenceManagerToSourceColumn);

    mAutoFixManager = pAutoFixManager;

    // An interface without an id has never been stored, so the repository lookup of missing
    // references is skipped for it.
    if (mInterface.getInterfaceId() != null)
    {
      final DwgObjectTemplate mDwgObjectTemplate = new DwgObjectTemplate(getOdiInstance());
      mDwgObjectTemplate.execute(new IWorkRepositoryDwgObjectCallback()
      {

        public Object doAction(final DwgSecurityManager pSecurityToken,
            final DwgConnectConnection pMasterRepository,
            final DwgConnectConnection pWorkRepository)
        {
          try
          {
            final SnpPop snpPop = (SnpPop) SnpPop.getObjectByIdent(new SnpsParam[]
            {
              new SnpsParam(new DbInt(mInterface.getInterfaceId().longValue()),
                  Types.NUMERIC, "I_POP") }, pWorkRepository, pMasterRepository,
                pSecurityToken);
            mMissingRefsManager.addMissingRefs(DwgMissingRefsRetriever
                .retrieveMissingRefsForObjectAndChildren(snpPop));
            return null;
          } catch (final SnpsInexistantObjectException ioe)
          {
            // If the stored interface row is absent, there are simply no missing references to
            // load. Any other failure aborts construction.
            return null;
          } catch (final Exception e)
          {
            throw new VetoActionException(new InterfaceExceptionMsgHandle(
                "INTERFACE_HELPER_CREATE_FAILURE"), e);
          }
        }
      });
    }

    // This listener is used only during construction. It reports the open-time corrections to the
    // caller's listener and to the source set computer, not to the internal clean-up listener.
    final ActionListenerComposer actionListenerForChangesAtOpenTime = new ActionListenerComposer(
        new IInterfaceActionListener[]
        {
          pActionListenerForChangesAtOpenTime, pSourceSetComputer });

    for (final DataSet dataSet : mInterface.getDataSets())
    {
      for (final SourceDataStore sourceDataStore : dataSet.getSourceDataStores())
      {
        // A source whose stored table name no longer matches the underlying datastore's name is
        // renamed at open time and reported through the open-time listener, so the caller sees
        // this correction as a change. A null stored name also counts as a mismatch.
        if (sourceDataStore.getUnderlyingOdiDataStore() != null
            && (sourceDataStore.getTableName() == null || !sourceDataStore.getTableName().equals(
                sourceDataStore.getUnderlyingOdiDataStore().getName())))
        {
          sourceDataStore.setTableName(sourceDataStore.getUnderlyingOdiDataStore().getName());
          actionListenerForChangesAtOpenTime.objectChanged(sourceDataStore);
        }
        // The logical schema is taken from the first source that is present, in this order: the
        // datastore shortcut, then the datastore, then the underlying interface's target. If none
        // is set, the stored schema is left as it is.
        OdiLogicalSchema logicalSchema = null;
        if (sourceDataStore.getUnderlyingOdiDataStoreShortcut() != null)
        {
          logicalSchema = sourceDataStore.getUnderlyingOdiDataStoreShortcut().getModel()
              .getLogicalSchema();
        } else if (sourceDataStore.getUnderlyingOdiDataStore() != null)
        {
          logicalSchema = sourceDataStore.getUnderlyingOdiDataStore().getModel().getLogicalSchema();
        } else if (sourceDataStore.getUnderlyingOdiInterface() != null)
        {
          logicalSchema = sourceDataStore.getUnderlyingOdiInterface().getTargetDataStore()
              .getLogicalSchema();
        }
        if (logicalSchema != null && !logicalSchema.equals(sourceDataStore.getLogicalSchema()))
        {
          sourceDataStore.setLogicalSchema(logicalSchema);
          // A changed logical schema can move a source to another data server, so the cached
          // execution areas must be rebuilt.
          mExecutionAreasDirty = true;
          actionListenerForChangesAtOpenTime.objectChanged(sourceDataStore);

        }
      }
    }

    // The texts are recomputed after the open-time corrections above, so that cross references are
    // resolved against the corrected table names and schemas.
    recomputeSQLTexts();

    // This flag is assigned last, so the recomputation during construction never records garbage
    // mappings.
    mGarbageDestroyedObject = pGarbageDestroyedObject;
  }

  /**
   * Signal that the unique textholder as a component of some interface component changes. Never
   * signals that an Interface subcomponent changes. Text holders are unique while the containing,
   * interface subcomponent is not.
   *
   * @param pExecutableTextHolder the modified text holder
   */
  private void propagateReferenceChangeEvent(final IExecutableTextHolder pExecutableTextHolder)
  {
    for (final IReferenceChangeListener referenceChangeListener : mReferenceChangeListenerList)
    {
      referenceChangeListener.referencesFromExecutableChanged(pExecutableTextHolder);
    }
  }

  /**
   * @see oracle.odi.interfaces.interactive.IInteractiveInterfaceHelper#performAction(oracle.odi
   *      .interfaces.interactive.IInterfaceAction)
   * @throws UnknownActionException
   */
  public synchronized IImpacts performAction(final IInterfaceAction pAction)
      throws UnknownActionException
  {
    return performAction(pAction, mAutoFixManager);
  }

  /**
   * @see oracle.odi.interfaces.interactive.IInteractiveInterfaceHelper#performAction(oracle.odi
   *      .interfaces.interactive.IInterfaceAction, oracle.odi.interfaces.interactive.IAutoFixManager)
   * @throws UnknownActionException
   */
  public synchronized IImpacts performAction(final IInterfaceAction pAction,
      final IAutoFixManager pAutoFixManager) throws UnknownActionException
  {
    // the interface is not usable on persist, if physical schema are unknown
    markInterface(true);

    // clear the undo information and catch any issues
    mInterfaceUndoListener.clear();
    mCurrentModifications.clear();
    // try performing action, including the new executable texts
    mExecutionAreasDirty = true;
    try
    {
      pAction.performAction(mActionListenerComposer, mInterfaceUndoListener, this);
      // The impacts object is built before the auto-fix runs, so the auto-fixer can read the
      // action's own modifications and reverse actions.
      final IImpacts impacts = new Impacts(mCurrentModifications, mInterfaceUndoListener
              .getReverseActions());
      mExecutionAreasDirty = true;
      if (pAutoFixManager != null)
      {
        pAutoFixManager.autoFix(pAction, impacts, mActionListenerComposer,
            mInterfaceUndoListener, this);
      }

      mExecutionAreasDirty = true;
      return impacts;
    } catch (final VetoActionException vae)
    {
      // On a veto, the recorded reverse actions are replayed with a no-op listener and a no-op
      // undo listener. The undo is therefore neither broadcast nor recorded again. The veto is
      // then rethrown to the caller.
      final Iterator<IInterfaceAction> it = mInterfaceUndoListener.getReverseActions().iterator();
      while (it.hasNext())
      {
        final IInterfaceAction action = it.next();
        action.performAction(new ActionListenerAbstract()
        {
        }, new IInterfaceUndoListener()
        {

          public void addReverseAction(final IInterfaceAction pInterfaceAction)
          {
          }

          public void clear()
          {
          }

          public List<IInterfaceAction> getReverseActions()
          {
            return null;
          }
        }, this);
      }
      throw vae;
    }
  }

  private void manageSQLExpression(final IInterfaceSubComponent pInterfaceSubComponent)
  {
    manageSQLExpression(pInterfaceSubComponent, ExecutableTextHolderFactory
        .getExecutableTextHolderFor(pInterfaceSubComponent).getSql());
  }

  private void manageSQLExpression(final IInterfaceSubComponent pInterfaceSubComponent,
      final String sql)
  {

    // skip cross joins
    if (pInterfaceSubComponent instanceof Join && ((Join) pInterfaceSubComponent).isCross())
    {
      return;
    }

    // manage 1 sql expression
    final IExecutableTextHolder executableTextHolder = ExecutableTextHolderFactory
        .getExecutableTextHolderFor(pInterfaceSubComponent);
    if (executableTextHolder.getExecutionLocation() == null)
    {
      // skip filters with no location
      return;
    }
    final Expression originalExpression = executableTextHolder.getSqlExpressionInMemory();
    final Number originalTxtId = executableTextHolder.getSqlExpressionId();
    final Collection<String> originalCrossRefsGlobalIds = executableTextHolder
        .getSqlExpressionCrossRefsGlobalIds();

    Expression expr = computeExpression(sql, executableTextHolder, executableTextHolder
        .getExecutionLocation(), executableTextHolder.getDataSet());
    // When the stored expression had cross references that are now unresolved, meaning their
    // referenced object is null, those entries are kept by position next to the freshly computed
    // ones. This keeps the stored references that are still pending as missing references.
    if (expr != null && originalTxtId != null && originalExpression != null
        && originalExpression.getCrossRefs() != null && originalExpression.getCrossRefs().length > 0)
    {
      // Place the xrefs incl. the deleted ones using their position parameter to place them in
      // right
      // place within the string

      // Build map with the ones not resolved based on their globalId
      Map<String, CrossRef<?>> xrefPositions = null;
      for (final CrossRef<?> crossRef : originalExpression.getCrossRefs())
      {
        if (crossRef.getReferencedObject() == null)
        {
          if (xrefPositions == null)
          {
            xrefPositions = new LinkedHashMap<String, CrossRef<?>>();
          }
          xrefPositions.put(crossRef.getGlobalId(), crossRef);
        }
      }

      if (xrefPositions != null)
      {
        // The map is keyed by position in the string. A freshly computed reference replaces a kept
        // unresolved one at the same position, because fresh ones are put last. For example,
        // unresolved references at positions 3 and 10 plus a fresh one at 10 give the order 3,
        // then 10 (fresh).
        SortedMap<Long, CrossRef<?>> finalMap = new TreeMap<Long, CrossRef<?>>();
        // 1) Place the unresolved xrefs matching missing references
        if (originalCrossRefsGlobalIds != null && !originalCrossRefsGlobalIds.isEmpty())
        {
          // This counter is never read.
          long cnt = 0l;
          for (final Iterator<String> iterator = originalCrossRefsGlobalIds.iterator(); iterator
              .hasNext();)
          {
            final String glblId = iterator.next();
            final SnpsMissingRef[] missingRefs = getMissingRefsManager().getMissingRefsFor(
                SnpTxtCrossR.getSnpObjectIObject(), glblId);
            if (missingRefs != null)
            {
              for (final SnpsMissingRef snpsMissingRef : missingRefs)
              {
                final String sourceGuid = snpsMissingRef.getSourceGuid();
                final CrossRef<?> xRef = xrefPositions.get(sourceGuid);
                if (xRef != null)
                {
                  finalMap.put(Long.valueOf(xRef.getPosition()), xRef);
                }
              }
            }
          }
        }
        if (expr.getCrossRefs() != null)
        {
          for (final CrossRef<?> crossRef : expr.getCrossRefs())
          {
            finalMap.put(Long.valueOf(crossRef.getPosition()), crossRef);
          }
        }

        // 2) Build the list ordered by position
        final List<CrossRef<?>> finalList = new ArrayList<CrossRef<?>>();
        for (Long position : finalMap.keySet())
        {
          finalList.add(finalMap.get(position));
        }

        Expression newExpr = new Expression(expr.getAsString(), finalList.toArray(new CrossRef<?>[finalList.size()]),
            expr.getSqlGroupType());
        expr = newExpr;
      }
    }
    // update the holder when the expression is null or differs from the one in memory
    if (expr == null
        || executableTextHolder.getSqlExpressionInMemory() == null || !executableTextHolder
            .getSqlExpressionInMemory().equals(expr))
    {
      mActionListenerComposer.objectChanged(pInterfaceSubComponent);
      executableTextHolder.setSqlExpression(expr);
      recomputeAttachedDataStores(executableTextHolder);
      propagateReferenceChangeEvent(executableTextHolder);
    }
    // Even if the expression did not change, an empty attached slot forces a recomputation of the
    // attached datastores. This fills slots left empty, for example after a source was removed.
    for (int i = 0; i < executableTextHolder.getNumberOfDataStores(); i++)
    {
      if (executableTextHolder.getAttachedSourceDataStores()[i] == null)
      {
        recomputeAttachedDataStores(executableTextHolder);
        propagateReferenceChangeEvent(executableTextHolder);
        // One recomputation fills every slot it can, so the scan stops at the first empty slot.
        break;
      }
    }
  }

  /**
   * @see oracle.odi.interfaces.interactive.IInteractiveInterfaceHelper#computeExpression(java.
   *      lang .String, oracle.odi.interfaces.interactive.IExecutableTextHolder,
   *      oracle.odi.domain.project.OdiInterface.ExecutionLocation)
   */
  public Expression computeExpression(final String pSql, final IExecutableTextHolder pExecutableTextHolder,
      final OdiInterface.ExecutionLocation pExecutionLocation, final DataSet pDataSet)
  {
    // A cross join gets an expression with no references and no grouping, whatever its location.
    if (pExecutableTextHolder.getInterfaceSubComponent() instanceof Join
        && ((Join) pExecutableTextHolder.getInterfaceSubComponent()).isCross())
    {
      return new Expression(pSql, new CrossRef<?>[0], Expression.SqlGroupType.NONE);
    }
    if ((pExecutionLocation.equals(OdiInterface.ExecutionLocation.SOURCE)))
    {
      // retrieve the data store for the managed join to compute the new ITM location
      final SourceDataStore originalSourceDataStore = pExecutableTextHolder
          .getAttachedSourceDataStores().length == 0 ? null : pExecutableTextHolder
          .getAttachedSourceDataStores()[0];
      return mRefComputer.computeSourceExpression(originalSourceDataStore, pSql, pDataSet);
    } else if ((pExecutionLocation.equals(OdiInterface.ExecutionLocation.WORK)))
    {
      return mRefComputer.computeWorkExpression(pSql, pDataSet);
    } else if ((pExecutionLocation.equals(OdiInterface.ExecutionLocation.TARGET)))
    {
      return mRefComputer.computeTargetExpression(pSql);
    } else
    {
      throw new InterfaceIllegalStateException(new InterfaceExceptionMsgHandle(
          "INVALID_EXECUTION_LOCATION"));
    }
  }

  public Expression computeExpression(final String pSql,
      final OdiInterface.ExecutionLocation pExecutionLocation, final DataSet pDataSet,
      final IExpressionContext pExpressionContext)
  {
    // This builds a throwaway computer whose context also includes the caller's extra context. It
    // leaves the helper's own context manager and reference computer untouched.
    final XRefComputerBasic xrefComputer = new XRefComputerBasic(new ContextManager(mInterface
        .getFolder().getProject(), mOdiEntityManager)
    {

      public IExpressionContext giveContext(final DataSet pDataSet)
      {
        return new CompoundExpressionContext(new IExpressionContext[]
        { super.giveContext(pDataSet), pExpressionContext });
      }
    }, mInterface, mOdiInstance);

    if ((pExecutionLocation.equals(OdiInterface.ExecutionLocation.SOURCE)))
    {
      return xrefComputer.computeSourceExpression(null, pSql, pDataSet);
    } else if ((pExecutionLocation.equals(OdiInterface.ExecutionLocation.WORK)))
    {
      return xrefComputer.computeWorkExpression(pSql, pDataSet);
    } else if ((pExecutionLocation.equals(OdiInterface.ExecutionLocation.TARGET)))
    {
      return xrefComputer.computeTargetExpression(pSql);
    } else
    {
      throw new InterfaceIllegalStateException(new InterfaceExceptionMsgHandle(
          "INVALID_EXECUTION_LOCATION"));
    }
  }

  /**
   * Recomputes the attached source data stores to the executable text holder for an expression.
   * This is done after setting an expression.
   *
   * @param pExecutableTextHolder the text holder with an expression
   */
  private void recomputeAttachedDataStores(final IExecutableTextHolder pExecutableTextHolder)
  {
    if (pExecutableTextHolder.getInterfaceSubComponent() instanceof Join)
    {
      final Join join = (Join) pExecutableTextHolder.getInterfaceSubComponent();
      // Cross and natural joins return before any slot is changed, so their attached datastores
      // stay as they are.
      if (join.isCross() || join.isNatural())
      {
        // cross & NATURAL joins have no conditions anymore, so their xrefs should be removed
        return;
      }
    }

    // we try to set a minimum of changes: we change the attached data stores only
    // when necessary. Always setting an attached data store will reset the related fields to null
    // for new columns (in the case of functions).
    // we remember if we did something in order to propagate the reference change event at the end
    boolean oneChange = false;

    final DataSet dataSet = pExecutableTextHolder.getDataSet();
    final Map<String, SourceDataStore> aliasToSourceDataStore = new LinkedHashMap<String, SourceDataStore>();
    if (dataSet != null)
    {
      for (final SourceDataStore sourceDataStore : dataSet.getSourceDataStores())
      {
        aliasToSourceDataStore.put(sourceDataStore.getAlias(), sourceDataStore);
      }
    }

    // then we compute the aliases of the data stores used in the expression
    // those aliases are ordered by position in the expression
    final SourceDataStore[] dataStoresInExpression = XRefUtils
        .getSourceDataStoresFromExpression(pExecutableTextHolder.getSqlExpressionInMemory(), dataSet);

    // then we compute the aliases of the attached source text data stores
    final SourceDataStore[] attachedSourceDataStores = pExecutableTextHolder
        .getAttachedSourceDataStores();

    // Alias lists are compared instead of instances, because a datastore can be replaced by a new
    // instance with the same alias. Such a slot is re-pointed to the current instance below.
    final List<String> aliasesInExpression = transformDataStoreArrayToListOfAliases(dataStoresInExpression);
    final List<String> aliasesInAttached = transformDataStoreArrayToListOfAliases(attachedSourceDataStores);
    final List<String> aliasesInBoth = transformDataStoreArrayToListOfAliases(dataStoresInExpression);
    aliasesInBoth.retainAll(transformDataStoreArrayToListOfAliases(attachedSourceDataStores));
    final List<String> additionalInExpression = new ArrayList<String>(aliasesInExpression);
    additionalInExpression.removeAll(aliasesInAttached);
    final List<String> additionalInAttached = new ArrayList<String>(aliasesInAttached);
    additionalInAttached.removeAll(aliasesInExpression);

    // we assume that attached data stores that are non-settable, should not be changed because
    // they are not the ones we want.
    for (int i = 0; i < attachedSourceDataStores.length; i++)
    {
      // Slots that cannot be set are meant to be left alone. The remove calls pass a datastore to
      // lists of aliases, so they can remove nothing from those lists.
      if (!pExecutableTextHolder.isAttachedSourceDataStoreSettable(i)
          && attachedSourceDataStores[i] != null)
      {
        additionalInAttached.remove(attachedSourceDataStores[i]);
        additionalInExpression.remove(attachedSourceDataStores[i]);
      }
    }

    for (int iAttached = 0; iAttached < pExecutableTextHolder.getNumberOfDataStores(); iAttached++)
    {
      if (pExecutableTextHolder.isAttachedSourceDataStoreSettable(iAttached))
      {
        if (attachedSourceDataStores[iAttached] != null
            && aliasesInBoth.contains(attachedSourceDataStores[iAttached].getAlias()))
        {
          if (attachedSourceDataStores[iAttached] != aliasToSourceDataStore
              .get(attachedSourceDataStores[iAttached].getAlias()))
          {
            pExecutableTextHolder.setAttachedSourceDataStore(iAttached, aliasToSourceDataStore
                .get(attachedSourceDataStores[iAttached].getAlias()));
            oneChange = true;
          }
        } else if ((attachedSourceDataStores[iAttached] == null || additionalInAttached
            .contains(attachedSourceDataStores[iAttached].getAlias()))
            && !additionalInExpression.isEmpty())
        {
          // handle removal of an alias respecting ordering of alias here, determine which is the
          // best alias to rebalance
          final String alias = additionalInExpression.get(0);
          // we force an attached datastore
          pExecutableTextHolder.setAttachedSourceDataStore(iAttached, aliasToSourceDataStore
              .get(alias));
          additionalInExpression.remove(alias);
          oneChange = true;
        }
      }
    }

    final boolean oneAttachedSourceDataStore = pExecutableTextHolder
        .getAttachedSourceDataStores().length > 0
        && pExecutableTextHolder.getAttachedSourceDataStores()[0] != null;

    if (oneChange)
    {
      // fire event, some references have changed
      propagateReferenceChangeEvent(pExecutableTextHolder);
      mActionListenerComposer.objectChanged(pExecutableTextHolder.getInterfaceSubComponent());

      // move to WORK the clauses and mappings located on SOURCE whose first attached data store
      // uses a file technology
      if (oneAttachedSourceDataStore)
      {
        if (pExecutableTextHolder.getAttachedSourceDataStores()[0].getLogicalSchema().getTechnology()
            .isFileTechnology()
            && pExecutableTextHolder.getExecutionLocation().equals(OdiInterface.ExecutionLocation.SOURCE))
        {
          if (pExecutableTextHolder.getInterfaceSubComponent() instanceof GenericClause)
          {
            final GenericClause genericClause = (GenericClause) pExecutableTextHolder
                .getInterfaceSubComponent();
            new InterfaceActionOnGenericClauseSetExecutionLocation(genericClause,
                OdiInterface.ExecutionLocation.WORK).performAction(mActionListenerComposer,
                mInterfaceUndoListener, this);
          } else if (pExecutableTextHolder.getInterfaceSubComponent() instanceof TargetMapping)
          {
            final TargetMapping targetMapping = (TargetMapping) pExecutableTextHolder
                .getInterfaceSubComponent();
            new InterfaceActionOnTargetMappingSetLocation(targetMapping.getTargetColumn().getName(),
                OdiInterface.ExecutionLocation.WORK, targetMapping.getParentDataSet())
                .performAction(mActionListenerComposer, mInterfaceUndoListener, this);
          }
        }
      }
    }

    // choose the location again for enabled target mappings referencing no source data store
    if (pExecutableTextHolder.getInterfaceSubComponent() instanceof TargetMapping
        && dataStoresInExpression.length == 0 && mInterface.getDataSets().size() == 1)
    {
      final TargetMapping targetMapping = (TargetMapping) pExecutableTextHolder
          .getInterfaceSubComponent();
      if (targetMapping.getTargetColumn().isEnable()
          && ((!oneAttachedSourceDataStore && targetMapping.getExecutionLocation().equals(
              OdiInterface.ExecutionLocation.SOURCE)) || SnpsStringTools.replaceNVL(
              pExecutableTextHolder.getSql()).length() == 0))
      {
        new InterfaceActionOnTargetMappingSetLocation(targetMapping.getTargetColumn().getName(),
            new MappingChooserFirst()).performAction(mActionListenerComposer,
            mInterfaceUndoListener, this);
      }
    }
  }

  private List<String> transformDataStoreArrayToListOfAliases(
      final SourceDataStore[] pDataStores)
  {
    final List<String> res = new ArrayList<String>();
    for (final SourceDataStore sourceDataStore : pDataStores)
    {
      // Null slots are skipped. An alias appears only once, at its first position.
      if (sourceDataStore != null && !res.contains(sourceDataStore.getAlias()))
      {
        // remove duplicates as safety
        res.add(sourceDataStore.getAlias());
      }
    }
    return res;
  }

  /**
   * Recompute the SQL texts from the parse trees. These are the stored texts.
   */
  private void recomputeSQLTexts()
  {
    for (final Iterator<DataSet> it = mInterface.getDataSets().iterator(); it.hasNext();)
    {
      final DataSet dataSet = it.next();
      recomputeDataSetTexts(dataSet);
    }

    recomputeTargetTexts();
  }

  /**
   * Refresh all cross references. Regarding SourceColumns, only those whose data-stores have
   * changed, so the ContextManager has forgotten them, need to be refreshed. Therefore we must make
   * sure the context manager has recomputed all the Data-store and Project object at hand.
   */
  public void refreshCrossReferences()
  {
    getContextManager().refreshGlobalAndProjectObjects();
    recomputeSQLTexts();
  }

  /**
   * Recompute the SQL texts for the target.
   */
  private void recomputeTargetTexts()
  {
    // Only columns that have an execution location get their target text computed.
    for (final Iterator<TargetColumn> itCol = mInterface.getTargetDataStore().getColumns()
        .iterator(); itCol.hasNext();)
    {
      final TargetColumn targetColumn = itCol.next();
      if (targetColumn.getExecutionLocation() != null)
      {
        manageSQLExpression(targetColumn);
      }
    }

  }

  /**
   * Recompute SQL texts for specific data set.
   */
  private void recomputeSQLTexts(final DataSet pDataSet)
  {
    recomputeDataSetTexts(pDataSet);
    recomputeTargetTexts();
  }

  /**
   * Recompute data set related SQL texts.
   *
   * @param pDataSet the data set to recompute.
   */
  private void recomputeDataSetTexts(final DataSet pDataSet)
  {
    if (pDataSet == null)
    {
      return;
    }

    for (final Iterator<Filter> itFil = pDataSet.getFilters().iterator(); itFil.hasNext();)
    {
      final Filter filter = itFil.next();
      manageSQLExpression(filter);
    }
    for (final Iterator<Join> itJoi = pDataSet.getJoins().iterator(); itJoi.hasNext();)
    {
      final Join join = itJoi.next();
      manageSQLExpression(join);
    }
    // filters and joins are computed before the mappings
    for (final TargetMapping targetMapping : new ArrayList<TargetMapping>(pDataSet.getMappings()))
    {
      manageSQLExpression(targetMapping);
    }
  }

  /**
   * Helper method to get the physical schema related to logical schema. This ensures that a
   * physical schema exists for some expected case.
   *
   * @param pLogicalSchema the logical schema to get linked physical schema.
   * @param pContext the optimization context to rely upon to get schema object from.
   * @return the non nul physical schema matching the logical schema.
   * @throws InexistentMappingException if no mapping is found
   */
  public static OdiPhysicalSchema getPhysicalSchema(final OdiLogicalSchema pLogicalSchema,
      final OdiContext pContext) throws InexistentMappingException
  {
    // A null schema or a null context is reported as an inexistent mapping, the same as an
    // unmapped schema. Callers therefore only need to catch one exception.
    if (pLogicalSchema == null || pContext == null)
    {
      throw new InexistentMappingException(pLogicalSchema, pContext);
    }
    final OdiPhysicalSchema physicalSchema = pLogicalSchema.getPhysicalSchema(pContext);
    if (physicalSchema == null)
    {
      throw new InexistentMappingException(pLogicalSchema, pContext);
    }
    return physicalSchema;
  }

  /**
   * Helper method to get the physical schema related to the staging area. This ensures that a
   * physical schema exists for some expected case.
   *
   * @param pInterface the interface to get the staging area from.
   * @return the non nul physical schema for the staging area on the optimizaton context.
   * @throws InexistentMappingException if no mapping is found
   */
  public static OdiPhysicalSchema getStagingAreaPhysicalSchema(final OdiInterface pInterface)
      throws InexistentMappingException
  {
    Assert.state(!pInterface.isShortcut(),
        "Not legal for shortcut. Use getShortcutBaseObject() to access the real object.");
    return getPhysicalSchema(pInterface.getStagingArea().getLogicalSchema(), pInterface
        .getOptimizationContext());
  }

  /**
   * Helper method to get the physical schema related to the target. This ensures that a physical
   * schema exists for some expected case.
   *
   * @param pInterface the interface to get the target data store from.
   * @return the non nul physical schema for the target data store on the optimization context using
   *         the forced target context if set.
   * @throws InexistentMappingException if no mapping is found
   */
  public static OdiPhysicalSchema getTargetDataStorePhysicalSchema(final OdiInterface pInterface)
      throws InexistentMappingException
  {
    Assert.state(!pInterface.isShortcut(),
        "Not legal for shortcut. Use getShortcutBaseObject() to access the real object.");
    final OdiInterface.TargetDataStore targetDataStore = pInterface.getTargetDataStore();
    // The forced target context, when set, takes priority over the interface's optimization
    // context. getSourceDataStorePhysicalSchema treats a source's forced context the same way.
    return getPhysicalSchema(targetDataStore.getLogicalSchema(),
        targetDataStore.getForcedTargetContext() == null ? pInterface.getOptimizationContext()
            : targetDataStore.getForcedTargetContext());
  }

  /**
   * Helper method to get the physical schema related to the source data store. This ensures that a
   * physical schema exists for some expected case.
   *
   * @param pSourceDataStore the data store to get the physical schema from.
   * @return the non nul physical schema for the source data store on the optimization context using
   *         the forced source context if set.
   * @throws InexistentMappingException if no mapping is found
   */
  public static OdiPhysicalSchema getSourceDataStorePhysicalSchema(
      final SourceDataStore pSourceDataStore) throws InexistentMappingException
  {
    final OdiContext context = pSourceDataStore.getForcedContext() == null ? pSourceDataStore
        .getDataSet().getInterface().getOptimizationContext()
        : pSourceDataStore.getForcedContext();
    return getPhysicalSchema(pSourceDataStore.getLogicalSchema(), context);
  }

  /**
   * Helper method to get the interface logical schema related to the text holder with some
   * execution location. For the source location, the schema of the first attached source data
   * store is used, falling back on the staging area.
   *
   * @param pOdiInterface the interface to get the target and staging area object from.
   * @param pExecutableTextHolder the text holder where to get the execution location from.
   * @return the logical schema
   */
  public static OdiLogicalSchema getLogicalSchemaForTextHolder(final OdiInterface pOdiInterface,
      final IExecutableTextHolder pExecutableTextHolder)
  {
    // no support for shortcuts
    Assert.state(!pOdiInterface.isShortcut(),
        "Not legal for shortcut. Use getShortcutBaseObject() to access the real object.");
    switch (pExecutableTextHolder.getExecutionLocation())
    {
      case SOURCE:
        final SourceDataStore[] dataStores = pExecutableTextHolder.getAttachedSourceDataStores();
        // The first attached datastore that is not null is used. When all slots are null or there
        // are none, the staging area's schema is used.
        for (int i = 0; i < dataStores.length; i++)
        {
          if (dataStores[i] != null)
          {
            return dataStores[i].getLogicalSchema();
          }
        }
        return pOdiInterface.getStagingArea().getLogicalSchema();
      case WORK:
        return pOdiInterface.getStagingArea().getLogicalSchema();
      case TARGET:
        return pOdiInterface.getTargetDataStore().getLogicalSchema();
      default:
        throw new InterfaceIllegalStateException(new InterfaceExceptionMsgHandle(
            "INVALID_EXECUTION_LOCATION2"));
    }
  }

  /**
   * Method that checks if a sub interface is valid according to the staging area, target data store
   * and all source data stores.
   *
   * @param pSubInterface the interface to check
   * @throws InvalidSubInterfaceException when the sub-interface is not valid, i.e. any requirement
   *           for the staging area, target data store or source data stores is not met or when no
   *           technology of the sub-interface is capable to host derived tables.
   */
  public static void checkSubInterfaceValid(final OdiInterface pSubInterface)
      throws InvalidSubInterfaceException
  {
    // check null
    if (pSubInterface == null)
    {
      throw new InvalidSubInterfaceException(new InterfaceExceptionMsgHandle(
          "NULL_SUB_INTERFACE"));
    }
    // target physical schema should exist for the optimization context, shortname should match
    OdiPhysicalSchema targetPhysicalSchema;
    try
    {
      targetPhysicalSchema = getTargetDataStorePhysicalSchema(pSubInterface);
    } catch (final InexistentMappingException ime)
    {
      final OdiContext context = pSubInterface.getTargetDataStore().getForcedTargetContext() == null ? pSubInterface
          .getOptimizationContext()
          : pSubInterface.getTargetDataStore().getForcedTargetContext();
      String schemaName = "";
      if (pSubInterface.getTargetDataStore().getLogicalSchema() != null)
      {
        schemaName = pSubInterface.getTargetDataStore().getLogicalSchema().getName();
      }
      throw new InvalidSubInterfaceException(new InterfaceExceptionMsgHandle("TARGET_PSCHEMA_NOTFOUND"),
          pSubInterface.getName(), schemaName, context.getName());
    }
    // getPhysicalSchema never returns null, so this branch and the similar staging check below
    // cannot be reached through the shown code.
    if (targetPhysicalSchema == null)
    {
      final OdiContext context = pSubInterface.getTargetDataStore().getForcedTargetContext() == null ? pSubInterface
          .getOptimizationContext()
          : pSubInterface.getTargetDataStore().getForcedTargetContext();
      throw new InvalidSubInterfaceException(new InterfaceExceptionMsgHandle("TARGET_PSCHEMA_NOTFOUND"),
          pSubInterface.getName(), pSubInterface.getTargetDataStore().getLogicalSchema().getName(),
          context.getName());
    }
    if (!targetPhysicalSchema.getDataServer().getTechnology().isDerivedTablesSupported())
    {
      throw new InvalidSubInterfaceException(new InterfaceExceptionMsgHandle(
          "DERIVED_INTERFACES_NOT_SUPPORTED"), targetPhysicalSchema.getDataServer()
          .getTechnology().getName(), pSubInterface.getName());
    }

    // check staging area mapping to physical schema
    // physical schema should exist
    // data server should be the same than the one of the target physical schema
    OdiPhysicalSchema stagingPhysicalSchema;
    try
    {
      stagingPhysicalSchema = getStagingAreaPhysicalSchema(pSubInterface);
    } catch (final InexistentMappingException ime)
    {
      String schemaName = "";
      if (pSubInterface.getStagingArea().getLogicalSchema() != null)
      {
        schemaName = pSubInterface.getStagingArea().getLogicalSchema().getName();
      }
      throw new InvalidSubInterfaceException(new InterfaceExceptionMsgHandle("STAGING_PSCHEMA_NOTFOUND"),
          pSubInterface.getName(), schemaName,
          pSubInterface.getOptimizationContext().getName());
    }
    if (stagingPhysicalSchema == null)
    {
      throw new InvalidSubInterfaceException(new InterfaceExceptionMsgHandle("STAGING_PSCHEMA_NOTFOUND"),
          pSubInterface.getName(), pSubInterface.getStagingArea().getLogicalSchema().getName(),
          pSubInterface.getOptimizationContext().getName());
    }
    // A derived sub-interface must run entirely on one data server, so the staging area, the
    // target and every source must share the target's server.
    if (!targetPhysicalSchema.getDataServer().equals(stagingPhysicalSchema.getDataServer()))
    {
      throw new InvalidSubInterfaceException(new InterfaceExceptionMsgHandle("TGT_STAGING_NOTEQUAL"),
          pSubInterface.getName());
    }

    // for all datasets, for all source, physical schema should exist
    // data server should be the same than the one of the target physical schema
    for (final DataSet dataSet : pSubInterface.getDataSets())
    {
      for (final SourceDataStore sourceDataStore : dataSet.getSourceDataStores())
      {
        // check that the source is not journalized
        if (sourceDataStore.isJournalized())
        {
          throw new InvalidSubInterfaceException(
              new InterfaceExceptionMsgHandle("DATASTORE_IS_JOURNALIZED"), pSubInterface.getName());
        }
        // for all sources referencing derived interfaces check that these were also valid
        // sub-interfaces.
        if (sourceDataStore.isSubInterfaceAsDerived())
        {
          // Nested derived sub-interfaces are checked recursively. The inner reason is replaced by
          // a generic message naming the outer interface.
          try
          {
            checkSubInterfaceValid(sourceDataStore.getUnderlyingOdiInterface());
          } catch (final InvalidSubInterfaceException isie)
          {
            throw new InvalidSubInterfaceException(new InterfaceExceptionMsgHandle(
                "DATASTORE_NOTVALID_DERIVED_SUBINTERFACE"), pSubInterface.getName());
          }
        }
        OdiPhysicalSchema sourcePhysicalSchema;
        try
        {
          sourcePhysicalSchema = getSourceDataStorePhysicalSchema(sourceDataStore);
        } catch (final InexistentMappingException e)
        {
          final OdiContext context = sourceDataStore.getForcedContext() == null ? sourceDataStore
              .getDataSet().getInterface().getOptimizationContext()
              : sourceDataStore.getForcedContext();
          String schemaName = "";
          if (sourceDataStore.getLogicalSchema() != null)
          {
            schemaName = sourceDataStore.getLogicalSchema().getName();
          }
          throw new InvalidSubInterfaceException(new InterfaceExceptionMsgHandle("SOURCE_PSCHEMA_NOTFOUND"),
              pSubInterface.getName(), sourceDataStore.getAlias(), schemaName, context.getName());
        }
        if (!sourcePhysicalSchema.getDataServer().equals(targetPhysicalSchema.getDataServer()))
        {
          throw new InvalidSubInterfaceException(new InterfaceExceptionMsgHandle("SRC_TGT_NOTEQUAL"),
              pSubInterface.getName(), sourceDataStore.getAlias());
        }
      }
    }
    // Error on derived select with native sequence on target
    final OdiInterface.TargetDataStore targetDataStore = pSubInterface.getTargetDataStore();
    for (final TargetColumn targetColumn : targetDataStore.getColumns())
    {
      // for each target mapping
      for (final TargetMapping targetMapping : targetColumn.getTargetMappings())
      {
        // check if it is a native sequence
        if (isNativeSequenceInDerivedSelect(targetMapping))
        {
          throw new InvalidSubInterfaceException(new InterfaceExceptionMsgHandle(
              "IssuesComputerSourceDataStore.NativeSequencesNotAllowedForDerivedSubInterface"),
              pSubInterface.getName());
        }
      }
    }
  }

  /**
   * Return true if there is at least one native sequence in the SQL expression associated with the
   * given interface's subcomponent, otherwise return false.
   * 
   * @param pJoin the interface sub component to be checked
   * @return true if there is at least one native sequence in the SQL expression associated with the
   *         given interface's subcomponent
   */
  public static boolean isNativeSequenceInDerivedSelect(final IInterfaceSubComponent pJoin)
  {
    final Expression sqlExpressionInMemory = ExecutableTextHolderFactory
        .getExecutableTextHolderFor(pJoin).getSqlExpressionInMemory();
    if (sqlExpressionInMemory != null)
    {
      final CrossRef<?>[] xrefs = sqlExpressionInMemory.getCrossRefs();
      if (xrefs != null)
      {
        OdiSequenceCrossRef seqXref;
        for (final CrossRef<?> crossRef : xrefs)
        { // for each xref in the expression
          if (crossRef instanceof OdiSequenceCrossRef)
          { // check if it is a sequence
            seqXref = (OdiSequenceCrossRef) crossRef;
            // check if it is a native sequence
            if (seqXref.getReferencedObject() != null
                && OdiSequence.SequenceType.NATIVE.equals(seqXref.getReferencedObject().getType()))
            { // found a native sequence
              return true;
            }
          }
        }
      }
    }
    return false;
  }

  /**
   * @see oracle.odi.interfaces.interactive.IInteractiveInterfaceHelper#computeSourceSets()
   * @throws InexistentMappingException
   */
  public synchronized IImpacts computeSourceSets() throws InexistentMappingException
  {
    // In redirect mode, source sets are copied from the execution units and only the default KMs
    // are set. A missing schema mapping is logged rather than thrown. The returned impacts are
    // empty, so nothing can be undone.
    if (mInterface.shouldRedirect())
    {
      mInterface.retrieveSourceSetsFromExecutionUnits(true);
      try
      {
        setDefaultKMS();
        setDefaultKMSForSourceSet();
      } catch (final InexistentMappingException ime)
      {
        JAVA_LOGGER.warning("computeSourceSets -" + ime.getMessage());
      }
      return new Impacts();
    } else
    {
      mInterfaceUndoListener.clear();
      mCurrentModifications.clear();
      // The source set computer needs current execution areas, so they are rebuilt here only if
      // something marked them dirty.
      if (mExecutionAreasDirty)
      {
        computeExecutionAreas();
      }
      for (final DataSet dataSet : mInterface.getDataSets())
      {
        mSourceSetComputer.computeSourceSets(dataSet, mActionListenerComposer,
            mInterfaceUndoListener, this);
      }
      setDefaultKMS();

      return new Impacts(mCurrentModifications, mInterfaceUndoListener.getReverseActions());
    }
  }

  /**
   * Sets the default KM for the interface, IKM and CKM.
   */
  private void setDefaultKMS()
  {
    boolean selectDefaultKIM = false;
    boolean selectDefaultKCM = false;
    // Both schema lookups throw if the staging area or the target is unmapped. setDefaultKMS
    // therefore fails before any KM is changed.
    final OdiTechnology sourceTechnology = getStagingAreaPhysicalSchema(mInterface)
        .getDataServer().getTechnology();
    final OdiTechnology targetTechnology = getTargetDataStorePhysicalSchema(mInterface)
        .getDataServer().getTechnology();

    if (mInterface.getTargetDataStore().getIKM() == null)
    {
      selectDefaultKIM = true;
    } else if (!new KMFilter(
        mInterface.getStagingArea().isOnTarget() ? Boolean.valueOf(false) : null, sourceTechnology,
        targetTechnology).accepts(mInterface.getTargetDataStore().getIKM()))
    {
      // Technology or Multi-connection of supplied KM is not compatible
      selectDefaultKIM = true;
    }

    if (mInterface.getTargetDataStore().getCKM() == null)
    {
      selectDefaultKCM = true;
    } else if (!new KMFilter(null, null, targetTechnology).accepts(mInterface.getTargetDataStore()
        .getCKM()))
    {
      // Technology or Multi-connection of supplied KM is not compatible
      selectDefaultKCM = true;
    }
    if (selectDefaultKIM)
    {
      // choose IKM
      OdiIKM chosenKM = (OdiIKM) chooseKM(mInterface.getFolder().getProject().getCode(),
          getEntityManager(), sourceTechnology, targetTechnology, OdiIKM.class, !mInterface
              .getStagingArea().isOnTarget());

      // we need this flag because theses actions fires events so
      // we can't know if this action was performed without undoing it
      // to catch the exception
      boolean kmSet = false;
      if (chosenKM != null)
      {
        try
        {
          // then we set it; this action will set the options as well
          new InterfaceActionSetKM(chosenKM, mInterface.getTargetDataStore(),
              InterfaceActionSetKM.KMType.IKM, new KMOptionRetainerHomonymy())
              .performAction(mActionListenerComposer, mInterfaceUndoListener, this);
          kmSet = true;
        } catch (final VetoActionException vae)
        {
          chosenKM = null;
        }
      }
      // staging area not on target and nothing found: search without source technology
      if (!mInterface.getStagingArea().isOnTarget() && chosenKM == null)
      {
        chosenKM = (OdiIKM) chooseKM(mInterface.getFolder().getProject().getCode(),
            getEntityManager(), null, targetTechnology, OdiIKM.class, false);
      }
      // A KM found by the retry is set without catching a veto, so a veto here reaches the caller.
      if (chosenKM != null && !kmSet)
      {
        // then we set it; this action will set the options as well
        new InterfaceActionSetKM(chosenKM, mInterface.getTargetDataStore(),
            InterfaceActionSetKM.KMType.IKM, new KMOptionRetainerHomonymy())
            .performAction(mActionListenerComposer, mInterfaceUndoListener, this);
      }
    }

    if (selectDefaultKCM)
    {
      // then we choose CKM
      final OdiCKM chosenKM = (OdiCKM) chooseKM(mInterface.getFolder().getProject().getCode(),
          getEntityManager(), sourceTechnology, targetTechnology, OdiCKM.class, false);
      if (chosenKM != null)
      {
        // then we set it; this action will set the options as well
        new InterfaceActionSetKM(chosenKM, mInterface.getTargetDataStore(),
            InterfaceActionSetKM.KMType.CKM, new KMOptionRetainerHomonymy())
            .performAction(mActionListenerComposer, mInterfaceUndoListener, this);
      }

    }
  }

  /**
   * Sets the default KM for Source Set, LKM.
   */
  private void setDefaultKMSForSourceSet()
  {
    final OdiTechnology targetTechnology = getTargetDataStorePhysicalSchema(mInterface)
        .getDataServer().getTechnology();
    boolean hasSourceSet = false;
    for (final DataSet dataSet : mInterface.getDataSets())
    {
      for (final SourceSet sourceSet : dataSet.getSourceSets())
      {
        hasSourceSet = true;
        for (final SourceDataStore sourceDataStore : sourceSet.getSourceDataStores())
        {
          // Each datastore in a source set is checked against the set's single LKM. The LKM can
          // therefore be replaced once for each datastore that rejects it, and the last such
          // datastore wins.
          boolean selectDefaultKLM = false;
          final OdiTechnology sourceTechnology = getSourceDataStorePhysicalSchema(sourceDataStore)
              .getDataServer().getTechnology();
          // check if the LKM would be OK
          if (sourceSet.getLKM() == null)
          {
            selectDefaultKLM = true;
          } else if (!checkAcceptsKMTechnologies(sourceSet.getLKM(), null, sourceTechnology,
              targetTechnology))
          {
            // Technology or Multi-connection of supplied KM is not compatible
            selectDefaultKLM = true;
          }
          if (selectDefaultKLM)
          {
            OdiTechnology lkmEUTech = null;
            try
            {
              lkmEUTech = (OdiTechnology) sourceSet.get12cObject().getExecutionTechnology();
            } catch (final Exception ex)
            {
              lkmEUTech = targetTechnology;
            }
            final OdiLKM lkm = (OdiLKM) chooseKM(mInterface.getFolder().getProject().getCode(),
                getEntityManager(), sourceTechnology, lkmEUTech, OdiLKM.class, true);
            if (lkm != null)
            {
              // then we set it; this action will set the options as well
              new InterfaceActionSetKM(lkm, sourceSet, InterfaceActionSetKM.KMType.LKM,
                  new KMOptionRetainerHomonymy()).performAction(mActionListenerComposer,
                  mInterfaceUndoListener, this);
            }
          }
        }
      }
    }
    // When there are no source sets, the staging LKM is decided from the first source datastore of
    // the first data set. If that datastore is missing or the call throws, nothing is done.
    if (!hasSourceSet)
    {
      final OdiInterface.StagingArea stageArea = mInterface.getStagingArea();
      SourceDataStore sourceDs = null;
      try
      {
        sourceDs = mInterface.getDataSets().get(0).getSourceDataStores().iterator().next();
      } catch (final Exception ex)
      {
        return;
      }
      if (sourceDs == null || stageArea == null)
      {
        return;
      }
      final OdiTechnology sourceTechno = getSourceDataStorePhysicalSchema(sourceDs).getDataServer()
          .getTechnology();
      final OdiTechnology stageTechno = stageArea.getLogicalSchema().getTechnology();
      // check if the LKM is OK
      boolean setDefaultLKM = true;
      try
      {
        // No staging execution unit, a multi-connection IKM, or an error while checking each leave
        // the staging LKM unchanged. A compatible existing LKM is kept as well.
        if (mInterface.getStagingExecutionUnitAPNode() == null)
        {
          setDefaultLKM = false;
        } else if (stageArea.getLKM() != null)
        {
          setDefaultLKM = !checkAcceptsKMTechnologies(stageArea.getLKM(), null, sourceTechno,
              stageTechno);
        } else if (mInterface.getTargetDataStore().getIKM() != null
            && mInterface.getTargetDataStore().getIKM().isMultiConnectionSupported())
        {
          setDefaultLKM = false;
        }
      } catch (final Exception e)
      {
        setDefaultLKM = false;
      }
      // The LKM is looked up even when it will not be set.
      final OdiLKM lkm = (OdiLKM) chooseKM(mInterface.getFolder().getProject().getCode(),
          getEntityManager(), sourceTechno, stageTechno, OdiLKM.class, true);
      if (setDefaultLKM)
      {
        stageArea.setLKM(lkm);
      }
    }
  }

  /**
   * @see oracle.odi.interfaces.interactive.IInteractiveInterfaceHelper#getAllCurrentIssues()
   */
  public Collection<IInterfaceIssue> getAllCurrentIssues()
  {
    final Collection<IInterfaceIssue> currentIssues = getCurrentIssues(getOdiInterface());
    // In redirect mode, source sets always count as dirty, so the dirty-source-sets issue is only
    // added outside that mode.
    if (areSourceSetsDirty() && !mInterface.shouldRedirect())
    {
      currentIssues.add(new InterfaceIssue(getOdiInterface(), IInterfaceIssue.Origin.DATASETS_DESIGN,
          IInterfaceIssue.Severity.CRITICAL, resodi_interface
              .getString("InteractiveInterfaceHelperWithActions.SourceSetsDirty")));
    }
    return currentIssues;
  }

  /**
   * @see oracle.odi.interfaces.interactive.IInteractiveInterfaceHelper#getOdiInterface()
   */
  public OdiInterface getOdiInterface()
  {
    return mInterface;
  }

  /**
   * @see oracle.odi.interfaces.interactive.IInteractiveInterfaceHelper#getCurrentIssues(oracle.odi
   *      .interfaces.interactive.IInterfaceSubComponent)
   */
  public Collection<IInterfaceIssue> getCurrentIssues(final IInterfaceSubComponent pSubComponent)
  {
    return mIssuesManager.getIssues(pSubComponent, this);
  }

  /**
   * @return true if interfaces are in redirect mode
   */
  private boolean shouldRedirect()
  {
    return OdiInterface.isRedirectMode();
  }

  /**
   * @see oracle.odi.interfaces.interactive.IInteractiveInterfaceHelper#preparePersist()
   */
  public void preparePersist() throws OdiInterfaceNotReadyForPersistException
  {
    // persistance of mappings
    boolean shouldBePersisted;
    for (final Iterator<DataSet> itDs = mInterface.getDataSets().iterator(); itDs.hasNext();)
    {
      final DataSet dataSet = itDs.next();
      for (final Iterator<TargetMapping> itMap = dataSet.getMappings().iterator(); itMap.hasNext();)
      {
        final TargetMapping targetMapping = itMap.next();
        shouldBePersisted = mMappingPersistencePolicy.shouldBePersisted(targetMapping);
        targetMapping.setPersisted(shouldBePersisted);
        // A persisted mapping that has a kept non-persisted text gets that text restored before
        // the persisted lists are rebuilt below.
        if (shouldBePersisted && targetMapping.getNonPersistedSql() != null)
        {
          // use backup copy
          targetMapping.setSqlExpression(targetMapping.getNonPersistedSql());
        }
      }
    }
    for (final Iterator<TargetColumn> itCol = mInterface.getTargetDataStore().getColumns()
        .iterator(); itCol.hasNext();)
    {
      final TargetColumn targetColumn = itCol.next();
      shouldBePersisted = mMappingPersistencePolicy.shouldBePersisted(targetColumn);
      targetColumn.setPersisted(shouldBePersisted);
      if (shouldBePersisted && targetColumn.getNonPersistedSql() != null)
      {
        // restore backup copy
        targetColumn.setTargetSqlMappingExpression(targetColumn.getNonPersistedSql());
      }
      // re-set to null the 12c target column object property
      if (mInterface.shouldRedirect() && !targetColumn.isPersisted())
      {
        mInterface.getInterfaceToMappingHelper().reset12cObjectforNonPersistedTargetColumn(
            targetColumn);
      }
    }
    // The persisted collections are populated only after every persisted flag above has been set.
    for (final Iterator<DataSet> itDs = mInterface.getDataSets().iterator(); itDs.hasNext();)
    {
      final DataSet dataSet = itDs.next();
      dataSet.populatePersistedMappings();
      for (final Iterator<SourceSet> itSourceSet = dataSet.getSourceSets().iterator(); itSourceSet
          .hasNext();)
      {
        final SourceSet sourceSet = itSourceSet.next();
        sourceSet.populatePersistedMappings();
      }
      for (final Iterator<Join> itJoi = dataSet.getJoins().iterator(); itJoi.hasNext();)
      {
        final Join join = itJoi.next();
        if (join.getNonPersistedSql() != null)
        {
          // restore backup copy
          join.setSqlExpression(join.getNonPersistedSql());
        }
      }
      for (final Iterator<Filter> itFil = dataSet.getFilters().iterator(); itFil.hasNext();)
      {
        final Filter filter = itFil.next();
        if (filter.getNonPersistedSql() != null)
        {
          // restore backup copy
          filter.setSqlExpression(filter.getNonPersistedSql());
        }
      }
    }
    mInterface.getTargetDataStore().populatePersistedColumns();
    for (final Iterator<TargetColumn> itCol = mInterface.getTargetDataStore().getColumns()
        .iterator(); itCol.hasNext();)
    {
      final TargetColumn targetColumn = itCol.next();
      targetColumn.populatePersistedMappings();
    }
    // dummy call to rebuild flow constraint cache
    mInterface.getTargetDataStore().getFlowConstraints();

    try
    {
      checkInterfaceConsistency();
    } catch (final OdiInterfaceNotReadyForPersistException ex)
    {
      // the interface is not usable on persist, if physical schema are unknown
      JAVA_LOGGER.log(OdiLevels.FINE, "Interface is not consistent at persist time", ex);
      // An inconsistent interface is marked in error before the exception reaches the caller.
      markInterface(true);
      throw ex;
    }

    // check interface name unic
    final HashSet<OdiInterface> allInterfaces = new HashSet<OdiInterface>();
    allInterfaces.addAll(mInterface.getFolder().getInterfaces());
    // not necessarily in the Interface's project
    allInterfaces.addAll(((IOdiInterfaceFinder) mOdiEntityManager
        .getFinder(OdiInterface.class)).findByName(mInterface.getName(), mInterface.getFolder()
        .getProject().getCode(), mInterface.getFolder().getName()));

    // check that no other interface exists with same name
    for (final Iterator<OdiInterface> iterator = allInterfaces.iterator(); iterator.hasNext();)
    {
      final OdiInterface odiInterface = iterator.next();
      if (odiInterface != mInterface
          && odiInterface.getInterfaceId() != null
          && !odiInterface.getInterfaceId().equals(mInterface.getInterfaceId())
          && odiInterface.getName().equals(mInterface.getName()))
      {
        throw new OdiInterfaceNotReadyForPersistException(new InterfaceExceptionMsgHandle(
            "INTERFACE_WITH_SAME_NAME_EXISTS"));
      }
    }

    // remove LKMs from staging area which are not needed for the interface
    if (mInterface.getStagingArea().getLKM() == null && mInterface.getStagingArea().getActualLKM() != null)
    {
      mInterface.getStagingArea().setLKM(null);
    }

    // ---------------------------- //
    // check all issues for critical
    // ---------------------------- //
    boolean oneCriticalError = false;

    for (final Iterator<IInterfaceIssue> it = getAllCurrentIssues().iterator(); it.hasNext();)
    {
      final IInterfaceIssue issue = it.next();
      // first check for fatal ones to raise exceptions
      if (IInterfaceIssue.Severity.FATAL.equals(issue.getSeverity()))
      {
        // the interface is not usable on persist, if physical schema are unknown
        markInterface(true);
        throw new OdiInterfaceFatalIssueException(issue);
      } else if (issue.getSeverity().compareTo(IInterfaceIssue.Severity.CRITICAL) >= 0)
      {
        // we can persist a non critical interface, we just want to mark errors
        // make object traces for mark on persist
        JAVA_LOGGER.log(OdiLevels.INFO, "Interface {0} has critical error: {1}.",
            new String[]
            {
                mInterface.getName(), issue.getMsg() });
        // one critical warning, break
        oneCriticalError = true;
        break;
      }
    }

    // the interface is not usable on persist, if physical schema are unknown
    markInterface(oneCriticalError);

    // ---------------------------- //
    // persist the interface
    // ---------------------------- //
    mOdiEntityManager.persist(getOdiInterface());

    // Now delete the corrected missing references
    if (getMissingRefsManager().getCorrectedMissingRefs().length > 0)
    {
      new DwgObjectTemplate(getOdiInstance())
          .execute(new WorkRepositoryDwgObjectCallbackWithoutResult()
          {

            public void doActionWithoutResult(final DwgSecurityManager pSecurityToken,
                final DwgConnectConnection pMasterRepository,
                final DwgConnectConnection pWorkRepository) throws SQLWorkReposException,
                SQLMasterReposException
            {

              try
              {
                SnpsMissingRefDeleter.deleteSnpsMissingRefFromRepository(getMissingRefsManager()
                    .getCorrectedMissingRefs(), pWorkRepository, pMasterRepository,
                    pSecurityToken);
              } catch (final SecurityAccessException ex)
              {
                throw ex;
              } catch (final SQLException ex)
              {
                throw new SQLWorkReposException(ex);
              } catch (final Exception e)
              {
                throw new VetoActionException(new InterfaceExceptionMsgHandle(
                    "INTERFACE_HELPER_PREPARE_PERSIST_FAILURE"), e);
              }
            }

          });

      getMissingRefsManager().clearCorrectedMissingRefs();
    }
  }

  /**
   * Checks if the interface has some "false" state, like an empty name, a missing target data store
   * etc.
   *
   * @throws OdiInterfaceNotReadyForPersistException if the interface is not ready to be persisted.
   */
  private void checkInterfaceConsistency() throws OdiInterfaceNotReadyForPersistException
  {
    // verify that the interface name is not null
    if (mInterface.getName() == null || mInterface.getName().length() == 0)
    {
      throw new OdiInterfaceNotReadyForPersistException(new InterfaceExceptionMsgHandle(
          "INTERFACE_NO_NAME"));
    }

    // verify that the target name is not null
    if (mInterface.getTargetDataStore().getName() == null
        || mInterface.getTargetDataStore().getName().length() == 0)
    {
      throw new OdiInterfaceNotReadyForPersistException(new InterfaceExceptionMsgHandle(
          "TEMP_TGT_DS_NO_NAME"));
    }

    // that the staging logical schema is not null. Staging area physical schema once target is
    // set cannot be null
    if (mInterface.getStagingArea().getLogicalSchema() == null)
    {
      throw new OdiInterfaceNotReadyForPersistException(
          new InterfaceExceptionMsgHandle("INTF_NO_LSCHEMA"));
    }
  }

  /**
   * Helper method to set some interface as valid or not.
   *
   * @param pInError true: interface has an error which make the interface not usable for code
   *          generation and editing until fixed, false: the interface can perfectly be used as is.
   */
  private void markInterface(final boolean pInError)
  {
    if (pInError)
    {
      // the interface is not usable on persist, if physical schema are unknown
      if (!mInterface.hasObjTrace())
      {
        new ObjTrace(mInterface);
      }
    } else
    {
      // the interface is valid: remove its traces
      if (mInterface.hasObjTrace())
      {
        mOdiEntityManager.removeAll(mInterface.getObjTraces());
        mInterface.clearObjTraces();
      }
    }
  }

  /**
   * @see oracle.odi.interfaces.interactive.IInteractiveInterfaceHelper#areSourceSetsDirty()
   */
  public boolean areSourceSetsDirty()
  {
    if (mInterface.shouldRedirect())
    {
      // always do the computation in 12c mode. Consider sourceset always dirty
      return true;
    }
    return mSourceSetComputer.areSourceSetsDirty();
  }

  /**
   * @see oracle.odi.interfaces.interactive.IInteractiveInterfaceHelper#
   *      getReferenceManagerToDataStoreXRefs()
   */
  public IReferenceManager getReferenceManagerToDataStoreXRefs()
  {
    return mReferenceManagerToDataStoreXRefs;
  }

  /**
   * @see oracle.odi.interfaces.interactive.IInteractiveInterfaceHelper#
   *      getReferenceManagerToDataStoreAttached()
   */
  public IReferenceManager getReferenceManagerToDataStoreAttached()
  {
    return mReferenceManagerToDataStoreAttached;
  }

  /**
   * @see oracle.odi.interfaces.interactive.IInteractiveInterfaceHelper#
   *      getReferenceManagerToSourceColumn()
   */
  public IReferenceManager getReferenceManagerToSourceColumn()
  {
    return mReferenceManagerToSourceColumn;
  }

  public IReferenceManager getReferenceManagerToDataStoreFull()
  {
    return mReferenceManagerToDataStoreFull;
  }

  public ReferenceManagerLookups getLookupsManager()
  {
    return mReferenceManagerLookups;
  }

  /**
   * @return the SourceSetCreator
   */
  public ISourceSetCreator getSourceSetCreator()
  {
    return mSourceSetCreator;
  }

  /**
   * @return the SourceSetNameProvider
   */
  public ISourceSetNameProvider getSourceSetNameProvider()
  {
    return mSourceSetNameProvider;
  }

  /**
   * Returns the language to use for the helper while editing some technology. Options always have
   * the same language.
   *
   * @param pInstance the ODI instance for the language to know the context of the case.
   * @param pTechnology the technology to get the language for (or null to have the default language)
   * @return the language to use for the editing, the comparison or exchange of technologies.
   */
  public static SnpsLanguage getLanguageForTechnology(final OdiTechnology pTechnology, final OdiInstance pInstance)
  {
    // The cache is keyed by technology name and is emptied whenever the language caches are reset.
    // A null technology always gets a new default language, which is not cached.
    SnpsLanguage language = pTechnology == null ? new LanguageProviderImpl(pInstance)
        .getDefaultSnpsLanguage() : sLanguageCache.get(pTechnology.getName());
    if (language == null)
    {
      // An entry that is still null after the lookup is looked up again on every call.
      sLanguageCache.put(pTechnology.getName(), language = new LanguageProviderImpl(pInstance)
          .getSnpsLanguageByTechnologyName(pTechnology.getInternalName()));
    }
    return language;
  }

  /**
   * @param pExecutableTextHolder the text holder to ge the language from.
   * @return the language to use for the editing, the comparison or exchange of technologies.
   */
  public SnpsLanguage getLanguageForTextHolder(
      final IExecutableTextHolder pExecutableTextHolder)
  {
    final OdiLogicalSchema schema = getLogicalSchemaForTextHolder(getOdiInterface(),
        pExecutableTextHolder);
    if (schema == null)
    {
      // null if the staging area has not been defined yet
      return null;
    }
    return getLanguageForTechnology(schema.getTechnology(), mOdiInstance);
  }

  public IMappingPersistencePolicy getMappingPersistencePolicy()
  {
    return mMappingPersistencePolicy;
  }

  public OdiInstance getOdiInstance()
  {
    return mOdiInstance;
  }

  /**
   * Computes execution area for the interface.
   */
  private synchronized void computeExecutionAreas() throws InexistentMappingException
  {
    final IExecutionArea workExecutionArea = new InterfaceExecutionArea(
        getStagingAreaPhysicalSchema(getOdiInterface()).getDataServer());
    IExecutionArea targetExecutionArea;
    // When the target and the staging area share a data server, they share one execution area
    // instance, so identity comparisons treat them as the same area.
    if (getTargetDataStorePhysicalSchema(getOdiInterface()).getDataServer().equals(
        getStagingAreaPhysicalSchema(getOdiInterface()).getDataServer()))
    {
      targetExecutionArea = workExecutionArea;
    } else
    {
      targetExecutionArea = new InterfaceExecutionArea(getTargetDataStorePhysicalSchema(
          getOdiInterface()).getDataServer());
    }

    mSubComponentToElementInExecutionArea.clear();

    for (final Iterator<DataSet> dataSetIt = mInterface.getDataSets().iterator(); dataSetIt
        .hasNext();)
    {
      final DataSet pDataSet = dataSetIt.next();

      final Collection<SourceDataStore> sourceDataStores = pDataSet.getSourceDataStores();
      final Set<SourceDataStore> allDS = SetWithObjectWrappers
          .getBasicHashSet(new HashHelperIdentityHashCode<SourceDataStore>());
      allDS.addAll(sourceDataStores);
      // Sources are partitioned into execution areas. Each pass takes an unassigned datastore and
      // grows its area through SOURCE clauses to other datastores on the same server. An unmapped
      // datastore gets its own area with a null server.
      while (!allDS.isEmpty())
      {
        final SourceDataStore ds = allDS.iterator().next();
        try
        {
          final IExecutionArea executionArea = new InterfaceExecutionArea(
              getSourceDataStorePhysicalSchema(ds).getDataServer());
          growSet(executionArea, ds, allDS);
        } catch (final InexistentMappingException ex)
        {
          // this is an error
          addComponentToExecutionArea(ds, new InterfaceExecutionArea(null));
          // remove the invalid datastore
          allDS.remove(ds);
        }
      }
      for (final Iterator<GenericClause> genI = pDataSet.getGenericClauses().iterator(); genI
          .hasNext();)
      {
        final GenericClause genericClause = genI.next();
        // check enabled
        if (genericClause.isEnabled())
        {
          if (genericClause.getExecutionLocation().equals(OdiInterface.ExecutionLocation.WORK))
          {
            addComponentToExecutionArea(genericClause, workExecutionArea);
          }
          // other types do not participate to EA determination
        }
      }
      for (final Iterator<TargetMapping> spaceMappingIterator = pDataSet.getMappings().iterator(); spaceMappingIterator
          .hasNext();)
      {
        final TargetMapping targetMapping = spaceMappingIterator.next();
        // check enabled
        if (targetMapping.getTargetColumn().isEnable())
        {
          if (targetMapping.getExecutionLocation().equals(OdiInterface.ExecutionLocation.SOURCE))
          {
            // retrieve the data store involved in the mapping
            final IReference[] references = getReferenceManagerToDataStoreFull()
                .getReferencesFrom(
                    ExecutableTextHolderFactory.getExecutableTextHolderFor(targetMapping));
            IExecutionArea executionArea = null;
            // A SOURCE mapping is placed only when all the datastores it references share one
            // area. Mixed areas, or no references at all, leave it unplaced.
            for (int i = 0; i < references.length; i++)
            {
              final SourceDataStore sourceDataStore = (SourceDataStore) references[i]
                  .getReferencedObject();
              if (executionArea == null)
              {
                executionArea = getExecutionAreaInternal(sourceDataStore);
              } else if (getExecutionAreaInternal(sourceDataStore) != executionArea)
              {
                executionArea = null;
                break;
              }
            }
            if (executionArea != null)
            {
              addComponentToExecutionArea(targetMapping, executionArea);
            }
          } else
          {
            // work mapping
            addComponentToExecutionArea(targetMapping, workExecutionArea);
          }
        }
      }
      // This loop runs once for each data set, so target columns are placed again each time and
      // the last placement is kept.
      for (final Iterator<TargetColumn> targetColumnIt = mInterface.getTargetDataStore().getColumns()
          .iterator(); targetColumnIt.hasNext();)
      {
        final TargetColumn targetColumn = targetColumnIt.next();
        // check enabled and have location (all columns)
        if (targetColumn.isEnable() && targetColumn.getExecutionLocation() != null)
        {
          addComponentToExecutionArea(targetColumn, targetExecutionArea);
        }
      }
    }
    // The map is keyed by identity, so distinct subcomponents that compare as equal keep separate
    // areas.
    mExecutionAreasDirty = false;
  }

  /**
   * Grows a set from the parameter datastore. All datastore part of the request involve only
   * datastores from the same execution area.
   *
   * @param pExecutionArea the execution area in which the datastores are involved.
   * @param pFeedSourceDataStore the datastore to start the set calculation from.
   * @param pAllDataStores the remaining datastores not yet attributed to any execution area.
   *          They should not belong to another execution area. The datastores that will from the
   *          new set are removed from this set.
   */
  private void growSet(final IExecutionArea pExecutionArea,
      final SourceDataStore pFeedSourceDataStore, final Set<SourceDataStore> pAllDataStores)
  {
    addComponentToExecutionArea(pFeedSourceDataStore, pExecutionArea);
    pAllDataStores.remove(pFeedSourceDataStore);

    // read through all references to other datastores from joins, filters, genericclause... / key
    // based
    // TODO: account for lookup (there is no more key based)
    // integrity to that datastore and grow set
    // there is no need to account for target contry it will always go in work execution area
    // or target execution area
    final IReference[] referencesToThisDataStore = getReferenceManagerToDataStoreFull()
        .getReferencesTo(pFeedSourceDataStore);

    for (int iToThis = 0; iToThis < referencesToThisDataStore.length; iToThis++)
    {
      final IExecutableTextHolder referencer = referencesToThisDataStore[iToThis].getReferencer();

      if (referencer.getInterfaceSubComponent() instanceof GenericClause)
      {
        final GenericClause genericClause = (GenericClause) referencer.getInterfaceSubComponent();

        // An already placed clause is skipped. This prevents endless recursion between datastores
        // that reference each other.
        if (genericClause.isEnabled()
            && genericClause.getExecutionLocation().equals(OdiInterface.ExecutionLocation.SOURCE)
            && getExecutionAreaInternal(genericClause) == null)
        {
          // handle the case for the sql piece: clauses should not look more
          // than
          // once in the tree (is always the case but just in case because here we
          // add a component to an execution area in most of the cases again)
          addComponentToExecutionArea(genericClause, pExecutionArea);
          final IReference[] referencesToOtherDataStores = getReferenceManagerToDataStoreFull()
              .getReferencesFrom(referencer);
          for (int iToOthers = 0; iToOthers < referencesToOtherDataStores.length; iToOthers++)
          {
            final SourceDataStore otherDS = (SourceDataStore) referencesToOtherDataStores[iToOthers]
                .getReferencedObject();
            try
            {
              // A datastore reached through a clause joins this area only if it is on the same
              // server and is still unassigned.
              if (getSourceDataStorePhysicalSchema(otherDS).getDataServer().equals(
                  pExecutionArea.getDataServer())
                  && pAllDataStores.contains(otherDS))
              {
                growSet(pExecutionArea, otherDS, pAllDataStores);
              }
            } catch (final InexistentMappingException ex)
            {
              // another datastore is not valid, continue for this one
            }
          }
        }
      }
    }
  }

  /**
   * Adds the parameter component to the parameter execution area.
   *
   * @param pInterfaceSubComponent the subcomponent to add
   * @param pExecutionArea the execution area
   */
  private void addComponentToExecutionArea(
      final IInterfaceSubComponent pInterfaceSubComponent, final IExecutionArea pExecutionArea)
  {
    final IElementInExecutionArea element = new InterfaceElementInExecutionArea(
        pInterfaceSubComponent);
    element.setExecutionArea(pExecutionArea);
    pExecutionArea.addElement(element);
    mSubComponentToElementInExecutionArea.put(pInterfaceSubComponent, element);
  }

  /**
   * @see oracle.odi.interfaces.interactive.IInteractiveInterfaceHelper#getExecutionArea(IInterfaceSubComponent)
   */
  public IExecutionArea getExecutionArea(final IInterfaceSubComponent pInterfaceSubComponent)
      throws InexistentMappingException
  {
    if (mExecutionAreasDirty)
    {
      computeExecutionAreas();
    }
    return getExecutionAreaInternal(pInterfaceSubComponent);
  }

  /**
   * Get the execution area given some component, no check for validity to lighten the task.
   *
   * @param pInterfaceSubComponent the component to now the execution area for
   * @return the execution area or null if no execution area exists for the parameter subcomponent
   */
  private IExecutionArea getExecutionAreaInternal(
      final IInterfaceSubComponent pInterfaceSubComponent)
  {
    final IElementInExecutionArea elementInExecutionArea = mSubComponentToElementInExecutionArea
        .get(pInterfaceSubComponent);
    return elementInExecutionArea == null ? null : elementInExecutionArea.getExecutionArea();
  }

  /**
   * @see oracle.odi.interfaces.interactive.IInteractiveInterfaceHelper#getExecutionAreas(DataSet)
   */
  public Collection<IExecutionArea> getExecutionAreas(final DataSet pDataSet)
      throws InexistentMappingException
  {
    if (mExecutionAreasDirty)
    {
      computeExecutionAreas();
    }
    final Collection<IExecutionArea> executionAreas = SetWithObjectWrappers
        .getBasicHashSet(new HashHelperIdentityHashCode<IExecutionArea>());
    for (final Iterator<SourceDataStore> it = pDataSet.getSourceDataStores().iterator(); it
        .hasNext();)
    {
      final SourceDataStore sourceDataStore = it.next();
      // A datastore with no area adds a null entry to the result.
      executionAreas.add(getExecutionAreaInternal(sourceDataStore));
    }
    return executionAreas;
  }

  /**
   * Choose the KM for the given project and source/destination technologies.
   * <p>
   * The compatible KMs are ranked: project KMs first, then KMs whose default technologies match,
   * then default KMs.
   * <p>
   *
   * @param pProjectCode the project code to use for KM selection.
   * @param pEntityManager the entity manager to get the KM repository.
   * @param pSourceTechnology the source technology to accept KMs for.
   * @param pDestinationTechnology the destination technology to accept KMs for.
   * @param pKMClass the kind of KM to look for.
   * @param pMultiConnexion whether a multi-connection KM is required.
   * @return the KM for the interface, or null if no default is suitable. This KM is necessarily
   *         compatible with the technology pair given. If there are several possibilities, it
   *         returns the best ranked one.
   */
  public static OdiKM<?> chooseKM(final String pProjectCode, final IOdiEntityManager pEntityManager,
      final OdiTechnology pSourceTechnology, final OdiTechnology pDestinationTechnology,
      final Class pKMClass, final boolean pMultiConnexion)
  {
    final AbstractOdiProcedureFinderImpl<?> finder = (AbstractOdiProcedureFinderImpl<?>) pEntityManager
        .getFinder(pKMClass);

    // The multi-connection flag is passed to the finder only for IKMs. The KMFilter below applies
    // it to every KM kind.
    Boolean multiTechno = null;
    if (OdiIKM.class.equals(pKMClass))
    {
      // multi-techno does not exist for other kinds of KMs
      multiTechno = pMultiConnexion ? Boolean.TRUE : Boolean.FALSE;
    }

    final Collection<? extends OdiKM<?>> kms = (Collection) finder.findByDefaultTechnologiesPair(pProjectCode,
        pSourceTechnology == null ? null : pSourceTechnology.getInternalName(),
        pDestinationTechnology == null ? null : pDestinationTechnology.getInternalName(),
        multiTechno);

    final ISnpsObjectFilter filter = new KMFilter(pMultiConnexion, pSourceTechnology,
        pDestinationTechnology);

    List<? extends OdiKM<?>> list = new ArrayList<OdiKM<?>>(SnpsCollections
        .createFilteredCollection(new PrivilegedObjectCollectionWrapper(kms), filter));

    // remove all 10g KMs (keep only 11g)
    for (final Iterator<? extends OdiKM<?>> iter = list.iterator(); iter.hasNext();)
    {
      final OdiKM<?> km = iter.next();
      if (km instanceof ComponentKM)
      {
        final ComponentKM<?> compKm = (ComponentKM<?>) km;
        if (!compKm.is11gKM())
        {
          // remove the 10g
          iter.remove();
        }
      }
    }

    Collections.sort(list, new Comparator<OdiKM<?>>()
    {
      public int compare(final OdiKM<?> pKM1, final OdiKM<?> pKM2)
      {
        return new Integer(computeMatch(pKM1)).compareTo(new Integer(computeMatch(pKM2)));
      }

      // The score gives 100 for a project KM (not global), 10 for a matching source technology on
      // a multi-connection KM, 10 for a matching target technology and 1 for the default flag. For
      // example, a project KM that matches the target and is the default scores 111, which beats a
      // global KM matching both technologies at 21.
      private int computeMatch(final OdiKM<?> pKM)
      {
        int matching = 0;
        if (!pKM.isGlobal())
        {
          matching += 100;
        }
        if (pKM.isMultiConnectionSupported()
            && (pKM.getDefaultSourceTechnology() != null && pKM.getDefaultSourceTechnology()
                .equals(pSourceTechnology)))
        {
          matching += 10;
        }
        if (pKM.getDefaultTargetTechnology() != null
            && pKM.getDefaultTargetTechnology().equals(pDestinationTechnology))
        {
          matching += 10;
        }
        if (pKM.isDefaultKM())
        {
          matching++;
        }
        return matching;
      }
    });
    if (list.size() > 0)
    {
      // The list is sorted in ascending order, so the last element is the best. Ties keep the
      // finder's order, and the last of them is taken.
      return list.get(list.size() - 1);

    }
    return null;
  }

  /**
   * Getter for context manager. It can be used do compute the source objects (data stores and
   * columns) for expressions to use for parsing and resolving the cross references.
   *
   * @return the manager that will partition all source columns among data-stores and groups.
   */
  public ContextManager getContextManager()
  {
    return mContextManager;
  }

  /**
   * Decide where to compute an expression involving two source datastores: SOURCE when both are
   * on the same data server whose technology supports joins, WORK otherwise.
   *
   * @param pSrcDataStore1 the first source datastore
   * @param pSrcDataStore2 the second source datastore
   * @return the possible location given both datastores are sources
   */
  public static OdiInterface.ExecutionLocation computeExecutionLocationForDatastores(
      final SourceDataStore pSrcDataStore1, final SourceDataStore pSrcDataStore2)
  {
    OdiInterface.ExecutionLocation executionLocation = OdiInterface.ExecutionLocation.WORK;
    OdiPhysicalSchema sourcePhysicalSchema = null;
    try
    {
      sourcePhysicalSchema = getSourceDataStorePhysicalSchema(pSrcDataStore1);
    } catch (final InexistentMappingException ime)
    {
      sourcePhysicalSchema = null;
    }

    OdiPhysicalSchema targetPhysicalSchema = null;
    try
    {
      targetPhysicalSchema = getSourceDataStorePhysicalSchema(pSrcDataStore2);
    } catch (final InexistentMappingException ime)
    {
      targetPhysicalSchema = null;
    }

    // let on work area for the case that no mapping was found somewhere
    if (sourcePhysicalSchema != null && targetPhysicalSchema != null
        && sourcePhysicalSchema.getDataServer() == targetPhysicalSchema.getDataServer()
        && !sourcePhysicalSchema.getDataServer().getTechnology().getSqlJoinCapability().equals(
            OdiTechnology.SqlJoinCapability.NONE))
    {
      executionLocation = OdiInterface.ExecutionLocation.SOURCE;
    }
    return executionLocation;
  }

  /**
   * @return the odiEntityManager
   */
  public IOdiEntityManager getEntityManager()
  {
    return mOdiEntityManager;
  }

  /**
   * Manage the removal of the target mapping for garbage collector (undo/preparePersist).
   *
   * @param pMapping the mapping being removed
   */
  public void removeTargetMapping(final TargetMapping pMapping)
  {
    // Only the first removed mapping for each column and data set is kept, so the state from
    // before the removal can be restored later.
    if (mGarbageDestroyedObject)
    {
      Map<TargetColumn, TargetMapping> map = mGarbageTargetMapping.get(pMapping.getParentDataSet());
      if (map == null) {
        map = MapWithObjectWrappers.getBasicHashMap(new HashHelperIdentityHashCode<TargetColumn>());
        mGarbageTargetMapping.put(pMapping.getParentDataSet(), map);
      }      
      // store the first Target Mapping (shouldn't be more at this step)
      if (!map.containsKey(pMapping.getTargetColumn())) {
        map.put(pMapping.getTargetColumn(),pMapping);
      }
    }
    pMapping.getTargetColumn().removeTargetMapping(pMapping);
    pMapping.getParentDataSet().removeMapping(pMapping);
    if (pMapping.getSourceSet() != null)
    {
      pMapping.getSourceSet().removeMapping(pMapping);
    }

  }

  /**
   * Creates a target mapping for the interface.
   *
   * @param pDataSet the dataset to add to
   * @param pColumn the target column
   * @param pLocation the location
   * @param pText the text for the target column (or a string)
   * @return the created target mapping, there are simpleObject, query and attribute mapping.
   */
  public TargetMapping createTargetMapping(final DataSet pDataSet, final TargetColumn pColumn,
      final OdiInterface.ExecutionLocation pLocation, final Object pText)
  {
    TargetMapping mapping = null;
    if (pText instanceof String)
    {
      mapping = new TargetMapping(pDataSet, pColumn, (String) pText, pLocation);
    } else
    {
      mapping = new TargetMapping(pDataSet, pColumn, (Expression) pText, pLocation);
    }
    // Adding a mapping changes the attribute order of the data set. Failures are handed to the
    // interface's own handler and not thrown.
    try
    {
      mInterface.getInterfaceToMappingHelper().reorderDataSetAttributes(pDataSet);
    } catch (final Exception e)
    {
      // need to handle exceptions of 12c object creation
      mInterface.handleException(e);
    }
    return mapping;
  }

  public void performRefreshDataStores()
  {
    final OdiDataStore target = getOdiInterface().getTargetDataStore().getUnderlyingOdiDataStore();
    // The target is refreshed through a normal action, so it is undoable and reported. Performing
    // the action marks the interface in error until it is persisted.
    if (target != null)
    {
      performAction(new InterfaceActionSetTargetDataStore(target,
          new MappingMatchPolicyColumnName(), new AutoMappingComputerLazy(),
          new AutoMappingComputerLazy(), new TargetKeyChooserPrimaryKey()));
    }
    for (final DataSet dataSet : getOdiInterface().getDataSets())
    {
      for (final SourceDataStore sourceDs : dataSet.getSourceDataStores())
      {
        sourceDs.refreshColumns();
      }
    }
    // refresh context manager caches for deleted sources
    mContextManager.refreshDatastores();
    for (final DataSet dataSet : getOdiInterface().getDataSets())
    {
      recomputeSQLTexts(dataSet);
    }
  }

  public SnpsMissingRefsManager getMissingRefsManager()
  {
    return mMissingRefsManager;
  }

}
