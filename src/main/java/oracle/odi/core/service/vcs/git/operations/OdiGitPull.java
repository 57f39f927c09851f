/*
 * Pulls a remote Git branch into the local clone and reconciles the result with the repository
 * objects tracked by version records. pullRemoteRepository checks merge state, reachability and
 * sync state. Then, inside one transaction and repository callback, it opens a smart merge named
 * after the branch and HEAD revision and merges the remote branch locally. When Git is left
 * merging and the smart merge status is not "I", resolveConflictsInVcsForPull re-exports merged
 * objects over the conflicting files, stages them and commits them all. resolveConflictInVcs does
 * the same export-and-stage step for a single object, using the repository info given to the
 * constructor.
 */
package oracle.odi.core.service.vcs.git.operations;

import com.torrorix.dwg.DwgObject;
import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.IMergeObject;
import com.torrorix.dwg.dbobj.SnpMerge;
import com.torrorix.dwg.dbobj.SnpMergeObject;
import com.torrorix.dwg.dbobj.SnpMergeObjectW;
import com.torrorix.security.DwgSecurityManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import oracle.odi.core.OdiInstance;
import oracle.odi.core.persistence.dwgobject.DwgObjectTemplate;
import oracle.odi.core.persistence.dwgobject.IWorkRepositoryDwgObjectCallback;
import oracle.odi.core.persistence.transaction.ITransactionStatus;
import oracle.odi.core.persistence.transaction.support.ITransactionCallback;
import oracle.odi.core.persistence.transaction.support.TransactionTemplate;
import oracle.odi.core.service.merge.SmartMergeService;
import oracle.odi.core.service.vcs.generic.OdiVcsVersionInfo;
import oracle.odi.core.service.vcs.generic.constants.OdiVcsConstants;
import oracle.odi.core.service.vcs.generic.exceptions.OdiVcsException;
import oracle.odi.core.service.vcs.generic.utils.OdiVcsUtils;
import oracle.odi.core.service.vcs.git.adapter.IOdiGitAdapter;
import oracle.odi.core.service.vcs.git.adapter.OdiGitAdapterException;
import oracle.odi.core.service.vcs.git.adapter.impl.OdiGitCommitInfo;
import oracle.odi.core.service.vcs.git.adapter.impl.OdiGitRepositoryInfo;
import oracle.odi.core.service.vcs.git.constants.OdiGitConstants;
import oracle.odi.core.service.vcs.git.exceptions.OdiGitOperationException;
import oracle.odi.core.service.vcs.git.resources.Messages;
import oracle.odi.core.service.vcs.git.utils.OdiGitUtils;
import oracle.odi.core.service.vcs.operations.OdiVcsOperation;
import oracle.odi.core.service.vcs.operations.OdiVcsOperationHelperDelegate;
import oracle.odi.core.service.vcs.resources.VcsRes;
import oracle.odi.internal.util.OdiLogger;

public class OdiGitPull extends OdiVcsOperation {

	/** Logger instance */
	OdiLogger                        logger = OdiLogger
			                                        .getLogger("oracle.odi.core.service.vcs");
	/**
	 * Set once by the constructor and used by every adapter call and export path in this class.
	 */
	private OdiGitRepositoryInfo     gitRepoInfo;

	/**
	 * Stores repoInfo as given; a null value would fail at the first use in pullRemoteRepository,
	 * whose debug log calls toString on it.
	 */
	public OdiGitPull(OdiInstance odiInstance,
			OdiGitRepositoryInfo repoInfo) {
		super(odiInstance);
		gitRepoInfo = repoInfo;
	}

