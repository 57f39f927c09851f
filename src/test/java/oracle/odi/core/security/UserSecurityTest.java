/*
 * Two tests open a fresh named repository set through TestRepositories and always close the
 * instance in finally, while a third checks one permission mapping without a repository. Security
 * calls go through the instance's SecurityManager, whose current-thread authentication decides
 * what later calls may do, so the order of the steps matters: users are created and granted
 * profiles first, and only then is the thread switched to the ordinary user for the checks that
 * must be refused. The profile grant and the policy insert change repository data directly,
 * through a transaction template and through plain JDBC on the master data source.
 */
package oracle.odi.core.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.torrorix.core.SecurityAccessException;

import java.sql.Connection;
import java.sql.PreparedStatement;

import oracle.odi.core.OdiInstance;
import oracle.odi.core.persistence.IOdiEntityManager;
import oracle.odi.core.persistence.transaction.ITransactionStatus;
import oracle.odi.core.persistence.transaction.support.DefaultTransactionDefinition;
import oracle.odi.core.persistence.transaction.support.TransactionCallbackWithoutResult;
import oracle.odi.core.persistence.transaction.support.TransactionTemplate;
import oracle.odi.domain.security.OdiProfile;
import oracle.odi.domain.security.OdiUser;
import oracle.odi.domain.security.OdiUserCreationServiceImpl;
import oracle.odi.domain.security.finder.IOdiProfileFinder;
import oracle.odi.domain.security.finder.IOdiUserFinder;
import oracle.odi.setup.TestRepositories;

import org.junit.Test;

/**
 * Security administration through the API: the supervisor creates a user with a password and
 * grants it the seeded CONNECT profile; the user logs in, changes its password (the old one is then
 * refused, the new one accepted), and is refused what only a supervisor may do. A user without the
 * CONNECT profile cannot log in, and a user whose password breaks an active password policy is not
 * created.
 */
public class UserSecurityTest {

    @Test
    public void createGrantLoginAndChangePassword() throws Exception {
        TestRepositories repositories = TestRepositories.create("security");
        final OdiInstance instance = repositories.open();
        try {
            SecurityManager securityManager = instance.getSecurityManager();
            // Both users start without any profile; only JDOE is given CONNECT below, which is
            // what lets the two logins differ later.
            new OdiUserCreationServiceImpl(instance).createOdiUser("JDOE", "Welcome1".toCharArray(), false, null);
            new OdiUserCreationServiceImpl(instance).createOdiUser("NOPROF", "Welcome1".toCharArray(), false,
                    null);
            // The finders and the change to the user run in one transaction, so the added profile
            // is written when the template commits.
            new TransactionTemplate(instance.getTransactionManager(), new DefaultTransactionDefinition())
                    .execute(new TransactionCallbackWithoutResult() {
                        @Override
                        protected void doInTransactionWithoutResult(ITransactionStatus pStatus) {
                            IOdiEntityManager em = instance.getTransactionalEntityManager();
                            OdiProfile connect = ((IOdiProfileFinder) em.getFinder(OdiProfile.class))
                                    .findByName("CONNECT");
                            OdiUser user = ((IOdiUserFinder) em.getFinder(OdiUser.class)).findByName("JDOE");
                            user.addOdiProfile(connect);
                        }
                    });

            // createAuthentication checks the credentials and returns an authentication without
            // making it current; this user is expected not to be a supervisor.
            Authentication jdoe = securityManager.createAuthentication("JDOE", "Welcome1".toCharArray());
            assertEquals("JDOE", jdoe.getUserName());
            assertFalse(jdoe.isSupervisor());

            // Clearing and then setting makes every later call on this thread run as JDOE, so
            // setAuthenticatedUserPassword changes JDOE's own password.
            securityManager.clearCurrentThreadAuthentication();
            securityManager.setCurrentThreadAuthentication(jdoe);
            securityManager.setAuthenticatedUserPassword("Changed2".toCharArray());
            try {
                securityManager.createAuthentication("JDOE", "Welcome1".toCharArray());
                fail("The old password is still accepted");
            } catch (BadCredentialsException expected) {
            }
            assertEquals("JDOE", securityManager.createAuthentication("JDOE", "Changed2".toCharArray())
                    .getUserName());

            try {
                // The password is right but the user has no CONNECT profile, so a
                // SecurityAccessException is expected rather than a BadCredentialsException.
                securityManager.createAuthentication("NOPROF", "Welcome1".toCharArray());
                fail("A user without the CONNECT profile logs in");
            } catch (SecurityAccessException expected) {
            }

            try {
                // The thread still runs as JDOE, so setting another user's password and creating a
                // user are both expected to throw PermissionDeniedException.
                securityManager.setPassword("NOPROF", "Other3".toCharArray());
                fail("A user who is not supervisor sets the password of another");
            } catch (PermissionDeniedException expected) {
            }
            try {
                new OdiUserCreationServiceImpl(instance).createOdiUser("OTHER", "Welcome1".toCharArray(), false,
                        null);
                fail("A user who is not supervisor creates a user");
            } catch (PermissionDeniedException expected) {
            }
        } finally {
            instance.close();
        }
    }

    @Test
    public void insertIsCheckedAgainstWritePermission() {
        // The method name "insert" is expected to map to the WRITE permission type.
        assertEquals(PermissionType.WRITE, PermissionType.methodToPermissionType("insert"));
    }

    @Test
    public void passwordPolicyRefusesNewUser() throws Exception {
        TestRepositories repositories = TestRepositories.create("pwdpolicy");
        final OdiInstance instance = repositories.open();
        try {
            // The policy row is written with plain JDBC into the master repository; the connection
            // is closed in finally, the statement only after a successful update.
            Connection conn = instance.getMasterRepository().getDataSource().getConnection();
            try {
                PreparedStatement stmt = conn.prepareStatement(
                        "insert into SNP_PWD_POLICY (POLICY_NAME, IND_ACTIVE, PWD_PATTERN) values (?, ?, ?)");
                stmt.setString(1, "DIGIT");
                // IND_ACTIVE "1" marks the policy active; its pattern requires at least one digit,
                // so "Welcome" fails it while "Welcome1" would match.
                stmt.setString(2, "1");
                stmt.setString(3, ".*[0-9].*");
                stmt.executeUpdate();
                stmt.close();
            } finally {
                conn.close();
            }
            try {
                new OdiUserCreationServiceImpl(instance).createOdiUser("JDOE", "Welcome".toCharArray(), false, null);
                fail("A password against the policy is accepted");
            } catch (PasswordPolicyNotMatchedException expected) {
                // The exception is expected to name the policy that refused the password.
                assertEquals("DIGIT", expected.getPolicyName());
            }
            // A null lookup shows that the refused creation left no user behind.
            assertNull(((IOdiUserFinder) instance.getTransactionalEntityManager().getFinder(OdiUser.class))
                    .findByName("JDOE"));
        } finally {
            instance.close();
        }
    }
}
