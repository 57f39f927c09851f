package oracle.odi.platformcompiler;

import com.torrorix.tools.core.SnpsStringTools;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.XMLConstants;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import oracle.odi.core.OdiInstance;
import oracle.odi.core.persistence.transaction.ITransactionStatus;
import oracle.odi.core.persistence.transaction.support.ITransactionCallback;
import oracle.odi.core.persistence.transaction.support.TransactionCallbackWithoutResult;
import oracle.odi.core.persistence.transaction.support.TransactionTemplate;
import oracle.odi.domain.topology.AbstractOdiDataServer;
import oracle.odi.domain.topology.OdiContext;
import oracle.odi.domain.topology.OdiContextualSchemaMapping;
import oracle.odi.domain.topology.OdiDataServer;
import oracle.odi.domain.topology.OdiLogicalSchema;
import oracle.odi.domain.topology.OdiPhysicalSchema;
import oracle.odi.domain.topology.OdiTechnology;
import oracle.odi.domain.topology.finder.IOdiContextFinder;
import oracle.odi.domain.topology.finder.IOdiContextualSchemaMappingFinder;
import oracle.odi.domain.topology.finder.IOdiDataServerFinder;
import oracle.odi.domain.topology.finder.IOdiLogicalSchemaFinder;
import oracle.odi.domain.topology.finder.IOdiTechnologyFinder;
import oracle.odi.domain.util.ObfuscatedString;
import oracle.odi.impexp.IImportService;
import oracle.odi.impexp.OdiImportException;
import oracle.odi.impexp.smartie.ISmartImportService;
import oracle.odi.impexp.smartie.impl.SmartImportServiceImpl;
import oracle.odi.impexp.support.ImportServiceImpl;
import oracle.odi.platformcompiler.saxparsers.FileTranslator;
import oracle.odi.platformcompiler.saxparsers.ManifestInitialize;
import oracle.odi.platformcompiler.translation.DestDatatype;
import oracle.odi.platformcompiler.translation.TranslationManifest;
import oracle.odi.platformcompiler.translation.objects.TechnoDTKey;

