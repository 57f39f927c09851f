/*
 * Navigation data for enterprise scheduler nodes, adding nothing to NavigationDataImpl.
 */
package oracle.odi.core.service.navigation;

class OdiEnterpriseSchedulerNavData extends NavigationDataImpl
{
}
