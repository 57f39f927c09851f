package oracle.odi.domain.mapping.generator;

import groovy.lang.Binding;
import groovy.lang.GroovyClassLoader;
import groovy.lang.GroovyShell;
import groovy.lang.MetaClass;
import groovy.lang.MetaMethod;
import groovy.lang.Script;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import junit.framework.TestCase;

import oracle.odi.core.OdiInstance;
import oracle.odi.domain.mapping.IMapComponent;
import oracle.odi.domain.mapping.MapComponent;
import oracle.odi.domain.mapping.Mapping;
import oracle.odi.domain.mapping.physical.MapPhysicalNode;
import oracle.odi.domain.project.ComponentKM;
import oracle.odi.domain.root.NamedObject;
import oracle.odi.mapping.generation.GenerationException;
import oracle.odi.mapping.generation.TemplateUtils;
import oracle.odi.scripting.GroovyScriptingException;
import oracle.odi.scripting.GroovySource;

import org.codehaus.groovy.control.CompilerConfiguration;
import org.codehaus.groovy.control.ErrorCollector;
import org.codehaus.groovy.control.MultipleCompilationErrorsException;
import org.codehaus.groovy.control.messages.Message;

/**
 * This class represents groovy scripts written in Knowledge Modules.
 */
public class KMScriptGroovySource extends GroovySource {
	
	/**
	 * Local Java logger for debug/exception message (outside groovy source).
	 */
	public static Logger JAVA_LOGGER = Logger.getLogger( KMScriptGroovySource.class.getName() );

	// ---------------------------------------------------------------------
	// Member variables
	// ---------------------------------------------------------------------
	private String mClassName = null; 
	private String mRawSourceText = null;
	private String mUserImportText = null;
	private String mDescriptionText = null;
	private String mMethodText = null;
	
	private Map<String, Object> mGlobalVariables = null;
	private Binding mVarBinding = null;
	private boolean mCreateClass = false;
	private KMScriptGroovySource mBaseClassSource = null;
 	private OdiInstance mOdiInstance = null;
 
 	// ---------------------------------------------------------------------
 	// Script section markers and debug folder setting
 	// ---------------------------------------------------------------------
	private static final String KM_DEBUG_FLAG_BEGIN = "//[BEGIN \"%s\" %s]";
	private static final String KM_DEBUG_FLAG_END = "//[END \"%s\" %s]";
	private static final String KM_DEBUG_FOLDER_ENV = "ODI_CODEGEN_TMPDIR";	
		
	// ---------------------------------------------------------------------
	// Class functions
	// ---------------------------------------------------------------------

	/**
	 * Constructor.
	 */
	public KMScriptGroovySource(String className, String fullText, Map<String, Object> globalVariables, OdiInstance odiInstance) 
	{
		super();
		mClassName = GenerationUtils.getValidClassName(className);
		mVarBinding = null;
		mGlobalVariables = globalVariables;
		
		super.setSourceText(fullText);
		
		mCreateClass = false;
		mOdiInstance = odiInstance;
	}
	
	/**
	 * Constructor used by clone() and for variable definition scripts.
	 * @param className
	 * @param baseClassSource
	 * @param globalVariables
	 * @param methodText
	 * @param createClass
	 * @param odiInstance
	 * @throws GenerationException
	 */
	protected KMScriptGroovySource(String className, KMScriptGroovySource baseClassSource, Map<String, Object> globalVariables, String methodText, boolean createClass, OdiInstance odiInstance)
		throws GenerationException 
	{
		mBaseClassSource = baseClassSource;
		mClassName = GenerationUtils.getValidClassName(className);
		mCreateClass = createClass;
		mGlobalVariables = globalVariables;
		mMethodText = methodText;
		mOdiInstance = odiInstance;
		setSourceText(methodText);
	}

	/**
	 * Returns a copy of this script source.
	 */
	@Override
	public KMScriptGroovySource clone() 
	{
		KMScriptGroovySource groovySource = this;
		KMScriptGroovySource result = null;
		try 
		{
			result = new KMScriptGroovySource(mClassName, mBaseClassSource, mGlobalVariables, mMethodText, mCreateClass, mOdiInstance);
		} 
		catch (GenerationException e) 
		{
			e.printStackTrace();
		}
		// Set the raw source text of the clone to be the same as the original
		result.mRawSourceText = groovySource.mRawSourceText;
		return result;
	}
	
	/**
	 * Set base class source file.
	 * @param baseClassSource
	 */
	public void setBaseClassSource(KMScriptGroovySource baseClassSource) {
		mBaseClassSource = baseClassSource;
	}
	
	/**
	 * Returns the name of the groovy class.
	 * @return
	 */
	public String getScriptClassName() {
		return mClassName;
	}
	
	/**
	 * Returns true if the script creates a class for generators.
	 * @return
	 */
	public boolean hasClassDef() {
		return mCreateClass;
	}
	
