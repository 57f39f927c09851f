/*
 * Converts between the public domain model (agents, data servers, technologies, users, contexts,
 * projects, interfaces, clauses, data stores) and the internal repository DwgObject types. Stored
 * objects are fetched through IDwgObjectBridge implementations passed to two generic helpers: one
 * uses only the master repository, the other also takes the work repository. The remaining methods
 * build new repository objects field by field, using the master repository as security connection
 * and, for interface parts, the work repository as repository connection. Data servers can also be
 * rebuilt from a KAFKA SnpConnect and round-tripped through XML, where getXmlFromSnpConnect writes
 * what createSnpConnectFromXml reads back. Flags are stored as "1"/"0" strings, and optional ids
 * as DbInt values that are empty when the source is absent.
 */
package oracle.odi.interfaces.data.impl;

import com.torrorix.dwg.DwgObject;
import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpAgent;
import com.torrorix.dwg.dbobj.SnpConnect;
import com.torrorix.dwg.dbobj.SnpConnectProp;
import com.torrorix.dwg.dbobj.SnpContext;
import com.torrorix.dwg.dbobj.SnpLinkConnectPropConnect;
import com.torrorix.dwg.dbobj.SnpPop;
import com.torrorix.dwg.dbobj.SnpPopClause;
import com.torrorix.dwg.dbobj.SnpProject;
import com.torrorix.dwg.dbobj.SnpSourceTab;
import com.torrorix.dwg.dbobj.SnpTable;
import com.torrorix.dwg.dbobj.SnpTechno;
import com.torrorix.dwg.dbobj.SnpUser;
import com.torrorix.dwg.dbobj.generated.GeneratedSnpConnectProp;
import com.torrorix.dwg.xml.DwgXmlObjectParser;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.sql.DbInt;
import com.torrorix.tools.core.SnpsStringTools;
import com.torrorix.tools.xml.SnpsXmlObjectParser;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Vector;
import java.util.logging.Logger;

import oracle.odi.core.OdiInstance;
import oracle.odi.core.persistence.dwgobject.bridge.IDwgObjectBridge;
import oracle.odi.core.persistence.dwgobject.bridge.OdiContextDwgObjectBridge;
import oracle.odi.core.persistence.dwgobject.bridge.OdiDataServerDwgObjectBridge;
import oracle.odi.core.persistence.dwgobject.bridge.OdiDataStoreDwgObjectBridge;
import oracle.odi.core.persistence.dwgobject.bridge.OdiInterfaceDwgObjectBridge;
import oracle.odi.core.persistence.dwgobject.bridge.OdiProjectDwgObjectBridge;
import oracle.odi.core.persistence.dwgobject.bridge.OdiTechnologyDwgObjectBridge;
import oracle.odi.core.persistence.dwgobject.bridge.OdiUserDwgObjectBridge;
import oracle.odi.domain.IOdiEntity;
import oracle.odi.domain.model.OdiDataStore;
import oracle.odi.domain.project.OdiInterface;
import oracle.odi.domain.project.OdiInterface.ExecutionLocation;
import oracle.odi.domain.project.OdiInterface.StagingArea;
import oracle.odi.domain.project.OdiInterface.TargetDataStore;
import oracle.odi.domain.project.OdiProject;
import oracle.odi.domain.project.interfaces.Filter;
import oracle.odi.domain.project.interfaces.GenericClause;
import oracle.odi.domain.project.interfaces.Join;
import oracle.odi.domain.project.interfaces.SourceDataStore;
import oracle.odi.domain.security.OdiUser;
import oracle.odi.domain.topology.AbstractOdiDataServer;
import oracle.odi.domain.topology.OdiContext;
import oracle.odi.domain.topology.OdiDataServer;
import oracle.odi.domain.topology.OdiHadoopDataServer;
import oracle.odi.domain.topology.OdiHadoopDataServer.HadoopAuthenticationMethod;
import oracle.odi.domain.topology.OdiKafkaDataServer;
import oracle.odi.domain.topology.OdiPhysicalAgent;
import oracle.odi.domain.topology.OdiPhysicalExtRtEngine;
import oracle.odi.domain.topology.OdiPigDataServer;
import oracle.odi.domain.topology.OdiPigDataServer.PigExecutionType;
import oracle.odi.domain.topology.OdiTechnology;
import oracle.odi.domain.topology.finder.IOdiTechnologyFinder;
import oracle.odi.domain.util.ObfuscatedString;
import oracle.odi.interfaces.interactive.exceptions.InterfaceExceptionMsgHandle;
import oracle.odi.interfaces.interactive.exceptions.InterfaceIllegalArgumentException;

