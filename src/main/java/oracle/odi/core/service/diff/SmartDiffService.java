package oracle.odi.core.service.diff;

import com.torrorix.dwg.DwgObject;
import com.torrorix.dwg.dbobj.SnpVersion;
import com.torrorix.dwg.diffing.DwgComparator;
import com.torrorix.dwg.diffing.IOdiComparator;
import com.torrorix.dwg.diffing.OdiSmartDiffException;

import oracle.odi.core.OdiInstance;
import oracle.odi.core.service.vcs.generic.adapter.impl.IOdiVersionInfo;

/**
 * Static entry points that each build a DwgComparator; the comparison runs in its constructor, so
 * the returned object already holds the result.
 */
public class SmartDiffService {
    
    /**
     * Compares a stored SnpVersion (left) with a live object tree (right); this overload declares
     * no OdiSmartDiffException.
     */
    @SuppressWarnings("unchecked")
    public static IOdiComparator doCompare(SnpVersion pVersionLeft, DwgObject pVersionRight, OdiInstance pOdiInstance){
        return new DwgComparator(pOdiInstance, pVersionLeft, pVersionRight);
    }

    /**
     * Invokes the Smart Diff between two versions.
     * 
     * @param pVersionLeft
     * @param pVersionRight
     * @param pOdiInstance
     * @return the comparator holding the compare result
     * @throws OdiSmartDiffException
     */
    @SuppressWarnings("unchecked")
    public static IOdiComparator doCompare(IOdiVersionInfo pVersionLeft, IOdiVersionInfo pVersionRight, OdiInstance pOdiInstance) throws OdiSmartDiffException {
        // Both sides are versions, so neither side reads the current repository tree.
        return new DwgComparator(pOdiInstance, pVersionLeft, pVersionRight);
    }

    /**
     * Invokes the Smart Diff between a Versioned (Left) and a non-versioned (Right) tree.
     * 
     * @param pVersionLeft
     * @param pVersionRight
     * @param pOdiInstance
     * @param pIsSkipChildFCO - true if the child FCO objects should be skipped
     * @return the comparator holding the compare result
     * @throws OdiSmartDiffException
     */
    @SuppressWarnings("unchecked")
    public static IOdiComparator doCompare(IOdiVersionInfo pVersionLeft, 
                                           DwgObject pVersionRight, 
                                           OdiInstance pOdiInstance,
                                           boolean pIsSkipChildFCO) throws OdiSmartDiffException {
        return new DwgComparator(pOdiInstance, pVersionLeft, pVersionRight, pIsSkipChildFCO);
    }
    
    /**
     * Full form: null is passed for the comparator's fifth argument, and the merge tree is built
     * only after the compare, so the comparator must exist first.
     */
    @SuppressWarnings("unchecked")
    public static IOdiComparator doCompare(IOdiVersionInfo pVersionLeft, 
                                           DwgObject pVersionRight, 
                                           OdiInstance pOdiInstance,
                                           boolean pIsSkipChildFCO,
                                           boolean pIsForMerge,
                                           boolean pIsUse3WayCompare) throws OdiSmartDiffException {

        IOdiComparator lComparator = new DwgComparator(pOdiInstance, pVersionLeft, pVersionRight, pIsSkipChildFCO, null, pIsUse3WayCompare);
        // The cast holds because the comparator was created as a DwgComparator just above.
        if (pIsForMerge) {
            ((DwgComparator) lComparator).buildMergeResultTree(false);
        }
        return lComparator;
    }
    
    /**
     * Invokes the Smart Diff between a Versioned (Left) and a non-versioned (Right) tree,
     * using a 3-way compare.
     * 
     * @param pVersionLeft
     * @param pVersionRight
     * @param pOdiInstance
     * @param pIsSkipChildFCO - true if the child FCO objects should be skipped
     * @param pIsForMerge - true to build the merge result tree
     * @return the comparator holding the compare result
     * @throws OdiSmartDiffException
     */
    @SuppressWarnings("unchecked")
    public static IOdiComparator doCompare(IOdiVersionInfo pVersionLeft, 
                                           DwgObject pVersionRight, 
                                           OdiInstance pOdiInstance,
                                           boolean pIsSkipChildFCO,
                                           boolean pIsForMerge) throws OdiSmartDiffException {
        // Always turns the 3-way compare on; call the six-argument form to turn it off.
        return doCompare(pVersionLeft, pVersionRight, pOdiInstance, pIsSkipChildFCO, pIsForMerge, true);

       }
    
    /**
     * Invokes the Smart Diff between an export file and a non-versioned tree.
     * 
     * @param pExportFileNameRight - name of the export file
     * @param pVersionRight - tree of the Root FCO
     * @param pExportKey - key of the export file
     * @param pOdiInstance - Instance of ODI thats the context of the compare operation
     * @return the comparator holding the compare result
     * @throws OdiSmartDiffException
     */
    @SuppressWarnings("unchecked")
    public static IOdiComparator doCompare(String pExportFileNameRight, 
                                           DwgObject pVersionRight,
                                           char[] pExportKey,
                                           OdiInstance pOdiInstance) throws OdiSmartDiffException {                                           
        // The export key is passed through as a char array and is not kept by this class.
        return new DwgComparator(pOdiInstance, pExportFileNameRight, pVersionRight, pExportKey);
    }

    /**
     * Same as the four-argument compare with child FCOs skipped, so only the container itself is
     * compared.
     */
    @SuppressWarnings("unchecked")
    public static IOdiComparator doShallowContainerCompare(IOdiVersionInfo pVersionLeft, 
                                           DwgObject pVersionRight, 
                                           OdiInstance pOdiInstance) throws OdiSmartDiffException {
        return new DwgComparator(pOdiInstance,
                            pVersionLeft, 
                            pVersionRight, 
                            true);
        
    }
}