	/**
	 * Returns the unwrapped KM script text.
	 * @return
	 */
	public String getRawSourceText() {
		return mRawSourceText;
	}

	/**
	 * Returns the groovy variable binding of this script.
	 */
	public Binding getVariableDefBinding()
		throws GenerationException
	{
		return mVarBinding;
		
	}
	
	/**
	 * Set the header text that is prepended to the script text.
	 * @param headerText
	 */
	public void setDescriptionText(String headerText) 
	{
		mDescriptionText = headerText;
	}

	public void setVarBinding(Binding binding) {
		mVarBinding = binding;
	}	
	
	/**
	 * Builds a fresh binding from this script's base class chain, then from this script. On a
	 * duplicate name the variable of this script replaces the base class value. A null binding at
	 * any level adds nothing.
	 */
	public Binding getCombinedVarBinding()
	{
		Binding combinedVarBinding = new Binding();
		if(mBaseClassSource != null)
		{
			Binding baseClassBinding = mBaseClassSource.getCombinedVarBinding();
			if(baseClassBinding != null)
			{
				for(Object key : baseClassBinding.getVariables().keySet())
				{	// Copy the variable binding of the base class to the combined binding map
					combinedVarBinding.setVariable(key.toString(), baseClassBinding.getVariable(key.toString()));
				}
			}
		}
		if(mVarBinding != null)
		{
			for(Object key : mVarBinding.getVariables().keySet())
			{	// Copy the variable binding of this script to the combined binding map
				combinedVarBinding.setVariable(key.toString(), mVarBinding.getVariable(key.toString()));
			}
		}
		return combinedVarBinding;
	}
	
	/**
	 * Get the complete source text of this template script.
	 * 
	 * @param  includeImports if true the import text is included
	 * @return the text content of this script 
	 */
	@Override
	public String getSourceText(boolean includeImports) 
	{
		// The description text is prepended only when the source exists; a null source stays null.
		String result = super.getSourceText(includeImports);
		if (result == null) 
		{
			return null;
		}
		if (mDescriptionText != null) 
		{
			result = mDescriptionText + result;
		}
		return result;
	}

	/**
	 * Returns the unwrapped user import statements.
	 * @return
	 */
	public String getUserImportText() 
	{
		String result = "";
		
		// Base class imports come first, recursively, so the result runs from the outermost base
		// class down to this script.
		if(mBaseClassSource != null)
			result += mBaseClassSource.getUserImportText();
		
		result += mUserImportText;
		return result;
	}
	
