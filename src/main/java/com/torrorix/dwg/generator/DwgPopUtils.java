package com.torrorix.dwg.generator;

import com.torrorix.core.SecurityAccessException;
import com.torrorix.dwg.dbobj.SnpCol;
import com.torrorix.dwg.dbobj.SnpDataSet;
import com.torrorix.dwg.dbobj.SnpKey;
import com.torrorix.dwg.dbobj.SnpKeyCol;
import com.torrorix.dwg.dbobj.SnpPop;
import com.torrorix.dwg.dbobj.SnpPopClause;
import com.torrorix.dwg.dbobj.SnpPopCol;
import com.torrorix.dwg.dbobj.SnpPopMapping;
import com.torrorix.dwg.dbobj.SnpSourceTab;
import com.torrorix.dwg.dbobj.SnpTable;
import com.torrorix.dwg.dbobj.SnpTxtCrossR;
import com.torrorix.dwg.dbobj.SnpTxtHeader;
import com.torrorix.sql.DbInt;
import com.torrorix.sql.SnpsParam;
import com.torrorix.tools.core.SnpsStringTools;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

/**
 * Utility methods for interfaces.
 */
public class DwgPopUtils
{
	/**
	 * is never to be used.
	 */
	private DwgPopUtils()
	{
	}

	/**
	 * Loads the source tables the specified interface uses.
	 * 
	 * @param pPop
	 *          the interface to get the source tables for
	 * @param pIgnoreTempTable
	 *          if <code>true</code>, this method ignores temporary tables.
	 * @return all tables used by the data set containing the specified interface
	 *         as source tables
	 * @throws SecurityAccessException
	 *           if we have no security access to the repository
	 */
	public static SnpTable[] getSourceTables(SnpPop pPop, boolean pIgnoreTempTable)
			throws SecurityAccessException
	{
		try
		{
			Collection c, res;
			c = pPop.getLinkPopSourceTab().getInstanceLst();
			// Returns null, not an empty array, when the interface has no source tables, but an
			// empty array when every entry was filtered out; callers must handle both.
			if (c.isEmpty())
				return null;
			res = new ArrayList();
			Iterator i = c.iterator();
			SnpSourceTab st;
			SnpTable t;
			while (i.hasNext())
			{
				st = (SnpSourceTab) i.next();
				t = st.getTable();
				// When pIgnoreTempTable is set, a table is kept only if its identifier is
				// non-null; entries with no table at all are always skipped.
				if (t != null && (pIgnoreTempTable == false || t.getITable().isIsNull() == false))
					res.add(t);
			}
			return ((SnpTable[]) res.toArray(new SnpTable[res.size()]));
		}
		catch (SecurityAccessException e)
		{
			// Each method rethrows SecurityAccessException and runtime exceptions unchanged and
			// wraps any other checked exception in a RuntimeException that keeps only the message,
			// so the cause and stack trace are lost.
			throw e;
		}
		catch (RuntimeException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new RuntimeException(e.getMessage());
		}
	}

	/**
	 * Returns whether the specified interface has column mapping using aggregate
	 * function.
	 * 
	 * @param pPop
	 *          the interface to check
	 * @return <code>true</code> is the interface has mapping using aggregate
	 *         function
	 * @throws SecurityAccessException
	 *           if we have no security access to the repository
	 */
	public static boolean useAggregateMapping(SnpPop pPop)
			throws SecurityAccessException
	{
		try
		{
			Collection c = pPop.getLinkPopPopCol().getInstanceLst();
			Iterator i = c.iterator();
			SnpPopCol popcol;
			SnpTxtHeader text;
			while (i.hasNext())
			{
				popcol = (SnpPopCol) i.next();
				text = (SnpTxtHeader) popcol.getLinkPopColTxtMap().getInstance();
				// Mappings with no text are skipped; the first aggregating mapping ends the scan,
				// whether or not the column is enabled.
				if (text != null && SnpsStringTools.booleanValue(text.getSqlIndGrp()) == true)
					return true;
			}
			return false;
		}
		catch (SecurityAccessException e)
		{
			throw e;
		}
		catch (RuntimeException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new RuntimeException(e.getMessage());
		}
	}
	
