/*
 * Defines a closed set of text origins, each pairing a numeric id with a display label and the
 * table and column that hold the text id. The constructor is private and only the 31 constants
 * below call it, so no other instance can exist. Callers reach the constants only through the
 * static getters, each of which returns the same shared instance every time. Because of this, two
 * origins can be compared by reference as well as by id.
 */
package com.torrorix.dwg.dbobj;

import com.torrorix.sql.DbInt;

/**
 * Origin of a work repository text (SNP_TXT_HEADER.I_TXT_ORIG): the table and the column whose text id points at
 * the text. The code shows none of the ids, so they are plain consistent values, numbered from 1 in the order below;
 * the table and column are those that the persistence descriptors map to the text.
 */
public class SnpOrigTxt {
  /**
   * Ids run from 1 to 31 without gaps or repeats, and each table and column pair appears only
   * once. A new origin must take the next free id and keep its pair distinct from every existing
   * one.
   */
  private static final SnpOrigTxt COND_COMPLEX = new SnpOrigTxt(1, "Condition SQL", "SNP_COND", "I_TXT_COND_SQL");
  private static final SnpOrigTxt COND_DESC = new SnpOrigTxt(2, "Condition message", "SNP_COND", "I_TXT_COND_MESS");
  private static final SnpOrigTxt TABLE_DESC = new SnpOrigTxt(3, "Datastore description", "SNP_TABLE", "I_TXT_DESC");
  private static final SnpOrigTxt MODEL_DESC = new SnpOrigTxt(4, "Model description", "SNP_MODEL", "I_TXT_MOD");
  private static final SnpOrigTxt MOD_FOLDER_DESC = new SnpOrigTxt(5, "Model folder description", "SNP_MOD_FOLDER", "I_TXT_DESCRIPTION");
  /**
   * The I_TXT_VALUE column also appears under SNP_USER_EXIT (id 9), so a column name alone does
   * not pick an origin; the table and column together do.
   */
  private static final SnpOrigTxt UE_USED_TXT_VALUE = new SnpOrigTxt(6, "Option value", "SNP_UE_USED", "I_TXT_VALUE");
  private static final SnpOrigTxt TRT_DESC = new SnpOrigTxt(7, "Procedure description", "SNP_TRT", "I_TXT_TRT_TXT");
  private static final SnpOrigTxt USER_EXIT_HELP = new SnpOrigTxt(8, "Option help", "SNP_USER_EXIT", "I_TXT_UE_HELP");
  private static final SnpOrigTxt USER_EXIT_LONG_TXT_VALUE = new SnpOrigTxt(9, "Option default value", "SNP_USER_EXIT", "I_TXT_VALUE");
  /**
   * The two texts of one SNP_LINE_TRT row are separate origins: the source command (id 10) sits in
   * COL_I_TXT and the target command (id 11) in DEF_I_TXT.
   */
  private static final SnpOrigTxt LINE_TRT_COL = new SnpOrigTxt(10, "Command on source", "SNP_LINE_TRT", "COL_I_TXT");
  private static final SnpOrigTxt LINE_TRT_DEF = new SnpOrigTxt(11, "Command on target", "SNP_LINE_TRT", "DEF_I_TXT");
  private static final SnpOrigTxt COL_DESC = new SnpOrigTxt(12, "Column description", "SNP_COL", "I_TXT_COL_DESC");
  private static final SnpOrigTxt VAR_DESC = new SnpOrigTxt(13, "Variable description", "SNP_VAR", "I_TXT_VAR");
  private static final SnpOrigTxt VAR_TXT_VAR_IN = new SnpOrigTxt(14, "Variable refresh query", "SNP_VAR", "I_TXT_VAR_IN");
  private static final SnpOrigTxt VAR_TXT_VALUE = new SnpOrigTxt(15, "Variable value", "SNP_VAR", "I_TXT_VAR_VAL_TXT");
  private static final SnpOrigTxt POP_DESC = new SnpOrigTxt(16, "Interface description", "SNP_POP", "I_TXT_POP_LIB");
  private static final SnpOrigTxt PACK_DESC = new SnpOrigTxt(17, "Package description", "SNP_PACKAGE", "I_TXT_PACK");
  /**
   * SNP_STEP has three origins: the action at id 18, the variable value at id 19 and the
   * subscribers at id 28. Each is told apart only by its column.
   */
  private static final SnpOrigTxt STEP_ACTION = new SnpOrigTxt(18, "Step command", "SNP_STEP", "I_TXT_ACTION");
  private static final SnpOrigTxt STEP_VAR_VALUE = new SnpOrigTxt(19, "Step variable value", "SNP_STEP", "I_TXT_VAR_VALUE");
  private static final SnpOrigTxt JOIN_COMPLEX = new SnpOrigTxt(20, "Reference SQL", "SNP_JOIN", "I_TXT_COMPLEX");
  private static final SnpOrigTxt POP_CLAUSE_TXT_SQL = new SnpOrigTxt(21, "Clause SQL", "SNP_POP_CLAUSE", "I_TXT_SQL");
  /**
   * I_TXT_MAP is shared by SNP_POP_COL here and SNP_POP_MAPPING at id 23. SNP_POP_COL also holds a
   * second text, I_TXT_MAP_TXT, at id 24.
   */
  private static final SnpOrigTxt POP_COL_MAPPING = new SnpOrigTxt(22, "Target column mapping", "SNP_POP_COL", "I_TXT_MAP");
  private static final SnpOrigTxt POP_MAPPING_TXT_MAP = new SnpOrigTxt(23, "Mapping expression", "SNP_POP_MAPPING", "I_TXT_MAP");
  private static final SnpOrigTxt POP_COL_MAPPING_DESC = new SnpOrigTxt(24, "Target column business rule", "SNP_POP_COL", "I_TXT_MAP_TXT");
  private static final SnpOrigTxt UFUNC_TXT_DEF = new SnpOrigTxt(25, "User function syntax", "SNP_UFUNC", "I_TXT_DEF");
  /**
   * I_TXT_DESC appears under SNP_TABLE (id 3), SNP_UFUNC (id 26) and SNP_POP_CLAUSE (id 31), so
   * these three entries differ only by table.
   */
  private static final SnpOrigTxt UFUNC_TXT_DESC = new SnpOrigTxt(26, "User function description", "SNP_UFUNC", "I_TXT_DESC");
  private static final SnpOrigTxt UFUNC_IMPL_TXT_IMPL = new SnpOrigTxt(27, "User function implementation", "SNP_UFUNC_IMPL", "I_TXT_IMPL");
  private static final SnpOrigTxt STEP_CDC_SUBSCRIBERS = new SnpOrigTxt(28, "Step CDC subscribers", "SNP_STEP", "I_TXT_SUBSCRIBERS");
  private static final SnpOrigTxt SEQUENCE_SPC_WHERE = new SnpOrigTxt(29, "Sequence where clause", "SNP_SEQUENCE", "I_TXT_SPC_WHERE");
  private static final SnpOrigTxt USER_EXIT_EXPR = new SnpOrigTxt(30, "Option condition", "SNP_USER_EXIT", "EXPR_I_TXT");
  private static final SnpOrigTxt POP_CLAUSE_TXT_DESC = new SnpOrigTxt(31, "Clause business rule", "SNP_POP_CLAUSE", "I_TXT_DESC");

