// Stand-in for the storage-cloud file-transfer client (a cloud store, not rebuilt; getting a manager fails clearly): a session with the service.
package oracle.cloudstorage.api;

public interface ISession {
}
