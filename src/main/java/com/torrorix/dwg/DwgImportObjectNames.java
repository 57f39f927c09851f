package com.torrorix.dwg;

import com.torrorix.dwg.dbobj.SnpObject;
import com.torrorix.sql.DbInt;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import oracle.odi.domain.support.OdiEntityClassToIObjects;

/**
 * Names of the repository object types as imports and exports write them ("SNP_" and the rest of the simple
 * class name in capitals, e.g. SNP_PROJECT for SnpProject; the simple class name is read as well), with their I_OBJECTS number, their class, their display name, and whether they are first
 * class objects, containers or master repository objects.
 */
public final class DwgImportObjectNames {

  /**
   * Package of the repository object classes; a name not matched among the SNP classes is taken as
   * a class of this package.
   */
  private static final String DBOBJ_PACKAGE = "com.torrorix.dwg.dbobj.";

  /** Reads the class maps of OdiEntityClassToIObjects. */
  private static final class ClassMaps extends OdiEntityClassToIObjects {
    static List<Class> getSnpClasses() {
      List<Class> res = new ArrayList<Class>();
      // The keys of cMap are classes; a new list is built on each call.
      for (Object c : cMap.keySet())
        res.add((Class) c);
      return res;
    }

    static boolean isSnpClass(String pClassName) {
      for (Object c : cMap.keySet())
        if (((Class) c).getName().equals(pClassName))
          return true;
      return false;
    }
  }

  private DwgImportObjectNames() {
  }

  public static String getFullClassNameForImportObjectName(String pObjectName) {
    // A name holding a dot is taken as a full class name already and returned as given.
    if (pObjectName.indexOf('.') >= 0)
      return pObjectName;
    if (pObjectName.startsWith("SNP_")) {
      // Entity classes are searched first, so a kind known both ways resolves to its entity class.
      for (Class c : ClassMaps.getSnpClasses())
        if (pObjectName.equals(getImportObjectNameFromFullClassName(c.getName())))
          return c.getName();
      // The kinds of the catalog SNP_OBJECT that have no entity class (such as SnpObject itself).
      for (String className : SnpObject.getIObjectsByClass().keySet())
        if (pObjectName.equals(getImportObjectNameFromFullClassName(className)))
          return className;
    }
    // A simple class name such as SnpProject gives com.torrorix.dwg.dbobj.SnpProject; an SNP_ name
    // with no match is prefixed the same way.
    return DBOBJ_PACKAGE + pObjectName;
  }

  public static String getObjectTypeClassName(String pObjectName) {
    return getFullClassNameForImportObjectName(pObjectName);
  }

  public static String getImportObjectNameFromFullClassName(String pClassName) {
    // With no dot, lastIndexOf gives -1 and the whole name is kept.
    String name = pClassName.substring(pClassName.lastIndexOf('.') + 1);
    // Words are not separated: SnpProject gives SNP_PROJECT and SnpTxtHeader gives SNP_TXTHEADER.
    // A name without the Snp prefix is kept as it is.
    return name.startsWith("Snp") ? "SNP_" + name.substring(3).toUpperCase() : name;
  }

  /** The name of the type of the object. */
  public static String getImportObjectName(Object pObject) {
    return getImportObjectNameFromFullClassName(pObject.getClass().getName());
  }

  /** The I_OBJECTS number of the type, as text. */
  public static String getObjectTypeIObjectValue(String pObjectName) {
    try {
      // The class's static getSnpObjectIObject, called without an instance. A missing class or
      // method, or a result that is not a DbInt, ends as IllegalArgumentException naming
      // pObjectName.
      Object iObjects = classOf(pObjectName).getMethod("getSnpObjectIObject").invoke(null);
      return iObjects == null ? null : String.valueOf(((DbInt) iObjects).getLongValue());
    } catch (Exception e) {
      throw new IllegalArgumentException(pObjectName, e);
    }
  }

