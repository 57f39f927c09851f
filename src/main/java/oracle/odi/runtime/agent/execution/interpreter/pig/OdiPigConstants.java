/*
 * Shared string constants for Pig exec modes, the Pig technology name, environment variable names
 * and the default job name.
 */
package oracle.odi.runtime.agent.execution.interpreter.pig;

public class OdiPigConstants {

  public static final String LOCAL_MODE = "local";
  public static final String MR_MODE = "mapreduce";
  public static final String PIG_TECH_NAME = "pig";

  public static final String HADOOP_USER_NAME = "HADOOP_USER_NAME";
  
  public static final String PIG_EXEC_TYPE = "PIG_EXEC_TYPE";
  
  public static final String ODI_PIG_JOB_NAME = "ODI_PIG";
  
}
