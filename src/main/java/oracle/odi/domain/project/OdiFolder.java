/*
 * Models a project folder that holds a tree of sub-folders plus packages, user procedures,
 * interfaces, mappings and reusable mappings, and keeps both ends of each parent/child link in
 * step. Each add method rejects moves across projects, detaches the child from its old folder,
 * sets the child's back reference and then appends it. Each remove method first asserts that the
 * child belongs here. Parent folder and project live in lazy value holders and are read through
 * ValueHolderHelper. When OdiInterface redirect mode is on, interfaces are derived from 11g
 * mappings into a transient cache, and adding or removing an interface also updates the mappings
 * and reusable mappings tied to it. Release tags flow down the sub-folder tree.
 */
package oracle.odi.domain.project;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.logging.Logger;

import javax.persistence.Transient;

import oracle.odi.adapter.OdiAdapter;
import oracle.odi.core.audit.support.IAuditableFirstClassObject;
import oracle.odi.core.persistence.toplink.ITopLinkOdiEntityManager;
import oracle.odi.core.persistence.toplink.support.ValueHolderHelper;
import oracle.odi.domain.IOdiEntity;
import oracle.odi.domain.IReleaseTag;
import oracle.odi.domain.IRepositoryEntity;
import oracle.odi.domain.IWorkDevelopmentOdiEntity;
import oracle.odi.domain.adapter.AdapterBase;
import oracle.odi.domain.adapter.IModelObject;
import oracle.odi.domain.adapter.project.IFolder;
import oracle.odi.domain.adapter.project.IMapping;
import oracle.odi.domain.impexp.IExportable;
import oracle.odi.domain.impexp.IImportRoot;
import oracle.odi.domain.mapping.Mapping;
import oracle.odi.domain.mapping.ReusableMapping;
import oracle.odi.domain.resources.Messages;
import oracle.odi.domain.support.AbstractOdiEntity;
import oracle.odi.domain.util.Assert;
import oracle.odi.impexp.smartie.ISmartExportable;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

