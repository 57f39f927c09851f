package oracle.odi.interfaces.interactive.support;

import oracle.odi.domain.project.interfaces.IInterfaceSubComponent;

/**
 * Allows to retrieve references and notify the manager that a reference has changed.
 * For this, a currently edited expression must always be listened using this type of providers.
 */
public interface IReferenceManager extends IReferenceChangeListener {
	
	/**
	 * Identifies the references that apply to a control flow data store.
	 */
	public IReference [] getReferencesTo (IInterfaceSubComponent pSubComponent);
	/**
	 * Identifies the references that refer to an executable text (that can be an expression or a free text).
	 */
	public IReference [] getReferencesFrom (IExecutableTextHolder pText);
	
}
