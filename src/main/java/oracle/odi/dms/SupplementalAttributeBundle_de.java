/*
 * Supplies the German text for the same supplemental-attribute keys as
 * SupplementalAttributeBundle, building them the same way from its own KEY_PREFIX and each
 * RuntimeLogAttribute's qualified name. Under the standard ResourceBundle naming rule, getBundle
 * for a German locale picks this _de class and uses the base bundle as its parent. A key found
 * here wins, and a key missing here falls back to the English text. That works only while each key
 * string here equals the base class's string exactly, so KEY_PREFIX and the suffixes must stay in
 * step with the base. getContents hands the static German table to ListResourceBundle, which loads
 * it into its lookup map on first use.
 */
package oracle.odi.dms;

import java.util.ListResourceBundle;

import oracle.odi.dms.OdiDmsUtil.RuntimeLogAttribute;

/**
 * A resource bundle for the supplemental attributes which can be included
 * while generating DMS metrics
 */
public class SupplementalAttributeBundle_de extends ListResourceBundle
{
    /** Common prefix to all supplementary metric lookups */
    public static final String KEY_PREFIX = "SA_";

    /**
     * ListResourceBundle calls this to fill its map. As in the base class, a null row element
     * throws NullPointerException and a repeated key keeps the last value.
     */
    @Override
    public Object[][] getContents() {
        // Returns the static array itself, shared by each instance of this class.
        return bundle;
    }

    // MasterRepoExtId
    private static final String MREPEXTID_PREFIX = KEY_PREFIX + RuntimeLogAttribute.MrepExtId.getQName();
    /**
     * This string must match MREPEXTID_LABEL in the base class character for character, which
     * holds while both use "SA_", the same getQName() result and the same suffix. On a mismatch, a
     * lookup with the base key would miss this German row and return the English text from the
     * parent instead.
     */
    public static final String MREPEXTID_LABEL = MREPEXTID_PREFIX + "_label";
    /**
     * As in the base class, these keys are set during class initialization before bundle below,
     * because they come from a method call and are not compile-time constants; placing bundle
     * above them would leave null keys in its rows.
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
     * The German label for this key reads Sessionnummer, matching the base row's Session Number
     * wording rather than the constant's name.
     */
    public static final String SESSID_LABEL = SESSID_PREFIX + "_label";
    public static final String SESSID_DESCR = SESSID_PREFIX + "_description";

    // Load Plan Exec
    private static final String LOADPLANEXEC_PREFIX = KEY_PREFIX + RuntimeLogAttribute.LoadPlanExec.getQName();
    /**
     * The German description keeps the English placeholder names in its format, <Instance
     * number>/<Run number>, so a value such as 12/3 is described the same way in both bundles.
     */
    public static final String LOADPLANEXEC_LABEL = LOADPLANEXEC_PREFIX + "_label";
    public static final String LOADPLANEXEC_DESCR = LOADPLANEXEC_PREFIX + "_description";

    // Session Step
    private static final String SESSSTEP_PREFIX = KEY_PREFIX + RuntimeLogAttribute.SessStep.getQName();
    /**
     * Here too the format part stays in English, identifier/name/run number, so a step A named
     * Load on run 2 reads A/Load/2 under it.
     */
    public static final String SESSSTEP_LABEL = SESSSTEP_PREFIX + "_label";
    public static final String SESSSTEP_DESCR = SESSSTEP_PREFIX + "_description";

    // Session Task
    private static final String SESSTASK_PREFIX = KEY_PREFIX + RuntimeLogAttribute.SessTask.getQName();
    /**
     * The described format joins the identifier with a slash and the names with commas, as in
     * A/N1,N2,N3.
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
     * Its description caps the shown execution numbers at three and marks deeper nesting with an
     * ellipsis: under the stated format a chain 5, 9, 14, 20 reads 5/.../14/20.
     */
    public static final String EXECHIERARCHY_LABEL = EXECHIERARCHY_PREFIX + "_label";
    /**
     * The last key pair; the array below holds 36 rows, the same keys as the base bundle.
     */
    public static final String EXECHIERARCHY_DESCR = EXECHIERARCHY_PREFIX + "_description";

