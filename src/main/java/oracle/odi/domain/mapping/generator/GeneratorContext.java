/*
 * Holds per-generation state in a single string-keyed map and offers helpers that derive SQL
 * pieces from it. The entries read here are "physicalNode", "component", "componentKM",
 * "upstreamASTList", "issueList" and "processingTargetNode", plus derived keys for journalized
 * sources, collection-table names, upstream queries and alias sets. For LKM access-point nodes,
 * the column-list helpers build CREATE TABLE column text or Column objects from the node's
 * physical columns and append journal virtual columns when journalizing info is present. Alias
 * generation keeps a per-target set of used aliases, so names returned for the same processing
 * target never repeat.
 */
package oracle.odi.domain.mapping.generator;

import com.torrorix.tools.core.SnpsStringTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import oracle.odi.domain.adapter.AdapterException;
import oracle.odi.domain.adapter.project.IKnowledgeModule;
import oracle.odi.domain.adapter.relational.IColumn;
import oracle.odi.domain.adapter.topology.ITechnology;
import oracle.odi.domain.mapping.IMapComponent;
import oracle.odi.domain.mapping.MappingUtils;
import oracle.odi.domain.mapping.exception.MappingException;
import oracle.odi.domain.mapping.physical.MapPhysicalColumn;
import oracle.odi.domain.mapping.physical.MapPhysicalNode;
import oracle.odi.domain.odireference.OdiDataSetRef;
import oracle.odi.domain.odireference.OdiRef;
import oracle.odi.domain.project.ComponentKM;
import oracle.odi.domain.root.RootIssue;
import oracle.odi.mapping.generation.AbstractSyntaxTree;
import oracle.odi.mapping.generation.ArrayExpression;
import oracle.odi.mapping.generation.Column;
import oracle.odi.mapping.generation.GenerationException;
import oracle.odi.mapping.generation.ISelectItem;
import oracle.odi.mapping.generation.SetQuery;
import oracle.odi.mapping.generation.SqlQuery;
import oracle.odi.mapping.generation.StringExpression;
import oracle.odi.mapping.generation.Table;

public class GeneratorContext implements IGeneratorContext {
  /**
   * Insertion order is kept; all typed getters and setters below read and write this map.
   */
  private HashMap<String,Object> mObjectMap = new LinkedHashMap<String,Object>();
  private static final String PREFIX_APNODE_UPSTREAM_QUERY = "uq_";

  public GeneratorContext() {
    super();
  }

  /**
   * Copies entries, not the values they refer to, so both contexts share the same issue list,
   * alias sets and other mutable values.
   */
  public GeneratorContext( GeneratorContext genCtx ) {
    super();
    mObjectMap.putAll( genCtx.mObjectMap );
  }

  public void putObject(String key, Object object) {
      mObjectMap.put(key, object);
  }

  public Object getObject(String key) {
    return mObjectMap.get( key );
  }

  public void addIssue(RootIssue issue) {
      // The list is created on the first issue and stored, so later getIssueList calls see the
      // same list.
      List<RootIssue> issueList = (List<RootIssue>)mObjectMap.get( "issueList" );
      if ( issueList == null ) {
          issueList = new ArrayList<RootIssue>();
          mObjectMap.put( "issueList", issueList );
      }
      issueList.add( issue );
  }

  public List<RootIssue> getIssueList() {
    List<RootIssue> issueList = (List<RootIssue>)mObjectMap.get( "issueList" );
    if ( issueList == null ) {
        issueList = new ArrayList<RootIssue>();
        mObjectMap.put( "issueList", issueList );
    }
    return issueList;
  }

  public void setIssueList(List<RootIssue> issueList) {
    mObjectMap.put( "issueList", issueList );
  }

