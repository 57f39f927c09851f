/*
 * Navigation data type for languages that takes on the change and VCS navigation interfaces.
 */
package oracle.odi.core.service.navigation;

class OdiLanguageNavData extends NavigationDataImpl
	implements
	IChangeNavData,
    IVcsNavData        // repo path navDataHelper
{

}
