/*
 * Supplies English display text, a short label and a longer description, for each supplemental
 * runtime-log attribute that can accompany DMS metrics, through the standard Java
 * ListResourceBundle lookup. For each RuntimeLogAttribute shown, a private prefix joins KEY_PREFIX
 * with the attribute's qualified name, and two public keys append "_label" and "_description" to
 * it. The static bundle array pairs each key with its text. getContents hands that array to
 * ListResourceBundle, which turns it into its lookup map on the first getString or getObject call.
 */
package oracle.odi.dms;

import java.util.ListResourceBundle;

import oracle.odi.dms.OdiDmsUtil.RuntimeLogAttribute;

/**
 * A resource bundle for the supplemental attributes which can be included
 * while generating DMS metrics
 */
public class SupplementalAttributeBundle extends ListResourceBundle
{
    /** Common prefix to all supplementary metric lookups */
    public static final String KEY_PREFIX = "SA_";

    /**
     * ListResourceBundle calls this when it first needs its lookup map, not on each lookup. It
     * copies each row into a map, where a later row with the same key replaces an earlier one and
     * a null key or value throws NullPointerException.
     */
    @Override
    public Object[][] getContents() {
        // Returns the shared static array itself, not a copy. Keys are built by string
        // concatenation, so a null qualified name would give a key such as SA_null_label rather
        // than a null key.
        return bundle;
    }

    // MasterRepoExtId
    private static final String MREPEXTID_PREFIX = KEY_PREFIX + RuntimeLogAttribute.MrepExtId.getQName();
    /**
     * Keys follow the pattern KEY_PREFIX + qualified name + suffix: an attribute whose getQName()
     * returns Q yields SA_Q_label here and SA_Q_description below. These values come from a method
     * call, so they are not compile-time constants and are set during class initialization in
     * textual order. That is why they sit above bundle: declared after it, they would still be
     * null when the array is built, and the map load would throw NullPointerException.
     */
    public static final String MREPEXTID_LABEL = MREPEXTID_PREFIX + "_label";
    /**
     * Only the suffix tells this key from the label key, so two attributes whose qualified names
     * were equal would produce identical keys, and in the lookup map the later bundle row would
     * replace the earlier one.
     */
    public static final String MREPEXTID_DESCR = MREPEXTID_PREFIX + "_description";

    // Agent Name
    private static final String AGENTNAME_PREFIX = KEY_PREFIX + RuntimeLogAttribute.AgentName.getQName();
    public static final String AGENTNAME_LABEL = AGENTNAME_PREFIX + "_label";
    public static final String AGENTNAME_DESCR = AGENTNAME_PREFIX + "_description";

    // Exec Phase
    private static final String EXECPHASE_PREFIX = KEY_PREFIX + RuntimeLogAttribute.ExecPhase.getQName();
    public static final String EXECPHASE_LABEL = EXECPHASE_PREFIX + "_label";
    public static final String EXECPHASE_DESCR = EXECPHASE_PREFIX + "_description";

    // Command
    private static final String COMMAND_PREFIX = KEY_PREFIX + RuntimeLogAttribute.Command.getQName();
    public static final String COMMAND_LABEL = COMMAND_PREFIX + "_label";
    public static final String COMMAND_DESCR = COMMAND_PREFIX + "_description";

    // ODI user
    private static final String ODIUSER_PREFIX = KEY_PREFIX + RuntimeLogAttribute.OdiUser.getQName();
    public static final String ODIUSER_LABEL = ODIUSER_PREFIX + "_label";
    public static final String ODIUSER_DESCR = ODIUSER_PREFIX + "_description";

    // Work Repo Name
    private static final String WREPNAME_PREFIX = KEY_PREFIX + RuntimeLogAttribute.WrepName.getQName();
    public static final String WREPNAME_LABEL = WREPNAME_PREFIX + "_label";
    public static final String WREPNAME_DESCR = WREPNAME_PREFIX + "_description";

