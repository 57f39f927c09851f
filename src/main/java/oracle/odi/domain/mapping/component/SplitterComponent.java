package oracle.odi.domain.mapping.component;

import com.torrorix.tools.core.SnpsStringTools;

import java.util.List;

import oracle.odi.domain.adapter.AdapterException;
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
import oracle.odi.domain.root.RootIssue;

/**
 * 
 * <p> A simple component that describes a <code>Splitter</code> behavior.<br>
 * Splitter components allow the restriction of the data to a sub set of the data resulting of the component on the left.</p>
 * 
 *   Components :   <br> <b> MapComponentType </b> Splitter 
 *   <br> Input Connectors: single input connector
 *   <br> Output Connectors: as many outputs with filters as defined
 *   <br> Transformation: Filter on input data
 *
 * @ODI_METADATA_PUBLIC
 */
public class SplitterComponent extends DefaultDelegate
{
  public static final String COMPONENT_TYPE_NAME = "SPLITTER";
  /**
   * Default name for Splitter.
   * 
   * @ODI_METADATA_LOCK
   */	
  private final static String DEFAULT_SPLITTER_NAME = "SPLITTER";
  
  public static final String PROPKEY_SPLITTER_CONDITION = "SPLITTER_CONDITION";
  
  private static final String PROPKEY_IS_REMAINDER = "IS_REMAINDER";
 
  /**
   * Constructor
   * 
   * @param component MapComponent
   * @throws MappingException in case of exception
   * 
   * @ODI_METADATA_LOCK
   */
  public SplitterComponent(MapComponent component) throws MappingException
  {
    super(component);
  }
  
  /**
   * Constructor
   * 
   * @param componentType MapComponentType
   * @throws MapComponentException in case of exception
   * 
   * @ODI_METADATA_LOCK
   */
  public SplitterComponent(MapComponentType componentType) throws MapComponentException
  {
    super(componentType);
  }
  
  /**
   * Constructor
   * 
   * @param owner the component owner
   * @param name the component name
   * @throws MappingException in case of exception
   * @throws AdapterException in case of exception
   * 
   * @ODI_METADATA_LOCK
   */
  public SplitterComponent(MapComponentOwner owner, String name) throws MappingException, AdapterException
  {
    super(owner, COMPONENT_TYPE_NAME, name);
  }
  
  
  /**
   * Returns the expression of the split condition encapsulated in a MapExpression object.
   * @param outputConnectorPoint the connection point 
   * @return the expression of the split condition
   * @throws PropertyException in case of error
   * 
   * @ODI_METADATA_LOCK
   */
  public MapExpression getSplitterCondition(MapConnectorPoint outputConnectorPoint) throws PropertyException
  {
	return ((MapExpression)outputConnectorPoint.getPropertyValue(PROPKEY_SPLITTER_CONDITION));
	 
  }
 
  /**
   * Sets the expression of the split condition and validates it.
   * @param outputConnectorPoint the connection point 
   * @param condition the expression for the condition as a string to query.
   * @throws MappingException in case of exception
   * 
   * @ODI_METADATA_LOCK
   */
  public void setSplitterCondition(MapConnectorPoint outputConnectorPoint,  String condition)
            throws MappingException
  {
    setSplitterCondition(outputConnectorPoint, condition, true);
  }
  
  /**
   * Sets the expression of the split condition. 
   * @param outputConnectorPoint the connection point 
   * @param condition the expression for the condition as a string to query.
   * @param doValidate flag to validate the condition before update 
   * @throws MappingException in case of exception
   * 
   * @ODI_METADATA_LOCK
   */
  public void setSplitterCondition(MapConnectorPoint outputConnectorPoint, String condition, boolean doValidate)
            throws MappingException
  {
	MapExpression expr = (MapExpression)outputConnectorPoint.getPropertyValue(PROPKEY_SPLITTER_CONDITION);
    expr.setText(condition,doValidate);	
  }
  
