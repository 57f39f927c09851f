/*
 * Routes each version-control request to a Git or Subversion implementation, chosen at call time
 * from the VCS name held by the master repository of the wrapped OdiInstance. A typical method
 * reads that name and builds a fresh helper from the instance and the caller's repository info,
 * cast to the matching Git or Subversion subtype. It then passes the arguments to that helper and
 * returns its result. Where the current VCS has no implementation, most methods throw
 * OdiVcsOperationException with VCS_OPERATION_NOT_SUPPORTED, while a few queries return false,
 * null or an empty result. Only the OdiInstance is kept; no helper or VCS choice is stored between
 * calls.
 */
package oracle.odi.core.service.vcs.generic.delegate;

import com.torrorix.dwg.DwgImportReport;
import com.torrorix.dwg.DwgObject;
import com.torrorix.dwg.ICheckImportRepCoherenceCallback;
import com.torrorix.dwg.ImportEventManager;
import com.torrorix.dwg.dbobj.IMergeObject;
import com.torrorix.dwg.dbobj.SnpMerge;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.odi.core.OdiInstance;
import oracle.odi.core.repository.MasterRepository;
import oracle.odi.core.service.vcs.generic.OdiObjectInfo;
import oracle.odi.core.service.vcs.generic.OdiVcsFilterInfo;
import oracle.odi.core.service.vcs.generic.OdiVcsType;
import oracle.odi.core.service.vcs.generic.OdiVcsVersionInfo;
import oracle.odi.core.service.vcs.generic.adapter.impl.IOdiVersionInfo;
import oracle.odi.core.service.vcs.generic.adapter.impl.OdiVcsRepositoryInfo;
import oracle.odi.core.service.vcs.generic.adapter.impl.OdiVersionInfo;
import oracle.odi.core.service.vcs.generic.config.OdiVcsRepositoryConfiguration;
import oracle.odi.core.service.vcs.generic.exceptions.OdiVcsException;
import oracle.odi.core.service.vcs.generic.exceptions.OdiVcsOperationException;
import oracle.odi.core.service.vcs.generic.utils.OdiVcsUtils;
import oracle.odi.core.service.vcs.git.adapter.IOdiGitAdapter;
import oracle.odi.core.service.vcs.git.adapter.impl.OdiGitRepositoryInfo;
import oracle.odi.core.service.vcs.git.adapter.impl.OdiGitVersionInfo;
import oracle.odi.core.service.vcs.git.config.OdiGitRepositoryConfiguration;
import oracle.odi.core.service.vcs.git.config.OdiGitRepositoryConnection;
import oracle.odi.core.service.vcs.git.operations.OdiGitAdd;
import oracle.odi.core.service.vcs.git.operations.OdiGitClone;
import oracle.odi.core.service.vcs.git.operations.OdiGitCreateVersion;
import oracle.odi.core.service.vcs.git.operations.OdiGitMove;
import oracle.odi.core.service.vcs.git.operations.OdiGitPopulateOdiRepository;
import oracle.odi.core.service.vcs.git.operations.OdiGitPull;
import oracle.odi.core.service.vcs.git.operations.OdiGitPush;
import oracle.odi.core.service.vcs.git.operations.OdiGitRemove;
import oracle.odi.core.service.vcs.git.operations.OdiGitRestore;
import oracle.odi.core.service.vcs.git.operations.OdiGitTag;
import oracle.odi.core.service.vcs.git.operations.OdiGitVersionHistory;
import oracle.odi.core.service.vcs.git.utils.OdiGitUtils;
import oracle.odi.core.service.vcs.operations.OdiVcsRestore;
import oracle.odi.core.service.vcs.resources.Messages;
import oracle.odi.core.service.vcs.resources.VcsRes;
import oracle.odi.core.service.vcs.svn.adapter.impl.OdiSvnRepositoryInfo;
import oracle.odi.core.service.vcs.svn.adapter.impl.OdiSvnVersionInfo;
import oracle.odi.core.service.vcs.svn.config.OdiSvnRepositoryConfiguration;
import oracle.odi.core.service.vcs.svn.config.OdiSvnRepositoryConnection;
import oracle.odi.core.service.vcs.svn.constants.OdiSvnConstants;
import oracle.odi.core.service.vcs.svn.exceptions.OdiSvnException;
import oracle.odi.core.service.vcs.svn.operations.OdiSvnAdd;
import oracle.odi.core.service.vcs.svn.operations.OdiSvnCreateVersion;
import oracle.odi.core.service.vcs.svn.operations.OdiSvnMove;
import oracle.odi.core.service.vcs.svn.operations.OdiSvnPopulateOdiRepository;
import oracle.odi.core.service.vcs.svn.operations.OdiSvnRemove;
import oracle.odi.core.service.vcs.svn.operations.OdiSvnRestore;
import oracle.odi.core.service.vcs.svn.operations.OdiSvnTag;
import oracle.odi.core.service.vcs.svn.operations.OdiSvnVersionHistory;
import oracle.odi.core.service.vcs.svn.utils.OdiSvnUtils;
import oracle.odi.domain.IOdiEntity;

/**
 * Repository and version info arguments are cast to the subtype of the VCS the master repository
 * names. A caller that passes the other subtype gets a ClassCastException when the helper is being
 * constructed, before any VCS work starts.
 */
public class OdiVcsDelegate implements IOdiVcsDelegate {

	/**
	 * Supplies the master repository that the VCS checks read, and is handed to most helpers built
	 * below. It is set once in the constructor and never reassigned in this class.
	 */
	private OdiInstance odiInstance;

	/**
	 * The instance is stored as given and nothing is read from it yet. A null here only fails
	 * later, at the first getMasterRepository call a method makes.
	 */
	public OdiVcsDelegate(OdiInstance instance) {
		this.odiInstance = instance;
	}

	@Override
	public void cloneRemoteRepository(
			OdiVcsRepositoryInfo repositoryInfo) throws OdiVcsException {
		String vcsName = odiInstance.getMasterRepository().getVcsName();
		// The constant's name is the receiver of equals, so a null VCS name from the master
		// repository just fails the test and reaches the not-supported exception instead of a
		// NullPointerException. The same ordering is used in every name comparison in this class.
		if (OdiVcsType.Git.getVcsName().equals(vcsName)) {
			OdiGitClone gitClone = new OdiGitClone(odiInstance, (OdiGitRepositoryInfo)repositoryInfo);
			gitClone.cloneRemoteRepository();
			return;
		}
		// The exception carries three parts: a message key, the operation label looked up through
		// VcsRes, and the VCS name read again from the master repository. The other unsupported
		// branches in this class throw the same three-part form.
		throw new OdiVcsOperationException(Messages.VCS_OPERATION_NOT_SUPPORTED, 
				VcsRes.getString("Clone"), 
				odiInstance.getMasterRepository().getVcsName());
	}

	@Override
	public SnpMerge pullRemoteRepository(
			OdiVcsRepositoryInfo repositoryInfo) throws OdiVcsException {
		// Pull exists only for Git. It returns the SnpMerge built by OdiGitPull, the same type
		// that resolveConflictInVcs(SnpMerge) in this class accepts.
		String vcsName = odiInstance.getMasterRepository().getVcsName();
		if (OdiVcsType.Git.getVcsName().equals(vcsName)) {
			OdiGitPull gitPull = new OdiGitPull(odiInstance, (OdiGitRepositoryInfo)repositoryInfo);
			return gitPull.pullRemoteRepository();
		}
		throw new OdiVcsOperationException(Messages.VCS_OPERATION_NOT_SUPPORTED, 
				VcsRes.getString("Pull"), 
				odiInstance.getMasterRepository().getVcsName());
	}

	@Override
	public void pushToRemoteRepository(
			OdiVcsRepositoryInfo repositoryInfo) throws OdiVcsException {
		// Push exists only for Git and returns nothing, so a failed push is reported to the caller
		// only through an exception from OdiGitPush.
		String vcsName = odiInstance.getMasterRepository().getVcsName();
		if (OdiVcsType.Git.getVcsName().equals(vcsName)) {
			OdiGitPush gitPush = new OdiGitPush(odiInstance, (OdiGitRepositoryInfo)repositoryInfo);
			gitPush.pushToRemoteRepository();
			return;
		}
		throw new OdiVcsOperationException(Messages.VCS_OPERATION_NOT_SUPPORTED, 
				VcsRes.getString("Push"), 
				odiInstance.getMasterRepository().getVcsName());
	}

	@Override
	public String getClonedRepositoryLocation() throws OdiVcsException {
		// Unlike most methods here, the VCS is taken from
		// OdiVcsRepositoryConfiguration.getSelectedVcs rather than from the master repository. The
		// not-supported message still reports the master repository's VCS name.
		OdiVcsRepositoryConfiguration vcsRepoConfig = new OdiVcsRepositoryConfiguration(odiInstance);
		String vcsType = vcsRepoConfig.getSelectedVcs();
		if(OdiVcsType.Git.getVcsName().equals(vcsType)) {
			// This method has no repository info to pass, so OdiGitClone receives null for it and
			// is used only to read the clone location.
			OdiGitClone gitClone = new  OdiGitClone(odiInstance, null);
			return gitClone.getClonedRepositoryLocation();
		}
		throw new OdiVcsOperationException(Messages.VCS_OPERATION_NOT_SUPPORTED, 
				VcsRes.getString("Clone"), 
				odiInstance.getMasterRepository().getVcsName());
	}

	@Override
	public void validateVcsConfigurations(OdiVcsRepositoryConfiguration vcsRepositoryConfig, OdiVcsRepositoryInfo repoInfo) throws OdiVcsException, Exception {
		// The vcsRepositoryConfig argument is not read. Only the Git connection check runs, and it
		// receives the repository info uncast, as the general OdiVcsRepositoryInfo type. Any
		// exception from validateConnectionInfo propagates to the caller.
		String vcsName = odiInstance.getMasterRepository().getVcsName();
		if(OdiVcsType.Git.getVcsName().equals(vcsName)) {
			OdiGitRepositoryConnection repoConn = new OdiGitRepositoryConnection(odiInstance);
			repoConn.validateConnectionInfo(repoInfo);
			return;
		}
		throw new OdiVcsOperationException(Messages.VCS_OPERATION_NOT_SUPPORTED, 
				VcsRes.getString("validateVcsConfigurations"), 
				odiInstance.getMasterRepository().getVcsName());
	}

