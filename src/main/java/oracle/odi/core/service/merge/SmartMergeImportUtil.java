package oracle.odi.core.service.merge;

import com.torrorix.core.SecurityAccessException;
import com.torrorix.repository.RepositorySequenceUtils;
import com.torrorix.core.SnpsRdbmsForeignKey;
import com.torrorix.core.SnpsRdbmsKey;
import com.torrorix.dwg.DwgExportSummary;
import com.torrorix.dwg.DwgImportObjectNames;
import com.torrorix.dwg.DwgLink;
import com.torrorix.dwg.DwgObject;
import com.torrorix.dwg.DwgSmartImportSupport;
import com.torrorix.dwg.IDwgMasterPersistableEntity;
import com.torrorix.dwg.ImpExpFkXrefManager;
import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpExpTxtHeader;
import com.torrorix.dwg.dbobj.SnpFKXRef;
import com.torrorix.dwg.dbobj.SnpFfValue;
import com.torrorix.dwg.dbobj.SnpLinkMapAttrMapExpr;
import com.torrorix.dwg.dbobj.SnpLinkMapExprMapAttr;
import com.torrorix.dwg.dbobj.SnpLinkMapExprMapExprRef;
import com.torrorix.dwg.dbobj.SnpLpStep;
import com.torrorix.dwg.dbobj.SnpMapAttr;
import com.torrorix.dwg.dbobj.SnpMapConn;
import com.torrorix.dwg.dbobj.SnpMapExpr;
import com.torrorix.dwg.dbobj.SnpMapExprRef;
import com.torrorix.dwg.dbobj.SnpMapProp;
import com.torrorix.dwg.dbobj.SnpMapRef;
import com.torrorix.dwg.dbobj.SnpMapping;
import com.torrorix.dwg.dbobj.SnpMtxt;
import com.torrorix.dwg.dbobj.SnpObjState;
import com.torrorix.dwg.dbobj.SnpTxtHeader;
import com.torrorix.dwg.dbobj.SnpUfuncTechno;
import com.torrorix.dwg.dbobj.SnpUser;
import com.torrorix.dwg.diffing.DwgComparator;
import com.torrorix.dwg.diffing.DwgDiffLookupLists;
import com.torrorix.dwg.diffing.DwgDiffNode;
import com.torrorix.dwg.diffing.DwgFieldWrapper;
import com.torrorix.dwg.diffing.DwgObjectWrapperWithChildren;
import com.torrorix.dwg.diffing.IOdiDiffNode;
import com.torrorix.dwg.diffing.IOdiFieldWrapper;
import com.torrorix.dwg.diffing.IOdiObjectWrapperWithChildren;
import com.torrorix.dwg.smartie.SmartImportUtil;
import com.torrorix.framework.beans.SnpsBeanWrapper;
import com.torrorix.framework.beans.SnpsBeanWrapperImpl;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.sql.DbITxt;
import com.torrorix.sql.DbInt;
import com.torrorix.sql.SnpsParam;
import com.torrorix.tools.core.SnpsStringTools;
import com.torrorix.tools.core.SnpsTools;

import java.beans.Introspector;
import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Method;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import oracle.odi.core.OdiInstance;
import oracle.odi.core.persistence.dwgobject.DwgObjectTemplate;
import oracle.odi.core.persistence.dwgobject.IMasterRepositoryDwgObjectCallback;
import oracle.odi.core.persistence.dwgobject.IWorkRepositoryDwgObjectCallback;
import oracle.odi.core.persistence.transaction.ITransactionStatus;
import oracle.odi.core.persistence.transaction.support.ITransactionCallback;
import oracle.odi.core.persistence.transaction.support.TransactionTemplate;
import oracle.odi.core.service.vcs.generic.config.OdiVcsRepositoryConfiguration;
import oracle.odi.core.service.vcs.generic.utils.OdiVcsUtils;
import oracle.odi.core.service.vcs.svn.adapter.impl.OdiSvnRepositoryInfo;
import oracle.odi.core.service.vcs.svn.config.OdiSvnRepositoryConnection;
import oracle.odi.core.service.vcs.svn.operations.OdiSvnAdd;

/**
 * This class contains Import Utility procedures that are required by the
 * Smart Merge.
 */
public class SmartMergeImportUtil {

    /**
     * Set of Mapping and Mapping Related Object Names
     */
    static private HashSet<String> MappingRelatedObjectNames = new HashSet<String>(); 
    static {
        // Object type names that count as mapping related; only objects of these types have their
        // hidden children gathered. The duplicate add has no effect in a set.
        MappingRelatedObjectNames.add("SNP_MAPPING");
        MappingRelatedObjectNames.add("SNP_MAPCOMP");
        MappingRelatedObjectNames.add("SNP_MAPCP");
        MappingRelatedObjectNames.add("SNP_MAPATTR");
        MappingRelatedObjectNames.add("SNP_MAPREF");
        MappingRelatedObjectNames.add("SNP_MAPREFPP");
        MappingRelatedObjectNames.add("SNP_MAPCONN");
        MappingRelatedObjectNames.add("SNP_MAPEXPR");        
        MappingRelatedObjectNames.add("SNP_MAPEXPRREF");
        MappingRelatedObjectNames.add("SNP_DEPLOYSPEC");
        MappingRelatedObjectNames.add("SNP_EXECUNITGRP");
        MappingRelatedObjectNames.add("SNP_EXECUNIT");        
        MappingRelatedObjectNames.add("SNP_PHYNODE");        
        MappingRelatedObjectNames.add("SNP_PHYEXPR");
        MappingRelatedObjectNames.add("SNP_MAPCPROLE");
        MappingRelatedObjectNames.add("SNP_MAPCOMPTYPE");
        MappingRelatedObjectNames.add("SNP_MAPDATATYPE");
        MappingRelatedObjectNames.add("SNP_MAPDATATYPE");
        MappingRelatedObjectNames.add("SNP_MAPPROP");
        MappingRelatedObjectNames.add("SNP_MAPPROPDEF");
        MappingRelatedObjectNames.add("SNP_MAPATTRINFO");
    }
    
    /**
     * Return whether the input object name is Mapping or Mapping Related
     * @param pObjType
     * @return 
     */
    public static boolean isMappingRelatedObjectName(String pObjType) {
        return MappingRelatedObjectNames.contains(pObjType);
    }
        
    /**
     * Return whether the input object is Mapping or Mapping Related
     * @param pObj
     * @return 
     */
    public static boolean isMappingRelatedObjectName(DwgObject pObj) {
        return isMappingRelatedObjectName(pObj.getObjectName());
    }
                
    /**
     * Add the FK cross reference of a Text object reference to the Merge Result
     * FK cross references, taking it from the left or right wrapper.
     * 
     * @param pFk The ForeignKey reference that typically comes as a Txt or Memo
     * @param pIsFieldFromLeft Whether the field comes from the left wrapper
     * @param pSrcSco The Source ObjectWrapperContainer
     * @param pMergeResultFkXRefs The Map to receive the FK cross reference
     * @throws OdiSmartMergeException If the foreign key value cannot be set
     */
    private static void addToMergeResultFKXRefs(SnpsRdbmsForeignKey pFk, boolean pIsFieldFromLeft, DwgObjectWrapperWithChildren pSrcSco, Map<String, SnpFKXRef> pMergeResultFkXRefs) throws OdiSmartMergeException {
        // The xref key is built from the import name of the referenced type and the referenced key
        // value.
        String objType = DwgImportObjectNames.getImportObjectNameFromFullClassName(pFk.getReferencedObjectClassName());
        String hashKey = ImpExpFkXrefManager.getMapKey(objType, pFk.getReferencedKey().getValue());
        SnpFKXRef fkXRef = null;
        if (pIsFieldFromLeft){
            fkXRef = ((DwgObjectWrapperWithChildren) pSrcSco.getDiffNode().getLeftWrapper()).getDiffLookupLists().getFKXRefMap().get(hashKey);
        }
        else{
            fkXRef = ((DwgObjectWrapperWithChildren) pSrcSco.getDiffNode().getRightWrapper()).getDiffLookupLists().getFKXRefMap().get(hashKey);
        }
        if (fkXRef != null) {
            SnpFKXRef mergeResultFkXRef = ((DwgObjectWrapperWithChildren) pSrcSco.getDiffNode().getMergeResultObjectWrapper()).getDiffLookupLists().getFKXRefMap().get(hashKey);
            // Two different referenced objects have claimed the same type-and-id key in the merge
            // result map. The id is negated so that the second one is imported as a new object
            // instead of overwriting the first.
            if (mergeResultFkXRef != null && !mergeResultFkXRef.getRefObjGlobalId().equals(fkXRef.getRefObjGlobalId())){
                //IF the foreign key already exists in the Map --but the Global Id is different
                //then it is probably a Text object (like SNP_TXTHEADER) being used for a different object--
                // change the FK to a negative number, and hence, processing will treat it as a New Text object
                boolean isChgToNegative = false;
                // Every non-null integer column of the referenced key is turned negative in place.
                // The new ref key is built from column 0 only, so it fits a single-column key; for
                // example SNP_TXTHEADER with id 12 becomes SNP_TXTHEADER.-12.
                for(int j=0; j < pFk.getReferencedKey().getValue().length; j++){
                    if (pFk.getReferencedKey().getValue()[j].getRawValue() != null &&
                        ! (pFk.getReferencedKey().getValue()[j].getRawValue() instanceof DbInt &&
                            ((DbInt)pFk.getReferencedKey().getValue()[j].getRawValue()).isIsNull())) {
                        if (pFk.getReferencedKey().getValue()[j].getRawValue() instanceof DbInt){
                            DbInt num = (DbInt)pFk.getReferencedKey().
                                getValue()[j].getRawValue();
                            ((DbInt)pFk.getReferencedKey().
                                getValue()[j].getRawValue()).setValue(Math.abs(num.getLongValue()) * -1);
                            isChgToNegative = true;
                            String newRefKey = objType + "." + ((DbInt)pFk.getReferencedKey().
                                getValue()[0].getRawValue()).getLongValue();
                            fkXRef.setRefKey(newRefKey);
                        }
                    }
                }
                if (isChgToNegative){
                    try {
                        // The negated key is written back onto the base object's FK field, and the
                        // hash key is rebuilt, so the merge result map receives the entry under
                        // the negated key and no longer collides with the existing one.
                        pSrcSco.getBaseObject().setForeignKeyValue(pFk.getForeignKeyName(), pFk.getReferencedKey().getValue());
                        hashKey = ImpExpFkXrefManager.getMapKey(objType, pFk.getReferencedKey().getValue());
                    } catch (Exception e) {
                        throw new OdiSmartMergeException(e, null, null);
                    }
                }
            }
            // When there is no collision, the xref is stored under its original key; a later entry
            // with the same key and the same global id simply replaces it.
            pMergeResultFkXRefs.put(hashKey, fkXRef);
        }
    }
        
    /**
     * Get a DwgObject instance for a text or memo object from the lookup lists
     * of the side the field's merge result comes from (or of the source
     * wrapper when the field has no merge result source).
     * @param pFk The ForeignKey reference for the Text Object
     * @param pSrcSco The SourceObjectWrapperContainer being inspected
     * @param pFldWrapper The FieldWrapper with the Foreign Key to the Text/Memo
     * @param pMergeResultFkXRefs The Map of Merge Result FK cross references
     * @return The DwgObject instance for the given Text or Memo Obejct
     */
    private static DwgObject getTextObj(SnpsRdbmsForeignKey pFk, DwgObjectWrapperWithChildren pSrcSco, DwgFieldWrapper pFldWrapper, Map<String, SnpFKXRef> pMergeResultFkXRefs) throws OdiSmartMergeException {
        String txtObjType = null;
        if (SnpTxtHeader.class.getName().equals(pFk.getReferencedObjectClassName())){
            txtObjType = "SNP_TXTHEADER";
        }
        else if (SnpExpTxtHeader.class.getName().equals(pFk.getReferencedObjectClassName())){
            txtObjType = "SNP_EXPTXTHEADER";
        }
        else if (SnpMtxt.class.getName().equals(pFk.getReferencedObjectClassName())){
            txtObjType = "SNP_MTXT";
        }
        SnpsParam[] keyValue = pFk.getReferencedKey().getValue();
        DbInt txtId = (DbInt)keyValue[0].getRawValue();
        DbInt lkupTxtId = null;
        // Text ids may already have been made negative by the collision handling; the lookup lists
        // store texts under the positive id, so the absolute value is used for the lookup.
        if (txtId.getLongValue() < 0){
            lkupTxtId = new DbInt(Math.abs(txtId.getLongValue()));
        }
        else{
            lkupTxtId = txtId;
        }                    
        
        DwgObject txtObj = null;
        // Without a merge result source on the field, the text comes from the source wrapper's own
        // lookup lists and no FK xref is added.
        if (pFldWrapper != null && pFldWrapper.getMergeResultSource() != null ){
            boolean isFieldFromLeft = false;
            // A source other than LEFT or RIGHT leaves txtObj null, so no text is returned and no
            // xref is added.
            if (pFldWrapper.getMergeResultSource().equals(DwgObjectWrapperWithChildren.LOCATION_RIGHT)){
                txtObj = ((DwgObjectWrapperWithChildren) pSrcSco.getDiffNode().getRightWrapper()).getDiffLookupLists().getTextDwgObject(txtObjType, lkupTxtId);
            }
            else if (pFldWrapper.getMergeResultSource().equals(DwgObjectWrapperWithChildren.LOCATION_LEFT)){
                isFieldFromLeft = true;
                txtObj = ((DwgObjectWrapperWithChildren) pSrcSco.getDiffNode().getLeftWrapper()).getDiffLookupLists().getTextDwgObject(txtObjType, lkupTxtId);
            }
            if (txtObj != null) {
                // Only add the FK XRef for the Text when needed.
                addToMergeResultFKXRefs(pFk, isFieldFromLeft, pSrcSco, pMergeResultFkXRefs);
            }
        }
        else{
            txtObj = pSrcSco.getDiffLookupLists().getTextDwgObject(txtObjType, lkupTxtId);
        }        
        return txtObj;
    }

    /**
     * Get the FieldWrapper corresponding to a FK field.
     * @param pSrcSco
     * @param pFk
     * @return
     */
    private static DwgFieldWrapper getFieldWrapperForFkFld(DwgObjectWrapperWithChildren pSrcSco, SnpsRdbmsForeignKey pFk) {
        int fldSize = pSrcSco.getFields().size();
        DwgFieldWrapper fldWrapper = null;
        boolean isFieldWrapperFound = false;
        for(int i=0; i < fldSize; i++){
            fldWrapper = (DwgFieldWrapper)pSrcSco.getFields().get(i);
            if (fldWrapper.getClassFieldName() != null) {
                // The FK is matched to a field through the field name derived from column 0 of the
                // referenced key, so only the first column of a multi-column FK is considered.
                if (fldWrapper.getClassFieldName().equals(
                        SmartImportUtil.getInstance().getFieldNameFromColumnName(pFk.getReferencedKey().getValue()[0].
                                                                                 getName()))){
                    isFieldWrapperFound = true;
                    break;
                }
            }
        }
        return (isFieldWrapperFound ? fldWrapper : null);
    }

    /**
     * Add the Text objects referenced by the foreign keys of a DwgObject
     * to the import object list
     * @param pBaseObj
     * @param pImpObjList
     * @param pSrcSco
     * @param pToSkipSnpFKXRefs
     * @param pMergeResultFkXRefs
     * @throws OdiSmartMergeException
     */
    private static void addTextObjectsToObjLst(DwgObject pBaseObj, List pImpObjList, DwgObjectWrapperWithChildren pSrcSco, Set<String> pToSkipSnpFKXRefs, Map<String, SnpFKXRef> pMergeResultFkXRefs) throws OdiSmartMergeException {        
        // Foreign key retrieval is switched on before reading the FK list.
        pBaseObj.setForeignKeyRetrieve(true);
        Vector<SnpsRdbmsForeignKey> fks = pBaseObj.getForeignKeyLst();
        pSrcSco.getDiffNode();
        if (fks != null){
            SnpsRdbmsForeignKey fk;
            DwgFieldWrapper fldWrapper = null;
            DwgObject txtObj = null;
            for(Iterator<SnpsRdbmsForeignKey> i=fks.iterator(); i.hasNext();){
                fk = i.next();
                // FK names collected into the skip set earlier, from fields already taken from the
                // left side, are not processed again here.
                if (pToSkipSnpFKXRefs.contains(fk.getForeignKeyName())){
                    continue;
                }             
                if (SnpTxtHeader.class.getName().equals(fk.getReferencedObjectClassName()) ||
                    SnpExpTxtHeader.class.getName().equals(fk.getReferencedObjectClassName()) ||
                    SnpMtxt.class.getName().equals(fk.getReferencedObjectClassName())){
                    fldWrapper = getFieldWrapperForFkFld(pSrcSco, fk);
                    txtObj = getTextObj(fk, pSrcSco, fldWrapper, pMergeResultFkXRefs);
                    if (txtObj != null) {
                        pImpObjList.add(txtObj);
                    }
                }
            }
        }
    }