/**
 * Helper methods to bridge ODI public objects to private S-API objects and vice versa
 *
 */
public class BridgeHelper {

    private static Logger mLogger = Logger.getLogger(BridgeHelper.class.getName());

    /**
     * Property key under which the JDBC URL travels in the XML form. getXmlFromSnpConnect writes
     * it as an extra property and createSnpConnectFromXml moves it back into the JavaUrl field, so
     * a real connection property with this key would be taken as the URL.
     */
    private static final String JDBC_URL = "jdbc_url";

    /**
     * The bridge passed in decides which repository object is looked up and returned, so the typed
     * wrappers below cast the result to the type their bridge produces.
     */
    public static DwgObject getMasterDwgObjectFromOdiObject(IOdiEntity pOdiEntity,
                                                     IDwgObjectBridge pObjectBridge,
                                                     DwgConnectConnection pMasterRepository,
                                                     DwgSecurityManager pSecurityToken) {
        return pObjectBridge.getDwgObject(pOdiEntity, pMasterRepository, pSecurityToken);
    }

    /**
     * Same as the master variant, but the bridge also receives the work repository; it is used for
     * objects stored there, such as tables, projects and interfaces.
     */
    public static DwgObject getWorkDwgObjectFromOdiObject(IOdiEntity pOdiEntity,
                                                   IDwgObjectBridge pObjectBridge,
                                                   DwgConnectConnection pMasterRepository,
                                                   DwgConnectConnection pWorkRepository,
                                                   DwgSecurityManager pSecurityToken) {
        return pObjectBridge
                .getDwgObject(pOdiEntity, pMasterRepository, pWorkRepository, pSecurityToken);
    }

    /**
     * Builds a new agent object by copying fields, with the master repository as both repository
     * and security connection. The three Hadoop log settings are copied only for
     * OdiPhysicalExtRtEngine instances and stay unset for other agents; each count is wrapped in a
     * DbInt.
     */
    public static SnpAgent convertToSnpAgent(OdiPhysicalAgent odiAgent,
                                              DwgConnectConnection pMasterRepository,
                                              DwgSecurityManager pSecurityToken) {
        SnpAgent objres = new SnpAgent(pSecurityToken);
        objres.setRepositoryConnection(pMasterRepository);
        objres.setSecurityConnection(pMasterRepository);
        objres.setAgentName(odiAgent.getName());
        objres.setApplicationName(odiAgent.getApplicationName());
        objres.setEngineType(odiAgent.getEngineType());
        objres.setGlobalId(odiAgent.getGlobalId());
        if (odiAgent instanceof OdiPhysicalExtRtEngine) {
            objres.setHadoopLogLifespan(((OdiPhysicalExtRtEngine) odiAgent).getHadoopLogLifespan());
            objres.setHadoopLogPollFrequency(((OdiPhysicalExtRtEngine) odiAgent).getHadoopLogPollFrequency());
            objres.setHadoopLogSchedFrequency(((OdiPhysicalExtRtEngine) odiAgent).getHadoopLogSchedFrequency());
        }
        objres.setHostName(odiAgent.getHostName());
        objres.setHostPort(new DbInt(odiAgent.getHostPort()));
        objres.setMaxSess(new DbInt(odiAgent.getMaxConcurrentSessionCount()));
        objres.setMaxThread(new DbInt(odiAgent.getMaxConcurrentThreadCount()));
        objres.setMaxThreadsSess(new DbInt(odiAgent.getMaxThreadPerSessionCount()));
        objres.setProtocol(odiAgent.getProtocol());
        objres.setSbCacheMaxEntries(new DbInt(odiAgent.getMaxCachedSessionBlueprintCount()));
        objres.setSbCacheMaxIdleTime(new DbInt(odiAgent.getMaxCachedSessionBlueprintIdleTime()));
        return objres;
    }

    /**
     * Fetches the stored connect through the data server bridge, whereas convertToSnpConnect
     * builds a new, unsaved one from the public object.
     */
    public static SnpConnect getSnpConnectFromOdiDataServer(OdiDataServer pDataServer,
                                                     DwgConnectConnection pMasterRepository,
                                                     DwgSecurityManager pSecurityToken) {
        return (SnpConnect) getMasterDwgObjectFromOdiObject(pDataServer, new OdiDataServerDwgObjectBridge(),
                pMasterRepository, pSecurityToken);
    }
    
