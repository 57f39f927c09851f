// Stand-in for the cloud object-store SDK (a cloud store, not rebuilt; creating a client fails clearly): response with an object's content.
package com.oracle.bmc.objectstorage.responses;

import java.io.InputStream;

public interface GetObjectResponse {
  InputStream getInputStream();
}
