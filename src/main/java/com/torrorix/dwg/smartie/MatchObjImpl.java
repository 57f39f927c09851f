package com.torrorix.dwg.smartie;

import oracle.odi.impexp.smartie.MatchObj;

/**
 * An object of the target repository that matches an imported object: its type, name, how it
 * matched (by id, by name) and the weight of the match.
 */
public class MatchObjImpl implements MatchObj {

    /**
     * The fields are set once by the constructor and never change. The weight is kept as the text
     * given and is never parsed into a number.
     */
    private final String mMatchObjectType;
    private final String mMatchObjectInstanceName;
    private final String mMatchType;
    private final String mMatchWeight;
    private final String mIconType;
    private final boolean mShortcutObject;

    /**
     * pShortcutObject is stored as given. It is not worked out from the type or the name.
     */
    public MatchObjImpl(String pMatchObjectType, String pMatchObjectInstanceName, String pMatchType, String pMatchWeight,
                        String pIconType, boolean pShortcutObject) {
        mMatchObjectType = pMatchObjectType;
        mMatchObjectInstanceName = pMatchObjectInstanceName;
        mMatchType = pMatchType;
        mMatchWeight = pMatchWeight;
        mIconType = pIconType;
        mShortcutObject = pShortcutObject;
    }

    public String getMatchObjectType() {
        return mMatchObjectType;
    }

    public String getMatchObjectInstanceName() {
        return mMatchObjectInstanceName;
    }

    public String getMatchType() {
        return mMatchType;
    }

    public String getMatchWeight() {
        return mMatchWeight;
    }

    public String getIconType() {
        return mIconType;
    }

    public boolean isShortcutObject() {
        return mShortcutObject;
    }
}
