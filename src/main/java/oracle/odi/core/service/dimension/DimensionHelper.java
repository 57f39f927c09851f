package oracle.odi.core.service.dimension;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import oracle.odi.core.OdiInstance;
import oracle.odi.core.persistence.IOdiEntityManager;
import oracle.odi.domain.adapter.topology.IDataType;
import oracle.odi.domain.dimension.OdiDimension;
import oracle.odi.domain.dimension.OdiHierarchy;
import oracle.odi.domain.dimension.OdiHierarchyMember;
import oracle.odi.domain.dimension.OdiLevel;
import oracle.odi.domain.dimension.OdiLevelAttribute;
import oracle.odi.domain.dimension.OdiNaturalKeyMember;
import oracle.odi.domain.dimension.OdiParentRef;
import oracle.odi.domain.dimension.OdiRefMember;
import oracle.odi.domain.dimension.OdiSkipLevel;
import oracle.odi.domain.mapping.component.PatternRegistryService;
import oracle.odi.domain.model.OdiColumn;
import oracle.odi.domain.model.OdiDataStore;
import oracle.odi.domain.model.OdiModel;
import oracle.odi.domain.model.finder.IOdiModelFinder;
import oracle.odi.domain.project.OdiSequence;
import oracle.odi.domain.project.finder.IOdiSequenceFinder;
import oracle.odi.domain.topology.OdiDataType;
import oracle.odi.domain.topology.OdiTechnology;
import oracle.odi.domain.topology.finder.IOdiTechnologyFinder;

/**
 * Utility class for dimension designer.
 *
 */
@SuppressWarnings({ "unchecked", "rawtypes" }) 
public class DimensionHelper {

    // Holds the lazily found default type, shared by every caller in the JVM. It is filled once
    // and never reset.
    private static OdiDataType DEFAULT_DATATYPE = null;
    private static final String defaultDataType = "VARCHAR";

    /**
     * @param instance
     * @return valid sequence
     */
    public static List<OdiSequence> getValidSequences(OdiInstance instance) {
        return getValidSequences(instance.getTransactionalEntityManager());
    }

    /**
     * @param em
     * @return valid sequence
     */
    public static List<OdiSequence> getValidSequences(IOdiEntityManager em) {
        IOdiSequenceFinder seqFinder = 
            (IOdiSequenceFinder)em.getFinder(OdiSequence.class);
        Collection<OdiSequence> seqs = seqFinder.findAllGlobals();

        List<OdiSequence> result = new ArrayList<OdiSequence>();
        result.addAll(seqs);

        // The sort is ordinal and case-sensitive, so "Z_SEQ" sorts before "a_seq". A sequence with
        // a null name throws a NullPointerException.
        Collections.sort(result, new Comparator<OdiSequence>() {         
            @Override
            public int compare(OdiSequence o1, OdiSequence o2) {
                return o1.getName().compareTo(o2.getName());            
            }});
        return result;
    }    

    /**
     * 
     * @param instance
     * @return 
     */
    protected static List<OdiModel> staticGetValidModels(OdiInstance instance) {
        return staticGetValidModels(instance.getTransactionalEntityManager());
    }

    /**
     * 
     * @param em
     * @return
     */
    protected static List<OdiModel> staticGetValidModels(IOdiEntityManager em) {
        IOdiModelFinder modelFinder = (IOdiModelFinder)em.getFinder(OdiModel.class);
        Collection<OdiModel> models = modelFinder.findAll();

        List<OdiModel> result = new ArrayList<OdiModel>();
        result.addAll(models);

        // The models are ordered by name in the same case-sensitive way as the sequences.
        Collections.sort(result, new Comparator<OdiModel>() {         
            @Override
            public int compare(OdiModel o1, OdiModel o2) {
                return o1.getName().compareTo(o2.getName());            
            }});
        return result;
    }   

