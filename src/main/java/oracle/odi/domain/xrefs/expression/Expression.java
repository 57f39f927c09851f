/*
 * Holds an expression string together with its cross references, kept sorted by position, and its
 * SQL group type. The main constructor requires non-empty text and a group type, and sorts the
 * cross references it is given. The copy constructor shares the source's list, so both objects see
 * the same sorted list. getCrossRefs hands out a fresh array or null, and equals compares group
 * type, text and the ordered cross reference lists.
 */
package oracle.odi.domain.xrefs.expression;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;

import oracle.odi.domain.util.Assert;
import oracle.odi.domain.xrefs.CrossRef;

import org.apache.commons.lang.builder.EqualsBuilder;

/**
 * Expression.java<BR>
 * 
 * Representation of an expression string together with its cross references (sorted by position) and its SQL group
 * type.
 * 
 */

public class Expression
{
    private String mExpressionString;
    private Collection<CrossRef<?>> mCrossRefs = new ArrayList<CrossRef<?>>();
    private SqlGroupType mSqlGroupType;

    public enum SqlGroupType
    {
        CONSTANT, GROUP, NONE
    }

    public Expression(String pExpression, CrossRef<?>[] pCrossRefs, SqlGroupType pSqlGroupType)
    {
        Assert.hasLength(pExpression, "pExpression");
        Assert.notNull(pSqlGroupType, "pSqlGroupType");
        this.mExpressionString = pExpression;
        this.mSqlGroupType = pSqlGroupType;
        // A null or empty array leaves the list empty, which getCrossRefs later reports as null.
        if ((pCrossRefs != null) && (pCrossRefs.length > 0))
        {
            mCrossRefs.addAll(Arrays.asList(pCrossRefs));
            // Sorts ascending by position, so positions 12, 3, 7 become 3, 7, 12. The cast holds
            // because the list is created as an ArrayList.
            Collections.sort((ArrayList<CrossRef<?>>) mCrossRefs, new Comparator<CrossRef<?>>()
            {
                public int compare(CrossRef<?> o1, CrossRef<?> o2)
                {
                    return o1.getPosition() - o2.getPosition();
                }
            });
        }
    }

    /**
     * Shares the same cross reference list instead of copying it, and copies the SQL group type.
     */
    public Expression(Expression pExpression)
    {
        this.mExpressionString = pExpression.mExpressionString;
        this.mCrossRefs = pExpression.mCrossRefs;
        this.mSqlGroupType = pExpression.mSqlGroupType;
    }

    public String toString()
    {
        return getAsString();
    }

    public String getAsString()
    {
        return this.mExpressionString;
    }

    public SqlGroupType getSqlGroupType()
    {
        return this.mSqlGroupType;
    }

    public CrossRef<?>[] getCrossRefs()
    {
        // Callers must test for null, since no empty array is ever returned.
        if (this.mCrossRefs.isEmpty())
            return null;
        return (CrossRef<?>[]) this.mCrossRefs.toArray(new CrossRef[0]);
    }

    public boolean equals(Object pObj)
    {
        if (pObj == this)
        {
            return true;
        }
        else if (pObj instanceof Expression)
        {
            Expression otherExpression = (Expression) pObj;
            // List equality is order-sensitive, so the sorting lets the same references at
            // distinct positions, given in any order, compare equal.
            return new EqualsBuilder().append(this.mSqlGroupType, otherExpression.getSqlGroupType()).append(
                    this.mExpressionString, otherExpression.getAsString()).append(this.mCrossRefs,
                    otherExpression.mCrossRefs).isEquals();
        }
        else
        {
            return false;
        }
    }
}
