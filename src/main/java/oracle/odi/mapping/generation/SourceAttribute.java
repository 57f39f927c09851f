/*
 * Pairs a mapping attribute with the connector path it was reached through, so the same attribute
 * arriving by different paths can be told apart. Equality and cloning work on that pair, and the
 * flag lets either side leave the path out of the comparison.
 */
package oracle.odi.mapping.generation;

import java.util.ArrayList;
import java.util.List;

import oracle.odi.domain.mapping.MapAttribute;
import oracle.odi.domain.mapping.MapConnectorPoint;
import oracle.odi.domain.mapping.MapPathSpecifier;

public class SourceAttribute {
  private MapAttribute attr;
  private MapPathSpecifier pathSpec;
  private boolean ignorePathSpec = false;
  
  public SourceAttribute(MapAttribute attr, MapPathSpecifier pathSpec) {
    this.attr = attr;
    this.pathSpec = pathSpec;
  }
  
  public SourceAttribute(MapAttribute attr) {
    this(attr, new MapPathSpecifier(attr));
  }

  public MapAttribute getAttr() {
    return attr;
  }

  public MapPathSpecifier getPathSpec() {
    return pathSpec;
  }

  public void addPathPoint(MapConnectorPoint point) {
    pathSpec.addPoint(point);
  }

  public boolean IsIgnorePathSpec() {
    return ignorePathSpec;
  }

  public void setIgnorePathSpec(boolean ignorePathSpec) {
    this.ignorePathSpec = ignorePathSpec;
  }

  @Override
  public boolean equals(Object other) {
    if (other == null || !(other instanceof SourceAttribute)) {
      return false;
    }
    SourceAttribute otherSourceAttr = (SourceAttribute)other;
    // Attributes are compared by identity, not by equals.
    if (attr != otherSourceAttr.getAttr()) {
      return false;
    }
    // Paths decide only when neither side ignores them, so attribute A via path P and A via path Q
    // are equal once either one sets the flag.
    if (!IsIgnorePathSpec() && !otherSourceAttr.IsIgnorePathSpec()) {
      return pathSpec.equals(otherSourceAttr.getPathSpec());
    }
    return true;
  }
  
  @Override
  public SourceAttribute clone() {
    MapPathSpecifier clonedPathSpec = new MapPathSpecifier(getAttr());
    List<MapConnectorPoint> clonedPath = new ArrayList<MapConnectorPoint>();
    // The path is copied into a new list, so adding points to the clone leaves the original's path
    // unchanged; the points themselves are shared.
    clonedPath.addAll(getPathSpec().getPath());
    clonedPathSpec.setPathList(clonedPath);
    SourceAttribute result = new SourceAttribute(getAttr(), clonedPathSpec);
    result.setIgnorePathSpec(this.IsIgnorePathSpec());
    return result;
  }
  
  @Override
  public String toString() {
    StringBuilder result = new StringBuilder();
    // The simplified path is preferred; the attribute's full name is used only without a path
    // spec, and with neither the result is empty.
    if (this.pathSpec != null) {
      result.append(this.pathSpec.getSimplifiedPathString());
    }
    else if (this.attr != null) {
      result.append(this.attr.getFullName());
    }
    return result.toString();
  }
}
