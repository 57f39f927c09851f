/*
 * Puts repository objects under Subversion control. The public entry points gather objects: add
 * collects an object, its unversioned parents and its permitted children, while the bulk methods
 * take a caller's list. They hand a DwgObject list to addAllObjectsInternal, which walks each
 * object's child tree and groups children into batches. addToVCS exports each batch as XML into a
 * commit folder, stages the files without committing and stores placeholder version rows;
 * commitToVcs then commits and fills in the revision, or removes the rows if the commit fails. The
 * fields workingFolderPath and isSingleAddObject are set by the entry points and read inside
 * addToVCS, so an entry point must run before the internal methods.
 */
package oracle.odi.core.service.vcs.svn.operations;

import com.torrorix.dwg.DwgObject;
import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpScen;
import com.torrorix.dwg.smartie.SmartImportUtil;
import com.torrorix.security.DwgSecurityManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.odi.core.OdiInstance;
import oracle.odi.core.persistence.dwgobject.DwgObjectTemplate;
import oracle.odi.core.persistence.dwgobject.IMasterMaybeWorkRepositoryDwgObjectCallback;
import oracle.odi.core.persistence.transaction.ITransactionStatus;
import oracle.odi.core.persistence.transaction.support.DefaultTransactionDefinition;
import oracle.odi.core.persistence.transaction.support.ITransactionCallback;
import oracle.odi.core.persistence.transaction.support.TransactionTemplate;
import oracle.odi.core.security.cryptography.CipherFactory;
import oracle.odi.core.service.vcs.generic.OdiVcsVersionInfo;
import oracle.odi.core.service.vcs.generic.constants.OdiVcsConstants;
import oracle.odi.core.service.vcs.generic.exceptions.OdiVcsOperationException;
import oracle.odi.core.service.vcs.generic.utils.OdiVcsUtils;
import oracle.odi.core.service.vcs.operations.OdiVcsOperation;
import oracle.odi.core.service.vcs.operations.OdiVcsOperationHelperDelegate;
import oracle.odi.core.service.vcs.resources.VcsRes;
import oracle.odi.core.service.vcs.svn.adapter.IOdiSvnAdapter;
import oracle.odi.core.service.vcs.svn.adapter.impl.OdiSvnCommitInfo;
import oracle.odi.core.service.vcs.svn.adapter.impl.OdiSvnRepositoryInfo;
import oracle.odi.core.service.vcs.svn.exceptions.OdiSvnOperationException;
import oracle.odi.core.service.vcs.svn.resources.Messages;
import oracle.odi.core.service.vcs.svn.utils.OdiSvnUtils;
import oracle.odi.domain.IOdiEntity;
import oracle.odi.internal.util.OdiLogger;

/**
 * Adds ODI objects to a Subversion repository.
 */
public class OdiSvnAdd extends OdiVcsOperation {

	/**
	 * Error messages are logged with Messages keys and take the object name as their argument.
	 */
	OdiLogger logger = OdiLogger.getLogger("oracle.odi.core.service.vcs");
	/**
	 * Passed to getOperationKey; the key it returns links the staged addWithOutCommit to the later
	 * commit in commitToVcs.
	 */
	private static final String SVN_ADD_OPERATION_NAME = "Svn_Add";
	/**
	 * Every public entry point reads this from configuration. addToVCS exports under it, builds
	 * the staged file paths from it, and deletes its commit subfolder afterwards.
	 */
	private String workingFolderPath;
	
	/* Used for Add command */
	private boolean isSingleAddObject = false; 

	/**
	 * Target repository description, passed to every adapter call and to the OdiSvnMove,
	 * OdiSvnRemove and helper delegate objects created here.
	 */
	private OdiSvnRepositoryInfo svnRepoInfo;

	public OdiSvnAdd(OdiInstance odiInstance, OdiSvnRepositoryInfo repoInfo) {
		super(odiInstance);
		this.svnRepoInfo = repoInfo;
	}