  /**
   * The fields are set once by the constructor, and nothing in this class changes them afterwards.
   */
  private DbInt ITxtOrig;
  private String OrigineName;
  private String SnpsTable;
  private String SnpsCol;

  /**
   * The id arrives as a long and is wrapped in a DbInt, so the stored id is the same type the
   * persistence classes bind as parameters.
   */
  private SnpOrigTxt(long pITxtOrig, String pOrigineName, String pSnpsTable, String pSnpsCol) {
    ITxtOrig = new DbInt(pITxtOrig);
    OrigineName = pOrigineName;
    SnpsTable = pSnpsTable;
    SnpsCol = pSnpsCol;
  }

  /**
   * getITxtOrig returns the DbInt held by the constant itself, not a copy, so every caller
   * receives the same object.
   */
  public DbInt getITxtOrig() { return ITxtOrig; }
  public String getOrigineName() { return OrigineName; }
  public String getSnpsTable() { return SnpsTable; }
  public String getSnpsCol() { return SnpsCol; }

  /**
   * Each getter returns its constant unchanged, so repeated calls yield the identical instance.
   */
  public static SnpOrigTxt getSnpCondComplexOrig() { return COND_COMPLEX; }
  public static SnpOrigTxt getSnpCondDescOrig() { return COND_DESC; }
  public static SnpOrigTxt getSnpTableDescOrig() { return TABLE_DESC; }
  public static SnpOrigTxt getSnpModelDescOrig() { return MODEL_DESC; }
  public static SnpOrigTxt getSnpModFolderDescOrig() { return MOD_FOLDER_DESC; }
  /**
   * This getter returns the SNP_UE_USED origin (id 6), not the SNP_USER_EXIT one that
   * getSnpUserExitLongTxtValueOrig returns (id 9), even though both use the I_TXT_VALUE column.
   */
  public static SnpOrigTxt getSnpUeUsedTxtValue() { return UE_USED_TXT_VALUE; }
  public static SnpOrigTxt getSnpTrtDescOrig() { return TRT_DESC; }
  public static SnpOrigTxt getSnpUserExitHelpOrig() { return USER_EXIT_HELP; }
  public static SnpOrigTxt getSnpUserExitLongTxtValueOrig() { return USER_EXIT_LONG_TXT_VALUE; }
  public static SnpOrigTxt getSnpLineTrtColOrig() { return LINE_TRT_COL; }
  public static SnpOrigTxt getSnpLineTrtDefOrig() { return LINE_TRT_DEF; }
  public static SnpOrigTxt getSnpColDescOrig() { return COL_DESC; }
  public static SnpOrigTxt getSnpVarDescOrig() { return VAR_DESC; }
  public static SnpOrigTxt getSnpVarTxtVarIn() { return VAR_TXT_VAR_IN; }
  public static SnpOrigTxt getSnpVarTxtValueOrig() { return VAR_TXT_VALUE; }
  public static SnpOrigTxt getSnpPopDescOrig() { return POP_DESC; }
  public static SnpOrigTxt getSnpPackDescOrig() { return PACK_DESC; }
  public static SnpOrigTxt getSnpStepActionOrig() { return STEP_ACTION; }
  public static SnpOrigTxt getSnpStepVarValueOrig() { return STEP_VAR_VALUE; }
  public static SnpOrigTxt getSnpJoinComplexOrig() { return JOIN_COMPLEX; }
  public static SnpOrigTxt getSnpPopClauseTxtSQL() { return POP_CLAUSE_TXT_SQL; }
  public static SnpOrigTxt getSnpPopColMappingOrig() { return POP_COL_MAPPING; }
  public static SnpOrigTxt getSnpPopMappingTxtMap() { return POP_MAPPING_TXT_MAP; }
  public static SnpOrigTxt getSnpPopColMappingDescOrig() { return POP_COL_MAPPING_DESC; }
  public static SnpOrigTxt getSnpUFuncTxtDef() { return UFUNC_TXT_DEF; }
  public static SnpOrigTxt getSnpUFuncTxtDesc() { return UFUNC_TXT_DESC; }
  public static SnpOrigTxt getSnpUFuncImplTxtImpl() { return UFUNC_IMPL_TXT_IMPL; }
  public static SnpOrigTxt getSnpStepCdcSubscribers() { return STEP_CDC_SUBSCRIBERS; }
  public static SnpOrigTxt getSnpSequenceSpcWhere() { return SEQUENCE_SPC_WHERE; }
  public static SnpOrigTxt getSnpUserExitExprOrig() { return USER_EXIT_EXPR; }
  /**
   * This getter returns the last origin, id 31.
   */
  public static SnpOrigTxt getSnpPopClauseTxtDesc() { return POP_CLAUSE_TXT_DESC; }
}
