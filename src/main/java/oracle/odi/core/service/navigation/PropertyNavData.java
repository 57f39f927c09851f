package oracle.odi.core.service.navigation;

/**
 * Navigation data of a mapping property.
 * <p/>
 */
class PropertyNavData extends NavigationDataImpl implements IQualifyingNamesNavData {
}
