package oracle.odi.runtime.agent.execution.event;

import com.torrorix.dwg.dbobj.SnpSessStepLv;
import com.torrorix.dwg.dbobj.SnpStepLog;
import com.torrorix.dwg.dbobj.SnpVarSess;
import com.torrorix.sql.DbFloat;
import com.torrorix.sql.DbInt;
import com.torrorix.sql.SnpsParam;
import com.torrorix.sql.SnpsQuery;
import com.torrorix.sql.SnpsQueryException;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;

import oracle.odi.agent.logging.AgentLogger;
import oracle.odi.core.exception.OdiRuntimeException;
import oracle.odi.oozie.util.OdiOozieProperties;
import oracle.odi.runtime.agent.execution.ISessionStepContext;
import oracle.odi.runtime.agent.execution.ISessionTaskContext;

/**
 * This is a step callback implementation.
 * At the beginning of a step, it sets the start value in SNP_SESS_STEP_LV for the stored Variables.
 * At the end of a step, it updates the end value of the variables that changed.
 */
public class VariableTracker extends AbstractExecutionEventTracker implements IStepEventCallback {

	private static final String UNSUPPORTED_STEP_EVENT_METHOD_ERROR = "Method not supported for IStepEventCallback.";

	private static final String NUMERIC_TYPE = "N";
	private static final String ALPHANUMERIC_TYPE = "A";
	private static final String TEXT_TYPE = "T";
	private static final String DATE_TYPE = "D";

	private Map<String, String> mBeginStepVarValueLst = new LinkedHashMap<String, String>();

	public VariableTracker(ExecutionEventDispatcher pExecEventDispatcher) {
		super(pExecEventDispatcher);
	}

	/**
	 * This method is not supported in the IStepEventCallback.
	 */
	public void onBeginFirstTask(ISessionTaskContext pTask) {
		throw new UnsupportedOperationException(UNSUPPORTED_STEP_EVENT_METHOD_ERROR);
	}

	/**
	 * This method is not supported in the IStepEventCallback.
	 */
	protected void handleBeginFirstTask(ISessionTaskContext pTask) {
		throw new UnsupportedOperationException(UNSUPPORTED_STEP_EVENT_METHOD_ERROR);
	}

	/**
	 * This method is not supported in the IStepEventCallback.
	 */
	public void onBeginTask(ISessionTaskContext pTask) {
		throw new UnsupportedOperationException(UNSUPPORTED_STEP_EVENT_METHOD_ERROR);
	}

	/**
	 * This method is not supported in the IStepEventCallback.
	 */
	protected void handleBeginTask(ISessionTaskContext pTask) {
		throw new UnsupportedOperationException(UNSUPPORTED_STEP_EVENT_METHOD_ERROR);
	}

	/**
	 * This method is not supported in the IStepEventCallback.
	 */
	public void onEndTask(ISessionTaskContext pTask) {
		throw new UnsupportedOperationException(UNSUPPORTED_STEP_EVENT_METHOD_ERROR);
	}

	/**
	 * This method is not supported in the IStepEventCallback.
	 */
	protected void handleEndTask(ISessionTaskContext pTask) {
		throw new UnsupportedOperationException(UNSUPPORTED_STEP_EVENT_METHOD_ERROR);
	}

	/**
	 * This is left empty on purpose: the first step needs no handling beyond what handleBeginStep
	 * already does.
	 */
	@Override
	protected void handleBeginFirstStep(ISessionStepContext pStep) {
	}
	
	@Override
	public void onBeginStep(ISessionStepContext pStep) {
		
		//If the last execution was restarted, delete the variable log data of this step in SNP_SESS_STEP_LV
		//before logging it again, as the updates only match on SESS_NO, NNO and NB_RUN.
		if(!getSession().isLastExecutionRestarted()){
			super.onBeginStep(pStep);
			return;
		}

		try {
			// The rows are deleted before super.onBeginStep so that the inserts made in
			// handleBeginStep do not sit next to stale rows with the same SESS_NO, NNO and NB_RUN.
			deleteSessStepLv(pStep);
		}
		catch (Exception e) {
			AgentLogger.log(Level.FINE, e.getMessage(), e);
			throw new OdiRuntimeException(e);
		}
		
		super.onBeginStep(pStep);
	}

