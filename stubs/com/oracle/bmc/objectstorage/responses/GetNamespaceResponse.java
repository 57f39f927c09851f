// Stand-in for the cloud object-store SDK (a cloud store, not rebuilt; creating a client fails clearly): response with the namespace name.
package com.oracle.bmc.objectstorage.responses;

public interface GetNamespaceResponse {
  String getValue();
}
