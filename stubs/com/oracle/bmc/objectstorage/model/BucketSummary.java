// Stand-in for the cloud object-store SDK (a cloud store, not rebuilt; creating a client fails clearly): a bucket in a listing.
package com.oracle.bmc.objectstorage.model;

public interface BucketSummary {
  String getName();
}
