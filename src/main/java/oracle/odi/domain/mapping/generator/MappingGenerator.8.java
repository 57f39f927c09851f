package oracle.odi.domain.mapping.generator;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import oracle.odi.core.OdiInstance;
import oracle.odi.domain.adapter.AdapterException;
import oracle.odi.domain.adapter.project.IProcedureLine;
import oracle.odi.domain.adapter.relational.IColumn;
import oracle.odi.domain.adapter.relational.IColumnRelationship;
import oracle.odi.domain.adapter.relational.ICondition;
import oracle.odi.domain.adapter.relational.IDataStore;
import oracle.odi.domain.adapter.relational.IDataStoreRelationship;
import oracle.odi.domain.adapter.relational.IKey;
import oracle.odi.domain.mapping.DatastoreConstraint;
import oracle.odi.domain.mapping.MapAttribute;
import oracle.odi.domain.mapping.exception.MappingException;
import oracle.odi.domain.mapping.physical.ExecutionUnit;
import oracle.odi.domain.mapping.physical.MapPhysicalNode;
import oracle.odi.domain.odireference.OdiRef;
import oracle.odi.domain.odireference.OdiTemplateParser;
import oracle.odi.domain.project.ComponentKMLine;
import oracle.odi.domain.project.OdiCKMLine;
import oracle.odi.domain.runtime.common.IExecutableStep;
import oracle.odi.domain.runtime.common.IStepTask;
import oracle.odi.domain.topology.OdiTechnology;
import oracle.odi.mapping.generation.AbstractSyntaxTree;
import oracle.odi.mapping.generation.GenerationException;

public class MappingGenerator {
    
    /**
     * The maps below are keyed per physical node or execution unit, and LinkedHashMap keeps
     * insertion order. The generators read these entries for the target node and never add to
     * them.
     */
    private Map<MapPhysicalNode, String> mCKMInitErrTypes = new LinkedHashMap<MapPhysicalNode, String>();


    private Map<ExecutionUnit, OdiRef> odiRefs = new LinkedHashMap<ExecutionUnit, OdiRef>();
    private Map<MapPhysicalNode, Boolean> mCKMDeleteErrors = new LinkedHashMap<MapPhysicalNode, Boolean>();
    private Map<MapPhysicalNode, DatastoreConstraint[]> mCKMConstraints = new LinkedHashMap<MapPhysicalNode, DatastoreConstraint[]>();

