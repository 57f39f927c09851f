package oracle.odi.core.service.merge;

import com.torrorix.core.SecurityAccessException;
import com.torrorix.core.SnpsNamespaceException;
import com.torrorix.dwg.DwgExportSummary;
import com.torrorix.dwg.DwgImportObjectNames;
import com.torrorix.dwg.DwgLink;
import com.torrorix.dwg.DwgObject;
import com.torrorix.dwg.DwgToParentLink;
import com.torrorix.dwg.IDwgMasterPersistableEntity;
import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.IMergeObject;
import com.torrorix.dwg.dbobj.SnpChildFCO;
import com.torrorix.dwg.dbobj.SnpLinkMergeMergeObject;
import com.torrorix.dwg.dbobj.SnpLocRep;
import com.torrorix.dwg.dbobj.SnpMerge;
import com.torrorix.dwg.dbobj.SnpMergeObject;
import com.torrorix.dwg.dbobj.SnpMergeObjectW;
import com.torrorix.dwg.dbobj.SnpRemRep;
import com.torrorix.dwg.diffing.DwgComparator;
import com.torrorix.dwg.diffing.DwgObjectWrapperWithChildren;
import com.torrorix.dwg.diffing.IOdiComparator;
import com.torrorix.dwg.diffing.IOdiDiffNode;
import com.torrorix.dwg.diffing.IOdiFieldWrapper;
import com.torrorix.dwg.diffing.IOdiObjectWrapperWithChildren;
import com.torrorix.dwg.diffing.OdiDiffUtils;
import com.torrorix.dwg.diffing.OdiSmartDiffException;
import com.torrorix.dwg.diffing.resources.Messages;
import com.torrorix.dwg.smartie.SmartImportUtil;
import com.torrorix.repository.manager.RepositoryManager;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.sql.DbInt;
import com.torrorix.sql.SnpsConnection;
import com.torrorix.sql.SnpsParam;
import com.torrorix.tools.core.exception.SnpsSimpleMessageException;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import oracle.odi.core.OdiInstance;
import oracle.odi.core.persistence.dwgobject.DwgObjectTemplate;
import oracle.odi.core.persistence.dwgobject.IMasterMaybeWorkRepositoryDwgObjectCallback;
import oracle.odi.core.persistence.dwgobject.IMasterRepositoryDwgObjectCallback;
import oracle.odi.core.persistence.dwgobject.IWorkRepositoryDwgObjectCallback;
import oracle.odi.core.persistence.transaction.ITransactionStatus;
import oracle.odi.core.persistence.transaction.ITransactionDefinition;
import oracle.odi.core.persistence.transaction.support.DefaultTransactionDefinition;
import oracle.odi.core.persistence.transaction.support.ITransactionCallback;
import oracle.odi.core.persistence.transaction.support.TransactionTemplate;
import oracle.odi.core.repository.RepositoryAccessException;
import oracle.odi.core.service.deployment.DeploymentUtils;
import oracle.odi.core.service.vcs.exceptions.OdiVcsConfigException;
import oracle.odi.core.service.vcs.generic.OdiVcsType;
import oracle.odi.core.service.vcs.generic.OdiVcsVersionInfo;
import oracle.odi.core.service.vcs.generic.adapter.impl.IOdiVersionInfo;
import oracle.odi.core.service.vcs.generic.adapter.impl.OdiVersionInfo;
import oracle.odi.core.service.vcs.generic.config.OdiVcsConfiguration;
import oracle.odi.core.service.vcs.generic.config.OdiVcsConfigurationInfo;
import oracle.odi.core.service.vcs.generic.config.OdiVcsRepositoryConfiguration;
import oracle.odi.core.service.vcs.generic.delegate.IOdiVcsDelegate;
import oracle.odi.core.service.vcs.generic.delegate.OdiVcsDelegate;
import oracle.odi.core.service.vcs.generic.exceptions.OdiVcsException;
import oracle.odi.core.service.vcs.generic.utils.OdiVcsUtils;
import oracle.odi.core.service.vcs.operations.OdiVcsPathSeperatorFactory;
import oracle.odi.core.service.vcs.svn.adapter.impl.OdiSvnRepositoryInfo;
import oracle.odi.core.service.vcs.svn.config.OdiSvnRepositoryConnection;
import oracle.odi.internal.util.ErrorMessageUtils;
import oracle.odi.internal.util.OdiLogger;
import oracle.odi.util.OdiFeatureSelector;

/**
 * Merges ODI repository objects with the versions of these objects held in a
 * version control system branch or tag, and keeps track of the merge and its
 * conflicts in the merge tables of the repositories.
 */
public class SmartMergeService
{
  /**
   * Caches isResolveConflictForPull's answer under each merge name. It is private to this class
   * and only written by put, so an entry lasts as long as the class is loaded and is replaced only
   * when the same merge name is computed again.
   */
  private static HashMap<String, Boolean> mergeNameMap =
                             new HashMap<String, Boolean>();
  /**
   * Type codes stored as the source and target types of an SnpMerge row. createMerge derives the
   * target type from them, internalBeginMerge and isResolveConflictForPull test for the tag code,
   * and setMergeComplete compares source and target types.
   */
  public static final String MERGE_TYPE_BRANCH = "B";
  public static final String MERGE_TYPE_TAG = "L";
  public static final String MERGE_TYPE_TRUNK = "T";
  public static final String MERGE_TYPE_CONTAINER = "C"; 
  public static final String MERGE_COMMIT_MSG  = "Adding object which is new to target repository";
  /**
   * Pattern for the timestamp at the end of a container merge name: four-digit year, month and
   * day, an underscore, then hours, minutes and seconds.
   */
  private static final String DEFAULT_DATE_FORMAT = "yyyyMMdd_HHmmss";
  protected static final String EMPTY_STRING = "";
  private static final char DELIMITER = '.';
  
  private static OdiLogger logger = OdiLogger.getLogger("oracle.odi.core.service.merge");
  
  /**
   * Child conflict counts per container, gathered during one begin pass. Keys are the container
   * objects themselves, so lookups rely on DwgObject equality; a count starts at 0 and grows by
   * one for each conflicting descendant reported through propagateConflictToParentContainer.
   */
  private static Map<DwgObject, Long> mParentChildConflictCache = null;
  /**
   * Source VCS version of each cached container, keyed by global id.
   * processParentChildConflictCache passes it on as the from-version of the container's merge
   * object; a container reached only through a child has no entry.
   */
  private static Map<String, IOdiVersionInfo> mParentVersionInfoCache = null;
  private static Set<String> mContainersWithAttrConflict = null;
  /**
   * Global ids of containers that exist in the repository but that the comparator flagged as
   * missing from the source; their merge objects are written with status D.
   */
  private static Set<String> mContainersDeletedFromSrc = null;
  /**
   * Global ids of containers added as new during the pass whose import left a difference; their
   * merge objects are written with status A.
   */
  private static Set<String> mContainersWithAddConflict = null;
  /**
   * Import issue message per container global id, copied onto that container's merge object when
   * the cache is processed.
   */
  private static Map<String,String> mContainersMergeIssueMsgs = null;
  /**
   * Resource bundle from which the parent-not-found import message is built, so
   * processChildNodesForContainerMerge can compare an exception's message with it.
   */
  private static final String CORE_MESSAGES_BUNDLE_NAME = "oracle/odi/core/resources/messages";

  /**
   * Issue text left by the last failed import in internalImportVCSVersion. A successful import
   * does not reset it, so a caller that wants only the result of its own import must clear it
   * first, as insertMergeResultObject does.
   */
  private static String mMergeIssueDesc = null;


  /**
   * Method to check for already in progress merge operation. If there is in
   * progress merge for a master repository, another merge operation cannot be
   * started. This method is used to check this scenario.
   * 
   * @param pOdiInstance - OdiInstance
   * @throws OdiSmartMergeException
   */
  public static void checkForAlreadyInProgressMerge(final OdiInstance pOdiInstance) throws OdiSmartMergeException
  {
    Vector<SnpMerge> inProgressMerges = getInProgressMerges(pOdiInstance);
    if( inProgressMerges !=null && !inProgressMerges.isEmpty())
    {
      // The exception carries a message key rather than a text, resolved from the diffing
      // resources.
      throw new OdiSmartMergeException(Messages.OSDM_ERROR_FOR_BEGIN_MERGE);
    }
  }

  /**
   * Starts a merge. Captures all the differences between the two branches and
   * saves them to ODI Repository for further user action.
   * 
   * @param pOdiInstance - OdiInstance
   * @param pMergeName - Merge name
   * @param pSrcBranchType - Source branch type. Allowed values are Trunk
   *          ("T"), Branch ("B") or Tag("L")
   * @param pSrcBranchName - Source branch name. If type is "T" (Trunk), name
   *          is not required.
   * @param pTgtBranchType - Target branch type. Allowed values are Trunk
   *          ("T"), Branch ("B") or Tag("L").
   * @param pObjectChangeDetection - performs object level change detection if
   *          set to true.
   * @param pThreeWayCompare - if set to true, a three way compare is
   *          performed.
   * @return SnpMerge - Merge information object.
   * @throws OdiVcsConfigException
   * @throws OdiSmartDiffException
   * @throws OdiSmartMergeException
   */
  public static SnpMerge beginMerge(final OdiInstance pOdiInstance, 
                                    final String pMergeName,
                                    final String pSrcBranchType,
                                    final String pSrcBranchName,
                                    final String pTgtBranchType,
                                    final Boolean pObjectChangeDetection,
                                    final Boolean pThreeWayCompare
  ) throws OdiVcsConfigException,
           OdiSmartDiffException,
           OdiSmartMergeException
  {
    checkForAlreadyInProgressMerge(pOdiInstance);
    
    Object obj = null;
    // The whole comparison, every import and every merge row insert happen inside this one
    // transaction and a work repository callback, which supplies the security token and both
    // master and work connections.
    obj = new TransactionTemplate(pOdiInstance.getTransactionManager()).execute(
                    new ITransactionCallback() 
                       {
                         public Object doInTransaction(ITransactionStatus pStatus) 
                            { 
                                DwgObjectTemplate template = new DwgObjectTemplate(pOdiInstance);
                                Object mobj = template.execute(
                                                    new IWorkRepositoryDwgObjectCallback() 
                                                                 {
                                                                   SnpMerge bm = null;
                                                                   public Object doAction(DwgSecurityManager pSecurityToken,
                                                                                          DwgConnectConnection pMasterRepository,
                                                                                          DwgConnectConnection pWorkRepository) 
                                                                    {
                                                                         try { 
                                                                              // The flags are unboxed here, so a null for either
                                                                              // one fails with a NullPointerException, which the
                                                                              // catch below wraps like any other failure.
                                                                              final boolean isUseObjectChangeDetection = pObjectChangeDetection.booleanValue();
                                                                              final boolean isUse3WayCompare = pThreeWayCompare.booleanValue();
                                                                              bm= internalBeginMerge(pOdiInstance,
                                                                                                     pMergeName,
                                                                                                     pSrcBranchType,
                                                                                                     pSrcBranchName,
                                                                                                     pWorkRepository,
                                                                                                     pMasterRepository, 
                                                                                                     pSecurityToken,
                                                                                                     isUseObjectChangeDetection,
                                                                                                     isUse3WayCompare
                                                                              );
                                                                         
                                                                         } catch (Exception e) {
                                                                           // doAction cannot throw checked exceptions, so any
                                                                           // failure from internalBeginMerge is wrapped in a
                                                                           // RuntimeException and leaves through the template's
                                                                           // execute call.
                                                                           throw new RuntimeException(e);
                                                                         }
                                                                         finally 
                                                                         {
                                                                           // The six static caches are cleared whether the
                                                                           // merge succeeded or failed, so the next begin pass
                                                                           // starts with empty counts and sets; mMergeIssueDesc
                                                                           // is not part of this reset.
                                                                           mParentChildConflictCache = null;
                                                                           mParentVersionInfoCache = null;
                                                                           mContainersWithAttrConflict = null;
                                                                           mContainersDeletedFromSrc = null;
                                                                           mContainersWithAddConflict = null;
                                                                           mContainersMergeIssueMsgs = null;
                                                                         }
                                                                         return bm;
                                                                    }
                                                                 });
                                return mobj;                                            
                              }
                       });
    
    // The result is null when a Git pull found no changed files, because internalBeginMerge then
    // returns before creating a merge row.
    return (SnpMerge)obj;
  }
  
  /**
   * This is an internal common method that is used to query snp_merge table
   * a where clause can be passed as argument to restrict the result.
   * @param pOdiInstance - OdiInstance
   * @param pParameters - array of SnpsParam
   * @param pWhereClause - where clause restricting the select output.
   * @return Vector<SnpMerge>
   */
  private static Vector<SnpMerge> internalQueryMerges(final OdiInstance pOdiInstance, 
                                                      final SnpsParam[] pParameters,
                                                      final String pWhereClause
  )
  {
    // Merge rows live in the master repository, so a master-only callback is enough here; null
    // parameters and a null where clause select every row, which getAllMerges relies on.
    Object obj = null;
     DwgObjectTemplate template = new DwgObjectTemplate(pOdiInstance);
     obj= template.execute(new IMasterRepositoryDwgObjectCallback() {
       public Object doAction(DwgSecurityManager pSecurityToken,
                              DwgConnectConnection pMasterRepository) {
         Vector<SnpMerge> snpMergeLst = new Vector<SnpMerge>();
         try
         {
           // The master connection serves as both repository and security connection; any
           // exception from the query is wrapped in a RuntimeException.
           snpMergeLst = SnpMerge.getObjectLst(pParameters,
                                               pMasterRepository, 
                                               pMasterRepository, 
                                               pSecurityToken, 
                                               pWhereClause);
         }catch(Exception e){throw new RuntimeException(e);}
         
         return snpMergeLst;
       }
       
     });
    
    Vector<SnpMerge> snpMergeLst = (Vector<SnpMerge>)obj;
    return snpMergeLst;
  }
  
  /**
   * This method returns all the merge operations of the master repository.
   * @param pOdiInstance - OdiInstance
   * @return {@link Vector<SnpMerge>}
   */
  public static Vector<SnpMerge> getAllMerges(OdiInstance pOdiInstance)
  {
    // Passing null for both filter arguments makes internalQueryMerges return all merge rows,
    // finished or not.
    return internalQueryMerges(pOdiInstance, null, null);
  }
  
  /**
   * This method returns all the merge operations in progress for master 
   * repository.
   * @param pOdiInstance - OdiInstance
   * @return {@link Vector<SnpMerge>}
   */
  public static Vector<SnpMerge> getInProgressMerges(OdiInstance pOdiInstance)
  {
    return internalQueryMerges(pOdiInstance, 
                               new SnpsParam[]{new SnpsParam("I",Types.VARCHAR)},
                               "MERGE_STATUS = :MERGE_STATUS");
  }
  
  /**
   * This method returns all the merge operations completed for master 
   * repository.
   * @param pOdiInstance - OdiInstance
   * @return {@link Vector<SnpMerge>}
   */
  public static Vector<SnpMerge> getCompletedMerges(OdiInstance pOdiInstance)
  {
    // C is the status that setMergeComplete and internalBeginMerge write once
    // isMergeProcessCompleted finds nothing pending.
    return internalQueryMerges(pOdiInstance, 
                               new SnpsParam[]{new SnpsParam("C",Types.VARCHAR)},
                               "MERGE_STATUS = :MERGE_STATUS");
  }
  
  /**
   * This method is used to get the merges from the given source branch into
   * the branch of the master repository.
   * @param pOdiInstance
   * @param sourceName
   */
  public static Vector<SnpMerge> getAllMereges(OdiInstance pOdiInstance,String sourceName)
  {
	// The target side is always the branch the master repository is attached to now, so the result
	// lists earlier merges between exactly this source and this target; processFiles uses it to
	// find the versions an object had at its last merge.
	String targetName = pOdiInstance.getMasterRepository().getVcsBranchName();  
	  
    Vector<SnpMerge> mergeList = internalQueryMerges(pOdiInstance, 
            new SnpsParam[]{new SnpsParam(sourceName,Types.VARCHAR,"SOURCE_BRANCH_NAME"),new SnpsParam(targetName,Types.VARCHAR,"TARGET_BRANCH_NAME")},
            "SOURCE_BRANCH_NAME = :SOURCE_BRANCH_NAME AND TARGET_BRANCH_NAME = :TARGET_BRANCH_NAME");
    
    return mergeList;
    
  }
  
  /**
   * This method is used to get the SnpMergeObject in the master repository
   * @param pOdiInstance
   * @param dwgObject
   */
  private static SnpMergeObject getLatestMasterMergeObject(final OdiInstance pOdiInstance, 
		                                                   final DwgObject dwgObject,
		                                                   final Vector<SnpMerge> mergeList)
  {
	    Object obj = null;
	     DwgObjectTemplate template = new DwgObjectTemplate(pOdiInstance);
	     obj= template.execute(new IMasterRepositoryDwgObjectCallback() {
	       public Object doAction(DwgSecurityManager pSecurityToken,
	                              DwgConnectConnection pMasterRepository) {
	         Vector<SnpMergeObject> snpMergeObjectLst = new Vector<SnpMergeObject>();
	         try
	         {
	        	// The object is matched by global id, so the same object is found across merges
	        	// even if its instance id changed.
	        	String objGuid = dwgObject.getGlobalId();

	            // mergeList must hold at least one merge, since an empty list produces MERGE_NAME
	            // in() in the clause; processFiles only calls this with a non-empty list.
	            String pWhereClause = getWhereClause(mergeList,SnpMergeObject.getStaticTableName());

				SnpsParam[] pParameters = new SnpsParam[]{new SnpsParam(objGuid,Types.VARCHAR, "INSTANCE_GUID")};
	           
	            snpMergeObjectLst = SnpMergeObject.getObjectLst(pParameters, 
	                                                pMasterRepository, 
	                                                pMasterRepository, 
	                                                pSecurityToken, 
	                                                pWhereClause);
	           
	         }catch(Exception e){throw new RuntimeException(e);}
	         
	         return snpMergeObjectLst;
	       }

	       });
	    
	    Vector<SnpMergeObject> snpMergeObjectLst = (Vector<SnpMergeObject>)obj;
	    
	    // Null is returned when the object took part in none of the listed merges, which leaves
	    // both last-merge versions null in processFiles.
	    if(snpMergeObjectLst != null && !snpMergeObjectLst.isEmpty())
	    {
	      return  snpMergeObjectLst.get(0);
	    }
	    
	    return null;
	  
  }
  
  /**
   * Builds the where clause selecting the latest merge object of an instance
   * among the given merges.
   * @param mergeList
   * @param tableName
   * @return
   */
  private static String getWhereClause(Vector<SnpMerge> mergeList, String tableName)
  {
    // Builds a comma separated list of quoted merge names for the IN list. For merges named M1 and
    // O'B the list becomes 'M1','O''B'; a null merge name is turned into the text null by
    // String.valueOf.
    StringBuffer inValues = new StringBuffer();
    for(SnpMerge merge:mergeList)
    {
      if(inValues.length() > 0)
       inValues.append(",");
      // quotes in merge names are doubled to keep the SQL literal intact
      inValues.append("'" + String.valueOf(merge.getMergeName()).replace("'", "''") + "'");
    }
    
     // INSTANCE_GUID appears twice and both places are bound from the one named parameter. The
     // subquery finds the highest merge object id of this instance within the listed merges and
     // the outer condition selects that row, so at most one row comes back per table.
     String pWhereClause = "INSTANCE_GUID = :INSTANCE_GUID"
                          + " AND I_MERGE_OBJ_ID = "
                          + "(SELECT max(I_MERGE_OBJ_ID) from " 
                          + tableName 
                          + " where MERGE_NAME in("
                          + inValues +")" 
                          + " And INSTANCE_GUID = :INSTANCE_GUID)";
    return pWhereClause;
  }
  
  /**
   * This method is used to get the SnpMergeObjectW in the work repository
   * @param pOdiInstance
   * @param dwgObject
   */
  private static SnpMergeObjectW getLatestWorkMergeObject(final OdiInstance pOdiInstance, 
		                                                   final DwgObject dwgObject,
		                                                   final Vector<SnpMerge> mergeList)
  {
	    Object obj = null;
	     DwgObjectTemplate template = new DwgObjectTemplate(pOdiInstance);
	     obj= template.execute(new IWorkRepositoryDwgObjectCallback() {
	       public Object doAction(DwgSecurityManager pSecurityToken,
	                              DwgConnectConnection pMasterRepository,
	                              DwgConnectConnection pWorkRepository) {
	         Vector<SnpMergeObjectW> snpMergeObjectLst = new Vector<SnpMergeObjectW>();
	         try
	         {
	        	 // Same selection as the master variant, run against the work table with the work
	        	 // connection as repository connection and the master connection for security.
	        	 String objGuid = dwgObject.getGlobalId();

	             String pWhereClause = getWhereClause(mergeList,SnpMergeObjectW.getStaticTableName());

				 SnpsParam[] pParameters = new SnpsParam[]{new SnpsParam(objGuid,Types.VARCHAR, "INSTANCE_GUID")};
		           
		            snpMergeObjectLst = SnpMergeObjectW.getObjectLst(pParameters, 
		                                                pWorkRepository, 
	                                                    pMasterRepository, 
		                                                pSecurityToken, 
		                                                pWhereClause);
	           
	         }catch(Exception e){throw new RuntimeException(e);}
	         
	         return snpMergeObjectLst;
	       }
	       
	     });
	    
	    Vector<SnpMergeObjectW> snpMergeObjectLst = (Vector<SnpMergeObjectW>)obj;
	    
	    if(snpMergeObjectLst != null && !snpMergeObjectLst.isEmpty())
	    {
	      // Only the first row is used; the where clause already limits the result to the row with
	      // the highest id.
	      return  snpMergeObjectLst.get(0);
	    }
	    
	    return null;
	  
  }

  
  /**
   * This method returns the merge objects for the master repository which were
   * modified in the merge started by beginMerge method.
   * 
   * @param pOdiInstance - OdiInstance
   * @param pSnpMerge - SnpMerge object for which merge objects are required
   * @return Vector<SnpMergeObject>
   */
  public static Vector<SnpMergeObject> getMergeObjects(final OdiInstance pOdiInstance,
                                                       final SnpMerge pSnpMerge)
  {
    Object obj = null;
    DwgObjectTemplate template = new DwgObjectTemplate(pOdiInstance);
    obj = template.execute(new IMasterRepositoryDwgObjectCallback() {
      public Object doAction(DwgSecurityManager pSecurityToken,
                             DwgConnectConnection pMasterRepository) {
        Vector<SnpMergeObject> snpMergeObjectLst = null;
        // The merge may carry connections from another context; they are saved so the finally
        // block can put them back after the link has been read through master connections.
        final DwgSecurityManager saveSecurityToken = pSnpMerge.getSecurityToken();
        final DwgConnectConnection saveSecurityConnection = pSnpMerge.getSecurityConnection();
        final DwgConnectConnection saveRepositoryConnection = pSnpMerge.getRepositoryConnection();

        DwgComparator.setDwgConnection(pSnpMerge, 
                                       pSecurityToken, 
                                       pMasterRepository, 
                                       pMasterRepository); //setting the connections to master connections.
        // The link object reads the merge's master merge objects through the connections just set
        // on pSnpMerge, so the connection swap must come before this call.
        SnpLinkMergeMergeObject lmmo = pSnpMerge.getLinkMergeMergeObject();
        try
        {
          snpMergeObjectLst = lmmo.getInstanceLst();
        } catch (Exception e)
        {
          throw new RuntimeException(e);
        } finally
        {
          // restoring the connections
          pSnpMerge.setSecurityToken(saveSecurityToken);
          pSnpMerge.setSecurityConnection(saveSecurityConnection);
          pSnpMerge.setRepositoryConnection(saveRepositoryConnection);
        }

        return snpMergeObjectLst;
      }

    });

    Vector<SnpMergeObject> snpMergeObjectLst = (Vector<SnpMergeObject>)obj;
    return snpMergeObjectLst;
  }

