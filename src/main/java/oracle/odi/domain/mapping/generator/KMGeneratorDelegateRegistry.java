/*
 * Keeps a static registry of generator delegate classes for component KMs and works out which
 * delegate class drives generation for a given KM. A static initializer registers the built-in
 * delegates as GeneratorDelegateInfo entries, each taking its component type from the class's
 * GeneratorDelegateClass annotation. getGeneratorDelegateClass looks a KM up in a cache, or else
 * resolves a class from a delegate script, a static class name or a default generator delegate; it
 * then caches the result and registers it if it is new. GeneratorDelegateMetadata reflects over
 * that class and its superclasses to collect ASTProducerMethod-annotated methods, which answer
 * style-map and produced-AST-type queries.
 */
package oracle.odi.domain.mapping.generator;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.odi.domain.adapter.project.IKnowledgeModule;
import oracle.odi.domain.mapping.MappingUtils;
import oracle.odi.domain.mapping.component.km.LKM_SQL_to_Oracle_v2;
import oracle.odi.domain.mapping.component.km.LKM_SQL_to_SQL_v2;
import oracle.odi.domain.mapping.component.km.OracleDatastoreCompKM;
import oracle.odi.domain.mapping.component.km.OracleLookupCompKM;
import oracle.odi.domain.mapping.component.km.OracleOutputSignatureCompKM;
import oracle.odi.domain.mapping.component.km.OraclePivotCompKM;
import oracle.odi.domain.mapping.component.km.OracleTableFunctionCompKM;
import oracle.odi.domain.mapping.component.km.OracleToOracleDblinkCompKM;
import oracle.odi.domain.mapping.component.km.OracleUnpivotCompKM;
import oracle.odi.domain.mapping.component.km.SQLAggregate11gCompKM;
import oracle.odi.domain.mapping.component.km.SQLAggregateCompKM;
import oracle.odi.domain.mapping.component.km.SQLDatastoreCompKM;
import oracle.odi.domain.mapping.component.km.SQLDistinctCompKM;
import oracle.odi.domain.mapping.component.km.SQLExpressionCompKM;
import oracle.odi.domain.mapping.component.km.SQLFileCompKM;
import oracle.odi.domain.mapping.component.km.SQLFilterCompKM;
import oracle.odi.domain.mapping.component.km.SQLInputSignatureCompKM;
import oracle.odi.domain.mapping.component.km.SQLJoinCompKM;
import oracle.odi.domain.mapping.component.km.SQLLookupCompKM;
import oracle.odi.domain.mapping.component.km.SQLOutputSignatureCompKM;
import oracle.odi.domain.mapping.component.km.SQLPivotCompKM;
import oracle.odi.domain.mapping.component.km.SQLSetCompKM;
import oracle.odi.domain.mapping.component.km.SQLSorterCompKM;
import oracle.odi.domain.mapping.component.km.SQLSplitterCompKM;
import oracle.odi.domain.mapping.component.km.SQLSubqueryFilterCompKM;
import oracle.odi.domain.mapping.component.km.SQLToFileCompKM;
import oracle.odi.domain.mapping.component.km.SQLUnpivotCompKM;
import oracle.odi.domain.mapping.exception.MappingException;
import oracle.odi.domain.project.AbstractComponentKM;
import oracle.odi.mapping.generation.AbstractSyntaxTree;
import oracle.odi.mapping.generation.GenerationException;

public class KMGeneratorDelegateRegistry
{
    /*
     * This is the list of generator delegates for all KMs hardcoded "inside" the ODI mapping product.
     */
    private static Set<GeneratorDelegateInfo> mInternalGeneratorDelegateSet = new LinkedHashSet<GeneratorDelegateInfo>();
    /**
     * Maps the key built by getDelegateClassCacheKey to the resolved info; a null value stored
     * here behaves like a miss, because getGeneratorDelegateClass only returns early on a non-null
     * lookup.
     */
    private static Map<String, GeneratorDelegateInfo> mKMDelegateClassCache = new LinkedHashMap<String, GeneratorDelegateInfo>();

