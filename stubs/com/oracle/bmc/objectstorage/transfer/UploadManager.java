// Stand-in for the cloud object-store SDK (a cloud store, not rebuilt; creating a client fails clearly): uploads files with a client.
package com.oracle.bmc.objectstorage.transfer;

import java.io.File;

import com.oracle.bmc.model.BmcException;
import com.oracle.bmc.objectstorage.ObjectStorage;
import com.oracle.bmc.objectstorage.requests.PutObjectRequest;

public class UploadManager {
  public static class UploadRequest {
    public static class Builder {
      private final File mFile;
      private boolean mAllowOverwrite = true;

      Builder(File pFile) {
        mFile = pFile;
      }

      public Builder allowOverwrite(boolean pValue) {
        mAllowOverwrite = pValue;
        return this;
      }

      public UploadRequest build(PutObjectRequest pRequest) {
        return new UploadRequest(mFile, mAllowOverwrite, pRequest);
      }
    }

    private final File mFile;
    private final boolean mAllowOverwrite;
    private final PutObjectRequest mRequest;

    UploadRequest(File pFile, boolean pAllowOverwrite, PutObjectRequest pRequest) {
      mFile = pFile;
      mAllowOverwrite = pAllowOverwrite;
      mRequest = pRequest;
    }

    public static Builder builder(File pFile) {
      return new Builder(pFile);
    }
  }

  public static class UploadResponse {
  }

  private final ObjectStorage mClient;
  private final UploadConfiguration mConfig;

  public UploadManager(ObjectStorage pClient, UploadConfiguration pConfig) {
    mClient = pClient;
    mConfig = pConfig;
  }

  /**
   * In this stub, upload ignores its request and always throws a BmcException with status 0, where
   * the SDK sends the file to the bucket.
   */
  public UploadResponse upload(UploadRequest pRequest) {
    throw new BmcException(0, "The cloud object storage SDK is not available in this build");
  }
}