    // Scenario Name
    private static final String SCENARIONAME_PREFIX = KEY_PREFIX + RuntimeLogAttribute.ScenarioName.getQName();
    public static final String SCENARIONAME_LABEL = SCENARIONAME_PREFIX + "_label";
    public static final String SCENARIONAME_DESCR = SCENARIONAME_PREFIX + "_description";

    // Scenario Version
    private static final String SCENARIOVER_PREFIX = KEY_PREFIX + RuntimeLogAttribute.ScenarioVer.getQName();
    public static final String SCENARIOVER_LABEL = SCENARIOVER_PREFIX + "_label";
    public static final String SCENARIOVER_DESCR = SCENARIOVER_PREFIX + "_description";

    // Load Plan Name
    private static final String LOADPLANNAME_PREFIX = KEY_PREFIX + RuntimeLogAttribute.LoadPlanName.getQName();
    public static final String LOADPLANNAME_LABEL = LOADPLANNAME_PREFIX + "_label";
    public static final String LOADPLANNAME_DESCR = LOADPLANNAME_PREFIX + "_description";

    // Entity Guid
    private static final String ENTITYGUID_PREFIX = KEY_PREFIX + RuntimeLogAttribute.EntityGuid.getQName();
    public static final String ENTITYGUID_LABEL = ENTITYGUID_PREFIX + "_label";
    public static final String ENTITYGUID_DESCR = ENTITYGUID_PREFIX + "_description";

    // Parent Session
    private static final String PARENTSESS_PREFIX = KEY_PREFIX + RuntimeLogAttribute.ParentSess.getQName();
    public static final String PARENTSESS_LABEL = PARENTSESS_PREFIX + "_label";
    public static final String PARENTSESS_DESCR = PARENTSESS_PREFIX + "_description";

    // Session Name
    private static final String SESSNAME_PREFIX = KEY_PREFIX + RuntimeLogAttribute.SessName.getQName();
    public static final String SESSNAME_LABEL = SESSNAME_PREFIX + "_label";
    public static final String SESSNAME_DESCR = SESSNAME_PREFIX + "_description";

    // Session Id
    private static final String SESSID_PREFIX = KEY_PREFIX + RuntimeLogAttribute.SessId.getQName();
    /**
     * The text entered for this key reads Session Number, so the displayed wording follows the
     * bundle row rather than the constant's name.
     */
    public static final String SESSID_LABEL = SESSID_PREFIX + "_label";
    public static final String SESSID_DESCR = SESSID_PREFIX + "_description";

    // Load Plan Exec
    private static final String LOADPLANEXEC_PREFIX = KEY_PREFIX + RuntimeLogAttribute.LoadPlanExec.getQName();
    /**
     * The description row for this attribute documents a composite value written as instance
     * number and run number joined by a slash, for example 12/3 for run 3 of instance 12. This
     * bundle only carries that text and builds no such value.
     */
    public static final String LOADPLANEXEC_LABEL = LOADPLANEXEC_PREFIX + "_label";
    public static final String LOADPLANEXEC_DESCR = LOADPLANEXEC_PREFIX + "_description";

    // Session Step
    private static final String SESSSTEP_PREFIX = KEY_PREFIX + RuntimeLogAttribute.SessStep.getQName();
    /**
     * Its description gives a three-part format: a step with identifier A, name Load and run 2
     * would read A/Load/2 under it.
     */
    public static final String SESSSTEP_LABEL = SESSSTEP_PREFIX + "_label";
    public static final String SESSSTEP_DESCR = SESSSTEP_PREFIX + "_description";

    // Session Task
    private static final String SESSTASK_PREFIX = KEY_PREFIX + RuntimeLogAttribute.SessTask.getQName();
    /**
     * The described format puts a slash after the identifier but joins the several names with
     * commas, as in A/N1,N2,N3.
     */
    public static final String SESSTASK_LABEL = SESSTASK_PREFIX + "_label";
    public static final String SESSTASK_DESCR = SESSTASK_PREFIX + "_description";

    // Load Plan Step
    private static final String LOADPLANSTEP_PREFIX = KEY_PREFIX + RuntimeLogAttribute.LoadPlanStep.getQName();
    public static final String LOADPLANSTEP_LABEL = LOADPLANSTEP_PREFIX + "_label";
    public static final String LOADPLANSTEP_DESCR = LOADPLANSTEP_PREFIX + "_description";

