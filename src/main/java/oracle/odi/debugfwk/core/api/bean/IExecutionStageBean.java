package oracle.odi.debugfwk.core.api.bean;

import oracle.odi.debugfwk.core.ILocation;
import oracle.odi.debugfwk.core.internal.state.ICode;

/**
 * The stage id must be unique within one running artifact instance. Thread tracking keys on it, so
 * duplicate ids with different locations would merge distinct threads.
 */
public interface IExecutionStageBean
{
    /**
     * A non null / non empty string representing the ID of this beans. There should not be any collision among the execution stages for a particular executing instance of an 
     * ODI artifact. This is an expectation since threads use this and if there are duplicates with different {@link ILocation}, they might collide into two different threads.
     */
    public String getExecutionStageId();

    /**
     * Gets the location of this execution stage
     * @return
     */
    public ILocation getLocation();
    
    /**
     * gets the type of execution stage. Indicates if this is a start, end or the stage is an interaction point. 
     */
    public int getExecutionStageType();
    
    /**
     * Gets the state of this execution stage.
     * @return
     */
    public short getExecutionStageState();
    
    /*
     * Gets the mode of the debug data providers available at this stage.
     */
    public short getDebugDataProviderMode();
    
    /*
     * Get ICode on the string representation
     */
    public ICode getDebugDataInterpretedCode();

}
