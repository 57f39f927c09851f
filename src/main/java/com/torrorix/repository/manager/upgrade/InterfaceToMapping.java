package com.torrorix.repository.manager.upgrade;

import oracle.odi.core.OdiInstance;
import oracle.odi.setup.IRepositoryUpgradeCallback;

/**
 * Converts the interfaces of a work repository older than
 * RepositoryVersions.INTERFACE_TO_MAPPING_VERSION into mappings during its upgrade. The
 * conversion is not available: the upgrade reports it as failed.
 */
public class InterfaceToMapping {

    private InterfaceToMapping() {
    }

    /**
     * @throws UnsupportedOperationException always: the conversion of interfaces into mappings is
     *         not available.
     */
    public static void convertAllInterfaces(OdiInstance pOdiInstance, boolean pIs11gCompatible,
            IRepositoryUpgradeCallback pUpgradeCallback) {
        throw new UnsupportedOperationException("The conversion of interfaces into mappings is not available");
    }
}
