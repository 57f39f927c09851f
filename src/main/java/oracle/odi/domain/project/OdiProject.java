package oracle.odi.domain.project;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import oracle.odi.core.audit.support.IAuditableFirstClassObject;
import oracle.odi.domain.IOdiEntity;
import oracle.odi.domain.IRepositoryEntity;
import oracle.odi.domain.IWorkDevelopmentOdiEntity;
import oracle.odi.domain.adapter.project.IKnowledgeModule;
import oracle.odi.domain.adapter.project.IProject;
import oracle.odi.domain.flexfields.FlexFieldValueManager;
import oracle.odi.domain.flexfields.IFlexFieldUser;
import oracle.odi.domain.flexfields.IFlexFieldValue;
import oracle.odi.domain.flexfields.IOverridenFlexFieldValue;
import oracle.odi.domain.flexfields.WorkFlexFieldValueManager;
import oracle.odi.domain.impexp.IExportable;
import oracle.odi.domain.impexp.IImportRoot;
import oracle.odi.domain.marker.OdiMarkerGroup;
import oracle.odi.domain.resources.Messages;
import oracle.odi.domain.support.AbstractOdiEntity;
import oracle.odi.domain.topology.finder.IOdiFlexFieldFinder;
import oracle.odi.domain.util.Assert;
import oracle.odi.impexp.smartie.ISmartExportable;

/**
 * <p>
 * This class represents ETL projects within the repository.
 * <p>
 * Each Project can contain one or more child object themselves including their values and their customization. The different child-elements of a
 * project are KnowledgeModules, Variables, ...
 * The OdiProject class provider Add/Remove methods for all the different child-elements.
 */
