package oracle.odi.domain.mapping.component;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oracle.odi.domain.adapter.AdapterException;
import oracle.odi.domain.adapter.topology.ITechnology;
import oracle.odi.domain.mapping.IMapComponent;
import oracle.odi.domain.mapping.IMapComponentOwner;
import oracle.odi.domain.mapping.MapAttribute;
import oracle.odi.domain.mapping.MapChangeEvent;
import oracle.odi.domain.mapping.MapComponent;
import oracle.odi.domain.mapping.MapComponentDelegate;
import oracle.odi.domain.mapping.MapComponentHelper;
import oracle.odi.domain.mapping.MapComponentOwner;
import oracle.odi.domain.mapping.MapComponentType;
import oracle.odi.domain.mapping.MapConnector;
import oracle.odi.domain.mapping.MapConnectorPoint;
import oracle.odi.domain.mapping.MapConnectorPointRole;
import oracle.odi.domain.mapping.MapPathSpecifier;
import oracle.odi.domain.mapping.Mapping;
import oracle.odi.domain.mapping.MappingUtils;
import oracle.odi.domain.mapping.exception.MapComponentException;
import oracle.odi.domain.mapping.exception.MappingException;
import oracle.odi.domain.mapping.expression.MapExpression;
import oracle.odi.domain.mapping.expression.parser.tree.ColumnNode;
import oracle.odi.domain.mapping.expression.parser.tree.ExpressionNode;
import oracle.odi.domain.mapping.expression.parser.tree.FreeFormExpression;
import oracle.odi.domain.mapping.expression.parser.tree.FunctionNode;
import oracle.odi.domain.mapping.expression.parser.tree.SourceNode;
import oracle.odi.domain.mapping.properties.Property;
import oracle.odi.domain.mapping.properties.PropertyException;
import oracle.odi.domain.mapping.xreference.IExpressionReferencedObject;
import oracle.odi.domain.mapping.xreference.MapExpressionXRef;
import oracle.odi.domain.root.RootIssue;
import oracle.odi.internal.util.OdiLogger;
import oracle.odi.mapping.generation.JoinTable;

/**
 * A JoinComponent represents the logical join of multiple 
 * components in a mapping or a Dataset. 
 * 
 * The join condition is used to find out which input feeds
 * on which side of the expression. Similarly with input order.
 */
public class JoinComponent extends DefaultDelegate {
  
  /**
   * Component type name for Join 
   */
  public static final String COMPONENT_TYPE_NAME = "JOIN";
  
  // Property Names
  /**
   * Join condition. 
   * Type: MapExpression
   */
  public static final String PROPKEY_JOIN_CONDITION = "JOIN_CONDITION";
  
  /**
   * Join type. 
   * Type: String
   */
  public static final String PROPKEY_JOIN_TYPE = "JOIN_TYPE";
  
  /**
   * Whether ANSI SQL should be produced for the join.
   * Type: Boolean
   */
  public static final String PROPKEY_GENERATE_ANSI = "GENERATE_ANSI";
  
  /**
   * Join order. 
   * Type: String
   */
  public static final String PROPKEY_JOIN_ORDER = "JOIN_ORDER";
  
  /**
   * Order of the join sources. 
   * Type: MapExpression
   */
  public static final String PROPKEY_JOIN_SOURCE_ORDER = "JOIN_SOURCE_ORDER";
  
  /**
   * Regular joins this join is derived from. 
   * Type: MapExpression
   */
  public static final String PROPKEY_DERIVED_FROM = "DERIVED_FROM";

  /**
   * Joins derived from this join. 
   * Type: MapExpression
   */
  public static final String PROPKEY_DERIVED_JOINS = "DERIVED_JOINS";  
  
  /**
   * Boolean to indicate whether a join is active or not.
   * Type: Boolean.
   */
  public static final String PROPKEY_ACTIVE_INDICATOR = "ACTIVE_INDICATOR";
  /**
   * Boolean to indicate whether a join is default join.
   * Type: Boolean.
   */
  public static final String PROPKEY_DEFAULT_JOIN= "DEFAULT_JOIN"; 
  
  /**
   * Join types
   */
  public static final String JOIN_TYPE_INNER = "INNER"; 
  public static final String JOIN_TYPE_LEFT_OUTER = "LEFT_OUTER"; 
  public static final String JOIN_TYPE_RIGHT_OUTER =  "RIGHT_OUTER"; 
  public static final String JOIN_TYPE_FULL_OUTER = "FULL_OUTER";
  public static final String JOIN_TYPE_NATURAL = "NATURAL";
  public static final String JOIN_TYPE_CROSS = "CROSS";  

  /**
   * Input connector point role.
   * Type: String
   */
  public static final String PROPKEY_JOIN_INPUT_ROLE = "JOIN_INPUT_ROLE";
  
  
  /**
   * Key to store a technical description on the join component.
   * Type: String
   */
  public static final String PROPKEY_TECHNICAL_DESCRIPTION = "TECHNICAL_DESCRIPTION";  

  /**
   * Creates a JoinComponent with the specified component and required
   * properties.
   * 
   * @param component
   * @throws MappingException
   */
  public JoinComponent(MapComponent component) throws MappingException {
    super(component);
  }

  /**
   * Creates a JoinComponent from a MapComponentType.
   * 
   * @param componentType
   * @throws MapComponentException
   */
  public JoinComponent(MapComponentType componentType) 
    throws MapComponentException 
  {
    super(componentType);
  }
  
  /**
   * Creates a JoinComponent with the specified owner and name.
   * 
   * @param owner The component owner of the JoinComponent.
   * @param name  The name of the JoinComponent.
   * 
   */
  public JoinComponent(MapComponentOwner owner, String name) 
    throws MappingException, AdapterException 
  {
    this(owner, COMPONENT_TYPE_NAME, name);
  }
  
  protected JoinComponent(MapComponentOwner owner, String type, String name) 
    throws MappingException, AdapterException 
  {
    super(owner, type, name);
  }  
  
  // Delegate Methods
  
  /**
   * If a name is supplied, the next available input with that name is used.
   * Otherwise a new input connector point is created as long as the maximum
   * connector count of the input role has not been reached.
   * 
   * see MapComponentDelegate.createInputConnectorPoint(String)
   */  
  @Override
  public MapConnectorPoint createInputConnectorPoint(String inputName) 
    throws MappingException  
  {
    MapConnectorPoint result = null;
    
    // use input name when it is provided
    if (inputName != null && !inputName.isEmpty())
    {
      return getNextAvailableInput(inputName);
    }
    
    List<MapConnectorPointRole> inputRoles 
      = getComponentType().getConnectorPointRoles(
        MapConnectorPoint.Direction.INPUT);
    // Only the first input role is consulted for the connector limit.
    MapConnectorPointRole inputRole = inputRoles.get(0);
    
    List<MapConnectorPoint> inputPoints 
      = getComponent().getInputConnectorPoints();
    // Returns null when adding inputs is not allowed or the role's maximum has been reached;
    // callers must handle that.
    if (isAddInputConnectorPointAllowed() 
      && inputRole.getMaxConnectorCount() > inputPoints.size()) 
    {
      result = getComponent().createInputConnectorPoint(inputName);
    }
    
    return result;
  }  
  
  @Override
  public void initializeConnectorPoint(MapConnectorPoint connectorPoint)
      throws MapComponentException, PropertyException
  {
   if (!connectorPoint.isInputPoint())
      return; // nothing to do for output points
   
   // Roles follow the input count when the point is set up: the first input becomes LEFT, the
   // second RIGHT, and any later one EXTRA. This relies on the new point already being counted.
   int inputPointCount = getInputConnectorPointCount();
   if (inputPointCount == 1)
    connectorPoint.setPropertyValue(PROPKEY_JOIN_INPUT_ROLE, "LEFT");
   else if (inputPointCount == 2)
    connectorPoint.setPropertyValue(PROPKEY_JOIN_INPUT_ROLE, "RIGHT");
   else
    connectorPoint.setPropertyValue(PROPKEY_JOIN_INPUT_ROLE, "EXTRA");
  }
  