    /**
     * Helper method for CKM to generate a substitution task for the specified lines
     * 
     * @param lines CKM lines to group into blocks and generate
     * @return the task index following the generated tasks
     */
    private int generateCKMLines(IProcedureLine.LineType lineType, 
                                 IStepTask taskParent, 
                                 int taskStart, 
                                 IExecutableStep exStep, 
                                 OdiTechnology.ExecutionChannel exStepType, 
                                 String executionTarget, 
                                 String physicalSchema, 
                                 String logicalSchema, 
                                 String context, 
                                 OdiInstance odiInstance, 
                                 List<ComponentKMLine> lines, 
                                 MapPhysicalNode targetNode, 
                                 AbstractSyntaxTree genLineAST, 
                                 ExecutionUnitKMUsage executionUnitKMUsage) throws AdapterException, 
                                                                                          GenerationException, 
                                                                                          MappingException {
        Iterator itBlockList = null;
        Iterator itLineTrtBlock = null;

        // The CKM lines are split into runs of one check type, in their original order, before any
        // task is generated.
        Collection theBlockList = buildCKMBlockList(lines);
        Collection lineBlock = null;
        OdiCKMLine line = null;

        OdiTemplateParser templateParser = new OdiTemplateParser();

        // This keeps the starting index so the method can tell afterwards whether any task was
        // produced.
        int oldTaskIndex = taskStart;
        
        itBlockList = theBlockList.iterator();
        while (itBlockList.hasNext()) {
            lineBlock = (Collection)itBlockList.next();
            itLineTrtBlock = lineBlock.iterator();
            // A block is never empty and all its lines share one check type, so the first line
            // alone decides which generator handles the whole block.
            if (itLineTrtBlock.hasNext()) {
                line = (OdiCKMLine)itLineTrtBlock.next();
                if (line.isPrimaryKeyCheck()) {
                    taskStart = generateCKMPK(lineType, taskParent, taskStart, exStep,
                                              exStepType, executionTarget, physicalSchema,
                                              logicalSchema, context, odiInstance,
                                              lineBlock, targetNode, genLineAST,
                                              executionUnitKMUsage, templateParser);
                } else if (line.isAlternativeKeyCheck()) {
                    taskStart = generateCKMAK(lineType, taskParent, taskStart, exStep,
                                              exStepType, executionTarget, physicalSchema,
                                              logicalSchema, context, odiInstance,
                                              lineBlock, targetNode, genLineAST,
                                              executionUnitKMUsage, templateParser);
                } else if (line.isConditionCheck()) {
                    taskStart = generateCKMCond(lineType, taskParent, taskStart, exStep,
                                                exStepType, executionTarget, physicalSchema,
                                                logicalSchema, context, odiInstance,
                                                lineBlock, targetNode, genLineAST,
                                                executionUnitKMUsage, templateParser);
                } else if (line.isReferenceCheck()) {
                    taskStart = generateCKMFK(lineType, taskParent, taskStart, exStep,
                                              exStepType, executionTarget, physicalSchema,
                                              logicalSchema, context, odiInstance,
                                              lineBlock, targetNode, genLineAST,
                                              executionUnitKMUsage, templateParser);
                } else if (line.isMandatoryCheck()) {
                    taskStart = generateCKMNotNull(lineType, taskParent, taskStart, exStep,
                                                   exStepType, executionTarget,
                                                   physicalSchema, logicalSchema, context,
                                                   odiInstance, lineBlock, targetNode,
                                                   genLineAST, executionUnitKMUsage, templateParser);
                } else if (line.isDeleteErrors()) {
                    taskStart = generateCKMErrDel(lineType, taskParent, taskStart, exStep,
                                                  exStepType, executionTarget, physicalSchema,
                                                  logicalSchema, context, odiInstance,
                                                  lineBlock, targetNode, genLineAST,
                                                  executionUnitKMUsage, templateParser);
                } else {
                    taskStart = generateCKMGlobal(lineType, taskParent, taskStart, exStep,
                                                  exStepType, executionTarget, physicalSchema,
                                                  logicalSchema, context, odiInstance,
                                                  lineBlock, targetNode, genLineAST,
                                                  executionUnitKMUsage, templateParser);
                }
            }
        }

        // The error threshold is copied to the step only when at least one task was generated. A
        // CKM that emitted nothing leaves the step's limits untouched.
        if (oldTaskIndex != taskStart) {
            Integer pMaxErrorCount = null;
            boolean asPrecentage = false;

            // Any failure reading the properties is swallowed. If only the boolean read fails, the
            // count is still applied, with the percentage flag left false.
            try {
                pMaxErrorCount = targetNode.getLogicalComponent().getIntPropertyValue("MAXIMUM_NUMBER_OF_ERRORS_ALLOWED");
                asPrecentage = targetNode.getLogicalComponent().getBooleanPropertyValue("INTEGRATION_ERRORS_AS_PERCENTAGE_%");
            } catch (Exception e) {
                // Nothing to do
            }

            // A null or negative count means no limit is set. Zero is a valid value and is
            // applied.
            if (pMaxErrorCount != null && pMaxErrorCount >= 0) {
                exStep.setMaxErrorCount(pMaxErrorCount);
                exStep.setMaxErrorCountAsPercentage(asPrecentage);
            }
        }
        return taskStart;
    }

