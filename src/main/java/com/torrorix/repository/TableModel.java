package com.torrorix.repository;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;

/**
 * The table model of the repositories: the tables of the master repository ({@link #MASTER}), of
 * the design part ({@link #DESIGN}) and of the runtime part ({@link #RUNTIME}) of a work
 * repository. A design work repository holds the design and the runtime tables, a runtime work
 * repository the runtime tables only. The model is kept for the latest version.
 */
public class TableModel implements ITableModel
{
	/**
	 * The table names double as the ID_TBL keys of the id counters in RepositorySequenceUtils.
	 * Moving a name to another list changes the repository its counter is looked for in.
	 */
	private static final String[] MASTER_TABLES =
	{ "SNP_ACTION", "SNP_AGENT", "SNP_ALLOC_AGENT", "SNP_CONNECT", "SNP_CONNECT_PROP", "SNP_CONTEXT",
		"SNP_CONV_DT", "SNP_DATASOURCE", "SNP_DEPLOYMENT_LOG", "SNP_DT", "SNP_DT_BRP", "SNP_ENT_PRINCIPAL",
		"SNP_ESS", "SNP_FF_VALUEM", "SNP_FLEX_FIELD", "SNP_GRP_ACTION", "SNP_INDEX_TYPE", "SNP_LAGENT",
		"SNP_LANG", "SNP_LANG_ELT", "SNP_LANG_TECHNO", "SNP_LB_AGENT", "SNP_LICENSE", "SNP_LOC_REP",
		"SNP_LOGIN", "SNP_LSCHEMA", "SNP_MAP_COMP_TYPE", "SNP_MAP_PROP_DEF", "SNP_MERGE", "SNP_MERGE_OBJECT",
		"SNP_METHOD", "SNP_MTXT", "SNP_OBJECT", "SNP_OPEN_TOOL", "SNP_PROFILE", "SNP_PSCHEMA",
		"SNP_PSCHEMA_CONT", "SNP_REM_REP", "SNP_REST_OPERATION", "SNP_REST_PARAM", "SNP_ROLE_ENT_PRP",
		"SNP_SUB_LANG", "SNP_TABLE_FORMAT_TYPE", "SNP_TECHNO", "SNP_USER", "SNP_USER_METH",
		"SNP_USER_OBJ_METH", "SNP_USER_PROF", "SNP_VCS_VERSION", "SNP_WS_POLICY", "OGG_METADATA" };

	/**
	 * The design tables are in a development work repository only.
	 */
	private static final String[] DESIGN_TABLES =
	{ "SNP_CDC_OBJECTS", "SNP_CDC_SET", "SNP_CDC_SET_TABLE", "SNP_CDC_SUBS", "SNP_CHECK_TAB", "SNP_COL",
		"SNP_COND", "SNP_CUBE", "SNP_CUBE_KEY_PART_USE", "SNP_CUBE_MEASURE", "SNP_CUBE_USES_DIM",
		"SNP_DATA_SET", "SNP_DEPLOY_SPEC", "SNP_DIAGRAM", "SNP_DIAG_PARAM", "SNP_DIMENSION",
		"SNP_DIMENSION_MOD", "SNP_DIM_HIER", "SNP_DIM_HIER_MEM", "SNP_DIM_LEVEL", "SNP_DIM_LEVEL_ATTR",
		"SNP_DIM_NATKEY_MEM", "SNP_DIM_PAR_REF", "SNP_DIM_REF_MEM", "SNP_DIM_SKIP_LEVEL", "SNP_EXEC_UNIT",
		"SNP_EXEC_UNIT_GRP", "SNP_FF_VALUEW", "SNP_FOLDER", "SNP_GRP_STATE", "SNP_JOIN", "SNP_JOIN_COL",
		"SNP_JRN_SUBSCRIBER", "SNP_KEY", "SNP_KEY_COL", "SNP_KM_TEMPLATE", "SNP_KM_TEMPLATE_JOIN",
		"SNP_LE_TECHNO", "SNP_LINE_TRT", "SNP_LINE_TRT_UE", "SNP_LOCKED_OBJECT", "SNP_MAPPING",
		"SNP_MAP_ATTR", "SNP_MAP_ATTR_INFO", "SNP_MAP_COMP", "SNP_MAP_CONN", "SNP_MAP_CP", "SNP_MAP_CP_ROLE",
		"SNP_MAP_DATA_TYPE", "SNP_MAP_EXPR", "SNP_MAP_EXPR_REF", "SNP_MAP_PROP", "SNP_MAP_REF",
		"SNP_MAP_REF_PP", "SNP_MC_CONSTRAINT", "SNP_MERGE_OBJECT_W", "SNP_MODEL", "SNP_MODEL_EXTRACT",
		"SNP_MODEL_REPLICAT", "SNP_MOD_FOLDER", "SNP_OBJ_DIAG", "SNP_OBJ_STATE", "SNP_OBJ_TRACE",
		"SNP_PACKAGE", "SNP_PARTITION", "SNP_PHY_EXPR", "SNP_PHY_NODE", "SNP_POP", "SNP_POP_CLAUSE",
		"SNP_POP_COL", "SNP_POP_CONSTRAINT", "SNP_POP_MAPPING", "SNP_PROJECT", "SNP_SEQUENCE",
		"SNP_SOURCE_TAB", "SNP_SRC_SET", "SNP_STATE2", "SNP_STEP", "SNP_SUBSCRIBERS", "SNP_SUB_MODEL",
		"SNP_TABLE", "SNP_TEMPLATE_JOIN", "SNP_TRT", "SNP_TXT_CROSSR", "SNP_TXT_HEADER", "SNP_UE_USED",
		"SNP_UFUNC", "SNP_UFUNC_IMPL", "SNP_UFUNC_TECHNO", "SNP_USER_EXIT", "SNP_USER_EXIT_GROUP", "SNP_VAR",
		"SNP_VCS_VERSION_W", "OGG_DEPLOYMENT_HISTORY", "OGG_DEPLOYMENT_PROFILE", "OGG_FOLDER", "OGG_MAPPING",
		"OGG_PARAMETER", "OGG_PHYSICAL_ELEMENT", "OGG_PHYSICAL_LINK", "OGG_PROJECT", "OGG_REPLICATION_PATH",
		"OGG_REP_PATH_SETTINGS", "OGG_SCHEMA_RENAME_PAIR", "OGG_SOLUTION", "OGG_SOLUTION_ELEMENT",
		"OGG_TABLE_MAPPING" };

