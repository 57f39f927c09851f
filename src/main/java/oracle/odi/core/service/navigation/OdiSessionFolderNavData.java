/*
 * Navigation data for session folders, with nothing beyond NavigationDataImpl.
 */
package oracle.odi.core.service.navigation;

class OdiSessionFolderNavData extends NavigationDataImpl
{  
}
