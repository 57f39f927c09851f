package oracle.odi.mapping.generation;

import oracle.odi.domain.mapping.physical.MapPhysicalNode;

/**
 * The command class of Load
 */
public class LoadCmd extends CustomizableCommand
{
    private String inputSchemaDefinition = null;
    
    // PIG properties
    public static final String PIG_PROPKEY_FILE_LOC = "FILE_LOC";
    public static final String PIG_PROPKEY_LOAD_FUNCTION = "LOAD_FUNCTION";
    public static final String PIG_PROPKEY_LOAD_FUNC_ARGS = "LOAD_FUNC_ARGS";
    public static final String PIG_PROPKEY_GENERATE_INPUT_SCHEMA_DEF = "GENERATE_INPUT_SCHEMA_DEF";    
    public static final String PIG_PROPKEY_CONVERT_FIELD_EXPRS = "CONVERT_FIELD_EXPRS";    
    
    /**
     * Constructor of LoadCmd
     * 
     * @param templateUtils
     * @param physicalNode
     */
    public LoadCmd(TemplateUtils templateUtils, MapPhysicalNode physicalNode)
    {
        super(templateUtils, physicalNode);
    }

    /**
     * The output schema of Load is the output schema of its parent script.
     * 
     * @return the output Schema of Load
     */
    public Schema adjustOutputSchema() throws GenerationException
    {
    	// Load does not derive its own schema; it takes the output schema of its parent script.
    	return getParentScript().getOutputSchema();
    }
    
    public String getInputSchemaDefinition() throws GenerationException {
        // An explicitly set definition takes precedence; otherwise the definition is generated
        // from the parent script's output schema on every call.
        if (this.inputSchemaDefinition != null){
            return this.inputSchemaDefinition;
        }
        else {
            return getParentScript().getOutputSchema().getSchemaDefinition(true);
        }
    }
    
    public void setInputSchemaDefinition(String inputSchemaDefinition) {
        this.inputSchemaDefinition = inputSchemaDefinition;
    }    
    
    /**
     * @return The Command Type Enum of this Command
     */
    @Override
    public CommandType getTypeEnum()
    {
        return CommandType.LOAD;
    }

    /**
     * Overridden Method: Load is not a selector
     * 
     * @see Command#isSelector()
     */
    @Override
    public boolean isSelector()
    {
        return false;
    }
    
    @Override
    public boolean isDecorator()
    {
        return false;
    }


	/**
     * Overridden Method: Initialize this LoadCmd object from another LoadCmd 
     * object
     * 
     * @param fromCmd The other LoadCmd instance
     * @param deep whether to perform a deep copy
     */
    @Override
    protected void copyFrom(Command fromCmd, boolean deep) throws GenerationException
    {
        // Any command that is not a LoadCmd is ignored, including its inherited state.
        if (fromCmd instanceof LoadCmd)
        {
            super.copyFrom(fromCmd, deep);
            
            LoadCmd fromLoadCmd = (LoadCmd) fromCmd;
            // This goes through the getter, so a copy made while no definition is set records the
            // currently derived definition as an explicit value, and it no longer follows later
            // changes to the parent schema.
            setInputSchemaDefinition(fromLoadCmd.getInputSchemaDefinition());
        }
    }
    
    
}
