// Stand-in for the cloud object-store SDK (a cloud store, not rebuilt; creating a client fails clearly): request to create a bucket.
package com.oracle.bmc.objectstorage.requests;

public class CreateBucketRequest {
  public static class Builder {
    private final CreateBucketRequest mRequest = new CreateBucketRequest();

    public Builder namespaceName(String pValue) {
      mRequest.mNamespaceName = pValue;
      return this;
    }

    public Builder createBucketDetails(com.oracle.bmc.objectstorage.model.CreateBucketDetails pValue) {
      mRequest.mCreateBucketDetails = pValue;
      return this;
    }

    public CreateBucketRequest build() {
      return mRequest;
    }
  }

  private String mNamespaceName;
  private com.oracle.bmc.objectstorage.model.CreateBucketDetails mCreateBucketDetails;

  public static Builder builder() {
    return new Builder();
  }

  public String getNamespaceName() { return mNamespaceName; }
  public com.oracle.bmc.objectstorage.model.CreateBucketDetails getCreateBucketDetails() { return mCreateBucketDetails; }
}
