package oracle.odi.domain.mapping.component;

import com.torrorix.tools.core.SnpsStringTools;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import oracle.odi.domain.adapter.AdapterException;
import oracle.odi.domain.adapter.topology.IDataType;
import oracle.odi.domain.adapter.topology.ITechnology;
import oracle.odi.domain.mapping.IMapComponent;
import oracle.odi.domain.mapping.IMapComponentOwner;
import oracle.odi.domain.mapping.MapAttribute;
import oracle.odi.domain.mapping.MapChangeEvent;
import oracle.odi.domain.mapping.MapComponent;
import oracle.odi.domain.mapping.MapComponentOwner;
import oracle.odi.domain.mapping.MapComponentType;
import oracle.odi.domain.mapping.MapConnectorPoint;
import oracle.odi.domain.mapping.MapConnectorPointRole;
import oracle.odi.domain.mapping.MapPathSpecifier;
import oracle.odi.domain.mapping.exception.MapComponentException;
import oracle.odi.domain.mapping.exception.MappingException;
import oracle.odi.domain.mapping.expression.MapExpression;
import oracle.odi.domain.mapping.expression.parser.ExpressionParseException;
import oracle.odi.domain.mapping.properties.PropertyException;
import oracle.odi.domain.mapping.xreference.MapExpressionXRef;
import oracle.odi.domain.root.RootIssue;
import oracle.odi.internal.util.OdiLogger;

/**
 * Represents a SET component, which performs a SET operation on multiple data sources.
 * <p>
 * You specify which attributes appear in the output connection point of the SET, and you can
 * specify an expression for each attribute. These expressions can reference one, some, or all of
 * the source attributes.
 * <p>
 * For example, suppose you are trying to combine a number of data sources with attributes CUSTOMER_
 * NO, EMPLOYEE_CNT and ORDER_CNT. You could make the output of the set consist of one attribute,
 * COUNTS, and write the expression for this attribute to be the sum of the EMPLOYEE_CNT and
 * ORDER_CNT attributes.
 */
public class SetComponent extends DefaultDelegate {

  /**
   * The name of the SET component type (as defined in the registry).
   */
  public static final String COMPONENT_TYPE_NAME = "SET";

  /**
   * The property key used to define the set operation.
   */
  public static final String PROPKEY_SET_OP_TYPE = "SET OPERATION TYPE";

  /**
   * Static string for representing the set operator, UNION ALL.
   */
  public static final String SET_OP_TYPE_UNION_ALL = "UNION ALL";

  /**
   * Static string for representing the set operator, UNION.
   */
  public static final String SET_OP_TYPE_UNION = "UNION";

  /**
   * Static string for representing the set operator, MINUS.
   */
  public static final String SET_OP_TYPE_MINUS = "MINUS";

  /**
   * Static string for representing the set operator, UNION DISTINCT.
   */
  public static final String SET_OP_TYPE_UNION_DISTINCT = "UNION DISTINCT";

  /**
   * Static string for representing the set operator, EXCEPT DISTINCT.
   */
  public static final String SET_OP_TYPE_EXCEPT_DISTINCT = "EXCEPT DISTINCT";

  /**
   * Static string for representing the set operator, EXCEPT ALL.
   */
  public static final String SET_OP_TYPE_EXCEPT_ALL = "EXCEPT ALL";

  /**
   * Static string for representing the set operator, INTERSECT DISTINCT.
   */
  public static final String SET_OP_TYPE_INTERSECT_DISTINCT = "INTERSECT DISTINCT";

  /**
   * Static string for representing the set operator, INTERSECT ALL.
   */
  public static final String SET_OP_TYPE_INTERSECT_ALL = "INTERSECT ALL";

  /**
   * Static string for representing the set operator, INTERSECT.
   */
  public static final String SET_OP_TYPE_INTERSECT = "INTERSECT";

  /**
   * Static string for representing the set operator, EXCEPT.
   */
  public static final String SET_OP_TYPE_EXCEPT = "EXCEPT";

  /**
   * Static string for representing the set operator, MINUS DISTINCT.
   */
  public static final String SET_OP_TYPE_MINUS_DISTINCT = "MINUS DISTINCT";

  /**
   * Static string for representing the set operator, MINUS ALL.
   */
  public static final String SET_OP_TYPE_MINUS_ALL = "MINUS ALL";

  /**
   * A collection of all set operator types. Useful for validation.
   */
  public static Collection<String> ALL_SET_OPERATIONS = new ArrayList<String>();

