package oracle.odi.core.service.vcs.generic.config;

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

import javax.crypto.spec.SecretKeySpec;

import oracle.odi.core.resources.Messages;
import oracle.odi.core.security.internal.WalletAlreadyExistsException;
import oracle.security.pki.OracleSecretStoreException;

/**
 * The password protected wallet that keeps the credentials of the version control connections:
 * a PKCS12 store (ewallet.p12) in the wallet directory. Each credential is kept under its connect
 * string as two secret entries, the user name and the password.
 */
public class VcsPasswordProtectedWalletUtils
{
    private static final String WALLET_FILE_NAME = "ewallet.p12";
    private static final String USER_SUFFIX = "/user";
    private static final String PASSWORD_SUFFIX = "/password";
    private static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * The connect string under which the credential named pVcsStr of the repository of global id
     * pRepositoryId is kept.
     */
    public static String getConnectString(String pRepositoryId, String pVcsStr)
    {
        return pVcsStr + ":" + pRepositoryId;
    }

    public static boolean doesWalletExist(String pWrl)
    {
        return getWalletFile(pWrl).exists();
    }

    /**
     * Creates an empty wallet in the directory pWrl. The secret entries of the store carry no
     * validity, so pExpiresInDays sets none.
     */
    public static void createWallet(String pWrl, char[] pWalletPwd, int pExpiresInDays)
                                                  throws OracleSecretStoreException, IOException
    {
        File walletFile = getWalletFile(pWrl);
        if (walletFile.exists())
        {
            throw new WalletAlreadyExistsException(Messages.WALLET_EXISTS_ERROR);
        }
        walletFile.getParentFile().mkdirs();
        try
        {
            KeyStore store = KeyStore.getInstance("PKCS12");
            store.load(null, null);
            storeWallet(store, walletFile, pWalletPwd);
        }
        catch (GeneralSecurityException e)
        {
            throw new OracleSecretStoreException(e.getMessage(), e);
        }
    }

    /**
     * Saves (or replaces) the user name and password kept under the connect string.
     */
    public static void saveCredential(String pWrl, char[] pWalletPwd, String pConnectString,
                                      String pUserName, char[] pPassword)
                                                  throws OracleSecretStoreException, IOException
    {
        try
        {
            KeyStore store = loadWallet(pWrl, pWalletPwd);
            KeyStore.PasswordProtection protection = new KeyStore.PasswordProtection(pWalletPwd);
            store.setEntry(pConnectString + USER_SUFFIX,
                           new KeyStore.SecretKeyEntry(toKey(pUserName.toCharArray())), protection);
            store.setEntry(pConnectString + PASSWORD_SUFFIX,
                           new KeyStore.SecretKeyEntry(toKey(pPassword)), protection);
            storeWallet(store, getWalletFile(pWrl), pWalletPwd);
        }
        catch (GeneralSecurityException e)
        {
            throw new OracleSecretStoreException(e.getMessage(), e);
        }
    }

    /**
     * The user name (index 0) and password (index 1) kept under the connect string.
     */
    public static char[][] getCredential(String pWrl, char[] pWalletPwd, String pConnectString)
                                                  throws OracleSecretStoreException, IOException
    {
        try
        {
            KeyStore store = loadWallet(pWrl, pWalletPwd);
            Key user = store.getKey(pConnectString + USER_SUFFIX, pWalletPwd);
            Key password = store.getKey(pConnectString + PASSWORD_SUFFIX, pWalletPwd);
            if (user == null || password == null)
            {
                throw new OracleSecretStoreException("No credential for " + pConnectString + " in the wallet " + pWrl);
            }
            return new char[][] { toChars(user.getEncoded()), toChars(password.getEncoded()) };
        }
        catch (GeneralSecurityException e)
        {
            throw new OracleSecretStoreException(e.getMessage(), e);
        }
    }

    /**
     * Removes the credential kept under the connect string.
     */
    public static void deleteCredential(String pWrl, char[] pWalletPwd, String pConnectString)
                                                  throws OracleSecretStoreException, IOException
    {
        try
        {
            KeyStore store = loadWallet(pWrl, pWalletPwd);
            store.deleteEntry(pConnectString + USER_SUFFIX);
            store.deleteEntry(pConnectString + PASSWORD_SUFFIX);
            storeWallet(store, getWalletFile(pWrl), pWalletPwd);
        }
        catch (GeneralSecurityException e)
        {
            throw new OracleSecretStoreException(e.getMessage(), e);
        }
    }

    private static File getWalletFile(String pWrl)
    {
        return new File(pWrl, WALLET_FILE_NAME);
    }

    private static KeyStore loadWallet(String pWrl, char[] pWalletPwd) throws GeneralSecurityException, IOException
    {
        KeyStore store = KeyStore.getInstance("PKCS12");
        InputStream in = new FileInputStream(getWalletFile(pWrl));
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
        ByteBuffer bytes = UTF8.encode(CharBuffer.wrap(pValue));
        byte[] encoded = new byte[bytes.remaining()];
        bytes.get(encoded);
        return new SecretKeySpec(encoded, "HmacSHA256");
    }

    private static char[] toChars(byte[] pEncoded)
    {
        CharBuffer chars = UTF8.decode(ByteBuffer.wrap(pEncoded));
        char[] value = new char[chars.remaining()];
        chars.get(value);
        return value;
    }
}