	/**
	 * Wrap the KM script in the specified string to create a complete groovy script
	 * for this generator.
	 * 
	 * @param sourceText
	 */
	@Override
	public void setSourceText(String sourceText) 
	{
		// With the debug folder set, an existing script file there replaces the given text, so a
		// hand-edited copy can be run. On success nothing below runs, and the raw text, the user
		// imports and the wrapping are left as they were.
		String tmpSrcFile = null;
		tmpSrcFile = getKmScriptFolder() + File.separator + mClassName + "_script.groovy";

		
		if(isKmScriptDebugEnabled() && new File(System.getenv(KM_DEBUG_FOLDER_ENV)).exists() )
		{    
		    try 
		    {
		    	// Load source from file
		    	super.loadSourceFromFile(tmpSrcFile);
		    	
		    	return;		    	
			} 
			catch (GroovyScriptingException e)
			{
				JAVA_LOGGER.log(Level.WARNING, e.getMessage());
			}
		}

		
		// ---------------------------------------------------------------------
		// Store the raw/unwrapped source text so clients can see/edit the original
		// script.
		// ---------------------------------------------------------------------
		if ( sourceText == null )
			sourceText = "";
		
		mRawSourceText = sourceText;
		
		// An empty script with no base class leaves the wrapped source untouched. Because a base
		// class contributes its own text, an empty script with a base class still goes on to build
		// the wrapped source.
		if ((mRawSourceText == null || mRawSourceText.length() == 0) && mBaseClassSource == null) 
		{
			return;
		}

		if (mRawSourceText == null) 
		{
			mRawSourceText = "";
		}
		
		if (!mCreateClass) 
		{
			super.setSourceText(sourceText);
		}
		
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		PrintStream sourceOut = new PrintStream(outStream);
		
		if (mDescriptionText != null) 
		{
			sourceOut.println(mDescriptionText);
		}
		
		// Search script text for user specific imports, output any found
		String rawLines[] = mRawSourceText.split("\n");
		mUserImportText = "";
		for ( String line : rawLines )
		{
			if ( line.trim().startsWith("import ") )
				mUserImportText += line + "\n";
		}
		
		// ---------------------------------------------------------------------
		// Add standard imports
		// ---------------------------------------------------------------------
		int idxClassDef = mRawSourceText.indexOf("public");
		int idxImportDef = mRawSourceText.indexOf("import oracle.odi.domain.odireference.*");
		
		if ((idxImportDef < 0) || ((idxClassDef > 0) && (idxImportDef > idxClassDef))) 
		{
			sourceOut.println("\n// Standard import statements added by the ODI code generator.");
			sourceOut.println("import oracle.odi.domain.odireference.*");
			sourceOut.println("import oracle.odi.domain.adapter.*");
			sourceOut.println("import oracle.odi.domain.adapter.topology.*");
			sourceOut.println("import oracle.odi.domain.adapter.relational.*");
			sourceOut.println("import oracle.odi.domain.adapter.project.*");
			sourceOut.println("import oracle.odi.domain.adapter.project.IKnowledgeModule.ProcessingType");
			sourceOut.println("import oracle.odi.domain.mapping.*");
			sourceOut.println("import oracle.odi.domain.mapping.component.*");
			sourceOut.println("import oracle.odi.domain.mapping.physical.*");
			sourceOut.println("import oracle.odi.domain.mapping.generator.*");
			sourceOut.println("import oracle.odi.domain.project.*");
			sourceOut.println("import oracle.odi.mapping.generation.*");
			sourceOut.println("import oracle.odi.domain.mapping.generator.KMGeneratorDelegateRegistry.GeneratorDelegateClass");
			sourceOut.println("import oracle.odi.mapping.generation.AbstractSyntaxTree.ASTProducerMethod");
			sourceOut.flush();
			// The standard imports go into the import text, and the buffer is reset so they are
			// not repeated in the body built below.
			super.setImportText(outStream.toString());
			outStream.reset();
		}
		
		boolean importBaseClass = false;
		if (mBaseClassSource != null) 
		{
			String baseClassUserImports = mBaseClassSource.getUserImportText();
			if ( baseClassUserImports != null && baseClassUserImports.length() > 0 )
			{
				sourceOut.println("\n// Import statements from the base KM class definition script.");
				sourceOut.append(mBaseClassSource.getUserImportText() + "\n");
			}
			
			// If the shared class loader has already compiled the base class, it is imported by
			// name. Otherwise its full source text is inlined between BEGIN/END markers, so the
			// base class is compiled together with this script.
			GroovyClassLoader groovyClassLoader = getSharedGroovyClassLoader(mGlobalVariables);
			if (groovyClassLoader != null) 
			{
				Class<?> baseClass = findLoadedClass(groovyClassLoader, mBaseClassSource.mClassName);
				if (baseClass != null) 
				{
					sourceOut.println("import " + mBaseClassSource.mClassName);
					importBaseClass = true;
				}
			}
			
			if (!importBaseClass) 
			{
				sourceOut.println(String.format(KM_DEBUG_FLAG_BEGIN, mBaseClassSource.getScriptClassName(), "allSourceText"));
				String baseClassText = mBaseClassSource.getSourceText(false);
				sourceOut.println("");
				sourceOut.println(baseClassText);
				sourceOut.println("");
				sourceOut.println(String.format(KM_DEBUG_FLAG_END, mBaseClassSource.getScriptClassName(), "allSourceText"));
			}
		}
		
		sourceOut.println("");
		if (!mCreateClass)
		{
		}
	
		// If a class def is requested and the source text is empty, create a subclass of the base class
		if (mCreateClass && mBaseClassSource != null && sourceText.isEmpty())
		{
			sourceOut.println("public class " + mClassName + " extends " + mBaseClassSource.getScriptClassName() + " {");
			sourceOut.println("");
			sourceOut.println("  private mBinding = null;");
			sourceOut.println("  public void setBinding(Binding binding) {");
			sourceOut.println("    super.setBinding(binding);");
			sourceOut.println("    mBinding = binding;");		
			sourceOut.println("  }");	
			sourceOut.println("");
			sourceOut.println("  public " + mClassName + "() { }");
			sourceOut.println("\n} // end class");
			sourceOut.println("");
		}
		else 
		{
			// Each newline is followed by two spaces of indent, so "a\nb" becomes "a\n  b". The
			// first line is not indented.
			String indentedSourceText = sourceText.replaceAll("\n", "\n  ");
			sourceOut.println(String.format(KM_DEBUG_FLAG_BEGIN, mClassName, "templateText"));
			sourceOut.print(indentedSourceText);
			sourceOut.println(String.format(KM_DEBUG_FLAG_END, mClassName, "templateText"));
		}
		
		sourceOut.flush();
		// The wrapped text replaces the source. It is then written to the script folder, and the
		// file path is recorded only if the write gets that far.
		super.setSourceText(outStream.toString());
		
		// Write the script to the script file
		
		{
			try
			{
		    	File outputFile = new File(tmpSrcFile);

		    	// The file is overwritten, not appended to, and is named
		    	// <className>_script.groovy. Errors are printed and swallowed, so generation
		    	// carries on without the file.
		    	BufferedWriter writer = new BufferedWriter(new FileWriter(outputFile, false));

				writer.write(this.getSourceText());
				writer.flush();
				this.setSourceFilePath(tmpSrcFile);
				writer.close();
			}
		    catch (Exception ex)
			{
		    	// Dont want to have Exception blow up in customer code
		    	ex.printStackTrace();   	
			}
		}


	}

	
	/**
	 * Indicates whether an environment variable controlling script persistence has been set
	 * or not.
	 * @return
	 */
	private boolean isKmScriptDebugEnabled() 
	{
		String debugFolderPath = System.getenv(KM_DEBUG_FOLDER_ENV);
		
		// An unset or empty variable both count as disabled.
		if ( debugFolderPath !=  null && !debugFolderPath.isEmpty() ) 
		{
			return true;
		}
		return false;
	}
	
