/*
 * Finds OdiUserFunction entities with EclipseLink criteria passed to the inherited doFindAll.
 * Global functions are those whose project is null, and project functions are matched through
 * project.code once the code has passed Assert.hasText.
 */
package oracle.odi.domain.project.finder.toplink;

import java.util.Collection;

import oracle.odi.domain.finder.toplink.AbstractTopLinkOdiEntityManagerFinder;
import oracle.odi.domain.project.OdiUserFunction;
import oracle.odi.domain.project.finder.IOdiUserFunctionFinder;
import oracle.odi.domain.util.Assert;

import org.eclipse.persistence.expressions.ExpressionBuilder;

/**
 * @see IOdiUserFunctionFinder
 * */

public class OdiUserFunctionFinderImpl extends AbstractTopLinkOdiEntityManagerFinder<OdiUserFunction> implements
		IOdiUserFunctionFinder {

	/**
	 * Constructs an instance of this class and specifies it's managed class to
	 * be <code>OdiUserFunction</code>
	 * */
	public OdiUserFunctionFinderImpl() {
		super(OdiUserFunction.class);
	}

	@Override
	public Collection<OdiUserFunction> findAllGlobals() {
		ExpressionBuilder expression = new ExpressionBuilder();
		// Project-scoped functions never appear here, because the criteria keep only rows that
		// have no project.
		Collection<OdiUserFunction> userFunctions = doFindAll(expression.get("project").isNull());
		return userFunctions;
	}

	

	@Override
	public Collection<OdiUserFunction> findByProject(String pProjectCode) {
		Assert.hasText(pProjectCode, "pProjectCode");
		ExpressionBuilder expB = new ExpressionBuilder();
		return doFindAll(expB.get("project").get("code").equal(pProjectCode));
	}

	
}
