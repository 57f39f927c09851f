package oracle.odi.mapping.generation;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.odi.domain.mapping.MapAttribute;
import oracle.odi.domain.mapping.MapPathSpecifier;
import oracle.odi.domain.mapping.expression.MapExpression;
import oracle.odi.domain.mapping.physical.MapPhysicalNode;
import oracle.odi.domain.mapping.xreference.MapExpressionXRef;

/**
 * An order by PigCommand.
 */
public class PigOrderByCmd extends PigCommand {

  // ------------------------
  // Fields
  // ------------------------

  /**
   * The expression used by the order by command
  */
  private List<MapExpression> orderByExprs = null;

  /**
   * The order by expression type
  */
  private List<String> orderByTypes = null;

  // ------------------------
  // Methods
  // ------------------------

  /**
   * Constructor.
   */
  public PigOrderByCmd(TemplateUtils templateUtils, MapPhysicalNode physicalNode) {
    super(templateUtils, physicalNode);
  }

  /**
  * Get the type of this command as PigCommandType enum.
  */
  public PigCommandType getTypeEnum() {
    return PigCommand.PigCommandType.ORDERBY;
  }

  /**
   * Get the expressions used by the order by command.
   */
  public List<MapExpression> getOrderByExprs() {
    return orderByExprs;
  }

  /**
   * Set the expressions used by the order by command.
   */
  public void setOrderByExprs(List<MapExpression> orderByExprs) {
    this.orderByExprs = orderByExprs;
  }

  /**
   * Get the expressions for the expression types for the order by command.
   */
  public List<String> getOrderByTypes() {
    return orderByTypes;
  }

  /**
   * Set the expressions for the expression types for the order by command.
   */
  public void setOrderByTypes(List<String> orderByTypes) {
    this.orderByTypes = orderByTypes;
  }

  /**
   * Get the placeholder map to be used while rendering the template for this command.
   */
  protected Map<String, Object> getPlaceholderMap() throws GenerationException {
    // The loop below decides whether every order-by expression is a bare reference to one input
    // attribute; if so, the existing input field names are sorted on directly and no extra fields
    // are generated.
    Map<String, Object> placeholderMap = super.getPlaceholderMap();
    try {
      // Check if we only order by single fields
      List<String> orderByFieldNames = new ArrayList<String>();
      boolean allSingleFields = true;
      for (MapExpression orderByExpr : getOrderByExprs()) {
        if (orderByExpr.getCrossReferences().size() != 1) {
          allSingleFields = false;
        }
        else {
          MapExpressionXRef xref = orderByExpr.getCrossReferences().get(0);
          String refKey = xref.getRefKey();
          // We can only rename the attribute if the entire expression is only that attribute
          if (!orderByExpr.getParsedText().equals("@{"+refKey+"}")) {
            allSingleFields = false;
          }
          else {
            MapAttribute attr = xref.getReferencedAttribute();
            if (attr == null) {
              allSingleFields = false;
            }
            else {
              List<PigSourceAttribute> fieldKeys = getParentScript().getInputAttrToSpecMap().get(attr);
              // If the attribute has no source, we can't treat this as a direct select field
              if (fieldKeys == null || fieldKeys.size() == 0) {
                allSingleFields = false;
              }
              else {
                MapPathSpecifier originalPathSpec = xref.getPathSpecifier();
                PigSourceAttribute theFieldKey = null;
                // With no path specifier on the reference, the first source attribute is taken;
                // otherwise only one with an equal path specifier matches.
                for (PigSourceAttribute fieldKey : fieldKeys) {
                  MapPathSpecifier pathSpec = fieldKey.getPathSpec();
                  if (originalPathSpec == null || originalPathSpec.equals(pathSpec)) {
                    theFieldKey = fieldKey;
                    break;
                  }
                }
                if (theFieldKey == null) {
                  allSingleFields = false;
                }
                else {
                  PigField theField = getParentScript().getInputAttrToFieldMap().get(theFieldKey);
                  orderByFieldNames.add(theField.getName());
                }
              }
            }
          }
        }
        // One failed expression is enough to use generated fields for all of them, so the rest
        // need not be checked.
        if (!allSingleFields) {
          break;
        }
      }

      // If not all single fields, generate an order by field for each expr.
      // Need to handle possible duplicate order by field names.
      if (!allSingleFields) {
        Set<String> fieldNames = new HashSet<String>();
        // Generated names must not collide with the first input schema's field names or with each
        // other.
        for (PigField inputField : getParentScript().getInputSchemas().get(0).getFields()) {
          fieldNames.add(inputField.getName());
        }
        // Names gathered for earlier single-field expressions are dropped so the list holds
        // exactly one generated name per expression.
        orderByFieldNames.clear();
        int i = 0;
        String stem = "ORDRBY";
        for (MapExpression orderByExpr : getOrderByExprs()) {
          // The counter is not reset per expression, so names keep rising: with input fields
          // ORDRBY0 and ORDRBY1, two expressions get ORDRBY2 and ORDRBY3.
          String orderByFieldName = stem+i;
          while (fieldNames.contains(orderByFieldName)) {
            i++;
            orderByFieldName = stem+i;
          }
          orderByFieldNames.add(orderByFieldName);
          fieldNames.add(orderByFieldName);
        }
      }

      // Expressions and the last input index are null when sorting on existing fields, which tells
      // the template not to add generated fields.
      placeholderMap.put("ORDERBY_EXPRS", (allSingleFields)?null:convertExprs(null, getOrderByExprs(), false));
      placeholderMap.put("ORDERBY_FIELDS", orderByFieldNames);
      placeholderMap.put("ORDERBY_TYPES", getOrderByTypes());
      // The index is the position of the last input field, so generated order-by fields follow it;
      // with five input fields it is "4".
      placeholderMap.put("LAST_INPUT_FIELD_IDX", (allSingleFields)?null:""+(getParentScript().getInputSchemas().get(0).getFields().size()-1));
    }
    catch (Exception e) {
      // Any failure, including a null list or a missing field lookup, is reported as a
      // GenerationException with the cause kept.
      throw new GenerationException("Failed preprocessing for order by template.", e);
    }
    return placeholderMap;
  }

