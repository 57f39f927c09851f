/*
 * Holds a named dimensional model that owns lists of dimensions and cubes and exposes them to the
 * repository layer as an importable, exportable root entity. Callers change the children through
 * the add and remove methods, while the getters return new list copies, so edits to a returned
 * list never reach the owned lists. The model code starts equal to the name and is refilled by
 * setName only while it is null or empty. Import is supported for exactly two child classes,
 * dimensions and cubes.
 */
package oracle.odi.domain.dimension;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import oracle.odi.domain.IOdiEntity;
import oracle.odi.domain.IRepositoryEntity;
import oracle.odi.domain.IWorkDevelopmentOdiEntity;
import oracle.odi.domain.adapter.dimensional.IDimensionalModel;
import oracle.odi.domain.impexp.IExportable;
import oracle.odi.domain.impexp.IImportRoot;
import oracle.odi.domain.support.AbstractOdiEntity;
import oracle.odi.domain.support.annotation.OdiEntity;
import oracle.odi.domain.support.annotation.OdiOneToManyMapping;
import oracle.odi.domain.util.Assert;
import oracle.odi.impexp.smartie.ISmartExportable;

@OdiEntity(type = OdiEntity.EntityType.FIRST_CLASS)
public class OdiDimensionalModel extends AbstractOdiEntity 
  implements IWorkDevelopmentOdiEntity, IImportRoot, IDimensionalModel<OdiDimension, OdiCube>, 
  IExportable, ISmartExportable {
  
  private String name;
  private String description;
  private Number internalId;  
  
  @OdiOneToManyMapping(owned = true, mappedBy = "dimensionalModel")
  private List<OdiDimension> dimensions = new ArrayList<>();
  
  @OdiOneToManyMapping(owned = true, mappedBy = "dimensionalModel")
  private List<OdiCube> cubes = new ArrayList<>();
  
  private String modCode;

  private OdiDimensionalModel() {  }
  
  public OdiDimensionalModel(String dimModelName) {
    name = dimModelName;
    // The model code starts as the name but is stored separately, so setModelCode can later make
    // the two differ.
    modCode = dimModelName;
  }
  
  /* (non-Javadoc)
   * @see oracle.odi.domain.IOdiEntity#getInternalId()
   */
  @Override
  public Serializable getInternalId() {
    // Returns null while internalId is unset, since it simply forwards getDimensionalModelId.
    return getDimensionalModelId();
  }

  /**
   * Returns the internal ID for this model.
   * @return the internal ID for this model.
   */
  public Number getDimensionalModelId() {
    return this.internalId;
  }

  /* (non-Javadoc)
 * @see oracle.odi.domain.IRepositoryEntity#getSecurityContainer()
 */
@Override
public IRepositoryEntity getSecurityContainer() {
    return null;
}

/* (non-Javadoc)
   * @see oracle.odi.domain.adapter.dimensional.IDimensionalModel#setName(java.lang.String)
   */
  @Override
  public void setName(String name) {
    this.name = name;
    // Once a non-empty code exists, renaming keeps it; a model created as "Sales" and renamed
    // "Revenue" still has code "Sales".
    if (modCode == null || modCode.isEmpty()) {
      modCode = name;
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String getName() {
    return this.name;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setDescription(String desc) {
    this.description = desc;
  }

  /**
   * Returns the description associated with this dimensional model.
   * @return the description associated with this dimensional model.
   */
  @Override
  public String getDescription() {
    return description;
  }

  /**
   * Returns the collection of Dimensions associated with this dimensional model.
   * @return the collection of Dimensions associated with this dimensional model.
   */
  @Override
  public List<OdiDimension> getDimensions() {
    // A copy is returned, so adding to or clearing the result leaves this model's dimensions
    // unchanged.
    List<OdiDimension> result = new ArrayList<>();
    
    result.addAll(this.dimensions);
    return result;
  }
  
  /**
   * Adds a new Dimension to this dimensional model.
   * @param dim the dimension to add.
   */
  public void addDimension (OdiDimension dim) {
    // The contains check, based on equals, keeps a dimension from being listed twice.
    if (! dimensions.contains(dim)) {
      dimensions.add(dim);
    }
  }

  @Override
  public void removeDimension(OdiDimension dim) {
    // Only the first equal element is removed; a dimension not in the list leaves it unchanged.
    dimensions.remove(dim);
  }
  
  @Override
  public void setModelCode(String modelCode) {
    this.modCode = modelCode;
  }

  @Override
  public String getModelCode() {
    return this.modCode;
  }

  @Override
  public String getDomainInterfaceType() {
    // Reports the interface type name rather than this class's own name.
    return IDimensionalModel.class.getName();
  }

  @Override
  public String getQualifiedName() {
    // The qualified name is the bare model name, with no parent prefix.
    return getName();
  }

  @Override
  public List<OdiCube> getCubes() {
    List<OdiCube> result = new ArrayList<OdiCube>();
    
    result.addAll(cubes);
    
    return result;
  }
  
  public void addCube(OdiCube cube) {
    if (!cubes.contains(cube)) {
      cubes.add(cube);
      // The cube's back-reference is set only when the cube is newly added, so a repeated add does
      // nothing.
      cube.setDimensionalModel(this);
    }
  }

  @Override
  public void removeCube(OdiCube cube) {
    cubes.remove(cube);
  }

  @Override
  public boolean supportsImport(Class<IOdiEntity> pChildClass) {
    // A null class fails this assertion before any class comparison is made.
    Assert.notNull(pChildClass, "pChildClass");
    
    // Class equality is exact, so a subclass of either class returns false.
    return (pChildClass.equals(OdiDimension.class) || pChildClass.equals(OdiCube.class));
  }
}
