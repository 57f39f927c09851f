/*
 * Finds OdiUserProcedure entities by building EclipseLink criteria over the procedure's folder and
 * passing them to the inherited doFindAll. Procedures reach their project through the folder
 * attribute, so project and folder filters read folder.project.code and folder.name. Shortcut
 * lookups compare the procedureId of shortcutOrig or of shortcutReference. fetchBreakpoints reads
 * all design-time breakpoints and keeps the ones raised from a user procedure line.
 */
package oracle.odi.domain.project.finder.toplink;

import java.util.ArrayList;
import java.util.Collection;

import oracle.odi.domain.project.OdiDesigntimeBreakpoint;
import oracle.odi.domain.project.OdiUserProcedure;
import oracle.odi.domain.project.finder.IOdiUserProcedureFinder;
import oracle.odi.domain.util.Assert;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;

/**
 * 
 * This class is a TopLink OdiEntityManager implementation of the
 * {@link IOdiUserProcedureFinder} interface. This class contains all the
 * implementations of all the interface methods of IOdiUserProcedureFinder.
 * 
 * @see IOdiUserProcedureFinder
 * */
public class OdiUserProcedureFinderImpl extends AbstractOdiProcedureFinderImpl<OdiUserProcedure> implements
		IOdiUserProcedureFinder {

	/**
	 * 
	 * Constructs a new OdiUserProcedureFinderImpl and specify it's managed class
	 * OdiUserProcedure
	 * */
	public OdiUserProcedureFinderImpl() {
		super(OdiUserProcedure.class);
	}

	@Override
	public Collection<OdiUserProcedure> findByName(String pName, String pProjectCode, String pFolderName) {
		Assert.hasText(pProjectCode, "pProjectCode");
		Assert.hasText(pName, "pName");
		Assert.hasText(pFolderName, "pFolderName");
		Expression expression = new ExpressionBuilder();

		// All three conditions are joined with AND: for ("LOAD", "P1", "F1") the only procedures
		// that match are those named LOAD whose folder is named F1 and belongs to project P1.
		return doFindAll(expression.get("folder").get("project").get("code").equal(pProjectCode).and(
				expression.get("name").equal(pName)).and(expression.get("folder").get("name").equal(pFolderName)));
	}

	@Override
	public Collection<OdiUserProcedure> findByProject(String pProjectCode) {
		Assert.hasText(pProjectCode, "pProjectCode");
		Expression expression = new ExpressionBuilder();
		return doFindAll(expression.get("folder").get("project").get("code").equal(pProjectCode));
	}

	@Override
	public Collection<OdiUserProcedure> findByProject(String pProjectCode, String pFolderName) {
		Assert.hasText(pProjectCode, "pProjectCode");
		Assert.hasText(pFolderName, "pFolderName");
		Expression expression = new ExpressionBuilder();
		return doFindAll(expression.get("folder").get("project").get("code").equal(pProjectCode).and(
				expression.get("folder").get("name").equal(pFolderName)));
	}

	@Override
	public Collection<OdiUserProcedure> findByReleaseTagValue(String pReleaseTagValue, String pProjectCode,
			Number pOriginatorId) {
		Expression expression = new ExpressionBuilder();
		// No argument guards here. The three tests are joined with AND: the folder's project code,
		// the folder's releaseTag compared with pReleaseTagValue, and the procedureId of
		// shortcutOrig equal to pOriginatorId.
		return doFindAll(expression.get("folder").get("project").get("code").equal(pProjectCode).and(
				expression.get("folder").get("releaseTag").equal(pReleaseTagValue)).and(
				expression.get("shortcutOrig").get("procedureId").equal(pOriginatorId)));
	}

	@Override
	public Collection<OdiUserProcedure> findByShortcutReference(Number pOriginatorId) {
		Expression expression = new ExpressionBuilder();
		return doFindAll(expression.get("shortcutReference").get("procedureId").equal(pOriginatorId));
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Collection<OdiDesigntimeBreakpoint> fetchBreakpoints() {
		// As in the package finder, filtering happens in memory after every
		// OdiDesigntimeBreakpoint has been loaded; only those whose isFromUserProcedureLine is
		// true are returned.
		Collection<OdiDesigntimeBreakpoint> breakpoints = new ArrayList<OdiDesigntimeBreakpoint>();
		for (OdiDesigntimeBreakpoint breakpoint : (Collection<OdiDesigntimeBreakpoint>) getTopLinkOdiEntityManager()
				.findAll(OdiDesigntimeBreakpoint.class)) {
			if (breakpoint.isFromUserProcedureLine()) {
				breakpoints.add(breakpoint);
			}
		}
		return breakpoints;
	}

}
