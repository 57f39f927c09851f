/*
 * Supplies Korean display text for runtime log attributes as a ListResourceBundle. Each attribute
 * from RuntimeLogAttribute gets two keys, a label and a description. Each key is built by
 * prefixing the attribute's qualified name with KEY_PREFIX and appending a suffix, and the public
 * key constants let other code look up the same strings. getContents hands the two-column table to
 * the ResourceBundle machinery, which reads it when entries are looked up.
 */
package oracle.odi.dms;

import java.util.ListResourceBundle;

import oracle.odi.dms.OdiDmsUtil.RuntimeLogAttribute;

/**
 * ResourceBundle.getBundle selects this class for Korean locales by the _ko suffix of its name, so
 * the class name must keep that suffix for the lookup to find it.
 */
public class SupplementalAttributeBundle_ko extends ListResourceBundle {

    /**
     * Every key in the table starts with this prefix, so changing it changes all keys at once;
     * callers using the public constants still match, while callers holding literal key strings
     * would not.
     */
    public static final String KEY_PREFIX = "SA_";

    /**
     * ListResourceBundle calls this to build its lookup table; each row is {key, value}, and the
     * library throws NullPointerException if a row has a null key or value.
     */
    @Override
    public Object[][] getContents() {
        // Returns the same static array on every call rather than a copy, so any write into it
        // changes the rows every later lookup sees.
        return bundle;
    }

    // Do not change any word in the keys; only update the values in bundle.

    private static final String MREPEXTID_PREFIX = KEY_PREFIX + RuntimeLogAttribute.MrepExtId.getQName();

    /**
     * For an attribute whose getQName() is q, the label key is "SA_q_label" and the description
     * key "SA_q_description". Because getQName() is a method call, these are not compile-time
     * constants: they are set during class initialization instead of being inlined into callers.
     */
    public static final String MREPEXTID_LABEL = MREPEXTID_PREFIX + "_label";
    public static final String MREPEXTID_DESCR = MREPEXTID_PREFIX + "_description";

    /**
     * Each following attribute repeats the same pattern: a private prefix, then public label and
     * description keys. A new attribute needs all three plus two rows in bundle; otherwise lookups
     * of its keys fall through to any parent bundle and, failing that, raise
     * MissingResourceException.
     */
    private static final String AGENTNAME_PREFIX = KEY_PREFIX + RuntimeLogAttribute.AgentName.getQName();

    public static final String AGENTNAME_LABEL = AGENTNAME_PREFIX + "_label";
    public static final String AGENTNAME_DESCR = AGENTNAME_PREFIX + "_description";

    private static final String EXECPHASE_PREFIX = KEY_PREFIX + RuntimeLogAttribute.ExecPhase.getQName();

    public static final String EXECPHASE_LABEL = EXECPHASE_PREFIX + "_label";
    public static final String EXECPHASE_DESCR = EXECPHASE_PREFIX + "_description";

    private static final String COMMAND_PREFIX = KEY_PREFIX + RuntimeLogAttribute.Command.getQName();

    public static final String COMMAND_LABEL = COMMAND_PREFIX + "_label";
    public static final String COMMAND_DESCR = COMMAND_PREFIX + "_description";

    private static final String ODIUSER_PREFIX = KEY_PREFIX + RuntimeLogAttribute.OdiUser.getQName();

    public static final String ODIUSER_LABEL = ODIUSER_PREFIX + "_label";
    public static final String ODIUSER_DESCR = ODIUSER_PREFIX + "_description";

    private static final String WREPNAME_PREFIX = KEY_PREFIX + RuntimeLogAttribute.WrepName.getQName();

    public static final String WREPNAME_LABEL = WREPNAME_PREFIX + "_label";
    public static final String WREPNAME_DESCR = WREPNAME_PREFIX + "_description";

    private static final String SCENARIONAME_PREFIX = KEY_PREFIX + RuntimeLogAttribute.ScenarioName.getQName();

