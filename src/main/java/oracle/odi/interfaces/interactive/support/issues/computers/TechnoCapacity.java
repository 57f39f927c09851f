/*
 * Derives join and filter capability flags from a technology's SQL properties for the issue
 * computers of this package. With no technology every flag is true; otherwise each flag combines
 * select, where, join-ordering and join-type capabilities. Several flags are built from others, so
 * the constructor fills mCapaISO, mCapaEither and mCapaEitherOrMixed before mCapaCross and
 * mCapaLeftRight. Getters read the flags, and setters let callers override any one of them after
 * construction.
 */
package oracle.odi.interfaces.interactive.support.issues.computers;

import oracle.odi.domain.topology.OdiTechnology;

class TechnoCapacity {
  private boolean mCapaJoin;
  private boolean mCapaWhere;
  private boolean mCapaISO;
  private boolean mCapaFull;
  private boolean mCapaCross;
  private boolean mCapaCrossTxt;
  private boolean mCapaLeftRight;
  private boolean mCapaLeftOut;
  private boolean mCapaRightOut;
  private boolean mCapaNatural;
  private boolean mCapaOuter;
  private boolean mCapaInner;
  private boolean mCapaEither;
  private boolean mCapaEitherOrMixed; // Either-NotOrdered , Mixed

  public TechnoCapacity(OdiTechnology pTechno) {
    // A null technology gives no limits, so every capability is allowed.
    if (pTechno == null) {
      this.mCapaJoin = true;
      this.mCapaWhere = true;
      this.mCapaISO = true;
      this.mCapaFull = true;
      this.mCapaCross = true;
      this.mCapaCrossTxt = true;
      this.mCapaLeftRight = true;
      this.mCapaLeftOut = true;
      this.mCapaRightOut = true;
      this.mCapaNatural = true;
      this.mCapaOuter = true;
      this.mCapaInner = true;
      this.mCapaEither = true;
      this.mCapaEitherOrMixed = true;
    } else {
      // Joins need select capability and a join capability other than NONE.
      this.mCapaJoin =
          pTechno.isSqlSelectCapable() && !pTechno.getSqlJoinCapability().equals(OdiTechnology.SqlJoinCapability.NONE);

      this.mCapaWhere = pTechno.isSqlSelectCapable() && pTechno.isSqlWhereCapable();

      // ISO holds for the ORDERED and ORDERED_SUBSELECT join capabilities.
      this.mCapaISO =
          pTechno.getSqlJoinCapability().equals(OdiTechnology.SqlJoinCapability.ORDERED)
              || pTechno.getSqlJoinCapability().equals(OdiTechnology.SqlJoinCapability.ORDERED_SUBSELECT);

      this.mCapaFull = pTechno.isFullJoinCapable();

      this.mCapaEither =
          pTechno.getSqlJoinCapability().equals(OdiTechnology.SqlJoinCapability.ORDERED_NOT_ORDERED)
              || pTechno.getSqlJoinCapability().equals(OdiTechnology.SqlJoinCapability.ORDERED_SUBSELECT_NOT_ORDERED);
      // Widens mCapaEither with MIXED; mCapaLeftRight below reads this value, so it must be set
      // first.
      this.mCapaEitherOrMixed = mCapaEither || pTechno.getSqlJoinCapability().equals(OdiTechnology.SqlJoinCapability.MIXED);

      // A NOT_ORDERED technology counts as cross-capable even when isCrossCapable is false, while
      // mCapaCrossTxt keeps the raw flag; such a technology gets mCapaCross true and mCapaCrossTxt
      // false.
      this.mCapaCross = (mCapaISO && pTechno.isCrossCapable())
          || (pTechno.getSqlJoinCapability().equals(OdiTechnology.SqlJoinCapability.NOT_ORDERED));
      this.mCapaCrossTxt = pTechno.isCrossCapable();

      // A NOT_ORDERED technology that is outer-join capable but neither left nor right capable
      // still gets true through the second clause.
      this.mCapaLeftRight =
          ((this.mCapaISO || this.mCapaEitherOrMixed) && (pTechno.isLeftOuterJoinCapable() || pTechno
              .isRightOuterJoinCapable()))
              || (((this.mCapaEitherOrMixed) || pTechno.getSqlJoinCapability().equals(
                  OdiTechnology.SqlJoinCapability.NOT_ORDERED)) && pTechno.isOuterJoinCapable());

      this.mCapaLeftOut = pTechno.isLeftOuterJoinCapable();
      this.mCapaRightOut = pTechno.isRightOuterJoinCapable();
      this.mCapaNatural = pTechno.isNaturalJoinCapable();
      this.mCapaOuter = pTechno.isOuterJoinCapable();
      this.mCapaInner = pTechno.isInnerJoinCapable();
    }
  }

  /**
   * Each setter changes only its own flag; flags derived from it in the constructor are not
   * recomputed, so setting ISO to false leaves mCapaCross as it was.
   */
  public void setCapaJoin(boolean capaJoin) {
    this.mCapaJoin = capaJoin;
  }

  public boolean isCapaJoin() {
    return mCapaJoin;
  }

  void setCapaWhere(boolean capaWhere) {
    this.mCapaWhere = capaWhere;
  }

  boolean isCapaWhere() {
    return mCapaWhere;
  }

  void setCapaISO(boolean capaISO) {
    this.mCapaISO = capaISO;
  }

  boolean isCapaISO() {
    return mCapaISO;
  }

  void setCapaFull(boolean capaFull) {
    this.mCapaFull = capaFull;
  }

  boolean isCapaFull() {
    return mCapaFull;
  }

  void setCapaCross(boolean capaCross) {
    this.mCapaCross = capaCross;
  }

  boolean isCapaCross() {
    return mCapaCross;
  }

  void setCapaCrossTxt(boolean capaCrossTxt) {
    this.mCapaCrossTxt = capaCrossTxt;
  }

  boolean isCapaCrossTxt() {
    return mCapaCrossTxt;
  }

  boolean isCapaNatural() {
    return mCapaNatural;
  }

  void setCapaNatural(boolean pCapaNatural) {
    this.mCapaNatural = pCapaNatural;
  }

  void setCapaLeftRight(boolean capaLeftRight) {
    this.mCapaLeftRight = capaLeftRight;
  }

  boolean isCapaLeftRight() {
    return mCapaLeftRight;
  }

  void setCapaLeftOut(boolean capaLeftOut) {
    this.mCapaLeftOut = capaLeftOut;
  }

  boolean isCapaLeftOut() {
    return mCapaLeftOut;
  }

  void setCapaRightOut(boolean capaRightOut) {
    this.mCapaRightOut = capaRightOut;
  }

  boolean isCapaRightOut() {
    return mCapaRightOut;
  }

  void setCapaOuter(boolean capaOuter) {
    this.mCapaOuter = capaOuter;
  }

  boolean isCapaOuter() {
    return mCapaOuter;
  }

  void setCapaInner(boolean capaInner) {
    this.mCapaInner = capaInner;
  }

  boolean isCapaInner() {
    return mCapaInner;
  }

  void setCapaEither(boolean capaEither) {
    this.mCapaEither = capaEither;
  }

  boolean isCapaEither() {
    return mCapaEither;
  }

  void setCapaEitherOrMixed(boolean capaEitherOrMixed) {
    this.mCapaEitherOrMixed = capaEitherOrMixed;
  }

  boolean isCapaEitherOrMixed() {
    return mCapaEitherOrMixed;
  }

}
