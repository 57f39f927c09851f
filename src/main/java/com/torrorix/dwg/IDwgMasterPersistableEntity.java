package com.torrorix.dwg;

/**
 * Marks an entity stored in the master repository.
 */
public interface IDwgMasterPersistableEntity {
}
