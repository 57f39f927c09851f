/*
 * Carries the state the navigator shows for a data store node beyond what NavigationDataImpl
 * holds, exposed through the implemented navigation-data interfaces by plain getters and setters;
 * only the data store type has a second setter that converts a raw stored value.
 */
package oracle.odi.core.service.navigation;

import oracle.odi.core.OdiInstance;
import oracle.odi.core.service.utils.ServiceUtils;
import oracle.odi.domain.model.OdiDataStore;

class OdiDataStoreNavData extends NavigationDataImpl implements
    IChangeNavData,IShortcutNavData,ILockNavData,
    IMemoNavData, IMarkerNavData,
    IDataStoreNavData,
    IQualifyingNamesNavData,
    IVcsNavData, IMissingReferenceNavData
{
  private boolean journalized = false;
  private String resourceName = null;
  /**
   * Until a setter runs, a node describes a visible, non-journalized TABLE that is not a data
   * service, with a null resource name.
   */
  private OdiDataStore.DataStoreType dataStoreType = OdiDataStore.DataStoreType.TABLE;
  private boolean hidden = false;
  private boolean dataService = false;

  @Override
  public boolean isJournalized() {
    return journalized;
  }

  @Override
  public void setJournalized(boolean journalized) {
    this.journalized = journalized;
  }

  @Override
  public String getResourceName() {
    return resourceName;
  }

  @Override
  public void setResourceName(String resourceName) {
    this.resourceName = resourceName;
  }

  @Override
  public OdiDataStore.DataStoreType getDataStoreType() {
    return dataStoreType;
  }

  @Override
  public void setDataStoreType(OdiDataStore.DataStoreType dataStoreType) {
    this.dataStoreType = dataStoreType;
  }
  
  /**
   * Converts the raw stored string into the enum through ServiceUtils, using OdiDataStore's
   * dataStoreType attribute mapping for the given instance; the result is cast, so a value mapping
   * to another type fails with ClassCastException.
   */
  void setDataStoreType(OdiInstance odiInstance, String dataStoreType) {
    this.dataStoreType = (OdiDataStore.DataStoreType) ServiceUtils.getObjectValueFromDataValue(
      odiInstance,
      OdiDataStore.class,
      "dataStoreType",
      dataStoreType
      );
  }

  @Override
  public boolean isHidden() {
    return hidden;
  }

  @Override
  public void setHidden(boolean hidden) {
    this.hidden = hidden;
  }

  @Override
  public boolean isDataService() {
    return dataService;
  }

  @Override
  public void setDataService(boolean dataService) {
    this.dataService = dataService;
  }
}
