package oracle.ogg.domain;

import java.io.Serializable;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import oracle.odi.domain.IRepositoryEntity;
import oracle.odi.domain.IWorkDevelopmentOdiEntity;
import oracle.odi.domain.impexp.IExportable;
import oracle.odi.domain.resources.Messages;
import oracle.odi.domain.support.AbstractOdiEntity;
import oracle.odi.domain.util.Assert;
import oracle.odi.impexp.smartie.ISmartExportable;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * The <code>OggDeploymentProfile</code> represents a physical implementation of
 * a specific mapping of a solution definition. This definition can be topology
 * agnostic or targeted to a specific topology. A physical implementation can
 * either be used for deployment to a provided topology (partial definition), or
 * by default precise a target topology (complete definition).
 * <p>
 * Multiple deployment profile can be defined on the same solution definition
 * for different purposes (production, disaster recovery, etc.)
 * </p>
 * <code>OggDeploymentProfile</code> has security on ODI container where it sits.
 */
public final class OggDeploymentProfile extends AbstractOdiEntity implements
		IWorkDevelopmentOdiEntity, IExportable, ISmartExportable {
	
	private static final int TEXT_400_CHARS = 400;
	private Number deploymentProfileId;
	
	private String name;
	private String description;
	private final ValueHolderInterface solution = new ValueHolder();
	private String defaultTopologyURI;
	private boolean defaultInitialLoadEnabled = false;
	private Collection<OggPhysicalLink> physicalLinks = new ArrayList<OggPhysicalLink>();
	private Collection<OggPhysicalElement> physicalElements = new ArrayList<OggPhysicalElement>();
	private Collection<OggDeploymentHistory> deploymentHistory = new ArrayList<OggDeploymentHistory>();
	private Collection<OggReplicationPathSettings> replicationPathSettings = new ArrayList<OggReplicationPathSettings>();
	private String diagramConfiguration;

	/**
	 * Constructor used by Persistence Manager only
	 */
	private OggDeploymentProfile() {
	}

	public OggDeploymentProfile(OggSolution solution, String name) {
		this();
		// The profile is attached to its solution during construction through
		// addDeploymentProfile, which is expected to set the back-reference that getSolution and
		// the security container rely on.
		Assert.notNull(solution, "solution");
		setName(name);
		solution.addDeploymentProfile(this);
	}

	public Serializable getInternalId() {
		return getDeploymentProfileId();
	}

	@Override
	public boolean isInstanceLevelSecurityNeeded() {
		return true;
	}

	@Override
	public IRepositoryEntity getSecurityContainer() {
		// Access checks for the profile are made against its parent solution.
		return getSolution();
	}

	/**
	 * Returns the technical ID of the deployment profile.
	 * 
	 * @return technical ID.
	 */
	public Number getDeploymentProfileId() {
		return deploymentProfileId;
	}

	/**
	 * Returns the deployment profile name.
	 * 
	 * @return deployment profile name.
	 */
	public String getName() {
		return name;
	}

	/**
	 * Defines the deployment profile name.
	 * 
	 * @param name
	 *            deployment profile name (must not be empty)
	 */
	public void setName(String name) {
		// A name must be non-blank and at most 400 characters; the constructor calls this, so
		// every profile has a valid name.
		Assert.hasText(name, "name");
		Assert.isTrue(name.length() <= TEXT_400_CHARS,
				Messages.ERR_GENERAL_PARAMETER_MUST_NOT_EXCEED_MAX_LENGTH,
				new Object[] { "name", TEXT_400_CHARS });
		this.name = name;
	}

	/**
	 * Returns the deployment profile description.
	 * 
	 * @return deployment profile description.
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * Defines the deployment profile description.
	 * 
	 * @param description
	 *            deployment profile description (may be null)
	 */
	public void setDescription(String description) {
		// Null is allowed, but a non-null description has the same 400-character limit as the
		// name.
		Assert.isTrue(description == null
				|| description.length() <= TEXT_400_CHARS,
				Messages.ERR_GENERAL_PARAMETER_MUST_NOT_EXCEED_MAX_LENGTH,
				new Object[] { "description", TEXT_400_CHARS });
		this.description = description;
	}

	/**
	 * Returns the parent solution definition
	 * 
	 * @return parent solution definition
	 */
	public OggSolution getSolution() {
		return (OggSolution) this.solution.getValue();
	}

	/**
	 * Defines the solution definition to which the deployment profile is
	 * attached.
	 * 
	 * @param solution
	 *            parent solution definition
	 */
	protected void setSolution(OggSolution solution) {
		this.solution.setValue(solution);
	}

	/**
	 * List all the paths of the physical graph, that is {@link OggPhysicalLink}
	 * instances, defined in the deployment profile.
	 * 
	 * @see #getPhysicalElements()
	 * @return unmodifiable collection of all the {@link OggPhysicalLink} of the
	 *         deployment profile
	 */
	public Collection<OggPhysicalLink> getPhysicalPaths() {
		// The element collection is touched before the links are read. The warning on
		// touchPhysicalElements says the application must do this to open the boundary, so keep
		// the call ahead of any use of physicalLinks.
		touchPhysicalElements();
		return Collections.unmodifiableCollection(physicalLinks);
	}

	/*
	 * WARNING To open the boundary, physicalElements must be touched by the
	 * application. This method has the unique side effect of touching
	 * physicalElements and returning its size.
	 */
	private int touchPhysicalElements() {
		return physicalElements.size();
	}

	/**
	 * List the {@link OggPhysicalLink} defined in the deployment profile and
	 * having the value <var>mode</var> as operation mode.
	 * 
	 * @see #getPhysicalPaths()
	 * @see #getPhysicalPath(OggReplicationPath)
	 * @see #removePhysicalPath(OggReplicationPath)
	 * @see #getPhysicalElements(EnumSet)
	 * @see #getPhysicalElements(OggReplicationPath, EnumSet)
	 * @see #removePhysicalPath(OggReplicationPath, EnumSet)
	 * @param pMode
	 *            operation mode used to restrict the listing of link
	 * @return unmodifiable collection of {@link OggPhysicalLink} having the
	 *         value <var>mode</var> as operation mode. It might return an empty
	 *         collection.
	 */
	public Collection<OggPhysicalLink> getPhysicalPaths(
			EnumSet<OggPhysicalLink.OperationMode> pMode) {
		touchPhysicalElements();
		// An empty mode set returns nothing here, whereas getPhysicalPath(path, pMode) with an
		// empty set hands it through enhanceOperationMode unchanged and so also matches nothing.
		if (physicalLinks.isEmpty() || pMode.isEmpty()) {
			return Collections.emptyList();
		}
		final EnumSet<OggPhysicalLink.OperationMode> mode = enhanceOperationMode(pMode);
		final Collection<OggPhysicalLink> result = new LinkedList<OggPhysicalLink>();
		for (OggPhysicalLink link : physicalLinks) {
			if (mode.contains(link.getOperationMode())) {
				result.add(link);
			}
		}
		return Collections.unmodifiableCollection(result);
	}

	/**
	 * List all the paths of the physical graph, that is {@link OggPhysicalLink}
	 * instances, associated to a given replication path.
	 * 
	 * @see #getPhysicalPaths()
	 * @see #getPhysicalPaths(EnumSet)
	 * @see #getPhysicalPath(OggReplicationPath, EnumSet)
	 * @see #getPhysicalElements(OggReplicationPath)
	 * @see #getPhysicalElements(OggReplicationPath, EnumSet)
	 * @see #removePhysicalPath(OggReplicationPath, EnumSet)
	 * @param path
	 *            {@link OggReplicationPath} for which paths must be listed
	 * @return an unmodifiable list describing the current physical path for the
	 *         given replication. It might be empty.
	 */
	public List<OggPhysicalLink> getPhysicalPath(OggReplicationPath path) {
		return getPhysicalPath(path,
				EnumSet.allOf(OggPhysicalLink.OperationMode.class));
	}

	/**
	 * List all the paths of the physical graph, that is {@link OggPhysicalLink}
	 * instances, associated to a given replication path.
	 * 
	 * @see #getPhysicalPaths()
	 * @see #getPhysicalPaths(EnumSet)
	 * @see #getPhysicalPath(OggReplicationPath)
	 * @see #getPhysicalElements(OggReplicationPath)
	 * @see #getPhysicalElements(OggReplicationPath, EnumSet)
	 * @see #removePhysicalPath(OggReplicationPath, EnumSet)
	 * @param path
	 *            {@link OggReplicationPath} for which paths must be listed
	 * @return an unmodifiable list describing the current physical path for the
	 *         given replication. It might be empty.
	 */
	public List<OggPhysicalLink> getPhysicalPath(OggReplicationPath path,
			EnumSet<OggPhysicalLink.OperationMode> pMode) {
		touchPhysicalElements();
		// Unlike the other mode-filtered queries, an empty pMode is not checked up front;
		// enhanceOperationMode returns it unchanged and the loop matches no link.
		if (path == null || physicalLinks.isEmpty()) {
			return Collections.emptyList();
		}
		final EnumSet<OggPhysicalLink.OperationMode> mode = enhanceOperationMode(pMode);
		final List<OggPhysicalLink> physicalPath = new LinkedList<OggPhysicalLink>();
		for (OggPhysicalLink pl : physicalLinks) {
			if (mode.contains(pl.getOperationMode())
					&& path.equals(pl.getOrigin())) {
				physicalPath.add(pl);
			}
		}
		return Collections.unmodifiableList(physicalPath);
	}

	/**
	 * Remove the complete physical path for the provided replication.
	 * 
	 * @see #removePhysicalPath(OggReplicationPath, EnumSet)
	 * @see #getPhysicalPath(OggReplicationPath, EnumSet)
	 * @see #getPhysicalPaths()
	 * @see #getPhysicalElements(EnumSet)
	 * @see #getPhysicalElements(OggReplicationPath)
	 * @param	path : {@link OggReplicationPath} to remove
	 * @return	True if a path has been removed, otherwise false.
	 */
	public boolean removePhysicalPath(OggReplicationPath path) {
		return removePhysicalPath(path,
				EnumSet.allOf(OggPhysicalLink.OperationMode.class));
	}

	/**
	 * Remove the physical paths for the provided replication and in the given
	 * operation modes.
	 * 
	 * @see #removePhysicalPath(OggReplicationPath)
	 * @see #getPhysicalPath(OggReplicationPath, EnumSet)
	 * @param	path : {@link OggReplicationPath} to remove
	 * @param	pMode : Operation modes (one or several allowed) of paths to
	 * 	consider for removal.
	 * @return	True if at least one path has been removed, otherwise false.
	 */
	public boolean removePhysicalPath(OggReplicationPath path,
			EnumSet<OggPhysicalLink.OperationMode> pMode) {
		touchPhysicalElements();
		if (path == null || physicalLinks.isEmpty() || pMode.isEmpty()) {
			return false;
		}
		// Links saved under ANY are always matched as well; a set holding only ANY widens to every
		// mode, so ANY on its own still matches all links.
		final EnumSet<OggPhysicalLink.OperationMode> mode = enhanceOperationMode(pMode);
		boolean hasBeenModified = false;
		// Collects the endpoints of every surviving link. After the loop, any element not in this
		// set is orphaned and gets detached from the profile.
		final Set<OggPhysicalElement> elementsToKeep = new HashSet<OggPhysicalElement>();
		for (Iterator<OggPhysicalLink> it = physicalLinks.iterator(); it
				.hasNext();) {
			OggPhysicalLink link = it.next();
			if (mode.contains(link.getOperationMode())
					&& path.equals(link.getOrigin())) {
				it.remove();
				link.setDeploymentProfile(null);
				hasBeenModified = true;
			} else {
				if (link.getSource() != null) {
					elementsToKeep.add(link.getSource());
				}
				if (link.getTarget() != null) {
					elementsToKeep.add(link.getTarget());
				}
			}
		}
		// The element collection is rebuilt from the surviving link endpoints. An element added
		// through addPhysicalElement with no link at all is dropped here too, and null
		// endpoints are never put into the set.
		if (hasBeenModified) {
			// Yes, some links has been removed, remove also now useless elements
			final ArrayList<OggPhysicalElement> elements = new ArrayList<OggPhysicalElement>(
					physicalElements);
			elements.removeAll(elementsToKeep);
			physicalElements.clear();
			physicalElements.addAll(elementsToKeep);
			// What is left in this copy are the elements no surviving link refers to. They lose
			// their back-reference so nothing still points at this profile.
			for (OggPhysicalElement e : elements) {
				e.setDeploymentProfile(null);
			}
		}
		return hasBeenModified;
	}

	/**
	 * Adds the provided {@link OggPhysicalLink}
	 * 
	 * @param link
	 *            link to add
	 */
	public void addPhysicalLink(OggPhysicalLink link) {
		Assert.notNull(link, "link");
		// A link has at most one owning profile. Re-adding to the same profile is a no-op, and
		// adding to another profile first detaches it from the current owner.
		final OggDeploymentProfile owner = link.getDeploymentProfile();
		if (owner != null) {
			if (equals(owner)) {
				// Nothing to do
				return;
			}
			owner.removePhysicalLink(link);
		}
		// Both endpoints join this profile's element graph. addPhysicalElement may pull them away
		// from another profile, and null endpoints are skipped.
		if (physicalLinks.add(link)) {
			if (link.getSource() != null) {
				addPhysicalElement(link.getSource());
			}
			if (link.getTarget() != null) {
				addPhysicalElement(link.getTarget());
			}
			link.setDeploymentProfile(this);
		}
	}

	/**
	 * Removes the provided {@link OggPhysicalLink}
	 * 
	 * @param link
	 *            link to remove
	 */
	public void removePhysicalLink(OggPhysicalLink link) {
		Assert.notNull(link, "link");
		// Throws when the link belongs to another profile or to none, so removing an unowned link
		// is an error rather than a no-op.
		Assert.isTrue(equals(link.getDeploymentProfile()),
				Messages.ERR_RUNTIME_WRONG_VARIABLE_PARENT,
				new Object[] { "deployment profile" });
		final OggPhysicalElement source = link.getSource();
		final OggPhysicalElement target = link.getTarget();
		if (physicalLinks.remove(link)) {
			link.setDeploymentProfile(null);
		}
		// A null endpoint counts as already kept, so it is never looked up or removed.
		boolean keepSource = source == null;
		boolean keepTarget = target == null;
		for (OggPhysicalLink pl : physicalLinks) {
			// An endpoint is kept while some remaining link uses it, either as its source or as
			// its target.
			if (source != null && !keepSource && (source.equals(pl.getSource())
					|| source.equals(pl.getTarget()))) {
				keepSource = true;
			}
			if (target != null && !keepTarget && (target.equals(pl.getTarget())
					|| target.equals(pl.getSource()))) {
				keepTarget = true;
			}
			// Stops the scan once both endpoints are known to be in use.
			if (keepTarget && keepSource) {
				// No need to continue
				break;
			}
		}
		// remove elements that are not used anymore
		if (!keepSource && physicalElements.remove(source)) {
			source.setDeploymentProfile(null);
		}
		if (!keepTarget && physicalElements.remove(target)) {
			target.setDeploymentProfile(null);
		}
	}

	/**
	 * Returns all the physical elements defined in the physical graph of this
	 * deployment profile. That is {@link OggPhysicalElement} instances are used
	 * to describe the physical aspect of the graph, while
	 * {@link OggPhysicalLink} instances describe the relations among the
	 * physical elements.
	 * 
	 * @see #removePhysicalElement(OggPhysicalElement)
	 * @see #getPhysicalPaths()
	 * @return unmodifiable collection of {@link OggPhysicalElement} defined in
	 *         this deployment profile
	 */
	public Collection<OggPhysicalElement> getPhysicalElements() {
		return Collections.unmodifiableCollection(physicalElements);
	}

	/**
	 * Returns all the physical elements defined in the physical graph of this
	 * deployment profile for the given operation mode. That is
	 * {@link OggPhysicalElement} instances are used to describe the physical
	 * aspect of the graph, while {@link OggPhysicalLink} instances describe the
	 * relations among the physical elements.
	 * 
	 * @see #getPhysicalPaths(EnumSet)
	 * @param pMode
	 *            specify which type of operation mode to consider
	 * @return unmodifiable collection of {@link OggPhysicalElement} defined in
	 *         this deployment profile. If no element is defined, the returned
	 *         collection is empty
	 */
	public Collection<OggPhysicalElement> getPhysicalElements(
			EnumSet<OggPhysicalLink.OperationMode> pMode) {
		touchPhysicalElements();
		if (physicalLinks.isEmpty() || pMode.isEmpty()) {
			return Collections.emptyList();
		}
		final EnumSet<OggPhysicalLink.OperationMode> mode = enhanceOperationMode(pMode);
		// A HashSet drops elements shared by several links. Links whose source or target was
		// cleared by removePhysicalElement add null to the result.
		final Set<OggPhysicalElement> result = new HashSet<OggPhysicalElement>();
		for (OggPhysicalLink link : physicalLinks) {
			if (mode.contains(link.getOperationMode())) {
				result.add(link.getSource());
				result.add(link.getTarget());
			}
		}
		return Collections.unmodifiableSet(result);
	}

	/**
	 * Returns all the physical elements defined in the physical graph of this
	 * deployment profile for the given replication.
	 * 
	 * @see #getPhysicalPaths()
	 * @param path
	 *            {@link OggReplicationPath} for which a physical path is looked
	 *            for
	 * @return unmodifiable collection of {@link OggPhysicalElement} defined for
	 *         implementing this deployment profile. Returns an empty list if
	 *         <var>path</var> is <code>null</code> or has no interest in implementing a
	 *         physical path.
	 */
	public Collection<OggPhysicalElement> getPhysicalElements(
			OggReplicationPath path) {
		return getPhysicalElements(path,
				EnumSet.allOf(OggPhysicalLink.OperationMode.class));
	}

	/**
	 * Returns all the physical elements defined in the physical graph of this
	 * deployment profile for the given replication and operation mode.
	 * 
	 * @see #getPhysicalPaths()
	 * @param path
	 *            {@link OggReplicationPath} for which a physical path is looked
	 *            for
	 * @param pMode
	 *            specify which type of operation mode to consider
	 * @return unmodifiable collection of {@link OggPhysicalElement} defined for
	 *         implementing this deployment profile. Returns an empty list if
	 *         <var>path</var> is <code>null</code> or has no interest in implementing a
	 *         physical path.
	 */
	public Collection<OggPhysicalElement> getPhysicalElements(
			OggReplicationPath path, EnumSet<OggPhysicalLink.OperationMode> pMode) {
		// The solution check comes before the touch. A path from another solution, or a profile
		// with no solution yet, returns an empty collection without reading the links.
		if (path == null || getSolution() == null
				|| !getSolution().equals(path.getSolution())
				|| pMode.isEmpty()) {
			return Collections.emptyList();
		}
		touchPhysicalElements();
		final EnumSet<OggPhysicalLink.OperationMode> mode = enhanceOperationMode(pMode);
		final Set<OggPhysicalElement> result = new HashSet<OggPhysicalElement>();
		for (OggPhysicalLink link : physicalLinks) {
			if (mode.contains(link.getOperationMode())
					&& path.equals(link.getOrigin())) {
				result.add(link.getSource());
				result.add(link.getTarget());
			}
		}
		return Collections.unmodifiableCollection(result);
	}

/**
 * Add the ANY operation mode in the enumset if relevant
 * @param	pMode	EnumSet without ANY value if needed.
 * @return	mirror copy of pMode with ANY value if not yet defined. Return pMode
 * 	if empty, all values if ANY was the unique defined value, so that the query
 * 	doesn't return ANY only elements.
 */
	private EnumSet<OggPhysicalLink.OperationMode> enhanceOperationMode(
			EnumSet<OggPhysicalLink.OperationMode> pMode) {
		// The empty set is returned as the same instance, not a copy; callers must not rely on
		// getting a fresh set back.
		if (pMode.isEmpty()) {
			return pMode;
		}
		// A set containing ANY plus other modes is returned as is. Only the lone-ANY case widens
		// to every mode.
		if (pMode.contains(OggPhysicalLink.OperationMode.ANY)) {
			if (pMode.size() == 1) {
				return EnumSet.allOf(OggPhysicalLink.OperationMode.class);
			}
			return pMode;
		}
		// Copies pMode so the caller's set is never changed. For example, {X} becomes {X, ANY} in
		// a new set while the argument stays {X}.
		final EnumSet<OggPhysicalLink.OperationMode> mode = EnumSet
				.copyOf(pMode);
		mode.add(OggPhysicalLink.OperationMode.ANY);
		return mode;
	}

	/**
	 * Remove a specific {@link OggPhysicalElement} from the physical graph
	 * structure of this deployment profile.
	 * <p>
	 * Removing the physical element do not imply that the associated physical
	 * path is going to disappear. The physical element disappears from the
	 * graph and the links referencing it lose their source or target, but the
	 * links themselves are kept.
	 * </p>
	 * 
	 * @see #addPhysicalElement(OggPhysicalElement)
	 * @see #removePhysicalPath(OggReplicationPath)
	 * @param element
	 *            the element to remove
	 */
	public void removePhysicalElement(OggPhysicalElement element) {
		Assert.notNull(element, "element");

		// Only the owning profile may remove an element; this is checked before anything else is
		// touched.
		if (!this.equals(element.getDeploymentProfile())) {
			throw new IllegalArgumentException(
					"Element is not owned by this deployment profile.");
		}
		if (physicalElements.remove(element)) {
			element.setDeploymentProfile(null);
			// Force SOURCE and TARGET to null for breaking the relation (path)
			// and not remove the whole physical path
			for (OggPhysicalLink pl : physicalLinks) {
				if (element.equals(pl.getSource())) {
					pl.setSource(null);
				} else if (element.equals(pl.getTarget())) {
					pl.setTarget(null);
				}
			}
		}
	}

	/**
	 * Add a specific {@link OggPhysicalElement} to the physical graph structure
	 * of this deployment profile.
	 * <p>
	 * Adding a physical element is relevant if this element doesn't have yet a
	 * connection to any physical link or used somehow within the physical link
	 * chain
	 * </p>
	 * 
	 * @see #removePhysicalElement(OggPhysicalElement)
	 * @see #removePhysicalPath(OggReplicationPath)
	 * @param element
	 *            the element to be added
	 */
	public void addPhysicalElement(OggPhysicalElement element) {
		Assert.notNull(element, "element");
		// Same ownership rule as for links: re-adding to the owner is a no-op, and an element
		// owned elsewhere is first taken out of that profile.
		final OggDeploymentProfile dp = element.getDeploymentProfile();
		if (dp != null) {
			if (this.equals(dp)) {
				// Nothing to do
				return;
			}
			dp.removePhysicalElement(element);
		}
		if (physicalElements.add(element)) {
			element.setDeploymentProfile(this);
		}
	}

	/**
	 * Returns the list of the provisioning and de-provisioning actions taken,
	 * based on the current deployment profile definition and deployed associated
	 * mapping.
	 * 
	 * @see #addDeploymentHistory(OggDeploymentHistory)
	 * @return unmodifiable collection of {@link OggDeploymentHistory}
	 */
	public Collection<OggDeploymentHistory> getDeploymentHistory() {
		return Collections.unmodifiableCollection(deploymentHistory);
	}

	/**
	 * Add the provided {@link OggDeploymentHistory} to the collection of one
	 * deployment profile.
	 * 
	 * @see #getDeploymentHistory()
	 * @param record
	 *            history record
	 */
	public void addDeploymentHistory(OggDeploymentHistory record) {
		Assert.notNull(record, "record");
		// A record may be unowned or already owned by this profile. A record belonging to another
		// profile is refused rather than moved, unlike links and elements.
		Assert
				.isTrue(
						record.getDeploymentProfile() == null
								|| equals(record.getDeploymentProfile()),
						Messages.ERR_RUNTIME_WRONG_VARIABLE_PARENT,
						new Object[] { "deploymentProfile" });
		if (deploymentHistory.add(record)) {
			record.setDeploymentProfile(this);
		}
	}

	/**
	 * Remove the provided {@link OggDeploymentHistory} to the collection deployment profile.
	 * 
	 * @param record	History entity to remove
	 */
	public void removeDeploymentHistory(OggDeploymentHistory record) {
		Assert.notNull(record, "record");
		Assert.isTrue(equals(record.getDeploymentProfile()),
				Messages.ERR_RUNTIME_WRONG_VARIABLE_PARENT,
				new Object[] { "deploymentProfile" });
		// The back-reference is cleared only when the record was actually in this collection.
		if (deploymentHistory.remove(record)) {
			record.setDeploymentProfile(null);
		}
	}

	/**
	 * List all the settings associated to replication paths
	 * 
	 * @return unmodifiable collection of all the {@link OggReplicationPathSettings} for replication paths with parameterizable settings as known in this profile
	 */
	public Collection<OggReplicationPathSettings> getReplicationPathSettings() {
		return Collections.unmodifiableCollection(replicationPathSettings);
	}

	/**
	 * Return the settings associated to the given replication path
	 * 
	 * @param path	replication path having settings. May be null
	 * @return	settings associated to the given replication path or null
	 */
	public OggReplicationPathSettings getReplicationPathSettings(
			OggReplicationPath path) {
		if (path == null) {
			// No settings
			return null;
		}
		for (OggReplicationPathSettings settings : replicationPathSettings) {
			if (path.equals(settings.getReplicationPath())) {
				return settings;
			}
		}
		return null;
	}

	/**
	 * Set the given values in the settings associated to replication path.
	 * 
	 * @param path
	 * @param topology
	 * @param multiplicity
	 *            : Number of allocated agents allowed for this given replication
	 *            path
	 * @return replication settings associated to the given replication path with
	 *         all settings set
	 */
	public OggReplicationPathSettings setReplicationPathSettings(
			OggReplicationPath path, URI topology, int multiplicity) {
		Assert.notNull(path, "path");
		// Existing settings are updated in place, so there is at most one settings object per path
		// as long as the constructor is the only way new ones are attached.
		OggReplicationPathSettings rps = getReplicationPathSettings(path);
		if (rps == null) {
			// Attaching to this profile is assumed to happen inside the OggReplicationPathSettings
			// constructor; this method never adds rps to the collection itself.
			rps = new OggReplicationPathSettings(this, path);
		}
		rps.setTopologyReference(topology);
		rps.setMultiplicity(multiplicity);
		return rps;
	}

	/**
	 * Remove the settings associated to path from this deployment profile.
	 * 
	 * @param path
	 *            : The replication path from the mapping. Might be null (no
	 *            parameter to set)
	 */
	public void removeReplicationPathSettings(OggReplicationPath path) {
		if (path == null) {
			// No settings
			return;
		}
		OggReplicationPathSettings settings = getReplicationPathSettings(path);
		// Unlike the overload that takes a settings object, this one also clears the settings'
		// replication path.
		if (settings != null && replicationPathSettings.remove(settings)) {
			settings.setDeploymentProfile(null);
			settings.setReplicationPath(null);
		}
	}

	/**
	 * Add the replication path settings to the deployment profile
	 * 
	 * @param settings
	 *            Setting to add the deployment profile
	 */
	public void addReplicationPathSettings(
			OggReplicationPathSettings settings) {
		Assert.notNull(settings, "settings");
		OggDeploymentProfile dp = settings.getDeploymentProfile();
		if (dp != null) {
			if (this.equals(dp)) {
				// Nothing to do
				return;
			}
			// This hands the detach to the other profile's
			// removeReplicationPathSettings(OggReplicationPathSettings), which asserts ownership
			// and clears only the profile reference.
			dp.removeReplicationPathSettings(settings);
		}
		if (replicationPathSettings.add(settings)) {
			settings.setDeploymentProfile(this);
		}

	}

	/**
	 * Remove the replication path settings from the deployment profile
	 * 
	 * @param settings
	 *            Setting to remove the deployment profile
	 */
	public void removeReplicationPathSettings(
			OggReplicationPathSettings settings) {
		Assert.notNull(settings, "settings");
		Assert.isTrue(this.equals(settings.getDeploymentProfile()));
		if (replicationPathSettings.remove(settings)) {
			settings.setDeploymentProfile(null);
		}

	}

	/**
	 * Returns the topology diagram configuration dump
	 * 
	 * @return topology diagram configuration dump
	 */
	public String getDiagramConfiguration() {
		return diagramConfiguration;
	}

	/**
	 * Defines the topology diagram configuration dump
	 * 
	 * @param diagramConfiguration
	 *            diagram configuration dump
	 */
	public void setDiagramConfiguration(String diagramConfiguration) {
		this.diagramConfiguration = diagramConfiguration;
	}

	/**
	 * Return the associated default topology
	 * 
	 * @return associated topology in ODI.
	 */
	public URI getDefaultTopology() {
		// Returns null while no default topology has been set, since the field
		// starts out null.
		if (defaultTopologyURI == null) {
			return null;
		}
		return URI.create(defaultTopologyURI);
	}

	/**
	 * Define the default topology to be used when switching between solution
	 * definition and deployment profile.
	 * 
	 * @param	topologyURI	: Topology reference. Must not be null.
	 */
	public void setDefaultTopology(URI topologyURI) {
		Assert.notNull(topologyURI, "topologyURI");
		// The 400-character limit applies to the ASCII form, which is the form stored and later
		// parsed back by getDefaultTopology.
		Assert
				.isTrue(
						topologyURI.toASCIIString().length() <= TEXT_400_CHARS,
						Messages.ERR_GENERAL_PARAMETER_MUST_NOT_EXCEED_MAX_LENGTH,
						new Object[] { "topologyURI", TEXT_400_CHARS });
		this.defaultTopologyURI = topologyURI.toASCIIString();
	}

	/**
	 * Indicates whether the default deployment shall enable initial load.
	 * 
	 * @return true if it enables initial load.
	 */
	public boolean isDefaultInitialLoadEnabled() {
		return defaultInitialLoadEnabled;
	}

	/**
	 * Defines whether the generation of a deployment shall enable initial load
	 * capabilities by default.
	 * 
	 * @param	defaultInitialLoadEnabled	: when set to true, initial load is enabled by default
	 */
	public void setDefaultInitialLoadEnabled(boolean defaultInitialLoadEnabled) {
		this.defaultInitialLoadEnabled = defaultInitialLoadEnabled;
	}

}
