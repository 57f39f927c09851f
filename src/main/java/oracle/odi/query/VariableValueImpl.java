package oracle.odi.query;

/**
 * A variable given by its name, its JDBC type (java.sql.Types) and its value; the value is set
 * once built, even when it is null.
 */
public class VariableValueImpl implements IVariableValue {

    private String mName;

    private int mType;

    private Object mValue;

    public VariableValueImpl(String pName, int pType, Object pValue) {
        mName = pName;
        mType = pType;
        mValue = pValue;
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public int getType() {
        return mType;
    }

    @Override
    public Object getValue() {
        return mValue;
    }

    @Override
    public boolean isInitialized() {
        // Always true: the only constructor sets the value, so a null value still counts as
        // initialized.
        return true;
    }

}
