/*
 * Represents a named mapping that sits either directly under a solution or inside a folder, and
 * owns collections of column table mappings, schema names, schema mappings, exception join objects
 * and replication-path link objects. Container links are kept in EclipseLink value holders, and
 * setFolder also copies the folder's solution so both links stay in step. The public add methods
 * keep both sides of an association consistent: they ignore duplicates, check that projects match
 * when an element moves, detach it from its previous owner, then add it and set its
 * back-reference. The project is derived from the root folder or from the solution, and the
 * mapping type drives the displayed flag.
 */
package oracle.ogg.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import oracle.odi.core.persistence.toplink.support.ValueHolderHelper;
import oracle.odi.domain.IRepositoryEntity;
import oracle.odi.domain.IWorkDevelopmentOdiEntity;
import oracle.odi.domain.impexp.IExportable;
import oracle.odi.domain.resources.Messages;
import oracle.odi.domain.support.AbstractOdiEntity;
import oracle.odi.domain.util.Assert;
import oracle.odi.impexp.smartie.ISmartExportable;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

public class OggMapping extends AbstractOdiEntity implements IWorkDevelopmentOdiEntity, IExportable, ISmartExportable
{
	/**
	 * Length cap for the description; setDescription accepts null or up to 400 characters.
	 */
	private static final int TEXT_400_CHARS = 400;
	/**
	 * Both container links live in value holders; a folder-held mapping also records that folder's
	 * solution in parentSolution.
	 */
	private ValueHolderInterface parentFolder;
	private ValueHolderInterface parentSolution;
	private String name;
	private String description;
	/**
	 * Constructors start every mapping as SCHEMA_MAPPING; each real change of type resets the
	 * displayed flag.
	 */
	private OggMappingType type;
	private boolean displayed;
	/**
	 * Only filled while the type is COLUMN_MAPPING, because addColumnTableMapping asserts that
	 * type.
	 */
	private Collection<OggTableMapping> columnTableMappings;
	/**
	 * Holds join objects rather than table mappings; getExceptionTableMappings unwraps them, and
	 * only the protected add/remove methods change the collection.
	 */
	private Collection<OggExceptionMappingJoin> joinTableExceptionMappings;
	/**
	 * Link objects, unwrapped by getReplicationPaths; changed only through the protected
	 * add/remove methods.
	 */
	private Collection<OggMappingUsedInReplicationPath> replicationPathMappings;
    /**
     * Checked with <=, so a 400-character name passes and a 401-character name fails.
     */
    public static final int NAME_MAX_LENGTH = 400;
	private Collection<OggSchemaName> schemaNames;
	private Collection<OggSchemaMapping> schemaMappings;
	private Number mappingId;
	
	// ==========================================
	//
	//   Mapping attributes and associations
	//
	// ==========================================
	

	public static enum OggMappingType {
		SCHEMA_MAPPING,
		COLUMN_MAPPING,
		EXCEPTION_MAPPING
	}
	
	/**
	 * Creates every collection and both value holders so later code never meets a null holder;
	 * type stays null and displayed false until a public constructor sets them.
	 */
	private OggMapping()
	{
		super();
		
		columnTableMappings = new ArrayList<OggTableMapping>();
		joinTableExceptionMappings = new ArrayList<OggExceptionMappingJoin>();
		replicationPathMappings = new ArrayList<OggMappingUsedInReplicationPath>();
		schemaNames = new ArrayList<OggSchemaName>();
		schemaMappings = new ArrayList<OggSchemaMapping>();
		
		parentFolder = new ValueHolder();
		parentSolution = new ValueHolder();

		description = null;
	}



	/**
	 * Leaves both holders empty, so getProject returns null until the mapping is placed in a
	 * folder or solution.
	 */
	public OggMapping(String pName)
	{
		this();

		Assert.notNull(pName, "name");

		setName(pName);
		setType(OggMappingType.SCHEMA_MAPPING);
		setDisplayed(true);
	}