    /**
     * @return A list of strings representing all names of DIMENSION mapping patterns.
     */
    public static List<String> getValidPatternNames() {
        PatternRegistryService patternRegistryService = 
            PatternRegistryService.getInstance();
        
        // The pattern type is set before the cache is reloaded, so the load and the name list
        // cover DIMENSION patterns. This changes the type on the shared singleton.
        patternRegistryService.setPatternType(PatternRegistryService.PatternType.DIMENSION);                
        // Refresh pattern cache for dimension mapping 
        patternRegistryService.cleanAllPatterns();
        patternRegistryService.loadAllPatterns();
        
        return patternRegistryService.getRegisteredPatternNames();
    }

    /**
     * @param instance
     * @return
     */
    public static List<OdiDataType> getValidDataTypes(OdiInstance instance) {
        return getValidDataTypes(instance.getTransactionalEntityManager());
    }
    
    /**
     * 
     * @param em
     * @return
     */
    public static List<OdiDataType> getValidDataTypes(IOdiEntityManager em) {
        return getGenericDataTypes(em);
    }
    
    /**
     * 
     * @param instance
     * @return
     */
    public static List<OdiDataType> getGenericDataTypes(OdiInstance instance) {
        return getGenericDataTypes(instance.getTransactionalEntityManager());
    }

    /**
     * 
     * @param em
     * @return
     */
    public static List<OdiDataType> getGenericDataTypes(IOdiEntityManager em) {
        IOdiTechnologyFinder technoFinder = 
            (IOdiTechnologyFinder)em.getFinder(OdiTechnology.class);
        // The generic technology is found by its code GENERIC_SQL. Any repository without it makes
        // every type lookup in this class throw a RuntimeException.
        OdiTechnology genericTechno = technoFinder.findByCode("GENERIC_SQL");

        if (genericTechno == null) {
            throw new RuntimeException("Cannot find generic technology in currently connected repository.");
        } 

        Collection<IDataType> dts = genericTechno.getTechnologyDataTypes();

        List<OdiDataType> result = new ArrayList<OdiDataType>();
        for (IDataType dt : dts) {
            // The cast assumes every data type of the generic technology is an OdiDataType.
            result.add((OdiDataType)dt);
        }

        // Sorting by name is case-sensitive, because it uses String.compareTo. A null name throws
        // a NullPointerException.
        Collections.sort(result, new Comparator<OdiDataType>() {         
            @Override
            public int compare(OdiDataType o1, OdiDataType o2) {
                return o1.getName().compareTo(o2.getName());            
            }});
        return result;    
    }
    
    /**
     *
     * @param em the entity manager
     * @param dataTypeCode the generic data type code, e.g. VARCHAR...
     * @return the corresponding OdiDataType of Generic technology
     * @throws RuntimeException if can not find the GENERIC technology
     */
    public static OdiDataType getGenericDataType(IOdiEntityManager em, String dataTypeCode) {
        IOdiTechnologyFinder technoFinder = 
            (IOdiTechnologyFinder)em.getFinder(OdiTechnology.class);
        OdiTechnology genericTechno = technoFinder.findByCode("GENERIC_SQL");

        if (genericTechno == null) {
            throw new RuntimeException("Cannot find generic technology in currently connected repository.");
        }
        
        // An unknown code is passed to getTechnologyDataType as it is. Whatever that call returns
        // is what gets returned here.
        return (OdiDataType)genericTechno.getTechnologyDataType(dataTypeCode);
    }
    
    /**
     *
     * @param em the entity manager
     * @return the GENERIC technology
     * @throws RuntimeException if can not find the GENERIC technology
     */
    public static OdiTechnology getGenericTechnology(IOdiEntityManager em){
        IOdiTechnologyFinder technoFinder = 
            (IOdiTechnologyFinder)em.getFinder(OdiTechnology.class);
        OdiTechnology genericTechno = technoFinder.findByCode("GENERIC_SQL");

        if (genericTechno == null) {
            throw new RuntimeException("Cannot find generic technology in currently connected repository.");
        }
        
        return genericTechno;
    }
                
    /**
     * Set the level attribute's data type by related generic data type code.
     * @param levelAttr
     * @param dataTypeCode
     * @param em
     */    
    public static void setDataTypeByCode(OdiLevelAttribute levelAttr, 
                                                String dataTypeCode, 
                                                IOdiEntityManager em) {
        OdiDataType dt = getGenericDataType(em, dataTypeCode);
        levelAttr.setDataType(dt);
    }
        
