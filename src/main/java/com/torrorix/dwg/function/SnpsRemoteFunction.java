package com.torrorix.dwg.function;

/**
 * Marks the classes that an agent may instantiate and call on a remote object request.
 */
public interface SnpsRemoteFunction {
}
