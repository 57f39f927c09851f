package oracle.odi.runtime.agent.loadplan;

import java.text.MessageFormat;

public class SQL {

	/**
	 * This is inlined unquoted into SQL text, as in QUERY_02, and is also returned by nullValue(),
	 * so it must stay the SQL keyword null.
	 */
	private static final String NULL_VALUE = "null";

    /*
     * ODI SQL Constants
     */
    public static final String SELECT="SELECT";
    public static final String UPDATE="UPDATE";
    public static final String INSERT="INSERT INTO";
    public static final String FROM="FROM";
    public static final String SET="SET";
    public static final String VALUES="VALUES";
    public static final String WHERE="WHERE";
    public static final String AND="AND";

    /*
     * List of query arguments
     */
    public static final String GLOBAL_ID="GLOBAL_ID";
    public static final String INST_ID="I_LP_INST";
    /**
     * This expands to "I_LP_INST = :I_LP_INST"; the bind name equals the column name, so callers
     * bind by INST_ID.
     */
    private static final String INST_ID_WHERE_CLAUSE=INST_ID + " = :" + INST_ID;
    public static final String NB_RUN="NB_RUN";
    private static final String NB_RUN_WHERE_CLAUSE=NB_RUN+" = :"+NB_RUN;
    static final String CACHE_SEQ_ID="CACHE_SEQ_ID";
    static final String START_DATE="START_DATE";
    static final String END_DATE="END_DATE";
    static final String DURATION="DURATION";
    static final String STATUS="STATUS";
    static final String RETURN_CODE="RETURN_CODE";
    static final String ERROR_MESSAGE="ERROR_MESSAGE";
    public static final String SESSION_NUMBER="SESS_NO";
    public static final String LOAD_PLAN_NAME="LOAD_PLAN_NAME";
	public static final String I_LOAD_PLAN = "I_LOAD_PLAN";

    public static final String STEP_ID = "I_LP_STEP";
    static final String STEP_WHERE_CLAUSE=STEP_ID + " = :"+STEP_ID;
    static final String EXECUTED_SESS_KEYWORDS="SESS_KEYWORDS";

    static final String SCEN_NAME="SCEN_NAME";
    static final String SCEN_VERSION="SCEN_VERSION";
	static final String SESS_BEGIN="SESS_BEG";
    static final String EXCEPT_PATH_ID="EXCEPT_PATH_ID";
    /**
     * The column/bind pairing is crossed on purpose by the code: column I_LP_STEP binds
     * :EXCEPT_PATH_ID and column I_LP_STEP_EXCEPT binds :I_LP_STEP. Callers pass the exception
     * path step as EXCEPT_PATH_ID and the step on that path as STEP_ID.
     */
    static final String EXCEPTION_STEP_WHERE_CLAUSE=STEP_ID+" = :"+EXCEPT_PATH_ID+" "+AND+" I_LP_STEP_EXCEPT = :"+STEP_ID;

    /*
     * QUERY_01
     * This query retrieves the number of the last run for the load plan.
     * Query argument(s):
     * - INST_ID : Instance identifier of the load plan.
     * Query return(s) (ordered):
     * - NB_RUN : Number of the current run.
     * - STATUS : Status of the current run.
     */
    public static final String QUERY_01=SELECT+" "+NB_RUN+", "+STATUS+" "+FROM+" SNP_LPI_RUN "+WHERE+" "+INST_ID_WHERE_CLAUSE+" "+AND+" "+NB_RUN+"= (SELECT MAX("+NB_RUN+") "+FROM+" SNP_LPI_RUN "+WHERE+" "+INST_ID_WHERE_CLAUSE+")";

    /*
     * Load plan variable columns.
     */
    public static final String VAR_VALUE="VAR_VALUE";
	static final String VAR_LONG_VALUE="VAR_LONG_VALUE";
	static final String VAR_NAME="VAR_NAME";
	static final String VAR_DATATYPE="VAR_DATATYPE";
    /*
     * QUERY_02 : This query refreshes a variable of the load plan.
     * Query argument(s):
     * - INST_ID : Instance identifier of the load plan.
     * - VAR_NAME : Variable name.
     * - VAR_VALUE : Variable value.
     */
    public static final String QUERY_02_non_long_type = UPDATE+" SNP_LPI_VAR "+SET+" "
    	                +VAR_VALUE+"= :"+VAR_VALUE+", "
    	                +VAR_LONG_VALUE+"= "+NULL_VALUE+" "
    	                +WHERE+" "
					    +INST_ID_WHERE_CLAUSE+" "
					    +AND+" "+VAR_NAME+"= :"+VAR_NAME+" "
					    +AND+" "+VAR_DATATYPE+" <> '"+LoadPlanInstance.Variable.DataType.T.toString()+"'";
    /**
     * QUERY_02_non_long_type and this query each clear the other value column, so at most one of
     * VAR_VALUE and VAR_LONG_VALUE is non-null. The datatype filter sends T-typed variables only
     * through this query.
     */
    public static final String QUERY_02_long_type = UPDATE+" SNP_LPI_VAR "+SET+" "
    				+VAR_VALUE+"= "+NULL_VALUE+", "
    				+VAR_LONG_VALUE+"= :"+VAR_LONG_VALUE+" "
					+WHERE+" "+INST_ID_WHERE_CLAUSE+" "
					+AND+" "+VAR_NAME+"= :"+VAR_NAME+" "
					+AND+" "+VAR_DATATYPE+" = '"+LoadPlanInstance.Variable.DataType.T.toString()+"'";

    /*
     * QUERY_03 : This query adds a run for a load plan.
     * Query argument(s):
     * - INST_ID : Instance identifier of the load plan.
     * - NB_RUN : Number of the run.
     * - START_DATE: Date of the start time.
     * - LOAD_PLAN_NAME
     * - USER_NAME
     * - PAGENT_NAME
     * - CONTEXT_CODE
     * - EXEC_MODE
     */
	static final String USER_NAME="USER_NAME";
	static final String PAGENT_NAME="PAGENT_NAME";
	static final String CONTEXT_CODE="CONTEXT_CODE";
	static final String EXEC_MODE="EXEC_MODE";
    /**
     * A new run is always inserted with STATUS 'W'. QUERY_03a moves it to 'R' only while it is
     * still 'W', so repeating that update does not reset the start date of a started run.
     */
    public static final String QUERY_03= INSERT+" SNP_LPI_RUN "+
                                         "("+GLOBAL_ID+","+
                                         INST_ID+","+
                                         NB_RUN+","+
                                         LOAD_PLAN_NAME+","+
                                         START_DATE+","+
                                         STATUS+","+
                                         USER_NAME+","+
                                         PAGENT_NAME+","+
                                         CONTEXT_CODE+","+
                                         EXEC_MODE+")"+
                                         " "+VALUES+"(:"+GLOBAL_ID+", :"+INST_ID+", :"+NB_RUN+", :"+LOAD_PLAN_NAME+" ,"+
                                         ":"+START_DATE+", 'W', :"+USER_NAME+", :"+PAGENT_NAME+", :"+CONTEXT_CODE+", :"+EXEC_MODE+")";

    /*
     * QUERY_03a : This query refreshes the status of a run for a load plan.
     * Query argument(s):
     * - INST_ID : Instance identifier of the load plan.
     * - NB_RUN : Number of the run.
     * - START_DATE: Date of the start time.
     */
    public static final String QUERY_03a=UPDATE+" SNP_LPI_RUN "+SET+" "+
                                         STATUS+"= 'R',"+
                                         START_DATE+"= :"+START_DATE+" "+
                                         WHERE+" "+INST_ID_WHERE_CLAUSE+" "+AND+" "+
                                         NB_RUN_WHERE_CLAUSE+" "+AND+" "+STATUS+"='W'";

    /*
     * QUERY_03b : This query locks a load plan instance.
     * Query argument(s):
     * - INST_ID : Instance identifier of the load plan.
     */
    public static final String QUERY_03b=INSERT+" SNP_LOCK "+
                                         "("+GLOBAL_ID+", "+
                                         "LOCK_ID, "+
                                         "LOCK_NAME)"+
                                         " "+VALUES+"(:"+GLOBAL_ID+", :"+INST_ID+", 'LoadPlan')";
    /*
     * QUERY_03c : This query refreshes the cache sequence id of a run for a load plan.
     * Query argument(s):
     * - INST_ID : Instance identifier of the load plan.
     * - NB_RUN : Number of the run.
     */
    public static final String QUERY_03c=UPDATE+" SNP_LPI_RUN "+SET+" "+
                                         CACHE_SEQ_ID+"= :"+CACHE_SEQ_ID+" "+
                                         WHERE+" "+INST_ID_WHERE_CLAUSE+" "+AND+" "+
                                         NB_RUN_WHERE_CLAUSE;

