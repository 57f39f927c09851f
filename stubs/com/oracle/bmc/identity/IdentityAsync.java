// Stand-in for the cloud object-store SDK (a cloud store, not rebuilt; creating a client fails clearly): asynchronous identity service.
package com.oracle.bmc.identity;

import java.util.concurrent.Future;
import com.oracle.bmc.identity.requests.GetTenancyRequest;
import com.oracle.bmc.identity.requests.GetUserRequest;
import com.oracle.bmc.identity.requests.ListCompartmentsRequest;
import com.oracle.bmc.identity.responses.GetTenancyResponse;
import com.oracle.bmc.identity.responses.GetUserResponse;
import com.oracle.bmc.identity.responses.ListCompartmentsResponse;

public interface IdentityAsync {
  /**
   * Handlers are Object here, not the SDK's AsyncHandler.
   */
  Future<GetTenancyResponse> getTenancy(GetTenancyRequest pRequest, Object pHandler);
  Future<GetUserResponse> getUser(GetUserRequest pRequest, Object pHandler);
  Future<ListCompartmentsResponse> listCompartments(ListCompartmentsRequest pRequest, Object pHandler);
  void setEndpoint(String pEndpoint);
  void close();
}
