/*
 * Gives clauses, data-set target mappings and target columns, the three sub-component kinds that
 * carry an SQL text, one IExecutableTextHolder view. Through it, callers read and set the
 * expression, its id, its cross-reference ids and the attached source data stores the same way for
 * all three. hasTextHolderComponent and getExecutableTextHolderFor test the same three types, so a
 * true from the first means the second returns a holder. Each call builds a new wrapper that holds
 * only a final reference to the component and forwards every call to it.
 */
package oracle.odi.interfaces.interactive.support.textholder;

import java.util.Collection;

import oracle.odi.domain.project.OdiInterface;
import oracle.odi.domain.project.interfaces.DataSet;
import oracle.odi.domain.project.interfaces.Filter;
import oracle.odi.domain.project.interfaces.GenericClause;
import oracle.odi.domain.project.interfaces.IInterfaceSubComponent;
import oracle.odi.domain.project.interfaces.Join;
import oracle.odi.domain.project.interfaces.SourceDataStore;
import oracle.odi.domain.project.interfaces.SourceSet;
import oracle.odi.domain.project.interfaces.TargetColumn;
import oracle.odi.domain.project.interfaces.TargetMapping;
import oracle.odi.domain.xrefs.expression.Expression;
import oracle.odi.interfaces.interactive.support.IExecutableTextHolder;

/**
 * Gives the {@link IExecutableTextHolder} of the interface sub-components that hold an SQL text:
 * the clauses (joins and filters), the target mappings of the data sets and the target columns
 * (their target-side expression).
 */
public final class ExecutableTextHolderFactory {

  /**
   * The class holds only static methods and is never instantiated.
   */
  private ExecutableTextHolderFactory() {
  }

  /**
   * Returns true if the sub-component holds an SQL text, that is if
   * {@link #getExecutableTextHolderFor(IInterfaceSubComponent)} gives a holder for it.
   */
  public static boolean hasTextHolderComponent(IInterfaceSubComponent pInterfaceSubComponent) {
    // A null argument fails every instanceof test, so the method gives false.
    return pInterfaceSubComponent instanceof GenericClause || pInterfaceSubComponent instanceof TargetMapping
        || pInterfaceSubComponent instanceof TargetColumn;
  }

  /**
   * Returns the text holder of the sub-component, or null if it holds no SQL text.
   */
  public static IExecutableTextHolder getExecutableTextHolderFor(IInterfaceSubComponent pInterfaceSubComponent) {
    // The tests run in the same order as in hasTextHolderComponent, so both methods agree on every
    // input.
    if (pInterfaceSubComponent instanceof GenericClause) {
      return new ClauseTextHolder((GenericClause) pInterfaceSubComponent);
    }
    if (pInterfaceSubComponent instanceof TargetMapping) {
      return new TargetMappingTextHolder((TargetMapping) pInterfaceSubComponent);
    }
    if (pInterfaceSubComponent instanceof TargetColumn) {
      return new TargetColumnTextHolder((TargetColumn) pInterfaceSubComponent);
    }
    // Null input and sub-components of any other kind end here.
    return null;
  }

  /** A join (two attached data stores), or a filter (one attached data store). */
  private static class ClauseTextHolder implements IExecutableTextHolder {
    private final GenericClause mClause;

    ClauseTextHolder(GenericClause pClause) {
      mClause = pClause;
    }

    public void setSqlExpression(Expression pSqlExpression) {
      mClause.setSqlExpression(pSqlExpression);
    }

    public Expression getSqlExpressionInMemory() {
      // A clause has one expression, so the in-memory and persistence getters return the same
      // object.
      return mClause.getSqlExpression();
    }

    public Expression getSqlExpressionForPersistence() {
      return mClause.getSqlExpression();
    }

    public Number getSqlExpressionId() {
      return mClause.getSqlExpressionId();
    }

    public Collection<String> getSqlExpressionCrossRefsGlobalIds() {
      return mClause.getSqlExpressionCrossRefsGlobalIds();
    }

    public String getSql() {
      return mClause.getSql();
    }

    public SourceDataStore[] getAttachedSourceDataStores() {
      // A join yields two entries, where index 0 is data store 1 and index 1 is data store 2. A
      // filter yields one entry, and any other clause yields an empty array.
      if (mClause instanceof Join) {
        Join join = (Join) mClause;
        return new SourceDataStore[] { join.getAttachedDataStore1(), join.getAttachedDataStore2() };
      }
      if (mClause instanceof Filter) {
        return new SourceDataStore[] { ((Filter) mClause).getAttachedDataStore() };
      }
      return new SourceDataStore[0];
    }

    public int getNumberOfDataStores() {
      // The count matches the length of getAttachedSourceDataStores, giving 2, 1 or 0.
      return (mClause instanceof Join) ? 2 : (mClause instanceof Filter) ? 1 : 0;
    }

    public boolean isAttachedSourceDataStoreSettable(int pIndex) {
      // For a join, indexes 0 and 1 pass; for a filter only 0 passes; for other clauses none pass.
      return pIndex >= 0 && pIndex < getNumberOfDataStores();
    }