	/**
	 * Returns null without opening a transaction when the local branch is ahead of or equal to the
	 * remote. Otherwise it returns the SnpMerge from SmartMergeService.beginMerge, which may
	 * itself be null. Failures are rethrown as OdiGitOperationException, and a non-empty set of
	 * unresolved files also ends in that exception instead of a return value.
	 */
	public SnpMerge pullRemoteRepository() throws OdiGitOperationException {

		debugLog(":pullRemoteRepository(): invoked for git repo info: "
				+ gitRepoInfo.toString());
		// Read from the master repository and used both as a beginMerge argument and inside the
		// merge name.
		final String branchName = this.getOdiInstance().getMasterRepository().getVcsBranchName();		
		// Filled inside the transaction callback, which can only capture effectively final locals;
		// it carries the unresolved paths out to the check made after the transaction returns.
		final Set<String> conflictFiles = new HashSet<String>();
		try {
			// Step 0: get the git adapter
			final IOdiGitAdapter adapter = OdiGitUtils.getGitAdapter();
			// Refuses to start while an earlier Git merge is unfinished, so this merge never
			// stacks on an open merge state.
			if (adapter.isVcsInMergeState(gitRepoInfo) ) {
				logger.debug(Messages.GIT_REPO_IN_MERGE_STATE, VcsRes
						.getString("Pull"));
				throw new OdiGitOperationException(
						Messages.GIT_REPO_IN_MERGE_STATE,
						VcsRes.getString("Pull"));
			}
			// Step 1: Verify Connectivity
			if (!adapter.isRemoteGitReachable(gitRepoInfo)) {
				throw new OdiGitOperationException(
						Messages.REMOTE_GIT_UNREACHABLE,
						VcsRes.getString("Pull"),
						gitRepoInfo.getRepositoryUrl());
			}

			// Step 2: check sync status.
			final IOdiGitAdapter.SyncState syncState = adapter.getSyncState(gitRepoInfo);
			// Ahead and Equal leave nothing to pull; any other state falls through to the merge.
			if (syncState == IOdiGitAdapter.SyncState.Ahead || syncState == IOdiGitAdapter.SyncState.Equal) {
				return null;
			}
			
			Object obj = new TransactionTemplate(this.getOdiInstance()
					.getTransactionManager())
					.execute(new ITransactionCallback() {
						@Override
						public Object doInTransaction(ITransactionStatus pStatus) {
							DwgObjectTemplate template = new DwgObjectTemplate(
									getOdiInstance());
							Object mobj = template
									.execute(new IWorkRepositoryDwgObjectCallback() {
										SnpMerge bm = null;

										@Override
										public Object doAction(
												DwgSecurityManager pSecurityToken,
												DwgConnectConnection pMasterRepository,
												DwgConnectConnection pWorkRepository) {
											
											// Called once per pull, inside the repository callback
											// and before the smart merge is opened.
											OdiGitVersionHistory.initializeBaseVersions();
											
											try {
												SnpMerge merge = null;
												String headRevision = adapter.getHEADRevision(gitRepoInfo);
												// For a branch "dev" at HEAD revision "abc123" the
												// name is "Pull_dev_abc123"; the revision is read
												// before the remote branch is merged, so it names
												// the local state being merged into.
												String mergeName = "Pull_" +branchName+ "_"+headRevision;
												merge = SmartMergeService.beginMerge(
														getOdiInstance(),
														mergeName, "B",
														branchName, "B", true, true);
												
												// Now Merge the changes
												adapter.mergeRemoteBranchToLocal(gitRepoInfo,syncState);
												// False when beginMerge returned null; the status is
												// read right after the Git merge and before any
												// conflict resolution.
												boolean hasConflict = merge != null && merge.getMergeStatus().equals("I");
												boolean isVcsInMergingState = adapter.isVcsInMergeState(gitRepoInfo) ;
												changeRootPathIfRequired(branchName, hasConflict, isVcsInMergingState);
												// Automatic resolution runs only when Git reports an
												// open merge and the smart merge status is not "I";
												// in every other combination the merge is returned
												// without touching Git's conflicts.
												if (isVcsInMergingState && !hasConflict){
													conflictFiles.addAll(resolveConflictsInVcsForPull(merge));												
												}											
												return merge ;
											} catch ( Exception e ) {
												// Wrapping lets checked exceptions leave doAction;
												// the outer RuntimeException handler looks at the
												// cause to choose the reported error.
												throw new RuntimeException(e) ;
											}							
										}
							});
						return mobj;
					}
					});
			// Checked only after execute returns, so the exception is raised outside the
			// transaction callback.
			if (!conflictFiles.isEmpty()) {
				logger.error(Messages.FAILED_TO_AUTO_MERGE, conflictFiles);
				throw new OdiGitOperationException(Messages.FAILED_TO_AUTO_MERGE, conflictFiles);
			}
			return (SnpMerge) obj;
		} catch (OdiVcsException e) {
			throw new OdiGitOperationException(e);

		} catch (RuntimeException e) {			
				// Only a direct OdiVcsException cause is rewrapped as it is; any other runtime
				// failure is logged and reported as a generic operation failure.
				Throwable cause = e.getCause();
				if (cause instanceof OdiVcsException) {
					throw new OdiGitOperationException(cause);
				} else {
					logger.error(
							oracle.odi.core.service.vcs.resources.Messages.VCS_OPERATION_FAILED,
							VcsRes.getString("Pull"));
					throw new OdiGitOperationException(e,
							oracle.odi.core.service.vcs.resources.Messages.VCS_OPERATION_FAILED,
							VcsRes.getString("Pull"));
				}
		} catch (Exception e) {
			logger.error(Messages.GIT_OPERATION_FAILED, VcsRes.getString("Pull"));
			throw new OdiGitOperationException(e,
					Messages.GIT_OPERATION_FAILED, VcsRes.getString("Pull"));

		}
	}

