package oracle.odi.mapping.generation.spark;

import java.util.ArrayList;
import java.util.List;

import oracle.odi.domain.mapping.MapAttribute;
import oracle.odi.domain.mapping.MapConnectorPoint;
import oracle.odi.domain.mapping.MapPathSpecifier;

/**
 * Attribute source path 
 */

public class SparkSourceAttribute
{
   private MapAttribute     attr;
   private MapPathSpecifier pathSpec;
   /**
    * When set on either side of an equality check, only the attribute decides equality.
    */
   private boolean          ignorePathSpec                = false;

   /**
    * Constructor using path spec. 
    * @param attr source ODI attribute
    * @param pathSpec  source path specifier
    */
   public SparkSourceAttribute(MapAttribute attr, MapPathSpecifier pathSpec)
   {
      this.attr = attr;
      this.pathSpec = pathSpec;
   }

   /**
   * Constructor without path.
   * @param attr source ODI attribute
   */
   public SparkSourceAttribute(MapAttribute attr)
   {
      // Builds a path specifier from the attribute alone, which starts with whatever path that
      // constructor gives.
      this(attr, new MapPathSpecifier(attr));
   }

   /**
    * @return the attr
    */
   public MapAttribute getAttr()
   {
      return attr;
   }

   /**
    * @return the pathSpec
    */
   public MapPathSpecifier getPathSpec()
   {
      return pathSpec;
   }

   /**
    * Adds the conn point to path
    * @param point connector point
    */
   public void addPathPoint(MapConnectorPoint point)
   {
      // Changes the shared specifier in place, so a copy built without clone() sees the added
      // point.
      this.pathSpec.addPoint(point);
   }

   /**
    * @return the ignorePathSpec
    */
   public boolean IsIgnorePathSpec()
   {
      return ignorePathSpec;
   }

   /**
    * @param ignorePathSpec the ignorePathSpec to set
    */
   public void setIgnorePathSpec(boolean ignorePathSpec)
   {
      this.ignorePathSpec = ignorePathSpec;
   }

   /**
    * determines the equality of two source attribute
    * @param other other object
    * @return true if attr and pathspec are same
    */
   @Override
   public boolean equals(Object other)
   {
      // Equality is by attribute identity and path, not by object identity; hashCode is inherited
      // and does not follow it.
      if ((other == null) || !(other instanceof SparkSourceAttribute))
         return false;
      SparkSourceAttribute otherSourceAttr = (SparkSourceAttribute) other;

      // AS attribute and points identifies the uniqueness of path.
      if (this.attr != otherSourceAttr.getAttr())
         return false;

      // IF lhs or rhs ignores the pathspec, then it is unique with the attr.
      if (this.IsIgnorePathSpec() || otherSourceAttr.IsIgnorePathSpec())
         return true;

      // Fails with NullPointerException if this specifier is null and neither side ignores the
      // path.
      return pathSpec.equals(otherSourceAttr.getPathSpec());
   }

  /**
   * creates the clone
   * @return cloned object
   */
  @Override
  public SparkSourceAttribute clone()
  {
    // The path list is copied so adding points to the clone leaves the original's path unchanged;
    // the connector points themselves are shared.
    MapPathSpecifier clonedPathSpec = new MapPathSpecifier(this.getAttr());
    List<MapConnectorPoint> clonedPath = new ArrayList<MapConnectorPoint>();
    clonedPath.addAll(this.getPathSpec().getPath());
    clonedPathSpec.setPathList(clonedPath);

    SparkSourceAttribute result = new SparkSourceAttribute(this.getAttr(), clonedPathSpec);
    result.setIgnorePathSpec(this.IsIgnorePathSpec());

    return result;
  }

  /* (non-Javadoc)
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString()
  {
    StringBuilder result = new StringBuilder();

    // Without a pathSpec, fall back to the attribute name
    if (pathSpec != null)
      result.append(pathSpec.getSimplifiedPathString());
    else if (attr != null)
      result.append(attr.getFullName());

    return result.toString();
  }
}
