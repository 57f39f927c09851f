package com.torrorix.tools.core;

import java.io.File;
import java.lang.reflect.Method;

/**
 * General helpers: reflection over a class hierarchy, files, and where the code runs from.
 */
public final class SnpsTools {

  private SnpsTools() {
  }

  /** The method of the class or of one of its superclasses, whatever its access; null if none. */
  public static Method getMethodFromHierarchy(Class pClass, String pName, Class[] pParameterTypes) {
    // The class itself is searched first, so a subclass declaration wins over the one it
    // overrides. Interfaces are never searched.
    for (Class c = pClass; c != null; c = c.getSuperclass()) {
      try {
        Method m = c.getDeclaredMethod(pName, pParameterTypes);
        // Lets private and protected methods be invoked too.
        m.setAccessible(true);
        return m;
      } catch (NoSuchMethodException e) {
        // look in the superclass
      }
    }
    return null;
  }

  /** Deletes a file, or a directory with all it holds; true when all is deleted. */
  public static boolean deleteRecursive(File pFile) {
    // Null for a plain file or a directory that cannot be listed; then only pFile itself is
    // deleted.
    File[] children = pFile.listFiles();
    if (children != null)
      for (File child : children)
        deleteRecursive(child);
    // Failures on children are not reported separately. They show up as false here because the
    // directory is still not empty.
    return pFile.delete();
  }

  /** True when this class is loaded from a zip or jar archive. */
  public static boolean isInZip() {
    // A relative name, resolved inside this class's package.
    java.net.URL url = SnpsTools.class.getResource("SnpsTools.class");
    return url != null && ("jar".equals(url.getProtocol()) || "zip".equals(url.getProtocol()));
  }

  /** True when running inside the VisualAge for Java environment. */
  public static boolean isInVisualAge() {
    return System.getProperty("java.vendor", "").contains("VisualAge");
  }

  /** The public one-argument method set&lt;FieldName&gt; of the class; null if none. */
  public static Method getSetterMethodOfField(Class pClass, String pFieldName) {
    // Case is ignored, so field "name" finds setName. Among several one-argument matches, the
    // first listed by getMethods wins.
    String name = "set" + pFieldName;
    for (Method m : pClass.getMethods())
      if (m.getName().equalsIgnoreCase(name) && m.getParameterTypes().length == 1)
        return m;
    return null;
  }
}
