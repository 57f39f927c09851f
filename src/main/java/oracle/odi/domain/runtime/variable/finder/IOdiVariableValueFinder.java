package oracle.odi.domain.runtime.variable.finder;

import oracle.odi.domain.finder.IFinder;
import oracle.odi.domain.runtime.variable.OdiVariableValueHistory;

/**
 * Looks up stored variable values.
 */
public interface IOdiVariableValueFinder extends IFinder {

	/**
	 * @param pVariableName the name of the variable.
	 * @return all history values of a variable in all contexts.
	 */
	public OdiVariableValueHistory lookupVariableHistory(String pVariableName);

}