  /**
   * This method returns the merge objects for the work repository which were
   * modified in the merge started by beginMerge method.
   * 
   * @param pOdiInstance - OdiInstance
   * @param pSnpMerge- SnpMerge object for which merge objects are required
   * @return Vector<SnpMergeObjectW>
   */
  public static Vector<SnpMergeObjectW> getWorkMergeObjects(final OdiInstance pOdiInstance,
                                                          final SnpMerge pSnpMerge)
  {
    Object obj = null;
    DwgObjectTemplate template = new DwgObjectTemplate(pOdiInstance);
    obj = template.execute(new IWorkRepositoryDwgObjectCallback() {
      public Object doAction(DwgSecurityManager pSecurityToken,
                             DwgConnectConnection pMasterRepository,
                             DwgConnectConnection pWorkRepository) {
        Vector<SnpMergeObjectW> snpMergeObjectLst = null;

        try
        {
          // Work merge objects are found by merge name rather than through a link, because
          // createMergeObjectWork stores only the merge name on them and no merge id.
          snpMergeObjectLst = SnpMergeObjectW.getSnpMergedObjectsByMergeName(pSnpMerge.getMergeName(), 
                                                                          pWorkRepository, 
                                                                          pMasterRepository, 
                                                                          pSecurityToken);
        } catch (Exception e)
        {
          throw new RuntimeException(e);
        }

        return snpMergeObjectLst;
      }

    });

    Vector<SnpMergeObjectW> snpMergeObjectLst = (Vector<SnpMergeObjectW>)obj;
    return snpMergeObjectLst;
  }

  /**
   * This method returns an {@link IOdiVersionInfo} for the object found in
   * merge conflict in VCS.
   *
   * @param pOdiInstance - OdiInstance
   * @param pEntityWithMergeConflict - DwgObject under merge.
   * @return {@link IOdiVersionInfo} object of pEntityWithMergeConflict
   * @throws OdiSmartDiffException
   */
  public static IOdiVersionInfo getVersionForMergeConflict(OdiInstance pOdiInstance,
                                                           DwgObject pEntityWithMergeConflict)
                                                             throws OdiSmartDiffException
  {
    // Finds the VCS version behind a merge conflict through OdiDiffUtils.
    return OdiDiffUtils.getVersionForMergeConflict(pOdiInstance, pEntityWithMergeConflict);
  }

  /**
   * Imports the object pointed by the input {@link IOdiVersionInfo} parameter
   * to the ODI Repository.
   * 
   * @param pOdiInstance OdiInstance
   * @param pVCSVersion VCS version of the leaf object
   * @param pUseInsertMode imports in insert mode if true
   * @param pIsSetMergeIssueDesc records import failures as merge issue instead of throwing
   * @return the merge issue description, if any
   */
  private static String internalImportVCSVersion(final OdiInstance pOdiInstance, 
                          final IOdiVersionInfo pVCSVersion,final boolean pUseInsertMode,final boolean pIsSetMergeIssueDesc)
  {
    
    // Runs in its own transaction template. With pIsSetMergeIssueDesc set, the three recoverable
    // import failures are stored in mMergeIssueDesc instead of aborting, and the method returns
    // that shared field.
    Object obj = null;
    obj = new TransactionTemplate(pOdiInstance.getTransactionManager()).execute(
                    new ITransactionCallback() 
                       {
                         public Object doInTransaction(ITransactionStatus pStatus) 
                            {
                              // getContainerObjectListFromSvnForImport fills this list with the
                              // objects of the given version; its first element is taken as the
                              // root object and decides the import mode.
                              final List objLst = new ArrayList();

                              try {
                                    OdiDiffUtils.getContainerObjectListFromSvnForImport(pOdiInstance, 
                                                                                        pVCSVersion, 
                                                                                        objLst,
                                                                                        true,true);
                              } catch (OdiSmartDiffException e1)
                              {
                                throw new RuntimeException(e1);
                              }
                              
                              // An empty list makes get(0) throw IndexOutOfBoundsException, which
                              // leaves through the transaction template.
                              final DwgObject rootObj = (DwgObject)objLst.get(0);
                              
                              // Without a work repository only master connections exist, so the
                              // import runs in a master-only callback with the master connection
                              // as both repository and security connection.
                              if (pOdiInstance.getWorkRepository() == null)
                              {
                                DwgObjectTemplate template = new DwgObjectTemplate(pOdiInstance);
                                template.execute(new IMasterRepositoryDwgObjectCallback() {
                                  public Object doAction(DwgSecurityManager pSecurityToken,
                                                         DwgConnectConnection pMasterRepository) 
                                  {
                                    try
                                    {
                                      // Mode 1 is chosen when pUseInsertMode is true and 4
                                      // otherwise. On this master-only path a container switches
                                      // to 6 only outside insert mode, so inserting a container
                                      // keeps mode 1.
                                      int importMode = pUseInsertMode ? 1 : 4;
                                      if (OdiVcsUtils.isContainerObject(rootObj) && !pUseInsertMode)
                                      {
                                        importMode = 6;
                                      }
                                      internalImportObjList(objLst,
                                                    importMode,
                                                    pMasterRepository,
                                                    pMasterRepository,
                                                    pSecurityToken,
                                                    pOdiInstance);
                                    }catch(SnpsNamespaceException e)
                                     {
                                       // Namespace, simple message and repository access failures
                                       // are the recoverable kinds. With pIsSetMergeIssueDesc set,
                                       // their message becomes the merge issue and the transaction
                                       // goes on; without it, and for any other exception, the
                                       // failure is rethrown as a RuntimeException.
                                       if (!pIsSetMergeIssueDesc)
                                       {
                                         throw new RuntimeException(e);
                                       }
                                       mMergeIssueDesc = e.getMessage();
                                     }catch(SnpsSimpleMessageException e)
                                     {      
                                       if (!pIsSetMergeIssueDesc)
                                       {
                                         throw new RuntimeException(e);
                                       }
                                       mMergeIssueDesc = e.getMessage();
                                    } 
                                     catch(RepositoryAccessException e)
                                      {
                                       if (!pIsSetMergeIssueDesc)
                                       {
                                         throw new RuntimeException(e);
                                       }
                                       mMergeIssueDesc = e.getMessage();
                                      } 
                                      catch (Exception e)
                                    {
                                      throw new RuntimeException(e);
                                    }
                                    
                                    return null;
                                  }
                                });
                              }
                              else
                              {
                                // With a work repository the objects are imported through the work
                                // connection while the master connection stays the security
                                // connection.
                                DwgObjectTemplate template = new DwgObjectTemplate(pOdiInstance);
                                template.execute(new IWorkRepositoryDwgObjectCallback() {

                                  public Object doAction(DwgSecurityManager pSecurityToken,
                                                         DwgConnectConnection pMasterRepository,
                                                         DwgConnectConnection pWorkRepository) 
                                  {
                                    try
                                    {
                                        int importMode = pUseInsertMode ? 1 : 4;
                                        // Unlike the master-only path, containers and scenario
                                        // generators get mode 6 here even when insert mode was
                                        // asked for.
                                        if (OdiVcsUtils.isContainerObject(rootObj) || OdiVcsUtils.isScenarioGenerator(rootObj))
                                        {
                                          importMode = 6; 
                                        }
                                        internalImportObjList(objLst,
                                                    importMode,
                                                    pWorkRepository,
                                                    pMasterRepository,
                                                    pSecurityToken,
                                                    pOdiInstance);
                                    }
                                    catch(SnpsNamespaceException e)
                                    {
                                      if (!pIsSetMergeIssueDesc)
                                      {
                                        throw new RuntimeException(e);
                                      }
                                      mMergeIssueDesc = e.getMessage();
                                    }catch(SnpsSimpleMessageException e)
                                     {
                                       if (!pIsSetMergeIssueDesc)
                                       {
                                         throw new RuntimeException(e);
                                       }
                                       mMergeIssueDesc = e.getMessage();
                                     }
                                     catch(RepositoryAccessException e)
                                      {
                                       if (!pIsSetMergeIssueDesc)
                                       {
                                         throw new RuntimeException(e);
                                       }
                                       mMergeIssueDesc = e.getMessage();
                                      } 
                                    catch(Exception e)
                                    {
                                      throw new RuntimeException(e);
                                    }
                                    
                                    return null;
                                  }
                                });
                                
                              }
                              
                              return null;
                              }
                       });
      // The shared field is returned, not a local value, so a message left by an earlier failed
      // import comes back unless the caller cleared the field before the call.
      return mMergeIssueDesc;
  }

  
  /**
   * Imports the object pointed by the input {@link IOdiVersionInfo} parameter
   * to the ODI Repository.
   * 
   * @param pOdiInstance OdiInstance
   * @param pVCSVersion VCS version of the leaf object
   * 
   */
  public static void importVCSVersion(final OdiInstance pOdiInstance, final IOdiVersionInfo pVCSVersion)
  {
    // Both flags are false: the object is imported with mode 4 or 6, and any import failure is
    // rethrown as a RuntimeException rather than stored as an issue.
    internalImportVCSVersion(pOdiInstance, pVCSVersion,false,false);
  }
  
  /**
   * @param pMergeObject
   * @param pSecurityConnection
   * @throws SecurityAccessException
   * @throws SQLException
   */
  private static void decrementParentChilConflictCnt(SnpMergeObject pMergeObject, 
                                              DwgConnectConnection pSecurityConnection,
                                              DwgSecurityManager pSecurityToken) 
                                              throws SecurityAccessException, 
                                                     SQLException,
                                                     Exception
  {
    // Only merge objects with a parent type recorded have a parent merge object;
    // createMergeObjectMaster fills the parent fields from getParentObject when the object has a
    // parent.
    if (!DbInt.isNull(pMergeObject.getParentIObjects()))
    {
      // For master merge objects the master connection is both repository and security connection.
      SnpMergeObject parent = pMergeObject.getParentMergeObject(pSecurityConnection,
                                                                pSecurityConnection,
                                                                pSecurityToken);
      if (parent != null)
      {
        //decrement the count
        DbInt childConflictCntDbInt = parent.getChildConflictCnt();
        // Each ancestor loses exactly one. For example, resolving one leaf in a folder whose count
        // is 2 inside a project whose count is 5 leaves 1 and 4.
        Long childConflictCnt = childConflictCntDbInt.getLongValue();
        --childConflictCnt;
        childConflictCntDbInt.setValue(childConflictCnt.longValue());

        parent.setChildConflictCnt(childConflictCntDbInt);
        // The parent row is updated before the walk goes on, and the recursion ends at the first
        // merge object that has no parent type or whose parent merge object is not found.
        parent.update();

        // update the parent of this parent
        decrementParentChilConflictCnt(parent, pSecurityConnection, pSecurityToken);
      }
    }
   
  }

  /**
   * This method marks a conflict of a master repository object for this
   * current merge operation as resolved.
   * 
   * @param pOdiInstance -OdiInstance
   * @param pMergeObject- Merge object marked as resolved
   */
  public static void markConflictResolved(final OdiInstance pOdiInstance,
                                           final SnpMergeObject pMergeObject)
  {
    // PROPAGATION_REQUIRES_NEW gives the status change, the count updates and the VCS step their
    // own transaction, separate from any transaction the caller holds.
    new TransactionTemplate(pOdiInstance.getTransactionManager(),
                            new DefaultTransactionDefinition(ITransactionDefinition.PROPAGATION_REQUIRES_NEW)
                            ).execute(new ITransactionCallback(){
                     public Object doInTransaction(ITransactionStatus pStatus)
                     {
                       DwgObjectTemplate template = new DwgObjectTemplate(pOdiInstance);
                       template.execute(new IMasterRepositoryDwgObjectCallback() {
                         public Object doAction(DwgSecurityManager pSecurityToken,
                                                DwgConnectConnection pMasterRepository) {
                           // The caller's connections and token on the merge object are saved here
                           // and restored in finally, so the object keeps what it had once the
                           // call returns, even after a failure.
                           final DwgConnectConnection saveReposConn = pMergeObject.getRepositoryConnection();
                           final DwgConnectConnection saveSecConn = pMergeObject.getSecurityConnection();
                           final DwgSecurityManager saveSecToken = pMergeObject.getSecurityToken();
                           pMergeObject.setRepositoryConnection(pMasterRepository);
                           pMergeObject.setSecurityConnection(pMasterRepository);
                           pMergeObject.setSecurityToken(pSecurityToken);
                           boolean doUpdate = false;
                           SnpMergeObject currMergeObj = null;
                           // Rows with status D or A keep their status; for them only the ancestor
                           // counts and the VCS step below run.
                           if (!"D".equals(pMergeObject.getMergeStatus()) &&
                               !"A".equals(pMergeObject.getMergeStatus()))
                           {
                             try
                             {
                              if (!DwgImportObjectNames.isContainerObjectName(
                                                          DwgImportObjectNames.getIObjectObjectType(pMergeObject.getIObjects())) &&
                                  !OdiVcsUtils.isScenarioGenerator(pMergeObject.getIObjects()))
                              {
                                 currMergeObj = pMergeObject;
                                } else {
                                  //the merge object status for the container must be updated as "Complete" only
                                  //when all its child conflicts have been resolved.
                                  //In case of scenario generator object, it may not have been shipped for review
                                  //therefore cannot mark it as complete as there may be conflicts on generated scenario
                                  currMergeObj = (SnpMergeObject)SnpMergeObject.getObjectByGlobalId(pMergeObject.getGlobalId(),
                                                                              pMasterRepository,
                                                                              pMasterRepository,
                                                                              pSecurityToken);
                                } 
                             }
                             catch (Exception e)
                             {
                               throw new RuntimeException(e);
                             }
                             
                             // Reloading by global id returns null when no stored merge object
                             // matches, and then no status update is made.
                             if (currMergeObj != null)
                             {
                               currMergeObj.setMergeStatus("C");
                               doUpdate = true;
                             }
                           }
                           
                           try
                           {
                             if (doUpdate)
                             {
                               currMergeObj.update();
                             }
                             // now process the parent
                             if (!DbInt.isNull(pMergeObject.getParentIObjects()))
                             {
                               // Resolving one conflict lowers the child conflict count of every
                               // ancestor merge object by one.
                               SmartMergeService.decrementParentChilConflictCnt(pMergeObject,
                                                                                pMasterRepository,
                                                                                pSecurityToken);
                             }
                             // updating the version information
                             DwgObject reposObj = pMergeObject.getRepositoryObject(pMasterRepository,
                                                                                   pMasterRepository,
                                                                                   pSecurityToken);
                             if (reposObj != null)
                             {
                               if (reposObj != null)
                               {
                                 // An object without version information was never put under
                                 // version control, so no VCS action follows for it.
                                 OdiVcsVersionInfo versObj = OdiVcsUtils.getVersionInformation(reposObj);
                                 
                                 if (versObj != null)
                                 {
                                   IOdiVcsDelegate vcsDelegate = new OdiVcsDelegate(pOdiInstance);
                                   String mergeName = pMergeObject.getMergeName();
                                   // isResolveConflictForPull decides between a pull and a push: a
                                   // pull marks the file as resolved in the VCS, anything else
                                   // commits a new version whose message names the merge.
                                   boolean isPullOperation = isResolveConflictForPull(vcsDelegate, pOdiInstance, mergeName, pSecurityToken, pMasterRepository, versObj);
                                   if(isPullOperation == false) // create version for push operation
                                   {
                                     vcsDelegate.createVersion(reposObj,
                                                               "Version created for merge: " + pMergeObject.getMergeName());
                                   } else {// mark the file as resolved for pull operation
                                     vcsDelegate.resolveConflictInVcs(reposObj, versObj, pMergeObject);
                                   }
                                 }
                               }
                             } else {
                               // With no repository object, the version is looked up from the
                               // merge object's type id and instance id, and the VCS conflict is
                               // resolved only if the VCS is in a merge state.
                               resolvePullDeleteConflict(pOdiInstance, reposObj, pMergeObject.getIInstance(), pMergeObject.getIObjects());
                             }
                           } catch (Exception e)
                           {
                             throw new RuntimeException(e);
                           } finally
                           {
                             // restoring the connections
                             pMergeObject.setRepositoryConnection(saveReposConn);
                             pMergeObject.setSecurityConnection(saveSecConn);
                             pMergeObject.setSecurityToken(saveSecToken);
                           }

                           return null;
                         }
                       });
                       return null;
                     } 
                   });
  }

  /**
   * @param pOdiInstance
   * @param reposObj
   * @param iInstance
   * @param iObject
   * @throws OdiVcsException
   */
  private static void resolvePullDeleteConflict(OdiInstance pOdiInstance,
                                                DwgObject reposObj,
                                                DbInt iInstance, DbInt iObject)
                                                 throws OdiVcsException
  {
    // Version information is found by type id and instance id, because the repository object
    // itself could not be read.
    OdiVcsVersionInfo versObj = OdiVcsUtils.getVersionInformation(iInstance.getLongValue(), iObject.getLongValue(), pOdiInstance);
    if(versObj != null)
    {
      IOdiVcsDelegate vcsDelegate = new OdiVcsDelegate(pOdiInstance);

      // Outside a merge state nothing is done; inside one the conflict is resolved with no merge
      // object passed.
      boolean isVcsInMergeState = vcsDelegate.isVcsInMergeState();
      if (isVcsInMergeState)
      {
        vcsDelegate.resolveConflictInVcs(reposObj, versObj, null);
      }
    }
  }

  /**
   * @param pMergeObject
   * @param pRepositoryConnection
   * @param pSecurityConnection
   * @param pSecurityToken
   * @throws SecurityAccessException
   * @throws SQLException
   */
  private static void decrementWorkParentChilConflictCnt(SnpMergeObjectW pMergeObject,
                                                     DwgConnectConnection pRepositoryConnection,
                                                     DwgConnectConnection pSecurityConnection,
                                                     DwgSecurityManager pSecurityToken)
          throws SecurityAccessException, SQLException, Exception
  {
    // Work merge objects read their parent through the work connection with the master connection
    // for security; the walk otherwise matches decrementParentChilConflictCnt, one step down per
    // ancestor.
    if (!DbInt.isNull(pMergeObject.getParentIObjects()))
    {
      SnpMergeObjectW parent = pMergeObject.getParentMergeObject(pRepositoryConnection,
                                                                 pSecurityConnection,
                                                                 pSecurityToken);
      if (parent != null)
      {
        // decrement the count
        DbInt childConflictCntDbInt = parent.getChildConflictCnt();
        Long childConflictCnt = childConflictCntDbInt.getLongValue();
        --childConflictCnt;
        childConflictCntDbInt.setValue(childConflictCnt.longValue());

        parent.setChildConflictCnt(childConflictCntDbInt);
        parent.update();

        // update the parent of this parent
        decrementWorkParentChilConflictCnt(parent, pRepositoryConnection, pSecurityConnection, pSecurityToken);
      }
    }
  }

  /**
   * This method marks a conflict of a work repository object for this current
   * merge operation as resolved.
   * 
   * @param pOdiInstance -OdiInstance
   * @param pMergeObject- Merge object in work repository marked as resolved
   */
  public static void markWorkConflictResolved(final OdiInstance pOdiInstance,
                                              final SnpMergeObjectW pMergeObject)
  {
    // Mirror of markConflictResolved for SnpMergeObjectW rows, also in a new transaction of its
    // own.
    new TransactionTemplate(pOdiInstance.getTransactionManager(),
                            new DefaultTransactionDefinition(ITransactionDefinition.PROPAGATION_REQUIRES_NEW))
    .execute(new ITransactionCallback()
    {
      public Object doInTransaction(ITransactionStatus pStatus)
      {
        DwgObjectTemplate template = new DwgObjectTemplate(pOdiInstance);
        template.execute(new IWorkRepositoryDwgObjectCallback()
        {
          public Object doAction(DwgSecurityManager pSecurityToken, DwgConnectConnection pMasterRepository,
                                 DwgConnectConnection pWorkRepository)
          {
            final DwgConnectConnection saveReposConn = pMergeObject.getRepositoryConnection();
            final DwgConnectConnection saveSecConn = pMergeObject.getSecurityConnection();
            final DwgSecurityManager saveSecToken = pMergeObject.getSecurityToken();
            // For the duration of the call the work connection is the repository connection and
            // the master connection the security connection; the caller's values come back in
            // finally.
            pMergeObject.setRepositoryConnection(pWorkRepository);
            pMergeObject.setSecurityConnection(pMasterRepository);
            pMergeObject.setSecurityToken(pSecurityToken);
            boolean doUpdate = false;
            SnpMergeObjectW currMergeObj = null;
            // Rows with status D or A keep their status here too; only their ancestors and the VCS
            // step are handled.
            if (!"D".equals(pMergeObject.getMergeStatus())
                && !"A".equals(pMergeObject.getMergeStatus()))
            {
              try
              {
                if (!DwgImportObjectNames.isContainerObjectName(DwgImportObjectNames.getIObjectObjectType(pMergeObject
                    .getIObjects()))
                    && !OdiVcsUtils.isScenarioGenerator(pMergeObject.getIObjects()))
                {
                  currMergeObj = pMergeObject;
                }
                else
                {
                  // the merge object status for the container must be updated as "Complete" only
                  // when all its child conflicts have been resolved.
                  // In case of scenario generator object, it may not have been shipped for review
                  // therefore cannot mark it as complete as there may be conflicts on generated scenario
                  currMergeObj = (SnpMergeObjectW)SnpMergeObjectW.getObjectByGlobalId(pMergeObject.getGlobalId(),
                                                                                      pWorkRepository,
                                                                                      pMasterRepository,
                                                                                      pSecurityToken);
                }
              }
              catch (Exception e)
              {
                throw new RuntimeException(e);
              }

              // Null from the reload by global id means no stored row, so nothing is updated.
              if (currMergeObj != null)
              {
                currMergeObj.setMergeStatus("C");
                doUpdate = true;
              }
            }

            try
            {
              if (doUpdate)
              {
                currMergeObj.update();
              }
              // now process the parent
              if (!DbInt.isNull(pMergeObject.getParentIObjects()))
              {
                // Ancestor counts drop by one through the work tables, each ancestor row updated
                // in turn.
                SmartMergeService.decrementWorkParentChilConflictCnt(pMergeObject, pWorkRepository, pMasterRepository,
                                                                     pSecurityToken);
              }
              // updating the version information
              DwgObject reposObj = pMergeObject.getRepositoryObject(pWorkRepository, pMasterRepository, pSecurityToken);
              if (reposObj != null)
              {
                OdiVcsVersionInfo versObj = OdiVcsUtils.getVersionInformation(reposObj);
                
                if (versObj != null)
                {
                  IOdiVcsDelegate vcsDelegate = new OdiVcsDelegate(pOdiInstance);
                  String mergeName = pMergeObject.getMergeName();
                  // Same pull test as the master path: a pull resolves the conflict in the VCS, a
                  // push records a new version named after the merge.
                  boolean isPullOperation = isResolveConflictForPull(vcsDelegate, pOdiInstance, mergeName, pSecurityToken, pMasterRepository, versObj);
                  if(isPullOperation == false) // create version for push operation
                  {
                    vcsDelegate.createVersion(reposObj, "Version created for merge: " + pMergeObject.getMergeName());
                  } else {// mark the file as resolved for pull operation
                    vcsDelegate.resolveConflictInVcs(reposObj, versObj, pMergeObject);
                  }
                }
              } else {
                resolvePullDeleteConflict(pOdiInstance, reposObj, pMergeObject.getIInstance(), pMergeObject.getIObjects());
              }
            }
            catch (Exception e)
            {
              throw new RuntimeException(e);
            }
            finally
            {
              // restoring the connections
              pMergeObject.setRepositoryConnection(saveReposConn);
              pMergeObject.setSecurityConnection(saveSecConn);
              pMergeObject.setSecurityToken(saveSecToken);
            }
            return null;
          }
        });
        return null;
      }
    });
  }

