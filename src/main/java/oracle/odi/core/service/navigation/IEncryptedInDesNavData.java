package oracle.odi.core.service.navigation;

/**
 * Read and write access to a single encrypted-in-DES boolean flag.
 */
public interface IEncryptedInDesNavData {
    boolean isEncryptedInDes();
    void setEncryptedInDes(boolean encryptedInDes);
}