    /**
     * @param instance
     * @return The default data type (a string representation for generic datatypes)
     * which be setting when the dimension designer create a new column.
     */
    public static OdiDataType getDefaultDataType(OdiInstance instance) {
        return getDefaultDataType(instance.getTransactionalEntityManager());
    }
    
    /**
     * @param em
     * @return The default data type (a string representation for generic datatypes)
     * which be setting when the dimension designer create a new column.
     */
    public static OdiDataType getDefaultDataType(IOdiEntityManager em) {
        // The first call fills a static cache, so every later call returns the same type whatever
        // entity manager is passed. It stays null, and the lookup is repeated on the next call,
        // when neither pass finds a match.
        if (DEFAULT_DATATYPE==null) {
            List<OdiDataType> types = getGenericDataTypes(em);
            // The first pass wants a name equal to VARCHAR, ignoring case. Only then does the
            // second pass accept any name that contains it, so "VARCHAR" wins over "VARCHAR2" when
            // both exist.
            for(OdiDataType type : types)
                if (type.getName().toUpperCase().equals(defaultDataType)) {
                    DEFAULT_DATATYPE = type;
                    break;
                }
            if (DEFAULT_DATATYPE==null) {
                // This looser pass takes the first name, in alphabetical order, that contains
                // VARCHAR, because getGenericDataTypes returns its list sorted by name.
                for(OdiDataType type : types)
                    if (type.getName().toUpperCase().indexOf(defaultDataType) >= 0) {
                        DEFAULT_DATATYPE = type;
                        break;    
                    }            
            }            
        }
        return DEFAULT_DATATYPE;    
    }

    /**
     * 
     * @param owningLevel
     * @param name
     * @param dataTypeCode
     * @param size
     * @param scale
     * @param defaultValue
     * @param em
     * @return
     */
    public static OdiLevelAttribute createLevelAttribute ( OdiLevel owningLevel,
                                                           String name,
                                                           String dataTypeCode, 
                                                           Integer size, 
                                                           Integer scale,
                                                           String defaultValue,
                                                           IOdiEntityManager em) {
        OdiDataType dataType = getGenericDataType(em, dataTypeCode);
        return new OdiLevelAttribute( owningLevel, name, dataType, size, scale, defaultValue );
    }
    
    /**
     * 
     * @param owningLevel
     * @param name
     * @param dataType
     * @param size
     * @param scale
     * @param defaultValue
     * @param em
     * @return the level attribute, with the data type converted to generic sql
     */
    public static OdiLevelAttribute createLevelAttribute ( OdiLevel owningLevel,
                                                           String name,
                                                           IDataType dataType, 
                                                           Integer size, 
                                                           Integer scale,
                                                           String defaultValue,
                                                           IOdiEntityManager em) {
        OdiTechnology genericTechno = getGenericTechnology(em);
        OdiTechnology dtTechno = (OdiTechnology)dataType.getTechnology();
        OdiDataType levelDataType = (OdiDataType)dataType;
        // A type from another technology is first converted to its GENERIC_SQL equivalent, so
        // level attributes always carry a generic type. A type that is already generic is used as
        // it is.
        if(!dtTechno.equals(genericTechno)){
            // The cast assumes the converted type is an OdiDataType. Any null returned by the
            // conversion is passed on to the new attribute.
            levelDataType = (OdiDataType)dataType.getConvertedDataType(genericTechno);
        }
        return new OdiLevelAttribute( owningLevel, name, levelDataType, size, scale, defaultValue );
    }



    /**
     * Return the level attributes which are plain level attributes.
     * The attributes of a level is categorized as following :
     *      level attributes: ordinary level attributes
     *      level-key: Level Key
     *      surrogate key:    Level Key
     *      level attribute with scd type: level attributes whose scd type 
     *      is not NONE
     * 
     * @param level
     * @return
     */
    public static List<OdiLevelAttribute> getPlainLevelAttributes(OdiLevel level) { 
        // Get all attributes first
        List<OdiLevelAttribute> result = level.getLevelAttributes();
        
        // Remove special attributes
        List<OdiLevelAttribute> specialLevelAttrs = getSpecialLevelAttributes(level);
        // The loop removes one matching element for each entry, so an attribute listed twice as
        // special is removed twice. The result keeps the order of level.getLevelAttributes().
        for (OdiLevelAttribute levelAttr : specialLevelAttrs) {
            result.remove(levelAttr); 
        }
        return result;
    } 

