package oracle.odi.core.security;

import com.torrorix.core.SecurityAccessException;
import com.torrorix.core.SnpsInexistantObjectException;
import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpConnect;
import com.torrorix.dwg.dbobj.SnpLinkUserUserProf;
import com.torrorix.dwg.dbobj.SnpProfile;
import com.torrorix.dwg.dbobj.SnpPwdPolicy;
import com.torrorix.dwg.dbobj.SnpUser;
import com.torrorix.dwg.dbobj.SnpUserProf;
import com.torrorix.security.AbstractSecurityManager;
import com.torrorix.security.DefaultDwgSecurityManager;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.security.InternalSecurityManager;
import com.torrorix.sql.DbInt;
import com.torrorix.sql.SnpsParam;
import com.torrorix.sql.SnpsQuery;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.Principal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Logger;

import javax.security.auth.Subject;
import javax.sql.DataSource;

import oracle.odi.core.OdiInstance;
import oracle.odi.core.logging.CoreLogger;
import oracle.odi.core.persistence.dwgobject.DwgRepositoryConnectConnectionUtils;
import oracle.odi.core.resources.Messages;
import oracle.odi.core.security.cryptography.CipherFactory;
import oracle.odi.core.security.cryptography.CryptoUtil;
import oracle.odi.core.security.cryptography.IOdiCipher;
import oracle.odi.core.security.internal.InternalAuthentication;
import oracle.odi.core.security.internal.InvalidRepositoryException;
import oracle.odi.core.security.internal.ODIJpsHelper;
import oracle.odi.core.security.internal.SubjectObject;
import oracle.odi.core.security.support.OdiUserConnectionActivityServiceImpl;
import oracle.odi.domain.IRepositoryEntity;
import oracle.odi.logging.LoggerUtils;
import oracle.odi.logging.OdiLevels;
import oracle.security.idm.IMException;
import oracle.security.idm.Identity;
import oracle.security.idm.User;
import oracle.security.jps.util.PrincipalHolder;
import oracle.security.jps.util.SubjectUtil;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang.StringUtils;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.util.Assert;

public final class SecurityManager {
    private static final char ZERO_CHARACTER = '\u0000';
    private static Logger LOG = Logger.getLogger("oracle.odi.security");
    //  The OdiInstance that owns this SecurityManager
    private OdiInstance mOdiInstance;
    private boolean mPasswordExpiracyEnabled = true;

    //  The current thread authentication
    private ThreadLocal<Authentication> m_currThreadAuthentication =
        new ThreadLocal<Authentication>();
    //  Encryption engines needed to decrypt passwords

    private CipherFactory mCipherFactory;
    //  Digest of the master repository GUID, encryption algorithm, key length, key and initialization vector (IV).
    private String mMasterInfo;
    private Authentication m_globalAuthentication = null;

    private Boolean mUsingLDAPAuthentication;

    private Boolean mUsingIDCSAuthentication;

    private boolean reComputeExtAuthFlag = false;

    private long mSnpUserConnectedId = -1;
    
    private static String CONNECT_PROFILE = "CONNECT";

    /** Name of a profile for IDCS user who is actual DI Suite Administrator. **/
    public static String DI_SUITE_ADMINISTRATOR = "Administrator";
    /** Name of a profile for IDCS user who is actual DI Suite Developer. **/
    public static String DI_SUITE_DEVELOPER = "Developer";
    /** Name of a profile for IDCS user who is actual DI Suite Deployer. **/
    public static String DI_SUITE_DEPLOYER = "Deployer";
    /** Name of a profile for IDCS user who is actual DI Suite User. **/
    public static String DI_SUITE_USER = "User";
    
    public SecurityManager(OdiInstance pInstance) {
        Assert.notNull(pInstance, "pInstance must not be null");
        mOdiInstance = pInstance;
        initMasterInfo();
    }

    public String getMasterInfo() {
        return mMasterInfo;
    }

    private void initMasterInfo() {
        Connection conn = null;
        try {
            DataSource masterDS =
                mOdiInstance.getMasterRepository().getDataSource();
            conn = masterDS.getConnection();
            String request =
                "select GLOBAL_ID, ENC_ALG, ENC_KEY_LEN, ENC_KEY, ENC_IV  from SNP_LOC_REP";
            PreparedStatement stmt = conn.prepareStatement(request);
            try {
                String guid = null;
                String algo = null;
                String key = null;
                String iv = null;
                ResultSet rset = stmt.executeQuery();
                try {
                    if (rset.next()) {
                        guid = rset.getString(1);
                        algo = rset.getString(2);
                        int len = rset.getInt(3);
                        key = rset.getString(4);
                        iv = rset.getString(5);
                        mMasterInfo =
                                digest(guid + algo + len + key + iv);
                    }
                } finally {
                    rset.close();
                }
            } finally {
                stmt.close();
            }
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        } finally {
            try {
                if (conn != null)
                    conn.close();
            } catch (Exception e2) {
                CoreLogger.LOGGER.log(OdiLevels.FINE, LoggerUtils.getNonNullExceptionMessage(e2), e2);
            }

        }
    }

    private String digest(String input) throws SecurityAccessException {
        if (input == null)
            return null;
        try {
            byte[] inputB = input.getBytes("UTF-8");
            MessageDigest sha = MessageDigest.getInstance("SHA-256");
            byte[] resultB = sha.digest(inputB);
            return
                new String(Base64.encodeBase64(resultB, false), "UTF-8");
        } catch (Exception e) {
            throw new SecurityAccessException(e);
        }
    }

    protected DwgSecurityManager createDwgSecurityManager(String pUsername,
                                                          Subject pSubject,
                                                          Identity pExternalUser) {
        DwgSecurityManager dwgSecMgr = null;
        DwgConnectConnection masterConnect =
            DwgRepositoryConnectConnectionUtils.doGetMasterDwgConnectConnection(mOdiInstance.getMasterRepository(), true);
        try{
            DwgConnectConnection workConnect = null;
            if(mOdiInstance.getWorkRepository() != null){
                workConnect = DwgRepositoryConnectConnectionUtils.doGetWorkDwgConnectConnection(masterConnect, mOdiInstance.getWorkRepository(), true);
            }
            try{
                AbstractSecurityManager authentication = DefaultDwgSecurityManager.getDefaultSecurityManager(pUsername, pSubject, pExternalUser, workConnect, masterConnect, mOdiInstance, false);
                authentication.setPreventGetPass(this.isUsingAnyExternalAuthentication());
                dwgSecMgr = authentication;
            }finally{
              if(workConnect != null)
                  workConnect.getConnectConnection().disconnect();
            }
        }finally{
            masterConnect.getConnectConnection().disconnect();
        }
        return dwgSecMgr;
    }

    public Authentication createAuthentication(String pUsername, char[] pPassword,
                                        boolean pCheckPasswordPolicy) throws PasswordExpiredException, BadCredentialsException,AccountExpiredException, InvalidExternalAuthenticationConfigurationException{
        if(isUsingAnyExternalAuthentication()){//Use external Authentication mode.
            validateODIUseOnly();
            CoreLogger.LOGGER.log(OdiLevels.FINE,
                                  "odi.core.security.SecurityManager.createAuthenthication(user,pwd) detected ODI use external authentication. user:" +
                                  pUsername);
            SubjectObject theSubjectObj =
                ODIJpsHelper.createSubject(pUsername, pPassword);
            Authentication auth = createAuthentication(theSubjectObj.mSubject);
            try{
                theSubjectObj.mContext.logout();
            }catch(Exception e){
                CoreLogger.LOGGER.log(OdiLevels.FINE, "Get exception when do logout from external authentication");
            }
            auth.setLoginUserName(pUsername);
            setUserPasswordCipherText(auth, pPassword);
            return auth;
        }

        //Here, consider it is internal authentication.
        CoreLogger.LOGGER.log(OdiLevels.FINE,
                              "odi.core.security.SecurityManager.createAuthenthication(user,pwd) detected ODI use internal authentication. user:" +
                              pUsername);
        doODIInternalAuthentication(pUsername, pPassword,
                                    this.mPasswordExpiracyEnabled,
                                    pCheckPasswordPolicy);
        DwgSecurityManager dwgSecMgr = createDwgSecurityManager(pUsername, null, null);
        // Compute the roles for ODI Authorization. 
        HashSet<SnpUser> accessPrincipals = new HashSet<SnpUser>();
        List<String> curUserGUID = new ArrayList<String>();
        curUserGUID.add(((DefaultDwgSecurityManager)dwgSecMgr).getUser().getGlobalId());
        findGrantedODIRoles(accessPrincipals, curUserGUID);
        accessPrincipals.add(((DefaultDwgSecurityManager)dwgSecMgr).getUser());
        ((DefaultDwgSecurityManager)dwgSecMgr).setAccessPrincipals(accessPrincipals);
        Authentication auth = new InternalAuthentication(dwgSecMgr, this, mOdiInstance);
        if(!checkAccessMasterRepositoryPrivilege(accessPrincipals,auth))
            throw new SecurityAccessException("The login user does not have view permission on the master repository. You need to grant the user CONNECT profile first.");
        auth.setLoginUserName(pUsername);
        setUserPasswordCipherText(auth, pPassword);
        recordLoginActivity(pUsername);
        return auth;
    }

