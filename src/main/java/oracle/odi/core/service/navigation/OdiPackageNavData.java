/*
 * Declares eight navigation interfaces but adds no fields or methods of its own.
 */
package oracle.odi.core.service.navigation;

class OdiPackageNavData extends NavigationDataImpl
   implements IChangeNavData, ILockNavData, IMemoNavData, IShortcutNavData, IMarkerNavData, IQualifyingNamesNavData, IVcsNavData, IMissingReferenceNavData
{
}