	@Override
	public void updateConnection(String wrl, char[] walletPwd, OdiVcsRepositoryInfo repoInfo, boolean isSaveLoginCredPwd) throws OdiVcsException {
		// The wallet location and password go unchanged to whichever connection class matches.
		// Both may be null, which is what the one-argument overload passes. Git and Subversion
		// both receive the save-credential flag here, unlike in createConnection.
		String vcsName = odiInstance.getMasterRepository().getVcsName();
		if(OdiVcsType.Git.getVcsName().equals(vcsName)) {
			OdiGitRepositoryConnection repoConn = new OdiGitRepositoryConnection(odiInstance);
			repoConn.updateConnection(wrl, walletPwd, (OdiGitRepositoryInfo)repoInfo, isSaveLoginCredPwd);
		}
		else if(OdiVcsType.Subversion.getVcsName().equals(vcsName)) {
			OdiSvnRepositoryConnection repoConn = new OdiSvnRepositoryConnection(odiInstance);
			repoConn.updateConnection(wrl, walletPwd, (OdiSvnRepositoryInfo)repoInfo, isSaveLoginCredPwd);
		}
		else {
			throw new OdiVcsOperationException(Messages.VCS_OPERATION_NOT_SUPPORTED, 
					VcsRes.getString("updateConnection"), 
					odiInstance.getMasterRepository().getVcsName());	
		}
	}

	@Override
	public void createConnection(OdiVcsRepositoryInfo repoInfo) throws OdiVcsException {
		// Passes null for the wallet location and password and false for saving login credentials,
		// then follows the same VCS dispatch as the four-argument form.
		createConnection(null, null, repoInfo, false);
	}

	@Override
	public void createConnection(String wrl, char[] walletPwd, OdiVcsRepositoryInfo repoInfo, boolean isSaveLoginCredPwd) throws OdiVcsException {
		// Subversion's createConnection takes no save-credential flag, so isSaveLoginCredPwd
		// affects only Git connections. Both back ends receive the wallet details unchanged.
		String vcsName = odiInstance.getMasterRepository().getVcsName();
		if(OdiVcsType.Git.getVcsName().equals(vcsName)) {
			OdiGitRepositoryConnection repoConn = new OdiGitRepositoryConnection(odiInstance);
			repoConn.createConnection(wrl, walletPwd, (OdiGitRepositoryInfo)repoInfo, isSaveLoginCredPwd);
		}
		else if(OdiVcsType.Subversion.getVcsName().equals(vcsName)) {
			OdiSvnRepositoryConnection repoConn = new OdiSvnRepositoryConnection(odiInstance);
			repoConn.createConnection(wrl, walletPwd, (OdiSvnRepositoryInfo)repoInfo);
		}
		else {
			throw new OdiVcsOperationException(Messages.VCS_OPERATION_NOT_SUPPORTED, 
					VcsRes.getString("createConnection"), 
					odiInstance.getMasterRepository().getVcsName());
		}
	}

	@Override
	public void updateConnection(OdiVcsRepositoryInfo repoInfo) throws OdiVcsException {
		// Like createConnection(repoInfo), this passes null wallet details and false for saving
		// credentials into the full updateConnection.
		updateConnection(null, null, repoInfo, false);
	}

	@Override
	public boolean isCloneAllowed(OdiVcsRepositoryInfo repositoryInfo) throws OdiVcsException {
		// Only Git gives an answer. With Subversion this throws instead of returning false, so a
		// caller that only wants a yes or no must still handle the exception.
		String vcsName = odiInstance.getMasterRepository().getVcsName();
		if(OdiVcsType.Git.getVcsName().equals(vcsName)) {
			OdiGitClone gitClone = new OdiGitClone(odiInstance, (OdiGitRepositoryInfo)repositoryInfo);
			return gitClone.isCloneAllowed();
		}
		throw new OdiVcsOperationException(Messages.VCS_OPERATION_NOT_SUPPORTED, 
				VcsRes.getString("isCloneAllowed"), 
				odiInstance.getMasterRepository().getVcsName());
	}

	@Override
	public OdiVcsRepositoryInfo getConnection() throws OdiVcsException {
		// Passes null for both the wallet location and the password. Many methods in this class
		// get their repository info through this call instead of taking it from the caller.
		return getConnection(null, null);
	}

	@Override
	public OdiVcsRepositoryInfo getConnection(String wrl, char[] walletPwd)  throws OdiVcsException {
		// The branch is chosen from the selected VCS in OdiVcsRepositoryConfiguration. A method
		// here that dispatches on the master repository's VCS name and then casts this result
		// relies on the two names naming the same VCS. Git reads through getConnectionInfo and
		// Subversion through getConnection.
		OdiVcsRepositoryConfiguration vcsRepoConfig = new OdiVcsRepositoryConfiguration(odiInstance);
		String vcsType = vcsRepoConfig.getSelectedVcs();
		if(OdiVcsType.Git.getVcsName().equals(vcsType)) {
			OdiGitRepositoryConnection repoConn = new OdiGitRepositoryConnection(odiInstance);
			return repoConn.getConnectionInfo(wrl, walletPwd);
		} else if(OdiVcsType.Subversion.getVcsName().equals(vcsType)) {
			OdiSvnRepositoryConnection repoConn = new OdiSvnRepositoryConnection(odiInstance);
			return repoConn.getConnection(wrl, walletPwd);
		}
		else {
			throw new OdiVcsOperationException(Messages.VCS_OPERATION_NOT_SUPPORTED, 
					VcsRes.getString("getConnection"), 
					odiInstance.getMasterRepository().getVcsName());	
		}
	}

	@Override
	public String getServerCertificateForSSLConnection(OdiVcsRepositoryInfo repoInfo) throws OdiVcsException, Exception {
		// Only Git supports this. The repository info is passed to the connection uncast, and the
		// certificate comes back as a String.
		String vcsName = odiInstance.getMasterRepository().getVcsName();
		if(OdiVcsType.Git.getVcsName().equals(vcsName)) {
			OdiGitRepositoryConnection repoConn = new OdiGitRepositoryConnection(odiInstance);
			return repoConn.getServerCertificateForSSLConnection(repoInfo);
		}
		throw new OdiVcsOperationException(Messages.VCS_OPERATION_NOT_SUPPORTED, 
				VcsRes.getString("getServerCertificateForSSLConnection"), 
				odiInstance.getMasterRepository().getVcsName());
	}

	@Override
	public void deleteConnection() throws OdiVcsException, Exception {
		// Passes null for the wallet location and password.
		deleteConnection(null, null);
	}

	@Override
	public void deleteConnection(String wrl, char[] walletPwd)  throws OdiVcsException, Exception {
		// The VCS is taken from the selected configuration, not from the master repository. Only
		// Git has a delete, so a Subversion setup reaches the not-supported exception. The return
		// after deletion keeps control from reaching the throw.
		OdiVcsRepositoryConfiguration vcsRepoConfig = new OdiVcsRepositoryConfiguration(odiInstance);
		String vcsType = vcsRepoConfig.getSelectedVcs();
		if(OdiVcsType.Git.getVcsName().equals(vcsType)) {
			OdiGitRepositoryConnection repoConn = new OdiGitRepositoryConnection(odiInstance);
			repoConn.deleteConnection(wrl, walletPwd);
			return;
		}
		throw new OdiVcsOperationException(Messages.VCS_OPERATION_NOT_SUPPORTED, 
				VcsRes.getString("deleteConnection"), 
				odiInstance.getMasterRepository().getVcsName());	
	}

	@Override
	public boolean isConnectionSuccessful(OdiVcsRepositoryInfo repoInfo) throws OdiVcsException {
		// For Git, any exception from building the connection or testing it is caught and reported
		// as false, so the caller cannot tell a refused connection from any other failure. A
		// non-Git VCS still throws, because the throw sits outside the try.
		String vcsName = odiInstance.getMasterRepository().getVcsName();
		if(OdiVcsType.Git.getVcsName().equals(vcsName)) {
			try {
				OdiGitRepositoryConnection repoConn = new OdiGitRepositoryConnection(odiInstance);
				return repoConn.isConnectionSuccessful(repoInfo);
			} catch (Exception e) {
				return false;
			}
		}
		throw new OdiVcsOperationException(Messages.VCS_OPERATION_NOT_SUPPORTED, 
				VcsRes.getString("isConnectionSuccessful"), 
				odiInstance.getMasterRepository().getVcsName());
	}

	@Override
	public void configure(OdiVcsRepositoryInfo repoInfo, String repoName, String branchName, String projectName, 
			boolean autoVersioning, boolean updateGUID, char[] vcsKey, boolean isSharedBranch, String vcsRootPath) throws OdiVcsException {
		// The two back ends take different arguments. Git ignores projectName and receives
		// repoInfo, cast to its subtype, together with isSharedBranch. Subversion ignores repoInfo
		// and isSharedBranch and receives projectName. Both get repoName, branchName,
		// autoVersioning, updateGUID, vcsKey and vcsRootPath.
		String vcsName = odiInstance.getMasterRepository().getVcsName();
		if(OdiVcsType.Git.getVcsName().equals(vcsName)) {
			OdiGitRepositoryConfiguration repositoryConfiguration = new OdiGitRepositoryConfiguration(odiInstance, (OdiGitRepositoryInfo)repoInfo);
			repositoryConfiguration.configureOdiRepositoryWithGit(repoName, branchName, autoVersioning, updateGUID, vcsKey, isSharedBranch, vcsRootPath);
		}
		else if(OdiVcsType.Subversion.getVcsName().equals(vcsName)) {
			OdiSvnRepositoryConfiguration repositoryConfiguration = new OdiSvnRepositoryConfiguration(odiInstance);
			repositoryConfiguration.configureOdiRepositoryWithSvn(repoName, projectName, branchName, autoVersioning, updateGUID, vcsKey, vcsRootPath);
		}
		else {
			throw new OdiVcsOperationException(Messages.VCS_OPERATION_NOT_SUPPORTED, 
					VcsRes.getString("configure"), 
					odiInstance.getMasterRepository().getVcsName());	
		}
	}

	@Override
	public Collection<String> getAllBranches(OdiVcsRepositoryInfo repoInfo, String repoName, String projectName) throws OdiVcsException {
		// Git lists branches through a configuration built from repoInfo and ignores repoName and
		// projectName. Subversion uses a static lookup by repoName and projectName and ignores
		// repoInfo.
		String vcsName = odiInstance.getMasterRepository().getVcsName();
		if(OdiVcsType.Git.getVcsName().equals(vcsName)) {
			OdiGitRepositoryConfiguration repositoryConfiguration = new OdiGitRepositoryConfiguration(odiInstance, (OdiGitRepositoryInfo)repoInfo);
			return repositoryConfiguration.getAllBranches();
		}
		else if(OdiVcsType.Subversion.getVcsName().equals(vcsName)) {
			return OdiSvnRepositoryConfiguration.getBranches(repoName, projectName, odiInstance);
		}
		else {
			throw new OdiVcsOperationException(Messages.VCS_OPERATION_NOT_SUPPORTED, 
					VcsRes.getString("getAllBranches"), 
					odiInstance.getMasterRepository().getVcsName());	
		}
	}

