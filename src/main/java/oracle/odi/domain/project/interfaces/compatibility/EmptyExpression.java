/*
 * Expression subclass that gives its superclass a single-space text and no cross references, yet
 * reports an empty string as its text and null as its cross references.
 */
package oracle.odi.domain.project.interfaces.compatibility;

import oracle.odi.domain.xrefs.CrossRef;
import oracle.odi.domain.xrefs.expression.Expression;

/**
 * Represents an "empty" expression - has no content.
 *
 */
public final class EmptyExpression extends Expression {
    /**
     * Empty expression string
     */
    private static final String EMPTY_EXPR_STRING = "";

    /**
     * Constructor.
     */
    public EmptyExpression() {
        super(" ", new CrossRef[0], Expression.SqlGroupType.CONSTANT);
    }

    @Override
    public String toString() {
        return EMPTY_EXPR_STRING;
    }

    @Override
    public String getAsString() {
        return EMPTY_EXPR_STRING;
    }

    @Override
    public CrossRef<?>[] getCrossRefs() {
        // Null rather than the empty array handed to the superclass, so callers must check for
        // null before iterating.
        return null;
    }

    @Override
    public boolean equals(Object pObj) {
        if(pObj == this) {
            return true;
        }

        // Any two EmptyExpression instances compare equal, whatever their identity.
        if(pObj instanceof EmptyExpression) {
            return true;
        }
        else {
            return false;
        }
    }
}
