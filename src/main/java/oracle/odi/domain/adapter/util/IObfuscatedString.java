/*
 * Declares a type whose only member redeclares toString, returning its value as a string.
 */
package oracle.odi.domain.adapter.util;

public interface IObfuscatedString
{ 
  public String toString();
}
