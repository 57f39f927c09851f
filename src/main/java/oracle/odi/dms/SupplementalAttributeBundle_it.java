/*
 * Supplies Italian labels and descriptions for a fixed set of runtime log attributes through the
 * standard ResourceBundle mechanism. For each attribute, a private prefix joins KEY_PREFIX to the
 * value of that attribute's getQName() call in OdiDmsUtil.RuntimeLogAttribute. Two public keys are
 * then made from that prefix by adding "_label" and "_description". The bundle array pairs every
 * public key with its Italian text, and getContents passes that array to ListResourceBundle, which
 * builds its lookup from it. Callers pass the public key constants to getString on the bundle
 * loaded for an Italian locale.
 */
package oracle.odi.dms;

import java.util.ListResourceBundle;

/**
 * 补充属性的资源束 (ITALIAN).
 */
public class SupplementalAttributeBundle_it extends ListResourceBundle
{

    /**
     * Shared start of every key in this bundle: if an attribute's getQName() yields q, its keys
     * become SA_q_label and SA_q_description, so editing this string renames all thirty-six keys
     * together.
     */
    public static final String KEY_PREFIX = "SA_";

    /**
     * ListResourceBundle calls this when it first needs its lookup table, reading each inner array
     * as a key at index 0 and a value at index 1.
     */
    @Override
    public Object[][] getContents()
    {
        // Returns the shared static array itself rather than a copy, so its rows must not be
        // modified by any caller.
        return bundle;
    }
    
    // 主存储外部 ID
    private static final String MREPEXTID_PREFIX = KEY_PREFIX + OdiDmsUtil.RuntimeLogAttribute.MrepExtId.getQName(); //$NON-NLS-1$

    /**
     * Key for the short display label of the master repository external ID attribute; it is public
     * so that callers can pass it straight to getString.
     */
    public static final String MREPEXTID_LABEL = MREPEXTID_PREFIX + "_label"; //$NON-NLS-1$

    /**
     * Key for the longer description of the same attribute; it differs from the label key only in
     * its suffix, so both keys hang off one prefix.
     */
    public static final String MREPEXTID_DESCR = MREPEXTID_PREFIX + "_description"; //$NON-NLS-1$

    // 物理代理名称
    private static final String AGENTNAME_PREFIX = KEY_PREFIX + OdiDmsUtil.RuntimeLogAttribute.AgentName.getQName(); //$NON-NLS-1$

    /**
     * Label and description keys for the agent name; the Italian description below names it as the
     * ODI physical agent.
     */
    public static final String AGENTNAME_LABEL = AGENTNAME_PREFIX + "_label"; //$NON-NLS-1$

    public static final String AGENTNAME_DESCR = AGENTNAME_PREFIX + "_description"; //$NON-NLS-1$

    // 执行阶段
    private static final String EXECPHASE_PREFIX = KEY_PREFIX + OdiDmsUtil.RuntimeLogAttribute.ExecPhase.getQName(); //$NON-NLS-1$

    /**
     * A single key pair serves the execution phase of scenarios, sessions and load plans alike, as
     * the description text says.
     */
    public static final String EXECPHASE_LABEL = EXECPHASE_PREFIX + "_label"; //$NON-NLS-1$

    public static final String EXECPHASE_DESCR = EXECPHASE_PREFIX + "_description"; //$NON-NLS-1$

    // ODI 命令
    private static final String COMMAND_PREFIX = KEY_PREFIX + OdiDmsUtil.RuntimeLogAttribute.Command.getQName(); //$NON-NLS-1$

    public static final String COMMAND_LABEL = COMMAND_PREFIX + "_label"; //$NON-NLS-1$

    public static final String COMMAND_DESCR = COMMAND_PREFIX + "_description"; //$NON-NLS-1$

    // ODI 用户
    private static final String ODIUSER_PREFIX = KEY_PREFIX + OdiDmsUtil.RuntimeLogAttribute.OdiUser.getQName(); //$NON-NLS-1$

    public static final String ODIUSER_LABEL = ODIUSER_PREFIX + "_label"; //$NON-NLS-1$

    public static final String ODIUSER_DESCR = ODIUSER_PREFIX + "_description"; //$NON-NLS-1$

