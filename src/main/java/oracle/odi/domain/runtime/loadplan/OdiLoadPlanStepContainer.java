package oracle.odi.domain.runtime.loadplan;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

import oracle.odi.domain.runtime.scenario.OdiScenario;
import oracle.odi.domain.runtime.scenario.Tag;
import oracle.odi.domain.topology.OdiContext;
import oracle.odi.domain.topology.OdiLogicalAgent;
import oracle.odi.domain.util.Assert;
import oracle.odi.generation.IOdiScenarioGenerator;

/**
 * This is the root class for all container steps that have child steps.
 */
public abstract class OdiLoadPlanStepContainer
        extends OdiLoadPlanStep {

    private List<OdiLoadPlanStep> childrenSteps = new ArrayList<OdiLoadPlanStep>();

    protected OdiLoadPlanStepContainer() {
    }

    /**
     * Containers have no internal id of their own.
     */
    @Override
    public Serializable getInternalId() {
        return null;
    }

    /**
     * Factory method to allow developers to attach a Case step to the
     * current container.
     * 
     * @param pStepName step name
     * @param pVariable variable tested by the Case step
     * @return the Case step was attached.
     */
    public OdiLoadPlanStepCase addStepCase(String pStepName, OdiLoadPlanVariable pVariable) {
        OdiLoadPlanStepCase lpsc = new OdiLoadPlanStepCase(pStepName, pVariable);
        lpsc.setLoadPlan(this.getLoadPlan());
        // The constructor already sets the variable, so this second call runs only for a non-null
        // variable and registers usage again.
        if (pVariable != null) {
            lpsc.setTestVariable(pVariable);
        }
        // Order is set after adding, so it equals the new zero-based index.
        this.childrenSteps.add(lpsc);
        lpsc.setOrder(childrenSteps.size() - 1);
        lpsc.setParentElement(this);
        return lpsc;
    }

    /**
     * Factory method to allow developers to attach a run scenario step to the
     * current container.
     * 
     * @param pStepName step name
     * @param pScenario Scenario to be run
     * @param pLogicalAgent the agent in topology to use
     * @param pContext the context in topology to use
     * @return the Scenario step was attached.
     */
    public OdiLoadPlanStepRunScenario addStepRunScenario(String pStepName,
                                                      OdiScenario pScenario,
                                                      OdiLogicalAgent pLogicalAgent,
                                                      OdiContext pContext) {
        return addStepRunScenario(pStepName, new Tag(pScenario.getName(), pScenario
                .getVersion()), pLogicalAgent, pContext);
    }

    /**
     * Factory method to allow developers to attach a run scenario step to the
     * current container.
     * 
     * @param pStepName step name
     * @param pScenarioTag scenario tag to be run
     * @param pLogicalAgent the agent in topology to use
     * @param pContext the context in topology to use
     * @return the Scenario step was attached.
     */
    public OdiLoadPlanStepRunScenario addStepRunScenario(String pStepName, Tag pScenarioTag,
                                                          OdiLogicalAgent pLogicalAgent,
                                                          OdiContext pContext) {
        Assert.notNull(pStepName, "pStepName");
        Assert.notNull(pScenarioTag, "pScenarioTag");
        OdiLoadPlanStepRunScenario scen = new OdiLoadPlanStepRunScenario(pStepName);
        scen.setLoadPlan(this.getLoadPlan());
        scen.setScenarioTag(pScenarioTag);
        scen.setContext(pContext);
        scen.setLogicalAgent(pLogicalAgent);
        this.childrenSteps.add(scen);
        scen.setOrder(childrenSteps.size() - 1);
        scen.setParentElement(this);
        return scen;
    }

    public void removeStep(OdiLoadPlanStep pOdiLoadPlanStep) {
        // Parent is cleared before removal; the load plan is also told to drop the step, then
        // siblings are renumbered to close the gap.
        pOdiLoadPlanStep.setParentElement(null);
        childrenSteps.remove(pOdiLoadPlanStep);
        if (this.getLoadPlan() != null) {
            getLoadPlan().removeStep(pOdiLoadPlanStep);
        }
        reorder();
    }

    /**
     * Keeps each child's order equal to its list position.
     */
    private void reorder() {
        for (int i = 0; i < childrenSteps.size(); i++) {
            childrenSteps.get(i).setOrder(i);
        }
    }

    public List<OdiLoadPlanStep> getChildrenSteps() {
        return childrenSteps;
    }

    /**
     * Attach the step as the children of the current container
     */
    public OdiLoadPlanStepSerial addStepSerial(String pStepName) {
        OdiLoadPlanStepSerial step = new OdiLoadPlanStepSerial(pStepName);
        step.setLoadPlan(this.getLoadPlan());
        childrenSteps.add(step);
        step.setOrder(childrenSteps.size() - 1);
        step.setParentElement(this);
        return step;
    }

    /**
     * Create the parallel step as the children of the current container.
     */
    public OdiLoadPlanStepParallel addStepParallel(String pStepName) {
        OdiLoadPlanStepParallel step = new OdiLoadPlanStepParallel(pStepName);
        step.setLoadPlan(this.getLoadPlan());
        childrenSteps.add(step);
        step.setOrder(childrenSteps.size() - 1);
        step.setParentElement(this);
        return step;
    }

    /**
     * Before moving the step, The new parent container should be updated first. Then
     * the target container could compile the reordering easily.
     * @param pStepToMove
     * @param targetStep - target step.
     * @return  index of the target step.
     */
    public int prepareForMovingSteps(OdiLoadPlanStep pStepToMove, OdiLoadPlanStep targetStep) {
        // The step to move must currently have a container parent, or the cast fails.
        OdiLoadPlanStepContainer parentOfStepToMove = (OdiLoadPlanStepContainer) pStepToMove
                .getParentElement();
        // remove from the original parent.
        parentOfStepToMove.removeStep(pStepToMove);
        // After removeStep the moved step's parent is null, so this compares the target's parent
        // with null and is true whenever the target has a parent; the extra reorder repeats the
        // one removeStep already did.
        if (targetStep.getParentElement() != pStepToMove.getParentElement()) {
            parentOfStepToMove.reorder();
        }
        pStepToMove.setParentElement(targetStep.getParentElement());
            pStepToMove.setLoadPlan(this.getLoadPlan());
        // Index is taken after removal, so when both steps share this container it already
        // reflects the shortened list; -1 if the target is not a child here.
        return childrenSteps.indexOf(targetStep);
    }

    public void moveAfter(OdiLoadPlanStep pStepToMove, OdiLoadPlanStep pAfterThisStep){
        int index = prepareForMovingSteps(pStepToMove, pAfterThisStep);
        // With a target index of -1 the step is inserted at position 0.
        childrenSteps.add(index + 1, pStepToMove);
        reorder();
    }

    public void moveBefore(OdiLoadPlanStep pStepToMove, OdiLoadPlanStep pBeforeThisStep){
        int index = prepareForMovingSteps(pStepToMove, pBeforeThisStep);
        childrenSteps.add(index, pStepToMove);
        reorder();
    }
    
    /**
     * Add the step to the end of the current container
     */
    public void addStepToEnd(OdiLoadPlanStep pStep) {
        // A step may be added only if it has no load plan or already belongs to this container's
        // load plan.
        Assert.isTrue(pStep.getLoadPlan() == null || pStep.getLoadPlan().equals(this.getLoadPlan()));
        childrenSteps.add(pStep);
        pStep.setOrder(childrenSteps.size() - 1);
        pStep.setParentElement(this);
        pStep.setLoadPlan(this.getLoadPlan());
    }

    /**
     * Regenerate scenario for all the children.
     */
    @Override
    public void regenerate(RegenerationMode pRegenerationMode
                         , IOdiScenarioGenerator pScenarioGenerator) {
        // Fresh tag set per top-level call so each distinct scenario tag is regenerated at most
        // once across all descendants.
        HashSet<Tag> scenarioTagList = new HashSet<Tag>();
        for (OdiLoadPlanStep regenerateStep : childrenSteps) {
            regenerateStep.regenerate(pRegenerationMode, pScenarioGenerator, scenarioTagList);
        }
    }

    /**
     * Regenerate scenario for all the children.
     */
    @Override
    protected void regenerate(RegenerationMode pRegenerationMode
                             , IOdiScenarioGenerator pScenarioGenerator, Collection<Tag> scenarioTagList) {
        for (OdiLoadPlanStep regenerateStep : childrenSteps) {
            regenerateStep.regenerate(pRegenerationMode, pScenarioGenerator, scenarioTagList);
        }
    }

    @Override
    public OdiLoadPlanStep copy(boolean generateName) {
        int i = 0;
        String newName = getName();
        OdiLoadPlanStep copiedElement = null;
        // Same unique-name search as the other step types: name_0, name_1, ... checked
        // case-insensitively against siblings.
        if (generateName) { // compile the unique name copy.
            boolean nameExists = true;
            newName = getName() + "_" + i++;
            OdiLoadPlanStepContainer parentStep = (OdiLoadPlanStepContainer) this
                    .getParentElement();
            while (nameExists == true) {
                nameExists = false;
                for (OdiLoadPlanStep peerSteps : parentStep.getChildrenSteps()) {
                    if (peerSteps.getName().equalsIgnoreCase(newName))
                        nameExists = true;
                }
                if (nameExists == true)
                    newName = getName() + "_" + i++;
            }
        }
        // Only serial and parallel subclasses are handled; any other subclass leaves copiedElement
        // null and the next line throws.
        if (this instanceof OdiLoadPlanStepSerial) {
            copiedElement = new OdiLoadPlanStepSerial(newName);
            ((OdiLoadPlanStepSerial)copiedElement).setRestartType(((OdiLoadPlanStepSerial)this).getRestartType());
        } else if (this instanceof OdiLoadPlanStepParallel) {
            copiedElement = new OdiLoadPlanStepParallel(newName);
            ((OdiLoadPlanStepParallel)copiedElement).setRestartType(((OdiLoadPlanStepParallel)this).getRestartType());
            ((OdiLoadPlanStepParallel)copiedElement).setMaxErrorChildCount(((OdiLoadPlanStepParallel)this).getMaxErrorChildCount());
        }
        copiedElement.setLoadPlanNotOwn(getLoadPlan());
        copiedElement.setException(getException());
        copiedElement.setParentElement(getParentElement());
        copiedElement.setEnabled(isEnabled());
        copiedElement.setExceptionBehavior(getExceptionBehavior());
        copiedElement.setOrder(getOrder());
        copiedElement.setTimeout(getTimeout());
        copiedElement.setSessionKeywordsAsString(getSessionKeywordsAsString());
        copyVariableOverride(copiedElement);
        // Children are duplicated onto the copy after its own settings are in place.
        duplicateChildren(copiedElement);
        return copiedElement;
    }

    private void duplicateChildren(OdiLoadPlanStep copiedElement) {
        for (OdiLoadPlanStep copyChild : getChildrenSteps()) {
            copyChild.duplicate(copiedElement);
        }
    }

}
