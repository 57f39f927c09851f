package oracle.odi.domain.project;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import oracle.odi.core.audit.support.IAuditableFirstClassObject;
import oracle.odi.core.persistence.toplink.support.ValueHolderHelper;
import oracle.odi.domain.IRepositoryEntity;
import oracle.odi.domain.IWorkDevelopmentOdiEntity;
import oracle.odi.domain.adapter.IModelObject;
import oracle.odi.domain.adapter.project.IUserFunction;
import oracle.odi.domain.adapter.topology.ITechnology;
import oracle.odi.domain.impexp.IExportable;
import oracle.odi.domain.resources.Messages;
import oracle.odi.domain.support.AbstractOdiEntity;
import oracle.odi.domain.texts.WorkText;
import oracle.odi.domain.texts.WorkTextOrig;
import oracle.odi.domain.topology.OdiTechnology;
import oracle.odi.domain.topology.finder.IOdiTechnologyFinder;
import oracle.odi.domain.util.Assert;
import oracle.odi.impexp.smartie.ISmartExportable;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * Named user function, either global (no project) or owned by a project, with implementations
 * mapped to technologies. Each technology should resolve to at most one implementation. The map
 * methods keep this by doing nothing, without error, when a technology is already taken.
 */
public final class OdiUserFunction extends AbstractOdiEntity
		implements
			IExportable,
			IWorkDevelopmentOdiEntity, ISmartExportable,
			IUserFunction, IAuditableFirstClassObject
{

	/**
	 * Shared upper bound for both the name and the group name.
	 */
	private static final int NAME_MAX_LENGTH = 400;

	private Number userFunctionId;
	private String name;
	private ValueHolderInterface project = new ValueHolder();
	private ValueHolderInterface functionString = new ValueHolder();

	private String groupName;

	private ValueHolderInterface description = new ValueHolder();

	private String syntaxHash;

	/**
	 * Order matters: lookups by technology return the first matching implementation.
	 */
	private Collection<OdiUserFunctionImpl> implementations = new ArrayList<OdiUserFunctionImpl>();

	/**
	 * Hidden default ctor for marshalling
	 */
	private OdiUserFunction() {
		super();
	}

	/**
	 * Create a GLOBAL (not project related) User Function
	 * 
	 * @param pName
	 *            Immutable name
	 * @param pGroupName
	 *            Group or family
	 * @param pFunctionString
	 *            Function string
	 */
	public OdiUserFunction(final String pName, final String pGroupName, final String pFunctionString) {
		this(null, pName, pGroupName, pFunctionString);
	}

	/**
	 * Create a Project related User Function
	 * 
	 * @param pProject
	 *            User Function owning project
	 * @param pName
	 *            Immutable name
	 * @param pGroupName
	 *            Group or family
	 * @param pFunctionString
	 *            Function string
	 */
	public OdiUserFunction(final OdiProject pProject, final String pName, final String pGroupName,
			final String pFunctionString) {
		super();
		// Mandatory fields
		setName(pName);
		setGroupName(pGroupName);
		setFunctionString(pFunctionString);

		// Project fields
		if (pProject != null) {
			// Fields are validated before the function is registered with the project, so an
			// invalid argument throws before anything is attached to the project.
			pProject.addUserFunction(this);
		}
	}

	/**
	 * DB userFunctionId
	 */
	public Number getUserFunctionId() {
		return userFunctionId;
	}

	/**
	 * Function name
	 * 
	 * @return name
	 */
	@Override
	public String getName() {
		return name;
	}

	@Override
	public boolean isInstanceLevelSecurityNeeded() {
		// Access is checked per instance. The container is the owning project, or null for a
		// global function.
		return true;
	}

	@Override
	public IRepositoryEntity getSecurityContainer() {
		IRepositoryEntity c = getProject();

		return c;
	}

	/**
	 * Owner project
	 */
	@Override
	public OdiProject getProject() {
		return (OdiProject) ValueHolderHelper.getValue(project);
	}

	/**
	 * The user function language implementation
	 */
	@Override
	public String getFunctionString() {
		return WorkText.getText(functionString);
	}

	/**
	 * Whether it is a global object or not
	 */
	public boolean isGlobal() {
		return getProject() == null;
	}

	/**
	 * A group qualifier
	 * 
	 * @return group name
	 */
	@Override
	public String getGroupName() {
		return groupName;
	}

	/**
	 * User functions documentation
	 */
	@Override
	public String getDescription() {
		return WorkText.getText(description);
	}

	/**
	 * Function implementation (used depending on the "technology")
	 * 
	 * @return all implementations
	 */
	public Collection<OdiUserFunctionImpl> getImplementations() {
		// Read-only view, so changes must go through addImplementation and removeImplementation.
		return Collections.unmodifiableCollection(
				implementations);
	}

	@Override
	public Serializable getInternalId() {
		return getUserFunctionId();
	}

	/**
	 * Assert pFunctionString and set the function string
	 * 
	 * @param pFunctionString
	 *            New function string
	 */
	public void setFunctionString(final String pFunctionString) {
		// Input parameter check
		Assert.hasText(pFunctionString, "pFunctionString");

		WorkText.setText(functionString, WorkTextOrig.USER_FUNCTION_STRING, pFunctionString);
	}

	/**
	 * Assert pName and set the function name
	 * 
	 * @param pName
	 *            New function name
	 */
	public void setName(final String pName) {
		// Input parameter check
		Assert.hasText(pName, "pName");
		// The length > 0 part is already ensured by hasText. The limit is 400 characters.
		Assert.isTrue(pName.length() <= NAME_MAX_LENGTH && pName.length() > 0,
				Messages.ERR_GENERAL_PARAMETER_MUST_NOT_EXCEED_MAX_LENGTH, new Object[]{"Name",
						NAME_MAX_LENGTH});

		name = pName;
	}

	/**
	 * Set the owning project
	 */
	void setProject(final OdiProject pProject) {
		project.setValue(pProject);
	}

	/**
	 * Assert pGroupName and set the function group
	 * 
	 * @param pGroupName
	 *            New function group
	 */
	public void setGroupName(final String pGroupName) {
		// Input parameter check
		Assert.hasText(pGroupName, "pGroupName");
		Assert.isTrue(pGroupName.length() <= NAME_MAX_LENGTH && pGroupName.length() > 0,
				Messages.ERR_GENERAL_PARAMETER_MUST_NOT_EXCEED_MAX_LENGTH, new Object[]{"pGroupName",
						NAME_MAX_LENGTH});

		groupName = pGroupName;
	}

	/**
	 * Set user function documentation (can be null)
	 * 
	 * @param pDescription
	 *            new description
	 */
	public void setDescription(final String pDescription) {
		WorkText.setText(description, WorkTextOrig.USER_FUNCTION_DESCRIPTION, pDescription);
	}

	/**
	 * Assert pImplementationString and add the given implementation
	 * 
	 * @param pImplementationString
	 *            implementation string
	 * @return the new implementation
	 */
	public OdiUserFunctionImpl addImplementation(final String pImplementationString) {
		// Input parameter check
		Assert.hasText(pImplementationString, "pImplementationString");

		// Add the implementation
		OdiUserFunctionImpl implementation = new OdiUserFunctionImpl(this, pImplementationString);
		// A new implementation has no technology rows, so it is neither default nor mapped. It
		// supports no technology until one of the map methods runs.
		implementations.add(implementation);

		return implementation;
	}

	/**
	 * Remove one implementation from the list associated with this user function
	 * 
	 * @param pImplementation
	 *            Implementation to remove
	 */
	public void removeImplementation(final OdiUserFunctionImpl pImplementation) {
		Assert.notNull(pImplementation, "pImplementation");
		Assert.isTrue(implementations.contains(pImplementation), Messages.ERR_GENERAL_PARAMETER_DOESNT_BELONG,
				new Object[]{"pImplementation", getClass().getSimpleName()});

		implementations.remove(pImplementation);
	}

	/**
	 * Get the list of supported technologies by the given implementation
	 * 
	 * @param pImplementation
	 *            User function implementation
	 * @param pFinder
	 *            Instance to retrieve technologies
	 * @return pImplementation Technologies
	 * @throws IllegalArgumentException
	 *             When pFinder is null or when the given implementation
	 *             does not belong to this user function
	 */
	public Collection<OdiTechnology> getSupportedTechnologies(final OdiUserFunctionImpl pImplementation,
			final IOdiTechnologyFinder pFinder) {
		// Check arguments
		Assert.notNull(pFinder, "pFinder");
		// Membership is checked before isDefault is called on the argument.
		Assert.isTrue(implementations.contains(pImplementation), Messages.ERR_GENERAL_PARAMETER_DOESNT_BELONG,
				new Object[]{"pImplementation", getClass().getSimpleName()});

		// A default implementation stores excluded codes, so it supports every repository
		// technology not listed. Other implementations store included codes.
		if (pImplementation.isDefault()) {
			return pImplementation.toExcludedOdiTechnologies(pFinder);
		}

		return pImplementation.toIncludedOdiTechnologies(pFinder);
	}

	/**
	 * Exclude technologies for the given default implementation. Nothing is
	 * done when another implementation supports a technology that is not in
	 * the given list.
	 * 
	 * @param pDefaultImpl
	 *            Implementation
	 * @param pExcludedTechnologies
	 *            its excluded technologies
	 * @param pFinder
	 *            helper for technologies
	 * @throws IllegalArgumentException
	 *             When arguments are null, or when a default implementation
	 *             already exists
	 */
	public void mapByTechnologyExclusion(final OdiUserFunctionImpl pDefaultImpl,
			final Collection<OdiTechnology> pExcludedTechnologies, final IOdiTechnologyFinder pFinder) {
		// Input parameter check
		Assert.notNull(pDefaultImpl, "pDefaultImpl");
		Assert.notNull(pExcludedTechnologies, "pExcludedTechnologies");
		Assert.notNull(pFinder, "pFinder");

		// A default impl already exists
		Assert.isNull(getDefaultImplementation(), Messages.ERR_PROJECT_FUNCTION_DEFAULT_IMPL, new Object[]{});

		// Parameter check
		boolean slotTaken = false;
		// No default exists here, so every other implementation is inclusive. If any of them
		// supports a technology outside pExcludedTechnologies, nothing is done. Example: if A
		// includes T1, excluding {T1, T2} proceeds, while excluding {T2} alone is skipped.
		for (OdiUserFunctionImpl impl : implementations) {
			// Do not compare to ourselves
			if (pDefaultImpl.equals(impl)) {
				continue;
			}

			Collection<OdiTechnology> technologies = getSupportedTechnologies(impl, pFinder);

			for (OdiTechnology techno : technologies) {
				if (!pExcludedTechnologies.contains(techno)) {
					slotTaken = true;
					break;
				}
			}

			if (slotTaken) {
				break;
			}
		}

		if (slotTaken) {
			return;
		}

		// We got a default every other implementation can be given to
		// intermediate technologies
		pDefaultImpl.excludeTechnologies(pExcludedTechnologies);
	}

	/**
	 * Undo a mapByTechnologyExclusion: default implementation will be extended
	 * to cover what was locked to favor an intermediate implementation.
	 * 
	 * @param pFinder
	 *            Helper
	 * @throws IllegalArgumentException
	 *             When one arguments is null
	 */
	public void unmapByTechnologyExclusion(final IOdiTechnologyFinder pFinder) {
		// Input parameter check
		Assert.notNull(pFinder, "pFinder");

		// A "default" implementation, with no technology exclusion
		OdiUserFunctionImpl defaultImpl = getDefaultImplementation();

		// Without a default, nothing was mapped by exclusion and there is nothing to undo.
		if (defaultImpl == null) {
			return;
		}

		Collection<OdiTechnology> supportedTechnologies = getSupportedTechnologies(defaultImpl, pFinder);

		// This replaces the exclusion rows with an explicit inclusion of what the default supports
		// right now. That drops the null marker, so the implementation stops being default, and
		// the technologies it excluded stay unsupported.
		defaultImpl.includeTechnologies(supportedTechnologies);
	}

	/**
	 * Map an implementation to one or more technologies. Each technology should
	 * be mapped to only one implementation at a time; nothing is done when one
	 * of the given technologies is already mapped to another implementation.
	 * 
	 * @param pImpl
	 *            Implementation that may be mapped
	 * @param pIncludedTechnologies
	 *            its included technologies
	 * @param pFinder
	 *            helper for technologies
	 * @throws IllegalArgumentException
	 *             When arguments are null
	 */
	public void mapByTechnologyInclusion(final OdiUserFunctionImpl pImpl,
			final Collection<OdiTechnology> pIncludedTechnologies, final IOdiTechnologyFinder pFinder) {
		// Check parameters
		Assert.notNull(pImpl, "pImpl");
		Assert.notNull(pIncludedTechnologies, "pIncludedTechnologies");
		Assert.notNull(pFinder, "pFinder");

		boolean slotTaken = false;
		// The whole mapping is skipped if any given technology is already supported by another
		// implementation. This includes a default that does not exclude it. If pImpl itself is
		// default, including clears its marker and it stops being default.
		for (OdiTechnology techno : pIncludedTechnologies) {
			for (OdiUserFunctionImpl impl : implementations) {
				// Do not compare to ourselves
				if (pImpl.equals(impl)) {
					continue;
				}

				Collection<OdiTechnology> technologies = getSupportedTechnologies(impl, pFinder);

				if (technologies.contains(techno)) {
					slotTaken = true;
					break;
				}
			}

			if (slotTaken) {
				break;
			}
		}

		// Already mapped
		if (slotTaken) {
			return;
		}

		// Set the mapping
		pImpl.includeTechnologies(pIncludedTechnologies);
	}

	/**
	 * Implementation without technology
	 * 
	 * @return default implementation or null when all technologies are mapped
	 *         or excluded
	 */
	public OdiUserFunctionImpl getDefaultImplementation() {
		// Returns the first implementation holding the null-code marker row.
		for (OdiUserFunctionImpl impl : implementations) {
			if (impl.isDefault()) {
				return impl;
			}
		}

		return null;
	}

	/**
	 * Retrieve the implementation for the given technology
	 * 
	 * @param pTechnology
	 *            Technology to query
	 * @param pFinder
	 *            Helper to query technologies
	 * @return implementation or null when the given technology is unknown
	 */
	public OdiUserFunctionImpl getImplementation(final OdiTechnology pTechnology, final IOdiTechnologyFinder pFinder) {
		// Returns the first match in list order. Each check queries pFinder again, which for a
		// default implementation means a findAll.
		for (OdiUserFunctionImpl impl : implementations) {
			if (getSupportedTechnologies(impl, pFinder).contains(pTechnology)) {
				return impl;
			}
		}

		return null;
	}

	@Override
	public String getDomainInterfaceType() {
		return IUserFunction.class.getName();
	}

	@Override
	public String getQualifiedName() {
		// Example: project code P, group G and name F give "P.G.F". A global function without a
		// group gives "GLOBAL.F". The group segment is skipped when null or empty.
		if (isGlobal()) {
			return "GLOBAL."
					+ ((getGroupName() == null || getGroupName().length() == 0) ? "" : getGroupName() + ".")
					+ getName();
		} else {
			return getProject().getCode() + "."
					+ ((getGroupName() == null || getGroupName().length() == 0) ? "" : getGroupName() + ".")
					+ getName();
		}
	}

	@Override
	public OdiUserFunctionImpl getImpl(ITechnology pTechnology, List<ITechnology> allTechnos) {
		// The codes are the qualified names of allTechnos and are matched against pTechnology's
		// internal name, so both must be in the same form. No finder is needed.
		Collection<String> allTechnoCodes = new Vector<String>();
		for (IModelObject technoObj : allTechnos) {
			allTechnoCodes.add(technoObj.getQualifiedName());
		}
		for (OdiUserFunctionImpl impl : implementations) {
			if (getSupportedTechnologyCodes(impl, allTechnoCodes)
					.contains(pTechnology.getInternalName())) {
				return impl;
			}
		}

		return null;
	}

	public Collection<String> getSupportedTechnologyCodes(final OdiUserFunctionImpl pImplementation,
			Collection<String> allTechnoCodes) {
		// Check arguments
		Assert.notNull(allTechnoCodes, "allTechnoCodes");
		// Same rules as getSupportedTechnologies, applied to plain codes. Stored codes that are
		// absent from allTechnoCodes are dropped.
		Assert.isTrue(implementations.contains(pImplementation), Messages.ERR_GENERAL_PARAMETER_DOESNT_BELONG,
				new Object[]{"pImplementation", getClass().getSimpleName()});

		if (pImplementation.isDefault()) {
			return pImplementation.toExcludedOdiTechnologyCodes(allTechnoCodes);
		}

		return pImplementation.toIncludedOdiTechnologyCodes(allTechnoCodes);
	}
}