  /**
   * @return <code>true</code> if an enabled update key column of the specified interface is mapped from a column of <code>pTable</code><br>
   * <i>More over, a key must be in the flow and declared as update key. Otherwise the key won't be part of the flow and can't be compared</i>
   * 
   */
  public static boolean feedUpdateKey(SnpPop pPop, SnpTable pTable) throws SecurityAccessException
  {
    try
    {
      Collection c = pPop.getLinkPopPopCol().getInstanceLst();
      Iterator i = c.iterator();
      SnpPopCol popcol;
      while (i.hasNext())
      {
        popcol = (SnpPopCol) i.next();
        // Only enabled columns flagged as update key are considered; each one costs a repository
        // query for its text cross-references.
        if ((SnpsStringTools.booleanValue(popcol.getIndEnable()))&&(SnpsStringTools.booleanValue(popcol.getIndKeyUpd())))
        {
          Collection crossRs = SnpTxtCrossR.getObjectLst(
              new SnpsParam[] { new SnpsParam(popcol.getITxtMap(), Types.NUMERIC,"I_TXT"),
              },
              pPop.getRepositoryConnection(),
              pPop.getSecurityConnection(),
              pPop.getSecurityToken(),
              "I_TXT = :I_TXT");
          Iterator iter = crossRs.iterator();
          while (iter.hasNext())
          {
            SnpTxtCrossR cr = (SnpTxtCrossR)iter.next();
            // Only column references with a set column identifier can point to a source table;
            // other object types in the mapping text are skipped.
            if ("C".equals(cr.getObjectType()) && !cr.getICol().isIsNull())
            {
              SnpCol srcCol = (SnpCol)SnpCol.
              getObjectByIdent(new SnpsParam[] { new SnpsParam(cr.getICol(),
                  Types.NUMERIC,"I_COL")
              },pPop.getRepositoryConnection(),pPop.getSecurityConnection(),pPop.getSecurityToken());
              SnpTable  srcTable =  (SnpTable) srcCol.getLinkColTable().getInstance();
              // Tables are compared by internal identifier, not by object identity, since srcTable
              // is loaded again for each reference.
              if (srcTable.getITable().equals(pTable.getITable()))
                return true;
            }
          }
        }
      }
      return false;
    }
    catch (SecurityAccessException e)
		{
			throw e;
		}
    catch (RuntimeException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      throw new RuntimeException(e.getMessage());
    }
  }

  /**
   * @return <code>true</code> if an enabled column of the specified interface belonging to a PK or AK of the target is mapped from a column of <code>pTable</code><br>
   * <i>More over, a PK or AK must be in the flow. Otherwise it is not possible to use the key for add a new (unknown) record</i>
   * 
   */
  public static boolean feedPkOrAkKey(SnpPop pPop, SnpTable pTable) throws SecurityAccessException
  {
    try
    {
      Collection c = pPop.getLinkPopPopCol().getInstanceLst();
      Iterator i = c.iterator();
      SnpPopCol popcol;
      while(i.hasNext())
      {
        popcol = (SnpPopCol) i.next();
        // Any enabled target column in a PK or AK qualifies, even if the column does not belong to
        // an update key.
        if (SnpsStringTools.booleanValue(popcol.getIndEnable()))
        {
          SnpCol    targetCol = (SnpCol) popcol.getLinkPopColCol().getInstance();
          Collection keyCols = targetCol.getLinkColKeyCol().getInstanceLst();
          Iterator iter2 = keyCols.iterator();
          while (iter2.hasNext())
          {
            SnpKeyCol keycol = (SnpKeyCol) iter2.next();
            SnpKey key = (SnpKey) keycol.getLinkKeyColKey().getInstance();
            // A column in several PK or AK keys has its mapping references queried once per key;
            // the result is unchanged, only the cost grows.
            if ("AK".equals(key.getConsType()) || "PK".equals(key.getConsType())) {
              Collection crossRs = SnpTxtCrossR.getObjectLst(
                  new SnpsParam[] { new SnpsParam(popcol.getITxtMap(), Types.NUMERIC,"I_TXT"),
                  },
                  pPop.getRepositoryConnection(),
                  pPop.getSecurityConnection(),
                  pPop.getSecurityToken(),
                  "I_TXT = :I_TXT");
              Iterator iter = crossRs.iterator();
              while (iter.hasNext())
              {
                SnpTxtCrossR cr = (SnpTxtCrossR)iter.next();
                if ("C".equals(cr.getObjectType()) && !cr.getICol().isIsNull())
                {
                  SnpCol srcCol = (SnpCol)SnpCol.
                  getObjectByIdent(new SnpsParam[] { new SnpsParam(cr.getICol(),
                      Types.NUMERIC,"I_COL")
                  },pPop.getRepositoryConnection(),pPop.getSecurityConnection(),pPop.getSecurityToken());
                  SnpTable  srcTable =  (SnpTable) srcCol.getLinkColTable().getInstance();
                  if (srcTable.getITable().equals(pTable.getITable()))
                    return true;
                }
              }
            }
          }
        }
      }
      return false;
    }
    catch (SecurityAccessException e)
    {
      throw e;
    }
    catch (RuntimeException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      throw new RuntimeException(e.getMessage());
    }
  }
  