	/**
	 * This methods checks for the permission and following operations and also
	 * creates required export file in case of successful permissions
	 * 
	 * Add the entity (and child objects) to SVN Adapter
	 * 
	 * @param entity
	 *            object given by user as the current
	 * @param childObjects
	 *            child objects to add along with the entity, may be null
	 * @throws OdiSvnOperationException
	 */
	public void add(IOdiEntity entity, List<IOdiEntity> childObjects,
			String commitMesage) throws OdiSvnOperationException {
		// The list is filled with parents first, then the entity, then children, so
		// addAllObjectsInternal receives ancestors before descendants.
		List<IOdiEntity> objectsToBeAdded = new ArrayList<IOdiEntity>();
		try {

			// Configuration is checked and the working folder stored before any status or
			// permission query, because addToVCS needs the folder.
			checkOdiRepositoryConfiguration();
			workingFolderPath = getWorkingFolderConfigured();

			// An entity that is already versioned is rejected at once, before any permission is
			// looked at.
			if (isEntityAddedToVcs(entity)) {
				logger.error(
						Messages.SVN_ADD_OPERATION_FAILED_OBJECT_ALREADY_ADDED_TO_SVN,
						entity.getName());
				throw new OdiSvnOperationException(
						Messages.SVN_ADD_OPERATION_FAILED_OBJECT_ALREADY_ADDED_TO_SVN,
						entity.getName());
			}

			debugLog(":add: invoked with for object: " + entity.getName());

			// The DwgObject form is needed for the ancestor permission check and for its name in
			// messages.
			DwgObject object = OdiVcsUtils.getDwgObject(entity,
					getOdiInstance());

			// If the user lacks the addToVcs permission on the entity, the method returns without
			// error and adds nothing.
			if (checkPermission(entity, "addToVcs")) {
				List<IOdiEntity> parentObjects = OdiVcsUtils
						.getParentObjects(entity);
				
				/** Parent can be exported to VCS only if all Ancestors have invoker as IM **/
				try {
					// Checks the whole ancestor chain. Any failure is rewrapped with the
					// parent-lacks-permission message naming this object.
					OdiVcsUtils.checkParentObjectPermission(
							object, "addToVcs");
				} catch (OdiVcsOperationException e) {
					logger.error(
							Messages.SVN_ADD_FAILED_PARENT_LACKS_PERMISSION,
							object.getObjectInstanceName());
					throw new OdiSvnOperationException(
							e,
							Messages.SVN_ADD_FAILED_PARENT_LACKS_PERMISSION,
							object.getObjectInstanceName());
				}
				
				// Parents already in Subversion are skipped. For example, with parents A
				// (versioned) and B (not), only B is queued ahead of the entity.
				for (IOdiEntity parentObject : parentObjects) {
					if (isEntityAddedToVcs(parentObject)) {
						logger.debug("Parent ["
										+ parentObject.getName()
										+ "] exists in Subversion repository.. not adding now.");
						continue;
					}
					objectsToBeAdded.add(parentObject);
				}

				if (isEntityAddedToVcs(entity)) {
					logger.debug("Entity [" + entity.getName()
							+ "] exists in Subversion repository.. not adding now.");
				} else {
					objectsToBeAdded.add(entity);
				}
				// A child without permission is silently left out. A permission check that throws
				// aborts the whole add with a message naming both the entity and the child.
				if (childObjects != null) {
					for (IOdiEntity ent : childObjects) {
						try {
							if (checkPermission(ent,
									"addToVcs")) {
								if (isEntityAddedToVcs(ent)) {
									logger.debug("Child ["
											+ ent.getName()
											+ "] exists in Subversion repository.. not adding now.");
									continue;
								}
								objectsToBeAdded.add(ent);
							}
						} catch (OdiVcsOperationException e) {
							logger.error(
									Messages.SVN_ADD_FAILED_CHILD_CANNOT_BE_ADDED,
									entity.getName(), ent.getName());
							throw new OdiSvnOperationException(
									e,
									Messages.SVN_ADD_FAILED_CHILD_CANNOT_BE_ADDED,
									entity.getName(), ent.getName());
						}
					}
				}

				// An empty list means the parents, the entity and all permitted children are
				// already versioned; this is reported with the already-added message.
				if (objectsToBeAdded.isEmpty()) {
					logger.error(
							Messages.SVN_ADD_OPERATION_FAILED_OBJECT_ALREADY_ADDED_TO_SVN,
							entity.getName());
					throw new OdiSvnOperationException(
							Messages.SVN_ADD_OPERATION_FAILED_OBJECT_ALREADY_ADDED_TO_SVN,
							entity.getName());
				}
				// Tells addToVCS to skip validate, since these checks were just made. addToVCS
				// clears the flag in its finally block, so only the first staged batch skips
				// validation.
				isSingleAddObject = true;

				List<DwgObject> dwgObjects = new ArrayList<DwgObject>();
				// Entities are converted back to DwgObject in the same order, so the parent-first
				// ordering reaches addAllObjectsInternal.
				for (IOdiEntity entitie : objectsToBeAdded) {
					dwgObjects.add(OdiVcsUtils.getDwgObject(entitie,
							getOdiInstance()));
				}

				// A plain add neither pulls in dependencies nor regenerates scenarios.
				addAllObjectsInternal(dwgObjects, commitMesage, false, false);
			}
		} catch (Exception e) {
			logger.error(Messages.FAILED_TO_ADD_OBJECT_TO_SVN_REPO);
			throw new OdiSvnOperationException(e, Messages.FAILED_TO_ADD_OBJECT_TO_SVN_REPO);
		}
	}

