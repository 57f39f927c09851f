/*
 * Exposes setters that overwrite the export event manager and export coherence callback inherited
 * from ExportServiceImpl, so both can be swapped after construction.
 */
package oracle.odi.impexp.support.internal;

import com.torrorix.dwg.ExportEventManager;
import com.torrorix.dwg.IExportCoherenceCallback;

import oracle.odi.core.OdiInstance;
import oracle.odi.impexp.support.ExportServiceImpl;

public class OdiInternalExportServiceImpl extends ExportServiceImpl
{

    public OdiInternalExportServiceImpl(OdiInstance pOdiInstance)
    {
        // Initialisation is delegated entirely to the parent constructor with the given
        // OdiInstance.
        super(pOdiInstance);
    }

    public void setExportEventManager(ExportEventManager pExportEventManager)
    {
        this.mExportEventManager = pExportEventManager;
    }

    public void setExportCoherenceCallback(IExportCoherenceCallback pExportCoherenceCallback)
    {
        this.mExportCoherenceCallback = pExportCoherenceCallback;
    }

}
