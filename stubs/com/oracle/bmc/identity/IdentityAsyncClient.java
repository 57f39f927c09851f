// Stand-in for the cloud object-store SDK (a cloud store, not rebuilt; creating a client fails clearly): asynchronous identity client.
package com.oracle.bmc.identity;

import java.util.concurrent.Future;
import com.oracle.bmc.identity.requests.GetTenancyRequest;
import com.oracle.bmc.identity.requests.GetUserRequest;
import com.oracle.bmc.identity.requests.ListCompartmentsRequest;
import com.oracle.bmc.identity.responses.GetTenancyResponse;
import com.oracle.bmc.identity.responses.GetUserResponse;
import com.oracle.bmc.identity.responses.ListCompartmentsResponse;
import com.oracle.bmc.auth.SimpleAuthenticationDetailsProvider;
import com.oracle.bmc.model.BmcException;

public class IdentityAsyncClient implements IdentityAsync {
  /**
   * In this stub, constructing always throws a BmcException with status 0, unlike the SDK, which
   * builds a working client from the credentials.
   */
  public IdentityAsyncClient(SimpleAuthenticationDetailsProvider pProvider) {
    throw notAvailable();
  }

  private static BmcException notAvailable() {
    return new BmcException(0, "The cloud object storage SDK is not available in this build");
  }

  @Override
  public Future<GetTenancyResponse> getTenancy(GetTenancyRequest pRequest, Object pHandler) {
    throw notAvailable();
  }

  @Override
  public Future<GetUserResponse> getUser(GetUserRequest pRequest, Object pHandler) {
    throw notAvailable();
  }

  @Override
  public Future<ListCompartmentsResponse> listCompartments(ListCompartmentsRequest pRequest, Object pHandler) {
    throw notAvailable();
  }

  @Override
  public void setEndpoint(String pEndpoint) {
    throw notAvailable();
  }

  @Override
  public void close() {
    throw notAvailable();
  }
}
