package oracle.odi.core.security.internal;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyStore;
import java.security.UnrecoverableKeyException;

import javax.crypto.spec.SecretKeySpec;

import oracle.odi.core.resources.Messages;
import oracle.security.pki.OracleSecretStoreException;

/**
 * The password protected wallet: a PKCS12 store (ewallet.p12) in a wallet directory. Each
 * credential is kept under its handle (a connect string, a login name, a key name) as two secret
 * entries, the name and the secret.
 */
public class PasswordProtectedWalletUtils
{
    private static final String WALLET_FILE_NAME = "ewallet.p12";
    private static final String NAME_SUFFIX = "/user";
    private static final String SECRET_SUFFIX = "/password";
    private static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * Creates an empty wallet in the directory pWalletDir. The secret entries of the store carry
     * no validity, so pExpiresInDays sets none.
     */
    public static void createWallet(String pWalletDir, char[] pWalletPwd, int pExpiresInDays)
        throws OracleSecretStoreException, IOException
    {
        File walletFile = getWalletFile(pWalletDir);
        if (walletFile.exists())
        {
            // An existing wallet is never overwritten.
            throw new WalletAlreadyExistsException(Messages.WALLET_EXISTS_ERROR);
        }
        // Creates the wallet directory and any missing parents.
        walletFile.getParentFile().mkdirs();
        try
        {
            KeyStore store = KeyStore.getInstance("PKCS12");
            // Loading from null starts an empty store; a KeyStore must be loaded before it can be
            // stored.
            store.load(null, null);
            storeWallet(store, walletFile, pWalletPwd);
        }
        catch (GeneralSecurityException e)
        {
            throw new OracleSecretStoreException(e.getMessage(), e);
        }
    }

    /**
     * Saves (or replaces) the name and the secret kept under the handle.
     */
    public static void saveGenericCredentials(String pWalletDir, char[] pWalletPwd, String pHandle, String pName,
        char[] pSecret) throws OracleSecretStoreException, IOException
    {
        try
        {
            KeyStore store = loadWallet(getWalletFile(pWalletDir), pWalletPwd);
            // Each entry is protected by the wallet password itself, the same password
            // readCredentials uses to read it.
            KeyStore.PasswordProtection protection = new KeyStore.PasswordProtection(pWalletPwd);
            // Handle "ORCL" gives the aliases "ORCL/user" and "ORCL/password". setEntry replaces
            // an entry that already has that alias.
            store.setEntry(pHandle + NAME_SUFFIX, new KeyStore.SecretKeyEntry(toKey(pName.toCharArray())), protection);
            store.setEntry(pHandle + SECRET_SUFFIX, new KeyStore.SecretKeyEntry(toKey(pSecret)), protection);
            // The file is rewritten only after both entries are set.
            storeWallet(store, getWalletFile(pWalletDir), pWalletPwd);
        }
        catch (GeneralSecurityException e)
        {
            throw new OracleSecretStoreException(e.getMessage(), e);
        }
    }

    /**
     * The name (index 0) and the secret (index 1) kept under the handle.
     */
    public static char[][] getGenericCredentials(String pWalletDir, char[] pWalletPwd, String pHandle)
        throws OracleSecretStoreException, IOException
    {
        char[][] credentials = readCredentials(getWalletFile(pWalletDir), pWalletPwd, pHandle);
        // A missing name or secret is an error here, whereas
        // getODIOracleDBConnectionUserNamePassword returns the nulls.
        if (credentials[0] == null || credentials[1] == null)
        {
            throw new OracleSecretStoreException("No credential for " + pHandle + " in the wallet " + pWalletDir);
        }
        return credentials;
    }

    /**
     * Removes the name and the secret kept under the handle.
     */
    public static void deleteGenericCredentials(String pWalletDir, char[] pWalletPwd, String pHandle)
        throws OracleSecretStoreException, IOException
    {
        try
        {
            KeyStore store = loadWallet(getWalletFile(pWalletDir), pWalletPwd);
            store.deleteEntry(pHandle + NAME_SUFFIX);
            store.deleteEntry(pHandle + SECRET_SUFFIX);
            storeWallet(store, getWalletFile(pWalletDir), pWalletPwd);
        }
        catch (GeneralSecurityException e)
        {
            throw new OracleSecretStoreException(e.getMessage(), e);
        }
    }

    /**
     * Saves the user and password of the master repository connection of a login, under the
     * login name.
     */
    public static void saveODIMasterReposCredentials(String pWalletDir, char[] pWalletPwd, String pLoginName,
        String pMasterUser, char[] pMasterPassword) throws OracleSecretStoreException, IOException
    {
        saveGenericCredentials(pWalletDir, pWalletPwd, pLoginName, pMasterUser, pMasterPassword);
    }

