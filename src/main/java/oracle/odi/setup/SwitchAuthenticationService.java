package oracle.odi.setup;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.sql.DataSource;

import oracle.security.idm.IMException;
import oracle.security.idm.IdentityStore;
import oracle.security.idm.ObjectNotFoundException;
import oracle.security.idm.User;
import oracle.security.jps.JpsContext;
import oracle.security.jps.JpsContextFactory;
import oracle.security.jps.JpsException;
import oracle.security.jps.service.idstore.IdentityStoreService;

/**
 * Class Service to switch the mode masters repository authentication 
 * from standalone to external (or reversed)
 */
public abstract class SwitchAuthenticationService
{
  protected DataSource m_masterDataSource;
   
  /**
   * @param pMasterDataSource data source with master repository.
   */
  public SwitchAuthenticationService(DataSource pMasterDataSource)
  {
    m_masterDataSource = pMasterDataSource;
  }

  /**
   * Returns true if master repository has already been switched to external authentication.
   * @return true if master already configured with external authentication.
   * @throws AuthenticationConfigurationSwitchingException
   */
  public boolean isMasterAlreadyConfiguredWithExternalAuthentication() throws AuthenticationConfigurationSwitchingException
  {
    return isMasterAlreadyConfiguredWithLDAPExternalAuthentication();
  }

  /**
   * Returns true if master repository has already been switched to external authentication with LDAP as Identity Store.
   * @return true if master already configured with external authentication using LDAP.
   */
  public boolean isMasterAlreadyConfiguredWithLDAPExternalAuthentication()
  {
    return isMasterAlreadyConfiguredAsExternalAuthWith(IMasterRepositorySetup.ReposAuthenticationType.LDAP);
  }

  /**
   * Returns true if master repository has already been switched to external authentication with IDCS as Identity Store.
   * @return true if master already configured with external authentication using IDCS as Identity Store.
   */
  public boolean isMasterAlreadyConfiguredWithIDCSExternalAuthentication()
  {
    return isMasterAlreadyConfiguredAsExternalAuthWith(IMasterRepositorySetup.ReposAuthenticationType.IDCS);
  }

  private boolean isMasterAlreadyConfiguredAsExternalAuthWith(IMasterRepositorySetup.ReposAuthenticationType pAuthType)
  {
    Connection conn = null;
    
    try
    {
      // The connection is always closed in finally, whatever the outcome; close failures are
      // ignored there.
      conn = m_masterDataSource.getConnection();
      
      String request = "select IND_EXTERNAL_AUTH from "+
                        " SNP_LOC_REP where REP_TYPE = 'M' or REP_TYPE = 'E'";
      
      PreparedStatement stmt = conn.prepareStatement(request);
      
      ResultSet rset = stmt.executeQuery();
      
      String ext = null;
      // Only the last row is kept; if several rows are 'M' or 'E', the result depends on row
      // order.
      while(rset.next())
      {
        ext = rset.getString(1);
      }
      
      stmt.close();
      
      // The stored codes are "1" for LDAP and "2" for IDCS. Any other value, or no row at all,
      // means this type is not configured.
      String extChar = "1"; // LDAP by default

      if ( pAuthType == IMasterRepositorySetup.ReposAuthenticationType.IDCS )
      {
          extChar = "2";
      }

      return ext != null && ext.equals(extChar);
    }
    catch (Exception e)
    {
      // Every failure becomes an unchecked RuntimeException carrying only the message, so the
      // cause and its stack trace are dropped.
      throw new RuntimeException(e.getMessage());
    }
    finally
    {
      try
      {
        if(conn != null)
        {
          conn.close();
        }
      }
      catch (Exception e){}
    }
    
  }
  
  /**
   * Sets the IND_EXTERNAL_AUTH field for the internal master repository(s).
   */
  protected void flagRepos(Connection conn) throws SQLException
  {
    // This always writes "0" or "1"; switching to or from IDCS ("2") is never written here.
    String flag = toExternal() ? "1" : "0";
    
    // The caller's connection is used and is neither committed nor closed here, so the transaction
    // stays with the caller.
    String request = "update SNP_LOC_REP set IND_EXTERNAL_AUTH = '"+flag+"' where REP_TYPE = 'M' or REP_TYPE = 'E' ";
    
    PreparedStatement stmt = conn.prepareStatement(request);
    stmt.execute();
    stmt.close(); 
  }
  