	@Override
	public boolean isVcsRepoConfiguredWithOdiRepo(OdiVcsRepositoryInfo repoInfo,
			String repoName, String projectName, String branchName) throws OdiVcsException {
		// Only Git gives an answer, and only branchName reaches it; repoName and projectName are
		// ignored. The Git configuration's boolean is returned unchanged.
		String vcsName = odiInstance.getMasterRepository().getVcsName();
		if(OdiVcsType.Git.getVcsName().equals(vcsName)) {
			OdiGitRepositoryConfiguration repositoryConfiguration = new OdiGitRepositoryConfiguration(odiInstance, (OdiGitRepositoryInfo)repoInfo);
			return repositoryConfiguration.isGitRepoConfiguredWithAnotherOdiRepo(branchName);
		}
		throw new OdiVcsOperationException(Messages.VCS_OPERATION_NOT_SUPPORTED, 
				VcsRes.getString("isVcsRepoConfiguredWithOdiRepo"), 
				odiInstance.getMasterRepository().getVcsName());
	}

	@Override
	public void createBranch(OdiVcsRepositoryInfo repoInfo,
			String repoName, String branchName, String tagName, String commitMessage) throws OdiVcsException {
		// For Subversion, the project name comes from the master repository rather than from a
		// parameter, and repoInfo is not used. Git uses repoInfo and ignores repoName. Both
		// receive branchName, tagName and commitMessage.
		String vcsName = odiInstance.getMasterRepository().getVcsName();
		if(OdiVcsType.Git.getVcsName().equals(vcsName)) {
			OdiGitRepositoryConfiguration repositoryConfiguration = new OdiGitRepositoryConfiguration(odiInstance, (OdiGitRepositoryInfo)repoInfo);
			repositoryConfiguration.createBranch(branchName, tagName, commitMessage);
		}
		else if(OdiVcsType.Subversion.getVcsName().equals(vcsName)) {
			OdiSvnRepositoryConfiguration.createBranch(repoName, odiInstance.getMasterRepository().getVcsProjectName(), branchName, tagName, commitMessage,odiInstance);
		}
		else {
			throw new OdiVcsOperationException(Messages.VCS_OPERATION_NOT_SUPPORTED, 
					VcsRes.getString("createBranch"), 
					odiInstance.getMasterRepository().getVcsName());	
		}
	}

	@Override
	public List<String> getAllTags(OdiVcsRepositoryInfo repoInfo,
			String repoName, String projectName) throws OdiVcsException {
		// Subversion returns only the tags getNonEmptyTags reports, while Git returns all tags its
		// configuration lists, so the same call filters differently per VCS. Git ignores repoName
		// and projectName.
		String vcsName = odiInstance.getMasterRepository().getVcsName();
		if(OdiVcsType.Git.getVcsName().equals(vcsName)) {
			OdiGitRepositoryConfiguration repositoryConfiguration = new OdiGitRepositoryConfiguration(odiInstance, (OdiGitRepositoryInfo)repoInfo);
			return repositoryConfiguration.getAllTags();
		} else if(OdiVcsType.Subversion.getVcsName().equals(vcsName)) {
			return OdiSvnRepositoryConfiguration.getNonEmptyTags(repoName, projectName, odiInstance);
		}
		else {
			throw new OdiVcsOperationException(Messages.VCS_OPERATION_NOT_SUPPORTED, 
					VcsRes.getString("getAllTags"), 
					odiInstance.getMasterRepository().getVcsName());	
		}
	}

	@Override
	public void addToVcs(OdiVcsRepositoryInfo repoInfo, List<DwgObject> objects, String commitMessage, boolean includeDependencies,
			boolean regenerateScen) throws OdiVcsException {
		// A Subversion failure of any kind is wrapped into OdiVcsOperationException. Git
		// exceptions propagate as OdiGitAdd throws them. Both back ends receive the whole object
		// list, the commit message and the two flags in the same order.
		String vcsName = odiInstance.getMasterRepository().getVcsName();
		if(OdiVcsType.Git.getVcsName().equals(vcsName)) {
			OdiGitAdd gitAdd = new OdiGitAdd(odiInstance, (OdiGitRepositoryInfo) repoInfo);
			gitAdd.addToVcs(objects, commitMessage, includeDependencies, regenerateScen);
		} else if(OdiVcsType.Subversion.getVcsName().equals(vcsName)) {
			try {
				OdiSvnAdd svnAdd = new OdiSvnAdd(odiInstance, (OdiSvnRepositoryInfo)repoInfo);
				svnAdd.addAllObjects(objects, commitMessage, includeDependencies, regenerateScen);
			} catch (Exception e) {
				throw new OdiVcsOperationException(e);
			}
		}
		else {
			throw new OdiVcsOperationException(Messages.VCS_OPERATION_NOT_SUPPORTED, 
					VcsRes.getString("Add"), 
					odiInstance.getMasterRepository().getVcsName());
		}
	}

	@Override
	public void remove(OdiVcsRepositoryInfo repoInfo, DwgObject dwgObject) throws OdiVcsException {
		// Exceptions are handled as in addToVcs: a Subversion exception is wrapped, a Git one is
		// not.
		String vcsName = odiInstance.getMasterRepository().getVcsName();
		if(OdiVcsType.Git.getVcsName().equals(vcsName)) {
			OdiGitRemove gitRemove = new OdiGitRemove(odiInstance, (OdiGitRepositoryInfo) repoInfo);
			gitRemove.remove(dwgObject);
		} else if(OdiVcsType.Subversion.getVcsName().equals(vcsName)) {
			try {
				OdiSvnRemove svnRemove = new OdiSvnRemove(odiInstance, (OdiSvnRepositoryInfo) repoInfo);
				svnRemove.remove(dwgObject);
			} catch (Exception e) {
				throw new OdiVcsOperationException(e);
			}
		} else {
			throw new OdiVcsOperationException(Messages.VCS_OPERATION_NOT_SUPPORTED, 
					VcsRes.getString("Remove"), 
					odiInstance.getMasterRepository().getVcsName());
		}

	}

	@Override
	public void remove(IOdiEntity entity) throws OdiVcsException {
		// This overload has no repository info, so both removers are built from the instance alone
		// and work from the IOdiEntity instead of a DwgObject.
		String vcsName = odiInstance.getMasterRepository().getVcsName();
		if(OdiVcsType.Git.getVcsName().equals(vcsName)) {
			OdiGitRemove gitRemove = new OdiGitRemove(odiInstance);
			gitRemove.remove(entity);
		} else if(OdiVcsType.Subversion.getVcsName().equals(vcsName)) {
			try {
				OdiSvnRemove svnRemove = new OdiSvnRemove(odiInstance);
				svnRemove.remove(entity);
			} catch (Exception e) {
				throw new OdiVcsOperationException(e);
			}
		} else {
			throw new OdiVcsOperationException(Messages.VCS_OPERATION_NOT_SUPPORTED, 
					VcsRes.getString("Remove"), 
					odiInstance.getMasterRepository().getVcsName());
		}

	}

	/* (non-Javadoc)
	 * @see oracle.odi.core.service.vcs.generic.delegate.IOdiVcsDelegate#getCommonAncestor(java.lang.String, java.lang.String, com.torrorix.dwg.DwgObject)
	 */
	@Override
	public OdiVersionInfo getCommonAncestor(String sourceName, String sourceVcsPath, DwgObject targetObject) throws OdiVcsException {
		// The connection is fetched through getConnection() before the switch, so a failure to
		// read it ends the call before any history work. The switch maps the master repository's
		// name with OdiVcsType.getVcsType, and each case casts that connection to its own subtype.
		String vcsName = odiInstance.getMasterRepository().getVcsName();
		OdiVcsRepositoryInfo vcsRepoInfo = getConnection();
		switch (OdiVcsType.getVcsType(vcsName)) {
		case Subversion:
			OdiSvnVersionHistory versionHistory = new OdiSvnVersionHistory(odiInstance, (OdiSvnRepositoryInfo) vcsRepoInfo);
			return versionHistory.getCommonAncestor(sourceName, sourceVcsPath, targetObject);
		case Git:
			OdiGitVersionHistory gitVersionHistory = new OdiGitVersionHistory(odiInstance, (OdiGitRepositoryInfo) vcsRepoInfo);
			return gitVersionHistory.getCommonAncestor(sourceName, sourceVcsPath, targetObject);
		default:
			throw new OdiVcsOperationException(Messages.VCS_OPERATION_NOT_SUPPORTED, 
					VcsRes.getString("getCommonAncestor"), 
					odiInstance.getMasterRepository().getVcsName());
		}
	}

	@Override
	public IOdiVersionInfo getCommonAncestor(IOdiVersionInfo version1, IOdiVersionInfo version2) throws OdiVcsException {
		// Each case casts both version arguments before delegating, so both must be of the current
		// VCS's subtype. Passing one Git and one Subversion version fails with ClassCastException.
		String vcsName = odiInstance.getMasterRepository().getVcsName();
		OdiVcsRepositoryInfo vcsRepoInfo = getConnection();
		switch (OdiVcsType.getVcsType(vcsName)) {
		case Subversion:
			OdiSvnVersionHistory versionHistory = new OdiSvnVersionHistory(odiInstance, (OdiSvnRepositoryInfo) vcsRepoInfo);
			return versionHistory.getCommonAncestor((OdiSvnVersionInfo)version1, (OdiSvnVersionInfo)version2);
		case Git:
			OdiGitVersionHistory gitVersionHistory = new OdiGitVersionHistory(odiInstance, (OdiGitRepositoryInfo) vcsRepoInfo);
			return gitVersionHistory.getCommonAncestor((OdiGitVersionInfo)version1, (OdiGitVersionInfo)version2);
		default:
			throw new OdiVcsOperationException(Messages.VCS_OPERATION_NOT_SUPPORTED, 
					VcsRes.getString("getCommonAncestor"), 
					odiInstance.getMasterRepository().getVcsName());
		}
	}