	static final String I_LP_STEP="I_LP_STEP";
	static final String LP_STEP_NAME="LP_STEP_NAME";
	static final String LP_STEP_TYPE="LP_STEP_TYPE";
	static final String PAR_I_LP_STEP="PAR_I_LP_STEP";
	static final String RESTART_TYPE="RESTART_TYPE";
	static final String STEP_ORDER="STEP_ORDER";
	static final String STEP_PRIORITY="STEP_PRIORITY";
	static final String STEP_TIMEOUT="STEP_TIMEOUT";
	static final String MAX_PAR_ERROR="MAX_PAR_ERROR";
	static final String SCEN_NO="SCEN_NO";
	static final String IND_ENABLED="IND_ENABLED";
	static final String LAGENT_NAME="LAGENT_NAME";
	static final String VAR_OP="VAR_OP";
	static final String I_LP_STEP_EXCEPT="I_LP_STEP_EXCEPT";
	static final String EXCEPT_BEHAVIOR="EXCEPT_BEHAVIOR";
	static final String SESS_KEYWORDS="SESS_KEYWORDS";


    /**
     * The order of this list is the column order of QUERY_04 results; readers that fetch by
     * position depend on it.
     */
    public static final String SNP_LP_STEP_COLS=
            I_LP_STEP+","+
            LP_STEP_NAME+","+
            LP_STEP_TYPE+","+
            PAR_I_LP_STEP+","+
            IND_ENABLED+","+
            LAGENT_NAME+","+
            CONTEXT_CODE+","+
            RESTART_TYPE+","+
            STEP_ORDER+","+
            STEP_PRIORITY+","+
            STEP_TIMEOUT+","+
            MAX_PAR_ERROR+","+
            SCEN_NO+","+
            SCEN_NAME+","+
            SCEN_VERSION+","+
            VAR_NAME+","+
            VAR_OP+","+
            VAR_VALUE+","+
            I_LP_STEP_EXCEPT+","+
            EXCEPT_BEHAVIOR+","+
            SESS_KEYWORDS+","+
            VAR_LONG_VALUE;

    /*
     * QUERY_04 : Load plan steps.
     */
	public static final String QUERY_04=
			SELECT+" "+SNP_LP_STEP_COLS+" "+FROM+
			" SNP_LPI_STEP "+WHERE+" "+INST_ID_WHERE_CLAUSE;

    /*
     * QUERY_04b
     * This query retrieves the values of the refresh variables of the steps.
     * Query argument(s):
     * - INST_ID : Instance identifier of the load plan.
     * Query return(s) (ordered):
     * - STEP_ID : Step identifier.
     * - VAR_NAME : Variable name.
     * - VAR_VALUE : Variable value.
     * - VAR_LONG_VALUE : Variable long value.
     * - REFRESH : Refresh indicator.
     */
	static final String REFRESH = "IND_REFRESH";
    public static final String QUERY_04b=SELECT+" "+
                                         I_LP_STEP+","+
                                         VAR_NAME+","+
                                         VAR_VALUE+","+
                                         VAR_LONG_VALUE+","+
                                         REFRESH+" "+FROM+" SNP_LPI_STEP_VAR "+WHERE+" "+INST_ID_WHERE_CLAUSE;

    /*
     * list of fields related to step log and exception log
     */
	static final String ROWS_TOTAL="NB_ROW";
	static final String ROWS_INSERTED="NB_INS";
	static final String ROWS_UPDATED="NB_UPD";
	static final String ROWS_DELETED="NB_DEL";
	static final String ROWS_ERROR="NB_ERR";

    /*
     * QUERY_05 : This query retrieves the list of the step log for a run.
     * Query argument(s):
     * - INST_ID : Instance identifier of the load plan.
     * - NB_RUN : Number of the run.
     */
    public static final String QUERY_05=SELECT+" "+I_LP_STEP+","+START_DATE+","+STATUS+","+SESSION_NUMBER+","+RETURN_CODE+","+ERROR_MESSAGE+","+
                                         EXECUTED_SESS_KEYWORDS+","+
                                         ROWS_TOTAL+","+ROWS_INSERTED+","+ROWS_UPDATED+","+ROWS_DELETED+","+ROWS_ERROR+" "+
                                         FROM+" SNP_LPI_STEP_LOG "+
                                         WHERE+" "+INST_ID_WHERE_CLAUSE+" "+AND+" "+NB_RUN_WHERE_CLAUSE;

    /*
     * QUERY_05b : This query retrieves the list of the exception step log for a run.
     * Query argument(s):
     * - INST_ID : Instance identifier of the load plan.
     * - NB_RUN : Number of the run.
     */
    public static final String I_LP_EX_PATH="I_LP_STEP";
    /**
     * I_LP_EX_PATH and I_LP_STEP_ON_EX_PATH name different things: the first is the bind name
     * "I_LP_STEP" and the second is the column I_LP_STEP_EXCEPT. In QUERY_10b the STEP_ID column
     * gets :EXCEPT_PATH_ID and I_LP_STEP_EXCEPT gets :I_LP_STEP, mirroring
     * EXCEPTION_STEP_WHERE_CLAUSE.
     */
    public static final String I_LP_STEP_ON_EX_PATH=I_LP_STEP_EXCEPT;
    public static final String QUERY_05b=SELECT+" "+I_LP_STEP+","+I_LP_STEP_ON_EX_PATH+","+START_DATE+","+STATUS+","+SESSION_NUMBER+","+RETURN_CODE+","+ERROR_MESSAGE+","+
                                         EXECUTED_SESS_KEYWORDS+","+
                                         ROWS_TOTAL+","+ROWS_INSERTED+","+ROWS_UPDATED+","+ROWS_DELETED+","+ROWS_ERROR+" "+
                                         FROM+" SNP_LPI_EXC_LOG "+
                                         WHERE+" "+INST_ID_WHERE_CLAUSE+" "+AND+" "+NB_RUN_WHERE_CLAUSE;

    /*
     * Session parameter columns.
     */
    static final String PARAM_NAME="PARAM_NAME";
	static final String PARAM_VALUE="PARAM_VALUE";
    /*
     * QUERY_06
     * This query looks for a parameter.
     * Query argument(s):
     * - SESS_NO : Session number for the parameter.
     * - PARAM_NAME : Parameter name.
     * Query return(s) (only one if found)
     * - PARAM_VALUE : Parameter value.
     */
    public static final String QUERY_06=SELECT+" "+
                                        PARAM_VALUE+" "+FROM+" SNP_PARAM_SESS "+
                                        WHERE+" "+SESSION_NUMBER+"= :"+SESSION_NUMBER+" "+AND+" "+PARAM_NAME+"= :"+PARAM_NAME;

    /*
     * QUERY_07 : This query sets the lock name of a load plan instance.
     * Query argument(s):
     * - INST_ID : Instance identifier of the load plan.
     */
    public static final String QUERY_07=UPDATE+" SNP_LOCK "+SET+" "+
                                        "LOCK_NAME = 'LoadPlan' "+
                                        WHERE+" LOCK_ID = :"+INST_ID;

    /*
     * QUERY_09ab : This query fragment refreshes the status of a step run.
     * Query argument(s):
     * - SESS_NO : Session number of the step.
     * - END_DATE: Date of the end time.
     * - STATUS : Status of the run of the step.
     * - RETURN_CODE : Return code of the run of the step.
     * - ERROR_MESSAGE : Error message of the run of the step.
     * - ROWS_TOTAL : Total number of rows.
     * - ROWS_INSERTED : Total number of inserted rows.
     * - ROWS_UPDATED : Total number of updated rows.
     * - ROWS_DELETED : Total number of deleted rows.
     * - ROWS_ERROR : Total number of errors.
     */
    private static final String QUERY_09ab=SET+" "+
                                            SESSION_NUMBER+"= :"+SESSION_NUMBER+","+
                                            END_DATE+"= :"+END_DATE+","+
                                            STATUS+"= :"+STATUS+","+
                                            RETURN_CODE+"= :"+RETURN_CODE+","+
                                            ERROR_MESSAGE+"= :"+ERROR_MESSAGE+","+
                                            ROWS_TOTAL+"= :"+ROWS_TOTAL+","+
                                            ROWS_INSERTED+"= :"+ROWS_INSERTED+","+
                                            ROWS_UPDATED+"= :"+ROWS_UPDATED+","+
                                            ROWS_DELETED+"= :"+ROWS_DELETED+","+
                                            ROWS_ERROR+"= :"+ROWS_ERROR;

