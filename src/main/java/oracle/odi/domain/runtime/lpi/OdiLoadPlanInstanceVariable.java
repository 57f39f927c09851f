package oracle.odi.domain.runtime.lpi;

import java.io.Serializable;
import java.text.ParseException;
import java.util.Date;

import oracle.odi.core.persistence.toplink.support.ValueHolderHelper;
import oracle.odi.domain.DomainRuntimeException;
import oracle.odi.domain.IRepositoryEntity;
import oracle.odi.domain.project.OdiVariable.DataType;
import oracle.odi.domain.resources.Messages;
import oracle.odi.domain.support.AbstractRepositoryEntity;
import oracle.odi.domain.texts.ExpText;
import oracle.odi.domain.topology.OdiLogicalSchema;
import oracle.odi.domain.util.Assert;
import oracle.odi.runtime.agent.invocation.request.support.OdiDateFormat;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * <p>Represents an instance of a load plan variable.</p>
 */
public class OdiLoadPlanInstanceVariable extends AbstractRepositoryEntity {

    /**
     * Relations sit in value holders so the persistence layer can load them on first access rather
     * than with this row.
     */
    private ValueHolderInterface loadPlanInstance = new ValueHolder();

    private String name;

    private ValueHolderInterface description = new ValueHolder();

    private DataType dataType;
    private ValueHolderInterface logicalSchema = new ValueHolder();
    private String sqlText;
    private String value;
    private String varLongValue;
    /**
     * DATE values are stored as text made by this formatter and parsed back by it, so both
     * directions rely on the same format.
     */
    private OdiDateFormat mDateFormat = new OdiDateFormat();

    @Override
    public Serializable getInternalId() {
        // This entity exposes no internal id; always null.
        return null;
    }

    protected OdiLoadPlanInstanceVariable() {
        super();
    }

    /**
     * return variable's value in DataType: DATE, LONG TEXT, NUMERIC,
     * SHORT_TEXT. Method Date() if data type is DATE. Method String() if data
     * type is LONG_TEXT and SHORT_TEXT
     */
    public Object getValue() {

        // The branch taken depends entirely on the data type, so it must be set before reading.
        Assert.notNull(dataType, Messages.ERR_LOADPLAN_DATA_TYPE_SHOULD_BE_SET);

        /*
         * If the dataType is Long text, return the varLongValue
         */
        if (this.getDataType() == DataType.LONG_TEXT) {
            // Long text lives in its own field; value is not consulted here, and the result may be
            // null.
            return varLongValue;
        }

        // If the dataType is short text, return the value
        else if (this.getDataType() == DataType.SHORT_TEXT) {
            return value;
        }

        // If the dataType is Date, convert the string value into Date and
        // return
        else if (value != null && getDataType() == DataType.DATE) {
            try {
                // A stored date that no longer parses is rethrown unchecked as
                // DomainRuntimeException.
                return mDateFormat.parse(value);
            } catch (ParseException e) {
                throw new DomainRuntimeException(e);
            }
        }

        // If the dataType is Numeric, convert the string value into Long and
        // return
        else if (value != null && getDataType() == DataType.NUMERIC) {
            // Numbers are kept as decimal text, so "42" comes back as 42L; text outside long range
            // throws NumberFormatException.
            return Long.parseLong(value);
        } else {
            // Reached when a DATE or NUMERIC variable has no stored text.
            return null;
        }

    }

    /**
     * set value regarding to data type
     *
     * @param pValue
     *            support data types are DATE, LONGTEXT, NUMERIC, SHORTTEXT
     */
    public void setValue(Object pValue) {

        // Which field receives the text depends on the data type, so it must be set before
        // writing.
        Assert.notNull(dataType, Messages.ERR_LOADPLAN_DATA_TYPE_SHOULD_BE_SET);

        if (pValue != null) {
            // Both fields are cleared first so that only the one matching the current data type
            // holds text afterwards.
            this.value = null;
            this.varLongValue = null;

            /*
             * If the dataType is Date, convert the Date object into String and
             * store the value
             */
            if (getDataType() == DataType.DATE) {
                // Only a Date is accepted; it is stored as formatted text that getValue parses
                // back.
                Assert.isInstanceOf(Date.class, pValue,
                        Messages.ERR_GENERAL_WRONG_VALUE, "Date", //$NON-NLS-1$
                        "data type", "DATE");
                this.value = mDateFormat.format((Date) pValue);
            }

            // If the dataType is Numeric, convert the Long object into String
            // and store the value
            else if (getDataType() == DataType.NUMERIC) {
                Assert.isInstanceOf(Long.class, pValue,
                        Messages.ERR_GENERAL_WRONG_VALUE, "Long", //$NON-NLS-1$
                        "data type", "NUMERIC");
                // Only a Long is accepted, so an Integer is rejected even though it is numeric;
                // 42L is stored as "42".
                this.value = ((Long) pValue).toString();
            }

            // If the dataType is Short Text, store the String value
            else if (getDataType() == DataType.SHORT_TEXT) {
                Assert.isInstanceOf(String.class, pValue,
                        Messages.ERR_GENERAL_WRONG_VALUE, "String", //$NON-NLS-1$
                        "data type", "SHORT_TEXT");
                this.value = (String) pValue;
            }

            // If the dataType is Long Text, store the String value
            else if (getDataType() == DataType.LONG_TEXT) {
                Assert.isInstanceOf(String.class, pValue,
                        Messages.ERR_GENERAL_WRONG_VALUE, "String", //$NON-NLS-1$
                        "data type", "LONG_TEXT");
                // Long text goes to varLongValue and leaves value null.
                this.varLongValue = (String) pValue;
            }
        } else {
            // null clears both fields whatever the data type.
            this.value = null;
            this.varLongValue = null;
        }
    }

    public OdiLoadPlanInstance getLoadPlanInstance() {
        return (OdiLoadPlanInstance) loadPlanInstance.getValue();
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return ExpText.getText(description);
    }

    public DataType getDataType() {
        return dataType;
    }

    public OdiLogicalSchema getLogicalSchema() {
        // Null when the holder itself is null; otherwise the holder's content, which may also be
        // null.
        if (logicalSchema != null) {
            return (OdiLogicalSchema) ValueHolderHelper
                    .getValue(logicalSchema);
        }
        return null;
    }

    public String getSqlText() {
        return sqlText;
    }

    @Override
    public IRepositoryEntity getSecurityContainer() {
        // Permissions are those of the owning load plan instance.
        return getLoadPlanInstance();
    }
}
