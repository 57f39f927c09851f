package oracle.odi.domain.project.interfaces;

import com.torrorix.tools.core.SnpsPrintfFormat;
import com.torrorix.tools.core.SnpsStringTools;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import oracle.odi.core.persistence.toplink.support.ValueHolderHelper;
import oracle.odi.domain.IRepositoryEntity;
import oracle.odi.domain.project.OdiInterface;
import oracle.odi.domain.project.OdiInterface.ExecutionLocation;
import oracle.odi.domain.resources.Messages;
import oracle.odi.domain.support.AbstractRepositoryEntity;
import oracle.odi.domain.texts.WorkText;
import oracle.odi.domain.texts.WorkTextCrossRef;
import oracle.odi.domain.texts.WorkTextOrig;
import oracle.odi.domain.topology.OdiIndexType;
import oracle.odi.domain.topology.OdiTechnology;
import oracle.odi.domain.util.Assert;
import oracle.odi.domain.xrefs.CrossRef;
import oracle.odi.domain.xrefs.expression.Expression;
import oracle.odi.domain.xrefs.expression.ExpressionUtils;
import oracle.odi.interfaces.interactive.exceptions.InterfaceIllegalArgumentException;
import oracle.odi.interfaces.interactive.exceptions.InterfaceIllegalStateException;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;
import org.eclipse.persistence.sessions.Record;

/**
 * Base of Filter and Join. The sql text and business rule are held in value holders as work texts,
 * and the data set and source set are held in value holders too. Only the clause type string, read
 * back from the record, decides which subclass a row becomes.
 */