  /**
   * Tells whether the conflicts of the given merge are resolved for a pull
   * operation. The result is cached per merge name.
   * 
   * @param vcsDelegate
   * @param pOdiInstance
   * @param mergeName
   * @param pSecurityToken
   * @param pMasterRepository
   * @param versObj
   * @return
   * @throws Exception
   */
  public static boolean isResolveConflictForPull(final IOdiVcsDelegate vcsDelegate,
                                                 final OdiInstance pOdiInstance,
                                                 String mergeName, DwgSecurityManager pSecurityToken,
                                                 final DwgConnectConnection pMasterRepository,
                                                 final OdiVcsVersionInfo versObj) throws Exception
  {
    // A VCS already in a merge state means a pull is under way, and that answer is stored in the
    // cache as well.
    boolean isPullOperation = vcsDelegate.isVcsInMergeState();
    // Outside a merge state only a Git repository can still be pulling: a Git merge whose source
    // and target branch names match and whose source is not a tag, the same test
    // internalBeginMerge uses to start a pull.
    if(isPullOperation == false && OdiVcsType.Git.getVcsName().equals(pOdiInstance.getMasterRepository().getVcsName())){ //***Git Pull Operation
      // The cache is read only on this Git path. For example, the first call for merge M finds
      // source dev and target dev, returns true and stores it; later calls for M return the stored
      // value without loading the merge.
      Boolean gitMergeType = mergeNameMap.get(mergeName);
      if(gitMergeType != null)
      {
        return gitMergeType.booleanValue();
      }
      SnpMerge merge = SnpMerge.getMergeByName(mergeName, pMasterRepository, pMasterRepository, pSecurityToken);
      // The source type and branch names come from the merge row read just above.
      boolean isTag = merge.getSourceType().equals(MERGE_TYPE_TAG);
      String pSrcBranchName = merge.getSourceBranchName();
      String targetBranchName = merge.getTargetBranchName();
      if(pSrcBranchName.equals(targetBranchName) && !isTag)
      {
        isPullOperation = true;
      }
    }
    // Every computed answer is stored under the merge name, replacing an earlier entry for that
    // name.
    mergeNameMap.put(mergeName, Boolean.valueOf(isPullOperation));
    return isPullOperation;
  }

  /**
   * This method differences in the container are obtained. If difference is
   * found, a merge is processed. SnpMerge object captures the merge information.
   * <br>
   * 
   * 
   * @param pOdiInstance - OdiInstance
   * @param pEntityWithMergeConflict- DwgObject from target branch.
   * @param pVCSVersion- Source object
   * @return SnpMerge - Merge information object.
   * @throws OdiVcsConfigException
   * @throws OdiSmartDiffException
   * @throws OdiSmartMergeException
   */
  public static SnpMerge beginContainerMerge(final OdiInstance pOdiInstance,
                                             final DwgObject pEntityWithMergeConflict,
                                             final IOdiVersionInfo pVCSVersion
  ) throws OdiVcsConfigException,
    OdiSmartDiffException,
    OdiSmartMergeException
  {
    // Same guard as beginMerge: no container merge starts while any merge is in status I.
    checkForAlreadyInProgressMerge(pOdiInstance);
    Object obj = null;
    obj = new TransactionTemplate(pOdiInstance.getTransactionManager())
                  .execute(new ITransactionCallback() {
                    public Object doInTransaction(ITransactionStatus pStatus) {
                      DwgObjectTemplate template = new DwgObjectTemplate(pOdiInstance);
                      Object mobj = template
                        .execute(new IWorkRepositoryDwgObjectCallback()
                        {
                          SnpMerge bm = null;

                          public Object doAction(DwgSecurityManager pSecurityToken,
                                                 DwgConnectConnection pMasterRepository,
                                                 DwgConnectConnection pWorkRepository)
                                {
                                try
                                {
                                  // The timestamp follows DEFAULT_DATE_FORMAT and closes the
                                  // generated name, which reads Merge, then the display name of
                                  // the object type, the instance name and the timestamp.
                                  String timeStamp = new SimpleDateFormat(SmartMergeService.DEFAULT_DATE_FORMAT)
                                                                                .format(Calendar.getInstance().getTime());
                                  String mergeName = "Merge " + DwgImportObjectNames.
                                                        getObjectTypeDisplayName(pEntityWithMergeConflict.getObjectName(),false)
                                                        + " "
                                                        + pEntityWithMergeConflict.getObjectInstanceName()
                                                        + " "
                                                        + timeStamp;
                                  // Container merges use type C as source type and carry no source
                                  // branch name.
                                  bm = internalBeginMergeContainer(pOdiInstance,
                                                                   mergeName,
                                                                   MERGE_TYPE_CONTAINER,
                                                                   pVCSVersion,
                                                                   pEntityWithMergeConflict,
                                                                   pWorkRepository,
                                                                   pMasterRepository,
                                                                   pSecurityToken);
                                     } catch (Exception e) {
                                        // Any failure, checked or not, is wrapped in a
                                        // RuntimeException and leaves through the template.
                                        throw new RuntimeException(e);
                                     } finally {
                                        // The static caches filled by the container pass are
                                        // cleared in every case, as in beginMerge.
                                        mParentChildConflictCache = null;
                                        mParentVersionInfoCache = null;
                                        mContainersWithAttrConflict = null;
                                        mContainersDeletedFromSrc = null;
                                        mContainersWithAddConflict = null;
                                        mContainersMergeIssueMsgs = null;
                                      }
                                      return bm;
                                    }
                        });
                      return mobj;
                    }
                    
                  });
    
    // Null when the container matches its VCS version, because internalBeginMergeContainer then
    // creates no merge.
    return (SnpMerge)obj;
  }

  /**
   * @return the merge working folder of the VCS configuration
   * @throws OdiVcsConfigException
   */
  public static String getMergeWorkingFolderPath() throws OdiVcsConfigException
  {
    // Reads the folder from the VCS configuration singleton; internalBeginMerge creates its
    // temporary export folder under it.
    OdiVcsConfiguration config = OdiVcsConfiguration.getInstance();
    OdiVcsConfigurationInfo info = config.getConfigInfo();
    return info.getMergeWorkingFolderPath();
  }
  
  /**
   * Caches the child conflict count, the source version and the attribute
   * conflict flag of a container, so that a merge object can be created for
   * the container even when the container itself has no difference.
   */
  private static void addToContainerChildConflictCount(final DwgObject pObj,
                                                       final boolean pIsIncrementCnt,
                                                       final IOdiVersionInfo pSrcVersionInfo,
                                                       final boolean pIsObjDifferent
  )
  {
    // The map is created on first use, so it stays null during a pass that caches no container,
    // and processParentChildConflictCache then writes nothing.
    if(mParentChildConflictCache == null)
    {
      mParentChildConflictCache = new HashMap<DwgObject, Long>();
    }
    // A container seen for the first time starts at 0; with pIsIncrementCnt it becomes 1, and each
    // later increment adds one, so a folder reached from three conflicting leaves ends at 3.
    Long cnt = (!mParentChildConflictCache.containsKey(pObj))?Long.valueOf(0):mParentChildConflictCache.get(pObj);
    if(pIsIncrementCnt)
    {
      ++cnt;
    }
    // The entry is stored even without an increment, which still makes the container a candidate
    // for a merge object when the cache is processed.
    mParentChildConflictCache.put(pObj, cnt);
    // Only callers that pass a version store one; propagateConflictToParentContainer passes null,
    // which leaves any version cached earlier in place.
    if(pSrcVersionInfo != null)
    {
      if(mParentVersionInfoCache == null)
      {
        mParentVersionInfoCache = new HashMap<String, IOdiVersionInfo>();
      }
      mParentVersionInfoCache.put(pObj.getGlobalId(), pSrcVersionInfo);
    }
    // Only a true flag adds the container to the attribute conflict set; a false never removes a
    // container that is already there.
    if(pIsObjDifferent)
    {
      if(mContainersWithAttrConflict ==  null)
      {
        mContainersWithAttrConflict = new HashSet<String>();
      }
      mContainersWithAttrConflict.add(pObj.getGlobalId());
    }
  }

  /**
   * @param pObj
   * @param pIsIncrementCnt
   */
 private static void propagateConflictToParentContainer(final DwgObject pObj,
                                                        final boolean pIsIncrementCnt) throws SecurityAccessException,
                                                                                              Exception
 {
   // Walks up through the first DwgToParentLink in the object's link list; each step caches the
   // parent and recurses from it, so every ancestor is visited once per call.
   DwgLink[] realLinkList = pObj.getRealLinkLst();
    if (realLinkList != null)
    {
      for (int i = 0; i < realLinkList.length; i++)
      {
        if (realLinkList[i] instanceof DwgToParentLink)
        {
          DwgObject parent = realLinkList[i].getInstance();
          realLinkList[i] = null;
          
          if (parent != null)
          {
            // With pIsIncrementCnt each ancestor gets one increment: a leaf in folder F in project
            // P adds one to F and one to P. With false the ancestors are only registered, with
            // their counts unchanged.
            addToContainerChildConflictCount(parent, pIsIncrementCnt, null, false);
            propagateConflictToParentContainer(parent, pIsIncrementCnt);
            parent = null;
            // The break stops at the first parent link found; any later parent link in the list is
            // not followed.
            break;
          }
        }
      }
      realLinkList = null;
    }
  }

 /**
  * This method is called to create an instance of SnpMerge
  * 
  * @param pMergeName - Name of the merge
  * @param pSrcBranchType - Source branch type(trunk/branch/tag/container)
  * @param pSrcBranchName - Source branch name if source is "Branch" or "Tag"
  * @param pWorkRepository - Work Repository connection
  * @param pMasterRepository - Master Repository connection
  * @param pSecurityToken
  * @return SnpMerge
  * @throws SecurityAccessException
  * @throws Exception
  */
  private static SnpMerge createMerge(final String pMergeName, 
                                      final String pSrcBranchType,
                                      final String pSrcBranchName,
                                      final DwgConnectConnection pWorkRepository,
                                      final DwgConnectConnection pMasterRepository,
                                      final DwgSecurityManager pSecurityToken) 
                                      throws SecurityAccessException,
                                             Exception
  {
    // The merge row lives in the master repository, so repository and security connection are both
    // the master one.
    final SnpMerge newMerge = new SnpMerge(pSecurityToken);
    newMerge.setRepositoryConnection(pMasterRepository);
    newMerge.setSecurityConnection(pMasterRepository);
    // computeNextId supplies the id; the start time is the current clock time as a Timestamp.
    newMerge.setIMergeId(newMerge.computeNextId());
    newMerge.setMergeName(pMergeName);
    newMerge.setMergeStartTime(new Timestamp(Calendar.getInstance()
                                                     .getTime()
                                                     .getTime()));
    // Every new merge starts in status I, which makes checkForAlreadyInProgressMerge refuse any
    // other merge until this one is completed.
    newMerge.setMergeStatus("I");
    newMerge.setSourceBranchName(pSrcBranchName);
    newMerge.setSourceType(pSrcBranchType);
    
    // The target branch comes from the first local repository row of the master repository; with
    // no row, or a null branch name, target name and type stay unset.
    Vector locRepLst = SnpLocRep.getObjectLst(null,
                                            pMasterRepository, 
                                            pMasterRepository, 
                                            pSecurityToken, 
                                            null
                                            );
    if(locRepLst != null && !locRepLst.isEmpty())
    {
      SnpLocRep locRep = (SnpLocRep)locRepLst.get(0);
      String vcsBranchName = locRep.getVcsBranchName();
      if(vcsBranchName != null)
      {
        newMerge.setTargetBranchName(vcsBranchName);
        // Container merges mark the target as C too. Otherwise a branch named trunk gives type T
        // and any other name type B, so a repository attached to branch dev gets B.
        if(MERGE_TYPE_CONTAINER.equals(pSrcBranchType))
        {
          newMerge.setTargetType(MERGE_TYPE_CONTAINER);
        } else {
          if("trunk".equals(vcsBranchName)) // target trunk
          {
            newMerge.setTargetType(MERGE_TYPE_TRUNK);
          } else {
            newMerge.setTargetType(MERGE_TYPE_BRANCH);
          }
        }
      }
    }
    
    // Inserted at once so the merge object rows written next can take its id and name.
    newMerge.insert(false);
    return newMerge;
    
  }
  
  /**
   * @param pNewMerge
   * @param pTargetObj
   * @param pIsObjDifferent
   * @param pIsCacheContainer
   * @param pChildConflictCnt
   * @throws SecurityAccessException
   * @throws Exception
   */
  private static void createMergeObject(final SnpMerge pNewMerge,
                                        final DwgObject pTargetObj,
                                        final DwgObject pRootObj,
                                        final boolean pIsObjDifferent,
                                        final boolean pIsCacheContainer,
                                        final Long pChildConflictCnt,
                                        final IOdiVersionInfo pSrcVersionInfo,
                                        final String pMergeStatus,
                                        final DwgConnectConnection pWorkRepository,
                                        final DwgConnectConnection pMasterRepository,
                                        final DwgSecurityManager pSecurityToken,final String pMergeIssueDesc
                                        ) throws SecurityAccessException,
                                                 Exception
  {
    // With pIsCacheContainer set, a container is not written here: its count, version and flags go
    // into the static caches, and processParentChildConflictCache writes its row later by calling
    // back with pIsCacheContainer false, which reaches the else branch. The container test uses
    // pTargetObj when present, else pRootObj.
    if (pIsCacheContainer && (pTargetObj != null ? OdiVcsUtils.isContainerObject(pTargetObj) : OdiVcsUtils.isContainerObject(pRootObj)))
    {
      IOdiVersionInfo containerVersionInfo = pSrcVersionInfo;
      boolean isObjStillDifferent = pIsObjDifferent;
      // An object that differs but was already merged to status C is not recorded as an attribute
      // conflict, while its ancestors are still incremented from pIsObjDifferent below.
      if(pIsObjDifferent && "C".equals(pMergeStatus))
      {
        isObjStillDifferent = false;
      }
      if (pTargetObj != null)
      {
        addToContainerChildConflictCount(pTargetObj, false, containerVersionInfo, isObjStillDifferent);
        propagateConflictToParentContainer(pTargetObj, pIsObjDifferent);
      } else {
        addToContainerChildConflictCount(pRootObj, false, containerVersionInfo, isObjStillDifferent);
        propagateConflictToParentContainer(pRootObj, pIsObjDifferent);
      }
      // A container imported as new that still differs is remembered under the root's global id,
      // so its later row gets status A.
      if ("A".equals(pMergeStatus) && pIsObjDifferent)
      {
        if (mContainersWithAddConflict == null)
        {
          mContainersWithAddConflict = new HashSet<String>();
        }
        mContainersWithAddConflict.add(pRootObj.getGlobalId());
      }
      // An issue from a failed import is kept per container and copied to its row at the end of
      // the pass.
      if (pMergeIssueDesc != null)
      {
        if (mContainersMergeIssueMsgs == null)
        {
          mContainersMergeIssueMsgs = new HashMap<String, String>();
        }
        mContainersMergeIssueMsgs.put(pRootObj.getGlobalId(), pMergeIssueDesc);
      }

    } else {
      if (pTargetObj != null)
      {
        
        // Master persistable objects go to SnpMergeObject in the master repository and all others
        // to SnpMergeObjectW in the work repository; the test uses pTargetObj when present, else
        // pRootObj.
        if(pTargetObj instanceof IDwgMasterPersistableEntity)
        {
          createMergeObjectMaster(pNewMerge, pTargetObj, pRootObj,
                                  pIsObjDifferent, pChildConflictCnt, pSrcVersionInfo, 
                                  pMergeStatus, pWorkRepository, pMasterRepository, 
                                  pSecurityToken,pMergeIssueDesc);
        } else {
          createMergeObjectWork(pNewMerge, pTargetObj, pRootObj,
                                pIsObjDifferent, pChildConflictCnt, pSrcVersionInfo,
                                pMergeStatus, pWorkRepository, pMasterRepository,
                                pSecurityToken,pMergeIssueDesc);
        }
      } else {
        // With both objects null no row is written.
        if (pRootObj != null)
        {
          if (pRootObj instanceof IDwgMasterPersistableEntity)
          {
            createMergeObjectMaster(pNewMerge, pTargetObj, pRootObj,
                                    pIsObjDifferent, pChildConflictCnt, pSrcVersionInfo, 
                                    pMergeStatus, pWorkRepository, pMasterRepository, 
                                    pSecurityToken,pMergeIssueDesc);
          } else
          {
            createMergeObjectWork(pNewMerge, pTargetObj, pRootObj,
                                  pIsObjDifferent, pChildConflictCnt, pSrcVersionInfo,
                                  pMergeStatus, pWorkRepository, pMasterRepository,
                                  pSecurityToken,pMergeIssueDesc);
          }
          
        }
      }
    }
    
  }
  
  /**
   * @param pObj
   * @return the last user of the object, the install user being reported as the supervisor
   * @throws Exception
   */
  private static String getLastUser(DwgObject pObj) throws Exception
  {
    // The installation account name checked here is reported as SUPERVISOR; any other last user,
    // null included, is returned unchanged.
    return  ("TORRORIX_INSTALL".equals(pObj.getLastUser())? "SUPERVISOR" : pObj.getLastUser());
    
  }

  /**
   * Creates and inserts the merge object of an object of the master
   * repository.
   */
  private static SnpMergeObject createMergeObjectMaster(final SnpMerge pNewMerge,
                                                        final DwgObject pTargetObj,
                                                        final DwgObject pRootObj,
                                                        final boolean pIsObjDifferent,
                                                        final Long pChildConflictCnt,
                                                        final IOdiVersionInfo pSrcVersionInfo,
                                                        final String pMergeStatus,
                                                        final DwgConnectConnection pWorkRepository,
                                                        final DwgConnectConnection pMasterRepository,
                                                        final DwgSecurityManager pSecurityToken,final String pMergeIssueDesc
                                                        ) throws SecurityAccessException,
                                                                            Exception
  {
    // The row is written to the master repository with a new id and is tied to the merge by both
    // id and name, which getMergeObjects and getLatestMasterMergeObject read back.
    final SnpMergeObject newMergeObject = new SnpMergeObject(pSecurityToken);
    newMergeObject.setRepositoryConnection(pMasterRepository);
    newMergeObject.setSecurityConnection(pMasterRepository);
    newMergeObject.setIMergeObjId(newMergeObject.computeNextId());
    newMergeObject.setIMergeId(pNewMerge.getIMergeId());
    newMergeObject.setMergeName(pNewMerge.getMergeName());

    if (pTargetObj != null)
    {
      // The object type code comes as a numeric string and is parsed with Long.valueOf, so a type
      // without a numeric code fails here with NumberFormatException.
      final String iObj = DwgImportObjectNames.getObjectTypeIObjectValue(pTargetObj.getObjectName());
      newMergeObject.setIObjects(new DbInt(Long.valueOf(iObj).longValue()));
      newMergeObject.setIInstance(pTargetObj.getObjectInstanceIdentifier());
      newMergeObject.setInstanceGuid(pTargetObj.getGlobalId());
      newMergeObject.setInstanceFqn(pTargetObj.getFullyQualifiedName());
      newMergeObject.setUserAssignedToMerge(getLastUser(pTargetObj));
      newMergeObject.setObjectSubType(pTargetObj.getObjectSubType());
      // Parent type and instance are what getParentMergeObject later follows when conflicts are
      // resolved or reopened; an object without a parent leaves them null, which ends those walks
      // at this row.
      final DwgObject parentObj = pTargetObj.getParentObject();
      if(parentObj != null)
      {
        final String parentIObj = DwgImportObjectNames.getObjectTypeIObjectValue(parentObj.getObjectName());
        newMergeObject.setParentIObjects(new DbInt(Long.valueOf(parentIObj).longValue()));
        newMergeObject.setParentIInstance(parentObj.getObjectInstanceIdentifier());
      }
      
      // The target object's own connections are saved because getVersionInformation runs with
      // master connections set on it; the finally block restores them even when the lookup fails.
      DwgSecurityManager saveSecurityToken = pTargetObj.getSecurityToken();
      DwgConnectConnection saveSecurityConnection = pTargetObj.getSecurityConnection();
      DwgConnectConnection saveRepositoryConnection = pTargetObj.getRepositoryConnection();
      
      DwgComparator.setDwgConnection(pTargetObj, 
                                     pSecurityToken, 
                                     pMasterRepository,
                                     pMasterRepository);
      
      
      OdiVcsVersionInfo ver = null;
      try
      {
        ver = OdiVcsUtils.getVersionInformation(pTargetObj);
      } catch (Exception e)
      {
        throw new RuntimeException(e);
      } finally {
        pTargetObj.setSecurityToken(saveSecurityToken);
        pTargetObj.setSecurityConnection(saveSecurityConnection);
        pTargetObj.setRepositoryConnection(saveRepositoryConnection);
      }
      // The to-version is the object's current version in the repository; when there is none only
      // a log line is written and the to-fields stay empty.
      if (ver != null)
      {
        newMergeObject.setSourceControlVersionTo(String.valueOf(ver.getVersionIdentifier()));
        newMergeObject.setSrcCntrolVersToPath(ver.getObjCurrentPath());
      } else {
        logger.info("**>> SmartMergeService.createMergeObjectMaster SnpVcsVersion for version to not found for: "
                     + newMergeObject.getInstanceFqn());
      }
      // A container takes the count passed in, which is the cached count when called from
      // processParentChildConflictCache and 0 otherwise.
      if (OdiVcsUtils.isContainerObject(pTargetObj))
      {
        newMergeObject.setChildConflictCnt(new DbInt(pChildConflictCnt.longValue()));
      } else {
        //propagate the conflict to the parent if the object itself is a leaf object
        if (pIsObjDifferent && (pMergeStatus == null || !pMergeStatus.equals("A")))
        {
          // A differing leaf that was not newly added adds one to every ancestor's cached count.
          propagateConflictToParentContainer(pTargetObj, true);
        }
      }
    } else {
      // Without a target object the row describes the source root, as for an object that was not
      // found in the target.
      final String iObj = DwgImportObjectNames
                             .getObjectTypeIObjectValue(pRootObj.getObjectName());
      newMergeObject.setIObjects(new DbInt(Long.valueOf(iObj).longValue()));
      newMergeObject.setIInstance(pRootObj.getObjectInstanceIdentifier());
      newMergeObject.setInstanceGuid(pRootObj.getGlobalId());
      newMergeObject.setInstanceFqn(pRootObj.getFullyQualifiedName());
      newMergeObject.setUserAssignedToMerge(getLastUser(pRootObj));
      newMergeObject.setObjectSubType(pRootObj.getObjectSubType());
      //propagate the conflict to the parent
      if (!OdiVcsUtils.isContainerObject(pRootObj) && pIsObjDifferent)
      {
        if (pMergeStatus == null || (!pMergeStatus.equals("A") &&
                                     !pMergeStatus.equals("C")))
        {
          propagateConflictToParentContainer(pTargetObj, true);
        }
      }
    }
    if (pIsObjDifferent)
    {
      if(pMergeStatus != null && 
        (pMergeStatus.equals("I") || 
        pMergeStatus.equals("D") ||
        pMergeStatus.equals("A"))) 
      {
        newMergeObject.setConflictInd("C");
      } else {
        newMergeObject.setConflictInd("N");
      }
      if(pMergeStatus != null)
      {
        newMergeObject.setMergeStatus(pMergeStatus); 
      } else {
        newMergeObject.setMergeStatus("I");
      }
    } else {
      newMergeObject.setConflictInd("N");
      if(pMergeStatus == null)
      {
        newMergeObject.setMergeStatus("C");
      } else {
        newMergeObject.setMergeStatus(pMergeStatus);  
      }
      
    }
    // The from-version records where the source came from; getLatestMasterMergeObject returns it
    // as the last source version and insertMergeResultObject reimports from it.
    if(pSrcVersionInfo != null)
    {
      newMergeObject.setSourceCntrolVersionFrom(pSrcVersionInfo
                                                     .getRevisionAsString());
      newMergeObject.setSrcCntrolVersFromPath(pSrcVersionInfo.getPath());
      }
    
    // The row is inserted with the issue text, which is null when the import went through.
    newMergeObject.setMergeIssue(pMergeIssueDesc);
    newMergeObject.insert(false);
    return newMergeObject;
  
  }
  