	@Override
	public IOdiVersionInfo getCommonAncestor(IOdiVersionInfo version1, DwgObject dwgObject) throws OdiVcsException {
		// Only the version argument is cast; the DwgObject is passed unchanged to the matching
		// history helper.
		String vcsName = odiInstance.getMasterRepository().getVcsName();
		OdiVcsRepositoryInfo vcsRepoInfo = getConnection();
		switch (OdiVcsType.getVcsType(vcsName)) {
		case Subversion:
			OdiSvnVersionHistory versionHistory = new OdiSvnVersionHistory(odiInstance, (OdiSvnRepositoryInfo) vcsRepoInfo);
			return versionHistory.getCommonAncestor((OdiSvnVersionInfo)version1,  dwgObject);
		case Git:
			OdiGitVersionHistory gitVersionHistory = new OdiGitVersionHistory(odiInstance, (OdiGitRepositoryInfo) vcsRepoInfo);
			return gitVersionHistory.getCommonAncestor((OdiGitVersionInfo)version1, dwgObject);
		default:
			throw new OdiVcsOperationException(Messages.VCS_OPERATION_NOT_SUPPORTED, 
					VcsRes.getString("getCommonAncestor"), 
					odiInstance.getMasterRepository().getVcsName());
		}
	}

	@Override
	public OdiVcsUtils.CHANGE_TYPE getSourceTargetObjectChange(String sourceName, String sourceVcsPath, boolean isSourceTag, 
			DwgObject targetObject, String sourceObjectLastMergeVersion, String targetObjectLastMergeVersion) throws OdiVcsException {
		// Subversion is checked first, and only OdiSvnException is converted into
		// OdiVcsOperationException. Other runtime exceptions from the Subversion path, and all
		// exceptions from the Git path, propagate as they are.
		String vcsType = odiInstance.getMasterRepository().getVcsName();
		OdiVcsRepositoryInfo vcsRepoInfo = getConnection();
		if(OdiVcsType.Subversion.getVcsName().equals(vcsType)) {
			try {
				OdiSvnVersionHistory svnVersionHistory = new OdiSvnVersionHistory(odiInstance, (OdiSvnRepositoryInfo) vcsRepoInfo);
				return svnVersionHistory.getSourceTargetObjectChange(sourceName, sourceVcsPath, isSourceTag, targetObject, 
						sourceObjectLastMergeVersion, targetObjectLastMergeVersion);
			} catch (OdiSvnException e) {
				throw new OdiVcsOperationException(e);
			}
		}
		// Reached only when the VCS is not Subversion, because the Subversion branch always
		// returns or throws.
		if(OdiVcsType.Git.getVcsName().equals(vcsType)) {
			OdiGitVersionHistory gitVersionHistory = new OdiGitVersionHistory(odiInstance, (OdiGitRepositoryInfo) vcsRepoInfo);
			return gitVersionHistory.getSourceTargetObjectChange(sourceName, sourceVcsPath, isSourceTag, targetObject, 
					sourceObjectLastMergeVersion, targetObjectLastMergeVersion);

		}
		throw new OdiVcsOperationException(Messages.VCS_OPERATION_NOT_SUPPORTED, 
				VcsRes.getString("getSourceTargetObjectChange"), 
				odiInstance.getMasterRepository().getVcsName());
	} 
	
	@Override
	public void move(OdiVcsRepositoryInfo repoInfo, DwgObject object, DwgObject targetParentObj) throws OdiVcsException {
		// Passes false for isCalledFromImport.
		move(repoInfo, object, targetParentObj, false);
	}

	@Override
	public void move(OdiVcsRepositoryInfo repoInfo, 
			DwgObject object, DwgObject targetParentObj, boolean isCalledFromImport) throws OdiVcsException {
		// setCalledFromImport runs on the mover before move, so the mover already holds the flag
		// when it moves. The Subversion move is not inside a try, so its exceptions reach the
		// caller unchanged, unlike in rename.
		String vcsName = odiInstance.getMasterRepository().getVcsName();
		if(OdiVcsType.Git.getVcsName().equals(vcsName)) {
			OdiGitMove gitMove = new OdiGitMove(odiInstance, (OdiGitRepositoryInfo) repoInfo);
			gitMove.setCalledFromImport(isCalledFromImport);
			gitMove.move(object, targetParentObj);
		} else if(OdiVcsType.Subversion.getVcsName().equals(vcsName)) {
			OdiSvnMove svnMove = new OdiSvnMove(odiInstance, (OdiSvnRepositoryInfo) repoInfo);
			svnMove.setCalledFromImport(isCalledFromImport);
			svnMove.move(object, targetParentObj);
		} else {
			throw new OdiVcsOperationException(Messages.VCS_OPERATION_NOT_SUPPORTED, 
					VcsRes.getString("Move"), 
					odiInstance.getMasterRepository().getVcsName());
		}

	}

	@Override
	public void rename(OdiVcsRepositoryInfo repoInfo, DwgObject renamedObject) throws OdiVcsException {
		// Passes false for isCalledFromImport.
		rename(repoInfo, renamedObject, false);
	}

	@Override
	public void rename(OdiVcsRepositoryInfo repoInfo, DwgObject renamedObject, boolean isCalledFromImport) throws OdiVcsException {
		// As in move, the import flag is set before rename. For Subversion both calls sit inside
		// the try, so any exception from either is wrapped into OdiVcsOperationException.
		String vcsName = odiInstance.getMasterRepository().getVcsName();
		if(OdiVcsType.Git.getVcsName().equals(vcsName)) {
			OdiGitMove gitMove = new OdiGitMove(odiInstance, (OdiGitRepositoryInfo) repoInfo);
			gitMove.setCalledFromImport(isCalledFromImport);
			gitMove.rename(renamedObject);
		} else if(OdiVcsType.Subversion.getVcsName().equals(vcsName)) {
			try {
				OdiSvnMove svnMove = new OdiSvnMove(odiInstance, (OdiSvnRepositoryInfo) repoInfo);
				svnMove.setCalledFromImport(isCalledFromImport);
				svnMove.rename(renamedObject);
			} catch (Exception e) {
				throw new OdiVcsOperationException(e);
			}
		} else {
			throw new OdiVcsOperationException(Messages.VCS_OPERATION_NOT_SUPPORTED, 
					VcsRes.getString("Rename"), 
					odiInstance.getMasterRepository().getVcsName());
		}		
	}

	@Override
	public void rename(IOdiEntity renamedEntity) throws OdiVcsException {
		// Like remove(IOdiEntity), the movers are built without repository info. No import flag is
		// set, so each mover keeps whatever value it starts with.
		String vcsName = odiInstance.getMasterRepository().getVcsName();
		if(OdiVcsType.Git.getVcsName().equals(vcsName)) {
			OdiGitMove gitMove = new OdiGitMove(odiInstance);
			gitMove.rename(renamedEntity);
		} else if(OdiVcsType.Subversion.getVcsName().equals(vcsName)) {
			try {
				OdiSvnMove svnMove = new OdiSvnMove(odiInstance);
				svnMove.rename(renamedEntity);
			} catch (Exception e) {
				throw new OdiVcsOperationException(e);
			}
		} else {
			throw new OdiVcsOperationException(Messages.VCS_OPERATION_NOT_SUPPORTED, 
					VcsRes.getString("Rename"), 
					odiInstance.getMasterRepository().getVcsName());
		}		
	}

	@Override
	public DwgImportReport populateOdiRepository(
			OdiVcsRepositoryInfo repoInfo,
			ImportEventManager pImportEventManager,
			ICheckImportRepCoherenceCallback pICheckImportRepCoherenceCallback)
					throws OdiVcsException {
		// Null is passed where populateOdiRepositoryFromTag passes a tag name, so this form
		// imports without naming a tag. The import event manager and coherence callback are handed
		// straight through, and the helper's DwgImportReport is returned.
		String vcsName = odiInstance.getMasterRepository().getVcsName();
		if(OdiVcsType.Git.getVcsName().equals(vcsName)) {
			OdiGitPopulateOdiRepository gitPopulate = new OdiGitPopulateOdiRepository(odiInstance, (OdiGitRepositoryInfo)repoInfo);
			return gitPopulate.populateOdiRepository(null, pImportEventManager,
					pICheckImportRepCoherenceCallback);
		} else if(OdiVcsType.Subversion.getVcsName().equals(vcsName)) {
			OdiSvnPopulateOdiRepository svnPopulate = new OdiSvnPopulateOdiRepository(odiInstance, (OdiSvnRepositoryInfo)repoInfo);
			return svnPopulate.populateOdiRepository(null, pImportEventManager, pICheckImportRepCoherenceCallback);
		} else {
			throw new OdiVcsOperationException(Messages.VCS_OPERATION_NOT_SUPPORTED, 
					VcsRes.getString("PopulateOdiRepository"), 
					odiInstance.getMasterRepository().getVcsName());
		}
	}

	@Override
	public DwgImportReport populateRestoredOdiRepository(OdiVcsRepositoryInfo repoInfo,
			ImportEventManager pImportEventManager,	ICheckImportRepCoherenceCallback pICheckImportRepCoherenceCallback,
			boolean deleteWorkRepositoryObjects) throws OdiVcsException {
		// Uses the same null-tag convention as populateOdiRepository. deleteWorkRepositoryObjects
		// goes unchanged to both back ends.
		String vcsName = odiInstance.getMasterRepository().getVcsName();
		if(OdiVcsType.Git.getVcsName().equals(vcsName)) {
			OdiGitPopulateOdiRepository gitPopulate = new OdiGitPopulateOdiRepository(odiInstance, (OdiGitRepositoryInfo)repoInfo);
			return gitPopulate.populateRestoredOdiRepository(null, pImportEventManager,
					pICheckImportRepCoherenceCallback, deleteWorkRepositoryObjects);
		} else if(OdiVcsType.Subversion.getVcsName().equals(vcsName)) {
			OdiSvnPopulateOdiRepository svnPopulate = new OdiSvnPopulateOdiRepository(odiInstance, (OdiSvnRepositoryInfo)repoInfo);
			return svnPopulate.populateRestoredOdiRepository(null, pImportEventManager, pICheckImportRepCoherenceCallback, deleteWorkRepositoryObjects);
		} else {
			throw new OdiVcsOperationException(Messages.VCS_OPERATION_NOT_SUPPORTED, 
					VcsRes.getString("PopulateOdiRepository"), 
					odiInstance.getMasterRepository().getVcsName());
		}
	}

