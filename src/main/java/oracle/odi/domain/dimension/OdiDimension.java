/*
 * Models one dimension of a dimensional model: its owned levels and hierarchies, orphan-row
 * options, and lazily held links to a bound data store, error data store and sequence. Levels and
 * hierarchies carry integer positions; add methods give max+1, and move and remove methods
 * renumber them from 0. Parent refs between levels form a graph that the inner LevelTopoSort
 * orders from bottom to top, raising a validation record and exception on a cycle. Rebinding a
 * data store on a STAR dimension resets bound columns on every level through DimensionHelper, and
 * flex field values go through a manager backed by this entity's overridden-value collection.
 */
package oracle.odi.domain.dimension;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import oracle.odi.core.service.dimension.DimensionHelper;
import oracle.odi.domain.IRepositoryEntity;
import oracle.odi.domain.IWorkDevelopmentOdiEntity;
import oracle.odi.domain.adapter.dimensional.IDimension;
import oracle.odi.domain.adapter.relational.ISequence;
import oracle.odi.domain.flexfields.FlexFieldValueManager;
import oracle.odi.domain.flexfields.IFlexFieldUser;
import oracle.odi.domain.flexfields.IFlexFieldValue;
import oracle.odi.domain.flexfields.IOverridenFlexFieldValue;
import oracle.odi.domain.flexfields.WorkFlexFieldValueManager;
import oracle.odi.domain.impexp.IExportable;
import oracle.odi.domain.model.OdiDataStore;
import oracle.odi.domain.project.OdiSequence;
import oracle.odi.domain.resources.Messages;
import oracle.odi.domain.support.AbstractOdiEntity;
import oracle.odi.domain.support.annotation.OdiEntity;
import oracle.odi.domain.support.annotation.OdiOneToManyMapping;
import oracle.odi.domain.support.annotation.OdiOneToOneMapping;
import oracle.odi.domain.topology.finder.IOdiFlexFieldFinder;
import oracle.odi.domain.util.Assert;
import oracle.odi.domain.validation.ValidationMessageHandle;
import oracle.odi.domain.validation.ValidationRecord;
import oracle.odi.impexp.smartie.ISmartExportable;
import oracle.odi.util.OdiFeatureSelector;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * First-class repository entity; IDimension is bound to the concrete level, hierarchy, data store
 * and sequence types used throughout this class.
 */
@OdiEntity(type = OdiEntity.EntityType.FIRST_CLASS)
public class OdiDimension extends AbstractOdiEntity implements IWorkDevelopmentOdiEntity, IDimension<OdiLevel, OdiHierarchy, OdiDataStore,OdiSequence>, IExportable, ISmartExportable, IFlexFieldUser
{

    /**
     * The implementation type for dimension. Possible values are STAR or SNOWFLAKE.
     *
     */
    public enum ImplementationType
    {
        /**
         * STAR is the default for implementationType, and only STAR makes setBoundDataStore and
         * setBoundErrorDataStore reset the levels' bound columns.
         */
        STAR, SNOWFLAKE
    };


    /**
     * The possible options for handling orphan rows.
     *
     */
    public enum OrphanRowOption
    {
        /**
         * Both invalidParentOption and nullParentOption start as NONE.
         */
        REJECT_ORPHAN, DEFAULT_PARENT, NONE
    };


    /**
     * The option used during orphan removal process. Determine how parent running rows (rows marked as 'N' in IS_CURRENT_IND attribute column)
     * are handled during orphan removal process.
     * <ul>
     * <li>{@code NO_MAINTENANCE} - The default option. Removes both current rows and running rows for orphan values.</li>
     * <li>{@code REJECT_REMOVAL} - If the parent row has children rows associated running rows this row is not removed and a rejection is marked on its
     * associated rows.</li>
     * </ul>
     */
    public enum OrphanRemovalOption
    {
        NO_MAINTENANCE, REJECT_REMOVAL
    };


    private String name;

    private String description;

    /**
     * Never assigned by this class, so getDimensionId and getInternalId return null until
     * something outside it sets the value.
     */
    private Number internalId;

    /**
     * Holds the owning model; read through getValue and cast, so it yields null when the dimension
     * was built with no model.
     */
    @OdiOneToOneMapping(targetClass = OdiDimensionalModel.class)
    private ValueHolderInterface dimensionalModel = new ValueHolder();

