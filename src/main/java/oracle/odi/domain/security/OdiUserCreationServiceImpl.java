/*
 * Creates repository user records on behalf of a supervisor session, along two paths. The password
 * path persists the user under the ODI or OGG community in its own committed transaction, then
 * sets the password through the security manager; if that step throws, a second transaction
 * deletes the row and the exception is rethrown. The LDAP path requires external LDAP
 * authentication mode and looks the user up in the identity store obtained from the current JPS
 * context. It then persists the user with the directory GUID instead of a password. Callers
 * without a supervisor authentication get a PermissionDeniedException on both paths.
 */
package oracle.odi.domain.security;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Date;

import oracle.odi.core.OdiInstance;
import oracle.odi.core.persistence.IOdiEntityManager;
import oracle.odi.core.persistence.transaction.ITransactionDefinition;
import oracle.odi.core.persistence.transaction.ITransactionStatus;
import oracle.odi.core.persistence.transaction.support.DefaultTransactionDefinition;
import oracle.odi.core.persistence.transaction.support.ITransactionCallback;
import oracle.odi.core.persistence.transaction.support.TransactionCallbackWithoutResult;
import oracle.odi.core.persistence.transaction.support.TransactionTemplate;
import oracle.odi.core.resources.Messages;
import oracle.odi.core.security.Authentication;
import oracle.odi.core.security.PermissionDeniedException;
import oracle.odi.domain.IOdiEntity;
import oracle.odi.domain.util.Assert;
import oracle.odi.internal.util.OdiLogger;
import oracle.security.jps.JpsContext;
import oracle.security.jps.JpsContextFactory;
import oracle.security.jps.service.idstore.IdentityStoreService;

public class OdiUserCreationServiceImpl implements IOdiUserCreationService {

	/**
	 * Supplies the security manager, transaction manager and transactional entity manager used by
	 * every creation path.
	 */
	private OdiInstance odiInstance;
	private static final OdiLogger LOGGER = OdiLogger
			.getLogger(OdiUserCreationServiceImpl.class);

	public OdiUserCreationServiceImpl(OdiInstance odiInstance) {
		this.odiInstance = odiInstance;
	}

	@Override
	public OdiUser createOdiUser(final String userName,
			final char[] password, final boolean isSupervisor,
			final Date accountExpirationDate) {
		// Fixed to false, so this entry point only creates ODI-community users; when the OGG view
		// is active, the check in internalCreateOdiUser rejects the call.
		boolean isOggUser = false;
		return internalCreateOdiUser(userName, password,
				isSupervisor, accountExpirationDate, isOggUser);
	}

	/**
	 * Shared by the ODI and OGG password entry points, which differ only in the isOggUser flag.
	 * The row is committed before the password is set, so failures after the commit need explicit
	 * cleanup.
	 */
	private OdiUser internalCreateOdiUser(final String userName,
			final char[] password, final boolean isSupervisor,
			final Date accountExpirationDate, boolean isOggUser) {
		// verify that isOggUser is used only as designed
		if (OdiInstance.useOGGView()) {
			// With the OGG view on, only OGG users may be created here; with it off, only ODI
			// users, so each public method fits exactly one mode.
			Assert.isTrue(isOggUser);
		} else {
			Assert.isFalse(isOggUser);
		}
		Assert.notNull(userName, "userName");
		Assert.notNull(password, "password");

		OdiPrincipal.UserCommunity pUserCommunity = OdiPrincipal.UserCommunity.ODI_USER;
		if (isOggUser) {
			pUserCommunity = OdiPrincipal.UserCommunity.OGG_USER;
		}

		// Copied into a final local so the anonymous transaction callback can capture the chosen
		// community.
		final OdiPrincipal.UserCommunity userCommunity = pUserCommunity;

		Authentication auth = this.odiInstance.getSecurityManager()
				.getCurrentAuthentication();
		// A null authentication is treated like a non-supervisor and falls through to
		// PermissionDeniedException.
		if (auth != null && auth.isSupervisor()) {
			LOGGER.debug("Create new user {0}", userName);

			// The same definition is reused for the compensating delete below so both run under the
			// same settings.
			ITransactionDefinition transactionDefinition = new DefaultTransactionDefinition(ITransactionDefinition.PROPAGATION_REQUIRES_NEW);
			// PROPAGATION_REQUIRES_NEW makes the insert commit on its own, independent of any
			// caller transaction. A later password failure therefore cannot roll it back, which is
			// why the catch block deletes the row itself.
			TransactionTemplate template = new TransactionTemplate(this.odiInstance.getTransactionManager(), transactionDefinition);
			final OdiUser result = (OdiUser) template
					.execute(new ITransactionCallback() {

						@Override
						public Object doInTransaction(ITransactionStatus pStatus) {
							// The password is not stored on the entity; it is applied separately
							// once this transaction has committed.
							OdiUser newUser = new OdiUser(userName, isSupervisor, accountExpirationDate);
							newUser.setUserCommunity(userCommunity);
							IOdiEntityManager entityManager = OdiUserCreationServiceImpl.this.odiInstance.getTransactionalEntityManager();
							entityManager.persist(newUser);

							return newUser;
						}
					});

			try {
				// Set password
				LOGGER.debug("Set new password for user {0}", userName);
				// Runs after the user row is committed, so for a short time the user exists
				// without a password.
				this.odiInstance.getSecurityManager()
						.setPassword(userName, password);
				return result;
			} catch (RuntimeException ex) {
				// Only RuntimeException triggers the cleanup; an Error thrown by setPassword
				// leaves the committed user in place.
				LOGGER.debug("Exception during password set");
				// Error while setting password, so remove the user created in a
				// separate transaction
				TransactionTemplate removeTemplate = new TransactionTemplate(this.odiInstance.getTransactionManager(), transactionDefinition);
				removeTemplate
						.execute(new TransactionCallbackWithoutResult() {
							@Override
							@SuppressWarnings({ "unchecked", "synthetic-access" })
							protected void doInTransactionWithoutResult(
									ITransactionStatus pStatus) {
								IOdiEntityManager entityManager = OdiUserCreationServiceImpl.this.odiInstance.getTransactionalEntityManager();
								// The user is re-read by global id inside the new transaction
								// because result belongs to the earlier, already-finished
								// transaction. If the row is already gone, nothing is removed and
								// the original exception is still thrown.
								IOdiEntity entity = entityManager.findByGlobalId(OdiUser.class, result.getGlobalId());
								if (entity != null) {
									LOGGER.debug("Remove user without password");
									entityManager.remove(entity);
								}
							}
						});
				// Throw the original exception
				throw ex;
			}
		} else {
			throw new PermissionDeniedException(
					Messages.ERR_SECURITY_CANNOT_CREATE_USER);
		}
	}

