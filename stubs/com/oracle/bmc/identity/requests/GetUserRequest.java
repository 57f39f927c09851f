// Stand-in for the cloud object-store SDK (a cloud store, not rebuilt; creating a client fails clearly): request for a user.
package com.oracle.bmc.identity.requests;

public class GetUserRequest {
  public static class Builder {
    private final GetUserRequest mRequest = new GetUserRequest();

    public Builder userId(String pValue) {
      mRequest.mUserId = pValue;
      return this;
    }

    public GetUserRequest build() {
      return mRequest;
    }
  }

  private String mUserId;

  public static Builder builder() {
    return new Builder();
  }

  public String getUserId() { return mUserId; }
}
