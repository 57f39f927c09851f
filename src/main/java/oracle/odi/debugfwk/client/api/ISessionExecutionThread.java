package oracle.odi.debugfwk.client.api;

import java.util.List;

/**
 * ISessionExecutionThread represents a thread scope that wraps around a session start-stop context.
 */
public interface ISessionExecutionThread extends IExecutionThread {

    /**
     * Frame queries need the thread to be in a compatible state, typically suspended, or they
     * throw IncompatibleThreadStateException.
     */
    public int frameCount() throws IncompatibleThreadStateException;


    /**
     * The index runs from zero up to one less than frameCount.
     */
    public IExecutionStage frame(int index) throws IncompatibleThreadStateException;

    public List<IExecutionStage> frames() throws IncompatibleThreadStateException;


}
