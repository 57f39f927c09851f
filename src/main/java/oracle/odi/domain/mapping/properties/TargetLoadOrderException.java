/*
 * A property exception about target load order that can also report whether it may be overridden;
 * callers read that through canOverride.
 */
package oracle.odi.domain.mapping.properties;

public class TargetLoadOrderException extends PropertyException {
	
	/**
	 * Only the (String, boolean) constructor sets this; every other constructor leaves it false.
	 */
	private boolean mOverride = false;
	
	public TargetLoadOrderException(String messageKey, boolean override) {
        super(messageKey);
        mOverride = override;
    }
	
	public TargetLoadOrderException(String messageKey, Object... args) {      
        super(messageKey, args);
    }

	public TargetLoadOrderException(String messageKey, Exception ex, Object... args) {        
        super(messageKey, ex, args);
    }
    
    public TargetLoadOrderException(Exception ex) {        
        super(ex);
    }	
    
    public boolean canOverride(){
    	return mOverride;
    }
}
