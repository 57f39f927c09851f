package oracle.odi.mapping.generation;

import java.util.LinkedHashMap;
import java.util.Map;

import oracle.odi.domain.mapping.physical.MapPhysicalNode;

public abstract class CustomizableCommand extends Command {

    /**
     * The propertiesMap is used to support the custom mode where arbitrary
     * properties can be stored in the command.
     */
    private Map<String, Object> propertiesMap = new LinkedHashMap<String, Object>();

    /**
     * Property key for the registered paths.
     */
    public final static String PIG_PROPKEY_REGISTER_PATHS = "REGISTER_PATHS";

    /**
     * @param templateUtils
     * @param physicalNode
     */
    public CustomizableCommand(TemplateUtils templateUtils, MapPhysicalNode physicalNode) {
        super(templateUtils, physicalNode);
    }

    /**
     * Adds a placeholder key to the command after initialization, if it is not
     * already present.
     * 
     * @param key
     *            The new placeholder key to be put into the command
     */
    public void addPlaceHolderKey(String key) {
        // Adding a key that is already present has no effect, so each key appears once.
        if (!placeholderKeys.contains(key)) {
            placeholderKeys.add(key);
        }
    }

    /**
     * Removes the existing placeholder key from the command. Any value set for
     * this key is removed as well.
     * 
     * @param key
     *            The placeholder key to be removed.
     * 
     * @throws GenerationException
     */
    public void removePlaceholderKey(String key) throws GenerationException {
        // The key is removed from the ordering first. The placeholder map is then initialised
        // before its value is removed, so it exists at that point.
        placeholderKeys.remove(key);
        initPlaceholderMap();
        placeholderMap.remove(key);
    }

    /**
     * beginLogicalCustomization must be called before customizing logical
     * values.
     */
    public void beginLogicalCustomization() throws GenerationException {
        // Drops the placeholder values so they are rebuilt after the logical values change.
        placeholderMap = null;
    }

    /**
     * beginCustomizePlaceholderValues must be called before customizing the
     * engine-generated placeholder values.
     */
    public void beginCustomizePlaceholderValues() throws GenerationException {
        // Resetting to null before initPlaceholderMap forces a fresh set of engine-generated
        // values before they are customized.
        placeholderMap = null;
        initPlaceholderMap();
    }

    /**
     * setPlaceholderValue is used explicitly by custom commands, to replace
     * placeholder values or create new ones. If new values are created they
     * must be added to the placeholderKeys array to maintain an ordering
     */
    public void setPlaceholderValue(String key, Object value) throws GenerationException {
        initPlaceholderMap();

        placeholderMap.put(key, value);

        // New keys go at the end of placeholderKeys. Replacing the value of an existing key keeps
        // its position.
        if (placeholderKeys.contains(key) == false) {
            placeholderKeys.add(key);
        }
    }

    /**
     * Returns the property (object) associated with the specified string key.
     * 
     * @param key
     * @return
     */
    @Override
    public Object getPropertyValue(String key) {
        return propertiesMap.get(key);
    }

    /**
     * Associates an arbitrary property (object) with this command by the
     * specified string key.
     * 
     * @param key
     * @param value
     */
    @Override
    public void setPropertyValue(String key, Object value) {
        propertiesMap.put(key, value);
    }

    /**
     * Copies the contents of the given Command to this object.
     * 
     * @param fromCmd
     */
    @Override
    protected void copyFrom(Command fromCmd, boolean deep) throws GenerationException {
        // Nothing is copied unless the source is a CustomizableCommand, including the base Command
        // state.
        if (fromCmd instanceof CustomizableCommand) {
            super.copyFrom(fromCmd, deep);
            CustomizableCommand fromCustomizableCmd = (CustomizableCommand) fromCmd;

            if (deep == false) {
                // A shallow copy shares the same properties map, so later changes show in both
                // commands.
                this.propertiesMap = fromCustomizableCmd.propertiesMap;
            } else {
                // new map, values are copied by reference
                this.propertiesMap = new LinkedHashMap<String, Object>();
                for (String key : fromCustomizableCmd.propertiesMap.keySet()) {
                    this.propertiesMap.put(key, fromCustomizableCmd.getPropertyValue(key));
                }
            }
        }

    }

}
