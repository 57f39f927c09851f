/*
 * Provides a sequence's next value as substitution text. The value is drawn at most once per
 * getter, so repeated reads return the same number.
 */
package oracle.odi.query;

public class SequenceNextValueGetter implements
		IValueGetter {

	protected ISequence mSequence;
	protected String mSequenceValue;

	public SequenceNextValueGetter(ISequence pSequence) {
		mSequence = pSequence;
		mSequenceValue = null;
	}
	
	protected synchronized void initStringValue() {
		if( mSequenceValue == null ) {
			mSequenceValue = mSequence.getNextValue().toString();
		}
	}

	public String getStringValue() {
		initStringValue();
		return mSequenceValue;
	}
	
	public boolean isValidForSubstitution(boolean pInSource) {
		return true;
	}
}
