/*
 * Supplies French display text for the supplemental runtime log attributes as a
 * ListResourceBundle. Each constant of OdiDmsUtil.RuntimeLogAttribute gives a private key prefix
 * made of KEY_PREFIX plus its qualified name. Two public keys are derived from that prefix by
 * appending "_label" and "_description". The static bundle array pairs each derived key with its
 * French text, and getContents hands that array to the ResourceBundle machinery, which does the
 * actual lookups. The keys call getQName while the class initializes, so they are not compile-time
 * constants, and the array must stay declared after every key field so that it sees them already
 * assigned.
 */
package oracle.odi.dms;

import java.util.ListResourceBundle;

/**
 * The "_fr" suffix lets ResourceBundle.getBundle choose this class for French locales under the
 * base name without the suffix. A key missing here is then looked up in the parent bundle chain.
 */
public class SupplementalAttributeBundle_fr extends ListResourceBundle
{
  /**
   * Every key below begins with this prefix, so code elsewhere that builds keys from the same
   * prefix must stay in step with any change to it.
   */
  public static final String KEY_PREFIX = "SA_";

  /**
   * Returns the shared static array itself, not a copy. ListResourceBundle reads it on the first
   * lookup and builds its own key table from it, so a null key or value in any row makes that load
   * fail with a NullPointerException.
   */
  public Object[][] getContents()
  {
    return bundle;
  }

  /**
   * Shared by the label key and the description key of one attribute. If getQName returned a name
   * q, the two keys would be "SA_" + q + "_label" and "SA_" + q + "_description". Two attributes
   * with the same qualified name would therefore collide on both keys.
   */
  private static final String MREPEXTID_PREFIX = KEY_PREFIX + OdiDmsUtil.RuntimeLogAttribute.MrepExtId.getQName();
  /**
   * Public so that code showing the attribute can fetch its French label with getString on exactly
   * this key. The description key on the next line works the same way for the longer text.
   */
  public static final String MREPEXTID_LABEL = MREPEXTID_PREFIX + "_label";
  public static final String MREPEXTID_DESCR = MREPEXTID_PREFIX + "_description";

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
   * The matching description documents a two-part value: the instance number and the execution
   * number, separated by a slash.
   */
  private static final String LOADPLANEXEC_PREFIX = KEY_PREFIX + OdiDmsUtil.RuntimeLogAttribute.LoadPlanExec.getQName();
  public static final String LOADPLANEXEC_LABEL = LOADPLANEXEC_PREFIX + "_label";
  public static final String LOADPLANEXEC_DESCR = LOADPLANEXEC_PREFIX + "_description";

  /**
   * The description documents a three-part, slash-separated value: the qualified identifier, then
   * the name, then the execution number.
   */
  private static final String SESSSTEP_PREFIX = KEY_PREFIX + OdiDmsUtil.RuntimeLogAttribute.SessStep.getQName();
  public static final String SESSSTEP_LABEL = SESSSTEP_PREFIX + "_label";
  public static final String SESSSTEP_DESCR = SESSSTEP_PREFIX + "_description";

  /**
   * Unlike the step format, the task description separates the qualified identifier from the names
   * with a slash and separates the names from each other with commas.
   */
  private static final String SESSTASK_PREFIX = KEY_PREFIX + OdiDmsUtil.RuntimeLogAttribute.SessTask.getQName();
  public static final String SESSTASK_LABEL = SESSTASK_PREFIX + "_label";
  public static final String SESSTASK_DESCR = SESSTASK_PREFIX + "_description";

  private static final String LOADPLANSTEP_PREFIX = KEY_PREFIX + OdiDmsUtil.RuntimeLogAttribute.LoadPlanStep.getQName();
  public static final String LOADPLANSTEP_LABEL = LOADPLANSTEP_PREFIX + "_label";
  public static final String LOADPLANSTEP_DESCR = LOADPLANSTEP_PREFIX + "_description";

