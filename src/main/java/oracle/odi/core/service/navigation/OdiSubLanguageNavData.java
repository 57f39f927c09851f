/*
 * Navigation data for a sub-language, adding nothing to NavigationDataImpl.
 */
package oracle.odi.core.service.navigation;

class OdiSubLanguageNavData extends NavigationDataImpl {
    OdiSubLanguageNavData() {
        super();
    }
}
