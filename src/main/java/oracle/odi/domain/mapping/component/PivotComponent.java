/*
 * Wraps a PIVOT mapping component and keeps three of its settings as component properties: a row
 * locator expression, a comma-joined list of row locator values, and an aggregate function string.
 * The row locator must match, as exact text, the reference name of one attribute in scope. Output
 * attributes live on the first output connector point. They are created either explicitly through
 * addAttribute or by mirroring each attribute connected into the component. Validation checks the
 * row locator and requires every attribute on output point 0 to have an expression. File-based
 * technologies are rejected.
 */
package oracle.odi.domain.mapping.component;

import java.util.ArrayList;
import java.util.List;

import oracle.odi.domain.adapter.AdapterException;
import oracle.odi.domain.adapter.topology.IDataType;
import oracle.odi.domain.adapter.topology.ITechnology;
import oracle.odi.domain.mapping.MapAttribute;
import oracle.odi.domain.mapping.MapComponent;
import oracle.odi.domain.mapping.MapComponentOwner;
import oracle.odi.domain.mapping.MapComponentType;
import oracle.odi.domain.mapping.MapConnectorPoint;
import oracle.odi.domain.mapping.MapPathSpecifier;
import oracle.odi.domain.mapping.exception.MapComponentException;
import oracle.odi.domain.mapping.exception.MappingException;
import oracle.odi.domain.mapping.expression.MapExpression;
import oracle.odi.domain.mapping.properties.PropertyException;
import oracle.odi.domain.mapping.xreference.MapExpressionXRef;
import oracle.odi.domain.root.RootIssue;

public class PivotComponent extends DefaultDelegate {

  public static final String COMPONENT_TYPE_NAME = "PIVOT";
  /**
   * Property keys read and written on the wrapped MapComponent, not fields of this delegate.
   */
  public static final String PROPKEY_ROW_LOCATOR = "ROW_LOCATOR";
  public static final String PROPKEY_ROW_LOCATOR_VALUES = "ROW_LOCATOR_VALUES";
  public static final String PROPKEY_AGGREGATE_FUNCTION = "AGGREGATE_FUNCTION";

  public PivotComponent(MapComponent component) throws MappingException {
    super(component);
  }

  public PivotComponent(MapComponentType componentType)
      throws MapComponentException {
    super(componentType);
  }

  public PivotComponent(MapComponentOwner owner, String name)
      throws MappingException, AdapterException {
    // Creates and registers a new component of type PIVOT under the given owner.
    super(owner, COMPONENT_TYPE_NAME, name);
  }

  public MapAttribute addAttribute(String name, String pExpressionText,
      IDataType pDataType, Integer pSize, Integer pScale)
      throws MappingException, AdapterException {
    // Only output connector point 0 receives the new attribute, so the component must already have
    // at least one output point.
    MapConnectorPoint outPoint = getComponent().getOutputConnectorPoint(0);
    MapAttribute newAttr = outPoint.createAttribute(name);

    MapExpression newExpr = new MapExpression(newAttr, pExpressionText);
    // The expression is attached first with no scoping point; the scoping point is filled in below
    // once the parsed cross references are known.
    newAttr.setExpression(null, newExpr);

    List<MapExpressionXRef> xrefs = newExpr.getCrossReferences();
    // A text that references no attribute, such as a plain literal, yields no cross references and
    // leaves the scoping input point unset; with several references the first one decides.
    if (xrefs.size() > 0) {
      MapConnectorPoint scopingInputPoint = xrefs.get(0)
          .getScopingInputPoint();
      newExpr.setScopingInputPoint(scopingInputPoint);
    }

    newAttr.setDataType(pDataType, pSize, pScale);
    return newAttr;
  }

  @Override
  protected void afterAttributeConnectTo(MapConnectorPoint scopingInputPoint,
      MapAttribute from, MapPathSpecifier pathSpec) throws MappingException,
      AdapterException {
    // Runs after an attribute is connected into this component. Each output point that allows new
    // attributes gets a copy with the same name, data type, size and scale. Its expression text is
    // the source attribute's reference name, scoped to the input point it arrived on.
    for (MapConnectorPoint point : getComponent().getOutputConnectorPoints()) {
      if (point.isAddAttributeAllowed()) {
        MapAttribute newAttrib = point.createAttribute(from.getName());
        newAttrib.setExpressionText(scopingInputPoint, from.getRefName());
        newAttrib.setDataType(from.getDataType(), from.getSize(),
            from.getScale());
      }
    }
  }

  public MapExpression getRowLocator() throws PropertyException {
    MapExpression rowLocatorExpr = getComponent()
        .getExpressionPropertyValue(PROPKEY_ROW_LOCATOR);
    return rowLocatorExpr;
  }