	/**
	 * Reads the local Git status, then passes each smart merge object and work merge object whose
	 * merge status is "C" to resolveInVcs, which re-exports the repository object over its Git
	 * path. Conflicted paths still left under the master or work repository folders are exported
	 * from the object their version record points to. If nothing stays conflicted, all staged
	 * changes are committed and the version records get that commit's revision and date. The
	 * returned set holds the paths still needing manual resolution and is empty on success.
	 */
	public  Set<String> resolveConflictsInVcsForPull(final SnpMerge merge) throws OdiVcsException {
		Object gittMerge_conflictFiles = new TransactionTemplate(
				this.getOdiInstance().getTransactionManager())
				.execute(new ITransactionCallback() {
					@Override
					public Object doInTransaction(ITransactionStatus pStatus) {
						DwgObjectTemplate template = new DwgObjectTemplate(
								getOdiInstance());
						Object mobj = template
								.execute(new IWorkRepositoryDwgObjectCallback() {

									@Override
									public Object doAction(
											DwgSecurityManager pSecurityToken,
											DwgConnectConnection pMasterRepository,
											DwgConnectConnection pWorkRepository) {

										// Maps fromPath to toPath for each handled merge object;
										// it is used only for the debug log.
										Map<String, String> smartMerge_MergedFiles = new HashMap<String, String>();
										Set<String> gitMerge_AddedFiles = new HashSet<String>();
										Set<String> gitMerge_MergedFiles = new HashSet<String>();
										Set<String> gittMerge_conflictFiles = new HashSet<String>();
										Set<String> gittMerge_uncommittedFiles = new HashSet<String>();
										Map<IOdiGitAdapter.GitStatusKey, Set<String>> gitStatusResult = null;

										try {
											final IOdiGitAdapter adapter = OdiGitUtils
													.getGitAdapter();
											// The status map supplies the added, uncommitted,
											// conflicted and modified sets; the conflicted set is
											// copied into a new HashSet, so resolved entries can
											// be removed without changing the adapter's map.
											gitStatusResult = adapter
													.getLocalGitStatus(gitRepoInfo);
											gitMerge_AddedFiles = gitStatusResult
													.get(IOdiGitAdapter.GitStatusKey.STATUS_ADDED);
											gittMerge_uncommittedFiles = gitStatusResult
													.get(IOdiGitAdapter.GitStatusKey.STATUS_UNCOMMITTED);
											gittMerge_conflictFiles
													.addAll(gitStatusResult
															.get(IOdiGitAdapter.GitStatusKey.STATUS_CONFLICTED));
											gitMerge_MergedFiles = gitStatusResult
													.get(IOdiGitAdapter.GitStatusKey.STATUS_MODIFIED);

											List<DwgObject> resolvedObject = new ArrayList<DwgObject>();
											List<OdiVcsVersionInfo> resolvedVerInfo = new ArrayList<OdiVcsVersionInfo>();

											// With a null merge the whole export step is skipped,
											// so the conflict set keeps every path Git reported.
											if (merge != null) {
												Vector<SnpMergeObject> mo = SmartMergeService
														.getMergeObjects(getOdiInstance(),
																merge);

												// Resolve the conflicting
												// merge objects in VCS
												for (SnpMergeObject o : mo) {
													String mergeStatus = o
															.getMergeStatus();
													String conflictInd = o
															.getConflictInd();
													// Objects with any other merge status are left as
													// they are in Git.
													if (mergeStatus
															.equals("C")) {
														DwgObject object = o
																.getRepositoryObject(
																		pWorkRepository,
																		pMasterRepository,
																		pSecurityToken);
														String fromPath = o
																.getSrcCntrolVersFromPath();
														String toPath = o
																.getSrcCntrolVersToPath();

														smartMerge_MergedFiles
																.put(fromPath,
																		toPath);

														resolveInVcs(
																gitMerge_MergedFiles,
																gittMerge_conflictFiles,
																adapter,
																resolvedObject,
																resolvedVerInfo,
																conflictInd,
																object,
																fromPath, toPath);

													}
												}
												// The second vector, from getWorkMergeObjects, goes
												// through the same steps and shares the same
												// collections, so a path resolved in either loop is
												// gone from the conflict set before the fallback
												// loop runs.
												Vector<SnpMergeObjectW> mow = SmartMergeService
														.getWorkMergeObjects(
																getOdiInstance(),
																merge);
												for (SnpMergeObjectW o : mow) {
													String mergeStatus = o
															.getMergeStatus();
													String conflictInd = o
															.getConflictInd();
													if (mergeStatus
															.equals("C")) {
														DwgObject object = o
																.getRepositoryObject(
																		pWorkRepository,
																		pMasterRepository,
																		pSecurityToken);
														String fromPath = o
																.getSrcCntrolVersFromPath();
														String toPath = o
																.getSrcCntrolVersToPath();

														smartMerge_MergedFiles
																.put(fromPath,
																		toPath);

														resolveInVcs(
																gitMerge_MergedFiles,
																gittMerge_conflictFiles,
																adapter,
																resolvedObject,
																resolvedVerInfo,
																conflictInd,
																object,
																fromPath, toPath);

													}
												}	
												// Collected separately and removed after the loop,
												// because removing from gittMerge_conflictFiles
												// while iterating over it would throw
												// ConcurrentModificationException.
												Set<String> gittMerge_resolved = new HashSet<String>();
												for (String gittMerge_conflictFile : gittMerge_conflictFiles) {									
													// A path containing "Work Repository" plus the
													// separator counts as a work object; paths outside
													// both folders, and paths without a version record,
													// stay in the conflict set.
													boolean isMasterObject = gittMerge_conflictFile.contains("Master Repository"+OdiGitConstants.GIT_SEPERATOR);
													boolean isWorkObject = gittMerge_conflictFile.contains("Work Repository"+OdiGitConstants.GIT_SEPERATOR);
													if (!isWorkObject && ! isMasterObject ) continue;
													
													OdiVcsVersionInfo verInfo = OdiVcsUtils.getVersionInformationForVersionControlledObjectsBypath(gittMerge_conflictFile, getOdiInstance(),isMasterObject);
													if (verInfo == null )  continue;
													DwgObject object = OdiVcsUtils.getDwgObjectFromVcsVersionInfo(getOdiInstance(), pSecurityToken, pMasterRepository, pWorkRepository, verInfo);
													String path = gittMerge_conflictFile;
													// When the object was moved and Git reported its old
													// path, the file is written at the current path and
													// the old file is deleted from the index, so the
													// move is settled together with the conflict.
													if ( verInfo.isMoveSyncRequired() && path.equals(verInfo.getObjOriginalPath())) {
														path =  verInfo.getObjCurrentPath();
														adapter.deleteWithoutCommit(gitRepoInfo, new String[]{verInfo.getObjOriginalPath()});
													}
													OdiVcsUtils.exportToXmlFile(object, gitRepoInfo.getRepoDirectory()+File.separator+path, OdiVcsUtils.isContainerObject(object));
													adapter.addWithOutCommit(gitRepoInfo, new String[]{path});
													resolvedObject.add(object);
													// "NO_VERSION" and the no-value date mark the record
													// as staged but not yet committed; the commit below
													// replaces both.
													verInfo.setVersionIdentifier("NO_VERSION");
													verInfo.setVersionDate(OdiVcsConstants.VCS_VERSIONED_DATE_NO_VALUE);
												    verInfo.setObjCurrentPath(path);
												    resolvedVerInfo.add( verInfo);
												    gittMerge_resolved.add(gittMerge_conflictFile);
												}
												gittMerge_conflictFiles.removeAll(gittMerge_resolved);
												logger	.debug("Merged Files:"	+ smartMerge_MergedFiles);
												OdiVcsUtils.updateVersionInformation(	resolvedVerInfo,getOdiInstance());
											} 

											// With no conflicts left, everything staged goes into
											// one commit named after the merge; otherwise nothing
											// is committed and the staged exports stay in the
											// working tree.
											if (gittMerge_conflictFiles.isEmpty()) {
												String mergeCommit = "Version created for merge: "	+ merge.getMergeName(); 
												OdiGitCommitInfo commitInfo = adapter.commitAll(gitRepoInfo, mergeCommit);
												// After the commit, each record's original path and
												// instance name are set to the current ones and its
												// move and delete flags are reset to "0", so the
												// record describes the committed file.
												for (OdiVcsVersionInfo verInfo : resolvedVerInfo) {
													verInfo.setVersionIdentifier(commitInfo.getRevision());
													verInfo.setVersionDate(commitInfo.getDate());
													verInfo.setMoveSyncRequired("0");
													verInfo.setDeleteSyncRequired("0");
													verInfo.setObjOriginalPath(verInfo.getObjCurrentPath());
													verInfo.setInstanceOriginalName(verInfo.getInstanceCurrentName());
												}
												OdiVcsUtils.updateVersionInformation(resolvedVerInfo,getOdiInstance());
						
												// Runs after the version records are written, for
												// every object resolved in any of the three loops.
												OdiVcsUtils.updateIndChangeToNull(resolvedObject,getOdiInstance());

											} else {
												logger
														.debug("Git auto merge not possible for files"+ gittMerge_conflictFiles);
											}
											return gittMerge_conflictFiles;
										} catch (Exception e) {
											throw new RuntimeException(e);
										}
									}
								});
						return mobj;
					}
				});
		// Unchecked cast of the set that doAction returned.
		return (Set<String>) gittMerge_conflictFiles;
	}	

