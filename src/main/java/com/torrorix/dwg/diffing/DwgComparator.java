package com.torrorix.dwg.diffing;

import com.torrorix.dwg.DwgImportObjectNames;
import com.torrorix.dwg.DwgLink;
import com.torrorix.dwg.DwgObject;
import com.torrorix.dwg.DwgToChildLink;
import com.torrorix.dwg.ISnpFCO;
import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpVersion;
import com.torrorix.dwg.smartie.SmartImportUtil;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.sql.SnpsParam;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.odi.core.OdiInstance;
import oracle.odi.core.service.vcs.generic.adapter.impl.IOdiVersionInfo;

/**
 * Compares two repository objects (the left one usually read from a version or an export, the right one from
 * the repository), and optionally their common ancestor: field by field through the getters of their classes,
 * and child by child (children matched by global id). The compare runs in the constructor; the result is the
 * tree of DwgDiffNode of getRootDiffNode(), from which buildMergeResultTree builds the merge result.
 */
public class DwgComparator implements IOdiComparator {

  private final boolean mIsSkipChildFCO;
  private final boolean mIsShallowCompare;
  private final boolean mIsThreeWayCompare;
  private DwgDiffNode mRootDiffNode;

  /**
   * Compares a stored version (left) with an object of the repository (right). A SnpVersion row holds no
   * exported content, so there is nothing to read the left side from.
   */
  public DwgComparator(OdiInstance pOdiInstance, SnpVersion pVersionLeft, DwgObject pVersionRight) {
    throw new UnsupportedOperationException("DwgComparator : SnpVersion " + pVersionLeft.getObjectInstanceName()
                                            + " holds no exported content to compare");
  }

  /** Compares two versions of version control. */
  public DwgComparator(OdiInstance pOdiInstance, IOdiVersionInfo pVersionLeft,
                       IOdiVersionInfo pVersionRight) throws OdiSmartDiffException {
    this(new Side(DwgObjectWrapperWithChildren.LOCATION_LEFT,
                  OdiDiffUtils.getObjectListFromLabelVersion(pOdiInstance, pVersionLeft)),
         new Side(DwgObjectWrapperWithChildren.LOCATION_RIGHT,
                  OdiDiffUtils.getObjectListFromLabelVersion(pOdiInstance, pVersionRight)), null, false, false);
  }

  /** Compares a version of version control (left) with an object of the repository (right). */
  public DwgComparator(OdiInstance pOdiInstance, IOdiVersionInfo pVersionLeft,
                       DwgObject pVersionRight) throws OdiSmartDiffException {
    this(pOdiInstance, pVersionLeft, pVersionRight, false);
  }

  /**
   * As above; pIsSkipChildFCO: the first class objects under the root are matched but not compared.
   */
  public DwgComparator(OdiInstance pOdiInstance, IOdiVersionInfo pVersionLeft, DwgObject pVersionRight,
                       boolean pIsSkipChildFCO) throws OdiSmartDiffException {
    this(pOdiInstance, pVersionLeft, pVersionRight, pIsSkipChildFCO, null, false);
  }

  /**
   * As above, with the common ancestor of both (or null) when pIsUse3WayCompare is true.
   */
  public DwgComparator(OdiInstance pOdiInstance, IOdiVersionInfo pVersionLeft, DwgObject pVersionRight,
                       boolean pIsSkipChildFCO, IOdiVersionInfo pCommonAncestor,
                       boolean pIsUse3WayCompare) throws OdiSmartDiffException {
    this(new Side(DwgObjectWrapperWithChildren.LOCATION_LEFT,
                  OdiDiffUtils.getObjectListFromLabelVersion(pOdiInstance, pVersionLeft)),
         new Side(DwgObjectWrapperWithChildren.LOCATION_RIGHT, pVersionRight),
         pIsUse3WayCompare && pCommonAncestor != null ?
         new Side(DwgObjectWrapperWithChildren.LOCATION_BASELINE,
                  OdiDiffUtils.getObjectListFromLabelVersion(pOdiInstance, pCommonAncestor)) : null, pIsSkipChildFCO,
         false);
  }