	/**
	 * Returns the folder the KM scripts are written to: the debug folder if it is set
	 * and exists, otherwise the temp folder.
	 * @return
	 */
	private String getKmScriptFolder() 
	{
		// If the debug folder is set but does not exist, scripts go to java.io.tmpdir instead.
		if (isKmScriptDebugEnabled()) 
		{
			File debugFolder = new File(System.getenv(KM_DEBUG_FOLDER_ENV));
			if ( debugFolder.exists() ) {
				return System.getenv(KM_DEBUG_FOLDER_ENV);
			}
		}
		
		return System.getProperty("java.io.tmpdir"); 
	}
	
	/**
	 * Returns the name of the groovy instance
	 * @return
	 */
	public String getClassInstanceName() 
	{
		// For class name Foo, this gives myFoo. The same name is used as a binding variable in
		// getGroovyClassCreationScript and getGroovyClassObject.
		return "my" + mClassName;
	}
	
	/**
	 * Runs the variable definition script and returns the binding with the
	 * global variables and the variables the script defines.
	 */
    public static Binding getKMLineVariableDefBinding(String className, String varDefText, Map<String, Object> globalVariables)
		throws GenerationException
{
	KMScriptGroovySource src = null;			
	Binding varBinding = null;
	try
	{
		GeneratorContext genCtx = (GeneratorContext) globalVariables.get("generatorContext");
		OdiInstance odiInstance = null;
		if ( genCtx != null ) {
			odiInstance = (OdiInstance) genCtx.getObject("odiInstance");
		}
		// The "|Vardefs" suffix is passed through getValidClassName. The fixed false flag means
		// this script is run as a plain script, not as a class.
		src = new KMScriptGroovySource(className + "|Vardefs", null, globalVariables, varDefText, false, odiInstance);
	} 
	catch (Exception ex) 
	{
		throw new GenerationException("Cannot get variable definition script source.");
	}
	
	try 
	{
		// Execute the method to capture the variable definitions
		Map<String, Object> bindingVars = new LinkedHashMap<String, Object>();
		if (globalVariables != null) 
		{	// Copy all global variables (if any) into the binding table
			bindingVars.putAll(globalVariables);
		}
		
		varBinding = new Binding(bindingVars);
		// A blank script returns just the copied globals.
		if ((src == null) || src.isBlank()) 
		{
			return varBinding;
		}
		
		GroovyShell shell = src.getGroovyShell(varBinding);

		// Exec the variable binding definitions script
		String srcFilePath = src.getSourceFilePath();

		Script groovyScript;
		// Parsing with the file path gives the script that name, so errors point to the written
		// file.
		if ( srcFilePath != null && !srcFilePath.isEmpty() ) {
			groovyScript = shell.parse(src.getSourceText(), srcFilePath);
		} else {
			groovyScript = shell.parse(src.getSourceText());
		}
		
		groovyScript.run();
		
		// Add all the variables created by the script to the binding 
		varBinding.getVariables().putAll(shell.getContext().getVariables());
		
		// This callback lets substitution rerun the same parsed script against a new variable map.
		// Each call replaces the binding of the script, so it is not shared between runs.
		varBinding.setVariable("LOCAL_VARIABLES_GROOVY_SCRIPT$$$", 
							new TemplateUtils.ISubstitutionVariableCallback() {
			@Override
			public void updateSubstitutionVariables(final Map<String, Object> variables) 
			{
				groovyScript.setBinding(new Binding(variables));
				groovyScript.run();
			}
		});
		
		return varBinding;
	} 
	catch (Exception ex) 
	{		
		if ( MapComponentGenerator.KM_DEBUG_ENABLED ) {
			GeneratorContext genCtx = (GeneratorContext) globalVariables.get("generatorContext");
			OdiInstance odiInstance = null;
			if ( genCtx != null ) {
				odiInstance = (OdiInstance) genCtx.getObject("odiInstance");
			}
			// The debug console runs only when KM debugging is enabled. The exception is rethrown
			// in either case.
			src.runConsole(varBinding, "// Variable definitions", odiInstance);
		}
		
		throw new GenerationException("Cannot create groovy script object for variable defs.", ex);
	}
}

