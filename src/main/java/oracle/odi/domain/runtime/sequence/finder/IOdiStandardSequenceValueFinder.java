package oracle.odi.domain.runtime.sequence.finder;

import oracle.odi.domain.finder.IFinder;
import oracle.odi.domain.runtime.sequence.OdiStandardSequenceValue;

/**
 * Interface definition for {@link OdiStandardSequenceValue} entity finder.
 */
public interface IOdiStandardSequenceValueFinder extends IFinder
{
	/**
	 * Retrieves a sequence with the specified name and context.
	 * 
	 * @param pName
	 *          The name of the sequence.
	 * @param pContextCode
	 *          The context code.
	 * @return the sequence or null if no result is found.
	 */
	public OdiStandardSequenceValue findByName(String pName, String pContextCode);
}