    private ImplementationType implementationType = ImplementationType.STAR;

    /**
     * Owned by this dimension and mapped back through each level's dimension field; the getters
     * hand out copies, so callers change it only through addLevel and removeLevel.
     */
    @OdiOneToManyMapping(owned = true, mappedBy = "dimension")
    private List<OdiLevel> levels = new ArrayList<OdiLevel>();

    @OdiOneToManyMapping(owned = true, mappedBy = "dimension")
    private List<OdiHierarchy> hierarchies = new ArrayList<OdiHierarchy>();

    /**
     * Only set and read here; dump prints these values and shows "null" if one was set to null.
     */
    private OrphanRowOption invalidParentOption = OrphanRowOption.NONE;
    private OrphanRowOption nullParentOption = OrphanRowOption.NONE;
    private OrphanRemovalOption orphanRemovalOption = OrphanRemovalOption.NO_MAINTENANCE;


    private String patternName; // the name of the pattern applied to this dimension
    

    /**
     * Checked only by setName; the public constructor assigns the name without this limit.
     */
    public static final int NAME_MAX_LENGTH = 400;

   /**
    * Not owned, so the dimension only references the data store; getBoundDataStore returns null
    * while the holder is empty.
    */
   @OdiOneToOneMapping(owned = false, targetClass = OdiDataStore.class)
   ValueHolderInterface boundDataStore = new ValueHolder();

   @OdiOneToOneMapping(owned = false, targetClass = OdiDataStore.class)
   ValueHolderInterface boundErrorDataStore = new ValueHolder();

   @OdiOneToOneMapping(owned = false, targetClass = OdiSequence.class)
   ValueHolderInterface boundSequence = new ValueHolder();

   /**
    * Backing store for overridden flex field values, exposed only to the manager below.
    */
   private Collection<IOverridenFlexFieldValue> overridenFlexFieldValues = new ArrayList<IOverridenFlexFieldValue>();

   /**
    * Anonymous subclass so the manager reads and writes this dimension's own
    * overridenFlexFieldValues collection.
    */
   private FlexFieldValueManager flexFieldValueManager = new WorkFlexFieldValueManager(this) {
       @Override
       protected Collection<IOverridenFlexFieldValue> getOverridenFlexFieldValues() { return overridenFlexFieldValues; }
   };


   /**
    * No-argument constructor leaving every field at its default and no model set.
    */
   private OdiDimension()
   {
   }
   
   /**
    * Standard constructor
    * @param dimModel Owning Dimensional Model
    */
   public OdiDimension(OdiDimensionalModel dimModel, String dimName)
   {
       // The name is stored without the checks in setName; the model is stored first so
       // getDimensionalModel already returns it when addDimension runs, and a null model skips
       // registration.
       name = dimName;
       dimensionalModel.setValue(dimModel);
       if (dimModel != null) {
           dimModel.addDimension(this);
       }
   }

   @Override
   public Serializable getInternalId()
   {
		// Same value as getDimensionId, returned as Serializable; null until assigned.
		return getDimensionId();
   }

   public Number getDimensionId()
   {
      return this.internalId;
   }

   @Override
   public IRepositoryEntity getSecurityContainer()
   {
       // Security checks are delegated to the owning dimensional model, which is null if none was
       // given.
       return getDimensionalModel();
   }

   @Override
   public OdiDimensionalModel getDimensionalModel()
   {
      return (OdiDimensionalModel) this.dimensionalModel.getValue();
   }
   
   @Override
   public String getName()
   {
      return name;
   }

   @Override
   public void setName(String dimName)
   {
       // Rejects null or blank names and names longer than 400 characters; a failing check leaves
       // the old name in place.
       Assert.hasText(dimName, "dimName");
       Assert.isTrue(dimName.length() <= NAME_MAX_LENGTH, Messages.ERR_GENERAL_PARAMETER_MUST_NOT_EXCEED_MAX_LENGTH, new Object[]{"dimName", Integer.valueOf(NAME_MAX_LENGTH)});
       
       name = dimName;
   }

   @Override
   public void setDescription(String desc)
   {
      this.description = desc; //setter
   }

