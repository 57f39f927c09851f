package oracle.odi.dataservices.gen;

import com.torrorix.core.SecurityAccessException;
import com.torrorix.data.transform.IDataTransformer;
import com.torrorix.dwg.DwgObject;
import com.torrorix.dwg.codeinterpretor.SnpServiceGenerator;
import com.torrorix.dwg.dbobj.SnpConnect;
import com.torrorix.dwg.dbobj.SnpLineTrt;
import com.torrorix.dwg.dbobj.SnpModel;
import com.torrorix.dwg.dbobj.SnpPschema;
import com.torrorix.dwg.dbobj.SnpTable;
import com.torrorix.dwg.dbobj.SnpTrt;
import com.torrorix.framework.core.collection.ISnpsObjectFilter;
import com.torrorix.framework.core.collection.SnpsCollections;
import com.torrorix.framework.util.SnpsStreamRedirector;
import com.torrorix.res.SnpResObject;
import com.torrorix.tools.core.SnpsStringTools;
import com.torrorix.tools.core.exception.SnpsRuntimeException;
import com.torrorix.tools.core.exception.SnpsSimpleMessageException;
import com.torrorix.tools.task.ISnpsUnpredictableProgressListener;
import com.torrorix.tools.task.SnpsUnpredictableProgressListenerNested;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import oracle.odi.core.exception.OdiRuntimeException;
import oracle.odi.dataservices.fwk.IDataService;
import oracle.odi.dataservices.fwk.internal.DataServicesQNames;
import oracle.odi.dataservices.fwk.jkm.JKMTask;
import oracle.odi.scripting.BSFUtils;

import org.apache.commons.vfs.FileContent;
import org.apache.commons.vfs.FileObject;
import org.apache.commons.vfs.FileSystemException;
import org.apache.commons.vfs.FileSystemManager;
import org.apache.commons.vfs.Selectors;
import org.apache.commons.vfs.VFS;

/**
 * Base class for all IWSGenerator that is a collaboration of all the smalls methods defined in IWSGenerator
 */
public abstract class AbstractWSGenerator implements IWSGenerator
{
	/**
	 * HashSet of BSF language used in script definition.
	 */
	private Set mBSFLanguageUsed = new HashSet();

	/**
	 * The root path of the generation
	 */
	private File mRootPath;

	/**
	 * The generation mode
	 */
	protected int mGenerationMode;

	/**
	 * The represented model
	 */
	protected SnpModel mSnpModel;

	/**
	 * the context code used for generation
	 */
	private String mContextCode;

	/**
	 * Jar file name for Apache commons logging.  
	 */
	private final String commonLoggingJarName = "commons-logging-1.1.1.jar";

	/**
	 * Relative path for common lib.
	 */
	private final String relativePath = "../oracle_common/modules/thirdparty/";

