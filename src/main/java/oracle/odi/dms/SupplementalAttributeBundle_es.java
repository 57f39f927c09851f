/*
 * Supplies Spanish labels and descriptions for a fixed set of runtime log attributes through the
 * standard resource bundle mechanism. Each attribute gets one private prefix, built from the
 * shared "SA_" prefix and the attribute's qualified name. Two public keys come from that prefix by
 * appending "_label" and "_description". A single static table pairs every key with its text, and
 * getContents hands that table to ListResourceBundle, which builds its lookup map from it on first
 * use.
 */
package oracle.odi.dms;

import java.util.ListResourceBundle;

import oracle.odi.dms.OdiDmsUtil.RuntimeLogAttribute;

/**
 * The "_es" suffix is what ResourceBundle.getBundle matches against a Spanish locale when asked
 * for the base name without the suffix. Keys missing here fall through to whatever parent bundle
 * the loader chains in.
 */
public class SupplementalAttributeBundle_es extends ListResourceBundle {

    /**
     * Prefijo de clave para los atributos suplementarios.
     */
    public static final String KEY_PREFIX = "SA_";

    /**
     * Devolver todas las claves y valores de esta fuente de recursos.
     *
     * @return Una matriz de 2 dimensiones Object[][] que contiene las claves y
     *         valores de la fuente de recursos. Cada registro de la matriz
     *         contiene la clave en primera posición y el valor que corresponde
     *         en la segunda.
     */
    @Override
    public Object[][] getContents() {
        // Returns the same static array on every call. ListResourceBundle reads it when it first
        // needs a key and throws NullPointerException if any key or value in it is null, so every
        // key field must already be set when this runs.
        return bundle;
    }

    /**
     * Prefix for the external master repository identifier. If the qualified name were "X", the
     * two keys below would become "SA_X_label" and "SA_X_description". The prefix stays private
     * because only the derived keys are looked up.
     */
    private static final String MREPEXTID_PREFIX =
            KEY_PREFIX + RuntimeLogAttribute.MrepExtId.getQName();
    /**
     * Public so callers can pass the exact key to getString instead of rebuilding the
     * concatenation. The value comes from a method call at class load, so it is not a compile-time
     * constant and is not inlined into other classes.
     */
    public static final String MREPEXTID_LABEL =
            MREPEXTID_PREFIX + "_label";
    /**
     * Description key; in this bundle it maps to the same text as the label.
     */
    public static final String MREPEXTID_DESCR =
            MREPEXTID_PREFIX + "_description";

    /**
     * Agent name keys. Every attribute below follows this same pattern. If two attributes had
     * equal qualified names, their keys would collide, and the later table row would replace the
     * earlier one in the lookup map.
     */
    private static final String AGENTNAME_PREFIX =
            KEY_PREFIX + RuntimeLogAttribute.AgentName.getQName();
    public static final String AGENTNAME_LABEL =
            AGENTNAME_PREFIX + "_label";
    public static final String AGENTNAME_DESCR =
            AGENTNAME_PREFIX + "_description";

    /**
     * Execution phase keys; the description covers scenarios, sessions and load plans alike.
     */
    private static final String EXECPHASE_PREFIX =
            KEY_PREFIX + RuntimeLogAttribute.ExecPhase.getQName();
    public static final String EXECPHASE_LABEL =
            EXECPHASE_PREFIX + "_label";
    public static final String EXECPHASE_DESCR =
            EXECPHASE_PREFIX + "_description";

    /**
     * Command keys, for the command a client sends to the agent.
     */
    private static final String COMMAND_PREFIX =
            KEY_PREFIX + RuntimeLogAttribute.Command.getQName();
    public static final String COMMAND_LABEL =
            COMMAND_PREFIX + "_label";
    public static final String COMMAND_DESCR =
            COMMAND_PREFIX + "_description";

    /**
     * User keys, for the user whose rights the session or load plan runs under.
     */
    private static final String ODIUSER_PREFIX =
            KEY_PREFIX + RuntimeLogAttribute.OdiUser.getQName();
    public static final String ODIUSER_LABEL =
            ODIUSER_PREFIX + "_label";
    public static final String ODIUSER_DESCR =
            ODIUSER_PREFIX + "_description";

    /**
     * Work repository name keys, for the repository holding the running scenario, session or load
     * plan.
     */
    private static final String WREPNAME_PREFIX =
            KEY_PREFIX + RuntimeLogAttribute.WrepName.getQName();
    public static final String WREPNAME_LABEL =
            WREPNAME_PREFIX + "_label";
    public static final String WREPNAME_DESCR =
            WREPNAME_PREFIX + "_description";