  /**
   * Retrieves the source name for the provided role.
   * @param role Role for which the source needs to be found. 
   * @return A source name if a source is connected to the 
   * connector point with the provided role, an empty string otherwise.
   * @throws MappingException
   * @throws AdapterException
   */
  public String getSourceNameForRole( String role )
    throws MappingException, AdapterException
  {
    String result = "";

    //get the Source, for a given role 
    IMapComponent source = getComponentForRole( role );
    if (source != null) {
      result = source.getName();
    }

    return result;
  }
  

  
  /**
   * Retrieves the component connected on the role provided.
   * 
   * @param inputRole
   * @return
   * @throws PropertyException
   * @throws MapComponentException
   * @throws MappingException 
   * @throws AdapterException 
   */
  public IMapComponent getComponentForRole
    ( String inputRole )
    throws PropertyException, MapComponentException, MappingException, AdapterException
  {
    IMapComponent result = null;
    
    MapConnectorPoint matchingInput
      = findConnectorPointWithRole( inputRole );
    if (matchingInput != null)
    {
        result = matchingInput.getProjectorOrMultiInputSource();
    }
    
    return result;
  }
  
  /**
   * Retrieve the connector point with the supplied role.
   * 
   * @param pRole
   * @return
   * @throws PropertyException
   */
  public MapConnectorPoint findConnectorPointWithRole
    (final String pRole)
    throws PropertyException
  {
    List<MapConnectorPoint> inputs = getInputConnectorPoints();

    MapConnectorPoint matchingInput = null;
    for (MapConnectorPoint input: inputs)
    {
      final String role 
        = input.getPropertyValue(PROPKEY_JOIN_INPUT_ROLE).toString();
      if (pRole.equals(role))
      {
        matchingInput = input;
        break;          
      }
    }

    return matchingInput;
  }
  
  
  public Map<String, MapConnectorPoint> getSourceNameMap() 
    throws PropertyException, MapComponentException 
  {
    Map<String, MapConnectorPoint> result 
      = new LinkedHashMap<String, MapConnectorPoint>();
    //get the sources
    List<MapConnectorPoint> inputs = getInputConnectorPoints();
    for (MapConnectorPoint input: inputs) {
      IMapComponent source = input.getProjectorOrMultiInputSource();
      if (source != null) {
        // Inputs whose sources share a name collapse to one entry, and the later input wins; the
        // map keeps input order.
        result.put(source.getName(), input);
      }
    }
    return result;
  }
  
  /**
   * Retrieves the name of the component or lookup connected to the left side
   * of the join.
   * 
   * @return Name of the component/lookup connected to the left side of the
   * join.
   * @throws MappingException
   * @throws AdapterException
   */
  public String getLeftSourceName()
    throws MappingException, AdapterException
  {  
    return getSourceNameForRole( "LEFT" );    
  }  
  
  /**
   * Retrieves the name of the component or lookup connected to the right side
   * of the join.
   * 
   * @return Name of the component/lookup connected to the right side of the
   * join.
   * @throws MappingException
   * @throws AdapterException
   */
  public String getRightSourceName() 
    throws MappingException, AdapterException
  {
    return getSourceNameForRole( "RIGHT" );      
  }
  
  /**
   * Retrieves the join condition property.
   * 
   * @return Join condition property.
   * @throws PropertyException
   */
  public MapExpression getJoinCondition() throws PropertyException {
    return getComponent().getExpressionPropertyValue((PROPKEY_JOIN_CONDITION));
  }  
  
  /**
   * Indicate whether ANSI SQL should be produced for joins.
   * For joins that are not derived from other joins,
   * this method will return true if user has set true to the joins
   * GENERATE_ANSI property.  
   * For derived joins, this method will return true as long as 
   * any of the regular joins it is derived from returns true.
   * 
   * @return whether ANSI SQL should be produced for joins.
   * @throws PropertyException
   */
  public boolean isGenerateANSISyntax() throws PropertyException {
    // A derived join uses ANSI syntax when any join it derives from does, and it does not read its
    // own property. A derived join that resolves no source joins gives false.
    if (!isDerived()) {
      return getComponent().getBooleanPropertyValue(PROPKEY_GENERATE_ANSI);
    }
    
    boolean result = false;
    //check if any of the joins this join is derived from
    //has true GENERATE_ANSI property, then GENERATE_ANSI for
    //derived join is considered to be true.  
    try {
      List<JoinComponent> regularJoins = getDerivedFrom(null);
      for (JoinComponent j : regularJoins) {
        if (j.isGenerateANSISyntax()) {
          result = true;
          break;
        }
      }
    } catch (Exception e) {
      throw new PropertyException(
          "Failed to retrieve regular joins for derived join " + getName() + ".");
    }
    return result;
  }
  
  /**
   * Set whether ANSI SQL should be produced for joins
   * @param generateANSISyntax
   */
  public void setGenerateANSISyntax(boolean generateANSISyntax) 
    throws PropertyException
  {
    getComponent().setBooleanPropertyValue(PROPKEY_GENERATE_ANSI, generateANSISyntax);
  }  
  
  /**
   * Retrieve this join's join order.  Returns -1 if the join order value
   * cannot be parsed.
   * @return the join order
   * @throws PropertyException
   */
  public int getJoinOrder() throws PropertyException {
    int ord = -1;
    String joinOrderStr =
      getComponent().getPropertyValue(PROPKEY_JOIN_ORDER).toString();
    try {
      // Integer.decode also accepts hexadecimal and octal forms such as "0x1A" or "012". A null
      // property value throws in toString before this try is reached.
      ord = Integer.decode(joinOrderStr).intValue();
    } catch (Exception ex) {
      JAVA_LOGGER
          .warning("Cannot parse join order value: " + joinOrderStr);
    }
    return ord;
  } 
  
  /**
   * Set join order for this join.
   * @param value
   * @throws PropertyException
   */
  public void setJoinOrder(int value) throws PropertyException {
    getComponent().setPropertyValue(PROPKEY_JOIN_ORDER, Integer.toString(value));
  }
  
  /**
   * This method evaluates whether a user determined join order is set
   * for this join or not.
   * @return whether join order is set
   * @throws PropertyException
   */
  public boolean hasUserDefinedJoinOrder() throws PropertyException {
    // A regular join counts as ordered when its order is 0 or more; -1, which is also returned for
    // text that cannot be parsed, means unordered. A derived join counts as ordered when any of
    // its source joins is.
    if (!isDerived()) {
      return getJoinOrder() >= 0;
    }
    //for a derived join, when any of the joins it is derived from has join order set
    //we return true
    boolean result = false;
    try {
      List<JoinComponent> regularJoins = getDerivedFrom(null);
      for (JoinComponent j : regularJoins) {
        if (j.getJoinOrder() >= 0) {
          result = true;
          break;
        }
      }
    } catch (Exception e) {
      return false;
    }
    return result;
  }
  
  /**
   * This method is called when user turns on the option ordered join.
   * It assigns a join order larger than any existing join order.
   * 
   * User will still have an option to change join order after a join is created.
   * @throws PropertyException
   */
  public void initJoinOrder() throws PropertyException {
    if (isDerived() || hasUserDefinedJoinOrder()) {
      return; //no action needed for derived join or a join with join order
    }
    try {
      //get largest join order in the owning component
      List<IMapComponent> joinList = 
          getOwningComponent().getAllComponentsOfType("JOIN");
      // The new order is always a multiple-of-10 step above the highest existing order. With joins
      // ordered 10 and 30, the check raises 10 to 20 and then 30 to 40, so this join gets 40. If
      // there are no other joins, or none are ordered, it gets 10. Because joins are visited in
      // list order, a lower order seen after a higher one is ignored: orders 30 then 10 give 40.
      int defaultOrder = 10;
      if (joinList != null && joinList.size() > 0) {
        for (IMapComponent join : joinList) {
          if (((JoinComponent) join).getJoinOrder() >= defaultOrder) {
            defaultOrder = ((JoinComponent) join).getJoinOrder() + 10;
          }
        }
      }
      this.setJoinOrder(defaultOrder);
      //reset join to join order cache to force recompute of joins
      if (this.getComponentOwner() instanceof Dataset) {
        ((Dataset)this.getComponentOwner()).resetJoinToJoinOrderMap();
      }
      return;
    } catch (Exception e) {      
      //do nothing, leave join order as is
    }
    return;
  }  

