package oracle.odi.interfaces.interactive.support;

import oracle.odi.domain.project.OdiInterface;
import oracle.odi.domain.relational.IKey;

/**
 * Instances of this class are in charge of deciding which key to be used as default for the "Update Key" property of the interface. The IODIJavaType interface allows to retrieve it and to prompt the user for it.
 * The implementation must display its own GUI. This is defined by the <code> IPromptableProperty </code> built into the property.
 *
 */
public interface ITargetKeyChooser {
	/**
	 * Should return the key to be used when updating the target data store. If pCurrentTargetKey is valid, it can be returned. Null is not allowed.
	 *
	 */
	public IKey<?> chooseNewTargetKey (OdiInterface pInterface, IKey<?> pCurrentTargetKey);
}