	/**
	 * Validate the data of a <code>SnpModel<code> object.
	 * 
	 * @param pModel_ model
	 * @param pGenerateConsistant_ whether a consistant web service is to be generated
	 * @throws SecurityAccessException
	 * @throws SnpsSimpleMessageException
	 */
	public static void validateModelData(SnpModel pModel_, boolean pGenerateConsistant_) throws SecurityAccessException, SnpsSimpleMessageException
	{
		// Java Package must be defined
		String wsJavaPackage = pModel_.getWsJavaPackage();
		if (SnpsStringTools.replaceNVL(wsJavaPackage).length() == 0)
		{
			throw new SnpsSimpleMessageException(SnpResObject.getString("WSGenerator.ModelJavaPackageMustBeDefined"));
		}

		// Package name must be valid.
		boolean wsJavaPackageValid = true;
		// The tokenizer returns the dots as tokens too, so two dots in a row can be seen and
		// rejected. Each other token must be an ASCII Java identifier.
		StringTokenizer st = new StringTokenizer(wsJavaPackage, ".", true);
		boolean wasDot = false;
		while (st.hasMoreTokens())
		{
			String packageToken = st.nextToken();
			if (".".equals(packageToken))
			{
				// Two consecutive dots?
				if (!wasDot)
				{
					wasDot = true;
				}
				else
				{
					wsJavaPackageValid = false;
					break;
				}
			}
			else
			{
				wasDot = false;
				if (!SnpsStringTools.isJavaIdentifierInASCII(packageToken))
				{
					wsJavaPackageValid = false;
					break;
				}
			}
		}

		if (!wsJavaPackageValid)
		{
			String msg = MessageFormat.format(SnpResObject.getString("WSGenerator.ModelJavaPackageInvalid"), new Object[] { wsJavaPackage });
			throw new SnpsSimpleMessageException(msg);
		}

		// Namespace Validation
		boolean wsNameSpaceValid = true;
		String wsNameSpace = pModel_.getWsNameSpace();
		if (SnpsStringTools.replaceNVL(wsNameSpace).length() == 0)
		{
			throw new SnpsSimpleMessageException(SnpResObject.getString("WSGenerator.ModelNamespaceMustBeDefined"));
		}

		try
		{
			// The URI is built only to check the namespace syntax, and the result is thrown away.
			// Any URISyntaxException means the namespace is rejected.
			new URI(wsNameSpace);
		}
		catch (URISyntaxException ex)
		{
			wsNameSpaceValid = false;
		}

		if (!wsNameSpaceValid)
		{
			String msg = MessageFormat.format(SnpResObject.getString("WSGenerator.ModelNamespaceInvalid"), new Object[] { wsNameSpace });
			throw new SnpsSimpleMessageException(msg);
		}

		// WS classname must be defined...
		String wsName = pModel_.getWsName();
		if (SnpsStringTools.replaceNVL(wsName).length() == 0)
		{
			throw new SnpsSimpleMessageException(SnpResObject.getString("WSGenerator.ModelWSNameMustBeSpecified"));
		}

		// ... and must be a valid java identifier
		if (!SnpsStringTools.isJavaIdentifierInASCII(wsName))
		{
			String msg = MessageFormat.format(SnpResObject.getString("WSGenerator.ModelWSNameInvalid"), new Object[] { wsName });
			throw new SnpsSimpleMessageException(msg);
		}

		// Datasource name must be defined
		if (SnpsStringTools.replaceNVL(pModel_.getWsDataSource()).length() == 0)
		{
			throw new SnpsSimpleMessageException(SnpResObject.getString("WSGenerator.ModelDataSourceMustBeDefined"));
		}

		// Select SKM must be defined
		if (pModel_.getITrtSkm() != null && pModel_.getITrtSkm().isIsNull())
		{
			throw new SnpsSimpleMessageException(SnpResObject.getString("WSGenerator.ModelSKMMustBeDefined"));
		}

		// Deploy Location must be defined
		if (SnpsStringTools.replaceNVL(pModel_.getWsLschemaName()).length() == 0)
		{
			throw new SnpsSimpleMessageException(SnpResObject.getString("WSGenerator.ModelWSLSchemaMustBeDefined"));
		}

		// The model name is checked only when a consistant service is generated, since only then
		// is the model itself named in generated code.
		if (pGenerateConsistant_)
		{
			// A WS consistant is to be generated, so the model name must be a valid java identifier
			String modelName = pModel_.getCodMod();
			if (!SnpsStringTools.isJavaIdentifierInASCII(modelName))
			{
				String msg = MessageFormat.format(SnpResObject.getString("WSGenerator.ModelNameInvalid"), new Object[] { modelName });
				throw new SnpsSimpleMessageException(msg);
			}
		}
	}

	@Override
	public void configureGenerator(File pRootPath, String pContextCode, SnpModel pModel_) throws WSGenerationException
	{
		mRootPath = pRootPath;
		mContextCode = pContextCode;
		mSnpModel = pModel_;

		// Assert that all parameters are set and their truth value
		try
		{
			if (getRootPath() == null)
			{
				throw new WSGenerationException("RootPath can't be null");
			}

			if (getContextCode() == null)
			{
				throw new WSGenerationException("ContextCode can't be null");
			}

			if (getSnpModel() == null)
			{
				throw new WSGenerationException("Model can't be null");
			}

			// This check runs before any model validation, so an unusable source level is reported
			// before anything about the data.
			JavaCompiler.assertCanCompile(getSourceLevel());

			// Validate the model data
			validateModelData(getSnpModel(), hasToGenerateConsistant(getSnpModel()));

			// hasToGenerateConsistant already requires the JKM reference to be set. Loading the
			// instance can still yield null, and that case is rejected below.
			if (hasToGenerateConsistant(getSnpModel()))
			{
				SnpTrt JKM = null;
				try
				{
					JKM = (SnpTrt) (getSnpModel().getLinkModelKJM().getInstance());
				}
				catch (SecurityAccessException e)
				{
					// Security failures pass through unchanged, and everything else is wrapped.
					// Both still end up in the generic catch below.
					throw e;
				}
				catch (Exception e)
				{
					throw new SnpsRuntimeException(e);
				}

				// A WS Consistant must be possible,
				// So a JKM must be associated to the model
				if (JKM == null)
				{
					throw new SnpsSimpleMessageException(SnpResObject.getString("WSGenerator.ModelJKMMustBeSpecified"));
				}

			}

			/*
			 * Additional assertions (should not occur) ..
			 */
			// Check any table within the model
			Iterator tables = getTableList().iterator();
			// Only the tables accepted by getTableList are validated. Tables that are not flagged
			// for web services are never checked here.
			while (tables.hasNext())
			{
				SnpTable table = (SnpTable) tables.next();
				validateTableData(table);
			}
		}
		catch (Throwable e)
		{
			// Every failure is reported as a single WSGenerationException, whether it is a
			// validation message or a runtime error, with the cause attached.
			throw new WSGenerationException("Missing Requirement for WS Generation", e);
		}
	}

