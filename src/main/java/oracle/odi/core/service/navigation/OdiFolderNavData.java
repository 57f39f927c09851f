/*
 * Navigation data for folder nodes, adding no members to NavigationDataImpl and listing four
 * navigation-data interfaces.
 */
package oracle.odi.core.service.navigation;

class OdiFolderNavData extends NavigationDataImpl implements IChangeNavData
                                                  ,IMemoNavData
                                                  ,IMarkerNavData
                                                  ,IVcsNavData 
{
}
