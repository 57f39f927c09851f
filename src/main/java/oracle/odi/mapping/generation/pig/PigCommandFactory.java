/*
 * Maps each supported command type to its Pig Latin command class and builds the Pig schema and
 * scalar field objects that the helper uses for selector and projector schemas. Every command is
 * constructed from the same template utilities and physical node arguments. Commands, schemas and
 * fields are all created fresh on each call.
 */
package oracle.odi.mapping.generation.pig;

import oracle.odi.domain.mapping.physical.MapPhysicalNode;
import oracle.odi.mapping.generation.CommandType;
import oracle.odi.mapping.generation.Field;
import oracle.odi.mapping.generation.GenerationException;
import oracle.odi.mapping.generation.Schema;
import oracle.odi.mapping.generation.Script;
import oracle.odi.mapping.generation.TemplateUtils;

public class PigCommandFactory 
{
    /**
     * Types are compared one at a time by identity in a fixed chain; each branch returns a new
     * command object, so two calls never share an instance.
     */
    public static PigCommand createCommand(CommandType type, TemplateUtils templateUtils, 
                    MapPhysicalNode physicalNode) throws GenerationException 
    {
    	if (type == CommandType.CALLSCRIPT) {
    		return new PigCallScriptCmd(templateUtils, physicalNode);
    	} else
    	if (type == CommandType.DISTINCT) {
    		return new PigDistinctCmd(templateUtils, physicalNode);
    	} else 
    	if (type == CommandType.EXPRESSION) {
			return new PigExpressionCmd(templateUtils, physicalNode);
        } else 
        if (type == CommandType.FILTER) {
			return new PigFilterCmd(templateUtils, physicalNode);
        } else 
        if (type == CommandType.FLATTEN) {
			return new PigFlattenCmd(templateUtils, physicalNode);
        } else 
        if (type == CommandType.GROUP) {
			return new PigGroupCmd(templateUtils, physicalNode);
        } else 
        if (type == CommandType.JOIN) {
			return new PigJoinCmd(templateUtils, physicalNode);
        } else 
        if (type == CommandType.LOAD) {
			return new PigLoadCmd(templateUtils, physicalNode);
        } else 
        if (type == CommandType.LOOKUP) {
			return new PigLookupCmd(templateUtils, physicalNode);
        } else 
        if (type == CommandType.ORDERBY) {
			return new PigOrderByCmd(templateUtils, physicalNode);
        } else 
        if (type == CommandType.PIVOT) {
			return new PigPivotCmd(templateUtils, physicalNode);
        } else 
        if (type == CommandType.SET) {
			return new PigSetCmd(templateUtils, physicalNode);
        } else 
        if (type == CommandType.SPLIT) {
			return new PigSplitCmd(templateUtils, physicalNode);
        } else 
        if (type == CommandType.STAR) {
    		return new PigStarCmd(templateUtils, physicalNode);
    	} else
    	if (type == CommandType.STORE) {
			return new PigStoreCmd(templateUtils, physicalNode);
		} else
		if (type == CommandType.SUBQUERYFILTER) {
			return new PigSubqueryFilterCmd(templateUtils, physicalNode);
		} else
    	if (type == CommandType.UNPIVOT) {
    		return new PigUnpivotCmd(templateUtils, physicalNode);
    	} else {
            // Reached by any type without a branch above, including a null type, which then shows
            // as null in the message.
            throw new GenerationException("Error: unknown Pig Latin command type: " + type);
        }
    }
    
    /**
     * Passes the owning script into the Pig schema; the helper later reaches that script's
     * template utilities and input maps through the schema's getOwnerScript.
     */
    public static Schema createSchema(Script ownerScript, String name) throws GenerationException {
        return new PigSchema(ownerScript, name);
    }
    
    /**
     * Used for every projector field; the bag fields of the pivot case are built directly with the
     * BAG kind instead.
     */
    public static Field createScalarField(Schema schema) {
        return new PigField(schema, PigField.PigFieldKind.SCALAR);
    }
    
}