	@Override
	public void generate(ISnpsUnpredictableProgressListener pListener, boolean pCleanAndGenerate, boolean pCompileAndGenerateWebServiceArtifacts, boolean pPackageAndDeploy)
			throws WSGenerationException
	{
		String task = SnpResObject.getString("WSGenerationTask.TaskName");

		// The three phases are switched on independently. Each later phase works on files the
		// earlier ones left on disk, so running one alone assumes an earlier run produced those
		// files.
		if (pCleanAndGenerate)
		{
			cleanExtractGenerateJava(new SnpsUnpredictableProgressListenerNested(pListener, task));
		}

		if (pCompileAndGenerateWebServiceArtifacts)
		{
			compileAndGenerateWebServiceArtifacts(new SnpsUnpredictableProgressListenerNested(pListener, task));
		}

		if (pPackageAndDeploy)
		{
			packageAndDeploy(new SnpsUnpredictableProgressListenerNested(pListener, task));
		}
	}

	/**
	 * Private method that helps the <code>generate</code> method by processing the first step. This step contains the following
	 * actions :
	 * <ul>
	 * <li>clean output directories</li>
	 * <li>extract framework classes into java sources directory</li>
	 * <li>generate dataservice classes and support classes into java sources directory</li>
	 * </ul>
	 * 
	 * @param pListener_ the progess listener
	 * @throws WSGenerationException
	 */
	private void cleanExtractGenerateJava(ISnpsUnpredictableProgressListener pListener_) throws WSGenerationException
	{
		ISnpsUnpredictableProgressListener subTaskListener = new SnpsUnpredictableProgressListenerNested(pListener_, SnpResObject.getString("WSGenerator.GenerateJava"));

		subTaskListener.notifyMessage(SnpResObject.getString("WSGenerator.Clean"));
		// Cleaning comes first because it empties the generation path. Running it after extraction
		// or generation would delete their output.
		clean();

		subTaskListener.notifyMessage(SnpResObject.getString("WSGenerator.ExtractFramework"));
		extractDataServiceFramework();

		// Service classes are generated after the framework sources are extracted, so both end up
		// in the same source tree that is compiled next.
		subTaskListener.notifyMessage(SnpResObject.getString("WSGenerator.GenerateJavaCode"));
		generateDataServiceClasses();
	}

	/**
	 * Private method that helps the <code>generate</code> method by processing the second step. This step contains the following
	 * actions :
	 * <ul>
	 * <li>compile the dataservice classes into java source directory</li>
	 * <li>generate the wsdl interfaces for the dataservices</li>
	 * <li>generate the additionnal artifacts which depends on the web service technologies</li>
	 * </ul>
	 * 
	 * @param pListener_ the progess listener
	 * @throws WSGenerationException
	 */
	private void compileAndGenerateWebServiceArtifacts(ISnpsUnpredictableProgressListener pListener_) throws WSGenerationException
	{
		ISnpsUnpredictableProgressListener subTaskListener = new SnpsUnpredictableProgressListenerNested(pListener_, SnpResObject.getString("WSGenerator.Compiling"));
		subTaskListener.notifyMessage(SnpResObject.getString("WSGenerator.Compiling"));
		// Compilation has to come before WSDL generation, since the WSDL is built from the
		// compiled data service classes in the same directory.
		compileDataServicesClass();
		subTaskListener.notifyMessage(SnpResObject.getString("AbstractWSGenerator.GenerateWSDLFiles"));
		generateWSDLFiles();
		subTaskListener.notifyMessage(SnpResObject.getString("AbstractWSGenerator.GenerateAdditionalWebServiceArtifacts"));
		generateWSStackSpecificArtifacts();
	}

	/**
	 * Generate the artifacts which are specific to the webservice technology.
	 * 
	 * @throws WSGenerationException
	 */
	protected abstract void generateWSStackSpecificArtifacts() throws WSGenerationException;

	/**
	 * Private method that helps the <code>generate</code> method by processing the third step. This step contains the following
	 * actions :
	 * <ul>
	 * <li>create the final web service archive file</li>
	 * <li>deploy this file on a server</li>
	 * </ul>
	 * 
	 * @param pListener_ the progess listener
	 * @throws WSGenerationException
	 */
	private void packageAndDeploy(ISnpsUnpredictableProgressListener pListener_) throws WSGenerationException
	{
		ISnpsUnpredictableProgressListener subTaskListener = new SnpsUnpredictableProgressListenerNested(pListener_, SnpResObject.getString("WSGenerator.Deploying"));
		subTaskListener.notifyMessage(SnpResObject.getString("WSGenerator.CreateArchive"));
		// The archive must exist before deploy, because every deploy mode reads getArchiveFile().
		createArchive();
		subTaskListener.notifyMessage(SnpResObject.getString("WSGenerator.Deploying"));
		deploy();
	}

	/**
	 * @return the root path of generation
	 */
	protected File getRootPath()
	{
		return mRootPath;
	}

	/**
	 * @return the path which will contains the source generated
	 */
	protected File getGenerationPath()
	{
		// All generated sources and resources live under this directory. clean() empties it and
		// createArchive() packs it.
		return new File(getRootPath(), "generatedDataServices");
	}

	/**
	 * @return the represented context code
	 */
	protected String getContextCode()
	{
		return mContextCode;
	}

	/**
	 * @return the generation mode
	 */
	protected int getGenerationMode()
	{
		return mGenerationMode;
	}

