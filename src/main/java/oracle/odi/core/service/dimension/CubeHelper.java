package oracle.odi.core.service.dimension;

import java.util.ArrayList;
import java.util.List;

import oracle.odi.core.OdiInstance;
import oracle.odi.domain.dimension.OdiCube;
import oracle.odi.domain.dimension.OdiCubeUsesDimension;
import oracle.odi.domain.dimension.OdiDimension;
import oracle.odi.domain.dimension.OdiDimensionalModel;
import oracle.odi.domain.dimension.OdiKeyPartUse;
import oracle.odi.domain.dimension.OdiLevel;
import oracle.odi.domain.dimension.OdiLevelAttribute;
import oracle.odi.domain.dimension.OdiMeasure;
import oracle.odi.domain.dimension.OdiNaturalKeyMember;
import oracle.odi.domain.mapping.component.PatternRegistryService;
import oracle.odi.domain.model.OdiColumn;
import oracle.odi.domain.model.OdiDataStore;
import oracle.odi.domain.topology.OdiDataType;

/**
 * This class provides some helper methods for managing Cube artifacts.
 */
public class  CubeHelper {

    /**
     * Cached once per JVM on first lookup and shared across all OdiInstance values; a null result
     * is looked up again on every call.
     */
    private static OdiDataType measureDefaultDataType = null;
    private static final String MEASURE_DEFAULT_DATATYPE = "NUMERIC";

    /**
     * @param measure
     * @return all valid  measure's bound column
     */
    public static List<OdiColumn> getValidBoundColumns(OdiMeasure measure) {
        // Passes false so the normal bound columns of the cube's bound datastore are filtered.
        return getValidBoundColumn(measure.getCube(), measure.getBoundColumn(),measure.getCube().getBoundDataStore() ,false);
    }

    /**
     * @param measure
     * @return all valid  measure's bound error column
     */
    public static List<OdiColumn> getValidBoundErrorColumns(OdiMeasure measure) {
        // Passes true so error columns are filtered against the cube's error datastore.
        return getValidBoundColumn(measure.getCube(), measure.getBoundErrorColumn(),measure.getCube().getBoundErrorDataStore(),true);
    }

    /**
     * @param kpu
     * @return all valid key part use's bound column
     */
    public static List<OdiColumn> getValidBoundColumns(OdiKeyPartUse kpu) {
        OdiCube c = kpu.getCubeUsesDimension().getCube();
        return getValidBoundColumn(c,kpu.getBoundColumn(),c.getBoundDataStore(),false);
    }

    /**
     * @param kpu
     * @return all valid  key part use's bound error column
     */
    public static List<OdiColumn> getValidBoundErrorColumns(OdiKeyPartUse kpu) {
        OdiCube c = kpu.getCubeUsesDimension().getCube();
        return getValidBoundColumn(c,kpu.getBoundErrorColumn(),c.getBoundErrorDataStore(),true);
    }

    /**
     * @param kpu
     * @return all valid  key part use's reference level attribute
     */
    public static List<OdiLevelAttribute> getValidRefLevelAttributes(OdiKeyPartUse kpu) {
        List<OdiLevelAttribute> res = new ArrayList<OdiLevelAttribute>();
        // A surrogate key, when the level has one, is the only valid reference; otherwise every
        // natural key member's attribute is offered.
        OdiLevelAttribute sk = kpu.getCubeUsesDimension().getLevel().getSurrogateKeyAttribute();
        if (sk != null) {
            res.add(sk);
        }
        else {
            for (OdiNaturalKeyMember nk : kpu.getCubeUsesDimension().getLevel().getNaturalKeyMembers()) {
                res.add(nk.getLevelAttribute());
            }
        }
        // Empty when the level has neither a surrogate key nor natural key members.
        return res;
    }

    /**
     * @param instance
     * @return all valid names of the patterns for the mapping components of type CUBE
     */
    public static List<String> getValidPatternNames (OdiInstance instance) {
        // The registry is a shared instance, so this call changes its pattern type for every later
        // user and reloads the patterns each time.
        PatternRegistryService patternRegistryService = PatternRegistryService.getInstance();
        patternRegistryService.setPatternType(PatternRegistryService.PatternType.CUBE); // Select the CUBE pattern type
        patternRegistryService.cleanAllPatterns(); // Clean the patterns that were already loaded
        patternRegistryService.loadAllPatterns(); // Load all patterns of the selected type
        return patternRegistryService.getRegisteredPatternNames();
    }

