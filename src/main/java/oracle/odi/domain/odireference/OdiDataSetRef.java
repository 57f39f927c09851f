package oracle.odi.domain.odireference;

import com.torrorix.tools.core.SnpsStringTools;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.odi.domain.adapter.AdapterException;
import oracle.odi.domain.adapter.IModelObject;
import oracle.odi.domain.adapter.project.IKnowledgeModule;
import oracle.odi.domain.adapter.relational.IColumn;
import oracle.odi.domain.adapter.relational.IDataStore;
import oracle.odi.domain.adapter.relational.IFileFieldDescriptor;
import oracle.odi.domain.adapter.relational.IModel;
import oracle.odi.domain.adapter.topology.IContext;
import oracle.odi.domain.adapter.topology.IDataType;
import oracle.odi.domain.adapter.topology.ILocation;
import oracle.odi.domain.adapter.topology.ITechnology;
import oracle.odi.domain.mapping.IMapComponent;
import oracle.odi.domain.mapping.MapAttribute;
import oracle.odi.domain.mapping.MappingUtils;
import oracle.odi.domain.mapping.ReusableMapping;
import oracle.odi.domain.mapping.component.DataStorageDelegate;
import oracle.odi.domain.mapping.component.DatastoreComponent;
import oracle.odi.domain.mapping.exception.MappingException;
import oracle.odi.domain.mapping.generator.GenerationUtils;
import oracle.odi.domain.mapping.physical.MapPhysicalNode;
import oracle.odi.domain.model.OdiDataStore;
import oracle.odi.domain.model.OdiModel;
import oracle.odi.domain.topology.OdiDataType;
import oracle.odi.mapping.generation.ArrayExpression;
import oracle.odi.mapping.generation.Column;
import oracle.odi.mapping.generation.CorrelatedQuery;
import oracle.odi.mapping.generation.Expression;
import oracle.odi.mapping.generation.FromClause;
import oracle.odi.mapping.generation.GenerationException;
import oracle.odi.mapping.generation.IConditionItem;
import oracle.odi.mapping.generation.ISelectItem;
import oracle.odi.mapping.generation.JoinTable;
import oracle.odi.mapping.generation.QueryClause;
import oracle.odi.mapping.generation.SqlInsertStatement;
import oracle.odi.mapping.generation.SqlMergeStatement;
import oracle.odi.mapping.generation.SqlQuery;
import oracle.odi.mapping.generation.StringExpression;
import oracle.odi.mapping.generation.Table;

import org.apache.commons.lang.StringUtils;

public class OdiDataSetRef
{


  private static Logger LOGGER = OdiRefUtils.JAVA_LOGGER;

  final static String[] journalProperties = new String[] 
      {
       "SNP_JRN_SUBSCRIBER",
       "CDC_SUBS_TABLE",
       "CDC_SET_TABLE",
       "CDC_TABLE_TABLE",
       "CDC_OBJECTS_TABLE",
       "SUBSCRIBER_TABLE",                            
       "JRN_NAME",
       "JRN_FULL_NAME",
       "JRN_VIEW",
       "JRN_FULL_VIEW",
       "JRN_DATA_VIEW",
       "JRN_FULL_DATA_VIEW",
       "JRN_TRIGGER",
       "JRN_FULL_TRIGGER",
       "JRN_ITRIGGER",
       "JRN_FULL_ITRIGGER",
       "JRN_UTRIGGER",
       "JRN_FULL_UTRIGGER",
       "JRN_DTRIGGER",
       "JRN_FULL_DTRIGGER",
       "FULL_TABLE_NAME",
       "TABLE_NAME"
       
      };

  final static String[] work_default_properties = new String[] 
      {
       "SNP_JRN_SUBSCRIBER",
       "CDC_SUBS_TABLE",
       "CDC_SET_TABLE",
       "CDC_TABLE_TABLE",
       "CDC_OBJECTS_TABLE",
       "SUBSCRIBER_TABLE",                            
       "JRN_NAME",
       "JRN_FULL_NAME",
       "COLL_NAME",
       "INT_NAME",
       "ERR_NAME",
       "CHECK_NAME"
      };

  private OdiRef parentOdiRef;

  private Set<IMapComponent> sourceTableComponents = new LinkedHashSet<IMapComponent>();

  private String fromClause;

  private String[] filterList;

  private String[] filterIDList;

  private String[] groupByList;

  private String[] groupByIDList;

  private String[] havingList;

  private String[] havingIDList;

  private JoinTable join;

  private ITechnology technology;

  private String sourceQueryAlias;
  
  private Map<String,String> sourceAliasMap = new HashMap<String,String>();

  Map<String, String> parsedExpressionTexts = new HashMap<String, String>();
  List<IColumn> jrnVirtualColumns = new ArrayList<IColumn>();
  // ----------------------------------------------------------------------
  //  Initialization Methods
  // ----------------------------------------------------------------------

  /**
   * Builds an OdiDataSetRef from a select query and the statement it belongs to.
   *
   * @param odiRef the parent OdiRef
   * @param query SqlQuery object
   * @param parentQuery QueryClause object
   * @throws  GenerationException
   */
  public OdiDataSetRef(OdiRef odiRef, SqlQuery query, QueryClause parentQuery) throws GenerationException
  {
    // Any failure during setup, including unchecked ones, is rethrown as a GenerationException,
    // leaving a partly initialized object unused.
    try
    {
      // Retrieve reference to the main OdiRef
      parentOdiRef = odiRef;
      initialize(query, parentQuery);
    }
    catch (Exception e)
    {
      throw new GenerationException("Failed to initialize OdiDataSetRef object",e);
    }
  }
  
  SqlQuery query;
  
  OdiDataStore JRNTable;
  OdiModel JRNModel;
  String JRNView = "";
  String JRNTrigger = "";
  String JRNDataView = "";
  String JRNName = "";
  String jrnFilter = "";
  boolean hasJrn;
  
  String ActualSubscriber = null;
  private FromClause fromClauseObject;

  /**
   * Initialize the OdiDataSetRef object. Extract all expressions texts and source tables. 
   * @param selectQuery query object within the IKM
   * @param parentQuery 
   * @throws AdapterException
   * @throws GenerationException
   * @throws MappingException
   */
  private void initialize(SqlQuery selectQuery, QueryClause parentQuery) throws GenerationException, AdapterException, MappingException
  {

    // The technology comes from the source location, or from its logical schema when the location
    // has none. With no source location at all, the target technology is used.
    if (null != selectQuery.getSourceLocation())
    {
      technology = selectQuery.getSourceLocation().getTechnology();
      if (technology == null && null != selectQuery.getSourceLocation().getLogicalSchema())
      {
         technology = selectQuery.getSourceLocation().getLogicalSchema().getTechnology();
      }
    }
    else
    {
      // Technology could not be determined because nothing was extracted from the source data store
      // Default to the technology of the target data store
      technology = parentOdiRef.getTargetTechnology();
    }
    
    ITechnology tgtTech = parentOdiRef.getTargetTechnology();
    // The journal data is always read against the target technology, even when the source
    // technology differs.
    JRNInfo jrnInfo = getJRNInfo(selectQuery, tgtTech);
    hasJrn = jrnInfo.mHasJrn;
    jrnFilter = jrnInfo.mJrnFilter;
    JRNTable = (OdiDataStore) jrnInfo.mJRNTable;
    JRNModel = (OdiModel) jrnInfo.mJRNModel;
    JRNTrigger = jrnInfo.mJRNTrigger;
    JRNView = jrnInfo.mJRNView;
    JRNDataView = jrnInfo.mJRNDataView;
    JRNName = jrnInfo.mJRNName;
    this.jrnVirtualColumns  = jrnInfo.mJRNVirtualColumns;
    ActualSubscriber = null;

    // get the from and group by
    // only the first FROM clause is used
    List<FromClause> fromList = selectQuery.getFromList();

    fromClauseObject = null;
    // Only the first FROM entry is used. An empty or null list gets a FROM built from the whole
    // query under the alias CUSTOM_QUERY_ALIAS.
    if (fromList != null && fromList.size() > 0)
    {
      fromClauseObject = fromList.get(0);
    }
    else
    {
      fromClauseObject = new FromClause(selectQuery,"CUSTOM_QUERY_ALIAS");
    }
    
    sourceQueryAlias = fromClauseObject.getTableQuery() != null ? fromClauseObject.getTableQuery().getAlias() : "";
    sourceAliasMap = populateSourceAliasMap(fromClauseObject);
    // The FROM text is rendered here, before the alias may be cleared below. getFrom and
    // getSrcTablesList return this cached text as a fallback.
    this.fromClause = fromClauseObject.getText(selectQuery.getTemplateUtils(), selectQuery);

    // A distinct subquery in the FROM clause has no source query alias
    if (fromClauseObject.getSubquery() != null && fromClauseObject.getSubquery().isDistinct())
    {
      // A distinct subquery does not act as the source alias, so [POP_TAB_ALIAS] falls back to the
      // per-table aliases.
      this.sourceQueryAlias = "";
    }
    
    join = fromClauseObject.getJoinTable();

    List<IConditionItem> whereList = selectQuery.getWhereList();
    List<String> whereClauses = new ArrayList<String>();
    List<String> ids = new ArrayList<String>();

    if (whereList != null)
    {
      // Join conditions of the Join element are not filters; they are returned by getJoin()
      List<ArrayExpression> joinConditions = internalGetJoinConditions(this.join, true);
      for (int i = 0; i < whereList.size(); i++)
      {
        if (!joinConditions.contains(whereList.get(i)))
        {
          String text = whereList.get(i).getText(selectQuery.getTemplateUtils());

          /*
           *  The journal filter may be added to the where clause of the query.
           *  We need to not include it in the <getFilter> methods.
           */
          if (text != null && this.jrnFilter != null && this.jrnFilter.trim().equals(text.trim()))
          {
            continue;
          }
          
          if (whereList.get(i) instanceof ArrayExpression)
          {
            // Only ArrayExpression items contribute an ID; other items get an empty ID so the ID
            // list stays aligned with the filter list.
            ids.add(OdiRefUtils.getExpressionID((ArrayExpression) whereList.get(i)));
          }
          else
          {
            ids.add("");
          }

          whereClauses.add(text);
        }
      }
    }
    this.filterList = whereClauses.toArray(new String[0]);
    this.filterIDList = ids.toArray(new String[0]);

    // Group-by and having lists become null when the query returns null lists.
    groupByList = convertArrayExpressionsToTexts(selectQuery.getGroupByList(), null);
    groupByIDList = OdiRefUtils.getArrayExpressionsIDS(selectQuery.getGroupByList());

    havingList = convertArrayExpressionsToTexts(selectQuery.getHavingList(), null);
    havingIDList = OdiRefUtils.getArrayExpressionsIDS(selectQuery.getHavingList());

    extractSourceTables(selectQuery); // Extract the components and locations from the used tables
    // Expression texts are keyed by target column name, as written in the INSERT or MERGE column
    // list.
    extractExpressionText(selectQuery,parentQuery); // extract and store all target column's expression text from Insert clause or Merge clause.
    
    this.query = selectQuery;

  }

  
  
