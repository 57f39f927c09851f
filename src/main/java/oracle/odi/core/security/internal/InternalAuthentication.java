/*
 * Extends Authentication with a per-thread switch that turns security checks off, plus access to
 * the export key and VCS key held in the master repository. setSecurityCheckDisabled, doPrivileged
 * and getSecurityContainer set the thread-local flag that securityDisabled() reads, and the first
 * also mirrors the switch on the DWG security manager. The export key methods read and write the
 * current user's EXPORT_KEY row in SNP_USR_PREFERENCE, opening a new connection from the
 * repository data source on each call and closing it in finally. Both keys are kept in memory only
 * as transient-cipher text, and these cached values and flags are plain fields shared by every
 * thread using this instance.
 */
package oracle.odi.core.security.internal;

import com.torrorix.dwg.DwgObject;
import com.torrorix.dwg.dbobj.SnpUser;
import com.torrorix.security.AbstractSecurityManager;
import com.torrorix.security.DefaultDwgSecurityManager;
import com.torrorix.security.DwgSecurityManager;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.UUID;

import javax.sql.DataSource;

import oracle.odi.core.OdiInstance;
import oracle.odi.core.security.Authentication;
import oracle.odi.core.security.cryptography.CipherFactory;
import oracle.odi.core.security.cryptography.IOdiCipher;
import oracle.odi.domain.IRepositoryEntity;
import oracle.odi.domain.runtime.scenario.OdiScenario;

public class InternalAuthentication extends Authentication
{
  // per-thread flag; a non-null value means security checks are disabled
  private ThreadLocal securityDisabled = new ThreadLocal();
  // VCS key, kept encrypted with the transient cipher
  private char[] mVcsKeyCipherText = null;

  /**
   * Caches whether the current user has an EXPORT_KEY preference row; it is set by the count query
   * and by a successful save.
   */
  private boolean mIsExportKeyUserPrefSaved = false;

  /**
   * Transient-cipher encryption of the last key passed to saveCurrentUserExportKey, or null after
   * saving null.
   */
  private char[] mCurrentUserSavedExportKeyCipherText = null;

  public InternalAuthentication(DwgSecurityManager dwgSecMgr, 
                                oracle.odi.core.security.SecurityManager secMgr, 
                                OdiInstance pOdiInstance)
  {
    super(dwgSecMgr, secMgr, pOdiInstance);
  }
  
  public DwgSecurityManager getDwgSecurityManager()
  {
    return mDwgSecMgr;
  }
  
  public oracle.odi.core.security.SecurityManager getSecurityManager()
  {
    return mSecMgr;
  }
  
  public void setDwgSecurityManager(DwgSecurityManager dwgsecmgr)
  {
    mDwgSecMgr = dwgsecmgr;
  }

  /**
   * The cast requires the DWG security manager to be a DefaultDwgSecurityManager, otherwise it
   * throws ClassCastException. Enabling sets the thread flag before the manager's, disabling
   * clears the manager first and then removes this thread's entry.
   */
  public void setSecurityCheckDisabled(boolean pToDisable)
  {
    if (pToDisable)
    {
      securityDisabled.set(Boolean.TRUE);
      ((DefaultDwgSecurityManager)getDwgSecurityManager()).setSecurityCheckDisabled(true);
    }
    else
    {
      ((DefaultDwgSecurityManager)getDwgSecurityManager()).setSecurityCheckDisabled(false);
      securityDisabled.set(null);
      securityDisabled.remove(); // clears this thread's value
    }
  }

  /**
   * True while the calling thread holds any non-null value, which must be a Boolean for the cast
   * to succeed.
   */
  protected boolean securityDisabled()
  {
    Boolean disabled = (Boolean)securityDisabled.get();
    return disabled != null;
  }
  