	/**
	 * @param commitMesage
	 * @see .oracle.odi.core.service.vcs.svn.operations.OdiSvnAdd#add(oracle.odi.domain.IOdiEntity, java.util.List, java.lang.String)
	 *
	 */
	public void add(DwgObject object, List<DwgObject> childObjects,
			String commitMesage) throws OdiSvnOperationException {
		// Same flow as the entity overload, but it works on DwgObject throughout, so no conversion
		// is needed before addAllObjectsInternal.
		List<DwgObject> objectsToBeAdded = new ArrayList<DwgObject>();
		try {
			checkOdiRepositoryConfiguration();
			workingFolderPath = getWorkingFolderConfigured();

			if (isObjectAddedToVcs(object)) {
				logger.error(
						Messages.SVN_ADD_OPERATION_FAILED_OBJECT_ALREADY_ADDED_TO_SVN,
						object.getObjectInstanceName());
				throw new OdiSvnOperationException(
						Messages.SVN_ADD_OPERATION_FAILED_OBJECT_ALREADY_ADDED_TO_SVN,
						object.getObjectInstanceName());
			}
			debugLog(":add: invoked with for object: " + object.getObjectInstanceName());
			// As in the entity overload, a missing permission makes the call a silent no-op.
			if (checkPermission(object, "addToVcs")) {
				List<DwgObject> parentObjects = OdiVcsUtils.getParentObjects(object);
				
				/** Parent can be exported to VCS only if all Ancestors have invoker as IM **/
				try {
					OdiVcsUtils.checkParentObjectPermission(object, "addToVcs");
				} catch (OdiVcsOperationException e) {
					logger.error(
							Messages.SVN_ADD_FAILED_PARENT_LACKS_PERMISSION,
							object.getObjectInstanceName());
					throw new OdiSvnOperationException(
							e,
							Messages.SVN_ADD_FAILED_PARENT_LACKS_PERMISSION,
							object.getObjectInstanceName());
				}
				
				for (DwgObject parentObject : parentObjects) {
					if (isObjectAddedToVcs(parentObject)) {
						logger.debug("Parent ["
								+ parentObject.getObjectInstanceName()
								+ "] exists in Subversion repository.. not adding now.");
						continue;
					}
					objectsToBeAdded.add(parentObject);
				}
				if (isObjectAddedToVcs(object)) {
					logger.debug("Object ["
							+ object.getObjectInstanceName()
							+ "] exists in Subversion repository.. not adding now.");
				} else {
					objectsToBeAdded.add(object);
				}
				// Children follow the same rules: unpermitted ones are skipped, versioned ones are
				// left out, and a throwing check aborts with both names.
				if (childObjects != null) {
					for (DwgObject dwgObject : childObjects) {
						try {
							if (checkPermission(dwgObject,
									"addToVcs")) {
								if (isObjectAddedToVcs(dwgObject)) {
									logger.debug("Child ["
											+ dwgObject.getObjectInstanceName()
											+ "] exists in Subversion repository.. not adding now.");
									continue;
								}
								objectsToBeAdded.add(dwgObject);
							}
						} catch (OdiVcsOperationException e) {
							logger.error(
									Messages.SVN_ADD_FAILED_CHILD_CANNOT_BE_ADDED,
									object.getObjectInstanceName(), dwgObject.getObjectInstanceName());
							throw new OdiSvnOperationException(
									e,
									Messages.SVN_ADD_FAILED_CHILD_CANNOT_BE_ADDED,
									object.getObjectInstanceName(), dwgObject.getObjectInstanceName());
						}
					}
				}

				if (objectsToBeAdded.isEmpty()) {
					logger.error(
							Messages.SVN_ADD_OPERATION_FAILED_OBJECT_ALREADY_ADDED_TO_SVN,
							object.getObjectInstanceName());
					throw new OdiSvnOperationException(
							Messages.SVN_ADD_OPERATION_FAILED_OBJECT_ALREADY_ADDED_TO_SVN,
							object.getObjectInstanceName());
				}

				// The flag lets the first addToVCS batch skip validate, which would repeat the
				// checks above.
				isSingleAddObject = true;
				addAllObjectsInternal(objectsToBeAdded, commitMesage, false, false);
			}
		} catch (Exception e) {
			logger.error(Messages.FAILED_TO_ADD_OBJECT_TO_SVN_REPO);
			throw new OdiSvnOperationException(e, Messages.FAILED_TO_ADD_OBJECT_TO_SVN_REPO);
		}
	}

