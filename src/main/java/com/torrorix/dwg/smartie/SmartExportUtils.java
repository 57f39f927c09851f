package com.torrorix.dwg.smartie;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import com.torrorix.core.FileAlreadyExistException;
import com.torrorix.core.SnpsZipTools;
import com.torrorix.dwg.DwgLink;
import com.torrorix.dwg.DwgObject;
import com.torrorix.dwg.DwgToChildLink;
import com.torrorix.dwg.DwgToParentLink;
import com.torrorix.dwg.ProgressManager;
import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.ISnpShortcutable;
import com.torrorix.dwg.dbobj.SnpAgent;
import com.torrorix.dwg.dbobj.SnpConnect;
import com.torrorix.dwg.dbobj.SnpFolder;
import com.torrorix.dwg.dbobj.SnpModel;
import com.torrorix.dwg.dbobj.SnpPschema;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.sql.SnpsParam;

import oracle.odi.core.OdiInstance;
import oracle.odi.core.exception.OdiRuntimeException;
import oracle.odi.core.persistence.dwgobject.DwgObjectTemplate;
import oracle.odi.core.persistence.dwgobject.IWorkRepositoryDwgObjectCallback;
import oracle.odi.impexp.smartie.IOdiDependencyObject;

/**
 * Smart export: finds the objects a set of objects depends on (the objects their links to parents
 * lead to, and their containers) and writes them, each after the objects it depends on, into one
 * export file whose Admin element marks it as a smart export file.
 */
public class SmartExportUtils {

    private SmartExportUtils() {
    }

    /**
     * Finds the dependencies of the objects in a work repository transaction.
     * @return the objects found, by id (see {@link OdiDependencyObject#getId()})
     */
    public static Map<String, IOdiDependencyObject> findUIDependencies(final OdiInstance pOdiInstance,
            final List<ISnpSmartExportable> pObjectLst, List<DwgObject> pExcludeLst,
            final Map<String, List<IOdiDependencyObject>> pCannotExcludeMap, SmartExportOrderList pOrderExportLst,
            final ProgressManager pProgressManager, final boolean pMaterializeShortcut, final List pShortcutLst,
            final List<String> pReleaseTagLst, final boolean pBiappFlag, final boolean pExcludePhysicalTopo) {
        final Map<String, IOdiDependencyObject> objMap = new LinkedHashMap<String, IOdiDependencyObject>();
        final Set<String> excludeSet = new HashSet<String>();
        if (pExcludeLst != null) {
            for (DwgObject obj : pExcludeLst) {
                excludeSet.add(OdiDependencyObject.getId(obj));
            }
        }
        final SmartExportOrderList orderLst = pOrderExportLst != null ? pOrderExportLst : new SmartExportOrderList();
        new DwgObjectTemplate(pOdiInstance).execute(new IWorkRepositoryDwgObjectCallback() {
            public Object doAction(DwgSecurityManager pSecurityToken, DwgConnectConnection pMasterRepository,
                                   DwgConnectConnection pWorkRepository) {
                try {
                    List objects = new ArrayList(pObjectLst);
                    objects.addAll(getReleaseTagObjects(pReleaseTagLst, pSecurityToken, pMasterRepository,
                                                        pWorkRepository));
                    getLstDependencies(pOdiInstance, objects, orderLst, objMap, new HashSet<String>(), excludeSet,
                                       pCannotExcludeMap, pMaterializeShortcut, pShortcutLst, pBiappFlag,
                                       pSecurityToken, pMasterRepository, pWorkRepository, pExcludePhysicalTopo,
                                       false);
                } catch (RuntimeException e) {
                    throw e;
                } catch (Exception e) {
                    throw new OdiRuntimeException(e);
                }
                return null;
            }
        });
        return objMap;
    }