    // 工作存储名称
    private static final String WREPNAME_PREFIX = KEY_PREFIX + OdiDmsUtil.RuntimeLogAttribute.WrepName.getQName(); //$NON-NLS-1$

    public static final String WREPNAME_LABEL = WREPNAME_PREFIX + "_label"; //$NON-NLS-1$

    public static final String WREPNAME_DESCR = WREPNAME_PREFIX + "_description"; //$NON-NLS-1$

    // 方案名称
    private static final String SCENARIONAME_PREFIX = KEY_PREFIX + OdiDmsUtil.RuntimeLogAttribute.ScenarioName.getQName(); //$NON-NLS-1$

    public static final String SCENARIONAME_LABEL = SCENARIONAME_PREFIX + "_label"; //$NON-NLS-1$

    public static final String SCENARIONAME_DESCR = SCENARIONAME_PREFIX + "_description"; //$NON-NLS-1$

    // 方案版本
    private static final String SCENARIOVER_PREFIX = KEY_PREFIX + OdiDmsUtil.RuntimeLogAttribute.ScenarioVer.getQName(); //$NON-NLS-1$

    public static final String SCENARIOVER_LABEL = SCENARIOVER_PREFIX + "_label"; //$NON-NLS-1$

    public static final String SCENARIOVER_DESCR = SCENARIOVER_PREFIX + "_description"; //$NON-NLS-1$

    // 载入计划名称
    private static final String LOADPLANNAME_PREFIX = KEY_PREFIX + OdiDmsUtil.RuntimeLogAttribute.LoadPlanName.getQName(); //$NON-NLS-1$

    public static final String LOADPLANNAME_LABEL = LOADPLANNAME_PREFIX + "_label"; //$NON-NLS-1$

    public static final String LOADPLANNAME_DESCR = LOADPLANNAME_PREFIX + "_description"; //$NON-NLS-1$

    // 实体 GUID
    private static final String ENTITYGUID_PREFIX = KEY_PREFIX + OdiDmsUtil.RuntimeLogAttribute.EntityGuid.getQName(); //$NON-NLS-1$

    public static final String ENTITYGUID_LABEL = ENTITYGUID_PREFIX + "_label"; //$NON-NLS-1$

    public static final String ENTITYGUID_DESCR = ENTITYGUID_PREFIX + "_description"; //$NON-NLS-1$

    // 父会节
    private static final String PARENTSESS_PREFIX = KEY_PREFIX + OdiDmsUtil.RuntimeLogAttribute.ParentSess.getQName(); //$NON-NLS-1$

    /**
     * Key for the parent session; its description says the value is the number of the current
     * session's parent session.
     */
    public static final String PARENTSESS_LABEL = PARENTSESS_PREFIX + "_label"; //$NON-NLS-1$

    public static final String PARENTSESS_DESCR = PARENTSESS_PREFIX + "_description"; //$NON-NLS-1$

    // 会节名称
    private static final String SESSNAME_PREFIX = KEY_PREFIX + OdiDmsUtil.RuntimeLogAttribute.SessName.getQName(); //$NON-NLS-1$

    public static final String SESSNAME_LABEL = SESSNAME_PREFIX + "_label"; //$NON-NLS-1$

    public static final String SESSNAME_DESCR = SESSNAME_PREFIX + "_description"; //$NON-NLS-1$

    // 会节编号
    private static final String SESSID_PREFIX = KEY_PREFIX + OdiDmsUtil.RuntimeLogAttribute.SessId.getQName(); //$NON-NLS-1$

    /**
     * Session number key; it is kept separate from SESSNAME_LABEL, so a display can show the
     * session's number and its name side by side.
     */
    public static final String SESSID_LABEL = SESSID_PREFIX + "_label"; //$NON-NLS-1$

    public static final String SESSID_DESCR = SESSID_PREFIX + "_description"; //$NON-NLS-1$

    // 载入计划执行
    private static final String LOADPLANEXEC_PREFIX = KEY_PREFIX + OdiDmsUtil.RuntimeLogAttribute.LoadPlanExec.getQName(); //$NON-NLS-1$