	/**
	 * The runtime tables are in every work repository, development or execution.
	 */
	private static final String[] RUNTIME_TABLES =
	{ "SNP_CEC_LP", "SNP_CEC_SCEN", "SNP_EXP_TXT_HEADER", "SNP_LOAD_PLAN", "SNP_LOC_REPW",
		"SNP_LPI_EC_VAR_LOG", "SNP_LPI_EXC_LOG", "SNP_LPI_RUN", "SNP_LPI_STEP", "SNP_LPI_STEP_LOG",
		"SNP_LPI_STEP_VAR", "SNP_LPI_VAR", "SNP_LPI_VAR_LOG", "SNP_LP_INST", "SNP_LP_STEP",
		"SNP_LP_STEP_VAR", "SNP_LP_VAR", "SNP_PARAM_LPI_RUN", "SNP_PARAM_SESS", "SNP_PLAN_AGENT",
		"SNP_RT_BRP", "SNP_SB", "SNP_SB_STEP", "SNP_SB_TASK", "SNP_SCEN", "SNP_SCEN_FOLDER",
		"SNP_SCEN_REPORT", "SNP_SCEN_STEP", "SNP_SCEN_TASK", "SNP_SCHEDULE_EXEC", "SNP_SEQ_DATA",
		"SNP_SEQ_SB", "SNP_SEQ_SCEN", "SNP_SEQ_SESS", "SNP_SESSION", "SNP_SESSION_DBG", "SNP_SESS_FOLDER",
		"SNP_SESS_STEP", "SNP_SESS_STEP_LV", "SNP_SESS_TASK", "SNP_SESS_TASK_LOG", "SNP_SESS_TASK_LS",
		"SNP_STEP_LOG", "SNP_STEP_REPORT", "SNP_VAR_DATA", "SNP_VAR_PLAN_AGENT", "SNP_VAR_SB",
		"SNP_VAR_SCEN", "SNP_VAR_SESS" };

	/**
	 * The single model, created on first use under the class lock of getTableModel.
	 */
	private static TableModel mLatest;

	/**
	 * @return the latest version of the table model, the last of {@link ITableModel#VERSIONS}.
	 */
	public static String getLatestVersion()
	{
		// VERSIONS must not be empty; its last element is taken as the latest version.
		return VERSIONS[VERSIONS.length - 1];
	}

	/**
	 * @param pVersion a version of {@link ITableModel#VERSIONS}.
	 * @return the table model of that version.
	 * @throws IllegalArgumentException if the model of the version is not kept.
	 */
	public static synchronized ITableModel getTableModel(String pVersion)
	{
		// Only the latest version is kept; any other, null included, throws.
		if (!getLatestVersion().equals(pVersion))
		{
			throw new IllegalArgumentException("No table model for the repository version " + pVersion);
		}
		// Both checks run inside the synchronized method, so only one instance is ever created.
		if (mLatest == null)
		{
			mLatest = new TableModel();
		}
		return mLatest;
	}

	/**
	 * Instances come only from getTableModel.
	 */
	private TableModel()
	{
	}

	public String[] getTables(int repository)
	{
		switch (repository)
		{
			case DESIGN:
				// Each call returns a copy, so a caller changing the array leaves the model's
				// lists unchanged.
				return DESIGN_TABLES.clone();
			case MASTER:
				return MASTER_TABLES.clone();
			case RUNTIME:
				return RUNTIME_TABLES.clone();
			default:
				throw new IllegalArgumentException("Unknown repository code " + repository);
		}
	}

	/**
	 * The model keeps the table lists only, not which tables carry a global identifier.
	 */
	public HashSet getGuidTables()
	{
		// Callers get an UnsupportedOperationException, never a set.
		throw new UnsupportedOperationException("The table model keeps no global identifier columns");
	}

	/**
	 * @return the tables by name, as {@link ITableModel.TableInfo} holding the repository code and
	 *         the name.
	 */
	public HashMap getAllTables()
	{
		// Linked, so iteration gives the master, then design, then runtime tables. A name put
		// twice keeps its first position but the later group.
		HashMap res = new LinkedHashMap();
		addTables(res, MASTER, MASTER_TABLES);
		addTables(res, DESIGN, DESIGN_TABLES);
		addTables(res, RUNTIME, RUNTIME_TABLES);
		return res;
	}

	private static void addTables(HashMap pRes, int pRepository, String[] pTables)
	{
		for (int i = 0; i < pTables.length; i++)
		{
			// The third argument of TableInfo is null for every table.
			pRes.put(pTables[i], new TableInfo(pRepository, pTables[i], null));
		}
	}

	/**
	 * The model keeps the table lists only, not their keys.
	 */
	public HashMap getAllKeys()
	{
		// Callers get an UnsupportedOperationException, never a map.
		throw new UnsupportedOperationException("The table model keeps no keys");
	}
}
