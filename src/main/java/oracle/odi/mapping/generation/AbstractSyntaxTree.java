package oracle.odi.mapping.generation;

import com.torrorix.tools.core.SnpsStringTools;

import java.lang.annotation.Annotation;
import java.lang.annotation.Repeatable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Parameter;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;

import oracle.odi.domain.adapter.AdapterBase;
import oracle.odi.domain.adapter.IModelObject;
import oracle.odi.domain.adapter.project.IKnowledgeModule;
import oracle.odi.domain.adapter.project.IProcedureLine;
import oracle.odi.domain.adapter.project.ITemplate;
import oracle.odi.domain.adapter.topology.ILanguage;
import oracle.odi.domain.adapter.topology.ILocation;
import oracle.odi.domain.adapter.topology.ITechnology;
import oracle.odi.domain.mapping.MapConnectorPoint;
import oracle.odi.domain.mapping.MappingUtils;
import oracle.odi.domain.mapping.physical.MapPhysicalNode;
import oracle.odi.mapping.generation.spark.SparkCommand;

/**
 * The base class for all models used by the Code Generation Subsystem.
 * 
 */
public abstract class AbstractSyntaxTree {
    
    public static class MethodInfo {

        private Method method = null;
        private String descriptionKey = null;
        private String returnTypeString = null;
        private IKnowledgeModule.ProcessingType processingType = null;
        private Class<?> producedASTType = null;
        
        public MethodInfo(Method m, String descKey) {
            method = m;
            descriptionKey = descKey;
            this.returnTypeString = m.getReturnType().getName();
        }

        public MethodInfo(Method m, String descKey, IKnowledgeModule.ProcessingType processingType, Class<?> producedASTType) {
            method = m;
            descriptionKey = descKey;
            this.returnTypeString = m.getReturnType().getName();
            this.processingType = processingType;
            this.producedASTType = producedASTType;
        }

        public Method getMethod() {
            return method;
        }

        /**
         * Without a key, methods whose declaring class name contains "OdiRef" get a separate
         * generic text. Otherwise the mapping bundle is tried first, and its echo of the key
         * counts as a miss.
         */
        public String getDescription() {
            // Without a description key, return the generic undocumented message
            if (descriptionKey == null) {
                if (method != null && method.getDeclaringClass().getName().indexOf("OdiRef") >= 0) {
                    // NEED TO SEARCH all parent classes and interfaces for first-level OdiRef classes
                    return MappingUtils.getTranslatedString(
                            "SubstitutionAPIMethod.OdiRef.undocumented");
                }
                // Not an OdiRef - return the general undocumented message
                return MappingUtils.getTranslatedString("SubstitutionAPIMethod.undocumented");
            }
            String mappingResult = MappingUtils.getTranslatedString(descriptionKey);
            // If the translation just returns the key, it is treated as untranslated, and the API
            // bundles are tried instead.
            if (mappingResult != null && mappingResult.length() > 0 && !mappingResult.equals(descriptionKey))
                return mappingResult;
            else
                return getAPIMessage(descriptionKey);
        }
        
        public void setDescriptionKey(String key) {
            descriptionKey = key;
        }

        public String getDescriptionKey() {
            return descriptionKey;
        }

        public IKnowledgeModule.ProcessingType getProcessingType() {
            return processingType;
        }

        public Class<?> getProducedASTType() {
            return producedASTType;
        }

        /**
         * This produces a string like "obj.name(String a, int b)". A null or empty objectName
         * leaves out the prefix. Parameter names are only meaningful if the class was compiled
         * with parameter names kept.
         */
        public String getCallSignature(String objectName) {
            String result = "";
            if (objectName != null && objectName.length() > 0)
                result += objectName + ".";
            
            result += method.getName() + "(";
            Parameter[] params = method.getParameters();
            boolean firstParam = true;

            for (Parameter p : params) {
                if (!firstParam)
                    result += ", ";
                result += p.getType().getSimpleName() + " " + p.getName();
                firstParam = false;
            }
            result += ")";

            return result;
        }

        public String getCallSignatureWithReturnType(String objectName) {
            String result = getCallSignature(objectName);
            
            // Add the return type info as well

            Type genericReturnType = method.getGenericReturnType();
            Type parameterizedType = null;
            String parameterizedTypeName = null;

            if (genericReturnType != null) {
                if (genericReturnType instanceof ParameterizedType) {
                    ParameterizedType parameterizedReturnType = (ParameterizedType)genericReturnType;
                    Type[] actualTypeArgs = parameterizedReturnType.getActualTypeArguments();
                    if (actualTypeArgs != null && actualTypeArgs.length == 1) {
                        parameterizedType = actualTypeArgs[0];
                    }
                }

                // Only a single-argument generic return type whose argument is a concrete Class is
                // shown. It uses the AST class's simple name when metadata exists, for example
                // "List<Join>".
                if (parameterizedType != null) {
                    if (parameterizedType instanceof Class) {
                        String parameterizedASTTypeTag = null;

                        parameterizedTypeName = parameterizedType.getTypeName();
                        Class<?> parameterizedClass = (Class<?>)parameterizedType;

                        ASTMetadata parameterizedASTMetadata = getASTMetadata(parameterizedClass);
                        if (parameterizedASTMetadata != null)
                            parameterizedASTTypeTag = parameterizedASTMetadata.getASTClass().getSimpleName();

                        parameterizedTypeName = (parameterizedASTTypeTag != null) ? parameterizedASTTypeTag : 
                                                    ((Class<?>)parameterizedType).getSimpleName();
                    }
                }

                // Build the return type name, including replacing any generic type with AST version if available

                String returnClassName = method.getReturnType().getSimpleName();
                if (parameterizedTypeName != null)
                    returnClassName += "<" + parameterizedTypeName + ">";

                result += " : " + returnClassName;
            }

            return result;
        }
        
        public String getReturnTypeString() {
            return returnTypeString;
        }

    }
    
    /**
     * This class holds all the information for a given AST class.<br>
     * The class information is:
     * <ul>
     * <li> The AST class type (<code>Class</code>).
     * <li> The template name.
     * <li> The AST class NLS description key.
     * <li> AST classes aggregated within this AST class.
     * <li> AST classes extended by this AST class.
     * <li> AST methods defined in this AST class.
     * </ul>
     */
    public static class ASTMetadata {

        Class<?> mASTClass;
        String mDescriptionKey;
        boolean mIsInternal = false;
        private String mTemplateName = null;
        private List<String>	   mUsesTemplateNames = new ArrayList<String>();
        private List<Class<?>>	   mAggregatedASTClassTypes = new ArrayList<Class<?>>();
        private List<Class<?>>	   mBaseASTClassTypes = new ArrayList<Class<?>>();
        private List<Class<?>>	   mExtendedASTClassTypes = new ArrayList<Class<?>>();
        private List<MethodInfo>   mSubstitutionAPIMethods = new ArrayList<MethodInfo>();
        private Map<String, Class<?>> mSubstitutionVariableTypeMap = new LinkedHashMap<String, Class<?>>();
        private Map<Class<?>, String> mSubstitutionVariableNameMap = new LinkedHashMap<Class<?>,String>();

        public ASTMetadata(Class<?> clazz, String descriptionKey, String templateName) {
            mASTClass = clazz;
            mDescriptionKey = descriptionKey;
            mTemplateName = templateName;
        }
    
        public void setIsInternal(boolean value) {
            mIsInternal = value;
        }
        
        public void addAggregatedASTType(Class<?> clazz) {
            // The guard compares against ASTMetadata.class itself, not against this metadata's AST
            // class.
            if (clazz.equals(this.getClass()))
                return;	// Never add metadata class for the ASTMetadada class itself
            if (!mAggregatedASTClassTypes.contains(clazz))
                mAggregatedASTClassTypes.add(clazz);
        }