    /*
     * QUERY_09 : This query refreshes the status of a step run.
     * Query argument(s):
     * - SESS_NO : Session number of the step.
     * - END_DATE: Date of the end time.
     * - STATUS : Status of the run of the step.
     * - RETURN_CODE : Return code of the run of the step.
     * - ERROR_MESSAGE : Error message of the run of the step.
     * - ROWS_TOTAL : Total number of rows.
     * - ROWS_INSERTED : Total number of inserted rows.
     * - ROWS_UPDATED : Total number of updated rows.
     * - ROWS_DELETED : Total number of deleted rows.
     * - ROWS_ERROR : Total number of errors.
     */
    public static final String QUERY_09="UPDATE SNP_LPI_STEP_LOG "+QUERY_09ab+" "+
  	                                        WHERE+" "+INST_ID_WHERE_CLAUSE+" "+AND+" "+
  	                                        NB_RUN_WHERE_CLAUSE+" "+AND+" "+
  	                                        STEP_WHERE_CLAUSE;

    /*
     * QUERY_09b : This query refreshes the status of an exception step run.
     * Query argument(s):
     * - SESS_NO : Session number of the step.
     * - END_DATE: Date of the end time.
     * - STATUS : Status of the run of the step.
     * - RETURN_CODE : Return code of the run of the step.
     * - ERROR_MESSAGE : Error message of the run of the step.
     * - ROWS_TOTAL : Total number of rows.
     * - ROWS_INSERTED : Total number of inserted rows.
     * - ROWS_UPDATED : Total number of updated rows.
     * - ROWS_DELETED : Total number of deleted rows.
     * - ROWS_ERROR : Total number of errors.
     */
    public static final String QUERY_09b="UPDATE SNP_LPI_EXC_LOG "+QUERY_09ab+" "+
    										WHERE+" "+INST_ID_WHERE_CLAUSE+" "+
    										AND+" "+NB_RUN_WHERE_CLAUSE+" "+AND+" "+
    										EXCEPTION_STEP_WHERE_CLAUSE;

    /*
     * QUERY_09cd : This query fragment refreshes the status of a step run.
     * Query argument(s):
     * - END_DATE: Date of the end time.
     * - STATUS : Status of the run of the step.
     * - RETURN_CODE : Return code of the run of the step.
     * - ERROR_MESSAGE : Error message of the run of the step.
     */
    private static final String QUERY_09cd=SET+" "+
                                            END_DATE+"= :"+END_DATE+","+
                                            STATUS+"= :"+STATUS+","+
                                            RETURN_CODE+"= :"+RETURN_CODE+","+
                                            ERROR_MESSAGE+"= :"+ERROR_MESSAGE;

    /*
     * QUERY_09c : This query refreshes the status of a step run.
     * Query argument(s):
     * - END_DATE: Date of the end time.
     * - STATUS : Status of the run of the step.
     * - RETURN_CODE : Return code of the run of the step.
     * - ERROR_MESSAGE : Error message of the run of the step.
     */
    public static final String QUERY_09c="UPDATE SNP_LPI_STEP_LOG "+QUERY_09cd+" "+
  	                                        WHERE+" "+INST_ID_WHERE_CLAUSE+" "+AND+" "+
  	                                        NB_RUN_WHERE_CLAUSE+" "+AND+" "+
  	                                        STEP_WHERE_CLAUSE;

    /*
     * QUERY_09d : This query refreshes the status of an exception step run.
     * Query argument(s):
     * - END_DATE: Date of the end time.
     * - STATUS : Status of the run of the step.
     * - RETURN_CODE : Return code of the run of the step.
     * - ERROR_MESSAGE : Error message of the run of the step.
     */
    public static final String QUERY_09d="UPDATE SNP_LPI_EXC_LOG "+QUERY_09cd+" "+
											WHERE+" "+INST_ID_WHERE_CLAUSE+" "+AND+" "+
											NB_RUN_WHERE_CLAUSE+" "+AND+" "+
											EXCEPTION_STEP_WHERE_CLAUSE;

    /*
     * QUERY_09ef : This query fragment refreshes the status of a step run.
     * Query argument(s):
     * - STATUS : Status of the run of the step.
     * - END_DATE: Date of the end time.
     * - RETURN_CODE : Return code of the run of the step.
     * - ERROR_MESSAGE : Error message of the run of the step.
     */
    private static final String QUERY_09ef=SET+" "+
                                            STATUS+"= :"+STATUS+","+
                                            END_DATE+"=:"+END_DATE+","+
                                            RETURN_CODE+"=:"+RETURN_CODE+","+
                                            ERROR_MESSAGE+"=:"+ERROR_MESSAGE;

    /*
     * QUERY_09e : This query refreshes the status of a step run.
     * Query argument(s):
     * - STATUS : Status of the run of the step.
     * - END_DATE: Date of the end time.
     * - RETURN_CODE : Return code of the run of the step.
     * - ERROR_MESSAGE : Error message of the run of the step.
     */
    public static final String QUERY_09e="UPDATE SNP_LPI_STEP_LOG "+QUERY_09ef+" "+
                                            WHERE+" "+INST_ID_WHERE_CLAUSE+" "+AND+" "+
                                            NB_RUN_WHERE_CLAUSE+" "+AND+" "+
                                            STEP_WHERE_CLAUSE;

    /*
     * QUERY_09f : This query refreshes the status of an exception step run.
     * Query argument(s):
     * - STATUS : Status of the run of the step.
     * - END_DATE: Date of the end time.
     * - RETURN_CODE : Return code of the run of the step.
     * - ERROR_MESSAGE : Error message of the run of the step.
     */
    public static final String QUERY_09f="UPDATE SNP_LPI_EXC_LOG "+QUERY_09ef+" "+
                                            WHERE+" "+INST_ID_WHERE_CLAUSE+" "+AND+" "+
                                            NB_RUN_WHERE_CLAUSE+" "+AND+" "+
                                            EXCEPTION_STEP_WHERE_CLAUSE;

    /*
     * QUERY_09g : This query refreshes the end date and the status of a step run.
     * Query argument(s):
     * - END_DATE: Date of the end time.
     * - STATUS: Status of the run of the step.
     */
    public static final String QUERY_09g=
    	UPDATE+" SNP_LPI_STEP_LOG " +
                  SET+" " +
                  END_DATE+"= :"+END_DATE+", " +
                  STATUS+"= :"+STATUS+" " +
                  WHERE+" "+INST_ID_WHERE_CLAUSE+" "+AND+" " +
                  NB_RUN_WHERE_CLAUSE+" "+AND+" " +
                  STEP_WHERE_CLAUSE;

    /*
     * QUERY_09ij : This query fragment refreshes the number of rows of a step run.
     * Query argument(s):
     * - ROWS_TOTAL : Total number of rows.
     * - ROWS_INSERTED : Total number of inserted rows.
     * - ROWS_UPDATED : Total number of updated rows.
     * - ROWS_DELETED : Total number of deleted rows.
     * - ROWS_ERROR : Total number of errors.
     */
    private static final String QUERY_09ij=SET+" "+
                                            ROWS_TOTAL+"= :"+ROWS_TOTAL+","+
                                            ROWS_INSERTED+"= :"+ROWS_INSERTED+","+
                                            ROWS_UPDATED+"= :"+ROWS_UPDATED+","+
                                            ROWS_DELETED+"= :"+ROWS_DELETED+","+
                                            ROWS_ERROR+"= :"+ROWS_ERROR;

    /*
     * QUERY_09i : This query refreshes the number of rows in the step log.
     * Query argument(s):
     * - ROWS_TOTAL : Total number of rows.
     * - ROWS_INSERTED : Total number of inserted rows.
     * - ROWS_UPDATED : Total number of updated rows.
     * - ROWS_DELETED : Total number of deleted rows.
     * - ROWS_ERROR : Total number of errors.
     */
    public static final String QUERY_09i="UPDATE SNP_LPI_STEP_LOG "+QUERY_09ij+" "+
                                            WHERE+" "+INST_ID_WHERE_CLAUSE+" "+AND+" "+
                                            NB_RUN_WHERE_CLAUSE+" "+AND+" "+
                                            STEP_WHERE_CLAUSE;

