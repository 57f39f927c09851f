package oracle.odi.setup;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.sql.DataSource;

import oracle.odi.core.security.InvalidAuthenticationAPIUsageException;
import oracle.odi.core.security.InvalidExternalAuthenticationConfigurationException;
import oracle.security.idm.IMException;
import oracle.security.idm.Identity;
import oracle.security.idm.Role;
import oracle.security.idm.User;

/**
 * 
 * This class is the main class which offers the functions to switch the ODI authentication and
 * authorization from internal to the external protocol configuration.
 * <p>
 * Your external user repository must be up and running during all the call to this service.
 * 
 * @see AuthenticationConfiguration
 */
public class SwitchToExternalAuthenticationService extends SwitchAuthenticationService {

    /** Name of the SUPERVISOR_ROLE role object in the ODI schema */
    private static final String SUPERVISOR_ROLE_NAME = "SUPERVISOR_ROLE";

    /**
     * Constructs a switch authentication service from a master repository data source.
     * 
     * @param pMasterDataSource The master repository data source.
     */
    public SwitchToExternalAuthenticationService(DataSource pMasterDataSource) {
        super(pMasterDataSource);
    }

    /**
     * @see oracle.odi.setup.SwitchAuthenticationService#toExternal()
     */
    protected boolean toExternal() {
        return true;
    }

    /**
     * This object encapsulates the result of the authentication and authorization switching
     * function. Use one of the getter methods to get statistics from this object.
     * 
     * @see SwitchToExternalAuthenticationService#switchToExternal(Collection)
     */
    public static class SwitchStatistics {
        private int mUnmatchedUsersCount;
        private int mMatchedUsersCount;
        private int mappedUsersCount;

        private int mappedRolesCount;

        protected SwitchStatistics() {
        }

        private void setMatchedUsersCount(int matchedCnt) {
            mMatchedUsersCount = matchedCnt;
        }

        private void setUnmatchedUsersCount(int unmatchedCnt) {
            mUnmatchedUsersCount = unmatchedCnt;
        }

        /**
         * Gets the total number of internal ODI users that were matched with an external user
         * and switched to external.
         * <p>
         * 
         * @return The total number of matched users.
         */
        public int getMatchedUsersCount() {
            return mMatchedUsersCount;
        }

        /**
         * Gets the total number of internal ODI users that were not matched with an external
         * user and then deactivated.
         * <p>
         * 
         * @return The total number of unmatched users.
         */
        public int getUnmatchedUsersCount() {
            return mUnmatchedUsersCount;
        }

        private void setMappedUsersCount(int mappedUsersCount) {
            this.mappedUsersCount = mappedUsersCount;
        }

        /**
         * Gets the total number of principals of type user that have been mapped to the ODI role
         * SUPERVISOR_ROLE during the switch.
         * 
         * @return The total number of mapped users.
         */
        public int getMappedUsersCount() {
            return mappedUsersCount;
        }

        private void setMappedRolesCount(int mappedRolesCount) {
            this.mappedRolesCount = mappedRolesCount;
        }

        /**
         * Gets the total number of principals of type role that have been mapped to the ODI role
         * SUPERVISOR_ROLE during the switch.
         * 
         * @return The total number of mapped roles.
         */
        public int getMappedRolesCount() {
            return mappedRolesCount;
        }

    }

    /**
     * Returns the list of ODI users that can be matched with an external user based on the user
     * name.
     * 
     * @return The list of the user names.
     * @throws AuthenticationConfigurationSwitchingException
     */
    public List<String> listMatchedUsernames() throws AuthenticationConfigurationSwitchingException {
        try {
            ArrayList<String> list = new ArrayList<String>();
            Map<String, SnpUserInfo> intUsers = getSnpUsers();
            Map<String, User> extUsers = getExternalUsers(intUsers);

            Iterator<String> it = intUsers.keySet().iterator();
            while (it.hasNext()) {
                String userName = it.next();
                // User here is case insensitive. store user names in lower case
                if (extUsers.containsKey(userName.toLowerCase())) {
                    list.add(userName);
                }
            }
            return list;
        } catch (Exception e) {
            e.printStackTrace();
            throw new AuthenticationConfigurationSwitchingException(e.getMessage(), e);
        }
    }

    /**
     * Returns the list of ODI users that cannot be matched with an external user based on the user
     * name.
     * 
     * @return The list of the user names.
     * @throws AuthenticationConfigurationSwitchingException
     */
    public List<String> listUnmatchedUsernames() throws AuthenticationConfigurationSwitchingException {
        try {
            ArrayList<String> list = new ArrayList<String>();
            Map<String, SnpUserInfo> intUsers = getSnpUsers();
            Map<String, User> extUsers = getExternalUsers(intUsers);

            Iterator<String> it = intUsers.keySet().iterator();
            while (it.hasNext()) {
                String userName = it.next();
                // User here is case insensitive. store user names in lower case
                if (!extUsers.containsKey(userName.toLowerCase())) {
                    list.add(userName);
                }
            }
            return list;
        } catch (Exception e) {
            e.printStackTrace();
            throw new AuthenticationConfigurationSwitchingException(e.getMessage(), e);
        }
    }

