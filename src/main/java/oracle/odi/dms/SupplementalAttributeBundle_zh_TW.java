/*
 * Supplies localized display labels and descriptions for a fixed set of runtime log attributes
 * through the standard ListResourceBundle mechanism, which ResourceBundle loads for the zh_TW
 * locale by its class-name suffix. Each attribute gets two keys, both built from that attribute's
 * qualified name on OdiDmsUtil.RuntimeLogAttribute. The keys are public constants so callers can
 * pass them to getString on this bundle. All keys are computed once during static initialization,
 * and the table declared after them pairs each key with its text; ResourceBundle reads that table
 * through getContents.
 */
package oracle.odi.dms;

import java.util.ListResourceBundle;

/**
 * Holds no instance state; every instance serves the same static table, so creating several is
 * harmless.
 */
public class SupplementalAttributeBundle_zh_TW extends ListResourceBundle {

    /**
     * A compile-time constant, so it already holds its value before any other static field here is
     * set, and every key in this bundle begins with it.
     */
    public final static String KEY_PREFIX = "SA_";

    /**
     * ListResourceBundle calls this when it first needs a lookup and builds its key map from the
     * returned pairs. It returns the static table itself, which the static initializer has already
     * filled before any instance can exist.
     */
    public Object[][] getContents() {
        return bundle;
    }

    /**
     * Prefixes are not compile-time constants because they call getQName(), so they are computed
     * during class initialization, which also initializes RuntimeLogAttribute. Example: if
     * getQName() returned "q", this prefix would be "SA_q", the label key "SA_q_label" and the
     * description key "SA_q_description". A null qualified name would give "SA_null" through
     * string concatenation.
     */
    private static final String MREPEXTID_PREFIX = KEY_PREFIX + OdiDmsUtil.RuntimeLogAttribute.MrepExtId.getQName();
    /**
     * Label and description keys differ only in suffix, so each attribute yields two distinct
     * keys. Keys for different attributes stay distinct only while their qualified names differ;
     * colliding keys would leave just one text reachable for both.
     */
    public static final String MREPEXTID_LABEL = MREPEXTID_PREFIX + "_label";
    public static final String MREPEXTID_DESCR = MREPEXTID_PREFIX + "_description";
    /**
     * Each attribute repeats the same three-field pattern: a private prefix used only to build
     * keys, then public label and description keys that callers look up.
     */
    private static final String AGENTNAME_PREFIX = KEY_PREFIX + OdiDmsUtil.RuntimeLogAttribute.AgentName.getQName();
    public static final String AGENTNAME_LABEL = AGENTNAME_PREFIX + "_label";
    public static final String AGENTNAME_DESCR = AGENTNAME_PREFIX + "_description";
    private static final String EXECPHASE_PREFIX = KEY_PREFIX + OdiDmsUtil.RuntimeLogAttribute.ExecPhase.getQName();
    public static final String EXECPHASE_LABEL = EXECPHASE_PREFIX + "_label";
    public static final String EXECPHASE_DESCR = EXECPHASE_PREFIX + "_description";
    private static final String COMMAND_PREFIX = KEY_PREFIX + OdiDmsUtil.RuntimeLogAttribute.Command.getQName();
    public static final String COMMAND_LABEL = COMMAND_PREFIX + "_label";
    public static final String COMMAND_DESCR = COMMAND_PREFIX + "_description";
    private static final String ODIUSER_PREFIX = KEY_PREFIX + OdiDmsUtil.RuntimeLogAttribute.OdiUser.getQName();
    public static final String ODIUSER_LABEL = ODIUSER_PREFIX + "_label";
    public static final String ODIUSER_DESCR = ODIUSER_PREFIX + "_description";
    private static final String WREPNAME_PREFIX = KEY_PREFIX + OdiDmsUtil.RuntimeLogAttribute.WrepName.getQName();
    public static final String WREPNAME_LABEL = WREPNAME_PREFIX + "_label";
    public static final String WREPNAME_DESCR = WREPNAME_PREFIX + "_description";

