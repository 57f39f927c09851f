/*
 * Wraps an OdiDimension so it can be used through the IDimension interface, forwarding nearly
 * every call to the wrapped dimension and casting interface-typed arguments back to their Odi
 * domain classes. A static map keyed by the dimension's global id lets
 * findOrCreateDimensionAdapter return one shared adapter per dimension id. The inner
 * OdiLevelAdapter does the same for an OdiLevel and borrows the enclosing adapter's OdiAdapter,
 * both as its reported owner and when converting lists of parent refs, level attributes and
 * natural key members through convertList. getDimensionalModel and getDescription return null
 * instead of forwarding.
 */
package oracle.odi.adapter;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oracle.odi.domain.adapter.AdapterBase;
import oracle.odi.domain.adapter.dimensional.IDimension;
import oracle.odi.domain.adapter.dimensional.IDimensionalModel;
import oracle.odi.domain.adapter.dimensional.IHierarchy;
import oracle.odi.domain.adapter.dimensional.ILevel;
import oracle.odi.domain.adapter.dimensional.ILevelAttribute;
import oracle.odi.domain.adapter.dimensional.INaturalKeyMember;
import oracle.odi.domain.adapter.dimensional.IParentRef;
import oracle.odi.domain.adapter.relational.IDataStore;
import oracle.odi.domain.adapter.relational.ISequence;
import oracle.odi.domain.dimension.OdiDimension;
import oracle.odi.domain.dimension.OdiHierarchy;
import oracle.odi.domain.dimension.OdiLevel;
import oracle.odi.domain.dimension.OdiLevelAttribute;
import oracle.odi.domain.dimension.OdiNaturalKeyMember;
import oracle.odi.domain.dimension.OdiParentRef;
import oracle.odi.domain.model.OdiDataStore;
import oracle.odi.domain.project.OdiSequence;

/**
 * Arguments typed as interfaces (ILevel, IHierarchy, IDataStore, ISequence, Enum) are cast to the
 * concrete Odi classes before forwarding, so passing any other implementation fails with a
 * ClassCastException rather than being converted.
 */
public class OdiDimensionAdapter extends OdiObjectAdapterBase implements IDimension
{
   /**
    * Static, so one map is shared by every adapter in the JVM; within this class entries are only
    * added, by findOrCreateDimensionAdapter, never removed. LinkedHashMap keeps entries in the
    * order they were first cached.
    */
   public static Map<String,OdiObjectAdapterBase> mDimensionObjectAdapterCache = new LinkedHashMap<String, OdiObjectAdapterBase>();

   private OdiDimension mDimension  = null;
   private OdiAdapter   mAdapter    = null;

   /**
    * The constructor does not register the new adapter in the cache, so building one directly
    * yields a wrapper separate from the one findOrCreateDimensionAdapter hands out for the same
    * dimension.
    */
   public OdiDimensionAdapter(OdiDimension dim, OdiAdapter adapter)
   {
      super("IDimension");
      mDimension = dim;
      mAdapter = adapter;
   }

   /**
    * Find or create the OdiDimensionAdapter for a specified dimension
    * @param dim the specified OdiDimension object
    */
   public static OdiDimensionAdapter findOrCreateDimensionAdapter(OdiDimension dim, OdiAdapter adapter)
   {
      // The cast assumes whatever is stored under this id is an OdiDimensionAdapter; another
      // OdiObjectAdapterBase stored under the same key in the public map would raise a
      // ClassCastException here. A null dim fails with a NullPointerException.
      OdiDimensionAdapter dimAdapter = (OdiDimensionAdapter) mDimensionObjectAdapterCache.get(dim.getGlobalId());
      // On a cache hit the adapter argument is ignored: calling first with a dimension of id "A"
      // and adapter X, then again with id "A" and adapter Y, returns the wrapper still bound to X.
      if (dimAdapter == null)
      {
         dimAdapter = new OdiDimensionAdapter(dim, adapter);
         mDimensionObjectAdapterCache.put(dim.getGlobalId(), dimAdapter);
      }

      return dimAdapter;
   }

   @Override
   public String getName()
   {
      return mDimension.getName();
   }

   @Override
   public String getQualifiedName()
   {
      return mDimension.getQualifiedName();
   }

   /**
    * This returns the dimension's own getGlobalId, so it equals the key this adapter is cached
    * under while that id does not change.
    */
   @Override
   public String getGlobalId()
   {
      return mDimension.getGlobalId();
   }

   @Override
   @Deprecated
   public Integer getNumericId()
   {
      return mDimension.getNumericId();
   }

   @Override
   public Number getBigNumericId()
   {
      return mDimension.getBigNumericId();
   }