    /**
     * The componentType string passed here is replaced by the annotation's componentType inside
     * registerDelegateClass, and the call order becomes the iteration order of the set and of the
     * lists built from it.
     */
    static
    {
        /* all default delegate classes registered here (in mInternalGeneratorDelegateSet) have to have the @GeneratorDelegeClass annotation */
        registerInternalDelegateClass(SQLDatastoreCompKM.class, "DATASTORE"); //$NON-NLS-1$
        // Several classes may share one component type; all of them are returned for a KM of that
        // type, while registering the same class name twice leaves the set unchanged.
        registerInternalDelegateClass(OracleDatastoreCompKM.class, "DATASTORE"); //$NON-NLS-1$
        registerInternalDelegateClass(LKM_SQL_to_Oracle_v2.class, "AP"); //$NON-NLS-1$
        registerInternalDelegateClass(LKM_SQL_to_SQL_v2.class, "AP"); //$NON-NLS-1$
        registerInternalDelegateClass(OracleToOracleDblinkCompKM.class, "AP"); //$NON-NLS-1$

        registerInternalDelegateClass(SQLFileCompKM.class, "FILE"); //$NON-NLS-1$
        registerInternalDelegateClass(SQLToFileCompKM.class, "FILE"); //$NON-NLS-1$

        registerInternalDelegateClass(SQLLookupCompKM.class, "LOOKUP"); //$NON-NLS-1$
        registerInternalDelegateClass(OracleLookupCompKM.class, "LOOKUP"); //$NON-NLS-1$

        registerInternalDelegateClass(SQLOutputSignatureCompKM.class, "OUTPUTSIGNATURE"); //$NON-NLS-1$
        registerInternalDelegateClass(OracleOutputSignatureCompKM.class, "OUTPUTSIGNATURE"); //$NON-NLS-1$

        registerInternalDelegateClass(SQLPivotCompKM.class, "PIVOT"); //$NON-NLS-1$
        registerInternalDelegateClass(OraclePivotCompKM.class, "PIVOT"); //$NON-NLS-1$

        registerInternalDelegateClass(OracleTableFunctionCompKM.class, "TABLEFUNCTION"); //$NON-NLS-1$

        registerInternalDelegateClass(SQLUnpivotCompKM.class, "UNPIVOT"); //$NON-NLS-1$
        registerInternalDelegateClass(OracleUnpivotCompKM.class, "UNPIVOT"); //$NON-NLS-1$

        registerInternalDelegateClass(SQLAggregate11gCompKM.class, "AGGREGATE11G"); //$NON-NLS-1$
        registerInternalDelegateClass(SQLAggregateCompKM.class, "AGGREGATE"); //$NON-NLS-1$
        registerInternalDelegateClass(SQLDistinctCompKM.class, "DISTINCT"); //$NON-NLS-1$
        registerInternalDelegateClass(SQLExpressionCompKM.class, "EXPRESSION"); //$NON-NLS-1$
        registerInternalDelegateClass(SQLFilterCompKM.class, "FILTER"); //$NON-NLS-1$
        registerInternalDelegateClass(SQLInputSignatureCompKM.class, "INPUTSIGNATURE"); //$NON-NLS-1$
        registerInternalDelegateClass(SQLJoinCompKM.class, "JOIN"); //$NON-NLS-1$
        registerInternalDelegateClass(SQLSetCompKM.class, "SET"); //$NON-NLS-1$
        registerInternalDelegateClass(SQLSorterCompKM.class, "SORTER"); //$NON-NLS-1$
        registerInternalDelegateClass(SQLSplitterCompKM.class, "SPLITTER"); //$NON-NLS-1$
        registerInternalDelegateClass(SQLSubqueryFilterCompKM.class, "SUBQUERYFILTER"); //$NON-NLS-1$
    }


    /**
     * Equality and hash use only the delegate class name, so two infos for the same class with
     * different script text or owner count as equal and a set keeps the first one added.
     */
    public static class GeneratorDelegateInfo {
        Class<?>    mDelegateClass = null;
        String    mGroovyScriptText = null;
        String    mDescription = null;
        String mComponentType = null;
        String mGroovyScriptOwner = null;
        
    	public GeneratorDelegateInfo(String componentType, Class<?> delegateClass, String description)
    	{
    		this.mComponentType = componentType;
    		this.mDelegateClass = delegateClass;
    		this.mDescription = description;
    	}
    	public GeneratorDelegateInfo(String componentType, Class<?> delegateClass, String description, String groovyScriptText, String groovyScriptOwner)
    	{
    		this.mComponentType = componentType;
    		this.mDelegateClass = delegateClass;
    		this.mDescription = description;
    		this.mGroovyScriptText = groovyScriptText;
    		this.mGroovyScriptOwner = groovyScriptOwner;
    	}
        /**
         * Leaves the delegate class null, so equals matches this info only against other infos
         * without a class.
         */
        public GeneratorDelegateInfo(String componentType, String scriptText, String description)
        {
            this.mComponentType = componentType;
            this.mGroovyScriptText = scriptText;
            this.mDescription = description;
        }