  public static class JRNInfo
  {
    boolean mHasJrn = false;
    MapPhysicalNode journalizedSourceNode = null;
    String mJrnFilter = "";
    IDataStore mJRNTable = null;
    IModel mJRNModel;
    String mJRNTrigger = "";
    String mJRNView = "";
    String mJRNDataView = "";
    String mJRNName = "";
    List<IColumn> mJRNVirtualColumns = new ArrayList<IColumn>();
    
    JRNInfo()
    {}
    
    public boolean hasJrn()
    {
      return mHasJrn;
    }
    
    public String getJRNFilter()
    {
      return mJrnFilter;
    }
    public IDataStore getJRNTable()
    {
      return mJRNTable;
    }    
    public IModel getJRNModel()
    {
      return mJRNModel;
    }    
    public String getJRNTrigger()
    {
      return mJRNTrigger;
    }    
    public String getJRNView()
    {
      return mJRNView;
    }    
    public String getJRNDataView()
    {
      return mJRNDataView;
    }    
    public String getJRNName()
    {
      return mJRNName;
    }
    public List<IColumn> getJRNVirtualColumns()
    {
      return mJRNVirtualColumns;
    }
    public MapPhysicalNode getJournalizedSourceNode()
    {
      return this.journalizedSourceNode;
    }
    
  }
  
  /**
   * 
   * @return a String array of virtual column names for techno independent
   *         technologies.  
   */
  public static String[] getJRNColumns(){
    return new String[]{"JRN_SUBSCRIBER", "JRN_FLAG", "JRN_DATE"}; 
  }
  
  /**
   * Get the JRN info. This method raises exceptions so that errors
   * are reported when the file is generated
   * 
   * @param journalizedSourceNode
   * @param tgtTechno
   * @return
   * @throws AdapterException
   */
  public static JRNInfo getJRNInfo(MapPhysicalNode journalizedSourceNode, ITechnology tgtTechno) throws MappingException, AdapterException
  {
    JRNInfo result = new JRNInfo();
    
    // A query with no journalized source leaves every journal field at its default. The filter and
    // names stay empty, and the virtual column list stays empty.
    result.mHasJrn = journalizedSourceNode == null ? false : true;

    if (result.mHasJrn)
    {
      result.journalizedSourceNode = journalizedSourceNode;
      
      result.mJrnFilter = DatastoreComponent.getJournalizedFilter(journalizedSourceNode);

      result.mJRNTable = (OdiDataStore) DatastoreComponent.getJournalizedDatastore(journalizedSourceNode);

      result.mJRNModel = result.mJRNTable.getModel();

      DatastoreComponent jrnSourceComp = DatastoreComponent.getDatastoreComponent(journalizedSourceNode);
      OdiDataStore jrnSourceTable = null;
      // Without a datastore component, the filter, table and model are set, but the view, trigger
      // and table names stay empty and no virtual columns are made.
      if(jrnSourceComp == null){
        return result;
      }else{
        jrnSourceTable = (OdiDataStore)jrnSourceComp.getBoundDataStore();
      }
      
      String srcRes = jrnSourceTable.getRealObject().getResourceName();
      
      // Each name is a fixed prefix followed by the source resource name. Example: resource ORDERS
      // gives the view name %JRN_PRF_VIEORDERS.
      result.mJRNView = "%JRN_PRF_VIE" + srcRes;
      result.mJRNTrigger = "%JRN_PRF_TRG" + srcRes;
      result.mJRNDataView = "%JRN_PRF_VIED" + srcRes;
      result.mJRNName = "%JRN_PRF_TAB" + srcRes;

      /*
       * Create the virtual columns. e.g.
       * JRN_FLAG=CHAR(1)
       * JRN_DATE=DATE
       * JRN_SUBSCRIBER = VARCHAR(50) 
       */

      OdiDataType varcharType = null;
      OdiDataType dateType = null;
      OdiDataType charType = null;

      // get date mask or default
      String dateTypeMask = tgtTechno.getDateDataTypeMask();
      if (dateTypeMask == null || dateTypeMask.isEmpty())
      {
        dateTypeMask = "DATE";
      }

      // get varchar mask or default
      String varcharTypeMask = tgtTechno.getStringDataTypeMask();
      if (varcharTypeMask == null || varcharTypeMask.isEmpty())
      {
        varcharTypeMask = "VARCHAR(%L)";
      }

      // get char mask or default
      String charTypeMask = "CHAR(%L)";

      // extract the name of the data types
      String dateTypeName = dateTypeMask;
      // The type name is the mask up to the first parenthesis, so VARCHAR(%L) gives VARCHAR. A
      // mask starting with "(" or without one is used whole.
      if (dateTypeMask.indexOf("(") > 0)
      {
        dateTypeName = dateTypeMask.substring(0, dateTypeMask.indexOf("("));
      }

      String varcharTypeName = varcharTypeMask;
      if (varcharTypeMask.indexOf("(") > 0)
      {
        varcharTypeName = varcharTypeMask.substring(0, varcharTypeMask.indexOf("("));
      }

      String charTypeName = "CHAR";

      // scan the technology data types to find the matching ones
      for (Iterator<IDataType> iter = tgtTechno.getTechnologyDataTypes().iterator(); iter.hasNext();)
      {
        OdiDataType dataType = (OdiDataType) iter.next();
        String dataTypeDdlPattern = dataType.getDdlPattern();
        String dataTypeName = dataType.getName();
        // get date data type
        if (dataTypeDdlPattern.equals(dateTypeMask) || dataTypeName.equals(dateTypeName))
        {
          dateType = dataType;
        }
        // get varchar data type
        else if (dataTypeDdlPattern.equals(varcharTypeMask) || dataTypeName.equals(varcharTypeName))
        {
          varcharType = dataType;
        }
        // get char data type and its corresponding ddl pattern
        else if (dataTypeDdlPattern.equals(charTypeMask) || dataTypeName.equals(charTypeName))
        {
          charType = dataType;
          // The char mask becomes the data type's own DDL pattern, so a type matched only by name
          // still yields a pattern it accepts.
          charTypeMask = dataTypeDdlPattern;
        }

        // already found all types needed?
        if (dateType != null && varcharType != null && charType != null)
        {
          break;
        }
      }

      // if cannot find char, use varchar instead
      if (charType == null)
      {
        charType = varcharType;
        charTypeMask = varcharTypeMask;
      }

      result.mJRNVirtualColumns.clear();
      // The virtual columns are created only when both a varchar and a date type were found.
      // Otherwise the list stays empty and no journal columns are added.
      if (varcharType != null && dateType != null)
      {
        ILocation tgtLoc = null;

        // generate the virtual journal columns

        VirtualColumn jrnSubscriberColumn = new VirtualColumn("JRN_SUBSCRIBER", varcharType, varcharTypeMask, tgtLoc, 0, 50, 0);
        result.mJRNVirtualColumns.add(jrnSubscriberColumn);

        VirtualColumn jrnFlagColumn = new VirtualColumn("JRN_FLAG", charType, charTypeMask, tgtLoc, 0, 1, 0);
        result.mJRNVirtualColumns.add(jrnFlagColumn);

        VirtualColumn jrnDateColumn = new VirtualColumn("JRN_DATE", dateType, dateTypeMask, tgtLoc, null, null, null);
        result.mJRNVirtualColumns.add(jrnDateColumn);
      }      
    }
    return result;
        
  }

  /**
   * Get the Jrn info using a query.
   * @param selectQuery
   * @param tgtTechno
   * @return
   * @throws AdapterException
   */
  public static JRNInfo getJRNInfo(SqlQuery selectQuery, ITechnology tgtTechno) throws MappingException, AdapterException{
    return getJRNInfo(selectQuery.getJournalizedSource(), tgtTechno); 
  }
  