    /*
     * QUERY_09j : This query refreshes the number of rows in the exception step log.
     * Query argument(s):
     * - ROWS_TOTAL : Total number of rows.
     * - ROWS_INSERTED : Total number of inserted rows.
     * - ROWS_UPDATED : Total number of updated rows.
     * - ROWS_DELETED : Total number of deleted rows.
     * - ROWS_ERROR : Total number of errors.
     */
    public static final String QUERY_09j="UPDATE SNP_LPI_EXC_LOG "+QUERY_09ij+" "+
    										WHERE+" "+INST_ID_WHERE_CLAUSE+" "+AND+" "+
    										NB_RUN_WHERE_CLAUSE+" "+AND+" "+
    										EXCEPTION_STEP_WHERE_CLAUSE;


    /*
     * QUERY_10 : This query adds a step log for a run.
     * Query argument(s):
     * - INST_ID : Instance identifier of the load plan.
     * - NB_RUN : Number of the run.
     * - STEP_ID : Identifier of the step.
     * - START_DATE: Date of the start time.
     */
    public static final String QUERY_10=INSERT+" SNP_LPI_STEP_LOG "+
                                            "("+GLOBAL_ID+","+INST_ID+","+STEP_ID+","+NB_RUN+","+START_DATE+","+STATUS+","+EXECUTED_SESS_KEYWORDS+")"+" "+
                                            VALUES+"(:"+GLOBAL_ID+", :"+INST_ID+", :"+STEP_ID+", :"+NB_RUN+", :"+START_DATE+", 'R', :"+EXECUTED_SESS_KEYWORDS+")";


    /*
     * QUERY_10b : This query adds a exception log step for a run.
     * Query argument(s):
     * - INST_ID : Instance identifier of the load plan.
     * - NB_RUN : Number of the run.
     * - STEP_ID : Identifier of the step.
     * - START_DATE: Date of the start time.
     * - EXCEPT_PATH_ID : Exception step path target
     */
    public static final String QUERY_10b=INSERT+" SNP_LPI_EXC_LOG "+
									"("+GLOBAL_ID+","+INST_ID+","+STEP_ID+","+NB_RUN+","+I_LP_STEP_ON_EX_PATH+","+START_DATE+","+STATUS+","+EXECUTED_SESS_KEYWORDS+")"+" "+
									VALUES+"(:"+GLOBAL_ID+", :"+INST_ID+", :"+EXCEPT_PATH_ID+", :"+NB_RUN+", :"+I_LP_EX_PATH+", :"+START_DATE+", 'R', :"+EXECUTED_SESS_KEYWORDS+")";

    /*
     * QUERY_10c : This query adds a step log for a step that will not be executed during this run
     * Query argument(s):
     * - INST_ID : Instance identifier of the load plan.
     * - NB_RUN : Number of the run.
     * - STEP_ID : Identifier of the step.
     * - START_DATE: Date of the start time.
     * - END_DATE: Date of the end time.
     * - STATUS : Status of the run of the step.
     * - RETURN_CODE : Return code of the run of the step.
     * - ERROR_MESSAGE : Error message of the run of the step.
     */
    public static final String QUERY_10c=INSERT+" SNP_LPI_STEP_LOG "+
											"("+GLOBAL_ID+","+INST_ID+","+STEP_ID+","+NB_RUN+","+START_DATE+","+END_DATE+","+STATUS+", "+RETURN_CODE+","+ERROR_MESSAGE+","+EXECUTED_SESS_KEYWORDS+")"+" "+
											VALUES+"(:"+GLOBAL_ID+", :"+INST_ID+", :"+STEP_ID+", :"+NB_RUN+", :"+START_DATE+", :"+END_DATE+", :"+STATUS+", :"+RETURN_CODE+", :"+ERROR_MESSAGE+", :"+EXECUTED_SESS_KEYWORDS+")";

    /*
     * QUERY_11ab : This query fragment refreshes the status of a step run.
     * Query argument(s):
     * - STATUS : Status of the run of the step.
     * - START_DATE: Date of the start time.
     * - SESS_NO: Session number
     */
    private static final String QUERY_11ab=SET+" "+
                                        STATUS+"= :"+STATUS+","+
                                        START_DATE+"= :"+START_DATE+","+
                                        SESSION_NUMBER+"=:"+SESSION_NUMBER;

    /*
     * QUERY_11 : This query refreshes the status of a step run.
     * Query argument(s):
     * - STATUS : Status of the run of the step.
     * - START_DATE: Date of the start time.
     */
    public static final String QUERY_11=UPDATE+" SNP_LPI_STEP_LOG "+QUERY_11ab+" "+
                                        WHERE+" "+INST_ID_WHERE_CLAUSE+" "+AND+" "+
                                        NB_RUN_WHERE_CLAUSE+" "+AND+" "+
                                        STEP_WHERE_CLAUSE;

    /*
     * QUERY_11b : This query refreshes the status of a exception log step run.
     * Query argument(s):
     * - STATUS : Status of the run of the step.
     * - START_DATE: Date of the start time.
     * - EXCEPT_PATH_ID : Exception step target.
     */
    public static final String QUERY_11b=UPDATE+" SNP_LPI_EXC_LOG "+QUERY_11ab+" "+
											WHERE+" "+INST_ID_WHERE_CLAUSE+" "+AND+" "+
											NB_RUN_WHERE_CLAUSE+" "+AND+" "+
											EXCEPTION_STEP_WHERE_CLAUSE;

    /*
     * QUERY_11c : This query adds a step log for a step that had no session created during this run
     * Query argument(s):
     * - INST_ID : Instance identifier of the load plan.
     * - NB_RUN : Number of the run.
     * - STEP_ID : Identifier of the step.
     * - START_DATE: Date of the start time.
     * - END_DATE: Date of the end time.
     * - STATUS : Status of the run of the step.
     * - RETURN_CODE : Return code of the run of the step.
     * - ERROR_MESSAGE : Error message of the run of the step.
     * - SESSION_NUMBER: Session number of the step.
     * - ROWS_TOTAL : Total number of rows.
     * - ROWS_INSERTED : Total number of inserted rows.
     * - ROWS_UPDATED : Total number of updated rows.
     * - ROWS_DELETED : Total number of deleted rows.
     * - ROWS_ERROR : Total number of errors.
     */
    public static final String QUERY_11c=INSERT+" SNP_LPI_STEP_LOG "+
												"("+GLOBAL_ID+","+INST_ID+","+STEP_ID+","+NB_RUN+","+START_DATE+","+END_DATE+","+STATUS+","+RETURN_CODE+","+ERROR_MESSAGE+","+SESSION_NUMBER+","+
												ROWS_TOTAL+","+ROWS_INSERTED+","+ROWS_UPDATED+","+ROWS_DELETED+","+ROWS_ERROR+","+EXECUTED_SESS_KEYWORDS+")"+" "+
												VALUES+"(:"+GLOBAL_ID+", :"+INST_ID+", :"+STEP_ID+", :"+NB_RUN+", :"+START_DATE+", :"+END_DATE+", :"+STATUS+", :"+RETURN_CODE+", :"+ERROR_MESSAGE+", :"+SESSION_NUMBER+", "+
												":"+ROWS_TOTAL+", :"+ROWS_INSERTED+", :"+ROWS_UPDATED+", :"+ROWS_DELETED+", :"+ROWS_ERROR+", :"+EXECUTED_SESS_KEYWORDS+")";

    /*
     * QUERY_12 : This query updates the load plan run as completed.
     * Query argument(s):
     * - INST_ID : Instance identifier of the load plan.
     * - NB_RUN : Number of the run.
     * - END_DATE: Date of the end time.
     * - DURATION: Duration in ms.
     * - STATUS: Status of the load plan (load plan status).
     * - RETURN_CODE: Return code of the load plan (load plan status).
     * - ERROR_MESSAGE: Error message.
     */
    public static final String QUERY_12=UPDATE+" SNP_LPI_RUN "+
                                            SET+" "+
                                            END_DATE+"= :"+END_DATE+","+DURATION+"= :"+DURATION+","+
                                            STATUS+"= :"+STATUS+","+RETURN_CODE+"= :"+RETURN_CODE+","+
                                            ERROR_MESSAGE+"= :"+ERROR_MESSAGE+
                                            " "+
                                            WHERE+" "+
                                            INST_ID_WHERE_CLAUSE+" "+AND+" "+NB_RUN_WHERE_CLAUSE;