    /**
     * Return the level attributes which are special level attributes.
     * The attributes of a level is categorized as following :
     *      level attributes: ordinary level attributes
     *      level-key: Level Key
     *      surrogate key:    Level Key
     *      level attribute with scd type: level attributes whose scd type 
     *      is not NONE
     * 
     * @param level
     * @return
     */
    public static List<OdiLevelAttribute> getSpecialLevelAttributes(OdiLevel level) {
        List<OdiLevelAttribute> result = new ArrayList<OdiLevelAttribute>();
        
        // Level key
        List<OdiNaturalKeyMember> keyMembers = level.getNaturalKeyMembers();        
        for (OdiNaturalKeyMember km : keyMembers) {
            result.add(km.getLevelAttribute());
        }
        
        // Surrogate key
        OdiLevelAttribute surrogateKeyAttr = level.getSurrogateKeyAttribute();
        if (surrogateKeyAttr != null) {
            result.add(surrogateKeyAttr);
        }
        
        // Attribute with SCD property
        List<OdiLevelAttribute> levelAttrs = level.getLevelAttributes();
        // An attribute can be added twice here: once for an SCD2 type other than NONE and
        // SCD2_TRIGGER, and once more for an SCD3 type other than NONE. It can also repeat an
        // entry already added as a key or surrogate key.
        for (OdiLevelAttribute levelAttr : levelAttrs) {
            // SCD2_TRIGGER attributes are not treated as special, so they stay among the plain
            // attributes. Every other SCD2 type besides NONE makes the attribute special.
            if (levelAttr.getSCD2Type() != OdiLevelAttribute.SCD2LevelAttributeType.NONE && levelAttr.getSCD2Type() != OdiLevelAttribute.SCD2LevelAttributeType.SCD2_TRIGGER) {
                result.add(levelAttr);
            } 
            if (levelAttr.getSCD3Type() != OdiLevelAttribute.SCD3LevelAttributeType.NONE) {
                result.add(levelAttr);
            }             
        }                       
        return result;
    }

    /**
     * 
     * @param attr
     * @return
     */
    public static List<OdiLevelAttribute> getValidScd3PriorValueAttr(OdiLevelAttribute attr) {
        // A null is put at index 0 so the first choice means no attribute. The attribute itself
        // stays in the list.
        List<OdiLevelAttribute> result = attr.getLevel().getLevelAttributes();
        result.add(0, null);
        return result;
    }

    /**
     * 
     * @param attr
     * @return
     */
    public static List<OdiLevelAttribute> getValidScd3EffectiveDateAttr(OdiLevelAttribute attr) {
        // As with the prior-value list, index 0 holds null and the remaining entries keep the
        // level's attribute order.
        List<OdiLevelAttribute> result = attr.getLevel().getLevelAttributes();
        result.add(0, null);
        return result;
    }

    /**
     * 
     * @param attr
     * @return
     */
    public static List<OdiColumn> getValidBoundColumn(OdiLevelAttribute attr) {
        OdiLevel level = attr.getLevel();
        OdiDataStore ds = attr.getLevel().getBoundDataStore();
        if (ds != null) {
            List<OdiColumn> result = ds.getColumns();
            // Bound columns shall not be overlapped
            List<OdiLevelAttribute> levelAttrs = level.getLevelAttributes();
            // A column already bound by another attribute of the same level is dropped, so that
            // two attributes never share a bound column. The column bound to attr itself is kept,
            // so its current choice stays valid.
            for (OdiLevelAttribute levelAttr : levelAttrs) {
                if (levelAttr.equals(attr)) {
                    continue;
                } 
                OdiColumn boundCol = levelAttr.getBoundColumn();
                if (boundCol != null) {
                    result.remove(boundCol);
                } 
            }
                                    
            // The sort happens before null is appended. Sorting first keeps getName from being
            // called on the null entry, and it places the null choice last.
            Collections.sort(result, new Comparator<OdiColumn>() {         
                @Override
                public int compare(OdiColumn o1, OdiColumn o2) {
                    return o1.getName().compareTo(o2.getName());            
                }});
            // Every list from a non-null datastore ends with a null entry. When no datastore is
            // bound, the list is empty and has no null choice.
            result.add(null);
            return result;
        } else {
            return new ArrayList<OdiColumn>();
        }  
    }
    