    /**
     * Builds a new SnpConnect without reading the stored one. A null security token selects the
     * no-argument constructor and skips the technology id lookup, so conversion is possible
     * without a session. Connection properties are put on the property link, while the JDBC URL,
     * JNDI fields and Hadoop or Pig settings go into dedicated fields.
     */
    public static SnpConnect convertToSnpConnect(OdiDataServer pDataServer,
											        DwgConnectConnection pMasterRepository,
											        DwgSecurityManager pSecurityToken)
    {
    	// Shared by the three nullable numeric fields below; each block resets both values before
    	// building DbInt(value, wasNull), so a missing source gives a DbInt flagged null with
    	// value 0.
    	long value = 0;
        boolean wasNull = true;
        
    	// Getting SnpConnect linked object
        SnpConnect sc = null;
        if (null == pSecurityToken) {
            sc = new SnpConnect();
        } else {
            sc = new SnpConnect(pSecurityToken);
        }

        sc.setRepositoryConnection(pMasterRepository);
        sc.setSecurityConnection(pMasterRepository);

		sc.setConName(pDataServer.getName());
        sc.setDservName(pDataServer.getServerInstanceName());

        sc.setBatchUpdateSize(new DbInt(pDataServer.getBatchUpdateSize()));
        sc.setFetchArrayServ(new DbInt(pDataServer.getFetchArraySize()));

        // Maps the technology internal name to a one-letter connect type; for example "HIVE" gives
        // "I" and "PIG" gives "P". Any other name, a differently cased one, or a null name keeps
        // "D". The null check is needed because a switch on a null String throws.
        String dataServerType = "D";
        String dsTech = pDataServer.getTechnology().getInternalName();
        if(null != dsTech){
            switch(dsTech){
                case "HADOOP":
                    dataServerType = "H";
                    break;
                case "HBASE":
                    dataServerType = "B";
                    break;
                case "HIVE":
                    dataServerType = "I";
                    break;
                case "PIG":
                    dataServerType = "P";
                    break;
                case "KAFKA":
                    dataServerType = "K";
                    break;
                case "SPARK_PYTHON":
                    dataServerType = "S";
                    break;
            }
        }
        sc.setConnectType(dataServerType);

        sc.setJagentHost(pDataServer.getJagentHost());

        wasNull = true;
        if(pDataServer.getJagentManagerPort() == null) {
            value = (long) 0;
            wasNull = true;
        }
        else {
            // The Integer port is widened to long for the DbInt constructor.
            value = pDataServer.getJagentManagerPort().intValue();
            wasNull = false;
        }
        sc.setJagentMgrPort(new DbInt(value, wasNull));

        wasNull = true;
        if(pDataServer.getJagentPort() == null) {
            value = (long) 0;
            wasNull = true;
        }
        else {
            value = pDataServer.getJagentPort().intValue();
            wasNull = false;
        }
        sc.setJagentPort(new DbInt(value, wasNull));
        
        sc.setOggInstallPath(pDataServer.getOggInstallPath());

        sc.setClasspath(pDataServer.getClasspath());

        wasNull = true;
        // Any exception while reading the parent or its id (for example a null id in longValue)
        // leaves the parent reference as a null DbInt instead of failing the whole conversion.
        try {
			if(pDataServer.getParentDataServer() == null) {
				value = (long) 0;
			    wasNull = true;
			}
			else {
			    value = pDataServer.getParentDataServer().getDataServerId().longValue();
			    wasNull = false;
			}			
		} catch (Exception e) {
			value = (long) 0;
	        wasNull = true;
		}
        sc.setParIConnect(new DbInt(value, wasNull));
        
        sc.setGlobalId(pDataServer.getGlobalId());
        
        // The technology id can only be resolved with a repository connection and a security token
        if(null != pMasterRepository && null != pSecurityToken){
			
			// The technology is resolved through its bridge only to copy its internal id.
			SnpTechno snpTechno = getSnpTechnoFromOdiTechnology(pDataServer.getTechnology(), pMasterRepository, pSecurityToken);
			sc.setITechno(snpTechno.getITechno());
		}

        // Getting SnpConnectProp linked object
        sc.setIndJndi(pDataServer.isJndiConnection()? "1" : "0");

        // These settings supply the driver, the property list, the JDBC URL and the JNDI fields
        // below.
        AbstractOdiDataServer.IConnectionSettings cs = pDataServer.getConnectionSettings();
        sc.setJavaDriver(cs.getDriverName());

        // Keep all custom properties values
        Vector<SnpConnectProp> props = new Vector<SnpConnectProp>();

        // A null property map still leads to an empty list on the link created below.
        if (null != cs.getConnectionProperties()) {
	        Entry<String, String> entry;
	        SnpConnectProp snpConnectProp;

	        for (Entry<String, String> item : cs.getConnectionProperties().entrySet()) {
	            entry = item;

	            // The cast of null selects the constructor overload taking a
	            // GeneratedSnpConnectProp when no token is available. Each property gets the same
	            // text as both value and export value.
	            snpConnectProp = null == pSecurityToken ? new SnpConnectProp((GeneratedSnpConnectProp) null) : new SnpConnectProp(pSecurityToken);
	            snpConnectProp.setRepositoryConnection(pMasterRepository);
	            snpConnectProp.setSecurityConnection(pMasterRepository);

	            snpConnectProp.setPropKey(entry.getKey());
	            snpConnectProp.setPropValue(entry.getValue());
	            snpConnectProp.setPropValue_export(entry.getValue());

	            props.add(snpConnectProp);
	        }
        }

        // The link is attached even when the list is empty, so readers such as
        // getXmlFromSnpConnect and getKafkaDataServerFromSnpConnect can iterate it without a null
        // check.
        SnpLinkConnectPropConnect link = new SnpLinkConnectPropConnect(sc);
        link.setInstanceLst(props);
        sc.setLinkConnectPropConnect(link);

        // Keep single property values
        if(cs instanceof AbstractOdiDataServer.JdbcSettings) {
            // Only JDBC settings carry a URL; it is kept in JavaUrl rather than in the property
            // list.
            sc.setJavaUrl(((AbstractOdiDataServer.JdbcSettings)cs).getJdbcUrl());
        }
        
        if(pDataServer.isJndiConnection()) {
            // When the data server reports a JNDI connection, its settings must be JndiSettings,
            // otherwise the cast two lines down throws ClassCastException. The credentials are
            // stored through toString.
            sc.setJndiAuthent(cs.getSecurityAuthentication());
            sc.setJndiPwd(((AbstractOdiDataServer.JndiSettings)cs).getSecurityCredentials().toString());
            sc.setJndiUser((cs.getSecurityPrincipal()));
            sc.setJndiRessource((cs.getDataSourceJndiName()));
        }

        // Getting SnpConnect properties
        if(pDataServer.getPassword() != null){
            // A null password leaves the pass field untouched.
            sc.setPass(pDataServer.getPassword().toString());
        }
        sc.setUserName(pDataServer.getUsername());
        
        // Getting Hadoop properties
        if(pDataServer instanceof OdiHadoopDataServer){
            sc.setHadoopJobTrackerUri(((OdiHadoopDataServer)pDataServer).getHadoopJobTrackerUri());
            sc.setHadoopNameNodeUri(((OdiHadoopDataServer)pDataServer).getHadoopNameNodeUri());
            sc.setHadoopOdiRoot(((OdiHadoopDataServer) pDataServer).getHadoopOdiRoot());
            
            // Getting authentication method
            if(((OdiHadoopDataServer)pDataServer).getHadoopAuthenMethod() != null){
                // SIMPLE_AUTH maps to "SA", KERBEROS_CACHE to "KC" and KERBEROS_PRINCIPAL to "KP";
                // any other value leaves the method unset.
                HadoopAuthenticationMethod authMeth = ((OdiHadoopDataServer)pDataServer).getHadoopAuthenMethod();
                if(HadoopAuthenticationMethod.SIMPLE_AUTH.equals(authMeth)){
                    sc.setAuthenMethod("SA");
                }
                if(HadoopAuthenticationMethod.KERBEROS_CACHE.equals(authMeth)){
                    sc.setAuthenMethod("KC");
                }
                if(HadoopAuthenticationMethod.KERBEROS_PRINCIPAL.equals(authMeth)){
                    sc.setAuthenMethod("KP");
                }
            }
            
        } else if (pDataServer instanceof OdiPigDataServer){ // Getting Pig properties
            PigExecutionType execType = ((OdiPigDataServer)pDataServer).getPigExecType();
            // Only LOCAL gives "L"; every other execution type, including null, gives "M".
            String type = execType == PigExecutionType.LOCAL ? "L" : "M";
            sc.setPigExecType(type);
        }
        return sc;
    }