  static {

    ALL_SET_OPERATIONS.add(SET_OP_TYPE_EXCEPT);
    ALL_SET_OPERATIONS.add(SET_OP_TYPE_EXCEPT_ALL);
    ALL_SET_OPERATIONS.add(SET_OP_TYPE_EXCEPT_DISTINCT);
    ALL_SET_OPERATIONS.add(SET_OP_TYPE_INTERSECT);
    ALL_SET_OPERATIONS.add(SET_OP_TYPE_INTERSECT_ALL);
    ALL_SET_OPERATIONS.add(SET_OP_TYPE_INTERSECT_DISTINCT);
    ALL_SET_OPERATIONS.add(SET_OP_TYPE_MINUS);
    ALL_SET_OPERATIONS.add(SET_OP_TYPE_MINUS_ALL);
    ALL_SET_OPERATIONS.add(SET_OP_TYPE_MINUS_DISTINCT);
    ALL_SET_OPERATIONS.add(SET_OP_TYPE_UNION);
    ALL_SET_OPERATIONS.add(SET_OP_TYPE_UNION_ALL);
    ALL_SET_OPERATIONS.add(SET_OP_TYPE_UNION_DISTINCT);
  }

  private static final String DEFAULT_SET_NAME = "SET_OPERATOR";

  public SetComponent(MapComponent component) throws MappingException {
    super(component);
  }

  public SetComponent(MapComponentType componentType) throws MapComponentException {
    super(componentType);
  }

  public SetComponent(MapComponentOwner owner, String name) throws MappingException,
      AdapterException {
    super(owner, COMPONENT_TYPE_NAME, name);
  }

  /**
   * Creates a new input connector point and adds it to this component. If a name is given, the
   * next available input for that name is returned.
   * 
   * @param name the name of the connector point to be created.
   * @return the new connector point. Will return null if the SetComponent already has the maximum
   *         allowed number of input connector points.
   * @throws MappingException if the connector point cannot be created.
   */
  @Override
  @SuppressWarnings({"PMD.IfStmtsMustUseBraces"})
  public MapConnectorPoint createInputConnectorPoint(String name) throws MappingException {

    MapConnectorPoint point = null;

    // A named request goes straight to getNextAvailableInput and skips the maximum-count check
    // below.
    if (name != null && !name.isEmpty()) {
      return getNextAvailableInput(name);
    }
    List<MapConnectorPointRole> inputRoles =
        getComponentType().getConnectorPointRoles(MapConnectorPoint.Direction.INPUT);
    MapConnectorPointRole inputRole = inputRoles.get(0);
    List<MapConnectorPoint> inputPoints = getComponent().getInputConnectorPoints();
    // Only the first input role's maximum is enforced. If the limit is reached, null is returned
    // rather than an exception.
    if (isAddInputConnectorPointAllowed() && inputRole.getMaxConnectorCount() > inputPoints.size()) {
      point = getComponent().createInputConnectorPoint(name);
    }

    return point;
  }

  public List<MapAttribute> getSetAttributes() throws MappingException, AdapterException {

    return getComponent().getOutputConnectorPoint(0).getAttributes();
  }

  /**
   * Gets the alias for this set component. If the alias is 'SET', it will return 'SET_A'.
   * 
   * @return the alias for this set component, or 'SET_A' if the alias is 'SET'.
   */
  @Override
  public String getAlias() {
    String alias = super.getAlias();
    // The comparison ignores case, so "set" becomes "set_A". The inherited alias must not be null.
    if (alias.equalsIgnoreCase("SET")) {
      alias += "_A";
    }
    return alias;
  }
  
  /**
   * Adds a new output attribute to this SetComponent and its corresponding mapping expressions, from
   * the input attributes set.
   * 
   * @param name The name of the output attribute.
   * @param expressionTextArray An array of expressions input to the SetComponent. Must correspond to
   *        the expressions set on all attributes for which the new output attribute will be set.
   * @return The newly created MapAttribute.
   * @throws MappingException if there is an error adding the attribute.
   * @throws MapComponentException if the given name is duplicated in an existing attribute in this
   *         SetComponent, or if there are more expressions than there are input connector points.
   */
  public MapAttribute addSetAttribute(String name, String[] expressionTextArray)
      throws MappingException, AdapterException {
    return addSetAttribute(null, name, expressionTextArray);
  }  
  