    /**
     * The description under this key says the value reads as instance number and run number joined
     * by a slash; this class only stores that wording and never builds such values.
     */
    public static final String LOADPLANEXEC_LABEL = LOADPLANEXEC_PREFIX + "_label"; //$NON-NLS-1$

    public static final String LOADPLANEXEC_DESCR = LOADPLANEXEC_PREFIX + "_description"; //$NON-NLS-1$

    // 会节步骤
    private static final String SESSSTEP_PREFIX = KEY_PREFIX + OdiDmsUtil.RuntimeLogAttribute.SessStep.getQName(); //$NON-NLS-1$

    /**
     * Like the load plan execution entry, this description gives a slash-separated format, here
     * the qualified identifier, the step name and the run number.
     */
    public static final String SESSSTEP_LABEL = SESSSTEP_PREFIX + "_label"; //$NON-NLS-1$

    public static final String SESSSTEP_DESCR = SESSSTEP_PREFIX + "_description"; //$NON-NLS-1$

    // 会节任务
    private static final String SESSTASK_PREFIX = KEY_PREFIX + OdiDmsUtil.RuntimeLogAttribute.SessTask.getQName(); //$NON-NLS-1$

    /**
     * The description under this key gives a format in which the task names after the slash are
     * separated by commas.
     */
    public static final String SESSTASK_LABEL = SESSTASK_PREFIX + "_label"; //$NON-NLS-1$

    public static final String SESSTASK_DESCR = SESSTASK_PREFIX + "_description"; //$NON-NLS-1$

    // 载入计划步骤
    private static final String LOADPLANSTEP_PREFIX = KEY_PREFIX + OdiDmsUtil.RuntimeLogAttribute.LoadPlanStep.getQName(); //$NON-NLS-1$

    public static final String LOADPLANSTEP_LABEL = LOADPLANSTEP_PREFIX + "_label"; //$NON-NLS-1$

    public static final String LOADPLANSTEP_DESCR = LOADPLANSTEP_PREFIX + "_description"; //$NON-NLS-1$

    // 执行层次
    private static final String EXECHIERARCHY_PREFIX = KEY_PREFIX
            + OdiDmsUtil.RuntimeLogAttribute.ExecHierarchy.getQName(); // $NON-NLS-1$

    /**
     * The prefix for this attribute is split across two lines but follows the same KEY_PREFIX plus
     * getQName() rule as every other prefix.
     */
    public static final String EXECHIERARCHY_LABEL = EXECHIERARCHY_PREFIX + "_label"; //$NON-NLS-1$

    /**
     * Its description says at most three execution numbers are shown, with an ellipsis when
     * nesting is deeper; for example, a depth of five would show the first number, the ellipsis,
     * then the parent and current numbers.
     */
    public static final String EXECHIERARCHY_DESCR = EXECHIERARCHY_PREFIX + "_description"; //$NON-NLS-1$

    /**
     * Must stay below every key constant: the prefixes call getQName(), so they are not
     * compile-time constants and are assigned in textual order during class initialization, and an
     * array placed earlier would hold null keys, which ListResourceBundle rejects with a
     * NullPointerException. Accented letters in the values are written as Unicode escapes, so the
     * source file stays ASCII.
     */
    private static final Object[][] bundle =
    