	/**
	 * Loads all interfaces that have the pTarget table as the target.
	 * 
	 * @param pTarget
	 *          the table to match
	 * @return all interfaces that have the pTarget table as the target, or
	 *         <code>null</code> if there are none
	 * @throws SecurityAccessException
	 *           if we have no security access to the repository
	 */
	public static SnpPop[] lookupPopsForTarget(SnpTable pTarget)
			throws SecurityAccessException
	{
		try
		{
			Collection out = SnpPop.getObjectLst(new SnpsParam[]
			{	new SnpsParam(pTarget.getITable(), Types.NUMERIC, "I_TABLE")}, pTarget
					.getRepositoryConnection(), pTarget.getSecurityConnection(), pTarget
					.getSecurityToken(), "I_TABLE = :I_TABLE");
			// Null rather than an empty array when no interface targets the table.
			if (out.isEmpty())
				return null;
			return (SnpPop[]) out.toArray(new SnpPop[out.size()]);
		}
		catch (SecurityAccessException e)
		{
			throw e;
		}
		catch (RuntimeException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new RuntimeException(e.getMessage());
		}
	}
	
	/**
	 * Returns the columns of the first key of pTable with the specified
	 * constraint type, or <code>null</code> if the table has no such key.
	 */
	public static SnpCol[] lookupKeyCols(SnpTable pTable, String pKeyType)
			throws SecurityAccessException
	{
		try
		{
			// Checked explicitly here, unlike most methods in this class, which fail with a
			// NullPointerException on null input.
			if(pTable == null)
				throw new IllegalArgumentException("pTable must not be null");
			if(pKeyType == null)
				throw new IllegalArgumentException("pKeyType must not be null");
			Collection keys = pTable.getLinkTableKey().getInstanceLst();
			Iterator iter = keys.iterator();
			SnpKey key;
			while (iter.hasNext())
			{
				key = (SnpKey) iter.next();
				// Only the first key of the requested type is used, in the order the link returns
				// them.
				if(pKeyType.equals(key.getConsType()))
				{
					Collection keyCols = key.getLinkKeyKeyCol().getInstanceLst();
					SnpCol[] cols = new SnpCol[keyCols.size()];
					int i = 0;
					SnpKeyCol keycol;
					Iterator iter2 = keyCols.iterator();
					
					while (iter2.hasNext())
					{
						keycol = (SnpKeyCol) iter2.next();
						cols[i++] = (SnpCol) SnpCol.getObjectByIdent(
							new SnpsParam[] { new SnpsParam(keycol.getICol(),
									Types.NUMERIC, "I_COL") },
							pTable.getRepositoryConnection(), pTable.getSecurityConnection(),
							pTable.getSecurityToken());
					}
					return cols;
				}
			}
			return null;
		}
		catch (SecurityAccessException e)
		{
			throw e;
		}
		catch (RuntimeException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new RuntimeException(e.getMessage());
		}
	}
	
	/**
	 * Returns the primary key of the target table the specified interface insert
	 * to. If the target table has no primary key, return <code>null</code>.
	 * 
	 * @param pPop
	 *          the interface to get the target primary key from
	 * @return the primary key
	 * @throws SecurityAccessException
	 *           if we have no security access to the repository
	 */
	public static SnpKey lookupPopTargetPk(SnpPop pPop)
			throws SecurityAccessException
	{
		try
		{
			SnpKey k;
			// Only the first PK found is returned; a table is expected to have at most one.
			Iterator i = pPop.getTable().getLinkTableKey().getInstanceLst().iterator();
			while (i.hasNext())
			{
				k = (SnpKey) i.next();
				if ("PK".equals(k.getConsType()))
					return k;
			}
			return null;
		}
		catch (SecurityAccessException e)
		{
			throw e;
		}
		catch (RuntimeException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new RuntimeException(e.getMessage());
		}
	}

