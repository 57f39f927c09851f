package oracle.odi.domain.adapter.relational;

import oracle.odi.domain.adapter.IModelObjectWithLocation;
import oracle.odi.domain.adapter.project.IProject;

/**
 * Defines a variable.
 */
public interface IVariable extends IModelObjectWithLocation
{
	/**
	 * Returns the Variable's project
	 * 
	 */
	IProject getProject();
	
	/**
	 * Returns a reference substitution expression for a language and a technology. If a overriding
	 * language is found, then it returns the implementation of this language.
	 * 
	 * @return String: expression or script to be executed
	 */
	String getReferenceSubstitutionValue();
	
	/**
	 * Returns a reference substitution expression for a language and a technology. If a overriding
	 * language is found, then it returns the implementation of this language.
	 * 
	 * @return String: expression or script to be executed
	 */
	String getReferenceSubstitutionValue(boolean resolvedBindMarkers);
	
	/**
	 * Returns a Version 11g (or earlier) compatible expression, that can be used for executing a method call on a single basic
	 * generic variable defined in a project.
	 * Returned expression is of form &lt;variableFullName&gt;.&lt;method&gt;( param, param, ... )
	 *  - where variableFullName is variable & Sub Variable name if exists.
	 * @return String
	 */
	String get11gCompatibleReferenceSubstitutionValue();
	
	/**
	 * Returns a Version 11g (or earlier) compatible expression, that can be used for executing a method call on a single basic
	 * generic variable defined in a project.
	 * Returned expression is of form &lt;variableFullName&gt;.&lt;method&gt;( param, param, ... )
	 *  - where variableFullName is variable & Sub Variable name if exists.
	 * @return String
	 */
	String get11gCompatibleReferenceSubstitutionValue(boolean resolvedBindMarkers);

}