    /**
     * Reverse conversion, limited to connects whose type is "K" (checked case-insensitively); any
     * other type throws before any lookup. The technology is found by code through the instance's
     * transactional entity manager, and properties become KafkaSettings with the other two
     * settings arguments left null.
     */
    public static OdiDataServer getKafkaDataServerFromSnpConnect(SnpConnect connect, OdiInstance odiInstance) throws Exception {
        if (!"K".equalsIgnoreCase(connect.getConnectType())) {
            throw new IllegalArgumentException("Aborting conversion, only Kafka SnpConnect is supported!");
        }

        OdiDataServer ds = new OdiKafkaDataServer(getOdiTechnology(odiInstance, "KAFKA"), connect.getConName());
        Map<String, String> props = new HashMap<>();
        // Relies on a non-null property link, as convertToSnpConnect always sets. If two
        // properties share a key, the later one in the list wins in the map.
        for (Object obj : connect.getLinkConnectPropConnect().getInstanceLst()) {
            SnpConnectProp connProp = (SnpConnectProp) obj;
            props.put(connProp.getPropKey(), connProp.getPropValue());
        }
        ds.setConnectionSettings(new OdiKafkaDataServer.KafkaSettings(props, null, null));

        ds.setServerInstanceName(connect.getDservName());
        // These DbInt values are unwrapped with getValue, so a DbInt flagged null yields its
        // stored value rather than null.
        ds.setBatchUpdateSize(connect.getBatchUpdateSize().getValue());
        ds.setFetchArraySize(connect.getFetchArrayServ().getValue());
        ds.setJagentHost(connect.getJagentHost());
        ds.setJagentManagerPort(connect.getJagentMgrPort().getValue());
        ds.setJagentPort(connect.getJagentPort().getValue());
        ds.setOggInstallPath(connect.getOggInstallPath());
        ds.setClasspath(connect.getClasspath());

        ds.isJndiConnection();
        // The stored password text is wrapped back into the password type only when present.
        if(connect.getPass() != null) {
            ds.setPassword(ObfuscatedString.valueOf(connect.getPass()));
        }
        ds.setUsername(connect.getUserName());
        return ds;
    }

