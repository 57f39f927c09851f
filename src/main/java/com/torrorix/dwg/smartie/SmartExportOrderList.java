package com.torrorix.dwg.smartie;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.torrorix.dwg.DwgObject;
import com.torrorix.dwg.ProgressManager;

import oracle.odi.impexp.smartie.IOdiDependencyObject;

/**
 * The objects of a smart export in the order they are written: each after the objects it
 * depends on.
 */
public class SmartExportOrderList extends ArrayList<IOdiDependencyObject> {

    private boolean mMaterializeShortcut;
    private Set<String> mExcludeSet = new HashSet<String>();
    private boolean mExcludePhysicalTopo;

    public SmartExportOrderList() {
    }

    /**
     * Sets the list to the given objects, in their order, each exported with its children.
     * @param pObjectLst the objects (DwgObject or IOdiDependencyObject)
     * @param pExcludeLst objects left out, or null
     * @param pProgressManager progress of the operation, or null
     * @param pMaterializeShortcut whether the shortcuts of the export are to be materialized
     */
    public void setExportList(List pObjectLst, List pExcludeLst, ProgressManager pProgressManager,
                              boolean pMaterializeShortcut) {
        clear();
        mMaterializeShortcut = pMaterializeShortcut;
        for (Object obj : pObjectLst) {
            IOdiDependencyObject dep = obj instanceof DwgObject ? new OdiDependencyObject((DwgObject) obj)
                                                                : (IOdiDependencyObject) obj;
            if (pExcludeLst == null || !pExcludeLst.contains(obj)) {
                add(dep);
            }
            if (pProgressManager != null) {
                pProgressManager.step();
            }
        }
    }

    public boolean isMaterializeShortcut() {
        return mMaterializeShortcut;
    }

    /** Sets what the dependency search left out: the ids of the objects excluded, and whether the physical topology is. */
    void setLeftOut(Set<String> pExcludeSet, boolean pExcludePhysicalTopo) {
        mExcludeSet = pExcludeSet;
        mExcludePhysicalTopo = pExcludePhysicalTopo;
    }

    /** True for an object the dependency search left out: it is not written, not even with its container. */
    boolean isLeftOut(DwgObject pObj) {
        return SmartExportUtils.isLeftOut(pObj, mExcludeSet, mExcludePhysicalTopo);
    }
}