       public String getComponentType()
    	{
    		return mComponentType;
    	}

    	
		public String getDescription() {
			return this.mDescription;
    	}

    	public Class<?> getDelegateClass()
    	{
    		return this.mDelegateClass;
    	}

		public String getGroovyScriptOwner() {
			return this.mGroovyScriptOwner;
		}
        public String getGroovyScriptText()
        {
            return this.mGroovyScriptText;
        }

		@Override
		public boolean equals(Object otherObj) {
			if (!(otherObj instanceof GeneratorDelegateInfo))
			{
				return false;
			}
			else
			{
				GeneratorDelegateInfo otherInfo = (GeneratorDelegateInfo) otherObj;
				if (this.mDelegateClass == null)
				{
					// ..so for an empty delegate class only equals for another empty delegate class
					return otherInfo.mDelegateClass == null; 
				} else if (otherInfo.mDelegateClass == null)
				{
					// Reached only when this delegate class is non-null, so this always yields
					// false.
					return this.mDelegateClass == null;
				}
				else
				{
					// compare the class names.
					return otherInfo.mDelegateClass.getName().equals(this.mDelegateClass.getName());
				}
			}
		}
		@Override
		public int hashCode() {
			// Hashes the same class name that equals compares, keeping equal infos in the same
			// hash bucket.
			return this.mDelegateClass.getName().hashCode();
		}
		@Override
		public String toString() {
			return "Delegate info: " + this.mDelegateClass.getName();
		}
	}
    
	/**
	 * Holds the producer methods found by reflection on one delegate class; it is rebuilt on every
	 * getGeneratorDelegateMetadata call.
	 */
	public static class GeneratorDelegateMetadata {
		private Class<?> mGeneratorDelegateClass = null;
		private List<AbstractSyntaxTree.MethodInfo> mASTProducerMethodInfos = new ArrayList<AbstractSyntaxTree.MethodInfo>();
		
		public GeneratorDelegateMetadata(Class<?> generatorDelegateClass)
		{
			// A null class leaves an empty method list, so every query on this metadata returns an
			// empty map or null.
			if (generatorDelegateClass == null)
				return;

			this.mGeneratorDelegateClass = generatorDelegateClass;

			// Lists the class's own declared methods before those of each superclass, so an
			// overridden producer method appears once per declaring class with the subclass entry
			// first.
			Method[] methods = getAllMethods(generatorDelegateClass);

			for (Method method : methods)
			{
				AbstractSyntaxTree.ASTProducerMethod ASTProducerMethodAnnotation = method.getAnnotation(AbstractSyntaxTree.ASTProducerMethod.class);
				if (ASTProducerMethodAnnotation != null)
				{
					String styleKey = ASTProducerMethodAnnotation.styleKey();
					IKnowledgeModule.ProcessingType processingType = ASTProducerMethodAnnotation.processingType();
					Class<?> producedASTType = ASTProducerMethodAnnotation.producedASTType();
					this.mASTProducerMethodInfos.add(new AbstractSyntaxTree.MethodInfo(method, styleKey, processingType, producedASTType));
				}
			}
		}

		public Class<?> getGeneratorDelegateClass()
		{
			return this.mGeneratorDelegateClass;
		}


		/**
		 * Maps producer method name to its description for one processing type; when a name
		 * repeats, the first entry found stays unless the later one is declared by the delegate
		 * class itself. Example: delegate D overrides B.build, so D's entry comes first and B's
		 * later entry is skipped because B is not D.
		 */
		public Map<String, String> getGenerationStyleMap(IKnowledgeModule.ProcessingType type) {

			Map<String, String> result = new LinkedHashMap<String, String>();
			for (AbstractSyntaxTree.MethodInfo info : this.mASTProducerMethodInfos)
			{
				if (type == info.getProcessingType())
				{
					// check if the delegate class is the deepest in the delegate classes hierarchy
					String existingDescription = result.get(info.getMethod().getName());
					if (existingDescription != null)
					{
						Class<?> newMethodClass = info.getMethod().getDeclaringClass();
						if (newMethodClass.equals(this.getGeneratorDelegateClass()))
							result.put(info.getMethod().getName(), info.getDescription());
					}
					else
						result.put(info.getMethod().getName(), info.getDescription());
				}
			}
			return result;
		}


