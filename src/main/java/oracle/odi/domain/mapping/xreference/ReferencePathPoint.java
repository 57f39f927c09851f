package oracle.odi.domain.mapping.xreference;

import javax.persistence.Entity;

import oracle.odi.domain.mapping.MapConnectorPoint;
import oracle.odi.domain.mapping.MappingUtils;
import oracle.odi.domain.root.IRoot;
import oracle.odi.domain.root.Root;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * ReferencePathPoint objects are used in a cross reference to define the path through the
 * mapping connector points for the referenced object.
 */
@Entity
public class ReferencePathPoint extends Root {
	// Variables
	private ValueHolderInterface mOwner = new ValueHolder();				// Owner: MapExpressionXRef object
	private ValueHolderInterface mConnectorPoint = new ValueHolder();		// Currently referenced connector point on a component
	/**
	 * The position is null only while the point is orphaned. getNextPathPoint treats null as the
	 * end of the path.
	 */
	private Integer mPosition = null;			// Points are numbered in path order (starting at 0).
	
	/**
	 * Java Persistence API constructor
	 */
	private ReferencePathPoint() {
		super(false);
	}
	
	/**
	 * Constructor for new reference points
	 * @param owner		Owner cross reference object
	 * @param point		Connector point object
	 * @param previousPoint	Previous reference point (necessary for automatic numbering)
	 */
	public ReferencePathPoint(MapExpressionXRef owner, MapConnectorPoint point, ReferencePathPoint previousPoint) {
		super(true);
		mOwner.setValue(owner);
		mConnectorPoint.setValue(point);
		// If the previous point has been orphaned (null position), numbering restarts at 0.
		if (previousPoint != null && previousPoint.getPosition() != null) {
			mPosition = previousPoint.getPosition() + 1;
		} else {
			mPosition = 0;
		}
	}
	
	/**
	 * Manually set the position of this point.
	 * Note that this method does not renumber following points.
	 * 
	 * @param pos
	 */
	public void setPosition(int pos) {
		// Changing this without renumbering the following points breaks the position + 1 chain
		// that getNextPathPoint walks.
		mPosition = pos;
	}
	
	/**
	 * Retrieve point position
	 * @return
	 */
	public Integer getPosition() {
		return mPosition;
	}
	
	/**
	 * Used by path specifier generator to get the next point.
	 */
	public ReferencePathPoint getNextPathPoint() {
		if (mPosition == null) {
			return null;
		}
		// This depends on a point at list index i having position i. It throws if the point has no
		// owner, because getOwningExpressionXRef then returns null.
		return getOwningExpressionXRef().getReferencePathPoint(mPosition + 1);
	}
	
	/**
	 * Return the current connector point object
	 * @return MapConnectorPoint
	 */
	public MapConnectorPoint getConnectorPoint() {
		return (MapConnectorPoint)getValueHolderValue(mConnectorPoint);
	}
	
	@Override
	public String toString() {
		return "Path point: " + (getConnectorPoint() == null ? "NULL" : getConnectorPoint().getFullName());
	}

	@Override
	public IRoot getOwner() {
		return (IRoot)getValueHolderValue(mOwner);
	}
	
	/**
	 * Set or clear the owner reference.
	 * @param owner
	 */
	void setOwner(MapExpressionXRef owner) {
		mOwner.setValue(owner);
		if (owner == null) {
			// Clearing the owner also drops the position and the connector point, so an orphan
			// cannot be walked or reused.
			mPosition = null;
			mConnectorPoint.setValue(null);
		}
	}
	
	public MapExpressionXRef getOwningExpressionXRef() {
		return (MapExpressionXRef)getOwner();
	}

	@Override
	public String getDisplayableTypeName() {
		return MappingUtils.getTranslatedString("Mapping_Reference_Path_Point");
	}	
}
