/*
 * Marker interface extending Item that declares no members of its own.
 */
package oracle.odi.mapping.generation;

public interface VarcharItem extends Item {
	
}
