package oracle.odi.core.service.navigation;

/**
 * Adds no members of its own. Because it is not abstract, NavigationDataImpl must supply every
 * method of the seven interfaces it implements.
 */
class MapRootContainerNavData extends NavigationDataImpl implements IChangeNavData, IShortcutNavData, ILockNavData,
                                                                    IMemoNavData, IMarkerNavData, IQualifyingNamesNavData, IVcsNavData {
}