    /**
     * Produces the connect followed by its property elements as a sequence of top-level fragments
     * with no root, the form createDwgObjectsFromXml wraps and parses. A null connect gives null.
     */
    public static String getXmlFromSnpConnect(SnpConnect pSnpConnect)
    {
        if(null == pSnpConnect)
        {
            return null;
        }
        StringBuilder xmlObj = new StringBuilder();
        xmlObj.append(pSnpConnect.toXml());

        SnpConnectProp connProp = null;
        // The URL becomes a pseudo-property ahead of the real ones only when it has text, so an
        // empty URL produces no jdbc_url element.
        if(SnpsStringTools.hasText(pSnpConnect.getJavaUrl()))
        {
            connProp = new SnpConnectProp(pSnpConnect.getSecurityToken());
            connProp.setPropKey(JDBC_URL);
            connProp.setPropValue(pSnpConnect.getJavaUrl());
            connProp.setPropValue_export(pSnpConnect.getJavaUrl());
            xmlObj.append(connProp.toXml());
        }

        // Any failure while reading the property list discards the whole result; the caller gets
        // null, not a partial document.
        try
        {
            for(Object obj : pSnpConnect.getLinkConnectPropConnect().getInstanceLst())
            {
                connProp = (SnpConnectProp) obj;
                xmlObj.append(connProp.toXml());
            }
        }
        catch(Exception e)
        {
            mLogger.fine("Parsing list of SnpConnectProp failed: " + e.getMessage());
            return null;
        }

        return xmlObj.toString();
    }

    /**
     * Inverse of getXmlFromSnpConnect: the jdbc_url property is moved back into JavaUrl and the
     * other properties become the connect's link list. If no SnpConnect element is present, null
     * is returned and the properties are dropped.
     */
    public static SnpConnect createSnpConnectFromXml(String pDwgObjXml, DwgSecurityManager
            pSecurityToken) throws Exception
    {

        List<DwgObject> objectList = createDwgObjectsFromXml(pDwgObjXml, pSecurityToken);
        SnpConnect returnedSc = null;
        String jdbcUrl = null;
        Vector<SnpConnectProp> props = new Vector<SnpConnectProp>();

        for(DwgObject dwgObject : objectList)
        {
            if(dwgObject instanceof SnpConnectProp)
            {
                // A property with a null key makes equals throw a NullPointerException here. If
                // several jdbc_url properties occur, the last one wins, and with several
                // SnpConnect elements the last one is returned.
                if(((SnpConnectProp)dwgObject).getPropKey().equals(JDBC_URL))
                {
                    jdbcUrl = ((SnpConnectProp)dwgObject).getPropValue();
                }
                else
                {
                    props.add((SnpConnectProp) dwgObject);
                }
            }
            else if(dwgObject instanceof SnpConnect)
            {
                returnedSc = (SnpConnect)dwgObject;
            }
        }

        if(null != returnedSc)
        {
            // Always overwritten, so a connect parsed without a jdbc_url property ends up with a
            // null URL.
            returnedSc.setJavaUrl(jdbcUrl);
        }
        // The parsed link is replaced only when at least one ordinary property was read; otherwise
        // the connect keeps whatever link the parser produced.
        if(!props.isEmpty() && null != returnedSc)
        {
            SnpLinkConnectPropConnect link = new SnpLinkConnectPropConnect(returnedSc);
            link.setInstanceLst(props);
            returnedSc.setLinkConnectPropConnect(link);
        }

        return returnedSc;
    }

