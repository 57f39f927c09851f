package oracle.odi.domain.security.finder.toplink;

import oracle.odi.domain.finder.toplink.AbstractTopLinkOdiEntityManagerFinder;
import oracle.odi.domain.security.OdiEnterprisePrincipal;
import oracle.odi.domain.security.finder.IOdiEnterprisePrincipalFinder;

import org.eclipse.persistence.expressions.ExpressionBuilder;

/**
 * Finder for OdiEnterprisePrincipal by attribute.
 * 
 */
public class OdiEnterprisePrincipalFinderImpl extends AbstractTopLinkOdiEntityManagerFinder<OdiEnterprisePrincipal>  implements IOdiEnterprisePrincipalFinder{
	/**
	 * Queries only OdiEnterprisePrincipal entities.
	 */
	public OdiEnterprisePrincipalFinderImpl() {
		super(OdiEnterprisePrincipal.class);
	}

	/**
	 * Find the OdiEnterprisePrincipal by name.
	 * 
	 * @param name the name of the OdiEnterprisePrincipal.
	 */
	@Override
	public OdiEnterprisePrincipal findByName( final String name )
	{
		// Matches the name attribute with an exact equality.
		return super.doFind( new ExpressionBuilder().get( "name" ).equal( name ) );
	}
	
	/**
	 * Find the OdiEnterprisePrincipal by guid.
	 * 
	 * @param guid the guid of the OdiEnterprisePrincipal.
	 */
	@Override
	public OdiEnterprisePrincipal findByGuid( final String guid )
	{
		// Matches the guid attribute, the identifier taken from the external identity store.
		return super.doFind( new ExpressionBuilder().get( "guid" ).equal( guid) );
	}
	
	/**
	 * Find the OdiEnterprisePrincipal by uniqueName.
	 * 
	 * @param uniqueName the uniqueName of the OdiEnterprisePrincipal.
	 */
	@Override
	public OdiEnterprisePrincipal findByUniqueName( final String uniqueName )
	{
		// Matches the uniqueName attribute exactly.
		return super.doFind( new ExpressionBuilder().get( "uniqueName" ).equal( uniqueName ) );
	}
	
	/**
	 * Find the OdiEnterprisePrincipal by uniqueId.
	 * 
	 * @param uniqueId the uniqueId of the OdiEnterprisePrincipal.
	 */
	@Override
	public OdiEnterprisePrincipal findByUniqueId( final String uniqueId )
	{
		// Matches the uniqueId attribute exactly.
		return super.doFind( new ExpressionBuilder().get( "uniqueId" ).equal( uniqueId ) );
	}
	
}