    /**
     * Helper method to build a composite list to group lines
     * that need to run togehter as part of a substitution task
     * 
     * @param lineCollection
     * @return list of collection of lines
     */
    private Collection buildCKMBlockList(Collection lineCollection) {
        Collection internBlockCollection = new Vector();
        Iterator it = null;
        OdiCKMLine line = null;
        Collection LineBlock = new Vector();
        String KCMflag = "";
        String KCMflagTmp = "";

        it = lineCollection.iterator();
        while (it.hasNext()) {
            line = (OdiCKMLine)it.next();
            KCMflagTmp = "";

            if (line.isPrimaryKeyCheck()) {
                KCMflagTmp = "PK";
            } else if (line.isAlternativeKeyCheck()) {
                KCMflagTmp = "AK";
            } else if (line.isConditionCheck()) {
                KCMflagTmp = "CK";
            } else if (line.isReferenceCheck()) {
                KCMflagTmp = "FK";
            } else if (line.isMandatoryCheck()) {
                KCMflagTmp = "NN";
            } else if (line.isPrimaryKeyCheck()) {
                KCMflagTmp = "PK";
            } else if (line.isDeleteErrors()) {
                KCMflagTmp = "ED";
            } else {
                KCMflagTmp = "GL";
            }

            // Only consecutive lines with the same tag share a block. A later run of the same type
            // starts a new block, so PK, PK, CK, PK gives [PK, PK], [CK], [PK]. Line order is
            // kept, and each block is later repeated once per matching constraint.
            if (KCMflag.equals(KCMflagTmp)) {
                LineBlock.add(line);
            } else {
                // On the first line the current block is still empty, and this size check keeps
                // that empty block out of the result. As a result, every returned block holds at
                // least one line.
                if (LineBlock.size() > 0) {
                    internBlockCollection.add(LineBlock);
                }
                LineBlock = new Vector();
                LineBlock.add(line);
                KCMflag = KCMflagTmp;
            }
        }
        if (LineBlock.size() > 0) {
            internBlockCollection.add(LineBlock);
        } //add the last block

        return internBlockCollection;
    }

    // BEGINPK
    /**
     * Helper method used to generate a task for PK in CKM
     * 
     * @param lineBlock collection of block lines
     * @param templateParser Line parser
     */
    private int generateCKMPK(IProcedureLine.LineType lineType, 
                              IStepTask taskParent, 
                              int taskStart, 
                              IExecutableStep exStep, 
                              OdiTechnology.ExecutionChannel exStepType, 
                              String executionTarget, 
                              String physicalSchema, 
                              String logicalSchema, 
                              String context, 
                              OdiInstance odiInstance, 
                              Collection lineBlock, 
                              MapPhysicalNode targetNode, 
                              AbstractSyntaxTree genLineAST, 
                              ExecutionUnitKMUsage executionUnitKMUsage, 
                              OdiTemplateParser templateParser) throws AdapterException, 
                                                                                GenerationException, 
                                                                                MappingException {
        ExecutionUnit executionUnit = targetNode.getExecutionUnit();
        IKey key;

        // The ODI reference attached to the generation AST takes precedence. The
        // per-execution-unit map is only consulted when there is no AST or it carries no
        // reference.
        OdiRef odiRef =
            genLineAST == null ? null : (OdiRef)genLineAST.getPropertyValue("ODIREF$$$");
        if (odiRef == null) {
            odiRef = odiRefs.get(executionUnit);
        }

        IDataStore dataStore =
            (IDataStore)targetNode.getLogicalComponent().getBoundObject();

        for (Iterator i = dataStore.getKeys().iterator(); i.hasNext(); ) {
            key = (IKey)i.next();
            if (key.isPK()) {
                // "PK" is the type code stored in the node's DatastoreConstraint list. A key that
                // is not listed there, or is listed with its check disabled, produces no tasks.
                if (toCheckCKMConstraints(targetNode, key.getName(), "PK")) {
                    // The node's init error type selects which flag applies. "F" needs the key's
                    // flow check enabled, and "S" needs its static check enabled. Any other value
                    // skips every key.
                    if ((key.isFlowCheckEnabled() &&
                         "F".equals(mCKMInitErrTypes.get(targetNode))) ||
                        (key.isStaticCheckEnabled() &&
                         "S".equals(mCKMInitErrTypes.get(targetNode)))) {
                        // The current key must be set on odiRef before the block's tasks are
                        // created, so that each repetition of the block is generated against this
                        // key. The last key set stays on odiRef after the loop.
                        odiRef.setCurrentPK(key);
                        for (Iterator itLineBlock = lineBlock.iterator();
                             itLineBlock.hasNext(); ) {
                            OdiCKMLine ckmLine =
                                (OdiCKMLine)itLineBlock.next();
                            ExecutionUnitKMUsage.ComponentKMLineUsage lineUsage = insertCKMLine(targetNode, ckmLine, genLineAST, executionUnitKMUsage);
                            if (lineUsage != null) {
                                createStepTask(lineUsage, lineType,
                                               taskParent, taskStart, exStep,
                                               exStepType, executionTarget,
                                               physicalSchema, logicalSchema,
                                               context, odiInstance,
                                               executionUnit,
                                               targetNode.getPhysicalDesign(),
                                               templateParser,
                                               executionUnit.getAdapter());
                                // Tasks are numbered in steps of 10, and only lines that
                                // insertCKMLine accepts use up a number. For example, starting at
                                // 100, with two enabled PKs and three lines accepted per key,
                                // tasks 100 to 150 are created and 160 is returned.
                                taskStart += 10;
                            }
                        }
                    }
                }
            }
        }
        return taskStart;
    }
    // ENDPK

