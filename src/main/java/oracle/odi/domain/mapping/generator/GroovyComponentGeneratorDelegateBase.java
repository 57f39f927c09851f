package oracle.odi.domain.mapping.generator;

import groovy.lang.Binding;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.odi.domain.adapter.AdapterException;
import oracle.odi.domain.adapter.project.IKnowledgeModule;
import oracle.odi.domain.adapter.project.IKnowledgeModule.ProcessingType;
import oracle.odi.domain.mapping.exception.MapComponentException;
import oracle.odi.domain.mapping.exception.MappingException;
import oracle.odi.domain.mapping.physical.MapPhysicalNode;
import oracle.odi.domain.odireference.OdiRef;
import oracle.odi.domain.project.ComponentKM;
import oracle.odi.mapping.generation.AbstractSyntaxTree;
import oracle.odi.mapping.generation.GenerationException;
import oracle.odi.mapping.generation.SqlQuery;
import oracle.odi.scripting.GroovyScriptingException;
import oracle.odi.util.serialization.SerializationLibrary;

/**
 * This delegate class implements the KM method dispatch mechanism. 
 * A KM (code template) calls this class to dispatch the processing to an appropriate mapping
 * method. Tracing and error handling are embedded here and standardized.
 * 
 */
public class GroovyComponentGeneratorDelegateBase implements IComponentGenerator
{

  private static final Logger JAVA_LOGGER = GenerationUtils.JAVA_LOGGER;

  private MapComponentGenerator mComponentGenerator = null;
  private IGeneratorTaskContainer mTaskContainer = null;

  public GroovyComponentGeneratorDelegateBase()
  {
  }

  public AbstractSyntaxTree generateComponent(ProcessingType procType, IGeneratorContext ctx,
    Map<String, Object> variableBindings, List<AbstractSyntaxTree> upstreamASTs,
    IGeneratorTaskContainer taskContainer, String expectedASTClassName) throws GenerationException
  {
    mTaskContainer = taskContainer;
    // The library is added only when the caller has not supplied one, so a caller-provided entry
    // is never overwritten; the map passed in is modified.
    if (!variableBindings.containsKey("serializationLibrary")) {
      variableBindings.put("serializationLibrary", SerializationLibrary.getLibrary());
    }
    Binding groovyBinding = new Binding(variableBindings);
    setBinding(groovyBinding);
    // node is dereferenced in the trace message below, so a missing "physicalNode" binding fails
    // with a NullPointerException before the subtype check.
    MapPhysicalNode node = (MapPhysicalNode)variableBindings.get("physicalNode");
    ComponentKM compKM = (ComponentKM)variableBindings.get("componentKM");
    // A generator supplied in the bindings takes precedence; one is built from the KM only when
    // none is bound, and it stays null when there is no KM either.
    mComponentGenerator =
        (MapComponentGenerator)variableBindings.get("componentGenerator");
    if (mComponentGenerator == null) {
      if (compKM != null) {
        mComponentGenerator = new MapComponentGenerator(compKM);
      }
    }
    GeneratorContext genCtx = (GeneratorContext)variableBindings.get("generatorContext");
    String integrationType  = "";
    String methodName = compKM == null ? null : compKM.getSubtype(procType);
     
    JAVA_LOGGER.finest("CALL GroovyComponentGeneratorDelegateBase.GenerateComponent: CompKM=" + (compKM == null ? "" : compKM.getName())
      + ", node=" + node.getFullName() + ", procType=" + procType + ", expectedAST=" + expectedASTClassName
      + ", subtype=" + methodName);
    // With no KM or no subtype for this processing type there is no method name to dispatch to, so
    // generation stops here.
    if (methodName == null) {
      throw new GenerationException("GroovyCompGeneDelegateBase.CannotFindDelegateSubtypeMethod", (compKM == null ? "" : compKM.getName()));
    }

    try {
      return invokeASTProcessor(node, variableBindings, compKM, methodName, upstreamASTs);
    }
    catch (GenerationException ge) {
      throw ge;
    }
    catch (RuntimeException ex) {
      throw ex;
    }
    catch (Exception ex) {
      throw new GenerationException("GroovyCompGeneDelegateBase.RunDelegateSubtypeMethodError", ex, new Object[] { methodName, compKM.getName() });
    }
  }

  // Methods below must be supplied / overriden --------------------------

  public String getExpectedUpstreamASTClassName() throws GenerationException
  {
    return null;
  }

  public String getProducedASTClassName() throws GenerationException
  {
    return null;
  }

  public IGeneratorTaskContainer getTaskContainer()
  {
    return mTaskContainer;
  }

  // Overriding methods to be used ---------------------------------------
  protected void setBinding(Binding variableBinding)
  {
    // Hook for subclasses that need the Groovy binding.
  }

