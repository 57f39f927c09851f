/*
 * Stores one reference found inside a WorkText: its position, the element string, a short object
 * type code, and a field for the referenced object of that type. bind(CrossRef) clears the fields
 * and then fills them from a domain CrossRef; createCrossRef goes the other way and chooses the
 * CrossRef class from the type code. bind(WorkTextCrossRef) copies all binding fields from another
 * stored ref, which WorkText uses to reuse parked instances. The composite WorkTextCrossRefId is
 * produced only when the owning text has an id and the element is set.
 */
package oracle.odi.domain.texts;

import java.io.Serializable;

import oracle.odi.domain.DomainRuntimeException;
import oracle.odi.domain.IRepositoryEntity;
import oracle.odi.domain.model.OdiColumn;
import oracle.odi.domain.project.OdiSequence;
import oracle.odi.domain.project.OdiUserFunction;
import oracle.odi.domain.project.OdiVariable;
import oracle.odi.domain.project.interfaces.TargetColumn;
import oracle.odi.domain.relational.IColumn;
import oracle.odi.domain.resources.Messages;
import oracle.odi.domain.support.AbstractRepositoryEntity;
import oracle.odi.domain.util.Assert;
import oracle.odi.domain.xrefs.AliasedColumnCrossRef;
import oracle.odi.domain.xrefs.CrossRef;
import oracle.odi.domain.xrefs.OdiSequenceCrossRef;
import oracle.odi.domain.xrefs.OdiUserFunctionCrossRef;
import oracle.odi.domain.xrefs.OdiVariableCrossRef;

import org.apache.commons.lang.builder.EqualsBuilder;

/**
 * ref to odi obj stored as String within a WorkText
 */
@SuppressWarnings("nls")
public class WorkTextCrossRef extends AbstractRepositoryEntity {
    /**
     * Owning text; it also serves as the security container and is part of equals and of the
     * composite id.
     */
    private WorkText workText;

    //pos in text
    private int position;

    /**
     * The part of the text this ref covers, starting at position.
     */
    private String element;

    //type info
    private String objectType;
    //referenced objects
    private OdiUserFunction ufunc;
    /**
     * After bind(CrossRef) only the fields for the current type are set: ufunc and technoName for
     * "F", variable for "V", sequence for "S", and alias plus col or popcol for the column types.
     */
    private String technoName;
    private OdiVariable variable;
    private TargetColumn popcol;
    private OdiColumn col;
    private String alias;
    private OdiSequence sequence;

    /**
     * Leaves objectType null, so createCrossRef throws until the ref is bound.
     */
    @SuppressWarnings("unused")
    private WorkTextCrossRef() {
    }

    /**
     * Stores every value as given, with no null checks and no check that objectType matches the
     * objects supplied.
     */
    protected WorkTextCrossRef(WorkText pWorkText, int pPosition, String pElement, String pObjectType, OdiColumn pCol, TargetColumn pPopCol,
            String pAlias, OdiUserFunction pUFunc, String pTechnoName, OdiSequence pSeq, OdiVariable pVar) {
        super();
        this.workText = pWorkText;
        this.position = pPosition;
        this.element = pElement;
        this.objectType = pObjectType;
        this.alias = pAlias;
        this.col = pCol;
        this.popcol = pPopCol;
        this.ufunc = pUFunc;
        this.variable = pVar;
        this.sequence = pSeq;
        this.technoName = pTechnoName;
    }

    /**
     * Read by WorkText when it builds parking keys.
     */
    String getObjectType() {
        return this.objectType;
    }

    /**
     * The owner must be non-null. A CrossRef subtype that bind does not handle leaves objectType
     * null, so a later createCrossRef throws.
     */
    public WorkTextCrossRef(WorkText pWorkText, CrossRef<?> pCrossRef) {
        super();
        Assert.notNull(pWorkText, "pWorkText");
        this.workText = pWorkText;

        this.bind(pCrossRef);
    }

