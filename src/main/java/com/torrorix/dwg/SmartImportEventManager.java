package com.torrorix.dwg;

/**
 * Follows a smart import the user may cancel.
 */
public class SmartImportEventManager extends ImportEventManager {
}
