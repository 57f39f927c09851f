/*
 * Supplies Japanese labels and descriptions for runtime log supplemental attributes as a
 * ListResourceBundle that Java's ResourceBundle lookup loads for a Japanese locale. Each key is
 * built from a shared prefix, one RuntimeLogAttribute's qualified name and a "_label" or
 * "_description" suffix, so it is computed when the class initializes rather than being a
 * compile-time constant. The prefix and key constants are all declared before the table, and
 * getContents hands that table to the ResourceBundle machinery, which reads it to answer getString
 * calls. Callers can also use the public key constants to fetch a given attribute's text.
 */
package oracle.odi.dms;

import java.util.ListResourceBundle;

import oracle.odi.dms.OdiDmsUtil.RuntimeLogAttribute;

/**
 * Java Resource Bundle for supplemental attribute localization; the translatable
 * values are the SA labels and descriptions.
 */
public class SupplementalAttributeBundle_ja extends ListResourceBundle
{
      /**
       * Leading part of every key in this bundle; for an attribute whose qualified name were q,
       * its keys would be "SA_" + q + "_label" and "SA_" + q + "_description".
       */
      public static final String KEY_PREFIX = "SA_";

      /**
       * Returns the shared static table itself rather than a copy; ListResourceBundle reads it to
       * build its key-to-text lookup, so a key missing here makes getString on this bundle fall
       * back to a parent bundle or throw MissingResourceException.
       */
      public Object[][] getContents() { return bundle; }

      /**
       * Private prefix for the master repository external ID attribute; getQName runs during class
       * initialization, so the key text depends on what RuntimeLogAttribute returns at that time.
       */
      private static final String MREPEXTID_PREFIX =
        KEY_PREFIX + RuntimeLogAttribute.MrepExtId.getQName();
      /**
       * Label and description keys differ only in suffix, so both derive from the same prefix and
       * stay paired for each attribute.
       */
      public static final String MREPEXTID_LABEL = MREPEXTID_PREFIX + "_label";
      public static final String MREPEXTID_DESCR = MREPEXTID_PREFIX + "_description";

      /**
       * Each following group repeats the same three-field pattern for one more RuntimeLogAttribute
       * constant; adding an attribute takes a prefix, both keys and two matching rows in the table
       * below.
       */
      private static final String AGENTNAME_PREFIX =
        KEY_PREFIX + RuntimeLogAttribute.AgentName.getQName();
      public static final String AGENTNAME_LABEL = AGENTNAME_PREFIX + "_label";
      public static final String AGENTNAME_DESCR = AGENTNAME_PREFIX + "_description";

      private static final String EXECPHASE_PREFIX =
        KEY_PREFIX + RuntimeLogAttribute.ExecPhase.getQName();
      public static final String EXECPHASE_LABEL = EXECPHASE_PREFIX + "_label";
      public static final String EXECPHASE_DESCR = EXECPHASE_PREFIX + "_description";

      private static final String COMMAND_PREFIX =
        KEY_PREFIX + RuntimeLogAttribute.Command.getQName();
      public static final String COMMAND_LABEL = COMMAND_PREFIX + "_label";
      public static final String COMMAND_DESCR = COMMAND_PREFIX + "_description";

      private static final String ODIUSER_PREFIX =
        KEY_PREFIX + RuntimeLogAttribute.OdiUser.getQName();
      public static final String ODIUSER_LABEL = ODIUSER_PREFIX + "_label";
      public static final String ODIUSER_DESCR = ODIUSER_PREFIX + "_description";

      private static final String WREPNAME_PREFIX =
        KEY_PREFIX + RuntimeLogAttribute.WrepName.getQName();
      public static final String WREPNAME_LABEL = WREPNAME_PREFIX + "_label";
      public static final String WREPNAME_DESCR = WREPNAME_PREFIX + "_description";

      private static final String SCENARIONAME_PREFIX =
        KEY_PREFIX + RuntimeLogAttribute.ScenarioName.getQName();
      public static final String SCENARIONAME_LABEL = SCENARIONAME_PREFIX + "_label";
      public static final String SCENARIONAME_DESCR = SCENARIONAME_PREFIX + "_description";

