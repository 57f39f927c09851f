package oracle.odi.jdbc.driver.xml.io;

/**
 * Pipline - Defines operation for all the pipelines.
 * IPipeline - FileInputPipeline, FileOutputPipeline
 */

public abstract class Pipeline
{
    /**
     * Reference to starting stage of this Pipeline.
     */
    protected IPipelineStage m_startStage;

    /**
     * Creates new instance of Pipline
     */
    public Pipeline()
    {
    }

    /**
     * Get the Starting Stage for this Pipeline
     *
     *
     * @return Reference to first stage
     */
    public IPipelineStage getStartingStage()
    {
        // Can be null if a subclass never sets it. doProcess implementations cast it without a
        // check.
        return m_startStage;
    }
    
   /**
    * Do the processing of input/output for input/output pipeline
    * @param pParam param is used as input/output depending  upon type of pipeline
    * @return Input/Output depending upon type of pipeline
    * @throws Exception
    */
   public abstract Object doProcess(Object pParam) throws Exception;
}
