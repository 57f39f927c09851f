package oracle.odi.domain.project;

import oracle.odi.domain.adapter.project.IProcedureLine;
import oracle.odi.domain.util.Assert;

/**
 * Journalizing Knowledge Module line
 */
public final class OdiJKMLine extends OdiProcedureLine {
  /**
   * JKM line repeat order.
   */
  public enum RepeatOrder {
    /** Do not repeat lines */
    NONE,
    /** Repeat lines in Ascending order */
    ASCENDING,
    /** Repeat lines in Descending order */
    DESCENDING
  }

  // Line options
  /** Start Model Journal */
  private Boolean     startModelJournal  = false;
  /** Start Table Journal */
  private Boolean     startTableJournal  = false;
  /** Drop Model Journal */
  private Boolean     dropModelJournal   = false;
  /** Drop Table Journal */
  private Boolean     dropTableJournal   = false;
  /** Extend Window */
  private Boolean     extendWindow       = false;
  /** Lock Subscriber */
  private Boolean     lockSubscriber     = false;
  /** Unlock Subscriber */
  private Boolean     unlockSubscriber   = false;
  /** Purge Journal */
  private Boolean     purgeJournal       = false;
  /** Subscribe */
  private Boolean     subscribe          = false;
  /** Unsubscribe */
  private Boolean     unsubscribe        = false;

  /**
   * The repeat order is never null. It starts as NONE, and setRepeatOrder and resetToDefaults keep
   * it non-null.
   */
  private RepeatOrder repeatOrder        = RepeatOrder.NONE;

  /**
   * Private no-argument constructor; JKM lines are created through OdiJKM.createLine.
   */
  private OdiJKMLine() {}

  /**
   * Package-private so that only the owning JKM creates its lines.
   */
  OdiJKMLine(OdiJKM pProcedure, String pName) {
    super(pProcedure, pName);
  }
  
  // resets the JKM line properties to defaults
  /** {@inheritDoc} */
  @Override
  void resetToDefaults(){
    
    // The inherited properties are reset first, then the JKM-specific flags are set back to their
    // field defaults.
    super.resetToDefaults();
    
    startModelJournal  = false;
    startTableJournal  = false;
    dropModelJournal   = false;
    dropTableJournal   = false;
    extendWindow       = false;
    lockSubscriber     = false;
    unlockSubscriber   = false;
    purgeJournal       = false;
    subscribe          = false;
    unsubscribe        = false;

    // Must match the field initializer, so that a reset line and a new line hash the same way in
    // OdiJKM.computeChecksum.
    repeatOrder        = RepeatOrder.NONE;
    
  }

  // copies the JKM line properties
  /** {@inheritDoc} */
  @Override
  void copyFrom(OdiProcedureLine pLine) {
    
    // Super copy
    super.copyFrom(pLine);
    
    // Copy the properties of JKM line
    setStartModelJournal(((OdiJKMLine)pLine).isStartModelJournal());
    // pLine must be an OdiJKMLine. Any other line type throws ClassCastException at the first
    // cast, after super.copyFrom has already run.
    setStartTableJournal(((OdiJKMLine)pLine).isStartTableJournal());
    setDropModelJournal(((OdiJKMLine)pLine).isDropModelJournal());
    setDropTableJournal(((OdiJKMLine)pLine).isDropTableJournal());
    setExtendWindow(((OdiJKMLine)pLine).isExtendWindow());
    setLockSubscriber(((OdiJKMLine)pLine).isLockSubscriber());
    setUnlockSubscriber(((OdiJKMLine)pLine).isUnlockSubscriber());
    setPurgeJournal(((OdiJKMLine)pLine).isPurgeJournal());
    setSubscribe(((OdiJKMLine)pLine).isSubscribe());
    setUnsubscribe(((OdiJKMLine)pLine).isUnsubscribe());

    // Goes through the setter, so a null repeat order on the source line fails the notNull
    // assertion.
    setRepeatOrder(((OdiJKMLine)pLine).getRepeatOrder());
  }

  /**
   * Sets "Start Model Journal" option flag.
   * @param pStartModelJournal "Start Model" option flag.
   */
  public void setStartModelJournal(boolean pStartModelJournal) {
    startModelJournal = pStartModelJournal;
  }

  /**
   * Returns "Start Model Journal" option flag.
   * @return "Start Model Journal" option flag.
   */
  public boolean isStartModelJournal() {
    // The flag fields are Boolean objects but are only ever assigned boolean values, so unboxing
    // here does not meet null.
    return startModelJournal;
  }

  /**
   * Sets "Start Table Journal" option flag.
   * @param pStartTableJournal "Start Table Journal" option flag.
   */
  public void setStartTableJournal(boolean pStartTableJournal) {
    startTableJournal = pStartTableJournal;
  }

