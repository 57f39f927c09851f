package com.torrorix.dwg.dep;

import java.util.List;
import java.util.Map;
import java.util.Vector;

import com.torrorix.dwg.DwgLink;
import com.torrorix.dwg.DwgObject;
import com.torrorix.dwg.DwgToChildLink;
import com.torrorix.dwg.DwgToParentLink;
import com.torrorix.dwg.smartie.OdiDependencyObject;

import oracle.odi.core.OdiInstance;
import oracle.odi.impexp.smartie.IOdiDependencyObject;

/**
 * Computes the dependency graph of repository objects: starting from the given objects, follows
 * every link that is not a link to children (the parent and the referenced objects), recording for
 * each object what it references and what references it.
 */
public class DependencyUtils {

    private DependencyUtils() {
    }

    /**
     * @param pOdiInstance the instance the objects belong to
     * @param pObjects the DwgObject to start from
     * @param pObjMap receives every object of the graph, keyed by id
     * @param pDependedObjects if not null, receives the objects reached that were not given
     * @param pWithChildren true to walk down the children of the objects as well
     */
    public static void getDependencies(OdiInstance pOdiInstance, List<?> pObjects, Map<String, IOdiDependencyObject> pObjMap,
                                       List<IOdiDependencyObject> pDependedObjects, Boolean pWithChildren) throws Exception {
        // A null pWithChildren counts as false.
        boolean withChildren = pWithChildren != null && pWithChildren.booleanValue();
        for (Object obj : pObjects) {
            DwgObject dwgObject = (DwgObject) obj;
            // An object already in the map is not walked again, whether it was given twice or
            // reached from an earlier one.
            if (!pObjMap.containsKey(OdiDependencyObject.getId(dwgObject))) {
                OdiDependencyObject dep = new OdiDependencyObject(dwgObject);
                pObjMap.put(dep.getId(), dep);
                walk(dep, pObjMap, pDependedObjects, withChildren);
            }
        }
    }

    private static void walk(OdiDependencyObject pDep, Map<String, IOdiDependencyObject> pObjMap,
                             List<IOdiDependencyObject> pDependedObjects, boolean pWithChildren) throws Exception {
        DwgLink[] links = pDep.getDwgObject().getLinkLst();
        for (int i = 0; i < links.length; i++) {
            boolean toChildren = links[i] instanceof DwgToChildLink;
            // Links to children are followed only on request; every other link is always followed.
            if (toChildren && !pWithChildren) {
                continue;
            }
            Vector instances = links[i].getInstanceLst();
            for (int j = 0; instances != null && j < instances.size(); j++) {
                DwgObject target = (DwgObject) instances.get(j);
                if (target == null) {
                    continue;
                }
                String id = OdiDependencyObject.getId(target);
                OdiDependencyObject targetDep = (OdiDependencyObject) pObjMap.get(id);
                // Only a newly met object is walked, so cycles and shared targets stop here and
                // each object is walked once.
                boolean isNew = targetDep == null;
                if (isNew) {
                    targetDep = new OdiDependencyObject(target);
                    pObjMap.put(id, targetDep);
                    // An object first met through a child link is never listed as depended, even
                    // when another link reaches it later.
                    if (pDependedObjects != null && !toChildren) {
                        pDependedObjects.add(targetDep);
                    }
                }
                if (toChildren) {
                    pDep.addTreeChildObject(targetDep);
                    targetDep.getTreeParentObjects().put(pDep.getId(), pDep);
                    // The child is recorded as referencing its parent, so getReferenceInObjects
                    // places children before their parent.
                    targetDep.getReferenceOutObjects().put(pDep.getId(), pDep);
                    pDep.getReferenceInObjects().put(id, targetDep);
                } else {
                    pDep.getReferenceOutObjects().put(id, targetDep);
                    targetDep.getReferenceInObjects().put(pDep.getId(), pDep);
                    if (links[i] instanceof DwgToParentLink) {
                        pDep.getTreeParentObjects().put(id, targetDep);
                        targetDep.addTreeChildObject(pDep);
                    }
                }
                if (isNew) {
                    walk(targetDep, pObjMap, pDependedObjects, pWithChildren);
                }
            }
        }
    }

    /**
     * Puts in the map, in an order that suits deletion, the objects that reference the object (and
     * those that reference them), then the object itself.
     */
    public static void getReferenceInObjects(IOdiDependencyObject pObject, Map<String, DwgObject> pObjectsInOrder) {
        OdiDependencyObject dep = (OdiDependencyObject) pObject;
        // The object is already placed or is on the current path, as in a cycle, so there is
        // nothing to add.
        if (pObjectsInOrder.containsKey(dep.getId())) {
            return;
        }
        // reserve the place so that cycles end here
        pObjectsInOrder.put(dep.getId(), null);
        for (IOdiDependencyObject in : dep.getReferenceInObjects().values()) {
            getReferenceInObjects(in, pObjectsInOrder);
        }
        // Removing before putting moves the object after everything that references it. Putting an
        // existing key again would keep its first position in an insertion-ordered map.
        pObjectsInOrder.remove(dep.getId());
        pObjectsInOrder.put(dep.getId(), dep.getDwgObject());
    }
}
