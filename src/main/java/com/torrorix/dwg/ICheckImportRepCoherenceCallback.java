package com.torrorix.dwg;

/**
 * Asked during an import whether the user cancelled it.
 */
public interface ICheckImportRepCoherenceCallback extends ICancellableEventCallBack {
}
