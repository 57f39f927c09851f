package oracle.ogg.domain.finder.toplink;

import oracle.odi.domain.finder.toplink.AbstractTopLinkOdiEntityManagerFinder;
import oracle.ogg.domain.OggFolder;
import oracle.ogg.domain.finder.IOggFolderFinder;

/**
 * OggFolder Entity Manager JPA/TopLink Finder, with no queries of its own; it relies on the base
 * finder bound to OggFolder.
 */
public class OggFolderFinderImpl extends AbstractTopLinkOdiEntityManagerFinder<OggFolder>
                                  implements IOggFolderFinder
{
	/**
	 * The only constructor; it ties the inherited queries to OggFolder.
	 */
	public OggFolderFinderImpl()
	{
		// Every inherited query runs against this entity class.
		super(OggFolder.class);
	}

}