    /**
     * Maps a CrossRef to its type code; aliased columns are checked first and coded by column
     * type. For example, a TARGET_COLUMN gives "P". An unknown column type or CrossRef class
     * throws.
     */
    public static String getObjectType(CrossRef<?> pCrossRef) {
        if (pCrossRef instanceof AliasedColumnCrossRef) {
            AliasedColumnCrossRef<?> xref = (AliasedColumnCrossRef<?>) pCrossRef;

            switch (xref.getColumnType()) {
                case ODI_COLUMN:
                    return "C";
                case TARGET_COLUMN:
                    return "P";
                case JOURNALIZATION_COLUMN:
                    return "JC";
                default:
                    throw new DomainRuntimeException(Messages.ERR_TEXTS_UNABLE_TO_DEAL_WITH_CROSS_REF, xref.getColumnType());
            }
        }
        if (pCrossRef instanceof OdiSequenceCrossRef) {
            return "S";
        }
        if (pCrossRef instanceof OdiUserFunctionCrossRef) {
            return "F";
        }
        if (pCrossRef instanceof OdiVariableCrossRef) {
            return "V";
        }
        throw new DomainRuntimeException(Messages.ERR_TEXTS_UNEXPECTED_CROSS_REF, pCrossRef);
    }

    /**
     * unbind runs first so that objects from an earlier binding, such as a variable, do not remain
     * when rebinding to another kind such as a sequence. Returns this so WorkText can chain it
     * after removing a parked ref.
     */
    public WorkTextCrossRef bind(CrossRef<?> pCrossRef) {
        this.unbind();

        this.position = pCrossRef.getPosition();
        this.element = pCrossRef.getExpressionElement();

        if (pCrossRef instanceof AliasedColumnCrossRef) {
            AliasedColumnCrossRef<?> xref = (AliasedColumnCrossRef<?>) pCrossRef;

            IColumn<?> column = xref.getReferencedObject();
            if (column instanceof OdiColumn) {
                OdiColumn odiColumn = (OdiColumn) column;
                this.col = odiColumn;
            }
            // Not an else branch, so a column of both types is stored in both fields.
            if (column instanceof TargetColumn) {
                TargetColumn targetColumn = (TargetColumn) column;
                this.popcol = targetColumn;
            }

            // An unsupported column type throws here, after unbind has already cleared the fields.
            this.objectType = getObjectType(xref);
            this.alias = xref.getAlias();
        }
        else if (pCrossRef instanceof OdiSequenceCrossRef) {
            OdiSequenceCrossRef xref = (OdiSequenceCrossRef) pCrossRef;
            this.objectType = "S";
            this.sequence = xref.getReferencedObject();
        }
        else if (pCrossRef instanceof OdiUserFunctionCrossRef) {
            OdiUserFunctionCrossRef xref = (OdiUserFunctionCrossRef) pCrossRef;
            this.objectType = "F";
            this.ufunc = xref.getReferencedObject();
            this.technoName = xref.getTechnologyName();
        }
        else if (pCrossRef instanceof OdiVariableCrossRef) {
            OdiVariableCrossRef xref = (OdiVariableCrossRef) pCrossRef;
            this.objectType = "V";
            this.variable = xref.getReferencedObject();
        }

        return this;
    }

    //copies the binding of another cross ref into this one
    public WorkTextCrossRef bind(WorkTextCrossRef pCrossRef) {
        // No unbind is needed because every binding field is overwritten; workText is not copied,
        // so the receiver keeps its owner.
        this.position = pCrossRef.position;
        this.element = pCrossRef.element;
        this.objectType = pCrossRef.objectType;
        this.alias = pCrossRef.alias;
        this.col = pCrossRef.col;
        this.popcol = pCrossRef.popcol;
        this.sequence = pCrossRef.sequence;
        this.ufunc = pCrossRef.ufunc;
        this.technoName = pCrossRef.technoName;
        this.variable = pCrossRef.variable;

        return this;
    }

    private void unbind() {
        // Resets to the unbound state; with objectType null, createCrossRef throws.
        this.position = -1;
        this.element = null;

        this.objectType = null;
        this.alias = null;
        this.col = null;
        this.popcol = null;
        this.sequence = null;
        this.ufunc = null;
        this.technoName = null;
        this.variable = null;
    }

    public String getElement() {
        return this.element;
    }

    public int getPosition() {
        return this.position;
    }

    // //////////////////////////
    // equals/tostring
    // //////////////////////////

    @Override
    public IRepositoryEntity getSecurityContainer() {
        // A ref is secured through its owning text.
        return this.workText;
    }

