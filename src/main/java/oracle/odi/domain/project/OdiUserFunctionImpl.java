/*
 * Holds one implementation string of a user function and the technology-code rows that decide
 * which technologies it serves. The rows work in one of two modes. A default implementation
 * carries a row with a null code, and its other codes are exclusions. Any other implementation
 * treats its codes as the inclusions. The owning OdiUserFunction sets the mode through
 * includeTechnologies or excludeTechnologies, then picks the included or excluded conversion
 * according to isDefault.
 */
package oracle.odi.domain.project;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import oracle.odi.core.persistence.toplink.support.ValueHolderHelper;
import oracle.odi.domain.IRepositoryEntity;
import oracle.odi.domain.adapter.project.IUserFunctionImpl;
import oracle.odi.domain.support.AbstractRepositoryEntity;
import oracle.odi.domain.texts.WorkText;
import oracle.odi.domain.texts.WorkTextOrig;
import oracle.odi.domain.topology.OdiTechnology;
import oracle.odi.domain.topology.finder.IOdiTechnologyFinder;
import oracle.odi.domain.util.Assert;
import oracle.odi.domain.xrefs.expression.Expression;
import oracle.odi.domain.xrefs.expression.ExpressionUtils;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * User Function implementation entity
 */
public final class OdiUserFunctionImpl extends AbstractRepositoryEntity

