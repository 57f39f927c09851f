// Stand-in for the cloud object-store SDK (a cloud store, not rebuilt; creating a client fails clearly): request for the objects of a bucket.
package com.oracle.bmc.objectstorage.requests;

public class ListObjectsRequest {
  public static class Builder {
    private final ListObjectsRequest mRequest = new ListObjectsRequest();

    public Builder namespaceName(String pValue) {
      mRequest.mNamespaceName = pValue;
      return this;
    }

    public Builder bucketName(String pValue) {
      mRequest.mBucketName = pValue;
      return this;
    }

    public ListObjectsRequest build() {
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
