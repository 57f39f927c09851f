// Stand-in for the identity directory API: base checked exception.
package oracle.igf.ids;

public class IDSException extends Exception {
  public IDSException(String pMessage) { super(pMessage); }
}