	/**
	 * @return the represented SnpModel
	 * @throws SecurityAccessException 
	 */
	protected SnpModel getSnpModel() throws SecurityAccessException
	{
		return mSnpModel;
	}

	/**
	 * The lisf of table part of the model for which we have to generate a web service
	 * 
	 * @return a list of tables
	 */
	protected Collection<SnpTable> getTableList()
	{
		Collection<SnpTable> tableList = new Vector<SnpTable>();

		// Get all the tables from the model
		try
		{
			// Each table is replaced by its real object before filtering, so later calls work on
			// the underlying table rather than the linked entry.
			Collection<SnpTable> linkedTables = getSnpModel().getLinkModelAllTables().getInstanceLst();

			for (SnpTable table : linkedTables)
			{
				tableList.add(table.getRealObject());
			}
		}
		catch (SecurityAccessException e1)
		{
			throw new SnpsRuntimeException(e1);
		}
		catch (Exception e1)
		{
			throw new SnpsRuntimeException(e1);
		}

		// Create a filter that discard tables for which indWS doesn't have the value "1"
		ISnpsObjectFilter filterWSTable = new ISnpsObjectFilter()
		{
			@Override
			public boolean accepts(Object pObject)
			{
				try
				{
					// A null indWs counts as "" and is excluded. Only the exact value "1" is kept,
					// and any exception while reading it also excludes the table.
					return (SnpsStringTools.replaceNVL(((SnpTable) pObject).getIndWs())).equals("1");
				}
				catch (SecurityAccessException e)
				{
					return false;
				}
				catch (Exception e)
				{
					return false;
				}
			}
		};

		// Filter the list
		return SnpsCollections.createFilteredCollection(tableList, filterWSTable);
	}

	/**
	 * Gives the Java Package that will be generated for the web service.
	 * 
	 * @return the java package for the service
	 */
	protected String getJavaPackage()
	{
		try
		{
			return getSnpModel().getWsJavaPackage();
		}
		catch (SecurityAccessException e)
		{
			throw new SnpsRuntimeException(e);
		}
	}

	/**
	 * Gives the Fully Qualified Data Service Class name for the given SnpTable
	 * 
	 * @param pTable the SnpTable
	 * @return the FQDS
	 */
	protected String getDataServiceClassFullName(SnpTable pTable)
	{
		String wsName;
		try
		{
			wsName = pTable.getWsName();
			return getJavaPackage() + "." + wsName;
		}
		catch (SecurityAccessException e)
		{
			throw new SnpsRuntimeException(e);
		}
	}

	/**
	 * Gives the Fully Qualified Data Service Class name for the given SnpModel
	 * 
	 * @param pModel_ the SnpModel
	 * @return the FQDS
	 */
	protected String getDataServiceClassFullName(SnpModel pModel_) throws SecurityAccessException
	{
		String wsName;
		try
		{
			wsName = pModel_.getWsName();
			return getJavaPackage() + "." + wsName;
		}
		catch (SecurityAccessException e)
		{
			throw new SnpsRuntimeException(e);
		}
	}

	/**
	 * Converts a package name form properly separated with dots to a path with '/'
	 * 
	 * @param pPackage_ the package name
	 * @return the path which correspond to the package
	 */
	protected String getPathFromPackage(String pPackage_)
	{
		// For example, "a.b.c" becomes "a/b/c". Only dots are replaced.
		return pPackage_.replace('.', '/');
	}

	/**
	 * Gives the path that represents the directory to which the java files and package classes are generated
	 * 
	 * @return the data service java source directory
	 */
	protected abstract File getDataServiceJavaBaseDir();

	/**
	 * Gives the WSDL File for a given Table
	 * 
	 * @param table_ the given table
	 * @return the generated WSDL File
	 */
	protected abstract File getWSDLFile(SnpTable table_);

	/**
	 * Gives the WSDL File for a model (when a consistant is generated)
	 * 
	 * @param model_ the given model
	 * @return the generated WSDL File
	 */
	protected abstract File getWSDLFile(SnpModel model_);

