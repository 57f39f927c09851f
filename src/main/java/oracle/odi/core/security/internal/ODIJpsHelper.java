/*
 * Wraps Oracle Platform Security (JPS) calls so callers can authenticate a user and look up users,
 * roles and granted roles in the configured identity store. Each public method gets a fresh
 * JpsContext, asks it for the IdentityStoreService, then uses either the directory from
 * getIdentityStore (isValidUser, getUserGUID, searchUser) or the IdM store from getIdmStore
 * (identity, role and LDAP-user searches). Not-found conditions, and a missing service or store
 * where checked, become null or false. Other failures are logged at ERROR with their stack trace
 * and passed through translateNativeSecurityException, whose result the caller throws. No state is
 * shared, so calls need no order.
 */
package oracle.odi.core.security.internal;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

import oracle.igf.ids.EntityNotFoundException;
import oracle.igf.ids.IdentityDirectory;
import oracle.igf.ids.ReadOptions;
import oracle.igf.ids.User;
import oracle.igf.ids.UserManager;
import oracle.odi.core.logging.CoreLogger;
import oracle.odi.core.resources.Messages;
import oracle.odi.core.security.AuthenticationServiceException;
import oracle.odi.core.security.BadCredentialsException;
import oracle.odi.core.security.InvalidExternalAuthenticationConfigurationException;
import oracle.odi.core.security.OdiSecurityException;
import oracle.odi.logging.OdiLevels;
import oracle.security.idm.ComplexSearchFilter;
import oracle.security.idm.IMException;
import oracle.security.idm.Identity;
import oracle.security.idm.IdentityStore;
import oracle.security.idm.ObjectNotFoundException;
import oracle.security.idm.Role;
import oracle.security.idm.SearchParameters;
import oracle.security.idm.SearchResponse;
import oracle.security.idm.SimpleSearchFilter;
import oracle.security.jps.JpsContext;
import oracle.security.jps.JpsContextFactory;
import oracle.security.jps.JpsException;
import oracle.security.jps.config.JpsConfigurationException;
import oracle.security.jps.internal.api.jaas.module.JpsLoginModuleFactory;
import oracle.security.jps.internal.api.jaas.module.JpsLoginModuleType;
import oracle.security.jps.service.idstore.IdentityStoreService;
import oracle.security.jps.util.PrincipalHolder;
import oracle.security.jps.util.SubjectUtil;

/**
 * Abstract with a private constructor, so it can be neither instantiated nor subclassed from
 * outside; every member is static.
 */
public abstract class ODIJpsHelper
{
  private ODIJpsHelper()
  {
  }

  /**
   * Authenticates the credentials through the JPS user-authentication login modules and returns
   * the authenticated Subject together with the LoginContext that produced it. A rejected login
   * surfaces from login() as a LoginException and so comes back as BadCredentialsException; any
   * other failure is translated by translateNativeSecurityException.
   */
  public static SubjectObject createSubject(String pUsername, char[] pPassword)
    throws InvalidExternalAuthenticationConfigurationException
  {
    try
    {
      JpsLoginModuleFactory jlmf = JpsLoginModuleFactory.getLoginModuleFactory();
      Subject s = new Subject();
      // Answers login-module prompts from the method arguments: every NameCallback receives
      // pUsername and every PasswordCallback receives pPassword, while any other callback type is
      // left unanswered without raising UnsupportedCallbackException.
      CallbackHandler cbh2 = new CallbackHandler()
      {
       @Override
       public void handle(Callback[] pCallbacks)
         throws IOException, UnsupportedCallbackException
       {
         for (Callback cb : pCallbacks)
         {
           if (cb instanceof PasswordCallback)
           {
             PasswordCallback pwdcb = (PasswordCallback)cb;
             pwdcb.setPassword(pPassword);
           }

           if (cb instanceof NameCallback)
           {
             NameCallback ncb = (NameCallback)cb;
             ncb.setName(pUsername);
           }
         }
        }
      };

    // The empty Subject s is handed to the context so that a successful login() fills it with the
    // principals and credentials the modules grant.
    LoginContext context2 =
      jlmf.getLoginContext(JpsLoginModuleType.USER_AUTHENTICATION, s, cbh2);

    context2.login();
    Subject authSubject = context2.getSubject();
    return new SubjectObject(authSubject, context2);
    } 
    catch (Exception e)
    {
      // Captures the full stack trace as text so it fits in a single ERROR log record; the record
      // includes the user name and exception message, but the password is not added to it.
      Writer result = new StringWriter();
      PrintWriter printWriter = new PrintWriter(result);
      e.printStackTrace(printWriter);
      CoreLogger.LOGGER.log(OdiLevels.ERROR,
                              "odi.core.security.internal.ODIJpsHelper.createSubject Get exception. User:" +
                              pUsername + ". Execption msg is:" + e.getMessage() + ", stackTrace is:" +
                              result.toString());
      // translateNativeSecurityException only builds the exception and it is thrown here, so
      // callers see an unchecked exception even when the native one was checked.
      throw translateNativeSecurityException(pUsername, e);
    } 
  } 
  