  /**
   * Retrieve as a list the join sources in the order given by the
   * JOIN_SOURCE_ORDER property.
   * 
   * @return ordered list of join source objects
   * @throws MappingException
   * @throws AdapterException
   */
  public List<IMapComponent> getOrderedJoinSources()
      throws MappingException, AdapterException {
    return getOrderedJoinSources(null);
  }
  
  public List<IMapComponent> getOrderedJoinSources( List<IMapComponent> inScopeComponents)
      throws MappingException, AdapterException {
    
    List<IMapComponent> result = new ArrayList<IMapComponent>();
    
    //ensure join source order expression is parsed
    MapExpression joinSourceOrderExpr =
      getComponent().getExpressionPropertyValue(PROPKEY_JOIN_SOURCE_ORDER);
    List<MapExpressionXRef> xrefs = joinSourceOrderExpr.getCrossReferences(inScopeComponents);
    //check if the expression is missing parsed cross references
    if (xrefs.size() < 2) {
      //force parsing
      joinSourceOrderExpr.setText(joinSourceOrderExpr.getText());
      xrefs = joinSourceOrderExpr.getCrossReferences(inScopeComponents);
    }
    
    //retrieve parsed result from join source order
    for (MapExpressionXRef xref : xrefs ) {
      Object xrefObj = xref.getReferencedObject();
      if (xrefObj != null && xrefObj instanceof IMapComponent) {
        result.add(((MapComponent)xrefObj).getDelegate());
      }
    }
    
    //Sometimes the order text may not be parsed into references to the
    //components. We will try to identify the components by name
    //if the parsing results in empty list.
    if (result.isEmpty()) {
      IMapComponent leftSrc = null;
      IMapComponent rightSrc = null;
      String joinSrcOrderText = joinSourceOrderExpr.getText();
      if (joinSrcOrderText != null) {
        joinSrcOrderText = joinSrcOrderText.trim();
        int idx = joinSrcOrderText.indexOf(",");
        if (idx != -1) {
          String leftSrcName = joinSrcOrderText.substring(0, idx);
          String rightSrcName = joinSrcOrderText.substring(idx + 1);
          if (getOwningComponent() != null) {
            //only components of mapping or mapping component can be returned
            for (IMapComponent c : getOwningComponent().getComponents()) {
              String cName = c.getName();
              // A component whose name matches both halves is only taken as the left source; when
              // a name appears more than once, the last match wins.
              if (cName.equals(leftSrcName)) {
                leftSrc = c;
              } else if (cName.equals(rightSrcName)) {
                rightSrc = c;
              }
            }
          } else if (getOwner() != null && getOwner() instanceof Mapping) {
            Mapping mapping = (Mapping) getOwner();
            leftSrc = mapping.findComponent(leftSrcName);
            rightSrc = mapping.findComponent(rightSrcName);
          }
        }
      }
      if (leftSrc != null) {
        result.add(leftSrc);
      }
      if (rightSrc != null) {
        result.add(rightSrc);
      }
    }
    
    return result;
  }
  
  public void setJoinSourceOrderText(String text)
      throws MappingException {
    MapExpression expr =
        getComponent().getExpressionPropertyValue(PROPKEY_JOIN_SOURCE_ORDER);
    expr.setText(text);
  }
  
  public String getJoinSourceOrderText() throws MappingException {
    MapExpression expr =
        getComponent().getExpressionPropertyValue(PROPKEY_JOIN_SOURCE_ORDER);
    String result = null;
    if (expr != null) {
      result = expr.getText();
    }
    return result == null ? "" : result;
  }
  
  /**
   * Get the list of regular joins that this join is derived from.<p>
   *
   * @param ds
   * The dataset that contains this join.  If null and there is a containing 
   * dataset, then that dataset will be used; otherwise, it will be treated
   * as an orphan and not a join derived from an explicit join.
   * @return List of the parsed join objects from the DERIVED_FROM property
   */
  public List<JoinComponent> getDerivedFrom(Dataset ds) 
      throws MappingException, AdapterException
  {
    List<JoinComponent> result = new ArrayList<JoinComponent>();
    
    //ensure dataset is what we think is
    if (ds == null && getComponentOwner() instanceof Dataset) {
      ds = (Dataset)getComponentOwner();
    }
    //if we can't find a dataset, then it is an orphan, not derived.
    if (ds != null) {
      //ensure user entered joins have been parsed
      List<IMapComponent> regularJoins = new ArrayList<IMapComponent>();
      List<IMapComponent> joinComps = ds.getTopLevelComponentsOfType(JoinComponent.COMPONENT_TYPE_NAME);
      for (IMapComponent joinComp : joinComps) {
        if (!((JoinComponent)joinComp).isDerived()) {
          regularJoins.add(joinComp);
        }
      }
      if (!regularJoins.isEmpty()) {
        MapExpression derivedFromExpr =
          getComponent().getExpressionPropertyValue(PROPKEY_DERIVED_FROM);
        if (derivedFromExpr != null) {
          // The DERIVED_FROM text is resolved only against the regular, non-derived joins of the
          // dataset. If there are no regular joins, nothing is parsed and the list is empty.
          derivedFromExpr.parseExpression(regularJoins);
          List<MapExpressionXRef> xrefs = derivedFromExpr.getCrossReferences();
          for (MapExpressionXRef xref : xrefs) {
            IExpressionReferencedObject referencedObject = xref.getReferencedObject();
            if (referencedObject != null && referencedObject instanceof MapComponent) {
              MapComponentDelegate compDelegate = ((MapComponent)referencedObject).getDelegate();
              if (compDelegate instanceof JoinComponent) {
                result.add((JoinComponent)compDelegate);
              }
            }
          }
        }
      }
    }
    
    return result;
  }

  public String getDerivedFromText() throws PropertyException {
    MapExpression derivedFromExpr =
      getComponent().getExpressionPropertyValue(PROPKEY_DERIVED_FROM);
    String result = null;
    if (derivedFromExpr != null) {
      result = derivedFromExpr.getText();
    }
    return result == null ? "" : result;
  }
  
  public void setDerivedFromText(String text) throws MappingException {
    MapExpression expr =
        getComponent().getExpressionPropertyValue(PROPKEY_DERIVED_FROM);
    expr.setText(text);
  }

  public List<JoinComponent> getDerivedJoins(Dataset ds) 
    throws MapComponentException, MappingException, AdapterException {
    List<JoinComponent> result = new ArrayList<JoinComponent>();
    
    //ensure dataset is what we think is
    if (ds == null && getComponentOwner() instanceof Dataset) {
      ds = (Dataset)getComponentOwner();
    }
    if (ds != null) {
      //ensure derived joins have been parsed
      List<IMapComponent> derivedJoins = new ArrayList<IMapComponent>();
      List<IMapComponent> joinComps = ds.getTopLevelComponentsOfType(JoinComponent.COMPONENT_TYPE_NAME);
      for (IMapComponent joinComp : joinComps) {
        if (((JoinComponent)joinComp).isDerived()) {
          derivedJoins.add(joinComp);
        }
      }
      if (!derivedJoins.isEmpty()) {      
        MapExpression derivedJoinsExpr =
          getComponent().getExpressionPropertyValue(PROPKEY_DERIVED_JOINS);
        if (derivedJoinsExpr != null) {
          // The DERIVED_JOINS text is resolved only against the derived joins of the dataset.
          derivedJoinsExpr.parseExpression(derivedJoins);
          List<MapExpressionXRef> xrefs = derivedJoinsExpr.getCrossReferences();
          for (MapExpressionXRef xref : xrefs) {
            IExpressionReferencedObject referencedObject = xref.getReferencedObject();
            if (referencedObject != null && referencedObject instanceof MapComponent) {
              MapComponentDelegate compDelegate = ((MapComponent)referencedObject).getDelegate();
              if (compDelegate instanceof JoinComponent) {
                result.add((JoinComponent)compDelegate);
              }
            }
          }
        }
      }
    }

    return result;
  }

  public String getDerivedJoinsText() throws PropertyException {
    MapExpression derivedJoinsExpr =
      getComponent().getExpressionPropertyValue(PROPKEY_DERIVED_JOINS);
    String result = null;
    if (derivedJoinsExpr != null) {
      result = derivedJoinsExpr.getText();
    }
    return result == null ? "" : result;
  }
  
  public void setDerivedJoinsText(String derivedJoins) throws MappingException {
    MapExpression expr =
        getComponent().getExpressionPropertyValue(PROPKEY_DERIVED_JOINS);
    expr.setText( derivedJoins);
  }
  