@SuppressWarnings("unchecked")
public abstract class GenericClause extends AbstractRepositoryEntity
  implements IInterfaceSubComponent
{
  private Number                       clauseId;
  private ValueHolderInterface         sql                = new ValueHolder();
  private String                       clauseType;
  private boolean                      enabled;
  private ExecutionLocation            executionLocation;
  private ValueHolderInterface         sourceSet          = new ValueHolder();
  private ValueHolderInterface         businessRule       = new ValueHolder();
  private ValueHolderInterface         dataSet            = new ValueHolder();
  private String                       indexTypeCode1;
  private String                       indexTypeCode2;
  private Expression 				   mNonPersistedSql;
  private  int                         clauseOrder;

  
  /**
   * Given a data record, returns the clause class associated to its clause type:
   * Filter for types "3" and "4", Join otherwise.
   */
  private static Class getClassFromRecord(Record record)
  {
      // Only the types "3" and "4" map to Filter. Any other value, including an unknown code, is
      // read as a Join. A record with no CLAUSE_TYPE value fails here on the equals call.
      if(record.get("CLAUSE_TYPE").equals("3") || record.get("CLAUSE_TYPE").equals("4"))
      {
        return Filter.class;
      }
      else
      {
        return Join.class;
      }       
  }

  protected GenericClause()
  {
  }

  public GenericClause( DataSet pDataSet, String pSql, ExecutionLocation pExecutionLocation )
  {
    this(pDataSet, pSql, pExecutionLocation, true);
  }
  
  /**
   * Creates a new clause object
   * <p>
   * This constructor receives the sql expression as a String, which is converted to an Expression object.
   * If in 12c mode and <code>create12cObject</code> is set, the 12c object is created as well.
   */
  public GenericClause( DataSet pDataSet, String pSql, ExecutionLocation pExecutionLocation, boolean create12cObject )
  { 
          this(pDataSet, (SourceDataStore)null, (SourceDataStore)null, pSql, pExecutionLocation, create12cObject) ;
  }
            
    /**
     * Creates a new clause object
     * <p>
     * Transforms the String Sql into an Expression Sql and initializes the clause with it.
     */
    protected GenericClause( DataSet pDataSet, SourceDataStore source1, SourceDataStore source2, String pSql, ExecutionLocation pExecutionLocation, boolean create12cObject)
    {
      Expression expr = null;
      try
      {
             // If parsing the text fails, the exception is handed to the owning interface or
             // logged. The clause is still built, with a null expression.
             expr = new Expression(pSql, new CrossRef[0], Expression.SqlGroupType.CONSTANT);
      }
      catch (Exception e)
      {
           if(pDataSet!=null && pDataSet.getInterface()!=null)
           {
               pDataSet.getInterface().handleException(e);
           }
           else
           {
               OdiInterface.logException(e);
           }
      }
      // The data set is only checked inside init, after the parse error above has already been
      // reported.
      init(pDataSet, source1, source2, expr, pExecutionLocation, create12cObject);
    }

    /**
     * Creates a new clause object.
     * <p>
     * This constructor receives the sql expression as an  Expression object.
     */
    public GenericClause( DataSet pDataSet, Expression pSql, ExecutionLocation pExecutionLocation, boolean create12cObject )
    {
      init(pDataSet, (SourceDataStore)null, (SourceDataStore)null, pSql, pExecutionLocation, create12cObject);
    }

    /**
     * The 12c object is built before the data set is assigned and before the null assert runs.
     * Subclass code in construct12cGenericGlause therefore cannot read getDataSet() yet, and it
     * runs even when pDataSet is null.
     */
    private void init(DataSet pDataSet, SourceDataStore source1, SourceDataStore source2, Expression pSql, ExecutionLocation pExecutionLocation, boolean create12cObject)
    {
      // generate the 12c object
      if(OdiInterface.isRedirectMode() && create12cObject)
      {
        construct12cGenericGlause(pDataSet, source1, source2, pSql, pExecutionLocation);
      }
       
      // Stores the expression as a persisted work text, and also caches it as the non-persisted
      // sql.
      setSqlExpression(pSql);
      setExecutionLocation(pExecutionLocation);
      Assert.notNull(pDataSet, "pDataset");
      setDataSet(pDataSet);
      setEnabled(true);
      // An order of -1 marks a clause that has not been ordered yet.
      this.setClauseOrder(-1);
    }

  /**
   * {@inheritDoc}
   */
  @Override
  public Serializable getInternalId()
  {
    return this.getClauseId();
  }

  public void setIndexTypeCode1(String pIndexTypeCode1)
  {
     indexTypeCode1 = pIndexTypeCode1;
  }
  
  public void setIndexTypeCode2(String pIndexTypeCode2)
  {
     indexTypeCode2 = pIndexTypeCode2;
  }

  /**
   * Return the SQL used in this clause as an expression
   * 
   * @return the sql expression used with this interface
   */
  public Expression getSqlExpression()
  {
    // Reads through the persisted work text, so an expression set with setNonPersistedSql is not
    // seen here.
    return ExpressionUtils.getExpression(sql);
  }
  
    /**
   * Return the SQL text id associated to the one from this clause
   * 
   * @return the text id of the sql expression used with this interface
   */
  public Number getSqlExpressionId()
  {
    WorkText txt = (WorkText)sql.getValue();
    return((txt == null) ? null : txt.getId());
  }

    /**
   * Return the global ids of the cross references of the SQL text of this clause
   * 
   * @return the crossreferences used for the sql expression
   */
  public Collection<String> getSqlExpressionCrossRefsGlobalIds()
  {
    // Returns an empty list, never null, when there is no text or the text has no cross
    // references.
    WorkText txt = (WorkText)sql.getValue();
    ArrayList<String> txtXrefsGlobalIds = new ArrayList<String>();
    if (txt != null)
    {
      Collection<WorkTextCrossRef> txtXrefs = txt.getTxtXRefs();
      if (txtXrefs != null)
      {
        Iterator<WorkTextCrossRef> it = txtXrefs.iterator();
        while (it.hasNext())
        {
           WorkTextCrossRef wtcr = it.next();
           txtXrefsGlobalIds.add(wtcr.getGlobalId());
        }
      }
    }
    
    return(txtXrefsGlobalIds);
  }

  public void setSqlExpression(Expression pSqlExpression)
  {
    // Both the persisted holder and the cache are updated, so the two agree until
    // setNonPersistedSql is called.
    ExpressionUtils.setExpression(this.sql, WorkTextOrig.GENERIC_CLAUSE_SQL_EXPRESSION, pSqlExpression);
    mNonPersistedSql = pSqlExpression;
  }

  public String getBusinessRule()
  {
    return WorkText.getText(businessRule);
  }

  public void setBusinessRule(String pBusinessRule)
  {
    WorkText.setText(businessRule, WorkTextOrig.GENERIC_CLAUSE_BUSINESS_RULE, pBusinessRule);
  }

  public boolean isEnabled()
  {
    return enabled;
  }

  public void setEnabled(boolean pEnabled)
  {
    this.enabled = pEnabled;
  }

  public ExecutionLocation getExecutionLocation()
  {
    return executionLocation;
  }

  /**
   * Sets where this clause is executed
   * @param pExecutionLocation specifies where this clause is executed. It cannot be the target 
   */
  public void setExecutionLocation(ExecutionLocation pExecutionLocation)
  {
    Assert.notNull(pExecutionLocation, "pExecutionLocation");
    // A clause can run on the source or staging side but never on the target. The null check comes
    // first so that the equals call is safe.
    Assert.isTrue(
      !pExecutionLocation.equals(OdiInterface.ExecutionLocation.TARGET), Messages.ERR_PROJECT_CANNOT_SET_A_CLAUSE);
    this.executionLocation = pExecutionLocation;
  }

  /**
   * Gets the source set where this clause is attached.
   * The source set references the sources used by this clause.
   * 
   * @return The set of sources of this clause
   */
  public SourceSet getSourceSet()
  {
    return (SourceSet)ValueHolderHelper.getValue(sourceSet);
  }

  /**
   * Sets the source set where this clause is attached.
   * The source set references the sources used by this clause.
   * @param pSourceSet The set of sources of this clause
   */
  public void setSourceSet(SourceSet pSourceSet)
  {
    this.sourceSet.setValue(pSourceSet);
  }

  protected void setDataSet( DataSet pDataSet )
  {
    this.dataSet.setValue(pDataSet);
  }

  public Number getClauseId()
  {
    return clauseId;
  }

  /**
   * {@inheritDoc}
   */
  public IRepositoryEntity getSecurityContainer()
  {
    return this.getDataSet();
  }

  public DataSet getDataSet()
  {
    return (DataSet)ValueHolderHelper.getValue(dataSet);
  }

  protected String getClauseType()
  {
    return clauseType;
  }

  protected void setClauseType( String pClauseType )
  {
    this.clauseType = pClauseType;
  }

  public int getClauseOrder()
  {
    return this.clauseOrder;
  }

  public void setClauseOrder(int pClauseOrder)
  {
    this.clauseOrder = pClauseOrder;
  }

  /**
   * Return the SQL used in this clause as an Expression
   * <li>Returns the Expression stored in <code>mNonPersistedSql</code> if set
   * <li>Otherwise returns the sql Expression of this clause
   * 
   * @return the expression of the sql associated to this clause 
   */
  public 
  Expression getNonPersistedSql()
  {
      // Falls back to the persisted expression only while no unsaved expression has been cached.
      if(mNonPersistedSql==null)
      {
          return getSqlExpression();
      }
      return mNonPersistedSql;
  }
  
    /**
   * Return the SQL used in this clause as a string
   * <p>
   * The sql string is generated from the sql expression, or is empty if there is none. 
   * 
   * @return the string of the sql associated to this clause 
   */
  public String getSql()
  { 
        final Expression expr = getSqlExpression();
        // Returns an empty string, not null, when the clause has no expression.
        return expr == null ? "" : expr.getAsString();
  }

  public String getTechnicalDescription()
  {
    // We resolve the sql on the non persisted sql (ie the sql that has bean saved but not committed)
      return OdiInterface.computeSQLWithHeaders(getNonPersistedSql(), getDataSet());
  }

    /*
   * Warning : this will work only if the indexType Technology is not null
   * and if this whole interface is "committed", to get the associated indexes
   */
  public OdiIndexType getIndexType1()
  {
    try
    {
      // This assumes getTargetTechnology() is non-null. If the target data set is missing, the
      // subclass throws and the catch below turns that into a null index type.
      return getTargetTechnology().getIndexType(indexTypeCode1);
    }
    catch (InterfaceIllegalStateException e)
    {
      //An exception is thrown if the target dataset doesn't exist
      return null;
    }
  }

  /**
   * Set index type to use in target table
   * @param pIndexType1 index type to use in target table
   * @throws InterfaceIllegalArgumentException cannot set the index type on the clause
   * since it is associated to a different technology than the one defined on the interface
   * target datastore. 
   */
  public void setIndexType1(OdiIndexType pIndexType1)
  {
      //Checks the index type technology is the same as the technology of the dataset
      if(pIndexType1!=null && !getTargetTechnology().equals(pIndexType1.getTechnology()))
      {
          throw new InterfaceIllegalArgumentException("SET_INDEX_TYPE_INVALID_TECH");
      }
      this.indexTypeCode1 = pIndexType1 == null ? null : pIndexType1.getCode();
  }
  
  /*
   * Warning : this will work only if the indexType Technology is not null
   * and if this whole interface is "committed", to get the associated indexes
   */
  public OdiIndexType getIndexType2()
  {
    try
    {    
      return getTargetTechnology().getIndexType(indexTypeCode2);
    }
    catch (InterfaceIllegalStateException e)
    {
      //An exception is thrown if the target dataset doesn't exist
      return null;
    }
  }

  /**
   * Set index type to use in target table
   * @param pIndexType2 index type to use in target table
   * @throws InterfaceIllegalArgumentException cannot set the index type on the clause
   * since it is associated to a different technology than the one defined on the interface
   * target datastore. 
   */
  public void setIndexType2(OdiIndexType pIndexType2)
  {
      // Same rule as setIndexType1: null clears the code, and a type from another technology is
      // rejected.
      if(pIndexType2!=null && !getTargetTechnology().equals(pIndexType2.getTechnology()))
      {
          throw new InterfaceIllegalArgumentException("SET_INDEX_TYPE_INVALID_TECH");
      }
      this.indexTypeCode2 = pIndexType2 == null ? null : pIndexType2.getCode();
  }

  /*
   * Gets sql text snapshot
   */
  protected String getSqlTextSnapshot(String pSql)
  {
    // Null input becomes "" here, so null and empty text both return "Empty text".
    String nonNullSqlText = SnpsStringTools.replaceNVL(pSql);
    if(nonNullSqlText.length() == 0)
    {
      return "Empty text";
    }              
    // Text longer than 15 characters is cut to its first 12 characters plus "...". A 20-character
    // text gives 15 characters inside the quotes, and text of exactly 15 characters is kept whole.
    if(nonNullSqlText.length() > 15)
    {
      nonNullSqlText = new StringBuilder().append(nonNullSqlText.substring(0, 12)).append("...").toString();
    }
    SnpsPrintfFormat format = new SnpsPrintfFormat("\"{0}\"");
    return format .sprintf(nonNullSqlText);    
  }

   /**
    * Returns the technology of the target specified for the interface .
    * <p>
    * The way the technology is found depends on the sub class.
    */
  abstract protected OdiTechnology getTargetTechnology();
  
    /**
     * Creates the new 12c DataStore generic clause object.
     * 
     * @param pDataSet the target dataset of the join/filter 
     */
    abstract protected void construct12cGenericGlause(DataSet pDataSet, SourceDataStore source1, SourceDataStore source2, Expression pSql, ExecutionLocation pExecutionLocation);

    /*
     * Sets the sql expression that is not persisted yet
     */
  protected void setNonPersistedSql(Expression expr)
  {
      // Changes only the cache. getSql and getSqlExpression still return the persisted text.
      mNonPersistedSql = expr;  
  }
  
}
