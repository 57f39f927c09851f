// Stand-in for the cloud object-store SDK (a cloud store, not rebuilt; creating a client fails clearly): opens the private key file.
package com.oracle.bmc.auth;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

import com.google.common.base.Supplier;

public class SimplePrivateKeySupplier implements Supplier<InputStream> {
  private final String mPath;

  public SimplePrivateKeySupplier(String pPath) {
    mPath = pPath;
  }

  @Override
  public InputStream get() {
    try {
      return new FileInputStream(mPath);
    } catch (FileNotFoundException e) {
      throw new IllegalStateException("Private key file not found: " + mPath, e);
    }
  }
}
