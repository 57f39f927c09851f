/*
 * Supplies Brazilian Portuguese display text for the supplemental runtime-log attributes as a Java
 * resource bundle. Each attribute contributes two keys built from one private prefix, "SA_" plus
 * the attribute's qualified name from RuntimeLogAttribute, followed by "_label" or "_description".
 * The public key constants let callers fetch an entry without rebuilding the key string, and
 * getContents hands the static key/text table to the ListResourceBundle machinery. The key
 * constants are computed during class initialization, so they must be set before the table that
 * refers to them.
 */
package oracle.odi.dms;

import java.util.ListResourceBundle;

import oracle.odi.dms.OdiDmsUtil.RuntimeLogAttribute;

/**
 * The "_pt_BR" locale suffix in the class name is what lets ResourceBundle.getBundle pick this
 * class for the Brazilian Portuguese locale, so the suffix has to stay when the class is moved or
 * renamed.
 */
public class SupplementalAttributeBundle_pt_BR extends ListResourceBundle {
    /**
     * Prepended to every attribute key. For example, an attribute whose qualified name were "X"
     * would get the keys "SA_X_label" and "SA_X_description".
     */
    public static final String KEY_PREFIX = "SA_";

    /**
     * ResourceBundle.getBundle creates bundle classes reflectively through a public no-argument
     * constructor, so this one must remain public and take no parameters.
     */
    public SupplementalAttributeBundle_pt_BR() {
        super();
    }

    /**
     * Returns the static table itself rather than a copy. ListResourceBundle reads it when it
     * first builds its lookup, and a null key or value in it makes that load fail with a
     * NullPointerException.
     */
    public Object[][] getContents() {
        return bundle;
    }