    /** Stores the map of key-value pairs */
    private static final Object[][] bundle = new Object[][] {
        {MREPEXTID_LABEL, "Externe ID des Master-Repositorys."},
        {MREPEXTID_DESCR, "Externe ID des Master-Repositorys."},
        {AGENTNAME_LABEL, "Agent-Name"},
        {AGENTNAME_DESCR, "Der Name des physischen ODI-Agent."},
        {EXECPHASE_LABEL, "Ausführungsphase"},
        {EXECPHASE_DESCR, "Die Phase der Ausführung eines Szenarios, Ladeplans oder einer Session."},
        {COMMAND_LABEL, "ODI-Befehl"},
        {COMMAND_DESCR, "Der vom Client an den Agent gesendete ODI-Befehl."},
        {ODIUSER_LABEL, "ODI-Benutzer"},
        {ODIUSER_DESCR, "Der ODI-Benutzer, mit dessen Rechten die Session/der Ladeplan ausgeführt wird."},
        {WREPNAME_LABEL, "Arbeits-Repository-Name"},
        {WREPNAME_DESCR, "Name des ODI-Arbeits-Repositorys mit dem Szenario, Ladeplan oder der Session."},
        {SCENARIONAME_LABEL, "Szenarioname"},
        {SCENARIONAME_DESCR, "Der Name des ausgeführten Szenarios."},
        {SCENARIOVER_LABEL, "Szenarioversion"},
        {SCENARIOVER_DESCR, "Die Version des ausgeführten Szenarios."},
        {LOADPLANNAME_LABEL, "Name des Ladeplans"},
        {LOADPLANNAME_DESCR, "Der Name des ausgeführten Ladeplanes."},
        {ENTITYGUID_LABEL, "Entity-GUID"},
        {ENTITYGUID_DESCR, "Global eindeutige ID des ausgeführten Szenarios oder Ladeplanes."},
        {PARENTSESS_LABEL, "Übergeordnete Session"},
        {PARENTSESS_DESCR, "Die Nummer der übergeordneten Session der aktuellen Session."},
        {SESSNAME_LABEL, "Sessionname"},
        {SESSNAME_DESCR, "Der Name der Session."},
        {SESSID_LABEL, "Sessionnummer"},
        {SESSID_DESCR, "Die Sessionnummer."},
        {LOADPLANEXEC_LABEL, "Ausführung des Ladeplans"},
        {LOADPLANEXEC_DESCR, "Eine Kombination aus der Nummer der Ladeplaninstanz und der Ausführungsnummer im Format <Instance number>/<Run number>."},
        {SESSSTEP_LABEL, "Sessionschritt"},
        {SESSSTEP_DESCR, "Eine Kombination aus der vollqualifizierten ID, dem Namen und der Ausführungsnummer des Schrittes im Format <Fully qualified identifier>/<Name>/<Run number>."},
        {SESSTASK_LABEL, "Sessionaufgabe"},
        {SESSTASK_DESCR, "Eine Kombination aus der vollqualifizierten ID und dem Namen der Aufgabe im Format <Fully qualified identifier>/<Name1>,<Name2>,<Name3>."},
        {LOADPLANSTEP_LABEL, "Ladeplanschritt"},
        {LOADPLANSTEP_DESCR, "Name des Ladeplanschrittes."},
        {EXECHIERARCHY_LABEL, "Ausführungshierarchie"},
        {EXECHIERARCHY_DESCR, "Eine getrennte Abfolge von Ladeplaninstanz- und/oder Sessionnummern zur Angabe der Tiefe verschachtelter Ausführungen. Maximal drei Ausführungsnummern werden angezeigt, eine größere Ausführungstiefe wird durch eine Ellipse gekennzeichnet. Format: <first-number>/.../<parent-number>/<current-number>"},
    };
}