  /**
   * Returns true when the identity directory finds pUsername and false when the search raises
   * EntityNotFoundException; any other failure, such as a broken JPS configuration, is translated
   * and thrown rather than reported as false. The name is not trimmed first, so a name with
   * trailing spaces is looked up as given.
   */
  public static boolean isValidUser(String pUsername)
      throws InvalidExternalAuthenticationConfigurationException
  {
    try
    {
      JpsContext jpsContext = JpsContextFactory.getContextFactory().getContext();
      IdentityStoreService idStoreService = jpsContext.getServiceInstance(IdentityStoreService.class);
      IdentityDirectory store = idStoreService.getIdentityStore();
      UserManager um = store.getUserManager();  
      ReadOptions options = new ReadOptions();
      // Only whether this call throws matters; the returned user is not inspected.
      User user = um.searchUser(pUsername, options);
        
    }catch(EntityNotFoundException e)
    {
       // user not found.
     return false;
    } 
    catch (Exception e)
    {
      Writer result = new StringWriter();
      PrintWriter printWriter = new PrintWriter(result);
      e.printStackTrace(printWriter);
      CoreLogger.LOGGER.log(OdiLevels.ERROR,
                              "odi.core.security.internal.ODIJpsHelper.isValideUser Get exception." +
                              "User:" + pUsername + ". Execption msg is:" + e.getMessage() +
                              ", stackTrace is:" + result.toString());
      throw translateNativeSecurityException(pUsername,e);
    } 
    
    return true;
  } 


  /**
   * Looks the user up in the identity directory and returns its GUID, or null when no
   * IdentityStoreService is available or the user does not exist; the name is used untrimmed.
   */
  public static String getUserGUID(String pUsername)
      throws InvalidExternalAuthenticationConfigurationException
  {
    String userGUID = null;
    try
    {
      JpsContext jpsContext = JpsContextFactory.getContextFactory().getContext();
      IdentityStoreService idStoreService = jpsContext.getServiceInstance(IdentityStoreService.class);
      // A null service yields a null GUID instead of an error, so callers cannot tell it apart
      // from an unknown user.
      if (idStoreService == null)
      {
        return null;
      }
      
      IdentityDirectory store = idStoreService.getIdentityStore();
      UserManager um = store.getUserManager();        
      ReadOptions options = new ReadOptions();
      User user = um.searchUser(pUsername, options);
      userGUID = user.getGuid();      

    } catch (EntityNotFoundException e)
    {
       // user not found, return null;
       return null;
    } catch (Exception e)
    {
      Writer result = new StringWriter();
      PrintWriter printWriter = new PrintWriter(result);
      e.printStackTrace(printWriter);
      CoreLogger.LOGGER.log(OdiLevels.ERROR,
                              "odi.core.security.internal.ODIJpsHelper.getUserGUID Get exception." +
                              "User:" + pUsername + ". Execption msg is:" + e.getMessage() +
                              ", stackTrace is:" + result.toString());
      throw translateNativeSecurityException(pUsername,e);        
    }
    
    return userGUID;  
    
  }
  