  protected IRepositoryEntity getSecurityContainer(IRepositoryEntity pEntity)
  {
    // security is disabled while the container is resolved, then the previous
    // state is restored
    Object oldValue =  securityDisabled.get();
    try
    {
      securityDisabled.set(Boolean.TRUE);
      
      // Scenarios are resolved through getSecurityContainerForScenario, any other entity is asked
      // for its own container, and a null entity yields null.
      if (pEntity instanceof OdiScenario)
        return getSecurityContainerForScenario((OdiScenario)pEntity);
      else
        return pEntity == null ? null : pEntity.getSecurityContainer();
    }
    finally
    {
      // Restoring the earlier value instead of clearing it keeps checks disabled when this runs
      // inside doPrivileged or a disabled section.
      securityDisabled.set(oldValue);
    }
  }
  
  /**
   * Runs the action with this thread's checks disabled; the finally block clears the flag even
   * when the action throws.
   */
  public Object doPrivileged(PrivilegedAction pAction)
  {
    securityDisabled.set(Boolean.TRUE);
    try
    {
      return pAction.doAction();
    }
    finally
    {
      securityDisabled.set(null); // because we begin with null, assume that we
      // should end with null
    }
  }
  
  /**
   * After the parent closes, this thread's flag entry is dropped so the thread-local keeps nothing
   * for it.
   */
  public void close()
  {
    super.close();    
    securityDisabled.set(null);
    securityDisabled.remove(); // clears this thread's value
  }
  
  // return in plain text format, not encrypted
  // return null if there is none.
  public char[] getCurrentUserSavedExportKey()
  {
    SnpUser currentUser = ((AbstractSecurityManager) getDwgSecurityManager()).getUser();
    if (currentUser == null)
      return null;
    
    // When the flag is set, the cached copy is decrypted and returned without touching the
    // repository; otherwise the stored row is read.
    if (mIsExportKeyUserPrefSaved == true)
    {
      try
      {
        IOdiCipher cipher = CipherFactory.getOdiTransientCipher();       
        char[] clearPass = cipher.decryptPassword(mCurrentUserSavedExportKeyCipherText);
        return clearPass;
      }
      catch(SecurityException xSe)
      {
        throw new SecurityException(xSe);
      }
      catch(GeneralSecurityException xGse)
      {
        throw new SecurityException(xGse);
      }
    }
    
    Connection conn = null;     
    try
    {      
      // Only the first matching row is read, and both a missing row and a SQL null value give
      // null; the result is not cached.
      DataSource ds = mOdiInstance.getMasterRepository().getDataSource();
      conn = ds.getConnection();
      if (null == conn)
        return null;
      
      String query = "select PREF_VALUE from SNP_USR_PREFERENCE where PREF_KEY=? and I_WUSER=?";
      PreparedStatement stmt = conn.prepareStatement(query);
      stmt.setString(1, "EXPORT_KEY");
      stmt.setInt(2, currentUser.getIWuser().getValue());
      ResultSet rset = stmt.executeQuery();
      String export_key = null;
      if (rset.next())
      {
        export_key = rset.getString(1); 
      }
     
      // Closing the statement also closes its result set under JDBC rules.
      stmt.close();
      if (export_key == null)
        return null;
      
      return export_key.toCharArray();
    }
    catch(SQLException sqle)
    {
      // SQL failures, including those from closing the connection, surface as SecurityException.
      throw new SecurityException(sqle);
    }
    finally
    {
      try
      {
        if (conn != null)
          conn.close();
      }
      catch(SQLException sqle)
      {
        throw new SecurityException(sqle);
      }
    }    
  }
  
