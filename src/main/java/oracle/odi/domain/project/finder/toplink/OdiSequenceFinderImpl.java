/*
 * Looks up OdiSequence entities through EclipseLink expressions, passed to the inherited doFind
 * for single results and to doFindAll for collections. A sequence is either tied to a project,
 * matched through project.code, or global, matched by a null project. The array-based findByNames
 * overload that takes a code treats a project code of null, or the literal "GLOBAL", as the global
 * case.
 */
package oracle.odi.domain.project.finder.toplink;

import java.util.Collection;

import oracle.odi.domain.finder.toplink.AbstractTopLinkOdiEntityManagerFinder;
import oracle.odi.domain.project.OdiSequence;
import oracle.odi.domain.project.finder.IOdiSequenceFinder;
import oracle.odi.domain.util.Assert;

import org.eclipse.persistence.expressions.ExpressionBuilder;

/**
 * This is the TopLink implementation of the {@link IOdiSequenceFinder}
 * interface.
 * 
 * */
public class OdiSequenceFinderImpl extends AbstractTopLinkOdiEntityManagerFinder<OdiSequence> implements
		IOdiSequenceFinder {

	/**
	 * Constructs a new instance of this class and sets it's managed class to be
	 * <code>OdiSequence</code>
	 * 
	 * */
	public OdiSequenceFinderImpl() {
		super(OdiSequence.class);
	}

	@Override
	public Collection<OdiSequence> findAllGlobals() {
		ExpressionBuilder expression = new ExpressionBuilder();
		return doFindAll(expression.get("project").isNull());

	}

	@Override
	public OdiSequence findGlobalByName(String pName) {
		Assert.hasText(pName, "pName");
		ExpressionBuilder expB = new ExpressionBuilder();
		// Uses doFind, so this returns one OdiSequence rather than a collection.
		return doFind(expB.get("project").isNull().and(expB.get("name").equal(pName)));
	}

	@Override
	public OdiSequence findByName(String pName, String pProjectCode) {
		Assert.hasText(pProjectCode, "pProjectCode");
		Assert.hasText(pName, "pName");
		ExpressionBuilder expB = new ExpressionBuilder();
		return doFind(expB.get("project").get("code").equal(pProjectCode).and(expB.get("name").equal(pName)));
	}

	@Override
	public Collection<OdiSequence> findByNames(String[] names, String projectCode) {
        ExpressionBuilder expB = new ExpressionBuilder();
        // The test is case-sensitive. For {"S1","S2"} with "P1" the query is name in (S1, S2) and
        // project code P1, while null or "GLOBAL" falls through to the null-project query;
        // "global" in lower case would be treated as a project code.
        if (projectCode != null && !projectCode.equals("GLOBAL"))
        {
            return doFindAll(expB.get("name").in(names).and(expB.get("project").get("code").equal(projectCode)));
        }
        return doFindAll(expB.get("name").in(names).and(expB.get("project").isNull()));
	}

	@Override
	public Collection<OdiSequence> findByNames(String[] names) {
		ExpressionBuilder expB = new ExpressionBuilder();
		// Has no scope filter, so sequences with these names are returned from every project and
		// from the global set alike.
		return doFindAll(expB.get("name").in(names));
	}

	@Override
	public Collection<OdiSequence> findByProject(String pProjectCode) {
		Assert.hasText(pProjectCode, "pProjectCode");
		ExpressionBuilder expB = new ExpressionBuilder();
		return doFindAll(expB.get("project").get("code").equal(pProjectCode));
	}
}
