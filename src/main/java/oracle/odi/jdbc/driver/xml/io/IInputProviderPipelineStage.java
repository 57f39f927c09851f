package oracle.odi.jdbc.driver.xml.io;

/**
 * It represents those pipeline stages that provide source/input to xml input pipeline.
 *
 */
public interface IInputProviderPipelineStage<T, S> extends IPipelineStage {

    /**
     * This method provides input to the supplied handler.
     * 
     * @param source handler to supply the input to.
     */
    public T provideInput(S source) throws Exception;
}
