// Stand-in for the storage-cloud file-transfer client (a cloud store, not rebuilt; getting a manager fails clearly): the container's storage class does not fit the operation.
package oracle.cloudstorage.ftm.exception;

public class ContainerStorageClassValidationFailed extends ServiceException {
  public ContainerStorageClassValidationFailed(String pMessage, int pHttpStatusCode) { super(pMessage, pHttpStatusCode); }
}
