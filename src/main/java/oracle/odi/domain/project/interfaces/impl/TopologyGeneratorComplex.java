/*
 * Builds a test topology from two arrays and later lists the same objects for deletion. Each
 * SchemaInfo becomes a data server with JDBC settings and a physical schema, kept in a map under
 * its raw schema name. Each MappingInfo then joins a context, a logical schema and one of those
 * physical schemas, and it creates each context and logical schema only once per name. Every
 * generated name is a prefix, mTestCode, "_" and the given name, and context codes are those names
 * in upper case. addOdiEntitiesToDelete finds the objects again by the same generated names.
 */
package oracle.odi.domain.project.interfaces.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import junit.framework.Assert;

import oracle.odi.domain.IOdiEntity;
import oracle.odi.domain.project.interfaces.ITopologyGenerator;
import oracle.odi.domain.project.interfaces.InteractiveInterfaceAbstractTestCase;
import oracle.odi.domain.topology.AbstractOdiDataServer;
import oracle.odi.domain.topology.OdiContext;
import oracle.odi.domain.topology.OdiContextualSchemaMapping;
import oracle.odi.domain.topology.OdiDataServer;
import oracle.odi.domain.topology.OdiLogicalSchema;
import oracle.odi.domain.topology.OdiPhysicalSchema;
import oracle.odi.domain.topology.OdiTechnology;
import oracle.odi.domain.util.ObfuscatedString;

/**
 * This class is meant to create complex topology environments for the tests
 * of interactive mappings.
 */
public class TopologyGeneratorComplex implements ITopologyGenerator {
  private static final String CONTEXT_PREFIX = "CTX_";
  private static final String DATASERVER_PREFIX = "DS_";
  private static final String LSCHEMA_PREFIX = "LS_";
  private static final String PSCHEMA_PREFIX = "PS_";

  /**
   * The test code used to make names unique.
   */
  private String mTestCode;
  
  /**
   * Schema descriptors drive data server creation, and mapping descriptors drive contexts, logical
   * schemas and mappings; both arrays must be non-null.
   */
  private SchemaInfo[] mSchemaInfos;
  private MappingInfo[] mMappingInfos;
  
  public static class SchemaInfo {
  	private InteractiveInterfaceAbstractTestCase.Techno mTechno;
  	private String mSchemaName;
  	
  	private String mUrl;
  	private String mDriver;
  	private String mUser;
  	private String mPassword;
  	
  	public SchemaInfo(InteractiveInterfaceAbstractTestCase.Techno pTechno, String pSchemaName, String pUrl, String pDriver, String pUser, String pPassword) {
  		mTechno = pTechno;
  		mSchemaName = pSchemaName;
  		mUrl = pUrl;
  		mDriver = pDriver;
  		mUser = pUser;
  		mPassword = pPassword;
  	}
  }

  public static class MappingInfo {
  	private String mContextName;
  	private String mPhysicalSchemaName;
  	private String mLogicalSchemaName;
  	
  	public MappingInfo(String pContextName, String pPhysicalSchemaName, String pLogicalSchemaName) {
  		mContextName = pContextName;
  		mPhysicalSchemaName = pPhysicalSchemaName;
  		mLogicalSchemaName = pLogicalSchemaName;
  	}
  }

	public TopologyGeneratorComplex(String pTestCode, SchemaInfo[] pSchemaInfos, MappingInfo[] pMappingInfo) {
		this.mTestCode = pTestCode;
		mSchemaInfos = pSchemaInfos;
		mMappingInfos = pMappingInfo;
	}
	