  /**
   * Compares the objects of an export file (left) with an object of the repository (right).
   * @param pExportKey the key of the export file; the file is read as it is
   */
  public DwgComparator(OdiInstance pOdiInstance, String pExportFileNameLeft, DwgObject pVersionRight,
                       char[] pExportKey) throws OdiSmartDiffException {
    this(new Side(DwgObjectWrapperWithChildren.LOCATION_LEFT,
                  OdiDiffUtils.getObjectListFromFile(pOdiInstance, new java.io.File(pExportFileNameLeft))),
         new Side(DwgObjectWrapperWithChildren.LOCATION_RIGHT, pVersionRight), null, false, false);
  }

  /**
   * Compares a list of objects (left, its root first) with an object of the repository (right).
   * @param pIsForMerge the compare prepares a merge (the caller builds the merge result tree)
   * @param pIsShallowCompare only the root and its children are compared, not the children's children
   * @param pIsUse3WayCompare compare with pCommonAncestor too
   */
  public DwgComparator(OdiInstance pOdiInstance, List<DwgObject> pLeftObjects, DwgObject pVersionRight,
                       boolean pIsSkipChildFCO, boolean pIsForMerge, boolean pIsShallowCompare,
                       boolean pIsUse3WayCompare, IOdiVersionInfo pCommonAncestor) throws OdiSmartDiffException {
    this(new Side(DwgObjectWrapperWithChildren.LOCATION_LEFT, pLeftObjects),
         new Side(DwgObjectWrapperWithChildren.LOCATION_RIGHT, pVersionRight),
         pIsUse3WayCompare && pCommonAncestor != null ?
         new Side(DwgObjectWrapperWithChildren.LOCATION_BASELINE,
                  OdiDiffUtils.getObjectListFromLabelVersion(pOdiInstance, pCommonAncestor)) : null, pIsSkipChildFCO,
         pIsShallowCompare);
  }

  private DwgComparator(Side pLeft, Side pRight, Side pBaseline, boolean pIsSkipChildFCO,
                        boolean pIsShallowCompare) {
    mIsSkipChildFCO = pIsSkipChildFCO;
    mIsShallowCompare = pIsShallowCompare;
    mIsThreeWayCompare = pBaseline != null;
    // The whole compare runs here. It starts at depth 0, so the roots are compared fully even with
    // skip or shallow compare. A side built from an empty list has a null root and counts as
    // absent.
    mRootDiffNode = compare(pLeft, pLeft.mRoot, pRight, pRight.mRoot, pBaseline,
                            pBaseline == null ? null : pBaseline.mRoot, 0);
  }

  /** Sets the security token and the connections of an object. */
  public static void setDwgConnection(DwgObject pObject, DwgSecurityManager pSecurityToken,
                                      DwgConnectConnection pSecurityConnection,
                                      DwgConnectConnection pRepositoryConnection) {
    pObject.setSecurityToken(pSecurityToken);
    pObject.setSecurityConnection(pSecurityConnection);
    pObject.setRepositoryConnection(pRepositoryConnection);
  }

  public IOdiDiffNode getRootDiffNode() {
    return mRootDiffNode;
  }

  /** True when the compared objects differ (a field, or a child added, removed or different). */
  public boolean hasDifference() {
    // Only the left and right wrappers are checked, so a difference with the common ancestor alone
    // does not count.
    return mRootDiffNode.getLeftWrapper().isDifferent() || mRootDiffNode.getRightWrapper().isDifferent();
  }

  /** True when a common ancestor took part in the compare. */
  public boolean isThreeWayCompare() {
    return mIsThreeWayCompare;
  }

  /**
   * Builds the merge result of each node: a field changed on one side only (against the common ancestor) takes
   * that side's value, an equal field the right one; a field changed on both sides (or different, without
   * common ancestor) is a conflict and takes the left value. Objects added on one side are kept, objects
   * removed on one side unchanged on the other are removed.
   * @param pIsStopForConflict whether a conflict puts the merge in conflict
   * @return true when the merge is in conflict
   */
  public boolean buildMergeResultTree(boolean pIsStopForConflict) {
    boolean isConflict = buildMergeResult(mRootDiffNode);
    // The merge result tree is always built; pIsStopForConflict only decides what is returned.
    return isConflict && pIsStopForConflict;
  }

