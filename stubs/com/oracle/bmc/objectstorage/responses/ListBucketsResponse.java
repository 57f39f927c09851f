// Stand-in for the cloud object-store SDK (a cloud store, not rebuilt; creating a client fails clearly): response with one page of buckets.
package com.oracle.bmc.objectstorage.responses;

import java.util.List;
import com.oracle.bmc.objectstorage.model.BucketSummary;

public interface ListBucketsResponse {
  List<BucketSummary> getItems();
  String getOpcNextPage();
}
