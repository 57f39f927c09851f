/*
 * Keeps a single shared registry that maps pattern names to pattern class names for one pattern
 * type at a time, and resolves a chosen name to a loadable class. The static map is keyed by the
 * name of a PatternType; setPatternType must run before loadAllPatterns, getLookupPath,
 * registerCustomerizedPatterns or getPatternClassName, since each reads patternType without a null
 * check. loadAllPatterns first stores the built-in classes, then scans jar files under the lookup
 * directory through a chain of URL class loaders, then copies the registered names into
 * patternNameList. getSelectedPatternClass later tries the normal class loader and then that
 * chain. Two test patterns and a helper that copies level attribute global ids into business names
 * are kept here too.
 */
package oracle.odi.domain.mapping.component;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.logging.Level;

import oracle.di.util.DiLogger;
import oracle.odi.domain.adapter.AdapterException;
import oracle.odi.domain.adapter.IModelObject;
import oracle.odi.domain.adapter.dimensional.ICube;
import oracle.odi.domain.adapter.dimensional.IDimension;
import oracle.odi.domain.adapter.dimensional.ILevel;
import oracle.odi.domain.adapter.dimensional.ILevelAttribute;
import oracle.odi.domain.adapter.relational.IColumn;
import oracle.odi.domain.adapter.relational.IDataStore;
import oracle.odi.domain.mapping.IMapComponent;
import oracle.odi.domain.mapping.IMapComponentOwner;
import oracle.odi.domain.mapping.MapAttribute;
import oracle.odi.domain.mapping.MapConnectorPoint;
import oracle.odi.domain.mapping.MappingUtils;
import oracle.odi.domain.mapping.component.dimension.CubePattern;
import oracle.odi.domain.mapping.component.dimension.DimensionPattern;
import oracle.odi.domain.mapping.exception.MappingException;
import oracle.odi.domain.root.RootIssue;

public class PatternRegistryService
{
  /**
   * Directory segment used only when building the default lookup directory.
   */
  private static final String USERLIB = "userlib";

  public enum PatternType {
      DIMENSION,
      LEVEL,
      CUBE
  }

  /**
   * Chooses which entry of mRegisteredPatternClassMap every lookup and registration reads or
   * writes; it stays null until setPatternType is called.
   */
  public PatternType                                                          patternType                = null;
  /**
   * Null means getLookupPath falls back to the default directory for the current pattern type.
   */
  private String                                                              lookupPath                 = null;
  private String defaultPatternName = "";
  
  public String getLookupPath()
  {
    // Example: with ide.user.dir unset, user.home "/home/u" and type DIMENSION, this returns
    // "/home/u/.odi/oracledi/userlib/pattern/DIMENSION". Building that path also creates the
    // directory if it is missing.
    return lookupPath != null ? lookupPath : getDefaultPatternLookupDirectory(USERLIB, patternType.name());
  }

  public void setLookupPath(String lookupPath)
  {
    this.lookupPath = lookupPath;
  }
  
  public String getDefaultPatternName()
  {
    return defaultPatternName;
  }

  public void setDefaultPatternName(String defaultPatternName)
  {
    this.defaultPatternName = defaultPatternName;
  }

  public PatternType getPatternType()
  {
    return patternType;
  }

  public void setPatternType(final PatternType pPatternType)
  {
    patternType = pPatternType;
  }
  
  /**
   * Each scanned jar replaces this loader with a new URLClassLoader whose parent is the previous
   * one, so after a scan the last loader can see classes from every scanned jar.
   */
  private ClassLoader customizedPatternClassloader = null;
  /**
   * Static, so it is shared by all callers and all pattern types. Each inner map keeps insertion
   * order and maps a display or simple class name to a fully qualified class name; other methods
   * cast the inner maps to LinkedHashMap, so any map put here must be one.
   */
  public static Map<String, Map<String, String>> mRegisteredPatternClassMap = 
    new LinkedHashMap<String, Map<String, String>>();

  /**
   * List of pattern names for every pattern instance that currently uses Dimension Component.
   */
  List<String>                       patternNameList            = new ArrayList<String>();

