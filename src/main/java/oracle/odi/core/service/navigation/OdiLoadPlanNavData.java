/*
 * Navigation data for load plans; declares no members and adds only change, lock, VCS and
 * missing-reference interfaces.
 */
package oracle.odi.core.service.navigation;

class OdiLoadPlanNavData extends NavigationDataImpl implements IChangeNavData, ILockNavData, IVcsNavData, IMissingReferenceNavData {
}