  public String getJoinConditionText() throws PropertyException {
    return getJoinCondition().getText();
  }
  
  public String getJoinType() throws PropertyException {
    return getComponent().getPropertyValue(PROPKEY_JOIN_TYPE).toString();
  }
  
  public JoinTable.JoinType getJoinTypeAsEnum() throws PropertyException {
    return JoinTable.JoinType.valueOf(getComponent().getPropertyValue(PROPKEY_JOIN_TYPE).toString());
  }
  
  public void setJoinConditionText(String text) throws MappingException {
      setJoinConditionText(text, true);
  }
  
  public void setJoinConditionText(String text, boolean doValidate) throws MappingException {
    //default join cannot be user modified
    if (this.isDefaultJoin()) {
      throw new MappingException(
        "Cannot modify join condition of the default join.");
    }
    MapExpression expr =
      getComponent().getExpressionPropertyValue(PROPKEY_JOIN_CONDITION);
    //set the scoping input point to null as there is no scoping input point to this expression
    expr.setScopingInputPoint(null);
    expr.setText(text, doValidate);
    }   
  
 
  
  @Override
  public void setPropertyValue(String key, Object value) throws PropertyException
  {
    if(key.equals(PROPKEY_JOIN_CONDITION))
    {
      MapExpression expr = getComponent().getExpressionPropertyValue(PROPKEY_JOIN_CONDITION);
      if (expr != null)
      {
        //set the scoping input point to null as there is no scoping input point to this expression
        expr.setScopingInputPoint(null);
      }
    }
    getComponent().setPropertyValue(key, value);
  }
  
  public void setJoinType(String type) throws PropertyException {
    if (!( JOIN_TYPE_INNER.equals(type) || JOIN_TYPE_LEFT_OUTER.equals(type)
        || JOIN_TYPE_RIGHT_OUTER.equals(type) || JOIN_TYPE_FULL_OUTER.equals(type)
        || JOIN_TYPE_NATURAL.equals(type) || JOIN_TYPE_CROSS.equals(type))) {
      throw new PropertyException("JoinComponent.PropertyContrainError", getComponent().getName());
    }
    getComponent().setPropertyValue(PROPKEY_JOIN_TYPE, type);
  }
  
  public void setJoinType(JoinTable.JoinType type) throws PropertyException {
    getComponent().setPropertyValue(PROPKEY_JOIN_TYPE, type.toString());
  }

  /** 
   * List the components referenced by this join: the ordered join sources
   * when inside a dataset, plus any component referenced by the join condition.
   */
  public List<IMapComponent> getReferencedSources() throws MappingException, AdapterException {
    return getReferencedSources(null);
  }
  
  /** 
   * List the components referenced by this join: the ordered join sources
   * when inside a dataset, plus any component referenced by the join condition.
   */
  public List<IMapComponent> getReferencedSources(List<IMapComponent> inScopeComponents)
      throws MappingException, AdapterException {
    
    List<IMapComponent> result = new ArrayList<IMapComponent>();
    //inside a dataset, first retrieve from ordered join source property
    //as it contains parsed result
    IMapComponent owningComp = getOwningComponent();
    // Inside a dataset, the ordered join sources come first. A regular join then adds any further
    // sources referenced by its condition, so the left/right order is kept and nothing is
    // duplicated.
    if (owningComp != null && owningComp.getDelegate() instanceof Dataset) {
      result.addAll(getOrderedJoinSources());
    }
    // Derived joins, and joins with no ordered sources, are resolved from the join condition
    // alone.
    if (result.size() == 0) {
      //retrieve from parsing join condition
      result = getReferencedSourcesFromJoinCondition(inScopeComponents);
    } else if (!isDerived()) {
      //add references from join condition
      //that are not already contained in result
      for (IMapComponent referencedComp : getReferencedSourcesFromJoinCondition(inScopeComponents)) {
        if (!result.contains(referencedComp)) {
          result.add(referencedComp);
        }
      }
    }
    return result;  
  }
  
  public List<IMapComponent> getReferencedSourcesFromJoinCondition(List<IMapComponent> inScopeComponents)
    throws MappingException, AdapterException
  {
    ArrayList<IMapComponent> result = new ArrayList<IMapComponent>();
    MapExpression joinCond = getJoinCondition();
    List<MapExpressionXRef> xrefs = joinCond.getCrossReferences(inScopeComponents);
    for (MapExpressionXRef xref : xrefs) {
      // Only attribute references contribute sources; each source appears once, in the order it is
      // first referenced.
      if (!xref.isAttributeReference()) {
        continue;
      }
      IMapComponent source = xref.getReferencedAttribute().getProjectorOrMultiInputSource();
      if (!result.contains(source)) {
        result.add(source);
      }
    }
    return result;
  }
   
  /**
   * Connect inputs into the join in the required order.
   * 
   * @param source1
   * @param source2
   * @throws MappingException
   */
  protected void connectJoinInputs(IMapComponent source1, IMapComponent source2)
  throws MappingException {
    // Existing inputs are removed first so that source1 always lands on input 0 (LEFT) and source2
    // on input 1 (RIGHT).
    internalRemoveAllInputConnections(false);

    source1.connectTo(getComponent().getInputConnectorPoint(0));
    source2.connectTo(getComponent().getInputConnectorPoint(1));
  }
  
  public static JoinComponent joinSources
    (final String joinName,
    IMapComponent source1,
    IMapComponent source2,
    String joinConditionText)
    throws MappingException, AdapterException
  {
    IMapComponentOwner compOwner = source1.getComponentOwner();
    // Joins inside a dataset are created by the dataset itself, so that it can keep its own join
    // bookkeeping.
    if (compOwner instanceof Dataset) {
      return ((Dataset)compOwner).addJoin
        (joinName, source1, source2, joinConditionText);
    }
    
    // Create the join and connect the two sources to it.
    JoinComponent joinComp = 
      (JoinComponent)compOwner.createComponent(JoinComponent.COMPONENT_TYPE_NAME, joinName);
    source1.connectTo(joinComp.getInputConnectorPoint(0));
    source2.connectTo(joinComp.getInputConnectorPoint(1));

    //only set join source order when this join
    //is owned by another component
    if (compOwner.isComponent()) {
      // The text is "source1,source2", the same form the name-based fallback in
      // getOrderedJoinSources parses.
      joinComp.setJoinSourceOrderText(source1.getName() + "," + source2.getName());
    }
    joinComp.setJoinConditionText(joinConditionText);
    // A join condition that does not validate aborts the call with an exception, but the join has
    // already been created and connected.
    joinComp.getJoinCondition().validate();
    String msg = joinComp.getJoinCondition().getCachedValidationErrorMessage();
    if (msg != null && msg.length() > 0) {
        throw new MapComponentException(
           "JoinComponent.InvalidJoinCondition", msg);
    }
    return joinComp;
  }
  
  public static JoinComponent joinSources
    (IMapComponent source1, IMapComponent source2, String joinConditionText)
    throws MappingException, AdapterException
  {
    return joinSources(COMPONENT_TYPE_NAME, source1, source2, joinConditionText);
  }

  public void addJoinSource(IMapComponent source, String conditionText)
      throws MappingException
  {
    MapConnectorPoint nextPoint =
        getNextAvailableInput(source.getName());
    source.connectTo(nextPoint);
    String oldConditionText = getJoinConditionText();
    // The new condition is appended with AND. If the existing condition is empty, the result
    // begins with " AND ".
    String newConditionText = oldConditionText + " AND " + conditionText;
    setJoinConditionText( newConditionText );
  }
  
