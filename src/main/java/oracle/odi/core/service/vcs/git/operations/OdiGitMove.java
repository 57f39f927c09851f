package oracle.odi.core.service.vcs.git.operations;

import com.torrorix.dwg.DwgObject;

import oracle.odi.core.OdiInstance;
import oracle.odi.core.service.vcs.git.adapter.IOdiGitAdapter;
import oracle.odi.core.service.vcs.git.adapter.impl.OdiGitRepositoryInfo;
import oracle.odi.core.service.vcs.git.exceptions.OdiGitOperationException;
import oracle.odi.core.service.vcs.git.utils.OdiGitUtils;
import oracle.odi.core.service.vcs.operations.OdiVcsMove;
import oracle.odi.domain.IOdiEntity;
import oracle.odi.internal.util.OdiLogger;

/**
 * This class is a subclass of {@link OdiVcsMove} which allows you to move and
 * rename ODI objects, wrapping any failure in an
 * {@link OdiGitOperationException}.
 * 
 * @see OdiVcsMove
 */
public class OdiGitMove extends OdiVcsMove {
	OdiLogger logger = OdiLogger.getLogger("oracle.odi.core.service.vcs");
	
	/**
	 * Stays null when the single-argument constructor is used, which makes rename(IOdiEntity) skip
	 * the pull.
	 */
	private OdiGitRepositoryInfo gitRepoInfo=null;
	/**
	 * This constructor is used for the online mode of operation
	 * 
	 * @param instance
	 *            OdiInstance - An instance to ODI (Already initialized)
	 * @param repoInfo
	 *            Repository Information.
	 * @see OdiGitRepositoryInfo
	 * @see OdiInstance
	 */
	public OdiGitMove(OdiInstance instance, OdiGitRepositoryInfo repoInfo) {
		super(instance, repoInfo);
		this.gitRepoInfo= repoInfo;
	}

	/**
	 * Constructor without repository information; no pull from the remote
	 * repository is done.
	 *
	 *@param instance
	 *            OdiInstance - An instance to ODI (Already initialized)
	 * @see OdiInstance
	 */
	public OdiGitMove(OdiInstance instance) {
		super(instance);
	}
	/**
	 * This method moves a folder to the given target path.
	 * 
	 * @param dwgObject
	 *            DwgObject - The object specifying the folder to move.
	 * @param targetPath
	 *            String - The path of the target folder.
	 * @see OdiVcsMove
	 * @see DwgObject
	 */
	public void move(DwgObject dwgObject, String targetPath) throws OdiGitOperationException {
		try {
			super.move(dwgObject, targetPath);
			
		} catch (Exception e) {
			// Any exception from the parent move is wrapped, so callers only need to handle
			// OdiGitOperationException.
			throw new OdiGitOperationException(e);
		}
	}

	/**
	 * This method moves an object under the given target parent object.
	 * 
	 * @param object
	 *            DwgObject - The object to move.
	 * @param targetParentObj
	 *            DwgObject - The target parent object.
	 * @see OdiVcsMove
	 * @see DwgObject
	 */
	public void move(DwgObject object, DwgObject targetParentObj) throws OdiGitOperationException {
		try {
			super.move(object, targetParentObj);
			
		} catch (Exception e) {
			throw new OdiGitOperationException(e);
		}

	}

	/**
	 * This method renames a folder or object.
	 * 
	 * @param renamedObject
	 *            The object renamed.
	 * @see OdiVcsMove
	 * @see DwgObject
	 */
	public void rename(DwgObject renamedObject) throws OdiGitOperationException{
		try {
			super.rename( renamedObject);
		} catch (Exception e) {
			throw new OdiGitOperationException(e);
		}
	}
	/**
	 * This method renames an entity. In online mode with auto versioning
	 * enabled, it first pulls the changes from the remote repository.
	 * 
	 * @param renamedEntity
	 *            The entity renamed.
	 * @see OdiVcsMove
	 * @see IOdiEntity
	 */
	public void rename(IOdiEntity renamedEntity) throws OdiGitOperationException{
		IOdiGitAdapter gitAdapter=null;
		try {
			// The adapter is fetched before any check, so a failure to get it is wrapped even when
			// no pull would follow.
			gitAdapter = OdiGitUtils.getGitAdapter();

			if (isAutoVersioningEnabled()) {
				//always do a git pull before do git commits in online mode
				if (gitRepoInfo != null) {
					// A shared-branch master repository skips the pull, so the rename runs against
					// the local state as it is.
					if (!getOdiInstance().getMasterRepository().isVcsSharedBranch()) {
						
						gitAdapter.pullFromRemoteRepository(gitRepoInfo);
					}
				}
			}
			
			// Runs only after any pull has finished; if the pull throws, the rename is not
			// attempted.
			super.rename(renamedEntity);
		} catch (Exception e) {
			// Every failure, from the adapter, the pull or the rename, reaches the caller as an
			// OdiGitOperationException.
			throw new OdiGitOperationException(e);
		}
	}

	
}