    // BEGINAK
    /**
     * Helper method used to generate a task for AK in CKM
     * 
     * @param lineBlock collection of block lines
     * @param templateParser Line parser
     */
    private int generateCKMAK(IProcedureLine.LineType lineType, 
                              IStepTask taskParent, 
                              int taskStart, 
                              IExecutableStep exStep, 
                              OdiTechnology.ExecutionChannel exStepType, 
                              String executionTarget, 
                              String physicalSchema, 
                              String logicalSchema, 
                              String context, 
                              OdiInstance odiInstance, 
                              Collection lineBlock, 
                              MapPhysicalNode targetNode, 
                              AbstractSyntaxTree genLineAST, 
                              ExecutionUnitKMUsage executionUnitKMUsage, 
                              OdiTemplateParser templateParser) throws AdapterException, 
                                                                                GenerationException, 
                                                                                MappingException {
        ExecutionUnit executionUnit = targetNode.getExecutionUnit();
        IKey key;

        OdiRef odiRef =
            genLineAST == null ? null : (OdiRef)genLineAST.getPropertyValue("ODIREF$$$");
        if (odiRef == null) {
            odiRef = odiRefs.get(executionUnit);
        }

        IDataStore dataStore =
            (IDataStore)targetNode.getLogicalComponent().getBoundObject();

        for (Iterator i = dataStore.getKeys().iterator(); i.hasNext(); ) {
            key = (IKey)i.next();
            if (key.isAK()) {
                if (toCheckCKMConstraints(targetNode, key.getName(), "AK")) {
                    if ((key.isFlowCheckEnabled() &&
                         "F".equals(mCKMInitErrTypes.get(targetNode))) ||
                        (key.isStaticCheckEnabled() &&
                         "S".equals(mCKMInitErrTypes.get(targetNode)))) {
                        odiRef.setCurrentAK(key);
                        // The alternate key's columns are set right after the key, so that
                        // templates in the block see matching key and column list.
                        List<? extends IColumn> columns = key.getColumns();
                        odiRef.setAKColList(columns);
                        for (Iterator itLineBlock = lineBlock.iterator();
                             itLineBlock.hasNext(); ) {
                            OdiCKMLine ckmLine =
                                (OdiCKMLine)itLineBlock.next();
                            ExecutionUnitKMUsage.ComponentKMLineUsage lineUsage = insertCKMLine(targetNode, ckmLine, genLineAST, executionUnitKMUsage);
                            if (lineUsage != null) {
                                createStepTask(lineUsage, lineType,
                                               taskParent, taskStart, exStep,
                                               exStepType, executionTarget,
                                               physicalSchema, logicalSchema,
                                               context, odiInstance,
                                               executionUnit,
                                               targetNode.getPhysicalDesign(),
                                               templateParser,
                                               executionUnit.getAdapter());
                                taskStart += 10;
                            }
                        }
                    }
                }
            }
        }
        return taskStart;
    }
    // ENDAK