public class OdiProject
	extends AbstractOdiEntity
	implements IProject, IImportRoot, IOdiScenarioSourceContainer, IWorkDevelopmentOdiEntity, IExportable, IFlexFieldUser, ISmartExportable,
	  IAuditableFirstClassObject
{
	// Static message constants
    private static final String PARAMETER_USER_FUNCTION = "pUserFunction";
	private static final String PARAMETER_KM = "KM";
	private static final String PARAMETER_CODE = "Code";
    private static final String PARAMETER_FOLDER = "pFolder";
	private static final String PARAMETER_SEQUENCE = "pSequence";
	private static final String ODI_PROJECT_ENTITY_NAME = "OdiProject";
	private static final String PARAMETER_VARIABLE = "pVariable";
	private static final String PARAMETER_REUSABLE_MAPPING = "pReusableMapping";

	@Override
	public boolean isInstanceLevelSecurityNeeded()
	{
		// Always true: access to each project instance is checked on its own.
		return true;
	}

	/**
	 * The length constants for name & Code constraints
	 */
	public static final int CODE_MAX_LENGTH = 35;
	public static final int NAME_MAX_LENGTH = 400;

	public static final String GLOBAL_PROJECT_PREFIX = "GLOBAL";

	private Number projectId;

	private String code;

	private String name;


	private Collection<OdiVariable> variables = new ArrayList<OdiVariable>();

	private Collection<OdiFolder> folders = new ArrayList<OdiFolder>();

	private Collection<OdiMarkerGroup> markerGroups = new ArrayList<OdiMarkerGroup>();


	private Collection<OdiIKM> ikms = new ArrayList<OdiIKM>();

	private Collection<OdiJKM> jkms = new ArrayList<OdiJKM>();

	private Collection<OdiCKM> ckms = new ArrayList<OdiCKM>();

	private Collection<OdiLKM> lkms = new ArrayList<OdiLKM>();

	private Collection<OdiRKM> rkms = new ArrayList<OdiRKM>();

	private Collection<OdiSKM> skms = new ArrayList<OdiSKM>();

	private Collection<OdiXKM> xkms = new ArrayList<OdiXKM>();

	private Collection<ComponentKM> componentkms = new ArrayList<ComponentKM>();

	private Collection<OdiUserFunction> userFunctions = new ArrayList<OdiUserFunction>();
	

	private Collection<OdiSequence> sequences = new ArrayList<OdiSequence>();

	private Collection<IOverridenFlexFieldValue> overridenFlexFieldValues =
		new ArrayList<IOverridenFlexFieldValue>();

	private FlexFieldValueManager flexFieldValueManager =
		new WorkFlexFieldValueManager(this) {
			// The anonymous subclass hands the manager this project's own overridenFlexFieldValues
			// list, not a copy, so overrides the manager records land directly in this project's
			// state.
			@Override protected Collection<IOverridenFlexFieldValue> getOverridenFlexFieldValues(){ return OdiProject.this.overridenFlexFieldValues;}};

	/**
	 * No-argument constructor.
	 */
	private OdiProject()
	{
		super();
	}

	/**
	 * Creates a project.
	 * 
	 * @param pName Project long name 
	 * @param pCode Project code. Must be uppercase. 
	 * 
	 */
	public OdiProject(String pName, String pCode)
	{
		super();
		// The name is validated before the code. Either setter throws IllegalArgumentException on
		// bad input, so the constructor fails before the object can be used.
		this.setName(pName);
		this.setCode(pCode);
	}

	/**
	 * Returns the Variables declared in this project.
	 * 
	 * @return The variables in this project
	 */
	public Collection<OdiVariable> getVariables()
	{
		// This is a read-only view of the live list. Later add/remove calls show through it, but
		// changes must go through this class's add and remove methods.
		return Collections.unmodifiableCollection(variables);
	}

	/**
	 * Adds a Variable to this project.
	 * 
	 * @param pVariable
	 *            The variable to add.
	 * @throws IllegalArgumentException
	 *             if pVariable is null or if it already belongs to a project.
	 */
	// Relationship setter of child bean
	@SuppressWarnings("hiding")
	protected void addVariable(OdiVariable pVariable) 
	{
		Assert.notNull(pVariable, PARAMETER_VARIABLE);
		// A variable can belong to only one project. It must be unattached, and the back link is
		// set before the variable joins the list.
		Assert.isTrue(pVariable.getProject() == null, Messages.ERR_GENERAL_PARAMETER_ALREADY_BELONGS, new Object[] { PARAMETER_VARIABLE, ODI_PROJECT_ENTITY_NAME });
		pVariable.setProject(this);
		this.variables.add(pVariable);
	}

	/**
	 * Removes a Variable from this project.
	 * 
	 * @param pVariable
	 *            The Variable to remove.
	 * @throws IllegalArgumentException
	 *             if pVariable is null or if it does not exist in this project.
	 */
	public void removeVariable(OdiVariable pVariable) 
	{
		Assert.notNull(pVariable, PARAMETER_VARIABLE);
		Assert.isTrue((pVariable.getProject() != null) && (pVariable.getProject().equals(this)), Messages.ERR_GENERAL_PARAMETER_DOESNT_BELONG,
			new Object[] { PARAMETER_VARIABLE, ODI_PROJECT_ENTITY_NAME });

		// Only the list entry is dropped. The variable's project link still points to this
		// project, so a later addVariable with the same object fails the already-belongs check.
		this.variables.remove(pVariable);
	}

	/**
	 * Adds a Sequence to this project.
	 * 
	 * @param pSequence
	 *            The sequence to add.
	 * @throws IllegalArgumentException
	 *             if pSequence is null or if it already belongs to a project.
	 */
	// Relationship setter of child bean
	@SuppressWarnings("hiding")
	protected void addSequence(OdiSequence pSequence) 
	{
		Assert.notNull(pSequence, PARAMETER_SEQUENCE);
		Assert.isTrue(pSequence.getProject() == null, Messages.ERR_GENERAL_PARAMETER_ALREADY_BELONGS, new Object[] { PARAMETER_SEQUENCE, ODI_PROJECT_ENTITY_NAME });
		pSequence.setProject(this);
		this.sequences.add(pSequence);
	}

	/**
	 * Removes a Sequence from this project.
	 * 
	 * @param pSequence
	 *            The Sequence to remove.
	 * @throws IllegalArgumentException
	 *             if pSequence is null or if it does not exist in this project.
	 */
	public void removeSequence(OdiSequence pSequence) 
	{
		Assert.notNull(pSequence, PARAMETER_SEQUENCE);
		Assert.isTrue((pSequence.getProject() != null) && (pSequence.getProject().equals(this)), Messages.ERR_GENERAL_PARAMETER_DOESNT_BELONG,
			new Object[] { PARAMETER_SEQUENCE, ODI_PROJECT_ENTITY_NAME });

		// As with variables, the sequence keeps its project link after removal.
		this.sequences.remove(pSequence);
	}

	/**
	 * Returns all the sub folders in the project
	 * 
	 * @return the folders in the project
	 */
	public Collection<OdiFolder> getFolders()
	{
		return Collections.unmodifiableCollection(folders);
	}

	/**
	 * Returns the Marker Groups declared in this project.
	 * 
	 * @return the marker groups in this project.
	 */
	public Collection<OdiMarkerGroup> getMarkerGroups() 
	{
		return Collections.unmodifiableCollection(markerGroups);
	}

	/**
	 * Adds a sub-folder to the project.
	 * 
	 * @throws IllegalArgumentException
	 *             if pFolder is already linked to a different project.
	 * @param pFolder
	 */
	public void addFolder(OdiFolder pFolder) 
	{
		Assert.notNull(pFolder, PARAMETER_FOLDER);
		// A folder with no project is attached. A folder already in this project is left alone and
		// the method returns without adding it again, so the list never gets a second entry.
		if (pFolder.getProject() != null)
		{
			if (pFolder.getProject().equals(this))
				return;
			Assert.isTrue(pFolder.getProject().equals(this), Messages.ERR_GENERAL_PARAMETER_CANT_BE_MOVED, new Object[] { PARAMETER_FOLDER, ODI_PROJECT_ENTITY_NAME });
	
			// Detach the folder from its previous project
			pFolder.getProject().folders.remove(pFolder);
		}
		pFolder.setProject(this);
		this.folders.add(pFolder);
	}

	/**
	 * Removes a sub-folder from the project.
	 * 
	 * @param pFolder
	 *            the sub folder
	 * @throws IllegalArgumentException
	 *             if pFolder is null or if the pFolder doesn't belong to this project.
	 */
	public void removeFolder(OdiFolder pFolder) 
	{
		Assert.notNull(pFolder, PARAMETER_FOLDER);
		Assert.isTrue((pFolder.getProject() != null) && (pFolder.getProject().equals(this)), Messages.ERR_GENERAL_PARAMETER_DOESNT_BELONG,
			new Object[] { PARAMETER_FOLDER, ODI_PROJECT_ENTITY_NAME });

		this.folders.remove(pFolder);

	}

	public String getCode()
	{
		return this.code;
	}

	/**
	 * @param pCode
	 *            The project code
	 */
	public void setCode(String pCode)
	{
		// The checks run in order: hasText first, so length() and toUpperCase() never see null or
		// blank input. For example, "MY_PROJ" passes, while "My_proj" fails the uppercase check,
		// "MY PROJ" fails the space check and a 36-character code fails the length check. Only the
		// space character is tested, not tabs.
		Assert.hasText(pCode,PARAMETER_CODE);
		Assert.isTrue(pCode.length() <= CODE_MAX_LENGTH, Messages.ERR_GENERAL_PARAMETER_MUST_NOT_EXCEED_MAX_LENGTH, new Object[] { PARAMETER_CODE, Integer.valueOf(CODE_MAX_LENGTH) });
		Assert.isTrue(pCode.equals(pCode.toUpperCase()), Messages.ERR_GENERAL_PARAMETER_MUST_BE_UPPERCASE, new Object[] { PARAMETER_CODE });
		Assert.isTrue(pCode.indexOf(" ") == -1, Messages.ERR_GENERAL_PARAMETER_MUST_NOT_CONTAIN_WHITESPACES, new Object[0]);

		this.code = pCode;
	}

	public String getName()
	{
		return this.name;
	}

	public void setName(String pName) 
	{
		Assert.hasText(pName, "Name");
		Assert.isTrue(pName.length() <= NAME_MAX_LENGTH, Messages.ERR_GENERAL_PARAMETER_MUST_NOT_EXCEED_MAX_LENGTH, new Object[] { "name", Integer.valueOf(NAME_MAX_LENGTH) });
		this.name = pName;
	}

	public Number getProjectId()
	{
		return projectId;
	}

	/**
	 * 
	 * @return the sequences in the project
	 */
	public Collection<OdiSequence> getSequences()
	{
		return Collections.unmodifiableCollection(sequences);
	}

	/**
	 * 
	 * @return the userfunctions in the project
	 */
	public Collection<OdiUserFunction> getUserFunctions()
	{
		return Collections.unmodifiableCollection(userFunctions);
	}


	/**
	 * 
	 * @return the Integration KMs which are the part of this project.
	 * 
	 */
	public Collection<OdiIKM> getIKMs()
    {
       return Collections.unmodifiableCollection(ikms);
    }

	/**
	 * 
	 * @return the Check KMs which are the part of this project.
	 * 
	 */

	public Collection<OdiCKM> getCKMs()
    {
       return Collections.unmodifiableCollection(ckms);
    }

   /**
	 * 
	 * @return the ComponentKMs  which are the part of this project.
	 * 
	 */
    public Collection<ComponentKM> getComponentKMs()
    {
       return Collections.unmodifiableCollection(componentkms);
    }

    /**
 	 * 
 	 * @return the Extraction KMs which are the part of this project.
 	 * 
 	 */

    public Collection<OdiXKM> getXKMs()
     {
        return Collections.unmodifiableCollection(xkms);
     }
    /**
     * 
     * @return the Load KMs which are the part of this project.
     * 
     */
    public Collection<OdiLKM> getLKMs()
    {
       return Collections.unmodifiableCollection(lkms);
    }

    /**
    *
    * @return the Journal KMs which are the part of this project.
    *
    */
    public Collection<OdiJKM> getJKMs()
    {
       return Collections.unmodifiableCollection(jkms);
    }
    /**
     * 
     * @return the Reverse KMs which are the part of this project.
     * 
     */
    public Collection<OdiRKM> getRKMs()
    {
       return Collections.unmodifiableCollection(rkms);
    }
    /**
     * 
     * @return the Service KMs which are the part of this project.
     * 
     */
    public Collection<OdiSKM> getSKMs()
    {
       return Collections.unmodifiableCollection(skms);
    }

	public Serializable getInternalId()
	{
		return this.getProjectId();
	}

	@SuppressWarnings("hiding")
	void addCKM(OdiCKM pCkm)
	{
		// Package-private; duplicates are skipped using equals via contains. Unlike addVariable,
		// this neither checks for null nor sets the KM's project link, so the KM's getProject()
		// must already point here for removeCKM to accept it.
		if (!this.ckms.contains(pCkm))
			this.ckms.add(pCkm);
	}


	/**
	 * Removes a CKM from this Project ,
	 * 
	 * @param pKM
	 *            the KM to remove
	 * @throws IllegalArgumentException
	 *             if pKM is null or if the KM does not belong to this project
	 */
	public void removeCKM(OdiCKM pKM) 
	{
		Assert.notNull(pKM, PARAMETER_KM);
		Assert.isTrue((pKM.getProject() != null) && (pKM.getProject().equals(this)), Messages.ERR_GENERAL_PARAMETER_DOESNT_BELONG, new Object[] { PARAMETER_KM, ODI_PROJECT_ENTITY_NAME });
		this.ckms.remove(pKM);
	}

	@SuppressWarnings("hiding")
	void addIKM(OdiIKM pIkm)
	{
		if (!this.ikms.contains(pIkm))
			this.ikms.add(pIkm);
	}

	@SuppressWarnings("hiding")
	void addComponentKM(ComponentKM pCompKm)
	{
		if (!this.componentkms.contains(pCompKm))
			this.componentkms.add(pCompKm);
	}

	/**
	 * Removes a ComponentKM from this Project ,
	 * 
	 * @param pKM
	 *            the KM to remove
	 * @throws IllegalArgumentException
	 *             if pKM is null or if the KM does not belong to this project
	 */
	public void removeComponentKM(ComponentKM pKM)   
	{
		Assert.notNull(pKM, PARAMETER_KM);
		Assert.isTrue((pKM.getProject() != null) && (pKM.getProject().equals(this)), Messages.ERR_GENERAL_PARAMETER_DOESNT_BELONG, new Object[] { PARAMETER_KM, ODI_PROJECT_ENTITY_NAME });
		this.componentkms.remove(pKM);
	}
	
	/**
	 * Removes a IKM from this Project ,
	 * 
	 * @param pKM
	 *            the KM to remove
	 * @throws IllegalArgumentException
	 *             if pKM is null or if the KM does not belong to this project
	 */
	public void removeIKM(OdiIKM pKM)   
	{
		Assert.notNull(pKM, PARAMETER_KM);
		Assert.isTrue((pKM.getProject() != null) && (pKM.getProject().equals(this)), Messages.ERR_GENERAL_PARAMETER_DOESNT_BELONG, new Object[] { PARAMETER_KM, ODI_PROJECT_ENTITY_NAME });
		this.ikms.remove(pKM);
	}

	void addJKM(OdiJKM pJkm)
	{
		if (!this.jkms.contains(pJkm))
			this.jkms.add(pJkm);
	}

	/**
	 * Removes a JKM from this Project ,
	 * 
	 * @param pKM
	 *            the KM to remove
	 * @throws IllegalArgumentException
	 *             if pKM is null or if the KM does not belong to this project
	 */
	public void removeJKM(OdiJKM pKM)
	{
		Assert.notNull(pKM, PARAMETER_KM);
		Assert.isTrue((pKM.getProject() != null) && (pKM.getProject().equals(this)), Messages.ERR_GENERAL_PARAMETER_DOESNT_BELONG, new Object[] { PARAMETER_KM, ODI_PROJECT_ENTITY_NAME });
		this.jkms.remove(pKM);
	}

	@SuppressWarnings("hiding")
	void addLKM(OdiLKM pLkm)
	{
		if (!this.lkms.contains(pLkm))
			this.lkms.add(pLkm);
	}

	/**
	 * Removes a LKM from this Project,
	 * 
	 * @param pKM
	 *            the KM to remove
	 * @throws IllegalArgumentException
	 *             if pKM is null or if the KM does not belong to this project
	 */
	public void removeLKM(OdiLKM pKM) 
	{
		Assert.notNull(pKM, PARAMETER_KM);
		Assert.isTrue((pKM.getProject() != null) && (pKM.getProject().equals(this)), Messages.ERR_GENERAL_PARAMETER_DOESNT_BELONG, new Object[] { PARAMETER_KM, ODI_PROJECT_ENTITY_NAME });
		this.lkms.remove(pKM);
	}

	@SuppressWarnings("hiding")
	void addXKM(OdiXKM pXkm)
	{
		if (!this.xkms.contains(pXkm))
			this.xkms.add(pXkm);
	}

	/**
	 * Removes a XKM from this Project.
	 * 
	 * @param pKM
	 *            the KM to remove
	 * @throws IllegalArgumentException
	 *             if pKM is null or if the KM does not belong to this project
	 */
	public void removeXKM(OdiXKM pKM) 
	{
		Assert.notNull(pKM, PARAMETER_KM);
		Assert.isTrue((pKM.getProject() != null) && (pKM.getProject().equals(this)), Messages.ERR_GENERAL_PARAMETER_DOESNT_BELONG, new Object[] { PARAMETER_KM, ODI_PROJECT_ENTITY_NAME });
		this.xkms.remove(pKM);
	}

	@SuppressWarnings("hiding")
	void addRKM(OdiRKM pRkm)
	{
		if (!this.rkms.contains(pRkm))
			this.rkms.add(pRkm);
	}

	/**
	 * Removes a RKM from this Project,
	 * 
	 * @param pKM
	 *            the KM to remove
	 * @throws IllegalArgumentException
	 *             if pKM is null or if the KM does not belong to this project
	 */
	public void removeRKM(OdiRKM pKM) 
	{
		Assert.notNull(pKM, PARAMETER_KM);
		Assert.isTrue((pKM.getProject() != null) && (pKM.getProject().equals(this)), Messages.ERR_GENERAL_PARAMETER_DOESNT_BELONG, new Object[] { PARAMETER_KM, ODI_PROJECT_ENTITY_NAME });
		this.rkms.remove(pKM);
	}

	/**
	 * Shortcut method to create a SKM within this project.
	 * 
	 * @param pName
	 *            The name of the new SKM.
	 * @return The newly created SKM.
	 * @deprecated SUCCESSOR:<i>OdiSKM(OdiProject pProject, String pName)</i>
	 */
	@Deprecated
	public OdiSKM addSKM(String pName) 
	{
		// This method adds nothing to skms itself; it only returns the OdiSKM built with this
		// project.
		OdiSKM km = new OdiSKM(this, pName);
		return km;
	}

	/**
	 * Same rule as addCKM: duplicates are skipped and there is no null check.
	 */
	void addSKM(OdiSKM pSkm)
	{
		if (!this.skms.contains(pSkm))
			this.skms.add(pSkm);
	}

	/**
	 * Removes a SKM from this Project,
	 * 
	 * @param pKM
	 *            the KM to remove
	 * @throws IllegalArgumentException
	 *             if pKM is null or if the KM does not belong to this project
	 */
	public void removeSKM(OdiSKM pKM) 
	{
		Assert.notNull(pKM, PARAMETER_KM);
		Assert.isTrue((pKM.getProject() != null) && (pKM.getProject().equals(this)), Messages.ERR_GENERAL_PARAMETER_DOESNT_BELONG, new Object[] { PARAMETER_KM, ODI_PROJECT_ENTITY_NAME });
		this.skms.remove(pKM);
	}
	
	/**
	 * @see oracle.odi.domain.impexp.IImportRoot#supportsImport(java.lang.Class)
	 */
    public boolean supportsImport(Class<IOdiEntity> pChildClass) {
        // isAssignableFrom is true only for OdiKM itself or one of its supertypes, so a concrete
        // KM class such as OdiIKM returns false. Folders and variables must match the class
        // exactly.
        return pChildClass.isAssignableFrom(OdiKM.class) || pChildClass.equals(OdiFolder.class) ||
                pChildClass.equals(OdiVariable.class);
    }

    public IRepositoryEntity getSecurityContainer()
    {
        // Always null: this class names no security container.
        return null;
    }           


    /**
     * Adds a user function to this project.
     * 
     * @param pUserFunction
     *            The user function to add.
     * @throws IllegalArgumentException
     *             if pUserFunction is null or if it already belongs to a project.
     */
    // Relationship setter of child bean
    @SuppressWarnings("hiding")
    protected void addUserFunction(OdiUserFunction pUserFunction) 
    {
        Assert.notNull(pUserFunction, PARAMETER_USER_FUNCTION);
        // isNull here does the same job as the isTrue(getProject() == null) check in addVariable
        // and addSequence.
        Assert.isNull(pUserFunction.getProject(), Messages.ERR_GENERAL_PARAMETER_ALREADY_BELONGS, new Object[] { PARAMETER_USER_FUNCTION, ODI_PROJECT_ENTITY_NAME });
        pUserFunction.setProject(this);
        this.userFunctions.add(pUserFunction);
    }

    /**
     * Removes a user function from this project.
     * 
     * @param pUserFunction
     *            The user function to remove.
     * @throws IllegalArgumentException
     *             if pUserFunction is null or if it does not exist in this project.
     */
    public void removeUserFunction(OdiUserFunction pUserFunction) 
    {
        Assert.notNull(pUserFunction, PARAMETER_USER_FUNCTION);
        Assert.isTrue((pUserFunction.getProject() != null) && (pUserFunction.getProject().equals(this)),
            Messages.ERR_GENERAL_PARAMETER_DOESNT_BELONG, new Object[] { PARAMETER_USER_FUNCTION, ODI_PROJECT_ENTITY_NAME });

        // The user function keeps its project link after removal, so addUserFunction rejects it
        // again.
        this.userFunctions.remove(pUserFunction);
    }

	public Collection<IFlexFieldValue> getFlexFieldsValues()
	{
		return flexFieldValueManager.getFlexFieldValues();
	}

	public void initFlexFields(IOdiFlexFieldFinder pOdiFlexFieldFinder)
	{
		flexFieldValueManager.initFlexFields(pOdiFlexFieldFinder);
	}	

	public String getDomainInterfaceType()
	{
		// Reports the IProject interface name, not this class's name.
		return IProject.class.getName();
	}

	public String getQualifiedName()
	{
		// Same as getName, with no prefix added.
		return this.getName();
	}

	@SuppressWarnings("hiding")
    @Override
    public void addComponentKM(IKnowledgeModule compKM)
    {
       // Dispatch is by concrete KM type, tested in order. An XKM is stored twice: in xkms and in
       // componentkms. Any other ComponentKM goes only to componentkms, and a KM matching no
       // branch is silently ignored.
       if( compKM instanceof OdiIKM ){
       		addIKM((OdiIKM )compKM);
       }else if(compKM instanceof OdiLKM ){
       		addLKM((OdiLKM)compKM);
       }else if(compKM instanceof OdiXKM ){
	        addXKM((OdiXKM)compKM);
	        // XKMs are also tracked as component KMs
		    this.componentkms.add((ComponentKM) compKM);
       }else if(compKM instanceof ComponentKM ){
            this.componentkms.add((ComponentKM) compKM);
        }
    }

    @Override
    public List<OdiKM> getAllKMs()
    {
        // Only CKMs, IKMs, LKMs and XKMs are gathered, in that order. JKMs, RKMs, SKMs and entries
        // held only in componentkms are left out. The result is a new list, so editing it does not
        // change the project.
        List<OdiKM> result = new ArrayList<>();
        result.addAll(this.ckms);
        result.addAll(this.ikms);
        result.addAll(this.lkms);
        result.addAll(this.xkms);
        return result;        
    }

    @Override
    public List<OdiKM> getKMs(IKnowledgeModule.KMType type)
    {
        List<OdiKM> result = new ArrayList<>();
        if ( type == IKnowledgeModule.KMType.IKM ){
            result.addAll(this.ikms);
        }else if ( type == IKnowledgeModule.KMType.LKM ){
            result.addAll(this.lkms);
        }else if ( type == IKnowledgeModule.KMType.CKM ){
            result.addAll(this.ckms);
        }else if ( type == IKnowledgeModule.KMType.XKM ){
            // XKM lookups read componentkms, not xkms. That list holds every XKM added through
            // addComponentKM(IKnowledgeModule) plus the other component KMs. Types with no branch
            // here (JKM, RKM, SKM) get an empty list.
            result.addAll(this.componentkms);
        }
        return result;
    } 

}
