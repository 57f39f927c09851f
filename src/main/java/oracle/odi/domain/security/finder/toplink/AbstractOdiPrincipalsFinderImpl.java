/*
 * Base for TopLink principal finders. Subclasses pass the entity class to the constructor, and
 * findByName matches the "name" attribute by equality through doFind for that class.
 */
package oracle.odi.domain.security.finder.toplink;

import oracle.odi.domain.finder.toplink.AbstractTopLinkOdiEntityManagerFinder;
import oracle.odi.domain.security.OdiPrincipal;

import org.eclipse.persistence.expressions.ExpressionBuilder;

/**
 * Abstract implementation for principals finders
 */
public abstract class AbstractOdiPrincipalsFinderImpl<PrincipalSubType extends OdiPrincipal>
		extends AbstractTopLinkOdiEntityManagerFinder<PrincipalSubType>
{
	protected AbstractOdiPrincipalsFinderImpl( Class<? extends PrincipalSubType> pSupportClass )
	{
		super( pSupportClass );
	}

	/**
	 * Returns whatever doFind produces for an equality match on "name".
	 */
	public PrincipalSubType findByName( String pName )
	{
		return doFind( new ExpressionBuilder().get( "name" ).equal( pName ) );
	}

}
