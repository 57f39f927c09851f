package oracle.odi.runtime.oozie.util;

/**
 * Constants shared by the Oozie workflow generation and execution classes.
 */
public interface IOdiOozieConstants
{
    /** Directory of the local copy of the ODI credential wallet, under the temporary directory. */
    public static final String PATH_LOCAL_ODI_CRED_WALLET = "/odi_cred_wallet";
}
