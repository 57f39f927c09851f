/*
 * An empty navigation-data node for data types, relying wholly on NavigationDataImpl.
 */
package oracle.odi.core.service.navigation;

class OdiDataTypeNavData extends NavigationDataImpl {

}