		/**
		 * Returns the produced AST type of the first method with the given name and processing
		 * type, which is the one declared closest to the delegate class; returns null if none
		 * matches.
		 */
		public Class<?> getProducedASTType(IKnowledgeModule.ProcessingType type, String producerMethodName) {
			Map<String, String> result = new LinkedHashMap<String, String>();
			for (AbstractSyntaxTree.MethodInfo info : this.mASTProducerMethodInfos)
			{
				if (type == info.getProcessingType())
				{
					String methodName = info.getMethod().getName();
					
					if (methodName != null && methodName.equals(producerMethodName))
						return info.getProducedASTType();
				}
			}
			return null;
		}
		/**
		 * Returns the live list, so changes made by a caller alter this metadata.
		 */
		public List<AbstractSyntaxTree.MethodInfo> getMethodInfos() {
			return this.mASTProducerMethodInfos;
		}
		
	}

    /**
     * Runtime retention is needed because registration reads the annotation through getAnnotation;
     * without it no class would be registered.
     */
    @Retention(value = RetentionPolicy.RUNTIME)
    public @interface GeneratorDelegateClass {
        String componentType();
        String descriptionKey(); // a nls key describing the type of AST the generator delegate creates or gives some details on the abstract script it is able to use
    }


	/**
	 * Registers the nearest annotated class in the hierarchy, starting with delegateClass itself,
	 * and overrides componentType with the annotation's value. Returns null and registers nothing
	 * when no annotated ancestor exists. The KM name is recorded as script owner only when script
	 * text is given.
	 */
	public static GeneratorDelegateInfo registerDelegateClass(Class<?> delegateClass, String componentType,
			String groovyScriptText, String kmName) {

		GeneratorDelegateClass annotation = delegateClass.getAnnotation(GeneratorDelegateClass.class);
		if (annotation == null)
		{
			/*
			 * if a dynamic delegate class has no annotation (in KMs groovyScriptText exists), go up the class hierarchy to find an annotated delegate class
			 */
			Class<?> superClass = delegateClass.getSuperclass();
			// Example: an unannotated script class whose direct superclass is annotated is
			// registered under that superclass, together with the script text.
			while (superClass != null)
			{
				annotation = superClass.getAnnotation(GeneratorDelegateClass.class);
				if (annotation != null)
				{
					delegateClass = superClass;
					break;
				}
				superClass = superClass.getSuperclass();
			}
		}
		// all default registered delegate classes have an annotation -> they will be registered below
		String description = null;
		if (annotation != null)
		{
			description = MappingUtils.getTranslatedString(annotation.descriptionKey());
			componentType = annotation.componentType();
			String groovyScriptOwner = (groovyScriptText != null ? kmName : null);
			GeneratorDelegateInfo result = new GeneratorDelegateInfo(componentType, delegateClass, description, groovyScriptText, groovyScriptOwner);
			// If an entry with the same class name is already present, the set is unchanged, but
			// the new object is still returned to the caller.
			mInternalGeneratorDelegateSet.add(result);
			return result;
		}
		else
		{
			// we should land here ONLY for KMs with dynamic generator delegate scripts
			return null;
		}

	}
	/**
	 * Built-in entries carry no script and no owner, so filterDelegateClass accepts them for every
	 * KM of the matching type.
	 */
	private static GeneratorDelegateInfo registerInternalDelegateClass(Class<?> delegateClass, String componentType)
	{
		return registerDelegateClass(delegateClass, componentType, null, null);
	}
	/**
	 * Read-only view over the live set, so later registrations show through it.
	 */
	public static Set<GeneratorDelegateInfo> getAllGeneratorDelegateClasses() {
		return Collections.unmodifiableSet(mInternalGeneratorDelegateSet);
	}
	/**
	 * Linear search by fully qualified class name; name must be non-null, and null is returned
	 * when nothing matches.
	 */
	public static GeneratorDelegateInfo findGeneratorDelegateClassByName(String name)
	{
		for (GeneratorDelegateInfo info : mInternalGeneratorDelegateSet)
		{
			if (name.equals(info.getDelegateClass().getName()))
				return info;
		}
		return null;
	}

