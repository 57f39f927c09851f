/*
 * Creates work repositories of two kinds, design-time and runtime, registers them in the master
 * repository, and upgrades existing ones. The many creation overloads turn String passwords into
 * char arrays and fill in defaults such as the next free id, a null edition and null properties.
 * They end in two parallel workers that check the caller and the inputs, and may first delete a
 * stale master entry for the target schema. Inside a master-repository transaction, each worker
 * then inserts a connection record and has a RepositoryManager build the schema. Upgrade overloads
 * set the UUIDUtils upgrade key, run one private worker that patches the schema and may convert
 * interfaces in a second OdiInstance, then restore the earlier key. Failures inside transaction
 * callbacks leave them wrapped in OdiRuntimeException and are unwrapped into
 * RepositorySetupException where possible.
 */
package oracle.odi.setup.support;

import com.torrorix.core.SnpsInexistantObjectException;
import com.torrorix.core.UUIDUtils;
import com.torrorix.dwg.DwgObject;
import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpConnect;
import com.torrorix.dwg.dbobj.SnpLocRepw;
import com.torrorix.dwg.dbobj.SnpRemRep;
import com.torrorix.dwg.dbobj.SnpTechno;
import com.torrorix.repository.manager.ExistantRepositoryException;
import com.torrorix.repository.manager.RepositoryManager;
import com.torrorix.repository.manager.RepositoryVersions;
import com.torrorix.repository.manager.upgrade.IUpgradeValidationObject;
import com.torrorix.repository.manager.upgrade.InterfaceToMapping;
import com.torrorix.repository.manager.upgrade.RepositoryUpgradeValidator;
import com.torrorix.repository.manager.upgrade.RepositoryVersionUtils;
import com.torrorix.res.SnpResObject;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.security.InternalSecurityManager;
import com.torrorix.sql.DbInt;
import com.torrorix.sql.SnpsParam;

import java.io.FileNotFoundException;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.Random;
import java.util.Set;
import java.util.Vector;

import javax.sql.DataSource;

import oracle.odi.core.OdiInstance;
import oracle.odi.core.config.MasterRepositoryDbInfo;
import oracle.odi.core.config.OdiInstanceConfig;
import oracle.odi.core.config.PoolingAttributes;
import oracle.odi.core.config.RepositoriesNotBoundException;
import oracle.odi.core.config.WorkRepositoryDbInfo;
import oracle.odi.core.datasource.DataSourceUtils;
import oracle.odi.core.exception.OdiRuntimeException;
import oracle.odi.core.logging.RepositorySetupLogger;
import oracle.odi.core.persistence.dwgobject.IMasterRepositoryDwgObjectCallback;
import oracle.odi.core.persistence.dwgobject.TransactionalDwgObjectTemplate;
import oracle.odi.core.persistence.transaction.support.DefaultTransactionDefinition;
import oracle.odi.core.repository.WorkRepository;
import oracle.odi.core.repository.support.RepositoryUtils;
import oracle.odi.core.resources.Messages;
import oracle.odi.core.security.Authentication;
import oracle.odi.core.security.PermissionDeniedException;
import oracle.odi.core.security.internal.InternalAuthentication;
import oracle.odi.internal.util.ErrorMessageUtils;
import oracle.odi.jdbc.datasource.DriverManagerDataSource;
import oracle.odi.setup.IRepositoryUpgradeCallback;
import oracle.odi.setup.IWorkRepositorySetup;
import oracle.odi.setup.InvalidJdbcPropertiesException;
import oracle.odi.setup.JdbcProperties;
import oracle.odi.setup.PercentageAllocation;
import oracle.odi.setup.RepositoryScriptsNotFoundException;
import oracle.odi.setup.RepositorySetupException;
import oracle.odi.setup.TechnologyName;

import org.springframework.util.Assert;

/**
 * Holds no state of its own besides the OdiInstance; every public operation opens its own
 * transactions on that instance's master repository. The only state one call leaves for the next
 * is the static edition, state and upgrade-key settings on RepositoryManager and UUIDUtils, which
 * each method resets in finally blocks.
 */
public final class WorkRepositorySetupImpl implements IWorkRepositorySetup
{
   /**
    * Raised by both creation workers when a repository password array is longer than 10
    * characters; a null password passes this check.
    */
   private static final String MSG_WOKRREP_PASSWORD_LENGTH = "Work Repository password maximum length is 10 characters";
   /**
    * Raised by both creation workers only for a negative id; ids already in use are rejected
    * later, inside the master transaction, by checkRepIdAndRepNameAvailability.
    */
   private static final String MSG_WOKRREP_MAX_ID = "Work Repository ID must be an integer between 0 and 999";
   /**
    * Upper bound on a physical connection name. getUniqueConnectName cuts longer names to this
    * length, and its 30-character prefix plus at most five random digits also fits within it.
    */
   private static final int MAX_CON_NAME_LEN = 35;
   /**
    * Work repository id must not exceed 998
    */
   private static final int MAX_REP_ID = 998;
   /**
    * Source of the security manager used by checkPermission and computeNextRepId, and the instance
    * on which every TransactionalDwgObjectTemplate in this class is opened; upgrades also read its
    * master repository configuration.
    */
   private OdiInstance mOdiInstance;
   
   public WorkRepositorySetupImpl(OdiInstance pOdiInstance)
   {
      this.mOdiInstance = pOdiInstance;
   } // constructor()

   /**
    * Method computing the brand new identifier of the next repository to create. Beforehand, 
    * it assumes the repository connected to is a master repository.
    */
   private int computeNextRepId() throws RepositorySetupException
   {
      try
      {
         // Runs the id computation in its own master transaction and unboxes the Integer the
         // callback returns. Creation overloads call this before their worker starts, so the id is
         // computed in a separate transaction from the one that later checks it and creates the
         // repository. Any failure is turned into a RepositorySetupException that keeps only the
         // message text.
         return (Integer) new TransactionalDwgObjectTemplate(this.mOdiInstance, new DefaultTransactionDefinition(
            0)).execute(new IMasterRepositoryDwgObjectCallback()
         {
            @Override
            public Object doAction(DwgSecurityManager pSecurityToken, DwgConnectConnection pMasterRepository)
            {
               try
               {
                  // The SnpRemRep used for numbering is built from the current authentication's
                  // DwgSecurityManager, not from the pSecurityToken handed to the callback; the
                  // master connection is used for both its repository and security connection.
                  oracle.odi.core.security.SecurityManager sm = WorkRepositorySetupImpl.this.mOdiInstance
                     .getSecurityManager();
                  Authentication auth = sm.getCurrentAuthentication();
                  SnpRemRep rep = new SnpRemRep(auth.getDwgSecurityManager());
                  rep.setRepositoryConnection(pMasterRepository);
                  rep.setSecurityConnection(pMasterRepository);
                  // Asks the master repository for the next repository id in sequence; the result
                  // is used as is when it does not pass MAX_REP_ID.
                  DbInt dbId = rep.computeNextId();
                  int nextId = dbId.getValue();
                  // Example: if the sequence yields 57, 57 is returned with no further lookup. If
                  // it yields 999, the code falls back to picking a free id at random among 1 to
                  // 998.
                  if (nextId <= MAX_REP_ID)
                  {
                     return nextId;
                  } else
                  {
                     // When all 998 ids are taken, getUnusedRepId returns 999 (the count plus
                     // one), which fails the check below and produces the maximum-reached error.
                     nextId = getUnusedRepId(pMasterRepository, pSecurityToken);
                     if (nextId > MAX_REP_ID)
                     {
                        String errorMessage = "Maximum number of work repositories (998) already exists. "
                           + "To create new work repository, delete an existing work repository.";
                        throw new OdiRuntimeException(errorMessage);
                     } else
                        return nextId;
                  }
               } catch (Exception e)
               {
                  // The override of doAction shown here declares no checked exceptions, so any
                  // failure is wrapped in OdiRuntimeException to get out of the callback; the
                  // catch below turns it back into a checked exception.
                  e.printStackTrace();
                  throw new OdiRuntimeException(new RepositorySetupException(e));
               }
            }
         });
      } catch (Exception e)
      {
         // Only the message of the wrapped failure is kept, so callers receive a
         // RepositorySetupException built from text rather than one carrying the original
         // exception as its cause.
         throw new RepositorySetupException(e.getMessage());
      }
   }

   /**
    * Refuses callers that are authenticated but not supervisors; when the security manager reports
    * no current authentication, the check passes without error.
    */
   private void checkPermission() throws PermissionDeniedException
   {
      oracle.odi.core.security.SecurityManager sm = this.mOdiInstance.getSecurityManager();
      Authentication auth = sm.getCurrentAuthentication();
      if ((auth != null) && !auth.isSupervisor())
         throw new PermissionDeniedException(Messages.ERR_SECURITY_USER_ISNT_SUPERVISOR);
   }

   /**
    * Checks that a given work repository name and work repository identifier are unique.
    * 
    * @param pWorkDevRepositoryId work repository identifier.
    * @param pWorkRepositoryName work repository name.
    * @param pSecurityToken DwgSecurityManager instance of the repository.
    * @param pMasterRepository DwgConnectConnection instance of a valid database connection to one of
    *        the repository.
    */
   private void checkRepIdAndRepNameAvailability(int pWorkDevRepositoryId, String pWorkRepositoryName,
      DwgSecurityManager pSecurityToken, DwgConnectConnection pMasterRepository) throws Exception, SQLException
   {
      // check rep id
      Vector<SnpRemRep> remRepListByRepId = SnpRemRep.getObjectLst(new SnpsParam[]
      {new SnpsParam(Integer.valueOf(pWorkDevRepositoryId), Types.NUMERIC)}, pMasterRepository, pMasterRepository,
         pSecurityToken, "REP_ID=:REP_ID");
      // Any master row with the same REP_ID rejects the request. The error is an unchecked
      // OdiRuntimeException, which isRepIdAndRepNameAvailable maps to false, while the creation
      // workers wrap it into a RepositorySetupException.
      if (!remRepListByRepId.isEmpty())
      {
         String errorMessage = ErrorMessageUtils.buildErrorMessage(Locale.getDefault(),
            Messages.ERR_REPOSITORY_ILLEGAL_ID, Integer.valueOf(pWorkDevRepositoryId));
         throw new OdiRuntimeException(errorMessage);
      }

      // check rep name
      Vector<SnpRemRep> remRepListByRepName = SnpRemRep.getObjectLst(new SnpsParam[]
      {new SnpsParam(pWorkRepositoryName, Types.VARCHAR)}, pMasterRepository, pMasterRepository,
         pSecurityToken, "REP_NAME=:REP_NAME");
      // The name is only checked once the id check has passed, so a request clashing on both
      // reports the id conflict first.
      if (!remRepListByRepName.isEmpty())
      {
         String errorMessage = ErrorMessageUtils.buildErrorMessage(Locale.getDefault(),
            Messages.ERR_REPOSITORY_ILLEGAL_NAME, pWorkRepositoryName);
         throw new OdiRuntimeException(errorMessage);
      }
   }

