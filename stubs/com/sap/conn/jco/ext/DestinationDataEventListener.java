// Stand-in for the SAP connector: told when a destination's settings change.
package com.sap.conn.jco.ext;

public interface DestinationDataEventListener {
  void deleted(String pDestinationName);
  void updated(String pDestinationName);
}