	/**
	 * Validates syntax of a variable definition
	 * @param className
	 * @param groovyScript
	 * @return list of problems
	 */
	public static List<String> validateVariableDefScriptSyntax(String className, String groovyScript) 
	{
		// An empty list means the text parsed without errors. Each compilation error becomes one
		// formatted message, and any other exception adds its message, which may be null.
		List<String> result = new ArrayList<String>();
		try 
		{
			 new GroovyShell().parse(groovyScript);
		} 
		catch (MultipleCompilationErrorsException cfe) 
		{
			ErrorCollector errorCollector = cfe.getErrorCollector();
			int il = errorCollector.getErrorCount();
			
			for (int i = 0; i < il; i++) 
			{
				ByteArrayOutputStream ostream = new ByteArrayOutputStream();
				PrintWriter pw = new PrintWriter(ostream);
				Message m = errorCollector.getError(i);
				m.write(pw);
				pw.flush();
				String message = ostream.toString();
				result.add(message);
			}
			
			// Also write to the java logger
			GenerationUtils.JAVA_LOGGER.info("Errors: " + errorCollector.getErrorCount());
		} 
		catch (Exception ex) 
		{
			result.add(ex.getMessage());
		}

		return result;
	}
		
	/**
	 * Create an instance of this class for line and method level variable definitions
	 * 
	 * @param varDefText
	 * @return
	 */
	protected KMScriptGroovySource getVariableDefScript(String varDefText) 
	{
		// A new source under the fixed name VarDefs, with no base class and not creating a class.
		KMScriptGroovySource result = new KMScriptGroovySource("VarDefs", null, mGlobalVariables, mOdiInstance);
		
		result.setSourceText(varDefText);
		return result;
	}

	/**
	 * Sets the source text to the original KM script text. The original script text is
	 * also called raw text.
	 */
	public void resetSourceText() 
	{
		// This rewraps the raw text, so description text or base class changes made since are
		// applied again.
		setSourceText(mRawSourceText);
	}

	@Override
	public String getMethodCallName(Method m) 
	{
		String result = "";
		// When a class is created, methods are called on the instance variable. For class Foo and
		// method bar, this gives "myFoo.bar".
		if (mCreateClass) {
			result = getClassInstanceName() + ".";
		}
		
		result += m.getName();
		return result;
	}
	
	/**
	 * Creates the instance of the class defined by this script and stores it in the binding.
	 * Returns the script itself if the script does not define a class.
	 */
	public Object getGroovyClassObject(Binding variables) 
		throws GenerationException 
		{
		
		Script groovyScript = getGroovyClassCreationScript(variables);
		// A script without a class is returned unparsed-run. The caller decides when to run it.
		if (!mCreateClass) {
			return groovyScript;
		} else {
			try {
				// A failure here is rethrown after the optional debug console, so the variable
				// lookups that follow only run on a successful script.
				groovyScript.run();
			} catch (Exception ex) {
				MapPhysicalNode node = (MapPhysicalNode) variables.getVariable("physicalNode");
				ComponentKM compKM = (ComponentKM) variables.getVariable("componentKM");
				
				if ( MapComponentGenerator.KM_DEBUG_ENABLED ) {
					runConsoleForASTProcessor(node, compKM, variables, null, null);
				}
				throw new GenerationException("Cannot create groovy class object.", ex);
			}
			
			Binding newBinding = groovyScript.getBinding();
			Object theClassInstance = newBinding.getVariable(getClassInstanceName());
			Object theClassType = newBinding.getVariable("delegateClassType");
			
			// The instance is published under its own name and under the generic delegate names,
			// so later scripts can reach it either way.
			variables.setVariable(getClassInstanceName(), theClassInstance);
			variables.setVariable("delegateClassInstance", theClassInstance);
			variables.setVariable("delegateClassType", theClassType);
			
			return theClassInstance;
		}
	}
	
	/**
	 * See version with Binding parameter.
	 */
	public Object getGroovyClassObject(Map<String, Object> variables) 
		throws GenerationException 
	{
		return getGroovyClassObject(new Binding(variables));
	}
	
	/**
	 * Returns the GroovyShell cached in the generator context, creating it if needed.
	 * Caching the shell between KM scripts keeps the class loader of the classes
	 * created by this shell consistent.
	 * @param variables
	 * @return
	 */
	public GroovyShell getSharedGroovyShell(Binding variables) {
		// A new shell is created only when the generator context has none cached. Reusing the
		// cached shell keeps one class loader, so classes compiled by earlier KM scripts, such as
		// base classes, stay visible.
		CompilerConfiguration compiler = new CompilerConfiguration();
				
		GeneratorContext genCtx = null;
		if(variables.getVariables() != null && variables.getVariables().containsKey("generatorContext"))
			genCtx = (GeneratorContext) variables.getVariable("generatorContext");
		GroovyShell shell = null;
		if(genCtx != null)
			shell = (GroovyShell) genCtx.getObject("groovyShell");
		
		if(shell == null) {
			// The new shell gets a copy of the variables, so its context does not alias the
			// caller's binding.
			Map<String,Object> copyOfVariables = new LinkedHashMap<String,Object>();
			copyOfVariables.putAll(variables.getVariables());
			
			shell = new GroovyShell(Mapping.class.getClassLoader(), new Binding(copyOfVariables), compiler);
			if(genCtx != null)
				genCtx.putObject("groovyShell", shell);
		} else {
			// Clear shared GroovyShell, but keep the loaded classes
			shell.getContext().getVariables().clear();
			shell.getContext().getVariables().putAll(variables.getVariables());
		}
		
		return shell;
	}
	
