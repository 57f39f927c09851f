/*
 * Navigation data for a technology, marked with IVcsNavData and otherwise plain.
 */
package oracle.odi.core.service.navigation;

class OdiTechnologyNavData extends NavigationDataImpl implements IVcsNavData {
    OdiTechnologyNavData() {
        super();
    }
}