	@Override
	protected synchronized void handleBeginStep(ISessionStepContext pStep) {
		
		for(SnpVarSess varSess : getSession().getVarLst()){
			
			// Only a store flag equal to "N" skips a variable. Any other flag, including null, is
			// tracked.
			if("N".equals(varSess.getIndStore())){
				continue; // skip variables that are not stored
			}
			
			//Get variable current value
			String nameKey = varSess.getVarName();
			String value = null;
			try{
				// If the value cannot be read, the error is logged and the start value is recorded
				// as null. The row is still inserted below.
				value = varSess.isHaveValue() ? varSess.getValueAsString() : null;
			}
			catch(Exception e){
				AgentLogger.log(Level.FINE, e.getMessage(), e);
			}
			
			// Entries are keyed by variable name, so a repeated name keeps only the value read
			// last.
			mBeginStepVarValueLst.put(nameKey, value);
			
			//Insert data in SNP_SESS_STEP_LV table
			try{
				insertSessStepLv(pStep, varSess);
			}
			catch (Exception e) {
				AgentLogger.log(Level.FINE, e.getMessage(), e);
				throw new OdiRuntimeException(e);
			}
		}
	}

	@Override
	protected synchronized void handleEndStep(ISessionStepContext pStep){
		
		//making a copy of start values into end values, some of var_value may doesnt change this will not change anything in status and end values
		try{
			// This first copies every start column into its end column for this step run, so a
			// variable that does not change still ends with an end value equal to its start value.
			// Only the variables that changed are then overwritten below.
			updateSessStepLvEndValuesWithStartValues(pStep);
		}
		catch(Exception e){
			AgentLogger.log(Level.FINE, e.getMessage(), e);
			throw new OdiRuntimeException(e);
		}
		
		for(SnpVarSess varSess : getSession().getVarLst()){
				
			//Get variable current Value
			String nameKey = varSess.getVarName();
			
			//check if this variable is logged for this step.
			if(!mBeginStepVarValueLst.containsKey(nameKey)){
				continue;
			}
			
			// Each name is taken out of the map the first time it is seen, so if the session list
			// holds the same name twice, only the first entry is compared and updated.
			String oldValue = mBeginStepVarValueLst.remove(nameKey);	//Removed so that a repeated variable is only handled once.
			String newValue = null;
			try{
				newValue = varSess.isHaveValue() ? varSess.getValueAsString() : null;
			}
			catch(Exception e){
				AgentLogger.log(Level.FINE, e.getMessage(), e);
			}
	
			// A value that goes from null to null counts as unchanged; any other pair is compared
			// with equals, so a null end value after a non-null start value counts as a change.
			boolean changed = oldValue == null ? newValue != null : !oldValue.equals(newValue);
			if (changed){
				//Update end value
				try{
					updateSessStepLvEndValue(pStep, varSess);
				}
				catch(Exception e){
					AgentLogger.log(Level.FINE, e.getMessage(), e);
					throw new OdiRuntimeException(e);
				}
			}
		}
		
		// The map is cleared so that values from this step, including those of variables left
		// unmatched, are not carried into the next step.
		mBeginStepVarValueLst.clear();
	}

	private int deleteSessStepLv(ISessionStepContext pStep)
			throws SnpsQueryException, SQLException {

		SnpsQuery query = new SnpsQuery();

		try {

			query.setDbConnection(pStep.getRepositoryConnection()
					.getConnectConnection());

			String sql = "delete from SNP_SESS_STEP_LV where SESS_NO=:SESS_NO and NNO=:NNO and NB_RUN=:NB_RUN";

			query.setSqlTxt(sql);

			SnpStepLog stepLog = pStep.getCurrentExecutionStepLog();

			query.addParam(new SnpsParam(stepLog.getSessNo(), Types.NUMERIC,
					"SESS_NO"));
			query.addParam(new SnpsParam(stepLog.getNno(), Types.NUMERIC,
					"NNO"));
			query.addParam(new SnpsParam(stepLog.getNbRun(), Types.NUMERIC,
					"NB_RUN"));

			return query.executeUpdate();

		} finally {

			query.close();

		}
	}

