/*
 * Delegates each shortcut operation to an internal implementation built from the given instance at
 * construction: materializing one shortcutable or a list of them, and de-materializing one against
 * a reference object. The wrapper keeps no other state, so results and OdiShortcutServiceException
 * pass through unchanged from the delegate.
 */
package oracle.odi.domain.shortcuts.support;

import java.util.List;

import oracle.odi.core.OdiInstance;
import oracle.odi.domain.shortcuts.IOdiShortcutService;
import oracle.odi.domain.shortcuts.IOdiShortcutable;
import oracle.odi.domain.shortcuts.OdiShortcutServiceException;

/**
 * This is just wrapper for {@link OdiInternalShortcutServiceImpl}.
 *
 */
public class OdiShortcutServiceImpl implements IOdiShortcutService {

    /**
     * Created once by the public constructor and used by every method, including close, which
     * releases it through the delegate.
     */
    private OdiInternalShortcutServiceImpl mOdiInternalShortcutServiceImpl;

    private OdiShortcutServiceImpl() {

    }

    public OdiShortcutServiceImpl(OdiInstance pOdiInstance) {
        mOdiInternalShortcutServiceImpl = new OdiInternalShortcutServiceImpl(pOdiInstance);
    }

    @Override
    public MaterializeResult materializeShortcutable(IOdiShortcutable pShortcutable, boolean pPromoteObjectsForRelease) throws OdiShortcutServiceException {
        return mOdiInternalShortcutServiceImpl.materializeShortcutable(pShortcutable, pPromoteObjectsForRelease);
    }

    public void close() {
        mOdiInternalShortcutServiceImpl.close();
    }

    @Override
    public MaterializeResult materializeShortcutables(List<IOdiShortcutable> pShortcutableList, boolean pPromoteObjectsForRelease) throws OdiShortcutServiceException{
        return mOdiInternalShortcutServiceImpl.materializeShortcutables(pShortcutableList, pPromoteObjectsForRelease);
    }

    @Override
    public IOdiShortcutable deMaterializeShortcutable(IOdiShortcutable pShortcutable, IOdiShortcutable pReferenceObject) throws OdiShortcutServiceException {
        return mOdiInternalShortcutServiceImpl.deMaterializeShortcutable(pShortcutable, pReferenceObject);
    }
}
