package oracle.ogg.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import oracle.odi.core.persistence.toplink.support.ValueHolderHelper;
import oracle.odi.domain.IRepositoryEntity;
import oracle.odi.domain.resources.Messages;
import oracle.odi.domain.support.AbstractRepositoryEntity;
import oracle.odi.domain.util.Assert;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * An object that represents a OGG table mapping.
 */
public class OggTableMapping extends AbstractRepositoryEntity {

  /**
   * The DB key.
   */
  private Number tableMappingId;

  /**
   * The order of this mapping.
   */
  private Number order;

  /**
   * The schema mapping.
   */
  private ValueHolderInterface ownerSchemaMapping = new ValueHolder();

  /**
   * The column mapping detail.
   */
  private ValueHolderInterface columnMapping = new ValueHolder();

  /**
   * The source table name.
   */
  private ValueHolderInterface sourceTableName = new ValueHolder();

  /**
   * The target table name.
   */
  private ValueHolderInterface targetTableName = new ValueHolder();

  /**
   * The collection of OggExceptionMappingJoin.
   */
  private Collection<OggExceptionMappingJoin> joinTableExceptionMappings = new ArrayList<OggExceptionMappingJoin>();

  /**
   * The collection of OggMappingDetail.
   */
  private Collection<OggMappingDetail> mappingDetails = new ArrayList<OggMappingDetail>();

  /**
   * The collection of OggExpressionParameter.
   */
  private Collection<OggExpressionParameter> expressionParameters = new ArrayList<OggExpressionParameter>();

  /**
   * Default constructor.
   */
  @SuppressWarnings("unused")
  private OggTableMapping() {
    // default constructor
  }

  /**
   * Constructor of the mapping.
   * 
   * @param schemaMapping
   *          The associated OggSchemaMapping.
   * 
   * @exception IllegalArgumentException When schemaMapping is null.
   */
  public OggTableMapping(final OggSchemaMapping schemaMapping) {
    Assert.notNull(schemaMapping, "schemaMapping");
    // The schema mapping links itself back through setSchemaMapping; the constructor never writes
    // the field directly.
    schemaMapping.addTableMapping(this);
  }

  /**
   * Gets the Id of this mapping.
   * 
   * @return The DB Id.
   */
  public Number getTableMappingId() {
    // Stays null until the persistence layer assigns the key.
    return tableMappingId;
  }

  /**
   * Gets the order of this mapping.
   * 
   * @return The order of the mapping.
   */
  public Number getOrder() {
    return order;
  }

  /**
   * Sets the order of the this mapping.
   * 
   * @param order
   *          The order.
   */
  public void setOrder(final Number order) {
    this.order = order;
  }

  /**
   * Gets the schemaMapping of this mapping.
   * 
   * @return The schemaMapping of the mapping.
   */
  public OggSchemaMapping getSchemaMapping() {
    // The helper is used instead of getValue on the holder directly, so lazy loading goes through
    // the shared persistence support.
    return (OggSchemaMapping) ValueHolderHelper.getValue(ownerSchemaMapping);
  }

  /**
   * Sets the schemaMapping of this mapping.
   * 
   * @param ownerSchemaMapping
   *          The schemaMapping.
   */
  @SuppressWarnings("unused")
  protected void setSchemaMapping(final OggSchemaMapping ownerSchemaMapping) {
    this.ownerSchemaMapping.setValue(ownerSchemaMapping);
  }

  /**
   * Gets the columnMapping of this mapping.
   * 
   * @return The columnMapping of this mapping.
   */
  public OggMapping getColumnMapping() {
    return (OggMapping) ValueHolderHelper.getValue(columnMapping);
  }

  /**
   * Sets the columnMapping of this mapping.
   * 
   * @param columnMapping
   *          The columnMapping.
   */
  @SuppressWarnings("unused")
  protected void setColumnMapping(final OggMapping columnMapping) {
    this.columnMapping.setValue(columnMapping);
  }

  /**
   * Gets the sourceTableName of this mapping.
   * 
   * @return The sourceTableName of this mapping.
   */
  public OggTableName getSourceTableName() {
    return (OggTableName) ValueHolderHelper.getValue(sourceTableName);
  }

  /**
   * Sets the sourceTableName of this mapping.
   * 
   * @param sourceTableName
   *          The sourceTableName.
   */
  @SuppressWarnings("unused")
  protected void setSourceTableName(final OggTableName sourceTableName) {
    this.sourceTableName.setValue(sourceTableName);
  }

  /**
   * Gets the targetTableName of this mapping.
   * 
   * @return The targetTableName of this mapping.
   */
  public OggTableName getTargetTableName() {
    return (OggTableName) ValueHolderHelper.getValue(targetTableName);
  }

