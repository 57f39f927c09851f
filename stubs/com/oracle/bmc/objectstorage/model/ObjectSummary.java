// Stand-in for the cloud object-store SDK (a cloud store, not rebuilt; creating a client fails clearly): an object in a listing.
package com.oracle.bmc.objectstorage.model;

public interface ObjectSummary {
  String getName();
}
