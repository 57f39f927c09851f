// Stand-in for the cloud object-store SDK (a cloud store, not rebuilt; creating a client fails clearly): response with a tenancy.
package com.oracle.bmc.identity.responses;

import com.oracle.bmc.identity.model.Tenancy;

public interface GetTenancyResponse {
  Tenancy getTenancy();
}
