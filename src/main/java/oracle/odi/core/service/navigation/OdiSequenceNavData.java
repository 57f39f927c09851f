/*
 * Adds nothing to NavigationDataImpl; sequence nodes differ only through the interfaces listed.
 */
package oracle.odi.core.service.navigation;

class OdiSequenceNavData extends NavigationDataImpl implements IChangeNavData, ILockNavData, IMemoNavData,
                                                               IMarkerNavData, IQualifyingNamesNavData, IVcsNavData
{
}
