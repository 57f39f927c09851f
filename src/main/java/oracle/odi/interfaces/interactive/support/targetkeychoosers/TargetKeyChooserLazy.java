package oracle.odi.interfaces.interactive.support.targetkeychoosers;

import oracle.odi.domain.project.OdiInterface;
import oracle.odi.domain.relational.IKey;
import oracle.odi.interfaces.interactive.support.ITargetKeyChooser;

/**
 * Chooses no key: the update key is left as it is.
 */
public class TargetKeyChooserLazy implements ITargetKeyChooser {

	/**
	 * Both arguments are ignored, and the answer is always null.
	 */
	public IKey<?> chooseNewTargetKey(OdiInterface pInterface, IKey<?> pCurrentTargetKey) {
		return null;
	}
}