   @Override
   public String getDescription()
   {
      return description;  //getter
   }

   @Override
   public String getPatternName()
   {
      return this.patternName;
   }

   public void setPatternName(String pName)
   {
      this.patternName = pName;
   }

   @Override
   public ImplementationType getImplementationType()
   {
      return this.implementationType; //getter
   }

   public void setImplementationType(ImplementationType type)
   {
      this.implementationType = type; //setter
   }

   @Override
   public void setImplementationType(Enum type)
   {
       // The cast throws ClassCastException for any enum other than ImplementationType; null
       // passes through and clears the type.
       this.setImplementationType((ImplementationType)type);
   }
   
   @Override
   public List<OdiLevel> getLevelsOrderedByPosition()
   {
      // Copies the list before sorting so the entity's own list order is untouched;
      // Collections.sort is stable, so levels with equal positions keep their list order.
      List<OdiLevel> result = new ArrayList<OdiLevel>();
      result.addAll(this.levels);
      Collections.sort(result, new Comparator<OdiLevel>()
      {

         @Override
         public int compare(OdiLevel o1, OdiLevel o2)
         {
            return Integer.valueOf(o1.getPosition()).compareTo(o2.getPosition());
         }
      });
      return result;
   }

   @Override
   public List<OdiLevel> getLevels()
   {
      // Returns a copy in insertion order; changing it does not change the dimension.
      List<OdiLevel> result = new ArrayList<OdiLevel>();
      result.addAll(this.levels);
      return result;
   }

   // Topologically sort levels.
   // If a cycle is encountered or an edge points outside the dimension,
   // report the bad edge as a validation error.
   // Treat a dimension as if it were a graph with a node for each level
   // and an edge for each parentref.
   //
   // toplogical sort algorithm:
   // L <- Empty list that will contain the sorted nodes
   // S <- Set of all nodes with no incoming edge
   // while S is non-empty do
   //
   //    remove a node n from S
   //    add n to tail of L
   //    for each node m with an edge e from n to m do
   //
   //       remove edge e from the graph
   //       if m has no other incoming edges then insert m into S
   //    if graph has edges then
   //       throw an exception.  Some sort of cycle
   // return L;
   protected List<OdiParentRef> getAllParentRefs()
   {
       // Collects every level's parent refs in level-list order; each ref is an edge from its
       // child level to its referenced parent level.
       List<OdiParentRef> result = new ArrayList<OdiParentRef>();
       for (OdiLevel lev : this.levels) {
            result.addAll(lev.getParentRefs());
       }
       return result;
   }

    /**
     * Holds one run of the topological sort; init adds to the maps on every call, so
     * internalGetOrderedLevels and getLevelsOrderedForLoading each build a new instance.
     */
    private class LevelTopoSort
    {
        /**
         * In-edges are keyed by parent level, out-edges by child level; LinkedHashMap keeps
         * iteration in the order refs were found, so results are repeatable.
         */
        Map<OdiLevel, List<OdiParentRef>> inEdgesMap = new LinkedHashMap<OdiLevel, List<OdiParentRef>>();
        Map<OdiLevel, List<OdiParentRef>> outEdgesMap = new LinkedHashMap<OdiLevel, List<OdiParentRef>>();