    /**
     * Add all SnpObjState objects associated with a DwgObject and any needed
     * Text and FkXRefs to be used in an Import operation
     * @param pObjStateLst The List of SnpObjStates for the DwgObject
     * @param pImpObjList The ImportObjectList to receive these objects
     * @param pMergeResultFkXRefs The receiving List of Merge Result ForeignKey Cross References (if any)
     * @param pDiffLookupLists The DiffLookupLists holding any items needed to perform the Merge Result Export
     * @param pToSkipSnpFKXRefs The list to hold FKXRefs to be skipped during import
     */
    private static void processSnpObjStatesForObjLst(List<SnpObjState> pObjStateLst, List pImpObjList, Map<String, SnpFKXRef> pMergeResultFkXRefs, DwgDiffLookupLists pDiffLookupLists, Set<String> pToSkipSnpFKXRefs) throws OdiSmartMergeException{
        if (pObjStateLst != null){
            DwgObject txtObj;
            for (SnpObjState objState : pObjStateLst) {
                // Skip keys for object states have the form SNP_OBJSTATE.<id>, matching what
                // buildImportObjectFromCombinedFields adds.
                if (pToSkipSnpFKXRefs.contains("SNP_OBJSTATE."+objState.getObjectInstanceIdentifier().getLongValue()) ) {
                    continue;
                }                                
                pImpObjList.add(objState);
                if (objState.getITxtMemo() != null &&
                    !objState.getITxtMemo().isIsNull()) {
                    txtObj = pDiffLookupLists.getTextDwgObject("SNP_TXTHEADER", objState.getITxtMemo());
                    if (txtObj != null){
                        pImpObjList.add(txtObj);
                    }
                }
                if (pMergeResultFkXRefs != null){
                    addSnpFKXRefsForMergeResult(objState, pMergeResultFkXRefs, pDiffLookupLists.getFKXRefMap(), pToSkipSnpFKXRefs);                                    
                }
            }
        }
    }

