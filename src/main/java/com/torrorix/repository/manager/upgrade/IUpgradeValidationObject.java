package com.torrorix.repository.manager.upgrade;

/**
 * A problem found in a repository before its upgrade, that prevents the upgrade.
 */
public interface IUpgradeValidationObject {

    /**
     * @return the description of the problem
     */
    String getMessage();
}
