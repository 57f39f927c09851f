// Stand-in for the cloud object-store SDK (a cloud store, not rebuilt; creating a client fails clearly): request for the namespace of the tenancy.
package com.oracle.bmc.objectstorage.requests;

public class GetNamespaceRequest {
  public static class Builder {
    private final GetNamespaceRequest mRequest = new GetNamespaceRequest();


    public GetNamespaceRequest build() {
      return mRequest;
    }
  }



  public static Builder builder() {
    return new Builder();
  }


}