    public void setAttachedSourceDataStore(int pIndex, SourceDataStore pSourceDataStore) {
      if (mClause instanceof Join) {
        // Index 0 sets the first joined store and every other index sets the second; a filter
        // ignores the index. Validity comes from isAttachedSourceDataStoreSettable, not from this
        // method.
        if (pIndex == 0) {
          ((Join) mClause).setAttachedDataStore1(pSourceDataStore);
        } else {
          ((Join) mClause).setAttachedDataStore2(pSourceDataStore);
        }
      } else if (mClause instanceof Filter) {
        ((Filter) mClause).setAttachedDataStore(pSourceDataStore);
      }
    }

    public DataSet getDataSet() {
      return mClause.getDataSet();
    }

    public OdiInterface.ExecutionLocation getExecutionLocation() {
      return mClause.getExecutionLocation();
    }

    public IInterfaceSubComponent getInterfaceSubComponent() {
      return mClause;
    }

    public SourceSet getSourceSet() {
      return mClause.getSourceSet();
    }

    public void setSourceSet(SourceSet pSourceSet) {
      mClause.setSourceSet(pSourceSet);
    }
  }

  /** The mapping of a target column in a data set (one attached data store). */
  private static class TargetMappingTextHolder implements IExecutableTextHolder {
    private final TargetMapping mMapping;

    TargetMappingTextHolder(TargetMapping pMapping) {
      mMapping = pMapping;
    }

    public void setSqlExpression(Expression pSqlExpression) {
      mMapping.setSqlExpression(pSqlExpression);
    }

    public Expression getSqlExpressionInMemory() {
      // Unlike a clause, a mapping keeps two expressions. getNonPersistedSql gives the working
      // copy, and getSqlExpression below gives the persisted one.
      return mMapping.getNonPersistedSql();
    }

    public Expression getSqlExpressionForPersistence() {
      return mMapping.getSqlExpression();
    }

    public Number getSqlExpressionId() {
      return mMapping.getSqlExpressionId();
    }

    public Collection<String> getSqlExpressionCrossRefsGlobalIds() {
      return mMapping.getSqlExpressionCrossRefsGlobalIds();
    }

    public String getSql() {
      return mMapping.getSql();
    }

    public SourceDataStore[] getAttachedSourceDataStores() {
      // A mapping always has exactly one slot, even when the attached store is null.
      return new SourceDataStore[] { mMapping.getAttachedSourceDataStore() };
    }

    public int getNumberOfDataStores() {
      return 1;
    }

    public boolean isAttachedSourceDataStoreSettable(int pIndex) {
      return pIndex == 0;
    }

    public void setAttachedSourceDataStore(int pIndex, SourceDataStore pSourceDataStore) {
      // The index is not checked, and any value replaces the single attached store.
      mMapping.setAttachedSourceDataStore(pSourceDataStore);
    }

    public DataSet getDataSet() {
      // A mapping's data set is its parent data set.
      return mMapping.getParentDataSet();
    }

    public OdiInterface.ExecutionLocation getExecutionLocation() {
      return mMapping.getExecutionLocation();
    }

    public IInterfaceSubComponent getInterfaceSubComponent() {
      return mMapping;
    }

    public SourceSet getSourceSet() {
      return mMapping.getSourceSet();
    }

    public void setSourceSet(SourceSet pSourceSet) {
      mMapping.setSourceSet(pSourceSet);
    }
  }

  /**
   * The target-side expression of a target column: it belongs to no data set and uses no source
   * data store.
   */
  private static class TargetColumnTextHolder implements IExecutableTextHolder {
    private final TargetColumn mColumn;

    TargetColumnTextHolder(TargetColumn pColumn) {
      mColumn = pColumn;
    }

    public void setSqlExpression(Expression pSqlExpression) {
      // All expression accessors of a target column go to its target-side SQL mapping expression,
      // not to a source mapping.
      mColumn.setTargetSqlMappingExpression(pSqlExpression);
    }

    public Expression getSqlExpressionInMemory() {
      return mColumn.getNonPersistedSql();
    }

    public Expression getSqlExpressionForPersistence() {
      return mColumn.getTargetSqlMappingExpression();
    }

    public Number getSqlExpressionId() {
      return mColumn.getTargetSqlMappingExpressionId();
    }

    public Collection<String> getSqlExpressionCrossRefsGlobalIds() {
      return mColumn.getTargetSqlMappingExpressionCrossRefsGlobalIds();
    }

    public String getSql() {
      return mColumn.getTargetSql();
    }

    public SourceDataStore[] getAttachedSourceDataStores() {
      // A target-side expression uses no source store, so it has an empty array, a count of zero
      // and no settable index.
      return new SourceDataStore[0];
    }

    public int getNumberOfDataStores() {
      return 0;
    }

    public boolean isAttachedSourceDataStoreSettable(int pIndex) {
      return false;
    }

    /**
     * This setter does nothing, which matches isAttachedSourceDataStoreSettable always returning
     * false.
     */
    public void setAttachedSourceDataStore(int pIndex, SourceDataStore pSourceDataStore) {
    }

    public DataSet getDataSet() {
      // A target-side expression belongs to no data set or source set, so both getters return null
      // and setSourceSet does nothing.
      return null;
    }

    public OdiInterface.ExecutionLocation getExecutionLocation() {
      return mColumn.getExecutionLocation();
    }

    public IInterfaceSubComponent getInterfaceSubComponent() {
      return mColumn;
    }

    public SourceSet getSourceSet() {
      return null;
    }

    public void setSourceSet(SourceSet pSourceSet) {
    }
  }
}