	/**
	 * See getSharedGroovyClassLoader(Binding).
	 * @param variables
	 * @return
	 */
	public GroovyClassLoader getSharedGroovyClassLoader(Map<String, Object> variables) {
		return getSharedGroovyClassLoader(new Binding(variables));
	}
	
	/**
	 * Returns the class loader of the shared GroovyShell.
	 * @param binding
	 * @return
	 */
	public GroovyClassLoader getSharedGroovyClassLoader(Binding binding) {
		GroovyShell shell = getSharedGroovyShell(binding);
		if(shell != null)
			return shell.getClassLoader();
		return null;
	}
	
	/**
	 * Parses the script that defines the class and creates its instance.
	 */
	public Script getGroovyClassCreationScript(Binding variables) {
		String scriptText = this.getSourceText();

		if (mCreateClass) {
			// Add instance and objectType definitions to the end of the script
			scriptText += "\ndelegateClassType = " + mClassName + ".class";
			scriptText += "\n" + getClassInstanceName() + " = new " + mClassName + "()";
			scriptText += "\ndelegateClassInstance  = " + getClassInstanceName();
		}
			
		// The class creation text goes to a separate <className>_create_class.groovy file, so it
		// does not overwrite the _script file. The recorded source path then points here.
		String tmpSrcFile = getKmScriptFolder() + File.separator + mClassName + "_create_class.groovy";

	    try {
	    	File outputFile = new File(tmpSrcFile);    
	    	BufferedWriter writer = new BufferedWriter(new FileWriter(outputFile, false));
			writer.write(scriptText);
			writer.flush();
			setSourceFilePath(tmpSrcFile);
			writer.close();
		}
	    catch (Exception ex) {
	    // Dont want to have Exception blow up in customer code
			ex.printStackTrace();   	
		}
		
		GroovyShell shell = getSharedGroovyShell(variables);
		if (getSourceFilePath() != null && !getScriptClassName().isEmpty()) {
			return shell.parse(scriptText, getSourceFilePath());
		}
		else {
			return shell.parse(scriptText);
		}
	}
	