  // this method does not actually get the user save prefernce for the export key, just check if there is one saved already.
  private boolean doesCurrentUserHasExportKeyRecordInPreference(SnpUser pCurrUser)
  {
    SnpUser currentUser = pCurrUser;
    if (currentUser == null)
      return false;
    
    // A cached true returns at once, while a cached false still queries the repository.
    if (this.mIsExportKeyUserPrefSaved == true)
      return this.mIsExportKeyUserPrefSaved;
    
    Connection conn = null;      
    try
    {      
      DataSource ds = mOdiInstance.getMasterRepository().getDataSource();
      conn = ds.getConnection();
      if (null == conn)
        return false;
      
      String query = "select count(*) from SNP_USR_PREFERENCE where PREF_KEY=? and I_WUSER=?";
      PreparedStatement stmt = conn.prepareStatement(query);
      stmt.setString(1, "EXPORT_KEY");
      stmt.setInt(2, currentUser.getIWuser().getValue());
      ResultSet rset = stmt.executeQuery();
      int existing = 0;
      if (rset.next())
      {
        existing = rset.getInt(1); 
      }
     
      stmt.close();
      // A count above zero, including duplicate rows, marks the key as saved; this query thus also
      // updates the cached flag.
      if (existing > 0)
        this.mIsExportKeyUserPrefSaved = true;
      else
        this.mIsExportKeyUserPrefSaved = false;
      
      return this.mIsExportKeyUserPrefSaved;
    }
    catch(SQLException sqle)
    {
      throw new SecurityException(sqle);
    }
    finally
    {
      try
      {
        if (conn != null)
          conn.close();
      }
      catch(SQLException sqle)
      {
        throw new SecurityException(sqle);
      }
    }    
  }
  
  // no cipher for it
  public void saveCurrentUserExportKey(char[] pExportKey)
  {
    char[]   exportKey = pExportKey;
    String exportKey_str = null;
    // Null and empty keys both become a SQL null; for example new char[0] is stored with
    // PREF_VALUE null.
    if (exportKey != null)
    {
      if (exportKey.length != 0)
      {
        exportKey_str = new String(exportKey);
      }
    }
    
    SnpUser currentUser = ((AbstractSecurityManager) getDwgSecurityManager()).getUser();
    if (currentUser == null)
      return;
    
    boolean preferedKeyExisted = false;

    // The existence check decides whether the statement below is an update or an insert.
    if (this.doesCurrentUserHasExportKeyRecordInPreference(currentUser) == true)
      preferedKeyExisted = true;
        
    Connection conn = null;      
    try
    {      
      DataSource ds = mOdiInstance.getMasterRepository().getDataSource();
      conn = ds.getConnection();
      if (null == conn)
        return;
      
      // Autocommit is off, so the single statement only takes effect at the explicit commit after
      // it.
      conn.setAutoCommit(false);
      
      String query = "update SNP_USR_PREFERENCE set PREF_VALUE = ? where PREF_KEY=? and I_WUSER=?";
      if (!preferedKeyExisted)
        query = "insert into SNP_USR_PREFERENCE(I_WUSER, PREF_KEY, PREF_VALUE, GLOBAL_ID) values(?, ?, ?, ?)";
      
      PreparedStatement stmt = conn.prepareStatement(query);
      if (!preferedKeyExisted)
      {
        stmt.setInt(1, currentUser.getIWuser().getValue());   
        stmt.setString(2, "EXPORT_KEY");   
        stmt.setString(3, exportKey_str);
        // Each inserted row gets a newly generated random UUID as its GLOBAL_ID.
        stmt.setString(4, UUID.randomUUID().toString());
      }
      else
      {
        // Update parameters follow the order of the SQL: 1 is PREF_VALUE, 2 is PREF_KEY and 3 is
        // I_WUSER.
        stmt.setInt(3, currentUser.getIWuser().getValue());        
        stmt.setString(2, "EXPORT_KEY");      
        stmt.setString(1, exportKey_str);   
      }
      
      stmt.executeUpdate();    
      conn.commit();
      
      try
      {
        // The in-memory state is updated only after the commit and follows pExportKey rather than
        // exportKey_str, so an empty array is cached as saved while its row holds null.
        if (pExportKey == null)
        {
          mIsExportKeyUserPrefSaved = false;
          mCurrentUserSavedExportKeyCipherText = null;
        }
        else
        {
          mIsExportKeyUserPrefSaved = true;
          
          IOdiCipher cipher = CipherFactory.getOdiTransientCipher();   
          this.mCurrentUserSavedExportKeyCipherText = cipher.encryptPassword(pExportKey);
        }
      }
      catch(SecurityException xSe)
      {
        throw new SecurityException(xSe);
      }
      catch(GeneralSecurityException xGse)
      {
        throw new SecurityException(xGse);
      }
      catch(IOException xGse)
      {
        throw new SecurityException(xGse);
      }
    }
    catch(SQLException sqle)
    {
      throw new SecurityException(sqle);
    }
    finally
    {
      try
      {
        if (conn != null)
          conn.close();
      }
      catch(SQLException sqle)
      {
        throw new SecurityException(sqle);
      }
    }
  }
  