implements
	IUserFunctionImpl
{
	private Number userFunctionImplId;
	private ValueHolderInterface implementationString = new ValueHolder();

	/**
	 * A row with a null code marks this implementation as default; with an empty list it is not
	 * default and its included set is empty, so it serves no technology.
	 */
	private List<OdiUserFunctionTechnology> technologyCodes = new ArrayList<OdiUserFunctionTechnology>();

	private ValueHolderInterface userFunction = new ValueHolder();

	/**
	 * Hidden default ctor for marshalling only
	 */
	private OdiUserFunctionImpl() {
		super();
	}

	/**
	 * Create an implementation for the given user function
	 * 
	 * @param pUserFunction
	 *            owning user function
	 * @param pImplementationString
	 *            implementation string
	 */
	OdiUserFunctionImpl(final OdiUserFunction pUserFunction, final String pImplementationString) {
		super();

		// Mandatory fields
		setImplementationString(pImplementationString);

		// Relationships
		setUserFunction(pUserFunction);
	}

	/**
	 * DB userFunction implementation Id
	 */
	public Number getUserFunctionImplId() {
		return userFunctionImplId;
	}

	/**
	 * Implementation string
	 */
	@Deprecated
	public String getImplementationString() {
		return WorkText.getText(implementationString);
	}

	/**
	 * Implementation string in an expression format
	 */
	public Expression getImplementationExpression() {
		return ExpressionUtils.getExpression(implementationString);
	}

	/**
	 * Technologies supported by this implementation
	 */
	@Deprecated
	public Collection<OdiTechnology> getSupportedTechnologies(final IOdiTechnologyFinder pFinder)
			throws IllegalArgumentException {
		// The owning function asserts that this implementation is among its own and throws
		// IllegalArgumentException otherwise.
		return getUserFunction().getSupportedTechnologies(this, pFinder);
	}

	/**
	 * Whether it is a default implementation or not
	 * 
	 * @return true when it is the default implementation, else false
	 */
	public boolean isDefault() {
		// Only excludeTechnologies adds the null-code marker row that this checks for.
		return containsTechnology(null);
	}

	@Override
	public Serializable getInternalId() {
		return userFunctionImplId;
	}

	@Override
	public IRepositoryEntity getSecurityContainer() {
		return null;
	}
	
	@Deprecated
	public void setImplementationString(final String pImplementationString) {
		// Input parameter check
		Assert.hasText(pImplementationString, "pImplementationString");

		WorkText.setText(implementationString, WorkTextOrig.USER_FUNCTION_IMPL_STRING, pImplementationString);
	}

	public void setImplementationExpression(final Expression pImplementationExpression) {
		// Writes into the same holder as setImplementationString, so either setter replaces the
		// text stored by the other.
		ExpressionUtils.setExpression(implementationString, WorkTextOrig.USER_FUNCTION_IMPL_STRING, pImplementationExpression);

	}

	/**
	 * User Function this implementation belongs to
	 */
	OdiUserFunction getUserFunction() {
		return (OdiUserFunction) ValueHolderHelper.getValue(userFunction);
	}

	/**
	 * User Function this implementation belongs to
	 */
	void setUserFunction(final OdiUserFunction pUserFunction) {
		Assert.notNull(pUserFunction, "pUserFunction");

		userFunction.setValue(pUserFunction);
	}

	/**
	 * Codes for which the finder returns no technology are dropped, so the result can be shorter
	 * than technologyCodes.
	 */
	Collection<OdiTechnology> toIncludedOdiTechnologies(final IOdiTechnologyFinder finder) {
		Collection<OdiTechnology> technologies = new ArrayList<OdiTechnology>(technologyCodes.size());
		for (OdiUserFunctionTechnology technology : technologyCodes) {
			OdiTechnology techno = finder.findByCode(technology.technologyCode);

			if (techno != null) {
				technologies.add(techno);
			}
		}

		return technologies;
	}

	Collection<OdiTechnology> toExcludedOdiTechnologies(final IOdiTechnologyFinder finder) {
		Collection<OdiTechnology> technologies = new ArrayList<OdiTechnology>();
		// Keeps each repository technology whose internal name is not in the rows; e.g.
		// technologies A, B, C with rows {null, B} give A and C.
		Collection<OdiTechnology> allRepositoryTechnologies = finder.findAll();

		for (OdiTechnology techno : allRepositoryTechnologies) {
			if (!containsTechnology(techno.getInternalName())) {
				technologies.add(techno);
			}
		}

		return technologies;
	}
	
	Collection<String> toIncludedOdiTechnologyCodes(Collection<String> allTechnoCodes) {
		// Keeps only stored codes that also appear in allTechnoCodes, in row order.
		Collection<String> result = new ArrayList<String>(technologyCodes.size());
		for (OdiUserFunctionTechnology technology : technologyCodes) {
			boolean foundTechnoCode = allTechnoCodes.contains(technology.technologyCode);

			if (foundTechnoCode) {
				result.add(technology.technologyCode);
			}
		}
		return result;
	}

	Collection<String> toExcludedOdiTechnologyCodes(Collection<String> allTechnoCodes) {
		Collection<String> result = new ArrayList<String>();
		for (String existingTechnoCode : allTechnoCodes) {
			// Same filter as toExcludedOdiTechnologies, but on code strings, so no finder is
			// needed.
			if (!containsTechnology(existingTechnoCode)) {
				result.add(existingTechnoCode);
			}
		}
		return result;
	}

	void excludeTechnologies(final Collection<OdiTechnology> pExcludedTechnologies) {
		// includeTechnologies clears the list first, so the marker must be appended after it; in
		// the reverse order the clear would erase the marker. Each row gets a fresh random UUID as
		// its global id.
		includeTechnologies(pExcludedTechnologies);
		technologyCodes.add(new OdiUserFunctionTechnology(UUID.randomUUID().toString(), null));
	}

	void includeTechnologies(final Collection<OdiTechnology> pIncludedTechnologies) {
		// Replaces every earlier row, including a default marker, so calling this on a default
		// implementation turns it into an inclusion-based one.
		technologyCodes.clear();
		for (OdiTechnology techno : pIncludedTechnologies) {
			technologyCodes.add(new OdiUserFunctionTechnology(UUID.randomUUID().toString(), techno.getInternalName()));
		}
	}

	@Override
	public String getDomainInterfaceType() {
		return IUserFunctionImpl.class.getName();
	}

	@Override
	public String getName() {
		// The name is the database id rendered as text.
		return this.getUserFunctionImplId().toString();
	}

	@Override
	public String getQualifiedName() {
		// Built as project code, function name, then id, e.g. "P.F.12".
		return getUserFunction().getProject().getCode() + "." + getUserFunction().getName()
				+ "." + this.getName();
	}

	@Override
	public String getImplString() {
		return this.getImplementationExpression().getAsString();
	}
	
	private boolean containsTechnology(String technologyCode) {
		for (OdiUserFunctionTechnology technology : technologyCodes) {
			// A null argument matches only the marker row; a non-null code is compared with
			// equals, and the marker row is skipped.
			if (technologyCode == null) {
				if (technology.technologyCode == null) {
					return true;
				}
			}
			else {
				if (technology.technologyCode != null
						&& technology.technologyCode.equals(technologyCode)) {
					return true;
				}
			}
		}
		
		return false;
	}

}
