package oracle.odi.domain.runtime.session;

/**
 * Each constant maps to a one-letter code through getPersistedValue. The codes must stay unique,
 * and existing ones must not change, because they are what gets stored.
 */
public enum TaskType
{
    /** Integration task*/
    INTEGRATION( "J" ),
    /** Loading task */
    LOADING( "C" ),
    /** Reverse task */
    REVERSE( "R" ),
    /** Variable task */
    VARIABLE( "V" ),
    /** Procedure task (defined by a scenario of procedure) */
    PROCEDURE( "S" ),
    /** On connect task */
    ON_CONNECT( "O" ),
    /** On disconnect task */
    ON_DISCONNECT( "D" ),
    /** Serial parent task (defined by a serial loop or a case) */
    SERIAL_PARENT( "L" ),
    /** Parallel parent task (defined be a parallel loop or a case)  */
    PARALLEL_PARENT( "P" ),

    /** taskType value saving owb session tasks,
     * The value for TaskType for OWB source 
     */
    OWB_TASK( "W" );

    /**
     * Set once by the constructor; no setter exists.
     */
    private String persistedValue;

    TaskType(String persistedValue
    )
    {
        this.persistedValue = persistedValue;
    }

    public String getPersistedValue( )
    {
        return persistedValue;
    }
}
