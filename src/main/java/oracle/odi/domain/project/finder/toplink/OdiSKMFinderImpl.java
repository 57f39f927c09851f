/*
 * Looks up OdiSKM entities by turning each call into an EclipseLink expression and passing it to
 * the inherited doFindAll. An SKM either belongs to a project, which it reaches directly through
 * its project attribute and which is matched on that project's code, or is global, which the
 * criteria express as a null project. Name and project-code arguments are guarded with
 * Assert.hasText, with the two constants as labels.
 */
package oracle.odi.domain.project.finder.toplink;

import java.util.Collection;

import oracle.odi.domain.finder.toplink.AbstractTopLinkOdiEntityManagerFinder;
import oracle.odi.domain.project.OdiSKM;
import oracle.odi.domain.project.finder.IOdiSKMFinder;
import oracle.odi.domain.util.Assert;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;

/**
 * Implementation for the {@link IOdiSKMFinder} interface.
 */
public class OdiSKMFinderImpl extends AbstractTopLinkOdiEntityManagerFinder<OdiSKM> implements IOdiSKMFinder {

	/**
	 * Labels passed to Assert.hasText together with the value being checked.
	 */
	private static final String PARAMETER_NAME = "pName";
	private static final String PARAMETER_PROJECT_CODE = "pProjectCode";

	public OdiSKMFinderImpl() {
		super(OdiSKM.class);
	}

	@Override
	public Collection<OdiSKM> findByName(String pName) {
		Assert.hasText(pName, PARAMETER_NAME);
		return doFindAll(new ExpressionBuilder().get("name").equal(pName));
	}

	@Override
	public Collection<OdiSKM> findByName(String pName, String pProjectCode) {
		Assert.hasText(pProjectCode, PARAMETER_PROJECT_CODE);
		Assert.hasText(pName, PARAMETER_NAME);
		Assert.hasText(pProjectCode, PARAMETER_PROJECT_CODE);

		Expression expression = new ExpressionBuilder();

		return doFindAll(new ExpressionBuilder().get("project").get("code").equal(pProjectCode).and(
				expression.get("name").equal(pName)));
	}

	@Override
	public Collection<OdiSKM> findByProject(String pProjectCode) {
		Assert.hasText(pProjectCode, PARAMETER_PROJECT_CODE);
		return doFindAll(new ExpressionBuilder().get("project").get("code").equal(pProjectCode));
	}

	@Override
	public Collection<OdiSKM> findAllGlobals() {
		// Global SKMs are those with no project at all; findGlobalByName below narrows the same
		// test by name.
		return doFindAll(new ExpressionBuilder().get("project").isNull());
	}

	@Override
	public Collection<OdiSKM> findGlobalByName(String pName) {
		Assert.hasText(pName, PARAMETER_NAME);

		Expression expression = new ExpressionBuilder();

		// Combines the null-project test with a name match, so an SKM with the same name inside a
		// project is not returned here.
		return doFindAll(new ExpressionBuilder().get("project").isNull().and(expression.get("name").equal(pName)));
	}

}