  /**
   * Creates and inserts the merge object of an object of the work
   * repository.
   */
  private static SnpMergeObjectW createMergeObjectWork(final SnpMerge pNewMerge, 
                                                       final DwgObject pTargetObj,
                                                       final DwgObject pRootObj,
                                                       final boolean pIsObjDifferent, 
                                                       final Long pChildConflictCnt,
                                                       final IOdiVersionInfo pSrcVersionInfo,
                                                       final String pMergeStatus,
                                                       final DwgConnectConnection pWorkRepository,
                                                       final DwgConnectConnection pMasterRepository,
                                                       final DwgSecurityManager pSecurityToken,
                                                       final String pMergeIssueDesc) 
                                        throws SecurityAccessException,
                                               Exception 
    {
    // Work merge objects are stored in the work repository with the master connection for
    // security; unlike the master variant no merge id is set, so they are found by merge name.
    final SnpMergeObjectW newMergeObject = new SnpMergeObjectW(pSecurityToken);
    newMergeObject.setRepositoryConnection(pWorkRepository);
    newMergeObject.setSecurityConnection(pMasterRepository);
    newMergeObject.setIMergeObjId(newMergeObject.computeNextId());
    newMergeObject.setMergeName(pNewMerge.getMergeName());
    
    if (pTargetObj != null)
      {
        final String iObj = DwgImportObjectNames
                              .getObjectTypeIObjectValue(pTargetObj.getObjectName());
        newMergeObject.setIObjects(new DbInt(Long.valueOf(iObj).longValue()));
        newMergeObject.setIInstance(pTargetObj.getObjectInstanceIdentifier());
        newMergeObject.setInstanceGuid(pTargetObj.getGlobalId());
        newMergeObject.setInstanceFqn(pTargetObj.getFullyQualifiedName());
        newMergeObject.setUserAssignedToMerge(getLastUser(pTargetObj));
        newMergeObject.setObjectSubType(pTargetObj.getObjectSubType());
        // Parent fields are filled the same way as in the master variant and feed the ancestor
        // walks in the work tables.
        final DwgObject parentObj = pTargetObj.getParentObject();
        if(parentObj != null)
        {
          final String parentIObj = DwgImportObjectNames.getObjectTypeIObjectValue(parentObj.getObjectName());
          newMergeObject.setParentIObjects(new DbInt(Long.valueOf(parentIObj).longValue()));
          newMergeObject.setParentIInstance(parentObj.getObjectInstanceIdentifier());
        }
        
        
        DwgSecurityManager saveSecurityToken = pTargetObj.getSecurityToken();
        DwgConnectConnection saveSecurityConnection = pTargetObj.getSecurityConnection();
        DwgConnectConnection saveRepositoryConnection = pTargetObj.getRepositoryConnection();
        
        // Version information for a work object is read with the work connection as repository
        // connection, and the object's own connections come back in finally.
        DwgComparator.setDwgConnection(pTargetObj, 
                                       pSecurityToken, 
                                       pMasterRepository,
                                       pWorkRepository);
        
        OdiVcsVersionInfo ver = null;
        try
        {
          ver = OdiVcsUtils.getVersionInformation(pTargetObj);
        } catch (Exception e)
        {
          throw new RuntimeException(e);
        } finally {
          pTargetObj.setSecurityToken(saveSecurityToken);
          pTargetObj.setSecurityConnection(saveSecurityConnection);
          pTargetObj.setRepositoryConnection(saveRepositoryConnection);
        }
        if (ver != null)
        {
          newMergeObject.setSourceControlVersionTo(String.valueOf(ver.getVersionIdentifier()));
          newMergeObject.setSrcCntrolVersToPath(ver.getObjCurrentPath());
        } else {
          logger.info("**>> SmartMergeService.createMergeObjectWork SnpVcsVersion for version to not found for: "
                       + newMergeObject.getInstanceFqn());
        }  
          // Scenario generators carry a child conflict count here as well as containers.
          if (OdiVcsUtils.isContainerObject(pTargetObj) || OdiVcsUtils.isScenarioGenerator(pTargetObj))
          {
            newMergeObject.setChildConflictCnt(new DbInt(pChildConflictCnt.longValue()));
          }
          // A differing object that is not a container adds one to each ancestor, unless its
          // status is A or C; status C also stops the propagation here, unlike in the master
          // variant.
          if (pIsObjDifferent && !OdiVcsUtils.isContainerObject(pTargetObj))
          {
            //propagate the conflict to the parent
            if (pMergeStatus == null || (!pMergeStatus.equals("A") &&
                                         !pMergeStatus.equals("C")))
            {
              propagateConflictToParentContainer(pTargetObj, true);
            }
          }
      } else {
        final String iObj = DwgImportObjectNames
                               .getObjectTypeIObjectValue(pRootObj.getObjectName());
        newMergeObject.setIObjects(new DbInt(Long.valueOf(iObj).longValue()));
        newMergeObject.setIInstance(pRootObj.getObjectInstanceIdentifier());
        newMergeObject.setInstanceGuid(pRootObj.getGlobalId());
        newMergeObject.setInstanceFqn(pRootObj.getFullyQualifiedName());
        newMergeObject.setUserAssignedToMerge(getLastUser(pRootObj));
        newMergeObject.setObjectSubType(pRootObj.getObjectSubType());
      
        if (!OdiVcsUtils.isContainerObject(pRootObj)
            && pIsObjDifferent)
        {
          //propagate the conflict to the parent
          if (pMergeStatus == null || !pMergeStatus.equals("A"))
          {
            propagateConflictToParentContainer(pTargetObj, true);
          }
        }
      
      }
    // Same indicator and status rules as createMergeObjectMaster.
    if (pIsObjDifferent)
    {
      if(pMergeStatus != null && 
        (pMergeStatus.equals("I") || 
        pMergeStatus.equals("D") ||
        pMergeStatus.equals("A"))) 
      {
        newMergeObject.setConflictInd("C");
      } else {
        newMergeObject.setConflictInd("N");
      }
      if(pMergeStatus != null)
      {
        newMergeObject.setMergeStatus(pMergeStatus); 
      } else {
        newMergeObject.setMergeStatus("I");
      }
    } else {
      newMergeObject.setConflictInd("N");
      if(pMergeStatus == null)
      {
        newMergeObject.setMergeStatus("C");
      } else {
        newMergeObject.setMergeStatus(pMergeStatus);  
      }
      
    }
    if(pSrcVersionInfo != null)
    {
      newMergeObject.setSourceCntrolVersionFrom(pSrcVersionInfo
                                                     .getRevisionAsString());
      newMergeObject.setSrcCntrolVersFromPath(pSrcVersionInfo.getPath());
     }
    
    newMergeObject.setMergeIssue(pMergeIssueDesc);
    
    // Inserted into the work table with the issue text, null when the import went through.
    newMergeObject.insert(false);
    return newMergeObject;
  
  }

  /**
   * Internal method to import an {@link List} of {@link DwgObject}s into the
   * ODI Repository.
   * 
   * @param pObjList
   * @param pImportMode
   * @param pRepositoryConnection
   * @param pSecurityConnection
   * @param pSecurityToken
   * @param pOdiInstance
   * @throws SecurityAccessException
   * @throws Exception
   */
  private static void internalImportObjList( List<DwgObject> pObjList, 
                                             int pImportMode, 
                                             DwgConnectConnection pRepositoryConnection, 
                                             DwgConnectConnection pSecurityConnection, 
                                             DwgSecurityManager pSecurityToken, 
                                             OdiInstance pOdiInstance
                                             ) throws SecurityAccessException, 
                                                                Exception {
    // The import itself is done by SmartMergeImportUtil with the given mode and connections.
    SmartMergeImportUtil.internalImportObjList(pObjList, pImportMode, pRepositoryConnection, pSecurityConnection, pSecurityToken, pOdiInstance);
  }

  /**
   * Copies the objects read from a file, without the trailing export summary,
   * into dwgObjList.
   * 
   * @param objList List from file
   * @param dwgObjList list receiving the objects
   */
  private static void getObjectList(final List objList, List<DwgObject> dwgObjList)
  {
    // objList must not be empty, since the last index is read first; with an empty list lastIndex
    // is -1 and get throws IndexOutOfBoundsException.
    DwgExportSummary exportSummary = null;
    int lastIndex = objList.size()-1;
    // The export summary is taken off so that only repository objects reach dwgObjList, then added
    // back so objList is whole again for a later import; for a list A, B, summary, dwgObjList
    // receives A and B.
    if(objList.get(lastIndex) instanceof DwgExportSummary)
    {
      exportSummary = (DwgExportSummary) objList.get(lastIndex);
      objList.remove(lastIndex);
    }
   
    dwgObjList.addAll(objList);
    if(exportSummary != null)
    {
      //now add the export summary
      objList.add(exportSummary);
    }
    
  }
  
  /**
   * Obtains the difference between files from branch and target and saves the
   * differing objects to the merge object tables.
   * <br>
   * 
   * Step 1 - For each object type do<br>
   * Step 2 - For each file of that object type do<br>
   * Step 3 - Deserialize the object from VCS file and get the corresponding
   * object from target repository.<br>
   * Step 4 - Calculate the diff<br>
   * Step 5 - Obtain the count of the child diffs for all the objects under the
   * object<br>
   * Step 6 - Insert the merge objects<br>
   * Step 7 - Update the parent merge object<br>
   * 
   */
  @SuppressWarnings("unchecked")
  private static void processFiles(Map<String, Vector<File>> pFiles,
                                   SnpMerge pNewMerge, 
                                   Map<String, IOdiVersionInfo> pVersionInfoMap,
                                   DwgConnectConnection pRepositoryConnection,
                                   DwgConnectConnection pSecurityConnection, 
                                   DwgSecurityManager pSecurityToken,
                                   OdiInstance pOdiInstance, 
                                   boolean pIsUseObjectChangeDetection, 
                                   boolean pIsUse3WayCompare,
                                   boolean pIsPullOp,
                                   List<String> pTrgDelVersionInfoLst) 
                                   throws SecurityAccessException,
                                          Exception
  {
    // Nothing happens for a null or empty file map, as when one of the repositories has no
    // exported files.
    if(pFiles != null && !pFiles.isEmpty())
    {
      // Per-file state; every variable is reset at the top of each file so that one file's outcome
      // does not carry over to the next.
      boolean isObjDifferent = false;
      boolean isThreeWayCompare = false;
      boolean isMergeObjNeeded = false;
      String mergeStatus = null;
      String mergeIssueDesc = null;
      // A tag source is passed to change detection so it can read the tag's history rather than a
      // branch's.
      final boolean isSourceTag = pNewMerge.getSourceType().equals(MERGE_TYPE_TAG);
      
      Vector<SnpMerge> mergeList = null;
      // Earlier merges between the same source and target feed change detection with the versions
      // each object had at its last merge; a pull skips the lookup, so those versions stay null.
      if(!pIsPullOp)//don't need mergelist in case of pull
      {
       mergeList = getAllMereges(pOdiInstance, pNewMerge.getSourceBranchName());
      }
      
      IOdiVcsDelegate vcsDelegate = new OdiVcsDelegate(pOdiInstance);
      OdiVcsRepositoryConfiguration repoConfig = new OdiVcsRepositoryConfiguration(pOdiInstance);
      // VCS paths may use a separator other than the local file separator; when they differ, local
      // paths are rewritten before the lookup in pVersionInfoMap.
      String vcsSeparator = OdiVcsPathSeperatorFactory.getVcsPathSeperator(repoConfig.getSelectedVcsType());
      boolean isVcsSeparatorReplaceRequired = !vcsSeparator.equals(File.separator);
      
      // for each type of file loop and process
      for (Map.Entry<String, Vector<File>> entry : pFiles.entrySet()) {
        @SuppressWarnings("unused")
        String objType = entry.getKey();
        Vector<File> files = entry.getValue();
        // create data object for each file
        for (File currFile : files) {
          logger.info("-->> SmartMergeService.processFiles processing file: " + currFile.getName());
          // Reads the objects of the file with the export summary kept as last element; the first
          // element is the root object that is matched with the repository.
          final List objList = OdiDiffUtils.getObjectListWithExpSummaryFromFile(pSecurityToken, 
                                                                                currFile,
                                                                                pOdiInstance.getSecurityManager(),
                                                                                null, 
                                                                                false,
                                                                                false, 
                                                                                pRepositoryConnection,
                                                                                pSecurityConnection);
          if (objList != null && !objList.isEmpty())
          {
            DwgObject rootObj = (DwgObject)objList.get(0);
            
            DwgComparator comparator = null;
            // Comparator, status and flags are reset for each file, so the child scan below never
            // uses a comparator from an earlier file.
            mergeStatus = null;
            isThreeWayCompare = false;
            isMergeObjNeeded = false;
            isObjDifferent = false;
            mergeIssueDesc = null;
            
            //get version info for this branch
            String path = extractPath(currFile.getAbsolutePath());
            if (isVcsSeparatorReplaceRequired)
            {
              path = path.replace(File.separator, vcsSeparator);
            }
            IOdiVersionInfo srcVersionInfo = pVersionInfoMap.get(path);
            if (srcVersionInfo == null)
            {
              logger.info("-->> SmartMergeService.processFiles srcVersionInfo null for: " + currFile.getName());
            }

            // Looks up the repository object with the root's class and global id; null means the
            // object is new to the target.
            DwgObject targetObj = SmartImportUtil.getInstance()
                                                 .queryDwgObjectByGlobalId(rootObj.getClass()
                                                                                  .getName(), 
                                                                          rootObj.getGlobalId(), 
                                                                          null, 
                                                                          pRepositoryConnection, 
                                                                          pSecurityConnection, 
                                                                          pSecurityToken);
            if(targetObj != null)
            {
              // Change detection runs only when the caller asked for it and the feature flag is
              // on; otherwise every existing object is compared field by field in the else branch
              // further down.
              if (pIsUseObjectChangeDetection && 
                  OdiFeatureSelector.ENABLE_SMARTMERGE_CHANGE_DETECTION)
              {
                String sourceObjectLastMergeVersion = null;
                String targetObjectLastMergeVersion = null;
                // Master and work objects read their last merge row from their own tables; without
                // earlier merges both last versions stay null.
                if (mergeList != null && !mergeList.isEmpty()) {
                  if (targetObj instanceof IDwgMasterPersistableEntity)
                  {
                  SnpMergeObject mergeObject = getLatestMasterMergeObject(pOdiInstance, targetObj, mergeList);
                  if(mergeObject != null)
                  {
                    sourceObjectLastMergeVersion = mergeObject.getSourceCntrolVersionFrom();
                    targetObjectLastMergeVersion = mergeObject.getSourceControlVersionTo();
                  }
                  } else {
                    SnpMergeObjectW mergeObject = getLatestWorkMergeObject(pOdiInstance, targetObj, mergeList);
                    if(mergeObject != null)
                    {
                      sourceObjectLastMergeVersion = mergeObject.getSourceCntrolVersionFrom();
                      targetObjectLastMergeVersion = mergeObject.getSourceControlVersionTo();
                    }
                  }
                }

                // The VCS delegate classifies the change from the source path, the target object
                // and the last merged versions as none, target only, source only, both, or another
                // kind, each handled below.
                OdiVcsUtils.CHANGE_TYPE chgType = vcsDelegate.getSourceTargetObjectChange(pNewMerge.getSourceBranchName(),
                                                                                          srcVersionInfo.getPath(),     
                                                                                          isSourceTag, 
                                                                                          targetObj,
                                                                                          sourceObjectLastMergeVersion,
                                                                                          targetObjectLastMergeVersion
                                                                                          );
                // With no source change there is nothing to merge; continue skips merge object
                // creation and the child scan for this file.
                if(OdiVcsUtils.CHANGE_TYPE.NONE.equals(chgType) || 
                   OdiVcsUtils.CHANGE_TYPE.TARGET_ONLY.equals(chgType))
                {
                 if(pIsPullOp) //no change introduced by pull operation so update the version info for target only changes
                 {
                   OdiVcsVersionInfo vcsVerInfo = OdiVcsUtils.getVersionInformation(targetObj);
                   // The stored version information is rewritten only when its path differs from
                   // the source path.
                   if(vcsVerInfo != null && !vcsVerInfo.getObjCurrentPath().equals(srcVersionInfo.getPath()))
                   {
                     OdiVcsUtils.addOrUpdateVcsVersionInformation(pOdiInstance, srcVersionInfo, targetObj, OdiVcsUtils.CHANGE_TYPE.TARGET_ONLY.equals(chgType));
                   } 
                 }
                 isObjDifferent = false;
                 mergeStatus = "C";
                 continue;
                } else if (OdiVcsUtils.CHANGE_TYPE.SOURCE_ONLY.equals(chgType)) {
                  // A change only on the source side is taken as it is, by importing the source
                  // objects over the target with mode 6 for containers and scenario generators and
                  // 4 otherwise.
                  int impMode = OdiVcsUtils.isContainerObject(targetObj) ? 6 : 4;
                  if (OdiVcsUtils.isScenarioGenerator(rootObj))
                  {
                    impMode = 6;
                  }
                  try
                  {
                    internalImportObjList(objList,
                                          impMode,
                                          pRepositoryConnection, 
                                          pSecurityConnection, 
                                          pSecurityToken, 
                                          pOdiInstance);
                    // After a pull the target holds the source revision, so its version
                    // information follows the source and its change indicator is cleared.
                    if(pIsPullOp)
                    {
                      OdiVcsUtils.addOrUpdateVcsVersionInformation(pOdiInstance, srcVersionInfo, targetObj, false);
                      OdiVcsUtils.updateIndChangeToNull(Collections.singletonList(targetObj),pOdiInstance);
                    }
                    
                    // A clean import is still recorded as a merge object, with status C and no
                    // conflict.
                    isObjDifferent = false;
                    mergeStatus = "C";
                    isMergeObjNeeded = true;
                    
                  }  catch(SnpsNamespaceException e)
                  {
                   // A failed import is logged with its stack trace and recorded as an in-progress
                   // conflict whose merge issue is the exception message; the other two catch
                   // blocks do the same.
                   StringWriter err = new StringWriter();
                   e.printStackTrace(new PrintWriter(err));
                   logger.info("Error: " + err.toString());
                   mergeIssueDesc = e.getMessage();
                   isMergeObjNeeded = true;
                   isObjDifferent = true;
                   mergeStatus = "I";
                  }catch(SnpsSimpleMessageException e)
                  {      
                      StringWriter err = new StringWriter();
                      e.printStackTrace(new PrintWriter(err));
                      logger.info("Error: " + err.toString());
                      mergeIssueDesc = e.getMessage();
                      isMergeObjNeeded = true;
                      isObjDifferent = true;
                      mergeStatus = "I";
                  }
                  catch (RepositoryAccessException e)
                  {
                    StringWriter err = new StringWriter();
                    e.printStackTrace(new PrintWriter(err));
                    logger.info("Error: " + err.toString());
                    mergeIssueDesc = e.getMessage();
                    isMergeObjNeeded = true;
                    isObjDifferent = true;
                    mergeStatus = "I";
                 }

                } else if (OdiVcsUtils.CHANGE_TYPE.BOTH.equals(chgType)) {
                  // When both sides changed, the comparator compares the source objects without
                  // the export summary with the target object.
                  List<DwgObject> dwgObjList = new ArrayList<DwgObject>();
                  getObjectList(objList, dwgObjList);
                  IOdiVersionInfo commonAncestor = null;
                  if (pIsUse3WayCompare)
                  {

                    // The common ancestor is fetched only with pIsUse3WayCompare; otherwise the
                    // comparator gets null.
                    commonAncestor = vcsDelegate.getCommonAncestor(pNewMerge.getSourceBranchName(),
                                                                   srcVersionInfo.getPath(),
                                                                   targetObj);
                  }
                  comparator = new DwgComparator(pOdiInstance,
                                                 dwgObjList,
                                                 targetObj,
                                                 true,
                                                 true,
                                                 false,
                                                 true,
                                                 commonAncestor);
                  // Without a difference isMergeObjNeeded stays false, so no row is written for
                  // the object; only the pull branch of the version update below can still run.
                  if (comparator.hasDifference())
                  {
                    isMergeObjNeeded = true;
                    // A leaf counts as different on any difference; a container or scenario
                    // generator only when its own fields or a child SCO differ, not when only
                    // child objects differ.
                    if(!OdiVcsUtils.isContainerObject(rootObj) && !OdiVcsUtils.isScenarioGenerator(rootObj))
                    {
                      isObjDifferent = true;
                    } else {
                      IOdiDiffNode rooDiffNode = comparator.getRootDiffNode();
                      if(rooDiffNode.getRightWrapper().isBaseObjectOrChildSCODifferent())
                      {
                        isObjDifferent = true;
                      }
                    }
                    boolean isInConflict = false;
                    // isThreeWayCompare later decides whether the child scan looks for new or for
                    // deleted children.
                    if(comparator.getRootDiffNode().getBaselineObjectWrapper() != null && comparator.isThreeWayCompare())
                    {
                    isThreeWayCompare = true;
                    }
                    IOdiDiffNode pDiffNode = comparator.getRootDiffNode();
                    DwgObjectWrapperWithChildren leftWrapper = (DwgObjectWrapperWithChildren)pDiffNode.getLeftWrapper();
                   DwgObjectWrapperWithChildren rightWrapper = (DwgObjectWrapperWithChildren)pDiffNode.getRightWrapper();
                   // The result tree stops at conflicts only when both sides differ from the
                   // common ancestor.
                   boolean isStopForConflict = rightWrapper.isDiffWithCommonAncestor() && leftWrapper.isDiffWithCommonAncestor();
                  
                   
                   isInConflict= comparator.buildMergeResultTree(isStopForConflict);
                  
                  if(isInConflict)
                  {
                    mergeStatus = "I";                  
                  } else
                  {
                    // Without a conflict the merge result is applied to the target, except for a
                    // container with no own difference, and except when the target side neither
                    // differs nor differs from the compared object while it does differ from the
                    // ancestor; that case counts as not different and nothing is written.
                    if(!OdiVcsUtils.isContainerObject(rootObj) || isObjDifferent)
                    {
                      if (!comparator.getRootDiffNode()
                                     .getRightWrapper()
                                     .isDifferent() &&
                          !((DwgObjectWrapperWithChildren)comparator.getRootDiffNode()
                              .getRightWrapper()).isDiffWithCompareObj()
                              && ((DwgObjectWrapperWithChildren)comparator.getRootDiffNode()
                                   .getRightWrapper()).isDiffWithCommonAncestor())
                      {
                        isObjDifferent = false;
                      } else
                      {
                        SmartMergeImportUtil.applyMergeResultTree(pOdiInstance,
                                                 comparator,
                                                 (targetObj instanceof IDwgMasterPersistableEntity));
                      }
                    }
                    // Both conflict-free outcomes end in status C.
                    mergeStatus = "C";
                  }
                  //update the version information
                  if( (pIsPullOp && !OdiVcsUtils.isObjectAddedToVcs(targetObj)) || "C".equals(mergeStatus))
                  {
                    OdiVcsUtils.addOrUpdateVcsVersionInformation(pOdiInstance, srcVersionInfo, targetObj, false);
                  }
                } else {
                  // Any other change type writes no merge object; on a pull the version
                  // information still moves to the source.
                  isObjDifferent = false;
                  isMergeObjNeeded = false;
               
                  if(pIsPullOp)//object changed in target branch and not in source branch, so update it's version information
                  {
                    OdiVcsUtils.addOrUpdateVcsVersionInformation(pOdiInstance, srcVersionInfo, targetObj, false);
                  }
                 }
                }
              }else {
              // Without change detection every existing object is compared with its source, with a
              // common ancestor when one is requested.
              List<DwgObject> dwgObjList = new ArrayList<DwgObject>();
              getObjectList(objList, dwgObjList);
              
              IOdiVersionInfo commonAncestor = null;
              if (pIsUse3WayCompare)
              {

                commonAncestor = vcsDelegate.getCommonAncestor(pNewMerge.getSourceBranchName(),
                                                               srcVersionInfo.getPath(),
                                                               targetObj);
              }
              comparator = new DwgComparator(pOdiInstance,
                                             dwgObjList,
                                             targetObj,
                                             true,
                                             true,
                                             false,
                                             true,
                                             commonAncestor);
              if (comparator.hasDifference())
              {
               // A difference makes a leaf an in-progress conflict; a container or scenario
               // generator only when its own fields or a child SCO differ.
               if(!OdiVcsUtils.isContainerObject(rootObj) && !OdiVcsUtils.isScenarioGenerator(rootObj))
               {
                isObjDifferent = true;
                mergeStatus = "I";
               } else {
                 IOdiDiffNode rooDiffNode = comparator.getRootDiffNode();
                 if(rooDiffNode.getRightWrapper().isBaseObjectOrChildSCODifferent())
                 {
                  isObjDifferent = true;
                  mergeStatus = "I";
                 }
               }

                // A scenario generator without own difference gets no row here; any other object
                // with a difference does, including a container whose only differences are in its
                // children.
                if (!OdiVcsUtils.isScenarioGenerator(rootObj) || isObjDifferent)
                {
                  isMergeObjNeeded = true;
                }
               
              
                boolean isInConflict = false;
                if(comparator.getRootDiffNode().getBaselineObjectWrapper() != null && comparator.isThreeWayCompare())
                {
                  isThreeWayCompare = true;
                 isInConflict = comparator.buildMergeResultTree(true);
                 if(isInConflict)
                   {
                     mergeStatus = "I";
                   } else
                   {
                     // in case no difference at object level, no need to apply the
                     // changes.
                     if(!OdiVcsUtils.isContainerObject(rootObj) || isObjDifferent)
                     {
                       if (!comparator.getRootDiffNode()
                                      .getRightWrapper()
                                      .isDifferent() &&
                           !((DwgObjectWrapperWithChildren)comparator.getRootDiffNode()
                               .getRightWrapper()).isDiffWithCompareObj()
                               && ((DwgObjectWrapperWithChildren)comparator.getRootDiffNode()
                                    .getRightWrapper()).isDiffWithCommonAncestor())
                       {
                         isObjDifferent = false;
                       } else
                       {
                         SmartMergeImportUtil.applyMergeResultTree(pOdiInstance,
                                                  comparator,
                                                  (targetObj instanceof IDwgMasterPersistableEntity));
                       }
                     }
                     mergeStatus = "C";
                   }
                }else {
                  isInConflict = true;
                }
               
              }else{
                // An equal container still needs a merge object, so it reaches the cache and can
                // collect counts from its children.
                isObjDifferent=false;
                if(OdiVcsUtils.isContainerObject(rootObj))
                {
                  isMergeObjNeeded=true;
                }
              }
            }
          }else {
            // The source object has no copy in the target, so it is imported as new.
            logger.info("-->> SmartMergeService.processFiles target object not found for "+rootObj.getObjectName()+ " " + rootObj.getGlobalId());
            try
            {
              //skip the objects deleted in the target branch during a pull
              if(pIsPullOp && pTrgDelVersionInfoLst.contains(srcVersionInfo.getPath()))
              {
                continue;
              }
              // A new object is recorded with status A and no difference; import mode 1 is used
              // for it.
              isObjDifferent = false;
              mergeStatus = "A";
              isMergeObjNeeded = true;
              internalImportObjList(objList,
                                    1,
                                    pRepositoryConnection, 
                                    pSecurityConnection, 
                                    pSecurityToken, 
                                    pOdiInstance);
              // On a pull the new object gets version information built from the source path,
              // revision and date, and its change indicator is cleared; the cast requires
              // srcVersionInfo to be an OdiVersionInfo.
              if (pIsPullOp)
              {
                OdiVcsVersionInfo vcsVerInfo = OdiVcsUtils.createOdiVcsVersionInfo(srcVersionInfo.getPath(),
                                                                                   rootObj,
                                                                                   srcVersionInfo.getRevisionAsString(),
                                                                                   ((OdiVersionInfo)srcVersionInfo).getDate());
                OdiVcsUtils.addVersionInformation(Collections.singleton(vcsVerInfo), pOdiInstance);
                OdiVcsUtils.updateIndChangeToNull(Collections.singletonList(rootObj), pOdiInstance);
              }
            }catch(SnpsNamespaceException e)
            {
              // A failed import keeps status A but marks the object different, so its row becomes
              // a conflict C carrying the exception message as issue; the next two catch blocks do
              // the same.
              StringWriter err = new StringWriter();
              e.printStackTrace(new PrintWriter(err));
              logger.info("Error: " + err.toString());
              mergeIssueDesc = e.getMessage();
              isMergeObjNeeded = true;
              isObjDifferent = true;
            }catch(SnpsSimpleMessageException e)
            {      
                StringWriter err = new StringWriter();
                e.printStackTrace(new PrintWriter(err));
                logger.info("Error: " + err.toString());
                mergeIssueDesc = e.getMessage();
                isMergeObjNeeded = true;
                isObjDifferent = true;
            }
            catch (RepositoryAccessException e)
              {
              StringWriter err = new StringWriter();
              e.printStackTrace(new PrintWriter(err));
              logger.info("Error: " + err.toString());
              mergeIssueDesc = e.getMessage();
              isMergeObjNeeded = true;
              isObjDifferent = true;
              }
            }
   
          // Rows are written with pIsCacheContainer true and a count of 0: containers only reach
          // the caches here, while leaves get their row now and add to their ancestors' counts.
          if(isMergeObjNeeded)
          {
            //create the merge object
            createMergeObject(pNewMerge, 
                              targetObj, 
                              rootObj, 
                              isObjDifferent, 
                              true, 
                              0L, 
                              srcVersionInfo, 
                              mergeStatus, 
                              pRepositoryConnection, 
                              pSecurityConnection,
                              pSecurityToken,mergeIssueDesc);
          }
          //now build the child merge objects for container object
          if ((OdiVcsUtils.isContainerObject(rootObj) || OdiVcsUtils.isScenarioGenerator(rootObj)) && comparator != null)
          {
            // Only containers and scenario generators that went through a comparator have children
            // to scan; an object handled by import alone has comparator null.
            IOdiDiffNode rootNode = comparator.getRootDiffNode();
            //get all the new child objects at current folder level
            List<IOdiDiffNode> childNodes = rootNode.getChildren();
            for(IOdiDiffNode childNode:childNodes)
            {
              // Children the comparator flags on the target side as new in a two-way compare, or
              // as deleted in a three-way compare, are target objects that the source does not
              // have.
              if ((!isThreeWayCompare && childNode.getRightWrapper().isNew()) || 
                  (isThreeWayCompare && childNode.getRightWrapper().isDeleted()))
              {
                DwgObject dwgObj = childNode.getRightWrapper().getBaseObject();
                DwgObject targetFCO = null;
                // Only child FCO placeholders carry the type and global id needed to find the
                // repository object; the class name is the dbobj package prefix followed by the
                // FCO type.
                if (dwgObj instanceof SnpChildFCO)
                {
                  SnpChildFCO childFCO = (SnpChildFCO)dwgObj;
                  targetFCO = SmartImportUtil.getInstance()
                                           .queryDwgObjectByGlobalId("com.torrorix.dwg.dbobj."
                                                                         + childFCO
                                                                             .getType(), 
                                                                   childFCO
                                                                     .getGlobalId(), 
                                                                   null, 
                                                                   pRepositoryConnection, 
                                                                   pSecurityConnection, 
                                                                   pSecurityToken);
                }
                // Children that are not in the repository are skipped.
                if(targetFCO != null)
                {
                  // Containers among them are remembered, so processParentChildConflictCache
                  // writes their row with status D.
                  if(OdiVcsUtils.isContainerObject(targetFCO))
                  {
                    if(mContainersDeletedFromSrc == null)
                    {
                      mContainersDeletedFromSrc = new HashSet<String>();
                    }
                  mContainersDeletedFromSrc.add(targetFCO.getGlobalId()); 
                  }
                  // Each such child is recorded as different with status D, so it becomes a
                  // conflict C, and it adds one to each ancestor's count.
                  createMergeObject(pNewMerge, targetFCO, targetFCO, true, true, 0L, 
                                    null, "D", pRepositoryConnection,
                                    pSecurityConnection,pSecurityToken,null); 
                }
              }
            }
          }
        }
      }
    }
  }
  }
  
