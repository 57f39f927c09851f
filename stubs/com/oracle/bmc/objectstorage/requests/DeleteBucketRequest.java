// Stand-in for the cloud object-store SDK (a cloud store, not rebuilt; creating a client fails clearly): request to delete a bucket.
package com.oracle.bmc.objectstorage.requests;

public class DeleteBucketRequest {
  public static class Builder {
    private final DeleteBucketRequest mRequest = new DeleteBucketRequest();

    public Builder namespaceName(String pValue) {
      mRequest.mNamespaceName = pValue;
      return this;
    }

    public Builder bucketName(String pValue) {
      mRequest.mBucketName = pValue;
      return this;
    }

    public DeleteBucketRequest build() {
      return mRequest;
    }
  }

  private String mNamespaceName;
  private String mBucketName;

  public static Builder builder() {
    return new Builder();
  }

  public String getNamespaceName() { return mNamespaceName; }
  public String getBucketName() { return mBucketName; }
}