	/**
	 * Returns the alternate keys of the target table the specified interface
	 * insert to.
	 * 
	 * @param pPop
	 *          the interface to get the target keys from
	 * @return all the alternate keys of the target table
	 * @throws SecurityAccessException
	 *           if we have no security access to the repository
	 */
	public static SnpKey[] lookupPopTargetAks(SnpPop pPop)
			throws SecurityAccessException
	{
		try
		{
			Collection keys = new Vector();
			SnpKey k;
			Iterator i = pPop.getTable().getLinkTableKey().getInstanceLst().iterator();
			while (i.hasNext())
			{
				k = (SnpKey) i.next();
				if ("AK".equals(k.getConsType()))
					keys.add(k);
			}
			// Unlike getSourceTables, an empty array rather than null is returned when there are
			// no AKs.
			return (SnpKey[]) keys.toArray(new SnpKey[keys.size()]);
		}
		catch (SecurityAccessException e)
		{
			throw e;
		}
		catch (RuntimeException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new RuntimeException(e.getMessage());
		}
	}

	/**
	 * Returns the mappings for columns which match the specified key in the
	 * specified data set
	 * 
	 * @param pDataSet
	 *          the data set to get columns mappings from
	 * @param pKey
	 *          the key columns must match
	 * @return an array of {@link com.torrorix.dwg.dbobj.SnpPopMapping}. If no
	 *         columns match, return an empty array.
	 * @throws SecurityAccessException
	 *           if we have no security access to the repository
	 */
	public static SnpPopMapping[] lookupKeyMappings(SnpDataSet pDataSet, SnpKey pKey)
			throws SecurityAccessException
	{
		try
		{
			Collection cols = new Vector();
			for (Iterator iterator = pKey.getLinkKeyKeyCol().getInstanceLst()
					.iterator(); iterator.hasNext();)
			{
				SnpKeyCol keyCol = (SnpKeyCol) iterator.next();
				// A key column link with no loaded column adds a null entry, which lookupPopCols
				// would then dereference.
				cols.add(keyCol.getLinkKeyColCol().getInstance());
			}
			return lookupMappings(pDataSet, (SnpCol[]) cols.toArray(new SnpCol[cols
					.size()]));
		}
		catch (SecurityAccessException e)
		{
			throw e;
		}
		catch (RuntimeException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new RuntimeException(e.getMessage());
		}
	}

	/**
	 * Returns the mappings for the specified columns.
	 * 
	 * @param pDataSet
	 *          the data set whose interface has the specified columns
	 * @param pCols
	 *          the columns to match
	 * @return an array of {@link SnpPopMapping}
	 * @throws SecurityAccessException
	 *           if we have no security access to the repository
	 */
	public static SnpPopMapping[] lookupMappings(SnpDataSet pDataSet, SnpCol[] pCols)
			throws SecurityAccessException
	{
		try
		{
			// Rejected up front because an empty array would build the invalid condition "in ()".
			if (pCols == null || pCols.length == 0)
				throw new IllegalArgumentException("pCols could not be null or empty");
			if (pDataSet == null)
				throw new IllegalArgumentException("pPop could not be null");

			// The interface is reached through the data set, so the column lookup is scoped to
			// that interface while the mapping query is narrowed to this data set.
			SnpPop pPop = (SnpPop) pDataSet.getLinkDataSetPop().getInstance();
			SnpPopCol[] popCols = lookupPopCols(pPop, pCols);
			// Returning an empty array here also keeps an empty "in ()" list from ever being built
			// below.
			if (popCols == null || popCols.length == 0)
				return new SnpPopMapping[] {};
			// Identifiers are appended as literal text, not bound, so the statement text grows
			// with the number of columns. For example, identifiers 12, 15 and 40 produce
			// "I_POP_COL in (12,15,40)".
			StringBuffer whereClause = new StringBuffer(
					"I_DATA_SET = :I_DATA_SET and I_POP_COL in (");
			for (int i = 0; i < popCols.length; i++)
			{
				whereClause.append(popCols[i].getIPopCol());
				if (i + 1 < popCols.length)
					whereClause.append(",");
			}
			whereClause.append(")");
			SnpsParam[] queryParams = new SnpsParam[]
			{	new SnpsParam(pDataSet.getIDataSet(), Types.NUMERIC, "I_DATA_SET")};
			Collection mappings = SnpPopMapping.getObjectLst(queryParams, pDataSet
					.getRepositoryConnection(), pDataSet.getSecurityConnection(),
					pDataSet.getSecurityToken(), whereClause.toString());
			return (SnpPopMapping[]) mappings.toArray(new SnpPopMapping[mappings
					.size()]);
		}
		catch (SecurityAccessException e)
		{
			throw e;
		}
		catch (RuntimeException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new RuntimeException(e.getMessage());
		}
	}

