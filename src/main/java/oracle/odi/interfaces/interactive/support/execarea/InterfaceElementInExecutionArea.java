/*
 * Pairs one interface sub-component with the execution area it is placed in. The component is
 * fixed at construction, while the area starts as null and is assigned later through
 * setExecutionArea, so readers must handle a null area until then.
 */
package oracle.odi.interfaces.interactive.support.execarea;

import oracle.odi.domain.project.interfaces.IInterfaceSubComponent;
import oracle.odi.interfaces.interactive.support.IElementInExecutionArea;
import oracle.odi.interfaces.interactive.support.IExecutionArea;

public class InterfaceElementInExecutionArea implements IElementInExecutionArea {
	
	
	
	private IInterfaceSubComponent mInterfaceSubComponent;
	private IExecutionArea mExecutionArea = null;
	/**
	 * Create a simple pair of Interfacesubcomponent and inmemory execution area
	 */
	public InterfaceElementInExecutionArea(IInterfaceSubComponent pInterfaceSubComponent) {
		mInterfaceSubComponent = pInterfaceSubComponent;
	}
	/** {@inheritDoc} */
	@Override
	public IExecutionArea getExecutionArea() {
		return mExecutionArea;
	}
	
	@Override
	public IInterfaceSubComponent getUnderlyingComponent() {
		return mInterfaceSubComponent;
	}
	@Override
	public void setExecutionArea(IExecutionArea pExecutionArea) {
		// Replaces only this reference; it does not add the element to the area's element
		// collection, so callers keep both sides in step.
		mExecutionArea = pExecutionArea;
	}
	
}