    /*
     * Lookup definition:
     */
    static final String VAR_SCHEMA_NAME="LSCHEMA_NAME";
	/**
	 * These hold the same column names as START_DATE, END_DATE and the others, so bind names match
	 * across the run and the variable log queries.
	 */
	static final String VAR_START_DATE="START_DATE";
	static final String VAR_END_DATE="END_DATE";
	static final String VAR_STATUS="STATUS";
	static final String VAR_RETURN_CODE="RETURN_CODE";
	static final String VAR_ERROR_MESSAGE="ERROR_MESSAGE";
	static final String VAR_REFRESH_SQL="REFRESH_SQL";
    /*
     * QUERY_13
     * This query retrieves the list of lookup defined for a plan and their values for
     * the current run.
     * Query argument(s):
     * - INST_ID : Instance identifier of the load plan.
     * Query return(s) (ordered):
     * - VAR_NAME : name of the lookup.
     * - VAR_DATATYPE : datatype of the lookup.
     * - REFRESH_SQL : Refreshing query used to evaluate the lookup.
     * - VAR_SCHEMA_NAME : Logical schema used for run query.
     * - VAR_VALUE : value of the lookup.
     * - VAR_LONG_VALUE : long value of the lookup.
     */
    public static final String QUERY_13=SELECT+" "+
                                        VAR_NAME+","+VAR_DATATYPE+","+VAR_REFRESH_SQL+","+VAR_SCHEMA_NAME+","+VAR_VALUE+","+VAR_LONG_VALUE+" "+
                                        FROM+" SNP_LPI_VAR "+
                                        WHERE+" "+INST_ID_WHERE_CLAUSE;

    /*
     * QUERY_14 : This query add a lookup log entry for the load plan run.
     * Query argument(s):
     * - INST_ID : Instance identifier of the load plan.
     * - NB_RUN : Number of the run.
     * - VAR_NAME: Lookup name.
     * - START_DATE: Date of the start time.
     * - END_DATE: Date of the end time.
     * - DURATION: Duration in ms.
     * - STATUS: status of the lookup run.
     * - RETURN_CODE: Return code of the lookup run.
     * - ERROR_MESSAGE: Error message.
     * - VAR_VALUE: refreshed value
     */
    public static final String QUERY_14= INSERT+"  SNP_LPI_VAR_LOG "+
                                         "("+GLOBAL_ID+","+INST_ID+","+STEP_ID+","+NB_RUN+","+VAR_NAME+","+VAR_START_DATE+","+VAR_END_DATE+","+
                                         DURATION+","+VAR_STATUS+","+VAR_RETURN_CODE+","+VAR_ERROR_MESSAGE+","+VAR_VALUE+","+VAR_LONG_VALUE+")"+
                                         " "+VALUES+"(:"+GLOBAL_ID+", :"+INST_ID+", :"+STEP_ID+", :"+NB_RUN+", :"+VAR_NAME+", "+
                                         ":"+VAR_START_DATE+", :"+VAR_END_DATE+", :"+DURATION+", :"+VAR_STATUS+", :"+VAR_RETURN_CODE+", "+
                                         ":"+VAR_ERROR_MESSAGE+", :"+VAR_VALUE+", :"+VAR_LONG_VALUE+" "+
                                         ")";

    /*
     * QUERY_14a : This query add a lookup exception log entry for the load plan run.
     * Query argument(s):
     * - INST_ID : Instance identifier of the load plan.
     * - NB_RUN : Number of the run.
     * - EXCEPT_PATH_ID : Exception Path target
     * - VAR_NAME: Lookup name.
     * - START_DATE: Date of the start time.
     * - END_DATE: Date of the end time.
     * - DURATION: Duration in ms.
     * - STATUS: status of the lookup run.
     * - RETURN_CODE: Return code of the lookup run.
     * - ERROR_MESSAGE: Error message.
     */
    public static final String QUERY_14a= INSERT+"  SNP_LPI_EC_VAR_LOG "+
                                         "("+GLOBAL_ID+","+INST_ID+","+STEP_ID+","+I_LP_STEP_ON_EX_PATH+","+NB_RUN+","+VAR_NAME+","+VAR_START_DATE+","+VAR_END_DATE+","+
                                         DURATION+","+VAR_STATUS+","+VAR_RETURN_CODE+","+VAR_ERROR_MESSAGE+","+VAR_VALUE+","+VAR_LONG_VALUE+")"+
                                         " "+VALUES+"(:"+GLOBAL_ID+", :"+INST_ID+", :"+EXCEPT_PATH_ID+", :"+I_LP_EX_PATH+", :"+NB_RUN+", :"+VAR_NAME+", "+
                                         ":"+VAR_START_DATE+", :"+VAR_END_DATE+", :"+DURATION+", :"+VAR_STATUS+", :"+VAR_RETURN_CODE+", "+
                                         ":"+VAR_ERROR_MESSAGE+", :"+VAR_VALUE+", :"+VAR_LONG_VALUE+" "+
                                         ")";

    /*
     * QUERY FOR LOGGING VARIABLE FROM PREVIOUS RUN.
     */
    public static final String QUERY_LOG_VARVALUE_FROM_PREV_RUN= INSERT+" SNP_LPI_VAR_LOG "+
		 										 "("+GLOBAL_ID+","+INST_ID+","+STEP_ID+","+NB_RUN+","+VAR_NAME+","+VAR_START_DATE+","+VAR_END_DATE+","+
		 										 DURATION+","+VAR_STATUS+","+VAR_RETURN_CODE+","+VAR_ERROR_MESSAGE+","+VAR_VALUE+","+VAR_LONG_VALUE+")"+
		 										 "  SELECT :"+GLOBAL_ID+","+INST_ID+","+STEP_ID+","+NB_RUN+"+1,"+VAR_NAME+","+VAR_START_DATE+","+VAR_END_DATE+","+
		 										 DURATION+","+VAR_STATUS+","+VAR_RETURN_CODE+","+VAR_ERROR_MESSAGE+","+VAR_VALUE+","+VAR_LONG_VALUE+
		 										 " FROM SNP_LPI_VAR_LOG WHERE "+INST_ID_WHERE_CLAUSE+" AND "+NB_RUN_WHERE_CLAUSE+" AND "+STEP_WHERE_CLAUSE+" AND "+VAR_NAME+"=:"+VAR_NAME;
    /**
     * Like QUERY_LOG_VARVALUE_FROM_PREV_RUN, this copies the rows of run NB_RUN into run NB_RUN+1
     * with a fresh GLOBAL_ID. The step filter uses the crossed exception binding, so :NB_RUN must
     * be the previous run's number.
     */
    public static final String QUERY_LOG_EXC_VARVALUE_FROM_PREV_RUN= INSERT+" SNP_LPI_EC_VAR_LOG "+
																	 "("+GLOBAL_ID+","+INST_ID+","+STEP_ID+","+I_LP_STEP_ON_EX_PATH+","+NB_RUN+","+VAR_NAME+","+VAR_START_DATE+","+VAR_END_DATE+","+
																	 DURATION+","+VAR_STATUS+","+VAR_RETURN_CODE+","+VAR_ERROR_MESSAGE+","+VAR_VALUE+","+VAR_LONG_VALUE+")"+
																	 "  SELECT :"+GLOBAL_ID+","+INST_ID+","+STEP_ID+","+I_LP_STEP_ON_EX_PATH+","+NB_RUN+"+1,"+VAR_NAME+","+VAR_START_DATE+","+VAR_END_DATE+","+
																	 DURATION+","+VAR_STATUS+","+VAR_RETURN_CODE+","+VAR_ERROR_MESSAGE+","+VAR_VALUE+","+VAR_LONG_VALUE+
																	 " FROM SNP_LPI_EC_VAR_LOG WHERE "+INST_ID_WHERE_CLAUSE+" AND "+NB_RUN_WHERE_CLAUSE+" AND "+STEP_ID+"=:"+EXCEPT_PATH_ID+" AND "+I_LP_STEP_ON_EX_PATH+"=:"+STEP_ID+" AND "+VAR_NAME+"=:"+VAR_NAME;
    /*
     * Text definition
     */
	static final String TXT_ORD="TXT_ORD";
	static final String TXT="TXT";

