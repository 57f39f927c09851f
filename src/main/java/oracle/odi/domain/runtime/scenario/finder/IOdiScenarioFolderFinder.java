package oracle.odi.domain.runtime.scenario.finder;

import oracle.odi.domain.finder.IFinder;

/**
 * Finder for scenario folders.
 */
public interface IOdiScenarioFolderFinder extends IFinder {
}
