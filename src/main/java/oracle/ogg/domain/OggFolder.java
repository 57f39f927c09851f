package oracle.ogg.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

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
 * Folder that sits either directly in a solution or under a parent folder; each link is held on
 * both sides, so membership is only changed through the add and remove methods.
 */
public class OggFolder extends AbstractOdiEntity implements IWorkDevelopmentOdiEntity, IExportable, ISmartExportable
{
	// Persistent attributes
	private Number folderId;
	private String name;
	Collection<OggFolder> subFolders;
	private ValueHolderInterface parentFolder;
	Collection<OggMapping> mappings;
	private ValueHolderInterface solution;



	// Static constants
    public static final int NAME_MAX_LENGTH = 400;



	/**
	 * Collections and holders are created empty here so every public constructor starts with a
	 * non-null parent and solution holder.
	 */
	private OggFolder()
	{
		subFolders = new ArrayList<OggFolder>();
		mappings = new ArrayList<OggMapping>();
		parentFolder = new ValueHolder();
		solution = new ValueHolder();
	}



	// ==========================================
	//
	//   Folder attributes and associations
	//
	// ==========================================



	public OggFolder(OggSolution solution, String name){
		this();

		Assert.notNull(solution, "solution");

		setName(name);

		// Registration goes through the solution, which fills this folder's solution link; the
		// name is set first so the folder is complete when added.
		solution.addFolder(this);
	}



	public OggFolder(OggFolder parentFolder, String name)
	{
		this();

		Assert.notNull(parentFolder, "parentFolder");

		setName(name);

		// The parent sets this folder's parent link and copies its solution down to this folder.
		parentFolder.addSubFolder(this);
	}



	/**
	 * Creates a detached folder with no solution and no parent until it is added somewhere.
	 */
	public OggFolder(String name)
	{
		this();
		setName(name);
	}



	@Override
    public Serializable getInternalId()
	{
		return getFolderId();
	}



	public Number getFolderId()
	{
		return folderId;
	}



	public String getName()
	{
		return name;
	}



	public void setName(String name)
	{
		Assert.hasText(name, "name");
		// Names must be non-blank and at most 400 characters.
		Assert.isTrue(name.length() <= NAME_MAX_LENGTH, Messages.ERR_GENERAL_PARAMETER_MUST_NOT_EXCEED_MAX_LENGTH, new Object[]{"name", NAME_MAX_LENGTH});
		this.name = name;
	}



	public OggSolution getSolution()
	{
		return (OggSolution)solution.getValue();
	}



	protected void setSolution(OggSolution solution)
	{
		this.solution.setValue(solution);
	}



	/**
	 * Returns null for a folder that belongs to no solution.
	 */
	public OggProject getProject()
	{
		if (getSolution() != null)
			return getSolution().getProject();
		else
			return null;
	}



	public OggFolder getParentFolder()
	{
		return (OggFolder)parentFolder.getValue();
	}



	protected void setParentFolder(OggFolder parentFolder)
	{
		this.parentFolder.setValue(parentFolder);
	}



	public Collection<OggFolder> getSubFolders()
	{
		return Collections.unmodifiableCollection(subFolders);
	}



	/**
	 * Adding a folder that already sits under this folder does nothing; otherwise it is unlinked
	 * from its old owner before being linked here.
	 */
	public void addSubFolder(OggFolder pSubFolder)
	{
		Assert.notNull(pSubFolder, "folder");

		// Folders shouldn't be recursive: check against the existing hierarchy.
		OggFolder ancestor = this;

		// Walks from this folder up to the root; if the moved folder is this folder or one of
		// its ancestors, the move would create a cycle and is rejected.
		while (ancestor != null)
		{
			Assert.isTrue(! pSubFolder.equals(ancestor), Messages.ERR_GENERAL_DEFINITION_IS_FORBIDDEN, new Object[]{"OggFolder"});

			ancestor = ancestor.getParentFolder();
		}

		if (pSubFolder.getParentFolder() != null)
		{
			if (pSubFolder.getParentFolder() == this)
				return;
			
			// A folder may only move between folders of the same project, or between two folders
			// that are both outside any solution.
			Assert.isTrue((pSubFolder.getSolution() == null && this.getSolution() == null) || (pSubFolder.getSolution() != null && this.getSolution() != null && pSubFolder.getSolution().getProject().equals(this.getSolution().getProject())), Messages.ERR_GENERAL_PARAMETER_CANT_BE_MOVED, new Object[]{"folder", "OggProject"});
			
			// A folder can be declared as the child of another one within the same solution.
			// In such case, it must be removed from its previous solution's or parent folder's
			// collection of folders in order to be registered in its new solution's or parent
			// folder's one.
			// This is transparent to the user.
			pSubFolder.getParentFolder().subFolders.remove(pSubFolder);
		}
		else if (pSubFolder.getSolution() != null)
		{
			// A folder held directly by a solution is taken out of that solution's list so
			// it is not listed in two places.
			pSubFolder.getSolution().folders.remove(pSubFolder);
		}

		pSubFolder.setParentFolder(this);
		subFolders.add(pSubFolder);
		// Set the same solution as this one (in case this folder was previously contained in another solution). 
		setChildFolderSolution(pSubFolder, getSolution());
	}