  /** Builds the merge result of a node and its children; returns true on a conflict. */
  private boolean buildMergeResult(DwgDiffNode pNode) {
    DwgObjectWrapperWithChildren left = (DwgObjectWrapperWithChildren) pNode.getLeftWrapper();
    DwgObjectWrapperWithChildren right = (DwgObjectWrapperWithChildren) pNode.getRightWrapper();
    DwgObjectWrapperWithChildren baseline = (DwgObjectWrapperWithChildren) pNode.getBaselineObjectWrapper();
    boolean inBaseline = baseline != null && baseline.getBaseObject() != null;
    boolean isConflict = false;
    // When one side lacks the object, there are three cases. If the ancestor holds it and the
    // present side changed it, this is a conflict and the present side is kept. If the ancestor
    // holds it unchanged, the removal wins with a null result. Without the ancestor, the object
    // counts as added and is kept.
    if (left.getBaseObject() == null || right.getBaseObject() == null) {
      DwgObjectWrapperWithChildren present = left.getBaseObject() == null ? right : left;
      String source = present.getLocation();
      if (inBaseline && isDifferent(present, baseline)) {
        // removed on one side, changed on the other
        isConflict = true;
        pNode.setMergeResult(copyForMergeResult(present, source), source);
      } else if (inBaseline)
        pNode.setMergeResult(null, left.getBaseObject() == null ? DwgObjectWrapperWithChildren.LOCATION_LEFT :
                                   DwgObjectWrapperWithChildren.LOCATION_RIGHT);
      else
        pNode.setMergeResult(copyForMergeResult(present, source), source);
      return isConflict;
    }
    // The set holds the sources of differing fields and children only. One source names the node;
    // several make it mixed.
    Set<String> sources = new LinkedHashSet<String>();
    List<IOdiFieldWrapper> fields = new ArrayList<IOdiFieldWrapper>();
    for (String key : getFieldKeys(left, right)) {
      DwgFieldWrapper leftFld = left.getField(key);
      DwgFieldWrapper rightFld = right.getField(key);
      DwgFieldWrapper baseFld = inBaseline ? baseline.getField(key) : null;
      String source;
      // The order of these tests matters. Take ancestor "A": left "B" with right "A" takes the
      // left value. Left "B" with right "C" is a conflict, and "B" is kept.
      if (leftFld == null || (rightFld != null && rightFld.isSameValue(leftFld)))
        source = DwgObjectWrapperWithChildren.LOCATION_RIGHT;
      else if (rightFld == null)
        source = DwgObjectWrapperWithChildren.LOCATION_LEFT;
      else if (inBaseline && rightFld.isSameValue(baseFld))
        source = DwgObjectWrapperWithChildren.LOCATION_LEFT;
      else if (inBaseline && leftFld.isSameValue(baseFld))
        source = DwgObjectWrapperWithChildren.LOCATION_RIGHT;
      else {
        isConflict = true;
        source = DwgObjectWrapperWithChildren.LOCATION_LEFT;
      }
      // Each key comes from one side at least, so the chosen side always holds the field.
      DwgFieldWrapper fld = DwgObjectWrapperWithChildren.LOCATION_LEFT.equals(source) ? leftFld : rightFld;
      fields.add(fld.copyForMergeResult(source));
      // An equal field adds no source, so it never makes a node mixed.
      if (leftFld == null || rightFld == null || !leftFld.isSameValue(rightFld))
        sources.add(source);
    }
    for (IOdiDiffNode child : pNode.getChildren()) {
      // The |= operator still builds every child after a conflict. Each child must be built before
      // its merge result source is read just below.
      isConflict |= buildMergeResult((DwgDiffNode) child);
      if (child.getLeftWrapper().isDifferent() || child.getRightWrapper().isDifferent())
        sources.add(child.getMergeResultSource());
    }
    // With no difference the source is the right side. For example, a field taken from the left
    // plus a child taken from the right gives mixed.
    String source = sources.isEmpty() ? DwgObjectWrapperWithChildren.LOCATION_RIGHT :
                    sources.size() == 1 ? sources.iterator().next() :
                    DwgObjectWrapperWithChildren.LOCATION_MIXED_MERGE_RESULT;
    // A mixed result takes its base object from the right side; its fields still come from their
    // own sources.
    DwgObjectWrapperWithChildren from = DwgObjectWrapperWithChildren.LOCATION_LEFT.equals(source) ? left : right;
    DwgObjectWrapperWithChildren res = new DwgObjectWrapperWithChildren(from.getBaseObject(),
                                                                        from.getDiffLookupLists(), fields);
    addChildMergeResults(pNode, res);
    pNode.setMergeResult(res, source);
    return isConflict;
  }

