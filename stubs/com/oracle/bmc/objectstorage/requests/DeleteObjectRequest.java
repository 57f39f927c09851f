// Stand-in for the cloud object-store SDK (a cloud store, not rebuilt; creating a client fails clearly): request to delete an object.
package com.oracle.bmc.objectstorage.requests;

public class DeleteObjectRequest {
  public static class Builder {
    private final DeleteObjectRequest mRequest = new DeleteObjectRequest();

    public Builder namespaceName(String pValue) {
      mRequest.mNamespaceName = pValue;
      return this;
    }

    public Builder bucketName(String pValue) {
      mRequest.mBucketName = pValue;
      return this;
    }

    public Builder objectName(String pValue) {
      mRequest.mObjectName = pValue;
      return this;
    }

    public DeleteObjectRequest build() {
      return mRequest;
    }
  }

  private String mNamespaceName;
  private String mBucketName;
  private String mObjectName;

  public static Builder builder() {
    return new Builder();
  }

  public String getNamespaceName() { return mNamespaceName; }
  public String getBucketName() { return mBucketName; }
  public String getObjectName() { return mObjectName; }
}