  public SqlQuery getInputQuery() {
    // Returns the first upstream AST only when it is a SqlQuery; a missing or empty list, or a
    // different AST type, gives null.
    List<AbstractSyntaxTree> upstreamASTList = (List<AbstractSyntaxTree>) getObject( "upstreamASTList" );
    if ( upstreamASTList == null ) {
        return null;
    }
    if ( upstreamASTList.size() == 0 ) {
        return null;
    }
    AbstractSyntaxTree firstUpstreamAST = upstreamASTList.get( 0 );
    if ( firstUpstreamAST instanceof SqlQuery ) {
        return (SqlQuery)firstUpstreamAST;
    }
    return null;
  }

  public MapPhysicalNode getPhysicalNode() {
    return ( MapPhysicalNode ) getObject( "physicalNode" );
  }

  public IMapComponent getComponent() {
    return ( IMapComponent ) getObject( "component" );
  }

  public ComponentKM getComponentKM() {
    return ( ComponentKM ) getObject( "componentKM" );
  }

  public OdiDataSetRef.JRNInfo getJRNInfo() throws MappingException, AdapterException {
    // Requires an upstream SqlQuery and a physical node in the context; without either, this call
    // throws NullPointerException.
    return getJRNInfo( getInputQuery().getJournalizedSource(), getPhysicalNode().getExecutionTechnology() );
  }
  
  public OdiDataSetRef.JRNInfo getJRNInfo( MapPhysicalNode  journalizedSourceNode, ITechnology techno ) throws MappingException, AdapterException {
    OdiDataSetRef.JRNInfo jrnInfo = OdiDataSetRef.getJRNInfo( journalizedSourceNode, techno );
    return jrnInfo;
  }

  /**
   * Only LKM component KMs produce a list; otherwise null. With no physical columns, DUMMY_COLUMN
   * NUMERIC is emitted, and a following journal column is separated from it by a comma.
   */
  public String getAPNodeCreateTableColumnList()
    throws MappingException, AdapterException {
    ComponentKM compKM = getComponentKM();
    if ( compKM == null ) {
      return null;
    }
    if ( compKM.getKMType() != IKnowledgeModule.KMType.LKM ) {
      return null;
    }
    List<MapPhysicalColumn> cols = getPhysicalNode().getPhysicalColumns();
    String result = "";
    if ( cols.size() == 0 ) {
      result = result + "DUMMY_COLUMN NUMERIC";
    }
    // With columns ID (NUMBER) and NAME (VARCHAR2(10)), first starts true, ID is written with no
    // comma, and NAME gets ",\n", giving "ID NUMBER,\nNAME VARCHAR2(10)". With no columns, first
    // is false, so a journal column follows DUMMY_COLUMN NUMERIC after a comma.
    boolean first = ( cols.size() != 0 );
    for ( MapPhysicalColumn col : cols ) {
      if ( !first ) {
        result = result + ",\n";
      }
      result = result + col.getName() + " " + col.getDdlDataType();
      first = false;
    }

    // Journal virtual columns follow the physical columns and use the same comma rule.
    OdiDataSetRef.JRNInfo jrnInfo = getJRNInfo();
    if ( ( jrnInfo != null ) && ( jrnInfo.hasJrn() ) ) {
        List<IColumn> jrnVirtualCols = jrnInfo.getJRNVirtualColumns();
        if ( jrnVirtualCols != null ) {
            for ( IColumn virtCol : jrnVirtualCols ) {
                if ( !first ) {
                    result = result + ",\n";
                }
                result = result + virtCol.getName() + " " + MappingUtils.getDdlDataType( virtCol );
                first = false;
            }
        }
    }

    return result;

  }

