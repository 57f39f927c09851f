package com.torrorix.dwg.smartie;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The options of a smart import: the default import action of the matched first-class objects of
 * each type, and the match rule types ("Id", "Name") to use, in order.
 */
public class SmartImportOptions {

    private final Map<String, Integer> mMatchedFCODefaultImportActions = new HashMap<String, Integer>();
    private final List<String> mMatchRuleTypesToUse = new ArrayList<String>();

    public SmartImportOptions() {
    }

    /**
     * A second call for the same object type replaces the action set before.
     */
    public void addMatchedFCODefaultImportAction(String pFCOObjType, int pSmartImportAction) {
        mMatchedFCODefaultImportActions.put(pFCOObjType, Integer.valueOf(pSmartImportAction));
    }

    /**
     * @return the default import action of matched objects of the type, or null if none was set
     */
    public Integer getMatchedFCODefaultImportAction(String pFCOObjType) {
        return mMatchedFCODefaultImportActions.get(pFCOObjType);
    }

    /**
     * A rule type already in the list is skipped, so each type appears once, in the order it was
     * first added.
     */
    public void addMatchRuleTypetoUse(String pMatchRuleType) {
        if (!mMatchRuleTypesToUse.contains(pMatchRuleType)) {
            mMatchRuleTypesToUse.add(pMatchRuleType);
        }
    }

    /**
     * This is the list itself, not a copy, so changes made through it change these options.
     */
    public List<String> getMatchRuleTypesToUse() {
        return mMatchRuleTypesToUse;
    }
}
