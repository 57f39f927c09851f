package com.torrorix.repository.manager.upgrade;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Reports the problems found when a repository is validated before its upgrade.
 */
public final class RepositoryUpgradeValidator {

    private static final Logger LOGGER = Logger.getLogger(RepositoryUpgradeValidator.class.getName());

    private RepositoryUpgradeValidator() {
    }

    /** Logs each problem. */
    public static void dumpUpgradeValidationObject(List<IUpgradeValidationObject> pList) {
        for (IUpgradeValidationObject obj : pList) {
            // Each problem is logged as its own SEVERE record, in list order.
            LOGGER.log(Level.SEVERE, obj.getMessage());
        }
    }

    /**
     * @return the descriptions of the problems, one a line
     */
    public static String getErrorMessage(List<IUpgradeValidationObject> pList) {
        StringBuilder res = new StringBuilder();
        for (IUpgradeValidationObject obj : pList) {
            // The separator goes before every message but the first, so the text has no trailing
            // newline; an empty list gives an empty string.
            if (res.length() > 0) {
                res.append('\n');
            }
            res.append(obj.getMessage());
        }
        return res.toString();
    }
}