  /*
   * Handles the cases when there are multiple input connection points.
   */
  public MapAttribute addSetAttribute(MapConnectorPoint scopingInputPoint, String name,
      String[] expressionTextArray) throws MappingException, AdapterException {

    int expressionArraySize =  expressionTextArray.length;
    
    List<MapConnectorPoint> connectedInputs = new ArrayList<MapConnectorPoint>();
    for (MapConnectorPoint inputPoint : getInputConnectorPoints()) {
      if (inputPoint.isConnected()) {
        connectedInputs.add(inputPoint);
      }
    }    

    MapConnectorPoint outPoint = getComponent().getOutputConnectorPoint(0);      
    MapAttribute newAttr = outPoint.createAttribute(name);  
      
    int inputPointCount = getInputConnectorPointCount();
    int connectedInputPointCount = connectedInputs.size();
    int exprCount = expressionTextArray.length;
    
    
    // Counted against all input points, connected or not. With 3 inputs, 4 expressions throw. The
    // output attribute has already been created at this point.
    if (inputPointCount < exprCount) {
        throw new MapComponentException("InputExpressionsMoreThanInputPoints", name,
                expressionTextArray.length, getComponent().getInputConnectorPointCount());
    }
    
    List<MapConnectorPoint> applicableInputs = getInputConnectorPoints();
    
    // When some inputs are unconnected and the expression count equals the connected count,
    // expressions are paired in order with connected inputs only. Otherwise they pair by index
    // with all inputs. For inputs A (connected), B (unconnected) and C (connected), two
    // expressions go to A and C, but three go to A, B and C.
    if(connectedInputPointCount < inputPointCount)
    {      
        if(exprCount == connectedInputPointCount)
        { 
            applicableInputs = connectedInputs;
        }
             
    }    
     
    for(int i=0; i<expressionTextArray.length; i++)     
    {        
        String exprText = expressionTextArray[i];              
        MapExpression newExpr = new MapExpression(newAttr, exprText);
        MapConnectorPoint inputCP;
        
        // With a scoping point given, every expression in the array is set on that single point
        // rather than one per input.
        if (scopingInputPoint != null) {
          // If the scoping point is specified, we don't bother using a 1-1 matching
          inputCP = scopingInputPoint;
        }
        else {
          // In range: i stays below exprCount, which is at most the input count, and equals the
          // connected count when connectedInputs is used.
          inputCP = applicableInputs.get(i);             
        }
        newAttr.setExpression(inputCP, newExpr);
        
        List<MapExpressionXRef> xrefs = newExpr.getCrossReferences();

        // Only the first cross reference is checked and used for the data type. Since this runs
        // once per expression, the last expression whose first reference has a typed attribute
        // decides the attribute's type.
        if (xrefs.size() > 0) {
          MapConnectorPoint xrefCP = xrefs.get(0).getScopingInputPoint();
          // Throws if the expression's first reference is scoped to a different input from the one
          // it was assigned to.
          if (xrefCP != null && xrefCP != inputCP) {
            throw new MapComponentException("SetComponent.ReferenceDiffConnectPointError", name);
          }
          
          MapAttribute refAttr = xrefs.get(0).getReferencedAttribute();

          if (refAttr != null) {
            IDataType datatype = refAttr.getDataType();

            if (datatype != null) {
              newAttr.setDataType(datatype, refAttr.getSize(), refAttr.getScale());
            }
          }
        }          
    }
      
    return newAttr;
  } 

  
  /**
   * Adds a new output expression to the pToAttribute using the fromAttr and path by creating
   * according new attributes on the SetComponent and setting the expression on the pToAttribute
   * that automatically maps over to the attributes on the SetComponent.
   * 
   * @param pToAttribute the attribute of this SetComponent whose name is used for the expression
   * @param fromAttr the attribute from the incoming mapping
   * @param path the path through the model which is used for this set input; may be null.
   * @throws MappingException
   * @throws AdapterException
   */
  public void addSetAttributeExpression(MapAttribute pToAttribute, MapAttribute fromAttr,
      MapPathSpecifier path) throws MappingException, AdapterException {
    addSetAttributeExpression(null, pToAttribute, fromAttr, path);
  }
  
  public void addSetAttributeExpression(MapConnectorPoint scopingInputPoint,
      MapAttribute pToAttribute, MapAttribute fromAttr, MapPathSpecifier path)
      throws MappingException, AdapterException {

    MapConnectorPoint lastPathPoint = (path == null) ? null : path.getLastPathPoint();

    // A path that ends on one of this component's own input points supplies the scope when the
    // caller gave none.
    if (scopingInputPoint == null && lastPathPoint != null && lastPathPoint.isInputPoint()
        && lastPathPoint.getOwningComponent().equals(this)) {
      scopingInputPoint = lastPathPoint;
    }

    // Only use the pathspec to get the refname when this component splits the path from fromAttr
    MapPathSpecifier refNamePathSpec = null;
    // The path affects the reference name only when this component is where fromAttr's path
    // splits. Otherwise the name is built without a path.
    if (getConcreteComponent().isSplitPathFrom(fromAttr)) {
      // OK -- we are the path linking fromAttr to this component.
      refNamePathSpec = path;
    }

    MapExpression newExpression =
        addSetAttributeExpression(scopingInputPoint, fromAttr, pToAttribute.getName(), fromAttr
            .getRefName(refNamePathSpec), fromAttr.getDataType(), fromAttr.getSize(), fromAttr
            .getScale());

    // The scopingInputPoint may have been changed when the expression text was defined
    scopingInputPoint = newExpression.getScopingInputPoint();
    // When the scoping input point has been defined, add the source attribute
    // into the scope of the scoping input point location
    if (scopingInputPoint != null) {
      fromAttr.putSourceAttributeIntoScope(scopingInputPoint);
    }
  }

