/*
 * Holds the settings of a set-operation step in mapping generation: a list of operation names, a
 * list of expression lists for the target attributes, and the target attribute names. It reports
 * its command type as SET and answers false to the selector and decorator checks. copyFrom copies
 * the settings from another SetCmd after the superclass copy, sharing lists in shallow mode and
 * rebuilding them in deep mode.
 */
package oracle.odi.mapping.generation;

import java.util.ArrayList;
import java.util.List;

import oracle.odi.domain.mapping.expression.MapExpression;
import oracle.odi.domain.mapping.physical.MapPhysicalNode;

public class SetCmd
  extends CustomizableCommand
{
  private List<String> operations;
  /**
   * This is a list of lists; copyFrom's deep mode rebuilds both the outer list and every inner
   * list.
   */
  private List<List<MapExpression>> tgtAttrExprsList;
  private List<String> tgtAttrNames;

  public SetCmd(TemplateUtils templateUtils, MapPhysicalNode physicalNode)
  {
    super(templateUtils, physicalNode);
  }

  public List<String> getOperations()
  {
    return this.operations;
  }

  public void setOperations(List<String> operations)
  {
    this.operations = operations;
  }

  public List<List<MapExpression>> getTgtAttrExprsList()
  {
    return this.tgtAttrExprsList;
  }

  public void setTgtAttrExprsList(List<List<MapExpression>> tgtAttrExprsList)
  {
    this.tgtAttrExprsList = tgtAttrExprsList;
  }

  public List<String> getTgtAttrNames()
  {
    return this.tgtAttrNames;
  }

  public void setTgtAttrNames(List<String> tgtAttrNames)
  {
    this.tgtAttrNames = tgtAttrNames;
  }

  @Override
  public CommandType getTypeEnum()
  {
    return CommandType.SET;
  }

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

  @Override
  protected void copyFrom(Command fromCmd, boolean deep)
    throws GenerationException
  {
    // A source that is not a SetCmd is ignored, and the superclass copy does not run either.
    if ((fromCmd instanceof SetCmd))
    {
      super.copyFrom(fromCmd, deep);
      SetCmd fromSetCmd = (SetCmd)fromCmd;
      if (!deep)
      {
        setOperations(fromSetCmd.getOperations());
        setTgtAttrExprsList(fromSetCmd.getTgtAttrExprsList());
        setTgtAttrNames(fromSetCmd.getTgtAttrNames());
      }
      else
      {
        List<String> clonedOperations = null;
        if (fromSetCmd.getOperations() != null)
        {
          clonedOperations = new ArrayList<>();
          clonedOperations.addAll(fromSetCmd.getOperations());
        }
        setOperations(clonedOperations);
        List<List<MapExpression>> clonedTgtAttrExprsList = null;
        if (fromSetCmd.getTgtAttrExprsList() != null)
        {
          // Two levels are copied: a source with two inner lists yields a new outer list with two
          // new inner lists. Their MapExpression elements are still the same objects as in the
          // source.
          clonedTgtAttrExprsList = new ArrayList<>();
          for (List<MapExpression> tgtAttrExprs : fromSetCmd.getTgtAttrExprsList())
          {
            List<MapExpression> clonedTgtAttrExprs = new ArrayList<>();
            clonedTgtAttrExprs.addAll(tgtAttrExprs);
            clonedTgtAttrExprsList.add(clonedTgtAttrExprs);
          }
        }
        setTgtAttrExprsList(clonedTgtAttrExprsList);
        List<String> clonedTgtAttrNames = null;
        if (fromSetCmd.getTgtAttrNames() != null)
        {
          clonedTgtAttrNames = new ArrayList<>();
          clonedTgtAttrNames.addAll(fromSetCmd.getTgtAttrNames());
        }
        setTgtAttrNames(clonedTgtAttrNames);
      }
    }
  }
}