	/**
	 * Generate the java classes which constitute the web services. See <code>getTableList</code> and
	 * <code>hasToGenerateConsistant</code> to know which classes are generated
	 * 
	 * @throws WSGenerationException
	 */
	protected void generateDataServiceClasses() throws WSGenerationException
	{
		try
		{
			String templateContent = null;

			// Get the template from the skm
			SnpTrt skm = (SnpTrt) getSnpModel().getLinkModelSKM().getInstance();
			// Only the line returned by the SKM's link is used as the template text. A missing
			// line leaves the template null.
			SnpLineTrt lineTrt = ((SnpLineTrt) (skm.getLinkTrtLineTrt().getInstance()));
			if (lineTrt != null)
			{
				templateContent = lineTrt.getDefTxt();
			}
			// A null or empty template stops generation before any java file is written.
			if (templateContent == null || templateContent.equals(""))
			{
				throw new SnpsSimpleMessageException(SnpResObject.getString("WSGenerator.EmptySKM"));
			}

			SnpServiceGenerator serviceGen = new SnpServiceGenerator(
																			null,
																			getSnpModel().getSecurityToken(),
																			getSnpModel().getRepositoryConnection(),
																			getSnpModel().getSecurityConnection(),
																			getSnpModel().getOdiInstance().getMasterRepository().isLegacyIdCompatibleMode()
			);

			Iterator tables = getTableList().iterator();
			while (tables.hasNext())
			{
				SnpTable table = (SnpTable) tables.next();

				// Creating the java file...
				File javaFile = new File(getDataServiceJavaBaseDir(), getPathFromPackage(getDataServiceClassFullName(table)) + ".java");

				// ...and creating the parent directory if necessary
				javaFile.getParentFile().mkdirs();

				// An existing file with the same name is overwritten. Two tables with the same web
				// service name would write to the same file.
				FileOutputStream fos = new FileOutputStream(javaFile);
				try
				{
					serviceGen.generateService(table, getContextCode(), templateContent, fos);
				}
				finally
				{
					try
					{
						fos.close();
					}
					catch (IOException e)
					{
					}
				}
			}

			if (hasToGenerateConsistant(getSnpModel()))
			{
				SnpModel snpModel = getSnpModel();
				File javaFile = new File(getDataServiceJavaBaseDir(), getPathFromPackage(getDataServiceClassFullName(snpModel)) + ".java");

				// ...and creating the parent directory if necessary
				javaFile.getParentFile().mkdirs();
				FileOutputStream fos = null;
				String modelTemplateContent = null;
				try
				{
					// Get the template from the model template file
					InputStream template = AbstractWSGenerator.class.getResource("templatewsmodel.wstpl").openStream();
					BufferedReader breader = new BufferedReader(new InputStreamReader(template, "UTF8"));
					// Retrieve the model template
					StringBuffer result = new StringBuffer();
					// Lines are rejoined with "\n" whatever their original line endings were, and
					// every line, including the last, gets a trailing newline.
					String line = breader.readLine();
					while (line != null)
					{
						result.append(line);
						result.append("\n");
						line = breader.readLine();
					}
					modelTemplateContent = result.toString();
					fos = new FileOutputStream(javaFile);
					// The set of BSF languages is replaced only here, from the model generation.
					// Table generation does not add to it, so without a consistant service the set
					// keeps its previous content.
					mBSFLanguageUsed = serviceGen.generateService(snpModel, getContextCode(), modelTemplateContent, fos);
				}
				finally
				{
					try
					{
						fos.close();
					}
					catch (IOException e)
					{
					}
				}
			}

		}
		catch (Throwable e)
		{
			throw new WSGenerationException("Error while generating java", e);
		}
	}

	/**
	 * Compile the generated java files
	 */
	protected void compileDataServicesClass()
	{
		JavaCompiler compiler = new JavaCompiler(getSourceLevel());
		compiler.setSourceDir(getDataServiceJavaBaseDir().toString());
		// The classpath is the source directory itself, so the generated classes resolve the
		// framework sources extracted into the same tree.
		compiler.getJavacTask().setClasspath(compiler.getJavacTask().getSrcdir());

		compiler.compile();
	}

	/**
	 * Copy the scripting library jars that the generated service classes will depend on.
	 * 
	 * @param pTargetLibDir_ the target directory
	 */
	protected void extractScriptingLibs(FileObject pTargetLibDir_)
	{
		try
		{
			ResourcesExtractor.copyJar(pTargetLibDir_, relativePath, commonLoggingJarName);
			// The BSF manager and BeanShell jars are always copied. Other language jars are copied
			// only for languages recorded in getBSFLanguageUsed().
			ResourcesExtractor.copyJarContainingClass(BSFUtils.getClassLoader(), pTargetLibDir_, "org.apache.bsf.BSFManager");
			ResourcesExtractor.copyJarContainingClass(BSFUtils.getClassLoader(), pTargetLibDir_, "bsh.Interpreter");

			// Looking for required BSF Language jar.
			Iterator languageIter = getBSFLanguageUsed().iterator();
			while (languageIter.hasNext())
			{
				String languageName = (String) languageIter.next();
				copyLanguageJar(pTargetLibDir_, languageName);
			}
		}
		catch (FileSystemException e)
		{
			throw new OdiRuntimeException(e);
		}
	}

	/**
	 * Copy jar for the indicated language if any.
	 * 
	 * @param pTargetLibDir_ FileObject targeted directory.
	 * @param pLanguage_ as String.
	 * @throws FileSystemException when ODI jar loading encounter a problem.
	 */
	private void copyLanguageJar(FileObject pTargetLibDir_, String pLanguage_) throws FileSystemException
	{
		
		// Language to class map
		Map languageClassMap = new LinkedHashMap();
		languageClassMap.put("JYTHON", "org.python.util.PythonInterpreter");
		languageClassMap.put("GROOVY", "groovy.lang.GroovyShell");
		languageClassMap.put("JAVASCRIPT", "org.mozilla.javascript.Scriptable");
		languageClassMap.put("NETREXX", "netrexx.lang.Rexx");

		// Lookup is case-insensitive. A language that is not in the map copies nothing and raises
		// no error.
		String className = (String) languageClassMap.get(pLanguage_.toUpperCase());
		if (className != null)
		{
			ResourcesExtractor.copyJarContainingClass(BSFUtils.getClassLoader(), pTargetLibDir_, className);
		}
		
	}

