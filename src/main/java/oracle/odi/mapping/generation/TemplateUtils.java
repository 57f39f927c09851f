package oracle.odi.mapping.generation;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import oracle.odi.domain.adapter.AdapterBase;
import oracle.odi.domain.adapter.AdapterException;
import oracle.odi.domain.adapter.project.ITemplate;
import oracle.odi.domain.adapter.topology.ILanguage;
import oracle.odi.domain.adapter.topology.ILanguageImpl;
import oracle.odi.domain.adapter.topology.ITechnology;
import oracle.odi.mapping.generation.parser.ParseException;
import oracle.odi.mapping.generation.parser.TemplateParserBase;
import oracle.odi.mapping.generation.parser.TemplateParserIncludeOnly;

/**
 * Like a localized version of the templates for Oracle Data Integrator.
 * Performs operations on the substitution variables for the next level.
 * Allows pushing and popping of the variables map. 
 *
 *
 */
public class TemplateUtils 
{
	/**
	 * Lets a frame hold a script that rewrites substitution variables when recalculateVarsAndPush
	 * runs.
	 */
	public static interface ISubstitutionVariableCallback
	{
		public void updateSubstitutionVariables(Map<String, Object> varMap);
	}
	
    public static class LocalTemplate implements ITemplate
    {
        private String mTemplateName;
        private String mText;
        private String mBaseLanguageName;
        //techno code cannot be null
        private String mTechnoCode;
        private boolean isGeneric = false;
        private boolean isFromInclude = false;
        private boolean mIsReplicateNewlines = true;

        /**
         * Constructor
         * 
         * @param templateName Name of the template.
         * @param baseLanguageName Base language of the template.
         * @param technoCode Technology name of the template.
         * @param templateText Template text.
         */
        public LocalTemplate(
                String templateName,
                String baseLanguageName,
                String technoCode,
                String templateText,
                boolean isReplicateNewlines)
        {
            mTemplateName = templateName;
            mText = templateText;
            mBaseLanguageName = baseLanguageName;
            mTechnoCode = technoCode;
            // A null or "MAPPING_GENERIC" code, in any case, is stored as "GENERIC", so the
            // technology name is never null and qualified names stay uniform.
            if (mTechnoCode == null || "MAPPING_GENERIC".equalsIgnoreCase(mTechnoCode)) 
            {
            	mTechnoCode = "GENERIC";
            }
            mIsReplicateNewlines = isReplicateNewlines;
        }

        public String getName()
        {
            return mTemplateName;
        }

        public String getQualifiedName()
        {
            // For example base language "SQL", techno "GENERIC" and name "Select" give
            // "SQL.GENERIC.Select".
            return mBaseLanguageName + "." + mTechnoCode + "." + mTemplateName;
        }

        public String getDomainInterfaceType()
        {
            return ITemplate.class.getSimpleName();
        }

        public String getGlobalId()
        {
            return null;
        }

        @Deprecated
        public Integer getNumericId()
        {
            return null;
        }

        public Number getBigNumericId()
        {
            return null;
        }

        public String getBaseLanguageName()
        {
            return mBaseLanguageName;
        }

        public String getTechnologyName()
        {
            return mTechnoCode;
        }

        public String getTemplateText()
        {
            return mText;
        }

        public boolean isGeneric()
        {
            // The MAPPING_GENERIC check only matches a template built some other way, since the
            // constructor already rewrites that code.
            return isGeneric || "GENERIC".equals(mTechnoCode) || "MAPPING_GENERIC".equals(mTechnoCode);
        }
        
        public boolean isFromInclude()
        {
            return isFromInclude;
        }

        public boolean isReplicateNewlines()
        {
        	return mIsReplicateNewlines;
        }

		public boolean isDefault() {
			return false;
		}
    }
    
    AdapterBase mAdapter;
    
    /**
     * Constructor
     * @param adapter Adapter to fetch templates from.
     * @param baseLanguage Base language name.
     * @param techno Technoogy name.
     * @throws AdapterException
     */
    public TemplateUtils(AdapterBase adapter, ILanguage baseLanguage, ITechnology techno) throws AdapterException
    {
        mAdapter = adapter;
        // A missing language is stored as "NONE", the same value as LANGUAGE_NONE, so cache keys
        // and adapter lookups always get a name.
        mBaseLanguageName = baseLanguage == null ? "NONE" : baseLanguage.getName();
        mTechno = techno;
    }
    