  /**
   * @param pNewMerge
   * @param pDwgObj
   * @param pChildConflictCnt
   * @param pRepositoryConnection
   * @param pSecurityConnection
   * @param pSecurityToken
   * @return true if the merge object of a scenario generator was updated
   * @throws SecurityAccessException
   * @throws Exception
   */
  private static boolean isUpdateScenGenMergeObj(SnpMerge pNewMerge, 
                                                 DwgObject pDwgObj,
                                                 Long pChildConflictCnt,
                                                 DwgConnectConnection pRepositoryConnection,
                                                 DwgConnectConnection pSecurityConnection,
                                                 DwgSecurityManager pSecurityToken
                                                 ) throws SecurityAccessException,Exception
  {
     // Only scenario generators are handled here; for anything else the caller inserts a new row.
     if(!OdiVcsUtils.isScenarioGenerator(pDwgObj))
     {
       return false;
     }
    // Looks for a work merge object of this merge with the generator's global id, which
    // processFiles may already have written.
    Vector<SnpMergeObjectW> snpMergeObjectLst = SnpMergeObjectW
                                                    .getObjectLst(
                                                                  new SnpsParam[] {
                                                                                   new SnpsParam(
                                                                                                 pNewMerge
                                                                                                   .getMergeName(),
                                                                                                 Types.VARCHAR,
                                                                                                 "MERGE_NAME"),
                                                                                   new SnpsParam(
                                                                                                 pDwgObj
                                                                                                   .getGlobalId(),
                                                                                                 Types.VARCHAR,
                                                                                                 "INSTANCE_GUID") },
                                                                  pRepositoryConnection,
                                                                  pSecurityConnection,
                                                                  pSecurityToken,
                                                                  "MERGE_NAME = :MERGE_NAME AND INSTANCE_GUID = :INSTANCE_GUID");
    if (snpMergeObjectLst != null && !snpMergeObjectLst.isEmpty())
    {
      // An existing row takes the cached count and is updated, so the generator keeps a single row
      // instead of gaining a second one.
      SnpMergeObjectW scenGenMergeObj  = snpMergeObjectLst.firstElement();
      scenGenMergeObj.setChildConflictCnt(new DbInt(pChildConflictCnt.longValue()));
      scenGenMergeObj.update();
      return true;
    }
    return false;
  }
  
  /**
   * @param pNewMerge
   * @param pRepositoryConnection
   * @param pSecurityConnection
   * @param pSecurityToken
   * @throws SecurityAccessException
   * @throws Exception
   */
  private static void processParentChildConflictCache(SnpMerge pNewMerge,
                                                      DwgConnectConnection pRepositoryConnection,
                                                      DwgConnectConnection pSecurityConnection,
                                                      DwgSecurityManager pSecurityToken
                                                      ) throws SecurityAccessException,Exception
  {
    // Nothing was cached when the pass met no container, so no container rows are written.
    if(mParentChildConflictCache != null)
    {
      boolean isObjDifferent = false;
      boolean isObjDeleted = false;
      boolean isMergeObjNeeded = false;
      boolean isAddConflictObj = false;
      String mergeStatus = null;
      String mergeIssueDesc = null;
      
      for (Map.Entry<DwgObject, Long> entry : mParentChildConflictCache.entrySet())
      {
        DwgObject dwgObj = entry.getKey();
        Long cnt = entry.getValue();
        isObjDifferent = mContainersWithAttrConflict != null ? 
                         mContainersWithAttrConflict.contains(dwgObj.getGlobalId()):
                         false;
        IOdiVersionInfo containerVersionInfo = mParentVersionInfoCache != null ?
                                                mParentVersionInfoCache.get(dwgObj.getGlobalId()) :null;
        isObjDeleted = mContainersDeletedFromSrc != null ?
                       mContainersDeletedFromSrc.contains(dwgObj.getGlobalId()):
                       false;
        isAddConflictObj = mContainersWithAddConflict != null ?
                           mContainersWithAddConflict.contains(dwgObj.getGlobalId()):
                           false;
        mergeIssueDesc = mContainersMergeIssueMsgs != null ?
                         mContainersMergeIssueMsgs.get(dwgObj.getGlobalId()) :
                         null;                     
        // Reset for every container so that one container's decision does not carry over to the
        // next.
        isMergeObjNeeded = false;

        if (isObjDeleted)
        {
          mergeStatus = "D";
          isMergeObjNeeded = true;
        } else if (isAddConflictObj)  {
          mergeStatus = "A";
          isMergeObjNeeded = true;
        } else {
          //will be set as per isObjDifferent
          mergeStatus = null;
        }
       
        // A missing version only logs; the row is still written, with empty from-fields.
        if (containerVersionInfo == null)
        {
          logger.info("##>> SmartMergeService.internalBeginMerge containerVersionInfo null for: "
                       + dwgObj.getObjectName() + " " + dwgObj.getObjectInstanceName());
       }
       if(mergeStatus == null && isObjDifferent)
       {
         mergeStatus = "I";
        }
       
        // A row is needed when the container differs itself or at least one descendant conflicts.
        // For example, a folder with no own difference and a count of 2 gets a row with status C,
        // indicator N and child count 2, while one with count 0 gets none.
        if (isObjDifferent || cnt > 0)
        {
          isMergeObjNeeded = true;
        }
        
        // Scenario generators that already have a row are updated in place; every other container
        // that needs a row is inserted with pIsCacheContainer false, so createMergeObject writes
        // it instead of caching it again.
        if (isMergeObjNeeded &&
            !isUpdateScenGenMergeObj(pNewMerge, 
                                     dwgObj, 
                                     cnt, 
                                     pRepositoryConnection, 
                                     pSecurityConnection, 
                                     pSecurityToken)) 
        {
          createMergeObject(pNewMerge,
                            dwgObj,
                            dwgObj,
                            isObjDifferent,
                            false,
                            cnt,
                            containerVersionInfo,
                            mergeStatus,
                            pRepositoryConnection,
                            pSecurityConnection,
                            pSecurityToken, mergeIssueDesc);
        }
      }
    }
  }
  
  /**
   * @param pPath
   * @return the part of the path starting at the repository directory
   */
  private static String extractPath(String pPath)
  {
    String path = pPath;
    if(path != null)
    {
      // Cuts everything before the first Work Repository directory, or failing that the first
      // Master Repository, so local and VCS paths compare from the same point; /tmp/x/Work
      // Repository/F/a.xml becomes Work Repository/F/a.xml, and a path with neither is returned
      // whole.
      int index = path.indexOf("Work Repository");
      if (index != -1)
      {
        path = path.substring(index);
      }
      else
      {
        index = path.indexOf("Master Repository");
        if (index != -1)
        {
          path = path.substring(index);
        }
      }
    }
    return path;
  }
  
  /**
   * This internal method performs the following steps<br>
   * <ul>
   * <li>Copies the source branch objects to a temporary folder</li>
   * <li>Compares them with the repository objects and saves the merge
   * objects</li>
   * </ul>
   * 
   * 
   * @param pOdiInstance -OdiInstance
   * @param pMergeName- Merge name
   * @param pSrcBranchType- Source branch type
   * @param pSrcBranchName- Source branch name if type is branch or tag
   * @param pWorkRepository - Work Repository connection
   * @param pMasterRepository - Master Repository connection
   * @param pSecurityToken
   * @param pIsUseObjectChangeDetection 
   * @param pIsUse3WayCompare 
   * @throws OdiVcsConfigException
   * @throws OdiSmartDiffException
   * @throws OdiSmartMergeException
   */
  private static SnpMerge internalBeginMerge(final OdiInstance pOdiInstance, 
                                             final String pMergeName, 
                                             String pSrcBranchType,
                                             String pSrcBranchName, 
                                             final DwgConnectConnection pWorkRepository,
                                             final DwgConnectConnection pMasterRepository, 
                                             final DwgSecurityManager pSecurityToken, 
                                             final boolean pIsUseObjectChangeDetection, 
                                             final boolean pIsUse3WayCompare
                                             ) throws OdiVcsConfigException,
                                             OdiSmartDiffException,
                                             OdiSmartMergeException {
    // The source files are exported into a fresh temporary folder under the merge working folder.
    final String mergeDir = getMergeWorkingFolderPath();
    final String tempFolder = DeploymentUtils.createTempDirForExport(mergeDir);
    boolean isTag = pSrcBranchType.equals(MERGE_TYPE_TAG);

    // A trunk source is stored under the branch name trunk; for branch and tag sources the given
    // name is kept.
    pSrcBranchName = pSrcBranchType.equals(MERGE_TYPE_TRUNK) ? 
                        "trunk" : pSrcBranchName;
                        
    boolean isPullOp = false;
    String targetBranchName = pOdiInstance.getMasterRepository().getVcsBranchName();
    // A Git source branch equal to the repository's branch, and not a tag, turns the merge into a
    // pull of remote changes; for example source dev on a repository attached to dev.
    if(pSrcBranchName.equals(targetBranchName) && !isTag && 
       OdiVcsType.Git.getVcsName().equals(pOdiInstance.getMasterRepository().getVcsName()))
    {
      //merging a Git branch into itself is a pull operation
      isPullOp = true;
    }

    List<IOdiVersionInfo> dtlsVersionInfoLst = null;
    List<IOdiVersionInfo> trgDelVersionInfoLst = Collections.EMPTY_LIST;
    List<String> trgDeletedPaths = new ArrayList<String>();
    // A normal merge copies the objects of the source branch or tag into the temporary folder and
    // returns their versions.
    if(!isPullOp)//if not pull operation then merge the select branch with target
    {
      dtlsVersionInfoLst = OdiDiffUtils.copyOdiObjectsInVcsToFolder(pOdiInstance,
                                                            pSrcBranchName, 
                                                            isTag,
                                                            tempFolder);
    }
    else //pull operation in git: merge all origin's artifacts with target 
    {
      try
      {
        // A pull copies the remote changes and returns the versions of changed files first and the
        // versions of files deleted in the target third; only the paths of the latter are kept,
        // for processFiles to skip.
        Object[] verionListArr = new OdiVcsDelegate(pOdiInstance).getVersionInfoAndCopyRemoteChanges(tempFolder);
        dtlsVersionInfoLst = (List<IOdiVersionInfo>)verionListArr[0];
        List<IOdiVersionInfo> delVersionInfoLst = (List<IOdiVersionInfo>)verionListArr[1];
        trgDelVersionInfoLst = (List<IOdiVersionInfo>)verionListArr[2];
        for (IOdiVersionInfo trgDelVersionInfo : trgDelVersionInfoLst)
        {
          trgDeletedPaths.add(trgDelVersionInfo.getPath());
        }
      } catch (Exception e)
      {
        throw new OdiSmartMergeException(e,null,null);
      }
    }
    // Versions are keyed by their path from the repository directory onward, matching the key
    // processFiles computes from each exported file.
    Map<String, IOdiVersionInfo> versionInfoMap = new HashMap<String, IOdiVersionInfo>(dtlsVersionInfoLst.size());
    for (IOdiVersionInfo svi : dtlsVersionInfoLst)
    {
      String path = extractPath(svi.getPath());
      versionInfoMap.put(path, svi);
    }
    
    SnpMerge newMerge = null;

    try {
      File inputDir = new File(tempFolder);
      final RepositoryManager repoManager = new RepositoryManager(
                                                                   pWorkRepository,
                                                                   pMasterRepository, pSecurityToken);
      // Exported files are split into master and work repository files, each grouped by object
      // type.
      final Map<String, Vector<File>> masterFiles = repoManager
                                                          .getMasterReposFilesFromVCSDirectoryByObjectType(inputDir.toURL());
      final Map<String, Vector<File>> workFiles = repoManager
                                                        .getWorkReposFilesFromVCSDirectoryByObjectType(inputDir.toURL());
      // A pull with nothing changed returns null without creating a merge row.
      if(isPullOp && masterFiles.isEmpty() && workFiles.isEmpty())
      {
        logger.debug("SmartMergeService invoked for pull operation and no odi artifact modified in branch");
        return null;
      }
      // create merge object
      newMerge = createMerge(pMergeName, 
                             pSrcBranchType,
                             pSrcBranchName,
                             pWorkRepository,
                             pMasterRepository,
                             pSecurityToken);
      // process master obj
      processFiles(masterFiles, newMerge, versionInfoMap, 
                   pMasterRepository,
                   pMasterRepository,
                   pSecurityToken,
                   pOdiInstance,
                   pIsUseObjectChangeDetection,
                   pIsUse3WayCompare,
                   isPullOp,
                   trgDeletedPaths);
      // process work obj
      processFiles(workFiles, newMerge, versionInfoMap, 
                   pWorkRepository,
                   pMasterRepository,
                   pSecurityToken,
                   pOdiInstance,
                   pIsUseObjectChangeDetection,
                   pIsUse3WayCompare,
                   isPullOp,
                   trgDeletedPaths);
      
      //Now process the parent child conflict objs
      processParentChildConflictCache(newMerge,
                                      pWorkRepository,
                                      pMasterRepository,
                                      pSecurityToken);
      // Master files are processed first, then work files, and the cache after both so counts
      // added in either pass are included; if nothing is left pending the merge is closed at once
      // with status C.
      if(isMergeProcessCompleted(pOdiInstance, newMerge))
      {
        newMerge.setMergeStatus("C");   //need to update status for such cases
        try
        {
          newMerge.update();
        }catch(Exception e)
        {
          throw new RuntimeException(e);
        } 
      }
     
      return newMerge;
    } catch (Exception e) {
      // Every failure, including RuntimeExceptions from callbacks and the update above, is wrapped
      // in OdiSmartMergeException.
      throw new OdiSmartMergeException(e, null, null);
    }

  }