        public void addExtendedASTType(Class<?> clazz) {
            if (clazz.equals(this.getClass()))
                return;	// Never add metadata class for the ASTMetadada class itself
            if (!mExtendedASTClassTypes.contains(clazz))
                mExtendedASTClassTypes.add(clazz);
        }

        public void addBaseASTType(Class<?> clazz) {
            if (!mBaseASTClassTypes.contains(clazz))
                mBaseASTClassTypes.add(clazz);
        }

        public void addUsesTemplateName(String usesTemplateName) {
             mUsesTemplateNames.add(usesTemplateName);
        }
        
        public List<String> getUsesTemplateNames() {
            return mUsesTemplateNames;
        }

        public void addSubstitutionAPIMethod(MethodInfo method) {
            mSubstitutionAPIMethods.add(method);
        }
        
        /**
         * Both maps are updated, so a name is looked up by type and a type by name. If a name or
         * type is reused, the later entry replaces the earlier one in its own map only.
         */
        public void addSubstitutionVariableName(String name, Class<?> clazz) {
            mSubstitutionVariableTypeMap.put(name, clazz);
            mSubstitutionVariableNameMap.put(clazz, name);
        }
        
        /**
         * Returns the substitution variable name exposed for a given AST type.
         * <p>
         * It can be used to reference, for example, the <code>IndexMap</code> object
         * used in <code>Join</code> execution unit, through the substitution variable
         * name injected into the template for its <code>Join</code> parent.
         * 
         * @param type AST class type
         * @return Substitution variable name for the given type, or <code>null</code>
         */
        public String getSubstitutionVariableName(Class<?> type) {
            List<Class<?>> processedTypes = new ArrayList<Class<?>>();
            return internalGetSubstitutionVariableName(processedTypes, type);
        }
        
        /**
         * processedTypes prevents infinite recursion when aggregated or extended types refer back
         * to each other. A type already visited yields null.
         */
        private String internalGetSubstitutionVariableName(List<Class<?>> processedTypes, Class<?> type) {
            if (processedTypes.contains(type))
                return null;
                
            processedTypes.add(type);
            String result = mSubstitutionVariableNameMap.get(type);
            if (result == null) {
                List<ASTMetadata> dependentMetadata = getDependencyList();
                for (ASTMetadata dependentMetadata_i : dependentMetadata) {
                    result = dependentMetadata_i.internalGetSubstitutionVariableName(processedTypes, type);
                    if (result != null)
                        break;
                }
            }
             
            return result;
        }

        public Class<?> getSubstitutionVariableType(String name) {
            return mSubstitutionVariableTypeMap.get(name);
        }
        
        public Class<?> getASTClass() {
            return mASTClass;
        }
        
        public String getDescription() {
            return getClassDescription(mASTClass, mDescriptionKey);
        }
        
        public String getTemplateName() {
            return mTemplateName;
        }
        
        public List<Class<?>> getAggregatedASTTypes() {
            return mAggregatedASTClassTypes;
        }
        
        public List<Class<?>> getExtendedASTTypes() {
            return mExtendedASTClassTypes;
        }
        
        public List<Class<?>> getBaseASTTypes() {
            return mBaseASTClassTypes;
        }
        
        public List<MethodInfo> getSubstitutionAPIMethods() {
            return mSubstitutionAPIMethods;
        }
        
        public List<MethodInfo> getSortedSubstitutionAPIMethods() {
            List<MethodInfo> result = new ArrayList<MethodInfo>();
            result.addAll(mSubstitutionAPIMethods);
            
            // Methods are sorted by call signature with no object prefix, which gives a stable
            // order for the dump output.
            Collections.sort(result, new Comparator<MethodInfo>() {
                    public int compare(MethodInfo o1,MethodInfo o2) {
                        String methodName1 = o1.getCallSignature(null);
                        String methodName2 = o2.getCallSignature(null);
                        return methodName1.compareTo(methodName2);
                    }
                });

            return result;
        }

        public List<ASTMetadata> getDependencyList() {
            List<ASTMetadata> result = new ArrayList<ASTMetadata>();

            // Get aggregated class dependencies
            for (Class<?> aggregatedASTType : getAggregatedASTTypes()) {
                ASTMetadata metadata = getASTMetadata(aggregatedASTType);
                if (metadata != null)
                    result.add(metadata);
            }

            // Get extended class dependencies
            for (Class<?> extendedASTType : getExtendedASTTypes()) {
                ASTMetadata metadata = getASTMetadata(extendedASTType);
                if (metadata != null)
                    result.add(metadata);
            }

            return result;
        }
        
        public List<ASTMetadata> getFullDependencyList() {
            List<ASTMetadata> result = new ArrayList<ASTMetadata>();
            internalGetFullDependencyList(result);

            // Sort result by class name
            Collections.sort(result, new Comparator<ASTMetadata>() {
                    @Override
                    public int compare(ASTMetadata o1, ASTMetadata o2) {
                        String tag1 = o1.getASTClass().getSimpleName();
                        String tag2 = o2.getASTClass().getSimpleName();
                        return tag1.compareTo(tag2);
                    }
                });

            return result;
        }
        
        /**
         * The contains check makes this safe against cycles in the dependency graph. Each metadata
         * object is added once, before its dependencies are visited.
         */
        private void internalGetFullDependencyList(List<ASTMetadata> result) {
            if (!result.contains(this)) {
                result.add(this);
                
                // Recursively go up to all the direct dependencies of the references classes
                List<ASTMetadata> directDependencies = getDependencyList();
                for (ASTMetadata astMeta : directDependencies) {
                    astMeta.internalGetFullDependencyList(result);
                }
            }
        }
        
        public List<ASTMetadata> getSortedDependencyList() {
            List<ASTMetadata> result = new ArrayList<ASTMetadata>();
            result.addAll(getDependencyList());
            
            // Sort by class name
            Collections.sort(result, new Comparator<ASTMetadata>() {
                    @Override
                    public int compare(ASTMetadata o1, ASTMetadata o2) {
                        String tag1 = o1.getASTClass().getSimpleName();
                        String tag2 = o2.getASTClass().getSimpleName();
                        return tag1.compareTo(tag2);
                    }
                });
    
            return result;
        }
        
        public String getTreeText(ASTMetadata topLevelASTMetadata) {
            String result = mASTClass.getSimpleName();

            // Get the substitution variable map for the given template
            if (topLevelASTMetadata != null) {
                String substitutionVarName = topLevelASTMetadata.getSubstitutionVariableName(mASTClass);
                // If substition variable is found, add to the result tag
                if (substitutionVarName != null)
                    result += " (" + substitutionVarName + ")";
            }
            
            return result;
        }
        
        /**
         * This looks at the top-level metadata and then at its direct dependencies, each of which
         * searches recursively. A miss gives "" rather than null.
         */
        public String getSubstitutionVariableName(ASTMetadata topLevelASTMetadata) {
            String result = null;
            
            if (topLevelASTMetadata != null) {
                // Get the substitution variable map for the given template
                result = topLevelASTMetadata.getSubstitutionVariableName(mASTClass);

                //  If substitution variable name is not found, then look in dependencies
                if (result == null) {
                    // See if any of the dependencies contain the required substitution variable
                    List<ASTMetadata> dependentASTMetas = topLevelASTMetadata.getDependencyList();
                    for (ASTMetadata dependentASTMeta : dependentASTMetas) {
                        result = dependentASTMeta.getSubstitutionVariableName(mASTClass);
                        if (result != null)
                            break;
                    }
                }
            }
            
            if (result == null || result.length() == 0) {
                result = "";
            }
            
            return result;
        }
        
        public boolean isInternal() {
            return mIsInternal;
        }
        
        @Override
        public String toString() {
            return "[" + mASTClass.getSimpleName() + "]";
        }
        