    /**
     *
     * @param attr
     * @return
     */
    public static List<OdiColumn> getValidBoundErrorColumn(OdiLevelAttribute attr) {
        OdiLevel level = attr.getLevel();
        OdiDataStore ds = attr.getLevel().getBoundErrorDataStore();
        if (ds != null) {
            List<OdiColumn> result = ds.getColumns();
            // Bound columns shall not be overlapped
            List<OdiLevelAttribute> levelAttrs = level.getLevelAttributes();
            for (OdiLevelAttribute levelAttr : levelAttrs) {
                if (levelAttr.equals(attr)) {
                    continue;
                } 
                OdiColumn boundCol = levelAttr.getBoundErrorColumn();
                if (boundCol != null) {
                    result.remove(boundCol);
                } 
            }
            // The error-column list is not sorted. It keeps the datastore's column order and then
            // gets a trailing null.
            result.add(null);
            return result;
        } else {
            return new ArrayList<OdiColumn>();
        }  
    }
    
    /**
     *
     * @param attr
     * @return
     */
    public static List<OdiColumn> getValidBoundStagingColumn(OdiLevelAttribute attr) {
        OdiLevel level = attr.getLevel();
        OdiDataStore ds = attr.getLevel().getBoundStagingDataStore();
        if (ds != null) {
            List<OdiColumn> result = ds.getColumns();
            // Bound columns shall not be overlapped
            List<OdiLevelAttribute> levelAttrs = level.getLevelAttributes();
            for (OdiLevelAttribute levelAttr : levelAttrs) {
                if (levelAttr.equals(attr)) {
                    continue;
                } 
                OdiColumn boundCol = levelAttr.getBoundStagingColumn();
                if (boundCol != null) {
                    result.remove(boundCol);
                } 
            }
            // The staging-column list is also left in the datastore's column order, with null
            // appended at the end.
            result.add(null);
            return result;
        } else {
            return new ArrayList<OdiColumn>();
        }  
    }

    /**
     * return all plain level attributes of the key member's level and add member's 
     * refered level attribute into the return list if it is set.
     * @param keyMember
     * @return
     */
    public static List<OdiLevelAttribute> getValidRefAttribute(OdiNaturalKeyMember keyMember) {
        List<OdiLevelAttribute> result = getPlainLevelAttributes(keyMember.getLevel());
        if (keyMember.getLevelAttribute() != null) {
            // The member's current attribute is a key, so getPlainLevelAttributes has removed it.
            // It is added back here so the current selection remains selectable.
            result.add(keyMember.getLevelAttribute());
        }       
        return result;
    }

    /**
     * 
     * @param parentRef
     * @return
     */
    public static List<OdiLevel> getValidParentLevel(OdiParentRef parentRef) {
        List<OdiLevel> result = parentRef.getLevel().getDimension().getLevelsOrderedByPosition();
        // A level cannot reference itself as a parent.
        result.remove(parentRef.getLevel());
        // Remove parent levels for park referenes of the same level.
        List<OdiParentRef> parentRefs = parentRef.getLevel().getParentRefs();
        // Each parent level may be referenced by only one parent ref of a level, so levels already
        // used by its other refs are removed. The level of this ref is kept.
        for (OdiParentRef pRef : parentRefs) {
            if (!pRef.equals(parentRef)) {
                result.remove(pRef.getReferencedParentLevel());
            }
        }
        return result;
    }

