package com.torrorix.dwg.codeinterpretor;

import java.sql.ResultSet;
import java.sql.Types;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.torrorix.dwg.DwgObject;
import com.torrorix.dwg.DwgScenSource;
import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.DwgMapDeploySpec;
import com.torrorix.dwg.dbobj.SnpContext;
import com.torrorix.dwg.dbobj.SnpDeploySpec;
import com.torrorix.dwg.dbobj.SnpMapping;
import com.torrorix.dwg.dbobj.SnpPackage;
import com.torrorix.dwg.dbobj.SnpPop;
import com.torrorix.dwg.dbobj.SnpPopClause;
import com.torrorix.dwg.dbobj.SnpScen;
import com.torrorix.dwg.dbobj.SnpSession;
import com.torrorix.dwg.dbobj.SnpSourceTab;
import com.torrorix.dwg.dbobj.SnpStep;
import com.torrorix.dwg.dbobj.SnpTechno;
import com.torrorix.dwg.dbobj.SnpTrt;
import com.torrorix.dwg.dbobj.SnpVar;
import com.torrorix.dwg.dbobj.SnpVarScen;
import com.torrorix.dwg.snpreference.SnpReferenceInterne;
import com.torrorix.interaction.SnpsInteractor;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.sql.DbInt;
import com.torrorix.sql.SnpsQuery;
import com.torrorix.tools.core.exception.SnpsSimpleMessageException;

import oracle.odi.domain.root.RootIssue;
import oracle.odi.domain.runtime.session.OdiSession;
import oracle.odi.interfaces.interactive.IInterfaceIssue;

/**
 * Code generator of scenarios and sessions: it builds the steps and tasks of a scenario or session
 * from its source (package, mapping, interface, procedure or variable), each task's text being run
 * through the code interpreter in the generation phase.
 */
public class SnpGeneratorSQLCIT {

    private static final Logger SCENARIO_GEN_LOGGER = Logger.getLogger("oracle.odi.generation.scenario");

    /** A sequence used in a text: #NAME_NEXTVAL or #NAME_CURRVAL, NAME possibly qualified by its project. */
    private static final Pattern SEQUENCE_REF = Pattern.compile("#([\\w$]+(?:\\.[\\w$]+)?)_(?:NEXTVAL|CURRVAL)");

    /** A generation failure tied to an interface; callers add the interface's issues and name. */
    public static class SnpGeneratorException extends Exception {
        private final long mPopId;
        private List<IInterfaceIssue> mIssues;
        private String mPopName;

        public SnpGeneratorException(String pMessage, long pPopId, Throwable pCause) {
            super(pMessage, pCause);
            mPopId = pPopId;
        }

        public long getPopId() {
            return mPopId;
        }

        public void setIssues(List<IInterfaceIssue> pIssues) {
            mIssues = pIssues;
        }

        public List<IInterfaceIssue> getIssues() {
            return mIssues;
        }

        public void setPopName(String pPopName) {
            mPopName = pPopName;
        }

        public String getPopName() {
            return mPopName;
        }
    }

    protected final SnpsInteractor mInteractor;
    protected final DwgSecurityManager mSecurityToken;
    protected final DwgConnectConnection mRepositoryConnection;
    protected final DwgConnectConnection mSecurityConnection;
    protected final boolean mLegacyIdCompatible;
    protected String mIsMaterialized = "0";
    protected SnpScen mCecConfigScen;
    protected Vector<SnpVarScen> mScenVars;
    protected OdiSession mOdiCurrentSession;

    public SnpGeneratorSQLCIT(SnpsInteractor pInteractor, DwgSecurityManager pSecurityToken,
                              DwgConnectConnection pRepositoryConnection, DwgConnectConnection pSecurityConnection,
                              boolean pLegacyIdCompatible) {
        mInteractor = pInteractor;
        mSecurityToken = pSecurityToken;
        mRepositoryConnection = pRepositoryConnection;
        mSecurityConnection = pSecurityConnection;
        mLegacyIdCompatible = pLegacyIdCompatible;
    }

    /** The exception thrown where generation needs an engine that is not available. */
    protected static UnsupportedOperationException noEngine(String pWhat) {
        return new UnsupportedOperationException(pWhat + " is not available: its code generation engine is missing.");
    }

    // ----- scenario generation log -----

    public static void logToScenarioGenLogger(String pMessage) {
        SCENARIO_GEN_LOGGER.info(pMessage);
    }

    public static void logToScenarioGenLogger(Throwable pThrowable) {
        SCENARIO_GEN_LOGGER.log(Level.SEVERE, pThrowable.getMessage(), pThrowable);
    }