    /**
     * Each attribute follows the same three-line pattern: a private prefix joining KEY_PREFIX with
     * the attribute's qualified name, then public label and description keys derived from that
     * prefix. These are not compile-time constants, because getQName runs during class
     * initialization, so their values come from RuntimeLogAttribute at that moment.
     */
    private static final String MREPEXTID_PREFIX = KEY_PREFIX + RuntimeLogAttribute.MrepExtId.getQName();
    public static final String MREPEXTID_LABEL = MREPEXTID_PREFIX + "_label"; //NOI18N
    public static final String MREPEXTID_DESCR = MREPEXTID_PREFIX + "_description"; // NOI18N
    private static final String AGENTNAME_PREFIX = KEY_PREFIX + RuntimeLogAttribute.AgentName.getQName();
    public static final String AGENTNAME_LABEL = AGENTNAME_PREFIX + "_label"; //NOI18N
    public static final String AGENTNAME_DESCR = AGENTNAME_PREFIX + "_description"; // NOI18N
    private static final String EXECPHASE_PREFIX = KEY_PREFIX + RuntimeLogAttribute.ExecPhase.getQName();
    public static final String EXECPHASE_LABEL = EXECPHASE_PREFIX + "_label"; //NOI18N
    public static final String EXECPHASE_DESCR = EXECPHASE_PREFIX + "_description"; // NOI18N
    private static final String COMMAND_PREFIX = KEY_PREFIX + RuntimeLogAttribute.Command.getQName();
    public static final String COMMAND_LABEL = COMMAND_PREFIX + "_label"; //NOI18N
    public static final String COMMAND_DESCR = COMMAND_PREFIX + "_description"; // NOI18N
    private static final String ODIUSER_PREFIX = KEY_PREFIX + RuntimeLogAttribute.OdiUser.getQName();
    public static final String ODIUSER_LABEL = ODIUSER_PREFIX + "_label"; //NOI18N
    public static final String ODIUSER_DESCR = ODIUSER_PREFIX + "_description"; // NOI18N
    private static final String WREPNAME_PREFIX = KEY_PREFIX + RuntimeLogAttribute.WrepName.getQName();
    public static final String WREPNAME_LABEL = WREPNAME_PREFIX + "_label"; //NOI18N
    public static final String WREPNAME_DESCR = WREPNAME_PREFIX + "_description"; // NOI18N
    private static final String SCENARIONAME_PREFIX = KEY_PREFIX + RuntimeLogAttribute.ScenarioName.getQName();
    public static final String SCENARIONAME_LABEL = SCENARIONAME_PREFIX + "_label"; //NOI18N
    public static final String SCENARIONAME_DESCR = SCENARIONAME_PREFIX + "_description"; // NOI18N
    private static final String SCENARIOVER_PREFIX = KEY_PREFIX + RuntimeLogAttribute.ScenarioVer.getQName();
    public static final String SCENARIOVER_LABEL = SCENARIOVER_PREFIX + "_label"; //NOI18N
    public static final String SCENARIOVER_DESCR = SCENARIOVER_PREFIX + "_description"; // NOI18N
    private static final String LOADPLANNAME_PREFIX = KEY_PREFIX + RuntimeLogAttribute.LoadPlanName.getQName();
    public static final String LOADPLANNAME_LABEL = LOADPLANNAME_PREFIX + "_label"; //NOI18N
    public static final String LOADPLANNAME_DESCR = LOADPLANNAME_PREFIX + "_description"; // NOI18N
    private static final String ENTITYGUID_PREFIX = KEY_PREFIX + RuntimeLogAttribute.EntityGuid.getQName();
    public static final String ENTITYGUID_LABEL = ENTITYGUID_PREFIX + "_label"; //NOI18N
    public static final String ENTITYGUID_DESCR = ENTITYGUID_PREFIX + "_description"; // NOI18N
    private static final String PARENTSESS_PREFIX = KEY_PREFIX + RuntimeLogAttribute.ParentSess.getQName();
    public static final String PARENTSESS_LABEL = PARENTSESS_PREFIX + "_label"; //NOI18N
    public static final String PARENTSESS_DESCR = PARENTSESS_PREFIX + "_description"; // NOI18N
    private static final String SESSNAME_PREFIX = KEY_PREFIX + RuntimeLogAttribute.SessName.getQName();
    public static final String SESSNAME_LABEL = SESSNAME_PREFIX + "_label"; //NOI18N
    public static final String SESSNAME_DESCR = SESSNAME_PREFIX + "_description"; // NOI18N
    private static final String SESSID_PREFIX = KEY_PREFIX + RuntimeLogAttribute.SessId.getQName();
    public static final String SESSID_LABEL = SESSID_PREFIX + "_label"; //NOI18N
    public static final String SESSID_DESCR = SESSID_PREFIX + "_description"; // NOI18N
    /**
     * Same pattern, only wrapped across two lines. Adding an attribute needs a prefix, both keys
     * and two matching rows in the table below, or lookups for a missing key get nothing from this
     * bundle.
     */
    private static final String LOADPLANEXEC_PREFIX =
        KEY_PREFIX + RuntimeLogAttribute.LoadPlanExec.getQName();
    public static final String LOADPLANEXEC_LABEL = LOADPLANEXEC_PREFIX + "_label"; //NOI18N
    public static final String LOADPLANEXEC_DESCR = LOADPLANEXEC_PREFIX + "_description"; // NOI18N
    private static final String SESSSTEP_PREFIX =
        KEY_PREFIX + RuntimeLogAttribute.SessStep.getQName();
    public static final String SESSSTEP_LABEL = SESSSTEP_PREFIX + "_label"; //NOI18N
    public static final String SESSSTEP_DESCR = SESSSTEP_PREFIX + "_description"; // NOI18N
    private static final String SESSTASK_PREFIX =
        KEY_PREFIX + RuntimeLogAttribute.SessTask.getQName();
    public static final String SESSTASK_LABEL = SESSTASK_PREFIX + "_label"; //NOI18N
    public static final String SESSTASK_DESCR = SESSTASK_PREFIX + "_description"; // NOI18N
    private static final String LOADPLANSTEP_PREFIX =
        KEY_PREFIX + RuntimeLogAttribute.LoadPlanStep.getQName();
    public static final String LOADPLANSTEP_LABEL = LOADPLANSTEP_PREFIX + "_label"; //NOI18N
    public static final String LOADPLANSTEP_DESCR = LOADPLANSTEP_PREFIX + "_description"; // NOI18N
    private static final String EXECHIERARCHY_PREFIX =
        KEY_PREFIX + RuntimeLogAttribute.ExecHierarchy.getQName();
    public static final String EXECHIERARCHY_LABEL = EXECHIERARCHY_PREFIX + "_label"; //NOI18N
    public static final String EXECHIERARCHY_DESCR = EXECHIERARCHY_PREFIX + "_description"; // NOI18N