  /**
   * Sets the targetTableName of this mapping.
   * 
   * @param targetTableName
   *          The targetTableName.
   */
  @SuppressWarnings("unused")
  protected void setTargetTableName(final OggTableName targetTableName) {
    this.targetTableName.setValue(targetTableName);
  }

  /**
   * Gets the exception mappings on this mapping.
   * 
   * @return The list of exception mappings on this mapping.
   */
  public List<OggMapping> getExceptionTableMappings() {
    // A fresh list is built on each call, so later changes to the joins are not reflected in a
    // list already returned.
    List<OggMapping> exceptionTableMappings = new ArrayList<OggMapping>();
    for (OggExceptionMappingJoin exceptionMappingJoin : this.joinTableExceptionMappings) {
      exceptionTableMappings.add(exceptionMappingJoin.getMapping());
    }
    return Collections.unmodifiableList(exceptionTableMappings);
  }

  /**
   * Adds an exception mapping to this table mapping.
   * 
   * @param exceptionMapping
   *          the exception mapping to add.
   * 
   * @exception IllegalArgumentException when exceptionMapping is null.
   */
  public void addExceptionTableMapping(final OggMapping exceptionMapping) {
    Assert.notNull(exceptionMapping, "exceptionMapping");
    // Only mappings of the exception type may be attached; any other type is refused before a join
    // is created.
    Assert.isTrue(OggMapping.OggMappingType.EXCEPTION_MAPPING.equals(exceptionMapping.getType()),
        Messages.ERR_GENERAL_PARAMETER_DOESNT_BELONG, new Object[] { exceptionMapping, "exceptionMapping" });
    OggExceptionMappingJoin exceptionMappingJoin = new OggExceptionMappingJoin(exceptionMapping, this);
    // The join is compared by equality, so adding the same exception mapping twice does nothing
    // the second time.
    if (!this.joinTableExceptionMappings.contains(exceptionMappingJoin)) {
      // Either both mappings belong to the same project, or the exception mapping belongs to a
      // solution and the column mapping has no project. With a project and no column mapping the
      // first check passes; with no project and no column mapping the second check fails.
      if (exceptionMapping.getProject() != null) {
        // Mapping belongs to a project
        Assert.isTrue((this.getColumnMapping() == null) || ((this.getColumnMapping().getProject() != null)
            && exceptionMapping.getProject().equals(this.getColumnMapping().getProject())),
            Messages.ERR_GENERAL_PARAMETER_DOESNT_BELONG, new Object[] { exceptionMapping, "exceptionMapping" });
      }
      else {
        // Mapping belongs to a solution, current column mapping must not be linked with a project
        Assert.isTrue((this.getColumnMapping() != null) && (this.getColumnMapping().getProject() == null),
            Messages.ERR_GENERAL_PARAMETER_DOESNT_BELONG, new Object[] { exceptionMapping, "exceptionMapping" });
      }
      // The join is added to both sides, so the mapping and this table mapping each see the link.
      this.joinTableExceptionMappings.add(exceptionMappingJoin);
      exceptionMapping.addExceptionTableMapping(exceptionMappingJoin);
    }
  }

  /**
   * Removes an exception mapping from this table mapping.
   * 
   * @param exceptionMapping
   *          the exception mapping to remove.
   * 
   * @exception IllegalArgumentException when exceptionMapping is null.
   * @exception IllegalArgumentException when exceptionMapping doesn't belong to this mapping.
   */
  public void removeExceptionTableMapping(final OggMapping exceptionMapping) {
    Assert.notNull(exceptionMapping, "exceptionMapping");
    // A new join is built only as a lookup key, so the join's equality must depend on the two
    // mappings and not on identity.
    OggExceptionMappingJoin exceptionMappingJoin = new OggExceptionMappingJoin(exceptionMapping, this);
    Assert.isTrue(this.joinTableExceptionMappings.contains(exceptionMappingJoin),
        Messages.ERR_GENERAL_PARAMETER_DOESNT_BELONG, new Object[] { exceptionMapping, "exceptionMapping" });
    this.joinTableExceptionMappings.remove(exceptionMappingJoin);
    // Both sides are cleared so neither keeps a link the other has dropped.
    exceptionMapping.removeExceptionTableMapping(exceptionMappingJoin);
  }

  /**
   * Get the expression parameters associated to this table mapping.
   * 
   * @return The list of the expression parameters.
   */
  public List<OggExpressionParameter> getExpressionParameters() {
    // Returns a modifiable copy; the read-only wrapper inside it does not protect the copy, and
    // editing the copy does not change this mapping.
    return new ArrayList<OggExpressionParameter>(Collections.unmodifiableCollection(this.expressionParameters));
  }

