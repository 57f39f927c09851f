/*
 * Supplies Simplified Chinese display text for runtime log attributes through the standard Java
 * resource bundle mechanism. Each attribute gets two keys, a label and a description, each built
 * by joining KEY_PREFIX, the attribute's qualified name from OdiDmsUtil.RuntimeLogAttribute, and a
 * fixed suffix. The public key constants let other code look up the same strings the table
 * defines, while getContents hands the static key-to-text table to ListResourceBundle. Because the
 * keys come from method calls at class initialization, they must be set before the table that uses
 * them, which the declaration order ensures.
 */
package oracle.odi.dms;

import java.util.ListResourceBundle;

/**
 * ResourceBundle.getBundle finds this class by the _zh_CN suffix on its base name when Simplified
 * Chinese (China) is requested; ListResourceBundle then answers lookups from the array that
 * getContents returns.
 */
public class SupplementalAttributeBundle_zh_CN extends ListResourceBundle {

    /**
     * Every key in this bundle starts with this prefix, so for an attribute whose qualified name
     * were X, the label key would be SA_X_label and the description key SA_X_description.
     */
    public static final String KEY_PREFIX = "SA_";

    /**
     * Returns the same static array on every call rather than a copy; ListResourceBundle reads it
     * to build its key lookup, so every key and text must already be set when this runs.
     */
    @Override
    public Object[][] getContents() 
    {
        return bundle;
    }
    
    //Master repository external ID Attribute
    private static final String MREPEXTID_PREFIX = KEY_PREFIX + OdiDmsUtil.RuntimeLogAttribute.MrepExtId.getQName();
    /**
     * These keys are not compile-time constants because their prefix includes a method call, so
     * they are assigned during class initialization, in the order they are written.
     */
    public static final String MREPEXTID_LABEL = MREPEXTID_PREFIX + "_label";
    public static final String MREPEXTID_DESCR = MREPEXTID_PREFIX + "_description";
    
    //Agent Name Attribute
    private static final String AGENTNAME_PREFIX = KEY_PREFIX + OdiDmsUtil.RuntimeLogAttribute.AgentName.getQName();
    /**
     * Each attribute follows the same pattern: a private prefix, then a public label key and a
     * public description key that differ only in suffix.
     */
    public static final String AGENTNAME_LABEL = AGENTNAME_PREFIX + "_label";
    public static final String AGENTNAME_DESCR = AGENTNAME_PREFIX + "_description";
    
    //Execution Phase Attribute
    private static final String EXECPHASE_PREFIX = KEY_PREFIX + OdiDmsUtil.RuntimeLogAttribute.ExecPhase.getQName();
    public static final String EXECPHASE_LABEL = EXECPHASE_PREFIX + "_label";
    public static final String EXECPHASE_DESCR = EXECPHASE_PREFIX + "_description";
    
    //Command Attribute
    private static final String COMMAND_PREFIX = KEY_PREFIX + OdiDmsUtil.RuntimeLogAttribute.Command.getQName();
    public static final String COMMAND_LABEL = COMMAND_PREFIX + "_label";
    public static final String COMMAND_DESCR = COMMAND_PREFIX + "_description";
    
    //ODI User Attribute
    private static final String ODIUSER_PREFIX = KEY_PREFIX + OdiDmsUtil.RuntimeLogAttribute.OdiUser.getQName();
    public static final String ODIUSER_LABEL = ODIUSER_PREFIX + "_label";
    public static final String ODIUSER_DESCR = ODIUSER_PREFIX + "_description";
    
    //Work Repository Name Attribute
    private static final String WREPNAME_PREFIX = KEY_PREFIX + OdiDmsUtil.RuntimeLogAttribute.WrepName.getQName();
    public static final String WREPNAME_LABEL = WREPNAME_PREFIX + "_label";
    public static final String WREPNAME_DESCR = WREPNAME_PREFIX + "_description";
    
    //Scenario Name Attribute
    private static final String SCENARIONAME_PREFIX = KEY_PREFIX + OdiDmsUtil.RuntimeLogAttribute.ScenarioName.getQName();
    public static final String SCENARIONAME_LABEL = SCENARIONAME_PREFIX + "_label";
    public static final String SCENARIONAME_DESCR = SCENARIONAME_PREFIX + "_description";
    