    /** The folders and models that carry one of the release tags. */
    private static List<DwgObject> getReleaseTagObjects(List<String> pReleaseTagLst, DwgSecurityManager pSecurityToken,
                                                        DwgConnectConnection pMasterRepository,
                                                        DwgConnectConnection pWorkRepository) throws Exception {
        List<DwgObject> res = new ArrayList<DwgObject>();
        if (pReleaseTagLst == null) {
            return res;
        }
        for (String tag : pReleaseTagLst) {
            SnpsParam[] params = new SnpsParam[] { new SnpsParam(tag, Types.VARCHAR, "RELEASE_TAG") };
            res.addAll(SnpFolder.getObjectLst(params, pWorkRepository, pMasterRepository, pSecurityToken,
                                              "RELEASE_TAG=:RELEASE_TAG"));
            res.addAll(SnpModel.getObjectLst(params, pWorkRepository, pMasterRepository, pSecurityToken,
                                             "RELEASE_TAG=:RELEASE_TAG"));
        }
        return res;
    }

    /**
     * Finds the objects the given objects depend on. Each object is added to pObjMap with its tree
     * parent (its container, exported without its children), the objects its links to parents lead
     * to, and its children (exported with it). pOrderExportLst is set to the objects to write, each
     * after the objects it depends on.
     * @param pObjectLst the objects (DwgObject) whose dependencies are searched
     * @param pObjSet the ids of the objects found so far
     * @param pExcludeSet the ids of the objects left out of the export
     * @param pCannotExcludeMap receives, by id, the left out objects that contain exported objects
     * @param pMaterializeShortcut whether a shortcut met is replaced by a real copy of its base object
     * @param pShortcutLst receives the shortcuts met, or null
     * @param pBiappFlag passed on by the dependency service; the search is the same
     * @param pExcludePhysicalTopo true to leave out the physical topology (data servers, physical
     *        schemas, agents)
     * @param pWithoutChildren true to search the given objects without their children
     */
    public static void getLstDependencies(OdiInstance pOdiInstance, List pObjectLst,
                                          SmartExportOrderList pOrderExportLst, Map<String, IOdiDependencyObject> pObjMap,
                                          Set<String> pObjSet, Set<String> pExcludeSet,
                                          Map<String, List<IOdiDependencyObject>> pCannotExcludeMap,
                                          boolean pMaterializeShortcut, List pShortcutLst, boolean pBiappFlag,
                                          DwgSecurityManager pSecurityToken, DwgConnectConnection pMasterRepository,
                                          DwgConnectConnection pWorkRepository, boolean pExcludePhysicalTopo,
                                          boolean pWithoutChildren) throws Exception {
        List<IOdiDependencyObject> order = new ArrayList<IOdiDependencyObject>();
        DependencySearch search = new DependencySearch(pObjMap, pObjSet, pExcludeSet, pCannotExcludeMap,
                                                       pMaterializeShortcut, pShortcutLst, pExcludePhysicalTopo, order);
        for (Object obj : pObjectLst) {
            DwgObject dobj = (DwgObject) obj;
            if (dobj.getSecurityToken() == null) {
                dobj.setConnectionProperties(pSecurityToken, pMasterRepository, pWorkRepository);
            }
            search.visit(dobj, !pWithoutChildren);
        }
        if (pOrderExportLst != null) {
            pOrderExportLst.clear();
            pOrderExportLst.setLeftOut(pExcludeSet, pExcludePhysicalTopo);
            for (IOdiDependencyObject dep : order) {
                OdiDependencyObject parent = (OdiDependencyObject) dep.getParentObj();
                // A child is written with its parent.
                if (parent == null || !parent.isWithChildren()) {
                    pOrderExportLst.add(dep);
                }
            }
        }
    }

    /** True for an object excluded by id, or physical topology when that is excluded. */
    static boolean isLeftOut(DwgObject pObj, Set<String> pExcludeSet, boolean pExcludePhysicalTopo) {
        return pExcludeSet.contains(OdiDependencyObject.getId(pObj))
            || (pExcludePhysicalTopo && (pObj instanceof SnpConnect || pObj instanceof SnpPschema
                                         || pObj instanceof SnpAgent));
    }

