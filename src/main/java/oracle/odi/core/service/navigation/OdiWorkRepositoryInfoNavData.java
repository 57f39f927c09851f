package oracle.odi.core.service.navigation;

/**
 * This is used for delivering Navigation Data to the client . it Provides a
 * POJO structure and utility methods to update attributes / get attributes from
 * native queries
 * 
 * 
 */
class OdiWorkRepositoryInfoNavData extends NavigationDataImpl
{
}
