package com.torrorix.dwg;

/**
 * A repository object that can be deleted from the repository (see DwgObject.delete()).
 */
public interface DwgDeleteObjectDb {
}
