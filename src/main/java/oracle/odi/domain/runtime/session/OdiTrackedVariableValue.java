/*
 * Records the initial and final value of one session blueprint variable as tracked by one session
 * step log. Each of the three package-private constructors takes one value type (text, date or
 * numeric) and fills only the matching pair of fields. The getters switch on the variable's type
 * to choose which pair to read. Equality and hashing use only the variable and the step log, never
 * the values.
 */
package oracle.odi.domain.runtime.session;

import java.util.Date;

import oracle.odi.domain.resources.Messages;
import oracle.odi.domain.runtime.session.blueprint.OdiSessionBlueprintVariable;
import oracle.odi.domain.runtime.variable.VariableType;
import oracle.odi.domain.util.Assert;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * Default implementation for a tracked variable value.
 */
public final class OdiTrackedVariableValue 
{
    /**
     * Decides which value fields the getters read. Together with the step log, it is also the
     * identity used by equals and hashCode.
     */
    private OdiSessionBlueprintVariable   sessionBlueprintVariable;
    private OdiSessionStepLog             sessionStepLog;

    /**
     * At most one initial/final pair is set by a constructor. Every other field stays null.
     */
    private Long                          initialNumericValue;
    private Date                          initialDateValue;
    private String                        initialShortTextValue;
    private String                        initialLongTextValue;
    private Long                          finalNumericValue;
    private Date                          finalDateValue;
    private String                        finalShortTextValue;
    private String                        finalLongTextValue;

    /**
     * Leaves every field null. Only code inside this class can call it, and getters on such an
     * instance would fail when they dereference the null variable.
     */
    private OdiTrackedVariableValue()
    {
        super( );
    }

    OdiTrackedVariableValue(
        OdiSessionStepLog pStepLog,
        OdiSessionBlueprintVariable pBlueprintVariable,
        String pInitialValue,
        String pFinalValue
    )
    {
        Assert.notNull( pStepLog, "pStepLog" );
        Assert.notNull( pBlueprintVariable, "pBlueprintVariable" );
        // Only SHORT_TEXT and LONG_TEXT pass this check, so the switch below needs no other case.
        // Any other type fails here, before any field is assigned.
        Assert.isTrue(
            pBlueprintVariable.getType( ) == VariableType.LONG_TEXT
                || pBlueprintVariable.getType( ) == VariableType.SHORT_TEXT,
            Messages.ERR_SESSION_INVALID_VALUE_TYPE );

        this.sessionStepLog = pStepLog;
        this.sessionBlueprintVariable = pBlueprintVariable;

        // For example, a SHORT_TEXT variable with "a" and "b" sets initialShortTextValue to "a"
        // and finalShortTextValue to "b". Both long-text fields stay null.
        switch ( sessionBlueprintVariable.getType( ) )
        {
            case SHORT_TEXT:
                initialShortTextValue = pInitialValue;
                finalShortTextValue = pFinalValue;
                break;

            case LONG_TEXT:
                initialLongTextValue = pInitialValue;
                finalLongTextValue = pFinalValue;
                break;
        }
    }

    OdiTrackedVariableValue(
        OdiSessionStepLog pStepLog,
        OdiSessionBlueprintVariable pBlueprintVariable,
        Date pInitialValue,
        Date pFinalValue
    )
    {
        Assert.notNull( pStepLog, "pSessionStepLog" );
        Assert.notNull( pBlueprintVariable, "pBlueprintVariable" );
        // Date values are accepted only for DATE variables. This keeps initialDateValue and
        // finalDateValue in line with what the getters read for that type.
        Assert.isTrue(
            pBlueprintVariable.getType( ) == VariableType.DATE,
            Messages.ERR_SESSION_INVALID_VALUE_TYPE );

        this.sessionStepLog = pStepLog;
        this.sessionBlueprintVariable = pBlueprintVariable;
        this.initialDateValue = pInitialValue;
        this.finalDateValue = pFinalValue;
    }

    OdiTrackedVariableValue(
        OdiSessionStepLog pStepLog,
        OdiSessionBlueprintVariable pBlueprintVariable,
        Long pInitialValue,
        Long pFinalValue
    )
    {
        Assert.notNull( pStepLog, "pSessionStepLog" );
        Assert.notNull( pBlueprintVariable, "pBlueprintVariable" );
        // Checks that the variable's blueprint equals the blueprint of the step log's session.
        // Calling getSession on the step log requires the step log to be non-null, which the
        // assertion above ensures.
        Assert.isTrue(
            pBlueprintVariable.getSessionBlueprint( ).equals(
                pStepLog.getSession( ).getSessionBlueprint( ) ),
            Messages.ERR_SESSION_INCONSISTENT_SESSION_FOR_STEPLOG_VARIABLE );

        this.sessionStepLog = pStepLog;
        this.sessionBlueprintVariable = pBlueprintVariable;
        this.initialNumericValue = pInitialValue;
        this.finalNumericValue = pFinalValue;
    }

    public Object getInitialValue( )
    {
        // The variable's current type selects the field. A DATE variable returns initialDateValue.
        switch ( sessionBlueprintVariable.getType( ) )
        {
            case SHORT_TEXT:
                return initialShortTextValue;

            case LONG_TEXT:
                return initialLongTextValue;

            case DATE:
                return initialDateValue;

            case NUMERIC:
                return initialNumericValue;
        }

        // Reached when the type matches none of the four cases.
        return null;
    }

    public Object getFinalValue( )
    {
        switch ( sessionBlueprintVariable.getType( ) )
        {
            case SHORT_TEXT:
                return finalShortTextValue;

            case LONG_TEXT:
                return finalLongTextValue;

            case DATE:
                return finalDateValue;

            case NUMERIC:
                return finalNumericValue;
        }

        return null;
    }

    @Deprecated
    public OdiSessionVariable getSessionVariable( )
    {
        // Builds a new OdiSessionVariable on every call, from the step log's session and the
        // blueprint variable, with null as the third argument. Two calls therefore return two
        // distinct objects.
        return new OdiSessionVariable( 
                sessionStepLog.getSession(), sessionBlueprintVariable, null );
    }
    
    public OdiSessionBlueprintVariable getSessionBlueprintVariable( )
    {
        return sessionBlueprintVariable;
    }

    /**
     * Two tracked values are equal when they share the same blueprint variable and step log.
     * @param pObj the object to compare
     * @return true if equal, false otherwise
     */
    @Override
    public boolean equals(Object pObj)
    {
        // Two instances with the same variable and step log but different values compare equal.
        if ( pObj instanceof OdiTrackedVariableValue )
        {
            if ( this == pObj )
            {
                return true;
            }
            OdiTrackedVariableValue tvv = (OdiTrackedVariableValue) pObj;
            EqualsBuilder eb = new EqualsBuilder( );
            eb.append(
                this.sessionBlueprintVariable,
                tvv.sessionBlueprintVariable );
            eb.append( this.sessionStepLog, tvv.sessionStepLog );
            return eb.isEquals( );
        }

        return false;
    }
    
    @Override
    public int hashCode( )
    {
        // Hashes the same two fields that equals compares, so equal instances get equal hash
        // codes.
        return new HashCodeBuilder( )
            .append( sessionBlueprintVariable )
            .append( sessionStepLog ).toHashCode( );
    }    
}