   /**
    * Return the native object contained by this adapter
    *
    * @return The Object that contains the native model object.
    */
   @Override
   public Object getNativeModelObject()
   {
      return mDimension;
   }

   /**
    * Callers must be ready for null here even though the interface declares a model return.
    */
   @Override
   public IDimensionalModel getDimensionalModel()
   {
       // don't expose the Dimensional model
       return null;
   }

   @Override
   public void setName(String dimName)
   {
      mDimension.setName(dimName);
   }

   @Override
   public void setDescription(String desc)
   {
      mDimension.setDescription(desc);
   }

   @Override
   public String getDescription()
   {
       // the description is not exposed
       return null;
   }

   @Override
   public Enum getImplementationType()
   {
      return mDimension.getImplementationType();
   }

   @Override
   public void setImplementationType(Enum type)
   {
      mDimension.setImplementationType(type);
   }

   /**
    * The dimension's lists are returned as is, with no convertList step, unlike the list getters
    * of OdiLevelAdapter below.
    */
   @Override
   public List getLevels()
   {
       return mDimension.getLevels();
   }

   @Override
   public List getLevelsOrderedByPosition()
   {
       return mDimension.getLevelsOrderedByPosition();
   }

   @Override
   public List getLevelsOrderedForLoading()
   {
       return mDimension.getLevelsOrderedForLoading();
   }

   @Override
   public void removeLevel(ILevel lev)
   {
      mDimension.removeLevel((OdiLevel) lev);
   }

   @Override
   public void moveLevelAfter(ILevel level, ILevel baseLevel)
   {
      // A null base level passes through the cast unchanged and is handed to the dimension as
      // null.
      mDimension.moveLevelAfter((OdiLevel) level, (OdiLevel) baseLevel);
   }

   @Override
   public ILevel findLevel(String levelName)
   {
      return mDimension.findLevel(levelName);
   }

   @Override
   public List getOrderedHierarchies()
   {
      return mDimension.getOrderedHierarchies();
   }

   @Override
   public List getHierarchies()
   {
       return mDimension.getHierarchies();
   }

   @Override
   public void moveHierarchyAfter(IHierarchy hier, IHierarchy baseHier)
   {
      mDimension.moveHierarchyAfter((OdiHierarchy) hier, (OdiHierarchy) baseHier);
   }

   @Override
   public void removeHierarchy(IHierarchy hier)
   {
      mDimension.removeHierarchy((OdiHierarchy) hier);
   }

   @Override
   public IHierarchy findHierarchy(String hierName)
   {
      return mDimension.findHierarchy(hierName);
   }

   @Override
   public void setInvalidParentOption(Enum option)
   {
      // Only OdiDimension.OrphanRowOption values are accepted; an Enum of another type fails the
      // cast.
      mDimension.setInvalidParentOption((OdiDimension.OrphanRowOption) option);
   }

   @Override
   public Enum getInvalidParentOption()
   {
      return mDimension.getInvalidParentOption();
   }

   @Override
   public void setNullParentOption(Enum option)
   {
      mDimension.setNullParentOption((OdiDimension.OrphanRowOption) option);
   }

   @Override
   public Enum getNullParentOption()
   {
      return mDimension.getNullParentOption();
   }

   @Override
   public IDataStore getBoundDataStore()
   {
      return mDimension.getBoundDataStore();
   }

   @Override
   public IDataStore getBoundErrorDataStore()
   {
      return mDimension.getBoundErrorDataStore();
   }

   @Override
   public void setBoundDataStore(IDataStore ds)
   {
      // The data store must be an OdiDataStore; the error data store and sequence setters below
      // cast the same way.
      mDimension.setBoundDataStore((OdiDataStore) ds);
   }

   @Override
   public void setBoundErrorDataStore(IDataStore ds)
   {
      mDimension.setBoundErrorDataStore((OdiDataStore) ds);
   }

   @Override
   public void setBoundSequence(ISequence seq)
   {
      mDimension.setBoundSequence((OdiSequence) seq);
   }

   @Override
   public ISequence getBoundSequence()
   {
      return mDimension.getBoundSequence();
   }

   @Override
   public void setDefaultHierarchy(IHierarchy h)
   {
      mDimension.setDefaultHierarchy((OdiHierarchy) h);
   }

   @Override
   public IHierarchy getDefaultHierarchy()
   {
      return mDimension.getDefaultHierarchy();
   }

   @Override
   public OdiAdapter getAdapter()
   {
      return mAdapter;
   }

    
   /**
    * Returns the receiver itself, typed as the concrete adapter class rather than IDimension.
    */
   public OdiDimensionAdapter getDimensionAdapter()
   {
        return this;
   }

