package com.torrorix.dwg;

/**
 * Follows a long operation that the user may cancel (see DwgObject.checkForCancelEvent).
 */
public interface ICancellableEventManager {
}