   /**
    * Check if a given physical connection name already exists in the master repository. If there is already another
    * physical connection with the same name, then a unique name is returned.
    * 
    * @param pConnName desired physical connection name.
    * @param pSecurityToken DwgSecurityManager instance of the repository.
    * @param pMasterRepository DwgConnectConnection instance of a valid database connection to one of
    *        the repository.
    */
   private String getUniqueConnectName(String pConnName, DwgSecurityManager pSecurityToken,
      DwgConnectConnection pMasterRepository) throws Exception, SQLException
   {
      // Works on a copy of the requested name; the repository itself still receives the full name
      // given by the caller, so the two may differ.
      String newConnName = pConnName;
      int length = newConnName.length();
      // Example: a 40-character name is cut to its first 35 characters before the first lookup.
      if (length > MAX_CON_NAME_LEN)
      {
         newConnName = pConnName.substring(0, MAX_CON_NAME_LEN);
         length = MAX_CON_NAME_LEN;
      }

      try
      {
         // The lookup is used as an existence test: a normal return means the name is taken, and
         // SnpsInexistantObjectException means it is free and is returned at once.
         SnpConnect.getSnpConnectByName(newConnName, pMasterRepository, pMasterRepository, pSecurityToken);
      } catch (SnpsInexistantObjectException e)
      {
         return newConnName;
      }

      // prefix
      String prefix = newConnName;
      // Reserves five characters for the random suffix so prefix plus digits stays within
      // MAX_CON_NAME_LEN.
      int maxPrefixlen = 30;
      if (length > maxPrefixlen)
         prefix = newConnName.substring(0, maxPrefixlen);

      // suffix
      while (true)
      {
         // Math.random() times 100000 truncated to int gives 0 to 99999. The value is not
         // zero-padded, so it may be shorter than five digits.
         int fivedigit = new Double(Math.random() * 100000).intValue();
         // Example: if SALES_WORK is taken and the draw is 4217, the next name tried is
         // SALES_WORK4217.
         newConnName = prefix + fivedigit;
         try
         {
            SnpConnect.getSnpConnectByName(newConnName, pMasterRepository, pMasterRepository, pSecurityToken);
         } catch (SnpsInexistantObjectException e)
         {
            return newConnName;
         }
      }
   }

   @Override
   @Deprecated
   public boolean createWorkRuntimeRepository(String pWorkUrl, String pWorkDriver, String pWorkUsername,
      String pWorkPassword,
      String pWorkRepositoryName, TechnologyName pWorkTechnology, boolean pOverwrite)
      throws RepositorySetupException
   {
      // Deprecated String-password form; pWorkPassword must be non-null because toCharArray is
      // called on it. The id comes from computeNextRepId, and repository password, edition and
      // properties all default to null.
      return createWorkRuntimeRepository(pWorkUrl, pWorkDriver, pWorkUsername, pWorkPassword.toCharArray(),
         computeNextRepId(), pWorkRepositoryName, (char[]) null, pWorkTechnology, (String) null, pOverwrite,
         (Properties) null);
   }

   @Override
   public boolean createWorkRuntimeRepository(String pWorkUrl, String pWorkDriver, String pWorkUsername,
      char[] pWorkPassword,
      String pWorkRepositoryName, TechnologyName pWorkTechnology, boolean pOverwrite)
      throws RepositorySetupException
   {
      // Same as above for a char[] password: the next free id is computed first, then the full
      // runtime worker runs with no repository password, edition or properties.
      return createWorkRuntimeRepository(pWorkUrl, pWorkDriver, pWorkUsername, pWorkPassword, computeNextRepId(),
         pWorkRepositoryName, (char[]) null, pWorkTechnology, (String) null, pOverwrite, (Properties) null);
   }

   @Override
   @Deprecated
   public boolean createWorkRuntimeRepository(String pWorkUrl, String pWorkDriver, String pWorkUsername,
      String pWorkPassword,
      int pWorkRuntimeRepositoryId, String pWorkRepositoryName, TechnologyName pWorkTechnology, boolean pOverwrite)
      throws RepositorySetupException
   {
      // Caller-supplied id form; the id is checked against existing ones only inside the worker's
      // master transaction.
      return createWorkRuntimeRepository(pWorkUrl, pWorkDriver, pWorkUsername, pWorkPassword.toCharArray(),
         pWorkRuntimeRepositoryId, pWorkRepositoryName, (char[]) null, pWorkTechnology, (String) null, pOverwrite,
         (Properties) null);
   }

   @Override
   @Deprecated
   public boolean createWorkRuntimeRepository(String pWorkUrl, String pWorkDriver, String pWorkUsername,
      char[] pWorkPassword,
      int pWorkRuntimeRepositoryId, String pWorkRepositoryName, TechnologyName pWorkTechnology, boolean pOverwrite)
      throws RepositorySetupException
   {
      // Passes the char[] password and the caller's id straight through with null repository
      // password, edition and properties.
      return createWorkRuntimeRepository(pWorkUrl, pWorkDriver, pWorkUsername, pWorkPassword,
         pWorkRuntimeRepositoryId, pWorkRepositoryName, (char[]) null, pWorkTechnology, (String) null, pOverwrite,
         (Properties) null);
   }

   @Override
   public void upgradeWorkRepository(String pWorkRepositoryName, String pUpgradeKey,
      IRepositoryUpgradeCallback pUpgradeCallback) throws RepositorySetupException
   {
      // Upgrade with a key, no JDBC relinking, no edition and no 11g compatibility.
      upgradeWorkRepository(pWorkRepositoryName, (String) null, pUpgradeKey, false, pUpgradeCallback);
   }

   @Override
   public void upgradeWorkRepository(String pWorkRepositoryName, String pUpgradeKey, boolean is11gCompatible,
      IRepositoryUpgradeCallback pUpgradeCallback) throws RepositorySetupException
   {
      // Same as above but forwards the 11g compatibility flag.
      upgradeWorkRepository(pWorkRepositoryName, (String) null, pUpgradeKey, is11gCompatible, pUpgradeCallback);
   }

   public void upgradeWorkRepository(String pWorkRepositoryName, String pEdition, String pUpgradeKey,
      boolean is11gCompatible, IRepositoryUpgradeCallback pUpgradeCallback) throws RepositorySetupException
   {
      // Saves the current upgrade key, installs the caller's key for the run and restores the
      // saved one in finally. Because the private worker reuses the current key when no JDBC
      // properties are given, the key set here is the one the upgrade uses.
      String ok = UUIDUtils.getCurrentUpgradeKey();
      UUIDUtils.setUpgradeKey(pUpgradeKey);
      try
      {
         upgradeWorkRepository(pWorkRepositoryName, (JdbcProperties) null, pEdition, is11gCompatible, pUpgradeCallback);
      } finally
      {
         UUIDUtils.setUpgradeKey(ok);
      }
   }

   @Override
   public void upgradeWorkRepository(String pWorkRepositoryName, boolean is11gCompatible)
      throws RepositorySetupException
   {
      // Upgrade without relinking to a new database and without a callback, key or edition.
      upgradeWorkRepository(pWorkRepositoryName, (JdbcProperties) null, is11gCompatible);
   }

   @Override
   public void upgradeWorkRepository(String pWorkRepositoryName) throws RepositorySetupException
   {
      // Simplest upgrade form: no new JDBC properties and not 11g compatible.
      upgradeWorkRepository(pWorkRepositoryName, false);
   }

   @Override
   public void configureWorkRuntimeRepository(String pWorkUrl, String pWorkDriver, String pWorkUsername,
      String pWorkPassword, String pWorkRepositoryName, TechnologyName pWorkTechnology) throws RepositorySetupException
   {
      // Creates a runtime repository with pOverwrite forced to true and discards the boolean
      // result, so an existing repository on the target is detached and creation is retried rather
      // than refused by the caller.
      createWorkRuntimeRepository(pWorkUrl, pWorkDriver, pWorkUsername, pWorkPassword, computeNextRepId(),
         pWorkRepositoryName, (String) null, pWorkTechnology, (String) null, true);
   }

   @Override
   @Deprecated
   public void configureWorkRuntimeRepository(String pWorkUrl, String pWorkDriver, String pWorkUsername,
      String pWorkPassword, int pWorkRuntimeRepositoryId, String pWorkRepositoryName, TechnologyName pWorkTechnology)
      throws RepositorySetupException
   {
      // Same as above with a caller-chosen id; no repository password or edition is set.
      createWorkRuntimeRepository(pWorkUrl, pWorkDriver, pWorkUsername, pWorkPassword, pWorkRuntimeRepositoryId,
         pWorkRepositoryName, (String) null, pWorkTechnology, (String) null, true);
   }

   @Override
   @Deprecated
   public boolean createWorkDevRepository(String pWorkUrl, String pWorkDriver, String pWorkUsername,
      String pWorkPassword, String pWorkRepositoryName, TechnologyName pWorkTechnology, boolean pOverwrite)
      throws RepositorySetupException
   {
      // Deprecated design-time form with a String password; pWorkPassword must be non-null, and
      // the id, repository password, edition and properties are defaulted.
      return createWorkDevRepository(pWorkUrl, pWorkDriver, pWorkUsername, pWorkPassword.toCharArray(),
         computeNextRepId(), pWorkRepositoryName, (char[]) null, pWorkTechnology, (String) null, pOverwrite,
         (Properties) null);
   }

   @Override
   public boolean createWorkDevRepository(String pWorkUrl, String pWorkDriver, String pWorkUsername,
      char[] pWorkPassword, String pWorkRepositoryName, TechnologyName pWorkTechnology, boolean pOverwrite)
      throws RepositorySetupException
   {
      // Computes the next free id, then runs the design-time worker with a char[] password and no
      // repository password.
      return createWorkDevRepository(pWorkUrl, pWorkDriver, pWorkUsername, pWorkPassword, computeNextRepId(),
         pWorkRepositoryName, (char[]) null, pWorkTechnology, (String) null, pOverwrite, (Properties) null);
   }

   @Override
   @Deprecated
   public boolean createWorkDevRepository(String pWorkUrl, String pWorkDriver, String pWorkUsername,
      String pWorkPassword, int pWorkDevRepositoryId, String pWorkRepositoryName, TechnologyName pWorkTechnology,
      boolean pOverwrite) throws RepositorySetupException
   {
      // Caller-supplied id form converting the String password to a char array.
      return createWorkDevRepository(pWorkUrl, pWorkDriver, pWorkUsername, pWorkPassword.toCharArray(),
         pWorkDevRepositoryId, pWorkRepositoryName, (char[]) null, pWorkTechnology, (String) null, pOverwrite,
         (Properties) null);
   }

   @Override
   @Deprecated
   public boolean createWorkDevRepository(String pWorkUrl, String pWorkDriver, String pWorkUsername,
      char[] pWorkPassword, int pWorkDevRepositoryId, String pWorkRepositoryName, TechnologyName pWorkTechnology,
      boolean pOverwrite) throws RepositorySetupException
   {
      // Forwards a char[] password and caller id to the full design-time worker with defaults for
      // the remaining options.
      return createWorkDevRepository(pWorkUrl, pWorkDriver, pWorkUsername, pWorkPassword, pWorkDevRepositoryId,
         pWorkRepositoryName, (char[]) null, pWorkTechnology, (String) null, pOverwrite, (Properties) null);
   }

