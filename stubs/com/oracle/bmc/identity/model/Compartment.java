// Stand-in for the cloud object-store SDK (a cloud store, not rebuilt; creating a client fails clearly): a compartment.
package com.oracle.bmc.identity.model;

public interface Compartment {
  String getId();
}
