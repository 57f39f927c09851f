// Stand-in for the identity directory API: no such entity.
package oracle.igf.ids;

public class EntityNotFoundException extends IDSException {
  public EntityNotFoundException(String pMessage) { super(pMessage); }
}
