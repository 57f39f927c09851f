package oracle.odi.mapping.generation;

import oracle.odi.domain.adapter.topology.ITechnology;
import oracle.odi.domain.mapping.physical.MapPhysicalNode;
import oracle.odi.mapping.generation.pig.PigCommandFactory;

/**
 * Core set of static methods for creating an abstract syntax tree command.
 */
public class CommandFactory {
	/**
	 * Creates a command appropriate for what's being generated.
	 * 
	 * @param type 				       The abstract command type.
	 * @param templateUtils 		   The code generation utilities.
	 * @param physicalNode 		       The optional physical node. If the command was created from a mapping component, this would be set to that component.
	 * @return A command.
	 */
	public static Command createCommand(CommandType type, TemplateUtils templateUtils, MapPhysicalNode physicalNode) throws GenerationException {
		if(templateUtils == null)
			throw new GenerationException("Error: need a TemplateUtils to create command.");
		
		String technoName = templateUtils.getTechno().getInternalName();
		
		if(technoName.equals("PIG") ) {
			return((Command) PigCommandFactory.createCommand(type, templateUtils, physicalNode));
		}
		else if(technoName.equals("SPARK") ) {
			return null;
		}
		else {
			throw new GenerationException("Error: unsupported technology: " + technoName);
		}
	}
	
	/**
	 * Creates a generic schema.
	 *
	 * @param techno
	 * 		      The technology to use when creating code.
	 * @param ownerScript
	 * 			  The parent script the schema belongs to.
	 * @param schemaName
	 * 			  The schema name. Can be null.
	 * 
	 * @return A generic schema.
	 */
	public static Schema createSchema(ITechnology techno, Script ownerScript, String schemaName) throws GenerationException {
		if(techno == null)
			throw new GenerationException("Error: need a technology to create schema.");
		
		String technoName = techno.getInternalName();
		
		if(technoName.equals("PIG") ) {
			return(PigCommandFactory.createSchema(ownerScript, schemaName));
		}
		else if(technoName.equals("SPARK") ) {
			return null;
		}
		else {
			throw new GenerationException("Error: unsupported technology: " + technoName);
		}
	}
	
	/**
	 * Creates a generic field.
	 * 
	 * @param techno
	 * 		      The technology to use when creating code.
	 * @param schema
	 * 			  The parent schema the field belongs to.
	 * 
	 * @return A generic scalar field.
	 */
	public static Field createScalarField(ITechnology techno, Schema schema) throws GenerationException {
		if(techno == null)
			throw new GenerationException("Error: need a technology to create field.");
		
		String technoName = techno.getInternalName();
		
		if(technoName.equals("PIG") ) {
			return(PigCommandFactory.createScalarField(schema));
		}
		else if(technoName.equals("SPARK") ) {
			return null;
		}
		else {
			throw new GenerationException("Error: unsupported technology: " + technoName);
		}
	}
}