	/**
	 * @return the java source level for the generated source files
	 */
	protected abstract String getSourceLevel();

	/**
	 * Generates the WSDL files of the web service tables, storing each table's WSDL into the repository, and the WSDL file of
	 * the model when a consistant is generated.
	 */
	private void generateWSDLFiles() throws WSGenerationException
	{
		try
		{
			Collection<SnpTable> tableList = getTableList();
			for (SnpTable table : tableList)
			{
				File wsdlFile = getWSDLFile(table);

				// create the parent directory
				wsdlFile.getParentFile().mkdirs();

				// The WSDL is written to the file whose parent directory was just created.
				// getWSDLFile is expected to return the same path on each call.
				generateWSDL(getDataServiceJavaBaseDir(), getDataServiceClassFullName(table), getJavaPackage(), getWSDLFile(table));

				// get stream on WSDL file
				InputStream is;
				try
				{
					is = new FileInputStream(wsdlFile);
				}
				catch (FileNotFoundException e)
				{
					throw new SnpsRuntimeException(e);
				}

				try
				{
					// The buffer is sized from available() and filled with one read, then decoded
					// as UTF-8.
					int x = is.available();
					byte b[] = new byte[x];
					is.read(b);
					String wsdl = new String(b, "utf8");
					// store file into repository
					table.stopDisplayControl();
					table.setWSDL(wsdl);
					table.update();
					// Each table's WSDL is committed on its own, so tables already processed keep
					// their stored WSDL even if a later table fails.
					table.getRepositoryConnection().getConnectConnection().getdBConnection().commit();
				}
				finally
				{
					try
					{
						is.close();
					}
					catch (IOException e)
					{
					}
				}
			}

			if (hasToGenerateConsistant(getSnpModel()))
			{
				File wsdlFile = getWSDLFile(getSnpModel());

				// create the parent directory
				wsdlFile.getParentFile().mkdirs();

				// The model WSDL is written to a file only and is not stored in the repository,
				// unlike the table WSDLs.
				generateWSDL(getDataServiceJavaBaseDir(), getDataServiceClassFullName(getSnpModel()), getJavaPackage(), getWSDLFile(getSnpModel()));

			}
		}
		catch (Throwable e)
		{
			throw new WSGenerationException("Error while generating WSDL", e);
		}
	}

	/**
	 * Generate the WSDL file for the given DataService class.
	 * 
	 * @param pJavaBaseDir_ File the base direcory used for resolution of the Data Service
	 * @param pDataServiceClassName_ String the Fully Qualified Name of the Data Service
	 * @param pJavaPackage_ String the project Java package
	 * @param pWSDLFile_ File the generated WSDL file
	 */
	protected void generateWSDL(File pJavaBaseDir_, String pDataServiceClassName_, String pJavaPackage_, File pWSDLFile_)
	{
		IWSDLGenerator gen = new WSDLGenerator();
		gen.generate(pJavaBaseDir_, pDataServiceClassName_, pJavaPackage_, pWSDLFile_);
	}

	/**
	 * Loads the given DataService class from the data service java directory and creates an instance of it.
	 * 
	 * @param pFullClassName_ String the Fully qualified name for the Data Service class.
	 * @return the Data Service instance
	 */
	protected IDataService getDataService(String pFullClassName_)
	{
		// A new class loader is created on each call, so freshly compiled classes are loaded, not
		// classes cached from an earlier run.
		ClassLoader myClassLoader = new ServiceClassLoader(getDataServiceJavaBaseDir(), pFullClassName_, ServiceClassLoader.class.getClassLoader());

		try
		{
			Class wsClass = Class.forName(pFullClassName_, true, myClassLoader);
			IDataService dataService = (IDataService) wsClass.newInstance();
			return dataService;
		}
		catch (ClassNotFoundException e)
		{
			throw new OdiRuntimeException(e);
		}
		catch (InstantiationException e)
		{
			throw new OdiRuntimeException(e);
		}
		catch (IllegalAccessException e)
		{
			throw new OdiRuntimeException(e);
		}
	}

	/**
	 * Gives back information if a consistant must be generated for the represented model. There are two conditions :
	 * <ul>
	 * <li>The model must have a journalizing method defined as "Consistant"</li>
	 * <li>Its journalizing knowledge module must be defined</li>
	 * </ul>
	 * 
	 * @param pModel_ the currently represented model
	 * @return true if we have a consistant to generate
	 */
	public static boolean hasToGenerateConsistant(SnpModel pModel_)
	{
		try
		{
			// All three conditions must hold: journalizing method "C" (null counts as not "C"), a
			// JKM reference present, and that reference not null-valued.
			return (SnpsStringTools.replaceNVL(pModel_.getIndJrnMethod()).equals("C")) && (pModel_.getITrtKjm() != null) && (!pModel_.getITrtKjm().isIsNull());
		}
		catch (SecurityAccessException e)
		{
			throw new SnpsRuntimeException(e);
		}
	}

