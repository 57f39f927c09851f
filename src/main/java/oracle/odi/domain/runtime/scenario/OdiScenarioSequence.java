/*
 * Holds a sequence owned by a scenario and kept in SNP_SEQ_SCEN. Its definition fields are set one
 * by one through the setters. Its identity and security come from the parent scenario, which the
 * package sets with setScenario.
 */
package oracle.odi.domain.runtime.scenario;

import java.io.Serializable;

import oracle.odi.domain.IRepositoryEntity;
import oracle.odi.domain.runtime.common.AbstractRuntimeSequence;
import oracle.odi.domain.runtime.common.IExecutableSequence;
import oracle.odi.domain.runtime.sequence.SequenceType;

/**
 * A sequence of a scenario, with the definition copied from the project sequence (table SNP_SEQ_SCEN).
 */
public final class OdiScenarioSequence extends AbstractRuntimeSequence implements IExecutableSequence {

    // Association with the parent scenario
    private OdiScenario scenario;

    /**
     * Leaves every field unset, the name included.
     */
    private OdiScenarioSequence() {
    }

    public OdiScenarioSequence(String pName) {
        this.name = pName;
    }

    /**
     * The id depends on the parent, so it is null until setScenario has been called and the
     * scenario has an id.
     */
    @Override
    public Serializable getInternalId() {
        // The id is the parent id plus the sequence name, once the parent has an id.
        if (scenario != null && scenario.getScenarioId() != null) {
            // The id is a two-element array: the scenario id, then the sequence name. Two
            // sequences of the same scenario therefore differ only by name.
            return new Serializable[] { scenario.getScenarioId(), name };
        }
        return null;
    }

    /**
     * Access rights are checked on the owning scenario. The result is null while no scenario is
     * set.
     */
    @Override
    public IRepositoryEntity getSecurityContainer() {
        return scenario;
    }

    public OdiScenario getScenario() {
        return scenario;
    }

    /**
     * Package-private, so only code in this package can attach a sequence to a scenario.
     */
    void setScenario(OdiScenario pOdiScenario) {
        scenario = pOdiScenario;
    }

    public void setType(SequenceType pType) {
        this.type = pType;
    }

    public void setLogicalSchemaName(String pLogicalSchemaName) {
        this.logicalSchemaName = pLogicalSchemaName;
    }

    public void setNativeSequenceName(String pNativeSequenceName) {
        this.nativeSequenceName = pNativeSequenceName;
    }

    /**
     * The increment is a primitive int and always has a value. The maximum is an Integer and may
     * be null.
     */
    public void setIncrementValue(int pIncrementValue) {
        this.incrementValue = pIncrementValue;
    }

    public void setMaxValue(Integer pMaxValue) {
        this.maxValue = pMaxValue;
    }

    public void setTableName(String pTableName) {
        this.tableName = pTableName;
    }

    public void setColumnName(String pColumnName) {
        this.columnName = pColumnName;
    }

    public void setRowFilter(String pRowFilter) {
        this.rowFilter = pRowFilter;
    }
}