	/**
	 * Handles one merge object. If Git reported fromPath as conflicted, it writes the object's XML
	 * to one path, deletes the other path when the two differ, stages the file and removes
	 * fromPath from the conflict set. Otherwise, if Git modified fromPath or toPath and
	 * conflictInd is "C", it re-exports the object only when the object has a non-null change
	 * indicator, and marks the version record unversioned. In any other case nothing is added to
	 * the resolved lists.
	 */
	private void resolveInVcs(Set<String> gitMerge_MergedFiles,
			Set<String> gittMerge_conflictFiles, final IOdiGitAdapter adapter,
			List<DwgObject> resolvedObject,
			List<OdiVcsVersionInfo> resolvedVerInfo, String conflictInd,
			DwgObject object, String fromPath, String toPath) throws Exception,	OdiGitAdapterException {
		
		OdiVcsVersionInfo verInfo = OdiVcsUtils
				.getVersionInformation(object);
		String mergePath = fromPath;		
		// toPath may be null; only fromPath is checked then.
		boolean isToPath = toPath != null
				&& gitMerge_MergedFiles.contains(toPath);
		boolean isFromPath = gitMerge_MergedFiles.contains(fromPath);
		if (gittMerge_conflictFiles
				.contains(fromPath)) {

			// Example: fromPath "A/x.xml", toPath "B/x.xml", export file name "x.xml": fromPath is
			// deleted and the object is written to "B/x.xml". If toPath did not end with that
			// name, toPath would be deleted and the object written to "A/x.xml".
			if (toPath != null
					&& !fromPath.equals(toPath)) {
							String exportFileName = OdiVcsUtils.getExportFileName(object);
			                if (toPath.endsWith(exportFileName)) {
			                	adapter.deleteWithoutCommit(gitRepoInfo, new String[]{fromPath});
			                    mergePath = toPath;
			                } else {
			                	adapter.deleteWithoutCommit(gitRepoInfo, new String[]{toPath});			                     
			                }
				}
			OdiVcsUtils.exportToXmlFile(object, gitRepoInfo.getRepoDirectory()+File.separator+mergePath, OdiVcsUtils.isContainerObject(object));
			adapter.addWithOutCommit(gitRepoInfo, new String[]{mergePath});
			resolvedObject.add(object);
			verInfo.setVersionIdentifier("NO_VERSION");
			verInfo.setVersionDate(OdiVcsConstants.VCS_VERSIONED_DATE_NO_VALUE);		 
			verInfo.setObjCurrentPath(mergePath);
			resolvedVerInfo.add(verInfo);
			gittMerge_conflictFiles.remove(fromPath);
		} else if ( (isFromPath || isToPath) && (conflictInd.equals("C")) ) {
			// fromPath is preferred when Git modified both paths.
			String vcsPath =   isFromPath ?  fromPath : toPath;			
			if (object.hasIndChangeField() && object.getIndChange() !=  null) {
				OdiVcsUtils.exportToXmlFile(object, gitRepoInfo.getRepoDirectory()+File.separator+vcsPath, OdiVcsUtils.isContainerObject(object));
				adapter.addWithOutCommit(gitRepoInfo, new String[]{vcsPath});
				verInfo.setObjCurrentPath(vcsPath);
			} 
			resolvedObject.add(object);							
			verInfo.setVersionIdentifier("NO_VERSION");
			verInfo.setVersionDate(OdiVcsConstants.VCS_VERSIONED_DATE_NO_VALUE);		 
			// When the paths differ, both the current and original paths are recomputed from the
			// helper's repository path for the object, replacing the path set above.
			if (toPath !=null && fromPath != null ) {
                if (!fromPath.equals(toPath)) {
                	String exportFileName = OdiVcsUtils.getExportFileName(object);
                	OdiVcsOperationHelperDelegate helperDel = new OdiVcsOperationHelperDelegate(getOdiInstance(), gitRepoInfo);
                	String exportFilePath= helperDel.getVcsRepositoryPath(object,exportFileName );
        			verInfo.setObjCurrentPath(exportFilePath);
                	verInfo.setObjOriginalPath(exportFilePath);
                }
			}
			resolvedVerInfo.add(verInfo);
	    }
	}