	@Override
	public boolean createVersion(OdiVcsRepositoryInfo repoInfo, DwgObject dwgObject, String commitMessage, boolean includeDependencies,
			boolean regenerateScen) throws OdiVcsException {
		// Subversion is tested before Git here. Whichever VCS matches builds its create-version
		// helper from repoInfo and returns that helper's boolean unchanged.
		String vcsName = odiInstance.getMasterRepository().getVcsName();
		if (OdiVcsType.Subversion.getVcsName().equals(vcsName)) {		
			OdiSvnCreateVersion svnCreateVersion = new OdiSvnCreateVersion(odiInstance, (OdiSvnRepositoryInfo) repoInfo);
			return svnCreateVersion.createVersion(dwgObject, commitMessage, includeDependencies, regenerateScen);
		}
		else if (OdiVcsType.Git.getVcsName().equals(vcsName)) {
			OdiGitCreateVersion gitCreateVersion = new OdiGitCreateVersion(odiInstance, (OdiGitRepositoryInfo) repoInfo);
			return gitCreateVersion.createVersion(dwgObject, commitMessage, includeDependencies, regenerateScen);		
		}
		else
			throw new OdiVcsOperationException(Messages.VCS_OPERATION_NOT_SUPPORTED, 
					VcsRes.getString("createVersion"), 
					odiInstance.getMasterRepository().getVcsName());
	}

	@Override
	public boolean createVersionForAutoVersion(OdiVcsRepositoryInfo repoInfo, DwgObject dwgObject) throws OdiVcsException {
		String vcsName = odiInstance.getMasterRepository().getVcsName();

		// Only Git supports this. A Subversion master repository gets the not-supported exception
		// under the "createVersion" label, the same label the other create-version paths use.
		if (OdiVcsType.Git.getVcsName().equals(vcsName)) {
			OdiGitCreateVersion gitCreateVersion = new OdiGitCreateVersion(odiInstance, (OdiGitRepositoryInfo) repoInfo);
			return gitCreateVersion.createVersionForAutoVersion(dwgObject);		
		}
		else
			throw new OdiVcsOperationException(Messages.VCS_OPERATION_NOT_SUPPORTED, 
					VcsRes.getString("createVersion"), 
					odiInstance.getMasterRepository().getVcsName());
	}

	@Override
	public void createVersionForAllObjects(OdiVcsRepositoryInfo repoInfo, String commitMessage)	throws OdiVcsException {
		String vcsName = odiInstance.getMasterRepository().getVcsName();
		// Versions every object under Git, using only the commit message besides the connection.
		// Other VCSs get the "CreateVersionForAllObjects" not-supported error.
		if (OdiVcsType.Git.getVcsName().equals(vcsName)) {
			OdiGitCreateVersion gitCreateVersion = new OdiGitCreateVersion(odiInstance, (OdiGitRepositoryInfo) repoInfo);
			gitCreateVersion.createVersionForAllObjects(commitMessage);		
		}
		else
			throw new OdiVcsOperationException(Messages.VCS_OPERATION_NOT_SUPPORTED, 
					VcsRes.getString("CreateVersionForAllObjects"), 
					odiInstance.getMasterRepository().getVcsName());
	}

	@Override
	public List<OdiObjectInfo> getModifiedChildObjects(OdiVcsRepositoryInfo repoInfo, DwgObject dwgObject) throws OdiVcsException {
		String vcsName = odiInstance.getMasterRepository().getVcsName();
		// Both back ends build the list through their create-version helper. The not-supported
		// case reuses the "createVersion" label rather than a label of its own.
		if (OdiVcsType.Git.getVcsName().equals(vcsName)) {
			OdiGitCreateVersion gitCreateVersion = new OdiGitCreateVersion(odiInstance, (OdiGitRepositoryInfo) repoInfo);
			return gitCreateVersion.getModifiedChildObjects(dwgObject);		
		}
		else if (OdiVcsType.Subversion.getVcsName().equals(vcsName)) {		
			OdiSvnCreateVersion svnCreateVersion = new OdiSvnCreateVersion(odiInstance, (OdiSvnRepositoryInfo) repoInfo);
			return svnCreateVersion.getModifiedChildObjects(dwgObject);
		}
		else
			throw new OdiVcsOperationException(Messages.VCS_OPERATION_NOT_SUPPORTED, 
					VcsRes.getString("createVersion"), 
					odiInstance.getMasterRepository().getVcsName());
	}



	/* (non-Javadoc)
	 * @see oracle.odi.core.service.vcs.generic.delegate.IOdiVcsDelegate#checkRestoreAllowed(com.torrorix.dwg.DwgObject)
	 */
	@Override
	public void checkRestoreAllowed(DwgObject dwgObject) throws OdiVcsException {
		// The check is a static call that receives neither repository info nor a VCS name, so this
		// method does the same thing whichever VCS is configured.
		OdiVcsRestore.checkRestoreAllowed(dwgObject);
	}


	@Override
	public void createTag(OdiVcsRepositoryInfo repoInfo, String tagName, String commitMessage,
			boolean onlyVersionedObjects, boolean regenerateScen) throws OdiVcsException {
		// Passes false for validateVcsOfflineParameters.
		createTag(repoInfo, tagName, commitMessage, onlyVersionedObjects, regenerateScen, false);
	}

	@Override
	public void createTag(OdiVcsRepositoryInfo repoInfo, String tagName,
			String commitMessage, boolean onlyVersionedObjects,
			boolean regenerateScen, boolean validateVcsOfflineParameters) throws OdiVcsException {

		// validateVcsOfflineParameters reaches only OdiGitTag. OdiSvnTag.createTag has no such
		// parameter, so the flag has no effect under Subversion.
		String vcsName = odiInstance.getMasterRepository().getVcsName();
		if (OdiVcsType.Git.getVcsName().equals(vcsName)) {
			OdiGitTag gitTag = new OdiGitTag(odiInstance, (OdiGitRepositoryInfo) repoInfo);
			gitTag.createTag(tagName, commitMessage, onlyVersionedObjects, regenerateScen, validateVcsOfflineParameters);
		}
		else if(OdiVcsType.Subversion.getVcsName().equals(vcsName)) {
			OdiSvnTag svnTag = new OdiSvnTag(odiInstance, (OdiSvnRepositoryInfo) repoInfo);
			svnTag.createTag(tagName, commitMessage, onlyVersionedObjects, regenerateScen);
		}
		else {
			throw new OdiVcsOperationException(Messages.VCS_OPERATION_NOT_SUPPORTED, 
					VcsRes.getString("CreateFullTag"), 
					odiInstance.getMasterRepository().getVcsName());
		}
	}

	@Override
	public boolean checkRestoreAllowed(OdiVcsRepositoryInfo repoInfo, DwgObject dwgObject, OdiVersionInfo versionIdentifier) throws OdiVcsException {
		// Also a static call on OdiVcsRestore, but here repoInfo and the target version are passed
		// too, and the boolean result is returned. The one-argument form returns nothing.
		return OdiVcsRestore.checkRestoreAllowed(repoInfo, dwgObject, versionIdentifier);
	}

	@Override
	public DwgImportReport restoreDeletedObject(OdiVcsRepositoryInfo repoInfo, Set<OdiVersionInfo> versionInfos) throws OdiVcsException {
		// The whole set of versions goes to one helper call, and that call's DwgImportReport is
		// returned.
		String vcsName = odiInstance.getMasterRepository().getVcsName();
		if(OdiVcsType.Git.getVcsName().equals(vcsName)) {
			OdiGitRestore gitRestore = new OdiGitRestore(odiInstance, (OdiGitRepositoryInfo)repoInfo);
			return gitRestore.restoreDeletedObject(versionInfos);
		} else if(OdiVcsType.Subversion.getVcsName().equals(vcsName)) {
			OdiSvnRestore svnRestore = new OdiSvnRestore(odiInstance, (OdiSvnRepositoryInfo)repoInfo);
			return svnRestore.restoreDeletedObject(versionInfos);
		} else {
			throw new OdiVcsOperationException(Messages.VCS_OPERATION_NOT_SUPPORTED, 
					VcsRes.getString("RestoreDeleted"), 
					odiInstance.getMasterRepository().getVcsName());
		}
	}

	@Override
	public DwgImportReport restore(OdiVcsRepositoryInfo repoInfo, DwgObject dwgObject, OdiVersionInfo versionInfo, boolean mergeEnabled) throws OdiVcsException {
		// The Subversion restore receives repoInfo a second time as an argument and needs the
		// version cast to OdiSvnVersionInfo. Git takes the general OdiVersionInfo. mergeEnabled
		// goes to both back ends.
		String vcsName = odiInstance.getMasterRepository().getVcsName();
		if(OdiVcsType.Git.getVcsName().equals(vcsName)) {
			OdiGitRestore gitRestore = new OdiGitRestore(odiInstance, (OdiGitRepositoryInfo)repoInfo);
			return gitRestore.restore(dwgObject, versionInfo, mergeEnabled);
		}
		if(OdiVcsType.Subversion.getVcsName().equals(vcsName)) {
			OdiSvnRestore svnRestore = new OdiSvnRestore(odiInstance, (OdiSvnRepositoryInfo)repoInfo);
			return svnRestore.restore((OdiSvnRepositoryInfo)repoInfo, dwgObject, (OdiSvnVersionInfo)versionInfo, mergeEnabled);
		}
		throw new OdiVcsOperationException(Messages.VCS_OPERATION_NOT_SUPPORTED, 
				VcsRes.getString("Restore"), 
				odiInstance.getMasterRepository().getVcsName());
	}

	@Override
	public Collection<? extends OdiVersionInfo> getAllDeletedVersions(OdiVcsRepositoryInfo repoInfo, OdiVcsFilterInfo filterInfo) throws OdiVcsException {
		// The helpers use different method names, getDeletedVersions for Git and
		// getAllDeletedVersions for Subversion, and both take only the filter.
		String vcsName = odiInstance.getMasterRepository().getVcsName();
		if(OdiVcsType.Git.getVcsName().equals(vcsName)) {
			OdiGitVersionHistory gitVersionHistory = new OdiGitVersionHistory(odiInstance, (OdiGitRepositoryInfo)repoInfo);
			return gitVersionHistory.getDeletedVersions(filterInfo);
		}
		if(OdiVcsType.Subversion.getVcsName().equals(vcsName)) {
			OdiSvnVersionHistory svnVersionHistory = new OdiSvnVersionHistory(odiInstance, (OdiSvnRepositoryInfo)repoInfo);
			return svnVersionHistory.getAllDeletedVersions(filterInfo);
		}
		throw new OdiVcsOperationException(Messages.VCS_OPERATION_NOT_SUPPORTED, 
				VcsRes.getString("DeletedVersionHistory"), 
				odiInstance.getMasterRepository().getVcsName());
	}

