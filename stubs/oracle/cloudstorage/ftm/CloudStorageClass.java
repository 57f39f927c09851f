// Stand-in for the storage-cloud file-transfer client (a cloud store, not rebuilt; getting a manager fails clearly): storage classes of a container.
package oracle.cloudstorage.ftm;

public enum CloudStorageClass { Standard, Archive }
