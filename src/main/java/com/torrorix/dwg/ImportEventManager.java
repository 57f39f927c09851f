/*
 * Holds the state of one import: the reports listening to it in the order they were added, a
 * completion flag that starts false, and one shortcut manager created with this manager and kept
 * for its whole life.
 */
package com.torrorix.dwg;

import java.util.ArrayList;
import java.util.List;

/**
 * Follows an import: the reports listening to it, and whether the import process is completed.
 */
public class ImportEventManager implements ICancellableEventManager {

  private final List<DwgImportReport> mListeners = new ArrayList<DwgImportReport>();
  private boolean mProcessCompleted;
  private final ImportShortcutManager mShortcutManager = new ImportShortcutManager();

  public ImportEventManager() {
  }

  public ImportEventManager(DwgImportReport pReport) {
    addListener(pReport);
  }

  public void addListener(DwgImportReport pReport) {
    mListeners.add(pReport);
  }

  /**
   * Returns the list itself rather than a copy, so changes made through it change this manager's
   * listeners.
   */
  public List<DwgImportReport> getListeners() {
    return mListeners;
  }

  public boolean isProcessCompleted() {
    return mProcessCompleted;
  }

  public void setProcessCompleted(boolean pProcessCompleted) {
    mProcessCompleted = pProcessCompleted;
  }

  public ImportShortcutManager getShortcutManager() {
    return mShortcutManager;
  }
}
