/*
 * Looks up OdiVariable entities through EclipseLink expressions passed to the inherited doFind or
 * doFindAll. A variable either belongs to a project, matched through project.code, or is global,
 * matched by a null project. The literal "GLOBAL" stands for the global scope, both in findByNames
 * and in the project part of a qualified name. findByQualifiedName parses "PROJECT.VARIABLE" and
 * hands off to findGlobalByName or findByName.
 */
package oracle.odi.domain.project.finder.toplink;

import java.util.Collection;

import oracle.odi.domain.finder.toplink.AbstractTopLinkOdiEntityManagerFinder;
import oracle.odi.domain.project.OdiVariable;
import oracle.odi.domain.project.finder.IOdiVariableFinder;
import oracle.odi.domain.resources.Messages;
import oracle.odi.domain.util.Assert;

import org.eclipse.persistence.expressions.ExpressionBuilder;

/**
 * 
 * This class is a TopLink implementation of the {@link IOdiVariableFinder}
 * interface.
 * 
 * @see IOdiVariableFinder
 * */
public class OdiVariableFinderImpl extends AbstractTopLinkOdiEntityManagerFinder<OdiVariable> implements
		IOdiVariableFinder {

	public OdiVariableFinderImpl() {
		super(OdiVariable.class);
	}

	@Override
	public OdiVariable findByName(String pName, String pProjectCode) {
		Assert.hasText(pProjectCode, "pProjectCode");
		Assert.hasText(pName, "pName");
		ExpressionBuilder expB = new ExpressionBuilder();
		return doFind(expB.get("project").get("code").equal(pProjectCode).and(expB.get("name").equal(pName)));
	}

	@Override
	public Collection<OdiVariable> findByNames(String[] names, String projectCode) {
		ExpressionBuilder expB = new ExpressionBuilder();
		// A code that is null or exactly "GLOBAL" selects global variables; any other code,
		// compared case-sensitively, limits the result to that project.
		if (projectCode != null && !projectCode.equals("GLOBAL"))
			return doFindAll(expB.get("name").in(names).and(expB.get("project").get("code").equal(projectCode)));
		else
			return doFindAll(expB.get("name").in(names).and(expB.get("project").isNull()));

	}
	
	@Override
	public Collection<OdiVariable> findByNames(String[] names) {
		ExpressionBuilder expB = new ExpressionBuilder();
		return doFindAll(expB.get("name").in(names));
}

	@Override
	public Collection<OdiVariable> findByProject(String pProjectCode) {
		Assert.hasText(pProjectCode, "pProjectCode");
		ExpressionBuilder expB = new ExpressionBuilder();
		return doFindAll(expB.get("project").get("code").equal(pProjectCode));
	}

	@Override
	public Collection<OdiVariable> findAllGlobals() {
		ExpressionBuilder expression = new ExpressionBuilder();
		Collection<OdiVariable> variables = doFindAll(expression.get("project").isNull());
		return variables;
	}

	@Override
	public OdiVariable findGlobalByName(String pName) {
		Assert.hasText(pName, "pName");
		ExpressionBuilder expB = new ExpressionBuilder();
		return doFind(expB.get("project").isNull().and(expB.get("name").equal(pName)));
	}

	@Override
	public OdiVariable findByQualifiedName(String pQualifiedName) {
		Assert.hasText(pQualifiedName, "pQualifiedName");
		// split takes a regex, so the dot is escaped. Trailing empty parts are dropped, so "P1."
		// yields one part and fails the length check, while "P1.V1.X" yields three parts and fails
		// it too.
		String[] splitQualifiedName = pQualifiedName.split("\\.");
		Assert.isTrue(splitQualifiedName != null && splitQualifiedName.length == 2,
				Messages.ERR_PROJECT_NO_VALID_NAME_WAS_PROVIDED);
		// A leading dot gives an empty first part: ".V1" splits into two parts but fails this text
		// check.
		Assert.hasText(splitQualifiedName[0], Messages.ERR_PROJECT_NO_VALID_NAME_WAS_FOUND, "Project");
		Assert
				.hasText(splitQualifiedName[1], Messages.ERR_PROJECT_NO_VALID_NAME_WAS_FOUND,
						"Variable");
		
        // "GLOBAL.V1" resolves to findGlobalByName("V1"), while "P1.V1" becomes findByName("V1",
        // "P1"); note that the arguments come in reverse order.
        if (splitQualifiedName[0].equals("GLOBAL"))
		{
			return findGlobalByName(splitQualifiedName[1]);
		}
		return findByName(splitQualifiedName[1], splitQualifiedName[0]);
	}
	
	
}