	/**
	 * Deploying the Archive built, according to the specified WsDeploy Connection property. This method assumes a Web Service
	 * archive is present in <code> configuration </code>
	 * 
	 * @param pDeployConnection_ The connection object in case information are needed from the physical schema
	 * @throws WSGenerationException if deploy fails
	 */
	protected abstract void specificDeploy(SnpConnect pDeployConnection_) throws WSGenerationException;

	/**
	 * Gives the archive location
	 * 
	 * @return the location of the archive file
	 */
	protected abstract File getArchiveFile() throws WSGenerationException;

	/**
	 * Extract all classes and resources that the generated service classes will depend on.
	 * 
	 */
	private void extractDataServiceFramework()
	{
		// extracting all classes from IDataTransformer's package
		ResourcesExtractor.extractPackageClasses(IDataTransformer.class.getClassLoader(), IDataTransformer.class, getDataServiceJavaBaseDir(), true);

		// extracting all classes from IDataService's package
		ResourcesExtractor.extractPackageClasses(IDataService.class.getClassLoader(), IDataService.class, getDataServiceJavaBaseDir(), false);

		// extracting all classes from DataServicesQNames's package
		ResourcesExtractor.extractPackageClasses(DataServicesQNames.class.getClassLoader(), DataServicesQNames.class, getDataServiceJavaBaseDir(), false);

		// extracting all classes from JKMTask's package
		ResourcesExtractor.extractPackageClasses(JKMTask.class.getClassLoader(), JKMTask.class, getDataServiceJavaBaseDir(), false);
	}

	/**
	 * Validate the data needed for the generation of a <code>SnpTable<code> object.
	 * 
	 * @param pData_ table
	 * @throws SecurityAccessException
	 * @throws SnpsSimpleMessageException
	 */
	public static void validateTableData(SnpTable pData_) throws SecurityAccessException, SnpsSimpleMessageException
	{
		// The Entity Name must be defined...
		String wsEntityName = pData_.getWsEntityName();
		if (SnpsStringTools.replaceNVL(wsEntityName).length() == 0)
		{
			throw new SnpsSimpleMessageException(SnpResObject.getString("WSGenerator.DataStoreEntityNameMustBeDefined"));
		}

		// ... and must be a valid java identifier
		if (!SnpsStringTools.isJavaIdentifierInASCII(wsEntityName))
		{
			String msg = MessageFormat.format(SnpResObject.getString("WSGenerator.DataStoreEntityNameInvalid"), new Object[] { wsEntityName });
			throw new SnpsSimpleMessageException(msg);
		}

		// The Web Service Name must be defined...
		String wsName = pData_.getWsName();
		if (SnpsStringTools.replaceNVL(wsName).length() == 0)
		{
			throw new SnpsSimpleMessageException(SnpResObject.getString("WSGenerator.DataStoreWSNameMustBeDefined"));
		}

		// ... and must be a valid java identifier
		if (!SnpsStringTools.isJavaIdentifierInASCII(wsName))
		{
			String msg = MessageFormat.format(SnpResObject.getString("WSGenerator.DataStoreWSNameInvalid"), new Object[] { wsName });
			throw new SnpsSimpleMessageException(msg);
		}

	}

	/**
	 * Deploying the Archive built, according to the specified WsDeploy Connection property. This method assumes a Web Service
	 * archive is present in <code> configuration </code>
	 * 
	 * @throws WSGenerationException in case of generation exception
	 */
	protected void deploy() throws WSGenerationException
	{
		try
		{
			SnpPschema deployPSchema;
			String deployLSchema = getSnpModel().getWsLschemaName();
			SnpConnect deployConnection = null;

			// The deploy logical schema is resolved to a physical schema in the generation
			// context.
			deployPSchema = SnpPschema.getSnpPSchemaCont(deployLSchema, getContextCode(), getSnpModel().getSecurityConnection(), getSnpModel().getSecurityConnection(), getSnpModel()
			                                                                                                                                                                     .getSecurityToken());

			// Get deployer connection and parameters
			deployConnection = ((SnpConnect) deployPSchema.getLinkPschemaConnect().getInstance());

			// Deploy according to Deployment mode
			if (deployConnection.getWsDeployMode().equals("C"))
			{
				deployFileCopy(deployConnection);
			}
			else if (deployConnection.getWsDeployMode().equals("F"))
			{
				deployFTP(deployConnection);
			}
			else if (deployConnection.getWsDeployMode().equals("U"))
			{
				specificDeploy(deployConnection);
			}
		}
		catch (Throwable e)
		{
			throw new WSGenerationException("Error while deploying", e);
		}
	}