	// Test bed for Groovy
	public static void main(String[] args) {
		Binding binding = new Binding();
		binding.setVariable("foo", new Integer(2));

		GroovyShell shell = new GroovyShell(binding);
		String scriptText = "println 'Hello World!'; int testMethod() {return 456};x = 123;def z = {return \"my string\"};y = {return \"my string\"};return foo * 10";
		Script myScript = shell.parse(scriptText);

		myScript.run();
		
		MetaClass myMetaClass = myScript.getMetaClass();
		List<MetaMethod> metaMethods = myMetaClass.getMetaMethods();
		Method[] methods = myScript.getClass().getMethods();
		System.out.println("GROOVY METAMETHODS:");
		for (MetaMethod mm : metaMethods) {
			System.out.println(mm.getName());
		}
		
		System.out.println("");
		System.out.println("JAVA METHODS:");
		for (Method m : methods) {
			System.out.println(m.getName());
		}
		
		TestCase.assertTrue(binding.getVariable("x").equals(new Integer(123)));
		TestCase.assertTrue( binding.getVariable("y") != null);
		
		try 
		{
			// This will not work so use a trycatch block
			binding.getVariable("z" );
		} 
		catch ( Exception e ) 
		{
			System.err.println("Expected exception:   No such property: z");
			e.printStackTrace();
		}
		
		// Test 2 : set component attribute as a variable to call methods on
		Binding binding2 = new Binding();
		binding2.setVariable("foo", new Integer(2));
		
		IMapComponent comp = null;
		try
		{
			Class<?> mapComponentClass = MapComponent.class;
			Constructor<?> mapComponentConstructor = mapComponentClass.getDeclaredConstructor();
			mapComponentConstructor.setAccessible(true);
			comp = (MapComponent) mapComponentConstructor.newInstance();

			Field nameField = NamedObject.class.getDeclaredField("mName");
			nameField.setAccessible(true);
			nameField.set(comp, "TGT");	
		}
		catch ( Exception ex )
		{
			ex.printStackTrace();
			return;
		}
		
		binding2.setVariable("component", comp);
		
		GroovyShell shell2 = new GroovyShell(binding2);
		String scriptText2 = "import oracle.odi.domain.mapping.*\n" +
				"import oracle.odi.domain.mapping.component.*\n" +
				"import oracle.odi.domain.mapping.physical.*\n" + 
				"import oracle.odi.mapping.generation.*\n" +
				"import org.codehaus.groovy.runtime.wrappers.PojoWrapper\n";

		// The generated wrapper code runs before the test body, so component is a
		// groovy.util.Proxy when the test calls addMethod on it.
		scriptText2 = scriptText2 + getWrapBindVariablesSource();
		
		scriptText2 = scriptText2 + 
				"x = 123;\n" +
				"println(\"component wrapper class (should be groovy.util.Proxy) = \" + component.getClass().getName())\n" +				
				"tgtTable = component.getName();\n" +
				"println(\"Component name = \" + tgtTable);\n" +
				"println(\"Try the proxy addMethod() method\")\n" +
				"component.addMethod(\"getSpecialName\") { ->\n" +
				"  getName() + \"_special\";\n" +
				"}\n" +
				"colList = { tgtTab ->\n" +
				"def result = new ArrayList<Column>()\n" +
				"def attrs = component.getAttributes();\n" +
				"  for (attr in attrs) {\n" +
				"    if (attr.isNumericDataType())\n" +
				"      result.add(new NumericColumn(tgtTab, attr.getName()))\n" +
				"    else if (attr.isCharacterDataType()) \n" +
				"      result.add(new VarcharColumn(tgtTab, attr.getName()))\n" +
				"  };\n" +
				"  return result\n" +
				"}\n"+
				"println(\"Now call the getSpecialName() method that was added by addMethod()\")\n"+
				"println(\"Special name = \" + component.getSpecialName())\n";
				
		
		System.out.println(scriptText2);
		
		Script myScript2 = shell2.parse(scriptText2);
		
		myScript2.run();
		
		MetaClass myMetaClass2 = myScript2.getMetaClass();
		List<MetaMethod> metaMethods2 = myMetaClass2.getMetaMethods();
		Method[] methods2 = myScript2.getClass().getMethods();
		System.out.println("GROOVY METAMETHODS:");
		for (MetaMethod mm : metaMethods2) {
			System.out.println(mm.getName());
		}
		
		System.out.println("");
		System.out.println("JAVA METHODS:");
		for (Method m : methods2) {
			System.out.println(m.getName());
		}
		
		TestCase.assertTrue(binding2.getVariable("x").equals(new Integer(123)));
		
		binding2.getVariable("tgtTable");
		TestCase.assertTrue( binding2.getVariable("tgtTable") != null);
		
		try 
		{
			// This will not work so use a trycatch block
			binding.getVariable("z" );
		} 
		catch ( Exception e ) 
		{
			e.printStackTrace();
		}

	}

	/**
	 * Console method for debugging the delegate class of this script.
	 */
	protected void runConsoleForASTProcessor( MapPhysicalNode node, ComponentKM compKM, Binding varBinding, String methodName, Object[] args ) {
		try {
			KMScriptGroovySource groovySource = this;
			// The clone gets the description and the instance creation line, but the console is
			// run through this source, with the given method name and arguments.
			KMScriptGroovySource combinedSrc =  groovySource.clone();

			StringBuffer descriptionText = new StringBuffer();
			descriptionText.append("\n/*\n");
			descriptionText.append(" * Mapping: " + node.getMapRootContainer().getName() + "\n");
			descriptionText.append(" * Logical Component: " + node.getLogicalComponent().getFullName() + "\n");
			descriptionText.append(" * Physical Node: " + node.getName() + "\n");
			descriptionText.append(" * Component KM: " + compKM.getName() + "\n");
			descriptionText.append("*/\n");
			descriptionText.append("\n// Variable definition script text\n");
			descriptionText.append("\n");
			combinedSrc.setDescriptionText( descriptionText.toString() );
			combinedSrc.addSourceText("\n" + groovySource.getClassInstanceName() + " = new " + groovySource.mClassName + "()");
			runConsole( varBinding, null, groovySource.getClassInstanceName() + "." + methodName, args, mOdiInstance );
		} catch ( Exception ex ) {
			ex.printStackTrace();
		}
	}
		
	/**
	 * Find the class defined by this class loader with the specified fully qualified class name
	 * @param loader
	 * @param fullClassName
	 * @return The class or null if not found.
	 */
	public static Class<?> findLoadedClass(GroovyClassLoader loader, String fullClassName) 
	{
		// This is a linear scan of the classes the loader has compiled, matched by fully qualified
		// name. It returns null when nothing matches.
		Class [] loadedClasses = loader.getLoadedClasses();
		for (Class c : loadedClasses) 
		{
			if (fullClassName.equals(c.getName())) 
			{
				return c;
			}
		}
		return null;
	}	
	
