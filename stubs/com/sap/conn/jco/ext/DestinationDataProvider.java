// Stand-in for the SAP connector: supplies destination settings (the connector itself, a remote-system client, is not rebuilt).
package com.sap.conn.jco.ext;

import java.util.Properties;

public interface DestinationDataProvider {
  Properties getDestinationProperties(String pDestinationName);
  void setDestinationDataEventListener(DestinationDataEventListener pListener);
  boolean supportsEvents();
}