	/**
	 * Deploying the Archive built by using the specified FTP facility. This method assumes a Web Service archive is present in
	 * <code> configuration </code>, and the deployement is performed using the information specified in the
	 * <code> pDeployConnection_ </code> connection object.
	 * 
	 * @param pDeployConnection_ The Deploy Connection
	 * @throws WSGenerationException in case of generation failure excepction
	 */
	private void deployFTP(SnpConnect pDeployConnection_) throws WSGenerationException
	{
		try
		{
			String ftpUrl = pDeployConnection_.getWsFTPUrl();
			String ftpUser = pDeployConnection_.getWsFTPUser();
			// The stored password is decyphered with the connection's ODI instance before it is
			// placed in the URL below.
			String ftpPass = DwgObject.snpsDecypher(pDeployConnection_.getWsFTPPass(), pDeployConnection_.getOdiInstance());

			try
			{
				// parsing the url to extract host, port, path
				URL url = new URL(ftpUrl);

				// Only the ftp protocol is accepted, compared ignoring case.
				if (!(url.getProtocol().equalsIgnoreCase("ftp")))
				{
					throw new WSGenerationException(SnpResObject.getString("WSGenerator.InvalidFtpUrl") + ftpUrl);
				}

				// building final url with user and pwd in it
				StringBuffer fileName = new StringBuffer();
				fileName.append(url.getProtocol());
				fileName.append("://");
				fileName.append(ftpUser);
				fileName.append(":");
				fileName.append(ftpPass);
				fileName.append("@");
				fileName.append(url.getHost());
				// getPort() returns -1 when the URL gives no port, and the port is then left out
				// so the default applies.
				if (url.getPort() != -1)
				{
					fileName.append(":");
					fileName.append(url.getPort());
				}
				fileName.append(url.getPath());

				FileSystemManager fsManager = VFS.getManager();
				FileObject fo = fsManager.resolveFile(fileName.toString());

				// The remote file takes the same name as the local archive, inside the directory
				// given by the URL path.
				FileObject foRemoteAar = fo.resolveFile(getArchiveFile().getName());
				foRemoteAar.createFile();

				FileContent remoteContent = foRemoteAar.getContent();

				InputStream is = new BufferedInputStream(new FileInputStream(getArchiveFile()));

				SnpsStreamRedirector redirector = new SnpsStreamRedirector(is, remoteContent.getOutputStream());
				redirector.run();
			}
			catch (MalformedURLException e)
			{
				throw new WSGenerationException(SnpResObject.getString("WSGenerator.InvalidFtpUrl") + ftpUrl, e);
			}

		}
		catch (Throwable e)
		{
			throw new WSGenerationException("Error while deploy on FTP", e);
		}
	}

	/**
	 * Deploying the Archive built by copying it into the deploy path of the given connection. This method assumes a Web
	 * Service archive is present in <code> configuration </code>.
	 * 
	 * @param pDeployConnection_ The Deploy Connection
	 * @throws WSGenerationException
	 */
	protected void deployFileCopy(SnpConnect pDeployConnection_) throws WSGenerationException
	{
		try
		{
			FileSystemManager fsManager = VFS.getManager();
			FileObject srcAarFile = fsManager.resolveFile(getArchiveFile().getAbsolutePath());

			FileObject destAarFile = fsManager.resolveFile(new File(pDeployConnection_.getWsDeployPath()), srcAarFile.getName().getBaseName());
			// The copy is skipped when the deploy path already holds the archive itself, so a file
			// is never copied onto itself.
			if (!destAarFile.equals(srcAarFile))
			{
				destAarFile.copyFrom(srcAarFile, Selectors.SELECT_SELF);
			}
		}
		catch (Throwable e)
		{
			throw new WSGenerationException("Error while deploying by file copy", e);
		}
	}

	/**
	 * Cleaning generated source javas
	 * 
	 * @throws WSGenerationException if cleaning fails
	 */
	protected void clean() throws WSGenerationException
	{
		try
		{
			FileSystemManager fsManager = VFS.getManager();

			// delete all generated sources
			FileObject generated = fsManager.resolveFile(getGenerationPath().getAbsolutePath());
			if (generated.exists())
			{
				// EXCLUDE_SELF deletes the contents but keeps the generation directory itself.
				generated.delete(Selectors.EXCLUDE_SELF);
			}

			// delete build Artifact (archive mainly)
			FileObject root = fsManager.resolveFile(getArchiveFile().getAbsolutePath());
			if (root.exists())
			{
				// The previous archive is removed so a failed packaging does not leave an old
				// archive to be deployed.
				root.delete(Selectors.SELECT_SELF);
			}
		}
		catch (Throwable e)
		{
			throw new WSGenerationException("Error while cleaning", e);
		}
	}

	/**
	 * Pack all stuff located in the generation path into the archive file.
	 * 
	 * @throws WSGenerationException if packing fails
	 */
	protected void createArchive() throws WSGenerationException
	{
		try
		{
			// The archive's parent directory is created first, since the packager writes the file
			// directly.
			getArchiveFile().getParentFile().mkdirs();
			new JarPackager().createJar(getArchiveFile(), getGenerationPath());
		}
		catch (Throwable e)
		{
			throw new WSGenerationException(e);
		}
	}

	protected Set getBSFLanguageUsed()
	{
		return mBSFLanguageUsed;
	}
}