    /**
     * Must stay declared after every key constant: static fields initialize in textual order, and
     * Java rejects a simple-name forward reference inside a static initializer. Each row pairs a
     * key with its translated text. Label rows hold short captions, and description rows hold
     * longer explanations, some of which spell out the slash-separated format of composite values
     * such as the execution hierarchy.
     */
    private static final Object[][] bundle =
    {
        { MREPEXTID_LABEL, "Id Externo do Repositório Mestre." }, //NOI18N
        { MREPEXTID_DESCR, "Id Externo do Repositório Mestre." }, // NOI18N
        { AGENTNAME_LABEL, "Nome do Agente" }, //NOI18N
        { AGENTNAME_DESCR, "O nome do Agente Físico ODI." }, // NOI18N
        { EXECPHASE_LABEL, "Fase de Execução" }, //NOI18N
        { EXECPHASE_DESCR, "A fase de execução de um Cenário, Sessão ou Plano de Carga." }, // NOI18N
        { COMMAND_LABEL, "Comando do ODI" }, //NOI18N
        { COMMAND_DESCR, "O comando do ODI enviado pelo cliente ao Agente." }, // NOI18N
        { ODIUSER_LABEL, "Usuário do ODI" }, //NOI18N
        { ODIUSER_DESCR, "O usuário do ODI com cujos direitos a Sessão/Plano de Carga está sendo executado." }, // NOI18N
        { WREPNAME_LABEL, "Nome do Repositório de Trabalho" }, //NOI18N
        { WREPNAME_DESCR, "O nome do repositório de Trabalho do ODI que contém o Cenário, a Sessão, o Plano de Carga." }, // NOI18N
        { SCENARIONAME_LABEL, "Nome do Cenário" }, //NOI18N
        { SCENARIONAME_DESCR, "O nome do Cenário que está sendo executado." }, // NOI18N
        { SCENARIOVER_LABEL, "Versão do Cenário" }, //NOI18N
        { SCENARIOVER_DESCR, "A versão do Cenário que está sendo executado." }, // NOI18N
        { LOADPLANNAME_LABEL, "Nome do Plano de Carga" }, //NOI18N
        { LOADPLANNAME_DESCR, "O nome do Plano de Carga que está sendo executado." }, // NOI18N
        { ENTITYGUID_LABEL, "GUID da Entidade" }, //NOI18N
        { ENTITYGUID_DESCR, "O identificador globalmente exclusivo do Cenário ou do Plano de Carga que está sendo executado." }, // NOI18N
        { PARENTSESS_LABEL, "Sessão Principal" }, //NOI18N
        { PARENTSESS_DESCR, "O número da sessão Mãe da sessão atual." }, // NOI18N
        { SESSNAME_LABEL, "Nome da Sessão" }, //NOI18N
        { SESSNAME_DESCR, "O nome da Sessão." }, // NOI18N
        { SESSID_LABEL, "Número da Sessão" }, //NOI18N
        { SESSID_DESCR, "O número da Sessão." }, // NOI18N
        { LOADPLANEXEC_LABEL, "Execução do Plano de Carga" }, //NOI18N
        { LOADPLANEXEC_DESCR, "Uma composição do número da Instância do Plano de Carga e do número da Execução, no formato: <Número da instância>/<Número da execução>." }, // NOI18N
        { SESSSTEP_LABEL, "Etapa da Sessão" }, //NOI18N
        { SESSSTEP_DESCR, "Uma composição do identificador totalmente qualificado da Etapa, do nome e do número da execução, no formato: <Identificador totalmente qualificado>/<Nome>/<Número da execução>." }, // NOI18N
        { SESSTASK_LABEL, "Tarefa da Sessão" }, //NOI18N
        { SESSTASK_DESCR, "Uma composição do identificador totalmente qualificado da tarefa e dos nomes, no formato: <Identificador totalmente qualificado>/<Nome1><Nome2><Nome3>." }, // NOI18N
        { LOADPLANSTEP_LABEL, "Etapa do Plano de Carga" }, //NOI18N
        { LOADPLANSTEP_DESCR, "Nome da Etapa do Plano de Carga." }, // NOI18N
        { EXECHIERARCHY_LABEL, "Hierarquia de Execução" }, //NOI18N
        { EXECHIERARCHY_DESCR, "Uma sequência delimitada de números de Instâncias de Plano de Carga e/ou de números de Sessão para indicar a profundidade de execuções aninhadas. No máximo, três números de execução seriam mostrados. Reticências serão usadas para indicar uma profundidade de execução maior que três. Formato: <primeiro número>/.../<número pai>/<número atual>" }, // NOI18N
    };
}