    public static final String SCENARIONAME_LABEL = SCENARIONAME_PREFIX + "_label";
    public static final String SCENARIONAME_DESCR = SCENARIONAME_PREFIX + "_description";

    private static final String SCENARIOVER_PREFIX = KEY_PREFIX + RuntimeLogAttribute.ScenarioVer.getQName();

    public static final String SCENARIOVER_LABEL = SCENARIOVER_PREFIX + "_label";
    public static final String SCENARIOVER_DESCR = SCENARIOVER_PREFIX + "_description";

    private static final String LOADPLANNAME_PREFIX = KEY_PREFIX + RuntimeLogAttribute.LoadPlanName.getQName();

    public static final String LOADPLANNAME_LABEL = LOADPLANNAME_PREFIX + "_label";
    public static final String LOADPLANNAME_DESCR = LOADPLANNAME_PREFIX + "_description";

    private static final String ENTITYGUID_PREFIX = KEY_PREFIX + RuntimeLogAttribute.EntityGuid.getQName();

    public static final String ENTITYGUID_LABEL = ENTITYGUID_PREFIX + "_label";
    public static final String ENTITYGUID_DESCR = ENTITYGUID_PREFIX + "_description";

    private static final String PARENTSESS_PREFIX = KEY_PREFIX + RuntimeLogAttribute.ParentSess.getQName();

    public static final String PARENTSESS_LABEL = PARENTSESS_PREFIX + "_label";
    public static final String PARENTSESS_DESCR = PARENTSESS_PREFIX + "_description";

    private static final String SESSNAME_PREFIX = KEY_PREFIX + RuntimeLogAttribute.SessName.getQName();

    public static final String SESSNAME_LABEL = SESSNAME_PREFIX + "_label";
    public static final String SESSNAME_DESCR = SESSNAME_PREFIX + "_description";

    private static final String SESSID_PREFIX = KEY_PREFIX + RuntimeLogAttribute.SessId.getQName();

    public static final String SESSID_LABEL = SESSID_PREFIX + "_label";
    public static final String SESSID_DESCR = SESSID_PREFIX + "_description";

    private static final String LOADPLANEXEC_PREFIX = KEY_PREFIX + RuntimeLogAttribute.LoadPlanExec.getQName();

    public static final String LOADPLANEXEC_LABEL = LOADPLANEXEC_PREFIX + "_label";
    public static final String LOADPLANEXEC_DESCR = LOADPLANEXEC_PREFIX + "_description";

    private static final String SESSSTEP_PREFIX = KEY_PREFIX + RuntimeLogAttribute.SessStep.getQName();

    public static final String SESSSTEP_LABEL = SESSSTEP_PREFIX + "_label";
    public static final String SESSSTEP_DESCR = SESSSTEP_PREFIX + "_description";

    private static final String SESSTASK_PREFIX = KEY_PREFIX + RuntimeLogAttribute.SessTask.getQName();

    public static final String SESSTASK_LABEL = SESSTASK_PREFIX + "_label";
    public static final String SESSTASK_DESCR = SESSTASK_PREFIX + "_description";

    private static final String LOADPLANSTEP_PREFIX = KEY_PREFIX + RuntimeLogAttribute.LoadPlanStep.getQName();

    public static final String LOADPLANSTEP_LABEL = LOADPLANSTEP_PREFIX + "_label";
    public static final String LOADPLANSTEP_DESCR = LOADPLANSTEP_PREFIX + "_description";

    /**
     * The description row for this attribute states a display limit of three levels, with an
     * ellipsis beyond that; this class only carries that text and does nothing to apply the limit.
     */
    private static final String EXECHIERARCHY_PREFIX = KEY_PREFIX + RuntimeLogAttribute.ExecHierarchy.getQName();

    public static final String EXECHIERARCHY_LABEL = EXECHIERARCHY_PREFIX + "_label";
    public static final String EXECHIERARCHY_DESCR = EXECHIERARCHY_PREFIX + "_description";