   @Override
   @Deprecated
   public boolean createWorkDevRepository(String pWorkUrl, String pWorkDriver, String pWorkUsername,
      String pWorkPassword, String pWorkRepositoryName, String pWorkRepositoryPassword, TechnologyName pWorkTechnology,
      boolean pOverwrite) throws RepositorySetupException, PermissionDeniedException
   {
      // A null repository password stays null here; encodeWorkRepPassword later encodes it as an
      // empty one.
      return createWorkDevRepository(pWorkUrl, pWorkDriver, pWorkUsername, pWorkPassword.toCharArray(),
         computeNextRepId(), pWorkRepositoryName,
         (pWorkRepositoryPassword == null) ? null : pWorkRepositoryPassword.toCharArray(), pWorkTechnology,
         (String) null, pOverwrite, (Properties) null);
   }

   public boolean createWorkDevRepository(String pWorkUrl, String pWorkDriver, String pWorkUsername,
      String pWorkPassword, String pWorkRepositoryName, String pWorkRepositoryPassword, TechnologyName pWorkTechnology,
      String pEditionName, boolean pOverwrite) throws RepositorySetupException, PermissionDeniedException
   {
      // Adds an edition name, which the worker uses only when the technology is EBR.
      return createWorkDevRepository(pWorkUrl, pWorkDriver, pWorkUsername, pWorkPassword.toCharArray(),
         computeNextRepId(), pWorkRepositoryName,
         (pWorkRepositoryPassword == null) ? null : pWorkRepositoryPassword.toCharArray(), pWorkTechnology,
         pEditionName, pOverwrite, (Properties) null);
   }

   public boolean createWorkDevRepository(String pWorkUrl, String pWorkDriver, String pWorkUsername,
      String pWorkPassword, String pWorkRepositoryName, String pWorkRepositoryPassword, TechnologyName pWorkTechnology,
      String pEditionName, boolean pOverwrite, Properties pProperties) throws RepositorySetupException,
      PermissionDeniedException
   {
      // Only String-password design-time form that passes Properties through; non-null properties
      // change how the RepositoryManager connects and supply the creation technology explicitly.
      return createWorkDevRepository(pWorkUrl, pWorkDriver, pWorkUsername, pWorkPassword.toCharArray(),
         computeNextRepId(), pWorkRepositoryName,
         (pWorkRepositoryPassword == null) ? null : pWorkRepositoryPassword.toCharArray(), pWorkTechnology,
         pEditionName, pOverwrite, pProperties);
   }

   @Override
   public boolean createWorkDevRepository(String pWorkUrl, String pWorkDriver, String pWorkUsername,
      char[] pWorkPassword, String pWorkRepositoryName, char[] pWorkRepositoryPassword, TechnologyName pWorkTechnology,
      boolean pOverwrite) throws RepositorySetupException, PermissionDeniedException
   {
      // char[] variant with a repository password and computed id.
      return createWorkDevRepository(pWorkUrl, pWorkDriver, pWorkUsername, pWorkPassword, computeNextRepId(),
         pWorkRepositoryName, pWorkRepositoryPassword, pWorkTechnology, (String) null, pOverwrite, (Properties) null);
   }

   @Override
   @Deprecated
   public boolean createWorkDevRepository(String pWorkUrl, String pWorkDriver, String pWorkUsername,
      String pWorkPassword, int pWorkDevRepositoryId, String pWorkRepositoryName, String pWorkRepositoryPassword,
      TechnologyName pWorkTechnology, boolean pOverwrite) throws RepositorySetupException, PermissionDeniedException
   {
      // Caller-id form with String passwords converted to char arrays; a null repository password
      // is kept as null.
      return createWorkDevRepository(pWorkUrl, pWorkDriver, pWorkUsername, pWorkPassword.toCharArray(),
         pWorkDevRepositoryId, pWorkRepositoryName,
         (pWorkRepositoryPassword == null) ? null : pWorkRepositoryPassword.toCharArray(), pWorkTechnology,
         (String) null, pOverwrite, (Properties) null);
   }

   @Override
   @Deprecated
   public boolean createWorkDevRepository(String pWorkUrl, String pWorkDriver, String pWorkUsername,
      char[] pWorkPassword, int pWorkDevRepositoryId, String pWorkRepositoryName, char[] pWorkRepositoryPassword,
      TechnologyName pWorkTechnology, boolean pOverwrite) throws RepositorySetupException, PermissionDeniedException
   {
      // Forwards both char[] passwords and the caller id with no edition or properties.
      return createWorkDevRepository(pWorkUrl, pWorkDriver, pWorkUsername, pWorkPassword, pWorkDevRepositoryId,
         pWorkRepositoryName, pWorkRepositoryPassword, pWorkTechnology, (String) null, pOverwrite, (Properties) null);
   }

   @Deprecated
   public boolean createWorkDevRepository(String pWorkUrl, String pWorkDriver, String pWorkUsername,
      String pWorkPassword, int pWorkDevRepositoryId, String pWorkRepositoryName, String pWorkRepositoryPassword,
      TechnologyName pWorkTechnology, String pEditionName, boolean pOverwrite) throws RepositorySetupException,
      PermissionDeniedException
   {
      // Caller-id form with an edition; both String passwords are converted, the JDBC one
      // unconditionally.
      return createWorkDevRepository(pWorkUrl, pWorkDriver, pWorkUsername,
         pWorkPassword.toCharArray(), pWorkDevRepositoryId, pWorkRepositoryName,
         (pWorkRepositoryPassword == null) ? null : pWorkRepositoryPassword.toCharArray(), pWorkTechnology,
         pEditionName, pOverwrite, (Properties) null);

   }

   @Deprecated
   public boolean createWorkDevRepository(String pWorkUrl, String pWorkDriver, String pWorkUsername,
      char[] pWorkPassword, int pWorkDevRepositoryId, String pWorkRepositoryName, char[] pWorkRepositoryPassword,
      TechnologyName pWorkTechnology, String pEditionName, boolean pOverwrite) throws RepositorySetupException,
      PermissionDeniedException
   {
      // Passes every argument through to the full worker with null properties.
      return createWorkDevRepository(pWorkUrl, pWorkDriver, pWorkUsername, pWorkPassword, pWorkDevRepositoryId,
         pWorkRepositoryName, (pWorkRepositoryPassword == null) ? null : pWorkRepositoryPassword, pWorkTechnology,
         pEditionName, pOverwrite, (Properties) null);
   }

