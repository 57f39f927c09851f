package oracle.odi.debugfwk.core.internal.state;

import oracle.odi.debugfwk.core.debugdata.DebugDataContainer;

/**
 * This interface is used when retrieving data related to the datapeeking feature.
 */
public interface IDebugDataProvider {

    /**
     * Reports which mode this provider uses to supply data for datapeeking.
     */
    public short getDebugDataProvidingMode();
    public void executeQuery();
    /**
     * Sets the query and row limit that the next executeQuery() call uses.
     */
    public void setDataDebugParams(String query, boolean mbtRun, long maxRowsToRetrieve);
    public DebugDataContainer getResult();
    public ICode getInterpretedCode();
    
}