        public String dumpMetadata(boolean dumpBaseClassMethods) {
            StringBuilder dumpInfo = new StringBuilder("");
            dumpInfo.append("AST Class info: " + getTreeText(this)+"\n"+getDescription());
            if (isInternal()) {
                dumpInfo.append("\n@odiInternal");
            }
            dumpInfo.append("\nAST Substitution API Methods:");
            String classTag = getASTClass().getSimpleName();
            
            // Write each substitution API method info
            for (MethodInfo methodInfo : getSortedSubstitutionAPIMethods()) {
                // When dumpBaseClassMethods is false, only methods declared directly on this AST
                // class are written.
                if ((dumpBaseClassMethods) || (methodInfo.getMethod().getDeclaringClass().equals(getASTClass()))) {
                    dumpInfo.append("\n" + methodInfo.getMethod().getName() + "\n\t" + 
                                    methodInfo.getCallSignatureWithReturnType(null) + "\n\t" + 
                                    getTabbedDescription(methodInfo.getDescription()));
                }
            }

            return dumpInfo.toString();
        }        
    }

    protected static String getTabbedDescription(String description) {
        // Replace any html <br> tags with tabbed newlines
        return description.replace("<br>", "\n\t");
    }
    
    protected static Map<Class<?>, ASTMetadata> sASTMetadataCache = new LinkedHashMap<Class<?>, ASTMetadata>();
    public static final String AST_PROP_TEMPLATE_UTILS = "AST_PROP_TEMPLATE_UTILS";
    