  /**
   * If user wants to re-derive connections to join input connection points using
   * only the sources referenced by the join condition, then this gives them a
   * simple routine to reinitialize the connections, connecting all referenced
   * sources in the existing order.
  *
  * @throws MappingException
  * @throws AdapterException
  */
  public void connectReferencedSourcesToJoin()
    throws MappingException, AdapterException
  {
    JoinComponent join = this;
    join.getJoinCondition();
    List<IMapComponent> possibleSources = getAllPossibleJoinSources();
    List<IMapComponent> referencedSources = join.getReferencedSources(possibleSources);
    //remove existing input connections before reconnecting the referenced sources
    join.removeAllInputConnections();
    for (IMapComponent comp : referencedSources) {
      MapComponentHelper.getLastSourceStackable(comp).connectTo(join.getNextAvailableInput());
    }
    if (referencedSources.size() > 0) {
      List<MapConnectorPoint> inputPoints = join.getInputConnectorPoints();
      for (MapConnectorPoint point: inputPoints) {
        // remove join inputs that are no longer connected
        if (!point.isConnected() && join.getInputConnectorPointCount() 
          > getComponentType().getDefaultConnectorPointCount(MapConnectorPoint.Direction.INPUT))
        {
          join.removeInputConnectorPoint(point);
        }
      }
    }
  }
  
  protected List<IMapComponent> getAllPossibleJoinSources() throws MappingException {
    IMapComponentOwner compOwner = getComponentOwner();
    return getAllPossibleJoinSources(compOwner);
  }
  
  /**
   * Collects the top level datastores, files and signature owner holders
   * of the supplied owner.
   */
  protected static List<IMapComponent> getAllPossibleJoinSources(IMapComponentOwner compOwner)
    throws MappingException
  {
    List<IMapComponent> sources = compOwner.getTopLevelComponentsOfType("DATASTORE");
    sources.addAll(compOwner.getTopLevelComponentsOfType("FILE"));
    sources.addAll(compOwner.getTopLevelSignatureOwnerHolders());
    return sources;
  }
  
  @Override
  protected void afterAttributeConnectTo
    (MapConnectorPoint scopingInputPoint,
    MapAttribute from,
    MapPathSpecifier pathSpec)
    throws MappingException, AdapterException
  {
    //only modify join condition when this join is not inside a component
    if (getComponentOwner().isComponent()) {
      return;
    }
    
    String oldJoinCondition = getJoinConditionText();
    MapPathSpecifier refNamePathSpec = null;
    if (getConcreteComponent().isSplitPathFrom(from)) {
      //use the path specifier in the reference name of split path attributes
      refNamePathSpec = pathSpec; 
    }
    
    //append the reference of the connected attribute to the join condition
    String newJoinCondition = from.getRefName(refNamePathSpec);
    // Connected attributes build up the condition in pairs. The first gives "A"; the second gives
    // "A = B  " with two trailing spaces; the trailing space then makes the third give "A = B  AND
    // C", and so on.
    if(oldJoinCondition != null && oldJoinCondition.trim().length() > 0)
      if(oldJoinCondition.endsWith(" "))
        newJoinCondition = oldJoinCondition + "AND " + newJoinCondition;
      else
        newJoinCondition = oldJoinCondition + " = " + newJoinCondition + "  ";
    setJoinConditionText(newJoinCondition);
 }
  
  @Override 
  protected boolean customValidation(List<RootIssue> result, boolean debug) {
    boolean foundError = super.customValidation(result, debug);
    if (getComponent().getInputConnectorPointCount() > 2)
    {
      result.add(new RootIssue(
        RootIssue.Level.WARNING, 
        this, 
        "JoinComponentHasMoreThanTwoInputConnectorPoints", 
        getComponent().getName()));            
    }
    try{

      // check for empty join condition
      if (this.getJoinType().equals(JOIN_TYPE_CROSS) || this.getJoinType().equals(JOIN_TYPE_NATURAL)) {
        if (this.getJoinConditionText() != null && !this.getJoinConditionText().isEmpty()) {
          result.add(new RootIssue(
              RootIssue.Level.WARNING,
              this,
              "CrossOrNaturalJoinHasNonBlankJoinCondition",
              this.getComponent().getPropertyValue("JOIN_TYPE"), 
              getComponent().getName(),
              getComponent().getProperty("JOIN_CONDITION").getDisplayName()));
        } 
      }
      else {
    	  if (this.getJoinConditionText() == null || this.getJoinConditionText().isEmpty()) {
    		  result.add(new RootIssue(RootIssue.Level.ERROR,this,
    	              "ExpressionValidateNonBlankError",
    	              getComponent().getProperty("JOIN_CONDITION").getDisplayName(),
    	              "JOIN_CONDITION", 
    	              getComponent().getName()));
    		  foundError = true;
    	  }
        
        //warn user if number of referenced sources from join condition
        //is less than number of input connector points
        List<IMapComponent> refSources = getReferencedSourcesFromJoinCondition(null);
        // When the condition resolves no sources, the ordered join sources are used as the count
        // instead.
        if (refSources == null || refSources.size() == 0) {
          refSources = getReferencedSources();
        }
        int inputCPCount = this.getInputConnectorPointCount();
        // The default join is exempt from the check that compares referenced sources with input
        // connector points.
        if (!isDefaultJoin() && refSources.size() < inputCPCount) {
          MapExpression joinCondExpr = getJoinCondition();
          String exprText = joinCondExpr == null ? "null" : joinCondExpr.getText();
          result.add(
            new RootIssue(
              RootIssue.Level.WARNING,
              this,
              "RefSourcesLessThanInputConnectorPoints",
              getComponent().getName(), refSources.size(), inputCPCount, exprText));
        }
      }
    

      // FULL OUTER and NATURAL joins are only supported with ANSI syntax, so without it they are
      // errors.
      if (getJoinType().equals(JOIN_TYPE_FULL_OUTER) && !isGenerateANSISyntax()) {
    	  result.add(new RootIssue(RootIssue.Level.ERROR, this,
	              "NonANSIFullOuterJoinNotSupported",
		           getComponent().getName()));
    	  foundError = true;
      } 

      if (getJoinType().equals(JOIN_TYPE_NATURAL) && !isGenerateANSISyntax()) {
        result.add(new RootIssue(RootIssue.Level.ERROR, this,
                "NonANSINaturalJoinNotSupported",
                getComponent().getName()));
        foundError = true;
      } 
      
      // Any exception thrown during these checks is recorded as an issue but does not set
      // foundError.
      foundError |= validateJoinCondition(getJoinCondition(), result);
      
      if (!isActive()) {
          result.add(new RootIssue(RootIssue.Level.ERROR, this,
                  "InactiveJoinComponent",
                  getComponent().getName()));
          foundError = true;
      }
 
    }
    catch(Exception ex)
    {
      result.add(new RootIssue(ex));
    }
    
    return foundError;
  }
  
  protected boolean validateJoinCondition(MapExpression joinCondition, List<RootIssue> result) {
    boolean foundError = false;
    try {
      if (joinCondition == null)
        return false;
      
      //1. Window function not allowed
      if (joinCondition.containsWindowFunction(null)) {
        if (this instanceof LookupComponent) {
          result.add(new RootIssue(RootIssue.Level.ERROR, getComponent(), "WinFncNotValidInLookupCond", getComponent().getName()));
        }
        else {
          result.add(new RootIssue(RootIssue.Level.ERROR, getComponent(), "WinFncNotValidInJoinCond", getComponent().getName()));
        }
      }
      
      //2. Simple join conditions check
      ExpressionNode rootNode = joinCondition.getParseTree();
      if(rootNode == null) 
        return false;
      
      //Collect the expression nodes into a flat list to better identify conditionals
      List<ExpressionNode> childNodes = getFlattenedExpressionNodeList(rootNode);
      
      List<ExpressionNode> singleExpressionNodes = 
        new ArrayList<ExpressionNode>(childNodes.size());
      
      //Loop over each node and extract the expressions from the AND / OR's
      //These expressions could then be checked individually by further logic.
      boolean between = false;
      boolean exprBreakFound = false;
      for(ExpressionNode childNode : childNodes) {
        String text = childNode.getText();
                
        if (text.equalsIgnoreCase("BETWEEN")) {
          between = true ;
        }

        // BETWEEN contains AND, but is fully contained in one expression.
        // So handle the AND in 2 components, where BETWEEN exists....
        if (text.equalsIgnoreCase("AND")) {
          if (between) {
            between = false;
          }
          else {
            exprBreakFound = true;
          }            
        }       
        else if (text.equalsIgnoreCase("OR")) {
          exprBreakFound = true;
        }

        //We've found an end to the current expression, so validate this first.
        if (exprBreakFound) {
          // Each AND or OR that ends a sub-expression is itself dropped; only the nodes between
          // the breaks are collected and validated together.
          foundError |= validateJoinExpression(singleExpressionNodes, result);
          singleExpressionNodes.clear(); //Reset the expression nodes
          exprBreakFound = false; 
        } else {
          //Simple expression node is part of an expression we're tracking.
           singleExpressionNodes.add(childNode); 
        }          
      }
      // Validates whatever follows the last AND or OR, or the whole condition when there is no
      // break at all.
      foundError |= validateJoinExpression(singleExpressionNodes, result);
    }
    catch (Exception e) {
      result.add(new RootIssue(e));
      foundError = true;
    }
    
    return foundError;
  }
  