	/**
	 * Bulk add with no status or permission checks here. It does not set isSingleAddObject, so
	 * validation is left to addToVCS, which calls validate on each object while that flag is
	 * false.
	 */
	public void addAllEntities(List<IOdiEntity> entities, String commitMessage)
			throws Exception {
		checkOdiRepositoryConfiguration();
		workingFolderPath = getWorkingFolderConfigured();
		List<DwgObject> objectsTobeAdded = new ArrayList<DwgObject>();

		for (IOdiEntity entitie : entities) {
			objectsTobeAdded.add(OdiVcsUtils.getDwgObject(entitie,
					getOdiInstance()));
		}
		addAllObjectsInternal(objectsTobeAdded, commitMessage, false, false);

	}

	/**
	 * Adds the given objects to VCS, optionally together with their modified
	 * and non versioned dependencies, which are then synchronized.
	 * 
	 * @param objects
	 * @param commitMessage
	 * @param includeDependencies
	 * @param regenerateScen
	 * @throws Exception
	 */
	public void addAllObjects(List<DwgObject> objects, String commitMessage,
			boolean includeDependencies, boolean regenerateScen)
			throws Exception {
		
		checkOdiRepositoryConfiguration();
		workingFolderPath = getWorkingFolderConfigured();
		// Stays null when dependencies are not requested, which skips the sync step at the end.
		Object[] dependentObjs = null;

		if (includeDependencies) {
			// The result is used as a two-row table: row 0, cell 0 holds the dependency objects to
			// add, and row 1 holds the objects passed on to syncDependencies.
			Object[][] dependentObjects = OdiVcsUtils
					.getModifiedAndNonVersionedDependencies(getOdiInstance(),
							objects, VcsRes.getString("addToVcs"),
							regenerateScen);
			// Inserted at index 0 so dependencies are added before the objects that use them. This
			// changes the caller's list, which must therefore be modifiable.
			objects.addAll(0, ((List<DwgObject>) dependentObjects[0][0]));
			dependentObjs = dependentObjects[1];
		}

		addAllObjectsInternal(objects, commitMessage, includeDependencies,
				regenerateScen);
		// The sync runs only after every batch has been committed, and uses the same commit
		// message.
		if (dependentObjs != null) {
			OdiVcsOperationHelperDelegate helperdelegate = new OdiVcsOperationHelperDelegate(
					getOdiInstance(), svnRepoInfo);
			helperdelegate.syncDependencies(commitMessage, dependentObjs);
		}
	}

