package oracle.odi.interfaces.interactive.support;

import oracle.odi.domain.project.interfaces.IInterfaceSubComponent;

/**
 * Elements inserted in an execution area must implement this interface.
 */
public interface IElementInExecutionArea {
	/**
	 * Called by the area's user to tell the element which execution area it belongs to.
	 */
	public void setExecutionArea (IExecutionArea pExecutionArea);
	/**
	 * Returns the execution area where the element is inserted.
	 */
	public IExecutionArea getExecutionArea ();
	/**
	 * Returns the object underlying the element.
	 */
	public IInterfaceSubComponent getUnderlyingComponent ();
}