  /**
   * Retrieve a flat list of tokens from the supplied expression node trees children.
   * 
   * @param rootNode
   * @return
   */
  private List<ExpressionNode> getFlattenedExpressionNodeList(ExpressionNode rootNode) {
    List<ExpressionNode> childNodes = rootNode.getChildren();
    
    List<ExpressionNode> result = new ArrayList<ExpressionNode>(childNodes.size());
    for (ExpressionNode childNode : childNodes) {
      // Only FreeFormExpression children are expanded. Any other node, including a function node,
      // stays as one element in the flat list.
      if (childNode instanceof FreeFormExpression) {
        result.addAll(getFlattenedExpressionNodeList(childNode));        
      } else {
        result.add(childNode);
      }
    }
    return result;
  }
    
  protected boolean validateJoinExpression(List<ExpressionNode> nodes, List<RootIssue> result) {
    boolean foundError = false;
    // The set is matched exactly, so only the listed lowercase and uppercase spellings are
    // recognised; a mixed case such as "Like" is not.
    final String[] equalityOperators = {"<=", "=", ">=", "<", ">","<>",  "!=", "LIKE", "like", "IN", "in", "BETWEEN", "between"};
    final HashSet<String> equalityOpLookup = new HashSet<String>(15);
    for (String op : equalityOperators) {
      equalityOpLookup.add(op);  
    }

    try {
      List<String> leftSideSchemas = null;
      List<String> rightSideSchemas = null;
      boolean equalityOperatorFound = false;  //Whether an equality operator was found
        
      //Parse the expression nodes and find the equality operators
      for (int i = 0; i < nodes.size(); i++) {
        // Only the first comparison operator in the list splits the nodes into left and right
        // sides; later operators stay inside the right side.
        if (equalityOpLookup.contains(nodes.get(i).getText())) {       
            equalityOperatorFound = true;
          
            //Split the flattened expression node list down the middle of the equality operator
            //And find the tables / schemas used both sides.
            leftSideSchemas = getSourceSchemas(nodes.subList(0, i));
            rightSideSchemas = getSourceSchemas(nodes.subList(i + 1, nodes.size()));               
            break; 
          }
      }
            
      // A sub-expression with no comparison operator gets a warning only; foundError stays false.
      if (!equalityOperatorFound){
        result.add(
            new RootIssue(
              RootIssue.Level.WARNING,
              this,
              "JoinComp_equality_op", 
              getComponent().getName(), getPartialJoinCondition(nodes))); 
        return foundError;
      }
      
      //Check for JOIN + FILTER.
            
      //Is there a discreet schema on left and right sides?
      boolean filterFound = false;
      // When both sides name sources, the expression counts as a join as soon as any left source
      // differs from any right source. Only when every pairing matches, as in "T1.A = T1.B", is it
      // reported as a filter. A side with no column references also counts as a filter.
      if (!leftSideSchemas.isEmpty() && !rightSideSchemas.isEmpty()){ 
        //Does any left side schema differ from a right side schema?
        boolean differentSchemasFound = false;            
        for (String leftSideSchema : leftSideSchemas) {
          for (String rightSideSchema : rightSideSchemas) {
            if (!leftSideSchema.equals(rightSideSchema)){
              differentSchemasFound = true;   
              break;
            }
          }
          if (differentSchemasFound)
            break;
        }
        filterFound = !differentSchemasFound;
      } else {  
        //The schemas have no discreet schemas, therefore found a filter.
        filterFound = true;  
      }                        
      
      // Derived joins are not warned about filter-like conditions.
      if (filterFound && !isDerived()){
        result.add(
            new RootIssue(
              RootIssue.Level.WARNING,
              this,
              "JoinComp_filter", 
              getComponent().getName(), getPartialJoinCondition(nodes)));                              
      }  
            
     }
     catch (Exception e) {
       result.add(new RootIssue(e));
       foundError = true;
    }
    return foundError;
  }
  
  /**
   * Retrieve a list of schemas contained within the 
   * expression node list supplied as a parameter.
   * 
   * @param nodes
   * @return
   */
  private List<String> getSourceSchemas(List<ExpressionNode> nodes) {
    List<String> sources = new ArrayList<String>();
    for (ExpressionNode node : nodes) {
      
      if (node instanceof ColumnNode) {
        SourceNode srcNode = ((ColumnNode)node).getSource();
        if (srcNode != null) {
          String schemaName = srcNode.getName();
          if (schemaName != null) {
            //Include any path reference on the output.
            String pathSpec = ((ColumnNode)node).getPathSpecString();
            // A path specifier is kept as "source@path", so the same source reached by different
            // paths counts as different sources.
            if (pathSpec != null && !pathSpec.isEmpty())
              sources.add(schemaName + "@" + pathSpec);
            else
              sources.add(schemaName);
          }
        }
      } else if (node instanceof FunctionNode) {
        //Parse the parameters for any column node references
        FunctionNode srcNode = (FunctionNode)node;
        if (srcNode.getParameters() != null && 
            srcNode.getParameters().getExpressions().size() > 0) 
        {
          for (ExpressionNode nd : srcNode.getParameters().getExpressions()) {
            // Function parameters are searched recursively, so columns inside a call such as
            // UPPER(T1.A) are still counted as sources.
            sources.addAll(getSourceSchemas(getFlattenedExpressionNodeList(nd)));
          }          
        }        
      }
    }
    return sources;
  }
  
  /**
   * Retrieve a string representation of the supplied expressions.
   * @param nodes
   * @return
   */
  private String getPartialJoinCondition(List<ExpressionNode> nodes) {
    StringBuffer buf = new StringBuffer();
    for (ExpressionNode node : nodes) {
      buf.append(node.getText());
    }
    return buf.toString();
  }
  
  /**
   * Retrieves the value of execution location(source, target) hint.
   * @throws PropertyException 
   */
  @Override
  public MapExpression.ExecuteOnLocation getExecuteOnHint() throws PropertyException {
    return MapExpression.ExecuteOnLocation.valueOf(getPropertyValue("EXECUTE_ON_HINT").toString());
  }
  
  /**
   * Sets the value of execution location hint.
   * @throws PropertyException 
   */
  @Override
  public void setExecuteOnHint(MapExpression.ExecuteOnLocation hint) throws PropertyException {
    setPropertyValue("EXECUTE_ON_HINT", hint.toString());
  }
  
  /**
   * Returns true if this join is created inside dataset.
   * 
   * @throws MapComponentException
   */
  public boolean isJoinInsideDataset() throws MapComponentException {
    if (getComponentOwner().isComponent()) {
      IMapComponent owningComponent = (IMapComponent) getComponentOwner();
      if (owningComponent.isOfType("DATASET") || owningComponent.isOfType("DATASETX")) {
        return true;
      }
    }
    return false;
  }
  
  /**
   * Returns true if join order is hidden
   * 
   * @throws MapComponentException
   */
  public boolean isJoinOrderHidden() throws MapComponentException {
    return !isJoinInsideDataset();
  } 
  
  /**
   * Returns true if join source order is hidden
   * 
   * @throws MapComponentException
   */
  public boolean isJoinSourceOrderHidden() throws MapComponentException {
    return !isJoinInsideDataset();
  } 
  
  /**
   * Returns true if derived from is hidden
   * 
   * @throws MapComponentException
   */
  public boolean isDerivedFromHidden() throws MapComponentException {
    return !isJoinInsideDataset();
  } 
  
  /**
   * Returns true if mapping debug option is not enabled.
   * @throws MapComponentException
   */
  public boolean isParsedTextHidden() throws MapComponentException {
  
    return !MappingUtils.isMappingDebugEnabled();
  }
  
