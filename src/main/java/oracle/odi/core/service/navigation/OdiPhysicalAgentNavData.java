/*
 * Navigation data for physical agents, with all behavior inherited from NavigationDataImpl.
 */
package oracle.odi.core.service.navigation;

class OdiPhysicalAgentNavData extends NavigationDataImpl implements IVcsNavData {

}