	/**
	 * This method will resolve the conflict in VCS when the conflict is resolved in ODI
	 * once the conflict is resolved in ODI the ODI object is exported as Xml and added in VCS
	 * @param reposObj - ODI source object
	 * @param dwgObjectVInfo -OdiVcsVersionInfo
	 * @param pMergeObject - IMergeObject
	 * @throws OdiGitOperationException
	 */
	public void resolveConflictInVcs(DwgObject reposObj ,OdiVcsVersionInfo dwgObjectVInfo,IMergeObject pMergeObject ) throws OdiGitOperationException {		
		try {			
			IOdiGitAdapter adapter = OdiGitUtils.getGitAdapter();		
			// A missing object with a pending delete only stages the delete of its current path
			// and exports nothing.
			if (reposObj == null && dwgObjectVInfo != null ) {
				if (dwgObjectVInfo.isDeleteSyncRequired()) {
					adapter.deleteWithoutCommit(gitRepoInfo, new String[] {dwgObjectVInfo.getObjCurrentPath()});
				}
				return;
			}
			String toPath = null;
			String fromPath = null;			
			// Paths come from whichever merge object type is passed; any IMergeObject that is not
			// an SnpMergeObject is cast to SnpMergeObjectW.
			if ( pMergeObject != null ) {
					if (pMergeObject instanceof SnpMergeObject) {
						toPath = ((SnpMergeObject)pMergeObject).getSrcCntrolVersToPath();
						fromPath = ((SnpMergeObject)pMergeObject).getSrcCntrolVersFromPath();						
					} else {
						toPath = ((SnpMergeObjectW)pMergeObject).getSrcCntrolVersToPath();
						fromPath = ((SnpMergeObjectW)pMergeObject).getSrcCntrolVersFromPath();						
					}
			}			
			// The default target is the record's current path; it changes only when no move is
			// pending and the merge object's paths differ.
			String mergePath = dwgObjectVInfo.getObjCurrentPath();
            // A pending move takes precedence: the original file is deleted and the object is
            // written at its current path, ignoring the merge object's paths.
            if (dwgObjectVInfo.isMoveSyncRequired()) {
            	adapter.deleteWithoutCommit(gitRepoInfo, new String[] { dwgObjectVInfo.getObjOriginalPath()});
            } else if (toPath != null && !toPath.equals(fromPath)) {
				String exportFileName = OdiVcsUtils.getExportFileName(reposObj);
				OdiVcsOperationHelperDelegate helperDel = new OdiVcsOperationHelperDelegate( getOdiInstance(), gitRepoInfo);
				String exportFilePath = helperDel.getVcsRepositoryPath(reposObj, exportFileName);
				// Keeps whichever path matches the location the helper computes for the object and
				// deletes the other; for example, toPath equal to the computed path means fromPath
				// is deleted.
				if (toPath.equals(exportFilePath)) {
					adapter.deleteWithoutCommit(gitRepoInfo, new String[] { fromPath});
                    mergePath = toPath;
                } else {
                	adapter.deleteWithoutCommit(gitRepoInfo, new String[] { toPath});
                	mergePath = fromPath;
                }
            }
			OdiVcsUtils.exportToXmlFile(reposObj, gitRepoInfo.getRepoDirectory()+File.separator+mergePath, OdiVcsUtils.isContainerObject(reposObj) );
			adapter.addWithOutCommit(gitRepoInfo, new String[]{mergePath});
			// Runs only after the file has been exported and staged; nothing is committed here.
			OdiVcsUtils.updateIndChangeToNull(Collections.singletonList(reposObj),getOdiInstance());
		} catch (OdiVcsException e) {
			throw new OdiGitOperationException(e);
		} catch (Exception e) {
			logger.error(Messages.GIT_OPERATION_FAILED, VcsRes
					.getString("resolveConflictInVcs"));

			throw new OdiGitOperationException(e,
					Messages.GIT_OPERATION_FAILED, VcsRes
							.getString("resolveConflictInVcs"));
		}			
	
	}
	
	/**
	 * True whenever the two values differ, with null counted as a value: ("a","b"), (null,"b") and
	 * ("a",null) give true, while (null,null) and ("a","a") give false.
	 */
	protected boolean isVcsRootPathChanged(String existingRootPath,String newRootPath) {
		if (existingRootPath != null && !existingRootPath.equals(newRootPath)) {
			return true;
		} else if (existingRootPath == null && newRootPath != null) {
			return true;
		}
		return false;
	}

	/**
	 * Reads the root path stored in the master repository and the one OdiGitUtils computes for the
	 * branch from the repository info, then compares them.
	 */
	private void changeRootPathIfRequired(String branchName,
			boolean hasConflict, boolean isVcsInMergingState)
			throws OdiGitAdapterException {
		String existingRootPath = this.getOdiInstance().getMasterRepository().getVcsRootPath();
		String remoteRootPath = OdiGitUtils.getVcsRootPath(gitRepoInfo, branchName,true);
		isVcsRootPathChanged(existingRootPath, remoteRootPath);
	}

}
