package oracle.odi.dataservices.fwk;

/**
 * Interface implemented by all ODI DataServices
 */
public interface IDataService
{
  /**
   * Returns the metadata that describes this service.
   */
  public DataServiceMeta getMetaData();
}
