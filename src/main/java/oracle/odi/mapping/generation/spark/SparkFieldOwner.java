/*
 * Parent link used to climb from a field up to its schema.
 */
package oracle.odi.mapping.generation.spark;

public interface SparkFieldOwner {

    public SparkFieldOwner getParent();
}
