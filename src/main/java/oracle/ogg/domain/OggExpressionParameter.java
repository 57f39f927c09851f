package oracle.ogg.domain;

import java.io.Serializable;

import oracle.odi.core.persistence.toplink.support.ValueHolderHelper;
import oracle.odi.domain.IRepositoryEntity;
import oracle.odi.domain.model.OdiColumn;
import oracle.odi.domain.support.AbstractRepositoryEntity;
import oracle.odi.domain.util.Assert;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

public class OggExpressionParameter extends AbstractRepositoryEntity {

  public   enum ExpressionParameterRole { LHS, RHS }


  private Number                                expressionParameterId ;
  private String                                columnName ;
  private int                                   order;
  private ExpressionParameterRole               role;
  private String                                parameterURI;
  private String                                value;
  private ValueHolderInterface                  tableMapping = new ValueHolder() ;
  private ValueHolderInterface                  parentExpression = new ValueHolder() ;
  private ValueHolderInterface                  referenceExpression = new ValueHolder() ;
  private ValueHolderInterface                  column = new ValueHolder() ;


  /**
   * Constructor used by Persistence Manager only
   */
  private OggExpressionParameter() {
  }

  /**
   * Use Constructor to create a OggExpressionParameter belonging to an OggTableMapping
   *
   * @param pTabMapping - The parent OggTableMapping
   */
  public OggExpressionParameter(OggTableMapping pTabMapping) {
    Assert.notNull(pTabMapping, "tableMapping");
    // Ownership is set through the parent's addExpressionParameter; this constructor never sets
    // tableMapping itself.
    pTabMapping.addExpressionParameter(this);

  }


  /**
   * Return the name of this parameter.
   * @return name of this parameter.
   */
  public String getColumnName() {
      return columnName;
  }

  /**
   * Set the name of the parameter.
   * @param column name of the parameter.
   */
  public void setColumnName(String column) {
	 // Can differ from getColumn().getName() when set directly or after the column is cleared.
	 this.columnName = column;
  }

  /**
   * Return the order or the parameters. Applies to parameters of a transformation.
   * @return int - the order.
   */
  public int getOrder() {
		return order;
	}

  /**
   * Set the order of the parameter
   * Is applies to parameters of a transformation
   *
   * @param order int number
   */
  public void setOrder(int order) {
		// No range or uniqueness check on the order; it only matters relative to the other
		// parameters of the same transformation.
		this.order = order;
	}

  /**
   * Return the ExpressionParameterRole
   * Is applies to parameters of a transformation
   *
   * @return ExpressionParameterRole role - the Left Hand Side/Right Hand Side or value
   */
  public ExpressionParameterRole getRole() {
		return role;
	}

  /**
   * Set the ExpressionParameterRole.
   * Applies to parameters of a transformation
   *
   * @param role ExpressionParameterRole
   */
  public void setRole(ExpressionParameterRole role) {
		this.role = role;
	}

  /**
   * Return the parameterURI
   * @return String - the URI of the parameter
   */
  public String getParameterURI() {
		return parameterURI;
	}

  /**
   * Set the parameterURI
   * @param parameterURI String - the URI of the parameter
   */
  public void setParameterURI(String parameterURI) {
		this.parameterURI = parameterURI;
	}

  /**
   * Return the value
   * @return String - the value of this parameter
   */
  public String getValue() {
		return value;
	}

  /**
   * Set the value
   * @param value String - the value of this parameter
   */
  public void setValue(String value) {
		this.value = value;
	}

  /**
   * Return the parent tablemapping
   * @return OggTableMapping - the parent tablemapping
   */
  public OggTableMapping getTableMapping() {
      return (OggTableMapping)ValueHolderHelper.getValue(tableMapping);
  }

  /**
   * Set the parent tablemapping
   * @param tablemapping OggTableMapping - the parent tablemapping
   */
  protected void setTableMapping(OggTableMapping tablemapping) {
      this.tableMapping.setValue(tablemapping);
  }

  /**
   * Return the parent OggMappingDetail
   * @return OggMappingDetail - the parent OggMappingDetail
   */
  public OggMappingDetail getParentExpression() {
      // The parent expression and the reference expression are separate links and can point to
      // different OggMappingDetail objects.
      return (OggMappingDetail)ValueHolderHelper.getValue(parentExpression);
  }

  /**
   * Set the parent OggMappingDetail
   * @param ex - the parent OggMappingDetail
   */
  protected void setParentExpression(OggMappingDetail ex) {
      this.parentExpression.setValue(ex);
  }

  /**
   * Return the OggMappingDetail
   * @return Return the OggMappingDetail
   */
  public OggMappingDetail getReferenceExpression() {
      return (OggMappingDetail)ValueHolderHelper.getValue(referenceExpression);
  }

  /**
   * Set the OggMappingDetail that this parameter is coming from
   * @param rexp - the OggMappingDetail that this parameter is coming from
   */
  protected void setReferenceExpression(OggMappingDetail rexp) {
      this.referenceExpression.setValue(rexp);
  }

  /**
   * Return the OdiColumn of this parameter
   * @return OdiColumn - the OdiColumn of this parameter
   */
  public OdiColumn getColumn() {
      return (OdiColumn)ValueHolderHelper.getValue(column);
  }

   /**
   * Set the OdiColumn of this parameter
   *
   * @param column OdiColumn - the OdiColumn of this parameter
   */
  public void setColumn(OdiColumn column) {
      this.column.setValue(column);
      // Setting a column also copies its name into columnName. Passing null clears the column but
      // keeps the previous name.
      if(column != null) {
          setColumnName(column.getName());
      }
  }

  /**
   * Return the OggExpressionParameter Id
   * @return Number the Id
   */
  public Number getExpressionParameterId() {
		return expressionParameterId;
	}

  /* (non-Javadoc)
   * @see oracle.odi.domain.IOdiEntity#getInternalId()
   */
  @Override
  public Serializable getInternalId() {
      // Null until the persistence layer assigns an id.
      return getExpressionParameterId();
  }

  @Override
  public IRepositoryEntity getSecurityContainer() {
      // Throws NullPointerException if the parameter has no parent table mapping, for example
      // before addExpressionParameter has set it.
      return getTableMapping().getSecurityContainer();
  }
}