	private void insertSessStepLv(ISessionStepContext pStep, SnpVarSess varSess) throws Exception {

		SnpSessStepLv lv = new SnpSessStepLv(pStep.getSecurityToken());
		lv.setRepositoryConnection(pStep.getRepositoryConnection());
		lv.setSecurityConnection(pStep.getSecurityConnection());
		
		SnpStepLog stepLog = pStep.getCurrentExecutionStepLog();
		lv.setSessNo(stepLog.getSessNo());
		lv.setNno(stepLog.getNno());
		lv.setNbRun(stepLog.getNbRun());
		lv.setSbNo(stepLog.getSbNo());
		lv.setVarName(varSess.getVarName());

		// This overwrites the SB_NO taken from the step log two lines above, so the value from the
		// step context is the one that is stored.
		lv.setSbNo(pStep.getSbNo());
		
		String varType = varSess.getVarDatatype();

		// When the variable has no value, or its datatype is not one of the four codes, every
		// start column is left unset.
		if(varSess.isHaveValue()) {
			
			if(NUMERIC_TYPE.equals(varType)) {
				//TODO is it correct to convert to Long?
				DbFloat dbFloat = (DbFloat) varSess.getValue();
				// The NUMERIC value is rounded to a whole number through a double before it is
				// logged, for example 2.5 is stored as 3 and -2.5 as -2. Digits beyond double
				// precision are lost.
				DbInt num = dbFloat == null || dbFloat.getBigDecimal() == null ? null : new DbInt(Math.round(dbFloat.getBigDecimal().doubleValue()));
				lv.setStartNumValue(num);
				
			} else if(DATE_TYPE.equals(varType)) {
				lv.setStartDateValue((Timestamp) varSess.getValue());
			
			} else if(ALPHANUMERIC_TYPE.equals(varType)) {
				lv.setStartShortValue((String) varSess.getValue());
			
			} else if(TEXT_TYPE.equals(varType)) {
				lv.setStartLongValue((String) varSess.getValue());
			}
		}
		
		//If it is executing under oozie, insert information in hdfs rather into repository
		if (getSession().isOozieExecution()) {
			String varLogFileName = getOozieLogFileUtil().buildOozieVarLogFilenameCreate(stepLog);
			OdiOozieProperties.persistDwgObjectInHDFS(lv, OdiOozieProperties.getCurrentLogFileLocation() + "/" + varLogFileName, true);
		} else {
			lv.insert();
		}
	}
	
	private int updateSessStepLvEndValuesWithStartValues(ISessionStepContext pStep) throws SnpsQueryException, SQLException {
		SnpsQuery query = new SnpsQuery();

		try {

			query.setDbConnection(pStep.getRepositoryConnection()
					.getConnectConnection());

			String sql = "update SNP_SESS_STEP_LV set END_NUM_VALUE = START_NUM_VALUE, END_DATE_VALUE = START_DATE_VALUE, END_SHORT_VALUE = START_SHORT_VALUE, END_LONG_VALUE = START_LONG_VALUE where SESS_NO=:SESS_NO and NNO=:NNO and NB_RUN=:NB_RUN";

			query.setSqlTxt(sql);
			
			SnpStepLog stepLog = pStep.getCurrentExecutionStepLog();
			
			query.addParam(new SnpsParam(stepLog.getSessNo(), Types.NUMERIC, "SESS_NO"));
			query.addParam(new SnpsParam(stepLog.getNno(), Types.NUMERIC, "NNO"));
			query.addParam(new SnpsParam(stepLog.getNbRun(), Types.NUMERIC, "NB_RUN"));

			return query.executeUpdate();

		} finally {

			query.close();

		}
	}

