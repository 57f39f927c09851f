package com.torrorix.dwg;

/**
 * Asked during an export whether the user cancelled it.
 */
public interface IExportCoherenceCallback extends ICancellableEventCallBack {
}
