package oracle.odi.runtime.agent.execution;

import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpRtBrp;
import com.torrorix.dwg.dbobj.SnpStepLog;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.sql.DbInt;

import oracle.odi.runtime.agent.instrumentation.ISessionInstrumenter;

/**
 * Interface for Base Behavior of an SessionStepContext implementation.
 */
public interface ISessionStepContext {

  /**
   * Returns the Session Context.
   *
   * @return The SessionContext for this section.
   */
  ISessionContext getSessionContext();

  /**
   * Returns the session number of the session acting as current context.
   *
   * @return The qualified session number of the current session.
   */
  DbInt getSessNo();

  /**
   * Returns the session step number of the current session step.
   *
   * @return The session step number.
   */
  DbInt getNno();

  /**
   * Get the step name for this context
   *
   * @return Get the step name for this context
   */
  String getStepName();

  /**
   * Get the step type for this context
   *
   * @return Get the step type for this context
   */
  String getStepType();

  /**
   * Get the number of times this step has been executed.
   *
   * @return the number of times this step has been executed.
   */
  DbInt getNbRun();

  /**
   * Get the step number of the next step in case of OK
   *
   * @return the step number of the next step in case of OK
   */
  DbInt getOkNextStep();

  /**
   * Get the step number of the next step in case of KO
   *
   * @return the step number of the next step in case of KO
   */
  DbInt getKoNextStep();

  /**
   * Get the action after the step execution in case of OK
   *
   * @return the action after the step execution in case of OK
   */
  String getOkExit();

  /**
   * Get the action return code to set when the step execution in case of OK
   *
   * @return the action return code to set when the step execution in case of OK
   */
  String getOkExitCode();

  /**
   * Get the action after the step execution in case of KO
   *
   * @return the action after the step execution in case of KO
   */
  String getKoExit();

  /**
   * Get the action return code to set when the step execution in case of KO
   *
   * @return the action return code to set when the step execution in case of KO
   */
  String getKoExitCode();

  /**
   * Get Max retry in case of KO
   *
   * @return Max retry in case of KO
   */
  DbInt getKoRetry();

  /**
   * Get the number of second to wait before retrying in case of KO
   *
   * @return Get the number of second to wait before retrying in case of KO
   */
  DbInt getKoRetryInterv();

  /**
   * The maximum number of error before stopping this step
   *
   * @return the number of error before stopping the step
   */
  DbInt getMaxErr();

  /**
   * The maximum error percentage before stopping this step
   *
   * @return the maximum error percentage before stopping this step
   */
  String getMaxErrPrct();

  /**
   * Context code in effect for this step.
   */
  String getContextCode();

  SnpStepLog getCurrentExecutionStepLog();

  /**
   * The variable operation to perform.
   *
   * @return The variable operation to perform.
   */
  String getVarOp();

  /**
   * The variable name to process in case of operation variable step.
   *
   * @return The variable name to process.
   */
  String getVarName();

  /**
   * The variable increment to process in case of operation string set and increment.
   *
   * @return The variable increment to process.
   */
  DbInt getVarIncr();

  /**
   * The variable value to process in case of operation variable set or string set and increment.
   *
   * @return The variable value to process.
   */
  String getVarValue();

  String getGlobalId();

  String getIndLogMethod();

  boolean isRestartedStep();

  DbInt getSbNo();

  SnpRtBrp getBreakpoint();

  long getBreakpointID();
  
  /**
   * Triggers instrumentation of the given kind for this step.
   */
  void doInstrument(ISessionInstrumenter.SessionInstrumentType pInstrumentType);


  DwgConnectConnection getRepositoryConnection();


  DwgConnectConnection getSecurityConnection();


  DwgSecurityManager getSecurityToken();


}
