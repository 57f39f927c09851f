// Stand-in for the cloud object-store SDK (a cloud store, not rebuilt; creating a client fails clearly): the settings of a new bucket.
package com.oracle.bmc.objectstorage.model;

import java.util.Map;

public class CreateBucketDetails {
  private final String mName;
  private final String mCompartmentId;
  private final Map<String, String> mMetadata;

  /**
   * Ignores access type, tier and tags.
   */
  public CreateBucketDetails(String pName, String pCompartmentId, Map<String, String> pMetadata, Object pPublicAccessType,
      Object pStorageTier, Object pFreeformTags, Object pDefinedTags) {
    mName = pName;
    mCompartmentId = pCompartmentId;
    mMetadata = pMetadata;
  }

  public String getName() { return mName; }
  public String getCompartmentId() { return mCompartmentId; }
}