    /**
     * Add SnpObjState objects to an import object list (pImpObjList).
     * For a Merge Result the objects are taken from the side the merge result
     * comes from; otherwise from the source wrapper.
     * @param pBaseObj
     * @param pImpObjList
     * @param pSrcSco
     * @param pMergeResultFkXRefs
     * @param pDiffLookupListsFkXRefs
     * @param pToSkipSnpFKXRefs
     * @throws OdiSmartMergeException
     */
    private static void addSnpObjStateObjectsToObjLst(DwgObject pBaseObj, List pImpObjList, DwgObjectWrapperWithChildren pSrcSco, Map<String, SnpFKXRef> pMergeResultFkXRefs, Map<String, SnpFKXRef> pDiffLookupListsFkXRefs, Set<String> pToSkipSnpFKXRefs) throws OdiSmartMergeException{
        DwgDiffLookupLists diffLookupLists = null;
        if (pMergeResultFkXRefs != null){
            // With a merge result, the lookup lists come from the side that the node's merge
            // result comes from. A mixed or other source leaves them null and falls into the
            // per-field branch below.
            if (DwgObjectWrapperWithChildren.LOCATION_RIGHT.equals(pSrcSco.getDiffNode().getMergeResultSource())){
                diffLookupLists = ((DwgObjectWrapperWithChildren) pSrcSco.getDiffNode().getRightWrapper()).getDiffLookupLists();
            }
            else if (DwgObjectWrapperWithChildren.LOCATION_LEFT.equals(pSrcSco.getDiffNode().getMergeResultSource())){
                diffLookupLists = ((DwgObjectWrapperWithChildren) pSrcSco.getDiffNode().getLeftWrapper()).getDiffLookupLists();
            }
        }
        else{
            diffLookupLists = pSrcSco.getDiffLookupLists();
        }
        if (diffLookupLists != null){
            List<SnpObjState> objStateLst = diffLookupLists.getObjState(pBaseObj);
            processSnpObjStatesForObjLst(objStateLst, pImpObjList, pMergeResultFkXRefs, diffLookupLists, pToSkipSnpFKXRefs);
        }
        else{
            // For a mixed merge, each field taken from the RIGHT that references an object state
            // pulls in only the object state with that instance id. Fields taken from the left are
            // not handled here.
            int fldSize = pSrcSco.getFields().size();
            DwgFieldWrapper fldWrapper;
            List<SnpObjState> objStateLst;
            for(int i=0; i < fldSize; i++){
                fldWrapper = (DwgFieldWrapper)pSrcSco.getFields().get(i);
                if (DwgObjectWrapperWithChildren.LOCATION_RIGHT.equals(fldWrapper.getMergeResultSource())){
                    if (fldWrapper.getRefObjectType() != null){
                        if (fldWrapper.getRefObjectType().equals("SNP_OBJSTATE")) {
                            diffLookupLists = ((DwgObjectWrapperWithChildren) pSrcSco.getDiffNode().getRightWrapper()).getDiffLookupLists();
                            objStateLst = diffLookupLists.getObjState(pBaseObj);
                            if (objStateLst != null && !objStateLst.isEmpty()){
                                List<SnpObjState> matchingObjStates;
                                for (SnpObjState objState: objStateLst){
                                    if (objState.getObjectInstanceIdentifier().getLongValue() ==  fldWrapper.getRefObject().getObjectInstanceIdentifier().getLongValue()){
                                        matchingObjStates = new ArrayList<SnpObjState>();
                                        matchingObjStates.add(objState);
                                        processSnpObjStatesForObjLst(matchingObjStates, pImpObjList, pMergeResultFkXRefs, diffLookupLists, pToSkipSnpFKXRefs);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Process the SnpFfValue records into the ImpObjList--
     * If the merge result option is selected then add the FKXRefs of each
     * value to the merge result FKXRefs
     * @param pFffValues
     * @param pImpObjList
     * @param pMergeResultFkXRefs
     * @param pDiffLookupLists
     * @param pToSkipSnpFKXRefs
     * @throws OdiSmartMergeException
     */
    private static void processSnpFfValuesForObjLst(Map<String, SnpFfValue> pFffValues, List pImpObjList, 
                                             Map<String, SnpFKXRef> pMergeResultFkXRefs, DwgDiffLookupLists pDiffLookupLists, 
                                             Set<String> pToSkipSnpFKXRefs) throws OdiSmartMergeException{
        if (pFffValues != null && !pFffValues.isEmpty()){
            for (Map.Entry<String, SnpFfValue> entry: pFffValues.entrySet()){
                SnpFfValue ffValue = entry.getValue();
                // The skip key has the form <import name>.<IObjects>.<IInstance>.<FfCode>. In
                // buildImportObjectFromCombinedFields it is built from the field's ref type and
                // the right base object's id, so both must agree for the skip to work.
                if (pToSkipSnpFKXRefs.contains(
                     DwgImportObjectNames.getImportObjectName(ffValue)+"."+
                     ffValue.getIObjects().getLongValue() +"."+
                     ffValue.getIInstance().getLongValue() +"."+
                     ffValue.getFfCode())
                    ){
                    continue;
                }
                pImpObjList.add(ffValue);             
                if (pMergeResultFkXRefs != null){
                    addSnpFKXRefsForMergeResult(ffValue, pMergeResultFkXRefs, pDiffLookupLists.getFKXRefMap(), pToSkipSnpFKXRefs);
                }
            }
        }
    }

    /**
     * Determine whether a Ref object type is for an Ff object.
     * @param pRefObjectType
     * @return true if the type is an FfValue--false otherwise
     */
    private static boolean isFfValueObject(String pRefObjectType) {
        if (pRefObjectType.equals("SNP_FFVALUEW") || pRefObjectType.equals("SNP_FFVALUEM") || pRefObjectType.equals("SNP_FFVALUEE") ) {
            return true;
        }
        return false;
    }

    /**
     * Add an SnpFfValue objects to the import object list
     * @param pBaseObj
     * @param pImpObjList
     * @param pSrcSco
     * @param pMergeResultFkXRefs
     * @param pDiffLookupListsFkXRefs
     * @param pToSkipSnpFKXRefs
     * @throws OdiSmartMergeException
     */
    private static void addSnpFfValueObjectsToObjLst(DwgObject pBaseObj, List pImpObjList, DwgObjectWrapperWithChildren pSrcSco, Map<String, SnpFKXRef> pMergeResultFkXRefs, Map<String, SnpFKXRef> pDiffLookupListsFkXRefs, Set<String> pToSkipSnpFKXRefs) throws OdiSmartMergeException{
        DwgDiffLookupLists diffLookupLists = null;
        if (pMergeResultFkXRefs != null){
            if (DwgObjectWrapperWithChildren.LOCATION_RIGHT.equals(pSrcSco.getDiffNode().getMergeResultSource())){
                diffLookupLists = ((DwgObjectWrapperWithChildren) pSrcSco.getDiffNode().getRightWrapper()).getDiffLookupLists();
            }
            else if (DwgObjectWrapperWithChildren.LOCATION_LEFT.equals(pSrcSco.getDiffNode().getMergeResultSource())){
                diffLookupLists = ((DwgObjectWrapperWithChildren) pSrcSco.getDiffNode().getLeftWrapper()).getDiffLookupLists();
            }
        }
        else{
            diffLookupLists = pSrcSco.getDiffLookupLists();
        }
        if (diffLookupLists != null){
            Map<String, SnpFfValue> ffValues = diffLookupLists.getFfValuesMap(pBaseObj);        
            processSnpFfValuesForObjLst(ffValues, pImpObjList, pMergeResultFkXRefs, diffLookupLists, pToSkipSnpFKXRefs);
        }
        else{
            int fldSize = pSrcSco.getFields().size();
            DwgFieldWrapper fldWrapper;
            Map<String, SnpFfValue> ffValues;
            for(int i=0; i < fldSize; i++){
                fldWrapper = (DwgFieldWrapper)pSrcSco.getFields().get(i);
                if (DwgObjectWrapperWithChildren.LOCATION_RIGHT.equals(fldWrapper.getMergeResultSource())){
                    if (fldWrapper.getRefObjectType() != null){
                        if (isFfValueObject(fldWrapper.getRefObjectType())){
                            diffLookupLists = ((DwgObjectWrapperWithChildren) pSrcSco.getDiffNode().getRightWrapper()).getDiffLookupLists();
                            ffValues = diffLookupLists.getFfValuesMap(pBaseObj);
                            if (ffValues != null && !ffValues.isEmpty()){
                                Map<String, SnpFfValue> matchingFfValues;
                                for (Map.Entry<String, SnpFfValue> entry: ffValues.entrySet()){
                                    String key = entry.getKey();
                                    SnpFfValue ffValue = entry.getValue();
                                    // An FfValue matches a field when its FfCode and its IInstance
                                    // are both equal to those of the field's referenced value.
                                    if (ffValue.getFfCode().equals(((SnpFfValue) fldWrapper.getRefObject()).getFfCode())){
                                        if (ffValue.getIInstance().getLongValue() == ((SnpFfValue) fldWrapper.getRefObject()).getIInstance().getLongValue()){
                                            matchingFfValues = new HashMap<String, SnpFfValue>();
                                            StringBuilder ffKey = new StringBuilder(40)
                                                .append(ffValue.getObjectName())
                                                .append(".");
                                            ffKey.append(ffValue.getIObjects().getLongValue())
                                                .append(".").append(ffValue.getIInstance().getLongValue());
                                                matchingFfValues.put(ffKey.toString(), ffValue);
                                            processSnpFfValuesForObjLst(matchingFfValues, pImpObjList, pMergeResultFkXRefs, diffLookupLists, pToSkipSnpFKXRefs);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }                
            }
        }    
    }

    /**
     * Add all 'Ext Attr' Objects (Text Objects, Object States, and Ff Values) 
     * to an Import Object List 
     * @param pSrcSco 
     * @param pImpObjList The ImportObjectList that the DwgObjects will be added to
     * @param pMergeResultFkXRefs The internal list of ForeignKey cross references used (during certain Import operations)
     * @param pToSkipSnpFKXRefs The Set of FK Cross References that will not be imported/exported with the main DwgObject 
     */
    private static void addExtAttrObjectsToObjLst(DwgObjectWrapperWithChildren pSrcSco, List pImpObjList, 
                                            Map<String, SnpFKXRef> pMergeResultFkXRefs, Map<String, SnpFKXRef> pDiffLookupListsFkXRefs, 
                                            Set<String> pToSkipSnpFKXRefs) throws OdiSmartMergeException{
     
        DwgObject baseObj = pSrcSco.getBaseObject();
        addTextObjectsToObjLst(baseObj, pImpObjList, pSrcSco, pToSkipSnpFKXRefs, pMergeResultFkXRefs);
        addSnpObjStateObjectsToObjLst(baseObj, pImpObjList, pSrcSco, pMergeResultFkXRefs, pDiffLookupListsFkXRefs, pToSkipSnpFKXRefs);
        addSnpFfValueObjectsToObjLst(baseObj, pImpObjList, pSrcSco, pMergeResultFkXRefs, pDiffLookupListsFkXRefs, pToSkipSnpFKXRefs);
    }

    /**
     * Add the SNP_UFUNCTECHNO objects referenced by an SNP_UFUNCIMPL
     * to an Import Object List if they are not already in it.
     * 
     * @param pSrcSco 
     * @param pImpObjList The ImportObjectList that the DwgObjects will be added to
     * @param pMergeResultFkXRefs The internal list of ForeignKey cross references used (during certain Import operations)
     * @param pToSkipSnpFKXRefs The Set of FK Cross References that will not be imported/exported with the main DwgObject 
     */
    private static void addUfuncTechnoObjectsToObjLst(DwgObjectWrapperWithChildren pSrcSco, List pImpObjList, 
            Map<String, SnpFKXRef> pMergeResultFkXRefs, IOdiDiffNode pChildNode, 
            Set<String> pToSkipSnpFKXRefs, Set<String> pImpObjListGlobalIds) throws OdiSmartMergeException {
     
        DwgObject baseObj = pSrcSco.getBaseObject();
        // Only SNP_UFUNCIMPL objects bring their SNP_UFUNCTECHNO references, de-duplicated by
        // global id.
        if ("SNP_UFUNCIMPL".equals(baseObj.getObjectName())){
            List<IOdiFieldWrapper> fldLst = pSrcSco.getFields();
            for(IOdiFieldWrapper fld: fldLst){
                DwgFieldWrapper fldWrapper = (DwgFieldWrapper)fld;
                if ("SNP_UFUNCTECHNO".equals(fldWrapper.getRefObjectType())){
                    if (fldWrapper.getRefObject() != null){
                        SnpUfuncTechno ufuncTechno = (SnpUfuncTechno) fldWrapper.getRefObject();
                        if (pImpObjListGlobalIds.contains(ufuncTechno.getGlobalId())){
                            continue;
                        }
                        pImpObjListGlobalIds.add(ufuncTechno.getGlobalId());
                        pImpObjList.add(ufuncTechno);
                        DwgObjectWrapperWithChildren srcWrapper = null;
                        if (DwgObjectWrapperWithChildren.LOCATION_LEFT.equals(fldWrapper.getMergeResultSource())){
                            srcWrapper = (DwgObjectWrapperWithChildren)pChildNode.getLeftWrapper();
                        }
                        if (DwgObjectWrapperWithChildren.LOCATION_RIGHT.equals(fldWrapper.getMergeResultSource())){
                            srcWrapper = (DwgObjectWrapperWithChildren)pChildNode.getRightWrapper();
                        }                        
                        if (srcWrapper != null){
                            DbInt iUfuncImpl = ufuncTechno.getIUfuncImpl();
                            // The technology's implementation id may be negated by the collision
                            // rule; it is written back only when it changed.
                            updateFKXRefForFieldObjRef("SNP_UFUNCIMPL", iUfuncImpl, srcWrapper.getDiffLookupLists(), pMergeResultFkXRefs);
                            if (iUfuncImpl.getLongValue() != ufuncTechno.getIUfuncImpl().getLongValue()){
                                ufuncTechno.setIUfuncImpl(iUfuncImpl);
                            }
                        }
                    }                    
                }
            }
        }
     }
    
    /**
     * Add more specialized 'hidden' objects (such as Mapping Related Objects) 
     * to an Import Object List 
     * @param pBaseObj The object to export
     * @param pImpObjList The ImportObjectList that the DwgObjects will be added to
     * @param pDwgDiffLookupLists The DiffLookupLists holding the objects that need to be exported
     * @param pSrcMapRefsNeeded A list of SnpMapRefs needed during the Export (may the same as the exported lists
     * @param pIsSrcMapRefsAdded Flag indicating whether the SourceMapRef(s) were already added to the Export Set
     * @param pImpObjListGlobalIds The Map of all GlobalId objects added to the Export Set
     * @param pMergeResultFkXRefs The List that is being updated with any new FK Cross Reference Objects that were created (that will be needed to import this object)
     */
    private static void addMapHiddenChildObjectsToObjLst(DwgObject pBaseObj, List pImpObjList, DwgDiffLookupLists pDwgDiffLookupLists, 
            Map<String, SnpMapRef> pSrcMapRefsNeeded, boolean pIsSrcMapRefsAdded, 
            Set<String> pImpObjListGlobalIds, Map<String, SnpFKXRef> pMergeResultFkXRefs) throws SecurityAccessException, Exception{
                 
        if (!isMappingRelatedObjectName(pBaseObj)){
            return;
        }
        DwgLink[] links = pBaseObj.getLinkLst();
        if ("SNP_MAPPING".equals(pBaseObj.getObjectName())){
            DwgLink[] mapLinks = pBaseObj.getLinkLst();
            // For SNP_MAPPING the link list is widened by one so the MapProp link, which is not in
            // getLinkLst, is also walked.
            links = new DwgLink[mapLinks.length +1];
            int i=0;
            for(DwgLink dlink : mapLinks){
                links[i] = dlink;
                i++;
            }
            links[i] = ((SnpMapping)pBaseObj).getLinkMappingMapProp();
        }
        
        // Objects without a global id contribute no hidden children.
        if (links != null && pBaseObj.getGlobalId() != null) {
            String linKName = null;
            DwgObject dwgObj;
            Vector<DwgObject> instanceLst;
            boolean isSrcMapRefsAdded;
            Set<String> toSkipSnpFKXRefs = new HashSet<String>();
            for (DwgLink dlink : links) {
                linKName = dlink.getClass().getName();
                // Only the links whose class names end in MapProp, MapExpr or MapMcConstraint are
                // walked; their instances are imported, with their own hidden children handled by
                // recursion.
                if (linKName.endsWith("MapProp") || linKName.endsWith("MapExpr") || linKName.endsWith("MapMcConstraint")) {
                    instanceLst = dlink.getInstanceLst();
                    if (instanceLst != null && !instanceLst.isEmpty()){
                        for(Iterator<DwgObject> k=instanceLst.iterator(); k.hasNext();){
                            dwgObj = k.next();
                            // When a global id set is given, it prevents an object from being
                            // added twice and ends the recursion on cycles. With a null set, as in
                            // applyScoChanges, nothing is de-duplicated.
                            if (pImpObjListGlobalIds != null && pImpObjListGlobalIds.contains(dwgObj.getGlobalId())){
                                continue;
                            }
                            pImpObjList.add(dwgObj);
                            if (pImpObjListGlobalIds != null){
                                pImpObjListGlobalIds.add(dwgObj.getGlobalId());
                            }
                            if (pMergeResultFkXRefs != null){
                                addSnpFKXRefsForMergeResult(dwgObj, pMergeResultFkXRefs, pDwgDiffLookupLists.getFKXRefMap(), toSkipSnpFKXRefs);
                            }
                            //look to see if any map refs need to be exported--typically in cases of Map Mapping Expression
                            addMapHiddenChildObjectsToObjLst(dwgObj, pImpObjList, pDwgDiffLookupLists, pSrcMapRefsNeeded, pIsSrcMapRefsAdded, pImpObjListGlobalIds, pMergeResultFkXRefs);
                        }
                    }
                }
                //if it is a MapExprRef then check with the DiffLookupLists to add associated SnpMapRefs
                else if (linKName.endsWith("MapExprRef") && pBaseObj instanceof SnpMapExpr){
                    List<SnpMapExprRef> mapExprRefs = pDwgDiffLookupLists.getMapExprRef(pBaseObj.getObjectInstanceIdentifier());
                    if (mapExprRefs != null && !mapExprRefs.isEmpty()){                        
                        for(SnpMapExprRef mapExprRef: mapExprRefs){
                            pImpObjList.add(mapExprRef);
                            if (pImpObjListGlobalIds != null){
                                pImpObjListGlobalIds.add(mapExprRef.getGlobalId());
                            }
                            if (pMergeResultFkXRefs != null){
                                addSnpFKXRefsForMergeResult(mapExprRef, pMergeResultFkXRefs, pDwgDiffLookupLists.getFKXRefMap(), toSkipSnpFKXRefs);
                            }
                            isSrcMapRefsAdded = addMapRefsToObjLst(mapExprRef, pImpObjList, pDwgDiffLookupLists, pSrcMapRefsNeeded, pImpObjListGlobalIds, pMergeResultFkXRefs);
                            if (isSrcMapRefsAdded){
                                // This only sets the parameter locally; Java passes booleans by
                                // value, so the caller's flag is never changed.
                                pIsSrcMapRefsAdded = true;
                            }
                        }
                    }                      
                }
            }
            isSrcMapRefsAdded = addMapRefsToObjLst(pBaseObj, pImpObjList, pDwgDiffLookupLists, pSrcMapRefsNeeded, pImpObjListGlobalIds, pMergeResultFkXRefs);
            if (isSrcMapRefsAdded){
                pIsSrcMapRefsAdded = true;
            }
        }
    }

    private static boolean addMapRefsToObjLst(DwgObject pBaseObj, List pImpObjList, DwgDiffLookupLists pDwgDiffLookupLists, 
            Map<String, SnpMapRef> pSrcMapRefsNeeded, Set<String> pImpObjListGlobalIds, Map<String, SnpFKXRef> pMergeResultFkXRefs) throws SecurityAccessException, Exception{
        Vector<SnpsRdbmsForeignKey> fks = pBaseObj.getForeignKeyLst();
        SnpsRdbmsForeignKey fk;
        DbInt mapRefId;
        SnpMapRef refMapRef;
        String refGuid;
        SnpMapRef srcMapRef;
        boolean isSrcMapRefsAdded = false;
        Set<String> toSkipSnpFKXRefs = new HashSet<String>();
        if (fks != null){
            boolean isAddRefMapRef = false;
            for(Iterator<SnpsRdbmsForeignKey> i=fks.iterator(); i.hasNext();){
                fk = i.next();
                if (fk.getReferencedObjectClassName().equals(SnpMapRef.class.getName())){
                    mapRefId = (DbInt)fk.getReferencedKey().getValue()[0].getRawValue();
                    if (!DbInt.isNull(mapRefId)){
                        refMapRef = pDwgDiffLookupLists.getMapRef(mapRefId);
                        if (refMapRef != null){ //Ref MapRef needs to be added  
                            if (!isSrcMapRefsAdded){
                                if (pSrcMapRefsNeeded != null && !pSrcMapRefsNeeded.isEmpty()){
                                    for (Map.Entry<String, SnpMapRef> entry: pSrcMapRefsNeeded.entrySet()){
                                        refGuid = entry.getKey();
                                        srcMapRef = entry.getValue();
                                        // Before any needed source MapRefs are added, each is
                                        // moved under the owning mapping of the referenced MapRef,
                                        // so it is imported into that mapping.
                                        srcMapRef.setIOwnerMapping(refMapRef.getIOwnerMapping());
                                        if (pImpObjListGlobalIds != null && pImpObjListGlobalIds.contains(srcMapRef.getGlobalId())){
                                            continue;
                                        }
                                        pImpObjList.add(srcMapRef);
                                        if (pImpObjListGlobalIds != null){
                                            pImpObjListGlobalIds.add(srcMapRef.getGlobalId());
                                        }
                                        if (pMergeResultFkXRefs != null){
                                            addSnpFKXRefsForMergeResult(srcMapRef, pMergeResultFkXRefs, pDwgDiffLookupLists.getFKXRefMap(), toSkipSnpFKXRefs);
                                        }
                                    } 
                                    isSrcMapRefsAdded = true;
                                }
                            }
                            isAddRefMapRef = true;
                            // A referenced MapRef whose ref guid is already among the needed
                            // source MapRefs is not added again, since the source copy replaces
                            // it.
                            if (pSrcMapRefsNeeded != null && pSrcMapRefsNeeded.containsKey(refMapRef.getRefGuid())){
                                isAddRefMapRef = false;
                            }
                            if (isAddRefMapRef){
                                if (pImpObjListGlobalIds != null && pImpObjListGlobalIds.contains(refMapRef.getGlobalId())){
                                    continue;
                                }
                                pImpObjList.add(refMapRef);
                                if (pImpObjListGlobalIds != null){
                                    pImpObjListGlobalIds.add(refMapRef.getGlobalId());
                                }     
                                if (pMergeResultFkXRefs != null){
                                    addSnpFKXRefsForMergeResult(refMapRef, pMergeResultFkXRefs, pDwgDiffLookupLists.getFKXRefMap(), toSkipSnpFKXRefs);
                                }
                            }
                        }
                        //a negative mapRefId that is not in the lookup lists is replaced
                        //by the needed Source MAP_REF(s)
                        else if (!DbInt.isNull(mapRefId) && mapRefId.getLongValue() < 0 && !isSrcMapRefsAdded && pSrcMapRefsNeeded != null && !pSrcMapRefsNeeded.isEmpty()){ 
                            DbInt mapId = null;
                            Map<Long, SnpMapRef> mapRefMap = pDwgDiffLookupLists.getMapRefsByIdMap();
                            if (mapRefMap != null) {
                                // The owning mapping is taken from an arbitrary first entry of the
                                // id map, since a HashMap has no iteration order.
                                for (Iterator iterator1 = mapRefMap.entrySet().iterator(); iterator1.hasNext();) {
                                    Map.Entry<Long, SnpMapRef> entry = (Map.Entry<Long, SnpMapRef>) iterator1.next();
                                    srcMapRef = entry.getValue();
                                    mapId = srcMapRef.getIOwnerMapping();
                                    break;
                                }
                            }
                            for (Map.Entry<String, SnpMapRef> entry: pSrcMapRefsNeeded.entrySet()){
                                refGuid = entry.getKey();
                                srcMapRef = entry.getValue();
                                if (!DbInt.isNull(mapId)){
                                    srcMapRef.setIOwnerMapping(mapId);
                                }
                                if (pImpObjListGlobalIds != null && pImpObjListGlobalIds.contains(srcMapRef.getGlobalId())){
                                    continue;
                                }
                                pImpObjList.add(srcMapRef);
                                if (pImpObjListGlobalIds != null){
                                    pImpObjListGlobalIds.add(srcMapRef.getGlobalId());
                                }     
                                if (pMergeResultFkXRefs != null){
                                    addSnpFKXRefsForMergeResult(srcMapRef, pMergeResultFkXRefs, pDwgDiffLookupLists.getFKXRefMap(), toSkipSnpFKXRefs);
                                }
                            } 
                            isSrcMapRefsAdded = true;                           
                        }                        
                    }
                }
            }
        }
        return isSrcMapRefsAdded;
    }

    /**
     * Add child objects to an ImpObjList given a DwgObjectWrapperWithChildren container
     * @param pSrcSco The ObjectWrapperWithChildren holding the DwgObject whose children need to be exported
     * @param pImpObjList The ImportObjectList that the DwgObjects will be added to
     * @param pSrcMapRefsNeeded A list of SnpMapRefs needed during the Export (may the same as the exported lists
     * @param pIsSrcMapRefsAdded Flag indicating whether the SourceMapRef(s) were already added to the Export Set
     */
    private static void addChildObjectsToObjLst(DwgObjectWrapperWithChildren pSrcSco, List pImpObjList, Map<String, SnpMapRef> pSrcMapRefsNeeded, boolean pIsSrcMapRefsAdded) throws SecurityAccessException, Exception{
        
        List<IOdiObjectWrapperWithChildren> childSCOs = pSrcSco.getChildrenLst();
        DwgObjectWrapperWithChildren dwgChild;
        Set<String> toSkipSnpFKXRefs;
        for (IOdiObjectWrapperWithChildren child: childSCOs){            
            // Each child's base object goes in before its ext attributes and its own children, so
            // the parents come first in the import list.
            pImpObjList.add(child.getBaseObject());
            dwgChild = (DwgObjectWrapperWithChildren)child;
            toSkipSnpFKXRefs = new HashSet<String>();         
            addExtAttrObjectsToObjLst(dwgChild, pImpObjList, null, null, toSkipSnpFKXRefs);
            //also check to see if its children have children
            addChildObjectsToObjLst(dwgChild, pImpObjList, pSrcMapRefsNeeded, pIsSrcMapRefsAdded);
            addMapHiddenChildObjectsToObjLst(dwgChild.getBaseObject(), pImpObjList, pSrcSco.getDiffLookupLists(), pSrcMapRefsNeeded, pIsSrcMapRefsAdded, null, null );
        }
    }
    
    /**
     * Apply ObjectWrapper changes to the repository
     * @param pSrcSco The ObjectWrapper containing the changes to migrate to the repository
     * @throws OdiSmartMergeException If an import error occurs
     */
    protected static void applyScoChanges(final OdiInstance pOdiInstance, final DwgObjectWrapperWithChildren pSrcSco, final boolean pIsForMaster) throws OdiSmartMergeException {
        applyScoChanges(pOdiInstance, pSrcSco, null, null, pIsForMaster);
    }

    /**
     * Apply Object changes to the database
     * @param pOdiInstance
     * @param pSrcSco The DwgObjectWrapperWithChildren container holding the Source Changes that need to be reimported
     * @param pNewSnpFKXRefs The List of New SnpFKXRef entries needed during the Merge operation
     * @param pSrcMapRefsNeeded The SnpMapRefs needed during the Merge operation   
     * @throws OdiSmartMergeException
     */
    protected static void applyScoChanges(final OdiInstance pOdiInstance, final DwgObjectWrapperWithChildren pSrcSco, final List<SnpFKXRef> pNewSnpFKXRefs, final Map<String, SnpMapRef> pSrcMapRefsNeeded, final boolean pIsForMaster) throws OdiSmartMergeException {
        final List impObjList = new ArrayList();
        impObjList.add(pSrcSco.getBaseObject());
        Set<String> toSkipSnpFKXRefs = new HashSet<String>();         
        addExtAttrObjectsToObjLst(pSrcSco, impObjList, null, null, toSkipSnpFKXRefs);
        // First-class objects are imported without their child tree or mapping hidden objects;
        // only the base object, ext attributes, xrefs and summary are sent.
        final boolean isBaseObjectFCO = DwgImportObjectNames.isFCOObjectName(pSrcSco.getBaseObject().getObjectName());
        if (!isBaseObjectFCO) {
            try {
                boolean isSrcMapRefsAdded = false;
                addChildObjectsToObjLst(pSrcSco, impObjList, pSrcMapRefsNeeded, isSrcMapRefsAdded);
                addMapHiddenChildObjectsToObjLst(pSrcSco.getBaseObject(), impObjList, pSrcSco.getDiffLookupLists(), pSrcMapRefsNeeded, isSrcMapRefsAdded, null, null);
            } catch (Exception e) {
                throw new OdiSmartMergeException(e, null, null);
            }
        }
        // All xrefs from the source lookup lists are added after the objects, and then the newly
        // created ones; checkImportObjectList relies on xrefs coming after the objects.
        Map<String, SnpFKXRef> fkXRefs = pSrcSco.getDiffLookupLists().getFKXRefMap();
        for (Map.Entry<String, SnpFKXRef> entry: fkXRefs.entrySet()){
            impObjList.add(entry.getValue());
        }
        if (pNewSnpFKXRefs != null){
            for(SnpFKXRef fkXref: pNewSnpFKXRefs){
                impObjList.add(fkXref);
            }
        }
        DwgExportSummary expSummary = pSrcSco.getDiffLookupLists().getExportSummary();
        if (expSummary != null) {
            impObjList.add(expSummary);
        }       
        if (pIsForMaster) {   
            new TransactionTemplate(pOdiInstance.getTransactionManager())
                .execute(new ITransactionCallback(){
                   public Object doInTransaction(ITransactionStatus pStatus) {
                       DwgObjectTemplate template =
                           new DwgObjectTemplate(pOdiInstance);
                       template.execute(new IMasterRepositoryDwgObjectCallback() {
                           public Object doAction(DwgSecurityManager pSecurityToken,
                                                  DwgConnectConnection pMasterRepository) {
                               try {
                                   // Import mode 1 is used for a deleted wrapper, 4 otherwise, and
                                   // 5 for a first-class base object, which overrides the deleted
                                   // case.
                                   int impMode = pSrcSco.isDeleted() ? 1 : 4;
                                   if (isBaseObjectFCO){
                                       impMode = 5;
                                   }
                                   internalImportObjList(impObjList, impMode, 
                                                         pMasterRepository, pMasterRepository, pSecurityToken, pOdiInstance);
                               }catch (Exception e) {
                                   // Checked exceptions are wrapped so that they can leave the
                                   // callback and roll back the transaction.
                                   throw new RuntimeException (e);
                               }
                               return null;
                           }                   
                       });
                       return null;
                   }
                });
        }
        else{
            new TransactionTemplate(pOdiInstance.getTransactionManager())
                .execute(new ITransactionCallback(){
                   public Object doInTransaction(ITransactionStatus pStatus) {
                       DwgObjectTemplate template =
                           new DwgObjectTemplate(pOdiInstance);
                                                
                       template.execute(new IWorkRepositoryDwgObjectCallback() {
                           public Object doAction(DwgSecurityManager pSecurityToken,
                                                  DwgConnectConnection pMasterRepository,
                                                  DwgConnectConnection pWorkRepository) {
                               try {
                                   int impMode = pSrcSco.isDeleted() ? 1 : 4;
                                   if (isBaseObjectFCO){
                                       impMode = 5;
                                   }
                                   internalImportObjList(impObjList, impMode, 
                                                         pWorkRepository, pMasterRepository, pSecurityToken, pOdiInstance);
                               }catch (Exception e) {
                                   throw new RuntimeException (e);
                               }
                               return null;
                           }                   
                       });
                       return null;
                   }
                });
        }
    }

    /**
     * Place new values on the target DwgObjects
     * @param pTgtBaseObj The base DwgObject whose value needs to be set
     * @param pFldWrapper The FieldWrapper containing the values that need to be replaced
     * @throws OdiSmartMergeException If the value cannot be set
     */
    private static void internalApplyFieldChanges(DwgObject pTgtBaseObj, DwgFieldWrapper pFldWrapper) throws OdiSmartMergeException {        
        String colName = pFldWrapper.getClassFieldName();
        try {            
            Method targMethod = SnpsTools.getSetterMethodOfField(pTgtBaseObj.getClass(), colName);
            boolean isMethodInvoked = false;
            // Boolean values are written as 1 or 0 when the setter takes a String. Any other
            // setter receives the raw value.
            if (pFldWrapper.getFieldValue() instanceof Boolean) {
                Class<?>[] paramTypes = targMethod.getParameterTypes();                
                if (paramTypes != null && paramTypes.length != 0 && "java.lang.String".equals(paramTypes[0].getName())) {
                   Boolean fieldValue = (Boolean)pFldWrapper.getFieldValue();
                    String stringValue = fieldValue.booleanValue() ? "1" : "0";
                    targMethod.invoke(pTgtBaseObj, stringValue);
                    isMethodInvoked = true;
                }                
            }
            if (!isMethodInvoked){
                targMethod.invoke(pTgtBaseObj, pFldWrapper.getFieldValue());
            } 
            //Need to reset User Expiracy Date if the value is null
           if (pFldWrapper.getFieldValue() == null &&  "UserExpiracyDate".equals(pFldWrapper.getClassFieldName()) && (pTgtBaseObj instanceof SnpUser)){
               ((SnpUser)pTgtBaseObj).setUserAccountExpiracyDate(null);
            }
        }  catch (Exception e) {
            e.printStackTrace();
            throw new OdiSmartMergeException(e, null, null);            
        }
    }

    /**
     * Handle changes to a Text/Memo field
     * @param pFldWrapper The FieldWrapper containing the value that needs to be replaced
     * @param pTgtSco The target ObjectWrapper when the field to be changed is being applied 
     * @param pSrcSco The source ObjectWrapper when the field to be changed is being applied
     * @return a New FKXRef if the referenced text had a negative FK value replacement from the target 
     */
    protected static SnpFKXRef applyTextChanges(DwgFieldWrapper pFldWrapper, DwgObjectWrapperWithChildren pTgtSco, 
                                         DwgObjectWrapperWithChildren pSrcSco) throws OdiSmartMergeException {
        List<IOdiFieldWrapper> fldLst = pTgtSco.getFields();
        DwgObject txtObj;
        SnpFKXRef newFkXref = null;
        for(IOdiFieldWrapper fld: fldLst){
            if (fld.getClassFieldName() != null && fld.getClassFieldName().equals(pFldWrapper.getClassFieldName())){
                txtObj = pTgtSco.getDiffLookupLists().getTextDwgObject(pFldWrapper.getRefObjectType(), ((DwgFieldWrapper)fld).getRefObjectId());
                if (txtObj != null){
                    if (txtObj instanceof SnpTxtHeader){
                        ((SnpTxtHeader)txtObj).setTxt((String)pFldWrapper.getFieldValue());
                    }
                    else if (txtObj instanceof SnpMtxt){
                        ((SnpMtxt)txtObj).setTxt((String)pFldWrapper.getFieldValue());
                    }     
                    else if (txtObj instanceof SnpExpTxtHeader){
                        ((SnpExpTxtHeader)txtObj).setTxt((String)pFldWrapper.getFieldValue());
                    }                    
                }
                else{//New Text Object that does not originate from the Target
                    // The text is not in the target, so the source text is reused under a negated
                    // id, and a new xref under that negated key is returned so the import creates
                    // it as a new text.
                    txtObj = pSrcSco.getDiffLookupLists().getTextDwgObject(pFldWrapper.getRefObjectType(), pFldWrapper.getRefObjectId());
                    if (txtObj != null){
                        String refKey = ImpExpFkXrefManager.getMapKey(txtObj.getObjectName(), txtObj.getObjectIdentfiers());
                        SnpFKXRef fkXref = pSrcSco.getDiffLookupLists().getFKXRef(refKey);
                        if (fkXref != null){
                            // The ref key is built before the id is negated, so its form is
                            // <type>.-<positive id>, matching the id after the negation below.
                            String newRefKey = txtObj.getObjectName() + ".-" + 
                                ((DbInt)txtObj.getObjectIdentfiers()[0].getRawValue()).getLongValue();
                            DwgFieldWrapper tgtFld = (DwgFieldWrapper)fld;
                            tgtFld.setRefObjectType(pFldWrapper.getRefObjectType());
                            DbInt txtId = (DbInt)txtObj.getObjectIdentfiers()[0].getRawValue();
                            txtId.setValue(Math.abs(txtId.getLongValue()) * -1);
                            tgtFld.setRefObjectId(txtId);
                            // The target FK field is first set to the negated text id and applied
                            // to the base object; then it is set back to the text value for
                            // display.
                            tgtFld.setFieldValue(new DbITxt(tgtFld.getRefObjectId()));
                            internalApplyFieldChanges(pTgtSco.getBaseObject(), tgtFld);
                            tgtFld.setFieldValue(pFldWrapper.getFieldValue());
                            newFkXref = new SnpFKXRef(newRefKey, 
                                                      fkXref.getRefObjGlobalId(),
                                                      fkXref.getRefObjFQName(), 
                                                      fkXref.getRefObjFQType(), 
                                                      fkXref.getRefObjFQNameLengths());
                            pTgtSco.getBaseObject().setForeignKeyRetrieve(true);
                            pTgtSco.getDiffLookupLists().addToTxtObjectsByIdMap(txtObj);
                        }
                    }                    
                }                
                break;
            }
        }
        return newFkXref;
    }

    /**
     * Handle changes to an ObjectState MEMO
     * @param pFldWrapper The FieldWrapper containing the value that needs to be replaced
     * @param pTgtSco The target ObjectWrapper when the field to be changed is being applied
     * @param pIsDelete Flag indicating if the DwgObject belonging to this FieldWrapper should be removed or not
     */
    protected static void applyMemoChanges(DwgFieldWrapper pFldWrapper, DwgObjectWrapperWithChildren pTgtSco, boolean pIsDelete, OdiInstance pOdiInstance) throws OdiSmartMergeException {
        List<IOdiFieldWrapper> fldLst = pTgtSco.getFields();
        DwgObject txtObj;
        for(IOdiFieldWrapper fld: fldLst){
            if (fld.getClassFieldName() != null && fld.getClassFieldName().equals(pFldWrapper.getClassFieldName())){
                //use the first object state that has a memo
                List<SnpObjState> objStateLst  = pTgtSco.getDiffLookupLists().getObjState(pTgtSco.getBaseObject());
                SnpObjState objState = null;
                if (objStateLst != null){
                    for (SnpObjState tempObjState: objStateLst){
                        if (!DbInt.isNull(tempObjState.getITxtMemo())){
                            objState = tempObjState;
                            break;
                        }
                    }
                }
                if (objState != null){
                    if (pIsDelete){
                        SmartMergeService.deleteScoDwgObject(pOdiInstance, objState);
                        pTgtSco.getDiffLookupLists().removeObjState(objState);
                    }                    
                    else{       
                        DbInt iTxtMemo;
                        iTxtMemo = objState.getITxtMemo();
                        if (!DbInt.isNull(iTxtMemo)){
                            txtObj = pTgtSco.getDiffLookupLists().getTextDwgObject("SNP_TXTHEADER", iTxtMemo);
                            if (txtObj != null) {
                                String memoTxt = (String)pFldWrapper.getHumanFieldValue();
                                int idPos = memoTxt.lastIndexOf("(ID:");
                                // Only the last (ID: part, and the two characters before it, are
                                // kept in memoTxt, but the text set below comes from
                                // internalGetHumanFieldValue, not from memoTxt.
                                if (idPos > 0){
                                    memoTxt = memoTxt.substring(idPos-2);
                                }
                                ((SnpTxtHeader)txtObj).setTxt((String)pFldWrapper.internalGetHumanFieldValue());                            
                            }
                        }
                    }
                }
                break;
            }
        }
    }

    /**
     * Apply changes to an FfValue object
     * @param pFldWrapper The FieldWrapper containing the values that need to be replaced
     * @param pTgtSco The parent ObjectWrapperContainer
     */
    protected static void applyFfValueChanges(DwgFieldWrapper pFldWrapper, DwgObjectWrapperWithChildren pTgtSco) throws OdiSmartMergeException{
        List<IOdiFieldWrapper> fldLst = pTgtSco.getFields();
        Map<String, SnpFfValue> ffValues = pTgtSco.getDiffLookupLists().getFfValuesMap(pTgtSco.getBaseObject());
        if (ffValues == null){
            return;
        }
        SnpFfValue ffValue = null;
        for(IOdiFieldWrapper fld: fldLst){
            if (fld.getClassFieldName() != null && fld.getClassFieldName().equals(pFldWrapper.getClassFieldName())){
                // FfValues are looked up by the field name. The target map must therefore be keyed
                // by that name, and a missing entry leaves the field unchanged.
                ffValue = ffValues.get(pFldWrapper.getFieldName());
                if (ffValue != null){
                    internalApplyFieldChanges(ffValue, pFldWrapper);
                    break;
                }
            }
        }
    }

    /**
     * Handle Merge Result Changes to more specialized objects (such as MapProp or MapExpr)
     * @param pFldWrapper The FieldWrapper containing the values that need to be replaced
     * @param pTgtSco The parent ObjectWrapperContainer
     * @param pLinkNameEndStr The Common Name Pattern to look for in order to find the link name contianing the hidden objects
     */
    private static void applyMapHiddenChildFieldChanges(DwgFieldWrapper pFldWrapper, DwgObjectWrapperWithChildren pTgtSco, String pLinkNameEndStr) throws OdiSmartMergeException{
        DwgObject baseObj = pTgtSco.getBaseObject();
        DwgLink[] links = baseObj.getLinkLst();        
        // Objects without a global id are left unchanged.
        if (links != null && baseObj.getGlobalId() != null) {
            String linKName = null;
            Vector<DwgObject> instanceLst;
            for (DwgLink dlink : links) {
                linKName = dlink.getClass().getName();
                if (linKName.endsWith(pLinkNameEndStr)) {
                    try {
                        instanceLst = dlink.getInstanceLst();
                    } catch (Exception e) {
                        throw new OdiSmartMergeException(e, null, null);
                    }
                    if (instanceLst != null && !instanceLst.isEmpty()){
                        for(DwgObject dwgObj: instanceLst){
                            internalApplyFieldChanges(dwgObj, pFldWrapper);
                        }
                    }
                    // Only the first link whose name ends with the pattern is updated.
                    break;
                }
           }
        }
    }

    /**
     * Get a new FK XRef reference for the given FieldWrapper
     * @param pFldWrapper The FieldWrapper containing the value that needs to be updated
     * @param pSrcSco The source ObjectWrapper cotnaining the value that needs to be updated
     * @param pTgtSco The target ObjectWrapper container that receives the new values
     * @return A newly creatd SnpFKXRef (if needed)
     */
    private static SnpFKXRef getNewFkXrefForFieldForFk(DwgFieldWrapper pFldWrapper, DwgObjectWrapperWithChildren pSrcSco, IOdiObjectWrapperWithChildren pTgtSco) {
        DwgObject baseObj = pSrcSco.getBaseObject();
        Vector<SnpsRdbmsForeignKey> fkLst = baseObj.getForeignKeyLst();
        SnpsRdbmsForeignKey fk;
        SnpsRdbmsKey key;
        SnpsParam[] keyVal;
        String colName;
        String colFieldName;
        String objType;
        String refKey;
        SnpFKXRef fkXref;
        String newRefKey;
        SnpFKXRef newFkXref = null;
        for(Iterator<SnpsRdbmsForeignKey> i = fkLst.iterator(); i.hasNext();){            
            fk = i.next();
            key = fk.getReferencedKey();
            keyVal = key.getValue();
            // Only single-column FKs can have their id negated into a new xref.
            if (keyVal.length != 1){
                continue;
            }
            colName = keyVal[0].getName();
            colFieldName = SmartImportUtil.getInstance().getFieldNameFromColumnName(colName);
            if (pFldWrapper.getClassFieldName().equals(colFieldName)) {
                objType = DwgImportObjectNames.getImportObjectNameFromFullClassName(fk.getReferencedObjectClassName());
                refKey = ImpExpFkXrefManager.getMapKey(objType, fk.getReferencedKey().getValue());
                fkXref = pSrcSco.getDiffLookupLists().getFKXRef(refKey);
                if (fkXref != null){
                    if (fk.getReferencedKey().getValue()[0].getRawValue() instanceof DbInt){
                        newRefKey = objType + ".-" + 
                            ((DbInt)fk.getReferencedKey().getValue()[0].getRawValue()).getLongValue();
                        // The field's own value is negated so the target object points at the new,
                        // negated key.
                        pFldWrapper.convertNumericValueToNegative();
                        newFkXref = new SnpFKXRef(newRefKey, 
                                                               fkXref.getRefObjGlobalId(),
                                                               fkXref.getRefObjFQName(), 
                                                               fkXref.getRefObjFQType(), 
                                                               fkXref.getRefObjFQNameLengths());
                        pTgtSco.getBaseObject().setForeignKeyRetrieve(true);
                    }
                }
                break;
            }
        }
        return newFkXref;
    }

    /**
     * Process an individual Field Change 
     * 
     * @param pOdiInstance
     * @param pFldWrapper The Individual FieldWrapper that needs to be processed
     * @param pTgtSco The Target ObjectWrapperContainer that is having changes placed upon it
     * @param pSrcSco The Source ObjectWrapperContainer that contains the new values (that need to be placed on the Target
     * @param pNewSnpFKXRefs The List of new SnpFKXRef(s) that have been created
     * @param pSrcMapRefsNeeded The List of SnpMapRefs Objects that will be needed to import the final objects out of th Merge  
     * @param pObjsToDelete The List of objects to delete from the target repository
     */
    private static void processFieldChange(OdiInstance pOdiInstance, 
                                           IOdiFieldWrapper pFldWrapper, IOdiObjectWrapperWithChildren pTgtSco, 
                                           IOdiObjectWrapperWithChildren pSrcSco, List<SnpFKXRef> pNewSnpFKXRefs, 
                                           Map<String, SnpMapRef> pSrcMapRefsNeeded, 
                                           List<DwgObject> pObjsToDelete) throws OdiSmartMergeException {
        DwgObject tgtBaseObj = pTgtSco.getBaseObject();
        DwgFieldWrapper fldWrapper = (DwgFieldWrapper) pFldWrapper;
        // A memo field with a null reference id means the memo was removed, so the memo's object
        // state is deleted from the target.
        if ("ITxtMemo".equals(fldWrapper.getClassFieldName()) && DbInt.isNull(fldWrapper.getRefObjectId())) {
            applyMemoChanges(fldWrapper, (DwgObjectWrapperWithChildren)pTgtSco, true, pOdiInstance);
        }
        else if (fldWrapper.getRefObjectType() != null && !"SNP_MAPREF".equals(fldWrapper.getRefObjectType())){ // Handle FKs
            if ("SNP_TXTHEADER".equals(fldWrapper.getRefObjectType()) || "SNP_MTXT".equals(fldWrapper.getRefObjectType()) || "SNP_EXPTXTHEADER".equals(fldWrapper.getRefObjectType())) {
                if (!DbInt.isNull(fldWrapper.getRefObjectId())) {
                    SnpFKXRef newFkXref = applyTextChanges(fldWrapper, (DwgObjectWrapperWithChildren)pTgtSco, (DwgObjectWrapperWithChildren)pSrcSco);
                    if (newFkXref != null){
                        pNewSnpFKXRefs.add(newFkXref);
                    }
                }
            }
            else if ("SNP_OBJSTATE".equals(fldWrapper.getRefObjectType())){
                if (fldWrapper.getClassFieldName().equals("ITxtMemo") && !DbInt.isNull(fldWrapper.getRefObjectId())){
                    applyMemoChanges(fldWrapper, (DwgObjectWrapperWithChildren)pTgtSco, false, pOdiInstance);
                }
            }
            else if ("SNP_FFVALUEW".equals(fldWrapper.getRefObjectType()) || "SNP_FFVALUEM".equals(fldWrapper.getRefObjectType()) || "SNP_FFVALUEE".equals(fldWrapper.getRefObjectType())) {
               applyFfValueChanges(fldWrapper, (DwgObjectWrapperWithChildren)pTgtSco);
            }
            else if ("SNP_MAPEXPR".equals(fldWrapper.getRefObjectType())){
               applyMapHiddenChildFieldChanges(fldWrapper, (DwgObjectWrapperWithChildren)pTgtSco, "MapExpr");
            }
            else if ("SNP_MAPPROP".equals(fldWrapper.getRefObjectType())){
               applyMapHiddenChildFieldChanges(fldWrapper, (DwgObjectWrapperWithChildren)pTgtSco, "MapProp");
            }
        }
        else{
            if (fldWrapper.getClassFieldName() != null) {
                SnpFKXRef newFkXref = getNewFkXrefForFieldForFk(fldWrapper, (DwgObjectWrapperWithChildren)pSrcSco, pTgtSco);
                if (newFkXref != null){
                    pNewSnpFKXRefs.add(newFkXref);
                }                
                if ("SNP_MAPREF".equals(fldWrapper.getRefObjectType())){                    
                    SnpMapRef srcMapRef = ((DwgObjectWrapperWithChildren)pSrcSco).getDiffLookupLists().getMapRef(fldWrapper.getRefObjectId());
                    // MapRefs referenced by changed fields are collected by ref guid; they are
                    // added to the import later, under the owning mapping of the referencing
                    // MapRef.
                    if (srcMapRef != null && !pSrcMapRefsNeeded.containsKey(srcMapRef.getRefGuid())){
                        pSrcMapRefsNeeded.put(srcMapRef.getRefGuid(), srcMapRef);
                    }                    
                }
                //In Smart Merge, if null is put in for a referenced Text TxtHeader/ExpTxtHeader/Mtxt 
                // then the associated Text Object is removed from the target repository
               if (DwgImportObjectNames.isFCOObjectName(tgtBaseObj.getObjectName()) && fldWrapper.isTextField() && fldWrapper.getFieldValue() == null) {    
                   List<IOdiFieldWrapper> tgtFlds = pTgtSco.getFields();
                   for (IOdiFieldWrapper tgtFld : tgtFlds){   
                       if (tgtFld.getClassFieldName() != null && tgtFld.getClassFieldName().equals(fldWrapper.getClassFieldName())) {
                           if (tgtFld.getFieldValue() != null){
                               DwgFieldWrapper dwgTgtFld = (DwgFieldWrapper)tgtFld;
                               if (!DbInt.isNull(dwgTgtFld.getRefObjectId())){
                                   DwgObject txtObj = ((DwgObjectWrapperWithChildren)pTgtSco).getDiffLookupLists().getTextDwgObject(dwgTgtFld.getRefObjectType(), dwgTgtFld.getRefObjectId());
                                   if (txtObj != null){
                                       pObjsToDelete.add(txtObj);
                                   }                                   
                               }                               
                           }
                           break;
                       }
                   }
               }                                                
               internalApplyFieldChanges(tgtBaseObj, fldWrapper);
            }
        }
    }

    /**
     * Apply Field Changes to the DwgObject representing the Target DwgObject's Base Object
     * @param pOdiInstance
     * @param pFldWrappers The Array of FieldWrapper containing the values that need to be replaced
     * @param pTgtSco The Target ObjectWrapperContainer that is having changes placed upon it
     * @param pSrcSco The Source ObjectWrapperContainer that contains the new values (that need to be placed on the Target
     * @param pIsForMaster Flag indicating whether the changes impact the Master repository or not 
     */
    protected static void applyFieldChanges(final OdiInstance pOdiInstance, 
                                            IOdiFieldWrapper[] pFldWrappers, IOdiObjectWrapperWithChildren pTgtSco, 
                                            IOdiObjectWrapperWithChildren pSrcSco, boolean pIsForMaster) throws OdiSmartMergeException {
        if (pFldWrappers == null || pFldWrappers.length == 0){
            return;
        }
        final List<SnpFKXRef> newSnpFKXRefs = new ArrayList<SnpFKXRef>();
        final Map<String, SnpMapRef> srcMapRefsNeeded = new HashMap<String, SnpMapRef>();
        final List<DwgObject> objsToDelete = new ArrayList<DwgObject>();
        for (int i=0; i < pFldWrappers.length; i++) {                        
            // A null entry ends the array; entries after it are never processed.
            if (pFldWrappers[i] == null){
                break;
            }   
            processFieldChange(pOdiInstance, pFldWrappers[i], pTgtSco, pSrcSco, newSnpFKXRefs, srcMapRefsNeeded, objsToDelete);    
        }
        // The import runs before the deletions, so the field is no longer referring to the text
        // objects when they are deleted.
        applyScoChanges(pOdiInstance, (DwgObjectWrapperWithChildren)pTgtSco, newSnpFKXRefs, srcMapRefsNeeded, pIsForMaster);
        if (!objsToDelete.isEmpty()){
            for(DwgObject objToDelete: objsToDelete){
                SmartMergeService.deleteScoDwgObject(pOdiInstance, objToDelete);
            }
        }
    }


    /**
     * Add a new Object to the VCS (if the Auto versioning flag is set)
     * @param pObjListBkp DwgObject to add to the VCS
     * @throws Exception
     */
    protected static void addNewObjectsToVcs(OdiInstance pOdiInstance, DwgObject pObjListBkp) throws Exception {        
        DwgObject addToVcsObj = pObjListBkp;
        OdiVcsRepositoryConfiguration vcsRepoConf = new OdiVcsRepositoryConfiguration(pOdiInstance);
        if(vcsRepoConf.isAutoVersioningEnabled()){
            OdiSvnRepositoryInfo _mRepoInfo = new OdiSvnRepositoryConnection(pOdiInstance).getConnection();
            new OdiSvnAdd(pOdiInstance, _mRepoInfo)
                .addAllObjects(Collections.singletonList(addToVcsObj), "Adding object which is new to target repository", false, false);
        }
    } 
    
    /**
     * Write an import object list to an XML file.
     * @param pObjList
     */
    private static void writeImportObjectListToFile(List<DwgObject> pObjList) {
        Writer writer = null;
        try {
            // The file name is built from the first object, so the list must not be empty.
            String fileName = "/tmp/" + pObjList.get(0).getExportFileName() + ".xml";
            writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(fileName, false),"ISO8859_1"));
            writer.write("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n");
            writer.write("<TorrorixExport>\n");
            for (ListIterator it = pObjList.listIterator(); it.hasNext();) {
                Object currentObject = it.next();
                if ((currentObject instanceof DwgObject)) {
                    if ((currentObject instanceof SnpTxtHeader)) {
                        ((SnpTxtHeader)currentObject).setFullText_export(((SnpTxtHeader)currentObject).getFullText());
                    } else if ((currentObject instanceof SnpMtxt)) {
                        ((SnpMtxt)currentObject).setFullTxt_export(((SnpMtxt)currentObject).getFullTxt());
                    }
                    writer.write(SnpsStringTools.manageInvalidCharacters(((DwgObject)currentObject).toXml()));
                }
                else if ((currentObject instanceof DwgExportSummary)) {
                    writer.write(SnpsStringTools.manageInvalidCharacters(((DwgExportSummary)currentObject).toXml()));
                }
            }
            writer.write("</TorrorixExport>\n");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // If opening the file failed, writer is still null here and flush throws, which is
                // caught below.
                writer.flush();
                writer.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Import a List of DwgObjects
     * 
     * @param pObjList The List of DwgObjects to import
     * @param pImportMode the mode for the import
     * @param pRepositoryConnection The target repository 
     * @param pSecurityConnection The source security (master )repository
     * @param pSecurityToken The security token that allows changes to be applied to he target repository
     * @throws SecurityAccessException If the Security operation fails for some reason
     * @throws Exception If a broad import error occurs
     */
    protected static void internalImportObjList(List<DwgObject> pObjList, int pImportMode, 
                                                DwgConnectConnection pRepositoryConnection, DwgConnectConnection pSecurityConnection , 
                                                DwgSecurityManager pSecurityToken,OdiInstance pOdiInstance) throws SecurityAccessException, Exception{

        // The first object is kept aside because importObjectList is passed the list itself, and
        // the later VCS check needs the original first object.
        List<DwgObject> pObjListBkp = new ArrayList<DwgObject>();
        pObjListBkp.add(pObjList.get(0));
        DwgObject.importObjectList(pObjList, false, pObjList.get(0), 
                                   pImportMode, true, 
                                   false, true, 
                                   pRepositoryConnection, pSecurityConnection, 
                                   pSecurityToken, null, null, null, false, null, null,true, true);
        RepositorySequenceUtils.moveIdCounters(pImportMode, pRepositoryConnection == pSecurityConnection, pRepositoryConnection);
        // After a mode 1 import of a first-class object, the object is added to version control
        // when auto versioning is on.
        if (1 == pImportMode &&
            DwgImportObjectNames.isFCOObjectName(pObjListBkp.get(0).getObjectName())) {
            addNewObjectsToVcs(pOdiInstance, pObjListBkp.get(0));
        }        
    } 

    /**
     * Set Connections to the Merge Result Wrapper if one is not present 
     * @param pMergeResultWrpr The Merge Result Wrapper holding the DwgObject
     * @param pDiffNode The DiffNode associated with this Merge Result Wrapper
     */
    private static void  setMergeResultWrapperConnections(DwgObjectWrapperWithChildren pMergeResultWrpr, IOdiDiffNode pDiffNode){
        // Connections and the security token are taken from the right wrapper only where the merge
        // result has none; the right wrapper is the target side whose lookup lists the merge
        // result uses; a right wrapper without the object (one added on the left) gives none.
        if (pDiffNode.getRightWrapper() == null || pDiffNode.getRightWrapper().getBaseObject() == null)
            return;
        if (pMergeResultWrpr.getBaseObject().getRepositoryConnection() == null && pDiffNode.getRightWrapper() != null){
            if (pDiffNode.getRightWrapper().getBaseObject().getRepositoryConnection() != null){
                pMergeResultWrpr.getBaseObject().setRepositoryConnection(pDiffNode.getRightWrapper().getBaseObject().getRepositoryConnection());
            }
        }
        if (pMergeResultWrpr.getBaseObject().getSecurityConnection() == null && pDiffNode.getRightWrapper() != null){
            if (pDiffNode.getRightWrapper().getBaseObject().getSecurityConnection() != null){
                pMergeResultWrpr.getBaseObject().setSecurityConnection(pDiffNode.getRightWrapper().getBaseObject().getSecurityConnection());
            }
        }
        if (pMergeResultWrpr.getBaseObject().getSecurityToken() == null && pDiffNode.getRightWrapper() != null){
            if (pDiffNode.getRightWrapper().getBaseObject().getSecurityToken() != null){
                pMergeResultWrpr.getBaseObject().setSecurityToken(pDiffNode.getRightWrapper().getBaseObject().getSecurityToken());
            }
        }
    }
                
    /**
     * Add all 'Merge Result Tree' child objects to an Import Object List 
     * @param pDiffNode The parent DwgDiffNode containing the objects to export
     * @param pImpObjList The ImportObjectList that the DwgObjects will be added to
     * @param pSrcMapRefsNeeded A list of SnpMapRefs needed during the Export (may the same as the exported lists
     * @param pIsSrcMapRefsAdded Flag indicating whether the SourceMapRef(s) were already added to the Export Set
     * @param pMergeResultFkXRefs The List that is being updated with any new FK Cross Reference Objects that were created (that will be needed to import this object)
     * @param pImpObjListGlobalIds The Map of all GlobalId objects added to the Export Set
     * @param pEndOfImpListObjs The List of Objects Needed to be placed at the END of the Import
     * @param pOdiInstance The OdiInstance
     */
    private static void addMergeResultChildObjectsToObjLst(IOdiDiffNode pDiffNode, List pImpObjList, Map<String, SnpMapRef> pSrcMapRefsNeeded, boolean pIsSrcMapRefsAdded, Map<String, SnpFKXRef> pMergeResultFkXRefs, Set<String> pImpObjListGlobalIds, List<DwgObject> pEndOfImpListObjs, OdiInstance pOdiInstance) throws SecurityAccessException, Exception{
        
        List<IOdiDiffNode> childNodes = pDiffNode.getChildren();
        DwgObjectWrapperWithChildren childMergeResultWrpr = null;    
        
        for (IOdiDiffNode childNode : childNodes) {
            childMergeResultWrpr = (DwgObjectWrapperWithChildren)childNode.getMergeResultObjectWrapper();
            Set<String> toSkipSnpFKXRefs = new HashSet<String>();         
            // First-class objects and SNP_CHILDFCO children are not imported as part of the
            // parent's merge tree.
            if (childMergeResultWrpr != null && 
                !DwgImportObjectNames.isFCOObjectName(childMergeResultWrpr.getBaseObject().getObjectName()) &&
                !"SNP_CHILDFCO".equals(childMergeResultWrpr.getBaseObject().getObjectName())) {
                boolean isBuiltImpObjFromCombinedFields = false;
                // A child taken whole from one side is skipped when it has no global id; a mixed
                // or null source is rebuilt field by field from the right object.
                if (childNode.getMergeResultSource() != null && !DwgObjectWrapperWithChildren.LOCATION_MIXED_MERGE_RESULT.equals(childNode.getMergeResultSource())) {
                    if (childMergeResultWrpr.getBaseObject().getGlobalId() == null) {
                        continue;
                    }
                }
                else{
                    buildImportObjectFromCombinedFields((DwgDiffNode)childNode, pImpObjList, pMergeResultFkXRefs, 
                                                        toSkipSnpFKXRefs, pImpObjListGlobalIds, pOdiInstance);
                    isBuiltImpObjFromCombinedFields = true;                    
                }
                
                if (pImpObjListGlobalIds.contains(childMergeResultWrpr.getBaseObject().getGlobalId())){                    
                    continue;
                }

                if (isBuiltImpObjFromCombinedFields){
                    //the combined object was already added to the import list
                }
                else if (childMergeResultWrpr.getBaseObject() instanceof SnpMapConn){
                    // SnpMapConn objects are held back and appended at the end, after the objects
                    // they connect.
                    pEndOfImpListObjs.add(childMergeResultWrpr.getBaseObject());
                }
                else{           
                    pImpObjList.add(childMergeResultWrpr.getBaseObject());                    
                }
                
                // The global id is recorded before the recursion, so that a descendant referring
                // to this object does not add it again.
                pImpObjListGlobalIds.add(childMergeResultWrpr.getBaseObject().getGlobalId());
                
                addSnpFKXRefsForMergeResult(childMergeResultWrpr.getBaseObject(), pMergeResultFkXRefs, childMergeResultWrpr.getDiffLookupLists().getFKXRefMap(), toSkipSnpFKXRefs );

                addExtAttrObjectsToObjLst(childMergeResultWrpr, pImpObjList, pMergeResultFkXRefs, childMergeResultWrpr.getDiffLookupLists().getFKXRefMap(), toSkipSnpFKXRefs);
                //may need to look for SNP_UFUNCTECHNO in cases like SNP_UFUNCIMPL
                addUfuncTechnoObjectsToObjLst(childMergeResultWrpr, pImpObjList, pMergeResultFkXRefs, childNode, toSkipSnpFKXRefs, pImpObjListGlobalIds);
                addMergeResultChildObjectsToObjLst(childNode, pImpObjList, pSrcMapRefsNeeded, pIsSrcMapRefsAdded, pMergeResultFkXRefs, pImpObjListGlobalIds, pEndOfImpListObjs, pOdiInstance);
                setMergeResultWrapperConnections(childMergeResultWrpr, childNode);
                addMapHiddenChildObjectsToObjLst(childMergeResultWrpr.getBaseObject(), pImpObjList, childMergeResultWrpr.getDiffLookupLists(), pSrcMapRefsNeeded, pIsSrcMapRefsAdded, pImpObjListGlobalIds, pMergeResultFkXRefs );
            }
        }
    }
    
    /**
     * Add Foreign Key Cross References needed for a DwgObject --typically for the 'Merge Result'
     * @param pDwgObj The DwgObject whose Foreign Key Cross References are added 
     * @param pMergeResultFkXRefs The Map receiving the Foreign Key Cross References
     * @throws OdiSmartMergeException if the ForeignKeys cannot be set on the given DwgObject
     */
    private static void addSnpFKXRefsForMergeResult(DwgObject pDwgObj, Map<String, SnpFKXRef> pMergeResultFkXRefs, Map<String, SnpFKXRef> pDiffLookupListsFkXRefs, Set<String> pToSkipSnpFKXRefs) throws OdiSmartMergeException{
        pDwgObj.setForeignKeyRetrieve(true);
        Vector<SnpsRdbmsForeignKey> fks = pDwgObj.getForeignKeyLst();
        String hashKey;
        SnpFKXRef fkXRef;
        SnpFKXRef mergeResultFkXRef;
        SnpsRdbmsForeignKey fk;
        if (fks != null){                        
            for(Iterator<SnpsRdbmsForeignKey> i=fks.iterator(); i.hasNext();){
                fk = i.next();
                if (pToSkipSnpFKXRefs.contains(fk.getForeignKeyName())){
                    continue;
                }
                // An FK whose referenced key columns are all null, or all null DbInts, points at
                // nothing, so no xref is looked up for it.
                int nullColCounter = 0;
                for(int j=0; j < fk.getReferencedKey().getValue().length; j++) {                    
                    if (fk.getReferencedKey().getValue()[j].getRawValue() == null ||
                        (fk.getReferencedKey().getValue()[j].getRawValue() instanceof DbInt &&
                         ((DbInt)fk.getReferencedKey().getValue()[j].getRawValue()).isIsNull())) {
                        nullColCounter++;
                    }
                }
                if (nullColCounter == fk.getReferencedKey().getValue().length){
                    continue;
                }
                String objType = DwgImportObjectNames.getImportObjectNameFromFullClassName(fk.getReferencedObjectClassName());
                hashKey = ImpExpFkXrefManager.getMapKey(objType, fk.getReferencedKey().getValue());
                fkXRef = pDiffLookupListsFkXRefs.get(hashKey);
                if (fkXRef != null) {
                    mergeResultFkXRef = pMergeResultFkXRefs.get(hashKey);
                    if (mergeResultFkXRef != null && !mergeResultFkXRef.getRefObjGlobalId().equals(fkXRef.getRefObjGlobalId())){
                        //IF the foreign key already exists in the Map --but the Global Id is different
                        //then it is probably a Text object (like SNP_TXTHEADER) being used for a different object--
                        // change the FK to a negative number, and hence, processing will treat it as a New Text object
                        boolean isChgToNegative = false;
                        // Same collision rule as in addToMergeResultFKXRefs: a second object with
                        // a different global id under the same key gets its integer key columns
                        // negated in place, and the ref key is taken from column 0.
                        for(int j=0; j < fk.getReferencedKey().getValue().length; j++){
                            if (fk.getReferencedKey().getValue()[j].getRawValue() != null &&
                                ! (fk.getReferencedKey().getValue()[j].getRawValue() instanceof DbInt &&
                                    ((DbInt)fk.getReferencedKey().getValue()[j].getRawValue()).isIsNull())) {
                                if (fk.getReferencedKey().getValue()[j].getRawValue() instanceof DbInt){
                                    DbInt num = (DbInt)fk.getReferencedKey().
                                        getValue()[j].getRawValue();
                                    ((DbInt)fk.getReferencedKey().
                                        getValue()[j].getRawValue()).setValue(Math.abs(num.getLongValue()) * -1);
                                    isChgToNegative = true;
                                    String newRefKey = objType + "." + ((DbInt)fk.getReferencedKey().
                                        getValue()[0].getRawValue()).getLongValue();
                                    fkXRef.setRefKey(newRefKey);
                                }
                            }
                        }
                        if (isChgToNegative){
                            try {
                                // The FK value on the object itself must carry the negated id,
                                // otherwise the imported object would still point at the colliding
                                // object's id.
                                pDwgObj.setForeignKeyValue(fk.getForeignKeyName(), fk.getReferencedKey().getValue());
                                hashKey = ImpExpFkXrefManager.getMapKey(objType, fk.getReferencedKey().getValue());
                            } catch (Exception e) {
                                throw new OdiSmartMergeException(e, null, null);
                            }
                        }
                    }                                                            
                    // Only FKs that have an xref in the source lookup lists are added; FKs with no
                    // xref are left out of the merge result map.
                    pMergeResultFkXRefs.put(hashKey, fkXRef);
                }
            }
        }            
    }

    /**
     * Update the FkXRef and related Text or Memo objects found by their original Reference Type and reference Id
     * @param pRefObjType The reference object type for the DbInt that may need updating
     * @param pRefObjId The DbInt that may need to be updated 
     * @param pLeftWrapperDLL The source Object Wrapper DiffLookupLists object
     * @param pMergeResultFkXRefs The Map of ForeignKey Cross References being added to the MergeResult
     */
    private static void updateFKXRefForFieldObjRef(String pRefObjType, DbInt pRefObjId, DwgDiffLookupLists pLeftWrapperDLL, Map<String, SnpFKXRef> pMergeResultFkXRefs) {
        // The key here is built by appending the DbInt object itself, so it matches map keys only
        // if DbInt's string form is its bare number.
        StringBuilder hashKey = new StringBuilder().append(pRefObjType).append(".").append(pRefObjId);
        SnpFKXRef fkXRef = pLeftWrapperDLL.getFKXRefMap().get(hashKey.toString());
        if (fkXRef != null) {
            SnpFKXRef mergeResultFkXRef = pMergeResultFkXRefs.get(hashKey.toString());
            if (mergeResultFkXRef != null && !mergeResultFkXRef.getRefObjGlobalId().equals(fkXRef.getRefObjGlobalId())){
                // Same collision rule, for a single id: the DbInt passed in is negated in place,
                // so callers see the new value in their own variable and compare it against the
                // object's field afterwards. The key is built with the DbInt's string form, for
                // example SNP_STATE2.7 becomes SNP_STATE2.-7.
                pRefObjId.setValue(Math.abs(pRefObjId.getLongValue()) * -1, false);                
                String newRefKey = pRefObjType + "." + pRefObjId.getLongValue();
                fkXRef.setRefKey(newRefKey);
                hashKey = new StringBuilder().append(pRefObjType).append(".").append(pRefObjId);
            }                                           
            pMergeResultFkXRefs.put(hashKey.toString(), fkXRef);
        }
    }    
    
    /**
     * Set the new value on the Object
     * @param odiInstance
     * @param pObjToImp
     * @param pFldName
     * @param pValue
     */
    private static void setPropertyValueViaBeanWrapper(final OdiInstance odiInstance, final DwgObject pObjToImp, final String pFldName, final Object pValue) {
        DwgObjectTemplate template =
            new DwgObjectTemplate(odiInstance);
                     
        if (pObjToImp instanceof IDwgMasterPersistableEntity){
            template.execute(new IMasterRepositoryDwgObjectCallback() {
                public Object doAction(DwgSecurityManager pSecurityToken,
                                       DwgConnectConnection pMasterRepository) {
                    // The object's connections are swapped for those of the callback while the
                    // property is set, and always restored in finally, even when the setter fails.
                    DwgSecurityManager saveSecurityToken = pObjToImp.getSecurityToken();              
                    DwgConnectConnection saveSecurityConnection = pObjToImp.getSecurityConnection();
                    DwgConnectConnection saveRepositoryConnection = pObjToImp.getRepositoryConnection();           
                    SnpsBeanWrapper objToImpBeanWrapper = new SnpsBeanWrapperImpl(pObjToImp);
                    DwgComparator.setDwgConnection(pObjToImp, pSecurityToken, pMasterRepository, pMasterRepository);
                    try {
                        objToImpBeanWrapper.setPropertyValue(Introspector.decapitalize(pFldName), pValue);
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    } finally{
                        pObjToImp.setSecurityToken(saveSecurityToken);
                        pObjToImp.setSecurityConnection(saveSecurityConnection);
                        pObjToImp.setRepositoryConnection(saveRepositoryConnection);
                    } 
                    return null;
                }                   
            });
        }
        else{
            template.execute(new IWorkRepositoryDwgObjectCallback() {
                public Object doAction(DwgSecurityManager pSecurityToken,
                                       DwgConnectConnection pMasterRepository,
                                       DwgConnectConnection pWorkRepository) {
                    DwgSecurityManager saveSecurityToken = pObjToImp.getSecurityToken();              
                    DwgConnectConnection saveSecurityConnection = pObjToImp.getSecurityConnection();
                    DwgConnectConnection saveRepositoryConnection = pObjToImp.getRepositoryConnection();
                    SnpsBeanWrapper objToImpBeanWrapper = new SnpsBeanWrapperImpl(pObjToImp);
                    DwgComparator.setDwgConnection(pObjToImp, pSecurityToken, pMasterRepository, pWorkRepository);
                    try {
                        objToImpBeanWrapper.setPropertyValue(Introspector.decapitalize(pFldName), pValue);
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    } finally{
                        pObjToImp.setSecurityToken(saveSecurityToken);
                        pObjToImp.setSecurityConnection(saveSecurityConnection);
                        pObjToImp.setRepositoryConnection(saveRepositoryConnection);
                    } 
                    return null;
                }                   
            });
        }
    }             

    /**
     * Build an Import Object based on the combined fields (typically for the 'Merge Result')
     * @param pDiffNode The DiffNode for the given objects
     * @param pImpObjList The Import Object List to place objects into
     * @param pMergeResultFkXRefs The List acting as the container for Merge Result ForeignKey Cross Reference Objects 
     * @param pToSkipSnpFKXRefs The List of Cross Reference objects that should be excluded from the Import
     * @param pImpObjListGlobalIds The List of objects that have been placed in the Import List (by their GlobalId)
     * @param pOdiInstance The OdiInstance to use
     * @throws Exception
     */
    private static void buildImportObjectFromCombinedFields(DwgDiffNode pDiffNode, List pImpObjList, 
                                                            Map<String, SnpFKXRef> pMergeResultFkXRefs, Set<String> pToSkipSnpFKXRefs, 
                                                            Set<String> pImpObjListGlobalIds, OdiInstance pOdiInstance) throws Exception {
        DwgObjectWrapperWithChildren mergeResultWrapper = (DwgObjectWrapperWithChildren)pDiffNode.getMergeResultObjectWrapper();
        DwgObjectWrapperWithChildren leftWrapper = (DwgObjectWrapperWithChildren)pDiffNode.getLeftWrapper();
        DwgObject objToImp = pDiffNode.getRightWrapper().getBaseObject();
        // Properties of the right object are read through this wrapper, before they are
        // overwritten, to find the old MapRef ids.
        SnpsBeanWrapper objToImpBeanWrapper = new SnpsBeanWrapperImpl(objToImp);

        int fldSize = mergeResultWrapper.getFields().size();
        DwgFieldWrapper fldWrapper;       
        List<DwgObject> referencedObjects = new ArrayList<DwgObject>();
        Map<Long, DbInt> changedMapRefs = new HashMap<Long, DbInt>();
        SnpMapExpr currentMapExpr = null;
        String currentMapExprLoc = null;
        DwgDiffLookupLists leftWrapperDLL = null;
        List<String> mergeObjectNames = new ArrayList<String>();
        
        if (leftWrapper.getDiffLookupLists() != null) {
            // A copy of the left lookup lists is used, because the id negation below changes
            // DbInts and xref keys in place.
            leftWrapperDLL = leftWrapper.getDiffLookupLists().getCopyOfLookupLists();
        }
        // The merge result wrapper uses the lookup lists of the right wrapper
        mergeResultWrapper.setDiffLookupLists(((DwgObjectWrapperWithChildren) pDiffNode.getRightWrapper()).getDiffLookupLists());
        
        //Need to set Object Identifiers since at this point, they may be invalid
        try {
            // The right object's identifiers are copied onto the merge result object, so the
            // rebuilt object keeps the target ids.
            DwgSmartImportSupport.setObjectIdentfiers(mergeResultWrapper.getBaseObject(), pDiffNode.getRightWrapper().getBaseObject().getObjectIdentfiers());    
        } catch (Exception e) {
            // ignored: the merge result keeps its current identifiers
        }
        
        for (int i=0; i < fldSize; i++) {
            fldWrapper = (DwgFieldWrapper)mergeResultWrapper.getFields().get(i);
            if (DwgObjectWrapperWithChildren.LOCATION_LEFT.equals(fldWrapper.getMergeResultSource())){ //get the old values from LEFT
                if (fldWrapper.getRefObjectType() == null) { //Handle Non FK Fields
                    // Non-FK values from the left are written onto the right object inside a
                    // repository callback, because the bean setters may need connections.
                    setPropertyValueViaBeanWrapper(pOdiInstance, objToImp, fldWrapper.getClassFieldName(), fldWrapper.getFieldValue());
                    //collect the names so the matching FK XRefs can be added later
                    if (fldWrapper.internalGetHumanFieldValue() != null){
                        mergeObjectNames.add(fldWrapper.internalGetHumanFieldValue().toString());
                    } 
                }
                else{ //Handle FK Fields
                    //if a FK of the left base object refers to the field's referenced object,
                    //then its FK XRef is skipped
                    Vector<SnpsRdbmsForeignKey> fks = leftWrapper.getBaseObject().getForeignKeyLst();
                    if (fks != null){
                        SnpsRdbmsForeignKey fk;
                        for(Iterator<SnpsRdbmsForeignKey> j=fks.iterator(); j.hasNext();){                            
                            fk = j.next();
                            if (DwgImportObjectNames.getImportObjectNameFromFullClassName(fk.getReferencedObjectClassName()).equals(fldWrapper.getRefObjectType())){
                                SnpsParam[] fkVal = fk.getReferencedKey().getValue();
                                if (fkVal.length == 1 && fkVal[0].getRawValue() instanceof DbInt){
                                    DbInt num = (DbInt)fkVal[0].getRawValue();
                                    if (!DbInt.isNull(num) && (num.getLongValue() == fldWrapper.getRefObjectId().getLongValue())){
                                        pToSkipSnpFKXRefs.add(fk.getForeignKeyName());
                                        break;
                                    }
                                }
                            }
                        }
                    }             
                    if ("SNP_TXTHEADER".equals(fldWrapper.getRefObjectType()) || 
                        "SNP_EXPTXTHEADER".equals(fldWrapper.getRefObjectType()) || 
                        "SNP_MTXT".equals(fldWrapper.getRefObjectType())) {                        
                        // Text fields are resolved against the left copy; the id may be negated on
                        // collision, and the right object's property is set to that possibly
                        // negated id.
                        DwgObject txtObj = leftWrapperDLL.getTextDwgObject(fldWrapper.getRefObjectType(), fldWrapper.getRefObjectId());
                        if (txtObj != null){
                            referencedObjects.add(txtObj);
                            DbInt refObjId = fldWrapper.getRefObjectId();
                            updateFKXRefForFieldObjRef(fldWrapper.getRefObjectType(), refObjId, leftWrapperDLL, pMergeResultFkXRefs);
                            setPropertyValueViaBeanWrapper(pOdiInstance, objToImp, fldWrapper.getClassFieldName(), refObjId);
                            pToSkipSnpFKXRefs.add(fldWrapper.getRefObjectType() + "." + refObjId.getLongValue());
                        }
                    }
                    else if ("SNP_OBJSTATE".equals(fldWrapper.getRefObjectType())) {
                        if (fldWrapper.getRefObject() != null && 
                            (pImpObjListGlobalIds == null || !pImpObjListGlobalIds.contains(fldWrapper.getRefObject().getGlobalId()))) {
                            SnpObjState objState = (SnpObjState)fldWrapper.getRefObject();
                            referencedObjects.add(objState);
                            if (pImpObjListGlobalIds != null){
                                pImpObjListGlobalIds.add(objState.getGlobalId());
                            }     
                            DbInt refObjId = fldWrapper.getRefObjectId();
                            updateFKXRefForFieldObjRef(fldWrapper.getRefObjectType(), refObjId, leftWrapperDLL, pMergeResultFkXRefs);
                            if (refObjId.getLongValue() != objState.getObjectInstanceIdentifier().getLongValue()){
                                DwgSmartImportSupport.setObjectIdentfiers(objState, new SnpsParam[]{new SnpsParam(refObjId, Types.NUMERIC)});
                            }
                            pToSkipSnpFKXRefs.add("SNP_OBJSTATE." + objState.getObjectInstanceIdentifier().getLongValue());
                            DbInt iInstance = objState.getIInstance();
                            updateFKXRefForFieldObjRef(DwgImportObjectNames.getIObjectObjectType(objState.getIObject()), iInstance, leftWrapperDLL, pMergeResultFkXRefs);
                            if (iInstance.getLongValue() != objState.getIInstance().getLongValue()){
                                objState.setIInstance(iInstance);
                            }
                            if (!DbInt.isNull(objState.getIState())){
                                DbInt iState = objState.getIState();
                                updateFKXRefForFieldObjRef("SNP_STATE2", iState, leftWrapperDLL, pMergeResultFkXRefs);
                                if (iState.getLongValue() != objState.getIState().getLongValue()){
                                    objState.setIState(iState);
                                }
                            }                            
                            if (objState.getITxtMemo() != null && !objState.getITxtMemo().isIsNull()){
                                DwgObject txtObj = leftWrapperDLL.getTextDwgObject("SNP_TXTHEADER", objState.getITxtMemo());
                                if (txtObj != null){
                                    referencedObjects.add(txtObj);
                                    DbInt iTxtMemo = objState.getITxtMemo();
                                    updateFKXRefForFieldObjRef("SNP_TXTHEADER", iTxtMemo, leftWrapperDLL, pMergeResultFkXRefs);
                                    if (iTxtMemo.getLongValue() != objState.getITxtMemo().getLongValue()){
                                        objState.setITxtMemo(iTxtMemo);
                                    }
                                    pToSkipSnpFKXRefs.add("SNP_TXTHEADER." + iTxtMemo.getLongValue());                                                                                
                                }
                                // A memo taken from the left replaces the right's memo object
                                // state; the first state with a memo is removed from the right's
                                // lookup lists so that two memos are not imported.
                                List<SnpObjState> objStateLst = mergeResultWrapper.getDiffLookupLists().getObjState(mergeResultWrapper.getBaseObject());
                                if (objStateLst != null && !objStateLst.isEmpty()){
                                    for (SnpObjState tempObjState: objStateLst){
                                        if (!DbInt.isNull(tempObjState.getITxtMemo())){
                                            objState = tempObjState;
                                            mergeResultWrapper.getDiffLookupLists().removeObjState(objState);
                                            break;
                                        }
                                    } 
                                }
                            }
              
                        }                  
                    }
                    else if ("SNP_FFVALUEW".equals(fldWrapper.getRefObjectType()) || 
                             "SNP_FFVALUEM".equals(fldWrapper.getRefObjectType()) || "SNP_FFVALUEE".equals(fldWrapper.getRefObjectType())) {
                        Map<String, SnpFfValue> ffValues = leftWrapperDLL.getFfValuesMap(leftWrapper.getBaseObject());
                        if (ffValues != null && !ffValues.isEmpty()){
                            for(Map.Entry<String, SnpFfValue> entry: ffValues.entrySet()){
                                SnpFfValue ffValue = entry.getValue();
                                if (fldWrapper.getFieldName().equals(ffValue.getFfCode())){                                    
                                    referencedObjects.add(ffValue);
                                    DbInt refObjId = ffValue.getIInstance();
                                    String refObjType = DwgImportObjectNames.getIObjectObjectType(ffValue.getIObjects());
                                    updateFKXRefForFieldObjRef(refObjType, refObjId, leftWrapperDLL, pMergeResultFkXRefs);
                                    if (refObjId.getLongValue() != ffValue.getIInstance().getLongValue()){
                                        ffValue.setIInstance(refObjId);                                                                                
                                    }
                                    // This skip key uses the right base object's id as the
                                    // instance, so the FfValue pass does not add the right's own
                                    // value for this code.
                                    pToSkipSnpFKXRefs.add(
                                        fldWrapper.getRefObjectType()+"."+
                                        ffValue.getIObjects().getLongValue() +"."+
                                        pDiffNode.getRightWrapper().getBaseObject().getObjectInstanceIdentifier().getLongValue()+"."+
                                        ffValue.getFfCode());
                                    break;
                                }
                            }
                        }
                    }
                    else if ("SNP_MAPPROP".equals(fldWrapper.getRefObjectType()) || "SNP_MAPEXPR".equals(fldWrapper.getRefObjectType()) || 
                             "SNP_MAPREF".equals(fldWrapper.getRefObjectType())){
                        if (fldWrapper.getRefObject() != null){
                            // A map object already imported only needs its references redirected;
                            // a MapRef property is remapped through changedMapRefs when that
                            // MapRef was renumbered earlier.
                            if (pImpObjListGlobalIds != null && pImpObjListGlobalIds.contains(fldWrapper.getRefObject().getGlobalId())){
                                if ("SNP_MAPREF".equals(fldWrapper.getRefObjectType())){
                                    Object oldVal = objToImpBeanWrapper.getPropertyValue(fldWrapper.getClassFieldName()); 
                                    if (oldVal != null && oldVal instanceof DbInt){
                                        DbInt newRef = changedMapRefs.get(((DbInt)oldVal).getLongValue());
                                        if (newRef != null){
                                            setPropertyValueViaBeanWrapper(pOdiInstance, objToImp, fldWrapper.getClassFieldName(), newRef);
                                        }
                                    }
                                }
                                else if ("SNP_MAPEXPR".equals(fldWrapper.getRefObjectType()) && currentMapExpr != null &&
                                         fldWrapper.getRefObject().getGlobalId().equals(currentMapExpr.getGlobalId()) &&
                                         currentMapExprLoc.equals(DwgObjectWrapperWithChildren.LOCATION_RIGHT)){
                                    //Apply the field changes to the current MapExpr object --only if it is from the RIGHT
                                    if ("IExOnLsRef".equals(fldWrapper.getClassFieldName())){
                                        currentMapExpr.setIExOnLsRef(((SnpMapExpr)fldWrapper.getRefObject()).getIExOnLsRef()); 
                                    }
                                    else{
                                        setPropertyValueViaBeanWrapper(pOdiInstance, currentMapExpr, fldWrapper.getClassFieldName(), 
                                                                   fldWrapper.getFieldValue());
                                    }
                                }
                            }
                            else{
                                if ("SNP_MAPEXPR".equals(fldWrapper.getRefObjectType())){
                                    // Later fields of the same MapExpr are applied to the first
                                    // instance seen, but only when they come from the same side as
                                    // that instance, so that the two sides' values are not mixed.
                                    if (currentMapExpr != null && fldWrapper.getRefObject().getGlobalId().equals(currentMapExpr.getGlobalId())) {
                                        //Apply the field changes to the current MapExpr object --only if it is from the RIGHT
                                        if (currentMapExprLoc.equals(DwgObjectWrapperWithChildren.LOCATION_RIGHT)){
                                            if ("IExOnLsRef".equals(fldWrapper.getClassFieldName())){
                                                currentMapExpr.setIExOnLsRef(((SnpMapExpr)fldWrapper.getRefObject()).getIExOnLsRef()); 
                                            }
                                            else{
                                                setPropertyValueViaBeanWrapper(pOdiInstance, currentMapExpr, fldWrapper.getClassFieldName(), 
                                                                           fldWrapper.getFieldValue());
                                            }
                                        }
                                        continue;
                                    }
                                    else {                                        
                                        currentMapExpr = (SnpMapExpr)fldWrapper.getRefObject();
                                        currentMapExprLoc = fldWrapper.getLocation();
                                    }
                                }                                
                                if (fldWrapper.getRefObjectParentObj() != null){ //the parent of the referenced object is imported too
                                    referencedObjects.add(fldWrapper.getRefObjectParentObj());
                                    if (pImpObjListGlobalIds != null){
                                        pImpObjListGlobalIds.add(fldWrapper.getRefObjectParentObj().getGlobalId());
                                    }                                                                         
                                    DbInt refObjId = fldWrapper.getRefObjectParentObj().getObjectInstanceIdentifier();
                                    updateFKXRefForFieldObjRef(fldWrapper.getRefObjectParentObj().getObjectName(), refObjId, leftWrapperDLL, pMergeResultFkXRefs);
                                    if (refObjId.getLongValue() != fldWrapper.getRefObjectParentObj().getObjectInstanceIdentifier().getLongValue()){
                                        DwgSmartImportSupport.setObjectIdentfiers(fldWrapper.getRefObjectParentObj(), new SnpsParam[]{new SnpsParam(refObjId, Types.NUMERIC)});
                                    }                                                            
                                    if (pMergeResultFkXRefs != null){
                                        addSnpFKXRefsForMergeResult(fldWrapper.getRefObjectParentObj(), pMergeResultFkXRefs, leftWrapperDLL.getFKXRefMap(), pToSkipSnpFKXRefs);
                                    }
                                    
                                }
                                referencedObjects.add(fldWrapper.getRefObject());
                                if (pImpObjListGlobalIds != null){
                                    pImpObjListGlobalIds.add(fldWrapper.getRefObject().getGlobalId());
                                }                                                                                                    
                                DbInt refObjId = fldWrapper.getRefObjectId();
                                // The original id is kept, because updateFKXRefForFieldObjRef may
                                // negate refObjId in place, and the MapExprRefs are looked up by
                                // the old id.
                                DbInt origRefObjId = new DbInt(refObjId.getLongValue()); // original object id, in case it changes during the FK reset
                                updateFKXRefForFieldObjRef(fldWrapper.getRefObjectType(), refObjId, leftWrapperDLL, pMergeResultFkXRefs);
                                if (refObjId.getLongValue() != fldWrapper.getRefObject().getObjectInstanceIdentifier().getLongValue()){
                                    DwgSmartImportSupport.setObjectIdentfiers(fldWrapper.getRefObject(), new SnpsParam[]{new SnpsParam(refObjId, Types.NUMERIC)});
                                }                                                            
                                if (pMergeResultFkXRefs != null){
                                    addSnpFKXRefsForMergeResult(fldWrapper.getRefObject(), pMergeResultFkXRefs, leftWrapperDLL.getFKXRefMap(), pToSkipSnpFKXRefs);
                                }
                                //point the property at the possibly renumbered MapRef
                                if ("SNP_MAPREF".equals(fldWrapper.getRefObjectType())){                                    
                                    Object oldVal = objToImpBeanWrapper.getPropertyValue(fldWrapper.getClassFieldName()); 
                                    if (oldVal != null && oldVal instanceof DbInt){
                                        // The old property value is mapped to the new id, so later
                                        // fields that point at the same MapRef are redirected.
                                        changedMapRefs.put(((DbInt)oldVal).getLongValue(), refObjId);
                                    }
                                    setPropertyValueViaBeanWrapper(pOdiInstance, objToImp, fldWrapper.getClassFieldName(), refObjId);
                                }                                
                                if ("SNP_MAPEXPR".equals(fldWrapper.getRefObjectType())){
                                    List<SnpMapExprRef> mapExprRefs =  leftWrapperDLL.getMapExprRef(origRefObjId); 
                                    if (mapExprRefs != null && !mapExprRefs.isEmpty()){
                                        for(SnpMapExprRef mapExprRef: mapExprRefs){
                                            if (origRefObjId.getLongValue() != refObjId.getLongValue()){
                                                mapExprRef.setIMapExprRef(refObjId);                                                                                
                                            }                                                      
                                            referencedObjects.add(mapExprRef);
                                            if (pImpObjListGlobalIds != null){
                                                pImpObjListGlobalIds.add(mapExprRef.getGlobalId());
                                            }                                                                                                                                           
                                            updateFKXRefForFieldObjRef(mapExprRef.getObjectName(), mapExprRef.getObjectInstanceIdentifier(), leftWrapperDLL, pMergeResultFkXRefs);
                                            if (!DbInt.isNull(mapExprRef.getIRefMapRef())){
                                                SnpMapRef mapExprRefMapRef = leftWrapperDLL.getMapRef(mapExprRef.getIRefMapRef());
                                                if (mapExprRefMapRef != null){
                                                    referencedObjects.add(mapExprRefMapRef);
                                                    if (pImpObjListGlobalIds != null){
                                                        pImpObjListGlobalIds.add(mapExprRefMapRef.getGlobalId());
                                                    }                                                                                                                                           
                                                    DbInt mapRefId = mapExprRefMapRef.getIMapRef(); 
                                                    updateFKXRefForFieldObjRef(mapExprRefMapRef.getObjectName(), mapRefId, leftWrapperDLL, pMergeResultFkXRefs);                                                  
                                                    if (mapRefId.getLongValue() != mapExprRef.getIRefMapRef().getLongValue()){
                                                        mapExprRef.setIRefMapRef(mapRefId);
                                                    }
                                                }
                                            }
                                            if (pMergeResultFkXRefs != null){
                                                addSnpFKXRefsForMergeResult(mapExprRef, pMergeResultFkXRefs, leftWrapperDLL.getFKXRefMap(), pToSkipSnpFKXRefs);
                                            }
                                        }                                        
                                    }
                                }
                                else if ("SNP_MAPPROP".equals(fldWrapper.getRefObjectType()) && ((SnpMapProp)fldWrapper.getRefObject()).getPropType().equals("R"))  {
                                    SnpMapProp mapProp = (SnpMapProp)fldWrapper.getRefObject();
                                    if (!DbInt.isNull(mapProp.getIPropXrefValue())){
                                        SnpMapRef propMapRef = leftWrapperDLL.getMapRef(mapProp.getIPropXrefValue());
                                        if (propMapRef != null) {
                                            referencedObjects.add(propMapRef);
                                            if (pImpObjListGlobalIds != null){
                                                pImpObjListGlobalIds.add(propMapRef.getGlobalId());
                                            }
                                            DbInt mapRefId = propMapRef.getIMapRef(); 
                                            updateFKXRefForFieldObjRef(propMapRef.getObjectName(), mapRefId, leftWrapperDLL, pMergeResultFkXRefs);
                                            if (mapRefId.getLongValue() != mapProp.getIPropXrefValue().getLongValue()){
                                                mapProp.setIPropXrefValue(mapRefId);
                                            }
                                            if (pMergeResultFkXRefs != null){
                                                addSnpFKXRefsForMergeResult(mapProp, pMergeResultFkXRefs, leftWrapperDLL.getFKXRefMap(), pToSkipSnpFKXRefs);
                                            }
                                         } 
                                        
                                    }
                                }                
                            }                            
                        }
                    }
                    else if ("SNP_UFUNCTECHNO".equals(fldWrapper.getRefObjectType())){
                        if (fldWrapper.getRefObject() != null){
                            if (pImpObjListGlobalIds == null || !pImpObjListGlobalIds.contains(fldWrapper.getRefObject().getGlobalId())){
                                SnpUfuncTechno ufuncTechno = (SnpUfuncTechno) fldWrapper.getRefObject();
                                referencedObjects.add(ufuncTechno);
                                if (pImpObjListGlobalIds != null){
                                    pImpObjListGlobalIds.add(ufuncTechno.getGlobalId());
                                }
                                DbInt iUfuncImpl = ufuncTechno.getIUfuncImpl();
                                updateFKXRefForFieldObjRef("SNP_UFUNCIMPL", iUfuncImpl, leftWrapperDLL, pMergeResultFkXRefs);
                                if (iUfuncImpl.getLongValue() != ufuncTechno.getIUfuncImpl().getLongValue()){
                                    ufuncTechno.setIUfuncImpl(iUfuncImpl);
                                }
                            }
                        }
                    }   
                }            
            }
            else if ("SNP_MAPEXPR".equals(fldWrapper.getRefObjectType())){                    
                // Fields taken from the right still update the current MapExpr, but only when it
                // was taken from the LEFT; a new MapExpr becomes current otherwise.
                if (currentMapExpr != null && fldWrapper.getRefObject().getGlobalId().equals(currentMapExpr.getGlobalId())) {
                    //Apply the field changes to the current MapExpr object --only if it is from the LEFT
                    if (currentMapExprLoc.equals(DwgObjectWrapperWithChildren.LOCATION_LEFT)){
                        if ("IExOnLsRef".equals(fldWrapper.getClassFieldName())){
                            currentMapExpr.setIExOnLsRef(((SnpMapExpr)fldWrapper.getRefObject()).getIExOnLsRef()); 
                        }
                        else{
                            setPropertyValueViaBeanWrapper(pOdiInstance, currentMapExpr, fldWrapper.getClassFieldName(), 
                                                     fldWrapper.getFieldValue());
                        }
                    }
                }
                else {
                    currentMapExpr = (SnpMapExpr)fldWrapper.getRefObject();
                    currentMapExprLoc = fldWrapper.getLocation();
                }                
            }            
        }
        // Add the FKXRef objects whose referenced object names were collected above
        if (!mergeObjectNames.isEmpty()){
            Map<String, SnpFKXRef> fkxRefMap = leftWrapperDLL.getFKXRefMap();
            if (fkxRefMap != null){
                SnpFKXRef fkxRef;
                for(String key: fkxRefMap.keySet()){
                    fkxRef = fkxRefMap.get(key);
                    // Xrefs from the left whose fully qualified name matches a value copied from
                    // the left are added, so that names used as references can be resolved on
                    // import.
                    if (mergeObjectNames.contains(fkxRef.getRefObjFQName())){
                        pMergeResultFkXRefs.put(fkxRef.getRefKey(), fkxRef);       
                    }
                }
            }
        }
        // Place the parent object before its referenced objects in the import list
        pImpObjList.add(objToImp);
        for (DwgObject refObject: referencedObjects){
            pImpObjList.add(refObject);
        }
        mergeResultWrapper.setBaseObject(objToImp);
    }

    /** Apply Merge Result Tree changes --merging data from multiple sources
     * 
     * @param pOdiInstance
     * @param pComparator The DwgComparator holding the root DiffNode of the merge
     * @param pIsForMaster Flag indicating whether the changes impact the Master repository or not 
     * @throws OdiSmartMergeException if the merge result export fails in some fashion
     */
    protected static void applyMergeResultTree(final OdiInstance pOdiInstance, final DwgComparator pComparator, final boolean pIsForMaster) throws OdiSmartMergeException {
        final List impObjList = new ArrayList();

        DwgDiffNode rootDiffNode = (DwgDiffNode)pComparator.getRootDiffNode();

        DwgObjectWrapperWithChildren mergeResultWrapper = (DwgObjectWrapperWithChildren)rootDiffNode.getMergeResultObjectWrapper();
        Set<String> impObjListGlobalIds = new HashSet<String>();

        Map<String, SnpMapRef> srcMapRefsNeeded = new HashMap<String, SnpMapRef>();

        Map<String, SnpFKXRef> mergeResultFkXRefs = new HashMap<String, SnpFKXRef>(100);
        Set<String> toSkipSnpFKXRefs = new HashSet<String>();         
        boolean isSrcMapRefsAdded = false;
        // A root with no single source, a mixed source or a merge result source is rebuilt from
        // its fields; otherwise the merge result object is imported as it is.
        if (rootDiffNode.getMergeResultSource() == null || 
            DwgObjectWrapperWithChildren.LOCATION_MIXED_MERGE_RESULT.equals(rootDiffNode.getMergeResultSource()) ||
            DwgObjectWrapperWithChildren.LOCATION_MERGE_RESULT.equals(rootDiffNode.getMergeResultSource())){
            try {
                buildImportObjectFromCombinedFields(rootDiffNode, impObjList, mergeResultFkXRefs, toSkipSnpFKXRefs, impObjListGlobalIds, pOdiInstance);
            } catch (Exception e) {
                throw new OdiSmartMergeException(e, null, null);
            }
            // The right wrapper's export summary is used when the merge result has none.
            if (mergeResultWrapper.getDiffLookupLists().getExportSummary() == null){
                mergeResultWrapper
                    .getDiffLookupLists()
                    .setExportSummary(((DwgObjectWrapperWithChildren) rootDiffNode
                            .getRightWrapper()).getDiffLookupLists()
                        .getExportSummary());
            }
        }            
        else{
            impObjList.add(mergeResultWrapper.getBaseObject());
            impObjListGlobalIds.add(mergeResultWrapper.getBaseObject().getGlobalId());
        }      
        try {
            setMergeResultWrapperConnections(mergeResultWrapper, rootDiffNode);                                                    
            addMapHiddenChildObjectsToObjLst(mergeResultWrapper.getBaseObject(), impObjList, mergeResultWrapper.getDiffLookupLists(), srcMapRefsNeeded, isSrcMapRefsAdded, 
                                             impObjListGlobalIds, mergeResultFkXRefs );
        } catch (Exception e) {
            throw new OdiSmartMergeException(e, null, null);
        }
        addSnpFKXRefsForMergeResult(mergeResultWrapper.getBaseObject(), mergeResultFkXRefs, mergeResultWrapper.getDiffLookupLists().getFKXRefMap(), toSkipSnpFKXRefs);
        addExtAttrObjectsToObjLst(mergeResultWrapper, impObjList, mergeResultFkXRefs, mergeResultWrapper.getDiffLookupLists().getFKXRefMap(), toSkipSnpFKXRefs);
        try {
            List<DwgObject> endOfImpListObjs = new ArrayList<DwgObject>();
            addMergeResultChildObjectsToObjLst(rootDiffNode, impObjList, srcMapRefsNeeded, isSrcMapRefsAdded, mergeResultFkXRefs, impObjListGlobalIds, endOfImpListObjs, pOdiInstance);
            // Held-back MapConn objects are appended after all the other children, before the
            // MapAttr expressions are removed.
            for(DwgObject eoilObj: endOfImpListObjs){
                impObjList.add(eoilObj);
            }   
            // Remove MapAttr expressions whose owning MapAttr is not imported
            removeUnusedMapAttrExpr(impObjList, mergeResultFkXRefs);
        } catch (Exception e) {
            throw new OdiSmartMergeException(e, null, null);
        }
        // Xrefs go after all the objects; checkImportObjectList stops its step pass at the first
        // xref.
        for (Map.Entry<String, SnpFKXRef> entry: mergeResultFkXRefs.entrySet()){
            impObjList.add(entry.getValue());
        }
        DwgExportSummary expSummary = mergeResultWrapper.getDiffLookupLists().getExportSummary();
        if (expSummary != null) {
            impObjList.add(expSummary);
        }
        final boolean isImportContainer = DwgImportObjectNames.isContainerObjectName(rootDiffNode.getRightWrapper().getBaseObject().getObjectName());
        
        // Runs after the xrefs are appended, because the parent steps are resolved through those
        // xrefs.
        checkImportObjectList(impObjList);
        
        if (pIsForMaster) {   
            new TransactionTemplate(pOdiInstance.getTransactionManager())
                .execute(new ITransactionCallback() {
                   public Object doInTransaction(ITransactionStatus pStatus) {
                       
                       DwgObjectTemplate template =
                           new DwgObjectTemplate(pOdiInstance);
                       
                       template.execute(new IMasterRepositoryDwgObjectCallback() {
                           public Object doAction(DwgSecurityManager pSecurityToken,
                                                  DwgConnectConnection pMasterRepository) {
                               try {
                                   // Mode 6 is used for container objects, and on a work
                                   // repository also for scenario generators; mode 4 is used
                                   // otherwise.
                                   int impMode = isImportContainer ? 6 : 4;
                                   internalImportObjList(impObjList, impMode, 
                                                         pMasterRepository, pMasterRepository, pSecurityToken, pOdiInstance);
                               }catch (Exception e) {
                                   throw new RuntimeException (e);
                               }
                               return null;
                           }                   
                       });
                       return null;
                   }
                });
        }
        else{
            new TransactionTemplate(pOdiInstance.getTransactionManager())
                .execute(new ITransactionCallback(){
                   public Object doInTransaction(ITransactionStatus pStatus) {
                       DwgObjectTemplate template =
                           new DwgObjectTemplate(pOdiInstance);
                                                
                       template.execute(new IWorkRepositoryDwgObjectCallback() {
                           public Object doAction(DwgSecurityManager pSecurityToken,
                                                  DwgConnectConnection pMasterRepository,
                                                  DwgConnectConnection pWorkRepository) {
                               try {
                                   boolean isImportScenarioGenerator = OdiVcsUtils.isScenarioGenerator(rootDiffNode.getRightWrapper().getBaseObject());
                                   int impMode = isImportContainer ||  isImportScenarioGenerator ? 6 : 4;
                                   internalImportObjList(impObjList, impMode, 
                                                         pWorkRepository, pMasterRepository, pSecurityToken, pOdiInstance);
                               }catch (Exception e) {
                                   throw new RuntimeException (e);
                               }
                               return null;
                           }                   
                       });
                       return null;
                   }
                });
        }                 
    }

    /**
     * Do a last check of the child SnpLpStep objects in the import list:
     * child steps are grouped by the global id of their parent step and
     * their step orders are made unique among siblings.
     * 
     * @param pImpObjList
     */
    private static void checkImportObjectList(List pImpObjList) {
       HashMap<String,String> lpStepglobalIds = new HashMap<String,String>();
       DwgObject obj;
       SnpFKXRef xref;
       boolean isSnpLpStepPresent = false;
       
       //Populate Loop
       for (ListIterator<DwgObject> iter = pImpObjList.listIterator(); iter.hasNext(); ) {
          // The list is raw and may also hold a DwgExportSummary, which is not a DwgObject; the
          // typed iterator's cast fails there, and the loop ends at that point.
          try {
              obj = iter.next();    
          }
          catch (ClassCastException e) { 
              // Stop at the first element that is not a DwgObject 
              break; 
          }
           
          // Only SnpFKXRef entries keyed under the SNP_LPSTEP prefix are collected; their ref key
          // maps the repository id key of a step to its global id, which is how a child's parent
          // is found below regardless of id renumbering.
          if (obj instanceof SnpFKXRef)  {
             xref = (SnpFKXRef)obj;
             if (xref.getRefKey().startsWith("SNP_LPSTEP."))   {
                lpStepglobalIds.put(xref.getRefKey(),xref.getRefObjGlobalId());
             }
          } 
          else {
             if (obj instanceof SnpLpStep)  {
                isSnpLpStepPresent = true;
             }
          }    
       }
       // Returns early when the list holds no SnpLpStep, so the second pass and the reordering run
       // only for lists that contain steps.
       if (!isSnpLpStepPresent) { return; }
       
       String key=null,parentGlobalId=null;
       HashMap<String,LinkedList<SnpLpStep>> parentStepsWithChildList = new HashMap<String,LinkedList<SnpLpStep>>();
       SnpsRdbmsForeignKey fk;
       SnpsParam[] fkVal;
       SnpLpStep lpStep,child;
       LinkedList<SnpLpStep> childSteps;

       //Find child steps in first run 
       for (ListIterator<DwgObject> iter = pImpObjList.listIterator(); iter.hasNext(); ) {
          obj = iter.next();
          if (obj instanceof SnpLpStep) {     
              lpStep = (SnpLpStep)obj;
              fk = lpStep.getForeignKey("FK_PAR_I_LP_STEP");
              if (fk!= null) {
                 fkVal = fk.getReferencedKey().getValue();
                 // Both columns of the parent FK must be non-null; the lookup key is built from
                 // the whole two-column key, so a partial key could not match any collected xref.
                 if (!(DbInt.isNull((DbInt)fkVal[0].getRawValue())||
                       DbInt.isNull((DbInt)fkVal[1].getRawValue()) )) 
                 {
                    key = ImpExpFkXrefManager.getMapKey("SNP_LPSTEP", fkVal);
                    parentGlobalId = lpStepglobalIds.get(key);
                    if (parentGlobalId != null) {
                       childSteps = parentStepsWithChildList.get(parentGlobalId);
                       if (childSteps==null) { childSteps = new LinkedList<SnpLpStep>(); }
                       childSteps.add(lpStep);
                       parentStepsWithChildList.put(parentGlobalId,childSteps);
                    }
                 }
              }   
          } 
          else {
             if (obj instanceof SnpFKXRef)  {
                // The second pass stops at the first SnpFKXRef; every xref is added to the import
                // list after the objects, so no step can follow it.
                break; 
             }
          } 
       }

       // Order childs by sibling ordering
       if (parentStepsWithChildList != null && !parentStepsWithChildList.isEmpty()){           
          for (Map.Entry<String,LinkedList<SnpLpStep>> entry: parentStepsWithChildList.entrySet()){
             parentGlobalId = entry.getKey();
             childSteps = entry.getValue();
             // The array is indexed by step order and sized by the highest step order plus the
             // number of siblings, so orders pushed upward by collisions still fit. For example,
             // three children with orders 0, 0, 1 become 0, 1, 2, while orders 0, 5, 6 are kept.
             long maxStepOrder = 0;
             for (SnpLpStep sibling : childSteps){
                maxStepOrder = Math.max(maxStepOrder, sibling.getStepOrder().getLongValue());
             }
             SnpLpStep[] orderedChildSteps = new SnpLpStep[(int)maxStepOrder + childSteps.size()];
             long stepOrder;
             boolean done;
             for (Iterator j = childSteps.iterator(); j.hasNext();){
                child = (SnpLpStep)j.next();
                stepOrder = child.getStepOrder().getLongValue();
                done = false;
                while (!done) {
                   // On a collision the step order moves up until a free slot is found; the child
                   // is only rewritten when its order actually changed, so already unique orders
                   // are left untouched.
                   if (null == orderedChildSteps[(int)stepOrder]) {
                       if (child.getStepOrder().getLongValue() != stepOrder) {
                          child.setStepOrder(new DbInt(stepOrder));
                       }
                       orderedChildSteps[(int)stepOrder] = child;
                       done=true;
                   }
                   else {
                       stepOrder++;
                   }
                }
             }
          }
       }    
    }
    
    /**
     * Remove from the import list the MapExpr objects that have a MapCp and an
     * owning MapAttr, are not an expression of an imported MapAttr, and whose
     * owning MapAttr is not in the import list, together with their MapExprRefs.
     */
    private static void removeUnusedMapAttrExpr(List<DwgObject> impObjList, Map<String, SnpFKXRef> mergeResultFkXRefs) {
        // Collects the imported MapAttrs, every expression reachable from them, and the candidate
        // expressions.
        HashMap<String, SnpMapAttr> mapAttrList = new HashMap<String, SnpMapAttr>();
        HashMap<String, SnpMapExpr> mapAttrExprList = new HashMap<String, SnpMapExpr>();
        List<SnpMapExpr> mapAttrCpExprList = new ArrayList<SnpMapExpr>();
        // collect all MapAttr and MapAttrExpr from imp obj list
        Iterator<DwgObject> objs = impObjList.iterator();
        while (objs.hasNext()) {
            DwgObject impObj = objs.next();
            if (impObj instanceof SnpMapAttr) {
                SnpMapAttr attr = (SnpMapAttr) impObj;
                mapAttrList.put(attr.getGlobalId(), attr);
                SnpLinkMapAttrMapExpr mapExprs = attr.getLinkMapAttrMapExpr();
                try {
                    Vector<DwgObject> dwgExprs = mapExprs.getInstanceLst();
                    Iterator<DwgObject> iterExprs = dwgExprs.iterator();
                    while (iterExprs.hasNext()) {
                        DwgObject mapExpr = iterExprs.next();
                        mapAttrExprList.put(mapExpr.getGlobalId(), (SnpMapExpr) mapExpr);
                    }
                } catch (Exception e) {
                }
            } else if (impObj instanceof SnpMapExpr) {
                SnpMapExpr mapExpr = (SnpMapExpr) impObj;
                // Only expressions that have both a MapCp and an owning MapAttr are candidates for
                // removal.
                if (!mapExpr.getIMapCp().isIsNull() && !mapExpr.getIOwnerMapAttr().isIsNull()) {
                    mapAttrCpExprList.add(mapExpr);
                }
            }
        }

        Iterator<SnpMapExpr> iter = mapAttrCpExprList.iterator();
        while (iter.hasNext()) {
            SnpMapExpr mapAttrCpExpr = iter.next();
            // Expressions reachable from an imported MapAttr are always kept.
            if (mapAttrExprList.get(mapAttrCpExpr.getGlobalId()) == null) {
                SnpLinkMapExprMapAttr attrList = mapAttrCpExpr.getLinkMapExprMapAttr();
                try {
                    DwgObject obj = attrList.getInstance();
                    // An expression whose owning MapAttr is not imported is removed with its
                    // MapExprRefs. When the link yields a null, the xref for the owner id is
                    // checked instead.
                    if (obj != null && mapAttrList.get(obj.getGlobalId()) == null) {
                        impObjList.remove(mapAttrCpExpr);
                        SnpLinkMapExprMapExprRef mapAttrCpExprRef = mapAttrCpExpr.getLinkMapExprMapExprRef();
                        List<DwgObject> mapAttrCpExprRefs = (mapAttrCpExprRef == null) ? null : mapAttrCpExprRef.getInstanceLst();
                        // removeAll with a null list throws, and the exception is swallowed below,
                        // so the expression stays removed but the loop moves on.
                        impObjList.removeAll(mapAttrCpExprRefs);
                        continue;
                    }
                    // check mergeResultFkXRefs MAPATTR value for key "SNP_MAPATTR."+mapAttrCpExpr->getIOwnerMapAttr
                    // check whether value global id exists in mapAttrList
                    // if not remove mapAttrCpExpr from impObjList
                    String key = "SNP_MAPATTR." + mapAttrCpExpr.getIOwnerMapAttr().getLongValue();
                    SnpFKXRef value = mergeResultFkXRefs.get(key);
                    if (value != null) {
                        if (mapAttrList.get(value.getRefObjGlobalId()) == null) {
                            impObjList.remove(mapAttrCpExpr);
                            SnpLinkMapExprMapExprRef mapAttrCpExprRef = mapAttrCpExpr.getLinkMapExprMapExprRef();
                            List<DwgObject> mapAttrCpExprRefs = (mapAttrCpExprRef == null) ? null : mapAttrCpExprRef.getInstanceLst();
                            impObjList.removeAll(mapAttrCpExprRefs);
                        }
                    }
                } catch (Exception e) {
                }
            }
        }
    }
    
}
