/*
 * Maps enterprise users and roles from the identity store as members of ODI roles, and removes
 * those mappings. Mapping by name resolves the name to an identity, looks for a matching
 * repository principal by GUID and then by unique name, and creates one in its own transaction if
 * neither exists. It then hands the principal to the object overload, which adds the membership
 * and merges the role. Unmapping by name finds the principal by unique name or name. The object
 * overload removes the membership and deletes the principal once it belongs to no role. Every step
 * uses the entity manager and transaction manager of the shared OdiInstance.
 */
package oracle.odi.domain.security.support;

import com.torrorix.dwg.SQLMasterReposException;
import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpEntPrincipal;
import com.torrorix.security.DwgSecurityManager;

import java.util.List;

import oracle.odi.core.OdiInstance;
import oracle.odi.core.persistence.dwgobject.IMasterRepositoryDwgObjectCallback;
import oracle.odi.core.persistence.dwgobject.TransactionalDwgObjectTemplate;
import oracle.odi.core.persistence.transaction.ITransactionDefinition;
import oracle.odi.core.persistence.transaction.ITransactionStatus;
import oracle.odi.core.persistence.transaction.support.DefaultTransactionDefinition;
import oracle.odi.core.persistence.transaction.support.ITransactionCallback;
import oracle.odi.core.persistence.transaction.support.TransactionTemplate;
import oracle.odi.core.security.EnterprisePrincipalIsNotRoleMemberException;
import oracle.odi.core.security.EnterpriseUserOrRoleDoesNotExistException;
import oracle.odi.core.security.InvalidExternalAuthenticationConfigurationException;
import oracle.odi.core.security.internal.ODIJpsHelper;
import oracle.odi.domain.security.IOdiRoleEnterprisePrincipalMappingService;
import oracle.odi.domain.security.OdiEnterprisePrincipal;
import oracle.odi.domain.security.OdiEnterprisePrincipal.PrincipalType;
import oracle.odi.domain.security.OdiRole;
import oracle.odi.domain.security.finder.IOdiEnterprisePrincipalFinder;
import oracle.odi.domain.util.Assert;
import oracle.security.idm.IMException;
import oracle.security.idm.Identity;
import oracle.security.idm.Role;
import oracle.security.idm.User;

/**
 * Implementation of {@link IOdiRoleEnterprisePrincipalMappingService}.
 * 
 */