        private void init()
        {
            List<OdiParentRef> allParentRefs = getAllParentRefs();
            for(OdiParentRef pRef : allParentRefs) {
                OdiLevel childLevel = pRef.getLevel();
                // A parent level gets an in-edge entry even if it has no parent refs of its own,
                // and the same holds for out-edge entries on child levels.
                OdiLevel parentLevel = pRef.getReferencedParentLevel();
                // make sure that inEdges includes edges for nodes that have inEdges,
                // but no out
                List<OdiParentRef> inEdges = inEdgesMap.get(parentLevel);
                if (inEdges == null) {
                    inEdges = new ArrayList<OdiParentRef>();
                    inEdgesMap.put(parentLevel, inEdges);
                }
                inEdges.add(pRef);
                // make sure that outEdges includes edges for nodes that have no inEdges,
                // but have an out
                List<OdiParentRef> outEdges = outEdgesMap.get(childLevel);
                if (outEdges == null) {
                    outEdges = new ArrayList<OdiParentRef>();
                    outEdgesMap.put(childLevel, outEdges);
                }
                outEdges.add(pRef);
            }
        }
        /**
         * A missing key gives a fresh empty list that is not stored, so a level with no in-edges
         * reads as empty without adding map entries.
         */
        private List<OdiParentRef> getInEdges(OdiLevel level)
        {
            List<OdiParentRef> result = inEdgesMap.get(level);
            if (result == null) {
                result = new ArrayList<OdiParentRef>();
            }
            return result;
        }
        private List<OdiParentRef> getOutEdges(OdiLevel level)
        {
            List<OdiParentRef> result = outEdgesMap.get(level);
            if (result == null) {
                result = new ArrayList<OdiParentRef>();
            }
            return result;
        }
        /**
         * Removes by equality from the stored list; a level with no entry is ignored.
         */
        private void removeInEdge(OdiLevel lev, OdiParentRef pRef)
        {
            List<OdiParentRef> edges = inEdgesMap.get(lev);
            if (edges != null) {
                edges.remove(pRef);
            }
        }
        private void removeOutEdge(OdiLevel lev, OdiParentRef pRef)
        {
            List<OdiParentRef> edges = outEdgesMap.get(lev);
            if (edges != null) {
                edges.remove(pRef);
            }
        }

        /**
         * Edges point from child to parent, so levels that no other level names as parent start in
         * S and L comes out bottom to top; e.g. Day->Month->Year gives L = [Day, Month, Year].
         */
        private List<OdiLevel> getTopologicalSortedLevels(List<ValidationRecord> validationIssues)
        {
            this.init();

            OdiParentRef badParentRef = null;
            // LinkedHashSet makes the next pick the earliest inserted level, first in dimension
            // list order, then in the order parents become free.
            HashSet<OdiLevel> S = new LinkedHashSet<OdiLevel>();
            for (OdiLevel n : levels) {
                if (this.getInEdges(n).size() == 0) {
                    S.add(n);
                }
            }
            ArrayList<OdiLevel> L = new ArrayList<OdiLevel>();
            while(!S.isEmpty()) {
                OdiLevel n = S.iterator().next();
                S.remove(n);
                L.add(n);
                // getOutEdges returns the stored list here whenever n has edges, so it.remove
                // below deletes the edge from the graph itself.
                Iterator<OdiParentRef> it = this.getOutEdges(n).iterator();
                while(it.hasNext()) {
                    OdiParentRef e = it.next();
                    // m is the parent; it joins S only once every child edge into it has been
                    // removed, so a parent always follows all its children in L.
                    OdiLevel m = e.getReferencedParentLevel();
                    it.remove(); //= remove e from the graph
                    this.removeInEdge(m, e);
                    if (this.getInEdges(m).isEmpty()) {
                        S.add(m);
                    }
                }
            }
            // if some edges remain - cycle or a link to different dimension
            boolean cycle = false;
            // Any level of this dimension that still has in-edges was never freed, which happens
            // to every level on a cycle; e.g. A->B and B->A leave both with one in-edge.
            for (OdiLevel n: levels) {
                if (!this.getInEdges(n).isEmpty()) {
                    cycle = true;
                    badParentRef = this.getInEdges(n).get(0);
                    break;
                }
            }
            // The record names the first remaining edge of the first such level; it is added to
            // validationIssues when a list is given, and the RuntimeException is thrown in either
            // case, so no list is returned.
            if (cycle) {
                ValidationRecord validationErr = new ValidationRecord(OdiDimension.this, ValidationMessageHandle.DIMENSION_HIERARCHY_LEVEL_ORDERING_FAULT, badParentRef);
                if (validationIssues != null) {
                    validationIssues.add(validationErr);
                }
                throw new RuntimeException(validationErr.getLocalizedMessage(Locale.getDefault()));
            }
            return L;
        }

    }

    /**
     * Returns levels from bottom to top, or throws after adding a record to validationIssues when
     * a cycle remains.
     */
    private List<OdiLevel> internalGetOrderedLevels(List<ValidationRecord> validationIssues)
    {
        // perform topological sort
        LevelTopoSort lts = new LevelTopoSort();
        return lts.getTopologicalSortedLevels(validationIssues);
    }

