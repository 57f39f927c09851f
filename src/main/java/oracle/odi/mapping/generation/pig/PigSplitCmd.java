/*
 * Generates a Pig split command. Register paths are kept as a list in the command's properties.
 * initPlaceholderMap adds the converted split conditions, the conditional target aliases and the
 * otherwise alias to the base placeholders, and names each new key in placeholderKeys.
 */
package oracle.odi.mapping.generation.pig;

import java.util.ArrayList;
import java.util.List;

import oracle.odi.domain.mapping.physical.MapPhysicalNode;
import oracle.odi.mapping.generation.GenerationException;
import oracle.odi.mapping.generation.SplitCmd;
import oracle.odi.mapping.generation.TemplateUtils;

public class PigSplitCmd extends SplitCmd implements PigCommand
{
  public PigSplitCmd(TemplateUtils templateUtils, MapPhysicalNode physicalNode){
    super(templateUtils, physicalNode);
  }

  @Override
  public List<String> getRegisterPaths() {
    return (List<String>)getPropertyValue("REGISTER_PATHS");
  }
  @Override
  public void setRegisterPaths(List<String> registerPaths) {
    setPropertyValue("REGISTER_PATHS", registerPaths);
  }
  /**
   * Reads the stored list, starts a new one when none is set, appends the path and writes the list
   * back; a path already present is added again.
   */
  @Override
  public void addRegisterPath(String registerPath) {
    List<String> existingRegisterPaths = getRegisterPaths();
    if (existingRegisterPaths == null) {
      existingRegisterPaths = new ArrayList<String>();
    }
    existingRegisterPaths.add(registerPath);
    setRegisterPaths(existingRegisterPaths);
  }

  @Override
  protected void initPlaceholderMap() throws GenerationException {
    // Returns early once the map exists, so a second call does not add the split entries a second
    // time.
    if (placeholderMap != null) return;
    super.initPlaceholderMap();
    placeholderMap.put("SPLIT_CONDITIONS",          convertExprs(null, getSplitConditions(), false));
    placeholderMap.put("IF_TGT_ALIASES",            getIfTargetAliases());
    placeholderMap.put("OW_TGT_ALIAS",              getOWTargetAlias());

    placeholderKeys.add("SPLIT_CONDITIONS");
    placeholderKeys.add("IF_TGT_ALIASES");
    placeholderKeys.add("OW_TGT_ALIAS");
  }
}
