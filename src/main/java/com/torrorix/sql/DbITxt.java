package com.torrorix.sql;

/**
 * The id (I_TXT) of a text stored in the text tables of the repository, held by the objects that
 * reference that text.
 */
public class DbITxt extends DbInt {

  /** A null reference. */
  public DbITxt() {
    super();
  }

  public DbITxt(long pITxt) {
    super(pITxt);
  }

  public DbITxt(DbInt pITxt) {
    // A null DbInt reference or a DbInt holding null both give a null id.
    super(pITxt == null ? 0L : pITxt.getLongValue(), pITxt == null || pITxt.isIsNull());
  }
}