  @Override
  protected void afterAttributeConnectTo(MapConnectorPoint scopingInputPoint, MapAttribute from,
      MapPathSpecifier pathSpec) throws MappingException, AdapterException {
    // The connected attribute is both target and source, so the output attribute carries the
    // source attribute's name.
    addSetAttributeExpression(scopingInputPoint, from, from, pathSpec);
  }

  /**
   * The same method but with a string type 'pScopingInputPointName' as the third parameter
   * instead of the scoping input point.
   * 
   * @param attributeName the name of the attribute to be mapped to
   * @param expressionText the expression text line
   * @param pScopingInputPointName the name of the connector point of the input expression
   * @throws MapComponentException
   * @throws PropertyException
   * @throws ExpressionParseException
   * @throws AdapterException
   * @throws MappingException
   */
  public void addSetExpression(String attributeName, String expressionText,
      String pScopingInputPointName) throws MapComponentException, PropertyException,
      ExpressionParseException, AdapterException, MappingException {
    addSetExpression(attributeName, expressionText, getComponent().getInputConnectorPoint(
        pScopingInputPointName));
  }

  /**
   * Adds or sets an expression on the attribute given by attributeName.
   * <p>
   * The expression is set for a single input connector point. If the cross references of the
   * expression are scoped by more than one input connector point, or by a connector point other
   * than pScopingInputPoint, an exception is thrown.
   * 
   * @param attributeName the name of the attribute to add to
   * @param expressionText the expression text line to add as a mapping
   * @param pScopingInputPoint need to be specified for SET component, Non-null.
   * @throws PropertyException
   * @throws AdapterException
   * @throws MappingException
   */
  public void addSetExpression(String attributeName, String expressionText,
      MapConnectorPoint pScopingInputPoint) throws MappingException, AdapterException {

    MapConnectorPoint outPoint = getComponent().getOutputConnectorPoint(0);
    // Names are matched exactly and case-sensitively. If no attribute matches, nothing happens.
    // The loop does not stop at the first match.
    for (MapAttribute currentAttribute : outPoint.getAttributes()) {
      if (currentAttribute.getName().equals(attributeName)) {
        MapExpression newExpr = new MapExpression(currentAttribute, expressionText);

        // Input connection point used to scope the scoped reference.
        MapConnectorPoint scopingInputPoint = null;

        // Extract the expression cross references from the expression
        List<MapExpressionXRef> xrefs = newExpr.getCrossReferences();

        // For each cross-reference
        if (xrefs.size() > 0) {
          // Select the scoping Input connection point from the cross-reference
          for (MapExpressionXRef xref : xrefs) {

            // A cross reference without a scope does not conflict with one that has a scope. Two
            // different non-null scopes in one expression throw.
            if (xref.getScopingInputPoint() != null) {
              // Cross references without a scoping input point are skipped
              if (scopingInputPoint == null) {
                scopingInputPoint = xref.getScopingInputPoint();
              } else if (xref.getScopingInputPoint() != null
                  && !scopingInputPoint.equals(xref.getScopingInputPoint())) {
                throw new MappingException("SetComponent.MultiScopePointsFoundError",
                    attributeName, pScopingInputPoint);
              }
            }
          }
        }

        // No scoping input point was found in the cross references
        if (scopingInputPoint == null) {
          // When the text names no scoped reference, the caller's point decides the scope, so
          // pScopingInputPoint must not be null.
          newExpr.setScopingInputPoint(pScopingInputPoint);
          currentAttribute.setExpression(pScopingInputPoint, newExpr);
        } // Check if the scoping input point matches the pScopingInputPoint parameter
        else if (scopingInputPoint.equals(pScopingInputPoint)) {

          newExpr.setScopingInputPoint(scopingInputPoint);
          currentAttribute.setExpression(scopingInputPoint, newExpr);
        } // Don't allow the scoping input point to differ from the parameter.
        else {
          throw new MappingException("SetComponent.ScopePointsNotMatchError");
        }
      }

    }
  }

  public MapExpression addSetAttributeExpression(MapAttribute pSourceAttribute,
      String pTargetAttributeName, String pExpressionText, IDataType pDataType, Integer size,
      Integer scale) throws MappingException, AdapterException {
    return addSetAttributeExpression(null, pSourceAttribute, pTargetAttributeName, pExpressionText,
        pDataType, size, scale);
  }