	/**
	 * Returns the {@link SnpPopCol}s which have the specified columns for target
	 * columns.
	 * 
	 * @param pPop
	 *          the interface to get the {@link SnpPopCol}s from
	 * @param pCols
	 *          the target columns to which we want the {@link SnpPopCol}s
	 * @return {@link SnpPopCol}s that have the specified columns as target
	 *         columns.
	 * @throws SecurityAccessException
	 *           if we have no security access to the repository
	 */
	private static SnpPopCol[] lookupPopCols(SnpPop pPop, SnpCol[] pCols)
			throws SecurityAccessException
	{
		try
		{
			if (pCols == null || pCols.length == 0)
				throw new IllegalArgumentException("pCols could not be null or empty");
			if (pPop == null)
				throw new IllegalArgumentException("pPop could not be null");
			SnpsParam[] queryParams = new SnpsParam[]
			{	new SnpsParam(pPop.getIPop(), Types.NUMERIC, "I_POP")};
			// Same literal list technique as in lookupMappings; the caller's non-empty check above
			// is what keeps the list from being "in ()".
			StringBuffer whereClause = new StringBuffer("I_POP = :I_POP and I_COL in (");
			for (int i = 0; i < pCols.length; i++)
			{
				whereClause.append(pCols[i].getICol());
				if (i + 1 < pCols.length)
					whereClause.append(",");
			}
			whereClause.append(")");
			Collection popCols = SnpPopCol.getObjectLst(queryParams, pPop
					.getRepositoryConnection(), pPop.getSecurityConnection(), pPop
					.getSecurityToken(), whereClause.toString());
			return (SnpPopCol[]) popCols.toArray(new SnpPopCol[popCols.size()]);
		}
		catch (SecurityAccessException e)
		{
			throw e;
		}
		catch (RuntimeException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new RuntimeException(e.getMessage());
		}
	}
	
	/**
	 * @return all enabled columns of the specified interface with a declared update key 
	 */
  public static SnpPopCol[] lookupUpdateKeyPopColumns(SnpPop pPop) throws SecurityAccessException
  {
    try
    {
      Collection upd = new Vector();
      Collection c = pPop.getLinkPopPopCol().getInstanceLst();
      Iterator i = c.iterator();
      SnpPopCol popcol;
      while (i.hasNext())
      {
        popcol = (SnpPopCol) i.next();
        if ((SnpsStringTools.booleanValue(popcol.getIndEnable()))&&(SnpsStringTools.booleanValue(popcol.getIndKeyUpd())))
          upd.add(popcol);
      }
      return (SnpPopCol[])upd.toArray(new SnpPopCol[upd.size()]);
    }
    catch (SecurityAccessException e)
		{
			throw e;
		}
    catch (RuntimeException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      throw new RuntimeException(e.getMessage());
    }
  }
  
	/**
	 * Returns the {@link SnpSourceTab}s used by pMappings.
	 * 
	 * @param pMappings
	 *          the mappings to get the {@link SnpSourceTab}s
	 * @return an array of {@link SnpSourceTab}
	 * @throws SecurityAccessException
	 *           if we have no security access to the repository
	 */
	public static SnpSourceTab[] lookupMappingSourceTables(SnpPopMapping[] pMappings)
	{
		try
		{
			// A set, so a source table referenced by several columns or mappings is returned once;
			// the order of the result is unspecified.
			Set srcTabs = new HashSet();
			for (int i = 0; i < pMappings.length; i++)
			{
				Collection xrefs = SnpTxtCrossR.getObjectLst(new SnpsParam[]
				{	new SnpsParam(pMappings[i].getITxtMap(), Types.NUMERIC, "I_TXT")},
						pMappings[i].getRepositoryConnection(), pMappings[i]
								.getSecurityConnection(), pMappings[i].getSecurityToken(),
						"I_TXT = :I_TXT");
				SnpTxtCrossR xr;
				SnpCol refcol;
				Iterator iter = xrefs.iterator();
				while (iter.hasNext())
				{
					xr = (SnpTxtCrossR) iter.next();
					if ("C".equals(xr.getObjectType()) && !xr.getICol().isIsNull())
					{
						// This parameter has no name, unlike the other identity lookups in this
						// class.
						refcol = (SnpCol) SnpCol.getObjectByIdent(new SnpsParam[]
						{	new SnpsParam(xr.getICol(), Types.NUMERIC)}, xr
								.getRepositoryConnection(), xr.getSecurityConnection(), xr
								.getSecurityToken());
						List lst = SnpSourceTab.getObjectLst(
								new SnpsParam[]
								{
										new SnpsParam(pMappings[i].getIDataSet(),
												Types.NUMERIC, "I_DATA_SET"),
										new SnpsParam(refcol.getITable(), Types.NUMERIC,
												"I_TABLE"), }, xr.getRepositoryConnection(),
								xr.getSecurityConnection(), xr.getSecurityToken(),
								"I_TABLE = :I_TABLE and I_DATA_SET = :I_DATA_SET");
						// Only the first matching source table is kept when the same table appears
						// more than once in a data set. The set removes duplicates across mappings
						// only insofar as SnpSourceTab equality allows.
						if (!lst.isEmpty())
							srcTabs.add(lst.get(0));
					}
				}
			}
			return (SnpSourceTab[]) srcTabs.toArray(new SnpSourceTab[srcTabs.size()]);
		}
		catch (SecurityAccessException e)
		{
			throw e;
		}
		catch (RuntimeException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new RuntimeException(e.getMessage());
		}
	}
	
