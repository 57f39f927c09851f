package oracle.odi.testframework.domain;

import com.torrorix.tools.core.SnpsStringTools;

/**
 * <p>
 * CodeHelper helps in building <b/>ODI</b> metadata code, following <b/>ODI</b> guidelines.
 * </p>
 * 
 */
public abstract class CodeHelper {

    /****************************** Public Methods *****************************/
    
    
    /**
     * Builds a name appropriate for an odi code.
     * 
     * @param pBaseString
     *            a string
     * @return a name following <b/>ODI</b> guidelines for code.
     */
    public static String buildCode(final String pBaseString) {
        // Converts with SnpsStringTools.dbNameToJvName first and upper-cases the result, so the
        // same base string always yields the same code.
        return SnpsStringTools.dbNameToJvName(pBaseString).toUpperCase();
    }
    
    /**
     * Builds a name appropriate for an odi code.
     * 
     * @param pBaseString
     *            a string
     * @param pIdx
     *            an Index that gets appended to the returned code
     * @return a name following <b/>ODI</b> guidelines for code
     */
    public static String buildCode(final String pBaseString, final int pIdx) {
        // The index is appended after upper-casing, so buildCode("abc", 1) ends in "1" and every
        // caller passing the same base and index gets the same code; createSimpleTopology and
        // computeSimpleTopologyToRemove both rely on index 1 to match.
        return buildCode(pBaseString) + pIdx;
    }
}
