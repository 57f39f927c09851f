/*
 * Finds an OdiLogicalSchema by name through the inherited TopLink finder, ignoring leading and
 * trailing spaces.
 */
package oracle.odi.domain.topology.finder.toplink;

import oracle.odi.domain.finder.toplink.AbstractTopLinkOdiEntityManagerFinder;
import oracle.odi.domain.topology.OdiLogicalSchema;
import oracle.odi.domain.topology.finder.IOdiLogicalSchemaFinder;

import org.eclipse.persistence.expressions.ExpressionBuilder;

public class OdiLogicalSchemaFinderImpl extends AbstractTopLinkOdiEntityManagerFinder<OdiLogicalSchema>
      implements  IOdiLogicalSchemaFinder
{
	public OdiLogicalSchemaFinderImpl()
	{
		super(OdiLogicalSchema.class);
	}

    public OdiLogicalSchema findByName(final String pLogicalSchemaName) {
		// Both the stored name and the argument are trimmed before comparing; a null name throws
		// NullPointerException before any query runs.
		return doFind(new ExpressionBuilder().get("name").trim().equal(pLogicalSchemaName.trim()));
	}
}
