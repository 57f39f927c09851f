/*
 * Navigation data type for keys that takes on the change, memo and marker interfaces.
 */
package oracle.odi.core.service.navigation;

class OdiKeyNavData extends NavigationDataImpl
	implements
	IChangeNavData,
	IMemoNavData,            // memo navDataHelper
	IMarkerNavData           // markers navDataHelper
{

}