	/**
	 * Detaching a folder also clears the solution on it and on its whole subtree.
	 */
	public void removeSubFolder(OggFolder folder){
		Assert.notNull(folder, "folder");
		Assert.isTrue(folder.getParentFolder() != null && folder.getParentFolder().equals(this), Messages.ERR_GENERAL_PARAMETER_DOESNT_BELONG, new Object[]{folder, "OggFolder"});
		folder.setParentFolder(null);
		subFolders.remove(folder);
		// Set the solution to null for this folder and all it's children.
		setChildFolderSolution(folder, null);
	}



	/*
	 * This method sets the solution with the provided one for all it's children including it self recursively. 
	 */
	static void setChildFolderSolution(OggFolder folder, OggSolution solution)
	{
		// Stops early when the folder already has the target solution; subfolders are then assumed
		// to match as well.
		if (folder.getSolution() == solution)
			return;
		
		for (OggFolder subFolder : folder.subFolders)
		{
			setChildFolderSolution(subFolder, solution);
		}
		
		// Children are updated before the folder itself, so the early-return check above stays
		// false until the whole subtree has been visited.
		folder.setSolution(solution);
	}



	public Collection<OggMapping> getMappings()
	{
		return Collections.unmodifiableCollection(mappings);
	}



	/**
	 * A mapping may move between folders, or from a solution to a folder, only within the same
	 * project.
	 */
	public void addMapping(OggMapping mapping)
	{
		Assert.notNull(mapping, "mapping");

		if (mapping.getFolder() != null)
		{
			if (mapping.getFolder().equals(this))
				return;
			
			Assert.isTrue((this.getProject() == null  && mapping.getFolder().getProject() == null) || (this.getProject() != null && mapping.getFolder().getProject() != null && this.getProject().equals(mapping.getFolder().getProject())), Messages.ERR_GENERAL_PARAMETER_CANT_BE_MOVED, new Object[]{"element", "OggProject"});

			mapping.getFolder().mappings.remove(mapping);
		}
		else if (mapping.getSolution() != null)
		{
			// This comparison needs the old solution to have a project.
			Assert.isTrue(mapping.getSolution().getProject().equals(this.getProject()), Messages.ERR_GENERAL_PARAMETER_CANT_BE_MOVED, new Object[]{"element", "OggProject"});
			
			// A mapping held directly by a solution must be removed from the
			// solution's collection of mappings.
			mapping.getSolution().mappings.remove(mapping);
		}

		mapping.setFolder(this);
		mappings.add(mapping);
		// Set the same solution as this one (in case this mapping was previously contained in another solution).
		mapping.setSolution(getSolution());
	}



	public void removeMapping(OggMapping mapping)
	{
		Assert.notNull(mapping, "mapping");
		Assert.isTrue(mapping.getFolder() != null && mapping.getFolder().equals(this), Messages.ERR_GENERAL_PARAMETER_DOESNT_BELONG, new Object[]{mapping, "OggFolder"});
		
		// The mapping's solution is cleared only when this folder has one; otherwise it is already
		// null.
		if (getSolution() != null)
		{
			// If the parent folder is in a solution, the element's solution must be set to null since
			// it's not an element of the solution itself.
			mapping.setSolution(null);
		}
		
		mapping.setFolder(null);
		mappings.remove(mapping);
	}



	@Override
    public boolean isInstanceLevelSecurityNeeded()
	{
		return true;
	}



	@Override
    public IRepositoryEntity getSecurityContainer()
	{
		// Security is inherited from the parent folder, or from the solution for a top-level
		// folder.
		if (getParentFolder() != null)
			return getParentFolder();
		else
			return getSolution();
	}



}
