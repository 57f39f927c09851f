/*
 * Creates a new Pop in the repository, together with its source tabs, filter and join clauses,
 * column mappings and an error trace, from a target table and a set of source datastores. A source
 * datastore is either an SnpTable or another SnpPop. The two entry points, generateOut and
 * generateIn, store the target (and, for generateOut, the single source table) in fields and then
 * call generate. generate runs the steps in a fixed order: aliases, Pop with default dataset,
 * trace, source tabs, clauses, then columns and xrefs. It commits the repository connection at the
 * end and rolls back and rethrows on any exception.
 */
package com.torrorix.dwg.generator;

import com.torrorix.core.SecurityAccessException;
import com.torrorix.core.SnpsInexistantObjectException;
import com.torrorix.dwg.DwgObject;
import com.torrorix.dwg.ImportEvent;
import com.torrorix.dwg.ImportListener4XRefs;
import com.torrorix.dwg.SnpsLanguageFactoryFromDwgObjects;
import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpCol;
import com.torrorix.dwg.dbobj.SnpCond;
import com.torrorix.dwg.dbobj.SnpContext;
import com.torrorix.dwg.dbobj.SnpDataSet;
import com.torrorix.dwg.dbobj.SnpFolder;
import com.torrorix.dwg.dbobj.SnpJoin;
import com.torrorix.dwg.dbobj.SnpJoinCol;
import com.torrorix.dwg.dbobj.SnpKey;
import com.torrorix.dwg.dbobj.SnpLschema;
import com.torrorix.dwg.dbobj.SnpModel;
import com.torrorix.dwg.dbobj.SnpObjTrace;
import com.torrorix.dwg.dbobj.SnpOrigTxt;
import com.torrorix.dwg.dbobj.SnpPop;
import com.torrorix.dwg.dbobj.SnpPopClause;
import com.torrorix.dwg.dbobj.SnpPopCol;
import com.torrorix.dwg.dbobj.SnpPopMapping;
import com.torrorix.dwg.dbobj.SnpSourceTab;
import com.torrorix.dwg.dbobj.SnpTable;
import com.torrorix.dwg.dbobj.SnpTechno;
import com.torrorix.dwg.dbobj.SnpTrt;
import com.torrorix.dwg.dbobj.SnpTxtHeader;
import com.torrorix.framework.context.SnpsMessageSource;
import com.torrorix.framework.context.SnpsNoSuchMessageException;
import com.torrorix.framework.context.support.SnpsMessageSourceAccessor;
import com.torrorix.language.SnpsLanguage;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.sql.DbInt;
import com.torrorix.sql.SnpsParam;
import com.torrorix.sql.SnpsQuery;
import com.torrorix.sql.SnpsQueryException;
import com.torrorix.tools.core.SnpsComparisonException;
import com.torrorix.tools.core.SnpsSortedVector;
import com.torrorix.tools.core.SnpsStringPair;
import com.torrorix.tools.core.SnpsStringPairComparator;
import com.torrorix.tools.core.SnpsStringTools;
import com.torrorix.tools.core.exception.SnpsSimpleMessageException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import oracle.odi.core.logging.CoreGeneratorLogger;
import oracle.odi.logging.LoggerUtils;
import oracle.odi.logging.OdiLevels;

 /*****************************************************
  * Internal Tool class used to generate Pop objects from Table/Pop source objects and target table.
  *
  */
 
 class PopGenerator
 {
 	
 	//--------------------------------------------------------------------------------------------------------
 	//	
 	//		Properties
 	//
 	//--------------------------------------------------------------------------------------------------------

 	private SnpFolder					TheFolder;

 	/**
 	 * Name given to the generated Pop in genPop.
 	 */
 	private String						ThePopName;

 	/**
 	 * Context whose code is copied onto the Pop as its optional context code.
 	 */
 	private SnpContext					theContext;

 	/**
 	 * Set by each entry method before generate runs. Its columns produce the Pop columns, and its
 	 * model, schema, name and primary key fill the Pop itself.
 	 */
 	private SnpTable					TheTargetTable;

 	private java.util.Collection		ThePopColumnCollection;

 	/**
 	 * Holds SnpTable or SnpPop elements, read by computeAlias and genSourceTab. generateOut sets
 	 * it to one table, and generate replaces it when building in-mode sources.
 	 */
 	private java.util.Collection		TheSourceDataStoreCollection;

 	private java.util.Collection		ThePopClauseCollection;

 	/**
 	 * Token passed to most repository objects created here; genSourceTab instead uses each source
 	 * datastore's own token and connections.
 	 */
 	private DwgSecurityManager			TheSecurityToken;

 	/**
 	 * Repository connection whose underlying JDBC connection is committed or rolled back by
 	 * generate and queried by genPopColAdhOut.
 	 */
 	private DwgConnectConnection		TheRepositoryConnection;

 	private DwgConnectConnection		TheSecurityConnection;

 	public static final String		
 		ORIG_TXT_MAPPING_POP_COL_KEY	= "ORIG_TXT_MAPPING_POP_COL"			,
 		ORIG_TXT_SQL_POP_CLAUSE_KEY		= "ORIG_TXT_JOIN_POP_CLAUSE"	;
 	
 	/**
 	 * Message key resolved through MessageSource to give the error text stored on the object
 	 * trace.
 	 */
 	private static final String 
 		MSG_ERR_POP_WITH_ERROR			="MSG_ERR_POP_WITH_ERROR"	;
 	/**
 	 * Wraps the message source given to the constructor so that keys can be resolved to text.
 	 */
 	private SnpsMessageSourceAccessor
 								MessageSource			;
 	private SnpPop				ThePopIn				;

 	/**
 	 * Key stored as the object name of the trace row written by genObjTrace.
 	 */
 	private static final String
 		OBJ_NAME_FOR_OBJ_TRACE			="OBJ_NAME_FOR_OBJ_TRACE"	;
 	
 	
 	//--------------------------------------------------------------------------------------------------------
 	//	
 	//		Methods
 	//
 	//--------------------------------------------------------------------------------------------------------

 	public SnpPop generateOut(SnpTable pSourceTable, SnpTable pTargetTable)
 			throws SecurityAccessException {
 		try {
 			// Arrays.asList of one element gives a one-entry list, so genPopColAdhOut later always
 			// works with exactly this table as its first source tab.
 			this.TheSourceDataStoreCollection = new Vector<SnpTable>(Arrays
 					.asList(pSourceTable));
 			this.TheTargetTable = pTargetTable;
 			// false selects the out-mode column mapping in genPopCol, which derives mappings from
 			// existing Pops that load the source table.
 			return generate(false);
 		} catch (SecurityAccessException e) {
 			// Security failures are rethrown unchanged; every other checked exception is wrapped
 			// in a RuntimeException, so callers only declare SecurityAccessException.
 			throw e;
 		} catch (Exception e) {
 			throw new RuntimeException(e);
 		}
 	}

 	public SnpPop generateIn(SnpTable pTargetTable)
 			throws SecurityAccessException {
 		try {
 			// The source collection is not set here; generate(true) rebuilds it from the
 			// source-column references of this table's columns.
 			this.TheTargetTable = pTargetTable;
 			return generate(true);
 		} catch (SecurityAccessException e) {
 			throw e;
 		} catch (Exception e) {
 			throw new RuntimeException(e);
 		}
 	}

 	/** Class constructor, this method creates a new instance of the /
     PopGenerator class */
 	
     PopGenerator(	SnpsMessageSource	pMessageSource
 						,	SnpFolder pSnpFolder
 						,	String pPopName
 						,	SnpContext pSnpContext
 						,	DwgSecurityManager pSecurityToken
 						, 	DwgConnectConnection pRepositoryConnection
 	                    ,   DwgConnectConnection pSecurityConnection
 		)
 	{
 	    // Only stores its arguments; the target table and sources are supplied later by
 	    // generateOut or generateIn.
 	    MessageSource			= new SnpsMessageSourceAccessor(pMessageSource);
 	    TheFolder				= pSnpFolder				;
 	    ThePopName				= pPopName					;
 	    theContext				= pSnpContext				;
 	    TheSecurityToken		= pSecurityToken			;
 	    TheRepositoryConnection	= pRepositoryConnection		;
 	    TheSecurityConnection	= pSecurityConnection		;
 	}
 	/**
     This method generates the SnpPop object.
 	 * @param pAdhIn true to build the sources from the target columns' source columns
 	 * @return the generated SnpPop
 	 * @throws SecurityAccessException
 	 * @throws Exception
 	 */
 	protected SnpPop generate(boolean pAdhIn) throws SecurityAccessException, Exception
 	{
 	    try
 	    {
 		    // 1) Create the Pop in the repository
 		 	ImportListener4XRefs 	il4xr = new ImportListener4XRefs();
 	    	// In-mode replaces whatever source collection a previous call left in the field.
 	    	if (pAdhIn)
 	    		TheSourceDataStoreCollection	= buildSourceDataStoreCollection(TheTargetTable);
 		 	// Aliases are computed once, before anything is inserted, so the source tabs and the
 		 	// in-mode column mappings see the same alias for each datastore.
 		 	Map
 		 					theAliasMap						= computeAlias(TheSourceDataStoreCollection);
 		 	// genPop inserts the Pop and its default dataset and caches the dataset on the Pop.
 		 	// Every later step reads the dataset id through getLinkPopDataSet, so this call must
 		 	// come first.
 		 	SnpPop 			theGeneratedPop 				= genPop();
 	    	// The trace is tied to the new Pop's id, so it can only be written after genPop has
 	    	// assigned that id.
 	    	genObjTrace(theGeneratedPop);
 		 	
 		    java.util.Collection
 		    				theGeneratedSourceTabCollection = genSourceTab(theGeneratedPop,theAliasMap);
 		 	// Clauses reference source tab ids and aliases, so they are built after genSourceTab
 		 	// and before the columns.
 		 	genPopClauses(theGeneratedPop,theGeneratedSourceTabCollection);
 		 
 		    // 2) Create Pop Column list
 		 	genPopCol(		theGeneratedPop
 		 			, 		theGeneratedSourceTabCollection
 		 			,		pAdhIn
 		 			,		theAliasMap
 		 			);
 		 	// 3) Easier to perform all the Xrefs creations at the end after Snp Col have been created (repository constraint)
 		 	il4xr.objectUpserted(new ImportEvent(theGeneratedPop));
 		 	// Xrefs are registered only after all columns and mappings exist, as the preceding
 		 	// comment requires.
 		 	il4xr.insertXRefs(true);

 			// Commiting changes
 	    	TheRepositoryConnection.getConnectConnection().getdBConnection().commit();

 			return theGeneratedPop;
 	    }
 	    catch (Exception ex)
 	    {
 	    	// Any failure, including a SecurityAccessException, rolls back uncommitted work on the
 	    	// repository connection before the exception is rethrown unchanged.
 	    	TheRepositoryConnection.getConnectConnection().getdBConnection().rollback();
 	    	throw ex; 
 	    }
 	}

 	/**
     This method records an object trace flagging the generated Pop as having errors.
     @param pTheGeneratedPop SnpPop
 	 * @throws SecurityAccessException
 	 * @throws SQLException
 	 * @throws Exception
     */
 	private void genObjTrace(SnpPop pTheGeneratedPop) throws SecurityAccessException, SQLException, Exception
 	{
 		// Uses the Pop's own token and connections rather than the generator's fields.
 		SnpObjTrace 
 			objTrace = new SnpObjTrace(pTheGeneratedPop.getSecurityToken());
 		objTrace.setRepositoryConnection(pTheGeneratedPop.getRepositoryConnection());
 		objTrace.setSecurityConnection	(pTheGeneratedPop.getSecurityConnection());
 		// Stamped with the current time at generation.
 		objTrace.setErrDate(new Timestamp(System.currentTimeMillis()));
 		objTrace.setErrMess(MessageSource.getMessage(MSG_ERR_POP_WITH_ERROR));
 		objTrace.setErrType("C");
 		objTrace.setIndSeverity("E");
 		// The instance id is the Pop id and the object id is SnpPop's object type id; together
 		// they attach this trace to the generated Pop.
 		objTrace.setIInstance(pTheGeneratedPop.getIPop());
 		objTrace.setIObject(SnpPop.getSnpObjectIObject());
 		objTrace.setObjName(OBJ_NAME_FOR_OBJ_TRACE);
 		// The id is taken from getNextId before insert, because insert writes the row with
 		// whatever id is set.
 		objTrace.setIObjTrace(objTrace.getNextId());
 		objTrace.insert();
 		return;
 	}

 	/**
     This method Builds a list of SnpTables that could be used as Sources for the Pop and that have a join with table by using the Columns.
     @param pTheTargetTable the target table
     @return Collection
 	 * @throws SecurityAccessException
 	 * @throws Exception
     */

 	private Collection buildSourceDataStoreCollection(SnpTable pTheTargetTable) throws SecurityAccessException, Exception
 	{
 	    // A set, so adding the same table object more than once keeps one entry. Its iteration
 	    // order is unspecified, and that order later decides which duplicate alias gets a suffix
 	    // and where each source tab is placed.
 	    Collection result = new HashSet();
 	    Collection popCols = pTheTargetTable.getLinkTableCol().getInstanceLst();
 	    Iterator iter = popCols.iterator();
 	    while(iter.hasNext())
 	    {
 	        SnpCol aCol = (SnpCol)iter.next();
 	        // Columns with no source column id, or whose id holds a null value, contribute no
 	        // source table.
 	        if((aCol.getISrcCol()!=null) && (!aCol.getISrcCol().isIsNull()))
 	        {
 	            // Find the corresponding SnpTable
 	        	
 	            SnpTable theTable = null;
 	            // Get the origin SNPCol
 	            SnpCol aSrcCol = null;
 				try {
 					// A source column id that matches no column raises
 					// SnpsInexistantObjectException. The exception is swallowed, leaving aSrcCol
 					// null so that the column is skipped.
 					aSrcCol = (SnpCol)SnpCol.getObjectByIdent(new SnpsParam[]{new SnpsParam	(aCol.getISrcCol(),Types.NUMERIC,"I_COL")}, aCol.getRepositoryConnection(), aCol.getSecurityConnection(), aCol.getSecurityToken());
 				} catch (SnpsInexistantObjectException e) {
 					// not an issue if a column does not have references
 				}
 	            if(aSrcCol!=null)
 	            {
 	                // The owning table of the referenced column becomes a source; a null table is
 	                // not added.
 	                theTable = (SnpTable)aSrcCol.getLinkColTable().getInstance();
 	                if(theTable!=null)
 	                    result.add(theTable);
 	                		
 	            }
 	        }
 	    }
 	    
 	    return result;
 	    
 	}
 	
 	/**
     This method computes a unique alias for each source datastore.<br>
     If two datastores share the same alias, the later one is renamed by appending _nn<br>
     (with nn = the first available number, starting from 0).
     
     @param pTheSourceDataStoreCollection Collection pTheSourceDataStoreCollection
 	 * @return map of source datastore to its alias
 	 * @throws SecurityAccessException	If not compatible rights. 
 	 * @throws SQLException
 	 * @throws SnpsSimpleMessageException
 	 * @throws Exception
     */
 	private Map computeAlias(java.util.Collection pTheSourceDataStoreCollection) throws SecurityAccessException, SQLException, SnpsSimpleMessageException, Exception 
 	{
 	    // Keyed by the datastore object itself, so genSourceTab and genPopColAdhIn must look
 	    // aliases up with the same objects.
 	    Map result = new HashMap();
 	    Set newAliasNameSet = new HashSet();
 	    Iterator iter = pTheSourceDataStoreCollection.iterator();
 	    while(iter.hasNext())
 	    {
 	        DwgObject element = (DwgObject)iter.next();
 	        SnpTable aSnpTable = null;
 	        SnpPop aSnpPop = null;
 	        String srcAlias = null;
 	        if(element instanceof SnpTable)
 	        {
 	            aSnpTable = (SnpTable)element;
 	            srcAlias = aSnpTable.getTableAlias();
 	        }
 	        else
 	        {
 	            aSnpPop = (SnpPop)element;
 	          	// A Pop source takes the alias of the table returned by its getTable.
 	          	srcAlias = aSnpPop.getTable().getTableAlias();
 	        }
 	        // check if not existing in the list
 	        String newAlias = srcAlias;
 	        // Worked example: three sources all aliased CUST give CUST, then CUST_0, then CUST_1.
 	        // For the third one, CUST and CUST_0 are already taken, so the loop moves on to suffix
 	        // 1.
 	        if(newAliasNameSet.contains(newAlias))
 	        {
 	            // the alias name must be changed
 	            int suffixNumber = 0;
 	            newAlias = buildNewAlias(srcAlias,suffixNumber);
 	            while(newAliasNameSet.contains(newAlias))
 	            {
 	                suffixNumber++;
 	                newAlias = buildNewAlias(srcAlias,suffixNumber);
 	            }
 	        }
 	        // Each chosen alias is recorded so that later datastores avoid it, including aliases
 	        // that were produced with a suffix.
 	        newAliasNameSet.add(newAlias);
 	        result.put(element,newAlias);
 	    }
 	    return result;
 	    
 	}

 	/**
 	 * Builds an alias made of the source alias and a numeric suffix.
 	 * @param srcAlias
 	 * @param suffixNumber
 	 * @return
 	 */
 	private String buildNewAlias(String srcAlias, int suffixNumber)
 	{
 
 	    // For example, ("ORD", 2) yields "ORD_2".
 	    return new StringBuffer(srcAlias).append("_").append(String.valueOf(suffixNumber)).toString();
 	    
 	}

 	/**
     This method generates the Pop columns from the target Table.
 	 * @param pAdhIn
 	 * @param pTheAliasMap map of source datastore to its alias
     @param pPop SnpPop
     @param pSourceTabCollection Collection
     @return Collection
 	 * @throws SecurityAccessException
 	 * @throws Exception
     */
 	private Collection genPopCol(SnpPop pPop, Collection pSourceTabCollection, boolean pAdhIn, Map pTheAliasMap) throws SecurityAccessException, Exception
 	{
 	    Collection	result = new Vector();
 	 	// One Pop column is produced per target column, in the order the table's column link
 	 	// returns them.
 	 	Collection theTargetColumns = TheTargetTable.getLinkTableCol().getInstanceLst();
 	 	Iterator iter = theTargetColumns.iterator();
 	 	while(iter.hasNext())
 	 	{
 	 	    SnpCol aTargetColumn = (SnpCol)iter.next();
 	 	   	SnpPopCol 
 	 	   				theSnpPopCol = SnpPopCol.buildNewSnpPopcol(	aTargetColumn
 	 															,   TheRepositoryConnection
 	 															,   TheSecurityConnection
 	 															,   TheSecurityToken
 	 	   														);
 	 	   	// Needs the id and the Pop link set before insert. The row is inserted before any
 	 	   	// mapping because mappings refer to its IPopCol, and the in-mode branch may update
 	 	   	// this same row.
 	 	   	theSnpPopCol.setIPopCol(theSnpPopCol.computeNextId());
 	 	   	theSnpPopCol.setIPop(pPop.getIPop());
 	 	   	theSnpPopCol.insert();
 	 	   	// In-mode maps each column to its recorded source column; out-mode derives the mapping
 	 	   	// from existing Pops that load the single source table.
 	 	   	if(pAdhIn)
 	 	   		genPopColAdhIn (pPop,pSourceTabCollection,aTargetColumn,theSnpPopCol,pTheAliasMap);
 	 	   	else
 	 	   		genPopColAdhOut(pPop,pSourceTabCollection,aTargetColumn,theSnpPopCol);

 	 	   	result.add(theSnpPopCol);
 	 	}
 	 	
 	 	return result;
 	}


 	/**
 	 * @param pPop
 	 * @param pSourceTabCollection
 	 * @param aTargetColumn
 	 * @param theSnpPopCol
 	 * @throws SecurityAccessException
 	 * @throws SnpsNoSuchMessageException
 	 * @throws SQLException
 	 * @throws Exception
 	 */
 	private void genPopColAdhIn(SnpPop pPop, Collection pSourceTabCollection, SnpCol aTargetColumn, SnpPopCol theSnpPopCol, Map pTheAliasMap) throws SecurityAccessException, SnpsNoSuchMessageException, SQLException, Exception 
 	{
 	    // Only a target column that carries a non-null source column id gets a mapping. Any other
 	    // column has its row updated with exe db "T" and disabled.
 	    if((aTargetColumn.getISrcCol()!=null) && (!aTargetColumn.getISrcCol().isIsNull()))
 	    {
 	        // Find the corresponding SnpTable
 	        
 	        // Get the original SnpCol
 	        SnpCol srcCol = null;
 			try {
 				// A missing source column is logged at FINE level. No mapping is then created, and
 				// the Pop column stays as it was inserted.
 				srcCol = (SnpCol)SnpCol.getObjectByIdent(new SnpsParam[] { new SnpsParam	(	aTargetColumn.getISrcCol(),Types.NUMERIC) }, TheRepositoryConnection, TheSecurityConnection, TheSecurityToken);
 			} catch (SnpsInexistantObjectException e) {
 				CoreGeneratorLogger.LOGGER.log(OdiLevels.FINE, LoggerUtils.getNonNullExceptionMessage(e), e);
 			}
 	        if(srcCol!=null)
 	        {
 	            // Create the Map request
 	            SnpPopMapping 
 	            		snpMapping = new SnpPopMapping(theSnpPopCol.getSecurityToken());
 	            		snpMapping.setSecurityConnection(theSnpPopCol.getSecurityConnection());
 	            		snpMapping.setRepositoryConnection(theSnpPopCol.getRepositoryConnection());
 	            		snpMapping.setExeDb("S");
 	            		// The mapping belongs to the Pop's default dataset, which genPop cached on
 	            		// the Pop.
 	            		snpMapping.setIDataSet(((SnpDataSet)pPop.getLinkPopDataSet().getInstance()).getIDataSet());
	            		snpMapping.setIPopCol(theSnpPopCol.getIPopCol());
 	            		SnpTable theSrcTable = (SnpTable)srcCol.getLinkColTable().getInstance();
 	                    String tableAlias = theSrcTable.getTableAlias();
 	                    // The alias comes from the map built by computeAlias, looked up with the
 	                    // source column's owning table object, so any suffix added there is used.
 	                    tableAlias = (String)pTheAliasMap.get(theSrcTable);
 	            		// The mapping text has the form alias.COLUMN, for example "CUST_0.ID".
 	            		String theMapping = new StringBuilder(String.valueOf(tableAlias)).append(".").append(srcCol.getColName()).toString();
	            		// setString stores the text as a text header of the mapping origin and
	            		// returns the text id, which is then set on the mapping.
	            		snpMapping.setITxtMap(	SnpTxtHeader.setString(	 snpMapping.getITxtMap()
	            														,theMapping
	            														,SnpOrigTxt.getSnpPopMappingTxtMap()
 	            														,theSnpPopCol.getRepositoryConnection()
 	            														,theSnpPopCol.getSecurityConnection()
	            														,theSnpPopCol.getSecurityToken()
	            														)
	            								);
 	            		
 	            		snpMapping.insert();
 	        }
 	    }
 	    else
 	    {
 	        theSnpPopCol.setExeDb("T")	;
 	        theSnpPopCol.setIndEnable("0");
 	        theSnpPopCol.update();
 	    }
 	    
 	}


 	/**
 	 * @param pPop
 	 * @param pSourceTabCollection
 	 * @param aTargetColumn
 	 * @param theSnpPopCol
 	 * @throws SnpsQueryException
 	 * @throws SQLException
 	 * @throws Exception
 	 */
 	private void genPopColAdhOut(	SnpPop pPop
 									, Collection pSourceTabCollection
 									, SnpCol aTargetColumn
 									, SnpPopCol theSnpPopCol) 
 							throws SecurityAccessException, SQLException, Exception, SnpsQueryException
 	{
 		
 	    SnpSourceTab aSourceTab = null;
 	    SnpTable aSourceTable = null;
 	    String tableAlias = null;
 	    Iterator iterator = pSourceTabCollection.iterator();
 	    // Only the first source tab is read. generateOut always supplies exactly one source table,
 	    // so that is the table used here.
 	    if(iterator.hasNext())
 	    {
     	    aSourceTab = (SnpSourceTab)(iterator.next());
    	    aSourceTable  = aSourceTab.getTable();
 	    }
 	    if((aSourceTab!=null) && (aSourceTable!=null) )
 	    {
	        // The alias used here is the source tab's alias, which computeAlias chose for this
	        // table.
	        tableAlias = aSourceTab.getSrcTabAlias();

	        
 	    	// Queries are executed on the repository
 	    	SnpsQuery sq = new SnpsQuery();
 	    	// The query runs directly on the repository's connection.
 	    	sq.setDbConnection(TheRepositoryConnection.getConnectConnection());
 	    	
 	    	// Finds existing Pop columns that load a column of the source table (:I_TABLE) and
 	    	// whose mapping text references the column bound to :I_COL through SNP_TXT_CROSSR. The
 	    	// mapping text may be the Pop column's own text or one of its mapping rows. Each row
 	    	// returns the loaded source-table column name and its text id.
 	    	String aSqlTxt = "Select  DISTINCT " +
					 		"PR.PROJECT_NAME, " +
					 		"F.FOLDER_NAME, " +
					 		"P.POP_NAME, " +
					 		"M.MOD_NAME, " +
					 		"TA.RES_NAME, " +
					 		"TA.TABLE_NAME, " +
					 		"C.COL_NAME, " +
					 		"C.COL_HEADING, " +
					 		"C.I_COL , " +
					 		
					 		"C.IND_CHANGE , " +
					 		"C.SOURCE_DT , " +
					 		"PC.I_POP_COL ," +
					 		"C.LAST_USER , " +
					 		"C.LAST_DATE, " +
					 		"CR.I_TXT, " +
					 		"CR.STRING_POS, " +
					 		"CR.STRING_ELT, " +
					 		"T.I_TXT  " +
					 		
					 		"from " +
					 		 " SNP_TXT_CROSSR  CR," +
					 		 " SNP_TXT_HEADER  T," +
					 		 " SNP_POP_COL   PC," +
					 		 " SNP_POP_MAPPING PM," +
					 		 " SNP_COL   C," +
					 		 " SNP_TABLE   TA," +
							 " SNP_MODEL  M," +
							 " SNP_FOLDER  F," +
							 " SNP_PROJECT  PR," +
							 " SNP_POP  P"
							 
					+ 		" Where "
							+ 		"CR.I_COL = :I_COL and " 
					 		+ 		"T.I_TXT = CR.I_TXT and "
					 		+ 		"("
					 		+ 		"(PC.I_TXT_MAP is not null and PC.I_TXT_MAP = T.I_TXT)"
					 		+ 		" or (PC.I_POP_COL = PM.I_POP_COL and PM.I_TXT_MAP = T.I_TXT)"
					 		+		")" +
					 		
								
					 		" and PC.I_COL = C.I_COL and " +
					 		"C.I_TABLE = TA.I_TABLE and " +
					 		"TA.I_MOD = M.I_MOD and " +
					 		"P.I_FOLDER = F.I_FOLDER and " +
					 		"F.I_PROJECT = PR.I_PROJECT and " +
					 		"PC.I_POP = P.I_POP and " +
					 		 "C.I_COL in (select I_COL from SNP_COL where I_TABLE = :I_TABLE)";
 	    	
 	    	sq.setSqlTxt(aSqlTxt);
 	    	// The first parameter is the Pop column's column id, which buildNewSnpPopcol took from
 	    	// the target column; the second is the source table id.
 	    	sq.addParam(	new SnpsParam [] {   new SnpsParam(theSnpPopCol.getICol(),Types.NUMERIC)
 	    									,	new SnpsParam(aSourceTable.getITable(),Types.NUMERIC)
 	    									}
 	    				);  
 	    	ResultSet rs = sq.executeQuery();
 	    	boolean oneLine = true;
 	    	int rowCount = 0;
 	    	Set allcols = new HashSet();
 	    	// Each row adds "alias.COL" to a set, so several rows naming the same source-table
 	    	// column produce a single reference.
 	    	while(rs.next())
 	    	{
 	    		rowCount++;
 	    		String colName = rs.getString("COL_NAME");
 	    		String stringElt = rs.getString("STRING_ELT");
 	    		// Both selected I_TXT columns hold the same value because of the join T.I_TXT =
 	    		// CR.I_TXT, so reading by that label is unambiguous.
 	    		DbInt iTxt = new DbInt(rs.getLong("I_TXT"));
 				SnpTxtHeader snpTxtHeader = (SnpTxtHeader)SnpTxtHeader.getObjectByIdent(new SnpsParam [] {new SnpsParam(iTxt,Types.NUMERIC,"I_TXT")}, TheRepositoryConnection, TheSecurityConnection, TheSecurityToken);
 				String txt = snpTxtHeader.getFullText();
 	    		// The column is enabled when the whole stored text, trimmed, equals the referenced
 	    		// element, so that the mapping is exactly that reference. Each row overwrites the
 	    		// flag, so the last row decides.
 	    		theSnpPopCol.setIndEnable(txt.trim().equals(stringElt)?"1":"0");
    			String acolRef = new StringBuilder(String.valueOf(tableAlias)).append(".").append(colName).toString();
    			allcols.add(acolRef);
    			// oneLine stays true only when the query returned zero or one row.
    			if(rowCount > 1)
    				oneLine = false;
    			
 	    	}
 	    	String theMapping = null;
 	    	StringBuffer sbMapping = new StringBuffer();
    		
    		// References are joined with a trailing space, for example "SRC.A SRC.B ". The order
    		// follows the HashSet and is unspecified.
    		Iterator iter = allcols.iterator();
    		while(iter.hasNext())
    		{
    			String acolRef = (String)iter.next();
    			sbMapping.append(acolRef).append(" ");
    			
    		}
    		if(sbMapping.length()>0)
    			theMapping = sbMapping.toString();
 	    	// With a single row, any flag other than "0" is forced to "1".
 	    	if(oneLine && (!theSnpPopCol.getIndEnable().equals("0")) )
 	    		theSnpPopCol.setIndEnable("1");
 	    	
 	    	// When no rows matched, the set is empty and theMapping stays null, so the column gets
 	    	// exe db "W", is disabled, and receives no mapping row.
 	    	if(theMapping==null)
 	    	{
 	    		theSnpPopCol.setExeDb("W");
 	    		theSnpPopCol.setIndEnable("0");
 	    	}
 	    	else
 	    	{
 	    	    // One mapping row holds all the collected references as a single text, stored
 	    	    // under the Pop column mapping origin.
 	    	    SnpPopMapping
 	    	    	snpMapping = new SnpPopMapping(theSnpPopCol.getSecurityToken());
 	    	    snpMapping.setSecurityConnection(TheSecurityConnection);
 	    	    snpMapping.setRepositoryConnection(TheRepositoryConnection);
 	    	    snpMapping.setIDataSet(((SnpDataSet)pPop.getLinkPopDataSet().getInstance()).getIDataSet());
	    		snpMapping.setIPopCol(theSnpPopCol.getIPopCol());
	    		snpMapping.setExeDb("S");
	    		snpMapping.setITxtMap(SnpTxtHeader.setString(snpMapping.getITxtMap(), theMapping, SnpOrigTxt.getSnpPopColMappingOrig(), theSnpPopCol.getRepositoryConnection(), theSnpPopCol.getSecurityConnection(), theSnpPopCol.getSecurityToken()));
	    		snpMapping.insert();
 	    	}

 			// The query is closed only inside this branch, which is the only place it was opened.
 			sq.close();
 	    }
 	    
 	}

 	/**
     This method generates the filter and join clauses of the Pop.
 	 * @param pSourceTabCollection 
 	 * @param pPop
 	 * @throws SecurityAccessException
 	 * @throws Exception
     */
 	private void genPopClauses(SnpPop pPop, Collection pSourceTabCollection) throws SecurityAccessException, Exception 
 	{
 	    // Filters are inserted before joins, so filter clauses take the lower ids from getNextId.
 	    genPopClausesFilter(pPop,pSourceTabCollection);
 	    genPopClauseJoin(pPop,pSourceTabCollection);
 	    
 	}

 	/**
     This method generates the Pop Clauses (Join).
     @param pPop SnpPop
     @param pSourceTabCollection Collection
 	 * @throws SecurityAccessException
 	 * @throws SQLException
 	 * @throws Exception
     */
 	private void genPopClauseJoin(SnpPop pPop, Collection pSourceTabCollection) throws SecurityAccessException, SQLException, Exception 
 	{
 	    // For each source tab, every foreign-key join of its table is matched against the source
 	    // tabs whose table is the join's primary-key table. Example: with ORDERS (FK to CUSTOMER)
 	    // and CUSTOMER as sources, this gives one join clause. With CUSTOMER present twice
 	    // (CUSTOMER and CUSTOMER_0), it gives two.
 	    Iterator iter = pSourceTabCollection.iterator();
 	    while(iter.hasNext())
 	    {
 	        // Scan all the FK of this table
 	        // For each Fk find if there is a source table with the same PK table
 	        // if so insert the record in the join table
 	        
 	        SnpSourceTab aSourceTab = (SnpSourceTab)iter.next();
 	        java.util.Collection fkJoins = aSourceTab.getTable().getLinkTableFkJoin().getInstanceLst();
 	        Iterator itFk = fkJoins.iterator();
 	        while(itFk.hasNext())
 	        {
 	            SnpJoin aJoin = (SnpJoin)itFk.next();
	            java.util.Collection pkSourceTabs = lookForTable(aJoin.getITablePk(),pSourceTabCollection);
 	            Iterator itTab = pkSourceTabs.iterator();
 	            while(itTab.hasNext())
 	            {
 	                SnpSourceTab st = (SnpSourceTab)itTab.next();
 	                // A source tab never joins to itself. A table whose FK points to itself
 	                // therefore joins only when it appears twice, and then each copy produces a
 	                // clause towards the other.
 	                if(st!=aSourceTab)
 	                	addJoin(pPop,aJoin,aSourceTab,st);
 	                
 	            }
 	        }
 	    }
 	}

 	/**
 	 * Returns the source tabs whose table is the given table.
 	 * @param pTablePk
 	 * @param pSourceTabCollection the source tabs to search
 	 * @throws SecurityAccessException
 	 * @throws SQLException
 	 * @throws Exception
 	 */
 	private java.util.Collection lookForTable(DbInt pTablePk, Collection pSourceTabCollection) throws SecurityAccessException, SQLException, Exception
 	{
 	    // Matches on table id equality, so every source tab built on the same table is returned,
 	    // in collection order.
 	    java.util.Collection sourceTables = new Vector();
 	    Iterator it = pSourceTabCollection.iterator();
 	    while(it.hasNext())
 	    {
 	        SnpSourceTab aSourceTab = (SnpSourceTab)it.next();
 	        SnpTable table = aSourceTab.getTable();
 	        if(table.getITable().equals(pTablePk))
 	            sourceTables.add(aSourceTab);
 	    }
 		return sourceTables;
 	}

 	/**
     This method creates the join clause between two source tabs.
     @param pJoin SnpJoin
     @param pPkSourceTab SnpSourceTab
     @param pSourceTab 
     @param pPop
 	 * @throws SnpsComparisonException
 	 * @throws SecurityAccessException
 	 * @throws Exception
     */
 	private void addJoin(SnpPop pPop, SnpJoin pJoin, SnpSourceTab pSourceTab, SnpSourceTab pPkSourceTab) throws Exception, SecurityAccessException, SnpsComparisonException 
 	{
 	    SnpTable aTable = pSourceTab.getTable();
 	    // The technology of the FK-side table decides the clause's exe db below.
 	    SnpTechno aTechno = getTechno(aTable);
    	    String theText = new String();
  	    // For any FK type other than "C", the clause is built from the join's column pairs. Two
  	    // pairs give, for example, "O.CUST_ID=C.ID AND O.REGION=C.REGION", with the FK side always
  	    // on the left.
  	    if(!pJoin.getFkType().equals("C"))
 	    {
 	    
			Collection joinCols = pJoin.getLinkJoinJoinCol().getInstanceLst();
	 	    boolean first = true;
	 	    
	 	    Iterator it = joinCols.iterator();
	 	    while(it.hasNext())
	 	    {
	 	        SnpJoinCol sjc = (SnpJoinCol)it.next();
	 	        SnpCol fkCol = (SnpCol)sjc.getLinkJoinColColFk().getInstance();
	 	        SnpCol pkCol = (SnpCol)sjc.getLinkJoinColColPk().getInstance();
	 	        if(first)
	 	            first=false;
	 	        else
	 	            theText=new StringBuilder(theText).append(" AND ").toString();
	 	        theText=new StringBuilder(theText)
	 	        					.append(pSourceTab.getSrcTabAlias())
	 	        					.append(".")
	 	        					.append(fkCol.getColName())
	 	        					.append("=")
	 	        					.append(pPkSourceTab.getSrcTabAlias())
	 	        					.append(".")
	 	        					.append(pkCol.getColName())
	 	        					.toString()
	 	        					;
	 	    }
	 	}
 	    else
 	    {
 	        // Complex join
 	        // Get the SQL text of the join
 	     
			theText= SnpTxtHeader.getString(	  pJoin.getITxtComplex()
			        						    , pJoin.getRepositoryConnection()
 	              								, pJoin.getSecurityConnection()
 	              								, pJoin.getSecurityToken()
 	              								)[0];
 	        
 	        
 	        if(theText!=null)
 	        {

	 	        // Get the list of columns for the table
				String oldAlias = pSourceTab.getTable().getTableAlias();
				
				// Pairs map "tableAlias.COL" to "sourceTabAlias.COL" for every column of both
				// tables. For example, "CUST.ID" becomes "CUST_0.ID" when computeAlias renamed the
				// second CUSTOMER source.
				SnpsSortedVector sortedVector = new SnpsSortedVector(new SnpsStringPairComparator())	;
							
	 	        java.util.Collection columns = pSourceTab.getTable().getLinkTableCol().getInstanceLst();
	 	    	Iterator it = columns.iterator();
	 	    	while(it.hasNext())
	 	    	{
	 	    	    SnpCol column = (SnpCol)it.next();
	 	    	    sortedVector.add(new SnpsStringPair(new StringBuilder(String.valueOf(oldAlias)).append(".").append(column.getColName()).toString(),new StringBuilder(String.valueOf(pSourceTab.getSrcTabAlias())).append(".").append(column.getColName()).toString()));
	 	    	}
				oldAlias = pPkSourceTab.getTable().getTableAlias();
	 	    	columns = pPkSourceTab.getTable().getLinkTableCol().getInstanceLst();
	 	    	Iterator it1 = columns.iterator();
	 	    	while(it1.hasNext())
	 	    	{
	 	    	    SnpCol column = (SnpCol)it1.next();
	 	    	    sortedVector.add(new SnpsStringPair(new StringBuilder(String.valueOf(oldAlias)).append(".").append(column.getColName()).toString(),new StringBuilder(String.valueOf(pPkSourceTab.getSrcTabAlias())).append(".").append(column.getColName()).toString()));
	 	    	}

	 	    	// All pairs are applied to the join text in one replace call over the sorted
	 	    	// vector.
	 	    	theText= SnpsStringTools.replace(sortedVector,theText);
	 	       
	 	    }
	 	        
 	    }
 	    // One clause is generated for each join
 	    {
	 	    SnpPopClause aPopClause = new SnpPopClause(TheSecurityToken);
	 		aPopClause.setRepositoryConnection(TheRepositoryConnection);
	 		aPopClause.setSecurityConnection(TheSecurityConnection);
	 		aPopClause.setIPopClause(aPopClause.getNextId());
	 		aPopClause.setIPop(pPop.getIPop());
	 		aPopClause.setIDataSet(((SnpDataSet)pPop.getLinkPopDataSet().getInstance()).getIDataSet());
	 		aPopClause.setClauseType("1");
	 		aPopClause.setIndEnable("1");
	 		// Exe db is "S" only when both the SQL and join capabilities are non-null and not "0";
	 		// otherwise it is "W".
	 		if(aTechno.getSqlCap()!=null && !aTechno.getSqlCap().equals("0") && aTechno.getJoinCap()!=null && !aTechno.getJoinCap().equals("0"))
	 			aPopClause.setExeDb("S");
	 		else
	 			aPopClause.setExeDb("W");
	 		// X is the distance between the two source tabs. Tabs at x=10 and x=310 give 300. Y is
	 		// fixed at 200.
	 		aPopClause.setPosX(new DbInt(java.lang.Math.abs(pSourceTab.getPosX().getValue()-pPkSourceTab.getPosX().getValue()),false));
	 		aPopClause.setPosY(new DbInt(200				,false));
	 		aPopClause.setIndOuter1("0");
	 		aPopClause.setIndOuter2("0");
	 		
	 		// Each table id is set only when the corresponding source tab has a non-null id value.
	 		if(pSourceTab!=null && pSourceTab.getISourceTab()!=null && !pSourceTab.getISourceTab().isIsNull() )
	 			aPopClause.setITable1(pSourceTab.getISourceTab());
	 		if(pPkSourceTab!=null && pPkSourceTab.getISourceTab()!=null && !pPkSourceTab.getISourceTab().isIsNull() )
	 			aPopClause.setITable2(pPkSourceTab.getISourceTab());
	 		aPopClause.setJoinType("1");
	 		// The join text, built or rewritten above, is stored as a text header and linked
	 		// through its returned id.
	 		aPopClause.setITxtSql(SnpTxtHeader.setString(	 aPopClause.getITxtSql()
								 		  				,theText
									    				,SnpOrigTxt.getSnpPopClauseTxtSQL()
 	            										,aPopClause.getRepositoryConnection()
 	            										,aPopClause.getSecurityConnection()
									    				,aPopClause.getSecurityToken()
				    				)
							);
			aPopClause.insert();
	    }
 	    
 	}

 	/**
     This method generates a filter clause for each filter condition of the source tables.
 	 * @param pSourceTabCollection 
     @param pPop SnpPop
 	 * @throws SecurityAccessException
 	 * @throws Exception
     */
 	private void genPopClausesFilter(SnpPop pPop, Collection pSourceTabCollection) throws SecurityAccessException, Exception 
 	{
 	    Iterator iter = pSourceTabCollection.iterator();
 	    while(iter.hasNext())
 	    {
 	        SnpSourceTab aSourceTab = (SnpSourceTab)iter.next();
 	        
 	        SnpTable aSourceTable = aSourceTab.getTable();
 	        
 	        // Every condition of the source table is read, and only those of type "F" become
 	        // filter clauses.
 	        java.util.Collection nc = aSourceTable.getLinkTableCond().getInstanceLst();
 	        
 	        Iterator it = nc.iterator();
 	        while(it.hasNext())
 	        {
 	            SnpCond aSnpCond = (SnpCond)it.next();
 	            
 	            if(aSnpCond.getCondType().equals("F"))
 	            {
 	            	addFilter(pPop, aSnpCond , aSourceTab);
 	            }
 	            
 	        }
 	    } 	    
 	}

 	/**
     This method creates a filter clause from a condition of a source tab.
     @param pPop SnpPop
     @param pSnpCond SnpCond
     @param pSourceTab 
 	 * @throws SecurityAccessException
 	 * @throws SQLException
 	 * @throws Exception
     */
 	private void addFilter(SnpPop pPop, SnpCond pSnpCond,SnpSourceTab pSourceTab) throws SecurityAccessException, SQLException, Exception 
 	{
 	      SnpTable aTable = pSourceTab.getTable();
 	      SnpTechno aTechno = getTechno(aTable);
       
 	      String theText = new String();
 	      if(pSnpCond.getCondType().equals("F"))
 	      {
	      	  // The condition's stored SQL text is read, and its first element is used.
	      	  theText=SnpTxtHeader.getString(	pSnpCond.getITxtCondSql()
					          							  ,pSnpCond.getRepositoryConnection()
					          							  ,pSnpCond.getSecurityConnection()
					          							  ,pSnpCond.getSecurityToken()
					          							  )[0];
	          if(theText!=null)
	          {
		        // Get the list of columns for the table
			    String oldAlias = aTable.getTableAlias();
			 	// Each "tableAlias.COL" in the filter is rewritten to the source tab alias,
			 	// wrapped with object delimiters, followed by ".COL". The delimiters come from the
			 	// language returned for a null technology.
			 	SnpsSortedVector sortedVector = new SnpsSortedVector(new SnpsStringPairComparator())	;
			 	
		        java.util.Collection columns = pSourceTab.getTable().getLinkTableCol().getInstanceLst();
		    	Iterator it = columns.iterator();
		    	while(it.hasNext())
		    	{
		    	    SnpCol column = (SnpCol)it.next();
		    	    sortedVector.add(new SnpsStringPair(new StringBuilder(String.valueOf(oldAlias)).append(".").append(column.getColName()).toString(),
		    	            new StringBuilder(String.valueOf(addDelimiters(null,pSourceTab.getSrcTabAlias()))).append(".").append(column.getColName()).toString()));
		    	}
		    	
		        theText= SnpsStringTools.replace(sortedVector,theText);
	        }
      	
 	      }
 	    // Create the clause
 	    SnpPopClause aPopClause = new SnpPopClause(TheSecurityToken);
 		aPopClause.setRepositoryConnection(TheRepositoryConnection);
 		aPopClause.setSecurityConnection(TheSecurityConnection);
 		aPopClause.setIPopClause(aPopClause.getNextId());
 		aPopClause.setIPop(pPop.getIPop());
 		aPopClause.setIDataSet(((SnpDataSet)pPop.getLinkPopDataSet().getInstance()).getIDataSet());
 		aPopClause.setClauseType("3");
 		aPopClause.setJoinType("0");
 		aPopClause.setIndEnable("1");
 		// The clause is placed 5 units left of its source tab (a tab at 160 gives 155), at fixed Y
 		// 150.
 		aPopClause.setPosX(new DbInt(pSourceTab.getPosX().getValue()-5	,false));
 		aPopClause.setPosY(new DbInt(150					,false));
 		aPopClause.setClauseType("3");
 		// This is the same capability test as addJoin, written negated: "W" if either capability
 		// is missing or "0", otherwise "S".
 		if(aTechno.getSqlCap()==null || aTechno.getSqlCap().equals("0") || aTechno.getJoinCap()==null ||aTechno.getJoinCap().equals("0"))
 			aPopClause.setExeDb("W");
 		else
 			aPopClause.setExeDb("S");
 		
 		aPopClause.setITable1(pSourceTab.getISourceTab());
 		// The text is set both inline and as a stored text header linked by id.
 		aPopClause.setTxtSql(theText);
 		aPopClause.setITxtSql(SnpTxtHeader.setString(	 aPopClause.getITxtSql()
				 		  							,theText
				 		  							,SnpOrigTxt.getSnpPopClauseTxtSQL()
    	          									,aPopClause.getRepositoryConnection()
    	          									,aPopClause.getSecurityConnection()
				 		  							,aPopClause.getSecurityToken()
					  		 )
    					);
		aPopClause.insert();
 	}

 	/**
     This method adds optional object delimiters to the string.
     @param pTechno SnpTechno
     @param pString String
     @return String
 	 * @throws SecurityAccessException
 	 * @throws SQLException
 	 * @throws Exception
     */
 	private String addOptionalDelimiters(SnpTechno pTechno,String pString) throws SecurityAccessException, SQLException, Exception 
 	{
 	    // The language is resolved from the given technology, with a null first argument and false
 	    // as the third.
 	    SnpsLanguage lang = SnpsLanguageFactoryFromDwgObjects.getLanguage(null
 	            																,pTechno
 	            																,false
 																);
 		return lang.addOptionalObjectDelimiters(pString,false);
 	}

 	/**
     This method adds object delimiters to the string.
     @param pTechno SnpTechno
     @param pString String
     @return String
 	 * @throws SecurityAccessException
 	 * @throws SQLException
 	 * @throws Exception
     */
 	private String addDelimiters(SnpTechno pTechno,String pString) throws SecurityAccessException, SQLException, Exception
 	{
 	    // addFilter calls this with a null technology, so the delimiters come from the language
 	    // returned for null.
 	    SnpsLanguage lang = SnpsLanguageFactoryFromDwgObjects.getLanguage(null
 	            																,pTechno
 	            																,false
 																);
       return lang.addObjectDelimiters(pString);
 	}

 	/**
     This method returns the technology of the table's logical schema.
     @param pTable SnpTable
     @return SnpTechno
 	 * @throws SecurityAccessException
 	 * @throws Exception
     */
 	private SnpTechno getTechno(SnpTable pTable) throws SecurityAccessException, Exception 
 	{
 	    // Navigates from the table to its model, then the model's logical schema, then that
 	    // schema's technology.
 	    SnpModel theModel = (SnpModel)pTable.getLinkTableModel().getInstance();
 	    SnpLschema aLSchema = (SnpLschema)theModel.getLinkModelLSchema().getInstance();
 	    return (SnpTechno)aLSchema.getLinkLschemaTechno().getInstance();
 	}

 	/**
     This method generates a SourceTab from the list of DataStores.
     @param pPop SnpPop
     @param pAliasMap map of source datastore to its alias
     @return Collection
 	 * @throws SecurityAccessException
 	 * @throws SQLException
 	 * @throws Exception
     */
 	private Collection genSourceTab(SnpPop pPop, Map pAliasMap) throws SecurityAccessException, SQLException, Exception 
 	{
 	    Collection result = new Vector();
 	    // Tab order starts at 10 and steps by 10; X starts at 10 and steps by 150, with Y fixed at
 	    // 10. Three sources get orders 10, 20, 30 at x 10, 160, 310.
 	    int tab_order = 10;
 	    int posX = 10;
 	    Iterator iter = TheSourceDataStoreCollection.iterator();
 	    while(iter.hasNext())
 	    {
 	        DwgObject newObject = (DwgObject)iter.next();
 	        SnpPop theSubPop = null;
 	        SnpTable theTable = null;
 	        if(newObject instanceof SnpTable)
 	        {
 	            theSubPop = null;
 	            theTable = (SnpTable)newObject;
 	        }
 	        else
 	        {
 	                theTable = null;
 	                theSubPop = (SnpPop)newObject;
 	        }
 	        // Each source tab takes the token and connections of its own datastore, not the
 	        // generator's fields.
 	        SnpSourceTab theSourceTable = new SnpSourceTab(newObject.getSecurityToken());
 	        theSourceTable.setRepositoryConnection(newObject.getRepositoryConnection());
 	        theSourceTable.setSecurityConnection(newObject.getSecurityConnection());
 	        theSourceTable.setISourceTab(theSourceTable.getNextId());
 	        theSourceTable.setIPop(pPop.getIPop());
 	        theSourceTable.setIDataSet(((SnpDataSet)pPop.getLinkPopDataSet().getInstance()).getIDataSet());
 	        if(newObject instanceof SnpTable)
 	        {
 	            // A table source records the table's id, name, model and logical schema.
 	            DbInt iTable = theTable.getITable();
 	            theSourceTable.setTableName(theTable.getTableName());
 	            theSourceTable.setITable(iTable);
 	            theSourceTable.setIMod(theTable.getIMod());
 	            theSourceTable.setLschemaName(theTable.getLschemaName());
 	            
 	        }
 	        else
 	        {
 	            // A Pop source records the sub-Pop id and uses its table name with spaces
 	            // replaced, so "MY POP" becomes "MY_POP".
 	            theSourceTable.setLschemaName(theSubPop.getLschemaName());
 	            theSourceTable.setIPopSub(theSubPop.getIPop());
 	            theSourceTable.setTableName(theSubPop.getTableName().replace(' ','_'));
 	           	
 	        }
 	        // The alias is looked up with the same object that computeAlias used as the key.
 	        theSourceTable.setSrcTabAlias((String)pAliasMap.get(newObject));
 	        theSourceTable.setTabOrd(new DbInt(tab_order,false));
 	        theSourceTable.setPosX(new DbInt(posX,false));
 	        theSourceTable.setPosY(new DbInt(10	,false));
 	        posX+=150;
 	        theSourceTable.insert();
 	        result.add(theSourceTable);
 	        tab_order+=10;
 	    }
 	    return result;
 	}

 	/**
     This method generates the result SnpPop object
     @return SnpPop
 	 * @throws SecurityAccessException
 	 * @throws Exception
     */
 	private SnpPop genPop() throws SecurityAccessException, Exception 
 	{
 	    SnpPop thePop = null;
 	    
 	    thePop = new SnpPop(TheSecurityToken);
 	    thePop.setRepositoryConnection(TheRepositoryConnection);
 	    thePop.setSecurityConnection(TheSecurityConnection);
 	    // The id must be assigned before insert, and the source tabs, clauses, columns and trace
 	    // all reference it.
 	    thePop.setIPop(thePop.getNextId());
 	    thePop.setPopName(ThePopName);
 		thePop.setIndWorkTarg("1");
 	    thePop.setLschemaName(TheTargetTable.getLschemaName());
 	    thePop.setWstage("E");
 	    thePop.setTableName(TheTargetTable.getTableName());
 	    thePop.setOptCtxCode(theContext.getContextCode());
 	    // The target's model supplies the preferred KM id and the model code.
 	    SnpModel theModel = (SnpModel)TheTargetTable.getLinkTableModel().getInstance();
 	    thePop.setIMod(TheTargetTable.getIMod());
 	    SnpTechno theTechno = getTechno(TheTargetTable);
 	    // Pick the model's KM if available for the technology, otherwise the first one found
 		java.util.Collection ListOfTrt = SnpTrt.getAllTrtOfTypeForTechnosAndProject	(	"KC"
												        								,	"0"
												        								,	null
												        								,	theTechno.getTechIntName()
												    						            ,   TheFolder.getIProject()
 	        											    						    ,   TheRepositoryConnection
 	        											    						    ,   TheSecurityConnection
 	        											    						    ,   TheSecurityToken
 	        											    							)
        ;
        if(ListOfTrt.size()>0)
        {
            Iterator iter = ListOfTrt.iterator();
            while(iter.hasNext())
            {
            	SnpTrt element = (SnpTrt)iter.next();
            	// Without a KM id on the model, the first listed KM is taken. Otherwise only a KM
            	// whose id equals the model's is taken.
            	if(theModel.getITrtKcm()==null || theModel.getITrtKcm().isIsNull() )
            	{
            		thePop.setITrtKcm(element.getITrt());
            		break;
            	}
            	else
            	{
            	    if(theModel.getITrtKcm().equals(element.getITrt()))
            	    {
            	        thePop.setITrtKcm(theModel.getITrtKcm());
            	        break;
            	    }
            	}
            }
        }
        // Fallback when the model's KM is not in the list. Example: listed ids 7 and 9 give 9 if
        // the model holds 9, and 7 if it holds 5 or nothing. An empty list leaves the KM unset.
        if(thePop.getITrtKcm()==null || thePop.getITrtKcm().isIsNull())
        {
            Iterator iter = ListOfTrt.iterator();
            if(iter.hasNext())
            {
                SnpTrt element = (SnpTrt)iter.next();
                thePop.setITrtKcm(element.getITrt());
            }
        }
 	    thePop.setModCode(theModel.getCodMod());
 	    thePop.setITable(TheTargetTable.getITable());
 	    thePop.setIFolder(TheFolder.getIFolder());
 	    thePop.setCommitWork("0");
 	    // The key name is copied only when the target table has a primary key.
 	    SnpKey thePk = getPk(TheTargetTable);
 	    if(thePk!=null)
 	    	thePop.setKeyName(thePk.getKeyName());
 	    // The Pop is inserted before the dataset, which references its IPop.
 	    thePop.insert();
 	    // put a default data set
 		SnpDataSet snpDataSet = new SnpDataSet(thePop.getSecurityToken());
 		snpDataSet.setSecurityConnection(thePop.getSecurityConnection());
 		snpDataSet.setRepositoryConnection(thePop.getRepositoryConnection());
 		snpDataSet.setIDataSet(snpDataSet.computeNextId());
 		snpDataSet.setDsName("Default");
 		snpDataSet.setDsOrder(new DbInt(1L));
 		snpDataSet.setIPop(thePop.getIPop());
 		snpDataSet.insert();
 		// update the pop cache for dataset
 		thePop.getLinkPopDataSet().setInstanceRetrieve(true);
 		java.util.Vector datasetVector = thePop.getLinkPopDataSet().getInstanceLst();
 		datasetVector.add(snpDataSet);
 	    return thePop;
 	    
 	}

 	/**
 	 * Returns the primary key of the given table.
 	 * @param pTheTargetTable
 	 * @return
 	 * @throws SecurityAccessException
 	 * @throws Exception
 	 */
 	private SnpKey getPk(SnpTable pTheTargetTable) throws SecurityAccessException, Exception 
 	{
 	    // Returns whatever the table's primary-key link holds; genPop only uses the result when it
 	    // is non-null.
 	    return (SnpKey)pTheTargetTable.getLinkTablePKKey().getInstance();
 	}

 }
