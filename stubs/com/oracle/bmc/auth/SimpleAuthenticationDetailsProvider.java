// Stand-in for the cloud object-store SDK (a cloud store, not rebuilt; creating a client fails clearly): the API key credentials of a user.
package com.oracle.bmc.auth;

import java.io.InputStream;

import com.google.common.base.Supplier;

public class SimpleAuthenticationDetailsProvider {
  public static class Builder {
    private final SimpleAuthenticationDetailsProvider mProvider = new SimpleAuthenticationDetailsProvider();

    public Builder tenantId(String pValue) {
      mProvider.mTenantId = pValue;
      return this;
    }

    public Builder userId(String pValue) {
      mProvider.mUserId = pValue;
      return this;
    }

    public Builder fingerprint(String pValue) {
      mProvider.mFingerprint = pValue;
      return this;
    }

    public Builder privateKeySupplier(Supplier<InputStream> pValue) {
      mProvider.mPrivateKeySupplier = pValue;
      return this;
    }

    public Builder passPhrase(String pValue) {
      mProvider.mPassPhrase = pValue;
      return this;
    }

    public SimpleAuthenticationDetailsProvider build() {
      return mProvider;
    }
  }

  private String mTenantId;
  private String mUserId;
  private String mFingerprint;
  /**
   * The key supplier and pass phrase are stored but have no getter in this stub, unlike the SDK
   * class, which gives the key through getPrivateKey.
   */
  private Supplier<InputStream> mPrivateKeySupplier;
  private String mPassPhrase;

  public static Builder builder() {
    return new Builder();
  }

  public String getTenantId() { return mTenantId; }
  public String getUserId() { return mUserId; }
  public String getFingerprint() { return mFingerprint; }
}
