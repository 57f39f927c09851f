/*
 * Builds a tree of import objects from the Object elements of an XML export file, links each
 * object to the target repository object that has the same class and global id, and writes the
 * tree into the master or work repository. getSmartImportHierarchy must run first. It parses,
 * nests, matches, applies response-file overrides and detects issues, and the root it returns is
 * the tree the other public methods walk. The import action set by matching or by the response
 * file drives both issue detection and the per-action switch in importObject, which records each
 * object in a SmartImportReport. The two connections and the security token given to the
 * constructor are shared by every read, query and write.
 */
package com.torrorix.dwg.smartie;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import com.torrorix.dwg.DwgImportObjectNames;
import com.torrorix.dwg.DwgObject;
import com.torrorix.dwg.ICheckImportRepCoherenceCallback;
import com.torrorix.dwg.ProgressManager;
import com.torrorix.dwg.SmartImportEventManager;
import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.sql.DbInt;
import com.torrorix.sql.SnpsParam;

import oracle.odi.impexp.IImportService;
import oracle.odi.impexp.smartie.IOdiImportObject;
import oracle.odi.impexp.smartie.IOdiObject;
import oracle.odi.impexp.smartie.IOdiSmartImportReport;
import oracle.odi.impexp.smartie.ISmartImportInstance;
import oracle.odi.impexp.smartie.Issue;
import oracle.odi.impexp.smartie.MatchObj;
import oracle.odi.impexp.smartie.OdiSmartImportException;

/**
 * Runs a smart import: reads the objects of a smart export file into a hierarchy (each first-class
 * object under the root, the other objects under the first-class object written before them),
 * matches them by global id with the objects of the target repository, applies the actions of a
 * response file, detects the issues and imports.
 */
public class SmartImportManager {

    /**
     * Connection for objects whose location is not "M". It is also handed to each object read from
     * the file.
     */
    private final DwgConnectConnection mWorkRepository;
    /**
     * Connection for objects located "M", and the master connection passed to every query and
     * write.
     */
    private final DwgConnectConnection mMasterRepository;
    private final DwgSecurityManager mSecurityToken;
    /**
     * May stay null. Matching then uses an empty rule list, and matched objects fall back to
     * merge.
     */
    private SmartImportOptions mSmartImportOptions;

    public SmartImportManager(DwgConnectConnection pWorkRepository, DwgConnectConnection pMasterRepository,
                              DwgSecurityManager pSecurityToken) {
        mWorkRepository = pWorkRepository;
        mMasterRepository = pMasterRepository;
        mSecurityToken = pSecurityToken;
    }

    /**
     * match reads these options on every call, so a change applies to later matching, not to
     * actions already set.
     */
    public void setSmartImportOptions(SmartImportOptions pSmartImportOptions) {
        mSmartImportOptions = pSmartImportOptions;
    }

    /**
     * Reads the export file into a hierarchy, matches its objects, applies the response file (when
     * not null) and detects the issues.
     * @return the root of the hierarchy
     */
    public IOdiImportObject getSmartImportHierarchy(String pFileName, String pResponseFileName,
                                                    ProgressManager pProgressManager)
        throws FileNotFoundException, MalformedURLException, ParserConfigurationException, SAXException, IOException,
               OdiSmartImportException {
        // Checked before parsing so that a missing path or a directory fails as
        // FileNotFoundException rather than as a parser error.
        if (!new File(pFileName).isFile()) {
            throw new FileNotFoundException(pFileName);
        }
        // The root wraps no DwgObject, so every walk below does no work for it and only visits its
        // children.
        OdiImportObjectImpl root = new OdiImportObjectImpl(null, null);
        // Until the first first-class object is read, non first-class objects are placed directly
        // under the root.
        OdiImportObjectImpl lastFCO = root;
        // getElementsByTagName returns the Object elements at any depth in document order, so file
        // order alone decides the nesting.
        NodeList objects = parse(pFileName).getDocumentElement().getElementsByTagName("Object");
        if (pProgressManager != null) {
            pProgressManager.setTotal(objects.getLength());
        }
        for (int i = 0; i < objects.getLength(); i++) {
            OdiImportObjectImpl obj = readObject((Element) objects.item(i));
            // Example: objects A (first-class), b, c, D (first-class), e give the root children A
            // and D, with b and c under A and e under D. This loop builds only those two levels.
            if (isFCOObject(obj)) {
                root.addChild(obj);
                lastFCO = obj;
            } else {
                lastFCO.addChild(obj);
            }
            if (pProgressManager != null) {
                pProgressManager.step();
            }
        }
        // Matching runs before the response file so that its locked overrides replace the default
        // actions. Issue detection runs last so it sees the final actions.
        doMatchingForSmartImportObject(root, true, null);
        if (pResponseFileName != null) {
            applyResponseFile(root, pResponseFileName);
        }
        runIssueDetection(root, true, null);
        return root;
    }