  /**
   * Maps a native security exception onto the project's security exceptions; the branches are
   * tested in order and the first match wins. Configuration, JPS and IdM errors all become
   * InvalidExternalAuthenticationConfigurationException, a LoginException becomes
   * BadCredentialsException carrying the invalid-password message without the native cause, an
   * unchecked exception is returned unchanged, and anything else is wrapped in
   * AuthenticationServiceException. Returning result as a RuntimeException compiles only because
   * OdiSecurityException is itself a RuntimeException.
   */
  private static RuntimeException translateNativeSecurityException(String username,
                                                                   Exception nativeException)
  {
    OdiSecurityException result = null;
    if (nativeException instanceof JpsConfigurationException)
    {
      result = new InvalidExternalAuthenticationConfigurationException(username, nativeException);
    } 
    else if (nativeException instanceof JpsException)
    {
      result = new InvalidExternalAuthenticationConfigurationException(username, nativeException);
    } 
    else if (nativeException instanceof IMException)
    {
      result = new InvalidExternalAuthenticationConfigurationException(username, nativeException);
    } 
    else if (nativeException instanceof LoginException)
    {
      result = new BadCredentialsException(username, Messages.ERR_SECURITY_INVALID_PASSWORD);
    } 
    else if (nativeException instanceof RuntimeException)
    {
      // Returned as is, so an unchecked failure such as a NullPointerException keeps its own type
      // and stack trace instead of being wrapped.
      return (RuntimeException)nativeException;
    } 
    else
    {
      result = new AuthenticationServiceException(nativeException);
    } 
    return result;
  } 
  
  /**
   * Searches the IdM store for identities whose role name or name matches the trimmed filter and
   * copies every hit into a Vector. Returns null when the service or store is missing or the
   * search raises ObjectNotFoundException, but an empty list when the search simply finds nothing,
   * so callers must handle both.
   */
  public static List<Identity> retrieveEnterpriseIdentities(String pFilterString)
      throws InvalidExternalAuthenticationConfigurationException
  {
    List<Identity> list = new Vector<Identity>();
    try
    {      
      String filterString = null;
      if (pFilterString != null)
      {
        filterString = pFilterString.trim();
      }
      JpsContext jpsContext = JpsContextFactory.getContextFactory().getContext();
      IdentityStoreService idStoreService = jpsContext.getServiceInstance(IdentityStoreService.class);
      if (idStoreService == null)
      {
        return null;
      }
      
      // The IdM view of the store is checked separately from the service, and its absence also
      // yields null.
      IdentityStore store = idStoreService.getIdmStore();
      if (store == null) 
      {
        return null;
      }
      // Both simple filters compare against the same trimmed value, one on the ROLE_NAME attribute
      // and one on NAME, and are joined into a single complex filter so one search covers both
      // attributes.
      SimpleSearchFilter[] filters = new SimpleSearchFilter[2];
      filters[0] = store.getSimpleSearchFilter("ROLE_NAME", 1, filterString);
      filters[1] = store.getSimpleSearchFilter("NAME", 1, filterString);
      ComplexSearchFilter filter = 
        store.getComplexSearchFilter(filters, 2);

      SearchParameters param = 
        new SearchParameters(filter, 3);

      SearchResponse results = store.search(param);

      while (results.hasNext())
      {
        Identity id = results.next();
        list.add(id);

      }
      // Releases the search response once every result has been copied into the list.
      results.close();

    } catch (ObjectNotFoundException e)
    {
       // nothing found, return null;
       return null;
    } catch (Exception e)
    {
      Writer result = new StringWriter();
      PrintWriter printWriter = new PrintWriter(result);
      e.printStackTrace(printWriter);
      CoreLogger.LOGGER.log(OdiLevels.ERROR,
                              "odi.core.security.internal.ODIJpsHelper.retrieveEnterpriseIdentity " +
                              "Get Exception is:" + e.getMessage() + ", stackTrace is:" +
                              result.toString());
        // The untrimmed filter text goes where the translator expects a user name, so it is what
        // appears in the resulting exception.
        throw translateNativeSecurityException(pFilterString, e);
    }
    return list;
  } 
  