    /**
     * Returns the list of ODI users with ODI type "supervisor" that can be matched with an external
     * user based on the user name.
     * 
     * @return The list of the user names.
     * @throws AuthenticationConfigurationSwitchingException
     */
    public List<String> listMatchedSupervisorUsernames() throws AuthenticationConfigurationSwitchingException {
        try {
            ArrayList<String> list = new ArrayList<String>();
            Map<String, SnpUserInfo> intUsers = getSnpUsers();
            Map<String, User> extUsers = getExternalUsers(intUsers);

            for (Map.Entry<String, SnpUserInfo> entry : intUsers.entrySet()) {
                String userName = entry.getKey();
                // User here is case insensitive. store user names in lower case
                if (extUsers.containsKey(userName.toLowerCase())) {
                    SnpUserInfo user = entry.getValue();
                    if (user.isSupervisor) {
                        list.add(userName);
                    }
                }
            }
            return list;
        } catch (Exception e) {
            e.printStackTrace();
            // Unlike the other listing methods, this one does not pass the cause to the new
            // exception.
            throw new AuthenticationConfigurationSwitchingException(e.getMessage());
        }
    }

    /**
     * @deprecated Use switchToExternal(Collection) instead
     */
    @Deprecated
    public SwitchStatistics switchToExternal() throws AuthenticationConfigurationSwitchingException {
        throw new UnsupportedOperationException(
                                                "Use method oracle.odi.setup.SwitchToExternalAuthenticationService.switchToExternal(Collection<Identity>) instead of this.");
    }

    /**
     * Performs several operations on the master repository in order to switch to external
     * protocols.
     * <p>
     * The following things are performed:
     * <ul>
     * <li>For ODI users that have an external match, we store the external global identifier.</li>
     * <li>For ODI users that have no external match, we deactivate them.</li>
     * <li>The enterprise principals are mapped to the ODI role SUPERVISOR_ROLE.</li>
     * </ul>
     * 
     * @param supervisorPrincipals List of the enterprise principals to map to the "supervisor"
     *            ODI role.
     * @return the SwitchStatistics object
     * @throws AuthenticationConfigurationSwitchingException If an error occurs.
     */
    public SwitchStatistics switchToExternal(Collection<Identity> supervisorPrincipals)
        throws AuthenticationConfigurationSwitchingException {
        // This check and the empty-collection check both run before any connection is opened, so a
        // rejected call leaves the repository untouched.
        super.checkODIReposOnly();
        // many aspects of the switch are driven by the mapping of the enterprise
        // principals to the supervisor role, so it's important that at least one
        // enterprise principal exists
        if ((supervisorPrincipals == null) || (supervisorPrincipals.size() == 0)) {
            throw new AuthenticationConfigurationSwitchingException("At least one enterprise principal needs "
                + "to be provided to map to ODI role "
                + SUPERVISOR_ROLE_NAME + ".");
        }

        validateAuthenticationConfiguration();

        Connection conn = null;
        List<String> matched = new ArrayList<String>();
        List<String> unmatched = new ArrayList<String>();
        List<String> superusers = new ArrayList<String>();
        SwitchStatistics statistics = new SwitchStatistics();
        boolean autoCommit = true;
        try {
            // Internal users are read on their own connection before the transaction below
            // writes, since an uncommitted write can block that read. External
            // users are looked up by lower-cased name, so every lookup into extUsers must
            // lower-case the ODI user name the same way.
            Map<String, SnpUserInfo> intUsers = getSnpUsers();
            Map<String, User> extUsers = getExternalUsers(intUsers);

            // Every statement below runs on this one connection and is made durable only by the
            // commit at the end. If anything throws first, the transaction is rolled back.
            conn = m_masterDataSource.getConnection();
            autoCommit = conn.getAutoCommit();
            conn.setAutoCommit(false);

            // map the enterprise principals to the supervisor role first;
            // an exception is thrown if any of them is neither a user nor a role,
            // before any user is modified
            mapSupervisorRole(conn, supervisorPrincipals, statistics);

            // Each ODI user goes into exactly one of matched or unmatched. The superusers list is
            // filled here but nothing below reads it.
            Iterator<String> it = intUsers.keySet().iterator();
            while (it.hasNext()) {
                String userName = it.next();
                SnpUserInfo user = intUsers.get(userName);
                // User here is case insensitive. store user names in lower case
                if (extUsers.containsKey(userName.toLowerCase())) {
                    matched.add(userName);
                    if (user.isSupervisor) {
                        superusers.add(userName);
                    }
                }
                else {
                    unmatched.add(userName);
                }
            }

            // Users are updated only after the full classification, so a failing external lookup
            // leaves every SNP_USER row untouched.
            for (int i = 0; i < matched.size(); i++) {
                String userName = matched.get(i);
                User extUser = extUsers.get(userName.toLowerCase());
                SnpUserInfo intUser = intUsers.get(userName);
                updateMatched(conn, intUser, extUser);
            }

            for (int i = 0; i < unmatched.size(); i++) {
                String userName = unmatched.get(i);
                SnpUserInfo intUser = intUsers.get(userName);
                deactivateUnmatched(conn, intUser);
            }

            // The repository is flagged inside the same transaction as the user updates, so the
            // commit applies the flag and the updates together.
            flagRepos(conn);

            conn.commit();

            // The mapped user and role counts were already set by mapSupervisorRole. Only the
            // matched and unmatched counts are set here, and only after a successful commit.
            statistics.setUnmatchedUsersCount(unmatched.size());
            statistics.setMatchedUsersCount(matched.size());
            return statistics;

        }
        catch (Exception e) {
            e.printStackTrace();
            try {
                if (conn != null) {
                    conn.rollback();
                }
            }
            catch (Exception re) {
            }
            throw new AuthenticationConfigurationSwitchingException(e.getMessage(), e);
        }
        finally {
            // A failure while closing is ignored, so it cannot replace the statistics being
            // returned or the exception being thrown.
            try {
                if (conn != null) {
                    conn.setAutoCommit(autoCommit);
                    conn.close();
                }
            }
            catch (Exception e) {
            }
        }
    }