      private static final String SCENARIOVER_PREFIX =
        KEY_PREFIX + RuntimeLogAttribute.ScenarioVer.getQName();
      public static final String SCENARIOVER_LABEL = SCENARIOVER_PREFIX + "_label";
      public static final String SCENARIOVER_DESCR = SCENARIOVER_PREFIX + "_description";

      private static final String LOADPLANNAME_PREFIX =
        KEY_PREFIX + RuntimeLogAttribute.LoadPlanName.getQName();
      public static final String LOADPLANNAME_LABEL = LOADPLANNAME_PREFIX + "_label";
      public static final String LOADPLANNAME_DESCR = LOADPLANNAME_PREFIX + "_description";

      private static final String ENTITYGUID_PREFIX =
        KEY_PREFIX + RuntimeLogAttribute.EntityGuid.getQName();
      public static final String ENTITYGUID_LABEL = ENTITYGUID_PREFIX + "_label";
      public static final String ENTITYGUID_DESCR = ENTITYGUID_PREFIX + "_description";

      /**
       * The parent session description in the table speaks of a number, so this attribute carries
       * the parent session's number rather than its name.
       */
      private static final String PARENTSESS_PREFIX =
        KEY_PREFIX + RuntimeLogAttribute.ParentSess.getQName();
      public static final String PARENTSESS_LABEL = PARENTSESS_PREFIX + "_label";
      public static final String PARENTSESS_DESCR = PARENTSESS_PREFIX + "_description";

      private static final String SESSNAME_PREFIX =
        KEY_PREFIX + RuntimeLogAttribute.SessName.getQName();
      public static final String SESSNAME_LABEL = SESSNAME_PREFIX + "_label";
      public static final String SESSNAME_DESCR = SESSNAME_PREFIX + "_description";

      private static final String SESSID_PREFIX =
        KEY_PREFIX + RuntimeLogAttribute.SessId.getQName();
      public static final String SESSID_LABEL = SESSID_PREFIX + "_label";
      public static final String SESSID_DESCR = SESSID_PREFIX + "_description";

      /**
       * The description for this attribute gives a two-part format, instance number and run number
       * separated by a slash.
       */
      private static final String LOADPLANEXEC_PREFIX =
        KEY_PREFIX + RuntimeLogAttribute.LoadPlanExec.getQName();
      public static final String LOADPLANEXEC_LABEL = LOADPLANEXEC_PREFIX + "_label";
      public static final String LOADPLANEXEC_DESCR = LOADPLANEXEC_PREFIX + "_description";

      /**
       * The description for this attribute gives a three-part slash-separated format: qualified
       * identifier, name and run number.
       */
      private static final String SESSSTEP_PREFIX =
        KEY_PREFIX + RuntimeLogAttribute.SessStep.getQName();
      public static final String SESSSTEP_LABEL = SESSSTEP_PREFIX + "_label";
      public static final String SESSSTEP_DESCR = SESSSTEP_PREFIX + "_description";

      /**
       * The description for this attribute gives a qualified identifier, then a slash and a
       * comma-separated list of names.
       */
      private static final String SESSTASK_PREFIX =
        KEY_PREFIX + RuntimeLogAttribute.SessTask.getQName();
      public static final String SESSTASK_LABEL = SESSTASK_PREFIX + "_label";
      public static final String SESSTASK_DESCR = SESSTASK_PREFIX + "_description";

      private static final String LOADPLANSTEP_PREFIX =
        KEY_PREFIX + RuntimeLogAttribute.LoadPlanStep.getQName();
      public static final String LOADPLANSTEP_LABEL = LOADPLANSTEP_PREFIX + "_label";
      public static final String LOADPLANSTEP_DESCR = LOADPLANSTEP_PREFIX + "_description";

      /**
       * The description for this attribute says that at most three run numbers are shown and that
       * an ellipsis stands for deeper nesting.
       */
      private static final String EXECHIERARCHY_PREFIX =
        KEY_PREFIX + RuntimeLogAttribute.ExecHierarchy.getQName();
      public static final String EXECHIERARCHY_LABEL = EXECHIERARCHY_PREFIX + "_label";
      public static final String EXECHIERARCHY_DESCR = EXECHIERARCHY_PREFIX + "_description";

