package com.torrorix.timer;

import java.util.Map;

/**
 * A task factory that can be rebuilt on another agent from a map of attributes.
 */
public interface IMigratableLightTaskFactory extends ITaskFactory {

    /**
     * @return the attributes from which the factory can be rebuilt.
     */
    Map<String, String> getMigratableTaskAttributes();
}