	@Override
	public Collection<? extends OdiVersionInfo> getVersionHistory(OdiVcsRepositoryInfo repoInfo, DwgObject object, OdiVcsFilterInfo filterInfo) throws OdiVcsException {
		// Only Git supports this flat history, so a Subversion setup reaches the not-supported
		// exception. getAllVersionHistory below does run on both back ends.
		String vcsName = odiInstance.getMasterRepository().getVcsName();
		if(OdiVcsType.Git.getVcsName().equals(vcsName)) {
			OdiGitVersionHistory gitVersionHistory = new OdiGitVersionHistory(odiInstance, (OdiGitRepositoryInfo)repoInfo);
			return gitVersionHistory.getVersionHistory(object, filterInfo);
		}
		throw new OdiVcsOperationException(Messages.VCS_OPERATION_NOT_SUPPORTED, 
				VcsRes.getString("VersionHistory"), 
				odiInstance.getMasterRepository().getVcsName());
	}

	@Override
	public Map<? extends Object, ? extends OdiVersionInfo> getAllVersionHistory(OdiVcsRepositoryInfo repoInfo, DwgObject dwgObject, OdiVcsFilterInfo filterInfo) throws OdiVcsException {
		// Returns the map each helper builds through getVersionTree, with the same filter passed
		// to Git and Subversion.
		String vcsName = odiInstance.getMasterRepository().getVcsName();
		if(OdiVcsType.Git.getVcsName().equals(vcsName)) {
			OdiGitVersionHistory gitVersionHistory = new OdiGitVersionHistory(odiInstance, (OdiGitRepositoryInfo)repoInfo);
			return gitVersionHistory.getVersionTree(dwgObject, filterInfo);
		}
		if(OdiVcsType.Subversion.getVcsName().equals(vcsName)) {
			OdiSvnVersionHistory svnVersionHistory = new OdiSvnVersionHistory(odiInstance, (OdiSvnRepositoryInfo)repoInfo);
			return svnVersionHistory.getVersionTree(dwgObject, filterInfo);
		}
		throw new OdiVcsOperationException(Messages.VCS_OPERATION_NOT_SUPPORTED, 
				VcsRes.getString("VersionHistory"), 
				odiInstance.getMasterRepository().getVcsName());
	}

	@Override
	public void createVersion(DwgObject dwgObject, String commitMessage) throws OdiVcsException {
		// Looks up the stored connection and calls the five-argument createVersion with
		// includeDependencies and regenerateScen both false. The boolean that call returns is
		// discarded.
		OdiVcsRepositoryInfo vcsRepoInfo = getConnection();
		createVersion(vcsRepoInfo, dwgObject, commitMessage, false, false);
	}

	@Override
	public List<String> getNonEmptyTags() throws OdiVcsException {
		// Fills getAllTags' name parameters from the master repository. Under Subversion this
		// yields only the non-empty tags. Under Git the names are ignored, and every tag from the
		// Git configuration is returned.
		MasterRepository masterRepo = odiInstance.getMasterRepository();
		OdiVcsRepositoryInfo vcsRepoInfo = getConnection();
		return getAllTags(vcsRepoInfo, 
				masterRepo.getVcsRepositoryName(), 
				masterRepo.getVcsProjectName());
	}

	@Override
	public List<String> getNonEmptyBranches() throws OdiVcsException {
		// getAllBranches returns a Collection, so its result is copied into a new ArrayList to
		// match the List return type. Changes a caller makes to the copy do not reach the
		// collection the back end returned.
		MasterRepository masterRepo = odiInstance.getMasterRepository();
		OdiVcsRepositoryInfo vcsRepoInfo = getConnection();
		return new ArrayList<>(getAllBranches(vcsRepoInfo, 
				masterRepo.getVcsRepositoryName(), 
				masterRepo.getVcsProjectName()));
	}

	@Override
	public void copyOdiObjectToFolder(IOdiVersionInfo versionInfo, String folder) throws OdiVcsException {
		String vcsName = odiInstance.getMasterRepository().getVcsName();
		// Unlike most methods, an unsupported VCS is not reported: the default case does nothing
		// and the call returns normally. Both back ends use static utility methods, with the
		// version cast to their own subtype.
		switch (OdiVcsType.getVcsType(vcsName)) {
		case Subversion:
			OdiSvnUtils.copyOdiObjectToFolder(odiInstance, (OdiSvnVersionInfo)versionInfo, folder);
			break;
		case Git:
			OdiGitUtils.copyOdiObjectToFolder(odiInstance, (OdiGitVersionInfo)versionInfo, folder);
			break;
		default:
			break;
		}
	}

	@Override
	public List<IOdiVersionInfo> copyOdiObjectsInVcsToFolder(String name, boolean isTag, 
			String folder, boolean pIncludePhysicalTopologyData) throws OdiVcsException {
		// The list starts as null and stays null when the VCS is neither Subversion nor Git, so a
		// caller must allow for a null result. Both back ends receive the same final argument,
		// true.
		List<IOdiVersionInfo> odiVersionInfo = null;
		String vcsName = odiInstance.getMasterRepository().getVcsName();
		switch (OdiVcsType.getVcsType(vcsName)) {
		case Subversion:
			odiVersionInfo = OdiSvnUtils.getVersionInfoAndCopyToFolder(odiInstance, name, isTag, folder, pIncludePhysicalTopologyData, true);
			break;
		case Git:
			odiVersionInfo = OdiGitUtils.getVersionInfoAndCopyToFolder(odiInstance, name, isTag, folder, pIncludePhysicalTopologyData, true);
			break;
		default:
			break;
		}
		return odiVersionInfo;
	}

	@Override
	public void createPartialTag(OdiVcsRepositoryInfo repoInfo,
			String tagName, List<DwgObject> dwgObjects,
			boolean includeSecurityObjects, String commitMessage, boolean regenerateScen)
					throws OdiVcsException {
		// Passes false for validateVcsOfflineParameters.
		createPartialTag(repoInfo, tagName, dwgObjects, includeSecurityObjects, commitMessage, regenerateScen, false);		
	}

	@Override
	public void createPartialTag(OdiVcsRepositoryInfo repoInfo,
			String tagName, List<DwgObject> dwgObjects,
			boolean includeSecurityObjects, String commitMessage, boolean regenerateScen,
			boolean validateVcsOfflineParameters) throws OdiVcsException {
		// As with createTag, only OdiGitTag receives validateVcsOfflineParameters. Both back ends
		// receive the object list, the security-objects flag, the commit message and the
		// regeneration flag.
		String vcsName = odiInstance.getMasterRepository().getVcsName();
		if (OdiVcsType.Git.getVcsName().equals(vcsName)) {
			OdiGitTag gitTag = new OdiGitTag(odiInstance, (OdiGitRepositoryInfo) repoInfo);
			gitTag.createPartialTag(tagName, dwgObjects,
					includeSecurityObjects, commitMessage, regenerateScen, validateVcsOfflineParameters);
		}
		else if(OdiVcsType.Subversion.getVcsName().equals(vcsName)) {
			OdiSvnTag svnTag = new OdiSvnTag(odiInstance, (OdiSvnRepositoryInfo) repoInfo);
			svnTag.createPartialTag(tagName, dwgObjects,
					includeSecurityObjects, commitMessage, regenerateScen);
		}
		else {
			throw new OdiVcsOperationException(Messages.VCS_OPERATION_NOT_SUPPORTED, 
					VcsRes.getString("CreatePartialTag"), 
					odiInstance.getMasterRepository().getVcsName());
		}

	}

	@Override
	public boolean isOdiRepoConfiguredWithVcsTrunk() throws OdiVcsException {
		// A master repository without VCS enabled returns false before the VCS name is read. For
		// Subversion the branch name must equal "trunk" exactly, so "Trunk" or a null branch name
		// gives false. Git throws VCS_NO_TRUNK with the VCS name instead of returning false.
		MasterRepository masterRepo = odiInstance.getMasterRepository();
		if (!masterRepo.isVcsEnabled()) {
			return false;
		}
		switch (OdiVcsType.getVcsType(masterRepo.getVcsName())) {
		case Subversion:
			return "trunk".equals(masterRepo.getVcsBranchName());
		case Git:
			throw new OdiVcsOperationException(Messages.VCS_NO_TRUNK, odiInstance.getMasterRepository().getVcsName());
		default:
			return false;
		}
	}

	@Override
	public String getTagCommitMessage(String tagName) throws OdiVcsException {
		// This method builds its own connection instead of calling getConnection(), using a fresh
		// connection object each time. Git reads the no-argument getConnectionInfo and casts it to
		// OdiGitRepositoryInfo. Subversion reads the no-argument getConnection.
		String vcsName = odiInstance.getMasterRepository().getVcsName();
		if (OdiVcsType.Git.getVcsName().equals(vcsName)) {
			OdiGitTag gitTag = new OdiGitTag(odiInstance,
					((OdiGitRepositoryInfo)new OdiGitRepositoryConnection(odiInstance).getConnectionInfo()));
			return gitTag.getTagCommitMessage(tagName);
		}
		else if (OdiVcsType.Subversion.getVcsName().equals(vcsName)) {
			OdiSvnTag odiSvnTag = new OdiSvnTag(odiInstance, new OdiSvnRepositoryConnection(odiInstance).getConnection());
			return odiSvnTag.getTagCommitMsg(tagName);
		}
		throw new OdiVcsOperationException(Messages.VCS_OPERATION_NOT_SUPPORTED, 
				VcsRes.getString("getTagCommitMessage"), 
				odiInstance.getMasterRepository().getVcsName());
	}

	@Override
	public void removeWorkRepositoryArtifacts(OdiVcsRepositoryInfo repoInfo, String workRepoName) throws OdiVcsException {
		// The repoInfo argument is not read. The Git remover gets connection info read from a new
		// OdiGitRepositoryConnection. Only Git supports removing a work repository's artifacts.
		String vcsName = odiInstance.getMasterRepository().getVcsName();
		if (OdiVcsType.Git.getVcsName().equals(vcsName)) {
			OdiGitRemove gitRemove = new OdiGitRemove(odiInstance,
					(OdiGitRepositoryInfo)new OdiGitRepositoryConnection(odiInstance).getConnectionInfo());
			gitRemove.removeWorkRepositoryArtifacts(workRepoName);
			return;
		}
		throw new OdiVcsOperationException(Messages.VCS_OPERATION_NOT_SUPPORTED, 
				VcsRes.getString("deleteWorkRepo"), 
				odiInstance.getMasterRepository().getVcsName());

	}