  /**
   * Create a new PigCommand of the same type (for a physical clone).
   */
  protected PigCommand createNewPigCommand() {
    return new PigOrderByCmd(getTemplateUtils(), getPhysicalNode());
  }

  // Copy from the passed parameter which must be a PigOrderByCmd.
  protected void copyFrom(PigCommand fromCmd, boolean deep) throws GenerationException {
    // Any other command type is ignored and leaves this command unchanged.
    if (fromCmd instanceof PigOrderByCmd) {
      super.copyFrom(fromCmd, deep);
      PigOrderByCmd fromPigOrderByCmd  = (PigOrderByCmd)fromCmd;
      // A shallow copy shares the lists with the source, so changing one list changes both
      // commands.
      if (!deep) {
        setOrderByExprs(fromPigOrderByCmd.getOrderByExprs());
        setOrderByTypes(fromPigOrderByCmd.getOrderByTypes());
      }
      else {
        // The lists are copied; the expressions themselves are shared
        List<MapExpression> clonedOrderByExprs = null;
        if (fromPigOrderByCmd.getOrderByExprs() != null) {
          clonedOrderByExprs = new ArrayList<MapExpression>();
          clonedOrderByExprs.addAll(fromPigOrderByCmd.getOrderByExprs());
        }
        setOrderByExprs(clonedOrderByExprs);
        List<String> clonedOrderByTypes = null;
        if (fromPigOrderByCmd.getOrderByTypes() != null) {
          clonedOrderByTypes = new ArrayList<String>();
          clonedOrderByTypes.addAll(fromPigOrderByCmd.getOrderByTypes());
        }
        setOrderByTypes(clonedOrderByTypes);
      }
    }
  }

  /**
   * Is this PigCommand a selector?  Selectors are filters, group bys, order bys, joins, etc.
   */
  protected boolean isSelector() {
    // Order by is counted as a selector, unlike pivot.
    return true;
  }

  /**
   * Is this PigCommand a decorator?  Decorators are commands which do not produce output records. Dump and store are examples.
   */
  protected boolean isDecorator () {
    return false;
  }
}
