// Stand-in for the cloud object-store SDK (a cloud store, not rebuilt; creating a client fails clearly): object storage client.
package com.oracle.bmc.objectstorage;

import com.oracle.bmc.objectstorage.requests.CreateBucketRequest;
import com.oracle.bmc.objectstorage.requests.DeleteBucketRequest;
import com.oracle.bmc.objectstorage.requests.DeleteObjectRequest;
import com.oracle.bmc.objectstorage.requests.GetBucketRequest;
import com.oracle.bmc.objectstorage.requests.GetNamespaceRequest;
import com.oracle.bmc.objectstorage.requests.GetObjectRequest;
import com.oracle.bmc.objectstorage.requests.ListBucketsRequest;
import com.oracle.bmc.objectstorage.requests.ListObjectsRequest;
import com.oracle.bmc.objectstorage.responses.GetNamespaceResponse;
import com.oracle.bmc.objectstorage.responses.GetObjectResponse;
import com.oracle.bmc.objectstorage.responses.ListBucketsResponse;
import com.oracle.bmc.objectstorage.responses.ListObjectsResponse;
import com.oracle.bmc.auth.SimpleAuthenticationDetailsProvider;
import com.oracle.bmc.model.BmcException;

public class ObjectStorageClient implements ObjectStorage {
  /**
   * In this stub, the constructor always throws a BmcException with status 0, so no instance ever
   * exists and the methods below are never reached; the SDK builds a client that calls the
   * service.
   */
  public ObjectStorageClient(SimpleAuthenticationDetailsProvider pProvider) {
    throw notAvailable();
  }

  private static BmcException notAvailable() {
    return new BmcException(0, "The cloud object storage SDK is not available in this build");
  }

  public void setRegion(String pRegionId) {
    throw notAvailable();
  }

  @Override
  public GetNamespaceResponse getNamespace(GetNamespaceRequest pRequest) {
    throw notAvailable();
  }

  @Override
  public ListBucketsResponse listBuckets(ListBucketsRequest pRequest) {
    throw notAvailable();
  }

  @Override
  public ListObjectsResponse listObjects(ListObjectsRequest pRequest) {
    throw notAvailable();
  }

  @Override
  public GetObjectResponse getObject(GetObjectRequest pRequest) {
    throw notAvailable();
  }

  @Override
  public Object deleteObject(DeleteObjectRequest pRequest) {
    throw notAvailable();
  }

  @Override
  public Object createBucket(CreateBucketRequest pRequest) {
    throw notAvailable();
  }

  @Override
  public Object deleteBucket(DeleteBucketRequest pRequest) {
    throw notAvailable();
  }

  @Override
  public Object getBucket(GetBucketRequest pRequest) {
    throw notAvailable();
  }

  @Override
  public void close() {
    throw notAvailable();
  }
}