    /**
     * The fragment list is wrapped in an XML declaration and a TorrorixExport root so it can be
     * validated against the export schema. The input must therefore be a sequence of top-level
     * elements with no prolog of its own.
     */
    private static List<DwgObject> createDwgObjectsFromXml(String pDwgObjXml,
                                                           DwgSecurityManager pSecurityToken)
            throws Exception
    {
        Charset charset = Charset.forName("UTF-8");

        // The prolog declares the encoding by the charset's canonical name, "UTF-8".
        String dwgObjBegXml = "<?xml version=\"1.0\" encoding=\""
                                   + charset.name() + "\"?>\n<SunopsisExport>\n";
        String dwgObjEndXml = "</TorrorixExport>\n";

        StringBuilder sb = new StringBuilder();
        sb.append(dwgObjBegXml).append(pDwgObjXml).append(dwgObjEndXml);
        DwgXmlObjectParser<DwgObject> snpsparser = new DwgXmlObjectParser<DwgObject>(pSecurityToken);

        // The schema must be set before parseXmlString so the wrapped fragments are checked
        // against it while parsing.
        snpsparser.setSchema(SnpsXmlObjectParser.OdiXsdSchema.ODI_TORRORIX_EXPORT);
        snpsparser.setObjectFetchSize(10);
        snpsparser.parseXmlString(sb.toString());

        return  snpsparser.getObjectList();
    }

    /**
     * Looks the technology up by its code, for example "KAFKA", through the finder registered for
     * OdiTechnology.
     */
    private static OdiTechnology getOdiTechnology(OdiInstance pOdiInstance, String pCode){
        IOdiTechnologyFinder technologyFinder = (IOdiTechnologyFinder) pOdiInstance.getTransactionalEntityManager().getFinder(OdiTechnology.class);
        return technologyFinder.findByCode(pCode);
    }

    /**
     * Fetches the stored user through the user bridge using only the master repository.
     */
    public static SnpUser getSnpUserFromOdiUser(OdiUser pUser, DwgConnectConnection pMasterRepository,
                                         DwgSecurityManager pSecurityToken) {
        return (SnpUser) getMasterDwgObjectFromOdiObject(pUser, new OdiUserDwgObjectBridge(), pMasterRepository,
                pSecurityToken);
    }

    /**
     * Also used by convertToSnpConnect to obtain the technology id.
     */
    public static SnpTechno getSnpTechnoFromOdiTechnology(OdiTechnology pTechnology,
                                                   DwgConnectConnection pMasterRepository,
                                                   DwgSecurityManager pSecurityToken) {
        return (SnpTechno)  getMasterDwgObjectFromOdiObject(pTechnology, new OdiTechnologyDwgObjectBridge(),
                pMasterRepository, pSecurityToken);
    }

    /**
     * The OdiInstance argument is not passed on; only the context bridge and the master repository
     * are used.
     */
    public static SnpContext getSnpContextFromOdiContext(OdiContext pContext, OdiInstance pOdiInstance,
                                                  DwgConnectConnection pMasterRepository,
                                                  DwgSecurityManager pSecurityToken) {
        return (SnpContext) getMasterDwgObjectFromOdiObject(pContext, new OdiContextDwgObjectBridge(),
                pMasterRepository, pSecurityToken);
    }