   /**
    * A non-static inner class, so each level adapter is tied to one enclosing OdiDimensionAdapter
    * and reads its mAdapter. Level adapters are not cached; each construction makes a fresh
    * wrapper around the given level.
    */
   public class OdiLevelAdapter extends OdiObjectAdapterBase implements ILevel
   {
      private OdiLevel mLevel;

      public OdiLevelAdapter(OdiLevel level)
      {
         super(LEVEL_TYPE);
         mLevel = level;
      }

      @Override public String getGlobalId() { return mLevel.getGlobalId(); }
      @Override @Deprecated public Integer getNumericId() { return mLevel.getNumericId(); }
      @Override public Number getBigNumericId() { return mLevel.getBigNumericId(); }
      @Override public void setName(String levelName) { mLevel.setName(levelName); }
      @Override public String getName() { return mLevel.getName(); }
      @Override public void setDescription(String desc) { mLevel.setDescription(desc); }
      @Override public String getDescription() { return mLevel.getDescription(); }
      public Serializable getInternalId() { return mLevel.getInternalId(); }
      public Number getLevelId() { return mLevel.getLevelId(); }
      @Override public OdiDimension getDimension() { return mLevel.getDimension(); }

      /**
       * convertList is given the target interface and the enclosing adapter so the level's raw
       * parent refs come back as a List<IParentRef>.
       */
      @Override public List<IParentRef> getParentRefs() { return convertList(mLevel.getParentRefs(), IParentRef.class, OdiDimensionAdapter.this.mAdapter); }
      public void addParentRef(IParentRef pRef) { mLevel.addParentRef((OdiParentRef) pRef); }
      @Override public void removeParentRef(IParentRef pRef) { mLevel.removeParentRef((OdiParentRef) pRef); }

      @Override public List<ILevelAttribute> getLevelAttributes() { return convertList(mLevel.getLevelAttributes(), ILevelAttribute.class, OdiDimensionAdapter.this.mAdapter); }
      public void addLevelAttribute(ILevelAttribute levelAttr) { mLevel.addLevelAttribute((OdiLevelAttribute) levelAttr); }
      /**
       * This name-and-default form returns the attribute the level creates, while the overload
       * above takes an existing attribute and returns nothing.
       */
      @Override public ILevelAttribute addLevelAttribute(String name, String defaultValue) { return mLevel.addLevelAttribute(name, defaultValue); }
      @Override public void moveLevelAttributeAfter(ILevelAttribute levelAttr, ILevelAttribute baseLevelAttr) { mLevel.moveLevelAttributeAfter((OdiLevelAttribute) levelAttr, (OdiLevelAttribute) baseLevelAttr); }
      @Override public void removeLevelAttribute(ILevelAttribute levelAttr) { mLevel.removeLevelAttribute((OdiLevelAttribute) levelAttr); }
      @Override public ILevelAttribute getSurrogateKeyAttribute() { return mLevel.getSurrogateKeyAttribute(); }
      @Override public void setSurrogateKeyAttribute(ILevelAttribute surrogateKeyAttr) { mLevel.setSurrogateKeyAttribute((OdiLevelAttribute) surrogateKeyAttr); }
      /**
       * The name-based form declares Exception and passes any failure of the level's name lookup
       * straight to the caller.
       */
      @Override public void setSurrogateKeyAttribute(String keyAttrName) throws Exception { mLevel.setSurrogateKeyAttribute(keyAttrName); }
      @Override public ILevelAttribute findLevelAttribute(String name) { return mLevel.findLevelAttribute(name); }

      /**
       * Natural keys are set in bulk by attribute names; any exception from the level propagates
       * unchanged.
       */
      @Override public void setNaturalKeyAttributes(String[] keyAttrNames) throws Exception { mLevel.setNaturalKeyAttributes(keyAttrNames); }
      @Override public List<INaturalKeyMember> getNaturalKeyMembers() { return convertList(mLevel.getNaturalKeyMembers(), INaturalKeyMember.class, OdiDimensionAdapter.this.mAdapter); }
      /**
       * Same conversion as getNaturalKeyMembers, but starting from the level's ordered list, so
       * element order follows the level's own ordering.
       */
      @Override public List<INaturalKeyMember> getOrderedNaturalKeyMembers() { return convertList(mLevel.getOrderedNaturalKeyMembers(), INaturalKeyMember.class, OdiDimensionAdapter.this.mAdapter); }
      @Override public void addNaturalKeyMember(ILevelAttribute levelAttr) { mLevel.addNaturalKeyMember((OdiLevelAttribute) levelAttr); }
      public void addNaturalKeyMember(INaturalKeyMember keyMember) { mLevel.addNaturalKeyMember((OdiNaturalKeyMember) keyMember); }
      public void removeNaturalKeyMember(INaturalKeyMember member) { mLevel.removeNaturalKeyMember((OdiNaturalKeyMember) member); }