	/**
	 * Collects the registered infos whose component type equals the KM's and that pass
	 * filterDelegateClass; a KM with a null component type gets an empty list.
	 */
	public static List<GeneratorDelegateInfo> getAllGeneratorDelegateClasses(AbstractComponentKM compKM) {
		List<GeneratorDelegateInfo> result = new ArrayList<GeneratorDelegateInfo>();
		for (GeneratorDelegateInfo info : mInternalGeneratorDelegateSet)
		{
			String componentType = compKM.getComponentType();
			if ( componentType != null &&
					componentType.equals(info.getComponentType()) && filterDelegateClass(info, compKM) )
			{
				result.add(info);
			}
		}
		return result;
	}

	/**
	 * INTERNAL METHOD
	 * Filter extender (C)KMs that override their base (C)KM's delegate scripts
	 * @param info
	 * @param compKM
	 * @return true if an extender (C)KM is based on the same KM as the one used for this map component (either directly or indirectly in the extender chain)
	 */
	private static boolean filterDelegateClass(GeneratorDelegateInfo info, AbstractComponentKM compKM) {
		// Walks from compKM up the extender chain. At each step it accepts if the KM's name is the
		// script owner, or if the KM's static delegate class name equals the info's class. It
		// moves to the base KM only while that base has delegate script text. Example: owner X
		// with chain Z→Y→X, each with script: Z and Y fail, then X matches. If Y had no script
		// text, the walk would stop at Z and return false.
		if (info.getGroovyScriptOwner() == null)
			return true;
		else
		{
			String infoName = info.getGroovyScriptOwner();
			// Each pass either returns or moves one step toward the base KM, so the loop ends once
			// the chain runs out.
			for (;;)
			{
				String compKMName = compKM.getName();
				if (compKMName.equals(infoName))
				{
					return true;
				}
				else
				{
					// does the current KM override the delegate info'
					if (compKM.hasStaticDelegateClassName(false) && compKM.getDelegateClassName(false).equals(info.getDelegateClass().getName()))
						return true;
					else
					{
						// go up the "extender" chain of (C)KMs
						if (compKM.getBaseComponentKM() != null && compKM.getBaseComponentKM().getDelegateScriptText(false) != null)
						{
							compKM = compKM.getBaseComponentKM();							
						}
						else
							return false;
					}
				}
				
			}
		}
	}

	/**
	 * Compares Class objects rather than names, so a class of the same name from another class
	 * loader is not found here.
	 */
	public static GeneratorDelegateInfo getGeneratorDelegateClassInfo(Class<?> clazz)
	{
		for (GeneratorDelegateInfo info : mInternalGeneratorDelegateSet)
		{
			if (info.getDelegateClass() != null && info.getDelegateClass().equals(clazz))
			{
				return info;
			}
		}
		return null;
	}


	/**
	 * Reuses an already registered info for the class, or registers one using the KM's script text
	 * and name; the result, even null, is stored under the KM's cache key.
	 */
	private static GeneratorDelegateInfo cacheKMDelegateClass(AbstractComponentKM km, Class<?> delegateClass)
	{
		GeneratorDelegateInfo info = getGeneratorDelegateClassInfo(delegateClass);
		if (info == null)
			info = registerDelegateClass(delegateClass, km.getComponentType(), km.getDelegateScriptText(false), km.getName());

		mKMDelegateClassCache.put(getDelegateClassCacheKey(km), info);
		return info;
	}
	
	/**
	 * Example: KM "K" with delegate class "a.B" and script text gives "K_a.B_true"; with no class
	 * name and no script it gives "Knone_false".
	 */
	private static String getDelegateClassCacheKey(AbstractComponentKM compKM)
	{
		return compKM.getName() + (compKM.getDelegateClassName(true) == null ? "none" : "_" + compKM.getDelegateClassName(true)) + "_" + Boolean.toString(compKM.hasDelegateScriptText(true));
	}