  /**
   * Resolves the trimmed user name to an IdM user and asks the role manager for the roles granted
   * to that user's principal, copying them into a Vector. A missing service or store, or an
   * unknown user, yields null; a user with no granted roles yields an empty list.
   */
  public static List<Identity> retrieveGrantedRoles(String pUserName)
      throws InvalidExternalAuthenticationConfigurationException
  {
    List<Identity> list = new Vector<Identity>();
    try
    {
      if (pUserName != null)
      {
        // Reassigning the parameter means the trimmed name is also what the error path logs and
        // translates.
        pUserName = pUserName.trim();
      }
      JpsContext jpsContext = JpsContextFactory.getContextFactory().getContext();
      IdentityStoreService idStoreService = jpsContext.getServiceInstance(IdentityStoreService.class);
      if (idStoreService == null)
      {
        return null;
      }
      
      IdentityStore store = idStoreService.getIdmStore();
      if (store == null)
      {
        return null;
      }
      // If this lookup raises ObjectNotFoundException, the catch below returns null before any
      // role search runs.
      oracle.security.idm.User user = store.searchUser(pUserName);
      SearchResponse results = null;

      results =
          store.getRoleManager().getGrantedRoles(user.getPrincipal(), 
                                                 false);

      while (results.hasNext())
      {
        Identity id = results.next();
        list.add(id);

      }
      results.close();

    }
    catch (ObjectNotFoundException e)
    {
       // user not found, return null;
       return null;

    }
    catch (Exception e)
    {
      Writer result = new StringWriter();
      PrintWriter printWriter = new PrintWriter(result);
      e.printStackTrace(printWriter);
      CoreLogger.LOGGER.log(OdiLevels.ERROR, 
                            "odi.core.security.internal.ODIJpsHelper.retrieveGrantedRoles " + 
                            "Get Exception is:" + e.getMessage() + 
                            ", stackTrace is:" + result.toString());
      throw translateNativeSecurityException(pUserName, e);

    }
    return list;
  }

  /**
   * Returns the IdM-store user for the trimmed name, or null when the service or store is missing
   * or the user is not found; unlike searchUser it goes through the oracle.security.idm API rather
   * than the identity directory.
   */
  public static oracle.security.idm.User searchLdapUser(String pUserName)
      throws InvalidExternalAuthenticationConfigurationException
  {
    oracle.security.idm.User user = null;
    try
    {
      if (pUserName != null)
      {
        pUserName = pUserName.trim();
      }
      JpsContext jpsContext = JpsContextFactory.getContextFactory().getContext();
      IdentityStoreService idStoreService = jpsContext.getServiceInstance(IdentityStoreService.class);
      if (idStoreService == null)
      {
        return null;
      }
      
      IdentityStore store = idStoreService.getIdmStore();
      if (store == null)
      {
        return null;
      }
      user = store.searchUser(pUserName);

    }
    catch (ObjectNotFoundException e)
    {
       // user not found, return null;
       return null;

    }
    catch (Exception e)
    {
      Writer result = new StringWriter();
      PrintWriter printWriter = new PrintWriter(result);
      e.printStackTrace(printWriter);
      CoreLogger.LOGGER.log(OdiLevels.ERROR,
                              "odi.core.security.internal.ODIJpsHelper.searchUser Get Exception is:" +
                              e.getMessage() + ", stackTrace is:" + result.toString());
      throw translateNativeSecurityException(pUserName, e);

    }
    return user;
  }
  