	public OggMapping(OggSolution solution, String pName)
	{
		this();

		Assert.notNull(solution, "solution");
		Assert.notNull(pName, "name");

		solution.addMapping(this);

		setName(pName);
		setType(OggMappingType.SCHEMA_MAPPING);
		setDisplayed(true);
	}



	/**
	 * folder.addMapping sets the folder and solution through setFolder and setSolution; the
	 * solution is then copied from the folder again, and it may be null when the folder is not
	 * under a solution.
	 */
	public OggMapping(OggFolder folder, String pName)
	{
		this();
		
		Assert.notNull(folder, "folder");
		Assert.notNull(pName, "name");

		folder.addMapping(this);

		setName(pName);
		setType(OggMappingType.SCHEMA_MAPPING);
		setDisplayed(true);
		
		parentSolution.setValue(folder.getSolution());
	}



	public Number getMappingId()
	{
		return mappingId;
	}



	public OggFolder getFolder()
	{
		return (OggFolder) ValueHolderHelper.getValue(parentFolder);
	}



	/**
	 * The solution is copied only for a non-null folder; detaching with null leaves it as it was,
	 * which is why OggFolder.removeMapping clears it separately.
	 */
	protected void setFolder(OggFolder parentFolder)
	{
		this.parentFolder.setValue(parentFolder);
		
		if (parentFolder != null)
			parentSolution.setValue(parentFolder.getSolution());
	}


	
	public OggSolution getSolution()
	{
		return (OggSolution)ValueHolderHelper.getValue(parentSolution);
	}



	protected void setSolution(OggSolution parentSolution)
	{
		this.parentSolution.setValue(parentSolution);
	}



	public String getName()
	{
		return name;
	}



	/**
	 * Only null and lengths over 400 are rejected, so unlike OggFolder.setName an empty name is
	 * accepted.
	 */
	public void setName(String name)
	{
		Assert.notNull(name, "name");
		Assert.isTrue(name.length() <= NAME_MAX_LENGTH, Messages.ERR_GENERAL_PARAMETER_HAS_LENGTH, new Object[]{name, "name"});

		this.name = name;
	}



	public OggMappingType getType()
	{
		return type;
	}



	/**
	 * Returning on an unchanged type keeps a manual setDisplayed override; for example
	 * COLUMN_MAPPING followed by setDisplayed(true) stays displayed after setType(COLUMN_MAPPING),
	 * while a switch to SCHEMA_MAPPING forces true and any other type forces false.
	 */
	public void setType(OggMappingType type)
	{
		if (this.type == type)
			return;

		this.type = type;
		
		if (type == OggMappingType.SCHEMA_MAPPING)
		{
			setDisplayed(true);
		}
		else
		{
			setDisplayed(false);
		}
	}



	public boolean isDisplayed()
	{
		return displayed;
	}



	public void setDisplayed(boolean displayed)
	{
		this.displayed = displayed;
	}



	/**
	 * Returns a fresh modifiable copy, so changes to the returned list never reach the mapping;
	 * use the add and remove methods instead.
	 */
	public List<OggTableMapping> getColumnTableMappings()
	{
		return new ArrayList<OggTableMapping>(Collections.unmodifiableCollection(columnTableMappings));
	}



	/**
	 * Rejects the element unless this mapping is a COLUMN_MAPPING; an element already in the list
	 * is ignored.
	 */
	public void addColumnTableMapping(OggTableMapping columnTableMapping)
	{
		Assert.notNull(columnTableMapping, "columnTableMapping");
		Assert.isTrue(OggMappingType.COLUMN_MAPPING.equals(this.getType()), Messages.ERR_GENERAL_PARAMETER_DOESNT_BELONG, new Object[]{columnTableMapping, "columnTableMapping"});
		
		if (! columnTableMappings.contains(columnTableMapping))
		{
			// The element's project is reached through its schema mapping's owning mapping: with
			// this mapping in project P that project must equal P, and with no project here it
			// must be null as well.
			if (this.getProject() != null)
				Assert.isTrue(columnTableMapping.getSchemaMapping().getMapping().getProject() != null && this.getProject().equals(columnTableMapping.getSchemaMapping().getMapping().getProject()), Messages.ERR_GENERAL_PARAMETER_DOESNT_BELONG, new Object[]{columnTableMapping, "columnTableMapping"});
			else
				Assert.isTrue(columnTableMapping.getSchemaMapping().getMapping().getProject() == null, Messages.ERR_GENERAL_PARAMETER_DOESNT_BELONG, new Object[]{columnTableMapping, "columnTableMapping"});
			
			// An element owned by another mapping is first released through that owner's
			// removeColumnTableMapping, which clears its back-reference; if this mapping is
			// already its owner the method returns early.
			if (columnTableMapping.getColumnMapping() != null)
			{
				if (columnTableMapping.getColumnMapping().equals(this))
					return;

				columnTableMapping.getColumnMapping().removeColumnTableMapping(columnTableMapping);
			}

			columnTableMappings.add(columnTableMapping);

			// The back-reference is set only after the element is in the list, completing the
			// two-way link.
			columnTableMapping.setColumnMapping(this);
		}
	}