  /**
   * For each target table column, associate the column name with its corresponding expression text. In case of Insert clause and Sub Select clause, directly associate the two terms. In case of Merge clause and Sub Select clause,
   * resolve the target column names and expression texts from the Merge clause using the Select clauses.
   * 
   * @param subQuery sub SqlQuery object, which could be under Insert clause or Merge clause
   * @param insertQuery QueryClause object, which SqlQuery defined in the method parameter is a sub query of
   * @throws AdapterException
   * @throws GenerationException
   */
  private void extractExpressionText(SqlQuery subQuery, QueryClause insertQuery) throws AdapterException, GenerationException
  {
    // Without an enclosing statement there are no target columns, and parsedExpressionTexts stays
    // empty.
    if (insertQuery == null)
    {
      return;
    }
    
    List<ISelectItem> subQuerySelectionList = subQuery.getSelectList();
  
    // Determine if the subquery is part of a MERGE or an INSERT statement
    if (insertQuery instanceof SqlMergeStatement)
    {
      SqlMergeStatement merge = (SqlMergeStatement) insertQuery;
      
      // The branch depends on whether this query is the merge source itself or a query nested
      // under it.
      if (merge.getQuery().equals(subQuery))
      {
        // Associate the Insert columns and the source select expression
        List<String> subQueryTargetColumnNames = getSelectTargetColumnNames(subQuery);
        for (int i = 0; i < merge.getInsertColumns().size(); i++)
        {
          String insertColNameByColumn = null; // This name format is based on qualified style and delimited.
          Expression insertColExp = null;
  
          insertColNameByColumn = merge.getInsertColumns().get(i).getName();
          insertColExp = merge.getInsertSourceExpressions().get(i);
  
          Expression newExp = getNewExpressionForMerge(insertColExp, subQueryTargetColumnNames, subQuerySelectionList);
  
          String expression = newExp.getText();
  
          parsedExpressionTexts.put(insertColNameByColumn, expression);
        }
  
        // Associate the Update columns and the source select expression
        for (int i = 0; i < merge.getUpdateColumns().size(); i++)
        {
          String updateColNameByColumn = null; // This name format is based on qualified style and delimited.
          Expression updateColExp = null;
  
          updateColNameByColumn = merge.getUpdateColumns().get(i).getName();
  
          // Insert columns are filled first, so a column present in both lists keeps its insert
          // expression.
          if (!parsedExpressionTexts.containsKey(updateColNameByColumn))
          {
            updateColExp = merge.getUpdateSourceExpressions().get(i);
  
            Expression newExp = getNewExpressionForMerge(updateColExp, subQueryTargetColumnNames, subQuerySelectionList);
            String expression = newExp.getText();
  
            parsedExpressionTexts.put(updateColNameByColumn, expression);
  
          }
        }
  
        // Associate the Merge columns and the source select expression
        for (int i = 0; i < merge.getMergeColumns().size(); i++)
        {
          String mergeColNameByColumn = null; // This name format is based on qualified style and delimited.
          Expression mergeColExp = null;
  
          mergeColNameByColumn = merge.getMergeColumns().get(i).getName();
          // Merge-key columns are filled only when no insert or update entry exists yet.
          if (!parsedExpressionTexts.containsKey(mergeColNameByColumn))
          {
            mergeColExp = merge.getMergeOnSourceExpressions().get(i);
  
            Expression newExp = getNewExpressionForMerge(mergeColExp, subQueryTargetColumnNames, subQuerySelectionList);
  
            String expression = newExp.getText();
  
            parsedExpressionTexts.put(mergeColNameByColumn, expression);
          }
        }
      }
      else // Query that is the source of the merge statement.
      {
        // Here this query sits under the merge source, so names are resolved through the outer
        // select list first.
        List<ISelectItem> outerQuerySelectionList = merge.getQuery().getSelectList();
        List<String> subQuerySelectColumnNames = getSelectTargetColumnNames(subQuery);
        List<String> outerQuerySelectColumnNames = getSelectTargetColumnNames(merge.getQuery());
  
        // Associate the Insert columns and the source select expression
        for (int i = 0; i < merge.getInsertColumns().size(); i++)
        {
          String insertColNameByColumn = null; // This name format is based on qualified style and delimited.
          Expression insertColExp = null;
  
          insertColNameByColumn = merge.getInsertColumns().get(i).getName();
          insertColExp = merge.getInsertSourceExpressions().get(i);
  
          Expression newExp = getNewExpressionForMerge2(insertColExp, outerQuerySelectColumnNames, outerQuerySelectionList, subQuerySelectColumnNames, subQuerySelectionList);
  
          String expression = newExp.getText();
  
          parsedExpressionTexts.put(insertColNameByColumn, expression);
        }
  
        // Associate the Update columns and the source select expression
        for (int i = 0; i < merge.getUpdateColumns().size(); i++)
        {
          String updateColNameByColumn = null; // This name format is based on qualified style and delimited.
          Expression updateColExp = null;
  
          updateColNameByColumn = merge.getUpdateColumns().get(i).getName();
  
          if (!parsedExpressionTexts.containsKey(updateColNameByColumn))
          {
            updateColExp = merge.getUpdateSourceExpressions().get(i);
  
            Expression newExp = getNewExpressionForMerge2(updateColExp, outerQuerySelectColumnNames, outerQuerySelectionList, subQuerySelectColumnNames, subQuerySelectionList);
            String expression = newExp.getText();
  
            parsedExpressionTexts.put(updateColNameByColumn, expression);
          }
        }      
      }
    }
    else // This is a insert statement
    {
      SqlInsertStatement insert = (SqlInsertStatement) insertQuery;
  
      if (((SqlInsertStatement) insertQuery).getQuery().equals(subQuery))
      {
        List<String> subQueryTargetColumnNames = getSelectTargetColumnNames(subQuery);
  
        // Associate the Insert columns and the source select expression
        for (int i = 0; i < insert.getColumnList().size(); i++)
        {
          String insertColNameByColumn = null; // This name format is based on qualified style and delimited.
        
          insertColNameByColumn = insert.getColumnList().get(i).getName();
  
          int idx = -1;
          // The index into the subquery select list is found by name. An exact match comes first,
          // then a match with the insert name's quotes stripped.
          for (int j = 0; j < subQueryTargetColumnNames.size(); j++)
          {
            if (subQueryTargetColumnNames.get(j).equals(insertColNameByColumn))
            {
              idx = j;
              break;
            }
            else if(subQueryTargetColumnNames.get(j).equals(SnpsStringTools.stripQuotes(insertColNameByColumn)))
            {
              idx = j;
              break;
            }
          }
  
          // An insert column with no matching select name maps to an empty string.
          String expression = idx < 0 ? "" : ((Expression) subQuerySelectionList.get(idx)).getText();
          
          parsedExpressionTexts.put(insertColNameByColumn, expression);
        }
      }
      else if (!insert.getQuery().equals(subQuery)) // Query that is the source of the insert
                                                    // statement.
      {
        // This query sits under the insert source, so the i-th insert column is paired by position
        // with the i-th outer select item.
        List<ISelectItem> outerQuerySelectionList = insert.getQuery().getSelectList();
        List<String> subQuerySelectColumnNames = getSelectTargetColumnNames(subQuery);
        List<String> outerQuerySelectColumnNames = getSelectTargetColumnNames(insert.getQuery());
  
        for (int i = 0; i < insert.getColumnList().size(); i++)
        {
          String outerSelectColumn = OdiRefUtils.stripParentheses(((Expression) outerQuerySelectionList.get(i)).getText());
          if (outerSelectColumn != null)
          {
            // Only the part after the last dot is matched. Example: "S.AMOUNT" is looked up as
            // AMOUNT.
            outerSelectColumn = outerSelectColumn.substring(outerSelectColumn.lastIndexOf(".") + 1, outerSelectColumn.length());
            int idx = -1;
            for (int j = 0; j < subQuerySelectColumnNames.size(); j++)
            {
              if (subQuerySelectColumnNames.get(j).equals(outerSelectColumn))
              {
                idx = j;
                break;
              }
            }
  
            // If no subquery item has that name, the outer expression text is kept as is.
            String expression = idx < 0 ? ((Expression) outerQuerySelectionList.get(i)).getText() : ((Expression) subQuery.getSelectList().get(idx)).getText();
            // for insert and select
            parsedExpressionTexts.put(outerQuerySelectColumnNames.get(i), expression);
  
          }
  
        }
      }
    }
  }

  /**
   * We have to handle string expressions and array expressions differently here as we get the expression text of the target when we have an array expression and we need to get the source expression text
   * @param exp ISelectItem object
   * @param subQueryTargetColumnNames the non-delimited target column names of subquery
   * @param subQuerySelectionList the matching source of the SELECT clause of subquery
   * @return
   * @throws GenerationException
   */
  private Expression getNewExpressionForMerge(ISelectItem exp, List<String> subQueryTargetColumnNames, List<ISelectItem> subQuerySelectionList) throws GenerationException
  {
    String expText = null;
    if (exp instanceof StringExpression)
    {
      expText = ((StringExpression)exp).getText().trim();
      expText = OdiRefUtils.stripParentheses(expText);

      // in some cases, the expression text is a fully qualified column name (even if stipped outer parentheses), such as "I$"."XPROFIT_TEXT"
      // regular expression to extract the last token based on this example.
      // below split over "." would make an ill expression.  
      Matcher m = Pattern.compile("([^\"][^.]*|\".+?\")[.]?").matcher(expText);
      
      String splitToken = null;
      while (m.find())
      {
        splitToken = m.group(1);
      }
  
      // splitToken stays null only when the pattern never matches, as for an empty text. The plain
      // last-dot split then applies.
      if(splitToken != null){
        expText = splitToken;
      }else{
        expText = expText.substring(expText.lastIndexOf(".") + 1, expText.length());
      }
     
      // Search for the string expression match in the subquery select clause to find the corresponding source expression.
      int idx = -1;
      for (int j = 0; j < subQueryTargetColumnNames.size(); j++)
      {
        // An exact match is tried first, then a match against the candidate with its quotes
        // stripped. The subquery names are compared as given.
        if (subQueryTargetColumnNames.get(j).equals(expText))
        {
          idx = j;
          break;
        }
        else if (subQueryTargetColumnNames.get(j).equals(SnpsStringTools.stripQuotes(expText)))
        {
          idx = j;
          break;
        }
      }
  
      if (idx > -1)
      {
        // A correlated query is returned as a new StringExpression holding its text, rather than
        // cast to Expression.
        if(subQuerySelectionList.get(idx) instanceof CorrelatedQuery)
        {
          return new StringExpression(((CorrelatedQuery)subQuerySelectionList.get(idx)).getText());
        }
        // The subquery's select item replaces the merge expression, so the result refers to source
        // columns instead of subquery aliases.
        return (Expression) subQuerySelectionList.get(idx);
      }
  
    }
    else if (exp instanceof ArrayExpression)
    {
      // LinkedHashMap keeps the children in the order the source map iterates them.
      Map<String, Object> newhm = new LinkedHashMap<String, Object>();
      // The child map is rebuilt on exp1, a new object built from exp. setChildMap is never called
      // on exp itself.
      ArrayExpression exp1 = new ArrayExpression((ArrayExpression) exp);
      Map<String, Object> hm = exp1.getChildMap();
      Set<String> hsKey = hm.keySet();
      for (String key : hsKey)
      {
        Object o = hm.get(key);
        if (o instanceof ISelectItem)
        {
          Expression newExp = getNewExpressionForMerge((ISelectItem) o, subQueryTargetColumnNames, subQuerySelectionList);
          newhm.put(key, newExp);
        }
        else
        {
          newhm.put(key, o);
        }
      }
      // If the source map has no children, the copy keeps its own child map untouched.
      if (newhm.size() > 0)
        exp1.setChildMap(newhm);
      return exp1;
    }
    // Anything that is neither a StringExpression nor a matched column is returned as is. An
    // unmatched column name therefore keeps its original text.
    return (Expression) exp;
  }

