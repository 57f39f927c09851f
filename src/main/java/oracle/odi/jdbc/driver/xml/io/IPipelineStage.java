package oracle.odi.jdbc.driver.xml.io;

/**
 * ODI I/O Pipeline:
 * 
 * The concept/requirement behind introduction of I/O Pipiline is to have flexibility over 
 * different kinds of operations, to be suffixed/prefixed to normal I/O operations.
 * 
 * For example,
 * While reading from a file , we want to have certain cleansing operations of the input and 
 * that is where we can have our own kind of certain filtering operations or converting a 
 * complex file
 * to simple xml format so that it can be used by all other stages
 * 
 * While writing to a file , we want to have some domain level formatting/validations for the
 * target file and that's where other kind of opertations can be plugged.
 * 
 * Thus we would have different kinds of pipeline stages and those pipeline stages in turn can
 * be linked into input/output pipeline. One stage linked to another one knows what is next 
 * possible stage so that it can be provided input for next stage or get output from next stage
 * depending on the pipeline types. thus normal file stream would be at one end of the pipeline and
 * that sub system providing/consuming data at the other end
 * 
 * IPipeLineStage - common interface for all the pipline stages
 * IInputProviderPipelineStage - can connect to next pipeline stage and provide data(typically more towards file stream)
 * IOutputProviderPipelineStage - can connect to next pipeline stage and get data(typically more towards data collector)
 *
 */
public interface IPipelineStage
{

    /**
     * @return Priority for this stage.Each stage can have a priority , which can be
     * used to sort(put ahead) a stage from others.
     */
    public int getPriority();

    /**
     * @return Next stage in input or output cycle or null if next is not there.     
     */
    public IPipelineStage getNext();

    /**
     * @return Previous stage in input or output cycle or null if previous is not there.
     */
    public IPipelineStage getPrevious();


}
