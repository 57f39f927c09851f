package com.torrorix.dwg.dbobj;

import com.torrorix.sql.DbInt;

/**
 * Owner kind of an overridden option (SNP_UE_USED.I_UE_ORIG): the table, and its key column, whose row
 * (SNP_UE_USED.I_INSTANCE) overrides the option. The code shows none of the ids, so they are plain consistent values.
 */
public class SnpUeOrig {
  /**
   * These ids are the values stored in SNP_UE_USED.I_UE_ORIG, so changing one leaves rows already
   * written pointing at the wrong owner kind.
   */
  public static final SnpUeOrig MODEL_ORIG = new SnpUeOrig(1, "Model", "SNP_MODEL", "I_MOD");
  public static final SnpUeOrig POP_ORIG = new SnpUeOrig(2, "Interface", "SNP_POP", "I_POP");
  public static final SnpUeOrig PROCEDURE_KM_ORIG = new SnpUeOrig(3, "Procedure or KM", "SNP_TRT", "I_TRT");
  public static final SnpUeOrig SOURCE_SET_ORIG = new SnpUeOrig(4, "Source set", "SNP_SRC_SET", "I_SRC_SET");
  public static final SnpUeOrig STEP_ORIG = new SnpUeOrig(5, "Step", "SNP_STEP", "I_STEP");

  private DbInt IUeOrig;
  private String OrigName;
  private String SnpsTable;
  private String SnpsCol;

  /**
   * The constructor is private, so these five constants are the only instances. Compare owner
   * kinds by the value of getIUeOrig(), since a row read from the database carries its own DbInt.
   */
  private SnpUeOrig(long pIUeOrig, String pOrigName, String pSnpsTable, String pSnpsCol) {
    IUeOrig = new DbInt(pIUeOrig);
    OrigName = pOrigName;
    SnpsTable = pSnpsTable;
    SnpsCol = pSnpsCol;
  }

  public DbInt getIUeOrig() { return IUeOrig; }
  public String getOrigName() { return OrigName; }
  public String getSnpsTable() { return SnpsTable; }
  public String getSnpsCol() { return SnpsCol; }
}