  /**
   * Two-level resolution for a subquery nested under the merge source. A column name is first
   * found in the outer select list, and that outer item is then resolved against the subquery
   * through getNewExpressionForMerge.
   */
  private Expression getNewExpressionForMerge2(ISelectItem exp, List<String> outerQuerySelectColumnNames, List<ISelectItem> outerQuerySelectionList, List<String> subQuerySelectColumnNames,
      List<ISelectItem> subQuerySelectionList) throws GenerationException
  {
    String expText = null;
    if (exp instanceof StringExpression)
    {
      expText = ((StringExpression)exp).getText().trim();
      expText = OdiRefUtils.stripParentheses(expText);
      // Unlike getNewExpressionForMerge, this takes everything after the last dot, so "T"."C"
      // gives "C" with quotes. The second comparison below strips them.
      expText = expText.substring(expText.lastIndexOf(".") + 1, expText.length());

      // Search for the string expression match in the Select clause of the Source for the Merge Statement 
      // to get the expression against which to search the Select clause of the subquery for the matching source expression
      int idx = -1;
      for (int j = 0; j < outerQuerySelectColumnNames.size(); j++)
      {
        if (outerQuerySelectColumnNames.get(j).equals(expText))
        {
          idx = j;
          break;
        }
        else if (outerQuerySelectColumnNames.get(j).equals(SnpsStringTools.stripQuotes(expText)))
        {
          idx = j;
          break;
        }
      }  
      
      // With no match in the outer select list, the expression is returned unchanged by the final
      // return.
      if (idx > -1)
      {
        ISelectItem outerExp = outerQuerySelectionList.get(idx);
        return getNewExpressionForMerge(outerExp, subQuerySelectColumnNames, subQuerySelectionList);
      }
    }
    else if (exp instanceof ArrayExpression)
    {
      // If this is an ArrayExpression, then we need to recursively drill down to the bottom level StringExpressions 
      // that will be the table and column names or expressions to match with the corresponding expressions in the source select expressions list.
      Map<String, Object> newhm = new HashMap<String, Object>();
      ArrayExpression exp1 = new ArrayExpression((ArrayExpression) exp);
      Map<String, Object> hm = exp1.getChildMap();
      Set<String> hsKey = hm.keySet();
      for (String key : hsKey)
      {
        Object o = hm.get(key);
        if (o instanceof ISelectItem)
        {
          Expression newExp = getNewExpressionForMerge2((ISelectItem) o, outerQuerySelectColumnNames, outerQuerySelectionList, subQuerySelectColumnNames, subQuerySelectionList);
          newhm.put(key, newExp);
        }
        else
        {
          newhm.put(key, o);
        }
      }
      if (newhm.size() > 0)
        exp1.setChildMap(newhm);

      return exp1;
    }

    return (Expression)exp;
  }

  /**
   * Returns one name per select item, in select-list order, so index j here matches index j of
   * getSelectList().
   */
  private List<String> getSelectTargetColumnNames(SqlQuery query)
  {
    List<String> subQueryTargetColumnNames = new ArrayList<String>();
    int index = 0;
    for (ISelectItem sl : query.getSelectList())
    {
      String tgtColName = null;
      // The alias list is read by position. An alias takes precedence over the item's target
      // column name, and the last segment of the item text after the final dot is the final
      // fallback. Example: with no alias or target name, "T.AMOUNT" gives AMOUNT.
      if ((query.getAliasList() != null) && (query.getAliasList().size() > index))
      {
        // Each alias entry must be a StringExpression, or this cast throws.
        StringExpression alias = query.getAliasList().get(index);
        tgtColName = alias.getText();
      }

      if (tgtColName == null)
      {
        tgtColName = sl.getTargetColumnName();
      }

      if (tgtColName == null)
      {
        String slText = ((Expression)sl).getText().trim();
        slText = OdiRefUtils.stripParentheses(slText);
        tgtColName = slText.substring(slText.lastIndexOf(".") + 1, slText.length());
      }

      subQueryTargetColumnNames.add(tgtColName);
      index++;
    }
    return subQueryTargetColumnNames;
  }

  /**
   * A null input list gives null, not an empty array.
   */
  public static String[] convertArrayExpressionsToTexts(List<ArrayExpression> expressionsToConvert, String expressionsToIgnore)
  {
    if(expressionsToConvert == null){
      return null;
    }
    List<String> convertedExpressionText = new ArrayList<String>();
    for(Expression expression : expressionsToConvert){
      String exprText = expression.getText();
      // Both sides are trimmed before comparing, so whitespace differences do not stop an
      // expression from being skipped.
      if(expressionsToIgnore != null && expressionsToIgnore.trim().equals(exprText.trim())){
        continue;
      }
      convertedExpressionText.add(exprText);
    }
    return convertedExpressionText.toArray(new String[0]);
  }
  
  /**
   * @param joinTable
   * @param desipteJoinOrderType : always return all the joins, otherwise return the join according to the join order type (ordered or not ordered)
   * @return
   */
  private String[] getJoinConditions(JoinTable joinTable,boolean desipteJoinOrderType)
  {
    if (null == joinTable)
    {
      return null;
    }
    List<String> joinConditionTexts = new ArrayList<String>();

    for (ArrayExpression ae : this.internalGetJoinConditions(joinTable,desipteJoinOrderType))
    {
      joinConditionTexts.add(ae == null ? "" : ae.getText());
    }

    return joinConditionTexts.toArray(new String[0]);
  }
  
  /**
   * @param joinTable
   * @param desipteJoinOrderType : always return all the joins, otherwise return the join according to the join order type (ordered or not ordered)
   * @return
   */
  private List<ArrayExpression> internalGetJoinConditions(JoinTable joinTable,boolean desipteJoinOrderType)
  {
    List<ArrayExpression> joinConditions = new ArrayList<ArrayExpression>();

    if (joinTable == null)
    {
      return joinConditions;
    }

    if (joinTable.getLeftJoinTable() != null)
    {
      joinConditions.addAll(this.internalGetJoinConditions(joinTable.getLeftJoinTable(),desipteJoinOrderType));
    } 

    if(desipteJoinOrderType){
      // With desipteJoinOrderType set, every node contributes: ordered joins give their predicate
      // and unordered ones their WHERE condition, and either may be null. Otherwise only unordered
      // joins with a non-null WHERE condition are kept, because ordered ones are already written
      // in the FROM text.
      joinConditions.add(joinTable.isOrderedJoin() ? joinTable.getPredicate() : joinTable.getJoinConditionForWhere());
    }else{
      if(!joinTable.isOrderedJoin() && joinTable.getJoinConditionForWhere() != null){
        joinConditions.add(joinTable.getJoinConditionForWhere());
      }
    }
    
    if (joinTable.getRightJoinTable() != null)
    {
      joinConditions.addAll(this.internalGetJoinConditions(joinTable.getRightJoinTable(),desipteJoinOrderType));
    }

    return joinConditions;
  }

  /**
   * Extracts all the source tables used in the SQL select query.
   * @param selectQuery SqlQuery object to get source tables
   */
  private void extractSourceTables(SqlQuery selectQuery) throws AdapterException, GenerationException
  {
    // Get the first FROM clause parsed and determine if the FROM clause represents an inline view subquery.
    // If so then add that subquery as the only source table component required.
    FromClause fromClause = (selectQuery.getFromList() == null || selectQuery.getFromList().size() == 0) ? null : selectQuery.getFromList().get(0);

    if ((fromClause != null) && (fromClause.getTableQuery() != null))
    {
      SqlQuery innerQuery = fromClause.getTableQuery().getQuery();

      // When the first FROM entry is an inline view backed by a source component, that component
      // is the only source recorded. The return skips the tables inside the view.
      if ((innerQuery != null) && (innerQuery.getQuerySourceComponent() != null))
      {
        sourceTableComponents.add(innerQuery.getQuerySourceComponent());
        return;
      }
    }

    Collection<Table> sourceTables = selectQuery.getSourceTables();

    for (Iterator<Table> iterator = sourceTables.iterator(); iterator.hasNext();)
    {
      Table table = iterator.next();
      if (table == null)
      {
        continue;
      }

      IModelObject tableModel = table.getModelTable();

      // Only model tables that are map components are kept. The LinkedHashSet drops repeats and
      // keeps first-seen order.
      if ((tableModel != null) && (tableModel instanceof IMapComponent))
      {
        sourceTableComponents.add((IMapComponent)tableModel);
      }
    }
  }

  // ----------------------------------------------------------------------
  //  Get Key Column List Methods
  //  - These methods return a set of key columns to be used in generating
  //    the SQL Script.
  // ----------------------------------------------------------------------

  /**
   * Returns the list of Key Columns.    
   * @param pStart - 
   * @param pPattern - The format of the expression.
   * @param pSeparator - A string used to delimit the values in the set. For example, if pSeparator = ",", the values will be separated by a comma.
   * @param pEnd - An output-string appended to the end of the set.
   * @param keyType - "PK" or "AK"
   * @param columnList - key columns
   * @return Returns a list of key columns
   */
  public String[] getKeyColList(String pStart, String pPattern, String pSeparator, String pEnd, String keyType, List<? extends IColumn> columnList)
  {
    OdiRefColumnProperty cps[] = null;
    int i = 0;

    cps = new OdiRefColumnProperty[columnList.size()];
    for (IColumn keyColumn : columnList)
    {
      // Key columns are looked up by name in the parent's target columns. A missing name leaves
      // columnAttr null, so the call below fails inside the try and is rethrown as a
      // RuntimeException.
      MapAttribute columnAttr = parentOdiRef.allTargetTableColumns.get(keyColumn.getName());            

      try
      {
        cps[i] = OdiRefColumnProperty.createColumnProperty(this, columnAttr, columnAttr.getSQLAccessName(false));
      }
      catch (Exception e)
      {
        LOGGER.severe("failed to generate value of getKeyColList "+e.getMessage());
        throw new RuntimeException(e);
      }

      // Only primary keys record pkName. Alternate keys leave it unset.
      if ("PK".equals(keyType))
        cps[i].pkName = keyColumn.getName();

      // Every property is marked as a substitution target before the pattern is applied.
      cps[i].isSubstitutee = true;
      
      i++;
    }

    int length = (cps != null) ? cps.length : 0;

    String[] replacedString = new String[length];

    for (int j = 0; j < length; j++)
    {
      replacedString[j] = cps[j].generateSubstitutedText(this,pPattern);
    }

    return replacedString;
  }
  
  /**
   * Returns the list of Foreign Key Columns.
   * @param pStart -
   * @param pPattern - The format of the expression.
   * @param pSeparator - A string used to delimit the values in the set. For example, if pSeparator = ",", the values will be separated by a comma.
   * @param pEnd - An output-string appended to the end of the set.
   * @param fKeyColumns - FK columns
   * @param pKeyColumns - PK columns
   * @return Returns a list of foreign key columns    
   */
  public String[] getFKeyColList(String pStart, String pPattern, String pSeparator, String pEnd, List<IColumn> fKeyColumns, List<IColumn> pKeyColumns)
  {
    OdiRefColumnProperty cps[] = null;

    cps = new OdiRefColumnProperty[fKeyColumns.size()];
    for (int i=0; i<fKeyColumns.size(); i++) 
    {
      MapAttribute fKeyColumnAttr = parentOdiRef.allTargetTableColumns.get(fKeyColumns.get(i).getName());
      try
      {
        cps[i] = OdiRefColumnProperty.createColumnProperty(this, fKeyColumnAttr, fKeyColumnAttr.getSQLAccessName(false));
      }
      catch (Exception e)
      {
        LOGGER.severe("failed to generate value of getFKeyColList "+e.getMessage());
        throw new RuntimeException(e);
      }

      // create the property of the referenced primary key column
      if (pKeyColumns.get(i) != null)
      {
        IColumn col = pKeyColumns.get(i);
        // The referenced key column name is delimited according to this data set's technology, not
        // the target's.
        String colName = OdiRefUtils.addDelimiters(col.getName(), this.technology);
        cps[i].pKeyProperty = OdiRefColumnProperty.createColumnProperty(this, pKeyColumns.get(i), colName);  
      }
      
      cps[i].isSubstitutee = true;
    }

    int length = (cps != null) ? cps.length : 0;

    String[] replacedString = new String[length];

    for (int j = 0; j < length; j++) 
    {
      replacedString[j] = cps[j].generateSubstitutedText(this,pPattern);
    }

    return replacedString;
  }