  /**
   * Invokes AST processor
   * 
   * @param node
   * @param variableBindings
   * @param compKM
   * @param subtype
   * @param sourceASTList
   * @return
   * @throws GenerationException
   * @throws MapComponentException
   * @throws GroovyScriptingException
   */
  public AbstractSyntaxTree invokeASTProcessor(MapPhysicalNode node, Map<String, Object> variableBindings,
    ComponentKM compKM, String subtype, List<AbstractSyntaxTree> sourceASTList)
    throws GenerationException, MapComponentException, GroovyScriptingException
  {
    Object groovyScriptClassInstance = this;
    Binding finalBinding = new Binding(variableBindings);
    Class<?> groovyScriptClass = this.getClass();
    AbstractSyntaxTree outputAST = null;
    Method m = null;
    Object[] args = null;

    //Search for a method that overloads multiple AST 
    m = searchForMethod(groovyScriptClass, subtype, sourceASTList.getClass());

    // Preparing for argument dispatch
    if (m != null) {
      // The method receives a copy, so changes it makes to the list do not reach the caller's
      // list.
      List<AbstractSyntaxTree> copyOfAstList = new ArrayList<AbstractSyntaxTree>();
      copyOfAstList.addAll(sourceASTList);
      args = new Object[] { copyOfAstList };
    }

    // Search for a method that overloads single AST
    if ((m == null) && (sourceASTList.size() <= 1)) {
      m = searchForMethod(groovyScriptClass, subtype, AbstractSyntaxTree.class);
      // Handling case where there is one AST in list and the method expects a single AST, not a list
      args = new Object[] { sourceASTList.size() == 1 ? sourceASTList.get(0) : null };
    }

    // Search for a method with no AST
    if ((m == null) && (sourceASTList.size() == 0 || subtype.equals("SELECT"))) {
      m = searchForMethod(groovyScriptClass, subtype, (Class[])null);
      // Null args invokes the method with no arguments.
      args = null;
    }
    if (m == null) {
      throw new GenerationException("GroovyCompGeneDelegateBase.CannotFindMethodInASTProcessorError", subtype, compKM.getName(), node.getName());
    }

    try {
      // Needed so private or protected methods declared by the script class can be invoked.
      m.setAccessible(true);
      outputAST = (AbstractSyntaxTree)m.invoke(groovyScriptClassInstance, args);
    }
    catch (Exception ex) {
      // Exceptions thrown inside the invoked method are rethrown or wrapped here and never reach
      // the logging below.
      if (ex instanceof InvocationTargetException) {
        // To unwrap the MappingException, we need to catch the InvocationTargetException that invoking m would have wrapped it in.
        
        InvocationTargetException ite = (InvocationTargetException)ex;
        Throwable t = ite.getTargetException();
        
        if (t instanceof GenerationException) {
          throw (GenerationException)t;
        }
        else if (t instanceof MappingException) {
          MappingException me = (MappingException)t;
          // Wrap the MappingException
          throw new GenerationException("KMDelegateError", me, new Object[] { compKM.getName(), me.getMessage() });
        }
        else {
          // Wrap any other cause
          throw new GenerationException("KMDelegateError", t, new Object[] { compKM.getName(), t.getMessage() });
        }
      }
       
      // Reached only for reflection failures such as access or argument mismatch; null arguments
      // still advance the index, so "arg1" can follow an empty slot.
      String msg = "Error when invoking groovy AST processor.  Method: " + m.getName() + ": ";
      if (args != null) {
        int i = 0;
        for(Object arg : args) {
        	if (i != 0) {
        		msg += ", ";
        	}
        	if (arg != null) {
        	  msg += "arg" + i + ": " + arg.getClass().getSimpleName() + " " + arg.toString();
        	}
        	i++;
        }
      }
      JAVA_LOGGER.severe(msg);
      // Stack trace will be part of GenerationException when re-throwing.  No 
      // harm in logging it for debugging purposes.
      JAVA_LOGGER.log(Level.WARNING, "Failed KM delegate method invocation.", ex);

      Throwable displayEx = ex;
      if (ex instanceof InvocationTargetException) {
        // To avoid "InvocationTargetException: null" being reported as 
        // underlying cause, derive the underlying model exception.
        displayEx = ((InvocationTargetException)ex).getTargetException();
      }

      throw new GenerationException("GroovyCompGeneDelegateBase.InvokingMethodInASTProcessorSourceException", displayEx, new Object[] { subtype, compKM.getName(), node.getName() });
    }
    return outputAST;
  }

