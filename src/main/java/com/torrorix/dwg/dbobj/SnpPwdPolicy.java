package com.torrorix.dwg.dbobj;

import com.torrorix.core.SecurityAccessException;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.sql.SnpsQuery;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import oracle.odi.core.resources.Messages;
import oracle.odi.core.security.PasswordPolicyNotMatchedException;

/**
 * Password policies of the master repository. The code shows no layout for them, so this class uses a plain one:
 * SNP_PWD_POLICY (POLICY_NAME, IND_ACTIVE, PWD_PATTERN) holds one row per policy, and an active policy ('1') is
 * respected when its Java regular expression PWD_PATTERN matches the whole password; SNP_PWD_PARAM
 * (PARAM_NAME, PARAM_VALUE) holds the settings PWD_DURABILITY (days a password lasts, 0 for ever), PWD_DIFF ('1' when
 * a new password must differ from the old one) and INVALID_LOGIN_ATTEMPTS.
 */
public class SnpPwdPolicy {
  public static final String PARAM_PWD_DURABILITY = "PWD_DURABILITY";
  public static final String PARAM_PWD_DIFF = "PWD_DIFF";
  public static final String PARAM_INVALID_LOGIN_ATTEMPTS = "INVALID_LOGIN_ATTEMPTS";
  public static final int DEFAULT_INVALID_LOGIN_ATTEMPTS = 5;

  /**
   * Checks pPassword against every active policy.
   * @throws PasswordPolicyNotMatchedException naming the first policy that the password does not match.
   */
  public static void areUserPwdPoliciesRespected(String pUserName, char[] pPassword, DwgConnectConnection pRepositoryConnection, DwgConnectConnection pSecurityConnection, DwgSecurityManager pSecurityToken) throws PasswordPolicyNotMatchedException
  {
    // Matching against a regular expression needs a CharSequence, so the characters are copied
    // into one String that every policy below tests.
    String pwd = new String(pPassword);
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(pSecurityConnection.getConnectConnection());
    qry_work.setSqlTxt("select POLICY_NAME, PWD_PATTERN from SNP_PWD_POLICY where IND_ACTIVE=:IND_ACTIVE order by POLICY_NAME");
    // Only rows whose IND_ACTIVE is exactly '1' are checked, in POLICY_NAME order, so a failure
    // names the alphabetically first failing policy.
    qry_work.addParam("1", Types.VARCHAR, "IND_ACTIVE");
    try {
      try {
        ResultSet rs = qry_work.executeQuery();
        while (rs.next()) {
          String pattern = rs.getString(2);
          // A NULL pattern always passes. matches() tests the whole password: with ".{8,}",
          // "abcdefgh" passes and "abc" fails. An invalid pattern throws PatternSyntaxException,
          // which the SQLException handler does not catch.
          if (pattern != null && !pwd.matches(pattern))
            throw new PasswordPolicyNotMatchedException(rs.getString(1), Messages.ERR_SECURITY_PASSWORD_POLICY_IS_NOT_MATCHED, rs.getString(1));
        }
      }
      finally {
        // The query is closed before a mismatch exception leaves the method.
        qry_work.close();
      }
    }
    catch (SQLException e) {
      // Database failures leave as SecurityAccessException, never as a policy mismatch.
      throw new SecurityAccessException(e);
    }
  }

  /**
   * Returns the number of days a new password lasts, 0 when passwords do not expire.
   */
  public static int getPwdDurability(DwgConnectConnection pSecurityConnection, DwgSecurityManager pSecurityToken) throws SQLException
  {
    String value = getParam(PARAM_PWD_DURABILITY, pSecurityConnection);
    // No row gives 0, meaning no expiry. Blanks are trimmed, so " 90 " gives 90. A non-numeric
    // value throws NumberFormatException.
    return value == null ? 0 : Integer.parseInt(value.trim());
  }

  /**
   * Tells whether a new password must differ from the current one.
   */
  public static boolean isNeedToBeDifferent(DwgConnectConnection pSecurityConnection, DwgSecurityManager pSecurityToken) throws SQLException
  {
    // Only the exact value "1" requires a change. A missing row, NULL, or " 1" (not trimmed here)
    // does not.
    return "1".equals(getParam(PARAM_PWD_DIFF, pSecurityConnection));
  }

  /**
   * Returns the number of failed logins allowed before an account is locked.
   */
  public static int getInvalidLoginAttemptsAllowed(DwgConnectConnection pSecurityConnection, DwgSecurityManager pSecurityToken) throws SQLException
  {
    String value = getParam(PARAM_INVALID_LOGIN_ATTEMPTS, pSecurityConnection);
    return value == null ? DEFAULT_INVALID_LOGIN_ATTEMPTS : Integer.parseInt(value.trim());
  }

  /**
   * Returns null both when no row has this name and when its PARAM_VALUE is NULL.
   */
  private static String getParam(String pName, DwgConnectConnection pSecurityConnection) throws SQLException
  {
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(pSecurityConnection.getConnectConnection());
    qry_work.setSqlTxt("select PARAM_VALUE from SNP_PWD_PARAM where PARAM_NAME=:PARAM_NAME");
    qry_work.addParam(pName, Types.VARCHAR, "PARAM_NAME");
    try {
      ResultSet rs = qry_work.executeQuery();
      return rs.next() ? rs.getString(1) : null;
    }
    finally {
      qry_work.close();
    }
  }
}
