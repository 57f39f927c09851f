/*
 * Decides, per class name, whether a classloader asks its parent first, last or never; two
 * factories return anonymous strategies, one matching package prefixes and one uniform, whose
 * toString value becomes part of the cache key built in DataserverClassLoaderConfig.getKey.
 */
package oracle.odi.core.classloading;

/**
 * ClassLoadingStrategy defines a mechanism for selectively loading or excluding a package from a parent
 * class loader.
 */
public abstract class ClassLoadingStrategy
{
  public enum ClassLoadingBehavior
  {
    LOAD_FROM_PARENT_FIRST,
    LOAD_FROM_PARENT_LAST,
    NEVER_LOAD_FROM_PARENT
  }

  public static final String SELECTIVE_PARENT_LAST = "SELECTIVE_PARENT_LAST";
  public static final String ALWAYS_PARENT_LAST = "ALWAYS_PARENT_LAST";

  abstract ClassLoadingBehavior loadingBehavior(String pName);

  public static ClassLoadingStrategy preventLoadingFromParentStrategy(String[] pPackagesToNeverLoadFromParent)
  {
    return new ClassLoadingStrategy()
    {
      @Override
      public ClassLoadingBehavior loadingBehavior(String pName)
      {
        // The first matching prefix wins, by plain startsWith, so "com.foo" also matches
        // "com.foobar.X"; an empty array sends every name parent-first.
        for (int i = 0; i < pPackagesToNeverLoadFromParent.length; i++)
        {
          if (pName.startsWith(pPackagesToNeverLoadFromParent[i]))
          {
            return ClassLoadingBehavior.NEVER_LOAD_FROM_PARENT;
          }
        }
        return ClassLoadingBehavior.LOAD_FROM_PARENT_FIRST;
      }

      @Override
      public String toString()
      {
        return SELECTIVE_PARENT_LAST;
      }
    };
  }

  public static ClassLoadingStrategy loadAllFromParentLastStrategy()
  {
    return new ClassLoadingStrategy()
    {
      @Override
      public ClassLoadingBehavior loadingBehavior(String pName)
      {
        // Ignores the name, so every class goes parent-last.
        return ClassLoadingBehavior.LOAD_FROM_PARENT_LAST;
      }

      @Override
      public String toString()
      {
        return ALWAYS_PARENT_LAST;
      }
    };
  }
}