    /**
     * 
     * @param refMember
     * @return
     */
    public static List<OdiColumn> getValidBoundColumn(OdiRefMember refMember) {
        // Use referenced parent level's column as the values
        OdiLevel level = refMember.getParentRef().getLevel();
        OdiDataStore boundTable = level.getBoundDataStore();
        if (boundTable != null) {
            // These columns come from the child level, the one owning the parent ref, and not from
            // the referenced parent level. No columns are excluded here, and the list is not
            // sorted.
            List<OdiColumn> result = boundTable.getColumns();
            result.add(null);
            return result;
        } else {
            return new ArrayList<OdiColumn>();
        }        
    }

    /**
     * 
     * @param refMember
     * @return
     */
    public static List<OdiColumn> getValidBoundErrorColumn(OdiRefMember refMember) {
        // User child levels' bound error table
        OdiLevel level = refMember.getParentRef().getLevel();
        OdiDataStore errorTable = level.getBoundErrorDataStore();
        if (errorTable != null) {
            List<OdiColumn> result = errorTable.getColumns();
            result.add(null);
            return result;
        } else {
            return new ArrayList<OdiColumn>();
        }        
    }  
    
    /**
     *
     * @param refMember
     * @return
     */
    public static List<OdiColumn> getValidBoundStagingColumn(OdiRefMember refMember) {
        // Use child levels' bound staging table
        OdiLevel level = refMember.getParentRef().getLevel();
        OdiDataStore stagingTable = level.getBoundStagingDataStore();
        if (stagingTable != null) {
            List<OdiColumn> result = stagingTable.getColumns();
            result.add(null);
            return result;
        } else {
            return new ArrayList<OdiColumn>();
        }        
        
    }

    /**
     * 
     * @param hierMem
     * @return 
     */
    public static List<OdiLevel> getValidLevel(OdiHierarchyMember hierMem) {        
        OdiDimension dim = hierMem.getHierarchy().getDimension();
        List<OdiLevel> result = dim.getLevelsOrderedByPosition();

        // One level can only associated with one hierarchy member        
        OdiHierarchy hier = hierMem.getHierarchy();
        // Levels used by the other members of the same hierarchy are removed. A member with no
        // level removes nothing.
        for (OdiHierarchyMember hm : hier.getHierarchyMembers()) {
            if (hm.equals(hierMem)) {
                // The member's related level shall be included
                continue;
            }
            OdiLevel hmLevel = hm.getLevel();
            if (hmLevel != null) {
                result.remove(hmLevel);
            }
        }        
        return result;
    }

    /**
     * 
     * @param hierMem
     * @return
     */
    public static List<OdiParentRef> getValidParentRef(OdiHierarchyMember hierMem) {
        OdiLevel hmLevel = hierMem.getLevel();
        if(hmLevel == null){
            return new ArrayList<OdiParentRef>();
        }
        return hmLevel.getParentRefs();
    }

    /**
     * 
     * @param skipLevel
     * @return
     */
    public static List<OdiParentRef> getValidParentRef(OdiSkipLevel skipLevel) {
        OdiHierarchyMember hm = skipLevel.getHierarchyMember();
        OdiLevel hmLevel = hm.getLevel();
        if(hmLevel == null){
            return new ArrayList<OdiParentRef>();
        }

        //exclude HIERARCHY MEMBER's refs:
        List<OdiParentRef> result = hm.getLevel().getParentRefs();
        OdiParentRef hmParentRef = hm.getParentRef();
        if (hmParentRef != null) {
            // The hierarchy member's own parent ref cannot also be chosen for one of its skip
            // levels.
            result.remove(hmParentRef);
        }
        
        // exclude selected refs of the other skip levels
        List<OdiSkipLevel> skipLevels = hm.getSkipLevels();
        for (OdiSkipLevel tSkipLevel : skipLevels) {
            // Refs chosen by the other skip levels are removed, so each ref is used at most once
            // per member. Skip levels with no ref are ignored.
            if (!tSkipLevel.equals(skipLevel) &&  tSkipLevel.getParentRef() != null) {
                result.remove(tSkipLevel.getParentRef());
            }
        }        
        return result;
    }

    /**
     * Bound table is only enabled if the dimension is star schema
     * @param dim
     * @return
     */
    public static boolean isBoundTableEnabled(OdiDimension dim) {
        // This check covers star-schema dimensions, while the level overload below checks for
        // snowflake. The two are meant to be used at different scopes.
        return OdiDimension.ImplementationType.STAR.equals(dim.getImplementationType());
    }