    //Scenario Version Attribute
    private static final String SCENARIOVER_PREFIX = KEY_PREFIX + OdiDmsUtil.RuntimeLogAttribute.ScenarioVer.getQName();
    public static final String SCENARIOVER_LABEL = SCENARIOVER_PREFIX + "_label";
    public static final String SCENARIOVER_DESCR = SCENARIOVER_PREFIX + "_description";
    
    //Load Plan Name Attribute
    private static final String LOADPLANNAME_PREFIX = KEY_PREFIX + OdiDmsUtil.RuntimeLogAttribute.LoadPlanName.getQName();
    public static final String LOADPLANNAME_LABEL = LOADPLANNAME_PREFIX + "_label";
    public static final String LOADPLANNAME_DESCR = LOADPLANNAME_PREFIX + "_description";
    
    //Entity GUID Attribute
    private static final String ENTITYGUID_PREFIX = KEY_PREFIX + OdiDmsUtil.RuntimeLogAttribute.EntityGuid.getQName();
    public static final String ENTITYGUID_LABEL = ENTITYGUID_PREFIX + "_label";
    public static final String ENTITYGUID_DESCR = ENTITYGUID_PREFIX + "_description";
    
    //Parent Session Attribute
    private static final String PARENTSESS_PREFIX = KEY_PREFIX + OdiDmsUtil.RuntimeLogAttribute.ParentSess.getQName();
    public static final String PARENTSESS_LABEL = PARENTSESS_PREFIX + "_label";
    public static final String PARENTSESS_DESCR = PARENTSESS_PREFIX + "_description";
    
    //Session Name Attribute
    private static final String SESSNAME_PREFIX = KEY_PREFIX + OdiDmsUtil.RuntimeLogAttribute.SessName.getQName();
    public static final String SESSNAME_LABEL = SESSNAME_PREFIX + "_label";
    public static final String SESSNAME_DESCR = SESSNAME_PREFIX + "_description";
    
    //Session ID Attribute
    private static final String SESSID_PREFIX = KEY_PREFIX + OdiDmsUtil.RuntimeLogAttribute.SessId.getQName();
    public static final String SESSID_LABEL = SESSID_PREFIX + "_label";
    public static final String SESSID_DESCR = SESSID_PREFIX + "_description";
    
    //Load Plan Execution Attribute
    private static final String LOADPLANEXEC_PREFIX = KEY_PREFIX + OdiDmsUtil.RuntimeLogAttribute.LoadPlanExec.getQName();
    /**
     * The description stored under this key gives its format as literal angle-bracket text,
     * <Instance number>/<Run number>; nothing in this class fills those parts in.
     */
    public static final String LOADPLANEXEC_LABEL = LOADPLANEXEC_PREFIX + "_label";
    public static final String LOADPLANEXEC_DESCR = LOADPLANEXEC_PREFIX + "_description";
    
    //Session Step Attribute
    private static final String SESSSTEP_PREFIX = KEY_PREFIX + OdiDmsUtil.RuntimeLogAttribute.SessStep.getQName();
    /**
     * The matching description separates identifier, name and run number with slashes.
     */
    public static final String SESSSTEP_LABEL = SESSSTEP_PREFIX + "_label";
    public static final String SESSSTEP_DESCR = SESSSTEP_PREFIX + "_description";
    
    //Session Task Attribute
    private static final String SESSTASK_PREFIX = KEY_PREFIX + OdiDmsUtil.RuntimeLogAttribute.SessTask.getQName();
    /**
     * Unlike the step description, the task description puts several names after the identifier,
     * separated by commas rather than slashes.
     */
    public static final String SESSTASK_LABEL = SESSTASK_PREFIX + "_label";
    public static final String SESSTASK_DESCR = SESSTASK_PREFIX + "_description";
    
    //Load Plan Step Attribute
    private static final String LOADPLANSTEP_PREFIX = KEY_PREFIX + OdiDmsUtil.RuntimeLogAttribute.LoadPlanStep.getQName();
    public static final String LOADPLANSTEP_LABEL = LOADPLANSTEP_PREFIX + "_label";
    public static final String LOADPLANSTEP_DESCR = LOADPLANSTEP_PREFIX + "_description";
    