	/**
	 * @param objects
	 * @param commitMessage
	 * @param includeDependencies
	 * @param regenerateScen
	 * @throws Exception
	 */
	private void addAllObjectsInternal(List<DwgObject> objects,
			String commitMessage, boolean includeDependencies,
			boolean regenerateScen) throws Exception {

		// Holds everything committed during this call. An object that is both a list entry and a
		// child of an earlier entry is therefore added only once.
		List<DwgObject> addedObject = new ArrayList<DwgObject>();
		// Maps each global id to the repository path computed before export; the move check at the
		// end compares against it.
		Map<String, String> vcsPathMap = new HashMap<String, String>();
		// Queued non-container children. They are flushed before each container child and after
		// the child walk, so files under one container go in one commit.
		List<DwgObject> nonContainerChild = new ArrayList<DwgObject>();
		// Queued scenarios. They are always flushed just before the queued non-container children.
		List<DwgObject> scenariosList = new ArrayList<DwgObject>();
		for (DwgObject object : objects) {

			String exportFileName = OdiVcsUtils.getExportFileName(object);
			// The path is recorded even for objects skipped just below. A later entry with the
			// same global id overwrites an earlier one.
			String vcsPath = getCompleteRepositoryFilePathWithBranchName(object)+ "/" + exportFileName;
			vcsPathMap.put(object.getGlobalId(), vcsPath);
			if (addedObject.contains(object)) {
				continue;
			}
			
			// Refresh object only when dependencies are included
			if (includeDependencies) {
				object.refreshAll();
			}
			// Element 0 of the level array is used as the child list, and it is walked from the
			// end.
			List<DwgObject> childObjects = OdiVcsUtils
					.getChildObjectsWithLevels(object)[0];

			int count = childObjects.size();
			// A scenario that has a parent is replaced by its regenerated version. The variable
			// now refers to the new object, which is the one added at the end of this iteration.
			if (regenerateScen && object instanceof SnpScen && OdiVcsUtils.getParentObject(object) != null) {
				object = OdiVcsUtils.regenerateScen((SnpScen) object, getOdiInstance());
			}
			// Walks the children from last to first. For example, if the walk meets S1, T1, C1,
			// T2, then S1 and T1 are queued, C1 triggers commits of [S1], [T1] and [C1], and T2 is
			// committed after the loop.
			for (int i = count - 1; i >= 0; i--) {
				DwgObject dwgObject = childObjects.get(i);
				boolean isScen = dwgObject instanceof SnpScen;
				/*
				 * Add child only if following condition matches Child is
				 * supplied with the initial object set OR Child request to
				 * regenerate and is SCEN Parent is set in initial object set
				 * Child is set, means already added to current addedobject Child
				 * is not yet added to vcs
				 */
				if ((objects.contains(dwgObject) || (regenerateScen
						&& isScen && objects.contains(OdiVcsUtils.getParentObject(dwgObject))))
						&& (!addedObject.contains(dwgObject))
						&& (!OdiVcsUtils.isObjectAddedToVcs(dwgObject))) {
					// The regenerated scenario replaces the child before it is queued, so the new
					// object is the one exported.
					if (regenerateScen && isScen) {
						dwgObject = OdiVcsUtils.regenerateScen((SnpScen)dwgObject, getOdiInstance());
					}
					if (isScen) {
						scenariosList.add(dwgObject);
					} else if (!OdiVcsUtils.isContainerObject(dwgObject)) {
						nonContainerChild.add(dwgObject);
					} else {
						// A container child flushes the pending scenarios first, then the pending
						// non-containers, then itself, each as a separate addToVCS commit.
						addToVCS(scenariosList, commitMessage);
						addedObject.addAll(scenariosList);
						addToVCS(nonContainerChild, commitMessage);
						addedObject.addAll(nonContainerChild);
						scenariosList.clear();
						nonContainerChild.clear();
						addToVCS(Collections.singletonList(dwgObject),
								commitMessage);
						addedObject.add(dwgObject);
					}
				}
			}
			// Leftovers after the walk are flushed with scenarios before other children; the
			// object itself is committed last, on its own.
			if (!scenariosList.isEmpty()) {
				addToVCS(scenariosList, commitMessage);
				addedObject.addAll(scenariosList);
				scenariosList.clear();
			}
			if (!nonContainerChild.isEmpty()) {
				addToVCS(nonContainerChild, commitMessage);
				addedObject.addAll(nonContainerChild);
				nonContainerChild.clear();
			}
			addToVCS(Collections.singletonList(object), commitMessage);
			addedObject.add(object);
		}
		OdiSvnMove svnMove=new OdiSvnMove(getOdiInstance(),svnRepoInfo);
		OdiSvnRemove svnRemove=new OdiSvnRemove(getOdiInstance(),svnRepoInfo);
		// This follow-up is skipped while the inherited isCalledFromTagOperation flag is set.
		if (!isCalledFromTagOperation.get()) {
			for (DwgObject object : objects) {
				// Reloads each input object by class and global id through its own connections, to
				// see its current state in the repository. Only input-list objects are checked
				// here, not children added during the walk.
				DwgObject repoObject = SmartImportUtil.getInstance().queryDwgObjectByGlobalId(
										object.getClass().getName(),
										object.getGlobalId(), null,
										object.getRepositoryConnection(),
										object.getSecurityConnection(),
										object.getSecurityToken());
				if (repoObject==null) {
					//object is deleted from Odi repo.. so mark remove object as well at VCS
					svnRemove.remove(object);
					
				} else if (!object.getObjectInstanceName().equals(
									  repoObject.getObjectInstanceName())) {
					// object is renamed
					svnMove.rename(repoObject);
				} else {
					// check file path, in case object is move 
					String exportFileName = OdiVcsUtils
							.getExportFileName(repoObject);
					// The path is recomputed from the reloaded object and compared with the one
					// stored before export. A difference means the object now sits under another
					// parent, so its file is moved there.
					String vcsPath = getCompleteRepositoryFilePathWithBranchName(repoObject)+ "/" + exportFileName;
					String originalPath=vcsPathMap.get(object.getGlobalId());
					
					if (!vcsPath.equals(originalPath)) {
						svnMove.move(repoObject,repoObject.getParentObject());
					}
				}
			}
		}

	}


