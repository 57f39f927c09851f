// Stand-in for the storage-cloud file-transfer client (a cloud store, not rebuilt; getting a manager fails clearly): the result of deleting objects.
package oracle.cloudstorage.ftm.model;

import java.util.List;

public interface DeleteObjectsResult {
  interface DeleteObjectError {
    String getObjectName();
    Exception getException();
  }

  List<String> getObjectsDeleted();
  List<DeleteObjectError> getDeleteObjectErrors();
}