  public void setRowLocator(String text) throws MappingException,
      AdapterException
  {

    // The candidate list is rebuilt on each call from the current in-scope attributes, so the
    // check follows later changes to the inputs.
    List<String> refNameList = getInScopeAttributesString();

    // Exact string comparison, so text differing only in case or spacing from a reference name is
    // rejected with the component name in the exception.
    if (!refNameList.contains(text))
    {
      throw new PropertyException(
        "InvalidRowLocatorExpressionForPivot", 
        getComponent().getName());
    }

    // Updates the existing expression object stored in the property instead of storing a new one.
    MapExpression rowLocatorExpr = getComponent()
      .getExpressionPropertyValue(PROPKEY_ROW_LOCATOR);
    rowLocatorExpr.setText(text);
  }

  public String getRowLocatorValues() throws PropertyException {
    return getComponent().getStringPropertyValue(PROPKEY_ROW_LOCATOR_VALUES);
  }

  /**
   * Replaces the whole stored list in one step; no splitting, trimming or duplicate check happens
   * here.
   */
  public void setRowLocatorValues(String value) throws PropertyException {
    getComponent().getProperty(PROPKEY_ROW_LOCATOR_VALUES).setValue(value);
  }

  /**
   * Maps each in-scope attribute to its reference name, keeping the order in which
   * getInScopeAttributes returns them.
   */
  private List<String> getInScopeAttributesString() throws MappingException,
      AdapterException {
    List<String> result = new ArrayList<String>();
    List<MapAttribute> attrs = null;
    attrs = getInScopeAttributes();
    for(MapAttribute attr : attrs){
      result.add(attr.getRefName());
    }
    return result;
  }

  /**
   * Appends one value to the stored list. Example: stored "Q1" plus "Q2" becomes "Q1,Q2"; with
   * nothing stored yet the result is just "Q2".
   */
  public void addRowLocatorValue(String value) throws PropertyException {
    String oldValue = getComponent().getStringPropertyValue(
        PROPKEY_ROW_LOCATOR_VALUES);
    String newValue = null;
    if (oldValue == null) {
      newValue = value;
    } else {
      // We do add the values as a simple comma separated list
      newValue = oldValue + "," + value;
    }
    setRowLocatorValues(newValue);
  }

  public String[] getRowLocatorValuesArray() throws PropertyException {
    String rowLocator = getComponent().getStringPropertyValue(
        PROPKEY_ROW_LOCATOR_VALUES);
    if (rowLocator == null) {
      return new String[0];
    } else {
      // String.split drops trailing empty entries and trims nothing, so "Q1,Q2" gives two entries
      // and "Q1, Q2" gives "Q1" and " Q2".
      String[] values = rowLocator.split(",");
      return values;
    }
  }

  public void setAggregateFunction(String value) throws PropertyException {
    getComponent().getProperty(PROPKEY_AGGREGATE_FUNCTION).setValue(value);
  }

  public String getAggregateFunction() throws PropertyException {
    return getComponent().getStringPropertyValue(PROPKEY_AGGREGATE_FUNCTION);
  }

  /**
   * Returns true when at least one error issue was added. An exception thrown by any check is
   * turned into an issue and counts as an error, and every check after that point is skipped.
   */
  @Override
  protected boolean customValidation(List<RootIssue> result, boolean debug) {
    boolean foundError = false;
    try {
      List<String> inScopeAttrList = getInScopeAttributesString();

      if (getRowLocator() == null) {
        result.add(new RootIssue(RootIssue.Level.ERROR, getComponent(),
            "PivotComponent.MissingRowLocatorExpressionForPivot",
            getFullName()));
        foundError = true;
      } else if (!inScopeAttrList.contains(getRowLocator().getText())) {
        result.add(new RootIssue(RootIssue.Level.ERROR, getComponent(),
            "PivotComponent.InvalidRowLocatorExpressionForPivot",
            getFullName()));
        foundError = true;
      }

      // Only output point 0 is checked, matching where addAttribute creates attributes.
      MapConnectorPoint outputPoint = getComponent().getOutputConnectorPoint(0);
      List<MapAttribute> outputAttrs = outputPoint.getAttributes();
      for (MapAttribute outputAttr : outputAttrs) {
        if (outputAttr.getExpression() == null) {
          result.add(new RootIssue(RootIssue.Level.ERROR, getComponent(),
              "PivotComponent.MissingExpressionForPivotAttribute", outputAttr
                  .getFullName()));
          foundError = true;
        }
      }

    } catch (Exception ex) {
      result.add(new RootIssue(ex));
      foundError = true;
    }
    return foundError;
  }

  @Override
  public boolean isValidForTechnology(ITechnology techno, List<RootIssue> issues) throws MappingException {
    // Both conditions must hold: the inherited check passes and the technology is not file-based.
    return super.isValidForTechnology(techno, issues) && !techno.isFileTechnology();
  }

}