   @Deprecated
   public boolean createWorkDevRepository(String pWorkUrl, String pWorkDriver, String pWorkUsername,
      char[] pWorkPassword, int pWorkDevRepositoryId, String pWorkRepositoryName, char[] pWorkRepositoryPassword,
      TechnologyName pWorkTechnology, String pEditionName, boolean pOverwrite, Properties pProperties)
      throws RepositorySetupException, PermissionDeniedException
   {
      // Permission is checked before any database access, so a non-supervisor causes no detach and
      // no id lookups.
      checkPermission();

      // Example: an 11-character repository password fails here; 10 characters or fewer, or null,
      // passes.
      if ((pWorkRepositoryPassword != null) && (pWorkRepositoryPassword.length > 10))
      {
         throw new RepositorySetupException(MSG_WOKRREP_PASSWORD_LENGTH);
      }

      // Only negative ids are refused here; duplicates are caught later inside the master
      // transaction.
      if (pWorkDevRepositoryId < 0)
      {
         throw new RepositorySetupException(MSG_WOKRREP_MAX_ID);
      }

      // With overwrite, a master entry that still points at the repository in the target schema is
      // deleted first, in its own transaction. If that entry used the requested name, deleting it
      // keeps the availability check below from refusing the name.
      if (pOverwrite)
      {
         if (pProperties != null)
         {
            detachMasterReference(pWorkTechnology, pWorkUrl, pWorkDriver, pWorkUsername, pWorkPassword,
               pWorkDevRepositoryId, pProperties);
         } else
         {
            detachMasterReference(pWorkTechnology, pWorkUrl, pWorkDriver, pWorkUsername, pWorkPassword,
               pWorkDevRepositoryId);
         }
      }
      try
      {
         // The whole registration and schema build runs in one master transaction whose callback
         // returns Boolean: true when created, false when the manager reports an existing
         // repository.
         Boolean b = (Boolean) new TransactionalDwgObjectTemplate(this.mOdiInstance, new DefaultTransactionDefinition(
            0)).execute(new IMasterRepositoryDwgObjectCallback()
         {
            @Override
            public Object doAction(DwgSecurityManager pSecurityToken, DwgConnectConnection pMasterRepository)
            {
               try
               {
                  try
                  {
                     // A duplicate id or name leaves as OdiRuntimeException; because the rethrow
                     // below sits inside the outer try, the final catch of this callback wraps it,
                     // so the caller receives a RepositorySetupException wrapping the
                     // OdiRuntimeException.
                     checkRepIdAndRepNameAvailability(pWorkDevRepositoryId, pWorkRepositoryName, pSecurityToken,
                        pMasterRepository);
                  } catch (OdiRuntimeException ex)
                  {
                     throw ex;
                  }

                  // check techno
                  Set<String> techIntNames = new HashSet<String>();
                  // Looks up the technology by its internal name and takes the first element
                  // returned. If nothing matches, indexing the empty array throws, and that error
                  // reaches the caller wrapped as a RepositorySetupException.
                  techIntNames.add(TechnologyNameUtils.getTechIntName(pWorkTechnology));
                  SnpTechno creationTechno = (SnpTechno) SnpTechno.getAllTechnosFromTechIntNames(techIntNames,
                     pMasterRepository, pMasterRepository, pSecurityToken).toArray()[0];

                  // Builds the physical connection record stored in the master repository that
                  // points at the new work schema.
                  SnpConnect snpConnect = new SnpConnect(pSecurityToken);
                  snpConnect.setSecurityConnection(pMasterRepository);
                  snpConnect.setRepositoryConnection(pMasterRepository);
                  // The connection gets its own id from the master's sequence, separate from the
                  // repository id.
                  snpConnect.setIConnect(snpConnect.computeNextId());
                  snpConnect.setJavaDriver(pWorkDriver);
                  snpConnect.setJavaUrl(pWorkUrl);
                  snpConnect.setUserName(pWorkUsername);
                  // The JDBC password is stored encoded, using the OdiInstance behind the security
                  // token; a null password is encoded as an empty one.
                  snpConnect.setPass(encodeWorkRepPassword(pWorkPassword, pSecurityToken.getOdiInstance()));

                  // set the name
                  String connName = pWorkRepositoryName;
                  // The connection name may be truncated or get a numeric suffix to avoid clashes,
                  // while the repository keeps pWorkRepositoryName unchanged.
                  connName = getUniqueConnectName(connName, pSecurityToken, pMasterRepository);
                  snpConnect.setConName(connName);

                  // end
                  snpConnect.setITechno(creationTechno.getITechno());
                  // Fixed fetch and batch sizes of 50 and fixed mode letters are written for every
                  // connection created here.
                  snpConnect.setFetchArrayServ(new DbInt(50L));
                  snpConnect.setBatchUpdateSize(new DbInt(50L));
                  snpConnect.setWsDeployMode("U"); // NOI18N
                  snpConnect.setConnectType("R"); // NOI18N
                  // The record is inserted before the schema is built, because the
                  // RepositoryManager below is constructed from it.
                  snpConnect.insert();
                  RepositoryManager repositoryManager = null;

                  // EBR targets need an edition set up on the target before the repository tables
                  // can be created.
                  if (pWorkTechnology == TechnologyName.EBR)
                  {
                     // edition processing
                     String editionToSet = pEditionName;
                     // With no edition given, the master connection's session edition is used; if
                     // reading it fails, the edition stays null and creation continues.
                     if (editionToSet == null)
                     {
                        try
                        {
                           editionToSet = RepositoryManager.getSessionEdition(pMasterRepository.getConnectConnection());
                        }
                        // If fetching the base edition failed the edition variable will stay null
                        catch (Exception e)
                        {
                        }
                     }

                     // With properties, the manager connects from the connection's driver and URL
                     // plus those properties; otherwise it connects from the connection record and
                     // the master connection.
                     if (pProperties != null)
                     {
                        repositoryManager = new RepositoryManager(snpConnect.getJavaDriver(), snpConnect.getJavaUrl(),
                           editionToSet, pProperties);
                     } else
                     {
                        repositoryManager = new RepositoryManager(snpConnect, editionToSet,
                           snpConnect.getSecurityConnection(), snpConnect.getSecurityToken());
                     }

                     try
                     {
                        // Creates the EBR procedure and the edition and trigger on the target
                        // schema, then sets the static current edition to the latest one and the
                        // state to CREATING for the creation that follows.
                        repositoryManager.createEBRProc(pWorkDriver, pWorkUrl, pWorkUsername, pWorkPassword);
                        RepositoryManager.createEditionAndTrigger(pWorkDriver, pWorkUrl, pWorkUsername, pWorkPassword,
                           editionToSet);

                        // The current edition and the "CREATING" state are global settings on
                        // RepositoryManager, set through static calls. The finally block below,
                        // or the catch blocks here on failure, reset them, so they must not be
                        // set outside this try chain.
                        RepositoryManager.setCurrentEdition(RepositoryManager.getLatestEdition());
                        RepositoryManager.setCurrentState("CREATING");
                     } catch (Exception sqle)
                     {
                        // This path does not reach the finally block further down, so the static
                        // edition and state are reset and the manager's connection is closed here
                        // before the error is raised.
                        RepositoryManager.resetCurrentEdition();
                        RepositoryManager.resetCurrentState();
                        repositoryManager.disconnectCreatedConnection();
                        throw new RepositorySetupException(sqle);
                     }
                     try
                     {
                        // Switches the manager's own connection to the chosen edition; on failure
                        // the same cleanup as above runs.
                        RepositoryManager.setEdition(repositoryManager.getRepositoryConnection().getConnectConnection(),
                           editionToSet);
                     } catch (Exception e)
                     {
                        RepositoryManager.resetCurrentEdition();
                        RepositoryManager.resetCurrentState();
                        repositoryManager.disconnectCreatedConnection();
                        throw new RepositorySetupException(e);
                     }
                  } else
                  {
                     // Non-EBR targets need no edition; with properties the connection record is
                     // still passed so the manager can use it.
                     if (pProperties != null)
                     {
                        repositoryManager = new RepositoryManager(snpConnect.getJavaDriver(), snpConnect.getJavaUrl(),
                           null, pProperties, snpConnect);
                     } else
                     {
                        repositoryManager = new RepositoryManager(snpConnect, snpConnect.getSecurityConnection(),
                           snpConnect.getSecurityToken());
                     }
                  }
                  try
                  {
                     if (pProperties != null)
                     {
                        Vector<SnpTechno> technoLst = new Vector<SnpTechno>();
                        technoLst.addElement(creationTechno);
                        // With properties, the manager's connection definition is linked to the
                        // chosen technology, and that technology is also passed to the creation
                        // call.
                        repositoryManager.getRepositoryConnection().getDefaultConnectDefinition().getLinkConnectTechno().setInstanceLst(technoLst);
                        // Builds the design-time repository with the given id, name, encoded
                        // repository password and overwrite flag.
                        repositoryManager.designerRepositoryCreation(new DbInt((long) pWorkDevRepositoryId),
                           pWorkRepositoryName, encodeWorkRepPassword(pWorkRepositoryPassword, pSecurityToken
                              .getOdiInstance()), pOverwrite, creationTechno);
                     } else
                     {
                        repositoryManager.designerRepositoryCreation(new DbInt((long) pWorkDevRepositoryId),
                           pWorkRepositoryName, encodeWorkRepPassword(pWorkRepositoryPassword, pSecurityToken
                              .getOdiInstance()), pOverwrite);
                     }
                     // Reports success; the finally block below still runs before the value
                     // leaves.
                     return true;
                  }

                  catch (ExistantRepositoryException e)
                  {
                     // An existing repository on the target gives false rather than an error, so
                     // callers must check the result.
                     return false;
                  } finally
                  {
                     // Properly revert global/context edition
                     if (pWorkTechnology == TechnologyName.EBR)
                     {
                        // Resets the static edition and state on every outcome for EBR, so later
                        // operations do not inherit the CREATING state; the manager's connection
                        // is closed for all technologies.
                        RepositoryManager.resetCurrentEdition();
                        RepositoryManager.resetCurrentState();
                     }
                     // done with the created connection, close it
                     repositoryManager.disconnectCreatedConnection();
                  }
               } catch (FileNotFoundException e)
               {
                  // A missing script file is reported as RepositoryScriptsNotFoundException so
                  // callers can tell it apart from other failures.
                  throw new OdiRuntimeException(new RepositoryScriptsNotFoundException(e));
               } catch (Exception e)
               {
                  e.printStackTrace();
                  // Other errors are printed and wrapped so the outer catch can rethrow them as a
                  // checked RepositorySetupException.
                  throw new OdiRuntimeException(new RepositorySetupException(e));
               }
            }
         });
         // Unboxes the callback's Boolean; it is true or false on every normal return of the
         // callback.
         return b;
      } catch (OdiRuntimeException e)
      {
         // Unwraps the RepositorySetupException carried by the runtime exception so callers see
         // the declared checked type.
         if (e.getCause() instanceof RepositorySetupException)
         {
            RepositorySetupException rse = (RepositorySetupException) (e.getCause());
            throw rse;
         } else
         {
            // Any other OdiRuntimeException, such as one raised by the template itself, is
            // rethrown unchanged.
            throw e;
         }
      }
   }

   /**
    * Convenience form with no extra JDBC properties.
    */
   private void detachMasterReference(TechnologyName pWorkTechnology, String pWorkUrl, String pWorkDriver,
      String pWorkUsername, char[] pWorkPassword, int pWorkDevRepositoryId)
   {
      detachMasterReference(pWorkTechnology, pWorkUrl, pWorkDriver, pWorkUsername, pWorkPassword,
         pWorkDevRepositoryId, null);
   }

   /**
    * Connects straight to the target database, reads its work repository identity, and deletes the
    * master entry that refers to it when the timestamps match. Runs in its own master transaction;
    * the callback always returns null, so the id variable is always null.
    */
   private void detachMasterReference(TechnologyName pWorkTechnology, String pWorkUrl, String pWorkDriver,
      String pWorkUsername, char[] pWorkPassword, int pWorkDevRepositoryId, Properties pProperties)
   {
      Integer id = (Integer) new TransactionalDwgObjectTemplate(this.mOdiInstance, new DefaultTransactionDefinition(
         0)).execute(new IMasterRepositoryDwgObjectCallback()
      {
         @Override
         public Object doAction(DwgSecurityManager pSecurityToken, DwgConnectConnection pMasterRepository)
         {
            DwgConnectConnection remoteConnection = null;
            try
            {
               if (pProperties != null)
               {
                  // Opens a connection to the target database with the raw credentials, adding the
                  // properties when given.
                  remoteConnection = RepositoryManager.getDwgConnectConnectionForRepositoryCreation(pWorkDriver,
                     pWorkUrl, pWorkUsername, pWorkPassword, pProperties);
               } else
               {
                  remoteConnection = RepositoryManager.getDwgConnectConnectionForRepositoryCreation(pWorkDriver,
                     pWorkUrl, pWorkUsername, pWorkPassword);
               }

               // A null version means the target holds no work repository, so there is nothing to
               // detach; the finally block still closes the connection.
               String repVer = RepositoryManager.getWorkRepositoryVersion(remoteConnection);
               if (repVer == null)
               {
                  // no work repository can be found
                  return null;
               } else
               // detach stale work reference in master
               {
                  Vector<SnpRemRep> remRepList;
                  // Reads the timestamp, global id and short id recorded in the target repository
                  // itself.
                  RepositoryUtils.RepositoryInfo rep = RepositoryUtils.loadWorkRepositoryInfo(remoteConnection
                     .getDataSource());
                  String repTime = rep.getRepositoryTimestamp();
                  String repGUID = rep.getGlobalId();
                  DbInt repShortId = new DbInt(rep.getRepositoryShortId());
                  SnpRemRep remRep = null;
                  remRepList = null;
                  // Legacy-mode repositories are matched in the master by short numeric id, others
                  // by global id. This check opens its own connection with the password converted
                  // to a String.
                  boolean legacyMode = RepositoryUtils.isWorkRepositoryLegacyMode(pWorkDriver, pWorkUrl, pWorkUsername,
                     new String(pWorkPassword));
                  if (legacyMode)
                  {
                     // legacy mode of this work repository. Use the old lookup mechanism for the remote rep
                     remRepList = SnpRemRep.getObjectLst(new SnpsParam[]
                     {new SnpsParam(repShortId, Types.NUMERIC)}, pMasterRepository, pMasterRepository,
                        pSecurityToken, "REP_ID=:REP_ID");
                  } else
                  {
                     remRepList = SnpRemRep.getObjectLst(new SnpsParam[]
                     {new SnpsParam(repGUID, Types.VARCHAR)}, pMasterRepository, pMasterRepository,
                        pSecurityToken, "REP_GUID=:REP_GUID");
                  }
                  if (remRepList.size() > 0)
                  {
                     remRep = remRepList.get(0);
                     // Only the first match is considered, and it is deleted only when its
                     // timestamp equals the target's. Example: a master entry with the same global
                     // id but a different timestamp is left in place.
                     if (repTime != null && repTime.equals(remRep.getRepTimestamp()))
                     {
                        remRep.delete();
                     }
                  }
               }
            } catch (Exception e)
            {
               e.printStackTrace();
               throw new OdiRuntimeException(new RepositorySetupException(e));
            } finally
            {
               if (remoteConnection != null)
               {
                  // Closes the target connection on every path, including the early return when no
                  // repository was found.
                  remoteConnection.getConnectConnection().disconnect();
               }
            }
            return null;
         }
      });
   }

   @Override
   @Deprecated
   public boolean createWorkRuntimeRepository(String pWorkUrl, String pWorkDriver, String pWorkUsername,
      String pWorkPassword, String pWorkRepositoryName, String pWorkRepositoryPassword, TechnologyName pWorkTechnology,
      boolean pOverwrite) throws RepositorySetupException, PermissionDeniedException
   {
      // Deprecated runtime form with String passwords and a computed id; pWorkPassword must be
      // non-null.
      return createWorkRuntimeRepository(pWorkUrl, pWorkDriver, pWorkUsername, pWorkPassword.toCharArray(),
         computeNextRepId(), pWorkRepositoryName,
         (pWorkRepositoryPassword == null) ? null : pWorkRepositoryPassword.toCharArray(), pWorkTechnology,
         (String) null, pOverwrite, (Properties) null);
   }

