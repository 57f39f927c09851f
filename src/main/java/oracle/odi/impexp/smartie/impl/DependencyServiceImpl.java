/*
 * Wraps a static smart-export utility behind the dependency-service interface. It turns the
 * caller's dependency wrappers into duplicated exportable repository objects, then has the utility
 * either compute dependencies or write an export file, and turns the results back into the
 * caller's wrappers. The fullest getDependencies reshapes the dependency map into a flat display
 * list: it adds "in" copies of joins and re-parented copies of scenarios, and appends shared
 * physical and logical technology nodes at the end. Each export remembers its file path, name and
 * zip flag, so cleanUp only has something to act on after an export has run on the same instance.
 */
package oracle.odi.impexp.smartie.impl;

import com.torrorix.core.FileAlreadyExistException;
import com.torrorix.core.SecurityAccessException;
import com.torrorix.dwg.DwgObject;
import com.torrorix.dwg.ProgressManager;
import com.torrorix.dwg.dbobj.SnpConnect;
import com.torrorix.dwg.dbobj.SnpJoin;
import com.torrorix.dwg.dbobj.SnpLschema;
import com.torrorix.dwg.dbobj.SnpScen;
import com.torrorix.dwg.dbobj.SnpScenFolder;
import com.torrorix.dwg.dbobj.SnpTable;
import com.torrorix.dwg.dbobj.SnpTechno;
import com.torrorix.dwg.smartie.ISnpSmartExportable;
import com.torrorix.dwg.smartie.OdiDependencyObject;
import com.torrorix.dwg.smartie.SmartExportOrderList;
import com.torrorix.dwg.smartie.SmartExportUtils;
import com.torrorix.tools.core.exception.SnpsSimpleMessageException;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import oracle.odi.core.OdiInstance;
import oracle.odi.impexp.smartie.IDependencyService;
import oracle.odi.impexp.smartie.IOdiDependencyObject;
import oracle.odi.internal.util.ErrorMessageUtils;

