/*
 * An empty class that declares no fields, methods or constructors.
 */
package oracle.odi.domain.mapping.generator;

public class MapTemplateRegistry {
}
