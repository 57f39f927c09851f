/*
 * Regenerates the scenario held by a ScenarioRegenerationAction when invoked as a repository
 * callback with a security token and master and work connections. A scenario with no mapping
 * object goes through ScenarioUtils.regenerateScen on the SnpScen itself. Any other scenario is
 * looked up as an OdiScenario by global id, regenerated with OdiScenarioGeneratorImpl, found again
 * by tag and converted back to an SnpScen. Any exception is rethrown wrapped in a
 * RuntimeException.
 */
package oracle.odi.core.service.vcs.generic.utils;

import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpScen;
import com.torrorix.security.DwgSecurityManager;

import java.util.ArrayList;
import java.util.List;

import oracle.odi.core.persistence.dwgobject.IMasterMaybeWorkRepositoryDwgObjectCallback;
import oracle.odi.domain.root.RootIssue;
import oracle.odi.domain.runtime.scenario.OdiScenario;
import oracle.odi.domain.runtime.scenario.finder.IOdiScenarioFinder;
import oracle.odi.generation.IOdiScenarioGenerator;
import oracle.odi.generation.support.OdiScenarioGeneratorImpl;
import oracle.odi.generation.support.ScenarioUtils;

class ScenarioRegenerationCallback implements IMasterMaybeWorkRepositoryDwgObjectCallback {

	final ScenarioRegenerationAction action;

	ScenarioRegenerationCallback(ScenarioRegenerationAction action) {
		this.action = action;
	}

	public Object doAction(DwgSecurityManager pSecurityToken, DwgConnectConnection pMasterRepository, DwgConnectConnection pWorkRepository) {
		List<RootIssue> issues = new ArrayList<RootIssue>();
		try {
			boolean materialized = false;
			// for the older generation scheme, use the old mechanism to regenerate scenarios, otherwise use the new one;
			// the generation scheme is told by whether the scenario's mapping object is null
			if (action.snpScen.getIMapping() == null || action.snpScen.getIMapping().isIsNull()) {
				// The scenario's own connections and token are saved here and put back once
				// regenerateScen returns, so the callback's connections are installed on the
				// SnpScen only around that call.
				DwgConnectConnection oldWorkRepository = action.snpScen.getRepositoryConnection();
				DwgConnectConnection oldMasterRepository = action.snpScen.getSecurityConnection();
				DwgSecurityManager oldSecurityToken = action.snpScen.getSecurityToken();
				action.snpScen.setSecurityConnection(pMasterRepository);
				action.snpScen.setRepositoryConnection(pWorkRepository);
				action.snpScen.setSecurityToken(pSecurityToken);
				SnpScen newScen = (SnpScen) ScenarioUtils.regenerateScen(action.odiInstance, action.snpScen, materialized, null, action.snpScen.getSecurityToken(), action.snpScen.getSecurityConnection(),
						action.snpScen.getRepositoryConnection());
				action.snpScen.setSecurityConnection(oldMasterRepository);
				action.snpScen.setRepositoryConnection(oldWorkRepository);
				action.snpScen.setSecurityToken(oldSecurityToken);
				return newScen;
			}
			IOdiScenarioFinder scenFinder = (IOdiScenarioFinder) action.odiInstance.getTransactionalEntityManager().getFinder(OdiScenario.class);
			OdiScenario oldScen = (OdiScenario) scenFinder.findByGlobalId(action.snpScen.getGlobalId());
			// A scenario not found by global id yields null rather than an error.
			if (oldScen == null) {
				return null;
			}
			OdiScenario newScen = null;
			IOdiScenarioGenerator odiScenGenerator = new OdiScenarioGeneratorImpl(action.odiInstance);
			// The generator adds any problems to issues, and materialized is passed as false on
			// both paths.
			odiScenGenerator.regenerateScenario(oldScen, materialized, issues);
			// The regenerated scenario is fetched again by the old scenario's tag, then converted
			// to its SnpScen form for the caller.
			newScen = scenFinder.findByTag(oldScen.getTag());
			return (SnpScen) OdiVcsUtils.getDwgObject(newScen, action.odiInstance);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

}