    /**
     * Return a list of levels that have been topologically sorted for parent-child-relationship from top to bottom
     * @return the sorted levels, or the levels ordered by position if the sort reported issues
     */
    @Override
    public List<OdiLevel> getLevelsOrderedForLoading()
    {
        // The sort yields bottom-to-top order; reversing it gives top-to-bottom loading order,
        // e.g. [Year, Month, Day].
        LevelTopoSort lts = new LevelTopoSort();
        List<ValidationRecord> issueList = new ArrayList<ValidationRecord>();
        List<OdiLevel> result = lts.getTopologicalSortedLevels(issueList);
        Collections.reverse(result);
        if (issueList.size() == 0) {
          return result;  // topologically sorted result has no issues, return it.
        }
        else {  // topological sort failed, return levels ordered by position
          return getLevelsOrderedByPosition();
        }
    }
    /**
     * True when the sort finishes without adding a record; the sort's RuntimeException is not
     * caught here and reaches the caller.
     */
    public boolean validateHierarchies()
    {
        List<ValidationRecord> validationErrs = new ArrayList<ValidationRecord>();
        this.internalGetOrderedLevels(validationErrs);
        if (validationErrs.size() > 0) {
            return false;
        }
        return true;
    }

    /**
     * The level must already report this dimension as its own, so it has to be built against this
     * dimension before being added.
     */
    public void addLevel(OdiLevel level)
    {
       if (!this.equals(level.getDimension()))
       {
          throw new IllegalArgumentException("Cannot add a level from a different dimension to this dimension.");
       }

       this.levels.add(level); //add
       level.setDimension(this);  //setDimension
       // Appends the level after the highest position now in use.
       level.setPosition(this.getNextLevelPosition());
    }

    /**
     * Returns one more than the highest position, or 0 when there are no levels; positions 0 and 2
     * give 3, so gaps are not filled.
     */
    private int getNextLevelPosition()
    {

      int result = 0;
      for (OdiLevel lev : this.levels)
      {
         if (lev.getPosition() >= result)
         {
            result = lev.getPosition() + 1;
         }
      }
      return result;
   }

    /**
     * Drops hierarchy members that use the level and the level's own parent refs before removing
     * the level, then closes the gap in positions.
     */
    @Override
    public void removeLevel(OdiLevel lev)
    {
        // Remove level from hierarchies
        for (OdiHierarchy hier : this.hierarchies) {
            for (OdiHierarchyMember hierMember : hier.getHierarchyMembersOrderedByPosition()) {
                if (hierMember.getLevel().equals(lev)) {
                   hier.removeHierarchyMember(hierMember);
                }
            }
        }
        // Remove level from parent refs
        List<OdiParentRef> parentRefs = lev.getParentRefs();
        for(OdiParentRef parentRef: parentRefs) {
            lev.removeParentRef(parentRef);
        }
        // Finally remove level from dimension level list
        this.levels.remove(lev);
        // Needed because removal leaves a gap, e.g. positions 0,1,2 minus 1 leave 0,2, which
        // become 0,1.
        renumberLevels();
    }

    /**
     * Keeps relative order and reassigns positions from 0, e.g. 0,2,5 become 0,1,2.
     */
    private void renumberLevels()
    {
        List<OdiLevel> levels = getLevelsOrderedByPosition();
        int levIndex = 0;
        for(OdiLevel lev: levels) {
            lev.setPosition(levIndex++);
        }
    }

    /**
     * Rebuilds the order with level left out of its old slot and placed right after the level
     * whose name matches baseLevel, or first when baseLevel is null; e.g. A,B,C with A after C
     * gives B,C,A.
     */
    @Override
    public void moveLevelAfter(OdiLevel level, OdiLevel baseLevel)
    {
        List<OdiLevel> levels = getLevelsOrderedByPosition();
        List<OdiLevel> levels2 = new ArrayList<OdiLevel>();
        
        if(baseLevel == null) {
        		levels2.add(level);
        }
        String baseLevelName = baseLevel ==null ? "" : baseLevel.getName(); 
        for(OdiLevel lev: levels) {
            if(!lev.equals(level)) {
                levels2.add(lev);
            }
            // Matching is by name; if no level has baseLevel's name, level is not placed in the
            // new order and keeps its old position while the others are renumbered.
            if(lev.getName().equals(baseLevelName)) {
                levels2.add(level);
            }
        }
        // Renumber positions
        int levIndex = 0;
        // Positions in the new order become 0, 1, 2, and so on, replacing the old ones.
        for(OdiLevel lev: levels2) {
            lev.setPosition(levIndex++);
        }
    }