  /**
   * Builds the same text as getAPNodeCreateTableColumnList, except each physical and journal
   * column ends with " NULL"; DUMMY_COLUMN NUMERIC gets no suffix.
   */
  public String getAPNodeCreateTableColumnListWithNull()
    throws MappingException, AdapterException {
    ComponentKM compKM = getComponentKM();
    if ( compKM == null ) {
      return null;
    }
    if ( compKM.getKMType() != IKnowledgeModule.KMType.LKM ) {
      return null;
    }
    List<MapPhysicalColumn> cols = getPhysicalNode().getPhysicalColumns();
    String result = "";
    if ( cols.size() == 0 ) {
      result = result + "DUMMY_COLUMN NUMERIC";
    }
    boolean first = ( cols.size() != 0 );
    for ( MapPhysicalColumn col : cols ) {
      if ( !first ) {
        result = result + ",\n";
      }
      result = result + col.getName() + " " + col.getDdlDataType() 
        + " NULL";
      first = false;
    }

    OdiDataSetRef.JRNInfo jrnInfo = getJRNInfo();
    if ( ( jrnInfo != null ) && ( jrnInfo.hasJrn() ) ) {
        List<IColumn> jrnVirtualCols = jrnInfo.getJRNVirtualColumns();
        if ( jrnVirtualCols != null ) {
            for ( IColumn virtCol : jrnVirtualCols ) {
                if ( !first ) {
                    result = result + ",\n";
                }
                result = result + virtCol.getName() + " " + MappingUtils.getDdlDataType( virtCol ) + " NULL";
                first = false;
            }
        }
    }

    return result;

  }
  /**
   * Never returns null: a missing or non-LKM KM, or a node with no physical columns, gives an
   * empty list. In the last case the journal columns are skipped as well.
   */
  public List<Column> getAPNodeStageTableColumns( Table stageTable ) throws MappingException, AdapterException {
    List<Column> result = new ArrayList<Column>();
    ComponentKM compKM = getComponentKM();
    if ( compKM == null ) {
      return result;
    }
    if ( compKM.getKMType() != IKnowledgeModule.KMType.LKM ) {
      return result;
    }
    List<MapPhysicalColumn> cols = getPhysicalNode().getPhysicalColumns();
    if ( cols.size() == 0 ) {
      return result;
    }
    for ( MapPhysicalColumn col : cols ) {
      result.add( Column.getColumn( stageTable, col ) );
    }

    OdiDataSetRef.JRNInfo jrnInfo = getJRNInfo();
    if ( ( jrnInfo != null ) && ( jrnInfo.hasJrn() ) ) {
        List<IColumn> jrnVirtualCols = jrnInfo.getJRNVirtualColumns();
        if ( jrnVirtualCols != null ) {
            for ( IColumn virtCol : jrnVirtualCols ) {
                // Journal columns have no physical column behind them, so they are built by name
                // with a null third argument.
                result.add( new Column( stageTable, virtCol.getName(), null ) );
            }
        }
    }

    return result;
  }

  public MapPhysicalNode getAPNodeJournalizedSource() {
    // Keyed by the current physical node's name, for example "LKM_NODE_JOURNALIZED_SOURCE".
    return (MapPhysicalNode) getObject( getPhysicalNode().getName() + "_JOURNALIZED_SOURCE" );
  }

  public void setAPNodeJournalizedSource( MapPhysicalNode node ) {
    // A null node leaves any earlier value in place instead of clearing it.
    if ( node == null ) {
      return;
    }
    putObject( getPhysicalNode().getName() + "_JOURNALIZED_SOURCE", node );
  }

  public String getAPNodeCollTableAccessName()
    throws MappingException, AdapterException, GenerationException {

    return getAPNodeCollTableAccessName( getPhysicalNode() );
  }

  public String getAPNodeCollTableAccessName( MapPhysicalNode node )
    throws MappingException, AdapterException, GenerationException {

    // The generated name is cached per stage table name, so nodes sharing a stage table get the
    // same access name from one context.
    String tableName = node.getStageTableName();
    String key = "collTableAccessName_" + tableName;
    String accessName = (String)getObject( key );
    if ( accessName == null ) {
      accessName = OdiRef.getOdiGeneratedAccessName( "COLL_NAME", node,
        "W", this );
      putObject( key, accessName );
    }
    return accessName;

  }

