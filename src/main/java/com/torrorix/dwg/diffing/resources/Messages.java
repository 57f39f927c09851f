/*
 * Declares the message handles that the smart diff passes to OdiSmartDiffException. Each handle is
 * built from a key with the osdm. prefix and reads its text through the nested handle class, which
 * names the bundle to read from.
 */
package com.torrorix.dwg.diffing.resources;

import oracle.odi.internal.util.MessageHandle;

/**
 * The message handles of the smart diff and merge; their texts are in the bundle
 * com.torrorix.dwg.diffing.resources.messages.
 */
public abstract class Messages {

  /**
   * Each key needs an entry in the bundle; callers pass the constant together with message
   * arguments such as a file path or an object name.
   */
  public static final MessageHandle OSDM_ERROR_FOR_BEGIN_MERGE = new MessageHandleImpl("osdm.errorForBeginMerge");
  public static final MessageHandle OSDM_ERROR_SETTING_MERGE_COMPLETE = new MessageHandleImpl("osdm.errorSettingMergeComplete");
  public static final MessageHandle OSDM_ERROR_INSERTING_FOR_MERGE_RESULT_OBJECT = new MessageHandleImpl("osdm.errorInsertingForMergeResultObject");
  public static final MessageHandle OSDM_ERROR_DELETE_MERGE_RESULT_OBJECT = new MessageHandleImpl("osdm.errorDeleteMergeResultObject");
  public static final MessageHandle OSDM_ERROR_READING_OBJECTS = new MessageHandleImpl("osdm.errorReadingObjects");
  public static final MessageHandle OSDM_ERROR_COMPARING_OBJECTS = new MessageHandleImpl("osdm.errorComparingObjects");
  public static final MessageHandle OSDM_ERROR_ACCESSING_VCS = new MessageHandleImpl("osdm.errorAccessingVcs");

  /** A handle whose text is read from the bundle of this package. */
  private static class MessageHandleImpl extends MessageHandle {

    private static final long serialVersionUID = 1L;
    private static final String BUNDLE_BASE_NAME = "com.torrorix.dwg.diffing.resources.messages";

    protected MessageHandleImpl(String pMessageKey) {
      super(pMessageKey);
    }

    /**
     * Overriding the bundle base name makes the parent handle look up these keys in this package's
     * bundle.
     */
    @Override
    protected String getBundleBaseName() {
      return BUNDLE_BASE_NAME;
    }
  }
}