   public boolean createWorkRuntimeRepository(String pWorkUrl, String pWorkDriver, String pWorkUsername,
      String pWorkPassword, String pWorkRepositoryName, String pWorkRepositoryPassword, TechnologyName pWorkTechnology,
      String pEditionName, boolean pOverwrite) throws RepositorySetupException, PermissionDeniedException
   {
      // Adds an edition name, used only for EBR targets.
      return createWorkRuntimeRepository(pWorkUrl, pWorkDriver, pWorkUsername, pWorkPassword.toCharArray(),
         computeNextRepId(), pWorkRepositoryName,
         (pWorkRepositoryPassword == null) ? null : pWorkRepositoryPassword.toCharArray(), pWorkTechnology,
         pEditionName, pOverwrite, (Properties) null);
   }

   public boolean createWorkRuntimeRepository(String pWorkUrl, String pWorkDriver, String pWorkUsername,
      String pWorkPassword, String pWorkRepositoryName, String pWorkRepositoryPassword, TechnologyName pWorkTechnology,
      String pEditionName, boolean pOverwrite, Properties pProperties) throws RepositorySetupException,
      PermissionDeniedException
   {
      // Only String-password runtime form that forwards Properties to the worker.
      return createWorkRuntimeRepository(pWorkUrl, pWorkDriver, pWorkUsername, pWorkPassword.toCharArray(),
         computeNextRepId(), pWorkRepositoryName,
         (pWorkRepositoryPassword == null) ? null : pWorkRepositoryPassword.toCharArray(), pWorkTechnology,
         pEditionName, pOverwrite, pProperties);
   }

   @Override
   public boolean createWorkRuntimeRepository(String pWorkUrl, String pWorkDriver, String pWorkUsername,
      char[] pWorkPassword, String pWorkRepositoryName, char[] pWorkRepositoryPassword, TechnologyName pWorkTechnology,
      boolean pOverwrite) throws RepositorySetupException, PermissionDeniedException
   {
      // char[] form with a repository password and the next free id.
      return createWorkRuntimeRepository(pWorkUrl, pWorkDriver, pWorkUsername, pWorkPassword, computeNextRepId(),
         pWorkRepositoryName, pWorkRepositoryPassword, pWorkTechnology, (String) null, pOverwrite, (Properties) null);
   }

   @Override
   @Deprecated
   public boolean createWorkRuntimeRepository(String pWorkUrl, String pWorkDriver, String pWorkUsername,
      String pWorkPassword, int pWorkRuntimeRepositoryId, String pWorkRepositoryName, String pWorkRepositoryPassword,
      TechnologyName pWorkTechnology, boolean pOverwrite) throws RepositorySetupException, PermissionDeniedException
   {
      // Caller-id form converting both String passwords; a null repository password stays null.
      return createWorkRuntimeRepository(pWorkUrl, pWorkDriver, pWorkUsername, pWorkPassword.toCharArray(),
         pWorkRuntimeRepositoryId, pWorkRepositoryName,
         (pWorkRepositoryPassword == null) ? null : pWorkRepositoryPassword.toCharArray(), pWorkTechnology,
         (String) null, pOverwrite, (Properties) null);
   }

   @Override
   @Deprecated
   public boolean createWorkRuntimeRepository(String pWorkUrl, String pWorkDriver, String pWorkUsername,
      char[] pWorkPassword, int pWorkRuntimeRepositoryId, String pWorkRepositoryName, char[] pWorkRepositoryPassword,
      TechnologyName pWorkTechnology, boolean pOverwrite) throws RepositorySetupException, PermissionDeniedException
   {
      // Forwards both char[] passwords and the caller id with no edition or properties.
      return createWorkRuntimeRepository(pWorkUrl, pWorkDriver, pWorkUsername, pWorkPassword, pWorkRuntimeRepositoryId,
         pWorkRepositoryName, pWorkRepositoryPassword, pWorkTechnology, (String) null, pOverwrite, (Properties) null);
   }

   @Deprecated
   public boolean createWorkRuntimeRepository(String pWorkUrl, String pWorkDriver, String pWorkUsername,
      String pWorkPassword, int pWorkRuntimeRepositoryId, String pWorkRepositoryName, String pWorkRepositoryPassword,
      TechnologyName pWorkTechnology, String pEditionName, boolean pOverwrite) throws RepositorySetupException,
      PermissionDeniedException
   {
      // Caller-id form with an edition; both passwords become char arrays.
      return createWorkRuntimeRepository(pWorkUrl, pWorkDriver, pWorkUsername,
         pWorkPassword.toCharArray(), pWorkRuntimeRepositoryId, pWorkRepositoryName,
         (pWorkRepositoryPassword == null) ? null : pWorkRepositoryPassword.toCharArray(), pWorkTechnology,
         pEditionName, pOverwrite, (Properties) null);
   }

   @Deprecated
   public boolean createWorkRuntimeRepository(String pWorkUrl, String pWorkDriver, String pWorkUsername,
      char[] pWorkPassword, int pWorkRuntimeRepositoryId, String pWorkRepositoryName, char[] pWorkRepositoryPassword,
      TechnologyName pWorkTechnology, String pEditionName, boolean pOverwrite) throws RepositorySetupException,
      PermissionDeniedException
   {
      // Passes every argument to the full runtime worker with null properties.
      return createWorkRuntimeRepository(pWorkUrl, pWorkDriver, pWorkUsername, pWorkPassword, pWorkRuntimeRepositoryId,
         pWorkRepositoryName, (pWorkRepositoryPassword == null) ? null : pWorkRepositoryPassword, pWorkTechnology,
         pEditionName, pOverwrite, (Properties) null);
   }

   @Deprecated
   public boolean createWorkRuntimeRepository(String pWorkUrl, String pWorkDriver, String pWorkUsername,
      char[] pWorkPassword, int pWorkRuntimeRepositoryId, String pWorkRepositoryName, char[] pWorkRepositoryPassword,
      TechnologyName pWorkTechnology, String pEditionName, boolean pOverwrite, Properties pProperties)
      throws RepositorySetupException, PermissionDeniedException
   {
      // Runtime counterpart of the design-time worker: same checks, detach, connection record and
      // EBR handling, but it builds the schema through exploitationRepositoryCreation.
      checkPermission();

      // Same 10-character limit on the repository password; null is allowed.
      if ((pWorkRepositoryPassword != null) && (pWorkRepositoryPassword.length > 10))
      {
         throw new RepositorySetupException(MSG_WOKRREP_PASSWORD_LENGTH);
      }

      // Only negative ids are refused before the transaction starts.
      if (pWorkRuntimeRepositoryId < 0)
      {
         throw new RepositorySetupException(MSG_WOKRREP_MAX_ID);
      }

      // Overwrite first deletes a matching stale master entry for the target schema in a separate
      // transaction.
      if (pOverwrite)
      {
         if (pProperties != null)
         {
            detachMasterReference(pWorkTechnology, pWorkUrl, pWorkDriver, pWorkUsername, pWorkPassword,
               pWorkRuntimeRepositoryId, pProperties);
         } else
         {
            detachMasterReference(pWorkTechnology, pWorkUrl, pWorkDriver, pWorkUsername, pWorkPassword,
               pWorkRuntimeRepositoryId);
         }
      }
      try
      {
         Boolean b = (Boolean) new TransactionalDwgObjectTemplate(this.mOdiInstance, new DefaultTransactionDefinition(
            0)).execute(new IMasterRepositoryDwgObjectCallback()
         {
            @Override
            public Object doAction(DwgSecurityManager pSecurityToken, DwgConnectConnection pMasterRepository)
            {
               try
               {
                  // A duplicate id or name raises OdiRuntimeException, which the final catch of
                  // this callback wraps into a RepositorySetupException.
                  checkRepIdAndRepNameAvailability(pWorkRuntimeRepositoryId, pWorkRepositoryName, pSecurityToken,
                     pMasterRepository);

                  // check techno
                  Set<String> techIntNames = new HashSet<String>();
                  techIntNames.add(TechnologyNameUtils.getTechIntName(pWorkTechnology));
                  // Takes the first technology matching the internal name; an unmatched name fails
                  // on the empty array and is reported wrapped.
                  SnpTechno creationTechno = (SnpTechno) SnpTechno.getAllTechnosFromTechIntNames(techIntNames,
                     pMasterRepository, pMasterRepository, pSecurityToken).toArray()[0];

                  SnpConnect snpConnect = new SnpConnect(pSecurityToken);
                  snpConnect.setSecurityConnection(pMasterRepository);
                  snpConnect.setRepositoryConnection(pMasterRepository);
                  // The connection record gets its own id, unrelated to the repository id.
                  snpConnect.setIConnect(snpConnect.computeNextId());
                  snpConnect.setJavaDriver(pWorkDriver);
                  snpConnect.setJavaUrl(pWorkUrl);
                  snpConnect.setUserName(pWorkUsername);
                  snpConnect.setPass(encodeWorkRepPassword(pWorkPassword, pSecurityToken.getOdiInstance()));

                  // set the name
                  String connName = pWorkRepositoryName;
                  // The stored connection name may be shortened or suffixed, while the repository
                  // keeps the requested name.
                  connName = getUniqueConnectName(connName, pSecurityToken, pMasterRepository);
                  snpConnect.setConName(connName);

                  // end
                  snpConnect.setITechno(creationTechno.getITechno());
                  snpConnect.setFetchArrayServ(new DbInt(50L));
                  snpConnect.setBatchUpdateSize(new DbInt(50L));
                  snpConnect.setWsDeployMode("U"); // NOI18N
                  snpConnect.setConnectType("R"); // NOI18N
                  // Inserted before the manager is created, because the manager is built from this
                  // record.
                  snpConnect.insert();

                  RepositoryManager repositoryManager = null;

                  if (pWorkTechnology == TechnologyName.EBR)
                  {
                     // edition processing
                     String editionToSet = pEditionName;

                     // Falls back to the master connection's session edition; a failure leaves the
                     // edition null.
                     if (editionToSet == null)
                     {
                        try
                        {
                           editionToSet = RepositoryManager.getSessionEdition(pMasterRepository.getConnectConnection());
                        }
                        // If fetching the base edition failed the edition variable will stay null
                        catch (Exception e)
                        {
                        }
                     }

                     if (pProperties != null)
                     {
                        repositoryManager = new RepositoryManager(snpConnect.getJavaDriver(), snpConnect.getJavaUrl(),
                           editionToSet, pProperties);
                     } else
                     {
                        repositoryManager = new RepositoryManager(snpConnect, editionToSet,
                           snpConnect.getSecurityConnection(), snpConnect.getSecurityToken());
                     }

                     try
                     {
                        // Prepares EBR objects on the target and sets the static current edition
                        // and CREATING state that the creation step relies on.
                        repositoryManager.createEBRProc(pWorkDriver, pWorkUrl, pWorkUsername, pWorkPassword);
                        RepositoryManager.createEditionAndTrigger(pWorkDriver, pWorkUrl, pWorkUsername, pWorkPassword,
                           editionToSet);

                        RepositoryManager.setCurrentEdition(RepositoryManager.getLatestEdition());
                        RepositoryManager.setCurrentState("CREATING");
                     } catch (Exception sqle)
                     {
                        // This failure path does not reach the later finally block, so the static
                        // state is reset and the connection closed here.
                        RepositoryManager.resetCurrentEdition();
                        RepositoryManager.resetCurrentState();
                        repositoryManager.disconnectCreatedConnection();
                        throw new RepositorySetupException(sqle);
                     }
                     try
                     {
                        // Applies the chosen edition to the manager's own connection.
                        RepositoryManager.setEdition(repositoryManager.getRepositoryConnection().getConnectConnection(),
                           editionToSet);
                     } catch (Exception e)
                     {
                        RepositoryManager.resetCurrentEdition();
                        RepositoryManager.resetCurrentState();
                        repositoryManager.disconnectCreatedConnection();
                        throw new RepositorySetupException(e);
                     }
                  } else
                  {
                     if (pProperties != null)
                     {
                        repositoryManager = new RepositoryManager(snpConnect.getJavaDriver(), snpConnect.getJavaUrl(),
                           null, pProperties, snpConnect);
                     } else
                     {
                        repositoryManager = new RepositoryManager(snpConnect, snpConnect.getSecurityConnection(),
                           snpConnect.getSecurityToken());
                     }
                  }
                  try
                  {
                     if (pProperties != null)
                     {
                        Vector<SnpTechno> technoLst = new Vector<SnpTechno>();
                        technoLst.addElement(creationTechno);
                        // With properties, the chosen technology is linked to the manager's
                        // connection definition and also passed to the creation call.
                        repositoryManager.getRepositoryConnection().getDefaultConnectDefinition().getLinkConnectTechno().setInstanceLst(technoLst);
                        // Builds the runtime repository with the given id, name, encoded
                        // repository password and overwrite flag.
                        repositoryManager.exploitationRepositoryCreation(new DbInt((long) pWorkRuntimeRepositoryId),
                           pWorkRepositoryName, encodeWorkRepPassword(pWorkRepositoryPassword, pSecurityToken
                              .getOdiInstance()), pOverwrite, creationTechno);
                     } else
                     {
                        repositoryManager.exploitationRepositoryCreation(new DbInt((long) pWorkRuntimeRepositoryId),
                           pWorkRepositoryName, encodeWorkRepPassword(pWorkRepositoryPassword, pSecurityToken
                              .getOdiInstance()), pOverwrite);
                     }
                     return true;
                  }
                  catch (ExistantRepositoryException e)
                  {
                     // An existing repository on the target yields false instead of an exception.
                     return false;
                  } finally
                  {
                     // Properly revert global/context edition
                     if (pWorkTechnology == TechnologyName.EBR)
                     {
                        // Static edition and state are reset for EBR on every outcome, and the
                        // created connection is always closed.
                        RepositoryManager.resetCurrentEdition();
                        RepositoryManager.resetCurrentState();
                     }
                     // done with the created connection, close it
                     repositoryManager.disconnectCreatedConnection();
                  }
               } catch (FileNotFoundException e)
               {
                  // Missing scripts are reported as RepositoryScriptsNotFoundException, wrapped so
                  // they can leave the callback.
                  throw new OdiRuntimeException(new RepositoryScriptsNotFoundException(e));
               } catch (Exception e)
               {
                  // Other failures are wrapped for the outer catch, which rethrows the
                  // RepositorySetupException itself.
                  throw new OdiRuntimeException(new RepositorySetupException(e));
               }
            }
         });
         return b;
      } catch (OdiRuntimeException e)
      {
         // Unwraps the checked setup exception from the runtime wrapper; anything else passes
         // through as is.
         if (e.getCause() instanceof RepositorySetupException)
         {
            RepositorySetupException rse = (RepositorySetupException) (e.getCause());
            throw rse;
         } else
         {
            throw e;
         }
      }
   }