    /**
     * Bound Error table is only enabled if the dimension is star schema
     * @param dim
     * @return
     */
    public static boolean isBoundErrorTableEnabled(OdiDimension dim) {
        return isBoundTableEnabled(dim);
    }
    

    /**
     * Bound table is only enabled if the dimension is snow flake schema
     * @param level
     * @return
     */
    public static boolean isBoundTableEnabled(OdiLevel level) {
        // This returns true only when the level's dimension is a snowflake.
        return OdiDimension.ImplementationType.SNOWFLAKE.equals(level.getDimension().getImplementationType());
    }


    /**
     * Bound Error table is only enabled if the dimension is snow flake schema
     * @param level
     * @return
     */
    public static boolean isBoundErrorTableEnabled(OdiLevel level) {
        return isBoundTableEnabled(level);
    }

    /**
     * 
     * @param refMember
     * @return
     */
    public static String generateRefMemberColumnName(OdiRefMember refMember) {
        // An example name is REF1_SKEY when the member refers to the parent's surrogate key, and
        // REF1_CODE when it uses a natural key member whose attribute is CODE. A key member with
        // no level attribute throws a NullPointerException here.
        return refMember.getParentRef().getName()+
                (refMember.getNaturalKeyMember() == null ? 
                        "_SKEY" : 
                        "_" + refMember.getNaturalKeyMember().getLevelAttribute().getName());
    }

    /**
     * Set the bound column for a level attribute, and sync up its data type and length.
     * @param levelAttribute
     * @param column
     * @param instance
     */
    public static void setBoundColumn(OdiLevelAttribute levelAttribute, OdiColumn column, OdiInstance instance){
        // The bound column is set before the null check, so passing null unbinds the attribute
        // while leaving its type, size, error column and staging column unchanged.
        levelAttribute.setBoundColumn(column);
        if(column!=null){
            OdiTechnology genericTecho = getGenericTechnology(instance.getTransactionalEntityManager());
            OdiDataType dataType = column.getDataType();
            if(dataType!=null){
                // The column's type is converted to GENERIC_SQL, which keeps the rule that level
                // attributes hold generic types. The size is copied only when the column has a
                // length, and the scale is never copied.
                levelAttribute.setDataType(dataType.getConvertedDataType(genericTecho));
            }
            Integer len = column.getLength();
            if(len!=null){
                levelAttribute.setSize(len);
            }
            
            String columnName = column.getName();
            OdiDataStore errorTable = levelAttribute.getLevel().getBoundErrorDataStore();
            if(errorTable!=null){
                // The error and staging columns are matched by the same name as the bound column.
                // Each is set only when the getValidBound* lists allow it, which means no other
                // attribute of the level already uses it. Otherwise the old binding stays.
                OdiColumn errorColumn = errorTable.getColumn(columnName);
                List<OdiColumn> validBoundErrorClumns = getValidBoundErrorColumn(levelAttribute);
                if(errorColumn!=null && validBoundErrorClumns!=null && validBoundErrorClumns.contains(errorColumn)){
                    levelAttribute.setBoundErrorColumn(errorColumn);
                }
            }
            
            OdiDataStore stageTable = levelAttribute.getLevel().getBoundStagingDataStore();
            if(stageTable!=null){
                OdiColumn stageColumn = stageTable.getColumn(columnName);
                List<OdiColumn> validStagingClumns = getValidBoundStagingColumn(levelAttribute);
                if(stageColumn!=null && validStagingClumns!=null && validStagingClumns.contains(stageColumn)){
                    levelAttribute.setBoundStagingColumn(stageColumn);
                }
            }
            
        }
    }