  /** The type name of an I_OBJECTS number. */
  public static String getIObjectObjectType(long pIObjects) {
    // The kinds of the catalog SNP_OBJECT that have no entity class (such as SnpObject itself).
    for (Map.Entry<String, DbInt> kind : SnpObject.getIObjectsByClass().entrySet())
      if (kind.getValue().getLongValue() == pIObjects && !ClassMaps.isSnpClass(kind.getKey()))
        return getImportObjectNameFromFullClassName(kind.getKey());
    // Kinds with an entity class: the number gives the entity class, and that gives its SNP class.
    Class snpClass = OdiEntityClassToIObjects.getSnpClassFromEntityClass(
      OdiEntityClassToIObjects.getOdiEntityClass(Long.valueOf(pIObjects)));
    return getImportObjectNameFromFullClassName(snpClass.getName());
  }

  public static String getIObjectObjectType(String pIObjects) {
    // Blanks around the number are ignored; any other text raises NumberFormatException.
    return getIObjectObjectType(Long.parseLong(pIObjects.trim()));
  }

  public static String getIObjectObjectType(DbInt pIObjects) {
    return getIObjectObjectType(pIObjects.getLongValue());
  }

  public static String getIObjectObjectType(Number pIObjects) {
    return getIObjectObjectType(pIObjects.longValue());
  }

  /** The name of the type for display ("SNP_PROJECT" gives "Project", "Projects" in plural). */
  public static String getObjectTypeDisplayName(String pObjectName, boolean pPlural) {
    String name = getFullClassNameForImportObjectName(pObjectName);
    name = name.substring(name.lastIndexOf('.') + 1);
    if (name.startsWith("Snp"))
      name = name.substring(3);
    // A space goes between a lower case and an upper case letter, so TxtHeader gives "Txt Header";
    // the plural only appends "s".
    String words = name.replaceAll("([a-z])([A-Z])", "$1 $2");
    return pPlural ? words + "s" : words;
  }

  public static boolean isFCOObjectName(String pObjectName) {
    return implementsType(pObjectName, ISnpFCO.class);
  }

  public static boolean isContainerObjectName(String pObjectName) {
    return implementsType(pObjectName, IVersionableContainer.class);
  }

  public static boolean isMasterRepositoryObject(String pObjectName) {
    return implementsType(pObjectName, IDwgMasterPersistableEntity.class);
  }

  public static boolean isMasterRepositoryObject(DwgObject pObject) {
    // instanceof is false for null, so a null object belongs to no repository here.
    return pObject instanceof IDwgMasterPersistableEntity;
  }

  public static boolean isDevelopmentRepositoryObject(DwgObject pObject) {
    return pObject instanceof IDwgWorkPersistableEntity;
  }

  public static boolean isExecutionRepositoryObject(DwgObject pObject) {
    return pObject instanceof IDwgExecPersistableEntity;
  }

  public static List<String> getFCOObjectNames() {
    return namesOf(ISnpFCO.class);
  }

  public static List<String> getContainerObjectNames() {
    return namesOf(IVersionableContainer.class);
  }

  /**
   * Only the entity classes of cMap are listed; the SNP_OBJECT kinds without one are not.
   */
  private static List<String> namesOf(Class pType) {
    List<String> res = new ArrayList<String>();
    for (Class c : ClassMaps.getSnpClasses())
      if (pType.isAssignableFrom(c))
        res.add(getImportObjectNameFromFullClassName(c.getName()));
    return res;
  }

  private static boolean implementsType(String pObjectName, Class pType) {
    // A name whose class cannot be loaded implements nothing, so the is... methods give false
    // rather than an error.
    try {
      return pType.isAssignableFrom(classOf(pObjectName));
    } catch (ClassNotFoundException e) {
      return false;
    }
  }

  private static Class classOf(String pObjectName) throws ClassNotFoundException {
    // Class.forName also initializes the class on its first load.
    return Class.forName(getFullClassNameForImportObjectName(pObjectName));
  }
}