   @Override
   public void upgradeWorkRepository(String pWorkRepositoryName, String pUpgradeKey,
      JdbcProperties pWorkRepositoryNewJdbcProperties) throws RepositorySetupException, PermissionDeniedException
   {
      // Keyed upgrade with relinking to new JDBC properties, not 11g compatible and with no
      // callback.
      upgradeWorkRepository(pWorkRepositoryName, pUpgradeKey, pWorkRepositoryNewJdbcProperties, false);
   }

   @Override
   public void upgradeWorkRepository(String pWorkRepositoryName, String pUpgradeKey,
      JdbcProperties pWorkRepositoryNewJdbcProperties, boolean pIs11gCompatible, IRepositoryUpgradeCallback pUpgradeCallback)
      throws RepositorySetupException, PermissionDeniedException
   {
      // The caller's key is installed for the run, but when pWorkRepositoryNewJdbcProperties is
      // non-null the private worker replaces it with that object's global id upgrade key; the
      // saved key is restored afterwards.
      String ok = UUIDUtils.getCurrentUpgradeKey();
      UUIDUtils.setUpgradeKey(pUpgradeKey);
      try
      {
         upgradeWorkRepository(pWorkRepositoryName, pWorkRepositoryNewJdbcProperties, (String) null, pIs11gCompatible, pUpgradeCallback);
      } finally
      {
         UUIDUtils.setUpgradeKey(ok);
      }
   }

   private OdiInstance createOdiInstance(MasterRepositoryDbInfo masterRepoInfo, String workRepositoryName)
   {
      // Configures the instance for the master repository plus the named work repository with
      // default pooling attributes.
      WorkRepositoryDbInfo workInfo = new WorkRepositoryDbInfo(workRepositoryName, new PoolingAttributes());
      OdiInstanceConfig instanceConfig = new OdiInstanceConfig(masterRepoInfo, workInfo);
      OdiInstance instance = OdiInstance.createInstance(instanceConfig);

      // Set the security manager
      InternalAuthentication byPassAuthent = new InternalAuthentication(new InternalSecurityManager(
         "TORRORIX_INSTALL"), instance.getSecurityManager(), instance);

      // Sets through setCurrentThreadAuthentication, so closeInstance must run on the same thread
      // as this method to clear it.
      instance.getSecurityManager().setCurrentThreadAuthentication(byPassAuthent);

      return instance;
   }

   @Override
   public void upgradeWorkRepository(String pWorkRepositoryName, JdbcProperties pWorkRepositoryNewJdbcProperties)
      throws RepositorySetupException, PermissionDeniedException
   {
      // Relinking upgrade with no key, edition or callback and not 11g compatible.
      upgradeWorkRepository(pWorkRepositoryName, pWorkRepositoryNewJdbcProperties, false);
   }

   @Override
   public void upgradeWorkRepository(String pWorkRepositoryName, JdbcProperties pWorkRepositoryNewJdbcProperties,
      boolean pIs11gCompatible, IRepositoryUpgradeCallback pUpgradeCallback) throws RepositorySetupException,
      PermissionDeniedException
   {
      // Forwards with no edition; the current upgrade key is used unless the properties carry
      // their own.
      upgradeWorkRepository(pWorkRepositoryName, pWorkRepositoryNewJdbcProperties, (String) null, pIs11gCompatible,
         pUpgradeCallback);
   }

   public void upgradeWorkRepository(String pWorkRepositoryName, JdbcProperties pWorkRepositoryNewJdbcProperties,
      String pEdition, boolean pIs11gCompatible, IRepositoryUpgradeCallback pUpgradeCallback)
      throws RepositorySetupException, PermissionDeniedException
   {
      // A null percentage allocation leaves both progress increments at zero.
      upgradeWorkRepository(pWorkRepositoryName, pWorkRepositoryNewJdbcProperties, pEdition, pIs11gCompatible,
         pUpgradeCallback, null);
   }