    /**
     * Constructor
     * @param adapter Adapter to fetch templates from.
     * @param baseLanguageName Base language name.
     * @param techno Technoogy name.
     * @throws AdapterException
     */
    public TemplateUtils(AdapterBase adapter, String baseLanguageName, ITechnology techno) throws AdapterException
    {
        mAdapter = adapter;
        mBaseLanguageName = baseLanguageName == null ? "NONE" : baseLanguageName;
        mTechno = techno;
    }
    
    /**
     * Constructor
     * @param templateUtils existing TemplateUtils
     * @param techno Technoogy
     * @throws AdapterException
     */
    public TemplateUtils(TemplateUtils templateUtils, ITechnology techno) throws AdapterException
    {
        mAdapter = templateUtils.mAdapter;
        mBaseLanguageName = templateUtils.mBaseLanguageName;
        mTechno = techno;
    }
    
    private String mBaseLanguageName = null;
    
    public static final String LANGUAGE_NONE = "NONE";
    
    private ITechnology mTechno = null;

    /**
     * @return the techno for these template utils
     */
    public ITechnology getTechno()
    {
        return mTechno;
    }
    
    /**
     * @return the base language name for these template utils
     */
    public String getLanguage() {
    	return mBaseLanguageName;
    }
    
    /**
     * @return the adapter for these template utils
     */
    public AdapterBase getAdapter()
    {
        return mAdapter;
    }
    
    /**
     * Finds and returns the base language name from the supplied techno.
     * @param techno Techno to get the language from.
     * @return Base language name from techno.
     */
    public static String getDefaultBaseLanguageName(ITechnology techno) {
		String baseLanguageName = null;
		if(techno != null) {
			Collection<? extends ILanguageImpl> languageImpls = techno.getImplementedLanguages();
			if(languageImpls != null && languageImpls.size() > 0) {
				ILanguage language = languageImpls.iterator().next().getOverriddenLanguage();
				if(language != null)
					baseLanguageName = language.getName();
			}
			// When the first implemented language's overridden language has the techno's own
			// internal name, the result is null so that only generic templates are used.
			if(techno.getInternalName().equals(baseLanguageName)) {
				// Language with same name doesn't exist or is not set as the base language.
				// So initialize with null so that only the GENERIC templates get cached.
			    baseLanguageName = null;
			}
		}
		return baseLanguageName;
	}

    /**
     * Keyed by template name alone, so an override wins for any language and technology, and a
     * later override with the same name replaces the earlier one.
     */
    private Map<String, ITemplate> mLocalTemplateOverrides = new LinkedHashMap<String, ITemplate>(); 
    
    private String getCacheKey(String baseLanguageName, String technoName, String templateName, boolean isGeneric)
    {
    	// Null, "MAPPING_GENERIC" and generic templates all share the "GENERIC" key segment.
    	if(technoName == null || "MAPPING_GENERIC".equals(technoName) || isGeneric) {
    		// Generic, missing and MAPPING_GENERIC technologies are all keyed under "GENERIC".
    		technoName = "GENERIC";
    	}
		// An empty or null language becomes "NONE"; for example ("SQL", null, "Join", false) gives
		// "SQL_GENERIC_Join".
		return (baseLanguageName != null && baseLanguageName.length() > 0 ? baseLanguageName : "NONE")
				+ "_" + technoName + "_" + templateName;
    }
    
    private String getCacheKey(ITemplate template)
    {
    	String technoName = template.getTechnologyName();
    	String baseLanguageName = template.getBaseLanguageName();
    	return getCacheKey(baseLanguageName, technoName, template.getName(), template.isGeneric());
    }