    private static Document parse(String pFileName) throws ParserConfigurationException, SAXException, IOException {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Secure processing limits what the parser will do, and entity references are not expanded
        // into text. The same settings serve both the export file and the response file.
        factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
        factory.setExpandEntityReferences(false);
        return factory.newDocumentBuilder().parse(new File(pFileName));
    }

    /** Builds the object of an Object element: an instance of its class with the fields of the element. */
    private OdiImportObjectImpl readObject(Element pElement) throws OdiSmartImportException {
        // Keeps the raw field texts in file order. getParentInTarget later compares them to find
        // references between objects.
        Map<String, String> fields = new LinkedHashMap<String, String>();
        try {
            // The class attribute must name a DwgObject subclass with a public constructor taking
            // the security token. Any failure in reflection or in setXmlField is wrapped into
            // OdiSmartImportException.
            Class<?> c = Class.forName(pElement.getAttribute("class"));
            DwgObject obj = (DwgObject) c.getConstructor(DwgSecurityManager.class).newInstance(mSecurityToken);
            obj.setConnectionProperties(mSecurityToken, mMasterRepository, mWorkRepository);
            // Field elements are taken at any depth under this Object element.
            NodeList fieldNodes = pElement.getElementsByTagName("Field");
            for (int i = 0; i < fieldNodes.getLength(); i++) {
                Element field = (Element) fieldNodes.item(i);
                String text = field.getTextContent();
                boolean isNull = "null".equals(text); // as the XML import engine reads it (a null DbInt is written in CDATA)
                fields.put(field.getAttribute("name"), isNull ? null : text);
                obj.setXmlField(field.getAttribute("name"), field.getAttribute("type"), isNull ? null : text);
            }
            return new OdiImportObjectImpl(obj, fields);
        } catch (Exception e) {
            throw new OdiSmartImportException("Cannot read the object of class " + pElement.getAttribute("class"), e);
        }
    }

    private DwgConnectConnection getConnection(DwgObject pObj) {
        // Only the location "M" selects the master repository. Any other value, null included,
        // selects the work repository.
        return "M".equals(pObj.getObjectLocation()) ? mMasterRepository : mWorkRepository;
    }

    /**
     * Matches the object, its non first-class children and (when pIsMatchChildFCOs) its first-class
     * children with the objects of the same class and global id of the target repository. A
     * matched object gets the default import action of its type (merge when none is set), an
     * unmatched one the create action.
     */
    public void doMatchingForSmartImportObject(IOdiImportObject pOdiObj, boolean pIsMatchChildFCOs,
                                               ProgressManager pProgressManager) throws OdiSmartImportException {
        // On the root call only the children are matched, because the root has no DwgObject.
        OdiImportObjectImpl obj = (OdiImportObjectImpl) pOdiObj;
        if (obj.getDwgObject() != null) {
            match(obj);
        }
        for (IOdiObject child : obj.getChildObjs()) {
            // With pIsMatchChildFCOs false, a first-class child and its whole subtree are skipped.
            if (pIsMatchChildFCOs || !isFCOObject((IOdiImportObject) child)) {
                doMatchingForSmartImportObject((IOdiImportObject) child, pIsMatchChildFCOs, pProgressManager);
            }
        }
        // Steps once per visited node, the root included.
        if (pProgressManager != null) {
            pProgressManager.step();
        }
    }

