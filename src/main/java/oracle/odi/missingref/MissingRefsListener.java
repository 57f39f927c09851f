package oracle.odi.missingref;

/**
 * Objects implementing this interface can get
 * notified when the list of MissingReferences have been
 * updated, i.e. result of an analysis of the repository to
 * detect missing references.
 */
public interface MissingRefsListener {

    /**
     * Notifies the subscribers that the missing references
     * list has been updated.
     */
    public void eventOccurred();
}