    /**
     * Adds a template override to the local overrides.
     * @param templateName Name of the template.
     * @param baseLanguageName Base language of the template.
     * @param technologyName Technology name of template.
     * @param text Template text.
     * @param isGeneric flag to decide if the template can be used as a generic one.
     * @param isReplicateNewlines flag to tell if the template replicates newlines.
     */    
    public void addLocalTemplateOverride(String templateName, String baseLanguageName, String technologyName, String text, boolean isGeneric, 
    									 boolean isReplicateNewlines)
    {
    	// The language, technology and isGeneric arguments do not affect the key, so overrides
    	// differing only in those replace each other.
    	String key = templateName;
        LocalTemplate template = new LocalTemplate(templateName, baseLanguageName, technologyName, text, isReplicateNewlines);
        mLocalTemplateOverrides.put(key, template); 
    }
    
    /**
     * Adds a template override to the local overrides.
     * @param template Added template override.
     */
    public void addLocalTemplateOverride(ITemplate template)
    {
    	String key = template.getName();
    	mLocalTemplateOverrides.put(key, template); 
    }
    
    /**
     * Fetches the ITemplate from the cache, or fetch from the adapter if 
     *   it is not already in the cache.
     * @param subtemplateName name of the template to fetch from the cache.
     * @return ITemplate instance corresponding with subtemplateName.
     */
    public ITemplate getTemplate(String subtemplateName)
    {
    	return getTemplate(subtemplateName, false);
    }
    
    /**
     * Fetches the ITemplate fro mthe cache, or fetch from the adapter if
     * it is not already in the cache.
     * @param subtemplateName Template name to fetch.
     * @param globalOnly Flag if fetching at global level only.
     * @return ITemplate instance corresponding with subtemplateName.
     */
    public ITemplate getTemplate(String subtemplateName, boolean globalOnly)
    {
		
		// Without a technology the lookup is done under "GENERIC".
		String technoName = mTechno == null ? "GENERIC" : mTechno.getInternalName();
		String key = getCacheKey(mBaseLanguageName, technoName, subtemplateName, false);
		ITemplate result = null;
		// Order of lookup: local override unless globalOnly, then the adapter's
		// technology-specific template, then its generic one.
		if(!globalOnly)
			result = mLocalTemplateOverrides.get(subtemplateName); 
		if (result == null && mAdapter != null) {
			result = mAdapter.getTemplate(mBaseLanguageName, technoName, subtemplateName, false);
		}
		// The generic fallback runs only after the specific lookup returns null, so a technology
		// template always hides a generic one of the same name.
		if (result == null && mAdapter != null) 
		{
			key = getCacheKey(mBaseLanguageName, technoName, subtemplateName, true);
			if (result == null) {
				result = mAdapter.getTemplate(mBaseLanguageName, technoName, subtemplateName, true);
			}
		}
		return result;
    }
    
    /**
     * Calls getTemplate, and if not null it calls getTemplateText on the template
     * @param subtemplateName String name of the sub template within the current
     *        template context
     * @return String subtemplate text 
     */
    public String getTemplateText(String subtemplateName)
    {
    	ITemplate template = getTemplate(subtemplateName);
    	// A missing template becomes the empty string, so callers never get null here.
    	if(template == null)
    		return "";
    	else
    		return template.getTemplateText();
    }
    
    /**
     * Fetches the options associated with a particular template and returns them as a map
     * which can then be used by the parser
     * @param subtemplateName Sub template name
     * @return A Map with option name and value pairs
     */
    public Map<String, Object> getTemplateOptionMap(String subtemplateName)
    {
    	ITemplate template = getTemplate(subtemplateName);
    	Map<String, Object> result = new LinkedHashMap<String, Object>();
    	Map<String, Object> templateOptionValueMap = new LinkedHashMap<String, Object>();
    	// The nested options map is put in before the null check, so callers always find the
    	// "TEMPLATE_PARSER_OPTIONS" key, possibly with no entries.
    	result.put("TEMPLATE_PARSER_OPTIONS", templateOptionValueMap);
    	
    	if(template == null)
    		return result;

    	String optionValue = template.isReplicateNewlines() ? "TRUE" : "FALSE";
    	templateOptionValueMap.put("REPLICATE_NEWLINE", optionValue);
    	
    	return result;
    }

    
    /**
     * Retrieves the ASTMetadata for the class provided, and if not null it
     * calls getTemplateText for the template name contained within the metadata
     * @param astClass Class whose ASTMetadata has the {@code @KMTemplate} for 
     *              the current context
     * @return String template text for the sub template name if found otherwise
     *                the empty string
     */
    public String getTemplateText(Class astClass)
    {
        AbstractSyntaxTree.ASTMetadata astMeta = AbstractSyntaxTree.getASTMetadata(astClass);
        if (astMeta != null)
        {
            String templateName = astMeta.getTemplateName();
            return getTemplateText(templateName);
        }
        else
        {
            return "";
        }
    }
    
