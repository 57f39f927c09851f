/*
 * Finder for session folders that adds no queries of its own. Its constructor binds the inherited
 * TopLink finder machinery to OdiSessionFolder.
 */
package oracle.odi.domain.runtime.session.finder.toplink;

import oracle.odi.domain.finder.toplink.AbstractTopLinkOdiEntityManagerFinder;
import oracle.odi.domain.runtime.session.OdiSessionFolder;
import oracle.odi.domain.runtime.session.finder.IOdiSessionFolderFinder;

public class OdiSessionFolderFinderImpl 
    extends AbstractTopLinkOdiEntityManagerFinder<OdiSessionFolder> 
    implements IOdiSessionFolderFinder
{

    public OdiSessionFolderFinderImpl()
    {
        super(OdiSessionFolder.class);
    }

}
