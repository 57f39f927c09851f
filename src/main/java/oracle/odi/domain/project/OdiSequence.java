/*
 * Holds a sequence definition: name, increment, type, native name, logical schema, table and
 * column, and row filter. A sequence is scoped to a project or is global. The constructor sets the
 * scope code from whether a project is given and hands project sequences to that project.
 * isGlobal, getQualifiedName and getSecurityContainer all read the project holder. The row filter
 * is one stored text, reachable as raw text through the deprecated accessors or as an Expression,
 * both under the same text origin.
 */
package oracle.odi.domain.project;

import java.io.Serializable;

import oracle.odi.adapter.OdiLocationAdapter;
import oracle.odi.core.audit.support.IAuditableFirstClassObject;
import oracle.odi.core.persistence.toplink.support.ValueHolderHelper;
import oracle.odi.domain.IRepositoryEntity;
import oracle.odi.domain.IWorkDevelopmentOdiEntity;
import oracle.odi.domain.adapter.relational.ISequence;
import oracle.odi.domain.adapter.topology.IContext;
import oracle.odi.domain.adapter.topology.ILocation;
import oracle.odi.domain.impexp.IExportable;
import oracle.odi.domain.support.AbstractOdiEntity;
import oracle.odi.domain.texts.WorkText;
import oracle.odi.domain.texts.WorkTextOrig;
import oracle.odi.domain.topology.OdiContext;
import oracle.odi.domain.util.Assert;
import oracle.odi.domain.xrefs.expression.Expression;
import oracle.odi.domain.xrefs.expression.ExpressionUtils;
import oracle.odi.impexp.smartie.ISmartExportable;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

public class OdiSequence extends AbstractOdiEntity implements IExportable, IWorkDevelopmentOdiEntity,
                                                              ISmartExportable, ISequence, IAuditableFirstClassObject {
  public enum SequenceType {
    STANDARD,
    SPECIFIC, 
    NATIVE
  };
  
  private String name;
  private ValueHolderInterface project = new ValueHolder();
  
  private OdiSequence.SequenceType type;
  
  /**
    * Scope of the sequence: "G" for a global sequence, "P" for a project sequence.
    */
    private String seqType;
  
  private String logicalSchemaName;
  private String nativeSequenceName;
  private Integer incrementValue;

  private String tableName;
  private String columnName;
  private ValueHolderInterface rowFilter = new ValueHolder();
  private Number sequenceId;
    
  /**
     * Hidden empty constructor.
     */
  private OdiSequence() {
    super();
  }

  /**
   * Name must have length and increment must be non-null, otherwise the assertions fail before any
   * field is set.
   */
  public OdiSequence(OdiProject pProject, String pName, Integer pIncrementValue) {
    super();
    Assert.hasLength(pName, "pName");
    Assert.notNull(pIncrementValue, "pIncrementValue");
    
    this.name = pName;
    this.incrementValue = pIncrementValue;
    if(pProject == null){
      this.project.setValue(null);
    }else{
      pProject.addSequence(this);
    }
        
    // Defining the sequence type
    seqType = pProject == null ? "G" : "P";
  }

  public String getName() {
    return name;
  }

  /**
   * Applies the same non-empty name check as the constructor.
   */
  public void setName(String pName) {
    Assert.hasLength(pName, "pName");
    this.name = pName;
  }

  public OdiSequence.SequenceType getType() {
    return type;
  }

  public void setType(OdiSequence.SequenceType pType) {
    this.type = pType;
  }

  void setProject(OdiProject pProject) {
    project.setValue(pProject);
  }

  public String getLogicalSchemaName() {
    return logicalSchemaName;
  }

  public void setLogicalSchemaName(String pLogicalSchemaName) {
    this.logicalSchemaName = pLogicalSchemaName;
  }

  public String getNativeSequenceName() {
    return nativeSequenceName;
  }

  public void setNativeSequenceName(String pNativeSequenceName) {
    this.nativeSequenceName = pNativeSequenceName;
  }

  public Integer getIncrementValue() {
    return incrementValue;
  }

  public void setIncrementValue(Integer pIncrementValue) {
    this.incrementValue = pIncrementValue;
  }

  public String getTableName() {
    return tableName;
  }

  public void setTableName(String pTableName) {
    tableName = pTableName;
  }

  public String getColumnName() {
    return columnName;
  }

  public void setColumnName(String pColumnName) {
    this.columnName = pColumnName;
  }
  
  /**
   * Use {@link OdiSequence#getRowFilterExpression()} to get an {@link Expression} instead.
   * @return The row filter text.
   */
  @Deprecated
  public String getRowFilter() {
    // Reads the same holder as getRowFilterExpression, so text set either way is visible through
    // both.
    return WorkText.getText(rowFilter);
  }

  /**
   * Use {@link OdiSequence#setRowFilterExpression(Expression)} instead.
   * @param pRowFilter The row filter text.
   */
  @Deprecated
  public void setRowFilter(String pRowFilter) {
    WorkText.setText(rowFilter, WorkTextOrig.SEQUENCE_SPC_WHERE, pRowFilter);
  }
  
  /**
   * Sets the new supported Row Filter value for this sequence.
   * @param pSqlExpression The sql expression to set. See {@link Expression}
   */
  public void setRowFilterExpression(Expression pSqlExpression){
    // Writes into the same holder and origin as setRowFilter, replacing any text set there before.
    ExpressionUtils.setExpression(rowFilter, WorkTextOrig.SEQUENCE_SPC_WHERE, pSqlExpression);
  }
  
  /**
   * Retrieves the new supported Row Filter value as an {@link Expression} for this Sequence 
   * @return The row filter expression.
   */
  public Expression getRowFilterExpression(){
    return ExpressionUtils.getExpression(rowFilter);
  }
  
  public Number getSequenceId() {
    return sequenceId;
  }
  
  public Serializable getInternalId() {
    return getSequenceId();
  }
  
  public boolean isGlobal() {
    return getProject() == null;
  }
  
  public IRepositoryEntity getSecurityContainer() {
    // Global sequences return null here because they have no project.
    IRepositoryEntity c = getProject();
        
        return c;
  }
  
  public boolean isInstanceLevelSecurityNeeded() {
    return true;
  }
  

  public OdiProject getProject() {
    return (OdiProject) ValueHolderHelper.getValue(project);
  }
  
  public ILocation getObjectLocation(IContext context) {
      // The context must be an OdiContext, otherwise the cast throws; the location is built from
      // the logical schema name.
      return new OdiLocationAdapter(this.getLogicalSchemaName(),
                                                (OdiContext) context);
  }
  
  
  @Override
  public String getDomainInterfaceType() {
    return ISequence.class.getName();  
  }
  
  public String getQualifiedName() {
    // Example: global "SEQ1" gives "GLOBAL.SEQ1"; in a project with code "PRJ" it gives
    // "PRJ.SEQ1".
    if(this.isGlobal())
      return "GLOBAL." + this.getName();
    else
      return getProject().getCode() + "." + this.getName();
  }
  
  @Override
  public String getSequenceType(){
    // Returns the enum constant's name, e.g. "NATIVE", or null when no type was set.
    if(this.getType()!=null)
      return this.getType().toString();
    else
      return null;
  }
  
  @Override
  public String getNativeName(){
    return this.getNativeSequenceName();
  }
 
  @Override
  public String getReferenceSubstitutionValue(String refType) {
   // Prefixes the qualified name with the reference type unchanged, e.g. refType "R" on global
   // "SEQ1" gives "RGLOBAL.SEQ1".
   return refType + getQualifiedName();

  }

}