    /**
     * This expands the specified template, expanding the included templates
     *   and returning the entire template text.
     * @param subtemplate The template name to expand.
     * @param expandAll True if all the included templates should get expanded, else false.
     * @return String of the expanded template text.
     * @throws ParseException
     */
    public String getExpandedTemplateText(String subtemplate, boolean expandAll) throws ParseException
    {
    	return getExpandedTemplateText(subtemplate, null, expandAll);
    }
    
    /**
     * This expands the specified template, expanding the included templates
     *   and returning the entire template text.
     * @param subtemplate The template name to expand.
     * @param includedTemplateNames The list to fill in the name of the templates
     *   that were included in this template.
     * @param expandAll True if all the included templates should get expanded, else false.
     * @return String of the expanded template text.
     * @throws ParseException
     */
    public String getExpandedTemplateText(String subtemplate, List<String> includedTemplateNames, boolean expandAll) throws ParseException
    {
    	String templateText = getTemplateText(subtemplate);
    	// getTemplateText never returns null, so a missing template is parsed as empty text
    	// instead of returning here.
    	if(templateText == null)
    	{
    		return null;
    	}
    	TemplateParserIncludeOnly parser = TemplateParserBase.mainCodeParserIncludeOnly(this, new LinkedHashMap<String, Object>(), templateText, null, expandAll);
    	String expandedTemplateText = parser.getGeneratedText();
    	if(includedTemplateNames != null)
    	{
    		includedTemplateNames.addAll(parser.getIncludedTemplateNames());
    	}
    	return expandedTemplateText;
    }
    
    /**
     *  Retrieve the ITemplate for the super class, and keep going up the 
     *  super class hierarchy until a template has been found (if null) or 
     *  when there are no more super classes
     *  
     * @param ASTObject AbstractSyntaxtTree to find the template for
     * @return ITemplate for the ASTObject otherwise null
     */
    public ITemplate findTemplate(AbstractSyntaxTree ASTObject)
    {
    	String templateName = null;
    	//method getSuperClass is not relied upon as the ASTObject may not be part of a tree
    	//hence no way to get the constructor and thus the superclass
        ITemplate result = null;
        Class<? extends AbstractSyntaxTree> ASTClass = 
                (Class<? extends AbstractSyntaxTree>) ASTObject.getClass();
        // Walks up from the object's own class and stops at the first class whose template name
        // resolves, so a subclass template overrides its ancestors'.
        do
        {
        	templateName = AbstractSyntaxTree.getCodeGenerationTemplateName(ASTClass);
        	if (templateName != null)
        	{
        		result = getTemplate(templateName);
        		if (result != null)
        		{
        			break;
        		}
        	}
        	Class<?> ASTSuperClass = ASTClass.getSuperclass();
        	// Stops once the superclass is no longer an AbstractSyntaxTree, and at Object.
        	if (ASTSuperClass != null && AbstractSyntaxTree.class.isAssignableFrom(ASTSuperClass))
        	{
        		ASTClass = (Class<? extends AbstractSyntaxTree>) ASTSuperClass;
        	}
        	else
        	{
        		ASTClass = null;
        	}
        } while (ASTClass != null);
        return result;
    }
    