  // ----------------------------------------------------------------------
  //  Calculate and get Column List Methods
  //  - These methods return a set of columns to be used in generating
  //    the SQL Script.
  // ----------------------------------------------------------------------

  /**
   * Returns the list of Mapped Columns.
   * @param pStart - An output-string appended to the start of the set.
   * @param pPattern - The format of the expression.
   * @param pSeparator - A string used to delimit the values in the set. For example, if pSeparator = ",", the values will be separated by a comma.
   * @param pEnd - An output-string appended to the end of the set.
   * @param pSelector
   **/
  public String getMappedColList(String pStart, String pPattern, String pSeparator, String pEnd, String pSelector)
  {
    List<OdiRefColumnProperty> mappedColumnProperties = new ArrayList<OdiRefColumnProperty>();
    int count = 0;
    for (Map.Entry<String, MapAttribute> entry : parentOdiRef.mappedTargetColumns.entrySet())
    {
      try
      {
        mappedColumnProperties.add(OdiRefColumnProperty.createColumnProperty(this, entry.getValue(), entry.getKey()));
      }
      catch (Exception e)
      {
        // A column that fails is logged and left out, and the rest of the list is still built.
        MappingUtils.JAVA_LOGGER.warning("Error when calculating column list in OdiRef: " + e.getMessage());
        e.printStackTrace();
      }
      count++;
    }

    // Journal virtual columns are added only in an LKM task on a journalized source. They come
    // after all mapped columns, and any that fail to convert are dropped silently.
    if (hasJrn && parentOdiRef.getCurrentTaskKMType() == IKnowledgeModule.KMType.LKM)
    {
      for (IColumn jrnColumn : this.jrnVirtualColumns)
      {
        try
        {
          mappedColumnProperties.add(OdiRefColumnProperty.createColumnProperty(this, jrnColumn, jrnColumn.getName()));
        }
        catch (Exception e)
        {
        }
        count++;
      }
    }

    // The output array is sized after this call, so it reflects only what the selector leaves in
    // the list.
    OdiRefColumnProperty.filterColumnProperties(mappedColumnProperties, pSelector);

    String[] replacedString = new String[mappedColumnProperties.size()];
    count = 0;
    for (OdiRefColumnProperty cp : mappedColumnProperties)
    {
      replacedString[count] = cp.generateSubstitutedText(this, pPattern);
      count++;
    }
    return OdiRefUtils.valueStringConstruct(replacedString, pSeparator, pStart, pEnd);
  }

  // ----------------------------------------------------------------------
  //  Methods for accessing table locations, filters, group by, join, etc. code
  // ----------------------------------------------------------------------

  /**
   * This method returns the FROM source table query. 
   * @return
   */
  public String getFrom()
  {
    boolean foundCustomName = false;
    // Replace generated collection table names with overridden table names
    for (Table table : this.fromClauseObject.getSourceTables())
    {
      if (table != null)
      {
        String physicalNodeId = table.getTableProperty ("PHYSICAL_NODE_ID");
        if (physicalNodeId != null)
        {
          String key = physicalNodeId + "_OVERRIDE_TABLE_NAME";
          String customTableName = (String) parentOdiRef.getGeneratorContext ().getObject (key);
          if (customTableName != null)
          {
            String originalFullName = table.getCustomText();
            String generatedTableName = (String) parentOdiRef.getGeneratorContext ().getObject (physicalNodeId + "_GENERATED_COLL_TABLE_NAME");
            if(originalFullName !=null && generatedTableName != null){
              String newFullName = originalFullName.replace (generatedTableName, customTableName);  
              // setCustomText changes the shared Table object, so the replacement persists for
              // later calls and for the FROM object.
              table.setCustomText (newFullName);
              foundCustomName = true;  
            }
          }
        }
      }
    }
    // After a replacement the FROM text is regenerated, and this takes precedence over a custom
    // template. If regeneration fails, the text cached at initialization is returned without the
    // override.
    if (foundCustomName)
    {
      try
      {
        return this.fromClauseObject.getText (this.query.getTemplateUtils());
      }
      catch (GenerationException ex)
      {
        return this.fromClause;        
      }
    }

    if (this.query.hasCustomTemplate())
    {
      return this.query.getCustomTemplate();
    }
    
     return this.fromClause;
  }

  /**
   * This method returns the filter  for the query.     
   * @return
   */
  public String getFilter()
  {
    // Each filter is wrapped in parentheses and the list starts with " and ", so the result can
    // follow an existing WHERE condition. With no filters the start string is still passed to
    // valueStringConstruct.
    return getFilterList(" and ", "([EXPRESSION])", " and ", "");
  }

  /**
   * This method returns a list of filters. This is the same as {FILTER} but you can control the result string.
   * @param pStart    - An output-string appended to the start of the set.
   * @param pPattern  - The format of the expression. Substitution codes can be used to access sub-elements of the filter.
   * @param pSeparator- A string used to delimit the values in the set. For example, if pSeparator = ",", the values will be separated by a comma.
   * @param pEnd      - An output-string appended to the end of the set.
   * @return
   */
  public String getFilterList(String pStart, String pPattern, String pSeparator, String pEnd)
  {
    // filterIDList is indexed by the same position as filterList whenever the pattern uses [ID].
    String[] res = new String[this.filterList.length];

    for (int i = 0; i < this.filterList.length; i++)
    {
      res[i] = pPattern;

      if (pPattern.indexOf("[ID]") >= 0)
      {
        res[i] = OdiRefUtils.replacePattern(res[i], "\\[ID\\]", this.filterIDList[i]);
      }

      if (pPattern.indexOf("[EXPRESSION]") >= 0)
      {
        String replacement = this.filterList[i];
        // A filter holding "--" gets a trailing newline, so a SQL line comment inside it does not
        // swallow the separator or the text after it.
        if(this.filterList[i].indexOf("--") != -1){
          replacement += "\n";
        }
        res[i] = OdiRefUtils.replacePattern(res[i], "\\[EXPRESSION\\]", replacement);
      }
    }

    return OdiRefUtils.valueStringConstruct(res, pSeparator, pStart, pEnd);
  }

  /**
   * This method returns the group by.
   * @return
   */
  public String getGrpBy()
  {
    return getGrpByList("group by ", "[EXPRESSION]", " , ", "");
  }
  
  /**
   * This method returns a list of group by expressions. This is the same as {GRP_BY} but you can control the result string.
   * @param pStart - An output-string appended to the start of the set.
   * @param pPattern - The format of the expression. Substitution codes can be used to access sub-elements of the expression.
   * @param pSeparator - A string used to delimit the values in the set. For example, if pSeparator = ",", the values will be separated by a comma.
   * @param pEnd - An output-string appended to the end of the set.
   * @return
   */
  public String getGrpByList(String pStart, String pPattern, String pSeparator, String pEnd) {        
    String[] res = new String[this.groupByList.length];
    // One slot is reserved so JRN_FLAG can be appended without resizing.
    String[] resWithJrnFlag = new String[this.groupByList.length + 1];

    for (int i = 0; i < this.groupByList.length; i++) 
    {
      res[i] = pPattern;
      
      if (pPattern.indexOf("[ID]") >= 0) 
      {
        res[i] = OdiRefUtils.replacePattern(res[i], "\\[ID\\]", this.groupByIDList[i]);
      }
      if (pPattern.indexOf("[EXPRESSION]") >= 0) 
      {
        res[i] = OdiRefUtils.replacePattern(res[i], "\\[EXPRESSION\\]", this.groupByList[i]);
      }
      resWithJrnFlag[i] = res[i];
    }

    // Add group by JRN_FLAG if there is a group by expression and it has journalized source
    if (this.groupByList.length > 0 && pPattern.indexOf("[EXPRESSION]") >= 0 && this.hasJrn)
    {
      resWithJrnFlag[this.groupByList.length] = "JRN_FLAG";
      // JRN_FLAG is appended as plain text and never passes through pPattern.
      res = resWithJrnFlag;
    }
    
    return OdiRefUtils.valueStringConstruct(res, pSeparator, pStart, pEnd);
  }
  
  /**
   * This method returns the having clause.
   * @return
   */  
  public String getHaving()
  {
    return getHavingList("having ", "[EXPRESSION]", " and ", "");
  }
  
  /**
   * This method returns a list of having expressions. This is the same as {HAVING} but you can control the result string.
   * @param pStart - An output-string appended to the start of the set.
   * @param pPattern - The format of the expression. Substitution codes can be used to access sub-elements of the expression.
   * @param pSeparator - A string used to delimit the values in the set. For example, if pSeparator = ",", the values will be separated by a comma.
   * @param pEnd - An output-string appended to the end of the set.
   * @return
   */
  public String getHavingList(String pStart, String pPattern, String pSeparator, String pEnd) 
  {
    String[] res = new String[this.havingList.length];

    for (int i = 0; i < this.havingList.length; i++) 
    {
      res[i] = pPattern;
      
      if (pPattern.indexOf("[ID]") >= 0) 
      {
        res[i] = OdiRefUtils.replacePattern(res[i], "\\[ID\\]", this.havingIDList[i]);
      }

      if (pPattern.indexOf("[EXPRESSION]") >= 0) 
      {
        res[i] = OdiRefUtils.replacePattern(res[i], "\\[EXPRESSION\\]", this.havingList[i]);
      }
    }

    return OdiRefUtils.valueStringConstruct(res, pSeparator, pStart, pEnd);
  }
  
  /**
   * This method returns the join included in the where clause (not in the from clause)
   */
  public String getJoin()
  {
    // Only the unordered join conditions are inserted in the where clause
    String[] joinConditions = this.getJoinConditions(this.join,false);
    
    return internalGetJoinTexts(joinConditions, "AND ", "([EXPRESSION])", " AND ", " ");
  }

  
  /**
   * This method returns a list of joins. This is the same as {JOIN} but you can control the result string.
   * @param pStart - An output-string appended to the start of the set.
   * @param pPattern - The format of the expression. Substitution codes can be used to access sub-elements of the join.
   * @param pSeparator - A string used to delimit the values in the set. For example, if pSeparator = ",", the values will be separated by a comma.
   * @param pEnd - An output-string appended to the end of the set.
   * @return
   */
  public String getJoinList(String pStart, String pPattern, String pSeparator, String pEnd)
  {

    String[] joinConditions = this.getJoinConditions(this.join,true);
    
    return internalGetJoinTexts(joinConditions, pStart,  pPattern,  pSeparator,  pEnd);
    
  }
  