      /**
       * Each row pairs one key constant with its Japanese text, two rows per attribute, label
       * first. The key fields are declared above this table, as Java requires before their simple
       * names can be used in its initializer. The angle-bracket placeholders inside some
       * descriptions are literal display text; nothing in this class fills them in or applies
       * MessageFormat to them.
       */
      private static final Object[][] bundle =
      {
        { MREPEXTID_LABEL,     "マスター・リポジトリ外部ID。"                                            },
        { MREPEXTID_DESCR,     "マスター・リポジトリ外部ID。"                                       },
        { AGENTNAME_LABEL,     "エージェント名"                                                    },
        { AGENTNAME_DESCR,     "ODI物理エージェントの名前。"                                             },
        { EXECPHASE_LABEL,     "実行フェーズ"                                                },
        { EXECPHASE_DESCR,     "シナリオ、セッションまたはロード計画の実行のフェーズ。"              },
        { COMMAND_LABEL,       "ODIコマンド"                                                        },
        { COMMAND_DESCR,       "クライアントからエージェントに送信されたODIコマンド。"                },
        { ODIUSER_LABEL,       "ODIユーザー"                                                           },
        { ODIUSER_DESCR,       "セッション/ロード計画が実行されている権限を持つODIユーザー。"     },
        { WREPNAME_LABEL,      "作業リポジトリ名"                                                },
        { WREPNAME_DESCR,      "シナリオ、セッション、ロード計画を含むODI作業リポジトリの名前。"   },
        { SCENARIONAME_LABEL,  "シナリオ名"                                                      },
        { SCENARIONAME_DESCR,  "実行中のシナリオの名前。"                                       },
        { SCENARIOVER_LABEL,   "シナリオのバージョン"                                                 },
        { SCENARIOVER_DESCR,   "実行中のシナリオのバージョン。"                                         },
        { LOADPLANNAME_LABEL,  "ロード計画名"                                                 },
        { LOADPLANNAME_DESCR,  "実行中のロード計画の名前。"                                           },
        { ENTITYGUID_LABEL,    "エンティティGUID"                                               },
        { ENTITYGUID_DESCR,    "実行中のシナリオまたはロード計画のグローバル一意識別子。"},
        { PARENTSESS_LABEL,    "親セッション"                                                },
        { PARENTSESS_DESCR,    "現在のセッションの親セッションの数。"                       },
        { SESSNAME_LABEL,      "セッション名"                                                      },
        { SESSNAME_DESCR,      "セッションの名前"                                                      },
        { SESSID_LABEL,        "セッション番号"                                               },
        { SESSID_DESCR,        "セッション番号。"                                               },
        { LOADPLANEXEC_LABEL,  "ロード計画実行"                                                  },
        { LOADPLANEXEC_DESCR,  "ロード計画インスタンス番号および実行番号の構成、形式: <インスタンス番号>/<実行番号>。" },
        { SESSSTEP_LABEL,      "セッション・ステップ"                                                     },
        { SESSSTEP_DESCR,      "ステップの完全修飾識別子、名前および実行番号の構成、形式: <完全修飾識別子>/<名前>/<実行番号>。" },
        { SESSTASK_LABEL,      "セッション・タスク"                                                      },
        { SESSTASK_DESCR,      "タスクの完全修飾識別子および名前の構成、形式: <完全修飾識別子>/<名前1>,<名前2>,<名前3>。" },
        { LOADPLANSTEP_LABEL,  "ロード計画ステップ"                                                 },
        { LOADPLANSTEP_DESCR,  "ロード計画ステップの名前。"                                           },
        { EXECHIERARCHY_LABEL, "実行の階層"                                                               },
        { EXECHIERARCHY_DESCR, "ネストされた実行の深さを示す、ロード計画インスタンス番号またはセッション番号、あるいはその両方の区切りシーケンス。最大で3つの実行番号が表示されます。3を超える実行の深さを示すには省略記号が使用されます。形式: <最初の番号>/.../<親番号>/<現在の番号>" }
      };
}
