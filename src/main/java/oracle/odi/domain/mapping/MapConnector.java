package oracle.odi.domain.mapping;

import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.OneToOne;

import oracle.odi.domain.mapping.exception.MapComponentException;
import oracle.odi.domain.mapping.exception.MappingException;
import oracle.odi.domain.mapping.properties.PropertyException;
import oracle.odi.domain.root.IRoot;
import oracle.odi.domain.root.NamedObject;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * <p>The <b>MapConnector</b> defines an association link between two connector points of components defined within
 * the mapping. Colloquially, this is commonly called the <i>lineage link</i> or <i>data flow</i> of the mapping.</p>
 * <p><b>Attributes.  </b>A connector link in a mapping has a mandatory <b>name</b> and maintains a set of two <b>connector points</b>.</p>
 */
@Entity
public class MapConnector extends NamedObject
{
   public static final int NAME_MAX_LENGTH = 400;
	// Relationship to the start connector point of this connector.
	private ValueHolderInterface mStartOf = new ValueHolder();
	   
	// Relationship to connector point of this connector. A connector link always points to exactly 1 connector point
	@OneToOne (cascade = CascadeType.ALL, mappedBy = "mFrom")
	private ValueHolderInterface mEndOf = new ValueHolder();
	 
	// Hidden flag.
	private boolean mIsHidden;
	
	// Owning mapping of this connector.
    private ValueHolderInterface ownerMapping = new ValueHolder();
	      
	// Constructor used by the persistence layer. Limit its scope.
	private MapConnector(){}
	      
	/**
	 * Creates a map connector instance between two connector points of components. Both connector points
	 * must be in the same mapping.
	 *      
	 * @param owner Owner of this connector. Cannot be null.
	 * @param name  Name of this connector. If null or empty will generate a name from the connector points.
	 * @param start Starting point of this connector.
	 * @param end   End point of this connector.
	 * @throws PropertyException Throws a PropertyException if the connector cannot be created.
	 */
	protected MapConnector(MapRootContainer owner, String name, MapConnectorPoint start, MapConnectorPoint end)
	   throws PropertyException
	{
	   // The name is computed before super runs, so the generated name depends only on the
	   // arguments and not on any field of this object.
	   super(getUniqueConnectorName(name, start, end));
	   ownerMapping.setValue(owner);
	   mStartOf.setValue(start);
	   mEndOf.setValue(end);
	}

	protected MapConnectorPoint getStartOf() {
		return (MapConnectorPoint) mStartOf.getValue();
	}

	protected MapConnectorPoint getEndOf() {
		return (MapConnectorPoint) mEndOf.getValue();
	}
	
	protected void setStartOf(MapConnectorPoint point) {
		mStartOf.setValue(point);
	}
	
	protected void setEndOf(MapConnectorPoint point) {
		mEndOf.setValue(point);
	}
  
	/**
	 * An explicit non-empty name is used as given. Otherwise one is built from both ends; for
	 * example, points IN on FIL and OUT on SRC give "SRC.OUT_TO_FIL.IN" when start is SRC.OUT.
	 */
	private static String getUniqueConnectorName(String baseName, MapConnectorPoint start, MapConnectorPoint end)
	{
		if ((baseName != null) && (baseName.length() > 0))
	    {
		  return baseName;
		  } 
		  String result = 
		  start.getOwningComponent().getName() +  "." + start.getName() + 
		  "_TO_" + end.getOwningComponent().getName() + "." + end.getName();
		  
		  return result;
	  }

	/**
	 * The namespace comes from the end point, so this fails while no end point is set.
	 */
	@Override
	public String getNamespaceId() {
			return getEndPoint().getChildNamespaceId(MapConnector.class.getName());
	}
	      
	/**
	 * This is internal method for defining hidden status for links.
	 *      
	 * @param value The value to set in the hidden flag.
	 */
	public void setIsHidden(boolean value)
	{
	    mIsHidden = value;
	}  
	      
	  /**
	   * Returns the start Connector Point
	   * @return the start Connector Point
	   */
	  public MapConnectorPoint getStartPoint() {
	    return (MapConnectorPoint) mStartOf.getValue();
	  }
  
	  /**
	   * Returns the end Connector Point
	   * @return the end Connector Point
	   */
	  public MapConnectorPoint getEndPoint() {
	    return  (MapConnectorPoint) mEndOf.getValue();
	  }
  
	  /**
	   * Internal method used to propagate expression evaluation to downstream connected connector points.
	   * This is invoked as models are connected and disconnected.
	   * @param forceParse Flag to reparse the expressions or not.
	   * @throws MapComponentException Throws MapComponentException if the expressions cannot be invalidated.
	   */
	  public void invalidateDownstreamExpressions(boolean forceParse)
	      throws MapComponentException
	 {
	        MapConnectorPoint endPoint = getEndPoint();
	        if (endPoint == null)
	        {
	            return;
	        }
	        IMapComponent owner = endPoint.getOwningComponent();
	        owner.invalidateExpressions(forceParse);
	        
	        if (IMapComponent.ComponentCategory.PROJECTOR != owner.getComponentCategory())
	        {
	            List<MapConnectorPoint> outputPoints =
	                owner.getOutputConnectorPoints();

	            for (MapConnectorPoint point : outputPoints)
	            {
	                point.invalidateDownstreamExpressions(forceParse);
	            }
	        }    
	  }
   
	  /**
	   * Sets the name of this connector. A null or empty value is not a valid name.
	   * @param name Value to set as name.
	   * @throws MappingException Throws MappingException, if the value being set is null or empty.
	   */
	  @Override
	  public void setName(String name)
	      throws MappingException 
	  {
	      // The no-change check comes first, so setting the current name again never throws.
	      // Calling this with null when the current name is not null throws a MappingException.
	      if (getName().equals(name))
	      {
	          // No change.
	          return;
	      }
	      if (null == name || name.equals(""))       
	      {
	          throw new MappingException("Attempt to set map connector name to an empty string: " + toString());
	    }   
	    super.setName(name);
	  }
  	
	 /**
	  * The owner is the end connector point, not the mapping; use getOwnerMapping for the mapping.
	  */
	 @Override
	 public IRoot getOwner()
	 {
	    if (mEndOf != null) {
		  return (IRoot) mEndOf.getValue();
	    }
	    return null;	
	 }
	  
	 @Override
	 public MapRootContainer getRootContainer() {
        return (MapRootContainer) ownerMapping.getValue();
     }

	  
	  /**
	   * Returns the mapping containing this connector.
	   * @return Root container (mapping) containing this connector.
	   */
	  public MapRootContainer getOwnerMapping() {
          return (MapRootContainer) ownerMapping.getValue();
     }
	  
	  protected void setOwnerMapping(MapRootContainer owner) {
		  ownerMapping.setValue(owner);
      }
  
	  @Override
	  public String getDisplayableTypeName() {
		  return MappingUtils.getTranslatedString("Mapping_Connector");
	  }
  
	  @Override
	  public String toString()
	  {
	      MapConnectorPoint startOf = getStartPoint();
	      MapConnectorPoint endOf = getEndPoint();
	      return getClass().getSimpleName() + " " + 
	      (startOf == null ? "null" : startOf.toString())+
	       " -> " + (endOf == null ? "null" : endOf.toString());      
	 }  
  
}