    /** The walk over the objects and their links. */
    private static class DependencySearch {
        private final Map<String, IOdiDependencyObject> mObjMap;
        private final Set<String> mObjSet;
        private final Set<String> mExcludeSet;
        private final Map<String, List<IOdiDependencyObject>> mCannotExcludeMap;
        private final boolean mMaterializeShortcut;
        private final List mShortcutLst;
        private final boolean mExcludePhysicalTopo;
        private final List<IOdiDependencyObject> mOrder;

        DependencySearch(Map<String, IOdiDependencyObject> pObjMap, Set<String> pObjSet, Set<String> pExcludeSet,
                         Map<String, List<IOdiDependencyObject>> pCannotExcludeMap, boolean pMaterializeShortcut,
                         List pShortcutLst, boolean pExcludePhysicalTopo, List<IOdiDependencyObject> pOrder) {
            mObjMap = pObjMap;
            mObjSet = pObjSet;
            mExcludeSet = pExcludeSet;
            mCannotExcludeMap = pCannotExcludeMap;
            mMaterializeShortcut = pMaterializeShortcut;
            mShortcutLst = pShortcutLst;
            mExcludePhysicalTopo = pExcludePhysicalTopo;
            mOrder = pOrder;
        }

        private boolean isLeftOut(DwgObject pObj) {
            return SmartExportUtils.isLeftOut(pObj, mExcludeSet, mExcludePhysicalTopo);
        }

        /**
         * Adds the object and what it depends on.
         * @param pWithChildren true when the object is exported with its children
         * @return its dependency object, or null when it is left out
         */
        OdiDependencyObject visit(DwgObject pObj, boolean pWithChildren) throws Exception {
            if (isLeftOut(pObj)) {
                return null;
            }
            if (pObj instanceof ISnpShortcutable && ((ISnpShortcutable) pObj).isShortcut()) {
                if (mShortcutLst != null && !mShortcutLst.contains(pObj)) {
                    mShortcutLst.add(pObj);
                }
                if (mMaterializeShortcut) {
                    pObj.materializeShortcut(pObj.getRepositoryConnection(), pObj.getSecurityConnection(),
                                             pObj.getSecurityToken());
                }
            }
            String id = OdiDependencyObject.getId(pObj);
            OdiDependencyObject dep = (OdiDependencyObject) mObjMap.get(id);
            if (dep != null) {
                if (pWithChildren && !dep.isWithChildren()) {
                    dep.setWithChildren(true);
                    visitChildren(dep);
                }
                return dep;
            }
            dep = new OdiDependencyObject(pObj);
            dep.setWithChildren(pWithChildren);
            mObjMap.put(id, dep);
            mObjSet.add(id);

            DwgObject parent = pObj.getParentObject();
            if (parent != null) {
                OdiDependencyObject parentDep = visit(parent, false);
                if (parentDep != null) {
                    dep.addTreeParentObject(parent, parentDep, false);
                    parentDep.addTreeChildObject(dep);
                } else if (mCannotExcludeMap != null && mExcludeSet.contains(OdiDependencyObject.getId(parent))) {
                    addCannotExclude(OdiDependencyObject.getId(parent), dep);
                }
            }
            DwgLink[] links = pObj.getLinkLst();
            if (links != null) {
                for (DwgLink link : links) {
                    if (link instanceof DwgToParentLink) {
                        DwgObject ref = link.getInstance();
                        if (ref != null && ref != parent && !(parent != null && OdiDependencyObject.getId(ref)
                                                                 .equals(OdiDependencyObject.getId(parent)))) {
                            OdiDependencyObject refDep = visit(ref, true);
                            if (refDep != null) {
                                dep.getReferenceOutObjects().put(refDep.getId(), refDep);
                                refDep.getReferenceInObjects().put(id, dep);
                            }
                        }
                    }
                }
            }
            mOrder.add(dep);
            if (pWithChildren) {
                visitChildren(dep);
            }
            return dep;
        }

