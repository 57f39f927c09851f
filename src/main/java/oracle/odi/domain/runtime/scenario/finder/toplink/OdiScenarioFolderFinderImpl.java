package oracle.odi.domain.runtime.scenario.finder.toplink;

import oracle.odi.domain.finder.toplink.AbstractTopLinkOdiEntityManagerFinder;
import oracle.odi.domain.runtime.scenario.OdiScenarioFolder;
import oracle.odi.domain.runtime.scenario.finder.IOdiScenarioFolderFinder;

/**
 * Finder for scenario folders, with no queries of its own; it relies on the base finder bound to
 * OdiScenarioFolder.
 */
public class OdiScenarioFolderFinderImpl extends AbstractTopLinkOdiEntityManagerFinder<OdiScenarioFolder> implements IOdiScenarioFolderFinder {

    public OdiScenarioFolderFinderImpl() {
        // Binds the base finder to OdiScenarioFolder, and every lookup comes from the base class.
        super(OdiScenarioFolder.class);
    }
}
