/*
 * Navigation data for filter nodes: no members of its own, behavior from NavigationDataImpl, and
 * four navigation-data interfaces.
 */
package oracle.odi.core.service.navigation;

class OdiFilterNavData extends NavigationDataImpl implements 
                                                   IChangeNavData
                                                   , IMemoNavData
                                                   , IMarkerNavData
                                                   , IQualifyingNamesNavData
{




}