  /**
   * Returns the expression that implements the negation of the complete split section.
   * This method builds a string that is the negation of the condition that stands for the union 
   *   of all split conditions. Thus you can use it directly into a split clause to collect
   *   splitted data that don't match any of the defined expressions.
   * A MappingException will be thrown if no remainder has been defined. 
   *   The remainder on an output implies that any other defined condition is simply disregarded.
   * @return The expression remainder as a <code>MapExpression</code>.           
   * @throws MappingException in case of exception
   * 
   * @ODI_METADATA_PRIVATE
   */
  public MapExpression getRemainderExpression()
            throws MappingException
  {
    // Checks if a remainder output has been defined
    boolean foundRemainderPoint = false;
    
    // First pass: confirm that some output is marked as remainder before building anything, so the
    // caller gets a clear exception when none exists.
    for (MapConnectorPoint outputPoint : getOutputConnectorPoints()) {
      if (this.isRemainder(outputPoint)) {
        foundRemainderPoint = true;
      }
    }
    
    if (!foundRemainderPoint)
    {
      throw new MappingException("No remainder has been defined.");
    }

    /*
      Garder la MapExpression du remainder
      boucler et concatener toutes les expressions non vides ensemble en utilisant OR
   	  ajouter un ( et un ) avant et apres les expressions
      si aucun trouve -> injecter ""
      sinon => ajouter un NOT ( au debut et un ) 
    */
    
    MapExpression res = null;
    String resTxt = null;
    int i = 0;
    int nbOfNonEmptyStrings = 0;
    
    // Second pass: keep the remainder's own expression object as the result and join every
    // non-empty condition of the other outputs with OR, each one in parentheses. For example,
    // "a>1" and "b=2" give "(a>1) OR (b=2)", which then becomes "NOT ((a>1) OR (b=2))".
    for (MapConnectorPoint outputPoint : getOutputConnectorPoints()) {
      if (this.isRemainder(outputPoint)) {
        res = this.getSplitterCondition(outputPoint);
      } else {
        String splitCondition = this.getSplitterCondition(outputPoint).getText();
        if (!SnpsStringTools.isEmpty(splitCondition)) {
          nbOfNonEmptyStrings++;
          // i counts only the conditions already appended, so " OR " goes between terms and never
          // in front of the first one.
          if (i > 0) {
            resTxt += " OR ";
          }
          // resTxt starts as null; replaceNVL turns it into text so the first term does not begin
          // with "null".
          resTxt = SnpsStringTools.replaceNVL(resTxt) + "(" + splitCondition + ")";
          i++;   
        }
      }
    }
    
    // When every other output is empty, the remainder is set to an empty string and not to "NOT
    // ()".
    if (nbOfNonEmptyStrings == 0) {
      res.setText("");
    } else {
      resTxt = "NOT (" + resTxt + ")";
      res.setText(resTxt);
    }

    return res;
  }
  
  /**
   * Determines if the output is defined as a remainder.
   * @param outputConnectorPoint the connection point.
   * @return flag : 
   *        <li><code>true</code> if the output is defined as the remainder</li>
   *        <li><code>false</code> if the output is not defined as the remainder</li>
   * @throws PropertyException in case of exception
   * 
   * @ODI_METADATA_LOCK
   */
  public boolean isRemainder(MapConnectorPoint outputConnectorPoint)
            throws PropertyException
  {
      // validateConnectorPoint either throws or returns true, so the real answer is the
      // IS_REMAINDER property of the point.
      return (validateConnectorPoint(outputConnectorPoint) && ((Boolean)outputConnectorPoint.getPropertyValue(PROPKEY_IS_REMAINDER)));
  }
  
  /**
   * Validate the connector point before using it  
   * @param outputConnectorPoint
   * @return if true all is ok
   * @throws PropertyException
   * 
   * @ODI_METADATA_LOCK
   */
  private boolean validateConnectorPoint(MapConnectorPoint outputConnectorPoint) throws PropertyException
  {
    if (outputConnectorPoint == null)
    {
      throw new IllegalArgumentException("The connector point must not be null.");
    }
    
    // The point must belong to this component and also appear in its output list; either failure
    // throws IllegalArgumentException and does not return false.
    if (!outputConnectorPoint.getOwningComponent().equals(this))
    {
        throw new IllegalArgumentException("The connector point must be owned by the current component.");        
    }
    
    if (!getOutputConnectorPoints().contains(outputConnectorPoint))
    {
        throw new IllegalArgumentException("The connector point must be an output connector point for the current component");
    }    
    return true;
  }
  
