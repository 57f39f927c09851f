package com.torrorix.dwg;

/**
 * Coherence callback of an import run without a user interface: it is never cancelled, and declares a
 * repository missing from the target when told to.
 */
public class CheckImportRepCoherenceCallBackForNonGui implements ICheckImportRepCoherenceCallback {

  private final boolean mDeclareMissingRepository;

  public CheckImportRepCoherenceCallBackForNonGui(boolean pDeclareMissingRepository) {
    mDeclareMissingRepository = pDeclareMissingRepository;
  }

  public boolean isDeclareMissingRepository() {
    return mDeclareMissingRepository;
  }

  public boolean isCancelled() {
    // Always false: the import is never stopped from this callback.
    return false;
  }
}
