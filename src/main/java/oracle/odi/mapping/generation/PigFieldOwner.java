/*
 * Lets field owners link upward, each returning a parent of the same type.
 */
package oracle.odi.mapping.generation;

public interface PigFieldOwner
{
  public PigFieldOwner getParent();
}