    private void match(OdiImportObjectImpl pObj) throws OdiSmartImportException {
        List<MatchObj> matches = new ArrayList<MatchObj>();
        // Null options give an empty rule list, so only matching by global id runs.
        List<String> rules = mSmartImportOptions == null ? new ArrayList<String>()
                                                         : mSmartImportOptions.getMatchRuleTypesToUse();
        // Requesting the Name rule fails the whole matching with an exception instead of falling
        // back to id matching.
        if (rules.contains("Name")) {
            throw new OdiSmartImportException("Smart import matching by name needs the name matching engine, "
                                              + "which this build lacks; match by id");
        }
        // At most one match is built, by id, with the fixed score "100", so the match list holds
        // zero or one entry.
        DwgObject target = getTarget(pObj);
        if (target != null) {
            matches.add(new MatchObjImpl(target.getObjectName(), target.getObjectInstanceName(), "Id", "100",
                                         pObj.getIconType(), pObj.isShortcutObject()));
        }
        pObj.setMatchList(matches);
        pObj.setMatchToUse(matches.isEmpty() ? null : matches.get(0));
        // A locked action from the response file is kept. Otherwise no match gives create copy,
        // and a match takes the type's configured default, or merge when there is none or no
        // options are set.
        if (!pObj.isActionLocked()) {
            Integer action = mSmartImportOptions == null ? null
                : mSmartImportOptions.getMatchedFCODefaultImportAction(pObj.getObjectType());
            pObj.setImportAction(matches.isEmpty() ? ISmartImportInstance.SMART_IMPORT_ACTION_CREATE_COPY
                                 : action != null ? action.intValue() : ISmartImportInstance.SMART_IMPORT_ACTION_MERGE);
        }
    }

    /** The object of the target repository with the class and global id of the object, or null. */
    private DwgObject getTarget(OdiImportObjectImpl pObj) throws OdiSmartImportException {
        // An object without a global id never matches, so unless its action is locked it is
        // created as a copy.
        if (pObj.getGlobalId() == null) {
            return null;
        }
        try {
            // Queries the repository of the object's location by the object's concrete class name.
            return SmartImportUtil.getInstance()
                .queryDwgObjectByGlobalId(pObj.getDwgObject().getClass().getName(), pObj.getGlobalId(), null,
                                          getConnection(pObj.getDwgObject()), mMasterRepository, mSecurityToken);
        } catch (Exception e) {
            throw new OdiSmartImportException("Cannot match " + pObj, e);
        }
    }

    /** Sets the actions given by the ActionOverride elements of the response file (their objects by type and id). */
    private void applyResponseFile(OdiImportObjectImpl pRoot, String pResponseFileName)
        throws ParserConfigurationException, SAXException, IOException {
        // Each ActionOverride element gives an ObjectType, an ObjectId and a numeric Action. A key
        // repeated later in the file replaces the earlier one, and a non-numeric Action throws
        // NumberFormatException.
        NodeList overrides = parse(pResponseFileName).getDocumentElement().getElementsByTagName("ActionOverride");
        Map<String, Integer> actions = new LinkedHashMap<String, Integer>();
        for (int i = 0; i < overrides.getLength(); i++) {
            Element e = (Element) overrides.item(i);
            // Example: type T and id 12 give the key "T:12", which applyActions rebuilds from each
            // object in the tree.
            actions.put(e.getAttribute("ObjectType") + ":" + e.getAttribute("ObjectId"),
                        Integer.valueOf(e.getAttribute("Action")));
        }
        applyActions(pRoot, actions);
    }