  /**
   * Returns "Start Table Journal" option flag.
   * @return "Start Table Journal" option flag.
   */
  public boolean isStartTableJournal() {
    return startTableJournal;
  }

  /**
   * Sets "Drop Model Journal" option flag.
   * @param pDropModelJournal "Drop Model Journal" option flag.
   */
  public void setDropModelJournal(boolean pDropModelJournal) {
    dropModelJournal = pDropModelJournal;
  }

  /**
   * Returns "Drop Model Journal" option flag.
   * @return "Drop Model Journal" option flag.
   */
  public boolean isDropModelJournal() {
    return dropModelJournal;
  }

  /**
   * Sets "Drop Table Journal" option flag.
   * @param pDropTableJournal "Drop Table Journal" option flag.
   */
  public void setDropTableJournal(boolean pDropTableJournal) {
    dropTableJournal = pDropTableJournal;
  }

  /**
   * Returns "Drop Table Journal" option flag.
   * @return "Drop Table Journal" option flag.
   *
   */
  public boolean isDropTableJournal() {
    return dropTableJournal;
  }

  /**
   * Sets "Extend Windows" option flag.
   * @param pExtendWindow "Extend Windows" option flag.
   */
  public void setExtendWindow(boolean pExtendWindow) {
    extendWindow = pExtendWindow;
  }

  /**
   * Returns "Extend Windows" option flag.
   * @return "Extend Windows" option flag.
   */
  public boolean isExtendWindow() {
    return extendWindow;
  }

  /**
   * Sets "Lock Subscribers" option flag.
   * @param pLockSubscriber "Lock Subscribers" option flag.
   */
  public void setLockSubscriber(boolean pLockSubscriber) {
    lockSubscriber = pLockSubscriber;
  }

  /**
   * Returns "Lock Subscribers" option flag.
   * @return "Lock Subscribers" option flag.
   */
  public boolean isLockSubscriber() {
    return lockSubscriber;
  }

  /**
   * Sets "Unlock Subscribers" option flag.
   * @param pUnlockSubscriber "Unlock Subscribers" option flag.
   */
  public void setUnlockSubscriber(boolean pUnlockSubscriber) {
    unlockSubscriber = pUnlockSubscriber;
  }

  /**
   * Returns "Unlock Subscribers" option flag.
   * @return "Unlock Subscribers" option flag.
   */
  public boolean isUnlockSubscriber() {
    return unlockSubscriber;
  }

  /**
   * Sets "Purge Journal" option flag.
   * @param pPurgeJournal "Purge Journal" option flag.
   */
  public void setPurgeJournal(boolean pPurgeJournal) {
    purgeJournal = pPurgeJournal;
  }

  /**
   * Returns "Purge Journal" option flag.
   * @return "Purge Journal" option flag.
   */
  public boolean isPurgeJournal() {
    return purgeJournal;
  }

  /**
   * Sets "Subscribe" option flag.
   * @param pSubscribe "Subscribe" option flag.
   */
  public void setSubscribe(boolean pSubscribe) {
    subscribe = pSubscribe;
  }

  /**
   * Returns "Subscribe" option flag.
   * @return "Subscribe" option flag.
   */
  public boolean isSubscribe() {
    return subscribe;
  }

  /**
   * Sets "Unsubscribe" option flag.
   * @param pUnsubscribe "Unsubscribe" option flag.
   */
  public void setUnsubscribe(boolean pUnsubscribe) {
    unsubscribe = pUnsubscribe;
  }

  /**
   * Returns "Unsubscribe" option flag.
   * @return "Unsubscribe" option flag.
   */
  public boolean isUnsubscribe() {
    return unsubscribe;
  }

  /**
   * Sets repeat order.
   * @param pRepeatOrder new repeat order, must not be null.
   */
  public void setRepeatOrder(RepeatOrder pRepeatOrder) {
    // Null is rejected because OdiJKM.computeChecksum switches on this value.
    Assert.notNull(pRepeatOrder, "repeatOrder");
    repeatOrder = pRepeatOrder;
  }

  /**
   * Returns repeat order.
   * @return repeat order.
   */
  public RepeatOrder getRepeatOrder() {
    return repeatOrder;
  }

  @Override
  public IProcedureLine.LineType getLineType() {
      // Returns null because JKM lines have no line type.
      return null;
  }

  @Override
  public String getDomainInterfaceType() {
      return IProcedureLine.class.getName(); 
  }

  @Override
  public String getQualifiedName() {
     // Uses the owning procedure's name, so the owning procedure must be set, or this throws
     // NullPointerException.
     return getProcedure().getName()+"."+getName();
  }
  
  
}