	@Override
	public OdiUser createOdiUser(final String userName,
			final boolean isSupervisor, final Date accountExpirationDate) {
		// The LDAP path takes no password; the account is linked to the directory entry through
		// its GUID.
		Assert.notNull(userName, "userName");
		Authentication auth = this.odiInstance.getSecurityManager()
				.getCurrentAuthentication();
		if (auth != null && auth.isSupervisor()) {

			// In internal authentication mode, this call fails before any LDAP lookup or database
			// write.
			if (!odiInstance.getSecurityManager().isUsingLdapAuthentication()) {
				throw new RuntimeException(
						"The repository must be in external Ldap authentication mode to invoke this API. But it is in internal authentication mode.");
			}

			// verify user can be found in Ldap
			oracle.security.idm.User ldapUser = searchLDAPUser(userName);
			// searchLDAPUser returns null for an unknown user, so this assertion rejects a missing
			// directory entry before any row is written.
			Assert.notNull(ldapUser, "ldapUser");

			// get the guid for the user from ldap
			String guid = null;
			try {
				// Any exception from getGUID is wrapped unchecked; nothing has been persisted yet
				// at this point.
				guid = ldapUser.getGUID();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}

			final String guid_external = guid;

			LOGGER.debug("Create new user {0}", userName);

			ITransactionDefinition transactionDefinition = new DefaultTransactionDefinition(ITransactionDefinition.PROPAGATION_REQUIRES_NEW);
			TransactionTemplate template = new TransactionTemplate(odiInstance.getTransactionManager(), transactionDefinition);
			// No compensating step is needed here, since nothing that can fail follows the commit.
			OdiUser result = (OdiUser) template
					.execute(new ITransactionCallback() {

						@Override
						public Object doInTransaction(ITransactionStatus pStatus) {
							OdiUser newUser = new OdiUser(userName,
									guid_external,
									isSupervisor, accountExpirationDate);
							IOdiEntityManager entityManager = OdiUserCreationServiceImpl.this.odiInstance.getTransactionalEntityManager();
							entityManager.persist(newUser);

							return newUser;
						}
					});
			return result;
		} else {
			throw new PermissionDeniedException(
					Messages.ERR_SECURITY_CANNOT_CREATE_USER);
		}
	}

	/**
	 * Resolves the identity store from the current JPS context and searches by user name.
	 * ObjectNotFoundException maps to null. Any other exception is logged and rethrown as a
	 * RuntimeException whose message embeds the original message and stack trace text.
	 */
	private static oracle.security.idm.User searchLDAPUser(String userName) {

		try {
			JpsContext jpsContext = JpsContextFactory.getContextFactory()
					.getContext();
			IdentityStoreService idStoreService = jpsContext
					.getServiceInstance(IdentityStoreService.class);

			oracle.security.idm.IdentityStore store = idStoreService
					.getIdmStore();
			oracle.security.idm.User ldapUser = store.searchUser(userName);
			return ldapUser;

		} catch (oracle.security.idm.ObjectNotFoundException e) {
			return null;

		} catch (Exception e) {
			// The stack trace is rendered into a string so it can go into both the debug log and
			// the exception message.
			Writer result = new StringWriter();
			PrintWriter printWriter = new PrintWriter(result);
			e.printStackTrace(printWriter);
			LOGGER.debug("when search user from ldap received error:"
					+ e.getMessage() + ". The stacktrace is:"
					+ result.toString());

			throw new RuntimeException(
					"when search user from ldap received error:"
							+ e.getMessage() + ". The stacktrace is:"
							+ result.toString());
		}

	}

	@Override
	public OdiUser createOggUser(final String userName, final char[] password,
			final boolean isSupervisor, final Date expirationDate) {
		// Fixed to true, so this entry point only succeeds when the OGG view is active.
		boolean isOggUser = true;
		return internalCreateOdiUser(userName, password, isSupervisor,
				expirationDate, isOggUser);
	}

}