    public static ASTMetadata getASTMetadata(String astClassName) {
        if (astClassName == null)
            return null;
        Class<?> astClassType = null;
        try {
            astClassType = Class.forName(astClassName);
            return getASTMetadata(astClassType);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    public static String getAPIMessage(String key) {       
        if (key == null)
            return MappingUtils.getTranslatedString("SubstitutionAPIMethod.undocumented");
        // Keys starting with "Substitution" are read from the substitution bundle first, then from
        // the mapping bundle. Empty or "Undocumented" results fall through. All other keys use the
        // public API bundle.
        if (key.startsWith("Substitution")) {
            String result = getSubstitutionAPIMessage(key);
            if (result == null || result.length() == 0 || "Undocumented".equals(result)) {
                // Search in other bundles
                String mappingResult = MappingUtils.getTranslatedString(key);
                if (mappingResult != null && mappingResult.length() > 0 && !mappingResult.equals(key)) {
                    result = mappingResult;
                }
            }
            return result;
        }
        else {
            return getPublicAPIMessage(key);
        }
    }

    /**
     * A missing bundle or key gives "" rather than an exception.
     */
    public static String getSubstitutionAPIMessage(String key) {       
        ResourceBundle substitutionAPIBundle = null;
        try {
            substitutionAPIBundle = ResourceBundle.getBundle("oracle.odi.mapping.generation.resources.substitutionAPIMessages", Locale.getDefault());
            return substitutionAPIBundle.getString(key);
        } catch (MissingResourceException e) {
            return "";
        }
    }

    public static String getPublicAPIMessage(String key) {       
        ResourceBundle publicAPIBundle = null;
        try {
            publicAPIBundle = ResourceBundle.getBundle("oracle.odi.core.resources.publicAPIMessages", Locale.getDefault());
            return publicAPIBundle.getString(key);
        } catch (MissingResourceException e) {
            return "";
        }
    }

    public static ASTMetadata getASTMetadata(Class<?> astClassType) {
        if (astClassType == null)
            return null;
        String classTag = astClassType.getSimpleName();

        // Results are cached per class and never evicted. The cache is a plain LinkedHashMap with
        // no synchronization. A class is only stored once its metadata is fully built.
        ASTMetadata result = sASTMetadataCache.get(astClassType);
        if (result != null)
            return result;

        // Get the template name and NLS description key from the class annotations
        String templateName = null;
            
        KMTemplate kmTemplate = astClassType.getAnnotation(KMTemplate.class);
        if (kmTemplate != null)
            templateName = kmTemplate.name();
        else
            templateName = astClassType.getSimpleName();
            
        String descriptionKey = null;
        String substitutionVariableName = null;
        boolean isConverted = false;
        
        ASTClass astClass = astClassType.getAnnotation(ASTClass.class);
        if (astClass != null) {
            descriptionKey = astClass.descriptionKey();
            isConverted = astClass.isConverted();
        }

        // When both annotations are present, @MappingASTClass wins, because it is read second and
        // overwrites the description key.
        MappingASTClass mappingAstClass = astClassType.getAnnotation(MappingASTClass.class);
        if (mappingAstClass != null) {
            descriptionKey = mappingAstClass.descriptionKey();
            substitutionVariableName = mappingAstClass.substitutionVariableName();
            isConverted = mappingAstClass.isConverted();
        }
        
        String description = getClassDescription(astClassType, descriptionKey);
        result = new ASTMetadata(astClassType, descriptionKey, templateName);

        // A class whose resolved description is exactly "@odiInternal" is flagged as internal.
        // That flag is what dumpMetadata reports.
        if ("@odiInternal".equals(description)) {
            result.setIsInternal(true);
        }

        UsesTemplate[] usesTemplates = astClassType.getAnnotationsByType(UsesTemplate.class);
        if (usesTemplates != null) {
            for (UsesTemplate usesTemplate : usesTemplates) {
                String usesTemplateName = usesTemplate.name();
                result.addUsesTemplateName(usesTemplateName);
            }
        }

        // Process extended ASTType declarations
        
        ExtendedASTClass[] extendedASTClasses = astClassType.getAnnotationsByType(ExtendedASTClass.class);
        if (extendedASTClasses != null) {
            // The extended type's metadata is built recursively here so that it is in the cache.
            // The returned value itself is not used.
            for (ExtendedASTClass extendedClass : extendedASTClasses) {
                Class<?> extendedType = extendedClass.type();
                result.addExtendedASTType(extendedType);
                
                // Make sure recursive call has been done to get full type definition for extended type
                ASTMetadata extendedASTMeta = getASTMetadata(extendedType);
            }
        }
        
        try {
            // Use reflection to determine the aggregated classes for this AST class
            // - Look for the <code>Class</code> object for any field that is itself an AST class
            // - When a field's type is a Collection or Array, extract the aggregated class object from the parameter info
            List<java.lang.reflect.Field> fields = getAllFields(astClassType);    // includes fields defined in parent classes

            // Collection fields count by their single element type, when that type is a concrete
            // Class. Array fields count by their component type. Wildcard or generic element types
            // leave the field's own type in place.
            for (java.lang.reflect.Field field : fields) {
                Class<?> fieldType = field.getType();
                if (fieldType != null) {
                    if (Collection.class.isAssignableFrom(fieldType)) {
                        Type genericFieldType = field.getGenericType();

                        if(genericFieldType instanceof ParameterizedType){
                            ParameterizedType aType = (ParameterizedType) genericFieldType;
                            Type[] fieldArgTypes = aType.getActualTypeArguments();

                            if (fieldArgTypes.length == 1 && (fieldArgTypes[0] instanceof Class)) {
                                fieldType = (Class<?>)fieldArgTypes[0];
                            }
                        }
                    }
                    else if (fieldType.isArray()) {
                        fieldType = fieldType.getComponentType();
                    }
                    
                    if (isASTClass(fieldType))
                        result.addAggregatedASTType((Class<?>)fieldType);
                }
            }

            // Use reflection to determine base class with AST annotation for this AST class
            Set<Class<?>> superClazzes = new LinkedHashSet<Class<?>>();
            getInheritance(astClassType, superClazzes);
            for (Class<?> superClazz : superClazzes) {
                // If the base class is also an annotated AST class, then add it to the list of base AST classes
                if (isASTClass(superClazz))
                    result.addBaseASTType((Class<?>)superClazz);
            }

            // Process all "substitution variable" declarations

            SubstitutionVariable[] substitutionVariables = astClassType.getAnnotationsByType(SubstitutionVariable.class);
            for (SubstitutionVariable subVar : substitutionVariables)
                result.addSubstitutionVariableName(subVar.name(), subVar.type());

            // Process each public method in this AST class, to determine if it is a
            // substitution API method or not
            // (Use reflection to get list of public methods for this AST class)

            Map<String, Map<String, String>> methodSignatureMap = new LinkedHashMap<String, Map<String, String>>();
            
            Set<Method> publicMethods = new LinkedHashSet<Method>();
            Method[] publicMethodArray = astClassType.getMethods();
            for (Method publicMethod : publicMethodArray)
                publicMethods.add(publicMethod);
            
            // For an interface, the methods of its direct superinterfaces are also added. The set
            // removes duplicates among Method objects that are equal.
            if (astClassType.isInterface()) {
                Class<?>[] superInterfaces = astClassType.getInterfaces();
                for (Class<?> superInterface : superInterfaces) {
                    publicMethodArray = superInterface.getMethods();
                    for (Method publicMethod : publicMethodArray)
                        publicMethods.add(publicMethod);
                }
            }

            // This first pass only collects the signature of every overload, grouped by method
            // name. The NLS suffixes can only be derived once the whole set of overloads for a
            // name is known.
            for (Method m : publicMethods) {
                String methodName = m.getName();
                if ("getFlexFieldValue".equals(methodName)) {
                    int stop = 0;
                }
                
                Map<String, String> keyMap = methodSignatureMap.get(methodName);
                if (keyMap == null) {
                    keyMap = new LinkedHashMap<String, String>();
                    methodSignatureMap.put(methodName, keyMap);
                }
                
                // Put the method signature string in the keyMap with a null suffix value
                // - this will be updated later
                keyMap.put(getSignatureString(m), null);
            }
            
            List<String> processedMethodNames = new ArrayList<String>();
            for (Method m : publicMethods) {
                SubstitutionAPIMethod apiMethod = m.getAnnotation(SubstitutionAPIMethod.class);
                String methodName = m.getName();
                if ("getFlexFieldValue".equals(methodName)) {
                    int stop = 0;
                }
                
                Map<String, String> keyMap = methodSignatureMap.get(methodName);
                
                // Suffixes are generated once per method name, the first time any overload with
                // that name is seen. The first pass has already collected every overload's
                // signature into this keyMap, so all overloads are covered.
                if (!processedMethodNames.contains(methodName)) {
                    generateNLSKeySuffixes(keyMap);
                    processedMethodNames.add(methodName);
                }
                
                // A method qualifies either by the shape of its signature or by carrying
                // @SubstitutionAPIMethod. The shape check is passed false, so the class's
                // isConverted flag plays no part here.
                if (isSubstitutionAPIMethod(false, m) ||
                    (apiMethod != null)) {
                    String descKey = null;
                    if (apiMethod != null) {
                        descKey = apiMethod.descKey();
                    }
                    MethodInfo info = new MethodInfo(m, descKey);
                    
                    String suffix = keyMap.get(getSignatureString(m));

                    String prefix = "SubstitutionAPIMethod";
                    String methodDescription = getAPIMethodDescription(info, prefix, suffix);
                    // The "SubstitutionAPIMethod" key family is tried first, and "PublicAPIMethod"
                    // only when it returns nothing.
                    if (methodDescription == null || methodDescription.length() == 0) {
                        prefix = "PublicAPIMethod";
                        methodDescription = getAPIMethodDescription(info, prefix, suffix);
                    }
                    
                    // Don't include the API methods for this AST if marked as @odiInternal
                    if ("@odiInternal".equals(methodDescription)) {
                        continue;
                    }
                    
                    result.addSubstitutionAPIMethod(info);
                }
            }
        }
        catch (Exception ex) {
            // Reflection failures are rethrown unchecked. The class is then not cached, so the
            // next call rebuilds it from scratch.
            throw new RuntimeException(ex);
        }
        
        // Now, scan the aggregated classes to see if any of them have extension
        // classes. If so, then add each extension class to the aggregation list
        // so that all metadata for the extension classes are loaded
        List<Class<?>> includedAsts = new ArrayList<Class<?>>();
        includedAsts.addAll(result.getAggregatedASTTypes());
        
        // This iterates over a copy of the aggregated list, because addAggregatedASTType changes
        // the underlying list. Types added here are not scanned again for their own extensions.
        for (Class<?> includedAst : includedAsts) {
            ExtendedASTClass[] extendedAstClasses = includedAst.getAnnotationsByType(ExtendedASTClass.class);
            for (ExtendedASTClass extendedCommand : extendedAstClasses) {
                Class<?> extendedCommandType = extendedCommand.type();
                
                result.addAggregatedASTType(extendedCommandType);
            }
        }
        
        sASTMetadataCache.put(astClassType, result);
        return result;
    }
    
    /**
     * This collects the superclass chain and all interfaces, including superinterfaces. The Set
     * removes repeats, for example an interface reached along two paths.
     */
    private static void getInheritance(Class<?> in, Set<Class<?>> result) {
        Class<?> superclass = getSuperclass(in);
        if (superclass != null) {
            result.add(superclass);
            getInheritance(superclass, result);
        }
        
        getInterfaceInheritance(in, result);
    }
    
    private static void getInterfaceInheritance(Class<?> in, Set<Class<?>> result) {
        for (Class<?> c : in.getInterfaces()) {
            result.add(c);
            getInterfaceInheritance(c, result);
        }
    }

    private static Class<?> getSuperclass(final Class<?> in) {
        if (in == null)
            return null;
        // For an array type, other than Object[], this returns the innermost component type, for
        // example int[][] gives int.
        if (in.isArray() && in != Object[].class) {
            Class<?> type;
            for (type = in.getComponentType(); type.isArray(); type = type.getComponentType());
            return type;
        }
        return in.getSuperclass();
    }

    private static List<java.lang.reflect.Field> getAllFields(Class<?> clazz) {
        List<java.lang.reflect.Field> result = new ArrayList<java.lang.reflect.Field>();
        internalGetAllFields(result, clazz);

        return result;
    }

    private static void internalGetAllFields(List<java.lang.reflect.Field> result, Class<?> clazz) {
        // Get the fields of this class
        java.lang.reflect.Field[] resultArray = clazz.getDeclaredFields();
        if (resultArray != null) {
            for (int i=0, il=resultArray.length; i < il; i++) {
                result.add(resultArray[i]);
            }
        }
        
        // Recursively get the fields of each parent class, all the way up to the highest class
        Class<?> superClazz = clazz.getSuperclass();
        if (superClazz != null) {
            internalGetAllFields(result, superClazz);
        }
    }

    private static <T extends Annotation> List<T> getAllAnnotationsByType(Class<?> theClass, Class<T> annotationClass) {
        List<T> result = new ArrayList<T>();
        
        internalGetAllAnnotationsByType(result, theClass, annotationClass);

        return result;
    }

    private static <T extends Annotation> void internalGetAllAnnotationsByType(List<T> result, Class<?> theClass, Class<T> annotationClass) {
        // Get the annotations from this class
        T[] resArray = theClass.getAnnotationsByType(annotationClass);
        if (resArray != null) {
            for (int i = 0; i < resArray.length; i++) {
                result.add(resArray[i]);
            }
        }

        // Continue getting annotations from superclass
        Class<?> superClazz = theClass.getSuperclass();
        if (superClazz != null) {
            internalGetAllAnnotationsByType(result, superClazz, annotationClass);
        }
    }
        
    /**
     * Builds a signature from the simple parameter type names, for example "(String,int)". Nested
     * class names have "$" turned into ".", because "$" cannot appear in an NLS key.
     */
    private static String getSignatureString(Method m) {
        Class<?>[] paramTypes = m.getParameterTypes();
        String result = "(";
        for (Class<?> paramType : paramTypes) {
            if (result.length() > 1)
                result += ",";
            // Just use class name, without package name
            String paramTypeName = paramType.getName().substring(paramType.getName().lastIndexOf(".")+1);
            // If the class name contains a dollar sign, then the NLS key cannot contain 
            // the dollar sign since it is an invalid NLS key character
            if (paramTypeName.indexOf("$") != -1)
                paramTypeName = paramTypeName.replaceAll("\\$", "\\.");
                
            result += paramTypeName;
        }
        result += ")"; 
        return result;
    }

    private static boolean hideUnconvertedASTClasses(Class<?> astClass) {
        // Only hide the unconverted classes in the 'generation.spark' package,
        // unless the show_unconverted_km environment variable is set to TRUE
        if ((astClass.getPackage() != null) && 
             astClass.getPackage().getName().equals("oracle.odi.mapping.generation.spark")) {
            String showUnconverted = System.getenv("show_unconverted_km");
            if (showUnconverted == null || !showUnconverted.equalsIgnoreCase("TRUE"))
                return true;
        }
        
        return false;
    }

    private static void generateNLSKeySuffixes(Map<String, String> keyMap) {
        
        int numSignatures = keyMap.size();
        List<String> keyList = new ArrayList<String>(keyMap.keySet());

        for (String signature : keyList) {
            String signatureKey = convertSignatureToKey(signature);
            String suffix = (signatureKey == "") ? "" : "_"+signatureKey;
            keyMap.put(signature, suffix);
        }
    }
    
    /**
     * Strips the commas, spaces and outer parentheses, so "(String,int)" becomes "Stringint" and
     * "()" becomes "".
     */
    private static String convertSignatureToKey(String signature) {
        
        
        String result = signature;
        result = result.replace(",", "");
        result = result.replace(" ", "");
        
        if (result.startsWith("("))
            result = result.substring(1);
        if (result.equals(")"))
            result = "";
        else if (result.endsWith(")"))
            result = result.substring(0, result.length()-1);
        return result;
    }
    
    private static String getNLSKey(String methodTypeQualifierStr, String className, String methodName, String suffix) {
        String dotStr = ".";
        return methodTypeQualifierStr + dotStr + className + dotStr + methodName + suffix;
    }
    
    // Dynamically load and getASTMetadata() the <code>AbstractSyntaxTree</code>
    // sub-classes in the given language.
    public static void loadASTCache(ILanguage language) {
        if (language != null) {
            // Only SQL, PYTHON and PIGLATIN preload root AST classes. The other listed languages,
            // and unknown ones, load nothing.
            if (language.getName().equals("SQL")) {
                getASTMetadata(SqlInsertStatement.class);
                getASTMetadata(SqlUpdateStatement.class);
                getASTMetadata(SqlMergeStatement.class);
            }
            else if (language.getName().equals("PYTHON")) {
                    getASTMetadata(SparkCommand.class);
            }
            else if (language.getName().equals("JAVA") ||
                       language.getName().equals("GROOVY") ||
                         language.getName().equals("JYTHON")) {
            }
            else if (language.getName().equals("PIGLATIN")) {
                getASTMetadata(PigCommand.class);
            }
            else if (language.getName().equals("SAP") ||
                     language.getName().equals("SQL_FILE")) {
            }
        }
    }
    
    /**
     * Returns the first cached class whose template name matches. The result therefore depends on
     * which classes were already loaded, in insertion order.
     */
    public static Class<?> getASTClassForTemplate(ITemplate template, AdapterBase adapter) {

        ILanguage language = adapter.getLanguage(template.getBaseLanguageName());
        AbstractSyntaxTree.loadASTCache(language);
        
        // Go through the list of loaded ASTMetadata objects, and return the ASTClass
        // that matches the template name
        for (ASTMetadata metadata : sASTMetadataCache.values()) {
            if (template.getName().equals(metadata.getTemplateName())) {
                return metadata.getASTClass();
            }
        }
        
        return null;
    }

    public static String getDescription(Class<?> astClass, ASTClass astClassAnnotation) {
        String nlsKey = astClassAnnotation == null ? null: astClassAnnotation.descriptionKey();
        return getClassDescription(astClass, nlsKey);
    }
    
    /**
     * The lookup order is: the NLS key, then "SubstitutionAPI.<SimpleName>", then
     * "PublicAPI.<SimpleName>", each also walking up the superclasses. The result is never null.
     */
    public static String getClassDescription(Class<?> astClass, String nlsKey) {
        String result = null;

        if (nlsKey != null && nlsKey.length() > 0) {
            // First, read from the new NLS file
            result = MappingUtils.getTranslatedString(nlsKey);
            // No translation yet: fall back to the API message bundles
            if (result.equals(nlsKey))
                result = null;
        }
            
        if (result == null || result.length() == 0) {
            result = getAPIClassDescription(astClass, "SubstitutionAPI");
        }
        if (result == null || result.length() == 0) {
            result = getAPIClassDescription(astClass, "PublicAPI");
        }
        
        if (result == null)
            result = "";
        
        return result;
    }
    
    public static String getClassDescription(Class<?> astClass, MappingASTClass astClassAnnotation) {
        String nlsKey = astClassAnnotation == null ? null: astClassAnnotation.descriptionKey();
        return getClassDescription(astClass, nlsKey);
    }
    
    public static String getAPIClassDescription(Class<?> astClass, String prefix) {
        String nlsKey = prefix + "." + astClass.getSimpleName();
        String result = getAPIMessage(nlsKey);
        
        if (result == null || result.length() == 0) {
            // This is probably a model class that inherits documentation from base model class
            Class<?> astBaseClass = astClass.getSuperclass();
            
            // Recursively look up the base classes to find documentation in auto-gen manner
            while (astBaseClass != null) {
                String key = prefix + "." + astBaseClass.getSimpleName();
                result = getAPIMessage(key);                
                if (result != null && result.length() > 0)
                    return result;
                
                astBaseClass = astBaseClass.getSuperclass();
            }
        }
        return result;
    }
    
    public static String getAPIMethodDescription(MethodInfo astMethodInfo, String prefix, String suffix) {
        Method astMethod = astMethodInfo.getMethod();
        String nlsKey = getNLSKey(prefix, astMethod.getDeclaringClass().getSimpleName(), astMethod.getName(), 
                                   suffix == null ? "" : suffix);
        
        String result = getAPIMessage(nlsKey);

        // The lookup order is: the declaring class, then each superclass in turn, then the
        // declaring class's direct interfaces only. The literal "Undocumented" counts as a miss,
        // so the search goes on past it.
        if (result == null || result.length() == 0 || "Undocumented".equals(result)) {
            // This is probably an OdiRef model class that inherits documentation from base model class

            // First, recursively look up the base classes to find documentation in auto-gen manner

            Class<?> astClass = astMethod.getDeclaringClass().getSuperclass();            
            String methodName = astMethod.getName();
            while (astClass != null) {
                // Here the raw suffix is passed, which may be null, unlike the first lookup, which
                // maps null to "". A null suffix would produce a key ending in "null".
                nlsKey = getNLSKey(prefix, astClass.getSimpleName(), methodName, suffix);
                result = getAPIMessage(nlsKey);                
                if (result != null && result.length() > 0 && !"Undocumented".equals(result))
                    break;
                
                astClass = astClass.getSuperclass();
            }
            
            if (result == null || result.length() == 0 || "Undocumented".equals(result)) {
                // No documentation for parent class(es) - process interfaces
                // If nothing found, repeat lookup for all inherited interfaces
                astClass = astMethod.getDeclaringClass();
                Class<?>[] interfaces = astClass.getInterfaces();
                
                for (Class<?> intfc : interfaces) {
                    nlsKey = getNLSKey(prefix, intfc.getSimpleName(), methodName, suffix);
                    result = getAPIMessage(nlsKey);                
                    if (result != null && result.length() > 0 && !"Undocumented".equals(result))
                        break;
                }
            }
        }
        // Records the key that matched, so later getDescription calls resolve through it. When
        // nothing matched, nlsKey still holds the last key tried, but it is not stored.
        if (result != null && result.length() > 0)
            astMethodInfo.setDescriptionKey(nlsKey);
        
        return result;
    }
    
    public static boolean isSubstitutionAPIMethod(Class<?> c, Method m) {
        boolean isConverted = false;
        // Read the isConverted flag from the ASTClass annotation, if any
        ASTClass astClass = c.getAnnotation(ASTClass.class);
        if (astClass != null) {
            isConverted = astClass.isConverted();
        }
        
        return isSubstitutionAPIMethod(isConverted, m);
    }
    
    public static boolean isSubstitutionAPIMethod(boolean isClassConverted, Method m) {
        SubstitutionAPIMethod apiMethod = m.getAnnotation(SubstitutionAPIMethod.class);
        if (apiMethod != null)
            return true;

        // If this is a native or final method defined in the <code>Object</code> class,
        // return false
        Class<?> declaringClass = m.getDeclaringClass();
        if (declaringClass.equals(Object.class)) {
            if (Modifier.isNative(m.getModifiers()) || Modifier.isFinal(m.getModifiers()))
                return false;
        }

        // Check if the method's return type is a Model object or a java primitive (eligible for substitution)

        boolean returnTypeOK = false;
        boolean parametersOK = false;
        Class<?> returnType = m.getReturnType();
        
        Type genericReturnType = m.getGenericReturnType();
        Type parameterizedType = null;

        // A void return is accepted only when the method name does not start with "set". This
        // keeps setters out of the substitution API.
        if (returnType.isPrimitive() && !void.class.equals(returnType)) {
            returnTypeOK = true;
        }
        else if (returnType.isEnum()) {
            returnTypeOK = true;
        }
        else if (IModelObject.class.isAssignableFrom(returnType)) {
            returnTypeOK = true;
        }
        else if (Collection.class.isAssignableFrom(returnType)) {
            // Make sure the return value is a collection of model objects or primitives/String
            if (genericReturnType instanceof ParameterizedType) {
                ParameterizedType parameterizedReturnType = (ParameterizedType)genericReturnType;
                Type[] actualTypeArgs = parameterizedReturnType.getActualTypeArguments();
                // A Collection return qualifies only with exactly one type argument, which must be
                // String, an AST type or an IModelObject class. A raw Collection is rejected.
                if (actualTypeArgs != null && actualTypeArgs.length == 1) {
                    parameterizedType = actualTypeArgs[0]; 
                    if (parameterizedType.equals(String.class) ||
                        isASTType(parameterizedType) ||
                        (parameterizedType instanceof Class && 
                          IModelObject.class.isAssignableFrom((Class<?>)parameterizedType))) {
                        returnTypeOK = true;
                    }
                }
            }
        }
        else if (String.class.equals(returnType)) {
            returnTypeOK = true;
        }
        else if (Object.class.equals(returnType)) {
            returnTypeOK = true;
        }
        else if (isASTType(returnType)) {        // Allow return types that are AST types
            returnTypeOK = true;
        }
        else if (void.class.equals(returnType) && 
                 !m.getName().startsWith("set")) {
            returnTypeOK = true;
        }

        if (m.getParameterCount() == 0) {
            parametersOK = true;
        }
        else {
            // Check each parameter to make sure it is an allowed type
            Parameter[] params = m.getParameters();
            parametersOK = true;
            // Every parameter must be a String, primitive, enum, AST type or IModelObject. A
            // single bad parameter rejects the method.
            for (Parameter p : params) {
                if (!isValidParameterForASTMethod(p))
                    parametersOK = false;
            }
        }
            
        return returnTypeOK && parametersOK;
    }

    private static boolean isValidParameterForASTMethod(Parameter p) {
        Class<?> paramType = p.getType();

        if (String.class.equals(paramType))
            return true;
        
        if (paramType.isPrimitive())
            return true;
        
        if (paramType.isEnum())
            return true;
        
        if (isASTType(paramType))
            return true;
        
        if (IModelObject.class.isAssignableFrom(paramType)) {
            return true;
        }
        
        return false;
    }

    public static boolean isASTClass(Class<?> clazz) {
        return isASTClass(clazz, false);
    }

    public static boolean isASTClass(Class<?> clazz, boolean substitutionAPIOnly) {
        if (clazz == null)
            return false;
        // AbstractSyntaxTree subclasses and @ASTClass / @MappingASTClass classes are AST classes
        if (AbstractSyntaxTree.class.isAssignableFrom(clazz))
            return true;
        
        ASTClass astClass = clazz.getAnnotation(ASTClass.class);
        if (astClass != null)
            return true;

        MappingASTClass mappingAstClass = clazz.getAnnotation(MappingASTClass.class);
        if (!substitutionAPIOnly && mappingAstClass != null)
            return true;

        // If class is of any IModelObject type, then return true.
        if (!substitutionAPIOnly && IModelObject.class.isAssignableFrom(clazz))
            return true;
        
        return false;
    }
    
    public static boolean isASTType(Type javaType) {

        if (javaType instanceof Class) {
            return isASTClass((Class<?>)javaType);
        }
        
        return false;
    }

    public static List<String> getDependentTemplateNames(Class<?> astClassType) {
        List<String> result = new ArrayList<String>();
        List<Class<?>> processedTypes = new ArrayList<Class<?>>();
        
        getDependentTemplateNames(astClassType, processedTypes, result);
        
        return result;
    }
    
    /**
     * processedTypes stops cycles. Templates are gathered depth-first from aggregated types, then
     * from base types. The uses-template names are appended twice, so the result may hold
     * duplicates.
     */
    private static void getDependentTemplateNames(Class<?> astClassType, List<Class<?>> processedTypes, List<String> result) {
        if (processedTypes.contains(astClassType))
            return;
        
        ASTMetadata astMeta = getASTMetadata(astClassType);
        
        if (astMeta != null)
            result.add(astMeta.getTemplateName());
        
        processedTypes.add(astClassType);
        
        if (astMeta != null) {
            // Get all aggregated ASTClasses referenced by the AST classes, and call
            // recursively to process aggregated classes as well.
            List<Class<?>> astTypes = astMeta.getAggregatedASTTypes();
            for (Class<?> astType : astTypes) {
                getDependentTemplateNames(astType, processedTypes, result);
            }

            result.addAll(astMeta.getUsesTemplateNames());

            // Process all extended (base) classes, and add those templates to the list also
            List<Class<?>> baseAstTypes = astMeta.getBaseASTTypes();
            for (Class<?> astType : baseAstTypes) {
                getDependentTemplateNames(astType, processedTypes, result);
            }

            result.addAll(astMeta.getUsesTemplateNames());
        }
    }


    public enum LogCounter {
        DELETE("D"), DELETE_LOCAL("d"), ERROR("E"), UPDATE("U"), 
        UPDATE_LOCAL("u"), INSERT("I"), INSERT_LOCAL("i"), 
        NONE(null);
        

        private String persistedValue;
        
        LogCounter(String persistedValue) {
            this.persistedValue = persistedValue;
        }
        
        public String getPersistedValue(){
            return persistedValue;
        }
    }

    /**
     * Annotation used to declare a mapping AST class, with its NLS description
     * key and the substitution variable name it is exposed under.
     */
    @Retention(RetentionPolicy.RUNTIME)
    public @interface MappingASTClass {

        String descriptionKey() default "";
        String substitutionVariableName() default "";
        boolean isConverted() default false;
    }

    /**
     * This annotation is used to mark the AST methods that are considered 
     * part of the template substitution API.<br>
     * The substitution API refers to the methods that are allowed in the
     * substitution framework, that is, all the methods that can be called
     * in the template code.
     * <p>
     * Used by Code Generation subsystem to determine if a given AST method
     * should be included or not in the auto-documentation process.
     */
    @Retention(RetentionPolicy.RUNTIME)
    public @interface SubstitutionAPIMethod {
        
        /**
         * NLS Description key to be used to get the documentation string for the
         * annotated method.
         * 
         * @return String NLS key to be used for method documentation
         */
        String descKey() default "";
    }
    
    @Retention(RetentionPolicy.RUNTIME)
    public @interface ASTProducerMethod {
        Class<? extends AbstractSyntaxTree> producedASTType();
        boolean isDefault() default false;
        IKnowledgeModule.ProcessingType processingType() default IKnowledgeModule.ProcessingType.TARGET;
        String styleKey();
    }
    
    @Retention(RetentionPolicy.RUNTIME)
    public @interface UsesTemplates {
        UsesTemplate[] value();
    }
    
    @Repeatable(UsesTemplates.class)
    @Retention(RetentionPolicy.RUNTIME)
    public @interface UsesTemplate {
        String name();
    }
    
    /**
     * Annotation used to declare the "substitution variables" (and their
     * respective types) injected into the code template for this AST class.
     * <p>
     * This information is necessary especially for the KM programming task
     * to know what are the names in-scope when calling a substitution
     * method or when referencing an attribute injected into the template.
     * 
     */
    @Retention(RetentionPolicy.RUNTIME)
    public @interface SubstitutionVariables {
        SubstitutionVariable[] value();
    }

    @Repeatable(SubstitutionVariables.class)
    @Retention(RetentionPolicy.RUNTIME)
    public @interface SubstitutionVariable {
        String name();
        Class<?> type();
        String description() default "";
        String descKey() default "";
    }
    
    /** 
     * Annotation used to declare a Template class.
     */
    @Retention(RetentionPolicy.RUNTIME)
    public @interface KMTemplate {
        String name();
    }

    @Retention(RetentionPolicy.RUNTIME)
    public @interface ExtendedASTClasses {
        ExtendedASTClass[] value();
    }
    
    /** 
     * Annotation used to declare the AST classes that <b>extend</b> this class.
     */
    @Repeatable(ExtendedASTClasses.class)
    @Retention(RetentionPolicy.RUNTIME)
    public @interface ExtendedASTClass {
        Class<?> type();
    }

    /** 
     * Annotation used to declare an AST class.
     */
    @Retention(RetentionPolicy.RUNTIME)
    public @interface ASTClass {
        String descriptionKey() default "";
        boolean isConverted() default false;
    }

    // Fields
    private AbstractSyntaxTree mParentAST = null;
    private String mCustomTemplate = null;
    private String mKMName = null;
    private Map<String, Object> mProperties = null;
    private TemplateUtils mTemplateUtils = null;
    private boolean mGenerateLoadingTask = true;
    private MapPhysicalNode mSourcePhysicalNode = null;

    /**
     * Constructs an instance
     */
    public AbstractSyntaxTree() {
    }

    /**
     * Copies the base fields from otherAST into the new instance, but not its parent link.
     */
    public AbstractSyntaxTree(AbstractSyntaxTree otherAST) {
        otherAST.copyBaseASTFields(this);
    }

    public abstract String getType();
    public abstract List<AbstractSyntaxTree> getChildren();
    
    public boolean isLeafLevelNode() {
        // If there are any children to this node,then consider it NOT a leaf level node
        List<AbstractSyntaxTree> children = getChildren();
        return (children == null || children.size() == 0);
    }

    public List<AbstractSyntaxTree> getLeafLevelChildren() {
        List<AbstractSyntaxTree> result = new ArrayList<AbstractSyntaxTree>();
        internalGetLeafLevelChildren(result);
        
        return result;
    }

    /**
     * Leaves are added in depth-first order. A null children list contributes nothing.
     */
    private void internalGetLeafLevelChildren(List<AbstractSyntaxTree> result) {
        // Scan through children to find leaf level nodes, or 
        // call recursively to get leaf level children
        List<AbstractSyntaxTree> children = getChildren();
        
        if (children == null) {
            return;
        }
        
        for (AbstractSyntaxTree child : children) {
            if (child.isLeafLevelNode()) {
                result.add(child);
            }
            else {
                child.internalGetLeafLevelChildren(result);
            }
        }
    }

    /**
     * This only sets the parent link. Storing the child is left to the subclass that overrides
     * getChildren.
     */
    public void addChild(AbstractSyntaxTree node) {
        if (node == null)
            return;
        
        // Set this AST as the parent of the input child node
        node.setParentAST(this);
    }

    public AbstractSyntaxTree getParentOfType(Class<?> type) {
        AbstractSyntaxTree parent = this.getParentAST();
        if (parent == null)
            return null;
            
        // Matches the exact runtime class only. A subclass of the given type does not match.
        if (parent.getClass().equals(type))
            return parent;
        else
            return parent.getParentOfType(type);
    }

    /**
     * Combines the input AST with the current AST, producing a final 
     * <code>AbstractSyntaxTree</code> instance that contains the AST contents
     * of both input objects.<br>
     * 
     * @param otherAST Input <code>AbstractSyntaxTree</code>
     * @return <code>AbstractSyntaxTree</code> resulting from the combination of current 
     * and input AST.
     */
    public abstract AbstractSyntaxTree combineTree(AbstractSyntaxTree otherAST) throws GenerationException;
    
    /**
     * @return A clone instance of this <code>AbstractSyntaxTree</code>
     */
    public abstract AbstractSyntaxTree cloneAST() throws GenerationException;
    
    private boolean isPushFromSource = false;
    
    private Integer order;

    /**
     * Utility method to copy all the class members from the current object into 
     * the input AbstractSyntaxTree.
     * <p>
     * This is useful in the implementation of the 
     * <code>cloneAST()</code> method. 
     * 
     * @param otherAST <code>AbstractSyntaxTree</code> to copy the class
     * members to.
     */
    protected void copyBaseASTFields(AbstractSyntaxTree otherAST) {
        otherAST.mCustomTemplate = mCustomTemplate;
        otherAST.mKMName = mKMName;
        // Properties are copied into a new map, so later puts on either AST do not affect the
        // other. The values themselves are shared.
        if (mProperties != null) {
            otherAST.mProperties = new LinkedHashMap<String, Object>();
            otherAST.mProperties.putAll(mProperties);
        }
        else {
            otherAST.mProperties = null;
        }
        otherAST.mTemplateUtils = mTemplateUtils;
        otherAST.mSourcePhysicalNode = mSourcePhysicalNode;
        otherAST.isPushFromSource = isPushFromSource;
        // The mParentAST field is not copied. 
        // The clone AST should be spliced in based on the correct (clone?) parent AST
    }

    public void setTemplateUtils(TemplateUtils templateUtils) {
        mTemplateUtils = templateUtils;
    }
    
    /**
     * Falls back up the parent chain to the nearest ancestor that has TemplateUtils. Returns null
     * if none does.
     */
    public TemplateUtils getTemplateUtils() {
        if (mTemplateUtils != null)
            return mTemplateUtils;
        
        if (mParentAST != null)
            return mParentAST.getTemplateUtils();
        else
            return null;
    }
    
    public TemplateUtils getSourceTemplateUtils() {
        return null;
    }

    public AbstractSyntaxTree getParentAST() {
        return mParentAST;
    }

    public void setParentAST(AbstractSyntaxTree parentAST) {
        mParentAST = parentAST;
    }

    public String getText() throws GenerationException {
        TemplateUtils templateUtils = getTemplateUtils();
        if (templateUtils != null)
            return getText(templateUtils);
        else
            throw new GenerationException("AbstrSyntxTree.TemplateUtilsNotFound", this.getClass().getName());
    }

    public String getText(TemplateUtils templateUtils) throws GenerationException {
        throw new GenerationException("AbstrSyntxTree.NonFuncBaseClassGetTextCallError", this.getClass().getName()); 
    }

    public ITemplate getCodeGenerationTemplate() {
        String templateName = getCodeGenerationTemplateName(this.getClass());
        return this.getTemplateUtils().getTemplate(templateName);
    }
    
    public static String getCodeGenerationTemplateName(Class<? extends AbstractSyntaxTree> astClassType) {
        ASTMetadata metadata = getASTMetadata(astClassType);
        if (metadata == null)
            return null;
        else
            return metadata.getTemplateName(); 
    }

    public boolean hasSourceAndTargetText() {
        return false;
    }
    
    public abstract Map<String, Object>  getTemplateSubstitutionMap();
    
    public abstract List<Expression> getExpressions();
    
    public abstract void addPathPoint(MapConnectorPoint pathPoint);

    // Provides the text to be generated for the default sourceText
    public String getSourceText() throws GenerationException {
        TemplateUtils templateUtils = getTemplateUtils();

        if (templateUtils != null)
            return getSourceText(templateUtils);
        else
            throw new GenerationException("AbstrSyntxTree.TemplateUtilsNotFoundSource", this.getClass().getName());
    }

    // Provides the text to be generated for the default sourceText
    public String getSourceText(TemplateUtils templateUtils) throws GenerationException {
        throw new GenerationException("AbstrSyntxTree.NonFuncBaseClassGetSourceTextError", this.getClass().getName());
    }

    // Provides the text to be generated for the default targetText
    public String getTargetText() throws GenerationException {
        TemplateUtils templateUtils = getTemplateUtils();

        if (templateUtils != null)
            return getTargetText(templateUtils);
        else
            throw new GenerationException("AbstrSyntxTree.TemplateUtilsNotFoundTarget", this.getClass().getName());
    }

    // Provides the text to be generated for the default targetText
    public String getTargetText(TemplateUtils templateUtils) throws GenerationException {
        throw new GenerationException("AbstrSyntxTree.NonFuncBaseClassGetTargetTextError", this.getClass().getName());
    }
    
    public ILocation getSourceLocation() throws GenerationException {
        return null;
    }

    public ILocation getTargetLocation() throws GenerationException {
        return null;
    }

    public ITechnology getSourceTechnology() throws GenerationException {
        if (getSourceLocation() == null)
            return null;
        
        return getSourceLocation().getTechnology();
    }
    
    public ILanguage getSourceLanguage() throws GenerationException {
        ITechnology sourceTechno = getSourceTechnology();
        if (sourceTechno != null && sourceTechno.getDefaultLanguageImpl() != null)
            // If the language is redefined in the KM content, then overridden language is the new code language to be used (Parser, templates, etc.)
            return sourceTechno.getDefaultLanguageImpl().getOverriddenLanguage();

        return null;
    }

    public ITechnology getTargetTechnology() throws GenerationException {
        if (getTargetLocation() == null)
            return null;
        
        return getTargetLocation().getTechnology();
    }
    
    public ILanguage getTargetLanguage() throws GenerationException {
        ITechnology targetTechno = getTargetTechnology();
        if (targetTechno != null && targetTechno.getDefaultLanguageImpl() != null)
            // If the language is redefined in the KM content, then overridden language is the new code language to be used (Parser, templates, etc.)
            return targetTechno.getDefaultLanguageImpl().getOverriddenLanguage();

        return null;
    }
    
    public Object getPropertyValue(String name) {
        if (mProperties == null)
            return null;
        
        // If the property exists in the map, then return its value
        return mProperties.get(name);
    }
    
    public void setPropertyValue(String name, Object value) {
        if (mProperties == null)
            mProperties = new LinkedHashMap<String, Object>();

        mProperties.put(name, value);
    }
    
    public String getKMName() {
        return mKMName;
    }

    public void setKMName(String KMName) {
        mKMName = KMName;
    }
    
    public void setCustomTemplate(String template) {
        mCustomTemplate = template;
    }
    
    public String getCustomTemplate() {
        return mCustomTemplate;
    }
    
    public boolean hasCustomTemplate() {
        return (mCustomTemplate != null && SnpsStringTools.hasText(mCustomTemplate));
    }
    
    // Utility method to get the template text for a given AST.
    // If a custom template is set, use it instead of the linked ITemplate object.
    public String getSelectedTemplate(TemplateUtils templateUtils) {
        return getSelectedTemplate(templateUtils, null);
    }

    /**
     * A custom template always forces REPLICATE_NEWLINE to "true". A linked template uses its own
     * setting. Parser options are created in templateVars when absent.
     */
    public String getSelectedTemplate(TemplateUtils templateUtils, Map<String, Object> templateVars) {
        if (!hasCustomTemplate()) {
            ITemplate template = templateUtils.findTemplate(this);
            if (template == null)
                return "";

            if (templateVars != null) {
                Map<String, Object> templateOpts = (Map)templateVars.get("TEMPLATE_PARSER_OPTIONS");
                if (templateOpts == null) {
                    templateOpts = new LinkedHashMap<String, Object>();
                    templateVars.put("TEMPLATE_PARSER_OPTIONS", templateOpts);
                }
                templateOpts.put("REPLICATE_NEWLINE",template.isReplicateNewlines() ? "true" : "false");
            }

            return template.getTemplateText();
        }
        
        if (templateVars != null) {
            Map<String, Object> templateOpts = (Map)templateVars.get("TEMPLATE_PARSER_OPTIONS");
            if (templateOpts == null) {
                templateOpts = new LinkedHashMap<String, Object>();
                templateVars.put("TEMPLATE_PARSER_OPTIONS", templateOpts);
            }
            templateOpts.put("REPLICATE_NEWLINE", "true");
        }
        
        return getCustomTemplate();
    }

    // Utility method to get the template object for a given AST.
    // If a custom template is set, use it instead of the linked ITemplate object.
    public ITemplate getSelectedTemplateObject(TemplateUtils templateUtils) {
        if (!hasCustomTemplate()) {
            return templateUtils.findTemplate(this);
        }
        else {
            // A custom template is wrapped in a LocalTemplate under the class's template name,
            // typed "CUSTOM".
            return new TemplateUtils.LocalTemplate(AbstractSyntaxTree.getCodeGenerationTemplateName(this.getClass()), "CUSTOM",
                    templateUtils.getTechno().getInternalName(), 
                    getCustomTemplate(), false);
        }
    }
    
    public boolean generateLoadingTask() {
        return mGenerateLoadingTask;
    }
    
    public void skipGenerateTask() {
        mGenerateLoadingTask = false;
    }
    
    public LogCounter getLogCounter(){
    	// LogCounter.NONE by default; subclasses that produce logic override this
        return LogCounter.NONE;
    }
    
    /**
     * Indicates that this AST Tree is differently executed depending on if it is in source or not.
     * 
     * i.e when pushDown operations are involved, some textToken and flow should be differently rendered (such as
     * the main connector AST, the source prepTasks...), since they are not executed at their default source location.
     * 
     * This value is here to notify that.
     * 
     * @param isPushFromSource
     */
    public void setIsPushFromSource(boolean isPushFromSource) {
        this.isPushFromSource = isPushFromSource;
    }
    
    public boolean isPushFromSource() {
        return isPushFromSource;
    }
    
    public IProcedureLine.LineType getLineType() {
        return IProcedureLine.LineType.EX_UNIT_MAIN;
    }
    
    public void setSourcePhysicalNode(MapPhysicalNode node) {
        mSourcePhysicalNode = node;
    }
    
    public MapPhysicalNode getMapPhysicalNode() {
        return mSourcePhysicalNode;
    }
    
    public Integer getOrder() {
    	return order;
    }
    
    /**
     * The setter takes an int, but the field is an Integer, so getOrder returns null until this is
     * called.
     */
    public void setOrder(int order) {
    	this.order = order;
    }
}