    /**
     * Returns the columns of the given datastore that are not yet bound by another measure
     * or key part use of the cube. The current column stays in the list.
     */
    public static List<OdiColumn> getValidBoundColumn(OdiCube cube, OdiColumn currentColumn, OdiDataStore ds, boolean isErrorColumn) {
        // Without a datastore nothing can be bound, so a new empty list is returned instead of
        // null.
        if (ds != null) {
            // Items are removed straight from the list the datastore returns.
            List<OdiColumn> result = ds.getColumns();
            for (OdiMeasure m : cube.getMeasures()) {
                OdiColumn c ;
                if (isErrorColumn) {
                    c = m.getBoundErrorColumn();
                }
                else {
                    c = m.getBoundColumn();
                }
                // Keeps the column under edit in the list so the current choice stays selectable.
                if (c != null && !c.equals(currentColumn)) {
                    result.remove(c);
                }
            }
            // Key part uses bind columns of the same datastore, so their columns are excluded too.
            for (OdiCubeUsesDimension d : cube.getCubeUsesDimensions()) {
                for (OdiKeyPartUse kpu : d.getKeyPartUses()) {
                    OdiColumn c ;
                    if (isErrorColumn) {
                        c = kpu.getBoundErrorColumn();
                    }
                    else {
                        c = kpu.getBoundColumn();
                    }
                    if (c != null && !c.equals(currentColumn)) {
                        result.remove(c);
                    }
                }
            }
            return result;
        }
        else {
            return new ArrayList<OdiColumn>();
        }
    }

    /**
     * returns the valid levels for the given cubeDimension
     * Levels of dimension already used by other dimension of cube will be excluded!
     * the current level of this given pUsesDimension will however be included in this list
     * @param pUsesDimension
     * @return
     */
    public static List<OdiLevel> getValidLevel(OdiCubeUsesDimension pUsesDimension) {
        ArrayList<OdiLevel> result = new ArrayList<OdiLevel>();
        OdiCube cube = pUsesDimension.getCube();
        OdiDimensionalModel model = cube.getDimensionalModel();
        List<OdiDimension> dimensions = model.getDimensions();
        //for each dimension: filter out levels which are already used
        for (OdiDimension dim : dimensions) {
            // Removal below works on this returned list, per dimension.
            List<OdiLevel> dimLevels = dim.getLevelsOrderedByPosition();
            //remove the levels already assigned to the cube's other dimension uses
            for (OdiCubeUsesDimension usesDimension : cube.getCubeUsesDimensions()) {
                // The dimension use being edited keeps its own level.
                if (!usesDimension.equals(pUsesDimension)) {
                    OdiLevel level = usesDimension.getLevel();
                    if (level!=null) {
                        dimLevels.remove(level);
                    }
                }
            }
            //return the rest
            result.addAll(dimLevels);
        }
        return result;
    }

    /**
     * @param pKeyPartUse
     * @return false     
     */
    public static boolean isDimensionKeyEnabled(OdiKeyPartUse pKeyPartUse) {
        // Always false, whatever key part use is passed.
        return  false;
    }
    
    /**
     * Sets the bound column, then binds the error-table column with the same name. A null column
     * or a missing match leaves the previous error column in place.
     */
    public static void setBoundColumn(final OdiKeyPartUse kpu, final OdiColumn column) {
        kpu.setBoundColumn(column);

        // determine error column with the same name and set it as bound error column
        if (column != null) {
            final String columnName = column.getName();
            final OdiCube cube = kpu.getCubeUsesDimension().getCube();
            final OdiDataStore errorTable = cube.getBoundErrorDataStore();
    
            if (errorTable != null) {
                // Matched by exact name through getColumn; no other mapping is tried.
                final OdiColumn errorColumn = errorTable.getColumn(columnName);
                if (errorColumn != null) {
                    kpu.setBoundErrorColumn(errorColumn);
                }
            }
        }
    }

    /**
     * Same pairing as the key part use form, for a measure.
     */
    public static void setBoundColumn(final OdiMeasure measure, final OdiColumn column) {
        measure.setBoundColumn(column);

        // determine error column with the same name and set it as bound error column
        if (column != null) {
            final String columnName = column.getName();
            final OdiCube cube = measure.getCube();
            final OdiDataStore errorTable = cube.getBoundErrorDataStore();

            if (errorTable != null) {
                final OdiColumn errorColumn = errorTable.getColumn(columnName);
                if (errorColumn != null) {
                    measure.setBoundErrorColumn(errorColumn);
                }
            }
        }
    }    

   /**
     * @param instance
     * @return the default measure data type.
     */
    public static OdiDataType getMeasureDefaultDataType (OdiInstance instance) {
        // The search runs only while the cache is empty; once set, later instances reuse the first
        // match.
        if (measureDefaultDataType == null) {
            List<OdiDataType> types =  DimensionHelper.getGenericDataTypes(instance);
            for (OdiDataType type : types) {
                // iterate through the  generic datatypes list to retrieve the NUMERIC type
                // NUMERIC is used as the default type for the measure
                String name = type.getName();
                // Compared case-insensitively, so "numeric" or "Numeric" also matches; a null type
                // name would throw here.
                if (name.toUpperCase().equals(MEASURE_DEFAULT_DATATYPE)) {
                    measureDefaultDataType = type;
                    break;
                }
            }
        }
        // Null when no generic type is named NUMERIC.
        return measureDefaultDataType;
    }
   
}