  /**
   * Retrieve the status of this join.  If true, the join is considered active
   * Active is determined by the 'set' value retrieved from the property values
   * @return
   * @throws PropertyException
   */
  public boolean isActive() throws PropertyException {
    return getBooleanPropertyValue(PROPKEY_ACTIVE_INDICATOR);
  }
  
  /**
   * Allows clients to activate or deactivate this join.
   * @param isActive The status of this join.
   * @throws PropertyException
   */
  public void setActive(boolean isActive) throws PropertyException {
    setBooleanPropertyValue(PROPKEY_ACTIVE_INDICATOR, isActive);
  }
  
  @Override
  public void afterPropertyChange(Property prop, Object oldValue, Object newValue) {
    try {
      IMapComponentOwner owner = this.getComponentOwner();
      String key = prop.getName();
      if (key.equals(PROPKEY_JOIN_CONDITION)) {
        String oldValueStr="";
        if(oldValue!=null){
            if (oldValue instanceof MapExpression) {
                oldValueStr = ((MapExpression)oldValue).getText();
            } else {
                oldValueStr = oldValue.toString();
            }
        }
        String newValueStr="";
        if(newValue!=null){
            if (newValue instanceof MapExpression) {
                newValueStr = ((MapExpression)newValue).getText();
            } else {
                newValueStr = newValue.toString();
            }
        }
        //determine if there is material changes to join condition, if so,
        //recreate derived joins
        if (hasMaterialDiffs(oldValueStr, newValueStr)) {
          if (this.getComponentOwner() instanceof Dataset) {
            ((Dataset)this.getComponentOwner()).recreateDerivedJoins(this, newValue.toString());
            ((Dataset)this.getComponentOwner()).setConversionNeeded(true);
          }
        }
      }
      if (key.equals(PROPKEY_GENERATE_ANSI) && !isDerived()) {
        // A null oldValue, or one that is not a Boolean, throws here; the outer catch only logs it
        // and skips the GENERATE_ANSI handling. The new value is taken from either a String or a
        // Boolean; any other type leaves it equal to the old value, so nothing changes.
        boolean oldValueBoolean = ((Boolean)oldValue).booleanValue();
        boolean newValueBoolean = oldValueBoolean;
        if (newValue instanceof String) {
          newValueBoolean = new Boolean((String)newValue);
        }
        else if (newValue instanceof Boolean) {
          newValueBoolean = ((Boolean)newValue);
        }
        // Derived joins coming only from this join follow its setting.
        // Derived joins coming from several joins are only turned on
        // if none of the other joins already has ANSI syntax on.
        if (owner instanceof Dataset) {
        
          if (oldValueBoolean != newValueBoolean) {
            List<JoinComponent> rjs;
            boolean existingValue;
            for ( JoinComponent dj : getDerivedJoins(null)) {
              rjs = dj.getDerivedFrom((Dataset)owner);
              // A derived join with a single source join simply copies this join's new setting.
              // One with several source joins is only switched on, and only when no other source
              // join already has ANSI on; it is never switched off from here.
              if (rjs.size() == 1) {
                dj.setGenerateANSISyntax(newValueBoolean);
              } else {
                existingValue = false;
                for (JoinComponent rj : rjs) {
                  if (rj != this) {
                    if (rj.isGenerateANSISyntax()) {
                      existingValue = true;
                      break;
                    }
                  }
                }
                if (!existingValue && newValueBoolean ) {
                  dj.setGenerateANSISyntax(true);
                }
              }
            }           
          }
          // Turning ANSI from off to on also assigns a join order if this join has none yet.
          if (!oldValueBoolean && newValueBoolean) {
            initJoinOrder();
          }
        }
      }
      if (key.equals(PROPKEY_JOIN_ORDER) && !isDerived()) {
        if (owner instanceof Dataset) {
          ((Dataset)owner).recreateDerivedJoins();
          ((Dataset)owner).setConversionNeeded(true);
        }
      }
      if (key.equals("EXECUTE_ON_HINT") && !isDerived()) {
        if (owner instanceof Dataset) {
          ((Dataset)owner).recreateDerivedJoins();
          ((Dataset)owner).setConversionNeeded(true);
        }
      }

      // When the join type changes to or from a left or right outer join,
      // the derived joins are rebuilt.
      if (key.equals(PROPKEY_JOIN_TYPE) && getComponentOwner() instanceof Dataset) {
        String oldJoinType = ((String) oldValue);
        String newJoinType = ((String) newValue);
        // Derived joins are rebuilt only when the type actually changes and either the old or the
        // new type is LEFT_OUTER or RIGHT_OUTER; a change such as INNER to FULL_OUTER leaves them
        // alone. A null old or new value makes the equals calls throw, and the outer catch only
        // logs it.
        if (!newJoinType.equals(oldJoinType)&&(newJoinType.equals(JOIN_TYPE_LEFT_OUTER)||newJoinType.equals(JOIN_TYPE_RIGHT_OUTER)||oldJoinType.equals(JOIN_TYPE_LEFT_OUTER)||oldJoinType.equals(JOIN_TYPE_RIGHT_OUTER))) {
          Dataset ds = (Dataset)getComponentOwner();
          // The graphical source-to-join map is reset only when at least one derived join was
          // removed. The logical-join and join-order caches are always reset before
          // addDerivedJoins runs, so the rebuild works from fresh state.
          if (ds.removeDerivedJoins(this) > 0) {
            ds.resetGraphicalSourceToJoinMap();
          }
          ds.resetLogicalJoinToSourcesMap();
          ds.resetJoinToJoinOrderMap();
          ds.addDerivedJoins(this, getJoinConditionText());
          
          //signal that conversion of the dataset will be necessary
          ds.setConversionNeeded(true);
        }
      }
    }
    catch (Exception e) {
      JAVA_LOGGER.warning(OdiLogger.getStackTrace(e));
    }
  }
  
  private boolean hasMaterialDiffs(String str1, String str2) {
    boolean result = true;
    if (str1 == null) {
      result = !(str2 == null || str2.trim().length() ==0);
    }
    else if (str2 == null) {
      result = !(str1 == null || str1.trim().length() ==0);
    }
    else {
      result = !str1.equals(str2);
    }
    return result;
  }
  
  
  /**
   * Sets the join order of this join to the lowest user defined 
   * join order value of the joins it is derived from, or -1 if none
   * of them has a user defined join order.
   */
  private void recalculateDerivedJoinOrder() throws MappingException, AdapterException {
    // Takes the lowest user-defined order among the source joins, or -1 when none has one. For
    // source orders 30 and 20 the result is 20.
    int minUserDefinedJoinOrder = Integer.MAX_VALUE;
    List<JoinComponent> regularJoins = getDerivedFrom(null);
    for (JoinComponent regularJoin : regularJoins) {
      JoinComponent j = regularJoin;
      if (j.hasUserDefinedJoinOrder()) {
        int joinOrder = j.getJoinOrder();
        if (joinOrder < minUserDefinedJoinOrder) {
          minUserDefinedJoinOrder = joinOrder;
        }
      }
    }
    if (minUserDefinedJoinOrder == Integer.MAX_VALUE) {
      minUserDefinedJoinOrder = -1;
    }
    setJoinOrder(minUserDefinedJoinOrder);
  }

  /**
   * Utility method to indicate whether this delegate is for a
   * join that was derived from other joins.
   * @return true if the DERIVED_FROM property of this join is not blank.
   */
  public boolean isDerived() {
    boolean result = false;

    try {
      MapExpression derivedFromExpr =
        getComponent().getExpressionPropertyValue(PROPKEY_DERIVED_FROM);
      if (derivedFromExpr == null) {
        result = false;
      } else {
        String derivedFromString = derivedFromExpr.getText();
        // Whitespace-only DERIVED_FROM text counts as not derived. A failure to read the property
        // is logged and also treated as not derived.
        result =
          (derivedFromString == null) || (derivedFromString.trim().equals("")) ? false
            : true;
      }
    } catch (Exception e) {
      JAVA_LOGGER.warning(OdiLogger.getStackTrace(e));
    }

    return result;
  }
  
