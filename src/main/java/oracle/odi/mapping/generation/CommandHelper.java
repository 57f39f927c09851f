package oracle.odi.mapping.generation;

import oracle.odi.domain.adapter.topology.ITechnology;
import oracle.odi.domain.mapping.MapConnectorPoint;
import oracle.odi.domain.mapping.expression.MapExpression;
import oracle.odi.mapping.generation.pig.PigCommandHelper;

/**
 * A utility class to help creating commands for different technologies.
 */
public abstract class CommandHelper {

	
	/** **************************************************
	 * Public Interface
	 ***************************************************/
	
	/**
	 * Factory method to create the appropriate instance.
	 * 
	 * @param techno 
	 * 			  The technology in use.
	 * @return the instance. Can be null.
	 */
	public static CommandHelper getInstance(ITechnology techno) throws GenerationException {
		// A null technology is rejected here, but an unsupported name throws, while Spark returns
		// null. Callers such as calculateOutputSchema then dereference the result.
		if(techno == null)
			throw new GenerationException("Error: need technology to create CommandHelper");
		
		String technoName = techno.getInternalName();
		
		if(technoName.equals("PIG")) {
			return(PigCommandHelper.getInstance());
		}
		else if(technoName.equals("SPARK")) {
			return null;
		}
		else {
			throw new GenerationException("Error: unsupported technology: " + technoName);
		}
	}
	
	/**
	 * Creates a new pass-through schema for the specified base name. 
	 * 
	 * @param ownerScript The parent script the schema belongs to.
	 * @param baseName The base schema name.
	 * @param hasDecorator Whether the command is a decorator.
	 * 
	 * @return A new pass-through schema for the specified base name. 
     */
	public abstract Schema createSelectorSchema(Script ownerScript, String baseName, boolean hasDecorator) throws GenerationException;
	
	/**
	 * Creates a new projection schema for the specified base name. 
	 * 
	 * @param ownerScript The parent script the schema belongs to.
	 * @param baseName The base name. Can be an empty string.
	 * @param passThroughSchema The optional pass-through schema it should reference. Can be null.
	 * @param inputConnectorPoint The connector point the projection is based on.
	 * 
	 * @return A new projection schema. 
     */
	public abstract Schema createProjectorSchema(Script ownerScript, String baseName, Schema passThroughSchema, MapConnectorPoint inputConnectorPoint) throws GenerationException;
	
	
	/**
	 * Parses an expression into it's component parts.
	 * 
	 * @param expr The expression to parse
	 * @return The result of parsing the expression.
	 */
	public abstract boolean parseExpression(MapExpression expr) throws GenerationException;
}
