// Stand-in for the cloud object-store SDK (a cloud store, not rebuilt; creating a client fails clearly): response with compartments.
package com.oracle.bmc.identity.responses;

import java.util.List;
import com.oracle.bmc.identity.model.Compartment;

public interface ListCompartmentsResponse {
  List<Compartment> getItems();
}
