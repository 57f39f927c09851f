// Stand-in for the cloud object-store SDK (a cloud store, not rebuilt; creating a client fails clearly): a listing of objects.
package com.oracle.bmc.objectstorage.model;

import java.util.List;

public interface ListObjects {
  List<ObjectSummary> getObjects();
}
