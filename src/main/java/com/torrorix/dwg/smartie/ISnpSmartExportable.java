package com.torrorix.dwg.smartie;

/**
 * Marks the repository objects that smart export can export with their dependencies.
 */
public interface ISnpSmartExportable {
}