public class OdiFolder extends AbstractOdiEntity implements IFolder<Mapping, ReusableMapping>, IOdiScenarioSourceContainer, IWorkDevelopmentOdiEntity,
		IExportable, IImportRoot, ISmartExportable, IAuditableFirstClassObject {
	/**
	 * Used only when resolving an interface from a mapping fails, to log the stack trace as a
	 * warning.
	 */
	private static Logger JAVA_LOGGER = Logger.getLogger(OdiFolder.class.getName());
	
  private static final String ODI_FOLDER_ENTITY_NAME = "OdiFolder";
  /**
   * Parameter names passed as arguments to the assertion error messages of the add and remove
   * methods.
   */
  private static final String PARAMETER_PACKAGE = "pPackage";
  private static final String PARAMETER_INTERFACE = "pInterface";
  private static final String PARAMETER_SUB_FOLDER = "pSubFolder";
  private static final String PARAMETER_USER_PROCEDURE = "pUserProcedure";

  // Constraints
  public static final int NAME_MAX_LENGTH = 400;

  // Attributes
  private ValueHolderInterface parentFolder = new ValueHolder();
  /**
   * Starts as an empty holder, so a folder has no project until a constructor or setParentFolder
   * fills it; getProject reads it through ValueHolderHelper.
   */
  private ValueHolderInterface project = new ValueHolder();


  // Collections
  private Collection<OdiFolder> subFolders = new ArrayList<OdiFolder>();
  private Collection<OdiPackage> packages = new ArrayList<OdiPackage>();
  private Collection<OdiInterface> interfaces = new ArrayList<OdiInterface>();
  private Collection<OdiUserProcedure> userProcedures = new ArrayList<OdiUserProcedure>();
  /**
   * Kept as a List because refreshIMapping replaces entries by index; in redirect mode it is also
   * the source the interface cache is derived from.
   */
  private List<Mapping> mappings = new ArrayList<Mapping>();
  
  private List<ReusableMapping> reusableMappings = new ArrayList<ReusableMapping>();
  
  
  /**
   * Interfaces derived from 11g mappings, used only in redirect mode; it is null until first built
   * and is rebuilt whenever it is null or empty.
   */
  @Transient
  private List<OdiInterface> interfaces_redirect_mode = null;
  
  
  
  /**
   * Exposed as the internal id; it has no setter in this class.
   */
  private Number folderId;
  private String name;
  private String releaseTag;

  // Construction
  private OdiFolder() {
    super();
  }

  /**
   * The name is validated before the folder is attached. The project link is made only through
   * pProject.addFolder, because this constructor never calls setProject itself.
   */
  public OdiFolder(OdiProject pProject, String pName) {
    super();
    this.setName(pName);
    Assert.notNull(pProject, "pProject");
    pProject.addFolder(this);
  }

  /**
   * The new folder has no project and no parent yet, so the project check and the cycle check in
   * addSubFolder pass. addSubFolder then copies the parent's project and release tag through
   * setParentFolder.
   */
  public OdiFolder(OdiFolder pParentFolder, String pName) {
    super();
    this.setName(pName);
    Assert.notNull(pParentFolder, "pParentFolder");
    pParentFolder.addSubFolder(this);
    this.setProject(pParentFolder.getProject());
  }


  /**
   * Read-only view of the live collection, so it reflects later adds and removes.
   */
  public Collection<OdiUserProcedure> getUserProcedures() {
    return Collections.unmodifiableCollection(this.userProcedures);
  }
  
  @Override
  public boolean isInstanceLevelSecurityNeeded() {
      return true;
  }
  
  /**
   * Does nothing if the procedure is already here. A move is allowed only within the same project,
   * and the procedure is taken straight out of the old folder's field before the back reference is
   * repointed.
   */
  public void addUserProcedure(OdiUserProcedure pUserProcedure) {
    Assert.notNull(pUserProcedure, "pUserProcedure");
    if (pUserProcedure.getFolder() != null) {
      if (pUserProcedure.getFolder().equals(this))
        return;
      Assert.isTrue(pUserProcedure.getFolder().getProject().equals(this.getProject()),
                    Messages.ERR_GENERAL_PARAMETER_CANT_BE_MOVED,
                    new Object[] { PARAMETER_USER_PROCEDURE, OdiProject.class.getSimpleName() });
      pUserProcedure.getFolder().userProcedures.remove(pUserProcedure);
    }
    pUserProcedure.setFolder(this);
    this.userProcedures.add(pUserProcedure);
  }
  /**
   * Clears the procedure's folder reference before removing it, so the procedure is left without a
   * folder.
   */
  public void removeUserProcedure(OdiUserProcedure pUserProcedure) {
    Assert.notNull(pUserProcedure, "pUserProcedure");
    Assert.isTrue((pUserProcedure.getFolder() != null) && pUserProcedure.getFolder().equals(this), 
                  Messages.ERR_GENERAL_PARAMETER_DOESNT_BELONG,
                  new Object[] { PARAMETER_USER_PROCEDURE, OdiFolder.class.getSimpleName() });
    pUserProcedure.setFolder(null);
    this.userProcedures.remove(pUserProcedure);
  }

  public Collection<OdiFolder> getSubFolders() {
    return Collections.unmodifiableCollection(this.subFolders);
  }

  /**
   * The project check passes when the sub-folder has no project yet. The loop walks from this
   * folder up to the root and fails if it meets pSubFolder. Example: with A containing B and B
   * containing C, C.addSubFolder(A) visits C, B, then A and fails; adding a folder to itself fails
   * at the first step. Because the cycle check runs first, the same-parent no-op only applies
   * after it.
   */
  public void addSubFolder(OdiFolder pSubFolder) {
    Assert.notNull(pSubFolder, "pSubFolder");
    Assert.isTrue((pSubFolder.getProject() == null) || pSubFolder.getProject().equals(this.getProject()),
                  Messages.ERR_GENERAL_PARAMETER_CANT_BE_MOVED,
                  new Object[] { PARAMETER_SUB_FOLDER, OdiProject.class.getSimpleName() });
    OdiFolder recursive = this;
    while (recursive != null) {
      Assert.isTrue(!pSubFolder.equals(recursive), Messages.ERR_GENERAL_DEFINITION_IS_FORBIDDEN, new Object[] { OdiFolder.class.getSimpleName() });
      recursive = recursive.getParentFolder();
    }
    if (pSubFolder.getParentFolder() != null) {
      if (pSubFolder.getParentFolder().equals(this))
        return;
      pSubFolder.getParentFolder().subFolders.remove(pSubFolder);
    }
    pSubFolder.setParentFolder(this);
    this.subFolders.add(pSubFolder);
  }

  /**
   * setParentFolder(null) changes nothing but the parent, so the detached folder keeps its project
   * and release tag.
   */
  public void removeSubFolder(OdiFolder pSubFolder) {
    Assert.notNull(pSubFolder, "pSubFolder");
    Assert.isTrue((pSubFolder.getParentFolder() != null) && pSubFolder.getParentFolder().equals(this), 
                  Messages.ERR_GENERAL_PARAMETER_DOESNT_BELONG,
                  new Object[] { PARAMETER_SUB_FOLDER, OdiFolder.class.getSimpleName() });
    this.subFolders.remove(pSubFolder);
    pSubFolder.setParentFolder(null);
  }
  
  /**
   * Outside redirect mode this returns a read-only live view. In redirect mode it returns a
   * snapshot that joins stored interfaces with those derived from mappings.
   */
  public Collection<OdiInterface> getInterfaces() {
	  
	  if (!OdiInterface.isRedirectMode())
	      return Collections.unmodifiableCollection(this.interfaces);

	  initInterfacesWithRedirectModeIfNeeded();
		
	  List<OdiInterface> allIntf = new ArrayList<OdiInterface>();
	  allIntf.addAll(this.interfaces);
	  allIntf.addAll(this.interfaces_redirect_mode);
	  
	  return Collections.unmodifiableCollection(allIntf);
  }
  
  /**
   * An empty cache counts as not built, so a folder without 11g mappings rescans its mappings on
   * every call. Only addInterface and removeInterface update the cache once it is filled.
   */
  private void initInterfacesWithRedirectModeIfNeeded() {
  	
	  if (interfaces_redirect_mode != null && !interfaces_redirect_mode.isEmpty())
		  return;
	    
	  interfaces_redirect_mode = new ArrayList<OdiInterface>();
	  
	  for (Mapping map : this.mappings) {
		  final OdiInterface intf = retrieveOdiInterface(map);
		  if (intf == null)
			  continue;
		  
		  interfaces_redirect_mode.add(intf);
	  }
	    
  }

	
  /**
   * Returns null for null or non-11g mappings. An entity manager is passed only when the mapping's
   * adapter is an OdiAdapter; otherwise null is passed.
   */
  private OdiInterface retrieveOdiInterface(final Mapping map) {
	  
		try {

			if (map == null || !map.is11gMapping())
	        	return null;

	        ITopLinkOdiEntityManager em = null;
	        if (map.hasAdapter()) {
	  			final AdapterBase adapter = map.getAdapter();
	  			if (adapter instanceof OdiAdapter) {
	  				em = (ITopLinkOdiEntityManager) ((OdiAdapter) adapter).getEntityManager();
	  			}
	        }
			
			return OdiInterface.retrieveOdiInterface(map, em);
	        
		} catch (final Throwable e) {
			
			// we don't want to fail 11g operations with domain instantiation issues
			final ByteArrayOutputStream b = new ByteArrayOutputStream();
			// The stack trace is written into a byte buffer so it can be logged as a single
			// warning string. The method then returns null and the mapping is skipped.
			final PrintStream p = new PrintStream(b);
			e.printStackTrace(p);
			JAVA_LOGGER.warning(b.toString());
			
			return null;
		}
	  
	  
  }
  
	/**
	 * Returns a new list, so changes to the result do not reach this folder.
	 */
	@Override
	public List<Mapping> getMappings() {

		final List<Mapping> result = new ArrayList<Mapping>();
		for (final Mapping map : mappings) {
			result.add(map);
		}

		return result;
	}
  

  /**
   * Outside redirect mode this behaves like the other add methods. In redirect mode a call for an
   * interface that is already here is not cut short: it runs the registration below again, and
   * that registration is idempotent.
   */
  public void addInterface(OdiInterface pInterface) {
    Assert.notNull(pInterface, "pInterface");
    
    if (pInterface.getFolder() != null) {
      if (pInterface.getFolder().equals(this)){
    	  if (!OdiInterface.isRedirectMode()){
    		  return;
    	  }

      }else {
	      Assert.isTrue(pInterface.getFolder().getProject().equals(this.getProject()),
	                    Messages.ERR_GENERAL_PARAMETER_CANT_BE_MOVED,
	                    new Object[] { PARAMETER_INTERFACE, OdiProject.class.getSimpleName() });
	      
	      // In redirect mode the old folder's cached entry is matched by global id, not by
	      // equality. Its 12c mapping and both reusable mappings are removed straight from the old
	      // folder's lists.
	      if (OdiInterface.isRedirectMode()){
			  pInterface.getFolder().initInterfacesWithRedirectModeIfNeeded();
			  for (final OdiInterface intf : pInterface.getFolder().interfaces_redirect_mode){
				  if (intf.getGlobalId().equals(pInterface.getGlobalId())){
					  pInterface.getFolder().interfaces_redirect_mode.remove(intf);
					  break;
				  }
			  }
			  pInterface.getFolder().mappings.remove(pInterface.get12cMappingObject());
			  pInterface.getFolder().reusableMappings.remove(pInterface.getReusableMappingForShape());
			  pInterface.getFolder().reusableMappings.remove(pInterface.getReusableMappingForTempTable());
	      }else{
	    	  pInterface.getFolder().interfaces.remove(pInterface);
	      }
      }

    }
    pInterface.setFolder(this);
    
    // The cache is built before the interface is added. Because a non-empty cache is never
    // rebuilt, adding first would hide the interfaces derived from existing mappings. Each linked
    // object is added only if it is non-null and not already present, so repeated calls add no
    // duplicates.
    if (OdiInterface.isRedirectMode()){
  	  this.initInterfacesWithRedirectModeIfNeeded();
	  boolean foundIntf = false;
	  for (final OdiInterface intf : this.interfaces_redirect_mode){
		  if (intf != null && intf.getGlobalId().equals(pInterface.getGlobalId())){
			  foundIntf = true;
			  break;
		  }
	  }
	  if (!foundIntf){
		  this.interfaces_redirect_mode.add(pInterface);
	  }

	  if (pInterface.get12cMappingObject() != null && !this.mappings.contains(pInterface.get12cMappingObject())){
		  this.mappings.add(pInterface.get12cMappingObject());
	  }

	  if (pInterface.getReusableMappingForShape() != null && !this.reusableMappings.contains(pInterface.getReusableMappingForShape())){
		  this.reusableMappings.add(pInterface.getReusableMappingForShape());
	  }
	  
	  if (pInterface.getReusableMappingForTempTable() != null && !this.reusableMappings.contains(pInterface.getReusableMappingForTempTable())){
		  this.reusableMappings.add(pInterface.getReusableMappingForTempTable());
	  }
	  
	  return;

    }

    // Duplicates are avoided here only by the earlier same-folder early return.
    this.interfaces.add(pInterface);
  }

  /**
   * In redirect mode only the cache entry (matched by global id) and the linked mapping objects
   * are removed; the stored interfaces collection is left as is. Outside redirect mode only that
   * collection changes.
   */
  public void removeInterface(OdiInterface pInterface) {
    Assert.notNull(pInterface, "pInterface");
    Assert.isTrue((pInterface.getFolder() != null) && pInterface.getFolder().equals(this), 
                  Messages.ERR_GENERAL_PARAMETER_DOESNT_BELONG,
                  new Object[] { PARAMETER_INTERFACE, OdiFolder.class.getSimpleName() });
    
    
    if (OdiInterface.isRedirectMode()){
    	this.initInterfacesWithRedirectModeIfNeeded();
    	for (final OdiInterface intf : this.interfaces_redirect_mode){
    		if (intf.getGlobalId().equals(pInterface.getGlobalId())){
    			this.interfaces_redirect_mode.remove(intf);
    			break;
    		}
    	}
    	this.mappings.remove(pInterface.get12cMappingObject());
    	
        this.reusableMappings.remove(pInterface.getReusableMappingForShape());
        this.reusableMappings.remove(pInterface.getReusableMappingForTempTable());
    	
    	
    	return;
    }
    
    this.interfaces.remove(pInterface);
  }

  /**
   * A mapping already here is only made present in the list. A move checks the project, then calls
   * removeMapping on the old folder, which is cast to OdiFolder. The back reference is overwritten
   * afterwards.
   */
  @Override
  public void addMapping(Mapping pMapping) {
	    Assert.notNull(pMapping, "pInterface");
	    
	    if (pMapping.getFolder() != null) {
	      if (pMapping.getFolder().equals(this)){
	    	  if (!this.mappings.contains(pMapping))
	    		  this.mappings.add(pMapping);
	    	  return;
	      }
	        

	      Assert.isTrue(pMapping.getFolder().getProject().equals(this.getProject()),
	                    Messages.ERR_GENERAL_PARAMETER_CANT_BE_MOVED,
	                    new Object[] { PARAMETER_INTERFACE, OdiProject.class.getSimpleName() });
	      
	      ((OdiFolder)pMapping.getFolder()).removeMapping(pMapping);
	      
	    }
	    pMapping.setFolder(this);
	    this.mappings.add(pMapping);
  }

  /**
   * Removes the mapping from the list only; its folder reference and the redirect cache are left
   * as they were.
   */
  @Override
  public void removeMapping(Mapping pMapping) {
	    Assert.notNull(pMapping, "pInterface");
	    Assert.isTrue((pMapping.getFolder() != null) && pMapping.getFolder().equals(this), 
	                  Messages.ERR_GENERAL_PARAMETER_DOESNT_BELONG,
	                  new Object[] { PARAMETER_INTERFACE, OdiFolder.class.getSimpleName() });
	    
	    this.mappings.remove(pMapping);
  }
  
  
  
  /**
   * Replaces the first mapping with the same global id, keeping its position; if none matches,
   * nothing changes. The cast throws ClassCastException if pMapping is not a Mapping.
   */
  public void refreshIMapping(IMapping pMapping){
	  for (int i=0; i< this.mappings.size(); i++){
		  if (this.mappings.get(i).getGlobalId().equals(pMapping.getGlobalId())){
			  this.mappings.set(i, (Mapping)pMapping);
			  break;
		  }
	  }
  }
  
  
  // Internal Custom (set...) Methods
  protected void setParentFolder(OdiFolder pParentFolder) {
	// The parent is stored first, so setReleaseTag's check compares against this parent, whose own
	// tag is being copied and therefore passes. The tag and project are copied only for a non-null
	// parent.
	parentFolder.setValue(pParentFolder);
    if (pParentFolder != null){
      setReleaseTag(pParentFolder.getReleaseTag());
      this.setProject(pParentFolder.getProject());
    }
  }

  // Public Custom (set...) Methods
  public void setName(String pName) {
    // Names must have text and at most 400 characters; a 401-character name fails.
    Assert.hasText(pName, "pName");
    Assert.isTrue(pName.length() <= NAME_MAX_LENGTH,
                  Messages.ERR_GENERAL_PARAMETER_MUST_NOT_EXCEED_MAX_LENGTH,
                  new Object[] { "pName", NAME_MAX_LENGTH });
    this.name = pName;
  }

  // Getters & Setters (JavaDoc is in interface)
  protected void setProject(OdiProject pProject) {
    this.project.setValue(pProject);
  }

  @Override
  public String getName() {
    return this.name;
  }

  @Override
  public OdiProject getProject() {
    return (OdiProject)ValueHolderHelper.getValue(this.project);
  }

  @Override
  public Serializable getInternalId() {
    return this.getFolderId();
  }

  public Number getFolderId() {
    return this.folderId;
  }

  public Collection<OdiPackage> getPackages() {
    return Collections.unmodifiableCollection(this.packages);
  }

  /**
   * Follows the same detach-then-attach order as addUserProcedure.
   */
  public void addPackage(OdiPackage pPackage) {
    Assert.notNull(pPackage, "pPackage");
    if (pPackage.getParentFolder() != null) {
      if (pPackage.getParentFolder().equals(this))
        return;
      Assert.isTrue(pPackage.getParentFolder().getProject().equals(this.getProject()),
                    Messages.ERR_GENERAL_PARAMETER_CANT_BE_MOVED,
                    new Object[] { PARAMETER_PACKAGE, OdiProject.class.getSimpleName() });
      pPackage.getParentFolder().packages.remove(pPackage);
    }
    pPackage.setParentFolder(this);
    this.packages.add(pPackage);
  }

  /**
   * Unlike removeUserProcedure, this leaves the package's parent reference as it was.
   */
  public void removePackage(OdiPackage pPackage) {
    Assert.notNull(pPackage, "pPackage");
    Assert.isTrue((pPackage.getParentFolder() != null) && pPackage.getParentFolder().equals(this), 
                  Messages.ERR_GENERAL_PARAMETER_DOESNT_BELONG,
                  new Object[] { PARAMETER_PACKAGE, OdiFolder.class.getSimpleName() });
    this.packages.remove(pPackage);
  }

  /**
   * Security is inherited from the parent folder, or from the project for a top-level folder.
   */
  @Override
  public IRepositoryEntity getSecurityContainer() {
    IRepositoryEntity c  = this.getParentFolder();
    if (c == null)
      c = this.getProject();
    return c;
  }

  public OdiFolder getParentFolder() {
    return (OdiFolder)ValueHolderHelper.getValue(this.parentFolder);
  }

  @Override
  public boolean supportsImport(Class<IOdiEntity> pChildClass) {

    Assert.notNull(pChildClass, "pChildClass");
    // Classes are compared for exact equality, so a subclass not listed here returns false.
    return pChildClass.equals(OdiFolder.class) ||
           pChildClass.equals(OdiPackage.class) ||
           pChildClass.equals(OdiUserProcedure.class) ||
           pChildClass.equals(OdiInterface.class) ||
           pChildClass.equals(Mapping.class) ||
           pChildClass.equals(ReusableMapping.class);
  }

  /**
   * Allowed when there is no parent, when the parent's tag value is null, or when the tag equals
   * the parent's. With parent "R1", a child set to "R2" fails and "R1" passes. Equality needs a
   * ReleaseTag instance, so another IReleaseTag with the same value fails unless the parent's
   * value is null. The recursion passes at each level because each child's parent has just
   * received the same tag.
   */
  public void setReleaseTag(IReleaseTag pReleaseTag) {
    Assert.isTrue((this.getParentFolder() == null) || (this.getParentFolder().getReleaseTag().getValue() == null) ||
                  this.getParentFolder().getReleaseTag().equals(pReleaseTag), 
                  Messages.ERR_PARENT_FOLDER_HAS_RELEASE_TAG_SET, new Object[] { });
    this.releaseTag = pReleaseTag != null ? pReleaseTag.getValue() : null;

    for (OdiFolder odiFolder : this.getSubFolders()) {
      odiFolder.setReleaseTag(pReleaseTag);
    }
  }

  /**
   * Same downward cascade without the parent check; it is package-private.
   */
  void internalSetReleaseTag(IReleaseTag pReleaseTag) {
    this.releaseTag = pReleaseTag != null ? pReleaseTag.getValue() : null;

    for (OdiFolder odiFolder : this.getSubFolders()) {
      odiFolder.internalSetReleaseTag(pReleaseTag);
    }
  }
  
  @Override
  public IReleaseTag getReleaseTag() {
    // Builds a new wrapper on each call, so later changes to the field are not seen by wrappers
    // handed out earlier.
    return new ReleaseTag(this.releaseTag);
  }

    /**
     * Non-static inner class bound to the folder that created it. setValue writes back through
     * that folder's setReleaseTag, so the parent check and the cascade apply.
     */
    public class ReleaseTag implements IReleaseTag {
        String mReleaseTag;

        public ReleaseTag(String pValue) {
            mReleaseTag = pValue;
        }


        @Override
        public void setValue(String pValue) {
            mReleaseTag = pValue;
            setReleaseTag(this);
        }

        @Override
        public String getValue() {
            return mReleaseTag;
        }


        /**
         * Two tags are equal when their string values match, including when both are null.
         */
        @Override
        public boolean equals(Object object) {
            if (this == object) return true;
            if (!(object instanceof ReleaseTag)) return false;


        ReleaseTag other = (ReleaseTag)object;

          if (mReleaseTag == null ? (other.mReleaseTag != null) : !mReleaseTag.equals(other.mReleaseTag))
            return false;

        return true;
      }


      @Override
      public int hashCode() {
        final int PRIME = 37;
        int result = 1;

          // Returns 37 when the value is null, otherwise 37 plus the string's hash, which is
          // consistent with equals.
          result = PRIME * result + (mReleaseTag == null ? 0 : mReleaseTag.hashCode());

        return result;
      }
    }

	/**
	 * Only mappings are reported as children, copied into a new list.
	 */
	@Override
	public List<IModelObject> getChildren() {
		final List<IModelObject> result = new ArrayList<IModelObject>();

		for (final IMapping xintfc : mappings) {
			result.add(xintfc);
		}

		return result;
	}

	@Override
	public String getDomainInterfaceType() {
		return IFolder.class.getName();
	}

	/**
	 * Built recursively up to the root. With project code P, folder A and sub-folder B, B gives
	 * "P.A.B". A top-level folder needs a project, or getCode is called on null.
	 */
	@Override
	public String getQualifiedName() {
		final OdiFolder parentFolder = this.getParentFolder();

		String result = "";

		if (parentFolder == null) {
			result = this.getProject().getCode() + "." + this.getName();
		} else {
			result = parentFolder.getQualifiedName() + "." + this.getName();
		}

		return result;
	}

	// this function is for backward compatibility.
	@Override
	@Deprecated
	public Mapping findMapping(final String name) {
		// Searches a copy of the mappings and returns the first exact name match, or null.
		for (final Mapping mapping : this.getMappings()) {
			if (mapping.getName().equals(name)){
				return mapping;
			}
		}
		return null;
	}

	
	
	@Override
	public List<ReusableMapping> getReusableMappings(){
		
		List<ReusableMapping> result = new ArrayList<>();

		for (final ReusableMapping reusableMapping : reusableMappings) {
			result.add(reusableMapping);
		}
		
		return result;
	}
	
	/**
	 * Asserts membership, then removes from the list only; the folder reference stays.
	 */
	@Override
	public void removeReusableMapping(ReusableMapping pReusableMapping){
	    Assert.notNull(pReusableMapping, "pInterface");
	    Assert.isTrue((pReusableMapping.getFolder() != null) && pReusableMapping.getFolder().equals(this), 
	                  Messages.ERR_GENERAL_PARAMETER_DOESNT_BELONG,
	                  new Object[] { PARAMETER_INTERFACE, OdiFolder.class.getSimpleName() });
	    
	    this.reusableMappings.remove(pReusableMapping);
	}
	
	
	/**
	 * Mirrors addMapping: a reusable mapping already here is only made present, and a move goes
	 * through removeReusableMapping on the old folder.
	 */
	@Override
	public void addReusableMapping(ReusableMapping pReusableMapping){
	    Assert.notNull(pReusableMapping, "pInterface");
	    
	    if (pReusableMapping.getFolder() != null) {
	      if (pReusableMapping.getFolder().equals(this)){
	    	  if (!this.reusableMappings.contains(pReusableMapping))
	    		  this.reusableMappings.add(pReusableMapping);
	    	  return;
	      }
	        

	      Assert.isTrue(pReusableMapping.getFolder().getProject().equals(this.getProject()),
	                    Messages.ERR_GENERAL_PARAMETER_CANT_BE_MOVED,
	                    new Object[] { PARAMETER_INTERFACE, OdiProject.class.getSimpleName() });
	      
	      ((OdiFolder)pReusableMapping.getFolder()).removeReusableMapping(pReusableMapping);
	      
	    }
	    pReusableMapping.setFolder(this);
	    this.reusableMappings.add(pReusableMapping);
	}
	
	/**
	 * Replaces the first entry with the same global id in place; if none matches, nothing changes.
	 */
	public void refreshReusableMapping(ReusableMapping pReusableMapping){
		  for (int i=0; i< this.reusableMappings.size(); i++){
			  if (this.reusableMappings.get(i).getGlobalId().equals(pReusableMapping.getGlobalId())){
				  this.reusableMappings.set(i, pReusableMapping);
				  break;
			  }
		  }
	} 
	

	
	@Override
	public ReusableMapping findReusableMapping(final String name) {
		// Searches the live list directly and returns the first exact name match, or null.
		for (final ReusableMapping mapping : this.reusableMappings) {
			if (mapping.getName().equals(name)){
				return mapping;
			}
		}
		return null;
	}
	
	
}