    private static void applyActions(OdiImportObjectImpl pObj, Map<String, Integer> pActions) {
        Integer action = pActions.get(pObj.getObjectType() + ":" + pObj.getObjectId());
        if (action != null) {
            // A locked action survives later matching and cascadeImportAction.
            pObj.setLockedImportAction(action.intValue());
        }
        for (IOdiObject child : pObj.getChildObjs()) {
            applyActions((OdiImportObjectImpl) child, pActions);
        }
    }

    /** Gives the import action of the object to all the objects under it. */
    public void cascadeImportAction(OdiImportObjectImpl pOdiObject) {
        // Recurses into every descendant, even below a locked or incompatible child. A grandchild
        // can therefore take an action its own parent refused.
        for (IOdiObject child : pOdiObject.getChildObjs()) {
            OdiImportObjectImpl c = (OdiImportObjectImpl) child;
            // A child takes the action only if it is unlocked and lists that action among its
            // valid ones.
            if (!c.isActionLocked() && c.getValidImportActions().contains(Integer.valueOf(pOdiObject.getImportAction()))) {
                c.setImportAction(pOdiObject.getImportAction());
            }
            cascadeImportAction(c);
        }
    }

    public boolean isFCOObject(IOdiImportObject pOdiObject) {
        // An object with a null type is never first-class.
        return pOdiObject.getObjectType() != null && DwgImportObjectNames.isFCOObjectName(pOdiObject.getObjectType());
    }

    /**
     * Detects the issues of the object and of the objects under it (first-class ones when
     * pIncludeChildFCOs): an object to reuse, merge or overwrite that matches nothing in the target
     * is a critical issue.
     * @return the number of critical issues found
     */
    public int runIssueDetection(IOdiImportObject pOdiObject, boolean pIncludeChildFCOs,
                                 ProgressManager pProgressManager) {
        OdiImportObjectImpl obj = (OdiImportObjectImpl) pOdiObject;
        int res = 0;
        List issues = obj.getIssueList();
        // Cleared first so that a rerun after actions change replaces the issues instead of adding
        // to them.
        issues.clear();
        int action = obj.getImportAction();
        // Only these three actions need an existing target object, so create copy and ignore never
        // raise this issue.
        if (obj.getDwgObject() != null && obj.getMatchToUse() == null
            && (action == ISmartImportInstance.SMART_IMPORT_ACTION_REUSE
                || action == ISmartImportInstance.SMART_IMPORT_ACTION_MERGE
                || action == ISmartImportInstance.SMART_IMPORT_ACTION_OVERWRITE)) {
            issues.add(new ImportIssue(ISmartImportInstance.BROKEN_LINK_ISSUE_TYPE,
                                       ISmartImportInstance.SMART_IMPORT_ISSUE_CRITICAL, obj.getObjectType(),
                                       "No object of the target matches " + obj + " for action " + action));
            // Example: an unmatched merged object with two unmatched reused children returns 3.
            res++;
        }
        for (IOdiObject child : obj.getChildObjs()) {
            if (pIncludeChildFCOs || !isFCOObject((IOdiImportObject) child)) {
                res += runIssueDetection((IOdiImportObject) child, pIncludeChildFCOs, pProgressManager);
            }
        }
        if (pProgressManager != null) {
            pProgressManager.step();
        }
        return res;
    }