      /**
       * Each SCD2 role has two setters: the attribute form casts to OdiLevelAttribute, and the
       * name form may throw from the level.
       */
      @Override public void setSCD2TriggerAttribute(ILevelAttribute levelAttr) { mLevel.setSCD2TriggerAttribute((OdiLevelAttribute) levelAttr); }
      @Override public void setSCD2TriggerAttribute(String attrName) throws Exception { mLevel.setSCD2TriggerAttribute(attrName); }
      @Override public void setSCD2StartDateAttribute(ILevelAttribute levelAttr) { mLevel.setSCD2StartDateAttribute((OdiLevelAttribute) levelAttr); }
      @Override public void setSCD2StartDateAttribute(String attrName) throws Exception { mLevel.setSCD2StartDateAttribute(attrName); }
      @Override public void setSCD2EndDateAttribute(ILevelAttribute levelAttr) { mLevel.setSCD2EndDateAttribute((OdiLevelAttribute) levelAttr); }
      @Override public void setSCD2EndDateAttribute(String attrName) throws Exception { mLevel.setSCD2EndDateAttribute(attrName); }
      @Override public void setSCD2CurrentFlagAttribute(String attrName) throws Exception { mLevel.setSCD2CurrentFlagAttribute(attrName); }
      @Override public void setSCD2CurrentFlagAttribute(ILevelAttribute levelAttr) { mLevel.setSCD2CurrentFlagAttribute((OdiLevelAttribute) levelAttr); }
      @Override public ILevelAttribute getSCD2StartDateAttribute() { return mLevel.getSCD2StartDateAttribute(); }
      @Override public ILevelAttribute getSCD2EndDateAttribute() { return mLevel.getSCD2EndDateAttribute(); }
      @Override public ILevelAttribute getSCD2CurrentFlagAttribute() { return mLevel.getSCD2CurrentFlagAttribute(); }
      /**
       * Only the trigger attributes go through convertList; the single start-date, end-date and
       * current-flag getters above return the level's values directly.
       */
      @Override public List<ILevelAttribute> getSCD2TriggerAttributes() { return convertList(mLevel.getSCD2TriggerAttributes(), ILevelAttribute.class, OdiDimensionAdapter.this.mAdapter); }

      /**
       * Appends the level's own dump text to the caller's buffer; nothing is returned.
       */
      public void dump(StringBuffer buffer) { mLevel.dump(buffer); }

      @Override public IDataStore getBoundDataStore() { return mLevel.getBoundDataStore(); }
      @Override public IDataStore getBoundErrorDataStore() { return mLevel.getBoundErrorDataStore(); }
      @Override public IDataStore getBoundStagingDataStore() { return mLevel.getBoundStagingDataStore(); }
      /**
       * The staging data store setter exists only on levels; the dimension adapter has no staging
       * counterpart.
       */
      @Override public void setBoundStagingDataStore(IDataStore stageTable) { mLevel.setBoundStagingDataStore((OdiDataStore) stageTable); }
      @Override public void setBoundDataStore(IDataStore ds) { mLevel.setBoundDataStore((OdiDataStore) ds); }
      @Override public void setBoundErrorDataStore(IDataStore ds) { mLevel.setBoundErrorDataStore((OdiDataStore) ds); }
      @Override public int getPosition() { return mLevel.getPosition(); }
      @Override public String getDomainInterfaceType() { return mLevel.getDomainInterfaceType(); }
      @Override public String getQualifiedName() { return mLevel.getQualifiedName(); }
      @Override public String toString() { return mLevel.toString(); }
      @Override public Object getNativeModelObject() { return mLevel; }
      /**
       * Reports the enclosing dimension adapter's OdiAdapter, so every level created from the same
       * dimension adapter shares one owner.
       */
      @Override public AdapterBase getAdapter() { return OdiDimensionAdapter.this.mAdapter; }

      /**
       * The level's match is returned as is, without adapter conversion.
       */
      @Override public oracle.odi.domain.adapter.dimensional.INaturalKeyMember<?> findNaturalKeyMemberByAttributeName(String name) { return mLevel.findNaturalKeyMemberByAttributeName(name); }
    }

    /**
     * Validation state is read from the wrapped dimension each time rather than stored here.
     */
    @Override
    public boolean hasValidationError()
    {
        return mDimension.hasValidationError();
    }
    
    @Override
    public boolean hasValidationWarning()
    {
        return mDimension.hasValidationWarning();    
    }

    public void setPatternName(String patternName) {
        mDimension.setPatternName(patternName);
    }

    @Override
    public String getPatternName() {
        return mDimension.getPatternName();
    }

    @Override
    public boolean isOrphanEnabled() {
        return mDimension.isOrphanEnabled();
    }
}
