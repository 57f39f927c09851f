// Stand-in for the cloud object-store SDK (a cloud store, not rebuilt; creating a client fails clearly): an error of a service call, with its HTTP status.
package com.oracle.bmc.model;

public class BmcException extends RuntimeException {
  private final int mStatusCode;

  public BmcException(int pStatusCode, String pMessage) {
    super(pMessage);
    mStatusCode = pStatusCode;
  }

  public int getStatusCode() { return mStatusCode; }
}
