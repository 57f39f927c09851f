package com.torrorix.graphical.userparam;

/**
 * A user parameter (preference): a name and a text value.
 */
public class SnpsUserParam {

    private String mName;

    private String mValue;

    public SnpsUserParam(String pName, String pValue) {
        mName = pName;
        mValue = pValue;
    }

    /**
     * Package-private: only classes of this package, such as the list that writes the XML, read
     * the name.
     */
    String getName() {
        return mName;
    }

    public String getValue() {
        return mValue;
    }

    public void setValue(String pValue) {
        mValue = pValue;
    }
}
