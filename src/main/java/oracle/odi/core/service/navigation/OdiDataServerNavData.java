package oracle.odi.core.service.navigation;

/**
 * OdiDataServer navigation data.
 */
class OdiDataServerNavData extends NavigationDataImpl implements IVcsNavData
{
    
}
