/*
 * Declares an empty interface that sets no methods on implementers.
 */
package oracle.odi.domain.adapter.topology;

public interface IFlexField 
{
}
