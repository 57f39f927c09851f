/*
 * Joins the event and locatable contracts without adding members.
 */
package oracle.odi.debugfwk.core.api.event;

import oracle.odi.debugfwk.core.ILocatable;

public interface ILocatableEvent extends IEvent, ILocatable
{
}
