/*
 * Marker type with no methods, for agent cache implementations.
 */
package oracle.odi.runtime.agent;

public abstract interface IAgentCache
{
}