    /**
     * The scenario, load plan and entity attributes follow the same prefix-plus-suffix scheme;
     * each also has a matching pair of rows in the table below.
     */
    private static final String SCENARIONAME_PREFIX = KEY_PREFIX + OdiDmsUtil.RuntimeLogAttribute.ScenarioName.getQName();
    public static final String SCENARIONAME_LABEL = SCENARIONAME_PREFIX + "_label";
    public static final String SCENARIONAME_DESCR = SCENARIONAME_PREFIX + "_description";
    private static final String SCENARIOVER_PREFIX = KEY_PREFIX + OdiDmsUtil.RuntimeLogAttribute.ScenarioVer.getQName();
    public static final String SCENARIOVER_LABEL = SCENARIOVER_PREFIX + "_label";
    public static final String SCENARIOVER_DESCR = SCENARIOVER_PREFIX + "_description";
    private static final String LOADPLANNAME_PREFIX = KEY_PREFIX + OdiDmsUtil.RuntimeLogAttribute.LoadPlanName.getQName();
    public static final String LOADPLANNAME_LABEL = LOADPLANNAME_PREFIX + "_label";
    public static final String LOADPLANNAME_DESCR = LOADPLANNAME_PREFIX + "_description";
    private static final String ENTITYGUID_PREFIX = KEY_PREFIX + OdiDmsUtil.RuntimeLogAttribute.EntityGuid.getQName();
    public static final String ENTITYGUID_LABEL = ENTITYGUID_PREFIX + "_label";
    public static final String ENTITYGUID_DESCR = ENTITYGUID_PREFIX + "_description";
    /**
     * Session attributes start here; their keys are built the same way, only from different
     * RuntimeLogAttribute members.
     */
    private static final String PARENTSESS_PREFIX = KEY_PREFIX + OdiDmsUtil.RuntimeLogAttribute.ParentSess.getQName();
    public static final String PARENTSESS_LABEL = PARENTSESS_PREFIX + "_label";
    public static final String PARENTSESS_DESCR = PARENTSESS_PREFIX + "_description";
    private static final String SESSNAME_PREFIX = KEY_PREFIX + OdiDmsUtil.RuntimeLogAttribute.SessName.getQName();
    public static final String SESSNAME_LABEL = SESSNAME_PREFIX + "_label";
    public static final String SESSNAME_DESCR = SESSNAME_PREFIX + "_description";
    private static final String SESSID_PREFIX = KEY_PREFIX + OdiDmsUtil.RuntimeLogAttribute.SessId.getQName();
    public static final String SESSID_LABEL = SESSID_PREFIX + "_label";
    public static final String SESSID_DESCR = SESSID_PREFIX + "_description";
    /**
     * The load plan execution description row documents a two-part slash-separated value, but this
     * bundle only stores that text and does no formatting itself.
     */
    private static final String LOADPLANEXEC_PREFIX = KEY_PREFIX + OdiDmsUtil.RuntimeLogAttribute.LoadPlanExec.getQName();
    public static final String LOADPLANEXEC_LABEL = LOADPLANEXEC_PREFIX + "_label";
    public static final String LOADPLANEXEC_DESCR = LOADPLANEXEC_PREFIX + "_description";
    /**
     * The extra space before the equals sign has no effect; the key is built exactly like the
     * others.
     */
    private static final String SESSSTEP_PREFIX  = KEY_PREFIX + OdiDmsUtil.RuntimeLogAttribute.SessStep.getQName();
    public static final String SESSSTEP_LABEL = SESSSTEP_PREFIX + "_label";
    public static final String SESSSTEP_DESCR = SESSSTEP_PREFIX + "_description";
    private static final String SESSTASK_PREFIX = KEY_PREFIX + OdiDmsUtil.RuntimeLogAttribute.SessTask.getQName();
    public static final String SESSTASK_LABEL = SESSTASK_PREFIX + "_label";
    public static final String SESSTASK_DESCR = SESSTASK_PREFIX + "_description";
    private static final String LOADPLANSTEP_PREFIX = KEY_PREFIX + OdiDmsUtil.RuntimeLogAttribute.LoadPlanStep.getQName();
    public static final String LOADPLANSTEP_LABEL = LOADPLANSTEP_PREFIX + "_label";
    public static final String LOADPLANSTEP_DESCR = LOADPLANSTEP_PREFIX + "_description";
    /**
     * The last attribute; its description row is the longest entry in the table and ends the list
     * of keys that the table must cover.
     */
    private static final String EXECHIERARCHY_PREFIX = KEY_PREFIX + OdiDmsUtil.RuntimeLogAttribute.ExecHierarchy.getQName();
    public static final String EXECHIERARCHY_LABEL = EXECHIERARCHY_PREFIX + "_label";
    public static final String EXECHIERARCHY_DESCR = EXECHIERARCHY_PREFIX + "_description";