    // BEGINFK
    /**
     * Helper method used to generate a task for FK in CKM
     * 
     * @param lineBlock collection of block lines
     * @param templateParser Line parser
     */
    private int generateCKMFK(IProcedureLine.LineType lineType, 
                              IStepTask taskParent, 
                              int taskStart, 
                              IExecutableStep exStep, 
                              OdiTechnology.ExecutionChannel exStepType, 
                              String executionTarget, 
                              String physicalSchema, 
                              String logicalSchema, 
                              String context, 
                              OdiInstance odiInstance, 
                              Collection lineBlock, 
                              MapPhysicalNode targetNode, 
                              AbstractSyntaxTree genLineAST, 
                              ExecutionUnitKMUsage executionUnitKMUsage, 
                              OdiTemplateParser templateParser) throws AdapterException, 
                                                                                GenerationException, 
                                                                                MappingException {
        ExecutionUnit executionUnit = targetNode.getExecutionUnit();
        IDataStoreRelationship reference;

        OdiRef odiRef =
            genLineAST == null ? null : (OdiRef)genLineAST.getPropertyValue("ODIREF$$$");
        if (odiRef == null) {
            odiRef = odiRefs.get(executionUnit);
        }

        IDataStore dataStore =
            (IDataStore)targetNode.getLogicalComponent().getBoundObject();

        for (Iterator i = dataStore.getOutboundRelationships().iterator();
             i.hasNext(); ) {
            reference = (IDataStoreRelationship)i.next();
            // References are looked up in the constraint list under type code "R", not under the
            // block tag "FK".
            if (toCheckCKMConstraints(targetNode, reference.getName(), "R")) {
                if ((reference.isFlowCheckEnabled() &&
                     "F".equals(mCKMInitErrTypes.get(targetNode))) ||
                    (reference.isStaticCheckEnabled() &&
                     "S".equals(mCKMInitErrTypes.get(targetNode)))) {
                    odiRef.setCurrentFK(reference);

                    // The column pairs of this reference are published on odiRef together with the
                    // current FK, so the block's templates see the columns of this reference only.
                    List<IColumnRelationship> fkColList = (List)reference.getColumnRelationships();

                    odiRef.setFKColList(fkColList);
                    for (Iterator itLineBlock = lineBlock.iterator();
                         itLineBlock.hasNext(); ) {
                        OdiCKMLine ckmLine = (OdiCKMLine)itLineBlock.next();
                        ExecutionUnitKMUsage.ComponentKMLineUsage lineUsage = insertCKMLine(targetNode, ckmLine, genLineAST, executionUnitKMUsage);
                        if (lineUsage != null) {
                            createStepTask(lineUsage, lineType, taskParent,
                                           taskStart, exStep, exStepType,
                                           executionTarget, physicalSchema,
                                           logicalSchema, context, odiInstance,
                                           executionUnit,
                                           targetNode.getPhysicalDesign(),
                                           templateParser,
                                           executionUnit.getAdapter());
                            taskStart += 10;
                        }
                    }
                }
            }
        }
        return taskStart;
    }
    // ENDFK

