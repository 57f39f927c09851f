// Stand-in for the cloud object-store SDK (a cloud store, not rebuilt; creating a client fails clearly): a region, by id.
package com.oracle.bmc;

public final class Region {
  private final String mRegionId;

  private Region(String pRegionId) {
    mRegionId = pRegionId;
  }

  public static Region fromRegionId(String pRegionId) {
    if (pRegionId == null || pRegionId.trim().length() == 0) {
      throw new IllegalArgumentException("No region id given");
    }
    return new Region(pRegionId.trim().toLowerCase());
  }

  public String getRegionId() { return mRegionId; }
}