  public MapExpression addSetAttributeExpression(MapConnectorPoint pScopingInputPoint,
      MapAttribute pSourceAttribute, String pTargetAttributeName, String pExpressionText,
      IDataType pDataType, Integer size, Integer scale) throws MappingException, AdapterException {

    // No parameter can be null, except pScopingInputPoint

    if (pSourceAttribute == null) {
      throw new IllegalArgumentException("The attributeName should not be null");
    }

    if (pExpressionText == null || pDataType == null) {
      throw new IllegalArgumentException("The parameters must not be null");
    }
    MapAttribute attributeToUpdate = null;
    MapConnectorPoint outPoint = getComponent().getOutputConnectorPoint(0);
    for (MapAttribute attribute : outPoint.getAttributes()) {
      if (!attribute.getName().equals(pTargetAttributeName)) {
        continue;
      }
      attributeToUpdate = attribute;

      // A type mismatch with an existing attribute aborts with an unchecked exception, and nothing
      // is changed.
      if (!isMatchingDataType(attributeToUpdate.getDataType(), pDataType)) {
        throw new RuntimeException(
            "The current datatype of the attribute doesn't match the datatype parameter: "
                + attribute.getFullName());
      }
      break;
    }
    MapExpression newExpr = null;

    // When the target exists but the expression has no cross references, the attribute is left
    // unchanged. The returned expression is not attached to it.
    if (attributeToUpdate != null) {
      newExpr = new MapExpression(attributeToUpdate, pExpressionText);

      // Extract the expression cross references from the expression
      List<MapExpressionXRef> xrefs = newExpr.getCrossReferences();

      if (xrefs.size() > 0) {
        // Without a given scoping input point, take the one of the first cross reference
        if (pScopingInputPoint == null) {
          // May still be null if the first cross reference has no scoping point.
          pScopingInputPoint = xrefs.get(0).getScopingInputPoint();
        }

        newExpr.setScopingInputPoint(pScopingInputPoint);
        // The attribute is bound to pSourceAttribute on that point. newExpr only carries the scope
        // and is what the caller receives.
        attributeToUpdate.setExpression(pScopingInputPoint, pSourceAttribute, null);
      }
    } else {
      // Create a new attribute by calling existing API
      MapAttribute newAttribute =
          addSetAttribute(pScopingInputPoint, pTargetAttributeName,
              new String[]{pExpressionText});
      newAttribute.setDataType(pDataType, size, scale);

      newExpr = newAttribute.getExpression();
    }

    return newExpr;
  }

  /**
   * Type families are found by substring on the uppercased name, so "INTEGER", "BIGINT" and
   * "TINYINT" all count as numeric through "INT". One name can fall into several families: "LONG
   * RAW" is both numeric ("LONG") and character ("RAW").
   */
  private static boolean isNumericDataType(IDataType type) {
    boolean result = false;
    result = (type.getName().toUpperCase().indexOf("NUMBER") >= 0);
    result = result || (type.getName().toUpperCase().indexOf("FLOAT") >= 0);
    result = result || (type.getName().toUpperCase().indexOf("INT") >= 0);
    result = result || (type.getName().toUpperCase().indexOf("LONG") >= 0);
    result = result || (type.getName().toUpperCase().indexOf("NUMERIC") >= 0);
    return result;
  }

  private static boolean isCharacterDataType(IDataType type) {
    boolean result = false;
    result =
        (type.getName().toUpperCase().indexOf("CHAR") >= 0)
            || (type.getName().toUpperCase().indexOf("STRING") >= 0)
            || (type.getName().toUpperCase().indexOf("RAW") >= 0);
    return result;
  }

  private static boolean isDateDataType(IDataType type) {
    boolean result = false;
    result = (type.getName().toUpperCase().indexOf("DATE") >= 0);
    result = result || (type.getName().toUpperCase().indexOf("TIME") >= 0);
    return result;
  }

  /**
   * Two types match only when they agree on all three family flags, not just one shared family.
   * For example, INTEGER and NUMBER match, VARCHAR2 and NUMBER do not, and LONG RAW and RAW do not
   * because only one of them is numeric. Two names in no family, such as BLOB and CLOB, match.
   */
  private boolean isMatchingDataType(IDataType type1, IDataType type2) {
    if (isCharacterDataType(type1) != isCharacterDataType(type2)) {
      return false;
    }
    if (isNumericDataType(type1) != isNumericDataType(type2)) {
      return false;
    }
    if (isDateDataType(type1) != isDateDataType(type2)) {
      return false;
    }
    return true;
  }

  public void setSetOperationType(MapConnectorPoint inputConnectorPoint, String opType)
      throws PropertyException {

    // The check uppercases opType, but the value is stored as given, so "union" passes and is
    // saved in lower case. Readers uppercase before comparing. A null opType fails here with a
    // NullPointerException.
    if (!ALL_SET_OPERATIONS.contains(opType.toUpperCase())) {

      throw new PropertyException("SetComponent.NotKnownSetOperation", getComponent().getName());
    }

    if (getInputConnectorPoints().indexOf(inputConnectorPoint) == -1) {

      throw new PropertyException("SetComponent.NotValidIp", getComponent().getName());
    }

    /*
     * first input CP does not need any set operator specified.
     */
    if (getInputConnectorPoints().indexOf(inputConnectorPoint) == 0) {

      throw new PropertyException("SetComponent.FirstIpConstrainForSetOp", getComponent().getName());
    }

    inputConnectorPoint.setPropertyValue(PROPKEY_SET_OP_TYPE, opType);

  }

