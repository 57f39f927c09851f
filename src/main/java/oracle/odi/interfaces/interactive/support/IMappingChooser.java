package oracle.odi.interfaces.interactive.support;

import oracle.odi.domain.project.OdiInterface;

/**
 * This type of chooser returns a mapping (physical or logical) key for the passed interface.
 *
 */
public interface IMappingChooser {
	/**
	 * Should return the key to be used for the return value of LKM, null if none.
	 */
	public String chooseMapping (OdiInterface pInterface, String pSuggestedMapping);

}
