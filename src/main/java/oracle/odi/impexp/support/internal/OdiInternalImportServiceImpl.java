/*
 * Exposes setters that overwrite the import event manager and repository coherence check callback
 * inherited from ImportServiceImpl, so both can be swapped after construction.
 */
package oracle.odi.impexp.support.internal;

import com.torrorix.dwg.ICheckImportRepCoherenceCallback;
import com.torrorix.dwg.ImportEventManager;

import oracle.odi.core.OdiInstance;
import oracle.odi.impexp.support.ImportServiceImpl;

public class OdiInternalImportServiceImpl extends ImportServiceImpl
{

    public OdiInternalImportServiceImpl(OdiInstance pOdiInstance)
    {
        super(pOdiInstance);
    }

    public void setImportEventManager(ImportEventManager pImportEventManager)
    {
        // No null check is made here, so passing null sets the inherited field to null.
        this.mImportEventManager = pImportEventManager;
    }

    public void setCheckImportRepCoherenceCallback(ICheckImportRepCoherenceCallback pCheckImportRepCoherenceCallback)
    {
        this.mCheckImportRepCoherenceCallback = pCheckImportRepCoherenceCallback;
    }

}
