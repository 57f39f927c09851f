package com.torrorix.dwg.tools;

/**
 * A tool that may go on running after its execute call returns; its runner then keeps the
 * repository connection open.
 */
public interface ISupportsAsyncExecution {

    /**
     * @return true if the current run goes on after execute returned.
     */
    boolean isAsyncExecution();
}
