/*
 * Default value getter for a sequence: the next value is fetched once, cached as a string, and
 * allowed in any substitution.
 */
package oracle.odi.query;

public class SequenceValueGetter implements IValueGetter
    {
	  

	  @Override
		public String getStringValue()
	      {
        initStringValue();
        return mSequenceValue;
	      }
    @Override
		public boolean isValidForSubstitution(boolean pInSource)
	      {
        return true;
	      }

	  protected ISequence mSequence;
    private String mSequenceValue;
	  
	  public SequenceValueGetter(ISequence pSequence)
	      {
	      super();
	      mSequence=pSequence;
        mSequenceValue=null;
	      }
    
    
	
    
    /**
     * Caching on null means repeated getStringValue calls reuse one fetched value rather than
     * advancing the sequence.
     */
    private void initStringValue()
              {
              if(mSequenceValue==null)              
              mSequenceValue= mSequence.getNextValue().toString();
              }
	  }
