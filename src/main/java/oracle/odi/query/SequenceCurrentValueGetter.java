package oracle.odi.query;

/**
 * Get the current value of the sequence, for use in the interface request
 * 
 *
 */
public class SequenceCurrentValueGetter extends SequenceNextValueGetter {
	/**
	 * Create a value getter for the specified sequence
	 * 
	 * @param pSequence (not null)
	 */
	public SequenceCurrentValueGetter(ISequence pSequence) {
		super(pSequence);
	}
	
	/**
	 * Format the current value of the sequence as a string (once).
	 * 
	 */
	protected synchronized void initStringValue() {
		// Synchronized check-then-set formats the current value once. Later calls reuse that
		// string even if the sequence moves on.
		if (mSequenceValue == null) {
			mSequenceValue = mSequence.getCurrentValue().toString();
		}
	}
}
