package oracle.odi.mapping.generation.pig;

import java.util.ArrayList;
import java.util.List;

import oracle.odi.domain.mapping.physical.MapPhysicalNode;
import oracle.odi.mapping.generation.FilterCmd;
import oracle.odi.mapping.generation.GenerationException;
import oracle.odi.mapping.generation.TemplateUtils;

/**
 * An implementation of FilterCmd
 * specific to Pig
 */
public class PigFilterCmd extends FilterCmd implements PigCommand
{
  public PigFilterCmd(TemplateUtils templateUtils,
                      MapPhysicalNode physicalNode)
  {
    super(templateUtils, physicalNode);
  }

  /**
   * Returns the list of JAR paths which need to be registered
   * with the Pig command
   *
   * @return the JAR paths, or null if no JARs are needed
   */
  public List<String> getRegisterPaths()
  {
    // Unchecked cast: the property must hold a List of Strings or null.
    return (List<String>) getPropertyValue("REGISTER_PATHS");
  }

  public void setRegisterPaths(List<String> registerPaths)
  {
    setPropertyValue("REGISTER_PATHS", registerPaths);
  }

  public void addRegisterPath(String registerPath)
  {
    // The list is read, modified and stored again; when a list already exists, the same list
    // object is changed in place.
    List<String> existingRegisterPaths = getRegisterPaths();
    if (existingRegisterPaths == null)
      existingRegisterPaths = new ArrayList<String>();

    existingRegisterPaths.add(registerPath);
    setRegisterPaths(existingRegisterPaths);
  }

  /**
   * Initializes the placeholder map.
   * Subclasses must override this method to define the placeholder
   * map for their specific command, i.e., to provide values for
   * each placeholder in the template.
   * <p>
   * The values are usually derived from the values provided by
   * calling the set<PropertyName>
   * methods for the various predefined properties
   * associated with the command. Use of appropriate template utilities
   * may be required to convert the values to suitable form before
   * adding to the placeholder map.
   *
   * @throws oracle.odi.mapping.generation.GenerationException for
   * any error situation
   */
  protected void initPlaceholderMap() throws GenerationException
  {
    // Runs at most once: once the map exists, later calls keep its contents unchanged.
    if (placeholderMap != null) return;

    // first invoke super so that placeholder map is started
    // based on super class
    super.initPlaceholderMap();

    // now add our own placeholder values
    placeholderMap.put("FILTER_COND",
      getExprText(null, getFilterCond()));
    // Registers the key, with its value stored in the map above; placeholderKeys must list every
    // key this class adds.
    placeholderKeys.add("FILTER_COND");
  }
}