    /**
     * 	Gets all the "declared" methods for the given type
     * @param type Class AbstractSyntaxTree to search for methods
     * @param methodName Name of the method to retrieve
     * @param params Varargs type: class parameter types used by the method signature 
     * @return Method if a static method otherwise null
     */
    public static Method getStaticMethod(Class<?> type, String methodName, Class<?> ... params) {
		try {
			Method method = type.getDeclaredMethod(methodName, params);
			// Only static methods count; an instance method with the same signature gives null, as
			// does an inherited one, since getDeclaredMethod sees only this type's own methods.
			if ((method.getModifiers() & Modifier.STATIC) == 0) {
				return null;
			} else {
				return method;
			}
		} catch (java.lang.NoSuchMethodException e) {
			return null;
		}
	}

    /**
     * Call {@code findTemplate} and return the template text
     * @param ASTObject AbstractSyntaxTree to find the template text for
     * @return String of the template text for this AbstractSyntaxTree, or the
     *         empty string if no template is found
     */
    public String findTemplateText(AbstractSyntaxTree ASTObject)
    {
    	ITemplate template = findTemplate(ASTObject);
    	if (template == null)
    		return "";
    	else 
    		return template.getTemplateText();
    }
    
    /**
     * Builds a template declaration that annotates a template text with its name.
     *  @param name Template name to add.
     *  @param baseLanguageName Base Language of the template to add
     *  @param technologyName Template technology name.
     *  @param isLocalOverride flag to decide if to override local template.
     *  @return new template declaration.
     */
    public static String getTemplateDeclaration(String name, String baseLanguageName, String technologyName, boolean isLocalOverride)
    {
    	// The baseLanguage attribute is left out when the language is null; for example ("Join",
    	// null, "GENERIC", false) gives {# TEMPLATE name='Join' technology='GENERIC' #}.
    	String result = 
        	"{# TEMPLATE name='" + name + 
        	(baseLanguageName == null ? "" : "' baseLanguage='"+baseLanguageName) +
        	"' technology='" +  technologyName + "'";
    	if(isLocalOverride)
    	{
    		result += " isLocalOverride='true'";
    	}
    	result += " #}";
    	return result;
    }
    
    /**
     * This variation of getTemplateDeclaration uses a template object.
     *  @param template ITemplate to get its name as declaration.
     *  @return new template declaration.
     */
    public static String getTemplateDeclaration(ITemplate template)
    {
    	// An included template is declared as a local override.
    	return getTemplateDeclaration(template.getName(), template.getBaseLanguageName(), 
    			template.getTechnologyName(),
    			template.isFromInclude());
    }
    
    /**
     * Marks an include point for the named template, so that information
     *  can be provided if any template is overriding this subtemplate.
     *  @param subtemplateName the template name to be marked as an include
     *  for the current template.
     *  @return String of the include declaration.
     */
    public static String getIncludeDeclaration(String subtemplateName)
    {
    	return 
    		"{# INCLUDE = '" + subtemplateName + 
    		"' #}";
    }

    private Stack<Map<String, Object>> mTemplateVariableStack = new Stack<Map<String, Object>>();
    
    /**
     * Recalculates the variables that would be substituted at this point, 
     *   taking into account the effect of the substitution variable callback,
     *   and push them onto the variable stack frame.
     * @return The modified TemplateVariablesMap as a copy.
     */
    public Map<String, Object> recalculateVarsAndPush()
    {
		// Needs at least one frame on the stack; an empty stack makes peek throw
		// EmptyStackException.
		Map<String, Object> stackFrameVars = mTemplateVariableStack.peek();
		ISubstitutionVariableCallback callback = 
			(ISubstitutionVariableCallback) stackFrameVars.get("LOCAL_VARIABLES_GROOVY_SCRIPT$$$");
		// callback can have side effects so we pop, modify and push a new map
		//   just in case this callback expands any variable to a Map itself
		//   (we don't want the modification of the map contents to have side effects
		//    on the parent template's map contents)
		Map<String, Object> copyOfStackFrameVars = new LinkedHashMap<String, Object>();
		copyOfStackFrameVars.putAll(stackFrameVars);
		if (callback != null)
		{
			callback.updateSubstitutionVariables(copyOfStackFrameVars);
		}
		// The pushed frame is itself a fresh merged copy, so the returned map is not the object
		// sitting on the stack.
		pushVariableStackFrame(copyOfStackFrameVars);
		return copyOfStackFrameVars;
    }

