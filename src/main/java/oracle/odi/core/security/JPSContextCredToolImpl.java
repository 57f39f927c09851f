package oracle.odi.core.security;

import oracle.security.jps.JpsContext;
import oracle.security.jps.JpsContextFactory;
import oracle.security.jps.service.credstore.CredentialFactory;
import oracle.security.jps.service.credstore.CredentialStore;
import oracle.security.jps.service.credstore.PasswordCredential;

/**
 * Tool for stashing credential (user name and user password) to Oracle Credential Store Framework (CSF) wallet file.
 * Generated wallet file is resided in ./cwallet.sso.
 */
final public class JPSContextCredToolImpl {

  /**
   * Manage JPS Context Credential item.
   * 
   * @param pMap bootstrap.security.principal.map to identify the one of the maps inside Oracle CSF wallet file.
   * @param pKey bootstrap.security.principal.key to identify the one of the entries inside the map of "pMap".
   * @param pUserName User's Name.
   * @param pUserPassword User's Password.
   */
  public static void manageJPSContextCred(final String pMap, final String pKey, final String pUserName, final char[] pUserPassword) {

    // Declared outside the try block, but it is only read inside it.
    PasswordCredential pc = null;

    try {
      // Obtain the current context
      final JpsContextFactory ctxFactory = JpsContextFactory.getContextFactory();
      final JpsContext ctx = ctxFactory.getContext();
      // DB csf File - ./cwallet.sso
      // Obtain the instance of the credential store service
      // Note: The configured credential store should have write support
      final CredentialStore store = ctx.getServiceInstance(CredentialStore.class);

      // Create the credential to be inserted for a user
      pc = CredentialFactory.newPasswordCredential(pUserName, pUserPassword);

      // setCredential is used for a new map/key pair and resetCredential for an existing one.
      // Running the tool again with the same map and key therefore overwrites the stored user and
      // password instead of failing.
      if (!store.containsCredential(pMap, pKey)) {
        store.setCredential(pMap, pKey, pc);
      }
      else {
        store.resetCredential(pMap, pKey, pc);
      }

      // This message is printed only after the store call has returned without throwing.
      System.out.println("The credential has been successfully added to the Oracle wallet file: ./cwallet.sso.");

      System.out
          .println("Please update your jps-config.xml file accordingly on values of the two properties: bootstrap.security.principal.map, bootstrap.security.principal.key");
    }
    catch (Exception e) {
      e.printStackTrace();
      System.out.println("JPS Context Credential tool received an exception:" + e);
      // Any failure ends the whole JVM with status 1, so callers that embed this method do not
      // regain control after an error.
      System.exit(1);
    }

  }

}
