package oracle.ogg.domain.finder.toplink;

import oracle.odi.domain.finder.toplink.AbstractTopLinkOdiEntityManagerFinder;
import oracle.ogg.domain.OggDeploymentProfile;
import oracle.ogg.domain.finder.IOggDeploymentProfileFinder;

/**
 * OggDeploymentProfile Entity Manager JPA/TopLink Finder, with no queries of its own; it relies on the base
 * finder bound to OggDeploymentProfile.
 */
public class OggDeploymentProfileFinderImpl extends AbstractTopLinkOdiEntityManagerFinder<OggDeploymentProfile>
                                  implements IOggDeploymentProfileFinder
{
	/**
	 * The only constructor; it binds the inherited queries to OggDeploymentProfile, so this finder
	 * adds no behaviour of its own.
	 */
	public OggDeploymentProfileFinderImpl()
	{
		// Every inherited query runs against this entity class.
		super(OggDeploymentProfile.class);
	}

}