    /*
     * QUERY_15 : This query read lookup log entries of a given load plan run.
     * Query argument(s):
     * - INST_ID : Instance identifier of the load plan.
     * - NB_RUN : Number of the run.
     */
    public static final String QUERY_15=SELECT+" "+
                                        STEP_ID+","+VAR_NAME+","+VAR_STATUS+","+VAR_VALUE+","+VAR_LONG_VALUE+" "+
                                        FROM+" SNP_LPI_VAR_LOG "+
                                        WHERE+" "+INST_ID_WHERE_CLAUSE+" "+AND+" "+NB_RUN_WHERE_CLAUSE;

    /*
     * QUERY_15a : This query read lookup exception path log entries of a given load plan run.
     * Query argument(s):
     * - INST_ID : Instance identifier of the load plan.
     * - NB_RUN : Number of the run.
     */
    public static final String QUERY_15a=SELECT+" "+
										I_LP_STEP_ON_EX_PATH+","+STEP_ID+","+VAR_NAME+","+VAR_STATUS+","+VAR_VALUE+","+VAR_LONG_VALUE+" "+
										FROM+" SNP_LPI_EC_VAR_LOG "+
										WHERE+" "+INST_ID_WHERE_CLAUSE+" "+AND+" "+NB_RUN_WHERE_CLAUSE;

    /*
     * QUERY_16 : This query retrieves the parameter variables of a scenario.
     * Query argument(s):
     * - SCEN_NO : Scenario identifier.
     */
    static final String SCENARIO_ID="SCEN_NO";
    /**
     * SCENARIO_ID repeats SCEN_NO. Only parameter variables, those with VAR_PARAM '1', are
     * returned.
     */
    public static final String QUERY_16=SELECT+" "+VAR_NAME+","+VAR_DATATYPE+" "+
                                        FROM+" SNP_VAR_SCEN "+
                                        WHERE+" "+SCENARIO_ID+"= :"+SCENARIO_ID+" "+AND+" VAR_PARAM = '1'";

    /*
     * QUERY_17 : This query retrieves the session status.
     * Query argument(s):
     * - SESS_NO : Session number.
     */
    static final String SESSION_RETURN_CODE="SESS_RC";
    /**
     * This aliases ERROR_MESSAGE, so the SNP_SESSION message column is read under the same name.
     */
    static final String SESSION_ERROR_MESSAGE=ERROR_MESSAGE;
    public static final String QUERY_17=SELECT+" "+SESSION_RETURN_CODE+","+ROWS_TOTAL+","+ROWS_INSERTED+","+ROWS_UPDATED+","+ROWS_DELETED+","+ROWS_ERROR+","+ERROR_MESSAGE+" "+FROM+" SNP_SESSION "+
            WHERE+" "+SESSION_NUMBER+"= :"+SESSION_NUMBER;

    /*
     * QUERY_18 : This query retrieves the log settings for a load plan.
     * Query argument(s):
     * - INST_ID : Instance identifier of the load plan.
     */
    static final String LP_SESSION_LOG="IND_SESS_LOG";
    static final String LP_SESSION_STEP_LOG="IND_STEP_LOG";
    static final String LP_TASK_LOG_LEVEL="TASK_LOG_LEVEL";
    /**
     * This is the same column name as SESS_KEYWORDS and EXECUTED_SESS_KEYWORDS.
     */
    static final String LP_KEYWORDS="SESS_KEYWORDS";
    public static final String QUERY_18=SELECT+" "+
                                        LP_SESSION_LOG+","+LP_SESSION_STEP_LOG+","+LP_TASK_LOG_LEVEL+","+LP_KEYWORDS+","+LOAD_PLAN_NAME+
                                        " "+FROM+" SNP_LP_INST"+
                                        " "+WHERE+" "+INST_ID_WHERE_CLAUSE;

    /*
     * QUERY_19 : This query retrieves the details of a load plan run.
     * Query argument(s):
     * - INST_ID : Instance identifier of the load plan.
     * - NB_RUN : number of the run.
     */
    public static final String QUERY_19=SELECT+" "+
                                        LOAD_PLAN_NAME+","+PAGENT_NAME+","+CONTEXT_CODE+","+START_DATE+","+STATUS+","+RETURN_CODE+","+USER_NAME+","+EXEC_MODE+","+CACHE_SEQ_ID+
                                        " "+FROM+" SNP_LPI_RUN"+
                                        " "+WHERE+" "+INST_ID_WHERE_CLAUSE+" "+AND+" "+NB_RUN_WHERE_CLAUSE;

    /*
     * Fields related to scenario executed by load plan.
     */
    static final String SESSION_AGENT_NAME="AGENT_NAME";


    /*
     * QUERY_20a : This query retrieves the list of session for an ongoing load plan step.
     * Query argument(s):
     * - INST_ID : Instance identifier of the load plan.
     * - NB_RUN : Number of the run.
     * Query return (ordered):
     * - SESSION_NUMBER : Identifier of the running session.
     * - SESSION_AGENT_NAME : Agent that runs the session.
     * - STEP_ID : step identifier.
     */
    public static final String QUERY_20a=SELECT+" SNP_SESSION."+SESSION_NUMBER+",SNP_SESSION."+SESSION_AGENT_NAME+",SNP_LPI_STEP_LOG."+STEP_ID+" "+
            FROM+" SNP_LPI_STEP_LOG "+
            "INNER JOIN SNP_SESSION "+
            "ON SNP_LPI_STEP_LOG."+SESSION_NUMBER+" = SNP_SESSION."+SESSION_NUMBER+" "+
            WHERE+" SNP_LPI_STEP_LOG."+INST_ID+" = :"+INST_ID+" "+AND+" "+
            "SNP_LPI_STEP_LOG."+NB_RUN+" = :"+NB_RUN+" "+AND+" "+
            "SNP_LPI_STEP_LOG."+STATUS+" = 'R' ";
    /*
     * QUERY_20b : This query retrieves the list of session for an ongoing load plan step ON EXCEPTION .
     * Query argument(s):
     * - INST_ID : Instance identifier of the load plan.
     * - NB_RUN : Number of the run.
     * Query return (ordered):
     * - SESSION_NUMBER : Identifier of the running session.
     * - SESSION_AGENT_NAME : Agent that runs the session.
     * - STEP_ID: Step identifier
     * - I_LP_STEP_ON_EX_PATH : step identifier on EXCEPTION PATH.
     */
    public static final String QUERY_20b=SELECT+" SNP_SESSION."+SESSION_NUMBER+",SNP_SESSION."+SESSION_AGENT_NAME+",SNP_LPI_EXC_LOG."+STEP_ID+",SNP_LPI_EXC_LOG."+I_LP_STEP_ON_EX_PATH+" "+
            FROM+" SNP_LPI_EXC_LOG "+
            "INNER JOIN SNP_SESSION "+
            "ON SNP_LPI_EXC_LOG."+SESSION_NUMBER+" = SNP_SESSION."+SESSION_NUMBER+" "+
            WHERE+" SNP_LPI_EXC_LOG."+INST_ID+" = :"+INST_ID+" "+AND+" "+
            "SNP_LPI_EXC_LOG."+NB_RUN+" = :"+NB_RUN+" "+AND+" "+
            "SNP_LPI_EXC_LOG."+STATUS+" = 'R' ";

    /*
     * QUERY_22 : This query retrieves the status of a load plan run
     * Query argument(s):
     * - INST_ID : Instance identifier of the load plan.
     * - NB_RUN : Number of the run.
     * Query return (ordered):
     * - STATUS : status of the run
     * - RETURN_CODE : return code of the run
     * - ERROR_MESSAGE : Message of the exception
     * - END_DATE : end date of the run
     * - START_DATE : start date of the run
     */
    public static final String QUERY_22=SELECT+" "+
                                        STATUS+","+RETURN_CODE+","+ERROR_MESSAGE+","+END_DATE+","+START_DATE+
    									" "+FROM+" SNP_LPI_RUN"+
    									" "+WHERE+" "+INST_ID_WHERE_CLAUSE+" "+AND+" "+NB_RUN_WHERE_CLAUSE;

    /*
     * QUERY_23a : This query retrieve load plan step error messages
     * Query argument(s):
     * - INST_ID : Instance identifier of the load plan.
     * - NB_RUN : Number of the run.
     * - STEP_ID : Errored step id
     * Query return (ordered):
     * - STATUS : Status of the step
     * - ERROR_MESSAGE : Message of the exception
     */
    public static final String QUERY_23a=SELECT+" "+STATUS+","+ERROR_MESSAGE+
                                        " "+FROM+" SNP_LPI_STEP_LOG"+
                                        " "+WHERE+" "+INST_ID_WHERE_CLAUSE+" "+AND+" "+NB_RUN_WHERE_CLAUSE+" "+AND+" "+STEP_WHERE_CLAUSE;