	/**
	 * Only the current owner may remove an element; the back-reference is cleared before the list
	 * entry is dropped.
	 */
	public void removeColumnTableMapping(OggTableMapping columnTableMapping)
	{
		Assert.notNull(columnTableMapping, "columnTableMapping");
		Assert.isTrue(columnTableMapping.getColumnMapping() != null && columnTableMapping.getColumnMapping().equals(this), Messages.ERR_GENERAL_PARAMETER_DOESNT_BELONG, new Object[]{columnTableMapping, "columnTableMapping"});

		columnTableMapping.setColumnMapping(null);

		columnTableMappings.remove(columnTableMapping);
	}



	/**
	 * Builds a new list on each call, keeping join order, and wraps it so callers cannot change
	 * it.
	 */
	public List<OggTableMapping> getExceptionTableMappings()
	{
		List<OggTableMapping> exceptionTableMappings = new ArrayList<OggTableMapping>();
		
		for (OggExceptionMappingJoin exceptionMappingJoin: joinTableExceptionMappings)
		{
			exceptionTableMappings.add(exceptionMappingJoin.getTableMapping());
		}
		
		return Collections.unmodifiableList(exceptionTableMappings);
	}



	protected void addExceptionTableMapping(OggExceptionMappingJoin exceptionMapping)
	{
		joinTableExceptionMappings.add(exceptionMapping);
	}
	
	
	
	protected void removeExceptionTableMapping(OggExceptionMappingJoin exceptionMapping)
	{
		joinTableExceptionMappings.remove(exceptionMapping);
	}



	/**
	 * Unwraps each link object to its replication path into a new, modifiable list that is not
	 * connected to the mapping.
	 */
	public List<OggReplicationPath> getReplicationPaths()
	{
		List<OggReplicationPath> repPaths = new ArrayList<OggReplicationPath>();
		
		for (OggMappingUsedInReplicationPath mappingInRepPath: replicationPathMappings)
		{
			repPaths.add(mappingInRepPath.getReplicationPath());
		}
		
		return repPaths;
	}



	protected void addMappingUsedInReplicationPath(OggMappingUsedInReplicationPath replicationPathMapping)
	{
		replicationPathMappings.add(replicationPathMapping);
	}
	
	
	
	protected void removeMappingUsedInReplicationPath(OggMappingUsedInReplicationPath replicationPathMapping)
	{
		replicationPathMappings.remove(replicationPathMapping);
	}



	public List<OggSchemaName> getSchemaNames()
	{
		return new ArrayList<OggSchemaName>(Collections.unmodifiableCollection(schemaNames));
	}



	/**
	 * Duplicates are ignored; the project check runs only when the schema name moves from another
	 * mapping, so an unowned schema name attaches whatever its project.
	 */
	public void addSchemaName(OggSchemaName schemaName)
	{
		Assert.notNull(schemaName, "schemaName");
		
		if (! schemaNames.contains(schemaName))
		{
			if (schemaName.getMapping() != null)
			{
				if (schemaName.getMapping().equals(this))
					return;
				
				Assert.isTrue((schemaName.getMapping().getProject() == null && this.getProject() == null) || (schemaName.getMapping().getProject() != null && this.getProject() != null && this.getProject().equals(schemaName.getMapping().getProject())), Messages.ERR_GENERAL_PARAMETER_DOESNT_BELONG, new Object[]{schemaName, "schemaName"});

				schemaName.getMapping().removeSchemaName(schemaName);
			}

			schemaNames.add(schemaName);

			schemaName.setMapping(this);
		}
	}