  public String getSetOperationType(MapConnectorPoint inputConnectorPoint) throws PropertyException {

    /*
     * first input CP does not need any set operator specified.
     */
    if (getInputConnectorPoints().indexOf(inputConnectorPoint) == 0) {

      throw new PropertyException("SetComponent.FirstIpConstrainForSetOp", getComponent().getName());
    }

    return inputConnectorPoint.getPropertyValue(PROPKEY_SET_OP_TYPE).toString();

  }

  public String getSetOperationType(String inputConnectorPointName) throws PropertyException,
      MapComponentException {
    return getSetOperationType(getInputConnectorPoint(inputConnectorPointName));
  }

  /*
   * Create the set with provided list of sources and type.
   */
  public static SetComponent createSet(String setName, IMapComponent source1,
      IMapComponent source2, String setOpType, IMapComponent... sources) throws MappingException,
      AdapterException {

    // Sources may be passed as an explicit null array. Two sources plus three extra give an array
    // of 5.
    IMapComponent[] allSources = new IMapComponent[2 + (sources == null ? 0 : sources.length)];
    allSources[0] = source1;
    allSources[1] = source2;
    if (sources != null) {
      System.arraycopy(sources, 0, allSources, 2, sources.length);
    }
    return createSet(setName, setOpType, allSources);
  }

  public static SetComponent createSet(String setName, String setOpType, IMapComponent... sources)
      throws MappingException, AdapterException {

    if (!SnpsStringTools.hasText(setName)) {

      throw new IllegalArgumentException("The set name must not be null");
    }

    // At least two sources are needed because the operator goes on input 1 and later.
    if (sources == null || sources.length < 2) {

      throw new IllegalArgumentException(
          "There must be at least two valid component sources provided for this call");
    }

    IMapComponentOwner compOwner = null;
    SetComponent setComp = null;
    int index = 0;
    // The set is created once, in the owner of the first source. Later sources are connected to it
    // without checking their owner.
    for (IMapComponent source : sources) {

      if (compOwner == null) {

        compOwner = source.getComponentOwner();
        setComp = (SetComponent) (compOwner.createComponent(COMPONENT_TYPE_NAME, setName));
      }

      // Inputs are taken in order, so input i belongs to sources[i] and receives setOpType from
      // index 1 on.
      source.connectTo(setComp.getNextAvailableInput());
      if (index > 0) {
        setComp.setSetOperationType(setComp.getInputConnectorPoint(index), setOpType);
      }
      index++;
    }
    /*
     * Set the set operator on the second input point.
     */
    setComp.setSetOperationType(setComp.getInputConnectorPoint(1), setOpType);
    return setComp;
  }

  /*
   * Create the set operation between the two sources, using the default SET name, and return the
   * new set component.
   */
  public static IMapComponent createSet(IMapComponent source1, IMapComponent source2, String setOpType)
      throws MappingException, AdapterException {

    return createSet(DEFAULT_SET_NAME, source1, source2, setOpType);
  }

  /*
   * Adds a new source to the set: the source is connected to the next available input of this set
   * and added as a component.
   */
  public void addToSet(IMapComponent source) throws MappingException {
    // The new input is named after the source.
    MapConnectorPoint nextPoint = getNextAvailableInput(source.getName());
    source.connectTo(nextPoint);

    addComponent(source);
  }

  @Override
  protected boolean customValidation(List<RootIssue> result, boolean debug) {
    boolean foundError = super.customValidation(result, debug);

    try {
      foundError |= validateAllInputsUsed(result);

      // Fewer than two inputs is an error even if every input is used.
      if (getComponent().getInputConnectorPointCount() < 2) {
        // There must be at least 2 input connector points
        result.add(new RootIssue(RootIssue.Level.ERROR, this, "SetTooFewCPs"));
        foundError |= true;
      }

      // The output connector point in the Set component is the one which references the attribute
      // mappings
      MapConnectorPoint outputPoint = getComponent().getOutputConnectorPoint(0);

      for (MapAttribute outputAttr : outputPoint.getAttributes()) {
        foundError |= validateAttribute(outputAttr, result);
      }
    } catch (Exception ex) {
      result.add(new RootIssue(ex));
      foundError = true;
    }

    return foundError;
  }