	/**
	 * Emits Groovy code that runs in two passes over a snapshot of the binding keys. The first
	 * pass builds one proxy per Class value. The second pass wraps each AbstractSyntaxTree value,
	 * or each such element of a collection, in a Proxy with an ExpandoMetaClass. Elements that are
	 * already proxies are skipped.
	 */
	private static void getWrapBindVariablesSource(PrintStream ps) {
		ps.println("Map<String,Object> bindVars = getBinding().getVariables()");
		ps.println("Map<String,groovy.util.Proxy> classProxies = new LinkedHashMap<String,groovy.util.Proxy>()");
		ps.println("List<String> keySet = new ArrayList<String>()");
		ps.println("keySet.addAll(bindVars.keySet())");
		ps.println("// First pass through bind vars to create dummy proxies with expando meta classes for variables of type Class");
		ps.println("for (String bindKey : keySet) {");
		ps.println("  Object value = bindVars.get(bindKey)");
		ps.println("  if (value instanceof java.lang.Class) {       // Create expando meta class for class t");
		ps.println("    def classProxy = new groovy.util.Proxy().wrap(value)");
		ps.println("    def className = ((java.lang.Class)value).getName()");
		ps.println("    ExpandoMetaClass emc = new ExpandoMetaClass( groovy.util.Proxy, false, true )");
		ps.println("    emc.addMethod = {String name, Closure c ->");
		ps.println("      delegate.getMetaClass().registerInstanceMethod(name, c)");
		ps.println("    }");
		ps.println("    emc.initialize()");
		ps.println("    classProxy.setMetaClass(emc)");
		ps.println("    System.out.println(\"Create class proxy for: \" + className + \" set metaclass to : \" + emc)");
		ps.println("    classProxies.put(className, classProxy) // Put the wrapped class object into the class proxy cache");
		ps.println("  }");
		ps.println("}");
		ps.println("// Second pass through bind vars to wrap all AST objects in groovy proxy wrappers");
		ps.println("for (String bindKey : keySet) {");
		ps.println("  Object bindValue = bindVars.get(bindKey)");
		ps.println("  java.util.Collection values = null ");
		ps.println("  java.util.List newCollection = null ");
		ps.println("  boolean isCollection = false");
		ps.println("  Object newBindValue = null ");
		ps.println("  if (bindValue instanceof java.util.Collection) {   // Wrap Collections of AST objects");
		ps.println("    isCollection = true");
		ps.println("    values = (java.util.Collection) bindValue");
		ps.println("  } else { ");
		ps.println("    values = new ArrayList() ");
		ps.println("    values.add(bindValue)");
		ps.println("  }");
		ps.println("  for (Object value : values) {");
		ps.println("    if (!(value instanceof groovy.util.Proxy) &&   // Do not re-wrap an object that is already wrapped");
		ps.println("        (value instanceof AbstractSyntaxTree)) {   // Wrap AST objects");
		ps.println("      def proxiedVar = new groovy.util.Proxy().wrap(value)");
		ps.println("      Class valueClass = value.getClass()");
		ps.println("      // Check for existing proxy for the class type");
		ps.println("      groovy.util.Proxy classProxy = classProxies.get(valueClass.getName())");
		ps.println("      ExpandoMetaClass emc = new ExpandoMetaClass( groovy.util.Proxy, false, true )");
		ps.println("      if (classProxy != null) {");
		ps.println("        ExpandoMetaClass classEmc = classProxy.getMetaClass().getAdaptee()  // Groovy somehow wraps the original ExpandoMetaClass with a DelegatingMetaClass");
		ps.println("        for (MetaMethod m : classEmc.getExpandoMethods()) {");
		ps.println("          emc.registerInstanceMethod(m)");
		ps.println("        }");
		ps.println("      } else {");
		ps.println("        emc.addMethod = {String name, Closure c ->");
		ps.println("          delegate.getMetaClass().registerInstanceMethod(name, c)");
		ps.println("        }");
		ps.println("      }");
		ps.println("      emc.initialize()");
		ps.println("      proxiedVar.setMetaClass(emc)");
		// In a collection, only the wrapped elements are kept in the new list. If no element is
		// wrapped, the original value is left in place.
		ps.println("      if (isCollection) {");
		ps.println("        if (newCollection == null) {");
		ps.println("          newCollection = new ArrayList()");
		ps.println("          newBindValue = newCollection");
		ps.println("        }");
		ps.println("        newCollection.add(proxiedVar)");
		ps.println("      } else {");
		ps.println("        newBindValue = proxiedVar");
		ps.println("      }");
		ps.println("    }");
		ps.println("  }");
		ps.println("  if (newBindValue != null) {");
		ps.println("    bindVars.put(bindKey, newBindValue) // Put the wrapped value back into the bound variables");
		ps.println("  }");
		ps.println("}");
		ps.println("");
	}	
	
	private static String getWrapBindVariablesSource() {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		PrintStream ps = new PrintStream(os);
		getWrapBindVariablesSource(ps);
		return os.toString();
	}

}
