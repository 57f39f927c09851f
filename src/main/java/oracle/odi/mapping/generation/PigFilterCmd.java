package oracle.odi.mapping.generation;

import java.util.Map;

import oracle.odi.domain.mapping.expression.MapExpression;
import oracle.odi.domain.mapping.physical.MapPhysicalNode;

/**
 *  This class represents a PigLatin filter statement.
 */
public class PigFilterCmd extends PigCommand
{
  /**
   *  Filter condition.
   */
  private MapExpression filterCond;
  
  /**
   *  Create a filter command.
   *  
   *  @param physicalNode Map physical node from which this command is created.
   */
  public PigFilterCmd(TemplateUtils templateUtils, MapPhysicalNode physicalNode)
  {
    // The filter condition starts null and must be set before the placeholder map is built.
    super(templateUtils, physicalNode);
    this.filterCond = null;
  }
  
  /**
   *  Get the command type.
   * 
   *  @return Pig command type.
   * 
   *  @see PigCommand#getTypeEnum()
   */
  public PigCommandType getTypeEnum()
  {
    return PigCommandType.FILTER;
  }
  
  /**
   *  Get the filter condition.
   * 
   *  @return Filter condition.
   */
  public MapExpression getFilterCond()
  {
    return this.filterCond;
  }
  
  
    /**
     * Set the filter condition.
     * 
     * @param filterCond
     */
    public void setFilterCond(MapExpression filterCond)
    {
        this.filterCond = filterCond;
    }
    
    
    /**
     * Get a map that associates keys with template parameter attributes.
     * 
     * @return Map of keys and template parameter values.
     * 
     * @throws GenerationException
     *             Error generating script content.
     * 
     * @see PigCommand#getPlaceholderMap()
     */
    protected Map<String, Object> getPlaceholderMap()
            throws GenerationException
    {
        Map<String, Object> placeholderMap = super.getPlaceholderMap();

        // FILTER_COND is rendered with no connector point, so the condition text is resolved
        // without an input context.
        placeholderMap.put("FILTER_COND", this.getExprText(null, this.getFilterCond()));

        return placeholderMap;
    }
    
    
    /**
     * Creates a new PigFilterCmd instance.
     * 
     * @returns PigFilterCmd instance.
     * 
     */
    protected PigCommand createNewPigCommand()
    {
        return new PigFilterCmd(this.getTemplateUtils(), this.getPhysicalNode());
    }


    /**
     * Copy values of one PigCommand to another.
     * 
     * @param fromCmd
     *            PigCommand to copy values from.
     * 
     * @param deep
     *            deep copy or not
     * 
     * @throws GenerationException
     *             Error copying values.
     * 
     * @see PigCommand#copyFrom(PigCommand, boolean)
     */
    protected void copyFrom(PigCommand fromCmd, boolean deep) throws GenerationException
    {
        // Any other command type is ignored silently, including the superclass fields, so this
        // command is left unchanged.
        if (fromCmd instanceof PigFilterCmd) {
          super.copyFrom(fromCmd, deep);
          PigFilterCmd fromPigFilterCmd = (PigFilterCmd) fromCmd;
          // The condition expression is shared, not cloned, even on a deep copy.
          this.setFilterCond(fromPigFilterCmd.getFilterCond());
        }
    }

    
    @Override
    protected boolean isSelector()
    {
      // A filter only selects rows and keeps the input schema, unlike a flatten command, which
      // returns false here.
      return true;
    }
    
    
    @Override
    protected boolean isDecorator()
    {
      return false;
    }
}
