package oracle.odi.runtime.agent.execution;

/**
 * Interface for Base Behavior of execution units.
 */
public interface IExecInfo {

  /**
   * Error code constants shared by execution units.
   */
  public static final int SNPS_FORCE_ERRCODE = 8000;
  public static final String NON_SQL_ERRCODE = "7000";
  public static final int SNPS_NNOMAXERR_CODE = 1;
  public static final int SNPS_COLLMAXERR_CODE = 2;

  /**
   * Returns the identifier of this execution unit.
   *
   * @return The identifier of this execution unit.
   */
  String getId();

  Status getStatus();

  String getReturnCode();

  String getErrorMessage();

  /**
   * Sets the status for this execution unit.
   *
   * @param pStatus
   */
  void setStatus(Status pStatus);

  void setErrorMessage(String pErrorMessage);

  void setReturnCode(String pReturnCode);

  /**
   * Sets the number of insert statement for the cumulative interface results.
   *
   * @param pNbIns The number of insert statement.
   */
  void setNbIns(long pNbIns);

  long getNbIns();

  /**
   * Sets the number of update statement for the cumulative interface results.
   *
   * @param pNbUpd The number of update statement.
   */
  void setNbUpd(long pNbUpd);

  long getNbUpd();

  /**
   * Sets the number of delete statement for the cumulative interface results.
   *
   * @param pNbDel The number of delete statement.
   */
  void setNbDel(long pNbDel);

  long getNbDel();

  /**
   * Sets the number of row handled for the current step log.
   *
   * @param pNbRow The number of row handled.
   */
  void setNbRow(long pNbRow);

  long getNbRow();

  /**
   * Sets the number of row in error for the current step log.
   *
   * @param pNbErr The number of row in error.
   */
  void setNbErr(long pNbErr);

  long getNbErr();

}
