package oracle.odi.jdbc.drivers.common.pipeline.api;

import java.io.IOException;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.logging.Logger;

import oracle.odi.jdbc.drivers.common.pipeline.StageConstants;
import oracle.odi.logging.OdiLevels;

/**
 * Major Interface for the logic of all the Output and Input Stage. A stage can be of 4 types:
 * <table>
 * <tr>
 * <th>Stream and Stage Type</th>
 * <th></th>
 * </tr>
 * <tr>
 * <td>STREAM_TERMINAL_IN</td>
 * <td>This can be used when you are bring the data ODI from starting point of some source which can
 * be pure text, chunk, CSV, XML, JSON.</td>
 * </tr>
 * <tr>
 * <td>STREAM_TERMINAL_OUT</td>
 * <td>This can be used if you want Your output Stage to be the end of the stream Sources and it can
 * be ODI, Python, Native and any other third part or else.</td>
 * </tr>
 * <tr>
 * <td>STREAM_JN_IN</td>
 * <td>This can be used if you want to read data from the inputstream set by the CTAS or any DML
 * operation.</td>
 * </tr>
 * <tr>
 * <td>STREAM_JN_OUT</td>
 * <td>This can be used if you want to get the inputstream from upstream operation and not from the
 * DML or CTAS one and post this either fetch and execute it as part of other JDBC api.</td>
 * </tr>
 * </table>
 * 
 */
public abstract class Stage
{
  /** Varaible to hold the Stage properties. */
  private Properties mStageProperties;

  /** Variable to hold the Dataserver properties. */
  private Properties mDataserverProperties;

  /** Variable to hold the Dataserver jdbc url. */
  private String mDataserverJdbcUrl;

  /** Variable to hold the logger. */
  private Logger mLogger;

  /** Variable to hold the debug location. */
  private String mDebugLocation;

  /** Variable to hold the debug encoding location. */
  private String mDebugEncoding;

  /** Variable to hold the java encoding mode. */
  private String mJavaEncoding;

  /** Variable to hold the Stage name. */
  private String mStageName;

  /** Variable to hold the adjacent stage; it is never set. */
  private Stage mNextDecorator;

  /**
   * Constructor which will be invoked by all the stages. The debug encoding and the stage name are
   * stored as given.
   * 
   * @param pStageProperties The properties of the stage.
   * @param pDataserverUrl The jdbcUrl of the dataserver.
   * @param pDataserverProperties The properties of the dataserver.
   * @param pJavaEncoding The java encoding mode.
   * @param pLogger The Logger object of the JVM.
   * @param pDebugLocation The Debug location of the JVM.
   * @param pDebugEncoding The encoding mode of the debug location file.
   * @param pStageName The name of the stage.
   */
  Stage(Properties pStageProperties, String pDataserverUrl, Properties pDataserverProperties,
      String pJavaEncoding, Logger pLogger, String pDebugLocation, String pDebugEncoding,
      String pStageName)
  {
    // pDebugEncoding and pStageName are stored, so getDebugEncoding and getStageName return
    // them.
    this.mStageProperties = pStageProperties;
    this.mDataserverJdbcUrl = pDataserverUrl;
    this.mDataserverProperties = pDataserverProperties;
    this.mLogger = pLogger;
    this.mDebugLocation = pDebugLocation;
    this.mDebugEncoding = pDebugEncoding;
    this.mStageName = pStageName;
    this.mJavaEncoding = pJavaEncoding;
  }

  /**
   * Getter method to get the property of the Stage.
   * 
   * @return Property list of the Stage.
   */
  public Properties getStageProperties()
  {
    return this.mStageProperties;
  }

  /**
   * Getter method to get the JDBC Url of the Stage.
   * 
   * @return jdbcUrl of the Stage.
   */
  public final String getJdbcUrl()
  {
    return this.mDataserverJdbcUrl;
  }

  /**
   * Getter method to get the Dataserver property.
   * 
   * @return Properties of the Dataserver.
   */
  public final Properties getJdbcProperties()
  {
    return this.mDataserverProperties;
  }

  /**
   * Getter method to get the Debug location.
   * 
   * @return Debug location.
   */
  public final String getDebugLocation()
  {
    return this.mDebugLocation;
  }

  /**
   * Getter method to get the Debug file enocding mode.
   * 
   * @return The Debug file Encoding mode.
   */
  public final String getDebugEncoding()
  {
    return this.mDebugEncoding;
  }

  /**
   * Getter method to get the Logger object of the Stage.
   * 
   * @return The Logger object of the stage.
   */
  public final Logger getLogger()
  {
    return this.mLogger;
  }

  /**
   * Getter method to get the JavaEncoding mode of the Stage.
   * 
   * @return The JavaEncoding mode of the stage.
   */
  public final String getJavaEncoding()
  {
    return this.mJavaEncoding;
  }

  /**
   * Getter method to get the Thread Pool executor service for future use.
   * 
   * @return The Thread Pool for future .
   */
  public final ExecutorService getThreadsSource()
  {
    // Returns the pool owned by the StageConstants singleton, so every stage shares it; closing a
    // stage must not shut it down.
    return StageConstants.getInstance().getExecutorService();
  }

  /**
   * Get method to get type of Strem and Stage.
   * 
   * @see StageConstants.StageTypeDefinition
   * @return Types of Stage.
   */
  public abstract StageConstants.StageTypeDefinition getStageType();

  /**
   * Will be used to for closing the resources which have been created as part of creating this
   * object.
   * 
   * @throws IOException
   */
  public abstract void close() throws IOException;

  /**
   * In case of more than 1 Stage connected, this method will ensure to call the close of all the
   * stage connected and have ref to it.
   * 
   * @throws IOException
   */
  public final void closeConnectedStage() throws IOException
  {
    // Nothing in this class assigns mNextDecorator, so this branch runs only if a
    // subclass-independent path sets it, which the shown code never does; as written the method
    // does nothing.
    if (mNextDecorator != null)
    {
      // Logs the stage name.
      this.getLogger().log(OdiLevels.FINER, "Closing next or previous from " + getStageName());

      // Closes only the immediate neighbour; any further stages depend on that stage's own close.
      mNextDecorator.close();
    }
  }

  /**
   * Getter method to get the name of the stage.
   * 
   * @return Name of the stage.
   */
  public final String getStageName()
  {
    // Set by the constructor.
    return this.mStageName;
  }
}