  protected boolean validateAttribute(MapAttribute attribute, List<RootIssue> result) {
    boolean foundError = false;

    try {
      List<MapConnectorPoint> inputPoints = getComponent().getInputConnectorPoints();
      List<MapConnectorPoint> expressionPoints = new ArrayList<MapConnectorPoint>();
      List<MapExpression> inputExpressions = attribute.getExpressions();

      if (inputExpressions.size() > inputPoints.size()) {
        result.add(new RootIssue(RootIssue.Level.ERROR, this, "InputExpressionsMoreThanInputPoints",
            attribute.getFullName(), inputExpressions.size(), inputPoints.size()));
        foundError = true;
      }

      HashMap<MapConnectorPoint, MapExpression> cp2ExprLookup =
          new LinkedHashMap<MapConnectorPoint, MapExpression>();

      for (MapExpression expr : inputExpressions) {
        MapConnectorPoint exprInputCP = expr.getScopingInputPoint();

        if (exprInputCP != null) {
          // Keyed by scope: a later expression on the same input replaces an earlier one in this
          // lookup.
          cp2ExprLookup.put(expr.getScopingInputPoint(), expr);
        }
      }

      ArrayList<MapConnectorPoint> emptyCPs = new ArrayList<MapConnectorPoint>();

      // Look for empty String input exprs, as these are not allowed
      for (MapConnectorPoint cp : inputPoints) {
        MapExpression expr = cp2ExprLookup.get(cp);

        // Each input without an expression, or with null or empty text, is reported once for this
        // attribute.
        if (expr == null || (expr.getText() == null) || expr.getText().isEmpty()) {
          emptyCPs.add(cp);
        }
      }

      if (emptyCPs.size() > 0 && emptyCPs.size() <= inputPoints.size()) {

        for (MapConnectorPoint cp : emptyCPs) {
          result.add(new RootIssue(RootIssue.Level.ERROR, this,
              "InputExpressionsLessThanInputPoints", attribute.getFullName(), cp.getName()));
        }

        foundError = true;
      }

      for (MapExpression inputExpr : inputExpressions) {
        MapConnectorPoint scopingInputPoint = inputExpr.getScopingInputPoint();

        // An expression without a scope is reported, and its cross references are not checked.
        if (scopingInputPoint == null) {
          // All expressions must have a scoping input point
          result.add(new RootIssue(RootIssue.Level.ERROR, this,
              "NotHaveScopingInputConnectorPointSpecified", attribute.getFullName()));

          foundError = true;
          continue;
        }

        // Check that all xref's point to the same connector point
        List<MapExpressionXRef> xrefs = inputExpr.getCrossReferences();
        MapConnectorPoint prevScopingInputPoint = null;

        for (MapExpressionXRef xref : xrefs) {
          scopingInputPoint = xref.getScopingInputPoint();

          // Each non-null reference scope is compared with the scope of the reference just before
          // it.
          if (scopingInputPoint != null && prevScopingInputPoint != null
              && !prevScopingInputPoint.equals(scopingInputPoint)) {
            // All non-null xref's must match the previous scoping input point
            result.add(new RootIssue(RootIssue.Level.ERROR, this,
                "SetComponentReferenceUpstreamAttributesOnlyOneInputCP", attribute.getFullName()));

            foundError = true;
          }

          prevScopingInputPoint = scopingInputPoint;
        }

        if (scopingInputPoint != null) {
          expressionPoints.add(scopingInputPoint);
        }
      }

    }// end try
    catch (Exception ex) {
      result.add(new RootIssue(ex));
      foundError = true;
    }

    return foundError;
  }

  /*
   * Validate that all input connector points are used in at least one output expression. This
   * method is meant to catch cases like: Source1: attr1 Source2: attr1 Set1: attrA = Source1.attr1
   * The user adds in attr2 to Source2 but then forgets to update the mapping at Set1. Or Source2 is
   * just a stub (temp) mapping that will be deleted at some point. This then would cause the
   * generation to fail because there are no output expressions defined.
   * 
   * @param issues The list of validation issues found.
   * 
   * @return True if an error was found.
   */
  protected boolean validateAllInputsUsed(List<RootIssue> issues) {
    boolean foundError = false;

    try {
      List<MapConnectorPoint> referencedInputCPs = new ArrayList<MapConnectorPoint>();

      // Create a set of all connector points being referenced by the output attributes
      MapConnectorPoint outputPoint = getComponent().getOutputConnectorPoint(0);

      for (MapAttribute outputAttr : outputPoint.getAttributes()) {
        List<MapExpression> inputExpressions = outputAttr.getExpressions();

        for (MapExpression inputExpr : inputExpressions) {
          MapConnectorPoint scopingInputPoint = inputExpr.getScopingInputPoint();

          String inputExprText = inputExpr.getText();

          // An input counts as used only through an expression with non-empty text. A scoped but
          // empty expression leaves it unused.
          if (scopingInputPoint != null && inputExprText != null && !inputExprText.isEmpty()) {
            referencedInputCPs.add(scopingInputPoint);
          }
        }
      }

      // Check for any unused input connector points
      for (MapConnectorPoint inputPoint : getComponent().getInputConnectorPoints()) {

        if (!referencedInputCPs.contains(inputPoint)) {
          issues
              .add(new RootIssue(RootIssue.Level.ERROR, this, "SetUnusedCP", inputPoint.getFullName()));

          foundError = true;
        }
      }
    } catch (Exception ex) {
      issues.add(new RootIssue(ex));
      foundError = true;
    }

    return foundError;
  }