  /**
   * Holder class idiom: INSTANCE is built on the first getInstance call, and the JVM's class
   * initialization makes that one-time creation thread-safe.
   */
  private static class Holder
  {
    private final static PatternRegistryService INSTANCE = new PatternRegistryService();
  }
  
  private PatternRegistryService()
  {
  }
  
  public static final PatternRegistryService getInstance()
  {
    return Holder.INSTANCE;
  }
  
  public void loadAllPatterns()
  {
    // Order matters: registerBuildInPattern replaces the type's entry with a new map, so running
    // the jar scan first would lose the scanned classes.
    registerBuildInPattern();
    registerCustomerizedPatterns();
    // registerCustomerizedPatterns always stores an entry for the current type, so this get is
    // non-null. If every registered name is already listed, nothing changes; otherwise every key
    // of the type's map is appended.
    if (!patternNameList.containsAll(mRegisteredPatternClassMap.get(patternType.name()).keySet()))
    {
      patternNameList.addAll(mRegisteredPatternClassMap.get(patternType.name()).keySet());
    }
  }

  public void cleanAllPatterns()
  {
    // Clears entries for every pattern type, not just the current one, since the map is static.
    patternNameList = new ArrayList<String>();
    mRegisteredPatternClassMap.clear();
  }
  
  private void registerBuildInPattern()
  {
    // A fresh map is stored for the type, dropping any classes that an earlier scan registered for
    // it.
    LinkedHashMap<String, String> classMap = new LinkedHashMap<String, String>();
    if (patternType.equals(PatternType.DIMENSION))
    {
      classMap.put("Dimension Pattern", DimensionPattern.class.getName());
      // The two test patterns are registered only when the dimension component's unit-test flag is
      // set.
      if (DimensionComponent.mIsUnitTest)
      {
        classMap.put("TestPattern", TestPattern.class.getName());
        classMap.put("TestPattern2", TestPattern2.class.getName());
      }
      mRegisteredPatternClassMap.put(PatternType.DIMENSION.name(), classMap);
    }
    else if (patternType.equals(PatternType.CUBE))
    {
      classMap.put("Cube Pattern", CubePattern.class.getName());
      mRegisteredPatternClassMap.put(PatternType.CUBE.name(), classMap);
    }
    else if (patternType.equals(PatternType.LEVEL))
    {
      classMap.put("TestLevelPattern", LevelComponent.TestLevelPattern.class.getName());
      mRegisteredPatternClassMap.put(PatternType.LEVEL.name(), classMap);
    }
  }

  /**
   * Fetch all jar files from the Pattern Lookup Path
   */
  private List<File> getJarFileListForPattern(final String strPath)
  {
    // listFiles returns null when the path is not a readable directory, which yields an empty
    // list. Subdirectories are searched recursively, and files are matched on the suffix "jar".
    File dir = new File(strPath);
    File[] files = dir.listFiles();
    List<File> filelist = new ArrayList<File>();
    if(files != null)
    {
      for(int i=0; i< files.length; i++)
      {
        String fileName = files[i].getName();
        if(files[i].isDirectory())
        {
          filelist.addAll(getJarFileListForPattern(files[i].getAbsolutePath()));
        }
        else if(fileName.endsWith("jar")) {
          filelist.add(files[i]);
        }
      }
    }
    return filelist;
  }
  
  private static String getDefaultPatternLookupDirectory(final String userLib,final String compDir) {
      // The IDE user directory takes precedence; without it, a ".odi" folder under the user's home
      // is used.
      String dir = System.getProperty("ide.user.dir");
      if (dir == null)
        dir = System.getProperty("user.home") + "/.odi";
      String componentDirectoryPath = dir + "/oracledi/" + userLib +
                                            "/pattern/" +
                                            compDir;
      File componentDirectory = new File(componentDirectoryPath);
      // A failed mkdirs is not detected and exceptions are only printed; the path is returned
      // either way.
      try {
        if (!componentDirectory.exists())
        componentDirectory.mkdirs();
      } catch(Exception e) {
          e.printStackTrace();
      }
      return componentDirectoryPath;
  }
    