public class OdiRoleEnterprisePrincipalMappingServiceImpl implements
		IOdiRoleEnterprisePrincipalMappingService {
	/**
	 * Supplies the entity manager, finders and transaction manager for every method. It is set
	 * once, in the constructor.
	 */
	private OdiInstance odiInstance;

	/**
	 * Constructs an instance of OdiRoleEnterprisePrincipalMappingServiceImpl.
	 * 
	 * @param odiInstance
	 */
	public OdiRoleEnterprisePrincipalMappingServiceImpl(
			OdiInstance odiInstance) {
		this.odiInstance = odiInstance;
	}

	@Override
	public void mapEnterprisePrincipalMember(OdiRole role,
			String principalName, PrincipalType principalType)
			throws EnterpriseUserOrRoleDoesNotExistException,
			InvalidExternalAuthenticationConfigurationException {
		Assert.notNull(role, "role");
		Assert.notNull(principalName, "principalName");
		Assert.notNull(principalType, "principalType");
		// ENTERPRISE_ROLE searches roles and any other type searches users. A null result means
		// the store has no identity with that name.
		final Identity enterpriseIdentity = (principalType == PrincipalType.ENTERPRISE_ROLE) ?
			ODIJpsHelper.searchRole(principalName) :
			ODIJpsHelper.searchLdapUser(principalName);
		if (enterpriseIdentity == null)
			throw new EnterpriseUserOrRoleDoesNotExistException(principalName);
		String guid;
		try {
			// A failure to read the GUID is reported as a configuration error, not as a missing
			// principal.
			guid = enterpriseIdentity.getGUID();
		} catch (IMException nativeException) {
			throw new InvalidExternalAuthenticationConfigurationException(
					principalName, nativeException);
		}
		IOdiEnterprisePrincipalFinder finder = (IOdiEnterprisePrincipalFinder) odiInstance
				.getTransactionalEntityManager().getFinder(
						OdiEnterprisePrincipal.class);

		// The principal is looked up by GUID first, then by unique name, and is created only when
		// both lookups miss. This reuses an existing row rather than inserting a duplicate.
		OdiEnterprisePrincipal odiEnterprisePrincipal = finder
				.findByGuid(guid);
		if (odiEnterprisePrincipal == null) {
			String uniqueName;
			try {
				uniqueName = enterpriseIdentity.getUniqueName();
			} catch (IMException e) {
				throw new InvalidExternalAuthenticationConfigurationException(
						principalName, e);
			}
			odiEnterprisePrincipal = finder.findByUniqueName(uniqueName);
			if (odiEnterprisePrincipal == null) {
				// The insert runs in a separate template transaction. The callback returns the
				// unique id of the new row, and that id is used to load it back through the
				// finder.
				ITransactionDefinition transactionDefinition = new DefaultTransactionDefinition(
						2);
				TransactionalDwgObjectTemplate template = new TransactionalDwgObjectTemplate(
						odiInstance,
						transactionDefinition);
				String uniqueId = (String) template
						.execute(new IMasterRepositoryDwgObjectCallback() {
							public Object doAction(
									DwgSecurityManager pSecurityToken,
									DwgConnectConnection pMasterRepository) throws SQLMasterReposException {
								SnpEntPrincipal oneEntPrp = new SnpEntPrincipal(
										pSecurityToken);
								oneEntPrp
										.setSecurityConnection(pMasterRepository);
								oneEntPrp
										.setRepositoryConnection(pMasterRepository);

								String newUniqueId;
								try {
									// The unique id prefers a non-empty GUID, then a non-empty
									// unique name, then the plain name. For example, a null GUID
									// with a unique name of "cn=sales" gives "cn=sales", while an
									// empty GUID and an empty unique name give the name.
									newUniqueId = (enterpriseIdentity
											.getGUID() != null && !enterpriseIdentity
											.getGUID().isEmpty()) ? enterpriseIdentity
											.getGUID()
											: ((enterpriseIdentity.getUniqueName() != null && !enterpriseIdentity
													.getUniqueName().isEmpty()) ? enterpriseIdentity
													.getUniqueName()
													: enterpriseIdentity
															.getName());
									oneEntPrp.setUniqueId(newUniqueId);
									oneEntPrp
											.setGuid(enterpriseIdentity
													.getGUID());
									oneEntPrp.setUniqueName(enterpriseIdentity
											.getUniqueName());
									oneEntPrp.setName(enterpriseIdentity.getName());
								} catch (IMException nativeException) {
									throw new InvalidExternalAuthenticationConfigurationException(
											principalName, nativeException);
								}
								// A User gets "U" and a Role gets "R". An identity that is neither
								// leaves the type null.
								String newPrincipalType = null;
								if (enterpriseIdentity instanceof User) {
									newPrincipalType = "U";
								} else if (enterpriseIdentity instanceof Role) {
									newPrincipalType = "R";
								}
								oneEntPrp.setPrincipalType(newPrincipalType);
								// Any insert failure is wrapped unchecked so it can leave the
								// callback.
								try {
									oneEntPrp.insert();
								} catch (Exception e) {
									throw new RuntimeException(e);
								}
								return (newUniqueId);
							}
						});

				// Loads the stored principal by the id the callback returned, so the membership
				// step gets a repository-managed entity.
				odiEnterprisePrincipal = finder.findByUniqueId(uniqueId);
			}
		}
		mapEnterprisePrincipalMember(role, odiEnterprisePrincipal);
	}

	@Override
	public void mapEnterprisePrincipalMember(final OdiRole role,
			final OdiEnterprisePrincipal principal) {
		Assert.notNull(role, "role");
		Assert.notNull(principal, "principal");

		ITransactionDefinition transactionDefinition = new DefaultTransactionDefinition(
				2);
		TransactionTemplate template = new TransactionTemplate(
				odiInstance.getTransactionManager(), transactionDefinition);
		// The membership change and the merge run in one transaction, so they commit or roll back
		// together.
		template.execute(new ITransactionCallback() {
			@Override
			public Object doInTransaction(
					ITransactionStatus pStatus) {
				role.addEnterprisePrincipalMember(principal);
				odiInstance.getTransactionalEntityManager().merge(
						role);
				return null;
			}

		});
	}

	@Override
	public void unmapEnterprisePrincipalMember(OdiRole role,
			String principalName)
			throws EnterprisePrincipalIsNotRoleMemberException {
		Assert.notNull(role, "role");
		Assert.notNull(principalName, "principalName");
		IOdiEnterprisePrincipalFinder finder = (IOdiEnterprisePrincipalFinder) odiInstance
				.getTransactionalEntityManager().getFinder(
						OdiEnterprisePrincipal.class);

		// The name is matched against the unique name first and then the display name. When
		// neither matches, the name is reported as not a member without consulting the role.
		OdiEnterprisePrincipal odiEnterprisePrincipal = finder
				.findByUniqueName(principalName);
		if (odiEnterprisePrincipal == null) {
			odiEnterprisePrincipal = finder.findByName(principalName);
			if (odiEnterprisePrincipal == null) {
				throw new EnterprisePrincipalIsNotRoleMemberException(
						principalName, role.getName());
			}
		}
		unmapEnterprisePrincipalMember(role, odiEnterprisePrincipal);
	}

	@Override
	public void unmapEnterprisePrincipalMember(final OdiRole role,
			final OdiEnterprisePrincipal principal)
			throws EnterprisePrincipalIsNotRoleMemberException {
		Assert.notNull(role, "role");
		Assert.notNull(principal, "principal");

		ITransactionDefinition transactionDefinition = new DefaultTransactionDefinition(
				2);
		TransactionTemplate template = new TransactionTemplate(
				odiInstance.getTransactionManager(), transactionDefinition);
		template.execute(new ITransactionCallback() {
			@Override
			public Object doInTransaction(
					ITransactionStatus pStatus) {
				role.removeEnterprisePrincipalMember(principal);
				odiInstance.getTransactionalEntityManager().merge(
						role);
				// The flush writes the removal to the database before the refresh reloads the
				// principal. Without it, the refreshed role list could still contain this role,
				// and the principal would never be deleted.
				odiInstance.getTransactionalEntityManager().flush();
				odiInstance.getTransactionalEntityManager()
						.refresh(principal);
				@SuppressWarnings("unchecked")
				List<OdiRole> assignedOdiRoles = principal
						.getAssignedOdiRoles();
				// A principal left with no roles is removed from the repository. Mapping that name
				// again recreates it through the name-based overload.
				if (assignedOdiRoles.size() == 0) {
					odiInstance.getTransactionalEntityManager().remove(
							principal);
				}
				return null;
			}

		});
	}
}
