package oracle.odi.domain.root;

import oracle.odi.domain.mapping.exception.MappingException;

/**
* <code>NamedObject</code> is the base class for all objects which have a name and
* that are contained in a name space.
* 
* <p>
* <code>NamedObject</code> have the following features:
* 
* <ol type="1">
* <li>have a name : <code>getName /setName</code></li>
* <li>have a name space : <code>getNamespaceId</code></li>
* <li>have a description: <code>get/setDescription</code></li>
* <li>have a business name: <code>get/setBusinessName</code></li>
* <li>are contained in a name space : <code>getOwner</code></li>
* </ol>
* 
* A NamedObject can't be instantiated. It has to be subclassed.
* </p>
*/
public abstract class NamedObject
  extends Root
  implements INamedObject
{
  /**
   * This value is defined in the global namespace
   */
  public static final String mGlobalNamespaceId = "GLOBAL";

  /**
   * Object's name
   */
  private String mName;

  /**
   * NamedObject business name, it is optional
   */
  private String mBusinessName;

  /**
   *  Object description
   */
  private String mDescription;

  /**
   * Class constructor
   */
  protected NamedObject() {
    // Passes false as the sdkCreation flag.
    super(false);
  }

  protected NamedObject(boolean sdkCreation) {
    super(sdkCreation);
  }
  
  public NamedObject(String name)
  {
    // Named objects created by name are persistent by default.
    this(true, name);
  }

  public NamedObject(boolean isPersistent, String name)
  {
    // Always passes true for sdkCreation.
    super(true, isPersistent);
    mName = name;
    // Left unset so that getBusinessName returns the name.
    mBusinessName = null;
  }

  /*
   * Returns the name space of this object, the global one when it has no owner.
   */
  public String getNamespaceId()
  {
    // The owner's namespace depends on this object's class, so objects of different classes under
    // the same owner can have different namespaces.
    Root owner = (Root)getOwner();
    if (owner != null)
    {
      return owner.getChildNamespaceId(getClass().getName());
    } else
    {
      // An object with no owner is in the global namespace.
      return NamedObject.mGlobalNamespaceId;
    }
  }
  
  /**
   * @return the business name.
   */
  public String getBusinessName()
  {
    // Get the business name
    if (mBusinessName != null)
    {
      return mBusinessName;
    } else
    {
      // Business name is not set, return the object name.
      return mName;
    }
  }

  public String getDescription()
  {
    return mDescription;
  }

  public String getName()
  {
    return mName;
  }

  public void setBusinessName(String value)
  {
    mBusinessName = value;
  }

  public void setDescription(String value)
  {
    mDescription = value;
  }

  public void setName(String value)
    throws MappingException
  {
    // Does not call checkName; subclasses that need validation must call it themselves.
    mName = value;
  }

  /**
   * Gives a deleted object a placeholder name built from its hash code, for example "ODI_1A2B".
   * The name is not guaranteed to be unique.
   */
  protected void internalSetNameAfterDelete()
  {
    mName = "ODI_" + Integer.toHexString(hashCode()).toUpperCase();
  }

  /**
   * Obtains the code of the global namespace.
   */
  public static String getGlobalNamespaceId()
  {
    return mGlobalNamespaceId;
  }

  /**
   * 
   * Checks that the name is a valid Oracle Data Integrator name.
   * 
   * Valid names cannot be:
   * - null
   * - empty string ("")
   * - too long
   */
  protected void checkName(String pName,int lengthMaxi)
    throws MappingException
  {
    // A null or empty name is rejected before its length is checked.
    if (pName == null || pName.equals(""))
    {
      throw new MappingException("MappingObject.NoName");
    }
    else if (pName.length() > lengthMaxi)
    {
      // A name exactly lengthMaxi characters long is accepted.
      throw new MappingException("MappingObject.NameTooLong",pName,Integer.valueOf(lengthMaxi));
    }
  }  
}