   private void upgradeWorkRepository(String pWorkRepositoryName, JdbcProperties pWorkRepositoryNewJdbcProperties,
      String pEdition, boolean pIs11gCompatible, IRepositoryUpgradeCallback pUpgradeCallback,
      PercentageAllocation percentageAllocation) throws RepositorySetupException
   {
      /*
       * Falls back to the current globalId upgrade key
       * if the work repository connection info (jdbc) is not provided.
       */
      Assert.hasText(pWorkRepositoryName, "Work Repository name must have text"); //$NON-NLS-1$
      
      String ok = UUIDUtils.getCurrentUpgradeKey();
      // With no new JDBC properties the current key is kept, which is why the keyed overloads
      // install their key before calling here.
      String upk = pWorkRepositoryNewJdbcProperties == null ? ok :
         pWorkRepositoryNewJdbcProperties.getGlobalIdUpgradeKey();
      UUIDUtils.setUpgradeKey(upk);

      // Progress shares added to the callback after the schema patch and after interface
      // conversion; both stay 0 without an allocation.
      int workPercentage = 0;
      int interfacePercentage = 0;

      if (percentageAllocation != null)
      {
         workPercentage = percentageAllocation.getPercentageForWorkRepo(pWorkRepositoryName);
         interfacePercentage = percentageAllocation.getPercentageForInterface(pWorkRepositoryName);
      }
      try
      {
         // check current OP access
         checkPermission();

         // Runs the lookup, optional relinking, validation and patch in one master transaction. It
         // returns the master repository info only when the repository still needs
         // interface-to-mapping conversion, and null otherwise.
         Object masterDbInfo = new TransactionalDwgObjectTemplate(this.mOdiInstance, new DefaultTransactionDefinition(
            0)).execute(new IMasterRepositoryDwgObjectCallback()
         {

            @Override
            public Object doAction(DwgSecurityManager pSecurityToken, DwgConnectConnection pMasterRepository)
            {
               try
               {
                  try
                  {
                     // acquire work repo
                     SnpRemRep remRep;
                     try
                     {
                        // An unknown name becomes a RepositorySetupException with a readable
                        // message instead of the lookup's own exception.
                        remRep = SnpRemRep.getRemRepByName(pWorkRepositoryName, pMasterRepository, pSecurityToken);
                     } catch (SnpsInexistantObjectException exc)
                     {
                        throw new RepositorySetupException(MessageFormat.format(
                           "There is no work repository named {0} in the current master repository",
                           pWorkRepositoryName), exc);
                     }

                     // retrieve connect
                     SnpsParam[] connectParam = new SnpsParam[]
                     {new SnpsParam(new DbInt(remRep.getIConnect()), Types.NUMERIC, "I_CONNECT")};
                     // Loads the physical connection the master uses for this repository, found by
                     // the I_CONNECT value stored in its entry.
                     SnpConnect workSnpConnect = (SnpConnect) SnpConnect.getObjectByIdent(connectParam,
                        pMasterRepository, pMasterRepository, pSecurityToken);

                     // update to new DB
                     if (pWorkRepositoryNewJdbcProperties != null)
                     {
                        DataSource newWorkDS = new DriverManagerDataSource(pWorkRepositoryNewJdbcProperties
                           .getDriver(), pWorkRepositoryNewJdbcProperties.getUrl(),
                           pWorkRepositoryNewJdbcProperties.getUsername(), pWorkRepositoryNewJdbcProperties
                              .getPassword());

                        if (pEdition != null)
                        {
                           // With an edition given, connections are opened through an editioning
                           // data source for that edition.
                           newWorkDS = DataSourceUtils.getEditioningDataSource(newWorkDS, pEdition);
                        }
                        Connection c = null;
                        try
                        {
                           // Opens one connection only to prove the credentials work; failure
                           // becomes InvalidJdbcPropertiesException naming the properties.
                           c = newWorkDS.getConnection();
                        } catch (SQLException e)
                        {
                           throw new InvalidJdbcPropertiesException(pWorkRepositoryNewJdbcProperties,
                              "Can't connect to provided new JdbcPoperties", e);
                        }
                        // the connection was only opened to check the new properties
                        try
                        {
                           // Errors while closing the test connection are ignored, since the test
                           // already succeeded.
                           c.close();
                        } catch (SQLException e)
                        {
                        }

                        RepositoryUtils.RepositoryInfo workInfo = RepositoryUtils.loadWorkRepositoryInfo(newWorkDS);
                        try
                        {
                           // Confirms the database behind the new properties holds the repository
                           // registered under this name; a mismatch stops the upgrade before the
                           // master record is changed.
                           RepositoryUtils.assertRepositoryBinding(remRep, workInfo);
                        } catch (RepositoriesNotBoundException ex)
                        {
                           throw new InvalidJdbcPropertiesException(pWorkRepositoryNewJdbcProperties,
                              MessageFormat
                                 .format(
                                    "The new JdbcPoperties does not match the work defined in master repository for name {0}",
                                    pWorkRepositoryName), ex);
                        }

                        workSnpConnect.setJavaUrl(pWorkRepositoryNewJdbcProperties.getUrl());
                        workSnpConnect.setJavaDriver(pWorkRepositoryNewJdbcProperties.getDriver());
                        workSnpConnect.setUserName(pWorkRepositoryNewJdbcProperties.getUsername());
                        workSnpConnect.setPass(DwgObject.snpsEncode(pWorkRepositoryNewJdbcProperties.getPassword(),
                           WorkRepositorySetupImpl.this.mOdiInstance));

                        // Writes the new URL, driver, user and encoded password to the master
                        // connection record, so the manager below and later sessions use the new
                        // database.
                        workSnpConnect.update();
                     }

                     // create repo manager
                     RepositoryManager repManager = new RepositoryManager(workSnpConnect, pEdition,
                        pMasterRepository, pSecurityToken);
                     repManager.setProgresMonitor(pUpgradeCallback);
                     try
                     {
                        // check consult permission on the technology
                        SnpTechno snpTechno = (SnpTechno) workSnpConnect.getLinkConnectTechno().getInstance();
                        // Checks consult permission on the connection's technology before any
                        // schema change is made.
                        pSecurityToken.getMethodByObject(snpTechno.getRepositoryConnection(), snpTechno
                           .getSecurityConnection(), "consult", // NOI18N
                           SnpTechno.class.getName(), snpTechno.getGlobalId(), snpTechno.getObjectIdentfiers());

                        // check techno
                        String techIntName = snpTechno.getTechIntName();
                        boolean isEbrRepo = false;
                        String wPass = null;
                        // Three cases: for the one other technology name tested inside, a stored
                        // procedure is created; for the two names tested here, EBR objects are
                        // created only if the repository is editioned; every other technology gets
                        // no extra step.
                        if (!techIntName.equalsIgnoreCase( "ORACLE" ) &&
                            !techIntName.equalsIgnoreCase( "EBR" ))  // NOI18N
                        {
                           if (techIntName.equalsIgnoreCase("MICROSOFT_SQL_SERVER")) // NOI18N
                           {
                              // create stored procedure
                              wPass = workSnpConnect.getPass();
                              // The stored password is decrypted so the procedure can be created
                              // with a direct login; a null stored password stays null.
                              wPass = (wPass == null) ? null : DwgObject.snpsDecypher(wPass,
                                 WorkRepositorySetupImpl.this.mOdiInstance);
                              repManager.createMSSQLProcedure(workSnpConnect.getJavaDriver(), workSnpConnect
                                 .getJavaUrl(), workSnpConnect.getUserName(), (wPass == null) ? null : wPass
                                 .toCharArray());
                           }
                        } else
                        {
                           // Only a repository actually found to be editioned is treated as EBR;
                           // this flag also triggers the view repair after the patch.
                           if ( RepositoryManager.isWorkRepositoryEBR( repManager.getRepositoryConnection().getConnectConnection() ) )
                           {
                              isEbrRepo = true;
                              wPass = workSnpConnect.getPass();
                              wPass = (wPass == null) ? null : DwgObject.snpsDecypher(wPass,
                                 WorkRepositorySetupImpl.this.mOdiInstance);
                              // create ORA stored procedure
                              repManager.createEBRProc(workSnpConnect.getJavaDriver(), workSnpConnect.getJavaUrl(),
                                 workSnpConnect.getUserName(), (wPass == null) ? null : wPass.toCharArray());
                              // Edition and trigger are created only when the caller named an
                              // edition.
                              if (pEdition != null) //  create edition and trigger
                              {
                                 RepositoryManager.createEditionAndTrigger(
                                              workSnpConnect.getJavaDriver(), workSnpConnect.getJavaUrl(), 
                                              workSnpConnect.getUserName(), (wPass == null) ? 
                                              null : wPass.toCharArray(), pEdition
                                 );
                              }
                           }
                        }

                        // Chooses the technology-specific XML file the patch step writes to.
                        String destination = TechnologyNameUtils.getTechnoXmlFileName(snpTechno.getTechIntName());
                        boolean isInfMapUpgrade = false;

                        // look up the local repository info
                        @SuppressWarnings("unchecked")
                        Vector<SnpLocRepw> snpLocRepLst = SnpLocRepw.getObjectLstForUpgrade(null, repManager
                           .getRepositoryConnection(), pMasterRepository, pSecurityToken, null);

                        boolean isWorkRepository = false;

                        // Flags are set only when exactly one local repository row exists;
                        // otherwise validation takes the runtime branch and no interface
                        // conversion follows.
                        if (snpLocRepLst.size() == 1)
                        {
                           SnpLocRepw currentSnpLocRepw = snpLocRepLst.elementAt(0);
                           // The stored version is normalized and compared as a string with
                           // compareTo, so the ordering is lexicographic over the normalized form.
                           String initialVersion = RepositoryVersionUtils.oldVersionToNewVersion(currentSnpLocRepw
                              .getRepVersion());
                           if ("W".equals(currentSnpLocRepw.getRepType()))
                           {
                              isWorkRepository = true;
                           }
                           // Only repositories of type W older than INTERFACE_TO_MAPPING_VERSION
                           // need their interfaces converted after the patch.
                           if (initialVersion.compareTo(RepositoryVersions.INTERFACE_TO_MAPPING_VERSION) < 0
                              && "W".equals(currentSnpLocRepw.getRepType()))
                           {
                              isInfMapUpgrade = true;
                           }
                        }

                        // validation
                        if (pWorkRepositoryNewJdbcProperties != null)
                        {
                           List<IUpgradeValidationObject> dlist = null;
                           if (isWorkRepository)
                           {
                              dlist = repManager.workRepositoryValidate(repManager.getRepositoryConnection(),
                                 pWorkRepositoryName);
                           } else // runtime repo
                           {
                              dlist = repManager.runtimeRepositoryValidate(repManager.getRepositoryConnection(), pWorkRepositoryName);
                           }

                           // Any validation finding is logged through the validator and stops the
                           // upgrade with the validator's combined message.
                           if (dlist != null && dlist.size() > 0)
                           {
                              RepositoryUpgradeValidator.dumpUpgradeValidationObject(dlist);
                              throw new RepositorySetupException(RepositoryUpgradeValidator.getErrorMessage(dlist));
                           }
                        }
                        // patch
                        repManager.workRepositoryPatch(RepositoryManager.getRepositoryCreationXMLFilesDirectory(),
                           destination);
                        if (isEbrRepo)
                        {
                           // For editioned repositories, views left invalid by the patch are
                           // repaired with the decrypted credentials.
                           repManager.fixInvalidEBRViews(workSnpConnect.getJavaDriver(), workSnpConnect.getJavaUrl(), 
                              workSnpConnect.getUserName(), (wPass == null) ? null : wPass.toCharArray());
                        }
                        MasterRepositoryDbInfo masterInfo = null;
                        if (isInfMapUpgrade)
                        {
                           masterInfo = WorkRepositorySetupImpl.this.mOdiInstance.getConfig()
                              .getMasterRepositoryDbInfo();
                        }
                        // A non-null return tells the caller outside the transaction to run
                        // interface conversion with this master info.
                        return masterInfo;
                     } finally
                     {
                        // Closes the manager's connection whether the patch succeeded or not.
                        repManager.disconnectCreatedConnection();
                     }
                  } catch (FileNotFoundException e)
                  {
                     // Missing script files are reported as RepositoryScriptsNotFoundException.
                     throw new RepositoryScriptsNotFoundException(e);
                  } catch (RepositorySetupException e)
                  {
                     // Setup exceptions, including the ones built above, pass on unchanged so
                     // their messages are kept.
                     throw e;
                  } catch (Exception e)
                  {
                     throw new RepositorySetupException(e);
                  }

               } catch (RepositorySetupException e)
               {
                  // Wrapped because the callback cannot throw checked exceptions; the outer
                  // RuntimeException catch unwraps it again.
                  throw new OdiRuntimeException(e);
               }
            }
         });

         // update the progress monitorfor percentage
         if (pUpgradeCallback != null)
         {
            // Adds the schema share of progress once the transaction has finished; no share is
            // added if the transaction fails.
            pUpgradeCallback.setPercentage(pUpgradeCallback.getPercentage() + workPercentage);
         }

         if (masterDbInfo != null)
         {
            // check if upgrade interface is set to false
            String isUpgradeInf = System.getenv("ODI_UPGRADE_INTERFACE"); // NOI18N
            if (isUpgradeInf == null)
            {
               isUpgradeInf = System.getProperty("ODI_UPGRADE_INTERFACE"); // NOI18N

            }
            if (isUpgradeInf == null || !"0".equals(isUpgradeInf)) // NOI18N
            {
               // Convert interfaces
               MasterRepositoryDbInfo masterInfo = (MasterRepositoryDbInfo) masterDbInfo;
               OdiInstance workOdiInstance = null;

               try
               {
                  // Conversion runs in a separate OdiInstance bound to this work repository,
                  // created from the master info returned by the transaction.
                  workOdiInstance = createOdiInstance(masterInfo, pWorkRepositoryName);
                  try
                  {
                     if (pUpgradeCallback != null)
                     {
                        // Tells the callback that conversion has started, using a resource string.
                        pUpgradeCallback.setMessage(SnpResObject
                           .getString("repositoryUpgrade.mapping.to.interface")); // NOI18N
                     }

                     RepositorySetupLogger.LOGGER.info(Messages.CONVERT_INTERFACE_TO_MAPPING);

                     // Converts all interfaces using the 11g compatibility flag and reports
                     // progress through the callback.
                     InterfaceToMapping.convertAllInterfaces(workOdiInstance, pIs11gCompatible, pUpgradeCallback);
                  } finally
                  {
                     // On failure the error is only logged as a warning, so the upgrade still
                     // counts as successful.
                     closeInstance(workOdiInstance);
                  }
               } catch (Exception e)
               {
                  // The exception is only logged; the method goes on to add the interface share
                  // and restore the key.
                  RepositorySetupLogger.LOGGER.getJavaLogger().warning(e.toString());

               }
            }
         }

         // update the progress monitorfor percentage
         if (pUpgradeCallback != null)
         {
            // The interface share is added even when conversion was skipped or not needed, so the
            // callback always receives both shares.
            pUpgradeCallback.setPercentage(pUpgradeCallback.getPercentage() + interfacePercentage);
         }
      } catch (RuntimeException e)
      {
         // Any runtime failure carrying a RepositorySetupException is unwrapped into it; others,
         // such as Assert or permission errors, are rethrown as they are.
         if (e.getCause() instanceof RepositorySetupException)
         {
            RepositorySetupException rse = (RepositorySetupException) (e.getCause());
            throw rse;
         } else
         {
            throw e;
         }
      } finally
      {
         // Restores the upgrade key that was current on entry, whatever key was used during the
         // run.
         UUIDUtils.setUpgradeKey(ok);
      }
   }

