package oracle.odi.core.service.navigation;

import oracle.odi.domain.model.OdiDataStore;

/**
 * Read and write access to a data store's navigation attributes: journalized, hidden and
 * data-service flags, resource name, and type from OdiDataStore.DataStoreType.
 */
public interface IDataStoreNavData {
    boolean isJournalized();
    void setJournalized(boolean journalized);

    String getResourceName();
    void setResourceName(String resourceName);

    OdiDataStore.DataStoreType getDataStoreType();
    void setDataStoreType(OdiDataStore.DataStoreType dataStoreType);

    boolean isHidden();
    void setHidden(boolean hidden);
    
    boolean isDataService();
    void setDataService(boolean dataService);   
}
