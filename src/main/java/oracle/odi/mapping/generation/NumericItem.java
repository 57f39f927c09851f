/*
 * Marker interface that adds no members to Item and tags numeric items such as NumericColumn.
 */
package oracle.odi.mapping.generation;

public interface NumericItem extends Item {

}