public class DependencyServiceImpl
  implements IDependencyService
{
  private static final String CORE_MESSAGES_BUNDLE_NAME = "oracle/odi/core/resources/messages";
  /**
   * Instance handed to every utility call; it is fixed at construction.
   */
  private OdiInstance mOdiInstance;
  /**
   * filePath, fileName and isZip are written only by saveParam on each export and read only by
   * cleanUp; until an export runs they stay null, null and false.
   */
  private String filePath = null;
  
  private String fileName = null;
  private boolean isZip = false;
  
  public DependencyServiceImpl(OdiInstance pOdiInstance)
  {
    mOdiInstance = pOdiInstance;
  }
  
  /**
   * Unwraps each wrapper's repository object and adds its duplicate(), so the utility works on
   * what duplicate returns rather than the wrapper's own object. A null list gives null. Every
   * element must be an OdiDependencyObject, or the cast throws ClassCastException. The first
   * element whose object is not smart-exportable throws a message exception carrying its id and
   * type, so no partial list is ever returned.
   */
  private List<ISnpSmartExportable> getISnpSmartExportableLst(List<IOdiDependencyObject> objLst)
    throws Exception
  {
    if (objLst == null) {
      return null;
    }
    List<ISnpSmartExportable> dwgLst = new ArrayList<>();
    ListIterator<IOdiDependencyObject> it = objLst.listIterator();
    while (it.hasNext())
    {
      IOdiDependencyObject obj = it.next();
      OdiDependencyObject dobj = (OdiDependencyObject)obj;
      DwgObject dwgobj = dobj.getDwgObject();
      if (!(dwgobj instanceof ISnpSmartExportable))
      {
        String errorMessage = ErrorMessageUtils.buildErrorMessage("oracle/odi/core/resources/messages", Locale.getDefault(), "DependencyServiceImpl.notSmartExportable", obj.getObjectId(), obj.getObjectType());
        throw new SnpsSimpleMessageException(errorMessage);
      }
      dwgLst.add((ISnpSmartExportable)dwgobj.duplicate());
    }
    return dwgLst;
  }
  
  /**
   * Unlike the exportable list, exclusions are passed on without duplicating. When excludeMap is
   * given it is filled by wrapper id, so ids the utility reports later can be mapped back to the
   * caller's own wrappers. If two wrappers share an id, the later one replaces the earlier.
   */
  private List<DwgObject> getDwgLst(List<IOdiDependencyObject> objLst, Map<String, IOdiDependencyObject> excludeMap)
  {
    if (objLst == null) {
      return null;
    }
    List<DwgObject> dwgLst = new ArrayList<>();
    ListIterator<IOdiDependencyObject> it = objLst.listIterator();
    while (it.hasNext())
    {
      IOdiDependencyObject obj = it.next();
      OdiDependencyObject dobj = (OdiDependencyObject)obj;
      dwgLst.add(dobj.getDwgObject());
      if (excludeMap != null) {
        excludeMap.put(dobj.getId(), obj);
      }
    }
    return dwgLst;
  }
  
  /**
   * Returns null in four cases: the input list is null, pShortcutLst holds any entry once the
   * search returns, any exclusion was refused, or the utility returned no map. Only in the last
   * case does the caller get the reshaped list.
   */
  @Override
  public List<IOdiDependencyObject> getDependencies(List<IOdiDependencyObject> pObjectLst, List<IOdiDependencyObject> pExcludeLst, Map<IOdiDependencyObject, List<IOdiDependencyObject>> pCannotExlcudeLst, SmartExportOrderList pOrderExportLst, ProgressManager pProgressManager, boolean pMaterializeShortcut, List pShortcutLst, List<String> pReleaseTagLst, boolean pExcludePhysicalTopo)
    throws SecurityAccessException, Exception
  {
    if (pObjectLst == null) {
      return null;
    }
    List<ISnpSmartExportable> dwgLst = getISnpSmartExportableLst(pObjectLst);
    Map<String, IOdiDependencyObject> excludeMap = new LinkedHashMap<>();
    List<DwgObject> excludeLst = getDwgLst(pExcludeLst, excludeMap);
    
    Map<String, List<IOdiDependencyObject>> cannotExcludeMap = new LinkedHashMap<>();
    
    // The utility reports refused exclusions by id into cannotExcludeMap. The false argument is
    // the flag that the two-argument getDependencies passes through from its caller.
    Map<String, IOdiDependencyObject> objMap = SmartExportUtils.findUIDependencies(mOdiInstance, dwgLst, excludeLst, cannotExcludeMap, pOrderExportLst, pProgressManager, pMaterializeShortcut, pShortcutLst, pReleaseTagLst, false, pExcludePhysicalTopo);
    if ((pShortcutLst != null) && (pShortcutLst.size() > 0)) {
      return null;
    }
    // Refused exclusions abort the result even when the caller passed no map to receive them.
    if (cannotExcludeMap.size() > 0)
    {
      if ((pCannotExlcudeLst != null) && (pCannotExlcudeLst != null))
      {
        Set<Map.Entry<String, List<IOdiDependencyObject>>> entries = cannotExcludeMap.entrySet();
        Iterator<Map.Entry<String, List<IOdiDependencyObject>>> it = entries.iterator();
        while (it.hasNext())
        {
          Map.Entry<String, List<IOdiDependencyObject>> entry = it.next();
          List<IOdiDependencyObject> objLst = entry.getValue();
          String pId = entry.getKey();
          // The utility's id is mapped back to the caller's wrapper through excludeMap. An id that
          // no excluded wrapper had gives a null key in the caller's map.
          IOdiDependencyObject eobj = excludeMap.get(pId);
          pCannotExlcudeLst.put(eobj, objLst);
        }
      }
      return null;
    }
    // The list holds every traceable object in objMap's iteration order, each followed directly by
    // its join "in" copy and its scenario copy when those exist. After them come all physical
    // technology nodes, then all logical ones, each group in first-seen order because both maps
    // are LinkedHashMaps.
    if (objMap != null)
    {
      Map<String, OdiDependencyObject> pTechMap = new LinkedHashMap<>();
      Map<String, OdiDependencyObject> lTechMap = new LinkedHashMap<>();
      List<IOdiDependencyObject> objLst = new ArrayList<>();
      Set<Map.Entry<String, IOdiDependencyObject>> set = objMap.entrySet();
      Iterator<Map.Entry<String, IOdiDependencyObject>> it = set.iterator();
      while (it.hasNext())
      {
        Map.Entry<String, IOdiDependencyObject> entry = it.next();
        String id = entry.getKey();
        OdiDependencyObject odiObj = (OdiDependencyObject)entry.getValue();
        // Objects that are not traceable are left out of the list entirely, and so get no join
        // copy, scenario copy or technology grouping.
        if (odiObj.isTracableObject())
        {
          objLst.add(odiObj);
          OdiDependencyObject nobj = addSnpJoinIn(odiObj, objMap);
          if (nobj != null) {
            objLst.add(nobj);
          }
          OdiDependencyObject sobj = addScen(odiObj, objMap);
          if (sobj != null) {
            objLst.add(sobj);
          }
          addTechno(odiObj, pTechMap, lTechMap);
        }
      }
      Set<Map.Entry<String, OdiDependencyObject>> pset = pTechMap.entrySet();
      Iterator<Map.Entry<String, OdiDependencyObject>> pit = pset.iterator();
      while (pit.hasNext())
      {
        Map.Entry<String, OdiDependencyObject> pentry = pit.next();
        OdiDependencyObject pObj = pentry.getValue();
        objLst.add(pObj);
      }
      Set<Map.Entry<String, OdiDependencyObject>> lset = lTechMap.entrySet();
      Iterator<Map.Entry<String, OdiDependencyObject>> lit = lset.iterator();
      while (lit.hasNext())
      {
        Map.Entry<String, OdiDependencyObject> lentry = lit.next();
        OdiDependencyObject lObj = lentry.getValue();
        objLst.add(lObj);
      }
      return objLst;
    }
    return null;
  }
  
  /**
   * Runs the search with no exclusions, ordering, progress or shortcut handling, and maps each
   * found object to what it depends on. The result is a HashMap, so its iteration order is
   * unrelated to the search order.
   */
  @Override
  public Map<IOdiDependencyObject, List<IOdiDependencyObject>> getDependencies(List<IOdiDependencyObject> pObjectLst, boolean biappFlag)
    throws SecurityAccessException, Exception
  {
    Map<IOdiDependencyObject, List<IOdiDependencyObject>> pFinalMap = new HashMap<>();
    List<ISnpSmartExportable> dwgLst = getISnpSmartExportableLst(pObjectLst);
    
    Map<String, IOdiDependencyObject> objMap = SmartExportUtils.findUIDependencies(mOdiInstance, dwgLst, null, null, null, null, false, null, null, biappFlag, false);
    Set<Map.Entry<String, IOdiDependencyObject>> set = objMap.entrySet();
    Iterator<Map.Entry<String, IOdiDependencyObject>> it = set.iterator();
    while (it.hasNext())
    {
      Map.Entry<String, IOdiDependencyObject> entry = it.next();
      IOdiDependencyObject dependencyObject = entry.getValue();
      
      pFinalMap.put(dependencyObject, dependencyObject.getObjectsDependedOn());
    }
    return pFinalMap;
  }
  
  /**
   * Same as the fuller overload with pExcludePhysicalTopo set to false.
   */
  @Override
  public List<IOdiDependencyObject> getDependencies(List<IOdiDependencyObject> pObjectLst, List<IOdiDependencyObject> pExcludeList, Map<IOdiDependencyObject, List<IOdiDependencyObject>> pCannotExlcudeMap, SmartExportOrderList pOrderExportLst, ProgressManager pProgressManager, boolean pMaterializeShortcut, List pShortcutLst, List<String> pReleaseTagLst)
    throws SecurityAccessException, Exception
  {
    return getDependencies(pObjectLst, pExcludeList, pCannotExlcudeMap, pOrderExportLst, pProgressManager, pMaterializeShortcut, pShortcutLst, pReleaseTagLst, false);
  }
  
  /**
   * Groups data servers (SnpConnect) and logical schemas (SnpLschema) under one node per
   * technology, keyed by the technology's export identifier. Physical and logical nodes are kept
   * in separate maps, so one technology can appear once under each. For example, two SnpConnect
   * objects with the same technology share a single "physical" node holding both as tree children,
   * and each of them gets that node as a tree parent.
   */
  private void addTechno(OdiDependencyObject odiObj, Map<String, OdiDependencyObject> pTechMap, Map<String, OdiDependencyObject> lTechMap)
  {
    OdiDependencyObject newObj = null;
    
    DwgObject dobj = odiObj.getDwgObject();
    // Any exception while resolving the technology is swallowed, so that object just gets no
    // technology grouping and the walk over the other objects goes on.
    try
    {
      if (((dobj instanceof SnpConnect)) || ((dobj instanceof SnpLschema)))
      {
        SnpTechno techno = null;
        boolean isPhysical = false;
        if ((dobj instanceof SnpConnect))
        {
          SnpConnect sobj = (SnpConnect)dobj;
          techno = sobj.getTechnoObject();
          isPhysical = true;
        }
        else
        {
          SnpLschema lobj = (SnpLschema)dobj;
          techno = lobj.getTechnoObject();
        }
        if (techno != null)
        {
          String key = techno.getExportObjectInstanceIdentifier();
          Map<String, OdiDependencyObject> map = null;
          if (isPhysical) {
            map = pTechMap;
          } else {
            map = lTechMap;
          }
          OdiDependencyObject mapObj = map.get(key);
          if (mapObj == null)
          {
            mapObj = new OdiDependencyObject(techno);
            if (isPhysical) {
              mapObj.setIconType("physical");
            } else {
              mapObj.setIconType("logical");
            }
            map.put(key, mapObj);
          }
          odiObj.addTreeParentObject(techno, mapObj, false);
          mapObj.addTreeChildObject(odiObj);
        }
      }
    }
    catch (Exception e) {}
  }
  
  /**
   * Joins other than subtype "S" get a copy marked "in". The first SnpTable found among the copy's
   * outgoing references, in HashMap order, is taken out of those references. The copy's current
   * tree parents are moved into its outgoing references, and that table becomes its sole tree
   * parent. Example: parents {P}, outgoing {k1:T1, k2:X} with T1 a table becomes parents {k1:T1},
   * outgoing {k2:X, P}. Returns null for every other object.
   */
  public static OdiDependencyObject addSnpJoinIn(OdiDependencyObject odiObj, Map<String, IOdiDependencyObject> objMap)
  {
    OdiDependencyObject newObj = null;
    
    DwgObject dobj = odiObj.getDwgObject();
    if ((dobj instanceof SnpJoin))
    {
      SnpJoin join = (SnpJoin)dobj;
      if (!"S".equals(join.getObjectSubType()))
      {
        newObj = odiObj.duplicate();
        newObj.setIconType("in");
        
        HashMap<String, IOdiDependencyObject> tmap = newObj.getReferenceOutObjects();
        Set<Map.Entry<String, IOdiDependencyObject>> tset = tmap.entrySet();
        Iterator<Map.Entry<String, IOdiDependencyObject>> tit = tset.iterator();
        // Only the first referenced table becomes the tree parent
        while (tit.hasNext())
        {
          Map.Entry<String, IOdiDependencyObject> tentry = tit.next();
          OdiDependencyObject tobj = (OdiDependencyObject)tentry.getValue();
          String key = tentry.getKey();
          DwgObject dwgtobj = tobj.getDwgObject();
          if ((dwgtobj instanceof SnpTable))
          {
            // Removing from tmap while iterating is followed by break, so the iterator is never
            // advanced again after the change.
            tmap.remove(key);
            HashMap<String, IOdiDependencyObject> pmap = newObj.getTreeParentObjects();
            tmap.putAll(pmap);
            pmap.clear();
            pmap.put(key, tobj);
            // The table's own node, when present in objMap, lists the copy as a tree child under
            // the original join's id and drops the join from its incoming references. This makes
            // the join appear under the table instead of beside it.
            OdiDependencyObject tableObj = (OdiDependencyObject)objMap.get(key);
            if (tableObj != null)
            {
              HashMap<String, IOdiDependencyObject> nmap = tableObj.getTreeChildObjects();
              nmap.put(odiObj.getId(), newObj);
              HashMap<String, IOdiDependencyObject> imap = tableObj.getReferenceInObjects();
              imap.remove(odiObj.getId());
            }
            break;
          }
        }
      }
    }
    return newObj;
  }
  
  /**
   * Re-parents scenarios. With one parent that is not a scenario folder, the copy has no tree
   * parents and so sits at top level, while a folder parent gives null and the scenario stays
   * where it is. With several parents, the first in HashMap order is taken from the original and
   * given solely to the copy, which that parent also lists as a child. For example, parents {A, B}
   * leave the original under B and the copy under A.
   */
  public static OdiDependencyObject addScen(OdiDependencyObject odiObj, Map<String, IOdiDependencyObject> objMap)
  {
    OdiDependencyObject newObj = null;
    
    DwgObject dobj = odiObj.getDwgObject();
    if ((dobj instanceof SnpScen))
    {
      HashMap<String, IOdiDependencyObject> tmap = odiObj.getTreeParentObjects();
      if (tmap.size() >= 1)
      {
        Set<Map.Entry<String, IOdiDependencyObject>> tset = tmap.entrySet();
        Iterator<Map.Entry<String, IOdiDependencyObject>> tit = tset.iterator();
        if (tit.hasNext())
        {
          Map.Entry<String, IOdiDependencyObject> tentry = tit.next();
          OdiDependencyObject tobj = (OdiDependencyObject)tentry.getValue();
          String key = tentry.getKey();
          if (tmap.size() == 1)
          {
            DwgObject dwgtobj = tobj.getDwgObject();
            if (!(dwgtobj instanceof SnpScenFolder))
            {
              newObj = odiObj.duplicate();
              HashMap<String, IOdiDependencyObject> nmap = newObj.getTreeParentObjects();
              nmap.clear();
            }
          }
          else
          {
            newObj = odiObj.duplicate();
            
            tmap.remove(key);
            HashMap<String, IOdiDependencyObject> nmap = newObj.getTreeParentObjects();
            nmap.clear();
            
            nmap.put(key, tobj);
            tobj.addTreeChildObject(newObj);
          }
        }
      }
    }
    return newObj;
  }
  
  /**
   * Records the target of the latest export for cleanUp; each call overwrites the previous values.
   */
  private void saveParam(String pFilePath, String pFileName, boolean pIsZip)
  {
    filePath = pFilePath;
    fileName = pFileName;
    isZip = pIsZip;
  }
  
  /**
   * Delegates with no export key and with cipher data included (pExportWithoutCipherData false).
   */
  @Override
  @Deprecated
  public void exportToXml(List<IOdiDependencyObject> pObjectLst, List<IOdiDependencyObject> pExcludeLst, Map<IOdiDependencyObject, List<IOdiDependencyObject>> pCannotExlcudeLst, String pFilePath, String pFileName, boolean pforceOverwrite, boolean pIsZip, String pXmlVersion, String pJavaCharset, String pXmlCharset, ProgressManager pProgressManager, boolean pMaterializeShortcut, List<String> pReleaseTagLst)
    throws FileAlreadyExistException, UnsupportedEncodingException, IOException, SQLException, Exception
  {
    exportToXml(pObjectLst, pExcludeLst, pCannotExlcudeLst, pFilePath, pFileName, pforceOverwrite, pIsZip, pXmlVersion, pJavaCharset, pXmlCharset, pProgressManager, pMaterializeShortcut, pReleaseTagLst, null, false);
  }
  
  /**
   * saveParam runs before the null check, so cleanUp targets this path even when nothing is
   * exported. Unlike getDependencies, refused exclusions do not stop the export: they are only
   * reported to the caller's map once the utility returns.
   */
  @Override
  public void exportToXml(List<IOdiDependencyObject> pObjectLst, List<IOdiDependencyObject> pExcludeLst, Map<IOdiDependencyObject, List<IOdiDependencyObject>> pCannotExlcudeLst, String pFilePath, String pFileName, boolean pforceOverwrite, boolean pIsZip, String pXmlVersion, String pJavaCharset, String pXmlCharset, ProgressManager pProgressManager, boolean pMaterializeShortcut, List<String> pReleaseTagLst, char[] pExportKey, boolean pExportWithoutCipherData)
    throws FileAlreadyExistException, UnsupportedEncodingException, IOException, SQLException, Exception
  {
    saveParam(pFilePath, pFileName, pIsZip);
    if (pObjectLst == null) {
      return;
    }
    List<ISnpSmartExportable> dwgLst = getISnpSmartExportableLst(pObjectLst);
    Map<String, IOdiDependencyObject> excludeMap = new LinkedHashMap<>();
    List<DwgObject> excludeLst = getDwgLst(pExcludeLst, excludeMap);
    
    Map<String, List<IOdiDependencyObject>> cannotExcludeMap = new LinkedHashMap<>();
    
    // The leading null is the order list, which the order-list overload supplies instead of object
    // lists.
    SmartExportUtils.exportToXml(null, mOdiInstance, dwgLst, excludeLst, cannotExcludeMap, pFilePath, pFileName, pforceOverwrite, pIsZip, pXmlVersion, pJavaCharset, pXmlCharset, pProgressManager, pMaterializeShortcut, pReleaseTagLst, pExportKey, pExportWithoutCipherData);
    if ((cannotExcludeMap.size() > 0) && 
      (pCannotExlcudeLst != null))
    {
      Set<Map.Entry<String, List<IOdiDependencyObject>>> entries = cannotExcludeMap.entrySet();
      Iterator<Map.Entry<String, List<IOdiDependencyObject>>> it = entries.iterator();
      while (it.hasNext())
      {
        Map.Entry<String, List<IOdiDependencyObject>> entry = it.next();
        List<IOdiDependencyObject> objLst = entry.getValue();
        String pId = entry.getKey();
        IOdiDependencyObject eobj = excludeMap.get(pId);
        pCannotExlcudeLst.put(eobj, objLst);
      }
    }
  }
  
  /**
   * Exports a prepared order list directly, with no dependency search or exclusion handling here.
   */
  @Override
  public void exportToXml(SmartExportOrderList pOrderExportLst, String pFilePath, String pFileName, boolean pforceOverwrite, boolean pIsZip, String pXmlVersion, String pJavaCharset, String pXmlCharset, ProgressManager pProgressManager, char[] pExportKey, boolean pExportWithoutCipherData)
    throws FileAlreadyExistException, UnsupportedEncodingException, IOException, SQLException, Exception
  {
    saveParam(pFilePath, pFileName, pIsZip);
    SmartExportUtils.exportToXml(pOrderExportLst, mOdiInstance, pFilePath, pFileName, pforceOverwrite, pIsZip, pXmlVersion, pJavaCharset, pXmlCharset, pProgressManager, pExportKey, pExportWithoutCipherData);
  }
  
  /**
   * Delegates with no export key and with cipher data included.
   */
  @Override
  @Deprecated
  public void exportToXml(SmartExportOrderList pOrderExportLst, String pFilePath, String pFileName, boolean pforceOverwrite, boolean pIsZip, String pXmlVersion, String pJavaCharset, String pXmlCharset, ProgressManager pProgressManager)
    throws FileAlreadyExistException, UnsupportedEncodingException, IOException, SQLException, Exception
  {
    exportToXml(pOrderExportLst, pFilePath, pFileName, pforceOverwrite, pIsZip, pXmlVersion, pJavaCharset, pXmlCharset, pProgressManager, null, false);
  }
  
  /**
   * Passes only the most recently saved path, name and zip flag; before any export these are null,
   * null and false.
   */
  @Override
  public void cleanUp()
  {
    SmartExportUtils.cleanUp(filePath, fileName, isZip);
  }
}
