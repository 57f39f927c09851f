/*
 * Links one principal to one profile. Both ends are held in EclipseLink value holders and read
 * back through ValueHolderHelper. The internal id is the pair of principal id and profile id. The
 * security container is the principal's, so access to the link follows its principal.
 */
package oracle.odi.domain.security;

import java.io.Serializable;

import oracle.odi.core.persistence.toplink.support.ValueHolderHelper;
import oracle.odi.domain.IRepositoryEntity;
import oracle.odi.domain.support.AbstractRepositoryEntity;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;
import org.springframework.util.Assert;

public class OdiUserProfile extends AbstractRepositoryEntity
{
	private ValueHolderInterface profile   = new ValueHolder();
	private ValueHolderInterface principal = new ValueHolder();

	/**
	 * No-argument constructor kept for the persistence layer; the package constructor below
	 * rejects null ends.
	 */
	@SuppressWarnings({ "UnusedDeclaration" })
	private OdiUserProfile()
	{
	}

	OdiUserProfile( OdiPrincipal principal, OdiProfile prof )
	{
		Assert.notNull( prof, "profile" );
		Assert.notNull( principal, "principal" );

		profile.setValue( prof );
		this.principal.setValue( principal );
	}

	OdiProfile getProfile()
	{
		return ( OdiProfile ) ValueHolderHelper.getValue( profile );
	}

	OdiPrincipal getPrincipal()
	{
		return ( OdiPrincipal ) ValueHolderHelper.getValue( principal );
	}

	@Override
	public Serializable getInternalId()
	{
		return new Serializable[] { getPrincipal().getPrincipalId(), getProfile().getProfileId() };
	}

	@Override
	public IRepositoryEntity getSecurityContainer()
	{
		return getPrincipal().getSecurityContainer();
	}

}
