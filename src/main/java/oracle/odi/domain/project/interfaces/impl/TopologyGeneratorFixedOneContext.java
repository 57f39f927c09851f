/*
 * Builds a test topology with a single context named from mContextName and maps every schema
 * descriptor into it. For each SchemaInfo it creates a data server with JDBC settings, a physical
 * schema and a logical schema, both named from the schema name, and a mapping between them in that
 * context. The result holds the context, then a technology and a mapping per descriptor.
 * addOdiEntitiesToDelete finds each data server and logical schema by its generated name on the
 * descriptor's technology, then the context by its upper-case code.
 */
package oracle.odi.domain.project.interfaces.impl;

import java.util.ArrayList;
import java.util.Collection;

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
 * This class creates a topology with a single context for the tests
 * of interactive mappings.
 */
public class TopologyGeneratorFixedOneContext implements ITopologyGenerator {
  private static final String CONTEXT_PREFIX = "CTX_";
  private static final String DATASERVER_PREFIX = "DS_";
  private static final String LSCHEMA_PREFIX = "LS_";
  private static final String PSCHEMA_PREFIX = "PS_";

  /**
   * The test code used to make names unique.
   */
  private String mTestCode;
  
  /**
   * The base context name; both the created context and its deletion lookup derive their name and
   * code from it.
   */
  private String mContextName;
  
  private SchemaInfo[] mSchemaInfos;
  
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
  

	public TopologyGeneratorFixedOneContext(String pTestCode, String pContextName, SchemaInfo[] pSchemaInfos) {
		this.mTestCode = pTestCode;
		mContextName = pContextName;
		mSchemaInfos = pSchemaInfos;
	}
	@Override
	public Collection<IOdiEntity> generateTopology(InteractiveInterfaceAbstractTestCase.OdiInstanceHelper pFinderHelper) {
		Collection<IOdiEntity> rez = new ArrayList<IOdiEntity>();
    
		// Created once before the loop, so every mapping shares this context.
		OdiContext context = new OdiContext(getContextName(), getContextCode());
		rez.add(context);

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
			// The schema name is set only when the technology supports schemas.
			if (techno.isSchemaSupported()) {
				physicalSchema.setSchemaName(info.mSchemaName);
			}
			// The logical schema uses the schema name, so two descriptors with the same schema
			// name produce logical schemas with the same name.
			OdiLogicalSchema logicalSchema = new OdiLogicalSchema(techno, getLogicalSchemaName(info.mSchemaName));
			OdiContextualSchemaMapping mapping = new OdiContextualSchemaMapping(context, logicalSchema, physicalSchema);
			// A technology shared by several descriptors is added once per descriptor.
			rez.add(techno);
			rez.add(mapping);
		}
		return rez;
	}

	/**
	 * i must lie between 0 and mSchemaInfos.length - 1, or the array access throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public String getTechnologyCode(int i) {
		return mSchemaInfos[i].mTechno.getIntName();
	}

	public String getContextName() {
		return getContextName(mContextName);
	}

	public String getContextCode() {
		// Example: mTestCode "t1" and context "main" give the code "CTX_T1_MAIN".
		return getLongContextCode(mContextName);
	}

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
		for (int i = 0; i < mSchemaInfos.length; i++) {
			SchemaInfo technoInfo = mSchemaInfos[i];
			OdiTechnology technology = pFinderHelper.getTechnologyFinder().findByCode(technoInfo.mTechno.getIntName());
			// Only the first data server and the first logical schema with the generated name on
			// each technology are added.
			for (OdiDataServer dataServer : technology.getDataServers()) {
				if (dataServer.getName().equals(getDataServerName(technoInfo.mSchemaName))) {
					pEntitiesToDelete.add(dataServer);
					break;
				}
			}
			for (OdiLogicalSchema logicalSchema : technology.getLogicalSchemas()) {
				if (logicalSchema.getName().equals(getLogicalSchemaName(technoInfo.mSchemaName))) {
					pEntitiesToDelete.add(logicalSchema);
					break;
				}
			}
		}
		// The context is added last, after the data servers and logical schemas found for every
		// descriptor.
		pEntitiesToDelete.add(pFinderHelper.getContextFinder().findByCode(getContextCode()));
	}

	@Override
	public String getLongContextCode(String pContextName) {
		// Upper-cases the whole prefixed name, so the test code is part of the context code.
		return getContextName(pContextName).toUpperCase();
	}

	public String getContextName(String pContextName) {
		return CONTEXT_PREFIX + mTestCode + "_" + pContextName;
	}
}