   @Override
   public OdiLevel findLevel(String levelName)
   {
      // Exact, case-sensitive name match returning the first hit in list order; a null levelName
      // throws NullPointerException.
      for (OdiLevel lev : this.levels)
      {
         if (levelName.equals(lev.getName()))
         {
            return lev;
         }
      }


      return null;
   }


   @Override
   public List<OdiHierarchy> getHierarchies()
   {
      // Copy in insertion order; changes to it do not reach the dimension.
      List<OdiHierarchy> result = new ArrayList<OdiHierarchy>();

      result.addAll(this.hierarchies);
      return result;
   }

   @Override
   public List<OdiHierarchy> getOrderedHierarchies()
   {
      // Stable sort by position over a copy, like getLevelsOrderedByPosition.
      List<OdiHierarchy> result = new ArrayList<OdiHierarchy>();
      result.addAll(this.hierarchies);
      Collections.sort(result, new Comparator<OdiHierarchy>()
      {

         @Override
         public int compare(OdiHierarchy o1, OdiHierarchy o2)
         {
            return Integer.valueOf(o1.getPosition()).compareTo(o2.getPosition());
         }
      });
      return result;
   }

   /**
    * The hierarchy must report this dimension; a second hierarchy with an existing name is
    * silently ignored, and a new one is appended at max position + 1.
    */
   public void addHierarchy(OdiHierarchy hier)
   {
      if (!this.equals(hier.getDimension()))
      {
         throw new IllegalArgumentException("Cannot add a hierarchy from a different dimension.");
      }

      if (findHierarchy(hier.getName()) != null)
      { // no duplicates
         return;
      }

      this.hierarchies.add(hier); //add
      hier.setDimension(this);
      hier.setPosition(this.getNextHierarchyPosition());
   }

   /**
    * Returns one more than the highest hierarchy position, or 0 when there are none.
    */
   private int getNextHierarchyPosition()
   {
      int result = 0;
      for (OdiHierarchy hier : this.hierarchies)
      {
         if (hier.getPosition() >= result)
         {
            result = hier.getPosition() + 1;
         }
      }
      return result;
   }

   /**
    * Same reordering as moveLevelAfter: hier goes first when baseHier is null, otherwise right
    * after the hierarchy whose name matches baseHier, and all positions are renumbered from 0.
    */
   @Override
   public void moveHierarchyAfter(OdiHierarchy hier, OdiHierarchy baseHier)
   {
      List<OdiHierarchy> hiers = getOrderedHierarchies();
      List<OdiHierarchy> hiers2 = new ArrayList<OdiHierarchy>();
      
      if(baseHier == null) {
      		hiers2.add(hier);
      }
      String baseLevelName = baseHier ==null ? "" : baseHier.getName(); 
      for (OdiHierarchy h : hiers)
      {
         if (!h.equals(hier))
         {
            hiers2.add(h);
         }
         if (h.getName().equals(baseLevelName))
         {
            hiers2.add(hier);
         }
      }
      // Renumber positions
      int levIndex = 0;
      for (OdiHierarchy h : hiers2)
      {
         h.setPosition(levIndex++);
      }
   }
   
   /**
    * Removes the hierarchy's members first, then the hierarchy, then closes the gap in positions.
    */
   @Override
   public void removeHierarchy(OdiHierarchy hier)
   {
       // Remove all members from hierarchies
       for(OdiHierarchyMember member : hier.getHierarchyMembersOrderedByPosition()) {
           hier.removeHierarchyMember(member);
       }
       // Remove hierarchy from the collection of dimension hierarchies
       hierarchies.remove(hier);
       renumberHierarchies();
   }

   /**
    * Positions are reassigned from 0 in their current position order, so relative order is
    * kept.
    */
   private void renumberHierarchies()
   {
       List<OdiHierarchy> hiers = getOrderedHierarchies();
       int hierIndex = 0;
       for(OdiHierarchy hier: hiers) {
           hier.setPosition(hierIndex++);
       }
   }