    /**
     * Generate the fully qualified name of the bound column of the parent keyattribute:
     *
     * 1) If the RefMember is based on a level key member, then the bound column of the
     * related level attribute
     *
     * 2) If the RefMember is based on the parent surrogate key, then the bound column
     * of the surrogate key of the parent level
     * @param refMember
     * @return
     */
    public static String getParentKeyAttributeName(OdiRefMember refMember) {
        String result = null;
        OdiLevelAttribute levelAttr = null;

        OdiNaturalKeyMember keyMember = refMember.getNaturalKeyMember();
        if (keyMember != null) {
            levelAttr = keyMember.getLevelAttribute();
        } else {
            // When there is no natural key member, the ref points at the parent's surrogate key.
            // Both the referenced level and its surrogate key may be absent, and in that case the
            // method returns null.
            OdiLevel parentLevel = refMember.getParentRef().getReferencedParentLevel();
            if (parentLevel != null) {
                levelAttr = parentLevel.getSurrogateKeyAttribute();
            }
        }
        if (levelAttr != null) {
            OdiColumn boundColumn = levelAttr.getBoundColumn();
            if (boundColumn != null) {
                // The result has the form "DATASTORE.COLUMN", for example "DIM_CITY.CITY_ID".
                result = boundColumn.getDataStore().getName() + "." + boundColumn.getName();
            
                // if the key level attribute is in the current level that is in star schema model 
                // and the key level attribute has bound column then set the bound column for refmember
                if(levelAttr.getLevel().getDimension().getImplementationType()==
                    OdiDimension.ImplementationType.STAR){
                    setDefaultBoundColumns(levelAttr,refMember);                                    
                }
            }
        }
        return result;
    }

    // Copies the key attribute's bindings onto the ref member. Only non-null bindings are copied,
    // so existing ref bindings are never cleared.
    public static void setDefaultBoundColumns(OdiLevelAttribute levelAttr, OdiRefMember refMember) {
        if(levelAttr.getBoundColumn()!=null){
            refMember.setBoundColumn(levelAttr.getBoundColumn());
        }
        if(levelAttr.getBoundErrorColumn()!=null){
            refMember.setBoundErrorColumn(levelAttr.getBoundErrorColumn());
        }    
        if(levelAttr.getBoundStagingColumn()!=null){
            // The staging column is looked up by name in the child level's staging table, because
            // the attribute's own staging column may belong to a different datastore. When no
            // column has that name, nothing is set.
            String boundName = levelAttr.getBoundStagingColumn().getName();
            OdiDataStore stagingDS = refMember.getParentRef().getLevel().getBoundStagingDataStore();
            if(stagingDS!=null){
                OdiColumn stagingColumn = stagingDS.getColumn(boundName);
                if(stagingColumn!=null){
                    refMember.setBoundStagingColumn(stagingColumn);
                }
            }
        }
    }

    /**
     * Check within the ref member parent key id part is checked.
     * @param refMember
     * @return
     */
    public static boolean isRefMemberKeyAttributeEnabled(OdiRefMember refMember) {

        // Currently disabled
        return false;
    }

    /**
    *
    * @param level
    */
    public static void resetBoundColumnForAttributesAndParentRefs(OdiLevel level) {
       // This clears the bound columns of both the attributes and the members of every parent ref.
       // The error and staging bindings are left as they are; separate methods clear those.
       for (OdiLevelAttribute attr : level.getLevelAttributes()) {
           attr.setBoundColumn(null);
       }
       for (OdiParentRef ref : level.getParentRefs()) {
           for (OdiRefMember member : ref.getRefMembers()) {
               member.setBoundColumn(null);
           }
       }            

    }

    /**
    *
    * @param level
    */
    public static void resetBoundErrColumnForAttributesAndParentRefs(OdiLevel level) {
       for (OdiLevelAttribute attr : level.getLevelAttributes()) {
           attr.setBoundErrorColumn(null);
       }
       for (OdiParentRef ref : level.getParentRefs()) {
           for (OdiRefMember member : ref.getRefMembers()) {
               member.setBoundErrorColumn(null);
           }
       }            
    }

    /**
    *
    * @param level
    */
    public static void resetBoundStagingColumnForAttributesAndParentRefs(OdiLevel level) {
       for (OdiLevelAttribute attr : level.getLevelAttributes()) {
           attr.setBoundStagingColumn(null);
       }
       for (OdiParentRef ref : level.getParentRefs()) {
           for (OdiRefMember member : ref.getRefMembers()) {
               member.setBoundStagingColumn(null);
           }
       }            
    }
}