  /**
   * @param joinConditions
   * @param pStart
   * @param pPattern
   * @param pSeparator
   * @param pEnd
   * @return
   */
  private String internalGetJoinTexts(String[] joinConditions, String pStart, String pPattern, String pSeparator, String pEnd)
  {
    // No join tree, or a pattern without [EXPRESSION], returns "" without pStart or pEnd.
    if(joinConditions != null && pPattern.indexOf("[EXPRESSION]") >= 0) {
      List<String> replacements = new ArrayList<String>();
      for (int i = 0; i < joinConditions.length; i++) 
      {
        if(StringUtils.isBlank(joinConditions[i])){
          continue;//join conditions are allowed to be "", skip if you find one
        }
        String replacement = joinConditions[i];
        // As with filters, a newline after a "--" comment keeps the following separator out of the
        // comment.
        if (joinConditions[i].indexOf("--") != -1)
        {
          replacement += "\n";
        }//this is added for inline comments
        replacements.add(OdiRefUtils.replacePattern(pPattern, "\\[EXPRESSION\\]",replacement));
      }
      return OdiRefUtils.valueStringConstruct(replacements.toArray(new String[0]), pSeparator, pStart, pEnd);
    } 
    return "";
  }

  /**
   * This method returns the journal filter, prefixed by 'AND ', or an empty string if there is none.
   * Outside an LKM, an empty string is returned when the FROM clause reads from a collection table.
   * @return
   */  
  public String getJrnFilter() 
  {
    // getFrom may rewrite source table custom text as a side effect before the check is made.
    if ((parentOdiRef.getCurrentTaskKMType() != IKnowledgeModule.KMType.LKM) && ((getFrom().contains ("%COL_PRF"))))
      return "";
    String s = jrnFilter;
    if (s != null && s.length()>0) 
    {
      // The prefix already includes the AND, so a template can place the result directly after a
      // condition.
      return "AND "+jrnFilter;
    }
    return "";
  }

  /**
   * This method returns the source column list. Substitutions can be done on the column properties.
   * @param pStart - An output-string appended to the start of the set.
   * @param pUnMappedPattern - The format of the expression as defined by a mapping that does not have a transformation defined for the expression
   * @param pMappedPattern - The format of the expression as defined by a mapping that does have a transformation defined for the expression
   * @param pSeparator- A string used to delimit the values in the set. For example, if pSeparator = ",", the values will be separated by a comma.
   * @param pEnd - An output-string appended to the end of the set.
   * @return
   */
  public String getSrcColList(String pStart, String pUnMappedPattern, String pMappedPattern, String pSeparator, String pEnd) 
  {
    List<OdiRefColumnProperty> sourceColumnProperties = new ArrayList<OdiRefColumnProperty>();
    
    // a Map which associate the Column guid and whether it is mapped or not mapped.
    // If the source is a reusable mapping, all the columns use the mapped pattern
    Map<String, Boolean> mappingMap = new HashMap<String, Boolean>();
    for (IMapComponent table : sourceTableComponents)
    {
      try
      {
        boolean sourceIsReusableMapping = table.isSignatureOwnerHolder();

        for (MapAttribute srcColumnAttr : table.getAttributes())
        {
          Object refObj = srcColumnAttr.getBoundObject();
          if (refObj != null && !mappingMap.containsKey(srcColumnAttr.getGUID()))
          {
            sourceColumnProperties.add(OdiRefColumnProperty.createColumnProperty(this, srcColumnAttr, srcColumnAttr.getName()));
    
            // A column uses the mapped pattern when its component is a reusable mapping or the
            // attribute is referenced. Otherwise the unmapped pattern applies.
            mappingMap.put(srcColumnAttr.getGUID(), sourceIsReusableMapping || srcColumnAttr.isReferenced());
         
          }
        }
      }
      catch (Exception e)
      {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        PrintStream p = new PrintStream(b);
        e.printStackTrace(p);
        LOGGER.warning(b.toString());
      }
    }

    String[] replacedString = new String[sourceColumnProperties.size()];

    int count = 0;
    
    for (OdiRefColumnProperty cp : sourceColumnProperties) 
    {
      // cp.referenceId is looked up in mappingMap, which is keyed by attribute GUID.
      String patternToUse = mappingMap.get(cp.referenceId) ?pMappedPattern:pUnMappedPattern;
      
      replacedString[count] = cp.generateSubstitutedText(this, patternToUse);
      
      count++;
    }
    
    return OdiRefUtils.valueStringConstruct(replacedString, pSeparator, pStart, pEnd);
  }
  