	/**
	 * Returns the {@link SnpSourceTab} related to the specified {@link SnpPopClause}
	 * 
	 * @param pPopClause
	 *          the {@link SnpPopClause} we want the {@link SnpSourceTab}
	 * @return an array of {@link SnpSourceTab} matching the tables involved in
	 *         <code>pPopClause</code>
	 * @throws SecurityAccessException
	 *           if we have no security access to the repository
	 */
	public static SnpSourceTab[] lookupPopClauseSourceTabs(SnpPopClause pPopClause)
			throws SecurityAccessException
	{
		try
		{
			SnpsParam[] params = new SnpsParam[]
			{
					new SnpsParam(pPopClause.getITable1(), Types.NUMERIC, "I_TABLE1"),
					new SnpsParam(pPopClause.getITable2(), Types.NUMERIC, "I_TABLE2"), };
			Collection srcTabs = SnpSourceTab.getObjectLst(params, pPopClause
					.getRepositoryConnection(), pPopClause.getSecurityConnection(),
					pPopClause.getSecurityToken(),
					"I_SOURCE_TAB = :I_TABLE1 or I_SOURCE_TAB = :I_TABLE2");
			return (SnpSourceTab[]) srcTabs.toArray(new SnpSourceTab[srcTabs.size()]);
		}
		catch (SecurityAccessException e)
		{
			throw e;
		}
		catch (RuntimeException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new RuntimeException(e.getMessage());
		}
	}

	/**
	 * Returns whether the interface which contains pSourceTab has a column mapping
	 * or a clause of type "3" or "4" using aggregate function.
	 * 
	 * @param pSourceTab
	 *          the source table used by the interface to check
	 * @return <code>true</code> if the parent interface of pSourceTab has
	 *         mapping using aggregate function
	 * @throws SecurityAccessException
	 *           if we have no security access to the repository
	 */
	public static boolean useAggregateMapping(SnpSourceTab pSourceTab)
			throws SecurityAccessException
	{
		try
		{
			// Null for a source table without a table, so the method returns false for temporary
			// source tables.
			SnpCol[] cols = lookupSourceColumns(pSourceTab);
			if (cols != null)
			{
				for (int i = 0; i < cols.length; i++)
				{
					Collection xrefs = SnpTxtCrossR.getObjectLst(new SnpsParam[]
					{	new SnpsParam(cols[i].getICol(), Types.NUMERIC, "I_COL")}, pSourceTab
							.getRepositoryConnection(), pSourceTab.getSecurityConnection(),
							pSourceTab.getSecurityToken(), "I_COL = :I_COL");
					Iterator iter = xrefs.iterator();
					SnpTxtCrossR xref;
					SnpTxtHeader txt;
					while (iter.hasNext())
					{
						xref = (SnpTxtCrossR) iter.next();
						// A cross-reference can match both a mapping and a clause; each is checked
						// independently, and either one using a grouping function is enough.
						if (matchValidPopCol(xref, pSourceTab.getIPop()))
						{
							txt = (SnpTxtHeader) SnpTxtHeader.getObjectByIdent(new SnpsParam[]
							{	new SnpsParam(xref.getITxt(), Types.NUMERIC, "I_TXT")}, pSourceTab
									.getRepositoryConnection(), pSourceTab
									.getSecurityConnection(), pSourceTab.getSecurityToken());
							if (SnpsStringTools.booleanValue(txt.getSqlIndGrp()) == true)
								return true;
						}
						// Only enabled clauses of type "3" or "4" count here; other clause types
						// are ignored even if they aggregate.
						if (matchValidPopClause(xref, pSourceTab.getIPop(), new String[]
						{ "3", "4" }))
						{
							txt = (SnpTxtHeader) SnpTxtHeader.getObjectByIdent(new SnpsParam[]
							{	new SnpsParam(xref.getITxt(), Types.NUMERIC, "I_TXT")}, pSourceTab
									.getRepositoryConnection(), pSourceTab
									.getSecurityConnection(), pSourceTab.getSecurityToken());
							if (SnpsStringTools.booleanValue(txt.getSqlIndGrp()) == true)
								return true;
						}
					}
				}
			}
			return false;
		}
		catch (SecurityAccessException e)
		{
			throw e;
		}
		catch (RuntimeException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new RuntimeException(e.getMessage());
		}
	}

