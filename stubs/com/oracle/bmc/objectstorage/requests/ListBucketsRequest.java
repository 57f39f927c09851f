// Stand-in for the cloud object-store SDK (a cloud store, not rebuilt; creating a client fails clearly): request for one page of the buckets of a compartment.
package com.oracle.bmc.objectstorage.requests;

public class ListBucketsRequest {
  public static class Builder {
    private final ListBucketsRequest mRequest = new ListBucketsRequest();

    public Builder namespaceName(String pValue) {
      mRequest.mNamespaceName = pValue;
      return this;
    }

    public Builder compartmentId(String pValue) {
      mRequest.mCompartmentId = pValue;
      return this;
    }

    public Builder page(String pValue) {
      mRequest.mPage = pValue;
      return this;
    }

    public ListBucketsRequest build() {
      return mRequest;
    }
  }

  private String mNamespaceName;
  private String mCompartmentId;
  private String mPage;

  public static Builder builder() {
    return new Builder();
  }

  public String getNamespaceName() { return mNamespaceName; }
  public String getCompartmentId() { return mCompartmentId; }
  public String getPage() { return mPage; }
}
