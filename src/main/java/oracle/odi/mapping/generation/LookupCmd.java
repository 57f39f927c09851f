/*
 * Describes a lookup step that reads from two sources: the driver alias is kept at position 0 of
 * the source alias list and the lookup alias at position 1, and the two are set together by
 * setLookupSourceAliases.
 */
package oracle.odi.mapping.generation;

import oracle.odi.domain.mapping.physical.MapPhysicalNode;

/**
 * The command class of Lookup operator.
 * It is very similar to Join. There are 2 sources, and 1 target.
 */
public class LookupCmd extends CustomizableCommand {

    public LookupCmd(TemplateUtils templateUtils, MapPhysicalNode physicalNode) {
        super(templateUtils, physicalNode);
    }
    
	/**
	 * Relies on the driver alias having been stored first, as setLookupSourceAliases does.
	 */
	public String getDriverAlias(){
		return getSourceAliases().get(0);
	}
		
	public String getLookupAlias(){
		return getSourceAliases().get(1);
	}
	
	public void setLookupSourceAliases(String driverAlias, String lookupAlias){
		// Clearing first keeps exactly these two aliases, so indexes 0 and 1 stay meaningful.
		clearSourceAliases();
		addSourceAlias(driverAlias);
		addSourceAlias(lookupAlias);
	}

    @Override
    public CommandType getTypeEnum() {
        return CommandType.LOOKUP;
    }

    @Override
    public boolean isSelector() {
        return true;
    }

    @Override
    public boolean isDecorator() {
        return false;
    }

    @Override
    protected void copyFrom(Command fromCmd, boolean deep) throws GenerationException {
        // A non-lookup source command is ignored, leaving this command unchanged.
        if (fromCmd instanceof LookupCmd){
            super.copyFrom(fromCmd, deep);
        }
        
    }
	
    
    
}
