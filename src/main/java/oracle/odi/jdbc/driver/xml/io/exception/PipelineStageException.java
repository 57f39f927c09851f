package oracle.odi.jdbc.driver.xml.io.exception;

/**
 *  This is a root runtime exception for any exceptions caused while processing IO in the IO pipeline
 */
public class PipelineStageException extends RuntimeException
{
    /**
     * Unchecked, so stages can throw it from methods that do not declare checked exceptions.
     */
    public PipelineStageException ()   
    {
    }

    public PipelineStageException (String message)
    {
        super (message);
    }

    public PipelineStageException (Throwable cause)
    {
        super (cause);
    }

    public PipelineStageException (String message, Throwable cause)
    {
        super (message, cause);
    }
   
}
