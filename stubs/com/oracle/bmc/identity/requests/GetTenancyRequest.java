// Stand-in for the cloud object-store SDK (a cloud store, not rebuilt; creating a client fails clearly): request for a tenancy.
package com.oracle.bmc.identity.requests;

public class GetTenancyRequest {
  public static class Builder {
    private final GetTenancyRequest mRequest = new GetTenancyRequest();

    public Builder tenancyId(String pValue) {
      mRequest.mTenancyId = pValue;
      return this;
    }

    public GetTenancyRequest build() {
      return mRequest;
    }
  }

  private String mTenancyId;

  public static Builder builder() {
    return new Builder();
  }

  public String getTenancyId() { return mTenancyId; }
}
