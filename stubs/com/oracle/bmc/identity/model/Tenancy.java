// Stand-in for the cloud object-store SDK (a cloud store, not rebuilt; creating a client fails clearly): a tenancy.
package com.oracle.bmc.identity.model;

public interface Tenancy {
  String getName();
}