        private void visitChildren(OdiDependencyObject pDep) throws Exception {
            DwgLink[] links = pDep.getDwgObject().getLinkLst();
            if (links == null) {
                return;
            }
            for (DwgLink link : links) {
                if (link instanceof DwgToChildLink && link.getInstanceLst() != null) {
                    for (Object child : new Vector(link.getInstanceLst())) {
                        OdiDependencyObject childDep = visit((DwgObject) child, true);
                        // The child is written with its container, not on its own.
                        if (childDep != null && childDep.getParentObj() == null) {
                            childDep.addTreeParentObject(pDep.getDwgObject(), pDep, false);
                            pDep.addTreeChildObject(childDep);
                        }
                    }
                }
            }
        }

        private void addCannotExclude(String pExcludedId, IOdiDependencyObject pDep) {
            List<IOdiDependencyObject> lst = mCannotExcludeMap.get(pExcludedId);
            if (lst == null) {
                lst = new ArrayList<IOdiDependencyObject>();
                mCannotExcludeMap.put(pExcludedId, lst);
            }
            lst.add(pDep);
        }
    }

    /** Reads again the objects from the repository (after the given connections). */
    public static void refreshObjectLst(List pObjectLst, DwgSecurityManager pSecurityToken,
                                        DwgConnectConnection pMasterRepository, DwgConnectConnection pWorkRepository)
        throws Exception {
        for (Object obj : pObjectLst) {
            DwgObject dobj = (DwgObject) obj;
            dobj.setConnectionProperties(pSecurityToken, pMasterRepository, pWorkRepository);
            dobj.refreshAll();
        }
    }

    /**
     * Finds the dependencies of the objects and writes them all into one smart export file.
     * @param pOrderExportLst receives the objects written, or null
     */
    public static void exportToXml(SmartExportOrderList pOrderExportLst, OdiInstance pOdiInstance,
                                   List<ISnpSmartExportable> pObjectLst, List<DwgObject> pExcludeLst,
                                   Map<String, List<IOdiDependencyObject>> pCannotExcludeMap, String pFilePath,
                                   String pFileName, boolean pForceOverwrite, boolean pIsZip, String pXmlVersion,
                                   String pJavaCharset, String pXmlCharset, ProgressManager pProgressManager,
                                   boolean pMaterializeShortcut, List<String> pReleaseTagLst, char[] pExportKey,
                                   boolean pExportWithoutCipherData) throws Exception {
        SmartExportOrderList orderLst = pOrderExportLst != null ? pOrderExportLst : new SmartExportOrderList();
        findUIDependencies(pOdiInstance, pObjectLst, pExcludeLst, pCannotExcludeMap, orderLst, pProgressManager,
                           pMaterializeShortcut, null, pReleaseTagLst, false, false);
        exportToXml(orderLst, pOdiInstance, pFilePath, pFileName, pForceOverwrite, pIsZip, pXmlVersion, pJavaCharset,
                    pXmlCharset, pProgressManager, pExportKey, pExportWithoutCipherData);
    }

