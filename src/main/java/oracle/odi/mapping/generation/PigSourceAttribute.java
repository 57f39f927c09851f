/*
 * Pairs a map attribute with a path specifier recording the connector points through which it was
 * reached, plus a flag that lets comparisons disregard that path. Equality checks the attribute
 * first and compares paths only when neither side ignores them.
 */
package oracle.odi.mapping.generation;

import java.util.ArrayList;
import java.util.List;

import oracle.odi.domain.mapping.MapAttribute;
import oracle.odi.domain.mapping.MapConnectorPoint;
import oracle.odi.domain.mapping.MapPathSpecifier;

public class PigSourceAttribute {
    private MapAttribute attr;
    private MapPathSpecifier pathSpec;
    /**
     * When set on either of two compared objects, equals matches on the attribute alone.
     */
    private boolean ignorePathSpec = false;

    public PigSourceAttribute(MapAttribute attr, MapPathSpecifier pathSpec) {
        this.attr = attr;
        this.pathSpec = pathSpec;
    }

    public PigSourceAttribute(MapAttribute attr) {
        // Starts the path from a specifier built for the attribute itself.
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
        if ((other != null) && (other instanceof PigSourceAttribute)) {
            PigSourceAttribute otherSourceAttr = (PigSourceAttribute)other;
            // Attributes are compared by reference, so distinct objects for one attribute never
            // match.
            if (attr != otherSourceAttr.getAttr()) {
               return false; 
            }
            if (IsIgnorePathSpec() || otherSourceAttr.IsIgnorePathSpec()) {
                return true;
            }
            return pathSpec.equals(otherSourceAttr.getPathSpec());
        }
        return false;
    }

    @Override
    public PigSourceAttribute clone() {
        PigSourceAttribute result;
        // The copy gets a new specifier holding a new list of the same points; attribute and
        // points stay shared.
        MapPathSpecifier clonedPathSpec = new MapPathSpecifier(getAttr());  
        List<MapConnectorPoint> clonedPath = new ArrayList<MapConnectorPoint>();
        clonedPath.addAll(getPathSpec().getPath());
        clonedPathSpec.setPathList(clonedPath);
        result = new PigSourceAttribute(getAttr(), clonedPathSpec);  
        result.setIgnorePathSpec(IsIgnorePathSpec());
        return result;
    }

    @Override
    public String toString(){
      StringBuilder result = new StringBuilder();
      // Prefers the simplified path text, falls back to the attribute's full name, else returns an
      // empty string.
      if (pathSpec != null){
          result.append(pathSpec.getSimplifiedPathString());
       }
      else if (attr != null){
          result.append(attr.getFullName());
       }
      return result.toString();         
    }

    
}