    /**
     * Scenario name keys, paired with the version keys that follow.
     */
    private static final String SCENARIONAME_PREFIX =
            KEY_PREFIX + RuntimeLogAttribute.ScenarioName.getQName();
    public static final String SCENARIONAME_LABEL =
            SCENARIONAME_PREFIX + "_label";
    public static final String SCENARIONAME_DESCR =
            SCENARIONAME_PREFIX + "_description";

    /**
     * Scenario version keys.
     */
    private static final String SCENARIOVER_PREFIX =
            KEY_PREFIX + RuntimeLogAttribute.ScenarioVer.getQName();
    public static final String SCENARIOVER_LABEL =
            SCENARIOVER_PREFIX + "_label";
    public static final String SCENARIOVER_DESCR =
            SCENARIOVER_PREFIX + "_description";

    /**
     * Load plan name keys.
     */
    private static final String LOADPLANNAME_PREFIX =
            KEY_PREFIX + RuntimeLogAttribute.LoadPlanName.getQName();
    public static final String LOADPLANNAME_LABEL =
            LOADPLANNAME_PREFIX + "_label";
    public static final String LOADPLANNAME_DESCR =
            LOADPLANNAME_PREFIX + "_description";

    /**
     * Entity GUID keys, for the global unique identifier of the running scenario or load plan.
     */
    private static final String ENTITYGUID_PREFIX =
            KEY_PREFIX + RuntimeLogAttribute.EntityGuid.getQName();
    public static final String ENTITYGUID_LABEL =
            ENTITYGUID_PREFIX + "_label";
    public static final String ENTITYGUID_DESCR =
            ENTITYGUID_PREFIX + "_description";

    /**
     * Parent session keys, for the number of the session that started the current one.
     */
    private static final String PARENTSESS_PREFIX =
            KEY_PREFIX + RuntimeLogAttribute.ParentSess.getQName();
    public static final String PARENTSESS_LABEL =
            PARENTSESS_PREFIX + "_label";
    public static final String PARENTSESS_DESCR =
            PARENTSESS_PREFIX + "_description";

    /**
     * Session name keys.
     */
    private static final String SESSNAME_PREFIX =
            KEY_PREFIX + RuntimeLogAttribute.SessName.getQName();
    public static final String SESSNAME_LABEL =
            SESSNAME_PREFIX + "_label";
    public static final String SESSNAME_DESCR =
            SESSNAME_PREFIX + "_description";

    /**
     * Session number keys.
     */
    private static final String SESSID_PREFIX =
            KEY_PREFIX + RuntimeLogAttribute.SessId.getQName();
    public static final String SESSID_LABEL =
            SESSID_PREFIX + "_label";
    public static final String SESSID_DESCR =
            SESSID_PREFIX + "_description";

    /**
     * Load plan execution keys. The description documents a value of instance number and execution
     * number joined by a slash, for example "12/3" for instance 12, execution 3.
     */
    private static final String LOADPLANEXEC_PREFIX =
            KEY_PREFIX + RuntimeLogAttribute.LoadPlanExec.getQName();
    public static final String LOADPLANEXEC_LABEL =
            LOADPLANEXEC_PREFIX + "_label";
    public static final String LOADPLANEXEC_DESCR =
            LOADPLANEXEC_PREFIX + "_description";

    /**
     * Session step keys. The description documents a value of identifier, name and execution
     * number separated by slashes.
     */
    private static final String SESSSTEP_PREFIX =
            KEY_PREFIX + RuntimeLogAttribute.SessStep.getQName();
    public static final String SESSSTEP_LABEL =
            SESSSTEP_PREFIX + "_label";
    public static final String SESSSTEP_DESCR =
            SESSSTEP_PREFIX + "_description";

    /**
     * Session task keys. The description documents an identifier, a slash, then task names
     * separated by commas.
     */
    private static final String SESSTASK_PREFIX =
            KEY_PREFIX + RuntimeLogAttribute.SessTask.getQName();
    public static final String SESSTASK_LABEL =
            SESSTASK_PREFIX + "_label";
    public static final String SESSTASK_DESCR =
            SESSTASK_PREFIX + "_description";

    /**
     * Load plan step keys; the description names only the step, with no composite format.
     */
    private static final String LOADPLANSTEP_PREFIX =
            KEY_PREFIX + RuntimeLogAttribute.LoadPlanStep.getQName();
    public static final String LOADPLANSTEP_LABEL =
            LOADPLANSTEP_PREFIX + "_label";
    public static final String LOADPLANSTEP_DESCR =
            LOADPLANSTEP_PREFIX + "_description";