    public Authentication createAuthentication(String pUsername,
                                        char[] pPassword) throws PasswordExpiredException, BadCredentialsException,AccountExpiredException, InvalidExternalAuthenticationConfigurationException {
        return createAuthentication(pUsername, pPassword,false);
    }

    private void validateODIUseOnly() throws OdiSecurityException {
        if (OdiInstance.useOGGView())
            throw new InvalidRepositoryException(Messages.ERR_WRONG_APP_REPOSITORY_EXTERNAL);
    }

    private String buildInClause(int numberOfPrincipals) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < numberOfPrincipals; i++) {
            builder.append(":I_WUSER" + i);
            if (i + 1 < numberOfPrincipals)
                builder.append(",");
        }
        return builder.toString();
    }

    private void addInClauseParam(Set<SnpUser> pAccessPrincipals,
                                  SnpsParam[] params, int startIndex) {
        Iterator<SnpUser> it = pAccessPrincipals.iterator();
        while (it.hasNext()) {
            params[startIndex] =
                    new SnpsParam(it.next().getIWuser(), Types.NUMERIC);
            startIndex++;
        }
    }

    private boolean checkAccessMasterRepositoryPrivilege(Set pAccessPrincipals, Authentication auth) {
        if(auth.isSupervisor())
            return true;
        if(mUsingIDCSAuthentication ){
            //IDCS users are not checked here.
            return true;
        }
        
        SnpsQuery qry_work = new SnpsQuery();
        DbInt iObject = new DbInt(4500);
        DwgConnectConnection masterConnect =
            DwgRepositoryConnectConnectionUtils.doGetMasterDwgConnectConnection(mOdiInstance.getMasterRepository(),
                                            true);
        try {
            qry_work.setDbConnection(masterConnect.getConnectConnection());

            String inClause = buildInClause(pAccessPrincipals.size());
            String sql =
                "select MET.I_METH from SNP_PROF_METH PM, SNP_USER_PROF UP, SNP_METHOD MET where PM.I_PROF = UP.I_PROF and UP.I_WUSER in (" +
                inClause +
                ") and PM.GENERIC_PRIV = '1' and MET.I_OBJECTS = :I_OBJECTS1 and PM.I_METH = MET.I_METH and MET.INT_JAVA_NAME='consult' " +
                "union select MET.I_METH from SNP_USER_METH UM, SNP_METHOD MET where UM.I_WUSER in (" +
                inClause +
                ") and UM.GENERIC_PRIV = '1' and MET.I_OBJECTS = :I_OBJECTS2 and UM.I_METH = MET.I_METH and MET.INT_JAVA_NAME='consult'";
                
            int paramSize = pAccessPrincipals.size()*2+2;
            SnpsParam params[] = new SnpsParam[paramSize];
            addInClauseParam(pAccessPrincipals, params, 0);
            params[pAccessPrincipals.size()] =
                    new SnpsParam(iObject, Types.NUMERIC);
            addInClauseParam(pAccessPrincipals,params,pAccessPrincipals.size()+1);
            params[pAccessPrincipals.size()*2+1] =
                    new SnpsParam(iObject, Types.NUMERIC);
            qry_work.setSqlTxt(sql);
            qry_work.addParam(params);
            ResultSet mids = qry_work.executeQuery();
            if (mids.next())
                return true;
            else
                return false;
        } catch (SQLException e) {
            return false;
        } catch (Exception e) {
            return false;
        } finally {
            try {
                qry_work.close();
                masterConnect.getConnectConnection().disconnect();
            } catch (Exception e) {

            }
        }
    }
    
    
    private boolean hasConnectProfile(String pUsername){
        DataSource masterDs =
            mOdiInstance.getMasterRepository().getDataSource();
        SnpConnect masterSnpConnect =
            mOdiInstance.getMasterRepository().getLegacyConnectionDef();
        DwgConnectConnection masterConnect = null;
        try {
            masterConnect =
                    DwgRepositoryConnectConnectionUtils.doGetMasterDwgConnectConnection(masterDs, masterSnpConnect,
                                                    true);

            SnpUser searchUser =
                SnpUser.getUserByName(pUsername, masterConnect,
                                               masterConnect,
                                               new InternalSecurityManager());
            //Now retrieve these profiles and look whether the user has CONNECT profile or not, if yes, return true.

            SnpLinkUserUserProf profiles = searchUser.getLinkUserUserProf();
            Vector allUserProfs = profiles.getInstanceLst();
            for (int i = 0; i < allUserProfs.size(); i++) {
                SnpUserProf aUserProf =
                    (SnpUserProf)allUserProfs.elementAt(i);
                SnpProfile aProf =
                    (SnpProfile)aUserProf.getLinkUserProfProfile().getInstance();
                if (aProf.getObjectInstanceName().equals(CONNECT_PROFILE)) {
                    return true;
                }
            }
            return false;
        } catch (java.sql.SQLException sqlEx) {
            throw new AuthenticationServiceException(sqlEx, pUsername,
                                                     Messages.ERR_SECURITY_UNABLE_TO_LOAD_USER);
        } catch (SecurityAccessException e) {
            CoreLogger.LOGGER.log(OdiLevels.FINE, "Bad credentials: " +
                                  pUsername + "/******", e);
            throw new BadCredentialsException(pUsername,
                                              Messages.ERR_SECURITY_INVALID_PASSWORD);
        } catch (Exception e) {
            throw new AuthenticationServiceException(e, pUsername,
                                                     Messages.ERR_SECURITY_UNABLE_TO_LOAD_USER);
        } finally {
            if (masterConnect != null)
                masterConnect.getConnectConnection().disconnect();
        }
    }
    private void doODIInternalAuthentication(String pUsername, char[] pPassword,
                                             boolean pCheckPasswordExpiracy,
                                             boolean pCheckPasswordPolicy) throws SecurityAccessException, PasswordExpiredException, BadCredentialsException, AccountExpiredException{
        validateUserCommunity();
        SnpUser searchUser = searchUser( pUsername);
        //Check whether the user is expired. throw AccountExpiredException if it is expired.
        if (searchUser.isExpiredUser()) {
            throw new AccountExpiredException(pUsername);
            
        }
        char[] pwd;
        boolean isValidPwd = false;
        // Check if password expiracy test is required
        if (pCheckPasswordExpiracy) {
            if (searchUser.getPassWithExpiracyTest() == null) {
                pwd = "".toCharArray(); // The gDwgSecurityManager uses char[].
                                        // Thus this here too
                isValidPwd = isEqual(pwd, pPassword);
            } else {

                try {
                    // This is to convert the old repository style,
                    // If the password cannot be decrypted thus already encrypted, we don't need to do this task,
                    // If it can be decrypted by our default OdiCipher then we have to convert it.
                    if(searchUser.getPass().contains(":")){
                        pwd = searchUser.getPass().toCharArray();                        
                    }else{
                        pwd =
                                CipherFactory.getCipherFactory(this).getDefaultOdiCipher().decryptPassword(searchUser.getPass().toCharArray());
                        pwd =
                                CryptoUtil.hashPassword(pwd, CipherFactory.getCipherFactory(this).getDefaultOdiCipher());
                        searchUser.setPass(new String(pwd));
                        searchUser.update();
                    }
                }catch (GeneralSecurityException e) {
                    pwd = searchUser.getPass().toCharArray();
                }                 
                catch (Exception e) {
                    throw new SecurityAccessException(e);
                }
                try{
                     isValidPwd = CryptoUtil.verifyPassword(pPassword, pwd, CipherFactory.getCipherFactory(this).getDefaultOdiCipher());
                }catch(GeneralSecurityException e){
                     throw new SecurityAccessException(e);
                }
            }
        } else {
        // password expiration not checked
            if (pPassword == null || pPassword.length == 0)
                throw new BadCredentialsException(pUsername,
                                                  Messages.USER_NULL_PWD);

            if (searchUser.getPass() == null) {
                pwd = "".toCharArray(); // The gDwgSecurityManager uses char[].
                                        // Thus this here too
                isValidPwd = isEqual(pwd, pPassword);
            } else {
                // newer code uses an encrypted password.
                try {  
                    if(searchUser.getPass().contains(":")){
                        pwd = searchUser.getPass().toCharArray();                        
                    }else{
                        // This is to convert the old repository style,
                        // If the password cannot be decrypted thus already encrypted, we don't need to do this task,
                        // If it can be decrypted by our default OdiCipher then we have to convert it.
 
                        pwd =
                                CipherFactory.getCipherFactory(this).getDefaultOdiCipher().decryptPassword(searchUser.getPass().toCharArray());
                        pwd =
                                CryptoUtil.hashPassword(pwd, CipherFactory.getCipherFactory(this).getDefaultOdiCipher());
                        searchUser.setPass(new String(pwd));
                        searchUser.update();                        
                    }
                } catch (GeneralSecurityException e) {
                    //If we enter here the pwd was already in encrypted format, so no decryption is needed.
                    pwd = searchUser.getPass().toCharArray();
                } catch (Exception e) {
                    throw new SecurityAccessException(e);
                }
                try{
                     isValidPwd = CryptoUtil.verifyPassword(pPassword, pwd, CipherFactory.getCipherFactory(this).getDefaultOdiCipher());
                }catch(GeneralSecurityException e){
                     throw new SecurityAccessException(e);
                }
            }
        }
        if (!isValidPwd) {
            CoreLogger.LOGGER.log(OdiLevels.FINE, "Bad credentials: " +
                                  pUsername + "/******");
            throw new BadCredentialsException(pUsername,
                                              Messages.ERR_SECURITY_INVALID_PASSWORD);
        }
        // Validate against password policies when both the password expiration and password policy check
        // is enabled.
        if (StringUtils.isNotBlank(new String(pwd)) && pCheckPasswordExpiracy &&
            pCheckPasswordPolicy) {
            
            try {
                SnpPwdPolicy.areUserPwdPoliciesRespected(pUsername,
                                                         pPassword,
                                                         searchUser.getRepositoryConnection(),
                                                         searchUser.getSecurityConnection(),
                                                         searchUser.getSecurityToken());
            } catch (PasswordPolicyNotMatchedException ex) {
                throw new PasswordExpiredException(pUsername);
            }
        }    
    }
    
    /**
     * Locks the account of a non-role user by setting its expiry date to today.
     * @param pUsername
     */
    public void lockUserAccount(String pUsername){
        Connection conn = null;
        try {
            conn = mOdiInstance.getMasterRepository().getDataSource().getConnection();
            conn.setAutoCommit(false);
            String request = "update SNP_USER set USER_EXPIRACY_DATE = ? where WUSER_NAME = ? and (IND_ROLE is NULL or IND_ROLE = '0')";
            PreparedStatement stmt = conn.prepareStatement(request);
            stmt.setDate(1, new java.sql.Date(System.currentTimeMillis()));
            stmt.setString(2, pUsername);
            stmt.execute();
            stmt.close();
            conn.commit();
        }catch(Exception e){
            CoreLogger.LOGGER.log(OdiLevels.FINE, "odi.core.security.SecurityManager.lockUserAccount(pUsername) hit error:" + e.getMessage());
        }finally{
            try{
                if(conn != null)
                    conn.close();
            }catch(Exception e){
            }
        }
    }
    private void validateUserCommunity() throws OdiSecurityException{
        String wrongUserCommunityInRepos;
        if(mOdiInstance.useOGGView())
            wrongUserCommunityInRepos = "ODI";
        else
            wrongUserCommunityInRepos = "OGG";
            
        Connection conn = null;
        int foundWrongUserCommunity = 0;
        try {
            DataSource masterDS = mOdiInstance.getMasterRepository().getDataSource();
            conn = masterDS.getConnection();
            String request = "select count(*)  from SNP_USER where USER_COMMUNITY='" + wrongUserCommunityInRepos + "'";
            PreparedStatement stmt = conn.prepareStatement(request);
            try {
                ResultSet rset = stmt.executeQuery();
                try {
                    if(rset.next()){
                        foundWrongUserCommunity = rset.getInt(1);                        
                    }                        
                }finally {
                    rset.close();
                }
            }finally {
                stmt.close();
            }
          }catch(Exception e){
            CoreLogger.LOGGER.log(OdiLevels.FINE, LoggerUtils.getNonNullExceptionMessage(e), e);
          }
          finally {
            try{
                if(conn != null)
                    conn.close();
            }catch(Exception e2){
                CoreLogger.LOGGER.log(OdiLevels.FINE, LoggerUtils.getNonNullExceptionMessage(e2),e2);
            }
          }
          if(foundWrongUserCommunity == 0)
              return;
          else{
              String reposBelonging = "Oracle Data Integrator";
              String invokingApp = "Oracle Golden Gate Studio";
              if(wrongUserCommunityInRepos.equals("OGG")){
                  invokingApp = "Oracle Data Integrator";
                  reposBelonging = "Oracle Golden Gate Studio";
                  throw new InvalidRepositoryException(Messages.ERR_WRONG_APP_REPOSITORY,reposBelonging, invokingApp);
              }
          }
    }
    
    private SnpUser searchUser(String pUsername){
        DataSource masterDs =
            mOdiInstance.getMasterRepository().getDataSource();
        SnpConnect masterSnpConnect =
            mOdiInstance.getMasterRepository().getLegacyConnectionDef();
        DwgConnectConnection masterConnect =
            DwgRepositoryConnectConnectionUtils.doGetMasterDwgConnectConnection(masterDs, masterSnpConnect, true);
        try {
            return SnpUser.getUserByName(pUsername, masterConnect,
                                                  masterConnect,
                                                  new InternalSecurityManager());
        } catch (java.sql.SQLException sqlEx) {
            throw new AuthenticationServiceException(sqlEx, pUsername,
                                                     Messages.ERR_SECURITY_UNABLE_TO_LOAD_USER);
        } catch (SecurityAccessException e) {
            CoreLogger.LOGGER.log(OdiLevels.FINE, "Bad credentials: " +
                                  pUsername + "/******", e);
            throw new BadCredentialsException(pUsername,
                                              Messages.ERR_SECURITY_INVALID_PASSWORD);
        } catch (RuntimeException ex) {
            throw ex;
        } catch (Exception e) {
            throw new RuntimeException("Unexpected error: " + e.getMessage(),
                                       e);
        } finally {
            if (masterConnect != null)
                masterConnect.getConnectConnection().disconnect();
        }    
    }
    
    /**
     * Creates the internal authentication for a subject authenticated by the external (LDAP or IDCS) provider.
     * @param pSubject
     * @return
     */
    public Authentication createAuthentication(Subject pSubject) throws BadCredentialsException{
        if(!isUsingAnyExternalAuthentication()){
            CoreLogger.LOGGER.log(OdiLevels.ERROR,
                            "odi.core.security.SecurityManager.createAuthenthication(subject) detect ODI does not use external authentication. Subject:" +
                            pSubject);
            throw new InvalidAuthenticationAPIUsageException(Messages.ERR_SECURITY_WRONG_AUTHENTICATION);
        }
        
        //Check if it is ldap or idcs authentication.
        if(isUsingIDCSAuthentication())
            return createIDCSAuthentication(pSubject);
        else
            return createLdapAuthentication(pSubject);
    }
    
    private Authentication createLdapAuthentication(Subject pSubject) throws BadCredentialsException {
        HashSet<SnpUser> accessPrincipals = computeGrantedODIRoles(pSubject);
        DwgSecurityManager dwgSecMgr = null;
        PrincipalHolder principalHolder =
            SubjectUtil.getUserPrincipalHolder(pSubject);
        String GUID = principalHolder.getGUID();
        String opssUserName = principalHolder.getName();
        String guidInRepos = retrieveUserGuid(opssUserName);
        String usernameInRepos = retrieveUsername(opssUserName);
        Authentication auth = null;        
        if(usernameInRepos == null || usernameInRepos.trim().length() == 0 || guidInRepos == null || guidInRepos.trim().length() <= 0){
            //The user is not registered in the repository, so it needs at least one granted ODI role.
            if(accessPrincipals.size()<=0){
                CoreLogger.LOGGER.log(OdiLevels.ERROR,
                                "odi.core.security.SecurityManager.createAuthenthication(subject) detected OPSS user:" +
                                opssUserName +" does not exists in ODI repos and also has no ODI role granted. The guid of the opss user is:" + GUID);
                     throw new BadCredentialsException (opssUserName, Messages.ERR_EXTUSER_NOTEXISTS_INODI_NOODIROLE, opssUserName, GUID);
            }else{
                //Use a null user name
                dwgSecMgr = createDwgSecurityManager(null, pSubject, null);
            }
        }else{               
           //Now, we need verify if the guid in the repos is same as the opss guid.
           if(!guidInRepos.trim().equals(GUID)){
                CoreLogger.LOGGER.log(OdiLevels.ERROR,
                                "odi.core.security.SecurityManager.createAuthenthication(subject) detected OPSS user:" +
                                opssUserName +" has different guid ODI repos. The guid of the opss user is:" + GUID + ", the guid in repos is:"+ guidInRepos);
                throw new BadCredentialsException (opssUserName,Messages.ERR_SECURITY_USER_HAS_DIFFERENT_GUID,opssUserName);
           }else{
                dwgSecMgr = createDwgSecurityManager(usernameInRepos, pSubject, null);
                accessPrincipals.add(((DefaultDwgSecurityManager)dwgSecMgr).getUser());
           }              
        }
        
        ((DefaultDwgSecurityManager)dwgSecMgr).setAccessPrincipals(accessPrincipals);
        auth = new InternalAuthentication(dwgSecMgr, this, mOdiInstance);
        auth.setExternalAuthUserSubject(pSubject);
        if(!checkAccessMasterRepositoryPrivilege(accessPrincipals,auth))
            throw new SecurityAccessException("The login user does not have view permission on the master repository. You need to grant the user CONNECT profile first.");
        String userName = principalHolder.getUniqueName();
        recordLoginActivity(userName);
        return auth;
    }
    
    private Authentication createIDCSAuthentication(Subject pSubject) throws BadCredentialsException{
        DwgSecurityManager dwgSecMgr = null;
        SubjectUtil.getUserName(pSubject);
        HashSet<String> disuite_roles = new HashSet<String>();
        Set<Principal> ps = pSubject.getPrincipals();
        Iterator<Principal> it = ps.iterator();
        while(it.hasNext()){
            Principal pi = it.next();
            if(pi.getName().indexOf(DI_SUITE_ADMINISTRATOR) >= 0)
               disuite_roles.add(DI_SUITE_ADMINISTRATOR);
            else if(pi.getName().indexOf(DI_SUITE_DEVELOPER) >= 0)
               disuite_roles.add(DI_SUITE_DEVELOPER);
            else if(pi.getName().indexOf(DI_SUITE_USER) >= 0)
                disuite_roles.add(DI_SUITE_USER);
        }
        
        if(disuite_roles != null && disuite_roles.size() == 0){                
            throw new SecurityAccessException("You don't have Data Integeration Cloud Service roles such as Administrator, Developer and User." +
                                              "Please ask your Tenant admininstrator or Data Integration Cloud administrator to grant you one prior to accessing Data Integration Cloud service.");
        }
        Authentication auth = null;
        dwgSecMgr = createDwgSecurityManager(null, pSubject, null);
        ((DefaultDwgSecurityManager)dwgSecMgr).setAccessProfilesForIDCS(disuite_roles);
        ((DefaultDwgSecurityManager)dwgSecMgr).setIDCSUserName(pSubject);
        auth = new InternalAuthentication(dwgSecMgr, this, mOdiInstance);
        auth.setExternalAuthUserSubject(pSubject);
        PrincipalHolder principalHolder = SubjectUtil.getUserPrincipalHolder(pSubject);
        String userName = null;
        if(principalHolder == null){
            try{
                userName = SubjectUtil.getAuthenticatedUserUniqueID(pSubject);
            }catch(Exception e){
                CoreLogger.LOGGER.log(OdiLevels.WARNING, "getAuthenticatedUserUniqueID in defaultDwgSecurityManagerhit error: " + e.getMessage());
            }
        }
        else
            userName = principalHolder.getUniqueName();
        recordLoginActivity(userName);
        return auth;
    }
    
    private long recordUserConnected(long theHostId, String pUserName){
        IOdiUserConnectionActivityService service =
            new OdiUserConnectionActivityServiceImpl(mOdiInstance);
        return service.recordUserConnectionInfo(theHostId, pUserName);
    }
    
    public long getSnpUserConnectedId(){
        return mSnpUserConnectedId;    
    }
    
    private void setSnpUserConnectedId(long pUserConnId){
        mSnpUserConnectedId = pUserConnId;
    }
    
    /**
     * Records the login host and the user connection once, when a login application name is set.
     */
    private synchronized void recordLoginActivity(String pUsername){
        if(InternalGetOdiInstance().getLoginApplicationName() == null)
            return;    
        //As some called API may call createAuthentication multiple times, just want to record the activity the first time.
        if(this.getSnpUserConnectedId()>=0)
            return;
        long hostId = recordLoginHost();
        long userConnId = recordUserConnected(hostId,pUsername);
        setSnpUserConnectedId(userConnId);
    }
    
    private long recordLoginHost(){
        IOdiUserConnectionActivityService service =
            new OdiUserConnectionActivityServiceImpl(mOdiInstance);
        return service.recordLoginHost();
    }
    
    private HashSet<SnpUser> computeGrantedODIRoles(Subject pSubject){
        HashSet<SnpUser> result = new HashSet<SnpUser>();
        Set<PrincipalHolder> pH = SubjectUtil.getRolePrincipalHolder(pSubject);
        PrincipalHolder pH_u = SubjectUtil.getUserPrincipalHolder(pSubject);
        pH.add(pH_u);
        Iterator<PrincipalHolder> it = pH.iterator();
        Vector<String> entPrincipals = new Vector<String>();
        while(it.hasNext()){
            PrincipalHolder ph = it.next();
            String uniqueId = computeUniqueId(ph);
            if(uniqueId != null)
                entPrincipals.add(uniqueId);
        }
        findGrantedODIRoles(result, entPrincipals);
        return result;
    }
    
    private HashSet<SnpUser> computeGrantedODIRoles(String pUsername){
        HashSet<SnpUser> result = new HashSet<SnpUser>();
        
        //a). get the internal user from ldap.
     
        //b). get the roles.
        
        //c). pick the roles that has corresponding ODI roles.  
        List<Identity>  grantedExternalRoles = ODIJpsHelper.retrieveGrantedRoles(pUsername);
        if (grantedExternalRoles == null)
            grantedExternalRoles = new Vector<Identity>();
        User loginUser = ODIJpsHelper.searchLdapUser(pUsername);
        if (null != loginUser) {
            grantedExternalRoles.add(loginUser);
        }
        if(grantedExternalRoles == null || grantedExternalRoles.size() == 0)
            return result;
        Iterator<Identity> it = grantedExternalRoles.iterator();
        List<String> entPrincipals = new ArrayList<String>(grantedExternalRoles.size());
        while(it.hasNext()){
            Identity id = it.next();
            String uniqueId = computeUniqueId(id);
            if(uniqueId != null)
                entPrincipals.add(uniqueId);
        }   
        findGrantedODIRoles(result, entPrincipals);
        return result;
    }
    
    private void findGrantedODIRoles(HashSet<SnpUser> result, List<String> entPrincipals){
        Set<Integer> roleIds = retrieveRoleIds(entPrincipals);
        Iterator<Integer> it = roleIds.iterator();
        while(it.hasNext()){
            int roleId = it.next().intValue();
            SnpUser role = getRoleById(roleId);
            if(role != null)
                result.add(role);
        }
    }
    
    private Set<Integer> retrieveRoleIds(List<String> entPrincipals){
        Set<Integer> roleIds = new HashSet<Integer>();
        if(entPrincipals == null || entPrincipals.size() < 1)
            return roleIds;
            
        Connection conn = null;
        String inClause = "(";
        for(int i=0;i<entPrincipals.size();i++){
            inClause += "?,";
        }
        inClause = inClause.substring(0, inClause.length()-1);
        inClause += ")";
        ResultSet rset = null;
        try {
            DataSource masterDS =
                mOdiInstance.getMasterRepository().getDataSource();
            conn = masterDS.getConnection();
            String request =
                "select I_WUSER from SNP_ROLE_ENT_PRP where UNIQUE_ID in " + inClause;
            PreparedStatement stmt = conn.prepareStatement(request);
            try {
                for(int i=0;i<entPrincipals.size();i++){
                    stmt.setString(i + 1, entPrincipals.get(i));
                }
                rset = stmt.executeQuery();
                while(rset.next()){
                    int roleId = rset.getInt(1);
                    roleIds.add(new Integer(roleId));
                }
            } finally {
                if(stmt!=null)
                    stmt.close();
                if(rset!=null)
                    rset.close();
            }
        } catch (Exception e) {
            throw new RuntimeException("Got SQL exception:" + e.getMessage(),e);
        } finally {
            try {
                if (conn != null)
                    conn.close();
            } catch (Exception e2) {
                CoreLogger.LOGGER.log(OdiLevels.FINE, LoggerUtils.getNonNullExceptionMessage(e2), e2);
            }

        }
        return roleIds;
    }
    
    private SnpUser getRoleById(int roleId){
        DataSource masterDs =
            mOdiInstance.getMasterRepository().getDataSource();
        SnpConnect masterSnpConnect =
            mOdiInstance.getMasterRepository().getLegacyConnectionDef();
        DwgConnectConnection masterConnect =
            DwgRepositoryConnectConnectionUtils.doGetMasterDwgConnectConnection(masterDs, masterSnpConnect, true);
        try {
            SnpsParam[] params = new SnpsParam[1];
            params[0] =
                    new SnpsParam(new DbInt(roleId), Types.NUMERIC, "I_WUSER");
            SnpUser searchRole =
                (SnpUser)SnpUser.getObjectByIdent(params, masterConnect,
                                                  masterConnect,
                                                  new InternalSecurityManager());
            //The searchUser here doesn't need such as internal connection or security access token.
            searchRole.setSecurityConnection(null);
            searchRole.setRepositoryConnection(null);
            return searchRole; 
        } catch (java.sql.SQLException sqlEx) {
            throw new RuntimeException("UnExpected exception:" + sqlEx);
        } catch(SnpsInexistantObjectException e){
            return null;    
        }catch (Exception e) {
            throw new RuntimeException("Unexpected error:" + e);
        } finally {
            if (masterConnect != null)
                masterConnect.getConnectConnection().disconnect();
        }
    }
    
    private String computeUniqueId(Identity id){
        try{
            String uid = id.getGUID();
            if(uid != null && uid.trim().length() > 0)
                return uid;
            uid = id.getUniqueName();
            if(uid != null && uid.trim().length() > 0)
                return uid;
            uid = id.getName();
            if(uid != null && uid.trim().length() > 0)
                return uid;
            else
                return null;
         }catch(IMException ime){
             throw new RuntimeException("When retrieve guid etc from Identity object, got exception:" + ime);
         }
    }
    
    private String computeUniqueId(PrincipalHolder ph){
        String uid = null;
        uid = ph.getGUID();
        if(uid != null && uid.trim().length() > 0)
            return uid;
        uid = ph.getUniqueName();
        if(uid != null && uid.trim().length() > 0)
            return uid;
        uid = ph.getName();
        if(uid != null && uid.trim().length() > 0)
            return uid;
        else
            return null;  
    }
    
    public boolean doesUserAlreadyExist(String pUserName, boolean newUser, long pUserId){
        //For create new user, 
        if(newUser){
            String name = retrieveUsername(pUserName);
            if(name == null)
                return false;
            else
                return true;
        }else{
            Connection conn = null;
            try {
                DataSource masterDS =
                    mOdiInstance.getMasterRepository().getDataSource();
                conn = masterDS.getConnection();
                String request =
                    "select WUSER_NAME from SNP_USER where I_WUSER=?";
                PreparedStatement stmt = conn.prepareStatement(request);
                try {
                    String userName = null;
                    stmt.setLong(1, pUserId);
                    boolean found = false;
                    ResultSet rset = stmt.executeQuery();
                    try {
                        while (rset.next()) {
                            userName = rset.getString(1);
                            if(userName.equalsIgnoreCase(pUserName))//If this is same user, we can simply update it.
                                continue;
                            else{
                                String anotherUser = retrieveUsername(pUserName);
                                if(anotherUser != null){
                                    found = true;
                                    continue;
                                }else
                                  continue;
                            }
                        }
                        if (found)
                            return true;
                        else
                            return false;
                    } finally {
                        rset.close();
                    }
                } finally {
                    stmt.close();
                }
            } catch (Exception e) {
                throw new RuntimeException(e.getMessage());
            } finally {
                try{
                    if (conn != null)
                        conn.close();
                }catch(Exception e2){
                    CoreLogger.LOGGER.log(OdiLevels.FINE, LoggerUtils.getNonNullExceptionMessage(e2), e2);
                }
            }    
        }
    }
    
    private String retrieveUserGuid(String pUserName) {
        Connection conn = null;
        try {
            DataSource masterDS =
                mOdiInstance.getMasterRepository().getDataSource();
            conn = masterDS.getConnection();
            String request =
                "select GUID_EXTERNAL, WUSER_NAME from SNP_USER";
            PreparedStatement stmt = conn.prepareStatement(request);
            try {
                String guid = null;
                String userName = null;
                ResultSet rset = stmt.executeQuery();
                try {
                    while (rset.next()) {
                        userName = rset.getString(2);
                        if(!userName.equalsIgnoreCase(pUserName))
                            continue;
                        guid = rset.getString(1);
                        return guid;
                    }
                    return guid;
                } finally {
                    rset.close();
                }
            } finally {
                stmt.close();
            }
        } catch (Exception e) {
            throw new AuthenticationServiceException(e, pUserName,
                                                     Messages.ERR_SECURITY_UNABLE_TO_RETRIEVE_GUID);
        } finally {
            try{
                if (conn != null)
                    conn.close();
            }catch(Exception e2){
                CoreLogger.LOGGER.log(OdiLevels.FINE, LoggerUtils.getNonNullExceptionMessage(e2), e2);
            }
        }
    }
    
    
    private String retrieveUsername(String pUserName) {
        Connection conn = null;
        try {
            DataSource masterDS =
                mOdiInstance.getMasterRepository().getDataSource();
            conn = masterDS.getConnection();
            String request =
                "select WUSER_NAME from SNP_USER where IND_ROLE is null or IND_ROLE='0'";
            PreparedStatement stmt = conn.prepareStatement(request);
            try {
                boolean found = false;
                String username = null;
                ResultSet rset = stmt.executeQuery();
                try {
                    while (rset.next()) {
                        username = rset.getString(1);
                        if(username.equalsIgnoreCase(pUserName)){
                            found = true;
                            break;
                        }
                    }
                    if(found)
                      return username;
                    else
                      return null;
                } finally {
                    rset.close();
                }
            } finally {
                stmt.close();
            }
        } catch (Exception e) {
            throw new AuthenticationServiceException(e, pUserName,
                                                     Messages.ERR_SECURITY_UNABLE_TO_LOAD_USER);
        } finally {
            try{
                if (conn != null)
                    conn.close();
            }catch(Exception e2){
                CoreLogger.LOGGER.log(OdiLevels.FINE, LoggerUtils.getNonNullExceptionMessage(e2), e2);
            }
        }
    }
    
    
    
    /**
     * Creates an authentication running as pRunAsUsername. The subject must be an ODI supervisor,
     * otherwise a PermissionDeniedException is thrown.
     * @param pSubject
     * @param pRunAsUsername
     * @return
     * @throws BadCredentialsException
     */
    public Authentication createAuthentication(Subject pSubject, String pRunAsUsername) throws BadCredentialsException{
        Authentication auth = createAuthentication(pSubject);
        try{
            if(!auth.isSupervisor()){
                CoreLogger.LOGGER.log(OdiLevels.ERROR,
                                      "odi.core.security.SecurityManager.createAuthenthication(pSubject,runasuser) detected pSubject:" +
                                      pSubject + " is not an ODI supservisor");
                throw new PermissionDeniedException(Messages.ERR_SECURITY_WRONG_USER_ROLE);
            }    
            //create the auth2.        
              Authentication auth2 = createAuthentication(pRunAsUsername);
              auth2.setExternalAuthUserSubject(pSubject);
              auth2.setRunAsUserName(pRunAsUsername);
              PrincipalHolder principalHolder = SubjectUtil.getUserPrincipalHolder(pSubject);
              String userName = null;
              if(principalHolder == null){
                  try{
                      userName = SubjectUtil.getAuthenticatedUserUniqueID(pSubject);
                  }catch(Exception e){
                      CoreLogger.LOGGER.log(OdiLevels.WARNING, "getAuthenticatedUserUniqueID in defaultDwgSecurityManagerhit error: " + e.getMessage());
                  }
              }
              else
                  userName = principalHolder.getUniqueName();
              recordLoginActivity(userName);
              return auth2;
        }finally{
            auth.close();
        }
    }
    /**
     * Creates an authentication running as pRunAsUsername. The given credentials must be those of an ODI supervisor,
     * otherwise a PermissionDeniedException is thrown.
     * @param pSupervisorUsername
     * @param pSupervisorPassword
     * @param pRunAsUsername
     */
    public Authentication createAuthentication(String pSupervisorUsername, char[] pSupervisorPassword,
                                 String pRunAsUsername) throws BadCredentialsException{
        Authentication auth = createAuthentication(pSupervisorUsername, pSupervisorPassword);
        try{
            if(!auth.isSupervisor()){
                CoreLogger.LOGGER.log(OdiLevels.ERROR,
                                      "odi.core.security.SecurityManager.createAuthenthication(suservisor, pwd,runasuser) detected user:" +
                                      pSupervisorUsername + " is not  supservisor");
                throw new PermissionDeniedException(Messages.ERR_SECURITY_WRONG_USER_ROLE);
            }    
        }finally{
            auth.close();
        }
        Authentication auth2 = createAuthentication(pRunAsUsername);
        if(isUsingLdapAuthentication()){
            auth2.setExternalAuthUserSubject(auth.getExternalAuthUserSubject());
            auth2.setLoginUserName(pSupervisorUsername);
            auth2.setRunAsUserName(pRunAsUsername);
        }else{
            auth2.setLoginUserName(pSupervisorUsername);
            auth2.setRunAsUserName(pRunAsUsername);
        }
        String username = pSupervisorUsername + "(runAsUser:" + pRunAsUsername + ")";
        recordLoginActivity(username);
        setUserPasswordCipherText(auth2, pSupervisorPassword);
        return auth2;
    }
    
    private Authentication createAuthentication(String pRunAsUsername) throws BadCredentialsException{
        DwgSecurityManager dwgSecMgr = null;
        Identity extU = null;
        HashSet<SnpUser> odiAccessPrincipals = null;
        if(isUsingLdapAuthentication()){//this is external authentication mode
          //1, check if the pRunAsUsername is in the external provider,
          //if yes first tries to get from ODI repos by name, 
          //if already registered, then call the createDwgSManager(name, null, user) 
          //or else call the first DwgSManager(null, null, user)
          //2, compute the ODI accessPrincipals, combine it with the user,
          //3, create the InternalAuthentication object.
          User user = ODIJpsHelper.searchLdapUser(pRunAsUsername);
          if(user == null){
              CoreLogger.LOGGER.log(OdiLevels.ERROR,
                                    "odi.core.security.SecurityManager.createAuthentication(runAsUser) detected user:" +
                                    pRunAsUsername + " does not exist in external store.");
              throw new BadCredentialsException(pRunAsUsername, Messages.ERR_SECURITY_INVALID_USER_FROM_EXTERNAL_STORE, pRunAsUsername);
            
          }else{
              String usernameInRepos = retrieveUsername(pRunAsUsername);
              String guidInRepos = retrieveUserGuid(pRunAsUsername);
              
              odiAccessPrincipals = computeGrantedODIRoles(pRunAsUsername);
              if((guidInRepos == null || guidInRepos.trim().length() == 0) && odiAccessPrincipals.size() == 0){
                  CoreLogger.LOGGER.log(OdiLevels.ERROR,
                                        "odi.core.security.SecurityManager.createAuthentication(runAsUser) detected user:" +
                                        pRunAsUsername + " has no right to access ODI");
                  throw new BadCredentialsException(pRunAsUsername, Messages.ERR_SECURITY_INVALID_USER_FROM_EXTERNAL_STORE, pRunAsUsername);  
              }
              boolean userIsRegistered = false;
              if(guidInRepos != null && guidInRepos.trim().length() > 0)
                userIsRegistered = true;
              if(userIsRegistered){  
                  dwgSecMgr = createDwgSecurityManager(usernameInRepos, null, user);
              }else{
                  dwgSecMgr = createDwgSecurityManager(null, null, user);
              }
              
              if (((DefaultDwgSecurityManager)dwgSecMgr).getUser() != null) {
                  odiAccessPrincipals.add(((DefaultDwgSecurityManager)dwgSecMgr).getUser());
              }
              ((DefaultDwgSecurityManager)dwgSecMgr).setAccessPrincipals(odiAccessPrincipals);
           }             
        }else if(isUsingIDCSAuthentication()){
            dwgSecMgr = createDwgSecManagerForIDCS(pRunAsUsername);    
        }else{//Internal authentication mode.
          //1, first check if the username is in the ODI repos, if yes create DwgSecurityManager with the name.
          //2 if not, then throw an exception.
            validateUserNameForInternalAuth(pRunAsUsername);
            dwgSecMgr = createDwgSecurityManager(pRunAsUsername, null, null);
            odiAccessPrincipals  = new HashSet<SnpUser>();
            odiAccessPrincipals.add(((DefaultDwgSecurityManager) dwgSecMgr).getUser());
            ((DefaultDwgSecurityManager)dwgSecMgr).setAccessPrincipals(odiAccessPrincipals);
        }
        //Check that the run as user can access the Master Repository.
        Authentication auth2 = new InternalAuthentication(dwgSecMgr, this, mOdiInstance);
        if(!checkAccessMasterRepositoryPrivilege(odiAccessPrincipals,auth2))
            throw new SecurityAccessException("The runAsUser " + pRunAsUsername +"  does not have view permission on the master repository. You need to grant the runAsUser CONNECT profile first.");
        return auth2;    
    }
    
    private DwgSecurityManager createDwgSecManagerForIDCS(String pRunAsUsername){
      oracle.igf.ids.User idcsUser = ODIJpsHelper.searchUser(pRunAsUsername);
      if(idcsUser == null && !pRunAsUsername.toUpperCase().endsWith("APPID")){
          CoreLogger.LOGGER.log(OdiLevels.ERROR,
                                "odi.core.security.SecurityManager.createAuthentication(runAsUser) detected user:" +
                                pRunAsUsername + " does not exist in external  idcs store.");
          throw new BadCredentialsException(pRunAsUsername, Messages.ERR_SECURITY_INVALID_USER_FROM_EXTERNAL_STORE, pRunAsUsername);
      }
      if(idcsUser == null){
          CoreLogger.LOGGER.log(OdiLevels.WARNING, "odi.core.security.SecurityManager.createAuthentication(runAsUser) detected user:" + 
                                                    pRunAsUsername + " as an APP user.");
      }
      HashSet<String> disuite_roles = new HashSet<String>();
      disuite_roles.add(DI_SUITE_ADMINISTRATOR);
      DwgSecurityManager dwgSecMgr = createDwgSecurityManager(null, null, null);
      ((DefaultDwgSecurityManager)dwgSecMgr).setAccessProfilesForIDCS(disuite_roles);
      if(idcsUser == null){
          ((DefaultDwgSecurityManager)dwgSecMgr).setIDCSUserName(pRunAsUsername);
          ((DefaultDwgSecurityManager)dwgSecMgr).setIDCSUserIdentifier(pRunAsUsername);
      }else{
          ((DefaultDwgSecurityManager)dwgSecMgr).setIDCSUserName(idcsUser);
          ((DefaultDwgSecurityManager)dwgSecMgr).setIDCSUserIdentifier(idcsUser);
      }
      return dwgSecMgr;
    }
    
    private void validateUserNameForInternalAuth(String pUsername) throws BadCredentialsException{
        DwgConnectConnection securityConnection =
            DwgRepositoryConnectConnectionUtils.doGetMasterDwgConnectConnection(mOdiInstance.getMasterRepository(), true);
        SnpUser searchUser;
        try {
            searchUser =
                    SnpUser.getUserByName(pUsername, securityConnection,
                                                   securityConnection,
                                                   new InternalSecurityManager());

        } catch (SnpsInexistantObjectException e) {
            CoreLogger.LOGGER.log(OdiLevels.ERROR,
                                  "odi.core.security.SecurityManager.validateUserName detected user:" +
                                  pUsername +
                                  " does not exist in repos, got excepiton when load it:" +
                                  e);
            throw new BadCredentialsException(pUsername,
                                              Messages.ERR_SECURITY_INVALID_PASSWORD);
        } catch (Exception e) {
            CoreLogger.LOGGER.log(OdiLevels.ERROR,
                                  "odi.core.security.SecurityManager.validateUserName  user:" +
                                  pUsername + " got excepiton when load it:" +
                                  e);
            throw new AuthenticationServiceException(e, pUsername,
                                    Messages.ERR_SECURITY_UNABLE_TO_LOAD_USER);
        } finally{
            securityConnection.getConnectConnection().disconnect();
        }
        if(searchUser.isExpiredUser()){
            CoreLogger.LOGGER.log(OdiLevels.ERROR, "odi.core.security.SecurityManager.validateUserName in internal auth mode detected user:" + pUsername + " is expored account");
            throw new AccountExpiredException(pUsername);
        }
    }
    
    /**
     * Test whether the current authenticated user has the specified permission.
     * @param pPermission
     * @throws PermissionDeniedException
     * @throws AuthenticationRequiredException
     */
    public void checkPermission(Permission pPermission) throws PermissionDeniedException, AuthenticationRequiredException {
        Authentication auth = getCurrentAuthentication();
        if (auth == null) {
            LOG.info("Authentication missing: OdiInstance id=" + mOdiInstance.getInstanceId() + 
                     ", Thread id=" + Thread.currentThread().getId());
            throw new AuthenticationRequiredException(Messages.ERR_SECURITY_AUTHENTICATION_IS_MISSED);
        }
        auth.checkPermission(pPermission); 
    }
    /**
     * Test whether the current authenticated user has a
     * particular permission for a repository entity.
     * @param entity 
     * @param pPermissionType
     * @throws PermissionDeniedException
     * @throws AuthenticationRequiredException
     */
    public void checkPermission(IRepositoryEntity entity,PermissionType pPermissionType) throws PermissionDeniedException, AuthenticationRequiredException {
        Authentication auth = getCurrentAuthentication();
        if (auth == null) {
            throw new AuthenticationRequiredException(Messages.ERR_SECURITY_AUTHENTICATION_IS_MISSED);
        }
        auth.checkPermission(entity,pPermissionType); 
    }

    /**
     * Return true if the current authenticated user has the specified permission
     * @param pPermission
     * @return
     * @throws AuthenticationRequiredException
     */
    public boolean isAuthorized(Permission pPermission) throws AuthenticationRequiredException{
        Authentication auth = getCurrentAuthentication();
        if (auth == null) {
            throw new AuthenticationRequiredException(Messages.ERR_SECURITY_AUTHENTICATION_IS_MISSED);
        }
        return auth.isAuthorized(pPermission);    
    }
    
    /**
     * Return true if the current authenticated user has the specified permission
     * for the specified class of entity.
     * @param entityClass
     * @param pPermissionName
     * @return
     * @throws AuthenticationRequiredException
     */
    public boolean isAuthorized(Class entityClass, String pPermissionName) throws AuthenticationRequiredException{
        Authentication auth = getCurrentAuthentication();
        if (auth == null) {
            throw new AuthenticationRequiredException(Messages.ERR_SECURITY_AUTHENTICATION_IS_MISSED);
        }
        return auth.isAuthorized(entityClass, pPermissionName);    
    }
    
    /**
     * Return true if the current authenticated user has a
     * particular permission for a repository entity.
     * @param pEntity
     * @param pPermissionType
     * @return
     * @throws AuthenticationRequiredException
     */
    public boolean isAuthorized(IRepositoryEntity pEntity,PermissionType pPermissionType) throws AuthenticationRequiredException{
        Authentication auth = getCurrentAuthentication();
        if (auth == null) {
            throw new AuthenticationRequiredException(Messages.ERR_SECURITY_AUTHENTICATION_IS_MISSED);
        }
        return auth.isAuthorized(pEntity,pPermissionType);    
    }
    
    /**
     * Bind the authentication to the current thread.
     * @param pAuthentication
     * @throws InvalidAuthenticationAPIUsageException
     */
    public void setCurrentThreadAuthentication(Authentication pAuthentication) throws InvalidAuthenticationAPIUsageException {
        if (m_currThreadAuthentication.get() != null) 
            throw new InvalidAuthenticationAPIUsageException(Messages.ERR_SECURITY_AUTHENTICATION_HAS_BEEN_BOUNDED);
        checkAuthenticationMatchRepository(pAuthentication);
        LOG.finer("Set thread authentication: OdiInstance id=" + mOdiInstance.getInstanceId() + ", Thread id=" + Thread.currentThread().getId());
        m_currThreadAuthentication.set(pAuthentication);
        LOG.fine("Successfully set the current thread authentication");
    }
    
    /**
     * Check if the authentication is created from the same SecurityManager.
     * This should be checked when bounding the authentication to a thread.
     * @param pAuthentication
     * @throws InvalidAuthenticationAPIUsageException
     */
    private void checkAuthenticationMatchRepository(Authentication pAuthentication) throws InvalidAuthenticationAPIUsageException {
        if (((InternalAuthentication)pAuthentication).getSecurityManager() != this) {
            throw new InvalidAuthenticationAPIUsageException(Messages.ERR_SECURITY_SET_AUTHENTICATION_WRONG);
        }
    }
    
    /**
     * Release the authentication from the current thread.
     * @throws InvalidAuthenticationAPIUsageException
     */
    public void clearCurrentThreadAuthentication() throws InvalidAuthenticationAPIUsageException {
        if (m_currThreadAuthentication.get() == null) {
            throw new InvalidAuthenticationAPIUsageException(Messages.ERR_SECURITY_THREAD_AUTHENTICATION_IS_MISSED);
        }
        LOG.finer("Clear thread authentication: OdiInstance id=" + mOdiInstance.getInstanceId() + ", Thread id=" + Thread.currentThread().getId());
        m_currThreadAuthentication.set(null);
        m_currThreadAuthentication.remove();
    }
    
    /**
     * Return true if the thread local authentication has been set
     * @return
     */
    public boolean hasCurrentThreadAuthentication() {
        if (m_currThreadAuthentication.get() == null) {
            return false;
        }
        return true;
    }
    
    /**
     * Bind the authentication to be the global fallback authentication for all other threads
     * that do no have a authentication bound.
     * @param pAuthentication
     * @throws InvalidAuthenticationAPIUsageException
     */
    public void setGlobalAuthentication(Authentication pAuthentication) throws InvalidAuthenticationAPIUsageException {
        if (m_globalAuthentication != null) 
            throw new InvalidAuthenticationAPIUsageException(Messages.ERR_SECURITY_AUTHENTICATION_HAS_BEEN_BOUNDED_AS_GLOBAL);
        checkAuthenticationMatchRepository(pAuthentication);
        m_globalAuthentication = pAuthentication;
    }
    
    /**
     * Release the global authentication
     * @throws InvalidAuthenticationAPIUsageException
     */
    public void clearGlobalAuthentication() throws InvalidAuthenticationAPIUsageException {
        if (m_globalAuthentication == null) 
            throw new InvalidAuthenticationAPIUsageException(Messages.ERR_SECURITY_NO_GLOBAL_AUTHENTICATION);
        m_globalAuthentication = null;
    }
    
    /** 
     * Return true if the global authentication has been set
     * @return
     */
    public boolean hasGlobalAuthentication() {
        if (m_globalAuthentication == null) {
            return false;
        }
        return true;
    }
    
 /**
  * Returns the current thread authentication, or the global authentication if none is bound to the thread
  * @return current authentication
  */
	public Authentication getCurrentAuthentication() {
        if (m_currThreadAuthentication.get() != null) {
            return m_currThreadAuthentication.get();
        } else
            return m_globalAuthentication;
    }
	
	/**
	 * change the current / authenticated user password
	 * @param pNewPassword
	 * @throws PasswordPolicyNotMatchedException
	 * @throws AuthenticationRequiredException
	 */
    public void setAuthenticatedUserPassword(char[] pNewPassword) throws PasswordPolicyNotMatchedException, AuthenticationRequiredException{
        //Here for external authentication mode, no need do the password check.
        if (isUsingAnyExternalAuthentication())
            throw new PermissionDeniedException(Messages.ERR_SECURITY_CANNOT_CHANGE_PASSWORD_FOR_EXTERNAL_USER);

        Authentication auth = getCurrentAuthentication();
        if (auth == null)
            throw new AuthenticationRequiredException(Messages.ERR_SECURITY_AUTHENTICATION_IS_NEEDED);
        String username = auth.getUserName();
        changePassword(username, pNewPassword);
        //also need set it to current memory after successfully change the user password.
        char pwd[] = null;
        try {
            pwd =
                    CipherFactory.getCipherFactory(this).getDefaultOdiCipher().encryptPassword(pNewPassword);
        } catch (Exception gSecExp) {

            throw new SecurityAccessException(gSecExp);
        }
        String encryptedPwd = new String(pwd);
        ((AbstractSecurityManager)((InternalAuthentication)auth).getDwgSecurityManager()).getUser().setPass(encryptedPwd);
    }
    
    /**
     * To change the password for a user if the current user is an authenticated supervisor.
     * @param pUserName
     * @param pNewPassword
     * @throws PasswordPolicyNotMatchedException
     * @throws PermissionDeniedException
     */
    public void setPassword(String pUserName, char[] pNewPassword) throws PasswordPolicyNotMatchedException, PermissionDeniedException{
        if (isUsingAnyExternalAuthentication())
            throw new PermissionDeniedException(Messages.ERR_SECURITY_CANNOT_CHANGE_PASSWORD_FOR_EXTERNAL_USER_NAME, pUserName);   
        Authentication auth = getCurrentAuthentication();
        if(auth == null || auth.isSupervisor() == false)
            throw new PermissionDeniedException(Messages.ERR_SECURITY_CANNOT_CHANGE_PASSWORD_FOR_USER_NAME, pUserName);
        changePassword(pUserName,pNewPassword);
    }
    /**
     * Change the password for a user if the current password of that user is presented.
     * @param pUserName
     * @param pCurrentPassword
     * @param pNewPassword
     * @throws PasswordPolicyNotMatchedException
     * @throws PermissionDeniedException
     * @throws BadCredentialsException
     */
    public void setPassword(String pUserName, char[] pCurrentPassword, char[] pNewPassword) throws PasswordPolicyNotMatchedException, PermissionDeniedException, BadCredentialsException{
        //Here for external authentication mode, no need do the password check.
        if (isUsingAnyExternalAuthentication())
            throw new PermissionDeniedException(Messages.ERR_SECURITY_CANNOT_CHANGE_PASSWORD_FOR_EXTERNAL_USER_NAME, pUserName);
        doODIInternalAuthentication(pUserName,pCurrentPassword, false, false);
        changePassword(pUserName, pNewPassword); 
    }

    
    private void changePassword(String pUserName, char[] pNewPassword) throws PasswordPolicyNotMatchedException{
        char pwd[] = null;
        SnpConnect masterSnpConnect =
            mOdiInstance.getMasterRepository().getLegacyConnectionDef();
        // get Driver to master solution. 
        DataSource masterDS =
            mOdiInstance.getMasterRepository().getDataSource();
        // logged to the master solution.
        DwgConnectConnection masterConnect =
            DwgRepositoryConnectConnectionUtils.doGetMasterDwgConnectConnection(masterDS, masterSnpConnect, true);
        Connection conn = null;
        boolean isSupervisor = false;
        Timestamp supervisorExpiryDate = null;
        try {
            // Check whether the password policy is respected for the specified username
            DwgSecurityManager temporarySecurityToken =
                new InternalSecurityManager();
            SnpPwdPolicy.areUserPwdPoliciesRespected(pUserName, pNewPassword,
                                                     masterConnect,
                                                     masterConnect,
                                                     temporarySecurityToken);

            // Get password expiration delay
            int passwordDurability =
                SnpPwdPolicy.getPwdDurability(masterConnect,
                                              temporarySecurityToken);
            Timestamp newPasswordExpiracyDate = null;
            if (passwordDurability > 0) {
                newPasswordExpiracyDate =
                        new Timestamp(System.currentTimeMillis() + passwordDurability *
                                      24 * 3600000L);
            }
            if (SnpPwdPolicy.isNeedToBeDifferent(masterConnect,
                                                 temporarySecurityToken)) {
                SnpUser user = searchUser(pUserName);
                isSupervisor = user.isSupervisor();
                supervisorExpiryDate = user.getExpiracyDate();

                //If the user want to change the same password, Check whether the password is different from the previous one
                // Whenever the password is the same and the supervisor user has not set the password, this throw the policy not matched exception
                Authentication auth = getCurrentAuthentication();
                boolean isChangeByAuthenticatedSupervisor =
                    auth != null && auth.isSupervisor();
                boolean isChangeByUnauthenticatedSupervisor =
                    auth == null && user.isSupervisor();
                if (!isChangeByAuthenticatedSupervisor &&
                    !isChangeByUnauthenticatedSupervisor &&
                    CryptoUtil.verifyPassword(pNewPassword,
                                              user.getPass().toCharArray(),
                                              CipherFactory.getCipherFactory(this).getDefaultOdiCipher())) {
                    throw new PasswordPolicyNotMatchedException("PWD_DIFF",
                                                                Messages.ERR_SECURITY_PASSWORD_POLICY_DIFF_IS_NOT_MATCHED);
                }
            }

            try {
                pwd =
                        CryptoUtil.hashPassword(pNewPassword, CipherFactory.getCipherFactory(this).getDefaultOdiCipher());
            } catch (Exception gSecExp) {
                throw new SecurityAccessException(gSecExp);
            }
            String enpass = new String(pwd);
            conn = masterDS.getConnection();
            conn.setAutoCommit(false);
            String request =
                "update SNP_USER set PASS = ?, EXPIRACY_DATE = ? where WUSER_NAME= ?";
            PreparedStatement stmt = conn.prepareStatement(request);
            stmt.setString(1, enpass);
            if (isSupervisor) {
                stmt.setTimestamp(2, supervisorExpiryDate);
            } else {
                stmt.setTimestamp(2, newPasswordExpiracyDate);
            }
            stmt.setString(3, pUserName);
            stmt.execute();
            stmt.close();
            conn.commit();
        } catch(AuthenticationException ex){
            throw ex;
        } catch (Exception e) {
            throw new AuthenticationServiceException(e, pUserName,
                                                     Messages.ERR_SECURITY_ERROR_PASSWORD_CHANGE,
                                                     pUserName);
        } finally {
            try {
                if(conn != null)
                   conn.close();
            } catch (Exception e) {
                throw new AuthenticationServiceException(e, pUserName,
                                                         Messages.ERR_SECURITY_ERROR_PASSWORD_CHANGE,
                                                         pUserName);
            }
            try {
                masterConnect.getConnectConnection().disconnect();
            } catch (Exception e) {

            }
        }
                                
    }
    /**
     * Compares two password to see if they have the same character, returns true if the pwd is equal
     *
     * @param     first 
     * @param     second 
     * @return    boolean first equals second
     */
    public static boolean isEqual(char[] first,char[] second){
        // Checks if the memory of both are identical
        if (first == null && second == null)
            return true;
        // Checks if any one of them is null
        if (first == null && second != null ||
            first != null && second == null)
            return false;
        // Checks if of both have different length
        if (first.length != second.length)
            return false;
        // Loops along the length to check if any character is different
        boolean result = true;
        for (int i = 0; i < first.length; i++)
            result &= (first[i] == second[i]);
        return result;
    }

    public synchronized boolean isUsingAnyExternalAuthentication() {
        return isUsingLdapAuthentication() || isUsingIDCSAuthentication();
    }
    public synchronized boolean isUsingLdapAuthentication() {
        if (mUsingLDAPAuthentication == null || reComputeExtAuthFlag)
            loadAuthenticationMode();
        return mUsingLDAPAuthentication;
    }
    
    public synchronized boolean isUsingIDCSAuthentication(){
        if(mUsingIDCSAuthentication == null || reComputeExtAuthFlag)
            loadAuthenticationMode();
        return mUsingIDCSAuthentication;
        
    }
    
    private void loadAuthenticationMode() {
        DataSource masterDatasource =
            mOdiInstance.getMasterRepository().getDataSource();
        JdbcTemplate jdbcTemplate = new JdbcTemplate(masterDatasource);


        String indExternalAuth =
            jdbcTemplate.queryForObject("SELECT IND_EXTERNAL_AUTH FROM SNP_LOC_REP",
                                                String.class);
        // "1" means LDAP authentication, "2" means IDCS authentication
        if (indExternalAuth != null) {
            mUsingLDAPAuthentication = "1".equals(indExternalAuth.trim());
            mUsingIDCSAuthentication = "2".equals(indExternalAuth.trim());
            
        } else {
            mUsingLDAPAuthentication = false;
            mUsingIDCSAuthentication = false;
        }
        CoreLogger.LOGGER.log(OdiLevels.WARNING,
                              "odi.core.security.SecurityManager.loadAuthenticationMode found the authMode:mUsingLDAPAuthentication: " +
                              mUsingLDAPAuthentication +
                              ",mUsingIDCSAuthentication:" +
                              mUsingIDCSAuthentication +
                              ",indExternalAuth:" + indExternalAuth + ".");
        //Now, when come here, no need do it any more. so set flag as false.        
        setReComputeExtAuthFlag(false);
    }
    
    protected void setReComputeExtAuthFlag(boolean flag){
        reComputeExtAuthFlag = flag;
    }

    /**
     * Expects a collection of entities. Returns a new collection holding its elements.
     * @param pCollection
     * @return
     */
    public Collection filterOnReadPermission(Collection pCollection) {
        Collection result = new Vector();
        Iterator it = pCollection.iterator();
        while (it.hasNext()) {
            try {
                Object o = it.next();
                result.add(o);
            } catch (PermissionDeniedException e) {
            }
        }
        return result;
    }

    public static List<Identity> retrieveEnterpriseIdentities(String pFilterString) throws InvalidExternalAuthenticationConfigurationException{
        return ODIJpsHelper.retrieveEnterpriseIdentities(pFilterString);
    }
    
    public OdiInstance InternalGetOdiInstance() {
        return mOdiInstance;
    }
    
    private void setUserPasswordCipherText(Authentication auth, char[] pPassword){
        InternalAuthentication authentication = (InternalAuthentication)auth;
        IOdiCipher odiCipher = CipherFactory.getOdiTransientCipher();
        try{
          authentication.setLoginUserPasswordCipherText(odiCipher.encryptPassword(pPassword));
        }catch(GeneralSecurityException gse){
        }catch(IOException e){
        }   
    }

    public int getMaxLoginAttempts() {
       DataSource masterDs =
           mOdiInstance.getMasterRepository().getDataSource();
       SnpConnect masterSnpConnect =
           mOdiInstance.getMasterRepository().getLegacyConnectionDef();
       DwgConnectConnection masterConnect =
           DwgRepositoryConnectConnectionUtils.doGetMasterDwgConnectConnection(masterDs, masterSnpConnect, true);
       
       int maxLoginAllowed = 5;
       try {
           maxLoginAllowed = SnpPwdPolicy.getInvalidLoginAttemptsAllowed(masterConnect, new InternalSecurityManager());
       } catch (Exception e) {
           CoreLogger.LOGGER.log(OdiLevels.FINE, "odi.core.security.SecurityManager.getMaxLoginAttemps hit error when retrieve it form SnpPwdPolicy. The error is:" + e.getMessage());
           return maxLoginAllowed;
       } finally {
           if(masterConnect.getConnectConnection() != null)
               masterConnect.getConnectConnection().disconnect();
       }
        return maxLoginAllowed;
    }
    
    public void setIDCSAuthFlagAndDeActivateBootstrapSuperUser(String userCommunity) throws Exception{
        DwgConnectConnection masterConnect =null;
        try{
           masterConnect =
               DwgRepositoryConnectConnectionUtils.doGetMasterDwgConnectConnection(mOdiInstance.getMasterRepository(), true);
           SnpsQuery query = new SnpsQuery();
           query.setDbConnection(masterConnect.getConnectConnection());
           query.setSqlTxt("UPDATE SNP_LOC_REP SET IND_EXTERNAL_AUTH = 2");
           query.executeUpdate();
           query.close();
           Vector<SnpUser> users =
               SnpUser.getObjectLst(null, masterConnect, masterConnect,
                                    new InternalSecurityManager(),
                                    "1=1");
           SnpUser defaultUser = null;
           if (users != null) {
               for (int i = 0; i < users.size(); i++) {
                   defaultUser = users.get(i);
                   // Deactivate the bootstrap SUPERVISOR user
                   if (defaultUser.getWuserName().equals("SUPERVISOR") ||
                       defaultUser.getGlobalId().equals("c34e89cf-9195-3bf5-b0c9-e744c3cf4fa5")) {
                       defaultUser.setUserAccountExpiracyTime(new java.sql.Date(0));
                       defaultUser.setGuidExternal(null);
                       defaultUser.setPass(null);
                       defaultUser.setUserCommunity(userCommunity);
                       defaultUser.update(false);
                       break;
                   }
               }
           }
           masterConnect.getConnectConnection().getdBConnection().commit();
        }finally{
            if(masterConnect != null)
              masterConnect.getConnectConnection().disconnect();
        }
     }
}
