package oracle.odi.domain.mapping.generator;

import java.util.HashMap;
import java.util.Iterator;
import oracle.odi.adapter.OdiLocationAdapter;
import oracle.odi.core.OdiInstance;
import oracle.odi.domain.adapter.AdapterException;
import oracle.odi.domain.adapter.project.IProcedureLine;
import oracle.odi.domain.adapter.topology.ILogicalSchema;
import oracle.odi.domain.mapping.exception.MapComponentException;
import oracle.odi.domain.mapping.exception.MapPhysicalException;
import oracle.odi.domain.mapping.expression.MapExpression;
import oracle.odi.domain.mapping.physical.ExecutionUnit;
import oracle.odi.domain.mapping.physical.MapPhysicalDesign;
import oracle.odi.domain.mapping.properties.PropertyException;
import oracle.odi.domain.odireference.OdiTemplateParser;
import oracle.odi.domain.project.ComponentKMLine;
import oracle.odi.domain.project.OdiProcedureLineCmd;
import oracle.odi.domain.project.OdiVariable;
import oracle.odi.domain.runtime.common.IExecutable;
import oracle.odi.domain.runtime.common.IExecutableStep;
import oracle.odi.domain.runtime.common.IStepTask;
import oracle.odi.domain.runtime.variable.ValuePersistence;
import oracle.odi.domain.runtime.variable.VariableType;
import oracle.odi.domain.topology.OdiLogicalSchema;
import oracle.odi.domain.topology.OdiTechnology;
import oracle.odi.domain.xrefs.CrossRef;
import oracle.odi.domain.xrefs.expression.Expression;
import oracle.odi.mapping.generation.GenerationException;

/**
 * Builds the begin and end mapping command tasks, adds variables referenced by expressions to an
 * executable, and numbers step tasks.
 */
public class MappingGenerator {
    private OdiTemplateParser mTemplateParser = new OdiTemplateParser();

    /**
     * <p>Traverse the expression parts and add variables of the expression to the executable.</p>
     *
     * @param executable              executable the var is added to
     * @param refreshExpr       expr to traverse
     */
    private void addXRefVarsToExecutable(IExecutable executable, Expression refreshExpr) {
        // A null expression or a null cross-reference array adds nothing.
        if (null != refreshExpr) {
            CrossRef<?>[] xRefs = refreshExpr.getCrossRefs();
            if (null != xRefs) {
                for (CrossRef<?> xRef : xRefs) {
                    Object refObj = xRef.getReferencedObject();
                    // Only cross-references to variables are used; references to other object
                    // types are skipped.
                    if (refObj instanceof OdiVariable) {
                        OdiVariable var = (OdiVariable) refObj;
                        executable.createVariable(var.getQualifiedName(),
                                VariableType.valueOf(var.getDataType().toString()), var.getDefaultValue(), var.getDescription(),
                                false, ValuePersistence.valueOf(var.getValuePersistence().toString()), var.getVariableId());
                        // Recursing into the variable's refresh query also adds the variables that
                        // query references.
                        addXRefVarsToExecutable(executable, var.getRefreshQuery());
                    }
                }
            }
        }
    }

    /**
     * This method traverses the tree of StepTasks and assigns a number to each
     * task, increasing by ten from task to task. We traverse the tree
     * in a depth first way.
     *
     * @param rootTask      Top of the StepTasks tree.
     * @param taskIndex     Current number of the tasks.
     * @return              Next free task number.
     */
    private int setTaskNumber(IStepTask rootTask, int taskIndex) {
        // A null root leaves the number unchanged, so the caller gets taskIndex back.
        if(null != rootTask) {
            // Pre-order numbering: a parent is numbered before its children. For example, root 0
            // with two leaf children gives 0, 10 and 20, and the method returns 30.
            rootTask.setOrder(taskIndex);
            taskIndex += 10;
            for(IStepTask childTask : rootTask.getChildStepTasks()) {
                taskIndex = setTaskNumber(childTask, taskIndex);
            }
        }
        return taskIndex;
    }

