package com.torrorix.dwg;

/**
 * Marks a first class repository object (one exported, imported and versioned on its own).
 */
public interface ISnpFCO {
}