   @Override
   public OdiHierarchy findHierarchy(String hierName)
   {
      // First exact name match in list order, or null; a null hierName throws
      // NullPointerException.
      for (OdiHierarchy hier : this.hierarchies)
      {
         if (hierName.equals(hier.getName()))
         {
            return hier;
         }
      }


      return null;
   }

   public void setInvalidParentOption(OrphanRowOption option)
   {
      invalidParentOption = option; //setter
   }

   /**
    * The cast throws ClassCastException for any enum other than OrphanRowOption.
    */
   @Override
   public void setInvalidParentOption(Enum option)
   {
       this.setInvalidParentOption((OrphanRowOption)option);
   }

   @Override
   public OrphanRowOption getInvalidParentOption()
   {
      return invalidParentOption; //getter
   }

   public void setNullParentOption(OrphanRowOption option)
   {
      nullParentOption = option;  //setter
   }

    /**
     * Same cast rule as setInvalidParentOption(Enum).
     */
    @Override
    public void setNullParentOption(Enum option) {

        this.setNullParentOption((OrphanRowOption)option);
    }

    @Override
    public OrphanRowOption getNullParentOption()
   {
      return nullParentOption; //getter
   }

   @Override
   public OdiDataStore getBoundDataStore()
   {
      // Null while no data store is bound.
      return (OdiDataStore) boundDataStore.getValue();
   }

   @Override
   public OdiDataStore getBoundErrorDataStore()
   {
      return (OdiDataStore) boundErrorDataStore.getValue();
   }

   /**
    * Does nothing when both old and new are null or both have equal data store IDs; otherwise
    * binds ds, and for STAR resets bound columns on each level's attributes and parent refs.
    */
   @Override
   public void setBoundDataStore(OdiDataStore ds)
   {
      OdiDataStore currentDs =  getBoundDataStore();
      if (ds == null) {
         if (currentDs == null) {
            return;
         }
      } else {
         if (currentDs != null && currentDs.getDataStoreId().equals(ds.getDataStoreId())) {
            return;
         }
      }

      this.boundDataStore.setValue(ds);
      // SNOWFLAKE dimensions keep their level column bindings when the data store changes.
      if (this.implementationType == ImplementationType.STAR) {
         for (OdiLevel level : getLevels()) {
            DimensionHelper.resetBoundColumnForAttributesAndParentRefs(level);
         }
      }
   }


   /**
    * Same no-op and reset rules as setBoundDataStore, applied to the error data store and the
    * levels' error columns.
    */
   @Override
   public void setBoundErrorDataStore(OdiDataStore ds)
   {
      OdiDataStore currentDs =  getBoundErrorDataStore();
      if (ds == null) {
         if (currentDs == null) {
            return;
         }  
      } else {
          if (currentDs != null && currentDs.getDataStoreId().equals(ds.getDataStoreId())) {
            return;
         }
      }

      this.boundErrorDataStore.setValue(ds);
      if (this.implementationType == ImplementationType.STAR) {
         for (OdiLevel level : getLevels()) {
            DimensionHelper.resetBoundErrColumnForAttributesAndParentRefs(level);
         }
      }
   }

   /**
    * Replaces the sequence without any equality check or column reset; null clears it.
    */
   @Override
   public void setBoundSequence(OdiSequence seq)
   {
      this.boundSequence.setValue(seq);

   }

   @Override
   public ISequence getBoundSequence()
   {
      return (ISequence) boundSequence.getValue();
   }

   /**
    * Clears the default flag on every hierarchy, then sets it on h, so at most one hierarchy in
    * the list is marked; h is not checked for membership, and a null h throws NullPointerException
    * after the flags are cleared.
    */
   @Override
   public void setDefaultHierarchy(OdiHierarchy h)
   {
      for (OdiHierarchy hier : this.hierarchies)
      {
         if (hier.isDefaultHierarchy())
         {
            hier.internalSetIsDefaultHierarchy(false);
         }
      }
      h.internalSetIsDefaultHierarchy(true);
   }

