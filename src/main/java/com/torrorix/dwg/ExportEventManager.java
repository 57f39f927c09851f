package com.torrorix.dwg;

/**
 * Follows an export the user may cancel.
 */
public class ExportEventManager implements ICancellableEventManager {
}