  /**
   * @param pOdiInstance
   * @param pChildNodes
   * @param pNewMerge
   * @param pWorkRepository
   * @param pMasterRepository
   * @param pSecurityToken
   * @throws SecurityAccessException
   * @throws Exception
   */
  private static void processChildNodesForContainerMerge(final OdiInstance pOdiInstance,
                                                         final List<IOdiDiffNode> pChildNodes,
                                                         final SnpMerge pNewMerge,
                                                         final DwgConnectConnection pWorkRepository,
                                                         final DwgConnectConnection pMasterRepository,
                                                         final DwgSecurityManager pSecurityToken
                                                         ) throws SecurityAccessException,Exception
  {
    // Walks the comparator's children of a container: FCO placeholders become merge objects, and
    // nested containers and scenario generators are walked recursively.
    if(pChildNodes != null && !pChildNodes.isEmpty())
    {
      String mergeIssueDesc = null;
      for(IOdiDiffNode childNode: pChildNodes)
      {
        DwgObject baseObj = childNode.getRightWrapper().getBaseObject();
        if (baseObj != null)
        {
          if (baseObj instanceof SnpChildFCO)
          {
            SnpChildFCO childFCO = (SnpChildFCO)baseObj;
            // A placeholder with no global id on the right side stands for an object missing
            // there, so the left placeholder is used instead.
            if (childFCO.getGlobalId() == null)
            {
              childFCO = (SnpChildFCO)childNode.getLeftWrapper().getBaseObject();
            }
            // The type name is upper-cased with an underscore after the third character, for
            // example SnpFolder becomes SNP_FOLDER, and that name decides between the master and
            // the work repository.
            String objType = childFCO.getType().substring(0, 3).toUpperCase() + "_" + 
                             childFCO.getType().substring(3).toUpperCase();
            final DwgConnectConnection repositoryConnection;
            if (DwgImportObjectNames.isMasterRepositoryObject(objType))
            {
              repositoryConnection = pMasterRepository;
            } else {
              repositoryConnection = pWorkRepository;
            }
            DwgObject targetObj = SmartImportUtil.getInstance()
                                                 .queryDwgObjectByGlobalId(
                                                                           "com.torrorix.dwg.dbobj."
                                                                               + childFCO
                                                                                   .getType(),
                                                                           childFCO
                                                                               .getGlobalId(),
                                                                           null,
                                                                           repositoryConnection,
                                                                           pMasterRepository,
                                                                           pSecurityToken);
            
            // A version object is built from the child's full path and version, with a trailing
            // plus sign removed, so 12+ becomes revision 12.
            IOdiVersionInfo svnVer = OdiDiffUtils.createVersionInfo(pOdiInstance);

            // set the path
            svnVer.setPath(childFCO.getFullPath());
            if (childFCO.getVersion() != null)
            {
              String versStr = childFCO.getVersion();
              if (versStr.endsWith("+"))
              {
                versStr = versStr.substring(0, versStr.length() - 1);
              }
              svnVer.setRevisionFromString(versStr);
            }
            
            String mergeStatus = null;
            mergeIssueDesc = null;
            if (targetObj != null)
            {
              if (childNode.getRightWrapper().isNew())
              {
                mergeStatus = "D";
              } else if (childNode.getRightWrapper().isDifferent())
              {
                mergeStatus = "I";
              }
              createMergeObject(pNewMerge, 
                                targetObj, 
                                targetObj,
                                childNode.getRightWrapper().isDifferent(), 
                                true, 
                                0L, 
                                svnVer, 
                                mergeStatus, 
                                pWorkRepository, 
                                pMasterRepository,
                                pSecurityToken,
                                null);
            } else if (childNode.getRightWrapper().isDeleted())
            { // need to import the object from svn
              // A child missing from the repository and marked deleted on the target side is
              // imported from its labelled version with mode 1, looked up again, and recorded with
              // status A.
              mergeStatus = "A";
              List<DwgObject> versObjLst = OdiDiffUtils.getObjectListFromLabelVersion(pOdiInstance,
                                                                                      svnVer);
              if (versObjLst != null && !versObjLst.isEmpty())
              {
                boolean isObjDifferent = childNode.getRightWrapper().isDifferent();
                try
                {
                  internalImportObjList(versObjLst,
                                        1,
                                        repositoryConnection,
                                        pMasterRepository,
                                        pSecurityToken,
                                        pOdiInstance);
                    targetObj = SmartImportUtil.getInstance()
                                               .queryDwgObjectByGlobalId(
                                                   "com.torrorix.dwg.dbobj."
                                               + childFCO
                                                   .getType(),
                                               childFCO
                                                   .getGlobalId(),
                                               null,
                                               repositoryConnection,
                                               pMasterRepository,
                                               pSecurityToken);
                }catch(SnpsNamespaceException e)
                  {
                   mergeIssueDesc = e.getMessage();
                   isObjDifferent = true;
                  }catch(SnpsSimpleMessageException e)
                  {      
                      // Among simple message failures only the parent-not-found message, built
                      // from the core bundle in the default locale, is recorded as an issue.
                      if(e.getMessage().equals(ErrorMessageUtils.buildErrorMessage(CORE_MESSAGES_BUNDLE_NAME, Locale.getDefault(), "SnpsImportObject.ImportFailed_ParentNotFound_ExceptionMsg")))
                      {
                       mergeIssueDesc = e.getMessage();
                       isObjDifferent = true;
                      } 
                  }
                  catch (RepositoryAccessException e)
                 {
                    mergeIssueDesc = e.getMessage();
                    isObjDifferent = true;
                 }
                   
                createMergeObject(pNewMerge, 
                                  targetObj, 
                                  targetObj,
                                  isObjDifferent, 
                                  true, 
                                  0L,
                                  null, 
                                  mergeStatus,
                                  pWorkRepository,
                                  pMasterRepository, 
                                  pSecurityToken,mergeIssueDesc);
              }
            }
          } else if (OdiVcsUtils.isContainerObject(baseObj) ||
                    (OdiVcsUtils.isScenarioGenerator(baseObj)))
          {
            // Recursion goes on through nested containers and scenario generators that have no
            // placeholder of their own.
            processChildNodesForContainerMerge(pOdiInstance, childNode.getChildren(), pNewMerge, pWorkRepository, 
                                               pMasterRepository, pSecurityToken);
          }
        }
      }
    }
      
  }
  
  /**
   * This internal method performs the following steps<br>
   * <ul>
   * <li>Compares the container with its VCS version</li>
   * <li>Saves the merge objects of the differences found</li>
   * </ul>
   * 
   * 
   * @param pOdiInstance -OdiInstance
   * @param pMergeName- Merge name
   * @param pSrcBranchType- Source branch type
   * @param pVCSVersion- VCS version of the container
   * @param pEntityWithMergeConflict- container under merge
   * @param pWorkRepository - Work Repository connection
   * @param pMasterRepository - Master Repository connection
   * @param pSecurityToken
   * @throws OdiVcsConfigException
   * @throws OdiSmartDiffException
   * @throws OdiSmartMergeException
   */
  private static SnpMerge internalBeginMergeContainer(final OdiInstance pOdiInstance, 
                                                      final String pMergeName, 
                                                      final String pSrcBranchType,
                                                      final IOdiVersionInfo pVCSVersion,
                                                      final DwgObject pEntityWithMergeConflict,
                                                      final DwgConnectConnection pWorkRepository,
                                                      final DwgConnectConnection pMasterRepository, 
                                                      final DwgSecurityManager pSecurityToken
                                                      ) throws OdiVcsConfigException,
                                                                           OdiSmartDiffException,
                                                                           OdiSmartMergeException {
     // Compares the container's VCS version with the repository container before anything is
     // written.
     final DwgComparator containerComp = new DwgComparator(pOdiInstance,
                                                     pVCSVersion,
                                                     pEntityWithMergeConflict);
 
    SnpMerge newMerge = null;

    try {
      // Only a difference creates a merge; otherwise null is returned and no rows are written.
      if(containerComp.hasDifference())
      {
        // create merge object
        newMerge = createMerge(pMergeName, 
                               pSrcBranchType,
                               null,
                               pWorkRepository,
                               pMasterRepository,
                               pSecurityToken);
        // The container itself is passed with pIsCacheContainer true, so it enters the caches as
        // different and its row is written later by processParentChildConflictCache with status I.
        createMergeObject(newMerge,
                          pEntityWithMergeConflict,
                          pEntityWithMergeConflict,
                          true,
                          true,
                          0L,
                          pVCSVersion,
                          null,
                          pWorkRepository,
                          pMasterRepository,
                          pSecurityToken,
                          null);
        
        IOdiDiffNode rootNode = containerComp.getRootDiffNode();
        //get all the new leaf objects under the folders with differences
        List<IOdiDiffNode> childNodes = rootNode.getChildren();
        // Children are processed before the cache so their counts are part of the container rows.
        processChildNodesForContainerMerge(pOdiInstance, 
                                           childNodes, 
                                           newMerge,
                                           pWorkRepository, 
                                           pMasterRepository, 
                                           pSecurityToken);
        processParentChildConflictCache(newMerge,
                                        pWorkRepository,
                                        pMasterRepository,
                                        pSecurityToken);
      }
      
      return newMerge;
    } catch (Exception e) {
      throw new OdiSmartMergeException(e, null, null);
    }

  }
  
  /**
   * This method returns a list of VCS branches which can be used as a source
   * branch (for merging to target) in merge operation.
   * 
   * @return List of VCS Branch names
   * @throws OdiSmartDiffException
   */
  public static List<String> getVcsBranches(OdiInstance pOdiInstance)
    throws OdiSmartDiffException
  {
    // The list comes from OdiDiffUtils, which knows the branches usable as merge sources.
    return OdiDiffUtils.getSourceVcsBranchesForMerge(pOdiInstance);
  }

  /**
   * This method returns a list of VCS tags, which can be used as a source tag
   * (for merging to target trunk or branch) in merge operation.
   * 
   * @return List of VCS tags
   * @throws OdiSmartDiffException
   */
  public static List<String> getVcsTags(OdiInstance pOdiInstance)
    throws OdiSmartDiffException
  {
    return OdiDiffUtils.getVcsTags(pOdiInstance);
  }

  /**
   * This method is used to obtain the merge object for an entity which used in
   * a merge conflict.
   * 
   * @param pDwgObj
   * @param pRepositoryConnection
   * @param pSecurityConnection
   * @param pSecurityToken
   * @return SnpMergeObject
   * @throws NoSuchMethodException
   * @throws SecurityAccessException
   * @throws SQLException
   * @throws Exception
   */
  public static SnpMergeObject getMergeConflictMergeObject(DwgObject pDwgObj,
                                                           DwgConnectConnection pRepositoryConnection,
                                                           DwgConnectConnection pSecurityConnection,
                                                           DwgSecurityManager pSecurityToken)
          throws NoSuchMethodException, SecurityAccessException, SQLException, Exception
  {
    SnpMergeObject mergeObj = null;
    // The two numeric parameters are the object's type id and instance id; the filter keeps
    // conflicts still open, meaning status I, or status D or A with no merge action yet.
    Vector<SnpMergeObject> snpMergeObjects = SnpMergeObject
        .getObjectLst(
                      new SnpsParam[] {
                                       new SnpsParam(Long.valueOf(pDwgObj
                                                         .getThisIObjects()
                                                         .getLongValue()),
                                                     Types.NUMERIC),
                                       new SnpsParam(Long.valueOf(pDwgObj
                                                         .getObjectInstanceIdentifier()
                                                         .getLongValue()),
                                                     Types.NUMERIC) },
                      pRepositoryConnection,
                      pSecurityConnection,
                      pSecurityToken,
                      "I_OBJECTS = :I_OBJECTS AND I_INSTANCE = :I_INSTANCE AND CONFLICT_IND = 'C'" +
                      " AND (MERGE_STATUS = 'I' OR (MERGE_STATUS = 'D' AND MERGE_ACTION is null)" +
                      " OR (MERGE_STATUS = 'A' AND MERGE_ACTION is null))");
    if (snpMergeObjects != null && !snpMergeObjects.isEmpty())
    {
      // The first match is returned, or null when the object has no open conflict in the master
      // table.
      mergeObj = snpMergeObjects.firstElement();
    }
    return mergeObj;
  }

  /**
   * This method is used to obtain the merge object (from snp_merge_object_w)
   * for an entity which used in a merge conflict.
   * 
   * @param pDwgObj
   * @param pRepositoryConnection
   * @param pSecurityConnection
   * @param pSecurityToken
   * @return SnpMergeObjectW
   * @throws NoSuchMethodException
   * @throws SecurityAccessException
   * @throws SQLException
   * @throws Exception
   */
  public static SnpMergeObjectW getWorkMergeConflictMergeObject(DwgObject pDwgObj,
                                                           DwgConnectConnection pRepositoryConnection,
                                                           DwgConnectConnection pSecurityConnection,
                                                           DwgSecurityManager pSecurityToken)
          throws NoSuchMethodException, SecurityAccessException, SQLException, Exception
  {
    SnpMergeObjectW mergeObj = null;
    // Same filter against the work table, through the given connections.
    Vector<SnpMergeObjectW> snpMergeObjects = SnpMergeObjectW
        .getObjectLst(
                      new SnpsParam[] {
                                       new SnpsParam(Long.valueOf(pDwgObj
                                                         .getThisIObjects()
                                                         .getLongValue()),
                                                     Types.NUMERIC),
                                       new SnpsParam(Long.valueOf(pDwgObj
                                                         .getObjectInstanceIdentifier()
                                                         .getLongValue()),
                                                     Types.NUMERIC) },
                      pRepositoryConnection,
                      pSecurityConnection,
                      pSecurityToken,
                      "I_OBJECTS = :I_OBJECTS AND I_INSTANCE = :I_INSTANCE AND CONFLICT_IND = 'C'" +
                      " AND (MERGE_STATUS = 'I' OR (MERGE_STATUS = 'D' AND MERGE_ACTION is null)" +
                      " OR (MERGE_STATUS = 'A' AND MERGE_ACTION is null))");
    if (snpMergeObjects != null && !snpMergeObjects.isEmpty())
    {
      mergeObj = snpMergeObjects.firstElement();
    }
    return mergeObj;
  }

  
  /**
   * This method returns the merge objects of a merge, from the master
   * repository ({@link SnpMergeObject}) and from the work repository
   * ({@link SnpMergeObjectW}).<br>
   * 
   * @param pOdiInstance -OdiInstance
   * @param pSnpMerge- merge for which merge objects are required
   * @return Vector of {@link IMergeObject}s
   */
  public static Vector<IMergeObject> getIMergeObjects(final OdiInstance pOdiInstance, 
                                                      final SnpMerge pSnpMerge)
  {
    Vector<IMergeObject> iMergeObjects = null;

    Vector<SnpMergeObject> mergeObjects = getMergeObjects(pOdiInstance,
                                                     pSnpMerge);

    Vector<SnpMergeObjectW> mergeObjectsWork = getWorkMergeObjects(pOdiInstance,
                                                                 pSnpMerge);
    // Master rows come first, then work rows; a null list from either side counts as empty.
    int mergeObjectsSize = mergeObjects != null ? mergeObjects.size() : 0;
    int mergeObjectsWorkSize = mergeObjectsWork != null ? mergeObjectsWork
        .size() : 0;
    iMergeObjects = new Vector<IMergeObject>(mergeObjectsSize + mergeObjectsWorkSize);
    if (mergeObjects != null)
    {
      iMergeObjects.addAll(mergeObjects);
    }
    if (mergeObjectsWork != null)
    {
      iMergeObjects.addAll(mergeObjectsWork);
    }
    return iMergeObjects;

  }

  /**
   * This method marks a merge object as resolved
   * 
   * @param pOdiInstance -OdiInstance
   * @param pMergeObject- Merge object marked as resolved
   */
  public static void markIMergeObjectConflictResolved(OdiInstance pOdiInstance, 
                                                      IMergeObject pMergeObject)
  {

    // Any implementation other than SnpMergeObject is cast to SnpMergeObjectW.
    if (pMergeObject instanceof SnpMergeObject)
    {
      markConflictResolved(pOdiInstance, (SnpMergeObject)pMergeObject);
    } else
    {
      markWorkConflictResolved(pOdiInstance, (SnpMergeObjectW)pMergeObject);
    }

  }

  /**
   * This method returns an array list of {@link SnpMergeObject}s in conflict
   * for which a merge action is still pending.The fetch operation is restricted
   * to conflicts in the master repository.
   * 
   * @param pOdiInstance -OdiInstance
   * @param pSnpMerge - Merge object for which in progress merge objects has to
   *          be obtained.
   * @return Vector of {@link SnpMergeObject}s
   */
  public static Vector<SnpMergeObject> getInProgressSnpMergedObjects(final OdiInstance pOdiInstance,
                                                                     final SnpMerge pSnpMerge)
  {
    Object obj = null;
    DwgObjectTemplate template = new DwgObjectTemplate(pOdiInstance);
    obj = template.execute(new IMasterRepositoryDwgObjectCallback() {
      public Object doAction(DwgSecurityManager pSecurityToken,
                             DwgConnectConnection pMasterRepository) {
        Vector<SnpMergeObject> snpMergeObjectLst = null;

        try
        {
          // The in-progress selection is done by SnpMergeObject by merge name, through master
          // connections; isMergeProcessCompleted and setMergeInComplete rely on it.
          snpMergeObjectLst = SnpMergeObject
              .getInProgressSnpMergedObjectsByMergeName(pSnpMerge
                  .getMergeName(), pMasterRepository,
                                                        pMasterRepository,
                                                        pSecurityToken);
        } catch (Exception e)
        {
          throw new RuntimeException(e);
        }

        return snpMergeObjectLst;
      }

    });

    Vector<SnpMergeObject> snpMergeObjectLst = (Vector<SnpMergeObject>)obj;
    return snpMergeObjectLst;
  }

  /**
   * @param pOdiInstance -OdiInstance
   * @param pSnpMerge- Merge objects for which deleted merge objects are to be
   *          obtained.
   * @return Vector of {@link SnpMergeObject}s deleted in the target but
   *         modified in the source branch.
   */
  public static Vector<SnpMergeObject> getDeletedSnpMergedObjects(final OdiInstance pOdiInstance,
                                                                  final SnpMerge pSnpMerge)
  {
    Object obj = null;
    DwgObjectTemplate template = new DwgObjectTemplate(pOdiInstance);
    obj = template.execute(new IMasterRepositoryDwgObjectCallback() {
      public Object doAction(DwgSecurityManager pSecurityToken,
                             DwgConnectConnection pMasterRepository) {
        Vector<SnpMergeObject> snpMergeObjectLst = null;

        try
        {
          // Rows with status D are read by merge name; isMergeProcessCompleted checks each one for
          // a missing merge action.
          snpMergeObjectLst = SnpMergeObject
              .getDeletedSnpMergedObjectsByMergeName(pSnpMerge
                  .getMergeName(), pMasterRepository,
                                                     pMasterRepository,
                                                     pSecurityToken);
        } catch (Exception e)
        {
          throw new RuntimeException(e);
        }

        return snpMergeObjectLst;
      }

    });

    Vector<SnpMergeObject> snpMergeObjectLst = (Vector<SnpMergeObject>)obj;
    return snpMergeObjectLst;
  }

  /**
   * @param pOdiInstance -OdiInstance
   * @param pSnpMerge- Merge objects for which added merge objects are to be obtained.
   * @return Vector of {@link SnpMergeObject}s added in the source but
   *         modified in the target branch.
   */
  public static Vector<SnpMergeObject> getAddedSnpMergedObjects(final OdiInstance pOdiInstance,
                                                                  final SnpMerge pSnpMerge)
  {
    Object obj = null;
    DwgObjectTemplate template = new DwgObjectTemplate(pOdiInstance);
    obj = template.execute(new IMasterRepositoryDwgObjectCallback() {
      public Object doAction(DwgSecurityManager pSecurityToken,
                             DwgConnectConnection pMasterRepository) {
        Vector<SnpMergeObject> snpMergeObjectLst = null;

        try
        {
          // Rows with status A are read by merge name; isMergeProcessCompleted treats those with
          // indicator C and no merge action as pending.
          snpMergeObjectLst = SnpMergeObject
              .getAddedSnpMergedObjectsByMergeName(pSnpMerge
                  .getMergeName(), pMasterRepository,
                                                     pMasterRepository,
                                                     pSecurityToken);
        } catch (Exception e)
        {
          throw new RuntimeException(e);
        }

        return snpMergeObjectLst;
      }

    });

    Vector<SnpMergeObject> snpMergeObjectLst = (Vector<SnpMergeObject>)obj;
    return snpMergeObjectLst;
  }
  
  
  /**
   * This method returns an array list of {@link SnpMergeObjectW}s in conflict
   * for which a merge action is still pending. The fetch operation is restricted
   * to conflicts in the work repository.
   * 
   * @param pOdiInstance -OdiInstance
   * @param pSnpMerge - Merge object for which in progress merge objects has to
   *          be obtained.
   * @return Vector of {@link SnpMergeObjectW}s
   */
  public static Vector<SnpMergeObjectW> getInProgressWorkSnpMergedObjects(final OdiInstance pOdiInstance,
                                                                     final SnpMerge pSnpMerge)
  {
    Object obj = null;
    DwgObjectTemplate template = new DwgObjectTemplate(pOdiInstance);
    obj = template.execute(new IWorkRepositoryDwgObjectCallback() {
      public Object doAction(DwgSecurityManager pSecurityToken,
                             DwgConnectConnection pMasterRepository,
                             DwgConnectConnection pWorkRepository
                             ) {
        Vector<SnpMergeObjectW> snpMergeObjectLst = null;

        try
        {
          // The work-table counterpart, read through the work connection with the master
          // connection for security.
          snpMergeObjectLst = SnpMergeObjectW
              .getInProgressSnpMergedObjectsByMergeName(pSnpMerge
                  .getMergeName(), pWorkRepository,
                                                        pMasterRepository,
                                                        pSecurityToken);
        } catch (Exception e)
        {
          throw new RuntimeException(e);
        }

        return snpMergeObjectLst;
      }

    });

    Vector<SnpMergeObjectW> snpMergeObjectLst = (Vector<SnpMergeObjectW>)obj;
    return snpMergeObjectLst;
  }

  /**
   * @param pOdiInstance -OdiInstance
   * @param pSnpMerge- Merge objects for which deleted merge objects are to be
   *          obtained.
   * @return Vector of {@link SnpMergeObjectW}s deleted in the target but
   *         modified in the source branch.
   */
  public static Vector<SnpMergeObjectW> getDeletedWorkSnpMergedObjects(final OdiInstance pOdiInstance,
                                                                       final SnpMerge pSnpMerge)
  {
    Object obj = null;
    DwgObjectTemplate template = new DwgObjectTemplate(pOdiInstance);
    obj = template.execute(new IWorkRepositoryDwgObjectCallback() {
      public Object doAction(DwgSecurityManager pSecurityToken,
                             DwgConnectConnection pMasterRepository,
                             DwgConnectConnection pWorkRepository
                             ) {
        Vector<SnpMergeObjectW> snpMergeObjectLst = null;

        try
        {
          // Work rows with status D, checked by isMergeProcessCompleted for a missing merge
          // action.
          snpMergeObjectLst = SnpMergeObjectW
              .getDeletedSnpMergedObjectsByMergeName(pSnpMerge.getMergeName(),
                                                     pWorkRepository, 
                                                     pMasterRepository,
                                                     pSecurityToken
                                                     );
        } catch (Exception e)
        {
          throw new RuntimeException(e);
        }

        return snpMergeObjectLst;
      }

    });

    Vector<SnpMergeObjectW> snpMergeObjectLst = (Vector<SnpMergeObjectW>)obj;
    return snpMergeObjectLst;
  }
  
  
  /**
   * @param pOdiInstance -OdiInstance
   * @param pSnpMerge- Merge objects for which added work merge objects are to be obtained.
   * @return Vector of {@link SnpMergeObjectW}s added in the source but
   *         modified in the target branch.
   */
  public static Vector<SnpMergeObjectW> getAddedWorkSnpMergedObjects(final OdiInstance pOdiInstance,
                                                                  final SnpMerge pSnpMerge)
  {
    Object obj = null;
    DwgObjectTemplate template = new DwgObjectTemplate(pOdiInstance);
    obj = template.execute(new IWorkRepositoryDwgObjectCallback() {
      public Object doAction(DwgSecurityManager pSecurityToken,
                             DwgConnectConnection pMasterRepository,
                             DwgConnectConnection pWorkRepository
                             ) {
        Vector<SnpMergeObjectW> snpMergeObjectLst = null;

        try
        {
          // Work rows with status A, checked by isMergeProcessCompleted for conflicts without
          // merge action.
          snpMergeObjectLst = SnpMergeObjectW
              .getAddedSnpMergedObjectsByMergeName(pSnpMerge.getMergeName(),
                                                   pWorkRepository,
                                                   pMasterRepository,
                                                   pSecurityToken
                                                   );
        } catch (Exception e)
        {
          throw new RuntimeException(e);
        }

        return snpMergeObjectLst;
      }

    });

    Vector<SnpMergeObjectW> snpMergeObjectLst = (Vector<SnpMergeObjectW>)obj;
    return snpMergeObjectLst;
  }

