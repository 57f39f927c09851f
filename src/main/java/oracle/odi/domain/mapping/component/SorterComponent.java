package oracle.odi.domain.mapping.component;

import java.util.List;

import oracle.odi.domain.adapter.AdapterException;
import oracle.odi.domain.adapter.ObjectAdapterBase;
import oracle.odi.domain.adapter.relational.ISequence;
import oracle.odi.domain.adapter.topology.ITechnology;
import oracle.odi.domain.mapping.IMapComponent;
import oracle.odi.domain.mapping.MapAttribute;
import oracle.odi.domain.mapping.MapComponent;
import oracle.odi.domain.mapping.MapComponentOwner;
import oracle.odi.domain.mapping.MapComponentType;
import oracle.odi.domain.mapping.MapConnectorPoint;
import oracle.odi.domain.mapping.MapPathSpecifier;
import oracle.odi.domain.mapping.MapReference;
import oracle.odi.domain.mapping.exception.MapComponentException;
import oracle.odi.domain.mapping.exception.MappingException;
import oracle.odi.domain.mapping.expression.MapExpression;
import oracle.odi.domain.mapping.properties.PropertyException;
import oracle.odi.domain.mapping.xreference.MapExpressionXRef;
import oracle.odi.domain.root.RootIssue;

/**
 * 
 * SORTER Component
 *
 */
public class SorterComponent extends DefaultDelegate
{
  public static final String COMPONENT_TYPE_NAME = "SORTER";
  
  public static final String PROPKEY_SORTER_CONDITION = "SORTER_CONDITION";
  
  /**
   * Constructor
   * 
   * @param component the MapComponent
   * @throws MappingException 
   */
  public SorterComponent(MapComponent component) throws MappingException 
  {
    super(component);
  }
  
  /**
   * Constructor
   * 
   * @param componentType the MapComponentType
   * @throws MapComponentException 
   */
  public SorterComponent(MapComponentType componentType) throws MapComponentException 
  {
    super(componentType);
  }
  
  /**
   * Constructor
   * 
   * @param owner the component owner
   * @param name the component name
   * @throws MappingException 
   * @throws AdapterException 
   */
  public SorterComponent(MapComponentOwner owner, String name) throws MappingException,
      AdapterException 
  {
    super(owner, COMPONENT_TYPE_NAME, name);
  }
  
  /**
   * get the Sorter Condition
   * 
   * @return MapExpression
   * @throws PropertyException
   */
  public MapExpression getSorterCondition() throws PropertyException
  {
    MapExpression sorterExpr;
    sorterExpr = getComponent().getExpressionPropertyValue(PROPKEY_SORTER_CONDITION) ;
    return sorterExpr;     
  }
    
  /**
   * getter for getSorterConditionText Text
   * 
   * @return String sorter condition text
   * @throws PropertyException
   */
  public String getSorterConditionText() throws PropertyException
  {
    MapExpression sorterExpr = getComponent().getExpressionPropertyValue(PROPKEY_SORTER_CONDITION) ;
    return sorterExpr.getText();  
  }
    
  /**
   * setter for getSorterCondition Text
   * 
   * @param text of the component
   * @throws MappingException
   */
  public void setSorterCondition(String text) throws MappingException
  {
    MapExpression sorterExpr = getComponent().getExpressionPropertyValue(PROPKEY_SORTER_CONDITION) ;
    sorterExpr.setText(text);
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
      // Appends the newly connected attribute's reference name to the sort list, comma separated,
      // so each connection adds one sort key at the end. For example, "A.X" plus attribute Y gives
      // "A.X, A.Y". An empty condition takes the name with no leading separator.
      String oldSorterCondition = getSorterConditionText();
      String newSorterCondition = oldSorterCondition;
      if (oldSorterCondition.length() > 0)
        newSorterCondition += ", ";
      MapPathSpecifier refNamePathSpec = null;
      // The path specifier is passed on only when the source attribute is reached through a split
      // path; otherwise the reference name is built with a null specifier.
      if (getConcreteComponent().isSplitPathFrom(from))
      {
        refNamePathSpec = pathSpec;
      }
      newSorterCondition += from.getRefName(refNamePathSpec);
      setSorterCondition(newSorterCondition);
  } 

    /**
     * @ODI_METADATA_LOCK
     * @return the Execute On Hint.
     */
    @Override
    public MapExpression.ExecuteOnLocation getExecuteOnHint() throws PropertyException
    {
        return MapExpression.ExecuteOnLocation.valueOf(getPropertyValue("EXECUTE_ON_HINT").toString());
    }

    /**
     * Set the Execute On Hint.
     *
     * @ODI_METADATA_LOCK
     * @param hint the execute on hint to set
     */
    @Override
    public void setExecuteOnHint(MapExpression.ExecuteOnLocation hint) throws PropertyException
    {
        setPropertyValue("EXECUTE_ON_HINT", hint.toString());
    }

    /**
     * customValidation
     * 
     * @param result List of RootIssue
     * @param debug debug flag
     * @return boolean the error flag returned by the inherited validation
     */
    @Override
    protected boolean customValidation(List<RootIssue> result, boolean debug)
    {
      boolean foundError = super.customValidation(result, debug);
      
      try{
    	  // With no condition text there is nothing to check, so the inherited result is returned
    	  // unchanged.
    	  if ( getSorterConditionText() == null ) return foundError;
    	  

    	  // find if there is any seq - expression in flow
    	  // find expressions in parent(children) components
    	  List<IMapComponent> compList = getUpstreamConnectedLeafComponents();
    	  // The downstream leaves are added to the list returned for upstream, so the check covers
    	  // both directions of the flow.
    	  compList.addAll(getDownstreamConnectedLeafComponents());
    	  if ( compList.size() > 0 ) {
    		  for( IMapComponent m : compList ) {
            	if ("EXPRESSION".equals(m.getTypeName())) {
            		List<MapExpressionXRef> refs = m.getExpressionReferences();
            		if (refs != null && refs.size()>0)
            		{
            			for (MapExpressionXRef ref : refs){
            				if (ref.getReferencedObject()!=null && ref.getReferencedObject() instanceof MapReference ){
            					MapReference r = (MapReference) ref.getReferencedObject();
            					// Only expressions that reference a sequence object are examined,
            					// and of those only sequences whose type is "NATIVE" raise the
            					// warning.
            					if (ObjectAdapterBase.isTypeEquals(ObjectAdapterBase.SEQUENCE_TYPE_FULLNAME, r.getReferencedObject().getDomainInterfaceType())){
            						if ("NATIVE".equals(((ISequence) r.getReferencedObject()).getSequenceType()) ) {
                        				// This is added as a warning and leaves foundError
                        				// untouched, so it never makes validation fail.
                        				result.add(new RootIssue(RootIssue.Level.WARNING, this, "sequenceandorderininsameflow", getComponent().getName()));
            						}
            					}
            				}
            			}
            		}
                }
              }
    	  }
      }
      catch(Exception ex)
      {
        // Any exception during the scan becomes an issue in the result list instead of
        // propagating; foundError still keeps the inherited value.
        result.add(new RootIssue(ex));
      }

      return foundError;
    }

    @Override
    public boolean isValidForTechnology(ITechnology techno,
        List<RootIssue> issues) throws MappingException {
      // Sorting is never allowed on a file technology, even when the inherited check accepts it.
      return super.isValidForTechnology(techno, issues) && !techno.isFileTechnology();
    }

    @Override
    public boolean isRecommendedForTechnology(ITechnology techno,
        List<RootIssue> issues) throws MappingException {
      return true;
    }
}
