package oracle.odi.domain.dimension;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import oracle.odi.core.persistence.toplink.support.ValueHolderHelper;
import oracle.odi.domain.IRepositoryEntity;
import oracle.odi.domain.IWorkDevelopmentOdiEntity;
import oracle.odi.domain.adapter.dimensional.ICube;
import oracle.odi.domain.flexfields.FlexFieldValueManager;
import oracle.odi.domain.flexfields.IFlexFieldUser;
import oracle.odi.domain.flexfields.IFlexFieldValue;
import oracle.odi.domain.flexfields.IOverridenFlexFieldValue;
import oracle.odi.domain.flexfields.WorkFlexFieldValueManager;
import oracle.odi.domain.impexp.IExportable;
import oracle.odi.domain.model.OdiDataStore;
import oracle.odi.domain.resources.Messages;
import oracle.odi.domain.support.AbstractOdiEntity;
import oracle.odi.domain.support.annotation.OdiEntity;
import oracle.odi.domain.support.annotation.OdiOneToManyMapping;
import oracle.odi.domain.support.annotation.OdiOneToOneMapping;
import oracle.odi.domain.topology.finder.IOdiFlexFieldFinder;
import oracle.odi.domain.util.Assert;
import oracle.odi.domain.validation.ValidationRecord;
import oracle.odi.impexp.smartie.ISmartExportable;
import oracle.odi.util.OdiFeatureSelector;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * Implementation of an ODI Cube within the ODI repository.
 */
