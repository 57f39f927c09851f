/*
 * Decides whether a reflected method fits the data service shape. The method must be public, take
 * exactly one parameter whose class is in the input set, and return a class in the output set.
 * Checks compare Class objects for equality, so subclasses, interfaces and void never match.
 */
package oracle.odi.dataservices.fwk;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.List;

public class DataServicesParameters
{
  /**
   * ManagedEntity, ManagedEntityList and DataServiceVoid appear in both sets. CDCQuery and the
   * three filter types appear only as inputs.
   */
  private static final List VALID_INPUT_CLASSES = Arrays.asList(new Class[]{ManagedEntity.class,
                                                                            ManagedEntityList.class,
                                                                            QueryFilter.class,
                                                                            UpdateFilter.class,
                                                                            CDCQuery.class,
                                                                            DataServiceVoid.class,
                                                                            UpdateDeleteFilter.class});

  /**
   * QueryResponse and CDCManagedEntityList are accepted only as return types.
   */
  private static final List VALID_OUTPUT_CLASSES = Arrays.asList(new Class[]{ManagedEntity.class,
                                                                             ManagedEntityList.class,
                                                                             QueryResponse.class,
                                                                             CDCManagedEntityList.class,
                                                                             DataServiceVoid.class});

  public DataServicesParameters()
  {
  }

  public static boolean isValidInputParam(Class pClass)
  {
    return VALID_INPUT_CLASSES.contains(pClass);
  }

  public static boolean isValidOutputParam(Class pClass)
  {
    return VALID_OUTPUT_CLASSES.contains(pClass);
  }

  public static boolean isDataServicesValidMethod(Method pMethod)
  {
    if (!Modifier.isPublic(pMethod.getModifiers()))
      return false;
    Class[] inputParams = pMethod.getParameterTypes();
    // Example: public ManagedEntityList find(QueryFilter) passes. A method returning void fails
    // because void.class is not in the output set, and a method with two parameters fails whatever
    // their types.
    return (inputParams.length == 1) && isValidInputParam(inputParams[0]) &&
           (isValidOutputParam(pMethod.getReturnType()));
  }
}
