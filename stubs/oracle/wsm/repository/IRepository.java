// Stand-in for the web-service policy manager (its policy store is not rebuilt; reaching it fails clearly): a policy repository.
package oracle.wsm.repository;

public interface IRepository {
}
