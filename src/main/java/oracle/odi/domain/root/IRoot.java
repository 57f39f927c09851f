package oracle.odi.domain.root;

import java.io.OutputStream;
import java.util.List;

import oracle.odi.domain.IRepositoryEntity;
import oracle.odi.domain.adapter.AdapterBase;
import oracle.odi.domain.adapter.AdapterException;
import oracle.odi.domain.mapping.Mapping;

/**
 * This interface is the base interface for all Odi Objects.
 * 
 */
public interface IRoot
  extends IMappingObject, 
    IRepositoryEntity
{
  /**
   * Get the owner of the current Object.<br>
   * Typically, when you have an object like a Version, the owner is the Model.<br>
   * <br>
   * Example: return the namespace of a Variable.
   * <pre><code>public String getNamespace()
  {
    IRoot owner = null;
    String parentNamespace = "";

    owner = (IRoot)this.getOwner();

    while (owner != null)
    {
      if (IOdiModel.class.isAssignableFrom(owner.getClass()))
      {
        parentNamespace = ((IOdiModel)owner).getInternalName();
        owner = null;
      }
      else
     {
        owner = (IRoot)owner.getOwner();
      }
    }

    return parentNamespace;
   }
   </code></pre>    
   * @return the owner
   */
  public IRoot getOwner()
;

  /**
   * Gets the name of the object.
   * <p>The object name is represented in the UI or documentation as business name.<br/>
   * As soon as a business name is set, the UI displays the business name instead of the name.<br/>
   * </p>
   * To get the real name of the object, you should always use this API.
   * 
   * @return the name
   */
  public String getName();

  /**
   * Returns the class name, as if this class was not implementing the adapter pattern.
   * 
   * <p>
   * It is useful for example in combination with a specific generator:
   * <pre><code>    boolean initGeneratorDone = false;
    IOdiContext work = InvokeContext.getWorkContext();
    for (IMappingObject currentObj : m_contextObjects)
    {
      // Have a specific generator for some pairs of (objectType / fileTypeLabel / Context)
      if  ("LKM".equals(currentObj.getStrongTypeClassName())
      &&   StaticOdiGenerator.SPECIALIZED_GEN_FILE_TYPE.equals(m_fileTypeLabel)
      &&   "MY_CONTEXT".equals(work.getCode())
         )
      {
        // This is the point for using the adapter pattern.
        IOdiLKM lkmAdapted = (IOdiLKM) currentObj;
        if ("LKM Name".equals(lkmAdapted.getInternalName()))
        {
          Generator lkmSpecializedGenerator = new LKMSpecializedGenerator(currentObj, m_fileTypeLabel, getMethod());
          // combine the lkm specialized generator with the other ones.
          m_generator.onEachSourceTechnology(lkmSpecializedGenerator);
          initGeneratorDone = true;
        }
      }
      if (!initGeneratorDone)
      {
        // Have a default generator to use if no specific or generic conditions matches.
        Generator defaultGenerator = new DefaultGenerator(currentObj, m_fileTypeLabel, getMethod());
        // combine the default generator with the other ones.
        m_generator.onEachSourceTechnology(defaultGenerator);
      }
    }</code></pre>
   * </p>
   * @return the strong type class name
   */
  public String getStrongTypeClassName();

  /**
   * Returns the "GUID" (Global Unique ID) assigned to this object
   * <p>
   * which is always set by the Framework to be unique.
   * </p>
   */
  public String getGUID();

  /**
   * Validate the model object. The Issue list is optional.
   * 
   * @param issueList a list where the found issue (or errors) will be recorded, may be null.
   * @param recursive a flag that indicated if the validation process will be recursive (validate the whole tree)
   * @return true if the model object is valid, false otherwise.
   */
  public boolean validate(List<RootIssue> issueList,boolean recursive);

  /**
   * Validate the model object. The Issue list is optional.
   * 
   * @param issueList a list where the found issue (or errors) will be recorded, may be null.
   * @param recursive a flag that indicated if the validation process will be recursive (validate the whole tree)
   * @param mapping is the mapping that will be validated.
   * @return true if the model object is valid, false otherwise.
   */
  public boolean validate(List<RootIssue> issueList,boolean recursive,Mapping mapping);

  /**
   * Validate the model object.
   * 
   * @return true if the model object is valid, false otherwise.
   */
  public boolean validate();

  /**
   * Get the cached validation error list.
   * 
   * @return the list of cached issues, null if no validation error found previously.
   */
  public List<RootIssue> getCachedIssues();

  /**
   * Writes a debug representation of the object.
   */
  public void dump();

  /**
   * Same as dump, but writes to the given stream.
   */
  public void dump(OutputStream out);
  
  /**
   * @return The label of the IMappingObject type, for example: "Model".
   */
  public String getDisplayableTypeName();
  
  /**
   * @return The label of the IMappingObject name.
   */
  public String getDisplayableObjectName();


  /**
   * <p>
   * This method is used to get the adapter of the current object.
   * </p><p>
   * This method will return the currently or last active adapter for this object,
   * or null if there is none.
   * </p>
   * @throws AdapterException If the adapter cannot be obtained.
   */
  public AdapterBase getAdapter()
    throws AdapterException;
}