    // BEGINCOND
    /**
     * Helper method used to generate a task for CK in CKM
     * 
     * @param lineBlock collection of block lines
     * @param templateParser Line parser
     */
    private int generateCKMCond(IProcedureLine.LineType lineType, 
                                IStepTask taskParent, 
                                int taskStart, 
                                IExecutableStep exStep, 
                                OdiTechnology.ExecutionChannel exStepType, 
                                String executionTarget, 
                                String physicalSchema, 
                                String logicalSchema, 
                                String context, 
                                OdiInstance odiInstance, 
                                Collection lineBlock, 
                                MapPhysicalNode targetNode, 
                                AbstractSyntaxTree genLineAST, 
                                ExecutionUnitKMUsage executionUnitKMUsage, 
                                OdiTemplateParser templateParser) throws AdapterException, 
                                                                                     GenerationException, 
                                                                                     MappingException {
        String initErrType =
            (String)mCKMInitErrTypes.get(targetNode);
        ICondition cond;

        ArrayList condList = new ArrayList();

        ExecutionUnit executionUnit = targetNode.getExecutionUnit();


        OdiRef odiRef =
            genLineAST == null ? null : (OdiRef)genLineAST.getPropertyValue("ODIREF$$$");
        if (odiRef == null) {
            odiRef = odiRefs.get(executionUnit);
        }

        IDataStore dataStore =
            (IDataStore)targetNode.getLogicalComponent().getBoundObject();

        // Conditions are read from the real datastore object rather than the bound one.
        dataStore = (IDataStore)dataStore.getRealObject();

        Collection<? extends ICondition> conds;

        conds = dataStore.getConditions();

        // mCKMInitErrTypes must hold a value for targetNode here, because equals is called on it
        // directly. In flow mode every condition is a candidate, while otherwise only ODI
        // conditions are.
        if (initErrType.equals("F"))
            condList.addAll(conds);
        else
            for (Iterator i = ((Collection)conds).iterator();
                 i.hasNext(); ) {
                cond = (ICondition)i.next();
                if (cond.isODICondition())
                    condList.add(cond);
            }

        for (int i = 0; i < condList.size(); i++) {
            cond = (ICondition)condList.get(i);
            // Conditions are looked up in the constraint list under type code "C", not under the
            // block tag "CK".
            if (toCheckCKMConstraints(targetNode, cond.getName(), "C")) {
                // initErrType was read once at the top of the method, so every condition in the
                // loop is tested against the same mode.
                if ((cond.isFlowCheckEnabled() && "F".equals(initErrType)) ||
                    (cond.isStaticCheckEnabled() &&
                     "S".equals(initErrType))) {
                    odiRef.setCurrentCK(cond);
                    for (Iterator itLineBlock = lineBlock.iterator();
                         itLineBlock.hasNext(); ) {
                        OdiCKMLine ckmLine = (OdiCKMLine)itLineBlock.next();
                        ExecutionUnitKMUsage.ComponentKMLineUsage lineUsage = insertCKMLine(targetNode, ckmLine, genLineAST, executionUnitKMUsage);
                        if (lineUsage != null) {
                            createStepTask(lineUsage, lineType, taskParent,
                                           taskStart, exStep, exStepType,
                                           executionTarget, physicalSchema,
                                           logicalSchema, context, odiInstance,
                                           executionUnit,
                                           targetNode.getPhysicalDesign(),
                                           templateParser,
                                           executionUnit.getAdapter());
                            taskStart += 10;
                        }
                    }
                }
            }
        }
        return taskStart;

    }
    // ENDCOND