    /**
     * This reuses an existing SUPERVISOR_ROLE row or creates one, then writes one
     * SNP_ENT_PRINCIPAL row and one SNP_ROLE_ENT_PRP row for each principal. The counts are stored
     * only after every principal has been written, so a throw partway through leaves the
     * statistics unset.
     */
    private void mapSupervisorRole(Connection conn, Collection<Identity> supervisorPrincipalsList,
                                   SwitchStatistics statistics)
        throws SQLException, AuthenticationConfigurationSwitchingException {
        // Get the supervisor role.
        // if the supervisor role doesn't exist, create it

        String request = "select * from SNP_USER where IND_ROLE = '1' and WUSER_NAME = ?";
        PreparedStatement roleCheckStatement = conn.prepareStatement(request);
        roleCheckStatement.setString(1, SUPERVISOR_ROLE_NAME);

        long roleId;

        ResultSet resultSet = roleCheckStatement.executeQuery();
        if (resultSet.next()) {
            // If several rows match, the id of the first returned row is used.
            roleId = resultSet.getLong("I_WUSER");

            resultSet.close();
            roleCheckStatement.close();
        }
        else {
            // create the role

            int repid = getMasterReposId(conn);
            int seq = getUserSeq(conn);
            // The role id combines the sequence number and the repository id. For example, seq 12
            // and repository id 7 give 12007, so ids from different master repositories stay
            // distinct while the repository id is below 1000.
            roleId = (seq * 1000) + repid;

            request = "insert into SNP_USER (I_WUSER, WUSER_NAME, AUT_SUPERVISOR, FIRST_DATE, FIRST_USER, LAST_DATE, LAST_USER, IND_CHANGE, GLOBAL_ID, IND_ROLE) "
                + "values (?, ?, 1, ?, ?, ?, ?, 'I', ?, '1')";
            PreparedStatement stmt = conn.prepareStatement(request);
            stmt.setLong(1, roleId);
            stmt.setString(2, SUPERVISOR_ROLE_NAME);
            Date curDate = new Date(System.currentTimeMillis());
            stmt.setDate(3, curDate);
            stmt.setString(4, SUPERVISOR_ROLE_NAME);
            stmt.setDate(5, curDate);
            stmt.setString(6, SUPERVISOR_ROLE_NAME);
            // A fresh random UUID is generated for each new row's GLOBAL_ID. Role, principal and
            // mapping rows each get their own.
            stmt.setString(7, java.util.UUID.randomUUID().toString());
            stmt.execute();

            stmt.close();
        }

        // map the specified enterprise principals to the supervisor role
        if (supervisorPrincipalsList != null) {
            String enterpriseInsertRequest = "insert into SNP_ENT_PRINCIPAL "
                + "(GLOBAL_ID, GUID, UNIQUE_NAME, UNIQUE_ID, NAME, "
                + "PRINCIPAL_TYPE, FIRST_USER, LAST_USER, FIRST_DATE, LAST_DATE) "
                + "values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
            String mappingRequest = "insert into SNP_ROLE_ENT_PRP "
                + "(I_WUSER, UNIQUE_ID, GLOBAL_ID, FIRST_USER, LAST_USER, FIRST_DATE, LAST_DATE) values (?, ?, ?, ?, ?, ?, ?)";
            int mappedUsersCount = 0;
            int mappedRolesCount = 0;

            Iterator<Identity> iter = supervisorPrincipalsList.iterator();
            while (iter.hasNext()) {
                Identity identity = iter.next();

                // add the enterprise principal to SNP_ENT_PRINCIPAL (parent entry)
                PreparedStatement enterpriseInsertStatement = conn.prepareStatement(enterpriseInsertRequest);
                enterpriseInsertStatement.setString(1, java.util.UUID.randomUUID().toString());
                String newUniqueId;
                try {
                    enterpriseInsertStatement.setString(2, identity.getGUID());
                    enterpriseInsertStatement.setString(3, identity.getUniqueName());
                    // The unique id falls back in order: the GUID if it is non-empty, else the
                    // unique name if it is non-empty, else the plain name. The mapping row must
                    // use this same value so it joins to the principal row.
                    if (identity.getGUID() != null && !identity.getGUID().isEmpty()) {
                        newUniqueId = identity.getGUID();
                    }
                    else {
                        if (identity.getUniqueName() != null && !identity.getUniqueName().isEmpty()) {
                            newUniqueId = identity.getUniqueName();
                        }
                        else {
                            newUniqueId = identity.getName();
                        }
                    }
                    enterpriseInsertStatement.setString(5, identity.getName());
                }
                catch (IMException e) {
                    // Failures while reading the identity's attributes are reported against the
                    // supervisor role.
                    throw new InvalidExternalAuthenticationConfigurationException(SUPERVISOR_ROLE_NAME, e);
                }
                // Parameter 4 is bound after the try block because newUniqueId is only definitely
                // assigned once the block completes.
                enterpriseInsertStatement.setString(4, newUniqueId);
                String newPrincipalType = null;
                if (identity instanceof User) {
                    // The count is incremented before the insert runs, so it includes principals
                    // whose insert later fails.
                    mappedUsersCount++;
                    newPrincipalType = "U";
                }
                else if (identity instanceof Role) {
                    mappedRolesCount++;
                    newPrincipalType = "R";
                }
                else {
                    // only users and roles can be mapped
                    throw new InvalidAuthenticationAPIUsageException();
                }
                enterpriseInsertStatement.setString(6, newPrincipalType);
                enterpriseInsertStatement.setString(7, SUPERVISOR_ROLE_NAME);
                enterpriseInsertStatement.setString(8, SUPERVISOR_ROLE_NAME);
                // The same timestamp is used for both audit dates on the principal row and on its
                // mapping row.
                Date curDate = new Date(System.currentTimeMillis());
                enterpriseInsertStatement.setDate(9, curDate);
                enterpriseInsertStatement.setDate(10, curDate);
                enterpriseInsertStatement.execute();
                enterpriseInsertStatement.close();

                // Map the current enterprise principal to the supervisor role object,
                // keyed by the role id and the principal's unique ID, with a new global id
                PreparedStatement mappingInsertStatement = conn.prepareStatement(mappingRequest);
                mappingInsertStatement.setLong(1, roleId);
                mappingInsertStatement.setString(2, newUniqueId);
                mappingInsertStatement.setString(3, java.util.UUID.randomUUID().toString());
                mappingInsertStatement.setString(4, SUPERVISOR_ROLE_NAME);
                mappingInsertStatement.setString(5, SUPERVISOR_ROLE_NAME);
                mappingInsertStatement.setDate(6, curDate);
                mappingInsertStatement.setDate(7, curDate);
                mappingInsertStatement.execute();
                mappingInsertStatement.close();

            }
            statistics.setMappedRolesCount(mappedRolesCount);
            statistics.setMappedUsersCount(mappedUsersCount);
        }
    }

    private void updateMatched(Connection conn, SnpUserInfo intUser, User extUser) throws Exception {

        // Clearing PASS means the user can no longer log in with an internal password once the
        // switch is committed.
        String request = "update SNP_USER set GUID_EXTERNAL = ?, PASS = null where I_WUSER = ?";
        PreparedStatement stmt = conn.prepareStatement(request);
        stmt.setString(1, extUser.getGUID());
        stmt.setLong(2, intUser.id);
        stmt.execute();

        stmt.close();
    }

    private void deactivateUnmatched(Connection conn, SnpUserInfo intUser) throws Exception {
        String request = "update SNP_USER set USER_EXPIRACY_DATE = ?, GUID_EXTERNAL = null, PASS = null where I_WUSER = ?";
        PreparedStatement stmt = conn.prepareStatement(request);
        // expire the user as of the epoch
        stmt.setDate(1, new Date(0));
        stmt.setLong(2, intUser.id);
        stmt.execute();

        stmt.close();
    }

}