  /**
   * Determines if the split condition for the output is null or empty.
   * @param outputConnectorPoint the connection point in the output
   * @return flag :  
   *        <li><code>true</code> if the split condition is empty</li>
   *        <li><code>false</code> if the split condition is not empty</li>
   * @throws PropertyException in case of exception
   * 
   * @ODI_METADATA_PRIVATE
   */
  public boolean isNullSplitterCondition( MapConnectorPoint outputConnectorPoint)
  throws PropertyException
  {
    boolean retValue = false;

    MapExpression expr = (MapExpression)outputConnectorPoint.getPropertyValue(PROPKEY_SPLITTER_CONDITION);
    // A missing expression gives false, not true; only an expression that is present with null or
    // blank text counts as empty.
    if (expr != null)
    {
      String tSplitterCond = expr.getText();
      if (tSplitterCond == null || tSplitterCond.trim().isEmpty() )
      {
        retValue = true;
      }
    }
    return retValue;
  }

  
  /**
   * Sets the output to be the remainder.
   * There will be only one remainder defined for the component thus setting an output to be the remainder will reset any other defined remainder.
   * @param outputConnectorPoint the connection point
   * @param pIsRemainder boolean that defines if it is the remainder
   * @throws MappingException in case of exception
   * 
   * @ODI_METADATA_LOCK
   */
  public void setRemainder(MapConnectorPoint outputConnectorPoint, boolean pIsRemainder)
            throws MappingException
  {
    validateConnectorPoint(outputConnectorPoint);

    if (pIsRemainder)
    {
      // Writing the flag to every output makes the chosen point the only remainder. Any earlier
      // remainder is cleared in the same loop.
      for (MapConnectorPoint connector : getOutputConnectorPoints()) {
        connector.setPropertyValue(PROPKEY_IS_REMAINDER,connector.equals(outputConnectorPoint)) ;
      }
      // The remainder's condition is cleared because getRemainderExpression rebuilds it from the
      // other outputs.
      setSplitterCondition(outputConnectorPoint, "");
      
    }
    else
    {
      // Unsetting clears only this point; no other output is promoted to remainder.
      outputConnectorPoint.setPropertyValue(PROPKEY_IS_REMAINDER,false) ;
    }
  }
  
 
  /**
   * validate the  splitter component and check for splitter condition on output
   * @param result list of RootIssue
   * @param debug debug flag
   * @return boolean the error flag returned by the inherited validation
   * 
   * @ODI_METADATA_PRIVATE
   */
  @Override
  protected boolean customValidation(List<RootIssue> result, boolean debug)
  {
    boolean foundError = super.customValidation(result, debug);
    
    try{
    	for (MapConnectorPoint outputPoint : getOutputConnectorPoints()) {
    	  // Remainder outputs are skipped because their condition is derived from the others and
    	  // is empty on purpose.
    	  if (!isRemainder(outputPoint)) {
    	    MapExpression splitCondExpr = getSplitterCondition(outputPoint);
    	    String splitCondition = splitCondExpr.getText();
    	    // A blank condition on a normal output is reported only as a warning, against that
    	    // output point.
    	    if (SnpsStringTools.isEmpty(splitCondition)){
      		    result.add(new RootIssue(RootIssue.Level.WARNING, outputPoint, "ExpressionValidateNonBlankError", 
      		        outputPoint.getProperty(PROPKEY_SPLITTER_CONDITION).getDisplayName(), 
      		        PROPKEY_SPLITTER_CONDITION, outputPoint.getFullName()));
    	    } else {
    	      // A window function in a split condition is reported as an error against the
    	      // component. Like the warning, it does not change the returned foundError.
    	      if (splitCondExpr.containsWindowFunction(null)) {
              result.add(new RootIssue(RootIssue.Level.ERROR, getComponent(), "WinFncNotValidInSplitCond", 
                  getComponent().getName(), outputPoint.getName()));
    	      }
    	    }
    	  }
    	}
    }
    catch(Exception ex)
    {
      // Exceptions are collected as issues so validation of the rest of the mapping can go on.
      result.add(new RootIssue(ex));
    }
    return foundError;
  }

  @Override
  public boolean isValidForTechnology(ITechnology techno,
      List<RootIssue> issues) throws MappingException {
    // Splitting is never allowed on a file technology, even when the inherited check accepts it.
    return super.isValidForTechnology(techno, issues) && !techno.isFileTechnology();
  }

  /**
   * connect Attribute to
   * 
   * @param scopingInputPoint MapConnectorPoint
   * @param from MapAttribute
   * @param pathSpec optional MapPathSpecifier
   */
  @Override
  protected void afterAttributeConnectTo(MapConnectorPoint scopingInputPoint, MapAttribute from, MapPathSpecifier pathSpec) throws MappingException, AdapterException
  {
    // The connected attribute's reference name is appended to the condition of every output,
    // remainder included, separated by a single space. For example, "A.X" plus Y gives "A.X A.Y".
    // Each set call validates the text by default.
    for (MapConnectorPoint connector : getOutputConnectorPoints()) {
      String oldSplitterCondition = getSplitterCondition(connector).getText();
      String newSplitterCondition = oldSplitterCondition;
      if (oldSplitterCondition.length() > 0)
        newSplitterCondition += " ";
      MapPathSpecifier refNamePathSpec = null;
      if (getConcreteComponent().isSplitPathFrom(from))
      {
        refNamePathSpec = pathSpec;
      }
      newSplitterCondition += from.getRefName(refNamePathSpec);
      setSplitterCondition(connector, newSplitterCondition);
    }
  }
}