	private int updateSessStepLvEndValue(ISessionStepContext pStep, SnpVarSess varSess) throws Exception {
		
		//If it is executing under oozie, rebuild the data and insert information in hdfs rather into repository
		if (getSession().isOozieExecution()) {
			updateSessStepLvEndValueForOozie(pStep, varSess);
			// Under Oozie nothing is updated in the repository, so zero rows are reported.
			return 0;
		}
		
		String colSetClause = null;
		SnpsParam colParam = null;
		
		String varType = varSess.getVarDatatype();

		// If the variable has no value, or its type is not one of N, D, A or T, every end column
		// is set to null.
		if(varSess.isHaveValue()) {
			
			if(NUMERIC_TYPE.equals(varType)) {
				colSetClause = "END_NUM_VALUE=:END_NUM_VALUE";
				//TODO is it correct to convert to Long?
				DbFloat dbFloat = (DbFloat) varSess.getValue();
				DbInt num = dbFloat == null || dbFloat.getBigDecimal() == null ? null : new DbInt(Math.round(dbFloat.getBigDecimal().doubleValue()));
				colParam = new SnpsParam(num, Types.NUMERIC, "END_NUM_VALUE");
				
			} else if(DATE_TYPE.equals(varType)) {
				colSetClause = "END_DATE_VALUE=:END_DATE_VALUE";
				colParam = new SnpsParam(varSess.getValue(), Types.TIMESTAMP, "END_DATE_VALUE");
			
			} else if(ALPHANUMERIC_TYPE.equals(varType)) {
				colSetClause = "END_SHORT_VALUE=:END_SHORT_VALUE";
				colParam = new SnpsParam(varSess.getValue(), Types.VARCHAR, "END_SHORT_VALUE");
			
			} else if(TEXT_TYPE.equals(varType)) {
				colSetClause = "END_LONG_VALUE=:END_LONG_VALUE";
				colParam = new SnpsParam(varSess.getValue(), Types.VARCHAR, "END_LONG_VALUE");
			}
		}
		if(colSetClause == null) {
			colSetClause = "END_NUM_VALUE=:END_NUM_VALUE, END_DATE_VALUE=null, END_SHORT_VALUE=null, END_LONG_VALUE=null";
			colParam = new SnpsParam((DbInt) null, Types.NUMERIC, "END_NUM_VALUE");
		}
		
		SnpsQuery query = new SnpsQuery();

		try {

			query.setDbConnection(pStep.getRepositoryConnection()
					.getConnectConnection());

			String sql = "update SNP_SESS_STEP_LV set " + colSetClause
					+ " where SESS_NO=:SESS_NO and NNO=:NNO and NB_RUN=:NB_RUN and VAR_NAME=:VAR_NAME";

			query.setSqlTxt(sql);
			
			SnpStepLog stepLog = pStep.getCurrentExecutionStepLog();
			
			// The column parameter is added first, in the same order its placeholder appears in
			// the SQL text.
			query.addParam(colParam);								
			query.addParam(new SnpsParam(stepLog.getSessNo(), Types.NUMERIC, "SESS_NO"));
			query.addParam(new SnpsParam(stepLog.getNno(), Types.NUMERIC, "NNO"));
			query.addParam(new SnpsParam(stepLog.getNbRun(), Types.NUMERIC, "NB_RUN"));
			query.addParam(new SnpsParam(varSess.getVarName(), Types.VARCHAR, "VAR_NAME"));
			
			return query.executeUpdate();

		} finally {

			query.close();

		}
	}
	
	private void updateSessStepLvEndValueForOozie(ISessionStepContext pStep, SnpVarSess varSess){
		
		// A fresh object holding only the end values is written to its own update file on HDFS.
		// The start values are not read back from the repository.
		SnpSessStepLv lv = new SnpSessStepLv(pStep.getSecurityToken());
		lv.setRepositoryConnection(pStep.getRepositoryConnection());
		lv.setSecurityConnection(pStep.getSecurityConnection());
		
		SnpStepLog stepLog = pStep.getCurrentExecutionStepLog();
		
		try{
			
			lv.setSessNo(stepLog.getSessNo());
			lv.setNno(stepLog.getNno());
			lv.setNbRun(stepLog.getNbRun());
			lv.setVarName(varSess.getVarName());
			lv.setSbNo(pStep.getSbNo());
			
			String varType = varSess.getVarDatatype();
	
			if(varSess.isHaveValue()) {
				
				if(NUMERIC_TYPE.equals(varType)) {
					//TODO is it correct to convert to Long?
					DbFloat dbFloat = (DbFloat) varSess.getValue();
					DbInt num = dbFloat == null || dbFloat.getBigDecimal() == null ? null : new DbInt(Math.round(dbFloat.getBigDecimal().doubleValue()));
					lv.setEndNumValue(num);
					
				} else if(DATE_TYPE.equals(varType)) {
					lv.setEndDateValue((Timestamp) varSess.getValue());
				
				} else if(ALPHANUMERIC_TYPE.equals(varType)) {
					lv.setEndShortValue((String) varSess.getValue());
				
				} else if(TEXT_TYPE.equals(varType)) {
					lv.setEndLongValue((String) varSess.getValue());
				}
			}
		}
		catch(Exception e){
			// The original exception is not attached to this one, so its cause and stack trace are
			// lost.
			throw new RuntimeException("Error exporting variable tracking object in oozie");
		}
		
		String varLogFileName = getOozieLogFileUtil().buildOozieVarLogFilenameUpdate(stepLog);
		OdiOozieProperties.persistDwgObjectInHDFS(lv, OdiOozieProperties.getCurrentLogFileLocation() + "/" + varLogFileName, true);
	}
	

}
