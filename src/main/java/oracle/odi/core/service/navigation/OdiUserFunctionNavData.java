/*
 * Navigation data for a user function. It carries the change, lock, memo, marker, qualifying-name
 * and VCS navigation interfaces, and adds only a constructor.
 */
package oracle.odi.core.service.navigation;

class OdiUserFunctionNavData extends NavigationDataImpl implements IChangeNavData, ILockNavData,
                                                                   IMemoNavData, IMarkerNavData,
                                                                   IQualifyingNamesNavData,
                                                                   IVcsNavData {
    OdiUserFunctionNavData() {
        super();
    }
}