	/**
	 * Returns <code>true</code> if the {@link SnpTxtCrossR} is referenced by an enabled clause of the specified interface which has a type in <code>pValidClauseTypes</code>
	 * 
	 * @param pXref
	 *          the mapping to match
	 * @param pIPop
	 *          the internal id of the interface
	 * @param pValidClauseTypes
	 *          the clause type the {@link SnpPopClause} associated to the right part of pXref must match
	 * @return <code>true</code> if pXref matches the constraints
	 * @throws SecurityAccessException
	 *           if we have no security access to the repository
	 */
	private static boolean matchValidPopClause(SnpTxtCrossR pXref, DbInt pIPop, String[] pValidClauseTypes)
			throws SecurityAccessException
	{
		try
		{
			SnpsParam[] params = new SnpsParam[]
			{ new SnpsParam(pXref.getITxt(), Types.NUMERIC, "I_TXT"),
					new SnpsParam(pIPop, Types.NUMERIC, "I_POP"), };
			List res = SnpPopClause.getObjectLst(params, pXref.getRepositoryConnection(),
					pXref.getSecurityConnection(), pXref.getSecurityToken(),
					"I_TXT_SQL = :I_TXT and I_POP = :I_POP");
			// Only the first clause found for the text is examined; further rows are ignored.
			if (!res.isEmpty())
			{
				SnpPopClause popClause = (SnpPopClause) res.get(0);
				if (SnpsStringTools.booleanValue(popClause.getIndEnable()) == true)
				{
					// getClauseType() is called on the receiver, so a clause with a null type
					// throws instead of being rejected.
					for (int i = 0; i < pValidClauseTypes.length; i++)
						if (popClause.getClauseType().equals(pValidClauseTypes[i]))
							return true;
					return false;
				}
			}
			return false;
		}
		catch (SecurityAccessException e)
		{
			throw e;
		}
		catch (RuntimeException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new RuntimeException(e.getMessage());
		}
	}

	/**
	 * Returns <code>true</code> if the {@link SnpTxtCrossR} is referenced by an enabled mapping of the specified interface.
	 * 
	 * @param pXref
	 *          the mapping to match
	 * @param pIPop
	 *          the internal id of the interface
	 * @return <code>true</code> if pXref matches the constraints
	 * @throws SecurityAccessException
	 *           if we have no security access to the repository
	 */
	private static boolean matchValidPopCol(SnpTxtCrossR pXref, DbInt pIPop)
			throws SecurityAccessException
	{
		try
		{
			SnpsParam[] params = new SnpsParam[]
			{ new SnpsParam(pXref.getITxt(), Types.NUMERIC, "I_TXT"),
					new SnpsParam(pIPop, Types.NUMERIC, "I_POP"), };
			List res = SnpPopCol.getObjectLst(params, pXref.getRepositoryConnection(),
					pXref.getSecurityConnection(), pXref.getSecurityToken(),
					"I_TXT_MAP = :I_TXT and I_POP = :I_POP");
			if (res.isEmpty())
				return false;
			// Only the first mapping found for the text is examined.
			SnpPopCol popCol = (SnpPopCol) res.get(0);
			if (SnpsStringTools.booleanValue(popCol.getIndEnable()) == false)
				return false;
			return true;
		}
		catch (SecurityAccessException e)
		{
			throw e;
		}
		catch (RuntimeException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new RuntimeException(e.getMessage());
		}
	}

	/**
	 * Loads the columns from the source table.
	 * 
	 * If pSourceTab has no table (case of temporary source tables), this method
	 * returns <code>null</code>.
	 * 
	 * @param pSourceTab
	 *          the source table to load the columns from
	 * @return the columns from the source table
	 * @throws SecurityAccessException
	 *           if we have no security access to the repository
	 */
	public static SnpCol[] lookupSourceColumns(SnpSourceTab pSourceTab)
			throws SecurityAccessException
	{
		try
		{
			// Temporary source tables have no table identifier, which is why null is returned
			// rather than an empty array.
			if (pSourceTab.getITable().isIsNull())
				return null;
			Collection cols = pSourceTab.getTable().getLinkTableCol().getInstanceLst();
			return (SnpCol[]) cols.toArray(new SnpCol[cols.size()]);
		}
		catch (SecurityAccessException e)
		{
			throw e;
		}
		catch (RuntimeException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new RuntimeException(e.getMessage());
		}
	}
	