  /**
   *<br> Returns the list of source tables. pStart = Start-string, pPattern = Pattern, pSeparator = Separator, pEnd = End-string.
   * @param pStart -   An output-string appended to the begining of the set.
   * @param pPattern - The format of the expression, for example:
   * <ul>
   * <li><b>[TABLE_NAME]</b> table name
   * <li><b>[RES_NAME]</b> resource name
   * <li><b>[MODEL_NAME]</b> model name
   * <li><b>[TABLE_TYPE]</b> table type
   * <li><b>[TABLE_ALIAS]</b> table alias
   * <li><b>[POP_TAB_ALIAS]</b> table source alias.
   * <li><b>[WORK_SCHEMA]</b> work schema
   * <li><b>[PARTITION_NAME]</b> partition name
   * <li><b>[PARTITION_TYPE]</b> partition type
   * </ul>
   * @param pSeparator - A string used to delimit the values in the set. For example, if pSeparator = ",", the values will be separated by a comma.
   * @param pEnd - An output-string appended to the end of the set.
   */
  public String getSrcTablesList(String pStart, String pPattern, String pSeparator, String pEnd)
  {
    // if there are no source tables related to this dataset, return formatted 'from' clause.
    if (this.sourceTableComponents.size() == 0)
    {
      return this.fromClause;
    }

    String[] resultStrings = new String[this.sourceTableComponents.size()];
    
    int i = 0;

    for (IMapComponent srcComp : this.sourceTableComponents)
    {
      // A null pattern produces an empty entry for every component.
      String substitutee = (pPattern == null) ? "" : pPattern;
      
      try
      {
        Object srcCompBondObj = srcComp.getBoundObject();

        // Is the Source a Reusable Mapping Instance?
        if ((srcCompBondObj != null) && (srcCompBondObj instanceof ReusableMapping))
        {
         
          //resource name
          if (substitutee.indexOf("[RES_NAME]") >= 0)
          {
            String result = this.fromClauseObject.getTableQuery().getQuery().toString();
            substitutee = OdiRefUtils.replacePattern(substitutee,"\\[RES_NAME\\]", result);
          }
          //table alias
          if (substitutee.indexOf("[POP_TAB_ALIAS]") >= 0)
          {
            // Alias precedence for [POP_TAB_ALIAS] and [POP_ALIAS]: the source query alias if
            // non-blank, then the join alias found for the component name, then the component's
            // own alias.
            String name = sourceAliasMap.get(srcComp.getName()) == null ? srcComp.getAlias() : sourceAliasMap.get(srcComp.getName());
            substitutee = OdiRefUtils.replacePattern(substitutee,"\\[POP_TAB_ALIAS\\]", StringUtils.isNotBlank(this.sourceQueryAlias) ? this.sourceQueryAlias : name);
          }
          //model name
          if (substitutee.indexOf("[MODEL_NAME]") >= 0)
          {
            substitutee = OdiRefUtils.replacePattern(substitutee,"\\[MODEL_NAME\\]", "");
          }

        }

        if ((srcCompBondObj != null) && (srcCompBondObj instanceof OdiDataStore)) 
        {
          OdiDataStore srcTable = ((OdiDataStore) srcCompBondObj).getRealObject();
          
          // get table values from the source component
          String aTableName = srcTable.getName();
          String aResName = srcTable.getResourceName();
          // "D" is passed for data-side names and "W" for the work placeholders ([WORK_CATALOG],
          // [WORK_SCHEMA]).
          String aDataStoreLocation = "D";
          String aLSchemaName = srcTable.getModel().getLogicalSchema().getName();
          String aContextCode = null;
          
          // The context code is used only when the component is a DataStorageDelegate with a
          // context set. Otherwise the overloads without a context are called.
          if (srcComp instanceof DataStorageDelegate && ((DataStorageDelegate) srcComp).getComponentContext() != null)
          {
            aContextCode = ((DataStorageDelegate) srcComp).getComponentContext().getCode();
          }

          // replace the patterns by the real values
          //I table id
          if (substitutee.indexOf("[I_TABLE]") >= 0)
          {
            substitutee = OdiRefUtils.replacePattern(substitutee,"\\[I_TABLE\\]", srcTable.getDataStoreId().toString());
          }      
          
          //model name
          if (substitutee.indexOf("[MODEL_NAME]") >= 0)
          {
            substitutee = OdiRefUtils.replacePattern(substitutee,"\\[MODEL_NAME\\]", srcTable.getModel().getName());
          }
          
          //sub model name
          if (substitutee.indexOf("[SUB_MODEL_NAME]") >= 0)
          {
            substitutee = OdiRefUtils.replacePattern(substitutee,"\\[SUB_MODEL_NAME\\]", srcTable.getSubModel().getName());
          }
          
          //techno name
          if (substitutee.indexOf("[TECHNO_NAME]") >= 0)
          {
            substitutee = OdiRefUtils.replacePattern(substitutee,"\\[TECHNO_NAME\\]", srcTable.getModel().getTechnology().getName());
          }
          
          //lschema name
          if (substitutee.indexOf("[LSCHEMA_NAME]") >= 0)
          {
            substitutee = OdiRefUtils.replacePattern(substitutee,"\\[LSCHEMA_NAME\\]", srcTable.getModel().getLogicalSchema().getName());
          }
          
          //catalog
          if (substitutee.indexOf("[CATALOG]") >= 0)
          {
            substitutee = OdiRefUtils.replacePattern(substitutee,"\\[CATALOG\\]", this.parentOdiRef.getCatalogName(srcTable.getModel().getLogicalSchema().getName(), "D"));
          }
          
          if (substitutee.indexOf("[WORK_CATALOG]") >= 0)
          {
            substitutee = OdiRefUtils.replacePattern(substitutee,"\\[WORK_CATALOG\\]", this.parentOdiRef.getCatalogName(srcTable.getModel().getLogicalSchema().getName(), "W"));
          }
          
          //table type
          if (substitutee.indexOf("[TABLE_TYPE]") >= 0) {
            String storeType = (srcTable.getDataStoreType() == null)?"":srcTable.getDataStoreType().toString();
            substitutee = OdiRefUtils.replacePattern(substitutee,"\\[TABLE_TYPE\\]", storeType);
          }   
          
          //description
          if (substitutee.indexOf("[DESCRIPTION]") >= 0) {
            substitutee = OdiRefUtils.replacePattern(substitutee,"\\[DESCRIPTION\\]", SnpsStringTools.replaceNVL(srcTable.getDescription()));
          }      
          
          if (substitutee.indexOf("[TABLE_NAME]") >= 0)
          {
            String result = "";
            
            // non-unique name..
            if (aTableName.indexOf("%") > -1) 
            {
              result = SnpsStringTools.replaceNVL(this.getOdiRef().getNonUniqueObjectShortName("L", aTableName, "W"));
            }
            else if (!SnpsStringTools.replaceNVL(aLSchemaName).equals(""))
            {
              if (!SnpsStringTools.replaceNVL(aContextCode).equals("")) 
              {
                result = SnpsStringTools.replaceNVL(this.getOdiRef().getNonUniqueObjectShortName("L", aTableName, aLSchemaName, aContextCode, aDataStoreLocation));
              }
              else 
              {
                result = SnpsStringTools.replaceNVL(this.getOdiRef().getNonUniqueObjectShortName("L", aTableName, aLSchemaName, aDataStoreLocation));
              }
            }
            else
            {
              result = SnpsStringTools.replaceNVL(this.getOdiRef().getNonUniqueObjectShortName("L", aTableName, aDataStoreLocation));
            }
            
            substitutee = OdiRefUtils.replacePattern(substitutee,"\\[TABLE_NAME\\]", result);
          }
          
          //table guid 
          if ((substitutee.indexOf("[TABLE_GUID]") >= 0)) {
            substitutee = OdiRefUtils.replacePattern(substitutee,"\\[TABLE_GUID\\]", srcTable.getGlobalId());
          }      
          
          if (substitutee.indexOf("[R_COUNT]") >= 0) {
            String count = (srcTable.getRowCount()==null)?"":srcTable.getRowCount().toString();
            substitutee = OdiRefUtils.replacePattern(substitutee,"\\[R_COUNT\\]", count);
          }          
          
          if (substitutee.indexOf("[OLAP_TYPE]") >= 0) {
            String olapType = (srcTable.getOlapType()==null)?"":srcTable.getOlapType().toString();
            substitutee = OdiRefUtils.replacePattern(substitutee,"\\[OLAP_TYPE\\]", olapType);
          }
          
          // [IND_JRN] gives "1" when CDC is enabled and "0" otherwise. Without a CDC descriptor
          // the placeholder is left in the text, and the same holds for [JRN_ORDER].
          if (substitutee.indexOf("[IND_JRN]") >= 0 && srcTable.getCdcDescriptor() != null) {
            substitutee = OdiRefUtils.replacePattern(substitutee,"\\[IND_JRN\\]", srcTable.getCdcDescriptor().isCdcEnabled() ? "1":"0");
          }
          
          if (substitutee.indexOf("[JRN_ORDER]") >= 0 && srcTable.getCdcDescriptor() != null) {
            substitutee = OdiRefUtils.replacePattern(substitutee,"\\[JRN_ORDER\\]", String.valueOf(srcTable.getCdcDescriptor().getCdcOrder()));
          }
          
          //handle metadata
          if (substitutee.indexOf("[METADATA]") >= 0)
          {
            substitutee = OdiRefUtils.replacePattern(substitutee, "\\[METADATA\\]", GenerationUtils.getMetadataForSnpsJDBCDrivers(srcTable));  
          }
          
          //resource name      
          if (substitutee.indexOf("[RES_NAME]") >= 0)
          {
            String result = srcTable.getResourceName();
            
            // [RES_NAME] follows the same overload choice as [TABLE_NAME], but passes the resource
            // name instead of the table name.
            if (aTableName.indexOf("%") > -1) 
            {
              result = SnpsStringTools.replaceNVL(this.getOdiRef().getObjectShortName("L", aResName, aDataStoreLocation));
            }
            else if (!SnpsStringTools.replaceNVL(aLSchemaName).equals(""))
            {
              if (!SnpsStringTools.replaceNVL(aContextCode).equals(""))
              {
                result = SnpsStringTools.replaceNVL(this.getOdiRef().getObjectShortName("L", aResName, aLSchemaName, aContextCode, aDataStoreLocation));
              }
              else 
              {
                result = SnpsStringTools.replaceNVL(this.getOdiRef().getObjectShortName("L", aResName, aLSchemaName, aDataStoreLocation));
              }
            }
            else 
            {
              result = SnpsStringTools.replaceNVL(this.getOdiRef().getObjectShortName("L", aResName, aDataStoreLocation));
            }
            substitutee = OdiRefUtils.replacePattern(substitutee,"\\[RES_NAME\\]", result);
          }
          
          //table alias
          if (substitutee.indexOf("[POP_TAB_ALIAS]") >= 0)
          {
            String name = sourceAliasMap.get(srcComp.getName()) == null ? srcComp.getAlias() : sourceAliasMap.get(srcComp.getName());
            substitutee = OdiRefUtils.replacePattern(substitutee,"\\[POP_TAB_ALIAS\\]", StringUtils.isNotBlank(this.sourceQueryAlias) ? this.sourceQueryAlias : name);
          }
          
          //table alias
          if (substitutee.indexOf("[POP_ALIAS]") >= 0)
          {
            String name = sourceAliasMap.get(srcComp.getName()) == null ? srcComp.getAlias() : sourceAliasMap.get(srcComp.getName());
            substitutee = OdiRefUtils.replacePattern(substitutee,"\\[POP_ALIAS\\]", StringUtils.isNotBlank(this.sourceQueryAlias) ? this.sourceQueryAlias : name);
          }

          //Table ALias 
          if (substitutee.indexOf("[TABLE_ALIAS]") >= 0)
          {
            substitutee = OdiRefUtils.replacePattern(substitutee,"\\[TABLE_ALIAS\\]", srcTable.getDefaultAlias());
          }          

          if (substitutee.indexOf("[WORK_SCHEMA]") >= 0)
          {
              substitutee = OdiRefUtils.replacePattern(substitutee,"\\[WORK_SCHEMA\\]", this.parentOdiRef.getSchemaName(srcTable.getModel().getLogicalSchema().getName(),"W"));
          }
          
          if (substitutee.indexOf("[SCHEMA]") >= 0)
          {
              substitutee = OdiRefUtils.replacePattern(substitutee,"\\[SCHEMA\\]", this.parentOdiRef.getSchemaName(srcTable.getModel().getLogicalSchema().getName(),"D"));
          }
          
          // Partition placeholders are replaced only for datastore components. Element 0 is the
          // name and element 1 is the type, and null becomes an empty string.
          if(srcComp.isOfType("DATASTORE"))
          {
            String[] partitionInfo = ((DatastoreComponent) srcComp).getPartitionInfo();
            
            // PARTITION_NAME
            if (substitutee.indexOf("[PARTITION_NAME]") >= 0)
            {
              substitutee = OdiRefUtils.replacePattern(substitutee,"\\[PARTITION_NAME\\]", SnpsStringTools.replaceNVL(partitionInfo[0]));
            }
            
            // PARTITION_TYPE
            if (substitutee.indexOf("[PARTITION_TYPE]") >= 0)
            {
              substitutee = OdiRefUtils.replacePattern(substitutee,"\\[PARTITION_TYPE\\]",SnpsStringTools.replaceNVL(partitionInfo[1]));
            } 
          }
          
          // file properties of file datastores
          if (srcTable.getFileDescriptor() != null)
          {
            OdiDataStore.FileDescriptor fileDesc = srcTable.getFileDescriptor();
            
            if (substitutee.indexOf("[FILE_FORMAT]") >= 0)
            {
              substitutee = OdiRefUtils.replacePattern(substitutee,"\\[FILE_FORMAT\\]",fileDesc.getFormatString());
            }
            
            // file hex separator field  ex. '[FILE_SEP_FIELD]'
            if (substitutee.indexOf("[FILE_SEP_FIELD]") >= 0)
            {
              // The stored field separator is a hex string, and it is decoded to characters here.
              // The X, X4 and S variants re-encode the decoded value as hex, four-digit hex or
              // escaped text.
              substitutee = OdiRefUtils.replacePattern(substitutee,"\\[FILE_SEP_FIELD\\]", SnpsStringTools.hexStrToStr(SnpsStringTools.replaceNVL(fileDesc.getFieldSeparator()).trim()));
            }
            
            // file hex to ascii separator field  ex. '[XFILE_SEP_FIELD]'
            if (substitutee.indexOf("[XFILE_SEP_FIELD]") >= 0)
            {
              String fileSeparator = SnpsStringTools.replaceNVL(fileDesc.getFieldSeparator()).trim();
              substitutee = (fileSeparator!="") ? OdiRefUtils.replacePattern(substitutee,"\\[XFILE_SEP_FIELD\\]", SnpsStringTools.StrToHex(SnpsStringTools.hexStrToStr(fileSeparator))):"";
            }
            
            // escaped field separator  ex. '[SFILE_SEP_FIELD]'
            if (substitutee.indexOf("[SFILE_SEP_FIELD]") >= 0)
            {
              String fileSeparator = SnpsStringTools.replaceNVL(fileDesc.getFieldSeparator()).trim();
              substitutee = (fileSeparator!="") ? OdiRefUtils.replacePattern(substitutee,"\\[SFILE_SEP_FIELD\\]", SnpsStringTools.replaceNVL(SnpsStringTools.escapeUnicode(SnpsStringTools.hexStrToStr(fileSeparator), true))):"";
            }
            
            // file hex to ascii4 separator field  ex. '[X4FILE_SEP_FIELD]'
            if (substitutee.indexOf("[X4FILE_SEP_FIELD]") >= 0)
            {
              String fileSeparator = SnpsStringTools.replaceNVL(fileDesc.getFieldSeparator()).trim();
              substitutee = (fileSeparator!="") ? OdiRefUtils.replacePattern(substitutee,"\\[X4FILE_SEP_FIELD\\]", SnpsStringTools.StrTo4DigitHex(SnpsStringTools.hexStrToStr(fileSeparator))):"";
            }
            
            // file encloser field  ex. '[FILE_ENC_FIELD]'
            if (substitutee.indexOf("[FILE_ENC_FIELD]") >= 0)
            {
              substitutee = OdiRefUtils.replacePattern(substitutee,"\\[FILE_ENC_FIELD\\]", fileDesc.getTextDelimiter()==null?"":fileDesc.getTextDelimiter());
            }
            
            // file hex separator row  ex. '[FILE_SEP_ROW]'
            if (substitutee.indexOf("[FILE_SEP_ROW]") >= 0)
            {
              substitutee = OdiRefUtils.replacePattern(substitutee,"\\[FILE_SEP_ROW\\]", SnpsStringTools.hexStrToStr(SnpsStringTools.replaceNVL(fileDesc.getRowSeparator())));
            }
            
            // file hex to ascii separator row  ex. '[XFILE_SEP_ROW]'
            if (substitutee.indexOf("[XFILE_SEP_ROW]") >= 0)
            {
              String rowSeparator = SnpsStringTools.replaceNVL(fileDesc.getRowSeparator()).trim();
              substitutee = (rowSeparator!="") ? OdiRefUtils.replacePattern(substitutee,"\\[XFILE_SEP_ROW\\]", SnpsStringTools.StrToHex(SnpsStringTools.hexStrToStr(rowSeparator))):"";
            }
            
            // file 4 digit hex separator row  ex. '[X4FILE_SEP_ROW]'
            if (substitutee.indexOf("[X4FILE_SEP_ROW]") >= 0)
            {
              String rowSeparator = SnpsStringTools.replaceNVL(fileDesc.getRowSeparator()).trim();
              substitutee = (rowSeparator!="") ? OdiRefUtils.replacePattern(substitutee,"\\[X4FILE_SEP_ROW\\]", SnpsStringTools.StrTo4DigitHex(SnpsStringTools.hexStrToStr(rowSeparator))):"";
            }
            
            // doubly escaped row separator  ex. '[SFILE_SEP_ROW]'
            if (substitutee.indexOf("[SFILE_SEP_ROW") >= 0)
            {
              String rowSeparator = SnpsStringTools.replaceNVL(fileDesc.getRowSeparator()).trim();
              // The row separator is escaped twice for [SFILE_SEP_ROW], while the field separator
              // is escaped once.
              substitutee = (rowSeparator!="") ? OdiRefUtils.replacePattern(substitutee,"\\[SFILE_SEP_ROW\\]", SnpsStringTools.replaceNVL(SnpsStringTools.escapeUnicode(SnpsStringTools.escapeUnicode(SnpsStringTools.hexStrToStr(rowSeparator), true), true))):"";
            }
            
            // file first row record  ex. '[FILE_FIRST_ROW]'
            if (substitutee.indexOf("[FILE_FIRST_ROW]") >= 0)
            {
              substitutee = OdiRefUtils.replacePattern(substitutee,"\\[FILE_FIRST_ROW\\]", String.valueOf(fileDesc.getSkipHeadingLines()));
            }
            
            // file decimal separator  ex. '[FILE_DEC_SEP]'
            if (substitutee.indexOf("[FILE_DEC_SEP]") >= 0)
            {
              substitutee = OdiRefUtils.replacePattern(substitutee,"\\[FILE_DEC_SEP\\]", fileDesc.getDecimalSeparator());
            }
          }
          
          // add support for generic substitution of flexfields on datastore and column entities
          substitutee = OdiRefUtils.replaceFlexFieldPatterns(parentOdiRef, srcTable, substitutee);
        }
        
        resultStrings[i] = substitutee;
        
      }
      catch (Exception e)
      {
        // A component that throws still occupies its slot as an empty string, so separators around
        // it remain.
        resultStrings[i] = "";
      }
      i++;
    }
    return OdiRefUtils.valueStringConstruct(resultStrings, pSeparator, pStart, pEnd);
  }

