/*
 * Toggles the legacy id compatible mode on a master repository and on each work repository it
 * lists, doing nothing when the master already reports the requested mode.
 */
package oracle.odi.core.repository;

import com.torrorix.repository.RepositorySequenceUtils;

import oracle.odi.core.OdiInstance;

public class LegacyIdCompatibleModeSwitcher
{
    public static void switchOffLegacyIdCompatibleMode(OdiInstance inst)
    {
        switchMode(false, inst);
    }

    public static void switchOnLegacyIdCompatibleMode(OdiInstance inst)
    {
        switchMode(true, inst);
    }
    
    private static void switchMode(boolean newMode, OdiInstance inst)
    {
        boolean oldMode = inst.getMasterRepository().isLegacyIdCompatibleMode(); 
        // Only the master's stored mode is compared, so a work repository out of step with a
        // matching master is left untouched.
        if (oldMode != newMode)
        {
            RepositorySequenceUtils.clear();
            
            MasterRepository pMasterRepo = inst.getMasterRepository();
            pMasterRepo.switchLegacyIdCompatibleMode(inst, newMode);
            WorkRepository[] ws = inst.getAllWorkRepositories(pMasterRepo, true);
            for (int i = 0; i < ws.length; i++)
                ws[i].switchLegacyIdCompatibleMode(inst, newMode);
            pMasterRepo.repositoryModeChanged(oldMode, newMode);
        }
    }
}
