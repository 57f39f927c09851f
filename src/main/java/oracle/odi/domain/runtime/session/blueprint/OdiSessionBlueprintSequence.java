/*
 * Describes a sequence owned by a session blueprint; its definition fields are inherited from
 * AbstractRuntimeSequence and filled through the public setters after construction. The link to
 * the parent blueprint sits in a value holder and is set only through a package-private method.
 * Both the composite internal id and the security container are derived from that parent, so a
 * sequence with no parent has neither.
 */
package oracle.odi.domain.runtime.session.blueprint;

import java.io.Serializable;

import oracle.odi.core.persistence.toplink.support.ValueHolderHelper;
import oracle.odi.domain.IRepositoryEntity;
import oracle.odi.domain.runtime.common.AbstractRuntimeSequence;
import oracle.odi.domain.runtime.common.IExecutableSequence;
import oracle.odi.domain.runtime.sequence.SequenceType;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * A sequence of a session blueprint, with the definition copied from the project sequence (table SNP_SEQ_SB).
 */
public final class OdiSessionBlueprintSequence extends AbstractRuntimeSequence implements IExecutableSequence {

    // Association with the parent session blueprint
    private ValueHolderInterface sessionBlueprint = new ValueHolder();

    private OdiSessionBlueprintSequence() {
    }

    /**
     * Only the name is set here; the other definition fields keep their inherited defaults until
     * the setters run.
     */
    public OdiSessionBlueprintSequence(String pName) {
        this.name = pName;
    }

    @Override
    public Serializable getInternalId() {
        // The id is the parent id plus the sequence name, once the parent has an id.
        OdiSessionBlueprint sb = getSessionBlueprint();
        // Until the parent blueprint exists and has an id, the sequence has no id of its own and
        // returns null.
        if (sb != null && sb.getSessionBlueprintId() != null) {
            // For example, blueprint 40 with sequence "SEQ_A" gives {40, "SEQ_A"}.
            return new Serializable[] { sb.getSessionBlueprintId(), name };
        }
        return null;
    }

    @Override
    public IRepositoryEntity getSecurityContainer() {
        // Security checks follow the parent blueprint; the result is null when no parent is
        // linked.
        return getSessionBlueprint();
    }

    public OdiSessionBlueprint getSessionBlueprint() {
        return (OdiSessionBlueprint) ValueHolderHelper.getValue(sessionBlueprint);
    }

    void setSessionBlueprint(OdiSessionBlueprint pOdiSessionBlueprint) {
        // Package-private, so only code in this package can attach the sequence. It sets only this
        // side of the link.
        sessionBlueprint.setValue(pOdiSessionBlueprint);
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

    public void setIncrementValue(int pIncrementValue) {
        this.incrementValue = pIncrementValue;
    }

    /**
     * A boxed Integer, so null is accepted here, unlike the int incrementValue.
     */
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