   /**
    * Does nothing for a null or already closed instance. Otherwise it clears the thread's
    * authentication and closes it before closing the instance itself.
    */
   private void closeInstance(OdiInstance pInstance)
   {
      if (pInstance != null && !pInstance.isClosed())
      {
         Authentication auth = pInstance.getSecurityManager().getCurrentAuthentication();
         if (auth != null)
         {
            pInstance.getSecurityManager().clearCurrentThreadAuthentication();
            auth.close();
         }

         pInstance.close();
      }
   }

   /**
    * Runs the same id and name check used by creation in its own master transaction and reports
    * the outcome as a boolean instead of an exception.
    */
   @Override
   @Deprecated
   public boolean isRepIdAndRepNameAvailable(int pWorkDevRepositoryId, String pWorkRepositoryName)
      throws RepositorySetupException
   {
      try
      {
         Boolean b = (Boolean) new TransactionalDwgObjectTemplate(this.mOdiInstance, new DefaultTransactionDefinition(
            0)).execute(new IMasterRepositoryDwgObjectCallback()
         {
            @Override
            public Object doAction(DwgSecurityManager pSecurityToken, DwgConnectConnection pMasterRepository)
            {
               try
               {
                  try
                  {
                     checkRepIdAndRepNameAvailability(pWorkDevRepositoryId, pWorkRepositoryName, pSecurityToken,
                        pMasterRepository);
                  } catch (OdiRuntimeException ex)
                  {
                     // Any OdiRuntimeException from the check, meaning a taken id or a taken name,
                     // maps to false.
                     return Boolean.valueOf(false);
                  }
               } catch (Exception e)
               {
                  // Database or other failures during the check are wrapped and reach the caller
                  // as RepositorySetupException.
                  throw new OdiRuntimeException(new RepositorySetupException(e));
               }
               // Reached only when neither the id nor the name exists in the master repository.
               return Boolean.valueOf(true);
            }
         });
         return b;
      } catch (OdiRuntimeException e)
      {
         if (e.getCause() instanceof RepositorySetupException)
         {
            RepositorySetupException rse = (RepositorySetupException) (e.getCause());
            throw rse;
         } else
         {
            throw e;
         }
      }
   }

   @Override
   public boolean createWorkRepository(WorkRepository.WorkType pWorkType, JdbcProperties pWorkRepositoryJdbcProperties,
      String pWorkRepositoryName, TechnologyName pWorkTechnology, boolean pOverwrite,
      char[] pWorkRepositoryPassword) throws RepositorySetupException
   {
      // Computes the next free id in its own transaction, then delegates to the id-taking form.
      return createWorkRepository(pWorkType, pWorkRepositoryJdbcProperties, computeNextRepId(), pWorkRepositoryName,
         pWorkTechnology, pOverwrite, pWorkRepositoryPassword);
   }

   @Override
   @Deprecated
   public boolean createWorkRepository(WorkRepository.WorkType pWorkType, JdbcProperties pWorkRepositoryJdbcProperties,
      int pWorkDevRepositoryId, String pWorkRepositoryName, TechnologyName pWorkTechnology, boolean pOverwrite,
      char[] pWorkRepositoryPassword) throws RepositorySetupException
   {
      // Spring's Assert throws IllegalArgumentException for a null type.
      // pWorkRepositoryJdbcProperties must also be non-null, since it is read on the next line.
      Assert.notNull(pWorkType, "WorkType cannot be null"); //$NON-NLS-1$
      
      // The edition comes from the JDBC properties and is used only when the technology is EBR.
      String pEditionName = pWorkRepositoryJdbcProperties.getEditionName();
      // DESIGN builds a design-time repository; every other work type builds a runtime one.
      if (pWorkType == WorkRepository.WorkType.DESIGN)
      {
         return createWorkDevRepository(pWorkRepositoryJdbcProperties.getUrl(), pWorkRepositoryJdbcProperties
            .getDriver(), pWorkRepositoryJdbcProperties.getUsername(), pWorkRepositoryJdbcProperties.getPassword(),
            pWorkDevRepositoryId, pWorkRepositoryName,
            (pWorkRepositoryPassword == null) ? null : new String(pWorkRepositoryPassword), pWorkTechnology,
            pEditionName, pOverwrite);
      } else
      {
         return createWorkRuntimeRepository(pWorkRepositoryJdbcProperties.getUrl(), pWorkRepositoryJdbcProperties
            .getDriver(), pWorkRepositoryJdbcProperties.getUsername(), pWorkRepositoryJdbcProperties.getPassword(),
            pWorkDevRepositoryId, pWorkRepositoryName,
            (pWorkRepositoryPassword == null) ? null : new String(pWorkRepositoryPassword), pWorkTechnology,
            pEditionName, pOverwrite);
      }

   }

   @Override
   public void upgradeWorkRepository(String pWorkRepositoryName, JdbcProperties pWorkRepositoryNewJdbcProperties,
      boolean iS11gCompatible) throws RepositorySetupException
   {
      // Relinking upgrade without a callback, key or edition.
      upgradeWorkRepository(pWorkRepositoryName, pWorkRepositoryNewJdbcProperties, (String) null, iS11gCompatible,
         (IRepositoryUpgradeCallback) null);

   }

   @Override
   public void upgradeWorkRepository(String pWorkRepositoryName, String pGlobalIdUpgradeKey,
      JdbcProperties pWorkRepositoryNewJdbcProperties, boolean iS11gCompatible) throws RepositorySetupException
   {
      // Keyed relinking upgrade without a callback; the key applies only if the properties supply
      // none of their own.
      upgradeWorkRepository(pWorkRepositoryName, pGlobalIdUpgradeKey, pWorkRepositoryNewJdbcProperties, iS11gCompatible,
         (IRepositoryUpgradeCallback) null);
   }

   @Override
   public void upgradeWorkRepository(String pWorkRepositoryName, String pGlobalIdUpgradeKey, boolean is11gCompatible)
      throws RepositorySetupException
   {
      // Keyed upgrade with no edition and no callback.
      upgradeWorkRepository(pWorkRepositoryName, (String) null, pGlobalIdUpgradeKey, is11gCompatible,
         (IRepositoryUpgradeCallback) null);
   }

   @Override
   public void upgradeWorkRepository(String pWorkRepositoryName, String pGlobalIdUpgradeKey)
      throws RepositorySetupException
   {
      // Keyed upgrade, not 11g compatible and without a callback.
      upgradeWorkRepository(pWorkRepositoryName, pGlobalIdUpgradeKey, (IRepositoryUpgradeCallback) null);

   }

   @Override
   public void upgradeWorkRepository(String pWorkRepositoryName, String pEdition, String pGlobalIdUpgradeKey,
      boolean iS11gCompatible, IRepositoryUpgradeCallback pUpgradeCallback, PercentageAllocation percentageAllocation)
      throws RepositorySetupException
   {
      // Installs the given key for an upgrade that may use an edition and a percentage allocation,
      // and restores the earlier key afterwards.
      String ok = UUIDUtils.getCurrentUpgradeKey();
      UUIDUtils.setUpgradeKey(pGlobalIdUpgradeKey);
      try
      {
         upgradeWorkRepository(pWorkRepositoryName, (JdbcProperties) null, pEdition, iS11gCompatible, pUpgradeCallback,
            percentageAllocation);
      } finally
      {
         UUIDUtils.setUpgradeKey(ok);
      }

   }

   /**
    * Encodes a work repository password; a null password is encoded as an empty one.
    */
   private String encodeWorkRepPassword(char[] passwd, OdiInstance odiInstance)
   {
      // Used for both the JDBC password and the repository password, so a null password is stored
      // encoded rather than as null.
      if (passwd == null)
         passwd = new char[0];

      return DwgObject.snpsNullSafeEncode(passwd, odiInstance);
   }

   /**
    * Return a randomly chosen unused repo id.
    * 
    * @param pMasterRepository DwgConnectConnection instance of a valid database connection to one of the repository.
    * @param pSecurityToken DwgSecurityManager instance of the repository.
    */
   private int getUnusedRepId(DwgConnectConnection pMasterRepository, DwgSecurityManager pSecurityToken)
      throws SQLException, Exception
   {
      // Loads every repository entry in the master (no parameters and no filter) to collect the
      // ids in use.
      Vector<SnpRemRep> remRepList = SnpRemRep.getObjectLst(null, pMasterRepository, pMasterRepository,
         pSecurityToken, null);
      int[] repIds = new int[remRepList.size()];

      for (int i = 0; i < remRepList.size(); i++)
         repIds[i] = remRepList.get(i).getRepId().getValue();

      // Sorting is required because findRandomUnusedRepId scans the ids in a single ascending
      // pass.
      Arrays.sort(repIds);
      return findRandomUnusedRepId(repIds);
   }

   /**
    * Return a randomly chosen number between 1 and MAX_REP_ID that is not in the sorted array arrRepIds,
    * or n + 1 when no slot is open.
    */
   private int findRandomUnusedRepId(int[] arrRepIds)
   {
      // Open slots are the ids from 1 to MAX_REP_ID minus those in use. Example: with ids {1, 2,
      // 5}, n is 3 and 995 slots are open.
      int n = arrRepIds.length;
      int open_slots = MAX_REP_ID - n;

      // With all 998 ids taken this returns 999, which computeNextRepId rejects as over the limit.
      if (open_slots == 0)
         return n + 1;

      Random random = new Random();
      // Draws a position among the open slots, from 0 to open_slots minus 1, used as a countdown
      // in the scan below.
      int iter = random.nextInt(open_slots);
      int j = 0;

      for (int i = 1; i <= MAX_REP_ID; i++)
      {
         // Walks ids 1 to 998 alongside the sorted array; an id equal to the next used one is
         // skipped by advancing j, and every other id counts as open.
         if (j < n && i == arrRepIds[j])
            j++;
         else
         {
            // Each open id decrements the countdown. Example: with ids {1, 2, 5} and a draw of 2,
            // id 3 leaves 1 and id 4 reaches 0, so 4 is returned; a draw of 0 or 1 returns 3.
            if (--iter <= 0)
               return i;
         }
      }

      // Reached only if the countdown never hits zero during the scan; the caller then receives n
      // plus one.
      return n + 1;
   }
}
