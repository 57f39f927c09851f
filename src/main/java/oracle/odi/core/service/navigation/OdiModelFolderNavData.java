/*
 * Declares five navigation interfaces but adds no fields or methods.
 */
package oracle.odi.core.service.navigation;

class OdiModelFolderNavData extends NavigationDataImpl
    implements IChangeNavData, IMemoNavData, IMarkerNavData, IVcsNavData, IMissingReferenceNavData
{
}
