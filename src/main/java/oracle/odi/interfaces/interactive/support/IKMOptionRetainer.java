package oracle.odi.interfaces.interactive.support;

import java.util.List;

import oracle.odi.domain.project.IOptionValue;
import oracle.odi.domain.project.OdiKM;

/**
 * An instance of this class is responsible for deciding which options will be retained between two options lists for two different KMs.
 * The state of these options deals with their values.
 * A typical usecase is to define which options of one KM are to be kept when the user switches to another KM. This signature allows to pass to the IKMOptionRetainer first all the options of the old KM and then all the options of the new KM. The implementation of IKMOptionRetainer is then responsible for proposing to the user which options to retain, etc.
 *
 */
public interface IKMOptionRetainer {

	/**
	 * The implementation must decide which options to retain between the possible oldKMOptions and the possible newKMOptions.
	 * Either one or both of these lists can be null, which indicates that only the other options list is significant.
	 */
	public void retainOptions(OdiKM<?> pOldKM, List<IOptionValue> pOldKMOptions, OdiKM<?> pNewKM, List<IOptionValue> pNewKMOptions);
}