    /**
     * Static fields initialize in textual order, so this table must stay below every key constant;
     * placed above them, its rows would capture null keys, which ListResourceBundle rejects with a
     * NullPointerException on first lookup. Each row is a key followed by its text, written as
     * Unicode escapes so the source stays ASCII. Adding an attribute means adding a prefix, its
     * two keys and two rows here; a key with no row makes getString throw MissingResourceException
     * unless a parent bundle supplies it.
     */
    private static final Object[][] bundle = {
        {MREPEXTID_LABEL, "\u4e3b\u5132\u5b58\u5340\u57df\u5916\u90e8 ID."},
        {MREPEXTID_DESCR, "\u4e3b\u5132\u5b58\u5340\u57df\u5916\u90e8 ID."},
        {AGENTNAME_LABEL, "\u4ee3\u7406\u7a0b\u5f0f\u540d\u7a31"},
        {AGENTNAME_DESCR, "\u300cODI \u5be6\u9ad4\u4ee3\u7406\u7a0b\u5f0f\u300d\u7684\u540d\u7a31."},
        {EXECPHASE_LABEL, "\u57f7\u884c\u968e\u6bb5"},
        {EXECPHASE_DESCR, "\u57f7\u884c\u300c\u5206\u6790\u85cd\u672c\u300d\u3001\u300c\u968e\u6bb5\u4f5c\u696d\u300d\u6216\u300c\u8f09\u5165\u8a08\u756b\u300d\u7684\u968e\u6bb5."},
        {COMMAND_LABEL, "ODI \u547d\u4ee4"},
        {COMMAND_DESCR, "\u5f9e\u5c6c\u7aef\u50b3\u9001\u7d66\u4ee3\u7406\u7a0b\u5f0f\u7684\u300cODI \u547d\u4ee4\u300d."},
        {ODIUSER_LABEL, "ODI \u4f7f\u7528\u8005"},
        {ODIUSER_DESCR, "\u76ee\u524d\u6b63\u4ee5\u5176\u6b0a\u9650\u57f7\u884c\u300c\u968e\u6bb5\u4f5c\u696d\u300d/\u300c\u8f09\u5165\u8a08\u756b\u300d\u7684 ODI \u4f7f\u7528\u8005."},
        {WREPNAME_LABEL, "\u5de5\u4f5c\u5132\u5b58\u5340\u57df\u540d\u7a31"},
        {WREPNAME_DESCR, "\u5305\u542b\u5206\u6790\u85cd\u672c\u3001\u968e\u6bb5\u4f5c\u696d\u3001\u8f09\u5165\u8a08\u756b\u4e4b\u300cODI \u5de5\u4f5c\u5132\u5b58\u5340\u57df\u300d\u7684\u540d\u7a31."},
        {SCENARIONAME_LABEL, "\u5206\u6790\u85cd\u672c\u540d\u7a31"},
        {SCENARIONAME_DESCR, "\u6b63\u5728\u57f7\u884c\u4e4b\u300c\u5206\u6790\u85cd\u672c\u300d\u7684\u540d\u7a31."},
        {SCENARIOVER_LABEL, "\u5206\u6790\u85cd\u672c\u7248\u672c"},
        {SCENARIOVER_DESCR, "\u6b63\u5728\u57f7\u884c\u4e4b\u300c\u5206\u6790\u85cd\u672c\u300d\u7684\u7248\u672c."},
        {LOADPLANNAME_LABEL, "\u8f09\u5165\u8a08\u756b\u540d\u7a31"},
        {LOADPLANNAME_DESCR, "\u6b63\u5728\u57f7\u884c\u4e4b\u300c\u8f09\u5165\u8a08\u756b\u300d\u7684\u540d\u7a31."},
        {ENTITYGUID_LABEL, "\u5be6\u9ad4 GUID"},
        {ENTITYGUID_DESCR, "\u6b63\u5728\u57f7\u884c\u4e4b\u300c\u5206\u6790\u85cd\u672c\u300d\u6216\u300c\u8f09\u5165\u8a08\u756b\u300d\u7684\u5168\u57df\u552f\u4e00 ID."},
        {PARENTSESS_LABEL, "\u7236\u9805\u968e\u6bb5\u4f5c\u696d"},
        {PARENTSESS_DESCR, "\u76ee\u524d\u968e\u6bb5\u4f5c\u696d\u4e4b\u300c\u7236\u9805\u300d\u968e\u6bb5\u4f5c\u696d\u7684\u865f\u78bc."},
        {SESSNAME_LABEL, "\u968e\u6bb5\u4f5c\u696d\u540d\u7a31"},
        {SESSNAME_DESCR, "\u968e\u6bb5\u4f5c\u696d\u7684\u540d\u7a31."},
        {SESSID_LABEL, "\u968e\u6bb5\u4f5c\u696d\u865f\u78bc"},
        {SESSID_DESCR, "\u968e\u6bb5\u4f5c\u696d\u865f\u78bc."},
        {LOADPLANEXEC_LABEL, "\u8f09\u5165\u8a08\u756b\u57f7\u884c\u9805\u76ee"},
        {LOADPLANEXEC_DESCR, "\u7531\u300c\u8f09\u5165\u8a08\u756b\u57f7\u884c\u8655\u7406\u300d\u7de8\u865f\u8207\u300c\u57f7\u884c\u300d\u7de8\u865f\u7d44\u6210, \u683c\u5f0f: <\u57f7\u884c\u8655\u7406\u7de8\u865f>/<\u57f7\u884c\u7de8\u865f>."},
        {SESSSTEP_LABEL, "\u968e\u6bb5\u4f5c\u696d\u6b65\u9a5f"},
        {SESSSTEP_DESCR, "\u7531\u300c\u6b65\u9a5f\u300d\u7684\u5b8c\u6574 ID\u3001\u540d\u7a31\u4ee5\u53ca\u57f7\u884c\u7de8\u865f\u7d44\u6210, \u683c\u5f0f: <\u5b8c\u6574 ID>/<\u540d\u7a31>/<\u57f7\u884c\u7de8\u865f>."},
        {SESSTASK_LABEL, "\u968e\u6bb5\u4f5c\u696d\u5de5\u4f5c"},
        {SESSTASK_DESCR, "\u7531\u5de5\u4f5c\u7684\u5b8c\u6574 ID \u548c\u540d\u7a31\u7d44\u6210, \u683c\u5f0f: <\u5b8c\u6574 ID>/<\u540d\u7a311>,<\u540d\u7a312>,<\u540d\u7a313>."},
        {LOADPLANSTEP_LABEL, "\u8f09\u5165\u8a08\u756b\u6b65\u9a5f"},
        {LOADPLANSTEP_DESCR, "\u8f09\u5165\u8a08\u756b\u6b65\u9a5f\u7684\u540d\u7a31."},
        {EXECHIERARCHY_LABEL, "\u57f7\u884c\u968e\u5c64"},
        {EXECHIERARCHY_DESCR, "\u4e00\u500b\u5206\u9694\u7684\u8f09\u5165\u8a08\u756b\u57f7\u884c\u8655\u7406\u7de8\u865f\u548c (\u6216) \u968e\u6bb5\u4f5c\u696d\u865f\u78bc\u5e8f\u5217, \u7528\u4ee5\u6307\u793a\u5de2\u72c0\u57f7\u884c\u9805\u76ee\u7684\u500b\u6578. \u7cfb\u7d71\u6700\u591a\u53ea\u6703\u986f\u793a\u4e09\u500b\u57f7\u884c\u9805\u76ee\u7de8\u865f. \u5982\u679c\u57f7\u884c\u9805\u76ee\u500b\u6578\u5927\u65bc\u4e09, \u5c07\u6703\u4f7f\u7528\u7701\u7565\u7b26\u865f\u8868\u793a. \u683c\u5f0f: <first-number>/.../<parent-number>/<current-number>."}
    };

}