  /**
   * this method mark the merge operation as complete in SNP_MERGE table.
   * 
   * @param pOdiInstance - OdiInstance
   * @param pMerge - merge to be marked as complete
   * @throws OdiSmartMergeException
   */
  public static void setMergeComplete(final OdiInstance pOdiInstance, 
                                      final SnpMerge pMerge) throws OdiSmartMergeException
  { final Set<String> vcsConflictFiles = new HashSet<String>();
    // PROPAGATION_REQUIRED joins the caller's transaction if there is one, such as the one a
    // caller of insertMergeResultObject may hold.
    Object obj = new TransactionTemplate(pOdiInstance.getTransactionManager(), 
                                         new DefaultTransactionDefinition(ITransactionDefinition.PROPAGATION_REQUIRED))
                    .execute(new ITransactionCallback() {
                      public Object doInTransaction(ITransactionStatus pStatus) {
                        DwgObjectTemplate template = new DwgObjectTemplate(pOdiInstance);
                        Object mobj = template.execute(new IMasterRepositoryDwgObjectCallback() {
                          public Object doAction(DwgSecurityManager pSecurityToken,
                                                 DwgConnectConnection pMasterRepository) {
                            // The merge's own connections are swapped for master connections here
                            // and put back in the finally block below.
                            final DwgConnectConnection saveReposConn = pMerge.getRepositoryConnection();
                            final DwgConnectConnection saveSecConn = pMerge.getSecurityConnection();
                            final DwgSecurityManager saveSecToken = pMerge.getSecurityToken();
                            pMerge.setRepositoryConnection(pMasterRepository);
                            pMerge.setSecurityConnection(pMasterRepository);
                            pMerge.setSecurityToken(pSecurityToken);
                            Boolean isMergeObjIPErr = Boolean.valueOf(false);
                            // A merge with anything still pending is left unchanged and reported
                            // through a true flag, which becomes an OdiSmartMergeException after
                            // the transaction.
                            if (!isMergeProcessCompleted(pOdiInstance, pMerge))
                             {
                                isMergeObjIPErr = Boolean.valueOf(true);
                                return isMergeObjIPErr;
                              }
                            pMerge.setMergeStatus("C");
                            try {
                              pMerge.update();
                              // For a merge whose source and target share branch name and type, as
                              // a pull produces, the VCS conflicts of the merge are resolved as a
                              // whole; container merges never take this step.
                              if (!pMerge.getSourceType().equals(MERGE_TYPE_CONTAINER) &&
                                  pMerge.getSourceBranchName().equals(pMerge.getTargetBranchName()) &&
                                  pMerge.getSourceType().equals(pMerge.getTargetType()))
                              {
                                  OdiVcsDelegate delegate = new OdiVcsDelegate(pOdiInstance);
                                  vcsConflictFiles.addAll(delegate.resolveConflictInVcs(pMerge));
                              }
                            } catch (Exception e) {
                              throw new RuntimeException(e);
                            } finally {
                              pMerge.setRepositoryConnection(saveReposConn);
                              pMerge.setSecurityConnection(saveSecConn);
                              pMerge.setSecurityToken(saveSecToken);
                            }

                            return isMergeObjIPErr;
                          }
                        });
                        return mobj;
                      }

                    });
    Boolean err = (Boolean)obj;
    // The flag returned by the callback is turned into the exception here, outside the
    // transaction.
    if (err.equals(Boolean.valueOf(true))) {
      throw new OdiSmartMergeException(Messages.OSDM_ERROR_SETTING_MERGE_COMPLETE);
    }
  }

  /**
   * internal method to update the version information for an object. this method is used to update for object from master repository.
   * @param pOdiInstance
   * @param pMergeObject
   * @param pVersInfo
   */
  public static void updateMergeObjectVersionFrom(final OdiInstance pOdiInstance, final SnpMergeObject pMergeObject,
                                                  final IOdiVersionInfo pVersInfo)
  {
    // A new transaction of its own commits the new from-version independently of the caller.
    new TransactionTemplate(pOdiInstance.getTransactionManager(),
                            new DefaultTransactionDefinition(ITransactionDefinition.PROPAGATION_REQUIRES_NEW)).execute(new ITransactionCallback() {
                              public Object doInTransaction(ITransactionStatus pStatus) {
                                DwgObjectTemplate template = new DwgObjectTemplate(pOdiInstance);
                                template.execute(new IMasterRepositoryDwgObjectCallback() {
                                  public Object doAction(DwgSecurityManager pSecurityToken,
                                                         DwgConnectConnection pMasterRepository) {
                                    final DwgConnectConnection saveReposConn = pMergeObject.getRepositoryConnection();
                                    final DwgConnectConnection saveSecConn = pMergeObject.getSecurityConnection();
                                    final DwgSecurityManager saveSecToken = pMergeObject.getSecurityToken();
                                    pMergeObject.setRepositoryConnection(pMasterRepository);
                                    pMergeObject.setSecurityConnection(pMasterRepository);
                                    pMergeObject.setSecurityToken(pSecurityToken);
                                    // Overwrites the from-revision and from-path, which
                                    // insertMergeResultObject later reads to reimport the object.
                                    pMergeObject.setSourceCntrolVersionFrom(pVersInfo.getRevisionAsString());
                                    pMergeObject.setSrcCntrolVersFromPath(pVersInfo.getPath());
                                    try {
                                      pMergeObject.update();
                                    } catch (Exception e) {
                                     throw new RuntimeException(e);
                                      } finally {
                                        // restoring the connections
                                        pMergeObject.setRepositoryConnection(saveReposConn);
                                        pMergeObject.setSecurityConnection(saveSecConn);
                                        pMergeObject.setSecurityToken(saveSecToken);
                                      }

                                     return null;
                                     }
                                       });
                                    return null;
                                   }
                          });
   }
  
  /**
   * internal method to update the version information for an object. this method is used to update for object which is from work repository.
   * @param pOdiInstance
   * @param pMergeObject
   * @param pVersInfo
   */
public static void updateWorkMergeObjectVersionFrom(final OdiInstance pOdiInstance, final SnpMergeObjectW pMergeObject,
                                                    final IOdiVersionInfo pVersInfo)
  {
      // Work variant: while the update runs, the work connection is the repository connection and
      // the master connection the security connection.
      new TransactionTemplate(pOdiInstance.getTransactionManager(),
                              new DefaultTransactionDefinition(ITransactionDefinition.PROPAGATION_REQUIRES_NEW)).execute(new ITransactionCallback() {
                                public Object doInTransaction(ITransactionStatus pStatus) {
                                  DwgObjectTemplate template = new DwgObjectTemplate(pOdiInstance);
                                  template.execute(new IWorkRepositoryDwgObjectCallback() {
                                    public Object doAction(DwgSecurityManager pSecurityToken,
                                                           DwgConnectConnection pMasterRepository,
                                                           DwgConnectConnection pWorkRepository) 
                                                           {
                                        final DwgConnectConnection saveReposConn = pMergeObject.getRepositoryConnection();
                                        final DwgConnectConnection saveSecConn = pMergeObject.getSecurityConnection();
                                        final DwgSecurityManager saveSecToken = pMergeObject.getSecurityToken();
                                        pMergeObject.setRepositoryConnection(pWorkRepository);
                                        pMergeObject.setSecurityConnection(pMasterRepository);
                                        pMergeObject.setSecurityToken(pSecurityToken);
                                        pMergeObject.setSourceCntrolVersionFrom(pVersInfo.getRevisionAsString());
                                        pMergeObject.setSrcCntrolVersFromPath(pVersInfo.getPath());
                                        try {
                                          pMergeObject.update();
                                        } catch (Exception e) {
                                          throw new RuntimeException(e);
                                        } finally {
                                          // restoring the connections
                                          pMergeObject.setRepositoryConnection(saveReposConn);
                                          pMergeObject.setSecurityConnection(saveSecConn);
                                          pMergeObject.setSecurityToken(saveSecToken);
                                        }

                                        return null;
                                    }
                                  });
                                return null;
                              }
  });
   }
   
  /**
   * updates version information for an object.
   * 
   * @param pOdiInstance - OdiInstance
   * @param pMergeObject- merge object
   * @param pVersInfo- information object
   */
  public static void updateIMergeObjectVersionFrom(OdiInstance pOdiInstance, 
                                                   IMergeObject pMergeObject,
                                                  final IOdiVersionInfo pVersInfo) 
  {
    // Dispatches on the row type; anything not SnpMergeObject is cast to SnpMergeObjectW.
    if(pMergeObject instanceof SnpMergeObject)
    {
      updateMergeObjectVersionFrom(pOdiInstance, (SnpMergeObject)pMergeObject, pVersInfo);
    } else {
      updateWorkMergeObjectVersionFrom(pOdiInstance, (SnpMergeObjectW)pMergeObject, pVersInfo);
    }
    
  }
  
 
  /**
   * @param pMergeObject
   * @param pSecurityConnection
   * @param pSecurityToken
   */
  private static void incrementParentChilConflictCnt(SnpMergeObject pMergeObject, 
                                                     DwgConnectConnection pSecurityConnection,DwgSecurityManager pSecurityToken)
  { 
    try
    { 
      // Mirror of decrementParentChilConflictCnt: every ancestor's count rises by one, so counts
      // of 1 and 4 go back to 2 and 5.
      if (!DbInt.isNull(pMergeObject.getParentIObjects()))
      {
        SnpMergeObject parent = pMergeObject.getParentMergeObject(pSecurityConnection,pSecurityConnection,pSecurityToken);
        if (parent != null)
        {
          //increment the count
          DbInt childConflictCntDbInt = parent.getChildConflictCnt();
          Long childConflictCnt = childConflictCntDbInt.getLongValue();
          ++childConflictCnt;
          childConflictCntDbInt.setValue(childConflictCnt.longValue());

          parent.setChildConflictCnt(childConflictCntDbInt);
          parent.update();

          // update the parent of this parent
          incrementParentChilConflictCnt(parent, pSecurityConnection, pSecurityToken);
        }
      }
    } catch (SecurityAccessException e)
    {
    } catch (Exception e)
    {
    }
    
   
  }
  
  /**
   * Marks the conflict as unresolved
   * 
   * @param pOdiInstance - OdiInstance
   * @param pMergeObject- merge object to be marked as unresolved
   */
  public static void markConflictUnresolved(OdiInstance pOdiInstance, 
                                            final SnpMergeObject pMergeObject)
  {
    new TransactionTemplate(pOdiInstance.getTransactionManager()).execute(
                   new ITransactionCallback() 
                      {
                        public Object doInTransaction(ITransactionStatus pStatus) 
                           { 
                             DwgObjectTemplate template = new DwgObjectTemplate(pOdiInstance);
                             template.execute(new IMasterRepositoryDwgObjectCallback() {
                               public Object doAction(DwgSecurityManager pSecurityToken,
                                                      DwgConnectConnection pMasterRepository) 
                                             {
                                               final DwgConnectConnection saveReposConn = pMergeObject.getRepositoryConnection();
                                               final DwgConnectConnection saveSecConn = pMergeObject.getSecurityConnection();
                                               final DwgSecurityManager saveSecToken = pMergeObject.getSecurityToken();
                                               pMergeObject.setRepositoryConnection(pMasterRepository);
                                               pMergeObject.setSecurityConnection(pMasterRepository);
                                               pMergeObject.setSecurityToken(pSecurityToken);
                                               boolean doUpdate = false;
                                               SnpMergeObject currMergeObj = null;
                                               // Rows with status D or A keep their status; only
                                               // their ancestors are updated.
                                               if (!"D".equals(pMergeObject.getMergeStatus()) &&
                                                   !"A".equals(pMergeObject.getMergeStatus()))
                                               {
                                                 try
                                                 {
                                                  if (!DwgImportObjectNames.isContainerObjectName(
                                                                              DwgImportObjectNames.getIObjectObjectType(pMergeObject.getIObjects())) &&
                                                      !OdiVcsUtils.isScenarioGenerator(pMergeObject.getIObjects()))
                                                  {
                                                     currMergeObj = pMergeObject;
                                                    } else {
                                                      //containers and scenario generators are updated through
                                                      //the merge object stored in the repository
                                                      currMergeObj = (SnpMergeObject)SnpMergeObject.getObjectByGlobalId(pMergeObject.getGlobalId(),
                                                                                                  pMasterRepository,
                                                                                                  pMasterRepository,
                                                                                                  pSecurityToken);
                                                    } 
                                                 }
                                                 catch (Exception e)
                                                 {
                                                   throw new RuntimeException(e);
                                                 }
                                                 
                                                 if (currMergeObj != null)
                                                 {
                                                   // Leaves are reopened through the passed object,
                                                   // containers and scenario generators through the
                                                   // reloaded row.
                                                   currMergeObj.setMergeStatus("I");
                                                   doUpdate = true;
                                                 }
                                               }
                                               
                                               try
                                               {
                                                 if (doUpdate)
                                                 {
                                                   currMergeObj.update();
                                                 }
                                                 // now process the parent
                                                 if (!DbInt.isNull(pMergeObject.getParentIObjects()))
                                                 {
                                                   // Reopening one conflict raises the count of every
                                                   // ancestor merge object by one.
                                                   SmartMergeService.incrementParentChilConflictCnt(pMergeObject,
                                                                                                    pMasterRepository,
                                                                                                    pSecurityToken);
                                                 }
                                               } catch (Exception e)
                                               {
                                                 throw new RuntimeException(e);
                                               } finally
                                               {
                                                 // restoring the connections
                                                 pMergeObject.setRepositoryConnection(saveReposConn);
                                                 pMergeObject.setSecurityConnection(saveSecConn);
                                                 pMergeObject.setSecurityToken(saveSecToken);
                                               }

                                               return null;
                                             
                                             }
                             });
                             return null;
                           }
                     });
  }
  
  /**
   * @param pMergeObject
   * @param pRepositoryConnection
   * @param pSecurityConnection
   * @param pSecurityToken
   */
  private static void incrementWorkParentChilConflictCnt(SnpMergeObjectW pMergeObject,
                                                         DwgConnectConnection pRepositoryConnection,
                                                         DwgConnectConnection pSecurityConnection,
                                                         DwgSecurityManager pSecurityToken)
  {
    try
    {
      // Work variant: parents are read and written through the work connection with the master
      // connection for security.
      if (!DbInt.isNull(pMergeObject.getParentIObjects()))
      {
        SnpMergeObjectW parent = pMergeObject.getParentMergeObject(pRepositoryConnection, pSecurityConnection, pSecurityToken);
        if (parent != null)
        {
          // increment the count
          DbInt childConflictCntDbInt = parent.getChildConflictCnt();
          Long childConflictCnt = childConflictCntDbInt.getLongValue();
          ++childConflictCnt;
          childConflictCntDbInt.setValue(childConflictCnt.longValue());

          parent.setChildConflictCnt(childConflictCntDbInt);
          parent.update();

          // update the parent of this parent
          incrementWorkParentChilConflictCnt(parent, pRepositoryConnection, pSecurityConnection, pSecurityToken);
        }
      }
    } catch (SecurityAccessException e)
    {
    } catch (Exception e)
    {
    }

  }

  /**
   * Marks the conflict as unresolved
   * 
   * @param pOdiInstance - OdiInstance
   * @param pMergeObject- merge object for work repository to be marked as unresolved
   */
  public static void markWorkConflictUnresolved(OdiInstance pOdiInstance, final SnpMergeObjectW pMergeObject)
  {
    // Same as markConflictUnresolved for SnpMergeObjectW rows.
    new TransactionTemplate(pOdiInstance.getTransactionManager()).execute(
        new ITransactionCallback() {
          public Object doInTransaction(ITransactionStatus pStatus) {
              DwgObjectTemplate template = new DwgObjectTemplate(pOdiInstance);
              template.execute(new IWorkRepositoryDwgObjectCallback() {
                public Object doAction(DwgSecurityManager pSecurityToken, DwgConnectConnection pMasterRepository,
                                       DwgConnectConnection pWorkRepository) {
                  final DwgConnectConnection saveReposConn = pMergeObject.getRepositoryConnection();
                  final DwgConnectConnection saveSecConn = pMergeObject.getSecurityConnection();
                  final DwgSecurityManager saveSecToken = pMergeObject.getSecurityToken();
                  pMergeObject.setRepositoryConnection(pWorkRepository);
                  pMergeObject.setSecurityConnection(pMasterRepository);
                  pMergeObject.setSecurityToken(pSecurityToken);
                  boolean doUpdate = false;
                  SnpMergeObjectW currMergeObj = null;
                  // Rows with status D or A keep their status here too.
                  if (!"D".equals(pMergeObject.getMergeStatus())
                      && !"A".equals(pMergeObject.getMergeStatus()))
                  {
                    try
                    {
                      if (!DwgImportObjectNames.isContainerObjectName(DwgImportObjectNames.getIObjectObjectType(pMergeObject
                                                                                                               .getIObjects())) &&
                          !OdiVcsUtils.isScenarioGenerator(pMergeObject.getIObjects()))
                      {
                        currMergeObj = pMergeObject;
                      }
                      else
                      {
                        // containers and scenario generators are updated through
                        // the merge object stored in the repository
                        currMergeObj = (SnpMergeObjectW)SnpMergeObjectW.getObjectByGlobalId(pMergeObject.getGlobalId(),
                                                                                            pWorkRepository,
                                                                                            pMasterRepository,
                                                                                            pSecurityToken);
                      }
                    }
                    catch (Exception e)
                    {
                      throw new RuntimeException(e);
                    }

                    if (currMergeObj != null)
                    {
                      currMergeObj.setMergeStatus("I");
                      doUpdate = true;
                    }
                  }

                  try
                  {
                    if (doUpdate)
                    {
                      currMergeObj.update();
                    }
                    // now process the parent
                    if (!DbInt.isNull(pMergeObject.getParentIObjects()))
                    {
                      // Each ancestor row in the work table goes up by one.
                      SmartMergeService.incrementWorkParentChilConflictCnt(pMergeObject,
                          pWorkRepository,
                          pMasterRepository,
                          pSecurityToken);
                    }
                  }
                  catch (Exception e)
                  {
                    throw new RuntimeException(e);
                  }
                  finally
                  {
                    // restoring the connections
                    pMergeObject.setRepositoryConnection(saveReposConn);
                    pMergeObject.setSecurityConnection(saveSecConn);
                    pMergeObject.setSecurityToken(saveSecToken);
                  }

                  return null;

                }
              });
            return null;
          }
        });
  }


  /**
   * Save method for updatable merge object in master repository
   * 
   * @param pOdiInstance
   * @param pMergeObject
   */
  public static void saveMergeObject(OdiInstance pOdiInstance, 
                                     final SnpMergeObject pMergeObject)
  {
    // Writes whatever fields the caller changed, using master connections for the update and
    // putting the caller's connections back afterwards.
    new TransactionTemplate(pOdiInstance.getTransactionManager()).execute(
                    new ITransactionCallback() 
                       { 
                         public Object doInTransaction(ITransactionStatus pStatus) 
                             {
                               final DwgObjectTemplate template = new DwgObjectTemplate(pOdiInstance);
                               template.execute(new IMasterRepositoryDwgObjectCallback() {
                                 public Object doAction(DwgSecurityManager pSecurityToken,
                                                        DwgConnectConnection pMasterRepository) {
                                   final DwgConnectConnection saveReposConn = pMergeObject.getRepositoryConnection();
                                   final DwgConnectConnection saveSecConn = pMergeObject.getSecurityConnection();
                                   final DwgSecurityManager saveSecToken = pMergeObject.getSecurityToken();
                                   pMergeObject.setRepositoryConnection(pMasterRepository);
                                   pMergeObject.setSecurityConnection(pMasterRepository);
                                   pMergeObject.setSecurityToken(pSecurityToken);
                                   
                                   try
                                   {
                                     pMergeObject.update();
                                   } catch (Exception e)
                                   {
                                    throw new RuntimeException(e);
                                   } finally
                                   {
                                     // restoring the connections
                                     pMergeObject.setRepositoryConnection(saveReposConn);
                                     pMergeObject.setSecurityConnection(saveSecConn);
                                     pMergeObject.setSecurityToken(saveSecToken);
                                   }

                                   return null;
                                 }
                               });
                               return null;
                             }
                      });
  }
  
  /**
   * Save method for updatable merge object in work repository
   * 
   * @param pOdiInstance
   * @param pMergeObject
   */
  public static void saveWorkMergeObject(OdiInstance pOdiInstance,
                                         final SnpMergeObjectW pMergeObject)
  {
    // Work variant: the update uses the work connection as repository connection and the master
    // connection for security.
    new TransactionTemplate(pOdiInstance.getTransactionManager()).execute(
                    new ITransactionCallback() 
                       { 
                         public Object doInTransaction(ITransactionStatus pStatus) 
                             {
                               final DwgObjectTemplate template = new DwgObjectTemplate(pOdiInstance);
                               template.execute(new IWorkRepositoryDwgObjectCallback() {
                                 public Object doAction(DwgSecurityManager pSecurityToken,
                                                        DwgConnectConnection pMasterRepository,
                                                        DwgConnectConnection pWorkRepository) {
                                   final DwgConnectConnection saveReposConn = pMergeObject.getRepositoryConnection();
                                   final DwgConnectConnection saveSecConn = pMergeObject.getSecurityConnection();
                                   final DwgSecurityManager saveSecToken = pMergeObject.getSecurityToken();
                                   pMergeObject.setRepositoryConnection(pWorkRepository);
                                   pMergeObject.setSecurityConnection(pMasterRepository);
                                   pMergeObject.setSecurityToken(pSecurityToken);
                                   
                                   try
                                   {
                                     pMergeObject.update();
                                   } catch (Exception e)
                                   {
                                    throw new RuntimeException(e);
                                   } finally
                                   {
                                     // restoring the connections
                                     pMergeObject.setRepositoryConnection(saveReposConn);
                                     pMergeObject.setSecurityConnection(saveSecConn);
                                     pMergeObject.setSecurityToken(saveSecToken);
                                   }

                                   return null;
                                 }
                               });
                               return null;
                             }
                      });
  }

  /**
   * this method marks the merge operation as in progress in SNP_MERGE table.
   * 
   * @param pOdiInstance - OdiInstance
   * @param pMerge - merge to be marked as in complete
   */
  public static Boolean setMergeInComplete(OdiInstance pOdiInstance, 
                                           final SnpMerge pMerge) throws OdiSmartMergeException
  {
   
    // Reopens a merge in a new transaction by setting its status back to I.
    Object obj = new TransactionTemplate(pOdiInstance.getTransactionManager(), 
                                         new DefaultTransactionDefinition(ITransactionDefinition.PROPAGATION_REQUIRES_NEW))
                    .execute(new ITransactionCallback() {
                      public Object doInTransaction(ITransactionStatus pStatus) {
                        DwgObjectTemplate template = new DwgObjectTemplate(pOdiInstance);
                        Object mobj = template.execute(new IMasterRepositoryDwgObjectCallback() {
                          public Object doAction(DwgSecurityManager pSecurityToken,
                                                 DwgConnectConnection pMasterRepository) {
                            final DwgConnectConnection saveReposConn = pMerge.getRepositoryConnection();
                            final DwgConnectConnection saveSecConn = pMerge.getSecurityConnection();
                            final DwgSecurityManager saveSecToken = pMerge.getSecurityToken();
                            pMerge.setRepositoryConnection(pMasterRepository);
                            pMerge.setSecurityConnection(pMasterRepository);
                            pMerge.setSecurityToken(pSecurityToken);
                            Boolean isMergeObjIPErr = Boolean.valueOf(false);
                            Vector<SnpMergeObject> inProgressMergeObjs = getInProgressSnpMergedObjects(pOdiInstance, pMerge);
                            // Reports an error result when no object is in progress, before the
                            // merge is reopened.
                            if (inProgressMergeObjs == null || inProgressMergeObjs.isEmpty())
                             {
                                isMergeObjIPErr = Boolean.valueOf(true);
                                return isMergeObjIPErr;
                              }
                            // The work repository list is checked the same way, and an empty one
                            // also yields the error flag.
                            Vector<SnpMergeObjectW> inProgressMergeObjsW = getInProgressWorkSnpMergedObjects(pOdiInstance, pMerge);
                              if (inProgressMergeObjsW == null || inProgressMergeObjsW.isEmpty())
                                {
                                isMergeObjIPErr = Boolean.valueOf(true);
                                return isMergeObjIPErr;
                                }
                            pMerge.setMergeStatus("I");
                            try {
                              pMerge.update();
                            } catch (Exception e) {
                                throw new RuntimeException(e);
                               } finally {
                                    // restoring the connections
                                    pMerge.setRepositoryConnection(saveReposConn);
                                    pMerge.setSecurityConnection(saveSecConn);
                                    pMerge.setSecurityToken(saveSecToken);
                                  }

                            return isMergeObjIPErr;
                          }
                        });
                        return mobj;
                      }

                    });
    Boolean err = (Boolean)obj;
    // The flag becomes an OdiSmartMergeException, so a normal return always gives false.
    if (err.equals(Boolean.valueOf(true))) {
      throw new OdiSmartMergeException(Messages.OSDM_ERROR_SETTING_MERGE_COMPLETE);
    }
    
    return err;
  } 
  