	@Override
	public Collection<IOdiEntity> generateTopology(InteractiveInterfaceAbstractTestCase.OdiInstanceHelper pFinderHelper) {
		Collection<IOdiEntity> rez = new ArrayList<IOdiEntity>();
		Map<String, OdiPhysicalSchema> physicalSchemas = new HashMap<String, OdiPhysicalSchema>();
		// One technology entry is added per schema descriptor, so a technology shared by several
		// descriptors appears more than once in the result.
		for (int i = 0; i < mSchemaInfos.length; i++) {
			SchemaInfo info = mSchemaInfos[i];
			OdiTechnology techno = pFinderHelper.getTechnologyFinder().findByCode(info.mTechno.getIntName());
			OdiDataServer dataServer = new OdiDataServer(techno, getDataServerName(info.mSchemaName));

			// Set the connection credentials and url
			dataServer.setUsername(info.mUser);
			dataServer.setPassword(ObfuscatedString.obfuscate(info.mPassword));
			dataServer.setConnectionSettings(new AbstractOdiDataServer.JdbcSettings(info.mUrl, info.mDriver));

			// Create a physical schema on the server
			OdiPhysicalSchema physicalSchema = new OdiPhysicalSchema(dataServer);
			// The schema name is set only when the technology supports schemas; otherwise the
			// physical schema stays without one.
			if (techno.isSchemaSupported()) {
				physicalSchema.setSchemaName(info.mSchemaName);
			}
			// A later descriptor with the same schema name replaces the earlier entry in this map.
			physicalSchemas.put(info.mSchemaName, physicalSchema);
			rez.add(techno);
		}
		
		Map<String, OdiContext> createdContexts = new HashMap<String, OdiContext>();
		Map<String, OdiLogicalSchema> createdLogicalSchemas = new HashMap<String, OdiLogicalSchema>();
		for (int i = 0; i < mMappingInfos.length; i++) {
			MappingInfo mappingInfo = mMappingInfos[i];

			OdiContext context = createdContexts.get(mappingInfo.mContextName);
			if (context == null) {
				// Example: with mTestCode "t1" and context "dev", the name is "CTX_t1_dev" and the
				// code is "CTX_T1_DEV".
				createdContexts.put(mappingInfo.mContextName, context = new OdiContext(getContextName(mappingInfo.mContextName), getLongContextCode(mappingInfo.mContextName)));
				rez.add(context);
			}
			// mPhysicalSchemaName must equal some SchemaInfo mSchemaName; with no match this is
			// null and the next line throws NullPointerException.
			OdiPhysicalSchema physicalSchema = physicalSchemas.get(mappingInfo.mPhysicalSchemaName);
			OdiTechnology technology = physicalSchema.getDataServer().getTechnology();
			Assert.assertNotNull("Technology not found for the physical schema " + mappingInfo.mPhysicalSchemaName, technology);
			OdiLogicalSchema logicalSchema = createdLogicalSchemas.get(mappingInfo.mLogicalSchemaName);
			if (logicalSchema == null) {
				// The logical schema takes its technology from the first mapping that names it,
				// and later mappings reuse it as is.
				createdLogicalSchemas.put(mappingInfo.mLogicalSchemaName, logicalSchema = new OdiLogicalSchema(technology, getLogicalSchemaName(mappingInfo.mLogicalSchemaName)));
				rez.add(logicalSchema);
			}

			// Map the physical schema and logical schema in the context
			OdiContextualSchemaMapping mapping = new OdiContextualSchemaMapping(context, logicalSchema, physicalSchema);
			rez.add(mapping);
		}
		return rez;
	}
	
	/**
	 * Example: mTestCode "t1" and "SRC" give "PS_t1_SRC".
	 */
	public String getPhysicalSchemaName(String pPSchemaName) {
		return PSCHEMA_PREFIX + mTestCode + "_" + pPSchemaName;
	}
	
	@Override
	public String getLogicalSchemaName(String pLSchemaName) {
		return LSCHEMA_PREFIX + mTestCode + "_" + pLSchemaName;
	}
	
	public String getDataServerName(String pSchemaName) {
		return DATASERVER_PREFIX + mTestCode + "_" + pSchemaName;
	}

	@Override
	public void addOdiEntitiesToDelete(InteractiveInterfaceAbstractTestCase.OdiInstanceHelper pFinderHelper, Collection<IOdiEntity> pEntitiesToDelete) {
		// The sets collapse names repeated across mappings, so each logical schema and context is
		// looked up once.
		Set<String> contexts = new HashSet<String>();
		Set<String> logicalSchemas = new HashSet<String>();
		for (int i = 0; i < mMappingInfos.length; i++) {
			MappingInfo mappingInfo = mMappingInfos[i];
			String contextName = mappingInfo.mContextName;
			contexts.add(contextName);
			String logicalSchemaName = mappingInfo.mLogicalSchemaName;
			logicalSchemas.add(logicalSchemaName);
			// Mappings are found by generated logical schema name and context code and added
			// before the data servers, logical schemas and contexts.
			pEntitiesToDelete.add(pFinderHelper.getContextualSchemaMappingFinder().findByLogicalSchema(getLogicalSchemaName(logicalSchemaName), getLongContextCode(contextName)));
		}

		for (int i = 0; i < mSchemaInfos.length; i++) {
			SchemaInfo technoInfo = mSchemaInfos[i];
			OdiTechnology technology = pFinderHelper.getTechnologyFinder().findByCode(technoInfo.mTechno.getIntName());
			// Only the first data server with the generated name on that technology is added.
			for (OdiDataServer dataServer : technology.getDataServers()) {
				if (dataServer.getName().equals(getDataServerName(technoInfo.mSchemaName))) {
					pEntitiesToDelete.add(dataServer);
					break;
				}
			}
		}
		
		for (String logicalSchemaName : logicalSchemas) {
			pEntitiesToDelete.add(pFinderHelper.getLogicalSchemaFinder().findByName(getLogicalSchemaName(logicalSchemaName)));
		}
		
		for (String contextName : contexts) {
			pEntitiesToDelete.add(pFinderHelper.getContextFinder().findByCode(getLongContextCode(contextName)));
		}
	}

	@Override
	public String getLongContextCode(String pContextName) {
		// The code is the full prefixed context name in upper case, so it depends on mTestCode as
		// well as the given name.
		return getContextName(pContextName).toUpperCase();
	}

	public String getContextName(String pContextName) {
		return CONTEXT_PREFIX + mTestCode + "_" + pContextName;
	}

}