    /**
     * Call before expanding the sub-template. <br>
     * <br>
     * This will obtain a copy of the last pushed template variables map, and
     * then add missing variables from this map to the one passed in. Then it
     * pushes the new variable map frame on the stack.
     * 
     * @param localVars
     *            Local substitution variables for the sub-template to be
     *            expanded.
     * @return The new variable frame map that was pushed on the stack frame.
     */
    public Map<String, Object> pushVariableStackFrame(
            Map<String, Object> localVars)
    {
        Map<String, Object> parentFrame = null;
        if (mTemplateVariableStack.size() > 0)
        {
            parentFrame = mTemplateVariableStack.peek();
        }
        Map<String, Object> newFrame = new LinkedHashMap<String, Object>();
        // Local values come first; parent values fill only keys that are missing or null here, so
        // a local null is replaced by the parent's value.
        newFrame.putAll(localVars);
        if (parentFrame != null)
        {
            //augment the local variables map with any missing keys from the parent frame/map
            for (String parentFrameKey : parentFrame.keySet()) {
				//keep local values that are already set
            	if (newFrame.containsKey(parentFrameKey) && newFrame.get(parentFrameKey) != null) continue;
            	newFrame.put(parentFrameKey, parentFrame.get(parentFrameKey));
			}
        }
        mTemplateVariableStack.push(newFrame);
        return newFrame;
    }
    
    /** Adds a set of variables to the current stack frame.
     *  @param localVars Map of local variables to add to the current stack frame.
     *  @return the current stack frame.
     */
    public Map<String, Object> addVariablesToCurrentFrame(Map<String, Object> localVars)
    {
    	// Creates and pushes an empty frame when the stack is empty, so adding variables never
    	// fails for lack of a frame.
    	Map<String, Object> currentFrame = getCurrentStackFrame();
    	currentFrame.putAll(localVars);
        return currentFrame;
    }
    
    /**
     * Gets the current stack frame from the top of the stack.
     * @return the current top frame.
     */
    public Map<String, Object> getCurrentStackFrame()
    {
        Map<String, Object> currentFrame = null;
        if (mTemplateVariableStack.size() > 0)
        {
        	currentFrame = mTemplateVariableStack.peek();
        }
        else
        {
        	currentFrame = new LinkedHashMap<String, Object>();
        	mTemplateVariableStack.push(currentFrame);
        }
        return currentFrame;
    }

    /**
     * Call after expanding the sub-template. <br>
     * <br>
     * This updates the frames below the latest one with any local values
     * that were set in the local vars of the frame being popped and are
     * missing there. This allows groovy scripts in other templates to set
     * values for substitution variables that are in the global scope. Then
     * pops the frame.
     * 
     */
    public void popVariableStackFrame()
    {
        if (mTemplateVariableStack.size() == 0)
        {
            return;
        }
        Map<String, Object> localFrame = mTemplateVariableStack.peek();
        //the last frame
        int stackSize = mTemplateVariableStack.size();
        if (localFrame != null)
        {
            // this is so that scripts can set values for substitution variables
            // that are in the global scope
            for (int i = 0; i < stackSize - 1; i++)
            {
                Map<String, Object> parentFrame = mTemplateVariableStack.get(i);
                for (String localVarKey : localFrame.keySet()) {
                	if (parentFrame.containsKey(localVarKey) && parentFrame.get(localVarKey) != null) continue;
                	parentFrame.put(localVarKey, localFrame.get(localVarKey));
				}
            }

        }
        // The frame is popped only after values move down, because the loop reads the stack by
        // index.
        mTemplateVariableStack.pop();
    }
    
	public String getParsedTemplateText(String templateName, Map<String, Object> variableMap) throws GenerationException {
		String templateText = getTemplateText(templateName);
		try {
			return TemplateParserBase.mainCodeParser(this, variableMap, templateText);
		} catch (ParseException e) {
			Throwable cause = e.getCause();
			// A GenerationException wrapped by the parser is thrown again as it is; any other
			// parse failure is wrapped in a new GenerationException.
			if (cause instanceof GenerationException) {
				throw (GenerationException) cause;
			} else {
				throw new GenerationException(e.getMessage(), e);
			}
		}
	}
}