    /*
     * QUERY_23b : This query retrieve load plan exception step error messages
     * Query argument(s):
     * - INST_ID : Instance identifier of the load plan.
     * - NB_RUN : Number of the run.
     * - EXCEPT_PATH_ID : Exception path step id
     * - STEP_ID : Errored exception step id
     * Query return (ordered):
     * - STATUS : Status of the step
     * - ERROR_MESSAGE : Message of the exception
     */
    public static final String QUERY_23b=SELECT+" "+STATUS+","+ERROR_MESSAGE+
											" "+FROM+" SNP_LPI_EXC_LOG"+
											" "+WHERE+" "+INST_ID_WHERE_CLAUSE+" "+AND+" "+NB_RUN_WHERE_CLAUSE+" "+AND+" "+EXCEPTION_STEP_WHERE_CLAUSE;

    /*
     * QUERY_PURGE_01 :
     * Identifies all LoadPlan Instances and related historical
     * data retention (in days)
     * Query return (ordered):
     * - INST_ID : Load Plan Instance ID
     * - KEEP_LOG_HDAYS : retention in days
     */
    public static final String QUERY_PURGE_01 = SELECT
    		                                    +" "+INST_ID
    		                                    +", KEEP_LOG_HDAYS"
			                                    +" "+FROM+" SNP_LP_INST";

    /*
     * QUERY_PURGE_02 :
     * Gets the list of NBRUNs that have end date before the
     * cut off date for a given instance id
     * Query argument(s):
     * - INSTANCE_ID : Load Plan Instance ID
     * - CUTOFF_DATE : purge cut off date
     * Query return (ordered):
     * - NBRUN       : NBRUN for a LoadPlan Instance
     */
    public static final String QUERY_PURGE_02_ARG_01 = "INSTANCE_ID";
    /**
     * The constant's name contains the letter O rather than a zero; it is referenced by that
     * spelling.
     */
    public static final String QUERY_PURGE_O2_ARG_02 = "CUTOFF_DATE";

    /**
     * The purge binds use their own names, INSTANCE_ID and CUTOFF_DATE, not INST_ID. END_DATE <=
     * cutoff excludes runs with a null END_DATE, which are runs not yet finished.
     */
    public static final String QUERY_PURGE_02 = SELECT
			                                        +" "+NB_RUN
			                                        +" "+FROM+" SNP_LPI_RUN"
			                                        +" "+WHERE+" "+INST_ID+" = :"+QUERY_PURGE_02_ARG_01
				                                    +" "+AND+" "+END_DATE+" <= :"+QUERY_PURGE_O2_ARG_02;

    /*
     * QUERY_GET_SESSIONS_OF_SCEN :
     * retrieve the list of executed sessions for the given scenario
     * filtered by a session parameter
     * Query argument(s):
     * - Scen_Name :  Scenario name coded in load step
     * - Scen_Version :  Scenario version coded in load step
     * - PARAM_NAME: The name of the parameter by which the sessions have to be filtered. Could be context code for instance
     * - PARAM_VALUE: value of the parameter
     * Query returns
     * - The list of sessions for the scenario matching the parameter
     */

    public static final String QUERY_GET_SESSIONS_OF_SCEN = "select SESS.SESS_NO "+
	                                                       "from SNP_SESSION SESS "+
	                                                       " inner join SNP_SB SB on SESS.SB_NO = SB.SB_NO "+
	                                                       "inner join SNP_PARAM_SESS SESS_PARAMS on SESS.SESS_NO = SESS_PARAMS.SESS_NO "+
	                                                       "where SB."+SCEN_NAME+" = :"+SCEN_NAME+" and SB."+SCEN_VERSION+" = :SCEN_VERSION"+
	                                                       " and SESS_PARAMS."+PARAM_NAME+" = :"+PARAM_NAME+" and SESS_PARAMS."+PARAM_VALUE+" = :"+PARAM_VALUE;

    /*
     * QUERY_MARK_RS_STEP_WAIT_STATUS :
     * Adds a load plan step log in Wait State
     * Query argument(s):
     * - INST_ID : Load Plan Instance ID
     * - NB_RUN : run number
     * - STEP_ID : step Id
     */
    public static final String QUERY_MARK_RS_STEP_WAIT_STATUS = INSERT+" SNP_LPI_STEP_LOG (" + GLOBAL_ID + "," + INST_ID + ","
	                                                            + STEP_ID + "," + NB_RUN + "," 
	                                                            + START_DATE + "," + STATUS + ","+ EXECUTED_SESS_KEYWORDS+")" + " "
	                                                            + VALUES + "(:" + GLOBAL_ID + ", :" + INST_ID + ", :"
																+ STEP_ID + ", :" + NB_RUN + ", :"+ START_DATE + ", 'W', :"+
																EXECUTED_SESS_KEYWORDS+")";
    
    /**
     * This uses the same crossed binding as QUERY_10b. The row starts in 'W' like
     * QUERY_MARK_RS_STEP_WAIT_STATUS.
     */
    public static final String QUERY_MARK_RS_EXC_STEP_WAIT_STATUS = INSERT	+ " SNP_LPI_EXC_LOG (" + GLOBAL_ID + "," + INST_ID + ","
			+ STEP_ID + "," + NB_RUN + "," + I_LP_STEP_ON_EX_PATH + "," + START_DATE + "," + STATUS + ","+ EXECUTED_SESS_KEYWORDS+")" + " "
			+ VALUES + "(:" + GLOBAL_ID + ", :" + INST_ID + ", :" + EXCEPT_PATH_ID + ", :" + NB_RUN + ", :" + I_LP_EX_PATH + ", :" + START_DATE + ", 'W', :"+EXECUTED_SESS_KEYWORDS+")";
    
   /*
    * Used to purge VarLog
    */
	public static final String QUERY_PURGE_VAR_LOG = "DELETE FROM SNP_LPI_VAR_LOG WHERE EXISTS ({0})";
	
   /*
    * Used to purge ExceptVarLog
    */
	public static final String QUERY_PURGE_EXC_VAR_LOG = "DELETE FROM SNP_LPI_EC_VAR_LOG WHERE EXISTS ({0})";
	
    /*
     * Used to purge ExceptLog
     */
 	public static final String QUERY_PURGE_EXC_LOG = "DELETE FROM SNP_LPI_EXC_LOG WHERE EXISTS ({0})";

	/*
    * Used to purge StepLog
    */
	public static final String QUERY_PURGE_STEP_LOG = "DELETE FROM SNP_LPI_STEP_LOG  WHERE EXISTS ({0})";
	
	/*
	 * Used to purge Load Plan Run
	 */
	public static final String QUERY_PURGE_LPR = "DELETE FROM SNP_LPI_RUN WHERE SNP_LPI_RUN.PURGE_LOG_ID=:MARKER";
	
	/*
	 * used to purge attached sessions 
	 */
	public static final String QUERY_PURGE_GET_ATTACH_SESS = 
	                                  SELECT+" "+SESSION_NUMBER+" "+FROM+" SNP_LPI_STEP_LOG {1} T1"+
                                      " "+WHERE+" "+SESSION_NUMBER+" IS NOT NULL "+AND +" EXISTS ({0}) "+
                                      " UNION ALL "+SELECT+" "+SESSION_NUMBER+" "+FROM+" SNP_LPI_EXC_LOG {1} T1"+
                                      " "+WHERE+" "+SESSION_NUMBER+" IS NOT NULL and EXISTS ({0})";

	/**
	 * Wrapping the UNION ALL as a derived table T2 lets it be used as a single-column IN list in
	 * QUERY_PURGE_MARK_SESS_FOR_PURGE. UNION ALL keeps duplicate session numbers, which IN
	 * tolerates.
	 */
	public static final String QUERY_PURGE_WRAP_GET_ATTACH_SESS = "select T2."+SESSION_NUMBER+" from ({0}) T2";
	