    //Execution Hierarchy Attribute
    private static final String EXECHIERARCHY_PREFIX = KEY_PREFIX + OdiDmsUtil.RuntimeLogAttribute.ExecHierarchy.getQName();
    /**
     * This is the last key pair; adding an attribute takes its own prefix, label and description
     * constants declared above bundle, plus a matching pair of rows in the table.
     */
    public static final String EXECHIERARCHY_LABEL = EXECHIERARCHY_PREFIX + "_label";
    public static final String EXECHIERARCHY_DESCR = EXECHIERARCHY_PREFIX + "_description";

    /**
     * Declared after all key constants because static fields initialize top to bottom; if this
     * table were moved above them, its key slots would be filled with null. Each row holds a key
     * followed by its Chinese text, and the master repository row uses the same text for label and
     * description. The execution hierarchy description states that at most three execution numbers
     * are shown, with an ellipsis marking deeper nesting.
     */
    private static final Object[][] bundle = new Object[][]
    {
            { MREPEXTID_LABEL, "主资料档案库外部 ID。" },
            { MREPEXTID_DESCR, "主资料档案库外部 ID。" },
            
            { AGENTNAME_LABEL, "代理名称" },
            { AGENTNAME_DESCR, "ODI 物理代理的名称。" },
            
            { EXECPHASE_LABEL, "执行阶段" },
            { EXECPHASE_DESCR, "场景, 会话或加载计划的执行阶段。" },
            
            { COMMAND_LABEL, "ODI 命令" },
            { COMMAND_DESCR, "由客户机发送给代理的 ODI 命令。" },
            
            { ODIUSER_LABEL, "ODI 用户" },
            { ODIUSER_DESCR, "使用其权限来执行会话/加载计划的 ODI 用户。" },
            
            { WREPNAME_LABEL, "工作资料档案库名称" },
            { WREPNAME_DESCR, "包含场景, 会话, 加载计划的 ODI 工作资料档案库的名称。" },
            
            { SCENARIONAME_LABEL, "场景名称" },
            { SCENARIONAME_DESCR, "正在运行的场景的名称。" },
            
            { SCENARIOVER_LABEL, "场景版本" },
            { SCENARIOVER_DESCR, "正在运行的场景的版本。" },
            
            { LOADPLANNAME_LABEL, "加载计划名称" },
            { LOADPLANNAME_DESCR, "正在运行的加载计划的名称。" },
            
            { ENTITYGUID_LABEL, "实体 GUID" },
            { ENTITYGUID_DESCR, "正在运行的场景或加载计划的全局唯一标识符。" },
            
            { PARENTSESS_LABEL, "父会话" },
            { PARENTSESS_DESCR, "当前会话的父会话的数量。" },
            
            { SESSNAME_LABEL, "会话名称" },
            { SESSNAME_DESCR, "会话的名称。" },
            
            { SESSID_LABEL, "会话编号" },
            { SESSID_DESCR, "会话编号。" },
            
            { LOADPLANEXEC_LABEL, "加载计划执行" },
            { LOADPLANEXEC_DESCR, "加载计划实例编号和运行编号的组合, 格式: <Instance number>/<Run number>。" },

            { SESSSTEP_LABEL, "会话步骤" },
            { SESSSTEP_DESCR, "步骤的全限定标识符, 名称和运行编号的组合, 格式: <Fully qualified identifier>/<Name>/<Run number>。" },
            
            { SESSTASK_LABEL, "会话任务" },
            { SESSTASK_DESCR, "任务的全限定标识符和名称的组合, 格式: <Fully qualified identifier>/<Name1>,<Name2>,<Name3>。" },
            
            { LOADPLANSTEP_LABEL, "加载计划步骤" },
            { LOADPLANSTEP_DESCR, "加载计划步骤的名称。" },
         
            { EXECHIERARCHY_LABEL, "执行层次" },
            { EXECHIERARCHY_DESCR, "带分隔符的加载计划实例编号和/或会话编号序列, 用于指示嵌套执行的深度。最多将显示三个执行编号。将使用省略号指示超过三级的执行深度。格式: <first-number>/.../<parent-number>/<current-number>" }
    };
    
}
