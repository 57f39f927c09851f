package com.torrorix.dwg;

/**
 * Marks an entity stored in the work repository (design part).
 */
public interface IDwgWorkPersistableEntity {
}
