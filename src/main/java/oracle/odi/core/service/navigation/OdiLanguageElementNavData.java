/*
 * Navigation data type for language elements that adds no members to NavigationDataImpl.
 */
package oracle.odi.core.service.navigation;

class OdiLanguageElementNavData extends NavigationDataImpl {

}
