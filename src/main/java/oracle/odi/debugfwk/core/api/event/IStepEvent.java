/*
 * Marks step events; every member comes from the stateful event contract.
 */
package oracle.odi.debugfwk.core.api.event;

public interface IStepEvent extends IStatefulEvent
{
}
