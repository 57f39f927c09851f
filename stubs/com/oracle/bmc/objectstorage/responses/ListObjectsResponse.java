// Stand-in for the cloud object-store SDK (a cloud store, not rebuilt; creating a client fails clearly): response with the objects of a bucket.
package com.oracle.bmc.objectstorage.responses;

import com.oracle.bmc.objectstorage.model.ListObjects;

public interface ListObjectsResponse {
  ListObjects getListObjects();
}
