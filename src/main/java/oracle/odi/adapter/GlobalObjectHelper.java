/*
 * Seeds an ODI repository with global knowledge modules and answers lookups on global objects for
 * an OdiAdapter. Seeding runs the fixed list of classpath XML resources through a JOdiBuilder, one
 * transaction per file. It adds the Pig and Spark Python sets only when the repository has those
 * technologies. It then refreshes template dependencies of every global component KM in a single
 * final transaction. Custom KMs come from a custom_kms_list.txt index under an ODI home directory.
 * Lookups for KMs, contexts, technologies, schemas, functions, variables, sequences, property
 * definitions and map components go through the adapter's entity finders, or through
 * GenerationUtils, depending on whether the procedure user is an ExecutionUnit or a
 * MapPhysicalNode.
 */
package oracle.odi.adapter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Logger;

import oracle.odi.core.OdiInstance;
import oracle.odi.core.persistence.transaction.ITransactionStatus;
import oracle.odi.core.persistence.transaction.support.ITransactionCallback;
import oracle.odi.domain.IOdiEntity;
import oracle.odi.domain.adapter.AdapterException;
import oracle.odi.domain.adapter.project.IGlobalObjectHelper;
import oracle.odi.domain.adapter.project.IKnowledgeModule;
import oracle.odi.domain.adapter.project.IMapComponent;
import oracle.odi.domain.adapter.project.IProcedureUser;
import oracle.odi.domain.adapter.project.IProject;
import oracle.odi.domain.adapter.project.IUserFunction;
import oracle.odi.domain.adapter.property.IProperty;
import oracle.odi.domain.adapter.property.IPropertyDefinition;
import oracle.odi.domain.adapter.relational.ISequence;
import oracle.odi.domain.adapter.relational.IVariable;
import oracle.odi.domain.adapter.topology.IContext;
import oracle.odi.domain.adapter.topology.IDataType;
import oracle.odi.domain.adapter.topology.ILogicalSchema;
import oracle.odi.domain.adapter.topology.ITechnology;
import oracle.odi.domain.finder.IFinder;
import oracle.odi.domain.mapping.MapComponent;
import oracle.odi.domain.mapping.MapComponentRegistry;
import oracle.odi.domain.mapping.MapComponentType;
import oracle.odi.domain.mapping.MappingDataType;
import oracle.odi.domain.mapping.exception.MappingException;
import oracle.odi.domain.mapping.finder.IPropertyDefinitionFinder;
import oracle.odi.domain.mapping.generator.GenerationUtils;
import oracle.odi.domain.mapping.physical.ExecutionUnit;
import oracle.odi.domain.mapping.physical.MapPhysicalNode;
import oracle.odi.domain.mapping.properties.PropertyDefinition;
import oracle.odi.domain.project.ComponentKM;
import oracle.odi.domain.project.ExecutionUnitKM;
import oracle.odi.domain.project.OdiCKM;
import oracle.odi.domain.project.OdiKM;
import oracle.odi.domain.project.OdiKMTemplate;
import oracle.odi.domain.project.OdiProject;
import oracle.odi.domain.project.OdiSequence;
import oracle.odi.domain.project.OdiUserFunction;
import oracle.odi.domain.project.OdiVariable;
import oracle.odi.domain.project.finder.IOdiCKMFinder;
import oracle.odi.domain.project.finder.IOdiSequenceFinder;
import oracle.odi.domain.project.finder.IOdiUserFunctionFinder;
import oracle.odi.domain.project.finder.IOdiVariableFinder;
import oracle.odi.domain.topology.OdiContext;
import oracle.odi.domain.topology.OdiLogicalSchema;
import oracle.odi.domain.topology.OdiTechnology;
import oracle.odi.domain.topology.finder.IOdiContextFinder;
import oracle.odi.domain.topology.finder.IOdiLogicalSchemaFinder;
import oracle.odi.domain.topology.finder.IOdiTechnologyFinder;
import oracle.odi.scripting.ETLHelper;
import oracle.odi.scripting.odibuilder.JOdiBuilder;
import oracle.odi.util.OdiFeatureSelector;