  /**
   * @return true if this component is a default join ie .
   * a join with name DEFAULT_JOIN or
   * has property DEFAULT_JOIN set to true
   * when inside a dataset
   */
  public boolean isDefaultJoin() throws MappingException {
    //a lookup is never a default join
    if (this instanceof LookupComponent) {
     return false;
    }
    
    IMapComponentOwner compOwner = getComponentOwner();
    if (compOwner instanceof Dataset) {
      //the name alone is not enough, check the property value as well 
      if ("DEFAULT_JOIN".equals(getName())) return true;
      boolean result = getConcreteComponent().getBooleanPropertyValue(PROPKEY_DEFAULT_JOIN);
      if (result) {
        //============= for breakpoint only
        System.out.println("");
        //================
      }
      return result;
      
    }
    return false;
  }
  
  /**
   * sets default join property
   */
  public void setDefaultJoin(boolean isDefaultJoin) throws PropertyException, MappingException
  {
    IMapComponentOwner compOwner = getComponentOwner();
    // The flag is only stored when the owner is a DATASET or DATASETX component; otherwise the
    // call does nothing.
    if (compOwner != null && compOwner.isComponent() 
        && (((IMapComponent)compOwner).isOfType("DATASET") 
          || ((IMapComponent)compOwner).isOfType("DATASETX") ))
    {
      getConcreteComponent().setBooleanPropertyValue(PROPKEY_DEFAULT_JOIN, isDefaultJoin);
    }
  }
  
  /**
   * After a connector is created for a join inside a dataset that has no
   * join source order yet, the join source order is initialized from the
   * two distinct upstream leaf components, if there are exactly two.
   */
  @Override
  public void handleMapChangeEvent(MapChangeEvent event) {
    // Only events after the change are handled, and only connector creation affects the join.
    if (event.getTime() == MapChangeEvent.EventTime.BEFORE) {
      return;
    }
    if (event.getType() == MapChangeEvent.EventType.CREATE && event.getObject() instanceof MapConnector) {
      try {
        if (getOwningComponent() != null && getOwningComponent().getDelegate() instanceof Dataset
            && !isDefaultJoin() && getOrderedJoinSources().isEmpty()) {
          List<IMapComponent> inputComps = new ArrayList<IMapComponent>();
          for (IMapComponent inputComp : getUpstreamConnectedLeafComponents()) {
            if (!inputComps.contains(inputComp)) {
              inputComps.add(inputComp);
            }
          }
          // The join source order is set only when exactly two distinct upstream leaf components
          // are found; it is never overwritten once present.
          if (inputComps.size() == 2) {
            String leftSrcName = inputComps.get(0).getName();
            String rightSrcName = inputComps.get(1).getName();
            setJoinSourceOrderText(leftSrcName + "," + rightSrcName);
          }
        }
      } catch (Exception e) {
        JAVA_LOGGER.warning(OdiLogger.getStackTrace(e));
      }
    }
  }
  
  /**
   * Returns the technical description of the join condition, or an empty
   * string if there is no join condition.
   *
   * @return Technical description or an empty string
   */
  @Override
  public String getTechnicalDescription() throws PropertyException {
    String result = "";
      if (getJoinCondition()!=null) {
        result = getJoinCondition().getTechnicalDescription();
      }
    return result;
  }
  
  /**
   * Returns the parsed text of the join condition, or an empty string
   * if there is no join condition.
   * @return parsedText
   */
  protected String getParsedText() throws MappingException {
    String result = "";
      if (getJoinCondition() != null) {
        result = getJoinCondition().getParsedText();
      }
    return result;
  }
  
  public boolean isInnerJoin() throws PropertyException {
    return getJoinType().equals(JOIN_TYPE_INNER);
  }
  
  public boolean isLeftOuterJoin() throws PropertyException {
    return getJoinType().equals(JOIN_TYPE_LEFT_OUTER);
  }
  
  public boolean isRightOuterJoin() throws PropertyException {
    return getJoinType().equals(JOIN_TYPE_RIGHT_OUTER);
  }
  
  public boolean isFullOuterJoin() throws PropertyException {
    return getJoinType().equals(JOIN_TYPE_FULL_OUTER);
  }
  
  public boolean isLeftOrRightOuterJoin() throws PropertyException {
    return (isLeftOuterJoin() || isRightOuterJoin());
  }
  
  public boolean isCrossJoin() throws PropertyException {
    return getJoinType().equals(JOIN_TYPE_CROSS);
  }
  
  public boolean isNaturalJoin() throws PropertyException {
    return getJoinType().equals(JOIN_TYPE_NATURAL);
  }
  
  @Override
  public boolean validateReorderComponent(IMapComponent skippedComponent, MappingException.MessageHolder reason) {
    
    //join can be moved to anywhere
    if (skippedComponent == null) {
      return true;
    }
    
    try {
      // When skipping a non-join component, INNER and FULL OUTER joins may move freely. LEFT OUTER
      // may only move past components feeding input 0, and RIGHT OUTER past those feeding input 1.
      if (!skippedComponent.isOfType(JoinComponent.COMPONENT_TYPE_NAME)) {
        //only outer joins can't be move either upstream or downstream join
        //we reject a move for a non FULL outer joins
        if (!this.isInnerJoin() && !this.isFullOuterJoin()) {
          //Left outer can only be move downstream of left input roles
          if (this.isLeftOuterJoin()) {
            if (this.getInputConnectorPoint(0).getUpstreamConnectedComponents().contains(skippedComponent)) {
              return true;
            }
          }
          //right outer can only be move downstream of right input roles
          else if (this.isRightOuterJoin()) {
            if (this.getInputConnectorPoint(1).getUpstreamConnectedComponents().contains(skippedComponent)) {
              return true;
            }
          }
          reason.setMessageKey("JoinComponent.CannotReorderOuterJoin");
          return false;
        }
        return true;
      }
      
      JoinComponent otherJoin = (JoinComponent) skippedComponent.getDelegate();
      MapExpression joinCond1 = getJoinCondition();
      MapExpression joinCond2 = otherJoin.getJoinCondition();
      
      //prevent reorder n-way joins
      int join1RefCount = joinCond1.getDistinctReferenceCount();
      int join2RefCount = joinCond2.getDistinctReferenceCount();
      // A join whose condition references fewer than two distinct sources blocks the reorder.
      if (join1RefCount < 2 || join2RefCount < 2) {
        reason.setMessageKey("JoinComponent.CannotReorderNWayJoin");
        return false;
      }
      
      //ordered join sets can't be move with unordered join sets
      boolean isJoin1Ordered = this.isGenerateANSISyntax();
      boolean isJoin2Ordered = otherJoin.isGenerateANSISyntax();
      
      // Here GENERATE_ANSI stands for "ordered", and an ordered join cannot be swapped with an
      // unordered one.
      if (isJoin1Ordered != isJoin2Ordered) {
        reason.setMessageKey("JoinComponent.CannotReorderMixedOrderJoins");
        return false;
      }
      
      JoinTable.JoinType join1Type = this.getJoinTypeAsEnum();
      JoinTable.JoinType join2Type = otherJoin.getJoinTypeAsEnum();
      
      //For ordered joins, left outer and right outer joins can't be
      //reorder as they have to be between hardset left and right source
      if (isJoin1Ordered) {
        if (this.isLeftOrRightOuterJoin() || otherJoin.isLeftOrRightOuterJoin()) {
          reason.setMessageKey("JoinComponent.CannotReorderLeftRightOuterJoins");
          return false;
        }
      }
      //for unordered joins, for LEFT outer or RIGHT outer,
      //types of joins have to be the same
      else {
        if (this.isLeftOrRightOuterJoin() || otherJoin.isLeftOrRightOuterJoin()) {
          if (join1Type != join2Type) {
            reason.setMessageKey("JoinComponent.CannotReorderMismatchedLeftRightOuterJoins");
            return false;
          }
        }
      }
      
      return true;
    }
    catch (Exception ex) {
      JAVA_LOGGER.warning(OdiLogger.getStackTrace(ex));
      // Any failure during the check allows the reorder.
      return true; //let us accept if something happens
    }
  }
  
  /**
   * Implementation using a high-level capability.
   * @see ITechnology#isInnerJoinCapable()
   */
  @Override
  public boolean isValidForTechnology(ITechnology techno, List<RootIssue> issues) throws MappingException
  {
    // Any one join capability of the technology is enough, on top of the base checks.
    return super.isValidForTechnology(techno, issues) && (techno.isInnerJoinCapable() || techno.isCrossCapable() || techno.isOuterJoinCapable() || techno.isFullJoinCapable() || techno.isNaturalJoinCapable());
  }
}