    /**
     * Imports the hierarchy, object after object in the order of the file, through the XML import
     * engine (DwgObject.importObjectList), each object into its parent in the target: the last
     * object before it in the file that it references (a field ending with the name of the id field
     * of that object, with the same value in the file), as it now is in the target. An object to
     * create is inserted as a copy (duplication: new id, references to its parent remapped) that
     * keeps the global id of the file, so that a later import matches it. An object to merge or
     * overwrite takes the id of the target object it matches and is written over it (synonym
     * insert-update for a merge, synonym update for an overwrite). Objects to ignore or reuse are
     * left as they are in the target. Each object is reported under its repository and action.
     */
    public IOdiSmartImportReport runSmartImport(IOdiImportObject pImportHierarchy,
                                                ICheckImportRepCoherenceCallback pICheckImportRepCoherenceCallback,
                                                ProgressManager pProgressManager,
                                                SmartImportEventManager pSmartImportEventManager,
                                                Map<String, String> pAdminAttrs, Map<String, String> pEncryptionAttrs,
                                                char[] pExportKey, boolean pImportWithoutCipherData)
        throws OdiSmartImportException {
        SmartImportReport report = new SmartImportReport();
        // The LinkedHashMap keeps insertion order. getParentInTarget relies on it to search
        // backwards from the most recently imported object.
        importObject((OdiImportObjectImpl) pImportHierarchy, report, pICheckImportRepCoherenceCallback,
                     pProgressManager, new LinkedHashMap<OdiImportObjectImpl, DwgObject>(), pImportWithoutCipherData);
        return report;
    }

    /**
     * @param pInTarget the objects of the file already imported or reused, with the object that
     * stands for each in the target
     */
    private void importObject(OdiImportObjectImpl pObj, SmartImportReport pReport,
                              ICheckImportRepCoherenceCallback pCallBack, ProgressManager pProgressManager,
                              Map<OdiImportObjectImpl, DwgObject> pInTarget, boolean pImportWithoutCipherData)
        throws OdiSmartImportException {
        // Checked before every node, so a cancellation stops the walk between two objects.
        if (pCallBack != null && pCallBack.isCancelled()) {
            throw new OdiSmartImportException("The smart import was cancelled");
        }
        if (pObj.getDwgObject() != null) {
            // One report line per object, added to whichever list its action selects.
            Map<String, String> line = new LinkedHashMap<String, String>();
            line.put(IOdiSmartImportReport.OBJ_TYPE, pObj.getObjectType());
            line.put(IOdiSmartImportReport.OBJ_NAME, pObj.getObjectInstanceName());
            line.put(IOdiSmartImportReport.OBJ_GLOBAL_ID, pObj.getGlobalId());
            boolean master = pObj.isMasterReposObject();
            DwgObject obj = pObj.getDwgObject();
            try {
                switch (pObj.getImportAction()) {
                case ISmartImportInstance.SMART_IMPORT_ACTION_IGNORE:
                    (master ? pReport.mMasterIgnored : pReport.mWorkIgnored).add(line);
                    break;
                case ISmartImportInstance.SMART_IMPORT_ACTION_REUSE:
                    // A reused object stands for its target match, which is null when none is
                    // found. Children that reference it are then imported under that target
                    // object.
                    pInTarget.put(pObj, getTarget(pObj));
                    (master ? pReport.mMasterReused : pReport.mWorkReused).add(line);
                    break;
                case ISmartImportInstance.SMART_IMPORT_ACTION_CREATE_COPY:
                    // The parent is looked up before this object enters pInTarget, so an object
                    // never becomes its own parent.
                    write(obj, IImportService.IMPORT_MODE_DUPLICATION, getParentInTarget(pObj, pInTarget),
                          pImportWithoutCipherData);
                    // The global id from the file is set again after the write and saved with
                    // update, which needs the object to exist in the target by then.
                    if (pObj.getGlobalId() != null) {
                        obj.setXmlField("GlobalId", String.class.getName(), pObj.getGlobalId());
                        obj.update();
                    }
                    // The written object itself, not a fresh target query, stands for the copy
                    // when its children are imported.
                    pInTarget.put(pObj, obj);
                    (master ? pReport.mMasterCreated : pReport.mWorkCreated).add(line);
                    break;
                case ISmartImportInstance.SMART_IMPORT_ACTION_MERGE:
                case ISmartImportInstance.SMART_IMPORT_ACTION_OVERWRITE:
                    // Merge and overwrite share one path; only the import mode and the report list
                    // differ.
                    boolean merge = pObj.getImportAction() == ISmartImportInstance.SMART_IMPORT_ACTION_MERGE;
                    DwgObject target = getTarget(pObj);
                    // With no target, or a target without an identifier, the object keeps the id
                    // it had in the file.
                    if (target != null && target.getObjectInstanceIdentifier() != null) {
                        // The id field is found by reflection and set from the target's identifier
                        // as DbInt text, so the write addresses the existing target object.
                        obj.setXmlField(getIdFieldName(obj), DbInt.class.getName(),
                                        target.getObjectInstanceIdentifier().toString());
                    }
                    write(obj, merge ? IImportService.IMPORT_MODE_SYNONYM_INSERT_UPDATE
                                     : IImportService.IMPORT_MODE_SYNONYM_UPDATE,
                          getParentInTarget(pObj, pInTarget), pImportWithoutCipherData);
                    pInTarget.put(pObj, obj);
                    (merge ? master ? pReport.mMasterMerged : pReport.mWorkMerged
                           : master ? pReport.mMasterOverwritten : pReport.mWorkOverwritten).add(line);
                    break;
                default:
                    throw new OdiSmartImportException("Smart import action " + pObj.getImportAction() + " on " + pObj
                                                      + " is not one of the import actions");
                }
            } catch (OdiSmartImportException e) {
                throw e;
            } catch (Exception e) {
                throw new OdiSmartImportException("Cannot import " + pObj, e);
            }
            // Steps only for objects with a DwgObject, unlike matching and issue detection, which
            // also step for the root.
            if (pProgressManager != null) {
                pProgressManager.step();
            }
        }
        // Children are imported after their parent, so the parent is already in pInTarget when the
        // children look it up.
        for (IOdiObject child : pObj.getChildObjs()) {
            importObject((OdiImportObjectImpl) child, pReport, pCallBack, pProgressManager, pInTarget,
                         pImportWithoutCipherData);
        }
    }

