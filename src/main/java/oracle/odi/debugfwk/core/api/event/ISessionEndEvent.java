package oracle.odi.debugfwk.core.api.event;

/**
 * Raised when the session has ended.
 */
public interface ISessionEndEvent extends ILocatableEvent
{
}
