/*
 * Navigation data for logical agents; declares no members and adds only the IVcsNavData interface.
 */
package oracle.odi.core.service.navigation;

class OdiLogicalAgentNavData extends NavigationDataImpl implements IVcsNavData {}
