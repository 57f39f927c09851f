package com.torrorix.dwg.codeinterpretor;

import java.sql.ResultSet;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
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
import com.torrorix.dwg.dbobj.SnpLschema;
import com.torrorix.dwg.dbobj.SnpMapping;
import com.torrorix.dwg.dbobj.SnpPackage;
import com.torrorix.dwg.dbobj.SnpPop;
import com.torrorix.dwg.dbobj.SnpPopClause;
import com.torrorix.dwg.dbobj.SnpSb;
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
import com.torrorix.sql.SnpsParam;
import com.torrorix.sql.SnpsQuery;
import com.torrorix.tools.core.SnpsStringTools;
import com.torrorix.tools.core.exception.SnpsSimpleMessageException;
import oracle.odi.adapter.OdiAdapter;
import oracle.odi.core.OdiInstance;
import oracle.odi.core.persistence.IOdiEntityManager;
import oracle.odi.domain.mapping.Mapping;
import oracle.odi.domain.mapping.generator.MappingGenerator;
import oracle.odi.domain.mapping.physical.MapPhysicalDesign;
import oracle.odi.domain.runtime.scenario.OdiScenario;

import oracle.odi.domain.root.RootIssue;
import oracle.odi.domain.runtime.session.OdiSession;
import oracle.odi.domain.runtime.session.blueprint.OdiSessionBlueprint;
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

    /** The technology tool steps run on. */
    private static final String TOOLS_TECHNO = "TORRORIX_API";

    /** The technology OS command steps run on. */
    private static final String OS_TECHNO = "OPERATING_SYSTEM";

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
    /**
     * "0" means the scenario is not built from materialized objects until setIsMaterialized says
     * otherwise.
     */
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

    /** The insert of a scenario task (type C) from a knowledge module line, as genKmLineTask fills it. */
    static final String KM_TASK_INSERT = "insert into SNP_SCEN_TASK (SCEN_NO, NNO, SCEN_TASK_NO, GLOBAL_ID, ORD_TRT, TASK_TYPE, EXE_CHANNEL, TASK_NAME1,"
        + " TASK_NAME2, TASK_NAME3, IND_ERR, LOG_LEV_DET, IND_LOG_NB, IND_LOG_FINAL_CMD, COL_IND_ENC, DEF_IND_ENC,"
        + " COL_TECH_INT_NAME, COL_LSCHEMA_NAME, COL_CONNECT_ID, COL_IND_COMMIT, COL_ISOL_LEVEL, COL_TXT,"
        + " DEF_TECH_INT_NAME, DEF_LSCHEMA_NAME, DEF_CONNECT_ID, DEF_IND_COMMIT, DEF_ISOL_LEVEL, DEF_TXT)"
        + " values (:SCEN_NO, :NNO, :SCEN_TASK_NO, :GLOBAL_ID, :ORD_TRT, 'C', :EXE_CHANNEL, :TASK_NAME1, :TASK_NAME2,"
        + " :TASK_NAME3, :IND_ERR, :LOG_LEV_DET, :IND_LOG_NB, :IND_LOG_FINAL_CMD, '0', '0', :COL_TECH_INT_NAME,"
        + " :COL_LSCHEMA_NAME, :COL_CONNECT_ID, :COL_IND_COMMIT, :COL_ISOL_LEVEL, :COL_TXT,"
        + " :DEF_TECH_INT_NAME, :DEF_LSCHEMA_NAME, :DEF_CONNECT_ID, :DEF_IND_COMMIT, :DEF_ISOL_LEVEL, :DEF_TXT)";

    /**
     * Writes with pTask (KM_TASK_INSERT) the task pTaskNo of the step pNno of the scenario pScenNo from the
     * knowledge module line at pLine, named after pModCode, pTableName and the line; its code blocks are
     * resolved by pInterpretor with pRef, a side with no schema of its own running on pTechno / pLschemaName.
     */
    void genKmLineTask(SnpsQuery pTask, ResultSet pLine, DbInt pScenNo, long pNno, long pTaskNo, SnpReferenceInterne pRef,
                       SnpCodeInterpretor pInterpretor, String pModCode, String pTableName, String pTechno,
                       String pLschemaName) throws Exception {
        String lineName = pLine.getString("SQL_NAME");
        // pTask is reused across lines, so the parameters of the previous line are cleared first.
        pTask.clearParams();
        pTask.addParam(pScenNo, Types.NUMERIC, "SCEN_NO");
        pTask.addParam(new DbInt(pNno), Types.NUMERIC, "NNO");
        pTask.addParam(new DbInt(pTaskNo), Types.NUMERIC, "SCEN_TASK_NO");
        pTask.addParam(UUID.randomUUID().toString(), Types.VARCHAR, "GLOBAL_ID");
        // ORD_TRT is read with getLong, which gives 0 for SQL NULL, so wasNull must be called
        // right after it; passing it into DbInt keeps a null order as null rather than 0.
        pTask.addParam(new DbInt(pLine.getLong("ORD_TRT"), pLine.wasNull()), Types.NUMERIC, "ORD_TRT");
        pTask.addParam(pModCode, Types.VARCHAR, "TASK_NAME1");
        pTask.addParam(pTableName, Types.VARCHAR, "TASK_NAME2");
        pTask.addParam(lineName, Types.VARCHAR, "TASK_NAME3");
        for (String col : new String[] { "IND_ERR", "LOG_LEV_DET", "IND_LOG_NB", "IND_LOG_FINAL_CMD" }) {
            pTask.addParam(pLine.getString(col), Types.VARCHAR, col);
        }
        String channelTechno = null;
        for (String side : new String[] { "COL_", "DEF_" }) {
            String text = pLine.getString(side + "TXT");
            String techno = pLine.getString(side + "TECHNO");
            String lschema = pLine.getString(side + "LSCHEMA_NAME");
            // A side with text but no logical schema of its own runs on pTechno and pLschemaName.
            // That pair replaces both columns written for the side, so a techno stored on the line
            // for such a side is dropped.
            if (text != null && lschema == null) {
                techno = pTechno;
                lschema = pLschemaName;
            }
            // setLSchemaName must come before transform, since the interpreter resolves the side's
            // code against the logical schema held by pRef. The sides are visited COL_ then DEF_,
            // so channelTechno ends as the target's technology when the target has text, else the
            // source's, and stays null when neither has.
            if (text != null) {
                channelTechno = techno;
                pRef.setLSchemaName(lschema);
                text = pInterpretor.transform(text, lineName);
            }
            pTask.addParam(techno, Types.VARCHAR, side + "TECH_INT_NAME");
            pTask.addParam(lschema, Types.VARCHAR, side + "LSCHEMA_NAME");
            for (String col : new String[] { "CONNECT_ID", "IND_COMMIT", "ISOL_LEVEL" }) {
                pTask.addParam(pLine.getString(side + col), Types.VARCHAR, side + col);
            }
            pTask.addParam(text, Types.VARCHAR, side + "TXT");
        }
        // the task runs on the channel of the technology of its target, else of its source
        pTask.addParam(channelTechno == null ? null : SnpTechno.getSnpTechnoByTechIntName(channelTechno, mSecurityConnection,
                      mSecurityConnection, mSecurityToken).getExeChanel(), Types.VARCHAR, "EXE_CHANNEL");
        pTask.executeUpdate();
    }

    /** The exception thrown where generation needs an engine that is not available. */
    protected static UnsupportedOperationException noEngine(String pWhat) {
        // Returned, not thrown, so each caller's throw statement shows the method never returns
        // normally.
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
        // Upper-casing comes before the replacement, so lower-case letters survive as letters. For
        // example, format "%OBJECT_NAME%_load" and name "Sales-Daily" give "SALES_DAILY_LOAD". A
        // source with no name is put in as "", leaving only the rest of the format.
        return format.replace("%OBJECT_NAME%", name == null ? "" : name).toUpperCase().replaceAll("[^A-Z0-9_]", "_");
    }

    /** Reads the name of a scenario source from its row. */
    private static String readSourceName(DwgScenSource pScenSource) throws Exception {
        // A mapping with a deployment spec is named after its mapping, not the spec.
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
        } else if (source instanceof SnpTrt) {
            sql = "select TRT_NAME from SNP_TRT where I_TRT=:ID";
        } else if (source instanceof SnpVar) {
            sql = "select VAR_NAME from SNP_VAR where I_VAR=:ID";
        } else {
            throw new IllegalArgumentException("Not a scenario source: " + source);
        }
        SnpsQuery qry = new SnpsQuery();
        qry.setDbConnection(source.getRepositoryConnection().getConnectConnection());
        qry.setSqlTxt(sql);
        // The first identifier of the source is its id, bound as a number.
        qry.addParam(source.getObjectIdentfiers()[0].getRawValue(), Types.NUMERIC, "ID");
        try {
            ResultSet rs = qry.executeQuery();
            // No row yields null, which formatScenarioName turns into an empty name.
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

    /** The object the scenario was generated from: its mapping, package, interface, procedure or variable. */
    public static DwgScenSource getScenarioSource(SnpScen pScen) throws Exception {
        // The mapping, package and interface links are checked in this order. Procedures and
        // variables are read from the scenario row, I_TRT winning when both are set.
        if (!DbInt.isNull(pScen.getIMapping())) {
            return (DwgScenSource) pScen.getLinkScenMapping().getInstance();
        }
        if (!DbInt.isNull(pScen.getIPackage())) {
            return (DwgScenSource) pScen.getLinkScenPackage().getInstance();
        }
        if (!DbInt.isNull(pScen.getIPop())) {
            return (DwgScenSource) pScen.getLinkScenPop().getInstance();
        }
        SnpsQuery qry = new SnpsQuery();
        qry.setDbConnection(pScen.getRepositoryConnection().getConnectConnection());
        qry.setSqlTxt("select I_TRT, I_VAR from SNP_SCEN where SCEN_NO=:SCEN_NO");
        qry.addParam(pScen.getScenNo(), Types.NUMERIC, "SCEN_NO");
        try {
            ResultSet rs = qry.executeQuery();
            if (rs.next() && (rs.getObject("I_TRT") != null || rs.getObject("I_VAR") != null)) {
                String column = rs.getObject("I_TRT") != null ? "I_TRT" : "I_VAR";
                SnpsParam[] key = new SnpsParam[] { new SnpsParam(new DbInt(rs.getLong(column)), Types.NUMERIC, column) };
                return (DwgScenSource) ("I_TRT".equals(column) ? SnpTrt.getObjectByIdent(key, pScen.getRepositoryConnection(),
                    pScen.getSecurityConnection(), pScen.getSecurityToken()) : SnpVar.getObjectByIdent(key, pScen.getRepositoryConnection(),
                    pScen.getSecurityConnection(), pScen.getSecurityToken()));
            }
        } finally {
            qry.close();
        }
        // Reached when the scenario row is missing or has none of the source ids.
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
        // The name includes the thread id, so calls on different threads use different interpreter
        // instances. remove() in finally releases the instance even when transform throws.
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
        // A variable with no query text adds no sequence and yields null.
        if (txt == null) {
            return null;
        }
        // Sequences are collected from the raw text, before its code blocks are resolved. The
        // greedy name backtracks to the last _NEXTVAL or _CURRVAL, so "#MY_SEQ_NEXTVAL" adds
        // "MY_SEQ" and "#PRJ.S1_CURRVAL" adds "PRJ.S1". pSequences is a set, so repeated uses add
        // one entry.
        Matcher m = SEQUENCE_REF.matcher(txt);
        while (m.find()) {
            pSequences.add(m.group(1));
        }
        return getResolvedSqlOrder(pContext == null ? null : pContext.getContextCode(), txt, pVar.getVarName(),
                                   mSecurityToken, mRepositoryConnection, mSecurityConnection);
    }

    // ----- generation (procedures, packages, variables, and mappings through the mapping generator; the other sources need engines not written) -----

    public Object mainGenScenSourceScenario(DwgScenSource pScenSource, String pScenName, String pScenVersion,
                                            boolean pReplace, List<RootIssue> pIssues) throws Exception {
        return mainGenScenSourceScenario(pScenSource, pScenName, pScenVersion, null, null, pReplace, pIssues);
    }

    public Object mainGenScenSourceScenario(DwgScenSource pScenSource, String pScenName, String pScenVersion, DbInt pScenNo,
                                            String pScenarioNameFormat, boolean pReplace,
                                            List<RootIssue> pIssues) throws Exception {
        // Sources other than these six throw before any row is written.
        if (!(pScenSource instanceof SnpTrt) && !(pScenSource instanceof SnpPackage) && !(pScenSource instanceof SnpMapping)
            && !(pScenSource instanceof DwgMapDeploySpec) && !(pScenSource instanceof SnpDeploySpec) && !(pScenSource instanceof SnpVar)) {
            throw noEngine("Scenario generation of " + pScenSource.getObjectName());
        }
        String scenName = pScenName != null ? pScenName : formatScenarioName(pScenSource, pScenarioNameFormat);
        // A scenario with no version given gets "001".
        String scenVersion = pScenVersion == null ? "001" : pScenVersion;
        // The replace lookup runs only for procedures, packages and variables given no scenario
        // number. Only the first match is regenerated. Mapping sources always go to the mapping
        // generator instead.
        if (pReplace && pScenNo == null && (pScenSource instanceof SnpTrt || pScenSource instanceof SnpPackage || pScenSource instanceof SnpVar)) {
            // a scenario of this name and version is replaced: written again from this source, as regeneration does
            Vector<?> old = SnpScen.getObjectLst(new SnpsParam[] { new SnpsParam(scenName, Types.VARCHAR, "SCEN_NAME"),
                new SnpsParam(scenVersion, Types.VARCHAR, "SCEN_VERSION") }, mRepositoryConnection, mSecurityConnection, mSecurityToken,
                "SCEN_NAME=:SCEN_NAME and SCEN_VERSION=:SCEN_VERSION");
            if (!old.isEmpty()) {
                return regenerate((SnpScen) old.get(0), pScenSource, pIssues);
            }
        }
        if (pScenSource instanceof SnpVar) {
            return genVarScenario((SnpVar) pScenSource, scenName, scenVersion, pScenNo);
        }
        if (!(pScenSource instanceof SnpTrt) && !(pScenSource instanceof SnpPackage)) {
            return genMappingScenario(pScenSource, scenName, scenVersion, pScenNo, pIssues);
        }
        if (pScenSource instanceof SnpPackage) {
            return genPackageScenario((SnpPackage) pScenSource, scenName, scenVersion, pScenNo, null);
        }
        return genTrtScenario((SnpTrt) pScenSource, scenName, scenVersion, pScenNo);
    }

    /**
     * Generates the scenario of a mapping through the mapping generator: the mapping and the physical
     * design (the source's own, else the mapping's first) loaded by id through the instance. A scenario
     * number regenerates that scenario under its own name and version. Returns the scenario row, or
     * null when generation reported errors (in pIssues).
     */
    private SnpScen genMappingScenario(DwgScenSource pScenSource, String pScenName, String pScenVersion, DbInt pScenNo,
                                       List<RootIssue> pIssues) throws Exception {
        OdiInstance odiInstance = mSecurityToken.getOdiInstance();
        IOdiEntityManager em = odiInstance.getTransactionalEntityManager();
        SnpDeploySpec snpSpec = pScenSource instanceof DwgMapDeploySpec ? ((DwgMapDeploySpec<?>) pScenSource).mDeploySpec
            : pScenSource instanceof SnpDeploySpec ? (SnpDeploySpec) pScenSource : null;
        // A plain deployment spec reaches its mapping through its link.
        DwgObject snpMapping = pScenSource instanceof DwgMapDeploySpec ? ((DwgMapDeploySpec<?>) pScenSource).mMapping
            : pScenSource instanceof SnpMapping ? pScenSource : snpSpec.getLinkDeploySpecMapping().getInstance();
        Long mappingId = ((DbInt) snpMapping.getObjectIdentfiers()[0].getRawValue()).getLongValue();
        Mapping mapping = (Mapping) em.findById(Mapping.class, mappingId);
        // With no deployment spec, the mapping's first physical design is used.
        MapPhysicalDesign spec = snpSpec == null ? mapping.getPhysicalDesign(0)
            : OdiAdapter.findPhysicalDesignById(em, mappingId, ((DbInt) snpSpec.getObjectIdentfiers()[0].getRawValue()).getLongValue());
        String scenName = pScenName;
        String scenVersion = pScenVersion;
        // A given scenario number overrides pScenName and pScenVersion with those stored on that
        // scenario.
        if (pScenNo != null) {
            SnpScen old = (SnpScen) SnpScen.getObjectByIdent(new SnpsParam[] { new SnpsParam(pScenNo, Types.NUMERIC, "SCEN_NO") },
                                                               mRepositoryConnection, mSecurityConnection, mSecurityToken);
            scenName = old.getScenName();
            scenVersion = old.getScenVersion();
        }
        OdiScenario scen = MappingGenerator.getInstance().generateScenario(odiInstance, scenName, scenVersion,
            pScenNo == null ? null : Long.valueOf(pScenNo.getLongValue()), spec, spec.getInternalId(), mapping, pIssues, mIsMaterialized);
        // A null scenario means the generator reported errors into pIssues.
        if (scen == null) {
            return null;
        }
        return (SnpScen) SnpScen.getObjectByIdent(new SnpsParam[] { new SnpsParam(new DbInt(scen.getScenarioId()), Types.NUMERIC, "SCEN_NO") },
                                                   mRepositoryConnection, mSecurityConnection, mSecurityToken);
    }

    /**
     * Writes the scenario of a procedure: one step (type T) running the procedure, cleaning up on
     * error as the procedure does, and one task (type S) per line in line order, carrying the line's
     * source and target commands as written, their logical schema, context (none: the session's),
     * technology and commit settings, and its line type (clean-up or other). A line
     * tied to options is generated when one of them is a checkbox checked by default.
     */
    private SnpScen genTrtScenario(SnpTrt pTrt, String pScenName, String pScenVersion, DbInt pScenNo) throws Exception {
        SnpScen scen = new SnpScen(mSecurityToken);
        // The next free scenario number is used only when none is given.
        DbInt scenNo = pScenNo != null ? pScenNo : scen.computeNextId(mRepositoryConnection, mSecurityConnection, mSecurityToken);
        insertScen(scenNo, pScenName, pScenVersion, "I_TRT", pTrt.getITrt());
        SnpsQuery qry = new SnpsQuery();
        qry.setDbConnection(mRepositoryConnection.getConnectConnection());
        try {
            qry.setSqlTxt("insert into SNP_SCEN_STEP (SCEN_NO, NNO, GLOBAL_ID, STEP_NAME, STEP_TYPE, OK_EXIT, KO_EXIT, KO_RETRY, CLEANUP_ON_ERROR)"
                          + " select :SCEN_NO, 0, :GLOBAL_ID, :STEP_NAME, 'T', '1', '1', 0, CLEANUP_ON_ERROR from SNP_TRT where I_TRT=:I_TRT");
            qry.addParam(scenNo, Types.NUMERIC, "SCEN_NO");
            qry.addParam(UUID.randomUUID().toString(), Types.VARCHAR, "GLOBAL_ID");
            qry.addParam(pTrt.getTrtName(), Types.VARCHAR, "STEP_NAME");
            qry.addParam(pTrt.getITrt(), Types.NUMERIC, "I_TRT");
            qry.executeUpdate();
        } finally {
            qry.close();
        }
        // A null step means line options are chosen only by their defaults.
        genTrtTasks(scenNo, 0, pTrt.getITrt(), pTrt.getTrtName(), null);
        return (SnpScen) SnpScen.getObjectByIdent(new SnpsParam[] { new SnpsParam(scenNo, Types.NUMERIC, "SCEN_NO") },
                                                   mRepositoryConnection, mSecurityConnection, mSecurityToken);
    }

    /**
     * Writes the scenario of a package: one step per package step, with the step's number, name,
     * type, exits, retries and log setting, its next steps on success and failure given by their
     * numbers. A procedure step cleans up on error as its procedure does and carries the tasks of
     * its procedure, its lines chosen with the step's option values; a tool step carries its
     * command as one task run on the tool channel, an OS command step its command as one task run
     * on the operating system channel.
     * A variable step carries its variable under its qualified name, its operator, value and
     * increment, and one variable task: for a refresh, the variable's query on its logical schema.
     * The variables of the variable steps become the scenario's variables.
     * A mapping step carries the tasks of its mapping's scenario, generated for its physical design
     * (else the mapping's first) by the mapping generator (see genMappingStepTasks), and its
     * variables to the scenario.
     * A reverse, journalize or control step on a model, sub-model or datastore carries the tasks of
     * the model's knowledge module (see genModelStepTasks), resolved in the context pContextCode
     * (the default context when null).
     */
    private SnpScen genPackageScenario(SnpPackage pPackage, String pScenName, String pScenVersion, DbInt pScenNo,
                                       String pContextCode) throws Exception {
        SnpScen scen = new SnpScen(mSecurityToken);
        DbInt scenNo = pScenNo != null ? pScenNo : scen.computeNextId(mRepositoryConnection, mSecurityConnection, mSecurityToken);
        Object packageId = pPackage.getObjectIdentfiers()[0].getRawValue();
        insertScen(scenNo, pScenName, pScenVersion, "I_PACKAGE", packageId);
        SnpsQuery steps = new SnpsQuery();
        steps.setDbConnection(mRepositoryConnection.getConnectConnection());
        steps.setSqlTxt("select S.I_STEP, S.NNO, S.STEP_NAME, S.STEP_TYPE, S.OK_EXIT, S.OK_EXIT_CODE, S.KO_EXIT, S.KO_RETRY,"
                        + " S.KO_RETRY_INTERV, S.IND_LOG_METHOD, OK.NNO OK_NEXT_STEP, KO.NNO KO_NEXT_STEP, S.I_TRT, T.TRT_NAME, T.CLEANUP_ON_ERROR,"
                        + " A.FULL_TEXT ACTION_TXT, S.I_VAR, V.VAR_NAME, P.PROJECT_CODE, S.VAR_OP, S.VAR_INCR, VV.FULL_TEXT VAR_VALUE,"
                        + " V.LSCHEMA_NAME, VQ.FULL_TEXT VAR_QUERY, S.I_MAPPING, S.I_DEPLOY_SPEC from SNP_STEP S left outer join SNP_STEP OK on OK.I_STEP=S.OK_NEXT_STEP"
                        + " left outer join SNP_STEP KO on KO.I_STEP=S.KO_NEXT_STEP left outer join SNP_TRT T on T.I_TRT=S.I_TRT"
                        + " left outer join SNP_TXT_HEADER A on A.I_TXT=S.I_TXT_ACTION left outer join SNP_VAR V on V.I_VAR=S.I_VAR"
                        + " left outer join SNP_PROJECT P on P.I_PROJECT=V.I_PROJECT left outer join SNP_TXT_HEADER VV on VV.I_TXT=S.I_TXT_VAR_VALUE"
                        + " left outer join SNP_TXT_HEADER VQ on VQ.I_TXT=V.I_TXT_VAR_IN where S.I_PACKAGE=:I_PACKAGE order by S.NNO");
        steps.addParam(packageId, Types.NUMERIC, "I_PACKAGE");
        SnpsQuery step = new SnpsQuery();
        step.setDbConnection(mRepositoryConnection.getConnectConnection());
        step.setSqlTxt("insert into SNP_SCEN_STEP (SCEN_NO, NNO, GLOBAL_ID, STEP_NAME, STEP_TYPE, OK_EXIT, OK_EXIT_CODE, OK_NEXT_STEP,"
                       + " KO_EXIT, KO_NEXT_STEP, KO_RETRY, KO_RETRY_INTERV, IND_LOG_METHOD, VAR_NAME, VAR_OP, VAR_INCR, VAR_LONG_VALUE, CLEANUP_ON_ERROR)"
                       + " values (:SCEN_NO, :NNO, :GLOBAL_ID, :STEP_NAME, :STEP_TYPE, :OK_EXIT, :OK_EXIT_CODE, :OK_NEXT_STEP, :KO_EXIT,"
                       + " :KO_NEXT_STEP, :KO_RETRY, :KO_RETRY_INTERV, :IND_LOG_METHOD, :VAR_NAME, :VAR_OP, :VAR_INCR, :VAR_VALUE, :CLEANUP_ON_ERROR)");
        // Keyed by variable id, so a variable used by several steps is written once. A TreeMap
        // writes the variables in id order.
        Map<Long, String> vars = new TreeMap<Long, String>();
        try {
            ResultSet rs = steps.executeQuery();
            while (rs.next()) {
                long nno = rs.getLong("NNO");
                String stepType = rs.getString("STEP_TYPE");
                // a project variable is named after its project's code, a global one after GLOBAL
                String varName = rs.getString("VAR_NAME") == null ? null
                    : (rs.getString("PROJECT_CODE") == null ? "GLOBAL" : rs.getString("PROJECT_CODE")) + "." + rs.getString("VAR_NAME");
                step.clearParams();
                step.addParam(scenNo, Types.NUMERIC, "SCEN_NO");
                step.addParam(new DbInt(nno), Types.NUMERIC, "NNO");
                step.addParam(UUID.randomUUID().toString(), Types.VARCHAR, "GLOBAL_ID");
                for (String col : new String[] { "STEP_NAME", "STEP_TYPE", "OK_EXIT", "OK_EXIT_CODE", "KO_EXIT", "IND_LOG_METHOD",
                                                 "VAR_OP", "VAR_VALUE", "CLEANUP_ON_ERROR" }) {
                    step.addParam(rs.getString(col), Types.VARCHAR, col);
                }
                step.addParam(varName, Types.VARCHAR, "VAR_NAME");
                for (String col : new String[] { "OK_NEXT_STEP", "KO_NEXT_STEP", "KO_RETRY", "KO_RETRY_INTERV", "VAR_INCR" }) {
                    // Each column is read and checked with wasNull in the same iteration, so a
                    // missing next step, retry count or increment is written as NULL, not 0.
                    // OK_NEXT_STEP and KO_NEXT_STEP hold the NNO of the joined target step, not
                    // its I_STEP; that NNO is the step's number in the scenario too.
                    step.addParam(new DbInt(rs.getLong(col), rs.wasNull()), Types.NUMERIC, col);
                }
                step.executeUpdate();
                if ("T".equals(stepType)) {
                    genTrtTasks(scenNo, nno, new DbInt(rs.getLong("I_TRT")), rs.getString("TRT_NAME"),
                                new DbInt(rs.getLong("I_STEP")));
                } else if ("SE".equals(stepType)) {
                    genToolTask(scenNo, nno, rs.getString("STEP_NAME"), rs.getString("ACTION_TXT"));
                } else if (stepType.matches("V[DES]?")) {
                    vars.put(rs.getLong("I_VAR"), varName);
                    String lschema = "V".equals(stepType) ? rs.getString("LSCHEMA_NAME") : null;
                    genStepTask(scenNo, nno, "V", rs.getString("STEP_NAME"), lschema == null ? null
                                : SnpLschema.getLschemaByName(lschema, mSecurityConnection, mSecurityConnection, mSecurityToken)
                                  .getTechnoObject().getTechIntName(), lschema, lschema == null ? null : rs.getString("VAR_QUERY"));
                } else if ("M".equals(stepType)) {
                    // I_DEPLOY_SPEC must be tested with wasNull before any other column is read,
                    // since the next getLong would reset it. Without a deployment spec the step's
                    // mapping is loaded and genMappingScenario falls back to the mapping's first
                    // physical design.
                    long deploySpec = rs.getLong("I_DEPLOY_SPEC");
                    boolean noDeploySpec = rs.wasNull();
                    genMappingStepTasks(scenNo, nno, rs.getString("STEP_NAME"), noDeploySpec
                        ? (DwgScenSource) SnpMapping.getObjectByIdent(new SnpsParam[] { new SnpsParam(new DbInt(rs.getLong("I_MAPPING")),
                          Types.NUMERIC, "I_MAPPING") }, mRepositoryConnection, mSecurityConnection, mSecurityToken)
                        : (DwgScenSource) SnpDeploySpec.getObjectByIdent(new SnpsParam[] { new SnpsParam(new DbInt(deploySpec),
                          Types.NUMERIC, "I_DEPLOY_SPEC") }, mRepositoryConnection, mSecurityConnection, mSecurityToken));
                } else if ("OE".equals(stepType)) {
                    genOsCommandTask(scenNo, nno, rs.getString("STEP_NAME"), rs.getString("ACTION_TXT"));
                } else if (stepType.matches("RM|[CJ][MSD]")) {
                    genModelStepTasks(scenNo, nno, stepType, new DbInt(rs.getLong("I_STEP")), pContextCode);
                } else {
                    // Reached after this step's row was already inserted.
                    throw noEngine("Scenario generation of package steps of type " + stepType);
                }
            }
        } finally {
            step.close();
            steps.close();
        }
        // This runs after the loop, so variables moved in from mapping steps are already present;
        // genScenVars skips those names and the mapping scenario's row wins.
        genScenVars(scenNo, vars);
        return (SnpScen) SnpScen.getObjectByIdent(new SnpsParam[] { new SnpsParam(scenNo, Types.NUMERIC, "SCEN_NO") },
                                                   mRepositoryConnection, mSecurityConnection, mSecurityToken);
    }

    /**
     * Writes the tasks of the step pNno (type pStepType) of the scenario pScenNo on the model,
     * sub-model or datastore of the package step pIStep, and sets the step's model code, logical
     * schema and datastore name. A reverse (RM) runs the model's reverse as ReverseService does: the
     * tasks of its RKM (SnpGeneratorReverse) in its reverse context when the model is set to
     * customized reverse, else the standard reverse of the model in its reverse context by the agent
     * (the tools OdiReverseGetMetaData and OdiReverseSetMetaData). A journalize step (J*) carries on
     * each journalized datastore, in journalizing order, the tasks of the model's JKM
     * (SnpGeneratorJournalize) for the operations the step's flags select, the subscription lines once
     * per subscriber of the step's list; a control step (C*) those of the model's CKM on each
     * datastore (SnpGeneratorControl), deleting the errors as the step says. A model or sub-model step
     * takes the datastores of its sub-models when the step recurses into them. The code is resolved
     * in the context pContextCode, the default context when null.
     */
    private void genModelStepTasks(DbInt pScenNo, long pNno, String pStepType, DbInt pIStep, String pContextCode) throws Exception {
        String contextCode = pContextCode != null ? pContextCode
            : SnpContext.getDefaultContext(mRepositoryConnection, mSecurityConnection, mSecurityToken).getContextCode();
        SnpsQuery qry = new SnpsQuery();
        qry.setDbConnection(mRepositoryConnection.getConnectConnection());
        qry.setSqlTxt("select M.I_MOD, M.COD_MOD, M.LSCHEMA_NAME, M.TECH_INT_NAME, M.REV_TYPE, M.REV_CONTEXT, M.I_TRT_KDM, R.TRT_NAME,"
                      + " S.I_SMOD, S.I_TABLE, T.TABLE_NAME, S.RECURSE_SUBMOD, S.DELETE_ERRORS, S.CREATE_JOURNAL, S.DROP_JOURNAL,"
                      + " S.SET_INSTALL_JRN, S.SET_UNINSTALL_JRN, S.CREATE_SUBCRIBER, S.DROP_SUBSCRIBER, S.EXTEND_JRN, S.LOCK_JRN,"
                      + " S.UNLOCK_JRN, S.PURGE_JRN, X.FULL_TEXT SUBSCRIBERS from SNP_STEP S left outer join SNP_TABLE T on T.I_TABLE=S.I_TABLE"
                      + " join SNP_MODEL M on M.I_MOD=coalesce(S.I_MOD, T.I_MOD) left outer join SNP_TRT R on R.I_TRT=M.I_TRT_KDM"
                      + " left outer join SNP_TXT_HEADER X on X.I_TXT=S.I_TXT_SUBSCRIBERS where S.I_STEP=:I_STEP");
        qry.addParam(pIStep, Types.NUMERIC, "I_STEP");
        try {
            ResultSet rs = qry.executeQuery();
            rs.next();
            DbInt iMod = new DbInt(rs.getLong("I_MOD"));
            String lschema = rs.getString("LSCHEMA_NAME");
            executeStepUpdate(pScenNo, pNno, "update SNP_SCEN_STEP set MOD_CODE=:MOD_CODE, LSCHEMA_NAME=:LSCHEMA_NAME, TABLE_NAME=:TABLE_NAME,"
                              + " CONTEXT_CODE=:CONTEXT_CODE where SCEN_NO=:SCEN_NO and NNO=:NNO", rs.getString("COD_MOD"), lschema,
                              rs.getString("TABLE_NAME"), "RM".equals(pStepType) ? rs.getString("REV_CONTEXT") : null);
            if ("RM".equals(pStepType)) {
                // REV_TYPE "C" selects the customized reverse through the model's RKM. Any other
                // value gives the two agent tool tasks, numbered 1 and 2.
                if ("C".equals(rs.getString("REV_TYPE"))) {
                    if (rs.getString("TRT_NAME") == null) {
                        throw new IllegalStateException("The model " + rs.getString("COD_MOD") + " has no reverse knowledge module.");
                    }
                    new SnpGeneratorReverse(mInteractor, mSecurityToken, mRepositoryConnection, mSecurityConnection, mLegacyIdCompatible)
                        .genRkmTasks("SNP_SCEN_TASK", "SCEN_NO", pScenNo, pNno, iMod, new DbInt(rs.getLong("I_TRT_KDM")),
                                     rs.getString("TRT_NAME"), lschema, rs.getString("TECH_INT_NAME"));
                } else {
                    genStepTask(pScenNo, pNno, 1, "S", rs.getString("COD_MOD"), TOOLS_TECHNO, null, "OdiReverseGetMetaData");
                    genStepTask(pScenNo, pNno, 2, "S", rs.getString("COD_MOD"), TOOLS_TECHNO, null, "OdiReverseSetMetaData");
                }
                return;
            }
            // the datastores of the step: the step's own, else those of the model or sub-model (and of their sub-models when recursing)
            boolean recurse = !"0".equals(rs.getString("RECURSE_SUBMOD"));
            boolean journalize = pStepType.startsWith("J");
            long iSmod = rs.getLong("I_SMOD");
            // wasNull is checked right after the I_SMOD read; a null means the step targets the
            // model, not a sub-model.
            boolean onSubModel = !rs.wasNull();
            // subModels is null only on a model step that recurses; then every datastore of the
            // model is taken. A model step that does not recurse gets [null], so it takes only the
            // datastores placed directly under the model. A sub-model step takes that sub-model,
            // plus everything below it when recursing.
            List<Long> subModels = onSubModel || !recurse ? readSubModels(iMod, onSubModel ? Long.valueOf(iSmod) : null, recurse) : null;
            List<DbInt> tables = new ArrayList<DbInt>();
            // The second letter of the step type tells the target: D is one datastore, M a model,
            // S a sub-model.
            if ("D".equals(pStepType.substring(1))) {
                tables.add(new DbInt(rs.getLong("I_TABLE")));
            } else {
                SnpsQuery lst = new SnpsQuery();
                lst.setDbConnection(mRepositoryConnection.getConnectConnection());
                // A journalize step takes only journalized datastores (IND_JRN='1') in JRN_ORDER,
                // with the name breaking ties. A control step takes all of them by name.
                lst.setSqlTxt("select I_TABLE, I_SUB_MODEL from SNP_TABLE where I_MOD=:I_MOD" + (journalize ? " and IND_JRN='1' order by JRN_ORDER, TABLE_NAME"
                              : " order by TABLE_NAME"));
                lst.addParam(iMod, Types.NUMERIC, "I_MOD");
                try {
                    ResultSet tl = lst.executeQuery();
                    while (tl.next()) {
                        long sub = tl.getLong("I_SUB_MODEL");
                        Long subModel = tl.wasNull() ? null : Long.valueOf(sub);
                        // ArrayList.contains accepts null, so a datastore with no sub-model
                        // matches the null entry for the model root.
                        if (subModels == null || subModels.contains(subModel)) {
                            tables.add(new DbInt(tl.getLong("I_TABLE")));
                        }
                    }
                } finally {
                    lst.close();
                }
            }
            // taskNo is passed through every generator call and its returned value kept, so task
            // numbers keep counting up across datastores and subscribers within the step instead
            // of restarting at 1.
            long taskNo = 1;
            if (journalize) {
                boolean dataStore = "JD".equals(pStepType);
                // A datastore step (JD) takes its install and uninstall choices from
                // CREATE_JOURNAL and DROP_JOURNAL. A model or sub-model step takes them from
                // SET_INSTALL_JRN and SET_UNINSTALL_JRN.
                boolean start = "1".equals(rs.getString(dataStore ? "CREATE_JOURNAL" : "SET_INSTALL_JRN"));
                boolean end = "1".equals(rs.getString(dataStore ? "DROP_JOURNAL" : "SET_UNINSTALL_JRN"));
                // jrnlFlags receives the uninstall choice before the install choice. The journal
                // operations and the subscription operations are built as two flag sets so each
                // can be generated separately.
                String flags = SnpGeneratorJournalize.jrnlFlags(end, start, false, false, "1".equals(rs.getString("EXTEND_JRN")),
                    "1".equals(rs.getString("LOCK_JRN")), "1".equals(rs.getString("UNLOCK_JRN")), "1".equals(rs.getString("PURGE_JRN")), false, false);
                String subscribe = SnpGeneratorJournalize.jrnlFlags(false, false, "1".equals(rs.getString("CREATE_SUBCRIBER")),
                    "1".equals(rs.getString("DROP_SUBSCRIBER")), false, false, false, false, false, false);
                String subscribers = rs.getString("SUBSCRIBERS");
                SnpGeneratorJournalize generator = new SnpGeneratorJournalize(mInteractor, mSecurityToken, mRepositoryConnection,
                                                                              mSecurityConnection, mLegacyIdCompatible);
                for (DbInt table : tables) {
                    SnpGeneratorJournalize.JournalizeReference ref = generator.readJrnlReference(table, contextCode);
                    taskNo = generator.genJrnlTasks(pScenNo, pNno, taskNo, ref, flags);
                    // SUBSCRIBERS is a comma-separated list; each entry gets its own pass of the
                    // subscription lines with ref.mSubscriber set to it. A NULL list gives no
                    // subscription tasks. ref is read fresh for each datastore, so a subscriber
                    // set here does not carry to the next datastore.
                    for (String subscriber : subscribers == null ? new String[0] : SnpsStringTools.tokenizeToStringArray(subscribers, ",")) {
                        ref.mSubscriber = subscriber;
                        taskNo = generator.genJrnlTasks(pScenNo, pNno, taskNo, ref, subscribe);
                    }
                }
            } else {
                SnpGeneratorControl generator = new SnpGeneratorControl(mInteractor, mSecurityToken, mRepositoryConnection,
                                                                        mSecurityConnection, mLegacyIdCompatible);
                for (DbInt table : tables) {
                    taskNo = generator.genCheckTasks(pScenNo, pNno, taskNo, table, contextCode, "1".equals(rs.getString("DELETE_ERRORS")));
                }
            }
        } finally {
            qry.close();
        }
    }

    /**
     * The sub-models of the model pIMod under pISmod (the model itself when null): pISmod itself
     * (null standing for the model's root), with, when pRecurse, all sub-models below it.
     */
    private List<Long> readSubModels(DbInt pIMod, Long pISmod, boolean pRecurse) throws Exception {
        List<Long> res = new ArrayList<Long>();
        // pISmod is always the first entry. A null entry matches the datastores that have no
        // sub-model.
        res.add(pISmod);
        SnpsQuery qry = new SnpsQuery();
        qry.setDbConnection(mRepositoryConnection.getConnectConnection());
        qry.setSqlTxt("select I_SMOD, I_SMOD_PARENT from SNP_SUB_MODEL where I_MOD=:I_MOD");
        qry.addParam(pIMod, Types.NUMERIC, "I_MOD");
        List<Long[]> all = new ArrayList<Long[]>();
        try {
            ResultSet rs = qry.executeQuery();
            while (rs.next()) {
                long parent = rs.getLong("I_SMOD_PARENT");
                all.add(new Long[] { Long.valueOf(rs.getLong("I_SMOD")), rs.wasNull() ? null : Long.valueOf(parent) });
            }
        } finally {
            qry.close();
        }
        // This is a breadth-first walk: res grows while it is scanned, and i < res.size() is
        // evaluated again each pass, so children of added sub-models are reached too. contains()
        // keeps an id from being added twice, which also ends the walk on a cyclic parent chain.
        // For example, with 10 parent of 11 and 11 parent of 12, pISmod 10 gives [10, 11, 12]. The
        // walk is skipped when pISmod is null, leaving only [null].
        for (int i = 0; pRecurse && pISmod != null && i < res.size(); i++) {
            for (Long[] sub : all) {
                if (res.get(i).equals(sub[1]) && !res.contains(sub[0])) {
                    res.add(sub[0]);
                }
            }
        }
        return res;
    }

    /** Runs an update of the scenario step pNno of pScenNo setting its MOD_CODE, LSCHEMA_NAME, TABLE_NAME and CONTEXT_CODE. */
    private void executeStepUpdate(DbInt pScenNo, long pNno, String pSql, String pModCode, String pLschemaName, String pTableName,
                                   String pContextCode) throws Exception {
        SnpsQuery qry = new SnpsQuery();
        qry.setDbConnection(mRepositoryConnection.getConnectConnection());
        try {
            qry.setSqlTxt(pSql);
            qry.addParam(pScenNo, Types.NUMERIC, "SCEN_NO");
            qry.addParam(new DbInt(pNno), Types.NUMERIC, "NNO");
            qry.addParam(pModCode, Types.VARCHAR, "MOD_CODE");
            qry.addParam(pLschemaName, Types.VARCHAR, "LSCHEMA_NAME");
            qry.addParam(pTableName, Types.VARCHAR, "TABLE_NAME");
            qry.addParam(pContextCode, Types.VARCHAR, "CONTEXT_CODE");
            qry.executeUpdate();
        } finally {
            qry.close();
        }
    }

    /**
     * Writes the tasks of the mapping step pNno of the scenario pScenNo: the mapping's scenario is
     * generated under a temporary name, its tasks moved to this step, its variables that the scenario
     * does not carry yet to the scenario, and its other rows dropped.
     * Generation errors of the mapping throw, with the issues reported.
     */
    private void genMappingStepTasks(DbInt pScenNo, long pNno, String pStepName, DwgScenSource pMapping) throws Exception {
        List<RootIssue> issues = new ArrayList<RootIssue>();
        // The scenario gets a random name so it cannot clash with an existing scenario of version
        // SESSION. It lives only until dropScen below.
        SnpScen mappingScen = genMappingScenario(pMapping, UUID.randomUUID().toString(), SESSION_SCEN_VERSION, null, issues);
        if (mappingScen == null) {
            throw new IllegalStateException("Scenario generation of the mapping of package step " + pStepName + " failed: " + issues);
        }
        SnpsQuery qry = new SnpsQuery();
        qry.setDbConnection(mRepositoryConnection.getConnectConnection());
        try {
            // Every task of the mapping's scenario, whatever its step, moves under pNno with its
            // own task number. Those numbers restart per mapping scenario and do not follow other
            // tasks of the step.
            qry.setSqlTxt("update SNP_SCEN_TASK set SCEN_NO=:SCEN_NO, NNO=:NNO where SCEN_NO=:MAPPING_SCEN_NO");
            qry.addParam(pScenNo, Types.NUMERIC, "SCEN_NO");
            qry.addParam(new DbInt(pNno), Types.NUMERIC, "NNO");
            qry.addParam(mappingScen.getScenNo(), Types.NUMERIC, "MAPPING_SCEN_NO");
            qry.executeUpdate();
            // The parameters bound above are reused. A variable is moved only when the package
            // scenario does not carry one of that name yet. Variables left behind are deleted by
            // dropScen with the mapping scenario's steps and row.
            qry.setSqlTxt("update SNP_VAR_SCEN set SCEN_NO=:SCEN_NO where SCEN_NO=:MAPPING_SCEN_NO"
                          + " and VAR_NAME not in (select VAR_NAME from SNP_VAR_SCEN where SCEN_NO=:SCEN_NO)");
            qry.executeUpdate();
        } finally {
            qry.close();
        }
        dropScen(mappingScen.getScenNo());
    }

    /**
     * Writes the scenario of a variable: one variable step named after the variable, carrying it under
     * its qualified name, and its task, as a package's variable step does: a refresh (type V) running
     * the variable's query on its logical schema when it has both, else a declaration (type VD). The
     * variable is the scenario's variable.
     */
    private SnpScen genVarScenario(SnpVar pVar, String pScenName, String pScenVersion, DbInt pScenNo) throws Exception {
        SnpScen scen = new SnpScen(mSecurityToken);
        DbInt scenNo = pScenNo != null ? pScenNo : scen.computeNextId(mRepositoryConnection, mSecurityConnection, mSecurityToken);
        insertScen(scenNo, pScenName, pScenVersion, "I_VAR", pVar.getIVar());
        SnpsQuery var = new SnpsQuery();
        var.setDbConnection(mRepositoryConnection.getConnectConnection());
        var.setSqlTxt("select V.VAR_NAME, P.PROJECT_CODE, V.LSCHEMA_NAME, VQ.FULL_TEXT VAR_QUERY from SNP_VAR V"
                      + " left outer join SNP_PROJECT P on P.I_PROJECT=V.I_PROJECT"
                      + " left outer join SNP_TXT_HEADER VQ on VQ.I_TXT=V.I_TXT_VAR_IN where V.I_VAR=:I_VAR");
        var.addParam(pVar.getIVar(), Types.NUMERIC, "I_VAR");
        SnpsQuery step = new SnpsQuery();
        step.setDbConnection(mRepositoryConnection.getConnectConnection());
        step.setSqlTxt("insert into SNP_SCEN_STEP (SCEN_NO, NNO, GLOBAL_ID, STEP_NAME, STEP_TYPE, OK_EXIT, KO_EXIT, KO_RETRY, VAR_NAME)"
                       + " values (:SCEN_NO, 0, :GLOBAL_ID, :STEP_NAME, :STEP_TYPE, '1', '1', 0, :VAR_NAME)");
        try {
            ResultSet rs = var.executeQuery();
            rs.next();
            String varName = (rs.getString("PROJECT_CODE") == null ? "GLOBAL" : rs.getString("PROJECT_CODE")) + "." + rs.getString("VAR_NAME");
            String lschema = rs.getString("LSCHEMA_NAME");
            String query = rs.getString("VAR_QUERY");
            // A refresh step needs both a logical schema and a query. Lacking either, the step is
            // a declaration (VD) and its task has no technology, schema or text.
            boolean refresh = lschema != null && query != null;
            step.addParam(scenNo, Types.NUMERIC, "SCEN_NO");
            step.addParam(UUID.randomUUID().toString(), Types.VARCHAR, "GLOBAL_ID");
            // The step is named by the bare variable name; VAR_NAME carries the qualified one.
            step.addParam(rs.getString("VAR_NAME"), Types.VARCHAR, "STEP_NAME");
            step.addParam(refresh ? "V" : "VD", Types.VARCHAR, "STEP_TYPE");
            step.addParam(varName, Types.VARCHAR, "VAR_NAME");
            step.executeUpdate();
            genStepTask(scenNo, 0, "V", rs.getString("VAR_NAME"), refresh
                        ? SnpLschema.getLschemaByName(lschema, mSecurityConnection, mSecurityConnection, mSecurityToken)
                          .getTechnoObject().getTechIntName() : null, refresh ? lschema : null, refresh ? query : null);
            Map<Long, String> vars = new TreeMap<Long, String>();
            vars.put(pVar.getIVar().getLongValue(), varName);
            genScenVars(scenNo, vars);
        } finally {
            step.close();
            var.close();
        }
        return (SnpScen) SnpScen.getObjectByIdent(new SnpsParam[] { new SnpsParam(scenNo, Types.NUMERIC, "SCEN_NO") },
                                                   mRepositoryConnection, mSecurityConnection, mSecurityToken);
    }

    /** Writes the scenario row of a source whose id goes into pSourceColumn (I_TRT, I_PACKAGE or I_VAR). */
    protected void insertScen(DbInt pScenNo, String pScenName, String pScenVersion, String pSourceColumn, Object pSourceId)
        throws Exception {
        SnpsQuery qry = new SnpsQuery();
        qry.setDbConnection(mRepositoryConnection.getConnectConnection());
        try {
            // pSourceColumn is put into the SQL text as given; the callers here pass only I_TRT,
            // I_PACKAGE or I_VAR. A new scenario always starts at snapshot 1.
            qry.setSqlTxt("insert into SNP_SCEN (SCEN_NO, SCEN_SNAPSHOT_NO, SCEN_NAME, SCEN_VERSION, " + pSourceColumn
                          + ", IS_MATERIALIZED, GLOBAL_ID, FIRST_DATE, LAST_DATE) values (:SCEN_NO, 1, :SCEN_NAME, :SCEN_VERSION,"
                          + " :SOURCE_ID, :IS_MATERIALIZED, :GLOBAL_ID, CURRENT_TIMESTAMP, CURRENT_TIMESTAMP)");
            qry.addParam(pScenNo, Types.NUMERIC, "SCEN_NO");
            qry.addParam(pScenName, Types.VARCHAR, "SCEN_NAME");
            qry.addParam(pScenVersion, Types.VARCHAR, "SCEN_VERSION");
            qry.addParam(pSourceId, Types.NUMERIC, "SOURCE_ID");
            qry.addParam(mIsMaterialized, Types.VARCHAR, "IS_MATERIALIZED");
            qry.addParam(UUID.randomUUID().toString(), Types.VARCHAR, "GLOBAL_ID");
            qry.executeUpdate();
        } finally {
            qry.close();
        }
    }

    /**
     * Writes the tasks of a procedure under the scenario step pNno. A line tied to options is
     * written when one of them is a checkbox checked: by the step pIStep's value (null for none)
     * else by default.
     */
    private void genTrtTasks(DbInt pScenNo, long pNno, DbInt pITrt, String pTrtName, DbInt pIStep) throws Exception {
        SnpsQuery lines = new SnpsQuery();
        lines.setDbConnection(mRepositoryConnection.getConnectConnection());
        lines.setSqlTxt("select L.SQL_NAME, L.ORD_TRT, L.IND_ERR, L.LOG_LEV_DET, L.IND_LOG_NB, L.IND_LOG_FINAL_CMD, L.MAP_TASK_TYPE,"
                        + " L.COL_TECHNO, L.COL_LSCHEMA_NAME, L.COL_CONTEXT_CODE, L.COL_CONNECT_ID, L.COL_IND_COMMIT, L.COL_ISOL_LEVEL, C.FULL_TEXT COL_TXT,"
                        + " L.DEF_TECHNO, L.DEF_LSCHEMA_NAME, L.DEF_CONTEXT_CODE, L.DEF_CONNECT_ID, L.DEF_IND_COMMIT, L.DEF_ISOL_LEVEL, D.FULL_TEXT DEF_TXT"
                        + " from SNP_LINE_TRT L left outer join SNP_TXT_HEADER C on C.I_TXT=L.COL_I_TXT"
                        + " left outer join SNP_TXT_HEADER D on D.I_TXT=L.DEF_I_TXT where L.I_TRT=:I_TRT"
                        + " and (not exists (select 1 from SNP_LINE_TRT_UE LU where LU.I_LINE_TRT=L.I_LINE_TRT)"
                        + " or exists (select 1 from SNP_LINE_TRT_UE LU, SNP_USER_EXIT UE left outer join SNP_UE_USED UU"
                        + " on UU.I_USER_EXIT=UE.I_USER_EXIT and UU.I_UE_ORIG=5 and UU.I_INSTANCE=:I_STEP"
                        + " where LU.I_LINE_TRT=L.I_LINE_TRT and UE.I_USER_EXIT=LU.I_USER_EXIT and UE.UE_TYPE='C'"
                        + " and coalesce(UU.SHORT_VALUE, UE.SHORT_VALUE)='1')) order by L.ORD_TRT");
        lines.addParam(pITrt, Types.NUMERIC, "I_TRT");
        lines.addParam(pIStep, Types.NUMERIC, "I_STEP");
        SnpsQuery task = new SnpsQuery();
        task.setDbConnection(mRepositoryConnection.getConnectConnection());
        task.setSqlTxt("insert into SNP_SCEN_TASK (SCEN_NO, NNO, SCEN_TASK_NO, GLOBAL_ID, ORD_TRT, TASK_TYPE, EXE_CHANNEL, TASK_NAME1,"
                       + " TASK_NAME2, TASK_NAME3, IND_ERR, LOG_LEV_DET, IND_LOG_NB, IND_LOG_FINAL_CMD, COL_IND_ENC, DEF_IND_ENC,"
                       + " COL_TECH_INT_NAME, COL_LSCHEMA_NAME, COL_CONTEXT_CODE, COL_CONNECT_ID, COL_IND_COMMIT, COL_ISOL_LEVEL, COL_TXT,"
                       + " DEF_TECH_INT_NAME, DEF_LSCHEMA_NAME, DEF_CONTEXT_CODE, DEF_CONNECT_ID, DEF_IND_COMMIT, DEF_ISOL_LEVEL, DEF_TXT, MAP_TASK_TYPE)"
                       + " values (:SCEN_NO, :NNO, :SCEN_TASK_NO, :GLOBAL_ID, :ORD_TRT, 'S', :EXE_CHANNEL, :TASK_NAME1, :TASK_NAME2,"
                       + " :TASK_NAME3, :IND_ERR, :LOG_LEV_DET, :IND_LOG_NB, :IND_LOG_FINAL_CMD, '0', '0', :COL_TECH_INT_NAME,"
                       + " :COL_LSCHEMA_NAME, :COL_CONTEXT_CODE, :COL_CONNECT_ID, :COL_IND_COMMIT, :COL_ISOL_LEVEL, :COL_TXT,"
                       + " :DEF_TECH_INT_NAME, :DEF_LSCHEMA_NAME, :DEF_CONTEXT_CODE, :DEF_CONNECT_ID, :DEF_IND_COMMIT, :DEF_ISOL_LEVEL, :DEF_TXT, :MAP_TASK_TYPE)");
        try {
            ResultSet rs = lines.executeQuery();
            // Task numbers start at 1 and follow the line order (ORD_TRT).
            for (long taskNo = 1; rs.next(); taskNo++) {
                // the task runs on the channel of the technology of its target, else of its source
                String techno = rs.getString(rs.getString("DEF_TECHNO") != null ? "DEF_TECHNO" : "COL_TECHNO");
                task.clearParams();
                task.addParam(pScenNo, Types.NUMERIC, "SCEN_NO");
                task.addParam(new DbInt(pNno), Types.NUMERIC, "NNO");
                task.addParam(new DbInt(taskNo), Types.NUMERIC, "SCEN_TASK_NO");
                task.addParam(UUID.randomUUID().toString(), Types.VARCHAR, "GLOBAL_ID");
                task.addParam(new DbInt(rs.getLong("ORD_TRT"), rs.wasNull()), Types.NUMERIC, "ORD_TRT");
                task.addParam(techno == null ? null : SnpTechno.getSnpTechnoByTechIntName(techno, mSecurityConnection,
                              mSecurityConnection, mSecurityToken).getExeChanel(), Types.VARCHAR, "EXE_CHANNEL");
                task.addParam(pTrtName, Types.VARCHAR, "TASK_NAME1");
                // Both the first and second task names are the procedure's name.
                task.addParam(pTrtName, Types.VARCHAR, "TASK_NAME2");
                task.addParam(rs.getString("SQL_NAME"), Types.VARCHAR, "TASK_NAME3");
                for (String col : new String[] { "IND_ERR", "LOG_LEV_DET", "IND_LOG_NB", "IND_LOG_FINAL_CMD", "MAP_TASK_TYPE" }) {
                    task.addParam(rs.getString(col), Types.VARCHAR, col);
                }
                for (String side : new String[] { "COL_", "DEF_" }) {
                    task.addParam(rs.getString(side + "TECHNO"), Types.VARCHAR, side + "TECH_INT_NAME");
                    // The texts are copied as stored; their code blocks are not resolved here,
                    // unlike in genKmLineTask.
                    for (String col : new String[] { "LSCHEMA_NAME", "CONTEXT_CODE", "CONNECT_ID", "IND_COMMIT", "ISOL_LEVEL", "TXT" }) {
                        task.addParam(rs.getString(side + col), Types.VARCHAR, side + col);
                    }
                }
                task.executeUpdate();
            }
        } finally {
            task.close();
            lines.close();
        }
    }

    /** Writes the task of a tool step: its command, run on the channel of the tools technology. */
    private void genToolTask(DbInt pScenNo, long pNno, String pStepName, String pCommand) throws Exception {
        genStepTask(pScenNo, pNno, "S", pStepName, TOOLS_TECHNO, null, pCommand);
    }

    /** Writes the task of an OS command step: its command, run on the channel of the operating system technology. */
    private void genOsCommandTask(DbInt pScenNo, long pNno, String pStepName, String pCommand) throws Exception {
        genStepTask(pScenNo, pNno, "S", pStepName, OS_TECHNO, null, pCommand);
    }

    /**
     * Writes the one task of a tool or variable step: its text run on the logical schema (if any)
     * and on the channel of the technology pTechno (none when null).
     */
    private void genStepTask(DbInt pScenNo, long pNno, String pTaskType, String pStepName, String pTechno, String pLschemaName,
                             String pText) throws Exception {
        genStepTask(pScenNo, pNno, 1, pTaskType, pStepName, pTechno, pLschemaName, pText);
    }

    /** Writes the task pTaskNo of a step, as genStepTask writes the one task of a tool or variable step. */
    private void genStepTask(DbInt pScenNo, long pNno, long pTaskNo, String pTaskType, String pStepName, String pTechno,
                             String pLschemaName, String pText) throws Exception {
        SnpsQuery task = new SnpsQuery();
        task.setDbConnection(mRepositoryConnection.getConnectConnection());
        task.setSqlTxt("insert into SNP_SCEN_TASK (SCEN_NO, NNO, SCEN_TASK_NO, GLOBAL_ID, ORD_TRT, TASK_TYPE, EXE_CHANNEL, TASK_NAME1,"
                       + " TASK_NAME2, TASK_NAME3, IND_ERR, LOG_LEV_DET, IND_LOG_NB, IND_LOG_FINAL_CMD, COL_IND_ENC, DEF_IND_ENC,"
                       + " DEF_TECH_INT_NAME, DEF_LSCHEMA_NAME, DEF_TXT) values (:SCEN_NO, :NNO, :SCEN_TASK_NO, :GLOBAL_ID, 0, :TASK_TYPE,"
                       + " :EXE_CHANNEL, :TASK_NAME, :TASK_NAME, :TASK_NAME, '0', '5', '1', '0', '0', '0', :DEF_TECH_INT_NAME,"
                       + " :DEF_LSCHEMA_NAME, :DEF_TXT)");
        try {
            task.addParam(pScenNo, Types.NUMERIC, "SCEN_NO");
            task.addParam(new DbInt(pNno), Types.NUMERIC, "NNO");
            task.addParam(new DbInt(pTaskNo), Types.NUMERIC, "SCEN_TASK_NO");
            task.addParam(UUID.randomUUID().toString(), Types.VARCHAR, "GLOBAL_ID");
            task.addParam(pTaskType, Types.VARCHAR, "TASK_TYPE");
            task.addParam(pTechno == null ? null : SnpTechno.getSnpTechnoByTechIntName(pTechno, mSecurityConnection,
                          mSecurityConnection, mSecurityToken).getExeChanel(), Types.VARCHAR, "EXE_CHANNEL");
            task.addParam(pStepName, Types.VARCHAR, "TASK_NAME");
            task.addParam(pTechno, Types.VARCHAR, "DEF_TECH_INT_NAME");
            task.addParam(pLschemaName, Types.VARCHAR, "DEF_LSCHEMA_NAME");
            task.addParam(pText, Types.VARCHAR, "DEF_TXT");
            task.executeUpdate();
        } finally {
            task.close();
        }
    }

    /**
     * Writes the scenario's variables: each variable of pVars (by id) under its qualified name,
     * with its datatype, store mode and default values, unless the scenario carries it already.
     */
    private void genScenVars(DbInt pScenNo, Map<Long, String> pVars) throws Exception {
        SnpsQuery var = new SnpsQuery();
        var.setDbConnection(mRepositoryConnection.getConnectConnection());
        var.setSqlTxt("insert into SNP_VAR_SCEN (SCEN_NO, GLOBAL_ID, VAR_NAME, IND_STORE, VAR_DATATYPE, DEF_N, DEF_V, DEF_DATE,"
                      + " VAR_LONG_VALUE) select :SCEN_NO, :GLOBAL_ID, :VAR_NAME, V.IND_STORE, V.VAR_DATATYPE, V.DEF_N, V.DEF_V,"
                      + " V.DEF_DATE, T.FULL_TEXT from SNP_VAR V left outer join SNP_TXT_HEADER T on T.I_TXT=V.I_TXT_VAR_VAL_TXT"
                      + " where V.I_VAR=:I_VAR and not exists (select 1 from SNP_VAR_SCEN S where S.SCEN_NO=:SCEN_NO and S.VAR_NAME=:VAR_NAME)");
        try {
            for (Map.Entry<Long, String> v : pVars.entrySet()) {
                var.clearParams();
                var.addParam(pScenNo, Types.NUMERIC, "SCEN_NO");
                var.addParam(UUID.randomUUID().toString(), Types.VARCHAR, "GLOBAL_ID");
                var.addParam(v.getValue(), Types.VARCHAR, "VAR_NAME");
                var.addParam(new DbInt(v.getKey()), Types.NUMERIC, "I_VAR");
                var.executeUpdate();
            }
        } finally {
            var.close();
        }
    }

    /**
     * Generates the scenario again from its source, under its own number, name and version. A procedure's,
     * package's or variable's scenario is written anew, its former rows dropped first (the mapping generator
     * reuses a mapping's), as the next snapshot: the agent builds a scenario's session blueprint once per
     * snapshot; the blueprints of former snapshots that no session uses are removed.
     */
    public Object regenerate(SnpScen pScen, List<RootIssue> pIssues) throws Exception {
        return regenerate(pScen, getScenarioSource(pScen), pIssues);
    }

    private Object regenerate(SnpScen pScen, DwgScenSource source, List<RootIssue> pIssues) throws Exception {
        if (!(source instanceof SnpTrt) && !(source instanceof SnpPackage) && !(source instanceof SnpVar)) {
            // Mapping sources go back through generation with their scenario number.
            // genMappingScenario then passes that number to the mapping generator, and no rows are
            // deleted here.
            return mainGenScenSourceScenario(source, pScen.getScenName(), pScen.getScenVersion(), pScen.getScenNo(), null, true, pIssues);
        }
        // The rows are deleted child tables first and the scenario row last, the same order
        // dropScen uses. This must happen before generation, which inserts rows under the same
        // SCEN_NO.
        for (String table : new String[] { "SNP_VAR_SCEN", "SNP_SCEN_TASK", "SNP_SCEN_STEP", "SNP_SCEN" }) {
            executeSessionUpdate("delete from " + table + " where SCEN_NO=:SCEN_NO", pScen.getScenNo(), null, null);
        }
        // pScenNo is not null here, so mainGenScenSourceScenario skips its replace lookup and does
        // not call regenerate again.
        mainGenScenSourceScenario(source, pScen.getScenName(), pScen.getScenVersion(), pScen.getScenNo(), null, true, pIssues);
        SnpsQuery qry = new SnpsQuery();
        qry.setDbConnection(mRepositoryConnection.getConnectConnection());
        qry.setSqlTxt("update SNP_SCEN set SCEN_SNAPSHOT_NO=:SCEN_SNAPSHOT_NO where SCEN_NO=:SCEN_NO");
        // The snapshot number comes from pScen as it was read before its row was deleted.
        // insertScen wrote 1, so it is overwritten here with the old number plus one; a scenario
        // at snapshot 3 ends at 4. The blueprint cleanup receives the same new number.
        qry.addParam(new DbInt(pScen.getScenSnapshotNo().getLongValue() + 1), Types.NUMERIC, "SCEN_SNAPSHOT_NO");
        qry.addParam(pScen.getScenNo(), Types.NUMERIC, "SCEN_NO");
        try {
            qry.executeUpdate();
        } finally {
            qry.close();
        }
        OdiSessionBlueprint.cleanup(mSecurityToken.getOdiInstance().getTransactionalEntityManager(), pScen.getScenNo().getLongValue(),
                                    (int) pScen.getScenSnapshotNo().getLongValue() + 1, pIssues);
        return SnpScen.getObjectByIdent(new SnpsParam[] { new SnpsParam(pScen.getScenNo(), Types.NUMERIC, "SCEN_NO") },
                                        mRepositoryConnection, mSecurityConnection, mSecurityToken);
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

    /**
     * Writes a session of the package in the context, ready for the agent: its steps and tasks
     * are those of the package's scenario (see genPackageScenario).
     */
    public SnpSession mainGenPackageSession(SnpContext pContext, SnpPackage pPackage, SnpStep pFirstStep, int pLogLevel)
        throws Exception {
        String name = readSourceName(pPackage);
        // The scenario is built under the package's name and version SESSION, in the session's
        // context, so its model steps are resolved there. genSession drops that scenario once the
        // session is written.
        return genSession(pContext, genPackageScenario(pPackage, name, SESSION_SCEN_VERSION, null, pContext.getContextCode()), name, pLogLevel, true);
    }

    /** Builds the same session as mainGenPackageSession, with no blueprint: the agent cannot run it. */
    public SnpSession mainGenPackageSessionSimu(SnpContext pContext, SnpPackage pPackage, SnpStep pFirstStep, int pLogLevel)
        throws Exception {
        String name = readSourceName(pPackage);
        return genSession(pContext, genPackageScenario(pPackage, name, SESSION_SCEN_VERSION, null, pContext.getContextCode()), name, pLogLevel, false);
    }

    /**
     * Writes a session of the procedure in the context, ready for the agent: one step running the
     * procedure, one task per line (see genTrtScenario).
     */
    public SnpSession mainGenTrt(SnpContext pContext, SnpTrt pTrt, int pLogLevel) throws Exception {
        String name = pTrt.getTrtName();
        // The procedure's scenario takes no context; its texts are copied as written and the
        // session carries the context.
        return genSession(pContext, genTrtScenario(pTrt, name, SESSION_SCEN_VERSION, null), name, pLogLevel, true);
    }

    /** Builds the same session as mainGenTrt, with no blueprint: the agent cannot run it. */
    public SnpSession mainGenTrtSimu(SnpContext pContext, SnpTrt pTrt, int pLogLevel) throws Exception {
        String name = pTrt.getTrtName();
        return genSession(pContext, genTrtScenario(pTrt, name, SESSION_SCEN_VERSION, null), name, pLogLevel, false);
    }

    /** The version of the scenario a session is built from, dropped once the session is written. */
    protected static final String SESSION_SCEN_VERSION = "SESSION";

    /**
     * Writes a waiting session named pName in the context, with the steps and tasks of the scenario
     * pScen (SNP_SESS_STEP, SNP_SESS_TASK), then drops the scenario. For the agent (pRunnable), the
     * same steps, tasks and variables also go into a session blueprint of the session's source,
     * with what only the blueprint holds: the steps' clean-up on error and the tasks' line types.
     * The session's entity becomes the current session.
     */
    protected SnpSession genSession(SnpContext pContext, SnpScen pScen, String pName, int pLogLevel, boolean pRunnable)
        throws Exception {
        DbInt scenNo = pScen.getScenNo();
        // The session number is taken before the blueprint's, but both are needed before any
        // session row is inserted.
        DbInt sessNo = new SnpSession(mSecurityToken).computeNextId(mRepositoryConnection, mSecurityConnection, mSecurityToken);
        DbInt sbNo = null;
        String steps = "NNO, STEP_NAME, STEP_TYPE, CONTEXT_CODE, VAR_NAME, VAR_INCR, VAR_OP, VAR_VALUE, OK_EXIT_CODE, OK_EXIT,"
                       + " OK_NEXT_STEP, KO_RETRY, KO_RETRY_INTERV, KO_EXIT_CODE, KO_EXIT, KO_NEXT_STEP, MAX_ERR, MAX_ERR_PRCT,"
                       + " IND_LOG_METHOD, VAR_LONG_VALUE, LSCHEMA_NAME, MOD_CODE, TABLE_NAME, RES_NAME, F_CONTEXT_CODE";
        String tasks = "NNO, SCEN_TASK_NO, ORD_TRT, TASK_TYPE, EXE_CHANNEL, TASK_NAME1, TASK_NAME2, TASK_NAME3, IND_ERR, LOG_LEV_DET,"
                       + " IND_LOG_NB, IND_LOG_FINAL_CMD, COL_IND_ENC, COL_ENC_KEY, COL_TECH_INT_NAME, COL_LSCHEMA_NAME,"
                       + " COL_CONTEXT_CODE, COL_CONNECT_ID, COL_IND_COMMIT, COL_ISOL_LEVEL, COL_TXT, DEF_IND_ENC, DEF_ENC_KEY,"
                       + " DEF_TECH_INT_NAME, DEF_LSCHEMA_NAME, DEF_CONTEXT_CODE, DEF_CONNECT_ID, DEF_IND_COMMIT, DEF_ISOL_LEVEL, DEF_TXT";
        // Blueprint rows are written only for a runnable session. Otherwise sbNo stays null, so
        // SB_NO is NULL in the session and its steps and tasks.
        if (pRunnable) {
            sbNo = new SnpSb(mSecurityToken).computeNextId(mRepositoryConnection, mSecurityConnection, mSecurityToken);
            executeSessionUpdate("insert into SNP_SB (GLOBAL_ID, SB_NO, I_PACKAGE, I_TRT) select :GLOBAL_ID, :SB_NO, I_PACKAGE,"
                                 + " I_TRT from SNP_SCEN where SCEN_NO=:SCEN_NO", scenNo, null, sbNo);
            // CLEANUP_ON_ERROR and MAP_TASK_TYPE go to the blueprint only; the session's own step
            // and task rows do not carry them.
            executeSessionUpdate("insert into SNP_SB_STEP (GLOBAL_ID, SB_NO, CLEANUP_ON_ERROR, " + steps + ") select GLOBAL_ID, :SB_NO, CLEANUP_ON_ERROR, " + steps
                                 + " from SNP_SCEN_STEP where SCEN_NO=:SCEN_NO", scenNo, null, sbNo);
            executeSessionUpdate("insert into SNP_SB_TASK (GLOBAL_ID, SB_NO, MAP_TASK_TYPE, " + tasks + ") select GLOBAL_ID, :SB_NO, MAP_TASK_TYPE, " + tasks
                                 + " from SNP_SCEN_TASK where SCEN_NO=:SCEN_NO", scenNo, null, sbNo);
            executeSessionUpdate("insert into SNP_VAR_SB (GLOBAL_ID, SB_NO, VAR_NAME, IND_STORE, VAR_DATATYPE, DEF_N, DEF_V, DEF_DATE,"
                                 + " VAR_LONG_VALUE) select GLOBAL_ID, :SB_NO, VAR_NAME, IND_STORE, VAR_DATATYPE, DEF_N, DEF_V,"
                                 + " DEF_DATE, VAR_LONG_VALUE from SNP_VAR_SCEN where SCEN_NO=:SCEN_NO", scenNo, null, sbNo);
        }
        SnpsQuery qry = new SnpsQuery();
        qry.setDbConnection(mRepositoryConnection.getConnectConnection());
        try {
            // The session is written as waiting, with SYNCHRO '1' and no run yet (NB_RUN 0).
            qry.setSqlTxt("insert into SNP_SESSION (SESS_NO, GLOBAL_ID, SB_NO, SESS_NAME, CONTEXT_CODE, LOG_LEVEL, USER_NAME, SYNCHRO,"
                          + " SESS_STATUS, NB_RUN, FIRST_DATE, LAST_DATE) values (:SESS_NO, :GLOBAL_ID, :SB_NO, :SESS_NAME,"
                          + " :CONTEXT_CODE, :LOG_LEVEL, :USER_NAME, '1', :SESS_STATUS, 0, CURRENT_TIMESTAMP, CURRENT_TIMESTAMP)");
            qry.addParam(sessNo, Types.NUMERIC, "SESS_NO");
            qry.addParam(UUID.randomUUID().toString(), Types.VARCHAR, "GLOBAL_ID");
            qry.addParam(sbNo, Types.NUMERIC, "SB_NO");
            qry.addParam(pName, Types.VARCHAR, "SESS_NAME");
            qry.addParam(pContext.getContextCode(), Types.VARCHAR, "CONTEXT_CODE");
            qry.addParam(new DbInt(pLogLevel), Types.NUMERIC, "LOG_LEVEL");
            qry.addParam(mSecurityToken.getUserName(), Types.VARCHAR, "USER_NAME");
            qry.addParam(DwgObject.STATUS_WAITING_CODE, Types.VARCHAR, "SESS_STATUS");
            qry.executeUpdate();
        } finally {
            qry.close();
        }
        // Session steps and tasks copy GLOBAL_ID from the scenario rows, the same values the
        // blueprint rows received.
        executeSessionUpdate("insert into SNP_SESS_STEP (GLOBAL_ID, SESS_NO, SB_NO, " + steps + ") select GLOBAL_ID, :SESS_NO, :SB_NO, "
                             + steps + " from SNP_SCEN_STEP where SCEN_NO=:SCEN_NO", scenNo, sessNo, sbNo);
        executeSessionUpdate("insert into SNP_SESS_TASK (GLOBAL_ID, SESS_NO, SB_NO, " + tasks + ") select GLOBAL_ID, :SESS_NO, :SB_NO, "
                             + tasks + " from SNP_SCEN_TASK where SCEN_NO=:SCEN_NO", scenNo, sessNo, sbNo);
        // The scenario is dropped only after every copy from its rows has run; dropping it earlier
        // would leave nothing to copy.
        dropScen(scenNo);
        SnpSession session = (SnpSession) SnpSession.getObjectByIdent(new SnpsParam[] { new SnpsParam(sessNo, Types.NUMERIC, "SESS_NO") },
                                                                      mRepositoryConnection, mSecurityConnection, mSecurityToken);
        // The current session is reread as an entity from the transactional entity manager, under
        // the same number as the row just written.
        mOdiCurrentSession = (OdiSession) mSecurityToken.getOdiInstance().getTransactionalEntityManager()
            .findById(OdiSession.class, Long.valueOf(sessNo.getLongValue()));
        return session;
    }

    /** Drops the rows of the scenario pScenNo: its variables, tasks, steps and itself. */
    private void dropScen(DbInt pScenNo) throws Exception {
        for (String table : new String[] { "SNP_VAR_SCEN", "SNP_SCEN_TASK", "SNP_SCEN_STEP", "SNP_SCEN" }) {
            executeSessionUpdate("delete from " + table + " where SCEN_NO=:SCEN_NO", pScenNo, null, null);
        }
    }

    /** Runs an update of the session's writing, with the parameters it names among SCEN_NO, SESS_NO, SB_NO and GLOBAL_ID. */
    private void executeSessionUpdate(String pSql, DbInt pScenNo, DbInt pSessNo, DbInt pSbNo) throws Exception {
        SnpsQuery qry = new SnpsQuery();
        qry.setDbConnection(mRepositoryConnection.getConnectConnection());
        try {
            qry.setSqlTxt(pSql);
            qry.addParam(pScenNo, Types.NUMERIC, "SCEN_NO");
            // SCEN_NO is always bound, so every statement passed here must name :SCEN_NO. The
            // other parameters are bound only when the SQL names them. One GLOBAL_ID is drawn per
            // statement, so :GLOBAL_ID suits single-row inserts only; the copying inserts select
            // GLOBAL_ID from the source rows instead.
            if (pSql.contains(":SESS_NO")) {
                qry.addParam(pSessNo, Types.NUMERIC, "SESS_NO");
            }
            if (pSql.contains(":SB_NO")) {
                qry.addParam(pSbNo, Types.NUMERIC, "SB_NO");
            }
            if (pSql.contains(":GLOBAL_ID")) {
                qry.addParam(UUID.randomUUID().toString(), Types.VARCHAR, "GLOBAL_ID");
            }
            qry.executeUpdate();
        } finally {
            qry.close();
        }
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
