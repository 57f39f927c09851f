/*
 * Navigation data for index type nodes, adding nothing to NavigationDataImpl beyond
 * IChangeNavData.
 */
package oracle.odi.core.service.navigation;

class OdiIndexTypeNavData extends NavigationDataImpl implements IChangeNavData
{





}