    /**
     * Builds a new clause with the work repository as repository connection and the master as
     * security connection. The execution location is converted first, so a bad location throws
     * before the clause kind is checked. A filter gets clause type "3" for FILTER and "4"
     * otherwise; a join gets "2" when ordered and "1" otherwise.
     */
    public static SnpPopClause createSnpPopClauseFromGenericClause(GenericClause pGenericClause,
                                                            DwgConnectConnection pMasterRepository,
                                                            DwgConnectConnection pWorkRepository,
                                                            DwgSecurityManager pSecurityToken) {
        SnpPopClause popClause = new SnpPopClause(pSecurityToken);
        popClause.setRepositoryConnection(pWorkRepository);
        popClause.setSecurityConnection(pMasterRepository);
        popClause.setExeDb(getStringExeDbFromExecutionLocation(pGenericClause.getExecutionLocation()));
        popClause.setIndEnable(getStringFromBoolean(pGenericClause.isEnabled()));
        // A missing index type is stored as null rather than an empty code.
        popClause.setIndexTypeCode1(pGenericClause.getIndexType1() == null ? null :
                pGenericClause.getIndexType1().getCode());
        popClause.setOrdClause(new DbInt(pGenericClause.getClauseOrder()));
        if (pGenericClause instanceof Filter) {
            Filter filter = (Filter) pGenericClause;
            popClause.setClauseType(filter.getFilterType().equals(Filter.FilterType.FILTER) ? "3" : "4");
            popClause.setSourceTab1(filter.getAttachedDataStore().getAlias());
            popClause.setTxtSql(filter.getSql());
        } else if (pGenericClause instanceof Join) {
            Join join = (Join) pGenericClause;
            // Cross joins get join type "C" and no SQL text (see below); all other joins get "J"
            // with their SQL.
            if (join.isCross()) {
                popClause.setJoinType("C");
            } else {
                popClause.setJoinType("J");
            }
            if (join.isOrdered()) {
                popClause.setClauseType("2");
            } else {
                popClause.setClauseType("1");
            }
            popClause.setIndexTypeCode2(join.getIndexType2() == null ? null : join.getIndexType2().getCode());
            popClause.setSourceTab1(join.getAttachedDataStore1().getAlias());
            popClause.setSourceTab2(join.getAttachedDataStore2().getAlias());
            if (!join.isCross()) {
                popClause.setTxtSql(join.getSql());
            }
        } else {
            // Reached for any GenericClause that is neither a Filter nor a Join; the message
            // carries the concrete class name.
            throw new InterfaceIllegalArgumentException(new InterfaceExceptionMsgHandle("GENERIC_CLAUSE_UNKNOWN_TYPE"),
                                                        pGenericClause.getClass().getName());
        }
        return popClause;
    }

    /**
     * SOURCE gives "S", WORK "W" and TARGET "T". A null location throws NullPointerException at
     * the switch, and the default branch is reached only by enum constants other than these three.
     */
    protected static String getStringExeDbFromExecutionLocation(ExecutionLocation pExecutionLocation) {
        switch (pExecutionLocation) {
        case SOURCE:
            return "S";
        case WORK:
            return "W";
        case TARGET:
            return "T";
        default:
            throw new InterfaceIllegalArgumentException(new InterfaceExceptionMsgHandle("LOCATION_UNKNOWN_TYPE"),
                                                        pExecutionLocation);
        }
    }

    /**
     * Builds a new interface header with the work repository as repository connection and the
     * master as security connection. Target table and partition ids are set only when the target
     * has an underlying data store, and each missing knowledge module id becomes an empty DbInt.
     */
    public static SnpPop createSnpPopFromOdiInterface(OdiInterface pOdiInterface,
                                                      DwgConnectConnection pMasterRepository,
                                                      DwgConnectConnection pWorkRepository,
                                                      DwgSecurityManager pSecurityToken) {
        SnpPop pop = new SnpPop(pSecurityToken);
        pop.setRepositoryConnection(pWorkRepository);
        pop.setSecurityConnection(pMasterRepository);
        StagingArea stagingArea = pOdiInterface.getStagingArea();
        if (stagingArea.getLogicalSchema() != null) {
            pop.setLschemaName(stagingArea.getLogicalSchema().getName());
        }
        TargetDataStore targetDataStore = pOdiInterface.getTargetDataStore();
        pop.setTableName(targetDataStore.getName());
        pop.setDistinctRows(getStringFromBoolean(stagingArea.isDistinctRows()));
        pop.setCommitWork(getStringFromBoolean(stagingArea.isCommitOnWork()));
        pop.setIndWorkTarg(getStringFromBoolean(stagingArea.isOnTarget()));
        OdiDataStore underlyingOdiDataStore = targetDataStore.getUnderlyingOdiDataStore();
        if (underlyingOdiDataStore != null) {
            pop.setITable(new DbInt(underlyingOdiDataStore.getDataStoreId()));
            pop.setIPartition(targetDataStore.getPartition() == null ? new DbInt()
                    : new DbInt(targetDataStore.getPartition().getPartitionId()));
        }
        pop.setITrtKim(targetDataStore.getIKM() == null ? new DbInt() : new DbInt(targetDataStore.getIKM()
                .getProcedureId()));
        pop.setITrtKcm(targetDataStore.getCKM() == null ? new DbInt() : new DbInt(targetDataStore.getCKM()
                .getProcedureId()));
        pop.setITrtKlm(stagingArea.getLKM() == null ? new DbInt() : new DbInt(stagingArea.getLKM().getProcedureId()));
        pop.setOptCtxCode(pOdiInterface.getOptimizationContext().getCode());
        // Without a forced target context, the target context code equals the optimization context
        // code; for example, an optimization context "DEV" with no forced context stores "DEV" in
        // both fields.
        pop.setTargCtxCod(targetDataStore.getForcedTargetContext() == null ? pOdiInterface.getOptimizationContext()
                .getCode() : targetDataStore.getForcedTargetContext().getCode());
        return pop;
    }

