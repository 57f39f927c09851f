package oracle.odi.debugfwk.server.api;

/**
 * Extends the IDebuggableComponent interface to represent debuggable or
 * suspendable components.
 * Should be implemented by ODI components that are will be traced during debugging
 * <ul>
 * <p>For example <ol>editable steps</ol> <ol>task</ol> and <ol>scenario</ol>
 *
 */
public interface ISuspendableComponent extends IDebuggableComponent {

}
