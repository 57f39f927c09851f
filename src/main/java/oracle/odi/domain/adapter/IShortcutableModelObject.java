package oracle.odi.domain.adapter;

/**
 * This interface defines the allowed operations on objects that are shortcuts.
 */
public interface IShortcutableModelObject {
  /**
   * If this object is a Shortcut, returns the "source" object (object in the other project)
   * 
   * @return the source/shortcuted object or {@code null} if this object is not a shortcut or if the shortcut is broken
   */
  IModelObject getRealModelObject();

  /**
   * Returns the global Id of the "source" object (object in the other project).
   * 
   * @return the source/shortcuted object global Id of the current object or {@code null} if the current object is not a shortcut
   */
  String getShortcutGlobalId();

  /**
   * Returns the numeric Id of the "source" object (object in the other project).
   * 
   * @return the source/shortcuted object numeric Id of the current object or {@code null} if the current object is not a shortcut
   */
  Integer getShortcutNumericId();

  /**
   * Returns the big numeric Id of the "source" object (object in the other project).
   * 
   * @return the source/shortcuted object big numeric Id of the current object or {@code null} if the current object is not a shortcut
   */
  Number getShortcutBigNumericId();

  /**
   * Returns true if this object is a shortcut on the source object.
   * 
   * @return {@code true} if this object is a shortcut on the source object
   */
  boolean isShortcutModelObject();
}
