package oracle.odi.domain.shortcuts;

import oracle.odi.domain.IReleaseTag;

/**
 * <p/>
 * Methods for working with shortcut able objects.
 * <p/>
 * A shortcut able object is one that:
 * <p/>
 * 1.  It is able to shortcut (create and manage shortcuts and insure the shortcut can be created).
 * <p/>
 * 2.  It is able to be shortcutted.
 */
public interface IOdiShortcutable<T>
{
   /**
    * A shortcut able object is one that is able to be shortcutted. A shortcut has a shortcut base object.
    * 
    * As an example, if I have an interface shortcut in scenario creation
    * then the shortcut base object of that shortcut is going to be the interface knowledge object used by that scenario.
    * Also, if I have an interface shortcut in project#001 then the shortcut base object of that shortcut is going to be the interface 
    * knowledge object used by that interface shortcut.
    *
    * @return The object that the shortcut is based off of.
    */
   T getShortcutBaseObject();

   /**
    * Sets the shortcut base object for this object. A shortcut has a shortcut base object that is the definition.
    * In a tree that contains objects that are shortcuts and objects that are the shortcut base object, the
    * the object in which you would get your definition from. This is used by traversal methods to determine how you
    * got up to this object.
    *
    * @param pBaseInf The object that the shortcut is based off of.
    * @return true if successful, false if failed.
    */
   boolean setShortcutBaseObject(T pBaseInf);

   /**
    * Returns the reference object. The reference object is used to determine which
    * object the shortcut references. This is an in memory reference only.
    *
    * @return The object that the shortcut references.
    */
   T getShortcutReferenceObject();

   /**
    * Sets the reference object. The reference object is used to determine which
    * object the shortcut references. This is an in memory reference only.
    *
    * @param pRefInf The object that the shortcut references.
    * @return true if successful, false if failed.
    */
   boolean setShortcutReferenceObject(T pRefInf);

   /**
    * Returns the original object. The original object is used to determine which
    * object the object should have really referenced. This is random access reference.
    *
    * @return The original object that the shortcut should have referenced.
    */
   T getShortcutOrigObject();

   /**
    * Is Shortcut
    * <p/>
    * Determines if this object is a shortcut.
    *
    * @return true if it is a shortcut, false if it is not.
    */
   boolean isShortcut();

   /**
    * Gets the ReleaseTag ID of the shortcut (the shortcut of this consumer).
    * <p/>
    * As an example, getScenario().getReleaseTag() on a scenario shortcut returns the shortcuted Scenario's release tag,
    * where getReleaseTag() on a scenario shortcut returns the shortcut scenario's release tag.
    *
    * @return The ReleaseTag ID of the shortcut (the shortcut of this consumer).
    */
   IReleaseTag getReleaseTag();
   
   /**
    * Gets the real object.  In the case of a shortcutable objet, the object.  In the case
    * of a shortcutable wrapper, the shortcutable object.
    * @return the real object.
    */
   T getRealObject();

   /**
    * Validate that the reference is valid.  reference is considered valid if reference original object
    * is not the same object
    * @throws IllegalArgumentException if reference is not valid
    * @param pRefInf
    */
   void checkValidReference(T pRefInf);

   /**
    * Change the reference object after validation.  validation is performed by comparing the
    * original object
    * This function will removes cross references even if same reference is assigned to this shortcutable
    * @param pRefInf
    * @return true if successful, false if failed.
    */
   boolean changeShortcutReferenceObject(T pRefInf);

   /**
    * Return the original object id
    * @return the original object id
    */
   public String getShortcutOrigTag();

}
