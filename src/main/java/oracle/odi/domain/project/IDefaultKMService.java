package oracle.odi.domain.project;

import oracle.odi.core.persistence.IOdiEntityManager;

/**
 * <font size="-1" color="#FF0000"><b>This API is deprecated. 
 * Refer to the current API documentation for the replacement methods.</b></font>
 * This service allows to set/unset a default KM. 
 */
@Deprecated
public interface IDefaultKMService 
{
    /**
     * Sets the specified KM to be the default for the interface processors.
     * 
     * @param pKM The default KM to set.
     */
    void setDefaultKM(OdiKM<?> pKM);
    
    /**
     * Sets the specified KM to be the default for the interface processors.
     * 
     * @param pEntityManager Entity manager, within whose transaction to execute operation.
     * @param pKM The default KM to set.
     */
    void setDefaultKM(IOdiEntityManager pEntityManager, OdiKM<?> pKM);
    
    /**
     * Unset the default KM for interface processors.
     * 
     * @param pKM KM to be removed from default list.
     */
    void unsetDefaultKM(OdiKM<?> pKM);
    
    /**
     * Unset the default KM for interface processors.
     * 
     * @param pEntityManager Entity manager, within whose transaction to execute operation.
     * @param pKM KM to be removed from default list.
     */
    void unsetDefaultKM(IOdiEntityManager pEntityManager, OdiKM<?> pKM);
}