    // ----- scenario names and sources -----

    /**
     * The default name of a scenario of the source: the format (default "%OBJECT_NAME%") with the
     * source's name put in, in upper case with every character other than a letter, a digit or "_"
     * replaced by "_".
     */
    public static String formatScenarioName(DwgScenSource pScenSource, String pScenarioNameFormat) throws Exception {
        String name = readSourceName(pScenSource);
        String format = pScenarioNameFormat == null ? "%OBJECT_NAME%" : pScenarioNameFormat;
        return format.replace("%OBJECT_NAME%", name == null ? "" : name).toUpperCase().replaceAll("[^A-Z0-9_]", "_");
    }

    /** Reads the name of a scenario source from its row. */
    private static String readSourceName(DwgScenSource pScenSource) throws Exception {
        DwgObject source = pScenSource instanceof DwgMapDeploySpec ? ((DwgMapDeploySpec) pScenSource).mMapping : pScenSource;
        String sql;
        if (source instanceof SnpMapping) {
            sql = "select NAME from SNP_MAPPING where I_MAPPING=:ID";
        } else if (source instanceof SnpPackage) {
            sql = "select PACK_NAME from SNP_PACKAGE where I_PACKAGE=:ID";
        } else if (source instanceof SnpPop) {
            sql = "select POP_NAME from SNP_POP where I_POP=:ID";
        } else if (source instanceof SnpDeploySpec) {
            sql = "select NAME from SNP_DEPLOY_SPEC where I_DEPLOY_SPEC=:ID";
        } else {
            throw new IllegalArgumentException("Not a scenario source: " + source);
        }
        SnpsQuery qry = new SnpsQuery();
        qry.setDbConnection(source.getRepositoryConnection().getConnectConnection());
        qry.setSqlTxt(sql);
        qry.addParam(source.getObjectIdentfiers()[0].getRawValue(), Types.NUMERIC, "ID");
        try {
            ResultSet rs = qry.executeQuery();
            return rs.next() ? rs.getString(1) : null;
        } finally {
            qry.close();
        }
    }

    /** Fails if a scenario of this name and version exists already. */
    public static void checkDuplicateScen(String pScenName, String pScenVersion, DwgSecurityManager pSecurityToken,
                                          DwgConnectConnection pSecurityConnection,
                                          DwgConnectConnection pRepositoryConnection) throws Exception {
        SnpsQuery qry = new SnpsQuery();
        qry.setDbConnection(pRepositoryConnection.getConnectConnection());
        qry.setSqlTxt("select 1 from SNP_SCEN where SCEN_NAME=:SCEN_NAME and SCEN_VERSION=:SCEN_VERSION");
        qry.addParam(pScenName, Types.VARCHAR, "SCEN_NAME");
        qry.addParam(pScenVersion, Types.VARCHAR, "SCEN_VERSION");
        try {
            if (qry.executeQuery().next()) {
                throw new SnpsSimpleMessageException("Scenario " + pScenName + " version " + pScenVersion + " already exists.");
            }
        } finally {
            qry.close();
        }
    }

    /** The object the scenario was generated from: its mapping, package or interface. */
    public static DwgScenSource getScenarioSource(SnpScen pScen) throws Exception {
        if (!DbInt.isNull(pScen.getIMapping())) {
            return (DwgScenSource) pScen.getLinkScenMapping().getInstance();
        }
        if (!DbInt.isNull(pScen.getIPackage())) {
            return (DwgScenSource) pScen.getLinkScenPackage().getInstance();
        }
        if (!DbInt.isNull(pScen.getIPop())) {
            return (DwgScenSource) pScen.getLinkScenPop().getInstance();
        }
        throw new SnpsSimpleMessageException("The source of scenario " + pScen.getObjectInstanceName() + " cannot be found.");
    }

    // ----- settings -----

    /** "1" when the scenario is generated from materialized (shortcut) objects. */
    public void setIsMaterialized(String pIsMaterialized) {
        mIsMaterialized = pIsMaterialized;
    }

    /** The scenario whose configuration the new scenario carries over. */
    public void setCecConfigFromScen(SnpScen pScen) {
        mCecConfigScen = pScen;
    }

    /** The variables of the former scenario, carried over to the new one. */
    public void setScenVars(Vector<SnpVarScen> pScenVars) {
        mScenVars = pScenVars;
    }

    /** The session entity of the last session generated, if any. */
    public OdiSession getOdiCurrentSession() {
        return mOdiCurrentSession;
    }

    // ----- texts -----

