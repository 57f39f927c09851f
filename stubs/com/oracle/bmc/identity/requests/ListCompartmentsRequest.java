// Stand-in for the cloud object-store SDK (a cloud store, not rebuilt; creating a client fails clearly): request for the compartments of a compartment.
package com.oracle.bmc.identity.requests;

public class ListCompartmentsRequest {
  public static class Builder {
    private final ListCompartmentsRequest mRequest = new ListCompartmentsRequest();

    public Builder compartmentId(String pValue) {
      mRequest.mCompartmentId = pValue;
      return this;
    }

    public ListCompartmentsRequest build() {
      return mRequest;
    }
  }

  private String mCompartmentId;

  public static Builder builder() {
    return new Builder();
  }

  public String getCompartmentId() { return mCompartmentId; }
}