  protected abstract boolean toExternal();
  
  /**
   * Validates the configuration switch.
   * @throws AuthenticationConfigurationSwitchingException
   */
  public void validateAuthenticationConfiguration() throws AuthenticationConfigurationSwitchingException
  {
    // IDCS is checked first, so an IDCS repository is rejected in either direction before the LDAP
    // checks run.
    if (isMasterAlreadyConfiguredWithIDCSExternalAuthentication())
    {
      throw new AuthenticationConfigurationSwitchingException("Repository is configured to use IDCS authentication and " +
              "for IDCS authentication there is no support for authentication switch service.");
    }

    // Only a switch that would change the state passes: to external requires the flag is not LDAP,
    // to standalone requires it is LDAP.
    if(toExternal() && isMasterAlreadyConfiguredWithLDAPExternalAuthentication())
    {
      // Throw an exception since master repository is already configured with external authentication.
      throw new AuthenticationConfigurationSwitchingException("Repository is already configured to use LDAP external authentication.");
    }
    
    if(!toExternal() && !isMasterAlreadyConfiguredWithLDAPExternalAuthentication())
    {
      // Throw an exception since master repository is already configured with standalone authentication.
      throw new AuthenticationConfigurationSwitchingException("Repository is already configured to use standalone authentication.");
    }
  }
  
  /**
   * Gets the external users for the given interns users names list
   * @param intUsers the map of internal users
   * @return the map of external users with same name
   * @throws IMException
   * @throws JpsException
   */
  protected Map<String,User> getExternalUsers(Map<String,SnpUserInfo>  intUsers) throws IMException, JpsException
  {
    // Get user from identity store
    JpsContext jpsContext = JpsContextFactory.getContextFactory().getContext();
    IdentityStoreService idStoreService = jpsContext.getServiceInstance(IdentityStoreService.class);
    IdentityStore idStore = idStoreService.getIdmStore();
    
    // Names with no match in the identity store are skipped, so the result can be smaller than
    // intUsers.
    Map<String,User>  users = new LinkedHashMap<String, User>();

    // Get the identity information of all external users with the same name as internal users
    Iterator<String>  it = intUsers.keySet().iterator();
    
    while(it.hasNext())
    {
      // Get user (name as key)
      String  userName = it.next();
      
      try
      {
        // Search for same user identity in external identity store
        User user = idStore.searchUser(userName);        

        // Store with lower case
        users.put(userName.toLowerCase(),user);
      }
      catch (ObjectNotFoundException e)
      {
      }    
    }
    
    return users;    
  }
  
  /**
   *  Gets the users list (excluding roles).
   *  @throws SQLException.
   */
  protected Map<String,SnpUserInfo> getSnpUsers() throws SQLException
  {
    Connection conn = null;
    
    try
    {
      // A LinkedHashMap keeps users in query row order. A duplicate WUSER_NAME keeps only the last
      // row.
      HashMap<String,SnpUserInfo>  users = new LinkedHashMap<String,SnpUserInfo> ();  
      
      conn = m_masterDataSource.getConnection();
      
      String request = "select WUSER_NAME, AUT_SUPERVISOR, EXPIRACY_DATE, USER_EXPIRACY_DATE, GUID_EXTERNAL, I_WUSER from "+
                        " SNP_USER where IND_ROLE is NULL or IND_ROLE = '0'";
      
      PreparedStatement stmt = conn.prepareStatement(request);
      
      ResultSet rset = stmt.executeQuery();
      
      
      while(rset.next())
      {
        String name = rset.getString(1);
        String aut = rset.getString(2);
        // Only the exact string "1" marks a supervisor; null or any other value means false.
        boolean isAut = aut != null && aut.equals("1");
        Date expire = rset.getDate(3);
        Date userExpire = rset.getDate(4);
        String guid = rset.getString(5); 
        // getLong returns 0 when I_WUSER is SQL NULL.
        long uid = rset.getLong(6); 
        
        SnpUserInfo user = new SnpUserInfo(name,isAut,expire,userExpire,guid,uid);
        
        users.put(name,user);
      }
      
      stmt.close();
      
      return users;
    }
    finally
    {
      try
      {
        if(conn != null)
        {
          conn.close();
        }
      }
      catch (Exception e){}
    }
  }
  