  /**
   * Same UserManager lookup as isValidUser and getUserGUID, but trims the name first and returns
   * the whole directory User, or null when no service is available or the user is not found.
   */
  public static User searchUser(String pUserName)
      throws InvalidExternalAuthenticationConfigurationException
  {
    User orauser;
    try
    {
      if (pUserName != null)
      {
        pUserName = pUserName.trim();
      }
      JpsContext jpsContext = JpsContextFactory.getContextFactory().getContext();
      IdentityStoreService idStoreService = jpsContext.getServiceInstance(IdentityStoreService.class);
      if (idStoreService == null)
      {
        return null;
      }
      
      IdentityDirectory store = idStoreService.getIdentityStore();
      UserManager um = store.getUserManager();        
      ReadOptions options = new ReadOptions();
      orauser = um.searchUser(pUserName, options);      
    }catch (EntityNotFoundException e)
    {
       // user not found, return null;
       return null;
    } 
    catch (Exception e)
    {
      Writer result = new StringWriter();
      PrintWriter printWriter = new PrintWriter(result);
      e.printStackTrace(printWriter);
      CoreLogger.LOGGER.log(OdiLevels.ERROR,
                              "odi.core.security.internal.ODIJpsHelper.searchUser Get Exception is:" +
                              e.getMessage() + ", stackTrace is:" + result.toString());
      throw translateNativeSecurityException(pUserName, e);

    }
    return orauser;
   }
  
  /**
   * Looks a role up by its trimmed name in the IdM store; null means no service, no store or no
   * such role, and other failures are translated and thrown.
   */
  public static Role searchRole(String roleName)
      throws InvalidExternalAuthenticationConfigurationException
      {
    Role role;
    try
    {
      if (roleName != null)
      {
        roleName = roleName.trim();
      }
      JpsContext jpsContext = JpsContextFactory.getContextFactory().getContext();
      IdentityStoreService idStoreService = jpsContext.getServiceInstance(IdentityStoreService.class);
      if (idStoreService == null)
      {
        return null;
      }
      
      IdentityStore store = idStoreService.getIdmStore();
      if (store == null)
      {
        return null;
      }
      role = store.searchRole(1, roleName);

    }
    catch (ObjectNotFoundException e)
    {
       // role not found, return null;
       return null;

    }
    catch (Exception e)
    {
      Writer result = new StringWriter();
      PrintWriter printWriter = new PrintWriter(result);
      e.printStackTrace(printWriter);
      CoreLogger.LOGGER.log(OdiLevels.ERROR,
                              "odi.core.security.internal.ODIJpsHelper.searchRole Get Exception is:" +
                              e.getMessage() + ", stackTrace is:" + result.toString());
        throw translateNativeSecurityException(roleName, e);
  
      }
    return role;
      }
  
  /**
   * Delegates to SubjectUtil to collect the role principal holders of a Subject, such as the one
   * createSubject returns inside a SubjectObject; it reads no store and declares no checked
   * exception.
   */
  public static Set<PrincipalHolder> retrievePrincipals(Subject s)
  {       
    return SubjectUtil.getRolePrincipalHolder(s);
  }
  
  /**
   * Command-line entry point that points the JPS configuration property at a configuration file,
   * looks up one user through searchUser and prints that user's directory attributes.
   */
  public static void main(String[] args) throws Exception
  {
    String configfile = "/scratch/dicloudfmw/wls122120/user_projects/domains/dicloud_domain/config/fmwconfig/jps-config-jse.xml";  
    
    // Set before searchUser runs, because the JPS context factory reads its configuration location
    // from this system property when the context is first obtained.
    System.setProperty("oracle.security.jps.config", configfile);
    String userName="jane.doe@mail.example";
    User u = ODIJpsHelper.searchUser(userName);
    System.out.println(
              "first name:" + u.getFirstname() + 
              "lastname:" + u.getLastname() + ", id:" + u.getId() +
              "commonid:" + u.getCommonId() + ",guid:" + u.getGuid() +
              ",entity_name:" + u.getEntityName()+
              ", name:" + u.getName() + ", canonical name:" + u.getCanonicalName() +
              ", displayname:" + u.getDisplayname() + ", mail:"+ u.getMail() + 
              ",sub name:" + u.getSubjectName()
    );
    
  }
}