  /**
   * Adds an expression parameter to this table mapping.
   * 
   * @param expressionParameter
   *          the expression parameter to add.
   * 
   * @exception IllegalArgumentException when expression parameter is null.
   */
  public void addExpressionParameter(final OggExpressionParameter expressionParameter) {
    Assert.notNull(expressionParameter, "expressionParameter");
    // A parameter already in this list is left as is, which avoids a duplicate entry.
    if (!expressionParameters.contains(expressionParameter)) {
      // Remove from its old parent if it already belongs to one
      if (expressionParameter.getTableMapping() != null) {
        // Moving from another table mapping also unlinks its parent and reference expressions
        // there.
        expressionParameter.getTableMapping().removeExpressionParameter(expressionParameter);
      }
      expressionParameters.add(expressionParameter);
      expressionParameter.setTableMapping(this);
    }
  }

  /**
   * Removes an expression parameter from this table mapping.
   * 
   * @param expressionParameter
   *          the expression parameter to remove.
   * 
   * @exception IllegalArgumentException when expression parameter is null.
   * @exception IllegalArgumentException when expression parameter doesn't belong to this table mapping.
   */
  public void removeExpressionParameter(final OggExpressionParameter expressionParameter) {
    Assert.notNull(expressionParameter, "expressionParameter");
    Assert.isTrue((expressionParameter.getTableMapping() != null) && expressionParameter.getTableMapping().equals(this),
        Messages.ERR_GENERAL_PARAMETER_DOESNT_BELONG, new Object[] { expressionParameter, "expressionParameter" });
    // Remove parent/reference
    OggMappingDetail expression = expressionParameter.getParentExpression();
    if (expression != null) {
      // Links to expressions are cut before the parameter is detached, so no mapping detail keeps
      // pointing at a parameter that has no table mapping.
      expression.removeParentExpression(expressionParameter);
    }
    expression = expressionParameter.getReferenceExpression();
    if (expression != null) {
      expression.removeReferenceExpression(expressionParameter);
    }
    // Remove table mapping association and then this expression parameter
    expressionParameter.setTableMapping(null);
    expressionParameters.remove(expressionParameter);
  }

  /**
   * Get the mapping details associated to this table mapping.
   * 
   * @return The list of the mapping details.
   */
  public List<OggMappingDetail> getMappingDetails() {
    // Returns a modifiable copy; changing it does not change this mapping.
    return new ArrayList<OggMappingDetail>(Collections.unmodifiableCollection(this.mappingDetails));
  }

  /**
   * Adds an mapping details to this table mapping.
   * 
   * @param mappingDetail
   *          the mapping details to add.
   * 
   * @exception IllegalArgumentException when mapping detail is null.
   */
  public void addMappingDetail(final OggMappingDetail mappingDetail) {
    Assert.notNull(mappingDetail, "mappingDetail");
    if (!mappingDetails.contains(mappingDetail)) {
      // Remove from its old parent if it already belongs to one
      if (mappingDetail.getTableMapping() != null) {
        // A detail moved from another table mapping is first removed there, so it is listed under
        // only one table mapping.
        mappingDetail.getTableMapping().removeMappingDetail(mappingDetail);
      }
      mappingDetails.add(mappingDetail);
      mappingDetail.setTableMapping(this);
    }
  }

  /**
   * Removes an mapping details from this table mapping.
   * 
   * @param mappingDetail
   *          the mapping details to remove.
   * 
   * @exception IllegalArgumentException when mapping detail is null.
   * @exception IllegalArgumentException when mapping detail doesn't belong to this table mapping.
   */
  public void removeMappingDetail(final OggMappingDetail mappingDetail) {
    Assert.notNull(mappingDetail, "mappingDetail");
    Assert.isTrue((mappingDetail.getTableMapping() != null) && mappingDetail.getTableMapping().equals(this),
        Messages.ERR_GENERAL_PARAMETER_DOESNT_BELONG, new Object[] { mappingDetail, "mappingDetail" });
    // Remove association the mapping and then this mapping details
    mappingDetail.setTableMapping(null);
    // Unlike expression parameters, no expression links are cleared here.
    this.mappingDetails.remove(mappingDetail);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Serializable getInternalId() {
    return getTableMappingId();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public IRepositoryEntity getSecurityContainer() {
    // Fails with a NullPointerException if no schema mapping is set, because security is delegated
    // through the schema mapping.
    return getSchemaMapping().getSecurityContainer();
  }

}
