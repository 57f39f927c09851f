/*
 * Exposes a session variable record through IVariableValue, reading its name, Java datatype, value
 * and has-value flag from that record on every call. Failures from the datatype and value lookups
 * are rethrown as OdiRuntimeException.
 */
package oracle.odi.query;

import com.torrorix.dwg.dbobj.SnpVarSess;
import com.torrorix.sql.DbFloat;

import oracle.odi.core.exception.OdiRuntimeException;

public class VariableDwgBridgeImpl implements IVariableValue {

    private SnpVarSess mVariable;

    @Override
    public String getName() {
        return mVariable.getVarName();
    }

    @Override
    public int getType() {
        try {
            return mVariable.getJavaDatatype();
        } catch (Exception e) {
            throw new OdiRuntimeException(e);
        }
    }

    @Override
    public Object getValue() {
        try {
            Object value = mVariable.getValue();
            // DbFloat values are unwrapped to BigDecimal, so callers see a standard Java numeric
            // type.
            if(value instanceof DbFloat) {
                value = ((DbFloat)value).getBigDecimal();
            }
            return value;
        } catch (Exception e) {
            throw new OdiRuntimeException(e);
        }
    }

    public VariableDwgBridgeImpl(SnpVarSess pVariable) {
        mVariable = pVariable;
    }

    @Override
    public boolean isInitialized() {
        // Reports whether the session variable currently holds a value.
        return mVariable.isHaveValue();
    }

}
