package com.torrorix.dwg;

/**
 * Marks an entity stored in the work repository (execution part).
 */
public interface IDwgExecPersistableEntity {
}
