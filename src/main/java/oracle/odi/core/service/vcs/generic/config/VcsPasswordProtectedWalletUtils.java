package oracle.odi.core.service.vcs.generic.config;

import java.io.File;
import java.io.IOException;

import oracle.odi.core.security.internal.PasswordProtectedWalletUtils;
import oracle.security.pki.OracleSecretStoreException;

/**
 * The password protected wallet that keeps the credentials of the version control connections,
 * each under its connect string (see PasswordProtectedWalletUtils).
 */
public class VcsPasswordProtectedWalletUtils
{
    /**
     * The wallet is always this one file inside the directory given as pWrl.
     */
    private static final String WALLET_FILE_NAME = "ewallet.p12";

    /**
     * The connect string under which the credential named pVcsStr of the repository of global id
     * pRepositoryId is kept.
     */
    public static String getConnectString(String pRepositoryId, String pVcsStr)
    {
        // For example, repository id "42" and credential name "SVN_PWD" give "SVN_PWD:42". Each
        // repository therefore keeps its own entry under the same credential name.
        return pVcsStr + ":" + pRepositoryId;
    }

    public static boolean doesWalletExist(String pWrl)
    {
        // Only checks that ewallet.p12 is present in the directory. It neither opens the wallet
        // nor checks its password.
        return getWalletFile(pWrl).exists();
    }

    /**
     * Creates an empty wallet in the directory pWrl.
     */
    public static void createWallet(String pWrl, char[] pWalletPwd, int pExpiresInDays)
                                                  throws OracleSecretStoreException, IOException
    {
        PasswordProtectedWalletUtils.createWallet(pWrl, pWalletPwd, pExpiresInDays);
    }

    /**
     * Saves (or replaces) the user name and password kept under the connect string.
     */
    public static void saveCredential(String pWrl, char[] pWalletPwd, String pConnectString,
                                      String pUserName, char[] pPassword)
                                                  throws OracleSecretStoreException, IOException
    {
        PasswordProtectedWalletUtils.saveGenericCredentials(pWrl, pWalletPwd, pConnectString, pUserName, pPassword);
    }

    /**
     * The user name (index 0) and password (index 1) kept under the connect string.
     */
    public static char[][] getCredential(String pWrl, char[] pWalletPwd, String pConnectString)
                                                  throws OracleSecretStoreException, IOException
    {
        return PasswordProtectedWalletUtils.getGenericCredentials(pWrl, pWalletPwd, pConnectString);
    }

    /**
     * Removes the credential kept under the connect string.
     */
    public static void deleteCredential(String pWrl, char[] pWalletPwd, String pConnectString)
                                                  throws OracleSecretStoreException, IOException
    {
        PasswordProtectedWalletUtils.deleteGenericCredentials(pWrl, pWalletPwd, pConnectString);
    }

    /**
     * pWrl is taken as a directory and the fixed file name is resolved against it.
     */
    private static File getWalletFile(String pWrl)
    {
        return new File(pWrl, WALLET_FILE_NAME);
    }
}