    /**
     * Tells whether the path names a password protected wallet: a PKCS12 file (.p12), or a
     * directory holding one.
     */
    public static boolean isWalletFile(String pPath)
    {
        // A ".p12" suffix, in any case, is enough even when no such file exists; any other path
        // must be a directory holding ewallet.p12.
        return pPath != null && (pPath.toLowerCase().endsWith(".p12") || getWalletFile(pPath).isFile());
    }

    public static boolean isWalletFileAccessible(String pPath)
    {
        // The path may be the wallet file or its directory.
        File file = toWalletFile(pPath);
        return file.isFile() && file.canRead();
    }

    /**
     * @return true if the password opens the wallet, false if it does not
     */
    public static boolean checkWalletPassword(String pPath, char[] pWalletPwd)
        throws OracleSecretStoreException, IOException
    {
        try
        {
            loadWallet(toWalletFile(pPath), pWalletPwd);
            return true;
        }
        catch (IOException e)
        {
            // KeyStore.load reports a wrong password as an IOException caused by
            // UnrecoverableKeyException. Other I/O failures, such as a missing file, are rethrown.
            if (e.getCause() instanceof UnrecoverableKeyException)
            {
                return false;
            }
            throw e;
        }
        catch (GeneralSecurityException e)
        {
            throw new OracleSecretStoreException(e.getMessage(), e);
        }
    }

    /**
     * The user (index 0) and password (index 1) kept for the database of a JDBC URL, under its
     * connect string (the part after '@'); both are null when the wallet has none.
     */
    public static char[][] getODIOracleDBConnectionUserNamePassword(String pPath, char[] pWalletPwd, String pJdbcUrl)
        throws OracleSecretStoreException, IOException
    {
        // "jdbc:oracle:thin:@host:1521/svc" gives "host:1521/svc". With no '@', indexOf gives -1
        // and the whole URL is used as the handle.
        String connectString = pJdbcUrl.substring(pJdbcUrl.indexOf('@') + 1);
        return readCredentials(toWalletFile(pPath), pWalletPwd, connectString);
    }

    private static char[][] readCredentials(File pWalletFile, char[] pWalletPwd, String pHandle)
        throws OracleSecretStoreException, IOException
    {
        try
        {
            KeyStore store = loadWallet(pWalletFile, pWalletPwd);
            Key name = store.getKey(pHandle + NAME_SUFFIX, pWalletPwd);
            Key secret = store.getKey(pHandle + SECRET_SUFFIX, pWalletPwd);
            // Each missing entry gives null at its index.
            return new char[][] { name == null ? null : toChars(name.getEncoded()),
                secret == null ? null : toChars(secret.getEncoded()) };
        }
        catch (GeneralSecurityException e)
        {
            throw new OracleSecretStoreException(e.getMessage(), e);
        }
    }

    private static File getWalletFile(String pWalletDir)
    {
        return new File(pWalletDir, WALLET_FILE_NAME);
    }

    private static File toWalletFile(String pPath)
    {
        File file = new File(pPath);
        // A directory means the ewallet.p12 inside it; any other path is taken as the file itself.
        return file.isDirectory() ? getWalletFile(pPath) : file;
    }

    private static KeyStore loadWallet(File pWalletFile, char[] pWalletPwd) throws GeneralSecurityException, IOException
    {
        KeyStore store = KeyStore.getInstance("PKCS12");
        InputStream in = new FileInputStream(pWalletFile);
        try
        {
            store.load(in, pWalletPwd);
        }
        finally
        {
            in.close();
        }
        return store;
    }

    private static void storeWallet(KeyStore pStore, File pWalletFile, char[] pWalletPwd)
        throws GeneralSecurityException, IOException
    {
        // Opening the stream empties the file, so it holds a complete store only once store()
        // returns.
        OutputStream out = new FileOutputStream(pWalletFile);
        try
        {
            pStore.store(out, pWalletPwd);
        }
        finally
        {
            out.close();
        }
    }

    private static SecretKeySpec toKey(char[] pValue)
    {
        // Values are stored as their UTF-8 bytes, so "é" becomes 2 bytes. toChars decodes them
        // back the same way.
        ByteBuffer bytes = UTF8.encode(CharBuffer.wrap(pValue));
        // The encoder's backing array can be longer than its output, so only the remaining bytes
        // are copied.
        byte[] encoded = new byte[bytes.remaining()];
        bytes.get(encoded);
        // The algorithm name only labels the key; the bytes are kept as they are.
        return new SecretKeySpec(encoded, "HmacSHA256");
    }

    private static char[] toChars(byte[] pEncoded)
    {
        CharBuffer chars = UTF8.decode(ByteBuffer.wrap(pEncoded));
        // The decoded buffer can have spare capacity, so only the remaining chars are copied.
        char[] value = new char[chars.remaining()];
        chars.get(value);
        return value;
    }
}