    /**
     * This array must stay below every key constant. Static initializers run in source order, so
     * placing it earlier would fill its key column with null before the constants are set. The
     * angle-bracket placeholders in the values are plain text and are shown as written.
     */
    private static final Object[][] bundle = {{MREPEXTID_LABEL,
        "마스터 저장소 외부 ID입니다."},
        {MREPEXTID_DESCR,
         "마스터 저장소 외부 ID입니다."},
        {AGENTNAME_LABEL,
         "에이전트 이름"},
        {AGENTNAME_DESCR,
         "ODI 물리적 에이전트의 이름입니다."},
        {EXECPHASE_LABEL,
         "실행 단계"},
        {EXECPHASE_DESCR,
         "시나리오, 세션 또는 로드 계획의 실행 단계입니다."},
        {COMMAND_LABEL,
         "ODI 명령"},
        {COMMAND_DESCR,
         "클라이언트가 에이전트에 전송한 ODI 명령입니다."},
        {ODIUSER_LABEL,
         "ODI 사용자"},
        {ODIUSER_DESCR,
         "실행 중인 세션/로드 계획에 대한 권한이 있는 ODI 사용자입니다."},
        {WREPNAME_LABEL,
         "작업 저장소 이름"},
        {WREPNAME_DESCR,
         "시나리오, 세션, 로드 계획이 포함된 ODI 작업 저장소의 이름입니다."},
        {SCENARIONAME_LABEL,
         "시나리오 이름"},
        {SCENARIONAME_DESCR,
         "실행 중인 시나리오의 이름입니다."},
        {SCENARIOVER_LABEL,
         "시나리오 버전"},
        {SCENARIOVER_DESCR,
         "실행 중인 시나리오의 버전입니다."},
        {LOADPLANNAME_LABEL,
         "로드 계획 이름"},
        {LOADPLANNAME_DESCR,
         "실행 중인 로드 계획의 이름입니다."},
        {ENTITYGUID_LABEL,
         "엔티티 GUID"},
        {ENTITYGUID_DESCR,
         "실행 중인 시나리오 또는 로드 계획에 대한 전역 고유 식별자입니다."},
        {PARENTSESS_LABEL,
         "상위 세션"},
        {PARENTSESS_DESCR,
         "현재 세션에 대한 상위 세션 번호입니다."},
        {SESSNAME_LABEL,
         "세션 이름"},
        {SESSNAME_DESCR,
         "세션의 이름입니다."},
        {SESSID_LABEL,
         "세션 번호"},
        {SESSID_DESCR,
         "세션 번호입니다."},
        {LOADPLANEXEC_LABEL,
         "로드 계획 실행"},
        {LOADPLANEXEC_DESCR,
         "로드 계획 인스턴스 번호와 실행 번호의 조합으로 <Instance number>/<Run number> 형식입니다."},
        {SESSSTEP_LABEL,
         "세션 단계"},
        {SESSSTEP_DESCR,
         "단계의 전체 식별자, 이름 및 실행 번호의 조합으로 <Fully qualified identifier>/<Name>/<Run number> 형식입니다."},
        {SESSTASK_LABEL,
         "세션 작업"},
        {SESSTASK_DESCR,
         "작업의 전체 식별자 및 이름의 조합으로 <Fully qualified identifier>/<Name1>,<Name2>,<Name3> 형식입니다."},
        {LOADPLANSTEP_LABEL,
         "로드 계획 단계"},
        {LOADPLANSTEP_DESCR,
         "로드 계획 단계의 이름입니다."},
        {EXECHIERARCHY_LABEL,
         "실행 계층"},
        {EXECHIERARCHY_DESCR,
         "중첩된 실행 깊이를 나타내는 로드 계획 인스턴스 수 및/또는 세션 번호의 구분된 시퀀스입니다. 최대 3회의 실행 횟수가 표시됩니다. 줄임표는 실행 깊이가 3회보다 많음을 나타냅니다. 형식: <first-number>/.../<parent-number>/<current-number>"}};

}