  /*
   * Gather up all pattern classes from the configuration directory
   */
  public void registerCustomerizedPatterns() 
  {
    // Reuses the type's existing map so built-in entries stay; the cast requires that map to be a
    // LinkedHashMap.
    LinkedHashMap<String, String> classMap = (LinkedHashMap)mRegisteredPatternClassMap.get(patternType.name());
    if (classMap == null)
    {
      classMap = new LinkedHashMap<String, String>();
    }
    String patternLookupPath = getLookupPath();
    List<File> fileList = getJarFileListForPattern(patternLookupPath);
    for(File file : fileList)
    {
      JarFile jarFile = null;

        try {
              jarFile = new JarFile(file);
              URL url = file.toURI().toURL();

              URL[] urls = new URL[] { url };
              // Parenting the new loader on the previous one chains all scanned jars; the first
              // jar's loader uses the thread's context loader as parent.
              ClassLoader currentThreadClassLoader = customizedPatternClassloader != null ? customizedPatternClassloader : Thread.currentThread().getContextClassLoader();
              // Create a new URLClassLoader  
              customizedPatternClassloader = new URLClassLoader(urls, currentThreadClassLoader);
              Enumeration allEntries = jarFile.entries();
                          
              while (allEntries.hasMoreElements()) {
                JarEntry entry = (JarEntry) allEntries.nextElement();
                // Example: entry "com/x/MyPattern.class" becomes "com.x.MyPattern", and it is
                // stored under the key "MyPattern". Entries whose names contain "Abstract" are
                // skipped, and a later class with the same simple name overwrites an earlier one.
                String name = entry.getName().replaceAll("/", ".");
                if (name.endsWith("class") && (!name.contains("Abstract"))) {
                    name = name.replace(".class","");
                    Class cls = customizedPatternClassloader.loadClass(name);
                    classMap.put(cls.getSimpleName(), cls.getName());
                 }
               }
          }      
        catch (Exception e) {
         e.printStackTrace();
        }
        finally {
         try {
           if (jarFile != null)
             jarFile.close();
         }
         catch (IOException e) {
           e.printStackTrace();
         }
        }
     } // for files
    
    // Needed when the map was newly created above; otherwise it stores the same map again.
    mRegisteredPatternClassMap.put(patternType.name(), classMap);
  }

  public boolean validate(List<RootIssue> result)
  {
    boolean foundError = false;
    // A FATAL issue is raised only when no pattern type has any entry at all.
    if (mRegisteredPatternClassMap.size() == 0)
    {
      result.add(new RootIssue(RootIssue.Level.FATAL, PatternRegistryService.this, "Dimension." + "EmptyPatternRegistered"));
      foundError = true;
    } else if(mRegisteredPatternClassMap.size() != patternNameList.size()){
      for(final String patternName:patternNameList){
        // Lookup is by pattern name in the map for the current pattern type. These issues are added
        // without setting foundError, so only an empty registry makes this return true.
        Map<String, String> typeClassMap = mRegisteredPatternClassMap.get(patternType.name());
        if(typeClassMap == null || typeClassMap.get(patternName) == null){
          result.add(new RootIssue(RootIssue.Level.ERROR, PatternRegistryService.this, "Dimension." + "PatternClassIsMissing", patternName));
        }
      }
    }
    return foundError;
  }

  public Class<? extends AbstractPattern> getSelectedPatternClass(final String patternName) throws MappingException
  {
    // An unknown name falls back to the default pattern's class name inside getPatternClassName;
    // null comes back only when neither is registered.
    String patternClassName = getPatternClassName(patternName);
    Class<? extends AbstractPattern> patternClass = null;
    if (patternClassName == null)
    {
      return null;
    }
    
    try
    {
      // Class.forName resolves built-in classes through this class's own loader; classes from
      // scanned jars are only visible through the customized loader below. The cast does not check
      // that the class extends AbstractPattern.
      patternClass = (Class<? extends AbstractPattern>)Class.forName(patternClassName);
      return patternClass;
    }
    catch (ClassNotFoundException e)
    {
      // Fall back to the class loader of the customized patterns
    }
    try
    { 
      if(customizedPatternClassloader == null)
      {
        return null;
      }
      patternClass = (Class<? extends AbstractPattern>)customizedPatternClassloader.loadClass(patternClassName);
    }
    catch (java.lang.ClassNotFoundException e)
    {
      // A class that neither loader can find is logged as a warning and null is returned.
      DiLogger.logStackTrace(MappingUtils.JAVA_LOGGER, Level.WARNING, e);
      patternClass = null;
    }      
    return patternClass;
  }
  
