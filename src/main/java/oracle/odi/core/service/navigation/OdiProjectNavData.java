/*
 * Navigation data for projects, implementing the change, memo, marker, VCS and missing-reference
 * interfaces without adding members.
 */
package oracle.odi.core.service.navigation;

class OdiProjectNavData extends NavigationDataImpl 
    implements IChangeNavData, IMemoNavData, IMarkerNavData, IVcsNavData, IMissingReferenceNavData
{

}