    /**
     * Adds at most one MAP_BEGIN task under parentTask and returns how many it created, either 0
     * or 1. taskIndex is only passed on, so the caller must advance its own counter by the
     * returned count.
     */
    private int createStepTasksForBeginCmd(OdiInstance odiInstance, MapPhysicalDesign spec, int taskIndex, IExecutableStep step, IStepTask parentTask) throws PropertyException, AdapterException, GenerationException, MapComponentException, MapPhysicalException {
        int numTasksCreated = 0;

        MapExpression beginCmd = spec.getBeginCmd();
        String beginCmdText = null;
        if (beginCmd != null) {
            beginCmdText = beginCmd.getText();
            // Whitespace-only text counts as no command, so no task is created.
            if (beginCmdText == null || beginCmdText.trim().length() == 0) {
                beginCmdText = null;
            }
        }
        OdiTechnology beginCmdTechno = null;
        ILogicalSchema beginCmdLogicalSchema = null;
        if (beginCmdText != null) {
            beginCmdTechno = (OdiTechnology) spec.getBeginCmdTechnology();
            beginCmdLogicalSchema = spec.getBeginCmdLogicalSchema();
            // Without an explicit technology, the logical schema's technology is used. If neither
            // is set, no task is made.
            if (beginCmdTechno == null && beginCmdLogicalSchema != null) {
                beginCmdTechno = (OdiTechnology) beginCmdLogicalSchema.getTechnology();
            }
        }
        // A technology is required because its execution channel is read when the task is created.
        // The logical schema may still be null here.
        if (beginCmdTechno != null) {
            ComponentKMLine beginCmdLine = new ComponentKMLine(IProcedureLine.LineType.MAP_BEGIN, "Begin Mapping Command");
            beginCmdLine.setComponentKMName("DummyComponentKM");
            beginCmdLine.setOnTargetCommand(
                new OdiProcedureLineCmd(OdiProcedureLineCmd.CommitMode.COMMIT, null,
                    true, OdiProcedureLineCmd.IsolationLevel.DEFAULT, null,
                    beginCmdTechno, (OdiLogicalSchema) beginCmdLogicalSchema,
                    new Expression(beginCmdText, null, Expression.SqlGroupType.NONE)));

            ExecutionUnitKMUsage.ComponentKMLineUsage beginCmdLineUsage = new ExecutionUnitKMUsage.ComponentKMLineUsage(null, null, null, beginCmdLine, new HashMap<>());
            beginCmdLineUsage.setTargetLocation(new OdiLocationAdapter(beginCmdLogicalSchema, spec.getOptimizationContext()));

            // The execution unit is the first one for the schema's location name. If there is
            // none, the spec's first unit is used. With no units at all, exUnit stays null.
            ExecutionUnit exUnit = null;
            if (null != beginCmdLogicalSchema) {
                Iterator<ExecutionUnit> iterator = spec.getExecutionUnitsForLocName(beginCmdLogicalSchema.getName()).iterator();
                if (iterator.hasNext()) {
                    exUnit = iterator.next();
                }
            }

            if(exUnit == null && spec.getExecutionUnits().size()>0){
                exUnit = (ExecutionUnit) spec.getExecutionUnits().get(0);
            }

            createStepTask(beginCmdLineUsage, IProcedureLine.LineType.MAP_BEGIN, parentTask, taskIndex, step,
                beginCmdTechno.getExecutionChannel(), null,
                 ((beginCmdLogicalSchema != null) ? beginCmdLogicalSchema.getName() : null),
                null, odiInstance, exUnit, spec,
                mTemplateParser, spec.getAdapter());
            // Counts the single task just passed to createStepTask.
            ++numTasksCreated;
        }
        return numTasksCreated;
    }


    /**
     * Same as createStepTasksForBeginCmd, but uses the end command and a MAP_END line. Returns 0
     * or 1.
     */
    private int createStepTasksForEndCmd(OdiInstance odiInstance, MapPhysicalDesign spec, int taskIndex, IExecutableStep step, IStepTask parentTask) throws PropertyException, AdapterException, GenerationException, MapComponentException, MapPhysicalException {
        int numTasksCreated = 0;

        MapExpression endCmd = spec.getEndCmd();
        String endCmdText = null;
        if (endCmd != null) {
            endCmdText = endCmd.getText();
            // Whitespace-only text counts as no command, so no task is created.
            if (endCmdText == null || endCmdText.trim().length() == 0) {
                endCmdText = null;
            }
        }
        OdiTechnology endCmdTechno = null;
        ILogicalSchema endCmdLogicalSchema = null;
        if (endCmdText != null) {
            endCmdTechno = (OdiTechnology) spec.getEndCmdTechnology();
            endCmdLogicalSchema = spec.getEndCmdLogicalSchema();
            // Without an explicit technology, the logical schema's technology is used. If neither
            // is set, no task is made.
            if (endCmdTechno == null && endCmdLogicalSchema != null) {
                endCmdTechno = (OdiTechnology) endCmdLogicalSchema.getTechnology();
            }
        }
        if (endCmdTechno != null) {
            ComponentKMLine endCmdLine = new ComponentKMLine(IProcedureLine.LineType.MAP_END, "End Mapping Command");
            endCmdLine.setComponentKMName("DummyComponentKM");
            endCmdLine.setOnTargetCommand(
                new OdiProcedureLineCmd(OdiProcedureLineCmd.CommitMode.COMMIT, null,
                    true, OdiProcedureLineCmd.IsolationLevel.DEFAULT, null,
                    endCmdTechno, (OdiLogicalSchema)endCmdLogicalSchema, new Expression(endCmdText, null, Expression.SqlGroupType.NONE)));
            ExecutionUnitKMUsage.ComponentKMLineUsage endCmdLineUsage = new ExecutionUnitKMUsage.ComponentKMLineUsage(null, null, null, endCmdLine, new HashMap<>());
            endCmdLineUsage.setTargetLocation(new OdiLocationAdapter(endCmdLogicalSchema, spec.getOptimizationContext()));

            // The execution unit is the first one for the schema's location name. If there is
            // none, the spec's first unit is used. With no units at all, exUnit stays null.
            ExecutionUnit exUnit = null;
            if (null != endCmdLogicalSchema) {
                Iterator<ExecutionUnit> iterator = spec.getExecutionUnitsForLocName(endCmdLogicalSchema.getName()).iterator();
                if (iterator.hasNext()) {
                    exUnit = iterator.next();
                }
            }

            if(exUnit == null && spec.getExecutionUnits().size()>0){
                exUnit = (ExecutionUnit) spec.getExecutionUnits().get(0);
            }

            createStepTask(endCmdLineUsage, IProcedureLine.LineType.MAP_END, parentTask, taskIndex, step,
                endCmdTechno.getExecutionChannel(), null,
                    ((endCmdLogicalSchema != null) ? endCmdLogicalSchema.getName() : null),
                null, odiInstance, exUnit, spec,
                mTemplateParser, spec.getAdapter());
            ++numTasksCreated;
        }
        return numTasksCreated;
    }


}