    {
    { MREPEXTID_LABEL, "ID esterno repository master" }, //$NON-NLS-1$
            { MREPEXTID_DESCR, "L'ID esterno del repository master."
                    }, //$NON-NLS-1$
            { AGENTNAME_LABEL, "Nome agente" }, //$NON-NLS-1$
            { AGENTNAME_DESCR, "Il nome dell'agente fisico ODI."
                    }, //$NON-NLS-1$
            { EXECPHASE_LABEL, "Fase di esecuzione" }, //$NON-NLS-1$
            { EXECPHASE_DESCR,
                    "La fase di esecuzione di uno scenario, di una sessione o di un piano di caricamento."
                    }, //$NON-NLS-1$
            { COMMAND_LABEL, "Comando ODI" }, //$NON-NLS-1$
            { COMMAND_DESCR, "Il comando ODI inviato dal client all'agente."
                    }, //$NON-NLS-1$
            { ODIUSER_LABEL, "Utente ODI" }, //$NON-NLS-1$
            { ODIUSER_DESCR,
                    "L'utente ODI assegnatario dei diritti usati per l'esecuzione della sessione o del piano di caricamento."
                    }, //$NON-NLS-1$
            { WREPNAME_LABEL, "Nome repository di lavoro" }, //$NON-NLS-1$
            { WREPNAME_DESCR,
                    "Il nome del repository di lavoro ODI che contiene lo scenario, la sessione e il piano di caricamento."
                    }, //$NON-NLS-1$
            { SCENARIONAME_LABEL, "Nome scenario" }, //$NON-NLS-1$
            { SCENARIONAME_DESCR, "Il nome dello scenario in fase di esecuzione."
                    }, //$NON-NLS-1$
            { SCENARIOVER_LABEL, "Versione scenario" }, //$NON-NLS-1$
            { SCENARIOVER_DESCR, "La versione dello scenario in fase di esecuzione."
                    }, //$NON-NLS-1$
            { LOADPLANNAME_LABEL, "Nome piano di caricamento" }, //$NON-NLS-1$
            { LOADPLANNAME_DESCR, "Il nome del piano di caricamento in fase di esecuzione."
                    }, //$NON-NLS-1$
            { ENTITYGUID_LABEL, "GUID entit\u00e0" }, //$NON-NLS-1$
            { ENTITYGUID_DESCR,
                    "L'identificativo univoco globale per lo scenario o il piano di caricamento in fase di esecuzione."
                    }, //$NON-NLS-1$
            { PARENTSESS_LABEL, "Sessione padre" }, //$NON-NLS-1$
            { PARENTSESS_DESCR, "Il numero della sessione padre della sessione corrente."
                    }, //$NON-NLS-1$
            { SESSNAME_LABEL, "Nome sessione" }, //$NON-NLS-1$
            { SESSNAME_DESCR, "Il nome della sessione."
                    }, //$NON-NLS-1$
            { SESSID_LABEL, "Numero sessione" }, //$NON-NLS-1$
            { SESSID_DESCR, "Il numero della sessione."
                    }, //$NON-NLS-1$
            { LOADPLANEXEC_LABEL, "Esecuzione piano di caricamento" }, //$NON-NLS-1$
            { LOADPLANEXEC_DESCR,
                    "Combinazione costituita dal numero dell'istanza del piano di caricamento e delle numero dell'esecuzione con il formato seguente: <numero istanza>/<numero esecuzione>."
                    }, //$NON-NLS-1$
            { SESSSTEP_LABEL, "Passo sessione" }, //$NON-NLS-1$
            { SESSSTEP_DESCR,
                    "Combinazione costituita dall'identificativo completamente qualificato, dal nome e dal numero di esecuzione del passo con il formato seguente: <identificativo completamente qualificato>/<nome>/<numero esecuzione>."
                    }, //$NON-NLS-1$
            { SESSTASK_LABEL, "Task sessione" }, //$NON-NLS-1$
            { SESSTASK_DESCR, "Combinazione costituita dall'identificativo completamente qualificato e da nomi di task con il formato seguente: <identificativo completamente qualificato>/<nome1>,<nome2>,<nome3>."
                    }, //$NON-NLS-1$
            { LOADPLANSTEP_LABEL, "Passo piano di caricamento" }, //$NON-NLS-1$
            { LOADPLANSTEP_DESCR,
                    "Il nome del passo del piano di caricamento."
                    }, //$NON-NLS-1$
            { EXECHIERARCHY_LABEL, "Gerarchia esecuzione" }, //$NON-NLS-1$
            { EXECHIERARCHY_DESCR,
                    "Sequenza delimitata di numeri di istanze del piano di caricamento e/o di numeri di sessione per indicare la profondit\u00e0 delle esecuzioni nidificate. Vengono mostrati tre numeri di esecuzione al massimo. L'ellissi viene usata per indicare una profondit\u00e0 delle esecuzioni maggiore di tre. Formato: <primo-numero>/.../<numero-padre>/<numero-corrente>"
                    } //$NON-NLS-1$
    };

}
