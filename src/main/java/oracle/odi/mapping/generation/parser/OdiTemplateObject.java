/*
 * Lets a template read a named property of an object as text.
 */
package oracle.odi.mapping.generation.parser;

public interface OdiTemplateObject {
    String getPropertyValue(String propName);
}