  /** A merge result holding the object of one side as it is. */
  private DwgObjectWrapperWithChildren copyForMergeResult(DwgObjectWrapperWithChildren pWrapper, String pSource) {
    List<IOdiFieldWrapper> fields = new ArrayList<IOdiFieldWrapper>();
    for (IOdiFieldWrapper fld : pWrapper.getFields())
      fields.add(((DwgFieldWrapper) fld).copyForMergeResult(pSource));
    DwgObjectWrapperWithChildren res = new DwgObjectWrapperWithChildren(pWrapper.getBaseObject(),
                                                                        pWrapper.getDiffLookupLists(), fields);
    // The children's merge results are built before they are attached below. Their conflict
    // results are not returned.
    for (IOdiDiffNode child : pWrapper.getDiffNode().getChildren())
      buildMergeResult((DwgDiffNode) child);
    addChildMergeResults(pWrapper.getDiffNode(), res);
    return res;
  }

  private static void addChildMergeResults(DwgDiffNode pNode, DwgObjectWrapperWithChildren pMergeResult) {
    // A child removed in the merge has a null result and is left out.
    for (IOdiDiffNode child : pNode.getChildren())
      if (child.getMergeResultObjectWrapper() != null)
        pMergeResult.getChildrenLst().add(child.getMergeResultObjectWrapper());
  }

  /** Compares the objects of a node (any may be null), then their children. */
  private DwgDiffNode compare(Side pLeft, DwgObject pLeftObj, Side pRight, DwgObject pRightObj, Side pBaseline,
                              DwgObject pBaselineObj, int pDepth) {
    DwgObjectWrapperWithChildren left = pLeft.wrap(pLeftObj);
    DwgObjectWrapperWithChildren right = pRight.wrap(pRightObj);
    DwgObjectWrapperWithChildren baseline = pBaseline == null ? null : pBaseline.wrap(pBaselineObj);
    DwgDiffNode node = new DwgDiffNode(left, right, baseline);
    if (pLeftObj == null || pRightObj == null) {
      DwgObjectWrapperWithChildren present = pLeftObj == null ? right : left;
      DwgObjectWrapperWithChildren absent = pLeftObj == null ? left : right;
      // without the common ancestor holding it, the object was added on its side; else removed on the other
      present.mIsNew = pBaselineObj == null;
      present.mIsDeleted = pBaselineObj != null;
      // The absent side is always marked deleted, whichever case applies.
      absent.mIsDeleted = true;
    } else {
      // Only fields are compared here. Child differences reach the wrappers later, through
      // addChild.
      left.mIsDiffWithCompareObj = isDifferent(left, right);
      right.mIsDiffWithCompareObj = left.mIsDiffWithCompareObj;
    }
    if (baseline != null && pBaselineObj != null) {
      // A side that lacks an object the ancestor holds counts as changed from it.
      left.mIsDiffWithCommonAncestor = pLeftObj == null || isDifferent(left, baseline);
      right.mIsDiffWithCommonAncestor = pRightObj == null || isDifferent(right, baseline);
    }
    DwgObject obj = pRightObj != null ? pRightObj : pLeftObj;
    // The root is at depth 0 and is never skipped.
    boolean isChildFCO = pDepth > 0 && obj instanceof ISnpFCO;
    // The node keeps its own field compare, but its children are neither matched nor compared.
    if ((mIsSkipChildFCO && isChildFCO) || (mIsShallowCompare && pDepth > 0))
      return node;
    Map<String, DwgObject> leftChildren = getChildrenByKey(pLeft, pLeftObj);
    Map<String, DwgObject> rightChildren = getChildrenByKey(pRight, pRightObj);
    // An empty map without an ancestor makes every ancestor lookup give null.
    Map<String, DwgObject> baselineChildren = pBaseline == null ? new HashMap<String, DwgObject>() :
                                              getChildrenByKey(pBaseline, pBaselineObj);
    // Left children come first, then those only on the right. A child found only in the ancestor,
    // removed on both sides, gets no node.
    Set<String> keys = new LinkedHashSet<String>(leftChildren.keySet());
    keys.addAll(rightChildren.keySet());
    for (String key : keys) {
      DwgDiffNode child = compare(pLeft, leftChildren.get(key), pRight, rightChildren.get(key), pBaseline,
                                  baselineChildren.get(key), pDepth + 1);
      node.getChildren().add(child);
      addChild(left, (DwgObjectWrapperWithChildren) child.getLeftWrapper());
      addChild(right, (DwgObjectWrapperWithChildren) child.getRightWrapper());
    }
    return node;
  }