  public List<String> getRegisteredPatternNames()
  {
    // Returns the live list, so changes made by callers affect the registry.
    return patternNameList;
  }
  /**
   * Dimensions and cubes report their own pattern name or, if it is null, the configured default;
   * any other bound object gets an empty name.
   */
  public String getModelPatternName(final IModelObject boundObject)
  {
    if(boundObject instanceof IDimension)
    {
      IDimension dim = (IDimension)boundObject;
      if (dim != null && dim.getPatternName() != null)
      {
        return dim.getPatternName();
      }
      return defaultPatternName;
    }
    else if(boundObject instanceof ICube)
    {
      ICube cube = (ICube)boundObject;
      if (cube != null && cube.getPatternName() != null)
      {
        return cube.getPatternName();
      }
      return defaultPatternName;
    }
    else
    {
      return "";
    }
  }

  public String getPatternClassName(final String patternName) throws MappingException 
  {
    String foundClassName = null;

    // Throws NullPointerException if the current type has no entry yet, so a load must come first.
    // Example: with type CUBE, "Cube Pattern" maps to CubePattern's class name; an unregistered
    // name is retried with defaultPatternName and yields null if that is not a key either.
    LinkedHashMap<String, String> classMap = (LinkedHashMap)mRegisteredPatternClassMap.get(patternType.name());
    foundClassName = classMap.get(patternName);
    
    if (null == foundClassName)
      foundClassName = classMap.get(defaultPatternName);

    return foundClassName;
  }

  /**
   * Pattern class configured for Testing
   */
  public static class TestPattern extends AbstractPattern
  {
    private DimensionComponent mDimComp = null;
	  
    /**
     * Requires compOwner to be a component whose delegate is a DimensionComponent; any failure in
     * that cast is rethrown as RuntimeException.
     */
    public TestPattern(final IMapComponentOwner compOwner, final IDimension dim)
    {
      //Store the creator containter
      try
      {
        mDimComp = (DimensionComponent)((IMapComponent)compOwner).getDelegate();
      }
      catch(Exception ex)
      {
        throw new RuntimeException(ex);
      }
      setContainer(mDimComp.getConcreteComponent());
    }

    private void testExpand() throws MappingException, AdapterException
    {
      // For each input signature, the level bound to its connector point is used to find a
      // datastore, first on the level and then on its dimension; levels with neither are skipped.
      for (InputSignature is : mDimComp.getInputSignatures())
      {
        MapConnectorPoint cp = mDimComp.findConnectorPointForSignature(is);
        ILevel level = (ILevel)cp.getBoundObject();
        
        IDataStore ds = level.getBoundDataStore();
        if (ds == null)
          ds = level.getDimension().getBoundDataStore();
        
        if (ds == null)
          continue;
        
        DatastoreComponent levelTargetComp = (DatastoreComponent)mDimComp.createComponent("DATASTORE", ds);
        is.connectTo(levelTargetComp);
        
        // Associate attributes by model level and then by business name
        associateBoundAttributes(level, levelTargetComp.getOutputConnectorPoint(0));
        // Business names are set on both sides before autoMapByBusinessName runs, since that call
        // matches attributes by those names.
        associateBoundAttributes(level, is.getOutputPoint());
        mDimComp.autoMapByBusinessName(is.getOutputPoint(), levelTargetComp.getOutputPoint());
      }    
    }
    
    
    @Override
    public void constructMapping() throws MappingException
    {
      testExpand();      
    }    
    
  }
  
  public static class TestPattern2 extends AbstractPattern
  {
    private DimensionComponent mDimComp = null;
    
    public TestPattern2(final IMapComponentOwner compOwner, final IDimension dim)
    {
      //Store the creator containter
      try
      {
        mDimComp = (DimensionComponent)((IMapComponent)compOwner).getDelegate();
      }
      catch(Exception ex)
      {
        throw new RuntimeException(ex);
      }
      setContainer(mDimComp.getConcreteComponent());
    }
     
