// Stand-in for the cloud object-store SDK (a cloud store, not rebuilt; creating a client fails clearly): settings of uploads.
package com.oracle.bmc.objectstorage.transfer;

public class UploadConfiguration {
  public static class Builder {
    private final UploadConfiguration mConfig = new UploadConfiguration();

    public Builder allowMultipartUploads(boolean pValue) {
      mConfig.mMultipart = pValue;
      return this;
    }

    public Builder allowParallelUploads(boolean pValue) {
      mConfig.mParallel = pValue;
      return this;
    }

    public UploadConfiguration build() {
      return mConfig;
    }
  }

  private boolean mMultipart;
  private boolean mParallel;

  public static Builder builder() {
    return new Builder();
  }
}
