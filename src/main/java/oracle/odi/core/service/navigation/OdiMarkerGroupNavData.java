/*
 * Declares three navigation interfaces but adds no fields or methods.
 */
package oracle.odi.core.service.navigation;

class OdiMarkerGroupNavData extends NavigationDataImpl
    implements IChangeNavData, IMemoNavData, IVcsNavData
{
}