  public OdiRef getOdiRef() 
  {
    return this.parentOdiRef;
  }

  /**
   * Return the source Alias
   * @return
   */
  public String getSourceAlias()
  {
    return this.sourceQueryAlias;
  }

  /**
   * This class defines a virtual column, which is used for the journal columns.
   */
  public static class VirtualColumn implements IColumn
  {
    String mName;
    IDataType mDataType;
    String mDdlPattern;
    ILocation mLocation;
    Integer mPrecision;
    Integer mScale;
    Integer mLength;
    String dataFormat;

    public VirtualColumn(String name, IDataType
        datatype, String ddlPattern, ILocation loc, Integer
            precision, Integer length, Integer scale)
    {
      mName = name;
      mDataType = datatype;
      mDdlPattern = ddlPattern;
      mLocation = loc;

      mPrecision = precision;
      mLength = length;
      mScale = scale;
    }

    public String getHeading()
    {
      return mName;
    }

    public ILocation getObjectLocation(IContext ctx)
    {
      return mLocation;
    }

    public String getDomainInterfaceType()
    {
      return IColumn.class.getName();
    }

    public String getName()
    {
      return mName;
    }

    public String getGlobalId()
    {
      return null;
    }

    @Deprecated
    public Integer getNumericId()
    {
      return null;
    }

    public String getQualifiedName()
    {
      return mName;
    }

    public IDataStore getTable()
    {
      return null;
    }

    public IDataType getDataType()
    {
      return mDataType;
    }

    public Integer getScale()
    {
      return mScale;
    }

    public Integer getLength()
    {
      return mLength;
    }

    public Integer getRawScale()
    {
      return mScale;
    }

    public Integer getRawLength()
    {
      return mLength;
    }

    public String getDdlDataType()
    {
      // The explicit DDL pattern wins over the data type's pattern. When length is null, precision
      // stands in for it. JRN_DATE has neither, so its pattern is rendered with a null length and
      // scale.
      String ddlPattern = mDdlPattern != null ? mDdlPattern : getDataType().getDdlPattern();
      String result = "";
      Integer length = mLength;
      if (mLength == null && mPrecision != null)
      {
        length = mPrecision;
      }

      try
      {
        result = SnpsStringTools.getDdlDataType(ddlPattern, length, mScale, true);
      }
      catch (Exception ex)
      {
        // Failures are rethrown unchecked with the column name, because the method signature
        // declares no exception.
        throw new RuntimeException("Cannot create DDL data type for column: "+ getName(), ex);
      }
      return result;
    }

    public boolean isMandatory()
    {
      return false;
    }

    public int getPosition()
    {
      return 0;
    }

    public IFileFieldDescriptor getFileFieldDescriptor()
    {
      return null;
    }

    public boolean isVirtual()
    {
      return false;
    }

    public boolean isUsedForPartitioning()
    {
      return false;
    }

    public boolean isStaticCheckEnabled()
    {
      return false;
    }

    public boolean isFlowCheckEnabled()
    {
      return false;
    }

    public IColumn getSourceColumn()
    {
      return null;
    }

    public Number getBigNumericId()
    {
      return null;
    }

    public String getDataFormat()
    {
      return dataFormat;
    }

    public void setDataFormat(String pDataFormat)
    {
        dataFormat = pDataFormat;
    }
  }

  /**
   * Return the source technology of this data set.
   * @return an ITechnology
   */
  public ITechnology getTechnology()
  {
    return this.technology;
  }
  
  
  /**
   * Set the Technology 
   *
   * @param technology an ITechnology
   */
  public void setTechnology(ITechnology technology)
  {
    this.technology = technology;
  }

  /**
   * Aliases come only from join tables. A FROM without a join gives an empty map.
   */
  private HashMap<String, String> populateSourceAliasMap(FromClause fromClause){
    HashMap<String, String> aliasMap = new HashMap<String, String>();
    if (fromClause.getJoinTable()!=null){
      JoinTable jTable = fromClause.getJoinTable();
      populateJoinAliasMap(aliasMap, jTable);
    }
    return aliasMap;
  }
  
  /**
   * Recurses into nested joins on each side. A leaf side records its model table name under its
   * query reference alias. A leaf that is a subquery maps every source table inside it to the
   * subquery alias, using the table name when there is no model table. A later entry for the same
   * name replaces an earlier one.
   */
  private Map<String, String> populateJoinAliasMap(Map<String, String> map, JoinTable joinTable){

    if (joinTable.getLeftJoinTable() != null){
      populateJoinAliasMap(map, joinTable.getLeftJoinTable());  
    }
    else {
      if (joinTable.getLeftTableQueryRef() != null){
        if (joinTable.getLeftTableQueryRef().getTable() != null && 
          joinTable.getLeftTableQueryRef().getTable().getTable() != null &&
          joinTable.getLeftTableQueryRef().getTable().getTable().getModelTable() != null && 
          joinTable.getLeftTableQueryRef().getTable().getTable().getModelTable().getName() != null && 
          joinTable.getLeftTableQueryRef().getAlias() != null){
          map.put(joinTable.getLeftTableQueryRef().getTable().getTable().getModelTable().getName(), 
                  joinTable.getLeftTableQueryRef().getAlias());
        }
        else if (joinTable.getLeftTableQueryRef().getQuery() != null){
          Collection<Table> tables = joinTable.getLeftTableQueryRef().getQuery().getSourceTables();
          if (tables.size() > 0) {
            for (Table t : tables) {
              if (t != null) {
                if (t.getModelTable() != null){
                  map.put(t.getModelTable().getName(), 
                  joinTable.getLeftTableQueryRef().getAlias());
                }
                else {
                  map.put(t.getName(), joinTable.getLeftTableQueryRef().getAlias());
                }
              }
            }
          }
        }
      }
    }
    if (joinTable.getRightJoinTable() != null){
      populateJoinAliasMap(map, joinTable.getRightJoinTable());  
    }
    else {
      if (joinTable.getRightTableQueryRef() != null){
        if (joinTable.getRightTableQueryRef().getTable() != null && 
          joinTable.getRightTableQueryRef().getTable().getTable() != null &&
          joinTable.getRightTableQueryRef().getTable().getTable().getModelTable() != null && 
          joinTable.getRightTableQueryRef().getTable().getTable().getModelTable().getName() != null && 
          joinTable.getRightTableQueryRef().getAlias() != null){
          map.put(joinTable.getRightTableQueryRef().getTable().getTable().getModelTable().getName(), 
                  joinTable.getRightTableQueryRef().getAlias());
        }
        else if (joinTable.getRightTableQueryRef().getQuery() != null){
          Collection<Table> tables = joinTable.getRightTableQueryRef().getQuery().getSourceTables();
          if (tables.size() > 0) {
            for (Table t : tables) {
              if (t != null) {
                if (t.getModelTable() != null){
                  map.put(t.getModelTable().getName(), 
                  joinTable.getRightTableQueryRef().getAlias());
                }
                else {
                  map.put(t.getName(), joinTable.getRightTableQueryRef().getAlias());
                }
              }
            } 
          }
        }
      }
    }
    
    return map;
  }
  
}
