package oracle.odi.setup.restricted;

import com.torrorix.tools.core.SnpsStringTools;

import java.security.GeneralSecurityException;
import java.sql.Connection;
import java.util.Arrays;
import java.util.List;

import oracle.odi.core.security.cryptography.CryptoUtil;
import oracle.odi.core.security.cryptography.IOdiCipher;
import oracle.odi.core.security.internal.ODIJpsHelper;
import oracle.odi.core.security.internal.SubjectObject;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.SingleConnectionDataSource;

public abstract class RepositorySetupUtil {

  /**
   * Checks that the given user is a Supervisor in the Master Repository reached through
   * the given connection, and that the given password is his password.
   * 
   * In external authentication mode the user is authenticated through JPS. Otherwise the
   * stored encrypted password is verified with the given {@link IOdiCipher}, or decoded
   * with the legacy decoding when no cipher is given.
   */
  
  public static boolean checkUserIsSupervisorOnPreviousRepository(Connection pConnectionToMasterRepository, String pUsername, char[] pPassword, IOdiCipher masterCipher) {  
    // With the second argument true, close() calls leave the caller's connection open; the caller
    // still owns it.
    SingleConnectionDataSource ds = new SingleConnectionDataSource(pConnectionToMasterRepository, true); 
    JdbcTemplate jdbcTemplate = new JdbcTemplate(ds);
    List<String> encPasswords = jdbcTemplate.queryForList("SELECT PASS FROM SNP_USER WHERE WUSER_NAME = ? AND AUT_SUPERVISOR = '1'", new Object[] {pUsername}, String.class);
    // An unknown user, or a user without the supervisor flag, is rejected before any password work
    // is done.
    if (encPasswords.size() == 0) return false;
    boolean isExternaAuth = RepositorySetupUtil.isReposInExternalAuthMode(jdbcTemplate);
    // In external mode the stored password is not used; success means only that JPS created a
    // subject for these credentials. The subject is then logged out, and any failure to log out is
    // ignored.
    if (isExternaAuth) {
      SubjectObject theSubjectObj = null;
      try {
          theSubjectObj = ODIJpsHelper.createSubject(pUsername, pPassword);
      } catch (Exception e) {
          return false;
      }
      
      try
      {
        if (theSubjectObj != null)
          theSubjectObj.mContext.logout();
      }
      catch (Exception ignoredException)
      {
      }
      return true;
    } else {
      String encryptedPass = encPasswords.get(0);
      // This is only reached when both the stored and the given password are null.
      if (encryptedPass == null && pPassword == null) {
        // A null stored password matches a null given password
        return true;
      }
      char[] decyphered = null;
      try {
        if(masterCipher == null){ // security backward support 
          decyphered = encryptedPass == null ? null : SnpsStringTools.snpsDecode_backward_support(encryptedPass.toCharArray(), null);
        }
        else {
          boolean result = false;
          // When verification fails with a GeneralSecurityException, the code falls back to
          // decrypting the stored value and comparing it in plain form below.
          try {
              result = CryptoUtil.verifyPassword(pPassword, encryptedPass.toCharArray(), masterCipher);
              return result;
          } catch (GeneralSecurityException e) {
              decyphered = encryptedPass == null ? null : masterCipher.decryptPassword(encryptedPass.toCharArray());
          }
        }
      }
      catch(Exception e) {
        // Any decode failure is rethrown as an unchecked SecurityException rather than returned as
        // false.
        throw new SecurityException(e);
      }
  
      boolean equals = Arrays.equals(decyphered, pPassword);
      // The decoded password is overwritten so that it does not stay in memory after the
      // comparison.
      if (decyphered != null)
        Arrays.fill(decyphered, ' ');
      return equals;
      
    }
  }

  /**
   * Returns true only when the first row of SNP_LOC_REP holds "1", ignoring surrounding spaces. No
   * rows, a null value or a query error all yield false.
   */
  private static boolean isReposInExternalAuthMode(JdbcTemplate jdbcTemplate)
  {
    try
    {
      List<String> isExternalAuths = jdbcTemplate.queryForList("SELECT IND_EXTERNAL_AUTH FROM SNP_LOC_REP", String.class);
      String isExternalAuth = isExternalAuths.get(0).trim();
      if (isExternalAuth.equals("1"))
        return true;
      return false;
    }
    catch (Exception ex) {
    }
    return false;
  }
}