    /** Writes the object into the repository of its location through the XML import engine. */
    private void write(DwgObject pObj, int pImportMode, DwgObject pParentObject, boolean pImportWithoutCipherData)
        throws Exception {
        // Each call imports a one-object list into the connection of the object's location, with
        // the given parent and import mode.
        DwgObject.importObjectList(Collections.singletonList(pObj), true, pParentObject, pImportMode, false, false,
                                   false, getConnection(pObj), mMasterRepository, mSecurityToken, null, null, null,
                                   pImportWithoutCipherData, null, null, false, false);
    }

    /** The target object of the last object before pObj in the file that pObj references, or null. */
    private static DwgObject getParentInTarget(OdiImportObjectImpl pObj, Map<OdiImportObjectImpl, DwgObject> pInTarget) {
        // Copying the keys in insertion order and scanning from the end makes the latest imported
        // candidate win when several match.
        List<OdiImportObjectImpl> before = new ArrayList<OdiImportObjectImpl>(pInTarget.keySet());
        for (int i = before.size() - 1; i >= 0; i--) {
            OdiImportObjectImpl candidate = before.get(i);
            String idField = getIdFieldName(candidate.getDwgObject());
            // A candidate whose id field cannot be found never matches.
            String id = idField == null ? null : candidate.getFieldValue(idField);
            for (String field : pObj.getFieldNames()) {
                // Example: a candidate whose IProject field holds 7 in the file is the parent of
                // an object whose field XIProject holds 7. File texts are compared, so this also
                // works after a copy received a new id in the target.
                if (id != null && field.endsWith(idField) && id.equals(pObj.getFieldValue(field))) {
                    return pInTarget.get(candidate);
                }
            }
        }
        return null;
    }

