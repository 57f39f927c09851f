/*
 * Finds an OdiIndexType by its name attribute through the inherited TopLink finder, which the
 * constructor binds to OdiIndexType.
 */
package oracle.odi.domain.topology.finder.toplink;

import oracle.odi.domain.finder.toplink.AbstractTopLinkOdiEntityManagerFinder;
import oracle.odi.domain.topology.OdiIndexType;
import oracle.odi.domain.topology.finder.IOdiIndexTypeFinder;

import org.eclipse.persistence.expressions.ExpressionBuilder;

public class OdiIndexTypeFinderImpl extends AbstractTopLinkOdiEntityManagerFinder<OdiIndexType>
      implements  IOdiIndexTypeFinder {

   public OdiIndexTypeFinderImpl ()
   {
      super(OdiIndexType.class);
   }


    /* (non-Javadoc)
     * @see oracle.odi.domain.topology.finder.IOdiIndexTypeFinder#findByName(java.lang.String)
     */
	public OdiIndexType findByName(final String pIndexTypeName) {
		// A single equality on name, handed to doFind for one result.
		return doFind(new ExpressionBuilder().get("name").equal(pIndexTypeName));
	}
}