  /*
   * Check if set operations are valid for the technology
   */
  public boolean hasValidSetOperatorsForTechnology(ITechnology pExecutionUnitTechnology)
      throws PropertyException {

    boolean allOk = true;
    int i = 0;

    for (MapConnectorPoint cp : getInputConnectorPoints()) {

      // The first input carries no operator and is skipped, because reading it would throw.
      if (i != 0) {

        // An empty, null or "<blank>" operator means none is set and is not checked against the
        // technology.
        if (!((SnpsStringTools.replaceNVL(getSetOperationType(cp)).isEmpty()) || ((SnpsStringTools
            .replaceNVL(getSetOperationType(cp)).equals("<blank>"))))) {

          // Throws an unchecked exception if the technology does not support set operators at all.
          if (!(getOperationsAllowedForTechnology(pExecutionUnitTechnology).contains(SnpsStringTools
              .replaceNVL(getSetOperationType(cp)).toUpperCase()))) {

            allOk = false;
          }
        }
      }
      i++;
    }

    return allOk;
  }

  private List<String> getOperationsAllowedForTechnology(ITechnology pTechnology) {

    if (pTechnology.isSetOperatorSupported()) {

      return pTechnology.getSetOperatorList();

    } else {

      throw new RuntimeException("This technology does not support set operators");
    }
  }

  @Override
  public MapExpression.ExecuteOnLocation getExecuteOnHint() throws PropertyException {
    // The stored property must be the exact name of an ExecuteOnLocation constant, or valueOf
    // throws.
    return MapExpression.ExecuteOnLocation.valueOf(getPropertyValue("EXECUTE_ON_HINT").toString());
  }

  @Override
  public void setExecuteOnHint(MapExpression.ExecuteOnLocation hint) throws PropertyException {
    setPropertyValue("EXECUTE_ON_HINT", hint.toString());
  }

  @Override
  public boolean isValidForTechnology(ITechnology techno, List<RootIssue> issues) {

    boolean isValid = true;

    // A generic technology is always accepted. A non-generic one without set operator support is
    // rejected without an issue being added.
    if (!techno.isGeneric()) {
      if (techno.isSetOperatorSupported()) {
        int i = 0;
        try {
          // The inherited result may then be lowered to false by any input whose operator the
          // technology does not list.
          isValid = super.isValidForTechnology(techno, issues);
          for (MapConnectorPoint cp : getInputConnectorPoints()) {
            // Need to throw an error only if a set operator is set.
            if (i != 0) {

              if (!((SnpsStringTools.replaceNVL(getSetOperationType(cp)).isEmpty()) || ((SnpsStringTools
                  .replaceNVL(getSetOperationType(cp)).equals("<blank>"))))) {

                if (!(getOperationsAllowedForTechnology(techno).contains(SnpsStringTools
                    .replaceNVL(getSetOperationType(cp)).toUpperCase()))) {
                  if (issues != null) {
                    issues.add(new RootIssue(RootIssue.Level.ERROR, this, "SetOpNotValidForTech",
                        getName(), cp.getName(), getSetOperationType(cp)
                            .toUpperCase(), techno.getName()));
                  }
                  isValid = false;
                }
              }
            }
            i++;
          }
        } catch (PropertyException pe) {
          JAVA_LOGGER.warning(pe.getMessage());
        } catch (MappingException me) {
          JAVA_LOGGER.warning(me.getMessage());
        }

      } else {

        isValid = false;
      }

    }

    return isValid;
  }// end isValidForTechnology

  @Override
  public void handleMapChangeEvent(MapChangeEvent event) {

    // Only after a connector point is deleted: expressions scoped to that point are removed from
    // every output attribute. Failures are logged, not thrown.
    if (event.getType() == MapChangeEvent.EventType.DELETE
        && event.getTime() == MapChangeEvent.EventTime.AFTER
        && event.getObject() instanceof MapConnectorPoint) {

      MapConnectorPoint point = (MapConnectorPoint) event.getObject();
      try {
        List<MapAttribute> attrs = this.getOutputAttributes();
        for (MapAttribute attr : attrs) {
          List<MapExpression> exprs = attr.getExpressions();
          for (MapExpression expr : exprs) {
            MapConnectorPoint scopingInputPoint = expr.getScopingInputPoint();
            if (scopingInputPoint != null && scopingInputPoint.equals(point)) {
              attr.removeExpression(expr);
            }
          }
        }
      } catch (Exception ex) {
        JAVA_LOGGER.warning(OdiLogger.getStackTrace(ex));
      }
    }
  }
}