    // BEGINNOTNULL
    /**
     * Helper method used to generate a task for NN in CKM
     * 
     * @param lineBlock collection of block lines
     * @param templateParser Line parser
     */
    private int generateCKMNotNull(IProcedureLine.LineType lineType, 
                                   IStepTask taskParent, 
                                   int taskStart, 
                                   IExecutableStep exStep, 
                                   OdiTechnology.ExecutionChannel exStepType, 
                                   String executionTarget, 
                                   String physicalSchema, 
                                   String logicalSchema, 
                                   String context, 
                                   OdiInstance odiInstance, 
                                   Collection lineBlock, 
                                   MapPhysicalNode targetNode, 
                                   AbstractSyntaxTree genLineAST, 
                                   ExecutionUnitKMUsage executionUnitKMUsage, 
                                   OdiTemplateParser templateParser) throws AdapterException, 
                                                                                       GenerationException, 
                                                                                       MappingException {
        ExecutionUnit executionUnit = targetNode.getExecutionUnit();

        OdiRef odiRef =
            genLineAST == null ? null : (OdiRef)genLineAST.getPropertyValue("ODIREF$$$");
        if (odiRef == null) {
            odiRef = odiRefs.get(executionUnit);
        }

        List<MapAttribute> attributes =
            targetNode.getLogicalComponent().getAttributes();

        // Not-null checks are driven by the mapping attributes rather than the datastore's
        // constraint list, so toCheckCKMConstraints is not consulted here.
        for (Iterator i2 = attributes.iterator(); i2.hasNext(); ) {
            MapAttribute tDRC = (MapAttribute)i2.next();
            IColumn col = tDRC.getBoundColumn();

            // Because && binds tighter than ||, this reads as (not-null indicator and flow mode)
            // or (bound column mandatory, static check enabled and static mode). Flow mode relies
            // on the attribute's indicator alone and does not look at the bound column, so col may
            // be null on that branch.
            if (tDRC.isCheckNotNullIndicator() &&
                "F".equals(mCKMInitErrTypes.get(targetNode)) ||
                (col != null && col.isMandatory() &&
                 col.isStaticCheckEnabled() &&
                 "S".equals(mCKMInitErrTypes.get(targetNode)))) {
                odiRef.setCurrentNotNullCol(col);
                for (Iterator itLineBlock = lineBlock.iterator();
                     itLineBlock.hasNext(); ) {
                    OdiCKMLine ckmLine = (OdiCKMLine)itLineBlock.next();
                    ExecutionUnitKMUsage.ComponentKMLineUsage lineUsage = insertCKMLine(targetNode, ckmLine, genLineAST, executionUnitKMUsage);
                    if (lineUsage != null) {
                        createStepTask(lineUsage, lineType, taskParent,
                                       taskStart, exStep, exStepType,
                                       executionTarget, physicalSchema,
                                       logicalSchema, context, odiInstance,
                                       executionUnit,
                                       targetNode.getPhysicalDesign(),
                                       templateParser,
                                       executionUnit.getAdapter());
                        taskStart += 10;
                    }
                }
            }
        }
        return taskStart;
    }
    // ENDNOTNULL

    // BEGINGLOBAL
    /**
     * Helper method used to generate a task for other than 
     * PK/AK/FK/CK/NN/DEL in a CKM
     * 
     * @param lineBlock collection of block lines
     * @param templateParser Line parser
     */
    private int generateCKMGlobal(IProcedureLine.LineType lineType, 
                                  IStepTask taskParent, 
                                  int taskStart, 
                                  IExecutableStep exStep, 
                                  OdiTechnology.ExecutionChannel exStepType, 
                                  String executionTarget, 
                                  String physicalSchema, 
                                  String logicalSchema, 
                                  String context, 
                                  OdiInstance odiInstance, 
                                  Collection lineBlock, 
                                  MapPhysicalNode targetNode, 
                                  AbstractSyntaxTree genLineAST, 
                                  ExecutionUnitKMUsage executionUnitKMUsage, 
                                  OdiTemplateParser templateParser) throws AdapterException, 
                                                                                      GenerationException, 
                                                                                      MappingException {
        ExecutionUnit executionUnit = targetNode.getExecutionUnit();

        // Lines outside the typed checks run exactly once each. There is no repetition per
        // constraint, and no odiRef state is set.
        for (Iterator itLineBlock = lineBlock.iterator();
             itLineBlock.hasNext(); ) {
            OdiCKMLine ckmLine = (OdiCKMLine)itLineBlock.next();
            ExecutionUnitKMUsage.ComponentKMLineUsage lineUsage = insertCKMLine(targetNode, ckmLine, genLineAST, executionUnitKMUsage);
            if (lineUsage != null) {
                createStepTask(lineUsage, lineType, taskParent, taskStart,
                               exStep, exStepType, executionTarget,
                               physicalSchema, logicalSchema, context,
                               odiInstance, executionUnit,
                               targetNode.getPhysicalDesign(), templateParser,
                               executionUnit.getAdapter());
                taskStart += 10;
            }
        }
        return taskStart;
    }
    // ENDGLOBAL

