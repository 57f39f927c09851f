/*
 * Pig form of the star command. It keeps register paths as a list in the command's properties and
 * otherwise uses the base class placeholders unchanged, behind the same early-return guard the
 * other Pig commands use.
 */
package oracle.odi.mapping.generation.pig;

import java.util.ArrayList;
import java.util.List;

import oracle.odi.domain.mapping.physical.MapPhysicalNode;
import oracle.odi.mapping.generation.GenerationException;
import oracle.odi.mapping.generation.StarCmd;
import oracle.odi.mapping.generation.TemplateUtils;

public class PigStarCmd extends StarCmd implements PigCommand
{
  public PigStarCmd(TemplateUtils templateUtils, MapPhysicalNode physicalNode){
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
   * Appends to the stored list, creating it on first use; writing it back means the property holds
   * the new list even when it was absent before.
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
    if (placeholderMap != null) return;
    super.initPlaceholderMap();
  }
}