	/**
	 * Only the owning mapping may detach a schema name; the back-reference is cleared first.
	 */
	public void removeSchemaName(OggSchemaName schemaName){
		Assert.notNull(schemaName, "schemaName");
		Assert.isTrue(schemaName.getMapping() != null && schemaName.getMapping().equals(this), Messages.ERR_GENERAL_PARAMETER_DOESNT_BELONG, new Object[]{schemaName, "schemaName"});
		schemaName.setMapping(null);
		schemaNames.remove(schemaName);
	}



	public List<OggSchemaMapping> getSchemaMappings()
	{
		return new ArrayList<OggSchemaMapping>(Collections.unmodifiableCollection(schemaMappings));
	}
	


	/**
	 * Follows the same steps as addSchemaName: ignore duplicates, check the project only when
	 * moving, release from the old owner, then add and set the back-reference.
	 */
	public void addSchemaMapping(OggSchemaMapping schemaMapping)
	{
		Assert.notNull(schemaMapping, "schemaMapping");
		
		if (! schemaMappings.contains(schemaMapping))
		{
			if (schemaMapping.getMapping() != null)
			{
				if (schemaMapping.getMapping().equals(this))
					return;

				Assert.isTrue((schemaMapping.getMapping().getProject() == null && this.getProject() == null) || (schemaMapping.getMapping().getProject() != null && this.getProject() != null && this.getProject().equals(schemaMapping.getMapping().getProject())), Messages.ERR_GENERAL_PARAMETER_DOESNT_BELONG, new Object[]{schemaMapping, "schemaMapping"});

				schemaMapping.getMapping().removeSchemaMapping(schemaMapping);
			}

			schemaMappings.add(schemaMapping);

			schemaMapping.setMapping(this);
		}
	}



	public void removeSchemaMapping(OggSchemaMapping schemaMapping){
		Assert.notNull(schemaMapping, "schemaMapping");
		Assert.isTrue(schemaMapping.getMapping() != null && schemaMapping.getMapping().equals(this), Messages.ERR_GENERAL_PARAMETER_DOESNT_BELONG, new Object[]{schemaMapping, "schemaMapping"});
		schemaMapping.setMapping(null);
		schemaMappings.remove(schemaMapping);
	}



	@Override
    public Serializable getInternalId()
	{
		return getMappingId();
	}



	/**
	 * Returns no container, unlike OggFolder, which returns its parent folder or solution.
	 */
	@Override
    public IRepositoryEntity getSecurityContainer()
	{
		return null;
	}



	@Override
    public boolean isInstanceLevelSecurityNeeded()
	{
		return true;
	}



	/**
	 * A folder takes precedence over a solution: for a mapping in folder C under B under A, the
	 * loop climbs to A and returns A's project, which comes from A's solution or is null when A
	 * has none.
	 */
	public OggProject getProject()
	{
		if (getFolder() != null){
			OggFolder containerFolder = getFolder(); 
			
			while (containerFolder.getParentFolder() != null){
				containerFolder = containerFolder.getParentFolder(); 
			}
			
			return containerFolder.getProject();
		}
		else if (getSolution() != null)
		{
			return getSolution().getProject();
		}
		else
			return null;
	}



	public String getDescription()
	{
		
		return description;
	}



	/**
	 * Null clears the description; a 401-character text fails the assertion.
	 */
	public void setDescription(String description){
		Assert.isTrue((description == null || description.length() <= TEXT_400_CHARS), Messages.ERR_GENERAL_PARAMETER_MUST_NOT_EXCEED_MAX_LENGTH, new Object[]{"description", TEXT_400_CHARS});
		this.description = description;
	}
}