import org.apache.commons.lang.StringUtils;
import org.springframework.util.Assert;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class OdiTechnologySwitchService
{
	private IOdiTechnologySwitchListener mListener;
	
	/** SAX handler used to parse the input file and determine if we're dealing with a smart export or not */
	private static class SmartExportRecognizer extends DefaultHandler
	{
		private boolean mSmartExort = false;
		
		@Override
		public void startElement(String pUri, String pLocalName, String pQName,
				Attributes pAttributes) throws SAXException
		{
			super.startElement(pUri, pLocalName, pQName, pAttributes);
			
			// A missing IsSmartExportFile attribute is turned into a non-null value by replaceNVL,
			// so only an explicit "true" marks a smart export.
			if (pLocalName.equals("Admin") && SnpsStringTools.replaceNVL(pAttributes.getValue("IsSmartExportFile")).equals("true"))
			{
				mSmartExort = true;
				// Throwing stops the parse as soon as the answer is known. The caller treats any
				// SAXException as the end of parsing and reads the flag that was set before it.
				throw new SAXException("End of job");
			}
			//We don't need to parse the rest of the file
			else if (pLocalName.equals("Object"))
			{
				// The first Object element means the header has been passed without a smart export
				// marker, so the file counts as a traditional export.
				throw new SAXException("End of job");
			}
		}

		public boolean isSmartExort()
		{
			return mSmartExort;
		}
	}

	public OdiTechnologySwitchService(IOdiTechnologySwitchListener pListener)
	{
		mListener = pListener;
	}
	
	private void printMessage(String pMessage)
	{
		if (mListener != null) mListener.message(pMessage);
	}
	
	public void convert(OdiKMTranslationMap pKMTranslationMap, Map<String, String> pOrigLSchemaTech, Map<String, OdiLogicalSchemaDefinition> pLogicalSchemaDefinitions, OdiInstance pOdiInstance,
			List<String> pFilesToProcess, String pConvertedFileMask, boolean pImportObjects, Map<TechnoDTKey, DestDatatype> pDTMatrix)
					throws OdiTechnologySwitchException, FileNotFoundException, SAXException, IOException
	{
		// An empty list stands for no ignorable KM options, as the other overload
		// requires a non-null pIgnorableKMOptions.
		convert(pKMTranslationMap, new ArrayList<OdiIgnorableKMOption>(), pOrigLSchemaTech, pLogicalSchemaDefinitions, pOdiInstance, pFilesToProcess, pConvertedFileMask, pImportObjects, pDTMatrix);
	}
	
	public void convert(OdiKMTranslationMap pKMTranslationMap,  List<OdiIgnorableKMOption> pIgnorableKMOptions, Map<String, String> pOrigLSchemaTech, Map<String, OdiLogicalSchemaDefinition> pLogicalSchemaDefinitions, OdiInstance pOdiInstance,
			List<String> pFilesToProcess, String pConvertedFileMask, boolean pImportObjects, Map<TechnoDTKey, DestDatatype> pDTMatrix)
					throws OdiTechnologySwitchException, FileNotFoundException, SAXException, IOException
	{
		//Check arguments
		Assert.notNull(pKMTranslationMap);
		Assert.notNull(pIgnorableKMOptions);
		Assert.notNull(pOrigLSchemaTech);
		Assert.notNull(pLogicalSchemaDefinitions);
		Assert.notNull(pOdiInstance);
		Assert.notNull(pFilesToProcess);
		Assert.notNull(pConvertedFileMask);
		// pImportObjects is a primitive boolean that is autoboxed, so this check can never fail.
		Assert.notNull(pImportObjects);
		Assert.notNull(pDTMatrix);
		
		printMessage("Building Initial Objects");
		//Create Manifest
		final TranslationManifest translationManifest = new TranslationManifest(pKMTranslationMap, pDTMatrix, pIgnorableKMOptions);
		for (String lSchema : pOrigLSchemaTech.keySet())
			translationManifest.addOrigLSchemaTech(lSchema, pOrigLSchemaTech.get(lSchema));
		
		//Loop through and process each of the given input files
		for (String file : pFilesToProcess)
		{
			printMessage("Parsing " + file);
			ManifestInitialize mi = new ManifestInitialize(file, translationManifest, pOdiInstance);
			mi.loadFile();
		}
		
		//If there a native sequence in the file, we need to check that the target technology is able to handle sequences
		printMessage("Checking that native sequences are supported on the target technologies");
		if (translationManifest.hasNativeSequences())
		{
			Object returnValue = 
				new TransactionTemplate(pOdiInstance.getTransactionManager()).execute(new ITransactionCallback()
					{
						@Override
						public Object doInTransaction(ITransactionStatus status)
						{
							//Check the target technology of each logical schema found in the input files
							for (String lSchema : translationManifest.getLSchemas().keySet())
							{
								//Retrieve the logical schema definition for the current Logical Schema
								final OdiLogicalSchemaDefinition logicalSchemaDefinition = pLogicalSchemaDefinitions.get(lSchema);
								if (logicalSchemaDefinition == null)
									return new Exception("LogicalSchemaDefinition value must be set for " + lSchema);
								
								//Retrieve the technology corresponding to the dest technology code
								OdiTechnology technology = ((IOdiTechnologyFinder) pOdiInstance.getTransactionalEntityManager().getFinder(OdiTechnology.class)).findByCode(logicalSchemaDefinition.getTechnologyCode());
								
								if (technology == null)
									return new Exception("Technology " + logicalSchemaDefinition.getTechnologyCode() + " specified for logical schema " + lSchema + " doesn't exist");
								
								//Native sequences are not supported on this technology
								if (!technology.isNativeSequencesSupported())
								{
									//Now find which native sequences are used within this schema
									List<String> nativeSequences = translationManifest.getNativeSequences(lSchema);
									
									if (nativeSequences.size() > 0)
									{
										String message = "The following native sequences cannot be converted to technology " + technology.getName() + " because it doesn't support native sequences: " + StringUtils.join(nativeSequences.toArray(), ", ");
										// The exception is returned rather than thrown so that the
										// callback ends normally. The caller then rethrows it as
										// an OdiTechnologySwitchException after the template
										// returns.
										return new Exception(message);
									}
								}
							}
							
							return null;
						}
					}
				);
				if (returnValue instanceof Exception)
					throw new OdiTechnologySwitchException("An exception occurred while creating the topology on the target repository", (Exception)returnValue);
		}
		
		printMessage("Augmenting Information with Existing ODI Repository");
		//Update the information with information found in the existing repository
		translationManifest.refreshAllObjects(pOdiInstance);

		//Retrieve the context code specified in the input file
		if (translationManifest.getContextCode() != null)
		{
			final IOdiContextFinder finder = (IOdiContextFinder) pOdiInstance.getTransactionalEntityManager().getFinder(OdiContext.class);
			OdiContext context = finder.findByCode(translationManifest.getContextCode());
			//Check if the context exists in the destination repository, and create it if necessary
			if (context == null)
			{
				new TransactionTemplate(pOdiInstance.getTransactionManager()).execute(new TransactionCallbackWithoutResult()
					{
						@Override
						protected void doInTransactionWithoutResult(ITransactionStatus status)
						{
							OdiContext newContext = new OdiContext(translationManifest.getContextCode());
							pOdiInstance.getTransactionalEntityManager().persist(newContext);
							//If there is no default context yet, make the newly created context the default one
							if (finder.findDefaultContext() == null)
								pOdiInstance.getTransactionalEntityManager().setDefaultContext(translationManifest.getContextCode());
						}
					}
				);
			}
	
			// Schemas are only created when some are still unresolved after the first refresh.
			// Once created, the manifest is refreshed again below so that it picks up the new
			// topology.
			if (!translationManifest.areLogicalSchemasSet())
			{
				//Update the schemas and contexts specified in the input file with the appropriate information, as indicated by the definition structure.
				Object returnValue = 
					new TransactionTemplate(pOdiInstance.getTransactionManager()).execute(new ITransactionCallback()
						{
							@Override
							public Object doInTransaction(ITransactionStatus status)
							{
								//Retrieve the context corresponding to the context code
								IOdiContextFinder finder = (IOdiContextFinder) pOdiInstance.getTransactionalEntityManager().getFinder(OdiContext.class);
								OdiContext ctx = finder.findByCode(translationManifest.getContextCode());
								
								for (String lSchema : translationManifest.getLSchemas().keySet())
								{
									//Check if the logical schema exist, and create them if needed
									OdiLogicalSchema odiLogicalSchema = 
											((IOdiLogicalSchemaFinder) pOdiInstance.getTransactionalEntityManager().getFinder(OdiLogicalSchema.class)).findByName(lSchema);
									
									//The logical schema wasn't found - we have to create it and an associated physical schema
									if (odiLogicalSchema == null)
									{
										printMessage("Setting information for logical schema " + lSchema);
										
										//Retrieve the logical schema definition for the current Logical Schema
										OdiLogicalSchemaDefinition logicalSchemaDefinition = pLogicalSchemaDefinitions.get(lSchema);
										if (logicalSchemaDefinition == null)
										{
											status.setRollbackOnly();
											return new Exception("LogicalSchemaDefinition value must be set for " + lSchema); 
										}
										
										//Retrieve the technology corresponding to the dest technology code
										OdiTechnology technology = ((IOdiTechnologyFinder) pOdiInstance.getTransactionalEntityManager().getFinder(OdiTechnology.class)).findByCode(logicalSchemaDefinition.getTechnologyCode());
										if (technology == null)
										{
											status.setRollbackOnly();
											return new Exception("Technology " + logicalSchemaDefinition.getTechnologyCode() + " specified for logical schema " + lSchema + " doesn't exist");
										}
										
										//Create the logical schema
										odiLogicalSchema = new OdiLogicalSchema(technology, lSchema);
										
										//Find the data server, or create it if it doesn't exist
										OdiDataServer dataServer = 
												((IOdiDataServerFinder) pOdiInstance.getTransactionalEntityManager().getFinder(OdiDataServer.class)).findByName(logicalSchemaDefinition.getDataServerName());
										//The data server wasn't found, so we create it
										if (dataServer == null)
										{
											dataServer = new OdiDataServer(technology, logicalSchemaDefinition.getDataServerName());
											//Set other parameters
											dataServer.setServerInstanceName(logicalSchemaDefinition.getServerInstanceName());
											dataServer.setConnectionSettings(new AbstractOdiDataServer.JdbcSettings(logicalSchemaDefinition.getJdbcUrl(), logicalSchemaDefinition.getJdbcDriver()));
											
											dataServer.setUsername(logicalSchemaDefinition.getJdbcUser());
											
											//The password must be obfuscated
											dataServer.setPassword(ObfuscatedString.obfuscate(logicalSchemaDefinition.getJdbcPass(), pOdiInstance));
										}
										//The data server already exists - check that it matches the data we have for the logical schema we're creating
										else
										{
											// An existing data server with the same name but a
											// different technology would map the schema to the
											// wrong platform, so the whole topology transaction is
											// stopped.
											if (!dataServer.getTechnology().equals(technology))
											{
												status.setRollbackOnly();
												return new Exception("Technology for existing data server " + logicalSchemaDefinition.getDataServerName() + " is not" + 
													logicalSchemaDefinition.getTechnologyCode() + ".  Either delete the dataserver or choose a new name for the data server in your poperties file.");
											}
										}
										
										//Find the physical schema, or create it if it doesn't exist
										OdiPhysicalSchema physicalSchema = null;
										// If several physical schemas share the name, the last
										// match wins. When none matches, a new one is created, and
										// the schema and catalog names are set only where the
										// technology supports them.
										for (OdiPhysicalSchema physSchema : dataServer.getPhysicalSchemas())
											if (StringUtils.equals(physSchema.getSchemaName(), logicalSchemaDefinition.getSchema()))
												physicalSchema = physSchema;
										//Create a new physical schema on the data server
										if (physicalSchema == null)
										{
											physicalSchema = new OdiPhysicalSchema(dataServer);
											//Set the corresponding attributes
											//The target technology supports schemas
											if (technology.isSchemaSupported())
											{
												physicalSchema.setSchemaName(logicalSchemaDefinition.getSchema());
												physicalSchema.setWorkSchemaName(logicalSchemaDefinition.getWorkSchema());
											}
											//The target technology supports catalogs
											if (technology.isCatalogSupported())
											{
												physicalSchema.setCatalogName(logicalSchemaDefinition.getCatalog());
												physicalSchema.setWorkCatalogName(logicalSchemaDefinition.getWorkCatalog());
											}
										}
										
										//Associate the logical schema with the physical schema
										if (((IOdiContextualSchemaMappingFinder) pOdiInstance.getTransactionalEntityManager().getFinder(OdiContextualSchemaMapping.class)).findByLogicalSchema(lSchema, ctx.getCode()) == null)
											new OdiContextualSchemaMapping(ctx, odiLogicalSchema, physicalSchema);
									}
								}
								return null;
							}
						}
					);
				
				if (returnValue instanceof Exception)
					throw new OdiTechnologySwitchException("An exception occurred while creating the topology on the target repository", (Exception)returnValue);
			}
			//Refresh the schemas with the information found in the destination repository
			translationManifest.refreshAllObjects(pOdiInstance);
			
			//If there are any remaining logical schemas which weren't processed, fail.  These probably aren't defined in the ODI repository
			if (!translationManifest.areLogicalSchemasSet())
			{
				String unmappedSchemas = "";
				for (String unmappedSchema : translationManifest.getUnmappedLogicalSchemas())
					unmappedSchemas += "," + unmappedSchema;
				// Each name is added with a leading comma, and substring(1) removes the first one.
				// For example, with A and B the result is ",A,B", which becomes "A,B". This
				// assumes at least one unmapped schema exists whenever areLogicalSchemasSet is
				// false.
				unmappedSchemas = unmappedSchemas.substring(1);
				
				throw new OdiTechnologySwitchException("Certain Logical Schemas found in the export files still need to be defined in ODI before proceeding" + " (" + unmappedSchemas + ")");
			}
		}
		else
			throw new OdiTechnologySwitchException("No interfaces found in the source import files. Translation aborted.");
		
		printMessage("Writing to File" + ((pFilesToProcess.size() > 1) ? "s" : ""));
		//Process each of the input files again, processing objects with the knowledge gathered with the data stored in the repository
		for (String file : pFilesToProcess)
		{
			//Compute the new file name of the target file
			String newFileName = file.replaceAll("([^\\\\|/]+).xml$", pConvertedFileMask);
			printMessage("Writing File " + newFileName);
			FileTranslator ft = new FileTranslator(file, newFileName, translationManifest, pOdiInstance);
			ft.translateFile();
		}
		
		//If flag is set, import the resulting file(s) into the destination repository.
		if (pImportObjects)
		{
			printMessage("Importing File" + ((pFilesToProcess.size() > 1) ? "s" : ""));
			
			Object result = 
				new TransactionTemplate(pOdiInstance.getTransactionManager()).execute(new ITransactionCallback()
					{
						@Override
						public Object doInTransaction(ITransactionStatus status)
						{
							try
							{
								//Keep track of exported SRC files that turned out to be smart exports.  We'll need to import them smartly down the track.
								Set<String> smartExportFiles = new HashSet<String>();
								
								//Are there any non smart export files
								boolean oneNonSmartImport = false;
								
								// Files are classified from their source version, but the import
								// reads the translated file computed below.
								for (String file : pFilesToProcess)
									//Need to check if we're dealing with a (i) full file or (ii) a smart export file
									if (isSmartImportFile(file))
										smartExportFiles.add(file);
									else
										oneNonSmartImport = true;
								
								//Only create an ImportService if there are traditional import files to import
								IImportService importService = 
										(oneNonSmartImport ? new ImportServiceImpl(pOdiInstance) : null);
								//Only create an ISmartImportService if there are smart import files to import
								ISmartImportService smartImportService =
										(smartExportFiles.isEmpty() ? null : new SmartImportServiceImpl(pOdiInstance));
								
								for (String file : pFilesToProcess)
								{
									//Compute the new file name of the target file
									String newFileName = file.replaceAll("([^\\\\|/]+).xml$", pConvertedFileMask);
									printMessage("Importing File " + newFileName);
	
									if (smartExportFiles.contains(file))
										smartImportService.importFromXml(newFileName);
									else
										importService.importObjectFromXml(IImportService.IMPORT_MODE_SYNONYM_INSERT_UPDATE, newFileName, true);
								}
								
								return null;							
							}
							catch (OdiImportException e)
							{
								// Checked exceptions cannot leave doInTransaction, so they are
								// returned and rethrown after the template completes.
								status.setRollbackOnly();
								return e;
							}
							catch (IOException e)
							{
								status.setRollbackOnly();
								return e;
							}
							catch (SAXException e)
							{
								status.setRollbackOnly();
								return e;
							}
						}
						
						//Determine if the given importing file is a traditional or smart export file
						//NOTE: parses a portion of the file and throws an exception when the beginning of the file is parsed
						private boolean isSmartImportFile(String pFile) throws IOException, SAXException
						{
							//Limit parser resource use (set on the factory, which every JAXP parser accepts) and prevent external entity processing
							XMLReader xr;
							try
							{
								SAXParserFactory factory = SAXParserFactory.newInstance();
								factory.setNamespaceAware(true);
								factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
								xr = factory.newSAXParser().getXMLReader();
							}
							catch (ParserConfigurationException e)
							{
								throw new SAXException(e);
							}
							xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
							xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
							SmartExportRecognizer recognizer = new SmartExportRecognizer();
							xr.setContentHandler(recognizer);
							// The recognizer is also the error handler, so parse errors come back
							// as SAXExceptions and end up in the catch below.
							xr.setErrorHandler(recognizer);
		
							// The reader is closed in the finally block, whether the parse
							// finishes, stops early or fails.
							FileReader r = new FileReader(pFile);
							try
							{
								xr.parse(new InputSource(r));
							}
							catch(SAXException e) 
							{
								// This catch is the normal way out, because the recognizer always
								// throws once it has decided. The flag set before the throw is the
								// result.
								return recognizer.isSmartExort();
							}
							finally { r.close(); }
							
							// This is reached only when the document has neither an Admin smart
							// marker nor an Object element, and the result is then false.
							return recognizer.isSmartExort();
						}
					}
				);
			
			// Exceptions from the import are returned by the callback and are wrapped here into an
			// OdiTechnologySwitchException.
			if (result instanceof Throwable)
			{
				Throwable exception = (Throwable)result;
				throw new OdiTechnologySwitchException("Exception while importing the resulting files into the target repository", exception);
			}
		}
		else
			printMessage("Not Importing File" + ((pFilesToProcess.size() > 1) ? "s" : ""));
			
		printMessage("Finished Processing!");
	}
}
