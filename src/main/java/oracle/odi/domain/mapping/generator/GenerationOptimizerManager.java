/*
 * Keeps static registries of mapping-generation optimizer classes and creates a fresh optimizer
 * instance on request. Registration instantiates a class once to read its generation type and
 * technology name. It then records the class by class name and under a "type:technology" key, and
 * also by generation type when the technology is GENERIC. The static block registers the generic
 * SQL optimizer when the class loads. getDefaultOptimizer looks up a technology-specific entry
 * first and falls back to the GENERIC entry for the same generation type.
 */
package oracle.odi.domain.mapping.generator;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import oracle.odi.domain.adapter.topology.ITechnology;
import oracle.odi.mapping.generation.GenerationException;

public class GenerationOptimizerManager {
  private static Logger JAVA_LOGGER = GenerationUtils.JAVA_LOGGER;

  /**
   * Maps a fully qualified class name to its registered class, so later lookups by name skip
   * Class.forName.
   */
  public static Map<String, Class> mOptimizerRegistryByClassName = new LinkedHashMap<String,Class>();
  /**
   * Key is generationType + ":" + technology internal name, for example "SQL:GENERIC"; each list
   * keeps classes in registration order.
   */
  public static Map<String, List<Class<? extends MappingGenerationOptimizer>>> mOptimizerRegistryByGenTypeAndTechno = new LinkedHashMap<String,List<Class<? extends MappingGenerationOptimizer>>>();
  /**
   * Maps a generation type to the optimizer class whose technology is GENERIC; a later
   * registration for the same type replaces the earlier one.
   */
  public static Map<String,Class> mGenericOptimizerRegistry = new LinkedHashMap<String,Class>();

  static {
    // Runs once when the class loads, so the generic SQL fallback is in place before any lookup.
    try {
      registerOptimizerClass("oracle.odi.domain.mapping.generator.GenericSQLGenerationOptimizer" );
    }
    catch ( GenerationException ex ) {
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      PrintStream ps = new PrintStream( baos );
      ex.printStackTrace( ps );
      JAVA_LOGGER.warning( baos.toString() );
      // A failure here is logged with its full stack trace and then ends the JVM with status 1; no
      // caller ever sees the exception.
      System.exit( 1 );
    }
  }

  /**
   * Resolves a class name to a class and returns a new instance. Registered names come from the
   * registry; other names are loaded by reflection and must extend MappingGenerationOptimizer.
   */
  public static MappingGenerationOptimizer getOptimizerInstance( String className ) throws GenerationException {
    Class<?> optimizerClass = null;
    optimizerClass = mOptimizerRegistryByClassName.get( className );
    if ( optimizerClass == null ) {
      try {
        optimizerClass = Class.forName( className );
      }
      catch ( Exception ex ) {
        throw new GenerationException("GenerationOptimizer.CannotFindOptimizerError", className );
      }
      // Checked before instantiation so that a class of the wrong type produces a clear error
      // rather than a cast failure.
      if (!MappingGenerationOptimizer.class.isAssignableFrom( optimizerClass ) ) {
        throw new GenerationException("GenerationOptimizer.NotExtendMapGenerationOptimizorError", className );
      }
    }
    return getOptimizerInstance( (Class) optimizerClass );
  }

  public static MappingGenerationOptimizer getOptimizerInstance( Class<? extends MappingGenerationOptimizer> optimizerClass ) throws GenerationException {
    MappingGenerationOptimizer result = null;
    try {
      // newInstance needs an accessible no-argument constructor; any failure, including one thrown
      // by the constructor, becomes a GenerationException.
      result = optimizerClass.newInstance();
    }
    catch ( Exception ex ) {
      throw new GenerationException("GenerationOptimizer.CannotInstantiateOptimizerClass", optimizerClass.getName() );
    }
    return result;
  }


  /**
   * Creates a throwaway instance to read its type and technology, so the class must be
   * instantiable at registration time.
   */
  public static void registerOptimizerClass( String optimizerClassName ) throws GenerationException {
    MappingGenerationOptimizer instance = getOptimizerInstance( optimizerClassName );
    String generationType = instance.getGenerationType();
    String technoName = instance.getTechnologyName();
    String key = generationType  + ":" + technoName;

    mOptimizerRegistryByClassName.put( optimizerClassName, instance.getClass() );

    List<Class<? extends MappingGenerationOptimizer>> classList = mOptimizerRegistryByGenTypeAndTechno.get( key );
    if ( classList == null ) {
      classList = new ArrayList<Class<? extends MappingGenerationOptimizer>>();
      mOptimizerRegistryByGenTypeAndTechno.put( key, classList );
    }
    // Registering the same class twice appends it twice; getDefaultOptimizer only ever uses the
    // first entry.
    classList.add( instance.getClass() );

    if ( "GENERIC".equals( technoName ) ) {
      mGenericOptimizerRegistry.put( generationType, instance.getClass() );
    }
  }

  public static MappingGenerationOptimizer getDefaultOptimizer( String genType, ITechnology techno ) throws GenerationException {
    String key = genType + ":" + techno.getInternalName();
    List<Class<? extends MappingGenerationOptimizer>> optimizerClassList = mOptimizerRegistryByGenTypeAndTechno.get( key );
    Class<? extends MappingGenerationOptimizer> optimizerClass  = null;
    // Example: genType "SQL" with a technology lacking its own entry looks up "SQL:TECH", finds
    // nothing, then retries "SQL:GENERIC".
    if ( ( optimizerClassList == null ) || ( optimizerClassList.isEmpty()) ) {
      key = genType + ":GENERIC";
      optimizerClassList = mOptimizerRegistryByGenTypeAndTechno.get( key );
    }

    if ( ( optimizerClassList != null ) && ( !optimizerClassList.isEmpty()) ) {
      optimizerClass = optimizerClassList.get( 0 );
    }

    if ( optimizerClass == null ) {
      throw new GenerationException("GenerationOptimizer.CannotFindGenerationOptimizer", genType, techno.getName() );
    }
    // A new instance is built on each call; no optimizer object is cached or shared.
    return getOptimizerInstance( optimizerClass.getName() );
  }
}
