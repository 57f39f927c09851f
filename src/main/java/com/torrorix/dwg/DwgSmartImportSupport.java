package com.torrorix.dwg;

import com.torrorix.sql.SnpsParam;
import com.torrorix.tools.core.SnpsStringTools;

import java.lang.reflect.Field;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Helpers of the smart import acting on repository objects.
 */
public final class DwgSmartImportSupport {

  private static final Pattern KEY_COLUMN = Pattern.compile("(?:\\w+\\.)?(\\w+)\\s*=\\s*:");

  private DwgSmartImportSupport() {
  }

  /**
   * Sets the identifier fields of the object: the columns of its standard where clause, in order, take
   * the values of the parameters (column I_PROJECT is field IProject).
   */
  public static void setObjectIdentfiers(DwgObject pObject, SnpsParam[] pIdentifiers) throws Exception {
    // Key columns and parameters are paired by position. Extra columns or extra parameters are
    // ignored.
    Matcher m = KEY_COLUMN.matcher(pObject.getObjectDbGetStdWhereClause());
    int i = 0;
    while (m.find() && i < pIdentifiers.length) {
      // Field names match ignoring case, so the converted column name only has to match up to
      // case.
      Field f = findField(pObject.getClass(), SnpsStringTools.dbNameToJvName(m.group(1)), m.group(1));
      f.setAccessible(true);
      f.set(pObject, pIdentifiers[i++].getRawValue());
    }
  }

  private static Field findField(Class pClass, String pJavaName, String pColumn) throws NoSuchFieldException {
    // Superclasses are searched as well, so identifier fields declared on a base class are found.
    for (Class c = pClass; c != null; c = c.getSuperclass())
      for (Field f : c.getDeclaredFields())
        if (f.getName().equalsIgnoreCase(pJavaName))
          return f;
    throw new NoSuchFieldException(pClass.getName() + " has no field for " + pColumn);
  }
}