    // Execution Hierarchy
    private static final String EXECHIERARCHY_PREFIX = KEY_PREFIX + RuntimeLogAttribute.ExecHierarchy.getQName();
    /**
     * Its description states that at most three execution numbers appear, with an ellipsis for
     * deeper nesting: under that format a chain 5, 9, 14, 20 would read 5/.../14/20.
     */
    public static final String EXECHIERARCHY_LABEL = EXECHIERARCHY_PREFIX + "_label";
    /**
     * This is the last key pair, so the bundle array below holds 36 rows, two for each of the 18
     * attributes shown.
     */
    public static final String EXECHIERARCHY_DESCR = EXECHIERARCHY_PREFIX + "_description";

    /** Stores the map of key-value pairs */
    private static final Object[][] bundle = new Object[][] {
        {MREPEXTID_LABEL, "Master Repository External Id."},
        {MREPEXTID_DESCR, "Master Repository External Id."},
        {AGENTNAME_LABEL, "Agent Name"},
        {AGENTNAME_DESCR, "The name of the ODI Physical Agent."},
        {EXECPHASE_LABEL, "Execution Phase"},
        {EXECPHASE_DESCR, "The phase of execution of a Scenario, Session or Load Plan."},
        {COMMAND_LABEL, "ODI Command"},
        {COMMAND_DESCR, "The ODI Command sent by the client to the Agent."},
        {ODIUSER_LABEL, "ODI User"},
        {ODIUSER_DESCR, "The ODI user with whose rights the Session / Load Plan is being executed."},
        {WREPNAME_LABEL, "Work Repository Name"},
        {WREPNAME_DESCR, "Name of the ODI Work repository containing the Scenario, Session, Load Plan."},
        {SCENARIONAME_LABEL, "Scenario Name"},
        {SCENARIONAME_DESCR, "The name of the Scenario being run."},
        {SCENARIOVER_LABEL, "Secnario Version"},
        {SCENARIOVER_DESCR, "The version of the Scenario being run."},
        {LOADPLANNAME_LABEL, "Load Plan Name"},
        {LOADPLANNAME_DESCR, "The name of the Load Plan being run."},
        {ENTITYGUID_LABEL, "Entity GUID"},
        {ENTITYGUID_DESCR, "Globally unique identifier for the Scenario or Load Plan being run."},
        {PARENTSESS_LABEL, "Parent Session"},
        {PARENTSESS_DESCR, "The number of the Parent session of the current session."},
        {SESSNAME_LABEL, "Session Name"},
        {SESSNAME_DESCR, "The name of the Session."},
        {SESSID_LABEL, "Session Number"},
        {SESSID_DESCR, "The Session number."},
        {LOADPLANEXEC_LABEL, "Load Plan Execution"},
        {LOADPLANEXEC_DESCR, "A composition of Load Plan Instance number and the Run number, format: <Instance number>/<Run number> ."},
        {SESSSTEP_LABEL, "Session Step"},
        {SESSSTEP_DESCR, "A composition of the Step's fully qualified identifier, name and run number, format: <Fully qualified identifier>/<Name>/<Run number> ."},
        {SESSTASK_LABEL, "Session Task"},
        {SESSTASK_DESCR, "A composition of the task's fully qualified identifier and names, format: <Fully qualified identifier>/<Name1>,<Name2>,<Name3> ."},
        {LOADPLANSTEP_LABEL, "Load Plan Step"},
        {LOADPLANSTEP_DESCR, "Name of the Load Plan Step ."},
        {EXECHIERARCHY_LABEL, "Execution Hierarchy"},
        {EXECHIERARCHY_DESCR, "A delimited sequence of Load Plan Instance numbers and/or Session numbers to indicate the depth of nested executions. A maximum of three execution numbers would be shown. Ellipsis will be used to indicate an execution depth greater than three. Format: <first-number>/.../<parent-number>/<current-number>"},
    };
}