    // BEGINERRDEL
    /**
     * Helper method used to generate a task for error deletion in CKM
     * 
     * @param lineBlock collection of block lines
     * @param templateParser Line parser
     */
    private int generateCKMErrDel(IProcedureLine.LineType lineType, 
                                  IStepTask taskParent, 
                                  int taskStart, 
                                  IExecutableStep exStep, 
                                  OdiTechnology.ExecutionChannel exStepType, 
                                  String executionTarget, 
                                  String physicalSchema, 
                                  String logicalSchema, 
                                  String context, 
                                  OdiInstance odiInstance, 
                                  Collection lineBlock, 
                                  MapPhysicalNode targetNode, 
                                  AbstractSyntaxTree genLineAST, 
                                  ExecutionUnitKMUsage executionUnitKMUsage, 
                                  OdiTemplateParser templateParser) throws AdapterException, 
                                                                                      GenerationException, 
                                                                                      MappingException {
        ExecutionUnit executionUnit = targetNode.getExecutionUnit();
        // The node must have an entry in mCKMDeleteErrors, since the value is unboxed directly. If
        // it is false, the block yields no tasks and taskStart is returned unchanged.
        if (((Boolean)mCKMDeleteErrors.get(targetNode)).booleanValue()) {
            for (Iterator itLineBlock = lineBlock.iterator();
                 itLineBlock.hasNext(); ) {
                OdiCKMLine ckmLine = (OdiCKMLine)itLineBlock.next();
                ExecutionUnitKMUsage.ComponentKMLineUsage lineUsage = insertCKMLine(targetNode, ckmLine, genLineAST, executionUnitKMUsage);
                if (lineUsage != null) {
                    createStepTask(lineUsage, lineType, taskParent, taskStart,
                                   exStep, exStepType, executionTarget,
                                   physicalSchema, logicalSchema, context,
                                   odiInstance, executionUnit,
                                   targetNode.getPhysicalDesign(),
                                   templateParser, executionUnit.getAdapter());
                    taskStart += 10;
                }
            }
        }
        return taskStart;
    }
    // ENDERRDEL

    /**
     * Checks whether a Condition, PK, AK, or FK is listed in the node's
     * constraints collection with its check enabled
     * 
     * @return true if the first matching constraint has its check enabled,
     *         false otherwise or on any error
     */
    private boolean toCheckCKMConstraints(MapPhysicalNode targetNode, 
                                          String constName, 
                                          String constType) {
        boolean checkFlow = false;
        DatastoreConstraint[] constraints =
            (DatastoreConstraint[])mCKMConstraints.get(targetNode);
        try {
            // Only the first constraint matching both type and name decides the result. Later
            // duplicates are ignored even if their check flag differs.
            for (DatastoreConstraint c : constraints) {
                if (c.getConstType().equals(constType) &&
                    c.getConstName().equals(constName)) {
                    if (c.isCheckEnabled()) {
                        checkFlow = true;
                    }
                    break;
                }
            }
        } catch (Exception e) {
            checkFlow = false;
        }
        return checkFlow;
    }
}
