package oracle.odi.mapping.generation;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import oracle.odi.domain.mapping.expression.MapExpression;
import oracle.odi.domain.mapping.physical.MapPhysicalNode;

/**
 * Pig command for a SPLIT component. Each condition sends rows to its IF target alias, and the
 * remaining rows go to the OW alias.
 */
public class PigSplitCmd extends PigCommand {
    // Each output node is connected to input schema under IF
    // command, and is mapped to the target tuple under OW (otherwise)
    // command.
    private List<MapExpression> splitConditions;
    private List<String> ifTargetAliases;
    private String owTargetAlias;

    /**
     * Constructor of PigSplitCommand.
     * 
     * @param templateUtils
     *            template utils object
     * @param physicalNode
     *            ODI map physical node
     */
    public PigSplitCmd(TemplateUtils templateUtils, MapPhysicalNode physicalNode) {
        super(templateUtils, physicalNode);
    }

    /**
     * Get the type of this PIG command.
     * 
     * @return command type
     */
    @Override
    public PigCommandType getTypeEnum() {
        return PigCommandType.SPLIT;
    }

    /**
     * Get the list of split conditions.
     * 
     * @return split conditions
     */
    public List<MapExpression> getSplitConditions() {
        return splitConditions;
    }

    /**
     * Set the list of split conditions.
     * 
     * @param splitConditions
     *            split conditions
     */
    public void setSplitConditions(List<MapExpression> splitConditions) {
        this.splitConditions = splitConditions;
    }

    /**
     * Get target aliases for all IF clauses.
     * 
     * @return IF clause target aliases
     */
    public List<String> getIfTargetAliases() {
        return ifTargetAliases;
    }

    /**
     * Set target aliases for IF clauses.
     * 
     * @param ifTargetAliases
     *            IF clause target aliases.
     */
    public void setIfTargetAliases(List<String> ifTargetAliases) {
        this.ifTargetAliases = ifTargetAliases;
    }

    /**
     * Get target alias for the OW clause.
     * 
     * @return OW clause target alias
     */
    public String getOWTargetAlias() {
        return owTargetAlias;
    }

    /**
     * Set target alias for the OW clause.
     * 
     * @param owTargetAlias
     *            OW clause target alias
     */
    public void setOWTargetAlias(String owTargetAlias) {
        this.owTargetAlias = owTargetAlias;
    }

    /**
     * Get the map with place holders and their values for template engine.
     * 
     * @return place holder map
     */
    @Override
    protected Map<String, Object> getPlaceholderMap()
            throws GenerationException {
        Map<String, Object> placeholderMap = super.getPlaceholderMap();
        // Conditions are converted without a connector point. A condition's position in the list
        // pairs it with the alias at the same index in IF_TGT_ALIASES.
        placeholderMap.put("SPLIT_CONDITIONS",
                convertExprs(null, getSplitConditions(), false));
        placeholderMap.put("IF_TGT_ALIASES", getIfTargetAliases());
        placeholderMap.put("OW_TGT_ALIAS", getOWTargetAlias());

        return placeholderMap;
    }

    /**
     * Create a new Pig SPLIT command with the same ODI template utils and ODI
     * map physical node.
     * 
     * @return new Pig SPLIT command
     */
    @Override
    protected PigCommand createNewPigCommand() {
        return new PigSplitCmd(getTemplateUtils(), getPhysicalNode());
    }

    /**
     * Copy members from the specified Pig SPLIT command to this Pig SPLIT
     * Command.
     * 
     * @param fromCmd
     *            Pig command from which to copy
     * @param deep
     *            whether to use deep copy
     */
    @Override
    protected void copyFrom(PigCommand fromCmd, boolean deep)
            throws GenerationException {
        // Only another PigSplitCmd is copied. For any other command type nothing is copied,
        // including the base class members.
        if (fromCmd instanceof PigSplitCmd) {
            // Copy members from base component
            super.copyFrom(fromCmd, deep);

            PigSplitCmd fromSplitCmd = (PigSplitCmd) fromCmd;
            // A shallow copy shares the condition list with the source command.
            if (!deep) {
                setSplitConditions(fromSplitCmd.getSplitConditions());
            } else {
                // A deep copy copies the list but shares the MapExpression elements. A null source
                // list becomes an empty list here, not null.
                List<MapExpression> clonedSplitConditions = new ArrayList<MapExpression>();
                if (fromSplitCmd.getSplitConditions() != null) {
                    clonedSplitConditions = new ArrayList<MapExpression>();
                    clonedSplitConditions.addAll(fromSplitCmd
                            .getSplitConditions());
                }
                setSplitConditions(clonedSplitConditions);
            }
            // The alias list is shared with the source in both shallow and deep copies.
            setIfTargetAliases(fromSplitCmd.getIfTargetAliases());
            setOWTargetAlias(fromSplitCmd.getOWTargetAlias());
        }
    }

    /**
     * SPLIT command is a selector.
     * 
     * @return true
     */
    @Override
    protected boolean isSelector() {
        // This is the only command in this group that reports itself as a selector.
        return true;
    }

    /**
     * SPLIT command is not a decorator.
     * 
     * @return false
     */
    @Override
    protected boolean isDecorator() {
        return false;
    }

}