  /**
   * Sets the cipher text of the login user's password.
   */
  public void setLoginUserPasswordCipherText(char[] userPasswordCipherText)
  {
    // The array reference is stored as given, so later changes to the caller's array are seen
    // through this field.
    this.mLoginUserPasswordCipherText = userPasswordCipherText;    
  }    
  
  
  /**
   * Reads the VCS key (if any) from the master repository, caching it in memory.
   *  
   * @return the VCS key encrypted with the transient cipher, or null if none is set
   */
  public char[] getVcsKey()
  {     
    // A cached value returns at once; while no key exists the cache stays null and each call
    // queries again.
    if (mVcsKeyCipherText != null)
      return mVcsKeyCipherText;
    
    char[] clearPass = null;
    
    Connection conn = null;      
    try
    {      
      DataSource ds = mOdiInstance.getMasterRepository().getDataSource();
      conn = ds.getConnection();
      if (null == conn)
        return mVcsKeyCipherText;
      
      // Only the first row of SNP_LOC_REP is read.
      String query = "select ENC_VCS_KEY from SNP_LOC_REP";
      PreparedStatement stmt = conn.prepareStatement(query);
      ResultSet rset = stmt.executeQuery();
      String encodedKey = null;
      if (rset.next())
      {
        encodedKey = rset.getString(1); 
      }
      stmt.close(); 

      // The native-cipher text from the repository is decrypted and re-encrypted with the
      // transient cipher, so the clear key exists only briefly; a null or empty column leaves the
      // cache null.
      if (encodedKey != null && !encodedKey.isEmpty())
      {
        IOdiCipher cipher = CipherFactory.getOdiNativeCipher();
        clearPass = cipher.decryptPassword(encodedKey.toCharArray());
        IOdiCipher transientCipher = CipherFactory.getOdiTransientCipher();
        mVcsKeyCipherText = transientCipher.encryptPassword(clearPass);        
      }
    }
    catch(SQLException sqle)
    {
      throw new SecurityException(sqle);
    }
    catch(GeneralSecurityException e)
    {
      throw new SecurityException(e);
    }
    catch(IOException e)
    {
      throw new SecurityException(e);
    }
    finally
    { 
      // The clear key is wiped in finally, also when re-encryption fails.
      if (clearPass != null)
      {
        DwgObject.snpsCleanPasswordCharArray(clearPass);
      }
      
      try
      {
        if (conn != null)
          conn.close();
      }
      catch(SQLException sqle){}
    }
    return mVcsKeyCipherText;
  }
  
  /**
   * Stores the VCS key in memory, encrypted with the transient cipher.
   *  
   * @param pVcsKey the VCS key
   */
  public void updateVcsKey(char[] pVcsKey)
  {    
    // Only the in-memory cache is replaced, so later getVcsKey calls return it without a query;
    // nothing here writes to the repository.
    IOdiCipher transientCipher = CipherFactory.getOdiTransientCipher();
      
    try
    {
      mVcsKeyCipherText = transientCipher.encryptPassword(pVcsKey);
    }
    catch(GeneralSecurityException e)
    {
      throw new SecurityException(e);
    }
    catch(IOException e)
    {
      throw new SecurityException(e);
    }
  }
}
