package com.torrorix.dwg.function;

import java.util.Collections;
import java.util.Map;

/**
 * Builds the entries of the fixed value lists of tool parameters.
 */
public class SnpsMapForComboBoxHelper {

    /**
     * @return an entry mapping the label shown to the value stored.
     */
    public static Map BuildFixList(String pLabel, String pValue) {
        // The map is immutable and holds exactly one entry, from label to value.
        return Collections.singletonMap(pLabel, pValue);
    }
}
