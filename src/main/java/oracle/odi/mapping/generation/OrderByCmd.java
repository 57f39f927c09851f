/*
 * Holds the settings of an ORDER BY generation command for one physical mapping node: a list of
 * order-by expressions and a list of order-by type strings. Both lists start null and are filled
 * through the setters. The command reports itself as a selector and not a decorator. copyFrom
 * fills an instance from another one, either sharing the source's lists or copying them.
 */
package oracle.odi.mapping.generation;

import java.util.ArrayList;
import java.util.List;

import oracle.odi.domain.mapping.expression.MapExpression;
import oracle.odi.domain.mapping.physical.MapPhysicalNode;

public class OrderByCmd extends CustomizableCommand {
  private List<MapExpression> orderByExprs = null;
  private List<String> orderByTypes = null;
  
  public OrderByCmd(TemplateUtils templateUtils, MapPhysicalNode physicalNode) {
    super(templateUtils, physicalNode);
  }

  public List<MapExpression> getOrderByExprs() {
    return orderByExprs;
  }

  public void setOrderByExprs(List<MapExpression> orderByExprs) {
    this.orderByExprs = orderByExprs;
  }

  public List<String> getOrderByTypes() {
    return orderByTypes;
  }

  public void setOrderByTypes(List<String> orderByTypes) {
    this.orderByTypes = orderByTypes;
  }

  public CommandType getTypeEnum() {
    return CommandType.ORDERBY;
  }

  @Override
  public boolean isSelector() {
    return true;
  }

  @Override
  public boolean isDecorator() {
    return false;
  }

  /**
   * Does nothing, not even the superclass copy, unless fromCmd is an OrderByCmd. A shallow copy
   * makes both commands share the same list objects. A deep copy builds new ArrayLists holding the
   * same MapExpression and String references, so later adds or removes on one command do not
   * affect the other. A null list stays null in both modes.
   */
  protected void copyFrom(Command fromCmd, boolean deep) 
    throws GenerationException {
    if (fromCmd instanceof OrderByCmd) {
      super.copyFrom(fromCmd, deep);
      OrderByCmd fromOrderByCmd = (OrderByCmd)fromCmd;
      if (!deep) {
        this.setOrderByExprs(fromOrderByCmd.getOrderByExprs());
        this.setOrderByTypes(fromOrderByCmd.getOrderByTypes());
      }
      else {
        List<MapExpression> clonedOrderByExprs = null;
        if (fromOrderByCmd.getOrderByExprs() != null) {
          clonedOrderByExprs = new ArrayList<MapExpression>();
          clonedOrderByExprs.addAll(fromOrderByCmd.getOrderByExprs());
       }
        this.setOrderByExprs(clonedOrderByExprs);
        List<String> clonedOrderByTypes = null;
        if (fromOrderByCmd.getOrderByTypes() != null) {
          clonedOrderByTypes = new ArrayList<String>();
          clonedOrderByTypes.addAll(fromOrderByCmd.getOrderByTypes());
       }
        this.setOrderByTypes(clonedOrderByTypes);
      }
    }
  }
}