	/**
	 * Stages one batch in a single transaction, then commits it. The two path arrays are filled in
	 * parallel, with index i for the i-th object.
	 */
	private void addToVCS(List<DwgObject> objects, String commitMessage)
			throws Exception {

		String repositoryFilePath[] = new String[objects.size()];
		String addedFilePath[] = new String[objects.size()];
		String operationKey = null;
		try {
			final IOdiSvnAdapter svnAdapter = OdiSvnUtils.getSvnAdapter();
			final DwgObjectTemplate dwgTemplate = new DwgObjectTemplate(
					getOdiInstance());
			TransactionTemplate transactionTemplate = new TransactionTemplate(
					getOdiInstance().getTransactionManager(),
					new DefaultTransactionDefinition());

			// The transaction returns the operation key produced inside the callback, so the
			// commit can run after the transaction has finished.
			operationKey = (String) transactionTemplate
					.execute(new ITransactionCallback() {

						public Object doInTransaction(ITransactionStatus pStatus) {
							String operationKey = (String) dwgTemplate
									.execute(new IMasterMaybeWorkRepositoryDwgObjectCallback() {
										public Object doAction(
												DwgSecurityManager pSecurityToken,
												DwgConnectConnection pMasterRepository,
												DwgConnectConnection pWorkRepository) {

											// Kept in a local so the finally block can wipe it. It
											// stays null when no key is stored.
											char[] pVcsKey = null;
											int i = 0; // used for multiple objects
											try {
												String currentUser = getOdiInstance()
														.getSecurityManager()
														.getCurrentAuthentication()
														.getUniqueUserName();
												// The message sent to the adapter is built from the
												// current user's unique name and the caller's text.
												String commitMessageReturned = OdiVcsUtils
														.getOdiCommitMessage(
																currentUser,
																commitMessage);
												char[] pVcsKeyEncrypted = OdiVcsUtils.getVcsKey(getOdiInstance());
												if (pVcsKeyEncrypted!=null){
													pVcsKey = CipherFactory.getOdiTransientCipher().decryptPassword(pVcsKeyEncrypted);
												}

												for (DwgObject object : objects) {

													// Each object is switched to the template's
													// connections and security token for validation and
													// export; its own are restored after its paths are
													// set.
													DwgConnectConnection saveReposConn = object.getRepositoryConnection();
													DwgConnectConnection saveSecConn = object.getSecurityConnection();
													DwgSecurityManager saveSecToken = object.getSecurityToken();

													object.setRepositoryConnection(pWorkRepository);
													object.setSecurityConnection(pMasterRepository);
													object.setSecurityToken(pSecurityToken);

													// Bulk paths validate here. The add methods skip
													// this step through the flag.
													if (!isSingleAddObject) {
														validate(object);
													}

													String exportFileName = OdiVcsUtils
															.getExportFileName(object);
													// The relative path is joined with File.separator
													// and placed under the working folder's commit
													// subfolder. For a working folder W, path P and file
													// F, the staged file is W/commit/P/F, while the
													// repository path uses "/".
													String exportFilePath = OdiVcsUtils
															.getRepositoryFilePath(
																	object,
																	false)
															+ File.separator
															+ exportFileName;
													boolean isContainer = isContainerObject(object);

													String displayNameType = OdiVcsUtils
															.getObjectTypeDisplayName(object)
															+ ":"
															+ object.getObjectInstanceName();

													debugLog("Exporting ["
															+ displayNameType
															+ "] into commit folder");
													OdiVcsUtils
															.exportAsXml(
																	object,
																	workingFolderPath,
																	isContainer);

													repositoryFilePath[i] = getCompleteRepositoryFilePathWithBranchName(object)+ "/" + exportFileName;
													// A file already at the target path aborts the whole
													// batch with a duplicate-entry error. The exception
													// is wrapped below and escapes the transaction
													// callback.
													if (svnAdapter.isExists(
															svnRepoInfo,
															repositoryFilePath[i])) {
														logger.error(
																Messages.SVN_ADD_FAILED_DUPLICATE_ENTRY_EXISTS,
																displayNameType);
														throw new OdiSvnOperationException(
																Messages.SVN_ADD_FAILED_DUPLICATE_ENTRY_EXISTS,
																displayNameType);
													}

													addedFilePath[i] = workingFolderPath
															+ File.separator
															+ "commit"
															+ File.separator
															+ exportFilePath;
													// i advances only after both paths are set, which
													// keeps the two arrays aligned with the object list.
													i++;

													// reset connection for this
													// object
													object.setRepositoryConnection(saveReposConn);
													object.setSecurityConnection(saveSecConn);
													object.setSecurityToken(saveSecToken);
												}

												debugLog("Adding objects to SVN repository");
												String operationKey = getOperationKey(
														getOdiInstance(),
														SVN_ADD_OPERATION_NAME);
												// Stages all files of the batch under the operation
												// key without committing. The commit happens in
												// commitToVcs after the transaction.
												svnAdapter
														.addWithOutCommit(
																svnRepoInfo,
																repositoryFilePath,
																addedFilePath,
																commitMessageReturned,
																operationKey);
												debugLog("Successfully added objects to SVN repository, still not committed");

												// add into ODIVERSIONINFO
												int j = 0;
												// Version rows are written with NO_VERSION and the
												// no-value date as placeholders until the commit
												// supplies real values.
												Collection<OdiVcsVersionInfo> versionInfos = new ArrayList<OdiVcsVersionInfo>();
												for (DwgObject dwgObject : objects) {
													versionInfos.add(
																	createOdiVcsVersionInfo(
																		    repositoryFilePath[j], dwgObject,
																			"NO_VERSION", 
																			OdiVcsConstants.VCS_VERSIONED_DATE_NO_VALUE));
													j++;
												}
												addVersionInformation(versionInfos);
												return operationKey;
											} catch (Exception e) {
												// Checked failures are wrapped as RuntimeException
												// because doAction, as written, declares no checked
												// exceptions.
												throw new RuntimeException(e);
											} finally {
												/*
												 * must cleanup repos dir and
												 * reset isSingleAddObject
												 */
												String commitFolder = workingFolderPath
														+ File.separator
														+ "commit";
												// Runs whether staging succeeded or not: it deletes
												// the commit folder, clears the flag and wipes the
												// decrypted key.
												OdiVcsUtils.deleteExportedDir(
														commitFolder, false);
												isSingleAddObject = false;
												DwgObject.snpsCleanPasswordCharArray(pVcsKey);
											}
										}
									});

							return operationKey;
						}
					});

			// The commit runs outside the transaction, after the placeholder version rows have
			// been stored.
			commitToVcs(objects, operationKey, svnAdapter);
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * @param objects
	 * @param operationKey
	 * @param svnAdapter
	 * @throws Exception
	 */
	private void commitToVcs(List<DwgObject> objects, String operationKey,
			IOdiSvnAdapter svnAdapter) throws Exception {
		/*
		 * SVN Repository needs permission granted for this step
		 */
		OdiSvnCommitInfo commitInfoReturned = null;
		// If the commit fails, the placeholder version rows written during staging are looked up
		// and removed, and the original exception is rethrown.
		try {
			commitInfoReturned = svnAdapter.commit(operationKey);
		} catch (Exception e) {
			Collection<OdiVcsVersionInfo> vcsVerInfos = new ArrayList<OdiVcsVersionInfo>();
			for (DwgObject dwgObject : objects) {
				vcsVerInfos.add(OdiVcsUtils.getVersionInformation(dwgObject));
			}
			removeVersionInformation(vcsVerInfos);
			throw e;
		}
		final OdiSvnCommitInfo commitInfo = commitInfoReturned;

		Collection<OdiVcsVersionInfo> vcsInfos = new ArrayList<OdiVcsVersionInfo>();
		// Every object in the batch gets the revision and date of the single commit; for example,
		// revision 42 is stored as "42".
		for (DwgObject dwgObject : objects) {
			OdiVcsVersionInfo vcsVerInfo = OdiVcsUtils
					.getVersionInformation(dwgObject);
			vcsVerInfo.setVersionIdentifier(String.valueOf(commitInfo
					.getRevision()));
			vcsVerInfo.setVersionDate(commitInfo.getDate());
			vcsInfos.add(vcsVerInfo);
		}
		updateVersionInformation(vcsInfos); 
		// The change indicator is cleared last, only after the version rows hold the committed
		// revision.
		OdiVcsUtils.updateIndChangeToNull(objects, getOdiInstance());
	}

	/**
	 * Checks that the object is not already added to VCS and that the user
	 * has permission to add it and its parents; otherwise a relevant
	 * exception is thrown
	 * 
	 * @param object
	 * @throws OdiSvnOperationException
	 * @throws OdiVcsOperationException
	 * @throws Exception
	 */
	private void validate(DwgObject object) throws OdiSvnOperationException,
			OdiVcsOperationException, Exception {
		// Used for bulk adds, and runs while the object carries the template's connections. It
		// makes the same three checks as add, but a missing permission is an error here rather
		// than a silent skip.
		if (isObjectAddedToVcs(object)) {
			logger.error(
					Messages.SVN_ADD_ALL_FAILED_OBJECT_ALREADY_ADDED_TO_SVN,
					object.getObjectInstanceName());
			throw new OdiSvnOperationException(
					Messages.SVN_ADD_ALL_FAILED_OBJECT_ALREADY_ADDED_TO_SVN,
					object.getObjectInstanceName());
		}

		if (!checkPermission(object, "addToVcs")) {
			logger.error(
					Messages.SVN_ADD_ALL_FAILED_USER_LACKS_PERMISSION_ON_OBJECT,
					object.getObjectInstanceName());
			throw new OdiSvnOperationException(
					Messages.SVN_ADD_ALL_FAILED_USER_LACKS_PERMISSION_ON_OBJECT,
					object.getObjectInstanceName());
		}

		try {
			OdiVcsUtils.checkParentObjectPermission(object,
					"addToVcs");
		} catch (OdiVcsOperationException e) {
			logger.error(Messages.SVN_ADD_FAILED_PARENT_LACKS_PERMISSION,
					object.getObjectInstanceName());
			throw new OdiSvnOperationException(e,
					Messages.SVN_ADD_FAILED_PARENT_LACKS_PERMISSION,
					object.getObjectInstanceName());
		}

	}
}