    private void testExpand2() throws MappingException, AdapterException
    {
      // All level components are created first, so every level already has its component when
      // sources are connected in the next loop.
      List<LevelComponent> levelComps = new ArrayList();
      for (InputSignature is : mDimComp.getInputSignatures())
      {
        MapConnectorPoint cp = mDimComp.findConnectorPointForSignature(is);
        ILevel level = (ILevel)cp.getBoundObject();
        LevelComponent levelComp = (LevelComponent)mDimComp.createComponent("LEVEL", level);
        levelComps.add(levelComp);
      }
        
      
      // Now associate the sources
      for (LevelComponent levelComp: levelComps)
      {
        List<MapConnectorPoint> levelCompInputs = levelComp.getInputConnectorPoints();
        for (MapConnectorPoint levelCompInput: levelCompInputs)
        {
          ILevel level = (ILevel)levelCompInput.getBoundObject();
          // Each input of a level component is bound to a level, and the dimension's input
          // signature for that same level feeds it.
          InputSignature is = mDimComp.findInputSignatureForBoundObject(level);
          is.connectTo(levelCompInput);
                
          // Associate attributes by model level and then by business name
          associateBoundAttributes(level, levelCompInput);
          associateBoundAttributes(level, is.getOutputPoint());
          mDimComp.autoMapByBusinessName(is.getOutputPoint(), levelCompInput);
        }
        // Now update the loading order
        String exprText = "";
        try
        {
          IDimension dim = (IDimension)mDimComp.getBoundObject();
          List<? extends ILevel> orderedLevels = dim.getLevelsOrderedForLoading();
          for (ILevel level : orderedLevels)
          {
            levelComp = mDimComp.findLevelComponent(level);
            if (levelComp != null)
            {
              if (exprText.length() > 0)
                exprText += ",";
              exprText += levelComp.getName();
            }
          }
        }
        catch(Exception ex)
        {
          throw new RuntimeException(ex);
        }
        
        mDimComp.setTargetLoadOrderText(exprText);      
      }
    }
    
    
    @Override
    public void constructMapping() throws MappingException
    {
      testExpand2();      
    }
    
    
  }

  
  /**
   * Matches target attributes to level attributes through their shared bound column, then sets
   * each matched target attribute's business name to the level attribute's global id.
   */
  public static void associateBoundAttributes(ILevel<ILevelAttribute<?,?,?>,?,?,?> level, MapConnectorPoint levelTargetCP) throws AdapterException, MappingException
  {
    List<ILevelAttribute<?, ?, ?>> levelAttrs = level.getLevelAttributes();
    Map<IColumn, MapAttribute> targetAttrMap = new LinkedHashMap<IColumn, MapAttribute>();
    for (MapAttribute targetAttr : levelTargetCP.getAttributes())
    {
      IModelObject boundObj = targetAttr.getBoundObject();
      IColumn boundCol = null;
      // The target attribute's column comes from its bound map attribute's level attribute, from a
      // directly bound level attribute, or else from its own bound column; attributes with no
      // column are not matched.
      if (boundObj instanceof MapAttribute)
      {
        MapAttribute boundAttr = (MapAttribute)boundObj;
        ILevelAttribute levAttr = (ILevelAttribute)boundAttr.getBoundObject();
        if (levAttr != null)
        {
          boundCol = levAttr.getBoundColumn();
        }
      }
      else if (boundObj instanceof ILevelAttribute)
      {
        boundCol = ((ILevelAttribute)boundObj).getBoundColumn();
      }
      else
      {
        boundCol = targetAttr.getBoundColumn();
      }
      // If two target attributes resolve to the same column, the later one replaces the earlier in
      // the map.
      if (boundCol != null)
        targetAttrMap.put(boundCol, targetAttr);
    }
    
    for (ILevelAttribute levelAttr: levelAttrs)
    {
      IColumn boundCol = levelAttr.getBoundColumn();
      MapAttribute targetAttr = targetAttrMap.get(boundCol);
      if (targetAttr != null)
      {
        targetAttr.setBusinessName(levelAttr.getGlobalId());
      }
    }
  }
}