  /**
   * Identify a method matching name and arguments (types and count)
   * 
   * @param type
   * @param name
   * @param parms
   * @return
   */
  @SuppressWarnings("unchecked")
  protected Method searchForMethod(Class type, String name, Class... parms)
  {
    // Includes methods of every superclass, subclass methods first, so a subclass override is
    // found before the base version.
    Method[] methods = findAllMethods(type, name);
    Method m = null;

    for (int i = 0; i < methods.length; i++) {
      m = methods[i];
      if (m.getName().equals(name)) {
        Class[] types = m.getParameterTypes();
        
        // A single null parameter type matches any method taking one argument.
        if ((types != null) && (types.length == 1) && (parms != null) && (parms.length == 1)
          && (parms[0]==null)) {
          return m;
        }
        else if (types == null) {
          types = new Class[0];
        }
        if (parms == null) {
          // A null parms array means "no arguments" and only matches zero-parameter methods.
          parms = new Class[0];
        }
        // The first compatible method wins; overloads are not ranked by how closely they match.
        if ((types.length == parms.length) && areTypesCompatible(types, parms)) {
          return m;
        }
      }
    }
    return null;
  }

  /**
   * Identify all methods of a given name (regardless of param types/counts)
   * 
   * @param clazz
   * @param methodName
   * @return
   */
  @SuppressWarnings("unchecked")
  public static Method[] findAllMethods(Class clazz, String methodName)
  {
    // getDeclaredMethods includes private members but no interface methods, hence the walk up the
    // superclass chain.
    Method[] methods = clazz.getDeclaredMethods();
    List<Method> resultList = new ArrayList<Method>();
    for (int i = 0; i < methods.length; i++) {
      if (methods[i].getName().equals(methodName)) {
        resultList.add(methods[i]);
      }
    }

    Class superClazz = clazz;
    // Ends after Object, whose getSuperclass returns null.
    while (true) {
      superClazz = superClazz.getSuperclass();
      if (superClazz == null)
        break;

      methods = superClazz.getDeclaredMethods();
      for (int i = 0; i < methods.length; i++) {
        if (methods[i].getName().equals(methodName)) {
          resultList.add(methods[i]);
        }
      }
    }
    Method[] result = new Method[resultList.size()];
    resultList.toArray(result);
    return result;
  }

  /**
   * Validate that the parameters we're about to build to pass into groovy script method are compatible.
   * @param targets
   * @param sources
   * @return
   */
  public static boolean areTypesCompatible(Class[] targets, Class[] sources)
  {
    if (targets.length != sources.length)
      return false;

    for (int i = 0; i < targets.length; i++) {
      // A null source matches any target. Assignability is accepted in either direction, so a List
      // source matches an ArrayList parameter and a boxed source matches its primitive.
      if ((sources[i] != null) && (!targets[i].isAssignableFrom(sources[i]))
        && (!targets[i].isAssignableFrom(getPrimitiveClass(sources[i]))) && (!sources[i].isAssignableFrom(targets[i]))) {
        return false;
      }
    }
    return true;
  }

  public static Class<?> getPrimitiveClass(Class<?> wrapper)
  {
    if (Boolean.class.equals(wrapper))
      return Boolean.TYPE;
    if (Character.class.equals(wrapper))
      return Character.TYPE;
    if (Byte.class.equals(wrapper))
      return Byte.TYPE;
    if (Short.class.equals(wrapper))
      return Short.TYPE;
    if (Integer.class.equals(wrapper))
      return Integer.TYPE;
    // BigInteger maps to int, so a BigInteger source is taken as compatible with an int parameter.
    if (BigInteger.class.equals(wrapper))
      return Integer.TYPE;
     
    if (Long.class.equals(wrapper))
      return Long.TYPE;
    if (Float.class.equals(wrapper))
      return Float.TYPE;
    if (Double.class.equals(wrapper))
      return Double.TYPE;
    // Types without a primitive counterpart come back unchanged.
    return wrapper;
  }

  // Overriding methods below to delegate property --------------------------------------------

  public void initForGeneration()
  {
  }

  /**
   * Returns null when no KM-backed generator was set up by generateComponent.
   */
  public String getCustomTemplate(ProcessingType direction, MapPhysicalNode node) throws GenerationException
  {
    if (mComponentGenerator == null)
      return null;
    else
      return mComponentGenerator.getCustomTemplate(direction, node);
  }

  public void insertLines(MapPhysicalNode node, ProcessingType direction, IGeneratorTaskContainer taskContainer,
    Map<String, Object> compKMVarBindings, AbstractSyntaxTree ast, boolean skipExUnitMainLines)
    throws GenerationException, MappingException, AdapterException
  {
    // Without a generator nothing is inserted and no error is raised.
    if (mComponentGenerator != null) {
      mComponentGenerator.insertLines(node, direction, taskContainer, compKMVarBindings, ast, skipExUnitMainLines);
    }
  }

  public OdiRef getOdiRef(MapPhysicalNode physicalNode, SqlQuery inputQuery, GeneratorContext genCtx) throws MappingException,
    AdapterException, GenerationException
  {
    if (mComponentGenerator != null) {
      return mComponentGenerator.getOdiRef(physicalNode, inputQuery, genCtx);
    }
    else
      return null;
  }

  @Override
  public String getASTProcessorMethodName(ProcessingType type, MapPhysicalNode node, IKnowledgeModule compKM)
  {
    return null;
  }
}
