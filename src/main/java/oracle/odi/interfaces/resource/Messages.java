package oracle.odi.interfaces.resource;

import oracle.odi.interfaces.interactive.exceptions.InterfaceExceptionMsgHandle;
import oracle.odi.internal.util.MessageHandle;

/**
 * Message handles of the interface objects; the texts are in the odi_interface bundle of this
 * package, under the names of the constants.
 */
public abstract class Messages
{
  /**
   * The string must match the bundle key exactly. A different string yields the key instead of the
   * text.
   */
  public static final MessageHandle ERR_INTERFACE_TARGET_COLUMN_DATA_TYPE_NOT_SET =
      new InterfaceExceptionMsgHandle("ERR_INTERFACE_TARGET_COLUMN_DATA_TYPE_NOT_SET");

  public static final MessageHandle ERR_INTERFACE_TARGET_COLUMN_EXEC_LOC =
      new InterfaceExceptionMsgHandle("ERR_INTERFACE_TARGET_COLUMN_EXEC_LOC");

  public static final MessageHandle ERR_INTERFACE_TARGET_COLUMN_MODIFY_NON_TEMP =
      new InterfaceExceptionMsgHandle("ERR_INTERFACE_TARGET_COLUMN_MODIFY_NON_TEMP");
}