    /** Resolves the code blocks of an order for a context, as generation does. */
    public static String getResolvedSqlOrder(String pContextCode, String pOrder, String pOrderName,
                                             DwgSecurityManager pSecurityToken, DwgConnectConnection pRepositoryConnection,
                                             DwgConnectConnection pSecurityConnection) throws Exception {
        SnpReferenceInterne snpRef = new SnpReferenceInterne(1, pRepositoryConnection, pSecurityConnection, pSecurityToken);
        snpRef.setCurrentContextCode(pContextCode);
        snpRef.setDestContextCode(pContextCode);
        String instanceName = "ORDER" + Thread.currentThread().getId();
        SnpCodeInterpretor interpretor = SnpCodeInterpretor.getInstance(instanceName, snpRef, SnpCodeInterpretor.ClasspathSource.NONE);
        try {
            return interpretor.transform(pOrder, pOrderName);
        } finally {
            interpretor.remove();
        }
    }

    /**
     * Generates the text of a variable's refresh query: its code blocks are resolved in the context
     * (the variable's default context when null); the sequences the text uses are added to pSequences.
     */
    public String mainGenVarTxt(SnpVar pVar, SnpContext pContext, Set pSequences) throws Exception {
        String txt = SnpTxtCached.getText(pVar.getITxtVar(), mRepositoryConnection, mSecurityConnection, mSecurityToken);
        if (txt == null) {
            return null;
        }
        Matcher m = SEQUENCE_REF.matcher(txt);
        while (m.find()) {
            pSequences.add(m.group(1));
        }
        return getResolvedSqlOrder(pContext == null ? null : pContext.getContextCode(), txt, pVar.getVarName(),
                                   mSecurityToken, mRepositoryConnection, mSecurityConnection);
    }

    // ----- generation needing the engines -----

    public Object mainGenScenSourceScenario(DwgScenSource pScenSource, String pScenName, String pScenVersion,
                                            boolean pReplace, List<RootIssue> pIssues) throws Exception {
        return mainGenScenSourceScenario(pScenSource, pScenName, pScenVersion, null, null, pReplace, pIssues);
    }

    public Object mainGenScenSourceScenario(DwgScenSource pScenSource, String pScenName, String pScenVersion, DbInt pScenNo,
                                            String pScenarioNameFormat, boolean pReplace,
                                            List<RootIssue> pIssues) throws Exception {
        throw noEngine("Scenario generation of " + pScenSource.getObjectName());
    }

    public Object regenerate(SnpScen pScen, List<RootIssue> pIssues) throws Exception {
        return mainGenScenSourceScenario(getScenarioSource(pScen), null, null, pScen.getScenNo(), null, true, pIssues);
    }

    public Object regenerate(SnpScen pScen, List<DwgObject> pObjectLst, List<RootIssue> pIssues) throws Exception {
        return regenerate(pScen, pIssues);
    }

    public SnpSession mainGenPop(SnpContext pContext, SnpPop pPop, int pLogLevel) throws Exception {
        throw noEngine("Session generation of interfaces");
    }

    public SnpSession mainGenPopSimu(SnpContext pContext, SnpPop pPop, int pLogLevel) throws Exception {
        throw noEngine("Session generation of interfaces");
    }

    public String mainGenPopInternal(SnpContext pContext, SnpPop pPop, String pTemplate) throws Exception {
        throw noEngine("Code generation of interfaces");
    }

    public SnpSession mainGenPackageSession(SnpContext pContext, SnpPackage pPackage, SnpStep pFirstStep, int pLogLevel)
        throws Exception {
        throw noEngine("Session generation of packages");
    }

    public SnpSession mainGenPackageSessionSimu(SnpContext pContext, SnpPackage pPackage, SnpStep pFirstStep, int pLogLevel)
        throws Exception {
        throw noEngine("Session generation of packages");
    }

    public SnpSession mainGenTrt(SnpContext pContext, SnpTrt pTrt, int pLogLevel) throws Exception {
        throw noEngine("Session generation of procedures");
    }

    public SnpSession mainGenTrtSimu(SnpContext pContext, SnpTrt pTrt, int pLogLevel) throws Exception {
        throw noEngine("Session generation of procedures");
    }

    /**
     * Builds the FROM, WHERE, JOIN and JRNFILTER clauses of an interface into pResult; false when the
     * joins cannot be ordered.
     */
    public static boolean buildSqlClauses(SnpPop pPop, Collection<SnpPopClause> pClauses, Collection<SnpSourceTab> pSourceTabs,
                                          List pJoins, List pFilters, SnpTechno pTechno, boolean pJournalized,
                                          Map<String, String> pResult, Collection<SnpPopClause> pErrorClauses) throws Exception {
        throw noEngine("The SQL clause builder of interfaces");
    }
}