public class GlobalObjectHelper implements IGlobalObjectHelper
{
	// JSE Logger for this class
	public static Logger JAVA_LOGGER = Logger.getLogger(GlobalObjectHelper.class.getName());
	
/**
 * Technology code used both to look up the technology in getTechnology and as a key into
 * defaultCompKMPathMap; its lowercase form names the custom KM subdirectory, so "PIG" becomes
 * "pig".
 */
private static final String TECHNO_CODE_PIG = "PIG";
/**
 * Likewise a lookup code and map key; in lowercase it gives the custom KM subdirectory
 * "spark_python".
 */
private static final String TECHNO_CODE_SPARK_PYTHON = "SPARK_PYTHON";


/**
 * Maps a technology code to the classpath resources of its default KMs; filled once by the static
 * initializer, and each array is loaded in its stored order by loadDefaultCompKMs.
 */
static private Map<String, String[]> defaultCompKMPathMap = new HashMap<String, String[]>();
/**
 * Set as the very first step of loadSeededKMs, before anything loads, so later calls on this
 * instance return at once even if the first run stopped partway; a new helper instance starts with
 * it false.
 */
boolean mIsKMInitDone = false;



/**
 * Source of every entity manager, finder and KM finder used below, reached through getAdapter.
 */
OdiAdapter mOdiAdapter = null;

public OdiAdapter getAdapter()
{
return mOdiAdapter;
}

public GlobalObjectHelper(OdiAdapter adapter)
{
mOdiAdapter = adapter;
}



/**
 * Wraps the seeded load in a builder "transaction" element; any Throwable from loadSeededKMs is
 * rethrown as a RuntimeException from inside a doInTransaction callback, and b.end closes the
 * element opened here.
 */
private void createKMs(JOdiBuilder b)
{
b.type("transaction");

try
{
loadSeededKMs(b);
}
catch(final Throwable t)
{
b.doInTransaction(new ITransactionCallback(){
  public Object doInTransaction(ITransactionStatus pStatus){
  throw new RuntimeException(t);
  }
});
}

b.end();
}


/**
 * Steps must stay in this order: set the parser's global-id flag, open odixml and design, load
 * each seeded file in its own transaction, load technology defaults, refresh component KMs, then
 * close design and odixml and clear the flag. Unlike loadDefaultCompKMs, an exception from any
 * file here is not caught.
 */
private void loadSeededKMs(JOdiBuilder b)
{
if(mIsKMInitDone)return;
mIsKMInitDone = true;
	
// Stays on for every file loaded below and is cleared at the end of this method.
b.getParser().setGlobalIdRequired(true);	
	
// These two element types nest, so they are closed in reverse order, design first and then odixml.
b.type("odixml");
b.type("design");

// Each seeded KM file is loaded in its own transaction
loadXMLFileInNewTxn(b, "oracle/odi/domain/mapping/generator/resource/SQLSingleConnectEKM.xml");	
loadXMLFileInNewTxn(b, "oracle/odi/domain/mapping/generator/resource/SQLMultiConnectEKM.xml");
loadXMLFileInNewTxn(b, "oracle/odi/domain/mapping/generator/resource/AgentSQLtoSQLCompKM.xml");

// load out of the box component KMs
loadXMLFileInNewTxn(b, "oracle/odi/domain/mapping/generator/resource/SQLDatastoreCompKM.xml");
loadXMLFileInNewTxn(b, "oracle/odi/domain/mapping/generator/resource/SQLJoinCompKM.xml");
loadXMLFileInNewTxn(b, "oracle/odi/domain/mapping/generator/resource/SQLFilterCompKM.xml");
loadXMLFileInNewTxn(b, "oracle/odi/domain/mapping/generator/resource/OracleToOracleDblinkCompKM.xml");
loadXMLFileInNewTxn(b, "oracle/odi/domain/mapping/generator/resource/SQLSetCompKM.xml");
loadXMLFileInNewTxn(b, "oracle/odi/domain/mapping/generator/resource/SQLExpressionCompKM.xml");
loadXMLFileInNewTxn(b, "oracle/odi/domain/mapping/generator/resource/OracleSequenceCompKM.xml");
loadXMLFileInNewTxn(b, "oracle/odi/domain/mapping/generator/resource/SQLAggregateCompKM.xml");
loadXMLFileInNewTxn(b, "oracle/odi/domain/mapping/generator/resource/SQLAggregate11gCompKM.xml");


loadXMLFileInNewTxn(b, "oracle/odi/domain/mapping/generator/resource/OracleDatastoreCompKM.xml");
loadXMLFileInNewTxn(b, "oracle/odi/domain/mapping/generator/resource/SQLFileCompKM.xml");
loadXMLFileInNewTxn(b, "oracle/odi/domain/mapping/generator/resource/ERPSQLFileCompKM.xml");
loadXMLFileInNewTxn(b, "oracle/odi/domain/mapping/generator/resource/SQLToFileCompKM.xml");
loadXMLFileInNewTxn(b, "oracle/odi/domain/mapping/generator/resource/SQLLookupCompKM.xml");
loadXMLFileInNewTxn(b, "oracle/odi/domain/mapping/generator/resource/SQLSorterCompKM.xml");
loadXMLFileInNewTxn(b, "oracle/odi/domain/mapping/generator/resource/SQLSubSelectCompKM.xml");
loadXMLFileInNewTxn(b, "oracle/odi/domain/mapping/generator/resource/SQLDistinctCompKM.xml");
loadXMLFileInNewTxn(b, "oracle/odi/domain/mapping/generator/resource/SQLSplitterCompKM.xml");
loadXMLFileInNewTxn(b, "oracle/odi/domain/mapping/generator/resource/SQLInputCompKM.xml");
loadXMLFileInNewTxn(b, "oracle/odi/domain/mapping/generator/resource/SQLOutputCompKM.xml");
loadXMLFileInNewTxn(b, "oracle/odi/domain/mapping/generator/resource/SQLReusableMappingCompKM.xml");
loadXMLFileInNewTxn(b, "oracle/odi/domain/mapping/generator/resource/LKMSQLMultiConnect.xml");

loadXMLFileInNewTxn(b, "oracle/odi/domain/mapping/generator/resource/SQLSubqueryFilterCompKM.xml");
loadXMLFileInNewTxn(b, "oracle/odi/domain/mapping/generator/resource/SQLPivotCompKM.xml");
loadXMLFileInNewTxn(b, "oracle/odi/domain/mapping/generator/resource/OraclePivotCompKM.xml");
loadXMLFileInNewTxn(b, "oracle/odi/domain/mapping/generator/resource/OracleTableFunctionCompKM.xml");
loadXMLFileInNewTxn(b, "oracle/odi/domain/mapping/generator/resource/OracleLookupCompKM.xml");
loadXMLFileInNewTxn(b, "oracle/odi/domain/mapping/generator/resource/SQLUnpivotCompKM.xml");
loadXMLFileInNewTxn(b, "oracle/odi/domain/mapping/generator/resource/OracleUnpivotCompKM.xml");
loadXMLFileInNewTxn(b, "oracle/odi/domain/mapping/generator/resource/OracleExternalTableCompKM.xml");
loadXMLFileInNewTxn(b, "oracle/odi/domain/mapping/generator/resource/flex/jagged/XKMJagged.xml");
// load out of the box KMs for Hive
loadXMLFileInNewTxn(b, "oracle/odi/domain/mapping/generator/resource/hive/HiveComponentKMs.xml");
loadXMLFileInNewTxn(b, "oracle/odi/domain/mapping/generator/resource/hive/HiveSqoopKMs.xml");
loadXMLFileInNewTxn(b, "oracle/odi/domain/mapping/generator/resource/hive/HiveOlhOschKMs.xml");
// load out of the box KM for Flatten
loadXMLFileInNewTxn(b, "oracle/odi/domain/mapping/generator/resource/flex/flatten/XKMOracleFlatten.xml");
loadXMLFileInNewTxn(b, "oracle/odi/domain/mapping/generator/resource/flex/flatten/XKMOracleFlattenXML.xml");

loadXMLFileInNewTxn(b, "oracle/odi/domain/mapping/generator/resource/oracle/OracleDataPumpCompKM.xml");
loadXMLFileInNewTxn(b, "oracle/odi/domain/mapping/generator/resource/oracle/ObjectStorageCompKM.xml");
loadXMLFileInNewTxn(b, "oracle/odi/domain/mapping/generator/resource/oracle/ADWCBaseKM.xml");
loadXMLFileInNewTxn(b, "oracle/odi/domain/mapping/generator/resource/oracle/ADWCExtCompKM.xml");
loadXMLFileInNewTxn(b, "oracle/odi/domain/mapping/generator/resource/oracle/ADWCCopyCompKM.xml");
loadXMLFileInNewTxn(b, "oracle/odi/domain/mapping/generator/resource/oracle/ADWCCopyDirectCompKM.xml");
loadXMLFileInNewTxn(b, "oracle/odi/domain/mapping/generator/resource/oracle/ADWCDataPumpCompKM.xml");


loadXMLFileInNewTxn(b, "oracle/odi/domain/mapping/generator/resource/oracle/LKMOracleErpSQL.xml");


// getTechnology returns null when no technology has this code, so the whole Pig set is skipped on
// repositories without it.
if(getTechnology(TECHNO_CODE_PIG) != null)
	{
	loadDefaultCompKMs(TECHNO_CODE_PIG, b);
	}
// Same rule for Spark Python: its KM set is loaded only if the technology exists.
if(getTechnology(TECHNO_CODE_SPARK_PYTHON) != null)
	{
	loadDefaultCompKMs(TECHNO_CODE_SPARK_PYTHON, b);
	}

// The refresh runs after every file above has been loaded, so it sees all global KMs, including
// the technology defaults.
b.transaction();
refreshSeededComponentKMs(b);
b.endTransaction();

b.end("design");
b.end("odixml");
b.getParser().setGlobalIdRequired(false);

}

/**
 * An unknown code gives a null array and nothing loads. Each path gets its own transaction, and an
 * Exception from one file is logged with its path while the loop goes on, so one bad file leaves
 * the remaining ones loading.
 */
private void loadDefaultCompKMs(String techno, JOdiBuilder b)
{
String paths[] = defaultCompKMPathMap.get(techno);
if(paths != null)
	for(String defaultPath : paths)
		{
		try
		{
		loadXMLFileInNewTxn(b, defaultPath);
		}
		catch(Exception e)
		{
		// log the failure and go on with the next KM
		JAVA_LOGGER.warning("Loading default KM at " + defaultPath + " failed with " + e.getMessage());
		}
		}
}

/**
 * Emits one "xmlfile" element naming the resource inside a fresh builder transaction, so each file
 * gets a transaction of its own rather than sharing one with the files before it.
 */
public void loadXMLFileInNewTxn(JOdiBuilder b, String resourceName)
{
b.transaction();
b.type("xmlfile", new Object[][]{b.p("resourceName", resourceName)});
b.end("xmlfile");
b.endTransaction();
}

/**
 * Uses a new builder and is not guarded by mIsKMInitDone, so each call loads the file again.
 */
public void loadSeededUserDefinedFunctions(ETLHelper helper)
{
JOdiBuilder b = new JOdiBuilder(helper);
loadXMLFileInNewTxn(b, "oracle/odi/domain/mapping/generator/resource/dimcube/UserDefinedFuncs.xml");
}

/**
 * Same pattern as loadSeededUserDefinedFunctions, for the storage format types resource.
 */
public void loadSeededStorageFormatTypes(ETLHelper helper)
{
JOdiBuilder b = new JOdiBuilder(helper);
loadXMLFileInNewTxn(b, "oracle/odi/domain/model/resource/StorageFormatTypes.xml");
}


/**
 * Adds the name only if the static list does not already hold it, keeping the list free of
 * duplicates.
 */
public static void addSeededComponentKMName(String name)
	{
	if(!mSeededComponentKMNames.contains(name)) mSeededComponentKMNames.add(name);
	}

/**
 * Static initializer: stores the fixed Pig path array, builds the Spark Python list in load order,
 * and creates the seeded-name vector; it runs once when the class is initialized.
 */
static
{
defaultCompKMPathMap.put(TECHNO_CODE_PIG, new String[]{
    "oracle/odi/domain/mapping/generator/resource/PigSingleConnectEKM.xml",
    "oracle/odi/domain/mapping/generator/resource/PigMultiConnectEKM.xml",
    "oracle/odi/domain/mapping/generator/resource/pig/PigKM.xml",
    "oracle/odi/domain/mapping/generator/resource/pig/LKMPig.xml",
    "oracle/odi/domain/mapping/generator/resource/pig/LKMPigFile.xml",
    "oracle/odi/domain/mapping/generator/resource/pig/LKMPigHBase.xml",
    "oracle/odi/domain/mapping/generator/resource/pig/LKMPigHive.xml",
    "oracle/odi/domain/mapping/generator/resource/pig/LKMSqlToPigSqoop.xml",
    "oracle/odi/domain/mapping/generator/resource/pig/PigAggregateCompKM.xml",
    "oracle/odi/domain/mapping/generator/resource/pig/PigDistinctCompKM.xml",
    "oracle/odi/domain/mapping/generator/resource/pig/PigExpressionCompKM.xml",
    "oracle/odi/domain/mapping/generator/resource/pig/PigFilterCompKM.xml",
    "oracle/odi/domain/mapping/generator/resource/pig/PigFlattenCompKM.xml",
    "oracle/odi/domain/mapping/generator/resource/pig/PigJoinCompKM.xml",
    "oracle/odi/domain/mapping/generator/resource/pig/PigLookupCompKM.xml",
    "oracle/odi/domain/mapping/generator/resource/pig/PigPivotCompKM.xml",
    "oracle/odi/domain/mapping/generator/resource/pig/PigSetCompKM.xml",
    "oracle/odi/domain/mapping/generator/resource/pig/PigSortCompKM.xml",
    "oracle/odi/domain/mapping/generator/resource/pig/PigSplitCompKM.xml",
    "oracle/odi/domain/mapping/generator/resource/pig/PigSubqueryFilterCompKM.xml",
    "oracle/odi/domain/mapping/generator/resource/pig/PigTableFunctionCompKM.xml",
    "oracle/odi/domain/mapping/generator/resource/pig/PigUnpivotCompKM.xml",
    "oracle/odi/domain/mapping/generator/resource/flex/jagged/XKMJaggedPig.xml"
	});

// A list instead of an array literal so the stream-only entry can be inserted conditionally in the
// middle of the order.
List<String> sparkKMs = new ArrayList<String>();

sparkKMs.add("oracle/odi/domain/mapping/generator/resource/SparkSingleConnectEKM.xml");
sparkKMs.add("oracle/odi/domain/mapping/generator/resource/SparkMultiConnectEKM.xml");
sparkKMs.add("oracle/odi/domain/mapping/generator/resource/spark/SparkKM.xml");
sparkKMs.add("oracle/odi/domain/mapping/generator/resource/spark/LKMSpark.xml");
sparkKMs.add("oracle/odi/domain/mapping/generator/resource/spark/LKMSparkFile.xml");
sparkKMs.add("oracle/odi/domain/mapping/generator/resource/spark/LKMSparkHDFS.xml");
sparkKMs.add("oracle/odi/domain/mapping/generator/resource/spark/LKMSparkHiveQL.xml");
sparkKMs.add("oracle/odi/domain/mapping/generator/resource/spark/LKMSparkKafka.xml");

// Read once during class initialization; changing the flag afterwards does not change the stored
// path array.
if (OdiFeatureSelector.ENABLE_STREAM_FEATURE) {
	sparkKMs.add("oracle/odi/domain/mapping/generator/resource/spark/LKMSparkSQL.xml");
}

sparkKMs.add("oracle/odi/domain/mapping/generator/resource/spark/SparkAggregateCompKM.xml");
sparkKMs.add("oracle/odi/domain/mapping/generator/resource/spark/SparkDistinctCompKM.xml");
sparkKMs.add("oracle/odi/domain/mapping/generator/resource/spark/SparkExpressionCompKM.xml");
sparkKMs.add("oracle/odi/domain/mapping/generator/resource/spark/SparkFilterCompKM.xml");
sparkKMs.add("oracle/odi/domain/mapping/generator/resource/spark/SparkFlattenCompKM.xml");
sparkKMs.add("oracle/odi/domain/mapping/generator/resource/spark/SparkJoinCompKM.xml");
sparkKMs.add("oracle/odi/domain/mapping/generator/resource/spark/SparkLookupCompKM.xml");
sparkKMs.add("oracle/odi/domain/mapping/generator/resource/spark/SparkPivotCompKM.xml");
sparkKMs.add("oracle/odi/domain/mapping/generator/resource/spark/SparkUnpivotCompKM.xml");
sparkKMs.add("oracle/odi/domain/mapping/generator/resource/spark/SparkSetCompKM.xml");
sparkKMs.add("oracle/odi/domain/mapping/generator/resource/spark/SparkSortCompKM.xml");
sparkKMs.add("oracle/odi/domain/mapping/generator/resource/spark/SparkSplitCompKM.xml");
sparkKMs.add("oracle/odi/domain/mapping/generator/resource/spark/SparkTableFunctionCompKM.xml");
sparkKMs.add("oracle/odi/domain/mapping/generator/resource/spark/SparkInputSignatureCompKM.xml");
sparkKMs.add("oracle/odi/domain/mapping/generator/resource/spark/SparkOutputSignatureCompKM.xml");

// Converted to an array so both map values have the same type.
defaultCompKMPathMap.put(TECHNO_CODE_SPARK_PYTHON, sparkKMs.toArray(new String[sparkKMs.size()]));

// Static initializers and field initializers run in textual order; the declaration below has no
// initializer, so this vector survives, whereas adding "= ..." there would replace it after this
// block.
mSeededComponentKMNames = new Vector<String>();
}

private static Vector<String> mSeededComponentKMNames;


/**
 * Inside one transaction, walks every global KM and, for each ComponentKM, refreshes its template
 * dependencies. A MappingException is printed and the loop moves on to the next KM. A null or
 * empty result returns without doing anything.
 */
private static void refreshSeededComponentKMs(final JOdiBuilder b)
{
ITransactionCallback callback = new ITransactionCallback() {
public Object doInTransaction(ITransactionStatus pStatus)
{
Collection globalKms = b.getAdapter().getKMFinder().findAllGlobals();
if(globalKms == null || globalKms.size() <= 0)return null;
	Iterator iter = globalKms.iterator();
	while(iter.hasNext())
		{
		Object kmObj = iter.next();
		if(kmObj instanceof ComponentKM)
			{
			ComponentKM compKM = (ComponentKM)kmObj;
			try
			{
			GenerationUtils.refreshTemplateDependencies(b.getOdiInstance(), compKM);
			}
			catch(MappingException e){e.printStackTrace();}
			// SQLLookup2CompKM is obsolete and gets removed from the repository
			if (compKM.getName().equals("SQLLookup2CompKM")) {
				// The removal happens after the refresh of the same KM, inside the same
				// transaction.
				b.getAdapter().remove(compKM);
			}
			}
		}
return null;
}
};
b.doInTransaction(callback);
}

/**
 * Same pattern as refreshSeededComponentKMs but over all KM templates, using
 * refreshTemplateDependencies2; a MappingException on one template is printed and the rest still
 * run.
 */
public static void refreshSeededKMTemplates(final JOdiBuilder b)
{
ITransactionCallback callback = new ITransactionCallback()
{
public Object doInTransaction(ITransactionStatus pStatus)
{
Collection globalTemplates = b.getAdapter().getKMTemplateFinder().findAll();
if(globalTemplates == null || globalTemplates.size() <= 0)return null;
Iterator iter = globalTemplates.iterator();
while(iter.hasNext())
{
Object templateObj = iter.next();
if(templateObj instanceof OdiKMTemplate)
{
OdiKMTemplate template = (OdiKMTemplate)templateObj;
try{
GenerationUtils.refreshTemplateDependencies2(b.getOdiInstance(), template);
}
catch(MappingException e){e.printStackTrace();}
}
}
return null;
}
};
b.doInTransaction(callback);
}


/**
 * Filters all global KMs down to those whose KM type is EKM.
 */
public Collection<IKnowledgeModule> getEKMs() throws AdapterException {
	Collection<OdiKM> globalKms = getAdapter().getKMFinder().findAllGlobals();
	List<IKnowledgeModule> result = new ArrayList<IKnowledgeModule>();
	for(OdiKM globalKm:globalKms){
		if(globalKm.getKMType() == IKnowledgeModule.KMType.EKM) result.add(globalKm);
	}
	return result;
}

/**
 * Filters all global KMs down to those whose KM type is COMPONENT_KM.
 */
public Collection<IKnowledgeModule> getComponentKMs() throws AdapterException {
	Collection<OdiKM> globalKms = getAdapter().getKMFinder().findAllGlobals();
	List<IKnowledgeModule> result = new ArrayList<IKnowledgeModule>();
	for(OdiKM globalKm:globalKms){
		if(globalKm.getKMType() == IKnowledgeModule.KMType.COMPONENT_KM) result.add(globalKm);
	}
	return result;
}

public void removeGlobalKM(IKnowledgeModule km)
{
// Casts to IOdiEntity, so a KM object that is not an entity fails with ClassCastException.
getAdapter().remove((IOdiEntity)km);
}

/**
 * Returns every global KM with no type filter, so EKMs and other types are included too.
 */
@Override
public List<IKnowledgeModule> getGlobalComponentKMs() throws AdapterException 
{
	List<IKnowledgeModule> result = new ArrayList<IKnowledgeModule>();
	Collection<OdiKM> globalKms = getAdapter().getKMFinder().findAllGlobals();
	for(OdiKM globalKm:globalKms) result.add(globalKm);
	return result;
}

/**
 * The type argument is not consulted; the first global KM with that name, in the finder's order,
 * is returned, or null when none matches.
 */
@Override
public IKnowledgeModule findKM(IKnowledgeModule.KMType type, String name) 
	{
	Collection<OdiKM> matchingKms =  getAdapter().getKMFinder().findGlobalByName(name);
	if (matchingKms.size() > 0) return matchingKms.iterator().next();
	else return null;
	}

/**
 * Same filter as getEKMs and getComponentKMs, with the type supplied by the caller.
 */
@Override
public List<IKnowledgeModule> getGlobalKMs(IKnowledgeModule.KMType kmtype) throws AdapterException 
	{
	Collection<OdiKM> globalKms = getAdapter().getKMFinder().findAllGlobals();
	List<IKnowledgeModule> result = new ArrayList<IKnowledgeModule>();
	for(OdiKM globalKm:globalKms){
		if(globalKm.getKMType() == kmtype) result.add(globalKm);
	}
	return result;
	}

/**
 * Goes through createKMs, and from there loadSeededKMs, which still returns early once
 * mIsKMInitDone is set on this instance.
 */
private void reloadAllKMs(JOdiBuilder builder) throws AdapterException
{
createKMs(builder);
}

/**
 * Per-instance guard for loadAllKMs, set only after loadSeededKMs returns normally.
 */
private boolean mLoadAllKMsDone = false;


/**
 * forceRefresh bypasses only this method's guard; loadSeededKMs still checks mIsKMInitDone, so a
 * forced call on an instance that has already seeded loads nothing new.
 */
protected void loadAllKMs(ETLHelper helper, boolean forceRefresh) throws AdapterException
{
if(mLoadAllKMsDone && !forceRefresh)return;

JOdiBuilder builder = new JOdiBuilder(helper);
loadSeededKMs(builder);

mLoadAllKMsDone = true;
}

/**
 * Tries both technologies, each with its own builder, whether or not the repository contains them.
 */
protected void loadAllCustomKMs(ETLHelper helper) throws AdapterException
{
	loadCustomKMsForTechno(TECHNO_CODE_PIG, helper);
	loadCustomKMsForTechno(TECHNO_CODE_SPARK_PYTHON, helper);
}

protected void loadCustomKMsForTechno(String technoCode, ETLHelper helper) throws AdapterException
{
JOdiBuilder builder = new JOdiBuilder(helper);
loadCustomKMs(technoCode, builder);
}


/**
 * The directory is <home>/sdk/xml-reference/component_kms/<code in lowercase>, with the home taken
 * first from the ORACLE_ODI_HOME environment variable. For example, home /odi and code PIG give
 * /odi/sdk/xml-reference/component_kms/pig. A null technology code returns at once.
 */
private void loadCustomKMs(String technoCode, JOdiBuilder b)
{
if(technoCode == null)return;
String kmDirName = technoCode.toLowerCase();
String dir = System.getenv("ORACLE_ODI_HOME") + "/sdk/xml-reference/component_kms/" + kmDirName;
File dirFile = new File(dir);
// If the variable is unset, concatenation yields a path starting with "null", which is normally no
// directory, so the oracle.odi.home system property is tried next.
if(!dirFile.isDirectory())
{
dir = System.getProperty("oracle.odi.home") + "/sdk/xml-reference/component_kms/" + kmDirName;
dirFile = new File(dir);
}
// When neither location is a directory, the method does nothing and logs nothing.
if(dirFile.isDirectory())
{
	File indexFile = null;
	try{
	indexFile = new File(dirFile.getCanonicalPath() + "/custom_kms_list.txt");
	}catch(IOException e){}
	// Without the index file, only an info message is logged and no builder elements are opened.
	if(!indexFile.exists())
		JAVA_LOGGER.info("Loading " + technoCode + " custom KMs is not needed.");
	else
	{
	// Records what was being processed, for the warning in the catch block. It is set to the KM
	// path before each load and reset to the index text before each read, so a failure names
	// either the KM file or the index.
	String errorMsg = null;
	BufferedReader indexFileReader = null;
	try{
	errorMsg = " custom_kms_list.txt cannot be read.";
	indexFileReader = new BufferedReader(new FileReader(indexFile));
	String nextLine = indexFileReader.readLine();
	// All custom files load inside this one builder transaction, with global ids required as in
	// the seeded load.
	b.type("transaction");
	b.getParser().setGlobalIdRequired(true);	
	b.type("odixml");
	b.type("design");
	while(nextLine != null)
		{
		// Trimmed lines that are blank or start with #, // or -- are skipped. Any other line is a
		// path relative to the directory; for example "MyKM.xml" becomes <canonical dir>/MyKM.xml.
		nextLine = nextLine.trim();
		// skip empty and comment lines
		if(nextLine.length() == 0 || nextLine.startsWith("#") || nextLine.startsWith("//") || nextLine.startsWith("--")) {}
		else
			{
			String kmFilePath = dirFile.getCanonicalPath() + "/" + nextLine;
			// A missing KM file is logged and skipped, and the next index line is still read.
			if(!(new File(kmFilePath)).exists())
				JAVA_LOGGER.warning("Custom " + technoCode + " KM file does not exist: " + kmFilePath);
			else
				{
				errorMsg = " file: " + kmFilePath;
				// Passes the absolute file path as resourceName, unlike the classpath names used
				// for seeded KMs.
				b.type("xmlfile", new Object[][]{b.p("resourceName", kmFilePath)});
				b.end("xmlfile");
				}
			}
		errorMsg = " custom_kms_list.txt cannot be read.";
		nextLine = indexFileReader.readLine();
		}
	}
	catch(Exception e)
	{
	// Any exception stops processing of the remaining index lines; files emitted before it are not
	// undone here.
	JAVA_LOGGER.warning("Failed to load " + technoCode + " custom KM: " + errorMsg);
	}
	finally{
	if(indexFileReader != null)
		try{
		indexFileReader.close();
		}
		catch(Exception e){} // just to make sure that below ends do not get skipped
	// Closes the elements opened above in reverse order and clears the global-id flag, then b.end
	// closes the transaction element.
	b.end("design");
	b.end("odixml");
	b.getParser().setGlobalIdRequired(false);
	b.end();
	}
	}
}
}



public void reloadAllKMs() throws AdapterException
{
// Uses the builder constructor without an ETLHelper, unlike the other loaders.
JOdiBuilder builder = new JOdiBuilder();
reloadAllKMs(builder);
}

/**
 * A null direction defaults to TARGET. An ExecutionUnit yields its matching EKMs, ignoring
 * direction, and a MapPhysicalNode yields matching component KMs for the direction. Any other or
 * null user yields an empty list. Failures are wrapped in AdapterException.
 */
@Override
public List<IKnowledgeModule> findMatchingKMs(IProcedureUser procUser, IKnowledgeModule.ProcessingType direction) throws AdapterException {
	
	List<IKnowledgeModule> result = new ArrayList<IKnowledgeModule>();

	if (direction == null)
	{
		direction = IKnowledgeModule.ProcessingType.TARGET;
	}
	if (procUser instanceof ExecutionUnit)
	{
		try 
		{
			List<ExecutionUnitKM> kmList = GenerationUtils.getMatchingEKMs((ExecutionUnit)procUser);	
		    
			for (ExecutionUnitKM km : kmList)
		    	result.add(km);
			
		} catch (Exception ex) {
			throw new AdapterException("Cannot find matching EKMs", ex);
		}
	}
	else if (procUser instanceof MapPhysicalNode)
	{		   
		try 
		{	
			List<ComponentKM> kmList = GenerationUtils.getMatchingComponentKMs((MapPhysicalNode)procUser
																					,direction);
			for (ComponentKM km : kmList)
				result.add(km);
	
		} catch (Exception ex) {
			throw new AdapterException("Cannot find matching component KMs", ex);
		}
	}
	
	return result;
}

/**
 * Dispatches the same way as findMatchingKMs. A component KM counts as matching for any match type
 * other than NO_MATCH. The km is cast to ComponentKM inside the try, so a non-component KM ends up
 * as an AdapterException. Any other user returns false.
 */
@Override
public boolean isMatchingKM(IProcedureUser procUser, IKnowledgeModule km, IKnowledgeModule.ProcessingType direction, boolean validate)
		throws AdapterException {
	//Note:validate parameter is not used for EKM's
	boolean result = false;
	if (direction == null)
	{
		direction = IKnowledgeModule.ProcessingType.TARGET;
	}	
	if (procUser instanceof ExecutionUnit)
	{
		try 
		{
			result = GenerationUtils.isMatchingEKM((ExecutionUnit)procUser, km);
		}
		catch (Exception ex) {
			throw new AdapterException("Cannot determine if EKM is a match.", ex);
		}
	}
	else if (procUser instanceof MapPhysicalNode)
	{	
		try {
			GenerationUtils.KMMatchType matchType = GenerationUtils.isMatchingComponentKM((MapPhysicalNode)procUser, (ComponentKM)km,  direction, validate, false);
			if (matchType == GenerationUtils.KMMatchType.NO_MATCH)
				result = false;
			else
				result = true;
		} catch (Exception ex) {
			throw new AdapterException("Cannot determine if component KM is a match.", ex);
		}
	}
	
	return result;
}

/**
 * Casts the user to MapPhysicalNode inside the try, so other types become AdapterException. It
 * takes the project of the mapping's parent folder and the execution technology's internal name,
 * then asks for CKMs whose default technology pair is that name twice.
 */
@Override
public List<IKnowledgeModule> findMatchingCheckKMs(IProcedureUser procUser) throws AdapterException {
	try
	{
	MapPhysicalNode node = (MapPhysicalNode)procUser;
	OdiAdapter adapter = getAdapter();
	IOdiCKMFinder finder = (IOdiCKMFinder)adapter.getEntityManager().getFinder(OdiCKM.class);
	IProject project = node.getPhysicalDesign().getMapping().getParentFolder().getProject();
	String tech = node.getExecutionUnit().getExecutionTechnology().getInternalName();
	List<IKnowledgeModule> result = new ArrayList<IKnowledgeModule>();
	Collection<OdiCKM> kms = finder.findByDefaultTechnologiesPair((OdiProject)project, tech, tech);
	boolean is11gMapping = node.getPhysicalDesign().getMapping().is11gMapping();
	for(IKnowledgeModule km:kms)
	{
		OdiCKM ckm = (OdiCKM)km;
		// An 11g mapping keeps only CKMs flagged as 11g, so an 11g mapping drops a CKM without the
		// flag; other mappings keep every CKM found.
		if ((is11gMapping && ckm.is11gKM()) || (!is11gMapping)) result.add(ckm);			
	}
	return result;
	}
	catch(Exception ex)
	{
	throw new AdapterException("Cannot find matching check KMs", ex);
	}
}

@Override
public List<IContext> getAllContexts() throws AdapterException 
{
	OdiAdapter adapter = getAdapter();
	IOdiContextFinder finder = (IOdiContextFinder)adapter.getEntityManager().getFinder(OdiContext.class);
	Collection<OdiContext> contexts = finder.findAll();

	List<IContext> result = new ArrayList<IContext>();
	// Copies the finder result into a new list of the interface type; the same pattern is used by
	// the getters below.
	result.addAll(contexts);
	
	return result;
}

@Override
public List<ITechnology> getAllTechnologies()  
{
	OdiAdapter adapter = getAdapter();
	// Declares no exception, unlike the neighbouring getters.
	IOdiTechnologyFinder finder = (IOdiTechnologyFinder)adapter.getEntityManager().getFinder(OdiTechnology.class);
	Collection<OdiTechnology> technos = finder.findAll();

	List<ITechnology> result = new ArrayList<ITechnology>();
	result.addAll(technos);
	
	return result;
}

@Override
public List<ILogicalSchema> getAllLocations() throws AdapterException 
{
	OdiAdapter adapter = getAdapter();
	// Locations are the repository's logical schemas.
	IOdiLogicalSchemaFinder finder = (IOdiLogicalSchemaFinder)adapter.getEntityManager().getFinder(OdiLogicalSchema.class);
	Collection<OdiLogicalSchema> contexts = finder.findAll();	

	List<ILogicalSchema> result = new ArrayList<ILogicalSchema>();
	result.addAll(contexts);
	
	return result;
}

/**
 * Returns null when no technology has the code; loadSeededKMs relies on that to skip
 * technology-specific KMs.
 */
private ITechnology getTechnology(String code){
	OdiAdapter adapter = getAdapter();
	IOdiTechnologyFinder finder = (IOdiTechnologyFinder)adapter.getEntityManager().getFinder(OdiTechnology.class);
	return finder.findByCode(code);
}

@Override
public ILogicalSchema getLogicalSchema(String name) throws AdapterException 
	{
	OdiAdapter adapter = getAdapter();
	IOdiLogicalSchemaFinder finder = (IOdiLogicalSchemaFinder)adapter.getEntityManager().getFinder(OdiLogicalSchema.class);
	return finder.findByName(name);
	}

@Override
public List<IUserFunction> getGlobalUserFunctions() throws AdapterException {
	OdiAdapter adapter = getAdapter();
	IOdiUserFunctionFinder finder = (IOdiUserFunctionFinder)adapter.getEntityManager().getFinder(OdiUserFunction.class);
	Collection<OdiUserFunction> userFuncs = finder.findAllGlobals();	

	List<IUserFunction> result = new ArrayList<IUserFunction>();
	result.addAll(userFuncs);
	
	return result;
}

@Override
public IPropertyDefinition findPropertyDefinition(String ownerClassName,
		String name) throws AdapterException {
	OdiAdapter adapter = getAdapter();
	IPropertyDefinitionFinder finder = (IPropertyDefinitionFinder)adapter.getEntityManager().getFinder(PropertyDefinition.class);
	// Looks up only global definitions for the owner class and name.
	return finder.findGlobalDefByName(ownerClassName, name);
}

@Override
public Collection<IPropertyDefinition> findAllPropertyDefinitions(String ownerClassName,
																String name) throws AdapterException 
	{
	OdiAdapter adapter = getAdapter();
	IPropertyDefinitionFinder finder = (IPropertyDefinitionFinder)adapter.getEntityManager().getFinder(PropertyDefinition.class);
	Collection<PropertyDefinition> result = finder.findByOwnerClassAndName(ownerClassName, name);
	
	Collection<IPropertyDefinition> definitions = new ArrayList<IPropertyDefinition>();
	// A null finder result becomes an empty collection rather than null.
	if(result != null) definitions.addAll(result);
	
	return definitions;
	}

@Override
public List<IVariable> getGlobalVariables() throws AdapterException {
	OdiAdapter adapter = getAdapter();
	IOdiVariableFinder finder = (IOdiVariableFinder)adapter.getEntityManager().getFinder(OdiVariable.class);
	Collection<OdiVariable> vars = finder.findAllGlobals();

	List<IVariable> result = new ArrayList<IVariable>();
	result.addAll(vars);
	
	return result;
}

@Override
public List<ISequence> GetGlobalSequences() throws AdapterException {
	OdiAdapter adapter = getAdapter();
	IOdiSequenceFinder finder = (IOdiSequenceFinder)adapter.getEntityManager().getFinder(OdiSequence.class);
	Collection<OdiSequence> seqs = finder.findAllGlobals();

	List<ISequence> result = new ArrayList<ISequence>();
	result.addAll(seqs);
	
	return result;
}

@Override
public List<? extends IProperty> findProperties(Object repositoryInstanceObject, IPropertyDefinition propDef)
		throws AdapterException 
{
	// The repository object must be an OdiInstance, or the cast fails with ClassCastException.
	return OdiAdapter.getAllPropertiesForPropDef((OdiInstance)repositoryInstanceObject, propDef);
}

/**
 * Only PropertyDefinition is supported; any other class returns an empty list. A null key returns
 * all global definitions, and otherwise only the definitions matching the key.
 */
@Override
public List<Object> findGlobalPersistentObjects(Class type, String key)
		throws AdapterException {
	List<Object> result = new ArrayList<Object>();
	if(type.equals(PropertyDefinition.class))
	{
		OdiAdapter adapter = getAdapter();
		IPropertyDefinitionFinder finder = (IPropertyDefinitionFinder)adapter.getEntityManager().getFinder(PropertyDefinition.class);
		Collection<PropertyDefinition> defs;
		if(key == null)defs = finder.findAllGlobalDefs();
		else defs = finder.findGlobalDefs(key);
		result.addAll(defs);
	}
	return result;
}
/**
 * Only a MapPhysicalNode with a non-empty integration type is searched. Among matching KMs whose
 * integration type equals it ignoring case, the first is kept unless a later one is a default,
 * which wins and ends the loop. Matches A and default B give B; A and C with no default give A.
 */
@Override
public IKnowledgeModule findComponentKM(IProcedureUser procUser,
		IKnowledgeModule.ProcessingType direction, String integrationType)
		throws AdapterException {
	IKnowledgeModule result = null;
	if (procUser instanceof MapPhysicalNode)
	{	
		try 
		{	
			if (integrationType != null && integrationType.length() > 0)
			{
				List<ComponentKM> compKMs = GenerationUtils.getMatchingComponentKMs((MapPhysicalNode)procUser, direction); 
				for(ComponentKM compKM: compKMs)
				{
					if(integrationType.equalsIgnoreCase(compKM.getIntegrationType()))
					{
						if (result==null)
							result = compKM;
						if (compKM.isDefaultKM())
						{
							result = compKM;
							break;
						}
					}				
				}
			}
		} catch (Exception ex) {
			throw new AdapterException("Cannot find matching component KM", ex);
		}
	}
	return result;
}


/**
 * An ExecutionUnit gets its default EKM whatever the type. A MapPhysicalNode gets the default CKM
 * when type is CKM, and otherwise the default component KM for the direction, which is passed on
 * even when null. Any other user returns null.
 */
@Override
public IKnowledgeModule findDefaultKM(IProcedureUser procUser, IKnowledgeModule.KMType type, IKnowledgeModule.ProcessingType direction) throws AdapterException {
	IKnowledgeModule result = null;
	if (procUser instanceof ExecutionUnit)
	{
		try 
		{	
			result = GenerationUtils.findDefaultEKM((ExecutionUnit)procUser);		   
		} catch (Exception ex) {
			throw new AdapterException("Cannot find default EKM", ex);
		}
	}
	else if (procUser instanceof MapPhysicalNode)
	{	
		if (IKnowledgeModule.KMType.CKM == type)
		{
			try 
			{	
				result = GenerationUtils.findDefaultCKM((MapPhysicalNode)procUser);		   
			} catch (Exception ex) {
				throw new AdapterException("Cannot find default CKM", ex);
			}
		}
		else{
			try 
			{	
				result = GenerationUtils.getDefaultComponentKM((MapPhysicalNode)procUser, direction);
				
			} catch (Exception ex) {
				throw new AdapterException("Cannot find default component KM for: " + procUser.toString(), ex);
			}			
			
		}
	}
	return result;
}


@Override
public List<IMapComponent> findMapComponentsByType(String componentTypeName) throws AdapterException {
	MapComponentType type = null;
	try {
		// The component type is resolved by name in the registry for this adapter; an unknown name
		// returns an empty list below.
		type = MapComponentRegistry.getInstance(mOdiAdapter).findComponentType(componentTypeName);
	} catch (MappingException ex) {
		throw new AdapterException("Cannot find map components for the type", ex);
	}
	List<IMapComponent> result = new ArrayList<IMapComponent>();
	
	if (type == null){
		return result;
	}
	
	try
	{
	Collection<MapComponent> objs = getAdapter().findAllComponentsForType(type);
	for(MapComponent obj : objs)
	{
			result.add(obj);
	}
	}
	catch(Exception ex)
	{
		// This wrapper carries only the type name, without the underlying exception as cause.
		throw new AdapterException("Cannot retrieve components for type: " + type.getName());
	}

	return result;
}

@Override
public List<IDataType> getAllMappingDataTypes() throws AdapterException {
	// Get entity finder for MappingDataType
	IFinder mappingDataTypeFinder = getAdapter().getEntityManager().getFinder(MappingDataType.class);
	// Find all mapping data types
	Collection mappingDataTypes = mappingDataTypeFinder.findAll();
	// Convert to list and return
	List<IDataType> result = new ArrayList<IDataType>();
	// Each found object is cast to IDataType, so an entry of another type would throw
	// ClassCastException.
	for(Object mdtObj : mappingDataTypes ) {
		result.add( (IDataType)mdtObj );
	}
	return result;
}

/**
 * Only a MapPhysicalNode is looked up, with null as the second argument. Any exception is
 * swallowed, so a null result means either no source KM or a failed lookup.
 */
@Override
public IKnowledgeModule getSourceComponentKM(IProcedureUser procUser) throws AdapterException {
	IKnowledgeModule result = null;
	try {
		if (procUser instanceof MapPhysicalNode)
		{
			result = GenerationUtils.getSourceComponentKM((MapPhysicalNode)procUser, null);
		}
	} catch (Exception e) {

	}

	return result;
}

}