  /** Adds a child wrapper to its parent and passes its differences up. */
  private static void addChild(DwgObjectWrapperWithChildren pParent, DwgObjectWrapperWithChildren pChild) {
    // An absent side is not listed as a child, but its difference still marks the parent.
    if (pChild.getBaseObject() != null)
      pParent.getChildrenLst().add(pChild);
    if (pChild.isDifferent()) {
      pParent.mIsChildDifferent = true;
      // The child's object is taken from whichever side holds it, right first. It decides whether
      // a second class object differs.
      DwgObject obj = pChild.getBaseObject() != null ? pChild.getBaseObject() :
                      pChild.getDiffNode().getRightWrapper().getBaseObject() != null ?
                      pChild.getDiffNode().getRightWrapper().getBaseObject() :
                      pChild.getDiffNode().getLeftWrapper().getBaseObject();
      if (!(obj instanceof ISnpFCO))
        pParent.mIsChildSCODifferent = true;
    }
  }

  /** True when a field of one wrapper differs from the other's. */
  private static boolean isDifferent(DwgObjectWrapperWithChildren pWrapper, DwgObjectWrapperWithChildren pOther) {
    for (String key : getFieldKeys(pWrapper, pOther)) {
      DwgFieldWrapper fld = pWrapper.getField(key);
      DwgFieldWrapper other = pOther.getField(key);
      // A field held by one side only is a difference.
      if (fld == null || other == null || !fld.isSameValue(other))
        return true;
    }
    return false;
  }

  private static Set<String> getFieldKeys(DwgObjectWrapperWithChildren pWrapper, DwgObjectWrapperWithChildren pOther) {
    Set<String> keys = new LinkedHashSet<String>();
    for (IOdiFieldWrapper fld : pWrapper.getFields())
      keys.add(((DwgFieldWrapper) fld).getKey());
    for (IOdiFieldWrapper fld : pOther.getFields())
      keys.add(((DwgFieldWrapper) fld).getKey());
    return keys;
  }

  /**
   * The children of an object, by the key that matches them across sides: the global id, else the type and the
   * rank among the children of that type (ids differ between repositories).
   */
  private static Map<String, DwgObject> getChildrenByKey(Side pSide, DwgObject pObject) {
    Map<String, DwgObject> res = new LinkedHashMap<String, DwgObject>();
    Map<String, Integer> ranks = new HashMap<String, Integer>();
    if (pObject != null)
      for (DwgObject child : pSide.getChildren(pObject)) {
        String type = DwgImportObjectNames.getImportObjectName(child);
        Integer rank = ranks.get(type);
        // The rank counts every child of the type, with a global id or without. For example, the
        // second child of type T without a global id is keyed "T#1". Children with the same key
        // keep only the last one.
        ranks.put(type, rank = rank == null ? 0 : rank + 1);
        res.put(child.getGlobalId() != null ? child.getGlobalId() : type + "#" + rank, child);
      }
    return res;
  }

  /**
   * One side of the compare: an object of the repository, whose children are read through its links, or a list
   * of objects (an export, a version), whose children are found by the ids they hold of their parents.
   */
  private static class Side {

