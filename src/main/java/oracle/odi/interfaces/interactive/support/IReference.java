package oracle.odi.interfaces.interactive.support;

import oracle.odi.domain.project.interfaces.IInterfaceSubComponent;

/**
 * Allows to link instances of IInterfaceSubComponent to IExecutableTextHolder objects.
 * Allows to use objects held by an expression by inheriting from this class.
 */
public interface IReference {
	/**
	 * Returns the object referenced by the expression.
	 * This is an IInterfaceSubComponent because the expression, most of the time, reference a control flow object.
	 * This object is finer grained than IInterfaceSubComponent in that it can also return data stores information
	 * @return the referenced object
	 */
	public IInterfaceSubComponent getReferencedObject ();

	/**
	 * Returns the text that references the object.
	 * @return the referencer
	 * @see #getReferencedObject()
	 */
	public IExecutableTextHolder getReferencer ();
	
}
