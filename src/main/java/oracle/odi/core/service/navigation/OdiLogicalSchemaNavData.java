/*
 * Adds no members beyond NavigationDataImpl; only IVcsNavData is declared.
 */
package oracle.odi.core.service.navigation;

class OdiLogicalSchemaNavData extends NavigationDataImpl
    implements IVcsNavData
{
}