  /**
   * Gets the next id to be used in SNP_USER
   * @param conn connection to the master repository.
   * @throws AuthenticationConfigurationSwitchingException
   * @throws SQLException
   */
  protected int getUserSeq(Connection conn) throws AuthenticationConfigurationSwitchingException, SQLException
  {
    String request = "select ID_NEXT from"+
                      " SNP_ENT_ID where ID_SEQ = 1 and ID_TBL = 'SNP_USER'";
      
    PreparedStatement stmt = conn.prepareStatement(request);
    ResultSet rset = stmt.executeQuery();
    
    // Get default seq 
    int seq = 1;
    
    // If exists 
    if(rset.next())
    {
      // Returns ID_NEXT + 1 while the stored value also rises by one. For example, stored 5
      // returns 6 and ID_NEXT becomes 6.
      seq = rset.getInt(1);
      
      stmt.close();
      
      // Increment seq
      request = "update SNP_ENT_ID set "+
       "ID_NEXT = ID_NEXT +1"+
       " where ID_SEQ = 1 and ID_TBL = 'SNP_USER'";

       seq++;
    }
    // If not exists
    else
    {
      stmt.close();
      
      // Add new seq id
      request = "insert into SNP_ENT_ID (ID_NEXT , ID_SEQ , ID_TBL)"+
       " values (1 , 1, 'SNP_USER')";
    }
    
    stmt = conn.prepareStatement(request);
    stmt.execute();    
    stmt.close();
    
    return seq;
  }
  
  /**
   * Gets the master repos id
   * @param conn connection to the master repository.
   * @throws AuthenticationConfigurationSwitchingException
   * @throws SQLException
   */
  protected int getMasterReposId(Connection conn) throws AuthenticationConfigurationSwitchingException, SQLException
  {
      String request = "select REP_SHORT_ID from SNP_LOC_REP where REP_TYPE = 'M' or REP_TYPE = 'E'";
      
      PreparedStatement stmt = conn.prepareStatement(request);      
      ResultSet rset = stmt.executeQuery();
      
      int repid = 0;
      
      // Only the first row is read when several match 'M' or 'E'.
      if(rset.next())
      {
        repid = rset.getInt(1);
        
        stmt.close();
        
        return repid;
      }
      else
      {
        throw new AuthenticationConfigurationSwitchingException("Master repository is not found.");
      }
  }
  
  /**
   * This class holds user information from snp_user 
   *
   */
  protected static class SnpUserInfo
  {
    public String name;
    public String externalGUID;
    public Date expiracyDate;
    public Date userExpiracyDate;
    public boolean isSupervisor;
    public long id;
    
    public SnpUserInfo(String uname, boolean sup, Date expire, Date userExpire, String GUID, long uid)
    {
      name = uname;     
      isSupervisor = sup;
      expiracyDate = expire;
      userExpiracyDate = userExpire;
      externalGUID = GUID;
      id = uid;
    }
  }

  /**
   * Fails if the repository contains users of the OGG community.
   * @throws AuthenticationConfigurationSwitchingException
   */
  protected void checkODIReposOnly() throws AuthenticationConfigurationSwitchingException
  {
    Connection conn = null;
    
    String ogg_user_community = "OGG";
    int ogguserfound = 0;

    try
    {
        conn = m_masterDataSource.getConnection();

        String request = "select count(*) from SNP_USER where USER_COMMUNITY = '" + ogg_user_community + "'";

        PreparedStatement stmt = conn.prepareStatement(request);
        ResultSet rset = stmt.executeQuery();

        if (rset.next())
        {
          ogguserfound = rset.getInt(1);
        }

        stmt.close();

        // Any OGG user at all blocks the switch.
        if (ogguserfound != 0)
        {
          throw new AuthenticationConfigurationSwitchingException("The repository is for Oracle Golden Gate Studio which does not support authentication mode switch.");
        }
    }
    catch (Exception e)
    {
        // This also catches the exception thrown just above and rethrows it with the same message,
        // so callers see the OGG message here too, with the cause dropped.
        throw new AuthenticationConfigurationSwitchingException(e.getMessage());
    }
    finally
    {
      try
      {
        if(conn != null)
        {
          conn.close();
        }
      }
      catch (SQLException e){}
    }
  }
}