    /** The name of the field holding the first identifier of the object (IProject for a project), or null. */
    private static String getIdFieldName(DwgObject pObj) {
        // Only the first identifier counts. With none, the loop does not run and null is returned.
        Object id = pObj.getObjectIdentfiers().length == 0 ? null : pObj.getObjectIdentfiers()[0].getRawValue();
        // Walks from the concrete class up to, but not including, DwgObject.
        for (Class<?> c = pObj.getClass(); id != null && c != DwgObject.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                f.setAccessible(true);
                try {
                    // Identity comparison: the field must hold the very object returned as the raw
                    // value, not merely an equal one.
                    if (f.get(pObj) == id) {
                        return f.getName();
                    }
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e.getMessage(), e);
                }
            }
        }
        return null;
    }

    /** Prints the hierarchy under the object (type, name, import action), one object a line. */
    public void printSmartImportHierarchy(IOdiObject pOdiObject) {
        printSmartImportHierarchy(pOdiObject, "");
    }

    private void printSmartImportHierarchy(IOdiObject pOdiObject, String pIndent) {
        OdiImportObjectImpl obj = (OdiImportObjectImpl) pOdiObject;
        // The root prints nothing and adds no indentation, so first-class objects start at column
        // zero and their children two spaces in.
        if (obj.getDwgObject() != null) {
            System.out.println(pIndent + obj.getObjectType() + " " + obj.getObjectInstanceName() + " action="
                               + obj.getImportAction() + (obj.getMatchToUse() == null ? "" : " matched"));
        }
        for (IOdiObject child : obj.getChildObjs()) {
            printSmartImportHierarchy(child, obj.getDwgObject() == null ? pIndent : pIndent + "  ");
        }
    }

    /** An issue found on an object of the hierarchy. */
    private static class ImportIssue implements Issue {
        private final String mType;
        private final int mSeverity;
        private final String mObjType;
        private final String mDescription;
        /**
         * Null until a fix is applied, which is what getIssueStatus checks.
         */
        private String mAppliedFix;
        private String mAction;
        private MatchObj mBrokenLinkFixToUse;

        ImportIssue(String pType, int pSeverity, String pObjType, String pDescription) {
            mType = pType;
            mSeverity = pSeverity;
            mObjType = pObjType;
            mDescription = pDescription;
        }

        public String getIssueType() {
            return mType;
        }

        public int getIssueSeverity() {
            return mSeverity;
        }

        public String getIssueObjType() {
            return mObjType;
        }

        public String getIssueDescription() {
            return mDescription;
        }

        public SnpsParam[] getIssueColumns() {
            // No columns and no broken-link candidates are offered, so the only fix left is the
            // suggested one, changing the action.
            return new SnpsParam[0];
        }

        public String getSuggestedFix() {
            return ISmartImportInstance.CHANGE_ISSUE_ACTION;
        }

        public String getAppliedFix() {
            return mAppliedFix;
        }

        public void setAppliedFix(String pFix) {
            mAppliedFix = pFix;
        }

        public String getAction() {
            return mAction;
        }

        public void setAction(String pAction) {
            mAction = pAction;
        }

        public List<MatchObjImpl> getBrokenLinkFixCandidatesList() {
            return new ArrayList<MatchObjImpl>();
        }

        public void setBrokenLinkFixToUse(MatchObj pFixMatchObjToUse) {
            mBrokenLinkFixToUse = pFixMatchObjToUse;
        }

        public MatchObj getBrokenLinkFixToUse() {
            return mBrokenLinkFixToUse;
        }

        public String getBrokenLinkRefObjType() {
            return mObjType;
        }

        public String getBrokenLinkRefObjSubType() {
            return mObjType;
        }

        public int getIssueStatus() {
            // The status is the severity until setAppliedFix receives a non-null value, after
            // which it is the fixed status.
            return mAppliedFix == null ? mSeverity : ISmartImportInstance.FIXED_ISSUE_STATUS;
        }
    }

    /** What a smart import did, by repository and action: one map (type, name, global id) per object. */
    private static class SmartImportReport implements IOdiSmartImportReport {
        /**
         * These lists are filled directly by importObject, one per repository and action.
         */
        private final List<Map<String, String>> mMasterCreated = new ArrayList<Map<String, String>>();
        private final List<Map<String, String>> mMasterIgnored = new ArrayList<Map<String, String>>();
        private final List<Map<String, String>> mMasterMerged = new ArrayList<Map<String, String>>();
        private final List<Map<String, String>> mMasterOverwritten = new ArrayList<Map<String, String>>();
        private final List<Map<String, String>> mMasterReused = new ArrayList<Map<String, String>>();
        private final List<Map<String, String>> mWorkCreated = new ArrayList<Map<String, String>>();
        private final List<Map<String, String>> mWorkIgnored = new ArrayList<Map<String, String>>();
        private final List<Map<String, String>> mWorkMerged = new ArrayList<Map<String, String>>();
        private final List<Map<String, String>> mWorkOverwritten = new ArrayList<Map<String, String>>();
        private final List<Map<String, String>> mWorkReused = new ArrayList<Map<String, String>>();

        public String getFinalReport() {
            // The HTML shows only type and name; the global id stays in the maps returned by the
            // getters.
            StringBuilder res = new StringBuilder("<html><body>\n");
            // Master sections come before work ones, each in the order created, merged,
            // overwritten, ignored, reused.
            appendSection(res, "Master repository objects created", mMasterCreated);
            appendSection(res, "Master repository objects merged", mMasterMerged);
            appendSection(res, "Master repository objects overwritten", mMasterOverwritten);
            appendSection(res, "Master repository objects ignored", mMasterIgnored);
            appendSection(res, "Master repository objects reused", mMasterReused);
            appendSection(res, "Work repository objects created", mWorkCreated);
            appendSection(res, "Work repository objects merged", mWorkMerged);
            appendSection(res, "Work repository objects overwritten", mWorkOverwritten);
            appendSection(res, "Work repository objects ignored", mWorkIgnored);
            appendSection(res, "Work repository objects reused", mWorkReused);
            return res.append("</body></html>\n").toString();
        }

        private static void appendSection(StringBuilder pRes, String pTitle, List<Map<String, String>> pLines) {
            pRes.append("<h3>").append(pTitle).append("</h3>\n<ul>\n");
            for (Map<String, String> line : pLines) {
                pRes.append("<li>").append(line.get(OBJ_TYPE)).append(" ").append(line.get(OBJ_NAME)).append("</li>\n");
            }
            pRes.append("</ul>\n");
        }

        public List getMasterObjectCreateCopyList() {
            return mMasterCreated;
        }

        /**
         * The deleted, reference and missing-cipher-text lists are never filled here: each call
         * returns a new empty list.
         */
        public List getMasterObjectDeletedList() {
            return new ArrayList();
        }

        public List getMasterObjectIgnoredList() {
            return mMasterIgnored;
        }

        public List getMasterObjectMergeList() {
            return mMasterMerged;
        }

        public List getMasterObjectOverwriteList() {
            return mMasterOverwritten;
        }

        public List getMasterObjectReusedList() {
            return mMasterReused;
        }

        public List getMasterRefsCreatedList() {
            return new ArrayList();
        }

        public List getMasterRefsDeletedList() {
            return new ArrayList();
        }

        public List getMasterCipherTextMissingList() {
            return new ArrayList();
        }

        public List getWorkObjectCreateCopyList() {
            return mWorkCreated;
        }

        public List getWorkObjectDeletedList() {
            return new ArrayList();
        }

        public List getWorkObjectIgnoredList() {
            return mWorkIgnored;
        }

        public List getWorkObjectMergeList() {
            return mWorkMerged;
        }

        public List getWorkObjectOverwriteList() {
            return mWorkOverwritten;
        }

        public List getWorkObjectReusedList() {
            return mWorkReused;
        }

        public List getWorkRefsCreatedList() {
            return new ArrayList();
        }

        public List getWorkRefsDeletedList() {
            return new ArrayList();
        }

        public List getWorkCipherTextMissingList() {
            return new ArrayList();
        }
    }
}
