package oracle.odi.jdbc.driver.xml.io.impl;

import oracle.odi.jdbc.driver.xml.io.IPipelineStage;

/**
 * Base of the pipeline stages: holds the previous and next stages and the priority of the stage.
 */
public abstract class AbstractPipelineStage implements IPipelineStage {
    private IPipelineStage m_previous;
    private IPipelineStage m_next;
    private int m_priority;

    /**
     * Either neighbour may be null. This class sets the links and the priority only here.
     */
    public AbstractPipelineStage(IPipelineStage previous, IPipelineStage next, int priority) {
        m_previous = previous;
        m_next = next;
        m_priority = priority;
    }

    public int getPriority() {
        return m_priority;
    }

    public IPipelineStage getNext() {
        return m_next;
    }

    public IPipelineStage getPrevious() {
        return m_previous;
    }
}
