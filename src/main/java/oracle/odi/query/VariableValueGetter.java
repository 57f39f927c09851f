package oracle.odi.query;

public class VariableValueGetter implements IValueGetter {


    private IVariableValue mSessVar;

    private String mVarValue;

    public VariableValueGetter(IVariableValue pVarValue) {
        mSessVar = pVarValue;
    }

    private void initVarValue() {
        // The value is read once and kept; later changes to the session variable are not seen by
        // this getter.
        if (mVarValue == null) {
            Object varValue = mSessVar.getValue();
            if (varValue != null) {
                mVarValue = varValue.toString();
            } else {
                // A null value becomes an empty string, which also marks the value as read so it
                // is not fetched again.
                mVarValue = "";
            }
        }
    }


    @Override
    public String getStringValue() {
        initVarValue();
        return mVarValue;
    }

    /**
     * All variables are valid for substitution.
     * @param pInSource unused
     * @return always true for no decision to make
     */
    @Override
    public boolean isValidForSubstitution(boolean pInSource) {
        return true;
    }
}