	@Override
	public List<OdiObjectInfo> getAllPendingChangesInRepository(OdiVcsRepositoryInfo repoInfo) throws OdiVcsException {
		// The work is done in OdiVcsUtils for any VCS, so this method raises no not-supported
		// exception of its own.
		return OdiVcsUtils.getAllPendingChangesInRepository(repoInfo, odiInstance);
	}

	@Override
	public List<OdiObjectInfo> getAllArtifactsObjectInfoFromVcsRepository(OdiVcsRepositoryInfo repoInfo)
			throws OdiVcsException {
		// Both back ends list the artifacts through their populate helper, the same class the
		// populate methods use, built from repoInfo cast to its subtype.
		String vcsName = odiInstance.getMasterRepository().getVcsName();
		if (OdiVcsType.Git.getVcsName().equals(vcsName)) {
			OdiGitPopulateOdiRepository populateOdiRepository = new OdiGitPopulateOdiRepository(odiInstance, (OdiGitRepositoryInfo) repoInfo);
			return populateOdiRepository.getAllArtifactsObjectInfoFromVcsRepository();
		}
		if (OdiVcsType.Subversion.getVcsName().equals(vcsName)) {
			OdiSvnPopulateOdiRepository populateOdiRepository = new OdiSvnPopulateOdiRepository(odiInstance, (OdiSvnRepositoryInfo) repoInfo);
			return populateOdiRepository.getAllArtifactsObjectInfoFromVcsRepository();
		}
		throw new OdiVcsOperationException(Messages.VCS_OPERATION_NOT_SUPPORTED, 
				VcsRes.getString("getObjectsInfoFromVcsRepository"), 
				odiInstance.getMasterRepository().getVcsName());
	}

	@Override
	public DwgImportReport populateOdiRepositoryWithSelectedObjects(OdiVcsRepositoryInfo repoInfo, ImportEventManager pImportEventManager,
			ICheckImportRepCoherenceCallback pICheckImportRepCoherenceCallback, boolean deleteWorkRepObjects,
			List<OdiObjectInfo> odiObjectInfos) throws OdiVcsException {
		// As in populateOdiRepository, null stands for the no-tag case. The chosen object infos
		// and deleteWorkRepObjects go unchanged to both back ends.
		String vcsName = odiInstance.getMasterRepository().getVcsName();
		if (OdiVcsType.Git.getVcsName().equals(vcsName)) {
			OdiGitPopulateOdiRepository populateOdiRepository = new OdiGitPopulateOdiRepository(odiInstance, (OdiGitRepositoryInfo) repoInfo);
			return populateOdiRepository.populateOdiRepositoryWithSelectedObjects(null, pImportEventManager,
					pICheckImportRepCoherenceCallback, deleteWorkRepObjects, odiObjectInfos);
		}
		if (OdiVcsType.Subversion.getVcsName().equals(vcsName)) {
			OdiSvnPopulateOdiRepository populateOdiRepository = new OdiSvnPopulateOdiRepository(odiInstance, (OdiSvnRepositoryInfo) repoInfo);
			return populateOdiRepository.populateOdiRepositoryWithSelectedObjects(null, pImportEventManager,
					pICheckImportRepCoherenceCallback, deleteWorkRepObjects, odiObjectInfos);
		}
		throw new OdiVcsOperationException(Messages.VCS_OPERATION_NOT_SUPPORTED, 
				VcsRes.getString("PopulateOdiRepository"), 
				odiInstance.getMasterRepository().getVcsName());
	}

	@Override
	public List<String> getAllBranchesForVersion(OdiVcsRepositoryInfo repoInfo, String versionId) throws OdiVcsException {
		// Only Git supports this. versionId is passed as a string to the Git history helper, and
		// the list it returns is returned unchanged.
		String vcsName = odiInstance.getMasterRepository().getVcsName();
		if(OdiVcsType.Git.getVcsName().equals(vcsName)) {
			OdiGitVersionHistory gitVersionHistory = new OdiGitVersionHistory(odiInstance, (OdiGitRepositoryInfo)repoInfo);
			return gitVersionHistory.getAllBranchesForVersion(versionId);
		}
		throw new OdiVcsOperationException(Messages.VCS_OPERATION_NOT_SUPPORTED, 
				VcsRes.getString("getAllBranchesForVersion"), 
				odiInstance.getMasterRepository().getVcsName());
	}

	@Override
	public List<String> getTagsCreatedFromBranch(String branchName) throws OdiVcsException {
		// The connection is read before the VCS check. For Subversion, the repository and project
		// names come from the master repository, and results are limited with DIR_NON_EMPTY. The
		// final true argument is the only difference from getTagsNotCreatedFromBranch, which
		// passes false.
		MasterRepository masterRepo = odiInstance.getMasterRepository();
		String vcsName = masterRepo.getVcsName();
		OdiVcsRepositoryInfo repoInfo = getConnection();
		if(OdiVcsType.Git.getVcsName().equals(vcsName)) {
			OdiGitRepositoryConfiguration repositoryConfiguration = new OdiGitRepositoryConfiguration(odiInstance, (OdiGitRepositoryInfo)repoInfo);
			return repositoryConfiguration.getTags(branchName, true);
		} else if(OdiVcsType.Subversion.getVcsName().equals(vcsName)) {
			return OdiSvnRepositoryConfiguration.getTags(
					masterRepo.getVcsRepositoryName(),
					masterRepo.getVcsProjectName(),
					odiInstance,
					OdiSvnConstants.DIR_TYPE.DIR_NON_EMPTY,
					branchName, 
					true);
		}
		else {
			throw new OdiVcsOperationException(Messages.VCS_OPERATION_NOT_SUPPORTED, 
					VcsRes.getString("getTagsCreatedFromBranch"), 
					odiInstance.getMasterRepository().getVcsName());	
		}
	}


	@Override
	public List<String> getTagsNotCreatedFromBranch(String branchName) throws OdiVcsException {
		// Identical to getTagsCreatedFromBranch except for the final false passed to both back
		// ends.
		MasterRepository masterRepo = odiInstance.getMasterRepository();
		String vcsName = masterRepo.getVcsName();
		OdiVcsRepositoryInfo repoInfo = getConnection();
		if(OdiVcsType.Git.getVcsName().equals(vcsName)) {
			OdiGitRepositoryConfiguration repositoryConfiguration = new OdiGitRepositoryConfiguration(odiInstance, (OdiGitRepositoryInfo)repoInfo);
			return repositoryConfiguration.getTags(branchName, false);
		} else if(OdiVcsType.Subversion.getVcsName().equals(vcsName)) {
			return OdiSvnRepositoryConfiguration.getTags(
					masterRepo.getVcsRepositoryName(),
					masterRepo.getVcsProjectName(),
					odiInstance,
					OdiSvnConstants.DIR_TYPE.DIR_NON_EMPTY,
					branchName, 
					false);
		}
		else {
			throw new OdiVcsOperationException(Messages.VCS_OPERATION_NOT_SUPPORTED, 
					VcsRes.getString("getTagsNotCreatedFromBranch"), 
					odiInstance.getMasterRepository().getVcsName());	
		}
	}


	@Override
	public void createVersion(OdiVcsRepositoryInfo repoInfo, List<OdiObjectInfo> odiObjectInfos, String commitMessage, boolean includeDependencies, boolean regenerateScen)
			throws OdiVcsException {
		// This overload versions a list of OdiObjectInfo rather than one DwgObject and returns
		// nothing. The dependency and scenario-regeneration flags go to both back ends.
		String vcsName = odiInstance.getMasterRepository().getVcsName();
		if (OdiVcsType.Git.getVcsName().equals(vcsName)) {
			OdiGitCreateVersion gitCreateVersion = new OdiGitCreateVersion(odiInstance, (OdiGitRepositoryInfo) repoInfo);
			gitCreateVersion.createVersion(odiObjectInfos, commitMessage, includeDependencies, regenerateScen);		
		} else if (OdiVcsType.Subversion.getVcsName().equals(vcsName)) {
			OdiSvnCreateVersion svnCreateVersion = new OdiSvnCreateVersion(odiInstance, (OdiSvnRepositoryInfo) repoInfo);
			svnCreateVersion.createVersion(odiObjectInfos, commitMessage, includeDependencies, regenerateScen);
		} else {
			throw new OdiVcsOperationException(Messages.VCS_OPERATION_NOT_SUPPORTED, 
					VcsRes.getString("createVersion"), 
					odiInstance.getMasterRepository().getVcsName());
		}
	}

	@Override
	public DwgImportReport populateOdiRepositoryFromTag(OdiVcsRepositoryInfo repoInfo,
			String tagName, ImportEventManager pImportEventManager,
			ICheckImportRepCoherenceCallback pICheckImportRepCoherenceCallback)
					throws OdiVcsException {
		// The only difference from populateOdiRepository is that tagName is passed in place of
		// null.
		String vcsName = odiInstance.getMasterRepository().getVcsName();
		if(OdiVcsType.Git.getVcsName().equals(vcsName)) {
			OdiGitPopulateOdiRepository gitPopulate = new OdiGitPopulateOdiRepository(odiInstance, (OdiGitRepositoryInfo)repoInfo);
			return gitPopulate.populateOdiRepository(tagName, pImportEventManager,
					pICheckImportRepCoherenceCallback);
		} else if(OdiVcsType.Subversion.getVcsName().equals(vcsName)) {
			OdiSvnPopulateOdiRepository svnPopulate = new OdiSvnPopulateOdiRepository(odiInstance, (OdiSvnRepositoryInfo)repoInfo);
			return svnPopulate.populateOdiRepository(tagName, pImportEventManager, pICheckImportRepCoherenceCallback);
		} else {
			throw new OdiVcsOperationException(Messages.VCS_OPERATION_NOT_SUPPORTED, 
					VcsRes.getString("PopulateOdiRepository"), 
					odiInstance.getMasterRepository().getVcsName());
		}
	}

