// Stand-in for the cloud object-store SDK (a cloud store, not rebuilt; creating a client fails clearly): object storage service.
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

public interface ObjectStorage {
  GetNamespaceResponse getNamespace(GetNamespaceRequest pRequest);
  ListBucketsResponse listBuckets(ListBucketsRequest pRequest);
  ListObjectsResponse listObjects(ListObjectsRequest pRequest);
  GetObjectResponse getObject(GetObjectRequest pRequest);
  /**
   * In this stub, deleteObject, createBucket, deleteBucket and getBucket return plain Object,
   * where the SDK returns a response type of its own for each.
   */
  Object deleteObject(DeleteObjectRequest pRequest);
  Object createBucket(CreateBucketRequest pRequest);
  Object deleteBucket(DeleteBucketRequest pRequest);
  Object getBucket(GetBucketRequest pRequest);
  void close();
}