	/**
	 * Returns whether pPopClause contains mappings for pCols
	 * 
	 * @param pPopClause
	 *          the clause to check
	 * @param pCols
	 *          the columns the clause must contain
	 * @return <code>true</code> if pPopClause contains mappings for pCols<br>
	 *         <code>false</code> else. If pCols is <code>null</code> return <code>false</code>
	 * @throws SecurityAccessException
	 *           if we have no security access to the repository
	 */
	public static boolean matchColumns(SnpPopClause pPopClause, SnpCol[] pCols)
			throws SecurityAccessException
	{
		// Looked up before the null check on pCols, so the repository is queried even when pCols
		// is null and the answer is false.
		SnpCol[] popClauseCols = lookupPopClauseColumns(pPopClause);
		if (popClauseCols == null)
			return false;
		if (pCols == null)
			return false;
		// containsAll uses the columns' equals; because the clause array may end in null slots, a
		// null entry in pCols would also match. An empty pCols always yields true when the clause
		// has text.
		return Arrays.asList(popClauseCols).containsAll(Arrays.asList(pCols));
	}

	/**
	 * Returns whether pPopClause contains all columns of the key
	 * 
	 * @param pPopClause
	 *          the clause to check
	 * @param pKey
	 *          the key whose columns the clause must contain
	 * @return <code>true</code> if pPopClause contains all columns of the key<br>
	 *         <code>false</code> else
	 * @throws SecurityAccessException
	 *           if we have no security access to the repository
	 */
	public static boolean matchKey(SnpPopClause pPopClause, SnpKey pKey)
			throws SecurityAccessException
	{
		try
		{
			Collection keyCols = pKey.getLinkKeyKeyCol().getInstanceLst();
			// Sized by the key's column links and filled one per link, so the array has no gaps; a
			// key with no columns gives an empty array, which matchColumns accepts for any clause
			// with text.
			SnpCol[] cols = new SnpCol[keyCols.size()];
			int i = 0;
			SnpKeyCol kc;
			for (Iterator iter = keyCols.iterator(); iter.hasNext();)
			{
				kc = (SnpKeyCol) iter.next();
				cols[i++] = (SnpCol) kc.getLinkKeyColCol().getInstance();
			}
			return matchColumns(pPopClause, cols);
		}
		catch (SecurityAccessException e)
		{
			throw e;
		}
		catch (RuntimeException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new RuntimeException(e.getMessage());
		}
	}

	/**
	 * Loads columns from the pPopClause.
	 * 
	 * @param pPopClause
	 *          the clause to load the columns from
	 * @return the columns referenced by the clause text, or <code>null</code>
	 *         if the clause has no text
	 * @throws SecurityAccessException
	 *           if we have no security access to the repository
	 */
	public static SnpCol[] lookupPopClauseColumns(SnpPopClause pPopClause)
			throws SecurityAccessException
	{
		try
		{
			if (pPopClause.getITxtSql().isIsNull())
				return null;
			Collection crossRs = SnpTxtCrossR.getObjectLst(new SnpsParam[]
			{	new SnpsParam(pPopClause.getITxtSql(), Types.NUMERIC, "I_TXT")},
					pPopClause.getRepositoryConnection(), pPopClause.getSecurityConnection(),
					pPopClause.getSecurityToken(), "I_TXT = :I_TXT");
			// Sized by every cross-reference, but only column references ("C" with a non-null
			// column) are filled, so trailing slots stay null whenever the text also references
			// other object types. For example, 5 cross-references of which 3 are columns give an
			// array of length 5 ending in 2 nulls.
			SnpCol[] cols = new SnpCol[crossRs.size()];
			int i = 0;
			SnpTxtCrossR cr;
			for (Iterator iter = crossRs.iterator(); iter.hasNext();)
			{
				cr = (SnpTxtCrossR) iter.next();
				if ("C".equals(cr.getObjectType()) && !cr.getICol().isIsNull())
					cols[i++] = (SnpCol) SnpCol.getObjectByIdent(new SnpsParam[]
					{	new SnpsParam(cr.getICol(), Types.NUMERIC, "I_COL")}, pPopClause
							.getRepositoryConnection(), pPopClause.getSecurityConnection(),
							pPopClause.getSecurityToken());
			}
			return cols;
		}
		catch (SecurityAccessException e)
		{
			throw e;
		}
		catch (RuntimeException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new RuntimeException(e.getMessage());
		}
	}
}
