package oracle.odi.domain.security.finder.toplink;

import oracle.odi.domain.finder.toplink.AbstractTopLinkOdiEntityManagerFinder;
import oracle.odi.domain.security.OdiProfile;
import oracle.odi.domain.security.finder.IOdiProfileFinder;

import org.eclipse.persistence.expressions.ExpressionBuilder;

public class OdiProfileFinderImpl extends AbstractTopLinkOdiEntityManagerFinder<OdiProfile> implements IOdiProfileFinder
{
	/**
	 * Profiles are not principals, so this extends the generic finder directly.
	 */
	public OdiProfileFinderImpl()
	{
		super( OdiProfile.class );
	}

	/**
	 * Find the OdiProfile by profile name.
	 * 
	 * @param name the name of the OdiProfile.
	 * @return OdiProfile
	 */
	@Override
	public OdiProfile findByName( final String name )
	{
		// The entity attribute is profileName, not name, although the method is findByName.
		return super.doFind( new ExpressionBuilder().get( "profileName" ).equal( name ) );
	}
}