  public String toString() {
    return "GeneratorContext physicalNode:" + ( getPhysicalNode() == null ? "null" : getPhysicalNode().toString() );
  }

  public void setAPNodeUpstreamQuery( String apNodeName, SqlQuery input ) {
    // Stored under "uq_" plus the access-point node name, so queries for different nodes do not
    // overwrite each other.
    putObject( PREFIX_APNODE_UPSTREAM_QUERY + apNodeName, input );
  }

  public SqlQuery getAPNodeUpstreamQuery( String apNodeName ) {
    return (SqlQuery)getObject( PREFIX_APNODE_UPSTREAM_QUERY + apNodeName );
  }

  /**
   * Returns null unless the current node is an access-point node and the logical schema of its
   * first upstream node's execution unit has a name.
   */
  public String getAPNodeSourceViewAccessName( int maxNameLength ) throws MappingException,
                                                                 AdapterException,
                                                                 GenerationException {
      
    MapPhysicalNode phyNode = getPhysicalNode();
    if ( !phyNode.isAPNode() ) {
      return null;
    }
    // Uses only the first upstream connected node, so at least one must exist.
    String srcSchemaName = phyNode.getUpstreamConnectedNodes().get( 0 ).getExecutionUnit().getLogicalSchema().getName();
    if ( srcSchemaName == null ) {
      return null;
    }

    String viewName = null;
    String phyNodeName = phyNode.getName();
    // Example: maxNameLength 30 and a 35-character node name keep the first 28 characters and add
    // "_V", giving 30 characters.
    if ( phyNodeName.length() > maxNameLength - 2 ) {
      viewName = phyNodeName.substring( 0, maxNameLength - 2 ) + "_V";
    }
    else {
      viewName = phyNodeName + "_V";
    }

    boolean isConcurrent = phyNode.getExecutionUnit().getPhysicalDesign().isConcurrent();
    if ( isConcurrent ) {
        // The tag is added after truncation, so it does not count toward maxNameLength.
        viewName += "%UNIQUE_STEP_TAG";
    }
    
    // Returns template text, not a resolved name: a snpRef.getObjectName call with "L", the view
    // name, the source schema and "W".
    String viewAccessName = "<?= snpRef.getObjectName(\"L\", \"" + viewName + "\", \"" + srcSchemaName + "\", \"W\") ?>";
    
    return viewAccessName;
  }

  /**
   * Builds a query selecting the target node's physical columns from inputQuery. Each column
   * becomes an ArrayExpression over its referenced attribute and path, aliased by the column name,
   * and journal virtual columns are appended. The new select and alias lists are set on a clone,
   * so inputQuery keeps its own lists.
   */
  public SqlQuery adjustSourceQueryForTarget( SqlQuery inputQuery ) throws MappingException,
                                                                           AdapterException,
                                                                           GenerationException {
    MapPhysicalNode physicalNode = getPhysicalNode();
    List<ISelectItem> newSelectList = new ArrayList<ISelectItem>();
    List<StringExpression> newAliasList = new ArrayList<StringExpression>();
    List<MapPhysicalColumn> cols = physicalNode.getPhysicalColumns();
    for ( MapPhysicalColumn col : cols ) {
      newSelectList.add( new ArrayExpression( physicalNode,
        col.getReferencedAttribute(),
        col.getPathSpecifier(),
        inputQuery ) );
      newAliasList.add( new StringExpression( col.getName(), col ) );
    }

    OdiDataSetRef.JRNInfo jrnInfo = getJRNInfo();
    List<IColumn> virtualColumns = null;
    if ( ( jrnInfo != null ) && ( jrnInfo.hasJrn() ) ) {
        virtualColumns = jrnInfo.getJRNVirtualColumns();
        if ( virtualColumns != null ) {
            // A set query is selected without a table prefix; any other query prefixes journal
            // columns with its alias, as in "SRC.JRN_COL".
            String jrnTableName = ( inputQuery instanceof SetQuery ? "" :  inputQuery.getAliasName( false, null ) + "." );
            for ( IColumn virtCol : virtualColumns ) {
                newSelectList.add( new StringExpression( jrnTableName + virtCol.getName(), null ) );
                newAliasList.add( new StringExpression( virtCol.getName(), null ) );
            }
        }
    }

    SqlQuery result = inputQuery.clone();
    result.setSelectList( newSelectList );
    result.setAliasList( newAliasList );

    return result;

  }