    private final String mLocation;
    private final DwgObject mRoot;
    private final DwgDiffLookupLists mLookupLists;
    private final Map<String, DwgObject> mObjectsById;
    private final Map<DwgObject, List<DwgObject>> mChildren;

    Side(String pLocation, DwgObject pRoot) {
      mLocation = pLocation;
      mRoot = pRoot;
      mLookupLists = new DwgDiffLookupLists(null, pRoot);
      mObjectsById = new HashMap<String, DwgObject>();
      mChildren = null;
    }

    Side(String pLocation, List<?> pObjects) {
      mLocation = pLocation;
      mLookupLists = new DwgDiffLookupLists(pObjects, null);
      mObjectsById = new HashMap<String, DwgObject>();
      // Keyed by identity, so objects that compare equal still each get their own list of
      // children.
      mChildren = new IdentityHashMap<DwgObject, List<DwgObject>>();
      List<DwgObject> objects = new ArrayList<DwgObject>();
      for (Object obj : pObjects)
        if (obj instanceof DwgObject && !DwgDiffLookupLists.isLookupObject(obj)) {
          objects.add((DwgObject) obj);
          mChildren.put((DwgObject) obj, new ArrayList<DwgObject>());
          putById((DwgObject) obj);
        }
      mRoot = objects.isEmpty() ? null : objects.get(0);
      // the parent of an object is the nearest object before it whose id it holds in the field of that id
      for (int i = 1; i < objects.size(); i++) {
        // With no match the root is the parent. The loop starts at 1, so the root is never
        // anyone's child.
        DwgObject parent = mRoot;
        for (int j = i - 1; j >= 0; j--) {
          String idField = getIdFieldName(objects.get(j));
          Object value = idField == null ? null : DwgObjectWrapperWithChildren.getPropertyValue(objects.get(i), idField);
          if (value != null && value.equals(objects.get(j).getObjectIdentfiers()[0].getRawValue())
              && !idField.equals(getIdFieldName(objects.get(i)))) {
            parent = objects.get(j);
            break;
          }
        }
        // The parent is always a key, since the root and every listed object were put in at the
        // start.
        mChildren.get(parent).add(objects.get(i));
      }
    }

    /** The field holding the id of an object (I_FOLDER gives IFolder), or null when it has not one id. */
    private static String getIdFieldName(DwgObject pObject) {
      SnpsParam[] ids = pObject.getObjectIdentfiers();
      if (ids == null || ids.length != 1 || ids[0].getName() == null)
        return null;
      return SmartImportUtil.getInstance().getFieldNameFromColumnName(ids[0].getName());
    }

    private void putById(DwgObject pObject) {
      String idField = getIdFieldName(pObject);
      if (idField != null)
        mObjectsById.put(idField + "." + pObject.getObjectIdentfiers()[0].getRawValue(), pObject);
    }

    /** Wraps an object; an object of a repository is kept by its id then, for the fields of its children. */
    DwgObjectWrapperWithChildren wrap(DwgObject pObject) {
      // Only a repository side collects ids while wrapping; a list side collected them all when it
      // was built.
      if (mChildren == null && pObject != null)
        putById(pObject);
      return new DwgObjectWrapperWithChildren(pObject, mLocation, mLookupLists, mObjectsById);
    }

    List<DwgObject> getChildren(DwgObject pObject) {
      if (mChildren != null)
        return mChildren.get(pObject);
      List<DwgObject> res = new ArrayList<DwgObject>();
      DwgLink[] links = pObject.getLinkLst();
      if (links != null)
        for (DwgLink link : links)
          if (link instanceof DwgToChildLink) {
            List<?> lst;
            try {
              lst = link.getInstanceLst();
            } catch (Exception e) {
              // This is rethrown unchecked, since the compare declares no checked exception.
              throw new IllegalStateException(e);
            }
            if (lst != null)
              for (Object obj : lst)
                if (obj instanceof DwgObject && !DwgDiffLookupLists.isLookupObject(obj))
                  res.add((DwgObject) obj);
          }
      return res;
    }
  }
}