	@Override
	public DwgImportReport populateRestoredOdiRepositoryFromTag(OdiVcsRepositoryInfo repoInfo, String tagName, ImportEventManager pImportEventManager,
			ICheckImportRepCoherenceCallback pICheckImportRepCoherenceCallback, boolean deleteWorkRepoObjects) throws OdiVcsException {
		// Same as populateRestoredOdiRepository, with tagName in place of null.
		String vcsName = odiInstance.getMasterRepository().getVcsName();
		if(OdiVcsType.Git.getVcsName().equals(vcsName)) {
			OdiGitPopulateOdiRepository gitPopulate = new OdiGitPopulateOdiRepository(odiInstance, (OdiGitRepositoryInfo)repoInfo);
			return gitPopulate.populateRestoredOdiRepository(tagName, pImportEventManager, pICheckImportRepCoherenceCallback, deleteWorkRepoObjects);
		} else if(OdiVcsType.Subversion.getVcsName().equals(vcsName)) {
			OdiSvnPopulateOdiRepository svnPopulate = new OdiSvnPopulateOdiRepository(odiInstance, (OdiSvnRepositoryInfo)repoInfo);
			return svnPopulate.populateRestoredOdiRepository(tagName, pImportEventManager, pICheckImportRepCoherenceCallback, deleteWorkRepoObjects);
		} else {
			throw new OdiVcsOperationException(Messages.VCS_OPERATION_NOT_SUPPORTED, 
					VcsRes.getString("PopulateOdiRepository"), 
					odiInstance.getMasterRepository().getVcsName());
		}
	}

	@Override
	public DwgImportReport populateOdiRepositoryWithSelectedObjectsFromTag(OdiVcsRepositoryInfo repoInfo, String tagName, ImportEventManager pImportEventManager,
			ICheckImportRepCoherenceCallback pICheckImportRepCoherenceCallback, boolean deleteWorkRepObjects, List<OdiObjectInfo> odiObjectInfos) 
					throws OdiVcsException {
		// Same as populateOdiRepositoryWithSelectedObjects, with tagName in place of null.
		String vcsName = odiInstance.getMasterRepository().getVcsName();
		if (OdiVcsType.Git.getVcsName().equals(vcsName)) {
			OdiGitPopulateOdiRepository populateOdiRepository = new OdiGitPopulateOdiRepository(odiInstance, (OdiGitRepositoryInfo) repoInfo);
			return populateOdiRepository.populateOdiRepositoryWithSelectedObjects(tagName, pImportEventManager,
					pICheckImportRepCoherenceCallback, deleteWorkRepObjects, odiObjectInfos);
		}
		if (OdiVcsType.Subversion.getVcsName().equals(vcsName)) {
			OdiSvnPopulateOdiRepository populateOdiRepository = new OdiSvnPopulateOdiRepository(odiInstance, (OdiSvnRepositoryInfo) repoInfo);
			return populateOdiRepository.populateOdiRepositoryWithSelectedObjects(tagName, pImportEventManager,
					pICheckImportRepCoherenceCallback, deleteWorkRepObjects, odiObjectInfos);
		}
		throw new OdiVcsOperationException(Messages.VCS_OPERATION_NOT_SUPPORTED, 
				VcsRes.getString("PopulateOdiRepository"), 
				odiInstance.getMasterRepository().getVcsName());
	}

	@Override
	public List<OdiObjectInfo> getAllArtifactsObjectInfoFromVcsRepositoryTag(OdiVcsRepositoryInfo repoInfo, String tagName)
			throws OdiVcsException {
		// Tag form of getAllArtifactsObjectInfoFromVcsRepository; both helpers take only the tag
		// name.
		String vcsName = odiInstance.getMasterRepository().getVcsName();
		if (OdiVcsType.Git.getVcsName().equals(vcsName)) {
			OdiGitPopulateOdiRepository populateOdiRepository = new OdiGitPopulateOdiRepository(odiInstance, (OdiGitRepositoryInfo) repoInfo);
			return populateOdiRepository.getAllArtifactsObjectInfoFromVcsRepositoryTag(tagName);
		}
		if (OdiVcsType.Subversion.getVcsName().equals(vcsName)) {
			OdiSvnPopulateOdiRepository populateOdiRepository = new OdiSvnPopulateOdiRepository(odiInstance, (OdiSvnRepositoryInfo) repoInfo);
			return populateOdiRepository.getAllArtifactsObjectInfoFromVcsRepositoryTag(tagName);
		}
		throw new OdiVcsOperationException(Messages.VCS_OPERATION_NOT_SUPPORTED, 
				VcsRes.getString("getObjectsInfoFromVcsRepositoryTag"), 
				odiInstance.getMasterRepository().getVcsName());
	}

	@Override
	public List<OdiObjectInfo> getImportedArtifactsObjectInfoFromVcsRepository(List<OdiObjectInfo> objectInfos, String tagName)
			throws OdiVcsException {
		// Delegated to OdiVcsUtils together with the instance, so no VCS dispatch happens in this
		// method.
		return OdiVcsUtils.getImportedArtifactsObjectInfoFromVcsRepository(objectInfos, tagName, odiInstance);

	}

	@Override
	public void deConfigureOdiRepositoryWithVcs() throws OdiVcsException {
		// Deconfiguration always goes through the Subversion configuration, whatever VCS is selected
		OdiVcsRepositoryConfiguration repositoryConfiguration = new OdiSvnRepositoryConfiguration(odiInstance);
		repositoryConfiguration.deConfigureOdiRepositoryWithVcs();		
	}

	@Override
	public Object [] getVersionInfoAndCopyRemoteChanges(String tempFolder) throws OdiVcsException {
		// The branch name comes from the master repository and the connection from
		// getConnection(), and both are read before the Git check. The Git adapter from
		// OdiGitUtils returns an Object array that this method passes back without inspecting.
		String vcsName = odiInstance.getMasterRepository().getVcsName();
		String name = odiInstance.getMasterRepository().getVcsBranchName();
		OdiVcsRepositoryInfo vcsRepoInfo = getConnection();
		if (OdiVcsType.Git.getVcsName().equals(vcsName)) {
			IOdiGitAdapter adapter = OdiGitUtils.getGitAdapter();
			return adapter.getVersionInfoAndCopyRemoteChanges(
					(OdiGitRepositoryInfo) vcsRepoInfo, name, tempFolder);		
		}
		throw new OdiVcsOperationException(Messages.VCS_OPERATION_NOT_SUPPORTED, 
				VcsRes.getString("getVersionInfoAndCopyRemoteChanges"), 
				odiInstance.getMasterRepository().getVcsName());
	}

	@Override
	public boolean isVcsInMergeState() throws OdiVcsException {
		// getConnection() runs before the VCS test, so even a Subversion setup performs the
		// lookup, and any exception from it propagates. After that, only Git can return true; any
		// other VCS returns false.
		OdiVcsRepositoryInfo vcsRepoInfo = getConnection();
		String vcsName = odiInstance.getMasterRepository().getVcsName();
		if (OdiVcsType.Git.getVcsName().equals(vcsName)) {
			return OdiGitUtils.getGitAdapter().isVcsInMergeState((OdiGitRepositoryInfo) vcsRepoInfo);
		}
		return false;
	}

	@Override
	public void resolveConflictInVcs(DwgObject reposObj,
			OdiVcsVersionInfo dwgObjectVInfo, IMergeObject pMergeObject)
					throws OdiVcsException {
		// For a non-Git VCS this method does nothing and reports nothing. The connection is
		// fetched only inside the Git branch.
		String vcsName = odiInstance.getMasterRepository().getVcsName();
		if (OdiVcsType.Git.getVcsName().equals(vcsName)) {
			OdiGitRepositoryInfo gitRepoInfo = (OdiGitRepositoryInfo)getConnection();
			OdiGitPull gitPull = new OdiGitPull(odiInstance, gitRepoInfo);
			gitPull.resolveConflictInVcs(reposObj, dwgObjectVInfo, pMergeObject);		
		}		
	}

	@Override
	public Set<String> resolveConflictInVcs(SnpMerge merge) throws OdiVcsException {
		// Under Git, the set comes from resolveConflictsInVcsForPull on a fresh OdiGitPull. Any
		// other VCS gets Collections.emptySet(), which is immutable, so a caller must not add to
		// the returned set.
		String vcsName = odiInstance.getMasterRepository().getVcsName();
		if (OdiVcsType.Git.getVcsName().equals(vcsName)) {
			OdiGitRepositoryInfo repositoryInfo = (OdiGitRepositoryInfo)getConnection();
			OdiGitPull gitPull = new OdiGitPull(odiInstance, repositoryInfo);
			return gitPull.resolveConflictsInVcsForPull(merge);
		}
		return Collections.emptySet();
	}

	@Override
	public boolean isSyncRequired(OdiVcsRepositoryInfo repoInfo) throws OdiVcsException {
		// The shared-branch test runs before the VCS name is read, so a master repository not
		// marked as a shared branch returns false for any VCS. After that, only Git can return
		// true.
		if (!odiInstance.getMasterRepository().isVcsSharedBranch()) {
			return false;
		}

		String vcsName = odiInstance.getMasterRepository().getVcsName();
		if (OdiVcsType.Git.getVcsName().equals(vcsName)) {
			return OdiGitUtils.getGitAdapter().isSyncRequired((OdiGitRepositoryInfo) repoInfo);
		}
		return false;
	}

	@Override
	public boolean isRemoteVcsReachable(OdiVcsRepositoryInfo repoInfo) throws OdiVcsException {
		// Any exception while testing Git reachability becomes false. A non-Git VCS throws the
		// not-supported exception instead of returning false.
		String vcsName = odiInstance.getMasterRepository().getVcsName();
		if (OdiVcsType.Git.getVcsName().equals(vcsName)) {
			try {
				return OdiGitUtils.getGitAdapter().isRemoteGitReachable((OdiGitRepositoryInfo) repoInfo); 
			} catch (Exception e) {
				return false; 
			}
		}
		throw new OdiVcsOperationException(Messages.VCS_OPERATION_NOT_SUPPORTED, 
				VcsRes.getString("isRemoteVcsReachable"), 
				odiInstance.getMasterRepository().getVcsName());
	}

	@Override
	public String getVcsRootPath(OdiVcsRepositoryInfo repoInfo, String repoName, String projectName, String name,
			boolean isTag) throws OdiVcsException {
		// Git builds the path from repoInfo and name only. repoName, projectName and isTag matter
		// only for Subversion.
		String vcsName = odiInstance.getMasterRepository().getVcsName();
		if (OdiVcsType.Git.getVcsName().equals(vcsName)) {
			return OdiGitUtils.getVcsRootPath((OdiGitRepositoryInfo) repoInfo, name);
		}
		if (OdiVcsType.Subversion.getVcsName().equals(vcsName)) {
			return OdiSvnUtils.getVcsRootPath((OdiSvnRepositoryInfo) repoInfo, repoName, projectName, name, isTag);
		}
		throw new OdiVcsOperationException(Messages.VCS_OPERATION_NOT_SUPPORTED, 
				VcsRes.getString("getVcsRootPath"), 
				odiInstance.getMasterRepository().getVcsName());
	}

}