	/**
	 * Resolves in order: cache; delegate script, where the script's delegateClassType variable
	 * wins over the delegate's runtime class; static class name; default generator delegate. Any
	 * class found is cached. A load failure of the static class becomes a GenerationException, and
	 * a null result is not cached, so it is recomputed on the next call.
	 */
	public static GeneratorDelegateInfo getGeneratorDelegateClass(AbstractComponentKM compKM) throws MappingException, GenerationException {

		GeneratorDelegateInfo result = mKMDelegateClassCache.get(getDelegateClassCacheKey(compKM));
		if (result != null)
		{
			return result;
		}
		
		// handle the delegate script case
		IComponentGenerator delegate = null;
		Class<?> delegateClass = null;
		if (compKM.hasDelegateScriptText(true))
		{
            Map<String, Object> variables = new LinkedHashMap<String, Object>();
			delegate = MapComponentGenerator.getGeneratorDelegate(compKM, variables);
			if (delegate != null)
			{
				// getGeneratorDelegate may fill this map, and a value stored under
				// delegateClassType that is not a Class fails this cast.
				delegateClass = (Class<?>)variables.get("delegateClassType");
				if (delegateClass == null)
					delegateClass = delegate.getClass();
			}
		}

		if (delegateClass == null && compKM.getDelegateClassName(true) != null)
		{
			// handle the static delegate class case
			try {
				// Loads and initializes the class by name through the caller's class loader; any
				// failure is wrapped below with the class name.
				delegateClass = Class.forName(compKM.getDelegateClassName(true));
			} catch (Exception ex)
			{
			    throw new GenerationException(
			        String.format("Cannot instantiate static generator delegate class: %s", compKM.getDelegateClassName(true)), 
			        ex, 
			        new Object[0]);
			}
		}

		if (delegateClass == null)
		{
	        // Last resort when neither a script nor a static class name yielded a class; an empty
	        // variables map is passed.
	        delegate = MapComponentGenerator.getGeneratorDelegate(compKM, new LinkedHashMap<String, Object>());
	        if (delegate != null)
	            delegateClass = delegate.getClass();
		}

		if (delegateClass != null)
		{
			result = cacheKMDelegateClass(compKM, delegateClass);
		}
		return result;
	}
	/**
	 * Never returns null: resolution exceptions are printed and handled like a missing delegate,
	 * which produces empty metadata.
	 */
	public static GeneratorDelegateMetadata getGeneratorDelegateMetadata(AbstractComponentKM km) {


		GeneratorDelegateInfo delegateInfo = null;
        try {
            delegateInfo = getGeneratorDelegateClass(km);
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }
		GeneratorDelegateMetadata result;
        if (delegateInfo == null)
        {
            // no generator delegate, still return an (empty) metadata object
            result = new GeneratorDelegateMetadata(null);
        } 
        else 
        {
            result = new GeneratorDelegateMetadata(delegateInfo.getDelegateClass());
        }
		return result;
	}
	/**
	 * Clears only the per-KM cache; registered delegate infos stay in the set.
	 */
	public static void resetGeneratorDelegateCache() {
		mKMDelegateClassCache.clear();
	}


	/**
	 * Walks superclasses only, not interfaces, and includes non-public and overridden methods,
	 * with the class's own methods first.
	 */
	public static Method[] getAllMethods(Class<?> clazz)
	{
		Method[] methods = clazz.getDeclaredMethods();
		List<Method> resultList = new ArrayList<Method>();
		for (int i = 0; i < methods.length; i++)
		{
			resultList.add(methods[i]);
		}

		Class<?> superClazz = clazz;
		while ((superClazz = superClazz.getSuperclass()) != null)
		{
			methods = superClazz.getDeclaredMethods();
			for (int i = 0; i < methods.length; i++)
			{
				resultList.add(methods[i]);
			}
		} 
		Method[] result = new Method[resultList.size()];
		resultList.toArray(result);
		return result;
	}

	/**
	 * Requires a static delegate class name from the extender chain; without one the result is
	 * null. Class.forName only checks that the class loads, and any exception ends in null.
	 */
	public static Class<?> getProducedASTType(AbstractComponentKM compKM, IKnowledgeModule.ProcessingType processingType, String subtype)
	{
		try {
			String staticDelegateClassName = compKM.getDelegateClassName(true); // we have to start with the first extender KM in the extender chain that has a delegate class
			if (staticDelegateClassName == null)
				return null;
			Class<?> generatorDelegateClass = Class.forName(staticDelegateClassName);
			if (generatorDelegateClass != null)
			{
				Class<?> producedASTType = null;
				GeneratorDelegateMetadata delegateMetadata = KMGeneratorDelegateRegistry.getGeneratorDelegateMetadata(compKM);
				if (delegateMetadata != null)
				{
					// The subtype is matched against producer method names for the given
					// processing type.
					producedASTType = delegateMetadata.getProducedASTType(processingType, subtype);
				}
				return producedASTType;
			} else
				return null;
		} catch (Exception e) {
			return null;
		}
	}

}