    /**
     * Writes the objects of the list, in its order, into one smart export file (zipped when
     * pIsZip). The stored passwords are written as the repository holds them, as the export of
     * DwgObject does (pExportKey and pExportWithoutCipherData are not applied).
     */
    public static void exportToXml(SmartExportOrderList pOrderExportLst, OdiInstance pOdiInstance, String pFilePath,
                                   String pFileName, boolean pForceOverwrite, boolean pIsZip, String pXmlVersion,
                                   String pJavaCharset, String pXmlCharset, ProgressManager pProgressManager,
                                   char[] pExportKey, boolean pExportWithoutCipherData) throws Exception {
        File xmlFile = getXmlFile(pFilePath, pFileName, pIsZip);
        File target = pIsZip ? getZipFile(pFilePath, pFileName) : xmlFile;
        if (!pForceOverwrite && target.exists()) {
            throw new FileAlreadyExistException("This file already exists: " + target.getPath());
        }
        if (pProgressManager != null) {
            pProgressManager.setTotal(pOrderExportLst.size());
        }
        xmlFile.getParentFile().mkdirs();
        Writer w = new OutputStreamWriter(new FileOutputStream(xmlFile), pJavaCharset);
        try {
            w.write("<?xml version=\"" + pXmlVersion + "\" encoding=\"" + pXmlCharset + "\"?>\n");
            w.write("<TorrorixExport>\n");
            w.write("<Admin IsSmartExportFile=\"true\"/>\n");
            for (IOdiDependencyObject dep : pOrderExportLst) {
                OdiDependencyObject odep = (OdiDependencyObject) dep;
                if (pOrderExportLst.isMaterializeShortcut() && dep.isShortcutObject()) {
                    DwgObject obj = odep.getDwgObject();
                    obj.materializeShortcut(obj.getRepositoryConnection(), obj.getSecurityConnection(),
                                            obj.getSecurityToken());
                }
                writeObject(w, odep.getDwgObject(), odep.isWithChildren(), pOrderExportLst);
                if (pProgressManager != null) {
                    pProgressManager.step();
                }
            }
            w.write("</TorrorixExport>\n");
        } finally {
            w.close();
        }
        if (pIsZip) {
            SnpsZipTools.zipDirectoryXmlFiles(xmlFile.getParent(), target.getName(), target.getParent(), pJavaCharset);
        }
    }

    /**
     * Writes the object, then (when pWithChildren) the objects of its links to children that the
     * dependency search did not leave out, recursively.
     */
    private static void writeObject(Writer pWriter, DwgObject pObj, boolean pWithChildren,
                                    SmartExportOrderList pOrderExportLst) throws Exception {
        pWriter.write(pObj.toXml());
        if (!pWithChildren) {
            return;
        }
        DwgLink[] links = pObj.getLinkLst();
        if (links != null) {
            for (DwgLink link : links) {
                if (link instanceof DwgToChildLink && link.getInstanceLst() != null) {
                    for (Object child : link.getInstanceLst()) {
                        if (!pOrderExportLst.isLeftOut((DwgObject) child)) {
                            writeObject(pWriter, (DwgObject) child, true, pOrderExportLst);
                        }
                    }
                }
            }
        }
    }

    private static String getXmlName(String pFileName) {
        return pFileName.toLowerCase().endsWith(".zip") ? pFileName.substring(0, pFileName.length() - 4) + ".xml"
                                                        : pFileName;
    }

    /** The XML file of an export: in pFilePath, or for a zip in a directory of its own beside it. */
    private static File getXmlFile(String pFilePath, String pFileName, boolean pIsZip) {
        File dir = pIsZip ? new File(pFilePath, getXmlName(pFileName) + ".dir") : new File(pFilePath);
        return new File(dir, getXmlName(pFileName));
    }

    private static File getZipFile(String pFilePath, String pFileName) {
        return new File(pFilePath, pFileName.toLowerCase().endsWith(".zip") ? pFileName
                                                                           : getXmlName(pFileName).replaceAll("\\.xml$", "") + ".zip");
    }

    /**
     * Removes what an export wrote: its XML file, and for a zip export its zip file and the
     * directory of its XML file. Does nothing when no export was made (null name).
     */
    public static void cleanUp(String pFilePath, String pFileName, boolean pIsZip) {
        if (pFileName == null) {
            return;
        }
        File xmlFile = getXmlFile(pFilePath, pFileName, pIsZip);
        xmlFile.delete();
        if (pIsZip) {
            xmlFile.getParentFile().delete();
            getZipFile(pFilePath, pFileName).delete();
        }
    }
}