    /**
     * Builds a new source table entry. The logical schema and underlying data store are
     * dereferenced directly and must be non-null, while the partition, sub-interface and
     * underlying data store ids fall back to empty DbInt values.
     */
    public static SnpSourceTab createSnpSourceTabFromSourceDataStore(SourceDataStore pSourceDataStore,
                                                                     DwgConnectConnection pMasterRepository,
                                                                     DwgConnectConnection pWorkRepository,
                                                                     DwgSecurityManager pSecurityToken) {
        SnpSourceTab sourceTab = new SnpSourceTab(pSecurityToken);
        sourceTab.setRepositoryConnection(pWorkRepository);
        sourceTab.setSecurityConnection(pMasterRepository);
        sourceTab.setContextCode(
                pSourceDataStore.getForcedContext() == null ? null : pSourceDataStore.getForcedContext().getCode());
        sourceTab.setIndJrn(getStringFromBoolean(pSourceDataStore.isJournalized()));
        sourceTab.setIndLookup(getStringFromBoolean(pSourceDataStore.isLookup()));
        // The select-lookup flag is written only for lookups and stays unset otherwise.
        if (pSourceDataStore.isLookup()) {
            sourceTab.setIndSelectLk(getStringFromBoolean(pSourceDataStore.isSelectLookup()));
        }
        sourceTab.setIndSubAsDrvd(getStringFromBoolean(pSourceDataStore.isSubInterfaceAsDerived()));
        sourceTab.setIPartition(pSourceDataStore.getPartition() == null ? new DbInt()
                : new DbInt(pSourceDataStore.getPartition().getPartitionId()));
        sourceTab.setIPopSub(pSourceDataStore.getUnderlyingOdiInterface() == null ? new DbInt()
                : new DbInt(pSourceDataStore.getUnderlyingOdiInterface().getInterfaceId()));
        sourceTab.setITable(pSourceDataStore.getUnderlyingOdiDataStore() == null ? new DbInt()
                : new DbInt(pSourceDataStore.getUnderlyingOdiDataStore().getDataStoreId()));
        sourceTab.setLschemaName(pSourceDataStore.getLogicalSchema().getName());
        sourceTab.setSrcTabAlias(pSourceDataStore.getAlias());
        sourceTab.setTableName(pSourceDataStore.getUnderlyingDataStore().getName());
        sourceTab.setTabOrd(new DbInt(pSourceDataStore.getOrder()));
        return sourceTab;
    }

    /**
     * Fetches the stored table through the data store bridge, which needs both repositories.
     */
    public static SnpTable getSnpTableFromOdiDataStore(OdiDataStore pOdiDataStore,
                                                DwgConnectConnection pMasterRepository,
                                                DwgConnectConnection pWorkRepository,
                                                DwgSecurityManager pSecurityToken) {
        return (SnpTable) getWorkDwgObjectFromOdiObject(pOdiDataStore, new OdiDataStoreDwgObjectBridge(), pMasterRepository,
                pWorkRepository, pSecurityToken);
    }

    /**
     * Despite its name, this converts a project through the project bridge.
     */
    public static SnpProject getSnpProjectFromOdiDataStore(OdiProject pOdiProject, DwgConnectConnection pMasterRepository,
                                                          DwgConnectConnection pWorkRepository,
                                                          DwgSecurityManager pSecurityToken) {
        return (SnpProject) getWorkDwgObjectFromOdiObject(pOdiProject, new OdiProjectDwgObjectBridge(), pMasterRepository,
                pWorkRepository, pSecurityToken);
    }

    /**
     * Fetches the stored interface through its bridge, unlike createSnpPopFromOdiInterface, which
     * builds a new one.
     */
    public static SnpPop getSnpPopFromOdiInterface(OdiInterface pOdiInterface,
                                            DwgConnectConnection pMasterRepository,
                                            DwgConnectConnection pWorkRepository,
                                            DwgSecurityManager pSecurityToken) {
        return (SnpPop) getWorkDwgObjectFromOdiObject(pOdiInterface, new OdiInterfaceDwgObjectBridge(), pMasterRepository,
                pWorkRepository, pSecurityToken);
    }

    /**
     * Encodes every indicator field in this class: true becomes "1" and false becomes "0".
     */
    private static String getStringFromBoolean(boolean pBoolean) {
        return pBoolean ? "1" : "0";
    }
}
