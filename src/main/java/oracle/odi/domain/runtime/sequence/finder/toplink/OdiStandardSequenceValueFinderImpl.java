/*
 * Finds OdiStandardSequenceValue entities through an EclipseLink expression query that matches on
 * both the sequence name and the context code. The entity class is passed to the inherited finder,
 * whose doFind runs the built expression.
 */
package oracle.odi.domain.runtime.sequence.finder.toplink;

import oracle.odi.domain.finder.toplink.AbstractTopLinkOdiEntityManagerFinder;
import oracle.odi.domain.runtime.sequence.OdiStandardSequenceValue;
import oracle.odi.domain.runtime.sequence.finder.IOdiStandardSequenceValueFinder;

import org.eclipse.persistence.expressions.ExpressionBuilder;

/**
 * TopLink implementation of the finder for {@link OdiStandardSequenceValue}.
 */
public class OdiStandardSequenceValueFinderImpl extends AbstractTopLinkOdiEntityManagerFinder<OdiStandardSequenceValue>
		implements IOdiStandardSequenceValueFinder
{

	/**
	 * Creates a new <code>OdiStandardSequenceValue</code> finder.
	 */
	public OdiStandardSequenceValueFinderImpl()
	{
		// Tells the inherited finder which entity type its queries should target.
		super(OdiStandardSequenceValue.class);
	}

	/*
	 * @see oracle.odi.domain.runtime.sequence.finder.IOdiStandardSequenceValueFinder#findByName(java.lang.String, java.lang.String)
	 */
	@Override
	public OdiStandardSequenceValue findByName(String pName, String pContextCode)
	{

		// The builder stands for the queried entity, so get refers to its name and contextCode
		// attributes, and both must equal the given values.
		ExpressionBuilder exp = new ExpressionBuilder();
		return this.doFind(exp.get("name").equal(pName).and(exp.get("contextCode").equal(pContextCode)));
	}

}