  private String getAliasKey() {
    MapPhysicalNode targetNode = (MapPhysicalNode) getObject( "processingTargetNode" );
    String targetNodeName = ( targetNode == null ? "" : targetNode.getName() );
    // Each processing target node gets its own alias set; with no target set, the key is just
    // "_Aliases".
    String aliasKey = targetNodeName + "_Aliases";
    return aliasKey;
  }

  public Set<String> getAliasSet() {
    String aliasKey = getAliasKey();
    // Created and stored on first use, so every later alias check for the same target sees the
    // aliases already handed out.
    LinkedHashSet<String> aliasSet = (LinkedHashSet<String>) getObject( aliasKey );
    if ( aliasSet == null ) {
        aliasSet = new LinkedHashSet<String>();
        putObject( aliasKey, aliasSet );
    }
    return aliasSet;    
  }
  
  public String generateUniqueAlias( MapPhysicalNode node )
          throws MappingException, AdapterException {
      String proposedName = node.getName();

      ITechnology techno = node.getExecutionTechnology();
      int maxLength = getMaxAliasNameLength( techno );

      return generateUniqueAlias( proposedName, maxLength, techno );
  }

  public int getMaxAliasNameLength( ITechnology techno )
          throws AdapterException, MappingException {
      // Falls back to 30 when no technology is known.
      int maxLength = ( techno == null ? 30 : techno.getMaxTableNameLength() );
      return maxLength;
  }
  public int getMaxColumnAliasLength( ITechnology techno )
          throws AdapterException, MappingException {
      int maxLength = ( techno == null ? 30 : techno.getMaxColumnNameLength() );
      return maxLength;
  }

  /**
   * Example with maxLength 10 and "CUSTOMERS" already in use: suffix 1 allows 10-1-1 = 8 bytes, so
   * the name is cut to "CUSTOMER" and "CUSTOMER_1" is tried next. At suffix 10 only 7 bytes
   * remain, giving "CUSTOME_10". Each cut is kept for later rounds.
   */
  public String generateUniqueAlias( String proposedName, int maxLength, ITechnology techno )
          throws MappingException, AdapterException {
      Set<String> aliasSet = getAliasSet();
      int suffix = 1;
      String newAlias = proposedName;
      int currentMaxLength = maxLength;
      List<String> keywordList = new ArrayList<String>();
      if ( techno != null ) {
          keywordList = techno.getKeywordsList();
      }
      // Length is measured in bytes, not characters, so multibyte names are shortened sooner than
      // their character count suggests.
      if ( SnpsStringTools.getByteLength( proposedName ) > maxLength ) {
          proposedName = SnpsStringTools.truncateWhenUTF8( proposedName, maxLength );
          newAlias = proposedName;
      }
      // Technology keywords are rejected as well as aliases already used, so a reserved word
      // always gets a numeric suffix.
      while ((aliasSet.contains( newAlias )) || (keywordList.contains( newAlias ))) {
          currentMaxLength = maxLength - 1 - Integer.toString( suffix ).length();
          if ( SnpsStringTools.getByteLength( proposedName ) > currentMaxLength ) {
              proposedName = SnpsStringTools.truncateWhenUTF8( proposedName, currentMaxLength );
          }
          newAlias = proposedName + "_" + suffix++;
      }
      // Recording the result makes the next call for the same target choose a different alias.
      aliasSet.add( newAlias );
      return newAlias;
  }


}