  /**
   * Method to apply the changes present in source SCO to the target <br>
   * The merge process has to be started before calling this method.<br>
   * 
   * @param pOdiInstance - OdiInstance
   * @param pSrcSco
   * @param pIsForMaster - indicates whether changes need to be applied to a 
   *        in master or work repository object
   */
  public static void applyScoChanges(OdiInstance pOdiInstance, IOdiObjectWrapperWithChildren pSrcSco
                                     ,final boolean pIsForMaster) 
                                     throws OdiSmartMergeException
  {
    // The wrapper must be a DwgObjectWrapperWithChildren, since it is cast before the call is
    // handed to SmartMergeImportUtil.
    SmartMergeImportUtil.applyScoChanges(pOdiInstance, 
                                         (DwgObjectWrapperWithChildren)pSrcSco,
                                         pIsForMaster);
  }
  
  /**
   * Method to apply the changes present in source  field wrapper to the target
   * The merge process has to be started before calling this method.
   * @param pOdiInstance- OdiInstance
   * @param pFldWrapper - the source field wrapper
   * @param pTgtSco - the target Sco
   * @param pSrcSco - the source Sco
   * @param pIsForMaster - indicates whether changes need to be applied to a in master or work repository object
   * @throws OdiSmartMergeException
   */
  public static void applyFieldChanges(OdiInstance pOdiInstance, IOdiFieldWrapper pFldWrapper, 
                                       IOdiObjectWrapperWithChildren pTgtSco,IOdiObjectWrapperWithChildren pSrcSco, 
                                       final boolean pIsForMaster) 
                                       throws OdiSmartMergeException
  {
    // A single field is put into a one-element array so both overloads share the array version.
    IOdiFieldWrapper[] fldWrappers = new IOdiFieldWrapper[1];
    fldWrappers[0] = pFldWrapper;
    applyFieldChanges(pOdiInstance, fldWrappers, pTgtSco,pSrcSco,pIsForMaster);
  }
  /**
   * Method to apply the changes present in source array of field wrappers to the target
   * The merge process has to be started before calling this method.
   * @param pOdiInstance- OdiInstance
   * @param pFldWrappers - the source field wrapper array
   * @param pTgtSco - the target Sco
   * @param pSrcSco - the source Sco
   * @param pIsForMaster - indicates whether changes need to be applied to a in master or work repository object
   * @throws OdiSmartMergeException
   */
  public static void applyFieldChanges(OdiInstance pOdiInstance, IOdiFieldWrapper[] pFldWrappers,
                                       IOdiObjectWrapperWithChildren pTgtSco,IOdiObjectWrapperWithChildren pSrcSco,
                                       final boolean pIsForMaster)
                                        throws OdiSmartMergeException
  {
    // The SCO wrappers are handed to SmartMergeImportUtil without a cast.
    SmartMergeImportUtil.applyFieldChanges(pOdiInstance, pFldWrappers, pTgtSco,pSrcSco, pIsForMaster);
  }

  /**
   * method to determine whether all the merge operation is complete
   * @param pOdiInstance
   * @param pMerge
   * @return
   */
  private static boolean isMergeProcessCompleted(OdiInstance pOdiInstance, SnpMerge pMerge)
  {
    // Checks master in-progress rows, master D rows and master A rows, then the same three for
    // work rows, and stops at the first pending row.
    boolean isCompleted = true;
    Vector<SnpMergeObject> inProgressMergeObjs = getInProgressSnpMergedObjects(pOdiInstance, pMerge);
    if (inProgressMergeObjs != null && !inProgressMergeObjs.isEmpty())
    {
      isCompleted = Boolean.FALSE.booleanValue();
      return isCompleted;
    }
    
    Vector<SnpMergeObject> deletedMergeObjs = getDeletedSnpMergedObjects(pOdiInstance, pMerge);
    if (deletedMergeObjs != null && !deletedMergeObjs.isEmpty())
    {
      for(int i=0;i<deletedMergeObjs.size();i++)
      {
        // A D row counts as pending until a merge action is set on it.
        if (deletedMergeObjs.get(i).getMergeAction() == null)
        {
          isCompleted = Boolean.FALSE.booleanValue();
          return isCompleted;
        }
      }
    }
    
    Vector<SnpMergeObject> addedMergeObjs = getAddedSnpMergedObjects(pOdiInstance, pMerge);
    if (addedMergeObjs != null && !addedMergeObjs.isEmpty())
    {
      for(int i=0;i<addedMergeObjs.size();i++)
      {
        // An A row is pending only while it is a conflict C without a merge action; an A row with
        // indicator N, such as a clean import, does not hold the merge open.
        if( "C".equals(addedMergeObjs.get(i).getConflictInd()))
        {
          if (addedMergeObjs.get(i).getMergeAction() == null)
          {
            isCompleted = Boolean.FALSE.booleanValue();
            return isCompleted;
          }
        }
      }
    }
    
    Vector<SnpMergeObjectW> inProgressMergeObjsW = getInProgressWorkSnpMergedObjects(pOdiInstance, pMerge);
    if (inProgressMergeObjsW != null && !inProgressMergeObjsW.isEmpty())
    {
      isCompleted = Boolean.FALSE.booleanValue();
      return isCompleted;
    }
    
    Vector<SnpMergeObjectW> deletedMergeObjsW = getDeletedWorkSnpMergedObjects(pOdiInstance, pMerge);
    if (deletedMergeObjsW != null && !deletedMergeObjsW.isEmpty())
    {
      for(int i=0;i<deletedMergeObjsW.size();i++)
      {
        if (deletedMergeObjsW.get(i).getMergeAction() == null)
        {
          isCompleted = Boolean.FALSE.booleanValue();
          return isCompleted;
        }
      }
    }
    
    Vector<SnpMergeObjectW> addedMergeObjsW = getAddedWorkSnpMergedObjects(pOdiInstance, pMerge);
    if (addedMergeObjsW != null && !addedMergeObjsW.isEmpty())
    {
      for(int i=0;i<addedMergeObjsW.size();i++)
      {
        if( "C".equals(addedMergeObjsW.get(i).getConflictInd()))
        {
          if (addedMergeObjsW.get(i).getMergeAction() == null)
          {
            isCompleted = Boolean.FALSE.booleanValue();
            return isCompleted;
          }
        }
      }
    }
    
    // True when no list has a pending row, for example a merge whose rows are all status C or
    // status A with indicator N.
    return isCompleted;
  }
 
  /**
   * This API is used to insert the IMergeObject to Repository
   * @param pOdiInstance
   * @param pMergeObject
   * @throws OdiSmartMergeException
   */
  public static void insertMergeResultObject(final OdiInstance pOdiInstance, IMergeObject pMergeObject) throws OdiSmartMergeException,OdiVcsConfigException
  {
    if(pOdiInstance != null && pMergeObject != null)
    {
        // Only rows with status A can be inserted from their source version; any other status
        // raises an OdiSmartMergeException.
        if(!pMergeObject.getMergeStatus().equals("A"))
        {   
          throw new OdiSmartMergeException(Messages.OSDM_ERROR_INSERTING_FOR_MERGE_RESULT_OBJECT);
        }

        DwgConnectConnection repositoryConn = null;
        // The version to import is rebuilt from the from-path and from-revision saved on the merge
        // object.
        IOdiVersionInfo versInfo= OdiDiffUtils.createVersionInfo(pOdiInstance);

        if (pMergeObject instanceof SnpMergeObject)
        {
          repositoryConn = ((SnpMergeObject)pMergeObject).getRepositoryConnection();
          versInfo.setPath(((SnpMergeObject)pMergeObject).getSrcCntrolVersFromPath());
          versInfo
                  .setRevisionFromString(((SnpMergeObject)pMergeObject).getSourceCntrolVersionFrom());
        } else
        {
          repositoryConn = ((SnpMergeObjectW)pMergeObject).getRepositoryConnection();
          versInfo.setPath(((SnpMergeObjectW)pMergeObject).getSrcCntrolVersFromPath());
          versInfo
                  .setRevisionFromString(((SnpMergeObjectW)pMergeObject).getSourceCntrolVersionFrom());
        }

        // Cleared so that only a failure of this import is seen, since a successful import leaves
        // the field as it was.
        mMergeIssueDesc = null;
        // Insert mode with issue capture: the import uses mode 1, or 6 for containers and scenario
        // generators when a work repository exists, and returns the failure message instead of
        // throwing.
        String issueDesc = internalImportVCSVersion(pOdiInstance, versInfo,true,true);
        try
        {
          // On success the row gets merge action A and indicator N, which removes it from the
          // pending A rows; on failure only the issue text is stored.
          if (issueDesc == null)
          {
            // update the merge action
            pMergeObject.setMergeAction("A");
            if (pMergeObject instanceof SnpMergeObject)
            {
              ((SnpMergeObject)pMergeObject).setConflictInd("N");
              ((SnpMergeObject)pMergeObject).update();
            } else
            {
              ((SnpMergeObjectW)pMergeObject).setConflictInd("N");
              ((SnpMergeObjectW)pMergeObject).update();
            }
          } else
          {
            if (pMergeObject instanceof SnpMergeObject)
            {
              ((SnpMergeObject)pMergeObject).setMergeIssue(issueDesc);
              ((SnpMergeObject)pMergeObject).update();
            } else
            {
              ((SnpMergeObjectW)pMergeObject).setMergeIssue(issueDesc);
              ((SnpMergeObjectW)pMergeObject).update();
            }
          }
          // The change is committed on the merge object's own repository connection.
          repositoryConn.getConnectConnection().getdBConnection().commit();
          try
          { 
            // After a successful insert the merge is closed if nothing else is pending;
            // setMergeComplete throws when something is, and that exception is caught here so the
            // insert still stands.
            if(issueDesc == null)
            {
             SnpMerge merge = (pMergeObject instanceof SnpMergeObject)
                              ? SnpMerge.getMergeByName(((SnpMergeObject)pMergeObject).getMergeName(),
                                                       ((SnpMergeObject)pMergeObject).getRepositoryConnection(),
                                                       ((SnpMergeObject)pMergeObject).getSecurityConnection(),
                                                       ((SnpMergeObject)pMergeObject).getSecurityToken())
                              : SnpMerge.getMergeByName(((SnpMergeObjectW)pMergeObject).getMergeName(),
                                                       ((SnpMergeObjectW)pMergeObject).getRepositoryConnection(),
                                                       ((SnpMergeObjectW)pMergeObject).getSecurityConnection(),
                                                       ((SnpMergeObjectW)pMergeObject).getSecurityToken());
             setMergeComplete(pOdiInstance, merge);
            } 
          } catch (Exception e) {
           //nothing to do here, just catching exception 
           } 
          if (issueDesc != null)
          {
            // A failed import surfaces as an exception after the issue was stored and committed,
            // and is wrapped below as OdiSmartMergeException.
            throw new RuntimeException(issueDesc);
          }

          
        } catch (Exception e)
        {
          throw new OdiSmartMergeException(e, null, null);
        }
     
    } else {
      // Null arguments are only logged; nothing is imported.
      logger.info(" SmartMergeService.insertMergeResultObject : OdiInstance or merge object which is passed is null.");
    } 
  }
  
  /**
   * This API is used to delete the imergeobject from the repository. Expected to be used to delete the DwgObject
   * @param pOdiInstance
   * @param pMergeObject
   * @throws OdiSmartMergeException
   */
  public static void deleteMergeResultObject(final OdiInstance pOdiInstance, final IMergeObject pMergeObject) throws OdiSmartMergeException
  {
    if(pOdiInstance != null && pMergeObject != null)
    {
      // Only rows with status D can be deleted this way; any other status raises an
      // OdiSmartMergeException.
      if(!pMergeObject.getMergeStatus().equals("D"))
      {   
        throw new OdiSmartMergeException(Messages.OSDM_ERROR_DELETE_MERGE_RESULT_OBJECT);
      }
     
      DwgConnectConnection masterRepoConn = null;
      DwgSecurityManager securityToken = null;
      
      if (pMergeObject instanceof SnpMergeObject)
      {
        // The security connection and token of the merge object are used to read the repository
        // object.
        masterRepoConn = ((SnpMergeObject)pMergeObject).getSecurityConnection();
        securityToken = ((SnpMergeObject)pMergeObject).getSecurityToken();
      }
      else
      {
        masterRepoConn = ((SnpMergeObjectW)pMergeObject).getSecurityConnection();
        securityToken = ((SnpMergeObjectW)pMergeObject).getSecurityToken();
      }
     
      try
      {
        DwgObject reposObject = pMergeObject.getRepositoryObject(pMergeObject.getRepositoryConnection(),masterRepoConn,securityToken);
        if (reposObject != null)
        {
          DwgConnectConnection connection = reposObject.getRepositoryConnection();
          // A versioned object is first removed from the VCS through a Subversion connection, then
          // deleted from the repository and committed on its own connection.
          if(OdiVcsUtils.isObjectAddedToVcs(reposObject))
          {
            OdiVcsDelegate delegate = new OdiVcsDelegate(reposObject.getOdiInstance());
            OdiSvnRepositoryInfo svnRepoInfo = new OdiSvnRepositoryConnection(reposObject.getOdiInstance()).getConnection();
            delegate.remove(svnRepoInfo, reposObject);
          }
          reposObject.delete();
          connection.getConnectConnection().getdBConnection().commit();
        } else {
          // A missing repository object is only logged.
          logger.info(" SmartMergeService.deleteMergeResultObject : merge result object is not found in the repository " + pMergeObject);
        }
      }catch(Exception e)
      {
        // Failures are logged and rethrown wrapped in OdiSmartMergeException.
        logger.info("Expection while deleting the merge result object " + e.getMessage());
        throw new OdiSmartMergeException(e, null, null);
      }
         
      
    }else {
      logger.info(" SmartMergeService.deleteMergeResultObject : OdiInstace or merge object which is passed is null. ");
    }
  }
  
  /**
   * This API is used to delete the Sco DwgObject, this internally find the actual DwgObject and invokes the delete method. 
   * @param pOdiInstance
   * @param pSrcSco
   * @throws OdiSmartMergeException
   */
  
  public static void deleteSco(OdiInstance pOdiInstance, final IOdiObjectWrapperWithChildren pSrcSco) throws OdiSmartMergeException
  {
    if(pOdiInstance != null && pSrcSco != null)
    {
      // The SCO's base object is deleted through deleteScoDwgObject.
      DwgObject scoObject = pSrcSco.getBaseObject();
      deleteScoDwgObject(pOdiInstance, scoObject);
    }else{
      logger.info(" SmartMergeService.deleteSco : OdiInstace or SCO object which is passed is null. ");}
  }
 
  /**
   * This API is used to delete the Sco DwgObject
   * @param pOdiInstance
   * @param pScoDwgObject
   * @throws OdiSmartMergeException
   */
  protected static void deleteScoDwgObject(final OdiInstance pOdiInstance,final DwgObject pScoDwgObject) 
                               throws OdiSmartMergeException
  {
    DwgConnectConnection connection = null;
      // The repository copy is found by the class name and global id of the given object, using
      // that object's own connections.
      DwgObject reposObject = SmartImportUtil.getInstance().queryDwgObjectByGlobalId(pScoDwgObject.getClass().getName(), 
                                                        pScoDwgObject.getGlobalId(),
                                                        pScoDwgObject,
                                                        pScoDwgObject.getRepositoryConnection(),
                                                        pScoDwgObject.getSecurityConnection(),
                                                        pScoDwgObject.getSecurityToken());
      if(reposObject != null)
      {
        try
        {    
          connection = reposObject.getRepositoryConnection();
          reposObject.getRepositoryConnection();
          // The object is deleted and the deletion committed on its repository connection; any
          // failure is wrapped in OdiSmartMergeException.
          reposObject.delete();
          connection.getConnectConnection().getdBConnection().commit();
        }catch(Exception e)
        {
          throw new OdiSmartMergeException(e, null, null);
        }
      } else {
        logger.info(" SmartMergeService.deleteScoDwgObject : sco object is not found in the repository " + pScoDwgObject);
      }
  }

  /**
   * Applies the merge result tree of the comparator to the repository of the
   * compared object.
   * 
   * @param pOdiInstance - OdiInstance
   * @param pComparator - implementation of IOdiComparator
   * @throws OdiSmartMergeException
   */
  public static void applyMergeResultTree(final OdiInstance pOdiInstance, 
                                          final IOdiComparator pComparator) 
                                          throws OdiSmartMergeException
  {
    // The target side's base object decides the repository: master persistable entities are
    // written to the master repository, others to the work repository.
    boolean isForMaster = (pComparator.getRootDiffNode().getRightWrapper().getBaseObject() instanceof IDwgMasterPersistableEntity);
    SmartMergeImportUtil.applyMergeResultTree(pOdiInstance, (DwgComparator)pComparator, isForMaster);           
   
  }
  
  /**
   * Removes merge information from snp_merge_* tables. This includes 
   * removal of all the records in tables snp_merge, snp_merge_object and
   * snp_merge_object_w. 
   * 
   * @param pOdiInstance
   * @throws Exception
   */
  public static void removeAllMergeInformation(OdiInstance pOdiInstance) throws Exception
  {
    final OdiInstance odiInstance = pOdiInstance;
    TransactionTemplate template = new TransactionTemplate(pOdiInstance.getTransactionManager());
    // Master merge object rows and work merge object rows are removed before the merge rows; each
    // helper runs through its own TransactionTemplate inside this one.
    template.execute(new ITransactionCallback() {
      public Object doInTransaction(ITransactionStatus pStatus)
      {
        try
        {
          removeAllMergeObjects(odiInstance);
          // Null removes the rows of the work repository the instance is attached to.
          removeAllWorkMergeObjects(odiInstance,null);
          removeMergeInfo(odiInstance);
        } catch (Exception e)
        {
          throw new RuntimeException(e);
        }
        return null;
      }
    });

  }

  /**
   * @param odiInstance
   */
  private static void removeMergeInfo(OdiInstance odiInstance)
  {
    final DwgObjectTemplate dwgTemplate = new DwgObjectTemplate(odiInstance);
    final TransactionTemplate trans = new TransactionTemplate(
                          odiInstance.getTransactionManager(),
                          new DefaultTransactionDefinition());
    trans.execute(new ITransactionCallback() {

      public Object doInTransaction(ITransactionStatus pStatus)
      {
        dwgTemplate
            .execute(new IMasterRepositoryDwgObjectCallback() {
              public Object doAction(DwgSecurityManager pSecurityToken,
                                     DwgConnectConnection pMasterRepository)
              {
                try
                {
                  // removeAllMerge runs on a fresh SnpMerge bound to master connections.
                  com.torrorix.dwg.dbobj.SnpMerge merge = new
                            com.torrorix.dwg.dbobj.SnpMerge(pSecurityToken);
                  merge.setRepositoryConnection(pMasterRepository);
                  merge.setSecurityConnection(pMasterRepository);
                  merge.removeAllMerge();
                } catch (Exception e)
                {
                throw new RuntimeException(e);
                }
                return null;
              }
            });
        return null;
      }
    });
  }

  /**
   * @param odiInstance
   * @throws Exception
   */
  private static void removeAllMergeObjects(OdiInstance odiInstance) throws Exception
  {
    final DwgObjectTemplate dwgTemplate = new DwgObjectTemplate(odiInstance);
    final TransactionTemplate trans = new TransactionTemplate(
                          odiInstance.getTransactionManager(),
                          new DefaultTransactionDefinition());
    trans.execute(new ITransactionCallback() {

      public Object doInTransaction(ITransactionStatus pStatus)
      {
        dwgTemplate
            .execute(new IMasterRepositoryDwgObjectCallback() {
              public Object doAction(DwgSecurityManager pSecurityToken,
                                     DwgConnectConnection pMasterRepository)
              {
                try
                {
                  // removeAllMergeObjects runs on a fresh SnpMergeObject bound to master
                  // connections.
                  SnpMergeObject mergeObject = new SnpMergeObject(pSecurityToken);
                  mergeObject.setRepositoryConnection(pMasterRepository);
                  mergeObject.setSecurityConnection(pMasterRepository);
                  mergeObject.removeAllMergeObjects();
                } catch (Exception e)
                {
                throw new RuntimeException(e);
                }
                return null;
              }
            });
        return null;
      }
    });
  }
    
  /**
   * @param odiInstance
   * @param workRepName
   * @throws Exception
   */
  public static void removeAllWorkMergeObjects(OdiInstance odiInstance, final String workRepName)
      throws Exception
  {
    // Null uses the instance's own repositories through the template; a name selects another work
    // repository registered in the master repository.
    if (workRepName == null)
    {
      final DwgObjectTemplate dwgTemplate = new DwgObjectTemplate(odiInstance);
      final TransactionTemplate trans =
          new TransactionTemplate(odiInstance.getTransactionManager(), new DefaultTransactionDefinition());
      trans.execute(new ITransactionCallback()
      {
        public Object doInTransaction(ITransactionStatus pStatus)
        {
          dwgTemplate.execute(new IMasterMaybeWorkRepositoryDwgObjectCallback()
          {
            public Object doAction(DwgSecurityManager pSecurityToken, DwgConnectConnection pMasterRepository,
                                   DwgConnectConnection pWorkRepository)
            {
              try
              {
                // The work merge object rows are removed with the work connection as repository
                // connection and the master connection for security.
                SnpMergeObjectW mergeObject = new SnpMergeObjectW(pSecurityToken);
                mergeObject.setSecurityConnection(pMasterRepository);
                mergeObject.setRepositoryConnection(pWorkRepository);
                mergeObject.removeAllWorkMergeObjects();
              }
              catch (Exception e)
              {
                throw new RuntimeException(e);
              }
              return null;
            }
          });
          return null;
        }
      });
    }
    else
    {
      DwgConnectConnection pMasterRepConn = null;
      DwgConnectConnection pWorkRepConn = null;
      SnpsConnection snpsConnection = null;
      try
      {
        // The named path works outside the templates: it takes the current authentication's
        // security manager and opens the master connection itself.
        DwgSecurityManager pSecurityToken =
            odiInstance.getSecurityManager().getCurrentAuthentication().getDwgSecurityManager();
        pMasterRepConn = OdiVcsUtils.getMasterRepositoryConnection(odiInstance);
        // The work repository is found by name among the master repository's remote repository
        // rows, and its connection is opened from that row.
        SnpRemRep snpRemRep = SnpRemRep.getRemRepByName(workRepName, pMasterRepConn, pSecurityToken);
        pWorkRepConn = snpRemRep.getRemoteConnection();

        SnpMergeObjectW mergeObject = new SnpMergeObjectW(pSecurityToken);
        mergeObject.setSecurityConnection(pMasterRepConn);
        mergeObject.setRepositoryConnection(pWorkRepConn);
        mergeObject.removeAllWorkMergeObjects();

        // commit the changes
        snpsConnection = pWorkRepConn.getConnectConnection();
        // The work connection is connected before the commit; if any step fails after it was
        // obtained, the work connection is rolled back.
        snpsConnection.connect();
        snpsConnection.getdBConnection().commit();
      }
      catch (Exception e)
      {
        if (snpsConnection != null)
        {
          snpsConnection.getdBConnection().rollback();
        }
        throw new RuntimeException(e);
      }
      finally
      {
        // Both connections are closed in every case, after success or failure.
        OdiVcsUtils.closeConnections(pMasterRepConn, pWorkRepConn);
      }

    }
  }
  
}
