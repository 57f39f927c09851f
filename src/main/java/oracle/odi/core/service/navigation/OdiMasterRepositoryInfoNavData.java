/*
 * Plain NavigationDataImpl subtype with no members and no interfaces.
 */
package oracle.odi.core.service.navigation;

class OdiMasterRepositoryInfoNavData extends NavigationDataImpl
{
}
