package com.torrorix.dwg.function;

/**
 * Base of the tools that run connected to the repository: the runner connects to the master
 * repository, and to a work repository when the tool needs one, before running them.
 */
public abstract class SnpsFunctionBaseRepositoryConnected extends SnpsFunctionBase {

    /**
     * @return true if the tool must be given repository connections before it runs.
     */
    public boolean isRepositoryConnectionRequired() {
        // A tool that can run without repository connections overrides this to return false.
        return true;
    }

    /**
     * @return true if the tool works on a work repository, whose name must then be known.
     */
    public boolean isWorkRepositoryNameMandatory() {
        // A tool working on a work repository overrides this to return true.
        return false;
    }
}
