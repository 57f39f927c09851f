package oracle.odi.jdbc.driver.xml.io;

/**
 * 
 * It represents those pipeline stages that provides output to xml output pipeline.
 */
public interface IOutputProviderPipelineStage<T,S> extends IPipelineStage
{
    /**
     * Produces output from the given source and passes it to the next stage.
     */
    public T provideOutput(S source) throws Exception;
}
