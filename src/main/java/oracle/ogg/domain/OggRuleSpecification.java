package oracle.ogg.domain;

/**
 * A mapping detail under a table mapping, with a flag restricting it to the source side.
 */
public class OggRuleSpecification extends OggMappingDetail
{
    private boolean sourceOnly;

    /**
     * Persistence frameworks only.
     */
    private OggRuleSpecification()
    {
        super();
    }
    
    /**
     * The parent table mapping is handled by the superclass constructor.
     */
    public OggRuleSpecification(OggTableMapping parentTableMapping)
    {
        super(parentTableMapping);
    }
    
    /**
     * Indicates if the rule is restricted to the source side.
     * 
     * @return Whether the rule is restricted to the source side.
     */
    public boolean isSourceOnly()
    {
        return sourceOnly;
    }

    public void setSourceOnly(boolean sourceOnly)
    {
        this.sourceOnly = sourceOnly;
    }

}