	/**
	 * Sessions are only tagged with the purge marker in SESS_MESS here; the {0} slot takes the
	 * wrapped attached-session select.
	 */
	public static final String QUERY_PURGE_MARK_SESS_FOR_PURGE = UPDATE+" SNP_SESSION "+
			                                                      SET+" SESS_MESS=:MARKER"+
			                                                      " "+WHERE+" "+SESSION_NUMBER+" in ({0})";
	/*
	 * used to purge empty LPI/ LPI_GRP instances
	 */
	public static final String QUERY_PURGE_SELECT_LPI_WITH_NO_RUNS = 
		    SELECT+" "+INST_ID+" "+FROM+" SNP_LP_INST LPI"+
		   " "+WHERE+" NOT EXISTS ("+
		   SELECT+" "+INST_ID+" "+FROM+" SNP_LPI_RUN LPR where LPI."+INST_ID+" = LPR."+INST_ID+")";

    
	/**
	 * The {0} slot in this and the following purge statements is filled by MessageFormat or by
	 * replaceParamWithSubquery with a subquery or an id list.
	 */
	public static final String QUERY_PURGE_PARAM_LPR = "DELETE FROM SNP_PARAM_LPI_RUN"+
    " "+WHERE+" EXISTS ({0})";
	
	public static final String QUERY_PURGE_LOCK = "delete from SNP_LOCK "+
		"where LOCK_ID in ({0})";
	
	public static final String QUERY_PURGE_LPI_STEP_VAR = "DELETE FROM SNP_LPI_STEP_VAR "+
		    WHERE+" "+INST_ID+" in ({0})";
	
	public static final String QUERY_PURGE_LPI_STEP = "DELETE FROM SNP_LPI_STEP "+
		    "where "+INST_ID+" in ({0})";
	
	/**
	 * Parent and exception step links are nulled first, so SNP_LPI_STEP rows that reference each
	 * other can be deleted by QUERY_PURGE_LPI_STEP.
	 */
	public static final String UPDATE_LPI_STEP_FK_IN = UPDATE+" SNP_LPI_STEP "+
			SET+" "+PAR_I_LP_STEP+"=null,"+I_LP_STEP_EXCEPT+"=null "+
			WHERE+" "+INST_ID+" in ({0})"; 
	
	/**
	 * The text rows referenced from SNP_LPI_VAR are selected through SNP_LPI_VAR, so this and
	 * QUERY_PURGE_TXT_SQL_LPI_VAR must run before QUERY_PURGE_LPI_VAR deletes those rows.
	 */
	public static final String QUERY_PURGE_HDR_TXT_DESC_LPI_VAR = 
    	"delete from SNP_EXP_TXT_HEADER "+
    	"where I_TXT in (select I_TXT_DESC from SNP_LPI_VAR where "+INST_ID+" in ({0}))";
	
	public static final String QUERY_PURGE_TXT_SQL_LPI_VAR = 
		    "delete from SNP_EXP_TXT "+
		    "where I_TXT in (select I_TXT_SQL from SNP_LPI_VAR where "+INST_ID+" in ({0}))";
	
	public static final String QUERY_PURGE_LPI_VAR = 
		    "delete from SNP_LPI_VAR "+
		    "where "+INST_ID+" in ({0})";
	
	/**
	 * This reads I_TXT_DESC through SNP_LP_INST, so it must run before QUERY_PURGE_LP_INST.
	 */
	public static final String QUERY_PURGE_HDR_TXT_DESC_LP_INST = 
		    "delete from SNP_EXP_TXT_HEADER "+
		    "where I_TXT in (select I_TXT_DESC from SNP_LP_INST where "+INST_ID+" in ({0}))";
	
	public static final String QUERY_PURGE_LP_INST = 
		    "delete from SNP_LP_INST "+
		    "where "+INST_ID+" in ({0})";

	// Replaces every ":paramName" occurrence in the query with the given subquery.
	public static String replaceParamWithSubquery(String query, String paramName, String subQuery) {
		// The match is a plain prefix, so ":NB_RUN" also matches the start of a longer name such
		// as ":NB_RUN_X" and replaces it in part.
		String paramPattern = ":"+paramName;
		StringBuilder sb = new StringBuilder (query);
		int paramPatternIndex = sb.indexOf (paramPattern);
		final int paramPatternLen = paramPattern.length();
		final int subQueryLen = subQuery.length();
		// The loop stops on index 0 as well as -1, so a match at the very start of the query is
		// never replaced; every query here begins with a keyword, so the first ":" is always past
		// index 0.
		while (paramPatternIndex > 0) {
			sb.replace(paramPatternIndex, paramPatternIndex + paramPatternLen, subQuery);
			// The search resumes after the inserted subquery, so a ":paramName" inside the
			// subquery itself is never replaced again and cannot cause an endless loop.
			paramPatternIndex = sb.indexOf(paramPattern, paramPatternIndex + subQueryLen);
		}
		return sb.toString();
	}
	
	// Replaces each '?' placeholder in order with the given parameters; their count must match.
	public static String getSql(String query, String ... params) {
		// Parameters are inserted verbatim with no escaping; callers wrap string values with
		// quote() or pass nullValue().
		StringBuilder sb = new StringBuilder(query);
		int index = query.indexOf('?');
		int i = 0;
		// As in replaceParamWithSubquery, a '?' at index 0 ends the loop without being replaced.
		while (index > 0) {
			// Running out of parameters is detected before any value is read, so no array index
			// error can escape; the message reports the count that was passed.
			if (i >= params.length) {
				throw new IllegalArgumentException("Too few parameters passed in ( " + params.length + " ).");
			}
			String value = params[i++];
			sb.replace(index, index + 1, value);
			// The search skips past the inserted value, so a '?' inside a parameter value is left
			// as is and is not taken for the next placeholder.
			index = sb.indexOf("?", index + value.length());
		}
		// Leftover parameters after the last placeholder are an error. For example, two '?' with
		// three parameters throws "Too many".
		if (i < params.length) {
			throw new IllegalArgumentException("Too many parameters passed in ( " + params.length + " ).");
		}
		return(sb.toString());
	}

	/**
	 * The argument is wrapped in single quotes as is, without doubling any quote it contains. For
	 * example, abc becomes 'abc'. A null argument throws on arg.length().
	 */
	public static String quote (String arg) {
		// The capacity is the argument length plus the two quote characters.
		StringBuilder sb = new StringBuilder (arg.length() + 2);
		sb.append('\'').append(arg).append('\'');
		return(sb.toString());
	}

	/**
	 * This returns the bare SQL keyword null, unquoted, for use as a getSql parameter.
	 */
	public static String nullValue () {
		return(NULL_VALUE);
	}

	/**
	 * In the MessageFormat pattern, {0} receives "as" and {1} receives the alias derived from
	 * mainQuery. For QUERY_PURGE_GET_ATTACH_SESS, {0} is the EXISTS subquery and {1} sits before
	 * T1.
	 */
	public static String substituteTablename(String mainQuery, String query, String as) {
		// MessageFormat treats single quotes in the pattern as escape characters, so a pattern
		// that holds SQL string literals would lose its quotes; the purge patterns passed here
		// contain none.
		String sql = MessageFormat.format(query, as, getAlias(mainQuery));
		return(sql);
	}

	/**
	 * The alias is taken from whitespace-split tokens. For UPDATE it is the second token, for
	 * example "SNP_SESSION" in "UPDATE SNP_SESSION SET ...". For DELETE it is the third, the table
	 * after FROM. For SELECT it is always the literal T1, which matches the "T1" alias used in the
	 * purge selects.
	 */
	public static String getAlias(String query) {
		String alias = null;
		if(query == null) {
			throw new NullPointerException("getAlias: input cannot be null");
		}
		// The query is split on single spaces only, so double spaces yield empty tokens and can
		// shift the table position. The DELETE form therefore needs exactly one space between
		// DELETE, FROM and the table name.
		String[] tokens = query.split(" ");
		// At least three tokens are required before the keyword is inspected, so tokens[2] for
		// DELETE is always present.
		if(tokens.length < 3) {
			throw new IllegalArgumentException("getAlias: input cannot be null : " + query);
		}
		// Only the first token is upper-cased, which lets a lowercase "delete from ..." still
		// match.
		tokens[0] = tokens[0].toUpperCase();
		if(UPDATE.equals(tokens[0])) {
			alias = tokens[1];
		} else if("DELETE".equals(tokens[0])) {
			alias = tokens[2];
		} else if(SELECT.equals(tokens[0])) {
			alias="T1";
		} else {
			throw new IllegalArgumentException("getAlias: query must be one of UPDATE, DELETE or SELECT : " + query);
		}		
		return(alias);
	}
}