@OdiEntity(type = OdiEntity.EntityType.FIRST_CLASS)
public class OdiCube extends AbstractOdiEntity
    implements
        IWorkDevelopmentOdiEntity,
        ICube<OdiDimensionalModel, OdiMeasure, OdiCubeUsesDimension, OdiDataStore>,
        IExportable,
        ISmartExportable,
        IFlexFieldUser
{

  /**
   * Enum used to define how invalid ROWS are handled in case of invalid/missing
   * parent member links. This can be different for Dimension and Fact rows.
   */
  public static enum OrphanRowOption
  {
    /**
     * NO_MAINTENANCE is the starting value for both the invalid-key and the null-key option of a
     * cube.
     */
    REJECT_ORPHAN, DEFAULT_DIMENSION_RECORD, NO_MAINTENANCE
  }

  /*
   * Cube properties
   */
  private String name;
  private String description;

  /** Cube Unique Identifier */
  private Number internalId;
  /**
   * Our Model
   */
  @OdiOneToOneMapping(targetClass = OdiDimensionalModel.class)
  private ValueHolderInterface dimensionalModel = new ValueHolder();
  /**
   * Our Measures.
   */  
  @OdiOneToManyMapping(owned = true, mappedBy = "cube")
  private List<OdiMeasure> measures = new ArrayList<OdiMeasure>();
  /**
   * Our Cube Uses Dimension.
   */
  @OdiOneToManyMapping(owned = true, mappedBy = "cube")  
  private List<OdiCubeUsesDimension> cubeUsesDimensions = new ArrayList<OdiCubeUsesDimension>();
  // Temporary storage for cube uses dimension objects that have no level yet.
  private List<OdiCubeUsesDimension> cubeUsesDimensionsTmp = new ArrayList<OdiCubeUsesDimension>();

  /**
   * For this cube, what option was selected to handle records which violate Ref
   * constraints.
   */
  private OdiCube.OrphanRowOption invalidDimensionKeyOption = OdiCube.OrphanRowOption.NO_MAINTENANCE;

  /**
   * For this cube, what option was selected to handle records which have NULL
   * foreign keys.
   */
  private OdiCube.OrphanRowOption nullDimensionKeyOption = OdiCube.OrphanRowOption.NO_MAINTENANCE;
  
  
  /*
   * Pattern information
   */
  
  private String patternName;

  /**
   * When creating an ELT solution, a table may be temporarily bound to this cube.
   * If this dimension has been deleted or temporarily bounded to another table, this 
   * link will be null.
   */
  @OdiOneToOneMapping(owned = false, targetClass = OdiDataStore.class)
  ValueHolderInterface boundDataStore = new ValueHolder();
  
  /**
   * When creating an ELT solution, an error table may be temporarily bound to this cube.
   * If this dimension has been deleted or temporarily bounded to another table, this 
   * link will be null.
   */
  @OdiOneToOneMapping(owned = false, targetClass = OdiDataStore.class)
  ValueHolderInterface boundErrorDataStore = new ValueHolder();  
  
  
  // Maximum length of the cube name
  public static final int NAME_MAX_LENGTH = 400;   
  
  /**
   * FlexField values for this OdiCube
   */
  private Collection<IOverridenFlexFieldValue> overridenFlexFieldValues = new ArrayList<IOverridenFlexFieldValue>();
  /**
   * The manager reads this entity's own override collection on every call, so both work on one
   * shared collection.
   */
  private FlexFieldValueManager flexFieldValueManager = new WorkFlexFieldValueManager(this)
  {
    /** @inheritDoc */
    protected Collection<IOverridenFlexFieldValue> getOverridenFlexFieldValues()
    {
      return overridenFlexFieldValues;
    }
  
  };  


  // --------------------------------------------------------
  // Construction

  /**
   * Constructor.
   * 
   * Cannot be directly called.
   */
  private OdiCube()
  {

  }

  /**
   * Constructor.
   * 
   * @param pModel our model
   * @param pName our name
   */
  public OdiCube(OdiDimensionalModel pModel, String pName)
  {
    // A null model is rejected before any state is set. The name is stored without the text and
    // length checks of setName.
    Assert.notNull(pModel, "pModel");
    name = pName;
    dimensionalModel.setValue(pModel);
    // The model link is set before the model is told, so the cube already points at its model when
    // addCube runs.
    pModel.addCube(this);
  }

  // --------------------------------------------------------
  // ODI Entity methods

  /** @inheritDoc */
  public Serializable getInternalId()
  {
    return this.getCubeId();
  }

  /**
   * Get the unique ID of the Cube
   * 
   * @return the cube ID
   */
  public Number getCubeId()
  {
    return this.internalId;
  }

  /** {@inheritDoc} */
  public IRepositoryEntity getSecurityContainer()
  {
    // Security follows the owning dimensional model, so this is null when no model is set.
    return getDimensionalModel();
  }

  // --------------------------------------------------------
  // Attribute methods

  /**
   * Set the model for this cube
   * 
   * @param pModel our model
   */
  protected void setDimensionalModel(OdiDimensionalModel pModel)
  {
    dimensionalModel.setValue(pModel);
  }

  /**
   * Get the model for this cube
   * 
   * @return the model
   */
  public OdiDimensionalModel getDimensionalModel()
  {
    return (OdiDimensionalModel) ValueHolderHelper.getValue(dimensionalModel);
  }

  /**
   * Get the name for this cube
   * 
   * @return the name
   */
  public String getName()
  {
    return name;
  }

  /**
   * Set the name for this cube
   * 
   * @param pName the new name
   */
  public void setName(String pName)
  {
    // The name must have text and be at most NAME_MAX_LENGTH (400) characters; a 401-character
    // name is rejected.
    Assert.hasText(pName, "pName");
    Assert.isTrue(pName.length() <= NAME_MAX_LENGTH, Messages.ERR_GENERAL_PARAMETER_MUST_NOT_EXCEED_MAX_LENGTH,
                  "Name", NAME_MAX_LENGTH);
    name = pName;
  }

  /**
   * Set the description for this cube
   * 
   * @param pDescription the new description
   */
  public void setDescription(String pDescription)
  {
    description = pDescription;
  }

  /**
   * Get the description for this cube
   * 
   * @return the description
   */
  public String getDescription()
  {
    return description;
  }

  
  // --------------------------------------------------------
  // Measure methods

  /**
   * Add a measure to this cube. The measure must be unique otherwise it will
   * silently be ignored.
   * 
   * @param pMeasure the new measure
   */
  public void addMeasure(OdiMeasure pMeasure)
  {
    Assert.notNull(pMeasure, "pMeasure");
    // The measure must be new (no cube) or already on this cube. A measure from another cube is
    // rejected rather than moved.
    Assert.isTrue(pMeasure.getCube() == null || equals(pMeasure.getCube()), Messages.ERR_GENERAL_PARAMETER_CANT_BE_MOVED,
                  "pMeasure", "OdiCube");
    // A duplicate add is ignored, so the measure keeps its current position.
    if (measures.contains(pMeasure))
      return;
    measures.add(pMeasure);
    pMeasure.setCube(this);
    // The measure is already in the list here, so its own old position counts. For example,
    // existing positions 0 and 1 plus a new measure at 0 give 2, but a new measure at 5 gives 6.
    pMeasure.setPosition(getNextMeasurePosition());
  }

  /**
   * Find an existing measure by name.
   * 
   * @param pName the measure name
   * 
   * @return the measure, or null if it does not exist.
   */
  public OdiMeasure findMeasure(String pName)
  {
    // pName must not be null once the cube has measures. The first match in list order wins.
    for (OdiMeasure measure : measures)
      if (pName.equals(measure.getName()))
        return measure;
    return null;
  }

  /**
   * Compute the next available measure position in the cube.
   * 
   * @return the next available position
   */
  private int getNextMeasurePosition()
  {
    // One past the highest position, or 0 when there are no measures. Gaps are kept: positions 0
    // and 3 give 4.
    int result = 0;
    for (OdiMeasure measure : measures)
      if (measure.getPosition() >= result)
        result = measure.getPosition() + 1;
    return result;
  }

  /**
   * Remove the specified measure from this cube.
   * 
   * @param pMeasure the measure to remove
   */
  public void removeMeasure(OdiMeasure pMeasure)
  {
    Assert.notNull(pMeasure, "pMeasure");
    // An unknown measure is ignored. The removed measure keeps its own cube link and position.
    if (measures.contains(pMeasure))
    {
      // Remove it from the list and renumber/reinsert
      measures.remove(pMeasure);
      // Sorting by position first keeps the remaining order, and positions close up: 0,1,2 with 1
      // removed become 0,1.
      renumberMeasures(getOrderedMeasures());
    }
  }

  /**
   * Renumber the specified list of measures
   * 
   * @param pMeasures the new list of measures
   */
  private void renumberMeasures(List<OdiMeasure> pMeasures)
  {
    // Positions become 0..n-1 in the order of the given list.
    int mIndex = 0;
    for (OdiMeasure measure : pMeasures)
      measure.setPosition(mIndex++);
  }

  public List<OdiMeasure> getMeasures()
  {
    // Returns a copy. Changing it does not change the cube, so adds and removals must go through
    // this class.
    List<OdiMeasure> result = new ArrayList<OdiMeasure>();
    result.addAll(measures);
    return result;
  }

  public List<OdiMeasure> getOrderedMeasures()
  {
    List<OdiMeasure> result = getMeasures();
    // Collections.sort is stable, so measures with equal positions keep their list order.
    Collections.sort(result, new Comparator<OdiMeasure>()
    {
      public int compare(OdiMeasure o1, OdiMeasure o2)
      {
        return Integer.valueOf(o1.getPosition()).compareTo(Integer.valueOf(o2.getPosition()));
      }
    });
    return result;
  }

  /**
   * Both measures must belong to this cube, or nothing happens. A null second measure moves the
   * first to the front. Example: A,B,C with moveMeasureAfter(A, C) gives B,C,A.
   */
  public void moveMeasureAfter(OdiMeasure pFirstMeasure, OdiMeasure pSecondMeasure)
  {
    if (pFirstMeasure == null || !equals(pFirstMeasure.getCube()))
      return;
    if ((pSecondMeasure != null) && !equals(pSecondMeasure.getCube()))
      return;
    // This local list shadows the field. Only positions change; the field's own order is left as
    // it is.
    List<OdiMeasure> measures = getOrderedMeasures();
    List<OdiMeasure> measures2 = new ArrayList<OdiMeasure>();
    if (pSecondMeasure == null)
      measures2.add(pFirstMeasure);
    for (OdiMeasure pMeasure : measures)
    {
      if (!pMeasure.equals(pFirstMeasure))
        measures2.add(pMeasure);
      if (pMeasure.equals(pSecondMeasure))
        measures2.add(pFirstMeasure);
    }
    renumberMeasures(measures2);
  }

  /**
   * Same rules as moveMeasureAfter. Example: A,B,C with moveMeasureBefore(C, A) gives C,A,B; a
   * null second measure moves C to the front.
   */
  public void moveMeasureBefore(OdiMeasure pFirstMeasure, OdiMeasure pSecondMeasure)
  {
    if (pFirstMeasure == null || !equals(pFirstMeasure.getCube()))
      return;
    if ((pSecondMeasure != null) && !equals(pSecondMeasure.getCube()))
      return;
    List<OdiMeasure> measures = getOrderedMeasures();
    List<OdiMeasure> measures2 = new ArrayList<OdiMeasure>();
    if (pSecondMeasure == null)
      measures2.add(pFirstMeasure);
    for (OdiMeasure pMeasure : measures)
    {
      if (pMeasure.equals(pSecondMeasure))
        measures2.add(pFirstMeasure);
      if (!pMeasure.equals(pFirstMeasure))
        measures2.add(pMeasure);
    }
    renumberMeasures(measures2);
  }

  // --------------------------------------------------------
  // Dimension methods
  public void addCubeUsesDimension(OdiCubeUsesDimension pUsesDimension)
  {
    Assert.notNull(pUsesDimension, "pUsesDimension");
    Assert.isTrue(
                  pUsesDimension.getCube() == null || equals(pUsesDimension.getCube()),
                  Messages.ERR_GENERAL_PARAMETER_CANT_BE_MOVED,
                  "pUsesDimension", "OdiCube");
    // A known entry is filed again by its current level: with a level it goes into the main list,
    // without one into the temporary list. No position changes.
    if (cubeUsesDimensions.contains(pUsesDimension)
        || cubeUsesDimensionsTmp.contains(pUsesDimension))
    {
      OdiLevel pLevel = pUsesDimension.getLevel();
      if ((pLevel != null) && cubeUsesDimensionsTmp.contains(pUsesDimension))
      {
        // Okay this object isn't really a part of this Cube, but its
        // just been updated with
        // a level - so its now for real, and we should move it over to
        // the cube uses dimension list
        cubeUsesDimensionsTmp.remove(pUsesDimension);
        cubeUsesDimensions.add(pUsesDimension);
      }
      else if ((pLevel == null) && cubeUsesDimensions.contains(pUsesDimension))
      {
        cubeUsesDimensions.remove(pUsesDimension);
        cubeUsesDimensionsTmp.add(pUsesDimension);
        // A Cube is not really using this dimension anymore - the
        // level pointer has been cleared.
      }
      return;
    }

    // New entries always start in the temporary list, even with a level set. A second add call
    // moves them into the main list.
    cubeUsesDimensionsTmp.add(pUsesDimension);
    pUsesDimension.setCube(this);
    // The entry is already in the temporary list, so its own old position counts, as with
    // measures.
    pUsesDimension.setPosition(getNextCubeUsesDimensionPosition());

  }

  /**
   * Compute the next available cube uses dimension position in the cube.
   * 
   * @return the next available position
   */
  private int getNextCubeUsesDimensionPosition()
  {
    int result = 0;
    // Positions are computed across both lists, so they stay unique over entries with and without
    // a level.
    List<OdiCubeUsesDimension> allCubeUsesDimensions = getCubeUsesDimensions();
    for (OdiCubeUsesDimension usesDimension : allCubeUsesDimensions)
      if (usesDimension.getPosition() >= result)
        result = usesDimension.getPosition() + 1;
    return result;
  }

  public void removeCubeUsesDimension(OdiCubeUsesDimension pUsesDimension)
  {
    Assert.notNull(pUsesDimension, "pUsesDimension");
    // An entry sits in at most one of the two lists. It is removed from whichever holds it, then
    // both lists are renumbered together.
    boolean flag = cubeUsesDimensions.contains(pUsesDimension);
    boolean flagTmp = cubeUsesDimensionsTmp.contains(pUsesDimension);

    if (!flag && !flagTmp)
      return;

    if (flag)
    {
      cubeUsesDimensions.remove(pUsesDimension);
    }
    else
    {
      cubeUsesDimensionsTmp.remove(pUsesDimension);
    }
    // Renumbering spans both lists in position order, e.g. 0,1,2 with 1 removed become 0,1.
    renumberCubeUsesDimensions(getOrderedCubeUsesDimensions());
  }

  /**
   * Renumber the specified list of cube uses dimensions
   * 
   * @param pUsesDimensions the new list of CubeUsesDimensions
   */
  private void renumberCubeUsesDimensions(List<OdiCubeUsesDimension> pUsesDimensions)
  {
    int mIndex = 0;
    for (OdiCubeUsesDimension usesDimension : pUsesDimensions)
      usesDimension.setPosition(mIndex++);
  }

  /**
   * Returns a copy with main-list entries first, then entries without a level. Callers see both
   * kinds.
   */
  public List<OdiCubeUsesDimension> getCubeUsesDimensions()
  {
    List<OdiCubeUsesDimension> result = new ArrayList<OdiCubeUsesDimension>();
    result.addAll(cubeUsesDimensions);
    result.addAll(cubeUsesDimensionsTmp);
    return result;
  }

  /**
   * Sorted by position across both lists. Collections.sort is stable, so ties keep main-list
   * entries first.
   */
  public List<OdiCubeUsesDimension> getOrderedCubeUsesDimensions()
  {
    List<OdiCubeUsesDimension> result = getCubeUsesDimensions();
    Collections.sort(result, new Comparator<OdiCubeUsesDimension>()
    {
      public int compare(OdiCubeUsesDimension o1, OdiCubeUsesDimension o2)
      {
        return Integer.valueOf(o1.getPosition()).compareTo(Integer.valueOf(o2.getPosition()));
      }
    });
    return result;
  }

  /**
   * Same ownership rules and null handling as moveMeasureAfter, applied across both lists.
   */
  public void moveCubeUsesDimensionAfter(OdiCubeUsesDimension pFirstUsesDimension,
      OdiCubeUsesDimension pSecondUsesDimension)
  {
    if (pFirstUsesDimension == null || !equals(pFirstUsesDimension.getCube()))
      return;
    if ((pSecondUsesDimension != null) && !equals(pSecondUsesDimension.getCube()))
      return;
    List<OdiCubeUsesDimension> usesDimensions = getOrderedCubeUsesDimensions();
    List<OdiCubeUsesDimension> usesDimensions2 = new ArrayList<OdiCubeUsesDimension>();
    if (pSecondUsesDimension == null)
      usesDimensions2.add(pFirstUsesDimension);
    for (OdiCubeUsesDimension pUsesDimension : usesDimensions)
    {
      if (!pUsesDimension.equals(pFirstUsesDimension))
        usesDimensions2.add(pUsesDimension);
      if (pUsesDimension.equals(pSecondUsesDimension))
        usesDimensions2.add(pFirstUsesDimension);
    }
    renumberCubeUsesDimensions(usesDimensions2);
  }

  /**
   * Same rules as moveMeasureBefore, applied across both lists.
   */
  public void moveCubeUsesDimensionBefore(OdiCubeUsesDimension pFirstUsesDimension,
      OdiCubeUsesDimension pSecondUsesDimension)
  {
    if (pFirstUsesDimension == null || !equals(pFirstUsesDimension.getCube()))
      return;
    if ((pSecondUsesDimension != null) && !equals(pSecondUsesDimension.getCube()))
      return;
    List<OdiCubeUsesDimension> usesDimensions = getOrderedCubeUsesDimensions();
    List<OdiCubeUsesDimension> usesDimensions2 = new ArrayList<OdiCubeUsesDimension>();
    if (pSecondUsesDimension == null)
      usesDimensions2.add(pFirstUsesDimension);
    for (OdiCubeUsesDimension pUsesDimension : usesDimensions)
    {
      if (pUsesDimension.equals(pSecondUsesDimension))
        usesDimensions2.add(pFirstUsesDimension);
      if (!pUsesDimension.equals(pFirstUsesDimension))
        usesDimensions2.add(pUsesDimension);
    }
    renumberCubeUsesDimensions(usesDimensions2);
  }

  /**
   * Returns the method to handle the insertion of rows in the fact table where
   * the dimension member is invalid
   * 
   * @return The method to handle the invalid keys.
   */
  public OdiCube.OrphanRowOption getInvalidDimensionKeyOption()
  {
    return invalidDimensionKeyOption;
  }

  /**
   * Sets the method to handle the insertion of rows in the fact table where the
   * dimension member is invalid
   * 
   * @param pOption The method to handle the invalid keys.
   */
  public void setInvalidDimensionKeyOption(OdiCube.OrphanRowOption pOption)
  {
    this.invalidDimensionKeyOption = pOption;
  }

  /**
   * Sets the method to handle the insertion of rows in the fact table where the
   * dimension member is invalid.
   * 
   * @param pOption The method to handle the invalid keys.
   */
  public void setInvalidDimensionKeyOption(Enum pOption)
  {
    // The cast accepts null, but any enum other than OrphanRowOption throws ClassCastException.
    setInvalidDimensionKeyOption((OdiCube.OrphanRowOption) pOption);
  }

  /**
   * Returns the method to handle the insertion of rows in the fact table where
   * the dimension member is null.
   * 
   * @return The method to handle the invalid keys.
   */
  public OdiCube.OrphanRowOption getNullDimensionKeyOption()
  {
    return nullDimensionKeyOption;
  }

  /**
   * Sets the method to handle the insertion of rows in the fact table where the
   * dimension member is null
   * 
   * @param pOption The method to handle the invalid/missing keys.
   */
  public void setNullDimensionKeyOption(OdiCube.OrphanRowOption pOption)
  {
    this.nullDimensionKeyOption = pOption;
  }

  /**
   * Sets the method to handle the insertion of rows in the fact table where the
   * dimension member is null.
   * 
   * @param pOption The method to handle the invalid/missing keys.
   */
  public void setNullDimensionKeyOption(Enum pOption)
  {
    // The cast accepts null, but any enum other than OrphanRowOption throws ClassCastException.
    setNullDimensionKeyOption((OdiCube.OrphanRowOption) pOption);
  }

  /**
   * When creating an ELT solution, a table may be temporarily bound to this
   * cube. If this dimension has been deleted or temporarily bounded to another
   * table, this link will be null.
   * 
   * @return The table bound to this cube.
   */
  public OdiDataStore getBoundDataStore()
  {
    // Null when no data store is bound.
    return (OdiDataStore) ValueHolderHelper.getValue(boundDataStore);
  }

  /**
   * When creating an ELT solution, an error table may be temporarily bound to
   * this cube. If this dimension has been deleted or temporarily bounded to
   * another table, this link will be null.
   * 
   * @return The error table bound to this cube.
   */
  public OdiDataStore getBoundErrorDataStore()
  {
    return (OdiDataStore) ValueHolderHelper.getValue(boundErrorDataStore);
  }

  /**
   * Sets the table bound to this cube.
   * 
   * @param pBoundTable The new bound table.
   */
  public void setBoundDataStore(OdiDataStore pBoundTable)
  {
    boundDataStore.setValue(pBoundTable);
  }

  /**
   * Sets the error table bound to this cube.
   * 
   * @param pBoundErrorTable The new bound error table.
   */
  public void setBoundErrorDataStore(OdiDataStore pBoundErrorTable)
  {
    boundErrorDataStore.setValue(pBoundErrorTable);
  }

  public String getPatternName()
  {
    return patternName;
  }

  public void setPatternName(String pName)
  {
    patternName = pName;
  }


  // --------------------------------------------------------
  // Dump method
  public void dump(StringBuffer buffer)
  {
    // Indent is static state shared through OdiDimension. The increase here must be matched by the
    // decrease at the end so the caller's indent is restored.
    buffer.append(OdiDimension.mDumpIndent + "Cube " + getName() + "\n");
    OdiDimension.incIndent();

    // Dimension usages and measures are written in position order at the deeper indent, before the
    // cube's own properties.
    for (OdiCubeUsesDimension usesDimension : getOrderedCubeUsesDimensions())
      usesDimension.dump(buffer);
    for (OdiMeasure measure : getOrderedMeasures())
      measure.dump(buffer);

    buffer.append(OdiDimension.mDumpIndent + "Description: "
        + ((getDescription() == null) ? "" : getDescription()) + "\n");

    buffer.append(OdiDimension.mDumpIndent
        + "Invalid Dimension Key Option: "
        + ((invalidDimensionKeyOption == null) ? "null" : invalidDimensionKeyOption
            .toString()) + "\n");

    buffer.append(OdiDimension.mDumpIndent
        + "Null Dimension Key Option: "
        + ((nullDimensionKeyOption == null) ? "null" : nullDimensionKeyOption
            .toString()) + "\n");

    buffer.append(OdiDimension.mDumpIndent + "Bound Table: "
        + ((getBoundDataStore() == null) ? "null" : getBoundDataStore().getQualifiedName()) + "\n");
    buffer.append(OdiDimension.mDumpIndent + "Bound Error Table: "
        + ((getBoundErrorDataStore() == null) ? "null" : getBoundErrorDataStore().getQualifiedName()) + "\n");

    OdiDimension.decIndent();
  }

  // --------------------------------------------------------
  // ODI object methods

  public String getDomainInterfaceType()
  {
    return ICube.class.getName();
  }

  public String getQualifiedName()
  {
    // Model code, a dot, then the name: model code SALES and name REV give SALES.REV. A missing
    // model throws NullPointerException.
    return getDimensionalModel().getModelCode() + '.' + getName();
  }

  public boolean hasValidationError()
  {
    // Each call runs a full validation. Checking errors and then warnings validates twice.
    for (ValidationRecord vr:validate())
    {
      if (vr.getValidationRecordType() == ValidationRecord.Type.ERROR)
      {
        return true;
      }
    }
    return false;
  }

  public boolean hasValidationWarning()
  {
    for (ValidationRecord vr:validate())
    {
      if (vr.getValidationRecordType() == ValidationRecord.Type.WARNING)
      {
        return true;
      }
    }
    return false;
  } 

  /**
   * Every call builds a new result through OdiCubeValidator; nothing is cached.
   */
  public List<ValidationRecord> validate()
  {
   return OdiCubeValidator.validate(this);
  } 
  
  // ---------------------------------------------------------
  // IFlexFieldUser implementation

  /**
   * {@inheritDoc}
   */
  public Collection<IFlexFieldValue> getFlexFieldsValues()
  {
    return flexFieldValueManager.getFlexFieldValues();
  }

  /**
   * {@inheritDoc}
   */
  public void initFlexFields(IOdiFlexFieldFinder pOdiFlexFieldFinder)
  {
    flexFieldValueManager.initFlexFields(pOdiFlexFieldFinder);
  }
  
  @Override
  public boolean isOrphanEnabled()
  { 
    // Orphan handling follows a global feature flag, the same for every cube.
    return OdiFeatureSelector.ENABLE_DIMCUBE_FEATURE;
  }
  
}