  /**
   * The matching description states that at most three execution numbers are shown and that an
   * ellipsis marks deeper nesting between the first number and the parent.
   */
  private static final String EXECHIERARCHY_PREFIX = KEY_PREFIX + OdiDmsUtil.RuntimeLogAttribute.ExecHierarchy.getQName();
  public static final String EXECHIERARCHY_LABEL = EXECHIERARCHY_PREFIX + "_label";
  public static final String EXECHIERARCHY_DESCR = EXECHIERARCHY_PREFIX + "_description";

  /**
   * Each row is a two-element {key, value} pair, and row order does not affect lookups. Adding an
   * attribute needs its prefix field, both key fields and both rows here. Static initializers run
   * in textual order, so if this array moved above the key fields it would capture null keys and
   * the first lookup would fail.
   */
  private static final Object[][] bundle = {
    {MREPEXTID_LABEL, "ID externe du référentiel maître"},
    {MREPEXTID_DESCR, "ID externe du référentiel maître."},

    {AGENTNAME_LABEL, "Nom d'agent"},
    {AGENTNAME_DESCR, "Nom de l'agent physique ODI."},

    {EXECPHASE_LABEL, "Phase d'exécution"},
    {EXECPHASE_DESCR, "Phase d'exécution d'un scénario, d'une session ou d'un plan de chargement."},

    {COMMAND_LABEL, "Commande ODI"},
    {COMMAND_DESCR, "Commande ODI envoyée par le client à l'agent."},

    {ODIUSER_LABEL, "Utilisateur ODI"},
    {ODIUSER_DESCR, "Utilisateur ODI avec les droits duquel la session/le plan de chargement est exécuté."},

    {WREPNAME_LABEL, "Nom du référentiel de travail"},
    {WREPNAME_DESCR, "Nom du référentiel de travail ODI contenant le scénario, la session et le plan de chargement."},

    {SCENARIONAME_LABEL, "Nom de scénario"},
    {SCENARIONAME_DESCR, "Nom du scénario en cours d'exécution."},

    {SCENARIOVER_LABEL, "Version de scénario"},
    {SCENARIOVER_DESCR, "Version du scénario en cours d'exécution."},

    {LOADPLANNAME_LABEL, "Nom de plan de chargement"},
    {LOADPLANNAME_DESCR, "Nom du plan de chargement en cours d'exécution."},

    {ENTITYGUID_LABEL, "GUID d'entité"},
    {ENTITYGUID_DESCR, "GUID du scénario ou du plan de chargement en cours d'exécution."},

    {PARENTSESS_LABEL, "Session parent"},
    {PARENTSESS_DESCR, "Numéro de la session parent de la session en cours."},

    {SESSNAME_LABEL, "Nom de session"},
    {SESSNAME_DESCR, "Nom de la session."},

    {SESSID_LABEL, "Numéro de session"},
    {SESSID_DESCR, "Numéro de session."},

    {LOADPLANEXEC_LABEL, "Exécution de plan de chargement"},
    {LOADPLANEXEC_DESCR, "Composition du numéro d'instance de plan de chargement et du numéro d'exécution, format : <Numéro d'instance>/<Numéro d'exécution>."},

    {SESSSTEP_LABEL, "Etape de session"},
    {SESSSTEP_DESCR, "Composition de l'identificateur qualifié complet, du nom et du numéro d'exécution de l'étape, format : <Identificateur qualifié complet>/<Nom>/<Numéro d'exécution>."},

    {SESSTASK_LABEL, "Tâche de session"},
    {SESSTASK_DESCR, "Composition de l'identificateur qualifié complet et des noms de la tâche, format : <Identificateur qualifié complet>/<Nom1>,<Nom2>,<Nom3> ."},

    {LOADPLANSTEP_LABEL, "Etape de plan de chargement"},
    {LOADPLANSTEP_DESCR, "Nom de l'étape de plan de chargement."},

    {EXECHIERARCHY_LABEL, "Ordre d'exécution"},
    {EXECHIERARCHY_DESCR, "Séquence délimitée de numéros d'instance de plan de chargement et/ou de numéros de session indiquant la profondeur des exécutions imbriquées. Trois numéros d'exécution sont affichés au maximum. Des points de suspension seront utilisés pour indiquer une profondeur d'exécution supérieure à trois. Format : <premier numéro>/.../<numéro parent>/<numéro en cours>"}
  };
}
