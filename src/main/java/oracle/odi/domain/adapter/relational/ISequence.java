package oracle.odi.domain.adapter.relational;

import oracle.odi.domain.adapter.IModelObjectWithLocation;
import oracle.odi.domain.adapter.project.IProject;

/**
 * ISequence - Defines a sequence.
 * 
 */

public interface ISequence extends IModelObjectWithLocation {
	
	 /** 
	   * Constant representing the Native Sequence Type
	   */
	public static final String NATIVE_SEQ_TYPE = "NATIVE"; 
	
    /** 
    * Constant representing the Standard Sequence Type
    */
	public static final String STANDARD_SEQ_TYPE = "STANDARD"; 
    
    /** 
     * Constant representing the Specific Sequence Type
     */
	public static final String SPECIFIC_SEQ_TYPE = "SPECIFIC"; 
	
	/**
	 * Returns the Sequence Type for a given Sequence.
	 *   
	 */
	String getSequenceType();
	
	/**
	 * Returns the Sequence's project
	 * 
	 */
	IProject getProject();
	
	/**
	 * Returns the technology-specific name of the sequence
	 * 
	 */
	String getNativeName();
		
	/**
	 * Returns a reference substitution expression for a language and a technology. If a overriding
	 * language is found, then it returns the implementation of this language.
	 * 
     * @param languageName
	 * @return String: expression or script to be executed
	 */
	String getReferenceSubstitutionValue(String languageName);
}