    @Override
    public boolean equals(Object o) {
        // Uses owner, position and element only; the object type and the referenced object are not
        // compared.
        if (o == this) {
            return true;
        }
        if (o instanceof WorkTextCrossRef) {
            WorkTextCrossRef cr = (WorkTextCrossRef) o;

            return new EqualsBuilder()
            .append(this.workText, cr.workText)
            .append(this.position, cr.position)
            .append(this.element, cr.element)
            .isEquals();
        }
        return false;
    }

    @Override
    public String toString() {
        return "Element: '" + this.element + "' Position: " + this.position;
    }

    /**
     * Rebuilds a domain CrossRef from the type code and passes this entity's global id along. For
     * "JC", col is used when set, otherwise popcol.
     */
    public CrossRef<?> createCrossRef() {
        if ("C".equals(this.objectType)) {
            return new AliasedColumnCrossRef<>(this.position, this.element, this.col, this.alias,
                    AliasedColumnCrossRef.ColumnType.ODI_COLUMN, this.getGlobalId());
        }
        if ("P".equals(this.objectType)) {
            return new AliasedColumnCrossRef<>(this.position, this.element, this.popcol,
                    this.alias, AliasedColumnCrossRef.ColumnType.TARGET_COLUMN, this.getGlobalId());
        }
        if ("JC".equals(this.objectType)) {
            if (this.col != null) {
                return new AliasedColumnCrossRef<>(this.position, this.element, this.col, this.alias,
                        AliasedColumnCrossRef.ColumnType.JOURNALIZATION_COLUMN, this.getGlobalId());
            }
            return new AliasedColumnCrossRef<>(this.position, this.element, this.popcol,
                    this.alias, AliasedColumnCrossRef.ColumnType.JOURNALIZATION_COLUMN, this.getGlobalId());
        }
        if ("S".equals(this.objectType)) {
            return new OdiSequenceCrossRef(this.position, this.element, this.sequence, this.getGlobalId());
        }
        if ("F".equals(this.objectType)) {
            return new OdiUserFunctionCrossRef(this.position, this.element, this.ufunc, this.technoName, this
                    .getGlobalId());
        }
        if ("V".equals(this.objectType)) {
            return new OdiVariableCrossRef(this.position, this.element, this.variable, this.getGlobalId());
        }

        // Raised for an unbound ref.
        throw new DomainRuntimeException(Messages.ERR_TEXTS_TYPE_ISNT_VALID);
    }

    /**
     * Composite key of a cross ref: work text id, object type and position.
     */
    public static class WorkTextCrossRefId implements Serializable {
        /**
         * The three fields form the composite key; any of them may be null, and equals and
         * hashCode treat null consistently.
         */
        private Number workText;
        private String objectType;
        private Number position;

        @SuppressWarnings("unused")
        private WorkTextCrossRefId() {
        }

        public WorkTextCrossRefId(Number pWorkTextId, String pObjectType, Number pPosition) {
            super();
            this.workText = pWorkTextId;
            this.objectType = pObjectType;
            this.position = pPosition;
        }

        @Override
        public int hashCode() {
            // Standard 31-multiplier hash over the same three fields equals checks, with null
            // contributing 0.
            final int PRIME = 31;
            int result = 1;
            result = PRIME * result + ((this.workText == null) ? 0 : this.workText.hashCode());
            result = PRIME * result + ((this.objectType == null) ? 0 : this.objectType.hashCode());
            result = PRIME * result + ((this.position == null) ? 0 : this.position.hashCode());
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            // Requires the exact class, so a subclass instance is never equal.
            if (this.getClass() != obj.getClass()) {
                return false;
            }
            final WorkTextCrossRefId other = (WorkTextCrossRefId) obj;
            if (this.workText == null) {
                if (other.workText != null) {
                    return false;
                }
            }
            else if (!this.workText.equals(other.workText)) {
                return false;
            }

            if (this.objectType == null) {
                if (other.objectType != null) {
                    return false;
                }
            }
            else if (!this.objectType.equals(other.objectType)) {
                return false;
            }

            if (this.position == null) {
                if (other.position != null) {
                    return false;
                }
            }
            else if (!this.position.equals(other.position)) {
                return false;
            }

            return true;
        }

    }

    @Override
    public Serializable getInternalId() {
        // Returns null until the owner has an internal id and the element is set; the position is
        // boxed as an Integer for the key.
        if (this.workText.getInternalId() != null && this.element != null) {
            return new WorkTextCrossRefId(this.workText.getId(), this.objectType,
                    Integer.valueOf(this.position));
        }
        return null;
    }

}