   @Override
   public OdiHierarchy getDefaultHierarchy()
   {
      // Returns the first flagged hierarchy in list order, or null when none is flagged.
      for (OdiHierarchy hier : this.hierarchies)
      {
         if (hier.isDefaultHierarchy())
         {
            return hier;
         }
      }
      return null;
   }
   
   //<editor-fold defaultstate="collapsed" desc=" Dump ">
    protected static String mDumpIndent         = "";

    protected static void incIndent() { mDumpIndent += "\t"; }
    /**
     * Removes one trailing tab and leaves an empty indent unchanged.
     */
    protected static void decIndent() {
        if (mDumpIndent.length() < 1) {return;}
        mDumpIndent = mDumpIndent.substring(0, mDumpIndent.length()-1);
    }
    
	/**
	 * Writes the header, indents one tab, dumps levels and hierarchies in position order, then the
	 * options, and restores the indent so callers see it unchanged.
	 */
	public void dump(StringBuffer buffer)
	{
        buffer.append(mDumpIndent + "Dimension " + getName() + "\n");
        incIndent();

        buffer.append(mDumpIndent + "Implementation type: " + this.getImplementationType().toString() + "\n");
        // Null description, bound tables and sequence print as empty text rather than "null".
        buffer.append(mDumpIndent + "Description: " + (this.getDescription()==null ? "" : this.getDescription()) + "\n");
        buffer.append(mDumpIndent + "Bound table: " + (this.getBoundDataStore()==null ? "" : this.getBoundDataStore().getQualifiedName()) + "\n");
        buffer.append(mDumpIndent + "Bound error table: " + (this.getBoundErrorDataStore()==null ? "" : this.getBoundErrorDataStore().getQualifiedName()) + "\n");
        buffer.append(mDumpIndent + "Bound sequence: " + (this.getBoundSequence()==null? "" : this.getBoundSequence().getQualifiedName()) + "\n");

		for (OdiLevel level: getLevelsOrderedByPosition())
		{
			level.dump(buffer);
		}
		for (OdiHierarchy hier: this.getOrderedHierarchies())
		{
			hier.dump(buffer);
		}

	    buffer.append(mDumpIndent + "Invalid Parent Option: " + (invalidParentOption==null ? "null" : invalidParentOption.toString()) + "\n");
	    buffer.append(mDumpIndent + "Null Parent Option: " + (nullParentOption==null ? "null" : nullParentOption.toString()) + "\n");
	    buffer.append(mDumpIndent + "Orphan Removal Option: " + (orphanRemovalOption==null ? "null" : orphanRemovalOption.toString()) + "\n");

		decIndent();
	}
	//</editor-fold>

   @Override
   public String getDomainInterfaceType()
   {
      // Reports the IDimension interface name, not this implementation class.
      return IDimension.class.getName();
   }

    @Override
    public String getQualifiedName() {
        // Model code and dimension name joined by a dot; needs a non-null owning model.
        return this.getDimensionalModel().getModelCode() + "." + this.getName();
    }

   /**
    * Runs the full validator on each call; nothing is cached.
    */
   public List<ValidationRecord> validate()
   {
      return OdiDimensionValidator.validate(this);
   }

    @Override
    public boolean hasValidationError() {

         // Runs a full validation and stops at the first ERROR record.
         for (ValidationRecord vr : this.validate()) {
             if (vr.getValidationRecordType() == ValidationRecord.Type.ERROR)
                 return true;
         }

         return false;
    }

    @Override
    public boolean hasValidationWarning() {
        // Runs a separate full validation and stops at the first WARNING record.
        for (ValidationRecord vr : this.validate()) {
             if (vr.getValidationRecordType() == ValidationRecord.Type.WARNING)
                 return true;
         }

         return false;
    }

    @Override
    public Collection<IFlexFieldValue> getFlexFieldsValues() {

        return this.flexFieldValueManager.getFlexFieldValues();
    }


    @Override
    public void initFlexFields(IOdiFlexFieldFinder pOdiFlexFieldFinder) {

        this.flexFieldValueManager.initFlexFields(pOdiFlexFieldFinder);
    }

    @Override
    public boolean isOrphanEnabled()
    {
        // Returns a global feature flag, so every dimension gives the same answer.
        return OdiFeatureSelector.ENABLE_DIMCUBE_FEATURE;
    }
    
}