    /**
     * Execution hierarchy keys. The description documents at most three numbers, with an ellipsis
     * marking deeper nesting. A chain of five nested executions numbered 1 to 5 would read
     * "1/.../4/5": first, ellipsis, parent, current.
     */
    private static final String EXECHIERARCHY_PREFIX = 
            KEY_PREFIX + RuntimeLogAttribute.ExecHierarchy.getQName();
    /**
     * These are the last key fields initialized before the table. Static fields are initialized in
     * textual order, so moving the table above any key field would store a null key and make the
     * first lookup throw.
     */
    public final static String EXECHIERARCHY_LABEL =
            EXECHIERARCHY_PREFIX + "_label";
    /**
     * The bundle returns this long text unchanged from getString; it applies no formatting or
     * placeholder substitution itself.
     */
    public final static String EXECHIERARCHY_DESCR = 
            EXECHIERARCHY_PREFIX + "_description";

    /**
     * Matriz de 2 dimensiones de pares clave/valor: la clave en primera
     * posición y el texto traducido en la segunda.
     */
    private static final Object[][] bundle =
            {{MREPEXTID_LABEL,
                    "Identificador de Repositorio Maestro Externo"},
                    {MREPEXTID_DESCR,
                            "Identificador de Repositorio Maestro Externo"},
                    {AGENTNAME_LABEL,
                            "Nombre del Agente"},
                    {AGENTNAME_DESCR,
                            "Nombre del agente físico de ODI."},
                    {EXECPHASE_LABEL,
                            "Fase de Ejecución"},
                    {EXECPHASE_DESCR,
                            "Fase de ejecución de un caso, sesión o plan de carga."},
                    {COMMAND_LABEL,
                            "Comando de ODI"},
                    {COMMAND_DESCR,
                            "Comando de ODI enviado por el cliente al agente."},
                    {ODIUSER_LABEL,
                            "Usuario de ODI"},
                    {ODIUSER_DESCR,
                            "Usuario de ODI con cuyos derechos de ejecuta la sesión/plan de carga."},
                    {WREPNAME_LABEL,
                            "Nombre del Repositorio de Trabajo"},
                    {WREPNAME_DESCR,
                            "Nombre del repositorio de trabajo de ODI que contiene el caso, sesión o plan de carga."},
                    {SCENARIONAME_LABEL,
                            "Nombre del Caso"},
                    {SCENARIONAME_DESCR,
                            "Nombre del caso que se está ejecutando."},
                    {SCENARIOVER_LABEL,
                            "Versión del Caso"},
                    {SCENARIOVER_DESCR,
                            "Versión del caso que se está ejecutando."},
                    {LOADPLANNAME_LABEL,
                            "Nombre de Plan de Carga"},
                    {LOADPLANNAME_DESCR,
                            "Nombre del plan de carga que se está ejecutando."},
                    {ENTITYGUID_LABEL,
                            "GUID de Entidad"},
                    {ENTITYGUID_DESCR,
                            "Identificador único global del caso o plan de carga que se está ejecutando."},
                    {PARENTSESS_LABEL,
                            "Sesión Principal"},
                    {PARENTSESS_DESCR,
                            "Número de la sesión principal de la sesión actual."},
                    {SESSNAME_LABEL,
                            "Nombre de Sesión"},
                    {SESSNAME_DESCR,
                            "Nombre de la sesión."},
                    {SESSID_LABEL,
                            "Número de Sesión"},
                    {SESSID_DESCR,
                            "Nombre de sesión."},
                    {LOADPLANEXEC_LABEL,
                            "Ejecución de Plan de Carga"},
                    {LOADPLANEXEC_DESCR,
                            "Composición del número de instancia del plan de carga y el número de ejecución, con el formato: <Número de instancia>/<Número de ejecución>."},
                    {SESSSTEP_LABEL,
                            "Paso de Sesión"},
                    {SESSSTEP_DESCR,
                            "Composición del identificador totalmente cualificado, nombre y número de ejecución del paso, con el formato: <Identificador totalmente cualificado>/<Nombre>/<Número de ejecución>."},
                    {SESSTASK_LABEL,
                            "Tarea de Sesión"},
                    {SESSTASK_DESCR,
                            "Composición del identificador totalmente cualificado y nombres de la tarea, con el formato: <Identificador totalmente cualificado>/<Nombre1>,<Nombre2>,<Nombre3>."},
                    {LOADPLANSTEP_LABEL,
                            "Paso de Plan de Carga"},
                    {LOADPLANSTEP_DESCR,
                            "Nombre del paso del plan de carga."},
                    {EXECHIERARCHY_LABEL,
                            "Jerarquía de Ejecución"},
                    {EXECHIERARCHY_DESCR,
                            "Secuencia delimitada de números de instancia y/o números de sesión de plan de carga para indicar la profundidad de las ejecuciones anidadas. Se mostrará un máximo de tres números de ejecución. Se utilizarán puntos suspensivos para indicar una profundidad de ejecución mayor que tres. Formato: <primer-número>/.../<número-principal>/<número-actual>"}};

}
